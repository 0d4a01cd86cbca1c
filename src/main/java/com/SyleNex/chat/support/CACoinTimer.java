/*
 * Shows a 24-hour countdown for a chat message in a TextView, refreshed once a second by a
 * java.util.Timer. startTimer creates the Timer and a CoinTimerTask. On each tick the task
 * computes the time left from the message's creation time and posts the text to the UI thread.
 * updateValues swaps in a new view and message, and the next tick picks them up because the task
 * reads the outer fields every time.
 */
package com.SyleNex.chat.support;

import android.app.Activity;
import android.widget.TextView;

import com.helloenglish.ielts.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class CACoinTimer {
    public WeakReference<TextView> textViewRef;
    public CAChatMessage message;
    public Timer timer;
    public Activity activity;

    /**
     * 24 hours in milliseconds: 86,400,000.
     */
    public static long duration = 24 * 60 * 60 * 1000;

    public CACoinTimer(WeakReference<TextView> textViewRef, CAChatMessage message, Activity activity) {
        this.textViewRef = textViewRef;
        this.message = message;
        this.activity = activity;
    }

    public class CoinTimerTask extends TimerTask{
        public long creationTime = 0;
        public long leftTime = 0;
        public CoinTimerTask(Timer timer) {
            creationTime = message.getCreationTime();
            CACoinTimer.this.timer = timer;
        }
        public void run() {
            // Once the screen is destroyed, the Timer thread ends instead of holding the activity.
            if(activity.isDestroyed()){
                timer.cancel();
                return;
            }
            // The view's tag must equal the message id, so a view rebound to another message is
            // left alone.
            if(textViewRef != null && textViewRef.get() != null && textViewRef.get().getTag().equals(message.getMessageId())){
                creationTime = message.getCreationTime();
                // E.g. a message created 90 minutes ago gives 86,400,000 - 5,400,000 = 81,000,000
                // ms, shown as 22:30:00.
                leftTime = duration - (System.currentTimeMillis() - creationTime);
                final long left = leftTime;
                final String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(leftTime),
                        TimeUnit.MILLISECONDS.toMinutes(leftTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(leftTime)),
                        TimeUnit.MILLISECONDS.toSeconds(leftTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(leftTime)));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(textViewRef != null){
                            TextView textView = textViewRef.get();
                            if(textView != null) {
                                if (textView.getTag().equals(message.getMessageId())) {
                                    // At zero or below, the end text is used instead. The task
                                    // keeps ticking until the activity is destroyed or startTimer
                                    // replaces the Timer.
                                    if(left > 0) {
                                        textView.setText(String.format(activity.getResources().getString(R.string.chat_choose_4_coin_message_head), hms));
                                    }else {
                                        textView.setText(String.format(activity.getResources().getString(R.string.chat_choose_4_coin_message_end), hms));
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public void updateValues(WeakReference<TextView> textViewRef, CAChatMessage message){
        this.textViewRef = textViewRef;
        this.message = message;
    }

    public void startTimer(){
        if(textViewRef != null && textViewRef.get() != null ) {
            // Every call creates a new Timer. Any Timer previously held in timer is cancelled
            // first.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            TimerTask timerTask = new CoinTimerTask(timer);
            timer.scheduleAtFixedRate(timerTask, 0, 1000);
        }
    }
}
