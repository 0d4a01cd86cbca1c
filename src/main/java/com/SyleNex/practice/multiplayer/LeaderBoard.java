/*
 * Shows this week's leaderboard for one game around the learner's location. The constructor sets
 * up the leaderBoardOpen click, then sets locationMode, then starts the fetch, so the fetch and
 * any later openLeaderBoard use the same mode. getLeaderBoardList fills leaderboardData from a
 * background thread, while openLeaderBoard runs on the UI thread and only passes settings to the
 * board screen.
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.helloenglish.ielts.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The game's leaderboard on the challenge and end screens: the leaderBoardOpen icon opens it in
 * MultiPlayerLeaderBoardActivity with this week's points around the learner's city (or country
 * or the whole world when those are unknown); getLeaderBoardList keeps the top of that board.
 */
public class LeaderBoard {
    /**
     * The host screen: it is used to find the open icon, to read stored preferences, as the server
     * call's context and to start the board screen.
     */
    public Activity activity;
    public LinearLayout containerLayout;
    public String gameType;
    /**
     * One of "city", "country" or "all". It is sent as the server's "cut" and as the board
     * screen's "locationMode".
     */
    public String locationMode = "all";
    /**
     * Stays null until a response with "success" arrives, and is written from the fetch thread.
     */
    public JSONObject leaderboardData;

    public LeaderBoard(Activity activity, LinearLayout containerLayout, String gameType) {
        this.activity = activity;
        this.containerLayout = containerLayout;
        this.gameType = gameType;
        View open = activity.findViewById(R.id.leaderBoardOpen);
        // The icon is optional, so screens without it get no click handler and simply skip it.
        if (open != null) {
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLeaderBoard();
                }
            });
        }
        // Must run before the fetch starts, because the fetch thread reads locationMode.
        setLocationValues();
        getLeaderBoardList();
    }

    public void setLocationValues() {
        locationMode = "all";
        // The stored city wins, and LOCATION_CITY_SERVER is read only as the default when
        // LOCATION_CITY is absent. A valid city gives "city"; otherwise a country worked out from
        // the device's default time zone gives "country"; otherwise "all" stays.
        if (CAUtility.isValidString(Preferences.get(activity, "LOCATION_CITY", Preferences.get(activity, "LOCATION_CITY_SERVER", "")))) {
            locationMode = "city";
        } else if (CAUtility.isValidString(CAUtility.getCountry(TimeZone.getDefault()))) {
            locationMode = "country";
        }
    }

    public void getLeaderBoardList() {
        // callPHPActionSync blocks until the server answers, so it runs on its own thread instead
        // of the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("games", "true"));
                parameters.add(new CAServerParameter("time", "this_week"));
                parameters.add(new CAServerParameter("cut", locationMode));
                // Asks for at most 10 entries: this week's board, cut by locationMode, for this
                // gameType.
                parameters.add(new CAServerParameter("limit", "10"));
                parameters.add(new CAServerParameter("gameType", gameType));
                try {
                    JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(activity, "getMultiplayerGameLeaderboard", parameters));
                    // Without "success", leaderboardData keeps its previous value.
                    if (response.has("success")) {
                        leaderboardData = response.optJSONObject("success");
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void openLeaderBoard() {
        Intent intent = new Intent(activity, MultiPlayerLeaderBoardActivity.class);
        intent.putExtra("gameType", gameType);
        // The board opens on this week's total points, with the same location cut the fetch used.
        intent.putExtra("durationMode", "this_week");
        intent.putExtra("locationMode", locationMode);
        intent.putExtra("pointMode", "total");
        activity.startActivity(intent);
        // Must follow startActivity so the slide animation applies to this transition.
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /** The board is a screen of its own, which handles back itself; none is shown over this one. */
    public boolean isLeaderBoardVisible() {
        return false;
    }
}
