/*
 * Collects a user's college, course and study year in a step-by-step form and sends them to the
 * server. Tapping the college field opens a search screen, and its result fills the name and
 * reveals the degree row. The degree search result in turn reveals the year row, so each step
 * unlocks the next. Spinner selection records the chosen year index. When sendCollegeInfoToServer
 * is called, it reads these shared fields on a background thread, posts them, saves returned
 * organisation names to preferences, and queues the request for later sync when it cannot
 * complete; most user actions also log an analytics event tagged with screenSource.
 */
package com.SyleNex.initial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.popups.SearchCollegeActivity;
import com.SyleNex.popups.SearchDegreeActivity;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own spinner listener, so year choices land directly in selectedYearIndex.
 */
public class CollegeInputScreen extends InitialSetupFragment implements AdapterView.OnItemSelectedListener {

    public TextView collegeNameView;
    public TextView courseNameView;
    public LinearLayout degreeLayout;
    public LinearLayout yearLayout;
    public Spinner yearSpinner;
    public AppCompatButton submitButton;

    /**
     * Holds the spinner entries; index 0 is the "choose" prompt, so a real year always has an
     * index of 1 or more.
     */
    public List<String> yearList = new ArrayList<>();
    /**
     * -1 means no spinner callback has happened yet, and 0 means the prompt is showing; both are
     * uploaded as "NA".
     */
    public int selectedYearIndex = -1;
    /**
     * Stays empty until a college search returns; sendCollegeInfoToServer replaces empty or prompt
     * text with "NA" before sending.
     */
    public String selectedCollege = "";
    public String selectedCourse = "";
    /**
     * recordId and typedText come back from the college search together with the name and are
     * uploaded unchanged.
     */
    public String recordId = "";
    /**
     * Added to every analytics event as "calledFrom"; the upload itself sends the literal
     * "InitialScreen" rather than this field.
     */
    public String screenSource = "InitialScreen";
    public String typedText = "";


    @Override
    public void setVisibility(boolean visible) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The listeners and onActivityResult below read these view fields, so they assume
        // onCreateView has already bound them.
        View rootView = inflater.inflate(R.layout.fragment_college_input, container, false);
        Log.d("CollegeScreen", "Inside onCreateView college ");
        collegeNameView = rootView.findViewById(R.id.nameCollege);
        degreeLayout = rootView.findViewById(R.id.degreeLayout);
        courseNameView = rootView.findViewById(R.id.spinnerDegree);
        yearLayout = rootView.findViewById(R.id.yearLayout);
        yearSpinner = rootView.findViewById(R.id.spinnerYear);
        submitButton = rootView.findViewById(R.id.submitButton);
        // Analytics failures are caught and only printed in debug mode, so a logging error does
        // not stop the screen from building.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("calledFrom", screenSource);

            CAUtility.event(getActivity(), "CollegePopupShown", params);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        setupSubmitIcon();
        // loadYears replaces yearList with a new list object, so it must run before the adapter
        // below is built, because the adapter keeps whichever list exists at construction.
        loadYears();

        yearSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN logs, so one tap gives one event instead of one per move or up
                // event; returning false lets the spinner still handle the touch and open
                // normally.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("calledFrom", screenSource);

