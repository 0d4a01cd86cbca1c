/*
 * Shows stored premium courses in a list, loading them off the main thread with CourseLoadTask
 * when the view is created and after a course screen returns. When hosted by UserPublicProfile,
 * that activity's helloCodeToSearch is passed to the course query; otherwise null is passed. A tap
 * records analytics, opens PremiumCourseDetailsActivity with the course and any active offer, and
 * waits on request code 512. An OK result updates selectedCourse and reloads the list.
 */
package com.SyleNex.premium.allcourses;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.user.profile.UserPublicProfile;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class TeacherPremiumCourseFragment extends CAFragment implements AllCoursesAdapter.ClickListener {
    public RecyclerView recyclerView;
    public AllCourses selectedCourse;
    public ArrayList<AllCourses> courses;
    public String searchCode;
    public AllCoursesAdapter adapter;
    public String country;
    public ProgressBar progressBar;
    public View noCourseView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.helloenglish.ielts.R.layout.fragment_teacher_premium_course, container, false);
        recyclerView = view.findViewById(com.helloenglish.ielts.R.id.courseList);
        progressBar = view.findViewById(R.id.progressBar);
        noCourseView = view.findViewById(com.helloenglish.ielts.R.id.noCourse);
        if (getActivity() instanceof UserPublicProfile){
            searchCode = ((UserPublicProfile) getActivity()).helloCodeToSearch;
        }
        country = CAUtility.getCountry(TimeZone.getDefault());
        new CourseLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void itemClick(AllCourses allCourses, ImageView imageView) {
        selectedCourse = allCourses;
        try {
            HashMap<String, String> eventDetails = new HashMap<>();
            eventDetails.put("Item", "Course:" + allCourses.courseName);
            CAUtility.event(getActivity(), "PremiumItemClicked", eventDetails);
            CAAnalyticsUtility.sendEvent("Premium", "PremiumItemClicked", eventDetails.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // The offer counts as active only when its status text is "true" in any letter case;
        // otherwise the course opens without offer data.
        boolean isOfferOn = false;
        JSONObject offerObject = CAUtility.getOfferObject(allCourses.courseName);
        if (offerObject != null) {
            String offerStatus = offerObject.optString("status");
            if (CAUtility.isValidString(offerStatus) && "true".equalsIgnoreCase(offerStatus)) {
                isOfferOn = true;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("courseObject", allCourses);

        if(isOfferOn && offerObject != null){
            bundle.putString("offerObject", offerObject.toString());
        }

        try {
            Intent intent = new Intent(getActivity(), PremiumCourseDetailsActivity.class);
            CoursesAnalyticsUtility.sendCourseTileCLickedEvent(getActivity(), allCourses, "premiumCourseList");
            bundle.putString("location", "premiumCourseList");
            intent.putExtras(bundle);
            // The shared-element transition uses the tapped image's transition name, so the
            // details layout must use the same name for the animation to match.
            if (CAUtility.isLollipop()) {
                // Apply activity transition
                startActivityForResult(intent, 512, ActivityOptions.makeSceneTransitionAnimation(getActivity(), imageView, imageView.getTransitionName()).toBundle());
            } else {
                // Immediate start
                startActivityForResult(intent, 512);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        try {
            CAAnalyticsUtility.saveAppAnalytics(getActivity(), allCourses.courseName, "card_clicked", "", UserEarning.getUserId(getActivity()), System.currentTimeMillis());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // The slide animation is applied after the launch attempt, whether or not the launch
        // succeeded.
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // An OK result is forwarded to the host activity so it can react too.
        if (requestCode == 512 && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            // An isEnrolled extra updates the in-memory enrollment and reloads. Without it, the
            // course is marked purchased (courseStatus 1) and saved on a worker thread before
            // reloading.
            if (intent != null && intent.hasExtra("isEnrolled")) {
                if (selectedCourse != null) {
                    selectedCourse.isEnroll = intent.getIntExtra("isEnrolled", 0);
                }

                new CourseLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // AllCourses.update runs off the main thread. The reload is posted back to the UI
                // thread to start the AsyncTask there, and is skipped once the fragment has no
                // activity.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        if (selectedCourse != null){
                            selectedCourse.courseStatus = 1;
                            AllCourses.update(selectedCourse);
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new CourseLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                        }
                    }
                });

                thread.start();
            }
        }
    }

    @Override
    public void pageScrollStateChanged() {

    }

    /**
     * Reads rows in doInBackground and touches views only in onPreExecute and onPostExecute, which
     * run on the main thread.
     */
    public class CourseLoadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(String... strings) {
            // Replaces the courses field from the background thread; onPostExecute then hands the
            // new list to the adapter.
            courses = AllCourses.getAll(searchCode);
            return courses.size() > 0;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // The adapter and layout manager are created once, and later loads only refresh
            // values. An empty result shows noCourseView, while a non-empty result leaves its
            // visibility as it is.
            if(result){
                if(adapter == null) {
                    adapter = new AllCoursesAdapter(getActivity(), courses, "premiumCourseList", TeacherPremiumCourseFragment.this);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(adapter);
                }else {
                    adapter.refreshValues(courses);
                }
            }else{
                noCourseView.setVisibility(View.VISIBLE);
            }

        }
    }

}
