package com.SyleNex.app;

import android.app.Activity;

/**
 * Base of the app's plain screens: each resume and pause is reported to the
 * SessionTracker, which times the user's sessions.
 */
public class CAActivity extends Activity {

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
