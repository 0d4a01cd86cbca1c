package com.SyleNex.practice.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.landingpage.HomeworkNew;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.function.BooleanSupplier;

/** An audio task not stored yet is fetched by its id and opens the audio lesson with its title; a right answer earns the task's coins. */
@RunWith(RobolectricTestRunner.class)
public class AudioLessonTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The database handler is static: this test's application opens its own database.
        DatabaseInterface.databaseHandler = null;
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
        // Leave no handler on this test's database to the next test class.
        DatabaseInterface.databaseHandler = null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anAudioTaskIsFetchedAndOpened() throws Exception {
        // a homework tile of the landing screen
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentTag", "homework")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // what the landing screen opened by itself (the day's bonus and the like) is not the tile's
        while (shadowOf(landing).getNextStartedActivity() != null) { }
        HomeworkNew.openHomeWorkTask(9, 401, 0, 0, null);
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(landing).getNextStartedActivity()) != null);
        assertEquals(AudioForIdDownloadService.class.getName(), opened[0].getComponent().getClassName());

        AudioForIdDownloadService download = Robolectric.buildActivity(AudioForIdDownloadService.class, opened[0]).setup().get();
        waitFor(() -> (opened[0] = shadowOf(download).getNextStartedActivity()) != null);
        assertEquals(AudioDetails.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("Ordering coffee", opened[0].getStringExtra("title"));
        assertEquals("Ordering coffee", Audios.getAudioDataFromTable().getJSONObject(0).optString("title"));

        AudioDetails lesson = Robolectric.buildActivity(AudioDetails.class, opened[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ordering coffee", lesson.titleText.getText().toString());

        // a right answer earns the task's 5 coins
        lesson.showQuestion(1);
        // the learner answers once the question is up and its countdown runs; an answer before would leave the
        // countdown's blinking timer (which ends only with an answer) posting into the next tests
        waitFor(() -> lesson.progressTimer != null);
        for (android.widget.Button option : new android.widget.Button[] {lesson.option1Button, lesson.option2Button, lesson.option3Button}) {
            if (option.getText().toString().equals("A latte")) option.performClick();
        }
        assertEquals(5, lesson.earnedCoins);
    }

    /** An audio without questions, played to its end, is one of the day's tasks done. */
    @Test
    public void anAudioWithoutQuestionsPlayedToItsEndIsATaskDone() throws Exception {
        AudioDetails lesson = Robolectric.buildActivity(AudioDetails.class, new Intent(RuntimeEnvironment.getApplication(), AudioDetails.class)
                .putExtra("KEY", "402").putExtra("title", "At the station")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the player service tells the screen that the audio has ended
        LocalBroadcastManager.getInstance(lesson).sendBroadcast(new Intent("AudioCompleted").putExtra("completed", "true"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new DailyTask(lesson).isTaskCompleted("A-402"));
    }

    /** The audio list (which the app does not start yet) offers its sort and filter options. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAudioListOffersItsSortOptions() throws Exception {
        AudioList list = Robolectric.buildActivity(AudioList.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioList.class).putExtra("calledFrom", "test")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the menu opens from the header's settings icon, the sort options from the menu's "Sort by"
        assertTrue(WindowPicture.inkIn(list, list.findViewById(R.id.settingIcon), "audio-list") > 0);
        list.findViewById(R.id.settingIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(list, list.sortByButton, "audio-list-menu") > 0);
        list.sortByButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout sortBy = list.findViewById(R.id.sortByList);
        assertTrue(sortBy.getChildCount() > 0);
        TextView option = sortBy.getChildAt(0).findViewById(R.id.optionText);
        assertTrue(option.getText().length() > 0);
        assertTrue(WindowPicture.inkIn(list, option, "audio-list-sort") > 0);
    }

    /** The floating music button and its close target are overlay windows of the type apps may add from Android 8 on. */
    @Test
    public void theFloatingMusicButtonIsAnApplicationOverlay() {
        MusicFloatingButtonService service = Robolectric.buildService(MusicFloatingButtonService.class).create().get();
        WindowManager windows = (WindowManager) service.getSystemService(android.content.Context.WINDOW_SERVICE);
        List<View> added = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        assertEquals(2, added.size());
        for (View window : added) {
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) window.getLayoutParams()).type);
        }
    }
}
