package com.SyleNex.practice.livequiz;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.views.TranslateAnim;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class LiveQuizGame extends CoinsAnimationActivity {
    public int questionIndex = 0;
    public int answerTimeout = 30;
    public JSONArray questions = new JSONArray();
    public Timer quizTimer;
    public long startTime;
    public long endTime;
    public int correctCount;
    public int currentQuestion;
    public int answeredCount;
    public float density;
    public LinearLayout optionsLayout;
    public int selectedAnswer = -1;
    public boolean revealed = false;
    public String currentQuestionId;
    public Handler hintHandler, answerHandler;
    public Handler autoAdvanceHandler;
    public int afterVideoTime = 3;

    public int pauseDuration = 30;
    public MediaPlayer answerPlayer;
    public int leftoverMs;
    public boolean finishing = false;
    public ValueAnimator glowAnimator;
    public Handler glowHandler;
    public int columnCount;
    public boolean glowPending = false;
    public String optionsJson;
    public int questionTextSize = 22;
    public int optionTextSize = 20;
    public int baseHeight = 150;
    public FinalLeaderboardTask audioLoadTask;
    public RelativeLayout emptyLayout;
    public String audioPath;
    public int completionCount = 0;
    public String shareImagePath;

    public final void showMessage(String message) {
        findViewById(com.razorpay.R.id.message).setVisibility(View.VISIBLE);
        ((TextView) findViewById(com.razorpay.R.id.message)).setText(message);
    }

    /**
     * Runs one question: it schedules the answer reveal after the timer, starts the answer clip,
     * the visible countdown and the 3-2-1 cue, then builds the shuffled option views.
     */
    public final void startCountdown() {
        // Cancelled so a reveal scheduled for an earlier question cannot fire.
        if(quizTimer != null) {
            quizTimer.cancel();
        }
        quizTimer = new Timer();
        int timer = 10 * 1000;
        try {
            // time1 is in seconds. For example, 15 gives 15000 ms, and without time1 the timer is
            // 10000 ms.
            if(questions.getJSONObject(questionIndex).has("time1")) {
                timer = questions.getJSONObject(questionIndex).getInt("time1") * 1000;
                if(glowPending) {
                    timer = correctCount;
                }
            }
            quizTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so all view work goes through
                    // runOnUiThread.
                    if(CAUtility.isActivityDestroyed(LiveQuizGame.this)) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            findViewById(R.id.counterTextContianer).setVisibility(View.GONE);
                            if(getWrongSoundPlayer(LiveQuizGame.this) != null)
                            getWrongSoundPlayer(LiveQuizGame.this).pause();
                            try{
                                // At timeout every option is greyed and disabled before the result
                                // is shown.
                                for(int i=0;i<getOptionsLayout(LiveQuizGame.this).getChildCount();i++) {
                                    getOptionsLayout(LiveQuizGame.this).getChildAt(i).findViewById(R.id.bgView).setBackgroundColor(Color.parseColor("#22000000"));
                                    getOptionsLayout(LiveQuizGame.this).getChildAt(i).setEnabled(false);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getOptionsLayout(LiveQuizGame.this).getChildAt(i).findViewById(R.id.bgView).getLayoutParams();
                                    params.width = (int) ((getAnimAlpha(LiveQuizGame.this)-48) * getScale(LiveQuizGame.this));
                                    getOptionsLayout(LiveQuizGame.this).getChildAt(i).findViewById(R.id.bgView).setLayoutParams(params);
                                    getOptionsLayout(LiveQuizGame.this).getChildAt(i).findViewById(R.id.bgView).invalidate();

                                    // A random start offset of 0 to 499 ms keeps the option bars
                                    // from moving in lockstep.
                                    int randomNo = (int) (Math.random() * 500);
                                    // Slides the bar from -w to -0.75w, where w is the width set
                                    // above. For w = 300 this is -300 to -225.
                                    TranslateAnimation anim = new TranslateAnim(-(getAnimAlpha(LiveQuizGame.this)-48) * getScale(LiveQuizGame.this), -((getAnimAlpha(LiveQuizGame.this)-48) * getScale(LiveQuizGame.this) * .75f), 0, 0);
                                    anim.setDuration(300);
                                    anim.setStartOffset(randomNo);
                                    final int finalI = i;
                                    anim.setAnimationListener(new CAAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // After the slide, the bar swings between -0.75w and
                                            // -0.85w without end. For w = 300 this is -225 to
                                            // -255.
                                            TranslateAnimation anim = new TranslateAnim((-(getAnimAlpha(LiveQuizGame.this)-48) * getScale(LiveQuizGame.this) * .75f), -((getAnimAlpha(LiveQuizGame.this)-48) * getScale(LiveQuizGame.this) * .85f), 0, 0);
                                            anim.setDuration(300);
                                            anim.setRepeatMode(Animation.REVERSE);
                                            anim.setRepeatCount(Animation.INFINITE);
                                            getOptionsLayout(LiveQuizGame.this).getChildAt(finalI).findViewById(R.id.bgView).startAnimation(anim);
                                        }
                                    });
                                    getOptionsLayout(LiveQuizGame.this).getChildAt(finalI).findViewById(R.id.bgView).startAnimation(anim);
                                }
                                try{
                                    // correctIndex is 1-based, while the child views are 0-based.
                                    getOptionsLayout(LiveQuizGame.this).getChildAt(getQuestionList(LiveQuizGame.this).getJSONObject(getQuestionIndex(LiveQuizGame.this)).getInt("correctIndex")-1).findViewById(R.id.bgView).setBackgroundColor(Color.parseColor("#5004f8c8"));
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                // Not waiting for a start means no option was tapped. A "0" result
                                // with an empty answer is sent. The flag is "true" only for the
                                // last question.
                                if(!isWaitingForStart(LiveQuizGame.this)) {
                                    sendAnswer(LiveQuizGame.this, "0", getQuestionList(LiveQuizGame.this).optJSONObject(getQuestionIndex(LiveQuizGame.this)).optString("questionId"), getQuestionIndex(LiveQuizGame.this) == getQuestionList(LiveQuizGame.this).length() - 1 ? "true" : "false", "0", 0);
                                    consumeAnswerCounter(LiveQuizGame.this);
                                }
                                // Cleared here so the next question's timeout again treats an
                                // untapped question as unanswered.
                                setWaitingForStart(LiveQuizGame.this, false);
                                // Only a value above 0 means an option was picked.
                                if(getSelectedOption(LiveQuizGame.this) > 0) {
                                    getOptionsLayout(LiveQuizGame.this).getChildAt(getSelectedOption(LiveQuizGame.this) - 1).findViewById(R.id.tick).setVisibility(View.VISIBLE);
                                }
                                // Selections are 1-based and correctIndex is at least 1, so having
                                // no selection always counts as wrong here.
                                if (getQuestionList(LiveQuizGame.this).getJSONObject(getQuestionIndex(LiveQuizGame.this)).getInt("correctIndex") != getSelectedOption(LiveQuizGame.this)) {
                                    playIncorrectSound();

                                    if (getSelectedOption(LiveQuizGame.this) > 0) {
                                        getOptionsLayout(LiveQuizGame.this).getChildAt(getSelectedOption(LiveQuizGame.this) - 1).findViewById(R.id.bgView).setBackgroundColor(Color.parseColor("#F2FE5C57"));
                                        ((ImageView) getOptionsLayout(LiveQuizGame.this).getChildAt(getSelectedOption(LiveQuizGame.this) - 1).findViewById(R.id.tick)).setImageResource(R.drawable.ic_close_black_24dp);
                                        ((ImageView) getOptionsLayout(LiveQuizGame.this).getChildAt(getSelectedOption(LiveQuizGame.this) - 1).findViewById(R.id.tick)).setColorFilter(Color.parseColor("#FE5C57"));
                                    }
                                } else {
                                    playCorrectSound();
                                    // Coins for this question come from the answers array at the
                                    // same index and add to the running total.
                                    setTimeOffset(LiveQuizGame.this, getTimeOffset(LiveQuizGame.this) + getAnswersArray(LiveQuizGame.this).getInt(getQuestionIndex(LiveQuizGame.this)));
                                    ((TextView) findViewById(R.id.coinsWon)).setText(getTimeOffset(LiveQuizGame.this) + " Coins Won");
                                    finishRound(LiveQuizGame.this);
                                    if(!isRoundActive(LiveQuizGame.this)){
                                        // Credits are added only when the round is no longer
                                        // active after finishRound.
                                        setCredits(LiveQuizGame.this, getCredits(LiveQuizGame.this) + getWatchersArray(LiveQuizGame.this).getDouble(getQuestionIndex(LiveQuizGame.this)));
                                        ((TextView) findViewById(R.id.creditsWon)).setText(String.format("%.2f", getCredits(LiveQuizGame.this)) + " Credits Won");
                                    }

                                }

                                if(getSlideLayout(LiveQuizGame.this).getVisibility() == View.GONE) {
                                    TranslateAnimation anim = new TranslateAnim(0, 0,
                                            (int) (50 * getScale(LiveQuizGame.this)), 0);
                                    anim.setDuration(300);
                                    getSlideLayout(LiveQuizGame.this).startAnimation(anim);
                                    getSlideLayout(LiveQuizGame.this).setVisibility(View.VISIBLE);
                                }
                                // video_time is in seconds as a string. For example, "12.5" with
                                // leftoverMs 500 gives wait = 12000 ms.
                                int wait = (int)((Float.valueOf(getQuestionList(LiveQuizGame.this).getJSONObject(getQuestionIndex(LiveQuizGame.this)).optString("video_time")) * 1000)) - leftoverMs;
                                if (getTeacherVideo(LiveQuizGame.this) != null) {
                                    try {
                                        getTeacherVideo(LiveQuizGame.this).start();
                                        int videoDelay = 0;
                                        // When no glow is pending, the pause is shifted by the gap
                                        // between video_start_time and the player's current
                                        // position. For example, a start time of 20.0 s and a
                                        // position of 18500 ms gives 1500 ms.
                                        if (!glowPending) {
                                            videoDelay = getTeacherVideo(LiveQuizGame.this).getCurrentPosition();
                                            videoDelay = (int) (Float.valueOf(getQuestionList(LiveQuizGame.this).getJSONObject(getQuestionIndex(LiveQuizGame.this)).optString("video_start_time")) * 1000) - videoDelay;
                                        }
                                        if (getUpdateHandler(LiveQuizGame.this) == null) {
                                            setUpdateHandler(LiveQuizGame.this, new Handler());
                                        }
                                        getUpdateHandler(LiveQuizGame.this).postDelayed(getPauseVideoTask(LiveQuizGame.this), videoDelay + wait);
                                        findViewById(R.id.glowGreenImage).setVisibility(View.INVISIBLE);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    if (getAnswerHandler(LiveQuizGame.this) == null) {
                                        setAnswerHandler(LiveQuizGame.this, new Handler());
                                    }
                                    // The glow is shown 4 s before the wait ends. If wait is under
                                    // 4000 ms the delay is negative and the task runs as soon as
                                    // the looper reaches it.
                                    getAnswerHandler(LiveQuizGame.this).postDelayed(getShowGlowTask(LiveQuizGame.this), wait - 4000);

                                    // The next question's text appears time2 seconds after the
                                    // reveal.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(CAUtility.isActivityDestroyed(LiveQuizGame.this)) return;
                                            try {
                                                showQuestionText(LiveQuizGame.this, getQuestionList(LiveQuizGame.this).optJSONObject(getQuestionIndex(LiveQuizGame.this)).optString("questionId"));
                                            }catch (Exception e){
                                                if(CAUtility.isDebugModeOn) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }, getQuestionList(LiveQuizGame.this).getJSONObject(getQuestionIndex(LiveQuizGame.this)).getInt("time2") * 1000);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }, timer);

            // The answer clip lines up with a 10 s countdown, so a shorter timer skips ahead. For
            // example, a 7000 ms timer seeks to 3000 ms. Timers of 10 s or more start the clip
            // from 0.
            if(!CAUtility.isActivityDestroyed(LiveQuizGame.this) && answerPlayer != null) {
                if(timer < 10 * 1000) {
                    answerPlayer.seekTo(10 * 1000 - timer);
                }else{
                    answerPlayer.seekTo(0);
                }
                answerPlayer.start();
            }

            if(!CAUtility.isActivityDestroyed(LiveQuizGame.this)) {
                findViewById(R.id.counterTextContianer).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.counterText)).setText(timer / 1000 + "");
                // Each tick parses the counter's own text and decrements it, so that text must
                // stay a plain integer. The first tick is after 1 s, and the timer cancels itself
                // at 0.
                final Timer countdownTimer = new Timer();
                countdownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (CAUtility.isActivityDestroyed(LiveQuizGame.this)) return;
                                int counter = Integer.parseInt(((TextView) findViewById(R.id.counterText)).getText().toString());
                                counter--;
                                if (counter <= 0) {
                                    countdownTimer.cancel();
                                    findViewById(R.id.counterTextContianer).setVisibility(View.GONE);
                                } else {
                                    ((TextView) findViewById(R.id.counterText)).setText(counter + "");
                                }
                            }
                        });
                    }
                }, 1000, 1000);
            }

            Handler mHandler;
            mHandler = new Handler();
            // The 3-2-1 clip plays 3 s before the answer reveal. A timer under 3000 ms gives a
            // negative delay, so it plays at once.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnswer(LiveQuizGame.this, getCurrentSubtitle(LiveQuizGame.this) + "counter_3_2_1.mp3", false);
                }
            }, timer - 3000);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            selectedAnswer = -1;
            setQuestionText(questions.getJSONObject(questionIndex).getString("question"));

            optionsLayout.removeAllViews();
            JSONArray optionsArray = questions.getJSONObject(questionIndex).getJSONArray("options");
            // Keeps the option order from before the shuffle.
            optionsJson = optionsArray.toString();
            // The answer text is read before shuffling and matched back afterwards, so
            // correctIndex in the question JSON is rewritten to the shuffled 1-based position. The
            // reveal and the click handlers read this rewritten value. With duplicate option
            // texts, the first case-insensitive match wins.
            String answer = optionsArray.getString(questions.getJSONObject(questionIndex).getInt("correctIndex") - 1);
            // The lookup loop below assumes optionsArray has been reordered in place.
            shuffleJsonArray(optionsArray);
            for(int i=0;i<optionsArray.length();i++){
                if(answer.equalsIgnoreCase(optionsArray.getString(i))){
                    questions.getJSONObject(questionIndex).put("correctIndex", i+1);
                    break;
                }
            }
            for (int i = 0; i < optionsArray.length(); i++) {
                final View mView = LayoutInflater.from(this).inflate(R.layout.listitem_live_quiz_options, optionsLayout, false);
                final int finalI = i;
                ((TextView) mView.findViewById(R.id.option)).setText(optionsArray.getString(i));
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // All options are disabled after the first tap, so only one answer is sent
                        // per question.
                        for (int j = 0; j < getOptionsLayout(LiveQuizGame.this).getChildCount(); j++) {
                            getOptionsLayout(LiveQuizGame.this).getChildAt(j).setEnabled(false);
                        }
                        mView.findViewById(R.id.outerContainer).setBackgroundResource(R.drawable.card_c6afe9_shadow);
                        playTapSound();
                        // Set before sending so that the timeout path does not send a second, "0"
                        // result for this question.
                        setWaitingForStart(LiveQuizGame.this, true);
                        // Stored 1-based, to match correctIndex.
                        setSelectedOption(LiveQuizGame.this, finalI + 1);
                        String answerSent = ((TextView) mView.findViewById(R.id.option)).getText().toString();
                        try {
                            // The option index is compared against the shuffled correctIndex. A
                            // wrong pick uses up an answer counter and sends "-1", and a right one
                            // sends "1".
                            if (getQuestionList(LiveQuizGame.this).getJSONObject(getQuestionIndex(LiveQuizGame.this)).getInt("correctIndex")-1 != finalI) {
                                consumeAnswerCounter(LiveQuizGame.this);
                                sendAnswer(LiveQuizGame.this, "-1", getQuestionList(LiveQuizGame.this).optJSONObject(getQuestionIndex(LiveQuizGame.this)).optString("questionId"), getQuestionIndex(LiveQuizGame.this) == getQuestionList(LiveQuizGame.this).length() - 1 ? "true" : "false", answerSent, 0);
                            }else{
                                sendAnswer(LiveQuizGame.this, "1", getQuestionList(LiveQuizGame.this).optJSONObject(getQuestionIndex(LiveQuizGame.this)).optString("questionId"), getQuestionIndex(LiveQuizGame.this) == getQuestionList(LiveQuizGame.this).length() - 1 ? "true" : "false", answerSent, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                optionsLayout.addView(mView);
                mView.measure(0,0);
                // The view's height is 0 until it has been laid out, so the background is sized
                // 100 ms later.
                optionsLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mView.measure(0,0);
                        System.out.println("mView.getHeight():"+mView.getHeight());
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView.findViewById(R.id.bgView).getLayoutParams();
                        params.height = mView.getHeight();
                        mView.findViewById(R.id.bgView).setLayoutParams(params);
                    }
                }, 100);


            }

            // Sizes are reset first so each question's adjustment starts from the defaults, not
            // from the previous question's result.
            questionTextSize = 22;
            optionTextSize = 20;
            adjustTextSizes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Typeface font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        CAUtility.setFontToAllTextView(this, optionsLayout, font);

        // Called only after the options have been built.
        startQuestionTimer();
    }

    /**
     * getUserImageLink returns the image URL, a fallback drawable id, and whether the URL is a
     * server image.
     */
    public final void loadUserImage() {
        ImageView userImage = (ImageView) findViewById(R.id.userImage);

        Object[] urlDetails = CAUtility.getUserImageLink(getApplicationContext(), (int) (300 * density), (int) (300 * density));
        String imageUrl = (String) urlDetails[0];
        int defaultImage = (Integer) urlDetails[1];
        boolean serverImage = (Boolean) urlDetails[2];

        if(CAUtility.isValidString(imageUrl)){
            if(serverImage) {
                // Glide.with fails for a destroyed activity, so each branch checks first.
                if(CAUtility.isActivityDestroyed(this)) {
                    return;
                }
                Glide.with(this).load(imageUrl).apply(new RequestOptions().placeholder(R.drawable.person)).apply(RequestOptions.circleCropTransform()).into(userImage);
            } else {
                if(CAUtility.isActivityDestroyed(this)) {
                    return;
                }
                // Images that are not on the server skip both disk and memory caches, so the file
                // is re-read on every load.
                Glide.with(this).load(imageUrl).apply(new RequestOptions().placeholder(R.drawable.person).diskCacheStrategy(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.circleCropTransform()).into(userImage);
            }
        }else if(defaultImage > 0){
            if(CAUtility.isActivityDestroyed(this)) {
                return;
            }
            Glide.with(this).load(defaultImage).apply(new RequestOptions().placeholder(R.drawable.person).diskCacheStrategy(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.circleCropTransform()).into(userImage);
        }
    }
}
