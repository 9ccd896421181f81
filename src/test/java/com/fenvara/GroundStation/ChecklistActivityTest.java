/*
 * Checks that ChecklistActivity lists exactly the lines of its raw text file and returns the right
 * result. open builds the activity with a type extra and can mark MainActivity as the caller.
 * shownItems forces a layout and reads each checkbox caption. rawLines turns a raw file into
 * trimmed, non-blank lines for the comparison. The first test runs every type with a caller, and
 * the second shows what happens when there is none.
 */
package com.fenvara.GroundStation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChecklistActivityTest {

    /**
     * This array is indexed by checklist type: the loop below expects type i to show RAW[i], so
     * its order must follow the type constants.
     */
    private static final int[] RAW = {R.raw.mission_begin_checklist, R.raw.robot_connected_first_time_checklist,
            R.raw.end_of_flight_checklist, R.raw.new_subsequent_flight_checklist,
            R.raw.robot_connected_subsequent_time_checklist};

    /** Opens the checklist with the given type extra, started for a result by MainActivity or not. */
    private static ChecklistActivity open(int type, boolean forResult) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChecklistActivity.class)
                .putExtra(ChecklistActivity.ARGUMENT_CHECKLIST_TYPE, type);
        ActivityController<ChecklistActivity> controller = Robolectric.buildActivity(ChecklistActivity.class, intent);
        if (forResult) {
            // With a calling activity set, getCallingActivity is no longer null. The second test
            // shows that without one the type extra is not followed.
            shadowOf(controller.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        }
        return controller.setup().get();
    }

    private static List<String> shownItems(ChecklistActivity checklist) {
        RecyclerView list = checklist.findViewById(R.id.list);
        // A RecyclerView creates no child views until it is measured and laid out. The tall
        // 4000-pixel box gives rows room, and only the rows that fit it are counted.
        list.measure(0, 0);
        list.layout(0, 0, 800, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((CheckBox) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static List<String> rawLines(int raw) throws Exception {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(raw), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Blank lines are dropped and the rest are trimmed, so the comparison expects one
                // checkbox for each non-blank line, with its text trimmed.
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        }
        return lines;
    }

    @Test
    public void eachChecklistShowsItsFileAndReportsTheNextStep() throws Exception {
        for (int type = 0; type < RAW.length; type++) {
            ChecklistActivity checklist = open(type, true);
            assertEquals(rawLines(RAW[type]), shownItems(checklist));
            // Only the end-of-flight list shows the end-mission button. Every other type has to be
            // left through the next-step button.
            boolean endOfFlight = type == ChecklistActivity.CHECKLIST_END_OF_FLIGHT;
            assertEquals(endOfFlight, checklist.findViewById(R.id.end_mission_button).isShown());

            checklist.findViewById(endOfFlight ? R.id.end_mission_button : R.id.next_step_button).performClick();
            assertTrue(checklist.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(checklist).getResultCode());
            Intent result = shadowOf(checklist).getResultIntent();
            // The default of -1 makes a missing extra fail the assertion instead of passing by
            // chance.
            assertEquals(type, result.getIntExtra(ChecklistActivity.ARGUMENT_CHECKLIST_TYPE, -1));
            assertEquals(endOfFlight ? ChecklistActivity.NEXT_STEP_CHOICE_END : ChecklistActivity.NEXT_STEP_CHOICE_CONTINUE,
                    result.getIntExtra(ChecklistActivity.ARGUMENT_NEXT_STEP_CHOICE, -1));
        }
    }

    @Test
    public void withoutACallerTheTypeIsIgnoredAndNextStepOpensMainActivity() throws Exception {
        // The end-of-flight type is passed here, yet the pre-mission list and title appear,
        // because no caller was set.
        ChecklistActivity checklist = open(ChecklistActivity.CHECKLIST_END_OF_FLIGHT, false);
        assertEquals(rawLines(R.raw.mission_begin_checklist), shownItems(checklist));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_pre_mission_checklist),
                ((TextView) checklist.findViewById(R.id.checklist_title)).getText().toString());

        checklist.findViewById(R.id.next_step_button).performClick();
        assertTrue(checklist.isFinishing());
        // With no caller, no result intent is set. The activity starts MainActivity instead, which
        // Robolectric records as the next started activity.
        assertNull(shadowOf(checklist).getResultIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(checklist).getNextStartedActivity().getComponent().getClassName());
    }
}
