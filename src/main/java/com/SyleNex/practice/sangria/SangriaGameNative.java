/*
 * Runs a three-choice translation quiz and then hands off to the result listeners. onCreate reads
 * the intent, homework and questions, in that order, then shows the first question. Each pick adds
 * coinsPerQuestion to earnedCoins or failedCoins and moves on after one second. Past the last
 * question, endGame saves the best score, settles homework and keys, and fades the question view
 * out. ResultAnimationListener, ResultAnimatorListener and RedrawRunnable then read the activity's
 * state through the static accessors at the end of the class, so fields such as earnedCoins,
 * failedCoins, keyRetained and bonusCoinsEarned must be final before the fade starts.
 */
package com.SyleNex.practice.sangria;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAKeysUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The translation game: each round shows a word or sentence and three translations, one of them
 * right. A lesson task (TASK_NUMBER) plays the lesson's SangriaWords, at most 10; opened from the
 * games list it plays the user's own words topped up from the lessons. Each right answer earns the
 * lesson's coins per question, and the best score is kept per lesson.
 */
public class SangriaGameNative extends CoinsAnimationActivity {

    /**
     * Both loading paths stop at this cap, so a round has from zero to ten questions; with none,
     * showQuestion ends the game at once.
     */
    public static final int MAX_QUESTIONS = 10;

    /**
     * Filled once by loadQuestions; currentQuestion indexes it and only ever grows.
     */
    public JSONArray questions = new JSONArray();
    public int currentQuestion = 0;
    /**
     * Each answer adds coinsPerQuestion to exactly one of these two, so their sum is the coins on
     * offer; e.g. 7 right of 10 at 2 coins gives 14 earned and 6 failed.
     */
    public int earnedCoins = 0;
    public int failedCoins = 0;
    public int coinsPerQuestion = 1;
    /**
     * Stays -1 until onCreate reads the saved best for this lesson.
     */
    public int lastHighestEarnedCoins = -1;
    public int lessonNumber = 0;
    public int organization = 0;
    public boolean isHomeWork = false;
    public boolean homeWorkCompleted = false;
    public int passPercent = 0;
    public int bonusCoins = 0;
    public int bonusCoinsEarned = 0;
    /**
     * Starts true, so a round that never reaches the key step counts as final in isFinalRound.
     */
    public boolean keyRetained = true;
    public boolean isDoublerAdLoaded = false;
    public int gameHeight;
    public float scaleFactor;
    public int screenHeight;
    /**
     * Set by showQuestion and compared against the picked option's text in onOptionSelected.
     */
    public String rightAnswer;

