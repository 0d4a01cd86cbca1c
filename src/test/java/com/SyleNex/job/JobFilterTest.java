/*
 * Runs the jobs flow on a local Backend started inside the single test and stopped in its finally
 * block. The premium tab is opened first so the server config can turn the jobs tab on; the
 * landing screen is then opened, its jobs tab starts JobListActivity, and the filter screen
 * started for a result hands its answer back to the list. waitFor, called after each load, polls
 * until the fragment's task field is cleared, and only then are the job counts read.
 */
package com.SyleNex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.job.JobItem.JobItem;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.premium.Landing;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The landing screen's jobs tab lists the jobs; the filter's ticked job type lists only those jobs. */
@RunWith(RobolectricTestRunner.class)
public class JobFilterTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTickedJobTypeListsOnlyThoseJobs() throws Exception {
        // Started here rather than per class, so the finally block below clears the property and
        // stops the server even when an assertion fails.
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            // the server config, fetched with the premium tab's catalogue, turns the jobs tab on from the next start
            Landing.tab(R.id.tab_premium);
            // Polls up to 600 rounds of 50 ms, about 30 s; the flag is stored as the string
            // "true", and calling equals on the literal keeps a missing value from throwing.
            for (int i = 0; i < 600 && !"true".equals(Preferences.get(RuntimeEnvironment.getApplication(), "IS_JOB_TAB_ENABLED", "")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Opened only after the flag is set, since the tab shows from the next start.
            NewMainActivity landing = Landing.open();
            View jobsTab = Landing.shown(landing.findViewById(R.id.tab_jobs));
            assertTrue(WindowPicture.inkIn(landing, jobsTab, "jobs-tab") > 0);
            jobsTab.performClick();
            JobListActivity list = Robolectric.buildActivity(JobListActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            JobFragment fragment = (JobFragment) list.getSupportFragmentManager().findFragmentById(R.id.container);
            waitFor(fragment);
            // Ten jobs before filtering; seven remain after, each with job type "Full time".
            assertEquals(10, fragment.jobs.size());
            RecyclerView jobList = fragment.jobList;
            assertTrue(WindowPicture.inkIn(list, jobList.getChildAt(0).findViewById(R.id.title), "job-list") > 0);

            View filterButton = list.findViewById(R.id.filterButton);
            assertTrue(WindowPicture.inkIn(list, filterButton, "job-list") > 0);
            filterButton.performClick();
            // The list started the filter for a result; the recorded intent is kept to route that
            // result back.
            ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
            JobFilterActivity filter = Robolectric.buildActivity(JobFilterActivity.class, opened.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the "Full time" row's check box, drawn, is ticked
            View fullTime = null;
            // Rows without a checkbox are skipped and the title match ignores case; if several
            // rows match the last wins, and if none does fullTime stays null and the assertion
            // below throws.
            for (int i = 0; i < filter.filterList.getChildCount(); i++) {
                View row = filter.filterList.getChildAt(i);
                TextView title = row.findViewById(R.id.title);
                if (row.findViewById(R.id.checkbox) != null && "Full Time".equalsIgnoreCase(title.getText().toString())) {
                    fullTime = row;
                }
            }
            assertTrue(WindowPicture.inkIn(filter, fullTime.findViewById(R.id.checkbox), "job-filter") > 0);
            fullTime.performClick();
            assertTrue(WindowPicture.inkIn(filter, filter.applyButton, "job-filter") > 0);
            filter.applyButton.performClick();
            // The filter was built on its own, so its result code and intent are handed to the
            // list by hand.
            shadowOf(list).receiveResult(opened.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
            waitFor(fragment);

            assertEquals(7, fragment.jobs.size());
            for (JobItem job : fragment.jobs) {
                assertEquals("Full time", job.jobType);
            }
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /**
     * Sleeps and idles at least once before checking, so a load begun by the preceding step is
     * seen; returns only once task is null.
     */
    private static void waitFor(JobFragment fragment) throws InterruptedException {
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (fragment.task != null);
    }
}
