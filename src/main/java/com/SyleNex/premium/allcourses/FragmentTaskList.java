/*
 * A task-list page of a course-details screen hosted by PremiumCourseDetailsActivity: a grid of
 * course tasks plus a bottom bar for enrolling, buying the course or upgrading to Pro.
 * onCreateView reads the course from the arguments, picks a display price by country, lets any
 * actual-price JSON override it, sets the initial enrolled layout and, when the host reports data
 * already fetched, calls its setFragmentData(2). onListLoaded, enrolled, purchaseSuccess and
 * unEnrolled then switch the bar among its states using courseStatus, paymentFlag, Pro status and
 * isEnroll. Button clicks are handed back to the host's buyCourse, enrollCourse and buyPro.
 */
package com.SyleNex.premium.allcourses;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTaskList extends CAFragment implements View.OnClickListener {

    public RecyclerView taskList;
    public PremiumCourseListAdapter adapter;
    /**
     * Text shown on the buy button; set once in onCreateView.
     */
    public String price, currency;
    public AllCourses course;
    /**
     * Kept so onConfigurationChanged can rebuild the grid from the same data.
     */
    public JSONArray taskListData;
    public View rootView;
    public int organisationId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_courses_task_list, container, false);
        taskList = (RecyclerView) rootView.findViewById(R.id.courseTaskList);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Later code reads course unconditionally, so the fragment needs arguments holding a
            // course under courseObject.
            course = bundle.getParcelable("courseObject");
            organisationId = course.organisationId;

            // The country is derived from the default time zone; only "india", in any case,
            // selects the domestic price and currency.
            if ("india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
                price = course.coursePrice;
                currency = course.courseCurrency;
            } else {
                price = course.courseInternationalPrice;
                currency = course.courseInternationalCurrency;
            }

            // A parse failure keeps the country-based price. A parsed object missing a key yields
            // "" for it through optString.
            if (CAUtility.isValidString(course.actualPriceDetails)) {
                try {
                    JSONObject actualPrice = new JSONObject(course.actualPriceDetails);
                    price = actualPrice.optString("price");
                    currency = actualPrice.optString("currency");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // A course already enrolled at creation starts in the post-purchase layout, with the
        // enroll button and pre-purchase layout hidden.
        if (course.isEnroll == 1) {
            rootView.findViewById(R.id.enrollButtonList).setVisibility(View.GONE);
            rootView.findViewById(R.id.prePurchaseLayoutList).setVisibility(View.GONE);
            rootView.findViewById(R.id.postPurchaseLayoutList).setVisibility(View.VISIBLE);
        }

        rootView.findViewById(R.id.buyNow_postEnrollList).setOnClickListener(this);
        rootView.findViewById(R.id.upgradePro_postEnrollList).setOnClickListener(this);
        rootView.findViewById(R.id.enrollButtonList).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.buyNowPrice)).setText(String.format(Locale.US, getString(R.string.get_course), (currency + " " + price)));

        // Guards the casts to PremiumCourseDetailsActivity below, since getActivity() is needed.
        if (!isAdded())
            return rootView;
        if (((PremiumCourseDetailsActivity) getActivity()).isDataFetched)
            ((PremiumCourseDetailsActivity) getActivity()).setFragmentData(2);

        return rootView;
    }

    @Override
    public void pageScrollStateChanged() {

    }

    /**
     * The bar is updated only for a non-empty list, but the list is shown either way. The buy bar
     * shows when the course is not bought (courseStatus != 1), paymentFlag is not "0", and the
     * case of flag "1" with a Pro user does not apply. Example: courseStatus 0, flag "1", non-Pro
     * user gives the bar plus the Pro upgrade button. Flag "0" with isEnroll 0 falls through to
     * unEnrolled.
     */
    public void onListLoaded(JSONArray taskList) {
        this.taskListData = taskList;
        if (taskListData != null && taskList.length() > 0) {
            if (!isAdded())
                return;
            if (course.courseStatus != 1 && !"0".equalsIgnoreCase(course.paymentFlag) && !("1".equalsIgnoreCase(course.paymentFlag) && CAUtility.isProUser(getActivity()))) {
                rootView.findViewById(R.id.bottomBarBuyLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.bottomShadow).setVisibility(View.VISIBLE);
                if ("1".equalsIgnoreCase(course.paymentFlag)) {
                    rootView.findViewById(R.id.upgradePro_postEnrollList).setVisibility(View.VISIBLE);
                }

            } else if (course.isEnroll == 1) {
                rootView.findViewById(R.id.bottomBarBuyLayout).setVisibility(View.GONE);
                rootView.findViewById(R.id.bottomShadow).setVisibility(View.GONE);
            } else unEnrolled();
        }
        showTaskList(taskList);
    }

    public final void showTaskList(JSONArray taskList) {

        // Later calls reuse the adapter and only swap data; onConfigurationChanged clears the
        // field to force the build branch.
        if (adapter != null) {
            adapter.refreshList(taskList);
        } else {
            if (!isAdded())
                return;
            adapter = new PremiumCourseListAdapter(getActivity(), organisationId, taskList, course, true);
            // Checked again before getResources() and getActivity() are used for the layout
            // manager.
            if (!isAdded())
                return;
            RecyclerView.LayoutManager layoutManager;
            // Three columns in landscape and two in portrait.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutManager = new GridLayoutManager(getActivity(), 3);
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 2);
            }
            this.taskList.setLayoutManager(layoutManager);
            this.taskList.setAdapter(adapter);
        }
        rootView.findViewById(R.id.progressBarList).setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        // Each case checks isAdded before casting the host, because the cast needs a live
        // activity.
        switch (view.getId()) {
            case R.id.buyNow_postEnrollList:
                if (!isAdded())
                    return;
                ((PremiumCourseDetailsActivity) getActivity()).buyCourse("afterEnroll");
                break;

            case R.id.enrollButtonList:
                if (!isAdded())
                    return;
                ((PremiumCourseDetailsActivity) getActivity()).enrollCourse(1);
                break;

            case R.id.upgradePro_postEnrollList:
                if (!isAdded())
                    return;
                ((PremiumCourseDetailsActivity) getActivity()).buyPro("afterEnroll");
                break;
        }
    }

    /**
     * Rebinds all rows first, then sets the bar from isEnroll: it is hidden when enrolled, and
     * otherwise reset to the full pre-enrolment state.
     */
    public void purchaseSuccess() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (course.isEnroll == 1) {
            rootView.findViewById(R.id.bottomBarBuyLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.bottomShadow).setVisibility(View.GONE);
        } else {
            unEnrolled();
        }
    }

    /**
     * Uses the inverse of onListLoaded's buy-bar condition: when no purchase is needed the whole
     * bar is hidden, and otherwise it switches to the post-purchase layout without the enroll
     * button.
     */
    public void enrolled() {
        if (!isAdded())
            return;
        if (course.courseStatus == 1 || "0".equalsIgnoreCase(course.paymentFlag) || ("1".equalsIgnoreCase(course.paymentFlag) && CAUtility.isProUser(getActivity()))) {
            rootView.findViewById(R.id.bottomBarBuyLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.bottomShadow).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.prePurchaseLayoutList).setVisibility(View.GONE);
            rootView.findViewById(R.id.postPurchaseLayoutList).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.enrollButtonList).setVisibility(View.GONE);
        }
    }

    /**
     * Sets all six views explicitly, so it works from any earlier state. A bought course's bar offers
     * enrolment, not its price.
     */
    public void unEnrolled() {
        rootView.findViewById(R.id.bottomBarBuyLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.bottomShadow).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.enrollButtonList).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.prePurchaseLayoutList).setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the price view's space in the layout.
        rootView.findViewById(R.id.buyNowPrice).setVisibility(course.courseStatus == 1 ? View.INVISIBLE : View.VISIBLE);
        rootView.findViewById(R.id.postPurchaseLayoutList).setVisibility(View.GONE);


    }

    /**
     * Rebuilds only when data is already loaded; an empty or missing list keeps the current
     * adapter.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (taskListData != null && taskListData.length() > 0) {
            // Clearing the adapter makes showTaskList build a new grid, so the column count
            // follows the new orientation.
            adapter = null;
            showTaskList(taskListData);
        }
    }
}
