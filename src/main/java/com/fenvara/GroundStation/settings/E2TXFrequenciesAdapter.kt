/*
 * Feeds a RecyclerView one row per E2TXFrequency, showing the channel number and a bar gauge of
 * its maximum level. setItem records the currently selected channel number. Rows whose number
 * matches it get a highlight background, and every other row gets back the background it had when
 * created. When the list is null the adapter reports zero rows.
 */
package com.fenvara.GroundStation.settings

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.devspark.robototextview.widget.RobotoTextView
import com.fenvara.GroundStation.R
import com.fenvara.GroundStation.views.BarGaugeView
import java.util.ArrayList

class E2TXFrequenciesAdapter(val context : Context, var e2txFrequencies: ArrayList<E2TXFrequency>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The gauge range is -100 to 0, so levels are drawn as negative values.
     */
    private  val BAR_CHANNEL_MIN  : Float = -100F
    private  var BAR_CHANNEL_MAX  : Float = 0F


    inner class PlaceholderView(val view : View) : RecyclerView.ViewHolder(view) {

        var layout : ConstraintLayout = itemView.findViewById(R.id.e2tx_frequency_layout) as ConstraintLayout
        var e2txBarChannel: BarGaugeView = itemView.findViewById(R.id.e2tx_bar_channel) as BarGaugeView
        var e2txInfoChannel: RobotoTextView = itemView.findViewById(R.id.e2tx_info_channel) as RobotoTextView
        /**
         * Captured once per holder so that a recycled row that was highlighted can be restored
         * when it is bound to a different channel.
         */
        private val defaultBackground = layout.background


        fun bind(e2TXFrequency : E2TXFrequency?) {
            if (e2TXFrequency != null) {
                val frequencyNumber = e2TXFrequency.frequencyNumber
                // While no channel has been set, the number is null and no row is highlighted.
                if(mCurrentFrequencyNumber != null && frequencyNumber == mCurrentFrequencyNumber )  {
                    layout.background = context.getDrawable(R.drawable.boldify_image_item)

                } else {
                    layout.background = defaultBackground
                }
                e2txBarChannel.setMin(BAR_CHANNEL_MIN)
                e2txBarChannel.setMax(BAR_CHANNEL_MAX)
                // The level is negated to fall inside the gauge range; for example, a levelMax of
                // 70 gives -70, which is 30 above the minimum of -100.
                e2txBarChannel.setValue(e2TXFrequency.levelMax.toFloat() * -1)
                e2txInfoChannel.text = e2TXFrequency.frequencyNumber.toString()
            }

        }
    }

    /**
     * Selected channel number; null until setItem is first called.
     */
    private var mCurrentFrequencyNumber : Byte? = null
    /**
     * Only stores the number; rows already on screen keep their background until they are bound
     * again.
     */
    fun setItem(currentFrequencyNumber : Byte) {
        mCurrentFrequencyNumber = currentFrequencyNumber
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_e2tx_frequency, parent, false)

        return PlaceholderView(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        if(holder is PlaceholderView) {
            val currentItem = e2txFrequencies?.get(position)
            (holder as PlaceholderView).bind(currentItem)
        }
    }

    override fun getItemCount(): Int = (e2txFrequencies?.size ?: 0)//send the number of items to be controlled by the adapter
}
