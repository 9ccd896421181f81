/*
 * Provides a service screen that reads and writes the camera pitch calibration and the flight time
 * lock, and resets the service timer and the motor and drone flight hours. bindCommands attaches
 * one click listener per button, and each listener sends one command through
 * GroundStationManager's local pipeline transmitter. Each command is paired with a callback field
 * that posts its result to the UI thread. A result of 0 is treated as success, and any other code
 * is turned into text by FlinkPacketCodec.getHumanReadableErrorName. The pitch text box,
 * mCamCalibrationPitch and updateValues share one value, stored in tenths of a degree.
 */
package com.fenvara.GroundStation;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.FlinkPacketCodec;

public class FactoryServicingActivity extends AppCompatActivity {
    private TextView mEventsView;
    private Button mReadCamPitchCalibrationButton;
    private Button mSetCamPitchCalibrationButton;
    private ImageButton mPlusCamPitchCalibrationButton;
    private ImageButton mMinusCamPitchCalibrationButton;
    private EditText mCamPitchCalibrationEditText;

    private Button mReadFlightTimeLockButton;
    private Button mSetOnFlightTimeLockButton;
    private Button mSetOffFlightTimeLockButton;
    private TextView mFlightTimeLockText;

    private Button mResetServiceTimerButton;

    private Button mMotorHoursResetButton;
    private Button mDroneHoursResetButton;
    private TextView mMotorHoursResetText;
    private TextView mDroneHoursResetText;

