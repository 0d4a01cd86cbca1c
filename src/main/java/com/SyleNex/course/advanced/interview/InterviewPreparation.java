/*
 * Shows the interview-preparation course's title and description. When the course has a link, a
 * FAQs button opens that link with a "faqs" title. The course comes from the "courseObject" extra,
 * else from PremiumCourse.get("interview_prep"); with neither, the screen closes before any view
 * is filled.
 */
package com.SyleNex.course.advanced.interview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.database.entity.PremiumCourse;
import com.helloenglish.ielts.R;

/**
 * The interview-preparation course ("courseObject", or the course named "interview_prep"): its
 * title and description, and its questions and answers in FAQs (the course's link).
 */
public class InterviewPreparation extends CAFragmentActivity {

    public PremiumCourse course;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_preparation);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("courseObject")) {
            course = extras.getParcelable("courseObject");
        }
        if (course == null) {
            // The stored course is also used when the extra is present but holds null.
            course = PremiumCourse.get("interview_prep");
        }
        if (course == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.title)).setText(course.courseTitle);
        ((TextView) findViewById(R.id.courseDescription)).setText(course.courseDescription);
        ((RelativeLayout) findViewById(R.id.backIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View faqs = findViewById(R.id.faqButton);
        // A null or empty hyperLink hides the button, so its listener below can only run with a
        // non-empty link.
        faqs.setVisibility(course.hyperLink == null || course.hyperLink.isEmpty() ? View.GONE : View.VISIBLE);
        faqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InterviewPreparation.this, FAQs.class);
                intent.putExtra("url", course.hyperLink);
                // The FAQs screen gets its title from the string resource, not from the course.
                intent.putExtra("title", getString(R.string.faqs));
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse animation pairs with the right_in/left_out used when screens open.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
