/*
 * Runs the firmware upgrade screen end to end against the boards and the drone from AppRun. The
 * screen is opened through the outdated-firmware warning, and a first attempt is aborted. A retry
 * then sends the file, waits out the drone's reboot and the new handshake, and finishes. The
 * helpers read texts, check visibility, and compare step_title with a string resource.
 */
package com.fenvara.GroundStation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fenvara.GroundStation.warnings.WarningsEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTransferActivityTest {

    private AppRun mApp;
    private FirmwareTransferActivity mScreen;

    @After
    public void tearDown() {
        if (mApp != null) {
            mApp.stop();
        }
    }

    private String text(int id) {
        return ((TextView) mScreen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // isShown is true only when the view and all of its parents are visible.
        return mScreen.findViewById(id).isShown();
    }

    private boolean stepIs(int res) {
        return text(R.id.step_title).equals(mScreen.getString(res));
    }

    @Test
    public void sendsTheBundledFirmwareAndWaitsForTheRebootedAircraft() throws Exception {
        mApp = new AppRun(true, true);
        MainActivity main = mApp.launch();
        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() == 4, 40000));

        // The outdated-firmware warning's action opens the screen through the Router
        main.getPresenter().triggerWarningAction(WarningsEnum.WARNING_OUTDATED_AIRCRAFT_FW);
        // The started intent is only recorded, so the screen is built from it by hand and gets the
        // same extras the Router put in.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FirmwareTransferActivity.class.getName(), opened.getComponent().getClassName());
        mScreen = Robolectric.buildActivity(FirmwareTransferActivity.class, opened).setup().get();
        assertTrue(AppRun.runUntil(() -> shown(R.id.btn_start_transfer), 2000));
        // The handshake keeps the zero padding of the drone's fixed-width version field
        assertEquals(mScreen.getString(R.string.instructions_ready_to_upgrade_aircraft_with_version, "V1.1.0", "V1.2.0"),
                text(R.id.needToConnectText).replace("\0", ""));

        // Start, then abort before the aircraft has answered: nothing more is sent
        mScreen.findViewById(R.id.btn_start_transfer).performClick();
        mScreen.findViewById(R.id.btn_abort).performClick();
        // The condition is never true, so this just runs the looper for about 1.5 seconds, letting
        // any late traffic from the aborted start arrive. Its false result is ignored on purpose.
        AppRun.runUntil(() -> false, 1500);
        assertTrue(stepIs(R.string.status_avionics_upgrade_failed));
        // Aborting the transfer leaves the link itself at state 4.
        assertEquals(4, AppRun.connectionState());
        assertEquals(mScreen.getString(R.string.error_interrupted_by_user), text(R.id.needToConnectText));
        assertTrue(shown(R.id.btn_retry));

        // Retry, start again: the drone verifies the file and reboots; the screen waits for the
        // handshake to come back before it reports success
        mScreen.findViewById(R.id.btn_retry).performClick();
        assertTrue(AppRun.runUntil(() -> shown(R.id.btn_start_transfer), 2000));
        mScreen.findViewById(R.id.btn_start_transfer).performClick();
        // The pattern accepts 1% to 99% only, so it matches a transfer that is under way, not one
        // at 0% or at 100%.
        assertTrue(AppRun.runUntil(() -> stepIs(R.string.status_transfer_in_progress) && text(R.id.progress_counter).matches("[1-9][0-9]?%"), 5000));
        assertTrue(AppRun.runUntil(() -> stepIs(R.string.status_rebooting_aircraft), 10000));
        // The drone's reboot drops the connection below state 4, while the screen stays on the
        // rebooting step.
        assertTrue(AppRun.runUntil(() -> AppRun.connectionState() < 4, 10000));
        assertTrue(stepIs(R.string.status_rebooting_aircraft));
        // Pressing back while the drone reboots neither closes the screen nor shows the finish
        // button.
        mScreen.onBackPressed();
        assertTrue(!mScreen.isFinishing() && !shown(R.id.btn_finish));
        // The success step appears only after the handshake is back, which may take up to 40
        // seconds.
        assertTrue(AppRun.runUntil(() -> stepIs(R.string.status_avionics_upgrade_complete), 40000));
        assertEquals(4, AppRun.connectionState());

        mScreen.findViewById(R.id.btn_finish).performClick();
        assertTrue(mScreen.isFinishing());
    }
}
