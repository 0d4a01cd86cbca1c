/*
 * Runs a foreground countdown for an active teacher chat session and keeps a notification with the
 * remaining time up to date. onStartCommand reads the session's ttl from the stored
 * TEACHER_CHAT_SESSION_ACTIVE_DATA preference, starts an avatar load through Glide and calls
 * startTimer, whose background handler runs timerRunnable again and again. Each tick re-reads the
 * stored session, corrects the count against elapsed wall-clock time, then calls showNotification,
 * which rebuilds the notification and sends the same session details as an "active.session.data"
 * local broadcast. The timer stops and the service ends when time runs out, the stored session is
 * no longer active or its data can't be read; onDestroy then cancels the notification and
 * broadcasts "Time over". teacherChatSessionState separately asks the server for an active
 * session's ttl.
 */
package com.SyleNex.teachers;

import android.app.Notification;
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
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CATeacherSessionTrackerService extends Service {
    public static final String TAG = "CATeacherSessionTrackerService";
    public HandlerThread handlerThread;
    public Handler handler;
    /**
     * Seconds left in the session: it starts at ttl minus one, drops by one per tick and can be
     * pulled down to the wall-clock value, so it never grows during one timer run.
     */
    public long remainingSeconds;
    /**
     * Wall-clock time in milliseconds taken just before startTimer; each tick measures elapsed
     * time from it.
     */
    public long startTime;
    public JSONObject sessionData;
    public String teacherName;
    /**
     * Set from a Glide callback once the avatar has loaded; until then showNotification uses the
     * launcher icon.
     */
    public Bitmap avatarBitmap;
    public String teacherImage;
    /**
     * The session ttl in seconds as read in onStartCommand; a value of zero turns off the
     * wall-clock correction in timerRunnable.
     */
    public int totalDuration;

    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // Re-read on every tick, so clearing session_active in the stored data ends the
                // countdown on the next tick.
                JSONObject sessionData = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                // If the stored data has no session_active key, getBoolean throws and the outer
                // catch stops the service, whose onDestroy clears the timer and the notification.
                boolean isSessionActive = sessionData.getBoolean("session_active");

                if(totalDuration > 0 && isSessionActive) {

                    // Example: with ttl 600, a tick delayed until 61 s after start gives remaining
                    // 539; if remainingSeconds is still 597, the smaller 539 is kept, so late
                    // ticks can't leave the count ahead of real time.
                    long diff = Calendar.getInstance().getTime().getTime() - startTime;
                    long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

                    long remaining = totalDuration - timeInSeconds;
                    Log.i("ChatTimeTesting", "remaining = " + remaining + " remainingTimeinSec = " + remainingSeconds + " duration = " + totalDuration);

                    remainingSeconds = remaining < remainingSeconds ? remaining : remainingSeconds;
                }



                // A null handler or thread means the timer has already been torn down, so this
                // tick exits instead of rescheduling.
                if (handlerThread == null
                        || handler == null
                        || remainingSeconds <= 0 ||!isSessionActive) {
                    try {
                        if (handler != null) {
                            // Same teardown as onDestroy: drop pending ticks, then quit the looper
                            // so the background thread ends.
                            handler.removeCallbacks(timerRunnable);
                            handler = null;
                            if(handlerThread != null) {
                                handlerThread.quit();
                                handlerThread.interrupt();
                                handlerThread = null;
                            }
                        }
                    } catch(Exception e) {
                        if(CAUtility.isDebugModeOn) e.printStackTrace();
                    }

                    // CANCEL the NOTIFICATION.
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // 98239 is the countdown notification; stopForeground removes the separate
                    // foreground notification posted under id 1, if there is one.
                    notificationManager.cancel(98239);
                    stopForeground(true);
                    stopSelf();

                    return;
                }
                // The decrement comes before formatting, so the last tick reaches 0 and
                // formatRemainingTime shows "Time over" and stops the service.
                remainingSeconds--;

                showNotification(98239, "Session with " + teacherName + " is active", "Remaining time : " + formatRemainingTime());

                // A new tick is posted only while time is left; once the decrement hits 0 nothing
                // more is scheduled.
                if(remainingSeconds > 0) {
                    // The remaining seconds are compared against 60000. Up to 60000 seconds left,
                    // the tick runs every second. Above that it runs every 60000 ms, and the
                    // wall-clock correction catches up the seconds skipped in between.
                    if (remainingSeconds <= 60000) {
                        if (handler != null) {
                            handler.postDelayed(timerRunnable, 1000);      // every 1 sec
                        }
                    } else {
                        if (handler != null) {
                            handler.postDelayed(timerRunnable, 60000);     // every min
                        }
                    }
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) e.printStackTrace();
                stopForeground(true);
                stopSelf();
            }
        }
    };

    /**
     * Each call creates a new thread and handler, so any earlier ones must be torn down first, as
     * onStartCommand does; the first tick runs one second later.
     */
    public final void startTimer() {
        handlerThread = new HandlerThread("timeHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.postDelayed(timerRunnable, 1000);
    }

    /**
     * Formats remainingSeconds as MM:SS, e.g. 125 gives "02:05". Minutes wrap at 60, so 3725 also
     * gives "02:05". At zero or below it stops the service and returns "Time over" instead.
     */
    public final String formatRemainingTime() {
        String time = "";
        try {
            if(remainingSeconds <= 0) {
                stopForeground(true);
                stopSelf();
                return "Time over";
            } else if (remainingSeconds > 0) {

                long seconds = (remainingSeconds) % 60;
                long minutes = ((remainingSeconds) / 60) % 60;
                time = (minutes < 10 ? "0" + minutes : minutes + "") + ":" + (seconds < 10 ? "0" + seconds : seconds + "");
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
        return time;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if(CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (handler != null) {
                handler.removeCallbacks(timerRunnable);
                handler = null;
                if(handlerThread != null) {
                    handlerThread.quit();
                    handlerThread.interrupt();
                    handlerThread = null;
                }
            }
        } catch(Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
        // Zeroed so that a tick still running after destruction takes the minimum with 0, finds no
        // time left and exits.
        remainingSeconds = 0;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(98239);

        // Tells listening screens that the session timer has ended, whatever made the service
        // stop.
        Intent intent = new Intent("active.session.data");
        intent.putExtra("message", "Time over");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }

        try {

            if (handler != null) {
                handler.removeCallbacks(timerRunnable);
                handler = null;
            }
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }

            // Zeroed first so that missing or unreadable session data leaves no time and the check
            // below stops the service. For example, stored "{}" makes getInt("ttl") throw,
            // remainingSeconds stays 0 and START_NOT_STICKY is returned.
            remainingSeconds = 0;
            sessionData = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
            remainingSeconds = sessionData.getInt("ttl") - 1;
            totalDuration = sessionData.getInt("ttl");

            // teacherImage is updated only when the intent carries teacherName; otherwise the
            // previous image value is kept.
            if(intent != null && intent.hasExtra("teacherName")) {
                teacherName = intent.getStringExtra("teacherName");
                teacherImage = intent.getStringExtra("teacherImage");
            } else {
                teacherName = "Teacher";
            }

            // Image loads are asynchronous, and notifications use the launcher icon until
            // onResourceReady stores the bitmap. Names starting with "avatar" are resolved as
            // drawables in this package; getIdentifier returns 0 when there is no such drawable,
            // and then nothing is loaded. Any other value is handed to Glide as a URL or path.
            if(CAUtility.isValidString(teacherImage)) {
                if (teacherImage.startsWith("avatar")) {
                    int imageId = getResources().getIdentifier(teacherImage, "drawable", getPackageName());
                    Log.d("LROFG", "imageId is " + imageId);
                    if (imageId > 0) {
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(imageId)
                                .apply(RequestOptions.circleCropTransform())
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                                        if (bitmap != null) {
                                            avatarBitmap = bitmap;
                                        }
                                    }
                                });
                    }
                } else {
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(teacherImage)
                            .apply(RequestOptions.circleCropTransform())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                                    if (bitmap != null) {
                                        avatarBitmap = bitmap;
                                    }
                                }

                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing is left to count, so the service stops without starting a timer and asks not to
        // be restarted.
        if(remainingSeconds <= 0) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        startTime = Calendar.getInstance().getTime().getTime();
        startTimer();

        // If the process is killed, the system restarts the service with the same intent, so
        // teacherName and teacherImage are recovered and the ttl is read again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Rebuilds and reposts the notification under notificationId on every tick.
     */
    public void showNotification(final int notificationId, String title, String message) {

        // Fallback target, used when the stored session data can't be read, for example when it
        // lacks session_active.
        Intent intent = new Intent(this, CAChatWithTeachers.class);

        try {
            // The deep-link intent and the broadcast take the teacher details from the stored
            // session, not from the fields set in onStartCommand.
            JSONObject data = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
            boolean activeSessionVal = data.getBoolean("session_active");
            String teacherId = data.optString("teacher_id");
            String teacherEmail = data.optString("teacher_email");
            String teacherName = data.optString("name", "Test");
            String avatar = data.optString("avatar", "avatar_myfn");
            int sessionId = data.optInt("session_id");
            String videoId = data.optString("videoId");
            String meetingId = data.optString("meetingId");
            data.optString("token");
            String meetingUrl = "https://app.example/liveclass/" + meetingId;

            intent = new Intent(CATeacherSessionTrackerService.this, NewDeeplinkUtility.class);
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", meetingUrl);
            intent.putExtra("teacherId", teacherId);
            intent.putExtra("teacherEmail", teacherEmail);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("avatar", avatar);
            intent.putExtra("name", teacherName);
            // isOldSession is the negation of session_active, so the deep link is marked as an old
            // session once session_active is false.
            intent.putExtra("isOldSession", !activeSessionVal);

            // Screens listening for "active.session.data" receive the same title, remaining-time
            // message and session ids as the notification on every tick.
            Intent sendBroadIntent = new Intent("active.session.data");
            sendBroadIntent.putExtra("title", title);
            sendBroadIntent.putExtra("avatar", avatar);
            sendBroadIntent.putExtra("message", message);
            sendBroadIntent.putExtra("videoId", videoId);
            sendBroadIntent.putExtra("teacherId", teacherId);
            sendBroadIntent.putExtra("sessionId", sessionId);
            sendBroadIntent.putExtra("isOldSession", !activeSessionVal);
            sendBroadIntent.putExtra("teacherEmail", teacherEmail);
            sendBroadIntent.putExtra("meetingId", meetingId);
            sendBroadIntent.putExtra("name", teacherName);

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(sendBroadIntent);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }

        intent.putExtra("callFromNotification", true);

        // The request code is the notification id, and FLAG_CANCEL_CURRENT replaces the earlier
        // PendingIntent, so a tap always carries this tick's extras.
        PendingIntent startPendingIntent = TaskStackBuilder.create(this)
                .addParentStack(NewDeeplinkUtility.class)
                .addNextIntent(intent)
                .getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        Bitmap txtImgBitmap;

        if (avatarBitmap != null) {
            txtImgBitmap = avatarBitmap;
        } else {
            txtImgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Other");

        // setOnlyAlertOnce keeps the repeated updates under the same id from alerting again after
        // the first post.
        builder.setContentTitle(title)
                .setContentText(message)
                .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(txtImgBitmap)
                .setContentIntent(startPendingIntent)
                .setOnlyAlertOnce(true)
                .setLights(Color.GREEN, 1000, 1000); // green LED light, 1 second on, 1 second off


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_HIGH); // heads-up notification
        }


        builder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8.0 a notification needs its channel to exist; creating the "Other" channel
        // again with the same id does not reset settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(CAUtility.notificationChannel("Other", "Other", "Example helpline"));
        }

        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Asks the server for the user's active teacher session and returns its ttl when
     * success.session_active is "true" in any letter case, otherwise 0. A network IOException
     * leaves the response as "{}", and a body that isn't JSON leaves an empty object, so both give
     * 0.
     */
    public static int teacherChatSessionState(Context context) {
        ArrayList<CAServerParameter> parameterList = new ArrayList<>();
        String response = "{}";
        parameterList.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        parameterList.add(new CAServerParameter("teacher", "true"));
        parameterList.add(new CAServerParameter("gcmId", Preferences.get(context, "GCM_REG_ID", "NA")));

        try {
            response = CAServerInterface.callPHPActionSync(context, "getActiveSessionIfAny", parameterList);
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        }
        JSONObject responseCde = new JSONObject();
        try {
            responseCde = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (responseCde.has("success")) {
            try {
                JSONObject jsonObject = responseCde.getJSONObject("success");
                if("true".equalsIgnoreCase(jsonObject.optString("session_active"))) {
                    return jsonObject.optInt("ttl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }
}
