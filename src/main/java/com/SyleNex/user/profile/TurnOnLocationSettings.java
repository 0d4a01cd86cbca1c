/*
 * Shows a rate-the-app popup. The header, the rating image and the rate-now button each record
 * that the user rated, credit a coin reward, open the app's store page and close the popup.
 * Tapping the background or rate-later only closes it. Every close path except the store launch
 * plays the same top slide animation.
 */
package com.SyleNex.user.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

public class TurnOnLocationSettings extends CAActivity {
    private LinearLayout feedbackLayout;

    @Override
    public void onAttachedToWindow() {
        // Reports the screen to analytics each time the window attaches, before the superclass
        // handles the event.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turon_location_settings);
        feedbackLayout = (LinearLayout) findViewById(R.id.feebBackLayout);
        findViewById(R.id.header1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateAppAndExit();
            }
        });
        findViewById(R.id.rate_us_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateAppAndExit();
            }
        });

        // Taps on the root view that no child consumes dismiss the popup without any reward.
        findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
            }
        });

        findViewById(R.id.rateLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
            }
        });

        findViewById(R.id.rateNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateAppAndExit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after super.onBackPressed() starts finishing the activity,
        // which matches the other dismiss paths.
        overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
    }

    private void rateAppAndExit() {
        String packageName = getPackageName();
        // The rated flag and the coins are recorded before the store opens, so they are given
        // whether or not a review is left.
        Preferences.put(getApplicationContext(), "USER_RATED_APP", true);
        String userName = UserEarning.getUserId(getApplicationContext());
        DatabaseInterface databaseInterface = new DatabaseInterface(getApplicationContext());
        String[] module = new String[]{"Misc", "RateUs"};
        // The reward size comes from CoinsUtility for the Misc/RateUs module and is credited under
        // MISC_RATE_US for the current user.
        int coins = CoinsUtility.getEquivalentCoins(getApplicationContext(), module, true);
        databaseInterface.updateUserCoins(userName, UserEarning.EarnedVia.MISC_RATE_US, 0, coins);

        try {
            // The market: link opens the store app. If no app handles it,
            // ActivityNotFoundException switches to the web store page in a browser, and finish()
            // closes the popup either way.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            finish();
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            finish();
        }
    }

}
