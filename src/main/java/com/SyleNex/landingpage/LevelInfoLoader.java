/*
 * Loads one level's practice data and the coins still to be earned in it, passing each result to a
 * UI-thread updater. It first builds the Level from that level's tasks, stores its locked state as
 * the loading-lesson flag and posts TaskImageUpdater. Only when the level's lesson is downloaded
 * does it go on: for the lesson, the first game and the second game it computes a coin total,
 * reads the coins already earned, and posts ProgressTextUpdater, Task1DescriptionUpdater and
 * Task2DescriptionUpdater in that order.
 */
package com.SyleNex.landingpage;

import android.util.SparseArray;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class LevelInfoLoader implements Runnable {
    public final NewMainActivity activity;
    public final int courseId;
    public final int levelNumber;
    public final DatabaseInterface database;
    public final String userId;
    public final TextView levelTitle;
    public final TextView task1View;
    public final TextView task2View;

    public LevelInfoLoader(NewMainActivity activity, int courseId, int lessonNumber, DatabaseInterface database, String userId,
                    TextView levelTitle, TextView task1View, TextView task2View) {
        this.activity = activity;
        this.courseId = courseId;
        this.levelNumber = lessonNumber;
        this.database = database;
        this.userId = userId;
        this.levelTitle = levelTitle;
        this.task1View = task1View;
        this.task2View = task2View;
    }

    @Override
    public void run() {
        DailyTask task = new DailyTask(activity.getApplicationContext());
        ArrayList<LevelTask> levelTasks = new ArrayList<>();
        // Tasks of every level in the course, keyed by level number; a level with no entry falls
        // back to the empty list made just above.
        SparseArray<ArrayList<LevelTask>> allTasks = LevelTask.get(null, this.courseId);
        levelTasks = allTasks.get(this.levelNumber, levelTasks);

        final Level practiceLevel = task.getLevel(this.levelNumber, this.courseId, levelTasks);
        final Task[] practiceLessonTasks = practiceLevel.getTasks();
        boolean isLocked = practiceLevel.isLocked();
        // LessonCardAnimationListener reads this flag to choose between fading in the overlay and
        // scrolling the details.
        NewMainActivity.setIsLoadingLesson(activity, isLocked);
        activity.runOnUiThread(new TaskImageUpdater(this, practiceLessonTasks, practiceLevel));


        Defaults defaults = Defaults.getInstance(this.activity.getApplicationContext());
        Lesson levelLesson = null;
        // Advanced courses look the lesson up under the id CAAdvancedCourses maps them to; all
        // others use the course id stored in Defaults.
        if (CAAdvancedCourses.isAdvanceCourse(this.courseId)) {
            levelLesson = Lesson.get(this.levelNumber, CAAdvancedCourses.getCourseId(this.courseId), this.courseId);
        } else {
            levelLesson = Lesson.get(this.levelNumber, defaults.courseId, this.courseId);
        }
        // If the lesson is missing or not downloaded, none of the three coin texts are posted.
        if (levelLesson != null && levelLesson.isDownloaded()) {
            String pattern = this.activity.getString(R.string.level_desc);
            UserEarning.EarnedVia earnedVia = UserEarning.EarnedVia.LEARN_LESSON;
            // Course 0 and advanced courses count earnings as plain lesson learning; any other
            // non-zero course counts them under the B2B category.
            if (this.courseId != 0 && !CAAdvancedCourses.isAdvanceCourse(this.courseId)) {
                earnedVia = UserEarning.EarnedVia.LEARN_LESSON_B2B;
            }
            final int questionCount = levelLesson.getQuestionCount();
            final int upCoinValue = levelLesson.getPerQuestionCoins();
            // Coins already earned for this level in the chosen category; course 0 queries without
            // a course id, all others pass the id as a string.
            int subtract = 0 == this.courseId ? this.database.getUserEarningCoins(this.userId, earnedVia, this.levelNumber) :
                    CAAdvancedCourses.isAdvanceCourse(this.courseId) ? this.database.getUserEarningCoins(this.userId, earnedVia, this.levelNumber, this.courseId + "") :
                            this.database.getUserEarningCoins(this.userId, earnedVia, this.levelNumber, this.courseId + "");


            int temp = questionCount * upCoinValue;
            // Capping at the total keeps the remaining coins from going below zero; e.g. 10
            // questions at 5 coins give 50, so 70 earned counts as 50 and leaves 0.
            int count = Math.min(temp, subtract);
            activity.runOnUiThread(new ProgressTextUpdater(this, levelLesson, pattern, questionCount * upCoinValue, count));

            earnedVia = UserEarning.EarnedVia.PRACTICE_SANGRIA;
            if (this.courseId != 0 && !CAAdvancedCourses.isAdvanceCourse(this.courseId)) {
                earnedVia = UserEarning.EarnedVia.PRACTICE_SANGRIA_B2B;
            }
            // keeps the lesson's question count if the content lookup itself fails
            int game1Count = questionCount;
            try {
                SangriaContent sangriaContent = SangriaContent.get(this.levelNumber, this.courseId, null);
                // Once the lookup returns, the count becomes 10, which stands if there is no
                // content or its JSON fails to parse.
                game1Count = 10;
                if (sangriaContent != null) {
                    final JSONObject sangriaContentObj = new JSONObject(sangriaContent.getContent());
                    // One question per entry in SangriaWords, capped at 10 below; e.g. 14 words
                    // count as 10.
                    game1Count = sangriaContentObj.getJSONArray("SangriaWords").length();
                    game1Count = Math.min(game1Count, 10);
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

            subtract = 0 == this.courseId ? this.database.getUserEarningCoins(this.userId, earnedVia, this.levelNumber) :
                    CAAdvancedCourses.isAdvanceCourse(this.courseId) ? this.database.getUserEarningCoins(this.userId, earnedVia, this.levelNumber, this.courseId + "") :
                            this.database.getUserEarningCoins(this.userId, earnedVia, this.levelNumber, this.courseId + "");


            int game1Total = game1Count * upCoinValue;
            count = Math.min(game1Total, subtract);

            activity.runOnUiThread(new Task1DescriptionUpdater(this, practiceLessonTasks, practiceLevel, pattern, game1Total, count));

            // falls back to the first game's count when the second game's content gives none
            int game2Count = game1Count;
            // With at most two tasks, game2Count stays at game1Count and earnedVia keeps the first
            // game's category.
            if (practiceLessonTasks.length > 2) {
                // The third task's type picks both the earnings category and the source of the
                // item count: 3 is a local conversation, 12 an unlimited premium conversation,
                // anything else the spelling game.
                if (practiceLevel.getTasks()[2].getTaskType() == 3) {
                    earnedVia = UserEarning.EarnedVia.PRACTICE_CONVERSATION;
                    try {
                        // Maps this level and the learning language to the conversation lesson
                        // whose local JSON holds the messages.
                        int jpCnvLesson = CAUtility.lessonConversationGameMapping(this.levelNumber, NewMainActivity.getLearningLanguage(activity));

                        JSONObject json = database.getLocalConversationObjectByLevel(jpCnvLesson);
                        // One item per entry in MyHindiMessages; a missing object keeps the
                        // fallback count.
                        if (json != null && json.getJSONArray("MyHindiMessages") != null) {
                            game2Count = json.getJSONArray("MyHindiMessages").length();
                        }
                    } catch (Throwable e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                } else if (practiceLevel.getTasks()[2].getTaskType() == 12) {
                    earnedVia = UserEarning.EarnedVia.PRACTICE_CONVERSATION_UNLIMITED_PREMIUM;
                    try {
                        // The conversation JSON for this level comes from getTabTitle; a parse
                        // failure keeps the fallback count.
                        JSONObject json = new JSONObject(NewMainActivity.getTabTitle(activity, this.levelNumber));
                        if (json.getJSONArray("MyHindiMessages") != null) {
                            game2Count = json.getJSONArray("MyHindiMessages").length();
                        }
                    } catch (Throwable e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                } else {
                    earnedVia = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE;
                    if (this.courseId != 0 && !CAAdvancedCourses.isAdvanceCourse(this.courseId)) {
                        earnedVia = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B;
                    }
                    try {
                        TacoContent tacoContent = TacoContent.get(this.levelNumber, this.courseId, null);
                        // As with the first game, 10 stands when the content is absent or cannot
                        // be parsed.
                        game2Count = 10;
                        if (tacoContent != null) {
                            final JSONObject tacoContentObj = new JSONObject(tacoContent.getContent());
                            // SpellathonWords holds '^'-separated words read in pairs: the word at
                            // an even index and the one after it.
                            String[] spellaWordsList = tacoContentObj.getString("SpellathonWords").split("\\^");
                            String spellaWords = "";
                            // keep only word pairs short enough for the game
                            for (int i = 0; i < spellaWordsList.length / 2; i++) {
                                int correctWordLength = spellaWordsList[i * 2].trim().length();
                                int intendedWordLength = spellaWordsList[i * 2].trim().replaceAll("[ ]", "").length();
                                // A pair is dropped when its first word, trimmed, is longer than
                                // 14 characters, has more than 10 characters without spaces, or
                                // holds more than 10 spaces; e.g. "ice cream" gives 9 and 8 and is
                                // kept.
                                if (correctWordLength > 14 || intendedWordLength > 10 || (correctWordLength - intendedWordLength) > 10) {
                                    continue;
                                }
                                // Pairs after the first are joined with '^', so the rebuilt string
                                // keeps the same word^word layout.
                                if (spellaWords.length() != 0) {
                                    spellaWords += "^";
                                }
                                spellaWords += spellaWordsList[i * 2];
                                spellaWords += "^";
                                spellaWords += spellaWordsList[(i * 2) + 1];
                            }
                            // The filtered list is written back into the JSON and into the
                            // TacoContent object.
                            tacoContentObj.put("SpellathonWords", spellaWords);
                            tacoContent.setContent(tacoContentObj.toString());
                            spellaWordsList = spellaWords.split("\\^");
                            // Two entries make one item, capped at 10; if no pair survives,
                            // splitting the empty string gives one empty entry and the count is 0.
                            game2Count = spellaWordsList.length / 2;
                            game2Count = Math.min(game2Count, 10);
                        }
                    } catch (Throwable e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }
            }
            subtract = 0 == this.courseId ? this.database.getUserEarningCoins(this.userId, earnedVia, this.levelNumber) :
                    CAAdvancedCourses.isAdvanceCourse(this.courseId) ? this.database.getUserEarningCoins(this.userId, earnedVia, this.levelNumber, this.courseId + "") :
                            this.database.getUserEarningCoins(this.userId, earnedVia, this.levelNumber, this.courseId + "");


            // game2Count turns here from an item count into a coin total before being capped
            // against the earned coins.
            game2Count *= upCoinValue;
            count = Math.min(game2Count, subtract);

            activity.runOnUiThread(new Task2DescriptionUpdater(this, practiceLessonTasks, practiceLevel, pattern, game2Count, count));
        }
    }
}
