/*
 * Runs a live video session between a student and a teacher (chosen by the "isStudent" extra)
 * inside a WebView that loads a locally unzipped HTML bundle, next to a second WebView that shows
 * the session's article or page. onCreate checks the WebView engine version, makes sure the bundle
 * is downloaded and unzipped, and obtains camera and microphone permission before openVideoChat
 * calls fetchSessionToken. fetchSessionToken asks the server on a worker thread through
 * teacherChatSessionState, which fills the token, session id, partner data and article URL and
 * stores a session JSON in Preferences. When the page reports connected() through the "Android"
 * JavaScript bridge, a HandlerThread counts the stored "ttl" down once per second and updates the
 * timer label and notification. onStart and onStop hand the session over to, and back from, a
 * tracker service and register or unregister two broadcast receivers.
 */
package com.SyleNex.teachers;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.StudentSessionInfo;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.student.CAChatWithStudent;
import com.SyleNex.student.CAStudentSessionTrackerService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.helloenglish.ielts.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video call with teacher for student and teacher
 */

@SuppressLint("SetJavaScriptEnabled")
public class VideoChatWithTeachers extends CAFragmentActivity implements RoomExistenceStatus, OnFetchTokenListener {
    /**
     * Remote folder for the content bundle; downloadAndUnzipContent appends contentName and ".zip"
     * to it to form the download URL.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/VideoChat/";
    /**
     * Folder under getFilesDir() that holds both the downloaded zip and the unzipped bundle
     * folder.
     */
    public static final String SAVE_PATH = "/VideoChat/";
    /**
     * Result codes of queryCurrentSession: CANCEL_TASK means the server call failed with an
     * IOException, NO_SESSION covers any unrecognised answer including an empty one, and the other
     * two match the server's "true" and "pending" values of "session_active".
     */
    public static final int CANCEL_TASK = 0;
    public static final int NO_SESSION = 1;
    public static final int ACTIVE_SESSION = 2;
    public static final int PENDING_SESSION = 3;
    /**
     * Static, so it is shared by all instances; teacherChatSessionState sets it to the first entry
     * of the server's "data" array when the session is pending.
     */
    public static JSONObject pendingObject;
    /**
     * Static start time of a pending session, copied from the same first "data" entry as
     * pendingObject.
     */
    public static String sessionStartTime = "";
    public final int initialMode = 1;
    public final String fragmentTag = "VideoFragment";
    /**
     * Names both the zip (contentName + ".zip") and the unzipped folder; onCreate checks whether
     * that folder exists to decide whether to download.
     */
    public String contentName = "talk_to_teacher";
    public RelativeLayout videoChatLayout;

    public WebView videoWebView;
    public WebView articleWebView;
    public FloatingActionButton chatButton;
    public ImageView refreshIcon;
    public RelativeLayout tokenFailedLayout;
    public Button retryButton;
    /**
     * Screen width and height in dp, computed once in onCreate as pixels divided by density, and
     * used to size the zoomed video and the slide-in animations.
     */
    public float screenHeightDp = 0;
    public float density = 0;
    public float screenWidthDp = 0;
    public DisplayMetrics displayMetrics;
    public RelativeLayout teacherVideoHeader;

    public LinearLayoutCompat loadingLayout;
    public TextView statusView;
    public TextView studentNameView;
    public ImageView reconnectIcon;
    /**
     * Created lazily in onStart, registered on every onStart and unregistered on every onStop, so
     * registrations stay paired.
     */
    public ReplyAvailableReceiver replyReceiver;
    public AsyncTask<Void, Void, Object> tokenTask = null;
    public HelplineCategory helplineCategory;
    /**
     * Written only by the RoomExistenceStatus callbacks, onStatusAvailable and
     * onExistenceStatusCheckError.
     */
    public Boolean statusAvailable = false;
    /**
     * Session reference passed to fetchSessionToken; the "class" extra sets it, and a valid
     * "sessionId" extra overrides it.
     */
    public String classId = null;
    /**
     * Filled from the server's "token" by teacherChatSessionState on a worker thread;
     * fetchSessionToken and retryFetchRunnable read it to decide whether to retry.
     */
    public String token = null;
    /**
     * Holds either a page URL or raw HTML markup, depending on isHtml; articleWebView loads it,
     * and isArticleOrigin compares permission origins against it.
     */
    public String webUrl = "";

    public boolean isHtml;

    public boolean isVisible;

    /**
     * Set by the page's connected() call and cleared by disconnected(); it stops a second
     * countdown from starting and keeps the partner overlay from reopening once the call is up.
     */
    public boolean pageConnected;

    public String sessionIdExtra;
    public String avatarUrl;
    public String partnerName;
    /**
     * Overwritten by the server response, by the chat button and by showNotification from the
     * stored session JSON; onFetched passes it to the page as "class".
     */
    public int sessionId;
    /**
     * Reset to 0 in onStart, set to stored ttl minus 1 in onUserLeaveHint, then decremented again
     * by getRemainingTimeText.
     */
    public int remainingTimeSec;
    public ProgressBar questionTimerCircle;
    /**
     * 300000 ms, which is five minutes; it drives the progress-circle animation and the
     * connectTimeoutTimer delay. startQuestionTimer resets questionTimeoutMs from 240000 to
     * 297000.
     */
    public int sessionDurationMs = 300000;
    public int questionTimeoutMs = sessionDurationMs - 60000;
    public boolean questionActive;
    public TextView timerText;
    public ValueAnimator questionTimerAnimator;
    /**
     * Makes startQuestionTimer run its body only once per activity instance, even though onFetched
     * can run again after a re-fetch.
     */
    public boolean timerStarted = false;
    /**
     * Advanced by 50 every 50 ms on elapsedTimer's own thread, starting from 0 when
     * startQuestionTimer runs.
     */
    public int elapsedMs = 0;
    public boolean isStudent = false;
    public float zoomLevel = 0;
    public Timer elapsedTimer;
    /**
     * Stays -1 until the first server query returns; it is written from worker threads and read on
     * the UI thread.
     */
    public int sessionState = -1;
    public Timer connectTimeoutTimer;
    /**
     * Set to true when the chat button opens the chat screen over this activity. While it is true,
     * onPause skips the page's onPause and onStop skips starting the tracker service; onStart
     * skips the server check, and onResume runs the overlay fade and then clears it.
     */
    public boolean fromChatWindow = false;
    /**
     * Thread and handler that run countdownRunnable; startVideoTimer creates them and
     * stopVideoTimer nulls them.
     */
    public HandlerThread videoTimeThread;
    public Handler videoTimeHandler;
    /**
     * Latest copy of the stored session JSON, written by countdownRunnable and onUserLeaveHint and
     * read by getRemainingTimeText to mark the session inactive.
     */
    public JSONObject sessionObject = null;
    /**
     * True from onStop until onResume; showNotification returns early while it is set, unless the
     * chat screen is open.
     */
    public boolean isStopped;

    /**
     * One tick per run: it reads the stored session JSON for the current role, lowers "ttl" by one
     * with a floor of 0, and writes it back. It then restyles and updates the timer label and
     * notification, and reposts itself after 1000 ms while ttl stays above 0. Because ttl lives in
     * Preferences, the count survives activity restarts. Example: stored 61 becomes 60, the
     * background turns red, and the label shows "01:00".
     */
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // A run still queued after stopVideoTimer nulled the fields, or after the activity was
            // destroyed, exits without touching Preferences or views.
            if (videoTimeThread == null || videoTimeHandler == null || CAUtility.isActivityDestroyed(VideoChatWithTeachers.this)) {
                return;
            }
            // Thread.interrupted() also clears the flag; stopVideoTimer interrupts the thread, so
            // a tick caught mid-teardown stops here.
            if (Thread.interrupted()) {
                return;
            }

            Log.d("TimerVideo", "ymer runnable ");

