/*
 * Puts one fragment, made by createFragment from a copy of the launch extras, into
 * fragmentContainer and gives it hooks for the progress bar and the support chat button. The back
 * icon and system back share one close path, so both play the same slide-out animation.
 */
package com.SyleNex.premium;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.helloenglish.ielts.R;

/**
 * The plans screen: PremiumPlanFragment with the caller's extras ("calledFrom"/"Location" become
 * its location; "offering", "protaskType", "teacherItem" pass through). A purchase's RESULT_OK is
 * set by the fragment and reaches the caller when this screen closes.
 */
public class CAPlansActivity extends CAFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_plans);
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.chatButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CAPlansActivity.this, CAChatWithSupport.class));
            }
        });
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, createFragment()).commit();
        }
    }

    /**
     * Public so a subclass can return another fragment. The extras are copied into a new Bundle,
     * so the added "location" key does not change the launching Intent.
     */
    public Fragment createFragment() {
        Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        // Location is taken from calledFrom, then Location, then plans_screen: with only
        // Location=home in the extras, the fragment gets location home.
        String location = arguments.getString("calledFrom", arguments.getString("Location", "plans_screen"));
        arguments.putString("location", location);
        Fragment fragment = new PremiumPlanFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setLoadingVisibility(int visibility) {
        findViewById(R.id.progressBar).setVisibility(visibility);
    }

    public void setChatHeadVisibility(int visibility) {
        findViewById(R.id.chatButton).setVisibility(visibility);
    }

    /**
     * The animation override comes after super has finished the activity, so it applies to the
     * closing transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
