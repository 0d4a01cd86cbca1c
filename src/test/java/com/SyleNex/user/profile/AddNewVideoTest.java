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

/** US-03: a creator's YouTube link validates (its thumbnail is fetched through the setting), then the video is kept. */
@RunWith(RobolectricTestRunner.class)
public class AddNewVideoTest {

    @Test
    public void aValidatedVideoIsKeptAndReturned() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            AddNewVideo add = Robolectric.buildActivity(AddNewVideo.class).setup().get();
            add.titleInput.setText("Small talk at work");
            add.contentInput.setText("https://www.youtube.com/watch?v=Ab3_x-9QzZk");
            add.footer.performClick();
            for (int i = 0; i < 100 && !add.validated; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(add.validated);
            add.footer.performClick();
            add.footer.performClick();
            for (int i = 0; i < 100 && !add.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
            JSONObject kept = backend.store.find("videos", "id", shadowOf(add).getResultIntent().getStringExtra("id"));
            assertEquals("Small talk at work", kept.getString("title"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
