package com.fenvara.GroundStation.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.warnings.WarningsEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Warnings forced in the warning test pane show on the main screen with the drone's telemetry. */
@RunWith(RobolectricTestRunner.class)
public class WarningTestFragmentTest {

    private AppRun mApp;

    @After
    public void tearDown() {
        if (mApp != null) {
            mApp.stop();
        }
    }

    /** The main screen's banner of a warning: the notification area holds one per warning, in order. */
    private static boolean bannerShown(MainActivity main, WarningsEnum warning) {
        LinearLayout area = main.findViewById(R.id.notification_area);
        return area.getChildAt(warning.ordinal()).getVisibility() == View.VISIBLE;
    }

    @Test
    public void forcedWarningShowsOnTheMainScreenOnlyOnceSetAndGoesOnReset() throws Exception {
        mApp = new AppRun(true, true);
        MainActivity main = mApp.launch();
        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4, 15000));
        WarningTestFragment pane = DebugPanes.open(main, R.string.title_warnings, WarningTestFragment.class);

        // Checking the box alone forces nothing: the selection goes out with Set Warnings.
        ((CheckBox) pane.getView().findViewById(R.id.cameraSDCardFullCB)).setChecked(true);
        AppRun.runUntil(() -> false, 1500);
        assertFalse(bannerShown(main, WarningsEnum.WARNING_ICON_SD_CAM_FULL));

        pane.getView().findViewById(R.id.setWarnings).performClick();
        assertTrue(AppRun.runUntil(() -> bannerShown(main, WarningsEnum.WARNING_ICON_SD_CAM_FULL), 3000));

        pane.getView().findViewById(R.id.resetWarnings).performClick();
        assertTrue(AppRun.runUntil(() -> !bannerShown(main, WarningsEnum.WARNING_ICON_SD_CAM_FULL), 3000));
    }
}