                        CAUtility.event(getActivity(), "CollegePopupYearClicked", params);
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });

        collegeNameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The touch only warns when offline; returning false lets the click listener run
                // as well, and that listener checks connectivity again before opening the search.
                if (!CAUtility.isConnectedToInternet(getActivity())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
                return false;
            }
        });

        courseNameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!CAUtility.isConnectedToInternet(getActivity())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
                return false;
            }
        });

        collegeNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("calledFrom", screenSource);

                    CAUtility.event(getActivity(), "CollegePopupNameCollegeClicked", params);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                if (CAUtility.isConnectedToInternet(getActivity())) {
                    // Opens the college search only when online; its answer comes back in
                    // onActivityResult under request code 518.
                    launchCollegeSearch(2);
                }
            }
        });

        // Spinner position i maps directly to yearList index i, which both onItemSelected and
        // sendCollegeInfoToServer rely on.
        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, yearList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(dataAdapter);
        yearSpinner.setOnItemSelectedListener(this);

        setDegreeClickListener();

        return rootView;
    }

    /**
     * Opens the degree search only when online; the result arrives as request code 519 and is what
     * reveals the year row.
     */
    public final void setDegreeClickListener() {
        courseNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("calledFrom", screenSource);

                    CAUtility.event(getActivity(), "CollegePopupCoursenameClicked", params);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                if (CAUtility.isConnectedToInternet(getActivity())) {
                    launchDegreeSearch(2);
                }
            }
        });
    }

    /**
     * On Lollipop and later, the arrow icon is set as the button's right drawable. On older
     * versions, the drawables already on the button are tinted blue instead. Any failure is caught
     * and only printed in debug mode.
     */
    public final void setupSubmitIcon() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.bm_keyboard_arrow_right_white_24dp);
                submitButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                Drawable[] drawables = submitButton.getCompoundDrawables();
                for (Drawable mutateDrawable : drawables) {
                    DrawableCompat.setTint(
                            DrawableCompat.wrap(mutateDrawable), getResources().getColor(R.color.ca_blue));
                }
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }
    }

    /**
     * Entry 0 is the localized prompt and entries 1 to 7 are years; for example, choosing "2nd
     * year" sets selectedYearIndex to 2, and the upload sends "2nd year".
     */
    public final void loadYears() {
        yearList = new ArrayList<>();
        yearList.add(getResources().getString(R.string.choose));
        yearList.add("1st year");
        yearList.add("2nd year");
        yearList.add("3nd year");
        yearList.add("4th year");
        yearList.add("5th year");
        yearList.add("6th year");
        yearList.add("7th year");
    }

    /**
     * Passes selectIndex and the current college to the search screen; the result is matched by
     * request code 518 in onActivityResult.
     */
    public final void launchCollegeSearch(int selectIndex) {
        try {
            Intent intent = new Intent(getActivity(), SearchCollegeActivity.class);
            intent.putExtra("selectIndex", selectIndex);
            intent.putExtra("selectedCollegeVal", selectedCollege);
            startActivityForResult(intent, 518);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like launchCollegeSearch but for the degree, passing the current course and using
     * request code 519.
     */
    public final void launchDegreeSearch(int selectIndex) {
        try {
            Intent intent = new Intent(getActivity(), SearchDegreeActivity.class);
            intent.putExtra("selectIndex", selectIndex);
            intent.putExtra("selectedDegreeVal", selectedCourse);
            startActivityForResult(intent, 519);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 519 is the degree search: it stores the returned course text, shows it and reveals
        // the year row; selectIndex is only logged.
        if (resultCode == Activity.RESULT_OK && requestCode == 519) {
            int selectIndex = data.getIntExtra("selectIndex", -1);
            Log.d("CollegeScreen", "onActivityResult selectIndex is " + selectIndex);
            String selectedStr = data.getStringExtra("selectedStr");
            Log.d("CollegeScreen", "onActivityResult selectedStr is " + selectedStr);
            selectedCourse = selectedStr;
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("calledFrom", screenSource);

                CAUtility.event(getActivity(), "CollegePopupCoursenameSelected", params);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            courseNameView.setText(selectedCourse);
            yearLayout.setVisibility(LinearLayout.VISIBLE);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 518) {
            String selectedStr = data.getStringExtra("selectedStr");
            recordId = data.getStringExtra("record_id");
            typedText = data.getStringExtra("typedTextVal");
            Log.d("CollegeScreen", "onActivityResult 518 selectedStr is " + selectedStr +" ; "+typedText);
            selectedCollege = selectedStr;
            collegeNameView.setText(selectedStr);
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("calledFrom", screenSource);

                CAUtility.event(getActivity(), "CollegePopupNameCollegeSelected", params);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            degreeLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Every selection, including the prompt at index 0, updates selectedYearIndex, but only a
        // real year (index above 0) logs an event.
        selectedYearIndex = i;
        if (i > 0) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("calledFrom", screenSource);

                CAUtility.event(getActivity(), "CollegePopupYearSelected", params);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the current answers without blocking the UI thread. The activity and prompt text are
     * read before the thread starts, so the worker uses those captured values instead of calling
     * fragment methods later.
     */
    public void sendCollegeInfoToServer() {
        final Activity activity = getActivity();
        final String chooseText = getResources().getString(R.string.choose);
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Empty or prompt values become "NA" by overwriting the fields themselves, so
                // later reads of selectedCollege or selectedCourse also see "NA".
                if (TextUtils.isEmpty(selectedCollege) || selectedCollege.equals(chooseText)) {
                    selectedCollege = "NA";
                }
                if (TextUtils.isEmpty(selectedCourse) || selectedCourse.equals(chooseText)) {
                    selectedCourse = "NA";
                }
                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
                nameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(activity)));
                // Year stays "NA" unless a real year is chosen; for example, index 4 sends
                // yearList.get(4), which is "4th year".
                String year = "NA";
                if (selectedYearIndex > 0) {
                    year = yearList.get(selectedYearIndex);
                } else {
                    year = "NA";
                }
                nameValuePairs.add(new CAServerParameter("year", year));
                nameValuePairs.add(new CAServerParameter("courseName", selectedCourse));
                nameValuePairs.add(new CAServerParameter("instituteName", selectedCollege));
                nameValuePairs.add(new CAServerParameter("user_properties", "true"));
                nameValuePairs.add(new CAServerParameter("record_id", recordId));
                nameValuePairs.add(new CAServerParameter("screenSource", "InitialScreen"));
                // The college is stored locally before the network call, so it is saved even when
                // the upload is only queued.
                Preferences.put(activity, "USER_COLLEGE", selectedCollege);
                nameValuePairs.add(new CAServerParameter("typedText", typedText));
                Log.d("DBNPA", "sendCollegeInfoToServer typedTextVal "+typedText+" ; "+selectedCollege+" ; "+selectedCourse);
                try {
                    if (CAUtility.isConnectedToInternet(activity)) {
                        String response = CAServerInterface.callPHPActionSync(activity, "saveUserInstitute", nameValuePairs);
                        Log.d("OccupationScreen", "sendOccupationInfoToServer response" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A "success" object supplies the short and long organisation names, each
                        // falling back to the college that was sent when its key is absent; any
                        // other response is queued for retry, the same as an offline call.
                        if (jsonObject.has("success")) {
                            JSONObject innerObject = jsonObject.optJSONObject("success");
                            String shortName = innerObject.optString("shortName", selectedCollege);
                            String longName = innerObject.optString("longName", selectedCollege);
                            Preferences.put(activity, "USER_ORGANIZATION_SHORT_NAME", shortName);
                            Preferences.put(activity, "USER_ORGANIZATION_LONG_NAME", longName);
                        } else if (!jsonObject.has("success")) {
                            queueUnsyncedUrl("https://mail.app.example/english-app/home.php", "saveUserInstitute", nameValuePairs);
                        }
                    } else {
                        queueUnsyncedUrl("https://mail.app.example/english-app/home.php", "saveUserInstitute", nameValuePairs);
                    }
                } catch (IOException ioe) {
                    queueUnsyncedUrl("https://mail.app.example/english-app/home.php", "saveUserInstitute", nameValuePairs);
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(ioe);
                    }
                } catch (JSONException je) {
                    queueUnsyncedUrl("https://mail.app.example/english-app/home.php", "saveUserInstitute", nameValuePairs);
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(je);
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Hands the request to SyncService for later sending; failures there are caught and only
     * printed in debug mode, so callers never see them.
     */
    public final void queueUnsyncedUrl(String url, String action, ArrayList<CAServerParameter> requestParam) {
        try {
            SyncService.updateUnsyncedUrls(CAApplication.getApplication(), url, action, requestParam, false);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
