/*
 * Seeds one lesson completion from six days ago, opens RevisionTab, and waits until its list has
 * an adapter. It then checks that the list has exactly one row with that lesson's title. Clicking
 * the row must start TaskLauncher for task 2 with revisionMode set. chooseCourse runs first
 * because the seeded row uses the course's fromLanguageId.
 */
package com.SyleNex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.database.entity.OldLessonCompletionHistory;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RevisionTabTest {

    @Test
    public void aLessonFinishedDaysAgoIsListedAndOpensAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        long sixDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6);
        // The 2 here is the TASK_NUMBER the click later starts; the language id comes from the
        // course chosen just above.
        OldLessonCompletionHistory.add(null, 2, sixDaysAgo, 60, Defaults.getInstance(context).fromLanguageId, 1, 60, 6);

        RevisionTab revision = Robolectric.buildActivity(RevisionTab.class).setup().get();
        ListView list = revision.findViewById(R.id.choose_revision_level_list);
        // Each of up to 600 rounds sleeps 50 ms and then advances the looper 600 ms, so the
        // background load can finish and set the adapter.
        for (int i = 0; i < 600 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertEquals(1, list.getAdapter().getCount());
        // The row's title is expected to be lesson 2's title in the chosen course.
        assertEquals("Introducing yourself", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lessonTitle)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(revision).getNextStartedActivity();
        assertEquals(TaskLauncher.class.getName(), opened.getComponent().getClassName());
        // The started task must be the seeded lesson 2; the default of 0 catches a missing extra.
        assertEquals(2, opened.getIntExtra("TASK_NUMBER", 0));
        // CALesson pays the revision bonus for a lesson played in revision mode.
        assertTrue(opened.getBooleanExtra("revisionMode", false));
    }
}
