/*
 * Shows one resume comment in full, taken from the "commentText" intent extra, in a text view that
 * scrolls by itself. The back icon dims while pressed and leaves with the same slide animation as
 * the back key.
 */
package com.SyleNex.course.advanced.resume;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

public class ResumeCommentDetailsActivity extends CAActivity {

    public TextView commentText;
    public RelativeLayout backIcon;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out after the default back handling; the back icon's click calls this
        // too.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_comment_details);
        commentText = findViewById(R.id.commentText);
        backIcon = findViewById(R.id.backIcon);

        Bundle bundle = getIntent().getExtras();
        // Without the extra, the text view keeps whatever text the layout gives it.
        if(bundle != null && bundle.containsKey("commentText"))
        {
            commentText.setText(bundle.getString("commentText"));
        }
        // ScrollingMovementMethod lets a long comment scroll inside the text view itself.
        commentText.setMovementMethod(new ScrollingMovementMethod());


        // Dim the back icon while it is pressed
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                // Not consuming the touch lets the click listener below still fire.
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
