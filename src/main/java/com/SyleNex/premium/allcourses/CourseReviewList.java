/*
 * A full-screen list of course reviews, filled on creation from the static
 * FragmentCourseDetails.reviewArray. showReviews builds the adapter and a vertical layout manager
 * on its first call and only refreshes the data after that, then hides the progress bar. Back
 * navigation, from the icon or the system, plays a left-in, right-out transition.
 */
package com.SyleNex.premium.allcourses;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

import org.json.JSONArray;

public class CourseReviewList extends CAActivity {
    public RecyclerView courseList;
    public CourseReviewAdapter adapter;

    public final void showReviews(JSONArray reviewArray) {

        if (adapter != null) {
            adapter.refreshList(reviewArray);
        } else {
            // Passing this activity makes the adapter use its vertical, full-text layout, since it
            // checks whether the host is a CourseReviewList.
            adapter = new CourseReviewAdapter(this, reviewArray);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            courseList.setLayoutManager(mLayoutManager);
            courseList.setAdapter(adapter);
        }
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set right after super.onBackPressed() so the closing animation replaces the default one.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_details_list);
        courseList = (RecyclerView) findViewById(R.id.courseList);
        ((TextView)findViewById(R.id.title)).setText("Top reviews");
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showReviews(FragmentCourseDetails.reviewArray);
    }
}
