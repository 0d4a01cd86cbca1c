/*
 * Thanks the user after a gold purchase. It paints the heading and the continue label with a gold
 * gradient and saves the payment id and validity from the launching intent. Continue and back
 * behave the same way. With a verified phone they finish with RESULT_OK. Without one they open
 * WelcomeScreen once for request code 5252, and an OK result from it finishes this screen with
 * RESULT_OK as well.
 */
package com.SyleNex.goldMode;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.course.advanced.interview.WelcomeScreen;
import com.helloenglish.ielts.R;

import java.util.Locale;

/*
* This activity will show a message that you are now gold user.
* */

public class CAGoldPostPurchaseActivity extends CAActivity {
    /**
     * Stops WelcomeScreen from being opened twice. Nothing shown resets it, so after WelcomeScreen
     * returns without OK, later presses do nothing while the phone is still unverified.
     */
    public boolean welcomeLaunched = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the WelcomeScreen request (5252) with RESULT_OK closes this screen; any other
        // result leaves it open.
        if(requestCode == 5252 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onBackPressed() {
        // A verified phone skips WelcomeScreen and returns straight to the caller with RESULT_OK.
        if (CAUtility.isPhoneVerified(getApplicationContext())) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            if (welcomeLaunched) return;
            welcomeLaunched = true;
            Intent intent = new Intent(CAGoldPostPurchaseActivity.this, WelcomeScreen.class);
            intent.putExtra("product", "HelloEnglishGold");
            startActivityForResult(intent, 5252);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_post_purchase);

        TextView heading = (TextView) findViewById(R.id.heading);
        // The gradient runs from x 0 to the measured text width and from y 0 to the text size, so
        // its three colours spread across the heading text; CLAMP repeats the end colours beyond
        // that span.
        float width = heading.getPaint().measureText(heading.getText().toString());
        Shader textShader = new LinearGradient(0, 0, width, heading.getTextSize(),
                new int[]{
                        Color.parseColor("#E0AA3E"),
                        Color.parseColor("#F9F295"),
                        Color.parseColor("#B88A44"),}, null, Shader.TileMode.CLAMP);
        heading.getPaint().setShader(textShader);

        // Without extras, no preference or helpline data is saved, and the message and payment-id
        // views keep their layout text.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String paymentId = extras.getString("paymentId");
            // A missing "validity" extra falls back to "12 months"; that value is stored and put
            // into the welcome_gold format string.
            String validity = extras.getString("validity", "12 months");
            // Records that the gold success message has been shown.
            Preferences.put(this, "IS_GOLD_SUCCESS_MSG_SHOWN", true);
            CAUtility.saveGoldPurchaseHelpline(this, paymentId, validity);
            TextView msgText = (TextView) findViewById(R.id.msgText);
            String msg = getString(R.string.welcome_gold);
            msgText.setText(String.format(Locale.US, msg, validity));
            TextView paymentIdTextView = (TextView) findViewById(R.id.paymentId);
            paymentIdTextView.setText("Payment ID: " + paymentId);
        }
        TextView continueButton = (TextView) findViewById(R.id.continueButton);
        View layout = findViewById(R.id.continueButtonLayout);
        // Uses the same verified-or-WelcomeScreen choice as onBackPressed, sharing the
        // welcomeLaunched guard with it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CAUtility.isPhoneVerified(getApplicationContext())) {
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                } else {
                    if (welcomeLaunched) return;
                    welcomeLaunched = true;
                    Intent intent = new Intent(CAGoldPostPurchaseActivity.this, WelcomeScreen.class);
                    intent.putExtra("product", "HelloEnglishGold");
                    startActivityForResult(intent, 5252);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });
        // The label's text and size are only final after layout, so the gradient is built here.
        // The listener is never removed, so it is rebuilt on every layout pass.
        continueButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float width = continueButton.getPaint().measureText(continueButton.getText().toString());
                Shader textShader = new LinearGradient(0, 0, width, continueButton.getTextSize(),
                        new int[]{
                                Color.parseColor("#E0AA3E"),
                                Color.parseColor("#F9F295"),
                                Color.parseColor("#B88A44"),}, null, Shader.TileMode.CLAMP);
                continueButton.getPaint().setShader(textShader);
            }
        });
    }
}
