package com.fenvara.GroundStation.settings;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.R;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** The rad pane of an Elios 2, which the pager shows only once the drone tells it has the sensor. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RadPaneTest extends PaneTestBase {

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns((byte) 1);
    }

    /** The rad pane shows the sensor's doses in the chosen unit. */
    @Test
    public void radPaneShowsDosesInTheChosenUnit() throws Exception {
        start();
        View pane = open(R.string.title_rad, RadParamsFragment.class).getView();
        assertTrue(AppRun.runUntil(() -> !text(pane, R.id.rad_measurement_value).isEmpty(), 5000));
        pane.findViewById(R.id.rad_unit_system_sv).performClick();
        assertTrue(AppRun.runUntil(() -> text(pane, R.id.rad_measurement_value).contains("Sv"), 3000));
        pane.findViewById(R.id.rad_unit_system_rem).performClick();
        assertTrue(AppRun.runUntil(() -> text(pane, R.id.rad_measurement_value).contains("rem"), 3000));
    }

}
