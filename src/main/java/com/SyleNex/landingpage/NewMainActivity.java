/*
 * Drives the landing screen. onCreate binds its views, wires the tab strip, toolbar icons,
 * settings panel, search box and search results, loads two sounds, and registers two local
 * broadcast receivers. It then starts the background fetches and ends with openFromIntent, which
 * picks the first tab and runs any task or link extras; onNewIntent repeats that step for later
 * intents. Tabs share one container: openFragment reuses fragments by their FRAGMENT_TAGS tag,
 * hides the homework tab instead of removing it, and removes the others. Overlays (lesson details,
 * live tiles, search, settings) sit above the tabs, and back closes them one at a time. The static
 * instance lets other classes reach the live activity through the static helpers.
 */
package com.SyleNex.landingpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.admobs.DownloadNativeAdsImagesFromServer;
import com.SyleNex.admobs.FetchNativeAdsFromServer;
import com.SyleNex.admobs.FetchOfflineAdsFromServer;
import com.SyleNex.admobs.ResetAdFrequencyPreferencess;
import com.SyleNex.admobs.ResetAdFrequencyWeeklyPreferencess;
import com.SyleNex.Videos.FragmentVideoList;
import com.SyleNex.Forum.ForumQuestionList;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.FileManagerActivity;
import com.SyleNex.friends.MyFriendActivity;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.settings.AppInterfaceLanguage;
import com.SyleNex.settings.CAChooseGameType;
import com.SyleNex.settings.ResetMyCurrentLevel;
import com.SyleNex.settings.RevisionTab;
import com.SyleNex.settings.course.CAAppLanguageSelection;
import com.SyleNex.shareit.ShareContent;
import com.SyleNex.stickyPopup.StickyActivity;
import com.SyleNex.suggestions.Suggestions;
import com.SyleNex.translate.CATranslationFragmentActivity;
import com.SyleNex.update.AppVersionDetailsActivity;
import com.SyleNex.user.profile.UserSwitchActivity;
import com.SyleNex.app.CAAppCompatActivity;
import com.SyleNex.chat.CourseChatHead;
import com.SyleNex.chat.support.CAChatMessageList;
import com.SyleNex.chat.support.CAChatSyncer;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.course.advanced.list.SpecialCourseNew2;
import com.SyleNex.course.advanced.list.OfferFetchService;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.LiveCoursesDB;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.FetchThemefromServer;
import com.SyleNex.popups.AttendenceBonusPopup;
import com.SyleNex.popups.getSessionPopupInfo;
import com.SyleNex.popups.FetchAttendencePopupInfo;
import com.SyleNex.premium.PremiumFragment;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.allcourses.PremiumCourseFragment;
import com.SyleNex.job.JobListActivity;
import com.SyleNex.practice.articemeaning.DetailedWordMeaning;
import com.SyleNex.search.IndexDefinitions;
import com.SyleNex.search.SearchIndexAdapter;
import com.SyleNex.search.SearchIndexLoader;
import com.SyleNex.search.SearchUtil;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.student.CAStudentDashboard;
import com.SyleNex.student.CheckIfSeniorStudentService;
import com.SyleNex.shortcuts.ShortcutHelper;
import com.SyleNex.tagmanager.remoteConfig;
import com.SyleNex.practice.videos.VideoDownloadService;
import com.SyleNex.lessons.quiz.CAQuizHome;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskLauncher;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.SyleNex.teachers.PopulRateTeacherSession;
import com.SyleNex.student.PopupRateStudentSession;
import com.SyleNex.voice.VoiceRateSession;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

/**
 * The landing screen. It hosts the tabs (fragmentNumber 0 homework, 1 lessons, 2 practice,
 * 3 dictionary, 4 premium, 5 advanced courses, 6 teachers, 7 tip videos when IS_VIDEO_TAB_ENABLED, 8 the interactive
 * courses; fragmentTag "homework", "lesson", "practice"; last, while IS_JOB_TAB_ENABLED, the jobs tab opening the job list), the toolbar's way to the special activities, the settings panel (its banner, the
 * senior student's dashboard for a senior student, and a row for each settings screen), the lesson
 * details panel that a lesson tile opens into, and the search over lessons. On the first open of
 * a day it shows the attendance bonus; fresh live events may bring a teacher's nudge, and the toolbar's
 * live icon shows the live events' tiles.
 */
public class NewMainActivity extends CAAppCompatActivity implements SearchIndexLoader.OnListLoadListener, Dictionary.DictionarySearchListener {
    /**
     * A tab's position is its index here. openFragment tags each fragment with it,
     * openParticularFragmnet matches names against it ignoring case, and its length bounds valid
     * positions to 0..8.
     */
    public static final String[] FRAGMENT_TAGS = {"homework", "lesson", "practice", "dictionary", "premium", "advanced", "teachers", "video", "courses"};

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that activity, so
     * destroying an older copy does not wipe a newer one. Each static helper that reads it checks
     * for null first.
     */
    public static NewMainActivity instance;

    /** A settings row's link, routed as DeepLinkingUtility routes a web link's "Settings/" path. */
    public static final String SETTINGS_LINK = "https://app.example/app/Settings/";

