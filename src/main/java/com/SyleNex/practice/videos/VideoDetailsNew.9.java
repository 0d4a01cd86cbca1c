package com.SyleNex.practice.videos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.Videos.CANativeVideoPlayer;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.views.ProgressBarCircular;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.settings.CustomWebView;
import com.helloenglish.ielts.R;
import java.util.NavigableMap;
import java.util.Timer;
import java.util.TimerTask;

public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    public static boolean isActive = false;
    public TextView coinImageText;
    public String lessonId;
    public TextView coinWonFeedbackText;
    public CANativeVideoPlayer videoPlayer;
    public FrameLayout overlayFrame;
    public boolean autoStartVideo;
    public ImageView nextIcon;
    public ImageView fullscreenIcon;
    public ImageView playIcon;
    public boolean isAnswerCorrect;
    public CASoundPlayer soundPler;
    public int alternateId;
    public Bundle savedState;
    public FetchTask fetchTask;
    public LinearLayout containerLayout;
    public ProgressBarCircular progressBar;
    public PlaybackTicker progressUpdater2;
    public boolean isReady;
    public RelativeLayout captionLayout;
    public Timer bufferTimer;
    public RelativeLayout bottomPanel;
    public LinearLayout bottomBar;
    public Timer delayTimer;
    public NavigableMap<Long, String> subtitleCues;
    public Timer progressTimer;
    public Handler progressHandler;
    public ImageView forwardButton;
    public Timer hideTimer;
    public ImageView backwardButton;
    public TextView articleText;
    public RelativeLayout bottomLayout2;
    public CustomWebView myWebView;
    public ScrollView shareScrollView;
    public String sourceType;
    public RelativeLayout shareLayout;
    public DownloadCompletedReceiver connectivityReceiver;
    public ProgressBarCircular loadingBar;
    public boolean autoScroll = true;
    public int hieghtHook = 0;
    public long savedPosition = 0;
    public boolean forceHideSubtitles = false;
    public boolean isPaused = false;
    public boolean hasSubtitles = false;
    public boolean hasScored = false;
    public boolean isMuted = false;

    public class DownloadCompletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setNetworkAvailable(true);
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }

        progressBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        return true;
    }

    /**
     * The player is released first. The timers are cancelled inside one try, so a Throwable there
     * is logged and the handler and web view cleanup still run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
        }
        try {
            if (this.soundPler != null) {
                this.soundPler.release();
            }
            if (this.delayTimer != null) {
                this.delayTimer.cancel();
                this.delayTimer = null;
            }
            if (this.hideTimer != null) {
                this.hideTimer.cancel();
                this.hideTimer = null;
            }
            if (this.progressTimer != null) {
                this.progressTimer.cancel();
                this.progressTimer = null;
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
            CAUtility.printStackTrace("VideoDetails", t);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }
        try {
            // The web view is blanked before destroy(). Any exception, including a null myWebView,
            // is caught so the two resets below still happen.
            myWebView.clearHistory();
            myWebView.clearCache(true);
            myWebView.loadUrl("about:blank");
            myWebView.destroy();
            myWebView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        isPaused = false;
        hasSubtitles = false;
    }

    /**
     * Saves the playback point before the screen goes away. Once hasScored is set, the time is
     * asked of the web page's getCurrentTimeAndroid() script rather than read from videoPlayer.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }
        pausePlayer();
        if (hasScored) {
            myWebView.loadUrl("javascript:getCurrentTimeAndroid()");
        } else {
            savedPosition = videoPlayer.getCurrentPosition();
        }
        // Blocks startPlayer until onResume clears this flag again.
        isAnswerCorrect = true;
    }

    public void pausePlayer() {
        if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
        cancelPendingCallback();
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        findViewById(R.id.articleImage).setVisibility(View.GONE);
        isPaused = true;
        if (hasSubtitles && subtitleCues != null && subtitleCues.size() > 0) {

            forwardButton.setEnabled(true);
            backwardButton.setEnabled(true);
            forwardButton.setVisibility(View.VISIBLE);
            backwardButton.setVisibility(View.VISIBLE);

            loadingBar.setVisibility(View.GONE);
            articleText.setVisibility(View.VISIBLE);

            captionLayout.setVisibility(View.VISIBLE);

        } else {
            forwardButton.setEnabled(false);
            backwardButton.setEnabled(false);
            forwardButton.setVisibility(View.INVISIBLE);
            backwardButton.setVisibility(View.INVISIBLE);
            captionLayout.setVisibility(View.INVISIBLE);
        }

        // Hides the loader when sourceType is null, empty or the literal text "null" in any case,
        // or when subtitles are forced off. The null test comes first, so isEmpty() is only
        // reached with a non-null value.
        if ((null == sourceType || "".equals(sourceType) || "null".equalsIgnoreCase(sourceType) || sourceType.isEmpty()) || forceHideSubtitles) {
            loadingBar.setVisibility(View.GONE);
        }

        // Both buttons end up enabled whichever branch ran above; only their visibility depends on
        // the subtitle cues.
        forwardButton.setEnabled(true);
        backwardButton.setEnabled(true);

        progressBar.setVisibility(View.GONE);
        if (hasSubtitles && !isLandscape()) {
            bottomPanel.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        bottomLayout2.setVisibility(View.GONE);
        }

        // A savedPosition of 0 means a fresh entry, so playback starts. Any other value means a
        // return to the screen, so the player stays paused at the saved spot.
        if (savedPosition == 0) {//if no position is saved means just entered the activity to play the current video
            startPlayer();
            scheduleNextQuestion();
        } else {//videoDetail activity being resumed.
            cancelPendingCallback();
            pausePlayer();
        }

        // This runs on both branches; with savedPosition 0 it seeks to the start.
        if (videoPlayer != null)
            videoPlayer.seekTo(savedPosition);

        // The old handler's callbacks are removed before a new one is made, so only one
        // progressUpdater chain is ever posted.
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }
        progressHandler = new Handler();
        progressHandler.post(progressUpdater);

        // The earlier timer is cancelled first, so repeated onPrepared calls never leave two
        // timers running. The task fires every 50 ms after a 50 ms delay on the Timer's own
        // thread, so the work is posted to the UI thread and its exceptions are dropped.
        if (bufferTimer != null) {
            bufferTimer.cancel();
            bufferTimer = null;
        }
        bufferTimer = new Timer();
        bufferTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getApplicationContext() != null) {
                            try {
                                onBufferingUpdate();
                            } catch (Exception e) {
                                //Do nothing
                            }
                        }
                    }
                });
            }
        }, 50, 50);
    }

    /**
     * This does nothing while isAnswerCorrect is true. onPause sets that flag and onResume clears
     * it, so calls between the two cannot restart playback.
     */
    public void startPlayer() {
        if (isAnswerCorrect)
            return;

        if (videoPlayer != null) {
            videoPlayer.startVideo();
        }

        scheduleNextQuestion();

        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }
        progressHandler = new Handler();
        progressHandler.post(progressUpdater);

        // In landscape, the bottom panel is hidden only when subtitle cues are loaded and
        // non-empty.
        if (isLandscape() && hasSubtitles && subtitleCues != null && subtitleCues.size() > 0) {
            hideBottomPanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (connectivityReceiver == null) {
            connectivityReceiver = new DownloadCompletedReceiver();
        }
        // Registered on every onResume and unregistered in onStop, so the receiver is only live
        // while the screen is shown. Any broadcast on this action marks the network as available.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(connectivityReceiver, new IntentFilter("com.dictionary.download.completed"));
        if (videoPlayer != null && autoStartVideo) {
            videoPlayer.startVideo();
        }
        isAnswerCorrect = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the position last recorded in savedPosition, not a fresh read from the player.
        outState.putLong("currentPosition", savedPosition);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (connectivityReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Half the decor view height, e.g. 1920 px gives 960.
        hieghtHook = getWindow().getDecorView().getHeight() / 2;
    }

    /**
     * Plays only when autoScroll is true, and then savedState must be non-null and hold
     * "coin_sound".
     */
    public void playCoinSound() {
        if (autoScroll) {
            int soundId = savedState.getInt("coin_sound");
            soundPler.play(soundId);
        }
    }

    /**
     * A chained sparkle sequence. nextIcon fades in over 10 ms after a 250 ms delay, then the
     * feedback text rises and nextIcon bursts, then showSparkle2ForLesson runs, then
     * showSparkle3ForLesson. Each step starts from the previous step's onAnimationEnd.
     */
    public void showSparkleAnimationForLesson() {
        overlayFrame.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setStartOffset(250);
        animation.setDuration(10);
        animation.setFillAfter(true);
        nextIcon.startAnimation(animation);
        nextIcon.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                nextIcon.clearAnimation();
                //Show Feedback.
                String[] coinFeedback = getResources().getStringArray(R.array.coins_feedback);
                // length * random lies in [0, length) and the cast truncates, e.g. 5 entries and
                // 0.99 give index 4. R.array.coins_feedback must have at least one entry.
                double rand = Math.random();
                int feedbackNumber = (int) (coinFeedback.length * rand + 0);

                getCurrentTimeView(VideoDetailsNew.this).setText(coinFeedback[feedbackNumber]);
                getCurrentTimeView(VideoDetailsNew.this).clearAnimation();

                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(500);
                set.setFillAfter(true);

                TranslateAnimation moveAnim;
                // A negative y delta moves the text up by 75 times the value from getTouchStartY.
                moveAnim = new TranslateAnimation(0.0f, 0.0f, 0f, 0f - (getTouchStartY(VideoDetailsNew.this) * 75));

                set.addAnimation(moveAnim);
                ScaleAnimation scaleAnim;
                // Scales to 1.7x about the view's centre while the text rises over 500 ms.
                scaleAnim = new ScaleAnimation(1.0f, 1.7f, 1.0f, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scaleAnim);
                getCurrentTimeView(VideoDetailsNew.this).startAnimation(set);
                getCurrentTimeView(VideoDetailsNew.this).setVisibility(View.VISIBLE);

                set.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                        fadeOut.setStartOffset(0);
                        fadeOut.setDuration(100);
                        fadeOut.setFillAfter(true);
                        getCurrentTimeView(VideoDetailsNew.this).startAnimation(fadeOut);
                        fadeOut.setAnimationListener(new AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                getCurrentTimeView(VideoDetailsNew.this).clearAnimation();
                                getCurrentTimeView(VideoDetailsNew.this).setVisibility(View.INVISIBLE);
                                // fillAfter kept the view faded out; alpha is reset to 1 so the
                                // next show starts fully visible.
                                getCurrentTimeView(VideoDetailsNew.this).setAlpha(1);
                            }
                        });
                    }
                });

                AnimationSet set_1 = new AnimationSet(true);
                set_1.setStartOffset(0);
                set_1.setDuration(90);
                set_1.setFillAfter(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0F, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set_1.addAnimation(scaleAnimation);
                // The pivot is given in pixels as half the width and height, which is the icon's
                // centre (integer division).
                RotateAnimation rotateAnimation = new RotateAnimation(0, 30, nextIcon.getWidth() / 2, nextIcon.getHeight() / 2);
                set_1.addAnimation(rotateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                set_1.addAnimation(alphaAnimation);
                nextIcon.startAnimation(set_1);
                set_1.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        nextIcon.setVisibility(View.GONE);
                        nextIcon.clearAnimation();

                        // Passing 0 starts the next sparkle with no extra delay.
                        showSparkle2ForLesson(0);
                    }
                });

            }
        });
    }

    /**
     * Second sparkle step. It runs the same fade-in and burst as the first, but rotates 15 to 45
     * degrees, then hands off to showSparkle3ForLesson.
     */
    public void showSparkle2ForLesson(long i) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setStartOffset(i);
        animation.setDuration(10);
        animation.setFillAfter(true);
        fullscreenIcon.startAnimation(animation);
        fullscreenIcon.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(90);
                set.setFillAfter(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0F, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scaleAnimation);
                RotateAnimation rotateAnimation = new RotateAnimation(15, 45, fullscreenIcon.getWidth() / 2, fullscreenIcon.getHeight() / 2);
                set.addAnimation(rotateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                set.addAnimation(alphaAnimation);
                fullscreenIcon.startAnimation(set);
                set.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        fullscreenIcon.clearAnimation();
                        fullscreenIcon.setVisibility(View.GONE);
                        showSparkle3ForLesson(0);
                    }
                });
            }
        });
    }

    /**
     * Last sparkle step. It rotates -15 to 15 degrees and ends the chain by hiding playIcon.
     */
    public void showSparkle3ForLesson(long i) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setStartOffset(i);
        animation.setDuration(10);
        animation.setFillAfter(true);
        playIcon.startAnimation(animation);
        playIcon.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(90);
                set.setFillAfter(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0F, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scaleAnimation);
                RotateAnimation rotateAnimation = new RotateAnimation(-15, 15, playIcon.getWidth() / 2, playIcon.getHeight() / 2);
                set.addAnimation(rotateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                set.addAnimation(alphaAnimation);
                playIcon.startAnimation(set);
                set.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        playIcon.clearAnimation();
                        playIcon.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    public void showMinimalAnimationForLessons2() {
        AnimationSet set = new AnimationSet(true);
        set.setStartOffset(0);
        set.setDuration(1000);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        set.addAnimation(alphaAnim);
        set.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                getCurrentTimeView(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                getCurrentTimeView(VideoDetailsNew.this).setAlpha(1);
            }


            @Override
            public void onAnimationEnd(Animation animation) {
                getCurrentTimeView(VideoDetailsNew.this).setVisibility(View.INVISIBLE);
                getCurrentTimeView(VideoDetailsNew.this).clearAnimation();
            }

        });
        coinWonFeedbackText.startAnimation(set);
    }

    /**
     * Used when the device cannot animate. It shows a random feedback line with the same index
     * rule as the animated path.
     */
    public void showMinimalAnimationForLessons1() {
        //Show Feedback.
        String[] coinFeedback = getResources().getStringArray(R.array.coins_feedback);
        double rand = Math.random();
        int feedbackNumber = (int) (coinFeedback.length * rand + 0);
        coinWonFeedbackText.setText(coinFeedback[feedbackNumber]);
        coinWonFeedbackText.setVisibility(View.VISIBLE);
        coinWonFeedbackText.clearAnimation();
    }

    /**
     * Slides the share panel up from one full panel height below to its resting place over 200 ms.
     */
    public final void showShareLayout() {
        shareScrollView.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnim(0.0f, 0.0f, shareScrollView.getHeight(), 0.0f);
        animation.setFillAfter(true);
        animation.setDuration(200);
        shareScrollView.startAnimation(animation);
        shareLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The coin count is set before either path, so it shows even when animation is skipped.
     */
    public void runCoinAnimation(String finalAddedCoins) {
        coinImageText.setText(finalAddedCoins);
        // The full flip and fade plus the sparkles run only when DeviceUtility allows animation;
        // otherwise the text-only feedback and slide are shown.
        if (DeviceUtility.canAnimate(VideoDetailsNew.this)) {
            showSparkleAnimationForLesson();
            AnimatorSet rotSet = new AnimatorSet();
            // Flips the coin text from -90 degrees about the x-axis (edge-on) to flat while it
            // fades in from alpha 0. Both run together over 300 ms.
            ObjectAnimator rotYAnim = ObjectAnimator.ofFloat(coinImageText, "rotationX", -90f, 0f);
            rotYAnim.setDuration(300);
            rotSet.play(rotYAnim);

            AnimatorSet alphaSet = new AnimatorSet();
            ValueAnimator alphaAnim = ObjectAnimator.ofFloat(coinImageText, "alpha", 0f, 1f);
            alphaAnim.setDuration(300);
            alphaSet.play(alphaAnim);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(rotSet, alphaSet);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The coin sound starts together with the flip, not after it.
                    playCoinSound();
                    getTimeView(VideoDetailsNew.this).clearAnimation();
                    getTimeView(VideoDetailsNew.this).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
                    getTimeView(VideoDetailsNew.this).clearAnimation();
                    showSubtitleDialog(VideoDetailsNew.this);
                }
            });
            set.start();
        } else {
            showMinimalAnimationForLessons1();
            showSlideAnimation();
        }
    }

}
