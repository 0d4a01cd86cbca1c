/*
 * Activity for the initial assessment screen, whose heading is filled with the configured short
 * name. Its button opens the quiz start-confirmation screen with an initial testout quiz built for
 * the configured course.
 */
package com.SyleNex.settings.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.lessons.quiz.CAQuizConfirmStart;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

/**
 * A class that show testout screen
 *
 */
public class TakeInitialTestout extends CAActivity {
    public Button takeAssessmentButton;
    public TextView headingView;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The screen name is sent to analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_initial_testout);

        headingView = (TextView) findViewById(R.id.startup_screen_6_b2b_heading);

        takeAssessmentButton = (Button) findViewById(R.id.takeAssessment);

        String shortName = Defaults.getInstance(getApplicationContext()).shortName;
        // The heading resource is a format pattern, and the short name fills its placeholder.
        headingView.setText(String.format(getResources().getString(R.string.startup_screen_6_b2b_heading), shortName));

        takeAssessmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInitialQuiz();
            }
        });
    }

    /**
     * Quiz utilities are initialised first, then a Testout for the configured course id is passed
     * under "quiz" along with the IS_STARTING_QUIZ flag. FLAG_ACTIVITY_CLEAR_TOP reuses an
     * existing CAQuizConfirmStart in the task and removes any activities above it.
     */
    public final void startInitialQuiz() {
        CAQuizUtility.initQuizUtility(this);
        Bundle args = new Bundle();
        args.putBoolean("IS_STARTING_QUIZ", true);
        int courseId = Defaults.getInstance(getApplicationContext()).courseId;
        Testout q = new Testout(0, 0, -1, courseId, 0);
        args.putParcelable("quiz", q);
        Intent intent = new Intent(TakeInitialTestout.this, CAQuizConfirmStart.class);
        intent.putExtras(args);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

}
