/*
 * Maps a task, given by its type code, task number and organisation id, to the screen that plays
 * it, and starts that screen from the calling activity. launchTask is the central dispatcher. It
 * first checks whether the course content is available and resolves a numeric task id. It logs an
 * analytics event for most types, then runs one branch per type code, filling intent extras or a
 * Bundle from local JSON, database rows, preferences or the caller's arguments. getConversation
 * and loadConversationJson supply conversation JSON to some of those branches, and getConversation
 * also sets the shared isOffline flag, which launchTask reads right after the call.
 * saveLaunchTasknfo stores a complete set of launch arguments in static fields, and
 * openWrapperHWTasks later replays them through launchTask, so the two must be called in that
 * order.
 */
package com.SyleNex.tasks.testout;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.FetchDataLocally;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.database.entity.CustomConversationDB;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.landingpage.TeacherListFragmentActivity;
import com.SyleNex.landingpage.wordmemorygame.WordMeaningActivity;
import com.SyleNex.popups.ProTaskTrialPopup;
import com.SyleNex.practice.adjectivegame.AdjectiveGame;
import com.SyleNex.practice.ebookreading.EBookReading;
import com.SyleNex.practice.audios.AudioDetails;
import com.SyleNex.practice.audios.AudioForIdDownloadService;
import com.SyleNex.practice.dubbinggame.DubbingGame;
import com.SyleNex.practice.emphasis.EmphasisGame;
import com.SyleNex.practice.fastreading.FastReadingGame;
import com.SyleNex.practice.flipgame.FlipGame;
import com.SyleNex.practice.newsarticlemeaning.NewsArticleMeaningNew;
import com.SyleNex.practice.pronunciation.DownloadPronunciationActivity;
import com.SyleNex.practice.pronunciation.PronunciationGame;
import com.SyleNex.practice.speaknlearn.ChatBotWrapper;
import com.SyleNex.practice.speaknlearn.ConversationGame1;
import com.SyleNex.practice.speaknlearn.ConversationWrapper;
import com.SyleNex.practice.succinct.SuccinctGame;
import com.SyleNex.practice.swf.FlashVideo;
import com.SyleNex.practice.videos.DownloadVideoForId;
import com.SyleNex.practice.videos.VideoDetails;
import com.SyleNex.practice.videos.VideoDetailsNew;
import com.SyleNex.practice.wordofthedaygame.WordOfTheDayGame;
import com.SyleNex.premium.allcourses.CAAllCourseDownloadService;
import com.SyleNex.premium.allcourses.CoursesAnalyticsUtility;
import com.SyleNex.premium.allcourses.PremiumCourseDetailsActivity;
import com.SyleNex.proMode.CAPlusFeatureList;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.test.PaidTestStartActivity;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskLauncher;
import com.SyleNex.tasks.TaskUtility;
import com.SyleNex.tasks.UpdateAppActivity;
import com.SyleNex.tasks.entity.Level;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder: every field and method is static, so the saved launch state is shared by the
 * whole process rather than held per instance.
 */
public class wrapperUtility {
    /**
     * Sent as the "callingfrom" extra for type 20 articles. It starts at 1 and nothing in this
     * class changes it.
     */
    public static int callingFrom = 1;
    /**
     * Written by getConversation from the conversation file's "offline" flag and read by
     * launchTask right after that call. The value therefore belongs to whichever conversation was
     * loaded most recently.
     */
    public static boolean isOffline = false;
    /**
     * Activity saved by saveLaunchTasknfo for a later openWrapperHWTasks call. It is a strong
     * static reference, cleared only by resetstaticVariables.
     */
    public static Activity currentActivity;
    /**
     * -1 means no saved launch. openWrapperHWTasks does nothing unless both this and taskNumber
     * differ from -1.
     */
    public static int taskType = -1;
    public static int taskNumber = -1;
    /**
     * This field and the ones below it mirror launchTask's arguments one to one, so
     * openWrapperHWTasks can pass them back unchanged.
     */
    public static int organization;
    public static int practiceGame;
    public static boolean calledFromPractice;
    public static boolean isFromLink;
    public static String calledFromApp;
    public static String taskTitle;
    public static int coinCount;
    public static int transitionPosition;
    public static View transitionView;
    /**
     * 1 enables the shared-element transition for branches that check it. resetstaticVariables
     * never touches this field, so it keeps the last saved value.
     */
    public static int useSceneTransition;
    /**
     * Saved and reset here, but openWrapperHWTasks passes a literal true to launchTask rather than
     * reading this field.
     */
    public static boolean homeworkMode;

