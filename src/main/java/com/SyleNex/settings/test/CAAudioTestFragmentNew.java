/*
 * Runs one spoken-answer test question: depending on the "type" argument it either shows the
 * question text or plays a stored audio file or speaks the content by text-to-speech, then lets
 * the user hold the mic button to record a WAV answer. A press starts the recorder, an
 * amplitude-polling thread that scales two circles and, after a short slide-in, a countdown
 * thread. Release, cancel, a leftward slide of a third of the screen width or the countdown
 * reaching zero all lead to animateRecordingStop, which stops the recorder through
 * resetRecordingState. From there stopTimer either hands the answer to the host activity or
 * re-prompts the user. The two HandlerThreads are shared through timerHandler and ringHandler,
 * which pauseTestTimer quits and nulls, and most steps first check isAdded and stop those threads
 * once the fragment is detached.
 */
package com.SyleNex.settings.test;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.tts.CAUtteranceProgressListener;
import com.SyleNex.common.views.WavAudioRecorder;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The hosting activity is cast in onAttach to both AudioCompletionListener and
 * ButtonStateListener, and stopTimer and onCreateView call through those fields.
 */
public class CAAudioTestFragmentNew extends CAFragment {
    /**
     * Static, so all instances share one value; audioParameters rebuilds it as filesDir/<TEST_ID
     * preference>/audio_<questionId>.wav before every recording.
     */
    public static String audioPath;
    public Vibrator vibrator;
    public View outerCircle;
    public View innerCircle;
    public RelativeLayout listenIconLayout;
    public TextView hintText;
    public TextView listenCountText;
    public TextView secondHintText;
    public TextView micText;
    public TextView questionText;
    public RelativeLayout rootLayout;
    public AudioCompletionListener audioCompletionListener;
    public ButtonStateListener buttonStateListener;
    public Bundle soundIds;
    public String content, json;
    public int testType;
    public RelativeLayout micLayout;
    public int questionIndex;
    public int unusedCounter = 0;
    public TextView sampleWmView;
    public String questionId;
    public CASoundPlayer soundPlayer;
    /**
     * Non-null only from startRecording until resetRecordingState stops it, which is what the
     * amplitude poll and resetRecordingState test for.
     */
    public WavAudioRecorder recorder = null;
    public int elapsedMillis = 0;
    public boolean isRecording;
    /**
     * Set when a press begins; resetRecordingState compares it with the current time to reject
     * presses shorter than 500 ms.
     */
    public long recordStartTime;
    public ImageView imageView;
    /**
     * Countdown length in seconds, read from the "time" argument.
     */
    public int testTime;
    /**
     * Audio file name under filesDir/testData; empty, null or the text "null" makes
     * updateRecordingState fall back to text-to-speech.
     */
    public String fileName = "";
    /**
     * True only for question index 0, where stopTimer enables the continue button instead of
     * uploading and loading the next question.
     */
    public boolean isFirstIndex = false;
    public boolean isSampleTest = false;
    public float screenWidthDp, screenHeightDp;
    public View recordingLayoutContainer, recordingLayout;
    public TextView recordingTimerText;
    /**
     * Wall-clock start of the countdown; timerRunnable derives the remaining time from it on each
     * tick, so late ticks do not add up.
     */
    public long timerStartTime;
    public View waveView, micRedView;
    public float density;
    /**
     * Divisor that turns the recorder amplitude into the extra circle scale in onRmsChanged.
     */
    public float maxAmplitude;
    public boolean isInitialState = true;
    public boolean isStopped = false;
    public int unusedState = 0;
    /**
     * timerThread runs timerRunnable and ringThread runs amplitudePollRunnable; each is ended by
     * quitting its handler's looper.
     */
    public HandlerThread timerThread, ringThread;
    public Handler timerHandler, ringHandler;
    public ImageView warningImage;
    /**
     * Marks the attempt as rejected, either by a press under 500 ms or by a recorder that was
     * already recording; stopTimer then re-prompts instead of uploading, and ACTION_DOWN clears
     * it.
     */
    public boolean isRecordingFinished = false;
    public int layoutHeight = 0;
    /**
     * Receives error reports from the recorder through setHandle; the no-argument Handler is bound
     * to the looper of the thread that builds the fragment.
     */
    public Handler recorderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String error = "";

