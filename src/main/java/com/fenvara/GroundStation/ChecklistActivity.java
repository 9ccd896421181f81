/*
 * Shows one of five checklists, loads its items through ChecklistFileParser into a RecyclerView,
 * and then either returns to the caller or opens MainActivity. The checklist type is an int extra
 * that is read only when the activity was started for a result. That same int selects the title
 * from TITLES_RES and the raw resource and filename in prepareList. Both buttons lead to nextStep,
 * which passes the type and a continue/end choice back to the caller. The shared sound manager is
 * initialised in onStart and released in onStop.
 */
package com.fenvara.GroundStation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvara.GroundStation.data.ChecklistAdapter;
import com.fenvara.GroundStation.data.ChecklistItem;
import com.fenvara.GroundStation.data.checklist.ChecklistFileParser;
import com.fenvara.GroundStation.sound.SoundSignalsManager;

import java.util.List;

public class ChecklistActivity extends AppCompatActivity implements ChecklistAdapter.OnItemCheckedChangeListener {

    /**
     * Extra keys used both on the incoming intent and on the result intent built in nextStep.
     */
    public static final String ARGUMENT_CHECKLIST_TYPE = "checklist_type";
    public static final String ARGUMENT_NEXT_STEP_CHOICE = "next_step_choice";

    /**
     * These values index TITLES_RES directly, so they must stay contiguous from 0 and in the same
     * order as that array.
     */
    public static final int CHECKLIST_MISSION_BEGIN = 0;
    public static final int CHECKLIST_ROBOT_CONNECTED_FIRST_FLIGHT = 1;
    public static final int CHECKLIST_END_OF_FLIGHT = 2;
    public static final int CHECKLIST_NEW_SUBSEQUENT_FLIGHT = 3;
    public static final int CHECKLIST_ROBOT_CONNECTED_SUBSEQUENT_FLIGHT = 4;

    /**
     * Result values for ARGUMENT_NEXT_STEP_CHOICE: CONTINUE comes from the next-step button and
     * END from the end-mission button.
     */
    public static final int NEXT_STEP_CHOICE_CONTINUE = 0;
    public static final int NEXT_STEP_CHOICE_END = 1;

    /**
     * Filenames passed to ChecklistFileParser together with the matching raw resource chosen in
     * prepareList.
     */
    private static final String CHECKLIST_FILE_MISSION_BEGIN = "mission_begin_checklist";
    private static final String CHECKLIST_FILE_ROBOT_CONNECTED_FIRST_FLIGHT = "robot_connected_first_time_checklist";
    private static final String CHECKLIST_FILE_END_OF_FLIGHT = "end_of_flight_checklist";
    private static final String CHECKLIST_FILE_NEW_SUBSEQUENT_FLIGHT = "new_subsequent_flight_checklist";
    private static final String CHECKLIST_FILE_ROBOT_CONNECTED_SUBSEQUENT_FLIGHT = "robot_connected_subsequent_time_checklist";


    /**
     * Titles indexed by checklist type, so CHECKLIST_END_OF_FLIGHT (2) selects
     * title_end_of_flight_checklist; any type outside 0..4 throws here before the list is built.
     */
    private static final int[] TITLES_RES = new int[] {
            R.string.title_pre_mission_checklist,
            R.string.title_takeoff_first_time_checklist,
            R.string.title_end_of_flight_checklist,
            R.string.title_subsequent_flight_checklist,
            R.string.title_takeoff_subsequent_time_checklist};

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ChecklistAdapter mAdapter;
    private Button mEndMissionButton;
    private Button mNextStepButton;
    private SoundSignalsManager mSoundManager;

    private List<ChecklistItem> testData;
    private TextView mTitleView;
    private int mChecklistType = CHECKLIST_MISSION_BEGIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSoundManager = GroundStationManager.getSoundManager();

        setContentView(R.layout.activity_checklist);

        mRecyclerView = findViewById(R.id.list);
        mNextStepButton = findViewById(R.id.next_step_button);
        mEndMissionButton = findViewById(R.id.end_mission_button);
        mTitleView = findViewById(R.id.checklist_title);

