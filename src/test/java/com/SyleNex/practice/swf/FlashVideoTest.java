/*
 * Checks that task type 11 opens the flash story. TaskLauncher is started with type 11 and number
 * 1, and the test waits for it to start FlashVideo. That screen is then built, and the test waits
 * until its WebView records a loaded URL. The URL must be the bundled story page, and that asset
 * must exist and contain the story's title. Both waits poll up to 600 times, sleeping 50 ms and
 * running main-looper work each pass, about 30 s at most.
 */
package com.SyleNex.practice.swf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.SyleNex.tasks.TaskLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.time.Duration;

/** Task type 11 opens the flash story, whose WebView loads the bundled story page. */
@RunWith(RobolectricTestRunner.class)
public class FlashVideoTest {

    @Test
    public void taskTypeElevenOpensTheBundledStory() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TaskLauncher.class)
                .putExtra(TaskLauncher.EXTRA_TASK_TYPE, 11).putExtra(TaskLauncher.EXTRA_TASK_NUMBER, 1);
        TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, start).setup().get();
        Intent opened = null;
        // If no screen is started within the wait, opened stays null and the class-name check
        // below throws instead of asserting.
        for (int i = 0; i < 600 && opened == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(FlashVideo.class.getName(), opened.getComponent().getClassName());

        FlashVideo story = Robolectric.buildActivity(FlashVideo.class, opened).setup().get();
        // The page loads from a timer about a second after the screen opens.
        String url = null;
        for (int i = 0; i < 600 && url == null; i++) {
            Thread.sleep(50);
            // idleFor moves the looper's clock on by 50 ms each pass, so the delayed page load
            // comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            url = shadowOf(story.webView).getLastLoadedUrl();
        }
        assertEquals("file:///android_asset/Credit_Industry_101/story.html", url);
        // The asset is read from the story screen's own assets, and try-with-resources closes the
        // stream.
        try (InputStream page = story.getAssets().open("Credit_Industry_101/story.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Credit Industry 101"));
        }
    }
}
