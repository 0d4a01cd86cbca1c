/*
 * Shows one checkbox per forum notification type and saves each toggle straight to the
 * FORUM_NOTIFICATION_SETTINGS preference. The settings object loaded in onCreate is the single
 * copy that every listener updates and rewrites.
 */
package com.SyleNex.Forum;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forum notification settings: one switch per notification type. They are kept in
 * FORUM_NOTIFICATION_SETTINGS as a JSON object of type to boolean, which ForumNotificationService
 * reads (a missing type counts as on).
 */
public class ForumSetting extends CAActivity {
    /**
     * TYPES[i] is the settings key for the box VIEW_IDS[i], so both arrays must keep the same
     * length and order.
     */
    public static final String[] TYPES = {"answered", "upvoted", "downvoted", "reported", "comment", "comment_upvoted", "comment_downvoted"};
    public static final int[] VIEW_IDS = {R.id.forumNotifAnswered, R.id.forumNotifUpvoted, R.id.forumNotifDownvoted,
            R.id.forumNotifReported, R.id.forumNotifComment, R.id.forumNotifCommentUpvoted, R.id.forumNotifCommentDownvoted};

    public JSONObject settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_setting);
        try {
            // Stored text that cannot be parsed starts the screen from an empty object, which
            // leaves every box checked.
            settings = new JSONObject(Preferences.get(getApplicationContext(), "FORUM_NOTIFICATION_SETTINGS", "{}"));
        } catch (JSONException e) {
            settings = new JSONObject();
        }
        for (int i = 0; i < TYPES.length; i++) {
            final String type = TYPES[i];
            CheckBox box = (CheckBox) findViewById(VIEW_IDS[i]);
            // The box is checked before its listener is attached, so the initial state is not
            // written back to the preference.
            box.setChecked(settings.optBoolean(type, true));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        settings.put(type, isChecked);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The whole object is rewritten on each toggle. A type the user never toggles
                    // stays absent from it.
                    Preferences.put(getApplicationContext(), "FORUM_NOTIFICATION_SETTINGS", settings.toString());
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
