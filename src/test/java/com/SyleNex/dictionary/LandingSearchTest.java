/*
 * Runs the landing screen's lesson search against the backend. The backend is started before each
 * test, and the app reaches it through the sylenex.server property, which is cleared afterwards.
 * The test picks a course, opens the search, types a word and waits until the search adapter holds
 * exactly one lesson. It taps that row, then skips started activities until it reaches
 * TaskLauncher, whose task type and number are checked.
 */
package com.SyleNex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text typed into the landing screen's search bar lists the matching lessons; a tapped one opens. */
@RunWith(RobolectricTestRunner.class)
public class LandingSearchTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = DictionaryTestBackend.start();
    }

    @After
    public void stopBackend() {
        DictionaryTestBackend.stop(backend);
    }

    @Test
    public void aTypedWordFindsItsLesson() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // On a device FirebaseInitProvider does this at launch; Robolectric starts providers only on first use.
        com.google.firebase.FirebaseApp.initializeApp(context);
        FirstStart.chooseCourse();
        final NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();

        activity.findViewById(R.id.searchIcon).performClick();
        activity.searchBox.setText("routine");
        // searchAdapter stays null until the first results arrive, so the wait checks for null
        // before counting.
        DictionaryTestBackend.waitFor(() -> activity.searchAdapter != null && activity.searchAdapter.getCount() == 1);

        // The row is built through the adapter so that its title can be read and the same view
        // passed to the click.
        View row = activity.searchAdapter.getView(0, null, activity.searchList);
        assertEquals("Daily routine", ((TextView) row.findViewById(R.id.lesson_title)).getText().toString());
        activity.searchList.performItemClick(row, 0, 0);
        Intent opened;
        // Other activities may be started first, so started intents are taken in order until
        // TaskLauncher's intent comes up.
        do {
            opened = shadowOf(activity).getNextStartedActivity();
        } while (!TaskLauncher.class.getName().equals(opened.getComponent().getClassName()));
        // The "Daily routine" lesson launches as task type 0, number 3.
        assertEquals(0, opened.getIntExtra("TASK_TYPE", -1));
        assertEquals(3, opened.getIntExtra("TASK_NUMBER", 0));
    }
}