    /** The settings panel's rows: each label with the Settings/ link it follows or the screen it opens. */
    public static final Object[][] SETTINGS_ROWS = {
            {R.string.settings_row_report_card, "ReportCard"}, {R.string.settings_row_refer_friends, "ReferFriends"},
            {R.string.settings_row_rate_app, "RateApp"}, {R.string.settings_row_update_app, "UpdateApp"},
            {R.string.settings_row_course, "SelectLangauge"}, {R.string.settings_row_test_audio, "TestAudio"},
            {R.string.settings_row_font, "FontDownload"}, {R.string.settings_row_sound, "SoundAndNotificationSettings"},
            {R.string.settings_row_business, "BusinessPartnership"}, {R.string.settings_row_buy_coins, "BuyCoins"},
            {R.string.settings_row_certified_test, "certified_test"},
            {R.string.settings_row_app_language, CAAppLanguageSelection.class}, {R.string.settings_row_interface_language, AppInterfaceLanguage.class},
            {R.string.settings_row_revision, RevisionTab.class}, {R.string.settings_row_reset_level, ResetMyCurrentLevel.class},
            {R.string.settings_row_game_type, CAChooseGameType.class}, {R.string.settings_row_translate, CATranslationFragmentActivity.class},
            {R.string.settings_row_meaning_anywhere, StickyActivity.class}, {R.string.settings_row_forum, ForumQuestionList.class},
            {R.string.settings_row_friends, MyFriendActivity.class}, {R.string.settings_row_share_content, ShareContent.class},
            {R.string.settings_row_files, FileManagerActivity.class}, {R.string.settings_row_switch_user, UserSwitchActivity.class},
            {R.string.settings_row_whats_new, AppVersionDetailsActivity.class}, {R.string.settings_row_suggestions, Suggestions.class}};

    /**
     * -1 until the first openFragment. openFromIntent then uses 0 as the default tab, and after
     * that it uses the tab already showing.
     */
    public int fragmentPosition = -1;
    public float density;
    /**
     * Width in dp, which is pixels divided by density. For example, 1080 px at density 3.0 gives
     * 360 dp.
     */
    public float screenWidthDp;
    public boolean isTabletLayout;
    public int organizationId;
    /**
     * showLessonDetailsLayout sets this to its isLocked argument; otherwise it changes only
     * through the static accessors.
     */
    public boolean isLoadingLesson;
    public boolean isUnzipping;
    /**
     * false from onResume until onPause. liveEventsReceiver skips the teacher's nudge while this
     * is true.
     */
    public boolean isPaused;
    public Bitmap settingsBitmap;
    public CASoundPlayer soundPlayer;
    /**
     * Maps "trumpet" and "chat" to the ids soundPlayer.load returned. The play methods look the
     * ids up here.
     */
    public Bundle soundIds = new Bundle();

    public RelativeLayout homeContainerLayout;
    public LinearLayout tabStrip;
    public View animationView1;
    public View proBanner;
    public View fabLayout;
    public View chatHeadLayout;
    public CourseChatHead courseChatHead;
    public View settingsLayout;
    public ImageView settingsBannerImage;
    public RelativeLayout settingsBannerHelpLayout;
    public TextView settingsBannerTitle;
    public TextView settingsBannerDescription;
    public EditText searchBox;
    public RecyclerView liveList;
    public ListView searchList;
    public SearchIndexAdapter searchAdapter;
    public SearchIndexLoader searchLoader;
    public RelativeLayout lessonDetailsLayout;
    public RelativeLayout heroLayout;
    public ImageView flagImageView;
    public ImageView avatarImageView;

