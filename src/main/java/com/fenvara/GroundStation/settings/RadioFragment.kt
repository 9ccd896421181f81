/*
 * Hosts a container that shows one of three child fragments, chosen by which SDK manager
 * implementation SDKFactory holds at that moment. The choice is made again on each resume and on
 * every connection state change or reset. Those events come from the SDKSourceStateUseCase that
 * this fragment registers with in onCreate. onViewCreated starts with an untagged empty child.
 * Later swaps add a tag, which refreshAntennaTexts uses to find the current child and pass it a
 * visibility flag.
 */
package com.fenvara.GroundStation.settings

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenvara.GroundStation.MainActivity
import com.fenvara.GroundStation.R
import com.fenvara.GroundStation.sdk.DjiSDKManagerImpl
import com.fenvara.GroundStation.sdk.MarisSDKManagerImpl
import com.fenvara.GroundStation.sdk.SDKFactory
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener
import com.fenvara.GroundStation.usecases.SDKSourceStateUseCase

class RadioFragment : Fragment(), ConnectionStateChangeListener {

    enum class FragmentType {
        DJIRADIO,
        E2TXRADIO,
        NOTHING
    }

    val TAG = RadioFragment::class.java.simpleName
    private var mSDKConnectionStateUseCase: SDKSourceStateUseCase?
    private lateinit var mActivity: MainActivity

    init {
        mSDKConnectionStateUseCase = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host is not a MainActivity. Because the field is lateinit,
        // reading it before onCreate throws as well.
        mActivity = activity as MainActivity

        // processes change of state of source of SDK
        mSDKConnectionStateUseCase = SDKSourceStateUseCase()
        // This registration is the only route by which onConnectionStateChange and
        // onConnectionReset get called, and each of them calls onProductChange.
        mSDKConnectionStateUseCase?.setStateChangeListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.radio_fragment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // defaults to the empty radio fragment
        childFragmentManager?.beginTransaction()?.replace(R.id.content_frame, EmptyRadioFragment.newInstance())?.addToBackStack(null)?.commit()
    }

    override fun onResume() {
        super.onResume()
        // Checking again on resume makes the child match any SDK change that happened while the
        // fragment was paused.
        onProductChange()
    }

    private fun onProductChange()
    {
        // A null manager or any other implementation fails both type checks and leads to the empty
        // child.
        val sdkManager = SDKFactory.SDKManager
        if (sdkManager is DjiSDKManagerImpl) {
            showFragment(FragmentType.DJIRADIO)
        } else if (sdkManager is MarisSDKManagerImpl) {
            showFragment(FragmentType.E2TXRADIO)
        } else {
            showFragment(FragmentType.NOTHING)
        }
    }

    /**
     * Each call builds a new child and pushes a back-stack entry, even when the same type is
     * already shown. Each branch does nothing while the fragment is not attached.
     * commitAllowingStateLoss lets swaps that are triggered by callbacks go through after the
     * state has been saved.
     */
    fun showFragment(fragmentType: FragmentType) {
        when (fragmentType) {
            FragmentType.DJIRADIO -> {
                if(!isAdded) return
                val djiRadioFragment = DJIRadioParamsFragment.newInstance()
                childFragmentManager?.beginTransaction()?.replace(
                    R.id.content_frame,
                    djiRadioFragment,
                    DJIRadioParamsFragment.TAG
                )?.addToBackStack(
                    DJIRadioParamsFragment.TAG
                )?.commitAllowingStateLoss()
            }
            FragmentType.E2TXRADIO -> {
                if(!isAdded) return
                val e2txRadioParamsFragment = E2TXRadioParamsFragment.newInstance()
                childFragmentManager?.beginTransaction()?.replace(
                    R.id.content_frame,
                    e2txRadioParamsFragment,
                    E2TXRadioParamsFragment.TAG
                )?.addToBackStack(
                    E2TXRadioParamsFragment.TAG
                )?.commitAllowingStateLoss()
            }
            FragmentType.NOTHING -> {
                if(!isAdded) return
                val emptyRadioFragment = EmptyRadioFragment.newInstance()
                childFragmentManager?.beginTransaction()?.replace(
                    R.id.content_frame,
                    emptyRadioFragment,
                    EmptyRadioFragment.TAG
                )?.addToBackStack(
                    EmptyRadioFragment.TAG
                )?.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Only the tag for the current SDK type is looked up. If the SDK changed and the child has not
     * been swapped yet, the lookup finds nothing and the call has no effect.
     */
    fun refreshAntennaTexts(settingsVisible:Boolean) {
        val sdkManager = SDKFactory.SDKManager
        if (sdkManager is DjiSDKManagerImpl) {
            val fragment = childFragmentManager?.findFragmentByTag(DJIRadioParamsFragment.TAG)
            if (null != fragment) {
                (fragment as? DJIRadioParamsFragment)?.refreshAntennasText(settingsVisible)
            }
        } else if (sdkManager is MarisSDKManagerImpl) {
            val fragment = childFragmentManager?.findFragmentByTag(E2TXRadioParamsFragment.TAG)
            if (null != fragment) {
                (fragment as? E2TXRadioParamsFragment)?.resetBarGaugeGraph(settingsVisible)
            }
        }
    }

    /**
     * The state value is ignored, so every change leads to a full re-selection of the child.
     */
    override fun onConnectionStateChange(connectionState: Int) {
        onProductChange()
    }

    override fun onConnectionReset() {
        onProductChange()
    }
}
