package com.SyleNex.practice.fastreading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Overrides getEarnedCoins, getFailedToEarnedCoins, getLastHighestEarnedCoins, getBonusCoins,
 * isHomeWork and showEndPopup from CoinsAnimationActivity, and passes itself to the CoinsAnimation
 * built in onCreate.
 */
public class FastReadingGameOld extends CoinsAnimationActivity {

    /**
     * Level number taken from the launching intent's extras. It selects the JSON loaded by
     * loadGameData, the earnings row, the analytics number and the daily task id; -1 holds only
     * until onCreate reads it.
     */
    public int fastReadingNumber = -1;
    /**
     * Coins won in this run: each right answer adds getEquivalentCoins when isPracticeGame is 0
     * and 1 otherwise.
     */
    public int earnedCoins = 0;
    /**
     * Coins missed, raised by the same amount on a wrong tap or a timeout; together with
     * earnedCoins it gives the percentage in getScoreFeedback.
     */
    public int failedCoins = 0;
    /**
     * Returned by getLastHighestEarnedCoins; no code in this class assigns it after this
     * declaration.
     */
    public int lastHighestEarnedCoins = 0;
    /**
     * Leading words of the scrolled text (speed line plus prompt), rebuilt in loadQuestion and
     * changeReadingSpeed. Its word count decides which blocks are green, which play the drop
     * sound, and when the 800 ms prefix timer hands over to the reading-speed timer.
     */
    public String prefixText ="";
    /**
     * Placed after the speed line; its trailing space adds no word to prefixText, because
     * String.split drops trailing empty strings.
     */
    public String promptText = "Get Set Go! ";
    /**
     * Overwritten with the passage's RCText by loadGameData, then prefixed with the speed line and
     * prompt before it is split.
     */
    public String passageText = "India is the most";
    /**
     * Either 1 or 2: the option view that holds the right answer for the question on screen,
     * picked at random each time a question is filled.
     */
    public int correctOption = 0;
    /**
     * The split text; words[wordIndex] is the text of the next block to drop.
     */
    public String[] words;
    /**
     * Text views of the blocks added for the current passage, oldest first. addTextBlock uses it
     * to blank the previous word when a new one lands and the last word after a delay; restartGame
     * clears it.
     */
    public ArrayList<View> blockViews;
    /**
     * Equal to words.length, reset whenever words is rebuilt; the reading timer stops adding
     * blocks once wordIndex reaches it.
     */
    public int wordCount = 0;
    /**
     * Index of the next word to drop; addTextBlock increments it and restartGame resets it to 0.
     */
    public int wordIndex = 0;
    /**
     * Counts questions already shown for this passage rather than naming the one on screen:
     * question questionIndex is filled first, then slideOutCurrentPassage or resetQuestionView
     * increments it, so while question 0 is up it reads 1. showAnswerFeedback uses it to pick the
     * progress block and the overlay's target slot.
     */
    public int questionIndex = 0;
    /**
     * Position of the current passage in gameDataArray. It advances after a passage's last
     * question, and the game ends once it reaches the array length.
     */
    public int gameIndex = 0;
    /**
     * Words per minute, read from preferences in onCreate (120 by default) and moved by 20 after
     * each passage. It sets the block interval, 60000/readingSpeed ms, and the drop time,
     * 36000/readingSpeed ms: 500 ms and 300 ms at 120.
     */
    public int readingSpeed = 120;
    /**
     * Counts feedback blocks built by restartGame's timer. The first tick takes it from 0 to 1 and
     * it is reset to 0 right away, so one block is built per passage end.
     */
    public int blockCount = 0;
    /**
     * Right answers in the current passage; 2 or more counts as a pass in restartGame and
     * changeReadingSpeed, and changeReadingSpeed sets it back to 0.
     */
    public int correctAnswers = 0;
    /**
     * Milliseconds the question timer bar takes to shrink to zero before the question counts as
     * missed.
     */
    public int timeLimit =10000;
    /**
     * Set by showSoundWarning from the background sound preference alone; each play method checks
     * it.
     */
    public boolean soundEnabled = true;
    /**
     * Screen size in dp from onCreate, multiplied by density wherever pixels are needed, e.g. half
     * the height for the tower and a third of the width for each progress slot.
     */
    public float screenHeightDp;
    public float screenWidthDp;
    public RelativeLayout startPopupLayout;
    public RelativeLayout gameLayout;
    public JSONObject fastReadingData;
    public JSONArray gameDataArray;
    public JSONObject currentGameData;
    public Typeface typeface;
    public Timer timer;
    public CASoundPlayer soundPlayer;
    public Bundle soundIds;
    /**
     * A value of 0 pays getEquivalentCoins per answer, uses the PRACTICE_FAST_READING_UNLIMITED
     * earnings and adds 1000 to analytics numbers; other values pay 1 coin and use
     * PRACTICE_FAST_READING.
     */
    public int isPracticeGame;
    public DailyTask dailyTask;
    /**
     * Four translucent whites with rising alpha; addTextBlock picks one by wordIndex % 4, so
     * neighbouring blocks differ.
     */
    public String color1 = "#60ffffff";
    public String color2 = "#70ffffff";
    public String color3 = "#80ffffff";
    public String color4 = "#90ffffff";

    public Button playButtonInStartPopup;

    public float density;
    public RelativeLayout questionContainer;
    public RelativeLayout questionLayout;
    public TextView questionText;
    public LinearLayout questionTimerLayout;
    /**
     * Shrinks questionTimerLayout to zero over timeLimit, and its end listener calls
     * afterAnswerFeedback. Code that stops it early removes the listeners before cancel, because
     * ValueAnimator.cancel still reports onAnimationEnd to listeners.
     */
    public ValueAnimator heightAnimator;
    public LinearLayout optionsLayout;
    public TextView option1Text;
    public TextView option2Text;

    public LinearLayout optionsLayoutAnimation;
    public TextView optionTextAnimation;
    /**
     * Holds the block tower. loadQuestion sizes it to half the screen height,
     * slideOutCurrentPassage slides it down 150dp before the questions, and changeReadingSpeed
     * slides it back up.
     */
    public LinearLayout towerContainer;
    public LinearLayout blockTowerLayout;
    public LinearLayout initialBlock;
    public LinearLayout progressBlock1;
    public LinearLayout progressBlock2;
    public LinearLayout progressBlock3;
    /**
     * One shared view plays every drop animation; the real block stays hidden until the drop ends,
     * and then this view is hidden.
     */
    public TextView animatingTextBlock;
    /**
     * Container for the single pass or fail block that restartGame drops between passages.
     */
    public LinearLayout paraCompleteFeedBackLayout;

    public CoinsAnimation coinsAnimation;
    public Button playNextChallengeButton;
    public Button playAgainButton;
    public TextView endPopupText;
    public RelativeLayout endPopUpLayout;
    public LinearLayout taskEndBlueStrip;

