package com.SyleNex.premium;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import java.util.Locale;

/**
 * Tells the user that the Pro plan they bought ("productTitle", "validity", "paymentId") is now
 * active. It is shown once per purchase: IS_PRO_SUCCESS_MSG_SHOWN is set here and cleared by the
 * purchase screens. Continue or back returns RESULT_OK to the screen that opened it.
 */
public class CAGeneralProPlanPurchasedActivity extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_pro_plan_purchased);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Preferences.put(this, "IS_PRO_SUCCESS_MSG_SHOWN", true);
            String title = extras.getString("productTitle", "");
            String validity = extras.getString("validity", "12 months");
            ((TextView) findViewById(R.id.heading)).setText(title);
            ((TextView) findViewById(R.id.msgText)).setText(String.format(Locale.US, getString(R.string.welcome_pro_plan), title, validity));
            ((TextView) findViewById(R.id.paymentId)).setText("Payment ID: " + extras.getString("paymentId"));
        }
        findViewById(R.id.continueButtonLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
