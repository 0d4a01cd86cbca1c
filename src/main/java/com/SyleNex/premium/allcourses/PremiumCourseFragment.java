/*
 * Shows premium courses as a vertical stack of rows, one per course category, each holding a
 * horizontal carousel that snaps one page at a time. A background CoursesLoadTask reads every
 * course row, groups the ones with tag info by category, and merges each course's details into a
 * JSON blob kept in preferences. It also builds one display map and one PremiumCourseItem per
 * category, and on success populateCourseList sorts both by descending priority and inflates the
 * rows. A local broadcast or a result from a detail or list screen cancels any running load and
 * starts a new one. After each completed load, a PremiumDataFetcher job is queued when online and
 * the isServerFetch flag is still false.
 */
package com.SyleNex.premium.allcourses;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.tasks.CAFragment;
import com.facebook.FacebookSdk;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Adapter tiles report taps back through itemClick, which this fragment provides by implementing
 * AllCoursesAdapter.ClickListener.
 */
public class PremiumCourseFragment extends CAFragment implements AllCoursesAdapter.ClickListener {

    public LinearLayout rootView;
    public ProgressBar progressBar;
    /**
     * One map per category with the keys "title", "subtitle", "priority" (an Integer) and "data"
     * (that category's courses); the load task replaces it with a new list from its worker thread.
     */
    public ArrayList<HashMap<String, Object>> coursesList;
    /**
     * Both lists are built in the same loop and sorted by the same stable descending-priority
     * rule, so index i here describes the same category as row i of coursesList; the "more" button
     * depends on that.
     */
    public ArrayList<PremiumCourseItem> courseMetaData;
    public ArrayList<AllCourses> allCourses;
    public CoursesLoadTask fetchTask;
    /**
     * Guards PremiumDataFetcher.enqueueWork so a completed load does not queue it again; a failed
     * load resets it to false.
     */
    public boolean isServerFetch = false;
    public String country;
    public CourseViewModel courseViewModel;
    /**
     * The course tapped most recently; onActivityResult updates it when the detail screen returns.
     */
    public AllCourses selectedCourse;
    /**
     * Local broadcast action; receiving it reloads the list from the database.
     */
    public static final String PREMIUN_LIST_REFRESH = "premium.list.refresh";

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so reloads only happen while
     * the view exists.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("CLDC", "onReceive ");
            if (fetchTask != null) {
                // cancel(true) only marks the task; doInBackground polls isCancelled between
                // items, and a cancelled AsyncTask never reaches onPostExecute, so the old task
                // cannot overwrite the new task's UI.
                fetchTask.cancel(true);
            }

            fetchTask = new CoursesLoadTask();
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    @Override
    public void pageScrollStateChanged() {

    }

