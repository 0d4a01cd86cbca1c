/*
 * Collects a phone number for a mock interview call and sends it to the server in one of three
 * ways, chosen by the callAction argument: book a new slot, change the number on an existing
 * booking, or move a booking. onCreateView reads the slot details from the fragment arguments,
 * prefills the number saved by an earlier success and wires the submit button. Each server call
 * runs on a new background thread, posts a parameter list synchronously, and on success updates
 * the local MockInterview record and calls setDetailsScreen on the UI thread. A new booking also
 * records the course task, marks the matching daily homework entry done and credits its bonus
 * coins. The repeated isAdded checks stop work once the fragment has left its activity, because
 * getActivity then returns null.
 */
package com.SyleNex.course.advanced.call;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI Screen for entering the phone number for a mock interview call session
 *
 */

public class SchedulePhoneFragment extends CAFragment {
    /**
     * Set in onAttach only when the host activity implements TitleChangeListener; otherwise it
     * stays null, and onCreateView calls setTitle on it without a check.
     */
    public TitleChangeListener titleListener;
    public Button submitButton;
    public EditText phoneNumberInput;
    /**
     * Slot day as a millisecond timestamp. Each worker formats it with SimpleDateFormat to
     * yyyy-MM-dd for the request, and it is stored on MockInterview as the raw number in text
     * form.
     */
    public long scheduleDate;
    public String scheduleTime;
    public String scheduleDuration;
    public String callId;
    public RelativeLayout loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Chooses which server call the submit button makes. It comes from the callAction argument and
     * is 0 when that key is absent, because Bundle.getInt defaults to 0.
     */
    public int callAction;
    /**
     * Read only when the organization argument is present, otherwise 0. saveCompletedTask uses it
     * to find an advanced course, and awardHomeworkBonus passes it as text to the coin update.
     */
    public int organization;
    /**
     * Created in onCreateView; saveCompletedTask uses it, so it must not run before the view is
     * built.
     */
    public DailyTask dailyTask;

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment;
     * all setup happens in onCreateView from the arguments.
     */
    public SchedulePhoneFragment() {

    }


    /**
     * Finds the daily homework entry for this call and completes it once. It reads the JSON stored
     * under DAILY_HOMEWORK, walks its HW array and, for each entry with taskType 18 whose
     * taskNumber matches callId and is not yet completed, sets taskCompleted, saves the object and
     * awards bonusCoins. Example: HW holds {taskType:"18", taskNumber:42, bonusCoins:5,
     * taskCompleted:false} and callId is "42", so the flag flips and 5 coins are credited. A
     * second call finds the flag already true and awards nothing. It runs on allotTimeslot's
     * worker thread.
     */
    public final void completeDailyHomework() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            // The "{}" default yields an empty object, so optJSONArray returns null and the method
            // does nothing when no homework has been stored.
            JSONObject dailytStatus = new JSONObject(Preferences.get(activity, "DAILY_HOMEWORK", "{}"));

            JSONArray homeworkList = dailytStatus.optJSONArray("HW");

