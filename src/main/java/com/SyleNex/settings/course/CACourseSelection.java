/*
 * Lets the user pick a different language course from a list and then switches the app over to it.
 * The list is built from the rows of CAAvailableCourses.COURSES. A tap records selectedIndex, and
 * the continue button runs onContinueButtonClick, which stores the chosen course, resets
 * analytics, chat, version and daily-task preferences, and starts background threads for the slow
 * work. Those threads set lessonsReady and fontsReady and then call the synchronized
 * finishCourseChangeIfReady, which runs the closing steps once both flags are true and closes the
 * screen. While loading is true, neither back nor an outside tap dismisses the screen.
 */
package com.SyleNex.settings.course;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatMessageList;
import com.SyleNex.chat.support.DownLoadDefaultThematicNotificationService;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.CourseVersion;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.download.content.CAAdvancedContentDownloader;
import com.SyleNex.download.content.CAB2BContentDownloader;
import com.SyleNex.download.content.CABrandedB2BContentDownloader;
import com.SyleNex.download.content.CAContentDownloader;
import com.SyleNex.landingpage.Dictionary;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.lesson.CALessonUnzipper;
import com.SyleNex.login.RegistrationService;
import com.SyleNex.practice.articemeaning.FetchDefaultArticles;
import com.SyleNex.practice.dictionary.DictionaryDownloadedListener;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tagmanager.remoteConfig;
import com.SyleNex.tasks.DailyTask;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class CACourseSelection extends CAActivity {

    /**
     * Used in two ways: appended to getFilesDir() to build the local dictionary folder, and as the
     * start of the relative "where" path handed to the download service.
     */
    public static final String DICTIONARY_SAVE_PATH = "/Dictionaries/";
    public static final String EXT_ZIP = ".zip";
    public TextView continueButton;
    public ListView courseList;
    public float density;
    public RelativeLayout indicatorView;
    /**
     * True from the continue click until the delayed closing step in finishCourseChangeIfReady, or
     * until the failure branch resets it. While it is true, back presses and outside taps are
     * ignored.
     */
    public boolean loading;
    /**
     * Both readiness flags start true, so nothing is pending before a course change.
     * onContinueButtonClick clears them, and the matching background thread sets each one back.
     */
    public boolean fontsReady = true;
    public boolean lessonsReady = true;
    /**
     * Row index into CAAvailableCourses.COURSES, or -1 when the user has not tapped a row. It
     * survives recreation through the "mSelectedIndex" bundle key.
     */
    public int selectedIndex = -1;
    public String[] courseNames;
    public TextView chooseLabel;
    public String dictionaryDir;
    public String languagePair;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Guards finishCourseChangeIfReady so that its closing runnables are posted only once, even
     * though both background threads call it.
     */
    public boolean refreshScheduled = false;

    public CADownloadService downloadService;
    /**
     * When set, the next onServiceConnected runs prepareDictionary once the service object is
     * available.
     */
    public boolean downloadServicePending;

    /**
     * Keeps downloadService pointing at the bound CADownloadService between connect and
     * disconnect. The binding itself is made in onStart and released in onStop.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = ((CADownloadService.ServiceBinder)service).getService();
            if (downloadServicePending) {
                prepareDictionary();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };
    public FirebaseAnalytics firebaseAnalytics;
    public Map<String, Object> analyticsParams;

    /**
     * Wires the tap handlers. A tap on the outer layout closes the screen unless a course change
     * is loading.
     */
    public final void setupListeners() {
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    finish();
                }
            }
        };

        findViewById(R.id.topmost_layout).setOnClickListener(finishListener);
        // Setting a null listener still makes these views clickable in Android, so taps inside the
        // popup or on the loading indicator are consumed there and never reach the outer layout's
        // finish listener.
        findViewById(R.id.popup_content).setOnClickListener(null);
        indicatorView.setOnClickListener(null);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueButtonClick(v);
            }
        });

        // Filling the list here depends on onCreate having already restored selectedIndex, because
        // setupCourseList enables the continue button from it.
        setupCourseList();
    }

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {

        // Back is ignored during a change, so the screen cannot close while preferences and lesson
        // files are half rewritten.
        if (!loading) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Builds a label of the form "from=X;to=Y;where=W". For example, English, Hindi and "Settings"
     * give "from=English;to=Hindi;where=Settings" under the "Course Selection" category.
     */
    public static void sendLanguageChangeGAEvent(String fromLanguage, String toLanguage, String where) {
        String action = "Language changed";

        String label = "from=" + fromLanguage + ";to=" + toLanguage + ";where=" + where;
        CAAnalyticsUtility.sendEvent("Course Selection", action, label);
    }


    /**
     * Runs the whole course switch. Without a connection it only shows a styled toast. Otherwise
     * it marks loading, shows the indicator and spinner, and applies the course. It then rewrites
     * many preferences, starts the lesson and font threads, and leaves finishing to
     * finishCourseChangeIfReady. Any throwable in the main block lands in the final catch, which
     * restores the idle state.
     */
    public void onContinueButtonClick(View view) {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            loading = true;
            indicatorView.setVisibility(View.VISIBLE);

            // setRefreshing is posted rather than called directly so that it runs on the layout's
            // message queue after the current event.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });


            try {
                // Reset the flag that the lessons are ready on change language click.
                lessonsReady = false;

                // Unsubscribe from the current language topic.
                Defaults prefs = Defaults.getInstance(this);
                // Read before applySelectedCourse runs, so this holds the old language. It is used
                // for unsubscribing and in the old/new analytics labels below.
                String fromLanguageShortForm = prefs.fromLanguage;
                CAUtility.unSubscribeToTopic(fromLanguageShortForm.toLowerCase());

                try {
                    // A failure while applying the course is swallowed here, so the reset steps
                    // below still run.
                    applySelectedCourse();
                } catch (Throwable e) {
                    // Ignored.
                }

                // Runs after applySelectedCourse has stored the new COURSE_ID and language
                // preferences. The defaults read from here on describe the chosen course, while
                // prefs above still held the previous one.
                Defaults defaults = Defaults.initInstance(getApplicationContext());
                DatabaseInterface dbHelper = new DatabaseInterface(getApplicationContext());
                dbHelper.reloadDatabaseHandler();

                CATTSUtility.initiateInstance(defaults.fromLanguage, defaults.toLanguage, getApplicationContext());
                CATTSUtility.initTTS(getApplicationContext());

                Resources resources = getResources();
                CAChatMessageList messages = new CAChatMessageList(this);
                // Only the first two chat messages are touched. Index 0 gets the default support
                // question, index 1 gets the default answer, and the loop breaks at index 2.
                for (int i = 0; i < messages.size(); i++) {
                    CAChatMessage message = messages.getMessage(i);

                    if (i == 0) {
                        message.setMessage(resources.getString(R.string.default_support_chat_question));
                        messages.updateMessages(message);
                    } else if (i == 1) {
                        message.setMessage(resources.getString(R.string.default_support_chat_answer));
                        messages.updateMessages(message);
                    } else {
                        break;
                    }
                }

                // New language, paired with fromLanguageShortForm (the old one) in the events
                // below.
                String current = defaults.fromLanguage;
                int currentDay = new DailyTask(getApplicationContext()).getCurrentDay();

                analyticsParams = new HashMap<>();
                PackageManager manager = this.getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(this.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }

                // Stays "False" unless the stored premium user data parses as JSON with a
                // "company" field. A parse failure keeps "False".
                String company = "False";
                String userCompany = Preferences.get(this, "PREMIUM_USER_DATA", "");
                if (userCompany != null && !userCompany.isEmpty()) {
                    JSONObject json;
                    try {
                        json = new JSONObject(userCompany);
                        company = json.getString("company");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                int appversion = Integer.valueOf(info.versionName);
                String profileImageUrl;
                String userHelloCodeNew;
                userHelloCodeNew = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
                profileImageUrl = "avataar_profile";
                // A ClassCastException keeps the "avataar_profile" default assigned just above.
                try {
                    profileImageUrl = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "avataar_profile");
                } catch (ClassCastException ex) {
                    // Do nothing
                }
                String SERVER_CITY_SERVER = Preferences.get(CAApplication.getApplication(), "LOCATION_CITY_SERVER", "NA");
                String getCurrentTimezoneOffset = Preferences.get(CAApplication.getApplication(), "TIMEZONE_OFFSET", "");
                Log.d("TMNewParams", " CACou Values are : "+profileImageUrl+" ; "+SERVER_CITY_SERVER+" ; "+getCurrentTimezoneOffset);
                // The hello code is added only when it is non-empty. Every other key is always
                // put, even when its stored value is "NA" or empty.
                if (!TextUtils.isEmpty(userHelloCodeNew))
                    analyticsParams.put("User_HelloCode", userHelloCodeNew);
                analyticsParams.put("User_Level", currentDay);
                analyticsParams.put("User_Lang", current);
                analyticsParams.put("User App Version", appversion);
                analyticsParams.put("User_B2B", company);
                analyticsParams.put("User_Country", CAUtility.getCountry(TimeZone.getDefault()));
                analyticsParams.put("User_Avatar", profileImageUrl);
                analyticsParams.put("User_City", SERVER_CITY_SERVER);
                analyticsParams.put("timezone", getCurrentTimezoneOffset);

                Log.d("TAG", "The agmannger is caled from he CourseSelecetionScreen");
                Log.d("RemoteConfig", "called 4 ");
                new remoteConfig(this);

                Log.d("LangChage", "old: " + fromLanguageShortForm + " " + "new: " + current);
                // Every B2B content version marker goes back to 1.0, and each per-file version map
                // goes back to an empty JSON object "{}".
                Preferences.put(this, "B2B_LESSON_DETAILS_VERSION", 1.0F);
                Preferences.put(this, "B2B_CONVERSATION_JSON_VERSION", 1.0F);
                Preferences.put(this, "B2B_AUDIO_JSON_VERSION", 1.0F);
                Preferences.put(this, "B2B_VIDEO_JSON_VERSION", 1.0F);
                Preferences.put(this, "B2B_FLIP_JSON_VERSION", 1.0F);
                Preferences.put(this, "B2B_SUCCNCT_JSON_VERSION", 1.0F);
                Preferences.put(this, "B2B_SANGRIA_JSON_VERSION", 1.0F);
                Preferences.put(this, "B2B_VIDEO_FILES_VERSION", "{}");
                Preferences.put(this, "B2B_AUDIO_FILES_VERSION", "{}");
                Preferences.put(this, "B2B_CONVERSATION_FILES_VERSION", "{}");
                Preferences.put(this, "B2B_LESSON_ZIP_VERSION", 1.0F);
                Preferences.put(this, "B2B_AUDIO_SRT_FILES_VERSION", "{}");
                Preferences.put(this, "B2B_VIDEO_SRT_FILES_VERSION", "{}");
                Preferences.put(this, "B2B_HW_JSON_VERSION", 1.0F);
                Preferences.put(this, "B2B_ARTCILE_JSON_VERSION", 1.0F);
                try {
                    if (firebaseAnalytics != null) {
                        firebaseAnalytics.logEvent("LanguageChange", null);
                        firebaseAnalytics.setUserProperty("user_lang", current);
                        // The JSON versions were reset above, so the reported version changes too
                        int oldJsonVersion = 999;
                        firebaseAnalytics.setUserProperty("user_version", String.valueOf(oldJsonVersion));
                        int userSet = CAUtility.getUserSet(getApplicationContext());
                        firebaseAnalytics.setUserProperty("User_Group", String.valueOf(userSet));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The funnel event is sent only when this flag is set. Its extra is "X_to_Y,"
                // followed by the current time in milliseconds, where X is the old language and Y
                // the new one.
                if (Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
                    String gmailId = UserEarning.getUserId(this);
                    String extra = fromLanguageShortForm + "_to_" +
                            current + "," + System.currentTimeMillis();
                    try {
                        CAAnalyticsUtility.addFunnelEvents(this, gmailId, "LanguageChange", extra);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    CAAnalyticsUtility.startServiceForAnalyticsEvents(this);
                }
                sendLanguageChangeGAEvent(fromLanguageShortForm, current, "Settings");
                Log.d("GCMEMAILMARSHMALLOW", "28");

                // Recorded before the registration work is queued, so that work can see a course
                // change is in progress.
                Preferences.put(getApplicationContext(), "COURSE_CHANGE", true);

                Intent intent = new Intent();
                intent.putExtra("CallFrom", "CACourseSelection");
                RegistrationService.enqueueWork(this, intent);

                // update the currentday
                Preferences.remove(getApplicationContext(), "USER_CURRENTDAY_B2B");
                // Both stored current-day values are dropped before DailyTask is asked again. The
                // returned day is not used here.
                Preferences.remove(getApplicationContext(), "USER_CURRENTDAY");
                DailyTask dailyTask = new DailyTask(getApplicationContext());
                dailyTask.getCurrentDay();

                if (defaults.courseId == 50) {
                    // News is disabled for course 50
                    Preferences.put(getApplicationContext(), "IS_NEWS_ENABLED", false);
                } else {
                    Preferences.put(getApplicationContext(), "IS_NEWS_ENABLED", true);
                }

                // Only courses 34, 22 and 26 need the bundled fonts, and only if they have not
                // been unzipped before. In that case fontsReady is cleared, so completion waits
                // for unzipFonts too.
                if ((defaults.courseId == 34 || defaults.courseId == 22 || defaults.courseId == 26) && !Preferences.get(this, "HAVE_UNZIPED_FONTS", false)) {
                    fontsReady = false;
                    unzipFonts();
                }

                // Always started, and last, so lessonsReady becomes true only after the lesson
                // reset has run.
                clearLessonsAndUnzip();
            } catch (Throwable t) {
                // Restores the idle state so the user can leave or retry. lessonsReady is set true
                // so a later completion check is not left waiting on it.
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(t);
                lessonsReady = true;
                loading = false;
                indicatorView.setVisibility(View.GONE);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        } else {
            Toast toast = Toast.makeText(this, R.string.network_error_1, Toast.LENGTH_LONG);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface specialLanguageTypeFace = Defaults.getSpecialLanguageTypeface(this);
            if (specialLanguageTypeFace != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), specialLanguageTypeFace);
            }
            toast.show();
        }
    }

    /**
     * Binds the views and sets the title. It restores selectedIndex before setupListeners builds
     * the list, so a restored choice is shown and the continue button is enabled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_selection);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        continueButton = (TextView) findViewById(R.id.continueButton);
        courseList = (ListView) findViewById(R.id.list_courses);
        indicatorView = (RelativeLayout) findViewById(R.id.indicatorView);
        chooseLabel = (TextView) findViewById(R.id.Choose);
        chooseLabel.setText("Choose a course");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);

        if (CAUtility.isTablet(this)) {
            TextView titleLabel = (TextView)findViewById(R.id.title);
            titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        if (savedInstanceState != null) {
            onRestoreSavedState(savedInstanceState);
        }

        // On first show, the spinner runs and the loading indicator is hidden. The indicator
        // becomes visible only once a change starts.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                indicatorView.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Bundle bundle = getIntent().getExtras();
        // An optional "title" extra replaces the default title text.
        if (bundle != null && bundle.containsKey("title")) {
            String title = bundle.getString("title");
            ((TextView)findViewById(R.id.title)).setText(title);
        }

        // Remember density
        density = getResources().getDisplayMetrics().density;

        setupListeners();
    }

    public void onRestoreSavedState(Bundle bundle) {
        selectedIndex = bundle.getInt("mSelectedIndex");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("mSelectedIndex", selectedIndex);
    }

    /**
     * Starts the download service as a foreground service on Oreo and later, or as a plain service
     * before that, then binds to it. The same intent is used for both calls.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Ensure download service gets started when this class becomes visible.
        Intent intent = new Intent(this, CADownloadService.class);
        if (CAUtility.isOreo()) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unbinding and stopping can throw, for example if no binding was made. Such errors are
        // swallowed so onStop always completes.
        try {
            // Make sure that we frees system resources when we don't need the services anymore.
            unbindService(serviceConnection);
            stopService(new Intent(this, CADownloadService.class));
        } catch (Throwable t) {}
    }

    /**
     * Called from both background threads, hence synchronized. It returns false while either flag
     * is false. Once both are true, the first call posts the main-screen refresh and a closing
     * step one second later, and returns true. Later calls return true without posting again.
     */
    public final synchronized boolean finishCourseChangeIfReady() {
        if (lessonsReady && fontsReady) {
            if (refreshScheduled)
                return true;

            refreshScheduled = true;
            indicatorView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        NewMainActivity.refreshActivity();
                    } catch (Throwable t) {
                        // Ignored.
                    }
                }
            });

            // After 1000 ms, this runnable hides the indicator, clears loading, queues the article
            // fetch and the thematic download with "changeLanguage", sets the thematic flag to -1,
            // stores -1 as the "advancedCourse" version, backs up user words and closes the
            // screen.
            indicatorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    indicatorView.setVisibility(View.GONE);
                    loading = false;
                    FetchDefaultArticles.enqueueWork(getApplicationContext(), new Intent());
                    Preferences.put(getApplicationContext(), "IS_OFFLINE_THEMATIC_SERVICE_ENABLED", -1);

                    Intent intent = new Intent();
                    intent.putExtra("changeLanguage", true);

                    DownLoadDefaultThematicNotificationService.enqueueWork(getApplicationContext(), intent);
                    CourseVersion.update(new CourseVersion("advancedCourse", -1));

                    backupUserWords();
                    finish();
                }
            }, 1000);

            return true;
        }
        return false;
    }

    /**
     * Resolves each course row's string resource into courseNames. The array order matches
     * COURSES, so list positions double as row indices for applySelectedCourse.
     */
    public final void setupCourseList() {
        // Extract the course names.
        Object[][] courses = CAAvailableCourses.COURSES;
        courseNames = new String[courses.length];
        for (int i = 0; i < courses.length; ++i) {
            int resID = (Integer)courses[i][CAAvailableCourses.INDEX_COURSE_RES_ID];
            String name = getString(resID);
            courseNames[i] = name;
        }

        CourseAdapter courseAdapter = new CourseAdapter();

        courseList.setAdapter(courseAdapter);
        courseList.setOnItemClickListener(courseAdapter);

        // A restored selection enables the continue button.
        if (selectedIndex > -1) {
            continueButton.setEnabled(true);
        }
    }

    /**
     * Builds the pair as target-lowercase "_to_" source-lowercase. For example, fromLanguage
     * "Hindi" and toLanguage "English" give "english_to_hindi". It then looks for
     * Dictionaries/english_to_hindi.json under the files folder. If that file is absent and no
     * download of the zip is running, it queues one to a temp_ file and attaches a broadcast
     * intent giving where to unzip.
     */
    public final void prepareDictionary() {
        if (downloadService == null) {
            downloadServicePending = true;
        }

        Defaults defaults = Defaults.getInstance(this);
        String language1 = defaults.fromLanguage;
        String language2 = defaults.toLanguage;
        languagePair = language2.toLowerCase(Locale.US) + "_to_" + language1.toLowerCase(Locale.US);

        dictionaryDir = getFilesDir() + DICTIONARY_SAVE_PATH;

        File targetFile = new File(dictionaryDir + languagePair + ".json");
        if (!targetFile.exists()) {
            // First check if the download has already been initiated. If yes, don't start another.
            String uri = Dictionary.BASE_PATH + languagePair + EXT_ZIP;
            String where = DICTIONARY_SAVE_PATH + "temp_" + languagePair + EXT_ZIP;

            // Prevents a second download of the same zip while one is already in progress.
            if (downloadService.isDowloading(uri))
                return;

            downloadService.addDownload(uri, where, null);
            try {
                CADownload download = downloadService.getDownload(uri);
                Intent intent = new Intent(this, DictionaryDownloadedListener.class);
                if (getIntent().getExtras() != null)
                    intent.putExtras(getIntent().getExtras());
                String zipPath = dictionaryDir + "temp_" + languagePair + EXT_ZIP;
                intent.putExtra("WHERE_TO_UNZIP", dictionaryDir);
                intent.putExtra("ZIP_FILE_PATH", zipPath);
                // A NullPointerException here, for example when getDownload returns null, is only
                // logged. The download stays queued without the broadcast intent.
                download.setDownloadedBroadcastIntent(intent);
            } catch (NullPointerException nex) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(nex);
                }
            }
        }
    }

    /**
     * Unzips Fonts.zip from the assets into the lessons folder on a new thread. HAVE_UNZIPED_FONTS
     * is stored only on success, but fontsReady is set in finally, so a failed unzip still lets
     * the course change finish.
     */
    public final void unzipFonts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = getAssets().open("Fonts.zip");
                    String outDir = getFilesDir() + "/Downloadable Lessons/";
                    new FileUnzipper(in, outDir, false).unzip();
                    Preferences.put(getApplicationContext(), "HAVE_UNZIPED_FONTS", true);
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(t);
                } finally {
                    fontsReady = true;
                    finishCourseChangeIfReady();
                }
            }
        }).start();
    }

    /**
     * Clears the lesson and package tables and deletes the downloaded lessons folder. It starts
     * the lesson unzipper only if it has not finished and is not already running. lessonsReady is
     * set in finally, so the change can complete even when this work fails.
     */
    public final void clearLessonsAndUnzip() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clear all the previous lesson data and packages.
                    try {
                        // Clearing failures are caught separately, so the unzip check below still
                        // runs when deletion fails.
                        Lesson.clearLesson();
                        LessonPackage.clearLessonPackage();
                        CAUtility.deleteFileRecursive(getApplicationContext(), new File(getFilesDir() + "/Downloadable Lessons/"));
                    } catch(Exception ex) {
                        if (CAUtility.isDebugModeOn)
                            ex.printStackTrace();
                    }

                    if (!CALessonUnzipper.hasUnzipped(getApplicationContext()) && !CALessonUnzipper.isUnzipping()) {
                        Log.d("Langauge", "Inside unzip");
                        CALessonUnzipper.startUnzipping(false, false);
                    }
                } catch (Throwable t) {
                    CAUtility.logCrashReport(getApplicationContext(), t, "Occured when changing language preference.");
                } finally {
                    lessonsReady = true;
                    finishCourseChangeIfReady();
                }
            }
        }).start();
    }

    /**
     * Copies the chosen COURSES row into preferences: course id, both languages with their ids,
     * and the unlocked lesson count. It then cancels all four content downloaders, resets unzipped
     * content, and drops the font override and version markers tied to the old course. An invalid
     * selectedIndex throws before any preference is written.
     */
    public final void applySelectedCourse() {
        Object[] course = CAAvailableCourses.COURSES[selectedIndex];
        int courseId = (Integer)course[CAAvailableCourses.INDEX_COURSE_ID];
        Preferences.put(this, "KEY_IS_APP_PREFS_OVERRIDDEN", true);
        Preferences.put(this, "COURSE_ID", courseId);

        String from = (String)course[CAAvailableCourses.INDEX_FROM_LANGUAGE];
        String to = (String)course[CAAvailableCourses.INDEX_TO_LANGUAGE];
        int fromId = (Integer)course[CAAvailableCourses.INDEX_FROM_ID];
        int toId = (Integer)course[CAAvailableCourses.INDEX_TO_ID];
        int unlockCount = (Integer)course[CAAvailableCourses.INDEX_UNLOCKED_LESSON_COUNT];
        Preferences.put(this, "FROM_LANGUAGE", from);
        Preferences.put(this, "FROM_LANGUAGE_ID", fromId);
        Preferences.put(this, "TO_LANGUAGE", to);
        Preferences.put(this, "TO_LANGUAGE_ID", toId);
        Preferences.put(this, "UNLOCK_LESSON_COUNT", unlockCount);

        CAContentDownloader.cancelDownloads();
        CAB2BContentDownloader.cancelDownloads();
        CAAdvancedContentDownloader.cancelDownloads();
        CABrandedB2BContentDownloader.cancelDownloads();
        CALessonUnzipper.resetContent(getApplicationContext());

        Preferences.remove(this, "OVERRIDE_FONT");
        Preferences.remove(this, "LESSON_DETAILS_VERSION");
        Preferences.remove(this, "SNIPPET_DETAILS_VERSION");
        Preferences.remove(this, "PREMIUM_COURESE_VERSION");

        Preferences.put(getApplicationContext(), "IS_USER_LANGUAGE_CHANGE", true);
        Preferences.remove(getApplicationContext(), "VERSION_JSON_DATA");
        Preferences.remove(getApplicationContext(), "IS_INITIAL_LESSON_COMPLETED");
    }

    /**
     * Captures the database helper on the calling thread, then copies user words and syncs them
     * through RegistrationService on a new thread. Errors are only logged in debug mode.
     */
    public final void backupUserWords() {
        final DatabaseInterface database = new DatabaseInterface(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    database.addUserWordsToDatabase(null);
                    RegistrationService.updateUserWordsFromMainDatabase(getApplicationContext());
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(t);
                }
            }
        }).start();
    }

    /**
     * Adapter over courseNames that also handles row taps. selectedString holds the name of the
     * course currently in use and decides which row is checked when nothing has been tapped yet.
     */
    public class CourseAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

        public String selectedString;

        public CourseAdapter() {
            super(CACourseSelection.this, R.layout.listitem_choose_language, courseNames);
            Defaults defaults = Defaults.getInstance(CACourseSelection.this);

            Object[][] courses = CAAvailableCourses.COURSES;
            for (int i = 0; i < courses.length; ++i) {
                // Finds the row whose course id matches the current course. If none matches, the
                // Hindi–English name is used as the fallback below.
                if (defaults.courseId == (Integer)courses[i][CAAvailableCourses.INDEX_COURSE_ID]) {
                    int resID = (Integer)courses[i][CAAvailableCourses.INDEX_COURSE_RES_ID];
                    selectedString = getString(resID);
                    break;
                }
            }

            if (selectedString == null) {
                selectedString = getString(R.string.course_hindi_english);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RelativeLayout view = (RelativeLayout)convertView;
            if (view == null) {
                view = (RelativeLayout)getLayoutInflater().inflate(R.layout.listitem_choose_language, parent, false);
            }

            ImageView image = (ImageView) view.findViewById(R.id.course_image);
            TextView text = (TextView) view.findViewById(R.id.text);

            // Only the Assamese, Gujarati, Marathi, Oriya and Punjabi rows get a title image.
            // Every other row has its image hidden.
            int resId = -1;
            if (getItem(position).equals(getString(R.string.course_assamese_english))) {
                resId = R.drawable.course_title_assamese;
            } else if (getItem(position).equals(getString(R.string.course_gujarati_english))) {
                resId = R.drawable.course_title_gujarati;
            }else if (getItem(position).equals(getString(R.string.course_marathi_english))) {
                resId = R.drawable.course_title_marathi;
            } else if (getItem(position).equals(getString(R.string.course_oriya_english))) {
                resId = R.drawable.course_title_oriya;
            } else if (getItem(position).equals(getString(R.string.course_punjabi_english))) {
                resId = R.drawable.course_title_punjabi;
            }
            if (resId > -1) {
                image.setVisibility(View.VISIBLE);
                // Above density 1.5 the image is scaled with a size of 25 × (density + 0.5). For
                // example, density 2.0 gives 62.5, truncated to 62.
                if (density > 1.5) {
                    Bitmap b = CAUtility.getScaleBitmap(getResources(), resId, 0, (int) (25 * (density + 0.5)));
                    image.setImageBitmap(b);
                } else {
                    image.setImageResource(resId);
                }
            } else {
                image.setVisibility(View.GONE);
            }

            text.setText(getItem(position));

            ImageView radioButton = (ImageView) view.findViewById(R.id.radioImage);
            // A row is checked either when nothing has been tapped and it names the current
            // course, or when it is the tapped row. So after a tap, only the tapped row stays
            // checked.
            if ((selectedString.equalsIgnoreCase(getItem(position).toString()) && selectedIndex == -1) || position == selectedIndex) {
                radioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                radioButton.setAlpha(1.0f);
            } else {
                radioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                radioButton.setAlpha(0.54f);
            }


            Typeface specialLanguageTypeFace = Defaults.getSpecialLanguageTypeface(getContext());
            if (specialLanguageTypeFace != null) {
                CAUtility.setFontToAllTextView(CACourseSelection.this, view, specialLanguageTypeFace);
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            // Show the bottom bar only when a course other than the current one is selected.
            if(position > -1 && !selectedString.equalsIgnoreCase(getItem(position).toString())){
                (CACourseSelection.this.findViewById(R.id.bottombar)).setVisibility(View.VISIBLE);
                (CACourseSelection.this.findViewById(R.id.bottomBarShadow)).setVisibility(View.VISIBLE);
            }else{
                (CACourseSelection.this.findViewById(R.id.bottombar)).setVisibility(View.GONE);
                (CACourseSelection.this.findViewById(R.id.bottomBarShadow)).setVisibility(View.GONE);
            }
            // Redraws every row so that the radio images follow the new selectedIndex.
            notifyDataSetChanged();
        }
    }
}
