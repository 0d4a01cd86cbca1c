/*
 * Shows a list of resume page images, passed in through intent extras, as swipeable pages in a
 * CAViewPager, with one ResumePageFragment per path. onCreate reads the paths and the start index,
 * then builds the inner adapter, which also listens for page changes and keeps the "Page n/total"
 * title current. Paging can be switched off and on through swipeState. Leaving by the back icon or
 * by the back key plays the same slide-out animation.
 */
package com.SyleNex.course.advanced.list.resumeservice;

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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

public class ResumeServiceViewActivity extends CAFragmentActivity implements SwipeListener {

    public CAViewPager viewPager;
    public ResumePagerAdapter pagerAdapter;
    public ArrayList<String> imagePaths;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Index of the page to open first, from the "itemPosition" extra; it stays 0 when there are no
     * extras.
     */
    public int currentPosition = 0;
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
        // Runs after the default back handling so the exit uses the left-in/right-out slide; the
        // back icon's click also routes here to get the same animation.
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
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // receives the tap.
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

       firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        if(firebaseAnalytics!=null){
            firebaseAnalytics.logEvent("ResumeServiceViewActivity",null);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "imagePath" list is required: its size is read below without a null check, and
            // the adapter's page count comes from it.
            imagePaths = bundle.getStringArrayList("imagePath");
            currentPosition = bundle.getInt("itemPosition");

        }

        // Only a start on the first page is titled here; for any other start index, setCurrentItem
        // below fires onPageSelected, which sets the title instead.
        if(currentPosition==0){
            if(imagePaths.size()>1){
                titleText.setText("Page "+(currentPosition+1)+"/"+imagePaths.size());
            }else{
                titleText.setText("View resume");
            }
        }

        // Keeps up to four pages on each side of the current one alive, so nearby pages are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new ResumePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);

    }

    @Override
    public void swipeState(boolean isEnabled) {
        // Turns swiping between pages on or off in the pager, as requested through SwipeListener.
        viewPager.setPagingEnabled(isEnabled);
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
            // Builds a new fragment on each call and passes it only that page's image path under
            // "imagePath".
            Fragment fragment = new ResumePageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("imagePath", imagePaths.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With a single image, the title is left as onCreate set it; otherwise position 2 of 5
            // paths shows "Page 3/5".
            if(imagePaths.size()>1){
                titleText.setText("Page "+(position+1)+"/"+imagePaths.size());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
