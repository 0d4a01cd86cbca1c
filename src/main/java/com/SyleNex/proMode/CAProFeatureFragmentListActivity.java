package com.SyleNex.proMode;

import android.os.Bundle;

import com.SyleNex.app.CAFragmentActivity;
import com.helloenglish.ielts.R;

/**
 * The Pro plan's feature list and checkout (CAProFeatureListFragment) as a screen of its own; the
 * caller's extras ("calledFrom", "asGift", "isCalledFromActivity", ...) are the fragment's
 * arguments, and its RESULT_OK after a purchase goes back to the caller.
 */
public class CAProFeatureFragmentListActivity extends CAFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_plans);
        if (savedInstanceState == null) {
            CAProFeatureListFragment fragment = new CAProFeatureListFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
