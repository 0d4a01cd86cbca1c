/*
 * Shows the record-and-feedback questions for one recordId and sends a tap to the screen that
 * matches that question's status. At startup it either runs InsertFeedbackTask or calls loadTasks.
 * InsertFeedbackTask reads the local RecordFeedback rows, adding one row for organization 0 when
 * none exist, and refreshes submitted or reviewed rows from the server. loadTasks runs
 * LoadFeedbackTask, which seeds the database from a bundled zip once and then merges the user's
 * server records. Both paths fill the shared descriptions and statuses lists, where index i is
 * question i+1, and then call updateViews. Opening a question first asks for microphone and then
 * storage permission on API 23 and above.
 */
package com.SyleNex.course.advanced.recordfeedback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.RecordFeedback;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CARecordFeedbackActivity extends CAActivity{

    public RelativeLayout backLayout;
    public ListView questionList;
    public LinearLayout singleQuestionLayout;
    public Button startButton;
    /**
     * Adapter for list mode. updateViews creates it the first time more than one question is
     * present and reuses it afterwards.
     */
    public FeedbackAdapter feedbackAdapter;
    /**
     * Question texts in display order, where index i is question number i+1. This list is kept
     * parallel with statuses, and loadTasks replaces it with a fresh list, so code must read the
     * field rather than keep an old reference.
     */
    public ArrayList<String> descriptions;
    /**
     * Status per question, at the same index as descriptions: 0 means not submitted, 1 submitted,
     * 2 reviewed. These codes match how LoadFeedbackTask maps the server STATUS text.
     */
    public ArrayList<Integer> statuses;
    public LoadFeedbackTask loadTask;
    public InsertFeedbackTask insertTask;
    public String title;
    public String recordId;
    /**
     * Stays 0 when the launching intent has no organization extra. The value 0 selects the local
     * path in onCreate and lets InsertFeedbackTask create a lone question row.
     */
    public int organization;
    /**
     * Text for the single row that InsertFeedbackTask creates; it is null when the intent carries
     * no description extra.
     */
    public String questionDescription;
    public RelativeLayout loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    public static final int RECORD_STATUS = 526;
    /**
     * Request code for CARecordSubmitActivity launches; a RESULT_OK reply with this code makes
     * onActivityResult reload the statuses.
     */
    public static final int LIST_ITEM_STATUS = 525;
    /**
     * Permission request codes, matched in onRequestPermissionsResult to pick the next step of the
     * permission chain.
     */
    public static final int REQUEST_CODE_ASK_MICROPHONE_PERMISSIONS = 19883;
    public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS = 19884;
    public static final int REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS = 19885;
    /**
     * Becomes true only when storage permission is already held or has just been granted.
     * openQuestion clears it and reads it right after starting the requests, so it decides whether
     * the current tap opens a question.
     */
    public boolean storagePermissionGranted = false;

    /**
     * Reports the screen name to analytics each time the window attaches.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Starts the permission chain by asking for RECORD_AUDIO when it is missing, and otherwise
     * moves straight on to storage. If a dialog is shown, the answer arrives later in
     * onRequestPermissionsResult, which continues to requestStoragePermission on a grant. Below
     * API 23 this does nothing.
     */
    @TargetApi(23)
    public final void requestRecordPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},REQUEST_CODE_ASK_MICROPHONE_PERMISSIONS);
            }else{
                requestStoragePermission();
            }
        }

    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE when it is missing. If the permission is already held, the
     * flag is set synchronously, and that is how it becomes true within the same openQuestion
     * call.
     */
    @TargetApi(23)
    public final void requestStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS);
            }else{
                storagePermissionGranted = true;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs when CARecordSubmitActivity returns with RESULT_OK. Statuses are overwritten index
        // by index from the database, which relies on RecordFeedback.get returning the rows in the
        // same order and count that filled the lists. Descriptions are left untouched.
        if(requestCode == LIST_ITEM_STATUS && resultCode == Activity.RESULT_OK) {
            ArrayList<RecordFeedback> recordList = RecordFeedback.get(recordId);
            for(int i=0;i<recordList.size();i++){
                statuses.set(i,recordList.get(i).getStatus());
            }
            updateViews();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide, mirroring the right_in/left_out animation used when a question
        // is opened.
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_feedback);
        backLayout = (RelativeLayout) findViewById(R.id.backIcon);
        questionList = (ListView) findViewById(R.id.questionList);
        singleQuestionLayout = (LinearLayout) findViewById(R.id.singleQuestionLayout);
        startButton = (Button) findViewById(R.id.startButton);
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        // Posted so setRefreshing runs after the view is attached, which shows the spinner while
        // data loads.
        refreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                }
        );

        // Dims the back button to 70% opacity while it is pressed or dragged, and restores it on
        // any other action. Returning false leaves the event unconsumed, so the click listener
        // below still fires.
        backLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backLayout.setAlpha(0.7f);
                }else{
                    backLayout.setAlpha(1.0f);
                }
                return false;
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The empty listener makes the loading overlay clickable, so taps made while it is visible
        // are consumed instead of reaching the views beneath it.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Used in single-question mode; openQuestion maps position 0 to question number 1.
                openQuestion(0);
            }
        });

        // Starts dimmed and disabled. Only updateViews enables it, and only when exactly one
        // question is loaded.
        startButton.setAlpha(0.7f);
        startButton.setEnabled(false);
        // Each extra is optional: a missing recordId or title leaves that field null, and a
        // missing organization leaves it 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("recordId")) {
                recordId = bundle.getString("recordId");
            }

            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
                TextView titleText = (TextView) findViewById(R.id.title);
                titleText.setText(title);
            }
            if(bundle.containsKey("organization")){
                organization = bundle.getInt("organization");
            }
            questionDescription = bundle.getString("description");
        }

        descriptions = new ArrayList<>();
        statuses = new ArrayList<>();
        // Organization 0, or a database already filled by an earlier successful LoadFeedbackTask
        // (the preference flag), takes the local insert path; otherwise the full asset-and-server
        // load runs. Example: organization 3 on a first launch takes loadTasks, and the same
        // screen after a successful load takes the insert path.
        if (organization==0 || Preferences.get(this, "IS_RECORD_FEEDBACK_INSERT", false)) {
            if(insertTask!=null){
                insertTask.cancel(true);
            }
            insertTask = new InsertFeedbackTask();
            // Any earlier insert task is cancelled first. The new task runs on the thread pool
            // executor, so it does not queue behind other AsyncTasks on the default serial
            // executor.
            insertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTasks();
        }
    }

    /**
     * Cancels a running load with interruption. doInBackground polls isCancelled inside its loops
     * and returns false, and AsyncTask skips onPostExecute for a cancelled task, so no views are
     * touched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty grantResults means the request was interrupted, and nothing happens. On a
            // denial, the rationale dialog appears when the system says a rationale should be
            // shown; otherwise the settings dialog appears, which leads to app settings and closes
            // this screen.
            switch (requestCode) {
                case REQUEST_CODE_ASK_MICROPHONE_PERMISSIONS:
                    if(grantResults.length == 0){
                        break;
                    }
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        // A granted microphone request moves on to storage; only the storage
                        // branch ever sets storagePermissionGranted.
                        requestStoragePermission();
                    }else{
                        if(shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)){
                            showRationaleDialog(R.string.perm_microphone_why_we_need_message);
                        }else{
                            showSettingsDialog(R.string.perm_microphone_go_to_settings_message);
                        }
                    }
                    break;

                case REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS:
                    if(grantResults.length == 0){
                        break;
                    }
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        storagePermissionGranted = true;
                    }else{
                        if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            showRationaleDialog(R.string.perm_writeexternal_why_we_need_message);
                        }else{
                            showSettingsDialog(R.string.perm_writeexternal_go_to_settings_message);
                        }
                    }
                    break;

                case REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS:
                    if(grantResults.length == 0){
                        break;
                    }
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        // A granted read permission also continues to the write-storage request.
                        requestStoragePermission();
                    }else{
                        if(shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
                            showRationaleDialog(R.string.perm_readexternal_why_we_need_message);
                        }else{
                            showSettingsDialog(R.string.perm_readexternal_go_to_settings_message);
                        }
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
    }

    /**
     * Local path started from onCreate. On a worker thread it reads the existing rows for
     * recordId, appends them to the activity's own descriptions and statuses lists, and then
     * renders them.
     */
    public class InsertFeedbackTask extends AsyncTask<Void, Integer, Integer> {


        public InsertFeedbackTask() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        public Integer doInBackground(Void... voids) {
            ArrayList<RecordFeedback> recordList = RecordFeedback.get(recordId);
            // For organization 0 with no stored row, one row is built from questionDescription as
            // question 1 with status 0 and today's date (day, full month name, year). It is saved
            // with RecordFeedback.add and becomes the list to display.
            if (organization == 0 && (recordList == null || recordList.size() == 0)) {
                    String language = Defaults.getInstance(getApplicationContext()).fromLanguage;
                    RecordFeedback recordFeedback = new RecordFeedback();
                    recordFeedback.setQuestionId(recordId);
                    recordFeedback.setQuestionNumber(1);
                    recordFeedback.setDescription(questionDescription);
                    recordFeedback.setLanguage(language);
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("d MMMM yyyy", Locale.US);
                    String formattedDate = df.format(c.getTime());
                    recordFeedback.setDate(formattedDate);
                    recordFeedback.setStatus(0);
                    RecordFeedback.add(recordFeedback);
                    // Fresh lists are assigned before the loop appends, so this pass starts from
                    // empty lists.
                    descriptions = new ArrayList<>();
                    statuses = new ArrayList<>();
                    recordList = new ArrayList<>();
                    recordList.add(recordFeedback);

            }
            for (int i = 0; i < recordList.size(); i++) {
                RecordFeedback record = recordList.get(i);
                int status = record.getStatus();
                // Only submitted (1) or reviewed (2) rows ask the server for an update, with one
                // request per row on this worker thread. The status is appended after that call,
                // so a row the server now reports as reviewed is shown as 2.
                if (status == 1 || status == 2) {
                    fetchServerFeedback(record);
                }
                descriptions.add(record.getDescription());
                statuses.add(record.getStatus());
            }
            return null;
        }


        @Override
        public void onPostExecute(Integer res) {
            // Hides the overlay after 500 ms and renders at once. Unlike LoadFeedbackTask, this
            // path does not set the insert preference flag.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            updateViews();

        }
    }

    /**
     * Asks the server for one question's state, keyed by user id, question number and recordId.
     * The call returns its response directly, so it must run off the main thread, as it does from
     * InsertFeedbackTask. Only a response with status 1 and a success object whose STATUS is
     * reviewed changes the row: it gets status 2 plus any COMMENTS and is written back with
     * RecordFeedback.update. Any other answer, no connection, or an IO or JSON error leaves the
     * row as it was.
     */
    public final void fetchServerFeedback(RecordFeedback recordFeedback) {
        ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
        postParameters.add(new CAServerParameter("record_and_feedback", "true"));
        postParameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        postParameters.add(new CAServerParameter("question", String.valueOf(recordFeedback.getQuestionNumber())));
        postParameters.add(new CAServerParameter("id", recordId));

        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            try {
                String res = CAServerInterface.callPHPActionSync(this, "getRecordAndFeedbackData", postParameters);
                JSONObject successObject = new JSONObject(res);
                if (successObject.has("status") && successObject.getInt("status") == 1) {
                    successObject = successObject.getJSONObject("success");
                    if (successObject.has("STATUS") && "reviewed".equals(successObject.getString("STATUS"))) {
                        if (successObject.has("COMMENTS")) {
                            recordFeedback.setComments(successObject.getString("COMMENTS"));
                        }
                        recordFeedback.setStatus(2);
                        RecordFeedback.update(recordFeedback);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full load: it seeds the database from the bundled asset once, merges the user's records from
     * the server, and then collects the rows for recordId into task-local lists. The results reach
     * the activity's lists only in onPostExecute, on the main thread.
     */
    public class LoadFeedbackTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Task-private buffers, so the worker thread never appends to the lists the adapter reads.
         * onPostExecute copies them over only on success.
         */
        private final ArrayList<String> loadedDescriptions = new ArrayList<>();
        private final ArrayList<Integer> loadedStatuses = new ArrayList<>();

        public LoadFeedbackTask() {
        }


        @Override
        public Boolean doInBackground(Void... voids) {
            if (isCancelled())
                return false;
            try {

                AssetManager assetManager = getAssets();
                // Seeding happens only when the unzipped JSON file is absent from the app's files
                // directory, so the asset is parsed again only if that file is gone.
                String destFolderName = getFilesDir() + "/" + "RecordFeedBack/";
                String jsonFileName = destFolderName + "record_and_feedback_json.json";
                File jsonFile = new File(jsonFileName);
                if (!jsonFile.exists()) {
                    // The asset stream is closed in finally even if unzipping throws. An
                    // IOException here jumps to the outer catch, and the task returns false.
                    InputStream filestream = assetManager.open("record_and_feedback_json.zip");
                    try {
                        FileUnzipper fileUnzipper = new FileUnzipper(filestream, destFolderName, false);
                        fileUnzipper.unzip();
                    } finally {
                        filestream.close();
                    }
                    // Starts as an empty JSON array, so a failed read gives no rows instead of a
                    // parse error.
                    String jsonFileData = "[]";
                    try {
                        jsonFileData = CAUtility.readFile(jsonFileName);
                        Log.i("Feedback", "get task res = " + jsonFileData);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    try {
                        JSONArray recordArray = new JSONArray(jsonFileData);
                        Log.d("Feedback", "recordArray = " + recordArray);
                        String language = Defaults.getInstance(getApplicationContext()).fromLanguage;
                        // Each element should be an object with an integer id (0 when absent) and
                        // an items array of question texts. Example: id 12 with three items gives
                        // rows with questionId 12 and question numbers 1, 2 and 3, each with
                        // status 0 and today's date.
                        for (int i = 0; i < recordArray.length(); i++) {

                            if (isCancelled())
                                return false;

                            JSONObject recordObject = recordArray.getJSONObject(i);
                            int id = 0;
                            if (recordObject.has("id")) {
                                id = recordObject.getInt("id");
                            }
                            Log.i("Feedback", "get task id = " + id);
                            if (recordObject.has("items")) {
                                JSONArray items = recordObject.getJSONArray("items");
                                for (int j = 0; j < items.length(); j++) {
                                    String description = items.getString(j);
                                    RecordFeedback recordFeedback = new RecordFeedback();
                                    recordFeedback.setQuestionId(String.valueOf(id));
                                    recordFeedback.setQuestionNumber(j + 1);
                                    recordFeedback.setDescription(description);
                                    recordFeedback.setLanguage(language);
                                    Calendar c = Calendar.getInstance();
                                    SimpleDateFormat df = new SimpleDateFormat("d MMMM yyyy", Locale.US);
                                    String formattedDate = df.format(c.getTime());
                                    recordFeedback.setDate(formattedDate);
                                    recordFeedback.setStatus(0);
                                    RecordFeedback.update(recordFeedback);
                                    Log.i("Feedback", "get task des = " + description + " j+1= " + j + "1");

                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // When offline, the server merge is skipped. A styled toast is shown on the main
                // thread and the task returns false, so onPostExecute fills the lists from
                // whatever the database already holds.
                if (!CAUtility.isConnectedToInternet(CARecordFeedbackActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String messageString = getString(R.string.network_error_1);
                            Toast toast = Toast.makeText(getApplicationContext(), messageString, Toast.LENGTH_SHORT);
                            CAUtility.setToastStyling(toast, getApplicationContext());
                            Typeface uiTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                            if (uiTypeface != null) {
                                CAUtility.setFontToAllTextView(CARecordFeedbackActivity.this, toast.getView(), uiTypeface);
                            }
                            toast.show();
                        }
                    });
                    return false;
                }

                // Fetches all of the user's record entries in one request. The response must parse
                // as a JSON object; otherwise the JSONException reaches the outer catch and the
                // result is false.
                ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
                postParameters.add(new CAServerParameter("record_and_feedback", "true"));
                postParameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                String res = CAServerInterface.callPHPActionSync(CARecordFeedbackActivity.this, "getUserAllData", postParameters);
                JSONObject responseObject = new JSONObject(res);
                Log.i("Feedback", "get task json = " + responseObject);
                // Any response that has a status key reaches the return true below, even when
                // status is not 1 and nothing was merged, unless the task is cancelled or an
                // exception occurs. Only a missing key falls through to false.
                if (responseObject.has("status")) {
                    int status = responseObject.getInt("status");
                    if (status == 1) {
                        JSONArray successObject = responseObject.getJSONArray("success");

                        // These are declared outside the loop, so an entry missing a key reuses
                        // the previous entry's value instead of a default.
                        String questionNumber = "0";
                        String id = "";
                        String currentStatus = "";
                        String submitDate = "";
                        String pathUrl = "";
                        for (int i = 0; i < successObject.length(); i++) {
                            if (isCancelled())
                                return false;
                            JSONObject successObject1 = successObject.getJSONObject(i);

                            // CREATED_AT is parsed as GMT in yyyy-MM-dd HH:mm:ss form. It is then
                            // reformatted in the device's default time zone to the same day, month
                            // name and year form used elsewhere. A parse failure leaves submitDate
                            // unchanged.
                            if (successObject1.has("CREATED_AT")) {
                                String created_at = successObject1.getString("CREATED_AT");
                                Date date = null;
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                try {
                                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    date = formatter.parse(created_at);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (date != null) {
                                    long milliseconds = date.getTime();
                                    SimpleDateFormat df = new SimpleDateFormat("d MMMM yyyy", Locale.US);
                                    submitDate = df.format(milliseconds);
                                }

                            }
                            if (successObject1.has("ID")) {
                                id = successObject1.getString("ID");
                            }

                            if (successObject1.has("QUESTION_NUMBER")) {
                                questionNumber = successObject1.getString("QUESTION_NUMBER");
                            }
                            if (successObject1.has("STATUS")) {
                                currentStatus = successObject1.getString("STATUS");

                            }
                            if(successObject1.has("PATH")){
                                pathUrl = successObject1.getString("PATH");
                            }
                            Log.i("Feedback", "get task id = " + id + " questionnumber = " + questionNumber);
                            // Only entries that match an existing row by ID and question number
                            // are updated; unknown pairs are ignored and never inserted here. The
                            // path is always overwritten, but the date only once a submit date has
                            // been found.
                            RecordFeedback recordFeedback = RecordFeedback.get(id, questionNumber);
                            if (recordFeedback != null) {
                                recordFeedback.setPath(pathUrl);
                                if(!"".equals(submitDate))
                                    recordFeedback.setDate(submitDate);

                                // Maps the server STATUS text to the local codes: reviewed becomes
                                // 2 with optional COMMENTS, submitted becomes 1, and anything
                                // else, including an empty value, becomes 0.
                                if ("reviewed".equals(currentStatus)) {
                                    recordFeedback.setStatus(2);
                                    if(successObject1.has("COMMENTS")){
                                        recordFeedback.setComments(successObject1.getString("COMMENTS"));
                                    }
                                } else if ("submitted".equals(currentStatus)) {
                                    recordFeedback.setStatus(1);
                                } else {
                                    recordFeedback.setStatus(0);
                                }

                                RecordFeedback.update(recordFeedback);
                            }
                        }
                    }
                    // Collected after the merge, so the statuses reflect the server's answer. Each
                    // row becomes one index in the parallel buffers.
                    ArrayList<RecordFeedback> recordList = RecordFeedback.get(recordId);
                    Log.i("Feedback", "get task recordList.size = " + recordList.size());
                    for (int i = 0; i < recordList.size(); i++) {
                        if (isCancelled())
                            return false;
                        RecordFeedback record = recordList.get(i);
                        loadedDescriptions.add(record.getDescription());
                        loadedStatuses.add(record.getStatus());
                        Log.i("Feedback", "get task record.getDescription() = " + record.getDescription());
                        Log.i("Feedback", "get task record.getStatus() = " + record.getStatus());
                        Log.i("Feedback","des array = "+loadedDescriptions);
                        Log.i("Feedback","status array = "+loadedStatuses);
                    }
                    return true;
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            // Reached after an IO or JSON failure, or when the response has no status key.
            // onPostExecute then falls back to the database.
            return false;
        }

        @Override
        public void onPostExecute(Boolean res) {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            // Runs on the main thread. Success marks the database as filled, so later launches and
            // openQuestion take the local path, and then the buffers are copied into the
            // activity's lists.
            if (res) {
                Preferences.put(CARecordFeedbackActivity.this, "IS_RECORD_FEEDBACK_INSERT", true);
                descriptions.addAll(loadedDescriptions);
                statuses.addAll(loadedStatuses);
            } else {
                // On failure the lists are filled from the database here. They are still empty,
                // because loadTasks replaced them and the background pass appends only to the
                // task's own lists.
                ArrayList<RecordFeedback> recordList = RecordFeedback.get(recordId);
                for (int i = 0; i < recordList.size(); i++) {
                    RecordFeedback record = recordList.get(i);
                    descriptions.add(record.getDescription());
                    statuses.add(record.getStatus());
                }
            }
            Log.i("Feedback", "onpostexecute = " + descriptions);
            Log.i("Feedback", "onpostexecute status array = " + statuses);
            updateViews();
        }
    }

    /**
     * Resets the shared lists and notifies any existing adapter, so the list shows empty while
     * loading. It then shows the overlay after 500 ms and replaces any running load with a new
     * one. It is called from onCreate, and from openQuestion while the database is not yet marked
     * as filled.
     */
    public final void loadTasks() {
        Log.i("Feedback", "getAllTaskList");
        descriptions = new ArrayList<>();
        statuses = new ArrayList<>();
        if (feedbackAdapter != null) {
            feedbackAdapter.notifyDataSetChanged();
        }
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }, 500);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadFeedbackTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Chooses the layout from the question count. More than one question shows the list and reuses
     * the adapter already on the ListView. Exactly one shows the single-question layout. Zero
     * changes nothing, which leaves the start button disabled.
     */
    public final void updateViews() {
        if (descriptions.size() > 1) {

            feedbackAdapter = (FeedbackAdapter) questionList.getAdapter();
            if (feedbackAdapter != null)
                feedbackAdapter.notifyDataSetChanged();
            else {
                feedbackAdapter = new FeedbackAdapter();
                questionList.setAdapter(feedbackAdapter);
                questionList.setOnItemClickListener(feedbackAdapter);
            }
            questionList.setVisibility(View.VISIBLE);
            singleQuestionLayout.setVisibility(View.GONE);
        } else if (descriptions.size() == 1) {
            startButton.setAlpha(1.0f);
            startButton.setEnabled(true);
            questionList.setVisibility(View.GONE);
            singleQuestionLayout.setVisibility(View.VISIBLE);
            TextView description = (TextView) findViewById(R.id.questionText);
            description.setText(descriptions.get(0));
            // The button label follows the only question's status. Example: statuses [2] gives
            // VIEW COMMENTS, [1] gives NEXT, and [0] gives START.
            if (statuses.get(0) == 1) {
                startButton.setText("NEXT");
            } else if (statuses.get(0) == 2) {
                startButton.setText("VIEW COMMENTS");
            } else {
                startButton.setText("START");
            }
        }

    }

    /**
     * Opens the question at a zero-based position, looked up as question number position + 1, so
     * position 2 opens question 3. Until a load has succeeded, it reloads instead of opening
     * anything.
     */
    public final void openQuestion(int position) {
        if (!Preferences.get(CARecordFeedbackActivity.this, "IS_RECORD_FEEDBACK_INSERT", false)) {
            loadTasks();
        } else {

            // On API 23 and above, the flag is cleared and the permission chain runs. The flag is
            // true right afterwards only when both permissions were already held, because a shown
            // dialog answers later. Otherwise this tap opens nothing, and the question opens on a
            // later tap once both are granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                storagePermissionGranted = false;
                requestRecordPermission();
                if (storagePermissionGranted) {
                    String id = recordId;
                    RecordFeedback recordFeedback = RecordFeedback.get(id, String.valueOf(position + 1));
                    // The row's status picks the destination: 1 opens the submit screen in
                    // submitted mode with its date, 2 opens the review screen, and any other value
                    // opens the submit screen to record.
                    if (recordFeedback.getStatus() == 1) {
                        Intent recordVoice = new Intent(CARecordFeedbackActivity.this, CARecordSubmitActivity.class);
                        recordVoice.putExtra("questionId", String.valueOf(position + 1));
                        recordVoice.putExtra("isSubmitted", true);
                        recordVoice.putExtra("recordId", recordId);
                        recordVoice.putExtra("submit_date", recordFeedback.getDate());
                        recordVoice.putExtra("organization", organization);
                        recordVoice.putExtra("questionDescription", recordFeedback.getDescription());
                        // Started for a result under LIST_ITEM_STATUS, so returning with RESULT_OK
                        // refreshes the statuses in onActivityResult.
                        startActivityForResult(recordVoice, LIST_ITEM_STATUS);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else if (recordFeedback.getStatus() == 2) {
                        Intent reviewed = new Intent(CARecordFeedbackActivity.this, CARecordReviewedActivity.class);
                        reviewed.putExtra("questionId", String.valueOf(position + 1));
                        reviewed.putExtra("recordId", recordId);
                        // Started without a result, so coming back from the review screen does not
                        // reload the statuses.
                        startActivity(reviewed);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Intent recordVoice = new Intent(CARecordFeedbackActivity.this, CARecordSubmitActivity.class);
                        recordVoice.putExtra("questionId", String.valueOf(position + 1));
                        recordVoice.putExtra("isSubmitted", false);
                        recordVoice.putExtra("organization", organization);
                        recordVoice.putExtra("questionDescription", recordFeedback.getDescription());
                        recordVoice.putExtra("recordId", recordId);
                        startActivityForResult(recordVoice, LIST_ITEM_STATUS);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            }else{
                // Below API 23, permissions are granted at install time, so the same three-way
                // routing runs with no permission check.
                String id = recordId;
                RecordFeedback recordFeedback = RecordFeedback.get(id, String.valueOf(position + 1));
                if (recordFeedback.getStatus() == 1) {
                    Intent recordVoice = new Intent(CARecordFeedbackActivity.this, CARecordSubmitActivity.class);
                    recordVoice.putExtra("questionId", String.valueOf(position + 1));
                    recordVoice.putExtra("isSubmitted", true);
                    recordVoice.putExtra("organization", organization);
                    recordVoice.putExtra("submit_date", recordFeedback.getDate());
                    recordVoice.putExtra("questionDescription", recordFeedback.getDescription());
                    recordVoice.putExtra("recordId", recordId);
                    startActivityForResult(recordVoice, LIST_ITEM_STATUS);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (recordFeedback.getStatus() == 2) {
                    Intent reviewed = new Intent(CARecordFeedbackActivity.this, CARecordReviewedActivity.class);
                    reviewed.putExtra("questionId", String.valueOf(position + 1));
                    reviewed.putExtra("recordId", recordId);
                    startActivity(reviewed);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    Intent recordVoice = new Intent(CARecordFeedbackActivity.this, CARecordSubmitActivity.class);
                    recordVoice.putExtra("questionId", String.valueOf(position + 1));
                    recordVoice.putExtra("isSubmitted", false);
                    recordVoice.putExtra("organization", organization);
                    recordVoice.putExtra("questionDescription", recordFeedback.getDescription());
                    recordVoice.putExtra("recordId", recordId);
                    startActivityForResult(recordVoice, LIST_ITEM_STATUS);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }


        }
    }

    /**
     * Caches a row's child views on the item view's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public RelativeLayout layout;
        public ImageView imageView;
        public TextView statusText;
        public TextView titleText;
        public TextView descriptionText;
    }

    /**
     * Shown after a denial when no rationale should be shown. The dialog cannot be cancelled.
     * Accepting opens this app's details page in system settings, falls back to the general
     * applications list if nothing handles that, and then finishes this activity either way.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showSettingsDialog(int action){
        AlertDialog.Builder alert = new AlertDialog.Builder(CARecordFeedbackActivity.this, android.R.style.Theme_Material_Light_Dialog);
        alert.setCancelable(false);
        alert.setMessage(action);
        alert.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
                finish();
            }
        });

        alert.create();
        alert.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showRationaleDialog(int action){
        AlertDialog.Builder alert = new AlertDialog.Builder(CARecordFeedbackActivity.this, android.R.style.Theme_Material_Light_Dialog);
        alert.setCancelable(false);
        alert.setMessage(action);
        alert.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.create();
        alert.show();
    }

    /**
     * List-mode adapter and click handler. getCount and getView read the activity's descriptions
     * and statuses fields on every call, so the adapter follows whichever lists are current and
     * needs notifyDataSetChanged after they change.
     */
    public class FeedbackAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


        @Override
        public int getCount() {
            Log.i("ListAdapter", "getcount = " + descriptions.size());
            return descriptions.size();
        }

        @Override
        public Object getItem(int position) {
            return descriptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; questions are opened by position, not by id.
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i("ListAdapter", "getView = " + position);
            ViewHolder holder;
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(parent.getContext());
                v = vi.inflate(R.layout.listitem_record_feedback_selector, parent, false);
                holder = new ViewHolder();
                holder.layout = (RelativeLayout) v.findViewById(R.id.imageLayout);
                holder.imageView = (ImageView) v.findViewById(R.id.image);
                holder.statusText = (TextView) v.findViewById(R.id.imagetext);
                holder.titleText = (TextView) v.findViewById(R.id.title);
                holder.descriptionText = (TextView) v.findViewById(R.id.description);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // The circle color cycles through five drawables by position. For example, position 7
            // gives 7 % 5 = 2, which is yellow.
            switch (position % 5) {
                case 0:
                    holder.layout.setBackgroundResource(R.drawable.circle_red);
                    break;
                case 1:
                    holder.layout.setBackgroundResource(R.drawable.circle_green);
                    break;
                case 2:
                    holder.layout.setBackgroundResource(R.drawable.circle_yellow);
                    break;
                case 3:
                    holder.layout.setBackgroundResource(R.drawable.circle_purple);
                    break;
                case 4:
                    holder.layout.setBackgroundResource(R.drawable.circle_grey);
                    break;
            }


            // Submitted rows show S, reviewed rows replace the cycled color with green plus a
            // check icon, and other rows show ?. Visibility is set on every path because a
            // recycled view may come from a row in another state.
            if (statuses.get(position) == 1) {
                holder.statusText.setText("S");
                holder.imageView.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (statuses.get(position) == 2) {
                holder.statusText.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.layout.setBackgroundResource(R.drawable.circle_green);

                holder.imageView.setImageResource(R.drawable.ic_done_white_24dp);
            } else {
                holder.statusText.setText("?");
                holder.imageView.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
            }
            // The word Question is joined to the one-based number with no space, so position 0
            // reads Question1.
            holder.titleText.setText("Question" + (position + 1));
            holder.descriptionText.setText(descriptions.get(position));
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the zero-based position to openQuestion, the same path the start button takes
            // with 0.
            openQuestion(position);
        }
    }
}
