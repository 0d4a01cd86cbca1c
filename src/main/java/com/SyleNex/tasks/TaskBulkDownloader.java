/*
 * Makes sure the lesson package that covers a requested task is downloaded, then opens the screen
 * for that task and closes itself. onCreate finds the package from the task number and
 * organization, and onStart picks a downloader service class, starts it and binds to it. On
 * binding, the screen either resumes progress for a download the service already tracks and
 * registers itself as listener, or offers a download button that calls startBulkDownload. When the
 * matching download finishes, launchTask maps TASK_TYPE to an intent, copies the incoming extras
 * onto it, starts it and finishes. onStop detaches the listener and unbinds, so every start is
 * paired with its own bind.
 */
package com.SyleNex.tasks;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.download.content.CAAdvancedContentDownloader;
import com.SyleNex.download.content.CAB2BContentDownloader;
import com.SyleNex.download.content.CABrandedB2BContentDownloader;
import com.SyleNex.download.content.CAContentDownloader;
import com.SyleNex.download.content.ContentDownloader;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.lessons.quiz.CAQuiz;
import com.SyleNex.popups.ProTaskTrialPopup;
import com.SyleNex.practice.articemeaning.ArticleMeaning;
import com.SyleNex.practice.ebookreading.EBookReading;
import com.SyleNex.practice.audios.AudioDetails;
import com.SyleNex.practice.multiplayer.MultiPlayerInitiateActivity;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.speaknlearn.ConversationGame1;
import com.SyleNex.practice.taco.JumbleBeeNative;
import com.SyleNex.practice.videos.VideoDetailsNew;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.test.PaidTestStartActivity;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launch a specific activity (Lesson, Quizathon) after downloading the journey lessons.
 */

public class TaskBulkDownloader extends CAActivity implements CADownloadService.DownloadStateListener {
    /**
     * Folder under the app's files directory that holds downloaded packages; readConversationJson
     * adds the organization id and a file name to it.
     */
    public static final String LESSON_SAVE_PATH = "/Downloadable Lessons/";
    /**
     * Both base paths are built from the same resources root and subfolder, and neither is final,
     * so other code can reassign them.
     */
    public static String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Downloadable_Lessons_V3/";
    public static String TEST_BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Downloadable_Lessons_V3/";

    /**
     * Set in onCreate; null makes the screen finish and onStart return early. It is also the key
     * for asking the service about its download.
     */
    public LessonPackage lessonPackage;
    /**
     * Written as a side effect of getConversationJson, so launchTask must call that method before
     * it reads this flag.
     */
    public boolean offline;
    /**
     * Read from the "organization" extra in onCreate and used by onStart to choose which
     * downloader service to run.
     */
    public int organizationId;
    /**
     * Default passed to the e-book screen as "callingfrom" unless the article bundle supplies its
     * own value.
     */
    public int callingFrom = 1;

