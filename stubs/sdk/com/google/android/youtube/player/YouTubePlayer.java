// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
// A player that draws no video: it keeps the position on a clock while "playing" and reports the
// loading, playback, seek, fullscreen and end events on the main thread, as a player would. This host
// cannot look up a video, so every video counts as VIDEO_LENGTH_MILLIS long.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class YouTubePlayer {
    static final int VIDEO_LENGTH_MILLIS = 60000;

    private static final int LOADING = 0, LOADED = 1, VIDEO_STARTED = 2, PLAYING = 3, PAUSED = 4,
            STOPPED = 5, SEEK_TO = 6, VIDEO_ENDED = 7, FULLSCREEN = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private OnFullscreenListener fullscreenListener;
    private String videoId;
    private boolean released;
    private boolean playing;
    private boolean started;
    private boolean fullscreen;
    // position while not playing; while playing, the position when playback (re)started
    private int position;
    private long playingSince;

    private final Runnable videoEnd = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = VIDEO_LENGTH_MILLIS;
            report(STOPPED, 0);
            report(VIDEO_ENDED, 0);
        }
    };

    YouTubePlayer() {
    }

    /** Loads the video and starts playing it. */
    public void loadVideo(String videoId) {
        if (released) {
            return;
        }
        handler.removeCallbacks(videoEnd);
        this.videoId = videoId;
        playing = false;
        started = false;
        position = 0;
        report(LOADING, 0);
        report(LOADED, 0);
        play();
    }

    public void play() {
        if (released || videoId == null || playing) {
            return;
        }
        if (position >= VIDEO_LENGTH_MILLIS) {
            position = 0;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(videoEnd, VIDEO_LENGTH_MILLIS - position);
        if (!started) {
            started = true;
            report(VIDEO_STARTED, 0);
        }
        report(PLAYING, 0);
    }

    public void pause() {
        if (released || !playing) {
            return;
        }
        position = getCurrentTimeMillis();
        playing = false;
        handler.removeCallbacks(videoEnd);
        report(PAUSED, 0);
    }

    public void seekToMillis(int millis) {
        if (released || videoId == null) {
            return;
        }
        position = Math.max(0, Math.min(millis, VIDEO_LENGTH_MILLIS));
        if (playing) {
            playingSince = SystemClock.uptimeMillis();
            handler.removeCallbacks(videoEnd);
            handler.postDelayed(videoEnd, VIDEO_LENGTH_MILLIS - position);
        }
        report(SEEK_TO, position);
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentTimeMillis() {
        if (!playing) {
            return position;
        }
        return (int) Math.min(VIDEO_LENGTH_MILLIS, position + SystemClock.uptimeMillis() - playingSince);
    }

    /** The video's length, or 0 while none is loaded. */
    public int getDurationMillis() {
        return videoId == null ? 0 : VIDEO_LENGTH_MILLIS;
    }

    /** Stops playback and drops the listeners; the player does nothing afterwards. */
    public void release() {
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
        stateListener = null;
        playbackListener = null;
        fullscreenListener = null;
    }

    public void setFullscreen(boolean fullscreen) {
        if (released || this.fullscreen == fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        report(FULLSCREEN, fullscreen ? 1 : 0);
    }

    /** Nothing is drawn here, so the style changes nothing. */
    public void setPlayerStyle(PlayerStyle style) {
    }

    /** Nothing is drawn here, so there is no button to show. */
    public void setShowFullscreenButton(boolean show) {
    }

    /** No sound is played here, so there is no audio focus to manage. */
    public void setManageAudioFocus(boolean manage) {
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    /** Tells the listeners set at the time the event is handed out. */
    private void report(final int event, final int value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlayerStateChangeListener state = stateListener;
                PlaybackEventListener playback = playbackListener;
                OnFullscreenListener fullscreen = fullscreenListener;
                switch (event) {
                    case LOADING:
                        if (state != null) state.onLoading();
                        break;
                    case LOADED:
                        if (state != null) state.onLoaded(videoId);
                        break;
                    case VIDEO_STARTED:
                        if (state != null) state.onVideoStarted();
                        break;
                    case VIDEO_ENDED:
                        if (state != null) state.onVideoEnded();
                        break;
                    case PLAYING:
                        if (playback != null) playback.onPlaying();
                        break;
                    case PAUSED:
                        if (playback != null) playback.onPaused();
                        break;
                    case STOPPED:
                        if (playback != null) playback.onStopped();
                        break;
                    case SEEK_TO:
                        if (playback != null) playback.onSeekTo(value);
                        break;
                    case FULLSCREEN:
                        if (fullscreen != null) fullscreen.onFullscreen(value == 1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /** What can hand out a player. */
    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    public interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    public enum PlayerStyle {
        DEFAULT,
        CHROMELESS,
        MINIMAL
    }

    public enum ErrorReason {
        /** A view covers the player. */
        UNAUTHORIZED_OVERLAY
    }
}
