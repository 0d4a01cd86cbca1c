/*
 * Shows a two-button popup that either closes itself or starts a B2B content download service and
 * then closes. The Download path reads the shared Defaults singleton. A nonzero organization id is
 * required, and the isBrandedB2B flag picks between the branded and the plain downloader service.
 * Back press, Later and a Download that starts a service all close with the same top-in/top-out
 * animation pair.
 */
package com.SyleNex.settings.b2b;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.download.content.CAB2BContentDownloader;
import com.SyleNex.download.content.CABrandedB2BContentDownloader;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

/**
 * Popup that lets the user download the B2B content now or later.
 */
public class B2BDowloadLaterPopup extends CAActivity {
    // Define the widgets
    public Button laterButton, downloadButton;

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after the activity starts closing, so the popup animation replaces
        // the default exit animation.
        overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_download_later_popup);
        laterButton = (Button) findViewById(R.id.laterButton);
        downloadButton = (Button) findViewById(R.id.downloadButton);

        // Listener for Later button
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
            }
        });

        // Listener for Download button
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When organizationId is 0 the tap does nothing: no service starts and the popup
                // stays open.
                if(Defaults.getInstance(getApplicationContext()).organizationId != 0) {
                    //check whether the B2B setup is branded
                    if (Defaults.getInstance(getApplicationContext()).isBrandedB2B) {
                        Log.d("B2BService", "13");
                        Intent intent = new Intent(getApplicationContext(), CABrandedB2BContentDownloader.class);
                        // From Oreo on, a service started this way must go through
                        // startForegroundService and is expected to call startForeground soon.
                        // Older versions use a plain startService.
                        if(CAUtility.isOreo()){
                            startForegroundService(intent);
                        }
                        else{
                            startService(intent);
                        }
                    } else {
                        Log.d("B2BService", "14");
                        Intent intent = new Intent(getApplicationContext(), CAB2BContentDownloader.class);
                        if(CAUtility.isOreo()){
                            startForegroundService(intent);
                        }
                        else{
                            startService(intent);
                        }
                    }
                    // The popup closes only after one of the two services has been started.
                    finish();
                    overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
                }
            }
        });
    }
}
