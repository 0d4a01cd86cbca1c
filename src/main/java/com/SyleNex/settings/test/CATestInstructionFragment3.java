/*
 * Shows the instruction screen of a Listening test section and runs a 120-second countdown for it.
 * Unlike the other instruction fragments in the document, it reads no count, only the section
 * number and instructions. onCreateView sets the host's next button and title index 2, then starts
 * a HandlerThread that runs timerTask every second. The remaining time goes to the host as mm:ss,
 * and at zero the host is asked to skip the instruction screen. onDestroyView stops the thread and
 * marks the fragment destroyed.
 */
package com.SyleNex.settings.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.util.Calendar;
import java.util.Locale;

public class CATestInstructionFragment3 extends CAFragment {
    public SetTitleListener titleListener;
    public ButtonStateListener buttonStateListener;
    public int testTime= 2*60;//in Seconds
    public long startTime;
    public boolean isDestroyed = false;
    public HandlerThread timerThread;
    public Handler timerHandler;
    public int elapsedTime = 0;

    /**
     * Each run counts one more second and reports testTime minus the elapsed seconds. It stops for
     * good once timerHandler is null or the fragment has no activity.
     */
    public Runnable timerTask = new Runnable() {

        @Override
        public void run() {

            // Copied to a local so the null check and the later removeCallbacks and postDelayed
            // calls use one Handler.
            Handler handler = timerHandler;
            Activity activity = getActivity();
            if (handler == null || activity == null) {
                return;
            }
            elapsedTime++;
            int remainingTime = (testTime - elapsedTime);
            Log.i("TestTimer", "testTimerTaskRunnable remainingTime  = " + remainingTime + " mtestTime = " + testTime);
            // With testTime 120 and an immediate first tick, this branch runs on the 120th tick,
            // about 119 seconds after the timer starts.
            if (remainingTime <= 0) {
                handler.removeCallbacks(timerTask);
                // A null field is the stop signal that any later run sees at the check above.
                timerHandler = null;

                final String timeText = String.format("%02d", (0)) + ":" + String.format("%02d", (0));

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(buttonStateListener != null){
                            if(isDestroyed){
                                return;
                            }
                            buttonStateListener.updateSectionTime(timeText, false);
                        }
                        // Runs on the main looper because it is created on the UI thread. After
                        // 800 ms, with 00:00 on screen, it asks the host to skip the instruction
                        // screen, unless the fragment was removed or destroyed meanwhile.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return; }
                                if(isDestroyed){
                                    return;
                                }
                                buttonStateListener.skipInstructionScreen();
                            }
                        },800);
                    }
                });

            } else {
                // Queues the next tick first, so the cadence does not depend on the UI thread.
                handler.postDelayed(timerTask, 1000);
                // Example: remaining 61 gives 61 / 60 = 1 and 61 % 60 = 1, shown as 01:01. The
                // warning flag turns on only for 00:05 down to 00:01.
                final int minutes = (remainingTime%3600) / 60;
                final int seconds = (remainingTime%3600) % 60;
                final String timeText = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isWarning = (minutes == 0 && seconds <= 5);
                        if(buttonStateListener != null){
                            if(isDestroyed){
                                return;
                            }
                            buttonStateListener.updateSectionTime(timeText, isWarning);
                        }
                    }
                });

            }
        }
    };

    public final void startTestTimer() {
        // A CATestActivity host with isTimerEnabled off gets no countdown. Every other host gets a
        // new HandlerThread per call, which onDestroyView later quits.
        if ((getActivity() instanceof CATestActivity) && !((CATestActivity) getActivity()).isTimerEnabled) {
            return;
        }
        startTime = Calendar.getInstance().getTime().getTime();
        timerThread = new HandlerThread("testTimeHandlerThread");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper());
        timerHandler.post(timerTask);
    }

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
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.test_instruction_fragment3, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {

            int sectionNumber = bundle.getInt("sectionNumber", 3); // get current section number

            // The title is formatted with the section number as a string and "Listening".
            // sectionNumber defaults to 3 when the key is missing.
            String vocabText2 = "Listening";
            if (isAdded()) {
                String vocabText = String.format(Locale.US, getString(R.string.section_title), ""+sectionNumber, vocabText2);
                TextView grammarTextView = (TextView) rootView.findViewById(R.id.test_rules_textview);
                grammarTextView.setText(vocabText);
            }
            String instruction = bundle.getString("instructions", "");
            if (CAUtility.isValidString(instruction)) {
                // Escaped line breaks become real newlines first, so both forms turn into the "
                // $*$ " marker handed to CAUtility.htmlToText.
                instruction = instruction.replace("\\n", "\n");
                instruction = instruction.replace("\n", " $*$ ");
                CharSequence instructionText = CAUtility.htmlToText(instruction);
                TextView instructionTextView = (TextView) rootView.findViewById(R.id.instructions);
                instructionTextView.setText(instructionText);
            }
        }

        // Both listeners are dereferenced directly, so onAttach must have assigned them before
        // this runs.
        buttonStateListener.enableNextButton(null);
        titleListener.setTitleText(2);
        // Clears leftovers from an earlier view so the countdown starts at the full testTime and
        // UI callbacks run again.
        isDestroyed = false;
        elapsedTime = 0;
        startTestTimer();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set before stopping the thread, so UI runnables a tick already posted return without
        // calling the host.
        isDestroyed = true;

        if (timerThread != null) {
            timerThread.quit();
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTask);
            timerHandler = null;
        }
    }
}
