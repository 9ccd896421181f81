/*
 * Builds a manual test pane for the vehicle command set: each button sends one request through the
 * shared command transmitter from GroundStationManager, and an anonymous callback writes the
 * formatted reply, or a readable error name, into the matching status TextView. Setter buttons
 * first parse their EditText inputs and show "Error in input" when parsing throws
 * NumberFormatException, so nothing is sent. All view writes go through setTextOnUiThread or
 * setBroadcastTextOnUiThread, which post to the UI thread and skip the write once the fragment has
 * no activity. Altitude can also be streamed: initUI registers mAltitudeCallback with the altitude
 * dispatcher, askAltitude opens or closes a listening session, and onDestroyView undoes both.
 * System time can be typed, or chosen through a date dialog followed by a time dialog that
 * together write a GMT Unix timestamp in seconds into the input field.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.transmission.CommandListeningSession;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.FlinkPacketCodec;
import com.fenvara.GroundStation.transmission.listening.AltitudeCommandBroadcastDispatcher;
import com.fenvara.GroundStation.utils.DisplayUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CommandTestFragment extends Fragment {
    /**
     * Status fields, one per command, bound in initUI; each shows the latest reply, error name or
     * input error for its command and is written only through the two UI-thread helpers at the end
     * of the class.
     */
    private TextView mReadAltitudeView = null;
    private TextView mReadBatteryView = null;
    private TextView mReadTrimView = null;
    private TextView mReadCameraView = null;
    private TextView mReadCameraPitchView = null;
    private TextView mReadLedPowerView = null;
    private TextView mReadTemperaturesView = null;
    private TextView mReadVersionView = null;
    private TextView mReadRobotIDView = null;
    private TextView mReadCameraIDView = null;
    private TextView mReadLBStatusView = null;
    private TextView mReadFlightStatsView = null;
    private TextView mReadSystemTimeView = null;
    private TextView mReadCameraSpaceView = null;
    private TextView mReadBattResistanceView = null;
    private TextView mReadMagnetometerView = null;
    private TextView mReadControlModeView = null;
    private TextView mReadSpeedModeView = null;
    private TextView mReadResetHeadingView = null;
    private TextView mReadFlightLockStatusView = null;
    private TextView mReadCameraIsoView = null;
    private TextView mReadResetAltitudeView = null;
    private TextView mReadFlightUnlockCodeView = null;
    private TextView mReadFlightNamingView = null;

    /**
     * Inputs read by the setter handlers at click time; their text is parsed then, so an edit made
     * after a click has no effect on the request already sent.
     */
    private EditText mWriteTrimPitchInput = null;
    private EditText mWriteTrimRollInput = null;
    private EditText mWriteLedPowerInput = null;
    private EditText mWriteSystemTimeInput = null;
    private EditText mWriteMagnetometerInput = null;
    private EditText mWriteControlModeInput = null;
    private EditText mWriteSpeedModeInput = null;
    private EditText mWriteSpeedProfileInput = null;
    private EditText mWriteFlightUnlockCodeInput = null;
    private EditText mWriteFlightNamingNumberInput = null;
    private EditText mWriteFlightNamingMissionInput = null;
    private EditText mWriteFlightNamingFlightInput = null;

    /**
     * Buttons for get and exec requests; after initUI attaches their click listeners they are not
     * used again.
     */
    private Button mAskAltitudeButton = null;
    private Button mListenAltitudeButton = null;
    private Button mUnlistenAltitudeButton = null;
    private Button mAskBatteryButton = null;
    private Button mAskTrimButton = null;
    private Button mAskCameraButton = null;
    private Button mAskCameraPitchButton = null;
    private Button mAskLedPowerButton = null;
    private Button mAskTemperaturesButton = null;
    private Button mAskVersionButton = null;
    private Button mAskRobotIDButton = null;
    private Button mAskCameraIDButton = null;
    private Button mAskLBStatusButton = null;
    private Button mAskFlightStatsButton = null;
    private Button mAskSystemTimeButton = null;
    private Button mAskCameraSpaceButton = null;
    private Button mAskBattResistanceButton = null;
    private Button mAskMagnetometerButton = null;
    private Button mAskControlModeButton = null;
    private Button mAskSpeedModeButton = null;
    private Button mExecResetHeadingButton = null;
    private Button mAskFlightLockStatusButton = null;
    private Button mAskCameraIsoButton = null;
    private Button mExecResetAltitudeButton = null;
    private Button mExecFlightUnlockCodeButton = null;
    private Button mAskFlightNamingButton = null;

    /**
     * Buttons that send a value, plus the button that opens the date and time picker chain instead
     * of sending anything.
     */
    private Button mSetTrimButton = null;
    private Button mSetLedPowerButton = null;
    private Button mSetSystemTimeButton = null;
    private Button mAdvancedSystemTimeInputButton = null;
    private Button mSetMagnetometerButton = null;
    private Button mSetControlModeButton = null;
    private Button mSetSpeedModeButton = null;
    private Button mSetFlightNamingButton = null;

    /**
     * Session returned by dispatcher.startListening; it is handed back to stopListening by
     * askAltitude mode 2 and by onDestroyView, and is only replaced when a new session starts.
     */
    private CommandListeningSession mAltitudeListeningSession = null;

    /**
     * Receives altitude values pushed by the broadcast dispatcher, not replies to a request. It is
     * registered in initUI and removed in onDestroyView, and its output uses the broadcast colour.
     */
    private FlinkCommandTransmitter.OnGetAltitudeCommandResultCallback mAltitudeCallback = new FlinkCommandTransmitter.OnGetAltitudeCommandResultCallback() {
        @Override
        public void onGetAltitudeCommandResult(int errorCode, int altitude) {
            // The pushed value gets a cm label whatever errorCode is, so a broadcast of 250 reads
            // "250 cm"; the one-shot reply in askAltitude is labelled dm instead.
            String message = altitude + " cm";
            setBroadcastTextOnUiThread(mReadAltitudeView, message);
        }
    };

    /**
     * True between a Listen press and the next Unlisten press or view teardown; it stops repeated
     * Listen presses from opening extra sessions and tells onDestroyView whether a session must be
     * closed.
     */
    private boolean mIsListeningAltitude = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself; attaching here as well would add it twice.
        return inflater.inflate(R.layout.command_test_pane, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view hierarchy exists, since initUI looks up every widget by id
        // in the inflated layout.
        initUI(view);
    }

    /**
     * Binds every widget by id, registers the altitude broadcast callback, then attaches the click
     * listeners; the listeners call setOnClickListener on each found button, so the layout must
     * contain every id used here or the call fails.
     */
    private void initUI(View view) {
        mAskAltitudeButton = view.findViewById(R.id.btn_ask_altitude);
        mListenAltitudeButton = view.findViewById(R.id.btn_listen_altitude);
        mUnlistenAltitudeButton = view.findViewById(R.id.btn_unlisten_altitude);
        mAskBatteryButton = view.findViewById(R.id.btn_ask_battery);
        mAskTrimButton = view.findViewById(R.id.btn_ask_trim);
        mAskCameraButton = view.findViewById(R.id.btn_ask_camera);
        mAskCameraPitchButton = view.findViewById(R.id.btn_ask_camera_angle);
        mAskCameraIsoButton = view.findViewById(R.id.btn_ask_camera_iso);
        mAskLedPowerButton = view.findViewById(R.id.btn_ask_led_power);
        mAskTemperaturesButton = view.findViewById(R.id.btn_ask_temperatures);
        mAskVersionButton = view.findViewById(R.id.btn_ask_version);
        mAskRobotIDButton = view.findViewById(R.id.btn_ask_robot_id);
        mAskCameraIDButton = view.findViewById(R.id.btn_ask_camera_id);
        mAskLBStatusButton = view.findViewById(R.id.btn_ask_lb_status);
        mAskFlightStatsButton = view.findViewById(R.id.btn_ask_flight_stats);
        mAskSystemTimeButton = view.findViewById(R.id.btn_ask_system_time);
        mAskCameraSpaceButton = view.findViewById(R.id.btn_ask_camera_space);
        mAskBattResistanceButton = view.findViewById(R.id.btn_ask_batt_resistance);
        mAskMagnetometerButton = view.findViewById(R.id.btn_ask_magnetometer);
        mAskControlModeButton = view.findViewById(R.id.btn_ask_control_mode);
        mAskSpeedModeButton = view.findViewById(R.id.btn_ask_speed_mode);
        mExecResetHeadingButton = view.findViewById(R.id.btn_exec_reset_heading);
        mAskFlightLockStatusButton = view.findViewById(R.id.btn_ask_flight_time_lock);
        mExecFlightUnlockCodeButton = view.findViewById(R.id.btn_set_flight_unlock_code);
        mExecResetAltitudeButton = view.findViewById(R.id.btn_exec_reset_altitude);
        mAskFlightNamingButton = view.findViewById(R.id.btn_ask_flight_naming);

        // Output fields share the fragment's lifetime with the buttons; the callbacks below
        // capture these fields, so they must be bound before any request can be sent.
        mReadAltitudeView = view.findViewById(R.id.status_altitude);
        mReadBatteryView = view.findViewById(R.id.status_battery);
        mReadTrimView = view.findViewById(R.id.status_trim);
        mReadCameraView = view.findViewById(R.id.status_camera);
        mReadCameraPitchView = view.findViewById(R.id.status_camera_angle);
        mReadCameraIsoView = view.findViewById(R.id.status_camera_iso);
        mReadLedPowerView = view.findViewById(R.id.status_led_power);
        mReadTemperaturesView = view.findViewById(R.id.status_temperatures);
        mReadVersionView = view.findViewById(R.id.status_version);
        mReadRobotIDView = view.findViewById(R.id.status_robot_id);
        mReadCameraIDView = view.findViewById(R.id.status_camera_id);
        mReadLBStatusView = view.findViewById(R.id.status_lb_status);
        mReadFlightStatsView = view.findViewById(R.id.status_flight_stats);
        mReadSystemTimeView = view.findViewById(R.id.status_system_time);
        mReadCameraSpaceView = view.findViewById(R.id.status_camera_space);
        mReadBattResistanceView = view.findViewById(R.id.status_batt_resistance);
        mReadMagnetometerView = view.findViewById(R.id.status_magnetometer);
        mReadControlModeView = view.findViewById(R.id.status_control_mode);
        mReadSpeedModeView = view.findViewById(R.id.status_speed_mode);
        mReadResetHeadingView = view.findViewById(R.id.status_reset_heading);
        mReadResetAltitudeView = view.findViewById(R.id.status_reset_altitude);
        mReadFlightLockStatusView = view.findViewById(R.id.status_flight_time_lock);
        mReadFlightUnlockCodeView = view.findViewById(R.id.status_flight_unlock_code);
        mReadFlightNamingView = view.findViewById(R.id.status_flight_naming);

        // Setter buttons and their inputs; the trim, speed and flight-naming setters each read
        // several inputs that are bound here together.
        mSetTrimButton = view.findViewById(R.id.btn_set_trim);
        mWriteTrimPitchInput = view.findViewById(R.id.input_trim_p);
        mWriteTrimRollInput = view.findViewById(R.id.input_trim_r);
        mSetLedPowerButton = view.findViewById(R.id.btn_set_led_power);
        mWriteLedPowerInput = view.findViewById(R.id.input_led_power);
        mSetSystemTimeButton = view.findViewById(R.id.btn_set_system_time);
        mWriteSystemTimeInput = view.findViewById(R.id.input_system_time);
        mAdvancedSystemTimeInputButton = view.findViewById(R.id.btn_input_system_time);
        mSetMagnetometerButton = view.findViewById(R.id.btn_set_magnetometer);
        mWriteMagnetometerInput = view.findViewById(R.id.input_magnetometer);
        mSetControlModeButton = view.findViewById(R.id.btn_set_control_mode);
        mWriteControlModeInput = view.findViewById(R.id.input_control_mode);
        mSetSpeedModeButton = view.findViewById(R.id.btn_set_speed_mode);
        mWriteSpeedModeInput = view.findViewById(R.id.input_speed_mode);
        mWriteSpeedProfileInput = view.findViewById(R.id.input_speed_profile);
        mWriteFlightUnlockCodeInput = view.findViewById(R.id.input_flight_unlock_code);
        mSetFlightNamingButton = view.findViewById(R.id.btn_set_flight_naming);
        mWriteFlightNamingNumberInput = view.findViewById(R.id.input_flight_naming_number);
        mWriteFlightNamingMissionInput = view.findViewById(R.id.input_flight_naming_mission);
        mWriteFlightNamingFlightInput = view.findViewById(R.id.input_flight_naming_flight);

        // Registered on every view creation and removed in onDestroyView, so each view gets one
        // add and one remove; values arrive through mAltitudeCallback only while a listening
        // session is open.
        GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance().getAltitudeDispatcher().addListener(mAltitudeCallback);

        // The three altitude buttons share askAltitude and differ only in mode: 0 asks once, 1
        // starts the broadcast stream, 2 stops it.
        mAskAltitudeButton.setOnClickListener((View v) -> { askAltitude(0); });
        mListenAltitudeButton.setOnClickListener((View v) -> { askAltitude(1); });
        mUnlistenAltitudeButton.setOnClickListener((View v) -> { askAltitude(2); });
        mAskBatteryButton.setOnClickListener((View v) -> { askBattery(); });
        mAskTrimButton.setOnClickListener((View v) -> { askTrim(); });
        mSetTrimButton.setOnClickListener((View v) -> { setTrim(); });
        mAskTemperaturesButton.setOnClickListener((View v) -> { askTemperatures(); });
        mAskCameraButton.setOnClickListener((View v) -> { askCamera(); });
        mAskLedPowerButton.setOnClickListener((View v) -> { askLedPower(); });
        mSetLedPowerButton.setOnClickListener((View v) -> { setLedPower(); });
        mAskVersionButton.setOnClickListener((View v) -> { askVersion(); });
        mAskRobotIDButton.setOnClickListener((View v) -> { askRobotID(); });
        mAskCameraIDButton.setOnClickListener((View v) -> { askCameraID(); });
        mAskLBStatusButton.setOnClickListener((View v) -> { askLBStatus(); });
        mAskFlightStatsButton.setOnClickListener((View v) -> { askFlightStats(); });
        mAskCameraPitchButton.setOnClickListener((View v) -> { askCameraPitch(); });
        mAskCameraIsoButton.setOnClickListener((View v) -> { askCameraIso(); });
        mAskSystemTimeButton.setOnClickListener((View v) -> { askSystemTime(); });
        mSetSystemTimeButton.setOnClickListener((View v) -> { setSystemTime(); });
        // Opens the date dialog; the chosen date and time only fill mWriteSystemTimeInput, and
        // sending still needs the set button, which reads whatever the field then holds.
        mAdvancedSystemTimeInputButton.setOnClickListener((View v) -> { inputSystemTime(); });
        mAskCameraSpaceButton.setOnClickListener((View v) -> { askCameraSpace(); });
        mAskBattResistanceButton.setOnClickListener((View v) -> { askBattResistance(); });
        mAskMagnetometerButton.setOnClickListener((View v) -> { askMagnetometer(); });
        mSetMagnetometerButton.setOnClickListener((View v) -> { setMagnetometer(); });
        mAskControlModeButton.setOnClickListener((View v) -> { askFlightControlMode(); });
        mSetControlModeButton.setOnClickListener((View v) -> { setFlightControlMode(); });
        mAskSpeedModeButton.setOnClickListener((View v) -> { askFlightSpeedMode(); });
        mSetSpeedModeButton.setOnClickListener((View v) -> { setFlightSpeedMode(); });
        mExecResetHeadingButton.setOnClickListener((View v) -> { execResetHeading(); });
        mAskFlightLockStatusButton.setOnClickListener((View v) -> { askFlightLockStatus(); });
        mExecFlightUnlockCodeButton.setOnClickListener((View v) -> { execFlightUnlockCode(); });
        mExecResetAltitudeButton.setOnClickListener((View v) -> { execResetAltitude(); });
        mAskFlightNamingButton.setOnClickListener((View v) -> { askFlightNaming(); });
        mSetFlightNamingButton.setOnClickListener((View v) -> { setFlightNaming(); });
    }

    /**
     * Dispatches on mode: 0 sends a one-shot request whose reply goes to mReadAltitudeView, 1
     * opens a broadcast session if none is open, 2 closes the stored session; any other mode falls
     * to default and does nothing.
     */
    private void askAltitude(int mode) {
        FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        // The dispatcher is looked up for every mode, although only modes 1 and 2 use it.
        AltitudeCommandBroadcastDispatcher dispatcher = GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance().getAltitudeDispatcher();
        switch (mode) {
            // One shot
            case 0:
                transmitter.sendGetAltitudeCommand(new FlinkCommandTransmitter.OnGetAltitudeCommandResultCallback() {
                    @Override
                    public void onGetAltitudeCommandResult(int errorCode, int altitude) {
                        // Zero is the success code for every reply in this class; any other code
                        // is shown as the name FlinkPacketCodec returns for it.
                        if (errorCode == 0) {
                            // One-shot replies are labelled dm, so a reply of 125 reads "125 dm",
                            // while broadcast values use cm.
                            String message = altitude + " dm";
                            setTextOnUiThread(mReadAltitudeView, message);
                        } else {
                            setTextOnUiThread(mReadAltitudeView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
                break;
            // Start listening to the altitude broadcast
            case 1:
                // Repeated Listen presses keep the first session instead of opening another, whose
                // handle would otherwise overwrite and lose the first; the flag is set true either
                // way.
                if (!mIsListeningAltitude) {
                    mAltitudeListeningSession = dispatcher.startListening();
                }
                mIsListeningAltitude = true;
                break;
            // Stop listening to the altitude broadcast
            case 2:
                // The stored session is handed back and the flag cleared, so the next Listen press
                // opens a fresh session.
                dispatcher.stopListening(mAltitudeListeningSession);
                mIsListeningAltitude = false;
                break;
            default:
                break;
        }
    }

    private void askCameraPitch() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendGetCameraPitchCommand(new FlinkCommandTransmitter.OnGetCameraPitchCommandResultCallback() {
            @Override
            public void onGetCameraPitchCommandResult(int errorCode, int pitch) {
                if (errorCode == 0) {
                    // Pitch is shown in whole degrees, for example 15 reads "15°".
                    String message = pitch + "°";
                    setTextOnUiThread(mReadCameraPitchView, message);
                } else {
                    setTextOnUiThread(mReadCameraPitchView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                }
            }
        });
    }

    private void askCameraIso() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendGetCameraIsoCommand(new FlinkCommandTransmitter.OnGetCameraIsoCommandResultCallback() {
            @Override
            public void onGetCameraIsoCommandResult(int errorCode, int iso) {
                if (errorCode == 0) {
                    // A reply of 400 reads "ISO 400".
                    String message = "ISO " + iso;
                    setTextOnUiThread(mReadCameraIsoView, message);
                } else {
                    setTextOnUiThread(mReadCameraIsoView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                }
            }
        });
    }

    private void askBattery() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendGetBatteryStatusReportCommand(new FlinkCommandTransmitter.OnGetBatteryStatusReportCommandResultCallback() {
            @Override
            public void onGetBatteryStatusReportCommandResult(int errorCode, float capacity, int voltage, int current, int remaining, int timeSinceSwap, int timeSinceFlight) {
                if (errorCode == 0) {
                    // Six values joined on one line; for example capacity 87.5, voltage 15200,
                    // current 3000, remaining 600, 120 and 45 read "87.5% 15200mV 3000mA / 600
                    // secs left / 120 secs since battery change / 45 secs since takeoff".
                    String message = capacity + "% " + voltage + "mV " + current + "mA / " + remaining + " secs left / " + timeSinceSwap + " secs since battery change / " + timeSinceFlight + " secs since takeoff";
                    setTextOnUiThread(mReadBatteryView, message);
                } else {
                    setTextOnUiThread(mReadBatteryView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                }
            }
        });
    }

    private void askTrim() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetTrimCommand(new FlinkCommandTransmitter.OnGetTrimCommandResultCallback() {
                    @Override
                    public void onGetTrimCommandResult(int errorCode, int p, int r) {
                        if (errorCode == 0) {
                            String message = "Pitch " + p + " / Roll " + r;
                            setTextOnUiThread(mReadTrimView, message);
                        } else {
                            setTextOnUiThread(mReadTrimView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void setTrim() {
        // Both texts are read first and parsed inside the try, so if either is not an integer, for
        // example empty, no command is sent and "Error in input" is shown.
        String inputP = mWriteTrimPitchInput.getText().toString();
        String inputR = mWriteTrimRollInput.getText().toString();

        try {
            int targetP = Integer.parseInt(inputP);
            int targetR = Integer.parseInt(inputR);

            GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                    sendSetTrimCommand(targetP, targetR, new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
                        @Override
                        public void onCommandResult(int errorCode) {
                            if (errorCode != 0) {
                                setTextOnUiThread(mReadTrimView, "Set action returned error : " + FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                            }
                        }
                    });
        } catch (NumberFormatException e) {
            setTextOnUiThread(mReadTrimView, "Error in input");
        }
    }

    private void askTemperatures() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetTemperaturesCommand(new FlinkCommandTransmitter.OnGetTemperaturesCommandResultCallback() {
                    @Override
                    public void onGetTemperaturesCommandResult(int errorCode, float tl, float tr, float tb, float et1, float et2, float et3, float tt1, float tt2) {
                        if (errorCode == 0) {
                            // Eight readings over two lines: three LED temperatures on the first,
                            // then three electronics and two thermal readings on the second.
                            String message = "LED left " + tl + "° right " + tr + "° bottom " + tb + "°\nElectronics " + et1 + "° " + et2 + "° " + et3 + "° Thermal " + tt1 + "° " + tt2 + "°";
                            setTextOnUiThread(mReadTemperaturesView, message);
                        } else {
                            setTextOnUiThread(mReadTemperaturesView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void askCamera() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendGetCameraStatusReportCommand(new FlinkCommandTransmitter.OnGetCameraStatusReportCommandResultCallback() {
            @Override
            public void onGetCameraStatusReportCommandResult(int errorCode, int iso, int exposure, int mode, int pitch, boolean highExposure, int wb, int red, int green, int blue, int evc, int videoSource, int tlcAgcMode, int tlcTempMin, int tlcTempMax, int recDuration, int recRemainingTime, int cardSlotA, int cardSlotS) {
                if (errorCode == 0) {
                    // Eighteen arguments fill eighteen placeholders in order, with %b for the
                    // boolean and %d for the ints; a placeholder that does not match its
                    // argument's type makes String.format throw, so both lists must change
                    // together.
                    String message = String.format("ISO %d Exp %d Mode %d Pitch %d° High exposure %b WBmode %d R %d G %d B %d EVc %d\n Source %d Thermal cam %d %d° %d° Recording %d %ds Cards: %d %d", iso, exposure, mode, pitch, highExposure, wb, red, green, blue, evc, videoSource, tlcAgcMode, tlcTempMin, tlcTempMax, recDuration, recRemainingTime, cardSlotA, cardSlotS);
                    setTextOnUiThread(mReadCameraView, message);
                } else {
                    setTextOnUiThread(mReadCameraView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                }
            }
        });
    }

    private void askLedPower() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetLEDLightsPowerCommand(new FlinkCommandTransmitter.OnGetLEDLightsPowerCommandResultCallback() {
                    @Override
                    public void onGetLEDLightsPowerCommandResult(int errorCode, int power) {
                        if (errorCode == 0) {
                            // Power is shown as a percentage, for example 60 reads "60%".
                            String message = power + "%";
                            setTextOnUiThread(mReadLedPowerView, message);
                        } else {
                            setTextOnUiThread(mReadLedPowerView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void setLedPower() {
        String inputValue = mWriteLedPowerInput.getText().toString();
        try {
            // Any integer is passed on as typed; no range is enforced here, so the vehicle side
            // decides what to reject through errorCode.
            int targetPower = Integer.parseInt(inputValue);
            GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                    sendSetLEDLightsPowerCommand(targetPower, new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
                        @Override
                        public void onCommandResult(int errorCode) {
                            if (errorCode != 0) {
                                setTextOnUiThread(mReadLedPowerView, "Set action returned error : " + FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                            }
                        }
                    });
        } catch (NumberFormatException e) {
            setTextOnUiThread(mReadLedPowerView, "Error in input");
        }
    }

    private void askVersion() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetVersionCommand(new FlinkCommandTransmitter.OnGetVersionCommandResultCallback() {
                    @Override
                    public void onGetVersionCommandResult(int errorCode, int major, int minor, int revision) {
                        if (errorCode == 0) {
                            // Three parts joined with dots, for example major 1, minor 4 and
                            // revision 12 read "Version 1.4.12".
                            final String message = "Version " + major + "." + minor + "." + revision;
                            setTextOnUiThread(mReadVersionView, message);
                        } else {
                            setTextOnUiThread(mReadVersionView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void askCameraID() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetCameraIDCommand(new FlinkCommandTransmitter.OnGetCameraIDCommandResultCallback() {
                    @Override
                    public void onGetCameraIDCommandResult(int errorCode, String id, String firmware) {
                        if (errorCode == 0) {
                            // The identifier and firmware strings are shown as received, on
                            // separate lines.
                            final String message = "ID: " + id + "\nFirmware: " + firmware;
                            setTextOnUiThread(mReadCameraIDView, message);
                        } else {
                            setTextOnUiThread(mReadCameraIDView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void askRobotID() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetRobotIDCommand(new FlinkCommandTransmitter.OnGetRobotIDCommandResultCallback() {
                    @Override
                    public void onGetRobotIDCommandResult(int errorCode, String id, String revision, String build, String firmware) {
                        if (errorCode == 0) {
                            // Four strings from the reply, split over three lines.
                            final String message = "ID: " + id + "\nRevision: " + revision + "\nBuild " + build + ", Firmware " + firmware;
                            setTextOnUiThread(mReadRobotIDView, message);
                        } else {
                            setTextOnUiThread(mReadRobotIDView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void askLBStatus() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetLightbridgeStatusCommand(new FlinkCommandTransmitter.OnGetLightbridgeStatusCommandResultCallback() {
                    @Override
                    public void onGetLightbridgeStatusCommandResult(int errorCode, int binding, int blv1, int blv2, int blv3, int blv4, int fwv1, int fwv2, int fwv3, int fwv4) {
                        if (errorCode == 0) {
                            // Binding state on the first line, then four-part bootloader and
                            // firmware versions, for example 1.0.2.7.
                            final String message = "Binding: " + binding + "\nBootloader " + blv1 + "." + blv2 + "." + blv3 + "." + blv4 + " - Firmware " + fwv1 + "." + fwv2 + "." + fwv3 + "." + fwv4;
                            setTextOnUiThread(mReadLBStatusView, message);
                        } else {
                            setTextOnUiThread(mReadLBStatusView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void askFlightStats() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetFlightStatsCommand(new FlinkCommandTransmitter.OnGetFlightStatsCommandResultCallback() {
                    @Override
                    public void onGetFlightStatsCommandResult(int errorCode, long flightTime, long servicePeriod, long arms, long accidents) {
                        if (errorCode == 0) {
                            // Flight time and service period are second counts turned into
                            // readable durations by DisplayUtils.secondsToHHMMSSEx; armings and
                            // collisions are shown as raw counts.
                            final String message = "Total flight time: " + DisplayUtils.secondsToHHMMSSEx(flightTime) + ", Service at: " + DisplayUtils.secondsToHHMMSSEx(servicePeriod) + "\nArmings: " + arms + ", Collisions: " + accidents;
                            setTextOnUiThread(mReadFlightStatsView, message);
                        } else {
                            setTextOnUiThread(mReadFlightStatsView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void askSystemTime() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetSystemClockCommand(new FlinkCommandTransmitter.OnGetSystemClockCommandResultCallback() {
                    @Override
                    public void onGetSystemClockCommandResult(int errorCode, long timestamp) {
                        if (errorCode == 0) {
                            // The reply is in seconds and Date takes milliseconds, hence the
                            // multiply by 1000 done in long arithmetic; 1500000000 becomes
                            // 1500000000000 ms.
                            Date date = new Date(timestamp * 1000);
                            // The formatter uses the device locale's date-time style but is pinned
                            // to GMT, matching how getTimestampForSystemTimeInput reads picked
                            // values, so a value set through the picker reads back as the same
                            // wall-clock time.
                            DateFormat formatter = SimpleDateFormat.getDateTimeInstance();
                            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                            final String message = "Timestamp: " + timestamp + "\n" + formatter.format(date);
                            setTextOnUiThread(mReadSystemTimeView, message);
                        } else {
                            setTextOnUiThread(mReadSystemTimeView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void setSystemTime() {
        String inputValue = mWriteSystemTimeInput.getText().toString();
        try {
            // Parsed as a long of seconds, the same unit getTimestampForSystemTimeInput writes
            // into this field and askSystemTime displays.
            long timestamp = Long.parseLong(inputValue);
            GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                    sendSetSystemClockCommand(timestamp, new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
                        @Override
                        public void onCommandResult(int errorCode) {
                            if (errorCode != 0) {
                                setTextOnUiThread(mReadSystemTimeView, "Set action returned error : " + FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                            }
                        }
                    });
        } catch (NumberFormatException e) {
            setTextOnUiThread(mReadSystemTimeView, "Error in input");
        }
    }

    private void askCameraSpace() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetRecordingSpaceLeftCommand(new FlinkCommandTransmitter.OnGetRecordingSpaceLeftCommandResultCallback() {
                    @Override
                    public void onGetRecordingSpaceLeftCommandResult(int errorCode, int videoTimeLeft, long videoBytesLeft, long videoFullBytesLeft, int logTimeLeft, long logBytesLeft, long logFullBytesLeft) {
                        if (errorCode == 0) {
                            // Both durations go through DisplayUtils.secondsToHHMMSS; each byte
                            // pair shows remaining over full space.
                            final String message = "Remaining video " + DisplayUtils.secondsToHHMMSS(videoTimeLeft) + ", " + videoBytesLeft + "b/" + videoFullBytesLeft + "b\nRemaining log " + DisplayUtils.secondsToHHMMSS(logTimeLeft) + ", " + logBytesLeft + "b/" + logFullBytesLeft;
                            setTextOnUiThread(mReadCameraSpaceView, message);
                        } else {
                            setTextOnUiThread(mReadCameraSpaceView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void askBattResistance() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetDroneBatteryInternalResistanceCommand(new FlinkCommandTransmitter.OnGetDroneBatteryInternalResistanceCommandResultCallback() {
                    @Override
                    public void onGetDroneBatteryInternalResistanceCommandResult(int errorCode, int resistance) {
                        if (errorCode == 0) {
                            // Resistance is shown in milliohms, for example 35 reads "35mΩ".
                            String message = resistance + "mΩ";
                            setTextOnUiThread(mReadBattResistanceView, message);
                        } else {
                            setTextOnUiThread(mReadBattResistanceView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void askMagnetometer() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetMagnetometerStatusCommand(new FlinkCommandTransmitter.OnGetMagnetometerStatusCommandResultCallback() {
                    @Override
                    public void onGetMagnetometerStatusCommandResult(int errorCode, boolean enabled) {
                        if (errorCode == 0) {
                            // The boolean is spelled out, so the field reads "Enabled: true" or
                            // "Enabled: false".
                            final String message = "Enabled: " + (enabled ? "true" : "false");
                            setTextOnUiThread(mReadMagnetometerView, message);
                        } else {
                            setTextOnUiThread(mReadMagnetometerView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void setMagnetometer() {
        String inputValue = mWriteMagnetometerInput.getText().toString();
        try {
            // Any integer above zero enables the magnetometer and zero or below disables it: "1"
            // and "7" give true, "0" and "-3" give false, and non-numeric text goes to the catch.
            boolean status = Integer.parseInt(inputValue) > 0;
            GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                    sendSetMagnetometerStatusCommand(status, new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
                        @Override
                        public void onCommandResult(int errorCode) {
                            if (errorCode != 0) {
                                setTextOnUiThread(mReadMagnetometerView, "Set action returned error : " + FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                            } else {
                                // This setter and the ones after it also report success, unlike
                                // the trim, LED and clock setters above, which report only
                                // failures.
                                setTextOnUiThread(mReadMagnetometerView, "Success!");
                            }
                        }
                    });
        } catch (NumberFormatException e) {
            setTextOnUiThread(mReadMagnetometerView, "Error in input");
        }
    }

    private void askFlightControlMode() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetFlightControlModeCommand(new FlinkCommandTransmitter.OnGetFlightControlModeCommandResultCallback() {
                    @Override
                    public void onGetFlightControlModeCommandResult(int errorCode, int mode) {
                        if (errorCode == 0) {
                            String message = "Mode: " + mode;
                            // Only modes 0 and 1 get a label; any other value is shown as the bare
                            // number, for example "Mode: 5".
                            switch (mode) {
                                case 0:
                                    message += " - CONTROLS MODE 1";
                                    break;
                                case 1:
                                    message += " - CONTROLS MODE 2";
                                    break;
                            }
                            setTextOnUiThread(mReadControlModeView, message);
                        } else {
                            setTextOnUiThread(mReadControlModeView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void setFlightControlMode() {
        String inputValue = mWriteControlModeInput.getText().toString();
        try {
            // The mode is sent as typed; labels such as CONTROLS MODE 1 for 0 appear only when
            // reading the mode back.
            int mode = Integer.parseInt(inputValue);
            GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                    sendSetFlightControlModeCommand(mode, new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
                        @Override
                        public void onCommandResult(int errorCode) {
                            if (errorCode != 0) {
                                setTextOnUiThread(mReadControlModeView, "Set action returned error : " + FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                            } else {
                                setTextOnUiThread(mReadControlModeView, "Success!");
                            }
                        }
                    });
        } catch (NumberFormatException e) {
            setTextOnUiThread(mReadControlModeView, "Error in input");
        }
    }

    private void askFlightSpeedMode() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetFlightSpeedControlModeCommand(new FlinkCommandTransmitter.OnGetFlightSpeedControlModeCommandResultCallback() {
                    @Override
                    public void onGetFlightSpeedModeCommandResult(int errorCode, int flightSpeedMode, int flightSpeedModeProfile) {
                        if (errorCode == 0) {
                            String message = "Speed: " + flightSpeedMode;
                            // Each switch labels only values 0 and 1; mode 1 with profile 0 reads
                            // "Speed: 1 - SLOW, " then "Profile: 0 - DEFAULT" on the next line,
                            // while other values show only the number.
                            switch (flightSpeedMode) {
                                case 0:
                                    message += " - FAST, ";
                                    break;
                                case 1:
                                    message += " - SLOW, ";
                                    break;
                            }
                            message += "\nProfile: " + flightSpeedModeProfile;
                            switch (flightSpeedModeProfile) {
                                case 0:
                                    message += " - DEFAULT";
                                    break;
                                case 1:
                                    message += " - STICK BOOST";
                                    break;
                            }
                            setTextOnUiThread(mReadSpeedModeView, message);
                        } else {
                            setTextOnUiThread(mReadSpeedModeView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void setFlightSpeedMode() {
        String inputValue = mWriteSpeedModeInput.getText().toString();
        String inputProfile = mWriteSpeedProfileInput.getText().toString();
        try {
            // Both mode and profile must parse before anything is sent, since the command carries
            // them together.
            int mode = Integer.parseInt(inputValue);
            int profile = Integer.parseInt(inputProfile);
            GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                    sendSetFlightSpeedControlModeCommand(mode, profile, new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
                        @Override
                        public void onCommandResult(int errorCode) {
                            if (errorCode != 0) {
                                setTextOnUiThread(mReadSpeedModeView, "Set action returned error : " + FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                            } else {
                                setTextOnUiThread(mReadSpeedModeView, "Success!");
                            }
                        }
                    });
        } catch (NumberFormatException e) {
            setTextOnUiThread(mReadSpeedModeView, "Error in input");
        }
    }

    /**
     * Takes no input; the result field shows "Success!" or the error name.
     */
    private void execResetHeading() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendExecResetHeadingReferenceCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
                    @Override
                    public void onCommandResult(int errorCode) {
                        if (errorCode != 0) {
                            setTextOnUiThread(mReadResetHeadingView, "Set action returned error : " + FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        } else {
                            setTextOnUiThread(mReadResetHeadingView, "Success!");
                        }
                    }
                });
    }

    private void askFlightLockStatus() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                sendGetRestrictedFlightTimeStatusCommand(new FlinkCommandTransmitter.OnGetRestrictedFlightTimeStatusCommandResultCallback() {
                    @Override
                    public void onGetRestrictedFlightTimeStatusCommandResult(int errorCode, int timeleft) {
                        if (errorCode == 0) {
                            // -1 marks a vehicle without a flight-time limit; any other value is
                            // minutes left, for example 30 reads "30 minutes left".
                            final String message = "Available flight time: " + (timeleft == -1 ? "UNLOCKED" : timeleft + " minutes left");
                            setTextOnUiThread(mReadFlightLockStatusView, message);
                        } else {
                            setTextOnUiThread(mReadFlightLockStatusView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                        }
                    }
                });
    }

    private void execFlightUnlockCode() {
        FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        String inputValue = mWriteFlightUnlockCodeInput.getText().toString();
        try {
            // The typed hex text is turned into bytes by DisplayUtils.hexStringToByteArray, and
            // the array length is sent beside the bytes; a NumberFormatException from the
            // conversion is shown as "Error in input" and nothing is sent.
            byte[] unlockCode = DisplayUtils.hexStringToByteArray(inputValue);
            transmitter.sendExecUnlockFlightTimeWithCodeCommand(unlockCode.length, unlockCode, new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
                @Override
                public void onCommandResult(int errorCode) {
                    if (errorCode != 0) {
                        setTextOnUiThread(mReadFlightUnlockCodeView, "Set action returned error : " + FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                    } else {
                        setTextOnUiThread(mReadFlightUnlockCodeView, "Success!");
                    }
                }
            });
        } catch (NumberFormatException e) {
            setTextOnUiThread(mReadFlightUnlockCodeView, "Error in input");
        }
    }

    private void execResetAltitude() {
        FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        // Takes no input, like execResetHeading; only the acknowledgement is shown.
        transmitter.sendExecResetAltitudeReferenceCommand(new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
            @Override
            public void onCommandResult(int errorCode) {
                if (errorCode != 0) {
                    setTextOnUiThread(mReadResetAltitudeView, "Set action returned error : " + FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                } else {
                    setTextOnUiThread(mReadResetAltitudeView, "Success!");
                }
            }
        });
    }

    private void askFlightNaming() {
        FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        transmitter.sendGetFlightNamingDataCommand(new FlinkCommandTransmitter.OnGetFlightNamingDataCommandResultCallback() {
            @Override
            public void onGetFlightNamingDataCommandResult(int errorCode, int runNumber, String mission, String run) {
                if (errorCode == 0) {
                    // Mission and flight names are shown as received, followed by the run number.
                    final String message = "Mission: " + mission + "\nFlight: " + run + " - number " + runNumber;
                    setTextOnUiThread(mReadFlightNamingView, message);
                } else {
                    setTextOnUiThread(mReadFlightNamingView, FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                }
            }
        });
    }

    private void setFlightNaming() {
        String runNumber = mWriteFlightNamingNumberInput.getText().toString();
        String mission = mWriteFlightNamingMissionInput.getText().toString();
        String run = mWriteFlightNamingFlightInput.getText().toString();
        try {
            // Only the run number is parsed; the mission and run names are sent as typed, and
            // empty names are passed on unchanged.
            int runNumberInt = Integer.parseInt(runNumber);
            GroundStationManager.getLocalPipelineCommandTransmitterInstance().
                    sendSetFlightNamingDataCommand(runNumberInt, mission, run, new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
                        @Override
                        public void onCommandResult(int errorCode) {
                            if (errorCode != 0) {
                                setTextOnUiThread(mReadFlightNamingView, "Set action returned error : " + FlinkPacketCodec.getHumanReadableErrorName(errorCode));
                            } else {
                                setTextOnUiThread(mReadFlightNamingView, "Success!");
                            }
                        }
                    });
        } catch (NumberFormatException e) {
            setTextOnUiThread(mReadFlightNamingView, "Error in input");
        }
    }

    /**
     * Picker selections held between the date dialog and the time dialog; the month is stored in
     * the same zero-based form that Calendar.MONTH used to seed the dialog, so it can be written
     * back to Calendar.MONTH unchanged.
     */
    private int mInputSystemTimeYear = 0;
    private int mInputSystemTimeMonth = 0;
    private int mInputSystemTimeDay = 0;
    private int mInputSystemTimeHour = 0;
    private int mInputSystemTimeMinute = 0;
    private int mInputSystemTimeSecond = 0;

    /**
     * First step of the picker chain, seeded with today's date in the device's zone; confirming it
     * calls mSystemTimeInputDateListener, which opens the time dialog.
     */
    private void inputSystemTime() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                mSystemTimeInputDateListener,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        // Shown through the activity's fragment manager under a fixed tag.
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Second step of the chain, seeded with the current local time; the final true argument
     * selects the 24-hour layout.
     */
    private void inputTimeOfDay() {
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                mSystemTimeInputTimeListener,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND), true
        );
        // Uses the activity's fragment manager with its own tag, like the date dialog.
        tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Stores the chosen date and then opens the time dialog; if that dialog is dismissed without a
     * choice, the new date stays stored but the input field is not updated.
     */
    private DatePickerDialog.OnDateSetListener mSystemTimeInputDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int month, int day) {
            mInputSystemTimeYear = year;
            mInputSystemTimeMonth = month;
            mInputSystemTimeDay = day;
            inputTimeOfDay();
        }
    };

    /**
     * Stores the chosen time, which completes the six fields, and then writes the resulting
     * timestamp into the input field.
     */
    private TimePickerDialog.OnTimeSetListener mSystemTimeInputTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
            mInputSystemTimeHour = hour;
            mInputSystemTimeMinute = minute;
            mInputSystemTimeSecond = second;
            updateTimestampInField();
        }
    };

    private long getTimestampForSystemTimeInput() {
        // The calendar is in GMT, so picked values are read as UTC wall-clock time, not local
        // time; choosing hour 1, minute 0, second 0 gives 3600 more than choosing midnight on the
        // same day.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.set(Calendar.YEAR, mInputSystemTimeYear);
        cal.set(Calendar.MONTH, mInputSystemTimeMonth);
        cal.set(Calendar.DAY_OF_MONTH, mInputSystemTimeDay);
        cal.set(Calendar.HOUR_OF_DAY, mInputSystemTimeHour);
        cal.set(Calendar.MINUTE, mInputSystemTimeMinute);
        cal.set(Calendar.SECOND, mInputSystemTimeSecond);
        // Integer division drops the milliseconds that Calendar.getInstance left from the current
        // moment, since none of the set calls clear them, leaving whole Unix seconds.
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * Computes the timestamp at once, then posts the field write to the UI thread; the write is
     * skipped if the fragment lost its activity before the runnable ran.
     */
    private void updateTimestampInField() {
        final long timestamp = getTimestampForSystemTimeInput();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    mWriteSystemTimeInput.setText(Long.toString(timestamp));
                }
            }
        });
    }

    /**
     * Posts a white-text write to the UI thread; it returns at once with no activity, and checks
     * again inside the runnable because detaching can happen between posting and running. White
     * resets a field last painted in the broadcast colour.
     */
    private void setTextOnUiThread(TextView field, String message) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    // Every reply, error and input message resets the colour, so only values from
                    // the altitude stream keep the theme colour.
                    field.setTextColor(Color.WHITE);
                    field.setText(message);
                }
            }
        });
    }

    /**
     * Same posting and attachment checks as setTextOnUiThread, but paints the text in the theme
     * colour so streamed altitude values stand out from request replies.
     */
    private void setBroadcastTextOnUiThread(TextView field, String message) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    // The colour lookup needs a context, which the getActivity check just above
                    // guarantees.
                    field.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_1));
                    field.setText(message);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initUI registers the broadcast callback again for the next view.
        GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance().getAltitudeDispatcher().removeListener(mAltitudeCallback);
        if (mIsListeningAltitude) {
            GroundStationManager.getLocalPipelineBroadcastDispatchersManagerInstance().getAltitudeDispatcher().stopListening(mAltitudeListeningSession);
            mIsListeningAltitude = false;
        }
    }
}
