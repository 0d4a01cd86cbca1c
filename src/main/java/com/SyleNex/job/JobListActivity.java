/*
 * Shows the jobs list in R.id.container under a back icon. A job chosen from the list is passed to
 * JobFragment.showJobDetails, with this activity as the host.
 */
package com.SyleNex.job;

import android.os.Bundle;
import android.view.View;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.job.JobItem.JobItem;
import com.helloenglish.ielts.R;

/**
 * Screen holding the jobs list (JobFragment); a job's row opens its details.
 */
public class JobListActivity extends CAFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list);
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the old one, and adding another would stack a second list on top of it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new JobFragment()).commit();
        }
    }

    public void openJobDetails(JobItem item) {
        JobFragment.showJobDetails(this, item);
    }
}
