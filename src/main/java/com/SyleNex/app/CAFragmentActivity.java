package com.SyleNex.app;

import androidx.fragment.app.FragmentActivity;

import com.SyleNex.analytics.CAAnalyticsUtility;

/**
 * Base of the app's screens that hold fragments: each resume and pause is reported to the
 * SessionTracker, which times the user's sessions.
 */
public class CAFragmentActivity extends FragmentActivity {

    /** The task the screen shows, as its events name it: its id, its type ("webinar", ...) and organisation. */
    public String task_id, task_type, task_organization;

    private long taskStartTime = System.currentTimeMillis();

    @Override
    protected void onResume() {
        super.onResume();
        SessionTracker.getSessionTracker(this).onResume(getClass());
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionTracker.getSessionTracker(this).onPause(getClass());
    }

    /** Reports the seconds spent on the task shown so far, then times the next task from now. */
    public void sendEvent() {
        long now = System.currentTimeMillis();
        if (task_id != null) {
            CAAnalyticsUtility.sendEvent("TaskTime", task_type, task_id + (task_organization == null ? "" : ":" + task_organization), (now - taskStartTime) / 1000);
        }
        taskStartTime = now;
    }

    /** Runs the task on a thread of its own, off the main thread. */
    public void runInBackground(Runnable task) {
        new Thread(task).start();
    }
}
