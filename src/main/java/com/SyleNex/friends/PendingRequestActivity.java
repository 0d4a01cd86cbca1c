/*
 * Reads the JSON array from the "pendingList" extra, shows each entry as a name and hello code,
 * and opens the tapped entry's public profile for a result. When that profile returns RESULT_OK,
 * this screen sets RESULT_OK on itself, so its own caller sees the change once this screen
 * finishes.
 */
package com.SyleNex.friends;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.user.profile.UserPublicProfile;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The people who follow the user ("pendingList", rows of FriendsFollowers.cursorToJson); a row opens
 * that person's profile, where the user can follow back. A change there is passed back to
 * MyFriendActivity as RESULT_OK so it reloads its list.
 */
public class PendingRequestActivity extends CAActivity {

    public JSONArray pending = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            pending = new JSONArray(getIntent().getStringExtra("pendingList"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < pending.length(); i++) {
            rows.add(pending.optJSONObject(i).optString("name") + " (" + pending.optJSONObject(i).optString("helloCode") + ")");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject person = pending.optJSONObject(position);
            Intent intent = new Intent(PendingRequestActivity.this, UserPublicProfile.class);
            intent.putExtra("helloCode", person.optString("helloCode"));
            intent.putExtra("friendName", person.optString("name"));
            intent.putExtra("emailId", person.optString("email"));
            // The follow state is passed on as the strings stored in the entry; optString gives an
            // empty string when a key is absent.
            intent.putExtra("isFollower", person.optString("isFollower"));
            intent.putExtra("isFollowing", person.optString("isFollowing"));
            intent.putExtra("isCalledFromSearch", true);
            // Request code 2 is what onActivityResult matches, so changing one means changing the
            // other.
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        });
        setContentView(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // Only the result is set here and the screen stays open; the caller receives RESULT_OK
            // when the user leaves. A cancelled or other result leaves any result already set
            // unchanged.
            setResult(RESULT_OK);
        }
    }
}
