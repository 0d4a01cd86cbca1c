/*
 * Shows a resume's pages in a swipeable pager, one fragment per page, with reviewer comments laid
 * over each page. onCreate reads the image paths, start page and ids from the intent, loads the
 * ResumeService record by payment id, and closes the screen if there is none. It then turns the
 * record's comments JSON into one entry per page, in page order. The inner adapter reads
 * imagePaths and pageComments whenever it builds a fragment, and it updates the title as pages
 * change. Page fragments can lock or unlock swiping through swipeState.
 */
package com.SyleNex.course.advanced.list.resumeservice;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.course.advanced.resume.CAViewPager;
import com.SyleNex.course.advanced.resume.SwipeListener;
import com.SyleNex.database.entity.ResumeService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeServiceCommentViewActivity extends CAFragmentActivity implements SwipeListener {

    private static final String ANALYTICS_SCREEN_NAME = "ResumeServiceCommentViewActivity";
    public CAViewPager viewPager;
    public ArrayList<String> imagePaths;
    public RelativeLayout backIconLayout;
    public TextView titleView;
    /**
     * Index 0 holds page_1. Each entry is either that page's JSONArray or the placeholder string
     * "[]".
     */
    public JSONArray pageComments;
    public String resumeId, paymentId;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout loadingLayout;
    public ResumeService resumeService;
    public FirebaseAnalytics analytics;

    public int itemPosition = 0; // Tells the page/item position which the user requested to see. Starts from 0.

    public ResumePagerAdapter pagerAdapter; // Pager adapter for View Pager control, responsible to fetch Resume Image Paths from the list, provided the position.

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so that the closing screen slides out to the right.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_resume_service_comments);

        viewPager = (CAViewPager) findViewById(R.id.pager);
        backIconLayout = (RelativeLayout) findViewById(R.id.backIcon);
        titleView = (TextView) findViewById(R.id.title);
        loadingLayout=(RelativeLayout)findViewById(R.id.loading_layout);
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.pullToRefreshInLoading);
        // Posted so the spinner starts only after the layout is attached. The overlay is hidden
        // after 500 ms whether or not anything has loaded.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        },500L);
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        if(analytics !=null) {
            analytics.logEvent(ANALYTICS_SCREEN_NAME,null);
        }

        // Swallow clicks so views behind the loading overlay are not reachable
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        backIconLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Dims the icon while it is pressed or dragged. Any other action, such as up or
                // cancel, restores full opacity. Returning false passes the touch on, so the click
                // listener below still fires.
                if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE) {
                    backIconLayout.setAlpha(.7f);
                }
                else {
                    backIconLayout.setAlpha(1.0f);
                }
                return false;
            }
        });

        backIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            imagePaths = extras.getStringArrayList("imagePath");
            itemPosition = extras.getInt("itemPosition");
            resumeId = extras.getString("resumeId");
            paymentId = extras.getString("paymentId");
        }

        // The lookup uses paymentId, not resumeId. A missing record ends the activity before the
        // pager is set up.
        resumeService = ResumeService.get(paymentId);

        if (resumeService == null){
            finish();
            return;
        }

        // The title is set here only when starting on the first page. With three images it reads
        // "Page 1/3", and with one image it reads "Resume Feedback".
        if (itemPosition == 0){
            if (imagePaths.size() > 1){
                titleView.setText("Page " + (itemPosition+1) + "/" + imagePaths.size());
            } else {
                titleView.setText("Resume Feedback");
            }
        }

        pageComments = new JSONArray();
        if ("-1".equals(resumeId)) {
            finish();
        } else {
            String comments = resumeService.comments;
            int totalPages = resumeService.totalPages;

            try {


                // A null comments value is treated as an empty object, so every page gets the "[]"
                // placeholder.
                JSONObject object = new JSONObject(comments == null ? "{}" : comments);

                // Collect the comment strokes of each page; pages without comments get an empty entry
                for (int page = 0; page < totalPages; ){
                    // The counter is incremented before the key is built, so keys are 1-based:
                    // totalPages 3 gives page_1, page_2 and page_3 at indices 0 to 2. A
                    // JSONException ends the loop early, and later pages then get no comment data.
                    page++;
                    String pageKey = "page_" + page;
                    if(object.has(pageKey)){
                        JSONArray jsonArray = object.getJSONArray(pageKey);
                        pageComments.put(jsonArray);
                    }else{
                        pageComments.put("[]");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.i("ResumeReviewed", "jsonArray = " + pageComments);
        }

        // Keeps up to four pages on each side of the current page alive while swiping.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new ResumePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The adapter also acts as the page listener. It is registered before setCurrentItem, so a
        // jump to a later start page can update the title through onPageSelected.
        viewPager.addOnPageChangeListener(pagerAdapter);
        viewPager.setCurrentItem(itemPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void swipeState(boolean state) {
        // A page fragment calls this through SwipeListener. The flag is passed to the pager so
        // that swiping can be turned off or on.
        viewPager.setPagingEnabled(state);
    }

    /**
     * Builds each page fragment from the outer activity's fields, so those fields must be filled
     * before setAdapter is called.
     */
    public class ResumePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public ResumePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The page count comes from the image list, not from totalPages. The two can differ,
            // which is why getItem checks both bounds.
            return imagePaths.size();
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = new ResumeCommentPageFragment();

            Bundle bundle = new Bundle();
            if (imagePaths.size() > position) {
                bundle.putString("imagePath", imagePaths.get(position));
            }

            if (pageComments != null && pageComments.length() > position){
                try {
                    // A JSONArray's toString gives its JSON text, and the "[]" placeholder string
                    // gives "[]" too. Either way, "alpha" always holds JSON array text.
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
            if (imagePaths.size() > 1) {
                // For example, swiping to index 2 of four images shows "Page 3/4". With a single
                // image, the title set in onCreate is left unchanged.
                titleView.setText("Page " + (position + 1) + "/" + imagePaths.size());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
