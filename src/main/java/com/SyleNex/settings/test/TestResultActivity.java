/*
 * Shows the result screen after a test and, for a real test, drives the upload of its pending
 * results before marking it complete. Test responses go first, through ResultUploadService. A
 * local broadcast receiver counts each UPLOAD_RESULT broadcast and feeds a percentage into
 * updateProgressPercentage. That method starts AudioUploadTask once the database reports no
 * unsynced tests. When the audio list empties, uploadPhotoAndComplete and completeTestUpload
 * finish the flow and report the status to the server. The pending counters and progressValue are
 * shared by onCreate, the retry link, the receiver and the audio task. Sample tests skip uploading
 * and only delete their recordings. The screen also credits assessment bonus coins and can slide
 * in an answer key.
 */
package com.SyleNex.settings.test;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.EnglishTest;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.TestResponse;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload receivers are registered in onResume only for a real test with an upload still pending,
 * and are released in onStop or in completeTestUpload.
 */
public class TestResultActivity extends CAActivity
{
    public static final String TAG                        = "TestResultActivity";
    /**
     * Sum of testFilesPending and audioFilesPending. It is the progress bar maximum and the
     * divisor in both percentage formulas, so it must be above zero whenever a percentage is
     * computed.
     */
    private              int    totalPending              = 0;
    /**
     * Number of unsynced or syncing TestResponse rows for testId, taken when an upload starts or
     * is retried.
     */
    private              int    testFilesPending          = 0;
    /**
     * Size of audioFileList, set only in onCreate. updateProgressPercentage reads it to choose
     * between finishing and starting the audio upload.
     */
    private              int    audioFilesPending         = 0;
    private TextView informationView;
    private ProgressBar                     uploadProgressBar;
    private RelativeLayout                  progressDetailsLayout;
    private TextView                        pendingUploadsLabel;
    private TextView                        backToHomeworkButton;
    private TextView                        tryUploadAgainView;
    /**
     * Non-null only while registered, so the null checks in onResume, onStop and
     * completeTestUpload keep registration and unregistration in pairs.
     */
    private UploadResultReceiver            uploadResultReceiver;
    private ConnectivityReceiver            connectivityReceiver;
    /**
     * The default handler that was in place before onCreate installed its wrapper. onDestroy
     * reinstalls it while this field is still set.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Rebuilt on a fresh HandlerThread by each startTimeoutTimer call and set back to null by
     * stopTimeoutTimer.
     */
    private Handler                         timerHandler;
    private HandlerThread                   timerThread;
    /**
     * Stays true until completeTestUpload. While true on a real test, it keeps the screen on,
     * keeps the receivers registered, blocks the back button and lets a lost connection show the
     * failed state.
     */
    private boolean                         uploadPending             = true;
    /**
     * Reset only in onCreate, so it counts audio files uploaded across every AudioUploadTask run
     * in this activity.
     */
    private int                             uploadedFileCount         = 0;
    private String                          testId;
    /**
     * Question ids whose recordings are named audio_<id>.wav. After each successful upload the
     * head entry is removed and the list is saved again under testAudioFiles.
     */
    private ArrayList<String>               audioFileList;
    /**
     * Maps a question id to that question's fields. It is saved under testQuestionList and deleted
     * again in completeTestUpload.
     */
    private HashMap<String, HashMap<String, String>> questionList;
    /**
     * Intent action that UploadResultReceiver listens for on the local broadcast manager.
     */
    public static final  String             UPLOAD_RESULT             = "com.syleNex.uploadtestresult";
    /**
     * Delay before timeoutRunnable is posted on the timer thread. Each UPLOAD_RESULT broadcast
     * restarts this delay.
     */
    private long                            timeout                   = 20000; //In milliseconds
    /**
     * Shown by position: index 0 as Grammar, 1 as Audio, 2 as Article.
     */
    private ArrayList<Integer>              scoreList;
    private LinearLayout                    sampleTestLayout, realTestLayout;
    private TextView                        nextTestOutButton, takeCertifiedTestButton;
    private PremiumListTable                certifiedItem;
    private boolean                         isSampleTest              = true;
    /**
     * Number of UPLOAD_RESULT broadcasts received since the last reset to 0 by the retry link.
     */
    private int                             progressValue             = 0;
    private boolean                         certifiedTest             = false;
    private String                          testStartTime             = "0";
    /**
     * Stays -1 unless the TASK_TYPE extra is given. Types 47 and 48 skip reopening
     * StartTestActivity when leaving the screen.
     */
    private int                             taskType                  = -1;
    private String                          testNumber                = "0";
    int organisationId=0,taskNumber;
    /**
     * The audio loop returns false once uploadRetryCount exceeds this value. With 3, that happens
     * after four failed attempts in a row, because each success resets the count.
     */
    static     int maxTries =3;
    boolean isAssessmentTask = false;int bonusCoins = 0;
    /**
     * Static, so the count is shared by every instance and task. It is reset at the start of each
     * doInBackground run.
     */
    private static int uploadRetryCount = 0;
    /**
     * The current audio upload. Any running task is cancelled before a new one replaces it, so one
     * task drives the progress at a time.
     */
    private AudioUploadTask uploadTask;
    /**
     * Built from the app files directory plus the TEST_ID preference, or "AudioTest" when that
     * preference is missing. It holds the audio_<id>.wav recordings.
     */
    private String audioDirectory;