            // Codes 2 to 8 map to a label; any other code leaves error empty, so nothing is
            // logged.
            switch (msg.what) {
                case 2:
                    error = "MSG_ERROR_GET_MIN_BUFFERSIZE";
                    break;
                case 3:
                    error = "MSG_ERROR_CREATE_FILE";
                    break;
                case 4:
                    error = "MSG_ERROR_REC_START";
                    break;
                case 5:
                    error = "MSG_ERROR_AUDIO_RECORD";
                    break;
                case 6:
                    error = "MSG_ERROR_AUDIO_ENCODE";
                    break;
                case 7:
                    error = "MSG_ERROR_WRITE_FILE";
                    break;
                case 8:
                    error = "MSG_ERROR_CLOSE_FILE";
                    break;
            }
            super.handleMessage(msg);

            if (!"".equals(error)) {
                // The file name is rebuilt from questionId in the same form audioParameters uses,
                // so the log names the file that failed.
                error += " : audio_" + questionId + ".wav";
                Log.d("WavRecorder", "Error : " + error);
            }
        }
    };
    public MediaPlayer mediaPlayer;

    /**
     * Countdown tick run on timerThread about once a second. The remaining time is testTime minus
     * whole elapsed seconds: with testTime 45 and 12 700 ms elapsed, 12700/1000 is 12, so 33
     * remains and "00:33" is shown.
     */
    public Runnable timerRunnable = new Runnable() {
        public void run() {
            try {
                if (!isAdded()) {
                    pauseTestTimer();
                    return;
                }
                long currentTime = Calendar.getInstance().getTimeInMillis();
                int timePassed = (int) (currentTime - timerStartTime);
                int currentTimeInSec = testTime - timePassed / 1000;
                Log.i("TestTime", "mTestTime = " + testTime);
                // Checking for zero or below also catches a tick that arrives late, after the time
                // is already past.
                if (currentTimeInSec <= 0) {

                    // Quitting the looper ends the thread; nulling the handler lets pauseTestTimer
                    // and startTimerThread see that no countdown is running.
                    if (timerHandler != null) {
                        timerHandler.removeCallbacks(timerRunnable);
                        timerHandler.getLooper().quit();
                        timerHandler = null;
                    }

                    // The amplitude thread is stopped here too, so the circles stop reacting
                    // before the stop animation resets them.
                    if (ringHandler != null) {
                        ringHandler.removeCallbacks(amplitudePollRunnable);
                        ringHandler.getLooper().quit();
                        ringHandler = null;
                    }

                    final String time = String.format("%02d", 0) + ":" + String.format("%02d", 0);

                    if (!isAdded()) {
                        return;
                    }

                    // Views may only be changed on the UI thread, so the final 00:00 display and
                    // the stop animation are posted there.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (vibrator != null) {
                                vibrator.cancel();
                            }
                            micLayout.clearAnimation();
                            recordingTimerText.setText(time);
                            animateRecordingStop();
                        }
                    });
                    return;
                } else {
                    // The next tick is queued before the display work, so the countdown keeps
                    // going even if the code below throws.
                    timerHandler.postDelayed(timerRunnable, 1000);
                }

                // The hours are dropped before splitting: 3725 seconds gives 125, shown as
                // "02:05".
                int timeInSec = currentTimeInSec % 3600;
                int minutes = timeInSec / 60;
                int seconds = timeInSec % 60;

                Log.i("TestTime", "seconds = " + seconds);

                final String s = String.format("%02d", minutes) + ":"
                        + String.format("%02d", seconds);

                // update UI in UI thread
                if (!isAdded()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Tests the total remaining time.
                        if (currentTimeInSec <= 3) {
                            if (!isAdded()) {
                                return;
                            }

                            // Every tick at 3 seconds or less sets the text red again and starts a
                            // new infinite 200 ms fade blink that replaces the previous one.
                            recordingTimerText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_red));
                            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                            anim.setDuration(200); //You can manage the time of the blink with this parameter
                            anim.setRepeatCount(Animation.INFINITE);
                            anim.setRepeatMode(Animation.REVERSE);

                            recordingTimerText.startAnimation(anim);
                        }
                        recordingTimerText.setText(s);
                    }
                });
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    t.printStackTrace();
                }
            }
        }
    };

    /**
     * Ends a recording on screen: resets and hides the level circles, stops the recorder through
     * resetRecordingState, vibrates, and after 200 ms slides the timer strip out while shrinking
     * and moving the mic back to its resting spot. It is reached from touch release, cancel, a
     * leftward slide and the countdown reaching zero.
     */
    public final void animateRecordingStop() {
        // onRmsChanged sets the scale directly on the views rather than through an animation, so
        // clearAnimation alone would leave them enlarged.
        outerCircle.setScaleX(1.0f);
        outerCircle.setScaleY(1.0f);
        innerCircle.setScaleX(1.0f);
        innerCircle.setScaleY(1.0f);
        outerCircle.clearAnimation();
        innerCircle.clearAnimation();
        outerCircle.setVisibility(View.GONE);
        innerCircle.setVisibility(View.GONE);
        // resetRecordingState calls stopTimer, so the upload or retry decision is made here,
        // before the closing animation runs.
        resetRecordingState();
        micRedView.clearAnimation();
        waveView.clearAnimation();
        micLayout.clearAnimation();
        if (!isAdded()) {
            pauseTestTimer();
            return;
        }
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);

        AlphaAnimation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
        animationAlpha.setDuration(200);

        animationAlpha.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        ScaleAnimation animationScale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(100);

        animationScale.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        // The 200 ms delay matches the one in startRecordingUi, so the strip and mic animations
        // run in the same order as when a recording starts.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The strip would slide in from one of its own widths to the right, but its
                // container is hidden at the start of the slide, so it disappears at once.
                final TranslateAnimation animationTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, (float) 1.0, Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                animationTranslate.setDuration(200);
                animationTranslate.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        recordingLayoutContainer.setVisibility(View.GONE);
                        recordingLayout.setVisibility(View.GONE);
                    }
                });

                // Shrinks the mic from 1.5 back to 1.0, the reverse of the growth in
                // startRecordingUi; fillAfter keeps the end state until the margins are set.
                ScaleAnimation animationStripScale = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                animationStripScale.setDuration(200);
                animationStripScale.setFillAfter(true);

                animationStripScale.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micLayout.getLayoutParams();
                // Shifts the mic right by its current right margin less 5 dp: at density 2 with
                // rightMargin 30 px it moves 20 px, which is where the 10 px margin set on
                // animation end puts it.
                final TranslateAnimation animation1 = new TranslateAnimation(0.0f, params.rightMargin - density * 5.0f, 0.0f, 0.0f);
                animation1.setFillAfter(true);
                animation1.setDuration(200);
                animation1.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        // Writing the end position into the layout params keeps the mic in place
                        // after clearAnimation drops the translation; the circles get the same 5
                        // dp right margin so they stay aligned with it.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) micLayout.getLayoutParams();
                        lp.rightMargin = (int) (density * 5.0f);
                        lp.topMargin = (int) (density * 5.0f);

                        micLayout.requestLayout();

                        micLayout.clearAnimation();

                        FrameLayout.LayoutParams circleLayoutParams = (FrameLayout.LayoutParams) outerCircle.getLayoutParams();
                        circleLayoutParams.rightMargin = (int) (density * 5.0f);
                        outerCircle.requestLayout();

                        FrameLayout.LayoutParams whiteCircle6LayoutParams = (FrameLayout.LayoutParams) innerCircle.getLayoutParams();
                        whiteCircle6LayoutParams.rightMargin = (int) (density * 5.0f);
                        innerCircle.requestLayout();
                    }
                });
                // The true argument makes both child animations share the overshoot interpolator
                // set on the set.
                AnimationSet animationSet2 = new AnimationSet(true);
                animationSet2.setInterpolator(new OvershootInterpolator());
                animationSet2.addAnimation(animationStripScale);
                animationSet2.addAnimation(animation1);

                recordingLayoutContainer.startAnimation(animationTranslate);
                micLayout.startAnimation(animationSet2);
            }
        }, 200);
    }


    /**
     * Level poll: first posted on ringThread, it hops to the UI thread to read the recorder and
     * scale the circles, then reposts itself every 50 ms while isRecording is true and ringHandler
     * exists. Clearing isRecording in resetRecordingState or nulling ringHandler in pauseTestTimer
     * ends the loop.
     */
    public Runnable amplitudePollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                pauseTestTimer();
                return;
            }
            elapsedMillis += 50;
            if (!isAdded()) {
                pauseTestTimer();
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no recorder, no repost is made, so polling ends until
                    // startAmplitudeThread runs again.
                    if (recorder != null) {
                        long rms = recorder.getAmplitude();
                        onRmsChanged(rms);
                        if (isRecording) {

                            if (ringHandler != null) {
                                ringHandler.postDelayed(amplitudePollRunnable, 50);
                            }
                        }
                    }
                }
            });
        }
    };
    public MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer arg0, int percent) {
            Log.i("AudioOnline", "onBufferingUpdate");
        }
    };
    /**
     * Starts playback when the player reports that it is prepared.
     */
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.i("AudioOnline", "onPrepared");
            mediaPlayer.start();
        }
    };
    /**
     * When the stored audio finishes, the mic is enabled in the same way as after text-to-speech.
     */
    public MediaPlayer.OnCompletionListener playerCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.i("AudioOnline", "onCompletion");
            enableControlsAfterPlayback();
        }

    };
    /**
     * Set only when pausePlayback actually paused a playing player, so onResume restarts nothing
     * else.
     */
    public boolean resumePlayback = false;
    /**
     * Text-to-speech completion uses the same enabling path as file playback; onError does
     * nothing, so the controls keep their disabled state.
     */
    public CAUtteranceProgressListener ttsProgressListener = new CAUtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            enableControlsAfterPlayback();
        }

        @Override
        public void onError(String utteranceId) {

        }

    };

    /**
     * Called from player and speech callbacks that may run off the UI thread, so it hops to the UI
     * thread and waits 700 ms. It then pulses the mic, dims and disables the listen icon, and
     * enables the mic and hint, undoing what updateRecordingState did for types 2 to 4.
     */
    public final void enableControlsAfterPlayback() {
        if (!isAdded()) {
            pauseTestTimer();
            return;
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isAdded()) {
                            pauseTestTimer();
                            return;
                        }
                        if (!isAdded()) {
                            pauseTestTimer();
                            return;
                        }

                        if (!isAdded()) {
                            pauseTestTimer();
                            return;
                        }

                        if (!isAdded()) {
                            pauseTestTimer();
                            return;
                        }
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
                        animation.setDuration(500);
                        micLayout.startAnimation(animation);

                        listenIconLayout.clearAnimation();
                        listenIconLayout.setAlpha(0.5f);
                        listenIconLayout.setEnabled(false);

                        secondHintText.setEnabled(true);
                        secondHintText.setAlpha(1f);
                        micLayout.setEnabled(true);
                        micLayout.setAlpha(1f);

                        if (!isAdded()) {
                            pauseTestTimer();
                        }
                    }
                }, 700);
            }
        });
    }

    /**
     * Creates the sound player and an empty id table; playSound only plays names that are later
     * put into soundIds.
     */
    public final void initSoundPlayer() {
        if (!isAdded()) {
            pauseTestTimer();
            return;
        }
        soundPlayer = new CASoundPlayer(getActivity(), 2);

        soundIds = new Bundle();
    }

    /**
     * An unknown sound name is not an error for the caller; in debug mode a stack trace is
     * printed, and otherwise nothing happens.
     */
    public void playSound(String soundName) {
        if (soundIds.containsKey(soundName)) {
            soundPlayer.play(soundIds.getInt(soundName));
        } else {
            if (CAUtility.isDebugModeOn) {
                String message = "Sound-id '" + soundName + "' doesn't exists.";
                CAUtility.printStackTrace(new Exception(message));
            }
        }
    }

    /**
     * Exceptions from a player in an invalid state are swallowed, and the resume flag is set only
     * when something was playing.
     */
    public final void pausePlayback() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                resumePlayback = true;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the first screen for the question type on the UI thread. Type 1 shows the text, hides
     * the listen icon and pulses the mic. Types 2, 3 and 4 disable the mic until the prompt has
     * played, either from a stored file or through text-to-speech. Any other type leaves the
     * layout unchanged.
     */
    public final void updateRecordingState() {
        if (!isAdded()) {
            pauseTestTimer();
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (testType == 1) {
                    if (!isAdded()) {
                        pauseTestTimer();
                        return;
                    }
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
                    animation.setDuration(500);
                    micLayout.startAnimation(animation);

                    questionText.setVisibility(View.VISIBLE);
                    questionText.setText(content);

                    listenIconLayout.setVisibility(View.GONE);

                    if (!isAdded()) {
                        return;
                    }

                } else if (testType == 2 || testType == 3 || testType == 4) {
                    listenIconLayout.setAlpha(1f);
                    listenIconLayout.setEnabled(true);

                    secondHintText.setEnabled(false);
                    secondHintText.setAlpha(0.5f);
                    micLayout.setEnabled(false);
                    micLayout.setAlpha(0.5f);

                    if (!isAdded()) {
                        pauseTestTimer();
                        return;
                    }
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
                    animation.setDuration(500);
                    listenIconLayout.startAnimation(animation);

                    String path = "";
                    // The text "null" is treated the same as a missing name.
                    if (fileName != null && !"null".equals(fileName) && !fileName.isEmpty()) {

                        if (!isAdded()) {
                            return;
                        }

                        // A path is used only if the file exists under filesDir/testData;
                        // otherwise it stays empty and speech is used.
                        File file = new File(getActivity().getFilesDir() + "/testData/" + fileName);
                        if (file.exists()) {
                            path = file.getAbsolutePath();
                        }
                    }

                    if (path == null || "null".equals(path) || path.isEmpty()) {
                        // The listener is registered before speaking so that onDone re-enables the
                        // mic; speech starts 500 ms later.
                        CATTSUtility.setOnUtteranceProgressListener(ttsProgressListener);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CATTSUtility.speakLearningLanguageWord(content);
                            }
                        }, 500);

                    } else {
                        // The file is prepared synchronously before the listeners are attached,
                        // then the music stream is raised to its maximum with flag 0, which shows
                        // no volume UI.
                        mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(path);
                            mediaPlayer.prepare();

                            mediaPlayer.setOnCompletionListener(playerCompletionListener);
                            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
                            mediaPlayer.setOnPreparedListener(preparedListener);

                            if (!isAdded()) {
                                return;
                            }
                            AudioManager audioManager =
                                    (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC,
                                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                                    0);


                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setVisibility(boolean visible) {

    }

    public final void startAmplitude() {
        startAmplitudeThread();
    }

    /**
     * Starts a recording from ACTION_DOWN: stores the start time, shows the full countdown, starts
     * the recorder and vibrates. After 200 ms, if the press is still held, it slides the timer
     * strip in, starting the countdown thread when the slide begins, and grows the mic to 1.5.
     */
    public final void startRecordingUi() {
        recordStartTime = System.currentTimeMillis();
        // Shows testTime as minutes and seconds, e.g. 45 gives "00:45".
        String time = String.format("%02d", (testTime % 3600) / 60) + ":"
                + String.format("%02d", testTime % 60);
        recordingTimerText.setText(time);
        recordingLayout.clearAnimation();
        recordingLayoutContainer.clearAnimation();
        // The strip's inner layout is shown now, but its container stays hidden until the slide-in
        // animation starts.
        recordingLayout.setVisibility(View.VISIBLE);
        recordingLayoutContainer.setVisibility(View.GONE);
        secondHintText.setVisibility(View.GONE);

        AlphaAnimation animationAlpha = new AlphaAnimation(1.0f, 0.0f);
        animationAlpha.setDuration(200);

        animationAlpha.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, (float) 1.0, ScaleAnimation.RELATIVE_TO_SELF, (float) 0.5);
        animationScale.setDuration(100);

        animationScale.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        // A recorder failure is printed only in debug mode, so the UI continues as if recording
        // had started.
        try {
            startRecording();
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }

        if (!isAdded()) {
            pauseTestTimer();
            return;
        }

        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
        micLayout.clearAnimation();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // A release within 200 ms has already cleared isRecording in resetRecordingState,
                // so neither the strip nor the countdown appears.
                if (!isRecording) {
                    return;
                }
                final TranslateAnimation animationTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, (float) 1.0, Animation.RELATIVE_TO_SELF, (float) 0.0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                animationTranslate.setDuration(200);
                animationTranslate.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        recordingLayoutContainer.setVisibility(View.VISIBLE);
                        // The countdown starts with the slide, so timerStartTime is about 200 ms
                        // after recordStartTime.
                        startTimerThread();
                    }
                });

                ScaleAnimation animationStripScale = new ScaleAnimation(1, (float) 1.5, 1f, (float) 1.5, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                animationStripScale.setInterpolator(new OvershootInterpolator(1));
                animationStripScale.setDuration(200);
                animationStripScale.setFillAfter(true);

                recordingLayoutContainer.startAnimation(animationTranslate);
                micLayout.startAnimation(animationStripScale);
            }
        }, 200);
    }

    /**
     * Shows the level circles, prepares the output file, starts the level poll and the recorder,
     * then loops the wave slide and the red mic fade. If the new recorder already reports that it
     * is recording, the attempt is marked rejected, the warning is shown and it is stopped at
     * once.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void startRecording() {
        micLayout.clearAnimation();
        outerCircle.setVisibility(View.VISIBLE);
        innerCircle.setVisibility(View.VISIBLE);

        audioParameters();

        try {
            startAmplitude();
            // isRecording must be true before the first poll reaches the UI thread, or the poll
            // would not repost itself.
            isRecording = true;
            recorder = new WavAudioRecorder(audioPath, 16000);

            if (!recorder.isRecording()) {
                recorder.start();
                // The error handler is attached only after start, so errors raised during start
                // are not reported to recorderHandler.
                recorder.setHandle(recorderHandler);
            } else {
                try {
                    isRecordingFinished = true;
                    warningImage.setVisibility(View.VISIBLE);
                    recorder.stop();
                    stopTimer();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // The wave slides from one parent width to the right back to its place every 1500 ms,
        // forever, after a 300 ms offset; animateRecordingStop clears it.
        TranslateAnimation translateWaveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1f, Animation.RELATIVE_TO_PARENT, +0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        translateWaveAnimation.setDuration(1500);
        translateWaveAnimation.setStartTime(1000);
        translateWaveAnimation.setStartOffset(300);
        translateWaveAnimation.setRepeatCount(Animation.INFINITE);

        waveView.startAnimation(translateWaveAnimation);

        // The red mic fades in over 500 ms after a 500 ms offset and repeats until
        // animateRecordingStop clears it.
        AlphaAnimation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
        animationAlpha.setDuration(500);
        animationAlpha.setFillAfter(true);
        animationAlpha.setStartOffset(500);
        animationAlpha.setStartTime(1000);
        animationAlpha.setRepeatCount(Animation.INFINITE);

        micRedView.startAnimation(animationAlpha);
    }

    /**
     * Builds the output path and makes sure its folder exists, then replaces any earlier file with
     * an empty one so a retake starts clean. For questionId 17 with no TEST_ID preference stored,
     * the path ends in /AudioTest/audio_17.wav. If the fragment is detached, audioPath keeps its
     * previous value.
     */
    public void audioParameters() {
        String fileName = "audio_" + questionId + ".wav";
        if (!isAdded()) {
            return;
        }
        audioPath = getActivity().getFilesDir() + "/" + Preferences.get(getActivity(), "TEST_ID", "AudioTest") + "/";
        File file = new File(audioPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        audioPath += fileName;


        File f = new File(audioPath);
        if (f.exists()) {
            f.delete();
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the views, measures the screen in dp, reads the question arguments, attaches the mic
     * touch handling, positions the circles after the first layout and applies the type's first
     * screen. When arguments exist, "content" must be non-null, and audioCompletionListener must
     * be set for any index other than 0.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater localInflater = LayoutInflater.from(container.getContext());
        View view = localInflater.inflate(R.layout.audiotest_layout, container, false);
        sampleWmView = (TextView) view.findViewById(R.id.sampleWM);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rootView);
        warningImage = (ImageView) view.findViewById(R.id.warningMessage);
        outerCircle = view.findViewById(R.id.whiteCircle5);
        innerCircle = view.findViewById(R.id.whiteCircle6);
        listenIconLayout = (RelativeLayout) view.findViewById(R.id.listenIconLayout);
        hintText = (TextView) view.findViewById(R.id.hintText);
        listenCountText = (TextView) view.findViewById(R.id.listenCount);
        secondHintText = (TextView) view.findViewById(R.id.hintText1);
        micText = (TextView) view.findViewById(R.id.mic_text);
        recordingLayout = (View) view.findViewById(R.id.recording_layout);
        recordingLayoutContainer = (View) view.findViewById(R.id.recording_layout_container);
        recordingTimerText = (TextView) view.findViewById(R.id.recording_timer_text);
        waveView = (View) view.findViewById(R.id.wave);
        micRedView = (View) view.findViewById(R.id.mic_red);
        imageView = (ImageView) view.findViewById(R.id.image);
        micLayout = (RelativeLayout) view.findViewById(R.id.micLayout);
        questionText = (TextView) view.findViewById(R.id.questionTextView);


        density = getResources().getDisplayMetrics().density;
        if (!isAdded()) {
            pauseTestTimer();
            return view;
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Pixels divided by density give dp: 1080 px wide at density 3 gives 360 dp.
        screenHeightDp = displayMetrics.heightPixels / density;
        screenWidthDp = displayMetrics.widthPixels / density;

        maxAmplitude = 32762;
        isInitialState = true;
        isStopped = false;

        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey("isSampleTest")) {
                isSampleTest = args.getBoolean("isSampleTest");
                if (isSampleTest) {
                    sampleWmView.setVisibility(View.VISIBLE);
                } else {
                    sampleWmView.setVisibility(View.GONE);
                }
            }
            content = args.getString("content");

            Log.i("AudioTestDemo", "contentString = " + content);

            // Each U+FFFD replacement character becomes an apostrophe, and the ignore tags are
            // removed while the text between them is kept.
            content = content.replaceAll("\ufffd", "'");
            content = content.replace("<ignore>", "").replace("</ignore>", "");

            Log.i("AudioTestDemo", "contentString = " + content);

            json = args.getString("json");
            testType = args.getInt("type");
            questionIndex = args.getInt("index");

            // Index 0 sends no progress update.
            if (questionIndex == 0) {
                isFirstIndex = true;
            } else {
                audioCompletionListener.updateTestProgress(questionIndex);
                isFirstIndex = false;
            }

            Log.d("SampleScreen", Boolean.toString(isFirstIndex));

            questionId = args.getString("questionId");
            testTime = args.getInt("time");
            if (args.containsKey("fileName")) {
                fileName = args.getString("fileName");
            }

            String section = "";
            if (args.containsKey("section")) {
                section = args.getString("section");
            }

            HashMap<String, String> eventValue = new HashMap<String, String>();
            eventValue.put("Section", section);
            eventValue.put("QuestionNo", String.valueOf(questionIndex + 1));
        }

        initSoundPlayer();

        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startRecordingUi();
            }

        };

        micLayout.setClickable(true);
        // DOWN starts recording, UP and CANCEL stop it, and a move of at least a third of the
        // screen width to the left stops it as well. Every event returns true, so the button keeps
        // receiving the gesture through to UP.
        micLayout.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                micLayout.clearAnimation();
                if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    micLayout.getParent().requestDisallowInterceptTouchEvent(false);
                    animateRecordingStop();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    micLayout.getParent().requestDisallowInterceptTouchEvent(false);
                    animateRecordingStop();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isRecordingFinished = false;
                    warningImage.setVisibility(View.GONE);
                    // Stops parent views such as a pager from intercepting the gesture while the
                    // button is held; UP and CANCEL give that control back.
                    micLayout.getParent().requestDisallowInterceptTouchEvent(true);
                    downX = motionEvent.getRawX();
                    startRecordingUi();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    float currentX = motionEvent.getRawX();
                    float delta = downX - currentX;
                    // screenWidthDp times density converts back to pixels, so at 1080 px the press
                    // must slide at least 360 px to the left.
                    if (delta >= screenWidthDp*density/3) {
                        animateRecordingStop();
                        return true;
                    }
                }
                return true;
            }
        });
        // position the circles once the root layout has its height
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutHeight = rootLayout.getHeight();
                System.out.println("layoutHeight: "+layoutHeight);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) outerCircle.getLayoutParams();
                // The circles sit 140 dp above the bottom of the root and 85 dp from the right
                // edge: with a 1600 px height, 360 dp width and density 2, topMargin is 1320 px
                // and leftMargin 550 px.
                layoutParams.topMargin = (int) (layoutHeight - density*(40+100));
                layoutParams.leftMargin = (int) ((screenWidthDp - 80 - 5)*density);
                outerCircle.setLayoutParams(layoutParams);

                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) innerCircle.getLayoutParams();
                layoutParams1.topMargin = (int) (layoutHeight - density*(40+100));
                layoutParams1.leftMargin= (int) ((screenWidthDp - 80 - 5)*density);
                innerCircle.setLayoutParams(layoutParams1);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    // Removing the listener after the first pass keeps the circles from being
                    // moved back on later layouts; below API 16 it stays registered and runs on
                    // every layout.
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Clears any pending resume before the prompt is played, so onResume cannot replay it.
        resumePlayback = false;
        updateRecordingState();
        return view;
    }

    /**
     * If the activity lacks either interface the cast error is swallowed; a failure on the second
     * cast leaves audioCompletionListener set but buttonStateListener null.
     */
    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            audioCompletionListener = (AudioCompletionListener) activity;
            buttonStateListener = (ButtonStateListener) activity;
        } catch (ClassCastException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Releases the sound player, stops and releases the media player, then quits both worker
     * threads and stops speech.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (vibrator != null) {
            vibrator.cancel();
        }

        try {
            soundPlayer.release();
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        pauseTestTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    public void pageScrollStateChanged() {

    }


    /**
     * Replays the prompt from the beginning only when pausePlayback had interrupted it.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (resumePlayback) {
                resumePlayback = false;
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales the outer circle from 1.0 and the inner from 1.5 by amplitude over maxAmplitude: an
     * amplitude of 16381 gives 0.5, so the scales become 1.5 and 2.0.
     */
    public void onRmsChanged(long rmsdB) {
        float scale = (float) rmsdB / maxAmplitude;

        outerCircle.setScaleX(1.0f + scale);
        outerCircle.setScaleY(1.0f + scale);
        innerCircle.setScaleX(1.5f + scale);
        innerCircle.setScaleY(1.5f + scale);
    }


    /**
     * Leaving the screen mid-press stops the recorder and goes through stopTimer's decision, and
     * any prompt that is playing is paused.
     */
    @Override
    public void onStop() {
        super.onStop();
        resetRecordingState();
        pausePlayback();
    }

    /**
     * Stops both worker threads and any speech; a second call finds both handlers null and only
     * stops speech again.
     */
    public void pauseTestTimer() {

        if (ringHandler != null) {
            ringHandler.removeCallbacks(amplitudePollRunnable);
            ringHandler.getLooper().quit();
            ringHandler = null;
        }

        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.getLooper().quit();
            timerHandler = null;
        }
        CATTSUtility.stopSpeakingLearningLanguageWords();
    }

    /**
     * Stops the timers and, on the UI thread, picks the outcome. An accepted answer is uploaded
     * and the next question loaded 800 ms later, or on question 0 the continue button is enabled.
     * A rejected answer pulses the mic and shows the hint again after 500 ms.
     */
    public void stopTimer() {
        try {
            pauseTestTimer();

            if (!isAdded()) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (vibrator != null) {
                        vibrator.cancel();
                    }

                    if (!isAdded()) {
                        return;
                    }

                    // isRecordingFinished must be set before this runs, which is why
                    // resetRecordingState checks the press length before stopping the recorder.
                    if (!isRecordingFinished) {
                        if (!isFirstIndex) {
                            audioCompletionListener.uploadAudio(questionId, json, "" + testType);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    audioCompletionListener.loadNext();
                                }
                            }, 800);
                        } else {
                            buttonStateListener.enableContinueButton();
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
                                animation.setDuration(500);
                                micLayout.startAnimation(animation);

                                secondHintText.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running countdown with a new thread. timerStartTime is set before the first
     * post, so the first tick shows the full testTime.
     */
    public final void startTimerThread() {
        timerStartTime = System.currentTimeMillis();
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.getLooper().quit();
            timerHandler = null;
        }

        timerThread = new HandlerThread("testTimeHandlerThread");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper());
        timerHandler.post(timerRunnable);
    }

    /**
     * Each call starts a new thread and overwrites ringHandler, so earlier threads are only ended
     * if they were quit before this call.
     */
    public final void startAmplitudeThread() {
        ringThread = new HandlerThread("ringHandlerThread");
        ringThread.start();
        ringHandler = new Handler(ringThread.getLooper());
        ringHandler.post(amplitudePollRunnable);
    }

    /**
     * Ends the recording state: flags a short press, hides the circles, clears isRecording so the
     * level poll stops, then stops the recorder and runs stopTimer. It is also called from onStop,
     * so it must handle the case where no recording is running.
     */
    public final void resetRecordingState() {

        // a press shorter than half a second counts as a failed recording
        if (System.currentTimeMillis() - recordStartTime < 500) {
            isRecordingFinished = true;
            warningImage.setVisibility(View.VISIBLE);
        }

        outerCircle.setVisibility(View.GONE);
        innerCircle.setVisibility(View.GONE);
        micText.setText("Recorded");

        // reset state variables

        isStopped = false;
        isRecording = false;

        if (recorder != null) {
            try {
                recorder.stop();
                stopTimer();
                // Nulling the recorder makes later calls skip the stop; if stop throws, the
                // recorder stays set and stopTimer is not reached.
                recorder = null;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Implemented by the hosting activity: uploadAudio receives the question id, its JSON and the
     * type as a string, loadNext follows 800 ms later, and updateTestProgress receives the
     * question index for every question except index 0.
     */
    public interface AudioCompletionListener {
        public void uploadAudio(String questionId, String json, String testType);

        public void loadNext();

        public void updateTestProgress(int progress);
    }
}
