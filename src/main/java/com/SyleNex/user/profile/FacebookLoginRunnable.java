/*
 * Finishes a Facebook login off the main thread and applies its outcome to the profile screen. It
 * arms a one-minute SessionTimeoutTask on the profile's shared refreshTimer, sets isRefreshing,
 * and blocks on LoginSignupUtility.onFacebookLoginCompleted. Afterwards the flag and timer decide
 * which path acts. On success it records Facebook as the picture source and closes the screen. On
 * failure it clears the access token and posts FacebookButtonResetRunnable through the handler.
 * After a timeout it leaves everything to the timer task.
 */
package com.SyleNex.user.profile;

import android.os.Bundle;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.login.LoginSignupUtility;
import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.helloenglish.ielts.R;

import java.util.Timer;

import org.json.JSONObject;

public class FacebookLoginRunnable implements Runnable {
    public final FacebookGraphCallback graphCallback;
    public final JSONObject object;
    public final GraphResponse response;

    public FacebookLoginRunnable(FacebookGraphCallback graphCallback, JSONObject object, GraphResponse response) {
        this.graphCallback = graphCallback;
        this.object = object;
        this.response = response;
    }

    @Override
    public void run() {
        // A timer left from an earlier attempt is stopped first, so its timeout cannot end this
        // attempt.
        if (graphCallback.profile.refreshTimer != null) {
            graphCallback.profile.refreshTimer.cancel();
            graphCallback.profile.refreshTimer = null;
        }
        if (CAUtility.isActivityDestroyed(graphCallback.profile)) {
            return;
        }
        // sign the user out if the login has not finished within a minute
        graphCallback.profile.refreshTimer = new Timer();
        SessionTimeoutTask timeoutTask = new SessionTimeoutTask(this);
        graphCallback.profile.refreshTimer.schedule(timeoutTask, 60000L);
        graphCallback.profile.isRefreshing = true;
        boolean successful = LoginSignupUtility.onFacebookLoginCompleted(graphCallback.profile, object, response, graphCallback.handler, true);
        // TimerTask.cancel returns false once the task has run or started (or was already
        // cancelled), which is read here as a timeout.
        boolean timedOut = !timeoutTask.cancel();
        // A timeout task already started still reads the flag, so it stays set for it to act.
        if (!timedOut)
            graphCallback.profile.isRefreshing = false;
        // If the shared timer has already been cleared, none of the outcomes below are applied,
        // not even the failure reset.
        if (graphCallback.profile.refreshTimer != null) {
            graphCallback.profile.refreshTimer.cancel();
            graphCallback.profile.refreshTimer = null;
            if (successful && !timedOut) {
                // These are the flags UserSwitchActivity.displayAvatar checks; only FROM_FACEBOOK
                // is left true, so the Facebook picture is chosen first.
                Preferences.put(graphCallback.profile.getApplicationContext(), "FROM_FACEBOOK", true);
                Preferences.put(graphCallback.profile.getApplicationContext(), "FROM_PHOTOS", false);
                Preferences.put(graphCallback.profile.getApplicationContext(), "FROM_CUSTOM_AVATAR", false);
                Preferences.put(graphCallback.profile.getApplicationContext(), "FROM_GOOGLEPLUS", false);
                Preferences.put(graphCallback.profile.getApplicationContext(), "PROFILE_IMAGE", "FaceBook");
                Preferences.put(graphCallback.profile, "IS_USER_IMAGE_UPLOADED", false);
                Preferences.put(graphCallback.profile, "USER_IMAGE_SAVE_PATH", "facebook");
                graphCallback.profile.refreshAvatar();
                graphCallback.profile.fetchFacebookFriends();
                Bundle data = graphCallback.profile.getIntent().getExtras();
                // Both branches finish the screen; GO_TO_HOME (true when absent or when there are
                // no extras) only picks the direction of the slide.
                if (data == null || data.getBoolean("GO_TO_HOME", true)) {
                    graphCallback.profile.finish();
                    graphCallback.profile.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                } else {
                    graphCallback.profile.finish();
                    graphCallback.profile.overridePendingTransition(R.anim.right_out, R.anim.left_in);
                }
            } else if (!timedOut) {
                // Drops the Facebook access token and posts the button reset to the handler, which
                // runs the view changes, so the user can retry.
                AccessToken.setCurrentAccessToken(null);
                graphCallback.handler.post(new FacebookButtonResetRunnable(this));
            }
        }
    }
}
