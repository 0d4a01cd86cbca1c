/*
 * Shows two buttons for the testout entry screen. The beginner button restarts the app at the main
 * landing activity in a fresh task, while the advanced button opens the testout selection screen
 * and closes this one. Each button also has a touch listener that swaps its green background
 * between pressed and normal states, and it returns false so the click listener still fires.
 */
package com.SyleNex.lessons.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

/**
 * Entry point activity for the testout category.
 */
public class CAQuizHome extends CAActivity {

    private Button beginnerButton, advancedButton;

    @Override
    public void onAttachedToWindow() {
        // Reports the screen name to analytics before the window attachment is passed on to the
        // base class.
        CAAnalyticsUtility.sendScreenName(CAQuizHome.this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this slide animation replaces the default one for the finishing
        // activity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_out);
        beginnerButton = (Button) findViewById(R.id.buttonTestoutBeginner);
        advancedButton = (Button) findViewById(R.id.buttonTestoutAdvanced);
        beginnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CAQuizHome.this, NewMainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task,
                // this one included, so going back from the landing activity does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        beginnerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move show the pressed look, and any other action, such as up or cancel,
                // restores the normal background. Returning false leaves the event unconsumed, so
                // the click listener still runs.
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    beginnerButton.setBackgroundResource(R.drawable.button_green_pressed);
                }
                else {
                    beginnerButton.setBackgroundResource(R.drawable.button_green);
                }
                return false;
            }});

        advancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CAQuizHome.this, CAQuizSelection.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // Finishing here keeps this screen off the back stack behind the selection screen.
                finish();
            }
        });
        advancedButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    advancedButton.setBackgroundResource(R.drawable.button_green_pressed);
                }
                else {
                    advancedButton.setBackgroundResource(R.drawable.button_green);
                }
                return false;
            }});
    }
}
