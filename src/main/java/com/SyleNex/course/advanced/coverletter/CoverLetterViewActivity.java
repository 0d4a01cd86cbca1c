/*
 * Pages through the images of a cover letter, one CoverLetterPageFragment per image, inside a
 * CAViewPager. onCreate reads the image paths and the starting page from the intent, sets the
 * title, and installs a single ResumePagerAdapter as both the pager's adapter and its page change
 * listener, so the "Page n/m" title follows the visible page. swipeState, from SwipeListener, lets
 * callers turn paging on and off.
 */
package com.SyleNex.course.advanced.coverletter;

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
import com.SyleNex.course.advanced.resume.CAViewPager;
import com.SyleNex.course.advanced.resume.SwipeListener;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

public class CoverLetterViewActivity extends CAFragmentActivity implements SwipeListener {

    public RelativeLayout backIcon;
    public TextView titleView;
    public CAViewPager pager;
    /**
     * Zero-based index of the page shown first; stays 0 when the intent gives none.
     */
    public int pagePosition = 0;
    /**
     * Filled only from the "imagePath" extra; the title logic and the adapter read its size, so it
     * must be set before they run.
     */
    public ArrayList<String> imagePaths;
    public ResumePagerAdapter pagerAdapter;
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
        pager = (CAViewPager) findViewById(R.id.pager);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        titleView = (TextView) findViewById(R.id.title);

        // Dims the back icon while pressed or dragged and restores it otherwise; returning false
        // keeps the click listener working.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1);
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
            pagePosition = bundle.getInt("itemPosition", 0);
        }

        // Only the first-page case is titled here; for any other start page the title is set when
        // setCurrentItem below reports the selected page. A single image gets the plain "Cover
        // letter" title, several get e.g. "Page 1/3".
        if (pagePosition == 0) {
            if (imagePaths.size()>1) {
                titleView.setText("Page " + (pagePosition + 1) + "/" + imagePaths.size());
            } else {
                titleView.setText("Cover letter");
            }
        }

        pagerAdapter = new ResumePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The listener is added before setCurrentItem so that moving to a non-zero start page
        // fires onPageSelected and sets the title.
        pager.addOnPageChangeListener(pagerAdapter);
        pager.setCurrentItem(pagePosition);

    }

    @Override
    public void swipeState(boolean isEnabled) {
        pager.setPagingEnabled(isEnabled);
    }


    /**
     * Builds a fresh fragment for each position on demand and also updates the title when the
     * selected page changes.
     */
    public class ResumePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public ResumePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

        }

        @Override
        public int getCount() {

            return imagePaths.size();
        }


        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new CoverLetterPageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("imagePath", imagePaths.get(position));
            bundle.putBoolean("isSampleResume", true);
            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (imagePaths.size() > 1) {
                titleView.setText("Page " + (position + 1) + "/" + imagePaths.size());

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


}