    /**
     * Runs when the tab is shown or hidden; on show it logs an analytics event and then either
     * reuses the view-model lists or starts a database load.
     */
    @Override
    public void setVisibility(boolean visibility) {
        super.setVisibility(visibility);
        if (visibility) {
            try {
                HashMap<String, String> taskParams = new HashMap<String, String>();
                CAUtility.event(getActivity(), "AllCourseTabShown", taskParams);
                CAAnalyticsUtility.sendEvent("Premium", "AllCourseTabShown", taskParams.toString());
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

            // Reuses a non-empty list from the view model instead of reading the database again,
            // but still queues a server fetch if online and the saved flag says none has run.
            if (courseViewModel.coursesList != null && courseViewModel.coursesList.size() > 0) {
                //view model already holds a non-empty course list
                coursesList = courseViewModel.coursesList;
                courseMetaData = courseViewModel.courseMetaData;
                isServerFetch = courseViewModel.isServerFetch;
                progressBar.setVisibility(View.GONE);
                populateCourseList();
                if (CAUtility.isConnectedToInternet(getActivity())) {
                    if (!isServerFetch) {
                        isServerFetch = true;
                        PremiumDataFetcher.enqueueWork(getActivity(), new Intent());
                    }
                }
            } else if (coursesList == null || coursesList.size() == 0) {
                // Starts a task only when none exists or the previous one is FINISHED, so a
                // pending or running load is never duplicated.
                if (fetchTask == null || fetchTask.getStatus() == AsyncTask.Status.FINISHED) {
                    fetchTask = new CoursesLoadTask();
                    fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_courses, container, false);

        rootView = view.findViewById(R.id.courseRootView);
        progressBar = view.findViewById(R.id.courseProgress);

        country = CAUtility.getCountry(TimeZone.getDefault());
        float density = CAUtility.getDensity(getActivity());
        int orientation = getResources().getConfiguration().orientation;
        // Landscape adds bottom padding of 16 density-independent units, e.g. 32 px at density
        // 2.0.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView.setPadding(0, 0, 0, (int) (16 * density));
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                new IntentFilter(PREMIUN_LIST_REFRESH));

        // The view model is scoped to this fragment, so it outlives the view between onDestroyView
        // and the next onCreateView.
        courseViewModel = ViewModelProviders.of(this).get(CourseViewModel.class);
        return view;
    }

    /**
     * Saves the lists and flag into the view model, stops listening for refreshes, and cancels the
     * load so no callback touches the destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (coursesList != null)
            coursesList.clear();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);

        courseViewModel.coursesList = coursesList;
        courseViewModel.courseMetaData = courseMetaData;
        courseViewModel.isServerFetch = isServerFetch;

        if (fetchTask != null) {
            fetchTask.cancel(true);
        }

        // Clearing the reference lets the null check in setVisibility start a fresh load next
        // time.
        fetchTask = null;
    }

    /**
     * Logs the tap, attaches any active offer, and opens the detail screen with request code 512
     * so onActivityResult can refresh the list afterwards.
     */
    @Override
    public void itemClick(AllCourses item, ImageView image) {
        selectedCourse = item;
        Log.i("CourseTesting", "selectedItem = " + selectedCourse);
        try {
            HashMap<String, String> taskParams = new HashMap<String, String>();
            taskParams.put("Item", "Course:" + item.courseName);
            CAUtility.event(getActivity(), "PremiumItemClicked", taskParams);
            CAAnalyticsUtility.sendEvent("Premium", "PremiumItemClicked", taskParams.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        // The offer counts only when its "status" string equals "true" ignoring case, e.g. "TRUE"
        // passes but "1" or a missing status does not.
        JSONObject offerObject = CAUtility.getOfferObject(item.courseName);
        boolean validOffer = false;
        if (offerObject != null) {
            String offerStatus = offerObject.optString("status");
            if (CAUtility.isValidString(offerStatus) && "true".equalsIgnoreCase(offerStatus)) {
                validOffer = true;
            }
        }

        Bundle extras = new Bundle();
        extras.putParcelable("courseObject", item);
        if (validOffer && offerObject != null) {
            extras.putString("offerObject", offerObject.toString());
        }

        // getActivity() is null once the fragment is detached, so the later steps that use it are
        // skipped.
        if (!isAdded()) {
            return;
        }

        try {
            if (!isAdded()) {
                return;
            }
            extras.putString("location",  "AllCourses");
            CoursesAnalyticsUtility.sendCourseTileCLickedEvent(FacebookSdk.getApplicationContext(), item, "AllCourses");
            Intent intent = new Intent(getActivity(), PremiumCourseDetailsActivity.class);
            intent.putExtras(extras);
            if (CAUtility.isLollipop()) {
                // Animates the tapped tile image into the detail screen as a shared element,
                // matched by its transition name.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), image, image.getTransitionName());
                startActivityForResult(intent, 512, options.toBundle());
            } else {
                startActivityForResult(intent, 512);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        try {
            // Recorded in its own try block so that a failure here does not stop the transition
            // below, and a failure in launching does not stop this record.
            CAAnalyticsUtility.saveAppAnalytics(getActivity(), "InterviewPreparation", "card_clicked", "", UserEarning.getUserId(getActivity()), System.currentTimeMillis());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        if (!isAdded()) {
            return;
        }
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Handles RESULT_OK for request 512, which both the detail screen and the PremiumCourseList
     * screen opened by "more" use.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 512 && resultCode == Activity.RESULT_OK) {
            // An "isEnrolled" extra (0 if absent) is copied into the selected course and the list
            // reloads from the database.
            if(data != null && data.hasExtra("isEnrolled")) {
                if(selectedCourse != null && isAdded()) {
                    selectedCourse.isEnroll=data.getIntExtra("isEnrolled", 0);
                    if (fetchTask != null) {
                        fetchTask.cancel(true);
                    }
                    fetchTask = new CoursesLoadTask();
                    fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                // Without that extra, the course is marked with courseStatus 1 (stored under
                // "isPurchased" in the preference JSON) and written through AllCourses.update on a
                // worker thread, off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedCourse != null && isAdded()) {
                            Log.i("CourseTesting", "onActivityResult selectedItem = " + selectedCourse);
                            selectedCourse.courseStatus = 1;
                            AllCourses.update(selectedCourse);
                            // The reload is started back on the UI thread, where AsyncTask
                            // execution and the fetchTask field are otherwise handled.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (fetchTask != null) {
                                        fetchTask.cancel(true);
                                    }
                                    fetchTask = new CoursesLoadTask();
                                    fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });

                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Must run on the UI thread with both lists non-null and every map holding an Integer
     * "priority"; it rebuilds every row from scratch.
     */
    public final void populateCourseList() {
        // Removing the old rows first keeps repeated calls, e.g. after each reload, from stacking
        // duplicate rows.
        rootView.removeAllViews();

        // Sorting both lists with the same rule keeps index i aligned between them; e.g.
        // priorities 1, 5, 3 become 5, 3, 1 in each.
        Collections.sort(coursesList, new PriorityComparator());
        Collections.sort(courseMetaData, new PremiumCourseItem());

        for (int i = 0; i < coursesList.size(); i++) {
            HashMap<String, Object> model = coursesList.get(i);
            // Captured as final for the click listener; it is the index passed to
            // PremiumCourseList into courseMetaData.
            final int position = i;
            final View listItem = LayoutInflater.from(rootView.getContext()).inflate(R.layout.premium_course_list_layout, rootView, false);
            TextView title = listItem.findViewById(R.id.course_title);
            TextView subTitle = listItem.findViewById(R.id.course_subTitle);
            RecyclerView courseList = listItem.findViewById(R.id.courseList);
            ImageView more = listItem.findViewById(R.id.more);

            String titleText = (String) model.get("title");
            String subTitleText = (String) model.get("subtitle");
            ArrayList<AllCourses> data = (ArrayList<AllCourses>) model.get("data");

            title.setText(titleText);
            subTitle.setText(subTitleText);

            AllCoursesAdapter adapter = new AllCoursesAdapter(getActivity(), data, "AllCourses", this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            courseList.setLayoutManager(layoutManager);
            PagerSnapHelper snapHelper      = new PagerSnapHelper();
            // With PagerSnapHelper, a fling settles on a single tile instead of stopping between
            // tiles.
            snapHelper.attachToRecyclerView(courseList);
            courseList.setAdapter(adapter);
            CoursesAnalyticsUtility.sendCourseImpressionEvent(getActivity(), "AllCourses", courseList, layoutManager, data);
            rootView.addView(listItem);

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PremiumCourseList.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", position);
                    // Sends every category's descriptor along with the tapped row's index, so the
                    // list screen gets all categories and knows which one was opened.
                    bundle.putParcelableArrayList("courseList", courseMetaData);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 512);
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
        }
    }

    /**
     * Rebuilds coursesList, courseMetaData and allCourses on a thread-pool thread and returns true
     * only when at least one category was built; onPostExecute then runs on the UI thread.
     */
    public class CoursesLoadTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        public Boolean doInBackground(Boolean... booleans) {
            try {
                // JSON saved by earlier runs, with one object per course stored under both its
                // course id and its organisation id.
                String courseIdsStr =  Preferences.get(CAApplication.getApplication(), "PREMIUM_COURSE_DETAILS", "");
                allCourses = (ArrayList<AllCourses>) AllCourses.getAll();
                Log.i("CourseTesting", "allCourses = " + allCourses);
                if (!isCancelled()) {
                    JSONObject allCourseJson = new JSONObject();
                    // An empty stored value starts from an empty object; malformed JSON throws
                    // into the catch and the task returns false.
                    if (CAUtility.isValidString(courseIdsStr)) {
                        allCourseJson = new JSONObject(courseIdsStr);
                    }
                    // With no courses the fields keep their previous lists and the task returns
                    // false.
                    if (allCourses.size() > 0) {
                        coursesList = new ArrayList<>();
                        courseMetaData = new ArrayList<>();

                        //Loop over all courses and create a map-
                        //key will the category and will contain all list of courses under the category
                        HashMap<String, ArrayList<AllCourses>> coursesByTypes = new HashMap<>();
                        for (int i = 0; i < allCourses.size(); i++) {
                            if (isCancelled()) {
                                return false;
                            }

                            AllCourses course = allCourses.get(i);
                            String tagInfo = course.tagInfo;
                            // Courses without tag info are left out of both the grouping and the
                            // stored JSON.
                            if (CAUtility.isValidString(tagInfo)) {
                                String type = course.courseCategory;
                                // A null category is a valid HashMap key, so such courses still
                                // form one group together.
                                ArrayList<AllCourses> coursesByTypeList = coursesByTypes.get(type);
                                if (coursesByTypeList == null) {
                                    coursesByTypeList = new ArrayList<>();
                                }
                                coursesByTypeList.add(course);
                                coursesByTypes.put(type, coursesByTypeList);


                                // Looks up by course id first, then by organisation id, then
                                // starts empty; stored fields are kept and only the seven below
                                // are overwritten.
                                JSONObject courseItem = allCourseJson.optJSONObject(course.courseId + "");
                                if (courseItem == null) {
                                    courseItem = allCourseJson.optJSONObject(course.organisationId + "");
                                    if (courseItem == null) {
                                        courseItem = new JSONObject();
                                    }
                                }
                                courseItem.put("courseId", course.courseId);
                                courseItem.put("fromLanguageId", course.courseFromLanguageId);
                                courseItem.put("fromLanguage", course.courseFromLanguage);
                                courseItem.put("toLanguageId", course.courseToLanguageId);
                                courseItem.put("toLanguage", course.courseToLanguage);
                                courseItem.put("isPurchased", course.courseStatus);
                                courseItem.put("courseName", course.courseName);

                                // The same object goes under both keys; e.g. course 12 in
                                // organisation 3 fills "12" and "3", and a later course in
                                // organisation 3 replaces the "3" entry.
                                allCourseJson.put(course.organisationId + "", courseItem);
                                allCourseJson.put(course.courseId + "", courseItem);
                            }
                        }

                        // Writes only when at least one entry exists, so an empty object never
                        // replaces the stored value.
                        if (allCourseJson.length() > 0) {
                            Preferences.put(CAApplication.getApplication(), "PREMIUM_COURSE_DETAILS", allCourseJson.toString());
                        }


                        // HashMap key order is unspecified, so the displayed order comes only from
                        // the priority sort in populateCourseList.
                        Set<String> courseTypes = coursesByTypes.keySet();
                        for (String type : courseTypes) {
                            if (isCancelled()) {
                                return false;
                            }
                            ArrayList<AllCourses> list = coursesByTypes.get(type);
                            HashMap<String, Object> courseData = new HashMap<>();
                            // Each map gets its own copy of the group, so the adapter's list is
                            // separate from the working map.
                            courseData.put("data", new ArrayList<>(list));
                            // The first course's tag info defines the row header and the tag info
                            // of the other courses in the group is ignored; a parse error here
                            // throws and ends the whole task with false.
                            String tagInfo = list.get(0).tagInfo;
                            if (CAUtility.isValidString(tagInfo)) {
                                JSONObject tagInfoObject = new JSONObject(tagInfo);
                                courseData.put("title", tagInfoObject.optString("title"));
                                String subTitle = tagInfoObject.optString("subtitle");
                                String imageResource = tagInfoObject.optString("appString");
                                // "appString" names a string resource; when it resolves (id above
                                // 0), the localized text replaces the displayed subtitle, while
                                // the PremiumCourseItem below keeps the raw subtitle.
                                if (CAUtility.isValidString(imageResource)) {
                                    int appStringId = getResources().getIdentifier(imageResource, "string", getActivity().getPackageName());
                                    if (appStringId > 0) {
                                        subTitle = getString(appStringId);
                                    }
                                }
                                courseData.put("subtitle", subTitle);
                                // optInt yields 0 when "priority" is missing, so such a category
                                // sorts after every positive priority.
                                courseData.put("priority", tagInfoObject.optInt("priority"));
                                coursesList.add(courseData);

                                PremiumCourseItem courseItem = new PremiumCourseItem();
                                courseItem.title = tagInfoObject.optString("title");
                                courseItem.subtitle = tagInfoObject.optString("subtitle");
                                courseItem.priority = tagInfoObject.optInt("priority");
                                courseItem.category = type;
                                courseMetaData.add(courseItem);
                            }
                        }
                        Log.i("CourseTesting", "coursesList = " + coursesList);

                        // True only when at least one category header was built; otherwise the
                        // rows on screen are left unchanged.
                        if (coursesList.size() > 0) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                progressBar.setVisibility(View.GONE);
                populateCourseList();
            } else {
                // Clearing the flag makes the block below queue a server fetch after a failed load
                // whenever the device is online.
                isServerFetch = false;
            }
            // Queued when online and the flag is false, and the flag is set at once, so a second
            // successful completion does not queue it again.
            if (CAUtility.isConnectedToInternet(getActivity())) {
                if (!isServerFetch) {
                    isServerFetch = true;
                    PremiumDataFetcher.enqueueWork(getActivity(), new Intent());
                }
            }

        }
    }

    /**
     * Orders category maps by descending "priority"; the cast unboxes an Integer, so a map without
     * that key throws.
     */
    public class PriorityComparator implements Comparator<HashMap<String, Object>> {
        @Override
        public int compare(HashMap<String, Object> firstList, HashMap<String, Object> secondList) {
            int firstPriority = (int) firstList.get("priority");
            int secondPriority = (int) secondList.get("priority");
            if (firstPriority > secondPriority) {
                return -1;
            } else if (firstPriority == secondPriority) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
