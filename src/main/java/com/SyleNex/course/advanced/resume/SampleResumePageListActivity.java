/*
 * Shows one sample resume as a local HTML file in a WebView and credits the user for viewing it.
 * onCreate reads the resume id, organization and title from the extras, then records the view
 * twice. saveCompletedTask logs a daily task for advanced courses, and markHomeworkCompleted flags
 * the matching stored homework entry and grants its bonus coins through addBonusCoins. Both depend
 * on resumeId and organizationId being read first and on dailyTask already existing, which the
 * order in onCreate ensures. The page is then loaded from a path built from the organization and
 * resume id.
 */
package com.SyleNex.course.advanced.resume;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SampleResumePageListActivity extends CAFragmentActivity {


    public ListView pageList;
    public RelativeLayout backIcon;
    public WebView resumeWebView;
    public RelativeLayout loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    public PageLoadTask loadTask;
    public ArrayList<String> pagePaths;
    public ArrayList<String> pageNames;

    public static final String DOWNLOAD_PATH = Defaults.RESOURCES_BASE_PATH + "Interview/Resume/";

    public String resumeId;
    public DailyTask dailyTask;
    public String organizationId;

    public SampleResumePageListActivity() {
        // Defaults to "0" so Integer.valueOf in saveCompletedTask and the coin update still get a
        // number when no "organization" extra is passed.
        organizationId = String.valueOf(0);
    }

    public final void markHomeworkCompleted() {
        try {
            // Missing homework falls back to "{}", which has no "HW" array, so nothing is marked
            // or paid.
            JSONObject lastHomeworkJson = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray task = lastHomeworkJson.optJSONArray("HW");
            if (task != null) {
                for (int i = 0; i < task.length(); i++) {
                    // taskType is stored as a string and parsed, while bonusCoins and taskNumber
                    // are read as ints.
                    int taskType = Integer.valueOf(task.getJSONObject(i).getString("taskType"));
                    int bonusCoins = task.getJSONObject(i).getInt("bonusCoins");
                    // Task type 19 is the homework for viewing this sample resume
                    if (taskType == 19 && resumeId.equals(String.valueOf(task.getJSONObject(i).getInt("taskNumber")))) {
                        // The completed flag is set and saved before coins are added, so an entry
                        // already marked true in storage is never paid again on a later visit.
                        if (!task.getJSONObject(i).getBoolean("taskCompleted")) {
                            task.getJSONObject(i).put("taskCompleted", true);
                            // Writes back the whole homework object, including this change, under
                            // the same key.
                            Preferences.put(getBaseContext(), "DAILY_HOMEWORK", lastHomeworkJson.toString());
                            addBonusCoins(bonusCoins);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void saveCompletedTask() {
        Log.d("TaskDebug", "Inside saveCompletedTask is called ");
        // Only advanced-course organizations record the task; organizationId "0" from the
        // constructor is passed to isAdvanceCourse like any other id.
        if (CAAdvancedCourses.isAdvanceCourse(Integer.valueOf(organizationId))) {
            Log.d("TaskDebug", "Is AdvancedCourses saveCompletedTask is called ");
            int courseId = CAAdvancedCourses.getCourseId(Integer.valueOf(organizationId));

            String fromLanguage = CAAdvancedCourses.getFromLanguage(courseId);
            String toLanguage = CAAdvancedCourses.getToLanguage(courseId);
            int fromLanguageId = CAAdvancedCourses.getFromLanguageId(courseId);
            int toLanguageId = CAAdvancedCourses.getToLanguageId(courseId);

            // Task ids are prefixed for storage, e.g. resumeId "12" is saved as "SN-12".
            String taskIdForDb = "SN-" + resumeId;
            Log.d("TaskDebug", "resumeId in resume sample is : " + resumeId);
            // Needs dailyTask, which onCreate creates before calling this method.
            dailyTask.updateCompletedTask(fromLanguage, toLanguage, fromLanguageId, toLanguageId, taskIdForDb);
        }
    }

    public final void addBonusCoins(int bonusCoins) {
        String userId = UserEarning.getUserId(SampleResumePageListActivity.this);
        DatabaseInterface di = new DatabaseInterface(getApplicationContext());

        // Keeps a running total as a string, e.g. stored "30" plus a 10-coin bonus is saved as
        // "40".
        int totalBonus = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0")) + bonusCoins;
        Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(totalBonus));
        // Also records the same bonus with the resume id as a number and the
        // SEE_SAMPLE_RESUME_BONUS reason, so resumeId must be numeric here.
        di.updateUserCoins(userId, UserEarning.EarnedVia.SEE_SAMPLE_RESUME_BONUS, Integer.valueOf(resumeId), bonusCoins, organizationId);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resume_pagelist);

        pageList = (ListView) findViewById(R.id.pageList);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        dailyTask = new DailyTask(SampleResumePageListActivity.this);
        // Posted rather than called directly, so the spinner is switched on once the layout is
        // attached and running.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        loadingLayout.setVisibility(View.GONE);
        resumeWebView = (WebView) findViewById(R.id.resume);
        // setWebContentsDebuggingEnabled exists from API 19 on, and here it is only turned on in
        // debug mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CAUtility.isDebugModeOn) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the icon to 70% while pressed or moving and restores full opacity on any
                // other action.
                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                // Returning false lets the click listener still receive the tap.
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Resume sample");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("resumeId")) {
                resumeId = extras.getString("resumeId");
            }
            if (extras.containsKey("organization")) {
                // The organization arrives as an int and is kept as its decimal string, e.g. 5
                // becomes "5".
                organizationId = String.valueOf(extras.getInt("organization"));
            }

            if (extras.containsKey("title")) {
                String titleString = extras.getString("title");
                title.setText(titleString);
            }
        }

        // Both records run after the extras are read, since they use resumeId and organizationId.
        saveCompletedTask();
        markHomeworkCompleted();

        resumeWebView.setVisibility(View.VISIBLE);
        // For resumeId "7" this is "sample_resume_7.html".
        String fileName = "sample_resume_"+ resumeId +".html";

        String path = CAUtility.getSampleHtmlPath(getApplicationContext(), organizationId, fileName);
        Log.i("SampleResume", "path = " + path);
        // When no path is found, the WebView stays visible but nothing is loaded and zoom controls
        // are not enabled.
        if (path != null) {
            File sampleHtml = new File(path);
            resumeWebView.loadUrl("file:///" + sampleHtml);
            resumeWebView.getSettings().setBuiltInZoomControls(true);
        }

        pagePaths = new ArrayList<String>();
        pageNames = new ArrayList<String>();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(true) also interrupts the worker thread if the task is running.
            loadTask.cancel(true);
        }
    }

    public class PageLoadTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            return null;
        }
    }
}
