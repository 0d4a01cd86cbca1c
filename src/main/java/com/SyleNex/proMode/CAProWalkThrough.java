/*
 * Shows the pro walkthrough at most once: if the shown flag is already set, onCreate finishes
 * before loading any layout, and onResume sets the flag as soon as the screen is visible. The
 * badge and texts switch to the platinum or gold version when that flag is set, with platinum
 * checked first, and a tap anywhere on the root view closes the screen.
 */
package com.SyleNex.proMode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

/**
 * This activity, displays the pro feature walk through once.
 */

public class CAProWalkThrough extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isProWalkThroughShown = Preferences.get(this, "IS_PRO_WALK_THROUGH_SHOWN", false);
        // The return keeps the rest of onCreate from running on an activity that is already
        // finishing.
        if(isProWalkThroughShown){
            finish();
            return;
        }

        setContentView(R.layout.activity_pro_walkthrough);
        if(Preferences.get(this, "IS_PLATINUM_USER", false)){
            ((ImageView)findViewById(R.id.badge)).setImageResource(R.drawable.platinum_badge);
            ((TextView)findViewById(R.id.instructionText)).setText(getString(R.string.platinum_walkthrough_title));
            ((TextView)findViewById(R.id.instructionTextSubtitle)).setText(getString(R.string.platinum_walkthrough_subtitle));
        }else if(Preferences.get(this, "IS_GOLD_USER", false)){
            ((ImageView)findViewById(R.id.badge)).setImageResource(R.drawable.gold_badge);
            ((TextView)findViewById(R.id.instructionText)).setText(getString(R.string.gold_walkthrough_title));
            ((TextView)findViewById(R.id.instructionTextSubtitle)).setText(getString(R.string.gold_walkthrough_subtitle));
        }

        findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is set on resume rather than on close, so the walkthrough counts as shown even
        // if the user leaves without tapping.
        Preferences.put(this, "IS_PRO_WALK_THROUGH_SHOWN", true);
    }

}
