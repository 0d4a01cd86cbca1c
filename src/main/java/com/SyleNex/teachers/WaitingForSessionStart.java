/*
 * Shows a loading screen while waiting for a teacher chat session to begin, then moves to the chat
 * screen. A Timer polls a stored flag every two seconds; once the flag is set, the timer is
 * cancelled and the stored session JSON is read on the UI thread to fill the chat activity's
 * extras. The activity and onDestroy both guard the timer with the activity's own monitor, so only
 * one tick acts on a started session. While the screen is resumed, a local broadcast can replace
 * the waiting text with a message from the teacher.
 */
package com.SyleNex.teachers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitingForSessionStart extends CAActivity {

    private RelativeLayout loadingLayout;
    /**
     * Created by pollForSessionStart and cleared to null once cancelled; a null value tells a late
     * timer tick that polling has already stopped.
     */
    private Timer sessionTimer;
    private SwipeRefreshLayout refreshLayout;
    private TextView waitingText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_for_session_start);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        this.waitingText = (TextView) findViewById(R.id.waitingTeacher);
        // After half a second the pull-to-refresh spinner is switched on to show that the screen
        // is waiting; it is never switched off here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 500);
        // The loading overlay is made visible with a white background after the same half-second
        // delay.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("TTLSESSION", "12VISI");
                            loadingLayout.setBackgroundResource(R.color.white);
                            loadingLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }


                    }
                });
            }
        }, 500);
        pollForSessionStart();
    }
    private void pollForSessionStart() {
        Log.d("EBKC", "Inside startTeacgerAc");
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }
        // The first check runs at once and then repeats every 2000 ms on the Timer's own thread,
        // not the UI thread.
        sessionTimer = new Timer();
        sessionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The started flag is read from preferences on each tick; until it is true the
                // tick does nothing.
                if(Preferences.get(getApplicationContext(), "IS_TEACHER_CHAT_SESSION_STARTED", false)) {
                    // Locking on the activity matches onDestroy; a tick that finds the timer
                    // already null returns, so the chat screen is started at most once and not
                    // after destroy.
                    synchronized (WaitingForSessionStart.this) {
                        if(sessionTimer == null) {
                            return;
                        }
                        sessionTimer.cancel();
                        sessionTimer = null;
                    }
                    // The overlay is hidden half a second later, posted through the view and then
                    // onto the UI thread.
                    loadingLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.d("TTLSESSION", "6GONE");
                                        loadingLayout.setVisibility(View.GONE);
                                    } catch(Exception e) {}
                                }
                            });
                        }
                    }, 500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), CAChatWithTeachers.class);
                            try {
                                // Falls back to an empty object when nothing is stored, which
                                // makes getBoolean throw and lands in the JSONException branch.
                                JSONObject sessionObj = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                                Log.d("EBKC", "teach sessionObj is "+sessionObj);
                                // The chat screen opens only when session_active is true;
                                // teacher_id, teacher_email and session_id are required, while
                                // name and avatar have defaults. The timer was cancelled before
                                // this runs, so a missing key or a false flag leaves no later tick
                                // to retry.
                                if(sessionObj.getBoolean("session_active")) {
                                    String teacherId = sessionObj.getString("teacher_id");
                                    String teacherEmail = sessionObj.getString("teacher_email");
                                    String name = sessionObj.optString("name", "Test");
                                    String avatar = sessionObj.optString("avatar", "avatar_myfn");
                                    int sessionId = sessionObj.getInt("session_id");
                                    intent.putExtra("teacherId", teacherId);
                                    intent.putExtra("teacherEmail", teacherEmail);
                                    intent.putExtra("sessionId", sessionId);
                                    intent.putExtra("avatar", avatar);
                                    intent.putExtra("name", name);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                }
                            } catch (JSONException e) {
                                CAUtility.printStackTrace(e);
                            }
                        }
                    });
                }
            }
        }, 0, 2000);
        Log.d("ChatTeacher", "insied startTeacherChatActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels under the same lock as the timer tick so a tick running at the same moment sees
        // null and stops.
        synchronized (this) {
            if(sessionTimer != null) {
                sessionTimer.cancel();
                sessionTimer = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and unregistered on stop, so teacher messages only update the text
        // while the screen is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(sessionReceiver, new IntentFilter("CHAT_AVAILABLE"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(sessionReceiver);
    }

    BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String msg = intent.getStringExtra("teacherMsg");
                Log.d("DTDVDGG", "103: "+msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message comes from the teacherMsg extra and may be null, in which
                        // case the text view shows nothing.
                        waitingText.setText(msg);
                    }
                });
            } catch (Throwable ignored) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(ignored);
                }
            }
        }
    };
}
