/*
 * A one-screen activity with two buttons. "Update" opens this app's store listing: it first tries
 * the store app's own URI scheme and, if nothing handles that, falls back to the web address.
 * "Later" leaves through onBackPressed, so both ways out play the same slide animation.
 */
package com.SyleNex.tasks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

/**
 * Shown for a task this version of the app cannot open: it asks the user to update the app and
 * opens the app's store page.
 */
public class UpdateAppActivity extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_task);
        findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The listing is keyed by the running package name from getPackageName(), so
                    // the link always points at the installed app itself.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // Reached when no activity resolves the store scheme and startActivity throws;
                    // the same listing is then opened as a web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        findViewById(R.id.laterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed rather than finish() so "later" gets the exit
                // transition below.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition only affects the transition started just before it, so it has
        // to come after super.onBackPressed() has finished the activity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
