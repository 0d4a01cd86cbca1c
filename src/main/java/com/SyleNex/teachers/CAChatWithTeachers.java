/*
 * Runs the chat screen for one tutoring session. It loads the session's messages from the local
 * ChatTeacher store, falling back to the server history when the store is empty, and shows them
 * through CAChatTeacherAdapter. It sends typed text or press-and-hold voice notes through
 * CAChatTeacherUploader on worker threads, and counts down the session's remaining time. The
 * countdown is remainingTimeUpdater on a HandlerThread: each second it decrements the ttl field of
 * the session JSON kept in Preferences under TEACHER_CHAT_SESSION_ACTIVE_DATA, then mirrors it
 * into the timer view and a notification. onStart registers the broadcast receiver, starts the
 * first chatLoadTask and, outside video chats, stops CATeacherSessionTrackerService and starts the
 * countdown; onStop reverses this and starts that service. Recording is coordinated through the
 * recordingActive and recordingFinished flags and the recordingFile field, which callers null out
 * before stopping to discard a note instead of uploading it.
 */
package com.SyleNex.teachers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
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
import android.media.AudioFormat;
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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.SyleNex.database.entity.ChatTeacher;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class shows the chat with the teacher after user has started a session with the teacher.
 */
public class CAChatWithTeachers extends CAActivity implements CAChatTeacherAdapter.MediaPlaybackEventListener, CAChatTeacherAdapter.OnFeedbackSubmitListener {
    /**
     * Handled by broadcastReceiver, which sets showMessage in the result extras and then reloads
     * the chat list on a new chatLoadTask thread.
     */
    public final static String ACTION_TEACHER_REPLY_AVAILABLE = "REPLY_AVAILABLE";
    /**
     * On this action the receiver only marks showMessage true in the broadcast's result extras;
     * the list is not reloaded.
     */
    public final static String ACTION_TEACHER_CHAT_VISIBLE = "TEACHER_CHAT_VISIBLE";
    public final static String ACTION_TEACHER_CHAT_AVAILABLE = "CHAT_AVAILABLE";
    public final static String ACTION_TEACHER_SESSION_INTERRUPTED = "CHAT_AVAILABLE";
    /**
     * Registered only with LocalBroadcastManager in onStart; both upload actions fall into the
     * receiver's default branch, which reloads the message list from the store.
     */
    public static final String ACTION_TEACHER_UPLOAD_STARTED = "UPLOAD_STARTED";
    public static final String ACTION_TEACHER_UPLOAD_FINISHED = "UPLOAD_FINISHED";
    /**
     * Request codes that route onRequestPermissionsResult to its microphone branch or its storage
     * branch.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 20011;
    public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS = 20012;
    private View topMarginView;
    private ListView messageList;
    private DisplayMetrics metrics;
    private View recordingLayout;
    private View recordingContainer;
    private TextView recordingTimerText;
    private View waveView;
    private View micRedView;
    private ImageView sendIcon;
    private TextView teacherSubtitle;
    private boolean recordingPressed;
    /**
     * Chosen in onCreate from the CPU ABI; it selects MP3AudioRecorder or WavAudioRecorder and the
     * matching file extension in audioParameters.
     */
    private boolean useMp3Recorder;
    private View progressLayout;
    private AudioRecord audioRecord = null;
    private WavAudioRecorder wavRecorder = null;
    private MP3AudioRecorder mp3Recorder = null;
    Thread recordingThread = null;
    private int bufferSize = 1024;
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private AlertDialog permissionDialog;
    /**
     * True from the start of audio capture until stopRecordingAudio; onPause and onDestroy use it
     * to discard a note still being recorded, and a finger-up checks it together with
     * recordingElapsed to tell a real recording from a short press.
     */
    private boolean recordingActive;
    /**
     * Set by stopRecording and cleared on each ACTION_DOWN, so stopRecording runs once per press
     * and a pending startRecording returns at once after the press has already been stopped.
     */
    private boolean recordingFinished;
    /**
     * Checked on finger-up: while true, a release skips the short-press handling and goes straight
     * to stopRecording.
     */
    private boolean uploadBlocked = false;
    private int retryCount = 0;
    private float density;
    private ImageView teacherImageView;
    private TextView teacherNameView;
    private RelativeLayout backButton;
    int attemptCount = 0;
    MediaPlayer voiceErrorPlayer;
    MediaPlayer voiceStartPlayer;
    MediaPlayer audioPlayer;
    Timer recordingTimer;
    /**
     * Milliseconds recorded so far, advanced by 1000 on each RecordingTimerTask tick and reset to
     * 0 in stopRecording; zero on release means no tick has happened yet.
     */
    int recordingElapsed = 0;
    Timer playbackTimer;
    /**
     * Created by the first chatLoadTask run and null until then, so callers check it before use.
     */
    CAChatTeacherAdapter chatAdapter;
    TextView timerText;
    /**
     * True for a finished session opened for reading: updateSessionViews hides the input, timer
     * and bottom bar, showNotification does nothing, and the adapter is told through
     * setSessionType.
     */
    private boolean isOldSession = false;
    private String sessionStartTime =null;
    /**
     * True when launched with the asDialog extra: the layout gets a tappable top margin instead of
     * the header, the timer stays hidden, and leaving uses a slide-down transition.
     */
    private boolean asDialog;
    String teacherId;
    String teacherEmail;
    String teacherName;
    boolean isVideoChat;
    String teacherAvatar;
    int sessionId;
    //textmessage section
    private TextView charCountText;
    private CAEditText messageInput;
    private RelativeLayout sendButton;
    private RelativeLayout bottomBar;
    private LinearLayout sendDisabledLayout;

    View textMessageLayout;

    //full image section
    RelativeLayout fullImageLayout;
    CAZoomImageView fullImageZoom;
    ProgressBar loadingProgress;
    Bitmap teacherBitmap;

    Thread chatLoadThread;

    //playback section
    ImageView playIcon;
    SeekBar playbackSeekBar;
    /**
     * Chooses where playback progress and completion go: the activity's own playIcon and
     * playbackSeekBar when true, otherwise chatAdapter.
     */
    boolean seekBarVisible = false;
    private File recordingFile;
    private String audioFilePath;

