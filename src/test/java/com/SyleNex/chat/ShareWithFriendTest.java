/*
 * Drives the share-with-a-friend path end to end under Robolectric against a local test backend
 * that is started before the test and stopped after it. The test first makes Asha a follower on
 * the backend and delivers a "friends" push so the app stores her locally. It then opens the
 * landing screen, taps the first practice card's share button, chooses "Share with friend", picks
 * Asha in SelectFriendActivity and opens the chat that this pick starts. It finishes by checking
 * that the sent message lands in the backend's supportMessages rows. Each wait is a bounded loop
 * that sleeps and idles the main looper, so work the app posts back to the main thread gets to
 * run.
 */
package com.SyleNex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;

import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.chat.support.SelectFriendActivity;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.landingpage.Practice;
import com.google.firebase.messaging.RemoteMessage;
import com.helloenglish.ielts.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** A practice card shared "with a friend" opens the chat with the follower picked, ready to send, and is sent there. */
@RunWith(RobolectricTestRunner.class)
public class ShareWithFriendTest {

    /**
     * Started in startBackend and stopped in stopBackend; the test reads its store at the end to
     * see what reached the server.
     */
    private Backend backend;
    private Context context;

    @Before
    public void startBackend() throws Exception {
        // The database handler is static: a test before this one leaves it on its own application's files.
        DatabaseInterface.databaseHandler = null;
        // Started after the database handler reset, so the app's first server calls in this test
        // go to this fresh backend.
        backend = ChatTestBackend.start();
        context = RuntimeEnvironment.getApplication();
        // On a device the manifest's FirebaseInitProvider does this before the app starts; Robolectric starts no providers.
        com.google.firebase.FirebaseApp.initializeApp(context);
        // The learner's identity for the app; the same address is passed to getUserCode below, so
        // the follow and the share belong to one learner.
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
    }

    @After
    public void stopBackend() {
        ChatTestBackend.stop(backend);
    }

    /** The share button of the card and the picked follower's row are drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSharedCardIsSentToThePickedFollower() throws Exception {
        // Asha follows the learner (by the learner's hello code); the follow's push makes the app sync its friends
        String learnerCode = new JSONObject(CAServerInterface.callPHPActionSync(context, "getUserCode",
                CAServerParameter.from("email", "learner@example.com"))).getString("success");
        // learnerCode is the "success" field of getUserCode's JSON reply; passing it as value1
        // makes Asha a follower of this learner on the backend.
        CAServerInterface.callPHPActionSync(context, "addFollower", CAServerParameter.from("email", "asha@learners.example", "value1", learnerCode));
        // The service is built through Robolectric so its create step runs, then the push is
        // handed to it directly as FCM would; its data names Asha and her hello code ASHA01, which
        // the chat checks below rely on.
        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "friends").addData("friendEmail", "asha@learners.example").addData("friendName", "Asha")
                .addData("helloCode", "ASHA01").addData("friendImage", "").addData("message", "follow").build());
        // Waits up to 100 × 50 ms, about 5 s, for the sync to store a follower; if none arrives,
        // the follower list below stays empty and the test fails there.
        for (int i = 0; i < 100 && FriendsFollowers.getFollowersCOunt() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // a set-up learner's landing screen: the Practice tab's first card, its share button, "Share with friend"
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        // The launcher is set up only for the intent it starts next; that intent is reused below
        // so NewMainActivity gets what the launcher passes it.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The idle after the tab click lets the fragment change commit, so findFragmentById
        // returns the Practice fragment.
        landing.findViewById(R.id.tab_practice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Practice practice = (Practice) landing.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Position 0 must already be bound after the idle, since findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        View share = practice.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shareMenuAnchor);
        assertTrue(WindowPicture.inkIn(landing, share, "practice-card-share") > 0);
        // Drops intents started while the landing screen was set up, so getNextStartedActivity
        // below returns the one started by the menu choice.
        shadowOf(landing).clearNextStartedActivities();
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the share menu, a popup window over the landing screen
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // The popup adds its own root view to WindowManagerGlobal's private mViews list, so the
        // newest window is the last entry; listIn then finds the menu's ListView inside it.
        ListView menu = listIn(windows.get(windows.size() - 1));
        // The first menu row must be "Share with friend" for the click at position 0 to choose it.
        assertEquals("Share with friend", ((MenuItem) menu.getItemAtPosition(0)).getTitle().toString());
        HelplineChatTest.assertOnScreen(menu.getChildAt(0));
        // Position 0 and id 0 select the first row, as a tap would.
        menu.performItemClick(menu.getChildAt(0), 0, 0);

        // This intent also carries the "url" extra that is compared with the chat's text below.
        Intent select = shadowOf(landing).getNextStartedActivity();
        assertEquals(SelectFriendActivity.class.getName(), select.getComponent().getClassName());
        SelectFriendActivity friends = Robolectric.buildActivity(SelectFriendActivity.class, select).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The follower fragment's root view is the ListView whose rows are the followers; its rows
        // may appear after setup, hence the wait below.
        ListView followers = (ListView) friends.followerFragment.getView();
        for (int i = 0; i < 100 && followers.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(WindowPicture.inkIn(friends, followers.getChildAt(0), "select-friend") > 0);
        // Asha is the only follower, so the first row is hers.
        followers.performItemClick(followers.getChildAt(0), 0, 0);

        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(CAChatWithSupport.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed by a HelplineCategory whose categoryName is Asha's hello code from
        // the push, not her email.
        assertEquals("ASHA01", ((HelplineCategory) chat.getParcelableExtra("category")).categoryName);

        CAChatWithSupport window = Robolectric.buildActivity(CAChatWithSupport.class, chat).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The share text travels from the share menu to SelectFriendActivity in "url" and must
        // reach the chat's message box unchanged.
        String link = select.getStringExtra("url");
        assertTrue(link.startsWith("Hey! I really like this "));
        assertEquals(link, ((EditText) window.findViewById(R.id.eTextMessageSend)).getText().toString());
        // Sending can take a while, so the wait allows up to 600 × 50 ms, about 30 s, for the
        // backend row.
        window.findViewById(R.id.bTextMessageSend).performClick();
        for (int i = 0; i < 600 && backend.store.rows("supportMessages").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        JSONObject sent = backend.store.rows("supportMessages").get(0);
        assertEquals(link, sent.getString("message"));
        // "ct" on the stored row holds the recipient's hello code, ASHA01.
        assertEquals("ASHA01", sent.getString("ct"));
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * ListView found, or null; a non-ViewGroup leaf fails the loop condition at once and returns
     * null.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
