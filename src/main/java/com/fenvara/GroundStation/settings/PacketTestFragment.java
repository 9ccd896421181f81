/*
 * Drives a test pane for typing hex bytes on an on-screen keypad, sending them as raw custom
 * packets through the SDKCustomPacketTransmitter singleton, and showing a rolling log of sent and
 * received packets. Keypad taps edit the text field, and the send button turns the field's hex
 * text into bytes. Incoming packets arrive on the transmitter's callback and are posted to the UI
 * thread. Both directions feed one bounded queue, which refreshLog redraws as the newest 20
 * visible entries under the current filter and format toggles. Sending and receiving are switched
 * on in initCustomPacketData, which runs on each resume and on each connection-change broadcast,
 * and the receiver and listener are released in onDestroyView.
 */
package com.fenvara.GroundStation.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvara.GroundStation.FirmwareTestActivity;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.transmission.flink.FlinkDataTransmitter;
import com.fenvara.GroundStation.transmission.flink.SDKCustomPacketTransmitter;
import com.fenvara.GroundStation.utils.DisplayUtils;
import com.fenvara.GroundStation.utils.LogMessage;
import com.fenvara.GroundStation.utils.LogMessageTextViewFormatter;
import com.fenvara.GroundStation.utils.LogMessageTextViewHumanFormatter;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class PacketTestFragment extends Fragment {
    private final static String TAG = PacketTestFragment.class.getSimpleName();
    /**
     * When the entry field holds exactly this text at the moment the clear key is pressed,
     * FirmwareTestActivity is started as well as the field being cleared.
     */
    private static final String MAGIC_STRING = "F1AB1C1820C";
    /**
     * Matched by index with mTestKeypadChars, so both arrays must keep the same 18 entries in the
     * same order; for example test_keypad_C sits at index 12 and so yields 'C'.
     */
    private final int[] mTestKeypadButtonIds = new int[]{
            R.id.test_keypad_0, R.id.test_keypad_1, R.id.test_keypad_2, R.id.test_keypad_3,
            R.id.test_keypad_4, R.id.test_keypad_5, R.id.test_keypad_6, R.id.test_keypad_7,
            R.id.test_keypad_8, R.id.test_keypad_9,
            R.id.test_keypad_A, R.id.test_keypad_B, R.id.test_keypad_C, R.id.test_keypad_D, R.id.test_keypad_E, R.id.test_keypad_F,
            R.id.test_keypad_del, R.id.test_keypad_clr
    };
    // 'x' deletes the previous character, 'z' clears the field
    private final char[] mTestKeypadChars = "0123456789ABCDEFxz".toCharArray();
    /**
     * Filled in initTestPane with one button per id, in id order.
     */
    private Button[] mTestKeypadButtons = new Button[mTestKeypadButtonIds.length];
    private View mTestSettingsPane;
    private TextView mCustomPacketsReceiveLog;
    private EditText mSendPacketField;
    private Button mSendPacketButton;
    private boolean mIsSendingCustomPacket = false;
    private int mCustomPacketSendingStatus;
    private byte[] mCustomPacketBeingSent;
    /**
     * Display flags set by the two toggle buttons and read by refreshLog; changing either one
     * redraws the log without touching the queue.
     */
    private boolean mBroadcastsHidden = false;
    private ToggleButton mHideBcastsButton;
    private boolean mHumanReadablePackets = false;
    private ToggleButton mHumanReadableButton;
    /**
     * Set only by initCustomPacketData; while it is false, sendCustomPacket does nothing.
     */
    private boolean mFlightControllerAvailable = false;
    /**
     * Holds the logged entries in arrival order, oldest at index 0, capped at 500 by logMessage.
     */
    private List<LogMessage> mCustomPacketReceiveLogQueue;

    /**
     * Registered for the connection-change action in onViewCreated and unregistered in
     * onDestroyView; each broadcast re-evaluates whether packets can be sent.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PacketTestFragment.this.onProductChange();
        }
    };

    private View.OnClickListener mKeypadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Linear search over the id table; the tapped view's id picks the character at the
            // same index.
            for (int i = 0; i < mTestKeypadButtonIds.length; i++) {
                if (mTestKeypadButtonIds[i] == v.getId()) {
                    processTestKeypadChar(mTestKeypadChars[i]);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.test_pane, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views must be bound before the receiver is registered, because a broadcast re-runs
        // initCustomPacketData, which uses mSendPacketButton.
        initTestPane(view);
        IntentFilter filter = new IntentFilter();
        filter.addAction("fpv_tutorial_connection_change");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the flight controller on every resume, so the send button and the receive
        // listener follow connections made while the pane was hidden.
        initCustomPacketData();
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registration in onViewCreated; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay paired.
        getActivity().unregisterReceiver(mReceiver);
        // Stops incoming packets from reaching logIncomingCustomPacket once the views are gone.
        SDKCustomPacketTransmitter.getInstance().removeOnRawPacketReceivedListener(mReceivedCustomPacketCallback);
        super.onDestroyView();
    }

    private void initTestPane(View view) {
        // Created here rather than at the field declaration, so a rebuilt view starts with an
        // empty log.
        mCustomPacketReceiveLogQueue = new LinkedList<>();
        mSendPacketButton = view.findViewById(R.id.send_packet_button);
        mSendPacketField = view.findViewById(R.id.send_packet_field);
        mHideBcastsButton = view.findViewById(R.id.filter_packet_button);
        mHumanReadableButton = view.findViewById(R.id.human_readable_button);
        mCustomPacketsReceiveLog = view.findViewById(R.id.received_packets_log);
        for (int i = 0; i < mTestKeypadButtons.length; i++) {
            mTestKeypadButtons[i] = view.findViewById(mTestKeypadButtonIds[i]);
            mTestKeypadButtons[i].setOnClickListener(mKeypadClickListener);
        }
        mSendPacketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String hexString = PacketTestFragment.this.mSendPacketField.getText().toString();
                sendHexStringCustomPacket(hexString);
            }
        });

        mHideBcastsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PacketTestFragment.this.setBroadcastsHidden(isChecked);
            }
        });

        mHumanReadableButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PacketTestFragment.this.setDisplayHumanReadablePackets(isChecked);
            }
        });
    }

    /**
     * Compares the whole field text, case-sensitively, against MAGIC_STRING.
     */
    private void checkForMagicNumber() {
        if (mSendPacketField.getText().toString().equals(MAGIC_STRING)) {
            startActivity(new Intent(getActivity(), FirmwareTestActivity.class));
        }
    }

    protected void onProductChange() {
       initCustomPacketData();
    }

    private void processTestKeypadChar(char keyChar) {
        // The magic check must come before the clear, because after clearing the field is empty
        // and could never match.
        if (keyChar == 'z') {
            checkForMagicNumber();
            mSendPacketField.getText().clear();
        } else if (keyChar == 'x') {
            // Deletes the single character to the left of the cursor; at position 0 there is
            // nothing to delete, so the guard skips the call.
            int selectionStart = mSendPacketField.getSelectionStart();
            if (selectionStart > 0) {
                mSendPacketField.getText().delete(selectionStart - 1, selectionStart);
            }
        } else {
            int selectionStart = mSendPacketField.getSelectionStart();
            // Inserts at the selection start without removing any selected text.
            mSendPacketField.getText().insert(selectionStart, "" + keyChar);
        }
    }

    private void logOutgoingCustomPacket(byte[] pkt) {
        LogMessage m = new LogMessage(DisplayUtils.bytesToHex(pkt));
        // Direction 1 marks outgoing entries and direction 0 marks incoming ones, as set in
        // logIncomingCustomPacket.
        m.setDirection(1);
        logMessage(m);
    }

    private void logIncomingCustomPacket(byte[] pkt) {
        LogMessage m = new LogMessage(DisplayUtils.bytesToHex(pkt));
        m.setDirection(0);
        logMessage(m);
    }

    private void logOutgoingStatus(String msg, int status) {
        LogMessage m = new LogMessage(msg);
        if (status == 2) {
            m.setType(2);
        } else if (status == 1) {
            m.setType(1);
        }
        m.setDirection(1);
        logMessage(m);
    }

    /**
     * Appends the entry, drops the oldest once the queue passes 500, then redraws, so the 501st
     * entry evicts the first.
     */
    private void logMessage(LogMessage m) {
        mCustomPacketReceiveLogQueue.add(m);
        if (mCustomPacketReceiveLogQueue.size() > 500) {
            mCustomPacketReceiveLogQueue.remove(0);
        }
        refreshLog();
    }

    private void refreshLog() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // At most 20 lines are shown, newest first: the loop reads back from the tail of the queue,
        // and filtered entries are skipped without counting toward the 20.
        int displayCount = Math.min(20, mCustomPacketReceiveLogQueue.size());
        // Example: with 30 entries and the newest three filtered out, i walks down from index 29
        // and j reaches 20 at index 7, so entries 26 down to 7 are shown.
        for (int i = mCustomPacketReceiveLogQueue.size() - 1, j = 0; i >= 0 && j < displayCount; i--) {
            if (!isMessageFilteredOut(mCustomPacketReceiveLogQueue.get(i))) {
                if (mHumanReadablePackets) {
                    LogMessageTextViewHumanFormatter.formatMessage(sb, mCustomPacketReceiveLogQueue.get(i));
                } else {
                    LogMessageTextViewFormatter.formatMessage(sb, mCustomPacketReceiveLogQueue.get(i));
                }
                sb.append('\n');
                j++;
            }
        }
        mCustomPacketsReceiveLog.setText(sb);
    }

    private boolean isMessageFilteredOut(LogMessage logMessage) {
        // Hides only type-0 entries whose second character is '5', and only while the hide toggle
        // is on; for example "F5..." is hidden, while a one-character message is always kept.
        if (mBroadcastsHidden && logMessage.getType() == 0 && logMessage.getMessage().length() >= 2 && logMessage.getMessage().charAt(1) == '5') {
            return true;
        }
        return false;
    }

    private void setBroadcastsHidden(boolean hidden) {
        mBroadcastsHidden = hidden;
        refreshLog();
    }

    private void setDisplayHumanReadablePackets(boolean humanReadablePackets) {
        mHumanReadablePackets = humanReadablePackets;
        refreshLog();
    }

    private void sendCustomPacket(byte[] pkt) {
        // Nothing is stored, logged or sent while no flight controller is available; the send
        // button is also disabled in that state.
        if (mFlightControllerAvailable) {
            mCustomPacketBeingSent = pkt;
            logOutgoingCustomPacket(pkt);
            Timber.tag(TAG).v("Sending custom packet " + pkt.length + "b : " + DisplayUtils.bytesToHex(pkt));
            mIsSendingCustomPacket = true;
            SDKCustomPacketTransmitter.getInstance().sendRawPacket(pkt);
        }
    }

    private void sendHexStringCustomPacket(String s) {
        sendCustomPacket(DisplayUtils.hexStringToByteArray(s));
    }

    /**
     * Added by initCustomPacketData and removed in onDestroyView; only onRawPacketReceived does
     * any work.
     */
    private FlinkDataTransmitter.OnRawPacketReceivedListener mReceivedCustomPacketCallback = new FlinkDataTransmitter.OnRawPacketReceivedListener() {
        @Override
        public void onRawPacketReceived(byte[] received) {
            // The SDK reads every packet into the same buffer, so the log keeps a copy.
            byte[] pkt = received.clone();
            Timber.tag(TAG).v("Receiving custom packet " + pkt.length + "b : " + DisplayUtils.bytesToHex(pkt));
            // TextView updates must happen on the UI thread, so the log append is posted there,
            // and the Runnable captures the copied pkt.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Timber.tag(TAG).v("Receiving custom packet uiThread " + pkt.length + "b : " + DisplayUtils.bytesToHex(pkt));
                    logIncomingCustomPacket(pkt);
                }
            });
        }

        @Override
        public void onReset() {}
        @Override
        public void onAircraftChanged(boolean isAircraftBecomesAvailable) {}

    };

    private void initCustomPacketData() {
        Timber.tag(TAG).i("Update custom packet sendability status");
        // A null SDK manager is treated the same as having no flight controller.
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null && sdkManager.isFlightControllerAvailable()) {
            Timber.tag(TAG).i("Enable");
            mFlightControllerAvailable = true;
            mSendPacketButton.setEnabled(true);
            SDKCustomPacketTransmitter.getInstance().addOnRawPacketReceivedListener(mReceivedCustomPacketCallback);
        } else {
            Timber.tag(TAG).i("Disable");

            mFlightControllerAvailable = false;
            // Disabling the button blocks the UI path to sendCustomPacket, on top of the flag
            // check inside it.
            mSendPacketButton.setEnabled(false);
        }
    }

    private void uninitCustomPacketData() {
    }

    private void runTestScreen() {
    }
}
