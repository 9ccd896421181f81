/*
 * Fragment that only inflates a fixed layout and has no state or logic of its own.
 */
package com.fenvara.GroundStation.settings

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenvara.GroundStation.R

class EmptyRadioFragment : Fragment() {

    companion object {
        /**
         * The class's simple name, which callers can use as a fragment tag.
         */
        val TAG: String = EmptyRadioFragment::class.java.simpleName
        fun newInstance() : Fragment = EmptyRadioFragment()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflater parameter is nullable here, so a null inflater gives a null view.
        return inflater?.inflate(R.layout.empty_radio_fragment, container, false);
    }

}
