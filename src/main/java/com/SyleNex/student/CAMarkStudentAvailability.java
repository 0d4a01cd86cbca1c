/*
 * Keeps telling the server the student is available while the app is in the foreground and the
 * stored availability flag is non-zero. Each start command checks the flags, stops the service
 * when the app is in the background with availability 0, and otherwise schedules markRunnable one
 * second later on the handler. markRunnable sends the request on a new thread and reschedules
 * itself, and sendAvailabilityToServer stops the service once the app leaves the foreground or
 * availability drops to 0. onDestroy removes the pending runnable so the loop ends with the
 * service.
 */
package com.SyleNex.student;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;

import java.io.IOException;
import java.util.ArrayList;

public class CAMarkStudentAvailability extends Service {
    /**
     * Created with the service, so it posts to the looper of the thread that built it, the main
     * thread for a service.
     */
    public final Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        if (CAUtility.isOreo()) {
            startForeground(1, CAUtility.getForegroundNotification(getApplicationContext()));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MarkService", "inside onHandleIntent mark student avail");
        boolean isAppInForeground = Preferences.get(getApplicationContext(), "IS_APP_FOREGROUND", false);
        Log.d("MarkService", "isAppInForeground is " + isAppInForeground);
        // With the app in the foreground, start proceeds whatever the flag; the flag is checked
        // again before each send.
        if (!isAppInForeground) {
            int state = Preferences.get(getApplicationContext(), "IS_STUDENT_AVAILABLE", 0);
            if (state == 0) {
                Log.d("MarkService", "Stopself 1");
                stopForeground(true);
                stopSelf();
                return Service.START_NOT_STICKY;
            }
        }

        Log.d("StudentAvailable", "beforehandler  called ");
        try {
            // Removing first keeps a single chain when start commands repeat; without it each
            // start would add another repeating loop.
            handler.removeCallbacks(markRunnable);
            handler.postDelayed(markRunnable, 1000);
        } catch (Exception e) {
            Log.d("StudentAvailable", "sendStudentAvailabilityToServer catch ");
            CAUtility.printStackTrace(e);
        }
        // Not recreated by the system after being killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(markRunnable);
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Sends availability on a background thread and repeats every five minutes.
    public final Runnable markRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("MarkService", "starting wala " + " called ");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendAvailabilityToServer();
                }
            }).start();
            // Rescheduling happens whatever the request outcome, and the blocking server call
            // stays off the main thread.
            handler.postDelayed(markRunnable, 300000L);
        }
    };

    public final void sendAvailabilityToServer() {
        boolean isAppInForeground = Preferences.get(getApplicationContext(), "IS_APP_FOREGROUND", false);
        Log.d("MarkService", "inside sendStudentAvailabilityToServer " + isAppInForeground);
        // Stopping here triggers onDestroy, which removes the pending runnable and ends the loop.
        if (!isAppInForeground) {
            Log.d("MarkService", "StopSelf 2 ");
            stopForeground(true);
            stopSelf();
            return;

        }
        int state = Preferences.get(getApplicationContext(), "IS_STUDENT_AVAILABLE", 0);
        if (state == 0) {
            Log.d("MarkService", "StopSelf 3 ");
            stopForeground(true);
            stopSelf();
            return;
        }


        try {
            ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
            params.add(new CAServerParameter("student_chat", "true"));
            params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            // The flag is sent as its decimal string, e.g. 1 becomes "1".
            params.add(new CAServerParameter("isAvailable", String.valueOf(state)));
            // When offline this round is skipped and the next scheduled run tries again.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                String serverResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), "markStudentAvailability", params);
                Log.d("StudentAvailable", "sendStudentAvailabilityToServer response is " + serverResponse);
            }
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }

    }
}
