package com.fenvara.GroundStation.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Helper {

    /**
     * Fixes the list's height to its full content height: every item measured plus one divider
     * between each pair.
     */
    public static void getListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            // nothing to measure
            return;
        }
        // sum up the measured heights of all items
        int totalHeight = 0;
        for (int position = 0; position < myListAdapter.getCount(); position++) {
            View listItem = myListAdapter.getView(position, null, myListView);
            // Zero specs mean UNSPECIFIED, so each item reports its natural size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // resize the list view to fit all items and dividers
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Example: three 40px items with 2px dividers give 120 + 2 * 2 = 124.
        params.height = totalHeight + (myListView.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
    }
}
