/*
 * Runs one reading-comprehension round: a stored passage is shown with three question buttons, and
 * each question opens in an overlay that grows to half the screen, is answered against a 20 second
 * countdown, then shrinks back onto its button marked right or wrong. Progress lives in
 * shownQuestions, the questions opened in order, and answerHistory, one [question, 1 or 0] pair
 * per answer or timeout; comparing their sizes tells whether the open question is still
 * unanswered. The chain showQuestion, expandQuestionView, startQuestionTimer, then checkAnswer or
 * onQuestionTimeout, showAnsweredQuestion, QuestionHideListener, AnswerRevealListener and
 * startNextQuestion repeats until all three are shown. After that, showAnswerSummary and
 * showEndPopup score the round, save the best and offer the next step. Countdown work runs on
 * java.util.Timer threads and posts view changes back through runOnUiThread.
 */
package com.SyleNex.practice.reading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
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
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadingComprehension extends CoinsAnimationActivity {
    /**
     * Screen size is kept in dp (pixels divided by density), so layout code multiplies by density
     * to get pixels back; e.g. 1920 px at density 3 gives screenHeight 640.
     */
    public float density, screenHeight, screenWidth;
    public RelativeLayout startPopupLayout, gameLayout, pausedScreen, gameInstructionScreen, questionLayout, endPopUpLayout;
    /**
     * Sized to half the screen height in adjustLayoutSizes and made visible whenever an overlay
     * animates.
     */
    public RelativeLayout questionContainer;
    /**
     * One overlay per question, animated between its bottom slot and the full question view.
     */
    public LinearLayout question1Layout, question2Layout, question3Layout;
    public TextView pauseButton, scoreText, rcText, questionText, gameInstructionText, endpopupText;
    public Button startPlayButton, question1Button, question2Button, question3Button, option1Button, option2Button, option3Button, resumeButton, gameEndButton, gameInstructionResumeButton, playNextButton, playAgainButton;
    public LinearLayout taskEndBlueStrip, timerLayout, bottomBarGradient;
    /**
     * Show the right or wrong image in place of a question button's text once that question is
     * answered.
     */
    public ImageView question1Icon, question2Icon, question3Icon;
    /**
     * Coloured green or red by result in showAnswerSummary.
     */
    public Button question1Gradient, question2Gradient, question3Gradient;
    public ScrollView scrollView;
    public DailyTask dailyTask;
    public CoinsAnimation coinsAnimation;
    /**
     * Cancelled and rebuilt on every pause and resume, because a java.util.Timer cannot take new
     * tasks once cancelled.
     */
    public Timer timeoutTimer, blinkTimer, elapsedTimer;
    /**
     * The timer bar's slide, kept so pause, resume, an answer and the next question can all reach
     * it.
     */
    public TranslateAnim timerBarAnimation;
    /**
     * Both in milliseconds from the moment a question opens; the timeout fires at timeLimit and
     * blinking starts at warningTime, so the bar blinks during the last 3000 ms.
     */
    public int timeLimit = 20000, warningTime = 17000; //warning time is when screen starts blinking
    /**
     * Milliseconds used on the open question, counted in 50 ms steps by elapsedTimer; resume
     * subtracts it from both limits and startNextQuestion sets it back to 0.
     */
    public int elapsedTime = 0;
    /**
     * Toggled by the blink task every 100 ms: at 0 the next tick paints the bar dark, at 1 it
     * paints it red.
     */
    public int blinkState = 0;
    /**
     * Running score, shown in scoreText and compared with the stored best at the end of the round.
     */
    public int earnedCoins = 0;
    public int failedCoins = 0;
    public int rcNumber = 0;
    public int lastHighestCoins = 0;
    /**
     * Read from the isPracticeGame extra; 0 gives one coin per right answer, the URC task key and
     * the PRACTICE_RC_UNLIMITED record, any other value uses getEquivalentCoins, LRC and
     * PRACTICE_RC.
     */
    public int practiceMode = 0; //Homework Mode by default
    /**
     * Option position, 1 to 3, that holds the right answer for the open question; chosen at random
     * in showQuestion.
     */
    public int correctOption = 0;
    /**
     * True while the countdown timers are scheduled; the pause button cancels timers only when it
     * is set.
     */
    public boolean timerRunning = false;
    /**
     * Question numbers in the order they were opened; the last entry is always treated as the open
     * question.
     */
    public ArrayList<Integer> shownQuestions;

    /**
     * One [question number, result] pair per finished question, with result 1 for right and 0 for
     * wrong or timed out.
     */
    public ArrayList<ArrayList<Integer>> answerHistory;
    /**
     * Question objects of the stored reading; entry n-1 belongs to question button n.
     */
    public JSONArray questions;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDestroy() {
        // Only elapsedTimer is cancelled here, and it is null if no countdown was ever started.
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        coinsAnimation.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from the start or end pop up; during play it toggles
        // pause, so a stray press cannot drop a running round.
        if (startPopupLayout.getVisibility() == View.VISIBLE || endPopUpLayout.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else if (pausedScreen.getVisibility() == View.VISIBLE) {
            // Back while paused acts like the resume button, including its fade and timer restart.
            resumeButton.callOnClick();
        } else {
            // Back during play pauses, as if the pause button were tapped.
            pauseButton.callOnClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_comprehension);

        //Set screen orientation according to layout used
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Locks the orientation the activity opened in, so the screen sizes measured below
            // stay valid for the whole round.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Used at the end of the round by markTaskCompleted.
        dailyTask = new DailyTask(this, Defaults.getInstance(this));
        Bundle extras = getIntent().getExtras();
        // Both extras are expected; getExtras returns null when the intent carries none, and
        // getInt returns 0 for a missing key.
        rcNumber = extras.getInt("rcNumber");
        practiceMode = extras.getInt("isPracticeGame");
        //Get height and width of screen
        density = this.getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Pixel sizes of the default display turned into dp; layout code multiplies them by
        // density again.
        screenHeight = metrics.heightPixels / density;
        screenWidth = metrics.widthPixels / density;

        // Both lists start empty, so the first startNextQuestion call after an answer picks the
        // lowest question not yet opened.
        shownQuestions = new ArrayList<Integer>();
        answerHistory = new ArrayList<ArrayList<Integer>>();
        startPopupLayout = (RelativeLayout) findViewById(R.id.StartPopupLayout);
        startPlayButton = (Button) findViewById(R.id.playButtonInStartPopup);
        gameLayout = (RelativeLayout) findViewById(R.id.GameLayout);
        pauseButton = (TextView) findViewById(R.id.pauseButton);
        scoreText = (TextView) findViewById(R.id.scoreText);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        rcText = (TextView) findViewById(R.id.rcText);
        question1Button = (Button) findViewById(R.id.question1);
        question2Button = (Button) findViewById(R.id.question2);
        question3Button = (Button) findViewById(R.id.question3);
        question1Icon = (ImageView) findViewById(R.id.questionIcon1);
        question2Icon = (ImageView) findViewById(R.id.questionIcon2);
        question3Icon = (ImageView) findViewById(R.id.questionIcon3);
        bottomBarGradient = (LinearLayout) findViewById(R.id.bottomQuestionBarGradient);
        question1Gradient = (Button) findViewById(R.id.question1Gradient);
        question2Gradient = (Button) findViewById(R.id.question2Gradient);
        question3Gradient = (Button) findViewById(R.id.question3Gradient);

        //Set font for question
        Typeface type = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
        question1Button.setTypeface(type);
        question2Button.setTypeface(type);
        question3Button.setTypeface(type);

        questionContainer = (RelativeLayout) findViewById(R.id.questionContainer);
        question1Layout = (LinearLayout) findViewById(R.id.question1LayoutAnimation);
        question2Layout = (LinearLayout) findViewById(R.id.question2LayoutAnimation);
        question3Layout = (LinearLayout) findViewById(R.id.question3LayoutAnimation);
        questionLayout = (RelativeLayout) findViewById(R.id.QuestionLayout);
        timerLayout = (LinearLayout) findViewById(R.id.questionTimerLayout);
        questionText = (TextView) findViewById(R.id.questionText);
        option1Button = (Button) findViewById(R.id.option1);
        option2Button = (Button) findViewById(R.id.option2);
        option3Button = (Button) findViewById(R.id.option3);
        pausedScreen = (RelativeLayout) findViewById(R.id.pausedScreen);
        resumeButton = (Button) findViewById(R.id.resumeButton);
        gameEndButton = (Button) findViewById(R.id.gameEndButton);
        gameInstructionText = (TextView) findViewById(R.id.gameInstruction);
        gameInstructionResumeButton = (Button) findViewById(R.id.gameInstructionResumeButton);
        gameInstructionScreen = (RelativeLayout) findViewById(R.id.gameInstructionScreen);

        //Add underline to game instruction text
        gameInstructionText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        playNextButton = (Button) findViewById(R.id.playNextChallenge);
        playAgainButton = (Button) findViewById(R.id.playAgainButton);
        endpopupText = (TextView) findViewById(R.id.endpopupText);
        endPopUpLayout = (RelativeLayout) findViewById(R.id.endPopUpLayout);
        taskEndBlueStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);

        // Needs rcNumber and rcText from above; adjustLayoutSizes needs the screen sizes and the
        // question views.
        loadReadingText();
        adjustLayoutSizes();

        setupClickListeners();

        //Bind coin animation with this activity
        coinsAnimation = new CoinsAnimation(this, this);
        // Homework mode values a right answer at 1 coin, matching onCorrect; other modes use the
        // reading's equivalent coin value.
        if (practiceMode == 0) {
            coinsAnimation.updateEquivalentCoins(1);
        } else {
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        }

        // Analytics failures are swallowed, so they cannot stop the screen from opening.
        try {
            CAAnalyticsUtility.sendScreenName(this, "ReadingComprehension - " + rcNumber + " - " + Defaults.getInstance(ReadingComprehension.this).fromLanguage);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires the game's buttons once; the end pop up's two buttons get their listeners later, in
     * showEndPopup.
     */
    public final void setupClickListeners() {

        //When user clicks on play button on start pop up
        startPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameLayout.setVisibility(View.VISIBLE);
                // Disabled so a second tap cannot start the slide-out again.
                startPlayButton.setEnabled(false);
                //Animate start pop up
                TranslateAnimation animation = new TranslateAnim(0, 0, 0, -screenHeight * density);
                animation.setStartOffset(0);
                animation.setDuration(500);
                animation.setFillAfter(true);
                animation.setInterpolator(new AnticipateInterpolator());
                animation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // clearAnimation drops the fill-after offset, and GONE removes the pop up
                        // so it no longer takes touches.
                        startPopupLayout.clearAnimation();
                        startPopupLayout.setVisibility(View.GONE);
                    }
                });
                startPopupLayout.startAnimation(animation);
            }
        });

        //When user clicks first question
        question1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each question has its own colour, set on the question view before it opens.
                questionLayout.setBackgroundResource(R.color.ca_yellow);
                showQuestion(1);
            }
        });

        //When user clicks on second question button
        question2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionLayout.setBackgroundResource(R.color.ca_peace);
                showQuestion(2);
            }
        });

        //When user clicks on third question button
        question3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionLayout.setBackgroundResource(R.color.ca_purple);
                showQuestion(3);
            }
        });

        //When user clicks on first option in a question
        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option's screen position, which checkAnswer compares with correctOption.
                checkAnswer(1);
            }
        });

        //When user clicks on second option in a question
        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });

        //When user clicks third option in a question
        option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(3);
            }
        });

        //Change color of first option when user touches it
        option1Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hover colour while the finger is down or moving, normal colour on any other
                // action such as up or cancel.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    option1Button.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    option1Button.setBackgroundResource(R.color.ca_blue);
                }
                // Returning false leaves the event to the button, so its click listener still
                // fires after the colour change.
                return false;
            }
        });

        //Change color of second option when user touches it
        option2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    option2Button.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    option2Button.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        //Change color of third option when user touches it
        option3Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    option3Button.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    option3Button.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        //Change color of first question button when user touches it
        question1Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same pattern as the options, each question button using its own colour and hover
                // colour.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    question1Button.setBackgroundResource(R.color.ca_yellow_hover);
                } else {
                    question1Button.setBackgroundResource(R.color.ca_yellow);
                }
                return false;
            }
        });

        //Change color of second question button when user touches it
        question2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    question2Button.setBackgroundResource(R.color.ca_peace_hover);
                } else {
                    question2Button.setBackgroundResource(R.color.ca_peace);
                }
                return false;
            }
        });

        //Change color of third question button when user touches it
        question3Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    question3Button.setBackgroundResource(R.color.ca_purple_hover);
                } else {
                    question3Button.setBackgroundResource(R.color.ca_purple);
                }
                return false;
            }
        });

        //Prevent below views from going to activity when user clicks on this view
        pausedScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //When user clicks on pause button in top right of screen
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pause timer and timer animation
                if (timerRunning) {
                    // Cancelled timers cannot be reused, which is why resume builds new ones;
                    // elapsedTime keeps the time already used, and any failure here is ignored.
                    try {
                        timeoutTimer.cancel();
                        blinkTimer.cancel();
                        elapsedTimer.cancel();
                    } catch (Exception e) {
                    }
                    // Paused rather than cancelled, so resume can call resume() on the same
                    // object.
                    if (timerBarAnimation != null) {
                        timerBarAnimation.pause();
                    }
                }
                //Fade in paused screen
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(300);
                animation.setFillAfter(true);
                // Shown whether or not a countdown was running; startQuestionTimer checks this
                // visibility and starts no timers while it is set.
                pausedScreen.setVisibility(View.VISIBLE);
                pausedScreen.startAnimation(animation);
                // Also closes the instruction screen, so only one overlay is up at a time.
                gameInstructionScreen.clearAnimation();
                gameInstructionScreen.setVisibility(View.GONE);
            }
        });

        //Resume button from paused screen
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Fade out paused screen
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(300);
                animation.setFillAfter(true);
                animation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        System.out.println("marlowe mTimerElapsed on resume: " + elapsedTime);
                        pausedScreen.clearAnimation();
                        pausedScreen.setVisibility(View.GONE);
                        //Resume timer animation
                        if (timerBarAnimation != null) {
                            // The bar continues even when no question is open; the timers below
                            // restart only for an open question.
                            timerBarAnimation.resume();
                        }
                        // When a question is open, this restarts the timeout, elapsed-time and
                        // blink timers from the stored elapsed time.
                        if (questionLayout.getVisibility() == View.VISIBLE && answerHistory.size() < shownQuestions.size()) {
                        timerRunning = true;

                        //Resume timer and question timeout handling
                        timeoutTimer = new Timer();
                        // Remaining time only; e.g. paused at elapsedTime 12000 gives a timeout in
                        // 8000 ms, and paused at 18000 gives one in 2000 ms.
                        timeoutTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the timer's own thread, so the timeout is
                                // posted to the UI thread before it touches any view.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        timerRunning = false;
                                        onQuestionTimeout();
                                    }
                                });
                            }
                        }, (timeLimit - elapsedTime));

                        //Second timer to record timer running time in milliseconds
                        elapsedTimer = new Timer();
                        elapsedTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the timer thread and only updates the counter, so it
                                // needs no UI post.
                                elapsedTime = elapsedTime + 50;
                            }
                        }, 0, 50);

                        //Resume blink timer
                        blinkTimer = new Timer();
                        // E.g. paused at 12000 gives blinking after 5000 ms; past warningTime the
                        // delay is clamped to 0, since Timer.schedule rejects a negative delay.
                        int blinkDelay = 0;
                        if ((warningTime - elapsedTime) >= 0) {
                            blinkDelay = (warningTime - elapsedTime);
                        }
                        blinkTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (blinkState == 0) {
                                            timerLayout.setBackgroundResource(R.color.black_22);
                                            blinkState = 1;
                                        } else {
                                            timerLayout.setBackgroundResource(R.color.ca_red);
                                            blinkState = 0;
                                        }
                                    }
                                });
                            }
                        }, blinkDelay, 100);
                        }
                    }
                });
                // The pause screen must be visible for the fade-out to play; the listener hides it
                // when the fade ends.
                pausedScreen.setVisibility(View.VISIBLE);
                pausedScreen.startAnimation(animation);

                // Closes the instruction screen too, in case it was open under the pause screen.
                gameInstructionScreen.clearAnimation();
                gameInstructionScreen.setVisibility(View.GONE);
            }
        });

        //When user clicks on game instruction text
        gameInstructionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades the instruction screen in over the game; its own resume button fades it
                // out again.
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(300);
                animation.setFillAfter(true);
                gameInstructionScreen.setVisibility(View.VISIBLE);
                gameInstructionScreen.startAnimation(animation);
            }
        });

        //When user clicks on end game button in paused screen
        gameEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the round without scoring or saving anything.
                ReadingComprehension.this.finish();
                ReadingComprehension.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        //Prevent below views from going to activity when user clicks on this view
        gameInstructionScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //When user clicks on resume button from game instruction screen
        gameInstructionResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(300);
                animation.setFillAfter(true);
                animation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        gameInstructionScreen.clearAnimation();
                        gameInstructionScreen.setVisibility(View.GONE);
                    }
                });
                gameInstructionScreen.startAnimation(animation);
            }
        });
    }

    //Load RC with given rc number
    public final void loadReadingText() {
        // Looks up the reading by rcNumber; the returned object is read for an RCText passage and
        // a Questions array.
        DatabaseInterface db = new DatabaseInterface(this);
        JSONObject rcObject = new JSONObject();
        rcObject = db.getLocalReadingComprehensionObjectByLevel(rcNumber);
        try {
            // A missing key is only printed, and the passage text is then left as it was.
            questions = rcObject.getJSONArray("Questions");
            String text = rcObject.getString("RCText");

            //Display RC text
            rcText.setText(text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Adjust layout with respect to size of screen and question view
    public final void adjustLayoutSizes() {
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) questionContainer.getLayoutParams();
        // Half the screen height in pixels, the area an open question fills.
        containerParams.height = (int) ((screenHeight * density) / 2);
        questionContainer.setLayoutParams(containerParams);

        RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) question1Layout.getLayoutParams();
        // Each overlay starts a third of the screen wide; e.g. 360 dp at density 2 gives 720 / 3 =
        // 240 px.
        overlayParams.width = (int) ((screenWidth * density) / 3);
        question1Layout.setLayoutParams(overlayParams);

        overlayParams = (RelativeLayout.LayoutParams) question2Layout.getLayoutParams();
        overlayParams.width = (int) ((screenWidth * density) / 3);
        question2Layout.setLayoutParams(overlayParams);

        overlayParams = (RelativeLayout.LayoutParams) question3Layout.getLayoutParams();
        overlayParams.width = (int) ((screenWidth * density) / 3);
        question3Layout.setLayoutParams(overlayParams);


    }

    //Move on to the next unanswered question
    public final void startNextQuestion() {

        //Clear timer data
        elapsedTime = 0;

        //Stop timer,its animation and blinking
        try {
            // Any failure here, such as a null timer when no countdown has been started yet, is
            // caught and ignored.
            timeoutTimer.cancel();
            blinkTimer.cancel();
            elapsedTimer.cancel();
            if (timerBarAnimation != null) {
                timerBarAnimation.cancel();
            }
        } catch (Exception e) {
        }

        //Reactivate all question buttons and option buttons and change color of option buttons
        question1Button.setEnabled(true);
        question2Button.setEnabled(true);
        question3Button.setEnabled(true);
        option1Button.setEnabled(true);
        option2Button.setEnabled(true);
        option3Button.setEnabled(true);
        option1Button.setBackgroundResource(R.color.ca_blue);
        option2Button.setBackgroundResource(R.color.ca_blue);
        option3Button.setBackgroundResource(R.color.ca_blue);
        // Questions open in order 1, 2, 3, skipping any already opened by a tap; e.g. with
        // shownQuestions [2], question 1 opens next, then 3.
        if (!shownQuestions.contains(1)) {
            showQuestion(1);
            questionLayout.setBackgroundResource(R.color.ca_yellow);
        } else if (!shownQuestions.contains(2)) {
            questionLayout.setBackgroundResource(R.color.ca_peace);
            showQuestion(2);
        } else if (!shownQuestions.contains(3)) {
            questionLayout.setBackgroundResource(R.color.ca_purple);
            showQuestion(3);
        } else {
            // All three questions have been shown, so the round moves to scoring.
            showAnswerSummary();
        }
    }

    //Shows question with given question number
    public final void showQuestion(final int questionNumber) {

        //Disable all question buttons
        question1Button.setEnabled(false);
        question2Button.setEnabled(false);
        question3Button.setEnabled(false);

        //If question is already attempted
        if (shownQuestions.contains(questionNumber)) {
            // Tapping a question that was already opened goes straight to the summary.
            showAnswerSummary();
        } else {


            //Read question, correct answer and wrong answer strings
            JSONObject questionObject;
            try {
                // Question n reads entry n-1 of the Questions array.
                questionObject = questions.getJSONObject(questionNumber - 1);
                String question = questionObject.getString("question");
                String rightOption = questionObject.getString("rightAnswer");
                String wrongOption1 = questionObject.getString("wrongAnswer1");
                String wrongOption2 = questionObject.getString("wrongAnswer2");

                //Display question in question view
                questionText.setText(question);

                //Randomly swap location of correct option and wrong options
                int rightOptionNumber = (int) (3 * Math.random() + 1);
                int coin = (int) (2 * Math.random() + 1);
                // Kept for checkAnswer and markWrongAnswer, which compare the tapped option with
                // it.
                correctOption = rightOptionNumber;


                //Set correct answer in first option
                if (rightOptionNumber == 1) {
                    option1Button.setText(rightOption);

                    //Randomly set wrong answers in option2 and option3
                    if (coin == 1) {
                        option2Button.setText(wrongOption1);
                        option3Button.setText(wrongOption2);
                    } else {
                        option2Button.setText(wrongOption2);
                        option3Button.setText(wrongOption1);
                    }
                } else if (rightOptionNumber == 2) {
                    option2Button.setText(rightOption);

                    //Randomly set wrong answers in option1 and option3
                    if (coin == 1) {
                        option1Button.setText(wrongOption1);
                        option3Button.setText(wrongOption2);
                    } else {
                        option1Button.setText(wrongOption2);
                        option3Button.setText(wrongOption1);
                    }
                } else if (rightOptionNumber == 3) {
                    option3Button.setText(rightOption);

                    //Randomly set wrong answers in option2 and option1
                    if (coin == 1) {
                        option2Button.setText(wrongOption1);
                        option1Button.setText(wrongOption2);
                    } else {
                        option2Button.setText(wrongOption2);
                        option1Button.setText(wrongOption1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Added after the options are filled, making it the last entry that every later step
            // treats as the open question.
            shownQuestions.add(questionNumber);

            // The question button is hidden and its overlay shown in its place; expandQuestionView
            // then grows the overlay into the question view.
            questionContainer.setVisibility(View.VISIBLE);
            if (questionNumber == 1) {
                question1Button.setVisibility(View.INVISIBLE);
                question1Layout.setVisibility(View.VISIBLE);
                expandQuestionView(question1Layout);
            } else if (questionNumber == 2) {
                question2Button.setVisibility(View.INVISIBLE);
                question2Layout.setVisibility(View.VISIBLE);
                expandQuestionView(question2Layout);
            } else if (questionNumber == 3) {
                question3Button.setVisibility(View.INVISIBLE);
                question3Layout.setVisibility(View.VISIBLE);
                expandQuestionView(question3Layout);
            }
        }
    }

    //Animate and hide question view when user gives an answer to that question
    public final void showAnsweredQuestion(final View overlayLayout) {
        //Decide question color with respect to answer
        final int questionNumber = shownQuestions.get(shownQuestions.size() - 1);
        if (questionNumber == 1) {
            if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                question1Button.setBackgroundResource(R.color.ca_green);
                question1Icon.setImageResource(R.drawable.right);
            } else {
                question1Button.setBackgroundResource(R.color.ca_red);
                question1Icon.setImageResource(R.drawable.wrong);
            }
        } else if (questionNumber == 2) {
            if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                question2Button.setBackgroundResource(R.color.ca_green);
                question2Icon.setImageResource(R.drawable.right);
            } else {
                question2Button.setBackgroundResource(R.color.ca_red);
                question2Icon.setImageResource(R.drawable.wrong);
            }
        } else if (questionNumber == 3) {
            if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                question3Button.setBackgroundResource(R.color.ca_green);
                question3Icon.setImageResource(R.drawable.right);
            } else {
                question3Button.setBackgroundResource(R.color.ca_red);
                question3Icon.setImageResource(R.drawable.wrong);
            }
        }
        // The question view is swapped for its overlay, which shrinks back toward its button.
        questionLayout.setVisibility(View.GONE);
        questionContainer.setVisibility(View.VISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);
        // Width runs from full screen to a third while height stays 100 dp times width over that
        // third; e.g. 1080 px wide at density 2: target 360, height 600 px at start and 200 px
        // (100 dp) at the end.
        final int targetWidth = (int) ((screenWidth * density) / 3);
        ValueAnimator animator = ValueAnimator.ofInt((int) (screenWidth * density), targetWidth);
        animator.setDuration(300);
        animator.setStartDelay(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                overlayLayout.getLayoutParams().width = value;
                int height = (int) (value * 100 * density / targetWidth);
                overlayLayout.getLayoutParams().height = height;
                overlayLayout.requestLayout();
            }
        });
        // When the shrink ends, QuestionHideListener slides the overlay down and, through
        // AnswerRevealListener, moves on to the next question.
        animator.addListener(new QuestionHideListener(this, overlayLayout, questionNumber));
        animator.start();

    }


    //Check selected option against correct option and mark the question
    public final void checkAnswer(int answerNumber) {

        //disable all option buttons
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);

        //Stop timer
        timerRunning = false;

        //If user select correct answer
        if (correctOption == answerNumber) {
            // Both branches append this question's result to answerHistory and colour the options.
            onCorrect(answerNumber);
        } else {
            markWrongAnswer(answerNumber);
        }

        //Stop timer,its animation and blinking
        try {
            // Stops the timeout so it cannot add a second entry for this question, and stops the
            // blinking.
            timeoutTimer.cancel();
            blinkTimer.cancel();
        } catch (Exception e) {
        }
        try {
            // Freezes the bar where the answer was given; the catch covers a bar that was never
            // created.
            timerBarAnimation.pause();
        } catch (Exception e) {

        }
        // Resets the bar colour, which blinking may have left red.
        timerLayout.setBackgroundResource(R.color.black_22);

        //Show right or wrong instruction in question view after 1.5 seconds
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The question is looked up again when the delay ends, from the last shown
                        // entry.
                        int question = shownQuestions.get(shownQuestions.size() - 1);
                        if (question == 1) {
                            showAnsweredQuestion(question1Layout);
                        } else if (question == 2) {
                            showAnsweredQuestion(question2Layout);
                        } else if (question == 3) {
                            showAnsweredQuestion(question3Layout);
                        }
                    }
                });
            }
        }, 1500);
    }

    /**
     * Records [question, 0] for the open question, then colours the tapped option red and the
     * right one green so both can be seen.
     */
    public final void markWrongAnswer(int answerNumber) {
        ArrayList<Integer> answerDetail = new ArrayList<Integer>();
        answerDetail.add(shownQuestions.get(shownQuestions.size() - 1));
        answerDetail.add(0);
        answerHistory.add(answerDetail);
        //Make selected option red
        if (answerNumber == 1) {
            option1Button.setBackgroundResource(R.color.ca_red);
        } else if (answerNumber == 2) {
            option2Button.setBackgroundResource(R.color.ca_red);
        } else if (answerNumber == 3) {
            option3Button.setBackgroundResource(R.color.ca_red);
        }

        //Show correct option in green
        if (correctOption == 1) {
            option1Button.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 2) {
            option2Button.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 3) {
            option3Button.setBackgroundResource(R.color.ca_green);
        }

    }

    //Show end pop up on screen when all questions attempted
    @Override
    public void showEndPopup() {

        //Disable buttons on end pop up screen
        playNextButton.setEnabled(false);
        playAgainButton.setEnabled(false);

        //Update score in banner and pop up
        checkScoreToUpdate();

        //Save coins earned to database if greater than previous and mark task completed
        saveEarnedCoins();
        // This runs after checkScoreToUpdate, so the high score read there is the one from before
        // this run.
        markTaskCompleted();

        //show end pop up on screen
        TranslateAnimation animation = new TranslateAnimation(0, 0, taskEndBlueStrip.getY() - screenHeight * density, 0);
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
                // After a 1 s pause the strip grows from its own height to the full screen height,
                // covering the game before the end pop up.
                ValueAnimator colorAnimation = ValueAnimator.ofInt(taskEndBlueStrip.getHeight(), (int) (screenHeight * density));
                colorAnimation.setDuration(300);
                colorAnimation.setStartDelay(1000);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int value = (Integer) animator.getAnimatedValue();
                        taskEndBlueStrip.getLayoutParams().height = value;
                        taskEndBlueStrip.requestLayout();
                    }

                });
                colorAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The strip is removed, the coin stack, text and both buttons go to
                        // coinsAnimation, and the pop up layout is made visible.
                        taskEndBlueStrip.clearAnimation();
                        taskEndBlueStrip.setVisibility(View.GONE);
                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndPopUpText(endpopupText);
                        coinsAnimation.showEndPopUpNextChallengeButton(playNextButton);
                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                        endPopUpLayout.setVisibility(View.VISIBLE);
                    }
                });
                colorAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //When user clicks on play again button
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Restart the same reading text
                Bundle bundle = new Bundle();
                bundle.putInt("rcNumber", rcNumber);
                bundle.putInt("isPracticeGame", practiceMode);
                Intent myIntent = new Intent(ReadingComprehension.this, ReadingComprehension.class);
                myIntent.putExtras(bundle);
                ReadingComprehension.this.startActivity(myIntent);
                finish();
            }
        });

        //When user clicks next challenge button on end pop up
        playNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //If user is playing in homework mode
                if (practiceMode == 0) {
                    //Go to next reading text
                    DatabaseInterface db = new DatabaseInterface(getApplicationContext());
                    JSONObject data = new JSONObject();
                    data = db.getLocalReadingComprehensionObject();
                    JSONArray homeworkReading = null;
                    int noOfreadings = 0;
                    try {
                        homeworkReading = data.getJSONArray("data");
                        if (homeworkReading != null) {
                            noOfreadings = homeworkReading.length();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Last reading text reached
                    if (noOfreadings == rcNumber) {
                        // When rcNumber equals the count this was the last reading and the game
                        // closes; otherwise reading rcNumber + 1 opens, e.g. 3 of 5 opens 4.
                        ReadingComprehension.this.finish();
                        ReadingComprehension.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("rcNumber", (rcNumber + 1));
                        bundle.putInt("isPracticeGame", practiceMode);
                        Intent myIntent = new Intent(ReadingComprehension.this, ReadingComprehension.class);
                        myIntent.putExtras(bundle);
                        ReadingComprehension.this.startActivity(myIntent);
                        ReadingComprehension.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        ReadingComprehension.this.finish();
                    }

                } else {
                    //Close the game
                    ReadingComprehension.this.finish();
                    ReadingComprehension.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });
    }

    /**
     * Stores totalCoins as the best for this reading, keyed by the USER_EMAIL preference, else the
     * GCM_REG_ID preference, else a fixed fallback string.
     */
    public void updateScore(int totalCoins) {
        String emailID = Preferences.get(ReadingComprehension.this, "USER_EMAIL", Preferences.get(ReadingComprehension.this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface db = new DatabaseInterface(ReadingComprehension.this);
        // The earning record kind follows practiceMode, as in saveEarnedCoins and
        // getLastHighestScore.
        if (practiceMode == 0) {
            db.updateUserCoins(emailID, UserEarning.EarnedVia.PRACTICE_RC_UNLIMITED, rcNumber, totalCoins);
        } else {
            db.updateUserCoins(emailID, UserEarning.EarnedVia.PRACTICE_RC, rcNumber, totalCoins);
        }
    }

    /**
     * Grows an overlay from its bottom slot into the question view: it first slides up, then is
     * pinned to the top and widened to full width while its height keeps the half-screen ratio.
     */
    public final void expandQuestionView(final View layout) {
        float bottomBarHeight = 100 * density;
        float completeqrcodeHeight = screenHeight * density;
        // Negative on most screens; e.g. 640 dp tall at density 3 gives 300 - 960 = -660 px, an
        // upward move that QuestionHideListener later reverses.
        float distance = (float) ((bottomBarHeight) - (completeqrcodeHeight / 2));
        TranslateAnimation animation = new TranslateAnim(0, 0, 0, distance);
        animation.setStartOffset(0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // clearAnimation drops the slide offset, and the top alignment below takes its
                // place, so the widening starts from the top.
                layout.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layout.setLayoutParams(params);

                //Expand question view horizontally
                ValueAnimator colorAnimation = ValueAnimator.ofInt(layout.getWidth(), (int) (screenWidth * density));
                colorAnimation.setDuration(300);
                colorAnimation.setStartDelay(0);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int value = (Integer) animator.getAnimatedValue();
                        layout.getLayoutParams().width = value;
                        // Height is width times screenHeight over 2 * screenWidth, so at full
                        // width it equals half the screen height; e.g. 1080 px wide and 1920 px
                        // tall gives 960 px at full width.
                        layout.getLayoutParams().height = (int) (value * screenHeight * density / (2 * screenWidth * density));
                        layout.requestLayout();
                    }
                });
                colorAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layout.clearAnimation();
                        // The overlay hides and the real question view shows; the countdown starts
                        // only now, once the view is fully open.
                        layout.setVisibility(View.INVISIBLE);
                        questionLayout.setVisibility(View.VISIBLE);
                        startQuestionTimer();
                    }
                });
                colorAnimation.start();
            }
        });
        layout.startAnimation(animation);
    }

    //Start timer for question and blink bar when timer is about to end
    public final void startQuestionTimer() {

        //Start bar animation from top of  the layout to bottom
        float distance = (float) (screenHeight * density / 2);
        // The bar travels half the screen height, the question view's height, over exactly
        // timeLimit ms, so its position shows the time used.
        timerBarAnimation = new TranslateAnim(0, 0, 0, distance);
        timerBarAnimation.setStartOffset(0);
        timerBarAnimation.setDuration(timeLimit);
        timerBarAnimation.setFillAfter(true);
        timerLayout.startAnimation(timerBarAnimation);

        //Start timer only if game is in running mode
        if (pausedScreen.getVisibility() != View.VISIBLE) {
            // Without a pause, the timers run from elapsedTime, which is 0 for a new question, so
            // the timeout comes after 20000 ms and blinking starts at 17000 ms.
            timerRunning = true;
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerRunning = false;
                            onQuestionTimeout();
                        }
                    });
                }
            }, (timeLimit - elapsedTime));
            // Counts time used, so pause and resume can carry the remaining time over.
            elapsedTimer = new Timer();
            elapsedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    elapsedTime = elapsedTime + 50;
                }
            }, 0, 50);
            blinkTimer = new Timer();
            int blinkDelay = 0;

            if ((warningTime - elapsedTime) >= 0) {
                blinkDelay = (warningTime - elapsedTime);
            }
            // Repeats every 100 ms, switching the bar between dark and red until it is cancelled.
            blinkTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (blinkState == 0) {
                                timerLayout.setBackgroundResource(R.color.black_22);
                                blinkState = 1;
                            } else {
                                timerLayout.setBackgroundResource(R.color.ca_red);
                                blinkState = 0;
                            }
                        }
                    });
                }
            }, blinkDelay, 100);
        } else {
            // While paused, no timers start and the bar is paused after 50 ms; resume then starts
            // the timers with the full limit, since elapsedTime is 0.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerBarAnimation.pause();
                        }
                    });
                }
            }, 50);
        }
        // Makes the passage end above the question container while a question is open.
        deactiveScrollViewInQuestionBox();
    }

    /**
     * Setting ABOVE replaces any earlier anchor, so showAnswerSummary can move the scroll view
     * back above the bottom bar.
     */
    private void deactiveScrollViewInQuestionBox() {
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        parms.addRule(RelativeLayout.ABOVE, R.id.questionContainer);
        scrollView.setLayoutParams(parms);
    }

    //Show summary of answers and then show end pop up
    public final void showAnswerSummary() {
        // Options stay disabled from here on, as the round is over.
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        // The passage scroll view again ends above the bottom bar.
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        parms.addRule(RelativeLayout.ABOVE, R.id.bottomQuestionBar);
        scrollView.setLayoutParams(parms);
        // Each history entry colours its question button and gradient green for right, and red for
        // wrong or timed out.
        for (int i = 0; i < answerHistory.size(); i++) {
            if (answerHistory.get(i).get(0) == 1) {
                if (answerHistory.get(i).get(1) == 1) {
                    question1Gradient.setBackgroundResource(R.drawable.shadow_top_green);
                    question1Button.setBackgroundResource(R.color.ca_green);
                } else {
                    question1Gradient.setBackgroundResource(R.drawable.shadow_top_red);
                    question1Button.setBackgroundResource(R.color.ca_red);
                }

            } else if (answerHistory.get(i).get(0) == 2) {
                if (answerHistory.get(i).get(1) == 1) {
                    question2Gradient.setBackgroundResource(R.drawable.shadow_top_green);
                    question2Button.setBackgroundResource(R.color.ca_green);
                } else {
                    question2Gradient.setBackgroundResource(R.drawable.shadow_top_red);
                    question2Button.setBackgroundResource(R.color.ca_red);
                }
            } else if (answerHistory.get(i).get(0) == 3) {
                if (answerHistory.get(i).get(1) == 1) {
                    question3Gradient.setBackgroundResource(R.drawable.shadow_top_green);
                    question3Button.setBackgroundResource(R.color.ca_green);
                } else {
                    question3Gradient.setBackgroundResource(R.drawable.shadow_top_red);
                    question3Button.setBackgroundResource(R.color.ca_red);
                }
            }
        }
        bottomBarGradient.setVisibility(View.VISIBLE);
        // Grows the gradient from 0 to the screen height less the 100 dp bar; e.g. 640 dp at
        // density 3 gives 1620 px.
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) ((screenHeight - 100) * density));
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int height = (Integer) animator.getAnimatedValue();
                bottomBarGradient.getLayoutParams().height = height;
                bottomBarGradient.requestLayout();
            }
        });
        animator.start();
        // After 2 s the end pop up is shown, posted to the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEndPopup();
                    }
                });
            }
        }, 2000);
    }

    @Override
    public boolean isHomeWork() {
        // Always false here, whatever practiceMode holds.
        return false;
    }

    /**
     * Records a timed-out question as [question, 0], like a wrong answer, but colours no option
     * and closes the view without the 1.5 s delay.
     */
    public final void onQuestionTimeout() {
        ArrayList<Integer> answerDetail = new ArrayList<Integer>();
        int question = shownQuestions.get(shownQuestions.size() - 1);
        answerDetail.add(question);
        answerDetail.add(0);
        answerHistory.add(answerDetail);

        //Stop blink animation
        try {
            // The timeout task has already run, so only the blink timer needs stopping.
            blinkTimer.cancel();
        } catch (Exception e) {
        }

        timerLayout.setBackgroundResource(R.color.black_22);
        if (question == 1) {
            showAnsweredQuestion(question1Layout);
        } else if (question == 2) {
            showAnsweredQuestion(question2Layout);
        } else if (question == 3) {
            showAnsweredQuestion(question3Layout);
        }

    }

    /**
     * Records [question, 1], colours the tapped option green, adds the coin value and plays the
     * award animation.
     */
    public final void onCorrect(int answerNumber) {
        ArrayList<Integer> answerDetail = new ArrayList<Integer>();
        answerDetail.add(shownQuestions.get(shownQuestions.size() - 1));
        answerDetail.add(1);
        answerHistory.add(answerDetail);
        if (answerNumber == 1) {
            option1Button.setBackgroundResource(R.color.ca_green);
        } else if (answerNumber == 2) {
            option2Button.setBackgroundResource(R.color.ca_green);
        } else if (answerNumber == 3) {
            option3Button.setBackgroundResource(R.color.ca_green);
        }
        // Each correct answer adds 1 in homework mode, otherwise the per-question coin value for
        // this reading.
        earnedCoins = earnedCoins + (practiceMode == 0 ? 1 : getEquivalentCoins());
        scoreText.setText(String.valueOf(earnedCoins));
        coinsAnimation.ShowAwardPoint();
    }

    /**
     * Reads the stored best for this reading and mode, and writes earnedCoins only when this round
     * scored more.
     */
    public final void saveEarnedCoins() {
        DatabaseInterface db = new DatabaseInterface(ReadingComprehension.this);
        String emailID = Preferences.get(ReadingComprehension.this, "USER_EMAIL", Preferences.get(ReadingComprehension.this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        int lastHighestScore = 0;
        if (practiceMode == 0) {
            lastHighestScore = db.getUserEarningCoins(emailID, UserEarning.EarnedVia.PRACTICE_RC_UNLIMITED, rcNumber);
        } else {
            lastHighestScore = db.getUserEarningCoins(emailID, UserEarning.EarnedVia.PRACTICE_RC, rcNumber);
        }
        // Strictly greater, so an equal score writes nothing.
        if (earnedCoins > lastHighestScore) {
            if (practiceMode == 0) {
                db.updateUserCoins(emailID, UserEarning.EarnedVia.PRACTICE_RC_UNLIMITED, rcNumber, earnedCoins);
            } else {
                db.updateUserCoins(emailID, UserEarning.EarnedVia.PRACTICE_RC, rcNumber, earnedCoins);
            }
        }
    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestCoins;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getBonusCoins() {
        // No bonus coins are given in this game.
        return 0;
    }

    /**
     * Asks CoinsUtility for the coin value of lesson rcNumber, passing the true flag through as
     * is.
     */
    public int getEquivalentCoins() {
        String[] params = new String[2];
        params[0] = "Lesson";
        params[1] = String.valueOf(rcNumber);
        return CoinsUtility.getEquivalentCoins(this, params, true);
    }

    /**
     * Same lookup as in saveEarnedCoins, returning the stored best for this reading and mode.
     */
    public int getLastHighestScore() {
        String emailID = Preferences.get(ReadingComprehension.this, "USER_EMAIL", Preferences.get(ReadingComprehension.this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface db = new DatabaseInterface(ReadingComprehension.this);
        int lastHighestScore;
        if (practiceMode == 0) {
            lastHighestScore = db.getUserEarningCoins(emailID, UserEarning.EarnedVia.PRACTICE_RC_UNLIMITED, rcNumber);
        } else {
            lastHighestScore = db.getUserEarningCoins(emailID, UserEarning.EarnedVia.PRACTICE_RC, rcNumber);
        }
        return lastHighestScore;
    }

    /**
     * Reads the old best before any write, saves a higher score through updateScore, then builds
     * the pop up text against the old best.
     */
    public void checkScoreToUpdate() {
        int lastHighestScore = getLastHighestScore();
        if (earnedCoins > lastHighestScore) {
            updateScore(earnedCoins);
        }
        String endpoptext = getString(R.string.coins_won);
        endpoptext = String.format(Locale.US, endpoptext, earnedCoins);
        int scoreList;
        if (practiceMode == 0) {
            // Coins still missing from the maximum for three questions; e.g. 2 right in homework
            // mode leaves 1, and at 5 coins per question 10 earned leaves 15 - 10 = 5.
            scoreList = (3 - earnedCoins);
        } else {
            scoreList = ((3 * getEquivalentCoins()) - earnedCoins);
        }
        String feedback = getScoreFeedback(earnedCoins, scoreList, lastHighestScore);
        // The coins_won text, formatted with the score, goes above the feedback line.
        endpopupText.setText(endpoptext + "\n" + feedback);
    }

    /**
     * Picks feedback by comparing this score with the previous best; a previous best of -1 selects
     * the first-play text, which is graded by percentage.
     */
    public String getScoreFeedback(int scoredCoins, int failedToScoreCoins, int lastHighestScore) {

        String coinsAwardedText = null;
        // A score below the previous best gets only the lower text, with no number filled in.
        if (scoredCoins >= lastHighestScore) {
            String text;
            if (lastHighestScore == -1) {
                int percentage = 0;
                int percentageScore = scoredCoins * 100;
                try {
                    percentage = percentageScore / (scoredCoins + failedToScoreCoins);
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    } else {
                        // In non-debug builds the error goes out as an analytics event instead of
                        // being printed.
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex=" + String.valueOf(t.getClass()) + "&msg=" + t.getMessage() + "&localizedMsg=" + t.getLocalizedMessage());
                    }
                }
                // A zero total gives 0 percent.
                if ((scoredCoins + failedToScoreCoins) == 0) {
                    percentage = 0;
                } else {
                    percentage = percentageScore / (scoredCoins + failedToScoreCoins);
                }
                // E.g. 2 right and 1 missed gives 200 / 3 = 66 percent, which picks the 30 to 89
                // text.
                if (percentage < 30) {
                    text = getString(R.string.coins_first_score_0_to_29);
                } else if (percentage < 90) {
                    text = getString(R.string.coins_first_score_30_to_89);
                } else {
                    text = getString(R.string.coins_first_score_90_to_100);
                }
                coinsAwardedText = scoredCoins + "";
            } else if (scoredCoins == lastHighestScore) {
                text = getString(R.string.coins_scored_equal);
                coinsAwardedText = scoredCoins + "";
            } else {
                //The usual case of growing total.
                text = String.format(Locale.US, getString(R.string.coins_scored_higher), lastHighestScore, scoredCoins + failedToScoreCoins, scoredCoins - lastHighestScore);
                // The previous best, the coins on offer and the gain fill the text here; the
                // format below leaves it as it is.
                coinsAwardedText = scoredCoins - lastHighestScore + "";
            }
            // Fills the chosen text with the number picked above; in the first-play and equal
            // cases that number is the score.
            text = String.format(Locale.US, text, Integer.parseInt(coinsAwardedText));
            return text;
        } else {
            String text = getString(R.string.coins_scored_lower);
            return text;
        }
    }

    /**
     * Reports the key URC-n in homework mode or LRC-n otherwise to dailyTask, e.g. URC-4 for
     * reading 4.
     */
    public final void markTaskCompleted() {
        if (practiceMode == 0) {
            dailyTask.updateCompletedTask("URC" + "-" + rcNumber);
        } else {
            dailyTask.updateCompletedTask("LRC" + "-" + rcNumber);
        }
    }
}
