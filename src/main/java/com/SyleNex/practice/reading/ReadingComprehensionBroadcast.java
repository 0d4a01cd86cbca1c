/*
 * Runs a timed three-question reading quiz over one passage and awards coins for each correct
 * answer. onCreate reads the passage and questions from the conv_data extra and wires the buttons.
 * Each round follows a fixed chain. showQuestion expands the tapped question tile, then
 * startQuestionTimer starts the countdown. checkAnswer or handleTimeOut records the outcome,
 * showAnswerResult shrinks the tile back, and the SlideOutListener and ResetListener chain ends in
 * startNextQuestion, which opens the next unanswered question or ends the round.
 * answeredQuestions, whose last entry is always the open question, and answerHistory, which holds
 * the outcomes, are shared by every step; once all three are done, showRoundResults and
 * showEndPopup save the coins and show the summary.
 */
package com.SyleNex.practice.reading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Showing reaing comprehension broadcast type messages
 *
 */

public class ReadingComprehensionBroadcast extends CoinsAnimationActivity {

    private TextView headingText;
    private RelativeLayout startPopupLayout, gameLayout, pausedScreen, gameInstructionScreen, endPopUpLayout;
    private Button startPlayButton, resumeButton, gameEndButton, gameInstructionResumeButton, question1Button, question2Button, question3Button,
            option1Button, option2Button, option3Button,question1AnimButton,question1GradientButton, question2AnimButton, question3AnimButton,
            question2GradientButton, question3GradientButton, playNextButton, playAgainButton;
    private LinearLayout bottomQuestionBar, question1Layout, question2Layout, question3Layout, bottomQuestionBarGradient, questionTimerLayout, taskEndBlueStrip;
    private ScrollView scrollView;
    private RelativeLayout questionContainer, bottomQuestionBarAnimation, questionLayout;
    private TextView pauseButton, gameInstruction, scoreText, rcText, questionText, endPopupText;
    private ImageView question1Icon, question2Icon, question3Icon;
    private CoinsAnimation coinsAnimation;
    /**
     * Screen size is kept in dp and multiplied back by density wherever a pixel size is needed,
     * for example 640 dp times 2.0 gives 1280 px.
     */
    private float density, screenHeightDp, screenWidthDp;
    /**
     * True only while the countdown, blink and elapsed timers are scheduled for an open question;
     * the pause button cancels timers only when this is set.
     */
    private boolean timerRunning = false;
    /**
     * Each question gets 20000 ms. The timer bar starts blinking at 17000 ms, which leaves the
     * last 3 seconds. elapsedMillis counts the time already used on the open question in 50 ms
     * steps so that resume can schedule only what is left.
     */
    private int totalTimeMillis = 20000, blinkDelayMillis = 17000, elapsedMillis = 0;
    /**
     * blinkState switches between 0 and 1 on every blink tick to alternate the timer bar color;
     * earnedCoins and failedCoins add up getEquivalentCoins() per correct and per wrong answer.
     */
    private int blinkState = 0, earnedCoins = 0, failedCoins = 0, pendingCoins = 0, sourceType = 0, highestEarnedCoins = 0, bestStreak = 0;
    /**
     * All three are java.util.Timer threads; their tasks that touch views post back through
     * runOnUiThread, while the elapsed task only bumps the counter.
     */
    private Timer countdownTimer, blinkTimer, elapsedTimer;
    /**
     * Question numbers 1 to 3 in the order they were opened; the last entry is treated everywhere
     * as the question currently on screen.
     */
    private ArrayList<Integer> answeredQuestions;
    /**
     * Stays empty when parsing fails before the Questions key, in which case showQuestion's
     * lookups throw and are caught.
     */
    private JSONArray questionsArray = new JSONArray();
    /**
     * Option slot (1 to 3) holding the right answer for the open question, chosen at random in
     * showQuestion.
     */
    private int correctOption = 0;
    private boolean isActive = true;
    private String messageId;
    private DailyTask dailyTask;
    private TranslateAnim translateAnim;
    private Defaults defaults;
    /**
     * One two-element list per resolved question, holding the question number and then 1 for
     * correct or 0 for wrong or timed out, in resolution order.
     */
    private ArrayList<ArrayList<Integer>> answerHistory ;

    /**
     * Default passage JSON with the same keys that parseQuestionsJson reads; onCreate replaces it
     * with the conv_data extra when one is given.
     */
    private String readingJson = "{ \"Level\": \"1\", \"Title\": \"About Jaipur\", \"equivalentCoins\": 50, \"RCText\": \"Jaipur is the capital and largest city of the Indian state of Rajasthan in Northern India. It was founded on 18 November 1727 by Maharaja Sawai Jai Singh II, the ruler of Amber, after whom the city is named. The city today has a population of 3.1 million. Jaipur is known as the Pink City of India. It is an extremely popular tourist destination in Rajasthan and India.\", \"Questions\": [ { \"question\": \"What is the tone of the paragraph?\", \"rightAnswer\": \"Informative\", \"wrongAnswer1\": \"Derrogatory\", \"wrongAnswer2\": \"Humorous\" }, { \"question\": \"What does the author mean when he says, \u201cJaipur is known as the Pink City of India\u201d?\", \"rightAnswer\": \"Jaipur is famous as the \u2018Pink city\u2019 because of several pink colored buildings\", \"wrongAnswer1\": \"Jaipur is famous as the \u2018Pink city\u2019 because the color pink is easily available here\", \"wrongAnswer2\": \"Jaipur is famous as the \u2018Pink city\u2019 because the king of Jaipur wore pink\" }, { \"question\": \"Jaipur is named after ____\", \"rightAnswer\": \"Maharaja Sawai Jai Singh II\", \"wrongAnswer1\": \"Maharaja Sawai Jai Singh I\", \"wrongAnswer2\": \"Maharaja Sawai Jai Singh III\" } ] }";
    /**
     * Coins per correct answer, overwritten by the equivalentCoins key of the JSON; stays 1 when
     * that key is missing.
     */
    private int equivalentCoins = 1;




