package com.fenvara.GroundStation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.fenvara.GroundStation.sdk.MarisSDKManagerImpl;
import com.fenvara.GroundStation.sdk.SDKFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A1: the main screen starts from the launcher with the boards up (one app start per class: AppRun). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppRun mApp;

    @After
    public void tearDown() {
        mApp.stop();
    }

    @Test
    public void startsFromTheLauncherWithTheBoardsAndChoosesMaris() throws Exception {
        mApp = new AppRun(true, false);
        MainActivity main = mApp.launch();

        assertTrue(AppRun.runUntil(() -> AppRun.started(main) && AppRun.connectionState() >= 3, 60000));
        assertTrue(SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl);
        // The permissions are held: nothing is explained, and the user guide is copied from the assets.
        String explain = main.getString(R.string.instruction_permissions_explain);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View message = dialog.findViewById(android.R.id.message);
            assertFalse(message instanceof TextView && ((TextView) message).getText().toString().equals(explain));
        }
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Fenvara/Cockpit/UserGuide/UserGuide.pdf").exists());
    }
}
