/*
 * Shows a popup where a student rates a teacher's class with one to five stars and an optional
 * comment, then sends the rating to the server. onCreate binds the views and loads up to three
 * sources for the class being rated: a webinar passed in the intent extras, an unrated session
 * from the local session store, and a JSON record kept in preferences. It then calls
 * initListeners, which fills in the teacher and class details. Tapping a star sets the shared
 * rating field and reveals the comment box and submit button. Submit picks one of three senders;
 * each posts on a worker thread, queues the request for later sync when the reply lacks a success
 * key, updates local state on the UI thread and closes the popup.
 */
package com.SyleNex.teachers;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.entity.ChatTeacherTopicsDB;
import com.SyleNex.database.entity.HelloEnglishWebinars;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.student.SessionInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is pop up for rating the teacher
 *
 */

public class PopulRateTeacherSession extends CAActivity {

    /**
     * Stars one to five, matched to ids star1 to star5. starClickListener recolours all five on
     * every tap, so all must be bound before the first tap.
     */
    public ImageView firstStarView, secondStarView, thirdStarView, fourthStarView, fifthStarView;
    public EditText commentBox;
    /**
     * submitFeedbackView starts hidden and only becomes visible after a star tap, which keeps an
     * unset rating from being submitted.
     */
    public TextView submitFeedbackView, topicNameView, sessionTimeView, rateSessionView;
    public ImageView teacherImageView;
    /**
     * Full-screen overlay shown while a rating request runs. Its click listener in onCreate
     * swallows taps, so the stars and submit button underneath cannot be pressed twice.
     */
    public RelativeLayout progressLayout;
    /**
     * Set only from the "webinarInfo" intent extra. When present it outranks both the unrated
     * session and the stored JSON in display and in dispatch.
     */
    public HelloEnglishWebinars webinar;

    /**
     * Stays 0 until a star is tapped, then holds 1 to 5. Each sender reads it on the worker thread
     * and sends it as a string.
     */
    public int rating = 0;
    /**
     * Filled in onCreate from the local session store. It stays null if the lookup throws, and
     * then the stored JSON is used.
     */
    public TeacherSessionInfo unratedSession = null;
    /**
     * Starts as an empty object, so the opt* reads in bindSessionDetails and sendStoredRating
     * return "" or 0 when nothing usable was stored.
     */
    public JSONObject sessionInfoJson = new JSONObject();

