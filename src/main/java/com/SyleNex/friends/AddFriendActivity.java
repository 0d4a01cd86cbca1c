/*
 * Builds a search screen in code, a single-line text box above a button, and on search sends the
 * trimmed hello code to the public profile screen with isCalledFromSearch set. The button and the
 * keyboard's action key both call the same search method.
 */
package com.SyleNex.friends;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.SyleNex.app.CAActivity;
import com.SyleNex.user.profile.UserPublicProfile;
import com.helloenglish.ielts.R;

/**
 * Finds a learner by the hello code they share and opens their public profile, where they can be
 * followed. The screen's title comes from the "title" extra.
 */
public class AddFriendActivity extends CAActivity {

    public EditText helloCodeBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // A missing or empty "title" extra falls back to the default title.
        setTitle(TextUtils.isEmpty(title) ? "Add Friends" : title);
        helloCodeBox = new EditText(this);
        helloCodeBox.setHint("Friend's hello code");
        helloCodeBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        helloCodeBox.setSingleLine(true);
        Button searchButton = new Button(this);
        searchButton.setText("Search");
        searchButton.setOnClickListener(v -> search());
        helloCodeBox.setOnEditorActionListener((v, actionId, event) -> {
            search();
            // Returning true consumes the action for any action id, so the keyboard's search key
            // starts the same lookup as the button.
            return true;
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(helloCodeBox);
        layout.addView(searchButton);
        setContentView(layout);
    }

    public void search() {
        String helloCode = helloCodeBox.getText().toString().trim();
        // After trimming, a code of only spaces counts as empty, so the box shows an error and no
        // screen opens.
        if (helloCode.isEmpty()) {
            helloCodeBox.setError("Enter a hello code");
            return;
        }
        Intent intent = new Intent(this, UserPublicProfile.class);
        intent.putExtra("helloCode", helloCode);
        intent.putExtra("isCalledFromSearch", true);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
