/*
 * Shows a trial popup for a pro task and, depending on the user's pro status and sampler flag, may
 * forward straight to the speed game instead. onCreate reads taskType, revisionMode and
 * isProSampler from the intent extras, falls back to a stored sampler flag, and may launch the
 * game at once. Otherwise the call-to-action button launches it after logging an analytics event.
 * The game starts only when taskType is 41, and revisionMode and isProSampler are passed on to it.
 */
package com.SyleNex.popups;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.practice.speedgame.SpeedGameActivity;
import com.helloenglish.ielts.R;

import java.util.HashMap;

public class ProTaskTrialPopup extends CAActivity {

    /**
     * If isProSampler is still false after the extras are read, onCreate replaces it with a stored
     * preference.
     */
    public boolean isProSampler = false, revisionMode = false;
    public int taskType = -1;

    public RelativeLayout rootLayout;
    public LinearLayout popupContainer;
    public TextView ctaButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ProTaskScreen","Insed onCreate ");
        setContentView(R.layout.popup_pro_task_trial);

        rootLayout = (RelativeLayout) findViewById(R.id.rootView);
        popupContainer = (LinearLayout) findViewById(R.id.popupInnerContainer);

        // Tapping outside the inner container dismisses the popup the same way the back key does.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The empty listener makes the container consume its own taps, so they do not reach the
        // root's dismiss handler.
        popupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Without extras, getExtras returns null and the exception is swallowed, leaving taskType
        // at -1 and both flags false.
        try {
            Bundle lBundle = getIntent().getExtras();
            taskType = lBundle.getInt("taskType");
            revisionMode = lBundle.getBoolean("revisionMode", false);
            if (lBundle.containsKey("isProSampler"))
                isProSampler = lBundle.getBoolean("isProSampler");
            Log.d("ProTaskScreen","TaskType is "+taskType);
        } catch (Exception e) {
        }

        if (!isProSampler) {
            isProSampler = Preferences.get(getApplicationContext(), "KEY_IS_PRO_TASK_SAMPLER_SPEEDGAME", false);
        }
        // The condition reduces to "pro user or not a sampler", so the popup stays on screen only
        // for a non-pro sampler; even then startSpeedGame does nothing unless taskType is 41.
        if (Preferences.get(getApplicationContext(), "IS_PRO_USER", false) || (!isProSampler && !Preferences.get(getApplicationContext(), "IS_PRO_USER", false))) {
            startSpeedGame();
        }
        // Runs even when startSpeedGame has just finished the activity, so the visible event is
        // logged in that case too.
        sendPopupVisibleEvent();

        ctaButton = (TextView) findViewById(R.id.ctaButton);

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCtaClickedEvent();
                startSpeedGame();
            }
        });
    }

    public final void startSpeedGame() {
        if (taskType == 41) {
            Intent lSpeedGameIntent = new Intent(ProTaskTrialPopup.this.getApplicationContext(), SpeedGameActivity.class);
            lSpeedGameIntent.putExtra("isProSampler",isProSampler);
            lSpeedGameIntent.putExtra("revisionMode",revisionMode);
            startActivity(lSpeedGameIntent);
            finish();
            // Called right after startActivity and finish, so the slide animation replaces the
            // default transition.
            overridePendingTransition(R.anim.right_in,R.anim.left_out);
        }
    }

    /**
     * Logs through CAAnalyticsUtility under category ProHomework, with a label carrying taskType
     * and isProSampler. It also logs through CAUtility.event with a map holding only taskType.
     */
    public final void sendCtaClickedEvent() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("taskType",""+taskType);
        CAAnalyticsUtility.sendEvent("ProHomework", "ProSamplerCTAClicked", "taskType = "+taskType+"&isProSampler = "+isProSampler);
        CAUtility.event(getApplicationContext(), "ProSamplerCTAClicked", map);
    }

    /**
     * Uses the same two logging channels as sendCtaClickedEvent, under the ProSamplerPopupVisible
     * action.
     */
    public final void sendPopupVisibleEvent() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("taskType",""+taskType);
        CAAnalyticsUtility.sendEvent("ProHomework", "ProSamplerPopupVisible", "taskType = "+taskType+"&isProSampler = "+isProSampler);
        CAUtility.event(getApplicationContext(), "ProSamplerPopupVisible", map);
    }


}