    /**
     * Camera pitch in tenths of a degree (the text box shows degrees). It is written by the set,
     * plus and minus listeners and by a successful read, and it is the value that writeCamPitch
     * sends.
     */
    private int mCamCalibrationPitch;
    /**
     * Stays false until a successful lock read, so updateValues shows "UNLOCKED" before any read.
     */
    private boolean mFlightTimeLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_service);

        mEventsView = findViewById(R.id.service_output);

        mReadCamPitchCalibrationButton = findViewById(R.id.service_button_get_camera_pitch);
        mSetCamPitchCalibrationButton = findViewById(R.id.service_button_set_camera_pitch);
        mPlusCamPitchCalibrationButton = findViewById(R.id.service_button_plus_camera_pitch);
        mMinusCamPitchCalibrationButton = findViewById(R.id.service_button_minus_camera_pitch);
        mCamPitchCalibrationEditText = findViewById(R.id.service_textedit_camera_pitch);

        mReadFlightTimeLockButton = findViewById(R.id.service_button_get_flight_time_lock);
        mSetOnFlightTimeLockButton = findViewById(R.id.service_button_set_flight_time_lock_on);
        mSetOffFlightTimeLockButton = findViewById(R.id.service_button_set_flight_time_lock_off);
        mFlightTimeLockText = findViewById(R.id.service_text_flight_time_lock);

        mResetServiceTimerButton = findViewById(R.id.service_button_reset_service_timer);

        mMotorHoursResetButton = findViewById(R.id.service_button_reset_motors_hours);
        mMotorHoursResetText = findViewById(R.id.service_text_motors_hours_reset);
        mDroneHoursResetButton = findViewById(R.id.service_button_reset_drone_hours);
        mDroneHoursResetText = findViewById(R.id.service_text_drone_hours_reset);

        // Must run after every findViewById above, because the listeners dereference those view
        // fields when they fire.
        bindCommands();
    }

    private void bindCommands(){
        mResetServiceTimerButton.setOnClickListener(v -> {
            GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendExecNotifyServiceDoneCommand(mServiceDoneCallback);
        });

        mReadCamPitchCalibrationButton.setOnClickListener(v -> readCamPitch());

        mSetCamPitchCalibrationButton.setOnClickListener(v -> {
            try {
                // The degree text is scaled to tenths and the cast truncates toward zero, so
                // "2.57" becomes 25.7 and then 25. Blank or non-numeric text throws
                // NumberFormatException before anything is sent.
                mCamCalibrationPitch = (int)( Float.parseFloat(mCamPitchCalibrationEditText.getText().toString()) * 10.0F);
                writeCamPitch();
            } catch (NumberFormatException e){
                // On bad input the stored pitch is left unchanged and no command goes out.
                mEventsView.setText("Invalid input");
            }
        });
        mPlusCamPitchCalibrationButton.setOnClickListener(v -> {
            try {
                // Adds one degree (10 tenths) to whatever the box shows. For example, "2.5"
                // becomes 25 + 10 = 35.
                mCamCalibrationPitch = (int)( Float.parseFloat(mCamPitchCalibrationEditText.getText().toString()) * 10.0F) + 10;
                // Refreshes the box before sending, so it shows the value being written and the
                // next plus or minus press builds on it. For example, 35 shows as "3.5".
                updateValues();
                writeCamPitch();
            } catch (NumberFormatException e){
                mEventsView.setText("Invalid input");
            }
        });
        mMinusCamPitchCalibrationButton.setOnClickListener(v -> {
            try {
                // Subtracts one degree. For example, "2.5" becomes 25 - 10 = 15, which is shown as
                // "1.5".
                mCamCalibrationPitch = (int)( Float.parseFloat(mCamPitchCalibrationEditText.getText().toString()) * 10.0F) - 10;
                updateValues();
                writeCamPitch();
            } catch (NumberFormatException e){
                mEventsView.setText("Invalid input");
            }
        });
        mReadFlightTimeLockButton.setOnClickListener(v -> readFlightTimeLock());
        mSetOnFlightTimeLockButton.setOnClickListener(v -> {
            try {
                writeFlightTimeLock(true);
            } catch (NumberFormatException e){
                mEventsView.setText("Invalid input");
            }
        });
        mSetOffFlightTimeLockButton.setOnClickListener(v -> {
            try {
                writeFlightTimeLock(false);
            } catch (NumberFormatException e){
                mEventsView.setText("Invalid input");
            }
        });
        mMotorHoursResetButton.setOnClickListener(v -> resetMotorHours());
        mDroneHoursResetButton.setOnClickListener(v -> resetDroneHours());
    }

    /**
     * The status line is set first, and the read callback later overwrites it with the outcome.
     */
    private void readCamPitch(){
        runOnUiThread(() -> mEventsView.setText("Cam pitch : reading..."));
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendGetCameraPitchFactoryCalibrationCommand(mGetCamPitchCallback);
    }
    /**
     * Sends the current mCamCalibrationPitch in tenths of a degree, so callers set that field
     * first.
     */
    private void writeCamPitch(){
        runOnUiThread(() -> mEventsView.setText("Cam pitch : writing " + mCamCalibrationPitch));
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendSetCameraPitchFactoryCalibrationCommand(mCamCalibrationPitch, mSetCamPitchCallback);
    }

    private void readFlightTimeLock(){
        runOnUiThread(() -> mEventsView.setText("Flight time lock : reading..."));
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendGetRestrictedFlightTimeStatusCommand(mGetFlightTimeLockCallback);
    }

    /**
     * The state is captured by the status lambda and sent unchanged. true means locked and false
     * means unlocked.
     */
    private void writeFlightTimeLock(boolean state){
        runOnUiThread(() -> mEventsView.setText("Flight time lock : writing " + (state ? "TRUE (locked)" : "FALSE (unlocked)")));
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendSetServiceFlightTimeLockStatusCommand(state, mSetFlightTimeLockCallback);
    }

    private void resetMotorHours(){
        runOnUiThread(() -> mEventsView.setText("Motors flight hours resetting..."));
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendExecResetMotorFlightHoursCommand(mResetMotorFlightHoursCallback);
    }

    private void resetDroneHours(){
        runOnUiThread(() -> mEventsView.setText("Drone flight hours resetting..."));
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendExecResetDroneHoursCommand(mResetDroneHoursCallback);
    }

    /**
     * Converts tenths back to degrees for display, so 25 becomes "2.5". It also rewrites the lock
     * label from mFlightTimeLocked every time it is called.
     */
    private void updateValues(){
        mCamPitchCalibrationEditText.setText(Float.toString((float)mCamCalibrationPitch / 10.0F));
        mFlightTimeLockText.setText(mFlightTimeLocked ? "LOCKED" : "UNLOCKED");
    }

    /**
     * Reports the service timer reset. Views are changed through runOnUiThread, so the
     * acknowledgement may arrive on any thread.
     */
    private FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback mServiceDoneCallback = new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
        @Override
        public void onCommandResult(int result) {
            runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(FactoryServicingActivity.this);
                if(result == 0)
                    mEventsView.setText("Service done : Successful command");
                else
                    mEventsView.setText("Service done : Error during command : " + FlinkPacketCodec.getHumanReadableErrorName(result));
            });
        }
    };

    /**
     * On success, stores the firmware's pitch and pushes it into the text box. On failure, the
     * stored pitch is left as it was.
     */
    private FlinkCommandTransmitter.OnGetCameraPitchFactoryCalibrationCommandResultCallback mGetCamPitchCallback = new FlinkCommandTransmitter.OnGetCameraPitchFactoryCalibrationCommandResultCallback() {
        @Override
        public void onGetCameraPitchCommandResult(int result, int deciDegreePitch) {
            runOnUiThread(() -> {
                if (result == 0){
                    mEventsView.setText("Cam pitch read : Success");
                    // The value is already in tenths of a degree, so it is stored without scaling.
                    mCamCalibrationPitch = deciDegreePitch;
                    updateValues();
                } else
                    mEventsView.setText("Cam pitch read : Error during command : " + FlinkPacketCodec.getHumanReadableErrorName(result));
            });
        }
    };

    /**
     * Reports only the outcome of the write. The text box is not updated from the device.
     */
    private FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback mSetCamPitchCallback = new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
        @Override
        public void onCommandResult(int result) {
            runOnUiThread(() -> {
                if(result == 0)
                    mEventsView.setText("Cam pitch set : Success");
                else
                    mEventsView.setText("Cam pitch set : Error during command : " + FlinkPacketCodec.getHumanReadableErrorName(result));
            });
        }
    };

    /**
     * Converts the seconds-left reply into the lock flag and shows the raw seconds in the status
     * line.
     */
    private FlinkCommandTransmitter.OnGetRestrictedFlightTimeStatusCommandResultCallback mGetFlightTimeLockCallback = new FlinkCommandTransmitter.OnGetRestrictedFlightTimeStatusCommandResultCallback() {
        @Override
        public void onGetRestrictedFlightTimeStatusCommandResult(int result, int secondsLeft) {
            runOnUiThread(() -> {
                if (result == 0){
                    mEventsView.setText("Flight time lock read : Success - " + secondsLeft);
                    // Only -1 counts as unlocked. Any other value, including 0, sets the flag to
                    // locked.
                    mFlightTimeLocked = secondsLeft != -1;
                    updateValues();
                } else
                    mEventsView.setText("Flight time lock read : Error during command : " + FlinkPacketCodec.getHumanReadableErrorName(result));
            });
        }
    };

    private FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback mSetFlightTimeLockCallback = new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
        @Override
        public void onCommandResult(int result) {
            runOnUiThread(() -> {
                if(result == 0)
                    mEventsView.setText("Flight time lock set : Success");
                else
                    mEventsView.setText("Flight time lock set : Error during command : " + FlinkPacketCodec.getHumanReadableErrorName(result));
            });
        }
    };

    /**
     * Besides the status line, sets the motor hours label to "RESET" or "RESET ERROR".
     */
    private FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback mResetMotorFlightHoursCallback = new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
        @Override
        public void onCommandResult(int result) {
            runOnUiThread(() -> {
                if(result == 0){
                    mMotorHoursResetText.setText("RESET");
                    mEventsView.setText("Motors flight hours reset : Success");
                } else {
                    mEventsView.setText("Motors flight hours reset : Error during command : " + FlinkPacketCodec.getHumanReadableErrorName(result));
                    mMotorHoursResetText.setText("RESET ERROR");
                }
            });
        }
    };

    /**
     * Mirrors the motor hours callback for the drone hours label.
     */
    private FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback mResetDroneHoursCallback = new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
        @Override
        public void onCommandResult(int result) {
            runOnUiThread(() -> {
                if(result == 0){
                    mDroneHoursResetText.setText("RESET");
                    mEventsView.setText("Drone hours reset : Success");
                } else {
                    mEventsView.setText("Drone hours reset : Error during command : " + FlinkPacketCodec.getHumanReadableErrorName(result));
                    mDroneHoursResetText.setText("RESET ERROR");
                }
            });
        }
    };
}
