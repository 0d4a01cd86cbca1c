/*
 * Shows GoldTrialFragment inside this activity's container and sends the screen name to analytics
 * once the window is attached. Both the cancel view and the back key close the screen by default
 * back handling, sliding it out at the bottom.
 */
package com.SyleNex.goldMode;

import android.os.Bundle;
import android.view.View;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.initial.GoldTrialFragment;
import com.helloenglish.ielts.R;

public class CAGoldTrialActivity extends CAFragmentActivity {
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // ScreenName Analytics
        CAAnalyticsUtility.sendScreenName(this);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed: no enter animation, and a 200 ms bottom slide-out as
        // the exit animation.
        overridePendingTransition(0, R.anim.bottom_out_200ms);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_trial);

        GoldTrialFragment fragment = new GoldTrialFragment();
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved, at the
        // risk of losing the transaction on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment).commitAllowingStateLoss();

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
