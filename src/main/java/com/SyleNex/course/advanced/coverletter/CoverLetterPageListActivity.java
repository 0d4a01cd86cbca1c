/*
 * Shows one sample cover letter, stored as a local HTML file, in a WebView and records that the
 * user has viewed it. onCreate reads the letter id, title and organization from the launching
 * intent, builds the file name from the id, asks CAUtility for its path under that organization
 * and loads it. It then calls saveCompletedTask, which reports the letter to DailyTask for
 * advanced courses, and completeHomeworkTask, which marks a matching daily homework entry done and
 * pays its bonus once through addBonusCoins. Both steps need letterId and organization to have
 * been read from the extras first.
 */
package com.SyleNex.course.advanced.coverletter;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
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

public class CoverLetterPageListActivity extends CAFragmentActivity {

    public String title;
    public String organization;
    public WebView resumeView;
    public ListView listView;
    public BackgroundTask backgroundTask;
    public RelativeLayout backIcon, loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    public DailyTask dailyTask;
    public String letterId;
    public ArrayList<String> pagePaths;
    public ArrayList<String> pageNames;

    public final static String DOWNLOAD_PATH = Defaults.RESOURCES_BASE_PATH + "Interview/Resume/";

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

        listView = (ListView) findViewById(R.id.pageList);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        dailyTask = new DailyTask(this);


        // Posted to the view's message queue so the spinner is switched on after the layout is
        // attached, not during onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loadingLayout.setVisibility(View.GONE);

        resumeView = (WebView) findViewById(R.id.resume);


        // Dims the back icon to 70% opacity while it is pressed or dragged and restores it on any
        // other action; returning false lets the event go on to the click listener below.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1);
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The "Cover letter" fallback title is only set when extras exist but carry no title; with
        // no extras at all the layout's own text stays.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("letterId"))
                letterId = bundle.getString("letterId");
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
                TextView titleView = (TextView) findViewById(R.id.title);
                titleView.setText(title);
            } else {
                TextView titleView = (TextView) findViewById(R.id.title);
                titleView.setText("Cover letter");
            }
            // The organization arrives as an int and is kept as its decimal text, e.g. 5 becomes
            // "5"; saveCompletedTask parses it back, so it must be present and numeric.
            if (bundle.containsKey("organization"))
                organization = String.valueOf(bundle.getInt("organization"));
        }

        resumeView.setVisibility(View.VISIBLE);

        // With letterId "3" this gives "coverletter_3.html"; a missing id is concatenated as
        // "null".
        String fileName = "coverletter_" + letterId + ".html";
        String path = CAUtility.getSampleHtmlPath(getApplicationContext(), organization, fileName);
        Log.i("SampleResume", "path = " + path);


        // The page is loaded only when a path was found; pinch zoom is turned on for the loaded
        // page.
        if (path != null) {
            File dir = new File(path);
            resumeView.loadUrl("file:///" + dir);
            resumeView.getSettings().setBuiltInZoomControls(true);
        }


        pageNames = new ArrayList<>();
        pagePaths = new ArrayList<>();


        //completeTask
        saveCompletedTask();
        // Runs after saveCompletedTask; both read letterId and organization, so they must stay
        // after the extras are read.
        completeHomeworkTask();
    }

    /**
     * Reads the JSON saved under DAILY_HOMEWORK (default "{}", which has no "HW" array, so nothing
     * happens) and looks for a type-16 entry whose taskNumber equals letterId, e.g. taskNumber 3
     * matches "3". An unfinished match is flagged, saved back and paid, and the loop stops; an
     * entry already flagged is skipped, so each entry pays at most once. Every entry scanned must
     * hold taskType as integer text and a bonusCoins value, or the scan ends at that entry.
     */
    public final void completeHomeworkTask() {
        try {
            JSONObject homework = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray homeworkList = homework.optJSONArray("HW");
            if (homeworkList != null) {
                for (int i = 0; i < homeworkList.length(); i++) {
                    int taskType = Integer.valueOf(homeworkList.getJSONObject(i).getString("taskType"));
                    int reward = homeworkList.getJSONObject(i).getInt("bonusCoins");
                    // 16 is the cover letter homework task type
                    if (taskType == 16) {
                        if (letterId.equals(String.valueOf(homeworkList.getJSONObject(i).getInt("taskNumber")))) {
                            if (!homeworkList.getJSONObject(i).getBoolean("taskCompleted")) {
                                homeworkList.getJSONObject(i).put("taskCompleted", true);
                                // Writes the whole homework object back, including the new flag,
                                // so later visits find this entry completed.
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK", homework.toString());

                                addBonusCoins(reward);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the organization maps to an advanced course: it resolves the course id, then
     * its language names and ids, and records the task key "SN-" plus the letter id, e.g. "SN-7".
     */
    public final void saveCompletedTask() {
        Log.d("KKDIsha", "Inside saveCompletedTask is called ");

        if (CAAdvancedCourses.isAdvanceCourse(Integer.valueOf(organization))) {
            Log.d("KKDIsha", "Is AdvancedCourses saveCompletedTask is called ");
            int courseId = CAAdvancedCourses.getCourseId(Integer.valueOf(organization));
            String fromLanguage = CAAdvancedCourses.getFromLanguage(courseId);
            String toLanguage = CAAdvancedCourses.getToLanguage(courseId);
            int fromLanguageId = CAAdvancedCourses.getFromLanguageId(courseId);
            int toLanguageId = CAAdvancedCourses.getToLanguageId(courseId);
            Log.d("KKDIsha", "resumeId in resume sample is : " + letterId);
            dailyTask.updateCompletedTask(fromLanguage, toLanguage, fromLanguageId, toLanguageId, "SN-" + letterId);
        }
    }

    /**
     * Adds the bonus to the running total kept in DAILY_HOMEWORK_BONUS_EARNED (e.g. stored "20"
     * plus 5 saves "25") and records the earning in the database under COVER_LETTER_BONUS;
     * letterId must be integer text.
     */
    public final void addBonusCoins(int bonusCoins) {
        String userId = UserEarning.getUserId(this);
        DatabaseInterface databaseInterface = new DatabaseInterface(getApplicationContext());

        int coinsEarned = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
        coinsEarned += bonusCoins;
        Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(coinsEarned));
        databaseInterface.updateUserCoins(userId,
                UserEarning.EarnedVia.COVER_LETTER_BONUS,
                Integer.valueOf(letterId),
                bonusCoins,
                organization);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backgroundTask != null) {
            throw null;
        }
    }


    public class BackgroundTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            throw new AbstractMethodError();
        }
    }


}
