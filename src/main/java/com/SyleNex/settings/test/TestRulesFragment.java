/*
 * Shows the test rules page inside PaidTestStartActivity, fills the instructions string with
 * testDuration and applies a condensed sans-serif typeface to all of its text. It enables the
 * host's next button when its view is created and again on every resume. The host is cast
 * directly, so it must be a PaidTestStartActivity.
 */
package com.SyleNex.settings.test;

import androidx.fragment.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

public class TestRulesFragment extends Fragment
{
    public TextView testTimeText;
    public int testDuration = 30;
    public Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_rules, null);
        ((PaidTestStartActivity)getActivity()).enableNextButton();
        testTimeText = view.findViewById(R.id.testTime);
        // The string resource's format placeholder receives testDuration, which is 30 unless
        // changed before the view is created.
        testTimeText.setText(String.format(getResources().getString(R.string.test_app_instructions1), testDuration));
        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        CAUtility.setFontToAllTextView(getActivity(), view, typeface);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((PaidTestStartActivity)getActivity()).enableNextButton();

    }
}
