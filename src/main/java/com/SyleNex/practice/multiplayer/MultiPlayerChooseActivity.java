/*
 * Lists opponents for one game type and starts a match against the one picked. onCreate reads
 * gameType and has FindOpponent load its list from "0", using callFrom "choose". playOpponent
 * turns the picked player's map into extras for MultiPlayerInitiateActivity and then closes this
 * screen.
 */
package com.SyleNex.practice.multiplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

import java.util.HashMap;

/**
 * Lists opponents to play the game ("gameType") against (FindOpponent's carousel); picking one
 * starts the match with that player.
 */
public class MultiPlayerChooseActivity extends CAActivity {
    public String gameType = "quizathon";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_choose);
        if (getIntent().getExtras() != null) {
            // The gameType extra is optional; without it the game is "quizathon".
            gameType = getIntent().getExtras().getString("gameType", gameType);
        }
        FindOpponent findOpponent = new FindOpponent(this, gameType);
        // Part of the saved-list key that MultiPlayerDetailsActivity reads:
        // "opponentRecentList_choose_" followed by the game type.
        findOpponent.callFrom = "choose";
        findOpponent.loadFriendList("0");
    }

    public void playOpponent(HashMap<String, String> input) {
        Intent intent = new Intent(this, MultiPlayerInitiateActivity.class);
        // Both random flags are set even though a particular opponent was picked.
        intent.putExtra("isRandom", true);
        intent.putExtra("isRandomOpponent", true);
        intent.putExtra("toHelloCode", input.get("helloCode"));
        intent.putExtra("name", input.get("name"));
        intent.putExtra("image", input.get("image"));
        intent.putExtra("city", input.get("city"));
        intent.putExtra("country", input.get("country"));
        intent.putExtra("gameType", gameType);
        startActivity(intent);
        // Closes the chooser so that going back from the match does not return here.
        finish();
    }

    /** Shows the opponent list once a load has finished, whatever its outcome. */
    public void enableViews() {
        findViewById(R.id.opponentListLayout).setVisibility(View.VISIBLE);
    }
}
