/*
 * Static helpers for a placement quiz and in-level testouts, all sharing the mutable static fields
 * START_LEVEL and currentTestData. initQuizUtility picks one of two question tables, and the
 * grading, next-row and unlock-count methods then index rows of whichever table is current. A
 * caller should therefore run initQuizUtility before using the other methods; if it does not, the
 * first table stays active. Results are written as user earnings through updateFirstTestoutInDB
 * and updateInLevelTestoutInDB. The unlock and level methods later read those earnings back, keep
 * only those for the current learning/native language pair, and turn their challenge numbers into
 * lesson numbers.
 */
package com.SyleNex.lessons.quiz;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static class for helping in Quiz.
 *
 */
public class CAQuizUtility {

    /**
     * Index 0 is the default start level and index 1 is used once initQuizUtility switches tables.
     */
    public static final int[] START_LEVELS = {2, 3};
    /**
     * Shared mutable state: every caller sees the value last assigned by initQuizUtility.
     */
    public static int START_LEVEL = START_LEVELS[0];

    // Each row stores Min Level, Max Level,
    // Level To Go if Passed
    // Level To Go if Failed
    public static final int[][][] TEST_DATA_TABLES = {
            {
                    {76, 100, 5, 1},
                    {26, 50, 2, 3},
                    {51, 75, -1, -1},
                    {1, 25, -1, -1},
                    {101, 125, -1, -1},
                    {126, 150, 6, 4},
                    {151, 175, -1, -1}
            },
            {
                    {151, 200, 5, 2},
                    {1, 50, -1, -1},
                    {51, 100, 3, 1},
                    {101, 150, -1, -1},
                    {201, 250, -1, -1},
                    {251, 300, 6, 4},
                    {301, 350, -1, -1}
            }
    };

    /**
     * Starts at the first table. initQuizUtility may switch it to the second.
     */
    public static int[][] currentTestData = TEST_DATA_TABLES[0];

    /**
     * A percentage. isCurrentLevelCleared compares an integer percentage against it, so 60 itself
     * passes.
     */
    public static float MINIMUM_PASSING_SCORE = 60.0f;
    
    /**
     * Counts slides scored 1 at indices 0 to count-2, so the final slide is never counted. For
     * example, 5 slides check indices 0–3. A count of 0 or 1 returns 0.
     */
    public static int getFirstTestoutScore(Testout testout) {
        int score = 0;
        for(int i = 0; i < testout.getSlidesCount() -1; i++){
            if(testout.getScore(i) == 1){
                score++;
            }
        }
        return score;
    }

