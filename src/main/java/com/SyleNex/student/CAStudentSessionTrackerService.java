/*
 * Runs the countdown for a student's active chat session as a started service, and offers a static
 * server query for whether such a session is live. onStartCommand reads the session JSON stored
 * under STUDENT_CHAT_SESSION_ACTIVE_DATA, takes its ttl as the length in seconds and starts a
 * timer on its own HandlerThread. Each tick rereads the stored JSON, clamps the countdown to
 * wall-clock time since start, updates notification 98282 and broadcasts the same details as a
 * local "active.session.data" intent. The service stops itself when the countdown ends or the
 * session turns inactive, and onDestroy cancels the notification and broadcasts "Time over".
 */
package com.SyleNex.student;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.teachers.VideoChatWithTeachers;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CAStudentSessionTrackerService extends Service {
    public static final String TAG = "CAStudentSessionTrackerService";

    /**
     * Seconds left in the countdown; set to ttl minus one on start, lowered on each tick and
     * zeroed in onDestroy.
     */
    public long remainingSeconds;
    /**
     * Wall-clock start of the countdown in epoch milliseconds, taken in onStartCommand just before
     * the timer starts; ticks measure elapsed time from it.
     */
    public long startTime;
    /**
     * Session JSON parsed in onStartCommand; ticks and showNotification read their own fresh copy
     * from preferences instead of this field.
     */
    public JSONObject sessionData;
    /**
     * Handler on handlerThread's looper that runs timerRunnable; it is set to null when the timer
     * is cancelled, and the tick guard checks for that.
     */
    public Handler timeHandler;
    public HandlerThread handlerThread;
    public String studentName, studentImage;
    /**
     * Session ttl in seconds as stored; ticks clamp the countdown against it only while it is
     * positive.
     */
    public int totalDuration;
    /**
     * Circle-cropped avatar filled in asynchronously by Glide; until it arrives, notifications
     * fall back to the launcher icon.
     */
    public Bitmap avatarBitmap;

    /**
     * Each tick rereads the stored session, so clearing session_active elsewhere ends the
     * countdown on the next tick. If the stored JSON has no session_active, getBoolean throws and
     * the catch stops the service, whose onDestroy clears the timer and the notification.
     */
    public Runnable timerRunnable = new Runnable() {
        public void run() {
            try {
                JSONObject sessionData = null;

                sessionData = new JSONObject(Preferences.get(getApplicationContext(),
                        "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
                boolean session_active = sessionData.getBoolean("session_active");

                if (totalDuration > 0 && session_active) {
                    long currentTime = Calendar.getInstance().getTime().getTime();
                    long elapsedTime = currentTime - startTime;

                    // Converts elapsed milliseconds to whole seconds, truncating any fraction.
                    long remainingTimeinMillis =
                            TimeUnit.MILLISECONDS.toSeconds(elapsedTime);

                    long remainingTime = totalDuration - remainingTimeinMillis;

                    Log.i("ChatTimeTesting", "remaining = " + remainingTime+" remainingTimeinSec = "+remainingSeconds+" duration = "+totalDuration);

                    // Keeps the smaller of the current countdown and ttl minus elapsed seconds, so
                    // a delayed tick cannot leave more time than the wall clock allows. For
                    // example, with ttl 600 and a tick 61 seconds after start, remainingTime is
                    // 539; a countdown of 597 is lowered to 539, then decremented below to 538.
                    remainingSeconds = remainingTime >= remainingSeconds ? remainingSeconds : remainingTime;
                }

                // Continues only while the timer objects still exist, time is left and the session
                // is active; any other case falls to the stop branch.
                if (timeHandler != null && handlerThread != null && remainingSeconds > 0 && session_active == true) {
                    remainingSeconds--;
                    // formatRemainingTime is evaluated before showNotification runs, so when the
                    // decrement reaches zero it requests stopSelf and the notification text
                    // becomes "Time over".
                    showNotification(98282, "Session with " + studentName + " is active", "Remaining time : " + formatRemainingTime());
                    if (remainingSeconds > 0) {
                        // Compares the seconds count against 60 * 1000: counts at or below 60000
                        // repost the tick after one second, larger ones after one minute.
                        if (remainingSeconds <= 60 * 1000) {
                            if (timeHandler != null) {
                                timeHandler.postDelayed(this, 1000);
                            }
                        } else {
                            if (timeHandler != null) {
                                timeHandler.postDelayed(this, 60 * 1000);
                            }
                        }
                    }
                } else {
                    // Clears the pending tick and the handler reference, removes the countdown
                    // notification and drops foreground state before stopping.
                    if (timeHandler != null) {
                        timeHandler.removeCallbacks(this);
                        timeHandler = null;
                    }
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(98282);
                    stopForeground(true);
                    stopSelf();
                }
            } catch (Throwable t) {
                // Any failure, such as unparseable JSON or a missing session_active, stops the
                // service; onDestroy then does the remaining cleanup.
                if (CAUtility.isDebugModeOn)
                    t.printStackTrace();
                stopForeground(true);
                stopSelf();
            }
        }
    };

    /**
     * Quits any previous thread first so only one timer loop runs, then schedules the first tick
     * one second out; onStartCommand sets remainingSeconds and startTime before calling this.
     */
    public final void startTimer() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handlerThread = new HandlerThread("timeHandlerThread");
        handlerThread.start();
        timeHandler = new Handler(handlerThread.getLooper());
        timeHandler.postDelayed(timerRunnable, 1000);
    }

    /**
     * Formats remainingSeconds as zero-padded MM:SS, e.g. 125 gives "02:05"; minutes are taken mod
     * 60, so 3725 also gives "02:05". At zero or below it also stops the service and returns "Time
     * over".
     */
    public final String formatRemainingTime() {
        try {
            if (remainingSeconds <= 0) {
                stopForeground(true);
                stopSelf();
                return "Time over";
            } else if (remainingSeconds > 0) {
                long seconds = remainingSeconds % 60;
                long minutes = (remainingSeconds / 60) % 60;
                String minutesText = "" + minutes;
                String secondsText = "" + seconds;


                if (seconds < 10) {
                    secondsText = "0" + seconds;
                }
                if (minutes < 10) {
                    minutesText = "0" + minutes;
                }

                return (minutesText + ":" + secondsText);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * When CAUtility.isOreo() holds, enters the foreground at once with a generic notification
     * under id 1, separate from the countdown notification 98282.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }
    }

    /**
     * Tears down the timer thread and zeroes the countdown, then tells local listeners the session
     * is over with a "Time over" message on "active.session.data".
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeHandler != null) {
            timeHandler.removeCallbacks(timerRunnable);
            timeHandler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        remainingSeconds = 0;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(98282);
        Intent intent = new Intent("active.session.data");
        intent.putExtra("message", "Time over");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

    }

    /**
     * Every start resets the timer and rereads the stored session, so a second start replaces the
     * countdown rather than adding a second one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            if (timeHandler != null) {
                timeHandler.removeCallbacks(timerRunnable);
                timeHandler = null;
            }
            remainingSeconds = 0;
            sessionData = new JSONObject(Preferences.get(getApplicationContext(),
                    "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
            // A missing ttl throws here; the catch leaves remainingSeconds at 0, so the service
            // stops below.
            int duration = sessionData.getInt("ttl");
            // Starts one below ttl, e.g. ttl 600 gives 599; a ttl of 1 or less stops the service
            // at once.
            remainingSeconds = duration - 1;
            totalDuration = duration;

            // Without a studentName extra the name falls back to "Student", while studentImage is
            // left as it was.
            if (intent != null && intent.hasExtra("studentName")) {
                studentName = intent.getStringExtra("studentName");
                studentImage = intent.getStringExtra("studentImage");
            } else {
                studentName = "Student";
            }

            if (CAUtility.isValidString(studentImage)) {
                // Names starting with "avatar" are looked up as bundled drawables; getIdentifier
                // returns 0 when none matches, and then no image is loaded. Any other string is
                // handed to Glide as a load source.
                if (studentImage.startsWith("avatar")) {
                    int imageId = getResources().getIdentifier(studentImage, "drawable",
                            getPackageName());

                    Log.d("LROFG", "imageId is " + imageId);
                    if (imageId > 0) {
                        // The load runs asynchronously and avatarBitmap is set only once the
                        // bitmap is ready, so the first notifications may still show the launcher
                        // icon.
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(imageId)
                                .apply(RequestOptions.circleCropTransform())
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        if (resource != null) {
                                            avatarBitmap = resource;
                                        }
                                    }
                                });
                    }
                } else {
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(studentImage)
                            .apply(RequestOptions.circleCropTransform())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (resource != null) {
                                        avatarBitmap = resource;
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_NOT_STICKY keeps the system from restarting a session with no time left; otherwise
        // START_REDELIVER_INTENT asks for a restart with the same intent, so the student name
        // extras come back.
        if (remainingSeconds <= 0) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        } else {
            Date date = Calendar.getInstance().getTime();
            startTime = date.getTime();
            startTimer();
        }

        return START_REDELIVER_INTENT;
    }

    /**
     * Returns null, so the service can be started but not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts or replaces the countdown notification and broadcasts the same details locally. The
     * tap target is CAChatWithStudent, or VideoChatWithTeachers when the stored session has a
     * videoId.
     */
    public void showNotification(int notificationId, String title, String message) {
        Log.d("AceptSession", "Called 5 ");
        Intent intent = new Intent(this, CAChatWithStudent.class);
        try {
            JSONObject sessionSuccessObj = new JSONObject(Preferences.get(getApplicationContext(),
                    "STUDENT_CHAT_SESSION_ACTIVE_DATA", "{}"));
            Log.d("AceptSession", "Called 5  sessionSuccessObj is " + sessionSuccessObj);
            String videoId = sessionSuccessObj.optString("videoId");
            if (CAUtility.isValidString(videoId)) {
                intent = new Intent(this, VideoChatWithTeachers.class);
            }
            intent.putExtra("isStudent", true);
            // getBoolean throws when session_active is absent; the catch then skips the remaining
            // extras and the broadcast, but the notification is still posted.
            boolean session_active = sessionSuccessObj.getBoolean("session_active");
            // Uses studentHelloCode unless it matches this user's own USER_HELLO_CODE, in which
            // case learnerHelloCode is taken instead.
            String studentId = sessionSuccessObj.optString("studentHelloCode");
            if(studentId.equals(Preferences.get(getApplicationContext(), "USER_HELLO_CODE", ""))){
                studentId = sessionSuccessObj.optString("learnerHelloCode");
            }

            String name = sessionSuccessObj.optString("name", "Test");
            String avatar = sessionSuccessObj.optString("avatar", "avatar_myfn");
            int sessionId = sessionSuccessObj.optInt("session_id");
            intent.putExtra("studentId", studentId);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("avatar", avatar);
            intent.putExtra("name", name);
            // A session that is no longer active opens the target screen as an old session.
            intent.putExtra("isOldSession", !session_active);

            Intent copyIntent = new Intent("active.session.data");
            copyIntent.putExtra("title", title);
            copyIntent.putExtra("avatar", avatar);
            copyIntent.putExtra("message", message);
            copyIntent.putExtra("isStudent", true);
            copyIntent.putExtra("videoId", videoId);
            copyIntent.putExtra("studentId", studentId);
            copyIntent.putExtra("sessionId", sessionId);
            copyIntent.putExtra("name", name);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(copyIntent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        intent.putExtra("callFromNotification", true);
        intent.putExtra("isStudent", true);

        // The request code is the notification id and FLAG_CANCEL_CURRENT replaces the previous
        // PendingIntent, so a tap carries the extras of the latest tick. The back stack is built
        // from the parents declared for VideoChatWithTeachers.
        PendingIntent pendingIntent = TaskStackBuilder.create(this)
                .addParentStack(VideoChatWithTeachers.class)
                .addNextIntent(intent)
                .getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap largeIcon;
        if (avatarBitmap != null) {
            largeIcon = avatarBitmap;
        } else {
            largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Other");

        // setOnlyAlertOnce keeps the per-tick updates to the same notification id from sounding or
        // vibrating again.
        builder.setContentTitle(title)
                .setContentText(message)
                .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .setLights(Color.GREEN, 1000, 1000);

        // Priority applies to devices before Android O; from O on, the channel's importance
        // governs instead.
        if (Build.VERSION.SDK_INT >= 16)
            builder.setPriority(Notification.PRIORITY_HIGH);

        builder.setAutoCancel(true);
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "Other";
            String CHANNEL_NAME = "Other";
            String CHANNEL_DESCRIPTION = "Hello english helpline";

            // Creating a channel that already exists with the same id does not reset the user's
            // settings for it, so repeating this on every tick is harmless.
            NotificationChannel notificationChannel = CAUtility.notificationChannel(CHANNEL_ID, CHANNEL_NAME, CHANNEL_DESCRIPTION);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Asks the server for the user's active session and returns its ttl when session_active reads
     * "true" in any case, whether sent as a string or a JSON boolean. It returns 0 on an IO
     * failure, an unparseable response, a missing success object or an inactive session, and also
     * when ttl is absent.
     */
    public static int studentChatSessionState(Context context) {
        ArrayList<CAServerParameter> serverVariables = new ArrayList<>();
        String helloCode = Preferences.get(context, "USER_HELLO_CODE", "");
        serverVariables.add(new CAServerParameter("helloCode", helloCode));
        serverVariables.add(new CAServerParameter("student_chat", "true"));
        serverVariables.add(new CAServerParameter("gcmId", Preferences.get(context, "GCM_REG_ID", "NA")));
        // Stays "{}" if the call throws, which parses to an object without success and so leads to
        // 0.
        String response = "{}";
        try {
            response = CAServerInterface.callPHPActionSync(context, "getActiveSessionIfAny", serverVariables);
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        }
        JSONObject responseObj = new JSONObject();
        try {
            responseObj = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (responseObj.has("success")) {
            try {
                JSONObject successObj = responseObj.getJSONObject("success");
                boolean session_active = "true".equalsIgnoreCase(successObj.optString("session_active"));
                if (session_active) {
                    int ttl = successObj.optInt("ttl");
                    return ttl;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
