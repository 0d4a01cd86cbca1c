/*
 * Shows a confirmation screen asking whether to end a test, reusing the shared alert_dialog layout
 * and setting its title and both button labels in code. "Continue" builds an intent for
 * TeachersFragment, starts it and closes this screen, while "End" only closes it. The screen name
 * goes to analytics once the window is attached.
 */
package com.SyleNex.teachers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

public class CATeacherDialogActivity extends CAActivity {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        TextView title = (TextView) findViewById(R.id.titleText);
        TextView negativeButton = (TextView) findViewById(R.id.negativeButton);
        TextView positiveButton = (TextView) findViewById(R.id.positiveButton);

        // These hard-coded texts replace whatever the layout holds. The layout must provide all
        // three ids, or these calls fail on a null view.
        title.setText("Do you want to end test?");
        negativeButton.setText("Continue");
        positiveButton.setText("End");

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CATeacherDialogActivity.this, TeachersFragment.class);
                startActivity(intent);
                finish();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
