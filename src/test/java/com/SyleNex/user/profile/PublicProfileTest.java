/*
 * Exercises the public profile screens against a local Backend. One test reaches another learner's
 * profile from the report card's world list after follows are set up through server actions;
 * another edits one's own name through the options menu. Narrower checks cover the teacher tabs,
 * the education rows of EditUserPublicProfile, name cleaning and the custom avatar size. Tests
 * that call the server set sylenex.server to the backend's URL and clear it in finally; the rest
 * only seed Preferences or local tables. Waits share one pattern: idle the main looper, sleep,
 * recheck a condition, for at most 600 rounds.
 */
package com.SyleNex.user.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.chat.HelplineChatTest;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.friends.FriendListDownloadService;
import com.SyleNex.landingpage.CATeacherCourseActivity;
import com.SyleNex.settings.SettingsPanel;
import com.helloenglish.ielts.R;

import androidx.fragment.app.FragmentManager;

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
 * A learner's public profile, opened from the report card's world list as a learner finds it, and one's own
 * profile edited.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicProfileTest {

    /**
     * The learner follows Ravi and is followed by Asha; Meera follows Ravi. Ravi's row on the world list opens his
     * profile as the backend keeps it (getUserProfile), with the conversations he published, his own followers
     * (getPendingFriendRequest: Meera and the learner, not the learner's follower Asha), and "Following" in place of "Follow",
     * without the own profile's "Update my profile".
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLeaderboardRowOpensTheLearnersProfile() throws Exception {
        // Threads alive before the test are recorded so the finally block joins only those started
        // during it.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        ActivityController<UserProfile> report = null;
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "me@example.com");
            // getUserCode answers with JSON holding the learner's code under success; that code is
            // the value1 another learner's addFollower call needs in order to follow the learner.
            String myCode = new JSONObject(CAServerInterface.callPHPActionSync(context, "getUserCode",
                    CAServerParameter.from("email", "me@example.com"))).getString("success");
            // Each addFollower makes the email given follow the code in value1: the learner
            // follows RAVI02, then one learner follows the learner and another follows RAVI02.
            CAServerInterface.callPHPActionSync(context, "addFollower", CAServerParameter.from("email", "me@example.com", "value1", "RAVI02"));
            CAServerInterface.callPHPActionSync(context, "addFollower", CAServerParameter.from("email", "asha@learners.example", "value1", myCode));
            CAServerInterface.callPHPActionSync(context, "addFollower", CAServerParameter.from("email", "meera@learners.example", "value1", "RAVI02"));
            // the report card's friends' refresh
            FriendListDownloadService.enqueueWork(context, new Intent());
            // The download service works off the main thread; a non-zero following count shows the
            // follow set up above reached the local table before the report card reads it.
            for (int i = 0; i < 600 && FriendsFollowers.getFollowingCOunt() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            // The report card's world list, refreshed; Ravi is second.
            report = Robolectric.buildActivity(UserProfile.class, SettingsPanel.open("ReportCard"));
            UserProfile card = report.setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Refresh fetches the leaderboard; the loop ends once topRankersDetails holds a
            // non-empty value, each round advancing 100 ms of looper time and sleeping 20 ms.
            UserProfile.getNormalRankFragment(card).refreshButton.performClick();
            for (int i = 0; i < 600 && Preferences.get(context, "topRankersDetails", "").isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // Pausing and resuming runs the card's resume path again with the stored leaderboard
            // in place; starts recorded before the row click are then cleared so the next started
            // activity is the row's.
            report.pause().resume();
            shadowOf(card).clearNextStartedActivities();
            LinearLayout firstRow = (LinearLayout) UserProfile.getNormalRankFragment(card).cityRankLayout.getChildAt(0);
            // Child 0 of cityRankLayout holds the rows and its child 1, the second place, is
            // expected to be the RAVI02 learner.
            firstRow.getChildAt(1).performClick();
            Intent intent = shadowOf(card).getNextStartedActivity();
            assertEquals("RAVI02", intent.getStringExtra("helloCode"));

            UserPublicProfile profile = Robolectric.buildActivity(UserPublicProfile.class, intent).setup().get();
            TextView location = profile.findViewById(R.id.userLocation);
            // Location and the follower list are filled by separate calls, so the wait covers
            // both.
            for (int i = 0; i < 600 && (location.getText().length() == 0 || UserPublicProfile.getFollowerItems(profile).isEmpty()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertEquals("Delhi, India", location.getText().toString());
            // The tab titles show the name the row passed (profile_my_conversation's placeholder).
            assertEquals("Ravi's conversations", ((TextView) profile.findViewById(R.id.conversationTag)).getText().toString());
            StringBuilder followers = new StringBuilder();
            for (Map<String, String> follower : UserPublicProfile.getFollowerItems(profile)) {
                followers.append(follower.get("email")).append(' ');
            }
            // Content and order are checked together: only RAVI02's followers, not the account
            // that follows the viewing learner, each followed by a space.
            assertEquals("meera@learners.example me@example.com ", followers.toString());
            // The follow button is gone because the learner already follows this profile; the
            // following label's drawn ink is checked below.
            assertEquals(View.GONE, profile.findViewById(R.id.addFriend).getVisibility());
            // "Update my profile" belongs to one's own profile only.
            assertEquals(View.GONE, profile.findViewById(R.id.editProfile).getVisibility());
            assertTrue(WindowPicture.inkIn(profile, profile.findViewById(R.id.followingTV), "ravi-profile") > 0);
            // Ravi's conversations tab lists the conversation he published (getVideoAssetsDataByHelloCode).
            for (int i = 0; i < 600 && profile.my_conversation_list.getAdapter() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // A null adapter means the conversation list has not been filled yet; once set, the
            // layout must be visible and its first item's title is compared.
            assertEquals(View.VISIBLE, profile.findViewById(R.id.myConversationLayout).getVisibility());
            assertEquals("Meeting a new friend (preview)", ((Map<?, ?>) profile.my_conversation_list.getAdapter().getItem(0)).get("title"));
        } finally {
            // The report card's own threads end here, not in the next test's app.
            if (report != null) {
                // Stopping and destroying the report card comes before the joins; each new thread
                // named Thread- is then joined for up to 10 seconds so none writes into the next
                // test's app.
                report.pause().stop().destroy();
            }
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(10000);
                }
            }
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /**
     * On one's own profile, the options menu's edit profile opens EditUserPublicProfile; the saved name reaches
     * updateUserProfile and the profile shows it. The profile is drawn: name and the articles and videos headings
     * (which open AddNewArticle and AddNewVideo) are on screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNameEditedOnOnesOwnProfileIsShown() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "ravi@learners.example");
            Preferences.put(context, "USER_HELLO_CODE", "RAVI02");
            UserPublicProfile profile = Robolectric.buildActivity(UserPublicProfile.class).setup().get();
            TextView name = profile.findViewById(R.id.userName);
            // Waits until the name shown equals the name the backend holds for RAVI02, so the
            // layout checks run on the loaded profile.
            for (int i = 0; i < 600 && !"Ravi".equals(name.getText().toString()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            HelplineChatTest.assertOnScreen(name);
            for (int heading : new int[] {R.id.editProfile, R.id.articleTag, R.id.videoTag}) {
                View tag = profile.findViewById(heading);
                // Each heading is scrolled into view first, since those lower in the profile may
                // start off screen; idle lets the scroll settle before assertOnScreen.
                tag.requestRectangleOnScreen(new android.graphics.Rect(0, 0, tag.getWidth(), tag.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
                HelplineChatTest.assertOnScreen(tag);
            }
            profile.findViewById(R.id.settingIcon).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The menu appears as a PopupWindow whose content is a ListView of MenuItems, so
            // titles are read from its adapter; if no item is titled Edit profile, editItem stays
            // -1 and the order assertion below fails first.
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView items = (ListView) menu.getContentView();
            StringBuilder shown = new StringBuilder();
            int editItem = -1;
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                String title = ((MenuItem) items.getAdapter().getItem(i)).getTitle().toString();
                shown.append(title).append('|');
                if (title.equals("Edit profile")) {
                    editItem = i;
                }
            }
            assertEquals("Block profile|Update city|Edit profile|Share profile link|", shown.toString());
            // With a null view, the found position is passed as both position and id.
            items.performItemClick(null, editItem, editItem);
            shadowOf(Looper.getMainLooper()).idle();
            Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
            EditUserPublicProfile edit = Robolectric.buildActivity(EditUserPublicProfile.class, editIntent).setup().get();
            ((EditText) edit.findViewById(R.id.edit_firstname)).setText("Ravi Kumar");
            // One second of looper time lets the changed text lay out and draw before the screen
            // is sampled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(WindowPicture.inkIn(edit, edit.findViewById(R.id.edit_firstname), "edit-profile") > 0);
            assertTrue(WindowPicture.inkIn(edit, edit.findViewById(R.id.saveData), "edit-profile") > 0);
            edit.findViewById(R.id.saveData).performClick();
            for (int i = 0; i < 600 && !edit.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // No data intent is passed, so the new name shown next does not come from the result
            // intent but from what the edit screen saved.
            shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Ravi Kumar", name.getText().toString());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A teacher's profile tab may be given its data before its view exists, as its contract allows. */
    @Test
    public void aTeachersProfileTabTakesDataBeforeItsView() {
        // A null profile, false flags and no created view must not throw; the test passes if the
        // call returns.
        new TeacherProfileFragment().updateProfileData(null, null, false, false);
    }

    /** A teacher's class plans are listed again when the fragment's view is recreated (detached and attached). */
    @Test
    public void aTeachersClassPlansAreListedAgainWhenTheirViewIsRecreated() throws Exception {
        // The plan's instructorId is in lower case while the teacher's helloCode is upper case;
        // the assertion of one listed plan relies on it still being picked for this teacher.
        PremiumListTable plan = new PremiumListTable();
        plan.featureId = 901;
        plan.featureCategory = "teacher_class";
        plan.featureName = "grammar_classes";
        plan.featureTitle = "Grammar classes";
        plan.featurePrice = "500";
        plan.internationalPrice = "10";
        plan.bulkClasses = 5;
        plan.bulkClassDiscount = "20";
        plan.instructorId = "ravi02";
        PremiumListTable.add(plan);
        TeacherListDB teacher = new TeacherListDB();
        teacher.helloCode = "RAVI02";
        teacher.currency = "$";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CATeacherCourseActivity.class)
                .putExtra("teacher", teacher).putExtra("helloCode", "RAVI02");
        CATeacherCourseActivity screen = Robolectric.buildActivity(CATeacherCourseActivity.class, intent).setup().get();
        FragmentManager fragments = screen.getSupportFragmentManager();
        TeacherLiveClassesFragmentNew plans = (TeacherLiveClassesFragmentNew) fragments.findFragmentById(R.id.fragmentContainer);
        // Pass 0 checks the list after creation; pass 1 detaches and reattaches the fragment,
        // which destroys and recreates its view, then checks the new list holds the same adapter
        // with the one plan.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                fragments.beginTransaction().detach(plans).commitNow();
                fragments.beginTransaction().attach(plans).commitNow();
            }
            // Each pass waits for loadTask to reach FINISHED, up to 600 rounds of 20 ms.
            for (int wait = 0; wait < 600 && plans.loadTask.getStatus() != AsyncTask.Status.FINISHED; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(plans.adapter, plans.classesList.getAdapter());
            assertEquals(1, plans.classesList.getAdapter().getCount());
        }
    }

    /**
     * Builds the JSON text of one education entry with fixed start and end months and years; only
     * degree and university vary.
     */
    private static String education(String degree, String university) {
        return "{\"degreeName\":\"" + degree + "\",\"universityName\":\"" + university
                + "\",\"startdate\":\"Jan\",\"startyear\":\"2015\",\"enddate\":\"Dec\",\"endyear\":\"2018\"}";
    }

    /** Two saved educations; the first deleted, the row then added starts blank instead of repeating the second. */
    @Test
    public void aRowAddedAfterADeletionStartsBlank() {
        Context context = RuntimeEnvironment.getApplication();
        // Seeded before the screen is built, giving two rows: BSc at index 0 and MSc at index 1.
        Preferences.put(context, "USER_PROFILE_SYNCED_DATA",
                "{\"education\":[" + education("BSc", "Pune") + "," + education("MSc", "Delhi") + "]}");
        EditUserPublicProfile edit = Robolectric.buildActivity(EditUserPublicProfile.class).setup().get();
        LinearLayout rows = edit.findViewById(R.id.educationLayout);
        // Deleting index 0 moves MSc to index 0; the added row lands at index 1, so there are two
        // rows and the new one's degree must be empty.
        rows.getChildAt(0).findViewById(R.id.deleteRow).performClick();
        edit.findViewById(R.id.addEducation).performClick();

        assertEquals(2, rows.getChildCount());
        assertEquals("MSc", ((EditText) rows.getChildAt(0).findViewById(R.id.degreeName)).getText().toString());
        assertEquals("", ((EditText) rows.getChildAt(1).findViewById(R.id.degreeName)).getText().toString());
    }

    /** Leaving the edit screen without a change stores no pending edits, so the next visit shows no save bar. */
    @Test
    public void leavingTheEditScreenUnchangedStoresNoPendingEdits() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_PROFILE_SYNCED_DATA", "{\"education\":[" + education("BSc", "Pune") + "]}");
        EditUserPublicProfile edit = Robolectric.buildActivity(EditUserPublicProfile.class).setup().get();
        // Back with nothing changed must finish the screen and leave USER_PROFILE_UNSYNCED_DATA at
        // its default; passing {} as the default makes a missing key and an empty object compare
        // the same.
        edit.onBackPressed();

        assertTrue(edit.isFinishing());
        assertEquals("{}", Preferences.get(context, "USER_PROFILE_UNSYNCED_DATA", "{}"));
        // A second screen built over the same preferences shows whether anything pending was kept:
        // its bottom bar stays GONE.
        EditUserPublicProfile again = Robolectric.buildActivity(EditUserPublicProfile.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.bottomBar).getVisibility());
    }

    /** The example words are taken out of a typed name; a name that holds "eg" inside a word keeps it. */
    @Test
    public void theExampleWordsAreTakenOutOfTheSavedName() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            EditUserPublicProfile edit = Robolectric.buildActivity(EditUserPublicProfile.class).setup().get();
            ((EditText) edit.findViewById(R.id.edit_firstname)).setText("Example Greg");
            // saveFirstName is called directly instead of through the save button; "Example Greg"
            // becoming "Greg" shows the whole word is removed while the "eg" inside Greg stays.
            edit.saveFirstName();

            assertEquals("Greg", Preferences.get(context, "USER_FIRSTNAME", ""));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** The avatar screen draws the learner's custom avatar 60 dp square (density, not dpi, times 60). */
    @Test
    public void theAvatarScreenDrawsTheCustomAvatarSixtyDpSquare() {
        Context context = RuntimeEnvironment.getApplication();
        // The flag and the stored avatar details make the screen write custom_avatar.png under the
        // files directory during setup.
        Preferences.put(context, "FROM_CUSTOM_AVATAR", true);
        Preferences.put(context, "USER_CUSTOM_AVATAR_DETAILS", "{\"face\":{\"color\":\"#f0c090\"}}");
        Robolectric.buildActivity(AvatarsScreen.class).setup();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, so no bitmap is allocated; outWidth is compared
        // with 60 times the display density cast to int, e.g. 60 at density 1.0 and 120 at 2.0.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(context.getFilesDir() + "/Profile Picture/images/custom_avatar.png", bounds);
        assertEquals((int) (60 * context.getResources().getDisplayMetrics().density), bounds.outWidth);
    }
}
