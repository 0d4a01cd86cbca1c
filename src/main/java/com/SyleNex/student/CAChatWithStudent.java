/*
 * Runs a chat screen for one tutoring session with a student: it shows the session's messages and
 * lets the user send text or hold-to-record voice notes while a countdown shows the session's
 * remaining time. Messages come from the local ChatStudent store. If the store has none for the
 * session, server history is fetched and stored first. Each list load runs sessionFetchTask on a
 * worker thread held in uploadThread, then hands the rows to a CAChatStudentAdapter on the UI
 * thread. Sends go through ChatUploadTask, which calls CAChatStudentUploader and on success starts
 * a new sessionFetchTask. The countdown runs on a HandlerThread and keeps its state as the "ttl"
 * and "session_active" keys of the JSON preference STUDENT_CHAT_SESSION_ACTIVE_DATA. onStart and
 * onStop hand the countdown back and forth with CAStudentSessionTrackerService and register or
 * unregister the broadcast receiver.
 */
package com.SyleNex.student;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CAEditText;
import com.SyleNex.common.views.CAZoomImageView;
import com.SyleNex.common.views.MP3AudioRecorder;
import com.SyleNex.common.views.WavAudioRecorder;
import com.SyleNex.database.entity.ChatStudent;
import com.SyleNex.database.entity.StudentSessionInfo;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.teachers.VideoChatWithTeachers;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's playback and feedback listener, so the list rows drive the single shared
 * playbackPlayer and report ratings back here.
 */
public class CAChatWithStudent extends CAActivity implements CAChatStudentAdapter.MediaPlaybackEventListener, CAChatStudentAdapter.OnFeedbackSubmitListener {
    /**
     * Counts milliseconds despite its name: each RecordingTimerTask tick adds 1000 and the label
     * divides by 1000. The release handler treats a value of 0 or less as "nothing recorded yet"
     * and discards the clip.
     */
    public int recordingSeconds = 0;
    /**
     * Set in onCreate from the CPU architecture. It picks MP3AudioRecorder with a .mp3 file, or
     * WavAudioRecorder with a .wav file.
     */
    public boolean useMp3 = false; // choose MP3 or WAV
    public AudioRecord audioRecord = null;
    public WavAudioRecorder wavRecorder = null;
    public String recordingPath = null;
    public Thread recordingThread = null;
    public int bufferSize = 1024;
    public int bytesPerSample = 2;
    public int recordedBytes = 0;
    public int elapsedCount = 0;
    /**
     * When true, playback progress and completion update playbackSeekBar and playIcon directly.
     * When false, they go to chatAdapter.
     */
    public boolean playingAudio;
    /**
     * The clip waiting to be sent. Discard paths set it to null before finishRecording, because
     * stopRecordingAudio sends only a non-null, existing, non-empty file. onChatUploaded also
     * clears it.
     */
    public File audioFile;
    public CAEditText messageInput;
    public RelativeLayout sendButtonLayout, fullImageLayout, bottomBar;
    public View recordingLayout, recordingLayoutContainer, progressLayout, topMarginView;
    public TextView recordingTimerText, charCountText, timerText;
    public View waveView;
    public View micRedView;
    public View textMessageLayout;
    public ImageView micIcon, playIcon, studentImageView;
    public ListView messageList;
    /**
     * recordingTimer drives the seconds label, playbackProgressTimer polls the player every 100
     * ms, and timer is only cancelled in onDestroy.
     */
    public Timer recordingTimer, playbackProgressTimer, timer;
    public RelativeLayout backIconLayout;
    public boolean hasTextToSend;
    public MediaPlayer startSoundPlayer, errorSoundPlayer;
    public MP3AudioRecorder mp3Recorder;
    public AlertDialog feedbackDialog;
    /**
     * Marks a finished session opened as history: the input bar, timer and notification are
     * suppressed and the header is tinted grey.
     */
    public boolean oldSession = false;
    public CAChatStudentAdapter chatAdapter;
    public ProgressBar progressBar;
    /**
     * recordingActive is true from startRecordingAudio until stopRecordingAudio. onPause and
     * onDestroy use it to decide whether a recording must be discarded.
     */
    public boolean recordingActive, recordingLocked;
    public boolean hasText;
    public DisplayMetrics displayMetrics;
    /**
     * recordingFinished makes finishRecording run once per gesture and stops a delayed
     * startRecording that fires after the finger was already lifted. ACTION_DOWN resets it.
     */
    public boolean recording, recordingFinished;
    public SeekBar playbackSeekBar;
    public CAZoomImageView fullImageView;
    public DisplayMetrics screenMetrics;
    public Bitmap avatarBitmap;
    public LinearLayout sendMessageDisabled;
    public MediaPlayer playbackPlayer;
    public CountDownTimer countDownTimer;
    /**
     * Seconds left, used only for the notification built in onUserLeaveHint. onStart resets it to
     * 0.
     */
    public int remainingTimeSec;
    /**
     * Last parsed copy of the STUDENT_CHAT_SESSION_ACTIVE_DATA preference. The countdown task and
     * onUserLeaveHint overwrite it on every read.
     */
    public JSONObject sessionActiveData = null;
    public String studentId, studentName, studentAvatar, sessionStartTime;
    public int sessionId;
    public boolean videoChat;
    public boolean asDialog;
    /**
     * Bitmap cache keyed by image URL. WeakHashMap holds its keys weakly, so an entry can
     * disappear once nothing else references the URL string. onDestroy recycles the bitmaps and
     * nulls the map.
     */
    public WeakHashMap<String, Bitmap> imageCache;
    /**
     * Set while a microphone permission request is outstanding, so repeated touches do not stack
     * several system prompts. onRequestPermissionsResult clears it.
     */
    public boolean permissionRequestPending;
    /**
     * The two request codes let onRequestPermissionsResult tell the microphone result from the
     * storage result.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 20011;
    public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS = 20012;
    public float density;

    /**
     * Broadcast actions. REPLY_AVAILABLE, UPLOAD_STARTED and UPLOAD_FINISHED all make chatReceiver
     * reload the list; STUDENT_CHAT_VISIBLE only marks the result extras.
     */
    public static final String ACTION_STUDENT_CHAT_AVAILABLE = "CHAT_AVAILABLE";
    public static final String ACTION_STUDENT_REPLY_AVAILABLE = "REPLY_AVAILABLE";
    public static final String ACTION_STUDENT_CHAT_VISIBLE = "STUDENT_CHAT_VISIBLE";
    /**
     * Holds the same action string as ACTION_STUDENT_CHAT_AVAILABLE, so any filter on one action
     * also matches the other.
     */
    public static final String ACTION_STUDENT_SESSION_INTERRUPTED = "CHAT_AVAILABLE";
    public static final String ACTION_STUDENT_UPLOAD_STARTED = "UPLOAD_STARTED";
    public static final String ACTION_STUDENT_UPLOAD_FINISHED = "UPLOAD_FINISHED";
    /**
     * Holds the thread currently running sessionFetchTask (not an upload), or null.
     * sessionFetchTask nulls it in its finally block, and onStart starts a fetch only when it is
     * null.
     */
    public Thread uploadThread;

