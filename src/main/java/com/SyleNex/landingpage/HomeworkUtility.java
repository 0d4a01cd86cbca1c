package com.SyleNex.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CustomLog;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.database.entity.DescriptionGameDB;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.articemeaning.ArticleDownloadService;
import com.SyleNex.premium.CAProUtility;
import com.SyleNex.premium.allcourses.PayWallActivity;
import com.SyleNex.proMode.CANextTaskUtility;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskUtility;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;
import com.facebook.FacebookSdk;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so homework state lives in shared preferences and in the static
 * lessonLevel rather than in instances; today's homework is recognised by a HomeWorkId equal to
 * the local date formatted as dd-MM-yyyy.
 */
public class HomeworkUtility {
    /**
     * Written by preprocessHWForProMode with the task number of the last lesson tile (type 0) in
     * the homework, and read by getSpeedGameTask, which builds a tile only while this value is
     * between 3 and 6. Being static, it keeps its previous value when a homework has no lesson
     * tile, and it must be set before getSpeedGameTask runs.
     */
    public static int lessonLevel;

    /**
     * Builds a Homework task JSON Object, empty if the task is already completed
     */
    public static JSONObject buildHomeworkTask(Context mContext, int taskNumber, String taskType, int organization, String deepLinkUrl) {
        // Left empty when the task is already completed; appendTaskToArray checks for a zero
        // length and skips such results, so an empty object here means "nothing to add".
        JSONObject jsonObject = new JSONObject();
        // Unrecognised type strings keep this value and are treated as lessons. For example taco
        // and jumblebee both become 2, and DEEPLINK becomes 51, which isTaskCompletd never reports
        // as completed, so a deep-link tile is always added.
        int nTaskType = 0; // Default is Lesson

        if (taskType.equals("lesson")) {
            nTaskType = 0;
        } else if (taskType.equals("conversation")) {
            nTaskType = 12;
        } else if (taskType.equals("sangria")) {
            nTaskType = 1;
        } else if (taskType.equals("jumblebee") || taskType.equals("taco")) {
            nTaskType = 2;
        } else if (taskType.equals("article")) {
            nTaskType = 20;
        } else if (taskType.equals("audio")) {
            nTaskType = 9;
        } else if (taskType.equals("video")) {
            nTaskType = 8;
        } else if (taskType.equals("dubbinggame")) {
            nTaskType = 38;
        } else if (taskType.equals("wordmemegame")) {
            nTaskType = 40;
        } else if (taskType.equals("videohtml")) {
            nTaskType = 37;
        } else if (taskType.equals("speedgame")) {
            nTaskType = 41;
        } else if (taskType.equals("quizathon")) {
            nTaskType = 45;
        } else if (taskType.equals("spellathon")) {
            nTaskType = 46;
        } else if (taskType.equals("midassessment")) {
            nTaskType = 47;
        } else if (taskType.equals("postassessment")) {
            nTaskType = 48;
        } else if (taskType.equals("chatbot")) {
            nTaskType = 43;
        } else if (taskType.equals("DEEPLINK")) {
            nTaskType = 51;
        } else if (taskType.equals("course_test")) {
            nTaskType = 39;
        }

        // Completion is looked up in the earnings table, per organization when it is not 0;
        // isTaskCompletd decides which types can ever count as completed.
        boolean isCompleted = isTaskCompletd(mContext, taskNumber, nTaskType, organization);
        Log.d("BuildCourseNew", "isCompleted "+isCompleted+":"+taskNumber+":"+nTaskType);
        if (!isCompleted) {
            try {
                jsonObject.put("taskNumber", taskNumber);
                jsonObject.put("taskType", nTaskType);
                // Tiles built here carry a passing percent of 0 and a fixed 50 bonus coins, unlike
                // addTaskToHomeWorkObject, which takes both from its caller.
                jsonObject.put("passingPercent", 0);
                jsonObject.put("bonusCoins", 50);
                jsonObject.put("taskCompleted", false);
                jsonObject.put("organization", organization);
                // Bumps the shared tile id counter and reads it back, so each tile gets a fresh
                // id; with no stored value the default 1 is raised to 2 and the tile gets tileId
                // 2. The application context from FacebookSdk is used here rather than mContext.
                Preferences.put(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1) + 1);
                jsonObject.put("tileId", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1));
                jsonObject.put("tileType", "oldHWTileType");
                jsonObject.put("isAnimated", 0);
                // Stores the link as given; buildHwSegmentForCourse passes an empty string when
                // the level has no DEEPLINK extra.
                jsonObject.put("DEEPLINK", deepLinkUrl);
            } catch (JSONException e) {
                CAUtility.printStackTrace(e);
            }
        }

        return jsonObject;
    }

    /**
     * Builds a full display tile for a concrete task, copying every styling field from the caller.
     * It returns an empty object when a tile with the same type, number and organization is
     * already in taskArray or the completion cap is reached; trimHomeWorkObjectAsNeeded adds the
     * result only when its length is not 0.
     */
    public static JSONObject addTaskToHomeWorkObject(Context mContext, int nTaskType, int taskNumber, int defaultBonusCoins, int defaultPassingPercent, int defaultOrg, JSONArray taskArray, String smallImage, String liWithLogo, String h, String sh, String ct, int maxCount, String li_alpha, String li_scale, String tileType, String logo, String bg1, String bg2, String bottomText, String textColor,
                                                     String impressionUrl, int impressionDimension, String bbi, String bbiScaleType,
                                                     String bbiTitlecolor, String bbiDescriptionColor) {
        JSONObject jsonObject = new JSONObject();
        // The duplicate scan runs first and needs no database; isMaximumCompletionExhausted
        // returns false at once when maxCount is -1, which means no cap.
        if (isTaskPresentAlready(taskNumber, nTaskType, defaultOrg, taskArray) || isMaximumCompletionExhausted(mContext, nTaskType, taskNumber, maxCount)) {
            return jsonObject;
        }

        try {
            jsonObject.put("taskType", nTaskType);
            jsonObject.put("taskNumber", taskNumber);
            jsonObject.put("taskCompleted", false);
            jsonObject.put("bonusCoins", defaultBonusCoins);
            jsonObject.put("passingPercent", defaultPassingPercent);
            jsonObject.put("organization", defaultOrg);
            jsonObject.put("si", smallImage);
            jsonObject.put("liwithlogo", liWithLogo);
            jsonObject.put("bg1", bg1);
            jsonObject.put("bottomText", bottomText);
            jsonObject.put("bg2", bg2);
            jsonObject.put("textColor", textColor);
            jsonObject.put("impressionURL", impressionUrl);
            jsonObject.put("bbi", bbi);
            jsonObject.put("bbi_scaleType",bbiScaleType);
            jsonObject.put("bbi_title_color", bbiTitlecolor);
            jsonObject.put("bbi_description_color",bbiDescriptionColor);
            // This key spelling is the one trimHomeWorkObjectAsNeeded reads back, so both sides
            // must keep the same text or the value is lost on the next trim pass.
            jsonObject.put("impressionDimenshion", impressionDimension);
            jsonObject.put("logo", logo);
            jsonObject.put("h", h);
            jsonObject.put("sh", sh);
            jsonObject.put("ct", ct);
            // The cap is kept on the tile as mCnt so a later trim pass can apply the same limit
            // again.
            jsonObject.put("mCnt", maxCount);
            jsonObject.put("li_alpha", li_alpha);
            jsonObject.put("li_scale", li_scale);
            jsonObject.put("tileType", tileType);
            jsonObject.put("isAnimated", 0);
            // Unlike buildHomeworkTask, the counter is read and written through mContext; both use
            // the same preference key.
            Preferences.put(mContext, "AUTO_INCREMENTED_TILE_ID", Preferences.get(mContext, "AUTO_INCREMENTED_TILE_ID", 1) + 1);
            jsonObject.put("tileId", Preferences.get(mContext, "AUTO_INCREMENTED_TILE_ID", 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Checks if a task is completed
     */
    public static boolean isTaskCompletd(Context mContext, int taskNumber, int taskType, int organization) {
        Log.d("NextLogicRevamp", "isB2BTaskCompletd is " + taskNumber + " ; " + taskType + " ; " + organization);
        // A new database helper is made on every call, and loops such as
        // getFirstIncompleteTaskAsHWObject call this once per level task, so a long course means
        // many queries.
        DatabaseInterface dbHelper = new DatabaseInterface(mContext);
        // The sentinel -2 stays for any type without a branch below, for example 12, 38 or 41, so
        // those tasks always count as not completed.
        int nPos = -2;
        if (taskType == 0) {
            // Organization courses query earnings with the organization as text; the core course
            // (0) uses the query without an organization.
            if (organization != 0) {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.LEARN_LESSON, taskNumber, "" + organization);
            } else
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.LEARN_LESSON, taskNumber);
        } else if (taskType == 1) {
            Log.d("NextLogicRevamp", "SAngg ");
            if (organization != 0) {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.PRACTICE_SANGRIA, taskNumber, "" + organization);
            } else {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.PRACTICE_SANGRIA, taskNumber);
                Log.d("NextLogicRevamp", "SAngg " + nPos);

                // For core-course sangria only, when lesson multiplayer is enabled and no sangria
                // earning was found, an earning recorded for the quizathon game with the same
                // number also counts as completion.
                if (CAUtility.isLessonMultiplayerEnabled(mContext)) {
                    if (nPos < 0) {
                        nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.PRACTICE_QUIZATHON_GAME, taskNumber);
                    }
                }
            }
            Log.d("NextLogicRevamp", "MUL SAngg " + nPos);
        } else if (taskType == 3) {
            if (organization != 0) {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.PRACTICE_CONVERSATION, taskNumber, "" + organization);
            } else
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.PRACTICE_CONVERSATION, taskNumber);
        } else if (taskType == 2) {
            if (organization != 0) {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE, taskNumber, "" + organization);
            } else {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE, taskNumber);
                Log.d("NextLogicRevamp", "TACO " + nPos);

                // Likewise a core-course jumble bee task counts as done when the spellathon game
                // has an earning for that number and lesson multiplayer is enabled.
                if (CAUtility.isLessonMultiplayerEnabled(mContext)) {
                    if (nPos < 0) {
                        nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.PRACTICE_SPELLATHON_GAME, taskNumber);
                    }
                }
            }
            Log.d("NextLogicRevamp", "After tacco  " + nPos);

        } else if (taskType == 43) {
            // Type 43 ignores the organization and always uses the query without one.
            nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.PRACTICE_CONVERSATION_ADVANCED_CHAT, taskNumber);
        } else if (taskType == 8) {
            if (organization != 0) {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.VIDEO_LEARNING, taskNumber, "" + organization);
            } else {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.VIDEO_LEARNING, taskNumber);
            }
        } else if (taskType == 20 || taskType == 4) {
            if (organization != 0) {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.ARTICLE_READING, taskNumber, "" + organization);
            } else {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.ARTICLE_READING, taskNumber);
            }
        } else if (taskType == 9) {
            if (organization != 0) {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.AUDIO_LEARNING, taskNumber, "" + organization);
            } else {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.AUDIO_LEARNING, taskNumber);
            }
        } else if (taskType == 3) {
            if (organization != 0) {
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.PRACTICE_CONVERSATION, taskNumber, "" + organization);
            } else
                nPos = dbHelper.getUserEarningCoins(UserEarning.getUserId(mContext), UserEarning.EarnedVia.PRACTICE_CONVERSATION, taskNumber);
        } else if (taskType == 51) {
            // Deep-link tiles are set to -1 and so are never treated as completed.
            nPos = -1;
        }

        Log.d("HWSegmentComplete", "earnedCoins is "+nPos+";"+taskNumber+" ; "+taskType+" ; "+organization);
        // Any value of 0 or more means an earning was found; for example 0 coins still returns
        // true, while -1 or -2 returns false.
        if (nPos < 0) {
            return false;
        }
        return true;
    }

    /**
     * Checks if task already added in the present list
     */
    public static boolean isTaskPresentAlready(int taskNumber, int taskType, int organization, JSONArray hwArray) {
        boolean present = false;

        // Linear scan over the whole array; a match needs the same number, type and organization.
        // For example number 5, type 1, organization 0 matches an entry whose taskType is the
        // string "1" and which has no organization key.
        for (int i = 0; i < hwArray.length(); i++) {
            try {
                JSONObject jsonObject = hwArray.getJSONObject(i);
                int objTaskNum = jsonObject.getInt("taskNumber");
                // The type is read as text and parsed, so both a number and a numeric string
                // stored under taskType match.
                int objTaskType = Integer.valueOf(jsonObject.getString("taskType"));
                // A missing organization counts as 0, the core course.
                int objOrg = jsonObject.optInt("organization", 0);

                if (objTaskNum == taskNumber && objTaskType == taskType && objOrg == organization) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("ServerHW1", " present is "+present);
        return present;
    }

    /**
     * Awards Bonus Coins for Extra Homework tasks done
     */
    public static void awardExtraTasksBonusCoins(Context mContext, int organization, int taskType, int taskNumber) {
        Log.d("EXTRASEGMENTHW", "Details "+organization + ":"+ taskNumber + ":" + taskType);
        // The stored value maps a course key to an object with taskData and courseName, as written
        // by buildCoursesHWSegment; with nothing stored the empty object makes this method a
        // no-op.
        String strParticularHWSeg = Preferences.get(mContext, "KEY_DAILY_EXTRA_HW_SEGMENT", "{}");

        DatabaseInterface dbHelper = new DatabaseInterface(mContext);

        try {
            JSONObject strParticularHWSegOBj = new JSONObject(strParticularHWSeg);

            Iterator<String> keys = strParticularHWSegOBj.keys();
            while (keys.hasNext()) {
                String keyVal = keys.next();
                // The cast fails for a non-object value, and the outer catch then abandons every
                // remaining course.
                JSONObject orgVal = (JSONObject) strParticularHWSegOBj.get(keyVal);
                JSONArray taskArr = orgVal.getJSONArray("taskData");

                // The course is found through its stored title; segments whose title no longer
                // resolves to a course are skipped.
                AllCourses mOrse = AllCourses.getCourseFromTitle(orgVal.getString("courseName"));
                if (mOrse == null)
                    continue;

                Log.d("EXTRASEGMENTHW", "mOrse " + mOrse.toString());

                // The segment is matched by the course's organisationId, not by the key it is
                // stored under.
                if (organization == mOrse.organisationId) {
                    for (int i = 0; i < taskArr.length(); i++) {
                        JSONObject jsonObject = taskArr.getJSONObject(i);
                        int objTaskType = jsonObject.getInt("taskType");
                        int objTaskNumber = jsonObject.getInt("taskNumber");
                        int objBonusCoins = jsonObject.getInt("bonusCoins");
                        boolean objIsCompleted = jsonObject.getBoolean("taskCompleted");

                        // Only a task still marked not completed is paid.
                        // setCompletedStatusForCourseHWSegment calls this method before it flips
                        // taskCompleted, so a second completion of the same task finds it flagged
                        // and pays nothing.
                        if (taskType == objTaskType && taskNumber == objTaskNumber && !objIsCompleted) {
                            // Types without a branch below, lesson type 0 included, are credited
                            // as lesson bonus; type 8 is credited as organization-course video
                            // learning.
                            UserEarning.EarnedVia earnedVai = UserEarning.EarnedVia.LEARN_LESSON_BONUS;
                            if (taskType == 1) {
                                earnedVai = UserEarning.EarnedVia.PRACTICE_SANGRIA_BONUS;
                            } else if (taskType == 2) {
                                earnedVai = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_BONUS;
                            } else if (taskType == 8) {
                                earnedVai = UserEarning.EarnedVia.VIDEO_LEARNING_B2B;
                            } else if (taskType == 9) {
                                earnedVai = UserEarning.EarnedVia.AUDIO_LEARNING_BONUS;
                            } else if (taskType == 20 || taskType == 4) {
                                earnedVai = UserEarning.EarnedVia.ARTICLE_READING_BONUS;
                            } else if (taskType == 3 ) {
                                earnedVai = UserEarning.EarnedVia.PRACTICE_CONVERSATION_BONUS;
                            }

                            Log.d("EXTRASEGMENTHW", "earnedVai " + earnedVai);
                            // The coin update runs inside the log argument, so removing this log
                            // line would also stop the award.
                            Log.d("EXTRASEGMENTHW", "updateStatus is " + dbHelper.updateUserCoins(UserEarning.getUserId(mContext), earnedVai, taskNumber, objBonusCoins, "" + organization));

                            // The running daily bonus is stored as text and summed; for example a
                            // stored "100" and 50 bonus coins give "150". It is read through the
                            // application context and written through mContext, both under the
                            // same key.
                            Preferences.put(mContext, "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(Integer.valueOf(Preferences.get(FacebookSdk.getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0")) + objBonusCoins));
                            // Stops after the first matching task in this segment; the outer loop
                            // still checks the remaining courses.
                            break;
                        }
                    }
                }
                Log.d("EXTRASEGMENTHW", "Add 1 ");
            }
        } catch (Exception ex) {
            CAUtility.printStackTrace(ex);
        }
    }

    /**
     * Tells whether every tile of today's homework, speed game tiles aside, is both completed and
     * already animated; null, an empty object or homework dated another day gives false.
     */
    public static boolean isAllNormalTaskCompleted(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return false;
        }

        // HomeWorkId holds the local date as day-month-year text, so homework from any other day
        // fails the check below.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        String formattedDate = sdf.format(cal.getTime());
        Log.d("NTSED", "isAllNormalTaskCompleted formatteddate is " + formattedDate);

        try {
            if (jsonObject.has("HomeWorkId") && formattedDate.equals(jsonObject.getString("HomeWorkId"))) {

                Log.d("NTSED", "isAllNormalTaskCompleted if");
                try {
                    Log.d("NTSED", "isAllNormalTaskCompleted try first lie  "+jsonObject);
                    JSONArray hwArray = jsonObject.optJSONArray("HW");

                    Log.d("NTSED", "Before hwArray is " + hwArray);

                    // Speed game tiles (type 41) are removed first so they never block the result.
                    hwArray = removeSpeedGameTasks(hwArray);
                    Log.d("NTSED", "hwArray is "+ hwArray);
                    for (int i = 0; i < hwArray.length(); i++) {

                        JSONObject hwObj = hwArray.getJSONObject(i);
                        Log.d("NTSED", "hwObj is " + hwObj);

                        // A tile fails when it is not completed or when isAnimated is exactly 0; a
                        // tile without isAnimated gives -1 and passes. So a completed tile still
                        // waiting for its animation counts as unfinished.
                        if (!hwObj.optBoolean("taskCompleted") || hwObj.optInt("isAnimated", -1) == 0) {
                            Log.d("NTSED", "return fase");
                            return false;
                        }
                    }

                } catch (JSONException e) {
                    Log.d("NTSED", "isAllNormalTaskCompleted Catch try  ");
                    CAUtility.printStackTrace(e);
                }

            } else {
                Log.d("NTSED", "isAllNormalTaskCompleted ELse ");
                return false;
            }
        } catch (Exception e) {
            Log.d("NTSED", "isAllNormalTaskCompleted catch ");
            CAUtility.printStackTrace(e);
        }

        // Reached once today's array passes every check, so an empty HW array also yields true.
        boolean isALLtaskCompleted = true;

        Log.d("HWEXTRABONUS", "return st is " + isALLtaskCompleted);

        return isALLtaskCompleted;
    }

    /**
     * Tells whether at least one tile of today's homework is completed; unlike
     * isAllNormalTaskCompleted, speed game tiles count and isAnimated is ignored.
     */
    public static boolean isAnyNormalTaskCompleted(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            return false;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        String formattedDate = sdf.format(cal.getTime());
        try {
            // Homework not dated today returns false before the array is read.
            if (jsonObject.has("HomeWorkId") && formattedDate.equals(jsonObject.getString("HomeWorkId"))) {

                try {
                    JSONArray hwArray = jsonObject.getJSONArray("HW");

                    for (int i = 0; i < hwArray.length(); i++) {
                        JSONObject hwObj = hwArray.getJSONObject(i);

                        // Returns at the first completed tile; a missing taskCompleted reads as
                        // false.
                        if (hwObj.optBoolean("taskCompleted")) {
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports a homework bonus to the server's awardsTickets action with the user id, hello code
     * and HOMEWORK_BONUS source, sending formattedDate as the identifier. On success the same date
     * is stored under HW_BONUS_POINTS_DATE.
     */
    public static void awardHomeworkBonusTickets(String formattedDate) {
        // Send tickets Information to server
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> serverParams = new ArrayList<CAServerParameter>();

                serverParams.add(new CAServerParameter("email", UserEarning.getUserId(FacebookSdk.getApplicationContext())));
                serverParams.add(new CAServerParameter("ticketsUtility", "true"));
                serverParams.add(new CAServerParameter("earnedVia", "" + UserEarning.EarnedVia.HOMEWORK_BONUS));
                serverParams.add(new CAServerParameter("identifier", formattedDate));
                serverParams.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(FacebookSdk.getApplicationContext())));
                try {
                    // Offline, nothing is sent and HW_BONUS_POINTS_DATE stays unchanged.
                    if (CAUtility.isConnectedToInternet(FacebookSdk.getApplicationContext())) {
                        String serverString = CAServerInterface.callPHPActionSync(FacebookSdk.getApplicationContext(), "awardsTickets", serverParams);
                        Log.d("HWEXTRABONUS", "sendOccupationInfoToServer response" + serverString);
                        JSONObject jsonResult = new JSONObject(serverString);
                        // Only the presence of a success key is checked, not its value.
                        if (jsonResult.has("success")) {
                            Preferences.put(FacebookSdk.getApplicationContext(), "HW_BONUS_POINTS_DATE", formattedDate);
                        }
                    }
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }).start();
    }

    /**
     * Asks CANextTaskUtility for the next homework task and stores it as a single tile under
     * KEY_HW_SCREEN_TASK_DATA, which setCompleteStatusToHWTask and setAnimatedStatusToHWTask later
     * update by matching type and number.
     */
    public static void fillHWScreenTasks(Context mContext) {
        JSONObject jsonObject = CANextTaskUtility.getNextTaskInfo(mContext, "Homework", "false", -1);
        Log.d("HWScreenKeysRevamp", "Insid e fillHWScreenTasks "+jsonObject);
        try {
            // getInt throws when the next-task info lacks a number or type; the catch then leaves
            // the previously stored tile in place.
            int taskNumber = jsonObject.getInt("taskNumber");
            int taskType = jsonObject.getInt("taskType");
            JSONObject taskJson = new JSONObject();
            taskJson.put("taskType", taskType);
            taskJson.put("taskNumber", taskNumber);
            taskJson.put("taskCompleted", false);
            // This tile pays no bonus coins and belongs to the core course (organization 0).
            taskJson.put("bonusCoins", 0);
            taskJson.put("passingPercent", 0);
            taskJson.put("organization", 0);
            taskJson.put("isAnimated", 0);
            Preferences.put(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1) + 1);
            taskJson.put("tileId", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1));
            taskJson.put("tileType", "oldHWTileType");

            // Written through mContext, while the tile id counter above uses the application
            // context.
            Preferences.put(mContext, "KEY_HW_SCREEN_TASK_DATA", taskJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens PayWallActivity for a course with its price, currency, unit id, titles, package and an
     * offer flag, then plays a slide-in animation; an Activity is needed for that transition.
     */
    public static void showPayWallOrOpenTasks(Activity mContext, AllCourses courseItem, int taskNumber) {
        String price;
        String currency;
        // The country is derived from the default time zone: india uses the local price and
        // currency, any other country the international ones.
        if ("india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
            price = courseItem.coursePrice;
            currency = courseItem.courseCurrency;
        } else {
            price = courseItem.courseInternationalPrice;
            currency = courseItem.courseInternationalCurrency;
        }
        String billingOffer = "false";
        // Valid actualPriceDetails replace both values; billingOffer becomes "true" when
        // packagePriceFull differs from price, for example price "499" against packagePriceFull
        // "999". A missing packagePriceFull reads as an empty string, which also differs from a
        // non-empty price.
        if (CAUtility.isValidString(courseItem.actualPriceDetails)) {
            //Check billing details
            try {
                JSONObject priceDetals = new JSONObject(courseItem.actualPriceDetails);
                price = priceDetals.optString("price");
                currency = priceDetals.optString("currency");
                if(!priceDetals.optString("packagePriceFull").equalsIgnoreCase(price)) {
                    billingOffer = "true"; //We are offering a Discount
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int courseId = courseItem.organisationId;
        final String taskListName = "" + taskNumber;
        // The unit id defaults to the task number and is replaced by the task id of the first
        // LevelTask for this course and number when that id is a valid string.
        String unitTaskID = taskListName;
        ArrayList<LevelTask> taskListArray = LevelTask.get(null, courseId, taskNumber);
        if (taskListArray != null && taskListArray.size() > 0) {
            LevelTask levelTask = taskListArray.get(0);
            if(CAUtility.isValidString(levelTask.taskId)) {
                unitTaskID = levelTask.taskId;
            }
        }
        Intent intent = new Intent(mContext, PayWallActivity.class);
        intent.putExtra("price", price);
        intent.putExtra("organization", courseId);
        intent.putExtra("currency", currency);
        // The unit id is sent as an Integer, so it must hold digits only; Integer.valueOf throws
        // otherwise.
        intent.putExtra("unitId", Integer.valueOf(unitTaskID));
        intent.putExtra("title", courseItem.courseTitle);
        intent.putExtra("name", courseItem.courseName);
        intent.putExtra("billingOffer", billingOffer);
        intent.putExtra("package", courseItem.coursePaymentPackage);
        intent.putExtra("callFrom", "Homework_Tile");
        intent.putExtra("image", R.drawable.icon2);
        intent.putExtra("description", mContext.getString(R.string.course_lock_text));
        mContext.startActivity(intent);

        // Must follow startActivity so the new screen slides in from the bottom with no exit
        // animation.
        mContext.overridePendingTransition(R.anim.bottom_in_200ms, 0);
    }

    /**
     * Marks a task of an extra course segment as completed and awards its bonus coins
     */
    public static void setCompletedStatusForCourseHWSegment(Context mContext, int orgId, int taskType, int taskNumber) {
        // The bonus is awarded before the flag is set, because awardExtraTasksBonusCoins pays only
        // tasks still marked not completed; swapping the two steps would skip the bonus.
        awardExtraTasksBonusCoins(FacebookSdk.getApplicationContext(), orgId, taskType, taskNumber);

        Log.d("SegmnetCompletion", "setCompletedStatusForCourseHWSegment "+orgId+":"+taskNumber+";"+taskType);
        String strParticularHWSeg = Preferences.get(mContext, "KEY_DAILY_EXTRA_HW_SEGMENT", "{}");
        try {
            JSONObject extraSegObj = new JSONObject(strParticularHWSeg);
            // Segments are keyed by course id as text; a course with no segment leaves the stored
            // value untouched.
            if (extraSegObj.has("" + orgId)) {
                JSONObject orgObj = extraSegObj.getJSONObject("" + orgId);
                Log.d("SegmnetCompletion", "orgObj is "+orgObj);
                JSONArray taskArr = orgObj.optJSONArray("taskData");
                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < taskArr.length(); i++) {
                    JSONObject jsonObject = taskArr.getJSONObject(i);
                    int num = jsonObject.getInt("taskNumber");
                    int val = jsonObject.getInt("taskType");

                    // Every entry with the same number and type is flagged, with no break, and the
                    // organization is not compared within the segment.
                    if (num == taskNumber && val == taskType) {
                        jsonObject.put("taskCompleted", true);
                    }
                    jsonArray.put(jsonObject);
                }
                // The rebuilt array and segment replace the old ones before the whole object is
                // written back.
                orgObj.put("taskData", jsonArray);

                extraSegObj.put("" + orgId, orgObj);
                Log.d("SegmnetCompletion", "extraSegObj is "+extraSegObj);
                Preferences.put(mContext, "KEY_DAILY_EXTRA_HW_SEGMENT", extraSegObj.toString());
            }
        } catch (JSONException e) {
            Log.d("SegmnetCompletion", "catch is ");
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Marks the stored HW screen task as completed
     */
    public static void setCompleteStatusToHWTask(Context mContext, int taskType, int taskNumber) {
        try {
            // With nothing stored, the empty object makes getInt throw, so the method does
            // nothing.
            JSONObject jsonObject = new JSONObject(Preferences.get(mContext, "KEY_HW_SCREEN_TASK_DATA", "{}"));
            int objTaskType = jsonObject.getInt("taskType");
            int objTaskNumber = jsonObject.getInt("taskNumber");

            // Only a tile with the same type and number is flagged and saved; otherwise the stored
            // text is left as it was.
            if (taskNumber == objTaskNumber && taskType == objTaskType) {
                jsonObject.put("taskCompleted", true);
                Preferences.put(mContext, "KEY_HW_SCREEN_TASK_DATA", jsonObject.toString());
            }
            Log.d("HWScreenKeysRevamp", "setCompleteStatusToHWTask " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isAnimated to 1 on the stored extra task when type and number match it, and otherwise
     * on the stored HW screen tile; one call updates at most one of the two values.
     */
    public static void setAnimatedStatusToHWTask(Context mContext, int taskType, int taskNumber) {
        try {
            String strHWData = Preferences.get(FacebookSdk.getApplicationContext(), "KEY_EXTRA_TASK_HW_INFO", "{}");
            JSONObject extraHWObj = new JSONObject(strHWData);

            // Defaults of -1 let an empty stored object fall through to the HW screen tile for any
            // non-negative arguments.
            int objTaskType = extraHWObj.optInt("taskType", -1);
            int objTaskNumber = extraHWObj.optInt("taskNumber", -1);

            if (taskNumber == objTaskNumber && taskType == objTaskType) {
                extraHWObj.put("isAnimated", 1);
                Preferences.put(FacebookSdk.getApplicationContext(), "KEY_EXTRA_TASK_HW_INFO", extraHWObj.toString());
            } else {
                JSONObject jsonObject = new JSONObject(Preferences.get(mContext, "KEY_HW_SCREEN_TASK_DATA", "{}"));
                Log.d("ExtraTileLiveNew", "taskObj os "+jsonObject+":"+taskNumber+";"+taskType);
                // When no HW screen tile is stored, getInt throws and the catch ends the call
                // without saving.
                int objTskTyp = jsonObject.getInt("taskType");
                int objTskNum = jsonObject.getInt("taskNumber");

                if (taskNumber == objTskNum && taskType == objTskTyp) {
                    jsonObject.put("isAnimated", 1);
                    Preferences.put(mContext, "KEY_HW_SCREEN_TASK_DATA", jsonObject.toString());
                }
                Log.d("ExtraTileLiveNew", "setCompleteStatusToHWTask " + jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the matching task as animated in the extra task info and in the given homework object;
     * nothing is saved to preferences when skipSave is true
     */
    public static void setIsAnimatedForTask(int taskType, int taskNumber, JSONObject currentHW, boolean skipSave) {
        Log.d("AnimationRE", "taskType : " + taskType + " ; " + taskNumber);
        try {
            // Every preference access in this method goes through the application context, so it
            // needs no context argument.
            String strHWData = Preferences.get(FacebookSdk.getApplicationContext(), "KEY_EXTRA_TASK_HW_INFO", "{}");
            JSONObject extraHWObj = new JSONObject(strHWData);

            int objTaskType = extraHWObj.optInt("taskType", -1);
            int objTaskNumber = extraHWObj.optInt("taskNumber", -1);

            // The extra task info is updated in memory whenever it matches, but saved only when
            // skipSave is false.
            if (taskNumber == objTaskNumber && taskType == objTaskType) {
                extraHWObj.put("isAnimated", 1);
                if (!skipSave) {
                    Preferences.put(FacebookSdk.getApplicationContext(), "KEY_EXTRA_TASK_HW_INFO", extraHWObj.toString());
                }
            }
            Log.d("AnimationRE", "currentHW : " + currentHW + " ; ");

            // currentHW is changed in place, so a caller passing skipSave true still sees
            // isAnimated set on its own object. The organization is not compared, so matching
            // tiles of every course are flagged.
            JSONArray newHwArray = new JSONArray();
            // getJSONArray throws when currentHW has no HW array; any save of the extra task info
            // above has already happened by then.
            JSONArray hwArray = currentHW.getJSONArray("HW");
            for (int i = 0; i < hwArray.length(); i++) {
                JSONObject hwObj = hwArray.getJSONObject(i);
                int objTskTyp = hwObj.getInt("taskType");
                int objTskNum = hwObj.getInt("taskNumber");

                if (taskNumber == objTskNum && taskType == objTskTyp) {
                    hwObj.put("isAnimated", 1);
                }
                newHwArray.put(hwObj);
            }
            currentHW.put("HW", newHwArray);
            Log.d("AnimationRE", "after currentHW : " + currentHW + " ; ");

            if (!skipSave) {
                // DAILY_HOMEWORK is replaced with the whole updated object, including any
                // HomeWorkId it carries.
                Preferences.put(FacebookSdk.getApplicationContext(), "DAILY_HOMEWORK", currentHW.toString());
            }
        } catch (JSONException e) {
            Log.d("AnimationRE", "catchch ");
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Only oldHWTileType and titleTile tiles are kept; trimHomeWorkObjectAsNeeded drops entries of
     * any other tile type.
     */
    public static boolean isHomeworkTileTypeSupported(String tileType) {
        return Arrays.asList("oldHWTileType", "titleTile").contains(tileType);
    }

    /**
     * Turns the raw homework array into the list to show, handling entries in order and adding at
     * most one tile per entry. Placeholders with a negative number or type are resolved to
     * concrete tasks, and most branches skip a result already in the new array, so earlier entries
     * win. The input objects are changed in place and reused as output tiles.
     */
    public static JSONArray trimHomeWorkObjectAsNeeded(Context mContext, JSONArray oldHWArr) {
        JSONArray newHWArr = new JSONArray();

        // The current day of the core course drives the type 42 branch and is passed on to the
        // game level picker.
        DailyTask dailyTask = new DailyTask(mContext);
        int nCurrentLevel = dailyTask.getCurrentDay();
        // These lists collect core-course lesson and game levels already used in this pass, so
        // later placeholders pick other levels.
        ArrayList<Integer> lessonTaskArray = new ArrayList<>();
        ArrayList<Integer> gameTaskArray = new ArrayList<>();

        for (int i = 0; i < oldHWArr.length(); i++) {
            JSONObject oldHWobj = null;
            try {
                oldHWobj = oldHWArr.getJSONObject(i);

                // Every entry gets a fresh tileId before any check, so entries dropped later still
                // use up ids.
                Preferences.put(mContext, "AUTO_INCREMENTED_TILE_ID", Preferences.get(mContext, "AUTO_INCREMENTED_TILE_ID", 1) + 1);
                oldHWobj.put("tileId", Preferences.get(mContext, "AUTO_INCREMENTED_TILE_ID", 1));

                Log.d("SLowHWCaseSpet", "obj is " + oldHWobj);
                int nTasknumber = oldHWobj.getInt("taskNumber");
                int nBonusCoins = oldHWobj.getInt("bonusCoins");
                // The type is read as text and parsed, so numeric strings are accepted.
                int taskTpe = Integer.valueOf(oldHWobj.getString("taskType"));
                String si = oldHWobj.optString("si");
                String li = oldHWobj.optString("liwithlogo");
                String li_event = oldHWobj.optString("li");
                String bg1 = oldHWobj.optString("bg1");
                String bg2 = oldHWobj.optString("bg2");
                String bott = oldHWobj.optString("bottomText");
                String textColor = oldHWobj.optString("textColor");
                String impressionURL = oldHWobj.optString("impressionURL");
                int impressionDimen = oldHWobj.optInt("impressionDimenshion");
                String bigBannerImage = oldHWobj.optString("bbi");
                String bbiScaleType = oldHWobj.optString("bbi_scaleType");
                String bbititleColor = oldHWobj.optString("bbi_title_color");
                String bbiDescriptionColor = oldHWobj.optString("bbi_description_color");

                String logo = oldHWobj.optString("logo");

                // When neither liwithlogo nor logo is set, the li value is used as the image
                // instead.
                if (TextUtils.isEmpty(li) && TextUtils.isEmpty(logo)) {
                    li = li_event;
                }

                String headingText = oldHWobj.optString("h");
                String subtextDesc = oldHWobj.optString("sh");
                String callOFAction = oldHWobj.optString("ct");

                // Defaults: mCnt -1 means no completion cap, li_alpha 0.54, li_scale fitCenter and
                // tileType oldHWTileType.
                int maxTappedCount = oldHWobj.optInt("mCnt", -1);
                String liAlpha = oldHWobj.optString("li_alpha", "0.54");
                String liScale = oldHWobj.optString("li_scale", "fitCenter");
                String tileType = oldHWobj.optString("tileType", "oldHWTileType");

                // Writes the normalised values back, so every output tile carries all display
                // keys, empty strings for missing ones, and isAnimated is reset to 0 for the new
                // day.
                oldHWobj.put("si", si);
                oldHWobj.put("liwithlogo", li);
                oldHWobj.put("logo", logo);
                oldHWobj.put("h", headingText);
                oldHWobj.put("sh", subtextDesc);
                oldHWobj.put("ct", callOFAction);
                oldHWobj.put("mCnt", maxTappedCount);
                oldHWobj.put("li_alpha", liAlpha);
                oldHWobj.put("li_scale", liScale);
                oldHWobj.put("bg1", bg1);
                oldHWobj.put("bg2", bg2);
                oldHWobj.put("textColor", textColor);
                oldHWobj.put("impressionURL", impressionURL);
                oldHWobj.put("bbi", bigBannerImage);
                oldHWobj.put("bbi_scaleType", bbiScaleType);
                oldHWobj.put("bbi_title_color", bbititleColor);
                oldHWobj.put("bbi_description_color", bbiDescriptionColor);
                oldHWobj.put("impressionDimenshion", impressionDimen);
                oldHWobj.put("bottomText", bott);
                oldHWobj.put("tileType", tileType);
                oldHWobj.put("isAnimated", 0);
                int organization = oldHWobj.optInt("organization", 0);

                // Core-course article placeholder: a random unread article id replaces the
                // negative number.
                if (nTasknumber < 0 && taskTpe == 4 && organization == 0) {
                    Log.d("SLowHWCaseSpet", "CAse 1");
                    String articleLevel = getArticleLevel(mContext);

                    // isEmpty covers both null and empty text, so with no unread article the entry
                    // is dropped.
                    if (TextUtils.isEmpty(articleLevel)) {
                        continue;
                    }

                    // The id is stored as text; isTaskPresentAlready and later getInt calls read
                    // numeric strings as numbers.
                    oldHWobj.put("taskNumber", articleLevel);

                    if (!(oldHWobj.length() > 0)) {
                        continue;
                    }

                    // Checks against the tiles built so far and against the stored completion
                    // count for this id.
                    if (isTaskPresentAlready(Integer.valueOf(articleLevel), taskTpe, organization, newHWArr) || isMaximumCompletionExhausted(mContext, taskTpe, Integer.valueOf(articleLevel), maxTappedCount)) {
                        continue;
                    }

                    if(!isHomeworkTileTypeSupported(tileType)){
                        continue;
                    }

                    newHWArr.put(oldHWobj);
                    continue;
                }

                // Core-course practice placeholders for the listed types. Type 14 has no branch
                // below, so its level stays empty and the entry is dropped.
                if (nTasknumber < 0 && (taskTpe == 10 || taskTpe == 13 || taskTpe == 14 || taskTpe == 23 || taskTpe == 22 || taskTpe == 9 || taskTpe == 8) && (organization == 0)) {
                    String unlimitedpracticelevel = "";
                    DatabaseInterface mDbInterface = new DatabaseInterface(mContext);

                    Log.d("SLowHWCaseSpet", "CAse New; " + taskTpe);
                    // Picks the first not-completed game id that no tile of the same type in the
                    // input array already uses.
                    if (taskTpe == 10)
                        unlimitedpracticelevel = String.valueOf(getIdForUndoneUnlimitedPracticeForType(mDbInterface.getNotCompletedPracticeFlipGame(), 10, oldHWArr));
                    else if (taskTpe == 13)
                        unlimitedpracticelevel = String.valueOf(getIdForUndoneUnlimitedPracticeForType(mDbInterface.getNotCompletedPracticeSuccinctGame(), 13, oldHWArr));
                    else if (taskTpe == 23)
                        unlimitedpracticelevel = String.valueOf(getIdForUndoneUnlimitedPracticeForType(mDbInterface.getNotCompletedPracticeSynonymGame(), 23, oldHWArr));
                    else if (taskTpe == 22)
                        unlimitedpracticelevel = String.valueOf(getIdForUndoneUnlimitedPracticeForType(mDbInterface.getNotCompletedPracticeFastReadingGame(), 22, oldHWArr));
                    else if (taskTpe == 9) {
                        Log.d("ServerHW1", "Audio case ");
                        // Audio and video pick a random not-completed id; null means none is left
                        // and the entry is dropped.
                        unlimitedpracticelevel = getRandomAudioLevel(mContext);
                        Log.d("ServerHW1", "audioLev case "+unlimitedpracticelevel);
                    } else if (taskTpe == 8) {
                        Log.d("ServerHW1", "Video case ");
                        unlimitedpracticelevel = getRandomVideoLevel(mContext);
                        Log.d("ServerHW1", "videoLev case "+unlimitedpracticelevel);
                    }

                    if (!TextUtils.isEmpty(unlimitedpracticelevel)) {
                        oldHWobj.put("taskNumber", unlimitedpracticelevel);

                        if (!(oldHWobj.length() > 0)) {
                            continue;
                        }

                        if (isTaskPresentAlready(Integer.valueOf(unlimitedpracticelevel), taskTpe, organization, newHWArr) || isMaximumCompletionExhausted(mContext, taskTpe, Integer.valueOf(unlimitedpracticelevel), maxTappedCount)) {
                            continue;
                        }

                        if(!isHomeworkTileTypeSupported(tileType)){
                            continue;
                        }

                        newHWArr.put(oldHWobj);
                    }
                    continue;
                }

                // Core-course lesson and game placeholders: games take a level from
                // getGamesIntelligentLevel and lessons from getLevelLocallyFromLevel.
                if (nTasknumber < 0 && (taskTpe == 0 || taskTpe == 1 || taskTpe == 2 || taskTpe == 3) && organization == 0) {
                    Log.d("SLowHWCaseSpet", "lesson etc CAse 2");
                    int levelNumber;
                    if (taskTpe != 0) {
                        // The chosen level is recorded before the checks below, so it counts as
                        // used even if this tile is then dropped.
                        levelNumber = getGamesIntelligentLevel(mContext, lessonTaskArray, gameTaskArray, taskTpe, nCurrentLevel);
                        Log.d("SLowHWCaseSpet", "game after lev is " + levelNumber);
                        gameTaskArray.add(levelNumber);
                    } else {
                        Log.d("SLowHWCaseNew", "GetLevel 1 ");
                        levelNumber = getLevelLocallyFromLevel(mContext, lessonTaskArray);
                        Log.d("SLowHWCaseSpet", "lesson after lev is " + levelNumber);
                        lessonTaskArray.add(levelNumber);
                    }

                    // A level of -1 drops the entry.
                    if (levelNumber == -1) {
                        continue;
                    }

                    oldHWobj.put("taskNumber", levelNumber);
                    // The tile is kept only when it is new, under its cap and of a supported tile
                    // type.
                    if (oldHWobj.length() > 0 && !isTaskPresentAlready(levelNumber, taskTpe, organization, newHWArr) && !isMaximumCompletionExhausted(mContext, taskTpe, levelNumber, maxTappedCount)) {
                        Log.d("SLowHWCaseSpet", "Step 11 ");
                        if (isHomeworkTileTypeSupported(tileType)) {
                            Log.d("SLowHWCaseSpet", "Step 1 ");
                            newHWArr.put(oldHWobj);
                        }
                    }
                    continue;
                }

                // Type 35 becomes a game for the given level: getGameAsHomeworkForLevel picks the
                // type and number, and addTaskToHomeWorkObject builds a new tile carrying this
                // entry's styling with passingPercent 0.
                if (taskTpe == 35) {
                    Log.d("ServerHW1", "Case 4");
                    JSONObject levlTypeGameObj = getGameAsHomeworkForLevel(mContext, organization, newHWArr, nTasknumber);
                    Log.d("ServerHW1", "levlTypeGameObj is " + levlTypeGameObj);

                    JSONObject resultObj = new JSONObject();
                    if (levlTypeGameObj != null && levlTypeGameObj.length() > 0) {
                        try {
                            int newTaskType = levlTypeGameObj.getInt("taskType");
                            int newTaskNumber = levlTypeGameObj.getInt("taskNumber");

                            // Only a positive type and number are used, so a pick of type 0 or
                            // without a number yields no tile.
                            if (newTaskType > 0 && newTaskNumber > 0) {
                                resultObj = addTaskToHomeWorkObject(mContext, newTaskType, newTaskNumber, nBonusCoins, 0, organization, newHWArr, si, li, headingText, subtextDesc, callOFAction, maxTappedCount, liAlpha, liScale, tileType, logo, bg1, bg2, bott, textColor, impressionURL, impressionDimen, bigBannerImage, bbiScaleType, bbititleColor, bbiDescriptionColor);
                            }
                        } catch (JSONException e) {
                            CAUtility.printStackTrace(e);
                        }

                        if (resultObj != null && resultObj.length() != 0) {
                            if(!isHomeworkTileTypeSupported(tileType)){
                                continue;
                            }

                            newHWArr.put(resultObj);
                        }
                    }
                } else if (taskTpe == 42) {

                    Log.d("SLowHWCaseSpet", "before nextLevel is  " + " ; " + lessonTaskArray);

                    Log.d("SLowHWCaseNew", "GetLevel 2 ");
                    Log.d("HomeworkREvampAgain", "nextLevel is " + nCurrentLevel + " ; " + lessonTaskArray);
                    // Type 42 takes the type of the third task in the current day's level, and
                    // that day as its number; this branch runs no duplicate, cap or tile type
                    // check.
                    Level level = dailyTask.getLevel(nCurrentLevel, 0);
                    Task[] tasks = level.getTasks();
                    int taskType = tasks[2].getTaskType();
                    Log.d("HomeworkREvampAgain", "Insdie third " + nCurrentLevel + " ; " + taskType);

                    Log.d("SLowHWCaseSpet", "iff case 0 : " + nCurrentLevel);

                    oldHWobj.put("taskType", taskType);

                    oldHWobj.put("taskNumber", nCurrentLevel);

                    if (oldHWobj.length() > 0) {
                        newHWArr.put(oldHWobj);
                    }
                } else if (taskTpe < 0 || nTasknumber < 0) {
                    Log.d("ServerHW1", "CAse 3");
                    JSONObject jsonObjVal = getFirstIncompleteTaskAsHWObject(mContext, organization, taskTpe, newHWArr, nBonusCoins, si, li, headingText, subtextDesc, callOFAction, maxTappedCount, liAlpha, liScale, tileType, logo, bg1, bg2, bott, textColor, impressionURL, impressionDimen, bigBannerImage, bbiScaleType, bbititleColor, bbiDescriptionColor);
                    Log.d("ServerHW1", "firstIncom obj is " + jsonObjVal);
                    if (jsonObjVal == null)
                        continue;

                    if (jsonObjVal.length() == 0)
                        continue;

                    // The check uses this entry's tileType, not the value stored on the returned
                    // tile.
                    if(!isHomeworkTileTypeSupported(tileType))
                        continue;

                    newHWArr.put(jsonObjVal);
                } else {
                    Log.d("ServerHW1", "CAse else");
                    // Concrete core-course tasks are recorded so that later placeholders avoid
                    // their levels.
                    if (organization == 0) {
                        if (taskTpe == 0) {
                            lessonTaskArray.add(nTasknumber);
                        } else {
                            gameTaskArray.add(nTasknumber);
                        }
                    }

                    if (!(oldHWobj.length() > 0)) {
                        continue;
                    }

                    // Concrete tasks are checked only for the cap and the tile type, not for
                    // duplicates.
                    if (isMaximumCompletionExhausted(mContext, taskTpe, nTasknumber, maxTappedCount) || !isHomeworkTileTypeSupported(tileType)) {
                        continue;
                    }

                    newHWArr.put(oldHWobj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newHWArr;
    }

    /**
     * Tells whether any entry has taskNumber equal to mNum, ignoring type and organization. Once a
     * match sets the flag, later non-matching entries keep it set; for numbers 4 then 7 and mNum 4
     * the result is true.
     */
    public static boolean checkIfTaskISAlreadyPresent(int mNum, JSONArray oldHWJArr) {
        boolean alreadyPresent = false;
        // There is no early return, so the whole array is always scanned.
        for (int i = 0; i < oldHWJArr.length(); i++) {
            try {
                int taskNumber = oldHWJArr.getJSONObject(i).getInt("taskNumber");
                if (taskNumber == mNum) {
                    alreadyPresent = true;
                } else if (alreadyPresent) {
                } else {
                    alreadyPresent = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return alreadyPresent;
    }

    /**
     * Gets first incomplete task number and builds a HW obj out of it
     */
    public static JSONObject getFirstIncompleteTaskAsHWObject(Context mContext, int org, int taskType, JSONArray newHwJArray, int nBonusCoins, String smallIcon, String mediumSizeIcon, String topTextDescription, String bottomTextDescription, String callOFActionDesc, int maxTappedCount, String li_alpha, String li_Scale, String tileType, String logo, String bg1, String bg2, String bottomText, String textColor, String impressionURL, int impressionDimen, String bbi, String bbiScaleType, String bbititleColor, String bbiDescriptionColor) {
        Log.d("ServerHW1", "firstIncomplete - "+ org+ " ; "+taskType);
        JSONObject jsonObject = new JSONObject();
        // All levels of the organization are used when taskType is negative; otherwise they are
        // replaced by those of the matching type string.
        SparseArray<ArrayList<LevelTask>> mLevels = LevelTask.get(null, org);
        String typeString = "";
        // Maps the numeric type to the level type string; 3 and 12 both mean conversation, 20 and
        // 4 both mean article, and any other non-negative type falls back to lesson.
        if (taskType >= 0) {
            if (taskType == 3 || taskType == 12) {
                typeString = "conversation";
            } else if (taskType == 1) {
                typeString = "sangria";
            } else if (taskType == 2) {
                typeString = "jumblebee";
            } else if (taskType == 20 || taskType == 4) {
                typeString = "article";
            } else if (taskType == 9){
                typeString = "audio";
            }else if (taskType == 8) {
                typeString = "video";
            }else if (taskType == 10) {
                typeString = "flip";
            } else if (taskType == 13) {
                typeString = "succint";
            } else if (taskType == 14) {
                typeString = "pronunciation";
            } else if (taskType == 37) {
                typeString = "videohtml";
            } else if (taskType == 38) {
                typeString = "dubbinggame";
            }else if (taskType == 40) {
                typeString = "wordmemegame";
            }else if (taskType == 41) {
                typeString = "speedgame";
            } else if (taskType == 43) {
                typeString = "chatbot";
            } else if (taskType == 44) {
                typeString = "helloenglishplus";
            } else if (taskType == 45) {
                typeString = "quizathon";
            } else if (taskType == 46) {
                typeString = "spellathon";
            } else if (taskType == 47) {
                typeString = "midassessment";
            } else if (taskType == 48) {
                typeString = "postassessment";
            }  else if (taskType == 39) {
                typeString = "course_test";
            } else {
                typeString = "lesson";
            }

            mLevels = LevelTask.getLevelsForTaskType(null, org, typeString);
        }

        // First pass, units in order: unit keys are taken as 1 to size, and a missing key is
        // skipped by the null check.
        for (int i = 0; i < mLevels.size(); i++) {
            ArrayList<LevelTask> unitTasks = mLevels.get(i + 1);
            if (unitTasks != null) {
                for (int j = 0; j < unitTasks.size(); j++) {
                    LevelTask levelTask = unitTasks.get(j);
                    int lessonNumber = levelTask.lessonNumber;
                    String taskTypeString = levelTask.type;
                    // The type is recomputed from each level task's own type string, so it may
                    // differ from the requested taskType.
                    int nTaskType = getTaskTypeForTypeString(lessonNumber, taskTypeString, org);
                    Log.d("ServerHW1", "_task type is "+nTaskType+" ; "+lessonNumber+" ; "+org);

                    // Completion is checked under the task id when it is valid, else under the
                    // lesson number; the duplicate and cap checks below use the lesson number.
                    boolean isCompleted = isTaskCompletd(mContext, CAUtility.isValidString(levelTask.taskId) ? Integer.valueOf(levelTask.taskId) : lessonNumber, nTaskType, org);

                    Log.d("ServerHW1", " isCompleted is "+isCompleted);
                    // The first task that is not completed, has a non-negative type and number, is
                    // not already in the new array and is under its cap is returned.
                    if (!isCompleted && nTaskType >= 0 && lessonNumber >= 0 && (!isTaskPresentAlready(lessonNumber, nTaskType, org, newHwJArray) && !isMaximumCompletionExhausted(mContext, nTaskType, lessonNumber, maxTappedCount))) {
                        try {
                            jsonObject.put("taskNumber", lessonNumber);
                            jsonObject.put("taskType", nTaskType);
                            jsonObject.put("passingPercent", 0);
                            jsonObject.put("bonusCoins", nBonusCoins);
                            jsonObject.put("taskCompleted", false);
                            jsonObject.put("organization", org);
                            jsonObject.put("si", smallIcon);
                            jsonObject.put("liwithlogo", mediumSizeIcon);
                            jsonObject.put("bg1", bg1);
                            jsonObject.put("bg2", bg2);
                            jsonObject.put("textColor", textColor);
                            jsonObject.put("impressionURL", impressionURL);
                            jsonObject.put("bbi", bbi);
                            jsonObject.put("bbi_scaleType", bbiScaleType);
                            jsonObject.put("bbi_description_color", bbiDescriptionColor);
                            jsonObject.put("bbi_title_color", bbititleColor);
                            jsonObject.put("impressionDimenshion", impressionDimen);
                            jsonObject.put("bottomText", bottomText);
                            jsonObject.put("logo", logo);
                            jsonObject.put("h", topTextDescription);
                            jsonObject.put("sh", bottomTextDescription);
                            jsonObject.put("ct", callOFActionDesc);
                            jsonObject.put("mCnt", maxTappedCount);
                            jsonObject.put("li_alpha", li_alpha);
                            jsonObject.put("li_scale", li_Scale);
                            jsonObject.put("tileType", tileType);
                            jsonObject.put("isAnimated", 0);
                            Preferences.put(mContext, "AUTO_INCREMENTED_TILE_ID", Preferences.get(mContext, "AUTO_INCREMENTED_TILE_ID", 1) + 1);
                            jsonObject.put("tileId", Preferences.get(mContext, "AUTO_INCREMENTED_TILE_ID", 1));
                            // This second put replaces the tileType passed in, so the returned
                            // tile carries oldHWTileType.
                            jsonObject.put("tileType", "oldHWTileType");
                            jsonObject.put("isAnimated", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                }
            }
        }

        // No incomplete task found: try each unit once in random order until a task fits
        Random random = new Random();
        // Units 1 to size are shuffled so each is tried once in random order.
        ArrayList<Integer> randomUnits = new ArrayList<>();
        for (int u = 1; u <= mLevels.size(); u++) {
            randomUnits.add(u);
        }
        Collections.shuffle(randomUnits, random);
        for (int mRandomUnit : randomUnits) {
            ArrayList<LevelTask> unitTasks = mLevels.get(mRandomUnit);

            Log.d("DEbugNewGame", "unitTasks is : " + unitTasks);
            if (unitTasks != null) {
                for (int j = 0; j < unitTasks.size(); j++) {
                    LevelTask levelTask = unitTasks.get(j);
                    int task = levelTask.lessonNumber;
                    Log.d("DEbugNewGame", "2 taskNum: " + task);
                    String typeString1 = levelTask.type;
                    Log.d("DEbugNewGame", "3: typeString " + typeString1);
                    int nTaskType = getTaskTypeForTypeString(task, typeString1, org);

                    Log.d("DEbugNewGame", "4: type  " + nTaskType);
                    // This pass drops the completion check, so a completed task may be returned
                    // here when no incomplete one was found.
                    if (nTaskType >= 0 && task >= 0 && (!isTaskPresentAlready(task, nTaskType, org, newHwJArray) && !isMaximumCompletionExhausted(mContext, nTaskType, task, maxTappedCount))) {
                        try {
                            jsonObject.put("taskNumber", task);
                            jsonObject.put("taskType", nTaskType);
                            jsonObject.put("passingPercent", 0);
                            jsonObject.put("bonusCoins", nBonusCoins);
                            jsonObject.put("taskCompleted", false);
                            jsonObject.put("organization", org);
                            jsonObject.put("si", smallIcon);
                            jsonObject.put("liwithlogo", mediumSizeIcon);
                            jsonObject.put("bg1", bg1);
                            jsonObject.put("bg2", bg2);
                            jsonObject.put("textColor", textColor);
                            jsonObject.put("impressionURL", impressionURL);
                            jsonObject.put("bbi", bbi);
                            jsonObject.put("bbi_scaleType", bbiScaleType);
                            jsonObject.put("bbi_title_color", bbititleColor);
                            jsonObject.put("bbi_description_color", bbiDescriptionColor);
                            jsonObject.put("impressionDimenshion", impressionDimen);
                            jsonObject.put("bottomText", bottomText);
                            jsonObject.put("logo", logo);
                            jsonObject.put("h", topTextDescription);
                            jsonObject.put("sh", bottomTextDescription);
                            jsonObject.put("ct", callOFActionDesc);
                            jsonObject.put("mCnt", maxTappedCount);
                            jsonObject.put("li_alpha", li_alpha);
                            jsonObject.put("li_scale", li_Scale);
                            jsonObject.put("tileType", tileType);
                            jsonObject.put("isAnimated", 0);
                            Preferences.put(mContext, "AUTO_INCREMENTED_TILE_ID", Preferences.get(mContext, "AUTO_INCREMENTED_TILE_ID", 1) + 1);
                            jsonObject.put("tileId", Preferences.get(mContext, "AUTO_INCREMENTED_TILE_ID", 1));
                            jsonObject.put("tileType", "oldHWTileType");
                            jsonObject.put("isAnimated", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                }
            }
        }
        // Empty when no unit yields a usable task; trimHomeWorkObjectAsNeeded then drops the
        // entry.
        return jsonObject;
    }

    /**
     * Tells whether a task has reached its completion cap; a cap of -1 means none. A cap of 2 with
     * 2 stored completions gives true, with 1 gives false. The stored count is per type and
     * number, with no organization.
     */
    public static boolean isMaximumCompletionExhausted(Context mContext, int tskType, int taskNumber, int maxTappedCount) {
        Log.d("MAxCount", "maxXount before is "+maxTappedCount);
        if (maxTappedCount == -1)
            return false;

        boolean isMaxCount = false;
        DatabaseInterface databaseInterface = new DatabaseInterface(mContext);
        int localMaxCount = databaseInterface.getHomeworkTaskCompletionCountForLevel(tskType, taskNumber);
        Log.d("MAxCount", "CompletionCounyt is "+localMaxCount);
        // The comparison is "at least", so the cap is the number of allowed completions.
        if (localMaxCount >= maxTappedCount) {
            return true;
        }

        return isMaxCount;
    }

    /**
     * Picks a title string resource by task type, formatted with the lesson number for lessons,
     * several games and type 51. In nextStrip mode a title from today's stored homework tile
     * overrides it.
     */
    public static String getHomeworkTitle(Context mContext, int taskType, int lessonNumber, String mode) {
        String title;
        if (taskType == 0) {
            title = String.format(Locale.US, mContext.getString(R.string.study_lesson), lessonNumber);
        } else if (taskType == 1 || taskType == 2 || taskType == 3 || taskType == 21 || taskType == 12) {
            title = String.format(Locale.US, mContext.getString(R.string.play_game), lessonNumber);
        } else if (taskType == 20 || taskType == 4 || taskType == 6) {
            title = mContext.getString(R.string.read_article);
        } else if (taskType == 9) {
            title = mContext.getString(R.string.listen_audio);
        } else if (taskType == 8 || taskType == 37) {
            title = mContext.getString(R.string.watch_video);
        } else if (taskType == 19) {
            title = mContext.getString(R.string.view_resume);
        } else if (taskType == 15) {
            title = mContext.getString(R.string.resume_feedback);
        } else if (taskType == 16) {
            title = mContext.getString(R.string.view_coverletter);
        } else if (taskType == 17) {
            title = mContext.getString(R.string.record_getReviewed);
        } else if (taskType == 18) {
            title = mContext.getString(R.string.mock_interview);
        } else if (taskType == 10) {
            title = mContext.getString(R.string.play_flip_game_homework);
        } else if (taskType == 13) {
            title = mContext.getString(R.string.play_succint_homework);
        } else if (taskType == 14) {
            title = mContext.getString(R.string.pronunciation_game_title);
        } else if (taskType == 22) {
            title = mContext.getString(R.string.fast_reading_game_homework_title);
        } else if (taskType == 23) {
            title = mContext.getString(R.string.synonym_game_homework_title);
        } else if (taskType == 24) {
            title = mContext.getString(R.string.multi_news_homework_title);
        } else if (taskType == 25) {
            title = mContext.getString(R.string.description_game_title);
        }else if(taskType == 26){
            title = mContext.getString(R.string.readnrepeatgame);
        }else if(taskType == 27){
            title = mContext.getString(R.string.listennrepeatgame);
        } else if (taskType == 38) {
            title = String.format(Locale.US, mContext.getString(R.string.play_game), lessonNumber);
        } else if (taskType == 40) {
            title = mContext.getString(R.string.memory_game_hw);
        }  else if (taskType == 41) {
            title = mContext.getString(R.string.speed_game_hw);
        } else if (taskType == 43) {
            title = mContext.getString(R.string.listennrepeatgame);
        }else if (taskType == 44) {
            title = mContext.getString(R.string.plustask_subtitle);
        }else if (taskType == 46) {
            title = mContext.getString(R.string.multiplayer_hw_title);
        }else if (taskType == 45) {
            title = mContext.getString(R.string.multiplayer_hw_title);
        } else if (taskType == 47) {
            title = mContext.getString(R.string.mid_assessment_title);
        } else if (taskType == 48) {
            title = mContext.getString(R.string.post_assessment_title);
        } else if (taskType == 49) {
            title = mContext.getString(R.string.take_live_class);
        } else if (taskType == 51) {
            title = String.format(Locale.US, mContext.getString(R.string.study_unit), lessonNumber);
        } else if (taskType == 39) {
            title = mContext.getString(R.string.take_test);
        } else {
            title = String.format(Locale.US, mContext.getString(R.string.study_lesson), lessonNumber);
        }

        Log.d("HeadingHW", taskType+" ; "+lessonNumber + " ; "+title);

        // overriding stored title if available
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String formattedDate = sdf.format(cal.getTime());
            JSONObject hwObject = new JSONObject(Preferences.get(mContext, "DAILY_HOMEWORK", "{}"));
            JSONArray hwArray = new JSONArray();
            // Stored homework is used only when it is dated today; otherwise the empty array means
            // no override.
            if (hwObject.has("HW") && hwObject.has("HomeWorkId") && formattedDate.equals(hwObject.getString("HomeWorkId"))) {
                hwArray = hwObject.getJSONArray("HW");

            }
            // mode must not be null, since equals is called on it and only JSONException is
            // caught.
            if (mode.equals("nextStrip")) {
                for (int i = 0; i < hwArray.length(); i++) {
                    JSONObject oldObj = hwArray.getJSONObject(i);
                    int objTaskID = oldObj.getInt("taskNumber");
                    int objTaskType = Integer.valueOf(oldObj.getString("taskType"));

                    // The loop does not break, so the last matching tile wins; its bottomText is
                    // preferred over h, and when both are empty the resource title stays.
                    if (objTaskID == lessonNumber && objTaskType == taskType) {
                        String bottomText = oldObj.optString("bottomText");
                        if (!TextUtils.isEmpty(bottomText)) {
                            title = bottomText;
                        } else {
                            String h = oldObj.optString("h");
                            if (!TextUtils.isEmpty(h)) {
                                title = h;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return title;
    }

    /**
     * Picks the call-to-action text for a task type; unlisted types return an empty string.
     */
    public static String getHomeworkCategory(Context mContext, int taskType, int lessonNumber) {
        String category;
        if (taskType == 0) {
            category = mContext.getString(R.string.call_to_action_study);
        } else if (taskType == 1 || taskType == 2 || taskType == 3 || taskType == 21 || taskType == 12 || taskType == 38 || taskType == 40 || taskType == 41 || taskType == 43 || taskType == 46 || taskType == 45 || taskType == 47 || taskType == 48 || taskType == 39) {
            category = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 20 || taskType == 4 || taskType == 6) {
            category = mContext.getString(R.string.call_to_action_study);
        } else if (taskType == 9) {
            category = mContext.getString(R.string.call_to_action_audio);
        } else if (taskType == 8 || taskType == 37) {
            category = mContext.getString(R.string.call_to_action_video);
        } else if (taskType == 19) {
            category = mContext.getString(R.string.call_to_action_read);
        } else if (taskType == 15) {
            category = mContext.getString(R.string.call_to_action_read);
        } else if (taskType == 16) {
            category = mContext.getString(R.string.call_to_action_read);
        } else if (taskType == 17) {
            category = mContext.getString(R.string.call_to_action_read);
        } else if (taskType == 18) {
            category = mContext.getString(R.string.call_to_action_read);
        } else if (taskType == 10) {
            category = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 13) {
            category = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 14) {
            category = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 22) {
            category = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 23) {
            category = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 24) {
            category = mContext.getString(R.string.call_to_action_read);
        } else if (taskType == 25) {
            category = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 26) {
            category = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 27) {
            category = mContext.getString(R.string.call_to_action_play);
        } else {
            category = "";
        }

        Log.d("HeadingHW", taskType+" ; "+lessonNumber + " ; "+category);

        return category;
    }

    /**
     * Builds the local file path for a tile image from the app files directory, a folder chosen by
     * type and the image name appended as given. For example type 2 and x.png give the files
     * directory followed by /Taco/x.png; unlisted types use /NewGame/.
     */
    public static String getHomeworkImageSavePath(Context mContext, int taskType, int lessonNumber, String imageurl) {
        String folderName;
        if (taskType == 1) {
            folderName = "/Sangria/";
        } else if (taskType == 2) {
            folderName = "/Taco/";
        } else if (taskType == 3 || taskType == 21 || taskType == 43) {
            folderName = "/ConversationGame/";
        } else if (taskType == 9) {
            folderName = "/Audios/";
        } else if (taskType == 8 || taskType == 37) {
            folderName = "/Videos/";
        } else if (taskType == 10) {
            folderName = "/FlipGame/";
        } else if (taskType == 22) {
            folderName = "/FastReadingGame/";
        } else if (taskType == 6 || taskType == 24) {
            folderName = "/NewsImages/";
        } else if (taskType == 4) {
            folderName = "/Article Meaning/";
        } else if (taskType == 38) {
            folderName = "/Dubbing/";
        } else if (taskType == 40) {
            folderName = "/MemoryGame/";
        } else if (taskType == 41) {
            folderName = "/SpeedGame/";
        } else if (taskType == 45) {
            folderName  = "/Quizathon/";
        } else if (taskType == 46) {
            folderName = "/Spellathon/";
        } else if (taskType == 47) {
            folderName = "/MidAssessment/";
        } else if (taskType == 48) {
            folderName = "/PostAssessment/";
        } else {
            folderName = "/NewGame/";
        }
        Log.d("ImageHWnew", " Image Big " + taskType+" ; "+lessonNumber + " ; "+folderName);

        String savePath = mContext.getFilesDir() + folderName + imageurl;
        Log.d("ImageHWnew", "savePath si " + savePath);

        return savePath;
    }

    /**
     * Builds a tile subtitle from the lesson title, a string resource or database data, depending
     * on the type; unlisted types return an empty string.
     */
    public static String getHomeworkDescription(Context mContext, int taskType, int lessonNumber, int organization) {
        Log.d("DEscriptionHW", "taskType "+taskType + " ; "+lessonNumber);
        DatabaseInterface databaseInterface = new DatabaseInterface(mContext);
        Defaults defaults = Defaults.getInstance(mContext);
        Lesson lesson;

        // Advanced courses look the lesson up in their own course; other organizations and the
        // core course use the default course id.
        if (organization != 0) {
            //Advanced Courses
            if (CAAdvancedCourses.isAdvanceCourse(organization)) {
                lesson = Lesson.get(lessonNumber, CAAdvancedCourses.getCourseId(organization), organization);
            } else {
                lesson = Lesson.get(lessonNumber, defaults.courseId, organization);
            }
        } else {
            lesson = Lesson.get(lessonNumber, defaults.courseId, 0);
        }

        String description = "";
        String lessonTitle = "";
        // With no lesson found the title stays empty, and the formatted strings below receive that
        // empty title.
        if(lesson != null) {
            lessonTitle = lesson.getLessonTitle();
        }
        if(taskType == 0 || taskType == 20 || taskType == 51) {
            Log.d("DEscriptionHW", "Inside article conditioi  ");
            description = lessonTitle;
        } else if (taskType == 1) {
            // Sangria text starts from the default resource and switches to the campaign text when
            // a named campaign is live and this lesson is eligible; a non-empty hwDesc then
            // replaces that text. The result is formatted with the lesson title.
            String campaignString = mContext.getString(R.string.homework_desc_sangria);
            String sangriaCampaignInfo = Preferences.get(mContext, "KEY_SANGRIA_CAMPAIGN_INFO", "{}");
            try {
                JSONObject campaignObj = new JSONObject(sangriaCampaignInfo);
                String campaignName = campaignObj.optString("campaignName");
                String startDateValue = campaignObj.optString("startDateVal");
                String endDateValue = campaignObj.optString("endDateVal");
                String hwDesc = campaignObj.optString("hwDesc");

                // checkIfBannerExpired returns false for empty dates, so a named campaign with no
                // dates counts as live.
                boolean isCampaignExpired = checkIfBannerExpired(startDateValue, endDateValue);
                boolean isEligible = checkIfSAngriaCampaignELigible(""+lessonNumber, campaignObj);

                if (!isCampaignExpired && !TextUtils.isEmpty(campaignName) && isEligible) {
                    campaignString = mContext.getString(R.string.homework_desc_sangria_parle);

                    if (!TextUtils.isEmpty(hwDesc)) {
                        campaignString = hwDesc;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            description = String.format(Locale.US, campaignString, lessonTitle);
        } else if (taskType == 2) {
            String tacoString = mContext.getString(R.string.homework_desc_taco);
            description = String.format(Locale.US, tacoString, lessonTitle);
        } else if (taskType == 3 || taskType == 21 || taskType == 12 || taskType == 43) {
            String conversationString = mContext.getString(R.string.homework_desc_conversation);
            description = String.format(Locale.US, conversationString, lessonTitle);
        } else if (taskType == 38) {
            String dubbingString = mContext.getString(R.string.homework_desc_dubbing);
            description = String.format(Locale.US, dubbingString, lessonTitle);
        } else if (taskType == 40) {
            description = mContext.getString(R.string.memory_game_hw);
        } else if (taskType >= 15 && taskType <= 19) {
            int mCourseId = CAAdvancedCourses.getCourseId(organization);
            try {
                ArrayList<Snippet> mCourseLessons = Snippet.list(null, mCourseId, organization);
                for (int i = 0; i < mCourseLessons.size(); i++) {
                    Snippet mGroupLesson = mCourseLessons.get(i);
                    if (lessonNumber == mGroupLesson.id) {
                        lessonTitle = mGroupLesson.desc;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            description = lessonTitle;
        } else if (taskType == 4) {
            Log.d("TileStyle", "id is "+lessonNumber);
            // Type 4 uses the title of the article with this id; an empty result makes
            // getJSONObject throw and leaves the description empty.
            JSONArray artArr = databaseInterface.getArticleCompleteDataOfIdFromTable(String.valueOf(lessonNumber), "english");
            Log.d("TileStyle", "4:  TRy artArr "+artArr);
            try {
                description = artArr.getJSONObject(0).getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (taskType == 9 || taskType == 8 || taskType == 37) {
            description = lessonTitle;
        } else if (taskType == 10) {
            description = mContext.getString(R.string.flip_game_homework_description);
        } else if (taskType == 13) {
            description = mContext.getString(R.string.succinct_game_homework_description);
        }  else if (taskType == 14) {
            description = mContext.getString(R.string.pronunciation_game_homework_description);
        } else if (taskType == 22) {
            description = mContext.getString(R.string.fast_reading_game_homework_description);
        } else if (taskType == 23) {
            description = mContext.getString(R.string.synonym_game_homework_description);
        } else if (taskType == 24) {
            description = mContext.getString(R.string.multi_news_homework_description);
        } else if (taskType == 25) {
            String lang = "english";
            // Type 25 reads its title from the description game table, with the same empty
            // fallback.
            JSONArray artArr = DescriptionGameDB.getArticleCompleteDataOfIdFromTable(lessonNumber, lang, null);
            try {
                description = artArr.getJSONObject(0).getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (taskType == 26) {
            description = "Read and repeat";
        }else if (taskType == 27) {
            description = "Listen and repeat";
        } else if (taskType == 41) {
            description = mContext.getString(R.string.speed_game_hw_subtitle);
        } else if (taskType == 44) {
            description = mContext.getString(R.string.plustask_subtitle);
        } else if (taskType == 45) {
            description = mContext.getString(R.string.multiplayer_quiz_subtitle);
        } else if (taskType == 46) {
            description = mContext.getString(R.string.multiplayer_spell_subtitle);
        } else if (taskType == 47) {
            description = mContext.getString(R.string.assessment_sub_title);
        } else if (taskType == 48) {
            description = mContext.getString(R.string.assessment_sub_title);
        }
        Log.d("DEscriptionHW", taskType+" ; "+lessonNumber + " ; "+description);

        return description;
    }

    /**
     * Picks a drawable id for the small tile image by type; lessons may use an image mapped to
     * their lesson number.
     */
    public static int getHomeworkSmallImageDefaultPlaceHolder(Context mContext, int taskType, int lessonNumber) {
        // This default survives only for types 45 to 48 and 39, whose branch below sets nothing;
        // every other branch overwrites it.
        int smallImage = R.drawable.controller;
        if (taskType == 0) {
            JSONObject resultObject = new JSONObject();
            try {
                // The mapping has a Lesson object keyed by lesson number, each entry with an
                // imagename naming a drawable.
                resultObject = CAUtility.getLessonImageMappings(mContext);
                resultObject = resultObject.getJSONObject("Lesson");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Lessons fall back to b2b_lesson when the mapping cannot be read or lacks this
            // number.
            smallImage  = R.drawable.b2b_lesson;
            if (resultObject.has("" + lessonNumber)) {
                try {
                    // getIdentifier returns 0 when no drawable has that name, and that 0 is
                    // returned as is.
                    int resId = mContext.getResources().getIdentifier(resultObject.getJSONObject("" + lessonNumber).getString("imagename"), "drawable", mContext.getPackageName());
                    smallImage = resId;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (taskType == 1) {
            smallImage = R.drawable.cutting_chai_icon;
        } else if (taskType == 2) {
            smallImage = R.drawable.spelling_game_icon;
        } else if (taskType == 3 || taskType == 21 || taskType == 12 || taskType == 38 || taskType == 43) {
            smallImage = R.drawable.conversation_game_icon;
        } else if (taskType == 41) {
            // Type 41 shows the badge of the user's pro plan.
            smallImage = CAProUtility.getAppropriateProPlanBadge(mContext);
        } else if (taskType == 9) {
            smallImage = R.drawable.b2b_audio;
        } else if (taskType == 8 || taskType == 37) {
            smallImage = R.drawable.b2b_video;
        } else if (taskType == 10) {
            smallImage = R.drawable.flip_circular;
        } else if (taskType == 13) {
            smallImage = R.drawable.succinct_circular;
        }  else if (taskType == 14) {
            smallImage = R.drawable.pronunciation_circular;
        } else if (taskType == 22) {
            smallImage = R.drawable.fast_reading_circular;
        } else if (taskType == 24) {
            smallImage = R.drawable.home_page_news;
        } else if (taskType == 46 || taskType == 45 || taskType == 47 || taskType == 48 || taskType == 39) {
        } else if (taskType == 49) {
            smallImage = R.drawable.class_si_rounded;
        } else {
            smallImage = R.drawable.chart_png;
        }

        return smallImage;
    }

    /**
     * Returns call-to-action text for a type, the same choice as getHomeworkCategory except that
     * 38 and 40 get an empty string here.
     */
    public static String getHomeworkBigImageDefaultPlaceHolder(Context mContext, int taskType, int lessonNumber) {
        String actionText;
        if (taskType == 0) {
            actionText = mContext.getString(R.string.call_to_action_study);
        } else if (taskType == 1 || taskType == 2 || taskType == 3 || taskType == 21 || taskType == 12 || taskType == 41 || taskType == 43 || taskType == 45 || taskType == 46 || taskType == 47 || taskType == 48 || taskType == 39) {
            actionText = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 20 || taskType == 4 || taskType == 6) {
            actionText = mContext.getString(R.string.call_to_action_study);
        } else if (taskType == 9) {
            actionText = mContext.getString(R.string.call_to_action_audio);
        } else if (taskType == 8 || taskType == 37) {
            actionText = mContext.getString(R.string.call_to_action_video);
        } else if (taskType == 19) {
            actionText = mContext.getString(R.string.call_to_action_read);
        } else if (taskType == 15) {
            actionText = mContext.getString(R.string.call_to_action_read);
        } else if (taskType == 16) {
            actionText = mContext.getString(R.string.call_to_action_read);
        } else if (taskType == 17) {
            actionText = mContext.getString(R.string.call_to_action_read);
        } else if (taskType == 18) {
            actionText = mContext.getString(R.string.call_to_action_read);
        } else if (taskType == 10) {
            actionText = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 13) {
            actionText = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 14) {
            actionText = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 22) {
            actionText = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 23) {
            actionText = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 24) {
            actionText = mContext.getString(R.string.call_to_action_read);
        } else if (taskType == 25) {
            actionText = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 26) {
            actionText = mContext.getString(R.string.call_to_action_play);
        } else if (taskType == 27) {
            actionText = mContext.getString(R.string.call_to_action_play);
        } else {
            actionText = "";
        }
        Log.d("HeadingHW", taskType+" ; "+lessonNumber + " ; "+actionText);

        return actionText;
    }

    /**
     * Chooses a core-course level for a game placeholder. A level already picked for a lesson tile
     * whose second or third task is this game wins; otherwise sangria takes any level,
     * conversation a conversation level and other games a level from the rest.
     */
    public static int getGamesIntelligentLevel(Context mContext, ArrayList<Integer> lessonTaskArray, ArrayList<Integer> gameTaskArray, int taskType, int currentLevel) {
        Log.d("ServerHW1", "getGamesIntelligentLevel "+taskType);
        Log.d("ServerHW1", "getGamesIntelligentLevel  level "+currentLevel);
        DailyTask dailyTask = new DailyTask(mContext);
        int mCurrentLevel = currentLevel;
        Log.d("ServerHW1", "getGamesIntelligentLevel mCurr "+mCurrentLevel);

        // Random.nextInt needs a positive bound, so the random picks below need maxLessons above 0
        // and a non-empty list for the chosen game.
        int maxLessons = Lesson.getNumberOfLessons(Defaults.getInstance(mContext).courseId, 0);
        Log.d("ServerHW1", "getGamesIntelligentLevel  maxLessons "+maxLessons);
        ArrayList<Integer> conversationArrayList = new ArrayList<>();
        ArrayList<Integer> jumbleArrayList = new ArrayList<>();

        // Conversation levels are the positive entries of CAUtility.coinsMapping; every other
        // value from 0 to maxLessons - 1 goes to the jumble list. For example maxLessons 5 and
        // conversation levels 2 and 4 give a jumble list of 0, 1 and 3.
        Integer[] conversationLevelsDay = CAUtility.coinsMapping;
        for (int i = 0; i < conversationLevelsDay.length; i++) {
            int value = conversationLevelsDay[i];
            if (value > 0) {
                conversationArrayList.add(value);
            }
        }

        Log.d("ServerHW1", "getGamesIntelligentLevel conversationArrayList "+conversationArrayList);

        for (int i = 0; i < maxLessons; i++) {
            if (!conversationArrayList.contains(i)) {
                jumbleArrayList.add(i);
            }
        }

        Log.d("ServerHW1", "getGamesIntelligentLevel jumbleArrayList "+jumbleArrayList);

        // Prefer a lesson already in the homework whose level contains this game type
        for (int i = lessonTaskArray.size() - 1; i >= 0; i--) {
            // Scans from the most recently chosen lesson backwards and skips levels a game already
            // uses.
            int levelVal = lessonTaskArray.get(i);
            if (!gameTaskArray.contains(levelVal)) {
                Level level = dailyTask.getLevel(levelVal, 0);
                Task[] tasks = level.getTasks();
                // Index 1 and 2 are the second and third tasks of the level.
                if (tasks[1].getTaskType() == taskType || tasks[2].getTaskType() == taskType) {
                    Log.d("ServerHW1", "Sang return " + levelVal);
                    return levelVal;
                }
            }
        }

        Random random = new Random();
        int nextLevel;
        if (taskType == 1) {
            // Sangria takes a uniform random level from 1 to maxLessons.
            nextLevel = random.nextInt(maxLessons) + 1;
            Log.d("ServerHW1", "Sang return  2 "+mCurrentLevel);
        } else if (taskType == 3) {
            nextLevel = conversationArrayList.get(random.nextInt(conversationArrayList.size()));
            Log.d("ServerHW1", "Sang return 3 "+nextLevel);
        } else {
            nextLevel = jumbleArrayList.get(random.nextInt(jumbleArrayList.size()));
            Log.d("ServerHW1", "Sang return  4 "+nextLevel);
        }
        Log.d("ServerHW1", "getGamesIntelligentLevel  return Level is "+nextLevel);
        return nextLevel;
    }

    /**
     * Returns a game pick as taskType and taskNumber with a fresh tileId, or only the tileId when
     * nothing fits. It tries the given level, then a random unit when the array has no core
     * lesson, then each core lesson tile in the array; each try flips a coin between the level's
     * third task type and type 1 and gives up that try if the chosen game is already present.
     */
    public static JSONObject getGameAsHomeworkForLevel(Context mContext, int organization, JSONArray newHwArray, int nLesson) {
        Log.d("ServerHW1", "getGameAsHomeworkForLevel 1: " + newHwArray);
        Defaults mDefaults = Defaults.getInstance(mContext);
        DailyTask dailytask = new DailyTask(mContext, mDefaults);
        JSONObject arrObj = new JSONObject();

        // The tile id counter advances even when the result is discarded.
        Preferences.put(mContext, "AUTO_INCREMENTED_TILE_ID", Preferences.get(mContext, "AUTO_INCREMENTED_TILE_ID", 1) + 1);
        int nTileID = Preferences.get(mContext, "AUTO_INCREMENTED_TILE_ID", 1);
        try {
            arrObj.put("tileId", nTileID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (nLesson > 0) {
            try {
                Level level = dailytask.getLevel(nLesson, organization);
                Task[] tasks = level.getTasks();

                // 1 or 2 with equal chance; only the chosen game is tried, not the other.
                int nRandNum = new Random().nextInt(2) + 1;
                Log.d("ServerHW1", "getGameAsHomeworkForLevel 3 randomNum is : " + nRandNum);

                if (nRandNum == 2) {
                    int typ = tasks[2].getTaskType();
                    boolean h = isGameAlreadyPresentInHW(nLesson, typ, organization, newHwArray);
                    Log.d("ServerHW1", "getGameAsHomeworkForLevel 4 st: " + h);

                    if(!h) {
                        arrObj.put("taskNumber", nLesson);
                        arrObj.put("taskType", typ);
                        return arrObj;
                    }
                }

                if (nRandNum == 1) {
                    int typ = 1;
                    boolean h = isGameAlreadyPresentInHW(nLesson, typ, organization, newHwArray);
                    Log.d("ServerHW1", "getGameAsHomeworkForLevel 5 st is : " + h);

                    if(!h) {
                        arrObj.put("taskNumber", nLesson);
                        arrObj.put("taskType", typ);
                        return arrObj;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs only when no core lesson with a positive number is in the array.
        if (!isHwHasLesson(newHwArray)) {
            try {
                SparseArray<ArrayList<LevelTask>> mLevels = LevelTask.get(null, organization);

                int nLessonNumber = nLesson;
                Random random = new Random();
                // Picks a random unit from 1 to size; the loop leaves the number of the unit's
                // last task, or nLesson when the unit is missing.
                int mRandomUnit = random.nextInt(mLevels.size()) + 1;
                ArrayList<LevelTask> unitTasks = mLevels.get(mRandomUnit);
                if (unitTasks != null) {
                    for (int j = 0; j < unitTasks.size(); j++) {
                        LevelTask levelTask = unitTasks.get(j);
                        nLessonNumber = levelTask.lessonNumber;
                    }
                }

                Level level = dailytask.getLevel(nLessonNumber, organization);
                Task[] tasks = level.getTasks();

                int nRandNum = random.nextInt(2) + 1;
                Log.d("ServerHW1", "getGameAsHomeworkForLevel 3 randomNum is : " + nRandNum);

                if (nRandNum == 2) {
                    int typ = tasks[2].getTaskType();
                    boolean h = isGameAlreadyPresentInHW(nLessonNumber, typ, organization, newHwArray);
                    Log.d("ServerHW1", "getGameAsHomeworkForLevel 4 st: " + h);

                    if(!h) {
                        arrObj.put("taskNumber", nLessonNumber);
                        arrObj.put("taskType", typ);
                        return arrObj;
                    }
                }

                if (nRandNum == 1) {
                    int typ = 1;
                    boolean h = isGameAlreadyPresentInHW(nLessonNumber, typ, organization, newHwArray);
                    Log.d("ServerHW1", "getGameAsHomeworkForLevel 5 st is : " + h);

                    if(!h) {
                        arrObj.put("taskNumber", nLessonNumber);
                        arrObj.put("taskType", typ);
                        return arrObj;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < newHwArray.length(); i++) {
            try {
                JSONObject obj = newHwArray.getJSONObject(i);
                int nTaskType = obj.getInt("taskType");
                int nTasknumber = obj.getInt("taskNumber");
                int nOrg = obj.getInt("organization");
                Log.d("ServerHW1", "getGameAsHomeworkForLevel 2: "+nTaskType+" ; "+nTasknumber+"; "+nOrg);

                // Only core-course lesson tiles (organization 0) are used to derive a game here.
                if (nTaskType == 0 && nOrg == 0) {
                    Level level = dailytask.getLevel(nTasknumber, organization);
                    Task[] tasks = level.getTasks();

                    int nRandNum = new Random().nextInt(2) + 1;
                    Log.d("ServerHW1", "getGameAsHomeworkForLevel 3 randomNum is : " + nRandNum);

                    if (nRandNum == 2) {
                        int typ = tasks[2].getTaskType();
                        boolean h = isGameAlreadyPresentInHW(nTasknumber, typ, organization, newHwArray);
                        Log.d("ServerHW1", "getGameAsHomeworkForLevel 4 st: " + h);

                        if(!h) {
                            arrObj.put("taskNumber", nTasknumber);
                            arrObj.put("taskType", typ);
                            return arrObj;
                        }
                    }

                    if (nRandNum == 1) {
                        int typ = 1;
                        boolean h = isGameAlreadyPresentInHW(nTasknumber, typ, organization, newHwArray);
                        Log.d("ServerHW1", "getGameAsHomeworkForLevel 5 st is : " + h);

                        if(!h) {
                            arrObj.put("taskNumber", nTasknumber);
                            arrObj.put("taskType", typ);
                            return arrObj;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("ServerHW1", "getGameAsHomeworkForLevel 6 arrObj: " + arrObj);
        // With only tileId present, the getInt for taskType in trimHomeWorkObjectAsNeeded throws
        // and no tile is added.
        return arrObj;
    }

    /**
     * Tells whether the array holds a core-course lesson tile with a positive number; entries
     * without an organization key are skipped because getInt throws on them.
     */
    public static boolean isHwHasLesson(JSONArray newHwJArray) {
        boolean isHavingLesson = false;

        for (int i = 0; i < newHwJArray.length(); i++) {
            try {
                JSONObject obj = newHwJArray.getJSONObject(i);
                int nTaskType = obj.getInt("taskType");
                int nTasknumber = obj.getInt("taskNumber");
                int nOrg = obj.getInt("organization");
                Log.d("ServerHW1", " isHwHasLessongetGameAsHomeworkForLevel 2: " + nTaskType + " ; ; " + nOrg+" ; objTakNum "+nTasknumber);

                if (nTaskType == 0 && nOrg == 0 && nTasknumber > 0) {
                    Log.d("ServerHW1", "has Lesson - true");
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("ServerHW1", "has Lesson val - "+isHavingLesson);
        return isHavingLesson;
    }

    /**
     * Same match as isTaskPresentAlready, but taskType is read with getInt and the scan stops at
     * the first hit.
     */
    public static boolean isGameAlreadyPresentInHW(int nLessonNumber, int typ, int organization, JSONArray newHwArray) {
        Log.d("TAMCD", "isGameAlreadyPresentInHW 1: "+newHwArray);

        boolean isPresent = false;
        for (int i = 0; i < newHwArray.length(); i++) {
            try {
                JSONObject obj = newHwArray.getJSONObject(i);
                Log.d("TAMCD", "isGameAlreadyPresentInHW 2: "+obj);
                int objTaskType = obj.getInt("taskType");
                int objTaskNumber = obj.getInt("taskNumber");
                int objOrg = obj.optInt("organization", 0);
                Log.d("TAMCD", "isGameAlreadyPresentInHW 2: "+objTaskType+"; "+objTaskNumber+" ; "+objOrg);

                if (nLessonNumber == objTaskNumber && typ == objTaskType && organization == objOrg) {
                    isPresent = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isPresent;
    }

    /**
     * Adds the task built by buildHomeworkTask unless it is completed, which yields an empty
     * object, and returns the same array it was given.
     */
    public static JSONArray appendTaskToArray(Context mContext, int taskNumber, String taskType, JSONArray jsonArray, int organization, String deepLinkUrl) {
        JSONObject entry = buildHomeworkTask(mContext, taskNumber, taskType, organization, deepLinkUrl);
        if (entry != null && entry.length() > 0) {
            jsonArray.put(entry);
        }
        return jsonArray;
    }

    /**
     * Orders courses by the priority in their tagInfo JSON, highest first; for priorities 5 and 2
     * the course with 5 comes first. A missing priority reads as 0, and tagInfo that fails to
     * parse makes the pair compare equal.
     */
    public static class CourseTagPriorityComparator implements Comparator<AllCourses> {
        @Override
        public int compare(AllCourses o1, AllCourses o2) {
            String tag1 = o1.tagInfo;
            String tag2 = o2.tagInfo;
            Log.d("CourseSort", "tagInfo1 "+tag1+":"+tag2);
            try {
                JSONObject object1 = new JSONObject(tag1);
                JSONObject object2 = new JSONObject(tag2);

                int priority1 = object1.optInt("priority");
                int priority2 = object2.optInt("priority");

                Log.d("CourseSort", "prior1 "+priority1+";"+priority2);

                if (priority1 > priority2) {
                    return -1;
                } else if (priority1 == priority2) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
                return 0;
            }
        }
    }

    /**
     * Rebuilds KEY_DAILY_EXTRA_HW_SEGMENT from scratch with one segment per enrolled course in
     * priority order, replacing whatever was stored, including completion flags.
     */
    public static void buildCoursesHWSegment(Context mContext) {
        JSONObject allCourseObj = new JSONObject();
        ArrayList<AllCourses> list = AllCourses.getAllEnrolledCourses();

        Collections.sort(list, new CourseTagPriorityComparator());
        Log.d("PreviousCourses", "Size: "+list.size());
        for (int i = 0; i < list.size(); i ++) {
            AllCourses o = list.get(i);
            Log.d("BuildCourseNew", " list val "+o.toString());

            // Segments are built and keyed by courseId, while awardExtraTasksBonusCoins matches
            // courses by organisationId.
            int orgId = o.courseId;
            JSONObject jsonObj = buildHwSegmentForCourse(mContext, orgId);

            if (jsonObj != null) {
                try {
                    JSONArray jsonArray = jsonObj.optJSONArray("taskData");
                    // More than one entry is needed because the view-course tile is always
                    // appended; a course with only that tile is left out. For example two
                    // incomplete tasks plus that tile give 3 and the course is kept.
                    if (jsonArray != null && jsonArray.length() > 1) {
                        allCourseObj.put("" + orgId, jsonObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("BuildCourseNew", orgId+":"+i +"obj "+ jsonObj);
            }
        }
        CustomLog.d("BuildCourseNew", "allCourseObj is "+allCourseObj);
        Preferences.put(mContext, "KEY_DAILY_EXTRA_HW_SEGMENT", allCourseObj.toString());
    }

    /**
     * Building a Homework segment for a particular course
     */
    public static JSONObject buildHwSegmentForCourse(Context mContext, int orgId) {
        JSONObject resultObject = new JSONObject();
        Log.d("HWSegmentCourse", "buildHwSegmentForCourse "+orgId);

        JSONArray jsonArray = new JSONArray();
        // The level object maps keys 1 to n to JSON text describing each unit's first task.
        JSONObject completeAdvObj = getLevelSegmentObject(orgId, FacebookSdk.getApplicationContext());
        Log.d("BuildCourseNew", orgId + " completeAdvObj length  "+completeAdvObj.length()+":"+completeAdvObj);

        // Units are read in order, so the earliest incomplete units are chosen.
        for (int i = 1; i <= completeAdvObj.length(); i++) {
            try {
                String levelValue = completeAdvObj.getString(String.valueOf(i));
                JSONObject innerObj = new JSONObject(levelValue);
                Log.d("BuildCourseNew", i+"Loop :"+ innerObj);

                int lessonNumber = innerObj.getInt("id");
                String type = innerObj.getString("type");

                JSONObject json = innerObj.optJSONObject("extraParams");

                String deepLink = "";
                if (json != null) {
                    deepLink = json.optString("DEEPLINK", "");
                    // A non-empty DEEPLINK forces the DEEPLINK type, which buildHomeworkTask maps
                    // to 51, and the link travels on the tile.
                    if (!TextUtils.isEmpty(deepLink)) {
                        type = "DEEPLINK";
                    }
                }

                // Completed tasks are left out by appendTaskToArray, so only incomplete tasks
                // count toward the limit below.
                jsonArray = appendTaskToArray(mContext, lessonNumber, type, jsonArray, orgId, deepLink);
                Log.d("BuildCourseNew", orgId + " json is "+jsonArray);
                // At most three tasks are taken per course, which makes up to four entries with
                // the view-course tile.
                if (jsonArray.length() == 3) {
                    break;
                }
            } catch (JSONException e) {
                Log.d("BuildCourseNew", "Catch ");
                CAUtility.printStackTrace(e);
            }
        }

        // The view-course tile always goes after the tasks.
        JSONObject jsonObject = geViewCourseObj(orgId);
        if (jsonObject != null) {
            try {
                if (jsonObject.length()> 0) {
                    jsonArray.put(jsonObject);
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        Log.d("HWSegmentCourse", "jsonArray is  "+jsonArray);

        if (jsonArray != null && jsonArray.length()> 0) {
            try {
                // Any exception here leaves the result without taskData, and buildCoursesHWSegment
                // then skips the course.
                String title = AllCourses.get(orgId).courseTitle;
                resultObject.put("taskData", jsonArray);
                resultObject.put("courseName", title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultObject;
    }

    /**
     * Sums bonusCoins of today's homework tiles and of every task in every extra course segment,
     * completed or not; tiles of 50 and 50 plus segment tasks of 50 and 0 give 150.
     */
    public static int getTotalBonusCoins(Context mContext) {
        int nTotalObj = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        String formattedDate = sdf.format(cal.getTime());
        try {
            JSONObject hwObject = new JSONObject(Preferences.get(mContext, "DAILY_HOMEWORK", "{}"));
            JSONArray hwArr = new JSONArray();
            // Homework from another day contributes nothing.
            if (hwObject.has("HW") && hwObject.has("HomeWorkId") && formattedDate.equals(hwObject.getString("HomeWorkId"))) {
                hwArr = hwObject.getJSONArray("HW");
            }

            for (int i = 0; i < hwArr.length(); i++) {
                JSONObject oldHWobj = hwArr.getJSONObject(i);
                if (oldHWobj.has("bonusCoins")) {
                    // Parsed from text so both numbers and numeric strings are accepted.
                    int coins = Integer.valueOf(oldHWobj.getString("bonusCoins"));
                    nTotalObj = nTotalObj + coins;
                }
            }

            String extrahwStr = Preferences.get(mContext, "KEY_DAILY_EXTRA_HW_SEGMENT", "{}");
            Log.d("DebugEXTr", "extraSegStr "+extrahwStr);
            JSONObject extraotherHW = new JSONObject(extrahwStr);

            Iterator<String> keys = extraotherHW.keys();
            while (keys.hasNext()) {
                String keyVal = keys.next();
                Log.d("DebugEXTr", "Key is "+keyVal);

                JSONObject orgVal = (JSONObject) extraotherHW.get(keyVal);
                JSONArray taskArr = orgVal.getJSONArray("taskData");
                for (int i = 0; i < taskArr.length(); i++) {
                    JSONObject oldHWobj = taskArr.getJSONObject(i);
                    // getInt throws on a task without bonusCoins; the catch then returns the total
                    // summed so far.
                    int coins = oldHWobj.getInt("bonusCoins");
                    nTotalObj = nTotalObj + coins;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return nTotalObj;
    }

    /**
     * Drops one course's segment from the stored extra segments; a missing key leaves the stored
     * value unchanged.
     */
    public static void removeParticularCourse(Context mContext, int removeCourseId) {
        String strParticularHWSeg = Preferences.get(mContext, "KEY_DAILY_EXTRA_HW_SEGMENT", "{}");
        Log.d("DebugEXTr", removeCourseId +" : REmove before "+strParticularHWSeg);

        try {
            JSONObject strParticularHWSegOBj = new JSONObject(strParticularHWSeg);
            strParticularHWSegOBj.remove("" + removeCourseId);
            Preferences.put(mContext, "KEY_DAILY_EXTRA_HW_SEGMENT", strParticularHWSegOBj.toString());
            Log.d("DebugEXTr", "REmove After " + strParticularHWSegOBj);
        } catch (JSONException e) {
            Log.d("DebugEXTr", "Catchch ");
            CAUtility.printStackTrace(e);
        }
    }


    /**
     * Returns the id of a random unread English article of the given difficulty key, or null when
     * none is left.
     */
    public static String getArticleLevelWithDiffculty(Context mContext, String key) {

        DatabaseInterface databaseInterface = new DatabaseInterface(mContext);
        JSONArray articleArray = databaseInterface.getNotReadArticleDataOfIdAdDifficultyFromTable("english", key);

        Log.d("ThirdTaskIntelligent", "articleArray  length is " + articleArray.length());
        // At one or zero unread articles a download is queued when online; the pick below still
        // uses the current data.
        if (articleArray.length() <= 1) {
            if (CAUtility.isConnectedToInternet(mContext)){
                Log.d("ThirdTaskIntelligent", "Article downlaod started ");
                ArticleDownloadService.enqueueWork(mContext, new Intent());
            }
        }

        // max is the last index; the logging loop stops just before it.
        int max = articleArray.length() - 1;
        Log.d("ThirdTaskIntelligent", "1: "+max);
        for (int i = 0; i < max; i++) {
            try {
                Log.d("ThirdTaskIntelligents", i + " id is "+articleArray.getJSONObject(i).getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String RandomNumber;
        int min = 0;
        Random rand = new Random();
        // We can put nextInt(max + 1), but to make it easy to understand. we can use max-min+1
        if (max == -1) {
            return null;
        }
        // A uniform index from 0 to max; for 3 articles max is 2 and nextInt(3) gives 0, 1 or 2.
        int artLevel = rand.nextInt((max - min) + 1) + min;

        try {
            RandomNumber = articleArray.getJSONObject(artLevel).getString("id");
        } catch (JSONException e) {
            RandomNumber = null;
            e.printStackTrace();
        }
        return RandomNumber;
    }

    /**
     * Same random pick as getArticleLevelWithDiffculty, over every unread English article.
     */
    public static String getArticleLevel(Context mContext) {
        DatabaseInterface databaseInterface = new DatabaseInterface(mContext);
        JSONArray articleArray = databaseInterface.getNotReadArticleDataOfIdFromTable("english");

        Log.d("ArticleDownlaod", "articleArray  length is " + articleArray.length());
        if (articleArray.length() <= 1) {
            if (CAUtility.isConnectedToInternet(mContext)) {
                Log.d("ArticleDownlaod", "Article downlaod started ");
                ArticleDownloadService.enqueueWork(mContext, new Intent());
            }
        }

        int min = 0;
        int max = articleArray.length() - 1;
        Log.d("ArticleWithoutQues", "1: "+max);
        for (int i = min; i < max; i++) {
            try {
                Log.d("ArticleWithoutQues", i + " id is "+articleArray.getJSONObject(i).getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String RandomNumber;
        Random rand = new Random();
        // We can put nextInt(max + 1), but to make it easy to understand. we can use max-min+1
        if (max == -1) {
            // An empty list gives max -1 and null; trimHomeWorkObjectAsNeeded then drops the
            // article entry.
            return null;
        }
        int artLevel = rand.nextInt((max - min)+1)+min;

        try {
            RandomNumber = articleArray.getJSONObject(artLevel).getString("id");
        } catch (JSONException e) {
            RandomNumber = null;
            e.printStackTrace();
        }
        return RandomNumber;
    }

    /**
     * Maps a level type string to its numeric task type, -1 for unknown strings. Conversation
     * becomes 12 for organization courses and 3 for the core course, article becomes 4 for
     * organization courses that are not advanced and 20 otherwise, and taco becomes 3 when
     * CAUtility reports a conversation game for that lesson, else 2.
     */
    public static int getTaskTypeForTypeString(int lessonNumber, String type, int organization) {
        int nTaskType;
        if (type.equals("lesson")) {
            nTaskType = 0;
        } else if (type.equals("conversation")) {
            Log.d("KKLKMKH", "101");
            if (organization != 0) {
                nTaskType = 12;
            } else {
                nTaskType = 3;
            }
        } else if (type.equals("sangria")) {
            nTaskType = 1;
        } else if (type.equals("jumblebee")) {
            Log.d("KKLKMKH", "102");
            nTaskType = 2;
        } else if (type.equals("article")) {
            if (organization != 0 && !CAAdvancedCourses.isAdvanceCourse(organization)) {
                nTaskType = 4;
            } else {
                nTaskType = 20;
            }
        } else if (type.equals("audio")) {
            nTaskType = 9;
        } else if (type.equals("video")) {
            nTaskType = 8;
        } else if (type.equals("videohtml")) {
            nTaskType = 37;
        } else if (type.equals("flip")) {
            nTaskType = 10;
        } else if (type.equals("succint")) {
            nTaskType = 13;
        } else if (type.equals("pronunciation")) {
            nTaskType = 14;
        } else if (type.equals("taco")) {
            nTaskType = 2;
            if (CAUtility.isConversationGame(lessonNumber, organization)) {
                nTaskType = 3;
            }
        } else if (type.equals("dubbinggame")) {
            nTaskType = 38;
        }else if (type.equals("wordmemegame")) {
            nTaskType = 40;
        } else if (type.equals("speedgame")) {
            nTaskType = 41;
        } else if (type.equals("chatbot")) {
            nTaskType = 43;
        } else if (type.equals("helloenglishplus")) {
            nTaskType = 44;
        } else if (type.equals("quizathon")) {
            nTaskType = 45;
        } else if (type.equals("spellathon")) {
            nTaskType = 46;
        } else if (type.equals("midassessment")) {
            nTaskType = 47;
        } else if (type.equals("postassessment")) {
            nTaskType = 48;
        } else if (type.equals("course_test")) {
            nTaskType = 39;
        }   else {
            nTaskType = -1;
        }
        return nTaskType;
    }

    /**
     * Returns an object with hwObjVal and preprocessstatus: -1 leaves bonuses as they were, 1
     * means they were zeroed because homework bonus was already earned, 0 means they were zeroed
     * because the last online fetch is too far from today. The status is also stored on the
     * homework as hwErrorCode text.
     */
    public static JSONObject preprocessHomeworkForWrongDate(Context mContext, JSONObject oldHWObj) {
        Log.d("PreprocessHW", "Inside preprocessHomeworkForWrongDate ");

        String lastFtechDateVal = Preferences.get(mContext, "HOMEWORK_LAST_ONLINE_FETCH_DATE", "");
        JSONObject jsonObject = new JSONObject();

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String formattedDate = sdf.format(cal.getTime());

        Log.d("PreprocessHW", "lastFtechDateVal;"+lastFtechDateVal+": "+formattedDate);
        // With no recorded fetch, the date counts as today and the gap is 0 days.
        if (TextUtils.isEmpty(lastFtechDateVal)) {
            lastFtechDateVal = formattedDate;
        }

        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Date d1 = null;
        Date d2 = null;

        try {
            d1 = sdf1.parse(formattedDate);
            d2 = sdf1.parse(lastFtechDateVal);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int preprocessStatus = -1;
        // Users with any purchased course, or dates that fail to parse, keep their bonuses and get
        // -1.
        if (d1 != null && d2 != null && !isPurchased()) {
            long diff = d1.getTime() - d2.getTime();
            // Whole days, truncated toward zero; a fetch ten days ago gives 10, which is outside
            // the window below.
            long diffDays = diff / (24 * 60 * 60 * 1000);
            DatabaseInterface databaseInterface = new DatabaseInterface(mContext);

            Log.d("PreprocessHW", "diff is "+diff+" ; diffDays is "+diffDays);

            // Homework bonus earnings for the current calendar and language pair decide whether
            // bonuses are zeroed inside the window.
            int coinsCount = databaseInterface.getHomeWorkBonusUserEarning(UserEarning.getUserId(mContext), cal, Defaults.getInstance(mContext).fromLanguageId, Defaults.getInstance(mContext).toLanguageId);
            Log.d("PreprocessHW", "coinsCount is "+coinsCount);
            JSONArray newHWArray = new JSONArray();

            try {
                JSONArray hwArray = oldHWObj.getJSONArray("HW");
                for (int i = 0; i < hwArray.length(); i++) {
                    JSONObject obj = hwArray.getJSONObject(i);
                    // Within 7 days back to 2 days ahead, bonuses are zeroed only when homework
                    // bonus was already earned; outside that window they are always zeroed, so a
                    // gap of -3 zeroes every tile.
                    if (diffDays <= 7 && diffDays >= -2) {
                        if (coinsCount > 0) {
                            obj.put("bonusCoins", 0);
                            // The status is set only inside the loop, so an empty HW array keeps
                            // -1.
                            preprocessStatus = 1;
                        }
                    }  else {
                        obj.put("bonusCoins", 0);
                        preprocessStatus = 0;
                    }

                    newHWArray.put(obj);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("PreprocessHW", "newHWArray is "+newHWArray);
            try {
                oldHWObj.put("HW", newHWArray);
                oldHWObj.put("hwErrorCode", String.valueOf(preprocessStatus));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("PreprocessHW", "after preprocess oldHWObj  is "+oldHWObj);

            try {
                jsonObject.put("hwObjVal", oldHWObj);
                jsonObject.put("preprocessstatus", preprocessStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("PreprocessHW", "after preprocess preprocessObj  is "+jsonObject);
            return jsonObject;
        }

        try {
            jsonObject.put("hwObjVal", oldHWObj);
            jsonObject.put("preprocessstatus", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * True when at least one premium course is purchased.
     */
    public static boolean isPurchased() {
        ArrayList<PremiumCourse> purchasedCourseList = PremiumCourse.getPurchasedCourses();
        return (purchasedCourseList.size() > 0);
    }

    /**
     * Tells whether the content for a task is on the device; types with no check here, and cases
     * where a check is skipped, return true.
     */
    public static boolean isTaskAvailable(Activity mContext, int taskType, int id, int organization) {
        DatabaseInterface dbInterface = new DatabaseInterface(mContext);
        if (taskType == 1) {
            JSONObject o = dbInterface.getLocalLessonSangriaData(id, organization);
            return (o != null)? true : false;
        } else if (taskType == 2) {
            JSONObject o = dbInterface.getLocalLessonTacoObject(id, organization);
            return (o != null)? true : false;
        } else if (taskType == 8 || taskType == 37) {
            if (organization != 0) {
                boolean advancedCourse = CAAdvancedCourses.isAdvanceCourse(organization);
                String advancedCourseLanguage = CAAdvancedCourses.getCourseName(organization);

                // The check runs unless the course is the advanced interview_prep course; the core
                // course (organization 0) skips it and falls through to true.
                if (!advancedCourse || (advancedCourse && !"interview_prep".equalsIgnoreCase(advancedCourseLanguage))) {
                    JSONObject videoObject = TaskUtility.getVideosDataForLevel(id, organization, mContext);
                    return (videoObject != null && videoObject.length() > 0)? true : false;
                }
            }
        } else if (taskType == 9) {
            if (organization != 0) {
                boolean advancedCourse = CAAdvancedCourses.isAdvanceCourse(organization);
                String advancedCourseLanguage = CAAdvancedCourses.getCourseName(organization);

                if (!advancedCourse || (advancedCourse && !"interview_prep".equalsIgnoreCase(advancedCourseLanguage))) {
                    JSONObject audioObject = TaskUtility.getAudioDataForLevel(id, organization, mContext);
                    return (audioObject != null && audioObject.length() > 0)? true : false;
                }
            }
        } else if (taskType == 10) {
            if (organization != 0) {
                boolean advancedCourse = CAAdvancedCourses.isAdvanceCourse(organization);
                String advancedCourseLanguage = CAAdvancedCourses.getCourseName(organization);

                if (!advancedCourse || (advancedCourse && !"interview_prep".equalsIgnoreCase(advancedCourseLanguage))) {
                    JSONObject jsonObject = dbInterface.getLocalFlipGameObjectByLevel(id, organization);
                    return (jsonObject != null && jsonObject.length() > 0)? true : false;
                }
            }
        } else if (taskType == 13) {
            if (organization != 0) {
                boolean advancedCourse = CAAdvancedCourses.isAdvanceCourse(organization);
                String advancedCourseLanguage = CAAdvancedCourses.getCourseName(organization);

                if (!advancedCourse || (advancedCourse && !"interview_prep".equalsIgnoreCase(advancedCourseLanguage))) {
                    JSONObject jsonObject = dbInterface.getLocalSuccinctGameObjectByLevel(id, organization);
                    return (jsonObject != null && jsonObject.length() > 0)? true : false;
                }
            }
        } else if (taskType == 4 || taskType == 6) {
            // Articles count as available for any positive id.
            return (id > 0)? true : false;
        } else if (taskType == 0) {
            Lesson mLesson = null;
            if (CAAdvancedCourses.isAdvanceCourse(organization)) {
                mLesson = Lesson.get(id, CAAdvancedCourses.getCourseId(organization), organization);
            } else {
                mLesson = Lesson.get(id, Defaults.getInstance(mContext).courseId, organization);
            }

            // A lesson must exist and be downloaded.
            if (mLesson == null) {
                return false;
            }

            boolean isLessonDownloaded = mLesson.isDownloaded();

            return isLessonDownloaded;
        } else if (taskType == 36) {
            return true;
        }

        return true;
    }

    /**
     * Returns true when the unit is locked. A unit is open when the course status is 1,
     * paymentFlag is 0, paymentFlag is 1 and the user is pro, or the level's extraParams marks
     * IS_FREE as 1.
     */
    public static boolean isUnitLocked(Activity mContext, AllCourses allCourses, int lessonNumber, int organization) {
        DailyTask taskList = new DailyTask(mContext);
        Level level = taskList.getLevel(lessonNumber, organization);
        Log.d("LOCkStatus", organization+":"+lessonNumber+":"+level.toString());
        JSONObject extraParams = level.extraParams;
        boolean isUnlockedViaLabs = false;
        if (extraParams != null) {
            // IS_FREE is compared as text, so a numeric 1 also matches through optString.
            String isLabUnlocked = extraParams.optString("IS_FREE", "0");
            if ("1".equalsIgnoreCase(isLabUnlocked)) {
                isUnlockedViaLabs = true;
            }
        }
        //Check for user is Pro, paymentFlag 0 or 1, or unit marked free
        return !(allCourses.courseStatus == 1 || allCourses.paymentFlag.equalsIgnoreCase("0") || (allCourses.paymentFlag.equalsIgnoreCase("1") && CAUtility.isProUser(mContext)) || isUnlockedViaLabs);
    }

    public static JSONArray getZerothRevisionTaskObject(JSONArray hwArr) {
        JSONObject jsonObject = getEmptyTaskObject();

        if (jsonObject != null && jsonObject.length() > 0) {
            hwArr.put(jsonObject); // Empty Task
        }
        return hwArr;
    }

    public static JSONObject getEmptyTaskObject() {
        return new JSONObject();
    }

    /**
     * Returns the first id in the list not already used as taskNumber by a tile of currType; for
     * ids 3, 5 and 8 with a tile of that type already on 3 it returns 5. An empty list, all ids
     * used or a parse error give -1.
     */
    public static int getIdForUndoneUnlimitedPracticeForType(ArrayList<Integer> mGrammarLessons, int currType, JSONArray newHWJArray) {
        try {
            // Only tiles of the current type are kept, so checkIfTaskISAlreadyPresent, which
            // ignores types, compares against them alone.
            JSONArray tempHwJArray = new JSONArray();
            for (int i = 0; i < newHWJArray.length(); i++) {
                JSONObject oldObj = newHWJArray.getJSONObject(i);
                int objtaskType = oldObj.getInt("taskType");
                if (objtaskType == currType) {
                    tempHwJArray.put(oldObj);
                }
            }


            for (int i = 0; i < mGrammarLessons.size(); i++) {
                if (!checkIfTaskISAlreadyPresent(mGrammarLessons.get(i), tempHwJArray))
                    return mGrammarLessons.get(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Picks a core lesson level for a lesson placeholder, avoiding completed levels and those
     * already in lessonTaskArray.
     */
    public static int getLevelLocallyFromLevel(Context mContext, ArrayList<Integer> lessonTaskArray) {
        Log.d("NextLogicRevamp", "getLevelLocallyFromLevel");
        // When completed lessons are allowed and the current day is within the course, that day is
        // returned as is.
        boolean levelStatus = Preferences.get(mContext, "ALLOW_COMPLETED_LESSON_HOMEWORK", false);

        Log.d("SLowHWCaseNew", "levelStatus is "+levelStatus);
        DailyTask taskList = new DailyTask(mContext);
        int fromLevel = taskList.getCurrentDay();
        Defaults defaults = Defaults.getInstance(mContext);

        Log.d("SLowHWCaseNew", "fromlvel  "+fromLevel);
        int maxLessons = Lesson.getNumberOfLessons(defaults.courseId, 0);
        // Completion is found by a substring search of the completed-task JSON text; the quotes
        // around L-n keep L-1 from matching L-12.
        String dataArray = taskList.getCompletedTasks().toString();
        CustomLog.d("SLowHWCaseNew", "dataArray val is "+dataArray);
        Log.d("SLowHWCaseNew", "maxLessons is "+maxLessons);

        if (fromLevel <= maxLessons) {
            Log.d("SLowHWCaseNew", "level is "+fromLevel);
            if (!levelStatus) {
                Log.d("SLowHWCaseNew", "1 level "+fromLevel);
                // Searches forward from the current day, then backward from the last lesson, then
                // falls back to a random level.
                for (int i = fromLevel; i <= maxLessons; i++) {
                    String str = "\"L-"+i+"\"";
                    Log.d("SLowHWCaseNew", "taskStr is "+str);

                    if (!dataArray.contains(str)) {
                        if (!lessonTaskArray.contains(i)) {
                            fromLevel = i;
                            Log.d("SLowHWCaseNew", "2 level is "+i);
                            return fromLevel;
                        }
                    }
                }

                for (int i = maxLessons; i >= 1; i--) {
                    String str = "\"L-"+i+"\"";
                    Log.d("SLowHWCaseNew", "case 3 r56 taskStr is "+str);

                    if (!dataArray.contains(str)) {
                        if (!lessonTaskArray.contains(i)) {
                            fromLevel = i;
                            Log.d("SLowHWCaseNew", "df2 level is "+fromLevel);
                            return fromLevel;
                        }
                    }
                }

                // The random fallback may return a completed or already used level.
                fromLevel = new Random().nextInt(maxLessons)+1;
                Log.d("SLowHWCaseNew", "uyuy 4 level is "+fromLevel);
                return fromLevel;
            }
            Log.d("SLowHWCaseNew", "2return level is "+fromLevel);
            return fromLevel;
        } else {
            // Past the last lesson, the search starts at the highest test-out level and then
            // restarts from 1.
            int fromTestOut = CAUtility.getMaxTestoutLevel(mContext);
            Log.d("SLowHWCaseNew", "maxTextLevel is "+fromTestOut);
            for (int i = fromTestOut; i <= maxLessons; i++) {
                String str = "\"L-"+i+"\"";
                Log.d("SLowHWCaseNew", "taskStr is "+str);

                if (!dataArray.contains(str)) {
                    if (!lessonTaskArray.contains(i)) {
                        fromTestOut = i;
                        Log.d("SLowHWCaseNew", "2 level is "+fromTestOut);
                        return fromTestOut;
                    }
                } else {
                    Log.d("SLowHWCaseNew", "qwContains "+str);
                }
            }

            for (int i = 1; i <= maxLessons; i++) {
                String str = "\"L-"+i+"\"";
                Log.d("SLowHWCaseNew", "taskStrnew is "+str);

                if (!dataArray.contains(str)) {
                    if (!lessonTaskArray.contains(i)) {
                        fromTestOut = i;
                        Log.d("SLowHWCaseNew", "ghghhg3 level is "+fromTestOut);
                        return fromTestOut;
                    }
                } else {
                    Log.d("SLowHWCaseNew", "saawContains "+str);
                }
            }
            // With no lessons the result is level 1, which keeps nextInt from getting a bound of
            // 0.
            if (maxLessons == 0){
                return 1;
            }

            fromTestOut = new Random().nextInt(maxLessons)+1;
            Log.d("SLowHWCaseNew", "ghghg4 level is "+fromTestOut);
            return fromTestOut;
        }
    }

    /**
     * Returns the id of a random not-completed audio, or null when none is left.
     */
    public static String getRandomAudioLevel(Context mContext) {
        DatabaseInterface databaseInterface = new DatabaseInterface(mContext);

        JSONArray audioArray = Audios.getNotCompletedAudioDataFromTable();
        int max = audioArray.length() - 1;
        Log.d("ServerHW1", "1: "+max);
        for (int i = 0; i < max; i++) {
            try {
                Log.d("ServerHW1", i + " id is "+audioArray.getJSONObject(i).getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String RandomNumber;

        int min = 0;
        Random rand = new Random();

        // We can put nextInt(max + 1), but to make it easy to understand. we can use max-min+1
        if (max == -1) {
            return null;
        }
        int labLevel = rand.nextInt((max - min) + 1) + min;

        try {
            RandomNumber = audioArray.getJSONObject(labLevel).getString("id");
        } catch (JSONException e) {
            RandomNumber = null;
            e.printStackTrace();
        }
        return RandomNumber;
    }

    /**
     * Same pick over not-completed videos; a failing query leaves an empty array and returns null.
     */
    public static String getRandomVideoLevel(Context mContext) {
        DatabaseInterface databaseInterface = new DatabaseInterface(mContext);

        JSONArray videArray = new JSONArray();

        try {
            videArray = databaseInterface.getNotCompletedVideoDataFromTable();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int max = videArray.length() - 1;
        Log.d("ServerHW1", "vid 1: "+max);
        for (int i = 0; i < max; i++) {
            try {
                Log.d("ServerHW1", i + " vid id is "+videArray.getJSONObject(i).getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String RandomNumber;

        int min = 0;
        Random rand = new Random();

        // We can put nextInt(max + 1), but to make it easy to understand. we can use max-min+1
        if (max == -1) {
            return null;
        }
        int labLevel = rand.nextInt((max - min) + 1) + min;

        try {
            RandomNumber = videArray.getJSONObject(labLevel).getString("id");
        } catch (JSONException e) {
            RandomNumber = null;
            e.printStackTrace();
        }
        return RandomNumber;
    }

    /**
     * Builds a fixed quizathon tile (type 45, number 1111) and records today's date and type 45
     * under LAST_HW_MULTIPLAYER_DETAILS, even if the tile is later discarded.
     */
    public static JSONObject getQuizathonTask() {
        JSONObject quizGameObj = new JSONObject();

        try {
            quizGameObj.put("taskType", 45);
            quizGameObj.put("taskNumber", 1111);
            quizGameObj.put("taskCompleted", false);
            quizGameObj.put("bonusCoins", 50);
            quizGameObj.put("passingPercent", 0);
            quizGameObj.put("organization", 0);
            quizGameObj.put("isAnimated", 0);
            Preferences.put(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1) + 1);
            quizGameObj.put("tileId", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1));
            quizGameObj.put("tileType", "oldHWTileType");

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            Calendar cal = Calendar.getInstance();
            String formattedDate = sdf.format(cal.getTime());

            JSONObject dictionaryObject = new JSONObject();
            dictionaryObject.put("date", formattedDate);
            dictionaryObject.put("type", 45);
            // getMultiplayerTask reads this record to alternate between the two games.
            Preferences.put(FacebookSdk.getApplicationContext(), "LAST_HW_MULTIPLAYER_DETAILS", dictionaryObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return quizGameObj;
    }

    /**
     * Spellathon counterpart of getQuizathonTask, with type 46 and the same record.
     */
    public static JSONObject getSpellathonTask() {

        JSONObject spellGameObj = new JSONObject();

        try {
            spellGameObj.put("taskType", 46);
            spellGameObj.put("taskNumber", 1111);
            spellGameObj.put("taskCompleted", false);
            spellGameObj.put("bonusCoins", 50);
            spellGameObj.put("passingPercent", 0);
            spellGameObj.put("organization", 0);
            spellGameObj.put("isAnimated", 0);
            Preferences.put(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1) + 1);
            spellGameObj.put("tileId", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1));
            spellGameObj.put("tileType", "oldHWTileType");

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            Calendar cal = Calendar.getInstance();
            String formattedDate = sdf.format(cal.getTime());

            JSONObject dictionaryObject1 = new JSONObject();
            dictionaryObject1.put("date", formattedDate);
            dictionaryObject1.put("type", 46);

            Preferences.put(FacebookSdk.getApplicationContext(), "LAST_HW_MULTIPLAYER_DETAILS", dictionaryObject1.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return spellGameObj;
    }

    /**
     * Builds a mid or post assessment tile for users whose lesson earnings have reached the stored
     * thresholds and who have not completed that assessment; otherwise returns an empty object.
     */
    public static JSONObject getAssessmentTask() {
        // Set up Assessment task
        JSONObject assessmentObj = new JSONObject();
        // With no stored assessment data, no tile is built.
        String assmenetsPrefValue = Preferences.get(FacebookSdk.getApplicationContext(), "USER_ASSESSMENTS_DATA", "");
        if (CAUtility.isValidString(assmenetsPrefValue)) {
            try {
                JSONObject assmenetsObj = new JSONObject(assmenetsPrefValue);
                int midLevel = assmenetsObj.optInt("mid");
                int postLevel = assmenetsObj.optInt("post");
                Defaults mDefaults = Defaults.getInstance(FacebookSdk.getApplicationContext());
                DatabaseInterface dbInterface = new DatabaseInterface(FacebookSdk.getApplicationContext());
                // Lesson earnings are compared with the mid and post thresholds; for mid 5 and
                // post 20, 3 gives nothing, 10 a mid tile and 25 a post tile, each unless already
                // completed. A missing threshold reads as 0.
                int learnLessonBonusCoins = dbInterface.getUserEarnings(UserEarning.getUserId(FacebookSdk.getApplicationContext()), UserEarning.EarnedVia.LEARN_LESSON, mDefaults.fromLanguageId, mDefaults.toLanguageId);
                if (learnLessonBonusCoins < midLevel) {
                    return assessmentObj;
                }

                String assessmentDataPref = Preferences.get(FacebookSdk.getApplicationContext(), "USER_ASSESSMENTS_COMPLETED", "");
                JSONObject assessmentCompletedInfo = new JSONObject();
                if (CAUtility.isValidString(assessmentDataPref)) {
                    assessmentCompletedInfo = new JSONObject(assessmentDataPref);
                }

                JSONObject midInfo = assessmentCompletedInfo.optJSONObject("mid");
                JSONObject postInfo = assessmentCompletedInfo.optJSONObject("post");

                // The empty placeholders go into a local object only and are never saved.
                if (midInfo == null) {
                    midInfo = new JSONObject();
                    assessmentCompletedInfo.put("mid", midInfo);
                }

                if (postInfo == null) {
                    postInfo = new JSONObject();
                    assessmentCompletedInfo.put("post", postInfo);
                }

                // Both assessments use the fixed task number 5555.
                int taskNumberVal = 5555;

                if (learnLessonBonusCoins >= midLevel && learnLessonBonusCoins < postLevel) {
                    if (midInfo.optBoolean("isCompleted")) {
                        return assessmentObj;
                    }
                    assessmentObj.put("taskType", 47);
                } else {
                    if (postInfo.optBoolean("isCompleted")) {
                        return assessmentObj;
                    }
                    assessmentObj.put("taskType", 48);
                }
                assessmentObj.put("taskNumber", taskNumberVal);
                assessmentObj.put("taskCompleted", false);
                assessmentObj.put("bonusCoins", 50);
                assessmentObj.put("passingPercent", 0);
                assessmentObj.put("organization", 0);
                assessmentObj.put("isAnimated", 0);
                Preferences.put(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1) + 1);
                assessmentObj.put("tileId", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1));
                assessmentObj.put("tileType", "oldHWTileType");
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

        return assessmentObj;
    }

    /**
     * Updates lessonLevel from the homework's lesson tiles, then appends optional tiles in this
     * order: speed game, spellathon and quizathon, assessment, and the core-course view-course
     * tile. Users for whom isCSFUser is true get both multiplayer games and an assessment but no
     * speed game; others may get a speed game and one alternating multiplayer game.
     */
    public static JSONObject preprocessHWForProMode(JSONObject oldHWObj) {
        Log.d("HomeworkREvampAgain", "preprocess oldHWObj is "+oldHWObj);
        Log.d("SpeedGameTesting", "preprocessHWForProMode called "+oldHWObj);
        try {
            JSONArray jsonArray = oldHWObj.getJSONArray("HW");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                int taskType = jsonObject.getInt("taskType");
                int taskNumber = jsonObject.getInt("taskNumber");

                if (taskType == 0) {
                    // The last lesson tile wins; without one, the previous static value is kept.
                    lessonLevel = taskNumber;
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        JSONObject speedGameObj = null;

        if (!CAUtility.isCSFUser(CAApplication.getApplication())) {
            // Must run after the loop because getSpeedGameTask reads lessonLevel.
            speedGameObj = getSpeedGameTask();
        }

        JSONObject spellathonObj = null;
        JSONObject quizathonObj = null;

        if (CAUtility.isCSFUser(CAApplication.getApplication())) {
            spellathonObj = getMultiplayerTask("spellathon");
            quizathonObj = getMultiplayerTask("quizathon");

        } else {
            // The any string matches no game name, but for these users getMultiplayerTask ignores
            // gameType and alternates instead.
            spellathonObj = getMultiplayerTask("any");
        }

        JSONObject assessmentObj = new JSONObject();
        if (CAUtility.isCSFUser(CAApplication.getApplication())) {
            assessmentObj = getAssessmentTask();
        }

        JSONArray newHwArray = new JSONArray();


        try {
            // This is the same array as HW, so the appends change oldHWObj directly.
            newHwArray = oldHWObj.getJSONArray("HW");
            if (speedGameObj != null && speedGameObj.length() > 0) {
                Log.d("HomeworkREvampAgain", "Addin rapid");
                newHwArray.put(speedGameObj);
            }
            oldHWObj.put("HW", newHwArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (spellathonObj != null && spellathonObj.length() > 0) {
                Log.d("HomeworkREvampAgain", "AddingMultpplayer ");
                newHwArray.put(spellathonObj);
            }

            if (quizathonObj != null && quizathonObj.length() > 0) {
                Log.d("HomeworkREvampAgain", "AddingMultpplayer ");
                newHwArray.put(quizathonObj);
            }
            oldHWObj.put("HW", newHwArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            if (assessmentObj != null && assessmentObj.length() > 0) {
                newHwArray.put(assessmentObj);
            }
            oldHWObj.put("HW", newHwArray);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // The view-course tile for the core course is always built and appended.
        JSONObject jsonObject = geViewCourseObj(0);
        try {
            if (jsonObject != null && jsonObject.length() > 0) {
                newHwArray.put(jsonObject);
            }
            oldHWObj.put("HW", newHwArray);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        Log.d("HomeworkREvampAgain", "after oldHWObj  is "+oldHWObj);
        return oldHWObj;
    }

    /**
     * Returns a multiplayer tile once enough days have passed since install and multiplayer is
     * enabled, or an empty object otherwise.
     */
    public static JSONObject getMultiplayerTask(String gameType) {
        Log.d("HomeworkREvampAgain", "getMultiplayerGameObj ");
        JSONObject multiplayerGameObj = new JSONObject();
        // Default threshold of 7 days; a negative value disables the tile.
        int multplayerHWDay = Preferences.get(FacebookSdk.getApplicationContext(), "KEY_MULTIPLAYER_HW_ENABLED_DAY", 7);
        Log.d("HomeworkREvampAgain", "getMultiplayerGameObj multplayerHWDay "+multplayerHWDay);
        if (multplayerHWDay < 0)
            return multiplayerGameObj;

        if (CAUtility.daysSinceInstall(FacebookSdk.getApplicationContext()) >= multplayerHWDay && CAUtility.isMultiplayerEnabled(FacebookSdk.getApplicationContext())) {
            String hwPref = Preferences.get(FacebookSdk.getApplicationContext(), "LAST_HW_MULTIPLAYER_DETAILS", "{}");
            Log.d("HomeworkREvampAgain", "hwPref is "+hwPref);
            try {

                // For these users the game is chosen by name; any other gameType gives an empty
                // object.
                if (CAUtility.isCSFUser(CAApplication.getApplication())) {
                    if ("quizathon".equalsIgnoreCase(gameType)) {
                        multiplayerGameObj = getQuizathonTask();
                    } else if ("spellathon".equalsIgnoreCase(gameType)) {
                        multiplayerGameObj = getSpellathonTask();
                    }
                } else {
                    JSONObject hwJsonObj = new JSONObject(hwPref);

                    String lastMPDate = hwJsonObj.optString("date");
                    int type = hwJsonObj.optInt("type");

                    // Otherwise the first call yields spellathon and later calls alternate on the
                    // last stored type: after 46 comes quizathon, after anything else spellathon.
                    // Each builder rewrites the record, so two calls in a row alternate twice.
                    if (TextUtils.isEmpty(lastMPDate)) {
                        multiplayerGameObj = getSpellathonTask();
                    } else {
                        // Alternate between spellathon and quizathon
                        if (type == 46) {
                            multiplayerGameObj = getQuizathonTask();
                        } else {
                            multiplayerGameObj = getSpellathonTask();
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("HWQUIZSPELL", "CATCHH ");
                CAUtility.printStackTrace(e);
            }
        }
        return multiplayerGameObj;
    }

    /**
     * Builds a fixed speed game tile (type 41, number 1772, marked isProSampler) only while
     * lessonLevel is between 3 and 6 inclusive.
     */
    public static JSONObject getSpeedGameTask() {
        JSONObject speedGameObj = new JSONObject();
        Log.d("SpeedGameTesting", "lessonLevel "+lessonLevel);

        if(lessonLevel < 3 || lessonLevel > 6)
            return speedGameObj;

        try {
            speedGameObj.put("taskType", 41);
            speedGameObj.put("taskNumber", 1772);
            speedGameObj.put("taskCompleted", false);
            speedGameObj.put("isProSampler", true);
            speedGameObj.put("bonusCoins", 50);
            speedGameObj.put("passingPercent", 0);
            speedGameObj.put("organization", 0);
            speedGameObj.put("isAnimated", 0);

            Preferences.put(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1) + 1);
            speedGameObj.put("tileId", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1));
            speedGameObj.put("tileType", "oldHWTileType");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return speedGameObj;
    }

    /**
     * Returns a new array without type 41 tiles; entries lacking taskType are dropped too, and the
     * input array is left unchanged.
     */
    public static JSONArray removeSpeedGameTasks(JSONArray hwArr) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < hwArr.length(); i++) {
            try {
                JSONObject jsonObject = hwArr.getJSONObject(i);
                int taskType = jsonObject.getInt("taskType");
                if (taskType != 41) {
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    /**
     * Checks if the current time lies outside the given GMT start and end dates
     */
    public static boolean checkIfBannerExpired(String startDate, String endDate) {
        Log.d("BottomBannerNew", "Iside checkBanenr ");
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            Log.d("BottomBannerNew", "step 2 ");
            // Both dates use dd-MM-yyyy HH:mm:ss in GMT.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                Date start = sdf.parse(startDate);
                Date end = sdf.parse(endDate);
                long startTime = start.getTime();
                long endTime = end.getTime();
                long currentTime = System.currentTimeMillis();
                Log.d("BottomBannerNew", "currTime " + currentTime + " ; " + startTime + " ; " + endTime);
                // Outside the window means expired; a current time equal to the end still counts
                // as live.
                return currentTime > endTime || currentTime < startTime;
            } catch (ParseException e) {
                CAUtility.printStackTrace(e);
                // Unparsable dates count as expired, while empty dates return false below.
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if localDaily, localWeekly and maxDaily, maxWeekly count criteria met
     */
    public static boolean checkIfSAngriaCampaignELigible(String lesssonNumber, JSONObject frequencyObject) {
        boolean isEligible = false;

        try {
            // Without maxDaily (-1) the lesson is eligible whatever its number. With it, the
            // daily, weekly and overall counts must each be under their caps and the lesson must
            // appear in levelNumber, or levelNumber must hold all; a missing maxWeekly or
            // maxOverall reads as -1 and blocks eligibility.
            int maxDailyVal = frequencyObject.optInt("maxDaily", -1);
            int maxWeeklyVal = frequencyObject.optInt("maxWeekly", -1);
            int maxOVerallVal = frequencyObject.optInt("maxOverall", -1);

            int localDailyCount = frequencyObject.optInt("localDaily");
            int localWeeklyCount = frequencyObject.optInt("localWeekly");
            // The overall count is read from the key spelled localOveral.
            int localOVerallCount = frequencyObject.optInt("localOveral");
            JSONArray lessonNumberVal = new JSONArray();
            // Without levelNumber, the empty array means no lesson ever matches while caps are
            // set.
            if (frequencyObject.has("levelNumber")) {
                lessonNumberVal = frequencyObject.optJSONArray("levelNumber");
            }

            Log.d("SAngriaFreqCaps", lesssonNumber + " maxDaily "+maxDailyVal + ":"+maxWeeklyVal + ":"+maxOVerallVal + ":" +localDailyCount + ":" +localWeeklyCount + ":" + localOVerallCount + ":" + lessonNumberVal);

            if (maxDailyVal != -1) {
                if (localDailyCount < maxDailyVal && localWeeklyCount < maxWeeklyVal && localOVerallCount < maxOVerallVal) {
                    for (int i = 0; i < lessonNumberVal.length(); i++) {
                        String val = lessonNumberVal.getString(i);
                        if (lesssonNumber.equals(val) || val.equals("all")) {
                            return true;
                        }
                    }
                }
            } else {
                isEligible = true;
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }

        return isEligible;
    }

    /**
     * Checks if localDaily, localWeekly and maxDaily, maxWeekly count criteria met
     */
    public static boolean checkIfHeaderFrequencyAvailable(JSONObject frequencyObject) {
        boolean isEligible = false;

        try {
            // Same caps as the sangria check without the lesson list: no maxDaily means available,
            // else all three counts must be under their caps.
            int maxDailyVal = frequencyObject.optInt("maxDaily", -1);
            int maxWeeklyVal = frequencyObject.optInt("maxWeekly", -1);
            int maxOVerallVal = frequencyObject.optInt("maxOverall", -1);

            int localDailyCount = frequencyObject.optInt("localDaily");
            int localWeeklyCount = frequencyObject.optInt("localWeekly");
            int localOVerallCount = frequencyObject.optInt("localOveral");
            JSONArray lessonNumberVal = new JSONArray();

            Log.d("HeaderFrqCap", " maxDaily "+maxDailyVal + ":"+maxWeeklyVal + ":"+maxOVerallVal + ":" +localDailyCount + ":" +localWeeklyCount + ":" + localOVerallCount + ":" + lessonNumberVal);

            if (maxDailyVal == -1) {
                isEligible = true;
            } else if ((localDailyCount < maxDailyVal) && (localWeeklyCount < maxWeeklyVal) && (localOVerallCount < maxOVerallVal)) {
                isEligible = true;
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }

        return isEligible;
    }

    /**
     * Shows the footer carousel only when SHOULD_SHOW_TALK_TO_STUDENT is set, the user is not a
     * day-zero user and today's homework is stored.
     */
    public static boolean shoudShowFooterCarousel(Context mContext) {
        if (!Preferences.get(mContext, "SHOULD_SHOW_TALK_TO_STUDENT", false))
            return false;

        boolean isShown = true;
        try {
            JSONObject jsonObject = new JSONObject(Preferences.get(mContext, "DAILY_HOMEWORK", "{}"));
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String formattedDate = sdf.format(cal.getTime());

            isShown = false;
            if (!CAUtility.isADayZeroUser(mContext) && jsonObject.has("HomeWorkId") && formattedDate.equals(jsonObject.getString("HomeWorkId"))) {
                isShown = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("StudentCarousel", "shouldShow "+isShown);
        return isShown;
    }

    /**
     * Builds the view-course tile (type 50, number 1111, no bonus) for a course; it always
     * consumes a tile id.
     */
    public static JSONObject geViewCourseObj(int orgId) {
        JSONObject geViewCourseObj = new JSONObject();

        try {
            geViewCourseObj.put("taskType", 50);
            geViewCourseObj.put("taskNumber", 1111);
            geViewCourseObj.put("taskCompleted", false);
            geViewCourseObj.put("bonusCoins", 0);
            geViewCourseObj.put("passingPercent", 0);
            geViewCourseObj.put("organization", orgId);
            geViewCourseObj.put("isAnimated", 0);
            Preferences.put(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1) + 1);
            geViewCourseObj.put("tileId", Preferences.get(FacebookSdk.getApplicationContext(), "AUTO_INCREMENTED_TILE_ID", 1));
            geViewCourseObj.put("tileType", "oldHWTileType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return geViewCourseObj;
    }

    /**
     * Describes each unit of a course by its first task's number, type and level extraParams,
     * keyed 1 to n as JSON text that buildHwSegmentForCourse parses back.
     */
    public static JSONObject getLevelSegmentObject(int courseId, Context mContext) {
        JSONObject resultObj = new JSONObject();
        SparseArray<ArrayList<LevelTask>> taskMap = LevelTask.get(null, courseId);
        DailyTask dailyTask = new DailyTask(mContext);
        int count = 1;
        // Units are expected at keys 1 to size, each with at least one task.
        for (int i = 1; i <= taskMap.size(); i++) {
            ArrayList<LevelTask> taskList = taskMap.get(i);
            int levelVal = taskList.get(0).lessonNumber;
            Level level = dailyTask.getLevel(levelVal, courseId, taskList);
            Log.d("BuildCourseNew", "level is "+level.toString());

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", levelVal);
                jsonObject.put("type", taskList.get(0).type);
                // A null extraParams removes the key under org.json put, and
                // buildHwSegmentForCourse then reads it as null.
                jsonObject.put("extraParams", level.extraParams);
            } catch (JSONException e) {
                Log.d("BuildCourseNew", "Catch 1 ");
                CAUtility.printStackTrace(e);
            }
            try {
                // count runs alongside i, so keys stay 1 to n.
                resultObj.put(String.valueOf(count), jsonObject.toString());
                count++;
            } catch (JSONException e) {
                Log.d("BuildCourseNew", "Catch 2 ");
                CAUtility.printStackTrace(e);
            }
        }
        return resultObj;
    }
}
