package com.fenvara.GroundStation.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.RadioBoards;

@RunWith(RobolectricTestRunner.class)
public class SDKFactoryTest {

    /**
     * On Android 10 and later (Robolectric runs 35) the DJI path is never started: silent radio
     * boards leave no SDK chosen, answering ones select the Maris SDK and run the action.
     */
    @Test
    public void choosesMarisWhenTheBoardsAnswerAndNoneWhenTheyDoNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SDKFactory.INSTANCE.setSDKManager(DjiSDKManagerImpl.INSTANCE);
        SDKFactory.INSTANCE.instantiateAndStartSDKManager(context, "SDKFactoryTest", null);
        assertNull(SDKFactory.INSTANCE.getSDKManager());

        RadioBoards boards = new RadioBoards();
        boards.start();
        try {
            CountDownLatch actionRun = new CountDownLatch(1);
            SDKFactory.INSTANCE.instantiateAndStartSDKManager(context, "SDKFactoryTest", actionRun::countDown);
            assertTrue(actionRun.await(10, TimeUnit.SECONDS));
            assertSame(MarisSDKManagerImpl.INSTANCE, SDKFactory.INSTANCE.getSDKManager());
        } finally {
            boards.stop();
        }
    }
}
