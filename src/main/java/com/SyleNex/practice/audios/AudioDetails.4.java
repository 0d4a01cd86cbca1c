package com.SyleNex.practice.audios;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.entity.AudioQuestion;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Audio practice screen that plays a track and asks up to three timed questions. It handles media
 * player callbacks, seek bar changes and clicks itself.
 */
public class AudioDetails extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 526;

    public RelativeLayout           backLayout;
    public LinearLayout             footerLayout;
    public int                      answerStatus;
    public boolean                  isFinished;
    public RelativeLayout           bottomBar;
    public int                      currentIndex;
    public Timer                    autoNextTimer;
    public Intent                   shareIntent;
    public int                      coinReward;
    public WordMeaningTask          downloadTask;
    public int                      questionId;
    public Button                   resultButton1;
    public Button                   resultButton2;
    public TextView                 scoreText;
    public Button                   resultButton3;
    public ImageView                resultIcon1;
    public ImageView                resultIcon2;
    public ImageView                resultIcon3;
    public TextView                 coinText1;
    public TextView                 coinText2;
    public TextView                 coinText3;
    public RelativeLayout           resultLayout;
    public MusicControlNotificationService musicService;
    public boolean                  isPracticeMode;
    public RelativeLayout           questionLayout;
    public LinearLayout             answerLayout;
    public int                      duration;
    public Button                   answerButton1;
    public SeekBar                  seekBar;
    public Button                   answerButton2;
    public RelativeLayout           coinLayout;
    public Button                   answerButton3;
    public TextView                 actionText;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public View                     playPauseButton;
    public ArrayList<Integer>       questionOrder;
    public Timer                    progressTimer;
    public boolean                  isBufferComplete;
    public Timer                    blinkTimer;
    public Timer                    positionTimer;
    public RelativeLayout           shareLayout;
    public TimerTask                positionTask;
    public Timer                    animationTimer;
    public ScrollView               scrollView;
    public TranslateAnim            progressAnimation;
    public JSONArray                questionsArray;
    public JSONArray                optionsArray;
    public LinearLayout             contentLayout;
    public String                   activityId                 = "1";
    public int                      animationDuration          = 20000;
    public int                      blinkDelay                 = 17000;
    public int                      playedMillis               = 0;
    public int                      correctOption              = 0;
    public boolean                  isExiting                  = false;
    public int                      earnedCoins                = 0;
    public int                      scoreTextOffset            = 0;
    public boolean                  dailyHomeworkPending       = false;
    public int                      audioSource                = 0;
    public boolean                  showFloatingPlayer         = false;

    /**
     * Any running updater is stopped first, so only one ProgressTask ticks. It starts after 100 ms
     * and repeats every 100 ms.
     */
    public final void startPositionUpdater() {
        stopPositionUpdater();
        System.out.println("devuser startPositionUpdater");

        positionTimer = new Timer();
        positionTask = new ProgressTask();
        positionTimer.schedule(positionTask, 100, 100);
    }

    /**
     * Disables all three answer buttons first, so a second tap cannot score the same question
     * again. It then stops the countdown and the blinking, and switches tab after a pause.
     */
    public final void checkAnswer(int option)
    {
        answerButton1.setEnabled(false);
        answerButton2.setEnabled(false);
        answerButton3.setEnabled(false);

        if(correctOption == option)
        {
            //Correct Answer
            onCorrect(option);
        }
        else
        {
            //Wrong Answer
            onIncorrect(option);
        }
        try
        {
            // progressTimer is created only when animationDuration >= playedMillis, so it can be
            // null here. The catch covers that case and lets blinkTimer and the animation still be
            // handled below.
            progressTimer.cancel();
            blinkTimer.cancel();
        }
        catch (Exception e) {
            CAUtility.printStackTrace("AudioDetails", e);
        }

        try
        {
            progressAnimation.pause();
        }
        catch (Exception e) {
            CAUtility.printStackTrace("AudioDetails", e);
        }

        answerLayout.setBackgroundResource(R.color.black_22);

        // Timer runs on a background thread, so the tab switch is posted back with runOnUiThread.
        // It happens 1500 ms after the answer is coloured.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The last entry of the question order names the current tab (1, 2 or 3).
                        // Any other value leaves the tab unchanged.
                        if((Integer) getQuestionOrder(AudioDetails.this).get(getQuestionOrder(AudioDetails.this).size()-1)==1)
                        {
                            selectTab(AudioDetails.this,getTabOneLayout(AudioDetails.this));
                        }
                        else if((Integer) getQuestionOrder(AudioDetails.this).get(getQuestionOrder(AudioDetails.this).size()-1)==2)
                        {
                            selectTab(AudioDetails.this,getTabTwoLayout(AudioDetails.this));
                        }
                        else if((Integer) getQuestionOrder(AudioDetails.this).get(getQuestionOrder(AudioDetails.this).size()-1)==3)
                        {
                            selectTab(AudioDetails.this,getTabThreeLayout(AudioDetails.this));
                        }
                    }
                });

            }
        }, 1500);
    }

    public float densityScale        = 0.0f;
    public float baseHeight          = 0.0f;
    public float baseWidth           = 0.0f;
    /**
     * Colours the result row of the current tab green or red and shows the coins won. It then
     * shrinks the view, and SlideOutListener takes over when that ends.
     */
    public final void showAnswerResult(final View view)
    {
        if(questionOrder.get(questionOrder.size()-1)==1)
        {
            if(!isFinished) {
                // answerHistory entries are [tab, flag], as built in onCorrect; a flag of 1 means
                // the answer was correct.
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    resultButton1.setBackgroundResource(R.color.ca_green);
                    resultIcon1.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinReward));
                } else {
                    resultButton1.setBackgroundResource(R.color.ca_red);
                    resultIcon1.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
            else
            {
                // Once isFinished is set, the row reflects answerStatus instead, and the icon and
                // coin text are hidden.
                resultIcon1.setVisibility(View.INVISIBLE);
                coinText1.setVisibility(View.INVISIBLE);
                if(answerStatus==1)
                {
                    resultButton1.setBackgroundResource(R.color.ca_green);
                    resultIcon1.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinReward));
                }
                else
                {
                    resultButton1.setBackgroundResource(R.color.ca_red);
                    resultIcon1.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }

        }
        else if(questionOrder.get(questionOrder.size()-1)==2)
        {
            if(!isFinished) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    resultButton2.setBackgroundResource(R.color.ca_green);
                    resultIcon2.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinReward));
                } else {
                    resultButton2.setBackgroundResource(R.color.ca_red);
                    resultIcon2.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
            else {
                resultIcon2.setVisibility(View.INVISIBLE);
                coinText2.setVisibility(View.INVISIBLE);
                if(answerStatus==1)
                {
                    resultButton2.setBackgroundResource(R.color.ca_green);
                    resultIcon2.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinReward));
                }
                else
                {
                    resultButton2.setBackgroundResource(R.color.ca_red);
                    resultIcon2.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
        }
        else if(questionOrder.get(questionOrder.size()-1)==3)
        {
            if(!isFinished) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    resultButton3.setBackgroundResource(R.color.ca_green);
                    resultIcon3.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinReward));
                } else {
                    resultButton3.setBackgroundResource(R.color.ca_red);
                    resultIcon3.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
            else {
                resultIcon3.setVisibility(View.INVISIBLE);
                coinText3.setVisibility(View.INVISIBLE);
                if(answerStatus==1)
                {
                    resultButton3.setBackgroundResource(R.color.ca_green);
                    resultIcon3.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinReward));
                }
                else
                {
                    resultButton3.setBackgroundResource(R.color.ca_red);
                    resultIcon3.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
        }


        questionLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        // The view shrinks from baseWidth*baseHeight to a third of it. For example, base 300 x 2
        // goes from 600 to 200 in 300 ms.
        final	int targetWidth	= (int)(baseWidth*baseHeight/3);
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int)(baseWidth*baseHeight), targetWidth);
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();

                view.getLayoutParams().width = val;
                // Height scales with width, so it ends at 100 * aspect ratio. With a ratio of 0.5,
                // height goes from 150 at the start to 50 at the end.
                view.getLayoutParams().height = (int) ((val*100*getAspectRatio(AudioDetails.this))/targetWidth);
                view.requestLayout();
            }
        });
        // The listener is given the tab number, so it knows which row slid out.
        valueAnimator.addListener(new SlideOutListener(this,view,questionOrder.get(questionOrder.size()-1)));
        valueAnimator.start();
    }

    /**
     * Slides the answer layout down by densityScale * baseHeight * 0.7 over animationDuration
     * (20000 ms by default). playedMillis shortens only the timers, not the slide.
     */
    public final void startProgressAnimation()
    {
        float toYDelta = densityScale * baseHeight *0.7f;
        progressAnimation = new TranslateAnim(0, 0, 0, toYDelta);
        progressAnimation.setStartOffset(0);
        progressAnimation.setDuration(animationDuration);
        progressAnimation.setFillAfter(true);
        answerLayout.setVisibility(View.VISIBLE);
        answerLayout.startAnimation(progressAnimation);

        if(animationDuration>=playedMillis) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleTimeOut(AudioDetails.this);
                        }
                    });

                }
            }, Math.max(0, animationDuration - playedMillis));
        }


        animationTimer = new Timer();
        animationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread, adding 50 ms to the elapsed count on every 50 ms
                // tick.
                setElapsedMillis(AudioDetails.this, getElapsedMillis(AudioDetails.this)+50);
            }
        },0,50);

        blinkTimer = new Timer();

        // blinking starts once the remaining time passes the warning point
        int startDelay = blinkDelay-playedMillis>=0?(blinkDelay-playedMillis):0;
        // Each tick flips blinkState, so the controls alternate every 100 ms. With the defaults
        // and nothing played, blinking covers the last 3000 ms of the 20000 ms countdown.
        blinkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(blinkState==0)
                        {
                            getControlsContainer(AudioDetails.this).setBackgroundResource(R.color.black_22);
                            blinkState = 1;
                        }
                        else {
                            getControlsContainer(AudioDetails.this).setBackgroundResource(R.color.ca_red);
                            blinkState = 0;
                        }
                    }
                });
            }
        },startDelay,100);
    }

    public int blinkState = 0;
    /**
     * Can be called when no timer exists. Nulling the field lets startPositionUpdater create a
     * fresh Timer, since a cancelled Timer cannot be rescheduled.
     */
    public final void stopPositionUpdater() {
        System.out.println("devuser stopPositionUpdater");
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * An interstitial is requested only when audioSource is 0, after the activity has finished.
     * The placement depends on the user: day-zero first, then week-zero, otherwise the unlimited
     * practice key.
     */
    @Override
    public void finish() {
        super.finish();

        if(audioSource == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isDayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
                    boolean isWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());

                    if (isDayZeroUser) {
                        AdsSingletonClass.showAD(getApplicationContext(), "day0_unit_other");
                    } else if (isWeekZeroUser) {
                        AdsSingletonClass.showAD(getApplicationContext(), "week0_unit_other");
                    } else {
                        AdsSingletonClass.showAD(getApplicationContext(), "interstitial_unlimited_practice_key");
                    }
                }
            }, 0);
        }
    }

    /**
     * After 600 ms the label rises by twice scoreTextOffset over 300 ms. It is then hidden, and
     * devices that cannot animate get the minimal lesson animation instead.
     */
    public final void animateRewardLabel(){
        scoreText.setVisibility(View.VISIBLE);

        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -(scoreTextOffset * 2));
        animation.setStartOffset(600);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new CAAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation1) {
                getScoreText(AudioDetails.this).clearAnimation();
                getScoreText(AudioDetails.this).setVisibility(View.GONE);

                if(!DeviceUtility.canAnimate(AudioDetails.this)) {
                    showMinimalAnimationForLessons2();
                }
            }
        });
        scoreText.startAnimation(animation);
    }

    @Override
    public boolean isHomeWork() {
        return dailyHomeworkPending;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached on return from the overlay permission screen; handleOverlayPermission decides
        // what follows.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            Settings.canDrawOverlays(this);
            handleOverlayPermission();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Back is handled in a fixed order. An open share layout closes first. In practice mode with
     * the answer already given, the selected tab is shown. Only after that does the screen leave.
     */
    @Override
    public void onBackPressed() {

        if(shareLayout.getVisibility()==View.VISIBLE)
        {
            hideShareLayout();
            return;
        }

        if(isPracticeMode && !answerButton1.isEnabled())
        {
            showSelectedTab();
            return;
        }

        // In practice mode with the question still open, this taps a button that is not
        // correctOption: option 2 when 1 is correct, otherwise option 1. isExiting is set before
        // the tap. The method returns without leaving.
        if(isPracticeMode)
        {
            isExiting = true;
            if(correctOption==1)
            {
                if(Build.VERSION.SDK_INT>=15)
                {
                    answerButton2.callOnClick();
                }
                else {
                    answerButton2.performClick();
                }
            }
            else if(correctOption==2)
            {
                if(Build.VERSION.SDK_INT>=15)
                {
                    answerButton1.callOnClick();
                }
                else {
                    answerButton1.performClick();
                }
            }
            else if(correctOption==3)
            {
                if(Build.VERSION.SDK_INT>=15)
                {
                    answerButton1.callOnClick();
                }
                else {
                    answerButton1.performClick();
                }
            }
            return;
        }

        // It leaves normally unless it was opened from a link and not from the app. In that case,
        // and while not exiting, finishAffinity closes the whole task.
        try {
            boolean isCalledFromLink = getIntent().getBooleanExtra("isFromLink", false);
            String isCalledFromApp;
            // getExtras() returns null when the intent has no extras. The resulting exception
            // lands in the catch, which simply finishes.
            if(getIntent().getExtras().containsKey("isCalledFromApp")) {
                isCalledFromApp = getIntent().getStringExtra("isCalledFromApp");
            }
            else
            {
                isCalledFromApp = "false";
            }

            Log.d("ArticleBackPress", "isFromLink is ; "+isCalledFromLink + " ; "+isExiting + " ; "+isCalledFromApp);

            if (!isCalledFromLink || isExiting || !isCalledFromApp.equals("false")) {
                super.onBackPressed();
            } else {
                ActivityCompat.finishAffinity(this);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            finish();
        }

        // This cleanup runs after leaving has already been requested. It cancels the auto-next
        // timer and stops any text-to-speech.
        try {
            if (null != autoNextTimer) {
                autoNextTimer.cancel();
                autoNextTimer = null;
            }
        } catch (Exception e1) {
            CAUtility.printStackTrace("AudioDetails", e1);
        }
        isExiting = true;
        CATTSUtility.stopSpeakingLearningLanguageWords();

        // When the floating player is enabled, the main screen is opened with musicFloatingService
        // set to "true".
        if(showFloatingPlayer)
        {
            Intent intent=new Intent(this, NewMainActivity.class);

            Bundle extras		= new Bundle();
            extras.putString("musicFloatingService", "true");
            intent.putExtras(extras);

            startActivity(intent);
        }

        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // A duration of -1 makes the buffer percent itself the secondary progress. Otherwise it is
        // scaled: with a duration of 200 and 50 percent, the mark is at 100.
        if(this.duration == -1)
            seekBar.setSecondaryProgress(percent);
        else
            seekBar.setSecondaryProgress(this.duration*percent/100);

        if(percent == 100){
            if(isBufferComplete == true)
                return;

        }
        else
            isBufferComplete = false;

    }

    @Override
    public void onClick(View view) {
        if(view == playPauseButton)
        {
            // A missing service or player counts as not playing, so the tap tries to resume.
            if(musicService!=null && musicService.mediaPlayer!=null && musicService.mediaPlayer.isPlaying()) {
                try
                {
                    pausePlayback();
                }
                catch (Exception e)
                {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace("AudioDetails", e);
                    }
                }

            } else {
                try
                {
                    resumePlayback();
                }
                catch (Exception e)
                {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace("AudioDetails", e);
                    }
                }
            }
        }
        else if(view == backLayout)
        {
            isExiting = true;
            onBackPressed();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        handlePlaybackComplete();
    }

    /**
     * Records [tab, 1] in answerHistory, which showAnswerResult reads later. It also logs the
     * event and adds coinReward to earnedCoins before the question status is saved.
     */
    public final void onCorrect(int option)
    {
        ArrayList<Integer> answerEntry = new ArrayList<>();
        answerEntry.add(questionOrder.get(questionOrder.size()-1));
        answerEntry.add(1);
        answerHistory.add(answerEntry);

        String response;
        if(option==1)
        {
            answerButton1.setBackgroundResource(R.color.ca_green);
            response = answerButton1.getText().toString();
        }
        else if(option==2)
        {
            answerButton2.setBackgroundResource(R.color.ca_green);
            response = answerButton2.getText().toString();
        }
        else if(option==3)
        {
            answerButton3.setBackgroundResource(R.color.ca_green);
            response = answerButton3.getText().toString();
        }
        else
        {
            response = "";
        }
        // The logged response is capped at 31 characters, so a 40-character option sends only its
        // first 31. It is empty when option is not 1 to 3.
        String trimmedResponse = response.substring(0, Math.min(response.length(), 31));

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("actvity_id", activityId);
            params.put("question_id", "" + questionId);
            params.put("response", trimmedResponse);
            params.put("isCorrect", "1");
            CAUtility.event(getApplicationContext(), "Audio_question_response", params);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        earnedCoins += coinReward;

        // The database write runs on its own thread to keep it off the UI thread. Its failures are
        // only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AudioQuestion.updateQuestionStatus(getAudioId(AudioDetails.this), String.valueOf(questionId), 1, null);
                } catch (Exception e) {
                    CAUtility.printStackTrace("AudioDetails", e);
                }
            }
        }).start();

        runCoinAnimation(String.valueOf(coinReward));
    }

}