        // Stays at mission begin unless the activity was started for a result with extras;
        // Bundle.getInt also returns 0, that is mission begin, when the key is absent.
        mChecklistType = CHECKLIST_MISSION_BEGIN;

        if(this.getCallingActivity() != null) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                mChecklistType = b.getInt(ARGUMENT_CHECKLIST_TYPE);
            }
        }

        int titleRes = TITLES_RES[mChecklistType];
        mTitleView.setText(titleRes);

        // Only the end-of-flight checklist keeps the end-mission button visible and relabels the
        // next-step button as fly again; every other type hides the end-mission button.
        if(mChecklistType == CHECKLIST_END_OF_FLIGHT){
            mNextStepButton.setText(R.string.caption_fly_again);
        } else {
            mEndMissionButton.setVisibility(View.GONE);
        }

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // prepareList creates mAdapter, so it must run before the listener is attached on the next
        // line, or that call would dereference null.
        prepareList(mChecklistType);

        mAdapter.setOnItemClickListener(this);

        mNextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextStep(false);
            }
        });

        mEndMissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextStep(true);
            }
        });
    }

    private void prepareList(int checklistType){
        int checklistResource;
        String checklistFilename;

        // Maps the type to a raw resource and filename pair; unrecognised values fall through to
        // the mission-begin checklist.
        switch (checklistType){
            case CHECKLIST_ROBOT_CONNECTED_FIRST_FLIGHT:
                checklistResource = R.raw.robot_connected_first_time_checklist;
                checklistFilename = CHECKLIST_FILE_ROBOT_CONNECTED_FIRST_FLIGHT;
                break;
            case CHECKLIST_END_OF_FLIGHT:
                checklistResource = R.raw.end_of_flight_checklist;
                checklistFilename = CHECKLIST_FILE_END_OF_FLIGHT;
                break;
            case CHECKLIST_NEW_SUBSEQUENT_FLIGHT:
                checklistResource = R.raw.new_subsequent_flight_checklist;
                checklistFilename = CHECKLIST_FILE_NEW_SUBSEQUENT_FLIGHT;
                break;
            case CHECKLIST_ROBOT_CONNECTED_SUBSEQUENT_FLIGHT:
                checklistResource = R.raw.robot_connected_subsequent_time_checklist;
                checklistFilename = CHECKLIST_FILE_ROBOT_CONNECTED_SUBSEQUENT_FLIGHT;
                break;
            case CHECKLIST_MISSION_BEGIN:
            default:
                checklistResource = R.raw.mission_begin_checklist;
                checklistFilename = CHECKLIST_FILE_MISSION_BEGIN;
                break;
        }

        // The list and adapter are rebuilt on each call, and the new adapter replaces whatever the
        // RecyclerView held before.
        testData = ChecklistFileParser.getChecklist(this, checklistFilename, checklistResource);
        mAdapter = new ChecklistAdapter(testData);

        // set the adapter
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemCheckedChanged(int position, ChecklistItem item, boolean isChecked) {}

    /**
     * When started for a result, it returns RESULT_OK with the type and choice, so End mission on
     * the end-of-flight list sends type 2 and choice 1. Otherwise the choice is dropped,
     * MainActivity is started, and this screen finishes.
     */
    private void nextStep(boolean endMission) {
        if(this.getCallingActivity() != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(ARGUMENT_CHECKLIST_TYPE, mChecklistType);
            returnIntent.putExtra(ARGUMENT_NEXT_STEP_CHOICE, endMission ? NEXT_STEP_CHOICE_END: NEXT_STEP_CHOICE_CONTINUE);
            setResult(RESULT_OK,returnIntent);
            finish();
        } else {
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with release in onStop, so the sound manager holds its resources only while the
        // activity is visible.
        mSoundManager.init();
    }

    @Override
    protected void onStop() {
        mSoundManager.release();
        super.onStop();
    }
}
