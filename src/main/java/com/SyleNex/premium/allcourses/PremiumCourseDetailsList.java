/*
 * Shows the lesson list of one course passed in as a Parcelable, loads that list off the main
 * thread with IndexLoader, and chooses from the course state which buy, upgrade and enroll
 * controls to show. onCreate picks price and currency once, and the buy text, buyCourse and
 * showPayWall all reuse them. Purchase and upgrade screens report back through onActivityResult
 * with request code 512, which marks the course bought, saves it and hides the buy bar. Enrolling
 * runs on a worker thread. A local broadcast reloads the list; its receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.SyleNex.premium.allcourses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.index.IndexLoader;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.premium.CAPremiumDetailsActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumCourseDetailsList extends CAActivity implements IndexLoader.OnListLoadListener, View.OnClickListener {

    public RecyclerView courseListView;
    public PremiumCourseListAdapter adapter;
    public AllCourses course;
    public int organisationId;
    public boolean purchased;
    public String price;
    public String currency;
    /**
     * Set only from actualPriceDetails; otherwise it stays null when passed to the payment screen.
     */
    public String currencyIso;
    public String location;
    public IndexLoader indexLoader;
    /**
     * Passed to each new IndexLoader as is.
     */
    public boolean shouldLoad = true;
    /**
     * Stays null unless actualPriceDetails shows a price that differs from packagePriceFull; then
     * it is "true" and is forwarded to the payment screens.
     */
    public String billingOffer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_details_list);

        courseListView = (RecyclerView) findViewById(R.id.courseList);

        // Get the intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            course = (AllCourses) extras.getParcelable("courseObject");
            location = extras.getString("location", "AllCourses");

            organisationId = course.organisationId;
            // A courseStatus of 1 means the course is purchased; the 512 result branch sets the
            // same value.
            purchased = course.courseStatus == 1;
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(course.courseTitle);

            // The country is derived from the default time zone. For "india" the domestic price
            // fields are used, and for any other value the international ones.
            if("india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
                price = course.coursePrice;
                currency = course.courseCurrency;
            } else {
                price = course.courseInternationalPrice;
                currency = course.courseInternationalCurrency;
            }

            // Valid actualPriceDetails JSON overrides the regional choice. For example
            // {"price":"299","currency":"INR","packagePriceFull":"499"} gives price "299" and
            // billingOffer "true", because "499" differs from "299". optString returns "" for a
            // missing key. If parsing fails, the regional values stay in place.
            if(CAUtility.isValidString(course.actualPriceDetails)) {
                try {
                    JSONObject actualPriceDetails = new JSONObject(course.actualPriceDetails);
                    price = actualPriceDetails.optString("price");
                    currency = actualPriceDetails.optString("currency");
                    currencyIso = actualPriceDetails.optString("currencyISO");
                    if(!actualPriceDetails.optString("packagePriceFull").equalsIgnoreCase(price)) {
                        billingOffer = "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // An enrolled course swaps the pre-purchase layout for the post-purchase one and hides the
        // enroll button.
        if(course.isEnroll == 1) {
            findViewById(R.id.enrollButton).setVisibility(View.GONE);
            findViewById(R.id.prePurchaseLayout).setVisibility(View.GONE);
            findViewById(R.id.postPurchaseLayout).setVisibility(View.VISIBLE);
        }

        TextView buyNow = (TextView) findViewById(R.id.buyNow_postEnroll);
        // For example, currency "INR" and price "299" give "Buy now for INR 299".
        buyNow.setText("Buy now for " + currency + " " + price);

        TextView buyNowTV = (TextView) findViewById(R.id.buyNow);
        buyNowTV.setText("Buy now");

        buyNow.setOnClickListener(this);
        findViewById(R.id.buyNow).setOnClickListener(this);
        findViewById(R.id.upgradePro).setOnClickListener(this);
        findViewById(R.id.upgradePro_postEnroll).setOnClickListener(this);
        findViewById(R.id.enrollButton).setOnClickListener(this);
        loadCourseList();

        findViewById(R.id.backIcon).setOnClickListener(this);

        // The action string has to match the one broadcast by senders, or no reload happens.
        LocalBroadcastManager.getInstance(PremiumCourseDetailsList.this).registerReceiver(refreshReceiver, new IntentFilter("com.course.index.list.refresh"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the latest loader so that list loading stops once the screen is gone.
        if (indexLoader != null) {
            indexLoader.cancel(true);
        }
        LocalBroadcastManager.getInstance(PremiumCourseDetailsList.this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onListLoaded(JSONArray indexArray) {
        // The bar is hidden when the course is bought, when paymentFlag is "0", or when it is "1"
        // and the user is pro. Otherwise the bar shows, and the upgrade buttons show as well when
        // paymentFlag is "1". A null or empty list leaves the bar untouched.
        if (indexArray != null && indexArray.length() > 0) {
            // have the list data
            if (course.courseStatus == 1) {
                findViewById(R.id.bottomBarBuyLayout).setVisibility(View.GONE);
                findViewById(R.id.bottomShadow).setVisibility(View.GONE);
            } else if ("0".equalsIgnoreCase(course.paymentFlag) || ("1".equalsIgnoreCase(course.paymentFlag) && CAUtility.isProUser(getApplicationContext()))) {
                findViewById(R.id.bottomBarBuyLayout).setVisibility(View.GONE);
                findViewById(R.id.bottomShadow).setVisibility(View.GONE);
            } else {
                findViewById(R.id.bottomBarBuyLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.bottomShadow).setVisibility(View.VISIBLE);
                if ("1".equalsIgnoreCase(course.paymentFlag)) {
                    findViewById(R.id.upgradePro).setVisibility(View.VISIBLE);
                    findViewById(R.id.upgradePro_postEnroll).setVisibility(View.VISIBLE);
                }
            }
        }
        // Runs even for a null or empty array, so the progress bar is always hidden.
        showCourseList(indexArray);
    }


    @Override
    public void onListLoadCancelled() {

    }

    public final void loadCourseList() {
        DailyTask task = new DailyTask(PremiumCourseDetailsList.this);
        // Each call creates a new loader and replaces the reference, so onDestroy cancels only the
        // most recent one.
        indexLoader = new IndexLoader(this, this, task, organisationId, shouldLoad, 0,true);
        indexLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public final void showCourseList(JSONArray indexArray) {
        // The first load builds the adapter and grid; later loads refresh it in place. The column
        // count is therefore fixed when the grid is built: 3 in landscape, 2 otherwise.
        if (adapter != null) {
            adapter.refreshList(indexArray);
        } else {
            adapter = new PremiumCourseListAdapter(this, organisationId, indexArray, course, true);

            int orientation = this.getResources().getConfiguration().orientation;
            RecyclerView.LayoutManager layoutManager = null;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutManager = new GridLayoutManager(this, 3);
            } else {
                layoutManager = new GridLayoutManager(this, 2);
            }
            courseListView.setLayoutManager(layoutManager);

            courseListView.setAdapter(adapter);
        }

        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * from ("beforeEnroll" or "afterEnroll") labels the analytics event. amount and
     * internationalAmount both carry the single price chosen in onCreate. Request code 512 routes
     * success to the purchase branch of onActivityResult. Any exception is swallowed and printed
     * only in debug mode.
     */
    public void buyCourse(String from) {
        try {
            CoursesAnalyticsUtility.sendButtonCLickEvent(getApplicationContext(), "CourseBuyClicked", course, location, from);
            Intent intent = new Intent(PremiumCourseDetailsList.this, CAPaymentOptionActivity.class);
            String description = course.courseTitle + " for " + currency + " " + price;
            intent.putExtra("amount", price);
            intent.putExtra("internationalAmount", price);
            intent.putExtra("currency", currency);
            intent.putExtra("location", location);
            intent.putExtra("description", description);
            intent.putExtra("productName", course.courseName);
            intent.putExtra("paymentPackage", course.coursePaymentPackage);
            intent.putExtra("eventPrice", price);
            intent.putExtra("validity", "Course");
            intent.putExtra("currencyISO", currencyIso);
            intent.putExtra("billingOffer", billingOffer);
            startActivityForResult(intent, 512);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Triggered by the local broadcast registered in onCreate; it starts a fresh load.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadCourseList();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for 567 only redraws the rows.
        if (requestCode == 567 && resultCode == RESULT_OK) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 512 && resultCode == RESULT_OK) {
            course.courseStatus = 1; // Purchased
            AllCourses.update(course);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            findViewById(R.id.bottomBarBuyLayout).setVisibility(View.GONE);
            findViewById(R.id.bottomShadow).setVisibility(View.GONE);
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                onBackPressed();
                break;
            case R.id.buyNow:
                buyCourse("beforeEnroll");
                break;
            case R.id.buyNow_postEnroll:
                buyCourse("afterEnroll");
                break;
            case R.id.upgradePro_postEnroll:
                openProDetails("afterEnroll");
                break;
            case R.id.upgradePro:
                openProDetails("beforeEnroll");
                break;
            case R.id.enrollButton:
                enrollCourse();
                break;
        }

    }

    /**
     * Shows a spinner and calls courseEnroll on a worker thread to keep the network work off the
     * UI thread. On success, isEnroll is set before the UI update is posted. The UI then shows the
     * post-purchase layout and returns isEnrolled=1 with RESULT_OK. Saving the course and
     * rebuilding the homework segment run on the worker after that post, so they can finish after
     * the toast appears.
     */
    public void enrollCourse() {
        findViewById(R.id.enrollProgressBar).setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean enrolled = CAUtility.courseEnroll(getApplicationContext(), course, 1);
                if(enrolled) {
                    course.isEnroll = 1;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.enrollProgressBar).setVisibility(View.GONE);
                        if (enrolled) {
                            findViewById(R.id.prePurchaseLayout).setVisibility(View.GONE);
                            findViewById(R.id.postPurchaseLayout).setVisibility(View.VISIBLE);
                            findViewById(R.id.enrollButton).setVisibility(View.GONE);
                            CAUtility.showToast("Successfully enrolled for this course");
                            Intent intent = new Intent();
                            intent.putExtra("isEnrolled", 1);
                            setResult(RESULT_OK, intent);
                        } else {
                            CAUtility.showToast("Error, Try again");
                        }
                    }
                });
                if (enrolled) {
                    AllCourses.update(course);
                    HomeworkUtility.buildCoursesHWSegment(getApplicationContext());
                }
            }
        }).start();

    }

    /**
     * The product name depends on isJobsProTabEnable. buttonText is passed unformatted, with a
     * positional %1$s placeholder. The result comes back on request code 512, the same code as a
     * course purchase.
     */
    public final void openProDetails(String from) {
        CoursesAnalyticsUtility.sendButtonCLickEvent(getApplicationContext(), "CourseProClicked", course, location, from);

        Intent proIntent = new Intent(PremiumCourseDetailsList.this, CAPremiumDetailsActivity.class);
        String product = "HelloEnglishPro";
        if (CAUtility.isJobsProTabEnable()) {
            product = "HelloEnglishJobsPro";
        }
        proIntent.putExtra("product", product);
        proIntent.putExtra("title", "Hello English Pro");
        proIntent.putExtra("buttonText", "Upgrade for %1$s");
        proIntent.putExtra("Location", "CourseDetailsCTA");
        startActivityForResult(proIntent, 512);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Sends the price, currency and billingOffer chosen in onCreate to PayWallActivity. That
     * screen forwards an OK result for 512 back here, where it is handled as a purchase. The
     * slide-up entry pairs with the slide-down exit in PayWallActivity.
     */
    public void showPayWall() {
        Intent intent = new Intent(PremiumCourseDetailsList.this, PayWallActivity.class);
        intent.putExtra("price", price);
        intent.putExtra("currency", currency);
        intent.putExtra("title", course.courseTitle);
        intent.putExtra("name", course.courseName);
        intent.putExtra("organization", course.organisationId);
        intent.putExtra("billingOffer", billingOffer);
        intent.putExtra("package", course.coursePaymentPackage);
        intent.putExtra("callFrom", "CourseDetails_List");
        intent.putExtra("image", R.drawable.icon2);
        intent.putExtra("description", getString(R.string.course_lock_text));
        startActivityForResult(intent, 512);
        overridePendingTransition(R.anim.bottom_in_200ms, 0);
    }
}
