/*
 * Instruction page for a test section, with a countdown that moves past the page by itself when
 * time runs out. onCreateView fills the rules and title from the fragment arguments and starts the
 * timer. The timer runs on its own HandlerThread, ticking once a second, and posts mm:ss text to
 * the host's ButtonStateListener on the UI thread. At zero it shows 00:00 and calls
 * skipInstructionScreen 800 ms later. The destroyed flag, set in onDestroyView, together with the
 * getActivity and isAdded checks, stops ticks and callbacks once the view is gone.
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

public class CAAudioTestInstructionFragment extends CAFragment {
    /**
     * Both listeners are cast from the host in onAttach. onCreateView calls them without a null
     * check, so the host must implement both interfaces.
     */
    public SetTitleListener titleListener;
    public ButtonStateListener buttonStateListener;
    /**
     * testTime is 120 seconds. questionCount comes from the "count" argument.
     */
    public int questionCount, testTime = 2 * 60; // In seconds
    public Handler timerHandler;
    public HandlerThread timerThread;
    public boolean destroyed = false;
    public long startTimeMillis;
    /**
     * Counts the ticks since the timer started and is reset to 0 in onCreateView.
     */
    public int elapsedSeconds = 0;
    public CAAudioTestInstructionFragment() {
    }

    /**
     * The first post runs at once, so the first tick already counts one second. Elapsed becomes 1
     * and remaining 119, which shows as "01:59".
     */
    public Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            Handler handler = timerHandler;
            Activity activity = getActivity();
            if (handler == null || activity == null) {
                return;
            }
            elapsedSeconds ++;
            final int remainingTime = testTime - elapsedSeconds;


            Log.i("TestTimer", "testTimerTaskRunnable remainingTime  = "+remainingTime+" mtestTime = "+testTime);
            // At zero the handler is dropped so no further tick is scheduled. The 00:00 update and
            // the skip then run on the UI thread.
            if (remainingTime <= 0) {
                handler.removeCallbacks(timerTask);
                timerHandler = null;

                final String timeText = String.format("%02d", 0) + ":" + String.format("%02d", 0);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (buttonStateListener != null) {
                            if (destroyed) {
                                // Do nothing
                                return;
                            }
                            buttonStateListener.updateSectionTime(timeText, false);
                        }

                        // Created inside runOnUiThread, this Handler binds to the main looper. The
                        // 800 ms delay keeps 00:00 on screen before the page is skipped.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been removed during the delay, so both
                                // checks guard the listener call.
                                if (!isAdded()) {
                                    // Do nothing
                                    return;
                                }

                                if (destroyed) {
                                    // Do nothing
                                    return;
                                }
                                buttonStateListener.skipInstructionScreen();
                            }
                        }, 800);

                    }
                });
            } else {
                // The next tick is scheduled before this one's text is formatted, keeping ticks
                // about 1000 ms apart.
                handler.postDelayed(timerTask, 1000);
                // The % 3600 drops whole hours so minutes stay below 60. With a 120-second limit
                // it has no effect; for example, 75 gives 01:15.
                final int remainingTimeInMins = remainingTime % (60 * 60);
                final int minutes = remainingTimeInMins / 60;
                final int seconds = remainingTimeInMins % 60;

                final String timeText = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isUrgent = false;
                        // The time counts as urgent at five seconds or less in the last minute,
                        // for example 00:05.
                        if (minutes == 0 && seconds <= 5) {
                            isUrgent = true;
                        }
                        if (buttonStateListener != null) {
                            if (destroyed)
                            {
                                // do nothing
                                return ;
                            }
                            buttonStateListener.updateSectionTime(timeText, isUrgent);
                        }
                    }
                });
            }
        }
    };

    /**
     * Returns early only when the host is a CATestActivity with its timer disabled. Any other host
     * always gets a timer. Each call creates and starts a new HandlerThread.
     */
    public final void startTimer() {

        if(getActivity() instanceof  CATestActivity) {
            if(((CATestActivity)getActivity()).isTimerEnabled == false)
                return;
        }

        startTimeMillis = Calendar.getInstance().getTime().getTime();
        this.timerThread = new HandlerThread("testTimeHandlerThread");
        this.timerThread.start();
        this.timerHandler = new Handler(timerThread.getLooper());

        timerHandler.post(timerTask);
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
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.audiotest_instruction_fragment, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            questionCount = bundle.getInt("count");
            String instructions = ((bundle.getString("instructions")));
            String sectionType = bundle.getString("sectionType", "Speaking");
            // Literal backslash-n sequences become real newlines, and each newline then becomes
            // the " $*$ " marker before the HTML-to-text conversion. "%1$d" is finally replaced by
            // the count, so a count of 5 gives "5".
            instructions = instructions.replace("\\n", "\n");
            instructions = instructions.replace("\n", " $*$ ");
            instructions = String.valueOf(CAUtility.htmlToText(instructions));
            instructions = instructions.replace("%1$d", String.valueOf(questionCount));
            TextView textView = rootView.findViewById(R.id.test_rules_textview);
            textView.setText(instructions);

            int sectionNumber = bundle.getInt("sectionNumber", 1);
            String sectionName = bundle.getString("sectionName", "");
            // getString needs an attached context. sectionNumber + sectionName concatenates, so 2
            // and "A" give "2A".
            if (isAdded()) {
                String title = String.format(Locale.US, getString(R.string.section_title), sectionNumber + sectionName, sectionType);
                ((TextView) rootView.findViewById(R.id.title)).setText(title);
            }

            // Resetting these before startTimer lets a recreated view count down from the full 120
            // seconds.
            destroyed = false;
            elapsedSeconds = 0;
            startTimer();
        }

        // The next button is enabled at once, even without arguments. Title index 0 marks this as
        // the first of the three instruction pages.
        buttonStateListener.enableNextButton(null);
        titleListener.setTitleText(0);

        return rootView;
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void setVisibility(boolean visible) {

    }

    /**
     * destroyed is set first so that UI runnables still pending return early. The tick thread's
     * looper is quit and any queued tick is removed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        if (timerThread != null) {
            timerThread.quit();
        }

        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTask);
            timerHandler = null;
        }

    }
}
