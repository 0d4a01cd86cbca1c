package com.SyleNex.practice.audios;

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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.views.ProgressBarCircular;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Timer;

/**
 * Screen that plays one audio item through the bound MusicControlNotificationService. It also runs
 * the coin reward animations and looks up meanings for tapped words.
 */
public class AudioDetails extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, View.OnClickListener {
    public static boolean dictionaryAvailable = false;
    public RelativeLayout coinLayout;
    public FrameLayout sparkleLayout;
    public LinearLayout bottomLayout;
    public RelativeLayout shareLayout;
    public ScrollView bottomScrollView;
    public ImageView checkIcon, closeIcon2, sparkleIcon2, listenIcon;
    public RelativeLayout footerContainer;
    public TextView coinIcon2, coinText2, coinFeedbackText;
    public Bundle extras;
    public String activityId = "1";
    public boolean autoPlay = true;
    public int bonusCoins = 0;
    public ProgressBarCircular progressBar;
    public View playButton2;
    public int duration;
    public SeekBar seekBar;
    public TextView currentTimeText, durationText;
    public TextView answerText;
    public AudioLoadTask loadTask;
    public MusicControlNotificationService musicService;
    public TextView actionButton;
    public String audioBaseUrl;
    public boolean isBufferComplete;
    public DatabaseInterface database;
    public String audioName;
    public TextView elapsedTime;
    public WordMeaningTask downloadTask;
    public BecomingNoisyReceiver downloadReceiver;
    public String audioFilePath = "";
    public ImageView dictionaryIcon;
    public ImageView detailedMeaningButton;
    public int audioSource = 0;
    public Button button;
    public boolean isFinished2 = false;
    public CASoundPlayer soundPlayer;
    public ActionReceiver actionReceiver;
    public int coinsReward;

    public Timer autoScrollTimer;
    public Timer animationTimer;
    public Timer progressTimer;