    /**
     * Reads the extras, persists the audio and question lists, and either finishes at once, starts
     * the test upload, starts the audio upload, or shows the offline state. It then shows scores,
     * marks the homework segment and opens the answer key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);

        //Initialise exception handler for the thread to be able to catch any of it's exceptions
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The wrapper puts the saved handler back before delegating, so it handles one crash and
        // then steps aside.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);

                // Let the default exception handler do the rest
                defaultExceptionHandler.uncaughtException(thread, ex);
                // Cleared so that onDestroy does not reinstall a handler that has already been
                // restored.
                defaultExceptionHandler = null;
            }
        });

        informationView        = (TextView)findViewById(R.id.information);
        tryUploadAgainView     = (TextView)findViewById(R.id.tryUploadTestAgain);
        uploadProgressBar      = (ProgressBar)findViewById(R.id.pending_uploads);
        pendingUploadsLabel    = (TextView)findViewById(R.id.pending_uploads_label2);
        progressDetailsLayout  = (RelativeLayout)findViewById(R.id.progress_details);
        sampleTestLayout       = (LinearLayout)findViewById(R.id.sampleTestLayout);
        realTestLayout         = (LinearLayout)findViewById(R.id.realTestLayout);
        nextTestOutButton      = (TextView)findViewById(R.id.next_testout_button);
        takeCertifiedTestButton= (TextView)findViewById(R.id.takeCertifiedTest);
        // The audio progress formula adds this count to progressValue, so it starts from zero for
        // this screen.
        uploadedFileCount      = 0;

        tryUploadAgainView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Dims the retry link to half opacity while pressed or dragged. It returns false so the
        // click listener still receives the tap.
        tryUploadAgainView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    getTryUploadAgainView().setAlpha(0.5f);
                } else {
                    getTryUploadAgainView().setAlpha(1.0f);
                }
                return false;
            }
        });

        backToHomeworkButton   = (TextView)findViewById(R.id.backtoHomework);

        // Key used to query pending TestResponse rows. "-1" is used when no test id is stored.
        testId                 = Preferences.get(getApplicationContext(),"TEST_ID", "-1");

        setupClickListeners();

        Bundle extras = getIntent().getExtras();
        // Computed before the extras are read because both the sample branch and
        // completeTestUpload delete recordings from this directory.
        audioDirectory = getFilesDir()+"/"+Preferences.get(TestResultActivity.this, "TEST_ID", "AudioTest");
        if(extras != null) {
            // getInt returns 0 when the key is absent, so organisationId stays 0 in that case.
            organisationId = extras.getInt("organisationId");
            taskType = extras.getInt("TASK_TYPE", taskType);
            taskNumber = extras.getInt("taskNumber", 1);
            
            if(extras.containsKey("certifiedObject"))
                certifiedItem = extras.getParcelable("certifiedObject");

            if(extras.containsKey("scoreList"))
                scoreList  = extras.getIntegerArrayList("scoreList");

            if(extras.containsKey("isCertifiedTest"))
                certifiedTest = extras.getBoolean("isCertifiedTest");

            if(extras.containsKey("mTestStartTime"))
                testStartTime = extras.getString("mTestStartTime");

            if(extras.containsKey("testNumber"))
                testNumber = extras.getString("testNumber");

            // The map is saved to storage only when it is non-empty.
            if(extras.containsKey("questionList")) {
                questionList    = (HashMap<String, HashMap<String, String>>) extras.getSerializable("questionList");

                if (questionList != null && questionList.size() > 0){
                    CAUtility.saveObject(getApplicationContext(), questionList, "testQuestionList");
                }
            }

            if(extras.containsKey("audioList")) {
                audioFileList   = extras.getStringArrayList("audioList");

                Log.i("TestResultActivity", "size = " + audioFileList.size()+" audiofile = "+audioFileList);
                if (audioFileList != null && audioFileList.size() > 0){
                    CAUtility.saveObject(getApplicationContext(), audioFileList, "testAudioFiles");
                }
            }

            // isSampleTest defaults to true. Without this extra, neither layout is switched and no
            // upload or deletion happens here.
            if(extras.containsKey("isSampleTest")) {
                isSampleTest = extras.getBoolean("isSampleTest");
                // A sample test has nothing to upload, so its recordings are deleted right away.
                if(isSampleTest) {
                    sampleTestLayout.setVisibility(View.VISIBLE);
                    realTestLayout.setVisibility(View.GONE);

                    //Delete all audio files from local storage.
                    CATestActivity.deleteAudioFiles(audioDirectory);
                }else {

                    sampleTestLayout.setVisibility(View.GONE);
                    realTestLayout.setVisibility(View.VISIBLE);

                    // Rows still unsynced or syncing for this test decide whether any test upload
                    // is needed.
                    ArrayList<TestResponse> pendingTests = TestResponse.getUnsyncedAndSyncingTests(testId);
                    Log.i("TestResultActivity", "Tests remaining to upload= "+pendingTests.size());

                    // A missing audio list counts as zero audio files.
                    audioFilesPending       = audioFileList!=null ? audioFileList.size() : 0;
                    // With no rows and no audio, the screen goes straight to completion, and the
                    // progress views are never set up.
                    if (pendingTests.size() == 0 && audioFilesPending == 0 ) {
                        // Nothing is pending upload, so complete directly.
                        Log.i("TestResultActivity", "done1");
                        uploadPhotoAndComplete();
                    }else{

                        // With value 0, updateProgressPercentage takes its plain branch and only
                        // sets the label to "0%".
                        updateProgressPercentage(0);

                        // Show number of files yet to be uploaded
                        testFilesPending        = pendingTests.size();
                        // For example, 3 pending tests and 2 audio files give a total of 5, which
                        // becomes the bar maximum.
                        totalPending            = testFilesPending + audioFilesPending;

                        uploadProgressBar.setMax(totalPending);
                        setProgressBarValue(0);

                        Log.i("TestResultActivity", "uploading started testfile = "+testFilesPending+" audiofileSize = "+audioFilesPending);
                        // Without a connection, nothing is started. The failed state with the
                        // retry link is shown instead.
                        if (CAUtility.isConnectedToInternet(TestResultActivity.this)) {
                            Log.i("TestResultActivity", "uploading start");
                            // Test responses are uploaded first. The audio upload is started later
                            // by updateProgressPercentage once no tests remain.
                            if(testFilesPending > 0){
                                Log.i("TestResultActivity", "uploading start1");
                                //Start the timer to check consistent loop in test upload
                                startTimeoutTimer();

                                Intent intent = new Intent();
                                intent.putExtra("isCertifiedTest",  certifiedTest);
                                // The service receives the certified flag. Progress comes back
                                // through UPLOAD_RESULT broadcasts to UploadResultReceiver.
                                ResultUploadService.enqueueWork(TestResultActivity.this, intent);
                            }else{
                                Log.i("TestResultActivity", "uploading start2");
                                // Upload the locally recorded audio files
                                if (uploadTask != null) {
                                    // Cancels an earlier audio task so two tasks do not remove
                                    // entries from the same list.
                                    uploadTask.cancel(true);
                                }
                                uploadTask = new AudioUploadTask();
                                // Some older device required 'execute'
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    // Runs on the thread pool executor instead of the serial
                                    // default, so it is not queued behind other AsyncTasks.
                                    uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    uploadTask.execute();
                                }
                            }
                        }else{
                            // Offline at start: show the retry text and link and hide the progress
                            // views.
                            informationView.setText(getResources().getString(R.string.test_app_test_completed_text2));
                            tryUploadAgainView.setVisibility(View.VISIBLE);
                            uploadProgressBar.setVisibility(View.GONE);
                            progressDetailsLayout.setVisibility(View.GONE);
                        }

                    }
                }
            }


        }
        // Builds one line per score present. For example, [8, 5] gives "Grammar : 8" and then
        // "Audio : 5" on the next line.
        if(scoreList!=null && scoreList.size()>0) {
            TextView testScore             = (TextView)findViewById(R.id.testScore);
            StringBuffer scoreFullText     = new StringBuffer("Grammar : ");
            scoreFullText.append(scoreList.get(0));
            if(scoreList.size()>1){
                scoreFullText.append("\nAudio : ");
                scoreFullText.append(scoreList.get(1));
            }
            if(scoreList.size()>2){
                scoreFullText.append("\nArticle : ");
                scoreFullText.append(scoreList.get(2));
            }
            testScore.setText(scoreFullText);
        }
        // Runs for both sample and real tests, using the fixed value 39 and taskNumber.
        HomeworkUtility.setCompletedStatusForCourseHWSegment(getApplicationContext(), organisationId, 39, taskNumber);
        updateHomeWorkScore();
        showAnswerKey();
    }

    private boolean isCertifiedTest(){
        return certifiedTest;
    }

    /**
     * Wires four controls: next test, certified test or payment, retry upload, and back to the
     * main screen.
     */
    private void setupClickListeners(){
        nextTestOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Task types 47 and 48 only finish the screen. Others reopen StartTestActivity
                // with the same extras and highlighting off.
                if(getTaskType()!=47 && getTaskType()!=48)
                {
                    Intent newTestActivity = new Intent(TestResultActivity.this, StartTestActivity.class);

                    Bundle extras = getIntent().getExtras();
                    if(extras!=null){
                        newTestActivity.putExtras(extras);
                    }
                    newTestActivity.putExtra("isHighlight", false);
                    // CLEAR_TOP brings an existing StartTestActivity to the front and removes the
                    // activities above it, instead of stacking a new copy.
                    newTestActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newTestActivity);
                }
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                finish();
            }
        });

        // If a certifiedObject extra was passed, the button opens payment. Otherwise it reopens
        // the test start screen with highlighting on.
        takeCertifiedTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = getIntent().getExtras();
                if(extras!=null && extras.containsKey("certifiedObject")){
                    // Start the certified test payment.
                    Intent intent = new Intent(TestResultActivity.this, CAPaymentActivity.class);
                    // The country is derived from the default time zone. "india" picks the
                    // payment-option screen instead of the direct payment screen.
                    if ("india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
                        intent = new Intent(TestResultActivity.this, CAPaymentOptionActivity.class);
                    }
                    intent.putExtra("amount", getCertifiedItem().featurePrice);
                    intent.putExtra("productName", getCertifiedItem().featureName);
                    intent.putExtra("internationalAmount", getCertifiedItem().internationalPrice);
                    intent.putExtra("currency", getCertifiedItem().featureCurrency);
                    // Colons are stripped from the title before it is sent as the payment
                    // description.
                    intent.putExtra("description", getCertifiedItem().featureTitle.replaceAll(":", ""));
                    intent.putExtra("paymentPackage", getCertifiedItem().featurePaymentPackage);
                    intent.putExtra("isConsumed", true);
                    startActivityForResult(intent, 512);
                }else {
                    // No certified item was passed, so the button returns to StartTestActivity and
                    // carries the certified flag forward.
                    Intent topicActivity = new Intent(TestResultActivity.this, StartTestActivity.class);
                    if (extras != null)
                        topicActivity.putExtras(extras);
                    topicActivity.putExtra("isHighlight", true);
                    topicActivity.putExtra("isCertifiedTest", isCertifiedTest());
                    topicActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(topicActivity);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                }
            }
        });

        // Retry recounts pending tests from the database. audioFilesPending keeps its onCreate
        // value, and progressValue restarts at zero.
        tryUploadAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CAUtility.isConnectedToInternet(getApplicationContext())){
                    getInformationView().setText(getResources().getString(R.string.test_app_test_completed_text1));
                    getTryUploadAgainView().setVisibility(View.GONE);

                    // Rows synced since the first attempt drop out, so only the remaining work is
                    // counted.
                    ArrayList<TestResponse> pendingTests = TestResponse.getUnsyncedAndSyncingTests(getTestId());

                    // Show number of files yet to be uploaded
                    setTestFilesPending(pendingTests.size());
                    setTotalPending(getTestFilesPending() + getAudioFilesPending());

                    // Reset so that UploadResultReceiver percentages count from this retry's first
                    // broadcast.
                    setProgressValue(0);

                    // Nothing is left, so the upload completes without starting the service or the
                    // audio task.
                    if(getTotalPending() == 0){
                        completeUpload();
                    }else{
                        // Setting the percentage to 0 goes through updateProgressPercentage's
                        // plain branch and only writes "0%".
                        getUploadProgressBar().setMax(getTotalPending());
                        applyProgressBarValue(0);
                        applyUploadPercentage(0);

                        getUploadProgressBar().setVisibility(View.VISIBLE);
                        getProgressDetailsLayout().setVisibility(View.VISIBLE);

                        // Same order as onCreate: tests through the service first, audio only when
                        // no test rows remain.
                        if(getTestFilesPending() > 0){
                            //Start the timer to check consistent loop in test upload
                            startTimeout();
                            Intent intent = new Intent();
                            intent.putExtra("isCertifiedTest",  certifiedTest);
                            ResultUploadService.enqueueWork(TestResultActivity.this, intent);
                        }else{
                            Log.i("TestResultActivity", "uploading start2");
                            // Upload the locally recorded audio files
                            if (uploadTask != null) {
                                uploadTask.cancel(true);
                            }
                            uploadTask = new AudioUploadTask();
                            // Some older device required 'execute'
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                uploadTask.execute();
                            }
                        }
                    }
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), typeface);
                    }
                    toast.show();
                }
            }
        });

        // NEW_TASK together with CLEAR_TASK clears the whole task stack, so the main screen
        // becomes the only activity.
        backToHomeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent topicActivity = new Intent(TestResultActivity.this,NewMainActivity.class);
                // Without clearing the task, Back from the main screen could return to the
                // finished test.
                topicActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(topicActivity);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    /**
     * Reads the DAILY_HOMEWORK JSON object, with HomeWorkId and an HW array, and handles the first
     * assessment task of type 47 or 48. When that task is not yet completed, it records the
     * assessment, credits bonus coins and saves the task as completed.
     */
    public void updateHomeWorkScore(){

        final String userId       = UserEarning.getUserId(TestResultActivity.this);
        DatabaseInterface dbInf   =new DatabaseInterface(TestResultActivity.this);
        // The default "[]" is not a JSON object, so when no homework is stored the JSONException
        // is caught and nothing changes.
        String classTaskslisVal   = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");
        try {
            JSONObject classTaskObj = new JSONObject(classTaskslisVal);
            String homeWorkId       = classTaskObj.getString("HomeWorkId");
            JSONArray hwArray       = classTaskObj.getJSONArray("HW");

            // Scans the HW entries in order. taskType is stored as a string and parsed to an int.
            for(int c = 0; c < hwArray.length(); c++){
                int taskType = Integer.valueOf(hwArray.getJSONObject(c).getString("taskType"));
                Log.d("MemeHW", "taskType is " +taskType);
                if (taskType == 47 ||taskType==48) {
                    {
                        isAssessmentTask           = true;
                        // Kept in the field even when the task is already completed.
                        bonusCoins = hwArray.getJSONObject(c).getInt("bonusCoins");
                        int taskNumber = hwArray.getJSONObject(c).getInt("taskNumber");
                        if(!hwArray.getJSONObject(c).getBoolean("taskCompleted")) {

                            //Mark the assessment as completed in USER_ASSESSMENTS_COMPLETED
                            String assessments      = Preferences.get(getApplicationContext(), "USER_ASSESSMENTS_COMPLETED", "");
                            // Existing "mid" or "post" entries are kept as they are. A missing
                            // entry is created as {"isCompleted": true}.
                            JSONObject assessmentObj = new JSONObject();
                            if(CAUtility.isValidString(assessments)){
                                assessmentObj       = new JSONObject(assessments);
                            }
                            if(taskType == 47){
                                JSONObject midJson  = assessmentObj.optJSONObject("mid");
                                if(midJson==null){
                                    midJson         = new JSONObject();
                                    midJson.put("isCompleted", true);
                                }
                                assessmentObj.put("mid", midJson);
                            }else{
                                JSONObject postJson  = assessmentObj.optJSONObject("post");
                                if(postJson==null){
                                    postJson         = new JSONObject();
                                    postJson.put("isCompleted", true);
                                }
                                assessmentObj.put("post", postJson);
                            }

                            Preferences.put(getApplicationContext(), "USER_ASSESSMENTS_COMPLETED",assessmentObj.toString());
                            // Coins are credited only when bonusCoins is zero or more. The earning
                            // source is mid assessment for 47 and post assessment for 48.
                            if (hwArray.getJSONObject(c).getInt("bonusCoins")>= 0){
                                if(taskType == 47) {
                                    dbInf.updateUserCoins(userId, UserEarning.EarnedVia.MID_ASSESSMENT_BONUS, taskNumber,  hwArray.getJSONObject(c).getInt("bonusCoins"), homeWorkId);
                                }else{
                                    dbInf.updateUserCoins(userId, UserEarning.EarnedVia.POST_ASSESSMENT_BONUS,taskNumber,  hwArray.getJSONObject(c).getInt("bonusCoins"), homeWorkId);
                                }
                                // Running total stored as a string. For example, "10" plus a bonus
                                // of 5 is saved as "15".
                                int totalTaskBonus    = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                totalTaskBonus        = totalTaskBonus + hwArray.getJSONObject(c).getInt("bonusCoins");
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(totalTaskBonus));
                                // Saving the task as completed makes later calls skip the
                                // crediting branch, so the bonus is not credited twice.
                                classTaskObj.getJSONArray("HW").getJSONObject(c).put("taskCompleted",true);
                                Preferences.put(getBaseContext(),"DAILY_HOMEWORK",classTaskObj.toString());
                            }
                            // Leaves after the first uncompleted assessment is processed.
                            return;
                        }
                        // A completed assessment also stops the scan, so later 47 or 48 entries
                        // are not examined.
                        break;
                    }
                }
            }
        } catch (JSONException ex) {ex.printStackTrace();}
    }

    /**
     * Uploads the recordings in list order, one head entry at a time. It returns true when the
     * list empties, when the list is null, or when the directory is missing. It returns false when
     * retries run out, the device goes offline or the task is cancelled.
     */
    public class AudioUploadTask extends AsyncTask<Void, Integer , Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            // A task cancelled before it started reports failure and uploads nothing.
            if (isCancelled())
                return false;
            boolean result=false;
            Log.i(TAG, "CheckForResultUpload audioFileName= "+getAudioFileList());
            // With no list, the loop is skipped and true is returned, which completes the upload.
            if(getAudioFileList()!=null)
                  {
            // reset retry count
                uploadRetryCount = 0;
            // Each pass retries the current head until it succeeds or one of the exit checks below
            // fires.
            while(getAudioFileList().size()>0 )
            {
                // Checked before each attempt. For example, after failures that raise the count to
                // 4, the next pass returns false.
                if(uploadRetryCount>maxTries)
                    return false;
                if (!CAUtility.isConnectedToInternet(getApplicationContext()))
                return false;
                if (isCancelled())
                    return false;

                // A missing recording directory is treated as success, so the test completes
                // without audio.
                if(!new File(getAudioDirectory()).exists())
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Audio files not recorded", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return true;
                }
                // The head entry is the question id, so the file is audio_<id>.wav inside
                // audioDirectory.
                String mfilename= getAudioDirectory()+"/audio_"+getAudioFileList().get(0)+".wav";
                File medaiFile   = new File(mfilename);
                HashMap<String, String> questionData   = null;

                Log.d("ResultQID",getAudioFileList().get(0));
                questionData = getQuestionList().get(getAudioFileList().get(0));

                // Starts as true so that a missing file counts as uploaded and is dropped from the
                // list.
                result = true;

                // Only existing files are sent to the server.
                if(medaiFile.exists()) {
                    result = CAServerInterface.uploadMediaFile(mfilename, true);
                }
                Log.i(TAG, "result = "+result+" mfilename = "+mfilename+" audioFileName = "+getAudioFileList());

                // A success clears the retry count, so each file gets its own set of attempts.
                if(result) {
                    uploadRetryCount         = 0;
                    if(getAudioFileList()!=null && getAudioFileList().size() == 0) {
                        break;
                    }
                    // The shortened list is saved after each removal, so a later run resumes from
                    // the first file not yet uploaded.
                    getAudioFileList().remove(0);
                    CAUtility.saveObject(getApplicationContext(),getAudioFileList(), "testAudioFiles");
                    uploadedFileCount++;
                    publishProgress(uploadedFileCount);
                }else {
                    // On failure the head stays in place and is attempted again on the next pass.
                    uploadRetryCount++;
                }
            }
            }
            // Reached when the list empties or is null.
            return true;
        }

        /**
         * Success fills the bar and label and completes the upload. Failure shows the retry state.
         */
        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                getPendingUploadsLabel().setText("100%");

                applyProgressBarValue(getTotalPending());

                TestResultActivity.this.completeUpload();
            } else {
                showUploadFailed();
            }
        }

        /**
         * The label is set directly here, so reaching 100 in this method does not trigger
         * completion; onPostExecute does.
         */
        @Override
        public void onProgressUpdate(Integer... values) {
            int uploadProgressValue    = 0;
            int newPercentage          = 0;
            uploadProgressValue        = getProgressValue() + values[0];
            // Test broadcasts plus audio uploads over the total. For example, 3 test broadcasts
            // and 1 audio file out of 5 give (3+1)*100/5 = 80%.
            newPercentage              = (uploadProgressValue*100)/getTotalPending();

            // Above 100 the bar is pinned to its maximum and the label shows 100%.
            if(newPercentage > 100){
                applyProgressBarValue(getTotalPending());
                newPercentage = 100;
            }else{
                applyProgressBarValue(getProgressValue()+ uploadedFileCount);
            }

            getPendingUploadsLabel().setText(newPercentage+"%");
        }
    }

    /**
     * Queues a request with SyncService so it can be sent later. A JSONException from queuing is
     * printed only in debug mode.
     */
    private void saveUnsyncedRequest(String fullUrl, String url, ArrayList<CAServerParameter> data){
        try {
            SyncService.updateUnsyncedUrls(
                    TestResultActivity.this,
                    fullUrl,
                    url,
                    data,
                    false
            );
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Each call starts a new HandlerThread and posts timeoutRunnable after timeout milliseconds on
     * its looper.
     */
    private void startTimeoutTimer(){
        timerThread = new HandlerThread("testTimeHandlerThread");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper());
        // stopTimeoutTimer removes this post and quits the looper, which ends the thread.
        timerHandler.postDelayed(timeoutRunnable, timeout);
    }

    /**
     * Sends updateTestStatus for the stored test id and returns 1 only when the server JSON has
     * success equal to 1. The call is synchronous, so it runs on the worker thread in
     * completeTestUpload.
     */
    private int updateTestStatus(String status){
        String testId    = Preferences.get(TestResultActivity.this, "TEST_ID", "-1");
        //Call method to upload test details and upload the file if not done.
        ArrayList<CAServerParameter> data = new ArrayList<>();
        data.add(new CAServerParameter("testId", testId));
        data.add(new CAServerParameter("status", status));
        data.add(new CAServerParameter("test", "true"));

        // Certified tests send the stored PAYMENT_ID, or "B2B" if none is stored. Other tests send
        // "B2B".
        if(certifiedTest){
            data.add(new CAServerParameter("paymentId", Preferences.get(getApplicationContext(), "PAYMENT_ID", "B2B")));
        }else {
            data.add(new CAServerParameter("paymentId", "B2B"));
        }

        // When offline, the request is queued for later instead of being sent.
        if (CAUtility.isConnectedToInternet(TestResultActivity.this)) {
            try {

                // Any other success value, or an IO or JSON error, queues the request and returns
                // 0.
                String response = CAServerInterface.callPHPActionSync(TestResultActivity.this, "updateTestStatus", data);
                JSONObject testObj = new JSONObject(response);
                Log.i("TestTest", "obj = "+testObj);
                // A response without a success key returns 0 without being queued.
                if(testObj != null && testObj.has("success")){
                    int success = testObj.getInt("success");
                    Log.i("TestTest", "success = "+success);
                    if(success == 1){
                        Log.i("TestTest", "success code = "+success);
                        return 1;
                    }else{
                        saveUnsyncedRequest("https://mail.app-server.example/english-app/home.php","updateTestStatus", data);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                saveUnsyncedRequest("https://mail.app-server.example/english-app/home.php","updateTestStatus", data);
            } catch (JSONException e) {
                e.printStackTrace();
                saveUnsyncedRequest("https://mail.app-server.example/english-app/home.php","updateTestStatus", data);
            }
        }else{
            saveUnsyncedRequest("https://mail.app-server.example/english-app/home.php","updateTestStatus", data);
        }
        // 0 tells the caller to leave the local sync status at 0.
        return  0;
    }

    /**
     * Safe to call more than once, because the handler is set to null after its looper quits.
     */
    private void stopTimeoutTimer(){
        if(timerHandler != null){
            timerHandler.removeCallbacks(timeoutRunnable);
            // Quitting the looper lets the timer thread end.
            timerHandler.getLooper().quit();
            timerHandler = null;
        }
    }

    private void setProgressBarValue(int progress){
        uploadProgressBar.setProgress(progress);
    }

    /**
     * Applies a percentage and decides the next step. At 100, or at any non-zero value while the
     * database shows no pending tests, it either completes, starts the audio task, or fails. Other
     * values only update the label.
     */
    private void updateProgressPercentage(int value){
        ArrayList<TestResponse> pendingTests = TestResponse.getUnsyncedAndSyncingTests(testId);

        Log.i("TestResultActivity","updateProgressPercentage value = "+value+" pending testssize = "+pendingTests.size());
        // For example, with 2 tests and 2 audio files the second broadcast gives 50. If both rows
        // are synced by then, this branch starts the audio upload.
        if(value == 100 || (pendingTests.size() == 0 && value != 0)){
            // If rows are still pending when the value reached 100, the tests did not all sync, so
            // the failed state is shown.
            if(pendingTests.size() == 0){
                // The label is forced to 100% only when there is no audio. Otherwise it shows the
                // value passed in.
                value = (audioFilesPending==0 ? 100 : value);
                getPendingUploadsLabel().setText(value+"%");

                // With no audio pending, completion runs at once. Otherwise the audio task takes
                // over and completes on success.
                if (audioFilesPending == 0) {
                    uploadPhotoAndComplete();
                }else {
                    Log.i("TestResultActivity","updateProgressPercentage audioupdate start = "+audioFilesPending);
                    if (uploadTask != null) {
                        uploadTask.cancel(true);
                    }
                    uploadTask = new AudioUploadTask();
                    // Some older device required 'execute'
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        uploadTask.execute();
                    }
                }
            }else{
                // Reached when the value is 100 but the database still lists pending tests.
                showUploadFailed();
            }
        }else{
            getPendingUploadsLabel().setText(value+"%");
        }
    }

    private boolean uploadMediaFile(String absOutputFilePath) {
        boolean result = CAServerInterface.uploadMediaFile(absOutputFilePath, true);
        Log.i("ImageUpload", "absolutePath = "+absOutputFilePath+" result = "+result);
        return result;
    }

    /**
     * Starts the photo upload in the background, if needed, and completes the test without waiting
     * for it.
     */
    private void uploadPhotoAndComplete(){

        // The photo is uploaded only while IS_PHOTO_ID_UPLOADED is false and the stored path
        // points to an existing file.
        if (!Preferences.get(getApplicationContext(),"IS_PHOTO_ID_UPLOADED", false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    /* Upload the photo if it exists. */
                    String photoPath = Preferences.get(TestResultActivity.this.getApplicationContext(), "USER_PHOTO_PATH", "");
                    if (CAUtility.isValidString(photoPath)) {
                        if(new File(photoPath).exists()) {
                            uploadMediaFile(photoPath);
                        }
                    }
                }
            }).start();
        }
        // Runs right away, so the photo upload result does not affect completion.
        completeTestUpload();
    }

    /**
     * Final step of the upload flow. It marks the data as uploaded, deletes the persisted lists
     * and recordings, stops the timer, switches the UI to the done state and, for a real test,
     * records completion locally and on the server.
     */
    private void completeTestUpload(){
        //If there are no more failed tests to upload then update the 'IS_TEST_DATA_UPLOADED' field.
        Preferences.put(getApplicationContext(), "IS_TEST_DATA_UPLOADED", true);
        try{
            // These are the lists saved in onCreate. Deleting them leaves nothing to resume. A
            // failure here is only printed in debug mode.
            CAUtility.deleteObject(getApplicationContext(), "testAudioFiles");
            CAUtility.deleteObject(getApplicationContext(), "testQuestionList");
        }catch (Exception e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        //Stop current timeout
        stopTimeoutTimer();

        final String testIdValue = Preferences.get(getApplicationContext(), "TEST_ID", "-1");

        // Cleared before the UI changes so that onBackPressed, onResume and the connectivity
        // receiver stop treating the upload as pending.
        uploadPending = false;
        //Delete all audio files from local storage.
        CATestActivity.deleteAudioFiles(audioDirectory);
        progressDetailsLayout.setVisibility(View.GONE);
        backToHomeworkButton.setVisibility(View.VISIBLE);

        tryUploadAgainView.setVisibility(View.GONE);
        uploadProgressBar.setVisibility(View.GONE);
        informationView.setText(getResources().getString(R.string.test_app_test_completed_text3));
        informationView.setVisibility(View.GONE);

        // Undoes the keep-screen-on flag that onResume set for the pending upload.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Unregistered here so that late UPLOAD_RESULT broadcasts cannot run the completion logic
        // again.
        if(uploadResultReceiver != null){
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(uploadResultReceiver);
            uploadResultReceiver = null;
        }

        // Database and network work run off the main thread. A missing EnglishTest row ends the
        // thread without changes.
        if(!isSampleTest) {
            //Mark the test completed and sync its status with the server
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EnglishTest test = EnglishTest.get(testIdValue);
                    if (test == null) {
                        return;
                    }

                    //Initially mark test to be not sync with server, later update it
                    test.setTestState("completed");
                    // Stored as completed and unsynced first, so a failed server call still leaves
                    // the completed state saved locally.
                    test.setSyncStatus(0);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
                    test.setCompletedOn(sdf.format(new Date()));
                    EnglishTest.update(test);

                    // Promoted to synced only when updateTestStatus returns 1. Otherwise the
                    // queued request carries the status later.
                    int status = updateTestStatus("completed");
                    if(status == 1){
                        test.setSyncStatus(1);
                    }else{
                        test.setSyncStatus(0);
                    }
                    EnglishTest.update(test);
                }
            }).start();
        }
    }

    /**
     * Stops the timer and swaps the progress views for the retry text and link.
     */
    private void showUploadFailedState(){
        //Stop the timeout on failure
        stopTimeoutTimer();

        informationView.setText(getResources().getString(R.string.test_app_test_completed_text2));
        tryUploadAgainView.setVisibility(View.VISIBLE);
        uploadProgressBar.setVisibility(View.GONE);
        progressDetailsLayout.setVisibility(View.GONE);
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * For a real test with an upload pending, this keeps the screen on and registers both
     * receivers. The null checks avoid registering twice across repeated resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Keep the screen on while the upload is pending.
        if(!isSampleTest && uploadPending) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            //Initialize Connectivity receiver to check and change internet connection status
            if(connectivityReceiver == null){
                // Listens for the platform connectivity broadcast so a lost connection can switch
                // to the failed state.
                connectivityReceiver = new ConnectivityReceiver();
                IntentFilter netIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(connectivityReceiver, netIntentFilter);
            }

            //Initialize Upload Result receiver to update progress when a file is uploaded
            if(uploadResultReceiver == null){
                uploadResultReceiver = new UploadResultReceiver();
                IntentFilter filter = new IntentFilter(UPLOAD_RESULT);
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(uploadResultReceiver, filter);
            }
        }
    }

    /**
     * Receivers are released while the screen is stopped, so UPLOAD_RESULT broadcasts sent in that
     * time do not reach this screen. onResume registers them again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(!isSampleTest) {
            if (connectivityReceiver != null) {
                //Unregister receiver for network update
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }

            if (uploadResultReceiver != null) {
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(uploadResultReceiver);
                uploadResultReceiver = null;
            }
        }
    }

    /**
     * Reports the screen name to analytics when the window attaches.
     */
    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(TestResultActivity.this);
        super.onAttachedToWindow();
    }

    /**
     * Only reacts to losing the connection. Regaining it does not restart the upload, so the user
     * has to tap the retry link.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            //Show the failed state when the connection is lost.
            if(uploadPending && !CAUtility.isConnectedToInternet(TestResultActivity.this)){
                // Ignored once uploadPending is false, so a finished upload is never switched back
                // to failed.
                showUploadFailed();
            }
        }
    }

    /**
     * Completing through uploadPhotoAndComplete also starts the photo upload when one is needed.
     */
    private void completeUpload(){
        //Complete the result view as upload is complete
        uploadPhotoAndComplete();
    }

    private void showUploadFailed(){
        //Post failure after one or more uploads has failed.
        showUploadFailedState();
    }

    /**
     * If the answer key is showing, this just finishes. While a real test upload is pending, it
     * shows a toast and stays. Otherwise it reopens StartTestActivity, except for task types 47
     * and 48, and finishes.
     */
    @Override
    public void onBackPressed() {
        // The answer key's continue button calls this method too, so it leaves through this
        // branch.
        if(findViewById(R.id.answerLayout).getVisibility() == View.VISIBLE)
        {
            TestResultActivity.this.finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }else if(!isSampleTest && uploadPending){
            Toast toast = Toast.makeText(getApplicationContext(), R.string.test_app_test_completed_text4, Toast.LENGTH_SHORT);
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (typeface != null) {
                CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), typeface);
            }
            toast.show();
        }else{
            // Assessment types 47 and 48 only finish and do not return to the test start screen.
            if(getTaskType()!=47 && getTaskType()!=48) {
                Intent topicActivity = new Intent(TestResultActivity.this, StartTestActivity.class);
                topicActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle extras = getIntent().getExtras();
                if(extras!=null){
                    topicActivity.putExtras(extras);
                }

                startActivity(topicActivity);
            }
            TestResultActivity.this.finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Each broadcast counts one uploaded test file, restarts the timeout, advances the bar and
     * passes a percentage to updateProgressPercentage, which may finish or start the audio upload.
     */
    public class UploadResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Reset the timeout
            stopTimeoutTimer();
            // stopTimeoutTimer first quits the old timer thread, and startTimeout then creates a
            // new one with a full delay.
            startTimeout();
            int percentage = 0;
            incrementProgressValue();
            Log.i("TestResultActivity","progressValue = "+getProgressValue()+" totalPendingSize = "+getTotalPending());

            applyProgressBarValue(getProgressValue());

            // With no test files, or with more broadcasts than test files, the percentage is 100.
            if(getTestFilesPending() == 0 || getProgressValue() > getTestFilesPending()){
                percentage = 100;
            }else{
                // Divides by totalPending, so audio files lower it. For example, with 2 tests and
                // 2 audio files the first broadcast gives 25%.
                percentage = (getProgressValue() * 100) / getTotalPending();
            }

            applyUploadPercentage(percentage);
        }
    }


    /**
     * Shows the answer key only when CATestActivity enables it and has a response list. It then
     * credits a zero-coin course-test earning and asks the course list to refresh.
     */
    public void showAnswerKey(){
        // With the key disabled, no coin entry is made and no refresh broadcast is sent.
        if(!CATestActivity.isAnswerKeyEnabled)
            return;
        // With a null list the whole block is skipped, including the coin entry and the refresh.
        if(CATestActivity.questionResponseList!=null){
             if(CATestActivity.questionResponseList.size()>0) {
                 RecyclerView answerList = (RecyclerView) findViewById(R.id.answerList);
                 answerList.setLayoutManager(new LinearLayoutManager(this));
                 DividerItemDecoration divider = new DividerItemDecoration(TestResultActivity.this, DividerItemDecoration.VERTICAL);
                 divider.setDrawable(ContextCompat.getDrawable(TestResultActivity.this, R.drawable.recycler_vertical_divider_black));
                 answerList.addItemDecoration(divider);
                 AnswerAdapter mAdapter = new AnswerAdapter(CATestActivity.questionResponseList);
                 answerList.setAdapter(mAdapter);
             }
            else{
                 findViewById(R.id.notAnswer).setVisibility(View.VISIBLE);
                 findViewById(R.id.answerList).setVisibility(View.GONE);
             }

            // The panel slides in even when the list is empty, and shows the not-answered message
            // in that case.
            RelativeLayout containerLayout = (RelativeLayout)findViewById(R.id.answerLayout) ;
            Animation slideUpAnimation = AnimationUtils.loadAnimation(TestResultActivity.this, R.anim.bottom_in_200ms);
            containerLayout.setVisibility(View.VISIBLE);
            containerLayout.startAnimation(slideUpAnimation);

            // Continue goes through onBackPressed, which finishes because this panel is now
            // visible.
            findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestResultActivity.this.onBackPressed();
                }
            });

            // The test id is parsed as an int for the earning entry. If parsing or the database
            // call throws, the levelNumber extra is used instead when present.
            try {
                DatabaseInterface dbInf=new DatabaseInterface(TestResultActivity.this);
                dbInf.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.COURSE_TEST, Integer.valueOf(testId), 0, organisationId+"");
            }catch (Exception e){
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
                Bundle extras = this.getIntent().getExtras();
                if (extras!=null&& extras.containsKey("levelNumber")){
                    DatabaseInterface dbInf=new DatabaseInterface(TestResultActivity.this);
                    dbInf.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.COURSE_TEST, extras.getInt("levelNumber"), 0, organisationId+"");
                }

            }
            // A local broadcast that other screens can use to reload their course list.
            LocalBroadcastManager.getInstance(TestResultActivity.this).sendBroadcast(new Intent("com.course.index.list.refresh"));
        }
    }

    /**
     * Lists answers with three view types: "header" rows, "Comprehension" rows and question rows,
     * matched without regard to case.
     */
    public class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<QuestionItem> items          = null;

        public AnswerAdapter ( ArrayList<QuestionItem> responseItem ) {
            // A new list holds the same QuestionItem objects, so the text edits made during
            // binding change those shared items.
            items      = new ArrayList<QuestionItem>(responseItem);
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView headerText;
            public HeaderViewHolder(View v){
                super(v);
                headerText    = (TextView) v.findViewById(R.id.header);
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView questionText;
            public TextView rightAnswerText,selectedResponseText,statusText;

            public ItemViewHolder(View v){
                super(v);
                questionText          = (TextView) v.findViewById(R.id.question);
                rightAnswerText       = (TextView) v.findViewById(R.id.rightAnswer);
                selectedResponseText  = (TextView) v.findViewById(R.id.selectedResponse);
                statusText            = (TextView) v.findViewById(R.id.status);
            }
        }

        public class ContentViewHolder extends RecyclerView.ViewHolder {
            public TextView contentText;

            public ContentViewHolder(View v){
                super(v);
                contentText          = (TextView) v.findViewById(R.id.content);

            }
        }

        /**
         * View type 0 inflates the header layout, 1 the content layout, and anything else the
         * answer item layout.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder vh = null;

            // The type comes from getItemViewType, so each value matches the holder class cast in
            // onBindViewHolder.
            if(viewType == 0) {
                View  v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_answer_header, viewGroup, false);
                vh      = new HeaderViewHolder(v);
            } else if(viewType==1) {
                View  v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_answer_content, viewGroup, false);
                vh      = new ContentViewHolder(v);
            }else {
                View  v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_answer_item, viewGroup, false);
                vh      = new ItemViewHolder(v);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // The position is read from the holder, and the same position picks both the item and
            // its view type.
            QuestionItem response     = (QuestionItem)items.get(holder.getAdapterPosition());
            switch (getItemViewType(holder.getAdapterPosition())){
                case 0:
                    ((HeaderViewHolder)holder).headerText.setText(Html.fromHtml(response.questionId));
                    break;
                case 1:
                    ((ContentViewHolder)holder).contentText.setText(Html.fromHtml(response.questionId));
                    break;
                case 2:
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    // Blanks become "_____" and formatting tags are stripped. The result is
                    // written back into the item.
                    response.question     =	response.question.replaceAll("<input>","_____");
                    response.question     =	response.question.replaceAll("<option>","_____");
                    response.question     =	response.question.replaceAll("<strong>","");
                    response.question     =	response.question.replaceAll("</strong>","");
                    response.question     =	response.question.replaceAll("<br>","");
                    response.question     =	response.question.replaceAll("<i>","");
                    response.question     =	response.question.replaceAll("</i>","");
                    response.question     =	response.question.replaceAll("<center>","");
                    response.question     =	response.question.replaceAll("</center>","");
                    itemViewHolder.questionText.setText(Html.fromHtml(response.question));
                    itemViewHolder.rightAnswerText.setText(response.rightAnswer);
                    if(CAUtility.isValidString(response.selectedOptions))
                    {
                        // Multiple selections are shown comma-separated. For example, "a;b" is
                        // shown as "a,b". An empty selection shows "not answered".
                        response.selectedOptions=response.selectedOptions.replaceAll(";",",");
                        itemViewHolder.selectedResponseText.setText(response.selectedOptions);
                    }
                    else
                    {
                        itemViewHolder.selectedResponseText.setText("not answered");
                    }
                    // Status text and colour come from isCorrect: green for correct, red
                    // otherwise.
                    if(response.isCorrect){
                        itemViewHolder.statusText.setText("Correct");
                        itemViewHolder.statusText.setTextColor(ContextCompat.getColor(TestResultActivity.this,R.color.ca_green));
                    }
                    else {
                        itemViewHolder.statusText.setText("InCorrect");
                        itemViewHolder.statusText.setTextColor(ContextCompat.getColor(TestResultActivity.this,R.color.ca_red));
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {

            // For example, type "HEADER" gives 0, "comprehension" gives 1, and any other value
            // gives 2.
            return  "header".equalsIgnoreCase(items.get(position).type)?0:"Comprehension".equalsIgnoreCase(items.get(position).type)?1:2;
        }
    }

    /**
     * Handles the payment screen started with request code 512.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful payment, the certified item is stored with status 1 and IS_ACTIVE_TEST
        // is set before the screen closes.
        if(requestCode == 512) {
            if(resultCode == Activity.RESULT_OK){
                if(certifiedItem != null) {
                    certifiedItem.featureStatus = 1;
                    PremiumListTable.update(certifiedItem, "certified");
                }

                Preferences.put(getApplicationContext(), "IS_ACTIVE_TEST", true);

                TestResultActivity.this.finish();
            }
        }
    }

    /**
     * Reinstalls the saved default handler unless the wrapper has already used it and cleared the
     * field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (defaultExceptionHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        }
    }
    /**
     * Used by the retry link to restart the broadcast count at 0.
     */
    private void setProgressValue(int progressValue){
        this.progressValue = progressValue;
    }
    private void incrementProgressValue(){
        progressValue ++;
    }

    /**
     * Returns the value that was set, so the call can be used inline.
     */
    private int setTotalPending(int totalPending){
        this.totalPending = totalPending;
        return totalPending;
    }
    private int setTestFilesPending(int testFilesPending){
        this.testFilesPending = testFilesPending;
        return testFilesPending;
    }
    /**
     * Holds the onCreate value. Retry reuses it without counting the list again.
     */
    private int getAudioFilesPending(){
        return audioFilesPending;
    }
    private TextView getTryUploadAgainView(){
        return tryUploadAgainView;
    }
    private ProgressBar getUploadProgressBar(){
        return uploadProgressBar;
    }
    private void applyProgressBarValue(int value){
        setProgressBarValue(value);
    }
    /**
     * Routes through updateProgressPercentage, so setting a percentage can also trigger completion
     * or the audio upload.
     */
    private void applyUploadPercentage(int percentage){
        updateProgressPercentage(percentage);
    }
    private RelativeLayout getProgressDetailsLayout(){
        return progressDetailsLayout;
    }
    /**
     * Each call creates a new HandlerThread through startTimeoutTimer.
     */
    private void startTimeout(){
        startTimeoutTimer();
    }
    private int getTotalPending(){
        return totalPending;
    }
    private int getTestFilesPending(){
        return testFilesPending;
    }
    private int getProgressValue(){
        return progressValue;
    }
    private TextView getPendingUploadsLabel(){
        return pendingUploadsLabel;
    }
    private String getTestId(){
        return testId;
    }
    private ArrayList<String> getAudioFileList(){
        return audioFileList;
    }
    private HashMap<String, HashMap<String, String>> getQuestionList(){
        return  questionList;
    }
    public int getTaskType(){
        return  taskType;
    }
    private TextView getInformationView(){
        return informationView;
    }
    /**
     * Static accessors for the retry count shared by all instances.
     */
    public static int getUploadRetryCount() { return uploadRetryCount;}
    public static int setUploadRetryCount(int retryCount) {
        uploadRetryCount = retryCount;
        return retryCount;
    }
    /**
     * Returns the count before the increment. For example, with 2 it returns 2 and leaves 3.
     */
    public static int incrementUploadRetryCount() {
         return uploadRetryCount++;
    }
    /**
     * Null when no certifiedObject extra was passed. The payment branch reads it only when that
     * extra exists.
     */
    private PremiumListTable getCertifiedItem(){
        return certifiedItem;
    }

    private String getAudioDirectory(){
        return audioDirectory;
    }
}
