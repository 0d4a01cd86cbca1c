/*
 * Shows a grid of premium course tiles from the list passed in the launching Intent. Each tile
 * shows title, description, unit count, and either a price with an optional discount badge or a
 * purchase status. onCreate reads the extras, builds offerObjects on a background thread with one
 * entry per course, then installs the adapter on the UI thread and hides the loading layer. A tap
 * routes to one of several screens, most started with request code 512, and stores the tapped
 * position in selectedPosition. onActivityResult uses both to save new course and cash-payment
 * statuses, then reloads the list from storage.
 */
package com.SyleNex.course.advanced.list;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.course.advanced.CAPremiumCourseActivity;
import com.SyleNex.course.advanced.interview.InterviewPreparation;
import com.SyleNex.course.advanced.interview.WelcomeScreen;
import com.SyleNex.database.entity.PayWithCash;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CAPayWithCashActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Activity to display the course list
 */
public class CourseDetailsListActivity extends CAFragmentActivity {
    public static final String SAVE_PATH = "/premiumCourses/";

    public GridView gridView;
    public TextView titleText;
    public RelativeLayout loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    public String country;

    /**
     * Filled from the "courseList" extra and later replaced by PremiumCourse.getAll() after a
     * status change; the adapter works on its own copy, so a new list shows only after
     * refreshAdapter.
     */
    public ArrayList<PremiumCourse> courseList;
    /**
     * Parallel to courseList: entry i is the offer for course i, and may be null. getView and
     * onItemClick read it by adapter position.
     */
    public ArrayList<JSONObject> offerObjects;
    /**
     * Screen density and the derived width in dp are set once in onCreate; 1080 px at density 2.75
     * gives about 392.7 dp.
     */
    public float density = 0;
    public float screenWidthDp = 0;

    /**
     * -1 means no tile has been tapped yet. Set at the end of onItemClick and read in
     * onActivityResult to find which course a "result" extra refers to.
     */
    public int selectedPosition = -1;

