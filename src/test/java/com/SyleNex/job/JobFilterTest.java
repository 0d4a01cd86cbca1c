package com.SyleNex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.SyleNex.common.VersionFetchService;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.job.JobItem.JobFilterItem;
import com.SyleNex.job.JobItem.JobItem;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class JobFilterTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTickedJobTypeListsOnlyThoseJobs() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            // the server config, as onboarding asks for it, turns the landing screen's jobs tab on
            VersionFetchService.enqueueWork(RuntimeEnvironment.getApplication(), new Intent().putExtra("key", "SHOW_JOB_TAB"));
            for (int i = 0; i < 100 && !"true".equals(Preferences.get(RuntimeEnvironment.getApplication(), "IS_JOB_TAB_ENABLED", "")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class).setup().get();
            shadowOf(landing).clearNextStartedActivities();
            // the learner swipes the tab strip to the jobs tab
            ((View) landing.tabStrip.getParent()).scrollTo(landing.findViewById(R.id.tab_jobs).getLeft(), 0);
            assertTrue(WindowPicture.inkIn(landing, landing.findViewById(R.id.tab_jobs), "jobs-tab") > 0);
            landing.findViewById(R.id.tab_jobs).performClick();
            JobListActivity list = Robolectric.buildActivity(JobListActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            JobFragment fragment = (JobFragment) list.getSupportFragmentManager().findFragmentById(R.id.container);
            waitFor(fragment);
            assertEquals(10, fragment.jobs.size());
            RecyclerView jobList = fragment.jobList;
            assertTrue(WindowPicture.inkIn(list, jobList.getChildAt(0).findViewById(R.id.title), "job-list") > 0);

            JobFilterActivity filter = Robolectric.buildActivity(JobFilterActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(WindowPicture.inkIn(filter, filter.applyButton, "job-filter") > 0);
            int ticks = 0; // the filter's rows are drawn, the options with a check box
            for (int i = 0; i < filter.filterList.getChildCount(); i++) {
                ticks += filter.filterList.getChildAt(i).findViewById(R.id.checkbox) != null ? 1 : 0;
            }
            assertTrue(ticks > 0);
            for (JobFilterItem item : JobFragment.mValues) {
                if ("Full time".equals(item.title)) {
                    item.status = 1;
                    filter.setItemSelected(item, true);
                }
            }
            filter.applyButton.performClick();
            Intent result = shadowOf(filter).getResultIntent();
            fragment.onActivityResult(JobFragment.FILTER_REQUEST, Activity.RESULT_OK, result);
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

    private static void waitFor(JobFragment fragment) throws InterruptedException {
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (fragment.task != null);
    }
}
