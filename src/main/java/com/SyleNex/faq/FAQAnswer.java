/*
 * Shows one FAQ question and its answer, both passed in through intent extras. The back button
 * opens NewMainActivity, while the back icon acts like the system back key.
 */
package com.SyleNex.faq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

public class FAQAnswer extends CAActivity {
    public static final String EXTRA_QUESTION = "QUESTION";
    public static final String EXTRA_ANSWER = "ANSWER";
    private TextView questionView;
    private TextView answerView;
    private Button backButton;

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqanswer);

        // The extras bundle must be present. A missing question or answer key just leaves that
        // text empty.
        Bundle extras = getIntent().getExtras();
        questionView = findViewById(R.id.question);
        answerView = findViewById(R.id.answer);
        backButton = findViewById(R.id.backButton);
        questionView.setText(extras.getString(EXTRA_QUESTION));
        answerView.setText(extras.getString(EXTRA_ANSWER));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent main = new Intent(FAQAnswer.this, NewMainActivity.class);
                // If NewMainActivity is already in the task, every activity above it, including
                // this one, is cleared rather than a new copy being stacked on top.
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
