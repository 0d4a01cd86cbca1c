/*
 * Shows an instructor's public-profile tab with up to three course reviews and the instructor's
 * premium courses. When the view is created, a ReviewLoadTask pulls reviews from the hosting
 * UserPublicProfile on a pool thread and hands them to populateReviews. At the same time,
 * setupCourseFragment asks PremiumCourseListDownloadService to sync the course list.
 * CourseSyncReceiver, registered in onResume and removed in onDestroyView, waits for a "Success"
 * broadcast and then runs a CourseLoadTask, which reads the stored courses, records per-course
 * details in preferences once, and fills the course list on the main thread. The host must be a
 * UserPublicProfile, since onCreateView and the review task cast to it.
 */
package com.SyleNex.user.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.course.advanced.service.PremiumCourseListDownloadService;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCoursesFragment extends CAFragment {
    /**
     * Shared backing list for ReviewListAdapter; it is cleared before each review load and
     * appended to only on the main thread in ReviewLoadTask.onPostExecute.
     */
    private ArrayList<HashMap<String, String>> reviews = new ArrayList<>();
    private ViewGroup rootView;
    private ReviewListAdapter reviewAdapter;
    private ListView reviewListView;
    private TextView moreReviewButton;
    private CardView reviewListContainer;
    /**
     * Set by the first populateCourseList call, so the "more courses" link is only considered once
     * per fragment instance.
     */
    private boolean courseListShown = false;
    /**
     * Code of the profile being viewed, copied from the host in onCreateView; it scopes both the
     * sync request and the local course query.
     */
    private String instructorId = "";
    /**
     * Cached in onCreateView and returned by getHostActivity, so anything that runs before
     * onCreateView gets null from it.
     */
    private Activity activity;
    /**
     * Written from CourseLoadTask's background thread and read on the main thread by
     * populateCourseList and the "more courses" click; it stays null until the first load runs.
     */
    private ArrayList<PremiumCourse> courseList;
    private NonScrollListView courseListView;
    private ReviewLoadTask reviewLoadTask;
    private CourseLoadTask courseLoadTask;
    private CourseListAdapter courseAdapter;
    private CourseSyncReceiver syncReceiver;
    private CardView courseLayout;
    /**
     * Shared press feedback: it dims the touched view to 30% opacity on down or move, and restores
     * full opacity on any other action such as up or cancel.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                view.setAlpha(0.3f);
            }else{
                view.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires.
            return false;
        }
    };

    public TeacherCoursesFragment() {
        // intentionally left blank
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_teacher_profile_courses, container, false);

        reviewListView = (ListView) rootView.findViewById(R.id.review_list);
        reviewListContainer = rootView.findViewById(R.id.review_list_Contianer);

        courseListView = rootView.findViewById(R.id.my_course_list);
        courseLayout = (CardView) rootView.findViewById(R.id.teacherCourseLayout);

        moreReviewButton = (TextView) rootView.findViewById(R.id.moreReview);
        // Opens the full course review list through the host; the button only becomes visible when
        // more than three reviews exist.
        moreReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserPublicProfile) getHostActivity()).launchReviews("Course Reviews", "course");
            }
        });

        activity = getActivity();
        // Must be read before setupCourseFragment runs, because requestCourseSync sends this id.
        instructorId = ((UserPublicProfile) getHostActivity()).helloCodeToSearch;

        JSONArray courseList = new JSONArray();
        try {
            courseList = new JSONArray("[{ \"title\": \"Title1\", \"description\": \"Description1\", \"image\": \"\" }, { \"title\": \"Title2\", \"description\": \"Description2\", \"image\": \"\" }, { \"title\": \"Title3\", \"description\": \"Description3\", \"image\": \"\" }]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Queues the first course sync; results arrive later through CourseSyncReceiver once
        // onResume has registered it.
        setupCourseFragment();

        // Cancel any running task
        if (reviewLoadTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so the old task can no longer
            // append its reviews to the shared list.
            reviewLoadTask.cancel(true);
        }
        // onPostExecute appends rather than replaces, so clearing first keeps a recreated view
        // from listing the same reviews twice.
        reviews.clear();

        // Start new task
        reviewLoadTask = new ReviewLoadTask();
        // The shared pool lets this load run without queuing behind other AsyncTasks on the
        // default serial executor.
        reviewLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (syncReceiver != null) {
            // Mirrors the registration in onResume; resetting the field to null lets the next
            // onResume register a fresh receiver.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
    }

    protected void hideView() {
    }

    /**
     * Only the hidden case does anything, by calling hideView; becoming visible triggers no
     * reload.
     */
    @Override
    public void setVisibility(boolean isVisible) {
        if (!isVisible) {
            hideView();
        }
    }

    @Override
    public void pageScrollStateChanged() {
        // Intentionally left blank
    }
    private class ReviewLoadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set when the host returns more than three reviews; populateReviews then reveals
         * moreReviewButton.
         */
        boolean hasMoreReviews = false;
        /**
         * Filled on the worker thread and copied into the shared list on the main thread, so the
         * adapter never reads a half-built list.
         */
        private final ArrayList<HashMap<String, String>> loadedReviews = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A null or empty array skips parsing and the task returns false.
            JSONArray reviews = ((UserPublicProfile)getHostActivity()).getReviews("course");
            if (reviews != null && reviews.length() > 0) {
                // Got reviews list. Add at most three of them to the review list
                int count = reviews.length();
                // Example: 7 reviews set hasMoreReviews and load only indices 0 to 2; exactly 3
                // reviews load all three and leave the button hidden.
                if (count > 3) {
                    hasMoreReviews = true;
                    count = 3;
                }
                try {
                    for (int i = 0; i < count; i++) {
                        HashMap<String, String> review = new HashMap<>();
                        // If any review lacks one of these keys, getString throws. The load then
                        // returns false, populateReviews is never called and none of its reviews
                        // are added.
                        review.put("topicId", reviews.getJSONObject(i).getString("topicId"));
                        review.put("title", reviews.getJSONObject(i).getString("title"));
                        review.put("helloCode", reviews.getJSONObject(i).getString("helloCode"));
                        review.put("rating", reviews.getJSONObject(i).getString("rating"));
                        review.put("review", reviews.getJSONObject(i).getString("review"));
                        review.put("image", reviews.getJSONObject(i).getString("image"));
                        review.put("name", reviews.getJSONObject(i).getString("name"));
                        loadedReviews.add(review);
                    }
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean successfulLoad) {
            // On false, this task changes nothing on screen.
            if (successfulLoad) {
                // List populated sucessfully
                reviews.addAll(loadedReviews);
                populateReviews(hasMoreReviews);
            }
        }
    }

    /**
     * Both branches bind the adapter and its click listener; an existing adapter is notified and
     * re-bound so the list redraws from the shared reviews.
     */
    private void populateReviews(boolean hasMoreReviews) {
        if (reviewAdapter != null) {
            reviewAdapter.notifyDataSetChanged();
            reviewListView.setAdapter(reviewAdapter);
            reviewListView.setOnItemClickListener(reviewAdapter);
        } else {
            reviewAdapter = new ReviewListAdapter();
            reviewListView.setAdapter(reviewAdapter);
            reviewListView.setOnItemClickListener(reviewAdapter);
        }

        reviewListContainer.setVisibility(View.VISIBLE);
        // The button is never hidden again here, so once shown it stays visible for this view.
        if (hasMoreReviews) {
            moreReviewButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Adapter which displays the course reviews in a list
     */
    public class ReviewListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return reviews.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return reviews.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the map's hashCode, so two reviews with equal fields share an id.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Only inflation is skipped for a recycled row; all view lookups below run on every
            // call.
            if (v == null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                v = layoutInflater.inflate(R.layout.listview_teacher_profile_review_row, parent, false);
            }

            RelativeLayout nativeAdlayout = (RelativeLayout) v.findViewById(R.id.task_layout);
            RelativeLayout imageLayout = (RelativeLayout) v.findViewById(R.id.imageLayout);
            CACircularImageView taskImage = (CACircularImageView) v.findViewById(R.id.task_image);
            LinearLayout ratingLayout = (LinearLayout) v.findViewById(R.id.ratingLayout);
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
            TextView date = (TextView) v.findViewById(R.id.date);
            TextView loadMore = (TextView) v.findViewById(R.id.tvLoadMore);
            TextView tvNoMoreSearch = (TextView) v.findViewById(R.id.tvNoMoreSearch);
            tvNoMoreSearch.setVisibility(View.GONE);

            // ReviewLoadTask never adds a "loadmore" key, so its reviews always take this branch.
            if (!getItem(position).containsKey("loadmore")) {
                loadMore.setVisibility(View.GONE);
                nativeAdlayout.setVisibility(View.VISIBLE);
                title.setText(getItem(position).get("review"));
                subtitle.setText(getItem(position).get("title"));

                // Cycles four circle backgrounds by position: for example, positions 0 and 4 are
                // yellow, 1 is red, 2 is purple and 3 is light blue.
                int color = position % 4;
                if (color == 0) {
                    imageLayout.setBackgroundResource(R.drawable.circle_yellow);
                } else if (color == 1) {
                    imageLayout.setBackgroundResource(R.drawable.circle_red);
                } else if (color == 2) {
                    imageLayout.setBackgroundResource(R.drawable.circle_purple);
                } else if (color == 3) {
                    imageLayout.setBackgroundResource(R.drawable.circle_light_blue);
                }

                String url = getItem(position).get("image");
                if (url != null) {
                    com.bumptech.glide.Glide.with(getHostActivity()).load(url)
                            .apply(RequestOptions.placeholderOf(R.drawable.ic_person_black_24dp))
                            .apply(RequestOptions.circleCropTransform())
                            .into(taskImage);
                } else {
                    // Clearing cancels any pending Glide load on a recycled image view, so the
                    // previous row's picture does not appear.
                    com.bumptech.glide.Glide.with(getHostActivity()).clear(taskImage);
                }

                String rating = getItem(position).get("rating");
                if (CAUtility.isValidString(rating)) {
                    // Float.valueOf throws NumberFormatException for non-numeric text.
                    float ratingFactor = Float.valueOf(rating);
                    ratingFactor = ratingFactor * 10; // 10dp of width per rating point
                    // Example: rating "3.5" gives 35.0, cast to 35 dp, then multiplied by a
                    // density of 2.0 for a 70 px bar.
                    ratingLayout.getLayoutParams().width = (int) ((int) ratingFactor * CAUtility.getDensity(getHostActivity()));
                } else {
                    ratingLayout.getLayoutParams().width = 0;
                }
            }

            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Opens the reviewer's own profile in a new UserPublicProfile using the review's
            // helloCode; the other extras are fixed values.
            HashMap<String, String> item = (HashMap<String, String>) getItem(i);
            Bundle bundle = new Bundle();
            bundle.putString("friendName", "");
            bundle.putBoolean("isCalledFromSearch", true);
            bundle.putString("isFollowing", "false");
            bundle.putString("isFollower", "true");
            bundle.putString("helloCode", item.get("helloCode"));
            Intent userIntent = new Intent(getHostActivity(), UserPublicProfile.class);
            userIntent.putExtras(bundle);
            startActivity(userIntent);
            getHostActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    public void setupCourseFragment() {
        TextView moreCourses = (TextView) rootView.findViewById(R.id.moreCourses);
        // The click passes the current course count as the offset and 5 as the limit; with no
        // connection it shows a network error toast instead.
        moreCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CAUtility.isConnectedToInternet(getHostActivity())) {
                    TeacherCoursesFragment.this.requestCourseSync(String.valueOf(TeacherCoursesFragment.this.getCourseList().size()), "5");
                } else {
                    CAUtility.showToast(TeacherCoursesFragment.this.getString(R.string.network_error_1));
                }
            }
        });
        moreCourses.setOnTouchListener(touchListener);
        // Initial request when the view is built.
        requestCourseSync("0", "3");

    }

    private void requestCourseSync(String offset, String limit) {
        // When offline, nothing is queued and no message is shown.
        if (CAUtility.isConnectedToInternet(activity)) {
            Intent intent = new Intent();
            // The intent carries the force-sync flag and the instructor id to the download
            // service.
            intent.putExtra("isForceSync", true);
            intent.putExtra("instructorId", instructorId);
            PremiumCourseListDownloadService.enqueueWork(activity, intent);
        }
    }

    private class CourseSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("PremiumTeacherCources", "onREceive CourseSyncReceiver ");
            String message = intent.getStringExtra("message");
            Log.d("PremiumTeacherCources", "mesag eis " + message);
            // Only a "Success" message reloads; any other or missing message is ignored.
            if ("Success".equals(message)) {
                // Cancelling the previous load leaves only the newest task able to fill the list,
                // since a cancelled task's onPostExecute is skipped.
                if (getCourseLoadTask() != null) {
                    getCourseLoadTask().cancel(true);
                    setCourseLoadTask(null);
                }
                setCourseLoadTask(new CourseLoadTask());
                // API 11 and above run on the shared pool; older versions use execute.
                if (Build.VERSION.SDK_INT >= 11) {
                    getCourseLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    getCourseLoadTask().execute();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register the sync receiver if it is not registered yet
        if (syncReceiver == null) {
            syncReceiver = new CourseSyncReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.syleNex.courseList.sync");
            LocalBroadcastManager.getInstance(activity).registerReceiver(syncReceiver, intentFilter);
        }
    }

    /**
     * Adapter which displays the instructor's premium courses in a list
     */

    public class CourseListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Private copy, so the adapter keeps showing its own data even while CourseLoadTask
         * replaces courseList, until updateCourses is called.
         */
        ArrayList<PremiumCourse> courses;

        public CourseListAdapter(ArrayList<PremiumCourse> courses) {
            this.courses = new ArrayList<>(courses);

            Log.d("PremiumTeacherCources", "teacherCourseList is " + this.courses);
        }

        @Override
        public PremiumCourse getItem(int i) {
            Log.d("PremiumTeacherCources", i + " teacherCourseList  getItem is " + courses.get(i));
            return courses.get(i);
        }

        /**
         * Takes a fresh copy and redraws the list from it.
         */
        public void updateCourses(ArrayList<PremiumCourse> courses) {
            this.courses = new ArrayList<>(courses);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            Log.d("PremiumTeacherCources", "teacherCourseList  getCount is " + courses.size());
            return courses.size();
        }

        @Override
        public long getItemId(int i) {
            // The id is the course object's hashCode.
            return courses.get(i).hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Log.d("PremiumTeacherCources", "Inside getView " + i);
            final ViewHolder holder;
            // The ViewHolder caches view lookups in the row's tag, so recycled rows skip
            // findViewById.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.course_list_item_layout, viewGroup, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.tileTitle);
                holder.descriptionView = (TextView) view.findViewById(R.id.tileDescription);
                holder.priceView = (TextView) view.findViewById(R.id.price);
                holder.imageView = (ImageView) view.findViewById(R.id.tileImage);
                holder.ratingLayout = (LinearLayout) view.findViewById(R.id.ratingLayout);
                holder.ratingRootLayout = (RelativeLayout) view.findViewById(R.id.ratingRootLayout);
                holder.reviewsView = (TextView) view.findViewById(R.id.reviews);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            PremiumCourse course = getItem(i);

            int organisationID = course.getOrganisationId();
            String title = course.getCourseTitle();
            String description = course.getCourseDescription();
            String price = course.getCoursePrice();
            String imageUrl = course.getCourseImageName();
            String inrCurrency = course.getCourseCurrency();
            String internationCurrency = course.getInternationalCourseCurrency();
            String courseName=course.getCourseName();
            String ratingStr = course.rating;
            // The rating views are reset first, so a recycled row from a rated course shows no bar
            // for an unrated one.
            holder.ratingRootLayout.setVisibility(View.GONE);
            holder.ratingLayout.getLayoutParams().width = 0;
            // An empty rating, "-1", or a value of zero or less keeps the rating row hidden.
            // Example: "4.2" at density 3.0 gives 4.2*15*3 = 189 px and the text "(4.2)".
            if (CAUtility.isValidString(ratingStr) && !"-1".equalsIgnoreCase(ratingStr)) {
                float rating = Float.valueOf(ratingStr);
                if (rating > 0) {
                    holder.ratingLayout.getLayoutParams().width = (int) (rating * 15 * CAUtility.getDensity(getHostActivity()));
                    holder.reviewsView.setText("(" + ratingStr + ")");
                    holder.ratingRootLayout.setVisibility(View.VISIBLE);
                }
            }
            if (CAUtility.isValidString(imageUrl)) {
                holder.imageView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(getHostActivity()).load(imageUrl).into(holder.imageView);
            } else {
                // Clearing cancels any pending load on a recycled row's image view.
                com.bumptech.glide.Glide.with(getHostActivity()).clear(holder.imageView);
            }

            holder.titleView.setText(title);
            holder.descriptionView.setText(description);
            // Currency follows the country of the default time zone: "india" in any case uses the
            // course currency, and any other country uses the international currency; the price
            // text is shown unchanged.
            String country = CAUtility.getCountry(java.util.TimeZone.getDefault());
            String regionalCurrency = !"india".equalsIgnoreCase(country) ? internationCurrency : inrCurrency;
            holder.priceView.setText(regionalCurrency + " " + price);

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Builds a course deep link from the course name and opens it through
            // NewDeeplinkUtility, flagged as called from inside the app.
            PremiumCourse course = getItem(i);
            String cta = "https://learning.example/premium/courses/"+course.getCourseName();
            Intent	i1 =	new Intent(getHostActivity(), NewDeeplinkUtility.class);
            Log.d("PremiumTeacherCources", "cta is " + cta);
            i1.putExtra("isCalledFromApp","true");
            i1.putExtra("url",cta);
            startActivity(i1);
            getHostActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        public class ViewHolder {
            TextView titleView;
            TextView descriptionView;
            TextView priceView;
            ImageView imageView;
            LinearLayout ratingLayout;
            RelativeLayout ratingRootLayout;
            TextView reviewsView;
        }
    }

    /**
     * Returns the activity cached in onCreateView; null before that.
     */
    private Activity getHostActivity() {
        return activity;
    }

    private ArrayList<PremiumCourse> getCourseList() {
        return courseList;
    }

    /**
     * Called from CourseLoadTask's worker thread; it returns the list it stores.
     */
    private ArrayList<PremiumCourse> setCourseList(ArrayList<PremiumCourse> courseList) {
        this.courseList = courseList;
        return courseList;
    }

    private CourseLoadTask getCourseLoadTask() {
        return courseLoadTask;
    }

    /**
     * Returns the task it assigns, which may be null.
     */
    private CourseLoadTask setCourseLoadTask(CourseLoadTask task) {
        return this.courseLoadTask = task;
    }

    private String getInstructorId() {
        return instructorId;
    }

    private CardView getCourseLayout() {
        return courseLayout;
    }

    private class CourseLoadTask extends AsyncTask<Void, Void, Boolean> {

        CourseLoadTask() {
            // intentionally left blank
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A task cancelled before its work starts returns false right away.
            if (isCancelled()) {
                return false;
            }
            Log.i("PremiumTeacherCources", "Step 2 ListLoaded DoInBackground");
            // Loads the stored courses for this instructor; an empty result returns false and
            // leaves the course section unchanged.
            setCourseList(PremiumCourse.getAll(getInstructorId()));
            Log.i("PremiumTeacherCources", "Step 3 ListLoaded DoInBackground courseListSize = " + getCourseList().size());
            if (getCourseList().size() == 0) {
                return false;
            }



            // Storing Premium Course Details
            try {
                String premiumCourseInformation = Preferences.get(CAApplication.getApplication(), "PREMIUM_COURSE_DETAILS", "");
                // Details are written only while the preference is still empty, so later loads,
                // even for other instructors, keep the first stored value.
                if("".equals(premiumCourseInformation)) {
                    JSONObject premiumCourseDetailsJSON = new JSONObject();
                    for (int i = 0; i < getCourseList().size(); i++) {
                        PremiumCourse course = getCourseList().get(i);
                        JSONObject courseDetails = new JSONObject();
                        courseDetails.put("courseId", course.getCourseId());
                        courseDetails.put("fromLanguageId", course.getCourseFromLanguageId());
                        courseDetails.put("fromLanguage", course.getCourseFromLanguage());
                        courseDetails.put("toLanguageId", course.getCourseToLanguageId());
                        courseDetails.put("toLanguage", course.getCourseToLanguage());
                        courseDetails.put("isPurchased", course.getCourseStatus());
                        courseDetails.put("courseName", course.getCourseName());
                        // Each course's details are stored under both its organisation id and its
                        // course id; a later course with the same key overwrites the earlier
                        // entry.
                        premiumCourseDetailsJSON.put(String.valueOf(course.getOrganisationId()), courseDetails);
                        premiumCourseDetailsJSON.put(String.valueOf(course.getCourseId()), courseDetails);
                    }
                    if(premiumCourseDetailsJSON.length() > 0) {
                        Preferences.put(CAApplication.getApplication(), "PREMIUM_COURSE_DETAILS", premiumCourseDetailsJSON.toString());
                    }
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            // A cancel that arrives during the work turns the result false.
            return !isCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i("PremiumTeacherCources", "Step 4 onPostExecute result = " + result);
            // Runs on the main thread; on success it reveals the course card and fills the list.
            if (result) {
                getCourseLayout().setVisibility(View.VISIBLE);
                refreshCourseList();
            }
        }

        /**
         * Empty on purpose: a cancelled load changes nothing on screen.
         */
        @Override
        protected void onCancelled(Boolean boolValue) {
        }
    }

    private void refreshCourseList() {
        // This is the only path CourseLoadTask uses to update the list.
        populateCourseList();
    }

    private void populateCourseList() {

        Log.d("PremiumTeacherCources", "courseList is " + courseList);
        // Example: a first load of 3 or more courses shows the "more courses" link; a first load
        // of 2 never shows it, even if later loads return more, because courseListShown is then
        // already true.
        if (this.courseList.size() >= 3 && !courseListShown) {
            rootView.findViewById(R.id.moreCourses).setVisibility(View.VISIBLE);
        }
        courseListShown = true;

        courseListView.setVisibility(View.VISIBLE);
        // Hides the empty-list placeholder once courses exist.
        rootView.findViewById(R.id.noCourseItem).setVisibility(View.GONE);

        // An existing adapter gets a fresh copy through updateCourses and is re-bound together
        // with its click listener.
        if (courseAdapter != null) {
            courseAdapter.updateCourses(getCourseList());
            courseListView.setAdapter(courseAdapter);
            courseListView.setOnItemClickListener(courseAdapter);
        } else {
            courseAdapter = new CourseListAdapter(getCourseList());
            courseListView.setAdapter(courseAdapter);
            courseListView.setOnItemClickListener(courseAdapter);
        }
    }

}
