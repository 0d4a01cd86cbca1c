/*
 * Shows an instruction screen of the test flow. It fills a count from its arguments into the
 * formatted instruction text, then tells the host activity to enable its next button and show
 * title index 3. Both listeners come from the host in onAttach, which must run before onCreateView
 * uses them.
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

public class CAAudioTestInstructionFragment4 extends CAFragment {
    public SetTitleListener titleListener;
    public ButtonStateListener buttonStateListener;
    public int count;
    @Override
    public void setVisibility(boolean isVisible) {

    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement these interfaces, the exception is printed only in debug
        // mode and the listeners stay null. A failed first cast also skips the second.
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
        // Inflates with container's context, so container must be non-null here.
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.audiotest_instruction_fragment4, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt gives 0 when the key is missing, so the text then shows a count of 0.
            count = bundle.getInt("count");
            TextView textView = (TextView) rootView.findViewById(R.id.count);
            textView.setText(String.format(Locale.US, getString(R.string.test_app_instructions1), count));
        }
        buttonStateListener.enableNextButton(null);
        titleListener.setTitleText(3);
        return rootView;
    }

}
