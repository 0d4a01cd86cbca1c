/*
 * Shows a start screen for a test-out quiz and opens that quiz when its button is tapped, using
 * the test id passed in the launching intent. A tap leads to startTest. It may first unzip the
 * test's starting lesson on a background thread and record the unzipped range before it reaches
 * openQuiz. Otherwise it goes straight to openQuiz. openQuiz loads the test again off the UI
 * thread and replaces this screen with the quiz screen.
 */
package com.SyleNex.tasks.testout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.quiz.CAQuiz;
import com.helloenglish.ielts.R;

import java.util.HashMap;

public class TaskTestOutStartScreen extends CAActivity {

    public Button startButton;

    /**
     * Holds -1 until onCreate reads the intent, and the click handler ignores taps while the value
     * is below zero.
     */
    public int testId                      = -1;

    public final void setupClickListener() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (testId > -1)
                    startTest();
            }
        });
    }

    public final void startTest() {
        final Testout testout = Testout.getTestout(testId, 0);
        if (CAUtility.isPackageZipExists(getApplicationContext(), 1, 25)) {
            // The unzip happens only when the package archive exists and the test's start lesson
            // has not been unzipped yet. Every other case, including a test that is not found,
            // goes straight to openQuiz.
            if(testout != null && !CAUtility.isAlreadyUnzip(testout.getStartLesson())) {
                startButton.setText("Preparing test...");
                // Disabling the button stops a second tap from starting another unzip while this
                // one runs.
                startButton.setEnabled(false);
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if(CAUtility.isActivityDestroyed(TaskTestOutStartScreen.this))
                            return;
                        int[] seek = CAUtility.lessonUnzip(getApplicationContext(), testout.getStartLesson(), null);
                        // The unzip can take a long time, so the activity is checked again before
                        // its result is used.
                        if(CAUtility.isActivityDestroyed(TaskTestOutStartScreen.this))
                            return;
                        HashMap<String, Integer> info = new HashMap<>();
                        info.put("isDownload", 1);
                        // seek holds the start and end indices returned by the unzip. They are
                        // stored together with the download flag so the main screen's package
                        // status reflects this unzip.
                        info.put("startIndex", seek[0]);
                        info.put("endIndex", seek[1]);
                        NewMainActivity.addPackageStatus(info);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(CAUtility.isActivityDestroyed(TaskTestOutStartScreen.this))
                                    return;
                                openQuiz();
                            }
                        });
                    }
                });
            } else
            {
                openQuiz();
            }
        } else {
            openQuiz();
        }
    }

    public final void openQuiz() {
        (new Thread(new Runnable() {
            public void run() {
                // The test is loaded by id on this worker thread. When no test matches, the thread
                // ends and this screen stays open.
                final Testout testout = Testout.getTestout(testId, 0);
                if(testout == null) {
                    return;
                }

                // refreshSlides runs here, off the UI thread, before the object is placed in the
                // intent.
                testout.refreshSlides();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent quizIntent      = new Intent(TaskTestOutStartScreen.this, CAQuiz.class);
                        quizIntent.putExtra("oldUI", true);
                        quizIntent.putExtra("quiz", testout);
                        startActivity(quizIntent);
                        // Finishing removes the start screen, so going back from the quiz does not
                        // return here.
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
            }
        })).start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        //Analytics
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide animation used when the quiz opens.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_test_out_start_screen);

        // getInt yields 0 when EXTRA_TEST is absent, and 0 passes the click guard.
        testId = getIntent().getExtras().getInt("EXTRA_TEST");

        startButton = ((Button) findViewById(R.id.startTest));

        setupClickListener();
    }
}
