/*
 * Shows sample resume pages as images in a swipeable pager and titles them "Page n/total". It
 * works like the plain resume viewer, but each page fragment also gets an isSampleResume flag and
 * the organization from the extras. onCreate reads the paths, the start index and the
 * organization, then builds one adapter that both supplies pages from the shared imagePaths list
 * and listens for page changes to update the title. swipeState lets swiping be turned on or off.
 */
package com.SyleNex.course.advanced.resume;

import android.os.Bundle;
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
import com.helloenglish.ielts.R;

import java.util.ArrayList;

public class SampleResumeViewActivity extends CAFragmentActivity implements SwipeListener {

    public CAViewPager pager;
    public ResumePagerAdapter adapter;
    /**
     * Taken from the "imagePath" extra and stays null when the intent has no extras; it sets the
     * page count and each page's path.
     */
    public ArrayList<String> imagePaths;
    public RelativeLayout backIcon;
    public TextView titleView;

    public int position = 0;
    /**
     * Read as a string from the "organization" extra and null if absent; it is passed unchanged to
     * every page fragment.
     */
    public String organization;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so leaving slides out with left_in/right_out.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_resume_new);

        pager = (CAViewPager) findViewById(R.id.pager);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        titleView = (TextView) findViewById(R.id.title);

        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the icon to 70% while pressed or moving and restores it on any other
                // action.
                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                // Not consuming the touch lets the click listener below still run.
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePaths = extras.getStringArrayList("imagePath");
            this.position = extras.getInt("itemPosition");
            if (extras.containsKey("organization")) {
                organization = extras.getString("organization");
            }
        }

        // Only start index 0 is titled here, e.g. "Page 1/4" for 4 paths or "Resume sample" for
        // one, which then stays because onPageSelected ignores single-page lists.
        if (position == 0) {
            if (imagePaths.size() > 1) {
                titleView.setText("Page " + (position + 1) + "/" + imagePaths.size());
            } else {
                titleView.setText("Resume sample");
            }
        }
        adapter = new ResumePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Registered before setCurrentItem so a nonzero start index reaches onPageSelected and
        // gets its "Page n/total" title.
        pager.addOnPageChangeListener(adapter);
        pager.setCurrentItem(this.position);
    }


    @Override
    public void swipeState(boolean enable) {
        // Passes the flag straight to the pager's setPagingEnabled.
        pager.setPagingEnabled(enable);
    }

    public class ResumePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public ResumePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count always matches the number of paths in the shared list.
            return imagePaths.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built whenever the pager needs this index, with its path, the
            // sample flag set to true and the organization.
            Fragment fragment = new ResumePageFragment();
            Bundle args = new Bundle();
            args.putString("imagePath", imagePaths.get(position));
            args.putBoolean("isSampleResume", true);
            args.putString("organization", organization);
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Uses a one-based label, e.g. index 1 of 4 paths shows "Page 2/4".
            if (imagePaths.size() > 1) {
                titleView.setText("Page " + (position + 1) + "/" + imagePaths.size());
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
