/*
 * Fetches the user's certified-test history from the server on a background AsyncTask and shows
 * it, converted from HTML, in a single text view. onCreate binds the views and calls
 * loadCertificationData, which restarts the task. doInBackground calls getCertificationData and
 * stores the reply in the response field, and onPostExecute then either renders that field or
 * shows a toast. The volatile certificationFetchFailed flag tells onPostExecute whether an empty
 * reply came from a network error or from the server having no data.
 */
package com.SyleNex.user.profile;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;

public class CertifiedTestDetails extends CAActivity {
    public CertificationTask certificationTask;
    public RelativeLayout backIcon;

    public TextView certifiedTestText;
    public String response = "";
    /**
     * Written on the worker thread and read on the main thread, hence volatile; it is true only
     * when the last request threw an IOException.
     */
    private volatile boolean certificationFetchFailed;

    public final void loadCertificationData() {

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Cancelling any running task first stops two fetches from racing to write the response
        // field.
        if (certificationTask != null) {
            certificationTask.cancel(true);
            certificationTask = null;
        }

        certificationTask = new CertificationTask();

        // From API 11 on, the task runs on the shared thread pool rather than on the default
        // serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            certificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            certificationTask.execute();
        }

    }

    public class CertificationTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {

        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // Skips the network call when the task was cancelled or the activity is gone;
            // returning false then leads to the toast branch.
            if (isCancelled() || CAUtility.isActivityDestroyed(CertifiedTestDetails.this)) {
                return false;
            }

            String response = getCertificationData();
            Log.d("CertifiedTest", "response: " + response);
            // Copied to the field because onPostExecute reads the field, not this local variable.
            CertifiedTestDetails.this.response = response;

            // An empty reply counts as failure, whether it came from an error or from a history
            // with no entries.
            return !TextUtils.isEmpty(response);
        }

        @Override
        public void onCancelled(Boolean aBoolean) {

        }

        @Override
        public void onPostExecute(Boolean result) {
            Log.d("CertifiedTest", "result: " + result);
            // Text is shown only for a non-empty reply; inside the Runnable, response is the outer
            // field set in doInBackground.
            if (result) {
                //Paint the view here
                CertifiedTestDetails.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("CertifiedTest", "str is " + response);
                            CharSequence textToDisplay = CAUtility.htmlToText(response);
                            Log.d("CertifiedTest", "texttoDisplay is " + textToDisplay);
                            certifiedTestText.setText(textToDisplay);
                        } catch (Exception e) {

                        }
                    }
                });

            } else {
                // The message depends on certificationFetchFailed: a network error gives the
                // connection message, and an empty history gives the no-details message.
                Toast toast = Toast.makeText(getApplicationContext(),
                        certificationFetchFailed ? "Unable to reach the server. Please check your internet connection."
                                : "You don\'t have any test details.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                /**
                 * Change Font for different language
                 */
                Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if(typeface != null) {
                    CAUtility.setFontToAllTextView(CertifiedTestDetails.this, toast.getView(), typeface);
                }
                toast.show();
            }
        }
    }

    ;

    /**
     * Runs synchronously, so it must stay off the main thread. It clears the failure flag and
     * sends email (the user id), pref and, only when one is stored, helloCode to the
     * fetchCertifiedTestHistory action. It returns the reply, or an empty string when an
     * IOException is thrown.
     */
    public String getCertificationData() {
        String response = "";
        certificationFetchFailed = false;
        String helloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
        ArrayList<CAServerParameter> arrayList = new ArrayList<>();
        arrayList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        arrayList.add(new CAServerParameter("pref", "true"));
        if (!TextUtils.isEmpty(helloCode)) {
            arrayList.add(new CAServerParameter("helloCode", helloCode));
        }

        try {
            response = CAServerInterface.callPHPActionSync(getApplicationContext(), "fetchCertifiedTestHistory", arrayList);

        } catch (IOException e) {
            certificationFetchFailed = true;
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certified_test_details);

        certifiedTestText = (TextView) findViewById(R.id.certifiedTestString);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);

        // Called after the views are bound, since the task later writes into certifiedTestText.
        loadCertificationData();
    }

}
