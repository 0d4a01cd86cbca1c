/*
 * Shows the instruction screen of a Vocabulary test section with a 120-second countdown.
 * onCreateView fills the count, section title and instructions from the arguments, tells the host
 * to enable its next button and show title index 1, then starts the timer thread. timerTask
 * reports mm:ss to the host through ButtonStateListener each second. At zero it asks the host to
 * skip the screen. onDestroyView stops the thread and marks the fragment destroyed so pending
 * callbacks do nothing.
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

public class CATestInstructionFragment2 extends CAFragment {
    public SetTitleListener titleListener;
    public ButtonStateListener buttonStateListener;
    public int count;
    public int testTime= 2*60;//in Seconds
    public long startTime;
    public boolean isDestroyed = false;
    public HandlerThread timerThread;
    public Handler timerHandler;
    public int elapsedTime = 0;
    /**
     * Runs on the timer thread. Each run adds one elapsed second, and either reposts itself for
     * the next second or, at zero, ends the countdown. The host is only touched from the UI
     * thread.
     */
    public Runnable timerTask = new Runnable() {

        @Override
        public void run() {

            // A null handler means the countdown ended or the view was destroyed. A missing
            // activity means there is no UI thread to report to, so the tick stops and does not
            // repost.
            Handler handler = timerHandler;
            Activity activity = getActivity();
            if (handler == null || activity == null) {
                return;
            }
            elapsedTime++;
            int remainingTime = (testTime - elapsedTime);
            Log.i("TestTimer", "testTimerTaskRunnable remainingTime  = " + remainingTime + " mtestTime = " + testTime);
            // remainingTime reaches 0 on the 120th tick, because the first tick counts a second as
            // soon as startTestTimer posts it.
            if (remainingTime <= 0) {
                handler.removeCallbacks(timerTask);
                // Clearing the field makes any later run return at the null check above.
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
                        // Created on the UI thread, so it runs on the main looper. The 800 ms
                        // pause leaves 00:00 visible before skipInstructionScreen, which is
                        // skipped if the fragment was removed or destroyed in between.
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
                // The next tick is queued before the UI work, so display delays do not stretch the
                // interval.
                handler.postDelayed(timerTask, 1000);
                // Example: remaining 65 gives 65 / 60 = 1 and 65 % 60 = 5, shown as 01:05.
                // Remaining 4 gives 00:04, and the warning flag is true because minutes is 0 and
                // seconds is at most 5.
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
        // Skips the timer only when the host is a CATestActivity with isTimerEnabled off.
        // Otherwise a fresh HandlerThread is started, and the first tick is posted with no delay.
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
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.test_instruction_fragment2, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            count = bundle.getInt("count");
            TextView textView = (TextView) rootView.findViewById(R.id.count);
            textView.setText(String.format(Locale.US, getString(R.string.test_app_instructions1), count));

            int sectionNumber = bundle.getInt("sectionNumber", 2); // get current section number
            // The section title is formatted with the number as a string and "Vocabulary".
            // sectionNumber falls back to 2 when the key is missing.
            String vocabText2 = "Vocabulary";
            if (isAdded()) {
                String vocabText = String.format(Locale.US, getString(R.string.section_title), ""+sectionNumber, vocabText2);
                TextView grammarTextView = (TextView) rootView.findViewById(R.id.test_rules_textview);
                grammarTextView.setText(vocabText);
            }

            String instruction = bundle.getString("instructions", "");
            if (CAUtility.isValidString(instruction)) {
                // Converts escaped line breaks to real newlines, then every newline to " $*$ ",
                // before CAUtility.htmlToText. For example, A\nB with a literal backslash becomes
                // A $*$ B.
                instruction = instruction.replace("\\n", "\n");
                instruction = instruction.replace("\n", " $*$ ");
                CharSequence instructionText = CAUtility.htmlToText(instruction);

                TextView instructionTextView = (TextView) rootView.findViewById(R.id.instructions);
                instructionTextView.setText(instructionText);
            }
        }

        // Both listeners are used without a null check, so onAttach must have assigned them. The
        // title index goes to the host before the countdown starts.
        buttonStateListener.enableNextButton(null);
        titleListener.setTitleText(1);
        // Resets state so a recreated view counts the full testTime again and its UI callbacks are
        // not ignored.
        isDestroyed = false;
        elapsedTime = 0;
        startTestTimer();
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marked before the thread is stopped, so runnables already posted to the UI thread return
        // without calling the host.
        isDestroyed = true;

        if (timerThread != null) {
            // quit drops ticks still queued on the thread's looper.
            timerThread.quit();
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTask);
            timerHandler = null;
        }
    }

}
