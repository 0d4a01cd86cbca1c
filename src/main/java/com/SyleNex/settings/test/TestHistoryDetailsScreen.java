/*
 * Shows the details of one EnglishTest passed in the "testData" extra: payment id, test id,
 * language, state, score and start time. The score row is filled only when a real score exists.
 * Both the on-screen back icon and the system back key finish the screen with a reverse slide
 * animation.
 */
package com.SyleNex.settings.test;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.EnglishTest;
import com.helloenglish.ielts.R;

public class TestHistoryDetailsScreen extends CAActivity {

    public RelativeLayout rootLayout, backButton;
    public TextView paymentIdView, testIdView, languageView, testStateView, testScoreView, createdAtView;
    public LinearLayout scoreLayout;

    public Typeface typeface;
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reports the screen name for analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out transition is applied after super.onBackPressed, so it plays as the
        // activity finishes.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details_screen);
        rootLayout = (RelativeLayout) findViewById(R.id.rootView);
        paymentIdView = (TextView) findViewById(R.id.paymentId_text);
        testIdView = (TextView) findViewById(R.id.testId_text);
        languageView = (TextView) findViewById(R.id.language_text);
        testStateView = (TextView) findViewById(R.id.testState_text);
        testScoreView = (TextView) findViewById(R.id.testScore_text);
        createdAtView = (TextView) findViewById(R.id.createdAt_text);

        scoreLayout = (LinearLayout) findViewById(R.id.scoreLayout);

        backButton = (RelativeLayout) findViewById(R.id.backIcon);

        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        // The condensed font is applied to every text view under rootLayout before any text is
        // filled in.
        CAUtility.setFontToAllTextView(this, rootLayout, typeface);
        // If the extra is missing, every field keeps its layout text.
        EnglishTest englishTest = getIntent().getParcelableExtra("testData");
        if (englishTest != null) {
            paymentIdView.setText(englishTest.getPaymentId());
            testIdView.setText(englishTest.getTestId());
            languageView.setText(englishTest.getLanguage());
            testStateView.setText(englishTest.getTestState());
            // A score of -1 means no score. For example, -1 becomes "-1", which fails the check,
            // so scoreLayout keeps its layout visibility.
            String score = String.valueOf(englishTest.getScore());
            if(CAUtility.isValidString(score) && !"-1".equals(score)) {
                testScoreView.setText(score);
                scoreLayout.setVisibility(View.VISIBLE);
            }
            createdAtView.setText(englishTest.getStartedOn());
        }

        setupBackButton();
    }

    public final void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the icon plays the same exit animation as the
                // system back key.
                onBackPressed();
            }
        });
    }
}