    /**
     * Returns the JSON text of one conversation. It returns null when the level lookup gives -1,
     * "{}" when nothing matches or reading fails, and otherwise the matching object serialised.
     * For example, organisation 0 with id 5 returns the object stored under key "5" of the loaded
     * file. As a side effect it updates isOffline.
     */
    public static String getConversation(Context context, int id, int organisationId) {
        String coursename = CAAdvancedCourses.getCourseName(organisationId);
        // For the advanced course named "interview_prep", the incoming id is a task number that
        // CAUtility.getConversationLevel converts into a level number; that level is then matched
        // against each entry's "Level" field further down.
        if (CAAdvancedCourses.isAdvanceCourse(organisationId) && "interview_prep".equalsIgnoreCase(coursename)) {
            id = CAUtility.getConversationLevel(context, organisationId, CAAdvancedCourses.getFromLanguage(organisationId), CAAdvancedCourses.getToLanguage(organisationId), id);
            if (id == -1) {
                return null;
            }
        } else {
            // For any other non-zero organisation, id -1 returns null at once. With organisation
            // 0, id -1 goes on to the lookup and normally ends as "{}" because no key "-1" exists.
            if (organisationId != 0) {
                if (id == -1) {
                    return null;
                }
            }
        }
        // Stays null when no entry matches or when any step throws, which produces the "{}" result
        // at the end.
        JSONObject jsonObject = null;
        try {
            JSONObject root = loadConversationJson(context, organisationId);
            // Resets isOffline on every successful load, so a file without the key clears a true
            // value left by an earlier conversation. If loadConversationJson throws, this line is
            // skipped and isOffline keeps its previous value.
            if(root.has("offline"))
            {
                isOffline=root.getBoolean("offline");
            }else
            {
                isOffline=false;
            }
            Log.d("WrapperUtility","ifOfflien 1 is "+isOffline);
            if (CAAdvancedCourses.isAdvanceCourse(organisationId) && "interview_prep".equalsIgnoreCase(coursename)) {
                JSONArray array = root.getJSONArray("data");
                // Clamps an oversized level to the array length. For example, with 10 entries and
                // id 15, id becomes 10, so the entry whose "Level" is "10" is chosen if one
                // exists.
                if (id >= array.length()) {
                    id = array.length();
                }
                for (int i = 0; i < array.length(); i++) {
                    // Levels are stored as strings and parsed here. A non-numeric value throws,
                    // which the outer catch turns into the "{}" result.
                    int level = Integer.valueOf(array.getJSONObject(i).getString("Level"));
                    // The first entry with a matching level wins, and the loop stops there.
                    if (id == level) {
                        jsonObject = array.getJSONObject(i);
                        break;
                    }
                }
            } else {
                // Non-interview courses key conversations directly by the id written as text, for
                // example "12".
                if (root.has(String.valueOf(id))) {
                    jsonObject = root.getJSONObject(String.valueOf(id));
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        if (jsonObject != null) {
            return jsonObject.toString();
        } else {
            return "{}";
        }
    }

    /**
     * Chooses and parses the conversation file for an organisation under the app's files
     * directory, in "Downloadable Lessons/<organisationId>/". JSON parse errors propagate to the
     * caller through the throws clause. Only an IOException from reading triggers the shared
     * fallback file.
     */
    public static JSONObject loadConversationJson(Context context, int organisationId) throws Exception {
        Context con = context;
        JSONObject root;
        Defaults defaults = Defaults.getInstance(con);
        String lang1 = defaults.fromLanguage;
        String lang2 = defaults.toLanguage;
        // Reuses lang1 to hold the file name. Advanced courses take their course-specific default
        // languages as they are. Other courses lowercase the user's Defaults languages, so a
        // from-language "Hindi" and a to-language "English" give
        // "hindi_to_english_conversation.json".
        lang1 = CAAdvancedCourses.isAdvanceCourse(organisationId) ? (CAAdvancedCourses.getFromLanguageDefault(organisationId) + "_to_" + CAAdvancedCourses.getToLanguageDefault(organisationId) + "_conversation.json") : (lang1.toLowerCase(Locale.US) + "_to_" + lang2.toLowerCase(Locale.US) + "_conversation.json");
        // Second candidate name, built from the lowercased company name and target language. It is
        // used only when the language-pair file is absent.
        String companyConversationFile = Defaults.getInstance(con).companyName.toLowerCase(Locale.US) + "_to_" + lang2.toLowerCase(Locale.US) + "_conversation.json";

        String conversationFile = context.getFilesDir() + "/Downloadable Lessons/" + organisationId + "/" + lang1;
        // Only the first candidate is checked for existence. The company file is read without a
        // check, so if it is also missing the read fails and the catch below runs.
        if (!new File(conversationFile).exists()) {
            conversationFile = context.getFilesDir() + "/Downloadable Lessons/" + organisationId + "/" + companyConversationFile;
        }
        try {
            root = new JSONObject(CAUtility.readFile(context, conversationFile));
        } catch (IOException e) {
            // Last resort is a single conversation.json directly under "Downloadable Lessons", not
            // inside the organisation's folder. If this read also fails, the exception reaches the
            // caller.
            root = new JSONObject(CAUtility.readFile(context, context.getFilesDir() + "/Downloadable Lessons/conversation.json"));
        }
        return root;
    }

    /**
     * Opens EBookReading for one article. It packs the given fields into a Bundle together with
     * fixed values: language "english", callingfrom 1 and organization 0, whatever organisation
     * the task came from. The cover image key is "article_<articleId>", and the transition
     * position is passed along so the target screen can match the shared element.
     */
    public static void openArticle(Activity context, String articleId, String articleTitle, String imagePath, String category, String coins, String articleLink,
                                    String articleLinkText, String articlePhoneNumber, String articlePhoneNumberText,
                                    boolean calledFromPractice, boolean isFromLink,
                                    String taskTitle, String isCalledFromApp, View view, int position, int useSceneTransition) {
        Log.d("IABR", "inside openArticle is " + articleId + " ; " + articleTitle + " ; " + imagePath + " ; " + category + "; " + coins + " ; " + articleLink + " ; " + articleLinkText + " ; " + articlePhoneNumber + " ; " + articlePhoneNumberText
                + " ; " + taskTitle);
        Bundle bundle = new Bundle();
        bundle.putString("articleId", articleId);
        bundle.putString("language", "english");
        bundle.putString("smallImageName", imagePath);
        bundle.putString("title", articleTitle);
        bundle.putString("category", category);
        bundle.putString("coins", coins);
        bundle.putInt("callingfrom", 1);
        bundle.putString("articleLink", articleLink);
        bundle.putString("articleLinkText", articleLinkText);
        bundle.putString("articlePhoneNumber", articlePhoneNumber);
        bundle.putString("articlePhoneNumberText", articlePhoneNumberText);
        bundle.putString("taskTitle", taskTitle);
        bundle.putInt("organization", 0);
        bundle.putBoolean("calledFromPractice", calledFromPractice);
        bundle.putBoolean("isFromLink", isFromLink);
        bundle.putString("isCalledFromApp", isCalledFromApp);
        bundle.putInt("transitionPosition", position);
        bundle.putString("practiceImageName", "article_" + articleId);
        Intent intent = new Intent(context, EBookReading.class);
        // makeSceneTransitionAnimation needs API 21 or newer, hence the check for a version above
        // 19. The shared element name "image_<position>" must match the transition name the target
        // screen gives its view, or the element will not animate. Without a view, or when
        // useSceneTransition is not 1, a plain start is used.
        if (Build.VERSION.SDK_INT > 19 && useSceneTransition == 1 && view != null) {
            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(context, view, "image_" + position);
            intent.putExtras(bundle);
            context.startActivity(intent, activityOptions.toBundle());
        } else {
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Starts the screen for one task. It first returns early if a non-zero organisation's content
     * is not available yet, then resolves taskId from LevelTask rows. After logging an analytics
     * event for types other than 0, 1 and 2, it picks a branch by taskType. Many branches return
     * on their own after optionally finishing the caller. The rest fall through to the shared
     * tail, which finishes the caller when isUserAction is true. Unknown types open
     * UpdateAppActivity.
     */
    public static void launchTask(Activity activity, int taskType, int taskNumber, int organizationId, int practiceGame, boolean fromPractice, boolean isFromDeeplink, String fromApp, String title, int coins, int position, View view, int useScen, boolean homeWorkMode, boolean isUserAction) {
        if (organizationId != 0) {
            // When a course task is not yet available, the course download is queued using its
            // name, with "index" false, and nothing is launched. If no AllCourses row exists for
            // the organisation, the method simply returns.
            if (!HomeworkUtility.isTaskAvailable(activity, taskType, taskNumber, organizationId)) {
                Log.d("DownlaodCourse", "Not avaa " + taskNumber + ":" + organizationId + ":" + taskType);
                Intent intent = new Intent();
                AllCourses allCourses = AllCourses.get(organizationId);
                if (allCourses != null) {
                    intent.putExtra("courseName", allCourses.courseName);
                    intent.putExtra("index", false);
                    CAAllCourseDownloadService.enqueueWork(activity, intent);
                }
                return;
            }
            Log.d("DownlaodCourse", "isAvaial " + taskNumber + ":" + organizationId + ":" + taskType);
        }
        // Needed only by types 51 and 39, which read the Level entity for the task number.
        DailyTask dailyTask = new DailyTask(activity);
        Intent intent;
        ActivityOptions activityOptions = null;
        // Built whenever a view is given on API 21 or newer, whatever useScen says. Every later
        // use repeats the view and version check, so the options are never null where they are
        // used.
        if (Build.VERSION.SDK_INT > 19 && view != null) {
            activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity, view, "image_" + position);
        }
        // Database helper used by the video branches for organisation 0 and by the type 4 article
        // lookup.
        DatabaseInterface ci = new DatabaseInterface(activity);
        Log.d("WrapperLaunch", "Inside launchTask: " + taskNumber + " ; " + taskType + " ; " + organizationId + ":" + isUserAction);
        // Only the first LevelTask row for this organisation and task number is used. Its taskId
        // text is parsed to an int, and taskId stays 0 when there are no rows or the string is not
        // valid. Most branches forward this value as the "TASK_ID" extra.
        ArrayList<LevelTask> tasks = LevelTask.get(null, organizationId, taskNumber);
        int taskId = 0;
        if (tasks != null && tasks.size() > 0) {
            Log.d("TaksIdGet", "tasks is " + tasks);
            LevelTask task = tasks.get(0);
            Log.d("TaksIdGet", "task is " + task);
            if (CAUtility.isValidString(task.taskId)) {
                taskId = Integer.valueOf(task.taskId);
            }
            Log.d("TaksIdGet", "taskIDidi " + taskId);
        }


        // Types 0, 1 and 2 are excluded from the analytics event. For every other type the event
        // fires before the branch runs, so it is logged even when that branch ends up launching
        // nothing. For example, type 8 with number 12 logs the activity as the name for type 8
        // followed by ":12".
        if (taskType != 0 && taskType != 1 && taskType != 2) {
            String activityName = CAUtility.getActivityName(taskType) + ":" + taskNumber;
            HashMap<String, String> map = new HashMap<>();
            map.put("taskNumber", taskNumber + "");
            map.put("taskType", taskType + "");
            map.put("Activity", activityName);
            Log.d("ActivityOpened", "Called 1");
            CAUtility.event(activity, "ActivityOpened", map);
        }


        // Types 0, 1 and 2 all go to TaskLauncher with the same extras and differ only in
        // TASK_TYPE. Type 0 starts without the destroyed-activity check and finishes the caller
        // inside the branch, while types 1 and 2 rely on the shared tail.
        if (taskType == 0) {
            Log.d("RevampTaskClick", "task_type_lessons");
            Intent intent1 = new Intent(activity, TaskLauncher.class);
            intent1.putExtra("organization", organizationId);
            intent1.putExtra("TASK_ID", taskId);
            intent1.putExtra("TASK_NUMBER", taskNumber);
            intent1.putExtra("TASK_TYPE", 0);
            activity.startActivity(intent1);
            if (isUserAction)
                activity.finish();
        } else if (1 == taskType) {
            Log.d("WrapperSangria", "inside Sangria condition: " + taskNumber);
            Intent intent1 = new Intent(activity, TaskLauncher.class);
            intent1.putExtra("organization", organizationId);
            intent1.putExtra("TASK_ID", taskId);
            intent1.putExtra("TASK_NUMBER", taskNumber);
            intent1.putExtra("TASK_TYPE", 1);
            if (!CAUtility.isActivityDestroyed(activity)) {
                activity.startActivity(intent1);
            }
        } else if (2 == taskType) {
            Intent intent1 = new Intent(activity, TaskLauncher.class);
            intent1.putExtra("organization", organizationId);
            intent1.putExtra("TASK_ID", taskId);
            intent1.putExtra("TASK_NUMBER", taskNumber);
            intent1.putExtra("TASK_TYPE", 2);
            if (!CAUtility.isActivityDestroyed(activity)) {
                activity.startActivity(intent1);
            }
        } else if (3 == (taskType)) {

            Log.d("WrapperConversation", "conversation clicked " + taskNumber);
            if (!CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                Log.d("WrapperConversation", "Wrapper case: " + fromPractice + " ; isPrac " + practiceGame + " ; " + taskNumber);
                Bundle bundle = new Bundle();
                Log.d("ConvPr", "isPrac: " + practiceGame);
                bundle.putInt("id", taskNumber);
                bundle.putBoolean("calledFromPractice", fromPractice);
                Intent nextActivity = new Intent(activity, ConversationWrapper.class);
                nextActivity.putExtras(bundle);
                nextActivity.putExtra("TASK_ID", taskId);
                nextActivity.putExtra("isPracticeGame", practiceGame);
                nextActivity.putExtra("transitionPosition", position);
                // Cached feed image path, for example
                // "<filesDir>/Newsfeed/conversation/conversation_7.webp" for task 7. The file is
                // not checked for existence.
                String imagePath = makeImagePathOfNewsFeed(activity, "conversation", taskNumber);
                nextActivity.putExtra("imagePath", imagePath);
                if (!CAUtility.isActivityDestroyed(activity)) {
                    if (Build.VERSION.SDK_INT > 19 && useScen == 1 && view != null) {
                        // Start with the scene transition only when the caller asked for it
                        // (useScen 1) and gave a view. In that case activityOptions was built
                        // above.
                        activity.startActivity(nextActivity, activityOptions.toBundle());
                    } else {
                        activity.startActivity(nextActivity);
                    }
                }
                if (isUserAction)
                    activity.finish();
                // Returns here because the caller has already been finished or left in place, so
                // the shared tail would otherwise finish it a second time.
                return;
            } else {
                intent = new Intent(activity, ConversationGame1.class);
                intent.putExtra("conversationNumber", taskNumber);
                intent.putExtra("TASK_ID", taskId);
                intent.putExtra("isPracticeGame", 1);
                // getConversation must run before the next extra is read, because it is the call
                // that refreshes isOffline for this conversation. If the two lines were swapped,
                // the flag would belong to the previous conversation.
                intent.putExtra("conversation", getConversation(activity, taskNumber, organizationId));
                intent.putExtra("isOfflineConversation", isOffline);
                intent.putExtra("TASK_NUMBER", taskNumber);
                if (!CAUtility.isActivityDestroyed(activity)) {
                    activity.startActivity(intent);
                }
            }
        } else if (12 == taskType) {

            intent = new Intent(activity, ConversationGame1.class);
            intent.putExtra("conversation", getConversation(activity, taskNumber, organizationId));
            intent.putExtra("isDeep", true);
            intent.putExtra("isPracticeGame", 1);
            intent.putExtra("TASK_ID", taskId);
            intent.putExtra("conversationNumber", taskNumber);
            intent.putExtra("isOfflineConversation", isOffline);
            intent.putExtra("isPremium", true);
            intent.putExtra("TASK_NUMBER", taskNumber);
            if (!CAUtility.isActivityDestroyed(activity)) {
                activity.startActivity(intent);
            }
        } else if (20 == taskType) {
            Defaults defaults = Defaults.getInstance(activity);
            // Type 20 articles come from CAUtility.getArticle. A null result launches nothing, and
            // the method only reaches the shared tail.
            Bundle articlesData = CAUtility.getArticle(activity, organizationId, defaults.fromLanguage, defaults.toLanguage, taskNumber);
            if (articlesData != null) {
                // When the article data carries no coin value, the coins come from the matching
                // Lesson's per-question coins. Advanced courses look the lesson up with their own
                // course id instead of the user's default course id. If no lesson is found, the
                // value falls back to "1".
                if (!articlesData.containsKey("coins")) {
                    Lesson lesson = null;
                    if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                        lesson = Lesson.get(taskNumber, CAAdvancedCourses.getCourseId(organizationId), organizationId);
                    } else {
                        lesson = Lesson.get(taskNumber, defaults.courseId, organizationId);
                    }
                    if (lesson != null) {
                        articlesData.putString("coins", "" + lesson.getPerQuestionCoins());
                    } else {
                        articlesData.putString("coins", "1");
                    }
                }
                articlesData.putInt("callingfrom", callingFrom);
                articlesData.putInt("artTaskNumber", taskNumber);
                Intent articleIntent = new Intent(activity, EBookReading.class);
                articleIntent.putExtras(articlesData);
                articleIntent.putExtra("TASK_ID", taskId);
                articleIntent.putExtra("TASK_NUMBER", taskNumber);
                if (!CAUtility.isActivityDestroyed(activity)) {
                    activity.startActivity(articleIntent);
                }
            }
        } else if (8 == taskType) {
            Log.d("VideoAnalytics", "Inside wrapperUtility");
            boolean isBengali = CAAdvancedCourses.isAdvanceCourse(organizationId);
            String coursename = CAAdvancedCourses.getCourseName(organizationId);
            if (isBengali && "interview_prep".equalsIgnoreCase(coursename)) {
                Defaults defaults = Defaults.getInstance(activity);
                JSONObject videoData = CAUtility.getVideo(activity, organizationId, defaults.fromLanguage, defaults.toLanguage, taskNumber);
                Intent videoIntent = new Intent(activity, VideoDetailsNew.class);
                if (videoData != null) {
                    videoIntent.putExtra("videoData", videoData.toString());
                }
                videoIntent.putExtra("TASK_ID", taskId);
                videoIntent.putExtra("TASK_NUMBER", taskNumber);
                if (!CAUtility.isActivityDestroyed(activity)) {
                    activity.startActivity(videoIntent);
                }
            } else {
                JSONObject videoDetailsJson = new JSONObject();
                if (organizationId != 0) {
                    videoDetailsJson = TaskUtility.getVideosDataForLevel(taskNumber, organizationId, activity);
                } else {
                    try {
                        JSONArray videoDataArray = ci.getVideoDataFromTable(organizationId);

                        // The scan does not stop at the first match, so with duplicate ids the
                        // last matching row wins. Any exception leaves the JSON empty, which leads
                        // to the download route below.
                        for (int i = 0; i < videoDataArray.length(); i++) {
                            JSONObject videoDetailsObject = videoDataArray.getJSONObject(i);
                            if (videoDetailsObject.getInt("id") == taskNumber) {
                                videoDetailsJson = videoDetailsObject;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Non-zero organisations always build the details bundle, even from empty data.
                // Only organisation 0 with no local row falls through to downloading the video by
                // id.
                if (organizationId != 0 || videoDetailsJson.length() > 0) {
                    Bundle videoBundle = new Bundle();
                    try {
                        videoBundle.putString("KEY", String.valueOf(taskNumber));
                        // title, coin or coins, path and source use getString, so a missing key
                        // throws. The catch at the end of this block then skips the launch
                        // entirely. The optString fields fall back to "" instead.
                        videoBundle.putString("title", videoDetailsJson.getString("title"));
                        videoBundle.putString("subTitle", videoDetailsJson.optString("content"));
                        // The field name depends on the data source: course level data uses
                        // "coin", while the local table uses "coins".
                        if (organizationId != 0) {
                            videoBundle.putString("coins", videoDetailsJson.getString("coin"));
                        } else {
                            videoBundle.putString("coins", videoDetailsJson.getString("coins"));
                        }
                        videoBundle.putString("language", videoDetailsJson.optString("language"));
                        videoBundle.putString("path", videoDetailsJson.getString("path"));
                        videoBundle.putString("source", videoDetailsJson.getString("source"));
                        videoBundle.putString("question", videoDetailsJson.optString("question"));
                        videoBundle.putBoolean("calledFromPractice", fromPractice);
                        videoBundle.putBoolean("isFromLink", isFromDeeplink);
                        videoBundle.putString("isCalledFromApp", fromApp);
                        videoBundle.putInt("organization", organizationId);
                        videoBundle.putInt("transitionPosition", position);
                        String imagePath = makeImagePathOfNewsFeed(activity, "video", taskNumber);
                        videoBundle.putString("imagePath", imagePath);
                        videoBundle.putString("category", videoDetailsJson.optString("category"));
                        videoBundle.putString("shouldTrack", videoDetailsJson.optString("shouldTrack"));
                        videoBundle.putString("showAds", videoDetailsJson.optString("showAds"));
                        videoBundle.putString("orientation", videoDetailsJson.optString("orientation"));
                        videoBundle.putString("bgColor", videoDetailsJson.optString("bgColor"));
                        videoBundle.putInt("TASK_ID", taskId);
                        Intent videoIntent = null;
                        // isYoutubeLink chooses the player: "1" opens VideoDetails, "0" opens
                        // VideoDetailsNew, and "2" opens VideoDetailsNew with isWebPlayer set.
                        if ("1".equals(videoDetailsJson.optString("isYoutubeLink"))) {
                            Log.d("TrackingShould", "called 20 : " + videoDetailsJson.optString("showAds") + " ; " + videoDetailsJson);
                            videoIntent = new Intent(activity, VideoDetails.class);
                        } else if ("0".equals(videoDetailsJson.optString("isYoutubeLink"))) {
                            Log.d("TrackingShould", "called 21 : " + videoDetailsJson.optString("showAds") + " ; " + videoDetailsJson);
                            videoIntent = new Intent(activity, VideoDetailsNew.class);
                        } else if ("2".equals(videoDetailsJson.optString("isYoutubeLink"))) {
                            Log.d("TrackingShould", "called 22 : " + videoDetailsJson.optString("showAds") + "; " + videoDetailsJson);
                            videoBundle.putBoolean("isWebPlayer", true);
                            videoIntent = new Intent(activity, VideoDetailsNew.class);
                        }
                        Log.d("TITL", "3: ");
                        CAUtility.printBundle(videoBundle, "TITL");
                        videoIntent.putExtras(videoBundle);
                        videoIntent.putExtra("TASK_NUMBER", taskNumber);
                        if (!CAUtility.isActivityDestroyed(activity)) {
                            // For this type the shared-element start also requires fromPractice.
                            // Otherwise the screen opens with the right_in/left_out slide instead.
                            if (Build.VERSION.SDK_INT > 19 && useScen == 1 && view != null && fromPractice) {
                                activity.startActivity(videoIntent, activityOptions.toBundle());
                            } else {
                                activity.startActivity(videoIntent);
                                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("TITL", "1");
                    // Download route: DownloadVideoForId receives only the video id and display
                    // extras and fetches the details itself. This route returns early after
                    // optionally finishing the caller.
                    Bundle videoBundle = new Bundle();
                    videoBundle.putInt("videoId", taskNumber);
                    videoBundle.putBoolean("calledFromPractice", fromPractice);
                    videoBundle.putString("taskTitle", title);
                    videoBundle.putInt("transitionPosition", position);
                    videoBundle.putInt("TASK_ID", taskId);
                    String imagePath = makeImagePathOfNewsFeed(activity, "video", taskNumber);
                    videoBundle.putString("imagePath", imagePath);
                    Intent videoIntent = new Intent(activity, DownloadVideoForId.class);
                    videoIntent.putExtras(videoBundle);
                    // Unlike the details route, this start ignores useScen and does not check
                    // whether the activity is destroyed.
                    if (Build.VERSION.SDK_INT > 19 && view != null && fromPractice) {
                        activity.startActivity(videoIntent, activityOptions.toBundle());
                    } else {
                        activity.startActivity(videoIntent);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    if (isUserAction)
                        activity.finish();
                    return;
                }
            }


        } else if (37 == taskType) {
            Log.d("VideoAnalytics", "Inside wrapperUtility");
            boolean isBengali = CAAdvancedCourses.isAdvanceCourse(organizationId);
            String coursename = CAAdvancedCourses.getCourseName(organizationId);
            if (isBengali && "interview_prep".equalsIgnoreCase(coursename)) {
                Defaults defaults = Defaults.getInstance(activity);
                JSONObject videoData = CAUtility.getVideo(activity, organizationId, defaults.fromLanguage, defaults.toLanguage, taskNumber);
                Intent videoIntent = new Intent(activity, VideoDetailsNew.class);
                if (videoData != null) {
                    videoIntent.putExtra("videoData", videoData.toString());
                }
                videoIntent.putExtra("TASK_ID", taskId);
                videoIntent.putExtra("TASK_NUMBER", taskNumber);
                if (!CAUtility.isActivityDestroyed(activity)) {
                    activity.startActivity(videoIntent);
                }
            } else {
                JSONObject videoDetailsJson = new JSONObject();
                if (organizationId != 0) {
                    videoDetailsJson = TaskUtility.getVideosDataForLevel(taskNumber, organizationId, activity);
                } else {
                    try {
                        JSONArray videoDataArray = ci.getVideoDataFromTable(organizationId);

                        for (int i = 0; i < videoDataArray.length(); i++) {
                            JSONObject videoDetailsObject = videoDataArray.getJSONObject(i);
                            if (videoDetailsObject.getInt("id") == taskNumber) {
                                videoDetailsJson = videoDetailsObject;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (organizationId != 0 || videoDetailsJson.length() > 0) {
                    Log.d("VideoAnalytics", "wrapperUtility else " + videoDetailsJson.optString("shouldTrack"));
                    Bundle videoBundle = new Bundle();
                    try {
                        videoBundle.putString("KEY", String.valueOf(taskNumber));
                        videoBundle.putString("title", videoDetailsJson.getString("title"));
                        videoBundle.putString("subTitle", videoDetailsJson.optString("content"));
                        if (organizationId != 0) {
                            videoBundle.putString("coins", videoDetailsJson.getString("coin"));
                        } else {
                            videoBundle.putString("coins", videoDetailsJson.getString("coins"));
                        }
                        videoBundle.putString("language", videoDetailsJson.optString("language"));
                        videoBundle.putString("path", videoDetailsJson.getString("path"));
                        videoBundle.putString("source", videoDetailsJson.getString("source"));
                        videoBundle.putString("question", videoDetailsJson.optString("question"));
                        videoBundle.putBoolean("calledFromPractice", fromPractice);
                        videoBundle.putBoolean("isFromLink", isFromDeeplink);
                        videoBundle.putString("isCalledFromApp", fromApp);
                        videoBundle.putInt("organization", organizationId);
                        videoBundle.putInt("transitionPosition", position);
                        String imagePath = makeImagePathOfNewsFeed(activity, "video", taskNumber);
                        videoBundle.putString("imagePath", imagePath);
                        videoBundle.putString("category", videoDetailsJson.optString("category"));
                        videoBundle.putString("shouldTrack", videoDetailsJson.optString("shouldTrack"));
                        videoBundle.putString("showAds", videoDetailsJson.optString("showAds"));
                        videoBundle.putString("orientation", videoDetailsJson.optString("orientation"));
                        videoBundle.putString("bgColor", videoDetailsJson.optString("bgColor"));
                        videoBundle.putInt("TASK_ID", taskId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent videoIntent = null;
                    // Course videos ignore isYoutubeLink. For organisation 0, a value other than
                    // "0", "1" or "2" leaves the intent null, which is handled just below.
                    if (organizationId != 0) {
                        videoIntent = new Intent(activity, VideoDetailsNew.class);
                    } else if ("1".equals(videoDetailsJson.optString("isYoutubeLink"))) {
                        videoIntent = new Intent(activity, VideoDetails.class);
                    } else if ("0".equals(videoDetailsJson.optString("isYoutubeLink"))) {
                        videoIntent = new Intent(activity, VideoDetailsNew.class);
                    } else if ("2".equals(videoDetailsJson.optString("isYoutubeLink"))) {
                        videoBundle.putBoolean("isWebPlayer", true);
                        videoIntent = new Intent(activity, VideoDetailsNew.class);
                    }
                    Log.d("TITL", "3: ");
                    CAUtility.printBundle(videoBundle, "TITL");
                    if (videoIntent == null) {
                        if (isUserAction)
                            activity.finish();
                        return;
                    }
                    videoIntent.putExtras(videoBundle);
                    videoIntent.putExtra("TASK_NUMBER", taskNumber);
                    if (!CAUtility.isActivityDestroyed(activity)) {
                        if (Build.VERSION.SDK_INT > 19 && useScen == 1 && view != null) {
                            activity.startActivity(videoIntent, activityOptions.toBundle());
                        } else {
                            activity.startActivity(videoIntent);
                        }
                    }
                } else {
                    Log.d("TITL", "1");
                    Bundle videoBundle = new Bundle();
                    videoBundle.putInt("videoId", taskNumber);
                    videoBundle.putBoolean("calledFromPractice", fromPractice);
                    videoBundle.putString("taskTitle", title);
                    videoBundle.putInt("transitionPosition", position);
                    videoBundle.putInt("TASK_ID", taskId);
                    String imagePath = makeImagePathOfNewsFeed(activity, "video", taskNumber);
                    videoBundle.putString("imagePath", imagePath);
                    Intent videoIntent = new Intent(activity, DownloadVideoForId.class);
                    videoIntent.putExtras(videoBundle);
                    // The download route for type 37 also ignores useScen and fromPractice and
                    // uses the transition whenever a view is given.
                    if (Build.VERSION.SDK_INT > 19 && view != null) {
                        activity.startActivity(videoIntent, activityOptions.toBundle());
                    } else {
                        activity.startActivity(videoIntent);
                    }
                    if (isUserAction)
                        activity.finish();
                    return;
                }
            }



        } else if (9 == taskType) {
            Log.d("AudioNewsFeed", "1");
            boolean isBengali = CAAdvancedCourses.isAdvanceCourse(organizationId);
            String coursename = CAAdvancedCourses.getCourseName(organizationId);
            if (isBengali && "interview_prep".equalsIgnoreCase(coursename)) {
                Defaults defaults = Defaults.getInstance(activity);
                JSONObject audioData = CAUtility.getAudio(activity, organizationId, defaults.fromLanguage, defaults.toLanguage, taskNumber);
                Intent audioIntent = new Intent(activity, AudioDetails.class);
                if (audioData != null) {
                    audioIntent.putExtra("audioData", audioData.toString());
                }
                audioIntent.putExtra("TASK_ID", taskId);
                audioIntent.putExtra("TASK_NUMBER", taskNumber);
                if (!CAUtility.isActivityDestroyed(activity)) {
                    activity.startActivity(audioIntent);
                }
            } else {
                JSONObject audioDetailsJson = new JSONObject();
                if (organizationId != 0) {
                    audioDetailsJson = TaskUtility.getAudioDataForLevel(taskNumber, organizationId, activity);
                } else {
                    try {
                        // The local audio table is read without an organisation filter, and the
                        // last row whose id matches wins.
                        JSONArray audioDetailsArray = Audios.getAudioDataFromTable();
                        for (int i = 0; i < audioDetailsArray.length(); i++) {
                            JSONObject audioDetailsObject = audioDetailsArray.getJSONObject(i);
                            if (audioDetailsObject.getInt("id") == taskNumber) {
                                audioDetailsJson = audioDetailsObject;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (organizationId != 0 || audioDetailsJson.length() > 0) {
                    Bundle audioBundle = new Bundle();
                    audioBundle.putString("KEY", String.valueOf(taskNumber));
                    audioBundle.putString("title", audioDetailsJson.optString("title"));
                    audioBundle.putString("subTitle", audioDetailsJson.optString("content"));
                    if (organizationId != 0) {
                        audioBundle.putString("coins", audioDetailsJson.optString("coin"));
                    } else {
                        audioBundle.putString("coins", audioDetailsJson.optString("coins"));
                    }
                    audioBundle.putString("language", audioDetailsJson.optString("language"));
                    audioBundle.putString("path", audioDetailsJson.optString("path"));
                    audioBundle.putString("source", audioDetailsJson.optString("source"));
                    audioBundle.putInt("organization", organizationId);
                    audioBundle.putBoolean("calledFromPractice", fromPractice);
                    audioBundle.putBoolean("isFromLink", isFromDeeplink);
                    audioBundle.putString("isCalledFromApp", fromApp);

                    if (organizationId != 0) {
                        audioBundle.putString("question", audioDetailsJson.optString("question"));
                    }

                    Intent audioIntent = new Intent(activity, AudioDetails.class);
                    audioIntent.putExtras(audioBundle);
                    audioIntent.putExtra("TASK_NUMBER", taskNumber);
                    audioIntent.putExtra("TASK_ID", taskId);
                    if (!CAUtility.isActivityDestroyed(activity)) {
                        activity.startActivity(audioIntent);
                    }
                } else {
                    // No local audio entry: the task is handed to AudioForIdDownloadService with
                    // the audio id. The method then returns early, with the caller finished only
                    // when isUserAction is true.
                    Bundle audioBundle = new Bundle();
                    audioBundle.putInt("audioId", taskNumber);
                    audioBundle.putBoolean("calledFromPractice", fromPractice);
                    audioBundle.putString("taskTitle", title);
                    audioBundle.putInt("TASK_ID", taskId);
                    Intent audioIntent = new Intent(activity, AudioForIdDownloadService.class);
                    audioIntent.putExtras(audioBundle);
                    activity.startActivity(audioIntent);
                    if (isUserAction)
                        activity.finish();
                    return;
                }
            }



        } else if (11 == taskType) {
            Intent newIntent = new Intent(activity, FlashVideo.class);
            newIntent.putExtra("TASK_ID", taskId);
            newIntent.putExtra("TASK_NUMBER", taskNumber);
            if (!CAUtility.isActivityDestroyed(activity)) {
                activity.startActivity(newIntent);
            }
        } else if (10 == taskType) {
            intent = new Intent(activity, FlipGame.class);
            intent.putExtra("isDeep", true);
            intent.putExtra("TASK_ID", taskId);
            intent.putExtra("flipGameNumber", taskNumber);
            intent.putExtra("organization", organizationId);
            intent.putExtra("calledFromPractice", fromPractice);
            intent.putExtra("language", "english");
            intent.putExtra("isPracticeGame", practiceGame);
            intent.putExtra("TASK_NUMBER", taskNumber);
            intent.putExtra("transitionPosition", position);
            if (!CAUtility.isActivityDestroyed(activity)) {
                if (Build.VERSION.SDK_INT > 19 && useScen == 1 && view != null) {
                    activity.startActivity(intent, activityOptions.toBundle());
                } else {
                    activity.startActivity(intent);
                }
            }
        } else if (13 == taskType) {
            intent = new Intent(activity, SuccinctGame.class);
            intent.putExtra("isDeep", true);
            intent.putExtra("succinctGameNumber", taskNumber);
            intent.putExtra("organization", organizationId);
            intent.putExtra("language", "english");
            intent.putExtra("TASK_ID", taskId);
            intent.putExtra("calledFromPractice", fromPractice);
            intent.putExtra("isPracticeGame", practiceGame);
            intent.putExtra("TASK_NUMBER", taskNumber);
            intent.putExtra("transitionPosition", position);
            if (!CAUtility.isActivityDestroyed(activity)) {
                if (Build.VERSION.SDK_INT > 19 && useScen == 1 && view != null) {
                    activity.startActivity(intent, activityOptions.toBundle());
                } else {
                    activity.startActivity(intent);
                }
            }
        } else if (31 == taskType) {
            intent = new Intent(activity, EmphasisGame.class);
            intent.putExtra("gameNumber", taskNumber);
            intent.putExtra("TASK_ID", taskId);
            intent.putExtra("isPracticeGame", practiceGame);
            activity.startActivity(intent);
        } else if (14 == taskType) {
            Defaults defaults = Defaults.getInstance(activity);
            FetchDataLocally fetchData = new FetchDataLocally();
            // Pronunciation data comes from local storage for the organisation. For organisation
            // 0, a non-empty "PRONUNCIATION_JSON_DATA" preference replaces it.
            String response = fetchData.getLocalPronunciationData(activity, defaults.fromLanguage, defaults.toLanguage, organizationId);
            if (organizationId == 0 && !Preferences.get(activity, "PRONUNCIATION_JSON_DATA", "").equalsIgnoreCase("")) {
                response = Preferences.get(activity, "PRONUNCIATION_JSON_DATA", "");
            }
            try {
                JSONObject json1 = new JSONObject(response);
                JSONObject object = json1.getJSONObject("data");

                // If the "data" object has a key for this task number, the game opens directly.
                // Otherwise DownloadPronunciationActivity fetches the content first, and the
                // method returns after it starts.
                if (object.has(String.valueOf(taskNumber))) {
                    intent = new Intent(activity, PronunciationGame.class);
                    intent.putExtra("isDeep", true);
                    intent.putExtra("gameNumber", taskNumber);
                    intent.putExtra("organization", organizationId);
                    intent.putExtra("TASK_ID", taskId);
                    intent.putExtra("language", "english");
                    intent.putExtra("calledFromPractice", fromPractice);
                    intent.putExtra("isPracticeGame", practiceGame);
                    intent.putExtra("TASK_NUMBER", taskNumber);
                    intent.putExtra("transitionPosition", position);
                    if (!CAUtility.isActivityDestroyed(activity)) {
                        if (Build.VERSION.SDK_INT > 19 && useScen == 1 && view != null) {
                            activity.startActivity(intent, activityOptions.toBundle());
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("pronunciationId", taskNumber);
                    bundle.putInt("organization", organizationId);
                    bundle.putInt("isPracticeGame", practiceGame);
                    bundle.putBoolean("calledFromPractice", fromPractice);
                    bundle.putInt("transitionPosition", position);
                    bundle.putInt("TASK_ID", taskId);

                    Intent newIntent = new Intent(activity, DownloadPronunciationActivity.class);
                    newIntent.putExtras(bundle);
                    if (Build.VERSION.SDK_INT > 19 && useScen == 1 && view != null) {
                        activity.startActivity(newIntent, activityOptions.toBundle());
                    } else {
                        activity.startActivity(newIntent);
                    }
                    if (isUserAction)
                        activity.finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (21 == taskType) {
            intent = new Intent(activity, ConversationGame1.class);
            intent.putExtra("conversationNumber", taskNumber);
            intent.putExtra("TASK_ID", taskId);
            intent.putExtra("isPracticeGame", 1);
            // Custom conversations are read from CustomConversationDB by id. Their "converData"
            // string becomes the conversation extra; if that key is missing, the extra is simply
            // left out.
            JSONObject message = CustomConversationDB.getCustomConversationCompleteDataOfIdFromTable(taskNumber, null);

            try {
                intent.putExtra("conversation", message.getString("converData"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("isCustomConversation", true);
            intent.putExtra("TASK_NUMBER", taskNumber);
            if (!CAUtility.isActivityDestroyed(activity)) {
                activity.startActivity(intent);
            }
        } else if (22 == taskType) {
            // The fast-reading asset zip is extracted into "Downloadable Lessons" on every launch,
            // and then the extracted JSON array is read. If the asset, the extraction or the parse
            // fails, games stays empty, and the game opens without a "data" extra.
            int levelNumber = taskNumber;
            JSONArray games = new JSONArray();
            try {
                InputStream levelInputStream = activity.getAssets().open("fastreading_game_json.zip");

                String downloadDir = activity.getFilesDir() + "/Downloadable Lessons/";
                String fileName = downloadDir + "fastreading_game_json.json";
                File file = new File(fileName);

                FileUnzipper unzipper = new FileUnzipper(levelInputStream, downloadDir, false);
                unzipper.unzip();
                try {
                    String data = CAUtility.readFile(fileName);
                    games = new JSONArray(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            intent = new Intent(activity, FastReadingGame.class);
            intent.putExtra("isDeep", true);
            intent.putExtra("TASK_ID", taskId);
            intent.putExtra("fastReadingNumber", levelNumber);

            for (int i = 0; i < games.length(); i++) {
                try {
                    JSONObject object = games.getJSONObject(i);
                    String level = object.getString("Level");
                    // Levels are compared as strings, so task 3 matches "Level": "3". With
                    // duplicate levels, the last one overwrites the extra.
                    if (level.equals("" + levelNumber)) {
                        intent.putExtra("data", object.getJSONArray("data").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            intent.putExtra("organization", organizationId);
            // The fast-reading game always gets 10 as its equivalentCoins value, regardless of
            // task.
            intent.putExtra("equivalentCoins", 10);
            intent.putExtra("calledFromPractice", fromPractice);
            intent.putExtra("isPracticeGame", practiceGame);
            intent.putExtra("TASK_NUMBER", taskNumber);
            intent.putExtra("transitionPosition", position);
            if (!CAUtility.isActivityDestroyed(activity)) {
                if (Build.VERSION.SDK_INT > 19 && useScen == 1 && view != null) {
                    activity.startActivity(intent, activityOptions.toBundle());
                } else {
                    activity.startActivity(intent);
                }
            }
        } else if (23 == taskType) {
            intent = new Intent(activity, AdjectiveGame.class);
            intent.putExtra("isDeep", true);
            intent.putExtra("TASK_ID", taskId);
            intent.putExtra("adjectiveGameNumber", taskNumber);
            intent.putExtra("organization", organizationId);
            intent.putExtra("calledFromPractice", fromPractice);
            intent.putExtra("isPracticeGame", practiceGame);
            intent.putExtra("TASK_NUMBER", taskNumber);
            intent.putExtra("transitionPosition", position);
            if (!CAUtility.isActivityDestroyed(activity)) {
                if (Build.VERSION.SDK_INT > 19 && useScen == 1 && view != null) {
                    activity.startActivity(intent, activityOptions.toBundle());
                } else {
                    activity.startActivity(intent);
                }
            }
        } else if (4 == taskType) {
            // Type 4 articles use the first English row for this id. If that row is missing, the
            // object stays empty, and openArticle still runs with empty strings for every field.
            JSONArray array = ci.getArticleCompleteDataOfIdFromTable(String.valueOf(taskNumber), "english");
            JSONObject articleMainObject = new JSONObject();
            try {
                articleMainObject = array.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openArticle(activity, String.valueOf(taskNumber), articleMainObject.optString("title"), articleMainObject.optString("smallImageName"), articleMainObject.optString("category"), articleMainObject.optString("coins"),
                    articleMainObject.optString("articleLink"), articleMainObject.optString("articleLinkText"), articleMainObject.optString("articlePhoneNumber"), articleMainObject.optString("articlePhoneNumberText")
                    , fromPractice, isFromDeeplink, title, fromApp, view, position, useScen);
        } else if (6 == taskType) {
            // News meaning tasks pass TASK_NUMBER as a String rather than an int. callFromBookmark
            // is set to the inverse of fromPractice, and the coin count comes straight from the
            // caller's coins argument.
            Bundle bundle = new Bundle();
            Log.d("NullCheck", "just before : " + taskNumber);
            bundle.putString("TASK_NUMBER", String.valueOf(taskNumber));
            bundle.putString("taskTitle", title);
            bundle.putBoolean("isFromLink", isFromDeeplink);
            bundle.putString("isCalledFromApp", fromApp);
            bundle.putBoolean("calledFromPractice", fromPractice);
            bundle.putBoolean("callFromBookmark", !fromPractice);
            bundle.putInt("transitionPosition", position);
            bundle.putInt("coinCount", coins);
            bundle.putInt("TASK_ID", taskId);
            Intent newIntent = new Intent(activity, NewsArticleMeaningNew.class);
            newIntent.putExtras(bundle);
            if (Build.VERSION.SDK_INT > 19 && useScen == 1 && view != null) {
                activity.startActivity(newIntent, activityOptions.toBundle());
            } else {
                activity.startActivity(newIntent);
            }

            if (isUserAction)
                activity.finish();
            return;
        } else if (30 == taskType) {
            // The word-of-the-day game treats the task number as a group id and always starts with
            // isPracticeGame 0.
            Intent wordIntent = new Intent(activity, WordOfTheDayGame.class);
            Bundle bundle = new Bundle();
            bundle.putInt("groupid", taskNumber);
            bundle.putInt("isPracticeGame", 0);
            wordIntent.putExtras(bundle);
            wordIntent.putExtra("TASK_ID", taskId);
            wordIntent.putExtra("TASK_NUMBER", taskNumber);
            if (!CAUtility.isActivityDestroyed(activity)) {
                activity.startActivity(wordIntent);
            }
        } else if (36 == taskType) {
            Log.i("TriviaGame", "taskType = " + taskType);
            // Type 36 is handed back to TaskLauncher with organization forced to 0, whatever
            // organisation was passed in.
            Bundle bundle = new Bundle();
            bundle.putInt("TASK_TYPE", taskType);
            bundle.putInt("TASK_NUMBER", taskNumber);
            bundle.putInt("organization", 0);
            bundle.putInt("TASK_ID", taskId);
            Intent newIntent = new Intent(activity, TaskLauncher.class);
            newIntent.putExtras(bundle);
            activity.startActivity(newIntent);
            if (isUserAction)
                activity.finish();
            return;
        } else if (38 == taskType) {
            // The dubbing game receives the task number as its id and starts with isPreview false.
            Intent gameIntent = new Intent(activity, DubbingGame.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", taskNumber);
            bundle.putInt("TASK_ID", taskId);
            bundle.putInt("TASK_TYPE", taskType);
            bundle.putBoolean("isPreview", false);
            gameIntent.putExtras(bundle);
            activity.startActivity(gameIntent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            if (isUserAction)
                activity.finish();
            return;
        } else if (40 == taskType) {
            Intent gameIntent = new Intent(activity, WordMeaningActivity.class);
            activity.startActivity(gameIntent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            if (isUserAction)
                activity.finish();
            return;
        } else if (41 == taskType) {
            // The pro trial popup ignores useScen and animates whenever a view is given. It uses
            // the fixed shared-element name "imagePopupAnimation" instead of the position-based
            // name.
            Intent newIntent = new Intent(activity, ProTaskTrialPopup.class);
            newIntent.putExtra("TASK_ID", taskId);
            newIntent.putExtra("calledFrom", "homework");
            newIntent.putExtra("isProSampler", true);
            newIntent.putExtra("taskType", taskType);
            if (Build.VERSION.SDK_INT > 19 && view != null) {
                activity.startActivity(newIntent, ActivityOptions.makeSceneTransitionAnimation(activity, view, "imagePopupAnimation").toBundle());
            } else {
                activity.startActivity(newIntent);
            }
            if (isUserAction)
                activity.finish();
            return;
        } else if (43 == taskType) {
            // The chat bot branch mirrors the non-advanced conversation branch but opens
            // ChatBotWrapper. It reuses the conversation image path for the same task number.
            Log.d("BotChat", "Wrapper case: " + fromPractice + " ; isPrac " + practiceGame + " ; " + taskNumber);
            Bundle bundle = new Bundle();
            bundle.putInt("id", taskNumber);
            bundle.putBoolean("calledFromPractice", fromPractice);
            Intent nextActivity = new Intent(activity, ChatBotWrapper.class);
            nextActivity.putExtras(bundle);
            nextActivity.putExtra("TASK_ID", taskId);
            nextActivity.putExtra("isPracticeGame", practiceGame);
            nextActivity.putExtra("transitionPosition", position);
            String imagePath = makeImagePathOfNewsFeed(activity, "conversation", taskNumber);
            nextActivity.putExtra("imagePath", imagePath);
            if (!CAUtility.isActivityDestroyed(activity)) {
                if (Build.VERSION.SDK_INT > 19 && useScen == 1 && view != null) {
                    activity.startActivity(nextActivity, activityOptions.toBundle());
                } else {
                    activity.startActivity(nextActivity);
                }
            }
            if (isUserAction)
                activity.finish();
            return;
        } else if (44 == taskType) {
            Intent intent1 = new Intent(activity, CAPlusFeatureList.class);
            intent1.putExtra("calledFrom", "homework");
            intent1.putExtra("TASK_ID", taskId);
            intent1.putExtra("title", title);
            activity.startActivity(intent1);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            if (isUserAction)
                activity.finish();
            return;
        } else if (46 == taskType) {
            // Types 46 and 45 open a fixed multiplayer URL through NewDeeplinkUtility. Type 45
            // sends no TASK_ID and finishes the caller even when isUserAction is false.
            Intent newIntent = new Intent(activity, NewDeeplinkUtility.class);
            newIntent.putExtra("TASK_ID", taskId);
            newIntent.putExtra("calledFrom", "homework");
            newIntent.putExtra("isCalledFromApp", "true");
            String url = "https://learning.example/multiplayer/spellathon/randomMatch";
            newIntent.putExtra("url", url);
            activity.startActivity(newIntent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            if (isUserAction)
                activity.finish();
            return;
        } else if (47 == taskType || 48 == taskType) {
            Intent newIntent = new Intent(activity, PaidTestStartActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing PaidTestStartActivity in the task and
            // removes the activities above it, rather than stacking a second copy. Both types 47
            // and 48 arrive here, distinguished only by TASK_TYPE.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.putExtra("TASK_TYPE", taskType);
            activity.startActivity(newIntent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            if (isUserAction)
                activity.finish();
            return;
        } else if (45 == taskType) {
            Intent newIntent = new Intent(activity, NewDeeplinkUtility.class);
            newIntent.putExtra("calledFrom", "homework");
            newIntent.putExtra("isCalledFromApp", "true");
            String url = "https://learning.example/multiplayer/quizathon/randomMatch";
            newIntent.putExtra("url", url);
            activity.startActivity(newIntent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            activity.finish();
            return;
        } else if (taskType == 49) {
            // For type 49 the task number is used as a list position. The "location" analytics tag
            // becomes "homework" or "nextStrip" depending on homeWorkMode.
            Intent intent1 = new Intent(activity, TeacherListFragmentActivity.class);
            intent1.putExtra("position", taskNumber);
            intent1.putExtra("isHW", homeWorkMode);
            if (homeWorkMode) {
                intent1.putExtra("location", "homework");
            } else {
                intent1.putExtra("location", "nextStrip");
            }
            activity.startActivity(intent1);
            if (isUserAction)
                activity.finish();
            return;
        } else if (taskType == 50) {
            Intent newIntent = new Intent(activity, NewDeeplinkUtility.class);
            String url = "https://learning.example";
            // A course with a known AllCourses row opens its premium details screen. The offer
            // JSON is attached only when its "status" is "true", compared case-insensitively. If
            // the row is unknown, the branch falls through to the deep link with the base URL.
            // None of these routes finishes the caller.
            if (organizationId != 0) {
                AllCourses courseEntity = AllCourses.get(organizationId);
                if (courseEntity != null) {
                    JSONObject offer = CAUtility.getOfferObject(courseEntity.courseName);
                    boolean isOfferActive = false;
                    if (offer != null) {
                        String activeString = offer.optString("status");
                        if (CAUtility.isValidString(activeString) && "true".equalsIgnoreCase(activeString)) {
                            isOfferActive = true;
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("courseObject", courseEntity);
                    if (isOfferActive && offer != null) {
                        bundle.putString("offerObject", offer.toString());
                    }
                    CoursesAnalyticsUtility.sendCourseTileCLickedEvent(activity, courseEntity, "homework_fullcourse");
                    Intent intent1 = new Intent(activity, PremiumCourseDetailsActivity.class);
                    bundle.putString("location", "homework_fullcourse");
                    intent1.putExtras(bundle);
                    activity.startActivity(intent1);
                    return;
                }
            } else {
                // Inside NewMainActivity the lesson tab is switched in place. From any other
                // activity, the deep link is opened with "/screen/lesson" appended to the base
                // URL.
                if (activity instanceof NewMainActivity) {
                    ((NewMainActivity) activity).openParticularFragmnet("lesson");
                    return;
                } else {
                    url += "/screen/lesson";
                }

            }
            newIntent.putExtra("isCalledFromApp", "true");
            newIntent.putExtra("url", url);
            activity.startActivity(newIntent);
            return;
        } else if (taskType == 51) {
            // Type 51 launches only when the level's extraParams holds a non-empty "DEEPLINK"
            // value. Otherwise nothing starts, and the shared tail may still finish the caller.
            Level levelEntity = dailyTask.getLevel(taskNumber, organizationId);
            Log.d("WrapperLaunch", "level is " + levelEntity.toString());
            JSONObject extraParamsJSONObject = levelEntity.extraParams;
            if (extraParamsJSONObject != null && extraParamsJSONObject.length() > 0) {
                String deeplink = extraParamsJSONObject.optString("DEEPLINK");
                if(!TextUtils.isEmpty(deeplink)) {
                    Intent newIntent = new Intent(activity, NewDeeplinkUtility.class);
                    newIntent.putExtra("isCalledFromApp", "true");
                    newIntent.putExtra("url", deeplink);
                    activity.startActivity(newIntent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        } else if (taskType == 52) {
            Intent intent1 = new Intent(activity, NewMainActivity.class);
            // Type 52 brings NewMainActivity to the front with its "homework" fragment. CLEAR_TOP
            // drops the activities above an existing instance.
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.putExtra("fragmentTag", "homework");
            activity.startActivity(intent1);
        } else if (taskType == 39) {

            // Course tests need a LevelTask row. Without one, the branch launches nothing and
            // drops to the shared tail.
            if(tasks!=null && tasks.size()>0) {
                LevelTask task = tasks.get(0);

                Level levelEntity = dailyTask.getLevel(taskNumber, organizationId);
                // The lesson lookup passes organizationId as both the course id and the
                // organisation id. Its lesson id is sent as levelNumber only when a lesson is
                // found.
                Lesson lesson = Lesson.get(levelEntity.getLevelNumber(), organizationId, organizationId);
                String titleFormat = "Practice " + activity.getString(R.string.lesson_details_lesson_title_advanced);
                Intent intent1 = new Intent(activity, PaidTestStartActivity.class);

                intent1.putExtra("product", AllCourses.get(organizationId).courseName);

                intent1.putExtra("isCourseTest", true);
                intent1.putExtra("testId", task.taskId);
                if (lesson != null) {
                    intent1.putExtra("levelNumber", lesson.getLessonId());
                }

                intent1.putExtra("taskNumber", levelEntity.getLevelNumber());
                // TEST_ID is stored in preferences before the test screen starts, so the screen
                // can read it as well as the "testId" extra.
                Preferences.put(activity, "TEST_ID", task.taskId);
                // The title is "Practice " plus a string resource, formatted with the level
                // number. The number appears only if that resource contains a format specifier;
                // otherwise String.format ignores the extra argument.
                String levelTitle = (String.format(Locale.US, titleFormat, levelEntity.getLevelNumber()));
                intent1.putExtra("title", levelTitle);
                intent1.putExtra("organisationId", organizationId);

                activity.startActivity(intent1);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                return;
            }
        }else {
            // Any type code without a branch opens UpdateAppActivity.
            activity.startActivity(new Intent(activity, UpdateAppActivity.class));
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            if (isUserAction)
                activity.finish();
            return;
        }
        // Shared tail for branches that do not return on their own. The caller is finished only
        // for user-initiated launches.
        if (isUserAction)
            activity.finish();
    }

    /**
     * Builds the cached feed image path for a content type and id without checking that the file
     * exists. For example, type "video" with id 12 gives
     * "<filesDir>/Newsfeed/video/video_12.webp".
     */
    public static String makeImagePathOfNewsFeed(Context context, String type, int id) {
        return context.getFilesDir() + "/Newsfeed/" + type + "/" + type + "_" + id + ".webp";
    }

    /**
     * Replays the launch saved by saveLaunchTasknfo. It passes true for both homeWorkMode and
     * isUserAction, so most branches finish currentActivity. The saved fields are not cleared
     * here, so a second call repeats the same launch until resetstaticVariables or a new save
     * changes them.
     */
    public static void openWrapperHWTasks() {
        if (taskType != -1 && taskNumber != -1) {
            // Without a saved activity nothing can be started. The application lookup's result is
            // discarded, and the method returns.
            if (currentActivity == null) {
                CAApplication.getApplication();
                return;
            }
            Log.d("RevampAdsNew", "openWrapperHWTasks");
            launchTask(currentActivity, taskType, taskNumber, organization, practiceGame, calledFromPractice, isFromLink, calledFromApp, taskTitle, coinCount, transitionPosition, transitionView, useSceneTransition, true, true);
        }
    }

    /**
     * Restores the "nothing pending" defaults: -1 for type, number and transition position,
     * practiceGame 1, calledFromApp "true" and homeworkMode true. useSceneTransition, isOffline
     * and callingFrom are left as they are.
     */
    public static void resetstaticVariables() {
        currentActivity = null;
        taskType = -1;
        taskNumber = -1;
        organization = 0;
        practiceGame = 1;
        calledFromPractice = false;
        isFromLink = false;
        calledFromApp = "true";
        taskTitle = "";
        coinCount = 0;
        transitionPosition = -1;
        transitionView = null;
        homeworkMode = true;
    }

    /**
     * Records every launchTask argument in the static fields for a later openWrapperHWTasks call.
     * It resets first, so the saved set always comes from a single call. hwTooltip is only logged
     * and is not stored.
     */
    public static void saveLaunchTasknfo(Activity activity, int taskType, int taskNumber, int organization, int practiceGame, boolean calledFromPractice, boolean isFromLink, String calledFromApp, String taskTitle, int coinCount, int transitionPosition, View transitionView, int useSceneTransition, boolean homeWorkMode, boolean hwTooltip) {
        resetstaticVariables();


        wrapperUtility.currentActivity = activity;
        wrapperUtility.taskType = taskType;
        wrapperUtility.taskNumber = taskNumber;
        wrapperUtility.organization = organization;
        wrapperUtility.practiceGame = practiceGame;
        wrapperUtility.calledFromPractice = calledFromPractice;
        wrapperUtility.isFromLink = isFromLink;
        wrapperUtility.calledFromApp = calledFromApp;
        wrapperUtility.taskTitle = taskTitle;
        wrapperUtility.coinCount = coinCount;
        wrapperUtility.transitionPosition = transitionPosition;
        wrapperUtility.transitionView = transitionView;
        wrapperUtility.useSceneTransition = useSceneTransition;
        wrapperUtility.homeworkMode = homeWorkMode;
        Log.d("RevampAdsNew", "SAveLAunch " + hwTooltip);
    }
}
