/*
 * Runs a timed two-choice question game. A level's questions are loaded from the local database
 * and shuffled, then shown one at a time, with the correct answer and one wrong answer placed at
 * random in two option slots. Each question runs a ten-second sun-and-sky animation, and either a
 * tap or the end of that animation goes through checkAnswer to score it. About two seconds later
 * animateQuestionExit slides the options out, and its last callback calls showNextQuestion again,
 * so the round is a chain of animation callbacks rather than a loop. After ten questions, or fewer
 * when the level has fewer, the end screen fills the summary, stores the best score and any
 * homework bonus, and plays the coin pop-up sequence. The fields hold the round's shared state
 * (question index, correct slot, coin counts, per-answer results) and the views found in onCreate,
 * which must run before any other method.
 */
package com.SyleNex.practice.succinct;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.proMode.ProPurchase;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the download listener to count finished audio files and the payment listener for pro
 * purchases; the overridden coin getters near the end report this round's totals through the base
 * class's methods.
 */
public class SuccinctGame extends CoinsAnimationActivity implements CADownloadService.DownloadStateListener, ProPurchase.PaymentListener {

    /**
     * Created in onCreate only for non-pro users, so it stays null when IS_PRO_USER is already
     * set.
     */
    public ProPurchase proPurchase;
    /**
     * Read from preferences in onCreate; it decides whether back leaves at once or goes through
     * the exit pop-up.
     */
    public boolean isProUser;
    /**
     * Counts the questions already shown. showNextQuestion increments it before reading, so the
     * current question sits at questionIndex - 1 in the shuffled array.
     */
    public int questionIndex = 0;
    /**
     * Shuffled question objects, each read for the keys question, correct and option1; it stays an
     * empty array when the level object has no Questions key.
     */
    public JSONArray questions;
    public JSONObject levelObject;
    public TextView questionTitle;
    public TextView option1Text;
    public TextView option2Text;
    /**
     * Slot (1 or 2) that holds the correct answer for the current question; it is chosen at random
     * in showNextQuestion and compared with the tapped slot in checkAnswer.
     */
    public int correctOption = 0;
    /**
     * Length of one question in milliseconds; it sets the duration of the sun, glow and sky
     * animations and is the divisor that turns elapsedTime into the sky's frozen alpha.
     */
    public int questionDuration = 10000;
    public int warningTime = questionDuration - 2000;
    /**
     * Milliseconds since the current question's clock started; it is raised by 50 on the Timer's
     * own thread and read on the UI thread in checkAnswer.
     */
    public int elapsedTime = 0;
    public int tickCount = 0;
    public Timer questionTimer;
    public Timer advanceTimer;
    public Timer answerTimer;
    /**
     * Set when the sun animation ends, so handleTimeUp runs at most once per question;
     * showNextQuestion clears it.
     */
    public boolean timeUp;
    public AlphaAnimation skyAnimation;
    public TranslateAnim sunAnimation;
    public TranslateAnim sunGradientAnimation;
    public boolean hasStarted = false;
    public View backgroundSky;
    public RelativeLayout sunLayout;
    public RelativeLayout sunGradientLayout;
    public RelativeLayout option1Layout;
    public RelativeLayout option2Layout;
    public ImageView option1Image;
    public ImageView option2Image;
    public RelativeLayout startScreenLayout;
    /**
     * Number of level audio files counted as present or finished downloading; play is enabled when
     * it reaches 4.
     */
    public int downloadedCount = 0;
    public Button startPlayButton;
    public MediaPlayer backgroundPlayer;
    private boolean backgroundSoundPaused = false;
    public boolean soundEnabled = true;
    public String audioPath;
    /**
     * Level number from the intent extras; it stays -1 until onCreate reads them.
     */
    public int levelNumber = -1;
    public TextView startScoreText;
    public RelativeLayout endPopUpLayout;
    public Button playNextChallengeButton;
    public Button playAgainButton;
    public TextView endPopUpText;
    public RelativeLayout summaryScreen;
    public LinearLayout summaryTable;
    public TextView reviewAgainText;
    public LinearLayout taskEndStrip;
    public RelativeLayout exitPopupLayout;
    public TextView dismissPopupText;
    public Button startAgainButton;
    public Button exitButton;
    public RelativeLayout updateAppLayout;
    public Button updateAppButton;

    /**
     * Created in onCreate with this activity; it shows the award on each correct answer and drives
     * the end-screen coin sequence.
     */
    public CoinsAnimation coinsAnimation;
    public CASoundPlayer soundPlayer;
    public boolean serviceBound;
    public DailyTask dailyTask;
    /**
     * One entry per answered question, in the order shown: 1 for correct, 2 for wrong or timed
     * out. fillSummaryTable reads it back by index.
     */
    public ArrayList<Integer> answerResults;
    /**
     * Maps sound names to the ids returned by soundPlayer.load, so the play methods can look
     * sounds up by name.
     */
    public Bundle soundIds;
    /**
     * Screen size in dp (pixels divided by density); it is multiplied by density again wherever a
     * pixel distance is needed.
     */
    public float screenHeight;
    public float screenWidth;
    public float density;
    public TextToSpeech tts;
    public CADownloadService downloadService;
    /**
     * Coins won this round: 1 per correct answer when practiceGame is 0, otherwise
     * getEquivalentCoins per answer. failedCoins counts the same units for wrong answers.
     */
    public int earnedCoins = 0;
    public int failedCoins = 0;
    /**
     * Best stored coin total for this level, read in onCreate before the round starts; the end
     * pop-up uses it to decide whether new coins were earned.
     */
    public int lastHighestCoins = 0;
    public int[] tempScores = {0,0,0};
    /**
     * A non-zero organization switches score, task and bonus records to the organization-scoped
     * kinds and names.
     */
    public int organization = 0;
    /**
     * The homework flags are filled in onCreate from the homework preferences for task type 13 at
     * this level; homeworkBonus is set only when updateHomeWorkScore awards a bonus.
     */
    public boolean hasNormalHomework = false;
    public boolean normalHomeworkDone = false;
    public int homeworkBonus = 0;
    public boolean hasRevisionHomework = false;
    public boolean revisionHomeworkDone = false;
    public int passingPercent;

    /**
     * 0 selects the unlimited mode, with one coin per answer; any other value uses the lesson's
     * equivalent coins and separate score records.
     */
    public int practiceGame;
    public int tempCount;
    /**
     * True when the activity was opened from the practice screen. Completion is then broadcast,
     * and exits use finishAfterTransition on newer API levels.
     */
    public boolean calledFromPractice = false;

    /**
     * Download URL prefix; the level number, a slash and the file name with .mp3 are appended to
     * it.
     */
    public static final String BASE_PATH = "http://media.example/RetentionListening/level";
    /**
     * Path under getFilesDir where level audio is kept, followed by the level number and the file
     * name.
     */
    public static final String LISTENING_GAME_SOUND_SAVE_PATH = "/Succinct Game/level";

    /**
     * Points at the resumed instance; it is set in onResume and cleared in onPause, so it is null
     * while the activity is paused.
     */
    public static SuccinctGame current;

