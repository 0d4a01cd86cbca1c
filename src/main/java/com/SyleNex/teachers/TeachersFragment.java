/*
 * Runs a screen that lists teacher chat topics and connects the user to a live teacher session
 * through the server. onCreate loads the topics on a background thread and starts a
 * TeacherAvailabilityTask; if that task finds a session, it saves the session under
 * TEACHER_CHAT_SESSION_ACTIVE_DATA and opens the chat screen. A tap on a topic runs
 * onTopicSelected on a worker thread, because it makes blocking server calls. If a session is
 * already active, it polls the preference IS_TEACHER_CHAT_SESSION_STARTED; otherwise it checks for
 * a free teacher and opens payment, whose result (request code 512) reruns the availability task.
 * The flow shares state through those preference keys, selectedTopicId, pollTimer and
 * availabilityTask.
 */
package com.SyleNex.teachers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.ChatTeacherTopicsDB;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is assigned in onCreate, so the adapter, the receiver and the tasks all assume
 * onCreate has already run. Work that blocks on the network runs off the main thread, and each
 * view change it causes is sent back through runOnUiThread or a posted Runnable.
 */
public class TeachersFragment extends CAActivity {
    public ListView topicsListView;
    public View bottomBarShadow;
    public RelativeLayout bottomBarBuyLayout, loadingLayout, backIconLayout;
    public LinearLayout priceLayout;
    public TextView priceText, historyHeading;
    public Button ctaButton;
    public View headerView;
    /**
     * Set only by launchPaymentActivity and sent as topicId by TeacherAvailabilityTask; it stays 0
     * for the task started from onCreate, before any topic has gone to payment.
     */
    public int selectedTopicId;
    public String linkText;
    /**
     * Country derived from the default time zone; a case-insensitive match with "india" routes
     * payment to CAPaymentOptionActivity instead of CAPaymentActivity.
     */
    public String countryCode ;
    public boolean callFromNotification;
    public RelativeLayout bottomLayout;
    public LinearLayout listLayout;
    public ListView historyListView;
    /**
     * Non-null only while startSessionPolling is waiting; it is cancelled and cleared when the
     * session starts and in onDestroy.
     */
    public Timer pollTimer;
    /**
     * At most one task is kept here; starting a new one first cancels the previous one with
     * interruption.
     */
    public TeacherAvailabilityTask availabilityTask;
    public SwipeRefreshLayout refreshLayout;
    public AlertDialog.Builder dialogBuilder;
    /**
     * Replaced by every TeacherAvailabilityTask run with the parsed server response, written from
     * the task's background thread.
     */
    public JSONObject teacherInfo = new JSONObject();
    /**
     * True only when the launching intent carries both serviceObject and offerObject and
     * offerObject's status reads "true" in any letter case.
     */
    public boolean offerActive = false;
    public JSONObject offerObject;
    public DisplayMetrics displayMetrics;
    /**
     * Screen size in density-independent pixels; for example, 1080 px wide at density 3.0 gives
     * screenWidthDp 360.
     */
    public float screenHeightDp = 0, density = 0, screenWidthDp = 0;
    public int retryCount = 0;
    /**
     * Shown while the app waits for a teacher; chatAvailableReceiver may replace its text with a
     * message from a broadcast.
     */
    public TextView waitingText;


