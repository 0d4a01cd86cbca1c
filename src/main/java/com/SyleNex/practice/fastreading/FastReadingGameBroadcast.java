/*
 * Runs a timed speed-reading quiz. Words from each passage in a JSON payload drop one by one onto
 * a tower of text blocks at the user's words-per-minute rate, and then two-option questions are
 * asked under a shrinking countdown bar. Control moves through timers and animation callbacks, not
 * a loop: startGame feeds words through scrollTimer, animateTowerTransition brings in the first
 * question, and checkAnswer or onQuestionTimeout leads to showAnswerFeedback. showAnswerFeedback
 * then calls showQuestion for the next question, or startBlockTower once the passage is done,
 * which calls startNextPassage or finishGame. The shared fields wordIndex, questionIndex,
 * passageIndex, heightAnimator and scrollTimer are advanced and reset at fixed points in that
 * chain, so the order of these calls matters.
 */
package com.SyleNex.practice.fastreading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the game screen; it keeps the coin tallies that the CoinsAnimationActivity
 * getters below report and hands the end-of-game flow to showEndPopup.
 */
public class FastReadingGameBroadcast extends CoinsAnimationActivity {

    @Override
    public boolean isHomeWork() {
        return false;
    }

    //region Member Variables

    //region Meta Game Data and Flow
    public JSONObject rootObject;
    /**
     * Passage objects from the payload's "data" array; each has "RCText" and a "Questions" array
     * whose items carry "question", "rightAnswer" and "wrongAnswer1".
     */
    public JSONArray dataArray;
    /**
     * Passage at passageIndex, re-read from dataArray whenever a question is filled in; it stays
     * null if the payload cannot be parsed.
     */
    public JSONObject currentPassage;

    //endregion

    //region View Elements

    public RelativeLayout startPopupLayout;
    /**
     * startGame disables this button, so a second tap cannot start a second word-feeding timer.
     */
    public Button playButtonInStartPopup;
    public RelativeLayout gameLayout;

    /**
     * Hidden until animateTowerTransition ends, after every word of the first passage has dropped.
     */
    public RelativeLayout questionContainer;
    public RelativeLayout questionLayout;
    public TextView questionText;
    /**
     * Countdown bar: each question sets its height to the question text's measured height, and
     * heightAnimator shrinks it to 0 over animationDurationMs.
     */
    public LinearLayout questionTimerLayout;
    public LinearLayout optionsLayout;
    public TextView option1Text;
    public TextView option2Text;

    /**
     * Overlay holding a copy of the chosen option, which showAnswerFeedback moves into that
     * question's progress slot.
     */
    public LinearLayout optionsLayoutAnimation;
    public TextView optionTextAnimation;

    /**
     * Sized to half the screen height in loadQuestion; animateTowerTransition pushes it down 150dp
     * and startNextPassage brings it back.
     */
    public LinearLayout towerContainer;
    public LinearLayout blockTowerLayout;
    public LinearLayout initialBlock;
    /**
     * One progress slot per question; showAnswerFeedback colors slot 1, 2 or 3 green or red by
     * questionIndex, and startNextPassage clears all three to transparent.
     */
    public LinearLayout progressBlock1;
    public LinearLayout progressBlock2;
    public LinearLayout progressBlock3;
    /**
     * Single view reused for every falling block; the real block stays GONE until this view's drop
     * animation ends.
     */
    public TextView animatingTextBlock;
    /**
     * Holds the one pass/fail block that startBlockTower drops after a passage; it is cleared
     * about a second later.
     */
    public LinearLayout paraCompleteFeedBackLayout;


    public Button playNextChallengeButton;
    public TextView endPopupText;
    public RelativeLayout endPopUpLayout;
    /**
     * Strip that slides in and grows to full screen height before the end popup appears.
     */
    public LinearLayout taskEndBlueStrip;


    /**
     * Current question countdown; callers remove its listeners before cancel() because
     * ValueAnimator.cancel() also calls onAnimationEnd, which would otherwise fire
     * onQuestionTimeout.
     */
    public ValueAnimator heightAnimator;
    /**
     * Only one word-feeding timer is kept here: each new schedule cancels and replaces the
     * previous one, and the header-word timer replaces itself with the body-word timer.
     */
    public Timer scrollTimer;
    /**
     * Set in onDestroy; several delayed UI callbacks check it and return early, so they do not
     * touch views after the activity is gone.
     */
    private boolean destroyed = false;

    // Size of screen in density pixels
    public float screenHeightDp;
    /**
     * Screen size in dp; code multiplies it back by density wherever a pixel size or offset is
     * needed.
     */
    public float screenWidthDp;
    public float density;

    /**
     * earnedCoins grows by equivalentCoins for each correct answer, and failedCoins by the same
     * amount for each wrong or timed-out answer.
     */
    public int earnedCoins = 0;
    public int failedCoins = 0;
    public int lastHighestCoins = 0;

    /**
     * Coins per question; parseConversation replaces this default of 1 with "equivalentCoins" when
     * the payload has that key.
     */
    public int equivalentCoins = 1;

    /**
     * Appended to the header line, so its three words become header blocks in front of every
     * passage.
     */
    public String goText = "Get Set Go!";
    /**
     * Built as header text plus the passage, then split into the words that drop onto the tower.
     */
    public String passageText = "India is the most";
    /**
     * Leading part of passageText; its word count, from split(" "), decides how many first blocks
     * are green and dropped at the fixed 800 ms pace.
     */
    public String headerText = "";
    /**
     * Tokens of passageText split on single spaces; a hyphen inside a token is shown as a space on
     * its block, so one block can show several words.
     */
    public String[] words;
    public int wordTotal = 0;
    /**
     * Next word to drop; addWordBlock advances it and startBlockTower resets it to 0 for the next
     * passage.
     */
    public int wordIndex = 0;
    /**
     * After a question appears, this is one ahead of the shown question's 0-based index; for
     * example, it is 1 while question 0 is shown, so feedback uses slot 1 and progressBlock1.
     */
    public int questionIndex = 0;
    /**
     * 1 or 2: which option view holds the right answer for the shown question.
     */
    public int correctOption = 0;
    /**
     * Index of the current passage; showAnswerFeedback advances it after the last question, and
     * startBlockTower compares it with dataArray.length() to continue or finish.
     */
    public int passageIndex = 0;
    /**
     * Reading speed in words per minute, loaded from the "USER_READING_SPEED_WMP" preference in
     * onCreate; the word interval is 60000 / wpm ms, so 70 wpm gives one word every 857 ms.
     */
    public int readingSpeedWpm = 70;
    /**
     * Tick counter for startBlockTower's panel timer; it goes 0 to 1 on the first tick and is
     * reset to 0 right after.
     */
    public int tickCount = 0;
    /**
     * Count of correct answers since startNextPassage last reset it; a wrong answer does not reset
     * it, and 2 or more means the passage counts as passed.
     */
    public int consecutiveCorrect = 0;
    /**
     * Time allowed per question before onQuestionTimeout runs (10 s).
     */
    public int animationDurationMs = 10000; //Milliseconds