    /**
     * Bitmaps by URL for the adapter's rows, filled through setImageBitmap; as a WeakHashMap, an
     * entry can drop out once nothing else holds its URL string. onDestroy recycles what remains
     * and sets the map to null.
     */
    private WeakHashMap<String, Bitmap> bitmapCache;
    DisplayMetrics screenMetrics;
    CountDownTimer sessionCountDownTimer;
    /**
     * Kept across updates so the once-per-second notification reuses one builder; with
     * setOnlyAlertOnce, repeated notify calls for the same id change the text without alerting
     * again.
     */
    NotificationCompat.Builder notificationBuilder;
    Timer pollTimer;
    /**
     * Stops checkForPermissions from issuing a second microphone request while one is pending;
     * onRequestPermissionsResult clears it.
     */
    boolean permissionRequested = false;

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };
    /**
     * Decides the send button's role: true means it sends text on click, false means the touch
     * listener treats it as a press-and-hold microphone. The text watcher sets it from the input's
     * length.
     */
    boolean hasTypedText = false;
    /**
     * Read by the text watcher: while true, typing does not switch the button to text mode.
     */
    boolean wasTextTyped;
    /**
     * Handler bound to remainingTimeThread's looper, on which remainingTimeUpdater reposts itself;
     * it is null whenever the countdown is stopped, and that null is what ends the reposting.
     */
    private Handler remainingTimeHandler;
    /**
     * Used by onUserLeaveHint and formatRemainingTime; remainingTimeUpdater keeps its own local of
     * the same name and does not update this field.
     */
    private int remainingSeconds;
    private HandlerThread remainingTimeThread;


    /**
     * Starts the per-second countdown: a new HandlerThread is started, a Handler is bound to its
     * looper and remainingTimeUpdater is posted at once. From then on the updater reposts itself
     * every 1000 ms while time remains. The fields hold only one thread and one handler, so
     * cancelRemainingTimeUpdates has to run before this is called again, as the onStart and onStop
     * pairing arranges.
     */
    private void startRemainingTimeHandler() {
        this.remainingTimeThread = new HandlerThread("remainingTimeHandlerThread");
        this.remainingTimeThread.start();
        this.remainingTimeHandler = new Handler(this.remainingTimeThread.getLooper());
        this.remainingTimeHandler.post(this.remainingTimeUpdater);
    }

    /**
     * Ends capture and hands the file on. Both flags drop, the mic icon returns and whichever
     * recorder is in use is stopped. The note is sent with sendMessage(false) only if
     * recordingFile still points at a non-empty file. Callers that want to discard the note set
     * recordingFile to null first, so this same check is the cancel path for a slide, a short
     * press, a pause or a destroy.
     */
    private void stopRecordingAudio() {
        Log.d("QAZVDOLF", "25");

        try {
            //stop recording
            recordingActive = false;
            recordingPressed = false;
            sendIcon.setImageResource(R.drawable.ic_mic_white_24dp);
            if (!useMp3Recorder) {
                Log.d("QAZVDOLF", "206");
                if (wavRecorder != null) {
                    wavRecorder.stop();
                }
            } else {
                if (mp3Recorder != null) {
                    mp3Recorder.stop();
                }
            }
            if(recordingFile != null) {
                Log.d("QAZVDOLF", "207: "+recordingFile + " ; ");
            }
            if (recordingFile != null && recordingFile.exists() && recordingFile.length() > 0) {
                Log.d("QAZVDOLF", "209");
                sendMessage(false);
            }
            Log.d("QAZVDOLF", "20667");
        } catch (Throwable t) {
            Log.d("QAZVDOLF", "2eft0");
            Log.e("TeacherProfileChat", CAUtility.exceptionMessage(t));
        }
    }

    /**
     * Stops the countdown and clears its notification. The handler is nulled before the thread
     * quits, and remainingTimeUpdater reads the handler field before reposting, so a run already
     * in progress does not schedule another. The handler, thread and timer are each null-checked,
     * so this can run when nothing was started, as in onCreate's dialog branch.
     */
    private void cancelRemainingTimeUpdates() {
        if (this.remainingTimeHandler != null) {
            this.remainingTimeHandler.removeCallbacks(this.remainingTimeUpdater);
            this.remainingTimeHandler = null;
        }
        if (this.remainingTimeThread != null) {
            this.remainingTimeThread.quit();
            this.remainingTimeThread = null;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(98239);
        if (this.sessionCountDownTimer != null) {
            this.sessionCountDownTimer.cancel();
        }
    }


    /**
     * Decrements remainingSeconds by one, then formats it as mm:ss with two-digit fields. Minutes
     * wrap at 60, so 3726 becomes 3725 and reads 02:05. At zero or below it marks sessionObject
     * inactive, writes it back to Preferences and returns Time over. sessionObject must already be
     * loaded: if it is null the put throws, the exception is caught and an empty string is
     * returned.
     */
    private String formatRemainingTime() {
        try {
            this.remainingSeconds -= 1;
            if (this.remainingSeconds <= 0) {
                sessionObject.put("session_active", false);
                Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", sessionObject.toString());
                Log.d("RPASKR", "is  6: " + Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                return "Time over";
            } else {
                if (this.remainingSeconds > 0) {
                    int sec = this.remainingSeconds % 60;
                    int min = (this.remainingSeconds / 60) % 60;
                    String minString = "" + min;
                    String secString = "" + sec;
                    if (sec < 10) {
                        secString = "0" + sec;
                    }
                    if (min < 10) {
                        minString = "0" + min;
                    }
                    return minString + ":" + secString;
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Picks a fresh file for the next voice note. A subfolder of external storage is created if
     * needed, and the file is named by the current time in milliseconds with .mp3 or .wav to match
     * useMp3Recorder. Afterwards both audioFilePath and recordingFile point at it. If a file of
     * that name already exists, it is deleted and recreated empty.
     */
    public void audioParameters() {
        audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(audioFilePath, "/HelloEnglish/TeacherChat/");
        if (!file.exists())
            file.mkdirs();
        if (useMp3Recorder) {
            audioFilePath = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp3";
            Log.d("dtd", "30: " + audioFilePath);
            recordingFile = new File(audioFilePath);
        } else {
            audioFilePath = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".wav";
            Log.d("dtd", "31: " + audioFilePath);
            recordingFile = new File(audioFilePath);
        }
        File f1 = new File(audioFilePath);
        if (f1.exists()) {
            f1.delete();
            try {
                f1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the microphone and, through checkStoragePermission, external storage
     * are both granted; below API 23 it returns true without checking. A missing microphone
     * permission triggers one request, guarded by permissionRequested, and returns false at once,
     * so the caller gives up for this touch. The outcome arrives later in
     * onRequestPermissionsResult. Any exception yields false.
     */
    public boolean checkForPermissions() {
        Log.d("PermiMM", "1");
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                int result = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PermiMM", "2");

                    if (!permissionRequested) {
                        Log.d("PermiMM", "3");
                        permissionRequested = true;
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_PERMISSIONS);
                    }
                    return false;
                } else {
                    Log.d("PermiMM", "4");
                    return checkStoragePermission();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the full-screen image overlay straight away and loads the image at url as a bitmap in
     * the background. When it arrives the zoom view takes it, resets its zoom and caps zoom at 5.
     * onBackPressed hides the overlay again.
     */
    public void fullImageView(String url) {
        fullImageLayout.setVisibility(View.VISIBLE);

        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        fullImageZoom.setImageBitmap(resource);
                        fullImageZoom.resetZoom();
                        fullImageZoom.setMaxZoom(5);
                    }
                });
    }

    /**
     * Cache lookup for the adapter; returns null for a null url, for a miss, or after onDestroy
     * has set the cache to null.
     */
    public Bitmap getImageBitmap(String url) {
        if (url != null && bitmapCache != null) {
            return bitmapCache.get(url);
        } else {
            return null;
        }
    }

    /**
     * Refreshes the adapter, then scrolls only when the target row is not strictly inside the
     * visible range. With first visible 3 and last visible 10, position 3 or 11 scrolls and
     * position 7 does not.
     */
    public void scrollListView(final int position) {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }

        int firstItem = messageList.getFirstVisiblePosition();
        int lastItem = messageList.getLastVisiblePosition();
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
     * Stores bitmap under url. It ignores null arguments, and also calls made before onCreate has
     * built the cache or after onDestroy has cleared it.
     */
    public void setImageBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null && bitmapCache != null) {
            bitmapCache.put(url, bitmap);
        }
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is granted; otherwise it requests that permission
     * and returns false. There is no pending-request flag here, so each call while it is missing
     * asks again. The false below API 23 is not reached from checkForPermissions, which returns
     * true on those versions before getting here.
     */
    private boolean checkStoragePermission() {
        Log.d("PermiMM", "5");
        if (Build.VERSION.SDK_INT >= 23) {
            int writeExternal = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeExternal != PackageManager.PERMISSION_GRANTED) {
                Log.d("PermiMM", "6");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS);
                return false;
            } else {
                Log.d("PermiMM", "7");
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the pending-request flag, then handles the two request codes. A granted microphone
     * chains straight into the storage check. A denial shows the rationale dialog when the system
     * says a rationale should be shown, otherwise the settings dialog. A granted storage
     * permission does nothing more, so recording starts on the user's next press. Other codes go
     * to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionRequested = false;
        Log.d("PermiMM", "8");
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                Log.d("PermiMM", "9: ");
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PermiMM", "10");
                    checkStoragePermission();
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        Log.d("PermiMM", "11");
                        showRationaleDialog(R.string.perm_microphone_why_we_need_message);
                    } else {
                        Log.d("PermiMM", "12");
                        showSettingsDialog(R.string.perm_microphone_go_to_settings_message);
                    }
                }
                break;

            case REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS:
                Log.d("PermiMM", "13");
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PermiMM", "14");

                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Log.d("PermiMM", "15");
                        showRationaleDialog(R.string.perm_writeexternal_why_we_need_message);
                    } else {
                        Log.d("PermiMM", "16");
                        showSettingsDialog(R.string.perm_writeexternal_go_to_settings_message);
                    }
                }
                break;

            default:
                Log.d("PermiMM", "17");
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Non-cancelable explanation dialog whose accept button calls checkForPermissions again;
     * because permissionRequested was cleared, that issues a fresh microphone request when it is
     * still missing. It is not shown once the activity is destroyed.
     */
    private void showRationaleDialog(int messageId) {
        Log.d("PermiMM", "18");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkForPermissions();
            }
        });
        builder.create();
        if (!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    /**
     * Non-cancelable dialog that opens this app's details page in system settings. If that screen
     * cannot be found it opens the general application list instead, and it finishes this activity
     * either way.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showSettingsDialog(int messageId) {
        Log.d("PermiMM", "19");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Intent intentSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intentSettings.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intentSettings);
                } catch (ActivityNotFoundException e2) {
                    Intent intentSettings = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intentSettings);
                }
                finish();
            }
        });
        builder.create();
        if (!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    /**
     * Runs from holdRunnable 200 ms after the finger goes down. It returns at once if
     * recordingFinished was set in the meantime, which a slide-to-cancel during the delay causes,
     * since that path stops the press without removing the pending runnable. Otherwise it tells
     * the adapter, plays the start sound, vibrates, and animates the text input out and the
     * recording strip in. Audio capture begins only when the send button's grow animation ends,
     * through startRecordingAudio.
     */
    private void startRecording() {
        Log.d("LROFG", "17");
        if (recordingFinished) {
            return;
        }

        if (chatAdapter != null) {
            chatAdapter.onRecordingStarted();
        }

        try {
            // A start-sound player that is still playing is reused; otherwise a new one is created
            // from the raw start sound.
            if (voiceStartPlayer != null && voiceStartPlayer.isPlaying()) {
                Log.d("LROFG", "18");
                voiceStartPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        voiceStartPlayer.stop();
                    }
                });
            } else {
                Log.d("LROFG", "19");
                voiceStartPlayer = MediaPlayer.create(getApplicationContext(), R.raw.voice_note_start);
            }

            voiceStartPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    voiceStartPlayer.start();
                }
            });
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }
        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);

        Log.d("LROFG", "2-");

        sendButton.clearAnimation();

        // The strip's outer layout is shown, but its container stays hidden until recordingSlide
        // starts and makes it visible.
        recordingLayout.setVisibility(View.VISIBLE);
        recordingContainer.setVisibility(View.GONE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                charCountText.setVisibility(View.GONE);
            }
        });

        // Shrinks the text input to nothing toward its right edge at half its height, and hides it
        // when done.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                textMessageLayout.setVisibility(View.GONE);
            }
        });
        // Slides the recording container in from one of its own widths to the right.
        TranslateAnimation recordingSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        recordingSlide.setDuration(200);
        recordingSlide.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                recordingContainer.setVisibility(View.VISIBLE);
            }
        });
        Log.d("LSIO", "18");
        // Doubles the send button around its top centre with an overshoot; fillAfter keeps it
        // doubled until stopRecording plays the reverse set.
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1, 2, 1, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        scaleAnimation1.setInterpolator(new OvershootInterpolator(1));
        scaleAnimation1.setDuration(200);
        scaleAnimation1.setFillAfter(true);
        scaleAnimation1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // An IllegalStateException from starting a recorder is turned into
                // stopRecordingAudio, which resets the flags and the icon.
                try {
                    Log.d("LROFG", "21");
                    startRecordingAudio();
                } catch (IllegalStateException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    Log.d("LROFG", "22");
                    stopRecordingAudio();
                }
            }
        });


        charCountText.startAnimation(alphaAnimation);
        textMessageLayout.startAnimation(scaleAnimation);
        recordingContainer.startAnimation(recordingSlide);
        sendButton.startAnimation(scaleAnimation1);
    }

    /**
     * Begins capture. Any voice note playing is stopped and released, the adapter is told its row
     * finished, and a new player is created because a released MediaPlayer cannot be used again.
     * audioParameters chooses a new file and the chosen recorder is started on it. Finally the
     * elapsed counter restarts at 0 and the wave and red-mic animations loop until stopRecording
     * clears them.
     */
    private void startRecordingAudio() throws IllegalStateException {
        recordingPressed = true;
        recordingActive = true;

        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
            audioPlayer.release();
            chatAdapter.onCompletion(audioPlayer);
            createAudioPlayer();
        }

        audioParameters();
        Log.d("QAZTPVDL", "1");
        if (!useMp3Recorder) {
            Log.d("QAZTPVDL", "2");
            wavRecorder = new WavAudioRecorder(audioFilePath, 16000);
            wavRecorder.start();
        } else {
            Log.d("QAZTPVDL", "3");
            mp3Recorder = new MP3AudioRecorder(audioFilePath, 16000);
            mp3Recorder.start();
        }

        try {
            recordingActive = true;
            // The earlier timer is cancelled first, so two tick tasks do not advance
            // recordingElapsed at the same time.
            if (recordingTimer != null) {
                recordingTimer.cancel();
                recordingTimer = null;
            }
            recordingTimer = new Timer();
            recordingElapsed = 0;
            recordingTimerText.setText("0 sec / 30 sec");
            // First tick after one second, then one every second; after three ticks the label
            // reads 3 sec / 30 sec.
            recordingTimer.schedule(new RecordingTimerTask(), 1000, 1000);

            // The wave view slides from the parent's right edge to its left over 1.5 s,
            // repeatedly, while the red mic fades in over 0.5 s on a loop.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
            translateAnimation.setDuration(1500);
            translateAnimation.setStartTime(1000);
            translateAnimation.setStartOffset(300);
            translateAnimation.setRepeatCount(Animation.INFINITE);
            waveView.startAnimation(translateAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setStartOffset(500);
            alphaAnimation.setStartTime(1000);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            micRedView.startAnimation(alphaAnimation);

        } catch (Throwable t) {
            Log.e("TeacherProfileChat", CAUtility.exceptionMessage(t));
        }
    }
    /**
     * Runs on the upload thread once the record reads uploaded. It saves the record and clears
     * recordingFile, so a later stop cannot resend the same note. It empties the input on the UI
     * thread, which also returns the button to microphone mode through the text watcher. It then
     * starts a new chatLoadTask, which shows the stored message and enables the send button again.
     */
    private void onUploaded(ChatTeacher chatTeacher, DialogInterface dialogInterface) {
        ChatTeacher.update(null, chatTeacher);
        recordingFile =null;



        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageInput.setText("");
            }
        });

        chatLoadThread = new Thread(chatLoadTask);
        chatLoadThread.start();
    }

    /**
     * Runs on the Timer's thread once a second. While the recording layout is visible and capture
     * is active, it adds 1000 ms and posts the new label to the UI thread. Otherwise it cancels
     * itself, so a timer left running after recording ends stops on its next tick.
     */
    private class RecordingTimerTask extends TimerTask {
        @Override
        public void run() {
            if (recordingLayout.getVisibility() == View.VISIBLE && recordingActive) {
                recordingElapsed += 1000;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String recordingTime = "";
                        recordingTime = ((recordingElapsed / 1000) + " sec / 30 sec");
                        recordingTimerText.setText(recordingTime);
                    }
                });
            } else {
                cancel();
            }
        }
    }


    /**
     * Switches between the read-only layout for a finished session and the live one. A finished
     * session hides the timer, input, bottom bar and bottom shadow, and shows Session taken on
     * followed by sessionStartTime when that extra was given. A live session shows the input and
     * bottom bar, and shows the timer only outside dialog mode.
     */
    void updateSessionViews() {
        if (isOldSession) {
            timerText.setVisibility(View.GONE);
            textMessageLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(sessionStartTime)) {
                String text = "Session taken on " + sessionStartTime;
                teacherSubtitle.setText(text);
                teacherSubtitle.setVisibility(View.VISIBLE);
            } else {
                teacherSubtitle.setVisibility(View.GONE);
            }
            findViewById(R.id.bottom_shadow).setVisibility(View.GONE);
        } else {
            if (!asDialog) {
                timerText.setVisibility(View.VISIBLE);
            }
            textMessageLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            teacherSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Fresh player for voice-note playback; onPlayClicked resets and reuses it for each clip.
     */
    void createAudioPlayer() {
        audioPlayer = new MediaPlayer();
    }

    /**
     * Runs on a worker thread from onStart and refreshes the stored session JSON from the server;
     * nothing happens offline. A success object with session_active true replaces the stored JSON.
     * Any other success object marks the stored JSON inactive, clears
     * IS_TEACHER_CHAT_SESSION_STARTED, and sets RATE_TEACHER_SESSION when an unrated session
     * exists. A response without success leaves Preferences as they were, and so does a failed
     * call, which is treated as {}.
     */
    private void loadActiveSession() {
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            return;
        }

        ArrayList<CAServerParameter> parameterArrayList = new ArrayList<>();
        parameterArrayList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        parameterArrayList.add(new CAServerParameter("teacher", "true"));
        parameterArrayList.add(new CAServerParameter("gcmId", Preferences.get(getApplicationContext(), "GCM_REG_ID", "NA")));

        String currentSessionData = "";

        try {
            currentSessionData = CAServerInterface.callPHPActionSync(getApplicationContext(), "getActiveSessionIfAny", parameterArrayList);

        } catch (IOException e) {
            CAUtility.printStackTrace(e);
            currentSessionData = "{}";
        }
        // Unparseable text leaves this empty object, which takes the branch for a response without
        // success.
        JSONObject rawSession = new JSONObject();
        try {
            rawSession = new JSONObject(currentSessionData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("ItemTeachrfRa", "7: " + rawSession);
        if (rawSession.has("success")) {
            try {
                rawSession = rawSession.getJSONObject("success");
                // optString also turns a boolean true into the string true, so either form from
                // the server matches.
                if ("true".equalsIgnoreCase(rawSession.optString("session_active"))) {

                    // getInt runs before the save, so a missing or non-numeric ttl throws into the
                    // catch below and the active session is not stored.
                    Log.d("TRE", "2: " + (long) rawSession.getInt("ttl"));
                    Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", rawSession.toString());
                } else {
                    Log.d("TRE", "3");
                    // Starts from the stored JSON rather than the server's, so ttl and the teacher
                    // fields are kept while only session_active changes.
                    JSONObject chatSessionData = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                    TeacherSessionInfo loadedSession =TeacherSessionInfo.getUnratedSession(null,-1);
                   if(loadedSession != null){
                       Log.d("RPASKR", "201: " + loadedSession.toString());
                       Preferences.put(getApplicationContext(), "RATE_TEACHER_SESSION", true);
                   }else{
                       Log.d("RPASKR", "304: ");
                   }

                    chatSessionData.put("session_active", false);
                    Log.d("RPASKR", "is 1 : " + chatSessionData);
                    Preferences.put(getApplicationContext(), "IS_TEACHER_CHAT_SESSION_STARTED", false);
                    Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", chatSessionData.toString());
                    Log.d("RPASKR", "is  8: " + Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                }
            } catch (JSONException e) {
                Log.d("TRE", "4");
                Log.d("RPASKR", "is 2 : " + Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                e.printStackTrace();
            }
        } else {
            Log.d("RPASKR", "is 3 : " + Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
        }
    }

    /**
     * Latest parsed copy of the stored session JSON; remainingTimeUpdater and onUserLeaveHint
     * replace it, and formatRemainingTime writes through it.
     */
    JSONObject sessionObject = null;
    /**
     * One countdown step on remainingTimeThread. The stored ttl is the source of truth: each run
     * reads it, subtracts one without going below 0, and writes it back before any UI work. The
     * new value sets the timer style: yellow above 60 seconds, red from 60 down, a pulse from 10
     * down, and Time over at 0. A stored 61 becomes 60 and shows 01:00 on red; a stored 1 becomes
     * 0, shows Time over and stops reposting. A missing ttl throws, which also ends the chain.
     */
    Runnable remainingTimeUpdater = new Runnable() {
        @Override
        public void run() {
            Log.d("KPBNWI", "Timer 1 ");
            try {
                sessionObject = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                Log.d("KPBNWI", "sessObj is " + sessionObject);
                int ttl = sessionObject.getInt("ttl");
                Log.d("KPBNWI", "time is " + ttl);
                int tm = ttl - 1;
                if (tm < 0) {
                    tm = 0;
                }
                Log.d("KPBNWI", "ttl time is " + tm);
                sessionObject.put("ttl", tm);
                Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", sessionObject.toString());
                Log.d("RPASKR", "is  4: " + Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));


                // Local copy; the field of the same name is not changed here.
                int remainingSeconds = tm;
                Log.d("LROFG", "3: "+(ttl - 1)+ " ; "+tm);
                if (tm <= 0) {
                    tm = 0;
                    // Marks the session over in the stored JSON, so showNotification's tap intent
                    // and later reads treat it as inactive.
                    sessionObject.put("session_active", false);
                    Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", sessionObject.toString());
                    Log.d("RPASKR", "is  6: " + Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isOldSession){
                                // The overlay that blocks sending appears only for a live session;
                                // a finished one already hides the input.
                                sendDisabledLayout.setVisibility(View.VISIBLE);
                            }
                            timerText.clearAnimation();
                            timerText.setText("Time over");
                            // Seven density-independent pixels of padding converted with the
                            // screen density; at density 3 that is 21 px.
                            int padding = (int) (7 * screenMetrics.density);
                            timerText.setPadding(padding, padding, padding, padding);
                            timerText.setBackgroundResource(R.drawable.button_red_shadow);
                            showNotification(98239, "Session with " + teacherName + " is active", "Time over");
                        }
                    });
                } else if (tm > 0 && tm <= 60) {
                    if (tm <= 10) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPulseAnimation();
                            }
                        });
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int padding = (int) (7 * screenMetrics.density);
                            timerText.setPadding(padding, padding, padding, padding);
                            timerText.setBackgroundResource(R.drawable.button_red_shadow);
                        }
                    });
                } else if (tm > 60) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int padding = (int) (7 * screenMetrics.density);
                            timerText.setPadding(padding, padding, padding, padding);
                            timerText.setBackgroundResource(R.drawable.button_yellow_shadow);
                        }
                    });
                }

                if (remainingSeconds > 0) {
                    // Minutes wrap at 60, so 3600 seconds shows as 00:00.
                    int sec = remainingSeconds % 60;
                    int min = (remainingSeconds / 60) % 60;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String minString = "" + min;
                            String secString = "" + sec;
                            if (sec < 10) {
                                secString = "0" + sec;
                            }
                            if (min < 10) {
                                minString = "0" + min;
                            }
                            String timeText = minString + ":" + secString;
                            Log.d("WAZX", "3: " + timeText);
                            timerText.setText("" + timeText);

                            showNotification(98239, "Session with " + teacherName + " is active", "Remaining time : " + timeText);
                        }
                    });

                }
                // The handler field is read once into a local; after cancelRemainingTimeUpdates
                // has nulled it, the chain ends here instead of reposting.
                Handler handler = remainingTimeHandler;
                if (remainingSeconds > 0 && handler != null) {
                    handler.postDelayed(remainingTimeUpdater, 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posts or replaces notification id with title and message, but does nothing for a finished
     * session. The tap intent reopens this activity with extras taken from the stored session
     * JSON, not from the current fields, and sets isOldSession to the opposite of session_active.
     * If the stored JSON has no session_active, getBoolean throws before any extra is added, so
     * the intent carries only callFromNotification.
     */
    public void showNotification(int id, String title, String message) {
        if (isOldSession) {
            return;
        }
        Intent intent = new Intent(this, CAChatWithTeachers.class);
        try {
            JSONObject chatSessionData = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
            boolean isSessionActive = chatSessionData.getBoolean("session_active");
            String t_Id = chatSessionData.optString("teacher_id");
            String email = chatSessionData.optString("teacher_email");
            String tName = chatSessionData.optString("name", "Test");
            String teacherAvatar = chatSessionData.optString("avatar", "avatar_myfn");
            int sessionId = chatSessionData.optInt("session_id");
            intent.putExtra("teacherId", t_Id);
            intent.putExtra("teacherEmail", email);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("avatar", teacherAvatar);
            intent.putExtra("name", tName);
            intent.putExtra("isOldSession", !isSessionActive);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        intent.putExtra("callFromNotification", true);

        // Puts this activity's declared parents under the reopened screen; FLAG_CANCEL_CURRENT
        // replaces the earlier PendingIntent for the same id on each update, so the newest extras
        // take effect.
        PendingIntent pIntent = TaskStackBuilder.create(this)
                .addParentStack(CAChatWithTeachers.class)
                .addNextIntent(intent).getPendingIntent(id, PendingIntent.FLAG_CANCEL_CURRENT);

        Log.i("ChatTesting", "teacherImageBitmap = " + teacherBitmap);
        // The avatar bitmap loaded in onCreate when it has arrived, otherwise the launcher icon.
        Bitmap largeIconBitmap = (teacherBitmap != null ? teacherBitmap : BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, "Other");

        }
        notificationBuilder.setContentTitle(title)
                .setContentText(message)
                .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeIconBitmap)
                .setContentIntent(pIntent)
                .setOnlyAlertOnce(true)
                .setLights(Color.GREEN, 1000, 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        notificationBuilder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel, so the Other channel is created before
        // posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(CAUtility.notificationChannel("Other",
                    "Other", "Hello english helpline"));
        }
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Reads the launch extras, builds the layout and wires the input. setTheme only takes effect
     * before setContentView, so the extras are read first. Dialog mode replaces the header with a
     * tappable top margin and hides the timer, and finished sessions get a grey header. After the
     * avatar is loaded, updateSessionViews applies the live or read-only layout. The send button
     * gets a click listener for text and, outside video chats, a touch listener for press-and-hold
     * recording.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            asDialog = bundle.getBoolean("asDialog", false);
            isVideoChat =bundle.getBoolean("videoChat", false);
            if (!asDialog) {
                setTheme(R.style.SyleNex_Theme_Activity);
            }
        }
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        setContentView(R.layout.activity_chat_with_teachers);
        density = CAUtility.getDensity(this);

        screenMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green_20_darker));
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        String abi = CAUtility.getCPUArch();
        // Only the two ARM ABIs get the MP3 recorder; any other value, such as an x86 ABI, falls
        // back to WAV.
        useMp3Recorder = "armeabi-v7a".equalsIgnoreCase(abi) || "arm64-v8a".equalsIgnoreCase(abi);

        // Asks for permissions as soon as the screen opens; the result is not used here, and each
        // press checks again.
        checkForPermissions();

        if (bundle != null) {
            teacherId = bundle.getString("teacherId");
            teacherEmail = bundle.getString("teacherEmail");
            sessionId = bundle.getInt("sessionId");
            teacherName = bundle.getString("name");
            teacherAvatar = bundle.getString("avatar");
            if (bundle.containsKey("isOldSession")) {
                isOldSession = bundle.getBoolean("isOldSession");
            }
            if (bundle.containsKey("sessionStartTime")) {
                sessionStartTime = bundle.getString("sessionStartTime");
            }
            asDialog = bundle.getBoolean("asDialog", false);
            if (asDialog) {
                // The top margin is a fifth of the screen height, so a 1920 px screen gives 384
                // px; video chats use 112 dp instead, which is 336 px at density 3.
                int topPadding = (int) (0.2 * getResources().getDisplayMetrics().heightPixels);
                if(bundle.getBoolean("videoChat", false)){
                    topPadding = (int) (CAUtility.getDensity(this) * 112);
                }
                topMarginView = findViewById(R.id.topMargin);
                topMarginView.getLayoutParams().height = topPadding;
                topMarginView.setVisibility(View.VISIBLE);
                findViewById(R.id.topHeader).setVisibility(View.GONE);
                topMarginView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                findViewById(R.id.timerLayout).setVisibility(View.GONE);
                // Nothing has started the countdown yet at this point, so in effect this only
                // cancels the countdown notification.
                cancelRemainingTimeUpdates();
            }
        }

        if (isOldSession) {
            findViewById(R.id.topHeader).setBackgroundColor(Color.parseColor("#cfd8dc"));
        }

        Log.d("LROFG", "5: " + teacherId + " ; " + sessionId);
        charCountText = (TextView) findViewById(R.id.allowed_chars_length);

        messageInput = (CAEditText) findViewById(R.id.eTextMessageSend);
        textMessageLayout = findViewById(R.id.text_message_layout);

        bottomBar = (RelativeLayout) findViewById(R.id.lLayoutBottomBar);
        sendDisabledLayout = (LinearLayout) findViewById(R.id.sendMessageDisabled);

        messageList = (ListView) findViewById(R.id.lViewMessage);
        progressLayout = findViewById(R.id.progress_layout);

        //fullimage
        fullImageLayout = (RelativeLayout) findViewById(R.id.fullImageLayout);
        fullImageZoom = (CAZoomImageView) findViewById(R.id.fullImage);
        loadingProgress = (ProgressBar) findViewById(R.id.progressBar);

        recordingLayout = findViewById(R.id.recording_layout);
        recordingContainer = findViewById(R.id.recording_layout_container);
        recordingTimerText = (TextView) findViewById(R.id.recording_timer_text);
        waveView = findViewById(R.id.wave);
        micRedView = findViewById(R.id.mic_red);
        sendIcon = (ImageView) findViewById(R.id.image);
        sendButton = (RelativeLayout) findViewById(R.id.bTextMessageSend);
        backButton = (RelativeLayout) findViewById(R.id.backIcon);
        teacherNameView = (TextView) findViewById(R.id.teacherNameTV);
        teacherImageView = (ImageView) findViewById(R.id.teacherImage);
        teacherSubtitle = (TextView) findViewById(R.id.teacherSubtitle);
        timerText = (TextView) findViewById(R.id.timerLayout);
        // For a video chat shown as a dialog, the message list is placed below the top margin so
        // it starts under the 112 dp gap.
        if(asDialog && bundle != null && bundle.getBoolean("videoChat", false)){
            RelativeLayout.LayoutParams messageListLayout = (RelativeLayout.LayoutParams) messageList.getLayoutParams();
            messageListLayout.addRule(RelativeLayout.BELOW,R.id.topMargin);
            messageList.setLayoutParams(messageListLayout);
        }

        teacherNameView.setText(teacherName);
        // an avatar starting with "avatar" names a local drawable, anything else is loaded as an image URL
        try {
            // A null avatar throws here and is caught, leaving the layout's default image. A local
            // drawable is set on the view directly, and is also loaded as a circle-cropped bitmap
            // without disk caching only to fill teacherBitmap for the notification. A URL is
            // loaded once and the bitmap is used for both.
            if (teacherAvatar.startsWith("avatar")) {
                int resId = getResources().getIdentifier(teacherAvatar, "drawable", getPackageName());
                Log.d("LROFG", "imageId is "+resId);
                if (resId > 0) {

                    Glide.with(this)
                            .asBitmap()
                            .load(resId)
                            .apply(RequestOptions.circleCropTransform())
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    if ( resource != null) {
                                        teacherBitmap = resource;
                                    }
                                }
                            });
                    teacherImageView.setImageResource(resId);
                }
            } else {
                Glide.with(this)
                        .asBitmap()
                        .load(teacherAvatar)
                        .apply(RequestOptions.circleCropTransform())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if ( resource != null) {
                                    teacherBitmap = resource;
                                    teacherImageView.setImageBitmap(resource);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }

        setupViews();
        updateSessionViews();

        // Acts only in text mode. Whitespace-only input is cleared, which returns the button to
        // microphone mode through the text watcher. Otherwise the button is disabled and dimmed
        // until chatLoadTask enables it at the end of its run, so a second tap cannot send the
        // same text again while it uploads.
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasTypedText) {
                    //It was a text message
                    if (messageInput.getText().toString().trim().length() > 0) {
                        sendButton.setEnabled(false);
                        sendButton.setAlpha(0.3f);
                        sendMessage(true);
                    } else {
                        messageInput.setText("");
                    }
                }
            }
        });

        // A press has to last 200 ms before startRecording runs; a quick tap ends before any
        // recording view appears and gets the error sound on release instead.
        final Handler holdHandler = new Handler();
        final Runnable holdRunnable = new Runnable() {
            @Override
            public void run() {
                startRecording();
            }
        };

        sendButton.setClickable(true);
        if(!isVideoChat) {
            // Returning false in text mode lets the click listener handle the press; in microphone
            // mode every event is consumed, so the click listener does not fire.
            sendButton.setOnTouchListener(new View.OnTouchListener() {
                private float downX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (hasTypedText) {
                        return false;
                    }
                    // The gesture was taken away from the button: the note is discarded by nulling
                    // recordingFile before stopRecording.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sendButton.getParent().requestDisallowInterceptTouchEvent(false);
                        recordingFile =null;
                        if (holdHandler != null) {
                            holdHandler.removeCallbacks(holdRunnable);
                        }
                        stopRecording();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        Log.d("LROFG", "10");
                        sendButton.getParent().requestDisallowInterceptTouchEvent(false);
                        if (holdHandler != null) {
                            holdHandler.removeCallbacks(holdRunnable);
                        }

                        if (checkForPermissions()) {
                            Log.d("QAZVDOLF", "12");
                            if (uploadBlocked || (recordingActive && recordingElapsed > 0)) {
                            } else {
                                recordingFile =null;
                                try {
                                    Log.d("QAZVDOLF", "13");
                                    // An error sound still playing is stopped and reused;
                                    // otherwise a new player is created from the raw error sound.
                                    if (voiceErrorPlayer != null && voiceErrorPlayer.isPlaying()) {
                                        voiceErrorPlayer.stop();
                                    } else {
                                        voiceErrorPlayer = MediaPlayer.create(getApplicationContext(), R.raw.voice_note_error);
                                    }

                                    Log.d("QAZVDOLF", "14");
                                    voiceErrorPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            voiceErrorPlayer.start();
                                        }
                                    });
                                    Log.d("QAZVDOLF", "15");
                                } catch (Throwable t) {
                                    if (CAUtility.isDebugModeOn) {
                                        CAUtility.printStackTrace(t);
                                    }
                                }
                            }
                            Log.d("QAZVDOLF", "16");
                            stopRecording();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("LROFG", "11");
                        // Keeps the parent from intercepting, so MOVE and UP keep arriving here.
                        // It records where the finger started for slide-to-cancel and arms the
                        // hold delay once permissions are granted.
                        sendButton.getParent().requestDisallowInterceptTouchEvent(true);
                        downX = event.getRawX();

                        if (checkForPermissions()) {
                            recordingFinished = false;
                            holdHandler.postDelayed(holdRunnable, 200);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        Log.d("LROFG", "12");
                        Log.d("QAZVDOLF", "17");
                        if (!recordingFinished) {
                            float upX = event.getRawX();
                            float delta = downX - upX;
                            if (delta >= (metrics.widthPixels / 3)) {
                                Log.d("QAZVDOLF", "18");
                                recordingFile = null;
                                stopRecording();
                            } else {
                                Log.d("QAZVDOLF", "19");
                                // move the button horizontally with the finger
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
                                params.rightMargin = (int) delta;
                                sendButton.requestLayout();
                            }
                        }
                    }
                    return true;
                }
            });
        }else{
            sendIcon.setImageResource(R.drawable.send_icon);
        }

        // Keeps the n/140 counter and the button mode in step with the input. Any text switches to
        // send mode and the send icon, unless wasTextTyped is set. Empty text returns to
        // microphone mode, and outside video chats to the mic icon. The counter is only a label;
        // this listener does not stop input past 140 characters.
        messageInput.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                charCountText.setText(s.length() + "/140");
                if (s.length() > 0) {
                    if (!wasTextTyped) {
                        hasTypedText = true;
                    }
                    sendIcon.setImageResource(R.drawable.send_icon);
                } else {
                    hasTypedText = false;
                    if(!isVideoChat) {
                        sendIcon.setImageResource(R.drawable.ic_mic_white_24dp);
                    }
                }
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.fullImageBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Created last in onCreate, so getImageBitmap and setImageBitmap treat calls made before
        // this point as a miss.
        bitmapCache = new WeakHashMap<>();
        if(!isOldSession) {
            CAAnalyticsUtility.sendScreenName(this, "TeacherActiveChat");
        }
    }

    /**
     * Ends a press, once: recordingFinished makes later calls return at once until the next
     * ACTION_DOWN. It notifies the adapter, cancels the tick timer and resets the label, then
     * calls stopRecordingAudio, which sends the note unless the caller nulled recordingFile. After
     * that it clears the looping animations, vibrates, and plays the start animations in reverse
     * to bring back the text input and return the send button to its resting size and place.
     */
    private void stopRecording() {
        Log.d("QAZVDOLF", "10:" + recordingFinished);
        if (recordingFinished) {
            return;
        }
        recordingFinished = true;

        if(chatAdapter != null) {
            chatAdapter.onRecordingFinished();
        }

        Log.d("QAZVDOLF", "22");
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
        Log.d("QAZVDOLF", "23");
        recordingElapsed = 0;
        recordingTimerText.setText("0 sec / 30 sec");

        Log.d("QAZVDOLF", "11");
        stopRecordingAudio();
        micRedView.clearAnimation();
        waveView.clearAnimation();
        sendButton.clearAnimation();

        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);

        AlphaAnimation charCountLengthAnimation = new AlphaAnimation(0, 1);
        charCountLengthAnimation.setDuration(200);
        charCountLengthAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                charCountText.setVisibility(View.VISIBLE);
            }
        });

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                textMessageLayout.setVisibility(View.VISIBLE);
            }
        });

        TranslateAnimation recordingSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        recordingSlide.setDuration(200);
        recordingSlide.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                recordingContainer.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
            }
        });

        ScaleAnimation scaleAnimationReset = new ScaleAnimation(2f, 1f, 2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        scaleAnimationReset.setDuration(200);
        scaleAnimationReset.setFillAfter(true);
        scaleAnimationReset.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);

                textMessageLayout.setVisibility(View.VISIBLE);
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
        // Slides the button back right by its dragged margin less 5 dp; at density 2 with a 100 px
        // margin it slides 90 px. At the end the margins are set to 5 dp, which is 10 px there,
        // and the animation is cleared, so the real layout position replaces the animated one.
        TranslateAnimation animation2 = new TranslateAnimation(0, params.rightMargin - (5 * metrics.density), 0, 0);
        animation2.setFillAfter(true);
        animation2.setDuration(200);

        animation2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
                params.rightMargin = (int) (5 * metrics.density);
                params.topMargin = (int) (5 * metrics.density);
                sendButton.requestLayout();
                sendButton.clearAnimation();
            }
        });
        // The shrink to normal size and the slide back share the set's overshoot interpolator.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new OvershootInterpolator());
        set.addAnimation(scaleAnimationReset);
        set.addAnimation(animation2);

        charCountText.startAnimation(charCountLengthAnimation);
        textMessageLayout.startAnimation(scaleAnimation);
        recordingContainer.startAnimation(recordingSlide);
        sendButton.startAnimation(set);
    }

    /**
     * Builds a ChatTeacher record for the current session and teacher and uploads it on a new
     * ChatUploadTask thread. A text message carries the trimmed input. An audio message is made
     * only when recordingFile exists and is non-empty, and carries its size and absolute path.
     * Neither record has an uploadStatus, so ChatUploadTask takes its unconditional upload branch.
     */
    private void sendMessage(boolean isText) {
        Log.d("QAZTPVDL", "7");
        if (isText) {
            //to send a text message
            try {
                JSONObject data = new JSONObject();
                data.put("type", "text");
                data.put("text", messageInput.getText().toString().trim());
                ChatTeacher chatTeacher = new ChatTeacher(sessionId, System.currentTimeMillis(), teacherId
                        , teacherEmail, 0, data, System.currentTimeMillis(), 0);

                new Thread(new ChatUploadTask(chatTeacher, permissionDialog)).start();
            } catch (JSONException e) {
            }
        } else {
            //to send an audio message
            Log.d("QAZTPVDL", "8: "+recordingFile);
            if (recordingFile != null && recordingFile.exists() && recordingFile.length() > 0) {
                Log.d("QAZTPVDL","9");
                JSONObject data = new JSONObject();

                try {
                    data.put("fileSize", recordingFile.length());
                    data.put("type", "audio");
                    data.put("localFilePath", recordingFile.getAbsolutePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ChatTeacher chatTeacher = new ChatTeacher(sessionId, System.currentTimeMillis(), teacherId
                        , teacherEmail, 0, data, System.currentTimeMillis(), 0);
                Log.d("QAZTPVDL", "10: "+chatTeacher.toString());
                new Thread(new ChatUploadTask(chatTeacher, permissionDialog)).start();
            }
        }
    }

    /**
     * Uploads one record off the UI thread and reports the outcome. Text goes through
     * CAChatTeacherUploader.sendText after the keyboard is hidden; audio goes through doUpload
     * together with the clip's duration. A record that already has an uploadStatus is uploaded
     * only when that status is notUploading. The finally block then checks the record's data:
     * uploaded leads to onUploaded, and anything else, including an exception, shows a network
     * error toast.
     */
    class ChatUploadTask implements Runnable {
        ChatTeacher chatTeacher;
        DialogInterface dialogInterface;

        public ChatUploadTask(ChatTeacher teacher, DialogInterface dialogInterface) {
            this.chatTeacher = teacher;
            this.dialogInterface = dialogInterface;
            Log.d("QAZTPVDL", "13");
        }


        @Override
        public void run() {
            Log.d("QAZTPVDL", "15");
            try {
                Log.d("QAZTPVDL", "14");
                Log.d("LROFG", "chatUploader chat is : "+chatTeacher.toString());
                String type = chatTeacher.data.getString("type");
                Log.d("QAZTPVDL", "16: "+type);
                if (type.equals("text")) {
                    hideKeyboard(messageInput);
                    if (chatTeacher.data.has("uploadStatus")) {
                        if (chatTeacher.data.getString("uploadStatus").equals("notUploading")) {
                            CAChatTeacherUploader.sendText(CAChatWithTeachers.this, chatTeacher);
                        }
                    } else {
                        CAChatTeacherUploader.sendText(CAChatWithTeachers.this, chatTeacher);
                    }
                } else if (type.equals("audio")) {
                    if (chatTeacher.data.has("uploadStatus") && chatTeacher.data.has("localFilePath")) {
                        String filePath = chatTeacher.data.getString("localFilePath");
                        Uri uri = Uri.parse(filePath);
                        int duration = 0;
                        // Duration in milliseconds from the file's metadata. If the file cannot be
                        // read or has no duration, valueOf fails and the upload goes ahead with 0.
                        // The retriever is released in every case.
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            Log.d("LROFG", "mediaRetriver mmr : "+mmr + " ; "+uri);
                            mmr.setDataSource(CAChatWithTeachers.this, uri);
                            duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(e);
                            }
                        } finally {
                            try {
                                mmr.release();
                            } catch (Exception e) {
                            }
                        }
                        if (chatTeacher.data.getString("uploadStatus").equals("notUploading")) {
                            Log.d("NSNS", "4:");
                            CAChatTeacherUploader.doUpload(CAChatWithTeachers.this, chatTeacher, filePath, duration);
                        }
                    } else {
                        if (chatTeacher.data.has("localFilePath")) {
                            String filePath = chatTeacher.data.getString("localFilePath");
                            Uri uri = Uri.parse(filePath);
                            int duration = 0;
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                Log.d("LROFG", "else duration: "+mmr + " ; "+uri);
                                mmr.setDataSource(CAChatWithTeachers.this, uri);
                                duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }
                            } finally {
                                try {
                                    mmr.release();
                                } catch (Exception e) {
                                }
                            }
                            Log.d("NSNS", "5:");
                            CAChatTeacherUploader.doUpload(CAChatWithTeachers.this, chatTeacher, filePath, duration);
                        }
                    }
                }
            } catch (Throwable t) {
                Log.d("QAZTPVDL", "19");
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
            } finally {
                Log.d("QAZTPVDL", "20");
                if (chatTeacher.data.has("uploadStatus") && "uploaded".equals(chatTeacher.data.optString("uploadStatus"))) {
                    Log.d("LROFG", "onUploaded");
                    onUploaded(chatTeacher, dialogInterface);
                } else {
                    Log.d("LROFG", "Else for toast");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CAChatWithTeachers.this, R.string.network_error_1, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    private void setupViews() {
    }

    /**
     * Returns the stored messages for this session and teacher. When the store has none, the
     * server history is written into the store and read again, so a device that never saw the
     * session still shows it. On a JSONException the list is returned as it was last assigned.
     */
    private ArrayList<ChatTeacher> loadMessages(int sessionId, String teachId) {
        ArrayList<ChatTeacher> chatList = new ArrayList<>();

        try {
            chatList = ChatTeacher.get(null, sessionId, teachId);
            for (int i = 0; i < chatList.size(); i++) {
                Log.d("CHATHISTORY", i + "BEFORE : " + chatList.get(i));
            }
            if (chatList.size() == 0) {
                syncChatHistoryFromServer(teachId, sessionId);
                chatList = ChatTeacher.get(null, sessionId, teachId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < chatList.size(); i++) {
            Log.d("CHATHISTORY", i + "9: " + chatList.get(i));
        }
        return chatList;
    }

    /**
     * Downloads the session history and upserts each entry into the store through
     * ChatTeacher.update. createdAt is parsed as yyyy-MM-dd HH:mm:ss in the device's default time
     * zone. Each message is stored with the server's audio link as filePath and uploadStatus
     * notDownloaded. A missing field or an unparseable date ends the loop, keeping the entries
     * already written, and a success value that is not an array stores nothing.
     */
    private void syncChatHistoryFromServer(String teachId, int sessionId) {
        try {
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("teacher", "true"));
            parameters.add(new CAServerParameter("teacherId", teachId));
            parameters.add(new CAServerParameter("sessionId", String.valueOf(sessionId)));
            parameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

            String response = CAServerInterface.callPHPActionSync(this, "getUserChatHistory", parameters);
            JSONObject sessionObject = new JSONObject(response);
            Log.d("CHATHISTORYSESSION", "1: " + sessionObject);
            if (sessionObject.has("success") && sessionObject.get("success") instanceof JSONArray) {
                JSONArray sessionsArray = sessionObject.getJSONArray("success");
                for (int i = 0; i < sessionsArray.length(); ++i) {
                    JSONObject sessionInfo = sessionsArray.getJSONObject(i);
                    Log.d("CHATHISTORYSESSION", "2: " + sessionInfo);
                    int s_Id = sessionInfo.getInt("sessionId");
                    String teacherEmail = sessionInfo.getString("receiverEmail");
                    String createdAt = sessionInfo.getString("createdAt");
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long timestamp = df.parse(createdAt).getTime();
                    String type = sessionInfo.getString("type");
                    String audioURL = sessionInfo.getString("audioFileLink");
                    String text1 = sessionInfo.getString("text");
                    String senderEmail = sessionInfo.getString("senderEmail");
                    int sentStatus = 1;
                    int duration = sessionInfo.getInt("duration");
                    long chatId = sessionInfo.getLong("id");
                    // Messages the current user sent get sentStatus 0; those from anyone else keep
                    // 1.
                    boolean senderCheck = UserEarning.getUserId(getApplicationContext()).equals(senderEmail);
                    if (senderCheck) {
                        sentStatus = 0;
                    }

                    JSONObject data = new JSONObject();
                    data.put("type", type);
                    data.put("filePath", audioURL);
                    data.put("text", text1);
                    data.put("duration", duration);
                    data.put("uploadStatus", "notDownloaded");
                    Log.d("CHATHISTORYSESSION", "Val: " + sessionsArray + " ; " + chatId + " ; " + data);
                    boolean st = ChatTeacher.update(null, s_Id, chatId, teachId, teacherEmail, sentStatus, data, timestamp, true, 0);
                    Log.d("CHATHISTORYSESSION", "st is " + st);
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
     * Posted to the UI thread because ChatUploadTask calls it from its worker thread.
     */
    private void hideKeyboard(final CAEditText editText) {
        Log.d("JSP", "hidekeyboard");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("JSP", "hidekeyboard - 1");
                    editText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } catch (Throwable t) {
                    Log.d("JSP", "hidekeyboard - 2");
                    CAUtility.printStackTrace(t);
                }
            }
        });
    }

    /**
     * Shared receiver, registered in onStart both with the system and with LocalBroadcastManager.
     * The chat-visible action only sets showMessage in the result extras, and
     * getResultExtras(true) creates that bundle when there is none. Every other action, including
     * reply-available and the two upload actions, starts a new chatLoadTask; reply-available also
     * sets showMessage.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_TEACHER_CHAT_VISIBLE.equals(intent.getAction())) {
                Bundle bundle = this.getResultExtras(true);
                if (bundle != null) {
                    bundle.putBoolean("showMessage", true);
                }
            } else {
                if (intent != null && ACTION_TEACHER_REPLY_AVAILABLE.equals(intent.getAction())) {
                    Bundle bundle = this.getResultExtras(true);
                    if (bundle != null) {
                        bundle.putBoolean("showMessage", true);
                    }
                    Log.i("NoChatTesting", "onreceive called for list");
                }
                try {
                    // Interruption is requested on a load that is still running, and its reference
                    // is dropped before the new load starts.
                    if (chatLoadThread != null && chatLoadThread.isAlive() && !chatLoadThread.isInterrupted()) {
                        chatLoadThread.interrupt();
                        chatLoadThread = null;
                    }
                    chatLoadThread = new Thread(chatLoadTask);
                    chatLoadThread.start();
                } catch (Throwable throwable) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(throwable);
                    }
                }
            }
        }


    };

    /**
     * Releases what the screen holds: the poll timer, the countdown, the three media players, any
     * recording in progress, and the cached bitmaps. The recording is discarded by nulling
     * recordingFile first, so a half-finished note is not uploaded.
     */
    @Override
    public void onDestroy() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        cancelRemainingTimeUpdates();
        try {
            if (voiceErrorPlayer != null) {
                if (voiceErrorPlayer.isPlaying()) {
                    voiceErrorPlayer.stop();
                }
                voiceErrorPlayer.release();
            }

            if (voiceStartPlayer != null) {
                if (voiceStartPlayer.isPlaying()) {
                    voiceStartPlayer.stop();
                }
                voiceStartPlayer.release();
            }

            if (audioPlayer != null) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                audioPlayer.reset();
                audioPlayer.release();
            }

            if (recordingActive) {
                recordingFile = null;
                stopRecording();
            }
            releaseResources();
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }

        // Cached bitmaps are recycled and the cache set to null, so getImageBitmap returns null
        // from here on.
        try {
            if (bitmapCache != null) {
                Set<Map.Entry<String, Bitmap>> bitmaps = bitmapCache.entrySet();
                for (Map.Entry<String, Bitmap> bitmap : bitmaps) {
                    Bitmap bitmap1 = bitmap.getValue();
                    if (bitmap1 != null && !bitmap1.isRecycled()) {
                        bitmap1.recycle();
                    }
                }
            }
            bitmapCache = null;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private void releaseResources() {
    }

    /**
     * Plays the pulse animation on the timer at 200 ms and clears it when done; the countdown
     * calls this each second during the last ten seconds.
     */
    private void showPulseAnimation() {
        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
        animation1.setDuration(200);
        animation1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("PulseAnimation", "1");
                timerText.clearAnimation();
            }
        });
        timerText.startAnimation(animation1);
    }

    /**
     * Refreshes the stored session from the server on a worker thread, registers the receiver, and
     * starts a chat load unless one is running. For non-video chats it then takes the countdown
     * back from CATeacherSessionTrackerService, which onStop started. The service is stopped, the
     * notification cancelled, and remainingTimeUpdater started from the ttl currently stored;
     * loadActiveSession may replace that value shortly afterwards.
     */
    @Override
    public void onStart() {
        super.onStart();

        new Thread(new Runnable() {
            @Override
            public void run() {
                loadActiveSession();
            }
        }).start();
        {
            // Reply-available and chat-visible reach the receiver as system broadcasts;
            // reply-available and both upload actions also arrive through LocalBroadcastManager.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            IntentFilter filter = new IntentFilter(ACTION_TEACHER_REPLY_AVAILABLE);
            registerReceiver(broadcastReceiver, filter);
            IntentFilter filter1 = new IntentFilter(ACTION_TEACHER_CHAT_VISIBLE);
            registerReceiver(broadcastReceiver, filter1);
            localBroadcastManager.registerReceiver(broadcastReceiver, filter);
            IntentFilter uploadStarted = new IntentFilter(ACTION_TEACHER_UPLOAD_STARTED);
            localBroadcastManager.registerReceiver(broadcastReceiver, uploadStarted);
            IntentFilter uploadFinished = new IntentFilter(ACTION_TEACHER_UPLOAD_FINISHED);
            localBroadcastManager.registerReceiver(broadcastReceiver, uploadFinished);

            if (chatLoadThread == null) {
                chatLoadThread = new Thread(chatLoadTask);
                chatLoadThread.start();
            }

            if (!isVideoChat) {
                Intent teacherSessionTracker = new Intent(this, CATeacherSessionTrackerService.class).addCategory("CATeacherSessionTrackerService");
                stopService(teacherSessionTracker);
                remainingSeconds = 0;
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(98239);
                if (sessionCountDownTimer != null) {
                    sessionCountDownTimer.cancel();
                }
                startRemainingTimeHandler();
            }
        }
    }

    /**
     * Loads the message list on a worker thread and hands it to the UI thread. The progress view
     * is shown only on the first load, while the list has no adapter. Later loads reuse the
     * existing CAChatTeacherAdapter through onListUpdated; the first load creates the adapter,
     * attaches it and creates the audio player. Both paths jump to the last message.
     */
    Runnable chatLoadTask = new Runnable() {
        @Override
        public void run() {
            //show progress indicator

            ListAdapter prevAdapter = messageList.getAdapter();
            if (prevAdapter == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.VISIBLE);
                        messageList.setVisibility(View.GONE);
                    }
                });
            }

            try {
                ArrayList<ChatTeacher> chatSessions = ChatTeacher.get(null);
                for (int i = 0; i < chatSessions.size(); i++) {
                    Log.d("LROFG", i +"2: " + chatSessions.get(i));
                }
                //load chats from local storage, falling back to the server
                final ArrayList<ChatTeacher> chatHistory = loadMessages(sessionId, teacherId);
                //display chats
                if(chatHistory.size() >=0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageList.getHeaderViewsCount();
                        }
                    });
                }
                if (prevAdapter != null && prevAdapter instanceof CAChatTeacherAdapter) {
                    Log.d("LROFG", "3");
                    chatAdapter = (CAChatTeacherAdapter) prevAdapter;
                    chatAdapter.setSessionType(isOldSession);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.onListUpdated(chatHistory);
                            messageList.setSelection(chatHistory.size() - 1);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter = new CAChatTeacherAdapter(CAChatWithTeachers.this, chatHistory, CAChatWithTeachers.this, CAChatWithTeachers.this);
                            chatAdapter.setSessionType(isOldSession);
                            messageList.setAdapter(chatAdapter);
                            messageList.setSelection(chatHistory.size() - 1);

                            Log.d("LROFG", "2");
                            createAudioPlayer();
                        }
                    });
                }
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } finally {
                // Runs even after a JSONException, so the progress view never stays up; clearing
                // chatLoadThread lets the next onStart start a load.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                        messageList.setVisibility(View.VISIBLE);
                    }
                });
                chatLoadThread = null;
            }

            // Enabling the send button here ends the disabled state set by a text send.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1f);
                }
            });
        }
    };

    /**
     * Stops the progress timer, then stops and resets the player so onPlayClicked can give it a
     * new source. The finished state goes to the seek bar when the activity's own controls are in
     * use, otherwise to the adapter.
     */
    MediaPlayer.OnCompletionListener playbackCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (playbackTimer != null) {
                playbackTimer.cancel();
                playbackTimer = null;
            }
            mp.stop();
            mp.reset();
            if (seekBarVisible) {
                playIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                playbackSeekBar.setProgress(0);
            } else {
                if (chatAdapter != null) {
                    chatAdapter.onCompletion(mp);
                }
            }

        }
    };

    /**
     * Drops both receiver registrations. For non-video chats the countdown here is stopped and
     * CATeacherSessionTrackerService is started with the teacher's name and avatar. From Oreo it
     * is started as a foreground service, since ordinary services cannot be started from the
     * background there.
     */
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiver);
        if (!isVideoChat) {
            cancelRemainingTimeUpdates();
            if (CAUtility.isOreo()) {
                startForegroundService(new Intent(this, CATeacherSessionTrackerService.class)
                        .addCategory("CATeacherSessionTrackerService")
                        .putExtra("teacherName", teacherName)
                        .putExtra("teacherImage", teacherAvatar));
            } else {

                startService(new Intent(this, CATeacherSessionTrackerService.class)
                        .addCategory("CATeacherSessionTrackerService")
                        .putExtra("teacherName", teacherName)
                        .putExtra("teacherImage", teacherAvatar));
            }
        }
    }

    /**
     * Runs every 100 ms on playbackTimer's thread while a clip plays. It moves the activity's seek
     * bar forward only, or passes position and duration in milliseconds to the adapter. It cancels
     * itself when playback has stopped, when there is no adapter, or when the player throws
     * IllegalStateException after a reset or release.
     */
    private class PlaybackProgressTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (audioPlayer.isPlaying()) {
                    if (seekBarVisible && playbackSeekBar != null) {
                        if (playbackSeekBar.getProgress() < audioPlayer.getCurrentPosition()) {
                            playbackSeekBar.setProgress(audioPlayer.getCurrentPosition());
                        }
                    } else {
                        if (chatAdapter != null && audioPlayer != null) {
                            chatAdapter.onSeekUpdated(audioPlayer.getCurrentPosition(), audioPlayer.getDuration());
                        } else {
                            cancel();
                        }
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
     * Seeks only while a clip is playing and its duration is known, so a drag on an idle row does
     * nothing.
     */
    @Override
    public void onPlaybackSeeked(int progress, boolean fromUser) {
        if (audioPlayer != null && audioPlayer.isPlaying() && audioPlayer.getDuration() > 0) {
            audioPlayer.seekTo(progress);
        }
    }

    /**
     * Stops and resets the player so it can accept a new source; PlaybackProgressTask sees
     * isPlaying false on its next tick and cancels itself.
     */
    @Override
    public void onStopClicked() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
            audioPlayer.reset();
        }
    }

    /**
     * Plays file through the shared audioPlayer. Any current clip is stopped and the player reset,
     * then the new file is set and prepared synchronously; an unreadable file makes setDataSource
     * or prepare throw IOException to the adapter. A fresh 100 ms progress timer replaces the old
     * one. start is issued from the prepared listener rather than called directly.
     */
    @Override
    public void onPlayClicked(File file) throws IOException {
        Log.d("LROFG", "30: "+file.getAbsolutePath());
        if (file.exists()) {
            Log.d("LROFG", "31");
        }else{
            Log.d("LROFG", "32");
        }
        if (audioPlayer == null) {
            audioPlayer = new MediaPlayer();
        }
        try {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.reset();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        audioPlayer.setDataSource(file.getAbsolutePath());
        audioPlayer.prepare();
        audioPlayer.setOnCompletionListener(this.playbackCompletionListener);
        if (playbackTimer != null) {
            playbackTimer.cancel();
            playbackTimer = null;
        }
        playbackTimer = new Timer();
        playbackTimer.schedule(new PlaybackProgressTask(), 100, 100);
        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                audioPlayer.start();
            }
        });
        audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false means MediaPlayer then calls the completion listener, which
                // resets the player and the row.
                Log.i("PlayerTesting", "what = " + what + " extra = " + extra);
                return false;
            }
        });
    }

    /**
     * When the user leaves the app from this screen, posts the remaining-time notification at
     * once. The time shown is the stored ttl minus one, and formatRemainingTime subtracts one more
     * before formatting, so a stored 90 shows as 01:28.
     */
    @Override
    public void onUserLeaveHint() {
        Log.i("NotificationTesting", "onUserLeaveHint remainingTimeinSec = " + remainingSeconds);
        super.onUserLeaveHint();
        if (!isVideoChat) {
            try {
                sessionObject = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                remainingSeconds = sessionObject.getInt("ttl");
                remainingSeconds -= 1;
                showNotification(98239, "Session with " + teacherName + " is active", "Remaining time : " + formatRemainingTime());
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Back first closes the full-image overlay; only when the overlay is hidden does the activity
     * finish, sliding down in dialog mode and sideways otherwise.
     */
    @Override
    public void onBackPressed() {
        if(fullImageLayout.getVisibility()==View.VISIBLE){
                fullImageLayout.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
            if (asDialog) {
                overridePendingTransition(0, R.anim.bottom_out_200ms);
            } else {
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
    }

    /**
     * Takes audio returned by another activity. The content at the returned URI is copied into a
     * new .amr file under the app's internal files directory and stored as an audio ChatTeacher
     * record. It is uploaded through enqueued CAChatTeacherUploader work rather than
     * ChatUploadTask, and the list is then reloaded. Any failure during the copy or storing is
     * ignored, and the streams are closed in the finally block.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.d("LROFG", "onACtivityResult");
        Bundle bundle = data.getExtras();
        Set<String> keys = bundle.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
        }
        Uri returnUri = data.getData();
        ContentResolver cr = getApplicationContext().getContentResolver();
        InputStream in = null;
        OutputStream os = null;
        try {
            in = cr.openInputStream(returnUri);

            // Named by the current time in milliseconds; the parent folders are created first.
            recordingFile = new File(getApplicationContext().getFilesDir(), "/Premium Chat/Recordings/"+System.currentTimeMillis()+".amr");
            recordingFile.getParentFile().mkdirs();
            if (!recordingFile.exists()) {
                try {
                    recordingFile.createNewFile();
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            }

            // Copy the bits from instream to outstream
            os = new FileOutputStream(recordingFile);

            // Copies in 4096-byte chunks until read returns -1 at the end of the stream, so a
            // 10000-byte clip needs at least three writes.
            byte[] buffer = new byte[4096];
            int len = in.read(buffer);
            while (len != -1) {

                os.write(buffer, 0, len);

                len = in.read(buffer);
            }

            os.flush();
            os.close();
            in.close();

            JSONObject data1 = new JSONObject();
            data1.put("type", "audio");
            data1.put("localFilePath", recordingFile.getAbsolutePath());
            data1.put("fileSize", recordingFile.length());
            ChatTeacher chatTeacher = new ChatTeacher(sessionId, System.currentTimeMillis(), teacherId
                    , teacherEmail, 0, data1, System.currentTimeMillis(), 0);
            ChatTeacher.add(null, chatTeacher);
            CAChatTeacherUploader.enqueueWork(getApplicationContext(), new Intent());
            //update the list view
            chatLoadThread = new Thread(chatLoadTask);
            chatLoadThread.start();
        } catch (Throwable t) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Records a rating on a message: feedback 0 is saved as true and any other value as false. The
     * record is updated in the store and the list redrawn. A SEND_FEEDBACK job carrying the record
     * is then handed to CAChatTeacherMessageHandler.
     */
    @Override
    public void onFeedbackSubmitted(ChatTeacher chatTeacher, int feedback) {
        try {
            chatTeacher.data.put("feedback", (feedback == 0));
            ChatTeacher.update(null, chatTeacher);
            chatAdapter.notifyDataSetChanged();

            Intent feedbackIntent = new Intent();
            feedbackIntent.putExtra("ACTION", "SEND_FEEDBACK");
            feedbackIntent.putExtra("CHAT_TEACHER", chatTeacher);
            CAChatTeacherMessageHandler.enqueueWork(this, feedbackIntent);
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }
    }

    /**
     * Stops the timer pulse and any sound or clip that is playing. A note being recorded when the
     * screen pauses is discarded by nulling recordingFile before stopRecording, so it is not
     * uploaded.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            timerText.clearAnimation();
        } catch (Exception e) {

        }
        try {
            if (voiceErrorPlayer != null && voiceErrorPlayer.isPlaying()) {
                voiceErrorPlayer.stop();
            }
            if (voiceStartPlayer != null && voiceStartPlayer.isPlaying()) {
                voiceStartPlayer.stop();
            }
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            if (recordingActive) {
                Log.d("QAZVDOLF", "21");
                recordingFile = null;
                stopRecording();
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }
    }
}
