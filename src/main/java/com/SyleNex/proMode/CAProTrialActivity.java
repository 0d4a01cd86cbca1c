/*
 * Hosts the pro trial fragment in a container with a cancel button; both cancel and back close the
 * screen with a slide-down animation.
 */
package com.SyleNex.proMode;

import android.os.Bundle;
import android.view.View;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.initial.ProTriaFragment;
import com.helloenglish.ielts.R;

/**
 * This activity contains the trial page for paid feature.
 */

public class CAProTrialActivity extends CAFragmentActivity {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.bottom_out_200ms);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_trial);

        // replace swaps out any fragment already in the container, and commitAllowingStateLoss
        // lets the commit go through even after state was saved, at the risk that the change is
        // lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,new ProTriaFragment()).commitAllowingStateLoss();

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
