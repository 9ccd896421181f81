package com.fenvara.GroundStation.settings;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.AfterClass;
import org.robolectric.RuntimeEnvironment;

import standin.Drone;
import standin.RadioBoards;

/**
 * What the settings-pane tests share: the boards and a drone for the whole class, the app launched
 * and its settings open for each test, and a pane shown as a tap on its tab shows it.
 */
abstract class PaneTestBase {

    /** The stand-ins serve all the tests: the SDK's discovery, once started, outlives a test. */
    static RadioBoards sBoards;
    static Drone sDrone;

    AppRun mApp;
    MainActivity mMain;

    /** Starts the boards and a drone of the given robot model; each class's @BeforeClass calls it. */
    static void standIns(byte model) throws Exception {
        sBoards = new RadioBoards();
        sBoards.start();
        sDrone = new Drone(model, on -> sBoards.air.on = on).start();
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

    /** Launches the app with the boards and the drone up, waits for the handshake and opens the settings. */
    void start() throws Exception {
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
    <T extends Fragment> T open(int titleId, Class<T> type) {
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
    <T extends Fragment> T reopen(int titleId, Class<T> type) {
        ((ViewPager) mMain.findViewById(R.id.settings_pager)).setCurrentItem(mMain.getPagerAdapter().getCount() - 1);
        AppRun.runUntil(() -> false, 300);
        return open(titleId, type);
    }

    static void press(View root, int id) {
        View button = root.findViewById(id);
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    static boolean checked(View root, int id) {
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** How many of the listeners in the holder's mListeners, a field of the class declaring, are of the kind. */
    static long held(Object holder, Class<?> declaring, Predicate<Object> kind) throws Exception {
        Field listeners = declaring.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(holder)).stream().filter(kind).count();
    }
}
