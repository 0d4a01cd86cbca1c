/*
 * Shows a rate-this-app prompt whose header, image and rate-now views all call rateOnPlayStore,
 * while taps on the root view or the rate-later view just close it. rateOnPlayStore records that
 * the user rated, credits the Rate Us coin reward, then opens the store listing and finishes the
 * activity. Every closing path plays the same top-popup exit animation.
 */
package com.SyleNex.settings.rateapp;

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

/**
 * Class to show option to rate this app on Google Play Store
 */
public class RateApp extends CAActivity{
    public LinearLayout feedbackLayout;

    @Override
    public void onAttachedToWindow() {
        // Reports this screen to analytics once the window is attached, before handing on to the
        // superclass.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after super.onBackPressed so the popup leaves with the same
        // animation used by the close taps below.
        overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_app);
        feedbackLayout = findViewById(R.id.feebBackLayout);

        findViewById(R.id.header1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRating(RateApp.this);
            }
        });

        findViewById(R.id.rate_us_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRating(RateApp.this);
            }
        });

        // A tap on the root view closes the prompt without rating or any reward, exactly like rate
        // later.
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
                startRating(RateApp.this);
            }
        });
    }

    /**
     * Static entry point used by the click listeners; it only forwards to the instance method on
     * the given activity.
     */
    public static void startRating(RateApp rateUsDialog) {
        rateUsDialog.rateOnPlayStore();
    }

    public final void rateOnPlayStore() {
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        // The rated flag and coin credit are written before any intent starts, so they apply
        // whether the market app or the web fallback opens. The coin amount is looked up for the
        // Misc/RateUs pair and credited under MISC_RATE_US.
        Preferences.put(getApplicationContext(), "USER_RATED_APP", true);
        String userId = UserEarning.getUserId(getApplicationContext());
        DatabaseInterface dbi = new DatabaseInterface(getApplicationContext());
        String []reasonSubType = new String[2];
        reasonSubType[0] = "Misc";
        reasonSubType[1] = "RateUs";
        int coins = com.SyleNex.common.CoinsUtility.getEquivalentCoins(getApplicationContext(), reasonSubType, true);
        dbi.updateUserCoins(userId,UserEarning.EarnedVia.MISC_RATE_US,0,coins);
        try {
            // The market scheme throws ActivityNotFoundException when no app handles it, and the
            // catch then opens the web listing instead. Both paths finish the activity.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            finish();
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            finish();
        }
    }
}
