/*
 * Shows the teacher slots a user picked, books them all on the server in one request and then
 * leads the user through the follow-up steps. onCreate reads the slots, teacher and topic from the
 * launching intent and fills a RecyclerView through SlotAdapter, and the confirm button runs
 * bookSession, which starts BookSlotTask off the main thread. The task sends the slots as GMT
 * strings with the chosen topic id, then stores the reply's session details in fields (startTime,
 * sessionEndTime, meetingId, teacherName, topicName, sessionId) that onPostExecute,
 * openChatHeadAndCalendar and onRequestPermissionsResult read afterwards. After a booking, if no
 * phone number is on record, one is asked for first, and its result comes back under
 * GET_PHONE_NUMBER before the chat-head and calendar step runs.
 */
package com.SyleNex.teachers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAPhoneNumberActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.teachers.teacherchathead.ChatHeadInstructionsPage;
import com.helloenglish.ielts.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmDetailsActivity extends CAActivity implements View.OnTouchListener, View.OnClickListener {

    /**
     * Slots passed in by the caller under "slotData"; both the adapter and the booking task read
     * this list, so it must be set before either runs.
     */
    private ArrayList<TeacherSlotData> selectedSlots;
    RelativeLayout confirmButton;
    private BookSlotTask bookTask;
    /**
     * bookedSessions holds the reply's "success" array and slotIds the GMT slot strings sent with
     * the request; both are rebuilt on every booking attempt.
     */
    private JSONArray bookedSessions, slotIds;
    TeacherListDB teacher;
    RecyclerView slotList;
    /**
     * Only calledFrom starts as an empty string, so the equals check in onPostExecute never meets
     * null unless the intent supplies a null "calledFrom" extra; the session fields stay null
     * until a booking reply sets them.
     */
    private String duration, teacherName, topicName, meetingId, errorMessage, topicId, courseName, sessionId, classInstruction, calledFrom = "";

    // Time is in GMT and formatPattern = "yyyy-MM-dd HH:mm:ss";
    private long startTime, sessionEndTime;
    RelativeLayout progressBar;
    /**
     * Request code that ties the phone-number screen started in showPhoneDialog to its handling in
     * onActivityResult.
     */
    public static final int GET_PHONE_NUMBER = 56580;
    RelativeLayout backIcon;
    TextView availableCredit;
    ImageView settingIcon;
    RelativeLayout exitPopupLayout;
    TextView noButton, yesButton, okButton;
    /**
     * Stays -1 when no topic id comes from the intent and no snippet could be loaded; the booking
     * task skips the daily-task update in that case.
     */
    private int selectedTopicId = -1;
    private List<String> snippetTexts = new ArrayList<>();
    private JSONArray snippetIds = new JSONArray();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PhoneOTO", "onActivityResult " + requestCode + ":" + resultCode);
        if (requestCode == GET_PHONE_NUMBER) {
            if (resultCode == RESULT_OK) {
                openChatHeadAndCalendar();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        if (exitPopupLayout.getVisibility() == View.VISIBLE) {
            exitPopupLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            onBackPressed();
        } else if (v == availableCredit) {
            Intent creditsIntent = new Intent(this, CACreditsHistory.class);
            startActivity(creditsIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (v == confirmButton) {
            bookSession();
        } else if (v == settingIcon) {
            showOptionsMenu();
        } else if (v == progressBar) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_details);

        slotList = (RecyclerView) findViewById(R.id.slotList);

        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        confirmButton = (RelativeLayout) findViewById(R.id.confirmButton);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        availableCredit = (TextView) findViewById(R.id.availableCredit);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);
        settingIcon.setOnClickListener(this);
        exitPopupLayout = (RelativeLayout) findViewById(R.id.exitPopupLayout);
        noButton = (TextView) findViewById(R.id.noInQuitPopup);
        yesButton = (TextView) findViewById(R.id.yesInQuitPopup);
        okButton = (TextView) findViewById(R.id.okInPopup);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            topicId = extras.getString("topicId", "");
            selectedSlots = extras.getParcelableArrayList("slotData");
            teacher = extras.getParcelable("item");
            courseName = extras.getString("courseName");
            Log.i("SlotTesting", "confirm screen slotData = " + selectedSlots);
            SlotAdapter adapter = new SlotAdapter();
            slotList.setAdapter(adapter);
            if (extras.containsKey("calledFrom")) {
                calledFrom = extras.getString("calledFrom");
            }
            if (extras.containsKey("topicIdFromList")) {
                selectedTopicId = extras.getInt("topicIdFromList");
            }
            Log.d("TopicNameDebug", "Before  3 " + selectedTopicId);

            // A negative id means the caller chose no topic, so the topic is taken from the
            // course's snippets instead.
            if (selectedTopicId < 0) {
                loadSnippets();
            }
            Log.d("TopicNameDebug", "Case 3 " + selectedTopicId);
        }
        // The touch listener only dims the view and returns false, so the click listener
        // registered next still receives the click.
        backIcon.setOnTouchListener(this);
        availableCredit.setOnTouchListener(this);
        backIcon.setOnClickListener(this);
        availableCredit.setOnClickListener(this);

        confirmButton.setOnClickListener(this);
        confirmButton.setOnTouchListener(this);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        exitPopupLayout.setOnClickListener(this);
        CAAnalyticsUtility.sendScreenName(this, "TeacherConfirmation");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.bookTask != null) {
            this.bookTask.cancel(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 4689: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Add calender event.
                    String url = "https://classes.example/liveclass/" + meetingId;
                    CAUtility.addCalenderEvent(this, startTime, sessionEndTime, topicName + " with " + teacherName, "To join the class please click on the link mentioned below at the scheduled time:\n" + url);
                }
                setResult(RESULT_OK, new Intent());
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
            v.setAlpha((float) 0.3);
        } else {
            v.setAlpha(1.0f);
        }
        return false;
    }

    private void bookSession() {
        // Cleared before each attempt because the booking task uses a non-empty errorMessage to
        // signal a server-side error.
        this.errorMessage = "";
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CAUtility.showToast(getString(R.string.network_error_1));
        } else {

            // Disabled here and re-enabled at the end of onPostExecute, which blocks a second tap
            // while a request is in flight.
            confirmButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            // Cancelling the older task stops its onPostExecute from running, so only the newest
            // task updates the progress view and the button.
            if (this.bookTask != null) {
                this.bookTask.cancel(true);
            }
            this.bookTask = new BookSlotTask();
            this.bookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Formats with the device's default time zone, since no zone is set, giving a "yyyy-MM-dd"
     * string that onBindViewHolder compares with each slot's local start date.
     */
    private String formatDate(long time) {
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateString = sdf.format(date);
        return dateString;
    }

    private void loadSnippets() {
        // Takes the snippets found from the course's first incomplete snippet and uses the first
        // one's id as the topic; ids and "position. desc" labels are collected along the way.
        try {
            int index = Snippet.getFirstIncompleteSnippet(null, Defaults.getInstance(getApplicationContext()).courseId, 0);
            List<Snippet> snippetsList = Snippet.getSnippetsListAfterPosition(null, Defaults.getInstance(getApplicationContext()).courseId, 0, index, 5);
            this.snippetTexts = new ArrayList<>();
            for (int i = 0; i < snippetsList.size(); i++) {
                Snippet mSnip = snippetsList.get(i);
                int ids = mSnip.id;
                this.snippetIds.put(ids);

                Log.d("DebugSnippetlan", i + " mSnip is " + mSnip);


                this.snippetTexts.add(mSnip.position + ". " + mSnip.desc);
            }
            // An empty list makes get(0) throw, which the catch below swallows, so selectedTopicId
            // stays -1 in that case.
            this.selectedTopicId = snippetsList.get(0).id;

            Log.d("TopicNameDebug", "Case Def " + selectedTopicId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openChatHeadAndCalendar() {
        // Reads the session fields written by BookSlotTask, so this must only run after a
        // successful booking.
        String url = "https://classes.example/liveclass/" + meetingId;
        Intent intent = new Intent(getApplicationContext(), ChatHeadInstructionsPage.class);
        intent.putExtra("teacherName", teacherName);
        intent.putExtra("url", url);
        intent.putExtra("topic", topicName);
        intent.putExtra("startTime", startTime);
        intent.putExtra("classInstruction", classInstruction);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("isClass", true);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

        // Add calender event.
        if (CAUtility.addCalenderEvent(this, startTime, sessionEndTime, topicName + " with " + teacherName, "To join the class please click on the link mentioned below at the scheduled time: \n" + url)) {
            setResult(RESULT_OK, new Intent());
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    private void showOptionsMenu() {
        // Only the terms item does anything: it opens the session details screen, passing the
        // "howItWorks" text from the stored teacher static JSON when that JSON parses and the text
        // is non-empty.
        PopupMenu menu = new PopupMenu(this, settingIcon);
        menu.inflate(R.menu.teacher_option_menu);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                menu.dismiss();
                if (item.getItemId() == R.id.terms) {
                    Intent howItWorkIntent = new Intent(ConfirmDetailsActivity.this, CATeacherSessionDetaitsActivity.class);
                    String staticContent = Preferences.get(ConfirmDetailsActivity.this, "TEACHER_STATIC_DATA", "");
                    JSONObject staticData = null;
                    if (CAUtility.isValidString(staticContent)) {
                        try {
                            staticData = new JSONObject(staticContent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (staticData != null) {
                            String howItWorks = staticData.optString("howItWorks");
                            if (CAUtility.isValidString(howItWorks)) {
                                howItWorkIntent.putExtra("howItWorks", howItWorks);

                            }
                        }
                    }
                    startActivity(howItWorkIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);

                }
                return false;
            }
        });
        // Showing a popup anchored to a destroyed activity's view would fail, so the menu is shown
        // only while the activity is alive.
        if (!CAUtility.isActivityDestroyed(this)) {
            menu.show();
        }
    }

    private void showPhoneDialog() {
        Log.d("PhoneOTO", "showPhoneDialog");
        // The cancel option is hidden on this screen; its result returns through onActivityResult
        // under GET_PHONE_NUMBER.
        Intent intent = new Intent(this, CAPhoneNumberActivity.class);
        intent.putExtra("hideCancel", true);
        intent.putExtra("title", getString(R.string.booking_phone_title));
        startActivityForResult(intent, GET_PHONE_NUMBER);
        overridePendingTransition(R.anim.unlimited_practice_popup_in, R.anim.unlimited_practice_popup_out);
    }

    /**
     * Binds one row per entry in selectedSlots, showing its date, local time range, duration and
     * topic.
     */
    public class SlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            SlotViewHolder holder = new SlotViewHolder(inflater.inflate(R.layout.listitem_confirm_teacher_slot, parent, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            SlotViewHolder holder = (SlotViewHolder) viewHolder;

            TeacherSlotData slotData = selectedSlots.get(position);
            // The date line comes from the local start date-time parsed into milliseconds, while
            // the time line is built from the local start and end strings.
            final long slotTime = CAFindTeacherActivityNew.getTimeInMills(slotData.slotStartDateTimeLocal);
            String date = CAUtility.getDateFormat(slotTime);
            String time = slotData.slotStartTimeLocal + " - " + slotData.slotEndTimeLocal;

            // For a slot whose local start time is 10:00 and end time is 10:30, this yields "10:00
            // - 10:30(Today)" when its local start date matches today's date string; otherwise the
            // slot's date string goes in the brackets.
            String today = formatDate(System.currentTimeMillis());
            if (today.equalsIgnoreCase(slotData.slotStartDateLocal)) {
                time = time + "(Today)";
            } else {
                time = time + "(" + slotData.slotStartDateLocal + ")";
            }

            holder.dateView.setText(date);
            holder.timeView.setText(time);

            // Each bind overwrites the activity-wide duration field, so it holds the duration of
            // the most recently bound row.
            duration = slotData.duration;
            holder.durationView.setText(duration);
            // Rows without a topic hide the whole topic section rather than showing an empty
            // label.
            if (CAUtility.isValidString(slotData.topics)) {
                holder.topicView.setText(slotData.topics);
                holder.topicLayout.setVisibility(View.VISIBLE);

            } else {
                holder.topicLayout.setVisibility(View.GONE);

            }

            float price = Float.valueOf(teacher.price);
        }

        @Override
        public int getItemCount() {
            return selectedSlots.size();
        }

        /**
         * Looks up each row's views once at creation so onBindViewHolder can set them without
         * searching again.
         */
        public class SlotViewHolder extends RecyclerView.ViewHolder {
            TextView dateView, timeView, durationView, topicView, priceView;
            LinearLayout topicLayout;
            Spinner spinnerTopics;
            RelativeLayout spinnerLayout, topicDropDownLayout;

            public SlotViewHolder(View mSlotLayout) {
                super(mSlotLayout);
                dateView = (TextView) mSlotLayout.findViewById(R.id.date);
                timeView = (TextView) mSlotLayout.findViewById(R.id.time);
                durationView = (TextView) mSlotLayout.findViewById(R.id.duration);
                topicView = (TextView) mSlotLayout.findViewById(R.id.topic);
                priceView = (TextView) mSlotLayout.findViewById(R.id.price);
                topicLayout = (LinearLayout) mSlotLayout.findViewById(R.id.topicLayout);
                spinnerLayout = (RelativeLayout) mSlotLayout.findViewById(R.id.spinnerRL);
                spinnerTopics = (Spinner) mSlotLayout.findViewById(R.id.spinnerTopics);
                topicDropDownLayout = (RelativeLayout) mSlotLayout.findViewById(R.id.topicDropDownRL);

            }
        }
    }

    /**
     * Sends every selected slot to the server in one call and records the returned sessions for
     * the follow-up steps.
     */
    public class BookSlotTask extends AsyncTask<Void, Void, Boolean> {

        public BookSlotTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A task cancelled before it starts running reports false without calling the server.
            if (isCancelled()) {
                return false;
            }
            slotIds = new JSONArray();
            // Each slot is sent as "GMT start date + space + GMT start time", matching the
            // "yyyy-MM-dd HH:mm:ss" GMT form that session start times are parsed with below.
            for (TeacherSlotData slotData : selectedSlots) {
                String slotDateGMT = slotData.slotStartDateGMT + " " + slotData.slotStartTimeGMT;
                slotIds.put(slotDateGMT);
            }
            List<CAServerParameter> parameterList = new ArrayList<>();
            parameterList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            parameterList.add(new CAServerParameter("teacher", "true"));
            parameterList.add(new CAServerParameter("teacherHelloCode", teacher.helloCode));
            parameterList.add(new CAServerParameter("slot", slotIds.toString()));

            Log.d("TopicNameDebug", "PARSMS " + selectedTopicId);
            parameterList.add(new CAServerParameter("topicIdFromList", "" + selectedTopicId));

            try {
                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "bookTeacherSessionBySlotNew", parameterList);
                Log.d("SNippetComletion", "response is " + response);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("success")) {
                    bookedSessions = jsonObject.optJSONArray("success");
                    Log.d("SNippetComletion", "Book calls " + selectedTopicId);
                    // A known topic marks the daily task "LC-" plus its id as completed, and the
                    // refresh broadcast goes out only when that update reports completion.
                    if (selectedTopicId != -1) {
                        boolean isComplete = new DailyTask(getApplicationContext()).updateCompletedTask("LC-" + selectedTopicId);
                        Log.d("SNippetComletion", "Completeion " + isComplete);
                        if (isComplete) {
                            try {
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_REFRESH_LIST").putExtra("EXTRA_ORG", 0));
                            } catch (Exception e) {

                            }
                        }
                    }
                    JSONArray sessionList = new JSONArray();
                    // A "success" value that is not an array leaves bookedSessions null, so
                    // nothing is stored yet the task still returns true and is treated as a
                    // booking.
                    if (bookedSessions != null) {
                        Preferences.put(getApplicationContext(), "RATE_TEACHER_SESSION", true);
                        for (int i = 0; i < bookedSessions.length(); i++) {
                            // A non-object entry gives null here and the following call throws,
                            // which the outer catch turns into a false result.
                            JSONObject jsonObject1 = bookedSessions.optJSONObject(i);
                            String sessionTime = jsonObject1.optString("startTime");
                            // classInstruction and sessionId are taken from every entry, even one
                            // whose start time cannot be parsed, so they always reflect the last
                            // entry.
                            classInstruction = jsonObject1.optString("classInstruction");
                            sessionId = jsonObject1.optString("sessionId");
                            JSONObject sessionDetails = new JSONObject();
                            if (CAUtility.isValidString(sessionTime)) {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                Date dateStart = null;
                                try {
                                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    dateStart = format.parse(sessionTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // When several sessions are booked, the fields set here end up
                                // holding the last entry with a parsable start time, and those are
                                // what the confirmation screen, calendar and notification use.
                                if (dateStart != null) {
                                    startTime = dateStart.getTime();
                                    teacherName = jsonObject1.optString("name", teacher.name);
                                    topicName = jsonObject1.optString("topicTitle", teacher.topic);
                                    int ttl = jsonObject1.optInt("ttl");
                                    // ttl is in seconds, so a ttl of 3600 ends the session
                                    // 3,600,000 ms after startTime.
                                    sessionEndTime = startTime + ttl * 1000;
                                    meetingId = jsonObject1.optString("meetingId");
                                    sessionDetails.put("time", startTime);
                                    sessionDetails.put("avatar", jsonObject1.optString("avatar", teacher.image));
                                    sessionDetails.put("name", teacherName);
                                    sessionDetails.put("topic", topicName);
                                    sessionDetails.put("meetingId", jsonObject1.optString("meetingId", ""));
                                    sessionDetails.put("ttl", ttl);
                                    sessionList.put(sessionDetails);
                                }
                            }
                        }
                        // Stored as a JSON object of the form {"data": [sessions]} and written
                        // only when at least one session had a valid start time.
                        if (sessionList.length() > 0) {
                            JSONObject upcomingSession = new JSONObject();
                            upcomingSession.put("data", sessionList);
                            Preferences.put(getApplicationContext(), "CHECK_FOR_PENDING_SESSION", upcomingSession.toString());
                        }
                    }
                } else {
                    errorMessage = jsonObject.optString("error");
                    // An error reply with an empty message falls back to the generic network-error
                    // toast instead of showing an empty toast.
                    if (!CAUtility.isValidString(errorMessage)) {
                        return false;
                    }
                }
                // True covers both a booking and a server-side error. onPostExecute tells them
                // apart by errorMessage, which bookSession clears before every attempt. False
                // comes from an exception or a reply with neither success nor error.
                return true;
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);
            if (result) {
                if (CAUtility.isValidString(errorMessage)) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("TeacherHelloCode", teacher.helloCode);
                        params.put("TeacherClass", courseName);
                        params.put("analyticsVersion", "v2");
                        // The event name depends on whether the caller passed "upcoming" as
                        // calledFrom; any other value counts as a regular booking.
                        if (calledFrom.equals("upcoming")) {
                            CAUtility.event(ConfirmDetailsActivity.this, "TeacherUpcomingSessionBooked", params);
                            CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, courseName + ": TeacherUpcomingSessionBooked");
                        } else {
                            CAUtility.event(ConfirmDetailsActivity.this, "TeacherSessionBooked", params);
                            CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, courseName + ": TeacherSessionBooked");
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("DEmoCarousel", "retsts ee ");
                    Preferences.put(getApplicationContext(), "KEY_IS_DEMO_AWARDED_VALID_TILL", -1L);
                    CAUtility.showToast("Session successfully booked.");
                    String url = "https://classes.example/liveclass/" + meetingId;
                    P2CreditsManager.shared().fetch(null);
                    // With a phone number already on record the chat head and calendar open at
                    // once; otherwise the phone screen comes first and onActivityResult continues
                    // from there.
                    if (Preferences.get(getApplicationContext(), "IS_PHONE_NUMBER_FETCHED", false)) {
                        openChatHeadAndCalendar();
                    } else {
                        showPhoneDialog();
                    }
                    CAUtility.classNotification(getApplicationContext(), sessionId, teacherName, topicName, CAUtility.getFormattedDatewtihTime(startTime), url);
                }
            } else {
                CAUtility.showToast(getString(R.string.network_error_1));
            }
            confirmButton.setEnabled(true);
        }
    }
}
