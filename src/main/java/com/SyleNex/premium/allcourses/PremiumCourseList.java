/*
 * Shows premium courses for the category chosen in a spinner, then opens a detail screen for a
 * tapped course. The spinner titles and categories come from the "courseList" parcelable list in
 * the launch intent, and "index" sets the starting selection. Each selection starts a
 * CourseLoadTask, which reads courses for that category on a pool thread and binds them to the
 * RecyclerView adapter. A course tap records analytics and opens PremiumCourseDetailsActivity with
 * request code 512. An OK result from that screen is passed back to this activity's caller and the
 * current category is reloaded. The shared field selectedCategory lets a finished load tell
 * whether its results are still wanted.
 */
package com.SyleNex.premium.allcourses;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class PremiumCourseList extends CAActivity implements AdapterView.OnItemSelectedListener, AllCoursesAdapter.ClickListener {

    public ArrayList<AllCourses> allCourses;
    public RecyclerView courseRecyclerView;
    public Spinner courseSpinner;
    public ProgressBar loadingProgressBar;
    public ArrayList<PremiumCourseItem> courseItems;
    public AllCourses selectedCourse;
    public String country;
    /**
     * Position in courseItems to select first; it stays 0 when the intent has no "index" extra.
     */
    public int selectedIndex;
    /**
     * Written on the UI thread by onItemSelected and compared against each finished
     * CourseLoadTask, so only the latest selection's results reach the list.
     */
    public String selectedCategory;
    public AllCoursesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium_list);
        courseSpinner = (Spinner) findViewById(R.id.courseTitle);
        courseRecyclerView = (RecyclerView) findViewById(R.id.courseList);
        loadingProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        country = CAUtility.getCountry(TimeZone.getDefault());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            courseItems = extras.getParcelableArrayList("courseList");
            selectedIndex = extras.getInt("index");
        }

        ArrayList<String> courseTitles = new ArrayList<>();

        // Titles are added in courseItems order, so a spinner position indexes courseItems
        // directly in onItemSelected.
        for (int i =0; i < courseItems.size(); i++) {
            courseTitles.add(courseItems.get(i).title);
        }

        ArrayAdapter<String> coursesAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item_blue, courseTitles);
        coursesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        courseSpinner.setAdapter(coursesAdapter);
        courseSpinner.setOnItemSelectedListener(this);
        // onCreate never loads courses itself; the first load starts from onItemSelected, which
        // the spinner reports for this selection once it is laid out.
        courseSpinner.setSelection(selectedIndex);

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void itemClick(AllCourses item, ImageView imageView) {
        // Kept so onActivityResult can update the same course object after the detail screen
        // returns.
        selectedCourse = item;
        // Analytics failures are caught here so they cannot stop the detail screen from opening.
        try {
            HashMap<String, String> extraParams = new HashMap<String, String>();
            extraParams.put("Item", "Course:" + item.courseName);
            CAUtility.event(getApplicationContext(), "PremiumItemClicked", extraParams);
            CAAnalyticsUtility.sendEvent("Premium", "PremiumItemClicked", extraParams.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // Check whether an active offer exists for the course
        boolean isOffer = false;
        JSONObject courseOffer = CAUtility.getOfferObject(item.courseName);
        if (courseOffer != null) {
            String status = courseOffer.optString("status");
            // The offer counts as active only when status equals "true" ignoring case, so "TRUE"
            // qualifies and "1" or an empty status does not.
            if (CAUtility.isValidString(status) && "true".equalsIgnoreCase(status)) {
                isOffer = true;
            }
        }

        Bundle extras = new Bundle();
        extras.putParcelable("courseObject", item);


        // The offer goes to the detail screen as a JSON string, and only when it is active.
        if (isOffer && courseOffer != null) {
            extras.putString("offerObject", courseOffer.toString());
        }
        Intent intent;
        try {
            intent = new Intent(this, PremiumCourseDetailsActivity.class);
            CoursesAnalyticsUtility.sendCourseTileCLickedEvent(getApplicationContext(), item, "premiumCourseList");
            extras.putString("location", "premiumCourseList");
            intent.putExtras(extras);
            // On Lollipop and later, the tapped image's transition name drives a shared-element
            // animation into the detail screen; older versions start it without one.
            if(CAUtility.isLollipop()) {
                startActivityForResult(intent, 512,
                        ActivityOptions.makeSceneTransitionAnimation(this, imageView, imageView.getTransitionName()).toBundle());
            }
            else {
                startActivityForResult(intent, 512);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        try{
            CAAnalyticsUtility.saveAppAnalytics(getApplicationContext(), "InterviewPreparation", "card_clicked", "", UserEarning.getUserId(getApplicationContext()), System.currentTimeMillis());
        }
        catch (Exception e){
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // Runs even if starting the activity threw, since that exception is caught above.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 512 matches the request code used in itemClick.
        if (requestCode == 512 && resultCode == RESULT_OK) {
            // Passes the detail screen's result intent on to whoever started this list.
            setResult(RESULT_OK, intent);
            if(intent != null && intent.hasExtra("isEnrolled")) {
                if (selectedCourse != null)
                    selectedCourse.isEnroll = intent.getIntExtra("isEnrolled", 0);
                // Only the in-memory course gets the new enrolment value here; the reload reads
                // the category again from the database.
                new CourseLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedCategory);
            }
            else {
                // The database write runs off the UI thread, and the reload is posted back with
                // runOnUiThread because an AsyncTask is started from the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A local copy keeps the null check and the update on the same object if
                        // selectedCourse is reassigned meanwhile.
                        AllCourses course = selectedCourse;
                        if (course != null) {
                            // Save status of course in DB.
                            course.courseStatus = 1;
                            AllCourses.update(course);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new CourseLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedCategory);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedCategory = courseItems.get(position).category;
        // The pool executor lets loads overlap, so quick spinner changes can leave several tasks
        // running; onPostExecute drops the stale ones.
        new CourseLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedCategory);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public class CourseLoadTask extends AsyncTask<String, Void, Boolean> {

        private String courseCategory;
        /**
         * Each task holds its own result, so overlapping loads do not overwrite one another before
         * the category check.
         */
        private ArrayList<AllCourses> loadedCourses;

        @Override
        public Boolean doInBackground(String... strings) {

            courseCategory = strings[0];
            // Kept per task on the background thread and read in onPostExecute after the load finishes.
            loadedCourses = AllCourses.getAllCourseByCategory(courseCategory);
            // True only when the category has at least one course.
            return loadedCourses.size() > 0;
        }

        @Override
        public void onPostExecute(Boolean isSucess) {
            super.onPostExecute(isSucess);
            // For example, the user picks A, then B before A's load ends: A's task sees "A"
            // against selectedCategory "B" and returns, leaving the progress bar for B's task to
            // hide.
            if (!TextUtils.equals(courseCategory, selectedCategory)) {
                return;
            }
            // When the load is empty, the progress bar is hidden but the adapter is left as it
            // was.
            allCourses = loadedCourses;
            loadingProgressBar.setVisibility(View.GONE);
            if(isSucess) {
                // The adapter and its layout manager are set up once, on the first non-empty load;
                // later loads only refresh the adapter's values.
                if (adapter == null) {
                    adapter = new AllCoursesAdapter(PremiumCourseList.this, allCourses, "premiumCourseList", PremiumCourseList.this);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PremiumCourseList.this);
                    courseRecyclerView.setLayoutManager(linearLayoutManager);
                    courseRecyclerView.setAdapter(adapter);
                } else {
                    adapter.refreshValues(allCourses);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown at the start of every load, and hidden only by a task whose category still
            // matches the selection.
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
