/*
 * Shows a resume's page images in a swipeable CAViewPager, one ResumeCommentPageFragment per page,
 * and gives each fragment its image path and that page's comments. onCreate reads the paths, the
 * start index and the resume id from intent extras. It looks up a Resume with Resume.get and turns
 * the Resume's comments JSON into pageComments, one entry per page, before it builds the adapter.
 * The inner adapter serves the fragments and, as the page listener, keeps the "Page n/total" title
 * current. swipeState switches paging off and on.
 */
package com.SyleNex.course.advanced.resume;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.database.entity.Resume;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeCommentViewActivity extends CAFragmentActivity implements SwipeListener {

    public CAViewPager viewPager;
    public ResumePagerAdapter pagerAdapter;
    public ArrayList<String> imagePaths;
    /**
     * Holds one entry per resume page, in page order: the page's JSON comment array, or the string
     * "[]" when that page has none.
     */
    public JSONArray pageComments;
    public int currentPosition = 0;

    public String resumeId;

    public RelativeLayout backIcon;
    public TextView titleText;

    @Override
    public void onAttachedToWindow() {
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
        setContentView(R.layout.activity_view_resume_new);
        viewPager = (CAViewPager) findViewById(R.id.pager);

        backIcon = findViewById(R.id.backIcon);
        titleText = (TextView) findViewById(R.id.title);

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
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePaths = bundle.getStringArrayList("imagePath");
            currentPosition = bundle.getInt("itemPosition");
            resumeId = bundle.getString("resumeId");
        }

        // Other start indexes get their title from onPageSelected when setCurrentItem runs below.
        if(currentPosition==0){
            if(imagePaths.size()>1){
                titleText.setText("Page "+(currentPosition+1)+"/"+imagePaths.size());
            }else{
                titleText.setText("Resume Feedback");
            }
        }
        pageComments = new JSONArray();
        // finish() only schedules the close; the rest of onCreate still runs and sets up the pager
        // with an empty pageComments.
        if("-1".equals(resumeId)) {
            finish();
        } else {
            Resume resume0 = Resume.get(resumeId);
            String comments = resume0.getComments();
            int totalPages = resume0.getTotalPages();
            try {
                // Collect the comments of each page; pages without comments get "[]"
                JSONObject commentsJson = new JSONObject(comments != null ? comments : "{}");
                for (int i = 0; i < totalPages; i++) {
                    String key = "page_" + (i + 1);
                    if(commentsJson.has(key)) {
                        JSONArray commentsJsonArray = commentsJson.getJSONArray(key);
                        pageComments.put(commentsJsonArray);
                    } else {
                        pageComments.put("[]");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("ResumeReviewed", "jsonArray = "+pageComments);
        }


        // Keeps up to four neighbouring pages on each side alive.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new ResumePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Added before setCurrentItem so that a nonzero start index triggers onPageSelected and
        // sets its title.
        viewPager.addOnPageChangeListener(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void swipeState(boolean isEnabled) {
        // Enables or disables swiping through CAViewPager, as requested through SwipeListener.
        viewPager.setPagingEnabled(isEnabled);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class ResumePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public ResumePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ResumeCommentPageFragment();
            Bundle bundle = new Bundle();

            // The bounds checks let the image list and pageComments differ in length: with three
            // images but two resume pages, the third fragment gets no "alpha" argument.
            if(imagePaths.size() > position) {
                bundle.putString("imagePath", imagePaths.get(position));
            }
            if(pageComments != null && (pageComments.length() > position)) {
                try {
                    // "alpha" carries the page's comments as JSON text; the "[]" placeholder
                    // string and an empty array both give "[]" here.
                    bundle.putString("alpha", pageComments.get(position).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A single image keeps the title set in onCreate; index 0 of 4 paths gives "Page 1/4".
            if(imagePaths.size()>1){
                titleText.setText("Page "+(position+1)+"/"+imagePaths.size());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
