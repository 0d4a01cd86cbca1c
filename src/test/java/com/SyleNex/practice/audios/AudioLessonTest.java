package com.SyleNex.practice.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** CT-04: an audio task not stored yet is fetched by its id and opens the audio lesson with its title. */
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
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anAudioTaskIsFetchedAndOpened() throws Exception {
        Intent task = new Intent(RuntimeEnvironment.getApplication(), TaskLauncher.class)
                .putExtra(TaskLauncher.EXTRA_TASK_TYPE, 9).putExtra(TaskLauncher.EXTRA_TASK_NUMBER, 401);
        TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, task).setup().get();
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals(AudioForIdDownloadService.class.getName(), opened[0].getComponent().getClassName());

        AudioForIdDownloadService download = Robolectric.buildActivity(AudioForIdDownloadService.class, opened[0]).setup().get();
        waitFor(() -> (opened[0] = shadowOf(download).getNextStartedActivity()) != null);
        assertEquals(AudioDetails.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("Ordering coffee", opened[0].getStringExtra("title"));
        assertEquals("Ordering coffee", Audios.getAudioDataFromTable().getJSONObject(0).optString("title"));

        AudioDetails lesson = Robolectric.buildActivity(AudioDetails.class, opened[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ordering coffee", lesson.titleText.getText().toString());
    }

    /** CT-04: the audio list (which the app does not start yet) offers its sort and filter options. */
    @Test
    public void theAudioListOffersItsSortOptions() {
        AudioList list = Robolectric.buildActivity(AudioList.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioList.class).putExtra("calledFrom", "test")).setup().get();
        LinearLayout sortBy = list.findViewById(R.id.sortByList);
        assertTrue(sortBy.getChildCount() > 0);
        assertTrue(((TextView) sortBy.getChildAt(0).findViewById(R.id.optionText)).getText().length() > 0);
    }
}
