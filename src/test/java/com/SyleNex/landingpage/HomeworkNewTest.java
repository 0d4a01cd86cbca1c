/*
 * Covers two parts of the homework tab. The first test stores one task as today's homework with
 * the flags of a set-up learner, follows the launcher into NewMainActivity, waits out the delayed
 * tile sizing and the threaded banner pages, checks the three tiles are drawn and that tapping the
 * task starts an activity. The second test attaches a bare HomeWork fragment, writes two PNGs of
 * different widths and runs a NewsImageLoader for each on its own thread, then checks each
 * ImageView got the image meant for it.
 */
package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The homework tab lists today's tasks under the learner's header, and a tapped task tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkNewTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void todaysTaskIsATileAndOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One task; its tileType is compared later as the second tile's type.
        JSONObject task = new JSONObject().put("taskType", 0).put("taskNumber", 1).put("organization", 0)
                .put("taskCompleted", false).put("tileType", "oldHWTileType").put("bonusCoins", 50);
        // HomeWorkId is set to HomeworkNew.getToday(), so the stored list counts as today's
        // homework.
        Preferences.put(context, "DAILY_HOMEWORK", new JSONObject().put("HomeWorkId", HomeworkNew.getToday()).put("HW", new JSONArray().put(task)).toString());
        // With both startup flags set the launcher goes straight to the landing screen, as
        // LauncherActivityTest shows.
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        Preferences.put(context, "USER_FIRSTNAME", "Asha Rao");

        // Built with no intent; the landing screen reuses the one the launcher started.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // the task tile sizes its logo box 1.5 s after it shows; the header's first banner page comes from a thread
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        HomeworkNew homework = (HomeworkNew) landing.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // header, the task, footer
        assertEquals(3, homework.tiles.size());
        assertEquals("oldHWTileType", homework.tiles.get(1).type);
        // the header is bound anew 2 s after its banners first show, and its pages come from a thread again: they are waited for
        for (int i = 0; i < 600 && ((HomeworkNewAdapter.BannerViewHolder) homework.recyclerView.findViewHolderForAdapterPosition(0)).bannerPager.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the learner's name and coins in the header, the task's title on its tile
        View header = homework.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        View tile = homework.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        // Checked one by one, so any single undrawn view fails the test.
        for (View drawn : new View[] {header.findViewById(R.id.userName), header.findViewById(R.id.flip1TV1), tile.findViewById(R.id.tileTitle)}) {
            assertTrue(WindowPicture.inkIn(landing, drawn, "homework-tab") > 0);
        }

        // Clears the intents started so far, so the one read below can only come from the tile's
        // click.
        shadowOf(landing).clearNextStartedActivities();
        tile.findViewById(R.id.tileOuter).performClick();
        Intent opened = null;
        // The tile may start its screen after a delay, so up to 100 rounds of 20 ms are polled.
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(landing).getNextStartedActivity();
        }
        assertNotNull(opened);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newsImagesLoadedTogetherGoEachToItsOwnView() throws Exception {
        // create() alone is enough: the fragment is added without a container.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        HomeWork homeWork = new HomeWork();
        // commitNow attaches the fragment before the loaders use it.
        activity.getSupportFragmentManager().beginTransaction().add(homeWork, "homework").commitNow();
        // The PNGs are written to this folder, and each loader is handed only its file name.
        File images = new File(activity.getFilesDir(), "News Meaning/images");
        images.mkdirs();
        ImageView first = new ImageView(activity);
        ImageView second = new ImageView(activity);
        // two stored news images, 10 and 20 px wide, are loaded on two threads before either view is updated
        for (int width : new int[] {10, 20}) {
            try (FileOutputStream out = new FileOutputStream(new File(images, width + ".png"))) {
                Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The width doubles as the file name and as the size checked later: 10.png goes to
            // first, 20.png to second.
            Thread loader = new Thread(new NewsImageLoader(homeWork, width + ".png", width == 10 ? first : second));
            loader.start();
            // join waits for each load before the next starts, so both have run before the main
            // looper is idled.
            loader.join();
        }
        // Only now do the views get their images, from work the loaders left on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Widths 10 and 20 show each view holds the image loaded for it, not the other's.
        assertEquals(10, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        assertEquals(20, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
    }
}
