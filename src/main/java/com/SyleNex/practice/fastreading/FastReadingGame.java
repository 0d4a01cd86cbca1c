/*
 * Runs a timed reading exercise: a passage, led by a reading-speed message and a ready phrase,
 * appears one word at a time as blocks dropping onto a tower, then two-option questions follow,
 * each with a ten-second countdown. Timer and animation callbacks chain the steps:
 * startGameTransition feeds addTextBlock, slideOutCurrentPassage shows the questions, answers or
 * timeouts go through showAnswerFeedback and AnswerFeedbackTask, and restartGame moves to the next
 * passage via changeReadingSpeed or ends in showEndPopup. Shared fields hold the word, question
 * and passage indexes, coin counts and speed. The end score is saved to the database and may be
 * credited to matching homework entries in preferences.
 */
package com.SyleNex.practice.fastreading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.proMode.ProPurchase;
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

/**
 * Overrides the coin getters declared by CoinsAnimationActivity and implements
 * ProPurchase.PaymentListener, whose two callbacks are left empty here; a completed pro purchase
 * is applied in onActivityResult.
 */
public class FastReadingGame extends CoinsAnimationActivity implements ProPurchase.PaymentListener {
    /**
     * earnedCoins grows by equivalentCoins for each correct answer and failedCoins by the same
     * amount for each wrong answer or timeout, so their sum is the total at stake and serves as
     * the denominator of every percentage computed below.
     */
    public int earnedCoins = 0, failedCoins = 0, lastHighestEarnedCoins = 0;
    /**
     * loadGameData replaces passageText with the current passage's RCText; loadQuestion then
     * prepends the speed message and readyText to it, and prefixText keeps just that lead-in so
     * its word count can separate lead-in blocks from passage blocks.
     */
    public String prefixText = "", readyText = "Get Set Go!", passageText = "India is the most";
    /**
     * Holds 1 or 2, the option slot that received rightAnswer in the latest random shuffle;
     * checkAnswer compares the tapped slot with it and handleQuestionTimeout uses it to colour the
     * slots.
     */
    public int correctOption = 0;
    public RelativeLayout questionContainer;
    /**
     * Shrinks questionLayout's height to zero over timeLimit; its end callback fires
     * handleQuestionTimeout, so every path that stops it early removes its listeners before
     * cancelling.
     */
    public ValueAnimator heightAnimator;
    public RelativeLayout questionLayout;
    public TextView questionText, option1Text, option2Text;
    public TextView optionTextAnimation;
    /**
     * words is the lead-in plus passage split on single spaces, one block per entry.
     */
    public String[] words;
    /**
     * Four translucent whites picked by wordIndex % 4, so adjacent blocks in the tower differ in
     * shade.
     */
    public String color1 = "#60ffffff", color2 = "#70ffffff", color3 = "#80ffffff", color4 = "#90ffffff";
    /**
     * wordIndex is the next entry of words that addTextBlock will drop and wordCount is
     * words.length; gameIndex picks the passage in gameData and questionIndex the question within
     * it. questionIndex is advanced as each question is shown, so while a question is on screen it
     * is one past that question's position.
     */
    public int wordCount = 0, wordIndex = 0, questionIndex = 0, gameIndex = 0;
    /**
     * Words per minute; it sets both the word interval, 60000 / readingSpeed ms, and the block
     * drop length, 21000 / readingSpeed ms. onCreate reads it from preferences and
     * changeReadingSpeed adjusts and stores it.
     */
    public int readingSpeed = 70;
    /**
     * Counts completion blocks dropped by restartGame's timer; it goes back to 0 after the first
     * one.
     */
    public int blockCount = 0;
    /**
     * The repeating timer that drives word drops; it is replaced when the lead-in pace switches to
     * the reading pace and cancelled once the words run out or the activity is destroyed.
     */
    public Timer blockTimer;
    public TextView animatingTextBlock;
    public LinearLayout progressBlock1, progressBlock2, progressBlock3;
    /**
     * Text views of the current passage's dropped blocks in drop order; addTextBlock uses it to
     * blank the previous block and changeReadingSpeed starts a new list for each passage.
     */
    public ArrayList<View> blockViews;
    public LinearLayout towerContainer, optionsLayout, blockTowerLayout;
    public CoinsAnimation coinsAnimation;
    public Button playNextChallengeButton, backToHomeWorkButton, playAgainButton, playButtonInStartPopup;
    public TextView endPopupText, dismissPopupText;
    /**
     * Milliseconds each question stays open before the countdown animator ends and counts it as
     * failed.
     */
    public int timeLimit = 10 * 1000;
    public LinearLayout questionTimerLayout, optionsLayoutAnimation, paraCompleteFeedBackLayout;
    public RelativeLayout startPopupLayout, endPopUpLayout, gameLayout;
    /**
     * Screen size in dp; the animations multiply these by density to get pixel distances.
     */
    public float screenHeightDp, screenWidthDp;
    public CASoundPlayer soundPlayer;
    /**
     * Maps sound names to the ids returned by soundPlayer.load so the play methods can look them
     * up by name.
     */
    public Bundle soundIds;
    /**
     * Follows only the background-sound setting; the text-to-speech setting affects just the
     * reminder toast.
     */
    public boolean soundEnabled = true;
    /**
     * Each element is a passage object with an RCText string and a Questions array whose entries
     * carry question, rightAnswer and wrongAnswer1.
     */
    public JSONArray gameData;
    /**
     * Holds the current passage object, gameData[gameIndex], not a single question.
     */
    public JSONObject currentQuestion;
    public float density;
    public Button startAgainInQuitPopup, exitInQuitPopup, updateAppButton;
    public RelativeLayout exitPopupLayout, updateAppLayout;
    public String gameId;
    /**
     * Coins per question; it comes from the launch extras, and Bundle.getInt yields 0 when extras
     * exist but lack the key, so the initial 1 survives only when there are no extras at all.
     */
    public int equivalentCoins = 1;
    public LinearLayout taskEndBlueStrip, initialBlock;
    public DailyTask dailyTask;
    public String gameDataJson;
    public int correctAnswers = 0;
    /**
     * fastReadingNumber is the level number used as the database key and as the taskNumber matched
     * in homework entries.
     */
    public int fastReadingNumber = 1;
    /**
     * 0 selects the PRACTICE_FAST_READING_UNLIMITED earnings category, any other value
     * PRACTICE_FAST_READING; it is also compared with a homework entry's isPractice value.
     */
    public int practiceMode;
    /**
     * The revision and homework flags are set once in onCreate from the two homework preference
     * lists; the Completed flags keep the value read then, even after this run marks a task
     * completed.
     */
    public boolean isRevision = false;
    public boolean isRevisionCompleted = false;
    public int revisionBonusCoins = 0;
    public boolean isHomeWork = false;
    public boolean isHomeWorkCompleted = false;
    /**
     * Percentage of stake that must be earned to credit a homework entry; when both lists match
     * this level, the revision entry's value wins because it is read second.
     */
    public int passingPercent;
    /**
     * When true, results are broadcast at the end and leaving the game uses finishAfterTransition
     * on versions above KitKat.
     */
    public boolean calledFromPractice = false;
    /**
     * Stays 0 unless the extras supply it; a non-zero value sends homework bonuses to the B2B
     * bonus category keyed by this number.
     */
    public int organization;
    public int bonusCoins = 0;
    public boolean isProUser;
    public Typeface typeface;
    public ProPurchase proPurchase;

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
        return lastHighestEarnedCoins;
    }

    /**
     * Reports 0 to the base class whatever updateHomeWorkScore stored in the bonusCoins field.
     */
    @Override
    public int getBonusCoins() {
        return 0;
    }

    public int getEquivalentCoins() {
        return equivalentCoins;
    }

    /**
     * Callers of this override always get false; the end-popup logic in this class reads the
     * isHomeWork field, which shares the name.
     */
    @Override
    public boolean isHomeWork() {
        return false ;
    }

    /**
     * Score bookkeeping runs first, before any animation: the completion listener, the daily task
     * report, the best-score and homework updates, and the progress save. Then the end strip drops
     * in, grows to full screen, and gives way to the score table and the popup buttons.
     */
    @Override
    public void showEndPopup() {
        if(getOnGameCompletedListener() != null){
            getOnGameCompletedListener().onGameCompleted(earnedCoins,gameId);
        }
        reportCompletedTask();
        checkScoreToUpdate();
        saveGameProgress();
        // Replaces the text that checkScoreToUpdate set a moment earlier, so this string is what
        // the popup shows unless the homework branch below overrides it.
        endPopupText.setText(getResources().getString(R.string.fast_reading_game_broadcast_end_score_feedback_text));
        // The strip starts one screen height, in pixels, above its own position and overshoots
        // into place over 300 ms; for example with getY() of 200 px on a 1920 px screen it starts
        // 1720 px higher.
        Animation animation = new TranslateAnimation(0, 0, taskEndBlueStrip.getY() - screenHeightDp * density, 0);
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
                // Second stage: after a 1000 ms pause, grows the strip from its current height to
                // the full screen height over 300 ms by rewriting its layout height on every
                // frame.
                ValueAnimator expandHeight = ValueAnimator.ofInt(taskEndBlueStrip.getHeight(), (int) (screenHeightDp * density));
                expandHeight.setDuration(300);
                expandHeight.setStartDelay(1000);
                expandHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        taskEndBlueStrip.getLayoutParams().height = animatedValue;
                        taskEndBlueStrip.requestLayout();
                    }
                });
                expandHeight.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // clearAnimation drops the fill-after transform before the strip is
                        // hidden, then the end-of-game elements are revealed through
                        // coinsAnimation.
                        taskEndBlueStrip.clearAnimation();
                        taskEndBlueStrip.setVisibility(View.GONE);
                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endPopupText);
                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                        // Revision and homework runs get a button that finishes back to the
                        // homework screen; other runs get the next-challenge button, which simply
                        // behaves like back.
                        if(isRevision || isHomeWork){
                            Log.d("BackToHomeWork","isRevision");
                            coinsAnimation.showEndPopUpBackToHomeWorkButton(backToHomeWorkButton);
                        }else {
                            Log.d("BackToHomeWork","Not isRevision");
                            coinsAnimation.showEndPopUpNextChallengeButton(playNextChallengeButton);
                        }

                        // Uses the flags as read in onCreate, so a task that this very run
                        // completed still shows the bonus row with revisionBonusCoins and the
                        // bonus-inclusive message.
                        if((isRevision && !isRevisionCompleted) || (isHomeWork && !isHomeWorkCompleted)){
                            Log.d("FastHW","Pass");
                            if((isRevision && !isRevisionCompleted) || (isHomeWork && !isHomeWorkCompleted)){
                                Log.d("FastHW","IFFF");
                                findViewById(R.id.bonusTableRow).setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.bonus_score)).setText((revisionBonusCoins)+ " Coins");
                            }
                            endPopupText.setText(String.format(Locale.US, getResources().getString(R.string.coins_home_work), coinsAnimation.improvedScoreWithBonus));

                        }

                        // The popup becomes visible only after the strip has finished expanding
                        // and disappeared.
                        endPopUpLayout.setVisibility(View.VISIBLE);
                    }
                });
                expandHeight.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The three end buttons are wired on each call; play again uses recreate(), which rebuilds
        // the activity from the same intent so game data and counters start over.
        playNextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backToHomeWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SANGADS", "finish 3");
                finish();
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recreate();
            }
        });
    }

    /**
     * Reads the stored best coins for this level from the category chosen by practiceMode.
     */
    public int getLastHighestScore() {
        // The user key falls back from USER_EMAIL to GCM_REG_ID to a fixed literal; updateScore
        // and saveGameProgress build it the same way, so reads and writes of the best score use
        // one key.
        String emailId = Preferences.get(FastReadingGame.this, "USER_EMAIL", Preferences.get(FastReadingGame.this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface di = new DatabaseInterface(FastReadingGame.this);
        int score = 0;
        if (practiceMode == 0) {
            score = di.getUserEarningCoins(emailId, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, fastReadingNumber);

        } else {
            score = di.getUserEarningCoins(emailId, UserEarning.EarnedVia.PRACTICE_FAST_READING, fastReadingNumber);
        }
        return score;
    }

    /**
     * Picks the feedback line by comparing this run's coins with the previous best: a best of -1
     * takes the first-score path graded by percentage, an equal score gets its own line, a higher
     * score reports the gain, and any lower score gets a fixed line without numbers.
     */
    public String getScoreFeedback(int coins, int failedCoins, int highestScore) {
        String scoreMessage;
        if (coins >= highestScore) {
            if (highestScore == -1) {
                int scorePercentage;
                try {
                    // For example 3 coins earned and 1 failed give 300 / 4 = 75, which lands in
                    // the 30 to 89 message; with both at zero the division throws, the catch sets
                    // 0 and the lowest message is chosen.
                    scorePercentage = (coins * 100) / (failedCoins + coins);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    } else {
                        // Outside debug mode the exception class and messages are sent as an
                        // analytics error event together with the stored registration id.
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(FastReadingGame.this, "GCM_REG_ID", "") + "&ex=" + e.getClass() + "&msg=" + e.getMessage() + "&localizedMsg=" + e.getLocalizedMessage());
                    }
                    scorePercentage = 0;
                }
                if (scorePercentage < 30) {
                    scoreMessage = String.format(Locale.US, getString(R.string.coins_first_score_0_to_29), coins);
                } else if (scorePercentage < 90) {
                    scoreMessage = String.format(Locale.US, getString(R.string.coins_first_score_30_to_89), coins);
                } else {
                    scoreMessage = String.format(Locale.US, getString(R.string.coins_first_score_90_to_100), coins);
                }
            } else if (coins == highestScore) {
                scoreMessage = String.format(Locale.US, getString(R.string.coins_scored_equal), coins);
            } else {
                // Arguments are the previous best, the total at stake and the gain; with a best of
                // 2, 4 earned and 1 failed they are 2, 5 and 2.
                scoreMessage = String.format(Locale.US, getString(R.string.coins_scored_higher), highestScore, coins + failedCoins, coins - highestScore);
            }
        } else {
            scoreMessage = getString(R.string.coins_scored_lower);
        }
        return scoreMessage;
    }

    /**
     * Records coins under QUIZ_RESPONSE_SPEED_READING for the given level id, keyed by
     * UserEarning.getUserId rather than the preference fallback chain used elsewhere.
     */
    public void updateScore(int coins, String levelId) {
        // Update the coins earned by the user.
        String emailId = UserEarning.getUserId(FastReadingGame.this);
        DatabaseInterface di = new DatabaseInterface(FastReadingGame.this);
        di.addUserCoins(emailId, UserEarning.EarnedVia.QUIZ_RESPONSE_SPEED_READING, levelId, coins);
    }

    /**
     * Writes coins as the level's stored value in the category chosen by practiceMode, using the
     * same user key as getLastHighestScore.
     */
    public void updateScore(int coins) {
        String emailId = Preferences.get(FastReadingGame.this, "USER_EMAIL", Preferences.get(FastReadingGame.this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface di = new DatabaseInterface(FastReadingGame.this);
        if (practiceMode == 0) {
            di.updateUserCoins(emailId, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, fastReadingNumber, coins);
        } else {
            di.updateUserCoins(emailId, UserEarning.EarnedVia.PRACTICE_FAST_READING, fastReadingNumber, coins);
        }
    }

    /**
     * Credits a homework bonus when the run passes: it scans the chosen list for task type 22
     * entries whose isPractice matches practiceMode, whose taskNumber is this level and which are
     * not yet completed. Only a passing run and a positive bonus lead to any write.
     */
    public void updateHomeWorkScore(String mode) {
        Log.d("HWFlip", "inside updateHomeworkSCore");
        String emailId = UserEarning.getUserId(FastReadingGame.this);
        int earnedCoins = getEarnedCoins();
        int totalCoins = earnedCoins + getFailedToEarnedCoins();
        DatabaseInterface di = new DatabaseInterface(FastReadingGame.this);
        int taskType = -1;
        int bonusCoins = -1;
        JSONObject hwObj;
        String homeworkId = null;
        String hwJson;
        // "revision" reads the revision list and any other mode reads the daily list; with the org
        // 0 branch below, only "normal" marks the entry completed.
        if(mode.equals("revision")){
            hwJson =Preferences.get(getBaseContext(), "REVISION_DAILY_HOMEWORK", "[]");
        }else {
            hwJson = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");
        }
        // When the preference is missing its default "[]" is not a JSON object, so the constructor
        // throws and the catch leaves every total and flag unchanged.
        try {
            hwObj = new JSONObject(hwJson);
            Log.d("HWFlip", "inside  - hwObj is " + hwObj);
            homeworkId = hwObj.getString("HomeWorkId");
            JSONArray hwArray = hwObj.getJSONArray("HW");
            for (int i = 0; i < hwArray.length(); i++) {

                taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                if (taskType == 22) {
                    // An entry without isPractice counts as 1, the non-unlimited mode.
                    int isPractice = 1;
                    if(hwArray.getJSONObject(i).has("isPractice")){
                        isPractice = hwArray.getJSONObject(i).getInt("isPractice");
                    }
                    Log.d("HWFlip", "inside isPrac  is " + isPractice + " ; " + practiceMode);
                    // The percentage uses integer division: 2 earned of 3 at stake gives 200 / 3 =
                    // 66, which fails a passingPercent of 67 and passes 66.
                    if (practiceMode == isPractice && fastReadingNumber == hwArray.getJSONObject(i).getInt("taskNumber") && !hwArray.getJSONObject(i).getBoolean("taskCompleted") && ((earnedCoins * 100) / totalCoins >= passingPercent)){
                        Log.d("HWFlip","Condition is matched");
                        // A bonus of 0 only resets this.bonusCoins; the entry is left uncompleted.
                        if(hwArray.getJSONObject(i).getInt("bonusCoins") > 0){
                            this.bonusCoins = hwArray.getJSONObject(i).getInt("bonusCoins");
                            // For an organization only the coins are recorded; the running bonus
                            // total and the entry's taskCompleted flag are left as they were.
                            if(organization != 0) {
                                di.updateUserCoins(emailId, UserEarning.EarnedVia.PRACTICE_FAST_READING_B2B_BONUS, fastReadingNumber, hwArray.getJSONObject(i).getInt("bonusCoins"),organization+"");
                            }else {

                                if(mode.equals("normal")){
                                    di.updateUserCoins(emailId, UserEarning.EarnedVia.PRACTICE_FAST_READING_BONUS, fastReadingNumber, hwArray.getJSONObject(i).getInt("bonusCoins"), homeworkId);
                                    // The running total of homework bonuses lives in preferences
                                    // as a string, so it is parsed, increased and written back as
                                    // a string.
                                    bonusCoins = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED","0"));
                                    bonusCoins += hwArray.getJSONObject(i).getInt("bonusCoins");
                                    Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusCoins));
                                    // The whole object is written back with this entry marked
                                    // completed, so later runs and onCreate see taskCompleted true
                                    // and no second bonus is given.
                                    hwObj.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                    Preferences.put(getBaseContext(), "DAILY_HOMEWORK", hwObj.toString());
                                }
                            }
                        }else
                            this.bonusCoins = 0;
                    }
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Revision counterpart of updateHomeWorkScore with the same matching and passing test, but a
     * bonus of 0 still completes the entry, the database write happens only when organization is
     * 0, and the running total and completion flag are updated for every organization.
     */
    public void updateRevisionHomeWorkScore() {
        String emailId = UserEarning.getUserId(FastReadingGame.this);
        int earnedCoins = getEarnedCoins();
        int totalCoins = earnedCoins + getFailedToEarnedCoins();
        DatabaseInterface di = new DatabaseInterface(FastReadingGame.this);
        int taskType = -1;
        int bonusCoins = -1;
        JSONObject hwObj;
        String hwJson;
        String homeworkId = null;
        hwJson = Preferences.get(getBaseContext(), "REVISION_DAILY_HOMEWORK", "[]");

        try {
            hwObj = new JSONObject(hwJson);
            homeworkId = hwObj.getString("HomeWorkId");
            JSONArray hwArray = hwObj.getJSONArray("HW");
            for (int i = 0; i < hwArray.length(); i++) {

                taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                if (taskType == 22) {
                    int isPractice = 1;
                    if(hwArray.getJSONObject(i).has("isPractice")){
                        isPractice = hwArray.getJSONObject(i).getInt("isPractice");
                    }
                    if (practiceMode == isPractice && fastReadingNumber == hwArray.getJSONObject(i).getInt("taskNumber") && !hwArray.getJSONObject(i).getBoolean("taskCompleted") && ((earnedCoins * 100) / totalCoins >= passingPercent)){
                        if(hwArray.getJSONObject(i).getInt("bonusCoins") >= 0){
                            // revisionBonusCoins is the amount the end popup shows in its bonus
                            // row.
                            this.revisionBonusCoins = hwArray.getJSONObject(i).getInt("bonusCoins");

                            if(organization == 0) {

                                di.updateUserCoins(emailId, UserEarning.EarnedVia.PRACTICE_FAST_READING_REVISION_BONUS, fastReadingNumber, hwArray.getJSONObject(i).getInt("bonusCoins"), homeworkId);

                            }
                            bonusCoins = Integer.valueOf(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED","0"));
                            bonusCoins += hwArray.getJSONObject(i).getInt("bonusCoins");
                            Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusCoins));
                            hwObj.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                            Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK", hwObj.toString());
                        }else
                            revisionBonusCoins = 0;
                    }
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }
    /**
     * Reads the previous best once and uses it both to decide the write and to build the feedback,
     * so the message compares against the best before this run. Homework and revision crediting
     * happen here too, independently of whether the best improved.
     */
    public void checkScoreToUpdate() {
        int previousScore = getLastHighestScore();
        if (earnedCoins > previousScore) {
            updateScore(earnedCoins);
        }
        if(isHomeWork){

            updateHomeWorkScore("normal");
        }
        if(isRevision){
            updateRevisionHomeWorkScore();
        }
        String coinsScoredMessage = getString(R.string.coins_won);
        // The coins-won line and the feedback line are joined with a newline into one popup text.
        coinsScoredMessage = String.format(Locale.US, coinsScoredMessage, earnedCoins);

        String scoreFeedback = getScoreFeedback(earnedCoins, failedCoins, previousScore);
        endPopupText.setText(coinsScoredMessage + "\n" + scoreFeedback);
    }

    @Override
    public void finish() {
        super.finish();

        // Posting with zero delay runs the ad call on the main thread after the current message,
        // once finish has returned.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isDay0User  = CAUtility.isADayZeroUser(FastReadingGame.this.getApplicationContext());
                boolean isWeek0User = CAUtility.isAWeekZeroUser(FastReadingGame.this.getApplicationContext());

                if(isDay0User){
                    AdsSingletonClass.showAD(FastReadingGame.this.getApplicationContext(), "day0_unit_other");

                } else if(isWeek0User){
                    AdsSingletonClass.showAD(FastReadingGame.this.getApplicationContext(), "week0_unit_other");

                } else {
                    AdsSingletonClass.showAD(FastReadingGame.this.getApplicationContext(), "interstitial_fast_reading_exit");
                }

            }
        }, 0);
    }

    /**
     * Broadcasts completion and coins to in-process receivers through LocalBroadcastManager when
     * launched from practice, then writes earnedCoins as the level's value if it beats what is
     * stored.
     */
    public final void saveGameProgress() {
        // Update the coins earned by the user.
        DatabaseInterface di = new DatabaseInterface(FastReadingGame.this);
        if (calledFromPractice) {
            Intent intent = new Intent("com.task.completed.status");
            intent.putExtra("completed", true);
            intent.putExtra("coins", earnedCoins);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        String emailId = Preferences.get(FastReadingGame.this, "USER_EMAIL", Preferences.get(FastReadingGame.this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        int previousScore;
        if (practiceMode == 0) {
            previousScore = di.getUserEarningCoins(emailId, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, fastReadingNumber);
        } else {
            previousScore = di.getUserEarningCoins(emailId, UserEarning.EarnedVia.PRACTICE_FAST_READING, fastReadingNumber);
        }
        if (earnedCoins > previousScore) {
            if (practiceMode == 0) {
                di.updateUserCoins(emailId, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, fastReadingNumber, earnedCoins);
            } else {
                di.updateUserCoins(emailId, UserEarning.EarnedVia.PRACTICE_FAST_READING, fastReadingNumber, earnedCoins);
            }
        }
    }

    /**
     * Reports the level to DailyTask as "UFRG-" followed by the level number; both practice modes
     * use the same key.
     */
    public final void reportCompletedTask() {
        Log.d("FastHW","prac is "+practiceMode + " mLevelNum: "+fastReadingNumber);
        if (practiceMode == 0) {
            dailyTask.updateCompletedTask("UFRG-" + fastReadingNumber);
        } else {
            dailyTask.updateCompletedTask("UFRG-" + fastReadingNumber);
        }
    }

    /**
     * Sets up the screen, reads level and homework settings, loads data and sounds, prepares the
     * first question and wires listeners; play starts only when the start popup's button is
     * tapped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_reading_game_broadcast);
        // Locks the orientation the activity opened in, so turning the device does not recreate
        // the activity in the middle of a timed round.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // On a 1080 x 1920 px screen with density 3 this gives 360 x 640 dp.
        density = getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;
        readingSpeed = Preferences.get(FastReadingGame.this, "USER_READING_SPEED_WMP", 70);
        dailyTask = new DailyTask(FastReadingGame.this, Defaults.getInstance(FastReadingGame.this));
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for missing keys, so fastReadingNumber, practiceMode and
        // equivalentCoins become 0 when the extras lack them.
        if (extras != null) {
            fastReadingNumber = extras.getInt("fastReadingNumber");
            practiceMode = extras.getInt("isPracticeGame");
            equivalentCoins = extras.getInt("equivalentCoins");
            calledFromPractice = extras.getBoolean("calledFromPractice",false);
        }


        if(extras != null) {

            if (extras.containsKey("organization")) {
                organization = extras.getInt("organization", 0);
            }
        }
        // Without a data extra gameDataJson stays null and loadGameData shows the update-app
        // screen instead of the start popup.
        if(extras != null && extras.containsKey("data")){
            gameDataJson = extras.getString("data");
        }

        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        blockViews = new ArrayList<>();
        startPopupLayout = (RelativeLayout) findViewById(R.id.StartPopupLayout);
        gameLayout = (RelativeLayout) findViewById(R.id.GameLayout);
        playButtonInStartPopup = (Button) findViewById(R.id.playButtonInStartPopup);
        questionContainer = (RelativeLayout) findViewById(R.id.questionContainer);
        questionLayout = (RelativeLayout) findViewById(R.id.questionLayout);
        questionText = (TextView) findViewById(R.id.questionText);
        questionTimerLayout = (LinearLayout) findViewById(R.id.questionTimerLayout);
        optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);
        option1Text = (TextView) findViewById(R.id.option1Text);
        option2Text = (TextView) findViewById(R.id.option2Text);
        questionText.setTypeface(typeface);
        option1Text.setTypeface(typeface);
        option2Text.setTypeface(typeface);
        optionsLayoutAnimation = (LinearLayout) findViewById(R.id.optionsLayoutAnimation);
        optionTextAnimation = (TextView) findViewById(R.id.optionTextAnimation);
        towerContainer = (LinearLayout) findViewById(R.id.towerContainer);
        blockTowerLayout = (LinearLayout) findViewById(R.id.blockTowerLayout);
        initialBlock = (LinearLayout) findViewById(R.id.initialBlock);
        progressBlock1 = (LinearLayout) findViewById(R.id.progressBlock1);
        progressBlock2 = (LinearLayout) findViewById(R.id.progressBlock2);
        progressBlock3 = (LinearLayout) findViewById(R.id.progressBlock3);
        animatingTextBlock = (TextView) findViewById(R.id.animating_text_block);
        paraCompleteFeedBackLayout = (LinearLayout) findViewById(R.id.paraCompleteFeedBackLayout);
        playNextChallengeButton = (Button) findViewById(R.id.playNextChallenge);
        backToHomeWorkButton = (Button) findViewById(R.id.backToHomeWORK);
        playAgainButton = (Button) findViewById(R.id.playAgainButton);
        endPopupText = (TextView) findViewById(R.id.endpopupText);
        endPopUpLayout = (RelativeLayout) findViewById(R.id.endPopUpLayout);
        taskEndBlueStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);
        exitPopupLayout = (RelativeLayout) findViewById(R.id.exitPopupLayout);
        dismissPopupText = (TextView) findViewById(R.id.dismis_popup);
        startAgainInQuitPopup = (Button) findViewById(R.id.startAgainInQuitPopup);
        exitInQuitPopup = (Button) findViewById(R.id.exitInQuitPopup);
        updateAppLayout = (RelativeLayout) findViewById(R.id.updateAppLayout);
        updateAppButton = (Button) findViewById(R.id.updateAppButton);

        // Gives the article image the shared element transition name "image_" plus the position
        // from the launching screen, so the transition can pair the two views, and enlarges the
        // title to 22 dp.
        if (extras != null && extras.containsKey("transitionPosition")) {
            int posFeed = extras.getInt("transitionPosition");

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                findViewById(R.id.articleImage).setTransitionName("image_" + posFeed);
                ((TextView) findViewById(R.id.titleDescriptionText)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            }
        }
        // Marks this run as homework when a task type 22 entry in the daily list has this level's
        // taskNumber; the "{}" default has no HW array, so getJSONArray throws and the flags stay
        // false.
        try {
            JSONObject hwObj = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray hwArray = hwObj.getJSONArray("HW");
            for (int i = 0; i < hwArray.length(); i++) {
                int taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                if (taskType == 22) {
                    if(fastReadingNumber == hwArray.getJSONObject(i).getInt("taskNumber")) {
                        passingPercent = Integer.valueOf(hwArray.getJSONObject(i).getString("passingPercent"));
                        isHomeWork = true;
                        isHomeWorkCompleted = hwArray.getJSONObject(i).getBoolean("taskCompleted");
                        Log.d("HWFlip", "isHomeWorkCompleted " + isHomeWorkCompleted);
                    }
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // Revision daily homework for this game
        try {
            JSONObject revisionhwObj = new JSONObject(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK", "{}"));
            JSONArray revisionhwArray = revisionhwObj.getJSONArray("HW");
            for (int i = 0; i < revisionhwArray.length(); i++) {
                int taskType = Integer.valueOf(revisionhwArray.getJSONObject(i).getString("taskType"));
                if (taskType == 22) {
                    if(fastReadingNumber == revisionhwArray.getJSONObject(i).getInt("taskNumber")) {
                        passingPercent = Integer.valueOf(revisionhwArray.getJSONObject(i).getString("passingPercent"));
                        isRevision = true;
                        isRevisionCompleted = revisionhwArray.getJSONObject(i).getBoolean("taskCompleted");
                    }
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        // loadGameData must run before loadQuestion, which reads gameData and passageText;
        // coinsAnimation is created here before any answer can reach onCorrect.
        loadGameData();
        checkSoundSettings();
        loadSounds();
        loadQuestion();
        bindClickListeners();
        coinsAnimation = new CoinsAnimation(FastReadingGame.this, FastReadingGame.this);
        coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        coinsAnimation.isBroadcastActivity = true;

        try {
            CAAnalyticsUtility.sendScreenName(FastReadingGame.this, "FastReadingGame - " + fastReadingNumber + " - " + Defaults.getInstance(FastReadingGame.this).fromLanguage);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
        // Non-pro users get the ProPurchase overlay on the root view; pro users only send the
        // first-pro screen name for this game.
        isProUser = Preferences.get(getApplicationContext(), "IS_PRO_USER", false);
        if (!isProUser){
            proPurchase = new ProPurchase(FastReadingGame.this, findViewById(R.id.rootView),getString(R.string.fast_reading_pro_title), R.drawable.fast_reading,"FastReadingGame");
            proPurchase.setOnPaymentListener(FastReadingGame.this);


        }else {

            CAUtility.sendFirstProScreenName(getApplicationContext(),"FastReadingGame");
        }

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Inherited task fields identify this game, level and organization to the base class.
        this.task_id = "" + fastReadingNumber;
        this.task_type = "game-fastreading";
        this.task_organization = ""+organization;
    }

    /**
     * Parses the passage array from the data extra and reads the passage at gameIndex; without
     * data it hides the start popup and shows the update-app layout.
     */
    public final void loadGameData() {
        gameData = new JSONArray();
        if(gameDataJson != null){

            updateAppLayout.setVisibility(View.GONE);
            try {
                Log.d("FastReadingFeed", "1: " + gameDataJson);
                // If parsing throws, gameData keeps the empty array assigned above, which
                // onBackPressed treats as nothing to play.
                gameData = new JSONArray(gameDataJson);
                Log.d("FastReadingFeed", "gameData: " + gameData);
                currentQuestion = gameData.getJSONObject(gameIndex);
                passageText = currentQuestion.getString("RCText");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            startPopupLayout.clearAnimation();
            startPopupLayout.setVisibility(View.GONE);
            updateAppLayout.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Loads the five effect sounds and keeps their ids by name in soundIds.
     */
    public final void loadSounds() {
        soundPlayer = new CASoundPlayer(FastReadingGame.this, 5);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("positive_tap", soundPlayer.load(R.raw.positive_tap, 1));
        soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    /**
     * Fills the question and both options from the current passage at questionIndex, sizes the
     * question views, and builds words from the lead-in plus passage.
     */
    public final void loadQuestion() {

        try {
            currentQuestion = gameData.getJSONObject(gameIndex);
            questionText.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            // Math.random() * 2 + 1 lies in [1, 3), so the cast yields 1 or 2 with about equal
            // chance, deciding which slot gets rightAnswer.
            int random = (int) ((Math.random() * 2) + 1);
            if (random == 1) {
                option1Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOption = 1;
            } else {
                option1Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOption = 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Measuring with UNSPECIFIED gives the question's natural height before layout, which both
        // the timer layout and the question layout take as their height.
        questionText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        option1Text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        layoutParams.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) questionLayout.getLayoutParams();
        layoutParams.height = questionText.getMeasuredHeight();
        questionLayout.setLayoutParams(layoutParams);

        String readingSpeedMessage = "" + getResources().getString(R.string.fast_reading_game_reading_speed) + " " + readingSpeed + "-" + getResources().getString(R.string.fast_reading_game_wpm);
        // One trailing period is dropped before the passage is split into blocks.
        if (passageText.charAt(passageText.length() - 1) == '.') {
            passageText = passageText.substring(0, passageText.length() - 1);
        }
        // The block sequence is the speed message tokens, then "Get", "Set" and "Go!", then the
        // passage words; prefixText keeps the lead-in so its token count marks where the passage
        // begins.
        passageText = readingSpeedMessage + " " + readyText + " " + passageText;
        prefixText = readingSpeedMessage + " " + readyText;
        words = passageText.split(" ");
        wordCount = words.length;
        // The tower and its initial block are each half the screen height in pixels, the same
        // distance the falling blocks travel.
        layoutParams = (RelativeLayout.LayoutParams) towerContainer.getLayoutParams();
        layoutParams.height = (int) (((screenHeightDp * density) / 2) );
        towerContainer.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) initialBlock.getLayoutParams();
        linearLayoutParams.height = (int) (((screenHeightDp * density) / 2) );
        initialBlock.setLayoutParams(linearLayoutParams);
    }

    /**
     * Wires the start, answer, quit-popup and update-app buttons; the answer taps go to
     * checkAnswer with slot 1 or 2.
     */
    public final void bindClickListeners() {
        playButtonInStartPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGameTransition();
            }
        });
        option1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(1);
            }
        });
        option2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });
        dismissPopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });
        startAgainInQuitPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relaunches the same intent and finishes, so the replay starts in a fresh
                // instance with all counters reset.
                Intent intent = getIntent();
                startActivity(intent);
                finish();
            }
        });
        exitInQuitPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                // Tries the store app's details URI first; if no activity handles it, the web
                // details page; if that also fails the tap does nothing.
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } catch (android.content.ActivityNotFoundException anfe) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (android.content.ActivityNotFoundException e) {
                        if(CAUtility.isDebugModeOn){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows one toast listing which sound settings are off, each on its own line plus a common
     * reminder; soundEnabled follows only the background-sound setting.
     */
    public final void checkSoundSettings() {
        boolean isBgSoundOn = Preferences.get(FastReadingGame.this, "IS_BG_SOUND_ON", true);
        String toastMessage = "";
        if (!isBgSoundOn) {
            toastMessage += getString(R.string.setting_sound_bg_sound_turned_off_toast_reminder);
        }
        boolean isTTSSoundOn = Preferences.get(FastReadingGame.this, "IS_TTS_SOUND_ON", true);
        if (!isTTSSoundOn) {
            if (toastMessage.equalsIgnoreCase("")) {
                toastMessage += getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            } else {
                toastMessage += "\n" + getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            }
        }
        if (!toastMessage.equalsIgnoreCase("")) {
            toastMessage += "\n" + getString(R.string.setting_sound_common_turned_off_toast_reminder);
            Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if (null != typeface) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        }
        soundEnabled = isBgSoundOn;
    }

    /**
     * Slides the start popup off the top and starts the word feed in two phases: lead-in words at
     * a fixed pace, then passage words at the reading pace.
     */
    public final void startGameTransition() {
        gameLayout.setVisibility(View.VISIBLE);
        // Disabling the play button keeps a second tap from starting another feed.
        playButtonInStartPopup.setEnabled(false);
        TranslateAnim animation = new TranslateAnim(0, 0, 0, -screenHeightDp * density);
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

        // Any previous timer is cancelled so only one feed drops blocks.
        if (blockTimer != null) {
            blockTimer.cancel();
            blockTimer = null;
        }
        blockTimer = new Timer();
        // Lead-in phase: first tick after 1000 ms, then one lead-in word every 800 ms; Timer runs
        // on a background thread, so each tick moves to the UI thread before touching views.
        blockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wordIndex < prefixText.split(" ").length) {
                            addTextBlock();
                        } else {
                            if (blockTimer != null) {
                                blockTimer.cancel();
                                blockTimer = null;
                            }
                            // Reading phase: a new timer waits 1000 ms, then drops one word every
                            // 60000 / readingSpeed ms, 857 ms at 70 wpm; the tick after the last
                            // word slides the passage out and stops the timer.
                            blockTimer = new Timer();
                            blockTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (wordIndex < wordCount) {
                                                addTextBlock();
                                            } else {
                                                slideOutCurrentPassage();
                                                if (blockTimer != null) {
                                                    blockTimer.cancel();
                                                    blockTimer = null;
                                                }
                                            }
                                        }
                                    });
                                }
                            }, 1000, 60 * 1000 / readingSpeed);
                        }
                    }
                });
            }
        }, 1000, 800);
    }

    /**
     * Adds the word at wordIndex as a block at the top of the tower and animates a separate text
     * view falling onto it; the block itself stays hidden until that fall ends.
     */
    public final void addTextBlock() {
        final View blockViewLayout = LayoutInflater.from(FastReadingGame.this).inflate(R.layout.fast_reading_text_block, blockTowerLayout, false);
        TextView blockView = (TextView) blockViewLayout.findViewById(R.id.text_block);
        // Hyphens become spaces, so a hyphen-joined token shows several words in one block.
        blockView.setText(words[wordIndex].replaceAll("-", " "));
        blockView.setTypeface(typeface);
        animatingTextBlock.setText(words[wordIndex].replaceAll("-", " "));
        // Lead-in blocks are shaded here too but then recoloured green below.
        if (wordIndex % 4 == 0) {
            blockView.setBackgroundColor(Color.parseColor(color1));
        } else if (wordIndex % 4 == 1) {
            blockView.setBackgroundColor(Color.parseColor(color2));
        } else if (wordIndex % 4 == 2) {
            blockView.setBackgroundColor(Color.parseColor(color3));
        } else if (wordIndex % 4 == 3) {
            blockView.setBackgroundColor(Color.parseColor(color4));
        }

        if (wordIndex < prefixText.split(" ").length) {
            // Blocks of the speed/ready prefix are highlighted
            blockView.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_green));
        }
        blockViews.add(blockView);

        AnimationSet blockAnimation = new AnimationSet(true);
        // At 70 wpm the fall lasts 21000 / 70 = 300 ms; at 230 wpm it lasts 91 ms.
        blockAnimation.setDuration(21000 / readingSpeed);
        blockAnimation.setStartOffset(0);
        // animatingTextBlock falls from 50 dp above its position to half a screen below while
        // fading from 0.5 to fully transparent.
        blockAnimation.addAnimation(new TranslateAnim(0, 0, -50 * density, ((screenHeightDp * density) / 2)));
        blockAnimation.addAnimation(new AlphaAnimation(0.5f, 0));

        // The block stays hidden until its drop animation ends
        blockViewLayout.setVisibility(View.GONE);

        // Index 0 places the newest block on top of the tower.
        blockTowerLayout.addView(blockViewLayout, 0);


        try {

            // Past 15 children the child at count minus 5 is removed; with 16 children that is
            // index 11, so the four bottom children stay in place.
            if (blockTowerLayout.getChildCount() > 15) {
                blockTowerLayout.removeViewAt(blockTowerLayout.getChildCount() - 5);
            }
        }catch (Exception e){

        }

        blockAnimation.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Blanking the previous block's text leaves only the newest word readable on the
                // tower.
                if (blockViews.size() >= 2) {
                    ((TextView) blockViews.get(blockViews.size() - 2)).setTextColor(ContextCompat.getColor(FastReadingGame.this, R.color.transparent));
                }

                // wordIndex has already moved past this block when the fall ends, so the drop
                // sound plays while it is at most the lead-in word count.
                if (wordIndex < (prefixText.split(" ").length + 1)) {
                    playBlockDropSound();
                }
                animatingTextBlock.clearAnimation();
                animatingTextBlock.setVisibility(View.GONE);
                blockViewLayout.setVisibility(View.VISIBLE);

                // When the list reaches wordCount minus 1, the newest block at the moment of a
                // delayed task is blanked; the delay is 56 * 2000 / readingSpeed, 1600 ms at 70
                // wpm.
                if (blockViews.size() == wordCount - 1) {
                    new Handler(Looper.getMainLooper()).postDelayed(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) blockViews.get(blockViews.size() - 1)).setTextColor(ContextCompat.getColor(FastReadingGame.this, R.color.transparent));
                                }
                            });
                        }
                    }, 56 * 2000 / readingSpeed);
                }
            }
        });


        animatingTextBlock.setVisibility(View.VISIBLE);
        animatingTextBlock.startAnimation(blockAnimation);
        // The timer ticks test this index, so advancing it here is what ends each feed phase.
        wordIndex++;

    }

    /**
     * Disables both options so a second tap cannot be scored, stops the countdown and routes to
     * the correct or incorrect path.
     */
    public void checkAnswer(int selectedOption) {
        option1Text.setEnabled(false);
        option2Text.setEnabled(false);
        try {
            // Listeners are removed before cancel because cancel still calls onAnimationEnd, which
            // would fire handleQuestionTimeout and count the question twice; the catch also covers
            // a null animator.
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception e) {

        }
        if (selectedOption == correctOption) {
            onCorrect(selectedOption);
        } else {
            onIncorrect(selectedOption);
        }
    }

    /**
     * correctAnswers counts this passage's right answers and later decides the speed change and
     * the completed or failed message.
     */
    public void onCorrect(int position) {
        correctAnswers++;
        earnedCoins += getEquivalentCoins();
        coinsAnimation.ShowAwardPoint();
        if (position == 1) {
            option1Text.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_green));
        } else {
            option2Text.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_green));
        }
        showAnswerFeedback(position, true);
    }

    /**
     * A wrong tap adds the same stake to failedCoins that a right tap adds to earnedCoins.
     */
    public void onIncorrect(int position) {
        playIncorrectSound();
        failedCoins += getEquivalentCoins();
        if (position == 1) {
            option1Text.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_red));
        } else {
            option2Text.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_red));
        }
        showAnswerFeedback(position, false);
    }

    /**
     * Moves from reading to questions: the tower slides 150 dp down, then the options and the
     * question each drop in with a fade, and only then are the options enabled and the countdown
     * started.
     */
    public final void slideOutCurrentPassage() {
        option1Text.setEnabled(false);
        option2Text.setEnabled(false);
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, density * 150);
        animation.setDuration(300);
        animation.setStartOffset(0);
        animation.setFillAfter(true);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation outAnimation) {
                // Slide in the options layout
                AnimationSet animation = new AnimationSet(true);
                animation.setDuration(300);
                animation.setStartOffset(300);
                // Starting at optionsLayout's top minus the screen height in pixels makes the
                // options enter from above the screen.
                animation.addAnimation(new TranslateAnim(0, 0, optionsLayout.getTop() - screenHeightDp * density, 0));
                animation.addAnimation(new AlphaAnimation(0, 1));
                animation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation finishedAnimation) {
                        playTransitionSound();
                        AnimationSet animation = new AnimationSet(true);
                        animation.setDuration(300);
                        animation.setStartOffset(300);
                        animation.addAnimation(new TranslateAnim(0, 0, questionLayout.getTop() - screenHeightDp * density, 0));
                        animation.addAnimation(new AlphaAnimation(0, 1));
                        animation.setAnimationListener(new CAAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                playTransitionSound();
                                option1Text.setEnabled(true);
                                option2Text.setEnabled(true);
                                // Counts down from the question layout's current height to 0 over
                                // timeLimit; the end callback is the timeout.
                                heightAnimator = new ValueAnimator();
                                heightAnimator = ValueAnimator.ofInt(questionLayout.getHeight(), 0);
                                heightAnimator.setDuration(timeLimit);
                                heightAnimator.setStartDelay(0);
                                heightAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        handleQuestionTimeout();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int animatedValue = (int) animation.getAnimatedValue();
                                        questionLayout.getLayoutParams().height = animatedValue;
                                        questionLayout.requestLayout();
                                    }
                                });
                                heightAnimator.start();
                            }
                        });
                        questionLayout.setVisibility(View.VISIBLE);
                        questionLayout.startAnimation(animation);
                    }
                });
                optionsLayout.setVisibility(View.VISIBLE);
                optionsLayout.startAnimation(animation);
                questionContainer.setVisibility(View.VISIBLE);
            }
        });

        towerContainer.startAnimation(animation);
        // questionIndex advances as soon as the slide-out starts, making it one past the question
        // that will be shown.
        questionIndex++;
    }


    /**
     * Fades the question and options out and places a coloured copy of the chosen option over its
     * slot; AnswerFeedbackTask then slides that copy away.
     */
    public final void showAnswerFeedback(int position, boolean correct) {
        AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(300);
        fadeAnimation.setFillAfter(true);
        questionLayout.startAnimation(fadeAnimation);
        optionsLayout.startAnimation(fadeAnimation);
        optionTextAnimation.clearAnimation();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) optionTextAnimation.getLayoutParams();
        if (position == 1) {
            // The copy sits at the option's left edge plus 10 dp and takes the option's measured
            // size.
            layoutParams.leftMargin = (int) (option1Text.getLeft() + 10 * density);
            layoutParams.width = option1Text.getMeasuredWidth();
            layoutParams.height = option1Text.getMeasuredHeight();
            optionTextAnimation.setText(option1Text.getText());
        } else {
            layoutParams.leftMargin = (int) (option2Text.getLeft() + 10 * density);
            layoutParams.width = option2Text.getMeasuredWidth();
            layoutParams.height = option2Text.getMeasuredHeight();
            optionTextAnimation.setText(option2Text.getText());
        }
        optionTextAnimation.setLayoutParams(layoutParams);
        if (correct) {
            optionTextAnimation.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_green));
        } else {
            optionTextAnimation.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_red));
        }
        optionTextAnimation.setVisibility(View.VISIBLE);
        optionsLayoutAnimation.setVisibility(View.VISIBLE);
        // After 100 ms the task runs on the main thread; a TimerTask is a Runnable, so the Handler
        // can post it directly.
        new Handler(Looper.getMainLooper()).postDelayed(new AnswerFeedbackTask(FastReadingGame.this, correct), 100);
    }


    /**
     * A timeout counts as a failed question without touching correctAnswers, marks the right slot
     * green and the other red, and after 500 ms shows feedback for the wrong slot.
     */
    public final void handleQuestionTimeout() {
        option1Text.setEnabled(false);
        option2Text.setEnabled(false);
        failedCoins += getEquivalentCoins();
        try {
            // Runs inside the animator's own end callback; removing listeners there stops later
            // cancels from repeating the timeout.
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception e) {
        }
        if (correctOption == 1) {
            option1Text.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_green));
            option2Text.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_red));
        } else {
            option2Text.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_green));
            option1Text.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_red));
        }
        new Handler(Looper.getMainLooper()).postDelayed(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (correctOption == 1) {
                            showAnswerFeedback(2, false);
                        } else {
                            showAnswerFeedback(1, false);
                        }
                    }
                });
            }
        }, 500);

    }

    /**
     * Adjusts the reading speed from this passage's result, stores it, and restarts the word feed
     * for the passage at gameIndex with a speed-change lead-in.
     */
    public final void changeReadingSpeed() {
        String speedText = getResources().getString(R.string.fast_reading_game_speed_increased);
        // Two or more right answers raise the speed and fewer lower it; with three questions, two
        // right raise it.
        if (correctAnswers >= 2) {
            // A speed of 220 becomes 230, and 230 stays, so 230 is the ceiling.
            if (readingSpeed <= 220) {
                readingSpeed += 10;
            }
            speedText = getResources().getString(R.string.fast_reading_game_speed_increased);
        } else {
            // A speed of 70 becomes 60, and 60 stays because it is below 70, so 60 is the floor.
            if (readingSpeed >= 70) {
                readingSpeed -= 10;
            }
            speedText = getResources().getString(R.string.fast_reading_game_speed_decreased);
        }
        // The stored speed becomes the starting speed of later runs.
        Preferences.put(this, "USER_READING_SPEED_WMP", readingSpeed);
        speedText = speedText + " " + getResources().getString(R.string.fast_reading_game_new_reading_speed);
        speedText = speedText + " " + readingSpeed + "-" + getResources().getString(R.string.fast_reading_game_wpm);
        correctAnswers = 0;
        // questionIndex was reset by restartGame, so this loads the new passage's first question.
        try {
            currentQuestion = gameData.getJSONObject(gameIndex);
            questionText.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            int random = (int) ((Math.random() * 2) + 1);
            if (random == 1) {
                option1Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOption = 1;
            } else {
                option1Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOption = 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Re-parses the array and reads the next passage; unlike loadQuestion, the lead-in
            // here is the speed-change text instead of the speed message.
            gameData = new JSONArray(gameDataJson);
            currentQuestion = gameData.getJSONObject(gameIndex);
            passageText = currentQuestion.getString("RCText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        passageText = speedText + " " + readyText + " " + passageText;
        prefixText = speedText + " " + readyText;
        words = passageText.split(" ");
        wordCount = words.length;
        // A fresh list lets the size test in addTextBlock compare against the new passage's
        // wordCount.
        blockViews = new ArrayList<>();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        layoutParams.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(layoutParams);
        // After 1 s the three progress blocks are cleared and the tower slides back up from 150
        // dp.
        new Handler(Looper.getMainLooper()).postDelayed(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBlock1.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.transparent));
                        progressBlock2.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.transparent));
                        progressBlock3.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.transparent));
                        Animation animation = new TranslateAnimation(0, 0, 150 * density, 0);
                        animation.setDuration(300);
                        animation.setStartOffset(0);
                        animation.setFillAfter(true);
                        towerContainer.startAnimation(animation);
                    }
                });
            }
        }, 1000);
        // Same two-phase feed as startGameTransition, but the first lead-in tick comes after 2000
        // ms, after the tower has slid back.
        blockTimer = new Timer();
        blockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wordIndex < prefixText.split(" ").length) {
                            addTextBlock();
                        } else {
                            if (blockTimer != null) {
                                blockTimer.cancel();
                            }
                            blockTimer = new Timer();
                            blockTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (wordIndex < wordCount) {
                                                addTextBlock();
                                            } else {
                                                slideOutCurrentPassage();
                                                if (blockTimer != null) {
                                                    blockTimer.cancel();
                                                    blockTimer = null;
                                                }
                                            }
                                        }
                                    });
                                }
                            }, 1000, 60 * 1000 / readingSpeed);
                        }
                    }
                });
            }
        }, 2000, 800);

    }

    /**
     * Non-pro users simply go back. For pro users, with no game data or with the start popup still
     * up the activity closes; during play back toggles the quit popup.
     */
    @Override
    public void onBackPressed() {

        if(!isProUser){
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);

            return;
        }

        if (gameData.length() <= 0) {
            Log.d("FlipUpdate","10");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && calledFromPractice) {
                finishAfterTransition();
            } else {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        } else {
            // The start popup is hidden only after startGameTransition's slide ends, so a back
            // press during that slide still closes the game.
            if (startPopupLayout.getVisibility() == View.VISIBLE) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && calledFromPractice) {
                    finishAfterTransition();
                } else {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            } else {
                if (exitPopupLayout.getVisibility() == View.VISIBLE) {
                    exitPopupLayout.setVisibility(View.GONE);
                } else {
                    exitPopupLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Each play method plays its sound only when soundEnabled is true.
     */
    public void playCorrectSound() {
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

    public void playBlockDropSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("positive_tap"));
        }
    }

    public void playTransitionSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("slide_transition"));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Prepares the next question of the same passage: clears the slot colours, loads and shuffles
     * the question at questionIndex, fades the views in and restarts the countdown after 100 ms.
     */
    public final void resetQuestionView() {
        option1Text.setEnabled(true);
        option2Text.setEnabled(true);
        option1Text.setBackgroundColor(Color.parseColor("#20000000"));
        option2Text.setBackgroundColor(Color.parseColor("#20000000"));
        try {
            currentQuestion = gameData.getJSONObject(gameIndex);
            questionText.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            int random = (int) ((Math.random() * 2) + 1);
            if (random == 1) {
                option1Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOption = 1;
            } else {
                option1Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOption = 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        optionTextAnimation.clearAnimation();
        optionTextAnimation.setVisibility(View.GONE);
        // The feedback copy is hidden and reset to option 1's measured size before the next answer
        // repositions it.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) optionTextAnimation.getLayoutParams();
        layoutParams.height = option1Text.getMeasuredHeight();
        layoutParams.width = option1Text.getMeasuredWidth();
        optionTextAnimation.setLayoutParams(layoutParams);
        questionLayout.clearAnimation();
        optionsLayout.clearAnimation();

        AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1);
        fadeAnimation.setDuration(300);
        fadeAnimation.setFillAfter(true);
        questionLayout.startAnimation(fadeAnimation);
        optionsLayout.startAnimation(fadeAnimation);
        RelativeLayout.LayoutParams questionLayoutParams = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        questionLayoutParams.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(questionLayoutParams);
        // The old animator loses its listeners before cancel so its end callback cannot trigger a
        // timeout for the new question.
        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception e) {
        }
        new Handler(Looper.getMainLooper()).postDelayed(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new countdown starts from the question layout's current height, not
                        // from a stored original height.
                        heightAnimator = ValueAnimator.ofInt(questionLayout.getHeight(), 0);
                        heightAnimator.setDuration(timeLimit);
                        heightAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                handleQuestionTimeout();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int animatedValue = (int) animation.getAnimatedValue();
                                questionLayout.getLayoutParams().height = animatedValue;
                                questionLayout.requestLayout();
                            }
                        });
                        heightAnimator.start();
                    }
                });
            }
        }, 100);


        // Keeps questionIndex one past the question now on screen, which AnswerFeedbackTask uses
        // to pick the progress block.
        questionIndex++;
    }

    /**
     * Ends a passage: resets the word and question indexes, hides the question views, stops the
     * countdown, drops one completed or failed block and then moves on to the next passage or the
     * end popup.
     */
    public final void restartGame() {

        option1Text.setBackgroundColor(Color.parseColor("#20000000"));
        option2Text.setBackgroundColor(Color.parseColor("#20000000"));
        wordIndex = 0;
        questionIndex = 0;
        questionLayout.clearAnimation();
        optionsLayout.clearAnimation();
        questionLayout.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);

        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception e) {
        }
        paraCompleteFeedBackLayout.setVisibility(View.VISIBLE);
        // The timer repeats every 500 ms from 500 ms, but the first tick sets blockCount to 1 and
        // cancels it, so a single block is dropped per call.
        final Timer animationTimer = new Timer();
        animationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final View blockViewLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.fast_reading_text_block, blockTowerLayout, false);
                        final TextView blockView = (TextView) blockViewLayout.findViewById(R.id.text_block);
                        if (blockCount == 0) {
                            String completedText = getResources().getString(R.string.fast_reading_game_challenge_completed);
                            // Uses the same two-right-answers threshold as changeReadingSpeed,
                            // which runs later, so correctAnswers still holds this passage's
                            // count.
                            if (correctAnswers >= 2) {
                                completedText = getResources().getString(R.string.fast_reading_game_challenge_completed);
                            } else {
                                completedText = getResources().getString(R.string.fast_reading_game_challenge_failed);
                            }
                            blockView.setText(completedText);
                            animatingTextBlock.setText(completedText);
                            blockView.setBackgroundColor(Color.parseColor(color1));
                        }
                        if (correctAnswers >= 2) {
                            blockView.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_green));
                        } else {
                            blockView.setBackgroundColor(ContextCompat.getColor(FastReadingGame.this, R.color.ca_red));
                        }
                        blockView.setTypeface(typeface);
                        final AnimationSet blockAnimation = new AnimationSet(true);
                        blockAnimation.setDuration(300);
                        blockAnimation.setStartOffset(0);
                        // The same fall as the word blocks but with a fixed 300 ms duration.
                        blockAnimation.addAnimation(new TranslateAnim(0, 0, -50 * density, ((screenHeightDp * density) / 2)));
                        blockAnimation.addAnimation(new AlphaAnimation(0.5f, 0));
                        blockViewLayout.setVisibility(View.GONE);
                        paraCompleteFeedBackLayout.addView(blockViewLayout, 0);
                        blockAnimation.setAnimationListener(new CAAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                playBlockDropSound();
                                animatingTextBlock.clearAnimation();
                                animatingTextBlock.setVisibility(View.GONE);
                                blockViewLayout.setVisibility(View.VISIBLE);
                            }
                        });
                        animatingTextBlock.setVisibility(View.VISIBLE);
                        animatingTextBlock.startAnimation(blockAnimation);
                        blockCount++;
                        if (blockCount == 1) {
                            // After 1000 ms the feedback layout is hidden and emptied; 500 ms
                            // later the game either starts the next passage or shows the end
                            // popup.
                            new Handler(Looper.getMainLooper()).postDelayed(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            paraCompleteFeedBackLayout.setVisibility(View.GONE);
                                            paraCompleteFeedBackLayout.removeAllViews();
                                            new Handler(Looper.getMainLooper()).postDelayed(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // gameIndex was already advanced by
                                                            // AnswerFeedbackTask: with two passages, finishing
                                                            // the first gives 1 < 2 and the next passage runs,
                                                            // finishing the second gives 2 and the end popup
                                                            // appears.
                                                            if (gameIndex < gameData.length()) {
                                                                changeReadingSpeed();
                                                            } else {
                                                                triggerEndPopup();
                                                            }
                                                        }
                                                    });
                                                }
                                            }, 500);
                                        }
                                    });
                                }
                            }, 1000);
                            blockCount = 0;
                            animationTimer.cancel();
                        }
                    }
                });
            }
        }, 500, 500);
    }

    public final void triggerEndPopup() {
        showEndPopup();
    }

    /**
     * Releases the sound player and coin animation, then stops the word timer and the countdown,
     * removing the countdown's listeners first so cancelling cannot fire a timeout on a destroyed
     * screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (soundPlayer != null) {
                soundPlayer.release();
            }
            coinsAnimation.onDestroy();
            if (blockTimer != null) {
                blockTimer.cancel();
                blockTimer = null;
            }
            if (heightAnimator != null) {
                heightAnimator.removeAllListeners();
                heightAnimator.cancel();
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(String res) {

    }

    @Override
    public void onError() {

    }



    /**
     * On request code 512 with RESULT_OK the pro flag and plan are stored and the non-pro overlay
     * is hidden; the isProUser field keeps its onCreate value, so onBackPressed still uses the
     * earlier state.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 512 && resultCode == RESULT_OK){
            Preferences.put(FastReadingGame.this, "IS_PRO_USER", true);

            Preferences.put(getApplicationContext(), "PRO_PURCHASED_PLAN", "1 year");

            proPurchase.hideNonProLayout();

            CAUtility.showProPlanPurchaseDialog(FastReadingGame.this, Preferences.get(FastReadingGame.this, "PAYMENT_ID", "NA"), "3 months", "HelloEnglishPro", "Hello English Pro");
        }
    }

    /**
     * Marks the progress block of the answered question, slides the chosen answer away and then
     * shows the next question or, when the passage's questions are used up, finishes the passage.
     */
    private static class AnswerFeedbackTask extends TimerTask {
        private final FastReadingGame game;
        private final boolean correct;

        AnswerFeedbackTask(FastReadingGame game, boolean correct) {
            this.game = game;
            this.correct = correct;
        }

        /**
         * Runs on the main thread through runOnUiThread, colours the progress block for the
         * answered question and slides the feedback copy off to the right before choosing what
         * comes next.
         */
        @Override
        public void run() {
            game.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int blockColor = ContextCompat.getColor(game, correct ? R.color.ca_green : R.color.ca_red);
                    // questionIndex is one past the answered question, so the first answer colours
                    // block 1, the second block 2 and the third block 3; any higher index colours
                    // none.
                    if (game.questionIndex == 1) {
                        game.progressBlock1.setBackgroundColor(blockColor);
                    } else if (game.questionIndex == 2) {
                        game.progressBlock2.setBackgroundColor(blockColor);
                    } else if (game.questionIndex == 3) {
                        game.progressBlock3.setBackgroundColor(blockColor);
                    }
                    // The copy slides one screen width to the right over 300 ms and stays there.
                    TranslateAnimation animation = new TranslateAnimation(0, game.screenWidthDp * game.density, 0, 0);
                    animation.setDuration(300);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation finishedAnimation) {
                            boolean hasMoreQuestions = false;
                            try {
                                // With three questions, after the third answer questionIndex is 3,
                                // which is not below 3, so the passage ends; a parse failure
                                // leaves the flag false and also ends it.
                                hasMoreQuestions = game.questionIndex < game.currentQuestion.getJSONArray("Questions").length();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (hasMoreQuestions) {
                                game.resetQuestionView();
                            } else {
                                game.gameIndex++;
                                game.restartGame();
                            }
                        }
                    });
                    game.optionTextAnimation.startAnimation(animation);
                }
            });
        }
    }


}
