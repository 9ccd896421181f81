package com.fenvara.GroundStation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Drone;
import standin.RadioBoards;

/** The maintenance pane of an Elios 2, which the pager shows only once the drone tells it has optical flux sensors. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MaintenancePaneTest {

    /** The stand-ins serve all the tests: the SDK's discovery, once started, outlives a test. */
    private static RadioBoards sBoards;
    private static Drone sDrone;

    private AppRun mApp;
    private MainActivity mMain;

    @BeforeClass
    public static void startStandIns() throws Exception {
        sBoards = new RadioBoards();
        sBoards.start();
        sDrone = new Drone((byte) 1, on -> sBoards.air.on = on).start();
    }

    @AfterClass
    public static void stopStandIns() {
        sDrone.stop();
        sBoards.stop();
    }

    @After
    public void tearDown() {
        mApp.stop();
        sDrone.report(1, 87, 0);
    }

    /** Launches the app with the boards and an Elios 2 up, waits for the handshake and opens the settings. */
    private void start() throws Exception {
        mApp = new AppRun(false, false);
        // The tablet's own battery, as the battery pane reads it
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100));
        mMain = mApp.launch();
        // Up, with the drone's telemetry on the screen
        assertTrue(AppRun.runUntil(() -> AppRun.started(mMain) && AppRun.connectionState() == 4
                && AppRun.text(mMain, R.id.drone_batt_percent).equals("87%"), 60000));
        mMain.findViewById(R.id.settings_button).performClick();
    }

    /** Shows the page titled titleId, as a tap on its tab does, and returns its fragment once its view is up. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T open(int titleId, Class<T> type) {
        SettingsPagerAdapter adapter = mMain.getPagerAdapter();
        ViewPager pager = mMain.findViewById(R.id.settings_pager);
        Fragment[] found = new Fragment[1];
        // The pages are rebuilt when the drone's model shows which optional panes it has
        assertTrue(AppRun.runUntil(() -> {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getPageTitle(i).equals(mMain.getString(titleId)) && pager.getCurrentItem() != i) {
                    pager.setCurrentItem(i);
                }
            }
            for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && f.isResumed()) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        }, 5000));
        return (T) found[0];
    }

    /** Leaves the page far enough for the pager to drop its fragment, and opens it again. */
    private <T extends Fragment> T reopen(int titleId, Class<T> type) {
        ((ViewPager) mMain.findViewById(R.id.settings_pager)).setCurrentItem(mMain.getPagerAdapter().getCount() - 1);
        AppRun.runUntil(() -> false, 300);
        return open(titleId, type);
    }

    private static void press(View root, int id) {
        View button = root.findViewById(id);
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    private static boolean checked(View root, int id) {
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the binding, binds the four sensors one by one and waits for the question whether they blink as bound. */
    private static void bindEachSensor(Dialog dialog) {
        dialog.findViewById(R.id.btn_of_binding_next).performClick();
        for (int panel : new int[]{R.id.of_status_panel_1, R.id.of_status_panel_2, R.id.of_status_panel_3, R.id.of_status_panel_4}) {
            View bind = dialog.findViewById(panel).findViewById(R.id.of_sensor_btn);
            assertTrue(AppRun.runUntil(() -> bind.getVisibility() == View.VISIBLE, 5000));
            bind.performClick();
        }
        assertTrue(AppRun.runUntil(() -> dialog.findViewById(R.id.btn_of_binding_yes).getVisibility() == View.VISIBLE, 5000));
    }

    /** P8: the diagnosis refreshes; the optical-flux binding dialog binds, and after a refusal retries. */
    @Test
    public void maintenancePaneDiagnosesAndBindsTheSensors() throws Exception {
        start();
        View pane = open(R.string.title_maintenance, MaintenanceFragment.class).getView();
        pane.findViewById(R.id.btn_refresh_diagnose).performClick();
        AppRun.runUntil(() -> false, 1000);

        pane.findViewById(R.id.btn_rebind_sensors).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        bindEachSensor(dialog);
        dialog.findViewById(R.id.btn_of_binding_no).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_of_binding_retry).getVisibility());
        dialog.findViewById(R.id.btn_of_binding_retry).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_of_binding_next).getVisibility());
        bindEachSensor(dialog);
        dialog.findViewById(R.id.btn_of_binding_yes).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_of_binding_done).getVisibility());
        dialog.findViewById(R.id.btn_of_binding_done).performClick();
        assertFalse(dialog.isShowing());
    }
}