    /**
     * ARGB white at rising alpha; addWordBlock cycles through A to D by wordIndex % 4, so
     * neighbouring blocks differ in shade.
     */
    public String blockColorA = "#60ffffff";
    public String blockColorB  ="#70ffffff";
    public String blockColorC = "#80ffffff";
    public String blockColorD = "#90ffffff";

    /**
     * Text views of the current passage in the order they dropped; used to blank the text of the
     * previous block, and recreated empty for each new passage.
     */
    public ArrayList<View> textBlocks;
    public Typeface condensedTypeface;

    /**
     * Id from the intent's "msg_id"; passed with the score to the completion listener and to the
     * coin record.
     */
    public String messageId;
    public CoinsAnimation coinsAnimation = null;

    public CASoundPlayer soundPlayer;
    public Bundle soundIds;
    /**
     * Set by showSoundReminder from the background-sound preference; each play helper checks it.
     */
    public boolean soundEnabled = true;

    /**
     * Built-in sample payload in the same shape the parsers expect; onCreate replaces it with the
     * intent's "conv_data" when that extra is present.
     */
    public String conversationJson = "{ \"Level\": \"1\", \"Title\": \"Sardar Singh recommended for Rajiv Gandhi Khel Ratna Award\", \"equivalentCoins\": 50, \"data\": [ { \"RCText\": \"Indian men's hockey team captain Sardar Singh has been recommended for the prestigious Rajiv Gandhi Khel Ratna award while 11 other names, including six women Arjuna award.\", \"Questions\": [ { \"question\": \"What does the term 'put forward' mean?\", \"rightAnswer\": \"To suggest someone or something\", \"wrongAnswer1\": \"Fast Forward\", \"wrongAnswer2\": \"To put at the back\" }, { \"question\": \"In the passage, which game is being talked about?\", \"rightAnswer\": \"Hockey\", \"wrongAnswer1\": \"Tennis\", \"wrongAnswer2\": \"Basketball\" }, { \"question\": \"The word 'recommended' is used as...\", \"rightAnswer\": \"A verb\", \"wrongAnswer1\": \"A noun\", \"wrongAnswer2\": \"A pronoun\" } ] }, { \"RCText\": \"Sardar has led the Indian team to many successes in the international arena in the last 12 months, including the gold medal at the Asian Games last year and a direct qualification for 2016 Rio Olympic Games, besides a silver in 2014 Commonwealth Games. Under his captaincy, India also finished third in the Sultan Azlan Shah Cup last month.\", \"Questions\": [ { \"question\": \"What is the passage talking about?\", \"rightAnswer\": \"Victories\", \"wrongAnswer1\": \"Humour\", \"wrongAnswer2\": \"Disaster\" }, { \"question\": \"In the passage, the word 'captaincy' is used as...\", \"rightAnswer\": \"A noun\", \"wrongAnswer1\": \"A verb\", \"wrongAnswer2\": \"An adverb\" }, { \"question\": \"Did Sardar Singh win the gold medal at Asian Games last year?\", \"rightAnswer\": \"Yes\", \"wrongAnswer1\": \"No\", \"wrongAnswer2\": \"The paragraph doesn't mention this\" } ] }, { \"RCText\": \"Sardar has already been conferred with the Arjuna award in 2012. For the Arjuna awards, HI has recommended Danish Mujtaba, Dharamvir Singh, V. R. Raghunath, P. R. Sreejesh and S. V. Sunil among men, while Asunta Lakra, Deepika, Rani, Ritu Rani, Sushila Chanu and Vandana Katariya got the nod among women.\", \"Questions\": [ { \"question\": \"Which word in the passage means, 'to give an award to someone'?\", \"rightAnswer\": \"Conferred\", \"wrongAnswer1\": \"Recommended\", \"wrongAnswer2\": \"Among\" }, { \"question\": \"According to the passage, which award has Sardar Singh already received?\", \"rightAnswer\": \"Arjuna award\", \"wrongAnswer1\": \"Bharat Ratna\", \"wrongAnswer2\": \"Khel Ratna\" }, { \"question\": \"What does the term 'got the nod' mean?\", \"rightAnswer\": \"To be approved or chosen\", \"wrongAnswer1\": \"To move your head up and down\", \"wrongAnswer2\": \"To shake something\" } ] } ] }";
    //endregion
    //endregion


