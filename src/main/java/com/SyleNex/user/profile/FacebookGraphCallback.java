/*
 * Takes the Facebook Graph JSON result and runs the rest of the login in a new
 * FacebookLoginRunnable thread.
 */
package com.SyleNex.user.profile;

import android.os.Handler;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

public class FacebookGraphCallback implements GraphRequest.GraphJSONObjectCallback {
    public final UserProfile profile;
    public final Handler handler;

    public FacebookGraphCallback(UserProfile profile, Handler handler) {
        this.profile = profile;
        this.handler = handler;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // The thread is kept in profile.imageThread so SessionTimeoutTask can interrupt it if the
        // login stalls.
        profile.imageThread = new Thread(new FacebookLoginRunnable(this, object, response));
        profile.imageThread.start();
    }
}