    /**
     * Handles local CHAT_AVAILABLE broadcasts, which only arrive between onResume and onStop, by
     * copying the teacherMsg extra into waitingText. The Throwable catch keeps any failure inside
     * this callback.
     */
    public BroadcastReceiver chatAvailableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.d("DTDVDGG","101: "+intent.getStringExtra("teacherMsg"));
                final String teacherMsg = intent.getStringExtra("teacherMsg");
                TeachersFragment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a message that CAUtility.isValidString accepts replaces the text;
                        // otherwise the current waiting text stays.
                        if (CAUtility.isValidString(teacherMsg)) {
                            waitingText.setText(teacherMsg);
                        }
                    }
                });


            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

    };




    /**
     * Called on a worker thread from onItemClick, because both isTeacherSessionActive and
     * checkTeacherAvailability block on the network. An active session leads to the loading state
     * and polling; otherwise the topic goes to the availability check, which ends in payment or a
     * toast.
     */
    public final void onTopicSelected(final ChatTeacherTopicsDB selectedTopic){
        // Blocking server call; it also updates the stored session preferences as a side effect
        // before this branch is chosen.
        boolean shouldStartChat = isTeacherSessionActive();
        Log.d("ItemTeachrfRa","4: "+shouldStartChat);

        if(shouldStartChat){

            Log.d("ItemTeachrfRa","1: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The Handler is created inside the main-thread runnable, so it is bound to
                    // the main looper; the spinner starts 500 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(true);
                        }
                    }, 500);

                    // Same 500 ms delay as the spinner; the overlay becomes opaque white so the
                    // list is hidden while waiting.
                    loadingLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TeachersFragment.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.d("TTLSESSION", "12VISI");
                                        loadingLayout.setBackgroundResource(R.color.white);
                                        loadingLayout.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        // Ignored.
                                    }
                                }
                            });
                        }
                    }, 500);


                    waitingText.setVisibility(View.VISIBLE);
                }
            });

            // Runs from this worker thread; the polling itself then happens on the Timer's own
            // thread.
            startSessionPolling();
        }else{
            Log.d("ItemTeachrfRa","3");
            // The result is a code: 2 means the server answered "AVAILABLE" and payment opens, 1
            // means it answered with anything else under success, and 0 means there was no success
            // key at all, including a failed request.
            int teacherAvailabilleStatus = checkTeacherAvailability(selectedTopic.topicId);
            if(teacherAvailabilleStatus == 2){
                launchPaymentActivity(selectedTopic);
            }else if(teacherAvailabilleStatus == 1){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.no_teacher_availble, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, TeachersFragment.this);
                        Typeface tf = Defaults.getSpecialLanguageTypeface(TeachersFragment.this);
                        if (tf != null) {
                            CAUtility.setFontToAllTextView(TeachersFragment.this, toast.getView(), tf);
                        }
                        toast.show();
                    }
                });
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, TeachersFragment.this);
                        Typeface tf = Defaults.getSpecialLanguageTypeface(TeachersFragment.this);
                        if (tf != null) {
                            CAUtility.setFontToAllTextView(TeachersFragment.this, toast.getView(), tf);
                        }
                        toast.show();
                    }
                });


            }
        }
    }


    /**
     * Blocking request, so it is run from a worker thread in setupClickableLink. It returns true
     * only when the response JSON has a success key; an IOException or a response that is not a
     * JSON object gives false.
     */
    public final boolean submitResumeRequest(String number){
        try {
            ArrayList<CAServerParameter> requestParams = new ArrayList<CAServerParameter>();
            requestParams.add(new CAServerParameter("interview_prep", "true"));
            requestParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            requestParams.add(new CAServerParameter("number", number));
            requestParams.add(new CAServerParameter("product", "resume_service"));
            String responseString = CAServerInterface.callPHPActionSync(TeachersFragment.this, "insertNewInterviewPrepQuery", requestParams);
            JSONObject response = new JSONObject(responseString);
            if (response.has("success")) {
                return true;
            }
            return false;
        } catch (IOException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace("AdvancedLessons", e);
            }
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace("AdvancedLessons", e);
            }
        }
        return false;
    }




    /**
     * Sends topicId, the teacher flag and the source language. For example,
     * {"success":"AVAILABLE"} gives 2, {"success":"BUSY"} gives 1, and {"error":"x"} or a failed
     * call gives 0. The match on AVAILABLE is case-sensitive.
     */
    public final int checkTeacherAvailability(int selectedTopic){

        // Prepare request parameter.
        ArrayList<CAServerParameter> requestParams = new ArrayList<CAServerParameter>();
        requestParams.add(new CAServerParameter("topicId", String.valueOf(selectedTopic)));
        requestParams.add(new CAServerParameter("teacher", "true"));
        requestParams.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
        // The "{}" default means a failed call parses to an empty object, which has no success key
        // and so yields 0.
        String responseString = "{}";
        try {
            responseString = CAServerInterface.callPHPActionSync(getApplicationContext(), "isTeacherAvailable", requestParams);
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        }

        JSONObject responseJson = new JSONObject();
        try {
            responseJson = new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(responseJson.has("success")){
            try {
                if(responseJson.getString("success").equals("AVAILABLE")){
                    return 2;
                }
            } catch (JSONException e) {

                Log.d("TRE","4");
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            return 1;
        }else {
            Log.d("TRE","5");
            return 0;
        }

    }



    /**
     * Starts from the stored IS_TEACHER_CHAT_SESSION_STARTED flag and asks the server for an
     * active session. The stored flag is returned unchanged when the request fails or the reply
     * has no success key; otherwise the server's session_active value decides the result.
     */
    public final boolean isTeacherSessionActive(){
        boolean teacherSessionActive = Preferences.get(getApplicationContext(),
                                                                    "IS_TEACHER_CHAT_SESSION_STARTED", false);

        // Prepare request parameter.
        ArrayList<CAServerParameter> requestParams = new ArrayList<CAServerParameter>();
        requestParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        requestParams.add(new CAServerParameter("teacher", "true"));
        requestParams.add(new CAServerParameter("gcmId", Preferences.get(getApplicationContext(), "GCM_REG_ID","NA")));

        String responseString = "{}";
        try {
            responseString = CAServerInterface.callPHPActionSync(getApplicationContext(), "getActiveSessionIfAny", requestParams);
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        }

        JSONObject responseJson = new JSONObject();
        try {
            responseJson = new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("FFTN", "103 respos Obj: "+responseJson);

        if(responseJson.has("success")){
            try {
                JSONObject success = responseJson.getJSONObject("success");
                // optString turns a JSON boolean true into "true", so both true and "TRUE" count
                // as active; a missing key gives "" and counts as inactive.
                teacherSessionActive = "true".equalsIgnoreCase(success.optString("session_active"));
                if(teacherSessionActive) {
                    // getInt throws when ttl is absent or not numeric, which skips storing the
                    // session data; teacherSessionActive was already set to true, so the method
                    // still returns true.
                    int ttl = success.getInt("ttl");
                    // Stores the server object as it is, so startSessionPolling later reads its
                    // session_id, teacher_id and teacher_email keys exactly as the server names
                    // them.
                    Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", success.toString());
                    Log.d("RPASKR", "is  21: " + Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));

                }else{
                    // Keeps the last stored session fields but marks them inactive, so the
                    // getBoolean("session_active") checks in onPostExecute and the poller will not
                    // open the chat from stale data.
                    JSONObject sessionData = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                    sessionData.put("session_active", false);
                    Log.d("RPASKR", "is 22 : "+ sessionData);

                    // If a finished session has not been rated, RATE_TEACHER_SESSION is set so
                    // another screen can ask for a rating.
                    TeacherSessionInfo sessionEndedButNotRated = TeacherSessionInfo.getUnratedSession(null, -1);
                    if(sessionEndedButNotRated!=null){
                        Log.d("RPASKR", "203: "+sessionEndedButNotRated.toString());
                        Preferences.put(getApplicationContext(), "RATE_TEACHER_SESSION", true);
                    }else{
                        Log.d("RPASKR", "303: ");
                    }
                    // Clearing the started flag keeps a poller from treating an ended session as
                    // started.
                    Preferences.put(getApplicationContext(), "IS_TEACHER_CHAT_SESSION_STARTED", false);
                    Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", sessionData.toString());
                    Log.d("RPASKR", "is  22: " + Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                }
            } catch (JSONException e) {
                Log.d("TRE","4");
                Log.d("RPASKR", "is  23: " + Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                e.printStackTrace();
            }
        }
        Log.d("DTDVDGG","1: "+teacherSessionActive);
        return teacherSessionActive;
    }

    /**
     * Only request code 512, the code used by launchPaymentActivity, with RESULT_OK reruns the
     * availability task; by then selectedTopicId holds the topic that was paid for.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("FFTN", "onActivutyREsult: "+requestCode+" ; "+resultCode);
        Log.d("IIFF","7");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 512 && resultCode == RESULT_OK) {

            if (availabilityTask != null) {
                availabilityTask.cancel(true);
                availabilityTask = null;
            }
            availabilityTask = new TeacherAvailabilityTask();
            // executeOnExecutor exists from API 11 onward; older devices fall back to execute,
            // which uses the default executor.
            if (Build.VERSION.SDK_INT >= 11) {
                availabilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                availabilityTask.execute();
            }

        }else{
            Log.d("TECH123","onActivityResul : Else ");

        }

    }

    /**
     * Plays the slide-back animation that mirrors the right_in/left_out transition used when the
     * chat screen opens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * The order matters: the views are looked up before the adapter, the tasks and the posted
     * runnables use them. The availability task starts last, once its views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_teachers);

        // getMetrics fills the new DisplayMetrics, and density comes from the resources. For
        // example, 1920 px high at density 3.0 gives screenHeightDp 640.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics = new DisplayMetrics());
        density = getResources().getDisplayMetrics().density;
        screenHeightDp = displayMetrics.heightPixels / density;
        screenWidthDp = displayMetrics.widthPixels / density;

        // topicsListView is not assigned until later, so the header is inflated with a null parent
        // and is not attached.
        headerView = (View) getLayoutInflater().inflate(R.layout.listitem_teachers_header, topicsListView, false); // Inflation of custom view.
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        waitingText = (TextView) findViewById(R.id.waitingTeacher);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        backIconLayout = (RelativeLayout) findViewById(R.id.backIcon);
        historyHeading = (TextView) findViewById(R.id.historyHeading);
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        historyListView = (ListView) findViewById(R.id.historyListView);
        bottomBarShadow = findViewById(R.id.bottomBarShadow);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        bottomBarBuyLayout = (RelativeLayout) findViewById(R.id.bottomBarBuyLayout);
        priceLayout = (LinearLayout) findViewById(R.id.priceLayout);
        priceText = (TextView) findViewById(R.id.price);
        ctaButton = (Button) findViewById(R.id.CTA);
        topicsListView = (ListView) findViewById(R.id.topicsListView);
        countryCode = CAUtility.getCountry(TimeZone.getDefault());

        // The topics to talk about, under the header: a tap on one asks for a free teacher and
        // leads to the payment.
        final TopicsListAdapter topicsAdapter = new TopicsListAdapter(new ArrayList<ChatTeacherTopicsDB>());
        // Passing false for isSelectable makes the header unclickable; it still occupies list
        // position 0, which onItemClick skips.
        topicsListView.addHeaderView(headerView, null, false);
        topicsListView.setAdapter(topicsAdapter);
        topicsListView.setOnItemClickListener(topicsAdapter);
        // fetchTopics blocks, so it runs on its own thread, and the adapter only receives the list
        // back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ChatTeacherTopicsDB> topics = fetchTopics();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topicsAdapter.refreshList(topics);
                    }
                });
            }
        }).start();

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
             callFromNotification = bundle.getBoolean("callFromNotification", false);
            // The offer is parsed only when both keys are present; a malformed offer string leaves
            // offerActive false.
            if(bundle.containsKey("serviceObject") && bundle.containsKey("offerObject")) {
                try {
                    offerObject = new JSONObject(bundle.getString("offerObject"));
                    Log.d("FFTN", "2: "+offerObject);
                    if(offerObject!= null) {
                        String offerStatus = offerObject.optString("status");
                        if(CAUtility.isValidString(offerStatus) && "true".equalsIgnoreCase(offerStatus)){
                            offerActive = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            linkText = "";
            if(CAUtility.isValidString(linkText)) {

                setupClickableLink(linkText);
            }
        }

        // Keeps only one availability task alive; any earlier task is cancelled before the new one
        // starts.
        if (availabilityTask != null) {
            availabilityTask.cancel(true);
            availabilityTask = null;
        }
        availabilityTask = new TeacherAvailabilityTask();
        availabilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Shows the swipe spinner right away; onPreExecute also sets it again after a 500 ms
        // delay.
        startRefreshing();
    }

    /**
     * The topics teachers talk about (getAvailableTopics, as TeacherChatTopicSelection asks for
     * them); none when the request fails. This call blocks on the network.
     */
    public final ArrayList<ChatTeacherTopicsDB> fetchTopics() {
        ArrayList<ChatTeacherTopicsDB> topics = new ArrayList<ChatTeacherTopicsDB>();
        ArrayList<CAServerParameter> requestParams = new ArrayList<CAServerParameter>();
        requestParams.add(new CAServerParameter("teacher", "true"));
        requestParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        requestParams.add(new CAServerParameter("user_lang", Defaults.getInstance(getApplicationContext()).fromLanguage));
        try {
            // The response must be an object whose success value is an array of rows, each with an
            // integer topic_id and a topic_title. A bad row stops the loop, but the rows before it
            // are kept: if row 2 lacks topic_title, two topics are returned.
            JSONArray rows = new JSONObject(CAServerInterface.callPHPActionSync(getApplicationContext(), "getAvailableTopics", requestParams)).getJSONArray("success");
            for (int i = 0; i < rows.length(); i++) {
                ChatTeacherTopicsDB topic = new ChatTeacherTopicsDB();
                topic.topicId = rows.getJSONObject(i).getInt("topic_id");
                topic.topicName = rows.getJSONObject(i).getString("topic_title");
                topics.add(topic);
            }
        } catch (IOException | JSONException e) {
            CAUtility.printStackTrace(e);
        }
        return topics;
    }

    /**
     * post defers the call until the view's message queue runs, so setRefreshing happens after the
     * layout is attached rather than during onCreate.
     */
    public final void startRefreshing() {

        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(true);

            }
        });
    }
    /**
     * Turns the first occurrence of the click_here string in text into an underlined green link in
     * the header's hyperLink view. Tapping it logs analytics and opens a phone-number dialog that
     * submits a resume request in the background. If click_here is not found, the view is left
     * untouched.
     */
    public final void setupClickableLink(final String text) {
        TextView view = (TextView) headerView.findViewById(R.id.hyperLink);
        SpannableString ss = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View textView) {
                try {
                    // Analytics failures are caught so they cannot stop the dialog from opening.
                    CAAnalyticsUtility.saveAppAnalytics(TeachersFragment.this, "Resume Service", "click_here_clicked",
                            "MainScreen", UserEarning.getUserId(TeachersFragment.this), System.currentTimeMillis());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }

                LayoutInflater inflater = LayoutInflater.from(TeachersFragment.this);
                final View dialogView = inflater.inflate(R.layout.alert_edittext, null);
                // On tablets, the font sizes in the dialog are adjusted before it is shown.
                if(CAUtility.isTablet(TeachersFragment.this)){
                    CAUtility.setFontSizeToAllTextView(TeachersFragment.this, dialogView);
                }

                dialogBuilder = new AlertDialog.Builder(TeachersFragment.this);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setInverseBackgroundForced(true);

               final AlertDialog alertDialog = dialogBuilder.create();
               alertDialog.show();



                final EditText queryDialogPhoneNumber   = (EditText) dialogView.findViewById(R.id.queryDialogPhoneNumber);
                TextView       cancelButton             = (TextView) dialogView.findViewById(R.id.queryCancelButtonDialog);
                TextView       submitButton             = (TextView) dialogView.findViewById(R.id.querySubmitButtonDialog);
                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {

                        alertDialog.cancel();
                    }
                });
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String phone = queryDialogPhoneNumber.getText().toString();
                        // Only an empty field is rejected; any other text, including spaces, is
                        // sent as the number.
                        if (phone== null || "".equals(phone) || phone.isEmpty()) {
                            Toast toast = Toast.makeText(getApplicationContext(), R.string.invalid_number, Toast.LENGTH_SHORT);
                            CAUtility.setToastStyling(toast, TeachersFragment.this);
                            Typeface tf = Defaults.getSpecialLanguageTypeface(TeachersFragment.this);
                            if (tf != null) {
                                CAUtility.setFontToAllTextView(TeachersFragment.this, toast.getView(), tf);
                            }
                            toast.show();
                        } else {
                            // A quick connectivity check before dismissing the dialog lets the
                            // user fix the problem without retyping the number.
                            if (!CAUtility.isConnectedToInternet(TeachersFragment.this)) {
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                                CAUtility.setToastStyling(toast, TeachersFragment.this);
                                Typeface tf = Defaults.getSpecialLanguageTypeface(TeachersFragment.this);
                                if (tf != null) {
                                    CAUtility.setFontToAllTextView(TeachersFragment.this, toast.getView(), tf);
                                }
                                toast.show();
                            } else {
                                alertDialog.dismiss();
                                Log.d("TTLSESSION", "4VISI");
                                // The overlay stays visible until the worker thread reports back,
                                // and it is hidden whether the submission worked or not.
                                loadingLayout.setVisibility(View.VISIBLE);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final boolean isSubmitted = submitResumeRequest(phone);
                                        TeachersFragment.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d("TTLSESSION", "5GONE");
                                                loadingLayout.setVisibility(View.GONE);
                                                if (!isSubmitted) {
                                                    Toast toast = Toast.makeText(getApplicationContext(), "Error, Please try again.", Toast.LENGTH_SHORT);
                                                    CAUtility.setToastStyling(toast, TeachersFragment.this);
                                                    Typeface tf = Defaults.getSpecialLanguageTypeface(TeachersFragment.this);
                                                    if (tf != null) {
                                                        CAUtility.setFontToAllTextView(TeachersFragment.this, toast.getView(), tf);
                                                    }
                                                    toast.show();
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }
                        }
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(true);
            }
        };
        String clickHere = getResources().getString(R.string.click_here);
        // The link range covers the matched text only. For example, with text "To get help, click
        // here" and click_here "click here", start is 13 and end is 23.
        int start = text.indexOf(clickHere);
        if (start != -1) {
            int end = start + clickHere.length();
            ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(TeachersFragment.this, R.color.ca_green)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(ss);
            // LinkMovementMethod is what routes taps to the ClickableSpan; without it, the span
            // would be drawn but would not respond.
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setHighlightColor(ContextCompat.getColor(TeachersFragment.this, R.color.ca_green_20_lighter));
        }
    }

    /**
     * Backs the topics list and handles its clicks. Positions passed to getItem are topic indexes,
     * not list positions, because the ListView wraps this adapter in its header adapter.
     * refreshList swaps the whole list.
     */
    public class TopicsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public ArrayList<ChatTeacherTopicsDB> topics = new ArrayList<ChatTeacherTopicsDB>();
        public TopicsListAdapter(ArrayList<ChatTeacherTopicsDB> topics){
            this.topics = topics;
        }
        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public ChatTeacherTopicsDB getItem(int position) {
            Log.d("HCWNFI","103: "+position);
            ChatTeacherTopicsDB a = topics.get(position);

            Log.d("HCWNFI","104: "+a.toString());
            return a;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell topics apart; clicks are resolved by
            // position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            Log.d("HCWNFI","101: "+position);
            Log.d("HCWNFI","102: "+position+" ; "+view);
            TopicViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.listitem_index_teacher_topics, parent, false);
                holder = new TopicViewHolder();

                holder.topicName = (TextView) view.findViewById(R.id.topicName);
                holder.topicImage = (ImageView) view.findViewById(R.id.topicImage);
                holder.topicImageLayout = (RelativeLayout) view.findViewById(R.id.topicImageLayout);


                Typeface tf = Defaults.getSpecialLanguageTypeface(TeachersFragment.this);
                if(tf!=null){
                    CAUtility.setFontToAllTextView(TeachersFragment.this, view, tf);
                }

                if(CAUtility.isTablet(TeachersFragment.this)){
                    CAUtility.setFontSizeToAllTextView(TeachersFragment.this, view);
                }

                view.setTag(holder);

            } else {
                holder = (TopicViewHolder) view.getTag();
            }

            Log.d("HCWNFI","1: "+position);
            ChatTeacherTopicsDB bean = getItem(position);
            holder.topicName.setText(bean.topicName);


            // Add some colors
            int colorPosition = position % 5;
            if (colorPosition == 0) {
                holder.topicImageLayout.setBackgroundResource(R.drawable.circle_green);

            } else if (colorPosition == 1) {
                holder.topicImageLayout.setBackgroundResource(R.drawable.circle_yellow);
            } else if (colorPosition == 2) {
                holder.topicImageLayout.setBackgroundResource(R.drawable.circle_red);
            } else if (colorPosition == 3) {
                holder.topicImageLayout.setBackgroundResource(R.drawable.circle_purple);

            } else if (colorPosition == 4) {
                holder.topicImageLayout.setBackgroundResource(R.drawable.circle_light_blue);

            }

            holder.topicImage.setImageResource(R.drawable.b2b_article);
            ViewGroup.LayoutParams topicImageParams = holder.topicImage.getLayoutParams();
            // Converts 25 dp to pixels and truncates; at density 3.0 the icon is 75 by 75 pixels.
            topicImageParams.height  = (int) (25 * displayMetrics.density);
            topicImageParams.width  = (int) (25 * displayMetrics.density);
            holder.topicImage.setLayoutParams(topicImageParams);


            return view;
        }

        public void refreshList(ArrayList<ChatTeacherTopicsDB> topics){
            this.topics = topics;
            notifyDataSetChanged();
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                // Ignore if the header is selected.
                return;
            }

            Log.d("HCWNFI","201: "+position);
            // The click position counts the header, so with one header, position 3 maps to topic
            // index 2.
            int topicPosition = position - topicsListView.getHeaderViewsCount();
            Log.d("HCWNFI","202: "+topicPosition);

            final ChatTeacherTopicsDB selectedTopic = getItem(topicPosition);
            Log.d("HCWNFI","201: "+selectedTopic);

            // onTopicSelected makes blocking server calls, so it runs on a fresh thread rather
            // than the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onTopicSelected(selectedTopic);
                }
            }).start();
        }

        /**
         * Holds one row's child views so that recycled rows skip the findViewById lookups.
         */
        public class TopicViewHolder{
            public TextView topicName;
            public ImageView topicImage;
            public RelativeLayout topicImageLayout;
        }
    }

    /**
     * Asks the server for a teacher session on the chosen topic. On success it records the session
     * in TeacherSessionInfo and in preferences, and onPostExecute then opens the chat screen. The
     * pre, post and cancel callbacks manage the spinner and the loading overlay.
     */
    public class TeacherAvailabilityTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            // If the activity was destroyed, this returns false and onPostExecute hides the
            // overlay; a cancelled task goes to onCancelled instead.
            if(isCancelled() || CAUtility.isActivityDestroyed(TeachersFragment.this)) {
                return false;
            }

            // Prepare request parameter.
            ArrayList<CAServerParameter> requestParams = new ArrayList<CAServerParameter>();
            requestParams.add(new CAServerParameter("teacher", "true"));
            requestParams.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
            requestParams.add(new CAServerParameter("topicId", String.valueOf(selectedTopicId)));
            requestParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            requestParams.add(new CAServerParameter("gcmId", Preferences.get(getApplicationContext(), "GCM_REG_ID","NA")));

            String responseString = "{}";
            try {
                // Any failure, not only an IOException, leaves the "{}" default, which parses
                // without a success key and yields false.
                responseString = CAServerInterface.callPHPActionSync(getApplicationContext(), "getTeacherAvailability", requestParams);
            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

            try {
                teacherInfo = new JSONObject(responseString);
                Log.d("FFTN", "7: "+teacherInfo);

                if(teacherInfo.has("success")){
                    JSONObject success = teacherInfo.getJSONObject("success");
                    // teacherId, teacherEmail, sessionId, ttl, topicId and startTime are required,
                    // and a missing one throws JSONException and returns false; name and avatar
                    // fall back to defaults.
                    String teacherId = success.getString("teacherId");
                    String teacherEmail = success.getString("teacherEmail");
                    String teacherName = success.optString("name", "TestName");
                    String teacherAvatar = success.optString("avatar", "avatar_myfn");
                    int sessionId = success.getInt("sessionId");
                    int ttl = success.getInt("ttl");
                    int topicId = success.getInt("topicId");

                    // The TeacherSessionInfo.update call is an argument of the log line, so the
                    // database update only happens because this line runs.
                    Log.d("FFTN", "Update 2: "+TeacherSessionInfo.update(null, sessionId, teacherId, teacherEmail, success.getString("startTime"), topicId, "active", teacherName, teacherAvatar, -1, ttl, true, success.optString("topicName"),""));

                    // Rewrites the keys in snake_case, the names that onPostExecute and
                    // startSessionPolling read back with getString and getInt.
                    JSONObject sessionSeuccess = new JSONObject();
                    sessionSeuccess.put("session_id", sessionId);
                    sessionSeuccess.put("ttl", ttl);
                    sessionSeuccess.put("teacher_id", teacherId);
                    sessionSeuccess.put("teacher_email", teacherEmail);
                    sessionSeuccess.put("session_active", true);
                    sessionSeuccess.put("name", teacherName);
                    sessionSeuccess.put("avatar", teacherAvatar);

                    Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", sessionSeuccess.toString());
                    Log.d("RPASKR", "is 20 : "+Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));

                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;

        }

        @Override
        public void onCancelled(Boolean result){
            refreshLayout.setEnabled(true);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 500);


        }

        @Override
        public void onPostExecute(Boolean result) {
            refreshLayout.setEnabled(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 500);
            Log.d("ChatTeacher","1: "+result);
            if(result){

                Intent viewIntent = new Intent(getApplicationContext(), CAChatWithTeachers.class);

                try {
                    JSONObject sessionSeuccessObj = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                    Log.d("FFTN", "startTeacherChqatActivity: sessionSeuccessObj is  "+sessionSeuccessObj);

                    // getBoolean throws when session_active is missing, and the catch then leaves
                    // the user on this screen.
                    boolean sessionActive = sessionSeuccessObj.getBoolean("session_active");
                    if(sessionActive){
                        String teacherId = sessionSeuccessObj.getString("teacher_id");
                        String teacherEmail = sessionSeuccessObj.getString("teacher_email");
                        String teacherName = sessionSeuccessObj.optString("name", "Test");
                        String teacherAvatar = sessionSeuccessObj.optString("avatar", "avatar_myfn");
                        int sessionId = sessionSeuccessObj.getInt("session_id");
                        viewIntent.putExtra("teacherId", teacherId);
                        viewIntent.putExtra("teacherEmail", teacherEmail);
                        viewIntent.putExtra("sessionId", sessionId);
                        viewIntent.putExtra("avatar", teacherAvatar);
                        viewIntent.putExtra("name", teacherName);

                        Log.d("IIFF","10");
                        startActivity(viewIntent);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                } catch (JSONException e) {
                    CAUtility.printStackTrace(e);
                }

            }else{
                // Because this hide uses the same 500 ms delay as the show posted in onPreExecute,
                // and is posted after it, it always runs after the overlay was shown.
                loadingLayout.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        TeachersFragment.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    // Ignored.
                                }
                            }
                        });
                    }}, 500);

            }
        }

        @Override
        public void onPreExecute() {
            refreshLayout.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            }, 500);

            loadingLayout.postDelayed(new Runnable(){
                @Override
                public void run() {
                    TeachersFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d("TTLSESSION", "12VISI");
                                loadingLayout.setBackgroundResource(R.color.white);
                                loadingLayout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                // Ignored.
                            }
                        }
                    });
                }}, 500);


            waitingText.setVisibility(View.VISIBLE);

        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if(pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("FFTN", "3 onResum");

        // Register local broadcasts.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(chatAvailableReceiver, new IntentFilter("CHAT_AVAILABLE"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(chatAvailableReceiver);
    }




    /**
     * Remembers the topic for the availability task that onActivityResult reruns, then opens
     * payment for a fixed amount of 2400 in "Rs." under the resume_service product, with request
     * code 512 so the result is recognised.
     */
    public final void launchPaymentActivity(ChatTeacherTopicsDB selectedTopic){
        Log.d("ItemTeachrfRa","2: "+selectedTopic);
        selectedTopicId = selectedTopic.topicId;
        Intent intent = new Intent(this, CAPaymentActivity.class);
        if ("india".equalsIgnoreCase(countryCode)) {
            intent = new Intent(this, CAPaymentOptionActivity.class);
        }

        Bundle bundle = new Bundle();
        float amount = Float.valueOf("2400");
        bundle.putString("description", "Resumé Editing Service");
        bundle.putString("currency", "Rs.");

        bundle.putFloat("amount", amount);
        bundle.putString("productName", "resume_service");
        bundle.putString("paymentPackage", "");

        intent.putExtras(bundle);
        startActivityForResult(intent, 512);
    }

    /**
     * Replaces any running poller with a new Timer that first runs immediately and then every 2000
     * ms. When IS_TEACHER_CHAT_SESSION_STARTED becomes true, it stops the Timer, hides the overlay
     * and opens the chat using the stored session data.
     */
    public final void startSessionPolling() {
        Log.d("IIFF","8");
        Log.d("FFTN", "startTeacherChqatActivity: ");

        if(pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        // Check every 2 seconds whether the chat session has started.
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This is the flag that isTeacherSessionActive clears when the server reports no
                // active session; the poller only moves on once something sets it to true.
                boolean teacherSessionStarted = Preferences.get(getApplicationContext(), "IS_TEACHER_CHAT_SESSION_STARTED", false);
                if(teacherSessionStarted) {
                    // Cancelling from inside the task lets the current run finish but prevents any
                    // further ticks.
                    if(pollTimer != null) {
                        pollTimer.cancel();
                        pollTimer = null;
                    }

                    loadingLayout.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            TeachersFragment.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        loadingLayout.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        // Ignored.
                                    }
                                }
                            });
                        }}, 500);

                    // The Timer thread cannot touch views or start activities safely, so launching
                    // the chat is moved to the UI thread.
                    TeachersFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent viewIntent = new Intent(getApplicationContext(), CAChatWithTeachers .class);
                            try {
                            JSONObject sessionSeuccessObj = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                            Log.d("FFTN", "startTeacherChqatActivity: sessionSeuccessObj is  "+sessionSeuccessObj);

                                // getBoolean throws when session_active is missing; the catch then
                                // skips the launch, and the activity stays open with the polling
                                // stopped.
                                boolean sessionActive = sessionSeuccessObj.getBoolean("session_active");
                                if(sessionActive){
                                    String teacherId = sessionSeuccessObj.getString("teacher_id");
                                    String teacherEmail = sessionSeuccessObj.getString("teacher_email");
                                    String teacherName = sessionSeuccessObj.optString("name", "Test");
                                    String teacherAvatar = sessionSeuccessObj.optString("avatar", "avatar_myfn");
                                    int sessionId = sessionSeuccessObj.getInt("session_id");
                                    viewIntent.putExtra("teacherId", teacherId);
                                    viewIntent.putExtra("teacherEmail", teacherEmail);
                                    viewIntent.putExtra("sessionId", sessionId);
                                    viewIntent.putExtra("avatar", teacherAvatar);
                                    viewIntent.putExtra("name", teacherName);

                                    Log.d("IIFF","10");
                                    startActivity(viewIntent);
                                    finish();
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                }
                            } catch (JSONException e) {
                                CAUtility.printStackTrace(e);
                            }



                            // The waiting text is hidden even when the stored session was inactive
                            // or could not be read.
                            waitingText.setVisibility(View.GONE);

                        }
                    });
                }

            }
        }, 0, 2000);
    }
}