    /**
     * Builds the lessons unlocked by in-level testouts, with each matching earning adding its own
     * run of lessons. Runs from different earnings can repeat a lesson, and nothing removes the
     * duplicates.
     */
    public static JSONArray getInLevelTestoutUnlockedLessons(Context context) {
        JSONArray unlockedLessons = new JSONArray();
        try {
            DatabaseInterface db = new DatabaseInterface(context);
            ArrayList<UserEarning> earningList = db.getUserEarnings(UserEarning.getUserId(context), UserEarning.EarnedVia.TASK_TESTOUT);
            Defaults defaults = Defaults.getInstance(context);
            for(int i = 0; i < earningList.size(); i++){
                UserEarning earning = earningList.get(i);
                if(defaults.toLanguageId == earning.getLearningLanguageId() && defaults.fromLanguageId == earning.getNativeLanguageId()) {

                    Log.d("UnlockFromTest", "inLevel : " + earning.getChallengeNumber());
                    // Each challenge number maps to a 25-lesson boundary. For example, challenge 1
                    // gives 50, and challenge 2 gives 75.
                    int inLevel = (earning.getChallengeNumber() + 1) * 25;
                    Log.d("UnlockFromTest", "inLevel  baseLevel: " + inLevel);
                    // The stored value is JSON. The "{}" default has no shouldEnablePaywall key,
                    // so optBoolean returns false and the unlock is not held back.
                    String paywallJson = Preferences.get(context,"KEY_ENABLE_EARLY_PRO_PAYWALL","{}");
                    JSONObject allJsonForEarty = new JSONObject(paywallJson);
                    boolean  shouldEnablePaywall = allJsonForEarty.optBoolean("shouldEnablePaywall",false);
                    Log.d("PAyWallVal", "Called 1 val " + allJsonForEarty+" ; "+inLevel);
                    // Defaults to 5 lessons per earning, and a user tagged for the key flow gets
                    // only 1.
                    int unitCountForProUser = Preferences.get(context, "KEY_UNITS_UNLOCK_AFTER_QUIZ", 5);
                    boolean isUserTaggedForKeyFlow = Preferences.get(context, "KEY_USER_TAGGED_FOR_KEY_FLOW", false);
                    if(isUserTaggedForKeyFlow){
                        unitCountForProUser = 1;
                    }
                    //Early Paywall Experiemnt Key
                    if(!shouldEnablePaywall || (inLevel > 1)){
                        // j starts at 1, so the boundary lesson itself is excluded. For example,
                        // base 50 with a count of 5 unlocks 51–55.
                        for(int j = 1; j <= unitCountForProUser; j++){
                            unlockedLessons.put((inLevel+j));
                        }
                    }
                }
            }
        }
        catch (Exception e){
            // Any exception ends the loop, and the lessons gathered so far are still returned.
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return unlockedLessons;
    }

    /**
     * Lessons unlocked by the placement test. Only the first FIRST_TESTOUT earning for the current
     * language pair is used. Its challenge number is the score+1 stored by updateFirstTestoutInDB.
     */
    public static JSONArray getInitialTestoutUnlockedLessons(Context context){
        JSONArray unlockedLessons = new JSONArray();
        try {
            DatabaseInterface db = new DatabaseInterface(context);
            ArrayList<UserEarning> earningList = db.getUserEarnings(UserEarning.getUserId(context), UserEarning.EarnedVia.FIRST_TESTOUT);
            Defaults defaults = Defaults.getInstance(context);
            for(int i = 0; i < earningList.size(); i++){
                UserEarning earning = earningList.get(i);
                if(defaults.toLanguageId == earning.getLearningLanguageId() && defaults.fromLanguageId == earning.getNativeLanguageId()) {
                    int lastQuizLevel = earning.getChallengeNumber();
                    Log.d("UnlockFromTest", "inLevel lastQuizLevel : " + lastQuizLevel);
                    String paywallJson = Preferences.get(context, "KEY_ENABLE_EARLY_PRO_PAYWALL", "{}");
                    JSONObject allJsonForEarty = new JSONObject(paywallJson);
                    boolean shouldEnablePaywall = allJsonForEarty.optBoolean("shouldEnablePaywall", false);
                    Log.d("PAyWallVal", "Called 2  val " + allJsonForEarty + " ; " + lastQuizLevel);
                    // With the paywall flag on, a last quiz level of 1 or less returns an empty
                    // array straight away.
                    if(!shouldEnablePaywall || lastQuizLevel > 1) {
                        int unitCountForProUser = Preferences.get(context, "KEY_UNITS_UNLOCK_AFTER_QUIZ", 5);
                        boolean isUserTaggedForKeyFlow = Preferences.get(context, "KEY_USER_TAGGED_FOR_KEY_FLOW", false);
                        if (isUserTaggedForKeyFlow) {
                            unitCountForProUser = 1;
                        }

                        // j starts at 0, so the stored level itself is unlocked. For example,
                        // level 51 with a count of 5 gives 51–55, and a tagged user gets just 51.
                        for (int j = 0; j < unitCountForProUser; j++) {
                            unlockedLessons.put((lastQuizLevel + j));
                        }
                    }
                    // Only the first matching earning is used
                    return unlockedLessons;
                }
            }
        }
        catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        // Reached when no earning matches or an exception occurred, and then returns an empty
        // array.
        return  unlockedLessons;
    }

    /**
     * Returns the next row index of the current test data.
     */
    public static int getNextQuizLevel(int level, boolean isCleared) {
        // Column 2 holds the next row after a pass and column 3 the next row after a failure. In
        // the first table, row 0 goes to 5 on a pass and 1 on a failure. A result of -1 means that
        // row has no successor. A level outside the table throws, because nothing here catches it.
        Log.d( "TesOutRevamp","getNextQuizLevel is " + level + " ; "+isCleared);
        if(isCleared){
            Log.d( "TesOutRevamp","getNextQuizLevel If " + currentTestData[level][2]);
            return currentTestData[level][2];
        }
        else{
            Log.d( "TesOutRevamp","getNextQuizLevel Else " + currentTestData[level][3]);
            return currentTestData[level][3];
        }
    }

    public static int[][] getTestData() {
        return currentTestData;
    }

    /**
     * Returns the highest level unlocked by an in-level testout, or -1 if none.
     */
    public static int getTestOutLevel(Context context) {
        // Takes the maximum of (challenge+1)*25+1 over matching TASK_TESTOUT earnings, which is
        // the first lesson after the highest cleared boundary. For example, challenges 0 and 2
        // give 26 and 76, so the result is 76.
        Log.d( "LevelDynamics","Isndie getTestOutLevel" );
        int currentLevel = -1;
        try {
            DatabaseInterface db = new DatabaseInterface(context);
            ArrayList<UserEarning> earningList = db.getUserEarnings(UserEarning.getUserId(context), UserEarning.EarnedVia.TASK_TESTOUT);
            Defaults defaults = Defaults.getInstance(context);
            for (int i = 0; i < earningList.size(); i++) {
                UserEarning earning = earningList.get(i);
                if (defaults.toLanguageId == earning.getLearningLanguageId() && defaults.fromLanguageId == earning.getNativeLanguageId()) {

                    int inLevel = (earning.getChallengeNumber() + 1) * 25 + 1; // Get the next Unit
                    if(currentLevel < inLevel){
                        currentLevel = inLevel;
                    }
                }
            }
        }
        catch (Exception e) {
            if (CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }
        Log.d("LevelDynamics", "Isndie getTestOutLevel value is " + currentLevel);

        // -1 when nothing matched. After an exception, the maximum found before the failure is
        // returned.
        return currentLevel;
    }

    public static int getUnlockCount(int level, boolean isInitialTestout, int from) {
        // Normal Behaviour. Current unlock till minimum value of the level
        Log.d("BAjajTestOutChanges", "2: "+ isInitialTestout + " ; " + level);
        // When from is 0, the result is the row's maximum for the placement test, or the row's
        // minimum minus 1 otherwise. A bad row index is caught and yields 1.
        if(from == 0){
            try {
                if (isInitialTestout){
                    return currentTestData[level][1];
                }
                else{
                    return currentTestData[level][0] - 1;
                }
            }
            catch (Exception e){
                return 1;
            }
        }
        else {
            // In this branch a bad row index is not caught and the exception reaches the caller.
            int unlockFactor = currentTestData[level][1];
            if (!isInitialTestout) {
                Log.d("BAjajTestOutChanges", "3: ");
                unlockFactor = currentTestData[level][1] - 1;
            }

            // Rounds the value down to a boundary of 0, 50, 125, 175, 250 or 325. For example,
            // first-table row 0 (max 100) gives 50 on the placement test. Row 5 (max 150) on an
            // in-level test gives 149, which becomes 125.
            if (unlockFactor < 50) {
                unlockFactor = 0;
            }else
            if(unlockFactor >= 50 && unlockFactor < 125){
                unlockFactor = 50;
            }else
            if(unlockFactor >= 125 && unlockFactor < 175){
                unlockFactor = 125;
            }else
            if(unlockFactor >= 175 && unlockFactor < 250){
                unlockFactor = 175;
            }else
            if(unlockFactor >= 250 && unlockFactor < 325){
                unlockFactor = 250;
            }else
            if(unlockFactor >= 325){
                unlockFactor = 325;
            }
            Log.d("BAjajTestOutChanges", "1: " + isInitialTestout+" ; "+level+" ; "+unlockFactor);
            return unlockFactor;
        }

    }

    /**
     * Switches to the second start level and test table when the initial testout
     * should be shown or the user belongs to an organization.
     * @param context
     */
    public static void initQuizUtility(Context context) {
        // Both fields change together, so the start level and the table stay consistent. Nothing
        // in this class switches back to the first table.
        if(CAUtility.shouldInitialTestoutShown(context) || Defaults.getInstance(context).organizationId != 0) {
            START_LEVEL = START_LEVELS[1];
            currentTestData = TEST_DATA_TABLES[1];
        }
    }

    /**
     * Checks whether enough of the questions up to the given index were answered correctly.
     */
    public static boolean isCurrentLevelCleared(int level , Testout testout) {
        // Grades the window of maxQuestions indices that ends at level and counts downward. Level
        // 8 checks indices 8–0, level 15 checks 15–9, and any other level checks 4 indices.
        Log.d( "WWGTBR" , "in isCurrentLevelCleared: "+level+ " ; "+testout + " ; 0");
        int maxQuestions = 4;
        if(level == 8)
            maxQuestions = 9;
        else if(level == 15)
            maxQuestions = 7;

        Log.d( "WWGTBR" , "maxQuestions are : "+maxQuestions);

        int questionIndex = level;
        int score = 0;

        for(int i =  questionIndex; i> (questionIndex-maxQuestions); i--) {
            if (testout.getScore(i) == 1) {
                score = score + 1;
            }
        }

        // Integer division truncates the percentage. With 4 questions, 2 correct gives 50 (fail)
        // and 3 gives 75 (pass). With 9, 5 gives 55 (fail) and 6 gives 66 (pass). With 7, 4 gives
        // 57 (fail) and 5 gives 71 (pass).
        int scorePercentage = (score * 100) / maxQuestions;
        boolean isCleared;
        if(scorePercentage >= MINIMUM_PASSING_SCORE)
        {
                isCleared = true;
        }
        else{
            isCleared =  false;
        }
        Log.d( "WWGTBR" , "isCleared are : "+isCleared);
        return isCleared;



    }

    /**
     * True as soon as any TASK_TESTOUT earning for the current language pair has this unit as its
     * challenge number. Returns false when none match or an exception occurs.
     */
    public static boolean isInLevelTestoutCleared(Context context, int unitNumber) {
        try {
            DatabaseInterface db = new DatabaseInterface(context);
            ArrayList<UserEarning> earningList = db.getUserEarnings(UserEarning.getUserId(context), UserEarning.EarnedVia.TASK_TESTOUT);
            Defaults defaults = Defaults.getInstance(context);
            for(int i = 0; i < earningList.size(); i++){
                UserEarning earning = earningList.get(i);
                if(defaults.toLanguageId == earning.getLearningLanguageId() && defaults.fromLanguageId == earning.getNativeLanguageId()) {
                    if(unitNumber == earning.getChallengeNumber()){
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
            if (CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        return false;
    }

    /**
     * Saves the day's progress as one less than the given level, then resets the stored homework
     * event data, daily homework and bonus.
     */
    public static void setTestOutLevelPreference(Context context, int testOutLevel) {
        Defaults defaults = Defaults.getInstance(context);
        DailyTask task = new DailyTask(context, defaults);
        Log.d( "SETTINGLEVEEL","Isneid seTestOutLevel: " + testOutLevel );
        task.saveCurrentDayProgress(testOutLevel-1);
        Preferences.remove(context, "HOMEWORK_EVENT_DATA");
        Preferences.put(context, "DAILY_HOMEWORK", "{}");
        Preferences.put(context, "DAILY_HOMEWORK_BONUS_EARNED", "0");
    }

    /**
     * Stores the placement result as challenge level score+1 with a fixed 200 coins.
     * getInitialTestoutUnlockedLessons later reads that level back as the first lesson to unlock.
     */
    public static void updateFirstTestoutInDB(Context context, int score, int challengeNumber) {
        try {

            String educatorId = UserEarning.getUserId(context);
            DatabaseInterface db = new DatabaseInterface(context);
            int challengeLevel = score + 1;
            db.updateUserCoins(educatorId, UserEarning.EarnedVia.FIRST_TESTOUT, challengeLevel, 200); // FTW Bonus

            String levelCode;
            // The level code thresholds sit one above the boundaries that getUnlockCount rounds
            // to. For example, a score of 0 gives level 1 (L1), a score of 50 gives 51 (L2), and a
            // score of 100 gives 101 (L3).
            if(challengeLevel == 1){
                levelCode = "L1";
            }else if(challengeLevel <= 51){
                levelCode = "L2";
            }
            else if(challengeLevel <= 126){
                levelCode = "L3";
            }
            else if(challengeLevel <= 176){
                levelCode = "L4";
            }
            else if(challengeLevel <= 251){
                levelCode = "L5";
            }
            else if(challengeLevel <= 326){
                levelCode = "L6";
            }
            else{
                levelCode = "L7";
            }
            Preferences.put(context, "USER_INITIAL_LEVEL", levelCode);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }
    }

    public static void updateInLevelTestoutInDB(Context context, int challengeNumber,
                                                Integer coins) {
        try {

            String educatorId = UserEarning.getUserId(context);
            DatabaseInterface db = new DatabaseInterface(context);
            // The coins argument is unboxed here, so a null value throws before the write. The
            // exception is caught, and then neither the write nor the broadcast happens.
            db.updateUserCoins(educatorId, UserEarning.EarnedVia.TASK_TESTOUT, challengeNumber, coins.intValue());

            // The broadcast is sent only after the earning is written, so receivers that refresh
            // their list can see the new earning.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("ACTION_REFRESH_LIST");
            intent.putExtra("EXTRA_ORG", 0);
            localBroadcastManager.sendBroadcast(intent);
        }
        catch (Exception e) {
            if (CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Reads the current row's question range and passes it, with the next row, to the testout so
     * it can rebuild its slides. Any failure, such as a bad row index, is swallowed and the slides
     * stay unchanged.
     */
    public static void updateSlideDataForQuiz(final Testout quizActivity, final Context context,
                                              final int currentLevel, final int nextQuizLevel) {
        try {
            int minQuestion = currentTestData[currentLevel][0];
            int maxQuestion = currentTestData[currentLevel][1];
            Log.d("TestQuizRevamp", "302: " + minQuestion + " ; " + maxQuestion + "; " + nextQuizLevel);
            quizActivity.rebuildInitialTestout(nextQuizLevel, minQuestion, maxQuestion);
        }
        catch (Exception e){
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

}