    /**
     * Order matters here: the views are found and all three sources are loaded before
     * initListeners runs, because bindSessionDetails reads every one of them in a single pass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_teacher_session_rate);

        firstStarView = (ImageView) findViewById(R.id.star1);
        secondStarView = (ImageView) findViewById(R.id.star2);
        thirdStarView = (ImageView) findViewById(R.id.star3);
        fourthStarView = (ImageView) findViewById(R.id.star4);
        fifthStarView = (ImageView) findViewById(R.id.star5);
        commentBox = (EditText) findViewById(R.id.commentTypingBox);
        submitFeedbackView = (TextView) findViewById(R.id.submitFeedback);
        teacherImageView=(ImageView) findViewById(R.id.teacherImage);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);

        try {
            // The preference defaults to "{}", which parses to an empty object. A malformed stored
            // string throws, and the field keeps its initial empty object.
            sessionInfoJson = new JSONObject(Preferences.get(getApplicationContext(),"KEY_UNRATED_SESSION_INFO","{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The empty handler makes the overlay consume taps, so nothing behind it reacts while a
        // request is in flight.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Dont do anything, just consume click */
            }
        });

        topicNameView = (TextView) findViewById(R.id.sessionTeacherTopicName);
        sessionTimeView = (TextView) findViewById(R.id.sessionTeacherSessionTime);
        rateSessionView = (TextView) findViewById(R.id.rateSessionTV);

        // Extras may be null when the popup is opened without any, so the null check must come
        // before containsKey.
        Bundle bundle = getIntent().getExtras();
        CAUtility.printBundle(bundle, "JOBSPROLIVECLASS");
        if (bundle != null &&
                bundle.containsKey("webinarInfo")) {
            // The extra is cast directly, so it must have been stored as a webinar object under
            // this key.
            webinar = (HelloEnglishWebinars) bundle.get("webinarInfo");
        }

        try {
            // A JSONException here is only printed and leaves unratedSession null, which sends
            // both display and submit to the stored JSON branch.
            unratedSession = TeacherSessionInfo.getUnratedSession(null, -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Must run after all fields above are set, since it immediately binds the session details
        // from them.
        initListeners();

        CAAnalyticsUtility.sendScreenName(this, "TeacherRating");
    }

    /**
     * Details come from the first available source: the webinar extra, then the unrated session,
     * then the stored JSON. Teacher name and image from the unrated session are replaced by the
     * TeacherListDB entry only when they are blank.
     */
    public final void bindSessionDetails() {
        try {
            // Defaults that apply when a source leaves a field empty. The formatted title and
            // subtitle then show blanks rather than failing.
            String teacherName = "";
            String teacherImageString = "";
            int sessionId = -1;
            String description = "";
            // Only the webinar and stored-JSON branches overwrite this. An unrated session is
            // therefore always labelled "session" in the title, subtitle and rate label.
            String classType = "session";
            String sessionDate = "";

            // The webinar check makes this branch apply only without a webinar, even when an
            // unrated session exists.
            if (unratedSession != null && webinar == null) {
                teacherName = unratedSession.teacherName;
                teacherImageString = unratedSession.teacherAvatar;
                int topicId = unratedSession.topicId;
                sessionId = unratedSession.sessionId;

                ChatTeacherTopicsDB.get(null, topicId);
                // The teacher list entry is looked up by the session's email and only fills the
                // name or image when the session's own value is not a valid string.
                TeacherListDB teacherDB = TeacherListDB.getByEmail(unratedSession.teacherEmail);
                if (teacherDB != null) {
                    if (!CAUtility.isValidString(teacherName)) {
                        teacherName = teacherDB.name;
                    }

                    if (!CAUtility.isValidString(teacherImageString)) {
                        teacherImageString = teacherDB.image;
                    }

                }
            } else if (webinar != null) {
                teacherName = webinar.teacherName;
                teacherImageString = webinar.teacherImage;
                sessionId = webinar.webinarId;
                description = webinar.webinarTitle;
                classType = webinar.webinarType;
                // This branch makes the topic view visible, while the JSON branch below only sets
                // its text and leaves its visibility as it was in the layout.
                if (!TextUtils.isEmpty(description)) {
                    topicNameView.setVisibility(View.VISIBLE);
                    topicNameView.setText(description);
                }
            } else {
                teacherName = sessionInfoJson.optString("teacherName");
                teacherImageString = sessionInfoJson.optString("teacherImage");
                sessionId = sessionInfoJson.optInt("sessionId");
                description = sessionInfoJson.optString("details");
                classType = sessionInfoJson.optString("classType");
                if (!TextUtils.isEmpty(description)) {
                    topicNameView.setText(description);
                }
            }

            TextView title = (TextView) findViewById(R.id.title);
            // Locale.US keeps the formatting independent of the device locale. The teacher name
            // fills the placeholder in the title resource.
            String titleString = String.format(Locale.US, getString(R.string.rate_teacher_title), teacherName);
            title.setText(titleString);

            TextView teacherDetails = (TextView) findViewById(R.id.teacherDetails);
            // Arguments go in the order class type, then teacher name, so they must match the
            // placeholder order of the subtitle resource.
            String subtitleString = String.format(Locale.US, getString(R.string.rate_teacher_subtitle_pro), classType, teacherName);
            teacherDetails.setText(subtitleString);

            // The rate label takes the class type, for example "session" for an unrated session.
            rateSessionView.setText(String.format(Locale.US, getString(R.string.rate_class), classType));

            // getIdentifier returns 0 when no drawable has that name. A name matching a bundled
            // drawable loads the local resource without disk caching; any other string is handed
            // to Glide as a URL or path. Both paths crop the image to a circle.
            int imageId = getResources().getIdentifier(teacherImageString, "drawable", getPackageName());
            Log.d("Image", "imageId is " + imageId);
            if (imageId > 0) {
                Glide.with(this).load(imageId)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).circleCrop()).into(teacherImageView);
            } else {
                Glide.with(this).load(teacherImageString)
                        .apply(RequestOptions.circleCropTransform())
                        .into(teacherImageView);
            }

            // Looked up with whichever id was chosen above, including the webinar id in the
            // webinar branch. When nothing is found the method returns, leaving the topic and time
            // views as already set.
            SessionInfo sessionInfoDB = TeacherSessionInfo.get(null, sessionId);
            if (sessionInfoDB == null) {
                return;
            }

            String dateStr = sessionInfoDB.sessionStartTime;

            try {
                // The stored start time is parsed as GMT in the pattern shown.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date currentDate = sdf.parse(dateStr);
                Date serverDate = new Date();
                serverDate.setTime(currentDate.getTime());
                // This formatter has no time zone set, so the day is rendered in the device's
                // default zone and may differ from the GMT day near midnight.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                sessionDate = simpleDateFormat.format(serverDate);
                // This overwrites any topic or title text set earlier with the formatted date.
                topicNameView.setText(sessionDate);

                // The parsed instant in milliseconds since the epoch is passed to CAUtility for
                // the time label.
                long realTime = currentDate.getTime();
                String timeDate = CAUtility.getTimeDataFormat(getApplicationContext(), realTime);
                sessionTimeView.setText(timeDate);
            } catch (Exception e) {
                e.printStackTrace();
                topicNameView.setVisibility(View.GONE);
                sessionTimeView.setText(dateStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the details first, then hides the submit button and comment box. They reappear only
     * after a star tap has set rating to 1 to 5, so a rating of 0 is never sent from the UI.
     */
    public final void initListeners() {
        bindSessionDetails();
        submitFeedbackView.setVisibility(View.GONE);
        commentBox.setVisibility(View.GONE);

        /* Add listeners to all the stars */
        firstStarView.setOnClickListener(starClickListener);
        secondStarView.setOnClickListener(starClickListener);
        thirdStarView.setOnClickListener(starClickListener);
        fourthStarView.setOnClickListener(starClickListener);
        fifthStarView.setOnClickListener(starClickListener);


        CATextWatcher textWatcher = new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                ;
            }
        };

        commentBox.addTextChangedListener(textWatcher);



        submitFeedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch checks the webinar first, then the unrated session, then the stored
                // JSON. bindSessionDetails uses the same order, so the shown details and the rated
                // target come from the same source.
                if (webinar != null) {
                    rateWebinar(webinar.webinarId);
                } else if (unratedSession != null) {
                    sendSessionRating();
                } else {
                    sendStoredRating();
                }
            }
        });
    }

    public final void sendSessionRating() {
        // Checked before starting a thread; when offline a toast is shown and the popup stays open
        // for another try.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CAUtility.showToast(getString(R.string.network_error_1));
            return;
        }

        // The overlay stays up until one of the UI runnables below hides it, whatever the outcome.
        progressLayout.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseStr = "";

                    Log.d("RAteSession", "sessinomStrObj is " + unratedSession);

                    // Only reached through submit when unratedSession is non-null, because
                    // dispatch checks it before calling this method.
                    int sessionId = unratedSession.sessionId;
                    String teacherId = unratedSession.teacherId;
                    String sessionTeacherEmail = unratedSession.teacherEmail;
                    String dateStr = unratedSession.sessionStartTime;
                    int topicId = unratedSession.topicId;
                    String sessionTeacherImage = unratedSession.teacherAvatar;
                    String sessionTeacherName = unratedSession.teacherName;
                    String topicName = unratedSession.topicName;

                    // Falls back to the teacher's email. It is replaced by the teacher list
                    // entry's code when that entry exists.
                    String teacherHelloCode = sessionTeacherEmail;
                    TeacherListDB teacherDB = TeacherListDB.getByEmail(sessionTeacherEmail);
                    if (teacherDB != null) {
                        if (!CAUtility.isValidString(sessionTeacherName)) {
                            sessionTeacherName = teacherDB.name;
                        }

                        if (!CAUtility.isValidString(sessionTeacherImage)) {
                            sessionTeacherImage = teacherDB.image;
                        }

                        teacherHelloCode = teacherDB.helloCode;
                    }

                    // The comment is sent as typed and may be empty.
                    String commentStr = commentBox.getText().toString();
                    String helloEnglishId = CAUtility.getUserHelloCode(getApplicationContext());

                    Log.d("RAteSession", "commentStr is " + commentStr);
                    // The same parameter list is sent now and, on failure, queued, so the queued
                    // request repeats this call exactly.
                    ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                    params.add(new CAServerParameter("teacher", "true"));
                    params.add(new CAServerParameter("rating", rating + ""));
                    params.add(new CAServerParameter("sessionId", "" + sessionId));
                    params.add(new CAServerParameter("helloCode", helloEnglishId));
                    params.add(new CAServerParameter("type", "course"));
                    params.add(new CAServerParameter("topicId", "" + topicId));
                    params.add(new CAServerParameter("comment", commentStr));
                    params.add(new CAServerParameter("teacherHelloCode", teacherHelloCode));

                    // Checked again on the worker thread just before the call. If the connection
                    // has gone, a styled error toast is shown and the popup stays open.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        // A blocking call that is allowed here because it runs on the worker
                        // thread. An IOException skips to the catch below without queuing.
                        responseStr = CAServerInterface.callPHPActionSync(getApplicationContext(), "updateSessionRating", params);
                        JSONObject responseJson;
                        try {
                            // A reply that is not JSON leaves responseJson null, which the check
                            // below treats as a failure.
                            responseJson = new JSONObject(responseStr);
                        } catch (JSONException e1) {
                            responseJson = null;
                            e1.printStackTrace();
                        }

                        /* If the response has success, consider it a success and do not queue. */
                        if (responseJson == null || !responseJson.has("success")) {
                            // For example, a reply of {"success":1} is not queued, while
                            // {"error":"x"} or plain text is queued for the sync service. In both
                            // cases the UI goes on to report success and close.
                            queueUnsyncedRequest(getApplicationContext(), "https://sync.example/english-app/home.php", "updateSessionRating", params);
                        }

                        // Copies are needed because these locals were reassigned above, and the
                        // anonymous Runnable can only capture effectively final variables.
                        final String finalSessionTeacherName = sessionTeacherName;
                        final String finalSessionTeacherImage = sessionTeacherImage;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);

                                Toast.makeText(getApplicationContext(), "Feedback submitted", Toast.LENGTH_SHORT).show();
                                // Clears the rate-session flag in preferences once the rating has
                                // been sent or queued.
                                Preferences.put(getApplicationContext(), "RATE_TEACHER_SESSION", false);
                                try {
                                    // Stores the session locally with status "completed", the
                                    // chosen rating and the possibly filled-in teacher name and
                                    // image. The result is only logged.
                                    Log.d("RAteSession","upST is "+TeacherSessionInfo.update(null,sessionId,teacherId,sessionTeacherEmail,dateStr,topicId,"completed",finalSessionTeacherName,finalSessionTeacherImage,rating,0,true, topicName, ""));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The custom transition is applied right after finish so the popup
                                // slides out.
                                finish();
                                overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                                CAUtility.setToastStyling(toast, PopulRateTeacherSession.this);
                                Typeface typeface = Defaults.getSpecialLanguageTypeface(PopulRateTeacherSession.this);
                                if (typeface != null) {
                                    CAUtility.setFontToAllTextView(PopulRateTeacherSession.this, toast.getView(), typeface);
                                }
                                toast.show();
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setVisibility(View.GONE);
                            CAUtility.showToast(getString(R.string.network_error_1));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Called with the webinar's id. Unlike the session path, it identifies the user by
     * UserEarning.getUserId and sends the class under "id" to the rateLiveClass action.
     */
    public final void rateWebinar(final int liveClassId) {
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CAUtility.showToast(getString(R.string.network_error_1));
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseStr = "";

                    String commentStr = commentBox.getText().toString();
                    Log.d("SessionRateW", "commentStr is " + commentStr);
                    ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                    params.add(new CAServerParameter("teacher", "true"));
                    params.add(new CAServerParameter("rating", rating + ""));
                    params.add(new CAServerParameter("id", "" + liveClassId));
                    params.add(new CAServerParameter("comment", commentStr));
                    params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

                    // A second connectivity check on the worker thread, as in sendSessionRating;
                    // when offline the popup stays open.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        responseStr = CAServerInterface.callPHPActionSync(getApplicationContext(), "rateLiveClass", params);
                        JSONObject responseJson;
                        try {
                            responseJson = new JSONObject(responseStr);
                            Log.d("SessionRateW", "json val  is " + responseJson);
                        } catch (JSONException e1) {
                            responseJson = null;
                            e1.printStackTrace();
                        }

                        /* If the response has success, consider it a success and do not queue. */
                        if (responseJson == null || !responseJson.has("success")) {
                            // A missing success key or an unparseable reply queues the same
                            // parameters for rateLiveClass, and the popup still closes as
                            // submitted.
                            queueUnsyncedRequest(getApplicationContext(), "https://sync.example/english-app/home.php", "rateLiveClass", params);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);

                                // The chosen rating is written onto the webinar object and
                                // persisted through updateSession before closing. This runs on the
                                // UI thread, after the request has finished or been queued.
                                webinar.webinarRating = rating;
                                Toast.makeText(getApplicationContext(), "Feedback submitted", Toast.LENGTH_SHORT).show();
                                HelloEnglishWebinars.updateSession(webinar);

                                finish();

                                overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                                CAUtility.setToastStyling(toast, PopulRateTeacherSession.this);
                                Typeface typeface = Defaults.getSpecialLanguageTypeface(PopulRateTeacherSession.this);
                                if (typeface != null) {
                                    CAUtility.setFontToAllTextView(PopulRateTeacherSession.this, toast.getView(), typeface);
                                }
                                toast.show();
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setVisibility(View.GONE);
                            CAUtility.showToast(getString(R.string.network_error_1));
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Sends the rating for the record kept in preferences. Its keys are read up front, on the UI
     * thread, before the connectivity check.
     */
    public final void sendStoredRating() {
        Log.d("RATINGKAPNAGA", "Indie sendRatingToServerNew " + sessionInfoJson);
        // This reads the key spelled "teacherhelloCode" and sends its value as teacherHelloCode in
        // the session case.
        final String sessionTeacherEmail = sessionInfoJson.optString("teacherhelloCode");
        // A missing classType yields "", which is not "session", so such a record goes down the
        // live-class path.
        final String classType = sessionInfoJson.optString("classType");
        // optInt returns 0 when the key is missing or not a number, and 0 is then sent as the id.
        final int sessionId = sessionInfoJson.optInt("sessionId");

        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CAUtility.showToast(getString(R.string.network_error_1));
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseStr = "";

                    String commentStr = commentBox.getText().toString();
                    String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
                    Log.d("RATINGKAPNAGA", "commentStr is " + commentStr);
                    ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                    params.add(new CAServerParameter("teacher", "true"));
                    params.add(new CAServerParameter("rating", rating + ""));
                    // For example, {"classType":"session","sessionId":12} sends sessionId=12 with
                    // the teacher and user codes, while {"classType":"live","sessionId":12} sends
                    // id=12 with the user's email.
                    if (classType.equals("session")) {
                        params.add(new CAServerParameter("sessionId", "" + sessionId));
                        params.add(new CAServerParameter("teacherHelloCode", sessionTeacherEmail));
                        params.add(new CAServerParameter("helloCode", helloCode));
                        params.add(new CAServerParameter("type", "course"));
                    } else {
                        params.add(new CAServerParameter("id", "" + sessionId));
                        params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                    }
                    params.add(new CAServerParameter("comment", commentStr));

                    // The action name uses the same classType test as the parameter branch above;
                    // the two must change together or parameters and action will not match.
                    String url = "updateSessionRating";

                    if (!classType.equals("session")) {
                        url = "rateLiveClass";
                    }

                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        responseStr = CAServerInterface.callPHPActionSync(getApplicationContext(), url, params);
                        Log.d("RATINGKAPNAGA", "respnse is " + responseStr);
                        JSONObject responseJson;
                        try {
                            responseJson = new JSONObject(responseStr);
                        } catch (JSONException e1) {
                            responseJson = null;
                            e1.printStackTrace();
                        }

                        /* If the response has success, consider it a success and do not queue. */
                        if (responseJson == null || !responseJson.has("success")) {
                            // The queued entry carries the action chosen above, so a live-class
                            // record is retried as rateLiveClass.
                            queueUnsyncedRequest(getApplicationContext(), "https://sync.example/english-app/home.php", url, params);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);

                                Toast.makeText(getApplicationContext(), "Feedback submitted", Toast.LENGTH_SHORT).show();

                                try {
                                    // Marks the stored record as rated and writes it back under
                                    // the same preference key, so the next read of that key sees
                                    // "rated": true.
                                    sessionInfoJson.put("rated", true);
                                    Preferences.put(getApplicationContext(), "KEY_UNRATED_SESSION_INFO", sessionInfoJson.toString());
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                                finish();
                                overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                                CAUtility.setToastStyling(toast, PopulRateTeacherSession.this);
                                Typeface typeface = Defaults.getSpecialLanguageTypeface(PopulRateTeacherSession.this);
                                if (typeface != null) {
                                    CAUtility.setFontToAllTextView(PopulRateTeacherSession.this, toast.getView(), typeface);
                                }
                                toast.show();
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressLayout.setVisibility(View.GONE);
                            CAUtility.showToast(getString(R.string.network_error_1));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Static so that other code can queue a request without an activity instance. A JSONException
     * from the sync service is swallowed and its stack trace printed only in debug mode, so the
     * caller is not told when queuing fails.
     */
    public static void queueUnsyncedRequest(Context context, String url, String subAction, ArrayList<CAServerParameter> parameters) {
        try {
            SyncService.updateUnsyncedUrls(context, url, subAction, parameters, false);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * ClickListener for all the stars that help the user to give rating
     */
    public View.OnClickListener starClickListener = new View.OnClickListener() {
        // Each tap first resets all five stars, then highlights the tapped one and those before
        // it, so the result depends only on which star was tapped and not on earlier taps.
        @Override
        public void onClick(View v) {
            /* Update all star images with default colour */
            submitFeedbackView.setVisibility(View.VISIBLE);
            // Revealing these on the first tap is what makes submit reachable, and by then rating
            // holds 1 to 5.
            commentBox.setVisibility(View.VISIBLE);

            // The reset gives every star the blue tint at 0.54 alpha. The branches below then set
            // the icon of all five stars, filled or outlined, so no star keeps an old icon.
            firstStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
            secondStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
            thirdStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
            fourthStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
            fifthStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));

            firstStarView.setAlpha(0.54f);
            secondStarView.setAlpha(0.54f);
            thirdStarView.setAlpha(0.54f);
            fourthStarView.setAlpha(0.54f);
            fifthStarView.setAlpha(0.54f);

            // For example, tapping star3 sets rating to 3, gives stars one to three the filled
            // icon with green tint at full alpha, and leaves stars four and five outlined in
            // dimmed blue.
            if (v.getId() == R.id.star1) {
                rating = 1;
                firstStarView.setImageResource(R.drawable.ic_star_black_24dp);
                firstStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));

                firstStarView.setAlpha(1f);

                secondStarView.setImageResource(R.drawable.ic_star_border_black_24dp);
                thirdStarView.setImageResource(R.drawable.ic_star_border_black_24dp);
                fourthStarView.setImageResource(R.drawable.ic_star_border_black_24dp);
                fifthStarView.setImageResource(R.drawable.ic_star_border_black_24dp);
            } else if (v.getId() == R.id.star2) {
                rating = 2;
                firstStarView.setImageResource(R.drawable.ic_star_black_24dp);
                firstStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                firstStarView.setAlpha(1f);

                secondStarView.setImageResource(R.drawable.ic_star_black_24dp);
                secondStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                secondStarView.setAlpha(1f);

                thirdStarView.setImageResource(R.drawable.ic_star_border_black_24dp);
                fourthStarView.setImageResource(R.drawable.ic_star_border_black_24dp);
                fifthStarView.setImageResource(R.drawable.ic_star_border_black_24dp);
            } else if (v.getId() == R.id.star3) {
                rating = 3;
                firstStarView.setImageResource(R.drawable.ic_star_black_24dp);
                firstStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                firstStarView.setAlpha(1f);

                secondStarView.setImageResource(R.drawable.ic_star_black_24dp);
                secondStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                secondStarView.setAlpha(1f);

                thirdStarView.setImageResource(R.drawable.ic_star_black_24dp);
                thirdStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                thirdStarView.setAlpha(1f);

                fourthStarView.setImageResource(R.drawable.ic_star_border_black_24dp);
                fifthStarView.setImageResource(R.drawable.ic_star_border_black_24dp);
            } else if (v.getId() == R.id.star4) {
                rating = 4;
                firstStarView.setImageResource(R.drawable.ic_star_black_24dp);
                firstStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                firstStarView.setAlpha(1f);

                secondStarView.setImageResource(R.drawable.ic_star_black_24dp);
                secondStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                secondStarView.setAlpha(1f);

                thirdStarView.setImageResource(R.drawable.ic_star_black_24dp);
                thirdStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                thirdStarView.setAlpha(1f);

                fourthStarView.setImageResource(R.drawable.ic_star_black_24dp);
                fourthStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                fourthStarView.setAlpha(1f);

                fifthStarView.setImageResource(R.drawable.ic_star_border_black_24dp);
            } else if (v.getId() == R.id.star5) {
                // The fifth star fills all five, so no star is left with the outline icon.
                rating = 5;
                firstStarView.setImageResource(R.drawable.ic_star_black_24dp);
                firstStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                firstStarView.setAlpha(1f);

                secondStarView.setImageResource(R.drawable.ic_star_black_24dp);
                secondStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                secondStarView.setAlpha(1f);

                thirdStarView.setImageResource(R.drawable.ic_star_black_24dp);
                thirdStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                thirdStarView.setAlpha(1f);

                fourthStarView.setImageResource(R.drawable.ic_star_black_24dp);
                fourthStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                fourthStarView.setAlpha(1f);

                fifthStarView.setImageResource(R.drawable.ic_star_black_24dp);
                fifthStarView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                fifthStarView.setAlpha(1f);
            }
        }
    };
}
