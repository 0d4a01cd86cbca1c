/*
 * Drives the add-video flow against a local Backend whose URL is given to the app through the
 * sylenex.server system property. The learner's own profile starts AddNewVideo for a result, and
 * the test fills in and submits the form. It polls the main looper until the video validates and
 * then until the screen finishes, and checks the stored row in the backend's store. Finally it
 * hands the result back to the profile and reads its video list. A second test checks
 * extractYoutubeId on links whose v parameter is empty.
 */
package com.SyleNex.user.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * On the learner's own profile the videos heading opens AddNewVideo; a YouTube link validates
 * (its thumbnail is fetched through the setting), the video is kept and the profile lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNewVideoTest {

    @Test
    public void aVideoAddedFromOnesOwnProfileIsKeptAndListed() throws Exception {
        // The backend is started first so its url() exists, and the property is set before any
        // screen is built; the finally block clears it and stops the backend so no later test
        // inherits either.
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Stored email and hello code make the built profile the learner's own, the case in
            // which the videos heading opens AddNewVideo.
            Preferences.put(context, "USER_EMAIL", "ravi@learners.example");
            Preferences.put(context, "USER_HELLO_CODE", "RAVI02");
            UserPublicProfile profile = Robolectric.buildActivity(UserPublicProfile.class).setup().get();
            profile.findViewById(R.id.videoTag).performClick();
            // The captured intent is used twice: to build AddNewVideo below and later to route the
            // result back to the profile.
            ShadowActivity.IntentForResult opened = shadowOf(profile).getNextStartedActivityForResult();
            assertEquals(769, opened.requestCode);

            AddNewVideo add = Robolectric.buildActivity(AddNewVideo.class, opened.intent).setup().get();
            add.titleInput.setText("Small talk at work");
            add.contentInput.setText("https://www.youtube.com/watch?v=Ab3_x-9QzZk");
            add.footer.performClick();
            // Validation ends off the main thread, so each round runs queued main-looper tasks and
            // then sleeps 50 ms; 600 rounds cap the wait at about 30 seconds before the assertion
            // fails.
            for (int i = 0; i < 600 && !add.validated; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(add.validated);
            // After validation the footer is clicked twice more, then the same 30-second loop
            // waits for the activity to finish.
            add.footer.performClick();
            add.footer.performClick();
            for (int i = 0; i < 600 && !add.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
            // The result intent's id extra is looked up in the backend's videos table, so the
            // title check is on what was persisted, not on what the screen held.
            JSONObject kept = backend.store.find("videos", "id", shadowOf(add).getResultIntent().getStringExtra("id"));
            assertEquals("Small talk at work", kept.getString("title"));

            // Robolectric does not deliver results by itself; receiveResult gives the profile the
            // original intent with RESULT_OK and the add screen's data, and idle runs the
            // profile's response before the list is read.
            shadowOf(profile).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = profile.findViewById(R.id.my_video_list);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals("Small talk at work", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A link whose v parameter has no value gives no video id instead of throwing on the validation thread. */
    @Test
    public void aLinkWithAnEmptyVParameterHasNoVideoId() throws Exception {
        // The activity is only built, with no setup, since the method under test is called
        // directly.
        AddNewVideo add = Robolectric.buildActivity(AddNewVideo.class).get();
        assertNull(add.extractYoutubeId("https://www.youtube.com/watch?v"));
        // The first v has no value and the second carries the id, so the expected result shows the
        // empty one is passed over and the later one used.
        assertEquals("Ab3_x-9QzZk", add.extractYoutubeId("https://www.youtube.com/watch?v&v=Ab3_x-9QzZk"));
    }
}
