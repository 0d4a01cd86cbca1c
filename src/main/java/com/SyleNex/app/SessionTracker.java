package com.SyleNex.app;

import android.content.Context;
import android.net.NetworkInfo;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.Connectivity;
import com.SyleNex.database.DatabaseInterface;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Utility class to record and save the time duration of the user activity in the application.</p>
 * <p>+ Call {#link onResume} in all the activities onResume method.</p>
 * <p>+ Call {#link onPause} in all the activities onPause method.</p>
 *
 */
public final class SessionTracker {
    public static SessionTracker instance;
    public Context context;
    public Set<ApplicationEventListener> listeners = new HashSet<ApplicationEventListener>();
    public Timer idleTimer;
    public Class<?> currentActivity;
    public boolean resumed;

    /**
     * -1 means unset. A session is on only while start is positive and end is still -1.
     */
    public long sessionStartTime = -1;
    public long sessionEndTime = -1;
    public long resumeTime = -1;
    public long pauseTime = -1;
    
    public SessionTracker(Context context){
        // The application context is kept because this instance outlives any single activity.
        this.context = context.getApplicationContext();
    }

    public static SessionTracker getSessionTracker(Context context){
        if(instance == null){
            instance = new SessionTracker(context);
        }
        return instance;
    }

    public synchronized void addApplicationEventListener(ApplicationEventListener applicationEventListener){
        listeners.add(applicationEventListener);
    }
    
    public final synchronized void endSession(){
        /*
         * If the session end time is not set,
         * it means session is tracking.
         */
    	if(sessionEndTime == -1){
    	    sessionEndTime = Calendar.getInstance().getTimeInMillis();
            // The clock is read once more if the first read returned 0.
            if(sessionEndTime == 0){
                sessionEndTime = Calendar.getInstance().getTimeInMillis();
            }
            // "[]" is used when no slide data was stored during the session.
            String slideActivityData = Preferences.get(context, "SLIDE_DATA", "[]");
            NetworkInfo networkType = Connectivity.getNetworkInfo(context);
            String networkTypeString = "offline";
            if(networkType != null) {
                networkTypeString = networkType.toString();
            }
            // SLIDE_DATA is removed before the insert, so it does not carry into the next session
            // whatever the insert does.
            Preferences.remove(context, "SLIDE_DATA");
            try {
                DatabaseInterface dbInterface = new DatabaseInterface(context);
                // sessionStartTime fills both of the first two parameters. Duration is end minus
                // start, e.g. 1,090,000 - 1,000,000 = 90,000 ms.
                dbInterface.addSession(sessionStartTime, sessionStartTime, sessionEndTime, sessionEndTime - sessionStartTime, slideActivityData, networkTypeString);
            } catch (Throwable ex){
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(ex);
                }
            }

            // State is reset before listeners get onStop, so isSessionOn already returns false
            // inside onStop.
            resetSessionState();
            Preferences.put(context, "IS_APP_FOREGROUND", false);

            for(ApplicationEventListener listener : listeners){
                if(listener != null){
                    listener.onStop();
                }
            }
        }
    }

    public final void resetSessionState() {
        sessionStartTime 	= -1;
        sessionEndTime  	= -1;
        resumed             = false;
        idleTimer           = null;
    }

    /**
     *
     * @return true, if session started.
     */
    public synchronized boolean isSessionOn(){
        if(sessionStartTime > 0 && sessionEndTime == -1){
            return true;
        }else{
            return false;
        }
    }

    public synchronized void onPause(Class<?> activityClass){
        try {
            // pauseTime is kept only when the pausing class matches the last resumed class.
            // Otherwise both timestamps go back to -1.
            if (currentActivity != null && activityClass.getName().equals(currentActivity.getName())) {
                pauseTime = Calendar.getInstance().getTimeInMillis();
                if (pauseTime == 0) {
                    pauseTime = Calendar.getInstance().getTimeInMillis();
                }
            } else {
                resumeTime = -1;
                pauseTime = -1;
            }
        } catch (Throwable ex) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }
        /*
         * Every Activity will call onPause in life cycle events.
         * We should mark this application has not been resumed.
         */
        resumed = false;

        /*
         * Every Activity will call onPause in life cycle events.
         * Hence we will wait for 1 second before ending the session.
         * If the user moves to any other activity immediately, it will
         * call onResume in the other activity and hence we can cancel
         * the idle timer and continue the session.
         */
        if(idleTimer != null){
            idleTimer.cancel();
        }
        idleTimer = new Timer();
        final Timer timer = idleTimer;
        // Runs on the Timer's own background thread, so endSession can run off the main thread. A
        // resume within 1000 ms cancels this task.
        idleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (SessionTracker.this) {
                    if(!resumed && idleTimer == timer) {
                        endSession();
                    }
                }
                timer.cancel();
            }
        }, 1000);
    }
    
    public synchronized void onResume(Class<?> activityClass){
        try {
            if (currentActivity != null && activityClass.getName().equals(currentActivity.getName())) {
                resumeTime = Calendar.getInstance().getTimeInMillis();
                if (resumeTime == 0) {
                    resumeTime = Calendar.getInstance().getTimeInMillis();
                }
            } else {
                // A different activity class becomes the current one. Resuming the same class only
                // refreshes resumeTime.
                currentActivity = activityClass;
                resumeTime = Calendar.getInstance().getTimeInMillis();
                if (resumeTime == 0) {
                    resumeTime = Calendar.getInstance().getTimeInMillis();
                }
            }
        } catch (Throwable ex) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }

        /*
         * If the session start time is not set,
         * it means a new session can be started.
         */
        if(sessionStartTime == -1){
            sessionStartTime = Calendar.getInstance().getTimeInMillis();
            if(sessionStartTime == 0) {
                sessionStartTime = Calendar.getInstance().getTimeInMillis();
            }

            // CAMarkStudentAvailability reports the senior student's availability only while this is true.
            Preferences.put(context, "IS_APP_FOREGROUND", true);
            DatabaseInterface dbObject = new DatabaseInterface(context);
            dbObject.syncSessions();

            for(ApplicationEventListener listener : listeners){
                if(listener != null){
                    listener.onStart();
                }
            }
        }

        /*
         * Every Activity will trigger onResume event
         * right after onPause event in the life cycle state machine.
         * If we have started a idle timer to end the idle session,
         * it means controller has transferred to different activity
         * and we should cancel the timer and mark this session as
         * resumed.
         * Hence if the timer is still there, cancel the timer and
         * mark session as resumed.
         */
        if(idleTimer != null){
            resumed = true;
            idleTimer.cancel();
            idleTimer = null;
        }
    }
    
    public synchronized void removeApplicationEventListener(ApplicationEventListener applicationEventListener){
        listeners.remove(applicationEventListener);
    }
    
    public interface ApplicationEventListener{
        public void onStart();
        public void onStop();
    }
}
