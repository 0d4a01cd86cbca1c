/*
 * Builds the question screen on first creation only: the launching intent's plain extras are
 * packed into one JSON object, which is handed to a new ForumQuestionDetailsFragment under
 * "listJSONObject" together with a copy of every original extra, and the fragment is added to
 * fragmentContainer.
 */
package com.SyleNex.Forum;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.SyleNex.app.CAFragmentActivity;
import com.helloenglish.ielts.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts ForumQuestionDetailsFragment. The callers pass the question as plain extras (QuestionId,
 * QuestionText, creationDate, userName, optional answerId and voteStatusObject); the fragment reads
 * them as one JSON object under "listJSONObject".
 */
public class ForumQuestionDetailsFragmentActivity extends CAFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_question_details_host);
        // On a restore the fragment manager re-attaches the fragment it kept, so adding another
        // one here would stack a second copy in the container.
        if (savedInstanceState != null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        // A launch with no extras gets an empty bundle, so every required field below is written
        // as "" and nothing fails.
        if (extras == null) {
            extras = new Bundle();
        }
        JSONObject question = new JSONObject();
        try {
            question.put("QuestionId", extras.getString("QuestionId", ""));
            question.put("QuestionBody", extras.getString("QuestionText", ""));
            question.put("creationDate", extras.getString("creationDate", ""));
            question.put("userName", extras.getString("userName", ""));
            // answerId and voteStatusObject are written only when the caller sent them.
            if (extras.containsKey("answerId")) {
                question.put("answerId", extras.getString("answerId"));
            }
            if (extras.containsKey("voteStatusObject")) {
                question.put("voteStatusObject", extras.getString("voteStatusObject"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Copying the extras keeps keys that are not packed into the JSON, such as postType,
        // readable as plain arguments too.
        Bundle args = new Bundle(extras);
        args.putString("listJSONObject", question.toString());
        Fragment fragment = new ForumQuestionDetailsFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
    }
}
