/*
 * Opens FirmwareTestActivity without boards or a drone. It checks that the output lists opcodes
 * one per line as "number : name", but only those readable at the protocol level the screen uses.
 * It then checks that the service button starts FactoryServicingActivity.
 */
package com.fenvara.GroundStation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTestActivityTest {

    @Test
    public void listsTheReadableOpcodesAndOpensFactoryServicing() {
        FirmwareTestActivity test = Robolectric.buildActivity(FirmwareTestActivity.class).setup().get();

        List<String> lines = Arrays.asList(((TextView) test.findViewById(R.id.fwtest_output)).getText().toString().split("\n"));
        // Readable at protocol 0.2.0: the version and the camera pitch calibration; the data frame
        // (broadcast only) and the flight-time lock (from 1.0.0 on) are not
        assertTrue(lines.contains("1 : Version"));
        assertTrue(lines.contains("503 : Cam pitch calib"));
        assertFalse(lines.contains("603 : Data frame"));
        assertFalse(lines.contains("504 : Flgt time lock"));

        // Robolectric records the intent instead of starting the activity, so the test reads the
        // class name from the intent it recorded.
        test.findViewById(R.id.service_button_go_to_service).performClick();
        assertEquals(FactoryServicingActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }
}
