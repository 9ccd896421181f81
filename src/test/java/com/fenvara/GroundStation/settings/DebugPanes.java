/*
 * Helpers shared by the settings pane tests to reach a debug pane the way a user does, and to read
 * or click its views. open taps the settings button, pages to About, taps its version text ten
 * times and then pages to the wanted title. position finds a page by its title, shown finds a
 * fragment by its class, and text, click and await act on one of a pane's views by id. Every
 * lookup through getView() assumes the pane's view exists, so callers get the pane from shown or
 * open first.
 */
package com.fenvara.GroundStation.settings;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenvara.GroundStation.AppRun;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;

/** Opens a debug pane as a user does: settings, ten taps on About's app version, the pane's page. */
final class DebugPanes {

    /**
     * Returns null when the pane has no live view after 5 s, because the wait's result is not
     * checked.
     */
    static <T extends Fragment> T open(MainActivity main, int title, Class<T> pane) {
        main.findViewById(R.id.settings_button).performClick();
        ViewPager pager = main.findViewById(R.id.settings_pager);
        // Smooth scrolling is left on here; the wait after it gives the pager time to create
        // About's view.
        pager.setCurrentItem(position(main, R.string.title_about));
        AppRun.runUntil(() -> shown(main, AboutFragment.class) != null, 5000);
        View version = shown(main, AboutFragment.class).getView().findViewById(R.id.app_version_text);
        // Ten taps on the version text; the wanted page's position is looked up only after them.
        for (int i = 0; i < 10; i++) {
            version.performClick();
        }
        pager.setCurrentItem(position(main, title));
        AppRun.runUntil(() -> shown(main, pane) != null, 5000);
        return shown(main, pane);
    }

    /**
     * Returns the first attached fragment of the class whose view is not null, so a pane whose
     * view is destroyed or not yet created counts as not shown; returns null when there is none.
     */
    static <T extends Fragment> T shown(MainActivity main, Class<T> pane) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (pane.isInstance(fragment) && fragment.getView() != null) {
                return pane.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Compares page titles with the resolved string and returns -1 when no page has that title.
     */
    static int position(MainActivity main, int title) {
        SettingsPagerAdapter adapter = main.getPagerAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getPageTitle(i).equals(main.getString(title))) {
                return i;
            }
        }
        return -1;
    }

    static String text(Fragment pane, int id) {
        return ((TextView) pane.getView().findViewById(id)).getText().toString();
    }

    static void click(Fragment pane, int id) {
        pane.getView().findViewById(id).performClick();
    }

    /** Runs the app until the view's text is the expected one; returns the text it then has. */
    static String await(Fragment pane, int id, String expected) {
        AppRun.runUntil(() -> text(pane, id).equals(expected), 5000);
        return text(pane, id);
    }
}
