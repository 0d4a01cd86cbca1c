package com.SyleNex.user.profile;

import android.widget.TextView;

import com.helloenglish.ielts.R;

/**
 * Restores the Facebook button label and re-enables the Facebook button at full opacity after a
 * failed login, so the user can try again.
 */
public class FacebookButtonResetRunnable implements Runnable {
    public final FacebookLoginRunnable loginRunnable;

    public FacebookButtonResetRunnable(FacebookLoginRunnable loginRunnable) {
        this.loginRunnable = loginRunnable;
    }

    @Override
    public void run() {
        ((TextView) loginRunnable.graphCallback.profile.findViewById(R.id.facebook_ButtonText)).setText(loginRunnable.graphCallback.profile.getResources().getString(R.string.myaccount_login_with_facebook));
        loginRunnable.graphCallback.profile.faceBookLayout.setEnabled(true);
        loginRunnable.graphCallback.profile.faceBookLayout.setAlpha(1f);
    }
}
