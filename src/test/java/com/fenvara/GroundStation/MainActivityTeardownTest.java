package com.fenvara.GroundStation;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvara.GroundStation.sdk.MarisSDKManagerImpl;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.MarisSDK;
import com.fenvara.NetworkBoardDiscovery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Left by the back key, the screen lets go of the SDK, and opened again the app starts anew. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTeardownTest {

    private AppRun mApp;

    @After
    public void tearDown() {
        mApp.stop();
    }

    @Test
    public void destroyDetachesAndTheAppStartsAgain() throws Exception {
        mApp = new AppRun(true, false);
        MainActivity first = mApp.launch();
        assertTrue(AppRun.runUntil(() -> AppRun.started(first) && SDKFactory.INSTANCE.getSDKManager() != null, 60000));

        first.onBackPressed();
        mApp.main.pause().stop().destroy();
        assertNull(SDKFactory.INSTANCE.getSDKManager());

        // Boards that drop out and come back while no screen is open are found again.
        NetworkBoardDiscovery discovery = MarisSDK.getInstance().getNetworkBoardDiscovery();
        mApp.boards.ground.on = mApp.boards.air.on = false;
        assertTrue(AppRun.runUntil(() -> discovery.getBoards().isEmpty(), 15000));
        mApp.boards.ground.on = mApp.boards.air.on = true;
        assertTrue(AppRun.runUntil(() -> discovery.getBoards().size() == 2, 15000));

        // The destroyed screen's presenter no longer hears the SDK registration of the new one.
        MainActivity second = mApp.launch();
        assertTrue(AppRun.runUntil(() -> AppRun.started(second)
                && SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl, 60000));
    }
}
