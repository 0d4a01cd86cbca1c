/*
 * Robolectric tests of NewMainActivity, each run against a fresh local Backend whose URL goes into
 * "sylenex.server". The first test opens a chosen tab and checks what the screen stores, schedules
 * and starts, then its tab strip and search. The second uses a receiver on the course-list sync
 * broadcast to switch tabs while the premium plans are still loading. The third follows deep links
 * through landFrom. The fourth clicks every settings row. The started helper pulls a wanted intent
 * out of an activity's queue of started activities, and landFrom chains activities with it.
 */
package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.admobs.ResetAdFrequencyPreferencess;
import com.SyleNex.admobs.ResetAdFrequencyWeeklyPreferencess;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.popups.AttendenceBonusPopup;
import com.SyleNex.practice.articemeaning.DetailedWordMeaning;
import com.SyleNex.premium.Landing;
import com.SyleNex.premium.PremiumFragment;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The landing screen with its tabs, skin, search and the day's attendance bonus. */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {
    /**
     * Created before each test and stopped after it, so no test shares server state with another.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAskedTabOpensTheSkinLoadsAndSearchShows() throws Exception {
        // fragmentNumber 2 selects index 2: the Practice fragment and the third child of tabStrip.
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 2)).setup().get();
        // Idling first lets the skin, offers, alarms and popup work posted during setup finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof Practice);
        assertTrue(activity.tabStrip.getChildAt(2).isSelected());
        assertEquals("#1E5AA8", new JSONObject(Preferences.get(activity, "HOMEWORK_SCREEN_SKIN", "{}")).getString("hwHeaderColor"));
        // The day's premium-course offers.
        assertTrue(new JSONObject(Preferences.get(activity, "PRICE_OFFER_DATA", "{}")).length() > 0);
        // The alarms that reset the ads' daily and weekly caps.
        List<String> alarms = new ArrayList<>();
        // Only the receiver class that each alarm's PendingIntent targets is collected, so the
        // checks test membership, not order or count.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(alarms.contains(ResetAdFrequencyPreferencess.ResetAdsBroadcastReceiver.class.getName()));
        assertTrue(alarms.contains(ResetAdFrequencyWeeklyPreferencess.ResetAdsWeeklyBroadcastReceiver.class.getName()));
        // The first activity the screen starts must be the attendance bonus popup.
        assertEquals(AttendenceBonusPopup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // each tab's label reads on one line; the learner swipes the strip to the Courses tab, drawn whole, which marks itself shown
        for (int i = 0; i < activity.tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) activity.tabStrip.getChildAt(i);
            // A GONE tab must report 0 lines and any other tab exactly 1. For example, a visible
            // label that wraps to 2 lines fails.
            assertEquals(tab.getVisibility() == View.GONE ? 0 : 1, tab.getLineCount());
        }
        View courses = activity.findViewById(R.id.tab_advanced);
        ((View) activity.tabStrip.getParent()).scrollTo(courses.getLeft(), 0);
        Rect shown = new Rect();
        // getGlobalVisibleRect returns true only if part of the view is on screen, and equal
        // widths mean no part of it is clipped sideways.
        assertTrue(courses.getGlobalVisibleRect(shown) && shown.width() == courses.getWidth());
        assertTrue(WindowPicture.inkIn(activity, courses, "landing-tabs") > 0);
        activity.findViewById(R.id.tab_advanced).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Index 5 of the strip is the Courses tab.
        assertTrue(activity.tabStrip.getChildAt(5).isSelected());

        NewMainActivity.onSearchInvoked();
        assertEquals(View.VISIBLE, activity.searchList.getVisibility());
    }

    /** The learner leaves the premium tab as its plans come in, before their page goes in, then taps each later tab. */
    @Test
    public void leavingPremiumAsItsPlansComeInBreaksNoLaterTab() throws Exception {
        final NewMainActivity landing = Landing.open();
        landing.findViewById(R.id.tab_premium).performClick();
        final PremiumFragment premium = (PremiumFragment) landing.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Written by the runnable posted to the main thread and read after the wait loop.
        final boolean[] pagePending = new boolean[1];
        // The plans are stored and the tab reloads them: the next tab's tap comes in behind that load's answer.
        LocalBroadcastManager.getInstance(landing).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                // Polls AsyncTask's pool up to 600 times, 20 ms apart (about 12 s), until no task
                // is running or queued.
                for (int i = 0; i < 600 && loads.getActiveCount() + loads.getQueue().size() > 0; i++) LockSupport.parkNanos(20_000_000);
                // Unregistered at once, so only the first sync broadcast triggers the tab change.
                LocalBroadcastManager.getInstance(landing).unregisterReceiver(this);
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Records whether a plan fragment exists but is not yet added at the moment of
                    // the tap, which is the race this test needs.
                    pagePending[0] = premium.planFragment != null && !premium.planFragment.isAdded();
                    landing.findViewById(R.id.tab_advanced).performClick();
                });
            }
        }, new IntentFilter("com.syleNex.courseList.sync"));
        // Idles the main looper in up to 600 rounds of 20 ms until the posted tap has moved the
        // screen to position 5.
        for (int i = 0; i < 600 && landing.getFragmentPosition() != 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(pagePending[0]);
        // Every later visible tab is tapped in turn, and after a second of idling the screen's
        // position must equal that tab's index.
        for (int i = 6; i < landing.tabStrip.getChildCount(); i++) {
            if (landing.tabStrip.getChildAt(i).getVisibility() == View.GONE) continue;
            landing.tabStrip.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(i, landing.getFragmentPosition());
        }
    }

    /** A lesson link opens its game, a dictionary link its word, through the launcher and the landing screen. */
    @Test
    public void aLinksTaskAndWordReachTheirScreens() {
        // landFrom runs the whole link chain, and started then searches the landing screen's
        // started intents for TaskLauncher.
        Intent game = started(shadowOf(landFrom("https://app.example/app/learn/english-lesson-1/translation-game")), TaskLauncher.class);
        // Defaults of -1 and 0 differ from the expected values, so a missing extra fails.
        assertEquals(1, game.getIntExtra("TASK_TYPE", -1));
        assertEquals(1, game.getIntExtra("TASK_NUMBER", 0));

        NewMainActivity landing = landFrom("https://app.example/app/translate/english-hindi-dictionary/meaning-of-apple-in-hindi");
        assertTrue(landing.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof Dictionary);
        assertEquals("apple", started(shadowOf(landing), DetailedWordMeaning.class).getStringExtra("word"));
    }

    /** The settings panel has a row for each settings screen; a Settings/ row goes through its link. */
    @Test
    public void eachSettingsRowOpensItsScreen() {
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Clears whatever setup started, so each row's click is read on its own.
        shadowOf(landing).clearNextStartedActivities();
        landing.findViewById(R.id.settingsIcon).performClick();
        ViewGroup rows = landing.findViewById(R.id.settingsRows);
        StringBuilder screens = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).performClick();
            Intent opened = shadowOf(landing).getNextStartedActivity();
            // A row that routes through NewDeeplinkUtility is followed one step further to the
            // screen that activity starts.
            if (NewDeeplinkUtility.class.getName().equals(opened.getComponent().getClassName())) {
                opened = shadowOf(Robolectric.buildActivity(NewDeeplinkUtility.class, opened).setup().get()).getNextStartedActivity();
            }
            // The greedy pattern removes everything up to the last dot; for example,
            // "a.b.UserProfile" becomes "UserProfile".
            screens.append(opened.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ');
        }
        // The whole string is compared, so both the set of rows and their order must match.
        assertEquals("UserProfile InviteFriends RateApp UpdateApp CACourseSelection TTSSuggestions FontDownload ReminderSetting B2BPartnerships "
                + "CABuyCoinsActivity StartTestActivity CAAppLanguageSelection AppInterfaceLanguage RevisionTab ResetMyCurrentLevel CAChooseGameType "
                + "CATranslationFragmentActivity StickyActivity ForumQuestionList MyFriendActivity ShareContent FileManagerActivity UserSwitchActivity "
                + "AppVersionDetailsActivity Suggestions ", screens.toString());
    }

    /** A set-up learner opens a link: DeepLinkingUtility, then LauncherActivity, then the landing screen. */
    static NewMainActivity landFrom(String link) {
        Context context = RuntimeEnvironment.getApplication();
        // Both flags are written before the first activity is built. Each later activity is then
        // built from the intent that the one before it started.
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        DeepLinkingUtility deepLink = Robolectric.buildActivity(DeepLinkingUtility.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, started(shadowOf(deepLink), LauncherActivity.class)).setup().get();
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, started(shadowOf(launcher), NewMainActivity.class)).setup().get();
        // A final idle runs what the landing screen posted during setup before callers inspect it.
        shadowOf(Looper.getMainLooper()).idle();
        return landing;
    }

    /**
     * Consumes queued intents until one names the wanted class, so intents before the match are
     * lost to later reads. Intents without a component are skipped.
     */
    static Intent started(ShadowActivity activity, Class<?> screen) {
        for (Intent intent = activity.getNextStartedActivity(); intent != null; intent = activity.getNextStartedActivity()) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // assertNotNull with null always throws, naming the screen, so the return after it is
        // never reached.
        assertNotNull(screen.getSimpleName() + " was not started", null);
        return null;
    }
}
