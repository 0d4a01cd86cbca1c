/*
 * Lets the user pick a chat topic and then get a teacher for it. Topics are fetched from the
 * server, saved to the local topic table and shown from that table. A tap first checks for an
 * ongoing session, then checks whether a teacher is free, and if so opens payment. A successful
 * payment result (request code 512) starts TeacherAvailabilityTask, which books the session and
 * stores it. A two-second timer then waits for the session-started preference and opens
 * CAChatWithTeachers. The tasks, the timer and the click thread share topId, sessionObject and
 * sessionTimer, and each UI change to the loading overlay is posted 500 ms late.
 */
package com.SyleNex.teachers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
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
 * The activity runs three kinds of background work: two AsyncTasks, a raw Thread for each tap, and
 * a java.util.Timer. Each of them touches views only through runOnUiThread or View.post.
 */
public class TeacherChatTopicSelection extends CAActivity {

    public ListView topicList;
    public RelativeLayout loadingLayout;
    public TopicsLoaderTask topicsLoaderTask;
    /**
     * Holds the topic array from the last server fetch. TopicsLoaderTask replaces it on its worker
     * thread, and an empty array means that no topics came back.
     */
    public JSONArray mTopicsArray = new JSONArray();
    public DatabaseInterface databaseInterface;
    public TeacherAvailabilityTask availabilityTask;
    /**
     * Holds the parsed reply of getTeacherAvailability, written by TeacherAvailabilityTask. The
     * polling timer later reads its "success" object to fill the chat intent; until a reply
     * arrives it is an empty object.
     */
    public JSONObject sessionObject = new JSONObject();
    /**
     * Filled in onCreate before any list row is built. The adapter uses its density to size the
     * topic icons.
     */
    public DisplayMetrics displayMetrics;
    public TextView waitingText;
    /**
     * The single polling timer. onDestroy and the timer's own task cancel and clear it while
     * holding the activity's monitor, because the task runs on the timer thread.
     */
    public Timer sessionTimer;
    /**
     * Country derived from the default time zone. startPayment compares it case-insensitively with
     * "india" to choose the payment screen.
     */
    public String country;
    public JSONObject offerObject;
    /**
     * Becomes true only when the intent carries both "serviceObject" and "offerObject" and the
     * offer's status is "true" in any case.
     */
    public boolean isOfferActive = false;
    public Defaults defaults;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout backButton;
    /**
     * Topic id of the topic last sent to payment. It is set in startPayment and read by
     * TeacherAvailabilityTask once payment returns.
     */
    public int topId;
    /**
     * Receives the local "CHAT_AVAILABLE" broadcast and copies its "teacherMsg" extra into the
     * waiting label.
     */
    public BroadcastReceiver chatAvailableReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any failure in reading the intent is swallowed by the Throwable catch below. A
                // stack trace is printed only in debug mode.
                final String teacherMsg = intent.getStringExtra("teacherMsg");
                Log.d("DTDVDGG", "104: " + teacherMsg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       // An invalid or missing message leaves the label's earlier text in place
                       // instead of clearing it.
                       if (CAUtility.isValidString(teacherMsg)) {
                           waitingText.setText(teacherMsg);
                       }
                    }
                });

            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    };

    /**
     * Code 512 is the request code startPayment uses. Only a RESULT_OK payment goes on to ask the
     * server for a teacher; any other code or result is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("DetaileTopicList", "onActivityResul : " + requestCode + " ; " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 512 && resultCode == Activity.RESULT_OK) {
            Log.d("DetaileTopicList", "onActivityResul : IF ");
            // Any running availability task is cancelled first, so that only one booking request
            // is in flight at a time.
            if (availabilityTask != null) {
                availabilityTask.cancel(true);
                availabilityTask = null;
            }
            availabilityTask = new TeacherAvailabilityTask();
            // The thread-pool executor lets this task run next to TopicsLoaderTask rather than
            // queue behind it, as it would on the default serial executor of newer platforms.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                availabilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                availabilityTask.execute();
            }

        } else {
            Log.d("DetaileTopicList", "onActivityResul : Else ");
        }

    }

    /**
     * Plays the reverse slide animation when leaving, matching the right_in/left_out animation
     * used when the chat screen opens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * The views must be found before populateTopicsList runs, because it binds the adapter to
     * topicList. The cached topics are shown first, and initTopicLoading then refreshes them from
     * the server.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_chat_topic_selection);
        // The new DisplayMetrics is stored in the field and filled in the same call.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics = new DisplayMetrics());
        topicList = (ListView) findViewById(R.id.topicList);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        waitingText = (TextView) findViewById(R.id.waitingTeacher);
        defaults = Defaults.getInstance(getApplicationContext());
        backButton = (RelativeLayout)findViewById(R.id.backIcon);
        topicList.setEnabled(true);
        country = CAUtility.getCountry(TimeZone.getDefault());
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the offer JSON is parsed, and it is parsed only when both keys are present.
            // Malformed JSON is logged and leaves isOfferActive false.
            if (bundle.containsKey("serviceObject") && bundle.containsKey("offerObject")) {
                try {
                    offerObject = new JSONObject(bundle.getString("offerObject"));
                    if (offerObject != null) {
                        String status = offerObject.optString("status");
                        if (CAUtility.isValidString(status) && "true".equalsIgnoreCase(status)) {
                            isOfferActive = true;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // On tablets the screen title is enlarged to 20 scaled pixels.
        if (CAUtility.isTablet(this)) {
            TextView textView = (TextView) findViewById(R.id.title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        // Consume touches so the list behind the loading overlay can't be tapped
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        populateTopicsList();
        initTopicLoading();
    }

    /**
     * Cancelling the availability task makes isCancelled true, so its post-request check returns
     * false before any reply is stored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (availabilityTask != null) {
            availabilityTask.cancel(true);
        }
        // Locks on the activity, as the timer task does, so that the two never cancel and null the
        // timer at the same time.
        synchronized (this) {
            if (sessionTimer != null) {
                sessionTimer.cancel();
                sessionTimer = null;
            }
        }
    }

    /**
     * Registration happens on every resume, so waiting-text updates arrive whenever the screen is
     * in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver((chatAvailableReceiver),
                new IntentFilter("CHAT_AVAILABLE")
        );
    }

    /**
     * Unregisters the receiver as soon as the activity stops being visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(chatAvailableReceiver);
    }
    /**
     * Blocking network call, run from TopicsLoaderTask.doInBackground. An IOException leaves the
     * reply as "{}", and a reply without "success" or with bad JSON also yields an empty array. A
     * reply of {"success":[{"topic_id":3,"topic_title":"Grammar"}]} returns one topic, which is
     * also saved as active through cacheTopics.
     */
    public final JSONArray fetchTopicsFromServer() {
        ArrayList<CAServerParameter> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new CAServerParameter("teacher", "true"));
        nameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        nameValuePairs.add(new CAServerParameter("user_lang", Defaults.getInstance(getApplicationContext()).fromLanguage));
        String result = "{}";
        try {
            result = CAServerInterface.callPHPActionSync(TeacherChatTopicSelection.this, "getAvailableTopics", nameValuePairs);
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj = new JSONObject(result);
            if (jsonObj.has("success")) {
                jsonArray = jsonObj.getJSONArray("success");
                // Caching happens only when "success" holds an array. A failed fetch therefore
                // leaves the stored topics and their active flags unchanged.
                cacheTopics(jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("DetaileTopicList", "jsonObj is " + jsonObj);
        return jsonArray;
    }

    // Returns 2 if a teacher is available, 1 if not, 0 if the server gave no answer
    public final int queryTeacherAvailable(int topicId) {
        // Starts at 1 (no teacher), so a reply whose "success" is anything other than "AVAILABLE",
        // say "BUSY", also yields 1. It drops to 0 only when "success" is missing, which includes
        // an IOException or unparsable JSON, since the reply then stays "{}".
        int isAvailable = 1;
        ArrayList<CAServerParameter> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new CAServerParameter("topicId", String.valueOf(topicId)));
        nameValuePairs.add(new CAServerParameter("teacher", "true"));
        nameValuePairs.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
        String result = "{}";
        try {
            // Synchronous request, so this must be called off the UI thread, as
            // requestTeacherForTopic is.
            result = CAServerInterface.callPHPActionSync(getApplicationContext(), "isTeacherAvailable", nameValuePairs);
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject.has("success")) {
            try {
                if (jsonObject.getString("success").equals("AVAILABLE")) {
                    isAvailable = 2;
                }
            } catch (JSONException e) {
                Log.d("TRE", "4");
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        } else {
            Log.d("TRE", "5");
            isAvailable = 0;
        }

        return isAvailable;
    }

    /**
     * Starts from the stored IS_TEACHER_CHAT_SESSION_STARTED flag, so when the request fails or
     * the reply lacks "success" the stored value is returned unchanged. A "success" object
     * overrides it with its "session_active" value, compared case-insensitively with "true". The
     * preferences are then updated to match. Blocking; it is called from the click worker thread.
     */
    public final boolean isTeacherSessionActive() {
        boolean isSessionActive = Preferences.get(getApplicationContext(), "IS_TEACHER_CHAT_SESSION_STARTED", false);
        ArrayList<CAServerParameter> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        nameValuePairs.add(new CAServerParameter("teacher", "true"));
        nameValuePairs.add(new CAServerParameter("gcmId", Preferences.get(getApplicationContext(), "GCM_REG_ID", "NA")));
        String result = "{}";
        try {
            result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getActiveSessionIfAny", nameValuePairs);
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ItemTeachrfRa", "7: " + jsonObject);
        if (jsonObject.has("success")) {
            try {
                JSONObject jsonObject1 = jsonObject.getJSONObject("success");
                isSessionActive = "true".equalsIgnoreCase(jsonObject1.optString("session_active"));
                if (isSessionActive) {
                    // The ttl is read, and the whole server object is saved as
                    // TEACHER_CHAT_SESSION_ACTIVE_DATA so that other screens can pick up the
                    // running session.
                    long ttlInSession = (long)jsonObject1.getInt("ttl");
                    Log.d("TRE", "2: " + ttlInSession);
                    Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", jsonObject1.toString());
                    Log.d("RPASKR", "is 11 : " +Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}") );
                } else {
                    Log.d("TRE", "3");

                    // When the server reports no session, the last stored session data is kept but
                    // its "session_active" is set to false. An empty object is used when nothing
                    // was stored.
                    JSONObject activeSessionData = new JSONObject((Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}")));
                    activeSessionData.put("session_active", false);
                    Log.d("RPASKR", "is 12: " +activeSessionData);
                    // If the local session table still holds an unrated session,
                    // RATE_TEACHER_SESSION is raised. The flag is never cleared here when none is
                    // found.
                    TeacherSessionInfo teacherSessionInfo = TeacherSessionInfo.getUnratedSession(null, -1);
                    if(teacherSessionInfo!=null){
                        Log.d("RPASKR", "202: " +teacherSessionInfo.toString());
                        Preferences.put(getApplicationContext(), "RATE_TEACHER_SESSION", true);

                    } else {
                        Log.d("RPASKR", "305: ");
                    }
                    // Clears the started flag, so a polling timer will not open the chat for the
                    // ended session.
                    Preferences.put(getApplicationContext(), "IS_TEACHER_CHAT_SESSION_STARTED", false);
                    Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", activeSessionData.toString());
                    Log.d("RPASKR", "is  14: " +Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}") );
                }
            } catch (JSONException e) {
                Log.d("TRE", "4");
                Log.d("RPASKR", "is  16 : " +Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}") );

                e.printStackTrace();
            }
        }

        Log.d("DTDVDGG", "2: " + isSessionActive);
        return isSessionActive;
    }

    /**
     * Runs on the worker thread that onItemClick starts, so every UI change goes through
     * runOnUiThread. An ongoing session skips payment and goes straight to polling. Otherwise the
     * 2/1/0 result of queryTeacherAvailable selects one of three outcomes: payment, a "no teacher"
     * toast, or a network-error toast.
     */
    public final void requestTeacherForTopic(final ChatTeacherTopicsDB topic) {
        if (isTeacherSessionActive()) {
            Log.d("ItemTeachrfRa", "1: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitingText.setVisibility(View.VISIBLE);
                }
            });
           // Polling reuses whatever sessionObject holds at this moment. If no booking reply has
           // been parsed yet, the chat opens without teacher extras.
           startSessionPolling();
        } else {
            int isTeacherAvaialabls = queryTeacherAvailable(topic.topicId);
            Log.d("DetaileTopicList", "isTeacherAvaialabls is " + isTeacherAvaialabls);
            if (isTeacherAvaialabls == 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startPayment(topic);
                    }
                });
            } else if(isTeacherAvaialabls == 1){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onItemClick shows the overlay 500 ms after the tap. Hiding it 500 ms
                        // after this later point makes the hide run after that pending show
                        // instead of being undone by it.
                        loadingLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            Log.d("TTLSESSION", "200016");
                                            loadingLayout.setVisibility(View.GONE);
                                        }catch (Exception e){
                                        }
                                    }
                                });
                            }
                        }, 500);
                        // The toast gets the app's styling, and the language-specific typeface is
                        // applied when one exists.
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.no_teacher_availble, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, TeacherChatTopicSelection.this);
                        Typeface specialTypeface = defaults.getSpecialLanguageTypeface(TeacherChatTopicSelection.this);
                        if (specialTypeface != null) {
                            CAUtility.setFontToAllTextView(TeacherChatTopicSelection.this, toast.getView(), specialTypeface);
                        }
                        toast.show();
                    }
                });
            } else {
                // The branch for 0: no "success" in the reply, which is treated as a network
                // error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            Log.d("TTLSESSION", "200016");
                                            loadingLayout.setVisibility(View.GONE);
                                        }catch (Exception e){
                                        }
                                    }
                                });

                            }
                        }, 500);

                        Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, TeacherChatTopicSelection.this);
                        Typeface specialTypeface = defaults.getSpecialLanguageTypeface(TeacherChatTopicSelection.this);
                        if (specialTypeface != null) {
                            CAUtility.setFontToAllTextView(TeacherChatTopicSelection.this, toast.getView(), specialTypeface);
                        }
                        toast.show();
                    }
                });
            }
        }
    }

    /**
     * Marks every stored topic of the current language as inactive, then upserts each server topic
     * as active. populateTopicsList, which filters on "true", therefore shows exactly the latest
     * server set. Topics the server dropped stay in the table, only hidden. A JSONException
     * partway through leaves the earlier entries active and the rest hidden.
     */
    public final void cacheTopics(JSONArray topicsArray) {
        try {
            ArrayList<ChatTeacherTopicsDB> topicList = ChatTeacherTopicsDB.get(null, Defaults.getInstance(getApplicationContext()).fromLanguage);
            for (int i = 0; i < topicList.size(); i++) {
                ChatTeacherTopicsDB topInfo = topicList.get(i);
                topInfo.topicStatus = "false";
                Log.d("TopicREvamp", " topInfo  is " + topInfo.toString());
                boolean st = ChatTeacherTopicsDB.update(null, topInfo);
                Log.d("TopicREvamp", " hide st is " + st );
            }
            Log.d("topicREvamp", "topicARra is " + topicsArray);
            for (int i = 0; i < topicsArray.length(); i++) {
                JSONObject topicInstance = topicsArray.getJSONObject(i);
                // Each entry must have "topic_id" as an int and "topic_title" as a string,
                // otherwise the loop stops through the JSONException catch.
                int topicId = topicInstance.getInt("topic_id");
                String topicTitle = topicInstance.getString("topic_title");
                String lang = Defaults.getInstance(getApplicationContext()).fromLanguage;
                ChatTeacherTopicsDB newObj = new ChatTeacherTopicsDB();
                newObj.topicId = topicId;
                newObj.topicName = topicTitle;
                // Every topic is tagged with the current fromLanguage, which is the key that get
                // and populateTopicsList filter by.
                newObj.topicLang = lang;
                newObj.topicStatus = "true";
                Log.d("TopicREvamp", "  newObj is " + newObj.toString() );
                boolean st = ChatTeacherTopicsDB.updateOrAdd(null, newObj);
                Log.d("TopicREvamp", "  st is " + st );
                // Re-reads the whole table after each upsert only so it can be logged. With n
                // topics this costs n extra queries.
                ArrayList<ChatTeacherTopicsDB> topicsDBVAle = ChatTeacherTopicsDB.get(null, Defaults.getInstance(getApplicationContext()).fromLanguage);
                for (int t = 0; t < topicsDBVAle.size(); t++) {
                    Log.d("TopicREvamp", "  topicsDBVAle is " + topicsDBVAle.toString() );
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once from onCreate after the cached list is shown. It wires the back button and shows
     * the pull-to-refresh spinner through post, so that it runs after layout. It hides the overlay
     * after 500 ms and restarts TopicsLoaderTask.
     */
    public final void initTopicLoading() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        refreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.d("TTLSESSION", "2000190");
                loadingLayout.setVisibility(View.GONE);
            }
        }, 500);
        databaseInterface = new DatabaseInterface(this);
        // Cancels a previous loader so that only one fetch writes mTopicsArray at a time.
        if (topicsLoaderTask != null) {
            topicsLoaderTask.cancel(true);
            topicsLoaderTask = null;
        }
        topicsLoaderTask = new TopicsLoaderTask();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            topicsLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            topicsLoaderTask.execute();
        }
    }

    /**
     * Loads the active topics ("true") for the current language. If the query fails, the list is
     * empty. The adapter lookup first assumes a HeaderViewListAdapter wrapper. If the adapter is
     * not one, the cast throws and the code falls back: it creates and registers a new adapter,
     * which is also the click listener, when there is none, or refreshes the existing one
     * directly. Runs on the UI thread, from onCreate and from TopicsLoaderTask.onPostExecute.
     */
    public final void populateTopicsList() {
        ArrayList<ChatTeacherTopicsDB> topics = new ArrayList<ChatTeacherTopicsDB>();
        try {
            topics = ChatTeacherTopicsDB.get(null, Defaults.getInstance(getApplicationContext()).fromLanguage, "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("DetaileTopicList", "topicList is " + topics.size());
        for(int i=0;i<topics.size();i++){

            Log.d("DetaileTopicList", i +" ; "+ topics.get(i).toString());
        }
        TopicsListAdapter adapter = null;
        try {
            // The adapter is a HeaderViewListAdapter only when the list has headers or footers. In
            // that case the wrapped TopicsListAdapter is refreshed in place.
            adapter = (TopicsListAdapter) ((HeaderViewListAdapter) topicList.getAdapter()).getWrappedAdapter();
            adapter.refreshList(topics);
        } catch (Throwable e1) {
            try {
                if (topicList.getAdapter() == null) {
                    TopicsListAdapter newAdapter = new TopicsListAdapter(topics);
                    topicList.setAdapter(newAdapter);
                    // The adapter also handles taps, so it is registered once, together with the
                    // first adapter.
                    topicList.setOnItemClickListener((AdapterView.OnItemClickListener) newAdapter);
                } else {
                    ((TopicsListAdapter) topicList.getAdapter()).refreshList(topics);
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e1);
                }
                adapter = new TopicsListAdapter(topics);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the UI thread. Remembers the topic for the availability request that follows
     * payment, and schedules the overlay to hide 500 ms later. It then opens a payment screen with
     * request code 512, which onActivityResult matches.
     */
    public final void startPayment(ChatTeacherTopicsDB topic){
        Log.d("DetaileTopicList", "startPaymentActivity: " + topic);
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Log.d("TTLSESSION", "200014");
                            loadingLayout.setVisibility(View.GONE);
                        }catch (Exception e){
                        }
                    }
                });
            }
        }, 500);

        {
            topId = topic.topicId;
            Intent intent = new Intent(TeacherChatTopicSelection.this, CAPaymentActivity.class);

            // Users whose time zone maps to "india" get the option screen, and everyone else gets
            // CAPaymentActivity. Both receive the same bundle.
            if ("india".equalsIgnoreCase(country)) {
                intent = new Intent(TeacherChatTopicSelection.this, CAPaymentOptionActivity.class);
            }
            Bundle bundle = new Bundle();

            // The fixed amount is parsed as a float. String concatenation then renders 2400 as
            // "2400.0" in both "amount" and "internationalAmount".
            float amount1 = Float.valueOf("2400");
            String index = "Rs.";
            String sbPackage = "";

            String productName;

            productName = "My Teachers";
            bundle.putString("description", "My Teachers");
            bundle.putString("currency", index);
            bundle.putString("amount", "" + amount1);
            bundle.putString("internationalAmount", "" + amount1);
            bundle.putString("productName", productName);
            bundle.putString("paymentPackage", sbPackage);


            intent.putExtras(bundle);

            startActivityForResult(intent, 512);
        }
    }

    /**
     * Replaces any earlier timer and checks IS_TEACHER_CHAT_SESSION_STARTED at once and then every
     * 2000 ms on the timer thread. This method only reads that flag. When it is true, the timer
     * cancels itself under the activity lock, so the chat is opened once. The task then hides the
     * overlay, fills the chat intent from sessionObject and replaces this screen with the chat.
     */
    public final void startSessionPolling() {
        Log.d("DetaileTopicList", "Inside startTeacgerAc");
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }
        sessionTimer = new Timer();
        sessionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean isSessionActive = Preferences.get(getApplicationContext(), "IS_TEACHER_CHAT_SESSION_STARTED", false);
                if(isSessionActive){
                    Log.d("VDDTD", "1");
                    // Locks on the activity, the same monitor onDestroy uses, so the field is
                    // never nulled by both threads at once.
                    synchronized (TeacherChatTopicSelection.this) {
                        if (sessionTimer != null) {
                            sessionTimer.cancel();
                            sessionTimer = null;
                        }
                    }
                    loadingLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        Log.d("TTLSESSION", "200016");
                                        loadingLayout.setVisibility(View.GONE);
                                    }catch (Exception e){
                                    }
                                }
                            });

                        }
                    }, 500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            waitingText.setVisibility(View.GONE);
                            Intent chatIntent = new Intent(getApplicationContext(), CAChatWithTeachers.class);
                            try {
                                // If sessionObject has no "success" object, for example when
                                // polling began from the ongoing-session branch before any booking
                                // reply, the extras are skipped. The chat activity still starts.
                                JSONObject sessionSucecssObj = sessionObject.getJSONObject("success");
                                Log.d("DetaileTopicList", "sessionSucecssObj is " + sessionSucecssObj);

                                String teacherId = sessionSucecssObj.getString("teacherId");
                                String teacherEmail = sessionSucecssObj.getString("teacherEmail");
                                String name = sessionSucecssObj.getString("name");
                                String avatar = sessionSucecssObj.getString("avatar");
                                // sessionId is sent as an int extra, while the other fields are
                                // strings.
                                int sessionId = sessionSucecssObj.getInt("sessionId");

                                chatIntent.putExtra("teacherId", teacherId);
                                chatIntent.putExtra("teacherEmail",teacherEmail);
                                chatIntent.putExtra("sessionId", sessionId);
                                chatIntent.putExtra("avatar", avatar);
                                chatIntent.putExtra("name", name);

                            } catch (JSONException e) {
                                CAUtility.printStackTrace(e);
                            }
                            Log.d("VDDTD", "2");
                            // Skips the launch and finish when the activity has already been
                            // destroyed by the time this runnable runs.
                            if (!CAUtility.isActivityDestroyed(TeacherChatTopicSelection.this)) {
                                startActivity(chatIntent);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        }
                    });
                }
            }
        }, 0, 2000);
        Log.d("DetaileTopicList", "insied startTeacherChatActivity");

    }
    /**
     * Fetches topics in the background. doInBackground schedules the overlay to show 500 ms later
     * and then blocks on fetchTopicsFromServer. onPostExecute repopulates the list only when
     * topics arrived. In both cases it hides the overlay 500 ms later, after the pending show.
     */
    public class TopicsLoaderTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        public void onPreExecute() {

        }

        @Override
        public Boolean doInBackground(Void... params) {
            // A cancelled task or destroyed activity returns false without any request. This
            // leaves the list built in onCreate in place.
            if (!isCancelled() && !CAUtility.isActivityDestroyed(TeacherChatTopicSelection.this)) {
                Log.d("TTLSESSION", "20003");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("TTLSESSION", "20004");
                        loadingLayout.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Log.d("TTLSESSION", "200017");
                                            loadingLayout.setVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });

                            }
                        }, 500);
                    }
                });


                mTopicsArray = fetchTopicsFromServer();
                Log.d("DetaileTopicList", "mTopicsArray array is " + mTopicsArray);
                // An empty result, whether from no topics or a failed request, returns false, so
                // the visible list is not rebuilt.
                if (mTopicsArray.length() != 0) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        @Override
        public void onCancelled(Boolean result) {
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                // Clears any overscroll header drawable before the list is refreshed.
                topicList.setOverscrollHeader(null);
                populateTopicsList();

                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    Log.d("TTLSESSION", "200018");
                                    loadingLayout.setVisibility(View.GONE);
                                }catch (Exception e){
                                }
                            }
                        });

                    }
                }, 500);
            } else {

                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    Log.d("TTLSESSION", "20009");
                                    loadingLayout.setVisibility(View.GONE);
                                }catch (Exception e){
                                }
                            }
                        });

                    }
                }, 500);
            }
        }
    }

    /**
     * Books a teacher after a successful payment, for the topic in topId. The parsed reply is kept
     * in sessionObject for the polling timer. On success, the session is saved to
     * TeacherSessionInfo as "active" and summarised in preferences. Returns true only in that
     * case, which starts polling.
     */
    public class TeacherAvailabilityTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            // The overlay turns white and shows after 500 ms, while the waiting text shows at
            // once, since onPreExecute already runs on the UI thread.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d("TTLSESSION", "200011");
                                loadingLayout.setBackgroundResource(R.color.white);
                                loadingLayout.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                        }

                    });

                }
            }, 500);
            waitingText.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            if (!isCancelled() && !CAUtility.isActivityDestroyed(TeacherChatTopicSelection.this)) {

                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new CAServerParameter("teacher", "true"));
                nameValuePairs.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
                nameValuePairs.add(new CAServerParameter("topicId", String.valueOf(topId)));
                nameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                // Sends the stored GCM registration id, or "NA" when none is stored.
                nameValuePairs.add(new CAServerParameter("gcmId", Preferences.get(getApplicationContext(), "GCM_REG_ID", "NA")));
                String result = "{}";
                try {
                    result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getTeacherAvailability", nameValuePairs);
                    // Checked again after the blocking call, so a cancel or destroy during the
                    // request stops before sessionObject is replaced.
                    if (isCancelled() || CAUtility.isActivityDestroyed(TeacherChatTopicSelection.this)) {
                        return false;
                    }
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }

                try {
                    sessionObject = new JSONObject(result);
                    Log.d("DetaileTopicList", "sessionRes: " + sessionObject);
                    if (sessionObject.has("success")) {
                        JSONObject successObj = sessionObject.getJSONObject("success");
                        String teacherId = successObj.getString("teacherId");
                        String teacherEmail = successObj.getString("teacherEmail");
                        // name, avatar and topicName fall back through optString. teacherId,
                        // teacherEmail, sessionId, ttl, topicId and startTime are required; if any
                        // is missing a JSONException is thrown and the task returns false, though
                        // sessionObject has already been replaced.
                        String name = successObj.optString("name","TestName");
                        String avatar = successObj.optString("avatar","avatar_myfn");
                        int sessionId = successObj.getInt("sessionId");
                        String topicName = successObj.optString("topicName");
                        int ttl = successObj.getInt("ttl");
                        int topicId = successObj.getInt("topicId");
                        String startTime = successObj.getString("startTime");
                        Log.d("FFTN", "Update 1");
                        // The -1, the booleans and the trailing empty string are passed to
                        // TeacherSessionInfo.update as shown. Their meaning is defined by that
                        // method.
                        boolean isUpdate = TeacherSessionInfo.update(null, sessionId, teacherId, teacherEmail,
                                startTime, topicId, "active", name,
                                avatar, -1, ttl, true,
                                topicName, "");
                        // This summary uses snake_case keys, the same shape isTeacherSessionActive
                        // reads and rewrites under TEACHER_CHAT_SESSION_ACTIVE_DATA.
                        JSONObject activeSessionData = new JSONObject();
                        activeSessionData.put("session_id",sessionId);
                        activeSessionData.put("ttl",ttl);
                        activeSessionData.put("teacher_id",teacherId);
                        activeSessionData.put("teacher_email",teacherEmail);
                        activeSessionData.put("session_active",true);
                        activeSessionData.put("name",name);
                        activeSessionData.put("avatar",avatar);

                        Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", activeSessionData.toString());
                        Log.d("RPASKR", "is  10: " +Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}") );


                        Log.d("DetaileTopicList", "1: " + isUpdate);

                        return true;
                    } else {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            Log.d("DetaileTopicList", "result : " + result);
            if (result) {
                // Starts the timer that waits for the session-started flag before opening the
                // chat.
                startSessionPolling();
            } else {
                // On failure the overlay is hidden 500 ms later, after the show scheduled in
                // onPreExecute. The waiting text stays visible.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.d("TTLSESSION", "200012");
                                    loadingLayout.setVisibility(View.GONE);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }, 500);
            }
        }

    }

    /**
     * Backs the topic list and also serves as its item-click listener. It keeps a reference to the
     * list it was given and does not copy it.
     */
    public class TopicsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public ArrayList<ChatTeacherTopicsDB> topics = new ArrayList<ChatTeacherTopicsDB>();

        public TopicsListAdapter(ArrayList<ChatTeacherTopicsDB> topicList) {
            topics = topicList;
        }
        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public ChatTeacherTopicsDB getItem(int position) {
            ChatTeacherTopicsDB object = topics.get(position);
            Log.d("DetaileTopicList", "104: " + object.toString());
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing should rely on row ids.
            return 0;
        }

        /**
         * Uses the view-holder pattern. Fonts and tablet text sizes are applied only when a row is
         * inflated, while recycled rows keep theirs.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Log.d("DetaileTopicList", "102: "+ position +" ; "+ convertView);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_index_teacher_topics, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.topicName);
                holder.imageView = (ImageView) convertView.findViewById(R.id.topicImage);
                holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.topicImageLayout);
                Typeface specialTypeface = defaults.getSpecialLanguageTypeface(TeacherChatTopicSelection.this);
                if (specialTypeface != null) {
                    CAUtility.setFontToAllTextView(TeacherChatTopicSelection.this, convertView, specialTypeface);
                }
                if (CAUtility.isTablet(TeacherChatTopicSelection.this)) {
                    CAUtility.setFontSizeToAllTextView(TeacherChatTopicSelection.this, convertView);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            String topicName = getItem(position).topicName;
            holder.titleView.setText(topicName);
            // Row colours cycle every five positions. For example, position 7 gives 7 % 5 = 2,
            // which is the red circle.
            int topicPosition = position % 5;

            if (topicPosition == 0) {
                holder.imageLayout.setBackgroundResource(R.drawable.circle_green);
            } else if (topicPosition == 1) {
                holder.imageLayout.setBackgroundResource(R.drawable.circle_yellow);
            } else if (topicPosition == 2) {
                holder.imageLayout.setBackgroundResource(R.drawable.circle_red);
            } else if (topicPosition == 3) {
                holder.imageLayout.setBackgroundResource(R.drawable.circle_purple);
            } else if (topicPosition == 4) {
                holder.imageLayout.setBackgroundResource(R.drawable.circle_light_blue);
            }
            holder.imageView.setImageResource(R.drawable.b2b_article);
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            // The icon is sized to 25 density-independent pixels. At density 2.0 that is 50 px in
            // each dimension.
            params.height = (int) (25 * displayMetrics.density);
            params.width = (int) (25 * displayMetrics.density);
            holder.imageView.setLayoutParams(params);

            return convertView;
        }

        /**
         * Disables the list at once to absorb repeated taps. After 500 ms it shows the overlay and
         * re-enables the list, so while the request runs only the overlay blocks touches. Offline
         * taps end with a toast. Otherwise requestTeacherForTopic runs on a new Thread because it
         * makes blocking network calls.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            topicList.setEnabled(false);
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("TTLSESSION", "200010");
                    loadingLayout.setVisibility(View.VISIBLE);
                    topicList.setEnabled(true);
                }
            }, 500);
            // Check internet connectivity
            if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The hide is delayed 500 ms so it runs after the show already scheduled
                        // by this tap.
                        loadingLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }, 500);
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, TeacherChatTopicSelection.this);
                        Typeface specialTypeface = defaults.getSpecialLanguageTypeface(TeacherChatTopicSelection.this);
                        if (specialTypeface != null) {
                            CAUtility.setFontToAllTextView(TeacherChatTopicSelection.this, toast.getView(), specialTypeface);
                        }
                        toast.show();
                    }
                });
                return;
            }
            final ChatTeacherTopicsDB item = getItem(position);
            Log.d("DetaileTopicList", "201: " + item);
            // A fresh thread is started for each tap. Running two at once is avoided only by the
            // list being disabled and by the overlay.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    requestTeacherForTopic(item);
                }
            }).start();
        }
        /**
         * Caches the row's views in its tag, so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView titleView;
            public ImageView imageView;
            public RelativeLayout imageLayout;
        }
        /**
         * Swaps in the new list reference and redraws.
         */
        public void refreshList(ArrayList<ChatTeacherTopicsDB> list) {
            topics = list;
            notifyDataSetChanged();
        }
    }
}
