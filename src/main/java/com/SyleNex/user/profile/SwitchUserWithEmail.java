/*
 * Builds a field and a button in code and, on a tap, swaps the signed-in identity to the trimmed
 * email. An address that fails the email pattern gets an error on the field, and the current
 * user's own email only raises a toast. Otherwise the steps run in order: the preferences are
 * reset to the new email, Defaults is rebuilt from them, the database handler is reloaded, and
 * LauncherActivity starts in a fresh task.
 */
package com.SyleNex.user.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.settings.defaults.Defaults;

/**
 * Switches the app's user to an email typed in (the way UserSwitchActivity switches to a device
 * account): the preferences, defaults and database of that email are loaded and the app restarts.
 */
public class SwitchUserWithEmail extends FragmentActivity {

    public EditText emailBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailBox = new EditText(this);
        emailBox.setHint("Email");
        Button switchButton = new Button(this);
        switchButton.setText("Switch");
        switchButton.setOnClickListener(v -> switchUser(emailBox.getText().toString().trim()));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(emailBox);
        layout.addView(switchButton);
        setContentView(layout);
    }

    public void switchUser(String email) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailBox.setError("Enter a valid email");
        } else if (email.equals(UserEarning.getUserId(getApplicationContext()))) {
            Toast.makeText(getApplicationContext(), "Already login with " + email + " ,Please select differnt email.", Toast.LENGTH_SHORT).show();
        } else {
            Preferences.resetEmailPref(getApplicationContext(), email);
            // This runs after the reset so that the rebuilt defaults come from the new email's
            // preferences.
            Defaults.initInstance(this);
            new DatabaseInterface(getApplicationContext()).forceReloadDatabaseHandler();
            Intent intent = new Intent(this, LauncherActivity.class);
            // CLEAR_TASK with NEW_TASK drops the activities of the old task, so no earlier screen
            // stays on with the previous user's state.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
