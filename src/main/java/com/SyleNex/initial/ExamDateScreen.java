/*
 * Asks how soon the user's exam is and records the answer. Each of three buttons sets an option
 * number, logs an analytics event and turns a day offset into a yyyy-MM-dd date. That date is sent
 * to the server on a background thread, and then the navigation delegate moves to the next screen.
 * If the device is offline, the call throws an IOException, or the reply lacks a "success" key,
 * the same request is queued through SyncService instead. The locale captured when the view is
 * built is written back into the activity's resource configuration in onStop.
 */
package com.SyleNex.initial;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.entity.UserEarning;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamDateScreen extends InitialSetupFragment {
    public Button thirtyDaysButton, ninetyDaysButton, notBookedButton;
    /**
     * Stays at -1 until a button is tapped; the 30-day, 90-day and not-booked buttons set it to 1,
     * 2 and 3, so canLoadNext turns true after any tap.
     */
    public int selectedOption = -1;

    public FirebaseAnalytics analytics;

    /**
     * Captured from the default locale in onCreateView and reapplied in onStop.
     */
    public Locale locale;
    @Override
    public boolean canLoadNext() {
        return selectedOption > 0;
    }

    @Override
    public void setVisibility(boolean visible) {
    }
    /**
     * Stores the request with SyncService as an unsynced URL so it can be sent later; any
     * exception is swallowed and printed only in debug mode.
     */
    public final void sendServerRequest(String url, String action, ArrayList<CAServerParameter> parameters ) {
        try {
            SyncService.updateUnsyncedUrls(getActivity(), url, action, parameters, false);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }
    public final void saveExamDate(final String date) {
        Log.d("TruTest", "sendUserPhoneNumber : " + date);

        // The network call runs on its own thread, so this method returns at once and the caller,
        // a click handler on the main thread, never blocks.
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                 parameters.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));
                parameters.add(new CAServerParameter("date", date));
                  parameters.add(new CAServerParameter("pref", "true"));

                try {
                    // When offline, no direct call is attempted and the request goes straight to
                    // the queue.
                    if(CAUtility.isConnectedToInternet(getActivity())) {
                        String serverResponse = CAServerInterface.callPHPActionSync(getActivity(), "saveUserExamInfo", parameters);
                        JSONObject jsonObject = new JSONObject(serverResponse);

                        // A reply that parses as JSON but has no "success" key counts as a failure
                        // and is queued; a reply that fails to parse raises JSONException below
                        // and is only logged.
                        if (!jsonObject.has("success")) {
                            sendServerRequest("https://mail.example/english-app/home.php", "saveUserExamInfo", parameters);

                        }
                    }else {
                        sendServerRequest("https://mail.example/english-app/home.php", "saveUserExamInfo", parameters);
                    }

                } catch (IOException e) {
                    // A transport failure also queues the request, so the date is not lost when
                    // the call itself fails.
                    sendServerRequest("https://mail.example/english-app/home.php", "saveUserExamInfo", parameters);
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (JSONException e) {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });
        networkThread.start();
    }
    /**
     * Example: 30 adds 30 calendar days to the current date, and Calendar rolls over month and
     * year ends before formatting; zero or less skips the calendar entirely.
     */
    public final void submitExamDate(int noOfDays) {
        String date;
        if(noOfDays > 0 ) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.add(Calendar.DATE, noOfDays);
            date = format.format(calendar.getTime());
        } else
        {
            // The not-booked button passes 0, so this fixed placeholder is sent instead of a real
            // date.
            date = "0000-00-00";
        }
        saveExamDate(date);
        // saveExamDate has only started its thread at this point, so navigation does not wait for
        // the server.
        navDelegate.loadNext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_date, container, false);
        thirtyDaysButton = view.findViewById(R.id.button_one);
        ninetyDaysButton = view.findViewById(R.id.button_two);
        notBookedButton = view.findViewById(R.id.button_three);
        locale = Locale.getDefault();
        Log.d("ExamLearningScreen", "oncreate  called");

        analytics = FirebaseAnalytics.getInstance(getActivity());

        Bundle bundle = null;
        analytics.logEvent("InitialExamDateScreenShown", bundle);

        thirtyDaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The option is set before submitting, so canLoadNext already holds when loadNext
                // runs.
                selectedOption = 1;
                analytics.logEvent("InitialExamDate30DaysSelected", null);
                submitExamDate(30);
            }
        });
        ninetyDaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 2;
                analytics.logEvent("InitialExamDate90DaysSelected", null);
                Log.d("ExamLearningScreen", "loadNext called");
                submitExamDate(90);
            }
        });
        notBookedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 3;
                analytics.logEvent("InitialExamDateHavenotbookedSelected", null);
                Log.d("ExamLearningScreen", "loadNext called");
                submitExamDate(0);
            }
        });
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // A fresh Configuration carrying only the captured locale is applied to the activity's
        // resources.
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getResources().updateConfiguration(config,null);
    }
}