            if (homeworkList != null) {
                for (int i = 0; i < homeworkList.length(); i++) {
                    // taskType is stored as a string and parsed before comparing; bonusCoins is
                    // read as an int.
                    int type = Integer.valueOf(homeworkList.getJSONObject(i).getString("taskType"));
                    int bonusCoins = homeworkList.getJSONObject(i).getInt("bonusCoins");

                    // taskNumber is an int, compared to callId through its text form: 42 becomes
                    // "42". The match needs both the type and the number.
                    if (type == 18 && callId.equals(String.valueOf(homeworkList.getJSONObject(i).getInt("taskNumber")))) {
                        // The completed flag is what prevents a second award for the same entry
                        // across repeated bookings.
                        if(!homeworkList.getJSONObject(i).getBoolean("taskCompleted")) {
                            homeworkList.getJSONObject(i).put("taskCompleted", true);

                            // The whole object is written back, so the saved HW array includes the
                            // flipped flag before the coins are added.
                            Preferences.put(activity, "DAILY_HOMEWORK", dailytStatus.toString());
                            awardHomeworkBonus(activity, bonusCoins);
                        }
                    }
                }
            }
        }catch (JSONException e){
            // A JSON error stops the loop; entries already flipped and saved stay saved.
            e.printStackTrace();
        }
    }

    /**
     * Returns the text exactly as typed, with no trimming or format check. The worker threads call
     * it again when building requests and updating records, so they send whatever the field holds
     * at that moment.
     */
    public final String readPhoneNumber() {
        return phoneNumberInput.getText().toString();
    }

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        // Uses the deprecated Activity overload. A host that does not implement
        // TitleChangeListener only logs the ClassCastException.
        super.onAttach(activity);
        try {
            titleListener = (TitleChangeListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    /**
     * CAFragment hook with no behaviour on this screen.
     */
    @Override
    public void pageScrollStateChanged() {
    }

    /**
     * CAFragment visibility hook, left empty on this screen.
     */
    @Override
    public void setVisibility(boolean isVisible) {

    }

    /**
     * Builds the screen, copies the fragment arguments into fields, wires the submit button, hides
     * the loading overlay after a short delay and prefills the saved number. The container must be
     * non-null, because its context is used to inflate the layout.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.schedule_phone_fragment, container, false);
        // Asks the host to update its title, which needs onAttach to have set titleListener first.
        titleListener.setTitle(2, "");

        submitButton = (Button) view.findViewById(R.id.schedule_submit);
        phoneNumberInput = (EditText) view.findViewById(R.id.phone_number);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefreshInLoading);
        dailyTask = new DailyTask(getActivity());
        // Posted so it runs after the view is attached. The refresh spinner is then turned on, and
        // nothing in this class turns it off.
        refreshLayout.post(new Runnable() {
                               @Override
                               public void run() {
                                   refreshLayout.setRefreshing(true);
                               }
                           }
        );

        // Without arguments, the fields keep their defaults: scheduleDate 0, the strings null and
        // callAction 0, which means a new booking.
        Bundle extras = getArguments();
        if (extras != null) {
            scheduleDate = extras.getLong("s_date");
            scheduleTime = extras.getString("s_time");
            scheduleDuration = extras.getString("s_duration");
            callId = extras.getString("callId");
            callAction = extras.getInt("callAction");
            // The organization key is optional; without it, organization stays 0.
            if (extras.containsKey("organization")) {
                organization = extras.getInt("organization");
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects an empty field and the literal text "null" with an invalid-number toast.
                // Any other text, including spaces, goes on to the server.
                String phoneNumber = readPhoneNumber();
                if (phoneNumber == null || "null".equals(phoneNumber) || phoneNumber.isEmpty()) {
                    // Each isAdded check guards the next getActivity call, which would return null
                    // after the fragment detaches.
                    if (!isAdded()) {
                        return;
                    }
                    Toast toast = Toast.makeText(getActivity(), R.string.invalid_number, Toast.LENGTH_SHORT);
                    if (!isAdded()) {
                        return;
                    }
                    CAUtility.setToastStyling(toast, getActivity());
                    if (!isAdded()) {
                        return;
                    }
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
                    if (typeface != null) {
                        if (!isAdded()) {
                            return;
                        }
                        CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeface);
                    }
                    toast.show();
                    return;
                }

                if(!isAdded()) {
                    return;
                }
                // Connectivity is checked here before a worker starts, and each worker checks it
                // again before the request.
                if (CAUtility.isConnectedToInternet(getActivity())) {
                    // The overlay appears only after 500 ms. Each worker posts its own delayed
                    // hide once it has a response or fails.
                    loadingLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadingLayout.setVisibility(View.VISIBLE);
                            }catch (Exception e){

                            }
                        }
                    }, 500);

                    // 0: schedule, 1: change number, 2: reschedule
                    switch (callAction) {
                        // Each case starts its own background thread and returns at once, so
                        // several taps can start several requests.
                        case 0:
                            allotTimeslot();
                            break;
                        case 1:
                            updatePhoneNumber();
                            break;
                        case 2:
                            rescheduleInterview();
                            break;
                    }

                } else {
                    if(!isAdded()) {
                        return;
                    }
                    // Offline: a styled network error toast is shown and no request is made.
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.network_error_1), Toast.LENGTH_SHORT);
                    if(!isAdded()) {
                        return;
                    }
                    CAUtility.setToastStyling(toast, getActivity());
                    if(!isAdded()) {
                        return;
                    }
                    Typeface typefaceDefault = Defaults.getSpecialLanguageTypeface(getActivity());
                    if (typefaceDefault != null) {
                        if(!isAdded()) {
                            return;
                        }
                        CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typefaceDefault);
                    }
                    toast.show();
                    return;
                }
            }
        });

        // Hides the overlay 500 ms after the view is created, so the screen opens without it.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingLayout.setVisibility(View.GONE);
                }catch (Exception e){

                }
            }
        }, 500);

        if(!isAdded()) {
            return view;
        }
        // Prefills the number that setDetailsScreen saved after an earlier success. An empty
        // default means none was saved. The cursor goes to the end: for "12345" the selection is
        // position 5.
        String key = Preferences.get(getActivity(), "USER_PHONE_NUMBER", "");
        if(!"".equals(key)) {
            phoneNumberInput.setText(key);
            int position = key.length();
            phoneNumberInput.setSelection(position);
        }

        return view;
    }

    /**
     * Moves an existing booking. On a worker thread it loads the stored MockInterview for callId,
     * sends the new date and slot with the user's name, id, number, the stored language and the
     * stored timestamp to rescheduleTimeslot, and on success saves the new date, time, duration
     * and number with status 1 before opening the details screen. Unlike allotTimeslot, it awards
     * no homework and does not record a task.
     */
    public final void rescheduleInterview() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh formatter per thread; it uses the default time zone. For example,
                // 86,400,000 ms formats as 1970-01-02 under UTC.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(scheduleDate);
                // The record for callId must already exist, because its timestamp and language are
                // read without a null check.
                MockInterview mockInterview = MockInterview.get(callId);

                String timeStamp = mockInterview.getTimeStamp();
                try {
                    ArrayList<CAServerParameter> paramsList = new ArrayList<CAServerParameter>();
                    paramsList.add(new CAServerParameter("interview_timeslot", "true"));
                    paramsList.add(new CAServerParameter("date", date));
                    paramsList.add(new CAServerParameter("timeslot", scheduleTime));

                    if(!isAdded()) {
                        return;
                    }
                    // When no first name is stored, the literal text "null" is sent as userName.
                    paramsList.add(new CAServerParameter("userName", Preferences.get(getActivity(), "USER_FIRSTNAME", "null")));

                    if(!isAdded()) {
                        return;
                    }
                    // The userEmail parameter carries whatever UserEarning.getUserId returns.
                    paramsList.add(new CAServerParameter("userEmail", UserEarning.getUserId(getActivity())));
                    paramsList.add(new CAServerParameter("userNumber", readPhoneNumber()));
                    paramsList.add(new CAServerParameter("language", mockInterview.getLanguage()));
                    paramsList.add(new CAServerParameter("timestamp", timeStamp));
                    paramsList.add(new CAServerParameter("id", callId));
                    if(!isAdded()) {
                        return;
                    }
                    if (CAUtility.isConnectedToInternet(getActivity())) {
                        if(!isAdded()) {
                            return;
                        }
                        // Blocks this worker thread until the server answers. An IOException, or a
                        // reply that is not a JSON object, goes to the catch blocks below.
                        String response = CAServerInterface.callPHPActionSync(getActivity(), "rescheduleTimeslot", paramsList);
                        JSONObject jsonResponse = new JSONObject(response);
                        // Hides the overlay 500 ms after a reply arrives, whichever branch
                        // follows.
                        loadingLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!isAdded()) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            loadingLayout.setVisibility(View.GONE);
                                        }catch (Exception e){

                                        }
                                    }
                                });

                            }
                        }, 500);

                        // The local record changes only when the success object contains a
                        // timestamp. The returned timestamp itself is not stored here, so the
                        // record keeps its earlier one.
                        if (jsonResponse.has("success")) {
                            JSONObject successObject = jsonResponse.getJSONObject("success");
                            if (successObject.has("timestamp")) {
                                mockInterview.setDate(String.valueOf(scheduleDate));
                                mockInterview.setTime(scheduleTime);
                                mockInterview.setDuration(scheduleDuration);
                                mockInterview.setPhoneNumber(readPhoneNumber());
                                // Status 1 is the same value that allotTimeslot and
                                // updatePhoneNumber set after a server success.
                                mockInterview.setStatus(1);
                                MockInterview.update(mockInterview);
                                if(!isAdded()) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Move to next activity
                                        setDetailsScreen();
                                    }
                                });
                            }

                        } else if (jsonResponse.has("error")) {
                            // The server's error text is shown as it is, in a styled toast on the
                            // UI thread.
                            final String errorMessage = jsonResponse.getString("error");
                            if(!isAdded()) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isAdded()) {
                                        return;
                                    }
                                    Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                                    if(!isAdded()) {
                                        return;
                                    }
                                    CAUtility.setToastStyling(toast, getActivity());
                                    if(!isAdded()) {
                                        return;
                                    }
                                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
                                    if (typeface != null) {
                                        if(!isAdded()) {
                                            return;
                                        }
                                        CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeface);
                                    }
                                    toast.show();
                                }
                            });
                        }
                    } else {
                        // Offline at request time: the overlay hide and the network error toast
                        // are both run on the UI thread.
                        if(!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            loadingLayout.setVisibility(View.GONE);
                                        }catch (Exception e){

                                        }
                                    }
                                }, 500);

                                if(!isAdded()) {
                                    return;
                                }
                                Toast toast = Toast.makeText(getActivity(), getString(R.string.network_error_1), Toast.LENGTH_SHORT);
                                if(!isAdded()) {
                                    return;
                                }
                                CAUtility.setToastStyling(toast, getActivity());
                                if(!isAdded()) {
                                    return;
                                }
                                Typeface typefaceDefault = Defaults.getSpecialLanguageTypeface(getActivity());
                                if(!isAdded()) {
                                    return;
                                }
                                if (typefaceDefault != null) {
                                    if(!isAdded()) {
                                        return;
                                    }
                                    CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typefaceDefault);
                                }
                                toast.show();
                            }
                        });
                    }
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    showRequestFailedToast();
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    showRequestFailedToast();
                }

                // A last delayed hide after the request. The early returns on a detached fragment
                // skip it.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                }catch (Exception e){

                                }
                            }
                        });

                    }
                }, 500);
            }
        }).start();
    }


    /**
     * Records the booked call as a completed course task, but only when CAAdvancedCourses treats
     * organization as an advanced course. The organization maps to a course id, which supplies the
     * language names and ids. The task key is "SN-" plus callId, so call "42" becomes "SN-42". For
     * other organizations it only logs.
     */
    public final void saveCompletedTask() {
        Log.d("KKDIsha", "Inside saveCompletedTask is called "+ organization);
        if(CAAdvancedCourses.isAdvanceCourse(organization)) {
            Log.d("KKDIsha", "Is AdvancedCourses saveCompletedTask is called " );
            int courseId = CAAdvancedCourses.getCourseId(organization);
            String fromLanguage = CAAdvancedCourses.getFromLanguage(courseId);
            String toLanguage = CAAdvancedCourses.getToLanguage(courseId);
            int fromLanguageId = CAAdvancedCourses.getFromLanguageId(courseId);
            int toLanguageId = CAAdvancedCourses.getToLanguageId(courseId);

            Log.d("KKDIsha", "resumeId in resume sample is : " + callId);
            dailyTask.updateCompletedTask(fromLanguage, toLanguage, fromLanguageId, toLanguageId, "SN-"+ callId);
        } else {
            Log.d("KKDIsha", "NOOOO Is AdvancedCourses saveCompletedTask is called " );
        }
    }


    /**
     * Shows the generic network error toast from any thread. It takes the activity before posting,
     * so the toast code does not call getActivity again. It checks isAdded inside the runnable
     * because the fragment may detach before the runnable runs.
     */
    private void showRequestFailedToast() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                Toast toast = Toast.makeText(activity, getString(R.string.network_error_1), Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, activity);
                Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(activity, toast.getView(), typeface);
                }
                toast.show();
            }
        });
    }

    /******************************
     * Scheduling API hits
     ******************************/

    public final void allotTimeslot() {
        // Books a new slot. On a worker thread it sends the date, slot, user name, user id,
        // number, app language and callId to allotTimeslot, with no timestamp because none exists
        // yet. On a success reply it records the course task and the daily homework, then builds a
        // new MockInterview from the server's timestamp and this screen's fields, stores it and
        // opens the details screen.
        new Thread(new Runnable() {
            @Override
            public void run() {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(scheduleDate);

                try {
                    ArrayList<CAServerParameter> paramsList = new ArrayList<CAServerParameter>();
                    if (!isAdded()) {
                        return;
                    }
                    // This language is sent in the request and also saved on the new record, which
                    // rescheduleInterview later reads back.
                    String language = Defaults.getInstance(getActivity()).fromLanguage;

                    paramsList.add(new CAServerParameter("interview_timeslot", "true"));
                    paramsList.add(new CAServerParameter("date", date));
                    paramsList.add(new CAServerParameter("timeslot", scheduleTime));

                    if(!isAdded()) {
                        return;
                    }
                    paramsList.add(new CAServerParameter("userName", Preferences.get(getActivity(), "USER_FIRSTNAME", "null")));

                    if(!isAdded()) {
                        return;
                    }
                    paramsList.add(new CAServerParameter("userEmail", UserEarning.getUserId(getActivity())));
                    paramsList.add(new CAServerParameter("userNumber", readPhoneNumber()));
                    paramsList.add(new CAServerParameter("language", language));
                    paramsList.add(new CAServerParameter("id", callId));
                    if(!isAdded()) {
                        return;
                    }
                    if (CAUtility.isConnectedToInternet(getActivity())) {
                        if(!isAdded()) {
                            return;
                        }
                        // This blocks on the worker thread. Parse failures and IO errors fall to
                        // the catch blocks, which show a network error message.
                        String response = CAServerInterface.callPHPActionSync(getActivity(), "allotTimeslot", paramsList);
                        JSONObject jsonResponse = new JSONObject(response);
                        loadingLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!isAdded()) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            loadingLayout.setVisibility(View.GONE);
                                        }catch (Exception e){

                                        }
                                    }
                                });

                            }
                        }, 500);

                        // Any success reply records the task and completes the homework, before
                        // the timestamp check, so both happen even when no record is saved.
                        if (jsonResponse.has("success")) {
                            Log.d("SNippp", "mockIn "+ callId);
                            // Both calls run on this worker thread, and completeDailyHomework
                            // reads callId, so callId must be set.
                            saveCompletedTask();
                            completeDailyHomework();
                            JSONObject successObject = jsonResponse.getJSONObject("success");
                            if (successObject.has("timestamp")) {
                                String timeStamp = successObject.getString("timestamp");
                                // A new record is built from scratch and stored through
                                // MockInterview.update, the same call the other flows use on
                                // fetched records.
                                MockInterview mockInterview = new MockInterview();
                                mockInterview.setCallId(callId);
                                mockInterview.setTimeStamp(timeStamp);
                                mockInterview.setDate(String.valueOf(scheduleDate));
                                mockInterview.setTime(scheduleTime);
                                mockInterview.setDuration(scheduleDuration);
                                mockInterview.setPhoneNumber(readPhoneNumber());
                                mockInterview.setLanguage(language);
                                // Status 1 matches what the reschedule and number-change flows set
                                // after a server success.
                                mockInterview.setStatus(1);
                                MockInterview.update(mockInterview);

                                if(!isAdded()) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Move to next activity
                                        setDetailsScreen();
                                    }
                                });
                            }

                        } else if (jsonResponse.has("error")) {
                            // The server's error text is shown as it is; the booking is not stored
                            // locally.
                            final String errorMessage = jsonResponse.getString("error");
                            if(!isAdded()) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isAdded()) {
                                        return;
                                    }
                                    Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                                    if(!isAdded()) {
                                        return;
                                    }
                                    CAUtility.setToastStyling(toast, getActivity());
                                    if(!isAdded()) {
                                        return;
                                    }
                                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
                                    if(!isAdded()) {
                                        return;
                                    }
                                    if (typeface != null) {
                                        if(!isAdded()) {
                                            return;
                                        }
                                        CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeface);
                                    }
                                    toast.show();
                                }
                            });
                        }
                    } else {
                        // Offline at request time: the overlay is hidden after 500 ms and a
                        // network error toast is shown.
                        if(!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            loadingLayout.setVisibility(View.GONE);
                                        }catch (Exception e){

                                        }
                                    }
                                }, 500);
                                if(!isAdded()) {
                                    return;
                                }
                                Toast toast = Toast.makeText(getActivity(), getString(R.string.network_error_1), Toast.LENGTH_SHORT);
                                if(!isAdded()) {
                                    return;
                                }
                                CAUtility.setToastStyling(toast, getActivity());
                                if(!isAdded()) {
                                    return;
                                }
                                Typeface typefaceDefault = Defaults.getSpecialLanguageTypeface(getActivity());
                                if(!isAdded()) {
                                    return;
                                }
                                if (typefaceDefault != null) {
                                    if(!isAdded()) {
                                    return;
                                }
                                    CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typefaceDefault);
                                }
                                toast.show();
                            }
                        });
                    }
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    showRequestFailedToast();
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    showRequestFailedToast();
                }

                // A last delayed overlay hide after every path that does not return early.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                }catch (Exception e){

                                }
                            }
                        });
                    }
                }, 500);

            }
        }).start();

    }

    /**
     * Credits homework bonus coins. It adds bonusCoins to the running total stored as text under
     * DAILY_HOMEWORK_BONUS_EARNED (for example "10" plus 5 saves "15"), then writes the coins to
     * the database as SCHEDULE_CALL_BONUS, keyed by callId parsed as an integer, with organization
     * as text. callId must be numeric for Integer.valueOf.
     */
    public final void awardHomeworkBonus(Activity activity, int bonusCoins){
        String userEmail = UserEarning.getUserId(activity);
        DatabaseInterface dbi = new DatabaseInterface(activity);
        // A missing total counts as 0 through the "0" default.
        int earnedBonus = Integer.valueOf(Preferences.get(activity, "DAILY_HOMEWORK_BONUS_EARNED", "0"))+ bonusCoins;
        Preferences.put(activity, "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(earnedBonus));
        dbi.updateUserCoins(userEmail, UserEarning.EarnedVia.SCHEDULE_CALL_BONUS, Integer.valueOf(callId), bonusCoins, "" + organization);
    }

    /**
     * Runs on the UI thread after any successful server call. It saves the number so the next
     * visit can prefill it, then opens SessionDetailsActivity with the slot extras under the same
     * keys this fragment read, plus s_phone. It then applies the slide transition and finishes the
     * host activity, so going back does not return to this form.
     */
    public void setDetailsScreen() {
        if(!isAdded()) {
            return;
        }
        // This saved value is what onCreateView reads into the phone field next time.
        Preferences.put(getActivity(), "USER_PHONE_NUMBER", readPhoneNumber());

        if(!isAdded()) {
            return;
        }
        Intent sessionDetailsIntent = new Intent(getActivity(), SessionDetailsActivity.class);
        sessionDetailsIntent.putExtra("s_date", scheduleDate);
        sessionDetailsIntent.putExtra("s_time", scheduleTime);
        sessionDetailsIntent.putExtra("s_duration", scheduleDuration);
        sessionDetailsIntent.putExtra("s_phone", readPhoneNumber());
        sessionDetailsIntent.putExtra("callId", callId);
        // The transition override must follow startActivity to apply to this switch.
        startActivity(sessionDetailsIntent);
        if(!isAdded()) {
            return;
        }
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        if(!isAdded()) {
            return;
        }
        // Finishing removes the scheduling screen from the back stack once the call is booked.
        getActivity().finish();
    }


    /**
     * Changes the number on an existing booking. On a worker thread it loads the stored
     * MockInterview for callId and sends the date, user id, new number, stored timestamp and
     * callId to changeNumber. The local record is updated only when the success value is exactly
     * "updated"; then the number and status 1 are saved, and the details screen opens. Date, time
     * and duration are not changed on the record.
     */
    public void updatePhoneNumber() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(scheduleDate);

                // The record must already exist, because its timestamp is read without a null
                // check.
                MockInterview mockInterview = MockInterview.get(callId);
                String timeStamp = mockInterview.getTimeStamp();

                try {
                    ArrayList<CAServerParameter> paramsList = new ArrayList<CAServerParameter>();
                    paramsList.add(new CAServerParameter("interview_timeslot", "true"));
                    paramsList.add(new CAServerParameter("date", date));
                    if(!isAdded()) {
                        return;
                    }
                    paramsList.add(new CAServerParameter("userEmail", UserEarning.getUserId(getActivity())));
                    paramsList.add(new CAServerParameter("userNumber", readPhoneNumber()));
                    paramsList.add(new CAServerParameter("timestamp", timeStamp));
                    paramsList.add(new CAServerParameter("id", callId));
                    if(!isAdded()) {
                        return;
                    }

                    if (CAUtility.isConnectedToInternet(getActivity())) {
                        if(!isAdded()) {
                            return;
                        }
                        // Blocks until the server replies. A reply that is not JSON goes to the
                        // JSONException catch.
                        String response = CAServerInterface.callPHPActionSync(getActivity(), "changeNumber", paramsList);
                        JSONObject jsonResponse = new JSONObject(response);
                        loadingLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!isAdded()) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            loadingLayout.setVisibility(View.GONE);
                                        }catch (Exception e){

                                        }
                                    }
                                });
                            }
                        }, 500);

                        if (jsonResponse.has("success")) {
                            // Any other success value leaves the record unchanged and opens no new
                            // screen; only the overlay hides.
                            if ("updated".equals(jsonResponse.getString("success"))) {
                                // Updated on server
                                mockInterview.setPhoneNumber(readPhoneNumber());
                                mockInterview.setStatus(1);
                                MockInterview.update(mockInterview);
                                if(!isAdded()) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Move to next activity
                                        setDetailsScreen();
                                    }
                                });
                            }
                        } else if (jsonResponse.has("error")) {
                            // The server's error text is shown in a styled toast; the stored
                            // number stays as it was.
                            final String errorMessage = jsonResponse.getString("error");
                            if(!isAdded()) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isAdded()) {
                                        return;
                                    }
                                    Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                                    if(!isAdded()) {
                                        return;
                                    }
                                    CAUtility.setToastStyling(toast, getActivity());
                                    if(!isAdded()) {
                                        return;
                                    }
                                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
                                    if (typeface != null) {
                                        if(!isAdded()) {
                                        return;
                                    }
                                        CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeface);
                                    }
                                    toast.show();
                                }
                            });
                        }
                    } else {
                        // Offline at request time: a delayed overlay hide and a network error
                        // toast are both run on the UI thread.
                        if(!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            loadingLayout.setVisibility(View.GONE);
                                        }catch (Exception e){

                                        }
                                    }
                                }, 500);
                                if(!isAdded()) {
                                    return;
                                }
                                Toast toast = Toast.makeText(getActivity(), getString(R.string.network_error_1), Toast.LENGTH_SHORT);
                                if(!isAdded()) {
                                    return;
                                }
                                CAUtility.setToastStyling(toast, getActivity());
                                if(!isAdded()) {
                                    return;
                                }
                                Typeface typefaceDefault = Defaults.getSpecialLanguageTypeface(getActivity());
                                if(!isAdded()) {
                                    return;
                                }
                                if (typefaceDefault != null) {
                                    if(!isAdded()) {
                                        return;
                                    }
                                    CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typefaceDefault);
                                }
                                toast.show();
                            }
                        });
                    }
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    showRequestFailedToast();
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    showRequestFailedToast();
                }

                // A final delayed overlay hide, skipped only by the early returns on a detached
                // fragment.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isAdded()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                }catch (Exception e){

                                }
                            }
                        });
                    }
                }, 500);

            }
        }).start();

    }
}
