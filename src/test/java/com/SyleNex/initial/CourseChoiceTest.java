/*
 * Drives the first-start course choice under Robolectric against a local Backend that is started
 * once for the class and whose address goes into the sylenex.server property. The first test
 * follows the launcher's started intent into the course screen, hands the messaging service a
 * token, grants the accounts permission, filters the list by search and taps a course. It then
 * checks the stored preferences, the next screen, the unpacked lessons and the rows the backend
 * received. The second test picks a course that opens PrepareActivity first and returns an OK
 * result from it to reach the onboarding.
 */
package com.SyleNex.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.lessons.lesson.CALessonUnzipper;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.japanese.english.PrepareActivity;
import com.SyleNex.login.RegistrationBroadcast;
import com.SyleNex.settings.course.CACourseSelectionAtStartup;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the launcher, a new learner searches the courses and picks one; it is stored, the onboarding opens
 * and the device is registered with the backend under the messaging token the host delivered.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseChoiceTest {

    /**
     * Static, so one server serves both tests, and rows either test stores stay in backend.store
     * for the other.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
        // Set only after start, because the address is known once the server runs; later
        // assertions read the requests back from backend.store.
        System.setProperty("sylenex.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        // Cleared before stopping, so later classes in the same JVM do not pick up the address of
        // a stopped server.
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tappingACourseStoresItAndStartsTheOnboarding() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Google-type account that the registration reads once the permission is granted; the
        // final assertion expects its name as emailId.
        shadowOf(AccountManager.get(context)).addAccount(new Account("learner@mail.example", RegistrationBroadcast.ACCOUNT_TYPE_GOOGLE));
        // setup() takes the launcher through create, start and resume; the intent it started is
        // reused so the course screen gets the launcher's extras.
        Intent choice = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        CACourseSelectionAtStartup screen = Robolectric.buildActivity(CACourseSelectionAtStartup.class, choice).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The messaging service is handed the device's token, as at a first start.
        Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onNewToken("host-token-1");
        // The course choice asks for the accounts permission, which the learner allows.
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // grantPermissions only records the grant; the result callback is then called by hand with
        // the screen's request code, since Robolectric does not deliver it.
        shadowOf(screen).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        screen.onRequestPermissionsResult(RegistrationBroadcast.REQUEST_CODE_ACCOUNTS, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The search opens over the heading and narrows the list to the typed name.
        ListView courses = (ListView) screen.findViewById(R.id.courses);
        // Count before filtering, compared strictly later so the search must drop at least one
        // course.
        int all = courses.getCount();
        View searchIcon = screen.findViewById(R.id.searchIcon);
        assertTrue(WindowPicture.inkIn(screen, searchIcon, "course-choice") > 0);
        searchIcon.performClick();
        // Moves the main looper's clock one second so delayed work from opening the search runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditText searchBox = (EditText) screen.findViewById(R.id.searchBox);
        // Read before filtering; substring needs at least four characters, and a name starting
        // "Abcd" is typed as "abcd", so the filter has to ignore case to keep that course.
        String first = ((TextView) courses.getChildAt(0).findViewById(R.id.languageNameTV)).getText().toString();
        searchBox.setText(first.substring(0, 4).toLowerCase());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(screen, searchBox, "course-search") > 0);
        assertTrue(courses.getCount() < all);
        TextView firstName = (TextView) courses.getChildAt(0).findViewById(R.id.languageNameTV);
        // The course the query was built from must still be the first row.
        assertEquals(first, firstName.getText().toString());
        assertTrue(WindowPicture.inkIn(screen, firstName, "course-search") > 0);

        // Position 0 and id 0 select the first filtered row.
        courses.performItemClick(courses.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Preferences.get(context, "HAVE_SELECTED_COURSE_INITIALLY", false));
        assertTrue(Preferences.get(context, "COURSE_ID", -1) > 0);
        assertEquals(InitialSetupActivityDynamic.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The install source went to the backend once (SourceTRackingService).
        assertEquals(1, backend.store.rows("sourceTracking").size());
        assertTrue(Preferences.get(context, "IS_SOURCE_TRACKING_DATA_SENT", false));
        // The course's bundled lessons (CourseDetails/lessons.zip) are unpacked: its lessons and their games' words are stored.
        for (int i = 0; i < 600 && !CALessonUnzipper.hasUnzipped(context); i++) {
            Thread.sleep(50);
        }
        // Looked up with the course id that Defaults now holds for the chosen course.
        assertEquals("Greetings", Lesson.get(1, Defaults.getInstance(context).courseId, 0).getLessonTitle());
        assertTrue(SangriaContent.get(1, 0, null).getContent().contains("Namaste"));
        // The device is registered under the delivered token, with the account the permission let it read.
        for (int i = 0; i < 200 && backend.store.rows("registrations").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // get(0) throws if no registration arrived within the loop.
        JSONObject device = backend.store.rows("registrations").get(0);
        assertEquals("host-token-1", device.getString("gcmId"));
        assertEquals("learner@mail.example", device.getString("emailId"));
    }

    /** A course with a preparation screen opens only that screen; the onboarding follows once the learner continues. */
    @Test
    public void aCourseWithAPreparationScreenOpensTheOnboardingAfterIt() {
        // Built without the launcher's intent, unlike the first test.
        CACourseSelectionAtStartup screen = Robolectric.buildActivity(CACourseSelectionAtStartup.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView courses = (ListView) screen.findViewById(R.id.courses);
        ((EditText) screen.findViewById(R.id.searchBox)).setText("gujarati");
        shadowOf(Looper.getMainLooper()).idle();
        courses.performItemClick(courses.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent prepare = null;
        // Drains every started intent; ones without a component, such as a permission request, are
        // skipped, and assertNull makes sure only one named screen was started.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                assertNull(prepare);
                prepare = next;
            }
        }
        assertEquals(PrepareActivity.class.getName(), prepare.getComponent().getClassName());
        // Delivers RESULT_OK for the PrepareActivity request to the course screen, as if the
        // learner continued.
        shadowOf(screen).receiveResult(prepare, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only after that result does the onboarding start.
        assertEquals(InitialSetupActivityDynamic.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
