/*
 * Floats a round label in the bottom end corner of a view and keeps it in step with the teacher
 * availability windows stored in preferences. The constructor builds and attaches the head, then
 * calls updateChatHead. That method reads the stored popup JSON, shows the first teacher whose
 * window holds the current time, and posts checkRunnable to run it again after CHECK_INTERVAL.
 * Because each run reposts itself, the checks go on until destroyTimer removes the pending run.
 */
package com.SyleNex.teachers.teacherchathead;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The floating teacher chat head: while a teacher of the session popup (KEY_SESSION_POPUP_INFO)
 * is available, a head with the teacher's name floats over contentView, and a tap opens the
 * session popup (TeacherChatHeadActivity). A timer re-checks the availability every minute.
 */
public class ChatHead {
    /**
     * One minute in milliseconds.
     */
    public static final long CHECK_INTERVAL = 60000;

    public final Activity activity;
    public final TextView headView;
    /**
     * Bound to the main looper, so every check runs on the UI thread and may touch headView.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            updateChatHead();
        }
    };

    public ChatHead(final Activity activity, View contentView, String popupData) {
        this.activity = activity;
        headView = new TextView(activity);
        headView.setBackgroundResource(R.drawable.landing_chat_head);
        headView.setGravity(Gravity.CENTER);
        headView.setTextColor(Color.WHITE);
        headView.setVisibility(View.GONE);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, TeacherChatHeadActivity.class));
            }
        });
        // The head is added only when contentView is a ViewGroup; otherwise it is built but never
        // attached.
        if (contentView instanceof ViewGroup) {
            // 64 dp converted to pixels; on a density 2.0 screen the head is 128 by 128 pixels.
            int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
            ((ViewGroup) contentView).addView(headView, params);
        }
        updateChatHead();
    }

    /**
     * Shows the first teacher available now (availability "from"/"to", GMT) and checks again in a
     * minute.
     */
    public void updateChatHead() {
        // Any pending run is dropped first, so a direct call does not leave two timers going.
        handler.removeCallbacks(checkRunnable);
        String availableTeacher = null;
        try {
            JSONArray teachers = new JSONObject(Preferences.get(activity, "KEY_SESSION_POPUP_INFO", "{}")).optJSONArray("teachers");
            long now = System.currentTimeMillis();
            // The loop stops at the first match, so an earlier teacher wins when windows overlap.
            for (int i = 0; teachers != null && i < teachers.length() && availableTeacher == null; i++) {
                JSONObject availability = teachers.getJSONObject(i).optJSONObject("availability");
                if (availability != null && CAUtility.getLocalTimeFromGMT(availability.optString("from")) <= now
                        && now < CAUtility.getLocalTimeFromGMT(availability.optString("to"))) {
                    availableTeacher = teachers.getJSONObject(i).optString("name");
                }
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        if (availableTeacher != null) {
            // Only the first word of the name is shown, so a two-word name shows just its first
            // word.
            headView.setText(availableTeacher.split(" ")[0]);
            headView.setVisibility(View.VISIBLE);
        } else {
            headView.setVisibility(View.GONE);
        }
        // The run is reposted after a failed parse too, so a later change to the stored data is
        // still picked up.
        handler.postDelayed(checkRunnable, CHECK_INTERVAL);
    }

    public void destroyTimer() {
        handler.removeCallbacks(checkRunnable);
    }
}
