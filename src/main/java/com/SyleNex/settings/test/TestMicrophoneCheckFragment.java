/*
 * Checks the microphone by sending the user to the system speech recognizer and comparing what it
 * heard with an expected phrase. Creating the view sets the title and disables the host's Next
 * button. A tap on the main layout launches recognition. The top result is shown in the host's
 * answer view; a match, ignoring case, enables Next, and any other non-blank result shows a retry
 * toast. The host must be a PaidTestStartActivity that also implements SetTitleListener.
 */
package com.SyleNex.settings.test;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;

public class TestMicrophoneCheckFragment extends Fragment {
    public SetTitleListener titleListener;
    public Activity hostActivity;
    /**
     * Matches the recognizer's result back to the launch made in onCreateView.
     */
    public final int requestCode = 100;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code are ignored.
        if(requestCode == this.requestCode) {
            try {
                // RecognizerIntent returns candidate texts ordered by confidence, and only the
                // first one is used.
                ArrayList<String> result = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);

                // The answer and instruction views are looked up in the host activity's hierarchy,
                // not in this fragment's view.
                TextView answerView = (TextView) hostActivity.findViewById(R.id.answer_view);
                answerView.setText(result.get(0));
                hostActivity.findViewById(R.id.instructions).setVisibility(View.VISIBLE);
                // A blank result is displayed, but it neither enables Next nor shows a toast.
                if(result.get(0).trim().length() != 0) {
                    if("Hello English".equalsIgnoreCase(result.get(0))) {
                        ((PaidTestStartActivity) getActivity()).enableNextButton();
                    } else {
                        Toast.makeText(getActivity(), "Please try again" , Toast.LENGTH_SHORT).show();
                    }
                }
            }catch(Exception e){
                // Any exception, such as the recognizer returning no data, is printed and the
                // screen is left as it is.
                System.out.println("" + e);
            }

        }
    }

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        try {
            titleListener = (SetTitleListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.test_microphone_check_fragment, container, false);
        // Sets the title through the host's listener before the rest of the view is set up.
        title();

        // Next stays disabled from here until a matching phrase is recognized.
        RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        ((PaidTestStartActivity) getActivity()).disableNextButton();
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                // Specify free form input
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Asks for recognition in the device's default locale.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                        "Please say \"Hello English\"");

                try {
                    // Started from the fragment, so the result is delivered to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, requestCode);
                } catch (ActivityNotFoundException e) {
                    // No activity on the device can handle speech recognition.
                    Toast.makeText(hostActivity, "Speech not supported", Toast.LENGTH_SHORT).show();
                }

            }
        });

        if (!isAdded())
            return view;
        Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
        if (!isAdded())
            return view;
        CAUtility.setFontToAllTextView(getActivity(), view, typeface);
        return view;
    }

    private void title(){
        titleListener.setTitleText(6);
    }
}
