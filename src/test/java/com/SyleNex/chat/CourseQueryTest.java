package com.SyleNex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** CH-05: the course chat-head's form sends the learner's query to the counsellor. */
@RunWith(RobolectricTestRunner.class)
public class CourseQueryTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = ChatTestBackend.start();
    }

    @After
    public void stopBackend() {
        ChatTestBackend.stop(backend);
    }

    @Test
    public void theQueryReachesTheCounsellorAndTheFormCloses() throws Exception {
        ChatHeadUserDetails form = Robolectric.buildActivity(ChatHeadUserDetails.class).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("Asha");
        ((EditText) form.findViewById(R.id.phone)).setText("9876543210");
        ((EditText) form.findViewById(R.id.message)).setText("Does the course include speaking classes?");
        form.findViewById(R.id.submit).performClick();

        for (int i = 0; i < 100 && backend.store.rows("courseQueries").isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject query = backend.store.rows("courseQueries").get(0);
        assertEquals("9876543210", query.getString("number"));
        assertEquals("Does the course include speaking classes?", query.getString("message"));
        assertTrue(Preferences.get(form, "IS_USER_DETAILS_ENTERED", false));
        assertTrue(form.isFinishing());
    }
}
