/*
 * Plays short sound clips and a repeating alarm through one SoundPool, which init and release
 * share by reference count. The first init builds the pool and loads every clip, storing each
 * returned sample id at the index named by a SOUND_CLIP_ constant. The last release stops any
 * alarm, frees the pool and zeroes those ids. Playback looks the sample id up by that index and
 * does nothing while the pool is null. The alarm is a runnable that replays its clip and reposts
 * itself every ALARM_PULSE_TIME milliseconds until stopAlarm clears the flag.
 */
package com.fenvara.GroundStation.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;

import com.fenvara.GroundStation.R;

public class SoundSignalsManager implements SoundPool.OnLoadCompleteListener {

    /**
     * Each constant is an index into mSoundIds and mSoundsLoaded, and SOUND_CLIP_MAX is their
     * length, so a new clip needs a value below a raised maximum.
     */
    public static final int SOUND_CLIP_CONNECT = 0;
    public static final int SOUND_CLIP_DISCONNECT = 1;
    public static final int SOUND_CLIP_TASK_BEGIN = 2;
    public static final int SOUND_CLIP_TASK_FINISH_GOOD = 3;
    public static final int SOUND_CLIP_TASK_FAIL = 4;
    public static final int SOUND_CLIP_SHUTTER = 5;
    public static final int SOUND_CLIP_ALARM = 6;
    public static final int SOUND_CLIP_ALARM_CRITICAL = 7;
    public static final int SOUND_CLIP_ALARM_ERROR = 8;
    public static final int SOUND_CLIP_BEEP = 9;
    public static final int SOUND_CLIP_TIMER_BEEP = 10;
    public static final int SOUND_CLIP_UPGRADE_SUCCESS = 11;
    public static final int SOUND_CLIP_MAX = 12; //Max clip number.

    private static final int ALARM_PULSE_TIME = 2000;
    /**
     * Caps how many clips the pool plays at the same time.
     */
    private static final int MAX_STREAMS = 4;

    private SoundPool mSoundPool;
    private int[] mSoundIds = new int[SOUND_CLIP_MAX];
    private boolean[] mSoundsLoaded = new boolean[SOUND_CLIP_MAX];
    private boolean mAlarmPlaying;
    private int mAlarmPlayingType;
    /**
     * Stream id returned by the latest alarm play, so stopAlarm can cut that play short.
     */
    private int mAlarmStreamId;
    private Context mContext;

    private Handler mHandler;
    /**
     * Counts init calls not yet matched by release; the pool exists only while this is above zero.
     */
    private int mBusyCounter;

    /**
     * Each pulse plays the clip and, while mAlarmPlaying is true, schedules the next one; with no
     * pool a pulse is silent but the loop goes on.
     */
    private Runnable mAlarmRunnable = new Runnable() {
        @Override
        public void run() {

            if (mSoundPool != null) {
                mAlarmStreamId = mSoundPool.play(mSoundIds[mAlarmPlayingType], 1, 1, 0, 0, 1);
            }

            if (mAlarmPlaying) {
                mHandler.postDelayed(mAlarmRunnable, ALARM_PULSE_TIME);
            }
        }
    };


    public SoundSignalsManager(Context context) {
        mContext = context;
        // The no-argument Handler binds to the calling thread's Looper, so this must be
        // constructed on a thread that has one, and alarm pulses run there.
        mHandler = new Handler();
    }


    public void init(){
        if(mBusyCounter == 0) {
            initResources();
            initPool();
        }

        mBusyCounter ++;
    }


    /**
     * Two inits then one release leave the counter at 1 and the pool loaded; only the second
     * release stops the alarm and tears the pool down.
     */
    public void release(){
        mBusyCounter --;

        if(mBusyCounter == 0) {
            stopAlarm();

            mSoundPool.release();
            mSoundPool = null;

            for (int i = 0; i < mSoundIds.length; i++) {
                mSoundIds[i] = 0;
                mSoundsLoaded[i] = false;
            }
        }
    }