            try {
                // If the key is absent, "{}" is parsed, getInt("ttl") throws, and the catch below
                // ends the chain with no repost.
                if (isStudent) {
                    sessionObject = new JSONObject(Preferences.get(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
                } else {
                    sessionObject = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                }

                Log.d("KPBNWI", "sessObj session_id is " + sessionObject.optInt("session_id"));

                int time = sessionObject.getInt("ttl");
                Log.d("KPBNWI", "time is " + time);

                time = time - 1;
                if (time < 0) time = 0;

                Log.d("KPBNWI", "ttl time is " + time);
                sessionObject.put("ttl", time);

                if (isStudent) {
                    Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", sessionObject.toString());
                } else {
                    Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", sessionObject.toString());
                }

                // Expiry: for students, finishSession tells the server the session is over, and a
                // rating prompt is flagged if an unrated session exists. For both roles,
                // session_active is set to false in storage.
                if (time <= 0) {
                    Log.d("SessionFinish", "diff<=0: " + isStudent);
                    if (isStudent) {
                        String helloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
                        if (StudentSessionInfo.getUnratedSession(null, -1) != null) {
                            Preferences.put(getApplicationContext(), "RATE_STUDENT_SESSION", true);
                        }
                        int sessionId = sessionObject.optInt("session_id");
                        CAChatWithStudent.finishSession(getApplicationContext(), helloCode, sessionId);
                    }
                    sessionObject.put("session_active", false);
                    if (isStudent) {
                        Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", sessionObject.toString());
                    } else {
                        Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", sessionObject.toString());
                    }
                    // This runnable runs on the HandlerThread, so every view change is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Destroying the video WebView ends the call page along with its
                            // camera and microphone use.
                            destroyWebView();
                            timerText.clearAnimation();
                            timerText.setVisibility(View.VISIBLE);
                            timerText.setText("Time over");
                            // 7 dp of padding converted to pixels, for example 21 px at density 3.
                            int padding = (int) (7 * displayMetrics.density);
                            timerText.setPadding(padding, padding, padding, padding);
                            timerText.setBackgroundResource(R.drawable.button_red_shadow);

                            if (isStudent) {
                                // The notification ids 98282 (student) and 98239 (teacher) are the
                                // same ones onStart cancels when the activity comes back.
                                showNotification(98282, "Session with " + partnerName + " is active", "Time over");
                            } else {
                                showNotification(98239, "Session with " + partnerName + " is active", "Time over");
                            }
                        }
                    });
                    // Forcing 0 makes the label and repost branches below skip, so nothing is
                    // scheduled after expiry.
                    time = 0;
                } else if (time > 0 && time <= (60)) {
                    if (time <= (10)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pulseTimerLabel();
                            }
                        });
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int padding = (int) (7 * displayMetrics.density);
                            timerText.setPadding(padding, padding, padding, padding);
                            timerText.setBackgroundResource(R.drawable.button_red_shadow);
                        }
                    });
                } else if (time > 60) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int padding = (int) (7 * displayMetrics.density);
                            timerText.setPadding(padding, padding, padding, padding);
                            timerText.setBackgroundResource(R.drawable.button_yellow_shadow);
                        }
                    });
                }
                // Formats the time as mm:ss. Minutes wrap at 60, so 3725 s gives min 62 % 60 = 2
                // and sec 5, shown as "02:05".
                if (time > 0) {
                    int sec = time % 60;
                    int min = (time / 60) % 60;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String s = min + "";
                            String sec1 = sec + "";
                            if (sec < 10) {
                                sec1 = "0" + sec1;
                            }
                            if (min < 10) {
                                s = "0" + s;
                            }
                            String after = s + ":" + sec1;
                            Log.d("TimerVideo", "3: " + after);
                            timerText.setVisibility(View.VISIBLE);
                            timerText.setText("" + after);

                            if (isStudent) {
                                showNotification(98282, "Session with " + partnerName + " is active", "Remaining time : " + after);
                            } else {
                                showNotification(98239, "Session with " + partnerName + " is active", "Remaining time : " + after);
                            }
                        }
                    });
                }
                // Copies the field into a local first, so a concurrent stopVideoTimer that nulls
                // it cannot cause a null dereference between the check and the post.
                Handler handler = videoTimeHandler;
                if (time > 0 && handler != null) {
                    handler.postDelayed(countdownRunnable, 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Audio state saved before the first call setup and restored by configureAudioForCall(false);
     * audioConfiguredForCall stops repeated enable calls (onResume and onFetched) from overwriting
     * the saved values with call-mode values.
     */
    public int savedAudioMode;
    public boolean savedMicMute;
    private boolean audioConfiguredForCall;

    /**
     * Sets up views, both WebViews and the audio defaults, reads the launch extras, and blocks old
     * WebView engines. It then either opens the call directly or first downloads the content
     * bundle; the not-supported path returns early and skips bindClickListeners and the retry
     * wiring.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call appear over the lock screen, turn the screen on and keep it on for the
        // whole session.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_video_chat_with_teachers);
        // Fills displayMetrics for the whole screen; density comes from resources and is used for
        // all dp-to-pixel conversions below.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics = new DisplayMetrics());

        density = getResources().getDisplayMetrics().density;

        // Example: 1080 px wide at density 3 gives screenWidthDp 360.
        screenHeightDp = displayMetrics.heightPixels / density;
        screenWidthDp = displayMetrics.widthPixels / density;

        studentNameView = (TextView) findViewById(R.id.studentNameTV);
        videoChatLayout = (RelativeLayout) findViewById(R.id.videoChatLayout);
        teacherVideoHeader = (RelativeLayout) findViewById(R.id.teacherVideoInHeaderContianer);
        videoWebView = (WebView) findViewById(R.id.webview);
        articleWebView = (WebView) findViewById(R.id.webviewArticle);
        chatButton = (FloatingActionButton) findViewById(R.id.chatButton);
        refreshIcon = (ImageView) findViewById(R.id.refreshWebView);
        tokenFailedLayout = (RelativeLayout) findViewById(R.id.tokenFailedErrorLayout);
        retryButton = (Button) findViewById(R.id.retryButton);
        loadingLayout = (LinearLayoutCompat) findViewById(R.id.loadingLayout);
        statusView = (TextView) findViewById(R.id.statusView);
        reconnectIcon = (ImageView) findViewById(R.id.reconnectIcon);
        questionTimerCircle = (ProgressBar) findViewById(R.id.questionTimerCircle);
        timerText = (TextView) findViewById(R.id.timerLayout);

        questionTimerCircle.setProgress(0);

        // Reconnect re-runs the server check only when a class or session id is known.
        reconnectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classId != null) {
                    fetchSessionToken(classId);
                }
            }
        });

        // Zoom in: the header and the video WebView become full width at a 4:3 height (width ×
        // 0.75), with a 56 dp top margin, and the chat layout moves below the header. For 360 dp
        // at density 3 that is 1080 × 810 px.
        findViewById(R.id.zoomIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout.LayoutParams zoomlayoutParams = (RelativeLayout.LayoutParams) teacherVideoHeader.getLayoutParams();
                zoomlayoutParams.width = (int) (screenWidthDp * density);
                zoomlayoutParams.height = (int) (screenWidthDp * density * 0.75f);
                zoomlayoutParams.topMargin = (int) (density * 56);
                teacherVideoHeader.setLayoutParams(zoomlayoutParams);

                RelativeLayout.LayoutParams zoomChat = (RelativeLayout.LayoutParams) videoChatLayout.getLayoutParams();
                zoomChat.addRule(RelativeLayout.BELOW, R.id.teacherVideoInHeaderContianer);
                videoChatLayout.setLayoutParams(zoomChat);

                RelativeLayout.LayoutParams videoLayoutParms = (RelativeLayout.LayoutParams) videoWebView.getLayoutParams();
                videoLayoutParms.width = (int) (screenWidthDp * density);
                videoLayoutParms.height = (int) (screenWidthDp * density * 0.75);
                videoWebView.setLayoutParams(videoLayoutParms);

                findViewById(R.id.zoomoutIcon).setVisibility(View.VISIBLE);

                // The page's zoomIn() script is called 20 ms later, after the new layout params
                // have been requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoWebView.loadUrl("javascript:zoomIn()");
                    }
                }, 20);
                findViewById(R.id.zoomOut).setVisibility(View.VISIBLE);
            }
        });

        // Zoom out restores the 75 × 56 dp thumbnail, moves the chat layout back below the top
        // header, and calls the page's zoomOut().
        findViewById(R.id.zoomOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.zoomoutIcon).setVisibility(View.GONE);
                RelativeLayout.LayoutParams zoomlayoutParams = (RelativeLayout.LayoutParams) teacherVideoHeader.getLayoutParams();
                zoomlayoutParams.width = (int) (density * 75);
                zoomlayoutParams.height = (int) (density * 56);
                zoomlayoutParams.topMargin = 0;
                teacherVideoHeader.setLayoutParams(zoomlayoutParams);

                RelativeLayout.LayoutParams zoomChat = (RelativeLayout.LayoutParams) videoChatLayout.getLayoutParams();
                zoomChat.addRule(RelativeLayout.BELOW, R.id.topHeader);
                videoChatLayout.setLayoutParams(zoomChat);

                RelativeLayout.LayoutParams videoLayoutParms = (RelativeLayout.LayoutParams) videoWebView.getLayoutParams();
                videoLayoutParms.width = (int) (density * 75);
                videoLayoutParms.height = (int) (density * 56);
                videoWebView.setLayoutParams(videoLayoutParms);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoWebView.loadUrl("javascript:zoomOut()");
                    }
                }, 20);
                findViewById(R.id.zoomOut).setVisibility(View.GONE);
            }
        });

        // Remote WebView debugging is enabled only on KitKat or newer, and only when the app's
        // debug mode is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CAUtility.isDebugModeOn) {

            WebView.setWebContentsDebuggingEnabled(true);
        }
        // JavaScript and DOM storage are needed by the local call page, which reaches back to this
        // class as "Android" through WebBrowserJSInterface.
        videoWebView.getSettings().setJavaScriptEnabled(true);
        videoWebView.getSettings().setDomStorageEnabled(true);
        videoWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        videoWebView.addJavascriptInterface(new WebBrowserJSInterface(), "Android");
        // The call page's WebView grants every resource its page requests, such as camera and
        // microphone, once the app itself holds those permissions.
        videoWebView.setWebChromeClient(new WebChromeClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                request.grant(request.getResources());
            }
        });

        articleWebView.getSettings().setJavaScriptEnabled(true);
        articleWebView.getSettings().setDomStorageEnabled(true);
        articleWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        // The article WebView grants a request only when isArticleOrigin matches its origin to
        // webUrl, and denies all others.
        articleWebView.setWebChromeClient(new WebChromeClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                if (isArticleOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });


        // Speakerphone starts on; the mute icon and the settings menu toggle it later.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(true);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("class")) {
                classId = extras.getString("class");
            }
            if (extras.containsKey("defaultWebUrl")) {
                webUrl = extras.getString("defaultWebUrl");
            }
            try {
                // A non-empty "sessionId" extra replaces any "class" value read above.
                sessionIdExtra = extras.getString("sessionId", "");
                if (CAUtility.isValidString(sessionIdExtra)) {
                    classId = sessionIdExtra;
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

        // Without the extra, the screen runs in teacher mode.
        if (getIntent().hasExtra("isStudent")) {
            isStudent = getIntent().getBooleanExtra("isStudent", false);
        }
        // Students start zoomed in through a simulated click, and the zoom controls are hidden so
        // the view stays large; callOnClick exists only from API 15.
        if (isStudent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                findViewById(R.id.zoomIn).callOnClick();

            } else {
                findViewById(R.id.zoomIn).performClick();
            }
            findViewById(R.id.zoomIn).setVisibility(View.GONE);
            findViewById(R.id.zoomOut).setVisibility(View.GONE);
            findViewById(R.id.zoomoutIcon).setVisibility(View.GONE);
        }


        // Read the Chrome major version from the WebView user agent
        WebView webView = new WebView(this);
        // A throwaway WebView supplies the default user agent. The first space-separated token
        // containing "chrome" (compared in lower case) is split on "/", and the part before the
        // first dot is parsed. For example, a token ending "/96.0.4664.104" yields 96.
        String webVersion = webView.getSettings().getUserAgentString();
        System.out.println("devlog webversion:" + webVersion);
        String[] webviewvaersion = webVersion.split(" ");
        for (int a = 0; a < webviewvaersion.length; a++) {
            if (webviewvaersion[a].toLowerCase().contains("chrome")) {
                String[] verssn = webviewvaersion[a].split("/");
                if (verssn.length > 0) {
                    webVersion = verssn[1];
                }
                break;
            }
        }
        System.out.println("devlog webversion:" + webVersion);
        webVersion = webVersion.substring(0, webVersion.indexOf("."));
        System.out.println("devlog webversion:" + webVersion);
        // Engines at version 53 or lower get the not-supported screen with an alternative-app link
        // and a feedback mail, and the rest of setup is skipped.
        if (Integer.parseInt(webVersion) <= 53) {
            findViewById(R.id.notSupportedLayout).setVisibility(View.VISIBLE);

            TextView tvOtherApp = (TextView) findViewById(R.id.otherApp);

            // Underlines the whole link text.
            SpannableString otherContent = new SpannableString(tvOtherApp.getText());
            otherContent.setSpan(new UnderlineSpan(), 0, tvOtherApp.getText().length(), 0);
            tvOtherApp.setText(otherContent);

            findViewById(R.id.otherApp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.liveapp")));
                }
            });

            // The feedback mail carries a JSON of device, app version and hello-code details in
            // its body; if building it fails, the mail is sent without a body.
            findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example", "support@app.example"});
                    intent.putExtra(Intent.EXTRA_CC, new String[]{"manager@app.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Error in Talk to teacher session: " + sessionId);
                    JSONObject details = new JSONObject();
                    try {
                        Log.d("TEST", "3");
                        details.put("manufacturer", Build.MANUFACTURER);
                        details.put("brand", Build.BRAND);
                        details.put("model", Build.MODEL);
                        details.put("android", Build.VERSION.SDK_INT);
                        details.put("version_code", CAUtility.getAppVersionCode(getApplicationContext()));
                        details.put("version_name", CAUtility.getAppVersionName(getApplicationContext()));
                        details.put("helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", ""));
                        intent.putExtra(Intent.EXTRA_TEXT, details.toString());
                    } catch (Throwable t) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(t);
                        }
                    }
                    try {
                        // Opens an app chooser; with no mail app installed, a toast is shown
                        // instead.
                        startActivity(Intent.createChooser(intent, getString(R.string.invite_mail_email_chooser)));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (ActivityNotFoundException ex) {
                        CAUtility.showToast(getString(R.string.no_mail_client));
                    }
                }
            });
            return;
        }


        // If the unzipped bundle folder already exists, the flow goes straight to the permission
        // check; otherwise it downloads when online, or shows the retry layout when offline.
        String filePath = getFilesDir() + SAVE_PATH + contentName;
        boolean exist = new File(filePath).exists();
        System.out.println("devlog folder:" + exist);
        if (exist) {
            if (!hasCameraAndMicPermission()) {
                requestMediaPermissions();
            } else {
                openVideoChat();
            }
        } else {
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                findViewById(R.id.downloadLayout).setVisibility(View.VISIBLE);
                // downloadAndUnzipContent blocks, including its 5-second retry sleeps, so it runs
                // on a plain thread and hands its result to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean ensured = downloadAndUnzipContent();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ensured) {
                                    if (!hasCameraAndMicPermission()) {
                                        requestMediaPermissions();
                                    } else {
                                        openVideoChat();
                                    }
                                    findViewById(R.id.downloadLayout).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.downloadtryAgainLayout).setVisibility(View.VISIBLE);
                                    findViewById(R.id.downloadingLayout).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                findViewById(R.id.downloadtryAgainLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.downloadingLayout).setVisibility(View.GONE);
            }
        }

        // Looks up the category for "premium_course" with the stored user email, falling back to
        // "unknown".
        helplineCategory = HelplineCategory.getCategory("premium_course", Preferences.get(this, "USER_EMAIL", "unknown"));

        bindClickListeners();

        // An empty listener makes the error overlay clickable, so taps are consumed instead of
        // reaching the views beneath it.
        tokenFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Retry hides the overlay and runs the server check again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tokenFailedLayout.setVisibility(View.GONE);
                fetchSessionToken("");
            }
        });
    }


    private boolean isArticleOrigin(Uri origin) {
        if (origin == null || isHtml || !CAUtility.isValidString(webUrl)) {
            return false;
        }
        Uri page = Uri.parse(webUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(origin.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(origin.getHost())
                && page.getPort() == origin.getPort();
    }

    /**
     * Both camera and microphone must be granted; one alone counts as not granted.
     */
    public final boolean hasCameraAndMicPermission() {
        int cameraPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int micPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return cameraPerm == PackageManager.PERMISSION_GRANTED && micPerm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Blocking network call, so it must be called off the main thread. A null answer maps to
     * CANCEL_TASK, "true" and "pending" (case-insensitive) to their states, and everything else,
     * including "", to NO_SESSION.
     */
    public final int queryCurrentSession() {
        String result = teacherChatSessionState(getApplicationContext());
        if (result == null) return CANCEL_TASK;
        if ("true".equalsIgnoreCase(result)) return ACTIVE_SESSION;
        if ("pending".equalsIgnoreCase(result)) return PENDING_SESSION;
        return NO_SESSION;
    }

    /**
     * Enable requests audio focus, switches to MODE_IN_COMMUNICATION and unmutes the microphone.
     * The mode and mute state are saved only on the first enable since the last disable. Disable
     * restores both and abandons focus. onResume and onFetched enable; onPause disables.
     */
    public final void configureAudioForCall(Boolean enable) {
        if (enable) {
            if (!audioConfiguredForCall) {
                savedAudioMode = audioManager.getMode();
            }
            requestAudioFocus();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            if (!audioConfiguredForCall) {
                savedMicMute = audioManager.isMicrophoneMute();
            }
            audioConfiguredForCall = true;
            audioManager.setMicrophoneMute(false);
        } else {
            audioConfiguredForCall = false;
            audioManager.setMode(savedAudioMode);
            audioManager.abandonAudioFocus(null);
            audioManager.setMicrophoneMute(savedMicMute);
        }
    }

    /**
     * Counts attempts across calls; within this class it is only ever incremented.
     */
    public int downloadAttempts = 0;
    private final static int MAX_DOWNLOAD_ATTEMPTS = 5;

    /**
     * Blocking download of the bundle zip, followed by unzipping. On any exception it closes the
     * streams, deletes the partial zip, sleeps 5 s and calls itself again. It gives up once the
     * counter exceeds MAX_DOWNLOAD_ATTEMPTS: starting from 0, that is six attempts, and any later
     * call gets a single attempt. It returns true once unzip finishes without throwing.
     */
    public final boolean downloadAndUnzipContent() {
        ++downloadAttempts;
        String sourcePath = getFilesDir() + SAVE_PATH + contentName + ".zip";
        String unzipPath = getFilesDir() + SAVE_PATH + contentName + "/";
        // Spaces in contentName are encoded as %20 for the URL.
        String urlString = BASE_PATH + contentName.replace(" ", "%20") + ".zip";
        String downloadPath = urlString.replaceAll(" ", "%20");

        Log.i("VideoChat", "Savepath = " + sourcePath);
        Log.i("VideoChat", "downloadPath = " + downloadPath);
        Log.i("VideoChat", "unzipPath = " + unzipPath);
        Log.i("VideoChat", "isUnzip = " + true);

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            File file = new File(sourcePath);
            // Any old zip is deleted first, so the exists() check passes and a fresh download is
            // made.
            file.delete();
            if (!file.exists()) {
                URL url = new URL(downloadPath);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(connection.getInputStream());
                // Creates the SAVE_PATH folder before the zip is written into it.
                file.getParentFile().mkdirs();
                // Output stream to write file
                output = new FileOutputStream(file);
                connection.getContentLength();
                // Copies in 4096-byte chunks until read returns 0 or -1.
                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                }
                output.flush();
                // closing streams
                output.close();
                input.close();
                connection.disconnect();

                Log.i("VideoChat", "Called for MP3 zip file exist : " + (new File(sourcePath).exists()));
                // Unzips into the folder named by contentName; its existence is what onCreate
                // checks on later launches.
                new FileUnzipper(sourcePath, unzipPath, false).unzip();
            }
            return true;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            try {
                if (output != null) output.close();
            } catch (IOException ignored) {
            }
            try {
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
            if (connection != null) connection.disconnect();
            File zipFile = new File(sourcePath);
            zipFile.delete();

            if (downloadAttempts > MAX_DOWNLOAD_ATTEMPTS) {
                return false;
            } else {

                try {
                    // Waits 5 s before the next attempt; an interruption stops the retries and
                    // returns false.
                    Thread.sleep(5000);
                    return downloadAndUnzipContent();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Log.i("VideoChat", "crashed");
                    return false;
                }
            }
        }
    }

    /**
     * Shows the loading layout and queries the server on a worker thread, then acts on the UI
     * thread. With an active session and a token, it loads the call and the article; with an
     * active session but no token, it retries in 10 s. CANCEL_TASK shows the error overlay; no
     * session or a pending one shows a toast and closes the screen. Offline, it shows the error
     * overlay directly.
     */
    public final void fetchSessionToken(final String refId) {

        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            loadingLayout.setVisibility(View.VISIBLE);
            statusView.setText(R.string.fetching_token);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The query also fills token, sessionId, partnerName, avatarUrl, webUrl and
                    // isHtml, which the UI runnable reads next.
                    sessionState = queryCurrentSession();
                    System.out.println("devlog isSessionActive:" + sessionState);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sessionState == ACTIVE_SESSION) {
                                System.out.println("devlog token present:" + CAUtility.isValidString(token));
                                // The server reported an active session without a token, so
                                // scheduleRetryFetch tries again in 10 s.
                                if (!CAUtility.isValidString(token)) {
                                    scheduleRetryFetch();
                                    return;
                                }
                                loadingLayout.setVisibility(View.GONE);
                                cancelRetryFetch();
                                // onFetched loads the call page first; the article loads
                                // afterwards, in the form chosen by isHtml.
                                onFetched(token);
                                if (isHtml) {
                                    articleWebView.loadData(webUrl, "text/html; charset=UTF-8", null);
                                } else {
                                    articleWebView.loadUrl(webUrl);
                                }
                                refreshIcon.setVisibility(View.VISIBLE);

                                Log.d("teacherName", "teacherName is " + partnerName);
                                if (isStudent) {
                                    studentNameView.setVisibility(View.VISIBLE);
                                    studentNameView.setText("Session with " + partnerName);
                                }


                                // Avatar values starting with "avatar" are drawable resource names
                                // resolved with getIdentifier, where 0 means not found and nothing
                                // is loaded. Any other value is loaded as a URL. The
                                // circle-cropped bitmap is kept as the notification's large icon.
                                if (avatarUrl != null && avatarUrl.startsWith("avatar")) {
                                    int drawableId = getResources().getIdentifier(avatarUrl,
                                            "drawable", getPackageName());
                                    Log.d("LROFG", "imageId is " + drawableId);
                                    if (drawableId > 0) {
                                        // A Glide load started for a destroyed activity throws, so
                                        // the load is skipped once the activity has ended.
                                        if (CAUtility.isActivityDestroyed(VideoChatWithTeachers.this)) {
                                            return;
                                        }
                                        Glide.with(VideoChatWithTeachers.this)
                                                .asBitmap()
                                                .load(drawableId)
                                                .apply(RequestOptions.circleCropTransform())
                                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        if (resource != null) {
                                                            avatarBitmap = resource;
                                                        }
                                                    }

                                                });
                                    }
                                } else {
                                    if (CAUtility.isActivityDestroyed(VideoChatWithTeachers.this)) {
                                        return;
                                    }
                                    Glide.with(VideoChatWithTeachers.this)
                                            .asBitmap()
                                            .load(avatarUrl)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                    if (resource != null) {
                                                        avatarBitmap = resource;
                                                    }
                                                }
                                            });
                                }
                            } else if (sessionState == CANCEL_TASK) {
                                onFailed(null);
                            } else {
                                loadingLayout.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "No active session", Toast.LENGTH_SHORT).show();
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        }
                    });
                }
            }).start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    tokenFailedLayout.setVisibility(View.VISIBLE);
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            });
        }
    }


    /**
     * Shows the call area and starts the server check with classId.
     */
    public final void openVideoChat() {
        videoChatLayout.setVisibility(View.VISIBLE);
        fetchSessionToken(classId);
    }

    /**
     * Clears the call page's history and cache, blanks it and destroys the WebView, swallowing any
     * exception. It runs at expiry, when getRemainingTimeText reaches zero, and in onDestroy.
     */
    public final void destroyWebView() {
        try {
            videoWebView.clearHistory();
            videoWebView.clearCache(true);
            videoWebView.loadUrl("about:blank");
            videoWebView.removeAllViews();
            videoWebView.destroyDrawingCache();
            videoWebView.destroy();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On Android O and newer, it requests transient focus with voice-communication and speech
     * attributes, accepts delayed gain and ignores focus changes; older versions request transient
     * focus on the voice-call stream.
     */
    public final void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();

            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(
                            new AudioManager.OnAudioFocusChangeListener() {
                                @Override
                                public void onAudioFocusChange(int i) {
                                }
                            }).build();

            audioManager.requestAudioFocus(audioFocusRequest);

        } else {
            audioManager.requestAudioFocus(null,
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * If the system says a rationale should be shown for either permission, the dialog comes
     * first; otherwise both are requested with code 1, which onRequestPermissionsResult handles.
     */
    public final void requestMediaPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            showPermissionRationale();
        } else {
            ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                1);
        }
    }

    /**
     * Wires the header and overlay buttons; onCreate calls it only when the WebView engine is
     * supported.
     */
    public final void bindClickListeners() {

        findViewById(R.id.settingIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsPopup();
            }
        });
        // Refresh re-queries the server; a failed query leaves sessionState unchanged, and only
        // the article (not the call page) is reloaded when the session is active.
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingLayout.setVisibility(View.VISIBLE);
                statusView.setText("");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int state = queryCurrentSession();
                        if (state != CANCEL_TASK) sessionState = state;
                        System.out.println("devlog isSessionActive:" + sessionState);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                if (state == ACTIVE_SESSION) {
                                    if (isHtml) {
                                        articleWebView.loadData(webUrl, "text/html; charset=UTF-8", null);
                                    } else {
                                        articleWebView.loadUrl(webUrl);
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        // Opens the chat screen as a dialog-style overlay, only while sessionState is active and
        // the stored JSON has session_active true. A missing key throws, is caught, and nothing
        // opens.
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionState == ACTIVE_SESSION) {
                    fromChatWindow = true;
                    Intent intent;
                    if (isStudent) {
                        intent = new Intent(getApplicationContext(), CAChatWithStudent.class);
                    } else {
                        intent = new Intent(getApplicationContext(), CAChatWithTeachers.class);
                    }
                    try {
                        JSONObject sessionSuccessObj;
                        if (isStudent) {
                            sessionSuccessObj = new JSONObject(Preferences.get(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
                        } else {
                            sessionSuccessObj = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                        }
                        System.out.println("devlog sessionSuccessObj session_id:" + sessionSuccessObj.optInt("session_id"));
                        if (sessionSuccessObj.getBoolean("session_active")) {
                            Animation anim = AnimationUtils.loadAnimation(VideoChatWithTeachers.this, R.anim.fade_in);
                            anim.setDuration(300);
                            anim.setStartOffset(500);
                            // Fades in a dim backdrop after 500 ms behind the chat overlay;
                            // onResume fades it out on return.
                            findViewById(R.id.topMargin).startAnimation(anim);
                            findViewById(R.id.topMargin).setVisibility(View.VISIBLE);
                            String partnerName = sessionSuccessObj.optString("name", "Test");
                            String partnerAvatar = sessionSuccessObj.optString("avatar", "avatar_myfn");
                            sessionId = sessionSuccessObj.optInt("session_id");
                            if (isStudent) {
                                // The partner's id is studentHelloCode, unless that is this user's
                                // own code, in which case learnerHelloCode is used. Example: own
                                // code A, stored student A and learner B gives "B".
                                String studentId = sessionSuccessObj.optString("studentHelloCode");
                                String learnerId = sessionSuccessObj.optString("learnerHelloCode");
                                if (studentId.equalsIgnoreCase(Preferences.get(getApplicationContext(), "USER_HELLO_CODE", ""))) {
                                    studentId = learnerId;
                                }
                                intent.putExtra("studentId", studentId);
                            } else {
                                String teacherId = sessionSuccessObj.optString("teacher_id");
                                String teacherEmail = sessionSuccessObj.optString("teacher_email");
                                intent.putExtra("teacherId", teacherId);
                                intent.putExtra("teacherEmail", teacherEmail);
                            }

                            intent.putExtra("sessionId", sessionId);
                            intent.putExtra("avatar", partnerAvatar);
                            intent.putExtra("name", partnerName);
                            intent.putExtra("asDialog", true);
                            intent.putExtra("videoChat", true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.bottom_in_200ms, 0);
                        }
                    } catch (JSONException e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Toggles the speakerphone and mutes or unmutes the music stream with it:
        // adjustStreamVolume on Android M and newer, setStreamMute before that. The icon is
        // swapped to match the new state.
        findViewById(R.id.muteIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioManager == null) {
                    return;
                }

                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, AudioManager.FLAG_VIBRATE);
                    } else {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    }
                    ((ImageView) findViewById(R.id.muteIcon)).setImageResource(R.drawable.ic_phonelink_ring_white_24dp);
                } else {
                    audioManager.setSpeakerphoneOn(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_PLAY_SOUND);
                    } else {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    }
                    ((ImageView) findViewById(R.id.muteIcon)).setImageResource(R.drawable.ic_volume_up_white_24dp);
                }
            }
        });

        // Repeats the onCreate download flow after a failure, using the same attempt counter.
        findViewById(R.id.tryDownloadAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.downloadtryAgainLayout).setVisibility(View.GONE);
                findViewById(R.id.downloadingLayout).setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean ensured = downloadAndUnzipContent();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ensured) {
                                    if (!hasCameraAndMicPermission()) {
                                        requestMediaPermissions();
                                    } else {
                                        openVideoChat();
                                    }
                                    findViewById(R.id.downloadLayout).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.downloadtryAgainLayout).setVisibility(View.VISIBLE);
                                    findViewById(R.id.downloadingLayout).setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Setting up Screen Name
     */
    @Override
    public void onAttachedToWindow() {
        // Reports this screen to analytics once the window is attached.
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Back never closes the screen directly: it dismisses a quit dialog that is showing, or opens
     * one.
     */
    @Override
    public void onBackPressed() {
        try {
            if (quitDialog != null && quitDialog.isShowing()) {
                quitDialog.dismiss();
            } else {
                showQuitDialog();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Handling Permissions grant results
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Counts as granted only when results are present and every one is PERMISSION_GRANTED; an
        // empty result array, as from a cancelled request, counts as denied and brings the
        // rationale back.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted = granted && (result == PackageManager.PERMISSION_GRANTED);
            }

            if (granted) {
                openVideoChat();
            } else {
                showPermissionRationale();
            }
        }
    }

    /**
     * Tells the page to resume, unless the user is coming back from the chat overlay; in that case
     * the backdrop fades out over 100 ms and is hidden at the end. Then it clears fromChatWindow
     * and puts audio back into call mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        isStopped = false;
        Log.i("TimerTesting", "on resume isFromChatWindow = " + fromChatWindow);
        if (!fromChatWindow) {
            videoWebView.loadUrl("javascript:onResume();");
        } else {
            if (findViewById(R.id.topMargin).getVisibility() == View.VISIBLE) {
                Animation animOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                animOut.setDuration(100);
                animOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.topMargin).clearAnimation();
                        findViewById(R.id.topMargin).setVisibility(View.GONE);
                    }
                });
                findViewById(R.id.topMargin).startAnimation(animOut);
                findViewById(R.id.topMargin).setVisibility(View.VISIBLE);
            }
        }
        fromChatWindow = false;
        configureAudioForCall(true);
    }


    /**
     * Stops the countdown, the pending token retry and both question timers, then destroys the
     * call WebView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopVideoTimer();
        cancelRetryFetch();
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
        if (connectTimeoutTimer != null) {
            connectTimeoutTimer.cancel();
            connectTimeoutTimer = null;
        }
        destroyWebView();
    }

    /**
     * Loads the unzipped call page with the token and sessionId as query values, for example
     * ".../video.html?token=abc&class=42" for token "abc" and session 42. It then shows the call
     * controls, starts the question timer (once) and configures audio.
     */
    @Override
    public void onFetched(String fetchedToken) {
        System.out.println("devlog onFetched");
        tokenTask = null;

        loadingLayout.setVisibility(View.GONE);
        token = fetchedToken;

        String baseUrl = "file://" + getFilesDir() + SAVE_PATH + contentName;

        videoWebView.loadUrl(baseUrl + "/video.html" + "?token=" + fetchedToken + "&class=" + sessionId);
        videoChatLayout.setVisibility(View.VISIBLE);
        chatButton.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.myStatus)).setText("Connected");
        startQuestionTimer();
        configureAudioForCall(true);
    }


    /**
     * The exception is not inspected; every failure shows the same error overlay and toast.
     */
    @Override
    public void onFailed(Throwable exception) {
        loadingLayout.setVisibility(View.GONE);
        tokenFailedLayout.setVisibility(View.VISIBLE);
        Toast.makeText(this, "Please connect to the internet", Toast.LENGTH_LONG).show();
    }

    /**
     * Same overlay as onFailed, and also marks the status as unavailable.
     */
    @Override
    public void onExistenceStatusCheckError(Throwable exception) {
        loadingLayout.setVisibility(View.GONE);
        tokenFailedLayout.setVisibility(View.VISIBLE);
        statusAvailable = false;
        Toast.makeText(this, "Please connect to the internet", Toast.LENGTH_LONG).show();
    }

    /**
     * Copies classId to a local before the null check, then re-runs the server check.
     */
    @Override
    public void onStatusAvailable(Boolean status) {
        statusAvailable = status;
        loadingLayout.setVisibility(View.GONE);
        String currentClassId = classId;
        if (currentClassId != null) {
            fetchSessionToken(currentClassId);
        }
    }

    /**
     * Stops any running timer pulse, tells the page to pause unless the chat overlay is opening,
     * and restores the saved audio mode and mute state.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("TimerTesting", "onpause called");
        try {
            timerText.clearAnimation();
        } catch (Exception e) {/**/}
        if (!fromChatWindow) {
            videoWebView.loadUrl("javascript:onPause();");
        }
        configureAudioForCall(false);
    }

    public AlertDialog quitDialog;
    public AudioManager audioManager = null;

    /**
     * Resets remainingTimeSec. Unless the user is returning from chat, it stops the role's tracker
     * service, cancels its notification (the same ids the countdown uses) and refreshes
     * sessionState in the background. Both receivers are registered on every start, paired with
     * onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        remainingTimeSec = 0;
        if (!fromChatWindow) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (isStudent) {
                stopService(new Intent(this, com.SyleNex.student.CAStudentSessionTrackerService.class).addCategory("CAStudentSessionTrackerService"));
                mNotificationManager.cancel(98282);
            } else {
                stopService(new Intent(this, com.SyleNex.teachers.CATeacherSessionTrackerService.class).addCategory("CATeacherSessionTrackerService"));
                mNotificationManager.cancel(98239);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sessionState = queryCurrentSession();
                }
            }).start();
        }
        if (replyReceiver == null) {
            replyReceiver = new ReplyAvailableReceiver();
        }
        IntentFilter filter = new IntentFilter();
        if (isStudent) {
            filter.addAction("REPLY_AVAILABLE");
        } else {
            filter.addAction("REPLY_AVAILABLE");
        }
        registerReceiver(replyReceiver, filter);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Replies receiver on helpline chatwindow
     */
    public class ReplyAvailableReceiver extends BroadcastReceiver {
        /**
         * Sets "showMessage" in the ordered broadcast's result extras so the sender can see it was
         * handled, then opens chat through a simulated chat-button click, which does nothing
         * unless the session is active.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = getResultExtras(true); // Get the whole extras bundle
            if (extras != null) {
                extras.putBoolean("showMessage", true); // Inform the orderedBroadcast that we "handled" the message
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                chatButton.callOnClick();
            } else {
                chatButton.performClick();
            }
        }

    }

    /**
     * Unregisters what onStart registered. isVisible is cleared so the connectivity broadcast
     * delivered at the next registration (CONNECTIVITY_ACTION is sticky) is ignored. For an active
     * session that is not going to chat, the role's tracker service is started with the partner's
     * name and avatar.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(replyReceiver);
        unregisterReceiver(connectivityReceiver);
        isVisible = false;
        isStopped = true;
        if (sessionState == ACTIVE_SESSION && !fromChatWindow) {
            // When CAUtility.isOreo() is true, the service is started as a foreground service;
            // otherwise startService is used.
            if (CAUtility.isOreo()) {
                if (isStudent) {
                    startForegroundService(new Intent(this, com.SyleNex.student.CAStudentSessionTrackerService.class).addCategory("CAStudentSessionTrackerService").putExtra("studentName", partnerName).putExtra("studentImage", avatarUrl));
                } else {
                    startForegroundService(new Intent(this, com.SyleNex.teachers.CATeacherSessionTrackerService.class).addCategory("CATeacherSessionTrackerService").putExtra("teacherName", partnerName).putExtra("teacherImage", avatarUrl));
                }
            } else {
                if (isStudent) {
                    startService(new Intent(this, com.SyleNex.student.CAStudentSessionTrackerService.class).addCategory("CAStudentSessionTrackerService").putExtra("studentName", partnerName).putExtra("studentImage", avatarUrl));
                } else {
                    startService(new Intent(this, com.SyleNex.teachers.CATeacherSessionTrackerService.class).addCategory("CATeacherSessionTrackerService").putExtra("teacherName", partnerName).putExtra("teacherImage", avatarUrl));
                }
            }
        }
    }

    /**
     * When the user leaves, for example with the home key, it posts a remaining-time notification
     * for an active session. onStop has not run yet, so isStopped is still false and
     * showNotification proceeds. The label shows ttl minus 2, because getRemainingTimeText
     * decrements again: ttl 90 gives 89, then 88, shown as "01:28".
     */
    @Override
    public void onUserLeaveHint() {
        Log.i("NotificationTesting", "onUserLeaveHint remainingTimeinSec = " + remainingTimeSec);
        super.onUserLeaveHint();
        if (sessionState == ACTIVE_SESSION) {
            try {
                JSONObject sessionData;
                if (isStudent) {
                    sessionData = new JSONObject(Preferences.get(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
                } else {
                    sessionData = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                }
                sessionObject = sessionData;
                remainingTimeSec = sessionData.getInt("ttl") - 1;
                if (isStudent) {
                    showNotification(98282, "Session with " + partnerName + " is active", "Remaining time : " + getRemainingTimeText());
                } else {
                    showNotification(98239, "Session with " + partnerName + " is active", "Remaining time : " + getRemainingTimeText());
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tints the first menu icon blue and sets the second item's toggle icon to match the
     * speakerphone state. Mute reuses the mute icon's click handler, and refresh re-runs the
     * server check. MenuPopupHelper is used so the icons are shown.
     */
    public final void showSettingsPopup() {
        final PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.settingIcon));
        //inflating menu from xml resource
        popupMenu.inflate(R.menu.video_chat_with_teacher_menu);
        Drawable drawableWhatsapp = popupMenu.getMenu().getItem(0).getIcon();
        // mutate() gives this menu item its own drawable state, so the tint does not leak to other
        // users of the same resource.
        drawableWhatsapp.mutate();
        drawableWhatsapp.setColorFilter(ContextCompat.getColor(this, R.color.ca_blue), PorterDuff.Mode.SRC_IN);

        //Toggle icon setting
        try {
            if (audioManager != null) {
                MenuItem item = popupMenu.getMenu().getItem(1);
                if (audioManager.isSpeakerphoneOn()) {
                    item.setIcon(R.drawable.toggle_on);
                } else {
                    item.setIcon(R.drawable.toggle_off);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //adding click listener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popupMenu.dismiss();
                int itemId = item.getItemId();
                if (itemId == R.id.mute) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        findViewById(R.id.muteIcon).callOnClick();
                    } else {
                        findViewById(R.id.muteIcon).performClick();
                    }
                } else if (itemId == R.id.refresh) {
                    fetchSessionToken(classId);
                }
                return false;
            }
        });

        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(this, (MenuBuilder) popupMenu.getMenu(), findViewById(R.id.settingIcon));
        menuPopupHelper.setForceShowIcon(true);
        if (!CAUtility.isActivityDestroyed(this))
            menuPopupHelper.show();


    }

    /**
     * Resumes or pauses the call page as connectivity changes. The first delivery after each
     * registration only sets isVisible, which skips the sticky broadcast that arrives on register.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (isVisible) {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    videoWebView.loadUrl("javascript:onResume();");
                } else {
                    videoWebView.loadUrl("javascript:onPause();");
                }
            }
            isVisible = true;
        }
    };

    /**
     * Non-cancelable explanation dialog; accepting requests both permissions again, or opens the
     * call if they were granted meanwhile.
     */
    public final void showPermissionRationale() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.perm_camera_why_we_need_message);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!hasCameraAndMicPermission()) {
                    ActivityCompat.requestPermissions(
                        VideoChatWithTeachers.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                        1);
                } else {
                    openVideoChat();
                }
            }
        });

        builder.create();

        if (!CAUtility.isActivityDestroyed(this))
            builder.show();
    }

    /**
     * Cancels any earlier retry first, so at most one is pending, then posts a new one on the main
     * looper after 10 s.
     */
    public final void scheduleRetryFetch() {
        cancelRetryFetch();
        retryFetchHandler = new Handler(getMainLooper());
        retryFetchHandler.postDelayed(retryFetchRunnable, 10000);
    }

    /**
     * Removes the pending retry and drops the handler; it is safe to call when none is scheduled.
     */
    public final void cancelRetryFetch() {
        if (retryFetchHandler != null) {
            retryFetchHandler.removeCallbacks(retryFetchRunnable);
            retryFetchHandler = null;
        }
    }

    /**
     * Re-runs the server check only while no token has arrived; because fetchSessionToken
     * schedules another retry on a tokenless answer, this repeats every 10 s.
     */
    public Runnable retryFetchRunnable = new Runnable() {
        @Override
        public void run() {
            if (CAUtility.isValidString(token)) return;
            fetchSessionToken("");
        }
    };

    public Handler retryFetchHandler;

    public Bitmap avatarBitmap;

    /**
     * Posts or updates a high-priority notification that reopens this screen with session extras
     * read from the stored JSON. Both roles use the teacher key names, and "isOldSession" is true
     * when session_active is false. The builder is reused with setOnlyAlertOnce, so the per-second
     * updates do not alert again. Creating a channel that already exists only updates it.
     */
    public void showNotification(int notificationId, String title, String text) {
        if (isStopped && !fromChatWindow) return;
        Intent intent = new Intent(this, VideoChatWithTeachers.class);
        try {
            JSONObject sessionSuccessObj;
            if (isStudent) {
                sessionSuccessObj = new JSONObject(Preferences.get(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
            } else {
                sessionSuccessObj = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
            }
            boolean isSessionActive = sessionSuccessObj.getBoolean("session_active");
            String partnerId = sessionSuccessObj.optString("teacher_id");
            String partnerEmail = sessionSuccessObj.optString("teacher_email");
            String partnerName = sessionSuccessObj.optString("name", "Test");
            String partnerAvatar = sessionSuccessObj.optString("avatar", "avatar_myfn");
            sessionId = sessionSuccessObj.optInt("session_id");

            intent.putExtra("teacherId", partnerId);
            intent.putExtra("teacherEmail", partnerEmail);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("avatar", partnerAvatar);
            intent.putExtra("name", partnerName);
            intent.putExtra("isStudent", isStudent);

            // If the stored JSON cannot be read, only the extras set before the failure are kept;
            // "callFromNotification" is always added.
            intent.putExtra("isOldSession", !isSessionActive);
            intent.putExtra("isStudent", isStudent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }

        }
        intent.putExtra("callFromNotification", true);

        // The request code is the notification id, and FLAG_CANCEL_CURRENT replaces the previous
        // PendingIntent, so each tap carries the latest extras; the intent is opened on top of a
        // task stack built from this activity's declared parents.
        PendingIntent resultPendingIntent =
                TaskStackBuilder.create(this)
                        .addParentStack(VideoChatWithTeachers.class)
                        .addNextIntent(intent)
                        .getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap icon = avatarBitmap;
        // Falls back to the launcher icon until the avatar bitmap has loaded.
        if (icon == null) {
            icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        }

        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        }
        notificationBuilder
                .setContentTitle(title)
                .setContentText(text)
                .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(icon)
                .setContentIntent(resultPendingIntent)
                .setOnlyAlertOnce(true)
                .setLights(Color.GREEN, 1000, 1000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        notificationBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(CAUtility.notificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, "Hello english helpline"));
        }
        mNotificationManager.notify(notificationId, notificationBuilder.build());
    }

    public NotificationCompat.Builder notificationBuilder;
    private static final String NOTIFICATION_CHANNEL_ID = "Other";

    /**
     * Animates 0 to 500 over sessionDurationMs and shows val / 5 as a 0–100 progress, so at 150 s
     * the value 250 shows 50. connectTimeoutTimer clears questionActive on the UI thread after
     * sessionDurationMs minus elapsedMs, which is 300000 ms here because elapsedMs was just reset.
     */
    public final void startQuestionTimer() {
        if (timerStarted) return;
        timerStarted = true;
        questionTimeoutMs = sessionDurationMs - 3000;
        questionTimerAnimator = null;
        questionTimerAnimator = ValueAnimator.ofInt(0, 100 * 5);
        questionTimerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                questionTimerCircle.setProgress(val / 5);
            }
        });
        questionTimerAnimator.setDuration(sessionDurationMs);
        questionTimerAnimator.start();
        questionTimerCircle.setVisibility(View.VISIBLE);
        elapsedMs = 0;
        questionActive = true;
        if (connectTimeoutTimer != null) {
            connectTimeoutTimer.cancel();
            connectTimeoutTimer = null;
        }
        connectTimeoutTimer = new Timer();
        connectTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (questionActive) {
                            questionActive = false;
                        }
                    }
                });
            }
        }, sessionDurationMs - elapsedMs);

        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }

        // Adds 50 ms every 50 ms on the Timer's own thread, starting immediately.
        elapsedTimer = new Timer();
        elapsedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedMs = elapsedMs + 50;
            }
        }, 0, 50);
    }

    /**
     * Shows the connecting overlay with both participants' names, roles, cities and photos; it
     * returns at once if the overlay is already visible. If this user's hello code matches
     * studentHelloCode (with "NA" as fallback), the student fields fill the "my" side; otherwise
     * the learner fields do.
     */
    public final void showPartnerInfo(JSONObject data) {
        final RelativeLayout loadingAnim = (RelativeLayout) findViewById(R.id.loadingAnimationScreen);
        final View line1 = (View) findViewById(R.id.line1);
        final RelativeLayout centerCircleContianer = (RelativeLayout) findViewById(R.id.centerCircleContianer);
        final RelativeLayout centerCircle = (RelativeLayout) findViewById(R.id.centerCircle);
        final LinearLayout myLayout = (LinearLayout) findViewById(R.id.myLayout);
        final LinearLayout friendLayout = (LinearLayout) findViewById(R.id.friendLayout);
        final View gradient1 = (View) findViewById(R.id.gradient1);
        final View gradient2 = (View) findViewById(R.id.gradient2);
        if (loadingAnim.getVisibility() == View.VISIBLE) return;
        try {
            // Without studentHelloCode no text is filled, but the animations below still run; a
            // missing key ends the filling through the catch.
            if (data.has("studentHelloCode")) {
                if (data.getString("studentHelloCode").equalsIgnoreCase(Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "NA"))) {
                    ((TextView) findViewById(R.id.myName)).setText(toTitleCase(data.getString("studentName")));
                    ((TextView) findViewById(R.id.myDesignation)).setText(data.getString("studentDesignation"));
                    ((TextView) findViewById(R.id.myLocation)).setText(data.getString("studentCity"));
                    ((TextView) findViewById(R.id.friendName)).setText(toTitleCase(data.getString("learnerName")));
                    ((TextView) findViewById(R.id.friendDesignation)).setText(data.getString("learnerDesignation"));
                    ((TextView) findViewById(R.id.friendLocation)).setText(data.getString("learnerCity"));
                    // An empty or blank designation hides its line instead of leaving a gap.
                    if (data.getString("learnerDesignation").trim().equalsIgnoreCase("")) {
                        ((TextView) findViewById(R.id.friendDesignation)).setVisibility(View.GONE);
                    }
                    if (data.getString("studentDesignation").trim().equalsIgnoreCase("")) {
                        ((TextView) findViewById(R.id.myDesignation)).setVisibility(View.GONE);
                    }
                    Glide.with(getApplicationContext()).load(data.getString("studentImage")).apply(RequestOptions.circleCropTransform()).into((RoundedImageView) findViewById(R.id.myImageLogo));
                    Glide.with(getApplicationContext()).load(data.getString("learnerImage")).apply(RequestOptions.circleCropTransform()).into((RoundedImageView) findViewById(R.id.friendImageLogo));
                } else {
                    ((TextView) findViewById(R.id.myName)).setText(toTitleCase(data.getString("learnerName")));
                    ((TextView) findViewById(R.id.myDesignation)).setText(data.getString("learnerDesignation"));
                    ((TextView) findViewById(R.id.myLocation)).setText(data.getString("learnerCity"));
                    ((TextView) findViewById(R.id.friendName)).setText(toTitleCase(data.getString("studentName")));
                    ((TextView) findViewById(R.id.friendDesignation)).setText(data.getString("studentDesignation"));
                    ((TextView) findViewById(R.id.friendLocation)).setText(data.getString("studentCity"));
                    if (data.getString("learnerDesignation").trim().equalsIgnoreCase("")) {
                        ((TextView) findViewById(R.id.myDesignation)).setVisibility(View.GONE);
                    }
                    if (data.getString("studentDesignation").trim().equalsIgnoreCase("")) {
                        ((TextView) findViewById(R.id.friendDesignation)).setVisibility(View.GONE);
                    }
                    Glide.with(getApplicationContext()).load(data.getString("learnerImage")).apply(RequestOptions.circleCropTransform()).into((RoundedImageView) findViewById(R.id.myImageLogo));
                    Glide.with(getApplicationContext()).load(data.getString("studentImage")).apply(RequestOptions.circleCropTransform()).into((RoundedImageView) findViewById(R.id.friendImageLogo));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Animation chain: the centre circle scales in over 300 ms, then the line grows
        // horizontally for 300 ms, then the two sides slide in from opposite screen edges in 200
        // ms while the circle pulses.
        ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // line1
                ScaleAnimation anim = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(300);
                anim.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TranslateAnimation anim = new TranslateAnim(-(int) (screenWidthDp * density), 0, 0, 0);
                        anim.setDuration(200);
                        myLayout.startAnimation(anim);
                        myLayout.setVisibility(View.VISIBLE);
                        TranslateAnimation anim2 = new TranslateAnim((int) (screenWidthDp * density), 0, 0, 0);
                        anim2.setDuration(200);
                        friendLayout.startAnimation(anim2);
                        friendLayout.setVisibility(View.VISIBLE);
                        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                        centerCircle.startAnimation(myAnim);
                    }
                });
                line1.startAnimation(anim);
                line1.setVisibility(View.VISIBLE);
            }
        });
        centerCircleContianer.startAnimation(anim);
        centerCircleContianer.setVisibility(View.VISIBLE);
        // Two gradients fade in opposite directions, 1 s each way, repeating without end, to give
        // a cross-fade.
        AlphaAnimation animAlpha = new AlphaAnimation(0, 1);
        animAlpha.setDuration(1000);
        animAlpha.setRepeatCount(Animation.INFINITE);
        animAlpha.setRepeatMode(Animation.REVERSE);
        gradient1.startAnimation(animAlpha);
        AlphaAnimation animAlpha2 = new AlphaAnimation(1, 0);
        animAlpha2.setDuration(1000);
        animAlpha2.setRepeatCount(Animation.INFINITE);
        animAlpha2.setRepeatMode(Animation.REVERSE);
        gradient2.startAnimation(animAlpha2);

        loadingAnim.setVisibility(View.VISIBLE);

        // An empty listener makes the overlay consume taps; for students, connected() later hides
        // it, and close goes through the quit dialog.
        loadingAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.closeLoading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Blocking POST to "getActiveSessionIfAny". Students send their hello code and "student_chat";
     * teachers send their user id as "email" and "teacher"; both send "gcmId". An IOException
     * returns null (CANCEL_TASK). An unparsable response or one without "success" returns ""
     * (NO_SESSION). Otherwise it returns the raw "session_active" value after updating state for
     * that case.
     */
    public String teacherChatSessionState(Context context) {
        Log.d("teacherChatSessionState", "Inside videChatWithTeachers: " + isStudent);
        ArrayList<CAServerParameter> postParameters = new ArrayList<>();
        if (isStudent) {
            postParameters.add(new CAServerParameter("helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "NA")));
            postParameters.add(new CAServerParameter("student_chat", "true"));
        } else {
            postParameters.add(new CAServerParameter("email", UserEarning.getUserId(context)));
            postParameters.add(new CAServerParameter("teacher", "true"));
        }
        postParameters.add(new CAServerParameter("gcmId", Preferences.get(context, "GCM_REG_ID", "NA")));
        String response = "{}";
        try {
            response = CAServerInterface.callPHPActionSync(context, "getActiveSessionIfAny", postParameters);
            System.out.println("devlog response length:" + (response == null ? 0 : response.length()));
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
            return null;
        }
        JSONObject result = new JSONObject();
        try {
            result = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result.has("success")) {
            try {
                JSONObject resultObj = result.getJSONObject("success");
                String sessionActive = resultObj.optString("session_active");
                // Pending: only the first entry of "data" is kept, in the static fields.
                if ("pending".equalsIgnoreCase(sessionActive)) {
                    JSONArray pendingArray = resultObj.optJSONArray("data");
                    if (pendingArray != null) {
                        sessionStartTime = pendingArray.optJSONObject(0).optString("startTime");
                        pendingObject = pendingArray.optJSONObject(0);
                    }
                } else if ("true".equalsIgnoreCase(sessionActive)) {
                    token = resultObj.optString("token");
                    sessionId = resultObj.optInt("session_id");
                    partnerName = resultObj.optString("name", "TestName");
                    avatarUrl = resultObj.optString("avatar", "avatar_myfn");
                    String videoId = resultObj.optString("videoId");
                    webUrl = resultObj.optString("url");
                    isHtml = resultObj.optBoolean("isHTML");
                    if (isStudent) {
                        JSONObject sessionSuccessObj = resultObj;
                        Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", sessionSuccessObj.toString());
                        String studentId = resultObj.optString("studentHelloCode");
                        String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
                        String sessTime = resultObj.optString("startTime");
                        if (!studentId.equalsIgnoreCase(helloCode)) {
                            Log.d("Popup", "update 2 ");
                            StudentSessionInfo.update(null, sessionId, studentId, sessTime, 0, "active", partnerName, avatarUrl, -1, 0, true,"");
                        }
                        if (!pageConnected) {
                            // This method runs on a worker thread, so the overlay is posted to the
                            // UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPartnerInfo(resultObj);
                                }
                            });
                        }
                    } else {
                        String teacherId = resultObj.optString("teacher_id");
                        String teacherEmail = resultObj.optString("teacher_email");
                        int time = resultObj.optInt("ttl");
                        int topicId = resultObj.optInt("topicId");
                        String topicName = resultObj.optString("topicName");
                        String startTime = resultObj.optString("startTime");
                        TeacherSessionInfo.update(null, sessionId, teacherId, teacherEmail, startTime, topicId, "active", partnerName, avatarUrl, -1, time, true, topicName,"");
                        System.out.println("devlog defaultWebUrl:" + webUrl + "/" + isHtml);
                        JSONObject sessionObject = new JSONObject();
                        sessionObject.put("session_id", sessionId);
                        sessionObject.put("ttl", time);
                        sessionObject.put("teacher_id", teacherId);
                        sessionObject.put("teacher_email", teacherEmail);
                        sessionObject.put("session_active", true);
                        sessionObject.put("name", partnerName);
                        sessionObject.put("avatar", avatarUrl);
                        sessionObject.put("topicName", topicName);
                        sessionObject.put("videoId", videoId);
                        sessionObject.put("url", webUrl);
                        sessionObject.put("token", token);
                        sessionObject.put("isHtml", isHtml);
                        sessionObject.put("startTime", startTime);
                        Preferences.put(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", sessionObject.toString());
                        Preferences.put(context, "CHECK_FOR_PENDING_SESSION", "{}");
                    }
                } else {
                    // NO_SESSION
                    if (isStudent) {
                        JSONObject sessionData = new JSONObject(Preferences.get(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
                        if (StudentSessionInfo.getUnratedSession(null, -1) != null) {
                            Preferences.put(getApplicationContext(), "RATE_STUDENT_SESSION", true);
                        }
                        sessionData.put("session_active", false);
                        Preferences.put(getApplicationContext(), "IS_STUDENT_CHAT_SESSION_STARTED", false);
                        Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", sessionData.toString());
                    } else {
                        Preferences.put(context, "CHECK_FOR_PENDING_SESSION", "{}");
                        JSONObject sessionData = new JSONObject(Preferences.get(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                        sessionData.put("session_active", false);

                        if (TeacherSessionInfo.getUnratedSession(null, -1) != null) {
                            Preferences.put(context, "RATE_TEACHER_SESSION", true);
                        }
                        Preferences.put(context, "IS_TEACHER_CHAT_SESSION_STARTED", false);
                        Preferences.put(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", sessionData.toString());
                    }
                }
                return sessionActive;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Replaces any running countdown with a fresh HandlerThread and posts the first tick at once,
     * so the label updates without waiting a second.
     */
    public final void startVideoTimer() {
        stopVideoTimer();
        videoTimeThread = new HandlerThread("videoTimeHandlerThread");
        videoTimeThread.start();
        videoTimeHandler = new Handler(videoTimeThread.getLooper());
        videoTimeHandler.post(countdownRunnable);
    }

    /**
     * Removes queued ticks, then interrupts and quits the thread; nulling the fields makes a tick
     * already running exit at its first check or skip its repost.
     */
    public final void stopVideoTimer() {
        try {
            if (videoTimeHandler != null) {
                videoTimeHandler.removeCallbacks(countdownRunnable);
                videoTimeHandler = null;
            }
            if (videoTimeThread != null) {
                videoTimeThread.interrupt();
                videoTimeThread.quit();
                videoTimeThread = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decrements remainingTimeSec and formats it as mm:ss, for example 61 becomes 60, shown as
     * "01:00". At zero or below, it destroys the call page, marks sessionObject inactive in
     * storage and returns "Time over". An exception, such as a null sessionObject, returns "".
     */
    public final String getRemainingTimeText() {
        try {
            --remainingTimeSec;
            int sec = 0;
            int min = 0;
            if (remainingTimeSec <= 0) {
                //Time over.
                destroyWebView();
                sessionObject.put("session_active", false);
                if (isStudent) {
                    Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", sessionObject.toString());
                } else {
                    Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", sessionObject.toString());
                }
                return "Time over";
            } else if (remainingTimeSec > 0) {
                sec = remainingTimeSec % 60;
                min = (remainingTimeSec / 60) % 60;
                String s = min + "";
                String sec1 = sec + "";
                if (sec < 10) {
                    sec1 = "0" + sec1;
                }
                if (min < 10) {
                    s = "0" + s;
                }
                String after = s + ":" + sec1;
                return after;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Additional API Communication methods for JavaScript
     */

    public class WebBrowserJSInterface {
        /**
         * Bridge methods run on a WebView background thread, not the UI thread. The first
         * connected() starts the countdown; for students, a main-looper handler hides the overlay
         * and calls the page's isStudent() and zoomIn() 20 ms later.
         */
        @JavascriptInterface
        public void connected() {
            Log.i("TimerTesting", "connected called");
            if (!pageConnected) {
                startVideoTimer();
                pageConnected = true;
                if (isStudent) {
                    Handler mHandler = new Handler(VideoChatWithTeachers.this.getMainLooper());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.friendStatus)).setText("Connected");
                            findViewById(R.id.loadingAnimationScreen).setVisibility(View.GONE);
                            videoWebView.loadUrl("javascript:isStudent()");
                            videoWebView.loadUrl("javascript:zoomIn()");
                        }
                    }, 20);
                }
            }
        }

        /**
         * Stops the countdown; the stored ttl keeps its last value, so the next connected()
         * resumes counting from there.
         */
        @JavascriptInterface
        public void disconnected() {
            stopVideoTimer();
            Log.i("TimerTesting", "disconnected called");
            pageConnected = false;
        }

        /**
         * fetchSessionToken touches views, so the re-check is posted to the UI thread.
         */
        @JavascriptInterface
        public void connectionError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchSessionToken(classId);
                }
            });
        }

        /**
         * The page can close the screen directly, without the quit dialog.
         */
        @JavascriptInterface
        public void goBack() {
            VideoChatWithTeachers.this.finish();
            VideoChatWithTeachers.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

    }

    /**
     * Builds a new quit dialog on each back press. "No" only cancels it. "Yes" marks the stored
     * session for the current role inactive, flags a rating when an unrated session exists, and
     * closes the screen.
     */
    public final void showQuitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.alert_dialog, null);
            TextView tvNegative = (TextView) view.findViewById(R.id.negativeButton);
            TextView tvPositive = (TextView) view.findViewById(R.id.positiveButton);
            tvPositive.setTextColor(ContextCompat.getColor(this, R.color.ca_green));
            tvNegative.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
            TextView title = (TextView) view.findViewById(R.id.titleText);
            String content = getString(R.string.quit_session);
            tvPositive.setText("YES");
            title.setText(content);
            builder.setView(view);

            builder.setInverseBackgroundForced(true);

            quitDialog = builder.create();

            tvNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitDialog.cancel();
                }
            });

            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    quitDialog.dismiss();
                    // Leaving ends the class here: it is no longer active, and an unrated one waits for its rating.
                    try {
                        String key = isStudent ? "STUDENT_CHAT_SESSION_ACTIVE_DATA" : "TEACHER_CHAT_SESSION_ACTIVE_DATA";
                        Preferences.put(getApplicationContext(), key, new JSONObject(Preferences.get(getApplicationContext(), key, "{}")).put("session_active", false).toString());
                        if (isStudent ? StudentSessionInfo.getUnratedSession(null, -1) != null : TeacherSessionInfo.getUnratedSession(null, -1) != null) {
                            Preferences.put(getApplicationContext(), isStudent ? "RATE_STUDENT_SESSION" : "RATE_TEACHER_SESSION", true);
                        }
                    } catch (JSONException e) {
                        CAUtility.printStackTrace(e);
                    }
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });

            if (!CAUtility.isActivityDestroyed(VideoChatWithTeachers.this)) {

                quitDialog.show();

            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Whole minutes between two "yyyy-MM-dd HH:mm:ss" strings, truncated: 10:00:00 to 10:45:30 on
     * the same day gives "45 minutes". An unparsable value counts as 0.
     */
    public static String getDuration(String startTime, String endTime) {
        long duration = getTimeInMills(endTime) - getTimeInMills(startTime);
        return TimeUnit.MILLISECONDS.toMinutes(duration) + " minutes";
    }

    /**
     * Formats as yyyy-MM-dd in the device's default time zone.
     */
    public static String getFormattedDate(long timeInMillis) {
        Date date = new Date();
        date.setTime(timeInMillis);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; a parse failure returns 0.
     */
    public static long getTimeInMills(String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date;
        try {
            date = format.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        if (date != null) {
            return date.getTime();
        }
        return 0;
    }

    /**
     * Title-cases the first character after each space character and leaves the others unchanged:
     * "hello world" gives "Hello World", and "eNGLISH class" gives "ENGLISH Class". Null gives "".
     */
    public static String toTitleCase(String str) {

        if (str == null) {
            return "";
        }

        boolean space = true;
        StringBuilder builder = new StringBuilder();
        char[] charArray = str.toCharArray();
        final int length = charArray.length;

        for (int i = 0; i < length; i++) {
            char ch = charArray[i];
            if (Character.isSpaceChar(ch)) {
                space = true;
            } else if (space) {
                ch = Character.toTitleCase(ch);
                space = false;
            }
            builder.append(ch);
        }

        return builder.toString();
    }

    /**
     * Plays a 200 ms pulse on the timer label and clears it at the end; the countdown calls it
     * once per second during the last 10 seconds.
     */
    public final void pulseTimerLabel() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
        anim.setDuration(200);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("PulseAnimation","1");
                timerText.clearAnimation();
            }
        });
        timerText.startAnimation(anim);
    }

}
