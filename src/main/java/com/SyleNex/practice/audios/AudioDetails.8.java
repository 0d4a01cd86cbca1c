package com.SyleNex.practice.audios;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.helloenglish.ielts.R;
import java.util.Locale;
import java.util.TimerTask;

/**
 * Displays audio to practice listening
 */
public class AudioDetails  extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
        SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener {
    public static boolean dictionaryAvailable 			= false;
    public RelativeLayout backLayout;
    public ImageView listenIcon;
    public Button playButton, secondaryButton;
    public SpannableString highlightedText;
    public RelativeLayout footerContainer;
    public LinearLayout hintLayout;
    public ImageView playPauseIcon2;
    public String[] sentences;
    public MusicControlNotificationService musicService;
    public String audioName2 = "";
    public String audioCategory = "";
    public String activityId = "1";
    public boolean dailyHomeworkPending = false;
    public boolean isAudioLocked = false;
    public int audioSource = 0;
    public int coinReward;

    public boolean isFinished2 = false;

    /**
     * Handles the buttons in the playback notification. Only the first matching key is acted on,
     * checked in the order notification_closed, completed, pause, play.
     */
    public class ActionReceiver extends BroadcastReceiver {
        public ActionReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if(bundle.containsKey("notification_closed")) {
                    setAwaitingResult(AudioDetails.this, true);
                    getPlayPauseIcon(AudioDetails.this).setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    refreshAudioState(AudioDetails.this);
                } else if(bundle.containsKey("completed")) {
                    System.out.println("zorvek bundle completed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleCompletion(AudioDetails.this);
                        }
                    });
                } else if(bundle.containsKey("pause")) {
                    System.out.println("zorvek bundle pause");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler is created inside the UI-thread runnable, so it posts to
                            // the main looper. The icon is re-enabled and switched to play only
                            // after 100 ms, while refreshAudioState below runs straight away.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getPlayPauseIcon(AudioDetails.this).setEnabled(true);
                                    getPlayPauseIcon(AudioDetails.this).setImageResource(R.drawable.ic_play_arrow_white_24dp);
                                }
                            }, 100);
                        }
                    });
                    refreshAudioState(AudioDetails.this);
                } else if(bundle.containsKey("play")) {
                    System.out.println("zorvek bundle play");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getPlayPauseIcon(AudioDetails.this).setEnabled(true);
                            getPlayPauseIcon(AudioDetails.this).setImageResource(R.drawable.ic_pause_white_48dp);
                            // After 100 ms the player is re-attached only if the service still has
                            // one that is playing. updateDisplay runs either way, and any failure
                            // is printed rather than thrown from the callback.
                            new Handler().postDelayed(new Runnable(){
                                @Override
                                public void run(){
                                    try {
                                        if (musicService != null && musicService.mediaPlayer != null && musicService.mediaPlayer.isPlaying()) {
                                            attachPlayer(AudioDetails.this, musicService.mediaPlayer);
                                        }
                                        updateDisplay(AudioDetails.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 100);
                        }
                    });
                }
            }
        }
    }

    // Updates the elapsed time, seek bar and current sentence while the audio plays
    public class ProgressTask extends TimerTask {
        public ProgressTask() {}

        @Override
        public void run() {
            try {
                // With nothing playing, state is refreshed only once the service has stopped
                // running. Either way this tick leaves the time, seek bar and sentence untouched.
                if (musicService == null || musicService.mediaPlayer == null || !musicService.mediaPlayer.isPlaying()) {
                    if(!CAUtility.isServiceRunning(AudioDetails.this, MusicControlNotificationService.class)) {
                        refreshAudioState(AudioDetails.this);
                    }
                    return;
                }
                setCurrentPositionMs(AudioDetails.this, musicService.mediaPlayer.getCurrentPosition());
                // Milliseconds are split into hours, minutes and seconds. For example, 3,725,000
                // ms gives 3725 s, which is 62 min 5 s, which is 1 h 2 min 5 s, shown as
                // "01:02:05". Under an hour only MM:SS appears, so 65,000 ms shows "01:05".
                // Locale.US keeps the digits ASCII.
                int seconds = getCurrentPositionMs(AudioDetails.this) / 1000;
                int minutes = seconds / 60;
                seconds = seconds % 60;
                int hours = minutes / 60;
                minutes = minutes % 60;

                final String timeText = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "") +
                        String.format(Locale.US, "%02d", minutes) + ":" +
                        String.format(Locale.US, "%02d", seconds);
                // The text is built on the timer thread, but views are only touched on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCurrentTimeText(AudioDetails.this).setText(timeText);
                        getSeekBar(AudioDetails.this).getProgress();
                        // Progress is in milliseconds, the same unit getCurrentPosition returns.
                        getSeekBar(AudioDetails.this).setProgress(getCurrentPositionMs(AudioDetails.this));
                        // floorEntry picks the entry with the greatest timestamp at or before the
                        // position. It is null before the first timestamp, so nothing changes
                        // then.
                        if (getTimestampMap(AudioDetails.this) != null && getTimestampMap(AudioDetails.this).size() > 0 &&
                                getTimestampMap(AudioDetails.this).floorEntry(getCurrentPositionMs(AudioDetails.this)) != null) {
                            setAudioName(AudioDetails.this, (String) getTimestampMap(AudioDetails.this).floorEntry(getCurrentPositionMs(AudioDetails.this)).getValue());
                            // forwardText fires only when the entry differs from the one stored on
                            // the previous tick.
                            if (!getAudioName(AudioDetails.this).equals(getAudioCategory(AudioDetails.this))) {
                                forwardText(AudioDetails.this, getAudioName(AudioDetails.this));
                            }
                            setAudioCategory(AudioDetails.this, getAudioName(AudioDetails.this));
                        }
                    }
                });
            } catch(IllegalStateException e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace("AudioDetails", e);
                refreshAudioState(AudioDetails.this);
            }
        }
    }
}