    private void initResources() {
        AudioAttributes.Builder attBuilder = new AudioAttributes.Builder();
        attBuilder.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION);
        attBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);

        AudioAttributes audioAtt = attBuilder.build();

        SoundPool.Builder soundBuilder = new SoundPool.Builder();
        soundBuilder.setAudioAttributes(audioAtt);
        soundBuilder.setMaxStreams(MAX_STREAMS);

        mSoundPool = soundBuilder.build();
        // The listener is set before initPool starts loading, because load completions report back
        // only through onLoadComplete.
        mSoundPool.setOnLoadCompleteListener(this);
    }

    private void initPool() {
        mSoundIds[SOUND_CLIP_CONNECT] = mSoundPool.load(mContext, R.raw.robot_ready, 1);
        mSoundIds[SOUND_CLIP_DISCONNECT] = mSoundPool.load(mContext, R.raw.robot_disconnected, 1);
        mSoundIds[SOUND_CLIP_TASK_BEGIN] = mSoundPool.load(mContext, R.raw.b2beeps_1, 1);
        mSoundIds[SOUND_CLIP_TASK_FINISH_GOOD] = mSoundPool.load(mContext, R.raw.b2beeps_2, 1);
        mSoundIds[SOUND_CLIP_TASK_FAIL] = mSoundPool.load(mContext, R.raw.b2beeps_fail, 1);
        mSoundIds[SOUND_CLIP_SHUTTER] = mSoundPool.load(mContext, R.raw.shutter, 1);
        mSoundIds[SOUND_CLIP_ALARM] = mSoundPool.load(mContext, R.raw.alarm_pulse, 1);
        mSoundIds[SOUND_CLIP_ALARM_CRITICAL] = mSoundPool.load(mContext, R.raw.alarm_critical, 1);
        // Both alarm entries load the same raw resource but receive separate sample ids.
        mSoundIds[SOUND_CLIP_ALARM_ERROR] = mSoundPool.load(mContext, R.raw.alarm_critical, 1);
        mSoundIds[SOUND_CLIP_BEEP] = mSoundPool.load(mContext, R.raw.beep_tap, 1);
        mSoundIds[SOUND_CLIP_TIMER_BEEP] = mSoundPool.load(mContext, R.raw.ding, 1);
        mSoundIds[SOUND_CLIP_UPGRADE_SUCCESS] = mSoundPool.load(mContext, R.raw.upgrade_success, 1);
    }


    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 means the load succeeded; the loop marks every slot whose stored sample id
        // equals the finished one.
        if (status == 0) {
            for (int i = 0; i < mSoundIds.length; i++) {
                if (mSoundIds[i] == sampleId) {
                    mSoundsLoaded[i] = true;
                }
            }
        }
    }


    public void playOneShotSound(int soundType) {
        if (mSoundPool != null) {
            mSoundPool.play(mSoundIds[soundType], 1, 1, 0, 0, 1);
        }
    }

    public void playSimpleBeep(){
        if (mSoundPool != null) {
            mSoundPool.play(mSoundIds[SOUND_CLIP_BEEP], 1, 1, 0, 0, 1);
        }
    }


    /**
     * A running alarm is stopped first, so only one alarm loops at a time; the first pulse is
     * posted, not played here, so it runs on the Handler thread.
     */
    public void startAlarm(int soundType) {

        if (soundType < 0 || soundType >= SOUND_CLIP_MAX) {
            throw new IllegalArgumentException("Sound type not recognized");
        }

        if (mAlarmPlaying) {
            stopAlarm();
        }

        mAlarmPlayingType = soundType;
        mAlarmPlaying = true;

        mHandler.post(mAlarmRunnable);
    }


    public void stopAlarm() {
        // With no alarm on, this does nothing; otherwise it cancels the pending pulse before
        // stopping the last stream, so no new pulse can follow.
        if (mAlarmPlaying) {
            mAlarmPlaying = false;

            mHandler.removeCallbacks(mAlarmRunnable);

            if (mSoundPool != null) {
                mSoundPool.stop(mAlarmStreamId);
            }
        }
    }
}
