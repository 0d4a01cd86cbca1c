/*
 * Fills one popup layout in one of two ways, chosen by the "isGoldClass" extra, and in both the
 * close button backs out. For a gold class every text comes from the intent extras, and the button
 * returns the extra "id" to the caller as the result before closing. For the session popup, the
 * texts, a row per teacher and the primary button come from the stored JSON. There the button is
 * hidden when it has no text; a tap opens NewDeeplinkUtility with the call to action as url unless
 * that is "cancel", then closes.
 */
package com.SyleNex.teachers.teacherchathead;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The teacher chat head's popup. With "isGoldClass" it shows a live class (banner, title, date,
 * instructions) and its button confirms the class to the caller (RESULT_OK). Otherwise it shows
 * the session popup (KEY_SESSION_POPUP_INFO): its text, the available teachers, the plans and the
 * primary button, whose call to action is a deep link or "cancel".
 */
public class TeacherChatHeadActivity extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_chat_head);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle or a false flag falls through to the session popup.
        if (extras != null && extras.getBoolean("isGoldClass", false)) {
            showGoldClass(extras);
        } else {
            showSessionPopup();
        }
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void showGoldClass(Bundle extras) {
        ((TextView) findViewById(R.id.popupTitle)).setText(extras.getString("title", ""));
        ((TextView) findViewById(R.id.popupText)).setText(extras.getString("classDate", ""));
        ((TextView) findViewById(R.id.popupInfo)).setText(extras.getString("classInstruction", ""));
        String bannerImage = extras.getString("bannerImage");
        // Without a valid banner url the image view keeps whatever the layout gives it.
        if (CAUtility.isValidString(bannerImage)) {
            Glide.with(this).load(bannerImage).into((ImageView) findViewById(R.id.popupImage));
        }
        Button cta = (Button) findViewById(R.id.primaryButton);
        // "ctaText" falls back to the book_class string when the extra is absent or null.
        cta.setText(extras.getString("ctaText", getString(R.string.book_class)));
        cta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the class id straight back to whichever activity started this one for a
                // result.
                setResult(RESULT_OK, new Intent().putExtra("id", getIntent().getStringExtra("id")));
                finish();
            }
        });
    }

    public final void showSessionPopup() {
        try {
            JSONObject popup = new JSONObject(Preferences.get(this, "KEY_SESSION_POPUP_INFO", "{}"));
            ((TextView) findViewById(R.id.popupTitle)).setText(popup.optString("teacherListHeading"));
            JSONObject text1 = popup.optJSONObject("Text1");
            ((TextView) findViewById(R.id.popupText)).setText(text1 == null ? "" : text1.optString("text"));
            ((TextView) findViewById(R.id.popupInfo)).setText(popup.optString("planInfo"));
            LinearLayout teacherList = (LinearLayout) findViewById(R.id.teacherList);
            JSONArray teachers = popup.optJSONArray("teachers");
            // The null check on teachers is part of the loop condition, so a missing array adds no
            // rows.
            for (int i = 0; teachers != null && i < teachers.length(); i++) {
                JSONObject teacher = teachers.getJSONObject(i);
                TextView row = (TextView) LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, teacherList, false);
                // Each row reads "name - experience, city"; a missing field leaves an empty piece,
                // since optString gives "".
                row.setText(teacher.optString("name") + " - " + teacher.optString("experience") + ", " + teacher.optString("city"));
                teacherList.addView(row);
            }
            JSONObject primary = popup.optJSONObject("PrimaryButton");
            Button cta = (Button) findViewById(R.id.primaryButton);
            if (primary == null || TextUtils.isEmpty(primary.optString("Text"))) {
                cta.setVisibility(View.GONE);
                // Returning here skips setting the click listener, which a hidden button does not
                // need.
                return;
            }
            cta.setText(primary.optString("Text"));
            final String callToAction = primary.optString("CallToAction");
            cta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comparison ignores case, so "Cancel" also just closes the popup.
                    if (!"cancel".equalsIgnoreCase(callToAction)) {
                        Intent intent = new Intent(TeacherChatHeadActivity.this, NewDeeplinkUtility.class);
                        intent.putExtra("isCalledFromApp", "true");
                        intent.putExtra("url", callToAction);
                        startActivity(intent);
                    }
                    finish();
                }
            });
        } catch (Exception e) {
            // A JSON error stops the filling partway, and the views set so far stay as they are.
            CAUtility.printStackTrace(e);
        }
    }
}
