/*
 * Shows the detail page of one premium course, built from the AllCourses object passed in the
 * fragment arguments, and sends most actions to the hosting PremiumCourseDetailsActivity.
 * onCreateView fills in price, tags, stats and teacher info, then waits for the activity to call
 * onListLoaded with the suggestion list. onListLoaded reveals the payment and description sections
 * and starts CourseReviewsTask for reviews and the user's own rating. For courses with a level, it
 * also starts KidsProgressTask, whose result is cached under "KidsProgress" and parsed into the
 * static kidsProgress list. Star taps set userRating, which submitReview posts on a background
 * thread, queuing it for later when the reply lacks success.
 */
package com.SyleNex.premium.allcourses;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns a single onClick for all of its buttons, which dispatches on the view id, so every
 * clickable view registered with this fragment must have a case there.
 */
public class FragmentCourseDetails extends CAFragment implements View.OnClickListener{
    /**
     * Static, so it is shared by every instance. It is nulled when a view is created and when a
     * list loads, then set from CourseReviewsTask.onPostExecute to that task's reviews.
     */
    public static JSONArray reviewArray;
    /**
     * Static list replaced as a whole by parseKidsProgress, from cached data first and then from
     * the network; it is nulled on each view creation.
     */
    public static ArrayList<ProgressData> kidsProgress;
    /**
     * Built lazily by showCourseList. While it is null, the next showCourseList builds a new
     * adapter, layout manager and scroll listener; otherwise it only refreshes the data.
     */
    public PremiumCourseListAdapter adapter;
    /**
     * Taken from the "location" argument and defaults to "AllCourses" when that key is absent.
     */
    public String location;
    /**
     * Copied from the course's organisationId and handed to PremiumCourseListAdapter.
     */
    public int mOrganization;
    public AllCourses courseObject;
    public View rootView;
    public RecyclerView courseList;
    public RecyclerView reviewsList;
    /**
     * Kept so onConfigurationChanged can rebuild the list from the same data.
     */
    public JSONArray suggestionsArray;
    /**
     * Top suggested item and its index, replayed into adapter.itemClick when suggestedCard is
     * tapped.
     */
    public JSONObject suggestedItem;
    public int suggestedPosition;
    public TextView detailsText;
    public String teacherName;
    public String teacherImageUrl;
    /**
     * Zero-based star index: the server's MY_RATING minus one, so -1 means no rating yet. It is
     * sent back as userRating + 1; tapping the fourth star gives 3 and posts "4".
     */
    public int userRating;
    /**
     * Range of suggestion tiles already reported as shown. The -1 start makes the first scroll
     * callback report from index 0.
     */
    public int firstVisiblePosition = -1;
    public int lastVisiblePosition = -1;
    /**
     * Chosen by country in onCreateView and overridden by actualPriceDetails when that parses;
     * reused for the buy button labels.
     */
    public String price;
    public String currency;
    /**
     * Set once KidsProgressTask finishes, whether or not it succeeded, so onListLoaded starts the
     * network fetch only once.
     */
    public boolean kidsDataFetched = false;