    /**
     * Registered in onResume for the dictionary download-completed broadcast. It only raises the
     * flag through setReceiverTriggered(true).
     */
    public class BecomingNoisyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
           setReceiverTriggered(true);
        }
    }

    @Override
    public void onDestroy() {
        // The service is stopped only when nothing is playing, so audio that is still playing
        // outlives this activity in the service.
        super.onDestroy();
        try{
            if(musicService == null || musicService.mediaPlayer == null || !musicService.mediaPlayer.isPlaying()){
                System.out.println("abhinavv stopService");
                stopService(new Intent(this,MusicControlNotificationService.class));
            }
            // unbindService throws if the service was never bound. That exception is swallowed
            // here so teardown of the task and timers below still runs.
            unbindService(serviceConnection);
        }catch(Exception e){
        	
        }
        // Each task and timer is cancelled and nulled so nothing scheduled by this screen fires
        // after destruction.
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            stopPositionUpdater();
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (animationTimer != null) {
                animationTimer.cancel();
                animationTimer = null;
            }
            if (autoScrollTimer != null) {
                autoScrollTimer.cancel();
                autoScrollTimer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace("AudioDetails",e);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // After an error the seek bar and play button are detached, so the user cannot act on a
        // player in the error state.
        isBufferComplete = false;
        seekBar.setOnSeekBarChangeListener(null);
        playButton2.setOnClickListener(null);
        progressBar.setVisibility(View.GONE);
        if (mp != null) {
            // reset() returns the player to the idle state. It must be prepared again before any
            // further play or seek.
            mp.reset();
        }

        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called for
        // it.
        return true; // It's OK, no further error processing from the called object.
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen while audio plays finishes the activity. Playback carries on in the
        // service.
        if(musicService != null && musicService.mediaPlayer != null && musicService.mediaPlayer.isPlaying()) {
            System.out.println("abhinavv startService");
            finish();
        }

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (audioSource != 0) {
            new File(audioFilePath).exists();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
        // Only drags by the user seek the player. setProgress calls from onSeekComplete arrive
        // with fromUser false, so they cannot start a seek loop.
        if (duration > -1 && fromUser) {
                try {
                    // Any failure here is caught and only printed, including a missing service or
                    // a player in the wrong state.
                    musicService.mediaPlayer.seekTo(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver object is reused across resumes. It is registered on every onResume and
        // unregistered in onStop.
        if(downloadReceiver == null) {
            downloadReceiver = new BecomingNoisyReceiver();
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                downloadReceiver, new IntentFilter("com.dictionary.download.completed"));
        // actionReceiver is nulled in onStop, so it is created and registered once for each
        // visible period.
        if(actionReceiver == null){
            actionReceiver = new ActionReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("AudioCompleted"));
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // coinsReward holds the playback position in milliseconds here, and the seek bar uses the
        // same unit.
        coinsReward = mediaPlayer.getCurrentPosition();
        seekBar.setProgress(coinsReward);
        if (coinsReward == -1) {
            currentTimeText.setText("00:00");
        } else {
            // The position is split into h:m:s. For example, 3,725,000 ms gives 3725 s, which is 1
            // h 2 m 5 s and shows as "01:02:05". Under an hour the hours field is dropped, so
            // 65,000 ms shows as "01:05".
            int seconds = coinsReward / 1000;
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int hours = minutes / 60;
            minutes = minutes % 60;
            String timeText = "" + (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "") + String.format(Locale.US, "%02d", minutes) + ":" + String.format(Locale.US, "%02d", seconds);
            currentTimeText.setText(timeText);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(downloadReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
        }
        if(actionReceiver != null){
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Half the decor view height. It reads 0 until the window has been laid out.
        bonusCoins = getWindow().getDecorView().getHeight() / 2;
    }

    /**
     * The sound only plays when autoPlay is set. The id comes from extras under "coin_sound", and
     * getInt gives 0 when that key is absent.
     */
    public void playCoinSound() {
        if (autoPlay) {
            soundPlayer.play(extras.getInt("coin_sound"));
        }
    }

    /**
     * Sets the reward text first, so both paths below show the same amount.
     */
    public void runCoinAnimation(String reward) {
        coinIcon2.setText(reward);
        // Devices that cannot animate get static feedback text and the reward label, and none of
        // the sparkle or flip animations.
        if (!DeviceUtility.canAnimate(this)) {
            showMinimalAnimationForLessons1();
            animateRewardLabel();
            return;
        }

        showSparkleAnimationForLesson();
        final AnimatorSet scaleDown2 = new AnimatorSet();

        // The coin flips in from edge-on (rotationX -90 to 0) while fading in from 0 to 1. Both
        // run for 300 ms together.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(coinIcon2, "rotationX", -90, 0);
        scaleX.setDuration(300);
        scaleDown2.play(scaleX);

        AnimatorSet fadeout = new AnimatorSet();
        ValueAnimator animatorFade = ObjectAnimator.ofFloat(coinIcon2, "alpha", 0, 1);
        animatorFade.setDuration(300);
        fadeout.play(animatorFade);

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(scaleDown2, fadeout);

        animSetXY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                getScoreText(AudioDetails.this).clearAnimation();

                applySettings(AudioDetails.this);

            }

            @Override
            public void onAnimationStart(Animator animation) {

                // The sound plays and the score text is hidden when the flip starts, not when it
                // ends.
                playCoinSound();
                getScoreText(AudioDetails.this).clearAnimation();
                getScoreText(AudioDetails.this).setVisibility(View.GONE);

            }
        });

        animSetXY.start();

    }

    public void showMinimalAnimationForLessons1() {
        String[] hints = getResources().getStringArray(R.array.coins_feedback);
        // Math.random() is in [0,1), so the index runs from 0 to length-1. The coins_feedback
        // array must not be empty.
        coinFeedbackText.setText(hints[(int) (0 + Math.random() * hints.length)]);
        coinFeedbackText.setVisibility(View.VISIBLE);
        coinFeedbackText.clearAnimation();
    }

    /**
     * Fades coinFeedbackText from 1 to 0 over one second. The listener shows the getHintText view
     * at the start and hides it at the end.
     */
    public void showMinimalAnimationForLessons2() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setStartOffset(0);
        animationSet.setDuration(1000);
        AlphaAnimation fadeout = new AlphaAnimation(1, 0);
        animationSet.addAnimation(fadeout);
        animationSet.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                getHintText(AudioDetails.this).setVisibility(View.INVISIBLE);
                getHintText(AudioDetails.this).clearAnimation();
            }

            @Override
            public void onAnimationStart(Animation animation) {

                getHintText(AudioDetails.this).setVisibility(View.VISIBLE);
                getHintText(AudioDetails.this).setAlpha(1);
            }

        });
        coinFeedbackText.startAnimation(animationSet);
    }

    public final void showShareLayout() {

        CAUtility.sendShareClickedEvent(getApplicationContext(), activityId, "Audio");

        bottomScrollView.setVisibility(View.VISIBLE);

        // Slides the scroll view up from one full height below its place to its resting position
        // over 200 ms. fillAfter keeps it at the end position.
        Animation playAnim = new TranslateAnim(0, 0, bottomScrollView.getHeight(),
                0);
        playAnim.setFillAfter(true);
        playAnim.setDuration(200);
        bottomScrollView.startAnimation(playAnim);
        shareLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Second step of the sparkle chain (check icon, then sparkleIcon2, then closeIcon2). The icon
     * appears after startOffset with a 10 ms fade-in and then bursts.
     */
    public void showSparkle2ForLesson(long startOffset) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setStartOffset(startOffset);
        alphaAnimation.setDuration(10);
        alphaAnimation.setFillAfter(true);

        sparkleIcon2.startAnimation(alphaAnimation);
        sparkleIcon2.setVisibility(View.VISIBLE);

        // The listener is attached after startAnimation. That still works because the animation
        // only begins on the next drawn frame on this same UI thread.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setStartOffset(0);
                animationSet.setDuration(90);
                animationSet.setFillAfter(true);
                // The burst lasts 90 ms. It grows from 1x to 1.5x around the centre, turns, and
                // fades out at the same time.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                // The size is read after the fade-in ends, when the icon is laid out. Rotation
                // pivots are in pixels, so half the width and height is the centre.
                int width = sparkleIcon2.getWidth();
                int height = sparkleIcon2.getHeight();
                RotateAnimation rotate = new RotateAnimation(15, 45, width / 2, height / 2);
                animationSet.addAnimation(rotate);
                animationSet.addAnimation(new AlphaAnimation(1, 0));
                sparkleIcon2.startAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkleIcon2.clearAnimation();
                        sparkleIcon2.setVisibility(View.GONE);
                        // Starts the last sparkle once this one is gone.
                        showSparkle3ForLesson(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Last step of the sparkle chain. It runs the same burst as sparkleIcon2 on closeIcon2, but
     * turns from -15 to 15 degrees and starts nothing after.
     */
    public void showSparkle3ForLesson(long startOffset) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setStartOffset(startOffset);
        alphaAnimation.setDuration(10);
        alphaAnimation.setFillAfter(true);

        closeIcon2.startAnimation(alphaAnimation);
        closeIcon2.setVisibility(View.VISIBLE);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setStartOffset(0);
                animationSet.setDuration(90);
                animationSet.setFillAfter(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                int width = closeIcon2.getWidth();
                int height = closeIcon2.getHeight();
                RotateAnimation rotate = new RotateAnimation(-15, 15, width / 2, height / 2);
                animationSet.addAnimation(rotate);
                animationSet.addAnimation(new AlphaAnimation(1, 0));
                closeIcon2.startAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        closeIcon2.clearAnimation();
                        closeIcon2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * First step of the sparkle chain. After 250 ms the check icon appears. The hint text then
     * rises and fades while the check icon bursts at the same time.
     */
    public void showSparkleAnimationForLesson() {
        sparkleLayout.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setStartOffset(250);
        alphaAnimation.setDuration(10);
        alphaAnimation.setFillAfter(true);

        checkIcon.startAnimation(alphaAnimation);
        checkIcon.setVisibility(View.VISIBLE);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                checkIcon.clearAnimation();
                String[] hints = getResources().getStringArray(R.array.coins_feedback);
                // A fresh random feedback line is chosen for each reward.
                getHintText(AudioDetails.this).setText(hints[(int) (0 + Math.random() * hints.length)]);
                getHintText(AudioDetails.this).clearAnimation();
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setStartOffset(0);
                animationSet.setDuration(500);
                animationSet.setFillAfter(true);
                // The upward shift is 75 times getRightVolume(this) pixels. For example, a value
                // of 2 moves the text up 150 px over 500 ms while it grows to 1.7x.
                Animation translateAnimation = new TranslateAnimation(0, 0, 0, 0 - 75 * getRightVolume(AudioDetails.this));
                animationSet.addAnimation(translateAnimation);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.7f, 1, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                getHintText(AudioDetails.this).startAnimation(animationSet);
                getHintText(AudioDetails.this).setVisibility(View.VISIBLE);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setStartOffset(0);
                        alphaAnimation.setDuration(100);
                        alphaAnimation.setFillAfter(true);
                        getHintText(AudioDetails.this).startAnimation(alphaAnimation);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {


                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                getHintText(AudioDetails.this).clearAnimation();
                                getHintText(AudioDetails.this).setVisibility(View.INVISIBLE);
                                // Alpha is restored to 1 so the next reward starts fully opaque.
                                // The fade itself only set the drawn alpha, through fillAfter.
                                getHintText(AudioDetails.this).setAlpha(1.0f);
                            }

                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                // Reusing the variable is harmless here. The hint text set has already started and
                // keeps its own listener.
                animationSet = new AnimationSet(true);
                animationSet.setStartOffset(0);
                animationSet.setDuration(90);
                animationSet.setFillAfter(true);
                scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                int width = checkIcon.getWidth();
                int height = checkIcon.getHeight();
                RotateAnimation rotate = new RotateAnimation(0, 30, width / 2, height / 2);
                animationSet.addAnimation(rotate);
                animationSet.addAnimation(new AlphaAnimation(1, 0));
                checkIcon.startAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        checkIcon.setVisibility(View.GONE);
                        checkIcon.clearAnimation();
                        // Hands on to sparkleIcon2 only after the check icon's burst has ended.
                        showSparkle2ForLesson(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    public final void wordClicked(String text) {

        // The word is always spoken, even when no dictionary lookup follows.
        CATTSUtility.speakLearningLanguageWord(text);
        if (dictionaryAvailable) {
            if (downloadTask != null) {
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so an
                // older lookup does not deliver its result.
                downloadTask.cancel(true);
            }
            // Locale.US keeps lower-casing independent of the device language.
            String searchWord = text.toLowerCase(Locale.US);
            searchWord = searchWord.replaceAll("[\n\r\n\t?\"!:;,.]", "");
            if (searchWord != null) {
                int endIndex = searchWord.indexOf("'s");
                // A possessive "'s" is dropped only at the end of the word. For example, "Dog's,"
                // becomes "dog", while "don't" and any mid-word "'s" just lose the apostrophe, as
                // in "dont".
                if (endIndex == -1) {
                    searchWord = searchWord.replaceAll("'", "");
                } else if (searchWord.length() == endIndex + 2) {
                    searchWord = searchWord.replace("'s", "");
                } else {
                    searchWord = searchWord.replaceAll("'", "");
                }
            }

            // Looks in the local table first, keyed by the current fromLanguage.
            String meaning = database.getDictionaryMeaningFromTable(searchWord, Defaults.getInstance(this).fromLanguage);
            if (meaning != null) { // Word exist in table
                findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
                footerContainer.setVisibility(View.VISIBLE);
                String searchWordDecoded = searchWord;
                String meaningDecoded = meaning;
                try {
                    // Both word and meaning are URL-decoded, so "+" becomes a space. If decoding
                    // fails, the raw text is kept.
                    searchWordDecoded = URLDecoder.decode(searchWord, "UTF-8");
                    meaningDecoded = URLDecoder.decode(meaning, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    CAUtility.printStackTrace("AudioDetails",e);
                }
                elapsedTime.setText(searchWordDecoded);
                TextView equalsToTxt = (TextView) findViewById(R.id.equals_to_sign);
                equalsToTxt.setText(getString(R.string.equalsto_sign));
                durationText.setText(meaningDecoded);
                audioName = searchWordDecoded;
                // The request is sent off the UI thread. The last argument is true on this
                // local-hit path and false in the offline path below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CAUtility.sendWordRequestToServer(AudioDetails.this, getCurrentTitle(AudioDetails.this),"AUDIO",true);
                    }
                }).start();
                audioBaseUrl = meaningDecoded;
                listenIcon.setVisibility(View.VISIBLE);
                detailedMeaningButton.setVisibility(View.VISIBLE);
            } else {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    String decodedString = searchWord;
                    try {
                        decodedString = URLDecoder.decode(searchWord, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        CAUtility.printStackTrace("AudioDetails",e);
                    }
                    // "the" never triggers an online lookup. It shows the no-meaning message and
                    // returns.
                    if (decodedString.equalsIgnoreCase("the")) {
                        elapsedTime.setText("");
                        findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                        footerContainer.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                        listenIcon.setVisibility(View.GONE);
                        detailedMeaningButton.setVisibility(View.GONE);
                        return;
                    }
                    /**
                     * start new Async task here.
                     */
                    elapsedTime.setText("");
                    findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                    footerContainer.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_loading_text));
                    footerContainer.setVisibility(View.GONE);
                    listenIcon.setVisibility(View.GONE);
                    detailedMeaningButton.setVisibility(View.GONE);
                    downloadTask = new WordMeaningTask();
                    // The thread pool lets this lookup run alongside other AsyncTasks instead of
                    // waiting behind them on the default serial executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, decodedString);
                    } else {
                        downloadTask.execute(decodedString);
                    }
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CAUtility.sendWordRequestToServer(AudioDetails.this, getCurrentTitle(AudioDetails.this),"AUDIO",false);
                        }
                    }).start();

                    elapsedTime.setText("");
                    findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                    footerContainer.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                    listenIcon.setVisibility(View.GONE);
                    detailedMeaningButton.setVisibility(View.GONE);
                }

            }

        } else {
            // Shown while the dictionary is not yet available, so tapped words only get spoken.
            elapsedTime.setText("");
            findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
            footerContainer.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_dictionary_loading_text));
            footerContainer.setVisibility(View.VISIBLE);
            listenIcon.setVisibility(View.GONE);
            detailedMeaningButton.setVisibility(View.GONE);
        }
    }

}
