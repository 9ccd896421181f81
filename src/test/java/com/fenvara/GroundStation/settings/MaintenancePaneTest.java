package com.fenvara.GroundStation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.R;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The maintenance pane of an Elios 2, which the pager shows only once the drone tells it has optical flux sensors. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MaintenancePaneTest extends PaneTestBase {

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns((byte) 1);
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

    /** The diagnosis refreshes; the optical-flux binding dialog binds, after a refusal retries, and closed by back is updated no more. */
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

        // Closed by back, the dialog is updated no more: the diagnosis asked on its close leaves its panels loading
        pane.findViewById(R.id.btn_rebind_sensors).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.onBackPressed();
        assertFalse(again.isShowing());
        AppRun.runUntil(() -> false, 1000);
        assertEquals(mMain.getString(R.string.caption_of_loading), text(again.findViewById(R.id.of_status_panel_1), R.id.of_sensor_status));
    }
}
