/*
 * Fragment showing the day's homework rows under a header banner. onCreateView caches the views,
 * the density, the width in dp and the "mode" argument. onResume schedules HomeWorkLoadTask on a
 * new Timer, and onPause cancels it. The static helpers give that task and the banner loaders
 * access to this fragment's views and bitmaps. populateHomework adds hidden rows, onHomeworkLoaded
 * makes them visible, and clearHomework removes every row except the first child.
 */
package com.SyleNex.landingpage;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The list form of the day's homework (DAILY_HOMEWORK, or REVISION_DAILY_HOMEWORK in revision
 * mode): one row per task under the header banner. HomeWorkLoadTask fills it once the running
 * fetch is done.
 */
public class HomeWork extends CAFragment {
    /**
     * Static fields, shared by every instance of this fragment.
     */
    public static AsyncTask fetchTask;
    public static boolean bannerFetchLogged = false;

    public ScrollView scrollView;
    public LinearLayout homeworkContainer;
    public ImageView headerImageView;
    public View bannerHelpView;
    public RelativeLayout headerBannerLayout;
    public TextView headerBannerText;
    public ImageView headerIconView;
    public Bitmap bannerBitmap;
    public Bitmap headerBannerBitmap;
    public Bitmap headerIconBitmap;
    public Bitmap downloadedImage;
    /**
     * The rows added by populateHomework, in order, so they can be shown together; cleared
     * together with the rows.
     */
    public ArrayList<View> homeworkItems = new ArrayList<>();
    /**
     * JSON text of the last homework populated. It starts empty, which no JSONObject text equals,
     * so the first homework always counts as changed.
     */
    public String loadedHomework = "";
    public float density;
    public float screenWidth;
    public String mode = "normal";
    private Timer loadTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homework, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.homeworkScroll);
        homeworkContainer = (LinearLayout) rootView.findViewById(R.id.homeworkContainer);
        headerImageView = (ImageView) rootView.findViewById(R.id.homeScreenHeaderImg);
        bannerHelpView = rootView.findViewById(R.id.bannerHelp);
        headerBannerLayout = (RelativeLayout) rootView.findViewById(R.id.headerBannerLayout);
        headerBannerText = (TextView) rootView.findViewById(R.id.headerBannerText);
        headerIconView = (ImageView) rootView.findViewById(R.id.headerIcon);
        density = getResources().getDisplayMetrics().density;
        // Width in dp: 1080 pixels at density 3.0 gives 360.
        screenWidth = getResources().getDisplayMetrics().widthPixels / density;
        if (getArguments() != null) {
            mode = getArguments().getString("mode", "normal");
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Timer on each resume, because a cancelled Timer cannot schedule again. The delay
        // of 0 runs the task at once on the timer's own thread.
        loadTimer = new Timer();
        loadTimer.schedule(new HomeWorkLoadTask(this, mode), 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling drops tasks that have not started yet; a task already running keeps going.
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
    }

    @Override
    public void pageScrollStateChanged() {
    }

    public static AsyncTask getFetchTask() {
        return fetchTask;
    }

    public static boolean isTaskRunning(AsyncTask task) {
        // PENDING counts as busy too, so a task created but not yet executed is treated as
        // running. A null task throws NullPointerException.
        return task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING;
    }

    public static boolean isBannerFetchLogged() {
        return bannerFetchLogged;
    }

    public static void setBannerFetchLogged(boolean logged) {
        bannerFetchLogged = logged;
    }

    public static float getDensity(HomeWork homeWork) {
        return homeWork.density;
    }

    public static float getScreenWidth(HomeWork homeWork) {
        return homeWork.screenWidth;
    }

    public static Bitmap getDownloadedImage(HomeWork homeWork) {
        return homeWork.downloadedImage;
    }

    public static void setDownloadedImage(HomeWork homeWork, Bitmap bitmap) {
        homeWork.downloadedImage = bitmap;
    }

    public static Bitmap getBannerBitmap(HomeWork homeWork) {
        return homeWork.bannerBitmap;
    }

    public static void setBannerBitmap(HomeWork homeWork, Bitmap bitmap) {
        homeWork.bannerBitmap = bitmap;
    }

    public static Bitmap getHeaderBannerBitmap(HomeWork homeWork) {
        return homeWork.headerBannerBitmap;
    }

    public static void setHeaderBannerBitmap(HomeWork homeWork, Bitmap bitmap) {
        homeWork.headerBannerBitmap = bitmap;
    }

    public static Bitmap getHeaderIconBitmap(HomeWork homeWork) {
        return homeWork.headerIconBitmap;
    }

    public static void setHeaderIconBitmap(HomeWork homeWork, Bitmap bitmap) {
        homeWork.headerIconBitmap = bitmap;
    }

    public static ImageView getHeaderImageView(HomeWork homeWork) {
        return homeWork.headerImageView;
    }

    public static View getBannerHelpView(HomeWork homeWork) {
        return homeWork.bannerHelpView;
    }

    public static RelativeLayout getHeaderBannerLayout(HomeWork homeWork) {
        return homeWork.headerBannerLayout;
    }

    public static TextView getHeaderBannerText(HomeWork homeWork) {
        return homeWork.headerBannerText;
    }

    public static ImageView getHeaderIconView(HomeWork homeWork) {
        return homeWork.headerIconView;
    }

    public static LinearLayout getHomeworkContainer(HomeWork homeWork) {
        return homeWork.homeworkContainer;
    }

    public static ScrollView getScrollView(HomeWork homeWork) {
        return homeWork.scrollView;
    }

    public static ArrayList<View> getHomeworkItems(HomeWork homeWork) {
        return homeWork.homeworkItems;
    }

    /**
     * A banner is active while it is still the custom banner that the remote config stored.
     */
    public static boolean isBannerActive(HomeWork homeWork, String bannerType, String bannerId) {
        try {
            // A missing preference parses as "{}". Only the stored "imageName" is compared with
            // bannerId; a null bannerId or unparsable JSON gives false.
            JSONObject details = new JSONObject(Preferences.get(homeWork.getActivity(), "CUSTOM_BANNER_COMPLETE_DETAILS", "{}"));
            return bannerId != null && bannerId.equals(details.optString("imageName"));
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean hasHomeworkChanged(HomeWork homeWork, JSONObject homework) {
        // True when the homework's JSON text differs from the text populateHomework last stored.
        return !homework.toString().equals(homeWork.loadedHomework);
    }

    /**
     * Removes the task rows, keeping the header (the container's first child).
     */
    public static void clearHomework(HomeWork homeWork, JSONObject homework) {
        // Needs the header child at index 0: removeViews(1, n - 1) keeps it and drops the rest, so
        // 5 children lose 4.
        homeWork.homeworkContainer.removeViews(1, homeWork.homeworkContainer.getChildCount() - 1);
        homeWork.homeworkItems.clear();
    }

    /**
     * Adds one row per task of homework's "HW" array; a tap opens the task.
     */
    public static void populateHomework(final HomeWork homeWork, JSONObject homework) throws JSONException {
        // Stored before any rows are built. If parsing throws partway, this text already counts as
        // loaded, and the rows added so far stay.
        homeWork.loadedHomework = homework.toString();
        // A missing "HW", "taskType" or "taskNumber" throws JSONException; a missing
        // "organization" becomes 0.
        JSONArray tasks = homework.getJSONArray("HW");
        LayoutInflater inflater = LayoutInflater.from(homeWork.getActivity());
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            final int taskType = task.getInt("taskType");
            final int taskNumber = task.getInt("taskNumber");
            final int organization = task.optInt("organization", 0);
            View row = inflater.inflate(R.layout.listitem_homework_tile_1, homeWork.homeworkContainer, false);
            ((TextView) row.findViewById(R.id.tileTitle)).setText(HomeworkUtility.getHomeworkTitle(homeWork.getActivity(), taskType, taskNumber, homeWork.mode));
            ((TextView) row.findViewById(R.id.tileDescription)).setText(HomeworkUtility.getHomeworkDescription(homeWork.getActivity(), taskType, taskNumber, organization));
            // Finished tasks are drawn at half opacity but can still be tapped.
            if (task.optBoolean("taskCompleted", false)) {
                row.setAlpha(0.5f);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wrapperUtility.launchTask(homeWork.getActivity(), taskType, taskNumber, organization, 0, false, false, "", "", 0, -1, v, 0, true, true);
                }
            });
            // Rows start INVISIBLE, which keeps their space, until onHomeworkLoaded makes them
            // visible.
            row.setVisibility(View.INVISIBLE);
            homeWork.homeworkContainer.addView(row);
            homeWork.homeworkItems.add(row);
        }
    }

    public static void showHomeworkItems(HomeWork homeWork, ArrayList<View> items) {
        for (View item : items) {
            item.setVisibility(View.VISIBLE);
        }
    }

    public static void onHomeworkLoaded(HomeWork homeWork, String mode) {
        // The mode is stored before the rows are shown. Titles that were already built used the
        // mode in force when populateHomework ran.
        homeWork.mode = mode;
        showHomeworkItems(homeWork, homeWork.homeworkItems);
    }
}
