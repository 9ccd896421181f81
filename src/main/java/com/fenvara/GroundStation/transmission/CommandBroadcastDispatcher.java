/*
 * Keeps the listeners for one broadcast and counts listening sessions, so the upward start and
 * stop commands go out only when that count leaves or reaches zero. The first startListening sends
 * the start command, then retries every RETRY_DELAY milliseconds until a subclass calls
 * acknowledgeListeningStarted. Ending the last session sends the stop command and retries the same
 * way until acknowledgeListeningStopped. Subclasses supply the actual commands through the empty
 * protected hooks. Every retry runs on the Handler made with this object, so it is bound to the
 * constructing thread's Looper.
 */
package com.fenvara.GroundStation.transmission;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/*
    This class is responsible for managing the listeners subscribed to a specific command broadcast
    and for triggering them when it is required.
 */
public class CommandBroadcastDispatcher<T> {

    private static final int RETRY_DELAY = 3000; //Millis

    public interface ApplyRunnable<T> {
        void run(T listener);
    }


    /**
     * True from the first session's start until the last session ends; the retry runnables check
     * it so a stale retry stops once the state flips.
     */
    private boolean mIsListeningUpward;
    private boolean mListeningAcknowledged;
    private boolean mUnlisteningAcknowledged;
    private FlinkCommandTransmitter mCommandTransmitter;
    private List<T> mListeners = new ArrayList<>();

    private List<CommandListeningSession> mListeningSessions = new ArrayList<>();

    private Handler mHandler = new Handler();


    public void setCommandTransmitter(FlinkCommandTransmitter transmitter) {
        if (mCommandTransmitter != null) {
            unbindCommandTransmitter(mCommandTransmitter);
        }

        mCommandTransmitter = transmitter;

        if (mCommandTransmitter != null) {
            bindCommandTransmitter(mCommandTransmitter);
        }
    }


    public void addListener(T listener) {
        // Listeners are deduplicated with equals, so adding one twice registers it once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }


    public void removeListener(T listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }


    public CommandListeningSession startListening(){
        Timber.tag("Dispatcher").v("Start listening requested");

        // Later sessions only get a new token; a pending stop retry is removed so it cannot undo
        // this start.
        if(!mIsListeningUpward){
            mListeningAcknowledged = false;
            mHandler.removeCallbacks(mStopListeningRunnable);
            runListeningUpwardCommand();

            mIsListeningUpward = true;
        }

        CommandListeningSession session = new CommandListeningSession();
        mListeningSessions.add(session);
        return session;
    }

    public void stopListening(CommandListeningSession session){
        Timber.tag("Dispatcher").v("Stop listening requested");

        // A null or unknown session is ignored; for example, with two sessions open, ending one
        // leaves the upward listening running.
        if(session != null && mListeningSessions.contains(session)) {
            mListeningSessions.remove(session);
            if(mListeningSessions.size() == 0){
                mUnlisteningAcknowledged = false;
                mHandler.removeCallbacks(mStartListeningRunnable);
                runStopListeningUpwardCommand();

                mIsListeningUpward = false;
            }
        }
    }

    /**
     * Sends the stop command even when no session was open.
     */
    public void stopAllListeningSessions(){
        mListeningSessions.clear();
        mUnlisteningAcknowledged = false;
        mHandler.removeCallbacks(mStartListeningRunnable);
        runStopListeningUpwardCommand();
        mIsListeningUpward = false;
    }



    /**
     * Cancels both retry loops and clears both acknowledgements but keeps the sessions, the
     * listeners and mIsListeningUpward.
     */
    public void reset(){
        Timber.tag("Dispatcher").v("Reset");
        mHandler.removeCallbacks(mStartListeningRunnable);
        mHandler.removeCallbacks(mStopListeningRunnable);
        mListeningAcknowledged = false;
        mUnlisteningAcknowledged = false;
    }


    /**
     * Calls the runnable once for each registered listener, in the order they were added.
     */
    protected void triggerListeners(ApplyRunnable<T> runnable) {
        for (int i = 0; i < mListeners.size(); i++) {
            runnable.run(mListeners.get(i));
        }
    }

    protected void bindCommandTransmitter(FlinkCommandTransmitter transmitter) {}

    protected void unbindCommandTransmitter(FlinkCommandTransmitter transmitter) {}


    protected void runListeningUpwardCommand(){
        startListeningUpward(mCommandTransmitter);
        mHandler.postDelayed(mStartListeningRunnable, RETRY_DELAY);
    }

    protected void runStopListeningUpwardCommand(){
        stopListeningUpward(mCommandTransmitter);
        mHandler.postDelayed(mStopListeningRunnable, RETRY_DELAY);
    }


    protected void startListeningUpward(FlinkCommandTransmitter commandTransmitter){}

    protected void stopListeningUpward(FlinkCommandTransmitter commandTransmitter){}


    protected void acknowledgeListeningStarted(){
        mListeningAcknowledged = true;
    }
    protected void acknowledgeListeningStopped(){
        mUnlisteningAcknowledged = true;
    }


    private Runnable mStartListeningRunnable = new Runnable() {
        @Override
        public void run() {
            // Start at 0 ms, no acknowledgement by 3000 ms, so it resends; an acknowledgement at
            // 4000 ms makes the 6000 ms run exit without reposting.
            if(!mListeningAcknowledged && mIsListeningUpward){
                startListeningUpward(mCommandTransmitter);
                mHandler.postDelayed(mStartListeningRunnable, RETRY_DELAY);
            }
        }
    };


    private Runnable mStopListeningRunnable = new Runnable() {
        @Override
        public void run() {
            if(!mUnlisteningAcknowledged && !mIsListeningUpward){
                stopListeningUpward(mCommandTransmitter);
                mHandler.postDelayed(mStopListeningRunnable, RETRY_DELAY);
            }
        }
    };

}
