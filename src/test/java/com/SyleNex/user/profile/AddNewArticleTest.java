/*
 * Two tests run the article form against a server address read from the sylenex.server system
 * property, each clearing it in finally so later tests don't inherit it. The first starts a local
 * Backend, opens the learner's profile, follows its article heading into AddNewArticle and
 * submits. It then checks the stored record, the result intent and the profile's list. The second
 * points at an unreachable port and checks only the error toast.
 */
package com.SyleNex.user.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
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
import org.robolectric.shadows.ShadowToast;

/**
 * On the learner's own profile the articles heading opens AddNewArticle; the article written
 * (title, then text) is kept by the backend and the profile lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNewArticleTest {

    @Test
    public void anArticleAddedFromOnesOwnProfileIsKeptAndListed() throws Exception {
        Backend backend = Backend.start();
        // The property is set before any activity is built, so the screens pick up the local
        // backend's address.
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // These preferences identify the learner, so the profile built without intent extras
            // is their own.
            Preferences.put(context, "USER_EMAIL", "ravi@learners.example");
            Preferences.put(context, "USER_HELLO_CODE", "RAVI02");
            UserPublicProfile profile = Robolectric.buildActivity(UserPublicProfile.class).setup().get();
            profile.findViewById(R.id.articleTag).performClick();
            ShadowActivity.IntentForResult opened = shadowOf(profile).getNextStartedActivityForResult();
            // The result must come back under this request code; receiveResult below reuses
            // opened.intent so the profile can match it.
            assertEquals(768, opened.requestCode);

            AddNewArticle add = Robolectric.buildActivity(AddNewArticle.class, opened.intent).setup().get();
            add.titleEditText.setText("Five words for the office");
            add.contentEditText.setText("Agenda, deadline, minutes, follow up and sign off.");
            assertEquals(View.VISIBLE, add.footer.getVisibility());
            // Two presses follow the title-then-text order, the second one submitting.
            add.footer.performClick();
            add.footer.performClick();
            // Polls for up to 600 × 50 ms (about 30 s), idling the main looper so the upload's
            // completion can run and finish the screen.
            for (int i = 0; i < 600 && !add.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertTrue(add.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
            // The returned id is the key used to find the article in the backend store.
            String id = shadowOf(add).getResultIntent().getStringExtra("id");
            JSONObject kept = backend.store.find("articles", "id", id);
            assertEquals("Five words for the office", kept.getString("title"));
            // The test never picks a category, so it compares against whatever the screen
            // selected.
            assertEquals(add.selectedCategory, kept.getString("category"));

            shadowOf(profile).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
            // Idling lets the profile act on the delivered result before the list is read.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = profile.findViewById(R.id.my_article_list);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals("Five words for the office", ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** With the server out of reach the submit says so instead of showing an empty toast. */
    @Test
    public void anArticleTheServerCannotTakeShowsAnError() throws Exception {
        // Port 1 on loopback refuses the connection, so the upload fails without starting a
        // Backend.
        System.setProperty("sylenex.server", "http://127.0.0.1:1");
        try {
            AddNewArticle add = Robolectric.buildActivity(AddNewArticle.class).setup().get();
            add.titleEditText.setText("Five words for the office");
            add.contentEditText.setText("Agenda, deadline, minutes, follow up and sign off.");
            add.footer.performClick();
            add.footer.performClick();
            // A failed upload doesn't finish the screen, so the wait is on the task reaching
            // FINISHED; null means it hasn't been created yet.
            for (int i = 0; i < 600 && (add.uploadTask == null || add.uploadTask.getStatus() != AsyncTask.Status.FINISHED); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // One more idle shows any toast posted after the task finished.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("Error try again", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("sylenex.server");
        }
    }
}
