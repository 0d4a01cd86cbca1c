package com.SyleNex.Videos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.helloenglish.ielts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** CT-06: the tip-video tab lists the server's first page of videos; a tile opens the full-screen feed at that video. */
@RunWith(RobolectricTestRunner.class)
public class TipVideoFeedTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aTileOpensTheFeedAtItsVideo() throws Exception {
        // The landing screen's tab host shows the fragment and tells it when its page is visible.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentVideoList tab = new FragmentVideoList();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setVisibility(true);
        RecyclerView tiles = tab.getView().findViewById(R.id.videoRecycler);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder second = tiles.findViewHolderForAdapterPosition(1);
        assertEquals("Could you or can you?", ((TextView) second.itemView.findViewById(R.id.title)).getText().toString());

        second.itemView.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(CATipVideoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("position", -1));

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
