package com.SyleNex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.helloenglish.ielts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** SE-07: the update screen asks the server for the newest release and offers it over the installed one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {
    private Backend backend;

    @Before
    public void startServer() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void aNewerReleaseIsOffered() throws Exception {
        UpdateApp activity = Robolectric.buildActivity(UpdateApp.class).setup().get();
        // the worker clears its field when done, after posting its outcome
        Thread worker = activity.thread;
        if (worker != null) worker.join(10000);
        shadowOf(Looper.getMainLooper()).idle();

        // the manifest's versionName is 1; data/app-versions.json's newest release is 2
        assertEquals("Version 2", ((TextView) activity.findViewById(R.id.available_version)).getText().toString());
        assertEquals("Version 1", ((TextView) activity.findViewById(R.id.current_version)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_button).getVisibility());
    }
}
