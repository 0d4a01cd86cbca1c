/*
 * Shows a list of resume page images in a swipeable pager, one page fragment per path, with a
 * "Page n/total" title. onCreate reads the path list and the start index from the intent extras.
 * It builds the adapter over the shared imagePaths list and registers that same adapter as the
 * page-change listener, so the title follows the visible page. swipeState passes an on/off flag
 * for swiping to the pager, and the back icon dims while pressed and leaves through onBackPressed.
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

public class ResumeViewActivity extends CAFragmentActivity implements SwipeListener {

    public CAViewPager pager;
    public ResumePagerAdapter adapter;
    /**
     * Set only from the "imagePath" extra; the page count and each page's path come from this
     * list, and it stays null when the intent has no extras.
     */
    public ArrayList<String> imagePaths;
    public RelativeLayout backIcon;

    /**
     * Start page index from the "itemPosition" extra; Bundle.getInt gives 0 when the key is
     * absent.
     */
    public int position = 0;
    public TextView titleView;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the closing screen uses the left_in/right_out slide animations.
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
                // Dims the icon to 70% while the finger is down or moving and restores it on up or
                // cancel.
                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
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
        }

        // Only start index 0 is titled here; for 3 paths this gives "Page 1/3", and a single path
        // gives "View resume", which stays since onPageSelected only retitles when there are
        // several pages.
        if (position == 0) {
            if (imagePaths.size() > 1) {
                titleView.setText("Page " + (position + 1) + "/" + imagePaths.size());
            } else {
                titleView.setText("View resume");
            }
        }

        // Keeps up to four pages on each side of the current one alive instead of rebuilding them
        // on every swipe.
        pager.setOffscreenPageLimit(4);
        adapter = new ResumePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The listener is added before setCurrentItem so that a nonzero start index, which changes
        // the current item, reaches onPageSelected and sets the title.
        pager.addOnPageChangeListener(adapter);
        pager.setCurrentItem(this.position);
    }


    @Override
    public void swipeState(boolean enable) {
        pager.setPagingEnabled(enable);
    }

    public class ResumePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public ResumePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads the shared list each time, so the pager always shows exactly one page per
            // path.
            return imagePaths.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is built only when the pager needs one for that index; its sole
            // argument is the path of that page.
            Fragment fragment = new ResumePageFragment();
            Bundle args = new Bundle();
            args.putString("imagePath", imagePaths.get(position));
            fragment.setArguments(args);
            return fragment;
        }


        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Converts the zero-based index to a one-based label, e.g. index 2 of 5 paths shows
            // "Page 3/5".
            if (imagePaths.size() > 1) {
                titleView.setText("Page " + (position + 1) + "/" + imagePaths.size());
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
