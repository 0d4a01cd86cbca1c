package com.SyleNex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Sound player on the music stream. This class exposes some of the SoundPool methods, providing a similar API
 * to Android's SoundPool class, and only plays sounds that have finished loading.
 */
public class CASoundPlayer implements SoundPool.OnLoadCompleteListener {

    public SoundPool mSoundPool;
    /**
     * Keys are sound IDs as strings. The value is false after load() and true once SoundPool
     * reports completion, and play() acts only on true entries.
     */
    public Bundle loadedSounds;
    public Activity activity;
    public OnLoadCompleteListener listener;
    private final Map<Integer, Integer> playingStreams = new HashMap<Integer, Integer>();

    /**
     * Constructor
     *
     * @param activity The activity to register the audio stream with.
     * @param maxStreams The number of audio streams to support simultaneously.
     */
    @SuppressLint("InlinedApi")
    public CASoundPlayer(Activity activity, int maxStreams) {
        this.activity = activity;
        loadedSounds = new Bundle();

        // Hardware volume keys on this activity then adjust the music stream, the stream the pool
        // plays on.
        this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Lollipop and later build the pool with media usage attributes. Older versions use the
        // constructor on STREAM_MUSIC, whose last argument is the sample-rate quality.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder mSoundPoolBuilder = new SoundPool.Builder();
            mSoundPoolBuilder.setMaxStreams(maxStreams);

            AudioAttributes.Builder mAudioAttributeBuilder = new AudioAttributes.Builder();
            mAudioAttributeBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            mSoundPoolBuilder.setAudioAttributes(mAudioAttributeBuilder.build());

            mSoundPool = mSoundPoolBuilder.build();
        } else {
            mSoundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC,0);
        }

        mSoundPool.setOnLoadCompleteListener(this);
    }

    /**
     * Gets the listener.
     *
     * @return The listener.
     */
    public OnLoadCompleteListener getOnLoadCompleteListener() {
        return listener;
    }

    /**
     * Loads a sound resource using the player's activity.
     *
     * @param resId The resource ID of the resource to load.
     * @param priority The priority of the sound. Currently has no effect. Use a value of 1 for future compatibility.
     *
     * @return The sound ID.
     */
    public int load(int resId, int priority) {
        int result = mSoundPool.load(activity, resId, priority);
        // Registered as not ready, so play() ignores this ID until onLoadComplete marks it.
        loadedSounds.putBoolean(String.valueOf(result), false);

        return result;
    }

    /**
     * Marks the sound as loaded and notifies the listener.
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // The flag is set whatever the status is. The status only reaches the listener.
        loadedSounds.putBoolean(String.valueOf(sampleId), true);

        if (listener != null) {
            listener.onLoadComplete(this, sampleId, status);
        }
    }

    /**
     * Plays a sound.
     *
     * @param soundID The ID of the sound.
     */
    public void play(int soundID) {
        // Any failure here, including a missing audio service, is swallowed and nothing plays.
        try {
            AudioManager mgr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Full volume for both channels. The pool already scales by the music stream's volume.
            float volume = 1.0f;
            if (loadedSounds.containsKey(String.valueOf(soundID)) && loadedSounds.getBoolean(String.valueOf(soundID))) {
                int streamId = mSoundPool.play(soundID, volume, volume, 1, 0, 1.0f);
                if (streamId != 0) {
                    playingStreams.put(soundID, streamId);
                }
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public void stop(int soundID){
        try {
            Integer streamId = playingStreams.get(soundID);
            if (streamId != null) {
                mSoundPool.stop(streamId);
            }
        }catch(Throwable throwable ){}
    }

    /**
     * Releases the resources used by the SoundPool.
     */
    public void release() {
        try {
            Set<String> keys = loadedSounds.keySet();
            for (String key : keys) {
                if (key != null) {
                    try {
                        // Each stop is guarded on its own so one failure cannot keep the pool from
                        // being released.
                        mSoundPool.stop(Integer.valueOf(key));
                    } catch (Throwable e) {

                    }
                }
            }
            // After release this pool must not be used again. A new player is needed.
            mSoundPool.release();
        } catch (Throwable e) {

        }
    }

    /**
     * Set loop with given sound id.
     *
     * @param sampleId The sound ID.
     * @param count The sound loop count.
     */
    public void setLoop(int sampleId, int count) {
        Integer streamId = playingStreams.get(sampleId);
        if (streamId != null) {
            mSoundPool.setLoop(streamId, count);
        }
    }

    /**
     * Set listener.
     *
     * @param listener The completion listener.
     */
    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * The interface for listening to completed audio load events.
     */
    public interface OnLoadCompleteListener {
        /**
         * Called to indicate the completion of loading of an audio resource.
         */
        public void onLoadComplete(CASoundPlayer soundPlayer, int sampleId, int status);
    }
}
