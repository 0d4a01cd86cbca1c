/*
 * Trampoline launched from the helpline shortcut: it logs a usage event, opens the helpline type
 * chooser without a transition animation, and finishes at once so it never stays in the back
 * stack.
 */
package com.SyleNex.shortcuts;

import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.chat.support.ChooseHelplineType;
import com.SyleNex.common.CAUtility;

public class HelplineShortCutActivity extends CAActivity {
    @Override
    public void onAttachedToWindow() {
        // The screen name is reported before the superclass handles the attach.
        CAAnalyticsUtility.sendScreenName(HelplineShortCutActivity.this);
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
            CAUtility.event(HelplineShortCutActivity.this, "HelplineShortCutActivity", null);
        } catch(Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        Intent helplineIntent = new Intent(HelplineShortCutActivity.this, ChooseHelplineType.class);
        helplineIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(helplineIntent);
        finish();
    }
}
