/*
 * Shows the rules screen before a test starts, built from the values TestCheckFragment saved in
 * Preferences: the test id, the test time and the section instruction. When the certified-test
 * argument is true, the instruction comes from a separate preference key with its own default. The
 * host's Next button is enabled when the view is created and again on each resume.
 */
package com.SyleNex.settings.test;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.Locale;

public class TestNextRulesFragment extends Fragment {
    public SetTitleListener titleListener;
    public TextView testTimeView;
    public TextView testSectionView;
    public TextView testIdView;
    public String testId;

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            titleListener = (SetTitleListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_next_rules, vg, false);

        // Sets the title through the host's listener and enables Next on the host, which must be a
        // PaidTestStartActivity.
        titleListener.setTitleText(3);
        ((PaidTestStartActivity) getActivity()).enableNextButton();

        testTimeView = (TextView) view.findViewById(R.id.testTime);
        testSectionView = (TextView) view.findViewById(R.id.testSection);
        testIdView = (TextView) view.findViewById(R.id.testIdView);
        String instruction1 = getResources().getString(R.string.test_app_instructions1_1);
        // Falls back to the string resource when no instruction has been stored.
        String instruction = Preferences.get(getActivity(), "SECTION_INSTRUCTION", instruction1);

        Bundle args = getArguments();
        // Only an argument that is present and true switches to the certified-test instruction.
        if(args != null && args.containsKey("isCertifiedTest") && args.getBoolean("isCertifiedTest")) {
            String certifiedTestInstructions = getResources().getString(R.string.certified_test_app_instruction);
            instruction = Preferences.get(getActivity(), "CERTIFIED_TEST_SECTION_INSTRUCTION", certifiedTestInstructions);
        }

        if(!isAdded()) {
            return view;
        }
        // Defaults to 20 when no time has been stored.
        int testTime = Preferences.get(getActivity(), "TEST_TIME", 20);
        if(!isAdded()) {
            return view;
        }
        // Defaults to "-1" when no test id has been stored.
        testId = Preferences.get(getActivity(), "TEST_ID", "-1");

        testSectionView.setText(instruction);
        testIdView.setText(String.format(getResources().getString(R.string.test_app_instructions12), testId));

        // Locale.US keeps the number's formatting the same whatever the device locale.
        testTimeView.setText(String.format(Locale.US, getResources().getString(R.string.test_app_instructions8), testTime));
        if (!isAdded())
            return view;
        Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
        if (!isAdded())
            return view;
        CAUtility.setFontToAllTextView(getActivity(), view, typeface);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Next is enabled again on resume because TestMicrophoneCheckFragment disables it when its
        // view is created.
        if (!isAdded())
            return;
        ((PaidTestStartActivity) getActivity()).enableNextButton();
    }
}
