/*
 * Backs the settings ViewPager and its MaterialTabs strip. It maps each pager position to a title
 * string and a fragment class, taken from a fixed list of normal panels that is optionally
 * followed by debug panels, and builds each fragment by reflection. The rad and maintenance panels
 * stay hidden until a connection-state callback from CurrentSourceStateUseCase shows that the
 * assigned robot model has the matching sensor. getItemFromPosition, getCount and
 * findPanelPosition skip hidden panels by shifting positions, so the three must agree. Live
 * fragments are tracked by pager position so callers can reach the maintenance and radio panels to
 * refresh them.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;

import io.karim.MaterialTabs;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class SettingsPagerAdapter extends FragmentStatePagerAdapter
        implements MaterialTabs.CustomTabProvider, ConnectionStateChangeListener {

    private static final String TAG = "SettingsPagerAdapter";

    /**
     *  Reports connection state changes to this adapter
     */
    private CurrentSourceStateUseCase mSourceStateUseCase;

    /**
     *  Normal panels
     */
    private static final ArrayList<Pair<Integer, String>> PANELS = new ArrayList<Pair<Integer, String>>() {{
        // Order matters: the rad and maintenance entries must sit at RAD_PANEL_POS and
        // MAINTENANCE_PANEL_POS, because the hiding logic shifts positions by those indexes. Each
        // class name is later passed to Class.forName in getItem.
        add(new Pair<>(R.string.title_image, ImageParamsFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_radio, RadioFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_flight, FlightParamsFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_rad, RadParamsFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_trim, TrimFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_battery, BatteryStatusFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_pairing, AircraftPairingFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_maintenance, MaintenanceFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_wifi_streaming_short, WifiFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_status, AircraftStatsFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_about, AboutFragment.class.getCanonicalName()));
    }};

    /**
     *  Debug panels
     */
    private static final ArrayList<Pair<Integer, String>> PANELS_DEBUG = new ArrayList<Pair<Integer, String>>() {{
        // These are appended after all normal panels when debug panes are visible, so the first
        // debug panel's pager position equals the number of normal panels currently shown.
        add(new Pair<>(R.string.title_transfer, DataTransferFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_packets, PacketTestFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_cmd_test, CommandTestFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_data_test, DataTestFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_warnings, WarningTestFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_maris_debug_panel, MarisDebugPanelFragment.class.getCanonicalName()));
        add(new Pair<>(R.string.title_maris_video_panel, MarisVideoPanelFragment.class.getCanonicalName()));
    }};

    /**
     *  Maintenance panel position
     */
    private static final int MAINTENANCE_PANEL_POS = 7;
    /**
     *  Rad panel position
     */
    private static final int RAD_PANEL_POS = 3;

    /**
     *  Keep the set of instantiated fragments (held by mFragments) so we can call their update
     *  methods based on different events. The fragments themselves are held weakly so we don't
     *  leak them.
     */
    private WeakReference<Map<Integer, WeakReference<Fragment>>> mFragmentMap;
    /**
     * Keyed by pager position, not by PANELS index; instantiateItem adds entries and destroyItem
     * removes them. This final field holds the map strongly, so mFragmentMap.get() returns it as
     * long as the adapter is reachable.
     */
    private final Map<Integer, WeakReference<Fragment>> mFragments = new HashMap<>();

    private Context mContext;
    private boolean mDebugPanelVisible = false;

    private boolean mHasMaintenancePanel;
    private boolean mHasRadPanel;
    /**
     * True only while updatePanelsVisibility is inside notifyDataSetChanged, so a visibility
     * update triggered during that call does not start a nested rebuild.
     */
    private boolean updateRunning = false;

    /**
     * Registers this adapter for connection-state callbacks. Both optional panels start hidden, so
     * the pager shows 9 normal panels until updatePanelsVisibility finds a robot with the sensors.
     * The context must be an Activity, because updatePanelsVisibility casts it to one.
     */
    public SettingsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        mSourceStateUseCase = new CurrentSourceStateUseCase();
        mSourceStateUseCase.setStateChangeListener(this);
        mFragmentMap = new WeakReference<>(mFragments);
        mHasMaintenancePanel = false;
        mHasRadPanel = false;
    }

    @Override
    public Fragment getItem(int position) {
        // Instantiate a new fragment from position
        Pair<Integer, String> entry = getItemFromPosition(position);
        Fragment fragment;
        try {
            // Builds the fragment through its declared no-argument constructor, made accessible so
            // that non-public constructors also work. Any failure, such as a missing class or
            // constructor or a constructor that throws, falls back to a PlaceholderFragment.
            Class<?> clazz = Class.forName(entry.second);
            Constructor<?> fragmentConstructor = clazz.getDeclaredConstructor();
            fragmentConstructor.setAccessible(true);
            fragment = (Fragment) fragmentConstructor.newInstance();
        } catch (Exception e) {
            Timber.tag(TAG).e("getItem() " + e.getMessage());
            fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putString("title", mContext.getString(entry.first));
            // The placeholder background cycles through the four colors by position; for example,
            // position 5 uses colors[1].
            args.putInt("bgcolor", colors[position % colors.length]);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Get the fragment once it was instantiated
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        // Save it in the fragment hash map
        if (mFragmentMap != null) {
            // The fragment is recorded under its pager position, so after a panel is shown or
            // hidden the same key can point to a different panel until the pages are recreated.
            // This is why the refresh methods check the fragment's class.
            if (mFragmentMap.get() != null) {
                mFragmentMap.get().put(position, new WeakReference<>(fragment));
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Destroy fragment from the hash map when deleting it
        if (mFragmentMap != null) {
            if (mFragmentMap.get() != null) {
                // Dropping the entry keeps refresh calls from reaching a fragment the pager has
                // destroyed.
                mFragmentMap.get().remove(position);
            }
        }
    }

    /**
     * Returning POSITION_NONE for every object makes notifyDataSetChanged destroy and rebuild all
     * pages. That is needed because showing or hiding a panel changes which class belongs at each
     * position.
     */
    @Override
    public int getItemPosition(Object object) {
        // Make sure all panels are recreated
        return POSITION_NONE;
    }

    /**
     *  Set the visibility of debug panes
     * @param visible
     */
    public void setDebugPanesVisibility(boolean visible) {
        // The page count depends on this flag, so notifyDataSetChanged must follow for the pager
        // and tabs to pick up the new list.
        mDebugPanelVisible = visible;
        notifyDataSetChanged();
    }

    public int getMaintenancePanelPosition() {
        return findPanelPosition(MaintenanceFragment.class.getCanonicalName());
    }

    public int getBatteryPanelPosition() {
        return findPanelPosition(BatteryStatusFragment.class.getCanonicalName());
    }

    public int getRadioPanelPosition() {
        return findPanelPosition(RadioFragment.class.getCanonicalName());
    }

    /**
     *  How many fragments available accounting for dynamic UI changes.
     * @return Number of available fragments.
     */
    @Override
    public int getCount() {
        // Example: with debug visible and both optional panels hidden, the count is 11 + 7 - 1 - 1
        // = 16; with debug hidden it is 9.
        int count;
        if (mDebugPanelVisible) {
            count = PANELS.size() + PANELS_DEBUG.size();
        } else {
            count = PANELS.size();
        }
        if (!mHasMaintenancePanel) count -= 1;
        if (!mHasRadPanel) count -=1;

        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Pair<Integer, String> entry = getItemFromPosition(position);
        return mContext.getString(entry.first);
    }

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView customTab = (TextView) inflater.inflate(R.layout.tab_item, parent, false);
        customTab.setText(getPageTitle(position));
        return customTab;
    }

    @Override
    public void onCustomTabViewSelected(View customTabView, int position, boolean selected) {
        // Selected tabs use the accent color and unselected ones white; views that are not
        // TextViews are left unchanged.
        if (customTabView instanceof TextView) {
            ((TextView) customTabView).setTextColor(
                    ContextCompat.getColor(mContext, R.color.colorAccent)
            );
        }
    }

    @Override
    public void onCustomTabViewUnselected(View customTabView, int position, boolean selected) {
        if (customTabView instanceof TextView) {
            ((TextView) customTabView).setTextColor(
                    ContextCompat.getColor(mContext, R.color.white)
            );
        }
    }

    @Override
    public void finalize() {
        // Calls destroy on the use case created in the constructor when the collector finalizes
        // this adapter.
        mSourceStateUseCase.destroy();
    }

    private Pair<Integer, String> getItemFromPosition(int position) {
        // Converts a pager position to a PANELS index by stepping over hidden panels in ascending
        // order. With both hidden, position 6 becomes 7 after skipping rad, then 8 after skipping
        // maintenance, which is the WifiFragment entry. The rad check must run first, because its
        // shift can push a position past the maintenance index.
        if (!mHasRadPanel && position >= RAD_PANEL_POS) {
            position += 1;
        }
        if (!mHasMaintenancePanel && position >= MAINTENANCE_PANEL_POS) {
            position += 1;
        }
        // If debug panels are visible then they're included in the pager
        if (mDebugPanelVisible) {
            if (position >= 0 && position < PANELS.size()) {
                return PANELS.get(position);
            } else {
                // Adjust the position being retrieved to account for all the previous panels
                int adjustedPosition = position - PANELS.size();
                return PANELS_DEBUG.get(adjustedPosition);
            }
        }
        return PANELS.get(position);
    }

    @Override
    public void onConnectionReset() {
    }

    /* Update the list of panels whenever connection status is changed. */
    @Override
    public void onConnectionStateChange(int state) {
        // Any state change re-evaluates the optional panels; the state value itself is not used.
        updatePanelsVisibility();
    }

    public boolean maintenancePanelVisible() {
        return mHasMaintenancePanel;
    }

    public boolean debugPanesVisible() {
        return mDebugPanelVisible;
    }

    public void refreshMaintenancePanel() {
        int maintenancePanelPos = getMaintenancePanelPosition();
        // Looks the fragment up by its current pager position. The instanceof check also covers a
        // cleared weak reference (null) and a stale entry holding a different panel; in either
        // case nothing is refreshed.
        if (maintenancePanelPos >= 0
                && mFragmentMap != null
                && mFragmentMap.get() != null
                && mFragmentMap.get().get(maintenancePanelPos) != null
        ){
            Fragment fragment = mFragmentMap.get().get(maintenancePanelPos).get();
            if (fragment instanceof MaintenanceFragment) {
                ((MaintenanceFragment) fragment).refreshRobotState();
            }
        }
    }

    public void refreshRadioPanel(Boolean isSetup) {
        int radioPanelPos = getRadioPanelPosition();
        // Same lookup as refreshMaintenancePanel. The radio entry comes before both optional
        // panels, so findPanelPosition returns 1 in every visibility state.
        if (radioPanelPos >= 0
                && mFragmentMap != null
                && mFragmentMap.get() != null
                && mFragmentMap.get().get(radioPanelPos) != null
        ){
            Fragment fragment = mFragmentMap.get().get(radioPanelPos).get();
            if (fragment instanceof RadioFragment) {
                ((RadioFragment) fragment).refreshAntennaTexts(isSetup);
            }
        }
    }

    /**
     * The work runs on the UI thread, where the adapter's data is changed. The maintenance panel
     * follows the robot's optical flow sensors and the rad panel its rad sensor; both flags are
     * false when no robot is assigned. notifyDataSetChanged runs only when a flag actually
     * changed, because each call rebuilds every page.
     */
    private void updatePanelsVisibility() {
        ((Activity) mContext).runOnUiThread(() -> {
            boolean mRebuildPanels = false;

            Boolean mPrevHasMaintenancePanel = mHasMaintenancePanel;
            mHasMaintenancePanel = RobotModelHolder.isRobotAssigned()
                    && RobotModelHolder.getRobotModel().hasOpticalFlowSensors();
            if (mPrevHasMaintenancePanel != mHasMaintenancePanel)
                mRebuildPanels = true;

            Boolean mPrevHasRadPanel = mHasRadPanel;
            mHasRadPanel = RobotModelHolder.isRobotAssigned()
                    && RobotModelHolder.getRobotModel().hasRadSensor();

            if (mPrevHasRadPanel != mHasRadPanel)
                mRebuildPanels = true;

            // Only call notifyDataSetChanged when a panel's visibility changed and no
            // update is already running
            if (mRebuildPanels && !updateRunning) {
                updateRunning = true;
                notifyDataSetChanged();
                updateRunning = false;
            }
        });
    }

    private int findPanelPosition(String name) {
        // Reverses getItemFromPosition for normal panels: it takes the PANELS index and subtracts
        // one for each hidden optional panel before it. For example, battery (index 5) gives 4
        // with rad hidden, whether or not maintenance is hidden. Debug panels are not searched, so
        // they return -1.
        int pos = 0;
        for (Pair<Integer, String> panel : PANELS) {
            if (panel.second.equals(name)) {
                int adjustedPos = pos;
                if (pos > RAD_PANEL_POS && !mHasRadPanel) {
                    adjustedPos = adjustedPos - 1;
                }
                if (pos > MAINTENANCE_PANEL_POS && !mHasMaintenancePanel) {
                    adjustedPos = adjustedPos - 1;
                }
                return adjustedPos;
            }
            pos++;
        }
        return -1;
    }


    /**
     * Background colors for placeholder pages, indexed modulo their count in getItem.
     */
    private static final int[] colors = {0xff2e9dff, 0xff23c484, 0xffe39d42, 0xffe3425f};
}
