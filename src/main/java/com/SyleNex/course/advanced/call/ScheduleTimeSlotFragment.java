/*
 * Shows the bookable time slots for one chosen day, lets the user pick one, and then books or
 * reschedules a phone call for it on the server. onCreateView reads the day, slot data, call id,
 * action and organization from the fragment arguments, sets the screen title and starts
 * SlotLoadTask, whose result fills the list. Tapping a slot stores it in selectedIndex and time;
 * with a saved phone number a confirm popup appears, otherwise the activity is asked for the
 * number through EnterDataListener. Confirming calls submitPhoneNumber, which sends callAction 0
 * to allotTimeslot and 2 to rescheduleTimeslot. Each of those runs a blocking request on its own
 * thread, reads the date, time, phone and callId fields set earlier on the main thread, and hands
 * UI work back through loadingLayout posts or runOnUiThread. A successful booking is saved as a
 * MockInterview record before SessionDetailsActivity replaces this screen.
 */
package com.SyleNex.course.advanced.call;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.MockInterview;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTimeSlotFragment extends CAFragment {
    /**
     * Day of the call in epoch milliseconds, taken from the "date" argument; it stays 0 when that
     * argument is absent. It drives the title, is sent as yyyy-MM-dd and is stored in the
     * interview record as its decimal string.
     */
    private long date;
    /**
     * Maps each slot label to an int, where 1 means bookable (see isEnabled). It stays null if the
     * "timeslot" argument is missing or does not parse.
     */
    private JSONObject timeSlot;
    /**
     * Slot labels in display order. This same list backs SlotListAdapter, and onItemClick reads
     * labels from it by row index.
     */
    private ArrayList<String> slotArray;
    private SlotLoadTask loadTask;
    private ListView listView;
    private String phone;
    private TextView cancelButton, submitButton;
    private RelativeLayout popupLayout, loadingLayout;
    /**
     * Row of the tapped slot, or -1 before any tap; getView compares positions against it to draw
     * the checked radio icon.
     */
    private int selectedIndex = -1;
    /**
     * Label of the tapped slot. It is sent as the "timeslot" parameter and saved in the interview
     * record.
     */
    private String time;
    private TitleChangeListener titleChangeListener;
    private EnterDataListener enterDataListener;
    private String callId;
    /**
     * 0 books a new slot and 2 reschedules an existing call; for any other value submitPhoneNumber
     * sends no request. 0 is also the value when the argument is absent.
     */
    private int callAction;
    /**
     * Stays 0 without the "organization" argument; it decides whether saveCompletedTask records
     * anything and is passed as a string with the coin update.
     */
    private int organizationId;
    private DailyTask dailyTask;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement both listener interfaces. A failed cast is only logged,
        // and because the casts run in order, the second one is skipped when the first fails.
        super.onAttach(activity);
        try {
            titleChangeListener = (TitleChangeListener) activity;
            enterDataListener = (EnterDataListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is built from the container's context, so rows and views pick up the
        // container's theme.
        LayoutInflater themedInflater = LayoutInflater.from(container.getContext());
        View view = themedInflater.inflate(R.layout.fragment_schedule_date, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        popupLayout = (RelativeLayout) view.findViewById(R.id.submitPopupLayout);
        cancelButton = (TextView) view.findViewById(R.id.cancelInSubmitPopup);
        submitButton = (TextView) view.findViewById(R.id.submitInSubmitPopup);
        loadingLayout = (RelativeLayout)view.findViewById(R.id.loading_layout);
        swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.pullToRefreshInLoading);
        // Posting defers the spinner start until the view's message queue runs it, which is after
        // this method has returned the view.
        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        dailyTask = new DailyTask(getActivity());
        slotArray = new ArrayList<>();

        // Every argument is optional, and a missing key keeps the field default. For example, a
        // bundle with only "date" gives callAction 0 (booking), a null callId, organizationId 0
        // and the empty slot list.
        Bundle data = getArguments();
        if (data != null) {
            if (data.containsKey("timeslot")) {
                try {
                    timeSlot = new JSONObject(data.getString("timeslot"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (data.containsKey("slotArray")) {
                // The bundle's list replaces the empty default, and the adapter built later wraps
                // this same list instance.
                slotArray = data.getStringArrayList("slotArray");
            }

            if (data.containsKey("date")) {
                date = data.getLong("date");
            }

            if (data.containsKey("callAction")) {
                callAction = data.getInt("callAction");
            }

            if (data.containsKey("callId")) {
                callId = data.getString("callId");
            }

            if (data.containsKey("organization")) {
                organizationId = data.getInt("organization");
            }
        }

        {
            // getDate() is the day of the month. It picks the ordinal suffix used in the title.
            Date tempDate = new Date(date);
            // For a day of 22 the chosen pattern prints "22nd", then the full English month name
            // and the year.
            SimpleDateFormat dateFormat = getDateFormat(tempDate.getDate());
            String formattedDate = dateFormat.format(tempDate);
            // Delivered to the activity through TitleChangeListener, with the formatted day as the
            // title text.
            titleChangeListener.setTitle(1,formattedDate);
        }


        // The task field outlives a single onCreateView call on this instance, so a run left over
        // from an earlier view is cancelled before the new one starts.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new SlotLoadTask();
        // On API 11 and later, execute() would queue this task behind any other AsyncTask on the
        // shared serial executor; the thread pool lets it run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupLayout.setVisibility(View.GONE);
            }
        });

        // Submit reads the phone field that onItemClick filled from preferences at tap time.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupLayout.setVisibility(View.GONE);
                submitPhoneNumber(phone);
            }
        });

        // A click listener makes the popup background clickable, so taps on it are consumed
        // instead of reaching the list underneath.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return view;
    }



    /**
     * Runs on the main thread after a successful booking or reschedule. It passes the day, slot,
     * phone, callId and fixed duration to SessionDetailsActivity, then finishes the host activity
     * so that Back does not return to the slot picker. The isAdded checks stop the sequence if the
     * fragment has detached, since getActivity is then null.
     */
    public void setDetailsScreen(){
        if(!this.isAdded()){
            return;
        }
        Intent intent_details = new Intent(getActivity(), SessionDetailsActivity.class);

        intent_details.putExtra("s_date", date);
        intent_details.putExtra("s_time", time);
        intent_details.putExtra("s_duration", "15 minutes");
        intent_details.putExtra("s_phone", phone);
        intent_details.putExtra("callId", callId);

        startActivity(intent_details);
        if(!this.isAdded()){
            return;
        }
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        if(!this.isAdded()){
            return;
        }
        getActivity().finish();
    }

    /**
     * The suffix follows day % 10: 1 gives "st", 2 gives "nd", 3 gives "rd" and everything else
     * "th", while days 11 to 13 always take "th". Day 22 gives "22nd" and day 5 gives "5th".
     * Locale.US keeps the month names in English.
     */
    public SimpleDateFormat getDateFormat(int day) {
        // The tens test runs first, so day 12 gives temp 0 and "th". Day 31 gives 31 % 10 = 1 and
        // "st", and day 20 gives 0 and "th".
        int temp = (day % 100 >= 11 && day % 100 <= 13) ? 0 : day % 10;
        switch (temp) {
            case 1:
                return new SimpleDateFormat("d'st' MMMM yyyy", Locale.US);

            case 2:
                return new SimpleDateFormat("d'nd' MMMM yyyy", Locale.US);

            case 3:
                return new SimpleDateFormat("d'rd' MMMM yyyy", Locale.US);

            default:
                return new SimpleDateFormat("d'th' MMMM yyyy", Locale.US);

        }
    }

    @Override
    public void setVisibility(boolean becameVisible) {

    }



    /**
     * Loads nothing from outside the fragment: the slot data already arrived with the arguments.
     * The background step only reports whether the task was cancelled, and the UI thread builds
     * the list only after a TRUE result.
     */
    private class SlotLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so this
            // FALSE never reaches setupListView.
            if (isCancelled()) {
                return Boolean.FALSE;
            }

            JSONObject tempSlot = timeSlot;

            return Boolean.TRUE;
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // A cancelled run still hides the loading overlay, after the same 500 ms delay that
            // onPostExecute uses.
            loadingLayout.postDelayed(new Runnable() {
                public void run() {
                    try {
                        loadingLayout.setVisibility(RelativeLayout.GONE);
                    } catch (Exception e) {
                    }
                }
            }, 500);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            loadingLayout.postDelayed(new Runnable() {
                public void run() {
                    try {
                        loadingLayout.setVisibility(RelativeLayout.GONE);
                    } catch (Exception e) {
                    }
                }
            }, 500);
            // TRUE whenever doInBackground got past the cancellation check, so in practice the
            // list is built on every run that was not cancelled.
            if (aBoolean) {
                setupListView();
            }
        }
    }


    /**
     * The adapter also serves as the click listener, so tap handling and row drawing share the
     * selectedIndex state through the fragment.
     */
    private void setupListView() {
        SlotListAdapter adapter = new SlotListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }


    /**
     * Its rows come from its own getView, which inflates listitem_choose_datetime; the layout
     * passed to the superclass is not used for these rows.
     */
    private class SlotListAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

        public SlotListAdapter() {
            super(ScheduleTimeSlotFragment.this.getActivity(), R.layout.listitem_choose_buycoins, slotArray);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so every view property below is set in both
            // branches to clear state left by the row's previous position.
            RelativeLayout row = (RelativeLayout) convertView;

            if (row == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                row = (RelativeLayout) inflater.inflate(R.layout.listitem_choose_datetime, parent, false);
            }

            TextView text = (TextView) row.findViewById(R.id.text);
            text.setText(getItem(position));
            View dividerView = (View) row.findViewById(R.id.dividerTop);
            // The first row has no row above it, so its top divider is hidden.
            if (position == 0) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
            ImageView radioImage = (ImageView) row.findViewById(R.id.radioImage);
            if (this.isEnabled(position)) {
                text.setAlpha(1.0f);
                radioImage.setAlpha(1.0f);
            } else {
                text.setAlpha(0.3f);
                radioImage.setAlpha(0.3f);
            }
            // The radio alpha here overrides the value set above. A disabled row that is not
            // selected therefore ends with text at 0.3 and the radio at 0.54, while a selected row
            // always shows a fully opaque checked icon.
            if (position == selectedIndex) {
                radioImage.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                radioImage.setAlpha(1.0f);
            } else {
                radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                radioImage.setAlpha(0.54f);
            }

            // Run on every bind, so recycled rows also get the special typeface when one is
            // configured.
            Typeface specialFace = Defaults.getSpecialLanguageTypeface(getContext());
            if (specialFace != null) {
                CAUtility.setFontToAllTextView(getActivity(), row, specialFace);
            }

            return row;
        }

        @Override
        public boolean isEnabled(int position) {
            boolean enabled = true;
            try {
                enabled = timeSlot.getInt(slotArray.get(position)) == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return enabled;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            selectedIndex = i;
            notifyDataSetChanged();
            time = slotArray.get(i);
            phone = Preferences.get(getActivity(), "USER_PHONE_NUMBER", "");
            if ("".equals(phone)) {
                enterDataListener.enterPhone(time, date, null);
            } else {
                popupLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rejects a null number, an empty number, and the literal text "null", because preference
     * reads elsewhere use "null" as their default. A valid number is sent only when a connection
     * is present, and the loading overlay appears 500 ms later. The repeated isAdded checks return
     * early once the fragment is detached, because getActivity then returns null.
     */
    private void submitPhoneNumber(String userData) {

        if(userData == null || "null".equals(userData) || userData.isEmpty()) {
            if(!this.isAdded()){
                return;
            }
            Toast errorToast = Toast.makeText(getActivity(), R.string.invalid_number, Toast.LENGTH_SHORT);
            if(!this.isAdded()){
                return;
            }
            CAUtility.setToastStyling(errorToast,getActivity());

            if(!this.isAdded()){
                return;
            }
            Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getActivity());
            if(specialLanguageTypeface != null){
                if(!this.isAdded()){
                    return;
                }
                CAUtility.setFontToAllTextView(getActivity(),errorToast.getView(),specialLanguageTypeface);
            }

            errorToast.show();
            return;
        }

        if(!this.isAdded()){
            return;
        }
        if (CAUtility.isConnectedToInternet(getActivity())) {
            loadingLayout.postDelayed(new Runnable() {
                public void run() {
                    try {
                        loadingLayout.setVisibility(RelativeLayout.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            }, 500);
            // The same callAction values as on the field: 0 books a new slot, 2 moves an existing
            // one, and other values send no request.
            switch (callAction) {
                case 0:
                    allotTimeslot();
                    break;

                case 2:
                    rescheduleTimeslot();
                    break;

                default:
                    break;
            }
        } else {
            if(!this.isAdded()){
                return;
            }
            Toast errorToast = Toast.makeText(getActivity(), getString(R.string.network_error_1), Toast.LENGTH_SHORT);
            if(!this.isAdded()){
                return;
            }
            CAUtility.setToastStyling(errorToast,getActivity());

            if(!this.isAdded()){
                return;
            }
            Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getActivity());
            if(specialLanguageTypeface != null){
                if(!this.isAdded()){
                    return;
                }
                CAUtility.setFontToAllTextView(getActivity(),errorToast.getView(),specialLanguageTypeface);
            }

            errorToast.show();
        }
    }

    /**
     * Books the chosen slot on a new thread, because callPHPActionSync blocks until the server
     * replies. A response holding "success" records the homework task and bonus. When the
     * "success" object also holds "timestamp", a new MockInterview is saved with that value and
     * the details screen opens. A response holding "error" shows the server's message. An
     * IOException or JSONException shows the generic network error. The loading overlay is hidden
     * again at the end of every path that does not return early.
     */
    private void allotTimeslot() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The formatter is created inside the thread, so no SimpleDateFormat instance is
                // shared between threads. format receives the long, which DateFormat treats as
                // epoch milliseconds in the device's default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String formattedDate = formatter.format(date);

                try {
                    ArrayList<com.SyleNex.common.server.CAServerParameter> postParameters = new ArrayList<>();
                    // The fragment can detach while this thread runs, so each use of getActivity
                    // is preceded by an isAdded check.
                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                        return;
                    }
                    String language = Defaults.getInstance(ScheduleTimeSlotFragment.this.getActivity()).fromLanguage;
                    postParameters.add(new CAServerParameter("interview_timeslot", "true"));
                    postParameters.add(new CAServerParameter("date", formattedDate));
                    postParameters.add(new CAServerParameter("timeslot", time));
                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                        return;
                    }
                    // An unset first name is sent as the text "null".
                    postParameters.add(new CAServerParameter("userName", Preferences.get(ScheduleTimeSlotFragment.this.getActivity(), "USER_FIRSTNAME", "null")));
                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                        return;
                    }
                    // This parameter carries the user id from UserEarning.
                    postParameters.add(new CAServerParameter("userEmail", UserEarning.getUserId(ScheduleTimeSlotFragment.this.getActivity())));
                    postParameters.add(new CAServerParameter("userNumber", phone));
                    postParameters.add(new CAServerParameter("language", language));
                    postParameters.add(new CAServerParameter("id", callId));
                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                        return;
                    }
                    // Connectivity is checked again because it may have changed since
                    // submitPhoneNumber checked it on the main thread.
                    if (CAUtility.isConnectedToInternet(ScheduleTimeSlotFragment.this.getActivity())) {
                        if(!ScheduleTimeSlotFragment.this.isAdded()){
                            return;
                        }
                        String response = CAServerInterface.callPHPActionSync(ScheduleTimeSlotFragment.this.getActivity(), "allotTimeslot", postParameters);
                        // A reply that is not a JSON object throws a JSONException and ends in
                        // showRequestError.
                        JSONObject responseObject = new JSONObject(response);

                        // View.postDelayed may be called from this worker thread. The delayed
                        // runnable already runs on the main thread, so the runOnUiThread inside it
                        // executes its body at once.
                        loadingLayout.postDelayed(new Runnable() {
                            public void run() {
                                if(!ScheduleTimeSlotFragment.this.isAdded()){
                                    return;
                                }
                                ScheduleTimeSlotFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            loadingLayout.setVisibility(RelativeLayout.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }, 500);

                        if (responseObject.has("success")) {
                            Log.d("SNippp","mockIn "+callId);
                            // These two calls run on this worker thread whenever "success" is
                            // present, before the timestamp is checked.
                            saveCompletedTask();
                            awardHomeworkBonus();
                            JSONObject mockInterview = responseObject.getJSONObject("success");
                            if (mockInterview.has("timestamp")) {
                                String timestamp = mockInterview.getString("timestamp");
                                MockInterview tempInterview = new MockInterview();
                                tempInterview.setCallId(callId);
                                tempInterview.setTimeStamp(timestamp);
                                // The day is stored as its milliseconds in decimal, not in the
                                // yyyy-MM-dd form sent to the server.
                                tempInterview.setDate(String.valueOf(date));
                                tempInterview.setTime(time);
                                tempInterview.setDuration("15 minutes");
                                tempInterview.setPhoneNumber(phone);
                                tempInterview.setLanguage(language);
                                tempInterview.setStatus(1);
                                MockInterview.update(tempInterview);
                                if(!ScheduleTimeSlotFragment.this.isAdded()){
                                    return;
                                }
                                // The activity switch has to run on the main thread, and
                                // setDetailsScreen checks isAdded again there.
                                ScheduleTimeSlotFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setDetailsScreen();
                                    }
                                });
                            }
                        } else if (responseObject.has("error")) {
                            // The server's text is shown as it is, in the styled toast.
                            final String errorMsg = responseObject.getString("error");
                            // Display Message
                            if(!ScheduleTimeSlotFragment.this.isAdded()){
                                return;
                            }
                            ScheduleTimeSlotFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                                        return;
                                    }
                                    Toast errorToast = Toast.makeText(ScheduleTimeSlotFragment.this.getActivity(), errorMsg, Toast.LENGTH_SHORT);
                                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                                        return;
                                    }
                                    CAUtility.setToastStyling(errorToast,ScheduleTimeSlotFragment.this.getActivity());

                                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                                        return;
                                    }
                                    Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(ScheduleTimeSlotFragment.this.getActivity());
                                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                                        return;
                                    }
                                    if(specialLanguageTypeface != null){
                                        if(!ScheduleTimeSlotFragment.this.isAdded()){
                                            return;
                                        }
                                        CAUtility.setFontToAllTextView(ScheduleTimeSlotFragment.this.getActivity(),errorToast.getView(),specialLanguageTypeface);
                                    }

                                    errorToast.show();
                                }
                            });
                        }

                    } else {
                        // In this branch the overlay is hidden and the generic network error is
                        // shown from the main thread.
                        if(!ScheduleTimeSlotFragment.this.isAdded()){
                            return;
                        }
                        ScheduleTimeSlotFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            loadingLayout.setVisibility(RelativeLayout.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                }, 500);
                                if(!ScheduleTimeSlotFragment.this.isAdded()){
                                    return;
                                }
                                Toast errorToast = Toast.makeText(ScheduleTimeSlotFragment.this.getActivity(), getString(R.string.network_error_1), Toast.LENGTH_SHORT);
                                if(!ScheduleTimeSlotFragment.this.isAdded()){
                                    return;
                                }
                                CAUtility.setToastStyling(errorToast,ScheduleTimeSlotFragment.this.getActivity());

                                if(!ScheduleTimeSlotFragment.this.isAdded()){
                                    return;
                                }
                                Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(ScheduleTimeSlotFragment.this.getActivity());
                                if(!ScheduleTimeSlotFragment.this.isAdded()){
                                    return;
                                }
                                if(specialLanguageTypeface != null){
                                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                                        return;
                                    }
                                    CAUtility.setFontToAllTextView(ScheduleTimeSlotFragment.this.getActivity(),errorToast.getView(),specialLanguageTypeface);
                                }

                                errorToast.show();
                            }
                        });
                    }
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    showRequestError();
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    showRequestError();
                }

                // Reached after every path that does not return early, including the catch blocks,
                // so the overlay is hidden even when the request failed.
                loadingLayout.postDelayed(new Runnable() {
                    public void run() {
                        if(!ScheduleTimeSlotFragment.this.isAdded()){
                            return;
                        }
                        ScheduleTimeSlotFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(RelativeLayout.GONE);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }, 500);
            }
        }).start();

    }

    /**
     * Moves an existing call to the chosen slot, following the same thread, connectivity and
     * response handling as allotTimeslot. It first loads the stored MockInterview for callId and
     * sends that record's timestamp and language with the request. On success it updates that same
     * record, keeping its timestamp and language, and does not touch homework tasks or coins.
     */
    private void rescheduleTimeslot() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String formattedDate = formatter.format(date);
                // The local record is read before the try block, on this worker thread.
                MockInterview tempInterview = MockInterview.get(callId);
                String timestamp = tempInterview.getTimeStamp();
                try {
                    ArrayList<com.SyleNex.common.server.CAServerParameter> postParameters = new ArrayList<>();
                    postParameters.add(new CAServerParameter("interview_timeslot", "true"));
                    postParameters.add(new CAServerParameter("date", formattedDate));
                    postParameters.add(new CAServerParameter("timeslot", time));
                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                        return;
                    }
                    postParameters.add(new CAServerParameter("userName", Preferences.get(ScheduleTimeSlotFragment.this.getActivity(), "USER_FIRSTNAME", "null")));
                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                        return;
                    }
                    postParameters.add(new CAServerParameter("userEmail", UserEarning.getUserId(ScheduleTimeSlotFragment.this.getActivity())));
                    postParameters.add(new CAServerParameter("userNumber", phone));
                    postParameters.add(new CAServerParameter("language", tempInterview.getLanguage()));
                    postParameters.add(new CAServerParameter("timestamp", timestamp));
                    postParameters.add(new CAServerParameter("id", callId));
                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                        return;
                    }
                    if (CAUtility.isConnectedToInternet(ScheduleTimeSlotFragment.this.getActivity())) {
                        if(!ScheduleTimeSlotFragment.this.isAdded()){
                            return;
                        }
                        String response = CAServerInterface.callPHPActionSync(ScheduleTimeSlotFragment.this.getActivity(), "rescheduleTimeslot", postParameters);
                        JSONObject responseObject = new JSONObject(response);

                        loadingLayout.postDelayed(new Runnable() {
                            public void run() {
                                if(!ScheduleTimeSlotFragment.this.isAdded()){
                                    return;
                                }
                                ScheduleTimeSlotFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            loadingLayout.setVisibility(RelativeLayout.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }, 500);

                        if (responseObject.has("success")) {
                            JSONObject mockInterview = responseObject.getJSONObject("success");
                            // Only the presence of "timestamp" is checked; the record keeps the
                            // timestamp that was sent with the request.
                            if (mockInterview.has("timestamp")) {
                                tempInterview.setDate(String.valueOf(date));
                                tempInterview.setTime(time);
                                tempInterview.setDuration("15 minutes");
                                tempInterview.setPhoneNumber(phone);
                                tempInterview.setStatus(1);
                                MockInterview.update(tempInterview);

                                if(!ScheduleTimeSlotFragment.this.isAdded()){
                                    return;
                                }
                                ScheduleTimeSlotFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setDetailsScreen();
                                    }
                                });
                            }
                        } else if (responseObject.has("error")) {
                            final String errorMsg = responseObject.getString("error");
                            // Display Message
                            if(!ScheduleTimeSlotFragment.this.isAdded()){
                                return;
                            }
                            ScheduleTimeSlotFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                                        return;
                                    }
                                    Toast errorToast = Toast.makeText(ScheduleTimeSlotFragment.this.getActivity(), errorMsg, Toast.LENGTH_SHORT);
                                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                                        return;
                                    }
                                    CAUtility.setToastStyling(errorToast,ScheduleTimeSlotFragment.this.getActivity());

                                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                                        return;
                                    }
                                    Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(ScheduleTimeSlotFragment.this.getActivity());
                                    if(specialLanguageTypeface != null){
                                        if(!ScheduleTimeSlotFragment.this.isAdded()){
                                            return;
                                        }
                                        CAUtility.setFontToAllTextView(ScheduleTimeSlotFragment.this.getActivity(),errorToast.getView(),specialLanguageTypeface);
                                    }

                                    errorToast.show();
                                }
                            });
                        }

                    } else {
                        if(!ScheduleTimeSlotFragment.this.isAdded()){
                            return;
                        }
                        ScheduleTimeSlotFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            loadingLayout.setVisibility(RelativeLayout.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                }, 500);
                                if(!ScheduleTimeSlotFragment.this.isAdded()){
                                    return;
                                }
                                Toast errorToast = Toast.makeText(ScheduleTimeSlotFragment.this.getActivity(), getString(R.string.network_error_1), Toast.LENGTH_SHORT);
                                if(!ScheduleTimeSlotFragment.this.isAdded()){
                                    return;
                                }
                                CAUtility.setToastStyling(errorToast,ScheduleTimeSlotFragment.this.getActivity());

                                if(!ScheduleTimeSlotFragment.this.isAdded()){
                                    return;
                                }
                                Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(ScheduleTimeSlotFragment.this.getActivity());
                                if(!ScheduleTimeSlotFragment.this.isAdded()){
                                    return;
                                }
                                if(specialLanguageTypeface != null){
                                    if(!ScheduleTimeSlotFragment.this.isAdded()){
                                        return;
                                    }
                                    CAUtility.setFontToAllTextView(ScheduleTimeSlotFragment.this.getActivity(),errorToast.getView(),specialLanguageTypeface);
                                }

                                errorToast.show();
                            }
                        });
                    }
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    showRequestError();
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    showRequestError();
                }

                loadingLayout.postDelayed(new Runnable() {
                    public void run() {
                        if(!ScheduleTimeSlotFragment.this.isAdded()){
                            return;
                        }
                        ScheduleTimeSlotFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(RelativeLayout.GONE);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }, 500);
            }
        }).start();
    }

    /**
     * Posting to loadingLayout moves the toast onto the main thread, so the worker threads can
     * call this from their catch blocks. A single isAdded check when the runnable runs is enough,
     * because it runs entirely on the main thread.
     */
    private void showRequestError() {
        loadingLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                Toast errorToast = Toast.makeText(getActivity(), getString(R.string.network_error_1), Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(errorToast, getActivity());
                Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getActivity());
                if (specialLanguageTypeface != null) {
                    CAUtility.setFontToAllTextView(getActivity(), errorToast.getView(), specialLanguageTypeface);
                }
                errorToast.show();
            }
        });
    }

    /**
     * The activity receives the slot label, the day in milliseconds and a call id; this fragment
     * passes null for the call id.
     */
    public interface EnterDataListener {
        void enterPhone(String time, long date, String callId);
    }

    @Override
    public void pageScrollStateChanged() {

    }

     /**
      * Marks the homework entry for this call as completed and pays its bonus coins. It reads the
      * homework JSON from preferences, where the default "{}" has no "HW" array and so does
      * nothing. A matching entry has taskType "18", a taskNumber whose string equals callId and
      * taskCompleted false. For example, with callId "7", the entry {taskType:"18", taskNumber:7,
      * taskCompleted:false, bonusCoins:10} is flagged, the whole object is written back, and 10
      * coins are added.
      */
     void awardHomeworkBonus() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            JSONObject homeworkObject = new JSONObject(Preferences.get(activity, "DAILY_HOMEWORK", "{}"));
            JSONArray hwArray = homeworkObject.optJSONArray("HW");
            if (hwArray != null) {
                for (int i = 0; i < hwArray.length(); i++) {
                    // taskType is stored as a string and parsed here, while bonusCoins is read for
                    // every entry. An entry without bonusCoins throws a JSONException, which ends
                    // the loop.
                    int taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                    int taskBonus = hwArray.getJSONObject(i).getInt("bonusCoins");
                    // task type 18 is the schedule-call homework task
                    if (taskType == 18 && callId.equals(String.valueOf(hwArray.getJSONObject(i).getInt("taskNumber"))) && !hwArray.getJSONObject(i).getBoolean("taskCompleted")) {
                        hwArray.getJSONObject(i).put("taskCompleted", true);
                        // The completed flag is saved before the coins are added, so the same
                        // entry cannot match on a later call.
                        Preferences.put(activity, "DAILY_HOMEWORK", homeworkObject.toString());
                        addBonusCoins(taskBonus);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds delta to the running bonus total kept as a string in preferences; for example, a stored
     * "25" and delta 10 become "35". The same delta is then recorded in the coin database against
     * this call and organization. callId is parsed as an int here, so a non-numeric id throws
     * NumberFormatException.
     */
    private void addBonusCoins(int delta) {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String id = UserEarning.getUserId(activity);
        DatabaseInterface database = new DatabaseInterface(activity);
        int bonusEarned = Integer.valueOf(Preferences.get(activity, "DAILY_HOMEWORK_BONUS_EARNED", "0")) + delta;
        Preferences.put(activity, "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusEarned));
        database.updateUserCoins(id, UserEarning.EarnedVia.SCHEDULE_CALL_BONUS, Integer.valueOf(callId), delta,""+organizationId);
    }

    /**
     * Records the call with dailyTask only when CAAdvancedCourses reports organizationId as an
     * advanced course. The organization is mapped to a course id, and from that to language names
     * and ids. The task key is the callId with an "SN-" prefix, so callId "7" is saved as "SN-7".
     */
    void saveCompletedTask(){
        Log.d("ScheduleCallTask","Inside saveCompletedTask is called ");
        if(CAAdvancedCourses.isAdvanceCourse(organizationId)){
            Log.d("ScheduleCallTask","Is AdvancedCourses saveCompletedTask is called ");
            int courseId = CAAdvancedCourses.getCourseId(organizationId);
            String fromLang = CAAdvancedCourses.getFromLanguage(courseId);
            String toLang = CAAdvancedCourses.getToLanguage(courseId);

            int fromLangId = CAAdvancedCourses.getFromLanguageId(courseId);
            int toLangId = CAAdvancedCourses.getToLanguageId(courseId);
            Log.d("ScheduleCallTask","resumeId in resume sample is : "+callId);
            dailyTask.updateCompletedTask(fromLang,toLang,fromLangId,toLangId, "SN-" +callId);
        }
    }
}
