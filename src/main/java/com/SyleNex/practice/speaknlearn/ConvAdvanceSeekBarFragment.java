/*
 * Shows a seek bar whose range and caption are parsed from a single option string, and sends the
 * chosen number to the host listener when the send button is tapped. onAttach casts the host and
 * reads the option value, type and slide position from the arguments. onCreate calls the listener,
 * so onAttach must run first. onCreateView parses the string, configures the bar and labels, and
 * wires the send button and the progress listener.
 */
package com.SyleNex.practice.speaknlearn;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

public class ConvAdvanceSeekBarFragment extends CAFragment {
    private TextView label;
    private TextView minLabel;
    private TextView maxLabel;
    private ConversationSLidesListener listener;
    private String optionValue;
    private String type;
    private int position;
    private RelativeLayout bottomBar;
    private RelativeLayout sendButton;
    private SeekBar seekBar;

    public ConvAdvanceSeekBarFragment() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ConversationSLidesListener) context;
        } catch (ClassCastException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        if (getArguments() != null) {
            optionValue = getArguments().getString("optionValue","");
            type = getArguments().getString("type","");
            position = getArguments().getInt("position",0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener.setVisibilityContainer();
    }

    @Override
    public void pageScrollStateChanged() {

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_conv_advance_spinner, container, false);
        seekBar = (SeekBar)view.findViewById(R.id.seek_bar);
        label = view.findViewById(R.id.label);
        minLabel = view.findViewById(R.id.min);
        maxLabel = view.findViewById(R.id.max);
        // option value has the form "<min-max> label"
        String parts [] = optionValue.split(">");
        String nextQuestionpart = parts[0].replace("<","").trim();
        String [] minMax = nextQuestionpart.split("-");
        // setMax sets only the upper end. The bar's lower end remains 0, and the minimum value
        // only sets the starting progress.
        seekBar.setMax(Integer.valueOf(minMax[1].trim()));
        seekBar.setProgress(Integer.valueOf(minMax[0].trim()));
        minLabel.setText(minMax[0]);
        maxLabel.setText(minMax[1]);
        label.setText(parts[1].trim()+": "+minMax[0]);
        sendButton = view.findViewById(R.id.bTextMessageSend);
        bottomBar = view.findViewById(R.id.lLayoutBottomBar);
        // The avatar game host gets a white bottom bar.
        if(listener instanceof ConversationGameAdvanceAvatar){
            bottomBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAnswer();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every progress change, both drags and programmatic ones, keeping the
                // caption equal to the bar's value.
                label.setText(parts[1].trim()+": "+String.valueOf(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }

    public void sendAnswer(){
        // Sends the current progress as the answer text, with next question -1 and option index 0.
        listener.sendAnswer(String.valueOf(seekBar.getProgress()), String.valueOf(position),"",type, -1,0);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
    @Override
    public void setVisibility(boolean isVisible) {
    }
}