    //region Utility Methods
    public final void loadSounds() {
        // Loads the five effects into a player created with argument 5, and stores each load
        // result under a name in soundIds for the play helpers to look up.
        soundPlayer = new CASoundPlayer(this, 5);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("positive_tap", soundPlayer.load(R.raw.positive_tap, 1));
        soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    public final void parseConversation() {
        // Starts from empty objects, so a parse failure leaves rootObject and dataArray non-null
        // but empty.
        rootObject = new JSONObject();
        dataArray = new JSONArray();
        try {
            rootObject = new JSONObject(conversationJson);
            // optInt keeps the current value when the key is missing or not a number.
            equivalentCoins = rootObject.optInt("equivalentCoins", equivalentCoins);
            dataArray = rootObject.getJSONArray("data");
            // Reads the passage at passageIndex (0 on first load) as the first passage to show.
            currentPassage = dataArray.getJSONObject(passageIndex);
            passageText = currentPassage.getString("RCText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Coins one question is worth; added to earnedCoins or failedCoins on each answer.
     */
    public int getEquivalentCoins() {
        return equivalentCoins;
    }

    /**
     * Populate the first question and size the question, passage and tower layouts
     */
    public final void loadQuestion() {

        //Populate the Questions and options
        try {

            // Fills in question 0 of the first passage before any words drop, so the question is
            // ready when animateTowerTransition reveals it.
            currentPassage = dataArray.getJSONObject(passageIndex);
            questionText.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            // Math.random() * 2 + 1 lies in [1, 3) and truncates to 1 or 2 with about equal
            // chance, so the right answer is put under a random option.
            int random = (int) (Math.random() * 2 + 1);
            if (random == 1) {
                //Choose Right Answer for Option 1 and Wrong Answer from Option 2;
                option1Text.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOption = 1;
            } else {
                //Choose Right Answer for Option 2 and Wrong Answer from Option 1;
                option1Text.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOption = 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // measure(0, 0) passes UNSPECIFIED specs, which gives the text's natural size before
        // layout; the bar and question box heights below use it.
        questionText.measure(0, 0);
        option1Text.measure(0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        params.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(params);

        //Set height of question Layout
        params = (RelativeLayout.LayoutParams) questionLayout.getLayoutParams();
        params.height = questionText.getMeasuredHeight();
        questionLayout.setLayoutParams(params);


        String readingSpeedText = getResources().getString(R.string.fast_reading_game_reading_speed) + " " + readingSpeedWpm + "-" + getResources().getString(R.string.fast_reading_game_wpm);
        // Drops one trailing period from the passage before the header is put in front.
        if (passageText.charAt(passageText.length() - 1) == '.') {
            passageText = passageText.substring(0, passageText.length() - 1);
        }
        // Example: with goText "Get Set Go!", the passage's first word follows the header text,
        // and all of it is split into blocks below.
        passageText = readingSpeedText + " " + goText + " " + passageText;
        headerText = readingSpeedText + " " + goText;


        //Words in the passage
        words = passageText.split(" ");
        // Counts header words as well, so a passage is done when wordIndex reaches this total.
        wordTotal = words.length;

        //Fix tower container and block sizes
        params = (RelativeLayout.LayoutParams) towerContainer.getLayoutParams();
        // Half the screen height in pixels, e.g. 640dp × 2.0 density / 2 = 640 px, for both the
        // container and its initial block.
        params.height = (int) (screenHeightDp * density / 2);
        towerContainer.setLayoutParams(params);
        LinearLayout.LayoutParams blockParams = (LinearLayout.LayoutParams) initialBlock.getLayoutParams();
        blockParams.height = (int) (screenHeightDp * density / 2);
        initialBlock.setLayoutParams(blockParams);
    }

    /**
     * Each play helper plays its sound only when soundEnabled is true, and looks its id up in
     * soundIds, which loadSounds fills.
     */
    public void playCorrectSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("coin_sound"));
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

    public void playTrumpetSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("trumpet"));
        }
    }

    public void playIncorrectSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
        }
    }


    //endregion

    //region Layout Functions

    /**
     * Report the score and show the end popup
     */
    @Override
    public void showEndPopup(){
        // Passes the coins earned and the message id to a listener when one is registered, then
        // stores them in the coin record.
        if (getOnGameCompletedListener() != null) {
            getOnGameCompletedListener().onGameCompleted(earnedCoins, messageId);
        }
        //Award coins to user
        updateScore(earnedCoins, messageId);
        endPopupText.setText(getResources().getString(R.string.fast_reading_game_broadcast_end_score_feedback_text));
        // Starts the strip a full screen height above its position and brings it down with an
        // overshoot over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, taskEndBlueStrip.getY() - screenHeightDp * density, 0 + 0);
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
                final ValueAnimator valueAnimator;
                // After the strip lands, it waits 1 s and then grows its height from its current
                // height to the full screen height over 300 ms.
                valueAnimator = ValueAnimator.ofInt(taskEndBlueStrip.getHeight(), (int)(screenHeightDp * density));
                valueAnimator.setDuration(300);
                valueAnimator.setStartDelay(1000);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation1) {
                        int animatedValue = (int) animation1.getAnimatedValue();
                        taskEndBlueStrip.getLayoutParams().height = animatedValue;
                        taskEndBlueStrip.requestLayout();
                    }
                });

                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator1) {
                        // Once the strip fills the screen it is hidden, and the coin stack, score
                        // table, text and next button are shown over the end popup.
                        taskEndBlueStrip.clearAnimation();
                        taskEndBlueStrip.setVisibility(View.GONE);
                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endPopupText);
                        coinsAnimation.showEndPopUpNextChallengeButton(playNextChallengeButton);
                        endPopUpLayout.setVisibility(View.VISIBLE);
                    }
                });
                valueAnimator.start();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Leaving the screen is the only action bound to the next-challenge button here.
        playNextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    /**
     * Writes the score as coins for this user under the speed-reading quiz source, with the
     * message id as the reference.
     */
    public void updateScore(int score, String id) {
        String userId = UserEarning.getUserId(this);
        DatabaseInterface dbi = new DatabaseInterface(this);
        dbi.addUserCoins(userId, UserEarning.EarnedVia.QUIZ_RESPONSE_SPEED_READING, id, score);
    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestCoins;
    }

    /**
     * Add one more block to the tower of text
     */
    public final void addWordBlock(){
        //Create and insert a textView with that string into the blockTower
        View textView = LayoutInflater.from(this).inflate(R.layout.fast_reading_text_block, blockTowerLayout, false);
        TextView textBlock = (TextView) textView.findViewById(R.id.text_block);
        // Hyphens inside a token are shown as spaces, on both the real block and the falling copy.
        textBlock.setText(words[wordIndex].replaceAll("-", " "));
        textBlock.setTypeface(condensedTypeface);
        animatingTextBlock.setText(words[wordIndex].replaceAll("-", " "));

        // Set the background for the block
        if (wordIndex % 4 == 0){
            // Cycles the four shades by position: wordIndex 0, 4, 8 use A; 1, 5, 9 use B; and so
            // on.
            textBlock.setBackgroundColor(Color.parseColor(blockColorA));
        } else if (wordIndex % 4 == 1){
            textBlock.setBackgroundColor(Color.parseColor(blockColorB));
        } else if (wordIndex % 4 == 2){
            textBlock.setBackgroundColor(Color.parseColor(blockColorC));
        } else if (wordIndex % 4 == 3){
            textBlock.setBackgroundColor(Color.parseColor(blockColorD));
        }

        // Header words, the first headerText.split(" ").length blocks, are painted green instead
        // of a shade.
        if (wordIndex < headerText.split(" ").length) {
            textBlock.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
        }


        // Recorded before wordIndex advances, so textBlocks.size() equals wordIndex after this
        // step.
        textBlocks.add(textBlock);
        wordIndex++;

        //Animate the current word, So that it falls into place
        AnimationSet animationSet = new AnimationSet(true);
        // Fall time is 21000 / wpm ms, which is 35% of the word interval 60000 / wpm: 300 ms at 70
        // wpm and about 91 ms at 230 wpm, so each drop ends before the next word arrives.
        animationSet.setDuration(21000 / readingSpeedWpm);
        animationSet.setStartOffset(0);
        // Only the shared animatingTextBlock moves; it fades from half alpha to clear as it falls
        // from -50dp to half the screen height in pixels.
        TranslateAnim translateAnimation = new TranslateAnim(0, 0, -50*density, screenHeightDp*density/2);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0);
        animationSet.addAnimation(alphaAnimation);

        //Start after animation is complete
        textView.setVisibility(View.GONE);
        // New blocks go in at index 0, so the tower grows with the newest block at the top and the
        // oldest at the end.
        blockTowerLayout.addView(textView, 0);
        try{
            // Above 15 children, one view is removed at childCount - 5, leaving the last four
            // children in place; for example, with 16 children, index 11 is removed.
            if (blockTowerLayout.getChildCount() > 15){
                blockTowerLayout.removeViewAt(blockTowerLayout.getChildCount() - 5);
            }
        } catch (Exception e){

        }


        animationSet.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the drop ends, the text of the block below is made transparent, so the
                // newest block is the only one with readable text.
                if (textBlocks.size() >= 2){
                    TextView prevTextView = (TextView) textBlocks.get(textBlocks.size() - 2);
                    prevTextView.setTextColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.transparent));
                }

                // wordIndex has already advanced, so the +1 matches the header test made before
                // the increment: only header blocks play the drop sound.
                if (wordIndex < headerText.split(" ").length + 1) {
                    playBlockDropSound();
                }

                animatingTextBlock.clearAnimation();
                animatingTextBlock.setVisibility(View.GONE);
                //Show the block with animation done
                textView.setVisibility(View.VISIBLE);

                // This holds when the second-to-last word lands. After 112000 / wpm ms (1600 ms at
                // 70 wpm) the text of the block on top then, the last word once it has dropped at
                // 857 ms, is made transparent.
                if (textBlocks.size() == wordTotal - 1){
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Hide Last Text So that we can see last block
                                    TextView prevTextView = (TextView) textBlocks.get(textBlocks.size() - 1);
                                    prevTextView.setTextColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.transparent));
                                }
                            });
                        }
                    }, 112000/ readingSpeedWpm);

                }
            }
        });

        //Start the Animation
        animatingTextBlock.setVisibility(View.VISIBLE);
        animatingTextBlock.startAnimation(animationSet);
    }

    //endregion

    //region Option Clicked

    public final void startNextPassage() {
        getResources().getString(R.string.fast_reading_game_speed_increased);
        String feedbackText;
        // Two or more correct answers raise the speed by 10 when it is at most 220, so the maximum
        // is 230; otherwise it drops by 10 when it is at least 70, so the minimum is 60. For
        // example, 70 wpm with one correct answer gives 60, and 60 stays 60.
        if (consecutiveCorrect >= 2) {
            if (readingSpeedWpm <= 220) {
                readingSpeedWpm += 10;
            }
            String speedIncreasedText = getResources().getString(R.string.fast_reading_game_speed_increased);
            feedbackText = speedIncreasedText;
        } else {
            if (readingSpeedWpm >= 70) {
                readingSpeedWpm -= 10;
            }
            String speedReducedText = getResources().getString(R.string.fast_reading_game_speed_decreased);
            feedbackText = speedReducedText;
        }
        // The new speed is saved, and onCreate reads it back under the same key on the next
        // launch.
        Preferences.put(this, "USER_READING_SPEED_WMP", readingSpeedWpm); //Store it so that it can be used next time
        feedbackText += " " + getResources().getString(R.string.fast_reading_game_new_reading_speed) + " " + readingSpeedWpm + "-" + getResources().getString(R.string.fast_reading_game_wpm);

        // Cleared only now, after it has set this passage's speed change and startBlockTower has
        // used it for the pass/fail block.
        consecutiveCorrect = 0;

        //Reset Options
        //Populate the Questions and options
        try {
            // startBlockTower has reset questionIndex to 0, so this fills in the new passage's
            // first question while its words drop.
            currentPassage = dataArray.getJSONObject(passageIndex);
            questionText.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            int random = (int) (Math.random() * 2 + 1);
            if (random == 1) {
                //Choose Right Answer for Option 1 and Wrong Answer from Option 2;
                option1Text.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOption = 1;
            } else {
                //Choose Right Answer for Option 2 and Wrong Answer from Option 1;
                option1Text.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOption = 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reloads the passage text from the payload; here the trailing period is kept, unlike in
        // loadQuestion.
        try {
            dataArray = rootObject.getJSONArray("data");
            currentPassage = dataArray.getJSONObject(passageIndex);
            passageText = currentPassage.getString("RCText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The speed feedback sentence takes the place of the reading-speed line in front of the
        // passage, and its words become the green header blocks.
        passageText = feedbackText + " " + goText + " " + passageText;
        headerText = feedbackText + " " + goText;


        //Words in the passage
        words = passageText.split(" ");
        wordTotal = words.length;


        // New list per passage, so the size test in addWordBlock counts only this passage's
        // blocks.
        textBlocks = new ArrayList<View>();

        //Resize questionTimer
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        // Uses the question text's last measured height; the text is not measured again here.
        params.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(params);
        //Reset the Color of the blocks and bring the tower back
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After 1 s the three progress slots are cleared and the tower slides back
                        // up from the 150dp offset set by animateTowerTransition.
                        progressBlock1.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.transparent));
                        progressBlock2.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.transparent));
                        progressBlock3.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.transparent));
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 150 * density, 0);
                        animation.setDuration(300);
                        animation.setStartOffset(0);
                        animation.setFillAfter(true);
                        towerContainer.startAnimation(animation);
                    }
                });
            }
        }, 1000);

        // Cancels any earlier word timer before a new one is made, so two timers never feed words
        // together.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }

        scrollTimer = new Timer();
        // Same two-phase feed as startGame, but the first tick comes after 2 s: header words every
        // 800 ms, then body words every 60000 / wpm ms, then animateTowerTransition once wordIndex
        // reaches wordTotal.
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Add the header words first
                        if (wordIndex < headerText.split(" ").length) {
                            //Add a new Word
                            addWordBlock();
                        } else {

                            if (scrollTimer != null) {
                                scrollTimer.cancel();
                                scrollTimer = null;
                            }
                            //Add the remaining words at reading speed
                            scrollTimer = new Timer();
                            scrollTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (wordIndex < wordTotal) {
                                                //Add a new Word
                                                addWordBlock();
                                            } else {
                                                //Animate Changes
                                                animateTowerTransition();
                                                scrollTimer.cancel();
                                            }
                                        }
                                    });
                                }
                            }, 1000, 60000 / readingSpeedWpm);
                        }
                    }
                });
            }
        }, 2000, 800);
    }

    /**
     * Called when a question is timed out
     */
    public final void onQuestionTimeout() {


        //Show input options as wrong

        option1Text.setEnabled(false);
        // Timeout path: both options are locked and the question counts as missed.
        option2Text.setEnabled(false);
        // A timeout costs the same coins as a wrong answer.
        failedCoins += getEquivalentCoins();
        //Stop the timer animation
        try {
            // The animator may already have ended or may be null; both cases are absorbed by the
            // catch.
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception e) {

        }
        // Shows both options at once: the right one green and the other red.
        if (correctOption == 1) {
            option1Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
            option2Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
        } else {
            option2Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
            option1Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
        }


        //Show the wrong option as selected
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After 500 ms the wrong option is sent to the progress slot as a wrong
                        // answer, so a timeout is recorded like choosing it.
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
     * Called when a question is answered correctly
     */
    public void onCorrect(int selectedOption) {

        // Adds to the passage's correct count, which decides the speed change and the pass/fail
        // block.
        consecutiveCorrect += 1;
        earnedCoins+=getEquivalentCoins();
        coinsAnimation.ShowAwardPoint();
        if (selectedOption == 1) {
            option1Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
        } else {
            option2Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
        }
        showAnswerFeedback(selectedOption, true);
    }

    /**
     * Called when a question is answered incorrectly
     */
    public void onIncorrect(int selectedOption) {
        //Play Incorrect Sound
        playIncorrectSound();

        //Set failed coins as submit as incorrect
        failedCoins += getEquivalentCoins();

        // Only the chosen option turns red; the right answer is not shown on this path, unlike on
        // timeout.
        if (selectedOption == 1) {
            option1Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
        } else {
            option2Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
        }
        showAnswerFeedback(selectedOption, false);
    }

    /**
     * Check Answer. Remove options from view. Animate answer to line
     */
    public void checkAnswer(final int selectedOption) {

        //Disable the options
        option1Text.setEnabled(false);
        // Locked at once, so a second tap cannot score the same question twice.
        option2Text.setEnabled(false);

        //Stop the timer animation
        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception e) {

        }

        //Check Answer
        if (selectedOption == correctOption) {
            // correctOption is the value set when this question was filled in.
            onCorrect(selectedOption);
        } else {
            onIncorrect(selectedOption);
        }
    }


    //endregion

    //region Animation
    /**
     * Move the selected option into its progress slot and color it by the result
     */
    public final void showAnswerFeedback(final int selectedOption, final boolean isCorrect) {
        //1. Fade out options Layout and question layout
        //2. Animate Selected Options to smaller size and new position
        //3. Resize the Text View and Add Color
        //4. Change the Progress Color

        //1
        AlphaAnimation optionEndAnimation = new AlphaAnimation(1, 0);
        // One 300 ms fade-out object is shared by the question box and the options, so they
        // disappear together and stay hidden because of fill-after.
        optionEndAnimation.setDuration(300);
        optionEndAnimation.setFillAfter(true);
        questionLayout.startAnimation(optionEndAnimation);
        optionsLayout.startAnimation(optionEndAnimation);


        //2
        optionTextAnimation.clearAnimation();
        // The overlay copy takes the chosen option's position, offset by 10dp, and its measured
        // size, so it seems to lift the option out of the row.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) optionTextAnimation.getLayoutParams();
        if (selectedOption == 1) {
            params.leftMargin = (int) (option1Text.getLeft() + 10 * density);
            params.width = option1Text.getMeasuredWidth();
            params.height = option1Text.getMeasuredHeight();
            optionTextAnimation.setText(option1Text.getText());
        } else {
            params.leftMargin = (int) (option2Text.getLeft() + 10 * density);
            params.width = option2Text.getMeasuredWidth();
            params.height = option2Text.getMeasuredHeight();
            optionTextAnimation.setText(option2Text.getText());
        }
        optionTextAnimation.setLayoutParams(params);

        //3
        if (isCorrect)
            optionTextAnimation.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
        else{
            optionTextAnimation.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
        }

        optionTextAnimation.setVisibility(View.VISIBLE);
        optionsLayoutAnimation.setVisibility(View.VISIBLE);

        //4
        Timer feedbackTimer = new Timer();
        // Waits 100 ms so the overlay has been laid out before its width is read.
        feedbackTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns early if the activity was destroyed during the delay.
                        if (destroyed) return;
                        final int startUpdateWidth = optionTextAnimation.getWidth();

                        // Slot x is (questionIndex - 1) thirds of the screen width, minus the
                        // overlay's left edge; for example, on a 360dp screen at density 2,
                        // questionIndex 2 slides to 240 px.
                        TranslateAnimation position = new TranslateAnimation(0, (questionIndex - 1) * screenWidthDp * density / 3 - optionTextAnimation.getLeft(), 0, 0);
                        position.setDuration(300);
                        position.setFillAfter(true);
                        optionTextAnimation.startAnimation(position);

                        //Animate its size
                        optionTextAnimation.measure(0, 0);
                        // Width animates from its current value to one third of the screen width,
                        // the width of one progress slot.
                        final ValueAnimator valueAnimator = ValueAnimator.ofInt(startUpdateWidth, (int) (screenWidthDp * density / 3));
                        valueAnimator.setDuration(300);
                        valueAnimator.setStartDelay(0);
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                // Text is cleared first, so the bar can shrink to a 5dp strip
                                // without showing clipped text.
                                optionTextAnimation.setText("");
                                final ValueAnimator collapseHeightValueAnimator = ValueAnimator.ofInt(optionTextAnimation.getHeight(), (int) (5 * density));
                                collapseHeightValueAnimator.setDuration(300);
                                collapseHeightValueAnimator.setStartDelay(0);
                                collapseHeightValueAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        optionTextAnimation.clearAnimation();
                                        optionTextAnimation.setVisibility(View.GONE);

                                        //Change the Color of the blocks
                                        if (questionIndex == 1) {
                                            // questionIndex 1 to 3 picks the slot; any other value
                                            // colors none.
                                            if (isCorrect)
                                                progressBlock1.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_green));
                                            else {
                                                progressBlock1.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_red));
                                            }
                                        } else if (questionIndex == 2) {
                                            if (isCorrect)
                                                progressBlock2.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_green));
                                            else {
                                                progressBlock2.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_red));
                                            }
                                        } else if (questionIndex == 3) {
                                            if (isCorrect)
                                                progressBlock3.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_green));
                                            else {
                                                progressBlock3.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_red));
                                            }
                                        }


                                        //Show next question
                                        try {
                                            // Example: after the third answer questionIndex is 3,
                                            // and 3 < 3 is false with three questions, so the next
                                            // passage begins.
                                            if (questionIndex < currentPassage.getJSONArray("Questions").length()) {
                                                //There are more questions
                                                showQuestion();
                                            } else {
                                                //All Questions completed. Show next passage
                                                passageIndex++;
                                                startBlockTower();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                collapseHeightValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int animatedValue = (int) animation.getAnimatedValue();
                                        optionTextAnimation.getLayoutParams().height = animatedValue;
                                        optionTextAnimation.requestLayout();
                                    }
                                });
                                collapseHeightValueAnimator.start();
                            }


                        });
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int animatedValue = (int) animation.getAnimatedValue();
                                optionTextAnimation.getLayoutParams().width = animatedValue;
                                optionTextAnimation.requestLayout();
                            }
                        });
                        valueAnimator.start();
                    }
                });
            }
        }, 100);
    }


    /**
     * Animate in Two Options A and B
     */
    public final void showQuestion() {

        //Enable the options
        option1Text.setEnabled(true);
        // Options unlocked and reset to the neutral translucent background for the new question.
        option2Text.setEnabled(true);
        option1Text.setBackgroundColor(Color.parseColor("#20000000"));
        option2Text.setBackgroundColor(Color.parseColor("#20000000"));

        //Populate the Questions and options
        try {

            // Reads question questionIndex, one past the question just answered, because the
            // previous show step advanced the index.
            currentPassage = dataArray.getJSONObject(passageIndex);
            questionText.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            int random = (int) (Math.random() * 2 + 1);
            if (random == 1) {
                //Choose Right Answer for Option 1 and Wrong Answer from Option 2;
                option1Text.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOption = 1;
            } else {
                //Choose Right Answer for Option 2 and Wrong Answer from Option 1;
                option1Text.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentPassage.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOption = 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The overlay is hidden and sized back to option 1's measured size, ready for the next
        // answer.
        optionTextAnimation.clearAnimation();
        optionTextAnimation.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) optionTextAnimation.getLayoutParams();
        params.height = option1Text.getMeasuredHeight();
        params.width = option1Text.getMeasuredWidth();
        optionTextAnimation.setLayoutParams(params);
        questionLayout.clearAnimation();
        optionsLayout.clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        questionLayout.startAnimation(alphaAnimation);
        optionsLayout.startAnimation(alphaAnimation);

        //Resize questionTimer
        RelativeLayout.LayoutParams questionTimerLayoutParams = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        questionTimerLayoutParams.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(questionTimerLayoutParams);

        //Stop the previous timer animation
        try {
            // Stops any previous countdown with its listeners removed, so it cannot raise a stale
            // timeout.
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception e) {

        }

        //Start Timer
        Timer startAnimationTimer = new Timer();
        // The countdown starts 100 ms later, on the UI thread, and reads the bar's height after
        // the resize above has been laid out.
        startAnimationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Start Timer
                        if (destroyed) return;
                        // Bar height goes from full to 0 over animationDurationMs; reaching the
                        // end without a cancel counts as a timeout.
                        heightAnimator = ValueAnimator.ofInt(questionTimerLayout.getHeight(), 0);
                        heightAnimator.setDuration(animationDurationMs);
                        heightAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                //If animation ends, the question has timed out
                                onQuestionTimeout();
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
                                questionTimerLayout.getLayoutParams().height = animatedValue;
                                questionTimerLayout.requestLayout();
                            }
                        });
                        heightAnimator.start();
                    }
                });
            }
        }, 100);

        // Advanced right away, not when the timer starts, so feedback for this question finds its
        // slot as questionIndex - 1.
        questionIndex++;
    }

    /**
     * Show the paragraph result block, then start the next passage or finish the game
     */
    public final void startBlockTower() {

        //Remove question and options layout

        option1Text.setBackgroundColor(Color.parseColor("#20000000"));
        // Between passages: clear option colors, reset the word and question indexes, hide the
        // quiz area and stop any countdown.
        option2Text.setBackgroundColor(Color.parseColor("#20000000"));

        //Reset
        wordIndex = 0;
        // With both indexes at 0, startNextPassage refills from question 0 and addWordBlock starts
        // at the first header word.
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


        // Shown now and filled when the first panel tick, 500 ms later, drops the pass/fail block.
        paraCompleteFeedBackLayout.setVisibility(View.VISIBLE);
        final Timer fadePanelTimer = new Timer();
        // Repeats every 500 ms but cancels itself on its first tick, so only one block is added.
        fadePanelTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Create and insert a textView with that string into the blockTower
                        View textView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.fast_reading_text_block, blockTowerLayout, false);
                        TextView textBlock = (TextView) textView.findViewById(R.id.text_block);
                        // Pass or fail text follows the same rule as the speed change: at least 2
                        // correct answers in the passage.
                        if (tickCount == 0) {
                            getResources().getString(R.string.fast_reading_game_challenge_completed);
                            String text = "";
                            if (consecutiveCorrect >= 2) {
                                text += getResources().getString(R.string.fast_reading_game_challenge_completed);
                            } else {
                                text += getResources().getString(R.string.fast_reading_game_challenge_failed);
                            }
                            textBlock.setText(text);
                            animatingTextBlock.setText(text);

                            // Set the background for the block
                            textBlock.setBackgroundColor(Color.parseColor(blockColorA));
                        }

                        // Background color follows the pass/fail result, green or red, over the
                        // shade set above.
                        if (consecutiveCorrect >= 2)
                            textBlock.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_green));
                        else {
                            textBlock.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_red));
                        }
                        textBlock.setTypeface(condensedTypeface);

                        //Animate the current word, So that it falls into place
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.setDuration(300);
                        animationSet.setStartOffset(0);
                        TranslateAnim translateAnimation = new TranslateAnim(0, 0, -50*density, screenHeightDp*density/2);
                        animationSet.addAnimation(translateAnimation);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0);
                        animationSet.addAnimation(alphaAnimation);

                        //Start after animation is complete
                        textView.setVisibility(View.GONE);
                        // The result block goes into the feedback panel, not the tower, and is
                        // shown when its 300 ms drop ends.
                        paraCompleteFeedBackLayout.addView(textView, 0);
                        animationSet.setAnimationListener(new CAAnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                playBlockDropSound();
                                animatingTextBlock.clearAnimation();
                                animatingTextBlock.setVisibility(View.GONE);
                                //Show the block with animation done
                                textView.setVisibility(View.VISIBLE);
                            }
                        });

                        //Start the Animation
                        animatingTextBlock.setVisibility(View.VISIBLE);
                        animatingTextBlock.startAnimation(animationSet);

                        // The first tick moves tickCount to 1, which triggers the follow-up below
                        // and a reset to 0.
                        tickCount += 1;
                        if (tickCount == 1) {
                            //Wait for a few moments and then continue with the animation
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //Wait for some time
                                            paraCompleteFeedBackLayout.setVisibility(View.GONE);
                                            paraCompleteFeedBackLayout.removeAllViews();
                                            new Timer().schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            //Show Task Complete if last
                                                            if (destroyed) return;
                                                            // 1 s after the drop the panel is hidden and
                                                            // emptied, and 500 ms after that the next passage
                                                            // starts, or the game ends when passageIndex has
                                                            // passed the last passage.
                                                            if (passageIndex < dataArray.length()) {
                                                                // start Next Passage
                                                                startNextPassage();
                                                            } else {
                                                                //All passages completed
                                                                finishGame();
                                                            }
                                                        }
                                                    });
                                                }
                                            }, 500);
                                        }
                                    });
                                }
                            }, 1000);
                            // Reset so a later startBlockTower call starts with the pass/fail text
                            // again.
                            tickCount = 0;
                            fadePanelTimer.cancel();
                        }
                    }
                });
            }
        }, 500, 500);
    }

    /**
     * Start the animation for the block Tower Transition
     */
    public final void animateTowerTransition() {
        //Move the tower container down
        option1Text.setEnabled(false);
        // Options stay locked while the tower moves and the quiz area slides in, until the
        // question animation ends.
        option2Text.setEnabled(false);
        // Moves the tower 150dp down and keeps it there (fill-after); startNextPassage undoes this
        // offset.
        TranslateAnimation towerUpAnimation = new TranslateAnimation(0, 0, 0, 150 * density);
        towerUpAnimation.setDuration(300);
        towerUpAnimation.setStartOffset(0);
        towerUpAnimation.setFillAfter(true);
        towerUpAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                //Show the slide down animation for Options
                AnimationSet animationSetOptions = new AnimationSet(true);
                animationSetOptions.setDuration(300);
                animationSetOptions.setStartOffset(300);
                // Options slide in from a full screen height above, offset by their top edge, and
                // fade in after a 300 ms start offset.
                TranslateAnim translateAnimationOption = new TranslateAnim(0, 0, optionsLayout.getTop() - screenHeightDp * density, 0);
                animationSetOptions.addAnimation(translateAnimationOption);
                AlphaAnimation alphaAnimationOptions = new AlphaAnimation(0.0f, 1.0f);
                animationSetOptions.addAnimation(alphaAnimationOptions);
                animationSetOptions.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        playTransitionSound();

                        //Show the slide down animation for Question
                        AnimationSet animationSetQuestion = new AnimationSet(true);
                        animationSetQuestion.setDuration(300);
                        animationSetQuestion.setStartOffset(300);
                        // The question box follows only after the options finish, with the same
                        // slide-in and fade-in.
                        TranslateAnim translateAnimationQuestion = new TranslateAnim(0, 0, questionLayout.getTop() - screenHeightDp * density, 0);
                        animationSetQuestion.addAnimation(translateAnimationQuestion);
                        AlphaAnimation alphaAnimationQuestion = new AlphaAnimation(0.0f, 1.0f);
                        animationSetQuestion.addAnimation(alphaAnimationQuestion);
                        animationSetQuestion.setAnimationListener(new CAAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                playTransitionSound();
                                // Options unlock and the countdown starts only once the question
                                // box has arrived.
                                option1Text.setEnabled(true);
                                option2Text.setEnabled(true);
                                //Animate the height of the timer
                                heightAnimator = new ValueAnimator();
                                // Same countdown as in showQuestion: full bar height to 0, calling
                                // onQuestionTimeout at the end.
                                heightAnimator = ValueAnimator.ofInt(questionTimerLayout.getHeight(), 0);
                                heightAnimator.setDuration(animationDurationMs);
                                heightAnimator.setStartDelay(0);
                                heightAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {

                                        onQuestionTimeout();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }

                                });
                                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int animatedValue = (int) animation.getAnimatedValue();
                                        questionTimerLayout.getLayoutParams().height = animatedValue;
                                        questionTimerLayout.requestLayout();
                                    }
                                });
                                heightAnimator.start();
                            }
                        });
                        questionLayout.setVisibility(View.VISIBLE);
                        questionLayout.startAnimation(animationSetQuestion);
                    }
                });
                // Options and the quiz container are made visible right before their slide-in
                // starts.
                optionsLayout.setVisibility(View.VISIBLE);
                optionsLayout.startAnimation(animationSetOptions);
                questionContainer.setVisibility(View.VISIBLE);
            }
        });
        towerContainer.startAnimation(towerUpAnimation);


        // Advanced here at once, so the first question's feedback uses slot 1 while its countdown
        // is still running.
        questionIndex++;
    }

    /**
     * Start the game when play button is clicked
     */
    public final void startGame() {
        //Start Animation
        gameLayout.setVisibility(View.VISIBLE);
        // Makes the game area visible and disables the play button.
        playButtonInStartPopup.setEnabled(false);
        // Start popup moves one screen height up with an anticipate curve and is removed when the
        // move ends.
        TranslateAnimation animation = new TranslateAnim(0, 0, 0, -screenHeightDp * density);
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

        // Clears any earlier word timer before the first passage begins feeding.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }

        scrollTimer = new Timer();
        // First tick at 1 s, then one header word every 800 ms; the tick that finds the header
        // done switches to a timer that adds one body word every 60000 / wpm ms after a further 1
        // s. Example: with six header words, the switch tick fires at 1000 + 6 × 800 = 5800 ms,
        // and the first body word comes at 6800 ms.
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Add the header words first
                        if (wordIndex < headerText.split(" ").length) {
                            //Add a new Word
                            addWordBlock();
                        } else {

                            if (scrollTimer != null) {
                                scrollTimer.cancel();
                                scrollTimer = null;
                            }
                            //Add the remaining words at reading speed
                            scrollTimer = new Timer();
                            scrollTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (wordIndex < wordTotal) {
                                                //Add a new Word
                                                addWordBlock();
                                            } else {
                                                //Animate Changes
                                                animateTowerTransition();
                                                scrollTimer.cancel();
                                            }
                                        }
                                    });
                                }
                            }, 1000, 60000 / readingSpeedWpm); //60000/readingSpeed Milliseconds required to read a word
                        }
                    }
                });
            }
        }, 1000, 800);
    }
    //endregion


    public final void finishGame(){
        // Called from startBlockTower when no passage is left.
        showEndPopup();
    }


    //region Overriden Methods
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-in and right-out transition when the screen closes.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_reading_game_broadcast);
        // Locks the screen to the orientation it started in, so it does not rotate during the
        // game.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else{
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //Initialize Variables for easy value retrieval
        density = getResources().getDisplayMetrics().density;
        // Screen size in dp comes from the default display's pixel size divided by density.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Example: 1080 × 1920 pixels at density 3.0 gives 360 × 640 dp.
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;

        //Init User Reading Speed
        readingSpeedWpm = Preferences.get(this, "USER_READING_SPEED_WMP", 70);
        condensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        Typeface condensedItalicTypeface = Typeface.create("sans-serif-condensed", Typeface.ITALIC);

        //Handle Data; Check that Data is sent via intent
        Bundle bundle = getIntent().getExtras();
        // A payload must come in "conv_data"; "msg_id" and "msg_title" are optional.
        if (bundle != null && bundle.containsKey("conv_data")) {
            String message = bundle.getString("conv_data");
            conversationJson = message;
            // When an id is present, a "loaded" event with the id and type is logged; any error
            // while logging is ignored.
            if (bundle.containsKey("msg_id")) {
                messageId = bundle.getString("msg_id");
                try {
                    JSONObject value = new JSONObject();
                    value.put("id", messageId);
                    value.put("type", "speed_reading");

                    DatabaseInterface database = new DatabaseInterface(this);
                    database.addAppEvent(AppEvent.Category.ADVANCED_CHAT, "loaded", value.toString(), 0, Calendar.getInstance().getTimeInMillis());
                } catch (Throwable e) {
                }
            }
            if (bundle.containsKey("msg_title")) {
                TextView title = (TextView) findViewById(R.id.broadcastTitle);
                title.setTypeface(condensedItalicTypeface);
                title.setText(bundle.getString("msg_title"));
            }
        } else {
            // Without a payload the screen closes, but onCreate still runs to the end, so the
            // views are looked up and the built-in payload is parsed.
            onBackPressed();
        }
        // The first passage's list is made here; later passages get a fresh list in
        // startNextPassage.
        textBlocks = new ArrayList<View>();

        //Get References to Interactive Components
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

        //Set Fonts
        questionText.setTypeface(condensedTypeface);
        option1Text.setTypeface(condensedTypeface);
        option2Text.setTypeface(condensedTypeface);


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

        playNextChallengeButton = findViewById(R.id.playNextChallenge);
        endPopupText = findViewById(R.id.endpopupText);
        endPopUpLayout = findViewById(R.id.endPopUpLayout);
        taskEndBlueStrip = findViewById(R.id.taskEndBlueStrip);


        // Order matters: the payload is parsed before loadQuestion reads dataArray and
        // passageText, and the view fields are set before any of these calls.
        parseConversation();

        showSoundReminder();

        loadSounds();

        //Load passage, question and Options
        loadQuestion();

        // Listeners are bound last, after the question and options have text.
        setClickListeners();

        // Created after the payload is parsed, so it gets the coin value from the payload.
        coinsAnimation = new CoinsAnimation(this, this);
        coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        coinsAnimation.isBroadcastActivity = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy() so pending timer callbacks that check it skip their UI work.
        destroyed = true;
        try {
            if (heightAnimator != null) {
                heightAnimator.removeAllListeners();
                heightAnimator.cancel();
            }
            if (soundPlayer != null) {
                soundPlayer.release();
            }
            // Stops the countdown without raising a timeout, frees the sounds, tears down the coin
            // animation and cancels the word timer; any exception is printed only in debug mode.
            coinsAnimation.onDestroy();
            if (scrollTimer != null) {
                scrollTimer.cancel();
                scrollTimer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one toast that warns about each sound that is off, with a shared closing line, and
     * shows it only when a warning was added.
     */
    public final void showSoundReminder() {
        boolean isEnabled = true;
        if (!Preferences.get(this, "IS_BG_SOUND_ON", true)) {
            isEnabled = false;
        }

        // TTS only adds a line to the message; it does not change soundEnabled.
        boolean isTTSOn = Preferences.get(this, "IS_TTS_SOUND_ON", true);
        String toastMessage = "";
        if (!isEnabled)
            toastMessage += getString(R.string.setting_sound_bg_sound_turned_off_toast_reminder);

        if (!isTTSOn) {
            // A newline is added only when the background-sound warning came first.
            if (toastMessage.equalsIgnoreCase("")) {
                toastMessage += getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            } else {
                toastMessage += "\n" + getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            }
        }

        // The shared reminder line is added only when at least one warning was added.
        if (!toastMessage.equalsIgnoreCase("")) {
            toastMessage += "\n" + getString(R.string.setting_sound_common_turned_off_toast_reminder);
            Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG);
            CAUtility.setToastStyling(toast, getApplicationContext());

            Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(this);
            if (specialLanguageTypeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), specialLanguageTypeface);
            }
            toast.show();
        }

        // Game sound effects follow the background-sound preference alone.
        soundEnabled = isEnabled;
    }
    /**
     * Wires play to startGame and the two options to checkAnswer with their option numbers, 1 and
     * 2.
     */
    public final void setClickListeners() {
        playButtonInStartPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGame();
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

    /**
     * Always reports 0 bonus coins.
     */
    @Override
    public int getBonusCoins() {
        return 0;
    }


}
