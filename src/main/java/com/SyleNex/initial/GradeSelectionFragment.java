/*
 * A form that asks for the learning reason and, for the third reason option only, a learner age.
 * Tapping either text field opens SelectActivity with the matching list, and the choice comes back
 * through onActivityResult. That handler updates the field text, the preferences, a summary string
 * and whether the next button is shown. Earlier choices are restored from preferences when the
 * view is built. When the screen is hidden, the summary is sent to the server on a background
 * thread. While isBackEnabled is false, the back key's up event is consumed.
 */
package com.SyleNex.initial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.SelectActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GradeSelectionFragment extends InitialSetupFragment implements View.OnClickListener {

    public FirebaseAnalytics analytics;

    /**
     * These text views act as clickable fields that open the picker; the age title and field are
     * shown only when the third reason option is chosen.
     */
    public TextView ageTitleText, reasonText, ageText;

    public ArrayList<String> ageOptions = new ArrayList<>();
    public ArrayList<String> reasonOptions = new ArrayList<>();

    /**
     * Holds "other:<reason>" or "other:<reason>,age:<age>"; it stays null until a picker result
     * arrives.
     */
    public String reasonSummary;
    /**
     * Request code used to recognise picker results in onActivityResult.
     */
    public final static int SELECTION_REQUEST = 1019;
    /**
     * isLoadNext is what canLoadNext returns; when isBackEnabled is false, the key listener
     * consumes the back key.
     */
    public boolean isLoadNext, isBackEnabled = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grade_selection, container, false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        reasonText = view.findViewById(R.id.spinnerReason);
        ageTitleText = view.findViewById(R.id.ageTitle);
        ageText = view.findViewById(R.id.spinnerAge);

        reasonText.setOnClickListener(this);
        ageText.setOnClickListener(this);

        // Once detached, getResources would throw, so the bare view is returned without options or
        // restored state.
        if(!isAdded()) {
            return view;
        }

        String[] reasonArray = getResources().getStringArray(R.array.other_reason_array);
        for(int i = 0; i < reasonArray.length; i++ ) {
            reasonOptions.add(reasonArray[i]);
        }

        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent("InitialSchoolFormScreenShown", null);

        String prevSelectedReason = Preferences.get(getActivity(),"LEARNING_REASON_OTHER","");
        String prevSelectedAge = Preferences.get(getActivity(),"LEARNING_REASON_TEACH_AGE","");

        // Example: a stored reason at index 2 shows the age field and enables next only if an age
        // was also stored; any other stored reason enables next directly.
        if(CAUtility.isValidString(prevSelectedReason)) {
            reasonText.setText(prevSelectedReason);
            if(reasonOptions.indexOf(prevSelectedReason) == 2) {
                populateAgeOptions();
                if(CAUtility.isValidString(prevSelectedAge)) {
                    ageText.setText(prevSelectedAge);
                    isLoadNext = true;
                    enableNext();
                }
            } else {
                isLoadNext = true;
                enableNext();
            }
        }

        return view;
    }

    /*
     * Not allowing the user to press the back button
     *  till a valid input is not passed
     * */
    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused to receive key events through the listener set
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the up event of the back key is checked; returning true consumes it, and
                // every other event passes through.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    return !isBackEnabled;
                }
                return false;
            }
        });
    }

    /*
     * Populates the age list and shows the age selector
     * */
    public final void populateAgeOptions() {
        // Clearing first keeps repeated calls from duplicating the nine age entries.
        ageOptions.clear();
        ageOptions.add("2");
        ageOptions.add("3");
        ageOptions.add("4");
        ageOptions.add("5");
        ageOptions.add("6");
        ageOptions.add("7");
        ageOptions.add("8");
        ageOptions.add("9");
        ageOptions.add("10+");
        ageTitleText.setVisibility(View.VISIBLE);
        ageText.setVisibility(View.VISIBLE);
    }

    public final void enableNext() {
        // The flag is set even when detached so canLoadNext stays correct; the button is shown
        // only while attached, and the host is cast to InitialSetupActivityDynamic.
        isLoadNext = true;
        if(!isAdded()) {
            return;
        }
        ((InitialSetupActivityDynamic) getActivity()).showNextButton();
    }

    /**
     * Index 1 sends the reason list and index 2 the age list; any other index sends no list and
     * the generic header, and the index is echoed back so the result can name its field.
     */
    public final void openSelectActivity(int selectIndex) {
        try {
            if(!isAdded()) {
                return;
            }
            Intent selectActivity = new Intent(getActivity(), SelectActivity.class);
            String header = "Select";
            if (selectIndex == 1) {
                selectActivity.putStringArrayListExtra("list", reasonOptions);
                header = "Select learning reason";
            } else if(selectIndex == 2) {
                selectActivity.putStringArrayListExtra("list", ageOptions);
                header = "Select age";
            }
            selectActivity.putExtra("selectIndex", selectIndex);
            selectActivity.putExtra("header", header);
            // Exceptions raised while starting the picker are swallowed and printed only in debug
            // mode.
            startActivityForResult(selectActivity, SELECTION_REQUEST);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Sending user response to server.
     * */
    public final void sendSelectedReason(final String reason) {
        // A fire-and-forget send on its own thread using the application context; the result is
        // ignored.
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                CAApplication application = CAApplication.getApplication();
                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("pref", "true"));
                parameters.add(new CAServerParameter("email", UserEarning.getUserId(application)));
                parameters.add(new CAServerParameter("response", reason));
                CAServerInterface.callPHPAction(application, "insertUserResponse", parameters);
            }
        });
        networkThread.start();
    }

    @Override
    public boolean canLoadNext() {
        return isLoadNext;
    }

    @Override
    public void setVisibility(boolean visible) {
        // Becoming visible only reports the screen name; hiding sends the summary when
        // CAUtility.isValidString accepts it.
        if (visible) {
            if(!isAdded()) {
                return;
            }
            CAAnalyticsUtility.sendScreenName(getActivity(),"GradeSelectionFragment");
        } else {
            if(CAUtility.isValidString(reasonSummary)) {
                sendSelectedReason(reasonSummary);
            }
        }
    }

    @Override
    public void onClick(View clickedView) {
        if(clickedView == reasonText) {
            openSelectActivity(1);
        } else if(clickedView == ageText) {
            openSelectActivity(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes leave every field and preference unchanged.
        if(requestCode == SELECTION_REQUEST && resultCode == Activity.RESULT_OK) {
            int spinnerID = data.getIntExtra("selectIndex",-1);
            String selectedItem = data.getStringExtra("selectedStr");
            // The stored reason set is cleared in each case and then given only the latest
            // summary, so it never holds more than one entry from this screen.
            Set<String> reason = Preferences.get(getActivity(), "LEARN_ENGLISH_REASON", new HashSet<String>());
            switch (spinnerID) {
                case 1:
                    // The third reason option needs an age, so next is hidden until
                    // onActivityResult receives an age pick.
                    if(2 == reasonOptions.indexOf(selectedItem)) {
                        isLoadNext = false;
                        ((InitialSetupActivityDynamic) getActivity()).hideNextButton();
                        populateAgeOptions();
                    } else {
                        enableNext();
                        ageTitleText.setVisibility(View.GONE);
                        ageText.setVisibility(View.GONE);
                    }
                    reasonText.setText(selectedItem);
                    reason.clear();
                    reasonSummary = "other" + ":" + selectedItem;
                    Preferences.put(getActivity(),"LEARNING_REASON_OTHER",selectedItem);
                    // A new reason drops any earlier age, both from preferences and from the
                    // field.
                    Preferences.remove(getActivity(),"LEARNING_REASON_TEACH_AGE");
                    ageText.setText("");
                    break;
                case 2:
                    ageText.setText(selectedItem);
                    enableNext();
                    reason.clear();
                    // Example: reason "X" and age "5" give "other:X,age:5".
                    reasonSummary =  "other" + ":" + reasonText.getText() + "," + "age" + ":" + selectedItem;
                    Preferences.put(getActivity(),"LEARNING_REASON_TEACH_AGE",selectedItem);
                    break;
            }
            // If the returned index is neither 1 nor 2, the set is cleared of nothing and the
            // existing summary, possibly null, is added.
            reason.add(reasonSummary);
            Preferences.put(getActivity(), "LEARN_ENGLISH_REASON", reason);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both flags are written to the bundle under their own field names.
        outState.putBoolean("isBackEnabled", isBackEnabled);
        outState.putBoolean("isLoadNext", isLoadNext);
    }

}
