package com.SyleNex.settings.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

/**
 * Start of a paid or certified test: TestCheckFragment asks the server whether a test is
 * available for this user (and product); when it is, Next walks through the rules, the device
 * requirements and the microphone check (each step enables Next when it is satisfied), and the
 * test then loads with the extras this screen got. Started with "openHome", leaving it goes to the
 * landing screen.
 */
public class PaidTestStartActivity extends CAFragmentActivity implements TestCheckFragment.SuccessCallActionListener, SetTitleListener {

    /** The kind of test asked for (the caller's TASK_TYPE), sent with the availability check. */
    public String type;
    public int step = 0;
    public TextView nextButton;
    public TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_test_start);
        type = String.valueOf(getIntent().getIntExtra("TASK_TYPE", 0));
        nextButton = (TextView) findViewById(R.id.next_button);
        titleText = (TextView) findViewById(R.id.titleText);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(step + 1);
            }
        });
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
        nextButton.setVisibility(View.VISIBLE);
        showStep(1);
    }

    /** Steps after the availability check (0); past the last one the test loads. */
    public void showStep(int next) {
        Fragment fragment;
        if (next == 1) {
            fragment = new TestRulesFragment();
        } else if (next == 2) {
            fragment = new TestNextRulesFragment();
        } else if (next == 3) {
            fragment = new TestRequirementCheckFragment();
        } else if (next == 4) {
            fragment = new TestMicrophoneCheckFragment();
        } else {
            Intent intent = new Intent(this, TestLoadingScreen.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            intent.putExtra("isSampleTest", false);
            intent.putExtra("testId", Preferences.get(getApplicationContext(), "TEST_ID", ""));
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            finish();
            return;
        }
        step = next;
        disableNextButton();
        fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    public void enableNextButton() {
        nextButton.setEnabled(true);
        nextButton.setAlpha(1f);
    }

    public void disableNextButton() {
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);
    }

    @Override
    public void setTitleText(int step) {
        String[] titles = getResources().getStringArray(R.array.test_step_titles);
        if (step >= 0 && step < titles.length) {
            titleText.setText(titles[step]);
        }
    }

    @Override
    public void handleError() {
        // TestCheckFragment shows the server's message; the user leaves with back.
    }

    @Override
    public void removeNextButton() {
        // The availability check moves on by itself.
        nextButton.setVisibility(View.GONE);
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
