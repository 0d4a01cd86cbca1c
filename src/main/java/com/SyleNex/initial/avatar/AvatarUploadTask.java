/*
 * Sends the chosen avatar to the server's addAvatar action on a background thread. It takes three
 * string arguments: the avatar name, an isInitial flag and an optional gender. If the device is
 * offline, the reply has no "success" key, or the call throws IOException or JSONException, the
 * same parameters are queued through SyncService for a later retry. Cancellation is checked at
 * several points before the network call.
 */
package com.SyleNex.initial.avatar;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.entity.UserEarning;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service task to upload current avatar of user
 */
public class AvatarUploadTask extends AsyncTask<String, Void, Void> {

    /**
     * Passes the URL, action and parameters to SyncService.updateUnsyncedUrls with a false flag. A
     * JSONException while queueing is printed only in debug mode and is otherwise swallowed.
     */
    public final void syncAvatarUrls(String url, String action, ArrayList<CAServerParameter> params) {
        try {
            SyncService.updateUnsyncedUrls(CAApplication.getApplication(), url, action, params, false);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    @Override
    public Void doInBackground(String... values) {
        if (isCancelled()) {
            return null;
        }

        CAApplication application = CAApplication.getApplication();
        // For this fixed user id the task returns without uploading or queueing anything.
        if ("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(UserEarning.getUserId(application))) {
            return null;
        }
        String avatarImage = values[0];
        String isInitial = values[1];
        String gender = values[2];
        Log.d("InitialGenderAction", "avatrName is " + avatarImage +" ; " +isInitial +" ; "+gender);
        String string = null;
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();

        try {
            params.add(new CAServerParameter("avatar", avatarImage));
            params.add(new CAServerParameter("user_action", "true"));
            params.add(new CAServerParameter("isInitial", isInitial));
            // The "email" parameter carries the user id from UserEarning.
            params.add(new CAServerParameter("email", UserEarning.getUserId(application)));
            // Gender is added only when it is non-empty; the fragment passes "", so the fragment's
            // uploads leave it out.
            if (!TextUtils.isEmpty(gender)) {
                params.add(new CAServerParameter("gender", gender));
            }

            if (isCancelled()) {
                return null;
            }

            if (CAUtility.isConnectedToInternet(application)) {
                // A second check just before the blocking call narrows the window in which a
                // cancelled task still uploads.
                if (isCancelled()) {
                    return null;
                }
                string = CAServerInterface.callPHPActionSync(application, "addAvatar", params);
                // A reply that is not JSON throws JSONException. It is caught below and is
                // queued for retry.
                JSONObject resultJsonObject = new JSONObject(string);
                // Only the presence of the key is checked, not its value.
                if (resultJsonObject.has("success")) {
                    // Successfully sent the avatar to server
                } else {
                    // Error while sending the request. Add it to unsynced list of requests
                    syncAvatarUrls("https://mail.avatarapp.example/english-app/home.php", "addAvatar", params);
                }
            } else {
                // Add it to unsynced list of requests
                syncAvatarUrls("https://mail.avatarapp.example/english-app/home.php", "addAvatar", params);
            }
        } catch (IOException ex) {
            // IOException is caught here and queued, so the avatar is retried later.
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
            syncAvatarUrls("https://mail.avatarapp.example/english-app/home.php", "addAvatar", params);
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            syncAvatarUrls("https://mail.avatarapp.example/english-app/home.php", "addAvatar", params);
        }
        return null;
    }
}
