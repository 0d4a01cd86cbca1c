/*
 * Entry for the multiplayer shortcut. After logging a usage event it reads the most recently
 * played game type from preferences and opens that game's challenge details, or the challenges
 * list when no valid value is stored. It then finishes so it does not remain in the back stack.
 */
package com.SyleNex.shortcuts;

import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.practice.multiplayer.ChallengesDetailActivity;
import com.SyleNex.practice.multiplayer.ChallengesIndexActivity;

public class MultiPlayerShortCutActivity extends CAActivity {
    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(MultiPlayerShortCutActivity.this);
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Send User Interaction Event
         */
        try {
            // Logging failures are ignored, apart from a debug-mode stack trace, so the redirect
            // always follows.
            CAUtility.event(MultiPlayerShortCutActivity.this, "MultiPlayerShortCutActivity", null);
        } catch(Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        Intent multiPlayerIntent = null;
        String game = Preferences.get(MultiPlayerShortCutActivity.this, "RECENT_MULTIPLAYER_GAME", "");
        if (CAUtility.isValidString(game)) {
            multiPlayerIntent = new Intent(this, ChallengesDetailActivity.class);
            // The stored game type travels to the detail screen under the "gameType" extra.
            multiPlayerIntent.putExtra("gameType", game);
        } else {
            // No recent game: open the challenges list
            multiPlayerIntent = new Intent(this, ChallengesIndexActivity.class);
        }
        startActivity(multiPlayerIntent);
        finish();
    }
}
