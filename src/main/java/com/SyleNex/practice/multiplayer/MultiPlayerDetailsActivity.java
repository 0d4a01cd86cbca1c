/*
 * Shows one opponent from a saved list and offers to play them. onCreate finds the player in the
 * list stored under "opponentRecentList_" + callFrom + "_" + gameType, at the given position, and
 * closes at once if none is found. Play broadcasts the player's fields as PLAY_OPPONENT. finish is
 * overridden so that every way out returns the position.
 */
package com.SyleNex.practice.multiplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One opponent of FindOpponent's carousel in full: the player at "extra_current_item_position" of
 * the list FindOpponent saved for its screen ("callFrom") and game ("gameType"). Play sends the
 * player to the screen that listens for MultiPlayerEndActivity.PLAY_OPPONENT; back returns the
 * position for the carousel's return transition.
 */
public class MultiPlayerDetailsActivity extends CAActivity implements View.OnClickListener {
    public int position;
    public HashMap<String, String> player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_details);
        Bundle extras = getIntent().getExtras();
        // A missing position extra gives 0.
        position = extras.getInt("extra_current_item_position");
        try {
            // A missing list, a wrong type or a position out of range lands in the catch with
            // player still null.
            ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) CAUtility.getObject(this,
                    "opponentRecentList_" + extras.getString("callFrom") + "_" + extras.getString("gameType"));
            player = list.get(position);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Every lookup failure ends here, and the overridden finish still returns the position.
        if (player == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.name)).setText(player.get("name"));
        ((TextView) findViewById(R.id.location)).setText(CAUtility.isValidString(player.get("city")) ? player.get("city") + ", " + player.get("country") : player.get("country"));
        findViewById(R.id.play).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(MultiPlayerEndActivity.PLAY_OPPONENT);
        // Sends exactly these five fields; any that are absent from the map go as null.
        for (String key : new String[]{"name", "image", "helloCode", "city", "country"}) {
            intent.putExtra(key, player.get(key));
        }
        // Only receivers registered with the local broadcast manager for PLAY_OPPONENT see this.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void finish() {
        // The old and current positions are equal because this screen never changes the item; the
        // carousel uses them for its return transition.
        Intent data = new Intent();
        data.putExtra("extra_old_item_position", position);
        data.putExtra("extra_current_item_position", position);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
