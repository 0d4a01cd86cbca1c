/*
 * A written-answer question screen. onCreateView reads the question from the arguments, caps the
 * answer length and hooks a watcher that refreshes the counter and reports every edit to the host.
 * The host's later calls to setContentFix or setTeacherFeedback write into the same box after the
 * view exists, and the watcher then reports that text too.
 */
package com.SyleNex.settings.test;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.helloenglish.ielts.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * One written-answer question ("questionObject": question_id, question, maxLength). Each edit
 * reports the answer, keyed by question id, to the host's ButtonStateListener; submitting is
 * allowed once the answer is not blank. setContentFix locks a submitted answer and
 * setTeacherFeedback shows it with the reviewer's feedback.
 */
public class CAWritingTestFragment extends Fragment {
    /**
     * Stays null when the host activity does not implement ButtonStateListener, and edits are then
     * not reported.
     */
    public ButtonStateListener buttonStateListener;
    public String questionId = "";
    /**
     * Used when the arguments are missing, the JSON does not parse or it has no maxLength.
     */
    public int maxLength = 300;
    public EditText answerBox;
    public TextView countText;
    public TextView feedbackText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ButtonStateListener) {
            buttonStateListener = (ButtonStateListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_writing_test, container, false);
        TextView questionText = (TextView) view.findViewById(R.id.questionText);
        answerBox = (EditText) view.findViewById(R.id.answerBox);
        countText = (TextView) view.findViewById(R.id.countText);
        feedbackText = (TextView) view.findViewById(R.id.feedbackText);
        Bundle args = getArguments();
        // Without a parsable question the id stays "", so the answer is reported under an empty
        // key.
        if (args != null && args.getString("questionObject") != null) {
            try {
                JSONObject questionObject = new JSONObject(args.getString("questionObject"));
                questionId = questionObject.optString("question_id");
                questionText.setText(questionObject.optString("question"));
                maxLength = questionObject.optInt("maxLength", 300);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Set after parsing so the question's own limit applies; typed or pasted text beyond
        // maxLength is cut off. This replaces any filters set in the layout.
        answerBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // Shows the empty count at once, e.g. "0/300", before the first edit.
        updateCount();
        answerBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
                if (buttonStateListener != null) {
                    HashMap<String, String> response = new HashMap<String, String>();
                    // A new one-entry map on each edit, so the host always gets the whole current
                    // answer, not a change.
                    response.put(questionId, s.toString());
                    // Submit is allowed only when the answer has a non-space character, e.g. "   "
                    // reports false.
                    buttonStateListener.enableSubmitButton(response, s.toString().trim().length() > 0);
                }
            }
        });
        return view;
    }

    public final void updateCount() {
        // Characters typed against the limit, e.g. 12 characters with maxLength 300 show "12/300".
        countText.setText(String.format(Locale.US, "%d/%d", answerBox.getText().length(), maxLength));
    }

    /** With fix true the given answer is shown and can no longer be edited. */
    public void setContentFix(boolean fix, String answer) {
        // Called before onCreateView has built the box, it does nothing.
        if (answerBox == null) {
            return;
        }
        // A null answer keeps the text already in the box and only changes whether it can be
        // edited.
        if (answer != null) {
            answerBox.setText(answer);
        }
        answerBox.setEnabled(!fix);
    }

    public void setTeacherFeedback(String feedback, String answer) {
        setContentFix(true, answer);
        // The feedback view is shown only if it was found in the layout; the answer is locked
        // either way.
        if (feedbackText != null) {
            feedbackText.setText(feedback);
            feedbackText.setVisibility(View.VISIBLE);
        }
    }
}
