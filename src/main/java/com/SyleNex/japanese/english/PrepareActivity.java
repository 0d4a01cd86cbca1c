package com.SyleNex.japanese.english;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

/**
 * A short "getting your course ready" screen shown after choosing the Gujarati, Punjabi or Oriya
 * course. It returns RESULT_OK when the user continues, which lets the course screen go on
 * (request 890 in LanguageSelectionFragment).
 */
public class PrepareActivity extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare);
        findViewById(R.id.prepareContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CAAnalyticsUtility.sendEvent("InitialScreens", "PrepareScreenContinued", "");
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
    }
}