    /**
     * On the SettingsBannerSync local broadcast, rebuilds the banner from whatever banner details
     * are stored at that moment.
     */
    public BroadcastReceiver settingsBannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSettingsBanner();
        }
    };

    /**
     * Fresh live events may bring a teacher's nudge (LiveCoursesPopup), and refresh the live tiles when shown.
     */
    public BroadcastReceiver liveEventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The tiles refresh only when the list is already showing, because showLiveEvents
            // would otherwise make it visible unasked.
            if (liveList.getVisibility() == View.VISIBLE) showLiveEvents();
            // Comparing against the literal keeps a missing "message" extra from throwing, and a
            // paused screen gets no nudge.
            if ("true".equals(intent.getStringExtra("message")) && !isPaused) {
                new LiveCoursesPopup(NewMainActivity.this, null, animationView1).checkForCOursePopup();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        instance = this;
        // density and screenWidthDp are set before any tab or the live adapter needs them.
        density = getResources().getDisplayMetrics().density;
        screenWidthDp = getResources().getDisplayMetrics().widthPixels / density;
        isTabletLayout = CAUtility.isTablet(this);
        organizationId = Defaults.getInstance(this).organizationId;

        homeContainerLayout = (RelativeLayout) findViewById(R.id.homeContainer);
        tabStrip = (LinearLayout) findViewById(R.id.tabStrip);
        animationView1 = findViewById(R.id.animationView1);
        proBanner = findViewById(R.id.proBanner);
        fabLayout = findViewById(R.id.fabLayout);
        chatHeadLayout = findViewById(R.id.chatHeadLayout);
        settingsLayout = findViewById(R.id.settingsLayout);
        settingsBannerImage = (ImageView) findViewById(R.id.settingsBannerImage);
        settingsBannerHelpLayout = (RelativeLayout) findViewById(R.id.settingsBannerHelp);
        settingsBannerTitle = (TextView) findViewById(R.id.settingsBannerTitle);
        settingsBannerDescription = (TextView) findViewById(R.id.settingsBannerDescription);
        searchBox = (EditText) findViewById(R.id.searchBox);
        searchList = (ListView) findViewById(R.id.searchList);
        liveList = (RecyclerView) findViewById(R.id.liveList);
        // Live tiles are laid out in two vertical staggered columns.
        liveList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        lessonDetailsLayout = (RelativeLayout) findViewById(R.id.lessonDetailsLayout);
        heroLayout = (RelativeLayout) findViewById(R.id.heroLayout);
        flagImageView = (ImageView) findViewById(R.id.flagImage);
        avatarImageView = (ImageView) findViewById(R.id.avatarImage);

        // The video tab is shown only when the boolean preference is set; otherwise it takes no
        // space.
        findViewById(R.id.tab_video).setVisibility(Preferences.get(this, "IS_VIDEO_TAB_ENABLED", false) ? View.VISIBLE : View.GONE);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // A child's index becomes its tab position for openFragment and markTab, so the
            // strip's child order has to follow FRAGMENT_TAGS. A child past index 8 falls back to
            // the homework tab.
            final int position = i;
            tabStrip.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFragment(position);
                }
            });
        }
        // The server config keeps IS_JOB_TAB_ENABLED as the text "true" or "false".
        findViewById(R.id.tab_jobs).setVisibility("true".equals(Preferences.get(this, "IS_JOB_TAB_ENABLED", "false")) ? View.VISIBLE : View.GONE);
        // Set after the loop, so if tab_jobs is one of the strip's children, this listener
        // replaces the one the loop gave it.
        findViewById(R.id.tab_jobs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewMainActivity.this, JobListActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        findViewById(R.id.settingsIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same icon opens and closes the panel.
                settingsLayout.setVisibility(settingsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // CheckIfSeniorStudentService keeps this setting as the server answered it.
                findViewById(R.id.seniorStudentSetting).setVisibility("true".equals(Preferences.get(NewMainActivity.this, "SETTING_SENIOR_STUDENT_VISIBLE", "")) ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.seniorStudentSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewMainActivity.this, CAStudentDashboard.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        // One row is inflated per SETTINGS_ROWS entry, in the array's order. row[0] is a string
        // resource id, and row[1] is either a link suffix String or an activity Class.
        LinearLayout settingsRows = (LinearLayout) findViewById(R.id.settingsRows);
        for (final Object[] row : SETTINGS_ROWS) {
            TextView rowView = (TextView) getLayoutInflater().inflate(R.layout.settings_panel_row, settingsRows, false);
            // The unboxed Integer is passed to setText(int), so it is treated as a resource id,
            // not as a number to print.
            rowView.setText((Integer) row[0]);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // row is final, so each listener keeps its own entry's target.
                    openSettingsRow(row[1]);
                }
            });
            settingsRows.addView(rowView);
        }
        findViewById(R.id.bookmarksSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an item, the bookmark screen lists the saved bookmarks.
                startActivity(new Intent(NewMainActivity.this, com.SyleNex.bookmark.BookmarkActivity.class));
            }
        });
        // The test-out home: a unit test to skip ahead.
        findViewById(R.id.testOutSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewMainActivity.this, CAQuizHome.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        findViewById(R.id.specialIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewMainActivity.this, SpecialActivityScreen.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        findViewById(R.id.liveIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLiveEvents();
            }
        });
        findViewById(R.id.searchIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a fresh search with the trimmed text, and startSearch cancels
                // the one still running.
                startSearch(s.toString().trim());
            }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchUtil item = searchAdapter.getItem(position);
                // Only lesson results open anything; taps on other result types are ignored.
                if (item.Type != IndexDefinitions.TYPE_LESSON) return;
                Intent lesson = new Intent(NewMainActivity.this, TaskLauncher.class);
                lesson.putExtra("TASK_TYPE", 0);
                // The lesson number is stored as text in the item's map. A non-numeric value would
                // throw a NumberFormatException here.
                lesson.putExtra("TASK_NUMBER", Integer.parseInt(item.getMap().get(IndexDefinitions.KEY_LESSON_NUMBER)));
                startActivity(lesson);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        soundPlayer = new CASoundPlayer(this, 2);
        // Sound ids are kept in a Bundle so the play methods can look them up by name.
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("chat", soundPlayer.load(R.raw.notification_sound, 1));

        // Both receivers are registered here and unregistered in onDestroy. The action strings
        // must match what the senders broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(settingsBannerReceiver, new IntentFilter("com.SyleNex.NewMainActivity.SettingsBannerSync"));
        LocalBroadcastManager.getInstance(this).registerReceiver(liveEventsReceiver, new IntentFilter("com.syleNex.liveevents.sync"));
        // The banner is built once from the stored details, and again on each SettingsBannerSync
        // broadcast.
        loadSettingsBanner();
        new remoteConfig(this);
        FetchThemefromServer.enqueueWork(this, new Intent());
        CheckIfSeniorStudentService.enqueueWork(this, new Intent());
        // The day's premium-course offers and the class-session popup's teachers.
        OfferFetchService.enqueueWork(this, new Intent());
        getSessionPopupInfo.enqueueWork(this, new Intent());
        // The ads: the day's offline and native ads, and the alarms that reset their daily and weekly caps.
        FetchOfflineAdsFromServer.enqueueWork(this, new Intent());
        FetchNativeAdsFromServer.enqueueWork(this, new Intent());
        DownloadNativeAdsImagesFromServer.enqueueWork(this, new Intent());
        new ResetAdFrequencyPreferencess(this).resetAdsFrequency();
        new ResetAdFrequencyWeeklyPreferencess(this).resetAdsWeeklyFrequency();
        VideoDownloadService.enqueueWork(this, new Intent());
        // The helpline chats are fetched once from the server (they come back after a reinstall).
        if (!CAChatSyncer.haveSyncedChats(this)) CAChatSyncer.syncChats(this, new CAChatMessageList(this));
        InAppUpdate.checkForUpdate(this);
        // The launcher's long-press shortcuts (API 25+), in this rank order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            String[] shortcutIds = {"homework", "helpline", "translation", "multiplayer"};
            for (int i = 0; i < shortcutIds.length; i++) {
                // The loop index is passed as each shortcut's rank, so "homework" gets 0 and
                // "multiplayer" gets 3.
                new ShortcutHelper(this).addShortCut(shortcutIds[i], i);
            }
        }
        // The once-a-day attendance check runs on every create, and its own date check decides
        // whether the popup appears.
        showAttendanceBonus();
        // Runs last, after every view and listener above is bound, because it can open a tab,
        // launch a task or start a lookup at once.
        openFromIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, so a recreate sees the latest
        // extras rather than the first ones.
        setIntent(intent);
        openFromIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each of the three checks below can start its own screen, so one resume may open up to
        // three rating screens in a row.
        isPaused = false;
        // A class that ended unrated (RATE_TEACHER_SESSION) asks for its rating.
        if (Preferences.get(this, "RATE_TEACHER_SESSION", false)) {
            startActivity(new Intent(this, PopulRateTeacherSession.class));
        }
        // So does a senior-student session that ended unrated (RATE_STUDENT_SESSION).
        if (Preferences.get(this, "RATE_STUDENT_SESSION", false)) {
            startActivity(new Intent(this, PopupRateStudentSession.class));
        }
        // So does a voice session that is over (VOICE_FEEDBACK_PENDING).
        if (CAUtility.isValidString(Preferences.get(this, "VOICE_FEEDBACK_PENDING", ""))) {
            startActivity(new Intent(this, VoiceRateSession.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers registered in onCreate and detaches the chat head's listener,
        // if one was created.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsBannerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(liveEventsReceiver);
        if (courseChatHead != null) courseChatHead.removeListener();
        // Cleared only if no newer activity has since replaced it.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first, in this order: lesson details, live tiles,
        // search, then settings. Only when none is showing does the activity itself go back.
        if (lessonDetailsLayout.getVisibility() == View.VISIBLE) {
            hideLessonDetailsLayout();
        } else if (liveList.getVisibility() == View.VISIBLE) {
            liveList.setVisibility(View.GONE);
        } else if (searchList.getVisibility() == View.VISIBLE) {
            hideSearch();
        } else if (settingsLayout.getVisibility() == View.VISIBLE) {
            settingsLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * fragmentTag wins over fragmentNumber; without either the homework tab opens. EXTRA_SHOW_TASK
     * opens that task (of TASK_TYPE) at once.
     */
    public final void openFromIntent(Intent intent) {
        String tag = intent.getStringExtra("fragmentTag");
        if (tag != null) {
            openParticularFragmnet(tag);
        } else {
            // Without fragmentNumber, the default is the current tab, or 0 before any tab has
            // opened. A repeat intent without extras therefore keeps the current tab, since
            // openFragment returns early for a tab already shown.
            openFragment(intent.getIntExtra("fragmentNumber", fragmentPosition < 0 ? 0 : fragmentPosition));
        }
        int showTask = intent.getIntExtra("EXTRA_SHOW_TASK", -1);
        // Only positive task numbers launch; a missing extra reads as -1. The extra is removed
        // first, so handling the same intent again does not open the task twice.
        if (showTask > 0) {
            intent.removeExtra("EXTRA_SHOW_TASK");
            wrapperUtility.launchTask(this, intent.getIntExtra("TASK_TYPE", 0), showTask, organizationId, 0, false, false, "", "", 0, -1, null, 0, false, false);
        }
        // Runs after the tab is chosen, so a link's tab switch has the last word.
        openLinkExtras(intent);
    }

    /**
     * The extras a link hands over through LauncherActivity (DeepLinkingUtility): a word (TaskType 6,
     * isDeepDict) opens on the Dictionary tab as its meaning page; a task with its number opens that
     * task; a game or conversation link without a number opens the Practice tab.
     */
    public final void openLinkExtras(Intent intent) {
        String taskType = intent.getStringExtra("TaskType");
        if (taskType == null) return;
        // Removed before use, so the link is handled once even if the same intent is handled
        // again.
        intent.removeExtra("TaskType");
        try {
            // A non-numeric TaskType or TaskNumber lands in the catch below and is only logged.
            int type = Integer.parseInt(taskType);
            final String word = intent.getStringExtra("Word");
            String taskNumber = intent.getStringExtra("TaskNumber");
            // For example, TaskType "6" with isDeepDict true and a non-empty Word switches to the
            // dictionary tab and then opens the word's meaning page.
            if (type == 6 && intent.getBooleanExtra("isDeepDict", false) && CAUtility.isValidString(word)) {
                openFragment(3);
                String language = intent.getStringExtra("WordLanguage");
                // A given language is camel-cased; without one, the course's source language is
                // used.
                final String wordLanguage = CAUtility.isValidString(language) ? CAUtility.toCamelCase(language) : Defaults.getInstance(this).fromLanguage;
                final Intent wordPage = new Intent(this, DetailedWordMeaning.class);
                wordPage.putExtra("word", word);
                // The meaning comes from the dictionary on the device, or, before it is downloaded,
                // from the server's word data, as the reading screens look a word up.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String meaning = new DatabaseInterface(NewMainActivity.this).getDictionaryMeaningFromTable(word, wordLanguage);
                        // The server is asked only when the local table has no meaning.
                        if (meaning == null) {
                            try {
                                // The word is lowercased with Locale.US so the server lookup does
                                // not depend on the device's locale.
                                meaning = new JSONObject(CAServerInterface.callPHPActionSync(NewMainActivity.this, "getWordDataNew",
                                        CAServerParameter.from("word", word.toLowerCase(Locale.US), "dictionary", "true", "language", wordLanguage)))
                                        .getJSONObject("success").optString("meaning", null);
                            } catch (Exception e) {
                                CAUtility.printStackTrace(e);
                            }
                        }
                        // If both lookups fail, meaning stays null, and the page still opens with
                        // a null meaning extra.
                        wordPage.putExtra("meaning", meaning);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(wordPage);
                            }
                        });
                    }
                }).start();
            } else if (CAUtility.isValidString(taskNumber)) {
                wrapperUtility.launchTask(this, type, Integer.parseInt(taskNumber), organizationId, 0, false, true, "", "", 0, -1, null, 0, false, false);
            } else if (type >= 0) {
                openFragment(2);
            }
        } catch (NumberFormatException e) {
            CAUtility.printStackTrace(e);
        }
    }

    /** A settings row: its Settings/ link through NewDeeplinkUtility, or its screen. */
    public void openSettingsRow(Object target) {
        // A String target is appended to SETTINGS_LINK. For example, "ReportCard" becomes that
        // link followed by ReportCard and goes to NewDeeplinkUtility, marked as called from the
        // app. A Class target opens that activity directly.
        if (target instanceof String) {
            startActivity(new Intent(this, NewDeeplinkUtility.class).putExtra("url", SETTINGS_LINK + target).putExtra("isCalledFromApp", "true"));
        } else {
            startActivity(new Intent(this, (Class<?>) target));
        }
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Builds a new tab for positions 1 to 8, and a HomeworkNew for 0 or any other value. It is
     * called only when no fragment with the tab's tag exists.
     */
    public final Fragment createFragment(int position) {
        switch (position) {
            case 1:
                return new BasicCourse();
            case 2:
                return new Practice();
            case 3:
                return new Dictionary();
            case 4:
                return new PremiumFragment();
            case 5:
                return new SpecialCourseNew2();
            case 6:
                return new TeacherListFragment();
            case 7:
                return new FragmentVideoList();
            case 8:
                return new PremiumCourseFragment();
            default:
                return new HomeworkNew();
        }
    }

    public final void openFragment(int position) {
        // An out-of-range position falls back to the homework tab; for example, 9 or -1 opens
        // position 0.
        if (position < 0 || position >= FRAGMENT_TAGS.length) position = 0;
        // The tab already showing is left alone, so tapping it again does not rebuild it.
        if (position == fragmentPosition && getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAGS[position]) != null) {
            return;
        }
        fragmentPosition = position;
        // A fragment still held by the manager under this tag, such as the hidden homework tab, is
        // reused instead of created again.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAGS[position]);
        if (fragment == null) {
            fragment = createFragment(position);
        }
        Fragment previous = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The outgoing tab is told it is no longer visible before the transaction hides or removes
        // it.
        if (previous instanceof CAFragment) {
            ((CAFragment) previous).setVisibility(false);
        }
        // The homework tab is kept, hidden, while another tab shows: its header's avatar card is attached to it a moment
        // after each bind, and its task opener works through it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (previous instanceof HomeworkNew && previous != fragment) {
            transaction.hide(previous);
        } else if (previous != null && previous != fragment) {
            transaction.remove(previous);
        }
        // A fragment that was only hidden is shown again rather than added a second time.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fragmentContainer, fragment, FRAGMENT_TAGS[position]);
        }
        // commitNow applies the change at once, so the container query below and getView reflect
        // the new tab.
        transaction.commitNow();
        // The premium tab brings the course counsellor's chat head (pc_t premium_tab).
        if (position == 4 && courseChatHead == null) {
            courseChatHead = new CourseChatHead(this, false);
        }
        // The chat head layout is visible only while the premium tab is open.
        setChatHeadVisibility(position == 4 ? View.VISIBLE : View.GONE);
        if (fragment instanceof CAFragment) {
            final CAFragment shown = (CAFragment) fragment;
            if (shown.getView() != null) {
                shown.setVisibility(true);
            } else {
                // Opened while the landing screen is created: the tab's view comes with onStart.
                homeContainerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable checks the tab is still the one in the container, because
                        // another tab may have replaced it before the post ran.
                        if (shown.getView() != null && shown == getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)) shown.setVisibility(true);
                    }
                });
            }
        }
        // The strip is marked by position, so the strip's child order must match the tab order.
        markTab(position);
    }

    public void openParticularFragmnet(String tag) {
        for (int i = 0; i < FRAGMENT_TAGS.length; i++) {
            // Matching ignores case, so "Practice" opens position 2. An unknown tag opens the
            // homework tab.
            if (FRAGMENT_TAGS[i].equalsIgnoreCase(tag)) {
                openFragment(i);
                return;
            }
        }
        openFragment(0);
    }

    public void openPracticetab() {
        openFragment(2);
    }

    public int getFragmentPosition() {
        return fragmentPosition;
    }

    /** The tabs' own slider indices (BasicCourse 1, Dictionary 2, SpecialCourseNew2 3) as tab positions. */
    public static final int[] SLIDER_TABS = {0, 1, 3, 5};

    /**
     * A tab marks itself shown by its slider index.
     */
    public void setSliderStrip(int slider) {
        // In-range slider indices map through SLIDER_TABS; for example, slider 2 marks tab 3. Any
        // other value is used as a tab position directly, so 6 marks tab 6.
        markTab(slider >= 0 && slider < SLIDER_TABS.length ? SLIDER_TABS[slider] : slider);
    }

    /**
     * Marks the tab at position as the selected one.
     */
    public void markTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Only the matching child is selected. A position outside the strip's children leaves
            // none selected.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * A homework tile was tapped: the tile pops, and the task opens once the pop is over.
     */
    public void onTaskClicked(View tileView, int taskType, int taskNumber, boolean fromPractice, int useScene, int organization, int isPractice, int position, ImageView imageView) {
        // The tile grows to 105% around its center for 150 ms.
        ScaleAnimation pop = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pop.setDuration(150);
        tileView.startAnimation(pop);
        // The timer fires after the same 150 ms, so the task opens as the pop ends. The tile
        // overlay is passed along with the tile's image.
        new Timer().schedule(new HomeworkOpenTimerTask(this, taskType, taskNumber, organization, isPractice, imageView, (android.widget.FrameLayout) findViewById(R.id.tileOverlay)), 150);
    }

    public void onTaskClicked(View tileView, int taskType, int taskNumber, boolean fromPractice, int useScene, int organization, boolean isLocked, int position, ImageView imageView) {
        // The overload with a boolean forwards with isPractice set to 1.
        onTaskClicked(tileView, taskType, taskNumber, fromPractice, useScene, organization, 1, position, imageView);
    }

    public void showLessonDetailsLayout(View clickedView, int lessonNumber, int organization) {
        // Opens the details as an unlocked lesson, with child position 0.
        showLessonDetailsLayout(clickedView, lessonNumber, organization, false, 0);
    }

    /**
     * Opens a lesson tile into the details panel: the hero copy of the tile grows, its picture and
     * texts move into the panel, then the lesson's task cards pop in and its tasks and coins load.
     */
    public void showLessonDetailsLayout(View clickedView, int lessonNumber, int organization, boolean isLocked, int childPosition) {
        // The flag, avatar and task cards are hidden up front; HeroLayoutListener, attached to the
        // grow animation below, is the one that brings them in.
        isLoadingLesson = isLocked;
        lessonDetailsLayout.setVisibility(View.VISIBLE);
        heroLayout.setVisibility(View.VISIBLE);
        flagImageView.setVisibility(View.INVISIBLE);
        avatarImageView.setVisibility(View.INVISIBLE);
        LinearLayout cardsLayout = (LinearLayout) findViewById(R.id.lessonCards);
        cardsLayout.setVisibility(View.INVISIBLE);
        int[] location = new int[2];
        // The tile's on-screen top edge (location[1], in window coordinates) is handed to the
        // listener as the hero's starting point.
        clickedView.getLocationInWindow(location);
        HeroLayoutListener heroListener = new HeroLayoutListener(this,
                (RelativeLayout) findViewById(R.id.detailImageLayout), (RelativeLayout) clickedView.findViewById(R.id.outerContainer),
                (RoundedImageView) findViewById(R.id.detailImage), (ImageView) clickedView.findViewById(R.id.lessonImage),
                (TextView) findViewById(R.id.detailTitle), (TextView) clickedView.findViewById(R.id.name),
                (TextView) findViewById(R.id.detailDescription), (TextView) clickedView.findViewById(R.id.description),
                clickedView, location[1], cardsLayout, (RelativeLayout) findViewById(R.id.lessonCard), (TextView) findViewById(R.id.lessonCardText));
        // The hero copy grows to 110% around its center over 150 ms, and the listener follows the
        // animation's events.
        ScaleAnimation grow = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(150);
        grow.setAnimationListener(heroListener);
        heroLayout.startAnimation(grow);
        // The lesson card starts the lesson and the first game card its game, as on LessonDetails;
        // TaskImageUpdater wires the second game card.
        View.OnClickListener taskCardListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent task = new Intent(NewMainActivity.this, TaskLauncher.class);
                // The lesson card launches task type 0, and the first game card, the only other
                // view using this listener, launches type 1.
                task.putExtra("TASK_TYPE", v.getId() == R.id.lessonCard ? 0 : 1);
                task.putExtra("TASK_NUMBER", lessonNumber);
                task.putExtra("organization", organization);
                startActivity(task);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        };
        findViewById(R.id.lessonCard).setOnClickListener(taskCardListener);
        findViewById(R.id.gameContainer1).setOnClickListener(taskCardListener);
        // Level details and the game descriptions load on a separate thread into the views passed
        // in.
        new Thread(new LevelInfoLoader(this, organization, lessonNumber, new DatabaseInterface(this), UserEarning.getUserId(this),
                (TextView) findViewById(R.id.detailTitle), (TextView) findViewById(R.id.gameDescription1), (TextView) findViewById(R.id.gameDescription2))).start();
    }

    public final void hideLessonDetailsLayout() {
        lessonDetailsLayout.setVisibility(View.GONE);
        // The home container is made visible again as the panel closes.
        homeContainerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The live events tiles (LiveTaskAdapter): a header with the learner's webinar credits, then the stored
     * events not yet ended; a tile opens its link.
     */
    public final void showLiveEvents() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        HashMap<String, Object> header = new HashMap<>();
        header.put("itemType", "header");
        // The header shows the remaining webinar credits, max minus taken; for example, max 5 and
        // taken 2 give 3.0. It shows -1 when there is no webinar credit entry.
        P2Credit webinars = P2CreditsManager.shared().update().get(P2Credit.KeyWebinars);
        header.put("credits", webinars == null ? -1f : (float) (webinars.max - webinars.taken));
        items.add(header);
        // Each stored event becomes a tile carrying its data and startTime strings, in the order
        // the database returns them.
        JSONArray events = LiveCoursesDB.getAllLiveTasks(null, false);
        for (int i = 0; i < events.length(); i++) {
            HashMap<String, Object> tile = new HashMap<>();
            tile.put("itemType", "tile");
            tile.put("data", events.optJSONObject(i).optString("data"));
            tile.put("startTime", events.optJSONObject(i).optString("startTime"));
            items.add(tile);
        }
        // The first call creates the adapter; later calls swap in the new items and notify it.
        if (liveList.getAdapter() == null) {
            liveList.setAdapter(new LiveTaskAdapter(this, items, density, getResources().getDisplayMetrics().heightPixels / density, screenWidthDp));
        } else {
            ((LiveTaskAdapter) liveList.getAdapter()).changeListData(items);
            liveList.getAdapter().notifyDataSetChanged();
        }
        liveList.setVisibility(View.VISIBLE);
    }

    public final void showSearch() {
        searchBox.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.VISIBLE);
        searchBox.requestFocus();
        // Opening search runs the query at once with whatever text is left in the box, so old
        // results reappear.
        startSearch(searchBox.getText().toString().trim());
    }

    public final void hideSearch() {
        // A running search is cancelled and both views are hidden; the text in the box is kept.
        if (searchLoader != null) searchLoader.cancel(true);
        searchBox.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
    }

    public final void startSearch(String query) {
        // The previous loader is cancelled before a new one starts, so a slower older query does
        // not outlive the new one.
        if (searchLoader != null) searchLoader.cancel(true);
        searchLoader = new SearchIndexLoader(this, this, new DailyTask(this));
        searchLoader.execute(query);
    }

    @Override
    public void onListLoaded(JSONArray list, String query) {
        ArrayList<SearchUtil> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.optJSONObject(i);
            // Null rows are skipped, and every field of a row is copied into the item's map as a
            // string.
            if (row == null) continue;
            SearchUtil item = new SearchUtil();
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, row.optString(key));
            }
            item.setMap(map);
            // A row without a level type is treated as a lesson.
            item.Type = row.optInt(IndexDefinitions.KEY_LEVEL_TYPE, IndexDefinitions.TYPE_LESSON);
            // The adapter shows a lesson row's title from questionText.
            if (item.Type == IndexDefinitions.TYPE_LESSON) {
                map.put(IndexDefinitions.KEY_TITLE_TEXT, row.optString(IndexDefinitions.KEY_LESSON_TITLE));
            }
            items.add(item);
        }
        // The first results create the adapter; later results refresh that same adapter.
        if (searchAdapter == null) {
            searchAdapter = new SearchIndexAdapter(this, items);
            searchList.setAdapter(searchAdapter);
        } else {
            searchAdapter.refreshList(items);
        }
    }

    @Override
    public void onListLoadCancelled() {
    }

    /**
     * The remote config's settings banner (CUSTOM_SETTINGS_BANNER_COMPLETE_DETAILS), or the
     * default one when none is stored.
     */
    public final void loadSettingsBanner() {
        try {
            // With nothing stored, the default "{}" yields an empty image name, and the default
            // banner is shown.
            JSONObject settings = new JSONObject(Preferences.get(this, "CUSTOM_SETTINGS_BANNER_COMPLETE_DETAILS", "{}"));
            String imageName = settings.optString("CustomSettingsBanner");
            if (imageName.isEmpty()) {
                applySettingsBanner(this, false, settingsBannerImage, "", "");
                return;
            }
            // A custom banner is prepared on a separate thread, which receives the image name, the
            // server folder path, and the stored title and text.
            new Thread(new SettingsBannerLoader(this, imageName, Defaults.RESOURCES_BASE_PATH + "English-App/SettingsBanner/", "Settings Banner", imageName,
                    settings, settings.optString("CustomSettingsBannerTextTitle"), settings.optString("CustomSettingsBannerText"))).start();
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Shows the banner's title and text; the default banner gets the app's own.
     */
    public static void applySettingsBanner(NewMainActivity activity, boolean isCustom, ImageView bannerImage, String title, String description) {
        // The app's own title and text are used when the banner is not custom, or when the custom
        // one leaves them empty.
        activity.settingsBannerTitle.setText(isCustom && !title.isEmpty() ? title : activity.getString(R.string.settings_banner_title));
        activity.settingsBannerDescription.setText(isCustom && !description.isEmpty() ? description : activity.getString(R.string.settings_banner_description));
        bannerImage.setVisibility(View.VISIBLE);
    }

    /**
     * The attendance bonus shows once a day; its reward table is fetched on the way.
     */
    public final void showAttendanceBonus() {
        // Today's date as dd-MM-yyyy is compared with the stored date. This method only reads that
        // date and never writes it.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
        // The reward table is fetched on every call, whether or not the popup shows.
        FetchAttendencePopupInfo.enqueueWork(this, new Intent());
        if (!today.equals(Preferences.get(this, "ATTENDENCE_POPUP_SHOWN_DATE", ""))) {
            startActivity(new Intent(this, AttendenceBonusPopup.class));
        }
    }

    /**
     * Shares the user's progress in the lesson through the apps that take text.
     */
    public void showShareLayout(Lesson lesson, int levelNumber, int courseId) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The shared text is the localized share string filled with the level number.
        share.putExtra(Intent.EXTRA_TEXT, String.format(Locale.US, getString(R.string.share_lesson_text), levelNumber));
        startActivity(Intent.createChooser(share, getString(R.string.choose_option)));
    }

    public void chatHeadVisi() {
        fabLayout.setVisibility(View.GONE);
    }

    public void setChatHeadVisibility(int visibility) {
        chatHeadLayout.setVisibility(visibility);
    }

    public void hideProBanner() {
        proBanner.setVisibility(View.GONE);
    }

    public void showProBanner() {
        proBanner.setVisibility(View.VISIBLE);
    }

    public void showFabWT() {
        fabLayout.setVisibility(View.VISIBLE);
    }

    public boolean isActivityPaused() {
        return isPaused;
    }

    public void setIsUnzipping(boolean unzipping) {
        isUnzipping = unzipping;
    }

    public void playTrumpetSound() {
        // Plays the sound loaded under "trumpet" in onCreate.
        soundPlayer.play(soundIds.getInt("trumpet"));
    }

    public void playChatSound() {
        soundPlayer.play(soundIds.getInt("chat"));
    }

    /** The Dictionary tab's search bar opens the landing search. */
    @Override
    public void searchEnable() {
        showSearch();
    }

    public static void onSearchInvoked() {
        if (instance != null) {
            // Does nothing when no landing screen is alive.
            instance.showSearch();
        }
    }

    /**
     * Rebuilds the landing screen, after a login or a course change.
     */
    public static void refreshActivity() {
        // The instance is captured once, so a concurrent onDestroy cannot null it mid-call.
        // recreate runs on the UI thread because callers may be on other threads.
        final NewMainActivity activity = instance;
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // recreate destroys this activity and creates a new one, whose onCreate sets
                // instance again.
                activity.recreate();
            }
        });
    }

    /**
     * Seconds as H:MM:SS, or MM:SS under an hour.
     */
    public static String timerCal(int seconds) {
        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05", and
        // 125 seconds gives "02:05".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /**
     * Reports how a lesson package unzipped.
     */
    public static void addPackageStatus(HashMap<String, Integer> status) {
        HashMap<String, String> params = new HashMap<>();
        for (Map.Entry<String, Integer> entry : status.entrySet()) {
            // Counts are sent as strings, and the event is sent only while a landing screen
            // exists; otherwise it is dropped.
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        if (instance != null) {
            CAUtility.event(instance, "LessonPackageStatus", params);
        }
    }

    /**
     * The first launcher branding ad (LAUNCHER_BRANDING_IDS) that is not disabled, or "".
     */
    public static String getBrandAdId(Context context) {
        try {
            JSONArray ids = new JSONArray(Preferences.get(context, "LAUNCHER_BRANDING_IDS", "[]"));
            for (int i = 0; i < ids.length(); i++) {
                // Each id's stored ad data is looked up under "brandAdFile_" plus the id.
                String data = (String) CAUtility.getObject(context, "brandAdFile_" + ids.getString(i));
                // For example, with ids ["a", "b"] where "a" is disabled, "b" is returned. An id
                // whose data is missing or empty is skipped.
                if (CAUtility.isValidString(data) && !new JSONObject(data).optBoolean("disableAd")) {
                    return ids.getString(i);
                }
            }
        } catch (Exception e) {
            // Any parse failure stops the scan, and the method returns "".
            CAUtility.printStackTrace(e);
        }
        return "";
    }

    public static boolean checkBannerFiles(NewMainActivity activity, String folderName, String imageName) {
        // True only if the image exists at filesDir/folderName/images/imageName.
        return new File(activity.getFilesDir() + "/" + folderName + "/images/" + imageName).exists();
    }

    public static Bitmap getSettingsBitmap(NewMainActivity activity) {
        return activity.settingsBitmap;
    }

    public static void setSettingsBitmap(NewMainActivity activity, Bitmap bitmap) {
        activity.settingsBitmap = bitmap;
    }

    public static ImageView getSettingsBannerImage(NewMainActivity activity) {
        return activity.settingsBannerImage;
    }

    public static RelativeLayout getSettingsBannerHelpLayout(NewMainActivity activity) {
        return activity.settingsBannerHelpLayout;
    }

    public static float getTouchStartY(NewMainActivity activity) {
        return activity.density;
    }

    public static float getTouchCurrentY(NewMainActivity activity) {
        return activity.screenWidthDp;
    }

    public static boolean isEnabled(NewMainActivity activity) {
        return activity.isTabletLayout;
    }

    public static int getOrganizationId(NewMainActivity activity) {
        return activity.organizationId;
    }

    public static int getLearningLanguage(NewMainActivity activity) {
        return activity.organizationId;
    }

    /**
     * The level's custom conversation (JSON) of the organization's course.
     */
    public static String getTabTitle(NewMainActivity activity, int levelNumber) {
        return wrapperUtility.getConversation(activity, levelNumber, activity.organizationId);
    }

    public static boolean getIsLoadingLesson(NewMainActivity activity) {
        return activity.isLoadingLesson;
    }

    public static void setIsLoadingLesson(NewMainActivity activity, boolean loading) {
        activity.isLoadingLesson = loading;
    }

    public static RelativeLayout getHeroLayout(NewMainActivity activity) {
        return activity.heroLayout;
    }

    public static ViewGroup getHomeContainerLayout(NewMainActivity activity) {
        return activity.homeContainerLayout;
    }

    public static ImageView getFlagImageView(NewMainActivity activity) {
        return activity.flagImageView;
    }

    public static ImageView getAvatarImageView(NewMainActivity activity) {
        return activity.avatarImageView;
    }
}
