package com.SyleNex.settings.test;

import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

/**
 * Start of a paid or certified test: TestCheckFragment asks the server whether a test is
 * available for this user (and product); when it is, the requirements check opens with the
 * extras this screen got. Started with "openHome", leaving it goes to the landing screen.
 */
public class PaidTestStartActivity extends CAFragmentActivity implements TestCheckFragment.SuccessCallActionListener {

    /** The kind of test asked for (the caller's TASK_TYPE), sent with the availability check. */
    public String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_test_start);
        type = String.valueOf(getIntent().getIntExtra("TASK_TYPE", 0));
        if (savedInstanceState == null) {
            TestCheckFragment fragment = new TestCheckFragment();
            Bundle arguments = new Bundle();
            arguments.putString("product", getIntent().getStringExtra("product"));
            fragment.setArguments(arguments);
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
        if (getIntent().getBooleanExtra("openHome", false)) {
            Intent home = new Intent(this, NewMainActivity.class);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(home);
            finish();
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