    @Override
    public void pageScrollStateChanged() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_course_details, container, false);

        courseList = (RecyclerView) rootView.findViewById(R.id.courseList);
        reviewsList = (RecyclerView) rootView.findViewById(R.id.reviewsList);
        // The lines after this read courseObject unconditionally, so the arguments must carry a
        // "courseObject" parcelable.
        Bundle bundle = getArguments();
        if(bundle != null) {
            courseObject = bundle.getParcelable("courseObject");
            location = bundle.getString("location", "AllCourses");
            mOrganization = courseObject.organisationId;
        }

        // The country is derived from the default time zone, not the locale: "india" selects the
        // domestic price fields, and any other result selects the international ones.
        if("india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
            price = courseObject.coursePrice;
            currency = courseObject.courseCurrency;
        } else {
            price = courseObject.courseInternationalPrice;
            currency = courseObject.courseInternationalCurrency;
        }

        ((TextView)rootView.findViewById(R.id.heading)).setText(courseObject.courseTitle);
        // When actualPriceDetails is valid JSON, its values replace both fields. optString gives
        // "" for a missing key, so an object with only "price" blanks the currency. Price "499"
        // with currency "INR" shows "INR499", with no space here, while the buy labels in
        // onListLoaded insert one.
        if(CAUtility.isValidString(courseObject.actualPriceDetails)) {
            try {
                JSONObject priceObject = new JSONObject(courseObject.actualPriceDetails);
                price = priceObject.optString("price");
                currency = priceObject.optString("currency");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ((TextView)rootView.findViewById(R.id.price)).setText(currency + price);
        // Appends the tag title to whatever text the layout already holds, followed by a bullet
        // separator.
        if(CAUtility.isValidString(courseObject.tagInfo)) {
            try {
                JSONObject tagObject = new JSONObject(courseObject.tagInfo);
                ((TextView)rootView.findViewById(R.id.courseTags)).setText(((TextView)rootView.findViewById(R.id.courseTags)).getText().toString()+tagObject.optString("title") + " • ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        detailsText = (TextView) rootView.findViewById(R.id.courseDetails);
        rootView.findViewById(R.id.moreContent).setOnClickListener(this);
        // An already enrolled course swaps to the post-purchase layout before any data arrives.
        if(courseObject.isEnroll == 1) {
            showPostPurchaseLayout();
        }
        showTeacherInfo();
        showCourseStats();
        // All these views route to onClick below; the teacher, review and star views get their
        // listeners later, once their data is known.
        rootView.findViewById(R.id.fullCourse).setOnClickListener(this);
        rootView.findViewById(R.id.enrollButton).setOnClickListener(this);
        rootView.findViewById(R.id.upgradePro).setOnClickListener(this);
        rootView.findViewById(R.id.buyNow).setOnClickListener(this);
        rootView.findViewById(R.id.buyNow).setOnClickListener(this);
        rootView.findViewById(R.id.buyNow_postEnroll).setOnClickListener(this);
        rootView.findViewById(R.id.upgradePro).setOnClickListener(this);
        rootView.findViewById(R.id.upgradePro_postEnroll).setOnClickListener(this);
        rootView.findViewById(R.id.suggestedCard).setOnClickListener(this);

        // The fragment can be detached while the view is built, and getActivity would then be
        // null; the same guard recurs before most activity calls in this class.
        if(!isAdded()) {
            return rootView;
        }
        // When online, queues the course download service with the course name and the "index"
        // flag. When offline, it only shows a toast, and the page still renders from courseObject.
        if(CAUtility.isConnectedToInternet(getActivity())) {
            Intent intent = new Intent();
            intent.putExtra("courseName", courseObject.courseName);
            intent.putExtra("index", true);
            if(!isAdded()) {
                return rootView;
            }
            CAAllCourseDownloadService.enqueueWork(getActivity(), intent);
        } else {
            CAUtility.showToast(getString(R.string.network_error_1));
        }

        // Clears the static results left over from an earlier instance, so reviews or progress
        // from another course are never shown here.
        reviewArray = null;
        kidsProgress = null;
        if(!isAdded()) {
            return rootView;
        }
        // If the activity already holds its data before this view existed, it is asked to deliver
        // it again through setFragmentData.
        if(((PremiumCourseDetailsActivity)getActivity()).isDataFetched) {
            ((PremiumCourseDetailsActivity) getActivity()).setFragmentData(1);
        }

        return rootView;
    }

    /**
     * Each stat chip is made visible only when its value is positive or set. All chips get the
     * same width, 31% of the screen: 1080 px gives 334.8, truncated to 334.
     */
    public final void showCourseStats() {
        int viewWidth = (int)(CAUtility.getMetrics(getActivity()).widthPixels * 31f/100);
        try {

            // A rating that fails to parse throws into the catch below, which also skips the
            // review count. The count is read only when the rating string is valid. A rating of
            // 4.36 shows as "4.4".
            if(CAUtility.isValidString(courseObject.rating)) {
                float rating = Float.valueOf(courseObject.rating);
                if(rating > 0) {
                    String ratingStr = String.format(Locale.US, "%.1f", rating);
                    TextView ratingView = rootView.findViewById(R.id.rating);
                    ratingView.setText(ratingStr);
                    rootView.findViewById(R.id.ratingLayout).setVisibility(View.VISIBLE);
                }

                if(CAUtility.isValidString(courseObject.ratingCount)) {
                    int ratingCount = Integer.valueOf(courseObject.ratingCount);
                    TextView reviewView = rootView.findViewById(R.id.reviews);
                    String[] ratingArray = CAUtility.numberFormatter(ratingCount, getActivity());
                    // Joins the two parts returned by numberFormatter and picks the singular label
                    // for a count of 1 or less, so 0 also reads "review".
                    reviewView.setText(ratingArray[0] + ratingArray[1] + (ratingCount > 1 ? " reviews":" review"));
                }
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        if(courseObject.courseUnitCount > 0) {
            TextView unitView = rootView.findViewById(R.id.units);
            unitView.setText(courseObject.courseUnitCount + " units");
            rootView.findViewById(R.id.unitLayout).setVisibility(View.VISIBLE);
        }

        if(courseObject.hour > 0) {
            TextView durationView = rootView.findViewById(R.id.duration);
            durationView.setText(courseObject.hour + " hrs");
            rootView.findViewById(R.id.durationLayout).setVisibility(View.VISIBLE);
        }

        if(courseObject.enrollCount > 0) {
            TextView userText = rootView.findViewById(R.id.enrollUsers);
            userText.setText(CAUtility.getNumberString(courseObject.enrollCount) + " learners");
            rootView.findViewById(R.id.viewLayout).setVisibility(View.VISIBLE);
        }

        // The chip is shown only for paymentFlag "1"; the comparison ignores case and anything
        // else leaves it hidden.
        if("1".equalsIgnoreCase(courseObject.paymentFlag)) {
            rootView.findViewById(R.id.freeLayout).setVisibility(View.VISIBLE);
        }
        // Widths are set on all five chips, hidden or not, so a chip shown later keeps the same
        // size.
        rootView.findViewById(R.id.freeLayout).getLayoutParams().width = viewWidth;
        rootView.findViewById(R.id.viewLayout).getLayoutParams().width = viewWidth;
        rootView.findViewById(R.id.durationLayout).getLayoutParams().width = viewWidth;
        rootView.findViewById(R.id.unitLayout).getLayoutParams().width = viewWidth;
        rootView.findViewById(R.id.ratingLayout).getLayoutParams().width = viewWidth;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nulls the adapter and clears the old scroll listener, so showCourseList builds a fresh
        // adapter, layout manager and listener. Without clearing, the old listener would keep
        // reporting through the old layout manager. The visible positions are not reset, so tiles
        // already reported are not reported again.
        if(suggestionsArray != null && suggestionsArray.length() > 0) {
            adapter = null;
            courseList.clearOnScrollListeners();
            showCourseList(suggestionsArray);
        }
    }

    /**
     * If an adapter exists, only its data is refreshed, and the existing layout manager and scroll
     * listener stay. Otherwise it builds a horizontal list and a listener that sends one
     * tile-shown analytics event for each suggestion as it scrolls into view.
     */
    public final void showCourseList(final JSONArray suggestions) {
        if(adapter != null) {
            adapter.refreshList(suggestions);
        } else {
            if(!isAdded()) {
                return;
            }
            adapter = new PremiumCourseListAdapter(getActivity(), mOrganization, suggestions, courseObject, false);
            if(!isAdded()) {
                return;
            }
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            courseList.setLayoutManager(layoutManager);
            courseList.setAdapter(adapter);

            courseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        int visibleFirstPosition = layoutManager.findFirstVisibleItemPosition();
                        int visibleLastPosition = layoutManager.findLastVisibleItemPosition();

                        // Only one direction is handled per callback. If the last visible index
                        // grows from 2 to 4, tiles 3 and 4 are reported. If instead the first
                        // visible index drops from 3 to 1, tiles 1 and 2 are reported.
                        if(visibleLastPosition > lastVisiblePosition) {
                            int oldLastVisiblePosition = lastVisiblePosition;
                            for(int i = oldLastVisiblePosition+1; i <= visibleLastPosition; i++) {
                                JSONObject item = suggestions.optJSONObject(i);
                                try {
                                    // The item holds a Java ArrayList under "levelTasks", so opt
                                    // returns that object and the cast recovers it. The first
                                    // task's taskId is preferred over its lessonNumber.
                                    ArrayList<LevelTask> levelTasks = (ArrayList<LevelTask>)item.opt("levelTasks");
                                    if(levelTasks != null && levelTasks.size() > 0) {
                                        LevelTask task = levelTasks.get(0);
                                        String taskNumber = task.lessonNumber + "";
                                        if(CAUtility.isValidString(task.taskId)) {
                                            taskNumber = task.taskId;
                                        }
                                        if(!isAdded()) {
                                            // Returning here leaves onScrolled entirely, so the
                                            // visible positions below are not updated for this
                                            // callback.
                                            return;
                                        }
                                        CoursesAnalyticsUtility.sendPremiumTileShownEvent(getActivity(), courseObject, "CourseDetails", taskNumber);
                                    }
                                } catch (Exception e) {
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        } else if(visibleFirstPosition < firstVisiblePosition) {
                            for(int i = visibleFirstPosition; i < firstVisiblePosition; i++) {
                                JSONObject item = suggestions.optJSONObject(i);
                                try {
                                    ArrayList<LevelTask> levelTasks = (ArrayList<LevelTask>)item.opt("levelTasks");
                                    if(levelTasks != null && levelTasks.size() > 0) {
                                        LevelTask task = levelTasks.get(0);
                                        String taskNumber = task.lessonNumber + "";
                                        if(CAUtility.isValidString(task.taskId)) {
                                            taskNumber = task.taskId;
                                        }
                                        if(!isAdded()) {
                                            return;
                                        }
                                        CoursesAnalyticsUtility.sendPremiumTileShownEvent(getActivity(), courseObject, "CourseDetails", taskNumber);
                                    }
                                } catch (Exception e) {
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        }
                        // Stored after reporting so each tile is reported once per entry into
                        // view, not on every scroll pixel.
                        firstVisiblePosition = visibleFirstPosition;
                        lastVisiblePosition = visibleLastPosition;
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // Runs on both paths, so the spinner is hidden whether the list was built or refreshed.
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Parses instructorDetails JSON for "name" and "image". If the JSON is invalid, the catch
     * leaves the name blank and no click listener is set on teacherLayout.
     */
    public final void showTeacherInfo() {
        if(!isAdded() || CAUtility.isActivityDestroyed(getActivity())) {
            return;
        }
        if(CAUtility.isValidString(courseObject.instructorDetails)) {
            try {
                JSONObject teacherInfo = new JSONObject(courseObject.instructorDetails);
                teacherName = teacherInfo.optString("name");
                teacherImageUrl = teacherInfo.optString("image");
                ((TextView)rootView.findViewById(R.id.teacherName)).setText(teacherName);

                if(CAUtility.isValidString(teacherImageUrl)) {
                    if(!isAdded() || CAUtility.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    // Glide.with(this) ties the request to the fragment's lifecycle. The launcher
                    // icon shows until the circle-cropped image loads.
                    RequestBuilder<Drawable> builder = Glide.with(this).load(teacherImageUrl).placeholder(R.drawable.ic_launcher);
                    builder.circleCrop().into((ImageView)rootView.findViewById(R.id.teacherImage));
                }
                rootView.findViewById(R.id.teacherLayout).setOnClickListener(this);;
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called with the suggestions. A null or empty list skips all the section setup and is only
     * handed to showCourseList, while a non-empty one reveals the course body and starts the
     * background fetches.
     */
    public void onListLoaded(JSONArray suggestions, JSONObject topItem, int topItemPosition) {
        suggestionsArray = suggestions;

        if(suggestions != null && suggestions.length() > 0) {
            // Reset before the new reviews task starts, so the static field never holds reviews
            // from an earlier load while this one runs.
            reviewArray = null;
            FragmentCourseDetails.CourseReviewsTask task = new FragmentCourseDetails.CourseReviewsTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            suggestedItem = topItem;
            suggestedPosition = topItemPosition;
            rootView.findViewById(R.id.fullCourse).setVisibility(View.VISIBLE);
            // The enroll button is shown only to users not yet enrolled.
            if (courseObject.isEnroll == 0) {
                rootView.findViewById(R.id.enrollButton).setVisibility(View.VISIBLE);
            }

            ((TextView)rootView.findViewById(R.id.buyNow_postEnroll)).setText("Buy now for " + currency + " " + price);
            ((TextView)rootView.findViewById(R.id.buyNow)).setText("Buy now");
            ((TextView)rootView.findViewById(R.id.buyNowPrice)).setText(String.format(Locale.US, getString(R.string.get_course), currency + " "+ price));

            if(!isAdded()) {
                return;
            }
            // Payment sections show when courseStatus is not 1, paymentFlag is not "0", and the
            // user is not a pro user on a flag-"1" course. Flag "1" with a non-pro user shows them
            // plus the upgrade buttons. Flag "1" with a pro user hides them. Any other non-"0"
            // flag shows them without upgrade buttons.
            if (courseObject.courseStatus != 1 && !"0".equalsIgnoreCase(courseObject.paymentFlag) && (!"1".equalsIgnoreCase(courseObject.paymentFlag) || !CAUtility.isProUser(getActivity()))) {
                rootView.findViewById(R.id.post_enroll_payment).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.pre_enroll_payment).setVisibility(View.VISIBLE);
                if("1".equalsIgnoreCase(courseObject.paymentFlag)) {
                    rootView.findViewById(R.id.upgradePro).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.upgradePro_postEnroll).setVisibility(View.VISIBLE);
                }
            } else {
                rootView.findViewById(R.id.post_enroll_payment).setVisibility(View.GONE);
                rootView.findViewById(R.id.pre_enroll_payment).setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.courseHeading).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.detailsLayout).setVisibility(View.VISIBLE);
            if(CAUtility.isValidString(courseObject.content)) {
                // Escaped "\n" sequences are first turned into real line breaks, then every line
                // break becomes the " $*$ " token before htmlToText runs, so both forms end up the
                // same.
                String content = courseObject.content.replace("\\n", "\n");
                content = content.replace("\n", " $*$ ");
                CharSequence text = CAUtility.htmlToText(content);
                detailsText.setText(text);
            } else {
                detailsText.setText(courseObject.courseDescription);
            }
            // Posted so it runs after layout; before layout, getLineCount returns 0. Text longer
            // than three lines is clipped to three with an ellipsis, and the "more" control is
            // shown.
            detailsText.post(new Runnable() {
                @Override
                public void run() {
                    if (detailsText.getLineCount() > 3){
                        rootView.findViewById(R.id.moreContent).setVisibility(View.VISIBLE);
                        detailsText.setMaxLines(3);
                        detailsText.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            });
            updateUserRatingView();
            // Cached progress for this level is parsed first so something appears at once, then
            // KidsProgressTask always runs to refresh it. kidsDataFetched keeps later list loads
            // from repeating the fetch.
            if(CAUtility.isValidString(courseObject.level) && !kidsDataFetched) {
                try {
                    if(!isAdded()) {
                        return;
                    }
                    // The cache is a JSON object keyed by course level, each value an array of
                    // activity records.
                    String data = (String) CAUtility.getObject(getActivity(), "KidsProgress");
                    if(CAUtility.isValidString(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray activityArray = jsonObject.optJSONArray(courseObject.level);
                        if(activityArray != null && activityArray.length() > 0) {
                            parseKidsProgress(activityArray);
                        }
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                KidsProgressTask progressTask = new KidsProgressTask();
                progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Suggestions appear only for enrolled users; otherwise the section is hidden.
            if(courseObject.isEnroll == 1) {
                showSuggestedLayout();
            } else {
                rootView.findViewById(R.id.suggestionLayout).setVisibility(View.GONE);
            }
        }
        showCourseList(suggestions);
    }

    public void showSuggestedLayout() {
    }

    /**
     * Replaces the static list with one ProgressData per array element; every field is copied as a
     * string, and a missing key becomes "".
     */
    public final void parseKidsProgress(JSONArray array) {
        kidsProgress = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            ProgressData data = new ProgressData();
            JSONObject item = array.optJSONObject(i);
            data.kidId = item.optString("kidId");
            data.taskType = item.optString("taskType");
            data.taskNumber = item.optString("taskNumber");
            data.coins = item.optString("coins");
            data.languageId = item.optString("languageId");
            data.taskTime = item.optString("taskTime");
            data.stringIdentifier = item.optString("stringIdentifier");
            kidsProgress.add(data);
        }
    }

    /**
     * Hides only the list spinner; the other sections keep whatever state they had.
     */
    public void onListLoadCancelled() {
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.enrollButton:
                if(!isAdded()) {
                    return;
                }
                ((PremiumCourseDetailsActivity)getActivity()).enrollCourse(1);
                break;
            case R.id.fullCourse:
                if(!isAdded()) {
                    return;
                }
                ((PremiumCourseDetailsActivity)getActivity()).moveToPosition(1);
                break;
            case R.id.suggestedCard:
                // Does nothing until onListLoaded has stored a top item and showCourseList has
                // built the adapter.
                if(adapter != null && suggestedItem != null) {
                    adapter.itemClick(suggestedPosition, suggestedItem);
                }
                break;
            case R.id.backIcon:
            case R.id.backIconPost:
                if(!isAdded()) {
                    return;
                }
                getActivity().onBackPressed();
                break;
            // Reverses the three-line clamp set after layout in onListLoaded and removes the
            // control.
            case R.id.moreContent:
                rootView.findViewById(R.id.moreContent).setVisibility(View.GONE);
                detailsText.setMaxLines(Integer.MAX_VALUE);
                detailsText.setEllipsize(null);
                break;

            // "beforeEnroll" and "afterEnroll" tell the activity which of the two layouts' buttons
            // was tapped; the buy cases use the same pair.
            case R.id.upgradePro:
                if(!isAdded()) {
                    return;
                }
                ((PremiumCourseDetailsActivity)getActivity()).buyPro("beforeEnroll");
                break;
            case R.id.upgradePro_postEnroll:
                if(!isAdded()) {
                    return;
                }
                ((PremiumCourseDetailsActivity)getActivity()).buyPro("afterEnroll");
                break;

            case R.id.buyNow:
                if(!isAdded()) {
                    return;
                }
                ((PremiumCourseDetailsActivity)getActivity()).buyCourse("beforeEnroll");
                break;
            case R.id.buyNow_postEnroll:
                if(!isAdded()) {
                    return;
                }
                ((PremiumCourseDetailsActivity)getActivity()).buyCourse("afterEnroll");
                break;

            // The listener for this view is set only by CourseReviewsTask when reviews exist.
            case R.id.allReviews:
                if(!isAdded()) {
                    return;
                }
                Intent reviewIntent = new Intent(getActivity(), CourseReviewList.class);
                startActivity(reviewIntent);
                if(!isAdded()) {
                    return;
                }
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            // writeReview and submit receive this listener from updateUserRatingView, so they
            // respond only when rating is visible.
            case R.id.writeReview:
                rootView.findViewById(R.id.reviewContainer).setVisibility(View.VISIBLE);
                break;
            case R.id.submit:
                submitReview();
                break;
            // Opens the instructor's public profile only when instructorId is set.
            // onActivityResult reacts only to code 567, so returning from this request code, 512,
            // triggers nothing here.
            case R.id.teacherLayout:
                if(CAUtility.isValidString(courseObject.instructorId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("friendName", teacherName);
                    bundle.putBoolean("isCalledFromSearch", true);
                    bundle.putString("helloCode", courseObject.instructorId);
                    bundle.putBoolean("calledFromPractice", true);
                    bundle.putString("transitionName", "sender_image");
                    bundle.putInt("selectedPage", 1);
                    bundle.putString("avatarName", teacherImageUrl);
                    bundle.putString("bannerImage", courseObject.courseImageName);

                    if(!isAdded()) {
                        return;
                    }
                    Intent profileView = new Intent(getActivity(), UserPublicProfile.class);
                    profileView.putExtras(bundle);
                    startActivityForResult(profileView, 512);
                    if(!isAdded()) {
                        return;
                    }
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
        }
    }

    /**
     * The container is hidden and submit is disabled at half alpha to stop repeat sends; the next
     * star tap re-enables it. The review text is read here on the main thread, before the worker
     * thread starts.
     */
    public final void submitReview() {
        rootView.findViewById(R.id.reviewContainer).setVisibility(View.GONE);
        rootView.findViewById(R.id.submit).setEnabled(false);
        rootView.findViewById(R.id.submit).setAlpha(0.5f);
        if(!isAdded()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.findViewById(R.id.myReview).getWindowToken(), 0);
        final String review = ((EditText)rootView.findViewById(R.id.myReview)).getText().toString();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
                // add data
                nameValuePairs.add(new CAServerParameter("premium_course", "true"));
                // The zero-based star index is shifted to a 1-based rating; the third star (index
                // 2) sends "3".
                nameValuePairs.add(new CAServerParameter("rating", String.valueOf(userRating + 1)));
                if(!isAdded()) {
                    return;
                }
                nameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));
                nameValuePairs.add(new CAServerParameter("courseName", courseObject.courseName));
                nameValuePairs.add(new CAServerParameter("review", review));
                nameValuePairs.add(new CAServerParameter("courseId", courseObject.courseId + ""));

                try {
                    if(!isAdded()) {
                        return;
                    }
                    // A blocking network call, which is why it runs on the worker thread. isAdded
                    // is re-checked because the fragment can detach while the thread runs.
                    String result = CAServerInterface.callPHPActionSync(getActivity(), "rateCourse", nameValuePairs);
                    JSONObject serverResponse = new JSONObject(result);
                    // A parsed reply without "success" queues the same parameters in the unsynced
                    // list for a later retry. An exception, such as an unparseable reply, is
                    // logged and the parameters are queued the same way.
                    if (!serverResponse.has("success")) {
                        if(!isAdded()) {
                            return;
                        }
                        CAUtility.addToUnsyncedList(getActivity(), "https://mail.server.example/english-app/home.php", "rateCourse", nameValuePairs);
                    }
                } catch (Exception e) {
                    // Invalid server result!
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                    // On an exception the parameters are queued only while still attached, because
                    // getActivity is needed for the queue.
                    if(isAdded()) {
                        CAUtility.addToUnsyncedList(getActivity(), "https://mail.server.example/english-app/home.php", "rateCourse", nameValuePairs);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Fetches the course's reviews and the user's own rating off the main thread, then shows the
     * review list and paints the stars on the main thread.
     */
    public class CourseReviewsTask extends AsyncTask<Void, Void, Boolean> {
        // This task's own reviews: a newer task started meanwhile nulls reviewArray, and this one shows its own.
        private JSONArray reviews;

        @Override
        public Boolean doInBackground(Void... voids) {
            ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
            // add data
            nameValuePairs.add(new CAServerParameter("premium_course", "true"));
            if(!isAdded()) {
                return false;
            }
            nameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));
            nameValuePairs.add(new CAServerParameter("courseName", courseObject.courseName));
            nameValuePairs.add(new CAServerParameter("courseId", courseObject.courseId + ""));
            try {

                if(!isAdded()) {
                    return false;
                }
                String result = CAServerInterface.callPHPActionSync(getActivity(), "getCourseReviews", nameValuePairs);
                JSONObject serverResponse = new JSONObject(result);
                if(serverResponse.has("success")) {
                    JSONObject dataObject = serverResponse.optJSONObject("success");
                    // Written from the background thread. A missing MY_RATING gives optInt 0, so
                    // userRating becomes -1 and no stars are painted.
                    userRating = dataObject.optInt("MY_RATING") - 1;
                    reviews = dataObject.optJSONArray("REVIEWS");
                    for(int i = 0; i < reviews.length(); i++) {
                        JSONObject reviewObject = reviews.optJSONObject(i);
                        // Each CREATED_AT is replaced in place by the getTimeSpan result before
                        // the adapter sees it.
                        reviewObject.put("CREATED_AT", "" + CAUtility.getTimeSpan(reviewObject.optString("CREATED_AT")));
                    }

                    // Returns true only when at least one review came back, which decides whether
                    // the review section appears.
                    return reviews.length() > 0;
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean value) {
            super.onPostExecute(value);
            // Publishes this task's list to the static field; it stays null when the request
            // failed or had no success object.
            reviewArray = reviews;
            rootView.findViewById(R.id.reviewProgressBar).setVisibility(View.GONE);
            if(value) {
                rootView.findViewById(R.id.reviewLayout).setVisibility(View.VISIBLE);
                if(!isAdded()) {
                    return;
                }
                CourseReviewAdapter adapter = new CourseReviewAdapter(getActivity(), reviewArray);
                if(!isAdded()) {
                    return;
                }
                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                reviewsList.setLayoutManager(layoutManager);
                reviewsList.setAdapter(adapter);
                rootView.findViewById(R.id.allReviews).setOnClickListener(FragmentCourseDetails.this);
                if(!isAdded()) {
                    return;
                }
            }

            // Paints the server rating, filling stars up to and including the index. A server
            // rating of 3 gives userRating 2, so stars 0 to 2 are yellow and the rest are
            // outlined.
            if(userRating >= 0) {
                final LinearLayout ratingStars = (LinearLayout) rootView.findViewById(R.id.userRating);
                for(int i = 0 ; i < ratingStars.getChildCount(); i++) {
                    LinearLayout layoutChild = (LinearLayout) ratingStars.getChildAt(i);
                    ImageView imageView = (ImageView) layoutChild.getChildAt(0);
                    if(i <= userRating) {
                        imageView.setImageResource(R.drawable.ic_star_black_24dp);
                        if(!isAdded()) {
                            return;
                        }
                        imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_yellow));
                    } else {
                        imageView.setImageResource(R.drawable.ic_star_border_black_24dp);
                        if(!isAdded()) {
                            return;
                        }
                        imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue_20_lighter));
                    }
                }
            }
        }
    }

    /**
     * The flag is set first because updateUserRatingView reads it to decide whether the rating
     * stars appear. Content is then force-downloaded and the post-purchase layout shown.
     */
    public void enrolled() {
        courseObject.isEnroll = 1;
        updateUserRatingView();
        downloadContent();
        rootView.findViewById(R.id.enrollButton).setVisibility(View.GONE);
        showPostPurchaseLayout();
        showSuggestedLayout();
    }

    /**
     * Reverts to the pre-purchase state. The rating view is re-evaluated and hides unless the
     * activity still enables rating.
     */
    public void unEnrolled() {
        courseObject.isEnroll = 0;
        updateUserRatingView();
        rootView.findViewById(R.id.enrollButton).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.prePurchaseLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.postPurchaseLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.suggestionLayout).setVisibility(View.GONE);
    }

    public final void showPostPurchaseLayout() {
        rootView.findViewById(R.id.prePurchaseLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.postPurchaseLayout).setVisibility(View.VISIBLE);
    }


    /**
     * Rating shows when enrolled or when the activity has rating enabled. Each star gets a
     * listener that stores its index, repaints, opens the review box and re-enables submit.
     * Calling this again replaces the earlier listeners.
     */
    public final void updateUserRatingView() {
        if(courseObject.isEnroll == 1 || (getActivity() instanceof PremiumCourseDetailsActivity && ((PremiumCourseDetailsActivity)getActivity()).isRatingEnabled)) {
            rootView.findViewById(R.id.userRatingLayout).setVisibility(View.VISIBLE);
            final LinearLayout ratingStars = (LinearLayout) rootView.findViewById(R.id.userRating);
            for(int i = 0 ; i < ratingStars.getChildCount(); i++) {
                final int starIndex = i;
                LinearLayout layoutChild = (LinearLayout) ratingStars.getChildAt(i);
                ImageView imageView = (ImageView) layoutChild.getChildAt(0);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        userRating = starIndex;
                        for(int i = 0 ; i < ratingStars.getChildCount(); i++) {
                            LinearLayout layoutChild = (LinearLayout) ratingStars.getChildAt(i);
                            ImageView imageView = (ImageView) layoutChild.getChildAt(0);
                            if(i <= starIndex) {
                                imageView.setImageResource(R.drawable.ic_star_black_24dp);
                                if(!isAdded()) {
                                    return;
                                }
                                imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_yellow));
                            } else {
                                imageView.setImageResource(R.drawable.ic_star_border_black_24dp);
                                if(!isAdded()) {
                                    return;
                                }
                                imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue_20_lighter));
                            }
                        }

                        rootView.findViewById(R.id.reviewContainer).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.submit).setEnabled(true);
                        rootView.findViewById(R.id.submit).setAlpha(1f);

                        final NestedScrollView scrollView = (NestedScrollView)rootView.findViewById(R.id.scrollView);
                        // Posted so the scroll runs after the newly shown review box is laid out,
                        // bringing it into view at the bottom.
                        scrollView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                });
            }
            rootView.findViewById(R.id.writeReview).setOnClickListener(this);
            rootView.findViewById(R.id.submit).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.userRatingLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Queues the download service with "isForce", unlike the "index" flag used when the view is
     * created.
     */
    public void downloadContent() {
        Intent intent = new Intent();
        intent.putExtra("courseName", courseObject.courseName);
        intent.putExtra("isForce", true);
        if(!isAdded()) {
            return;
        }
        CAAllCourseDownloadService.enqueueWork(getActivity(), intent);
    }

    /**
     * Shows the error text and stops the list spinner; the rest of the page is left as it is.
     */
    public void setErrorMsg() {
        rootView.findViewById(R.id.errorMsg).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    public void openSuggestedCard() {
        // On API 15 and later, callOnClick runs the listener directly, without the click sound or
        // accessibility event that performClick adds.
        if(Build.VERSION.SDK_INT >= 15){
            rootView.findViewById(R.id.suggestedCard).callOnClick();
        }else{
            rootView.findViewById(R.id.suggestedCard).performClick();
        }
    }

    /**
     * After a purchase, both payment sections hide, the list is redrawn, and content is
     * force-downloaded. Suggestions show only if the user is already enrolled.
     */
    public void purchaseSuccess() {
        rootView.findViewById(R.id.post_enroll_payment).setVisibility(View.GONE);
        rootView.findViewById(R.id.pre_enroll_payment).setVisibility(View.GONE);
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if(courseObject.isEnroll == 1) {
            showSuggestedLayout();
        }
        downloadContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 567 triggers a fresh kids-progress fetch; all other results are ignored.
        if(requestCode == 567) {
            KidsProgressTask progressTask = new KidsProgressTask();
            progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Loads the kids' activity records for this course's level. The records are parsed, merged
     * into the cached "KidsProgress" object, and the activity then reloads its list.
     */
    public class KidsProgressTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        public JSONArray doInBackground(Void... voids) {
            ArrayList<CAServerParameter> nameValuePairs = new ArrayList<>();
            String email;
            if(!isAdded()) {
                return null;
            }
            // The kids email preference wins, and the user id is the fallback. The kid id is sent
            // only when one is stored.
            email = Preferences.get(getActivity(), "KIDS_EMAIL_ID", "");
            if(!CAUtility.isValidString(email)) {
                email = UserEarning.getUserId(getActivity());
            }
            if(!isAdded()) {
                return null;
            }
            String id = Preferences.get(getActivity(), "KIDS_KID_ID", "");
            nameValuePairs.add(new CAServerParameter("kidsapp", "true"));
            nameValuePairs.add(new CAServerParameter("email", email));
            nameValuePairs.add(new CAServerParameter("level", courseObject.level));
            if(CAUtility.isValidString(id)) {
                nameValuePairs.add(new CAServerParameter("id", id));
            }
            try {
                String result = CAServerInterface.callPHPActionSync(getActivity(), "getKidsActivityDataUsingLevel", nameValuePairs);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("success")) {
                    return jsonObject.optJSONArray("success");
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(JSONArray value) {
            // Set even when the fetch fails, so the repeated guard in onListLoaded never starts
            // another fetch.
            kidsDataFetched = true;
            if(value != null && value.length() > 0) {
                parseKidsProgress(value);
                try {
                    // Merges into the existing cache so entries for other levels survive. A cache
                    // holding "A1" plus a fetch for level "B1" ends with both keys.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        String data = (String)CAUtility.getObject(getActivity(), "KidsProgress");
                        if(CAUtility.isValidString(data)) {
                            jsonObject = new JSONObject(data);
                        }
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    jsonObject.put(courseObject.level, value);
                    CAUtility.saveObject(getActivity(), jsonObject.toString(), "KidsProgress");
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // After saving, the activity is asked to fetchList. If that leads back to
                // onListLoaded, kidsDataFetched stops a second progress fetch.
                if(!isAdded()) {
                    return;
                }
                ((PremiumCourseDetailsActivity)getActivity()).fetchList();
            }
        }
    }
}
