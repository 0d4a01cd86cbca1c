/*
 * Fetches the learner's followers from the server on a background thread, then rebuilds the
 * followerList layout on the UI thread with one tappable row per follower. Rows call
 * challengeFriend on the hosting activity when it is a ChallengesDetailActivity or a
 * MultiPlayerEndActivity. The WhatsApp row appears only when isWhatsApp is set, carries no friend
 * and calls shareWhatsApp. registerReceiver ties loadFriendList to the GAME_INFO_REFRESH local
 * broadcast until unRegisterReceiver is called.
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The learner's followers in the friendly-match sheet (followerList): tapping one challenges that
 * friend through the screen's challengeFriend; with isWhatsApp the first row invites a friend over
 * WhatsApp instead. The list reloads when the game info is refreshed.
 */
public class FollowerList {
    public Activity activity;
    public String gameType = "quizathon";
    /**
     * When set, every row, the WhatsApp one included, uses the challenge blue text colour.
     */
    public boolean isTextColorChange;
    /**
     * Read only when the rows are built, so a change takes effect on the next load.
     */
    public boolean isWhatsApp;

    /**
     * Runs on each GAME_INFO_REFRESH broadcast while registered and starts a fresh load.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFriendList();
        }
    };

    public FollowerList(Activity activity) {
        this.activity = activity;
    }

    public void loadFriendList() {
        // The server call is synchronous, so it runs off the UI thread, and only the finished list
        // is handed back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<HashMap<String, String>> friends = new ArrayList<>();
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("user_code", "true"));
                params.add(new CAServerParameter("email", UserEarning.getUserId(activity)));
                try {
                    // Sends user_code "true" and the learner's id as email to the
                    // getAllFollowerAndFollowingList action, and reads only the followers array
                    // under "success".
                    JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(activity, "getAllFollowerAndFollowingList", params));
                    JSONArray followers = response.getJSONObject("success").getJSONArray("followers");
                    for (int i = 0; i < followers.length(); i++) {
                        JSONObject json = followers.getJSONObject(i);
                        HashMap<String, String> friend = new HashMap<>();
                        // Missing fields become empty strings through optString, so each friend
                        // map always has all five keys.
                        friend.put("helloCode", json.optString("helloCode"));
                        friend.put("name", json.optString("name"));
                        friend.put("image", json.optString("imageName"));
                        friend.put("city", json.optString("city"));
                        friend.put("country", json.optString("country"));
                        friends.add(friend);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                    // Any network or parse error returns here without touching the UI, so the rows
                    // from the last successful load stay on screen.
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFriends(friends);
                    }
                });
            }
        }).start();
    }

    private void showFriends(ArrayList<HashMap<String, String>> friends) {
        LinearLayout list = activity.findViewById(R.id.followerList);
        // The result can arrive after the screen is gone, or on a layout without followerList; in
        // either case nothing is drawn.
        if (list == null || CAUtility.isActivityDestroyed(activity)) {
            return;
        }
        // Rows are rebuilt from scratch on each load, so reloads do not duplicate entries.
        list.removeAllViews();
        if (isWhatsApp) {
            // A null friend marks this as the invite row for the click handler.
            addRow(list, activity.getString(R.string.multiplayer_invite_whatsapp), null);
        }
        for (HashMap<String, String> friend : friends) {
            addRow(list, friend.get("name"), friend);
        }
    }

    private void addRow(LinearLayout list, String text, final HashMap<String, String> friend) {
        TextView row = new TextView(activity);
        row.setText(text);
        // These values are raw pixels, since setPadding takes pixels.
        row.setPadding(24, 24, 24, 24);
        if (isTextColorChange) {
            row.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hosts of the two known screen types issue a challenge; on any other
                // activity a friend row does nothing.
                if (friend == null) {
                    ((ChallengesDetailActivity) activity).shareWhatsApp();
                } else if (activity instanceof ChallengesDetailActivity) {
                    ((ChallengesDetailActivity) activity).challengeFriend(friend);
                } else if (activity instanceof MultiPlayerEndActivity) {
                    ((MultiPlayerEndActivity) activity).challengeFriend(friend);
                }
            }
        });
        list.addView(row);
    }

    public void registerReceiver() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, new IntentFilter(ChallengesIndexActivity.GAME_INFO_REFRESH));
    }

    public void unRegisterReceiver() {
        // Must be given the same receiver instance that registerReceiver used, which is why it is
        // kept in a field.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
    }
}
