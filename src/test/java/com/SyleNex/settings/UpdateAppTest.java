/*
 * Robolectric tests drive the update screen and the release-list screen against a local Backend,
 * whose URL reaches the app through the "sylenex.server" system property set before each test and
 * cleared after it. The update test waits for the activity's worker thread, then drains the main
 * looper so the posted outcome reaches the views. The list test polls until the release container
 * has children. The last test destroys the list screen and then sends a late server-response
 * broadcast. A view counts as shown only when WindowPicture.inkIn returns a positive count for it.
 */
package com.SyleNex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.update.AppVersionDetailsActivity;
import com.helloenglish.ielts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/** The update screen offers the newest release over the installed one; "what's new" lists the releases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateAppTest {
    private Backend backend;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server, so the property below is always set from a running
        // instance.
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopServer() {
        // Clearing comes before stopping, so the property never names a server that has already
        // stopped.
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    /** The settings panel's "Update the app": the server's newest release is offered, both versions labelled. */
    @Test
    public void aNewerReleaseIsOffered() throws Exception {
        // setup() runs create, start and resume, so the worker may already be running or finished
        // when the field is read.
        UpdateApp activity = Robolectric.buildActivity(UpdateApp.class, SettingsPanel.open("UpdateApp")).setup().get();
        // the worker clears its field when done, after posting its outcome
        Thread worker = activity.thread;
        // A null field means the worker has already finished. Otherwise the join waits at most 10
        // s and does not fail on timeout; the assertions below catch that case.
        if (worker != null) worker.join(10000);
        // Runs whatever the worker posted to the main thread, which is where the views are
        // updated.
        shadowOf(Looper.getMainLooper()).idle();

        // the manifest's versionName is 1; data/app-versions.json's newest release is 2
        assertEquals("Version 2", ((TextView) activity.findViewById(R.id.available_version)).getText().toString());
        assertEquals("Version 1", ((TextView) activity.findViewById(R.id.current_version)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_button).getVisibility());
        assertTrue(WindowPicture.inkIn(activity, activity.findViewById(R.id.available_version), "update-app") > 0);
        assertTrue(WindowPicture.inkIn(activity, activity.findViewById(R.id.current_version), "update-app") > 0);
        assertTrue(WindowPicture.inkIn(activity, activity.findViewById(R.id.update_button), "update-app") > 0);
    }

    /** The settings panel's "What's new": each release's version and description, one below the other, all drawn. */
    @Test
    public void theReleasesAreListedOneBelowTheOther() throws Exception {
        AppVersionDetailsActivity releases = Robolectric.buildActivity(AppVersionDetailsActivity.class,
                SettingsPanel.open(AppVersionDetailsActivity.class)).setup().get();
        LinearLayout list = releases.versionContainer;
        // Polls up to 600 rounds with a 20 ms sleep each, about 12 s of real time, and stops once
        // the container holds any child.
        for (int i = 0; i < 600 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more drain picks up children that were posted after the first one appeared.
        shadowOf(Looper.getMainLooper()).idle();
        // At least four children are needed because the loop below reads children 0 through 3.
        assertTrue(list.getChildCount() >= 4);
        assertEquals("Version:- 2", ((TextView) list.getChildAt(0)).getText().toString());
        for (int i = 0; i < 4; i++) {
            assertTrue(WindowPicture.inkIn(releases, list.getChildAt(i), "whats-new") > 0);
        }
        // Child 2's top must be below child 1's, so the entries are stacked rather than
        // overlapping.
        assertTrue(list.getChildAt(2).getTop() > list.getChildAt(1).getTop());
    }

    /** A releases reply that comes after "What's new" was closed is not handled by the closed screen. */
    @Test
    public void aReplyAfterClosingIsLeftAlone() {
        ActivityController<AppVersionDetailsActivity> controller = Robolectric.buildActivity(AppVersionDetailsActivity.class,
                SettingsPanel.open(AppVersionDetailsActivity.class)).setup();
        AppVersionDetailsActivity releases = controller.get();
        // The screen goes through pause, stop and destroy before the reply arrives.
        controller.pause().stop().destroy();
        // The count is taken after destroy, so only additions caused by the broadcast would change
        // it.
        int shown = releases.versionContainer.getChildCount();
        LocalBroadcastManager.getInstance(releases).sendBroadcast(new Intent("ACTION_SERVER_RESPONSE_AVAILABLE")
                .putExtra("EXTRA_SERVER_ACTION_NAME", "getVersionData")
                .putExtra("EXTRA_SERVER_RESPONSE", "[{\"version\":\"3\",\"description\":\"Late\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged count shows the destroyed screen did not add the late release.
        assertEquals(shown, releases.versionContainer.getChildCount());
    }
}