    public ReadingComprehensionBroadcast() {
        super();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Reports this screen to analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reading_comprehension_broadcast);

        // Locks the activity to whatever orientation it starts in, so rotating the device mid-quiz
        // does not switch layouts.
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        defaults = Defaults.getInstance(this);
        // DailyTask gets its own Defaults.getInstance call rather than the defaults field, so it
        // relies on getInstance returning the same shared object.
        dailyTask = new DailyTask(this, Defaults.getInstance(this));
        Typeface em = Typeface.create("sans-serif-condensed", Typeface.ITALIC);

        // The quiz content arrives only through the conv_data extra; msg_id and msg_title are
        // optional extras read alongside it.
        Bundle b = getIntent().getExtras();
        sourceType = 1;
        if (b != null && b.containsKey("conv_data")) {

            readingJson = b.getString("conv_data");
            // log that the message was loaded
            if (b.containsKey("msg_id")) {
                // messageId is reused later to tag the saved coins and the game-completed
                // callback, so it stays null when msg_id is absent.
                messageId = b.getString("msg_id");
                // Logs a "loaded" app event with the message id; any failure here is swallowed so
                // logging can never stop the quiz from opening.
                try {
                    JSONObject json = new JSONObject();
                    json.put("id", messageId);
                    json.put("type", "reading_comp");
                    new DatabaseInterface(ReadingComprehensionBroadcast.this).addAppEvent(AppEvent.Category.ADVANCED_CHAT, "loaded", json.toString(), 0, Calendar.getInstance().getTimeInMillis());

                } catch (Throwable e) {
                }
            }

            // The title is shown in condensed italic only when the sender supplied one; otherwise
            // the layout's own text stays.
            if (b.containsKey("msg_title")) {
                ((TextView) findViewById(R.id.broadcastTitle)).setTypeface(em);
                ((TextView) findViewById(R.id.broadcastTitle)).setText(b.getString("msg_title"));
            }
        } else {
            // Without content the activity closes with the left-in/right-out transition, but
            // onCreate keeps running and sets up the views with the default passage.
            ReadingComprehensionBroadcast.this.finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

        // Get density and screen height
        density = ReadingComprehensionBroadcast.this.getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        // Pixel size divided by density gives dp, for example 1280 px at density 2.0 gives 640 dp.
        screenHeightDp = outMetrics.heightPixels/density;
        screenWidthDp = outMetrics.widthPixels/density;



        // Restores which questions were already opened from onSaveInstanceState; those questions
        // go straight to the results view when tapped again.
        if(savedInstanceState != null) {
            answeredQuestions = savedInstanceState.getIntegerArrayList("questionCounter");
        } else {
            answeredQuestions = new ArrayList<>();
        }
        // Outcomes are not saved with the instance state, so this list always starts empty.
        answerHistory = new ArrayList<>();

        // Initialize Views
        startPopupLayout = (RelativeLayout) findViewById(R.id.StartPopupLayout);
        headingText = (TextView) findViewById(R.id.headingText);
        startPlayButton = (Button) findViewById(R.id.playButtonInStartPopup);
        gameLayout = (RelativeLayout) findViewById(R.id.GameLayout);
        pauseButton = (TextView) findViewById(R.id.pauseButton);
        scoreText = (TextView) findViewById(R.id.scoreText);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        rcText = (TextView) findViewById(R.id.rcText);
        bottomQuestionBar = (LinearLayout) findViewById(R.id.bottomQuestionBar);
        question1Button = (Button) findViewById(R.id.question1);
        question2Button = (Button) findViewById(R.id.question2);
        question3Button = (Button) findViewById(R.id.question3);
        question1Icon = (ImageView) findViewById(R.id.questionIcon1);
        question2Icon = (ImageView) findViewById(R.id.questionIcon2);
        question3Icon = (ImageView) findViewById(R.id.questionIcon3);
        bottomQuestionBarGradient = (LinearLayout) findViewById(R.id.bottomQuestionBarGradient);
        question1GradientButton = (Button) findViewById(R.id.question1Gradient);
        question2GradientButton = (Button) findViewById(R.id.question2Gradient);
        question3GradientButton = (Button) findViewById(R.id.question3Gradient);
        // The same local is reused, now bold italic, for the three question tabs.
        em = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
        question1Button.setTypeface(em);
        question2Button.setTypeface(em);
        question3Button.setTypeface(em);

        questionContainer = (RelativeLayout) findViewById(R.id.questionContainer);
        bottomQuestionBarAnimation = (RelativeLayout) findViewById(R.id.bottomQuestionBarAnimation);
        question1Layout = (LinearLayout) findViewById(R.id.question1LayoutAnimation);
        question2Layout = (LinearLayout) findViewById(R.id.question2LayoutAnimation);
        question3Layout = (LinearLayout) findViewById(R.id.question3LayoutAnimation);
        question1AnimButton = (Button) findViewById(R.id.question1Animation);
        question2AnimButton = (Button) findViewById(R.id.question2Animation);
        question3AnimButton = (Button) findViewById(R.id.question3Animation);
        questionLayout = (RelativeLayout) findViewById(R.id.QuestionLayout);
        questionTimerLayout = (LinearLayout) findViewById(R.id.questionTimerLayout);
        questionText = (TextView) findViewById(R.id.questionText);
        option1Button = (Button) findViewById(R.id.option1);
        option2Button = (Button) findViewById(R.id.option2);
        option3Button = (Button) findViewById(R.id.option3);
        pausedScreen = (RelativeLayout) findViewById(R.id.pausedScreen);
        resumeButton = (Button) findViewById(R.id.resumeButton);
        gameEndButton = (Button) findViewById(R.id.gameEndButton);
        gameInstruction = (TextView) findViewById(R.id.gameInstruction);
        gameInstructionResumeButton = (Button) findViewById(R.id.gameInstructionResumeButton);
        gameInstructionScreen = (RelativeLayout) findViewById(R.id.gameInstructionScreen);
        // Underlines the instructions link text.
        gameInstruction.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        playNextButton = (Button) findViewById(R.id.playNextChallenge);
        playAgainButton = (Button) findViewById(R.id.playAgainButton);
        endPopupText = (TextView) findViewById(R.id.endpopupText);
        endPopUpLayout = (RelativeLayout) findViewById(R.id.endPopUpLayout);
        taskEndBlueStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);