    /**
     * Nothing in this class resets it to false, so after the first change every later 512 result
     * with extras also sets RESULT_OK and reloads the list.
     */
    public boolean listChanged = false;
    /**
     * Read from the "type" extra; stays 0 when the extra is absent.
     */
    public int courseType;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Send analytics about screen open.
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Plays the reverse of the right_in/left_out slide used when this screen opens other screens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Two columns in portrait and three in any other orientation, applied only when a
     * configuration change reaches this callback.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details_list);
        gridView = (GridView) findViewById(R.id.gridView);
        titleText = (TextView) findViewById(R.id.title);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = findViewById(R.id.pullToRefreshInLoading);

        // Posted so the spinner starts after the layout has been attached; setting it directly
        // during onCreate may not show it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // Derived from the default time zone and compared with "india", ignoring case, to choose
        // domestic or international price fields.
        country = CAUtility.getCountry(TimeZone.getDefault());

        // A missing key leaves its field at its default: null list, no title, type 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("courseList")) {
                courseList = extras.getParcelableArrayList("courseList");
            }

            if (extras.containsKey("title")) {
                titleText.setText(extras.getString("title"));
            }

            if (extras.containsKey("type")) {
                courseType = extras.getInt("type");
            }
        }

        // Both the display metrics and the resource density are needed: widthPixels divided by
        // density gives the width in dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        density = getResources().getDisplayMetrics().density;
        screenWidthDp = metrics.widthPixels / density;

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // An empty listener makes the loading overlay swallow taps, so tiles underneath can't be
        // opened while offers load.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Offer lookups run off the main thread, one per course in list order. The adapter is then
        // created on the UI thread, and the overlay hides 500 ms later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                offerObjects = new ArrayList<>();
                for (PremiumCourse premiumCourse : courseList) {
                    JSONObject offerObject = CAUtility.getOfferObject(premiumCourse.getCourseName());
                    offerObjects.add(offerObject);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();
                        loadingLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }, 500);
                    }
                });
            }
        }).start();
        // Analytics for the list opening; any exception is swallowed and printed only in debug
        // mode.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Item", "Course");
            CAUtility.event(this, "PremiumListLoaded", map);
            CAAnalyticsUtility.sendEvent("Premium", "PremiumListLoaded", map.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * The first call creates the adapter and registers it as the grid's click listener; later
     * calls hand the current courseList to the same adapter. Both callers run it through
     * runOnUiThread.
     */
    public final void refreshAdapter() {
        if (gridView.getAdapter() != null) {
            ((CourseListAdapter) gridView.getAdapter()).refreshList(courseList);
        } else {
            CourseListAdapter courseListAdapter = new CourseListAdapter(courseList);
            gridView.setAdapter(courseListAdapter);
            gridView.setOnItemClickListener(courseListAdapter);
        }
    }

    /**
     * Only request code 512 is handled, and only with RESULT_OK and a non-null Intent. The extras
     * come in two shapes, a changed "courseObject" or an int "result" for the last tapped tile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 512) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("courseObject")) {
                        PremiumCourse modifiedPremiumCourse = bundle.getParcelable("courseObject");
                        Log.i("CourseActivity", "courseObject = " + modifiedPremiumCourse.getCourseName() + " status = " + modifiedPremiumCourse.getCourseStatus());
                        // Statuses 1 and 2 are saved the same way, and any other status is
                        // ignored. Both set listChanged so the grid reloads.
                        if (modifiedPremiumCourse.getCourseStatus() == 1) {
                            PremiumCourse.updateCourse(modifiedPremiumCourse);
                            listChanged = true;
                        } else if (modifiedPremiumCourse.getCourseStatus() == 2) {
                            PremiumCourse.updateCourse(modifiedPremiumCourse);
                            listChanged = true;
                        }
                    } else if (bundle.containsKey("result")) {
                        // A "result" of 1 marks the tapped course and its cash-payment record as
                        // bought (status 1), and 0 resets both to 0; other values change nothing.
                        int orderId = bundle.getInt("result");
                        if (orderId == 1) {
                            // Guards against no tap yet (-1) and against a position beyond a list
                            // that has since been replaced.
                            if (selectedPosition != -1 && selectedPosition < courseList.size()) {
                                PremiumCourse premiumCourse = courseList.get(selectedPosition);
                                premiumCourse.setCourseStatus(1);
                                PremiumCourse.update(premiumCourse);
                                PayWithCash payWithCash = PayWithCash.get(premiumCourse.getCourseName());
                                payWithCash.productStatus = 1;
                                PayWithCash.update(payWithCash);
                                listChanged = true;
                            }
                        } else if (orderId == 0) {
                            if (selectedPosition != -1 && selectedPosition < courseList.size()) {
                                PremiumCourse premiumCourse = courseList.get(selectedPosition);
                                premiumCourse.setCourseStatus(0);
                                PremiumCourse.update(premiumCourse);
                                PayWithCash payWithCash = PayWithCash.get(premiumCourse.getCourseName());
                                payWithCash.productStatus = 0;
                                PayWithCash.update(payWithCash);
                                listChanged = true;
                            }
                        }
                    }
                    // Nested inside the bundle check, so a reload happens only when the returned
                    // Intent carries extras.
                    if (listChanged) {
                        // Tells this screen's own caller that course data changed.
                        setResult(RESULT_OK);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Reloads every course from storage off the UI thread; the adapter
                                // then copies the new list in refreshAdapter.
                                courseList = PremiumCourse.getAll();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshAdapter();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * Adapter for course tile.
     */
    public class CourseListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * A private copy, so changes to the activity's courseList don't affect the grid until
         * refreshList replaces it.
         */
        public ArrayList<PremiumCourse> courses;

        public CourseListAdapter(ArrayList<PremiumCourse> productList) {
            this.courses = new ArrayList<>(productList);
        }

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public PremiumCourse getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the course's hash code, not its position.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Standard view-holder reuse: child lookups happen once when a tile is inflated, are
            // cached in the view's tag, and are read back for recycled tiles.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.special_course_item, viewGroup, false);
                holder = new ViewHolder();
                holder.tileImage = (ImageView) convertView.findViewById(R.id.tileImage);
                holder.tileTitle = (TextView) convertView.findViewById(R.id.tileTitle);
                holder.tileDescription = (TextView) convertView.findViewById(R.id.tileDescription);
                holder.unitsText = (TextView) convertView.findViewById(R.id.units);
                holder.priceText = (TextView) convertView.findViewById(R.id.price);
                holder.settingIcon = (ImageView) convertView.findViewById(R.id.setting);
                holder.offerLayout = (RelativeLayout) convertView.findViewById(R.id.offerLayout);
                holder.offerBadge = (ImageView) convertView.findViewById(R.id.offerBadge);
                holder.couponText = (TextView) convertView.findViewById(R.id.couponText);
                holder.discountText = (TextView) convertView.findViewById(R.id.discountText);

                // A fixed two-line height keeps tiles the same size whatever the text length.
                holder.tileTitle.setLines(2);
                holder.tileDescription.setLines(2);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PremiumCourse premiumCourse = getItem(position);
            // May be null when the course has no cash-payment record; the status checks below
            // allow for that.
            PayWithCash payWithCash = PayWithCash.get(premiumCourse.getCourseName());


            holder.tileTitle.setText(premiumCourse.getCourseTitle());
            holder.tileDescription.setText(premiumCourse.getCourseDescription());
            holder.unitsText.setText(String.valueOf(premiumCourse.getCourseUnitCount()) + " units");

            // Hidden first because a recycled tile may still show the badge from another course;
            // it is shown again only if a coupon is found.
            holder.offerLayout.setVisibility(View.GONE);

            Log.i("CourseActivity", "coursename = " + premiumCourse.getCourseName() + " status = " + premiumCourse.getCourseStatus());
            // Status 2 shows "Pending" only when the cash-payment record is also at status 2.
            // Otherwise status 2 falls through to the price branch, like any unpurchased course.
            if (premiumCourse.getCourseStatus() == 1) {
                holder.priceText.setText("Purchased");
            } else if (premiumCourse.getCourseStatus() == 2 && payWithCash != null && payWithCash.productStatus == 2) {
                holder.priceText.setText("Pending");
            } else {
                float mrp = Float.valueOf(premiumCourse.getCourseMrp());
                float price = Float.valueOf(premiumCourse.getCoursePrice());
                String currency = premiumCourse.getCourseCurrency();
                // Outside India the international price, MRP and currency replace the domestic
                // ones.
                if (!"india".equalsIgnoreCase(country)) {
                    price = Float.valueOf(premiumCourse.getInternationalCoursePrice());
                    mrp = Float.valueOf(premiumCourse.getInternationalCourseMrp());
                    currency = premiumCourse.getInternationalCourseCurrency();
                }
                String coupon = "";
                if (mrp > 0 && price != mrp) {
                    // The integer cast applies to the scaled difference, not to the result: mrp
                    // 500 and price 400 give (int) 10000 / 500 = 20.0, so the badge reads "20.0%".
                    // Equal prices or a zero mrp leave the coupon empty.
                    coupon = String.valueOf(((int) ((mrp - price) * 100)) / mrp);
                }
                // The catch covers every failure in this block, including a list not yet built or
                // an index out of range. The tile then keeps the computed coupon and price.
                try {
                    JSONObject offerObject = offerObjects.get(position);
                    if (offerObject != null) {
                        // An active offer overwrites the coupon with its "discount" string even
                        // when that key is missing. optString then gives "", and the check below
                        // hides the badge.
                        if (offerObject.optBoolean("status")) {
                            coupon = offerObject.optString("discount");
                            if (CAUtility.isValidString(coupon)) {
                                float discountValue = Float.valueOf(coupon);
                                // An active offer's discount replaces the computed one and is
                                // applied to mrp, not to the earlier price: discount "20" on mrp
                                // 500 gives price 400. If the discount string is not a number,
                                // the parse throws and the catch swallows it. Coupon then keeps
                                // that string and price is left unchanged.
                                price = mrp - (discountValue * mrp) / 100;
                            }
                            // The red tint marks a tile whose discount comes from an active offer
                            // rather than from the MRP difference.
                            holder.offerBadge.setColorFilter(ContextCompat.getColor(CourseDetailsListActivity.this, R.color.ca_red));
                        }
                    }
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                // The badge appears for any non-empty coupon, computed or from an offer.
                if (!"".equalsIgnoreCase(coupon)) {
                    holder.offerLayout.setVisibility(View.VISIBLE);
                    holder.couponText.setText(coupon + "%");
                    holder.discountText.setText("OFF");
                }

                // Whole prices print without a fraction: 400.0 prints as 400, while 399.5 prints
                // as is.
                if (price % 1 == 0) {
                    holder.priceText.setText(currency + " " + String.valueOf((int) (price)));
                } else {
                    holder.priceText.setText(currency + " " + String.valueOf(price));
                }
            }

            Log.i("CourseActivity", " course status = " + premiumCourse.getCourseStatus());
            // A valid image name loads through Glide. Otherwise the view is cleared, so a recycled
            // tile does not keep another course's picture. Both steps are skipped once the
            // activity is destroyed.
            if (CAUtility.isValidString(premiumCourse.getCourseImageName())) {
                if (!CAUtility.isActivityDestroyed(CourseDetailsListActivity.this))
                    Glide.with(CourseDetailsListActivity.this).load(premiumCourse.getCourseImageName()).into(holder.tileImage);
            } else {
                if (!CAUtility.isActivityDestroyed(CourseDetailsListActivity.this))
                    Glide.with(CourseDetailsListActivity.this).clear(holder.tileImage);
            }

            // Set again on every bind, so a recycled tile never keeps a listener from an earlier
            // course; tapping it only shows a toast.
            holder.settingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(CourseDetailsListActivity.this, "setting clicked", Toast.LENGTH_SHORT).show();
                }
            });

            // Set Special Language font
            Typeface face = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            // The special-language font and the tablet text size are applied on every bind, since
            // recycled tiles go through this path too.
            if (face != null)
                CAUtility.setFontToAllTextView(getApplicationContext(), convertView, face);

            // Check if the device is a tablet and if yes, set font size as per tablet
            if (CAUtility.isTablet(getApplicationContext()))
                CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);

            return convertView;
        }

        /**
         * Routes a tapped course to exactly one screen, logs the tap, and records the position so
         * onActivityResult can find the course again.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            PremiumCourse premiumCourse = courses.get(position);
            PayWithCash payWithCash = PayWithCash.get(premiumCourse.getCourseName());

            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Item", "Course" + ":" + premiumCourse.getCourseName());
                CAUtility.event(CourseDetailsListActivity.this, "PremiumItemClicked", map);
                CAAnalyticsUtility.sendEvent("Premium", "PremiumItemClicked", map.toString());
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            Bundle extras = new Bundle();
            // The title colour cycles with position: 0 red, 1 green, 2 purple, so position 4 (4 %
            // 3 = 1) is green.
            if (position % 3 == 0) {
                extras.putInt("titleColor", R.color.ca_red);
            } else if (position % 3 == 1) {
                extras.putInt("titleColor", R.color.ca_green);
            } else if (position % 3 == 2) {
                extras.putInt("titleColor", R.color.ca_purple);
            }
            extras.putParcelable("courseObject", premiumCourse);

            // Only an active offer is passed on, as a JSON string under "offerObject".
            JSONObject offerObject = offerObjects.get(position);
            if (offerObject != null) {
                if (offerObject.optBoolean("status")) {
                    extras.putString("offerObject", offerObject.toString());
                }
            }

            // A purchased course opens the welcome screen when the IS_WELCOME_SCREEN preference is
            // true and the phone is not verified. The preference is then set to false, so this
            // happens at most once until something sets it again.
            if (premiumCourse.getCourseStatus() == 1 && Preferences.get(CourseDetailsListActivity.this, "IS_WELCOME_SCREEN", false) && !CAUtility.isPhoneVerified(getApplicationContext())) {
                extras.putBoolean("forceShow", true);
                extras.putString("product", premiumCourse.getCourseName());
                extras.putString("test_type", premiumCourse.type);
                Intent intent = new Intent(CourseDetailsListActivity.this, WelcomeScreen.class);
                intent.putExtras(extras);
                startActivity(intent);
                Preferences.put(CourseDetailsListActivity.this, "IS_WELCOME_SCREEN", false);
            } else {
                try {
                    // The app's version name is parsed as a float: with a version of 4.5 and a
                    // minimum of 5.0, a "No explore" or purchased course opens the fallback
                    // feature screen. A name such as "4.5.1" fails to parse and the catch below
                    // swallows it, so no screen opens.
                    if (premiumCourse.getMinAppVersion() > Float.valueOf(CAUtility.getAppVersionName(CourseDetailsListActivity.this)) && ("No explore".equalsIgnoreCase(premiumCourse.getEnforceCondition()) || premiumCourse.getCourseStatus() == 1)) {
                        Intent intent = new Intent(CourseDetailsListActivity.this, DefaultFeatureActivity.class);
                        intent.putExtra("content", premiumCourse.getContent());
                        intent.putExtra("image", premiumCourse.getCourseName());
                        intent.putExtra("imagePath", premiumCourse.getCourseImageName());
                        intent.putExtra("title", premiumCourse.getCourseTitle());
                        intent.putExtra("type", premiumCourse.type);
                        intent.putExtra("isSampleTest", premiumCourse.isSampleTest);
                        if ("india".equalsIgnoreCase(country)) {
                            intent.putExtra("price", premiumCourse.getCoursePrice());
                            intent.putExtra("mrp", premiumCourse.getCourseMrp());
                            intent.putExtra("currency", premiumCourse.getCourseCurrency());
                        } else {
                            intent.putExtra("price", premiumCourse.getInternationalCoursePrice());
                            intent.putExtra("mrp", premiumCourse.getInternationalCourseMrp());
                            intent.putExtra("currency", premiumCourse.getInternationalCourseCurrency());
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        // Returning here skips the analytics save, the transition call and the
                        // selectedPosition update at the end of this method.
                        return;
                    }
                    // Matches the "Pending" tile rule plus the IS_PAY_WITH_CASH_ENABLE preference
                    // string being "true". The screen is started for result so a payment outcome
                    // comes back as "result".
                    if ("true".equalsIgnoreCase(Preferences.get(CourseDetailsListActivity.this, "IS_PAY_WITH_CASH_ENABLE", "false")) && premiumCourse.getCourseStatus() == 2 && payWithCash != null && payWithCash.productStatus == 2) {
                        Intent intent = new Intent(CourseDetailsListActivity.this, CAPayWithCashActivity.class);
                        intent.putExtra("status", premiumCourse.getCourseStatus());
                        intent.putExtra("product", premiumCourse.getCourseName());
                        if ("india".equalsIgnoreCase(country)) {
                            intent.putExtra("price", premiumCourse.getCoursePrice());
                            intent.putExtra("mrp", premiumCourse.getCourseMrp());
                            intent.putExtra("currency", premiumCourse.getCourseCurrency());
                        } else {
                            intent.putExtra("price", premiumCourse.getInternationalCoursePrice());
                            intent.putExtra("mrp", premiumCourse.getInternationalCourseMrp());
                            intent.putExtra("currency", premiumCourse.getInternationalCourseCurrency());
                        }
                        intent.putExtra("title", premiumCourse.getCourseTitle());
                        startActivityForResult(intent, 512);
                    } else if ("interview_prep".equalsIgnoreCase(premiumCourse.getCourseName())) {
                        Intent intent = new Intent(CourseDetailsListActivity.this, InterviewPreparation.class);
                        intent.putExtras(extras);
                        startActivityForResult(intent, 512);
                    } else {

                        // All the remaining courses open the general course screen with request
                        // code 512, so their changes return through onActivityResult.
                        Intent intent = new Intent(CourseDetailsListActivity.this, CAPremiumCourseActivity.class);
                        intent.putExtras(extras);
                        CourseDetailsListActivity.this.startActivityForResult(intent, 512);
                    }
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }
            // Records a card_clicked entry with the current time for the course; failures are
            // swallowed.
            try {
                CAAnalyticsUtility.saveAppAnalytics(CourseDetailsListActivity.this, premiumCourse.getCourseName(), "card_clicked", "", UserEarning.getUserId(CourseDetailsListActivity.this), System.currentTimeMillis());
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            // Runs on every path except the early return above, including the welcome-screen path,
            // which is not started for a result.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            selectedPosition = position;
        }


        /**
         * Copies the given list so later changes to the caller's list don't reach the grid, then
         * redraws the tiles.
         */
        public void refreshList(ArrayList<PremiumCourse> refreshedCourseList) {
            courses = new ArrayList<PremiumCourse>(refreshedCourseList);
            notifyDataSetChanged();
        }

        /**
         * Caches a tile's child views in its tag so getView can rebind a recycled tile without
         * looking them up again.
         */
        public class ViewHolder {
            public RelativeLayout offerLayout;
            public ImageView offerBadge, tileImage, settingIcon;
            public TextView tileTitle, tileDescription, unitsText, priceText, couponText, discountText;
        }
    }
}
