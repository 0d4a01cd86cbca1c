package com.SyleNex.user.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** US-03: a creator writes an article (title, then text) and submits it; it is kept and handed back with its new id. */
@RunWith(RobolectricTestRunner.class)
public class AddNewArticleTest {

    @Test
    public void aSubmittedArticleIsKeptAndReturned() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            AddNewArticle add = Robolectric.buildActivity(AddNewArticle.class).setup().get();
            add.titleEditText.setText("Five words for the office");
            add.contentEditText.setText("Agenda, deadline, minutes, follow up and sign off.");
            assertEquals(android.view.View.VISIBLE, add.footer.getVisibility());
            add.footer.performClick();
            add.footer.performClick();
            for (int i = 0; i < 100 && !add.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertTrue(add.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
            String id = shadowOf(add).getResultIntent().getStringExtra("id");
            JSONObject kept = backend.store.find("articles", "id", id);
            assertEquals("Five words for the office", kept.getString("title"));
            assertEquals(add.selectedCategory, kept.getString("category"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
