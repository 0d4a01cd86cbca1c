/*
 * Runs a call-scheduling flow that swaps three fragments in one container: a date list, a
 * time-slot list and a phone-number form. With callAction 1, the date, time and duration passed in
 * the intent go straight to the phone form. Otherwise, when online, TimeSlotTask asks the server
 * for today's available slots, fills timeSlots, dates and availability, and then shows the date
 * list. Picking a date calls lauchTimeSlot, which hands that day's availability_flag and the slot
 * list to the time-slot fragment, and enterPhone finally opens the phone form. Fragments call
 * setTitle to change the header text to match the current step.
 */
package com.SyleNex.course.advanced.call;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAScheduleDayActivity extends CAFragmentActivity implements ScheduleDateFragment.DateClickListener, ScheduleTimeSlotFragment.EnterDataListener, TitleChangeListener {

    public RelativeLayout backIcon;
    public TextView title;
    public FragmentManager fragmentManager;
    public TimeSlotTask timeSlotTask;
    public RelativeLayout progressBar;
    /**
     * Slot labels from the server's TIMESLOT array. The list is created in onCreate before the
     * task starts, because doInBackground only appends to it.
     */
    public ArrayList<String> timeSlots;
    /**
     * The server's date array. lauchTimeSlot reads availability_flag from the entry at the tapped
     * row, so this stays null until a fetch succeeds.
     */
    public JSONArray dates;
    /**
     * Holds one "true" or "false" for each entry in dates, in the same order; the date fragment
     * uses it to enable or dim rows by position.
     */
    public ArrayList<String> availability;
    /**
     * time, duration and date are filled only when callAction is 1, from the intent, and are
     * forwarded unchanged to the phone form.
     */
    public String time;
    public String duration;
    public long date;
    public String callId;
    /**
     * Read from the intent. The value 1 skips the server fetch and both pickers, and the value is
     * also passed on to the time-slot and phone fragments.
     */
    public int callAction;
    /**
     * Read from the intent and forwarded untouched to the time-slot and phone fragments.
     */
    public int organization;

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // The date list is committed without a back-stack entry, so an empty stack means the first
        // screen is showing and back leaves the activity; otherwise back pops to the previous
        // step.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            fragmentManager.popBackStackImmediate();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_day);

        progressBar = findViewById(R.id.progressBar);
        backIcon = findViewById(R.id.backIcon);
        title = findViewById(R.id.title);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each extra is read only when present. Missing keys leave callId null and callAction
            // and organization at 0, and callAction 0 takes the fetch path below.
            if(bundle.containsKey("callId")) {
                callId = bundle.getString("callId");
            }
            if(bundle.containsKey("callAction"))
                callAction = bundle.getInt("callAction");
            if(bundle.containsKey("organization"))
                organization = bundle.getInt("organization");

            // Date, time and duration are read only for callAction 1, since only that path skips
            // the pickers and needs them up front.
            if (callAction == 1) {
                if (bundle.containsKey("s_date")) {
                    date = bundle.getLong("s_date");
                }
                if (bundle.containsKey("s_time")) {
                    time = bundle.getString("s_time");
                }
                if (bundle.containsKey("s_duration")) {
                    duration = bundle.getString("s_duration");
                }
            }
        }

        fragmentManager = getSupportFragmentManager();

        // Returning false lets the click listener below still receive the tap; this listener only
        // dims the icon while it is pressed.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (callAction == 1) {
            // On each path the progress bar is hidden after a 500 ms delay. The try/catch discards
            // any exception raised by the view at that point.
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }, 500);
            // On this path enterPhone adds no back-stack entry, so back closes the activity.
            enterPhone(time, date, duration);
        } else if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.network_error_1), Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }, 500);
        } else {
            // The lists are recreated before the task starts because doInBackground only appends
            // to them.
            timeSlots = new ArrayList<>();
            availability = new ArrayList<>();

            if (timeSlotTask != null) {
                timeSlotTask.cancel(true);
                timeSlotTask = null;
            }
            timeSlotTask = new TimeSlotTask();
            // From API 11 the task goes to the thread pool, so it runs in parallel instead of
            // queuing behind other AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= 11) {
                timeSlotTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                timeSlotTask.execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute if the task is
        // still running, so no fragment is shown after the activity is gone.
        if (timeSlotTask != null) {
            timeSlotTask.cancel(true);
            timeSlotTask = null;
        }
    }

    /**
     * Fetches the slot list and per-day availability off the main thread and, on success, opens
     * the date list. doInBackground returns false if the task was cancelled before starting, if
     * the request or parsing throws, or if the response has no success key.
     */
    public class TimeSlotTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        public Boolean doInBackground(Void... id) {
            if (isCancelled()) {
                return false;
            }

            try {
                Defaults defaults = Defaults.getInstance(CAScheduleDayActivity.this);
                // The source language is lower-cased in the US locale so the parameter does not
                // vary with the device locale.
                String language = defaults.fromLanguage.toLowerCase(Locale.US);

                long nowTime = System.currentTimeMillis();
                Date nowDate = new Date();
                nowDate.setTime(nowTime);
                // Today's date, as yyyy-MM-dd in the device's time zone, is sent as the request's
                // date parameter.
                String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(nowDate);
                Log.i("TimeSlot", "today = " + dateString);

                ArrayList<CAServerParameter> paramList = new ArrayList<>();
                paramList.add(new CAServerParameter("interview_timeslot", "true"));
                paramList.add(new CAServerParameter("language", language));
                paramList.add(new CAServerParameter("date", dateString));
                // This is a synchronous call, so it blocks this background thread until the
                // response string returns.
                String response = CAServerInterface.callPHPActionSync(CAScheduleDayActivity.this, "getAvailableTimeSlots", paramList);

                // Any exception from here on, such as malformed JSON or a missing TIMESLOT or date
                // key, is caught below as a Throwable and ends in false.
                JSONObject responseInJson = new JSONObject(response);
                if (responseInJson.has("success")) {
                    JSONObject currencyJson = responseInJson.getJSONObject("success");
                    JSONArray timeslotJsonArray = currencyJson.getJSONArray("TIMESLOT");
                    for (int count = 0; count < timeslotJsonArray.length(); count++) {
                        getTimeSlots().add(timeslotJsonArray.getString(count));
                    }
                    dates = currencyJson.getJSONArray("date");
                    for (int availabilityCount = 0; availabilityCount < getDates().length(); availabilityCount++) {
                        // getBoolean throws if an entry has no availability key, and that also
                        // fails the whole fetch.
                        if (getDates().getJSONObject(availabilityCount).getBoolean("availability")) {
                            getAvailability().add("true");
                        } else {
                            getAvailability().add("false");
                        }
                    }
                    return true;
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            return false;
        }

        @Override
        public void onCancelled(Boolean status) {
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }, 500);
        }

        @Override
        public void onPostExecute(Boolean status) {
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }, 500);
            // On success the date list is shown. On failure only a toast appears and the container
            // stays empty.
            if (status) {
                //launch scheduler date picker
                showDateFragment();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect to Example-Learning server.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(CAScheduleDayActivity.this, toast.getView(), typeface);
                }
                toast.show();
            }
        }
    }

    @Override
    public void enterPhone(String timeSlot, long date, String duration) {
        // Builds the phone form's arguments from the chosen slot, together with the activity's
        // callId, callAction and organization.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        Fragment fragment = new SchedulePhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("s_time", timeSlot);
        bundle.putLong("s_date", date);
        // A null duration, as on the fetch path, is sent as "15 minutes".
        if (duration == null) {
            bundle.putString("s_duration", "15 minutes");

        } else {
            bundle.putString("s_duration", duration);
        }
        bundle.putString("callId", callId);
        bundle.putInt("callAction", callAction);
        Log.d("ScheduleLog","org is " + organization);
        bundle.putInt("organization", organization);
        fragment.setArguments(bundle);
        ft.replace(R.id.fragment_container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // This step is back-stacked only when it is reached through the pickers, so back returns
        // to the time-slot list. With callAction 1 there is no earlier step to return to.
        if(callAction != 1)
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved, for example when it runs while the activity is in the background; a
        // plain commit would throw IllegalStateException there.
        ft.commitAllowingStateLoss();
    }

    public final void showDateFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = new ScheduleDateFragment();
        Bundle bundle = new Bundle();
        // The fragment reads this list to enable or dim each date row by position.
        bundle.putStringArrayList("availabilityList", availability);
        fragment.setArguments(bundle);
        ft.replace(R.id.fragment_container, fragment);
        // There is no addToBackStack here, so this fragment is the base that onBackPressed detects
        // through an empty stack.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void setTitle(int frag, String date) {
        // 0 selects the date-list title, 1 the time-slot title with the date text inserted into
        // the format string, and any other value the phone-number title.
        if (frag == 0) {
            title.setText(getString(R.string.pickdate));
        } else if (frag == 1) {
            title.setText(String.format(Locale.US, getString(R.string.picktimeslot), date));
        } else {
            title.setText(getString(R.string.phone_number));
        }
    }

    @Override
    public void lauchTimeSlot(int position, long date) {
        // A position past the end of the server's date array does nothing.
        if (position < dates.length()) {
            try {
                JSONObject availabilityFlag = dates.getJSONObject(position).getJSONObject("availability_flag");

                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
                Fragment fragment = new ScheduleTimeSlotFragment();
                Bundle bundle = new Bundle();
                // A Bundle cannot hold a JSONObject, so the flags are passed as a JSON string.
                bundle.putString("timeslot", availabilityFlag.toString());
                bundle.putStringArrayList("slotArray", timeSlots);
                bundle.putLong("date", date);
                bundle.putInt("callAction",callAction);
                bundle.putString("callId", callId);
                fragment.setArguments(bundle);
                Log.d("ScheduleLog","rese org is " + organization);
                bundle.putInt("organization", organization);
                ft.replace(R.id.fragment_container, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * These private accessors give the task access to the activity's lists.
     */
    private ArrayList<String> getTimeSlots() {
        return timeSlots;
    }

    private ArrayList<String> getAvailability() {
        return availability;
    }

    private JSONArray getDates() {
        return dates;
    }

}
