package com.SyleNex.Videos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.SyleNex.common.VersionFetchService;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** The landing screen's tip-video tab (on by the server's configuration) lists the server's first page of videos; a tile opens the full-screen feed at that video. */
@RunWith(RobolectricTestRunner.class)
public class TipVideoFeedTest {

    /**
     * Created in startBackend and stopped in stopBackend, so each test talks to its own fresh
     * server.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // Set only after the start so the URL exists; system properties are JVM-wide, so every app
        // component in the test sees it.
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        // Cleared before the stop so no later test in the same JVM picks up the address of a
        // stopped server.
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    /**
     * Tries up to 600 times with 50 ms sleeps, about 30 s in all, idling the main looper each time
     * so results posted from background threads get delivered; on timeout it returns quietly and
     * the next assertion is what fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aTileOpensTheFeedAtItsVideo() throws Exception {
        // The server's configuration turns the landing screen's video tab on.
        Context context = RuntimeEnvironment.getApplication();
        // Asks the configuration service for the tab's setting; the test then waits until the
        // preference it writes turns true.
        VersionFetchService.enqueueWork(context, new Intent().putExtra("key", "TIP_VIDEO_TAB"));
        waitFor(() -> Preferences.get(context, "IS_VIDEO_TAB_ENABLED", false));
        NewMainActivity host = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, host.findViewById(R.id.tab_video).getVisibility());
        host.findViewById(R.id.tab_video).performClick();
        // The click swaps FragmentVideoList into the container; the cast fails if a different
        // fragment is shown.
        FragmentVideoList tab = (FragmentVideoList) host.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        RecyclerView tiles = tab.getView().findViewById(R.id.videoRecycler);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        // Without a measure and layout the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null; 1080 by 1920 gives room for the first
        // tiles.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder second = tiles.findViewHolderForAdapterPosition(1);
        assertEquals("Could you or can you?", ((TextView) second.itemView.findViewById(R.id.title)).getText().toString());

        // Drops earlier starts so the next started activity is the one this click triggers.
        shadowOf(host).clearNextStartedActivities();
        second.itemView.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(CATipVideoActivity.class.getName(), opened.getComponent().getClassName());
        // The default of -1 makes a missing "position" extra fail instead of passing by accident
        // as zero.
        assertEquals(1, opened.getIntExtra("position", -1));

        // The controller is kept so the feed can be driven through pause, stop and destroy at the
        // end.
        ActivityController<CATipVideoActivity> feedScreen = Robolectric.buildActivity(CATipVideoActivity.class, opened).setup();
        CATipVideoActivity feed = feedScreen.get();
        feed.recyclerView.measure(0, 0);
        feed.recyclerView.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder shown = feed.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("Could you or can you?", ((TextView) shown.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("0 views", ((TextView) shown.itemView.findViewById(R.id.views)).getText().toString());
        // Leaving the feed releases its player, whose threads would outlive the test.
        feedScreen.pause().stop().destroy();
    }
}
