package com.fenvara.GroundStation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings panel opens by its button and closes by its close button or the back key. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {

    private AppRun mApp;

    @After
    public void tearDown() {
        mApp.stop();
    }

    @Test
    public void settingsOpenAndCloseByButtonCloseButtonAndBackKey() throws Exception {
        mApp = new AppRun(false, false);
        MainActivity main = mApp.launch();
        assertTrue(AppRun.runUntil(() -> AppRun.started(main), 60000));

        main.findViewById(R.id.settings_button).performClick();
        assertTrue(AppRun.shown(main, R.id.settings_pager) && AppRun.shown(main, R.id.settings_tab_bar));
        main.findViewById(R.id.settings_close).performClick();
        assertFalse(AppRun.shown(main, R.id.settings_pager) || AppRun.shown(main, R.id.settings_tab_bar));

        main.findViewById(R.id.settings_button).performClick();
        main.onBackPressed();
        assertFalse(AppRun.shown(main, R.id.settings_pager));
        assertFalse(main.isFinishing());
        // With the settings closed the back key leaves the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