        // Parsing must run after rcText is looked up because it writes the passage into it, and
        // the sizing relies on the screen size measured above.
        parseQuestionsJson();
        adjustLayoutSizes();
        setupClickListeners();

        coinsAnimation = new CoinsAnimation(this, this);
        // Created after parsing so the coin animation receives the per-answer value from the JSON
        // and not the default of 1.
        coinsAnimation.updateEquivalentCoins(getEquivalentCoins());

        // Marks the shared coin animation as running inside this broadcast screen.
        coinsAnimation.isBroadcastActivity = true;


    }

    /**
     * Keys are read in order and the first missing or malformed one ends parsing. Later fields
     * keep their previous values, so equivalentCoins can stay 1 and questionsArray can stay empty.
     */
    private void parseQuestionsJson() {

        // The empty object is only a placeholder; every read below uses the object parsed from
        // readingJson.
        JSONObject json = new JSONObject();

        try {
            json = new JSONObject(readingJson);
            equivalentCoins= json.getInt("equivalentCoins");
            questionsArray = json.getJSONArray("Questions");
            String rcTextString = json.getString("RCText");
            rcText.setText(rcTextString);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the question area to half the screen height and each animated question tile to a third
     * of the width, for example 720 px wide gives three 240 px tiles.
     */
    private void adjustLayoutSizes() {
        //Set Layout Sizes
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) questionContainer.getLayoutParams();
        params.height = (int) (screenHeightDp * density / 2);
        questionContainer.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) question1Layout.getLayoutParams();
        params.width = (int) (screenWidthDp * density / 3);
        question1Layout.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) question2Layout.getLayoutParams();
        params.width = (int) (screenWidthDp * density / 3);
        question2Layout.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) question3Layout.getLayoutParams();
        params.width = (int) (screenWidthDp * density / 3);
        question3Layout.setLayoutParams(params);
    }

    /**
     * Wires every button once; the pause, resume and instruction handlers share the timer fields
     * with startQuestionTimer.
     */
    private void setupClickListeners() {
        startPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameLayout.setVisibility(View.VISIBLE);
                // Disabled right away so a second tap cannot start the slide animation again.
                startPlayButton.setEnabled(false);
                // Moves the start popup up by one full screen height in pixels; fillAfter keeps it
                // off screen until the end listener clears the animation and removes it with GONE.
                TranslateAnimation animation = new TranslateAnim(0, 0, 0, -screenHeightDp*density);
                animation.setStartOffset(0);
                animation.setDuration(500);
                animation.setFillAfter(true);
                animation.setInterpolator(new AnticipateInterpolator());
                animation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startPopupLayout.clearAnimation();
                        startPopupLayout.setVisibility(View.GONE);

                    }
                });
                startPopupLayout.startAnimation(animation);

            }
        });

        question1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each question has its own color, set on the question panel before the question
                // is shown.
                questionLayout.setBackgroundResource(R.color.ca_yellow);
                showQuestion(1);

            }
        });

        question2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionLayout.setBackgroundResource(R.color.ca_peace);
                showQuestion(2);
            }
        });

        question3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionLayout.setBackgroundResource(R.color.ca_purple);
                showQuestion(3);
            }
        });

        // Each option reports its slot number, which checkAnswer compares with correctOption.
        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(1);
            }
        });

        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });

        option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(3);
            }
        });

        // The touch listener runs before the button's own click handling, so a tap first resets
        // the blue and the red or green set by checkAnswer lands after it. Listeners only fire
        // while the button is enabled, and checkAnswer disables all options, so the result colors
        // are not reset while they are on screen.
        option1Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    option1Button.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    option1Button.setBackgroundResource(R.color.ca_blue);
                }
                // Returning false lets the normal click go through after the color change.
                return false;
            }
        });

        option2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    option2Button.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    option2Button.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        option3Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    option3Button.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    option3Button.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        // Same hover handling as the options, using each question's own color and its hover shade.
        question1Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    question1Button.setBackgroundResource(R.color.ca_yellow_hover);
                } else {
                    question1Button.setBackgroundResource(R.color.ca_yellow);
                }
                return false;
            }
        });

        question2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    question2Button.setBackgroundResource(R.color.ca_peace_hover);
                } else {
                    question2Button.setBackgroundResource(R.color.ca_peace);
                }
                return false;
            }
        });

        question3Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    question3Button.setBackgroundResource(R.color.ca_purple_hover);
                } else {
                    question3Button.setBackgroundResource(R.color.ca_purple);
                }
                return false;
            }
        });

        // An empty click listener makes the overlay clickable, so taps on the paused screen do not
        // reach the game views beneath it.
        pausedScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Opens the pause overlay. Back also calls this through callOnClick.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Timers are cancelled only when they are running, because during result
                // animations or before any question they may be null or already cancelled; the
                // catch covers both cases. elapsedMillis is kept, so resume can schedule only the
                // time that is left.
                if(timerRunning) {
                    try {
                        countdownTimer.cancel();
                        blinkTimer.cancel();
                        elapsedTimer.cancel();
                    } catch (Exception e) {
                    }
                    // Freezes the sliding timer bar at its current position.
                    if(translateAnim != null) {
                        translateAnim.pause();
                    }
                }
                AlphaAnimation animation1 = new AlphaAnimation(0, 1);
                animation1.setDuration(300);
                animation1.setFillAfter(true);

                // The overlay fades in and is kept visible by fillAfter; the instructions overlay
                // is closed so the two never show together.
                pausedScreen.setVisibility(View.VISIBLE);
                pausedScreen.startAnimation(animation1);
                gameInstructionScreen.clearAnimation();
                gameInstructionScreen.setVisibility(View.GONE);
            }
        });

        // Fades the pause overlay out and, once it is gone, restarts the question timers for the
        // time that is left.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation animation1 = new AlphaAnimation(1, 0);
                animation1.setDuration(300);
                animation1.setFillAfter(true);
                animation1.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        System.out.println("jdoe mTimerElapsed on resume: " + elapsedMillis);
                        pausedScreen.clearAnimation();
                        pausedScreen.setVisibility(View.GONE);
                        if(translateAnim != null) {
                            translateAnim.resume();
                        }
                        // Timers restart only while a question is open but not yet resolved,
                        // meaning more opened questions than recorded outcomes, and its panel is
                        // showing. During result animations or before the first question nothing
                        // is rescheduled.
                        if(answerHistory.size() < answeredQuestions.size() && questionLayout.getVisibility() == View.VISIBLE) {
                        timerRunning = true;
                        // Remaining time is the question length minus what was used, for example
                        // 20000 − 12000 = 8000 ms until handleTimeOut.
                        countdownTimer = new Timer();
                        countdownTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ReadingComprehensionBroadcast.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        timerRunning = false;
                                        handleTimeOut();
                                    }
                                });
                            }
                        }, totalTimeMillis - elapsedMillis);
                        // Continues counting from the saved elapsedMillis in 50 ms steps.
                        elapsedTimer = new Timer();
                        elapsedTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                elapsedMillis += 50;
                            }
                        }, 0, 50);
                        blinkTimer = new Timer();
                        // Blinking starts after what is left of the 17000 ms, for example 17000 −
                        // 12000 = 5000 ms. If the pause came after 17000 ms, the result is clamped
                        // to 0 and blinking starts at once.
                        int blinkDelay = blinkDelayMillis - elapsedMillis >= 0 ? blinkDelayMillis - elapsedMillis : 0;
                        blinkTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ReadingComprehensionBroadcast.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (blinkState == 0) {
                                            questionTimerLayout.setBackgroundResource(R.color.black_22);
                                            blinkState = 1;
                                        } else {
                                            questionTimerLayout.setBackgroundResource(R.color.ca_red);
                                            blinkState = 0;
                                        }
                                    }
                                });
                            }
                        }, blinkDelay, 100);
                        }
                    }
                });
                // Made visible before the fade-out starts so the animation has something to show;
                // the end listener hides it afterwards.
                pausedScreen.setVisibility(View.VISIBLE);
                pausedScreen.startAnimation(animation1);
                gameInstructionScreen.clearAnimation();
                gameInstructionScreen.setVisibility(View.GONE);
            }
        });

        // Fades in the instructions overlay on top of the game.
        gameInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation animation1 = new AlphaAnimation(0, 1);
                animation1.setDuration(300);
                animation1.setFillAfter(true);

                gameInstructionScreen.setVisibility(View.VISIBLE);
                gameInstructionScreen.startAnimation(animation1);
            }
        });

        // Leaves the quiz from the pause screen with the same exit transition used elsewhere.
        gameEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingComprehensionBroadcast.this.finish();
                ReadingComprehensionBroadcast.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        // Clickable for the same reason as the pause overlay: it keeps taps off the views behind
        // it.
        gameInstructionScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Fades the instructions out and removes them only when the fade ends.
        gameInstructionResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation animation1 = new AlphaAnimation(1, 0);
                animation1.setDuration(300);
                animation1.setFillAfter(true);
                animation1.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        gameInstructionScreen.clearAnimation();
                        gameInstructionScreen.setVisibility(View.GONE);
                    }
                });
                gameInstructionScreen.startAnimation(animation1);
            }
        });
    }

    /**
     * Opens question 1, 2 or 3. It fills the question text and shuffles the three answers, then
     * starts the tile expansion, which goes on to start the timer. If the question was already
     * opened, the round results are shown instead.
     */
    private void showQuestion(int questionNumber) {

        // All three tabs are disabled so no other question can open while this one runs;
        // startNextQuestion enables them again.
        question1Button.setEnabled(false);
        question2Button.setEnabled(false);
        question3Button.setEnabled(false);

        // Tapping a question that was already opened, including one restored from saved state,
        // skips to the results.
        if(answeredQuestions.contains(questionNumber)) {
            showRoundResults();
        } else {
            try {
                // Question numbers are 1-based and the JSON array is 0-based, so question 2 reads
                // index 1.
                JSONObject jsonObject = questionsArray.getJSONObject(questionNumber-1);
                String que = jsonObject.getString("question");
                String rightAnswer = jsonObject.getString("rightAnswer");
                String wrongAnswer1 = jsonObject.getString("wrongAnswer1");
                String wrongAnswer2= jsonObject.getString("wrongAnswer2");

                questionText.setText(que);

                // value1 picks the slot for the right answer and value2 picks the order of the two
                // wrong ones. For example, random values of 0.5 and 0.7 give value1 = 2 and value2
                // = 2, so option 2 is right, option 1 shows wrongAnswer2 and option 3 shows
                // wrongAnswer1.
                int value1 = (int) (Math.random() * 3 + 1);
                int value2 = (int) (Math.random() * 2 + 1);
                correctOption = value1;
                if(value1 == 1) {
                    option1Button.setText(rightAnswer);
                    if(value2 == 1) {
                        option2Button.setText(wrongAnswer1);
                        option3Button.setText(wrongAnswer2);
                    } else {
                        option2Button.setText(wrongAnswer2);
                        option3Button.setText(wrongAnswer1);
                    }
                } else if(value1 == 2) {
                    option2Button.setText(rightAnswer);
                    if(value2 == 1) {
                        option1Button.setText(wrongAnswer1);
                        option3Button.setText(wrongAnswer2);
                    } else {
                        option1Button.setText(wrongAnswer2);
                        option3Button.setText(wrongAnswer1);
                    }
                } else if(value1 == 3) {
                    option3Button.setText(rightAnswer);
                    if(value2 == 1) {
                        option2Button.setText(wrongAnswer1);
                        option1Button.setText(wrongAnswer2);
                    } else {
                        option2Button.setText(wrongAnswer2);
                        option1Button.setText(wrongAnswer1);
                    }
                }

            } catch (JSONException e) {
                // A missing question or key leaves the previous texts on the buttons, but the
                // question is still recorded and animated below.
                e.printStackTrace();
            }
            // Animate view here
            answeredQuestions.add(questionNumber);
            // The number is added before the animation starts, so every later step finds this
            // question as the last entry of answeredQuestions.
            questionContainer.setVisibility(View.VISIBLE);
            // The tab is hidden and the matching animation tile takes its place and expands over
            // the question area.
            if(questionNumber == 1) {
                question1Button.setVisibility(View.INVISIBLE);
                question1Layout.setVisibility(View.VISIBLE);
                expandAnsweredQuestion(question1Layout);
            } else if(questionNumber == 2) {
                question2Button.setVisibility(View.INVISIBLE);
                question2Layout.setVisibility(View.VISIBLE);
                expandAnsweredQuestion(question2Layout);
            } else if(questionNumber == 3) {
                question3Button.setVisibility(View.INVISIBLE);
                question3Layout.setVisibility(View.VISIBLE);
                expandAnsweredQuestion(question3Layout);
            }

        }
    }

    /**
     * Starts one question's countdown. The timer bar slides down across the question area for the
     * full 20000 ms while three Timers track the deadline, count elapsed time and blink the bar
     * near the end.
     */
    private void startQuestionTimer() {
        float h = screenHeightDp * density / 2;
        // Slides by half the screen height in pixels, which is the height given to
        // questionContainer, so the bar reaches the bottom just as time runs out.
        translateAnim = new TranslateAnim(0, 0, 0, h );
        translateAnim.setStartOffset(0);
        translateAnim.setDuration(totalTimeMillis);
        translateAnim.setFillAfter(true);
        questionTimerLayout.startAnimation(translateAnim);

        // If pause was pressed during the expansion, no timers are started here; the resume
        // handler starts them later, because the question is open and unresolved.
        if(pausedScreen.getVisibility() != View.VISIBLE) {
            timerRunning = true;
            countdownTimer = new Timer();
            // Fires once when time runs out and hands control to handleTimeOut on the UI thread.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ReadingComprehensionBroadcast.this.runOnUiThread(new Runnable() {
                        public void run() {
                            timerRunning = false;
                            handleTimeOut();
                        }
                    });

                }
            }, totalTimeMillis - elapsedMillis);
            // Every 50 ms adds 50 to elapsedMillis from the Timer thread; pause and resume rely on
            // this value.
            elapsedTimer = new Timer();
            elapsedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    elapsedMillis += 50;
                }
            }, 0, 50);

            blinkTimer = new Timer();
            // Here elapsedMillis is normally 0, because startNextQuestion clears it, so blinking
            // starts at 17000 ms and the bar color switches every 100 ms.
            int blinkDelay = blinkDelayMillis - elapsedMillis >= 0 ? blinkDelayMillis - elapsedMillis : 0;
            blinkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ReadingComprehensionBroadcast.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (blinkState == 0) {
                                questionTimerLayout.setBackgroundResource(R.color.black_22);
                                blinkState = 1;
                            } else {
                                questionTimerLayout.setBackgroundResource(R.color.ca_red);
                                blinkState = 0;
                            }
                        }
                    });
                }
            }, blinkDelay, 100);
        } else {
            // When paused, the bar animation has just been started, so it is paused a moment later
            // on the UI thread to freeze it near its starting point.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    ReadingComprehensionBroadcast.this.runOnUiThread(new Runnable() {
                        public void run() {
                            translateAnim.pause();
                        }
                    });
                }
            }, 50);
        }

        // Puts the passage scroll view above the question area so the passage stays readable while
        // a question is open.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.questionContainer);
        scrollView.setLayoutParams(layoutParams);
    }

    /**
     * Called on the UI thread when the countdown ends. It records a failure for the open question
     * and hands its tile to showAnswerResult, without the 1500 ms pause used after a tap.
     */
    private void handleTimeOut() {
        // The last opened question is the one that timed out.
        int question = answeredQuestions.get(answeredQuestions.size() - 1);

        ArrayList<Integer> failedQ = new ArrayList<>();
        failedQ.add(question);
        failedQ.add(0);

        // A timeout records 0, the same as a wrong answer, but does not add to failedCoins.
        answerHistory.add(failedQ);
        try {
            // Blinking is stopped and the bar is left dark, whatever color it was on at that
            // moment.
            blinkTimer.cancel();
        } catch (Exception e) {}
        questionTimerLayout.setBackgroundResource(R.color.black_22);
        if(question == 1) {
            showAnswerResult(question1Layout);
        } else if(question == 2) {
            showAnswerResult(question2Layout);
        } else if(question == 3) {
            showAnswerResult(question3Layout);
        }
    }

    /**
     * Handles a tap on an option. It disables all options, scores the choice, stops the countdown
     * and the bar, then shows the result after 1.5 seconds.
     */
    private void checkAnswer(int selectedOption) {
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        // Cleared first so that pausing during the 1.5 s delay does not try to cancel timers.
        timerRunning = false;
        if(correctOption == selectedOption) {
            onCorrect(selectedOption);
        } else {
            markWrongAnswer(selectedOption);
        }
        // The countdown and blink timers are stopped; the elapsed counter keeps running until
        // startNextQuestion cancels it.
        try {
            countdownTimer.cancel();
            blinkTimer.cancel();
        } catch (Exception e) {}
        try {
            translateAnim.pause();
        } catch(Exception e) {}
        questionTimerLayout.setBackgroundResource(R.color.black_22);

        // The 1500 ms delay leaves the red and green option colors on screen before the tile
        // shrinks back; the delayed task reads the open question again on the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ReadingComprehensionBroadcast.this.runOnUiThread(new Runnable() {
                    public void run() {
                        int question = answeredQuestions.get(answeredQuestions.size() - 1);
                        if(question == 1) {
                            showAnswerResult(question1Layout);
                        } else if(question == 2) {
                            showAnswerResult(question2Layout);
                        } else if(question == 3) {
                            showAnswerResult(question3Layout);
                        }
                    }
                });
            }
        }, 1500);

    }

    /**
     * Records a 0 outcome for the open question, marks the chosen option red and the right one
     * green, and adds the question's coin value to failedCoins.
     */
    private void markWrongAnswer(int selectedOption) {
        ArrayList<Integer> failedQ = new ArrayList<>();
        failedQ.add(answeredQuestions.get(answeredQuestions.size() - 1));
        failedQ.add(0);
        answerHistory.add(failedQ);

        if(selectedOption == 1) {
            option1Button.setBackgroundResource(R.color.ca_red);
        } else if(selectedOption == 2) {
            option2Button.setBackgroundResource(R.color.ca_red);
        } else if(selectedOption == 3) {
            option3Button.setBackgroundResource(R.color.ca_red);
        }

        // Runs after the red is set, so the right option always ends up green even if it could
        // match the chosen slot.
        if(correctOption == 1) {
            option1Button.setBackgroundResource(R.color.ca_green);
        } else if(correctOption == 2) {
            option2Button.setBackgroundResource(R.color.ca_green);
        } else if(correctOption == 3) {
            option3Button.setBackgroundResource(R.color.ca_green);
        }
         failedCoins += getEquivalentCoins();
    }

    /**
     * Records a 1 outcome for the open question, marks the chosen option green, and adds the coin
     * value to the score shown on screen.
     */
    private void onCorrect(int option) {
        ArrayList<Integer> correctQ = new ArrayList<>();
        correctQ.add(answeredQuestions.get(answeredQuestions.size() - 1));
        correctQ.add(1);
        answerHistory.add(correctQ);

        if(option == 1) {
            option1Button.setBackgroundResource(R.color.ca_green);
        } else if(option == 2) {
            option2Button.setBackgroundResource(R.color.ca_green);
        } else if(option == 3) {
            option3Button.setBackgroundResource(R.color.ca_green);
        }

        earnedCoins += getEquivalentCoins();
        scoreText.setText(String.valueOf(earnedCoins));
        // Plays the shared coin-award animation for this correct answer.
        coinsAnimation.ShowAwardPoint();

    }

    /**
     * Grows a question tile into the question panel. It first slides the tile up, then widens it
     * to the full screen width, then shows the question panel in its place and starts the timer.
     */
    private void expandAnsweredQuestion(final View view) {
        // Negative, so the tile moves up. For example, at density 2 and 640 dp height, 200 − 640 =
        // −440 px lifts it from the bottom of the container to 100 dp below its top.
        float translateHeight = 100*density - screenHeightDp * density / 2;
        TranslateAnimation animation = new TranslateAnim(0, 0, 0, translateHeight );
        animation.setStartOffset(0);
        animation.setDuration(300);
        animation.setFillAfter(true);

        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                view.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // After the slide, the animation is cleared and the tile is pinned to the top of
                // its parent so it stays where the slide left it.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                view.setLayoutParams(layoutParams);

                int w1 = view.getWidth();
                // Width runs from the tile's current width up to the screen width in pixels.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getWidth(), (int) (screenWidthDp*density));
                valueAnimator.setDuration(300);
                valueAnimator.setStartDelay(0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        view.getLayoutParams().width = value;
                        // Height keeps the ratio of half the screen height to the full width, so
                        // at full width the tile matches questionContainer. For example, 720 px
                        // wide at 640 dp and density 2 gives 720 × 1280 / 1440 = 640 px.
                        view.getLayoutParams().height = (int) (value * screenHeightDp * density / (screenWidthDp * 2 * density));
                        view.requestLayout();
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.clearAnimation();
                        view.setVisibility(View.INVISIBLE);
                        questionLayout.setVisibility(View.VISIBLE);
                        // The timer starts only after the tile has fully expanded and the question
                        // panel is visible.
                        startQuestionTimer();
                    }
                });
                valueAnimator.start();
            }

        });
        view.startAnimation(animation);
    }

    /**
     * Shows the outcome of the open question. It colors its tab green or red with a right or wrong
     * icon from the last answerHistory entry, hides the question panel, and shrinks the tile back
     * to tile size before SlideOutListener slides it away.
     */
    private void showAnswerResult(final View view) {
        final int question = answeredQuestions.get(answeredQuestions.size() - 1);

        if(question == 1) {
            // Uses the most recent outcome, which checkAnswer or handleTimeOut has just added for
            // this question.
            if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                question1Button.setBackgroundResource(R.color.ca_green);
                question1Icon.setImageResource(R.drawable.right);
            } else {
                question1Button.setBackgroundResource(R.color.ca_red);
                question1Icon.setImageResource(R.drawable.wrong);
            }
        } else if(question == 2) {
            if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                question2Button.setBackgroundResource(R.color.ca_green);
                question2Icon.setImageResource(R.drawable.right);
            } else {
                question2Button.setBackgroundResource(R.color.ca_red);
                question2Icon.setImageResource(R.drawable.wrong);
            }
        } else if(question == 3) {
            if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                question3Button.setBackgroundResource(R.color.ca_green);
                question3Icon.setImageResource(R.drawable.right);
            } else {
                question3Button.setBackgroundResource(R.color.ca_red);
                question3Icon.setImageResource(R.drawable.wrong);
            }

        }

        // The question panel is hidden and the full-width tile is shown again in its place to run
        // the reverse animation.
        questionLayout.setVisibility(View.GONE);

        questionContainer.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        // A third of the screen width, for example 240 px when the screen is 720 px wide.
        final int widthForAnim = (int) (screenWidthDp * density / 3);
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int)(screenWidthDp*density), widthForAnim);
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().width = value;
                // Height scales so that the tile is 100 dp tall at a third of the width. For
                // example, at density 2 it is 240 × 200 / 240 = 200 px at the end and 600 px at
                // the 720 px start.
                view.getLayoutParams().height = (int) (value * 100 * density / widthForAnim);
                view.requestLayout();
            }
        });

        // Captures the tile and question number so the next two steps can finish the chain and
        // call startNextQuestion.
        valueAnimator.addListener(new SlideOutListener(this, view, question));

        valueAnimator.start();
    }

    // Resets timers and controls, then opens the next unanswered question or shows the results
    private void startNextQuestion() {
        // Clears the elapsed time so the next question gets its full 20000 ms, then stops any
        // timers and the bar animation left from the previous one. The catch covers timers that
        // are null or already cancelled.
        elapsedMillis = 0;
        try {
            countdownTimer.cancel();
            blinkTimer.cancel();
            elapsedTimer.cancel();
            if(translateAnim != null) {
                translateAnim.cancel();
            }
        } catch(Exception e) {}
        // Turns the tabs and options back on and resets the option colors left by the last answer;
        // showQuestion disables the tabs again right away if another question opens.
        question1Button.setEnabled(true);
        question2Button.setEnabled(true);
        question3Button.setEnabled(true);
        option1Button.setEnabled(true);
        option2Button.setEnabled(true);
        option3Button.setEnabled(true);

        option1Button.setBackgroundResource(R.color.ca_blue);
        option2Button.setBackgroundResource(R.color.ca_blue);
        option3Button.setBackgroundResource(R.color.ca_blue);

        // Questions open in the order 1, 2, 3, skipping any already opened; once all three are
        // opened the round results are shown.
        if(!answeredQuestions.contains(1)) {
            showQuestion(1);
            questionLayout.setBackgroundResource(R.color.ca_yellow);
        } else if(!answeredQuestions.contains(2)) {
            questionLayout.setBackgroundResource(R.color.ca_peace);
            showQuestion(2);
        } else if(!answeredQuestions.contains(3)) {
            questionLayout.setBackgroundResource(R.color.ca_purple);
            showQuestion(3);
        } else {
            showRoundResults();
        }
    }


    /**
     * First step after the shrink. It slides the tile back down and passes itself to ResetListener
     * so that listener can reach the tile, the question number and the activity.
     */
    private class SlideOutListener extends AnimatorListenerAdapter {
        final ReadingComprehensionBroadcast broadcast;
        final View view;
        final int questionNumber;

        SlideOutListener(ReadingComprehensionBroadcast broadcast, View view, int questionNumber) {
            this.broadcast = broadcast;
            this.view = view;
            this.questionNumber = questionNumber;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Positive, so the tile moves down. For example, 640 − 200 = 440 px at density 2 and
            // 640 dp height, which is the reverse of the upward slide in expandAnsweredQuestion.
            float translateHeight = broadcast.screenHeightDp*broadcast.density/2 - broadcast.density * 100;
            TranslateAnimation animation1 = new TranslateAnim(0, 0, 0, translateHeight);
            animation1.setStartOffset(0);
            animation1.setDuration(300);
            animation1.setFillAfter(true);

            animation1.setAnimationListener(new ResetListener(this));

            view.startAnimation(animation1);
        }
    }

    /**
     * Last step of the answer animation. It hides the tile, restores the tabs, swaps the answered
     * tab's label for its result icon, puts the tile back to bottom alignment, and continues with
     * the next question.
     */
    private class ResetListener extends CAAnimationListener {
        final SlideOutListener slideOutListener;

        ResetListener(SlideOutListener slideOutListener) {
            this.slideOutListener = slideOutListener;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            this.slideOutListener.view.clearAnimation();
            this.slideOutListener.view.setVisibility(View.INVISIBLE);

            // All tabs are shown again, including the one hidden by showQuestion.
            this.slideOutListener.broadcast.question1Button.setVisibility(View.VISIBLE);
            this.slideOutListener.broadcast.question2Button.setVisibility(View.VISIBLE);
            this.slideOutListener.broadcast.question3Button.setVisibility(View.VISIBLE);

            // The answered tab loses its text so that only the right or wrong icon set in
            // showAnswerResult is shown.
            if(this.slideOutListener.questionNumber == 1) {
                this.slideOutListener.broadcast.question1Button.setText("");
                this.slideOutListener.broadcast.question1Icon.setVisibility(View.VISIBLE);
            } else if(this.slideOutListener.questionNumber == 2) {
                this.slideOutListener.broadcast.question2Button.setText("");
                this.slideOutListener.broadcast.question2Icon.setVisibility(View.VISIBLE);
            } else if(this.slideOutListener.questionNumber == 3) {
                this.slideOutListener.broadcast.question3Button.setText("");
                this.slideOutListener.broadcast.question3Icon.setVisibility(View.VISIBLE);
            }

            // Undoes the top alignment set in expandAnsweredQuestion so the tile starts from the
            // bottom of the container the next time it is used.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.slideOutListener.view.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            this.slideOutListener.view.setLayoutParams(layoutParams);
            // Closes the chain that began with showQuestion.
            this.slideOutListener.broadcast.startNextQuestion();
        }
    }

    /**
     * Ends the round. It colors each tab and its gradient strip by its recorded outcome, grows the
     * gradient bar to nearly full height, and opens the end popup two seconds later.
     */
    private void showRoundResults() {
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);



        // The passage scroll view returns to sitting above the bottom tab bar, now that no
        // question panel is open.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottomQuestionBar);
        scrollView.setLayoutParams(layoutParams);
        // Walks all recorded outcomes, so a question that has no entry keeps its current colors.
        for(int i = 0;i< answerHistory.size();i++) {
            if(answerHistory.get(i).get(0) == 1) {
                if (answerHistory.get(i).get(1) == 1) {
                    question1GradientButton.setBackgroundResource(R.drawable.shadow_top_green);
                    question1Button.setBackgroundResource(R.color.ca_green);
                } else {
                    question1GradientButton.setBackgroundResource(R.drawable.shadow_top_red);
                    question1Button.setBackgroundResource(R.color.ca_red);
                }
            } else if(answerHistory.get(i).get(0) == 2) {
                if (answerHistory.get(i).get(1) == 1) {
                    question2GradientButton.setBackgroundResource(R.drawable.shadow_top_green);
                    question2Button.setBackgroundResource(R.color.ca_green);
                } else {
                    question2GradientButton.setBackgroundResource(R.drawable.shadow_top_red);
                    question2Button.setBackgroundResource(R.color.ca_red);
                }
            } else if(answerHistory.get(i).get(0) == 3) {
                if (answerHistory.get(i).get(1) == 1) {
                    question3GradientButton.setBackgroundResource(R.drawable.shadow_top_green);
                    question3Button.setBackgroundResource(R.color.ca_green);
                } else {
                    question3GradientButton.setBackgroundResource(R.drawable.shadow_top_red);
                    question3Button.setBackgroundResource(R.color.ca_red);
                }
            }

        }
        // The gradient bar is made visible and then grown from 0 to the screen height minus 100
        // dp, for example (640 − 100) × 2 = 1080 px.
        bottomQuestionBarGradient.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) ((screenHeightDp - 100) * density));
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                bottomQuestionBarGradient.getLayoutParams().height = value;
                bottomQuestionBarGradient.requestLayout();
            }
        });
        valueAnimator.start();

        // Show the end popup after a delay
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so the popup is opened on the UI thread.
                ReadingComprehensionBroadcast.this.runOnUiThread(new Runnable() {
                    public void run() {
                        showEndPopup();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Coins given for each correct answer, taken from the parsed JSON.
     */
    public int getEquivalentCoins() {
        return equivalentCoins;
    }

    /**
     * Total coins won in this session; these are also what showEndPopup saves.
     */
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
        return highestEarnedCoins;
    }

    /**
     * While the quiz is in progress, meaning neither the start nor the end popup is showing, Back
     * switches between pause and resume instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (startPopupLayout.getVisibility() != View.VISIBLE && endPopUpLayout.getVisibility() != View.VISIBLE) {
            if (pausedScreen.getVisibility() == View.VISIBLE) {
                // Reuses the button handlers so that Back pauses and resumes timers exactly like
                // the buttons.
                resumeButton.callOnClick();
            } else {
                pauseButton.callOnClick();
            }
        } else {
            super.onBackPressed();
                // Leaving from the start or end popup uses the same exit transition as the other
                // ways out.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onDestroy() {
        // The elapsed counter repeats every 50 ms, so it is cancelled here before the activity
        // goes away.
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        coinsAnimation.onDestroy();
        super.onDestroy();
    }

    /**
     * Only the list of opened questions is saved; onCreate reads it back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putIntegerArrayList("questionCounter", answeredQuestions);
      }

      /**
       * Reports and saves the session coins, then plays the ending. A blue strip drops in and
       * grows to full screen height, then gives way to the coin stack, score table, feedback text
       * and end popup.
       */
      @Override
    public void showEndPopup() {

        // The completion listener gets the earned coins and the message id before anything is
        // saved here.
        if (getOnGameCompletedListener() != null)
        {
            getOnGameCompletedListener().onGameCompleted(earnedCoins, messageId);
        }

        // Coins are written to the database as soon as the popup starts, before any animation
        // runs.
        updateScore(earnedCoins, messageId);
        endPopupText.setText(getResources().getString(R.string.reading_comprehension_broadcast_end_score_feedback_text));
        // Both end buttons start disabled; the coin animation is handed the next-challenge button
        // once the strip animation finishes.
        playNextButton.setEnabled(false);
        playAgainButton.setEnabled(false);
        // The strip starts one screen height above its laid-out position and overshoots into
        // place. For example, with getY() at 0 and a 1280 px screen it starts at −1280.
        TranslateAnimation animation = new TranslateAnimation(0, 0, taskEndBlueStrip.getY() - screenHeightDp*density, 0);
        animation.setStartOffset(0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new OvershootInterpolator());

        taskEndBlueStrip.startAnimation(animation);
        taskEndBlueStrip.setVisibility(View.VISIBLE);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After a one-second hold, the strip's height grows from its current value to the
                // full screen height in pixels.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(taskEndBlueStrip.getHeight(), (int) (screenHeightDp * density));
                valueAnimator.setDuration(300);
                valueAnimator.setStartDelay(1000);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        taskEndBlueStrip.getLayoutParams().height = value ;
                        taskEndBlueStrip.requestLayout();
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                                              @Override
                                              public void onAnimationEnd(Animator animation) {
                                                  taskEndBlueStrip.clearAnimation();
                                                  taskEndBlueStrip.setVisibility(View.GONE);
                                                  // Coin stack, score table, feedback text and
                                                  // next-challenge button are all handed to the shared
                                                  // coin animation before the end popup is shown.
                                                  coinsAnimation.showCoinStack(0);
                                                  coinsAnimation.showEndScoreTable();
                                                  coinsAnimation.showEndPopUpText(endPopupText);
                                                  coinsAnimation.showEndPopUpNextChallengeButton(playNextButton);
                                                  endPopUpLayout.setVisibility(View.VISIBLE);
                                              }
                                          });
                valueAnimator.start();


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // The next-challenge button closes this screen with the usual exit transition.
        playNextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ReadingComprehensionBroadcast.this.finish();
                ReadingComprehensionBroadcast.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
    }

    /**
     * Update User Score
     *
     * @param score     Coins Score updated
     * @param messageId Message Id
     */
    public void updateScore(int score, String messageId) {
        // Coins are stored under the current user's id and the reading-comprehension quiz earning
        // type, together with the message id, which may be null.
        String user = UserEarning.getUserId(this);

        DatabaseInterface db = new DatabaseInterface(this);
        db.addUserCoins(user, UserEarning.EarnedVia.QUIZ_RESPONSE_READING_COMP, messageId, score);
    }

    /**
     * Reported as not homework.
     */
    @Override
    public boolean isHomeWork() {
        return false;
    }

    /**
     * This quiz gives no bonus coins.
     */
    @Override
    public int getBonusCoins() {
        return 0;
    }

}
