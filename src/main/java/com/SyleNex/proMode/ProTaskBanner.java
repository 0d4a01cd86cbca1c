/*
 * Drives a promotional task banner that shows either an upgrade prompt (layout1) or the user's
 * next task (layout3), with a homework entry and membership badges. The constructor finds the
 * views, attaches one shared click listener, picks badge images from the membership tier and
 * starts getNextTask. getNextTask runs a background AsyncTask that loads the next task's JSON into
 * fields. Its onPostExecute then sets the background image, colours, texts and which layout shows,
 * and may log an impression or schedule a walk-through. The click listener later reads the same
 * taskNumber, taskType and taskInfo fields to launch the task, and startAnimation flips between
 * layout1 and layout3 with a two-phase rotation.
 */
package com.SyleNex.proMode;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.practice.speedgame.SpeedGameActivity;
import com.SyleNex.premium.CAProUtility;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class ProTaskBanner {
    private Activity activity;
    private View rootView;
    private String calledFrom;
    private View secondaryView;
    /**
     * Stays -1 until a load reads "taskNumber" from the task JSON; a loaded value of 0 makes the
     * load return false, so no view is changed.
     */
    private int taskNumber = -1;
    /**
     * Replaced on every successful lookup; its JSON text is what the click handler saves before
     * launching the task.
     */
    private JSONObject taskInfo = new JSONObject();
    private int taskType = -1;
    private String title;
    private String description;
    private int smallImagePlaceholder;
    /**
     * Whether every normal daily homework task is done, recomputed on each load; it gates the
     * background image, the lock-screen check and the blocked-task logic.
     */
    private boolean hwCompleted = false;
    private String titleColor;
    private String descriptionColor;
    /**
     * When true, the activity finishes itself after a task or the lesson lock screen is launched
     * from this banner.
     */
    private boolean finishAfterLaunch = true;
    private View nextView;
    private View currentView;
    /**
     * The last load started; getNextTask checks its status so that only one load runs at a time.
     */
    private AsyncTask<Boolean, Void, Boolean> task;
    private String impressionUrl = "";
    /**
     * Size in dp from the task JSON; it is multiplied by density to give the impression image's
     * pixel width and height.
     */
    private int impressionDimension = 0;
    private float density = 0;
    private RelativeLayout layout1;
    private TextView titleView, subtitleView;
    private LinearLayout firstTaskLayout;
    private LinearLayout thirdTaskLayout;
    private RelativeLayout layout3;
    private RelativeLayout layout2;
    private TextView taskTitleView, taskDescriptionView;
    private LinearLayout secondTaskLayout;
    private RelativeLayout nextTaskLayout;
    private View divider1, divider2;
    private ImageView bgImage;
    /**
     * Default scale type for the banner background; a load keeps the current value when the JSON
     * has no "bbi_scaleType" key.
     */
    private String scaleType = "FIT_XY";
    private String bannerImageUrl;

    private RelativeLayout firstProTask;
    private RelativeLayout secondProTask;
    private RelativeLayout thirdProTask;
    private ImageView badge1 ;
    private ImageView badge2 ;
    private ImageView badge3 ;
    private int position;
    private String source;
    private ImageView impressionImage;
    private RelativeLayout taskLayout;

    /**
     * calledFrom2 is stored as source, and position and source are passed to the next-task lookup.
     * activityPosition only reaches getNextTask's activityNumber, which that method only writes to
     * logs.
     */
    public ProTaskBanner(Activity activity, View rootView, View secondaryView, String calledFrom, boolean isTaskEnabled, String calledFrom2, int position,int activityPosition) {
        this.activity = activity;
        this.rootView = rootView;
        this.secondaryView = secondaryView;
        this.calledFrom = calledFrom;
        this.source = calledFrom2;
        this.position = position;
        // Banner views are looked up inside rootView, while the six small badge views below are
        // looked up in the whole activity.
        this.taskLayout = rootView.findViewById(R.id.bannerTask);
        this.layout1 = rootView.findViewById(R.id.bannerLayout1);
        this.subtitleView = rootView.findViewById(R.id.nextLayoutSubtitle);
        this.titleView = rootView.findViewById(R.id.nextLayoutTitle);
        this.firstTaskLayout = rootView.findViewById(R.id.nextTaskLayout1);
        this.thirdTaskLayout = rootView.findViewById(R.id.nextTaskLayout3);
        this.firstProTask = rootView.findViewById(R.id.proTask1);
        this.badge1 = rootView.findViewById(R.id.badge1);
        this.divider1 = rootView.findViewById(R.id.divider1);
        this.impressionImage = rootView.findViewById(R.id.impressionImage);
        this.density = activity.getResources().getDisplayMetrics().density;
        this.layout3 = rootView.findViewById(R.id.bannerLayout3);
        this.layout2 = rootView.findViewById(R.id.bannerLayout2);
        this.secondTaskLayout = rootView.findViewById(R.id.nextTaskLayout2);
        this.taskDescriptionView = rootView.findViewById(R.id.taskDescription2);
        this.taskTitleView = rootView.findViewById(R.id.taskTitle2);
        this.secondProTask = rootView.findViewById(R.id.proTask2);
        this.thirdProTask = rootView.findViewById(R.id.proTask3);
        this.badge2 = rootView.findViewById(R.id.badge2);
        this.nextTaskLayout = rootView.findViewById(R.id.nextTask);
        this.divider2 = rootView.findViewById(R.id.divider2);
        this.bgImage = rootView.findViewById(R.id.bgImage);
        this.badge3 = rootView.findViewById(R.id.badge3);
        // All seven clickable views share one listener, which works out the action by comparing
        // the clicked view's identity.
        this.firstProTask.setOnClickListener(clickListener);
        this.secondProTask.setOnClickListener(clickListener);
        this.thirdProTask.setOnClickListener(clickListener);
        this.firstTaskLayout.setOnClickListener(clickListener);
        this.thirdTaskLayout.setOnClickListener(clickListener);
        this.secondTaskLayout.setOnClickListener(clickListener);
        this.nextTaskLayout.setOnClickListener(clickListener);

        // Every badge decoration is reset first, so only the free-user branch below shows the
        // small badges and the tint.
        activity.findViewById(R.id.badge1_1).setVisibility(View.GONE);
        activity.findViewById(R.id.badge1_2).setVisibility(View.GONE);
        activity.findViewById(R.id.badge1_3).setVisibility(View.GONE);
        activity.findViewById(R.id.badge2_1).setVisibility(View.GONE);
        activity.findViewById(R.id.badge2_2).setVisibility(View.GONE);
        activity.findViewById(R.id.badge2_3).setVisibility(View.GONE);

        badge1.setColorFilter(null);
        badge2.setColorFilter(null);
        badge3.setColorFilter(null);

        // Tiers are checked from highest to lowest, so a user flagged as both gold and pro gets
        // the platinum or gold image, never the pro one.
        if (Preferences.get(activity, "IS_PLATINUM_USER", false)) {
            badge1.setImageResource(R.drawable.platinum_badge);
            badge2.setImageResource(R.drawable.platinum_badge);
            badge3.setImageResource(R.drawable.platinum_badge);

        } else if (Preferences.get(activity, "IS_GOLD_USER", false)) {
            badge1.setImageResource(R.drawable.gold_badge);
            badge2.setImageResource(R.drawable.gold_badge);
            badge3.setImageResource(R.drawable.gold_badge);

        } else if (Preferences.get(activity, "IS_PRO_USER", false)) {
            badge1.setImageResource(R.drawable.pro_badge);
            badge2.setImageResource(R.drawable.pro_badge);
            badge3.setImageResource(R.drawable.pro_badge);
        } else {
            // Users with no paid tier get the plain pro icon, tinted light blue, and the extra
            // badge views become visible.
            badge1.setImageResource(R.drawable.pro_icon);
            badge2.setImageResource(R.drawable.pro_icon);
            badge3.setImageResource(R.drawable.pro_icon);
            activity.findViewById(R.id.badge1_1).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.badge1_2).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.badge1_3).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.badge2_1).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.badge2_2).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.badge2_3).setVisibility(View.VISIBLE);
            badge1.setColorFilter(ContextCompat.getColor(activity, R.color.ca_blue_10_lighter));
            badge2.setColorFilter(ContextCompat.getColor(activity, R.color.ca_blue_10_lighter));
            badge3.setColorFilter(ContextCompat.getColor(activity, R.color.ca_blue_10_lighter));
        }
        // updateUI is true here, so the finished load also chooses between layout1 and layout3.
        getNextTask(true, isTaskEnabled,activityPosition);
    }

    /**
     * Sets whether the host activity finishes after a task launch; a maintainer can call it at any
     * time before a click.
     */
    public void isActivityFinished(boolean finish){
        finishAfterLaunch = finish;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both the first and third pro-task views open the plan screen through the same path.
            if (v == firstProTask || v == thirdProTask) {
                openPlanScreen(v.findViewById(R.id.animationView1));

            } else if (v == secondProTask) {
                openPlanScreen(v.findViewById(R.id.animationView2));

            } else if (v == firstTaskLayout) {
                openPlanOrCourses();

            } else if (v == secondTaskLayout || v == nextTaskLayout) {
                // The task is pushed onto the stack and taskInfo is saved under
                // NEXT_STRIP_TASK_CURRENT before any launch path is taken, including the
                // lock-screen path below.
                CANextTaskUtility.insertNextTaskInStack(activity, taskNumber, taskType);
                Preferences.put(activity, "NEXT_STRIP_TASK_CURRENT", taskInfo.toString());
                int orientation = activity.getResources().getConfiguration().orientation;
                // Task type 44 is launched with the loaded description as an argument and without
                // the TaskOpened event; every other type passes an empty string.
                if (taskType == 44) {
                    wrapperUtility.launchTask(activity, taskType, taskNumber, 0, 1, false, false, "true", description, 1000, -1, null, orientation, false,false);
                } else {
                    // The event name joins the activity name for the type with the task number;
                    // for example, task number 12 gives "<name>:12".
                    String activityName = CAUtility.getActivityName(taskType) + ":" + taskNumber;
                    HashMap<String, String> payload = new HashMap<>();
                    payload.put("taskNumber", taskNumber + "");
                    payload.put("taskType", taskType + "");
                    payload.put("Activity", activityName);
                    CAUtility.event(activity, "TaskOpened", payload);

                    // Locked lessons open the lock screen instead of the task
                    if (hwCompleted && taskType == 0) {
                        // The lesson's level is built from the level-task list for taskNumber,
                        // with an empty list when none is stored. The lock screen opens only when
                        // that level is locked and the user isn't tagged for the key flow.
                        DailyTask task = new DailyTask(activity);
                        ArrayList<LevelTask> levelTasks = (ArrayList<LevelTask>) LevelTask.get(null, 0).get(taskNumber, new ArrayList<LevelTask>());
                        Level level = task.getLevel(taskNumber, 0, levelTasks);
                        if (level.isLocked() && !Preferences.get(activity, "KEY_USER_TAGGED_FOR_KEY_FLOW", false)) {
                            Intent lessonIntent = new Intent(activity, CAProLessonLockScreen.class);
                            lessonIntent.putExtra("lessonNumber", taskNumber);
                            lessonIntent.putExtra("description", level.getLevelName());
                            activity.startActivity(lessonIntent);
                            activity.overridePendingTransition(R.anim.bottom_in_200ms, 0);
                            if (finishAfterLaunch)
                                activity.finish();

                            // Returning here skips both the normal launch and the finish call
                            // further down; the finish for this path happens just above.
                            return;
                        }
                    }

                    wrapperUtility.launchTask(activity, taskType, taskNumber, 0, 1, false, false, "true", "", 1000, -1, null, orientation, false,false);
                }

                // Runs after both launch branches, so a type 44 task and a normal task both finish
                // the host when finishAfterLaunch is set.
                if (finishAfterLaunch)
                    activity.finish();
            } else if (v == thirdTaskLayout) {

                // Inside NewMainActivity the homework fragment is switched in place. Anywhere else
                // a deep-link activity opens the homework screen, and the host isn't finished.
                if(activity instanceof NewMainActivity){
                    ((NewMainActivity) activity).openParticularFragmnet("homework");
                }else {
                    Intent i = new Intent(activity, NewDeeplinkUtility.class);
                    i.putExtra("isCalledFromApp","true");
                    i.putExtra("url", "https://learning-app.example/screen/homework");
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                }
            }
        }
    };

    /**
     * Returns false while homework is incomplete and asks CAUtility for non-pro users. For pro
     * users it also swaps a visible layout1 for layout3 before returning false, so callers can
     * change the layouts just by calling it.
     */
    private boolean isNextTaskBlocked() {
        if (!hwCompleted) {
            return false;
        } else {
            if (!Preferences.get(activity, "IS_PRO_USER", false)) {
                return CAUtility.isProScreenBlocked(activity, "nextTask");

            }
            else {
                if(layout1.getVisibility() == View.VISIBLE) {
                    layout1.setVisibility(View.GONE);
                    Log.d("VISISIBa","Case 3");
                    layout3.setVisibility(View.VISIBLE);
                }
                return false;
            }
        }
    }

    /**
     * Waits 3000 ms on the main looper, then opens the walk-through once if the activity is alive
     * and not paused. At that moment the flag is checked again and any paid tier qualifies.
     */
    private void showWalkThroughAfterDelay() {
        Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(CAUtility.isActivityDestroyed(activity)){
                    return;
                }
                if(activity instanceof NewMainActivity){
                    if( ((NewMainActivity) activity).isActivityPaused()) {
                        return;
                    }
                }
                if (!Preferences.get(activity, "IS_PRO_WALK_THROUGH_SHOWN", false)) {
                    if (Preferences.get(activity, "IS_PRO_USER", false)
                            || Preferences.get(activity, "IS_GOLD_USER", false)
                            || Preferences.get(activity, "IS_PLATINUM_USER", false)) {
                        Intent i = new Intent(activity, CAProWalkThrough.class);
                        activity.startActivity(i);
                    }
                }
            }
        }, 3000);
    }


    /**
     * When online, Glide fetches the image with both disk and memory caches turned off, so each
     * call requests the link again, and the result is shown in impressionImage. When offline, the
     * id and link are queued with CAUtility instead.
     */
    private void loadImpressionAnalytics(String id,String link){
        Log.d("ImpressionAnalyticsImp","proTask inside  loadImpressionAnalytics "+link);
        if (CAUtility.isConnectedToInternet(activity)) {
            Glide.with(activity)
                    .asBitmap()
                    .load(link)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if( resource == null){
                                Log.d("ImpressionAnalytics","iff resouse");
                            }else {
                                Log.d("ImpressionAnalytics","Else resouse");
                            }
                            impressionImage.setImageBitmap(resource);
                        }
                    });
        }else {
            CAUtility.addUnsyncedImpressionAnalytics(activity,id,link);
        }
    }
    /**
     * Passes the banner's calledFrom value in the bundle so the plan or courses screen receives
     * the entry point.
     */
    private void openPlanOrCourses() {
        Bundle bundle = new Bundle();
        bundle.putString("calledFrom", calledFrom);
        CAProUtility.startPlanOrCoursesActivity(activity, bundle, -1);
    }

    /**
     * Convenience overload: the task flag starts false and activityNumber is -1. onPostExecute may
     * still override the flag.
     */
    public void getNextTask(boolean updateUI) {
        Log.d("BannerBottomPro", "Case 1112 ");
        getNextTask(updateUI,false,-1);
    }

    /**
     * Does nothing when screenName is exactly "proPlans"; a null or empty screenName goes ahead
     * with the load.
     */
    public void getNextTask(boolean updateUI, int activityNumber, String screenName) {
        if (!TextUtils.isEmpty(screenName) && screenName.equals("proPlans")) {
            return;
        }
        getNextTask(updateUI, false, activityNumber);
    }

    public void getNextTask(boolean updateUI, boolean isTaskEnabled,int activityNumber) {
        Log.d("NewOldProFlow", "Inside getNextTask " + activityNumber+":"+isTaskEnabled);
        // A call made while the previous load is pending or running is dropped rather than queued,
        // so its updateUI and isTaskEnabled values are lost. A finished task lets a new one start.
        if (task != null && (task.getStatus() == AsyncTask.Status.PENDING || task.getStatus() == AsyncTask.Status.RUNNING)) {
            Log.d("NewOldProFlow", "REttette ");
            // A load is already pending or running
        } else {
            task = new AsyncTask<Boolean, Void, Boolean>() {
                // These fields shadow the method parameter; they take the values passed to
                // execute, and onPostExecute reads and overrides them.
                boolean isTaskEnabled;
                boolean isNextEnabled;
                @Override
                protected Boolean doInBackground(Boolean... voids) {
                    try {
                        // Index 0 is updateUI and index 1 is isTaskEnabled, the same order as the
                        // arguments in the executeOnExecutor call below.
                        isNextEnabled = voids[0];
                        isTaskEnabled = voids[1];

                        Log.d("NewOldProFlow", " isTaskEnabled 1 " + isTaskEnabled);
                        Log.d("NewOldProFlow", "CANext logic called " + isNextEnabled+":"+isTaskEnabled);

                        try {
                            // These fields are written on the background thread and read in
                            // onPostExecute. If this lookup throws, the load returns false and
                            // no view is changed.
                            taskInfo = CANextTaskUtility.getNextTaskInfo(activity, calledFrom, source, position);
                            Log.d("BannerBottomPro", "proTaskBanner  " +taskInfo);
                            // getInt throws when either key is missing, which the catch below
                            // turns into a false result.
                            taskNumber = taskInfo.getInt("taskNumber");
                            taskType = taskInfo.getInt("taskType");

                            // optString and optInt return "" and 0 for missing keys, so a task
                            // with no impression data skips the impression block later on.
                            impressionUrl = taskInfo.optString("impressionURL");
                            impressionDimension = taskInfo.optInt("impressionDimenshion");
                            bannerImageUrl = taskInfo.optString("bbi");
                            scaleType = taskInfo.optString("bbi_scaleType", scaleType);
                            titleColor = taskInfo.optString("bbi_title_color", "");
                            descriptionColor = taskInfo.optString("bbi_description_color", "");
                        } catch (Exception e) {
                            Log.d("BannerBottomPro", "CATCH CANext logic called ");
                            CAUtility.printStackTrace(e);
                            return false;
                        }

                        // A missing DAILY_HOMEWORK entry parses as an empty object before it
                        // reaches HomeworkUtility.
                        JSONObject dailyHomework = new JSONObject(Preferences.get(activity, "DAILY_HOMEWORK", "{}"));
                        hwCompleted = HomeworkUtility.isAllNormalTaskCompleted(dailyHomework);
                        Log.d("NewOldProFlow", "isHWCompleted " + hwCompleted);
                        // Task number 0 means there is nothing to show, so onPostExecute leaves
                        // every view as it was.
                        if (taskNumber == 0)
                            return false;
                        title = HomeworkUtility.getHomeworkTitle(activity, taskType, taskNumber, "nextStrip");
                        description = HomeworkUtility.getHomeworkDescription(activity, taskType, taskNumber, 0);
                        String imageUrl = Preferences.get(activity, "PROFILE_IMAGE", "");
                        smallImagePlaceholder = HomeworkUtility.getHomeworkSmallImageDefaultPlaceHolder(activity, taskType, taskNumber);

                        Log.d("BannerBottomPro", "taskTitleString " + title+":"+description);

                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    Log.d("NewOldProFlow", "aBoolean is " + aBoolean);
                    if (aBoolean) {
                        // The remote background is used only while homework is incomplete, the URL
                        // is valid and the activity is alive. The JSON text colours are applied
                        // only after the bitmap arrives; otherwise the image is hidden and the
                        // default blue and green colours return.
                        if(!hwCompleted && CAUtility.isValidString(bannerImageUrl) && !CAUtility.isActivityDestroyed(activity)){
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(bannerImageUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            if( resource != null) {
                                                bgImage.setVisibility(View.VISIBLE);
                                                bgImage.setImageBitmap(resource);

                                                // The string must exactly match an
                                                // ImageView.ScaleType name; any other value leaves
                                                // the view's current scale type unchanged.
                                                if (scaleType.equals("FIT_XY") ){
                                                    bgImage.setScaleType( ImageView.ScaleType.FIT_XY);
                                                }else  if (scaleType.equals("FIT_CENTER") ){
                                                    bgImage.setScaleType( ImageView.ScaleType.FIT_CENTER);
                                                }else  if (scaleType.equals("CENTER") ){
                                                    bgImage.setScaleType( ImageView.ScaleType.CENTER);
                                                }else  if (scaleType.equals("CENTER_CROP") ){
                                                    bgImage.setScaleType( ImageView.ScaleType.CENTER_CROP);
                                                }else  if (scaleType.equals("CENTER_INSIDE") ){
                                                    bgImage.setScaleType( ImageView.ScaleType.CENTER_INSIDE);
                                                }else  if (scaleType.equals("FIT_END") ){
                                                    bgImage.setScaleType( ImageView.ScaleType.FIT_END);
                                                }else  if (scaleType.equals("FIT_START") ){
                                                    bgImage.setScaleType( ImageView.ScaleType.FIT_START);
                                                }
                                                if(CAUtility.isValidString(titleColor))
                                                    taskTitleView.setTextColor(Color.parseColor(titleColor));
                                                if(CAUtility.isValidString(descriptionColor))
                                                    taskDescriptionView.setTextColor(Color.parseColor(descriptionColor));
                                            }
                                        }
                                    });
                        }else {
                            bgImage.setVisibility(View.GONE);
                            taskTitleView.setTextColor(ContextCompat.getColor(activity, R.color.ca_blue));
                            taskDescriptionView.setTextColor(ContextCompat.getColor(activity, R.color.ca_green));

                        }
                        // The homework title goes into the description view; description itself is
                        // kept for the type-44 launch in the click handler.
                        taskDescriptionView.setText(title);
                        Log.d("NewOldProFlow", "Vsisi YESS  "+Preferences.get(activity,"KEY_PREMIUM_SELECTED_TAB","")+":"+activityNumber);

                        // Shows the banner, the optional secondary view and the root view; a null
                        // secondaryView is skipped.
                        taskLayout.setVisibility(View.VISIBLE);
                        if (secondaryView != null)
                            secondaryView.setVisibility(View.VISIBLE);
                        rootView.setVisibility(View.VISIBLE);
                        // Here the walk-through is scheduled only for pro users, although the
                        // delayed check itself accepts any paid tier.
                        if (!Preferences.get(activity, "IS_PRO_WALK_THROUGH_SHOWN", false)) {
                            if (Preferences.get(activity, "IS_PRO_USER", false)
                                 ) {
                                showWalkThroughAfterDelay();
                            }
                        }

                        try {
                            // Inside the speed game both dividers are drawn in the app's blue.
                            if (activity != null && activity instanceof SpeedGameActivity) {
                                divider1.setBackgroundResource(R.color.ca_blue);
                                divider2.setBackgroundResource(R.color.ca_blue);
                            }

                            // Inside NewMainActivity the caller's flag is replaced: fragment
                            // position 0 disables the task view and any other position enables it.
                            if (activity != null && activity instanceof NewMainActivity) {
                                if (((NewMainActivity) activity).getFragmentPosition() == 0) {
                                    isTaskEnabled = false;
                                    Log.d("VISISIBa"," isTaskEnabled 2 "+isTaskEnabled);
                                }else {
                                    isTaskEnabled = true;
                                    Log.d("VISISIBa"," isTaskEnabled 3 "+isTaskEnabled);
                                }
                            }
                        }catch (Exception e){
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }

                        // Forces the task view on once homework is done, unless calledFrom is
                        // empty or "HomeworkTile", or is "conversation" for a key-flow user. For
                        // example, "conversation" for an untagged user still forces it on.
                        if( hwCompleted && !TextUtils.isEmpty(calledFrom) && !calledFrom.equals("HomeworkTile") && (!calledFrom.equals("conversation") || !Preferences.get(activity, "KEY_USER_TAGGED_FOR_KEY_FLOW", false))){
                            isTaskEnabled = true;
                            Log.d("VISISIBa"," isTaskEnabled 4 "+isTaskEnabled);
                        }

                        Log.d("DEJKMHGK","After "+isTaskEnabled+"; "+isNextEnabled);
                        if(isTaskEnabled) {
                            if(!TextUtils.isEmpty(impressionUrl)){
                                // The id is the sum of type and number as text; type 3 with task
                                // 12 gives "15". The size is in pixels, so 48 dp at density 2.0
                                // gives 96 px for both sides.
                                String id = "" + (taskType + taskNumber);
                                int ht = (int) (impressionDimension * density);
                                Log.d("ImpressionAnalyticsImp","ht "+ht+" ; "+density);
                                impressionImage.getLayoutParams().height = ht;
                                impressionImage.getLayoutParams().width = ht;
                                loadImpressionAnalytics(id,impressionUrl);
                            }
                            // TaskViewed is logged each time a load finishes with the task view
                            // enabled.
                            logTaskViewed();
                        }

                        // When blocked, the upgrade layout shows with the blocked-task texts, or
                        // the key-flow texts for tagged users. The return skips the layout choice
                        // below.
                        if (isNextTaskBlocked()) {
                            Log.d("PROBANNERKEYFLOW","IFFF111 ");
                            layout1.setVisibility(View.VISIBLE);
                            Log.d("VISISIBa","Case 4 ");
                            layout3.setVisibility(View.GONE);
                            titleView.setText(activity.getString(R.string.pro_block_next_task_title));
                            subtitleView.setText(activity.getString(R.string.pro_block_next_task_sub_title));
                            if (Preferences.get(activity, "KEY_USER_TAGGED_FOR_KEY_FLOW", false)) {
                                Log.d("PROBANNERKEYFLOW","IF 1 ");
                                titleView.setText(activity.getString(R.string.get_unlimited_keys));
                                subtitleView.setText(activity.getString(R.string.upgrade_to_pro));
                            }else {
                                Log.d("PROBANNERKEYFLOW","ELSE 1 ");
                            }
                            return;
                        } else {
                            Log.d("PROBANNERKEYFLOW","ELSE 111 ");
                            // Key-flow users keep the unlimited-keys title and upgrade subtitle,
                            // and the random subheading below is skipped for them.
                            if (Preferences.get(activity, "KEY_USER_TAGGED_FOR_KEY_FLOW", false)) {
                                Log.d("PROBANNERKEYFLOW","IF 12 ");
                                titleView.setText(activity.getString(R.string.get_unlimited_keys));
                                subtitleView.setText(activity.getString(R.string.upgrade_to_pro));
                            }
                            if (Preferences.get(activity, "KEY_USER_TAGGED_FOR_KEY_FLOW", false)) {
                                Log.d("PROBANNERKEYFLOW","IF 4 ");
                            } else {
                                Log.d("PROBANNERKEYFLOW", "IF 3");
                                // nextInt(100) gives 0 to 99: values 0 to 29 pick the first
                                // subheading, 30 to 59 the second and 60 to 99 the third, about
                                // 30/30/40 percent.
                                Random random = new Random();
                                int temp = random.nextInt(100);
                                if (temp < 30) {
                                    subtitleView.setText(activity.getResources().getString(R.string.unlock_full_subheading_1));
                                } else if (temp < 60) {
                                    subtitleView.setText(activity.getResources().getString(R.string.unlock_full_subheading_2));
                                } else {
                                    subtitleView.setText(activity.getResources().getString(R.string.unlock_full_subheading_3));
                                }
                            }
                            // Pro users get the Explore texts, which overwrite any title and
                            // subtitle set just above.
                            if ( Preferences.get(activity, "IS_PRO_USER", false)) {
                                setExploreTexts();
                            }
                        }
                        // The layouts are switched only when the load was started with updateUI
                        // true; getNextTask(false) updates the content but keeps the current
                        // visibility.
                        if (isNextEnabled) {
                            if (isTaskEnabled) {
                                Log.d("VISISIBa","Case 1 ");
                                layout3.setVisibility(View.VISIBLE);
                                layout1.setVisibility(View.GONE);
                            } else {
                                Log.d("VISISIBa","Case 2 ");
                                Log.d("DEJKMHGK","Not called 1 ");
                                layout1.setVisibility(View.VISIBLE);
                                layout3.setVisibility(View.GONE);
                            }
                        }
                        else
                            Log.d("DEJKMHGK","ELse Not called 1 ");
                    }
                }
            };

            // The thread-pool executor lets this load run alongside other AsyncTasks instead of
            // waiting in the serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateUI,isTaskEnabled);
        }
    }

    /**
     * The title is a fixed English string, while the subtitle comes from resources.
     */
    private void setExploreTexts() {
        titleView.setText("Explore");
        subtitleView.setText(activity.getString(R.string.see_others_courses));
    }

    /**
     * Sends the same payload fields as the TaskOpened event, but under the TaskViewed name.
     */
    private void logTaskViewed() {
        HashMap<String, String> payload = new HashMap<>();
        String activityName = CAUtility.getActivityName(taskType) + ":" + taskNumber;
        payload.put("taskNumber", taskNumber + "");
        payload.put("taskType", taskType + "");
        payload.put("Activity", activityName);
        CAUtility.event(activity, "TaskViewed", payload);
    }


    /**
     * Pro users go to the plan-or-utility screen and every other user goes to the plan-or-courses
     * screen, both with calledFrom in the bundle.
     */
    private void openPlanScreen(View v) {
        if (Preferences.get(activity, "IS_PRO_USER", false)) {
            Bundle bundle = new Bundle();
            bundle.putString("calledFrom", calledFrom);
            CAProUtility.startPlanOrUtilityActivity(activity, bundle, -1);
        } else {
            openPlanOrCourses();
        }

    }

    // Clicks the pro task of whichever banner layout is showing
    private BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        // A local broadcast acts like a tap on the pro task of the visible layout: the first one
        // while layout1 shows, otherwise the third. Both of these reach openPlanScreen.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(layout1.getVisibility() == View.VISIBLE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    // callOnClick runs only the listener, while performClick on older versions
                    // also plays the click sound and sends the accessibility event.
                    firstProTask.callOnClick();
                } else {
                    firstProTask.performClick();
                }
            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    thirdProTask.callOnClick();
                } else {
                    thirdProTask.performClick();
                }

            }
        }
    };
    /**
     * Hides only the task area, then unregisters clickReceiver from the local broadcast manager;
     * any exception from unregistering is swallowed.
     */
    public void hideBanner() {
        taskLayout.setVisibility(View.GONE);
        try {
            Log.d("NewOldProFlow", "Hde see ");
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(clickReceiver);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only makes the task area visible again; it doesn't reload the task or register any receiver.
     */
    public void showBanner() {
        taskLayout.setVisibility(View.VISIBLE);
    }


    /**
     * visibleLayout 1 asks for layout3 and 2 asks for layout1; any other value behaves like 1 but
     * never returns early. The badges are refreshed first, even when the banner is hidden.
     */
    public void startAnimation(int visibleLayout) {
        activity.findViewById(R.id.badge1_1).setVisibility(View.GONE);
        activity.findViewById(R.id.badge1_2).setVisibility(View.GONE);
        activity.findViewById(R.id.badge1_3).setVisibility(View.GONE);
        activity.findViewById(R.id.badge2_1).setVisibility(View.GONE);
        activity.findViewById(R.id.badge2_2).setVisibility(View.GONE);
        activity.findViewById(R.id.badge2_3).setVisibility(View.GONE);
        badge1.setColorFilter(null);
        badge2.setColorFilter(null);
        badge3.setColorFilter(null);
        if (Preferences.get(activity, "IS_PLATINUM_USER", false)) {
            badge1.setImageResource(R.drawable.platinum_badge);
            badge2.setImageResource(R.drawable.platinum_badge);
            badge3.setImageResource(R.drawable.platinum_badge);

        } else if (Preferences.get(activity, "IS_GOLD_USER", false)) {
            badge1.setImageResource(R.drawable.gold_badge);
            badge2.setImageResource(R.drawable.gold_badge);
            badge3.setImageResource(R.drawable.gold_badge);

        } else if (Preferences.get(activity, "IS_PRO_USER", false)) {
            badge1.setImageResource(R.drawable.pro_badge);
            badge2.setImageResource(R.drawable.pro_badge);
            badge3.setImageResource(R.drawable.pro_badge);
        } else {
            badge1.setImageResource(R.drawable.pro_icon);
            badge2.setImageResource(R.drawable.pro_icon);
            badge3.setImageResource(R.drawable.pro_icon);
            activity.findViewById(R.id.badge1_1).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.badge1_2).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.badge1_3).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.badge2_1).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.badge2_2).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.badge2_3).setVisibility(View.VISIBLE);
            badge1.setColorFilter(ContextCompat.getColor(activity, R.color.ca_blue_10_lighter));
            badge2.setColorFilter(ContextCompat.getColor(activity, R.color.ca_blue_10_lighter));
            badge3.setColorFilter(ContextCompat.getColor(activity, R.color.ca_blue_10_lighter));
        }
        // With the banner gone, only the badges are refreshed and no flip runs.
        if(taskLayout.getVisibility() == View.GONE)
            return;

        // A blocked next task always flips to the upgrade layout, whatever the caller asked for;
        // for pro users this call may itself swap the layouts first.
        if (isNextTaskBlocked()) {
            visibleLayout = 2;
        }
        // No flip runs when the target layout is already visible.
        if (visibleLayout == 1) {
            if(layout3.getVisibility() == View.VISIBLE)
                return;
        }

        if (visibleLayout == 2) {
            if(layout1.getVisibility() == View.VISIBLE)
                return;
        }
        // Clears any leftover view animations before the property animators take over.
        layout1.clearAnimation();
        layout3.clearAnimation();
        // Flip the current layout out, then flip the other one in
        currentView = layout1;
        nextView = layout3;
        if (visibleLayout == 2) {
            currentView = layout3;
            nextView = layout1;
        }
        AnimatorSet animation = new AnimatorSet();
        // Phase one rotates the outgoing view from 0 to -90 degrees about X while fading it from 1
        // to 0, both over 150 ms. Phase two in the listener brings the other view back, so the
        // whole flip takes about 300 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(currentView , "rotationX", 0, -90);
        objectAnimator.setDuration(150);
        animation.play(objectAnimator);

        AnimatorSet animation1 = new AnimatorSet();
        ValueAnimator alphaAnim = ObjectAnimator.ofFloat(currentView, "alpha", 1f, 0f);
        alphaAnim.setDuration(150);
        animation1.play(alphaAnim);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animation, animation1);
        // The outgoing view is made visible so phase one can be seen even when it was hidden.
        currentView.setVisibility(View.VISIBLE);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                AnimatorSet animation = new AnimatorSet();
                // The incoming view starts edge-on at 90 degrees and transparent, then rotates to
                // flat while fading in.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(nextView, "rotationX", 90, 0);
                objectAnimator.setDuration(150);
                animation.play(objectAnimator);

                AnimatorSet animation1 = new AnimatorSet();
                ValueAnimator alphaAnim = ObjectAnimator.ofFloat(nextView, "alpha", 0f, 1f);
                alphaAnim.setDuration(150);
                animation1.play(alphaAnim);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(animation, animation1);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        nextView.clearAnimation();
                        // The outgoing view is hidden only after phase two ends, so both views are
                        // on screen during the flip.
                        currentView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                set.start();
                // The incoming view is made visible right after phase two starts; the animator has
                // already set its alpha to 0, so it doesn't flash at full opacity.
                nextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }
}
