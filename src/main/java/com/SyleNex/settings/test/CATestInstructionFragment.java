/*
 * Shows the instruction screen of a Grammar test section and counts down its time. onCreateView
 * fills the title and instructions from the arguments, resets the timer state and starts a
 * HandlerThread whose Handler runs timerTask once a second. Each tick hands the remaining time as
 * mm:ss to the host on the UI thread. At zero the fragment asks the host to skip the instruction
 * screen. onDestroyView sets isDestroyed and stops the thread.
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

public class CATestInstructionFragment extends CAFragment {
    public SetTitleListener titleListener;
    public ButtonStateListener buttonStateListener;
    public int count;

    public int testTime= 2*60;//in Seconds
    public long startTime;
    /**
     * Volatile because onDestroyView writes it on the main thread while timerTask reads it on the
     * timer thread. Posted UI runnables also check it.
     */
    public volatile boolean isDestroyed = false;
    public HandlerThread timerThread;
    /**
     * Null means stopped: timerTask returns without reposting. Both the zero branch and
     * onDestroyView clear it.
     */
    public volatile Handler timerHandler;
    /**
     * Counts ticks. The first tick runs as soon as it is posted, so with testTime 120 the host
     * sees 01:59 at once and 00:00 on the 120th tick, about 119 seconds later.
     */
    public int elapsedTime = 0;
    public Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed) {
                return;
            }
            Handler handler = timerHandler;
            Activity activity = getActivity();
            if (handler == null || activity == null) {
                return;
            }
            elapsedTime++;
            int remainingTime = (testTime - elapsedTime);
            Log.i("TestTimer", "testTimerTaskRunnable remainingTime  = " + remainingTime + " mtestTime = " + testTime);
            if (remainingTime <= 0) {
                handler.removeCallbacks(timerTask);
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
                        // Built on the UI thread, so the 800 ms delay runs on the main looper and
                        // lets 00:00 show before skipInstructionScreen. The call is dropped if the
                        // fragment was removed or destroyed meanwhile.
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
                // Reposts before the UI update so the one-second cadence never waits on the main
                // thread.
                handler.postDelayed(timerTask, 1000);
                // Example: remaining 119 gives 119 / 60 = 1 and 119 % 60 = 59, shown as 01:59. The
                // warning flag is on only from 00:05 down to 00:01.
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
        // Only a CATestActivity host with isTimerEnabled off gets no timer; any other host gets
        // one. Each call starts its own HandlerThread, which onDestroyView quits.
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
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.test_instruction_fragment, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            count = bundle.getInt("count");
            TextView textView = (TextView) rootView.findViewById(R.id.count);
            textView.setText(String.format(Locale.US, getString(R.string.test_app_instructions1), count));

            int sectionNumber = bundle.getInt("sectionNumber", 1); // get current section number
            // The section title takes the number as a string plus "Grammar". Without the key,
            // sectionNumber is 1. The title is set only while the fragment is added.
            String grammarText2 = "Grammar";
            if (isAdded()) {
                String grammarText = String.format(Locale.US, getString(R.string.section_title), ""+sectionNumber, grammarText2);
                TextView grammarTextView = (TextView) rootView.findViewById(R.id.test_rules_textview);
                grammarTextView.setText(grammarText);
            }

            String instruction = bundle.getString("instructions", "");
            if (CAUtility.isValidString(instruction)) {
                // Escaped line breaks become real newlines first, so that both kinds then become
                // the " $*$ " marker before CAUtility.htmlToText. For example, the text A\nB with
                // a literal backslash becomes A $*$ B.
                instruction = instruction.replace("\\n", "\n");
                instruction = instruction.replace("\n", " $*$ ");
                CharSequence instructionText = CAUtility.htmlToText(instruction);

                TextView instructionTextView = (TextView) rootView.findViewById(R.id.instructions);
                instructionTextView.setText(instructionText);
            }
        }

        // Resetting before startTestTimer lets a recreated view count down from the full testTime,
        // rather than stopping on a stale isDestroyed or elapsedTime.
        isDestroyed = false;
        elapsedTime = 0;
        startTestTimer();
        buttonStateListener.enableNextButton(null);
        titleListener.setTitleText(0);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set first so that UI runnables already posted by a tick return without calling the host.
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
