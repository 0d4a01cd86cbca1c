/*
 * Fetches a list of app versions from the server and shows each entry's version and description in
 * a vertical container. onCreate shows a cancelable progress dialog and then calls
 * fetchVersionData. That method registers a local broadcast receiver before firing the
 * "getVersionData" server action. The receiver dismisses the dialog and adds two TextViews per
 * JSON entry, or shows a connection toast and finishes on a null, empty or unparsable response.
 * Offline, the screen toasts and finishes without contacting the server, and onDestroy unregisters
 * the receiver only if one was registered.
 */
package com.SyleNex.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AppVersionDetailsActivity extends CAActivity {

    public LinearLayout versionContainer;
    public ProgressDialog progressDialog;
    private BroadcastReceiver responseReceiver;


    /**
     * Registers the receiver before calling the server so the response broadcast has a listener
     * when it arrives; the request always sends app_version=true and current_version=1.
     */
    public final void fetchVersionData(Activity activity) {
        if (CAUtility.isConnectedToInternet(activity)) {
            registerResponseReceiver(activity);
            CAServerParameter param1 = new CAServerParameter("app_version", "true");
            CAServerParameter param2 = new CAServerParameter("current_version", "1");
            ArrayList<CAServerParameter> parameterArrayList = new ArrayList<>();
            parameterArrayList.add(param1);
            parameterArrayList.add(param2);
            CAServerInterface.callPHPAction(activity, "getVersionData", parameterArrayList);
        } else {
            Toast toast = Toast.makeText(this, R.string.email_login_message_error_4, Toast.LENGTH_LONG);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(this);
            if (specialLanguageTypeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), specialLanguageTypeface);
            }
            toast.show();
            // The offline path never registers a receiver, which is why onDestroy checks
            // responseReceiver for null.
            finish();
        }
    }

    /**
     * Stores the receiver in responseReceiver so onDestroy can unregister it; the activity
     * argument is captured for toasts and new views.
     */
    public final void registerResponseReceiver(final Activity activity) {
        IntentFilter intentFilter = new IntentFilter("ACTION_SERVER_RESPONSE_AVAILABLE");
        responseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter action is shared by server responses in general, so replies to any
                // other action name are ignored here.
                if (intent.getStringExtra("EXTRA_SERVER_ACTION_NAME").equals("getVersionData")) {
                    // progressDialog is created in onCreate before the fetch starts, so it exists
                    // by the time a response arrives.
                    progressDialog.dismiss();
                    String response = intent.getStringExtra("EXTRA_SERVER_RESPONSE");
                    // A null response is treated as a failed request; the return keeps the parser
                    // from running.
                    if (response == null) {
                        Toast toast = Toast.makeText(activity, R.string.email_login_message_error_4, Toast.LENGTH_LONG);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(activity);
                        if (specialLanguageTypeface != null) {
                            CAUtility.setFontToAllTextView(activity, toast.getView(), specialLanguageTypeface);
                        }
                        toast.show();
                        finish();
                        return;
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // An empty array shows the toast and calls finish, and the loop below then
                        // runs zero times, so nothing is added.
                        if (jsonArray.length() == 0) {
                            Toast toast = Toast.makeText(activity, R.string.email_login_message_error_4, Toast.LENGTH_LONG);
                            CAUtility.setToastStyling(toast, getApplicationContext());
                            Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(activity);
                            if (specialLanguageTypeface != null) {
                                CAUtility.setFontToAllTextView(activity, toast.getView(), specialLanguageTypeface);
                            }
                            toast.show();
                            finish();
                        }
                        // Entries are added in array order, version above description; for
                        // [{"version":"2.1","description":"Fixes"}] the container gets "Version:-
                        // 2.1" at 50 sp and then "Fixes" at 20 sp.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TextView versionCode = new TextView(activity);
                            String versionText = "Version:- " + jsonArray.getJSONObject(i).getString("version");
                            versionCode.setText(versionText);
                            versionCode.setTextSize(50f);
                            // setPadding takes pixels, while setTextSize(float) takes sp, so the
                            // 10 px top gap does not scale with text size.
                            versionCode.setPadding(0, 10, 0, 0);
                            versionCode.setGravity(Gravity.CENTER);
                            TextView description = new TextView(activity);
                            description.setText(jsonArray.getJSONObject(i).getString("description"));
                            description.setTextSize(20f);
                            description.setGravity(Gravity.CENTER);
                            versionContainer.addView(versionCode);
                            versionContainer.addView(description);
                        }
                    } catch (JSONException e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                        finish();
                    }

                }

            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent within this app's process
        // reach it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(responseReceiver, intentFilter);


    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        /**
         * Send screen name to analytics
         */
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version_details);

        versionContainer = findViewById(R.id.lLayoutAppVersionData);

        // The dialog is indeterminate and cancelable; cancelling it closes the screen through the
        // listener below.
        progressDialog = ProgressDialog.show(this, "Loading...", "Checking for update", true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        // Called after the dialog exists, because the receiver dismisses it.
        fetchVersionData(this);
    }

    @Override
    protected void onDestroy() {
        if (responseReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
        super.onDestroy();
    }
}
