/*
 * Stand-in for the io.karim MaterialTabs tab strip, which no package registry serves.
 * Own code written from this project's callers: a row of tabs over a ViewPager, one tab per page
 * from the adapter's CustomTabProvider, rebuilt when the adapter's pages change; tapping a tab
 * selects its page, and the provider is told which tab is selected and which are not.
 */
package io.karim;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class MaterialTabs extends HorizontalScrollView {

    public interface CustomTabProvider {
        View getCustomTabView(ViewGroup parent, int position);

        void onCustomTabViewSelected(View customTabView, int position, boolean selected);

        void onCustomTabViewUnselected(View customTabView, int position, boolean selected);
    }

    private final LinearLayout mTabs;
    private ViewPager mPager;

    public MaterialTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabs = new LinearLayout(context);
        addView(mTabs);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelection();
            }
        });
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter, e.g. after pages were added or hidden. */
    public void notifyDataSetChanged() {
        mTabs.removeAllViews();
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        if (!(adapter instanceof CustomTabProvider)) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = ((CustomTabProvider) adapter).getCustomTabView(mTabs, position);
            tab.setOnClickListener(v -> mPager.setCurrentItem(position));
            mTabs.addView(tab);
        }
        updateSelection();
    }

    private void updateSelection() {
        CustomTabProvider provider = (CustomTabProvider) mPager.getAdapter();
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            View tab = mTabs.getChildAt(i);
            if (i == mPager.getCurrentItem()) {
                provider.onCustomTabViewSelected(tab, i, true);
            } else {
                provider.onCustomTabViewUnselected(tab, i, false);
            }
        }
    }
}