    /**
     * Set when the service binds and cleared on disconnect; startBulkDownload and onStop check it
     * for null before using it.
     */
    public ContentDownloader contentDownloader;
    public boolean serviceBound;
    public Button downloadButton;
    public TextView progressText;
    public ProgressBar progressBar;
    /**
     * The service's download for lessonPackage; onDownloadFinished compares its path with the
     * finished download's path.
     */
    public CADownload download;
    public Button retryButton;

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // downloadButton is assigned only in showDownloadLayout, so this branch can match only
            // after that layout has been shown.
            if (v == downloadButton) {
                startBulkDownload();
            } else if (retryButton != null && retryButton == v) {
                // Retry failed downloads.
                recreate();
            }
        }
    };


    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the reference dropped, startBulkDownload requests nothing until the service
            // binds again.
            serviceBound = false;
            contentDownloader = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Bound to the download service, cast the IBinder and get the service instance
            ContentDownloader.ServiceBinder binder = (ContentDownloader.ServiceBinder) service;
            // The binder hands back the service object itself, so later calls go straight to that
            // instance.
            contentDownloader = binder.getService();
            serviceBound = true;
            // A non-null result means the service already tracks a download for this package, so
            // progress is shown instead of the button.
            download = contentDownloader.getDownload(lessonPackage);
            if (download != null) {
                Float downloadPercentage = 0f;
                try {
                    // Example: 30 of 120 units downloaded gives 30 * 100 / 120 = 25. If the
                    // calculation throws, the percentage stays 0.
                    downloadPercentage = (float) (download.getDownloadedSize() * 100 / download.getDownloadSize());

                } catch (Throwable e) {
                    // Cannot calculate download perc.
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
                showProgressLayout(downloadPercentage);
                // Routes progress, finish and failure callbacks to the handlers below until onStop
                // clears the listener.
                download.setDownloadListener(TaskBulkDownloader.this);
            } else {
                // No download is known for this package, so the user is offered the download
                // button.
                showDownloadLayout();
            }
        }
    };


    /**
     * Get the conversation JSON for the given difficultyLevel
     */
    public final String getConversationJson(int difficultyLevel) {
        Intent intent = getIntent();
        // Read again from the intent into a local that shadows the field of the same name.
        int organizationId = intent.getIntExtra("organization", 0);
        // For advanced courses the task number is mapped to a conversation level; -1 means no
        // level exists, and the method returns null.
        if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
            // The conversations are keyed by level, not by lesson number
            difficultyLevel = CAUtility.getConversationLevel(this, organizationId, Defaults.getInstance(this).fromLanguage, Defaults.getInstance(this).toLanguage, difficultyLevel);
            if (difficultyLevel == -1) {
                return null;
            }
        }
        JSONObject conversation = null;
        try {
            JSONObject jsonObject = readConversationJson();
            // A missing "offline" key resets the flag to false so that an earlier value is not
            // carried over.
            if (jsonObject.has("offline")) {
                this.offline = jsonObject.getBoolean("offline");
            } else {
                offline = false;
            }
            JSONArray dataArray = jsonObject.getJSONArray("data");
            // A requested level past the end is clamped to the array length. Example: 5 entries
            // and a request for 9 gives 5, which is then matched against each "Level" value.
            if (difficultyLevel >= dataArray.length()) {
                difficultyLevel = dataArray.length();
            }

            for (int i = 0; i < dataArray.length(); i++) {
                // "Level" is stored as a string and parsed here; a non-numeric value throws, is
                // caught below, and the method returns null.
                if (difficultyLevel == Integer.valueOf(dataArray.getJSONObject(i).getString("Level"))) {
                    conversation = dataArray.getJSONObject(i);
                    break;
                }
            }

        } catch (Exception e) {
            // Any read or parse failure, including a missing fallback file, ends with a null
            // result.
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // Returned as a string so it can be put straight into an intent extra.
        return conversation != null ? conversation.toString() : null;
    }

    public final JSONObject readConversationJson() throws Exception {
        JSONObject jsonObject = null;
        Intent intent = getIntent();
        int organizationId = intent.getIntExtra("organization", 0);
        String fromLanguage = Defaults.getInstance(getApplicationContext()).fromLanguage;
        String toLanguage = Defaults.getInstance(getApplicationContext()).toLanguage;
        // Example: languages "English" and "Hindi" give "english_to_hindi_conversation.json".
        // Lowercasing with Locale.US avoids locale-specific case rules such as the Turkish dotless
        // i.
        String fileName = fromLanguage.toLowerCase(Locale.US) + "_to_" + toLanguage.toLowerCase(Locale.US) + "_conversation.json";
        // Per-organization path: files dir, then the lesson folder, then the organization id, then
        // the file name.
        String savePath = getFilesDir() + LESSON_SAVE_PATH + organizationId + "/" + fileName;
        try {
            jsonObject = new JSONObject(CAUtility.readFile(this, savePath));
        } catch (IOException e) {
            //if file not present in correct language, read the generic backup version
            savePath = getFilesDir() + LESSON_SAVE_PATH + "conversation.json";
            // The fallback sits directly in the lesson folder, not in the organization's folder;
            // if it is also missing, the IOException reaches the caller.
            jsonObject = new JSONObject(CAUtility.readFile(this, savePath));

        }
        return jsonObject;
    }

    /**
     * Launch the appropriate activity after the journey lessons are downloaded.
     */
    public final void launchTask() {
        Intent intent = null;
        Intent sourceIntent = getIntent();
        // Missing extras default to task type 0 and task number 1.
        int taskType = sourceIntent.getIntExtra("TASK_TYPE", 0);
        int taskNumber = sourceIntent.getIntExtra("TASK_NUMBER", 1);
        int organizationId = sourceIntent.getIntExtra("organization", 0);

        if (0 == taskType) {
            // When EXTRA_TEST holds a Testout object instead of an int, getIntExtra returns the
            // default -1 while hasExtra is true, so the object is read from the extras. Otherwise
            // it is looked up by course and id.
            int testId = getIntent().getIntExtra("EXTRA_TEST", -1);
            int courseId = Defaults.getInstance(getApplicationContext()).courseId;
            Testout testout;
            // Read the testout object directly from the extras, else look it up by id
            if (testId == -1 && getIntent().hasExtra("EXTRA_TEST")) {
                testout = (Testout) getIntent().getParcelableExtra("EXTRA_TEST");
            } else {
                testout = Testout.get(courseId, 0, testId);
            }

            // With no testout found, type 0 opens a plain lesson instead.
            if (testout != null) {
                // This is a testout. Start testout session from here.
                try {
                    // If refreshSlides throws, intent stays null, so launchTask only closes the
                    // screen.
                    testout.refreshSlides();
                    intent = new Intent(this, CAQuiz.class);
                    try {
                        intent.putExtra("quiz", testout);
                    } catch (Throwable e) {
                        // Object may be too big to be sent via extras.
                    }
                } catch (Throwable e) {
                }
            } else {
                intent = new Intent(this, CALesson.class);
                // Analytics name is the activity name for the type plus ":" and the task number,
                // e.g. "<name>:3".
                String activityName = CAUtility.getActivityName(taskType) + ":" + taskNumber;
                HashMap<String, String> event_map = new HashMap<String, String>();
                event_map.put("taskNumber", "" + taskNumber);
                event_map.put("taskType", "" + taskType);
                event_map.put("Activity", activityName);
                Log.d("ActivityOpened", "Called 12");
                CAUtility.event(getApplicationContext(), "ActivityOpened", event_map);
            }
        } else if (1 == taskType) {
            intent = new Intent(this, SangriaGameNative.class);
            String activityName = CAUtility.getActivityName(taskType) + ":" + taskNumber;

            // With multiplayer on, the single-player game is replaced by the matchmaking screen in
            // random "quizathon" mode, and the analytics name changes to match.
            boolean isMultiplayerEnabled = CAUtility.isLessonMultiplayerEnabled(this);
            if (isMultiplayerEnabled) {
                activityName = "Multiplayer-Tea-Game";
                intent = new Intent(this, MultiPlayerInitiateActivity.class);
                intent.putExtra("isRandom", true);
                intent.putExtra("gameType", "quizathon");
                intent.putExtra("lessonNumber", taskNumber);
                intent.putExtra("org", organizationId);
            }

            HashMap<String, String> event_map = new HashMap<String, String>();
            event_map.put("taskNumber", "" + taskNumber);
            event_map.put("taskType", "" + taskType);
            event_map.put("Activity", activityName);
            Log.d("ActivityOpened", "Called 13");
            CAUtility.event(getApplicationContext(), "ActivityOpened", event_map);
        } else if (2 == taskType) {
            String lessonName = CAUtility.getActivityName(taskType);
            intent = new Intent(this, JumbleBeeNative.class);
            String activityName = lessonName + ":" + taskNumber;

            // Same switch as type 1, but the matchmaking screen is set to the "spellathon" game.
            boolean isMultiplayerEnabled = CAUtility.isLessonMultiplayerEnabled(this);
            if (isMultiplayerEnabled) {
                activityName = "Multiplayer-Spelling-Game";
                intent = new Intent(this, MultiPlayerInitiateActivity.class);
                intent.putExtra("isRandom", true);
                intent.putExtra("gameType", "spellathon");
                intent.putExtra("lessonNumber", taskNumber);
                intent.putExtra("org", organizationId);
            }

            HashMap<String, String> event_map = new HashMap<String, String>();
            event_map.put("taskNumber", "" + taskNumber);
            event_map.put("taskType", "" + taskType);
            event_map.put("Activity", activityName);
            Log.d("ActivityOpened", "Called 14");
            CAUtility.event(getApplicationContext(), "ActivityOpened", event_map);
        } else if (3 == taskType) {
            String lessonName = CAUtility.getActivityName(taskType);
            String activityName = lessonName + ":" + taskNumber;

            HashMap<String, String> event_map = new HashMap<String, String>();
            event_map.put("taskNumber", "" + taskNumber);
            event_map.put("taskType", "" + taskType);
            event_map.put("Activity", activityName);
            Log.d("ActivityOpened", "Called 15");
            CAUtility.event(getApplicationContext(), "ActivityOpened", event_map);

            // Type 3 opens a conversation by number; only advanced courses get the conversation
            // JSON and the offline flag embedded.
            intent = new Intent(this, ConversationGame1.class);
            intent.putExtra("conversationNumber", taskNumber);
            intent.putExtra("isPracticeGame", 1);
            if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                Log.d("Task", "convJson: " + getConversationJson(taskNumber));
                // getConversationJson runs again here, and that call sets offline just before the
                // next line reads it.
                intent.putExtra("conversation", getConversationJson(taskNumber));
                intent.putExtra("isOfflineConversation", offline);
            }
        } else if (12 == taskType) {
            // Type 12 always embeds the conversation and marks it deep and premium; isPracticeGame
            // is 1 only for advanced courses.
            intent = new Intent(this, ConversationGame1.class);
            Log.d("Task", "convJson: " + getConversationJson(taskNumber));
            intent.putExtra("conversation", getConversationJson(taskNumber));
            intent.putExtra("isOfflineConversation", offline);
            intent.putExtra("isDeep", true);
            if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                intent.putExtra("isPracticeGame", 1);
            } else {
                intent.putExtra("isPracticeGame", 0);
            }
            intent.putExtra("conversationNumber", taskNumber);
            intent.putExtra("isPremium", true);
        } else if (20 == taskType) {
            Defaults defaults = Defaults.getInstance(this);
            // A null bundle leaves intent null, so the screen closes without opening anything.
            Bundle bundle = CAUtility.getArticle(this, organizationId, defaults.fromLanguage, defaults.toLanguage, taskNumber);

            if (bundle != null) {
                // When the article carries no coin value, the lesson's per-question coins are
                // used, or "1" if the lesson cannot be found.
                if (!bundle.containsKey("coins")) {
                    Log.i("ArticleMeaning", "coins null");
                    Lesson lesson;
                    if(CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                        // Advanced courses look up the lesson under their own course id; others
                        // use the default course.
                        lesson = com.SyleNex.database.entity.Lesson.get(taskNumber, CAAdvancedCourses.getCourseId(organizationId), organizationId);
                    }else {
                        lesson = com.SyleNex.database.entity.Lesson.get(taskNumber, defaults.courseId, organizationId);
                    }
                    Log.i("ArticleMeaning", "lesson: "+lesson);

                    if(lesson!=null){
                        bundle.putString("coins", ""+lesson.getPerQuestionCoins());
                    }else {
                        bundle.putString("coins", "1");
                    }
                }
                // The bundle's own callingFrom value, when present, replaces the field's default
                // before it is passed on.
                if (bundle.containsKey("callingFrom")) {
                    callingFrom = bundle.getInt("callingFrom");
                }
                bundle.putInt("callingfrom", callingFrom);
                intent = new Intent(this, EBookReading.class);
                intent.putExtras(bundle);
            }
        } else if ( 8 == taskType ) {
            Defaults defaults = Defaults.getInstance(this);
            // Type 8 and type 37 both open the video screen; the video data extra is added only
            // when a video was found.
            JSONObject videoData = CAUtility.getVideo(this, organizationId, defaults.fromLanguage, defaults.toLanguage, taskNumber);
            intent = new Intent(this, VideoDetailsNew.class);
            if (null != videoData) {
                intent.putExtra("videoData", videoData.toString());
            }
        } else if ( 37 == taskType ) {
            // Directly load the new videos section
            Defaults defaults = Defaults.getInstance(this);
            JSONObject videoData= CAUtility.getVideo(this, organizationId, defaults.fromLanguage, defaults.toLanguage, taskNumber);
            intent = new Intent(this, VideoDetailsNew.class);
            if (null != videoData) {
                intent.putExtra("videoData", videoData.toString());
            }
        } else if (9 == taskType) {
            Defaults defaults = Defaults.getInstance(this);
            // Audio screen; the audio data extra is added only when the lookup returns something.
            JSONObject jsonObject = CAUtility.getAudio(this, organizationId, defaults.fromLanguage, defaults.toLanguage, taskNumber);
            intent = new Intent(this, AudioDetails.class);
            if (null != jsonObject) {
                intent.putExtra("audioData", jsonObject.toString());
            }
        } else if(41 == taskType){
            // The trial popup receives the task type that led to it.
            intent = new Intent(this, ProTaskTrialPopup.class);
            intent.putExtra("taskType", taskType);
        } else if(44 == taskType){
            Intent proIntent = new Intent(this, CAProFeaturesList.class);
            // The stored preference defaults to "2", so the newer feature list is shown unless
            // another value was saved.
            if ("2".equalsIgnoreCase(Preferences.get(getApplicationContext(),"PRO_PURCHASE_SCREEN_TYPE", "2" ))) {
                proIntent = new Intent(getApplicationContext(), CAProFeatureListNew.class);
            }
            intent = proIntent;
        } else if (46 == taskType) {
            try {
                // Type 46 opens the deep-link handler with a fixed spelling random-match address;
                // type 45 does the same for the quiz.
                intent = new Intent(this, NewDeeplinkUtility.class);
                intent.putExtra("isCalledFromApp", "true");
                intent.putExtra("url", "https://lessons.example/multiplayer/spellathon/randomMatch");
            } catch (ActivityNotFoundException exception) {
                if (CAUtility.isDebugModeOn) {
                    exception.printStackTrace();
                }
            }
        } else if (47 == taskType
                || 48 == taskType) {
            // Types 47 and 48 share the paid test screen. CLEAR_TOP reuses an existing instance in
            // the task and closes activities above it.
            intent = new Intent(this, PaidTestStartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TASK_TYPE", taskType);
        } else if (45 == taskType) {
            try {
                intent = new Intent(this, NewDeeplinkUtility.class);
                intent.putExtra("isCalledFromApp", "true");
                intent.putExtra("url", "https://lessons.example/multiplayer/quizathon/randomMatch");
            } catch (ActivityNotFoundException exception) {
                if (CAUtility.isDebugModeOn) {
                    exception.printStackTrace();
                }
            }
        }

        // Incoming extras are merged after the branch-specific ones, so a key present in both
        // takes the incoming value. TASK_NUMBER is then written again, so the default 1 is present
        // even when the extra was missing.
        if (null != intent) {
            intent.putExtras(getIntent().getExtras());
            intent.putExtra("TASK_NUMBER", taskNumber);
            startActivity(intent);
            Log.i("AdvancedLessons", "TaskLauncher: " + taskType + "; " + intent.getStringExtra("conversation"));
        }

        // The screen always closes, including for an unknown task type where no intent was built.
        finish();
    }

    public final void startBulkDownload() {

        // A download is requested only when the service is bound and the device is online;
        // otherwise download keeps its previous value.
        if (serviceBound && null != contentDownloader && CAUtility.isConnectedToInternet(this)) {
            // Disabled to prevent a second request; showDownloadLayout enables it again.
            downloadButton.setEnabled(false);
            Defaults defaults = Defaults.getInstance(getApplicationContext());
            Log.d("BAds", "mPackage is " + lessonPackage);
            contentDownloader.startDownloadingPackage(lessonPackage, defaults, this);
            // Read back from the service, so null here means the service does not track a download
            // for the package.
            download = contentDownloader.getDownload(lessonPackage);
        }
        // The toast shows whenever no download is known: offline, service not yet bound, or
        // nothing returned. If a download already exists from earlier, no toast appears even when
        // offline.
        if (download == null) {
            Toast toast = Toast.makeText(this, R.string.network_error_1, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if (typeface != null)
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            toast.show();
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Log screen name for analytics
        CAAnalyticsUtility.sendScreenName(this);
        // The screen name is sent before the superclass runs its own attach handling.
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Custom slide animation for the backward transition.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_bulk_downloader);

        // On tablets every text view under the root gets its font size adjusted.
        if (CAUtility.isTablet(getApplicationContext())) {
            View rootView = findViewById(R.id.rootView);
            CAUtility.setFontSizeToAllTextView(getApplicationContext(), rootView);
        }

        Intent intent = getIntent();
        int taskNumber = intent.getIntExtra("TASK_NUMBER", 1);
        organizationId = intent.getIntExtra("organization", 0);
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        if ( CAAdvancedCourses.isAdvanceCourse(organizationId)) {
            // Advanced courses look up the package under their own course id; other organizations
            // use the default course.
            lessonPackage = LessonPackage.getPackage(CAAdvancedCourses.getCourseId(organizationId), organizationId, taskNumber);
        } else {
            lessonPackage = LessonPackage.getPackage(defaults.courseId, organizationId, taskNumber);
        }

        // A missing package closes the screen; onStart then neither starts nor binds the download
        // service.
        if (lessonPackage == null) {
            // Package not found for this task. Exit
            finish();
        }

    }

    @Override
    public void onDownloadFailed(Throwable error) {
        if (CAUtility.isDebugModeOn) {
            // Debug-only log naming the downloader class and the download path.
            Log.i("B2BLessons", "onDownloadFailed: " + contentDownloader.getClass().getSimpleName() + "; " + download.getDownloadPath());
        }
        // Display error message and relevant information.
        String errorMessage = error.getLocalizedMessage();
        // A null message or a user cancel shows no toast, but the layout is still reset below.
        if (errorMessage != null && !errorMessage.equals("STATE_FAIL_CANCELLED")) {
            // If cancelled by the user, no need to display any message
            if (errorMessage.equals("STATE_FAIL_NETWORK")) {
                errorMessage = getString(R.string.downloadable_lesson_download_failed_network);
            } else {
                errorMessage = getString(R.string.downloadable_lesson_download_failed_other);
            }
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if (null != typeface) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        }
        // Always returns to the download button so the user can start the download again.
        showDownloadLayout();
    }

    @Override
    public void onDownloadFinished(CADownload download) {
        // Only a download whose path matches the one this screen tracks launches the task.
        if (download.getDownloadPath().equals(this.download.getDownloadPath())) {
            launchTask();
        }
    }

    @Override
    public void onDownloadProgressUpdate(Float downloadPercentage) {
        // Rounded for display, e.g. 42.6 shows as "43%". progressText and progressBar must already
        // be set by showProgressLayout.
        progressText.setText(Math.round(downloadPercentage) + "%");
        progressBar.setProgress(Math.round(downloadPercentage));
    }

    @Override
    public void onDownloadStarted() {
        if (CAUtility.isDebugModeOn) {
            Log.i("B2BLessons", "onDownloadStarted: " + contentDownloader.getClass().getSimpleName() + "; " + download.getDownloadPath());
        }
        // A new download starts the bar and the text at 0%.
        showProgressLayout(0f);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreate has already called finish for a missing package; nothing is started or bound.
        if (lessonPackage == null) {
            return;
        }
        Class downloader;
        Bundle bundle = new Bundle();
        // Advanced courses get the advanced downloader. Any other non-zero organization gets the
        // branded or plain B2B downloader according to Defaults. Organization 0 gets the generic
        // downloader with "conditionalDownload" set to "false".
        if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
            downloader = CAAdvancedContentDownloader.class;
        } else if (organizationId != 0) {
            if (Defaults.getInstance(this).isBrandedB2B) {
                Log.d("B2BService", "18");
                downloader = CABrandedB2BContentDownloader.class;
            } else {
                Log.d("B2BService", "19");
                downloader = CAB2BContentDownloader.class;
            }
        } else {
            downloader = CAContentDownloader.class;
            bundle.putString("conditionalDownload", "false");
            Log.d("ContentDownlaod", "Called from 4");
        }

        Intent intent = new Intent(this, downloader);
        intent.putExtras(bundle);
        // From Android 8 a service started while the app may be in the background must be started
        // as a foreground service. Starting it, not just binding, keeps it running after onStop
        // unbinds.
        if(CAUtility.isOreo()){
            startForegroundService(intent);
        }else {
            startService(intent);
        }
        // BIND_AUTO_CREATE creates the service if needed; the result arrives later in
        // serviceConnection.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The listener is cleared before unbinding so the service no longer calls into a
            // stopped screen. When contentDownloader is still null there is no listener to
            // clear. Any failure here is swallowed.
            CADownload download = contentDownloader != null ? contentDownloader.getDownload(lessonPackage) : null;
            if (download != null) {
                download.setDownloadListener(null);
            }
            unbindService(serviceConnection);
        } catch (Throwable e) {
            // Detaching the listener or unbinding failed.
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    public final void showDownloadLayout() {
        // Shown when binding finds no download and after a failure; it swaps the progress panel
        // for the button panel.
        findViewById(R.id.download_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.progress_layout).setVisibility(View.GONE);

        // Download Button
        downloadButton = (Button) findViewById(R.id.download_button);
        downloadButton.setEnabled(true);
        downloadButton.setOnClickListener(clickListener);
        // Condensed system fonts are applied only when no special language typeface is set, so a
        // special typeface is left in place.
        Typeface typefaceCondensedBold = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        Typeface typefaceBranded = Defaults.getSpecialLanguageTypeface(this);
        if (null == typefaceBranded) {
            downloadButton.setTypeface(typefaceCondensedBold);
        }

        // Bulk download text
        Typeface typefaceCondensed = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        TextView bulkDownloadTextView = (TextView) findViewById(R.id.download_bulk_text);
        if (null == typefaceBranded) {
            bulkDownloadTextView.setTypeface(typefaceCondensed);
        }
        Locale locale1 = Locale.US;
        String bulkDownloadTextFormat = getString(R.string.downloadable_lesson_bulk_download_text);
        // The string is filled with the package's first and last lesson numbers, e.g. 1 and 10.
        // Locale.US keeps the digits Western, and lessonPackage must be non-null here.
        String bulkDownloadText = String.format(locale1, bulkDownloadTextFormat, lessonPackage.getStartLesson(), lessonPackage.getEndLesson());
        bulkDownloadTextView.setText(bulkDownloadText);


    }

    public final void showProgressLayout(float downloadPercentage) {
        findViewById(R.id.download_layout).setVisibility(View.GONE);
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        // A test id in the extras changes the heading to the testout-building message.
        if (getIntent().getIntExtra("EXTRA_TEST", -1) != -1) {
            ((TextView)findViewById(R.id.progress_text_1)).setText(getString(R.string.building_your_testout));
        }
        // The progress widgets are looked up here, which is why progress updates depend on this
        // method having run first.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setProgress(Math.round(downloadPercentage));
        progressText = (TextView) findViewById(R.id.progress_text);
        progressText.setText(Math.round(downloadPercentage) + "%");
    }
}
