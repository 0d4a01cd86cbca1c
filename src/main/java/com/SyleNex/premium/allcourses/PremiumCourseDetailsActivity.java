/*
 * Shows a premium course's detail screen: a header image, two pager tabs (About and All tasks),
 * and the buy, upgrade, enroll and settings actions. onCreate reads the course from the intent
 * extras, picks a price and currency, builds the pager, and starts an IndexLoader. The loader's
 * onListLoaded callback stores the list and passes it to both fragments through setFragmentData.
 * The course payment, pro upgrade and paywall screens all use request code 512, and
 * onActivityResult either applies an enroll state or treats the result as a purchase. Download
 * broadcasts, received by DownloadEventReceiver from onResume until onDestroy, drive a progress
 * dialog and the isContentFetching flag.
 */
package com.SyleNex.premium.allcourses;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.SlidingTabLayout;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.index.IndexLoader;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.proMode.CAProFeatureFragmentListActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.entity.Level;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumCourseDetailsActivity extends CAFragmentActivity implements View.OnClickListener, IndexLoader.OnListLoadListener {
    public static final int KIDS_REQUEST = 567;
    /**
     * Local broadcast action for download events. The receiver first checks for
     * COURSE_LIST_REFRESH and handles every other intent as one of these events, matched to this
     * course by its courseName extra.
     */
    public static final String DOWNLOAD_EVENT = "com.download.event";
    public static final String COURSE_LIST_REFRESH = "com.course.index.list.refresh";
    public ViewPager mViewPager;
    public AllCourses courseObject;
    public String imageName;
    public boolean isPurchased;
    public ImageView videoImageView;
    public DownloadEventReceiver downloadReceiver;
    /**
     * The last result from onListLoaded, stored even when it is null or empty, then handed to the
     * fragments by setFragmentData.
     */
    public JSONArray listData;
    public IndexLoader indexLoader;
    public ProgressDialog progressDialog;
    public FragmentCourseDetails courseDetailsFragment;
    public FragmentTaskList taskListFragment;
    public SlidingTabLayout tabLayout;
    public String[] tabTitles = {"About", "All tasks"};
    public boolean isDataFetched = false;
    /**
     * Set in onListLoaded to true when the loader's suggested item is not the first object of the
     * list, compared by reference.
     */
    public boolean isRatingEnabled;
    public String videoLink;
    public ViewFlipper slideFlipper;
    public LinearLayout dotsLayout;
    public Handler autoSlideHandler;
    /**
     * Set in onCreate. billingOffer stays null unless the price details carry a packagePriceFull
     * that differs from price, in which case it is the string "true".
     */
    public String price, currency, location, currencyISO, billingOffer;
    /**
     * Pixels per dp, used to scale the 10dp swipe threshold and the 5dp pivot of the dot
     * animations.
     */
    public float density;
    public GestureDetector gestureDetector;
    /**
     * Turns a horizontal drag into a slide change once it passes 10dp. With density 2 the
     * threshold is 20px, so a drag from x=100 to x=130 counts as a right swipe. Any swipe stops
     * auto sliding, and the dot animation restarts it when it ends.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Last horizontal direction seen on ACTION_MOVE. ACTION_DOWN does not reset it, so it can
        // carry over from an earlier gesture.
        String direction = "";
        float startX, startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the gesture detector consumes the event, the listener reports it as unhandled
            // and skips the swipe logic.
            if (gestureDetector.onTouchEvent(event))
                return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                startY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                float endX = event.getX();
                if (endX - startX > (10 * density)) { // right swipe
                    stopAutoSlide();
                    // A net right drag whose last move went back to the left advances the slides
                    // as a left swipe would.
                    if ("left".equalsIgnoreCase(direction)) {
                        changeSlide("left");
                    } else {
                        changeSlide("right");
                    }
                } else if (startX - endX > (10 * density)) { // left swipe
                    stopAutoSlide();
                    changeSlide("left");
                } else {
                    // A movement under the threshold returns false, so the touch is not consumed.
                    return false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getX() > startX) {
                    direction = "right";
                } else {
                    if (startX > event.getX()) {
                        direction = "left";
                    }
                }
            }

            return true;
        }
    };
    /**
     * Advances one slide. The next run is not posted here: animateDotsIndicator's grow animation
     * calls startAutoSlide when it ends, which forms the 4 second loop. The null check makes a run
     * that is already dispatched exit once stopAutoSlide has cleared the handler.
     */
    public Runnable autoSlideRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoSlideHandler == null)
                return;
            changeSlide("left");
            if (autoSlideHandler == null) {
            }
        }
    };
    public boolean isContentFetching = false;



    /**
     * Tells whichever fragments the pager has created that the course is no longer enrolled, and
     * labels the header "Preview".
     */
    public final void updateUnEnrolledViews() {
        if(courseDetailsFragment != null)
            courseDetailsFragment.unEnrolled();
        if(taskListFragment != null)
            taskListFragment.unEnrolled();
        setTaskText("Preview");
    }

    /**
     * Tells the created fragments the course is enrolled. The "Next task" label makes setTaskText
     * also fill in the suggested task's details.
     */
    public final void updateEnrolledViews() {
        if(courseDetailsFragment != null)
            courseDetailsFragment.enrolled();
        if(taskListFragment != null) {
            taskListFragment.enrolled();
        }
        setTaskText("Next task");
    }

    /**
     * Records the click, then opens the payment screen with the chosen price sent as both the
     * domestic and the international amount. For example, title "Grammar", currency "INR" and
     * price "499" give the description "Grammar for INR 499". Any exception is swallowed and
     * printed only in debug mode.
     */
    public void buyCourse(String callFrom) {
        try {
            CoursesAnalyticsUtility.sendButtonCLickEvent(this, "CourseBuyClicked", courseObject, location, callFrom);
            Intent intent = new Intent(this, CAPaymentOptionActivity.class);
            String description = courseObject.courseTitle + " for " + currency + " " + price;
            intent.putExtra("amount", price);
            intent.putExtra("internationalAmount", price);
            intent.putExtra("currency", currency);
            intent.putExtra("location", location);
            intent.putExtra("description", description);
            intent.putExtra("productName", courseObject.courseName);
            intent.putExtra("paymentPackage", courseObject.coursePaymentPackage);
            intent.putExtra("eventPrice", price);
            intent.putExtra("validity", "Course");
            intent.putExtra("currencyISO", currencyISO);
            intent.putExtra("billingOffer", billingOffer);
            // Request code 512 routes the payment result into onActivityResult's purchase
            // handling.
            startActivityForResult(intent, 512);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Opens the pro upgrade screen. The product name depends on whether the jobs pro tab is
     * enabled. The button text is passed with its %1$s placeholder unfilled.
     */
    public void buyPro(String callFrom) {
        CoursesAnalyticsUtility.sendButtonCLickEvent(this, "CourseProClicked", courseObject, location, callFrom);
        Intent intent = new Intent(this, CAProFeatureFragmentListActivity.class);
        intent.putExtra("product", CAUtility.isJobsProTabEnable() ? "HelloEnglishJobsPro" : "HelloEnglishPro");
        intent.putExtra("title", "Hello English Pro");
        intent.putExtra("buttonText", "Upgrade for %1$s");
        intent.putExtra("Location", "CourseDetailsCTA");
        intent.putExtra("calledFrom", "CourseDetailsCTA");
        intent.putExtra("isCalledFromActivity", true);
        startActivityForResult(intent, 512);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Pass 1 to enroll and 0 to unenroll. The server call runs on a new thread. On success the
     * course's isEnroll is updated, the UI thread refreshes the views and sets a result with
     * isEnrolled, and the database update and homework segment rebuild run on the worker thread.
     * That work can overlap the UI work. On failure only a toast is shown and isEnroll keeps its
     * old value.
     */
    public void enrollCourse(final int enroll) {
        findViewById(R.id.enrollProgressBar).setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean courseEnroll = CAUtility.courseEnroll(PremiumCourseDetailsActivity.this, courseObject, enroll);
                if (courseEnroll) {
                    courseObject.isEnroll = enroll;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            findViewById(R.id.enrollProgressBar).setVisibility(View.GONE);
                            if (courseEnroll) {
                                Intent intent = new Intent();
                                String msg = "Successfully enrolled for this course";
                                // Unenrolling also removes the course from homework before the
                                // views switch to the preview state.
                                if (enroll == 0) {
                                    msg = "Successfully unenrolled for this course";
                                    intent.putExtra("isEnrolled", 0);
                                    HomeworkUtility.removeParticularCourse(PremiumCourseDetailsActivity.this, courseObject.courseId);
                                    updateUnEnrolledViews();
                                } else {
                                    intent.putExtra("isEnrolled", 1);
                                    updateEnrolledViews();
                                }
                                CAUtility.showToast(msg);
                                // The isEnrolled extra lets the calling screen see the new state
                                // when this activity finishes.
                                setResult(RESULT_OK, intent);

                            } else {
                                CAUtility.showToast("Error, Try again");
                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                if (courseEnroll) {
                    AllCourses.update(courseObject);
                    HomeworkUtility.buildCoursesHWSegment(PremiumCourseDetailsActivity.this);
                }
            }
        }).start();
    }

    /**
     * The flag stops a second enqueue once a download has been queued (a failed one is retried from
     * its dialog); a stopped download or an index error clears it. Offline calls do nothing and
     * leave the flag unchanged.
     */
    public void fetchContent() {
        if (isContentFetching || !CAUtility.isConnectedToInternet(this))
            return;
        isContentFetching = true;
        Intent intent = new Intent();
        intent.putExtra("courseName", courseObject.courseName);
        intent.putExtra("index", false);
        // The receiver handles the broadcasts whose courseName matches this course.
        CAAllCourseDownloadService.enqueueWork(this, intent);
    }

    /**
     * Each call builds and starts a new loader on the shared thread pool and replaces the
     * indexLoader reference without cancelling the previous loader. Results arrive in onListLoaded
     * or onListLoadCancelled. It is called from onCreate and for every COURSE_LIST_REFRESH
     * broadcast.
     */
    public void fetchList() {
        DailyTask task = new DailyTask(this);
        indexLoader = new IndexLoader(this, this, task, courseObject.organisationId, true, 0, true);
        indexLoader.level = courseObject.level;
        indexLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public boolean isRatingEnabled() {
        return isRatingEnabled;
    }

    /**
     * Position 0 is the About tab and 1 is All tasks.
     */
    public void moveToPosition(int position) {
        if (mViewPager != null)
            mViewPager.setCurrentItem(position, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles every screen started with request code 512: course payment, pro upgrade and
        // paywall. Only RESULT_OK is handled, and its data is passed on as this activity's own
        // result.
        if (requestCode == 512) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                // An isEnrolled extra carries a plain enroll state change, applied to the views
                // and to courseObject.
                if (data != null && data.hasExtra("isEnrolled")) {
                    int isEnrolled = data.getIntExtra("isEnrolled", 0);
                    if (isEnrolled == 0) {
                        updateUnEnrolledViews();
                    } else {
                        updateEnrolledViews();
                    }
                    courseObject.isEnroll = isEnrolled;
                } else {
                    // Any other OK result is a purchase. The course is marked bought (courseStatus
                    // 1) and saved only when paymentFlag is "2" or the user is not pro. The
                    // fragments are always told of the purchase, and a course not yet enrolled is
                    // enrolled.
                    if (courseObject.paymentFlag.equalsIgnoreCase("2") || !CAUtility.isProUser(this)) {
                        courseObject.courseStatus = 1;
                        AllCourses.update(courseObject);
                    }
                    if (courseDetailsFragment != null)
                        courseDetailsFragment.purchaseSuccess();
                    if (taskListFragment != null)
                        taskListFragment.purchaseSuccess();
                    if (courseObject.isEnroll != 1) {
                        enrollCourse(1);
                    }
                }
            }
        }
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the reverse of the slide-in transition used when opening other screens.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.backIcon:
            case R.id.backIconPost:
                onBackPressed();
                break;
            case R.id.settingIcon:
            case R.id.settingIconPost:
                // The menu items are changed by position, so this code depends on the item order
                // in premium_option_menu. Item 0 is always hidden and item 3 always shown. Item 1
                // (the homework block toggle) is hidden for unenrolled courses. For enrolled
                // courses item 4 is shown and item 1's title follows hwStatus: blockHw when it is
                // 0, unblockHw otherwise.
                final PopupMenu popupMenu = new PopupMenu(this, view);
                popupMenu.inflate(R.menu.premium_option_menu);
                popupMenu.getMenu().getItem(0).setVisible(false);
                popupMenu.getMenu().getItem(3).setVisible(true);
                if (courseObject.isEnroll == 0) {
                    popupMenu.getMenu().getItem(1).setVisible(false);
                } else {
                    popupMenu.getMenu().getItem(4).setVisible(true);
                    if (courseObject.hwStatus == 0) {
                        popupMenu.getMenu().getItem(1).setTitle(getString(R.string.blockHw));
                    } else {
                        popupMenu.getMenu().getItem(1).setTitle(getString(R.string.unblockHw));
                    }
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        popupMenu.dismiss();
                        switch (menuItem.getItemId()) {
                            case R.id.share:
                                // The share text is the formatted share title, a newline, and a
                                // dynamic link built from the course's page path and courseName.
                                String shareTitle = String.format(Locale.US, getString(R.string.course_share_title), "course") + "\n";
                                String shareText = shareTitle + CAUtility.getDynamicLink("https://app.example/premium/allCourses/" + courseObject.courseName);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                                try {
                                    startActivity(Intent.createChooser(intent, "Choose an option to share"));
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn)
                                        CAUtility.printStackTrace(e);
                                }
                                break;

                            case R.id.blockHW:
                                // Toggles hwStatus between 0 and 1. The toast shows the label the
                                // menu had before the toggle.
                                if (courseObject.hwStatus == 0) {
                                    courseObject.hwStatus = 1;
                                    CAUtility.showToast(getString(R.string.blockHw));
                                } else {
                                    courseObject.hwStatus = 0;
                                    CAUtility.showToast(getString(R.string.unblockHw));
                                }
                                // The new block status becomes the activity result. The database
                                // write runs on a separate thread.
                                setResult(RESULT_OK, new Intent().putExtra("blockStatus", courseObject.hwStatus));
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AllCourses.update(courseObject);
                                    }
                                }).start();
                                break;
                            case R.id.unEnroll:
                                enrollCourse(0);
                                break;

                            case R.id.refresh:
                                if (courseDetailsFragment != null)
                                    courseDetailsFragment.downloadContent();
                                break;
                        }
                        return false;
                    }
                });
                // MenuPopupHelper is used in place of popupMenu.show() so the menu icons are
                // forced visible. It is not shown once the activity is destroyed.
                MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popupMenu.getMenu(), view);
                menuHelper.setForceShowIcon(true);
                if (!CAUtility.isActivityDestroyed(this))
                    menuHelper.show();

                break;
            // The header's click listener is only attached in onListLoaded when the loaded list is
            // non-empty.
            case R.id.videoLayout:
                if (courseDetailsFragment != null)
                    courseDetailsFragment.openSuggestedCard();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details_new);
        videoImageView = findViewById(R.id.videoImage);
        tabLayout = this.findViewById(R.id.sliding_tab_layout);
        // Assigns the color resource id, not a resolved color value.
        tabLayout.textColor = R.color.ca_blue;
        mViewPager = findViewById(R.id.pager);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The tab shadow hides only when the app bar is fully collapsed. With a scroll
                // range of 300, an offset of -300 hides it and -299 shows it.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    findViewById(R.id.tabShadow).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tabShadow).setVisibility(View.VISIBLE);
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            courseObject = extras.getParcelable("courseObject");
            // Purchase state is read once here. It decides whether onStart and onStop run the
            // slide show.
            isPurchased = courseObject.courseStatus == 1;
            location = extras.getString("location", "AllCourses");
            imageName = courseObject.courseImageName;
            videoLink = courseObject.videoLink;
            ((TextView) findViewById(R.id.title)).setText(courseObject.courseTitle);
            // The country is derived from the default time zone. India gets the domestic price and
            // currency, and every other country gets the international ones.
            if ("india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
                price = courseObject.coursePrice;
                currency = courseObject.courseCurrency;
            } else {
                price = courseObject.courseInternationalPrice;
                currency = courseObject.courseInternationalCurrency;
            }
            // When actualPriceDetails is valid JSON it overrides price and currency. Missing keys
            // come back as empty strings from optString. For example, price "399" with
            // packagePriceFull "499" sets billingOffer to "true", and so does a missing
            // packagePriceFull when the price is non-empty.
            if (CAUtility.isValidString(courseObject.actualPriceDetails)) {
                try {
                    JSONObject jsonObject = new JSONObject(courseObject.actualPriceDetails);
                    price = jsonObject.optString("price");
                    currency = jsonObject.optString("currency");
                    currencyISO = jsonObject.optString("currencyISO");
                    String packagePriceFull = jsonObject.optString("packagePriceFull");
                    if (!packagePriceFull.equalsIgnoreCase(price)) {
                        billingOffer = "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        loadVideoImage();
        density = CAUtility.getDensity(this);
        CoursesAnalyticsUtility.sendCourseDetailShownEvent(getApplicationContext(), courseObject, location);

        // Keeps both pages' fragments alive, so the fragment fields stay usable after switching
        // tabs.
        mViewPager.setOffscreenPageLimit(2);
        CourseDetailsPagerAdapter adapter = new CourseDetailsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.ca_green_hover));
        tabLayout.setViewPager(mViewPager);
        // The adapter is registered as the tab page listener, but its callbacks do nothing.
        tabLayout.setOnPageChangeListener(adapter);

        findViewById(R.id.backIcon).setOnClickListener(this);
        findViewById(R.id.settingIcon).setOnClickListener(this);

        // Enrolled users open on the All tasks tab.
        if (courseObject.isEnroll == 1) {
            mViewPager.setCurrentItem(1, false);
        }
        // The list is loaded after the pager is set up. setFragmentData skips any fragment the
        // pager has not created yet.
        fetchList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops a pending list load so its callback does not reach the destroyed activity.
            if (indexLoader != null) {
                indexLoader.cancel(true);
            }
            if (downloadReceiver != null) {
                // One unregister call removes the receiver for both actions it was registered
                // with.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
            Intent intent = new Intent(this, CAAllCourseDownloadService.class);
            stopService(intent.addCategory("CAAllCourseDownloadService"));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the details fragment is told about a cancelled load.
     */
    @Override
    public void onListLoadCancelled() {
        if (courseDetailsFragment != null)
            courseDetailsFragment.onListLoadCancelled();

    }

    @Override
    public void onListLoaded(JSONArray listData) {
        // A non-empty list reveals the header's second child, makes the header open the suggested
        // card, and sets the task label from the enroll state.
        if (listData != null && listData.length() > 0) {
            ((RelativeLayout) findViewById(R.id.videoLayout)).getChildAt(1).setVisibility(View.VISIBLE);
            findViewById(R.id.videoLayout).setOnClickListener(this);
            if (courseObject.isEnroll == 1) {
                setTaskText("Next task");
            } else {
                setTaskText("Preview");
            }
            findViewById(R.id.taskText).setVisibility(View.VISIBLE);
            if(indexLoader != null && indexLoader.suggestedItem != null)
                isRatingEnabled = listData.optJSONObject(0) != indexLoader.suggestedItem;
        }
        // Both fragments get the data, since -1 in setFragmentData falls through to the task list
        // case.
        this.listData = listData;
        isDataFetched = true;
        setFragmentData(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check registers the receiver once per activity, for both actions. It stays
        // registered until onDestroy.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadEventReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(DOWNLOAD_EVENT));
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(COURSE_LIST_REFRESH));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto sliding runs only for purchased courses and only while the activity is visible.
        if (isPurchased) {
            startAutoSlide();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isPurchased) {
            stopAutoSlide();
        }
    }

    /**
     * Reacts to the download service's events and to list refresh requests. A refresh reloads the
     * list whatever course it came from. Every other event is ignored unless its courseName
     * matches this course, ignoring case. Events other than the named ones are progress updates.
     */
    public class DownloadEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() == COURSE_LIST_REFRESH) {
                    fetchList();
                    return;
                }
                String courseName = intent.getStringExtra("courseName");
                if (!courseObject.courseName.equalsIgnoreCase(courseName))
                    return;
                String event = intent.getStringExtra("event");
                if ("inProgress".equalsIgnoreCase(event)) {
                    CAUtility.showToast("Download In Progress, Please Wait");
                } else if ("stopDownload".equalsIgnoreCase(event)) {
                    // A stopped download clears the fetch flag so fetchContent can queue again,
                    // closes the dialog and stops the service.
                    isContentFetching = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Intent i = new Intent(PremiumCourseDetailsActivity.this, CAAllCourseDownloadService.class);
                    stopService(i.addCategory("CAAllCourseDownloadService"));
                } else if ("indexError".equalsIgnoreCase(event)) {
                    // An index error clears the fetch flag, cancels the list load and shows the
                    // error in the details fragment.
                    isContentFetching = false;
                    if (indexLoader != null)
                        indexLoader.cancel(true);
                    if (courseDetailsFragment != null)
                        courseDetailsFragment.setErrorMsg();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if ("start".equalsIgnoreCase(event)) {
                    // The dialog's maximum defaults to 100 when the extra is absent.
                    int max = intent.getIntExtra("max", 100);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (progressDialog == null) {
                        // A new dialog is built for each start. Cancelling it with back leaves the
                        // screen.
                        progressDialog = new ProgressDialog(PremiumCourseDetailsActivity.this);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(true);
                        progressDialog.setProgressNumberFormat(null);
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onBackPressed();
                            }
                        });
                        progressDialog.setMessage("Downloading...");
                        progressDialog.setMax(max);
                        // A dialog is not shown once the activity is destroyed, because it has no
                        // live window to attach to.
                        if (!CAUtility.isActivityDestroyed(PremiumCourseDetailsActivity.this))
                            progressDialog.show();
                    }
                } else if ("finish".equalsIgnoreCase(event)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if ("failed".equalsIgnoreCase(event)) {
                    if (PremiumCourseDetailsActivity.this.progressDialog != null) {
                        PremiumCourseDetailsActivity.this.progressDialog.dismiss();
                    }
                    // The retry dialog cannot be cancelled by back, so the user has to choose TRY
                    // AGAIN or CANCEL.
                    AlertDialog.Builder myAlertBuilder = new AlertDialog.Builder(PremiumCourseDetailsActivity.this);
                    myAlertBuilder.setMessage("Download failed, try again");
                    myAlertBuilder.setCancelable(false);
                    myAlertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onBackPressed();
                        }
                    });
                    myAlertBuilder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.putExtra("courseName", courseObject.courseName);
                                // The retry queues the download without the index extra and leaves
                                // isContentFetching unchanged. When offline, the screen is left
                                // instead.
                                CAAllCourseDownloadService.enqueueWork(PremiumCourseDetailsActivity.this, intent);
                            } else {
                                CAUtility.showToast(getString(R.string.network_error_1));
                                onBackPressed();
                            }
                        }
                    });
                    myAlertBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                    AlertDialog dialog = myAlertBuilder.create();
                    if (!CAUtility.isActivityDestroyed(PremiumCourseDetailsActivity.this))
                        dialog.show();
                } else {
                    // Progress update: value defaults to 0 and max to 100. A dialog is created on
                    // the first update if no start event came before it.
                    int value = intent.getIntExtra("value", 0);
                    int max = intent.getIntExtra("max", 100);
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(PremiumCourseDetailsActivity.this);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage("Downloading...");
                        progressDialog.setProgressNumberFormat(null);
                        progressDialog.setMax(max);
                        progressDialog.setProgressNumberFormat(null);
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onBackPressed();
                            }
                        });
                        if (!CAUtility.isActivityDestroyed(PremiumCourseDetailsActivity.this))
                            progressDialog.show();
                    }
                    if (progressDialog != null) {
                        progressDialog.setProgress(value);
                    }
                }

            }
        }
    }

    /**
     * Supplies the two tabs and records the fragments it creates in the activity's fields. Those
     * fields stay null until the pager asks for a page, which is why callers check them for null.
     */
    public class CourseDetailsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public CourseDetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle info = new Bundle();
            info.putParcelable("courseObject", courseObject);
            info.putString("location", location);
            // Position 0 is the details page and any other position is the task list. Both receive
            // the same course and location arguments.
            if (position == 0) {
                courseDetailsFragment = new FragmentCourseDetails();
                courseDetailsFragment.setArguments(info);
                return courseDetailsFragment;
            } else {
                taskListFragment = new FragmentTaskList();
                taskListFragment.setArguments(info);
                return taskListFragment;
            }
        }

        @Override
        public int getCount() {
            // Matches the two entries of tabTitles, which getPageTitle indexes by position.
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Uses request code 512, so a paywall purchase goes through the same handling in
     * onActivityResult. The screen slides up from the bottom.
     */
    public void showPayWall() {
        Intent intent = new Intent(this, PayWallActivity.class);
        intent.putExtra("price", price);
        intent.putExtra("organization", courseObject.organisationId);
        intent.putExtra("currency", currency);
        intent.putExtra("title", courseObject.courseTitle);
        intent.putExtra("name", courseObject.courseName);
        intent.putExtra("billingOffer", billingOffer);
        intent.putExtra("package", courseObject.coursePaymentPackage);
        intent.putExtra("callFrom", "CourseDetails_" + courseObject.organisationId);
        intent.putExtra("image", R.drawable.icon2);
        intent.putExtra("description", getString(R.string.course_lock_text));
        startActivityForResult(intent, 512);
        overridePendingTransition(R.anim.bottom_in_200ms, 0);
    }

    /**
     * Loads the course image named in onCreate into the header.
     */
    public final void loadVideoImage() {
        Glide
                .with(this)
                .load(imageName)
                .into(videoImageView);
    }

    /**
     * Only "Next task" triggers the detailed text. If a suggestion is known, that text replaces
     * the label just set.
     */
    public final void setTaskText(String task) {
        ((TextView) findViewById(R.id.taskText)).setText(task);
        if ("Next task".equalsIgnoreCase(task))
            updateNextTaskText();
    }

    public final void updateNextTaskText() {
        // Builds the label from the loader's suggested item. The first level task's type chooses a
        // prefix for the title format, and the level number fills the format. Nothing changes when
        // there is no loader or suggestion.
        if (indexLoader != null && indexLoader.suggestedItem != null) {
            ArrayList<LevelTask> levelTasks = (ArrayList<LevelTask>) indexLoader.suggestedItem.opt("levelTasks");
            String levelTaskType = getString(R.string.lesson_details_lesson_title_advanced);
            Level level = (Level) indexLoader.suggestedItem.opt("level_lesson");
            if (levelTasks != null && levelTasks.size() > 0) {
                LevelTask levelTask = levelTasks.get(0);
                // Only "lesson" is compared ignoring case; every other type must match exactly. A
                // type not listed here gets no prefix.
                if (levelTask.type.equalsIgnoreCase("lesson")) {
                    levelTaskType = "Lesson " + levelTaskType;
                } else if (levelTask.type.equals("conversation")) {
                    levelTaskType = "Conversation " + levelTaskType;
                } else if (levelTask.type.equals("video") || levelTask.type.equals("videohtml")) {
                    levelTaskType = "Video " + levelTaskType;
                } else if (levelTask.type.equals("audio")) {
                    levelTaskType = "Audio " + levelTaskType;
                } else if (levelTask.type.equals("article")) {
                    levelTaskType = "Article " + levelTaskType;
                } else if (levelTask.type.equals("pronunciation")) {
                    levelTaskType = "Game " + levelTaskType;
                } else if (levelTask.type.equals("sangria")) {
                    levelTaskType = "Game " + levelTaskType;
                } else if (levelTask.type.equals("taco")) {
                    levelTaskType = "Game " + levelTaskType;
                } else if (levelTask.type.equals("flip") ||
                        levelTask.type.equals("succint") ||
                        levelTask.type.equals("pronunciation") ||
                        levelTask.type.equals("dubbinggame") ||
                        levelTask.type.equals("wordmemegame") ||
                        levelTask.type.equals("speedgame") ||
                        levelTask.type.equals("chatbot")) {
                    levelTaskType = "Game " + levelTaskType;
                }

            }
            String task = String.format(Locale.US, levelTaskType, level.getLevelNumber());
            ((TextView) findViewById(R.id.taskText)).setText("Next: " + task);
        }
    }

    /**
     * "left" shows the next slide, entering from the right. Any other value shows the previous
     * slide. The dots are animated before the flip because animateDotsIndicator reads the child
     * displayed before the change. Exceptions are swallowed.
     */
    public final void changeSlide(final String direction) {
        try {
            if ("left".equalsIgnoreCase(direction)) {
                slideFlipper.setInAnimation(this, R.anim.right_in);
                slideFlipper.setOutAnimation(this, R.anim.left_out);
            } else {

                slideFlipper.setInAnimation(this, R.anim.left_in);
                slideFlipper.setOutAnimation(this, R.anim.right_out);
            }
            animateDotsIndicator(direction);
            if (direction.equals("left")) {
                slideFlipper.showNext();
            } else {
                slideFlipper.showPrevious();
            }
            // Recolors the dots after the flip: the dot at the new child index turns blue and the
            // rest grey.
            int currentChild = slideFlipper.getDisplayedChild();
            int childCount = dotsLayout.getChildCount();
            ImageView imageView;
            for (int i = 0; i < childCount; i++) {
                imageView = (ImageView) dotsLayout.getChildAt(i);
                if (i == currentChild) {
                    imageView.setColorFilter(ContextCompat.getColor(this, R.color.ca_blue));
                } else {
                    imageView.setColorFilter(ContextCompat.getColor(this, R.color.grey_a));
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public final void animateDotsIndicator(String direction) {

        // Scale a dot up to 1.2 or back to 1.0 around a point 5dp in from its corner, over 400ms.
        // fillAfter keeps the end scale after the animation finishes.
        final ScaleAnimation animationToBigger = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, 5 * density, 5 * density);
        final ScaleAnimation animationToSmall = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, 5 * density, 5 * density);

        animationToBigger.setDuration(400);
        animationToBigger.setStartOffset(0);
        animationToBigger.setFillAfter(true);

        animationToSmall.setDuration(400);
        animationToSmall.setStartOffset(0);
        animationToSmall.setFillAfter(true);

        animationToBigger.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // Ending the grow animation schedules the next automatic slide. This also restarts
                // auto sliding after a swipe has stopped it.
                startAutoSlide();
            }
        });

        ImageView[] views = new ImageView[dotsLayout.getChildCount()];
        int itemCount = dotsLayout.getChildCount();
        // Clears earlier animations on every dot before starting new ones.
        for (int j = 0; j < itemCount; j++) {
            views[j] = (ImageView) dotsLayout.getChildAt(j);
            views[j].setAnimation(null);
        }
        int currentChild = slideFlipper.getDisplayedChild();
        if (direction.equalsIgnoreCase("left")) {
            // Moving forward from the last slide wraps to the first. With 3 slides and child 2
            // shown, dot 2 shrinks and dot 0 grows. The dot count has to match the flipper's child
            // count for these indexes.
            if (currentChild >= (slideFlipper.getChildCount() - 1)) {
                int lastImageItemReference = dotsLayout.getChildCount() - 1;
                views[lastImageItemReference].startAnimation(animationToSmall);
                views[0].startAnimation(animationToBigger);
                //for first item
            } else {
                views[currentChild].startAnimation(animationToSmall);
                views[currentChild + 1].startAnimation(animationToBigger);
            }
        } else {
            // Moving back from the first slide wraps around: the first dot shrinks and the last
            // grows, matching ViewFlipper's wrap in showPrevious.
            if (currentChild == 0) {
                views[currentChild].startAnimation(animationToSmall);
                views[views.length - 1].startAnimation(animationToBigger);
            } else {
                views[currentChild].startAnimation(animationToSmall);
                views[currentChild - 1].startAnimation(animationToBigger);
            }

        }
    }

    /**
     * Creates the main-looper handler if needed and posts one run 4 seconds later. Each call adds
     * another post.
     */
    public final void startAutoSlide() {
        if (autoSlideHandler == null)
            autoSlideHandler = new Handler(Looper.getMainLooper());
        autoSlideHandler.postDelayed(autoSlideRunnable, 4000);
    }

    /**
     * Removes every pending run and clears the handler, so a run already underway exits at its
     * null check.
     */
    public final void stopAutoSlide() {
        if (autoSlideHandler != null) {
            autoSlideHandler.removeCallbacks(autoSlideRunnable);
            autoSlideHandler = null;
        }
    }

    /**
     * -1 updates both fragments, 1 only the details fragment, and 2 only the task list. Other ids
     * do nothing. Each update needs the fragment to exist and a loader to be present.
     */
    public void setFragmentData(int broadcastId) {
        switch (broadcastId) {
            case -1:
            case 1:
                if (courseDetailsFragment != null && indexLoader != null) {
                    courseDetailsFragment.onListLoaded(listData, indexLoader.suggestedItem, indexLoader.suggestedPosition);
                }
                // For -1 the break is skipped, so control falls through into case 2 and the task
                // list is updated too.
                if (broadcastId != -1) {
                    break;
                }
            case 2:
                if (taskListFragment != null && indexLoader != null) {
                    taskListFragment.onListLoaded(listData);
                }
                break;
        }
    }
}
