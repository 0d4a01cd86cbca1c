/*
 * Lets the user see their current level and open a popup to change it. onResume reads the level
 * from preferences, clamps it to the number of lessons in the current course, and shows it in a
 * read-only field. Tapping the level row, the edit text or the edit icon shows the loading overlay
 * and opens ResetLevelPopup with the current level. When the popup closes, onResume hides the
 * overlay and re-reads the level, so the field shows any change.
 */
package com.SyleNex.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

public class ResetMyCurrentLevel  extends CAActivity{
    EditText levelValueText;
    ImageView editButton;
    TextView editTextView;
    LinearLayout levelLayout;
    RelativeLayout loadingLayout;
    RelativeLayout backIcon;
    /**
     * Starts at 1 but is replaced on every onResume; it is the value passed to the popup.
     */
    int currentLevel = 1;

    /**
     * Shows the loading overlay before the popup opens; it stays up until onResume hides it on
     * return.
     */
    private void showLevelPopup() {
        loadingLayout.setVisibility(View.VISIBLE);
        Intent intent = new Intent(ResetMyCurrentLevel.this, ResetLevelPopup.class);
        intent.putExtra("currentLevel", currentLevel);
        startActivity(intent);
        overridePendingTransition(R.anim.unlimited_practice_popup_in, R.anim.unlimited_practice_popup_out);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_my_current_level);
        backIcon = findViewById(R.id.backIcon);
        editButton = findViewById(R.id.edit_button);
        levelValueText =  findViewById(R.id.levelValtext);
        editTextView =  findViewById(R.id.editTV);
        levelLayout =  findViewById(R.id.levelLL);
        loadingLayout =  findViewById(R.id.loading_layout);
        levelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelPopup();

            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // An empty listener still makes the overlay consume taps, so the rows beneath it cannot be
        // tapped while it is visible.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelPopup();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelPopup();

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        loadingLayout.setVisibility(View.GONE);
        currentLevel =    Preferences.get(getApplicationContext(), "USER_CURRENTDAY", 1);
        int courseId = Defaults.getInstance(getApplicationContext()).courseId;
        int totalNoOfLesson = Lesson.getNumberOfLessons(courseId, 0);
        // Clamps the stored day to the course's lesson count, e.g. a stored 40 with 30 lessons
        // shows 30.
        if(currentLevel > totalNoOfLesson){
            currentLevel = totalNoOfLesson;
        }
        Log.d("HWReset", "currentDay is " + currentLevel);
        // Runs after the clamp, so a course with 0 lessons still shows level 1 rather than 0.
        if(currentLevel == 0){
            currentLevel += 1;
        }
        levelValueText.setText("" + currentLevel);
        // The field is display only; the level is changed through the popup.
        levelValueText.setFocusable(false);
        levelValueText.setEnabled(false);
    }
}
