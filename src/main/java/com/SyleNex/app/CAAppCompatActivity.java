package com.SyleNex.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens: each resume and pause is reported to the
 * SessionTracker, which times the user's sessions.
 */
public class CAAppCompatActivity extends AppCompatActivity {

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
}
