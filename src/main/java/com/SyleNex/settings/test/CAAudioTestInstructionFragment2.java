/*
 * Second instruction page: it shows the question count formatted into test_app_instructions1,
 * enables the next button at once and sets title index 1. The title and button listeners are taken
 * from the host activity in onAttach.
 */
package com.SyleNex.settings.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.util.Locale;

public class CAAudioTestInstructionFragment2 extends CAFragment {
    public SetTitleListener titleListener;
    public ButtonStateListener buttonStateListener;
    public int questionCount;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public CAAudioTestInstructionFragment2() {
    }

    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            titleListener = (SetTitleListener) activity;
            buttonStateListener = (ButtonStateListener) activity;
        } catch (ClassCastException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.audiotest_instruction_fragment2, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "count" is missing.
            questionCount = bundle.getInt("count");
            ((TextView) rootView.findViewById(R.id.count)).setText(String.format(Locale.US,getString(R.string.test_app_instructions1),questionCount));
        }
        // This runs even without arguments. It needs the host to implement ButtonStateListener, or
        // the field stays null.
        buttonStateListener.enableNextButton(null);
        titleListener.setTitleText(1);

        return rootView;
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void setVisibility(boolean visible) {

    }
}
