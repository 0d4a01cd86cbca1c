/*
 * Shows what a test-out covers before it starts, then hands off to CAQuiz. onCreate reads the
 * Testout from the "quiz" extra and closes at once if it is missing. It shows either a generic
 * starting text or the test's own title, lesson range and description. startQuiz passes every
 * launch extra on to the quiz and finishes this page, so Back does not land here again.
 */
package com.SyleNex.lessons.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.database.entity.Testout;
import com.helloenglish.ielts.R;

/**
 * Confirms a test-out before it starts: what the test covers, how many questions it asks and
 * the mark that passes it. Start opens the test (CAQuiz) with the same extras.
 */
public class CAQuizConfirmStart extends CAActivity {

    public Testout testout;
    public boolean isStartingQuiz;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_confirm_start);
        Bundle extras = getIntent().getExtras();
        // getExtras() is null when the activity is launched without extras, so both that case and
        // a missing parcel end here.
        testout = extras != null ? (Testout) extras.getParcelable("quiz") : null;
        if (testout == null) {
            finish();
            return;
        }
        // extras cannot be null here, because a non-null testout could only come from it.
        isStartingQuiz = extras.getBoolean("IS_STARTING_QUIZ", false);

        TextView title = (TextView) findViewById(R.id.quiz_title);
        TextView description = (TextView) findViewById(R.id.quiz_description);
        // A Testout with id 0 gets the same generic text as an explicit IS_STARTING_QUIZ flag.
        if (isStartingQuiz || testout.getId() == 0) {
            title.setText(R.string.quiz_confirm_starting_title);
            description.setText(R.string.quiz_confirm_starting_description);
        } else {
            title.setText(testout.getTitle());
            // Format arguments in order: first lesson, last lesson, Testout.NUMBER_OF_SLIDES; the
            // test's description follows on a new line.
            description.setText(getString(R.string.quiz_confirm_description, testout.getStartLesson(), testout.getEndLesson(),
                    Testout.NUMBER_OF_SLIDES) + "\n" + testout.getDescription());
        }

        Button start = (Button) findViewById(R.id.quiz_start_button);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQuiz();
            }
        });
        findViewById(R.id.quiz_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void startQuiz() {
        Intent intent = new Intent(this, CAQuiz.class);
        // Copies every launch extra, IS_STARTING_QUIZ included, and then puts the parsed Testout
        // again under "quiz".
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("quiz", testout);
        startActivity(intent);
        // The slide-in transition is set after startActivity and finish, so it applies to this
        // switch.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
