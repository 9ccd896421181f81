/*
 * Shows a pane whose title text and background color come from the fragment arguments under the
 * keys "title" and "bgcolor".
 */
package com.fenvara.GroundStation.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvara.GroundStation.R;

public class PlaceholderFragment extends Fragment {

    private TextView mTxtTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.placeholder_pane, container, false);

        mTxtTitle = rootView.findViewById(R.id.panel_title);

        // The arguments are read on each view creation, so they must be set before the fragment is
        // shown.
        Bundle args = getArguments();
        mTxtTitle.setText(args.getString("title"));
        mTxtTitle.setBackgroundColor(args.getInt("bgcolor"));

        return rootView;

    }
}
