/*
 * Shows the result of a failed B2B coupon check and lets the user edit and resend the code or
 * email support. Intent extras set the first coupon text and a status. Statuses 0 and -1 show the
 * server message or a fallback string, and any other value shows a connection message. Try again
 * reads the edit box, checks connectivity and runs requestCouponValidation on a worker thread. A
 * successful check stores premium data in Preferences, applies a default locale, recalculates the
 * daily-task day, broadcasts AUTHENTICATED and opens the next startup screen. A failed one shows
 * its status instead. Every UI change made from the worker goes through runOnUiThread.
 */
package com.SyleNex.settings.b2b;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.ToppersService;
import com.SyleNex.japanese.english.UserRankService;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.startup.screen.StartupScreenNameLast;
import com.SyleNex.tasks.DailyTask;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen shown when a B2B coupon could not be validated; lets the user retry or email support.
 *
 */
public class B2BIntermediateScreen extends CAActivity {
    // Define the widgets
    public Button tryAgainButton, emailUsButton;
    /**
     * Written by onCreate and by worker-thread results, which always post their changes to the UI
     * thread.
     */
    public TextView serverResponse;
    public EditText couponEditBox;
    /**
     * Taken from the extras and used only as the support email body, so it does not follow later
     * edits in the coupon box.
     */
    public String couponCode = "";
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Stays empty when the extras carry no "message" key.
     */
    public String serverMessage = "";

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_intermediate);
        tryAgainButton = (Button) findViewById(R.id.tryAgainButton);
        emailUsButton = (Button) findViewById(R.id.emailUsButton);
        serverResponse = (TextView) findViewById(R.id.serverResponse);
        couponEditBox = (EditText) findViewById(R.id.showCouponEditBox);

        // Read later by requestCouponValidation to set the special_course user property on
        // success.
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        if (CAUtility.isTablet(this)) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "" default keeps couponCode non-null when the extras lack a coupon.
            couponCode = bundle.getString("coupon", "");
            couponEditBox.setText(couponCode);
            bundle.containsKey("status");
            // getInt returns 0 for a missing key, so extras without "status" are shown as the
            // status 0 (invalid or used) case.
            int status = bundle.getInt("status");
            if (bundle.containsKey("message")) {
                serverMessage = bundle.getString("message");
            }
            // For example, status 0 with an empty message shows b2b_partnership_invalid_used,
            // status -1 with "Expired" shows "Expired", and status 2 shows the connection text.
            // Without extras the view keeps its layout text.
            if (status == 0) {
                if (!TextUtils.isEmpty(serverMessage)) {
                    serverResponse.setText(serverMessage);
                } else {
                    serverResponse.setText(getString(R.string.b2b_partnership_invalid_used));
                }
            } else if (status == -1) {
                if (!TextUtils.isEmpty(serverMessage)) {
                    serverResponse.setText(serverMessage);
                } else {
                    serverResponse.setText(getString(R.string.b2b_partnership_invalid));
                }
            } else {
                serverResponse.setText("Please check your internet connection");
            }
        }
        // Listener for Try again button
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateEnteredCoupon();
            }
        });

        // Listener for Email us button
        emailUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String infoString = couponCode;
                Intent intent1 = new Intent(Intent.ACTION_SEND);
                intent1.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example", "team.lead@support.example", "developer@support.example"});
                intent1.putExtra(Intent.EXTRA_SUBJECT, "Problem: B2B Authentication");
                intent1.putExtra(Intent.EXTRA_TEXT, infoString);
                // The message/rfc822 type limits the chooser to apps that handle email. If no
                // activity can take it, a styled toast is shown instead.
                intent1.setType("message/rfc822");
                try {
                    startActivity(Intent.createChooser(intent1, getString(R.string.invite_mail_email_chooser)));
                } catch (ActivityNotFoundException ex) {
                    Toast noMailClientToast = Toast.makeText(B2BIntermediateScreen.this.getApplicationContext(), R.string.no_mail_client, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(noMailClientToast, B2BIntermediateScreen.this.getApplicationContext());
                    // The special-language typeface is applied to the toast's text only when
                    // Defaults supplies one.
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(B2BIntermediateScreen.this.getApplicationContext());
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(B2BIntermediateScreen.this.getApplicationContext(), noMailClientToast.getView(), typeface);
                    }
                    noMailClientToast.show();
                }
            }
        });
    }

    public final void validateEnteredCoupon() {
        // The "{}" default lets the JSON parse succeed when nothing is stored. Either way, the
        // coupon that is sent is the text currently in the edit box.
        String utmB2BDetails = Preferences.get(getApplicationContext(), "UTM_B2B_DETAILS", "{}");
        try {
            JSONObject utmJson = new JSONObject(utmB2BDetails);
            String couponCode = utmJson.optString("utm_b2b_couponCode");
            couponCode = couponEditBox.getText().toString();
            validateCoupon(couponCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void validateCoupon(final String coupon) {
        // Offline taps end here with a toast, and no thread or server call is started.
        if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (typeface != null)
            {
                CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), typeface);
            }
            toast.show();
            return;
        }

        // The server call is synchronous, so it runs off the UI thread. Any failure is caught,
        // with a trace only in debug mode, and the connection message is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestCouponValidation(coupon);
                } catch (Throwable e) {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            serverResponse.setText("Please check your internet connection");
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Any status other than 0 takes the second branch. requestCouponValidation passes -1 with ""
     * when the response has no success object, which shows the generic invalid string. It can be
     * called from the worker because it posts to the UI thread.
     */
    public final void showValidationMessage(final int status, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == 0) {
                    if (!TextUtils.isEmpty(message)) {
                        serverResponse.setText(message);
                    } else {
                        serverResponse.setText(getString(R.string.b2b_partnership_invalid_used));
                    }
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        serverResponse.setText(message);
                    } else {
                        serverResponse.setText(getString(R.string.b2b_partnership_invalid));
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread. It queues the rank and toppers work before opening
     * StartupScreenNameLast with a slide transition.
     */
    public final void onPremiumUnlocked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Defaults defaults = Defaults.getInstance(B2BIntermediateScreen.this);
                String successMessage = getString(R.string.b2b_partnership_premium_user_text);
                String.format(Locale.US, successMessage, defaults.organizationName);
                // Handle navigation to next screen
                UserRankService.enqueueWork(getApplicationContext(), new Intent());
                ToppersService.enqueueWork(getApplicationContext(), new Intent());
                Intent intent = new Intent(getApplicationContext(), StartupScreenNameLast.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    /**
     * Runs on the worker thread. A value such as "en-US" is split on the hyphen into "en" and
     * "US", which are stored as the preferred TTS language and country. Defaults and TTS are then
     * rebuilt so they read the new preference. Without "default_locale" nothing changes.
     */
    public final void applyDefaultLocale(JSONObject jsonObject) {
        try {
            if (jsonObject.has("default_locale")) {
                String locale = jsonObject.getString("default_locale");
                String[] parts = locale.split("[-]");
                Preferences.put(B2BIntermediateScreen.this, "PREFERED_TTS_LANGUAGE", parts[0]);
                Preferences.put(B2BIntermediateScreen.this, "PREFERED_TTS_COUNTRY", parts[1]);
                Defaults defaults = Defaults.initInstance(getApplicationContext());
                CATTSUtility.initiateInstance(defaults.fromLanguage, defaults.toLanguage, getApplicationContext());
                CATTSUtility.initTTS(getApplicationContext());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws on network or JSON errors, leaving validateCoupon to report them. It must not run on
     * the UI thread because the server call blocks.
     */
    public final void requestCouponValidation(String couponCode) throws Exception {
        ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();

        nameValuePairs.add(new CAServerParameter("enterpriseDashboard","true"));
        nameValuePairs.add(new CAServerParameter("coupon_code", couponCode));
        nameValuePairs.add(new CAServerParameter("user_id", UserEarning.getUserId(this)));
        String result = CAServerInterface.callPHPActionSync(this,"doCouponValidation", nameValuePairs);
        Log.d("IHOPOK", "response is : "+result);
        JSONObject jsonObject = new JSONObject(result);
        // Expects {"success":{"status":..,"message":..}}. A response without "success" is treated
        // as status -1 with no message.
        if (jsonObject.has("success")) {
            JSONObject successObject = jsonObject.getJSONObject("success");
            int status = successObject.getInt("status");
            String message = "";
            if (successObject.has("message")) {
                message = successObject.getString("message");
            }
            // Status 1 means the coupon was accepted. Preferences are all written before the
            // broadcast and navigation, so listeners and the next screen read the updated values.
            if (status == 1) {
                Preferences.put(this, "PREMIUM_USER_DATA", successObject.toString());
                if (firebaseAnalytics != null) {
                    // getInt here and getString for installDate throw when their key is missing.
                    // The remaining steps are then skipped, and validateCoupon's catch shows the
                    // connection message.
                    String special_course = String.valueOf(successObject.getInt("enterprise_record_id"));
                    firebaseAnalytics.setUserProperty("special_course", special_course);
                }
                Preferences.put(this, "IS_PREMIUM", true);
                Preferences.put(this, "IS_PREMIUM", true);
                String installationDate = successObject.getString("installDate");
                Preferences.put(getApplicationContext(), "B2B_INSTALL_DATE", installationDate);
                if (successObject.has("test_proctoring")) {
                    int proctoringLevel = successObject.getInt("test_proctoring");
                    // Stored as true only for level 1. Without "test_proctoring" the earlier value
                    // is kept.
                    Preferences.put(getApplicationContext(), "TEST_PROCTORING", proctoringLevel == 1);
                }
                applyDefaultLocale(successObject);

                // The stored B2B current day is cleared after the new install date is saved, so
                // DailyTask recalculates it instead of reusing the old value.
                Preferences.remove(B2BIntermediateScreen.this, "USER_CURRENTDAY_B2B");
                new DailyTask(B2BIntermediateScreen.this).recalculateCurrentDay();
                // Notify listeners that the user is now authenticated
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AUTHENTICATED"));
                onPremiumUnlocked();
            } else if (status == 0 || status == -1) {
                showValidationMessage(status, message);
            }
        } else {
            showValidationMessage(-1, "");
        }

    }
}
