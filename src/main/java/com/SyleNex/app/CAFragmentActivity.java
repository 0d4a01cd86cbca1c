package com.SyleNex.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens that hold fragments: each resume and pause is reported to the
 * SessionTracker, which times the user's sessions.
 */
public class CAFragmentActivity extends FragmentActivity {

    /** The task the screen shows, as its events name it: its id, its type ("webinar", ...) and organisation. */
    public String task_id, task_type, task_organization;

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

    /** Runs the task on a thread of its own, off the main thread. */
    public void runInBackground(Runnable task) {
        new Thread(task).start();
    }
}
