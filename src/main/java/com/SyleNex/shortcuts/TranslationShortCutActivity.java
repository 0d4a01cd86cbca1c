/*
 * Trampoline launched from the translation shortcut: it logs a usage event, opens the translation
 * screen without a transition animation, and finishes at once so it never stays in the back stack.
 */
package com.SyleNex.shortcuts;

import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.translate.TranslateActivity;

public class TranslationShortCutActivity extends CAActivity {
    @Override
    public void onAttachedToWindow() {
        // The screen name is reported before the superclass handles the attach.
        CAAnalyticsUtility.sendScreenName(TranslationShortCutActivity.this);
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Send User Interaction Event
         */
        try {
            // A failure to log the event is swallowed, and printed only in debug mode, so it never
            // blocks the redirect.
            CAUtility.event(TranslationShortCutActivity.this, "TranslationShortCutActivity", null);
        } catch(Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        Intent translateIntent = new Intent(TranslationShortCutActivity.this, TranslateActivity.class);
        translateIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(translateIntent);
        finish();
    }
}