    /**
     * Callbacks for the download service connection.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            CADownloadService.ServiceBinder binder = (CADownloadService.ServiceBinder) service;
            // Keeps the service so downloadLevelAudio can queue files; downloadLevelAudio returns
            // early while this is null or unbound.
            downloadService = binder.getService();
            serviceBound = true;
            if (serviceBound) {
                // Connecting to the service sets the play label and enables the play button.
                startPlayButton.setText(getResources().getString(R.string.play));
                startPlayButton.setEnabled(true);
                return;
            }
            for (int i = 1; i <= 4; i++) {
                String savedFile = LISTENING_GAME_SOUND_SAVE_PATH + levelNumber + "/" + i + ".mp3";
                File test = new File(getFilesDir() + savedFile);
                test.getParentFile().mkdirs();
                if (!test.exists()) {
                    String url = BASE_PATH + levelNumber + "/" + i + ".mp3";
                    if (!downloadService.isDowloading(url)) {
                        downloadLevelAudio(String.valueOf(i));
                    }
                } else {
                    downloadedCount++;
                }
            }
            if (downloadedCount == 4) {
                startPlayButton.setText(getResources().getString(R.string.play));
                startPlayButton.setEnabled(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing both fields makes downloadLevelAudio skip new requests until the service
            // connects again.
            serviceBound = false;
            downloadService = null;
        }
    };

    /**
     * Shows the next question or, once the limit is reached, the end screen. With 12 shuffled
     * questions the check stops after 10; with 7 it stops when questionIndex reaches 7. The slots
     * and the sky are reset first because the previous answer left them coloured, marked and faded
     * in.
     */
    public final void showNextQuestion() {

        // Checked before the increment, so questionIndex here equals the number of questions
        // already played.
        if (questionIndex >= 10 || questionIndex == questions.length()) {
            showEndScreen();
            return;
        }

        questionTitle.setText("");
        questionTitle.setVisibility(View.GONE);
        questionIndex++;

        elapsedTime = 0;
        timeUp = false;

        System.out.println("gameDebug showNextQuestion");
        // Clears the green or red background and the tick or cross left by the previous answer;
        // the sky restarts hidden at full alpha because checkAnswer may have left it partly faded.
        option1Layout.setBackgroundResource(R.drawable.succinct_button_white_2dp);
        option2Layout.setBackgroundResource(R.drawable.succinct_button_white_2dp);
        option1Image.setVisibility(View.INVISIBLE);
        option2Image.setVisibility(View.INVISIBLE);
        backgroundSky.setVisibility(View.GONE);
        backgroundSky.setAlpha(1f);
        try {
            String question = questions.getJSONObject(questionIndex - 1).getString("question");
            question = question.trim();
            // The question marks its highlighted part between dollar signs. split drops trailing
            // empty strings, so 'A$B$' gives two parts and plain text gives one; the padding below
            // always makes three. Example: 'I $am going$ home' gives 'I ', 'am going' and ' home'.
            String qArr[] = question.split("\\$");
            if(qArr.length == 1) {
                qArr = Arrays.copyOf(qArr, qArr.length + 2);
                qArr[1] = "";
                qArr[2] = "";
            } else if (qArr.length == 2){
                qArr = Arrays.copyOf(qArr, qArr.length + 1);
                qArr[2] = "";
            }
            // Two spaces on each side of the middle part give the highlight some padding.
            Spannable str = new SpannableString(qArr[0] + "  " + qArr[1] + "  " + qArr[2]);

            int index = qArr[0].length();
            BackgroundColorSpan span = new BackgroundColorSpan(Color.parseColor("#80FE5C57"));
            // The span starts right after the first part and covers the middle part plus the four
            // padding spaces. Example: first part 'I ' (2 chars) and middle 'am going' (8 chars)
            // give the range 2 to 14, which is '  am going  '.
            str.setSpan(span, index, (index + qArr[1].length() + 4), 0);

            questionTitle.setText(str);
            String answerCorrect = questions.getJSONObject(questionIndex - 1).getString("correct");
            String answerIncorrect = questions.getJSONObject(questionIndex - 1).getString("option1");
            // Math.random returns a value in [0, 1), so choice is 1 or 2 with equal odds, and one
            // of the two branches below sets the slots.
            int choice = (int) (Math.random() * 2 + 1);
            if (choice == 1) {
                option1Text.setText(answerCorrect);
                option2Text.setText(answerIncorrect);
                correctOption = 1;
            } else if (choice == 2) {
                option1Text.setText(answerIncorrect);
                option2Text.setText(answerCorrect);
                correctOption = 2;
            }
            // Re-enabled here because checkAnswer and handleTimeUp disable both slots after every
            // answer.
            option1Layout.setEnabled(true);
            option2Layout.setEnabled(true);

            /**
             * Play new question and option layout anim
             */
            AlphaAnimation showQuestionTitleAnimation = new AlphaAnimation(0f, 1f);
            // The question fades in over 500 ms; option one waits that long before sliding in.
            showQuestionTitleAnimation.setDuration(500);
            showQuestionTitleAnimation.setFillAfter(true);
            questionTitle.setVisibility(View.VISIBLE);
            questionTitle.startAnimation(showQuestionTitleAnimation);

            /**
             * Option One Layout anim
             */
            TranslateAnim option1InAnimation = new TranslateAnim(-1 * screenWidth * density, 0f, 0f, 0);
            // Only option one's end callback starts the question timer, so the countdown begins
            // once the first option is in place.
            option1InAnimation.setDuration(500);
            option1InAnimation.setStartOffset(500);
            option1InAnimation.setFillAfter(true);
            option1InAnimation.setInterpolator(new AnticipateInterpolator());
            option1InAnimation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    option1Layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startQuestionTimer();
                }
            });
            option1Layout.startAnimation(option1InAnimation);


            /**
             * Option Two Layout anim
             */
            TranslateAnim option2InAnimation = new TranslateAnim(-1 * screenWidth * density, 0f, 0f, 0);
            option2InAnimation.setDuration(500);
            // Option two starts 100 ms after option one and has no end callback, so the timer
            // starts only once per question.
            option2InAnimation.setStartOffset(600);
            option2InAnimation.setInterpolator(new AnticipateInterpolator());
            option2InAnimation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    option2Layout.setVisibility(View.VISIBLE);
                }
            });
            option2Layout.startAnimation(option2InAnimation);

        } catch (JSONException e) {
            // If a key is missing, the rest of the setup is skipped: no options animate in and no
            // timer starts for this question.
            e.printStackTrace();
        }
    }

    /**
     * Starts the visual countdown for one question. The sun and its glow travel down over
     * questionDuration while the sky fades in, and a Timer counts elapsed milliseconds alongside.
     * The sun animation's end is the only timeout trigger; the Timer serves only as a clock for
     * checkAnswer.
     */
    public final void startQuestionTimer() {
        warningTime = questionDuration - 2000;
        // Sun travel distance in pixels: the screen height less 30 dp. Example: 800 dp at density
        // 2 gives 1540 px.
        float endY = (screenHeight - 30) * density;
        sunAnimation = new TranslateAnim(0f, 0f, 0f, endY);
        sunAnimation.setStartOffset(0);
        sunAnimation.setDuration(questionDuration);
        sunAnimation.setFillAfter(true);

        sunAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Guarded by timeUp so a second end callback for the same question cannot score it
                // twice.
                if(!timeUp) {
                    timeUp = true;
                    handleTimeUp();
                }
            }
        });
        sunLayout.setVisibility(View.VISIBLE);
        sunLayout.startAnimation(sunAnimation);

        sunGradientAnimation = new TranslateAnim(0f, 0f, 0f, endY);
        sunGradientAnimation.setStartOffset(0);
        sunGradientAnimation.setDuration(questionDuration);
        sunGradientAnimation.setFillAfter(true);
        sunGradientAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        sunGradientLayout.setVisibility(View.VISIBLE);
        sunGradientLayout.startAnimation(sunGradientAnimation);

        // The sky fades in over the same duration as the sun's travel, so its alpha follows the
        // fraction of time used.
        skyAnimation = new AlphaAnimation(0f, 1f);
        skyAnimation.setFillAfter(true);
        skyAnimation.setDuration(questionDuration);
        backgroundSky.startAnimation(skyAnimation);
        backgroundSky.setVisibility(View.VISIBLE);



        elapsedTime = 0;
        // A timer left from an earlier question is cancelled first, so only one task adds to
        // elapsedTime.
        if (questionTimer != null) {
            questionTimer.cancel();
            questionTimer = null;
        }
        questionTimer = new Timer();
        // Runs every 50 ms on the Timer's thread; over the full 10000 ms it adds about 10000.
        questionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedTime += 50;
            }
        }, 0, 50);
    }

    /**
     * Scores a timeout as a wrong answer. It disables both slots and invokes the click listener of
     * the slot that does not hold the correct answer, so the usual checkAnswer path runs. Example:
     * correctOption 1 leads to option2Layout's listener, then checkAnswer(2), then onIncorrect(2).
     */
    public final void handleTimeUp() {
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        try {
            answerTimer.cancel();
        } catch (Exception e) {
        }
        try {
            advanceTimer.cancel();
        } catch (Exception e) {
        }
        // callOnClick calls the attached listener directly, so it still runs although the slots
        // were just disabled.
        if(correctOption == 1) {
            option2Layout.callOnClick();
        } else {
            option1Layout.callOnClick();
        }
    }

    /**
     * Common end of a question for taps and timeouts. It locks both slots, freezes the countdown
     * visuals, stops the clock and passes the tapped slot to onCorrect or onIncorrect. Each stop
     * is wrapped on its own so that a missing animation or timer does not block the later steps.
     */
    public final void checkAnswer(int choice) {
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        try {
            answerTimer.cancel();
        } catch (Exception e) {
        }
        try {
            advanceTimer.cancel();
        } catch (Exception e) {
        }
        try {
            sunAnimation.pause();
            sunGradientAnimation.pause();
        } catch (Exception e) {
        }
        try {
            skyAnimation.cancel();
        } catch (Exception e) {
        }
        try {
            // Turns elapsed time into the sky alpha kept after its fade is cleared. Multiplying by
            // 1.f makes this a float division. Example: an answer after 4000 ms gives 4000 / 10000
            // = 0.4, so the sky stays 40% visible until animateQuestionExit fades it from there.
            float progress = elapsedTime / (questionDuration * 1.f);
            backgroundSky.clearAnimation();
            backgroundSky.setAlpha(progress);
            questionTimer.cancel();
        } catch (Exception e) {
        }

        // A matching slot number is the only test of correctness; handleTimeUp passes the wrong
        // slot on purpose so that timeouts land in onIncorrect.
        if (correctOption == choice) {
            onCorrect(choice);
        } else {
            onIncorrect(choice);
        }
    }

    /**
     * Adds the coins for a right answer, records a 1 in answerResults, shows the award and a tick
     * on the tapped slot, then schedules animateQuestionExit 2100 ms later.
     */
    public final void onCorrect(int option) {
        if (practiceGame == 0) {
            earnedCoins += 1;
        } else {

            earnedCoins+= getEquivalentCoins();
        }
        answerResults.add(1);
        coinsAnimation.ShowAwardPoint();
        Animation wrongLayoutAnimation = AnimationUtils.loadAnimation(this, R.anim.tada_step_10);
        if (option == 1) {

            option1Layout.setBackgroundResource(R.drawable.succinct_button_green_2dp);
            option1Layout.startAnimation(wrongLayoutAnimation);
            // The tick is decoded as a 24 dp square, scaled to pixels by density; the cross in
            // onIncorrect uses the same size.
            Bitmap bitmap = CAUtility.getBitmap(getResources(), R.drawable.tick,
                    (int)(24*density), (int) (24 * density));
            option1Image.setImageBitmap(bitmap);
            option1Image.setVisibility(View.VISIBLE);
        } else if (option == 2){
            option2Layout.setBackgroundResource(R.drawable.succinct_button_green_2dp);
            option2Layout.startAnimation(wrongLayoutAnimation);
            Bitmap bitmap = CAUtility.getBitmap(getResources(), R.drawable.tick,
                    (int)(24*density), (int) (24*density));
            option2Image.setImageBitmap(bitmap);
            option2Image.setVisibility(View.VISIBLE);
        }

        Timer nextScreenTimer = new Timer();
        // The TimerTask runs off the UI thread, so the view work is posted back with
        // runOnUiThread.
        nextScreenTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(getApplicationContext() == null) {
                            return;
                        }

                        /**
                         * Add all view animations
                         */
                        animateQuestionExit();
                    }
                });
            }
        }, 2100);
    }

    /**
     * Mirror of onCorrect for wrong or timed-out answers. It counts failedCoins in the same units,
     * records a 2, plays the wrong-answer sound and marks the slot with a cross; the exit follows
     * 2000 ms later.
     */
    public final void onIncorrect(int choice) {
        if (practiceGame == 0) {
            failedCoins += 1;
        } else {
            failedCoins += getEquivalentCoins();
        }
        answerResults.add(2);
        playIncorrectSound();
        Animation wrongLayoutAnimation = AnimationUtils.loadAnimation(this, R.anim.wobble);
        if (choice == 1) {

            option1Layout.setBackgroundResource(R.drawable.succinct_button_red_2dp);
            option1Layout.startAnimation(wrongLayoutAnimation);
            Bitmap bitmap = CAUtility.getBitmap(getResources(), R.drawable.cross,
                    (int)(24*density), (int) (24*density));
            option1Image.setImageBitmap(bitmap);
            option1Image.setVisibility(View.VISIBLE);
        } else if (choice == 2){
            option2Layout.setBackgroundResource(R.drawable.succinct_button_red_2dp);
            option2Layout.startAnimation(wrongLayoutAnimation);
            Bitmap bitmap = CAUtility.getBitmap(getResources(), R.drawable.cross,
                    (int)(24*density), (int) (24*density));
            option2Image.setImageBitmap(bitmap);
            option2Image.setVisibility(View.VISIBLE);
        }
        /**
         * Move on to the next question after a short pause
         */
        Timer nextScreenTimer = new Timer();
        nextScreenTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(getApplicationContext() == null) {
                            return;
                        }

                         /**
                         * Add all view animations
                         */
                        animateQuestionExit();
                    }
                });
            }
        }, 2000);

    }

    /**
     * Do a controlled exit from current question to next
     */
    public final void animateQuestionExit() {
        /**
         * Question Text anim
         */
        AlphaAnimation hideQuestionTitleAnimation = new AlphaAnimation(1f, 0f);
        // The question, sky and sun all fade over 500 ms; the options then slide out at 500 and
        // 600 ms offsets, and option two's end callback starts the next question.
        hideQuestionTitleAnimation.setDuration(500);
        hideQuestionTitleAnimation.setFillAfter(true);
        questionTitle.setVisibility(View.VISIBLE);
        questionTitle.startAnimation(hideQuestionTitleAnimation);

        /**
         * Background sky anim
         */
        AlphaAnimation hideBackgroundSkyAnimation = new AlphaAnimation(backgroundSky.getAlpha(), 0f);
        // Fades the sky from whatever alpha checkAnswer left, so it does not jump to full
        // brightness before fading.
        hideBackgroundSkyAnimation.setDuration(500);
        hideBackgroundSkyAnimation.setFillAfter(true);
        backgroundSky.setVisibility(View.VISIBLE);
        backgroundSky.startAnimation(hideBackgroundSkyAnimation);

        /**
         * Sun Layout anim
         */
        AlphaAnimation hideSunAnimation = new AlphaAnimation(1f, 0f);
        hideSunAnimation.setDuration(500);
        hideSunAnimation.setFillAfter(true);
        hideSunAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                sunLayout.clearAnimation();
                // Set to GONE so startQuestionTimer can show it again from its starting position.
                sunLayout.setVisibility(View.GONE);
            }
        });
        sunLayout.startAnimation(hideSunAnimation);

        //gradient
        AlphaAnimation hideSunGradientAnimation = new AlphaAnimation(1f, 0f);
        hideSunGradientAnimation.setDuration(500);
        hideSunGradientAnimation.setFillAfter(true);
        hideSunGradientAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                sunLayout.clearAnimation();
                sunGradientLayout.setVisibility(View.GONE);
            }
        });
        sunGradientLayout.startAnimation(hideSunGradientAnimation);
        /**
         * Option One Layout anim
         */
        TranslateAnim option1InAnimation = new TranslateAnim(0f, screenHeight * density, 0f, 0f);
        option1InAnimation.setDuration(500);
        option1InAnimation.setStartOffset(500);
        option1InAnimation.setFillAfter(true);
        option1InAnimation.setInterpolator(new OvershootInterpolator());
        option1InAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the slot's space in the layout; the next slide-in makes it
                // visible again when its animation starts.
                option1Layout.setVisibility(View.INVISIBLE);
            }
        });
        option1Layout.startAnimation(option1InAnimation);


        /**
         * Option Two Layout anim
         */
        TranslateAnim option2InAnimation = new TranslateAnim(0f, screenHeight * density, 0f, 0f);
        option2InAnimation.setDuration(500);
        option2InAnimation.setStartOffset(600);
        option2InAnimation.setFillAfter(true);
        option2InAnimation.setInterpolator(new OvershootInterpolator());
        option2InAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                option2Layout.setVisibility(View.INVISIBLE);
                // Only this callback moves the game forward, so any change to the exit timing must
                // keep it on the last animation to finish.
                showNextQuestion();
            }
        });
        option2Layout.startAnimation(option2InAnimation);
    }

    /**
     * Reads this level's object from the local database for the current organization and, when it
     * has a Questions array, shuffles it into questions. Without that key the start screen is
     * hidden, the update-app layout is shown, and questions stays empty, which onBackPressed
     * treats as a level with nothing to play.
     */
    public final void loadLevelData() {
        DatabaseInterface di = new DatabaseInterface(this);

        levelObject = new JSONObject();
        levelObject = di.getLocalSuccinctGameObjectByLevel(levelNumber, organization);
        questions = new JSONArray();
        if (!levelObject.has("Questions")) {
            startScreenLayout.clearAnimation();
            startScreenLayout.setVisibility(View.GONE);
            updateAppLayout.setVisibility(View.VISIBLE);
        } else {
            updateAppLayout.setVisibility(View.GONE);
            try {
                questions = levelObject.getJSONArray("Questions");
                // Shuffled once per launch, so a restart through restartActivity gives a new
                // order.
                questions = shuffleJsonArray(questions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shuffles the array in place and returns the same instance. Each position, from the last
     * down, swaps with a random index at or below it. Example for length 3: i=2 swaps with j in
     * 0..2, i=1 with j in 0..1, and i=0 can only swap with itself.
     */
    public static JSONArray shuffleJsonArray(JSONArray array)
            throws JSONException {
        // Implementing Fisher–Yates shuffle
        Random rnd = new Random();
        for (int i = array.length() - 1; i >= 0; i--) {
            int j = rnd.nextInt(i + 1);
            // Simple swap
            Object object = array.get(j);
            array.put(j, array.get(i));
            array.put(i, object);
        }
        return array;
    }

    /**
     * Loads the four effects once, and the play methods look them up by name in soundIds. onCreate
     * calls it before any tap can reach a play method.
     */
    public final void initSounds() {
        soundPlayer = new CASoundPlayer(this, 4);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("tap_low", soundPlayer.load(R.raw.tap_low1, 1));
    }

    /**
     * Queues the download of one audio file of the current level.
     */
    public final void downloadLevelAudio(String fileName) {
        // Nothing is queued until the service is bound. The file name is the audio index as text,
        // such as '2'.
        if(!serviceBound || downloadService == null) {
            return;
        }
        // Example: level 5 with file '2' saves to LISTENING_GAME_SOUND_SAVE_PATH + '5/2.mp3' and
        // downloads from BASE_PATH + '5/2.mp3'.
        String savePath = LISTENING_GAME_SOUND_SAVE_PATH + levelNumber + "/" + fileName + ".mp3";
        String url = BASE_PATH + levelNumber + "/" + fileName + ".mp3";
        downloadService.addDownload(url, savePath, this);
    }

    @Override
    public void onDownloadStarted() {
    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {
    }

    @Override
    public void onDownloadFinished(CADownload cdDownload) {
        // Each finished file adds one toward the four the level needs; the play button is enabled
        // only when the count equals 4.
        downloadedCount++;
        //After all of the assets are downloaded
        if (downloadedCount == 4) {
            startPlayButton.setText(getResources().getString(R.string.play));
            startPlayButton.setEnabled(true);
        }
    }

    @Override
    public void onDownloadFailed(Throwable throwable) {

    }

    @Override
    public void onSuccess(String cdDownload) {
    }

    @Override
    public void onError() {

    }

    public void playCorrectSound() {
        // All four play methods do nothing while soundEnabled is false.
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("coin_sound"));
        }
    }

    public void playIncorrectSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
        }
    }

    public void playTrumpetSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("trumpet"));
        }
    }

    public void playTapSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("tap_low"));
        }
    }

    /**
     * Creates the player on first use and starts the looping asset track only when it is not
     * already playing, so a repeated call does not reset a running track. onResume calls it on a
     * worker thread, because prepare blocks; any failure is swallowed and logged only in debug
     * mode.
     */
    public void startBackgroundSound() {
        try {
            if (backgroundPlayer == null) {
                backgroundPlayer = new MediaPlayer();
            }
            if (!backgroundPlayer.isPlaying()) {
                AssetFileDescriptor file = null;
                file = getAssets().openFd("sound/glassgame_bg.mp3");

                backgroundPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                backgroundPlayer.prepare();
                backgroundPlayer.start();
                backgroundPlayer.setLooping(true);
                // The asset descriptor is closed after setDataSource has read it and playback has
                // started.
                file.close();
            }
        } catch (Exception i) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(i);
            }
        }
    }

    /**
     * Pauses rather than stops, so the player keeps its state; onPause is what stops and releases
     * it.
     */
    public void stopBackgroundSound() {
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }
    }

    /** Synthesizes the text to an audio file for the given part and index. */
    public void saveAudio(String text, int index, int part) {
        // The text itself is used as the utterance id, so the completion callback receives the
        // spoken text.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
        File root = getFilesDir();
        // Example: level 3, part 2 and index 4 give <files dir>/Succinct Game/3/2/4.mp3.
        File directory = new File(root.getAbsolutePath() + "/Succinct Game/" + levelNumber + "/"+ part+"/");
        directory.mkdirs();
        String fileName = index + ".mp3";
        audioPath = directory.getAbsolutePath() + File.separator + fileName;
        // An existing file is reused, so each text is synthesized at most once per path.
        if(new File(audioPath).exists()){
            return;
        }
        tts.synthesizeToFile(text, params, audioPath);
        TextToSpeech.OnUtteranceCompletedListener audioComplete = new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String utteranceId) {
                // Reads the audioPath field when the callback runs, which holds the path set by
                // the latest saveAudio call.
                File audioFile = new File(audioPath);
                long audiolen = audioFile.length();
                if (!audioFile.exists()) {
                    System.out.println("gameDebug failed while creating fileTTS");
                }
            }
        };
        tts.setOnUtteranceCompletedListener(audioComplete);
    }

    /**
     * Prepares the start screen and wires the buttons used during the round and on the exit and
     * update screens. It sizes the sun, builds its glow and starts the pulsing play button.
     * answerResults is reset here, so this must run before the first question.
     */
    public final void setupStartScreen() {

        if (organization != 0) {
            // Organization games label the next button as a unit; other games label it as a
            // challenge.
            playNextChallengeButton.setText(getString(R.string.take_next_unit));
        } else {
            playNextChallengeButton.setText(getString(R.string.take_next_challenge));
        }

        answerResults = new ArrayList<>();
        // Set position of AlphaNumber Circle
        FrameLayout.LayoutParams sunParams =  (FrameLayout.LayoutParams) sunLayout.getLayoutParams();
        // The sun is a square as wide as the screen, with its top pushed up by half of (width + 40
        // dp), so it starts mostly above the visible area. Example: 360 dp at density 2 gives a
        // 720 px square and a top margin of -400 px.
        sunParams.topMargin = -1 * (int) ((screenWidth + 40) * density / 2);
        sunParams.width = (int) (screenWidth * density);
        sunParams.height = (int) (screenWidth * density);
        sunLayout.setLayoutParams(sunParams);

        FrameLayout.LayoutParams gradientParams =  (FrameLayout.LayoutParams) sunLayout.getLayoutParams();
        gradientParams.topMargin = -1 * (int) ((screenWidth + 40) * density / 2);
        gradientParams.width = (int) (screenWidth * density);
        gradientParams.height = (int) (screenWidth * density);
        sunGradientLayout.setLayoutParams(gradientParams);

        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {Color.parseColor("#CCFFFFFF"), Color.parseColor("#00FFFFFF") });

        // The glow's radius is half the screen width in pixels, fading from mostly opaque white to
        // transparent.
        g.setGradientRadius(screenWidth * density / 2);
        g.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        sunGradientLayout.setBackgroundDrawable(g);

        /**
         * Animate the Play button
         */
        Animation pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);
        pulseAnimation.setDuration(500);
        startPlayButton.startAnimation(pulseAnimation);

        startPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled first so a second tap cannot start the round twice.
                startPlayButton.setEnabled(false);
                /**
                 * Slide the play button down
                 */
                TranslateAnim slideDown = new TranslateAnim(0f, 0f, 0, screenHeight * density);
                slideDown.setDuration(600);
                slideDown.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The start screen is set to GONE once the button has slid away;
                        // onBackPressed then no longer treats the game as on its start screen.
                        startScreenLayout.clearAnimation();
                        startScreenLayout.setVisibility(View.GONE);

                        /**
                         * Once the play button has slid out of view, display the first question
                         */
                        showNextQuestion();
                    }
                });

                startPlayButton.startAnimation(slideDown);

                playTapSound();

                /**
                 * Slide up the black top header
                 */
                TranslateAnim slideUp = new TranslateAnim(0f, 0f, 0, -1 * screenHeight * density);
                slideUp.setDuration(600);
                findViewById(R.id.topHeader).startAnimation(slideUp);

                /**
                 * Fade out the image at the top
                 */
                AlphaAnimation fadeOutHeader = new AlphaAnimation(1f, 0f);
                fadeOutHeader.setDuration(600);
                fadeOutHeader.setFillAfter(true);
                findViewById(R.id.articleImage).startAnimation(fadeOutHeader);
            }
        });


        startScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //To prevent the click animation from reaching other clickable views
            }
        });

        /**
         * Click listeners for option one and two layouts/buttons
         */
        option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each slot passes its own number to checkAnswer; handleTimeUp reuses these
                // listeners.
                checkAnswer(1);
            }
        });

        option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });

        findViewById(R.id.continueReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue on the summary slides it out to the left and brings the end pop-up in
                // from the right.
                Animation fadeOutSummary = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.left_out);
                fadeOutSummary.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        summaryScreen.clearAnimation();
                        summaryScreen.setVisibility(View.GONE);
                    }
                });
                summaryScreen.startAnimation(fadeOutSummary);

                Animation fadeInPopUp = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.right_in);
                fadeInPopUp.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        endPopUpLayout.clearAnimation();
                    }
                });
                endPopUpLayout.startAnimation(fadeInPopUp);
            }
        });

        dismissPopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });

        startAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting again relaunches the activity with the same level and mode.
                restartActivity();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAfterTransition plays the shared-element return when the screen was opened
                // from practice; onCreate may have set a transition name on the article image for
                // this.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && calledFromPractice) {
                    finishAfterTransition();
                } else {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });

        updateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String packageName = getPackageName();
                try {
                    // Opens the store app's page for this package. If no app handles that scheme,
                    // it falls back to the web page, and a second failure is only logged in debug
                    // mode.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } catch (ActivityNotFoundException anfe) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    } catch (ActivityNotFoundException anff) {
                        if (CAUtility.isDebugModeOn) {
                            anff.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 512 with RESULT_OK is the pro purchase result. It marks the user as pro in
        // preferences, hides the non-pro layout and shows the purchase dialog.
        super.onActivityResult(requestCode, resultCode, data);
        // If the purchase was for pro version, then set it up
        if (requestCode == 512 && resultCode == RESULT_OK) {
            Preferences.put(SuccinctGame.this, "IS_PRO_USER", true);
            Preferences.put(getApplicationContext(), "PRO_PURCHASED_PLAN", "1 year");
            proPurchase.hideNonProLayout();
            String paymentID = Preferences.get(SuccinctGame.this, "PAYMENT_ID", "NA");
            String plan = "3 months";
            CAUtility.showProPlanPurchaseDialog(SuccinctGame.this, paymentID, plan, "HelloEnglishPro", "Hello English Pro");
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public final void showEndScreen() {
        // The summary is filled before the pop-up sequence, so it is ready when showEndPopup's
        // delayed reveal makes it visible.
        fillSummaryTable();
        showEndPopup();
    }

    @Override
    public void showEndPopup(){
        //Analytics
        sendCompletedAnalytics();
        // Reads the best score from before this round, so it runs before saveCoinsToDatabase
        checkScoreToUpdate();
        //TaskList score update
        saveCoinsToDatabase();
        updateTaskList();

        //Stop Background music
        stopBackgroundSound();

        //Show end popup
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, taskEndStrip.getY() - (screenHeight * density), 0);
        translateAnimation.setStartOffset(0);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        taskEndStrip.startAnimation(translateAnimation);
        taskEndStrip.setVisibility(View.VISIBLE);

        translateAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playTapSound();
                // After a 1000 ms pause the strip's height grows from its current size to the full
                // screen height.
                final ValueAnimator growAnimation = ValueAnimator.ofInt(taskEndStrip.getHeight(), (int)(screenHeight * density));
                growAnimation.setDuration(300);
                growAnimation.setStartDelay(1000);
                growAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final int val = (Integer) animation.getAnimatedValue();
                        taskEndStrip.getLayoutParams().height = val;
                        taskEndStrip.requestLayout();
                        // Alpha rises with height from 0.8 toward 1.0. Example: at half the screen
                        // height the alpha is 0.8 + 0.5 * 0.2 = 0.9.
                        float a = 0.8f + (val * 0.2f / (screenHeight * density));
                        taskEndStrip.setAlpha(a);
                    }
                });
                growAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        taskEndStrip.clearAnimation();
                        taskEndStrip.setVisibility(View.GONE);

                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endPopUpText);
                        coinsAnimation.showEndPopUpNextChallengeButton(playNextChallengeButton);
                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                        // The bonus row and homework text appear only for a homework task of this
                        // level that was not done when the activity started, and normal homework
                        // takes precedence when both apply. homeworkBonus is still 0 if the
                        // passing percent was not reached.
                        if ((hasNormalHomework && !normalHomeworkDone) || (hasRevisionHomework && !revisionHomeworkDone)) {
                            Log.d("HWSucc", "is revision ya normal ");
                            if (hasNormalHomework && !normalHomeworkDone) {
                                findViewById(R.id.bonusTableRow).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.bonus_score)).setText(homeworkBonus + " Coins");
                            } else if (hasRevisionHomework && !revisionHomeworkDone) {
                                Log.d("HWSucc", "Valll "+hasRevisionHomework+" ; "+revisionHomeworkDone);
                                findViewById(R.id.bonusTableRow).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.bonus_score)).setText(homeworkBonus + " Coins");
                            }
                            endPopUpText.setText(
                                    String.format(Locale.US, getResources().getString(R.string.coins_home_work),
                                            coinsAnimation.improvedScoreWithBonus));
                        }
                        endPopUpLayout.setVisibility(View.VISIBLE);

                        long delay = 0;

                        // Pause before the summary appears, picked by coin count and scaled by 30
                        // ms plus 1200 ms. Example: 3 coins uses entry 27, giving 27 * 30 + 1200 =
                        // 2010 ms; more than 11 coins uses the last entry, giving 3150 ms.
                        int[] delaySecs = {1,20,27,34,37,40,43,47,50,52,65};
                        /**
                         * Finding the number of coins earned = earnedCOins - lastHighestCoins
                         */
                        int coinsEarned = earnedCoins - lastHighestCoins;
                        // Only a round above the stored best delays the summary; otherwise the
                        // delay stays 0 and the summary appears at once.
                        if (coinsEarned > 0) {
                            if(earnedCoins > 11) {
                                delay = (delaySecs[10] * 30) + 1200;
                            } else if (earnedCoins > 0){
                                delay = (delaySecs[earnedCoins - 1] * 30) + 1200;
                            }

                        }

                        new Handler().postDelayed(new Runnable(){

                            @Override
                            public void run() {
                                // Reveals the summary and the review link once the coin
                                // animation's delay has passed.
                                findViewById(R.id.summaryScreen).setVisibility(View.VISIBLE);
                                reviewAgainText.setVisibility(View.VISIBLE);
                            }
                        }, delay);
                    }
                });
                growAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        reviewAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Review brings the summary back in from the left and slides the pop-up out to the
                // right, the reverse of the continue button.
                Animation fadeInSummary = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.left_in);
                fadeInSummary.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        summaryScreen.clearAnimation();
                        summaryScreen.setVisibility(View.VISIBLE);
                    }
                });
                summaryScreen.setVisibility(View.VISIBLE);
                summaryScreen.startAnimation(fadeInSummary);

                Animation fadeOutPopUp = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.right_out);
                fadeOutPopUp.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        endPopUpLayout.clearAnimation();
                    }
                });
                endPopUpLayout.startAnimation(fadeOutPopUp);

            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartActivity();
            }
        });

        playNextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlimited mode chains straight to the next level number in a new instance of
                // this activity. Other modes hand off to CAUtility.openNextChallenge with the
                // organization, the level and 13, the task type this class looks for in homework
                // lists.
                if (practiceGame == 0) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("succinctGameNumber", levelNumber + 1);
                    bundle.putInt("isPracticeGame", practiceGame);
                    Intent succinctGameIntent = new Intent(SuccinctGame.this, SuccinctGame.class);
                    succinctGameIntent.putExtras(bundle);
                    startActivity(succinctGameIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                } else {
                    CAUtility.openNextChallenge(SuccinctGame.this, organization, levelNumber, 13);
                }
            }
        });
    }

    public final void sendCompletedAnalytics() {
        // Unlimited-mode levels are reported offset by 1000. Example: level 7 sends number=1007
        // when practiceGame is 0, and number=7 otherwise.
        int totalContentCount = levelNumber;
        CAAnalyticsUtility.sendEvent("Games","SuccinctGame completed",("number="+(practiceGame == 0 ? totalContentCount + 1000 : totalContentCount)));
    }

    public final void showLastScore(){
        // The maximum is the number of questions that will be played (at most 10) times the coins
        // per answer. Example: 12 questions in unlimited mode give 10; a stored best of 6 then
        // shows the general text with 10, 6 and the 4 coins still available.
        int maxScore = Math.min(10, questions.length()) * (practiceGame == 0 ? 1 : getEquivalentCoins());
        int lastHighestCoins = getLastHighestEarnedCoins();
        System.out.println("maxScore: " + maxScore + "/" + getEquivalentCoins());
        // Clamped to maxScore, so a stored best above it takes the maximum branch.
        int scoreDifLast = Math.min(maxScore, lastHighestCoins);
        String firstText ;
        // A stored best of -1 means there is no earlier score, so only the maximum is shown.
        if (scoreDifLast <= -1 ) {
            firstText = getString(R.string.coins_game_last_score_0);
            firstText = String.format(Locale.US, firstText, maxScore);
        } else if (scoreDifLast == maxScore) {
            firstText = getString(R.string.coins_game_last_score_max);
            firstText = String.format(Locale.US, firstText, maxScore);
        } else {
            firstText = getString(R.string.coins_game_last_score_any);
            firstText = String.format(Locale.US, firstText,
                    maxScore, scoreDifLast, maxScore - scoreDifLast);
        }
        startScoreText.setVisibility(View.VISIBLE);
        startScoreText.setText(firstText);
    }

    public final void restartActivity() {
        // Relaunches this activity with the same level, mode, organization and practice flag, then
        // finishes the current one; the new instance reloads and reshuffles the questions.
        Bundle bundle = new Bundle();
        bundle.putInt("succinctGameNumber", levelNumber);
        bundle.putInt("isPracticeGame", practiceGame);
        bundle.putInt("organization", organization);
        bundle.putBoolean("calledFromPractice", calledFromPractice);
        Intent succinctGameIntent = new Intent(SuccinctGame.this, SuccinctGame.class);
        succinctGameIntent.putExtras(bundle);
        startActivity(succinctGameIntent);
        finish();
    }


    @Override
    public void finish() {
        super.finish();
        Log.d("SANGADS", "onFinish");
    }

    public final void fillSummaryTable() {

        // Adds one summary row per answered question. Row i reads questions[i], which matches
        // answerResults[i] because questions are shown in array order from index 0. Here the
        // middle part is underlined instead of highlighted, with no padding spaces.
        for (int i = 0; i < answerResults.size(); i++) {
            RelativeLayout row = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.succinctgame_summary_row, summaryTable, false);
            TextView question = (TextView) row.findViewById(R.id.question);
            TextView correctAnswer = (TextView) row.findViewById(R.id.correctAnswer);
            TextView coins = (TextView) row.findViewById(R.id.coins);
            try {
                String quest = questions.getJSONObject(i).getString("question");
                quest = quest.trim();
                String qArr[] = quest.split("\\$");


                if(qArr.length == 1) {
                    qArr = Arrays.copyOf(qArr, qArr.length + 2);
                    qArr[1] = "";
                    qArr[2] = "";
                } else if (qArr.length == 2){
                    qArr = Arrays.copyOf(qArr, qArr.length + 1);
                    qArr[2] = "";
                }


                // Example: 'I $am$ home' shows 'I am home', with 'am' underlined from index 2 to
                // 4.
                Spannable str = new SpannableString(qArr[0] + qArr[1] + qArr[2]);

                int index = qArr[0].length();
                UnderlineSpan span = new UnderlineSpan();
                str.setSpan(span, index, (index + qArr[1].length()), 0);


                question.setText(str);
                correctAnswer.setText(questions.getJSONObject(i).getString("correct"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A result of 1 means correct; anything else is shown as no coin, in red.
            if (answerResults.get(i) == 1) {
                coins.setText("+1 coin");
                coins.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            } else {
                coins.setText("0 coin");
                coins.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
            }
            summaryTable.addView(row);
        }
    }

    public final void updateTaskList() {
        //Task list score update
        if (practiceGame == 0) {
            System.out.println("gameDebug updateTaskList");
            dailyTask.updateCompletedTask("USUG-" + levelNumber);
        } else {
            if (organization != 0) {
                dailyTask.updateCompletedTask(organization + "SG-" + levelNumber);
            } else {
                dailyTask.updateCompletedTask("USUG-" + levelNumber);
            }
        }

    }

    // Stores the coins of this round if they beat the saved best
    public final void saveCoinsToDatabase() {
        DatabaseInterface di = new DatabaseInterface(this);
        // When the activity was opened from practice, completion and this round's coins are
        // broadcast locally before the database is touched.
        if (calledFromPractice) {
            Intent intent = new Intent("com.task.completed.status");
            intent.putExtra("completed", true);
            intent.putExtra("coins", earnedCoins);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        // The user id falls back from the email preference to the registration id preference and
        // then to a fixed string, the same chain that getLastHighestScore and updateScore use.
        String userId = Preferences.get(SuccinctGame.this, "USER_EMAIL", Preferences.get(SuccinctGame.this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        int savedCoins;
        // The record kind follows the mode: unlimited, organization or plain practice. Every score
        // method in this class makes the same three-way choice, and they must stay in step.
        if (practiceGame == 0) {
            savedCoins = di.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_UNLIMITED, levelNumber);
        } else if (organization != 0) {
            savedCoins = di.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_B2B, levelNumber, organization + "");
        } else {
            savedCoins = di.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME, levelNumber);
        }
        if (earnedCoins > savedCoins) {
            if (practiceGame == 0) {
                di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_UNLIMITED, levelNumber, earnedCoins);
            } else if (organization != 0) {
                di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_B2B, levelNumber, earnedCoins, organization + "");
            } else {
                di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME, levelNumber, earnedCoins);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views and extras are read first, then the homework flags and stored
        // best, then loadLevelData, showLastScore (which needs questions and lastHighestCoins),
        // setupStartScreen and initSounds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_succinct_game);

        // Locks the orientation the activity opened in, so a rotation does not recreate it
        // mid-round.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        density = getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Dimensions are kept in dp. Example: 1080 x 2160 px at density 2.75 gives about 393 x 785
        // dp.
        screenHeight = metrics.heightPixels / density;
        screenWidth = metrics.widthPixels / density;

        startScreenLayout = (RelativeLayout) findViewById(R.id.startScreenLayout);
        startPlayButton = (Button) findViewById(R.id.playButtonInStartPopup);
        sunLayout = (RelativeLayout) findViewById(R.id.sunLayout);
        sunGradientLayout = (RelativeLayout) findViewById(R.id.sunGradientLayout);
        backgroundSky = (View) findViewById(R.id.backgroundSky);
        questionTitle = (TextView) findViewById(R.id.questionTitle);
        option1Text = (TextView) findViewById(R.id.option1);
        option2Text = (TextView) findViewById(R.id.option2);
        option1Layout = (RelativeLayout) findViewById(R.id.option1Layout);
        option2Layout = (RelativeLayout) findViewById(R.id.option2Layout);
        option1Image = (ImageView) findViewById(R.id.option1Image);
        option2Image = (ImageView) findViewById(R.id.option2Image);
        startScoreText = (TextView) findViewById(R.id.startScoreText);
        exitPopupLayout = (RelativeLayout) findViewById(R.id.exitPopupLayout);
        dismissPopupText = (TextView) findViewById(R.id.dismis_popup);
        startAgainButton = (Button) findViewById(R.id.startAgainInQuitPopup);
        exitButton = (Button) findViewById(R.id.exitInQuitPopup);
        updateAppLayout = (RelativeLayout) findViewById(R.id.updateAppLayout);
        updateAppButton = (Button) findViewById(R.id.updateAppButton);

        dailyTask = new DailyTask(SuccinctGame.this, Defaults.getInstance(this));

        Bundle extras = getIntent().getExtras();

        // The extras bundle must be present. succinctGameNumber and isPracticeGame read 0 when
        // absent, calledFromPractice keeps its field default, and organization stays 0 unless its
        // key is present.
        levelNumber = extras.getInt("succinctGameNumber");
        practiceGame = extras.getInt("isPracticeGame");
        calledFromPractice = extras.getBoolean("calledFromPractice", calledFromPractice);

        if(extras.containsKey("organization")) {
            organization = extras.getInt("organization");
        }

        playNextChallengeButton = (Button) findViewById(R.id.playNextChallenge);
        playAgainButton = (Button) findViewById(R.id.playAgainButton);
        endPopUpText = (TextView) findViewById(R.id.endpopupText);
        endPopUpLayout = (RelativeLayout) findViewById(R.id.endPopUpLayout);
        taskEndStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);
        summaryScreen = (RelativeLayout) findViewById(R.id.summaryScreen);
        summaryTable = (LinearLayout) findViewById(R.id.summaryTable);
        reviewAgainText = (TextView) findViewById(R.id.reviewAgain);
        // The condensed sans-serif family is applied to all game text.
        Typeface typeBold = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        startPlayButton.setTypeface(typeBold);
        questionTitle.setTypeface(typeBold);
        option1Text.setTypeface(typeBold);
        option2Text.setTypeface(typeBold);
        playNextChallengeButton.setTypeface(typeBold);
        playAgainButton.setTypeface(typeBold);
        reviewAgainText.setTypeface(typeBold);
        reviewAgainText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        endPopUpText.setTypeface(typeBold);
        playNextChallengeButton.setTypeface(typeBold);

        coinsAnimation = new CoinsAnimation(this, this);
        // Tells the coin animation how many coins each correct answer is worth, matching what
        // onCorrect adds.
        if(practiceGame == 0) {
            coinsAnimation.updateEquivalentCoins(1);
        } else {
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        }

        // A transitionPosition extra names the article image for the shared-element transition
        // that finishAfterTransition reverses.
        if (extras.containsKey("transitionPosition") && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int position = extras.getInt("transitionPosition");
            findViewById(R.id.articleImage).setTransitionName("image_" + position);
        }

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        try{
            // Scans the homework list for a task of type 13 at this level. The default '{}' has no
            // HW array, so getJSONArray throws and the flags stay false; a matching entry sets
            // hasNormalHomework and copies its taskCompleted.
            JSONObject taskObject = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray taskList = taskObject.getJSONArray("HW");
            int taskType;
            for(int j=0;j<taskList.length();j++){
                taskType = Integer.valueOf(taskList.getJSONObject(j).getString("taskType"));
                passingPercent = Integer.valueOf(taskList.getJSONObject(j).getString("passingPercent"));
                if(taskType == 13 && levelNumber == taskList.getJSONObject(j).getInt("taskNumber")){
                    hasNormalHomework = true;
                    normalHomeworkDone = taskList.getJSONObject(j).getBoolean("taskCompleted");
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        try{
            // Same scan as above, for revision homework.
            JSONObject taskObject = new JSONObject(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK", "{}"));
            JSONArray taskList = taskObject.getJSONArray("HW");
            int taskType;
            for(int j=0;j<taskList.length();j++){
                taskType = Integer.valueOf(taskList.getJSONObject(j).getString("taskType"));
                passingPercent = Integer.valueOf(taskList.getJSONObject(j).getString("passingPercent"));
                if(taskType == 13 && levelNumber == taskList.getJSONObject(j).getInt("taskNumber")){
                    hasRevisionHomework = true;
                    revisionHomeworkDone = taskList.getJSONObject(j).getBoolean("taskCompleted");
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        DatabaseInterface di = new DatabaseInterface(this);
        System.out.println("gameDebug mLevelNumber: " + levelNumber);
        // Reads the stored best for this mode, using the same three record kinds as
        // saveCoinsToDatabase.
        if (practiceGame == 0) {
            lastHighestCoins = di.getUserEarningCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_UNLIMITED, levelNumber);
        } else {
            if (organization != 0) {
                lastHighestCoins = di.getUserEarningCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_B2B, levelNumber, organization + "");
            } else {
                lastHighestCoins = di.getUserEarningCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME, levelNumber);
            }

        }
        loadLevelData();
        showLastScore();
        setupStartScreen(); // Add all layouts and click listeners
        initSounds();

        try {
            CAAnalyticsUtility.sendScreenName(this, "SuccinctGame - " + levelNumber + " - " + Defaults.getInstance(this).fromLanguage);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }


        /**
         * Pro Purchase initialization
         * boolean to know if the user is pro or not.
         */
        isProUser = Preferences.get(getApplicationContext(), "IS_PRO_USER", false);

        // Only non-pro users get a ProPurchase, with this activity as its payment listener.
        if(!isProUser) {
            String succinctDescription = getString(R.string.succinct_pro_title) ;
            proPurchase = new ProPurchase(this, findViewById(R.id.rootView), succinctDescription, R.drawable.succinct_card, "SuccinctGame");
            proPurchase.setOnPaymentListener(this);
        } else {
            CAUtility.sendFirstProScreenName(getApplicationContext(), "SuccinctGame");
        }

        //task type
        task_id = ""+levelNumber;
        // Identifies this game through the inherited task fields: the level as id, a fixed type,
        // and the organization as text.
        task_type = "game-succinct";
        task_organization = ""+organization;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Starts the background track on a worker thread because preparing the player blocks. The
        // flag is cleared before the thread starts, and the thread checks it under the same lock
        // onPause uses, so a pause that gets there first keeps the track from starting.
        current = this;
        super.onResume();
        backgroundSoundPaused = false;
        if(soundEnabled) {
            // && binds tighter than ||, so this starts the track when there is no player or the
            // existing one is not playing.
            if(backgroundPlayer != null && !backgroundPlayer.isPlaying() || backgroundPlayer == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (SuccinctGame.this) {
                            if(backgroundSoundPaused) {
                                return;
                            }
                            startBackgroundSound();
                        }
                    }
                }).start();
            }
        }

    }

    @Override
    public void onPause() {
        current = null;

        super.onPause();
        // Setting the flag and releasing the player inside the lock keeps this from overlapping a
        // startBackgroundSound already running on the worker thread; the field is nulled so the
        // next onResume builds a fresh player.
        synchronized (this) {
            backgroundSoundPaused = true;
            if(backgroundPlayer != null) {
                if(backgroundPlayer.isPlaying()) {
                    backgroundPlayer.stop();
                }
                backgroundPlayer.release();
                backgroundPlayer = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // unbindService throws when nothing is bound; the error is caught and logged only in debug
        // mode.
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Throwable i) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(i);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Releases the sound player and coin animation and cancels the question clock, so its
            // thread does not keep running after the activity is gone.
            if (soundPlayer != null) {
                soundPlayer.release();
            }
            coinsAnimation.onDestroy();

            if(questionTimer != null) {
                questionTimer.cancel();
                questionTimer = null;
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Non-pro users get the default back behaviour. For pro users, an empty question list or a
        // visible start screen closes the activity; otherwise back toggles the exit pop-up, so a
        // first press opens it and a second closes it.
        if(!isProUser){ //Dealing with non-Pro users.

            super.onBackPressed();

            overridePendingTransition(R.anim.left_in, R.anim.right_out);

        } else {


            Log.d("SuccUpdate", "1: " + questions);
            if (questions.length() <= 0) {
                Log.d("SuccUpdate", "10");
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && calledFromPractice) {
                    finishAfterTransition();
                } else {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            } else {
                Log.d("SuccUpdate", "19898");

                if (startScreenLayout.getVisibility() == View.VISIBLE) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && calledFromPractice) {
                        finishAfterTransition();
                    } else {
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    }
                } else if (exitPopupLayout.getVisibility() == View.VISIBLE) {
                    Log.d("SuccUpdate", "2");
                    exitPopupLayout.setVisibility(View.GONE);
                } else {
                    Log.d("SuccUpdate", "3");
                    exitPopupLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestCoins;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    public int getEquivalentCoins(){
        // Coins per correct answer: 1 in unlimited mode, otherwise the value CoinsUtility gives
        // for this lesson number. onCorrect, onIncorrect, showLastScore and onCreate all rely on
        // it, so the coin units stay the same across a round.
        if (practiceGame == 0) {
            return 1;
        } else {
            return CoinsUtility.getEquivalentCoins(this, new String[]{"Lesson", String.valueOf(levelNumber)}, true);
        }
    }

    public void checkScoreToUpdate() {
        // Compares this round with the stored best, stores a higher score, applies any homework
        // bonus and writes the coins-won line plus feedback into the end pop-up text.
        int currScore = earnedCoins;
        int previousBestScore = getLastHighestScore();
        if (currScore > previousBestScore) {
            //Update only if current score is higher than previousBestScore
            updateScore(currScore);
        }

        // Both homework kinds are passed on; updateHomeWorkScore decides per task whether the
        // bonus is due.
        if(hasNormalHomework){
            updateHomeWorkScore("normal");
        }

        if(hasRevisionHomework){
            updateHomeWorkScore("revision");
        }

        String coinsWon = getString(R.string.coins_won);
        coinsWon = String.format(Locale.US, coinsWon, earnedCoins);
        String coinScoreFeedback = getScoreFeedback(currScore, failedCoins, previousBestScore);
        endPopUpText.setText(coinsWon + "\n" + coinScoreFeedback);
    }
    public int getLastHighestScore() {
        int lastHighestScore = 0;
        // Same record lookup as in onCreate, but using the preference-based user id chain instead
        // of UserEarning.getUserId.
        String userId = Preferences.get(SuccinctGame.this, "USER_EMAIL", Preferences.get(SuccinctGame.this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));

        DatabaseInterface di = new DatabaseInterface(this);
        if (practiceGame == 0) {
            lastHighestScore = di.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_UNLIMITED, levelNumber);
        } else {
            if (organization != 0) {
                lastHighestScore = di.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_B2B, levelNumber, organization + "");
            } else {
                lastHighestScore = di.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME, levelNumber);
            }
        }
        return lastHighestScore;
    }

    public void updateScore(int currScore) {
        // Writes the score without comparing it; checkScoreToUpdate calls this only for a score
        // above the stored best.
        String userId = Preferences.get(SuccinctGame.this, "USER_EMAIL", Preferences.get(SuccinctGame.this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface di = new DatabaseInterface(this);

        if (practiceGame == 0) {
            di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_UNLIMITED, levelNumber, currScore);
        } else {
            if (organization != 0) {
                di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_B2B, levelNumber, currScore, organization + "");
            } else {
                di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME, levelNumber, currScore);
            }

        }
    }

    public String getScoreFeedback(int currScore, int otherScore, int previousBestScore){
        // Picks the end-screen feedback. A previous best of -1 (no earlier score) grades by
        // percent correct: 7 right and 3 wrong give 70, which selects the 30–89 text. Equal and
        // lower scores use fixed texts; a higher score formats the previous best, the total
        // answered and the gain, so a best of 5 with 8 right and 2 wrong gives 5, 10 and 3.
        String coinScoreFeedback = null;

        if (currScore >= previousBestScore) {
            if (previousBestScore == -1) {
                //First time. Give feedback based on performance
                int percentTry = 0;
                try {
                    percentTry = currScore * 100 / (currScore + otherScore);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    } else {
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex=" + e.getClass() + "&msg=" + e.getMessage() + "&localizedMsg=" + e.getLocalizedMessage());
                    }
                }
                String firstScoreText;
                // A round with no answers gets 0 percent instead of a division by zero.
                if ((currScore + otherScore) == 0) {
                    percentTry = 0;
                } else {
                    percentTry = currScore * 100 / (currScore + otherScore);
                }
                if (percentTry < 30) {
                    firstScoreText = getString(R.string.coins_first_score_0_to_29);

                } else if (percentTry < 90) {
                    firstScoreText = getString(R.string.coins_first_score_30_to_89);

                } else {

                    firstScoreText = getString(R.string.coins_first_score_90_to_100);

                }
                coinScoreFeedback = String.format(Locale.US, firstScoreText, currScore);
            } else if (currScore == previousBestScore) {

                coinScoreFeedback = getString(R.string.coins_scored_equal);
                coinScoreFeedback = String.format(Locale.US, coinScoreFeedback, currScore);

            } else {
                // currScore > previousBestScore
                coinScoreFeedback = getString(R.string.coins_scored_higher);
                coinScoreFeedback = String.format(Locale.US, coinScoreFeedback, previousBestScore, currScore + otherScore, currScore - previousBestScore);
            }
        } else {
            coinScoreFeedback = getString(R.string.coins_scored_lower);
        }
        return coinScoreFeedback;
    }

    public void updateHomeWorkScore(String type){

        String userId = UserEarning.getUserId(this);
        int scored = getEarnedCoins();
        int fullScore = scored + getFailedToEarnedCoins();
        DatabaseInterface di = new DatabaseInterface(this);

        String homeTasks;
        if(type.equals("revision")){
            // The '[]' default is not a JSON object, so without saved homework the parse throws
            // and nothing is awarded.
            homeTasks = Preferences.get(SuccinctGame.this.getBaseContext(), "REVISION_DAILY_HOMEWORK", "[]");
        } else {
            homeTasks = Preferences.get(SuccinctGame.this.getBaseContext(), "DAILY_HOMEWORK", "[]");
        }
        try{
            JSONObject tasks = new JSONObject(homeTasks);
            String HWID = tasks.getString("HomeWorkId");
            JSONArray tasksHw = tasks.getJSONArray("HW");
            int taskType;
            for(int i=0;i<tasksHw.length();i++){
                taskType = Integer.valueOf(tasksHw.getJSONObject(i).getString("taskType"));
                if(taskType == 13){
                    int isPractice = 1;
                    if (tasksHw.getJSONObject(i).has("isPractice")) {
                        isPractice = tasksHw.getJSONObject(i).getInt("isPractice");
                    }

                    if(practiceGame == isPractice && levelNumber == tasksHw.getJSONObject(i).getInt("taskNumber")){
                        if(!tasksHw.getJSONObject(i).getBoolean("taskCompleted")){
                            int percentTry = scored*100/fullScore;
                            if(percentTry >= Integer.valueOf(tasksHw.getJSONObject(i).getString("passingPercent"))) {
                                int bonusCoins = tasksHw.getJSONObject(i).getInt("bonusCoins");

                                // A bonus of zero still counts, so the task is marked completed
                                // even when it pays nothing.
                                if(bonusCoins >= 0) {
                                    homeworkBonus = tasksHw.getJSONObject(i).getInt("bonusCoins");
                                    if(organization != 0) {
                                        di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_B2B_BONUS, levelNumber, tasksHw.getJSONObject(i).getInt("bonusCoins"), organization+"");
                                        // Bonus totals are kept as strings in preferences; each
                                        // one is parsed, increased by this bonus and written back.
                                        int temp = Integer.valueOf(Preferences.get(getApplicationContext(), type.equals("revision") ? "REVISION_DAILY_HOMEWORK_BONUS_EARNED" : "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                        temp += tasksHw.getJSONObject(i).getInt("bonusCoins");
                                        Preferences.put(SuccinctGame.this.getBaseContext(), type.equals("revision") ? "REVISION_DAILY_HOMEWORK_BONUS_EARNED" : "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(temp));
                                        // Marking the task completed in the saved JSON is what
                                        // stops a later round from paying the same bonus again.
                                        tasks.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                        Preferences.put(SuccinctGame.this.getBaseContext(), type.equals("revision") ? "REVISION_DAILY_HOMEWORK" : "DAILY_HOMEWORK", tasks.toString());


                                    } else if(type.equals("revision")){
                                        di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_REVISION_BONUS, levelNumber, tasksHw.getJSONObject(i).getInt("bonusCoins"), HWID);
                                        int temp = Integer.valueOf(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                        temp += tasksHw.getJSONObject(i).getInt("bonusCoins");
                                        Preferences.put(SuccinctGame.this.getBaseContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(temp));
                                        tasks.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                        Preferences.put(SuccinctGame.this.getBaseContext(), "REVISION_DAILY_HOMEWORK", tasks.toString());

                                    } else {
                                        di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_BONUS, levelNumber, tasksHw.getJSONObject(i).getInt("bonusCoins"), HWID);
                                        int temp = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                        temp += tasksHw.getJSONObject(i).getInt("bonusCoins");
                                        Preferences.put(SuccinctGame.this.getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(temp));
                                        tasks.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                        Preferences.put(SuccinctGame.this.getBaseContext(), "DAILY_HOMEWORK", tasks.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
