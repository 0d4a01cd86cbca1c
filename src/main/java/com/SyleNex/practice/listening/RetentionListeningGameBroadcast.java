package com.SyleNex.practice.listening;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.views.SineWave;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetentionListeningGameBroadcast extends CoinsAnimationActivity implements CADownloadService.DownloadStateListener {
    /**
     * Set in onResume and cleared in onPause. The delayed wave start and the audio replay check
     * read it and skip their work while it is null, so nothing restarts while the activity is
     * paused.
     */
    public static RetentionListeningGameBroadcast currentActivity = null;

    /**
     * Relative folder for the round audio. Each name from soundPaths is appended after "/", and
     * the result is resolved under getFilesDir() both when files are checked or saved and when
     * they are played.
     */
    public static final String LISTENING_GAME_SOUND_SAVE_PATH = "/Listening Game/Broadcast";
    /**
     * Download prefix; the same file name from soundPaths is appended after "/" to form each
     * download address, so a local file and its remote source share a name.
     */
    public static final String BASE_PATH = "http://cdn.example/RetentionListening/Broadcast";

    /**
     * Zero until the first round. startRound increments it before any lookup, so during a round it
     * is 1-based and currentRound-1 indexes questionsArray and soundPaths; the game ends when
     * startRound finds it equal to the number of questions.
     */
    public int currentRound = 0;
    /**
     * Time for the answer bar to reach full height, which is also the time allowed to answer. With
     * 10000 the red/yellow blinking begins 10000-3000 = 7000 ms after the bar starts.
     */
    public int answerDurationMs = 10000;
    /**
     * Flips between 0 and 1 on each 100 ms blink tick; 0 means the next tick paints red, 1 means
     * it paints yellow.
     */
    public int blinkState = 0;
    /**
     * Counts the audio files found on disk in onServiceConnected plus those reported finished by
     * onDownloadFinished; the play button is enabled when it reaches exactly 4.
     */
    public int downloadCount = 0;
    /**
     * Button position (1 to 4) that holds the right answer for the current question, chosen in
     * showQuestion and compared with the clicked position in checkAnswer.
     */
    public int correctOption = 0;
    /**
     * Gates the four short effect sounds played through soundPlayer; the round audio in
     * playQuestionSound does not check it.
     */
    public boolean soundEnabled = true;

    // coins
    public int earnedCoins = 0;
    /**
     * Sum of equivalentCoins for wrongly answered questions, reported through
     * getFailedToEarnedCoins. A question left to time out adds nothing here or to earnedCoins.
     */
    public int failedCoins = 0;
    /**
     * Only read by getLastHighestEarnedCoins in this class.
     */
    public int highestEarnedCoins = 0;
    /**
     * Holds the 1 s delay between showing a question and starting the answer bar; cancelled so an
     * answer given during that second stops the bar from starting.
     */
    public Timer questionTimer;
    /**
     * Repeating 100 ms blink timer for the last seconds of the answer bar; a new one is made per
     * question and cancelled when the round moves on.
     */
    public Timer answerTimer;
    /**
     * Repeating 2.5 s timer behind the start-screen pulse; cancelled when the start screen is
     * tapped away and in onDestroy.
     */
    public Timer pulseTimer;
    /**
     * Positions already given a wrong answer in the current question, so no two wrong answers land
     * on the same button.
     */
    public ArrayList<Integer> usedOptionPositions;
    /**
     * Maps each effect name to the id returned by soundPlayer.load; the play* helpers look ids up
     * by the same keys.
     */
    public Bundle soundIds;
    public CASoundPlayer soundPlayer;
    /**
     * Plays the current round's downloaded audio. It is released and set to null on completion, in
     * onPause, and before a replay, so a non-null value means playback is set up and has not
     * completed.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Drives the answer bar height. Its natural end is the timeout path into prepareNextRound.
     * Animator.cancel also calls onAnimationEnd, so every stop site removes the listeners first to
     * keep a cancel from counting as a timeout.
     */
    public ValueAnimator answerAnimator;

    // screens & layouts
    public RelativeLayout startScreen, startPopupLayout, questionScreen, answerTimerOuterLayout, endPopUpLayout;
    public LinearLayout pulsatingInnerCircle11Layout, pulsatingInnerCircle12Layout, pulsatingInnerCircle21Layout, pulsatingInnerCircle22Layout, answerTimerLayout, answerTimerGradient1, answerTimerGradient2;
    public RelativeLayout waveLayout, pulsatingCircleOne, pulsatingCircleTwo;
    public LinearLayout straightLine, taskEndBlueStrip;

    // buttons & text views
    public Button startPlayButton, option1Button, option2Button, option3Button, option4Button, playNextChallengeButton;
    public TextView topText, bottomText, questionText, endpopupText;

    // quiz data
    public String quizJsonString = "{ \"Level\": \"1\", \"Title\": \"Introducing yourself\", \"equivalentCoins\": 50, \"Questions\": [ { \"questionTitle\": \"Title 1\", \"worngAnswer\": [ \"bank\", \"houses\", \"skyscaper\" ], \"rightAnswer\": \"restaurant\", \"question\": \"Which building does she pass on her drive home?\" }, { \"questionTitle\": \"Title 2\", \"worngAnswer\": [ \"calcutta\", \"Jaipur\", \"Delhi\" ], \"rightAnswer\": \"Alwar\", \"question\": \"Which city you visited?\" }, { \"questionTitle\": \"Title 3\", \"worngAnswer\": [ \"banana\", \"kiwi\", \"orange\" ], \"rightAnswer\": \"apple\", \"question\": \"Which fruit you ate?\" }, { \"questionTitle\": \"Title 4\", \"worngAnswer\": [ \"December\", \"March\", \"April\" ], \"rightAnswer\": \"Monday\", \"question\": \"Day?\" } ] }";
    public JSONObject quizJson;
    public JSONArray questionsArray, soundPaths;
    /**
     * Coins per question, read from "equivalentCoins". It stays 1 if parsing fails before that key
     * is reached.
     */
    public int equivalentCoins = 1;

    // download service variables
    public boolean serviceBound;
    public CADownloadService downloadService;

    // sine wave variables
    public int sineWaveCount = 72;
    public ArrayList<View> waveViews;
    /**
     * screenHeight and screenWidth are in dp (pixels divided by density), so the animation code
     * multiplies them by density to get pixels back.
     */
    public float screenHeight, screenWidth, density;

    /**
     * From the "msg_id" extra; passed to the completion listener and stored with the earned coins.
     */
    public String msgId;
    public CoinsAnimation coinsAnimation;

    /**
     * On connect it walks indexes 0 to 3 of soundPaths. A file already on disk is counted; a
     * missing one is queued unless the service reports its address as already downloading.
     * downloadCount is reset first because this runs on every bind in onStart.
     */
    public ServiceConnection downloadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CADownloadService.ServiceBinder binder = (CADownloadService.ServiceBinder) service;
            downloadService = binder.getService();
            serviceBound = true;
            String soundSavePath="";
            downloadCount = 0;

            // check if sound files already present. if not, download
            for (int i=0; i<4; i++) {

                try {
                    soundSavePath = LISTENING_GAME_SOUND_SAVE_PATH + "/" + soundPaths.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    soundSavePath = "";
                }

                File soundFile = new File(getFilesDir() + soundSavePath);
                // The save folder has to exist before the service writes into it; the parent of
                // ".../Broadcast/name" is the Broadcast folder, so this creates the whole folder
                // chain.
                soundFile.getParentFile().mkdirs();

                if (!soundFile.exists()) {
                    // file doesn't exist, download
                    String soundUrl = "";
                    try {
                        soundUrl = BASE_PATH+ "/" + soundPaths.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!downloadService.isDowloading(soundUrl))
                        downloadSoundAt(i);
                }
                else {
                    // file exists, count it as loaded
                    downloadCount++;
                }
            }

            // Example: three files on disk and one queued leaves the count at 3, so the button
            // stays disabled until onDownloadFinished raises it to 4.
            if (downloadCount == 4) {
                startPlayButton.setText(getResources().getString(R.string.play));
                startPlayButton.setEnabled(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
            downloadService = null;
        }
    };

    /**
     * Rebuilds the wave rows from scratch each round. The later ifs override the earlier ones, so
     * for 72 rows indexes 0 to 23 get alpha 0.75, 24 to 47 (i > 23) get 0.5, and 48 to 71 (i > 47)
     * get 0.25. waveViews keeps the inner SineWave, which is what animateWaveView moves. Adding at
     * index 0 puts each new row at the back of the drawing order, so earlier, brighter rows draw
     * on top.
     */
    public final void createWaveViews() {
        waveViews = new ArrayList<View>();
        waveLayout.removeAllViews();
        for (int i=0; i<sineWaveCount; i++) {
            View view1 = LayoutInflater.from(this).inflate(R.layout.sinewave, waveLayout, false);
            View wave = (SineWave) view1.findViewById(R.id.sineWave);
            if (i >= 0) {
                view1.setAlpha(0.75f);
                wave.setAlpha(0.75f);
            }
            if (i > sineWaveCount/3-1) {
                view1.setAlpha(0.5f);
                wave.setAlpha(0.5f);
            }
            if (i > sineWaveCount*2/3-1) {
                view1.setAlpha(0.25f);
                wave.setAlpha(0.25f);
            }
            waveViews.add(wave);
            waveLayout.addView(view1, 0);
        }
    }

    /**
     * Timeout path from the answer bar's natural end. It stops the timers and bar, locks the
     * buttons, and calls startRound 500 ms later on the UI thread without changing any coin total.
     * The empty catches cover timers or an animator that were never created.
     */
    public final void prepareNextRound() {
        try {
            questionTimer.cancel();
            answerTimer.cancel();
        } catch (Exception e) {

        }
        try {
            answerAnimator.removeAllListeners();
            answerAnimator.cancel();
        } catch (Exception e) {

        }
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        option4Button.setEnabled(false);
        // prepare for next round after a delay of 500ms
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                RetentionListeningGameBroadcast.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRound();
                    }
                });
            }
        }, 500);
    }

    /**
     * Reached from startRound when no questions remain.
     */
    public final void finishGame() {
        showEndPopup();
    }

    /**
     * Fresh empty objects are assigned first so the fields are never null if parsing fails. Keys
     * are read in order, so a failure at one key leaves it and every later field at its empty
     * default; for example, a missing "soundPath" leaves soundPaths empty while the questions
     * still load.
     */
    public final void loadQuizData() {
        quizJson = new JSONObject();
        questionsArray = new JSONArray();
        soundPaths = new JSONArray();
        try {
            quizJson = new JSONObject(quizJsonString);
            equivalentCoins = quizJson.getInt("equivalentCoins");
            questionsArray = quizJson.getJSONArray("Questions");
            soundPaths = quizJson.getJSONArray("soundPath");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once the round audio completes, just after the question is shown; clearing each
     * animation stops the 30 s wave movement as well as hiding the rows.
     */
    public final void hideWaveViews() {
        waveLayout.setVisibility(View.GONE);
        for (int i=0;i<waveViews.size(); i++) {
            waveViews.get(i).clearAnimation();
            waveViews.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the four effect sounds once, keyed by the names the play* helpers use.
     */
    public final void initSounds() {
        soundPlayer = new CASoundPlayer(this, 4);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    /**
     * Queues the download of file index i from the remote prefix to the matching relative save
     * path, with this activity as listener so completion reaches onDownloadFinished. It returns
     * quietly when the service is not bound.
     */
    public final void downloadSoundAt(int i) {
        if (serviceBound == true && downloadService != null) {
            try {
                String urlPath = LISTENING_GAME_SOUND_SAVE_PATH + "/" + soundPaths.getString(i);
                downloadService.addDownload(BASE_PATH+"/"+soundPaths.getString(i), urlPath, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Used as the MediaPlayer completion step, so the question appears only after the round audio
     * has finished.
     */
    public final void showQuestionAndHideWaves() {
        showQuestion();
        hideWaveViews();
    }

    /**
     * Stops both timers and the answer bar before scoring so the timeout path cannot also run
     * prepareNextRound. Listeners are removed before cancel, since cancel would otherwise call
     * onAnimationEnd. optionNumber is the button position 1 to 4.
     */
    public final void checkAnswer(int optionNumber) {
        try {
            questionTimer.cancel();
            answerTimer.cancel();
        } catch (Exception e) {

        }
        try {
            answerAnimator.removeAllListeners();
            answerAnimator.cancel();
        } catch (Exception e) {

        }
        if (correctOption == optionNumber)
            onCorrect(optionNumber);
        else
            onIncorrect(optionNumber);
    }

    /**
     * Wires the start flow (play button, then pulse screen, then first round) and maps each answer
     * button to its position for checkAnswer.
     */
    public final void bindClickListeners() {
        //start button in start popup
        startPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a second tap cannot restart the slide-out while it runs.
                startPlayButton.setEnabled(false);
                // Slides the popup up by a full screen height in pixels, with anticipation, so it
                // leaves the top edge.
                TranslateAnimation animation = new TranslateAnim(0, 0, 0, -screenHeight*density);
                animation.setStartOffset(0);
                animation.setDuration(500);
                animation.setFillAfter(true);
                animation.setInterpolator(new AnticipateInterpolator());
                animation.setAnimationListener(new CAAnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The animation had fillAfter set, so it is cleared before hiding;
                        // otherwise the kept transform would stay on the view.
                        startPopupLayout.clearAnimation();
                        startPopupLayout.setVisibility(View.GONE);

                        // show pulsating circles
                        startPulseAnimation();
                    }
                });
                startPopupLayout.startAnimation(animation);
            }
        });

        //start screen after pulse animation
        startScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(300);
                animation.setAnimationListener(new CAAnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startScreen.clearAnimation();
                        startScreen.setVisibility(View.GONE);
                        // The start screen may be tapped before the pulse timer was ever made,
                        // hence the null check.
                        if (pulseTimer != null) {
                            pulseTimer.cancel();
                        }

                        // starting the game
                        startRound();
                    }
                });
                startScreen.startAnimation(animation);
            }
        });

        //start pop-up window
        startPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop click propagation
            }
        });

        // The four listeners differ only in the position passed, which must match correctOption's
        // numbering in showQuestion.
        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer(1);
            }
        });

        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer(2);
            }
        });

        option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer(3);
            }
        });

        option4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer(4);
            }
        });
    }

    /**
     * Starts a round or ends the game. Any leftover timers and the answer bar are stopped first,
     * then the screen is reset, the round count advanced and the labels swapped. After 2 s the
     * audio and waves start, and the question follows from the audio's completion listener.
     */
    public final void startRound() {
        try {
            questionTimer.cancel();
            answerTimer.cancel();
        } catch (Exception e) {

        }
        try {
            answerAnimator.removeAllListeners();
            answerAnimator.cancel();
        } catch (Exception e) {

        }
        // Example: with four questions, after the fourth round currentRound is 4, which equals the
        // length, so the game finishes instead of starting a fifth round.
        if (currentRound == questionsArray.length()) {
            waveLayout.removeAllViews();
            finishGame();
        } else {

            topText.setText("");
            straightLine.setVisibility(View.VISIBLE);

            option1Button.setEnabled(true);
            option2Button.setEnabled(true);
            option3Button.setEnabled(true);
            option4Button.setEnabled(true);
            // Clears the green or red marking left on the buttons by the previous answer.
            option1Button.setBackgroundColor(ContextCompat.getColor(this, R.color.black_10));
            option2Button.setBackgroundColor(ContextCompat.getColor(this, R.color.black_10));
            option3Button.setBackgroundColor(ContextCompat.getColor(this, R.color.black_10));
            option4Button.setBackgroundColor(ContextCompat.getColor(this, R.color.black_10));

            // Resets the bar colour to yellow in case the blink timer left it red.
            answerTimerGradient1.setBackgroundResource(R.drawable.yellow_bg_gradient_20_0);
            answerTimerGradient2.setBackgroundResource(R.drawable.yellow_bg_gradient_20_0);

            // Hides the previous question and answer bar while the new round's audio plays.
            questionScreen.setVisibility(View.GONE);
            answerTimerOuterLayout.setVisibility(View.GONE);
            answerTimerLayout.setVisibility(View.GONE);

            // time to play a round of the game
            currentRound++;

            // show the round number in the bottom text
            String roundTopText = getResources().getString(R.string.retention_listening_game_rounds_text);
            bottomText.setText(String.format(Locale.US, roundTopText, currentRound));

            // Each label is kept for 1000 ms, fades out over 300 ms, gets its new text, then fades
            // in over 300 ms; the top label changes to the question title and the bottom label to
            // the listening prompt.
            AlphaAnimation fadeOutTaskLabel = new AlphaAnimation(1, 0);
            fadeOutTaskLabel.setStartOffset(1000);
            fadeOutTaskLabel.setDuration(300);
            fadeOutTaskLabel.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    topText.clearAnimation();
                    try {
                        // currentRound has already been advanced, so the current question is at
                        // currentRound-1.
                        topText.setText(questionsArray.getJSONObject(currentRound-1).getString("questionTitle"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AlphaAnimation fadeIn = new AlphaAnimation(0,1);
                    fadeIn.setDuration(300);
                    topText.startAnimation(fadeIn);
                }
            });
            topText.startAnimation(fadeOutTaskLabel);

            // fading out the bottom text
            AlphaAnimation fadeOutTaskLabelHead = new AlphaAnimation(1, 0);
            fadeOutTaskLabelHead.setStartOffset(1000);
            fadeOutTaskLabelHead.setDuration(300);
            fadeOutTaskLabelHead.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomText.clearAnimation();
                    bottomText.setText(getResources().getString(R.string.retention_listening_game_listen_carefully));
                    AlphaAnimation fadeIn = new AlphaAnimation(0,1);
                    fadeIn.setDuration(300);
                    bottomText.startAnimation(fadeIn);
                }
            });
            bottomText.startAnimation(fadeOutTaskLabelHead);

            // after 2 seconds, play the sound file and start showing the sine waves
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    RetentionListeningGameBroadcast.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped while paused so audio and waves do not start in the
                            // background.
                            if (currentActivity != null) {
                                // hide the straight line
                                straightLine.setVisibility(View.GONE);

                                // play the file
                                playQuestionSound();

                                // creating and animating the views in three groups
                                createWaveViews();
                                // Splits the 72 rows into three groups of 24, delayed 0, 1000 and
                                // 2000 ms with pulse speeds 1, 0.75 and 0.5. In each group, row k
                                // of the group starts at -k screen widths and ends at 23-k.
                                // Example: row 0 moves from 0 to 23 widths and row 23 from -23 to
                                // 0, so the rows form a train one width apart that shifts 23
                                // widths right.
                                for (int i = 0; i < sineWaveCount; i++) {
                                    if (i < sineWaveCount/3)
                                        animateWaveView(waveViews.get(i), -i, (sineWaveCount/3)-1-i, 0, 1f);
                                    else if (i < sineWaveCount*2/3)
                                        animateWaveView(waveViews.get(i), (sineWaveCount/3)-i, (sineWaveCount*2/3)-1-i, 1000, 0.75f);
                                    else if (i < sineWaveCount)
                                        animateWaveView(waveViews.get(i), (sineWaveCount*2/3)-i, sineWaveCount-1-i, 2000, 0.5f);
                                }
                            }
                        }
                    });
                }
            }, 2000);
        }
    }

    /**
     * Shows the current question with the right answer and the wrong answers in random button
     * positions. It then schedules, 1 s later, the answer bar that ends the round on timeout and
     * the blinking in its last 3 seconds.
     */
    public final void showQuestion() {
        // fetch the question and answers
        try {
            String question = questionsArray.getJSONObject(currentRound-1).getString("question");
            questionText.setText(question);

            // now randomly add answers to the buttons
            String rightAnswer = questionsArray.getJSONObject(currentRound-1).getString("rightAnswer");
            JSONArray wrongAnswers = questionsArray.getJSONObject(currentRound-1).getJSONArray("worngAnswer");
            correctOption = 0;

            // adding correct answer first
            correctOption = (int)(Math.random() * 4 + 1);
            if (correctOption == 1) {
                option1Button.setText(rightAnswer);
            } else if (correctOption == 2) {
                option2Button.setText(rightAnswer);
            } else if (correctOption == 3) {
                option3Button.setText(rightAnswer);
            } else if (correctOption == 4) {
                option4Button.setText(rightAnswer);
            }

            // now the wrong answers
            usedOptionPositions = new ArrayList<Integer>();
            int randNum, index = 0;
            // Draws positions until each wrong answer finds a free one other than correctOption.
            // It expects no more than three wrong answers, since only three positions are free;
            // with three, all four buttons end up filled.
            while (index < wrongAnswers.length()) {
                randNum = (int)(Math.random() * 4 + 1);
                if (randNum != correctOption && !usedOptionPositions.contains(randNum)) {
                    usedOptionPositions.add(randNum);
                    if (randNum == 1) {
                        option1Button.setText(wrongAnswers.getString(index));
                    } else if (randNum == 2) {
                        option2Button.setText(wrongAnswers.getString(index));
                    } else if (randNum == 3) {
                        option3Button.setText(wrongAnswers.getString(index));
                    } else if (randNum == 4) {
                        option4Button.setText(wrongAnswers.getString(index));
                    }
                    index++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        questionScreen.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        animation.setFillAfter(true);
        questionText.startAnimation(animation);

        // Buttons 1 and 3 slide in from half a screen width to the left, and buttons 2 and 4 from
        // the right, so each pair shares one animation object.
        TranslateAnimation translateAnimation1 = new TranslateAnimation(-screenWidth*density/2,0, 0 , 0);
        translateAnimation1.setDuration(500);
        translateAnimation1.setFillAfter(true);
        translateAnimation1.setInterpolator(new OvershootInterpolator());

        TranslateAnimation translateAnimation2 = new TranslateAnimation(screenWidth*density/2,0, 0 , 0);
        translateAnimation2.setDuration(500);
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setInterpolator(new OvershootInterpolator());

        option1Button.startAnimation(translateAnimation1);
        option2Button.startAnimation(translateAnimation2);
        option3Button.startAnimation(translateAnimation1);
        option4Button.startAnimation(translateAnimation2);
        // The delayed start of the answer bar is scheduled on questionTimer so it can be cancelled.
        questionTimer = new Timer();

        // Now start the answer timer after 1 seconds
        questionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                RetentionListeningGameBroadcast.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answerTimerLayout.setVisibility(View.VISIBLE);
                        answerTimerOuterLayout.setVisibility(View.VISIBLE);
                        answerAnimator = new ValueAnimator();

                        // The bar height grows from 0 to the full screen height in pixels over
                        // answerDurationMs, and the two gradient layers get the same height on
                        // each frame.
                        answerAnimator = ValueAnimator.ofInt(0, (int) ((screenHeight) * density));
                        answerAnimator.setDuration(answerDurationMs);
                        answerAnimator.setStartDelay(0);

                        answerAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // do nothing
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Reached only on a natural finish, because every other stop site
                                // removes this listener before cancelling.
                                prepareNextRound();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                // do nothing
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                                // do nothing
                            }
                        });

                        answerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int val = (Integer) animation.getAnimatedValue();
                                answerTimerLayout.getLayoutParams().height = val;
                                answerTimerLayout.requestLayout();

                                answerTimerGradient1.getLayoutParams().height = val;
                                answerTimerGradient1.requestLayout();

                                answerTimerGradient2.getLayoutParams().height = val;
                                answerTimerGradient2.requestLayout();
                            }
                        });

                        answerAnimator.start();

                        // blink red and yellow during the last 3 seconds

                        answerTimer = new Timer();
                        // First tick 7000 ms after the bar starts with the default duration, then
                        // every 100 ms; each tick switches colour, so red and yellow alternate
                        // five times a second until the round's cleanup cancels answerTimer.
                        answerTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                RetentionListeningGameBroadcast.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (blinkState == 0) {
                                            answerTimerGradient1.setBackgroundResource(R.drawable.red_bg_gradient_20_0);
                                            answerTimerGradient2.setBackgroundResource(R.drawable.red_bg_gradient_20_0);
                                            blinkState = 1;
                                        } else {
                                            answerTimerGradient1.setBackgroundResource(R.drawable.yellow_bg_gradient_20_0);
                                            answerTimerGradient2.setBackgroundResource(R.drawable.yellow_bg_gradient_20_0);
                                            blinkState = 0;
                                        }
                                    }
                                });
                            }
                        }, (answerDurationMs - 3000), 100);
                    }
                });
            }
        }, 1000);
    }

    /**
     * Repeats the pulse from now and every 2500 ms. Each cycle, circle one and then circle two
     * (500 ms later) grow from nothing to full size in 1 s around their centres, while the inner
     * rings fade out at staggered offsets of 0, 500, 500 and 1000 ms. Clearing the animations
     * first restarts any cycle still running.
     */
    public final void startPulseAnimation() {
        pulseTimer = new Timer();

        pulseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                RetentionListeningGameBroadcast.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pulsatingCircleOne.clearAnimation();
                        pulsatingCircleTwo.clearAnimation();

                        ScaleAnimation animation1 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation1.setDuration(1000);
                        animation1.setFillAfter(true);
                        pulsatingCircleOne.setVisibility(View.VISIBLE);
                        pulsatingCircleOne.startAnimation(animation1);

                        ScaleAnimation animation2 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        animation2.setDuration(1000);
                        animation2.setStartOffset(500);
                        animation2.setFillAfter(true);
                        pulsatingCircleTwo.setVisibility(View.VISIBLE);
                        pulsatingCircleTwo.startAnimation(animation2);

                        AlphaAnimation animationInnerRingOne = new AlphaAnimation(0.5f, 0);
                        animationInnerRingOne.setDuration(1000);
                        animationInnerRingOne.setFillAfter(true);
                        pulsatingInnerCircle12Layout.startAnimation(animationInnerRingOne);

                        AlphaAnimation animationInnerRingTwo = new AlphaAnimation(0.5f, 0);
                        animationInnerRingTwo.setDuration(1000);
                        animationInnerRingTwo.setFillAfter(true);
                        animationInnerRingTwo.setStartOffset(500);
                        pulsatingInnerCircle22Layout.startAnimation(animationInnerRingTwo);

                        AlphaAnimation animationOuterRingOne = new AlphaAnimation(0.8f, 0);
                        animationOuterRingOne.setDuration(1000);
                        animationOuterRingOne.setFillAfter(true);
                        animationOuterRingOne.setStartOffset(500);
                        pulsatingInnerCircle11Layout.startAnimation(animationOuterRingOne);

                        AlphaAnimation animationOuterRingTwo = new AlphaAnimation(0.8f, 0);
                        animationOuterRingTwo.setDuration(1000);
                        animationOuterRingTwo.setFillAfter(true);
                        animationOuterRingTwo.setStartOffset(1000);
                        pulsatingInnerCircle21Layout.startAnimation(animationOuterRingTwo);
                    }
                });
            }
        }, 0, 2500);
    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    /**
     * Coins per question from the quiz data, added to earnedCoins on a right answer and to
     * failedCoins on a wrong one.
     */
    public int getEquivalentCoins() {
        return equivalentCoins;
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
     * No bonus coins are given for this game.
     */
    @Override
    public int getBonusCoins() {
        return 0;
    }

    /**
     * Moves one wave row horizontally from startMultiplierX to endMultiplierX screen widths over
     * 30 s after offset ms, while eight vertical scales pivoting at the screen's horizontal centre
     * and 100 dp down make it swell and shrink. Each scale lasts 3750 ms (30000/8), but scale k
     * starts at totalDuration*k/8. Example: speed 1 spaces them 3750 ms apart, so they follow one
     * after another; speed 0.5 gives totalDuration 15000, which spaces them 1875 ms apart, so they
     * overlap. The factors alternate 1.5, 0.5, 2, 0.5, 2, 0.5, 2, 0.5, and the set composes them.
     */
    public final void animateWaveView(View v, float startMultiplierX, float endMultiplierX, int offset, float speed) {
        v.clearAnimation();
        waveLayout.setVisibility(View.VISIBLE);
        int animDuration = 30000;
        // Only the scale start times use this; the translation always lasts animDuration.
        int totalDuration = (int)(animDuration*speed);
        AnimationSet set = new AnimationSet(true);
        set.setStartOffset(offset);
        TranslateAnimation moveAnimation = new TranslateAnimation(startMultiplierX*screenWidth*density,endMultiplierX*screenWidth*density, 0, 0);
        moveAnimation.setDuration(animDuration);
        set.addAnimation(moveAnimation);

        ScaleAnimation animation1 = new ScaleAnimation(1, 1, 1, 1.5f, screenWidth*density/2,100*density);
        animation1.setDuration(animDuration/8);
        // Multiplying before dividing keeps the integer result exact enough. Example:
        // totalDuration 22500 (speed 0.75) gives 22500*1/8 = 2812 ms for the second scale.
        animation1.setStartOffset(totalDuration*0/8);

        ScaleAnimation animation2 = new ScaleAnimation(1, 1, 1, 0.5f, screenWidth*density/2,100*density);
        animation2.setDuration(animDuration/8);
        animation2.setStartOffset(totalDuration*1/8);

        ScaleAnimation animation3 = new ScaleAnimation(1, 1, 1, 2f, screenWidth*density/2,100*density);
        animation3.setDuration(animDuration/8);
        animation3.setStartOffset(totalDuration*2/8);

        ScaleAnimation animation4 = new ScaleAnimation(1, 1, 1, 0.5f, screenWidth*density/2,100*density);
        animation4.setDuration(animDuration/8);
        animation4.setStartOffset(totalDuration*3/8);

        ScaleAnimation animation5 = new ScaleAnimation(1, 1, 1, 2f, screenWidth*density/2,100*density);
        animation5.setDuration(animDuration/8);
        animation5.setStartOffset(totalDuration*4/8);

        ScaleAnimation animation6 = new ScaleAnimation(1, 1, 1, 0.5f, screenWidth*density/2,100*density);
        animation6.setDuration(animDuration/8);
        animation6.setStartOffset(totalDuration*5/8);

        ScaleAnimation animation7 = new ScaleAnimation(1, 1, 1, 2f, screenWidth*density/2,100*density);
        animation7.setDuration(animDuration/8);
        animation7.setStartOffset(totalDuration*6/8);

        ScaleAnimation animation8 = new ScaleAnimation(1, 1, 1, 0.5f, screenWidth*density/2,100*density);
        animation8.setDuration(animDuration/8);
        animation8.setStartOffset(totalDuration*7/8);

        set.addAnimation(animation1);
        set.addAnimation(animation2);
        set.addAnimation(animation3);
        set.addAnimation(animation4);
        set.addAnimation(animation5);
        set.addAnimation(animation6);
        set.addAnimation(animation7);
        set.addAnimation(animation8);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(set);
    }

    /**
     * Reports the screen name to analytics once the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Leaves with the left-in, right-out transition; the end popup's next-challenge button and a
     * missing quiz extra also exit this way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Right answer: adds the per-question coins, starts the coin award animation, marks the chosen
     * button green, locks all four buttons, and starts the next round 500 ms later. optionNumber
     * comes only from the four click listeners, so a button is always found.
     */
    public final void onCorrect(int optionNumber) {
        earnedCoins+=getEquivalentCoins();
        coinsAnimation.ShowAwardPoint();
        Button correctButton = null;
        if (optionNumber == 1)
            correctButton = option1Button;
        else if (optionNumber == 2)
            correctButton = option2Button;
        else if (optionNumber == 3)
            correctButton = option3Button;
        else if (optionNumber == 4)
            correctButton = option4Button;

        correctButton.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));

        correctButton.setEnabled(false);

        // making rest of the answers unclickable
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        option4Button.setEnabled(false);

        // prepare for next round after a delay of 500ms
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                RetentionListeningGameBroadcast.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRound();
                    }
                });
            }
        }, 500);
    }

    /**
     * Builds the screen, reads the quiz and message extras, and measures the display in dp. It
     * then parses the quiz before initSounds, bindClickListeners and CoinsAnimation, because
     * CoinsAnimation is given getEquivalentCoins() and must see the parsed value. Service binding
     * happens later in onStart, after soundPaths is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retention_listening_game_broadcast);

        //Fixing the orientation for this activity
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.ITALIC);
        // Without "conv_data" the activity starts leaving through onBackPressed, but setup below
        // still runs on the default quiz string.
        Bundle b = getIntent().getExtras();
        if(b != null && b.containsKey("conv_data")) {
            quizJsonString = b.getString("conv_data");
            if(b.containsKey("msg_id")) {
                msgId = b.getString("msg_id");
                try {
                    JSONObject eventMeta = new JSONObject();
                    eventMeta.put("id", msgId);
                    eventMeta.put("type", "listening");
                    // Logs that this message was loaded; any failure while logging is ignored so
                    // it cannot stop the screen from opening.
                    new DatabaseInterface(this).addAppEvent(AppEvent.Category.ADVANCED_CHAT, "loaded", eventMeta.toString(), 0, Calendar.getInstance().getTimeInMillis());
                } catch (Throwable t) {
                }
            }
            if (b.containsKey("msg_title")) {
                ((TextView) findViewById(R.id.broadcastTitle)).setTypeface(typeface);
                ((TextView) findViewById(R.id.broadcastTitle)).setText(b.getString("msg_title"));
            }
        } else {
            onBackPressed();
        }

        // Pixel sizes are divided by density to store dp; later code multiplies back when it needs
        // pixels.
        density = getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels/density;
        screenWidth = outMetrics.widthPixels/density;

        startPopupLayout = findViewById(R.id.StartPopupLayout);
        startPlayButton = findViewById(R.id.playButtonInStartPopup);
        // Stays disabled until four audio files are counted.
        startPlayButton.setEnabled(false);
        startScreen = findViewById(R.id.StartScreen1);
        pulsatingCircleOne = findViewById(R.id.pulsatingCircle1);
        pulsatingCircleTwo = findViewById(R.id.pulsatingCircle2);

        pulsatingInnerCircle11Layout = findViewById(R.id.pulsatingInnerCircle11);
        pulsatingInnerCircle12Layout = findViewById(R.id.pulsatingInnerCircle12);
        pulsatingInnerCircle21Layout = findViewById(R.id.pulsatingInnerCircle21);
        pulsatingInnerCircle22Layout = findViewById(R.id.pulsatingInnerCircle22);

        straightLine = findViewById(R.id.straightLine);
        topText = findViewById(R.id.topText);
        bottomText = findViewById(R.id.bottomText);
        waveLayout = findViewById(R.id.waveLayout);
        waveViews = new ArrayList<View>();

        questionScreen = findViewById(R.id.QuestionScreen);
        questionText = findViewById(R.id.questionText);
        option1Button = findViewById(R.id.option1);
        option2Button = findViewById(R.id.option2);
        option3Button = findViewById(R.id.option3);
        option4Button = findViewById(R.id.option4);
        answerTimerOuterLayout = findViewById(R.id.answerTimerOuterLayout);
        answerTimerLayout = findViewById(R.id.answerTimerLayout);
        answerTimerGradient1 = findViewById(R.id.answerTimerGradient1);
        answerTimerGradient2 = findViewById(R.id.answerTimerGradient2);
        playNextChallengeButton = findViewById(R.id.playNextChallenge);
        endpopupText = findViewById(R.id.endpopupText);
        endPopUpLayout = findViewById(R.id.endPopUpLayout);
        taskEndBlueStrip = findViewById(R.id.taskEndBlueStrip);

        topText.setTypeface(typeface);
        bottomText.setTypeface(typeface);
        questionText.setTypeface(typeface);
        option1Button.setTypeface(typeface);
        option2Button.setTypeface(typeface);
        option3Button.setTypeface(typeface);
        option4Button.setTypeface(typeface);
        ((TextView)findViewById(R.id.startscreen1_title)).setTypeface(typeface);
        ((TextView)findViewById(R.id.startscreen1_subtitle)).setTypeface(typeface);
        ((TextView)findViewById(R.id.startscreen1_tap_to_continue)).setTypeface(typeface);
        ((TextView)findViewById(R.id.titleDescriptionText)).setTypeface(typeface);
        startPlayButton.setTypeface(typeface);

        loadQuizData();
        initSounds();
        bindClickListeners();
        coinsAnimation = new CoinsAnimation(this, this);
        coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        coinsAnimation.isBroadcastActivity = true;
    }

    /**
     * Releases the effect player, stops the pulse timer and lets CoinsAnimation clean up before
     * the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        if (pulseTimer != null) {
            pulseTimer.cancel();
        }
        coinsAnimation.onDestroy();
        super.onDestroy();
    }

    /**
     * A failed download leaves downloadCount unchanged, so the play button stays disabled.
     */
    @Override
    public void onDownloadFailed(Throwable error) {
    }

    @Override
    public void onDownloadFinished(CADownload download) {
        // Called once per finished download; counts towards the four needed.
        downloadCount++;
        // This check enables the button once the count reaches four, whichever path gets there.
        if (downloadCount == 4) {
            startPlayButton.setText(getResources().getString(R.string.play));
            startPlayButton.setEnabled(true);
        }
    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {
    }

    @Override
    public void onDownloadStarted() {
        // do nothing
    }

    /**
     * Wrong answer: adds the per-question coins to failedCoins, plays the wrong-answer sound,
     * marks the chosen button red, locks all buttons, and starts the next round 500 ms later. The
     * right answer is not revealed.
     */
    public final void onIncorrect(int optionNumber) {
        failedCoins+=getEquivalentCoins();
        playIncorrectSound();
        Button incorrectButton = null;
        if (optionNumber == 1)
            incorrectButton = option1Button;
        else if (optionNumber == 2)
            incorrectButton = option2Button;
        else if (optionNumber == 3)
            incorrectButton = option3Button;
        else if (optionNumber == 4)
            incorrectButton = option4Button;

        incorrectButton.setEnabled(false);
        incorrectButton.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));

        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        option4Button.setEnabled(false);

        // prepare for next round after a delay of 500ms
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                RetentionListeningGameBroadcast.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRound();
                    }
                });
            }
        }, 500);
    }

    /**
     * currentActivity is cleared before the audio is stopped, so a replay check or wave start
     * already scheduled sees the paused state. Releasing the player also means its completion
     * listener will not fire, so the question for this round does not appear by itself after
     * resuming.
     */
    @Override
    public void onPause() {
        currentActivity = null;
        super.onPause();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Marks the activity as resumed for the delayed tasks that check currentActivity.
     */
    @Override
    public void onResume() {
        currentActivity = RetentionListeningGameBroadcast.this;
        super.onResume();
    }

    /**
     * Starts the download service (as a foreground service on Oreo and later) so it outlives the
     * binding, then binds. onServiceConnected then re-runs the file check on each start.
     */
    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(this, CADownloadService.class);
        if (CAUtility.isOreo()) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        bindService(intent, downloadServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds and stops the download service on every stop; errors, such as unbinding a connection
     * that is not bound, are caught and only printed in debug mode.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            unbindService(downloadServiceConnection);
            stopService(new Intent(RetentionListeningGameBroadcast.this, CADownloadService.class));
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    public void playCorrectSound() {
        if (soundEnabled)
            soundPlayer.play(soundIds.getInt("coin_sound"));
    }

    public void playIncorrectSound() {
        if (soundEnabled)
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
    }

    /**
     * Stops any earlier player, then plays file currentRound-1 from the save folder, preparing
     * synchronously. On completion the player is released and the question shown. A failure in
     * setup is caught, so no question appears for that round.
     */
    public void playQuestionSound() {

        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {

        }

        try {
            mediaPlayer = new MediaPlayer();
            // Same file name index as the question, so audio round n must sit at position n-1 in
            // soundPaths.
            String soundSavePath = getFilesDir() + LISTENING_GAME_SOUND_SAVE_PATH+"/" + soundPaths.getString(currentRound - 1);

            mediaPlayer.setDataSource(soundSavePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The parameter shadows the field, so the player that finished is released and the
            // field is cleared separately.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                    RetentionListeningGameBroadcast.this.mediaPlayer = null;
                    showQuestionAndHideWaves();
                }
            });
            // replay the sound if it is not playing after 5 seconds
            Timer samplePlayTimer=new Timer();
            samplePlayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null && !mediaPlayer.isPlaying() && currentActivity != null)
                            playQuestionSound();
                    } catch (Exception e) {}
                }
            }, 5000);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    public void playTransitionSound() {
        if (soundEnabled)
            soundPlayer.play(soundIds.getInt("slide_transition"));
    }

    public void playTrumpetSound() {
        if (soundEnabled)
            soundPlayer.play(soundIds.getInt("trumpet"));
    }

    /**
     * Reports the coins to the completion listener if one is set, stores them, and then runs a
     * two-step strip animation. The blue strip first drops in from above with an overshoot over
     * 300 ms. After a further 1 s it grows to full screen height over 300 ms and is then hidden,
     * at which point the coin stack, score table, popup text and next-challenge button are shown.
     */
    @Override
    public void showEndPopup() {
        if(getOnGameCompletedListener() != null) {
            getOnGameCompletedListener().onGameCompleted(earnedCoins, msgId);
        }
        updateScore(earnedCoins, msgId);
        String feedback = getResources().getString(R.string.retention_listening_game_broadcast_end_score_feedback_text);
        endpopupText.setText(feedback);

        // The strip starts its current Y minus one screen height in pixels above where it ends, so
        // it enters from above the screen.
        TranslateAnimation animation = new TranslateAnimation(0,0, taskEndBlueStrip.getY()-screenHeight*density, 0);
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
                // Grows from the strip's current height to the full screen height in pixels,
                // covering the game screen before the popup replaces it.
                ValueAnimator hideTaskScreenAnimator = ValueAnimator.ofInt(taskEndBlueStrip.getHeight(), (int) ((screenHeight) * density));
                hideTaskScreenAnimator.setDuration(300);
                hideTaskScreenAnimator.setStartDelay(1000);

                hideTaskScreenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        taskEndBlueStrip.getLayoutParams().height = val;
                        taskEndBlueStrip.requestLayout();
                    }
                });

                hideTaskScreenAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        taskEndBlueStrip.clearAnimation();
                        taskEndBlueStrip.setVisibility(View.GONE);
                        // show the pop up with score bar now
                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endpopupText);
                        coinsAnimation.showEndPopUpNextChallengeButton(playNextChallengeButton);
                        endPopUpLayout.setVisibility(View.VISIBLE);
                    }
                });

                hideTaskScreenAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The next-challenge button closes the activity the same way as the back button.
        playNextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Stores the coins for the current user as a listening quiz response, tagged with the message
     * id; it is called from showEndPopup with earnedCoins.
     */
    public void updateScore(int coins, String id) {
        String userID = UserEarning.getUserId(this);
        new DatabaseInterface(this).addUserCoins(userID, UserEarning.EarnedVia.QUIZ_RESPONSE_LISTENING , id, coins);
    }

    /**
     * Returns false for this broadcast game.
     */
    @Override
    public boolean isHomeWork() {
        return false;
    }
}
