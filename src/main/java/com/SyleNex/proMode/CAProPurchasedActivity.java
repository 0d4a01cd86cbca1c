/*
 * Shows the post-purchase congratulations screen, then hands off either to a welcome flow or back
 * to the caller. onCreate reads the payment id and validity from the extras, records that the
 * success message was shown and saves both values through savePurchaseHelpline. It also fills in
 * the heading, the message and the pro icon. Back and the learn button share one exit rule: a
 * verified phone finishes with RESULT_OK, and otherwise WelcomeScreen is opened once under request
 * 5252, whose OK result also finishes this screen with RESULT_OK.
 */
package com.SyleNex.proMode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.course.advanced.interview.WelcomeScreen;
import com.helloenglish.ielts.R;

import java.util.Locale;

/**
 * Congratulations will be shown inside this page after successful purchase of the Pro plan.
 */

public class CAProPurchasedActivity extends CAActivity {

    public TextView productTitle;
    /**
     * Taken from the extras in onCreate and passed on to WelcomeScreen; it stays null when the
     * extra is absent.
     */
    public String heading;

    /**
     * Set when WelcomeScreen is launched; once it is true, later back presses and learn clicks
     * return without action, so the welcome screen is not opened twice.
     */
    public boolean purchaseRequested = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the welcome flow closes this screen; any other result leaves it
        // open.
        if (requestCode == 5252 && resultCode == RESULT_OK) {
        	setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onBackPressed() {
        if(CAUtility.isPhoneVerified(getApplicationContext())) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.left_in,R.anim.right_out);
        }else{
            if(purchaseRequested){
                return;
            }

            purchaseRequested = true;

            Intent intent = new Intent(CAProPurchasedActivity.this, WelcomeScreen.class);
            intent.putExtra("product", CAUtility.getProProductName());
            intent.putExtra("heading",heading);
            startActivityForResult(intent, 5252);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_purchased);
        productTitle = findViewById(R.id.productTitle);
        // This title is overridden below when a non-empty heading extra is present.
        if(CAUtility.isJobsProTabEnable()){
            productTitle.setText(getString(R.string.helloenglish_jobspro_heading));
        }
        Bundle b = getIntent().getExtras();
        // Without extras, the payment details, message and pro icon keep their layout defaults and
        // no preference is written.
        if (b != null) {
            CAUtility.printBundle(b, "ProPurcssee");
            String paymentId = b.getString("paymentId");
            // When the extra is absent, validity defaults to 12 months, and it is inserted into
            // the welcome message.
            String validity = b.getString("validity", "12 months");

            Preferences.put(CAProPurchasedActivity.this, "IS_PRO_SUCCESS_MSG_SHOWN", true);
            CAUtility.savePurchaseHelpline(this, paymentId, validity);
            TextView messageText = (TextView) findViewById(R.id.msgText);

            if (b.containsKey("heading")) {
                heading = b.getString("heading");
                Log.d("ProPurcssee", "heading is " + heading);
            }
            if (!TextUtils.isEmpty(heading)) {
                productTitle.setText(heading);
            }
            String message = getString(R.string.welcome_pro);
            if (CAUtility.isJobsProTabEnable()) {
                message = getString(R.string.welcome_jobspro_new);
            }
            messageText.setText(String.format(Locale.US, message, validity));

            TextView paymentIdText = (TextView) findViewById(R.id.paymentId);
            paymentIdText.setText(paymentId);

            // The icon follows the stored pro flag, not the extras.
            if (Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) {
                findViewById(R.id.pro_icon).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.pro_icon).setVisibility(View.GONE);
            }
        }
        findViewById(R.id.learnButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Campaign users skip the phone check and finish straight away with RESULT_OK.
                if(CAUtility.isIELTSCompaign(getApplicationContext())) {
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }else if(CAUtility.isPhoneVerified(getApplicationContext())) {
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.left_in,R.anim.right_out);
                }else{
                    if(purchaseRequested){
                        return;
                    }

                    purchaseRequested = true;

                    Intent intent = new Intent(CAProPurchasedActivity.this, WelcomeScreen.class);
                    intent.putExtra("product", CAUtility.getProProductName());
                    intent.putExtra("heading",heading);
                    startActivityForResult(intent, 5252);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

            }
        });
    }
}
