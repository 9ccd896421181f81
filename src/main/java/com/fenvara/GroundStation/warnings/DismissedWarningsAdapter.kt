/*
 * Supplies a RecyclerView with one row per WarningsView in the list. Each row is tinted by
 * severity and shows an action button only when the warning has a click action. All rows use the
 * item_warning layout and the single holder type PlaceholderView. PlaceholderView is an inner
 * class so that bind can resolve colours through the adapter's context. A null list is shown as an
 * empty list.
 */
package com.fenvara.GroundStation.warnings

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.devspark.robototextview.widget.RobotoButton
import com.devspark.robototextview.widget.RobotoTextView
import com.fenvara.GroundStation.R

class DismissedWarningsAdapter(val context:Context, var dismissedWarningsList: ArrayList<WarningsView>?): RecyclerView.Adapter<RecyclerView.ViewHolder>(){


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_warning, parent, false)
        return PlaceholderView(view)
    }

    override fun getItemCount(): Int {
        // When the list is null the count is zero, so onBindViewHolder is not asked for any
        // position.
        return dismissedWarningsList?.size?:0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        when(holder){
            is PlaceholderView -> {
                // The safe call passes null to bind when the list is null, and bind handles a null
                // warning.
                holder.bind(dismissedWarningsList?.get(position))
            }
        }

    }

    inner class PlaceholderView(val view: View): RecyclerView.ViewHolder(view){
        var layout: ConstraintLayout
        var notificationText: RobotoTextView
        var notificationButton: RobotoButton

        /**
         * The three views are looked up once per holder here, so each later bind only sets values.
         */
        init {
            layout = itemView.findViewById(R.id.dismissed_item_layout)
            notificationText = itemView.findViewById(R.id.notification_text)
            notificationButton = itemView.findViewById(R.id.notification_action)
        }
        fun bind(dismissedWarning: WarningsView?){
            val severityColor = dismissedWarning?.getSeverityColor()
            // For a null severity or a null warning no branch sets a colour, and the row keeps
            // whatever background it already had.
            when(severityColor){
                SeverityColor.BLUE -> {
                    layout.setBackgroundColor(ContextCompat.getColor(context,R.color.theme_info))
                }
                SeverityColor.RED -> {
                    layout.setBackgroundColor(ContextCompat.getColor(context,R.color.theme_red))
                }
                SeverityColor.ORANGE -> {
                    layout.setBackgroundColor(ContextCompat.getColor(context,R.color.theme_orange))

                }
                null -> {}
            }
            dismissedWarning?.let {
                // Whether the button shows depends only on getClickAction; its label is taken from
                // the warning's first action button. With a null warning the button's visibility
                // is not changed.
                if(it.getClickAction()!=null) {
                    notificationButton.visibility = View.VISIBLE
                    notificationButton.text = it.getActionButton1().text.toString()
                }else{
                    notificationButton.visibility = View.GONE
                }
            }
            // The click action is read when the button is tapped, not when the row is bound, and a
            // null action makes the tap do nothing.
            notificationButton.setOnClickListener {
                dismissedWarning?.getClickAction()?.runCommand()
            }
            notificationText.text = dismissedWarning?.getTextView()?.getText().toString()
        }
    }

}
