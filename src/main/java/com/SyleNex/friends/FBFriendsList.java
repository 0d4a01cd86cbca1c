/*
 * Parses the JSON array from the "friendList" extra, lists each entry as a name plus its hello
 * code, and on a tap opens the public profile of the entry at the same position. The list rows and
 * the array therefore share indexes.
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
 * The user's Facebook friends who learn here ("friendList": the rows getUserDataFromFacebookId
 * answered, each with its Facebook name); a row opens that learner's public profile.
 */
public class FBFriendsList extends CAActivity {

    public JSONArray friends = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            friends = new JSONArray(getIntent().getStringExtra("friendList"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < friends.length(); i++) {
            JSONObject friend = friends.optJSONObject(i);
            // Prefers facebookName and falls back to name; e.g. {"name":"A","helloCode":"B"}
            // becomes "A (B)".
            rows.add(friend.optString("facebookName", friend.optString("name")) + " (" + friend.optString("helloCode") + ")");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The row position indexes the same array, because rows were added in array order.
            JSONObject friend = friends.optJSONObject(position);
            Intent intent = new Intent(FBFriendsList.this, UserPublicProfile.class);
            intent.putExtra("helloCode", friend.optString("helloCode"));
            // Passes the learner's name field, not the Facebook name shown in the row.
            intent.putExtra("friendName", friend.optString("name"));
            intent.putExtra("emailId", friend.optString("email"));
            intent.putExtra("isCalledFromSearch", true);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        });
        setContentView(list);
    }
}
