/*
 * Acts as an invisible routing screen for forum links. The action, link and isAppCalled flag come
 * from its extras, not from the intent's own data. For a VIEW action with a link, it builds an
 * intent for either the question list or one question's details and fills a bundle of extras. It
 * starts the target directly when called from inside the app, and otherwise through a synthesized
 * parent back stack. It then finishes in every case.
 */
package com.SyleNex.Forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the forum question list or question details pointed to by the provided link.
 */
public class ForumDeepLinkActivity extends CAActivity {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once its window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Uri data = null;
        String action = "";
        // These defaults apply when there are no extras. An empty action then fails the VIEW
        // check, so nothing is launched.
        boolean isAppCalled = false;
        if(extras != null) {
            // getString can return null here, which is harmless because the check below calls
            // equals on the constant.
            action = extras.getString("action");
            data = Uri.parse(extras.getString("data"));
            isAppCalled = extras.getBoolean("isAppCalled", false);
        }

        Log.d("ForumDeepLinkActivity", "App Indexing API: data " + data + " ; "+action);

        // Any other action, or a missing link, skips straight to finish() without opening
        // anything.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            List<String> segments = data.getPathSegments();
            Log.d("ForumDeepLinkActivity", "App Indexing API: segments " + segments);
            // If no questionid redirect to forum question list. otherwise redirect to question details
            Intent intent = null;
            Bundle bundle = new Bundle();
            // isFromLink is always the opposite of isAppCalled.
            if (isAppCalled) {
                bundle.putBoolean("isFromLink", false);
            } else {
                bundle.putBoolean("isFromLink", true);
            }
            // Path layout: at most one segment opens the list. Otherwise segment 1 is the question
            // id, segment 2 an optional hyphenated title, and segment 3 an optional answer id. For
            // example, /forum/42/how-to-greet gives id "42" and text "how to greet".
            if (segments.size() <= 1) {
                intent = new Intent(ForumDeepLinkActivity.this, ForumQuestionList.class);
            } else {
                String questionId = segments.get(1);
                Log.d("ForumDeepLinkActivity", "App Indexing API: questionId " + questionId);
                intent = new Intent(ForumDeepLinkActivity.this, ForumQuestionDetailsFragmentActivity.class);
                bundle.putString("QuestionId", questionId);
                // The title segment becomes the question text; without it a fixed placeholder is
                // used.
                bundle.putString("QuestionText", segments.size() > 2 ? segments.get(2).replaceAll("-", " ") : "Forum question");
                // A link carries no date or author, so both are sent as empty strings.
                bundle.putString("creationDate", "");
                bundle.putString("userName", "");
                if (segments.size() > 3) {
                    bundle.putString("answerId", segments.get(3));
                }

                // The same fields are packed into a one-element JSON array under "listJSONObject".
                // If building it throws, that extra is left out but the details screen still
                // opens.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("QuestionBody", segments.size() > 2 ? segments.get(2).replaceAll("-", " ") : "Forum question");
                    jsonObject.put("QuestionId", questionId);
                    jsonObject.put("creationDate", "");
                    jsonObject.put("userName", "");
                    if (segments.size() > 3) {
                        jsonObject.put("answerId", segments.get(3));
                    }
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);
                    bundle.putString("listJSONObject", jsonArray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both branches above assign intent, so it is not null here.
            intent.putExtras(bundle);
            if (isAppCalled) {
                // Inside the app, the target is stacked on top of the caller's existing task.
                startActivity(intent);
            } else {
                // For an outside link, the target's parent activities declared in the manifest are
                // placed beneath it, so Back leads into the app rather than out of it.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntentWithParentStack(intent);
                stackBuilder.startActivities();
            }
        }
        // Finishes unconditionally so this routing screen never stays on the back stack.
        finish();
    }
}
