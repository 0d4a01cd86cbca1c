/*
 * Checks that friend data from a Backend reaches three screens: the report card's friend ranking,
 * the Following and Followers pages opened from its "more" link, and the My friends list. The
 * first test creates follow relations on the server and runs the friend list download service. It
 * then waits on the FriendsFollowers table and on views, idling the main looper during each wait.
 * Its finally block stops the report card, joins threads it started and stops the backend. The
 * second test needs no server.
 */
package com.SyleNex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.chat.HelplineChatTest;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.settings.SettingsPanel;
import com.SyleNex.user.profile.UserProfile;
import com.helloenglish.ielts.R;

import java.time.Duration;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The friend list synced from the server fills the Following and Followers pages, reached
 * from the report card's friends' ranking, which keeps the learner's own row but lists it on neither page;
 * the settings panel's "My friends" lists the people the learner follows, with the follower not followed back pending.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsFollowTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void syncedFriendsFillBothPages() throws Exception {
        // This records the threads alive before the test, so the finally block can tell which
        // threads the test started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        ActivityController<UserProfile> report = null;
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "me@example.com");
            // The backend hands out the learner's hello code under "success"; it is needed for
            // Asha to follow the learner.
            String myCode = new JSONObject(CAServerInterface.callPHPActionSync(context, "getUserCode",
                    CAServerParameter.from("email", "me@example.com"))).getString("success");
            // There are two follow relations: the learner follows RAVI02, and Asha follows the
            // learner's code. That gives one person on each page.
            CAServerInterface.callPHPActionSync(context, "addFollower", CAServerParameter.from("email", "me@example.com", "value1", "RAVI02"));
            CAServerInterface.callPHPActionSync(context, "addFollower", CAServerParameter.from("email", "asha@learners.example", "value1", myCode));

            // the profile's refresh button
            FriendListDownloadService.enqueueWork(context, new Intent());
            // This waits up to 600 passes of 50 ms (about 30 seconds) until the synced table holds
            // a follower, idling the looper so the service's main-thread work runs.
            for (int i = 0; i < 600 && FriendsFollowers.getFollowersCOunt() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            // The settings panel's report card: its friends' ranking writes the learner's own row, then its "more" link opens the pages.
            report = Robolectric.buildActivity(UserProfile.class, SettingsPanel.open("ReportCard"));
            UserProfile profile = report.setup().get();
            // The ranking writes the learner's own row asynchronously, so the loop polls for it
            // with the same 30-second limit.
            for (int i = 0; i < 600 && !hasOwnRow(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(hasOwnRow());
            TextView more = UserProfile.getFriendRankFragment(profile).moreLink;
            // The link is polled until it becomes visible, 20 ms apart. If it stays hidden, the
            // on-screen checks below fail.
            for (int i = 0; i < 600 && more.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // the learner scrolls down to it
            more.requestRectangleOnScreen(new Rect(0, 0, more.getWidth(), more.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            HelplineChatTest.assertOnScreen(more);
            assertTrue(WindowPicture.inkIn(profile, more, "report-card-friends") > 0);
            more.performClick();
            FriendsFollowActivity friends = Robolectric.buildActivity(FriendsFollowActivity.class,
                    shadowOf(profile).getNextStartedActivity()).setup().get();
            CAFollowerFragment following = (CAFollowerFragment) friends.fragments[0];
            CAFollowerFragment followers = (CAFollowerFragment) friends.fragments[1];
            // Each page holds exactly one person: the learner's own row, though it is in the
            // table, is on neither page.
            assertEquals(1, following.shown.size());
            assertEquals("Ravi", following.shown.get(0).getName());
            assertEquals(1, followers.shown.size());
            assertEquals("Asha", followers.shown.get(0).getName());
            shadowOf(Looper.getMainLooper()).idle();
            // After the idle, the list's first child is Ravi's laid-out row.
            View ravi = ((ListView) following.getView()).getChildAt(0);
            assertTrue(WindowPicture.inkIn(friends, ravi.findViewById(R.id.title), "friends-follow") > 0);

            // My friends: the learner and Ravi ranked by coins; Asha, who follows the learner, is a pending request.
            MyFriendActivity myFriends = Robolectric.buildActivity(MyFriendActivity.class, SettingsPanel.open(MyFriendActivity.class)).setup().get();
            ListView list = myFriends.friendsList;
            // This waits until the adapter holds at least two rows: the learner and Ravi.
            for (int i = 0; i < 600 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // A further simulated second lets delayed posts finish before the rows are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Ravi", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
            assertTrue(WindowPicture.inkIn(myFriends, list.getChildAt(0).findViewById(R.id.name), "my-friends") > 0);
            // Ravi's row comes first with rank 1, above the learner.
            assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.rank)).getText().toString());
            assertTrue(WindowPicture.inkIn(myFriends, myFriends.findViewById(R.id.pending_request), "my-friends") > 0);
        } finally {
            // The report card's own threads end here, not in the next test's app.
            if (report != null) {
                // Pausing, stopping and destroying the report card lets its threads end before
                // they are joined below.
                report.pause().stop().destroy();
            }
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Only threads that are new since the start and carry the JVM's default "Thread-"
                // names are joined, each for up to 10 seconds.
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(10000);
                }
            }
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    @Test
    public void backClosesTheSettingsPanelAndKeepsTheScreen() {
        // The activity is built without an intent. The settings icon opens the settings layout,
        // and back must hide it instead of finishing the activity.
        FriendsFollowActivity friends = Robolectric.buildActivity(FriendsFollowActivity.class).setup().get();
        friends.findViewById(R.id.settingIcon).performClick();
        friends.onBackPressed();
        assertEquals(View.GONE, FriendsFollowActivity.getSettingLayout(friends).getVisibility());
        assertFalse(friends.isFinishing());
    }

    private static boolean hasOwnRow() {
        // This scans the stored friends for the row the ranking writes with the image "myImage".
        // It returns false when the table is empty or holds no such row.
        for (FriendsFollowers person : FriendsFollowers.getAll()) {
            if ("myImage".equals(person.getImage())) {
                return true;
            }
        }
        return false;
    }
}