    /**
     * Drops the next word: inflates a block for words[wordIndex], inserts it hidden at the top of
     * the tower, and runs the fall and fade on animatingTextBlock, revealing the block when that
     * ends. It is called once per tick of the word timers, which stop calling it once wordIndex
     * reaches wordCount, so the index stays in range.
     */
    public final void addTextBlock() {

        final View view;

        view = LayoutInflater.from(this).inflate(R.layout.fast_reading_text_block, blockTowerLayout, false);

        TextView textBlock = view.findViewById(R.id.text_block);

        // Hyphens show as spaces, so a hyphen-joined token such as the speed figure and unit
        // counts as one word when split but reads as two.
        textBlock.setText(words[wordIndex].replaceAll("-"," "));
        textBlock.setTypeface(typeface);

        animatingTextBlock.setText(words[wordIndex].replaceAll("-"," "));

        // Example: wordIndex 6 gives 6 % 4 = 2, so the block gets color3.
        if(wordIndex%4 == 0) {
            textBlock.setBackgroundColor(Color.parseColor(color1));
        }
        else if(wordIndex%4== 1) {
            textBlock.setBackgroundColor(Color.parseColor(color2));

        }
        else if(wordIndex%4 == 2) {
            textBlock.setBackgroundColor(Color.parseColor(color3));
        }
        else if(wordIndex%4 == 3) {
            textBlock.setBackgroundColor(Color.parseColor(color4));
        }

        // Prefix words replace the cycled shade with green; with a 6-word prefix, indexes 0 to 5
        // are green. The prefix is split again on each call, so the count follows any change to
        // prefixText.
        if(wordIndex < prefixText.split(" ").length) {
            textBlock.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
        }

        // Added before the drop ends, so the end listener's size checks already count this block.
        blockViews.add(textBlock);

        // Start and end y are 50dp above and half the screen height in pixels, matching the tower
        // height set in loadQuestion; the alpha part fades from half to fully transparent.
        final TranslateAnim translateAnim = new TranslateAnim(0,0, -50*density, screenHeightDp*density/2);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,0);
        AnimationSet animationSet = new AnimationSet(true);
        // 36000/readingSpeed ms is 60% of the block interval 60000/readingSpeed, e.g. 300 of 500
        // ms at 120 wpm, so each drop ends before the next block starts.
        animationSet.setDuration(36000/readingSpeed);
        animationSet.setStartOffset(0);
        animationSet.addAnimation(translateAnim);
        animationSet.addAnimation(alphaAnimation);
        view.setVisibility(View.GONE);
        // Index 0 puts the newest block at the top of the tower.
        blockTowerLayout.addView(view,0);
        try {
            // Caps the tower: at 16 children the child at count minus 5 (index 11) is removed, so
            // the count stays at 15 and the last four positions are kept. Any exception from the
            // removal is swallowed.
            if (blockTowerLayout.getChildCount() > 15) {
                blockTowerLayout.removeViewAt(blockTowerLayout.getChildCount() - 5);
            }
        }
        catch (Exception e) {

        }
        animationSet.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                // When a block lands, the block before it turns transparent, so only the newest
                // word is readable.
                if(blockViews.size() >= 2) {
                    ((TextView) blockViews.get(blockViews.size() - 2)).setTextColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.transparent));
                }
                // wordIndex was incremented when the drop started, so this tests the landed
                // block's index plus one: only prefix blocks play the drop sound.
                if(wordIndex < prefixText.split(" ").length + 1) {
                    playBlockDropSound();
                }
                animatingTextBlock.clearAnimation();
                animatingTextBlock.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);

                if(blockViews.size() == wordCount - 1) {
                    // When the second-to-last block lands, the last block is blanked
                    // 96000/readingSpeed ms later, one interval plus one drop time (800 ms at 120
                    // wpm), which falls after the last block has been added and has landed.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) blockViews.get(blockViews.size() - 1)).setTextColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.transparent));

                                }
                            });
                        }
                    }, 96000/readingSpeed);
                }
            }
        });
        animatingTextBlock.setVisibility(View.VISIBLE);
        animatingTextBlock.startAnimation(animationSet);
        // Incremented right after the drop starts; the end listener sees the new value.
        wordIndex++;
    }

    /**
     * Timeout path, run when heightAnimator ends with no answer: counts the question as missed,
     * turns the right option green and the other red, and 500 ms later animates the wrong option
     * into the progress slot as incorrect.
     */
    public final void afterAnswerFeedback() {
        option1Text.setEnabled(false);
        option2Text.setEnabled(false);

        // Same coin rule as onIncorrect: the equivalent coins in mode 0, one coin otherwise.
        if(isPracticeGame == 0) {
            failedCoins += getEquivalentCoins();
        }
        else {
            failedCoins += 1;
        }
        // Listeners are detached before cancel, the order used wherever the countdown is stopped,
        // so cancel cannot run its timeout handler again.
        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        }
        catch (Exception e) {

        }
        // The stored correctOption decides which option turns green; the other turns red.
        if (correctOption == 1) {
            option1Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
            option2Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
        } else {
            option1Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
            option2Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
        }

        // Local Timer; the 500 ms pause lets the green and red marking show before the overlay
        // animation starts.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(correctOption == 1) {
                            showAnswerFeedback(2,false);
                        }else {
                            showAnswerFeedback(1,false);
                        }
                    }
                });
            }
        },500);
    }

    /**
     * Handles a tap on option 1 or 2: disables both options so a second tap does nothing, stops
     * the countdown without its timeout, then compares the tapped number with the field
     * correctOption, which the parameter shadows.
     */
    public void checkAnswer(int correctOption)
    {
        option1Text.setEnabled(false);
        option2Text.setEnabled(false);
        // Listeners must go first: ValueAnimator.cancel still calls onAnimationEnd, which would
        // run afterAnswerFeedback and count the question a second time.
        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        }
        catch (Exception e) {

        }
        if(correctOption == this.correctOption)
        {
            onCorrect(correctOption);
        }
        else
        {
            onIncorrect(correctOption);
        }
    }


    /**
     * Check If the new score is n the highest score and then update the highest score accordingly
     */
    public void checkScoreToUpdate() {
        // Localy store the earned coins so that its only updated in case of higher score
        int lastHighestScore = getLastHighestScore();
        // Only a strictly higher score is written, and the popup feedback is built from the best
        // score read before that write.
        int curreentHioghestScore = earnedCoins;
        if (curreentHioghestScore > lastHighestScore) {
            updateScore(curreentHioghestScore);
        }
        // Update the toster popup on text view
        String coinsString = getString(R.string.coins_won);
        coinsString = String.format(Locale.US, coinsString, earnedCoins);
        // Passing the old best lets getScoreFeedback say whether this run tied, beat or fell short
        // of it.
        String thumb = getScoreFeedback(earnedCoins, failedCoins, lastHighestScore);
        endPopupText.setText(coinsString + "\n" + thumb);
    }
    /**
     * Function to trigger a score feedback popup in case of last question.
     */
    public final void triggerEndPopup() {
        showEndPopup();
    }

    /**
     * Reads this level's JSON from the local database and takes the RCText of data[gameIndex]. A
     * JSONException is printed, and the fields after the failing step keep their earlier values.
     * It must run before loadQuestion, which reads gameDataArray.
     */
    public final void loadGameData() {

        DatabaseInterface db = new DatabaseInterface(this);

        fastReadingData = new JSONObject();
        // The empty object created on the line above is replaced by the database result.
        fastReadingData = db.getLocalFastReadingObjectByLevel(fastReadingNumber);

        gameDataArray = new JSONArray();
        try {
            gameDataArray = fastReadingData.getJSONArray("data");
            currentGameData = gameDataArray.getJSONObject(gameIndex);
            passageText = currentGameData.getString("RCText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads five clips into a CASoundPlayer and keeps each returned sound id in soundIds under a
     * name; the play methods look the ids up by those names, so this must run before any sound
     * plays.
     */
    public final void loadSounds()
    {
        soundPlayer = new CASoundPlayer(this, 5);

        soundIds = new Bundle();

        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("positive_tap", soundPlayer.load(R.raw.positive_tap, 1));
        soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    /**
     * Shows the outcome of one question. It fades the question and options out and lays a coloured
     * copy of option texts (1 or 2) over it, then moves and widens that copy into the question's
     * third of the screen and flattens it to a 5dp bar. It then colours the matching progress
     * block and either loads the next question or ends the passage.
     */
    public final void showAnswerFeedback(int texts, boolean isCorrect) {
        // One 300 ms fade, kept after it ends, is shared by both layouts; resetQuestionView clears
        // it and fades them back in.
        AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setDuration(300);
        animation1.setFillAfter(true);
        questionLayout.startAnimation(animation1);
        optionsLayout.startAnimation(animation1);

        optionTextAnimation.clearAnimation();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) optionTextAnimation.getLayoutParams();

        // The overlay copies the chosen option's measured size and text and sits 10dp to the right
        // of that option's left edge.
        if(texts == 1) {
            layoutParams.leftMargin =(int) (option1Text.getLeft() + (density * 10));
            layoutParams.width = option1Text.getMeasuredWidth();
            layoutParams.height = option1Text.getMeasuredHeight();
            optionTextAnimation.setText(option1Text.getText());
        }
        else {
            layoutParams.leftMargin =(int) (option2Text.getLeft() + (density * 10));
            layoutParams.width = option2Text.getMeasuredWidth();
            layoutParams.height = option2Text.getMeasuredHeight();
            optionTextAnimation.setText(option2Text.getText());
        }


        optionTextAnimation.setLayoutParams(layoutParams);
        if(isCorrect) {
            optionTextAnimation.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
        }
        else {
            optionTextAnimation.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
        }
        optionTextAnimation.setVisibility(View.VISIBLE);
        optionsLayoutAnimation.setVisibility(View.VISIBLE);


        // The 100 ms delay gives the overlay a layout pass with the new params before its width
        // and left are read.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        int initialWidth = optionTextAnimation.getWidth();

                        // Horizontal shift to the left edge of this question's slot; slots are a
                        // third of the screen wide, and questionIndex is already one ahead.
                        // Example: 360dp wide at density 3, questionIndex 2 targets 360 px, so an
                        // overlay with left 600 moves by -240 px.
                        float TranslateXInPixels = (float)(questionIndex - 1)*screenWidthDp*density/3 - optionTextAnimation.getLeft();
                        TranslateAnimation animation1 = new TranslateAnimation(0, TranslateXInPixels, 0, 0);
                        animation1.setDuration(300);
                        animation1.setFillAfter(true);
                        optionTextAnimation.startAnimation(animation1);

                        optionTextAnimation.measure(0,0);
                        // Meanwhile the width animates from its current value to a third of the
                        // screen width, the width of one slot.
                        ValueAnimator animator = ValueAnimator.ofInt(initialWidth, (int)(screenWidthDp*density/3));
                        animator.setDuration(300);
                        animator.setStartDelay(0);
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                optionTextAnimation.setText("");
                                // After the width change the text is cleared and the height
                                // shrinks to 5dp over 300 ms, leaving a thin bar.
                                ValueAnimator animatorHeight = ValueAnimator.ofInt(optionTextAnimation.getHeight(), (int)(5*density));
                                animatorHeight.setDuration(300);
                                animatorHeight.setStartDelay(0);
                                animatorHeight.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        optionTextAnimation.clearAnimation();
                                        optionTextAnimation.setVisibility(View.GONE);
                                        // Progress blocks exist only for questionIndex 1 to 3; any
                                        // other value colours nothing.
                                        if(questionIndex == 1) {
                                            if(isCorrect) {
                                                progressBlock1.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_green));
                                            }
                                            else {
                                                progressBlock1.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_red));
                                            }
                                        }else if(questionIndex == 2) {
                                            if(isCorrect) {
                                                progressBlock2.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_green));
                                            }
                                            else {
                                                progressBlock2.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_red));
                                            }
                                        } else if(questionIndex == 3) {
                                            if(isCorrect) {
                                                progressBlock3.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_green));
                                            }
                                            else {
                                                progressBlock3.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_red));
                                            }
                                        }
                                        try {
                                            // With three questions, questionIndex 1 or 2 loads the
                                            // next question. At 3 it equals the length, so the
                                            // passage ends, and gameIndex moves on before
                                            // restartGame runs.
                                            if (questionIndex < currentGameData.getJSONArray("Questions").length()) {
                                                resetQuestionView();
                                            } else {
                                                gameIndex++;
                                                restartGame();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                animatorHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int heightOfCard = (Integer) animation.getAnimatedValue();
                                        ViewGroup.LayoutParams layoutParams = optionTextAnimation.getLayoutParams();
                                        layoutParams.height = heightOfCard;
                                        optionTextAnimation.requestLayout();
                                    }
                                });
                                animatorHeight.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int widthOfCard = (Integer) animation.getAnimatedValue();
                                ViewGroup.LayoutParams layoutParams = optionTextAnimation.getLayoutParams();
                                layoutParams.width = widthOfCard;
                                optionTextAnimation.requestLayout();
                            }
                        });
                        animator.start();
                    }
                });
            }
        },100);
    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    /**
     * Get the coins that may be rewarded to the user on successful completion of task.
     */
    public int getEquivalentCoins()
    {
        // Asks CoinsUtility for the value keyed by Lesson and the level number. This is the
        // per-answer amount in mode 0, and onCreate also passes it to coinsAnimation.
        return CoinsUtility.getEquivalentCoins(this, new String[]{"Lesson", String.valueOf(fastReadingNumber)}, true);
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    /**
     * Get the highest score earned by user for this lession.
     */
    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestEarnedCoins;
    }

    /**
     * Get the score last stored by user for this lession if any. Assume this score as lowest limit of new score.
     */
    public int getLastHighestScore() {
        // User id comes from the USER_EMAIL preference, then GCM_REG_ID, then a fixed default
        // string. saveCoins and updateScore repeat the same lookup, so reads and writes use the
        // same earnings row.
        String FB_ID = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface db = new DatabaseInterface(this);
        int currentProgress = 0;
        // Mode 0 reads the PRACTICE_FAST_READING_UNLIMITED total and other modes read
        // PRACTICE_FAST_READING, the same split saveCoins and updateScore use when writing.
        if (isPracticeGame == 0) {
            currentProgress = db.getUserEarningCoins(FB_ID, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, fastReadingNumber);
        }
        else {
            currentProgress = db.getUserEarningCoins(FB_ID, UserEarning.EarnedVia.PRACTICE_FAST_READING, fastReadingNumber);
        }
        return currentProgress;
    }

    /**
     * Picks the second popup line from this run's coins and the previous best. A previous best of
     * -1 gives a band message by percentage, a matched best gives the equal message, a beaten best
     * gives the higher message, and a lower score gives the lower message.
     */
    public String getScoreFeedback(int earnedCoins, int failedCoins, int lastHighestEarnedCoins) {
        String thumb = "";
        if (earnedCoins >= lastHighestEarnedCoins) {
            // Positive Feedback
            if (lastHighestEarnedCoins == -1) {
                // First time checking, so depending on score show the feedback
                int scorePercent = 100 * earnedCoins;
                try {
                    // Percentage of coins won: 6 won and 4 missed gives 600 / 10 = 60. Integer
                    // division by zero throws ArithmeticException, which the catch handles.
                    scorePercent /= (failedCoins + earnedCoins);
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(t);
                    else {
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex=" + t.getClass() + "&msg=" + t.getMessage() + "&localizedMsg=" + t.getLocalizedMessage());
                    }
                    // With nothing won or missed the percentage is set to 0, which falls in the
                    // lowest band.
                    if (failedCoins + earnedCoins == 0) {
                        scorePercent = 0;
                    }
                }
                int feedbackResourceId = R.string.coins_first_score_0_to_29;
                // Bands are below 30, 30 to 89, and 90 or more; the 60 from the example picks the
                // middle string.
                if (scorePercent < 30) {
                    feedbackResourceId = R.string.coins_first_score_0_to_29;
                } else if (scorePercent < 90) {
                    feedbackResourceId = R.string.coins_first_score_30_to_89;
                } else {
                    feedbackResourceId = R.string.coins_first_score_90_to_100;
                }
                thumb = getString(feedbackResourceId);
                thumb = String.format(Locale.US, thumb, earnedCoins);
            } else if (earnedCoins == lastHighestEarnedCoins) {
                thumb = getString(R.string.coins_scored_equal);
                thumb = String.format(Locale.US, thumb, earnedCoins);
            } else {
                thumb = getString(R.string.coins_scored_higher);
                // The higher message gets the old best, the coins in play (won plus missed) and
                // the gain; old best 4 with 7 won and 3 missed gives 4, 10 and 3.
                thumb = String.format(Locale.US, thumb, lastHighestEarnedCoins, earnedCoins + failedCoins, earnedCoins - lastHighestEarnedCoins);
            }
        } else {
            // A fixed string with no numbers.
            thumb = getString(R.string.coins_scored_lower);
        }
        return thumb;
    }

    /**
     * Wires the start button and both options; each option passes its own number to checkAnswer.
     */
    public final void bindClickListeners() {
        playButtonInStartPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGameTransition();
            }
        });

        option1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer(1);

            }
        });
        option2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer(2);
            }
        });


    }

    public final void reportGameCompleted() {

        int actualFastReadingNumber = fastReadingNumber;
        if(isPracticeGame == 0) {
            // Mode 0 reports the level plus 1000, so level 7 is sent as 1007 and the two modes
            // stay apart in analytics; reportGameStarted applies the same rule.
            actualFastReadingNumber = fastReadingNumber + 1000;
        }
        CAAnalyticsUtility.sendEvent("Games", "FastReadingGame completed", "number=" + actualFastReadingNumber);
    }

    public final void reportGameStarted() {

        int actualFastReadingNumber = fastReadingNumber;
        if(isPracticeGame == 0) {
            actualFastReadingNumber = fastReadingNumber + 1000;
        }
        CAAnalyticsUtility.sendEvent("Games", "FastReadingGame started", "number=" + actualFastReadingNumber);
    }

    /**
     * Setup for the first passage: fills question questionIndex (0 here) and its options, sizes
     * the timer bar and question layout to the measured question text, puts the speed line and
     * prompt in front of the passage, splits it into words, and sizes the tower to half the
     * screen.
     */
    public final void loadQuestion() {

        try {
            currentGameData = gameDataArray.getJSONObject(gameIndex);
            questionText.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            // Math.random lies in [0,1), so 1 + [0,2) cast to int gives 1 or 2 with about even
            // odds; the right answer goes into that option.
            int answerIndex = (int) (1 + Math.random()*2);
            if(answerIndex == 1)
            {
                option1Text.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOption = 1;
            }else {
                option1Text.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOption = 2;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // measure(0,0) measures with an unspecified size, so getMeasuredHeight has a value before
        // the first layout pass.
        questionText.measure(0,0);
        option1Text.measure(0,0);

        // The timer bar starts at the question text height; the countdown later shrinks it from
        // its current height to 0.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        layoutParams.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) questionLayout.getLayoutParams();
        layoutParams.height = questionText.getMeasuredHeight();
        questionLayout.setLayoutParams(layoutParams);


        // The speed number and the unit string are joined by a hyphen, so split keeps them as one
        // token, which addTextBlock shows with a space.
        String speedText = getResources().getString(R.string.fast_reading_game_reading_speed) + " " + readingSpeed + "-" + getResources().getString(R.string.fast_reading_game_wpm);
        passageText = speedText + " " + promptText + " " + passageText;
        // prefixText holds just the part before the passage; its word count marks where the prefix
        // timer hands over.
        prefixText = speedText + " " + promptText;
        words = passageText.split(" ");
        wordCount = words.length;

        // The tower container and its initial block both get half the screen height in pixels, the
        // same distance each drop covers.
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)towerContainer.getLayoutParams();
        layoutParams1.height = (int)(screenHeightDp*density/2);
        towerContainer.setLayoutParams(layoutParams1);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)initialBlock.getLayoutParams();
        layoutParams2.height = (int)(screenHeightDp*density/2);
        initialBlock.setLayoutParams(layoutParams2);
    }

    /**
     * Sets up the next passage after restartGame. It adjusts and stores the speed from the last
     * result, loads question 0 and the passage for the new gameIndex, and slides the tower back
     * up. It then restarts the word timers as startGameTransition does, but with a 2 s first
     * delay.
     */
    public final void changeReadingSpeed() {

        String speedText = getResources().getString(R.string.fast_reading_game_speed_increased);
        // A pass (2 or more right) adds 20 wpm only while the speed is at most 220, so the top is
        // 240; a fail subtracts 20 only while it is at least 80, so the floor is 60. Example: 220
        // becomes 240, and 240 stays.
        if(correctAnswers >= 2) {
            if(readingSpeed <= 220) {
                readingSpeed += 20;
            }
            speedText = getResources().getString(R.string.fast_reading_game_speed_increased);
        }
        else {
            if(readingSpeed >= 80) {
                readingSpeed -= 20;
            }
            speedText = getResources().getString(R.string.fast_reading_game_speed_decreased);
        }

        // Stored under the key onCreate reads, so the next launch starts at this speed.
        Preferences.put(this,"USER_READING_SPEED_WMP",readingSpeed);
        speedText += " " + getResources().getString(R.string.fast_reading_game_new_reading_speed);
        speedText += " " + readingSpeed + "-" + getResources().getString(R.string.fast_reading_game_wpm);
        // Reset so the next passage's pass or fail is counted from zero.
        correctAnswers = 0;

        // restartGame set questionIndex to 0, so this fills the first question of the new passage.
        try {
            currentGameData = gameDataArray.getJSONObject(gameIndex);
            questionText.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            int answerIndex = (int) (1 + Math.random()*2);
            if(answerIndex == 1)
            {
                option1Text.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOption = 1;
            }else {
                option1Text.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOption = 2;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The raw passage is read again, because passageText still holds the previous passage with
        // its prefix.
        try {
            gameDataArray = fastReadingData.getJSONArray("data");
            currentGameData = gameDataArray.getJSONObject(gameIndex);
            passageText = currentGameData.getString("RCText");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        passageText = speedText + " " + promptText + passageText;
        prefixText = speedText + " " + promptText;
        // words is rebuilt with the new prefix, and since restartGame reset wordIndex to 0, the
        // next block is the first word of the new speed line.
        words = passageText.split(" ");
        wordCount = words.length;


        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)questionTimerLayout.getLayoutParams();
        layoutParams.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(layoutParams);

        // After 1 s the progress blocks are cleared and the tower rises from 150dp below,
        // reversing the slide in slideOutCurrentPassage.
        Timer startDelayTimer = new Timer();
        startDelayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressBlock1.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.transparent));
                        progressBlock2.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.transparent));
                        progressBlock3.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.transparent));

                        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,150 * density, 0);
                        translateAnimation.setDuration(300);
                        translateAnimation.setStartOffset(0);
                        translateAnimation.setFillAfter(true);
                        towerContainer.startAnimation(translateAnimation);
                    }
                });
            }
        },1000);

        // Replaces the shared timer; the nested tasks use the field, so each timer.cancel in them
        // stops whichever timer is current at that moment.
        timer = new Timer();

        // Prefix phase: a block every 800 ms after a 2 s delay. Once the prefix is out, this timer
        // cancels itself, and a reading-speed timer starts after 1 s and adds a block every
        // 60000/readingSpeed ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The prefix word count is recomputed each tick and compared with
                        // wordIndex.
                        if(wordIndex < prefixText.split(" ").length) {
                            addTextBlock();
                        }
                        else {
                            timer.cancel();
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // At wordCount the passage is done: the questions
                                            // slide in and this timer stops.
                                            if(wordIndex < wordCount) {
                                                addTextBlock();
                                            }
                                            else {
                                                slideOutCurrentPassage();
                                                timer.cancel();
                                            }
                                        }
                                    });
                                }
                            },1000,60000/(readingSpeed));
                        }
                    }
                });
            }
        },2000,800);
    }


    /**
     * Brings in the next question of the same passage. It re-enables and resets both options,
     * fills question questionIndex with a new random order, returns the overlay to the option's
     * size and fades the question back in. After 100 ms it restarts the countdown, and
     * questionIndex is incremented.
     */
    public final void resetQuestionView() {

        option1Text.setEnabled(true);
        option2Text.setEnabled(true);
        option1Text.setBackgroundColor(Color.parseColor("#20000000"));
        option2Text.setBackgroundColor(Color.parseColor("#20000000"));

        try {
            currentGameData = gameDataArray.getJSONObject(gameIndex);
            questionText.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            int answerIndex = (int) (1 + Math.random()*2);
            if(answerIndex == 1)
            {
                option1Text.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOption = 1;
            }else {
                option1Text.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentGameData.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOption = 2;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The overlay is hidden and sized back to an option, so the next showAnswerFeedback starts
        // from the same size.
        optionTextAnimation.clearAnimation();
        optionTextAnimation.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) optionTextAnimation.getLayoutParams();
        layoutParams.height = option1Text.getMeasuredHeight();
        layoutParams.width = option1Text.getMeasuredWidth();
        optionTextAnimation.setLayoutParams(layoutParams);

        // The kept fade-out is cleared first so the fade-in replaces it.
        questionLayout.clearAnimation();
        optionsLayout.clearAnimation();
        AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(300);
        animation1.setFillAfter(true);
        questionLayout.startAnimation(animation1);
        optionsLayout.startAnimation(animation1);


        // The timer bar, left at zero by the last countdown or cut short by an answer, is set back
        // to the question text height.
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)questionTimerLayout.getLayoutParams();
        layoutParams2.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(layoutParams2);



        // Any running countdown is stopped without its timeout before a new one replaces
        // heightAnimator.
        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        }
        catch (Exception e) {

        }

        // The delay lets the restored height reach layout before getHeight is read as the start
        // value.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counts down from the bar's height to 0 over timeLimit (10 s); reaching
                        // the end means no answer and runs afterAnswerFeedback.
                        heightAnimator = ValueAnimator.ofInt(questionTimerLayout.getHeight(), 0);
                        heightAnimator.setDuration(timeLimit);
                        heightAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                afterAnswerFeedback();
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
                                int heightOfCard = (Integer) animation.getAnimatedValue();
                                ViewGroup.LayoutParams layoutParams = questionTimerLayout.getLayoutParams();
                                layoutParams.height = heightOfCard;
                                questionTimerLayout.requestLayout();
                            }
                        });
                        heightAnimator.start();
                    }
                });
            }
        },100);

        // Incremented right after scheduling; the scheduled countdown does not read questionIndex.
        questionIndex++;
    }

    /**
     * Ends a passage. It resets the word and question indexes and the block list, hides the
     * question area, and drops one pass or fail block into paraCompleteFeedBackLayout. One second
     * later it clears that layout, and 500 ms after that it either sets up the next passage or
     * shows the end popup.
     */
    public final void restartGame()
    {
        option1Text.setBackgroundColor(Color.parseColor("#20000000"));
        option2Text.setBackgroundColor(Color.parseColor("#20000000"));
        wordIndex = 0;
        questionIndex = 0;
        // Emptying blockViews keeps the size checks in addTextBlock relative to the new passage.
        blockViews.clear();
        questionLayout.clearAnimation();
        optionsLayout.clearAnimation();
        questionLayout.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);
        // The countdown is stopped without its timeout so no late afterAnswerFeedback runs during
        // the change.
        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        }
        catch (Exception e) {

        }
        paraCompleteFeedBackLayout.setVisibility(View.VISIBLE);

        // A repeating 500 ms timer whose first tick builds the block and then cancels it once
        // blockCount reaches 1, so the body runs once.
        final Timer txtTimer = new Timer();
        txtTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final View view;
                        view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.fast_reading_text_block, blockTowerLayout, false);
                        TextView textBlock = view.findViewById(R.id.text_block);
                        // The message text is set while blockCount is still 0, which holds on the
                        // tick that runs.
                        if(blockCount == 0 ) {
                            getResources().getString(R.string.fast_reading_game_challenge_completed);
                            String successTxt;
                            if(correctAnswers >= 2)
                                successTxt = getResources().getString(R.string.fast_reading_game_challenge_completed);
                            else
                                successTxt = getResources().getString(R.string.fast_reading_game_challenge_failed);
                            textBlock.setText(successTxt);
                            animatingTextBlock.setText(successTxt);
                            textBlock.setBackgroundColor(Color.parseColor(color1));
                        }
                        // Green for 2 or more right answers and red otherwise, the same pass rule
                        // changeReadingSpeed applies.
                        if(correctAnswers >= 2) {
                            textBlock.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_green));
                        }
                        else {
                            textBlock.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_red));
                        }
                        textBlock.setTypeface(typeface);
                        // Same fall as a word block, but fixed at 300 ms whatever the reading
                        // speed.
                        final TranslateAnim translateAnim = new TranslateAnim(0,0,-50 * density, screenHeightDp*density/2);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,0);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.setDuration(300);
                        animationSet.setStartOffset(0);
                        animationSet.addAnimation(translateAnim);
                        animationSet.addAnimation(alphaAnimation);
                        view.setVisibility(View.GONE);
                        // Added to paraCompleteFeedBackLayout rather than the tower, and removed
                        // with removeAllViews before the next passage.
                        paraCompleteFeedBackLayout.addView(view,0);
                        animationSet.setAnimationListener(new CAAnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                playBlockDropSound();
                                animatingTextBlock.clearAnimation();
                                animatingTextBlock.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                            }
                        });
                        animatingTextBlock.setVisibility(View.VISIBLE);
                        animatingTextBlock.startAnimation(animationSet);
                        blockCount++;
                        if(blockCount == 1) {
                            Timer textTimer = new Timer();
                            textTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            paraCompleteFeedBackLayout.setVisibility(View.GONE);
                                            paraCompleteFeedBackLayout.removeAllViews();
                                            Timer loadData = new Timer();
                                            loadData.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // gameIndex was advanced before restartGame, so
                                                            // reaching the array length means no passage is left
                                                            // and the end popup follows.
                                                            if(gameIndex < gameDataArray.length()) {
                                                                changeReadingSpeed();
                                                            }
                                                            else {
                                                                triggerEndPopup();
                                                            }

                                                        }
                                                    });
                                                }
                                            }, 500);

                                        }
                                    });
                                }
                            },1000);
                            // Reset so the next passage end builds its block again.
                            blockCount = 0;
                            txtTimer.cancel();
                        }
                    }
                });
            }
        }, 500,500);
    }

    /**
     * Moves from reading to questions. The tower slides 150dp down, then the options and then the
     * question drop in from above with a fade, each followed by a transition sound. When the
     * question has landed, the options are enabled and the countdown starts.
     */
    public final void slideOutCurrentPassage() {
        // Options stay disabled through the slides and become enabled only when the countdown
        // starts.
        option1Text.setEnabled(false);
        option2Text.setEnabled(false);

        // Slides the tower 150dp down over 300 ms and keeps it there; changeReadingSpeed slides it
        // back.
        TranslateAnimation translateIn = new TranslateAnimation(0,0,0, 150*density);
        translateIn.setDuration(300);
        translateIn.setStartOffset(0);
        translateIn.setFillAfter(true);
        translateIn.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setDuration(300);
                animationSet.setStartOffset(300);
                // Starts screenHeight minus its own top pixels above its laid-out place and ends
                // there, fading in; the 300 ms start offset follows the tower's slide.
                animationSet.addAnimation(new TranslateAnim(0,0,-screenHeightDp*density + (optionsLayout.getTop()), 0));
                animationSet.addAnimation(new AlphaAnimation(0,1));
                animationSet.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playTransitionSound();
                        AnimationSet animationSet1 = new AnimationSet(true);
                        animationSet1.setDuration(300);
                        animationSet1.setStartOffset(300);
                        animationSet1.addAnimation(new TranslateAnim(0,0,-screenHeightDp*density + (questionLayout.getTop()), 0));
                        animationSet1.addAnimation(new AlphaAnimation(0,1));
                        animationSet1.setAnimationListener(new CAAnimationListener(){
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                playTransitionSound();
                                option1Text.setEnabled(true);
                                option2Text.setEnabled(true);
                                // Replaces the previous countdown with one that has the same
                                // listeners as in resetQuestionView, so a timeout runs
                                // afterAnswerFeedback.
                                heightAnimator = new ValueAnimator();
                                heightAnimator = ValueAnimator.ofInt(questionTimerLayout.getHeight(), 0);
                                heightAnimator.setDuration(timeLimit);
                                heightAnimator.setStartDelay(0);
                                heightAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        afterAnswerFeedback();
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
                                        int heightOfCard = (Integer) animation.getAnimatedValue();
                                        ViewGroup.LayoutParams layoutParams = questionTimerLayout.getLayoutParams();
                                        layoutParams.height = heightOfCard;
                                        questionTimerLayout.requestLayout();
                                    }
                                });
                                heightAnimator.start();
                            }
                        });
                        // The question starts its drop only after the options' drop has ended.
                        questionLayout.setVisibility(View.VISIBLE);
                        questionLayout.startAnimation(animationSet1);
                    }
                });
                optionsLayout.setVisibility(View.VISIBLE);
                optionsLayout.startAnimation(animationSet);
                questionContainer.setVisibility(View.VISIBLE);
            }
        });
        towerContainer.startAnimation(translateIn);
        // Question 0 was filled before this; the increment marks it as shown, so the feedback slot
        // and the next fill use 1.
        questionIndex++;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports the screen name to analytics whenever the window attaches.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes with the left-in, right-out transition.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    /**
     * Right answer: counts toward the pass, adds coins by mode (with the award animation in mode
     * 0), turns the tapped option green and animates it into its progress slot as correct. The
     * parameter is the tapped option and shadows the field.
     */
    public void onCorrect(int correctOption)
    {
        correctAnswers += 1;
        if(isPracticeGame == 0) {
            earnedCoins += getEquivalentCoins();
            coinsAnimation.ShowAwardPoint();
        }
        else {
            earnedCoins += 1;
        }
        if (correctOption == 1) {
            option1Text.setBackgroundColor(ContextCompat.getColor(this,R.color.ca_green));
        }else {
            option2Text.setBackgroundColor(ContextCompat.getColor(this,R.color.ca_green));
        }
        showAnswerFeedback(correctOption, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_reading_game);


        // density converts dp to pixels throughout; 150dp at density 3 is 450 px.
        density = this.getResources().getDisplayMetrics().density;

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        // Screen size is stored in dp and multiplied back by density where pixels are needed.
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;



        // The speed saved by changeReadingSpeed, or 120 wpm if none is stored.
        readingSpeed = Preferences.get(this,"USER_READING_SPEED_WMP",120);
        dailyTask = new DailyTask(this, Defaults.getInstance(this));

        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

        Bundle bundle = getIntent().getExtras();
        // The launching intent is expected to carry extras with fastReadingNumber and
        // isPracticeGame; a missing int reads as 0.
        fastReadingNumber = bundle.getInt("fastReadingNumber");
        isPracticeGame = bundle.getInt("isPracticeGame");
        // Must exist before the first addTextBlock adds to it.
        blockViews = new ArrayList<View>();

        startPopupLayout = findViewById(R.id.StartPopupLayout);
        gameLayout = findViewById(R.id.GameLayout);
        playButtonInStartPopup = findViewById(R.id.playButtonInStartPopup);

        questionContainer = findViewById(R.id.questionContainer);
        questionLayout = findViewById(R.id.questionLayout);
        questionText = findViewById(R.id.questionText);
        questionTimerLayout = findViewById(R.id.questionTimerLayout);

        optionsLayout = findViewById(R.id.optionsLayout);
        option1Text = findViewById(R.id.option1Text);
        option2Text = findViewById(R.id.option2Text);
        questionText.setTypeface(typeface);
        option1Text.setTypeface(typeface);
        option2Text.setTypeface(typeface);

        optionsLayoutAnimation = findViewById(R.id.optionsLayoutAnimation);
        optionTextAnimation = findViewById(R.id.optionTextAnimation);
        towerContainer = findViewById(R.id.towerContainer);
        blockTowerLayout = findViewById(R.id.blockTowerLayout);
        initialBlock = findViewById(R.id.initialBlock);
        progressBlock1 = findViewById(R.id.progressBlock1);
        progressBlock2 = findViewById(R.id.progressBlock2);
        progressBlock3 = findViewById(R.id.progressBlock3);
        animatingTextBlock = findViewById(R.id.animating_text_block);
        paraCompleteFeedBackLayout = findViewById(R.id.paraCompleteFeedBackLayout);

        playNextChallengeButton = findViewById(R.id.playNextChallenge);
        playAgainButton = findViewById(R.id.playAgainButton);
        endPopupText = findViewById(R.id.endpopupText);
        endPopUpLayout = findViewById(R.id.endPopUpLayout);
        taskEndBlueStrip = findViewById(R.id.taskEndBlueStrip);

        // Initialize coinAnimation
        coinsAnimation = new CoinsAnimation(this,this);
        // Mode 0 shows the lesson's coin value per answer and other modes show 1, matching
        // onCorrect.
        if (isPracticeGame == 0) {
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        }
        else {
            coinsAnimation.updateEquivalentCoins(1);
        }

        // Order matters: loadGameData fills gameDataArray before loadQuestion reads it,
        // showSoundWarning sets soundEnabled and loadSounds fills soundIds before any sound can
        // play, and click listeners are bound last, once the views hold the first question.
        loadGameData();
        showSoundWarning();
        loadSounds();
        loadQuestion();
        bindClickListeners();

    }


    @Override
    public void onDestroy() {

        // Stops the shared word timer and the countdown without its timeout, then releases the
        // sound player and the coin animation before the superclass teardown.
        if (timer != null) {
            timer.cancel();
        }
        if (heightAnimator != null) {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        }
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        coinsAnimation.onDestroy();

        super.onDestroy();
    }

    /**
     * Wrong answer: plays the wrong-answer sound, adds the missed coins by mode, turns the tapped
     * option red and animates it into its progress slot as incorrect; correctAnswers is left as it
     * was.
     */
    public void onIncorrect(int correctOption)
    {
        playIncorrectSound();
        if(isPracticeGame == 0) {
            failedCoins  += getEquivalentCoins();
        }
        else {
            failedCoins  += 1;
        }
        if (correctOption == 1) {
            option1Text.setBackgroundColor(ContextCompat.getColor(this,R.color.ca_red));
        }else {
            option2Text.setBackgroundColor(ContextCompat.getColor(this,R.color.ca_red));
        }
        showAnswerFeedback(correctOption, false);
    }


    /**
     * Show a toast if the background or TTS sound is turned off
     */
    public final void showSoundWarning() {
        // Both sound preferences default to on.
        boolean bgSoundEnabled = Preferences.get(this, "IS_BG_SOUND_ON", true);
        boolean ttsSoundEnabled = Preferences.get(this, "IS_TTS_SOUND_ON", true);

        String errorText = "";
        if (!bgSoundEnabled) {
            errorText += "" + getString(R.string.setting_sound_bg_sound_turned_off_toast_reminder);
        }
        if (!ttsSoundEnabled) {
            // Messages are joined with newlines, and the common reminder is added only when at
            // least one sound is off.
            if (errorText.equalsIgnoreCase("")) {
                errorText += getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            } else {
                errorText += "\n" + getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            }
        }
        if (!errorText.equalsIgnoreCase("")) {
            errorText += "\n" + getString(R.string.setting_sound_common_turned_off_toast_reminder);
            Toast soundToast = Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG);
            CAUtility.setToastStyling(soundToast, getApplicationContext());
            // Try to set font in the Toast.
            Typeface specialLangaugeTypefaceName = Defaults.getSpecialLanguageTypeface(this);
            // A special language typeface, when one is set, is applied to the toast's text views.
            if (specialLangaugeTypefaceName != null) {
                CAUtility.setFontToAllTextView(this, soundToast.getView(), specialLangaugeTypefaceName);
            }
            soundToast.show();
        }
        // Only the background sound setting gates the game's sound effects.
        soundEnabled = bgSoundEnabled;
    }

    public void playBlockDropSound()
    {
        // Each play method plays its clip only while soundEnabled is true, using the id stored by
        // loadSounds.
        if(soundEnabled)
            soundPlayer.play(soundIds.getInt("positive_tap"));
    }

    public void playCorrectSound()
    {
        if(soundEnabled)
            soundPlayer.play(soundIds.getInt("coin_sound"));
    }
    public void playIncorrectSound()
    {
        if(soundEnabled)
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
    }
    public void playTransitionSound()
    {
        if(soundEnabled)
            soundPlayer.play(soundIds.getInt("slide_transition"));
    }

    public void playTrumpetSound()
    {
        if(soundEnabled)
            soundPlayer.play(soundIds.getInt("trumpet"));
    }

    /**
     * Play button handler: reports the start, shows the game layout, slides the start popup off
     * the top and hides it, and starts the word timers. From here the prefix and passage drop as
     * in changeReadingSpeed, but the first block comes after 1 s.
     */
    public final void startGameTransition() {

        reportGameStarted();
        gameLayout.setVisibility(View.VISIBLE);
        // Disabled so a second tap cannot start a second set of timers.
        playButtonInStartPopup.setEnabled(false);

        // Moves up one screen height in pixels over 500 ms with an anticipate curve; fill after
        // keeps it off screen until the end listener hides it.
        TranslateAnimation translateOut = new TranslateAnim(0, 0, 0, -screenHeightDp*density);
        translateOut.setStartOffset(0);
        translateOut.setDuration(500);
        translateOut.setFillAfter(true);
        translateOut.setInterpolator(new AnticipateInterpolator());
        translateOut.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                startPopupLayout.clearAnimation();
                startPopupLayout.setVisibility(View.GONE);
            }
        });
        startPopupLayout.startAnimation(translateOut);
        timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Prefix phase at 800 ms per block, then the reading-speed phase at
                        // 60000/readingSpeed ms per word: 1000 ms at 60 wpm, 250 ms at 240.
                        if(wordIndex < prefixText.split(" ").length) {
                            addTextBlock();
                        }
                        else {
                            timer.cancel();
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(wordIndex < wordCount) {
                                                addTextBlock();
                                            }
                                            else {
                                                slideOutCurrentPassage();
                                                timer.cancel();
                                            }
                                        }
                                    });
                                }
                            },1000,60000/(readingSpeed));
                        }
                    }
                });
            }
        },1000,800);
    }


    /**
     * Update the current task as completed.
     */
    public final void updateCompletedTask() {
        // Marks the daily task "UFRG-" plus the level number as done; both branches pass the same
        // id.
        if(isPracticeGame == 0) {
            dailyTask.updateCompletedTask("UFRG-" + fastReadingNumber);
        }
        else {
            dailyTask.updateCompletedTask("UFRG-" + fastReadingNumber);
        }
    }

    /**
     * Store the latest score as highest score if previous score is older than the current one
     */
    public final void saveCoins() {
        DatabaseInterface db = new DatabaseInterface(this);
        String FB_ID = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));

        int currentProgress = 0;
        if (isPracticeGame == 0) {
            currentProgress = db.getUserEarningCoins(FB_ID, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, fastReadingNumber);
        }
        else {
            currentProgress = db.getUserEarningCoins(FB_ID, UserEarning.EarnedVia.PRACTICE_FAST_READING, fastReadingNumber);
        }
        // Writes earnedCoins only when it beats the stored total for this mode and level. When
        // showEndPopup calls this right after checkScoreToUpdate has stored a higher score, the
        // totals are equal and nothing is written again.
        if (earnedCoins > currentProgress) {
            if (isPracticeGame == 0) {
                db.updateUserCoins(FB_ID, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, fastReadingNumber, earnedCoins);
            }
            else {
                db.updateUserCoins(FB_ID, UserEarning.EarnedVia.PRACTICE_FAST_READING, fastReadingNumber, earnedCoins);
            }
        }
    }

    @Override
    public int getBonusCoins() {
        // This game awards no bonus coins.
        return 0;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public void showEndPopup() {

        // The popup text is built from the best score before this run, then the score is stored
        // and the task marked done, all before the animations start.
        reportGameCompleted();
        // Set the score to the popup based on the currently stored score
        checkScoreToUpdate();
        saveCoins();
        updateCompletedTask();

        float animationDuration = 300;

        // The blue strip drops in from above and overshoots, over 300 ms.
        TranslateAnimation  translateAnimation = new TranslateAnimation(0,0,taskEndBlueStrip.getY() - screenHeightDp*density,0);
        translateAnimation.setStartOffset(0);
        translateAnimation.setDuration((long)animationDuration);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        taskEndBlueStrip.startAnimation(translateAnimation);
        taskEndBlueStrip.setVisibility(View.VISIBLE);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // After a 1 s pause the strip grows to the full screen height; when that ends it
                // is hidden, and the coin stack, score text and buttons are shown.
                ValueAnimator animator = ValueAnimator.ofInt(taskEndBlueStrip.getHeight(), (int) (screenHeightDp * density));
                animator.setDuration((long) animationDuration);
                animator.setStartDelay((long) 1000);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int heightOfCard = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = taskEndBlueStrip.getLayoutParams();
                        layoutParams.height = heightOfCard;
                        taskEndBlueStrip.requestLayout();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        taskEndBlueStrip.clearAnimation();
                        taskEndBlueStrip.setVisibility(View.GONE);
                        // Animate the coins drop
                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndPopUpText(endPopupText);
                        // The next button stays hidden when the level number is at least the
                        // number of passages and isPracticeGame is not 1; otherwise coinsAnimation
                        // shows it.
                        if(fastReadingNumber >= gameDataArray.length() && isPracticeGame != 1) {
                            playNextChallengeButton.setVisibility(View.INVISIBLE);
                        }
                        else {
                            coinsAnimation.showEndPopUpNextChallengeButton(playNextChallengeButton);
                        }
                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                        endPopUpLayout.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Play again starts this activity again with the same level and mode and finishes this
        // one.
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restart this fast reading challenge
                Bundle bundle = new Bundle();
                bundle.putInt("fastReadingNumber", fastReadingNumber);
                bundle.putInt("isPracticeGame",isPracticeGame);
                Intent gameIntent = new Intent(FastReadingGameOld.this, FastReadingGameOld.class);
                gameIntent.putExtras(bundle);
                startActivity(gameIntent);
                finish();

            }
        });

        playNextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 0 opens the next level number with forward transitions; other modes go back
                // instead.
                if(isPracticeGame == 0) {
                    // Open the next fast reading challenge
                    Bundle bundle = new Bundle();
                    bundle.putInt("fastReadingNumber", fastReadingNumber + 1);
                    bundle.putInt("isPracticeGame", isPracticeGame);
                    Intent gameIntent = new Intent(FastReadingGameOld.this, FastReadingGameOld.class);
                    gameIntent.putExtras(bundle);
                    startActivity(gameIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                }
                else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Update the score for this lession locally.
     */
    public void updateScore(int earnedCoins) {
        // Same user id lookup as getLastHighestScore; the given total is written for this mode and
        // level without comparing.
        String FB_ID = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface db = new DatabaseInterface(this);
        if (isPracticeGame == 0) {
            db.updateUserCoins(FB_ID, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, fastReadingNumber, earnedCoins);
        }
        else {
            db.updateUserCoins(FB_ID, UserEarning.EarnedVia.PRACTICE_FAST_READING, fastReadingNumber, earnedCoins);
        }
    }
}
