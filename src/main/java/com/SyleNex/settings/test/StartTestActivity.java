package com.SyleNex.settings.test;

import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.app.CAFragmentActivity;
import com.helloenglish.ielts.R;

/**
 * Start of the certified test from deep links, the Pro screen and the result screen ("take it
 * again"): TestCheckFragment asks the server whether this user has a test available (the server
 * answers for the purchase); when one is, the requirements check opens with this screen's extras.
 */
public class StartTestActivity extends CAFragmentActivity implements TestCheckFragment.SuccessCallActionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_test_start);
        if (savedInstanceState == null) {
            TestCheckFragment fragment = new TestCheckFragment();
            fragment.setArguments(new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void moveToNextFragment() {
        Intent intent = new Intent(this, RequirementsActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }

    @Override
    public void handleError() {
        // TestCheckFragment shows the server's message; the user leaves with back.
    }

    @Override
    public void removeNextButton() {
        // This screen has no next button of its own.
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