    /**
     * Created once and reused, so the per-second updates rebuild the same notification under
     * STUDENT_SESSION_NOTIFICATION_ID rather than posting new ones.
     */
    public NotificationCompat.Builder notificationBuilder;
    /**
     * One id is shared by showNotification and every cancel call, so later posts replace earlier
     * ones and cancel removes whichever is showing.
     */
    private static final int STUDENT_SESSION_NOTIFICATION_ID = 98282;

    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        }
    };
    /**
     * Registered in onStart and unregistered in onStop, so broadcasts are handled only while the
     * screen is started.
     */
    public BroadcastReceiver chatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // For the visible-check action, it only writes showMessage=true into the result
            // extras; getResultExtras(true) creates the bundle if none exists, and no reload
            // happens.
            if (intent != null && ACTION_STUDENT_CHAT_VISIBLE.equals(intent.getAction())) {
                Bundle bundle = getResultExtras(true);
                if (bundle != null) {
                    bundle.putBoolean("showMessage", true);
                }

            } else {
                // A reply broadcast also sets showMessage, then falls through to the reload below
                // like the upload actions.
                if (intent != null && ACTION_STUDENT_REPLY_AVAILABLE.equals(intent.getAction())) {
                    Bundle bundle = getResultExtras(true);
                    if (bundle != null) {
                        bundle.putBoolean("showMessage", true);
                    }
                    Log.i("StudentReply", "onreceive called for list");

                }

                // An existing live fetch thread is interrupted and dropped before a new
                // sessionFetchTask thread starts, so uploadThread always points at the latest
                // load.
                try {
                    if (uploadThread != null) {
                        if (uploadThread.isAlive() && !uploadThread.isInterrupted()) {
                            uploadThread.interrupt();
                            uploadThread = null;
                        }
                    }
                    uploadThread = new Thread(sessionFetchTask);
                    uploadThread.start();
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(t);
                }
            }
        }
    };

    /**
     * Ends a session on the server without blocking the caller. A new thread sends "finishSession"
     * with the user's hello code and the session id. The response is only logged, and an
     * IOException is only printed, so the caller never learns the outcome. The studentId argument
     * is only logged.
     */
    public static void finishSession(final Context context, String studentId, final int sessionId) {
        Log.d("SessionFinish", "finishSession inside : " + studentId + " ; " + sessionId);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String userHelloCode = Preferences.get(context, "USER_HELLO_CODE", "");
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("student_chat", "true"));
                params.add(new CAServerParameter("learnerHelloCode", userHelloCode));
                params.add(new CAServerParameter("sessionId", String.valueOf(sessionId)));
                try {
                    Log.d("FinishSession", "response is " + CAServerInterface.callPHPActionSync(context, "finishSession", params));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags keep the screen on and let the chat show over the lock screen and
        // wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        Log.d("AceptSession", "CAChatWithStudent onCreate");

        Bundle extras = getIntent().getExtras();

        // asDialog and videoChat default to false when absent. The full-screen theme is applied
        // only when not shown as a dialog, and it has to be set before setContentView to take
        // effect.
        if (extras != null) {
            asDialog = extras.getBoolean("asDialog", false);
            videoChat = extras.getBoolean("videoChat", false);
            if (!asDialog) {
                setTheme(R.style.SyleNex_Theme_Activity);
            }
        }
        setContentView(R.layout.activity_chat_with_students);

        // displayMetrics supplies the swipe-to-cancel threshold and the button margins in
        // finishRecording. screenMetrics supplies the density for the timer padding.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = CAUtility.getDensity(this);

        getWindowManager().getDefaultDisplay().getMetrics(screenMetrics = new DisplayMetrics());
        try {
            // The status bar colour is set only on API 21 and above, where
            // Window.setStatusBarColor exists. It needs the translucent flag cleared and the
            // bar-backgrounds flag set first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green_20_darker));
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        String cpuArch = CAUtility.getCPUArch();
        // MP3 recording is chosen only for the two ARM ABIs; every other architecture, such as
        // x86, records WAV.
        useMp3 = "armeabi-v7a".equalsIgnoreCase(cpuArch) || "arm64-v8a".equalsIgnoreCase(cpuArch);
        // Checked at open so any permission prompt appears before the first hold on the mic
        // button. The result is ignored here.
        checkForPermissions();
        // getInt yields 0 when "sessionId" is missing. isOldSession and sessionStartTime are read
        // only if present, so they keep their defaults otherwise.
        if (extras != null) {
            studentId = extras.getString("studentId");
            sessionId = extras.getInt("sessionId");
            studentName = extras.getString("name");
            studentAvatar = extras.getString("avatar");

            if (extras.containsKey("isOldSession"))
                oldSession = extras.getBoolean("isOldSession");
            if (extras.containsKey("sessionStartTime"))
                sessionStartTime = extras.getString("sessionStartTime");
            Log.d("AceptSession", "VAlues in extras " + studentId + " ;  ; " + sessionId + " ; " + oldSession + " ; " + studentName + " ; " + studentImageView);
        }


        if (oldSession) {
            findViewById(R.id.topHeader).setBackgroundColor(Color.parseColor("#cfd8dc"));
        }
        charCountText = (TextView) findViewById(R.id.allowed_chars_length);
        messageInput = (CAEditText) findViewById(R.id.eTextMessageSend);
        textMessageLayout = findViewById(R.id.text_message_layout);
        bottomBar = (RelativeLayout) findViewById(R.id.lLayoutBottomBar);
        sendMessageDisabled = (LinearLayout) findViewById(R.id.sendMessageDisabled);
        messageList = (ListView) findViewById(R.id.lViewMessage);
        progressLayout = findViewById(R.id.progress_layout);
        fullImageLayout = (RelativeLayout) findViewById(R.id.fullImageLayout);
        fullImageView = (CAZoomImageView) findViewById(R.id.fullImage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        recordingLayout = findViewById(R.id.recording_layout);
        recordingLayoutContainer = findViewById(R.id.recording_layout_container);
        recordingTimerText = (TextView) findViewById(R.id.recording_timer_text);
        waveView = findViewById(R.id.wave);
        micRedView = findViewById(R.id.mic_red);
        micIcon = findViewById(R.id.image);
        sendButtonLayout = findViewById(R.id.bTextMessageSend);
        backIconLayout = (RelativeLayout) findViewById(R.id.backIcon);
        studentNameText = (TextView) findViewById(R.id.studentNameTV);
        studentImageView = (ImageView) findViewById(R.id.studentImage);
        studentSubtitle = (TextView) findViewById(R.id.studentSubtitle);
        timerText = (TextView) findViewById(R.id.timerLayout);
        studentNameText.setText(studentName);
        try {
            // A value starting with "avatar" is treated as a drawable resource name. getIdentifier
            // returns 0 when no such drawable exists, and then nothing is loaded. The
            // circle-cropped bitmap goes only into avatarBitmap (the notification's large icon),
            // while the ImageView shows the raw resource. Any other value is loaded as a URL or
            // path and is both stored and displayed. A null studentAvatar throws at startsWith and
            // lands in the catch.
            if (studentAvatar.startsWith("avatar")) {
                int resourceId = this.getResources().getIdentifier(studentAvatar, "drawable", getPackageName());
                if (resourceId > 0) {
                    Glide.with(this)
                            .asBitmap()
                            .load(resourceId)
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
                    studentImageView.setImageResource(resourceId);
                }
            } else {
                Glide.with(this)
                        .asBitmap()
                        .load(studentAvatar)
                        .apply(RequestOptions.circleCropTransform())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    avatarBitmap = resource;
                                    studentImageView.setImageBitmap(resource);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        // initViews is empty. updateHistoryLayout runs after the views are found because it
        // toggles them by oldSession.
        initViews();
        updateHistoryLayout();
        // Sends only when the watcher has flagged text. Whitespace-only input is cleared instead
        // of sent. The button is disabled and dimmed to 0.3 until sessionFetchTask re-enables it
        // after the next list load, which blocks double sends.
        sendButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (hasTextToSend) {
                    String text = messageInput.getText().toString().trim();
                    if (text.length() > 0) {
                        sendButtonLayout.setEnabled(false);
                        sendButtonLayout.setAlpha(0.3f);
                        sendMessage(true);
                    } else {
                        messageInput.setText("");
                    }
                }
            }
        });

        // In dialog mode a transparent top margin takes 20% of the screen height, or a fixed 112
        // dp for video chat. For example, a 1920 px screen gives 384 px, and density 3 with video
        // gives 336 px. Tapping the margin closes the screen. The header and timer are hidden, the
        // countdown is stopped, and the list is anchored below the margin.
        if (asDialog) {
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.2);
            if (videoChat) {
                height = (int) (112 * CAUtility.getDensity(this));
            }
            topMarginView = findViewById(R.id.topMargin);
            topMarginView.getLayoutParams().height = height;
            topMarginView.setVisibility(View.VISIBLE);
            findViewById(R.id.topHeader).setVisibility(View.GONE);
            topMarginView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            findViewById(R.id.timerLayout).setVisibility(View.GONE);

            clearRemainingTimer();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageList.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.topMargin);
            messageList.setLayoutParams(params);
        }
        // startRecording runs only after the button has been held for 200 ms, so a quick tap never
        // starts a recording. Every release or cancel removes the pending runnable.
        final Handler touchHandler = new Handler();
        final Runnable touchRunnable = new Runnable() {

            @Override
            public void run() {

                startRecording();
            }
        };
        sendButtonLayout.setClickable(true);

        // Hold-to-record is wired only outside video chat. In video chat the mic icon becomes a
        // send icon and the button only sends text.
        if (!videoChat) {
            sendButtonLayout.setOnTouchListener(new View.OnTouchListener() {
                private float downX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Returning false when text is present leaves the event to the click listener,
                    // which sends the text.
                    if (hasTextToSend)
                        return false;
                    // A cancelled gesture (for example one taken over by the parent) discards the
                    // clip: audioFile is nulled before finishRecording, so nothing is sent.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sendButtonLayout.getParent().requestDisallowInterceptTouchEvent(false);
                        audioFile = null;
                        if (touchHandler != null) {
                            touchHandler.removeCallbacks(touchRunnable);
                        }
                        finishRecording();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        Log.d("LROFG", "10");
                        sendButtonLayout.getParent().requestDisallowInterceptTouchEvent(false);
                        if (touchHandler != null) {
                            touchHandler.removeCallbacks(touchRunnable);
                        }
                        if (checkForPermissions()) {
                            Log.d("QAZVDOLF", "12");
                            if (!recordingLocked && (!recordingActive || recordingSeconds <= 0)) {
                                // Recording not started, send error sound for abort
                                audioFile = null;
                                try {
                                    Log.d("QAZVDOLF", "13");
                                    // A tone already playing is stopped. Otherwise a new player is
                                    // created from the raw resource.
                                    if (errorSoundPlayer != null && errorSoundPlayer.isPlaying()) {
                                        errorSoundPlayer.stop();
                                    } else {
                                        errorSoundPlayer = MediaPlayer.create(getApplicationContext(), R.raw.voice_note_error);
                                    }
                                    Log.d("QAZVDOLF", "14");
                                    errorSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                        @Override
                                        public void onPrepared(MediaPlayer mediaPlayer) {

                                            errorSoundPlayer.start();
                                        }
                                    });
                                    Log.d("QAZVDOLF", "15");
                                } catch (Throwable t) {
                                    if (CAUtility.isDebugModeOn)
                                        CAUtility.printStackTrace(t);
                                }
                            }
                            Log.d("QAZVDOLF", "16");
                            finishRecording();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("LROFG", "11");
                        sendButtonLayout.getParent().requestDisallowInterceptTouchEvent(true);
                        downX = event.getRawX();
                        // Try to start the recording
                        if (checkForPermissions()) {
                            recordingFinished = false;
                            touchHandler.postDelayed(touchRunnable, 200);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        Log.d("LROFG", "12");
                        Log.d("QAZVDOLF", "17");
                        if (!recordingFinished) {
                            float diffX = downX - event.getRawX();
                            if (diffX >= displayMetrics.widthPixels / 3) {
                                Log.d("QAZVDOLF", "18");
                                audioFile = null;
                                finishRecording();
                            } else {
                                Log.d("QAZVDOLF", "19");
                                ((RelativeLayout.LayoutParams) sendButtonLayout.getLayoutParams()).rightMargin = (int) (diffX);
                                sendButtonLayout.requestLayout();
                            }
                        }
                    }

                    // Every handled event is consumed, so while no text is present the click
                    // listener never sees these touches.
                    return true;
                }
            });
        } else {
            micIcon.setImageResource(R.drawable.send_icon);
        }


        // The counter shows the length against 140 (for example "12/140"); this watcher does not
        // enforce that limit. Any text switches the button to send mode. Empty text restores the
        // mic icon, except in video chat where the send icon stays.
        messageInput.addTextChangedListener(new CATextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                charCountText.setText(text.length() + "/" + 140);
                if (text.length() > 0) {
                    if (!hasText) {
                        hasTextToSend = true;
                    }
                    micIcon.setImageResource(R.drawable.send_icon);
                } else {
                    hasTextToSend = false;
                    if (!videoChat) {
                        micIcon.setImageResource(R.drawable.ic_mic_white_24dp);
                    }
                }
            }
        });


        // Both back controls go through onBackPressed, so an open full-image overlay closes before
        // the screen does.
        backIconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        findViewById(R.id.fullImageBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        // The cache is created last in onCreate. Until then getImageBitmap returns null and
        // setImageBitmap does nothing.
        imageCache = new WeakHashMap<>();
        // Only live sessions report a screen view; opening history does not.
        if (!oldSession) {
            CAAnalyticsUtility.sendScreenName(this, "StudentActiveChat");
        }
    }

    /**
     * History mode hides the timer, input and bottom bar and shows "Session taken on <start time>"
     * when a start time was passed, otherwise no subtitle. Live mode shows the input; the timer
     * shows only when not in dialog mode, because dialog mode hides it in onCreate.
     */
    public final void updateHistoryLayout() {

        Log.d("StudentChat", "setHistoryLayoutIfNeeded " + oldSession);
        if (oldSession) {
            timerText.setVisibility(View.GONE);
            textMessageLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(sessionStartTime)) {
                String text = "Session taken on " + sessionStartTime;
                studentSubtitle.setText(text);
                studentSubtitle.setVisibility(View.VISIBLE);
            } else {
                studentSubtitle.setVisibility(View.GONE);
            }
            findViewById(R.id.bottom_shadow).setVisibility(View.GONE);
        } else {
            if (!asDialog)
                timerText.setVisibility(View.VISIBLE);
            textMessageLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            studentSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true straight away below API 23, where permissions are granted at install. On 23+ it
     * needs RECORD_AUDIO and then WRITE_EXTERNAL_STORAGE. A request is asynchronous, so the method
     * returns false and the user must repeat the gesture after granting. Any exception also yields
     * false.
     */
    public boolean checkForPermissions() {
        Log.d("PermiMM", "1");
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                int permissionCheck = this.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PermiMM", "2");
                    if (!permissionRequestPending) {
                        Log.d("PermiMM", "3");
                        // requesting permissions is asynchronous, so we must wait until the user accepts/rejects before another permission request.
                        permissionRequestPending = true;
                        this.requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_PERMISSIONS);
                    }
                    return false;
                }
                Log.d("PermiMM", "4");
                // If microphone permission was already granted, then also check if permission to write to external storage is granted
                return checkWriteStoragePermission();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Requests storage permission with no pending guard, so each call while it is denied raises a
     * new prompt. The false result below API 23 is never reached from checkForPermissions, which
     * handles that case itself.
     */
    public final boolean checkWriteStoragePermission() {
        Log.d("PermiMM", "5");
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Log.d("PermiMM", "6");
                this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS);
                return false;
            }
            Log.d("PermiMM", "7");
            return true;
        }
        return false;
    }

    /**
     * Clears the pending flag before dispatching. A microphone grant chains straight into the
     * storage check. A denial shows the rationale dialog when the system says one is due;
     * otherwise the permission is treated as permanently denied and the settings dialog is
     * offered. A storage grant needs no further action, and unknown codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionRequestPending = false;
        Log.d("PermiMM", "8");
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                Log.d("PermiMM", "9: ");
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PermiMM", "10");
                    checkWriteStoragePermission();
                } else {
                    // Check if rationale should be shown. If it should, then we show permission dialog with rationale
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO)) {
                        Log.d("PermiMM", "11");
                        showPermissionRationaleDialog(R.string.perm_microphone_why_we_need_message);
                    } else {
                        Log.d("PermiMM", "12");
                        showPermissionSettingsDialog(R.string.perm_microphone_go_to_settings_message);
                    }
                }
                break;

            case REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS:
                Log.d("PermiMM", "13");
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PermiMM", "14");

                } else {
                    // Check if rationale should be shown. If it should, then we show permission dialog with rationale
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Log.d("PermiMM", "15");
                        showPermissionRationaleDialog(R.string.perm_writeexternal_why_we_need_message);
                    } else {
                        Log.d("PermiMM", "16");
                        showPermissionSettingsDialog(R.string.perm_writeexternal_go_to_settings_message);
                    }
                }
                break;

            default:
                Log.d("PermiMM", "17");
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Its button re-runs checkForPermissions,
     * which asks again, and it is shown only while the activity is still alive.
     */
    public final void showPermissionRationaleDialog(int messageId) {
        Log.d("PermiMM", "18");
        AlertDialog.Builder builder = new AlertDialog.Builder(CAChatWithStudent.this, android.R.style.Theme_Material_Light_Dialog);

        builder.setCancelable(false);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                checkForPermissions();
            }
        });

        builder.create();
        if (!CAUtility.isActivityDestroyed(this))
            builder.show();
    }

    /**
     * Sends the user to this app's system settings page, or to the general app list if that page
     * cannot be opened. The screen then finishes, because recording cannot work until the
     * permission is changed there.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showPermissionSettingsDialog(int messageId) {
        Log.d("PermiMM", "19");
        AlertDialog.Builder builder = new AlertDialog.Builder(CAChatWithStudent.this, android.R.style.Theme_Material_Light_Dialog);

        builder.setCancelable(false);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException notFoundException) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
                finish();
            }
        });

        builder.create();
        if (!CAUtility.isActivityDestroyed(this))
            builder.show();
    }

    /**
     * Reuses the one shared player: it is stopped if playing and reset so a new data source can be
     * set. The reset is wrapped because the player may be in a state that rejects it.
     * setDataSource and the synchronous prepare pass IOException to the calling adapter. A fresh
     * 100 ms PlaybackProgressTask then starts polling, and errors are only logged.
     */
    @Override
    public void onPlayClicked(final File audioFile) throws IOException {
        Log.d("LROFG", "30: " + audioFile.getAbsolutePath());
        if (audioFile.exists())
            Log.d("LROFG", "31");
        else
            Log.d("LROFG", "32");
        // Created lazily in case a row is played before sessionFetchTask has run
        // initPlaybackPlayer.
        if (playbackPlayer == null)
            playbackPlayer = new MediaPlayer();
        try {
            if (playbackPlayer.isPlaying())
                playbackPlayer.stop();
            playbackPlayer.reset();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        playbackPlayer.setDataSource(audioFile.getAbsolutePath());
        playbackPlayer.prepare();
        playbackPlayer.setOnCompletionListener(playbackCompletionListener);

        // The previous progress timer is cancelled first, so only one task polls the player at a
        // time.
        if (playbackProgressTimer != null) {
            playbackProgressTimer.cancel();
            playbackProgressTimer = null;
        }
        playbackProgressTimer = new Timer();
        playbackProgressTimer.schedule(new PlaybackProgressTask(), 100, 100);
        playbackPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                playbackPlayer.start();
            }
        });
        playbackPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                Log.i("PlayerTesting", "what = " + what + " extra = " + extra);
                return false;
            }
        });
    }

    /**
     * Does nothing unless the player is playing. The reset lets the next onPlayClicked set a new
     * source.
     */
    @Override
    public void onStopClicked() {

        if (playbackPlayer != null && playbackPlayer.isPlaying()) {
            playbackPlayer.stop();
            playbackPlayer.reset();
        }
    }

    /**
     * The overlay appears at once and fills in when the asynchronous load delivers the bitmap.
     * Zoom is reset for each image and capped at 5x.
     */
    public void fullImageView(String imageUrl) {

        fullImageLayout.setVisibility(View.VISIBLE);
        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        fullImageView.setImageBitmap(bitmap);
                        fullImageView.resetZoom();
                        fullImageView.setMaxZoom(5.0f);
                    }
                });
    }

    /**
     * Back first closes an open full-image overlay. Otherwise the screen finishes, sliding down in
     * dialog mode and sideways in full-screen mode.
     */
    @Override
    public void onBackPressed() {

        if (fullImageLayout.getVisibility() == View.VISIBLE)
            fullImageLayout.setVisibility(View.GONE);
        else {
            super.onBackPressed();
            if (asDialog) {
                overridePendingTransition(0, R.anim.bottom_out_200ms);
            } else {
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
    }

    /**
     * Seeks only while playing and with a known duration. progress is in milliseconds, the same
     * unit PlaybackProgressTask reports to the adapter.
     */
    @Override
    public void onPlaybackSeeked(int progress, boolean fromUser) {

        if (playbackPlayer != null && playbackPlayer.isPlaying()) {
            if (playbackPlayer.getDuration() > 0)
                playbackPlayer.seekTo(progress);
        }
    }

    /**
     * Null-safe cache lookup for the adapter. It returns null for a missing URL, for a collected
     * entry, and after onDestroy has nulled the cache.
     */
    public Bitmap getImageBitmap(String url) {

        if (url != null && imageCache != null) {
            return imageCache.get(url);
        }
        return null;
    }

    /**
     * Ignores null keys or bitmaps and anything arriving after onDestroy, so late image loads
     * cannot refill a torn-down cache.
     */
    public void setImageBitmap(String url, Bitmap bitmap) {

        if (url != null && bitmap != null && imageCache != null) {
            imageCache.put(url, bitmap);
        }
    }

    /**
     * Refreshes the adapter, then scrolls only when the target is not already visible. For
     * example, with rows 3 to 9 on screen, position 12 or 3 scrolls but 5 does not. The 200 ms
     * delay lets the list lay out the new data first.
     */
    public void scrollListView(final int position) {

        if (chatAdapter != null)
            chatAdapter.notifyDataSetChanged();
        final int firstItem = messageList.getFirstVisiblePosition();
        final int lastItem = messageList.getLastVisiblePosition();
        Log.i("ChatTesting", "scroll to position = " + position + " firstItem = " + firstItem + " lastItem = " + lastItem);
        if (position <= firstItem || position > lastItem) {
            messageList.postDelayed(new Runnable() {

                @Override
                public void run() {

                    messageList.smoothScrollToPosition(position);
                }
            }, 200);
        }
    }

    /**
     * Runs on the UI thread right after the adapter is first attached, replacing any player
     * created lazily in onPlayClicked.
     */
    public final void initPlaybackPlayer() {
        playbackPlayer = new MediaPlayer();
    }

    /**
     * Builds a timestamp-named .mp3 or .wav path under a chat folder on external storage, creating
     * the folder if needed, and points audioFile at it. If the file already exists it is deleted
     * and recreated empty, so the recorder never appends to old data.
     */
    public void audioParameters() {

        recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(recordingPath, "/HelloEnglish/StudentChat/");
        if (!dir.exists())
            dir.mkdirs();
        if (useMp3) {
            recordingPath = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp3";
            Log.d("dtd", "30: " + recordingPath);
            audioFile = new File(recordingPath);
        } else {
            recordingPath = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".wav";
            Log.d("dtd", "31: " + recordingPath);
            audioFile = new File(recordingPath);

        }
        File f = new File(recordingPath);
        if (f.exists()) {
            f.delete();
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starting playback and recording together is avoided: a playing clip is stopped and the
     * adapter is told it completed so the row resets. audioParameters must run before the recorder
     * is created because it sets recordingPath. The label restarts at "0 sec / 30 sec" and the
     * timer ticks each second after a one-second delay. Animation setup errors are swallowed, so
     * they cannot abort a recording that has already started.
     */
    public final void startRecordingAudio() throws IllegalStateException {

        recording = true;
        recordingActive = true;
        // Playback is stopped and reset before recording so the two do not share the audio
        // device. The adapter is told the clip ended so its play state resets.
        if (playbackPlayer != null && playbackPlayer.isPlaying()) {
            playbackPlayer.stop();
            playbackPlayer.reset();
            chatAdapter.onCompletion(playbackPlayer);
        }
        audioParameters();
        Log.d("QAZTPVDL", "1");
        if (!useMp3) {
            Log.d("QAZTPVDL", "2");
            wavRecorder = new WavAudioRecorder(recordingPath, 16000);
            wavRecorder.start();
        } else {
            Log.d("QAZTPVDL", "3");
            mp3Recorder = new MP3AudioRecorder(recordingPath, 16000);
            mp3Recorder.start();
        }

        try {
            recordingActive = true;

            if (recordingTimer != null) {
                recordingTimer.cancel();
                recordingTimer = null;
            }
            recordingTimer = new Timer();
            recordingSeconds = 0;
            recordingTimerText.setText("0 sec / 30 sec");
            recordingTimer.schedule(new RecordingTimerTask(), 1000, 1000);

            // The wave slides from the parent's right edge back to its place every 1.5 s without
            // end, and the red mic fades in repeatedly, until finishRecording clears both.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(1500);
            animation.setStartTime(1000);
            animation.setStartOffset(300);
            animation.setRepeatCount(Animation.INFINITE);
            waveView.startAnimation(animation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setStartOffset(500);
            alphaAnimation.setStartTime(1000);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            micRedView.startAnimation(alphaAnimation);
        } catch (Throwable t) {

        }
    }

    /**
     * Resets the flags and the mic icon, stops whichever recorder useMp3 chose, and sends the clip
     * only if audioFile still names a non-empty file. This is how discard paths avoid sending:
     * they null audioFile beforehand. All errors are swallowed.
     */
    public final void stopRecordingAudio() {
        try {
            recording = false;

            recordingActive = false;
            micIcon.setImageResource(R.drawable.ic_mic_white_24dp);
            if (!useMp3) {
                Log.d("QAZVDOLF", "206");
                if (wavRecorder != null)
                    wavRecorder.stop();
            } else {
                if (mp3Recorder != null)
                    mp3Recorder.stop();
            }
            if (audioFile != null)
                Log.d("QAZVDOLF", "207: " + audioFile + " ; ");
            if (audioFile != null && audioFile.exists() && audioFile.length() > 0) {
                Log.d("QAZVDOLF", "209");
                sendMessage(false);
            }
        } catch (Throwable t) {

        }
    }

    public final void releaseResources() {
    }

    /**
     * Runs when the user leaves by choice, for example with Home. Outside video chat it reads the
     * stored ttl and posts the session notification. The time shown is two seconds below the
     * stored ttl: for ttl 125, remainingTimeSec becomes 124 and formatRemainingTime decrements it
     * to 123, shown as "02:03". A missing "ttl" throws and no notification is posted.
     */
    @Override
    public void onUserLeaveHint() {
        Log.i("TTLCAse", "onUserLeaveHint remainingTimeinSec = " + remainingTimeSec);
        super.onUserLeaveHint();
        if (!videoChat) {
            try {
                sessionActiveData = new JSONObject(Preferences.get(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
                Log.d("TTLCAse", "inside onuserLeveHint : " + sessionActiveData);

                remainingTimeSec = sessionActiveData.getInt("ttl") - 1;
                showNotification(STUDENT_SESSION_NOTIFICATION_ID, "Session with " + studentName + " is active", "Remaining time : " + formatRemainingTime());
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
    }

    /**
     * Copies audio picked from another app into a recordings folder under the app's files
     * directory in 4 KB chunks. It then stores it as a local audio ChatStudent row, enqueues the
     * background uploader and reloads the list. Any failure shows a toast instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LROFG", "onACtivityResult");
        for (String key : data.getExtras().keySet()) {
        }
        Uri uri = data.getData();
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = contentResolver.openInputStream(uri);
            audioFile = new File(getApplicationContext().getFilesDir(), "/Premium Chat/Recordings/" + System.currentTimeMillis() + ".amr");
            audioFile.getParentFile().mkdirs();
            if (!audioFile.exists()) {
                try {
                    audioFile.createNewFile();
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            }
            outputStream = new FileOutputStream(audioFile);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "audio");
            jsonObject.put("localFilePath", audioFile.getAbsolutePath());
            jsonObject.put("fileSize", audioFile.length());
            ChatStudent.add(null, new ChatStudent(sessionId, System.currentTimeMillis(), studentId, 0, jsonObject, System.currentTimeMillis(), 0));
            CAChatStudentUploader.enqueueWork(getApplicationContext(), new Intent());
            uploadThread = new Thread(sessionFetchTask);
            uploadThread.start();
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
            Toast.makeText(CAChatWithStudent.this, "Could not send the audio", Toast.LENGTH_LONG).show();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Outside video chat, the foreground screen takes over from the tracker service: the service
     * is stopped, the notification is cancelled and the countdown restarts from the stored ttl.
     * The server is then asked for the live session on a worker thread, since fetchActiveSession
     * makes a blocking network call. The receiver is registered with both the system and the local
     * broadcast manager; the reply action is registered with both. A list load starts only if none
     * is running.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!videoChat) {
            stopService(new Intent(this, CAStudentSessionTrackerService.class).addCategory("CAStudentSessionTrackerService"));
            remainingTimeSec = 0;
            NotificationManager notiMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notiMan.cancel(STUDENT_SESSION_NOTIFICATION_ID);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            clearRemainingTimer();
            startRemainingTimer();
            new Thread(new Runnable() {

                @Override
                public void run() {

                    fetchActiveSession();
                }
            }).start();
        }

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter(ACTION_STUDENT_REPLY_AVAILABLE);
        this.registerReceiver(chatReceiver, intentFilter);
        IntentFilter intentCondFilter = new IntentFilter(ACTION_STUDENT_CHAT_VISIBLE);
        this.registerReceiver(chatReceiver, intentCondFilter);
        mLocalBroadcastManager.registerReceiver(chatReceiver, intentFilter);
        IntentFilter intentFilterSend = new IntentFilter(ACTION_STUDENT_UPLOAD_STARTED);
        mLocalBroadcastManager.registerReceiver(chatReceiver, intentFilterSend);

        IntentFilter intentFilterStop = new IntentFilter(ACTION_STUDENT_UPLOAD_FINISHED);
        mLocalBroadcastManager.registerReceiver(chatReceiver, intentFilterStop);

        if (uploadThread == null) {
            uploadThread = new Thread(sessionFetchTask);
            uploadThread.start();
        }
    }

    /**
     * Each unregister call removes all of chatReceiver's filters for that manager. Outside video
     * chat the countdown stops and the tracker service starts with the student's name and avatar.
     * On Oreo and above it starts as a foreground service, which is required to start a service
     * once the app is in the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        mLocalBroadcastManager.unregisterReceiver(chatReceiver);
        unregisterReceiver(chatReceiver);

        if (!videoChat) {
            clearRemainingTimer();
            if (CAUtility.isOreo())
                startForegroundService(new Intent(this, CAStudentSessionTrackerService.class).addCategory("CAStudentSessionTrackerService").putExtra("studentName", studentName).putExtra("studentImage", studentAvatar));
            else
                startService(new Intent(this, CAStudentSessionTrackerService.class).addCategory("CAStudentSessionTrackerService").putExtra("studentName", studentName).putExtra("studentImage", studentAvatar));
        }

    }


    /**
     * Stops every sound and playback when the screen loses focus. An active recording is discarded
     * by nulling audioFile before finishRecording, so a half-made clip is never sent.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            timerText.clearAnimation();
        } catch (Exception e) {
        }
        try {
            if (errorSoundPlayer != null && errorSoundPlayer.isPlaying()) {
                errorSoundPlayer.stop();
            }
            if (startSoundPlayer != null && startSoundPlayer.isPlaying()) {
                startSoundPlayer.stop();
            }
            if (playbackPlayer != null && playbackPlayer.isPlaying()) {
                playbackPlayer.stop();
            }

            if (recordingActive) {
                Log.d("QAZVDOLF", "21");
                audioFile = null;
                finishRecording();
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
        }
    }

    /**
     * Timers stop first, so no tick touches released players. Each player is released, an active
     * recording is discarded, and the cached bitmaps are recycled before the cache is dropped.
     * super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        clearRemainingTimer();
        try {
            if (errorSoundPlayer != null) {
                if (errorSoundPlayer.isPlaying())
                    errorSoundPlayer.stop();
                errorSoundPlayer.release();
            }
            if (startSoundPlayer != null) {
                if (startSoundPlayer.isPlaying())
                    startSoundPlayer.stop();
                startSoundPlayer.release();
            }
            if (playbackPlayer != null) {
                if (playbackPlayer.isPlaying())
                    playbackPlayer.stop();
                playbackPlayer.reset();
                playbackPlayer.release();
            }
            if (recordingActive) {
                audioFile = null;
                finishRecording();
            }
            releaseResources();
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
        }
        try {
            if (imageCache != null) {
                for (Map.Entry<String, Bitmap> entry : imageCache.entrySet()) {
                    Bitmap bitmap = entry.getValue();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            imageCache = null;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Text sends the trimmed input as {"type":"text"}. Audio re-checks that audioFile exists and
     * is non-empty, then sends its size, type and absolute path. Either message is uploaded on a
     * new ChatUploadTask thread, so the UI thread never waits on the network.
     */
    public final void sendMessage(boolean isText) {

        if (isText) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "text");
                jsonObject.put("text", messageInput.getText().toString().trim());
                ChatStudent chatStudent = new ChatStudent(sessionId, System.currentTimeMillis(), studentId, 0, jsonObject, System.currentTimeMillis(), 0);
                Thread thread = new Thread(new ChatUploadTask(chatStudent, feedbackDialog));
                thread.start();
            } catch (JSONException e) {

            }
        } else {
            Log.d("QAZTPVDL", "8: " + audioFile);
            if (audioFile != null && audioFile.exists() && audioFile.length() > 0) {
                Log.d("QAZTPVDL", "9");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("fileSize", audioFile.length());
                    jsonObject.put("type", "audio");
                    jsonObject.put("localFilePath", audioFile.getAbsolutePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ChatStudent chatStudent = new ChatStudent(sessionId, System.currentTimeMillis(), studentId, 0, jsonObject, System.currentTimeMillis(), 0);
                Thread thread = new Thread(new ChatUploadTask(chatStudent, feedbackDialog));
                thread.start();
            }
        }
    }

    /**
     * Runs 200 ms after touch-down via touchRunnable and returns at once if the finger was already
     * lifted. It plays the start tone and vibrates for 100 ms. The counter fades, the text box
     * shrinks toward its right edge, the recording bar slides in from the right, and the send
     * button doubles in size with an overshoot. Recording starts only when the button animation
     * ends, about 200 ms later, and stops again if the recorder throws IllegalStateException.
     */
    public final void startRecording() {
        Log.d("LROFG", "17");
        if (recordingFinished)
            return;

        if (chatAdapter != null)
            chatAdapter.onRecordingStarted();
        try {
            if (startSoundPlayer != null && startSoundPlayer.isPlaying()) {
                Log.d("LROFG", "18");
                startSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        startSoundPlayer.stop();
                    }
                });
            } else {
                Log.d("LROFG", "19");
                startSoundPlayer = MediaPlayer.create(getApplicationContext(), R.raw.voice_note_start);
            }
            startSoundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    startSoundPlayer.start();
                }
            });
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
        }

        ((Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE)).vibrate(100);
        Log.d("LROFG", "2-");
        sendButtonLayout.clearAnimation();

        // Show the recording layout
        recordingLayout.setVisibility(View.VISIBLE);
        recordingLayoutContainer.setVisibility(View.GONE);

        // Hide the text message input
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                super.onAnimationEnd(animation);

                charCountText.setVisibility(View.GONE);
            }
        });

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                super.onAnimationEnd(animation);

                textMessageLayout.setVisibility(View.GONE);
            }
        });

        final TranslateAnimation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setDuration(200);
        slideInAnimation.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                super.onAnimationStart(animation);

                recordingLayoutContainer.setVisibility(View.VISIBLE);
            }
        });

        Log.d("LSIO", "18");
        ScaleAnimation sendButtonAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        sendButtonAnimation.setInterpolator(new OvershootInterpolator(1.0f));
        sendButtonAnimation.setDuration(200);
        sendButtonAnimation.setFillAfter(true);
        sendButtonAnimation.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                try {
                    Log.d("LROFG", "21");
                    startRecordingAudio();
                } catch (IllegalStateException e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                    Log.d("LROFG", "22");
                    stopRecordingAudio();
                }
            }
        });

        charCountText.startAnimation(alphaAnimation);
        textMessageLayout.startAnimation(scaleAnimation);
        recordingLayoutContainer.startAnimation(slideInAnimation);
        sendButtonLayout.startAnimation(sendButtonAnimation);
    }

    /**
     * Runs once per gesture thanks to recordingFinished. It stops the seconds timer and resets the
     * label, then calls stopRecordingAudio, which sends the clip unless audioFile was nulled. The
     * start-up animations are then reversed. The button shrinks from 2x back to 1x while sliding
     * back from the drag offset. For example, with a 200 px right margin and density 3 it moves
     * 185 px right. Its margins are then fixed at 5 dp and the animation cleared, so the layout
     * keeps the final position.
     */
    public final void finishRecording() {
        Log.d("QAZVDOLF", "10:" + recordingFinished);
        if (recordingFinished) {
            return;
        }
        recordingFinished = true;
        if (chatAdapter != null)
            chatAdapter.onRecordingFinished();
        Log.d("QAZVDOLF", "22");
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
        Log.d("QAZVDOLF", "23");
        recordingSeconds = 0;
        recordingTimerText.setText("0 sec / 30 sec");
        Log.d("QAZVDOLF", "11");
        stopRecordingAudio();

        micRedView.clearAnimation();
        waveView.clearAnimation();
        sendButtonLayout.clearAnimation();

        ((Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE)).vibrate(100);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                super.onAnimationEnd(animation);

                charCountText.setVisibility(View.VISIBLE);

            }
        });

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                super.onAnimationEnd(animation);

                textMessageLayout.setVisibility(View.VISIBLE);
            }
        });

        TranslateAnimation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideOutAnimation.setDuration(200);
        slideOutAnimation.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                super.onAnimationStart(animation);

                recordingLayoutContainer.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
            }
        });

        final ScaleAnimation sendButtonScaleAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        sendButtonScaleAnimation.setDuration(200);
        sendButtonScaleAnimation.setFillAfter(true);
        sendButtonScaleAnimation.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                super.onAnimationEnd(animation);

                textMessageLayout.setVisibility(View.VISIBLE);
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendButtonLayout.getLayoutParams();
        TranslateAnimation translateAnimation = new TranslateAnimation(0,
                layoutParams.rightMargin - 5 * displayMetrics.density, 0, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                super.onAnimationEnd(animation);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendButtonLayout.getLayoutParams();
                layoutParams.rightMargin = (int) (5 * displayMetrics.density);
                layoutParams.topMargin = (int) (5 * displayMetrics.density);
                sendButtonLayout.requestLayout();
                sendButtonLayout.clearAnimation();
            }
        });

        // Passing true makes the scale and translate share the overshoot interpolator, so they
        // move together.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new OvershootInterpolator());
        set.addAnimation(sendButtonScaleAnimation);
        set.addAnimation(translateAnimation);

        charCountText.startAnimation(alphaAnimation);
        textMessageLayout.startAnimation(scaleAnimation);
        recordingLayoutContainer.startAnimation(slideOutAnimation);
        sendButtonLayout.startAnimation(set);
    }

    public final void initViews() {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Skipped for history sessions. The tap intent opens the chat through VideoChatWithTeachers,
     * with the partner taken from the stored session. When the stored studentHelloCode is the
     * user's own code, the partner is learnerHelloCode; otherwise it is studentHelloCode. A
     * missing session_active throws and skips the partner extras. FLAG_CANCEL_CURRENT replaces the
     * earlier pending intent for this id. setOnlyAlertOnce keeps the per-second updates silent,
     * and the channel is created on Android O and above before posting.
     */
    public void showNotification(int notificationId, String title, String text) {
        if (oldSession)
            return;
        Intent intent = new Intent(this, VideoChatWithTeachers.class);

        intent.putExtra("isStudent", true);
        try {
            JSONObject sessionObj = new JSONObject(Preferences.get(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
            Log.d("AceptSession", " showNo sessionbj val is " + sessionObj);
            boolean isSessionActive = sessionObj.getBoolean("session_active");
            String studentId = sessionObj.optString("studentHelloCode");
            String partnerId = studentId.equals(Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "")) ? sessionObj.optString("learnerHelloCode") : studentId;
            String partnerName = sessionObj.optString("name", "Test");
            String partnerAvatar = sessionObj.optString("avatar", "avatar_myfn");
            int mSessionId = sessionObj.optInt("session_id");
            intent.putExtra("studentId", partnerId);
            intent.putExtra("sessionId", mSessionId);
            intent.putExtra("avatar", partnerAvatar);
            intent.putExtra("name", partnerName);
            intent.putExtra("isOldSession", !isSessionActive);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        // Set the flag for making it a notification
        intent.putExtra("callFromNotification", true);

        intent.putExtra("isStudent", true);
        // Create a back stack so that user gets the actual screens if he presses back.

        PendingIntent contentIntent = TaskStackBuilder.create(this).addParentStack(VideoChatWithTeachers.class).addNextIntent(intent).getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT);

        Bitmap largeIcon = avatarBitmap;
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        }
        if (notificationBuilder == null)
            notificationBuilder = new NotificationCompat.Builder(this, "Other");
        notificationBuilder
                .setContentTitle(title)
                .setContentText(text)
                .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setLights(Color.GREEN, 1000, 1000);

        if (Build.VERSION.SDK_INT >= 16)
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationBuilder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = CAUtility.notificationChannel("Other", "Other", "Hello english helpline");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Decrements remainingTimeSec before formatting. At 0 or below it marks the stored session
     * inactive and returns "Time over". Otherwise it returns mm:ss with the minutes taken modulo
     * 60, so hours are dropped: 3725 becomes 3724 and shows "02:04". If sessionActiveData is still
     * null the exception is caught and "" is returned.
     */
    public final String formatRemainingTime() {

        try {
            remainingTimeSec -= 1;
            if (remainingTimeSec <= 0) {
                sessionActiveData.put("session_active", false);
                Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", sessionActiveData.toString());
                return "Time over";
            }
            if (remainingTimeSec > 0) {
                String timeRemainingTxt = "";
                int seconds = remainingTimeSec % 60;
                int minutes = remainingTimeSec / 60 % 60;
                timeRemainingTxt += minutes < 10 ? "0" + minutes : minutes + "";
                timeRemainingTxt += ":";
                timeRemainingTxt += seconds < 10 ? "0" + seconds : seconds + "";
                return timeRemainingTxt;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return "";
    }

    /**
     * Removes the pending tick and quits the countdown thread, then cancels the session
     * notification. It is always called before startRemainingTimer, so only one countdown loop
     * exists at a time.
     */
    public final void clearRemainingTimer() {

        if (remainingTimeHandler != null) {
            remainingTimeHandler.removeCallbacks(remainingTimeTask);
            remainingTimeHandler = null;
        }
        if (remainingTimeThread != null) {
            remainingTimeThread.quit();
            remainingTimeThread = null;
        }
        NotificationManager notiMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notiMan.cancel(STUDENT_SESSION_NOTIFICATION_ID);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public Handler remainingTimeHandler;
    public HandlerThread remainingTimeThread;
    public TextView studentNameText, studentSubtitle;

    /**
     * Starts a dedicated looper thread for the countdown and runs the first tick immediately; each
     * tick posts the next one.
     */
    public final void startRemainingTimer() {
        remainingTimeThread = new HandlerThread("remainingTimeHandlerThread");
        remainingTimeThread.start();
        remainingTimeHandler = new Handler(remainingTimeThread.getLooper());
        remainingTimeHandler.post(remainingTimeTask);
    }

    /**
     * Each tick reads the stored session JSON, lowers ttl by one (never below 0) and writes it
     * back, so the preference holds the shared remaining time. At 0 it marks the session inactive
     * and shows the time-over state. Between 1 and 60 seconds the timer turns red, and at 10 or
     * below it also pulses. Above 60 it is yellow. For example, a stored ttl of 61 becomes 60 and
     * shows "01:00" on red. A missing "ttl" throws JSONException and the loop stops.
     */
    public Runnable remainingTimeTask = new Runnable() {

        @Override
        public void run() {
            Log.d("TimerLayout", "Inside reminingTimerTask");
            try {
                sessionActiveData = new JSONObject(Preferences.get(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
                Log.d("SessionFinish", "remainingTime sessObj is " + sessionActiveData);
                int ttl = sessionActiveData.getInt("ttl") - 1;
                if (ttl < 0) {
                    ttl = 0;
                }
                sessionActiveData.put("ttl", ttl);
                Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", sessionActiveData.toString());


                if (ttl <= 0) {
                    sessionActiveData.put("session_active", false);
                    Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", sessionActiveData.toString());
                    // UI changes are posted to the main thread because this task runs on the
                    // countdown HandlerThread. The disabled banner covering the input appears only
                    // for live sessions.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (!oldSession) {
                                sendMessageDisabled.setVisibility(View.VISIBLE);
                                Log.d("SessionFinish", "Calles 1");
                            }

                            timerText.clearAnimation();
                            timerText.setText("Time over");
                            int marginPadding = (int) (screenMetrics.density * 7);
                            timerText.setPadding(marginPadding, marginPadding, marginPadding, marginPadding);
                            timerText.setBackgroundResource(R.drawable.button_red_shadow);
                            showNotification(STUDENT_SESSION_NOTIFICATION_ID, "Session with " + studentName + " is active", "Time over");
                        }
                    });

                } else {
                    if (ttl > 0 && ttl <= 60) {
                        if (ttl <= 10) {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    animatePulse();
                                }
                            });
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                int marginPadding = (int) (screenMetrics.density * 7);
                                timerText.setPadding(marginPadding, marginPadding, marginPadding, marginPadding);
                                timerText.setBackgroundResource(R.drawable.button_red_shadow);
                            }
                        });
                    } else if (ttl > 60) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                int marginPadding = (int) (screenMetrics.density * 7);
                                timerText.setPadding(marginPadding, marginPadding, marginPadding, marginPadding);
                                timerText.setBackgroundResource(R.drawable.button_yellow_shadow);
                            }
                        });
                    }
                }
                // Formats the time like formatRemainingTime but without another decrement, and
                // refreshes the notification on every tick, including while the screen is visible.
                if (ttl > 0) {
                    final int seconds = ttl % 60;
                    final int minutes = ttl / 60 % 60;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            String min = minutes + "";
                            String sec = seconds + "";
                            if (seconds < 10)
                                sec = "0" + seconds;
                            if (minutes < 10)
                                min = "0" + minutes;

                            String timeTxt = min + ":" + sec;
                            Log.d("TimerLayout", "called 1: " + timeTxt);
                            timerText.setText(timeTxt + "");
                            showNotification(STUDENT_SESSION_NOTIFICATION_ID, "Session with " + studentName + " is active", "Remaining time : " + timeTxt);
                        }
                    });
                }
                // The handler is copied to a local first, so a concurrent clearRemainingTimer that
                // nulls the field stops the loop instead of causing a null dereference. Ticks
                // repeat every 1000 ms only while ttl is above 0.
                Handler handler = remainingTimeHandler;
                if (ttl > 0 && handler != null) {
                    handler.postDelayed(remainingTimeTask, 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Blocking network call; it is run only on worker threads and returns early when offline. An
     * IOException leaves the response as "{}", which has no "success" key, so nothing changes. A
     * live session replaces the stored JSON with the server's copy and restarts the countdown from
     * the server's ttl. Otherwise the stored session is marked inactive and the started flag is
     * cleared. A rating prompt flag is set when an unrated session exists.
     */
    public final void fetchActiveSession() {
        Log.d("SessionFinish", "inside  isStudentChatSessionActive");
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            return;
        }
        ArrayList<CAServerParameter> params = new ArrayList<>();
        String userHelloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
        params.add(new CAServerParameter("helloCode", userHelloCode));
        params.add(new CAServerParameter("student_chat", "true"));
        params.add(new CAServerParameter("gcmId", Preferences.get(getApplicationContext(), "GCM_REG_ID", "NA")));
        String response = "{}";
        try {
            response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getActiveSessionIfAny", params);
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        }
        JSONObject jsonResp = new JSONObject();
        try {
            jsonResp = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("TTLCAse", "responseObj is " + jsonResp);
        if (jsonResp.has("success")) {
            try {
                JSONObject succObj = jsonResp.getJSONObject("success");
                Log.d("Popup", "finish succObj is " + succObj);
                // optString turns a boolean true or the string "true" into "true", so either form
                // from the server counts as live.
                if ("true".equalsIgnoreCase(succObj.optString("session_active"))) {
                    Log.d("TRE", "2: " + ((long) succObj.getInt("ttl")));

                    Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", succObj.toString());
                    clearRemainingTimer();
                    startRemainingTimer();
                } else {
                    Log.d("Popup", "3");
                    JSONObject sessionObj = new JSONObject(Preferences.get(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
                    StudentSessionInfo studentSessionInfo = StudentSessionInfo.getUnratedSession(null, -1);
                    if (studentSessionInfo != null) {
                        Log.d("Popup", "101: " + studentSessionInfo.toString());
                        Preferences.put(getApplicationContext(), "RATE_STUDENT_SESSION", true);
                    } else {
                        Log.d("Popup", "102: ");
                    }

                    sessionObj.put("session_active", false);
                    Log.d("RPASKR", "is 1 : " + sessionObj);
                    Preferences.put(getApplicationContext(), "IS_STUDENT_CHAT_SESSION_STARTED", false);
                    Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", sessionObj.toString());
                }
            } catch (JSONException e) {
                Log.d("TRE", "4");
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a worker thread. A spinner replaces the list only on the first load, when no adapter
     * exists yet. Later loads push the rows into the existing adapter; the first load creates the
     * adapter, attaches it and creates the playback player. Both jump to the last row. The finally
     * block restores the list, clears uploadThread so another load may start, and re-enables the
     * send button disabled by a text send.
     */
    public Runnable sessionFetchTask = new Runnable() {

        @Override
        public void run() {

            final ListAdapter adapter = messageList.getAdapter();
            if (adapter == null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        progressLayout.setVisibility(View.VISIBLE);
                        messageList.setVisibility(View.GONE);
                    }
                });
            }
            try {
                ChatStudent.get(null);
                Log.d("StudentReply", "Inde gcm rec : " + sessionId + " ; " + studentId);
                final ArrayList<ChatStudent> myList = loadSessionChats(sessionId, studentId);
                if (myList.size() >= 0) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            messageList.getHeaderViewsCount();
                        }
                    });
                }
                if (adapter != null && adapter instanceof CAChatStudentAdapter) {
                    chatAdapter = (CAChatStudentAdapter) adapter;
                    chatAdapter.setSessionType(oldSession);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            chatAdapter.onListUpdated(myList);
                            messageList.setSelection(myList.size() - 1);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            chatAdapter = new CAChatStudentAdapter(CAChatWithStudent.this, myList, CAChatWithStudent.this, CAChatWithStudent.this);
                            chatAdapter.setSessionType(oldSession);
                            messageList.setAdapter(chatAdapter);
                            messageList.setSelection(myList.size() - 1);

                            initPlaybackPlayer();
                        }
                    });
                }
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            } finally {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        progressLayout.setVisibility(View.GONE);
                        messageList.setVisibility(View.VISIBLE);
                    }
                });
                uploadThread = null;
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    sendButtonLayout.setEnabled(true);
                    sendButtonLayout.setAlpha(1.0f);
                }
            });

        }

    };

    /**
     * Reads the session's rows from the local store. If there are none, it downloads the server
     * history into the store and reads again. On a JSON error it returns the list obtained so far,
     * which may be empty.
     */
    public final ArrayList<ChatStudent> loadSessionChats(int mSessionId, String studentId) {

        ArrayList<ChatStudent> chatStudentArrayList = new ArrayList<>();
        try {
            chatStudentArrayList = ChatStudent.get(null, mSessionId, studentId);
            Log.d("StudentReply", "Iside getSessioonChtData: " + chatStudentArrayList.size());
            if (chatStudentArrayList.size() == 0) {
                fetchOldSessionData(studentId, mSessionId);
                chatStudentArrayList = ChatStudent.get(null, mSessionId, studentId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < chatStudentArrayList.size(); i++) {
            Log.d("StudentReply", i + "9: " + chatStudentArrayList.get(i));
        }
        return chatStudentArrayList;
    }

    /**
     * Blocking network call run from sessionFetchTask's worker thread. Each history entry becomes
     * a stored row keyed by its server id. createdAt is parsed as "yyyy-MM-dd HH:mm:ss" in the
     * device's default time zone to get the timestamp. The role flag is 0 when the sender matches
     * the user's own id, otherwise 1. Audio rows keep the remote link as filePath with
     * uploadStatus "notDownloaded". A missing field or bad date ends the loop, and entries already
     * stored stay.
     */
    public final void fetchOldSessionData(String studentId, int sessionId) {
        Log.d("OldSessionData", "sessionId is " + sessionId + " ; " + studentId);
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("student_chat", "true"));
            params.add(new CAServerParameter("sessionId", String.valueOf(sessionId)));
            String response = CAServerInterface.callPHPActionSync(this, "getUserChatHistory", params);
            Log.d("OldSessionData", "response is " + response);
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("success") && jsonObject.get("success") instanceof JSONArray) {
                JSONArray jsonArray = jsonObject.getJSONArray("success");
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject object = jsonArray.getJSONObject(index);
                    int sessId = object.getInt("sessionId");
                    String date = object.getString("createdAt");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dateStr = simpleDateFormat.parse(date);
                    long dateStamp = dateStr.getTime();
                    String type = object.getString("type");
                    String audioUrl = object.getString("audioFileLink");
                    String imageText = object.getString("text");
                    String senderId = object.getString("senderEmail");
                    int isStudent = UserEarning.getUserId(getApplicationContext()).equals(senderId) ? 0 : 1;
                    int duration = object.getInt("duration");
                    long id = object.getLong("id");
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("type", type);

                    jsonObject1.put("filePath", audioUrl);
                    jsonObject1.put("text", imageText);
                    jsonObject1.put("duration", duration);
                    jsonObject1.put("uploadStatus", "notDownloaded");
                    Log.d("OldSessionData", "Val: " + jsonArray + " ; " + id + " ; " + jsonObject1);
                    boolean st = ChatStudent.update(null, sessId, id, studentId, isStudent, jsonObject1, dateStamp, true, 0);
                    Log.d("OldSessionData", "st is " + st);
                }
            }
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        } catch (ParseException e) {
            CAUtility.printStackTrace(e);
        }
    }


    /**
     * Posts to the UI thread because ChatUploadTask calls it from its worker thread. Failures are
     * only logged.
     */
    public final void hideKeyboard(final CAEditText editTextView) {
        Log.d("JSP", "hidekeyboard");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    Log.d("JSP", "hidekeyboard - 1");
                    editTextView.clearFocus();
                    InputMethodManager iMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    iMM.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
                } catch (Throwable t) {
                    Log.d("JSP", "hidekeyboard - 2");
                    CAUtility.printStackTrace(t);
                }
            }
        });
    }

    /**
     * Uploads one message off the UI thread. Text is sent when it has no uploadStatus or its
     * status is "notUploading". Audio needs localFilePath: its duration in milliseconds is read
     * from the file's metadata, stays 0 if that fails, and is passed to doUpload. In the finally
     * block, a row whose data now reads uploadStatus "uploaded" goes to onChatUploaded; anything
     * else, including a thrown error, shows a network-error toast.
     */
    public class ChatUploadTask implements Runnable {
        public ChatStudent chatStudent;
        public DialogInterface dialog;

        public ChatUploadTask(ChatStudent chatStudent, DialogInterface dialog) {
            this.chatStudent = chatStudent;
            this.dialog = dialog;
            Log.d("StudentChatUpload", "13");
        }

        @Override
        public void run() {
            Log.d("QAZTPVDL", "15");
            try {
                Log.d("QAZTPVDL", "14");
                Log.d("LROFG", "chatUploader chat is : " + chatStudent.toString());
                int duration = 0;
                String type = chatStudent.data.getString("type");

                Log.d("QAZTPVDL", "16: " + type);
                if (type.equals("text")) {
                    hideKeyboard(messageInput);
                    if (chatStudent.data.has("uploadStatus")) {
                        if (chatStudent.data.getString("uploadStatus").equals("notUploading")) {
                            Log.d("StudentChatUpload", "called 3: " + chatStudent);
                            CAChatStudentUploader.sendText(CAChatWithStudent.this, chatStudent);
                        }
                    } else {
                        Log.d("StudentChatUpload", "called 14: " + chatStudent);
                        CAChatStudentUploader.sendText(CAChatWithStudent.this, chatStudent);
                    }
                } else if (type.equals("audio")) {
                    // When uploadStatus is present, only "notUploading" rows are uploaded; rows
                    // without a status are always uploaded by the branch below.
                    if (chatStudent.data.has("uploadStatus") && chatStudent.data.has("localFilePath")) {
                        String filePath = chatStudent.data.getString("localFilePath");
                        Uri uri = Uri.parse(filePath);
                        try {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                Log.d("LROFG", "mediaRetriver mmr : " + mmr + " ; " + uri);
                                mmr.setDataSource(CAChatWithStudent.this, uri);
                                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                duration = Integer.valueOf(durationStr);
                            } finally {
                                mmr.release();
                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn)
                                CAUtility.printStackTrace(e);
                        }
                        if (chatStudent.data.getString("uploadStatus").equals("notUploading")) {
                            Log.d("NSNS", "4:");
                            CAChatStudentUploader.doUpload(CAChatWithStudent.this, chatStudent, filePath, duration);


                        }
                    } else if (chatStudent.data.has("localFilePath")) {
                        String filePath = chatStudent.data.getString("localFilePath");
                        Uri uri = Uri.parse(filePath);
                        try {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                Log.d("LROFG", "else duration: " + mmr + " ; " + uri);
                                mmr.setDataSource(CAChatWithStudent.this, uri);
                                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                duration = Integer.valueOf(durationStr);
                            } finally {
                                mmr.release();
                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn)
                                CAUtility.printStackTrace(e);
                        }
                        Log.d("NSNS", "5:");
                        CAChatStudentUploader.doUpload(CAChatWithStudent.this, chatStudent, filePath, duration);
                    }
                }
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(t);
            } finally {
                if (chatStudent.data.has("uploadStatus") && "uploaded".equals(chatStudent.data.optString("uploadStatus"))) {
                    Log.d("LROFG", "onUploaded");
                    onChatUploaded(chatStudent, dialog);
                } else {
                    Log.d("LROFG", "Else for toast");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CAChatWithStudent.this, R.string.network_error_1, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Saves the updated row, drops the sent clip and clears the input on the UI thread. It then
     * starts a new list load so the sent message appears; uploadThread is replaced without
     * checking for a running load.
     */
    public final void onChatUploaded(ChatStudent chatStudent, DialogInterface dialog) {

        ChatStudent.update(null, chatStudent);
        audioFile = null;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                messageInput.setText("");

            }
        });
        uploadThread = new Thread(sessionFetchTask);
        uploadThread.start();
    }

    /**
     * Runs every 100 ms on the Timer's thread while the player plays. For example, at 4200 ms of a
     * 10000 ms clip it passes (4200, 10000) to the adapter, or moves the seek bar forward in
     * seek-bar mode. It cancels itself once playback stops or the player rejects the call with
     * IllegalStateException, for example after a reset.
     */
    public class PlaybackProgressTask extends TimerTask {

        @Override
        public void run() {

            try {
                if (playbackPlayer.isPlaying()) {
                    if (playingAudio && playbackSeekBar != null) {
                        if (playbackSeekBar.getProgress() < playbackPlayer.getCurrentPosition()) {
                            playbackSeekBar.setProgress(playbackPlayer.getCurrentPosition());
                        }
                    } else if (chatAdapter != null && playbackPlayer != null) {
                        chatAdapter.onSeekUpdated(playbackPlayer.getCurrentPosition(), playbackPlayer.getDuration());
                    } else {
                        cancel();
                    }
                } else {
                    cancel();
                }
            } catch (IllegalStateException e) {
                CAUtility.printStackTrace(e);
                cancel();
            }
        }
    }

    /**
     * Stops the progress timer and resets the player so the next onPlayClicked can set a new
     * source. It then resets either the seek-bar controls or the adapter row, depending on
     * playingAudio.
     */
    public MediaPlayer.OnCompletionListener playbackCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

            if (playbackProgressTimer != null) {
                playbackProgressTimer.cancel();
                playbackProgressTimer = null;
            }
            mediaPlayer.stop();
            mediaPlayer.reset();
            if (playingAudio) {
                playIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                playbackSeekBar.setProgress(0);
            } else if (chatAdapter != null) {
                chatAdapter.onCompletion(mediaPlayer);
            }
        }
    };

    /**
     * Adds 1000 per one-second tick while the recording bar is visible and recording is active;
     * after three ticks the label reads "3 sec / 30 sec". It cancels itself once either condition
     * fails.
     */
    public class RecordingTimerTask extends TimerTask {


        @Override
        public void run() {

            if (recordingLayout.getVisibility() == View.VISIBLE && recordingActive) {
                recordingSeconds += 1000;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        recordingTimerText.setText((recordingSeconds / 1000) + " sec / 30 sec");
                    }
                });
            } else
                cancel();
        }
    }

    /**
     * Loads the pulse animation with its duration forced to 200 ms and clears it at the end, so
     * the countdown can start a fresh pulse each second in its last ten seconds.
     */
    public final void animatePulse() {


        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
        animation.setDuration(200);
        animation.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("PulseAnimation", "1");

                timerText.clearAnimation();
            }
        });
        timerText.startAnimation(animation);
    }

    @Override
    public void onFeedbackSubmitted(final ChatStudent chatStudent, int rating) {
        try {
            // Stores feedback as a boolean: true only when rating is 0. The row is saved, the list
            // redrawn, and the message handler is queued with a SEND_FEEDBACK action carrying the
            // row. Any failure is only logged.
            chatStudent.data.put("feedback", rating == 0);
            ChatStudent.update(null, chatStudent);
            chatAdapter.notifyDataSetChanged();
            Intent sendIntent = new Intent();
            sendIntent.putExtra("ACTION", "SEND_FEEDBACK");
            sendIntent.putExtra("CHAT_STUDENT", chatStudent);
            CAChatStudentMessageHandler.enqueueWork(this, sendIntent);
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
        }
    }

}