    public CoinsAnimation endScreen;
    public RelativeLayout gameLayout;
    public RelativeLayout questionView;
    public RelativeLayout answerLayout;
    public RelativeLayout resultLayout;
    public RelativeLayout claimLayout;
    public TextView questionText;
    public TextView answerText;
    public TextView progressText;
    public TextView[] options = new TextView[3];
    public ImageView monsterImage;
    public ImageView backgroundSky;
    public TextView messageText;
    public TextView claimText;
    public TextView doublerText;
    public TextView doubleText;
    public View cokeBadgeView;
    public TextView badgeCountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sangria_game_native);

        scaleFactor = getResources().getDisplayMetrics().density;
        // Screen height in pixels; ResultAnimationListener multiplies it by getScaleFactor for the
        // resize target.
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        gameLayout = (RelativeLayout) findViewById(R.id.gameLayout);
        questionView = (RelativeLayout) findViewById(R.id.questionLayout);
        answerLayout = (RelativeLayout) findViewById(R.id.answerLayout);
        resultLayout = (RelativeLayout) findViewById(R.id.resultLayout);
        claimLayout = (RelativeLayout) findViewById(R.id.claimLayout);
        questionText = (TextView) findViewById(R.id.questionText);
        answerText = (TextView) findViewById(R.id.answerText);
        progressText = (TextView) findViewById(R.id.progressText);
        options[0] = (TextView) findViewById(R.id.option1Text);
        options[1] = (TextView) findViewById(R.id.option2Text);
        options[2] = (TextView) findViewById(R.id.option3Text);
        monsterImage = (ImageView) findViewById(R.id.monsterImage);
        backgroundSky = (ImageView) findViewById(R.id.backgroundSky);
        messageText = (TextView) findViewById(R.id.endpopupText);
        claimText = (TextView) findViewById(R.id.claimText);
        doublerText = (TextView) findViewById(R.id.doublerText);
        doubleText = (TextView) findViewById(R.id.doubleText);
        cokeBadgeView = findViewById(R.id.cokeBadge);
        badgeCountText = (TextView) findViewById(R.id.badgeCount);

        // Without extras, lesson 0 and organization 0 stay, meaning games-list mode and the plain
        // earning type. The organization falls back from "organization" to "org" to 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lessonNumber = extras.getInt("TASK_NUMBER", 0);
            organization = extras.getInt("organization", extras.getInt("org", 0));
        }

        endScreen = new CoinsAnimation(this, this);
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Claiming shows the coins going onto the stack; they were recorded when the round ended.
        claimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claimLayout.setEnabled(false);
                endScreen.showCoinStack(0);
            }
        });

        // lessonNumber must already be set, since both calls match on it. loadQuestions must also
        // run before updateEquivalentCoins, so the lesson's coins per question is what gets
        // passed, and before showQuestion.
        readHomeWork();
        loadQuestions();
        DatabaseInterface db = new DatabaseInterface(this);
        // Read with the same user, earning type and lesson that saveCoinsAndNotify writes with.
        lastHighestEarnedCoins = db.getUserEarningCoins(UserEarning.getUserId(this), getEarnedVia(), lessonNumber);
        endScreen.updateEquivalentCoins(coinsPerQuestion);

        for (int i = 0; i < options.length; i++) {
            // Copied to a final local so each listener keeps its own option index.
            final int index = i;
            options[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionSelected(index);
                }
            });
        }
        showQuestion();
    }

    /**
     * Lesson mode reads the lesson's SangriaWords (10 at most, as the lesson card counts them);
     * otherwise the user's words with lesson words added. Coins per question come from the lesson.
     */
    public final void loadQuestions() {
        DatabaseInterface db = new DatabaseInterface(this);
        try {
            if (lessonNumber > 0) {
                // A null content leaves questions empty. A missing SangriaWords array throws,
                // which also skips the lesson lookup below and leaves coinsPerQuestion at 1.
                JSONObject content = db.getLocalLessonSangriaData(lessonNumber, organization);
                if (content != null) {
                    JSONArray words = content.getJSONArray("SangriaWords");
                    for (int i = 0; i < words.length() && i < MAX_QUESTIONS; i++) {
                        questions.put(words.getJSONObject(i));
                    }
                }
                // Advanced courses use their own course id; all others use the default course id.
                int courseId = CAAdvancedCourses.isAdvanceCourse(organization) ? CAAdvancedCourses.getCourseId(organization) : Defaults.getInstance(this).courseId;
                Lesson lesson = Lesson.get(lessonNumber, courseId, organization);
                if (lesson != null) {
                    // Clamped to at least 1, so a lesson set to 0 or less still pays 1 coin per
                    // question.
                    coinsPerQuestion = Math.max(1, lesson.getPerQuestionCoins());
                }
            } else {
                // User mode never changes coinsPerQuestion, so it pays 1. A stored string that is
                // not a JSON array throws and leaves the round empty.
                JSONArray words = new JSONArray(db.getLocalUserSangriaData(organization));
                for (int i = 0; i < words.length() && i < MAX_QUESTIONS; i++) {
                    questions.put(words.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * A homework entry of task type 1 for this lesson sets the pass percentage and bonus.
     */
    public final void readHomeWork() {
        try {
            // With no stored homework, the default "{}" has no "HW" array. The JSONException is
            // caught and the game stays non-homework.
            JSONArray hwData = new JSONObject(Preferences.get(this, "DAILY_HOMEWORK", "{}")).getJSONArray("HW");
            for (int i = 0; i < hwData.length(); i++) {
                JSONObject task = hwData.getJSONObject(i);
                // taskType is stored as a string and compared as a number. If several entries
                // match, the last one's values win.
                if (Integer.valueOf(task.getString("taskType")) == 1 && task.getInt("taskNumber") == lessonNumber) {
                    isHomeWork = true;
                    homeWorkCompleted = task.getBoolean("taskCompleted");
                    passPercent = Integer.valueOf(task.getString("passingPercent"));
                    bonusCoins = task.optInt("bonusCoins", 0);
                }
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Organization 0 or an advanced course earns as PRACTICE_SANGRIA; any other organization earns
     * as the B2B type.
     */
    public final UserEarning.EarnedVia getEarnedVia() {
        if (organization != 0 && !CAAdvancedCourses.isAdvanceCourse(organization)) {
            return UserEarning.EarnedVia.PRACTICE_SANGRIA_B2B;
        }
        return UserEarning.EarnedVia.PRACTICE_SANGRIA;
    }

    public final void showQuestion() {
        // Covers both an empty list and stepping past the last question.
        if (currentQuestion >= questions.length()) {
            endGame();
            return;
        }
        try {
            JSONObject question = questions.getJSONObject(currentQuestion);
            rightAnswer = question.getString("rightAnswer");
            ArrayList<String> choices = new ArrayList<String>();
            choices.add(rightAnswer);
            choices.add(question.getString("worngAnswer1"));
            choices.add(question.getString("worngAnswer2"));
            // Shuffling moves the right answer among the three positions; the list always has
            // exactly three entries, one per option.
            Collections.shuffle(choices);
            questionText.setText(question.getString("question"));
            for (int i = 0; i < options.length; i++) {
                options[i].setText(choices.get(i));
                options[i].setEnabled(true);
            }
            answerLayout.setVisibility(View.GONE);
            // One-based position, e.g. the third of ten shows "3/10".
            progressText.setText(String.format(Locale.US, "%d/%d", currentQuestion + 1, questions.length()));
        } catch (JSONException e) {
            // A malformed entry is skipped.
            currentQuestion++;
            // Moves on to the next index; past the last, this call ends the game.
            showQuestion();
        }
    }

    /**
     * A right choice earns the coins per question; a wrong one shows the right translation.
     */
    public final void onOptionSelected(int index) {
        // Disabled until the next showQuestion re-enables them, so each question takes only one
        // answer.
        for (TextView option : options) {
            option.setEnabled(false);
        }
        // Matched by text, so any option whose text equals the right answer counts as right.
        if (rightAnswer.equals(options[index].getText().toString())) {
            earnedCoins += coinsPerQuestion;
            endScreen.ShowAwardPoint();
        } else {
            failedCoins += coinsPerQuestion;
            answerText.setText(rightAnswer);
            answerLayout.setVisibility(View.VISIBLE);
        }
        // Advanced before the delay, so the posted showQuestion shows the next entry or ends the
        // game.
        currentQuestion++;
        options[index].postDelayed(new Runnable() {
            @Override
            public void run() {
                showQuestion();
            }
        }, 1000);
    }

    /**
     * Saves the score, settles homework bonus and keys, then fades the question out; the result
     * listeners build the end screen.
     */
    public final void endGame() {
        // Saving comes first, so the broadcast carries the final score; homework and keys are
        // settled before the fade, because the result listeners read bonusCoinsEarned and
        // keyRetained.
        saveCoinsAndNotify();
        if (isHomeWork && !homeWorkCompleted) {
            updateHomeWorkScore();
        }
        if (lessonNumber > 0 && isKeyAvailable()) {
            // The return value becomes keyRetained, which isFinalRound reports to
            // ResultAnimatorListener.
            keyRetained = CAKeysUtility.awardKeyIfNeeded(this, questions.length(), "SANGRIA-" + lessonNumber, earnedCoins, earnedCoins + failedCoins, CAKeysUtility.type_sangria_exit, lessonNumber, CAKeysUtility.type_sangria_exit);
        }
        AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(300);
        // Keeps the question view faded out after the animation, until the result path hides it.
        fade.setFillAfter(true);
        // The total is earned plus failed, e.g. 14 + 6 = 20; ResultAnimatorListener compares this
        // value with 40 for the banner.
        fade.setAnimationListener(new ResultAnimationListener(this, earnedCoins, earnedCoins + failedCoins));
        questionView.startAnimation(fade);
    }

    public final void saveCoinsAndNotify() {
        DatabaseInterface db = new DatabaseInterface(this);
        String userId = UserEarning.getUserId(this);
        int savedCoins = db.getUserEarningCoins(userId, getEarnedVia(), lessonNumber);
        // Only a better score is written; e.g. saved 12 and earned 10 writes nothing. The
        // broadcast below is sent either way.
        if (earnedCoins > savedCoins) {
            // The organization is passed, as a string, only when it is nonzero.
            if (organization != 0) {
                db.updateUserCoins(userId, getEarnedVia(), lessonNumber, earnedCoins, "" + organization);
            } else {
                db.updateUserCoins(userId, getEarnedVia(), lessonNumber, earnedCoins);
            }
        }
        Intent intent = new Intent("com.task.completed.status");
        intent.putExtra("completed", true);
        intent.putExtra("coins", earnedCoins);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * On a pass, the homework bonus is recorded once and the task marked completed.
     */
    public final void updateHomeWorkScore() {
        // Integer percent with the total clamped to 1: 7 of 10 gives 70, which passes at 70, while
        // 6 of 9 gives 66 and fails.
        int total = Math.max(1, earnedCoins + failedCoins);
        if (100 * earnedCoins / total < passPercent || bonusCoins < 0) {
            return;
        }
        try {
            JSONObject hwObj = new JSONObject(Preferences.get(this, "DAILY_HOMEWORK", "{}"));
            JSONArray hwArray = hwObj.getJSONArray("HW");
            for (int i = 0; i < hwArray.length(); i++) {
                JSONObject task = hwArray.getJSONObject(i);
                // Only entries not yet completed match, so a task's bonus is recorded once.
                if (Integer.valueOf(task.getString("taskType")) == 1 && task.getInt("taskNumber") == lessonNumber && !task.getBoolean("taskCompleted")) {
                    // The bonus is taken from the stored entry, not from the bonusCoins field read
                    // at start.
                    bonusCoinsEarned = task.getInt("bonusCoins");
                    new DatabaseInterface(this).updateUserCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.PRACTICE_SANGRIA_BONUS, lessonNumber, bonusCoinsEarned, hwObj.getString("HomeWorkId"));
                    // A running total kept as a string across homework tasks.
                    int bonusEarned = Integer.valueOf(Preferences.get(this, "DAILY_HOMEWORK_BONUS_EARNED", "0")) + bonusCoinsEarned;
                    Preferences.put(this, "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusEarned));
                    task.put("taskCompleted", true);
                    // The whole homework object is written back, with this task now marked
                    // completed.
                    Preferences.put(this, "DAILY_HOMEWORK", hwObj.toString());
                }
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Keys apply to lesson tasks once the key rules have been received.
     */
    public final boolean isKeyAvailable() {
        // Any stored value other than exactly "{}" counts as having key rules.
        return !"{}".equals(Preferences.get(this, "KEY_USER_KEYS_DETAILS", "{}"));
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
        return lastHighestEarnedCoins;
    }

    @Override
    public int getBonusCoins() {
        // Stays 0 unless updateHomeWorkScore recorded a bonus this round.
        return bonusCoinsEarned;
    }

    @Override
    public boolean isHomeWork() {
        return isHomeWork;
    }

    @Override
    public void onDestroy() {
        // The end screen is released before the activity itself is destroyed.
        endScreen.onDestroy();
        super.onDestroy();
    }

    /**
     * These static accessors are how the result listener classes read and change the activity's
     * state.
     */
    public static CoinsAnimation getEndScreen(SangriaGameNative game) {
        return game.endScreen;
    }

    public static RelativeLayout getGameLayout(SangriaGameNative game) {
        return game.gameLayout;
    }

    public static void setGameHeight(SangriaGameNative game, int height) {
        game.gameHeight = height;
    }

    public static int getScreenHeight(SangriaGameNative game) {
        return game.screenHeight;
    }

    /**
     * The result screen keeps the game area at half the screen height.
     */
    public static float getScaleFactor(SangriaGameNative game) {
        // Fixed at 0.5 whatever the device density, e.g. 1920 pixels gives a 960 pixel game area.
        return 0.5f;
    }

    public static RelativeLayout getAnswerLayout(SangriaGameNative game) {
        return game.answerLayout;
    }

    /**
     * 0 when every answer was right (score table and coins), 1 otherwise (monster and message).
     */
    public static int getResultState(SangriaGameNative game) {
        // Depends only on failedCoins, so an empty round, with nothing failed, is state 0.
        return game.failedCoins == 0 ? 0 : 1;
    }

    public static boolean isDelayedResult(SangriaGameNative game) {
        // Homework rounds take the delayed branch in ResultAnimatorListener.
        return game.isHomeWork;
    }

    public static ImageView getMonsterImage(SangriaGameNative game) {
        return game.monsterImage;
    }

    public static ImageView getBackgroundSkyView(SangriaGameNative game) {
        return game.backgroundSky;
    }

    public static TextView getMessageText(SangriaGameNative game) {
        return game.messageText;
    }

    public static int getPassPercent(SangriaGameNative game) {
        return game.passPercent;
    }

    public static boolean isBonusHidden(SangriaGameNative game) {
        // Hidden whenever no bonus was recorded, including a failed pass or a task already
        // completed.
        return game.bonusCoinsEarned <= 0;
    }

    public static int getBonusCoins(SangriaGameNative game) {
        return game.bonusCoinsEarned;
    }

    public static RelativeLayout getQuestionView(SangriaGameNative game) {
        return game.questionView;
    }

    public static RelativeLayout getResultLayout(SangriaGameNative game) {
        return game.resultLayout;
    }

    /**
     * The round is final when the key for it was kept.
     */
    public static boolean isFinalRound(SangriaGameNative game) {
        return game.keyRetained;
    }

    public static boolean canShowKeyLose(SangriaGameNative game) {
        // Needs a lesson task and stored key rules; the same condition that gates the key step in
        // endGame.
        return game.lessonNumber > 0 && game.isKeyAvailable();
    }

    public static RelativeLayout getClaimLayout(SangriaGameNative game) {
        return game.claimLayout;
    }

    public static TextView getClaimText(SangriaGameNative game) {
        return game.claimText;
    }

    public static TextView getDoublerView(SangriaGameNative game) {
        return game.doublerText;
    }

    public static TextView getDoubleText(SangriaGameNative game) {
        return game.doubleText;
    }

    public static int getLevel(SangriaGameNative game) {
        return game.lessonNumber;
    }

    public static View getCokeBadgeView(SangriaGameNative game) {
        return game.cokeBadgeView;
    }

    public static void showBadge(SangriaGameNative game, int badgeCount) {
        // The count is set before the badge is shown.
        game.badgeCountText.setText(String.valueOf(badgeCount));
        game.badgeCountText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the coins earned out of the coins on offer.
     */
    public static void redrawProgress(SangriaGameNative game, int totalCoins) {
        // E.g. 14 earned of 20 shows "14/20", replacing the per-question position in the same text
        // view.
        game.progressText.setText(String.format(Locale.US, "%d/%d", game.earnedCoins, totalCoins));
    }
}
