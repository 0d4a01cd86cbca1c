/*
 * Runs one timed spoken-answer question: a countdown, then either recording at once (type 1) or a
 * prompt first (types 2 to 4), then recording from the microphone for time seconds while a ring
 * and a level bar show progress. onResume starts startDelayRunnable on the main thread; at zero it
 * either calls startRecording or plays or speaks the prompt, whose completion leads through
 * onPromptFinished to startRecording. startRecording prepares the recorder and starts two
 * HandlerThreads: ringRunnable every 50 ms and testTimeRunnable every second, which at zero stops
 * recording and hands off to the host activity. startMillis is shared by the countdown and the
 * answer clock, and pauseTestTimer tears down every handler, the recorder, speech, vibration and
 * both threads.
 */
package com.SyleNex.settings.test;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.tts.CAUtteranceProgressListener;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * The host activity is expected to implement both AudioCompletionListener and ButtonStateListener;
 * onAttach casts it to each, and every hand-off at the end of a question goes through those two
 * fields.
 */
public class CAAudioTestFragment extends CAFragment{
    public RelativeLayout micLayout;
    public ImageView micImage;
    public TextView micText;
    public AudioCompletionListener audioCompletionListener;
    public ButtonStateListener buttonStateListener;
    public TextView contentText;
    /**
     * Static, so one path is shared by every instance; audioParameters rebuilds it before each
     * recording from the current questionId.
     */
    public static String outputFilePath;
    public MediaRecorder recorder = null;
    public Handler testTimeHandler;
    public String content;
    public int type;
    public CASoundPlayer soundPlayer;
    public Bundle soundIds;
    /**
     * Length of the on-screen countdown before each question; onResume shows it and
     * startDelayRunnable counts down from it.
     */
    public int startDelaySeconds = 3;
    public Handler startDelayHandler;
    public TextView startDelayText;
    /**
     * Reused by two timers: startInitialTimer sets it for the countdown, then it is reset right
     * before startRecording so testTimeRunnable measures answer time from the start of recording.
     */
    public long startMillis;
    /**
     * Answer length in seconds from the arguments; the ring's maximum is time * 1000 so its
     * progress is in milliseconds.
     */
    public int time;
    public ProgressBar processingRing;
    public Handler ringHandler;
    /**
     * Advanced in fixed 50 ms steps by ringRunnable rather than read from the clock, so the ring
     * follows tick count; startRingTimer resets it to 0.
     */
    public int ringElapsedMillis = 0 ;
    public String questionId;
    public RelativeLayout continueButton;
    public int index;
    public LinearLayout rmsLevel;
    public float density;
    public float amplitudeScale;
    public RelativeLayout mainLayout;
    public RelativeLayout listenButton;
    public RelativeLayout circleLayout;
    public Vibrator vibrator;
    public HandlerThread ringHandlerThread;
    public HandlerThread testTimeHandlerThread;
    public LinearLayout footerShadow;
    public String fileName = "";
    /**
     * True only for index 0; at the end of its time the continue button is enabled instead of
     * uploading and loading the next question.
     */
    public boolean isFirstQuestion = false;
    /**
     * Counts answer-clock ticks; every second tick the collected levels are checked and the
     * counter goes back to 0.
     */
    public int continueCounter = 0;
    /**
     * Filled by onRmsChanged on the main thread and read and cleared by testTimeRunnable on its
     * own thread, so both sides lock on the list itself; startRecording replaces it with a new
     * list for each recording.
     */
    public ArrayList <Integer> rmsValues;
    public boolean isSampleTest = false;

    public MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
            Log.i("AudioOnline","onBufferingUpdate");
        }
    };
    /**
     * Starts the field mediaPlayer, not the player passed in.
     */
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.i("AudioOnline","onPrepared");
            mediaPlayer.start();
        }
    };
    /**
     * The end of the downloaded prompt moves the question into its recording phase.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.i("AudioOnline","onCompletion");
            onPromptFinished();
        }
    };
    /**
     * Same hand-off as completionListener, for the spoken prompt when no local audio file is
     * found.
     */
    public CAUtteranceProgressListener utteranceListener = new CAUtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            onPromptFinished();
        }

        @Override
        public void onError(String s) {

        }
    };

    public MediaPlayer mediaPlayer;

    /**
     * Runs on ringHandlerThread. It reposts itself before doing its work, so stopping it needs
     * both removeCallbacks and a null ringHandler, which the check below sees on the next run.
     */
    public Runnable ringRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                pauseTestTimer();
                return;
            }
            Handler handler = ringHandler;
            if (handler == null) {
                return;
            }
            // Reposting first keeps the 50 ms cadence even if the UI work posted below is slow.
            handler.postDelayed(ringRunnable, 50);
            ringElapsedMillis += 50;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Three seconds left: turn the ring red, blink the mic and vibrate
                    if(time * 1000 - ringElapsedMillis == 3000){
                        if (!isAdded()) {
                            return;
                        }
                        processingRing.setProgressDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.red_ring));
                        if (!isAdded()) {
                            return;
                        }
                        micText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_red));

                        if (!isAdded()) {
                            return;
                        }
                        micImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_red));
                        Animation anim = new AlphaAnimation(1.0f, 0.0f);
                        anim.setDuration(200); //You can manage the time of the blink with this parameter
                        anim.setRepeatCount(Animation.INFINITE);
                        anim.setRepeatMode(Animation.REVERSE);
                        micImage.startAnimation(anim);
                        if (!isAdded()) {
                            return;
                        }
                        // Android reads the pattern as alternating off and on times starting with
                        // off: 0 ms wait, 100 ms on, 200 ms off, 300 ms on, 400 ms off.
                        long[] pattern = {0, 100, 200, 300, 400};
                        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

                        // Repeat index 0 loops the pattern until vibrator.cancel() at the end of
                        // answer time, in pauseTestTimer, in onDestroyView or in onDestroy.
                        vibrator.vibrate(pattern, 0);
                        if (!isAdded()) {
                            return;
                        }
                    }
                    // Progress in milliseconds against the maximum of time * 1000 set when
                    // recording starts.
                    processingRing.setProgress(ringElapsedMillis);
                    if(recorder != null) {
                        // getMaxAmplitude returns the peak since its previous call, so each 50 ms
                        // tick gets the peak of that interval.
                        long amplitude = recorder.getMaxAmplitude();

                        onRmsChanged(amplitude);
                    }
                }
            });
        }
    };

    /**
     * Runs once a second on testTimeHandlerThread to update the mm:ss clock, watch for silence and
     * end the question when time runs out.
     */
    public Runnable testTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // The whole body is guarded, so any failure on the worker thread ends only this run
            // and is logged in debug mode.
            try {
                if (!isAdded()) {
                    pauseTestTimer();
                    return;
                }
                // Example: time = 45 and 12300 ms elapsed gives 45 - 12 = 33 seconds remaining;
                // integer division drops the partial second.
                int elapsedMillis = (int) (Calendar.getInstance().getTimeInMillis() - startMillis);
                int secondsRemaining = time - elapsedMillis / 1000;

                // Time is up: stop both timers, fill the ring and finish the question on the main
                // thread.
                if (secondsRemaining <= 0) {
                    if (testTimeHandler != null) {
                        testTimeHandler.removeCallbacks(testTimeRunnable);
                        testTimeHandler = null;
                    }

                    if (ringHandler != null) {
                        ringHandler.removeCallbacks(ringRunnable);
                        ringHandler = null;
                        processingRing.setProgress(time * 1000);
                    }
                    // Shows the clock as 00:00 at the end.
                    final String text = String.format("%02d", 0) + ":" + String.format("%02d", 0);
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (vibrator != null) {
                                vibrator.cancel();
                            }
                            micImage.clearAnimation();
                            micText.setText(text);
                            stopRecording();
                            if (!isAdded()) {
                                pauseTestTimer();
                                return;
                            }
                            // Later questions upload their recording and advance after one second;
                            // the first question waits for the user to press continue.
                            if  (!isFirstQuestion) {
                                audioCompletionListener.uploadAudio(questionId);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()){
                                            pauseTestTimer();
                                            return;
                                        }
                                        audioCompletionListener.loadNext();
                                    }
                                }, 1000);
                            } else {
                                buttonStateListener.enableContinueButton();
                            }
                        }
                    });
                } else {
                    // Reposting before the rest of the work keeps the one-second cadence.
                    testTimeHandler.postDelayed(testTimeRunnable, 1000);
                    // Example: 75 seconds remaining gives minutes = 1 and seconds = 15, shown as
                    // 01:15.
                    int minutes = secondsRemaining % 3600 / 60;
                    int seconds = secondsRemaining % 3600 % 60;
                    Log.i("TestTime", "seconds = " + seconds);
                    // For time under 60, seconds equals secondsRemaining, so only the first tick
                    // (seconds == time) is skipped; with time = 20 the first tick clears the
                    // samples and counting starts on the next one.
                    if (!isFirstQuestion && time >= 8 && seconds < time) {
                        // Offer the continue button when the recent levels stayed low
                        continueCounter++;
                        Log.i("RMSArray", "counterForContinueVisibility = " + continueCounter);
                        // Every two ticks, about 40 samples at 50 ms each, the loudest level
                        // decides. If the list is empty, Collections.max throws and the outer
                        // catch ends this run; the repost already made keeps the clock going.
                        if (continueCounter == 2) {
                            continueCounter = 0;
                            final int max;
                            synchronized (rmsValues) {
                                max = Collections.max(rmsValues);
                                rmsValues.clear();
                            }
                            // Levels are bar heights in pixels; at density 2 the scale is about
                            // 126 amplitude units per pixel, so 60 px is an amplitude of about
                            // 7560.
                            if (max < 60) {
                                if (!isAdded()) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        continueButton.setVisibility(View.VISIBLE);
                                        footerShadow.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    } else {
                        // Outside the silence check the samples are dropped so they don't carry
                        // into a later window.
                        if (rmsValues != null) {
                            synchronized (rmsValues) {
                                rmsValues.clear();
                            }
                        }
                    }
                    final String text = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            micText.setText(text);
                        }
                    });
                }
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    t.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the main-thread Handler created in startInitialTimer and reposts itself each second
     * until the countdown reaches zero.
     */
    public Runnable startDelayRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                pauseTestTimer();
                return;
            }
            // Example: startDelaySeconds = 3 and 1200 ms elapsed gives 3 - 1 = 2 shown on screen.
            int elapsedMillis = (int) (Calendar.getInstance().getTimeInMillis() - startMillis);
            int secondsRemaining = startDelaySeconds - elapsedMillis / 1000;

            if (secondsRemaining <= 0) {
                if (startDelayHandler != null) {
                    startDelayHandler.removeCallbacks(startDelayRunnable);
                    startDelayHandler = null;
                }

                if (!isAdded()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Type 1 records at once; types 2, 3 and 4 play a prompt first. Any other
                        // type does nothing after the countdown.
                        if(type == 1) {
                            playSound("beep");
                            processingRing.setVisibility(View.VISIBLE);
                            processingRing.setMax(time * 1000);
                            processingRing.setProgress(0);
                            startDelayText.setVisibility(View.GONE);
                            micLayout.setVisibility(View.VISIBLE);
                            if (!isAdded()) {
                                return;
                            }
                            circleLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_grey));
                            // Resetting startMillis here makes testTimeRunnable count answer time
                            // from this moment, not from the countdown.
                            startMillis = System.currentTimeMillis();
                            startRecording();
                        } else if (type == 2 || type == 3 || type == 4){
                            if (!isAdded()) {
                                return;
                            }
                            Log.i("AudioOnline", "type = " + type);
                            circleLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_grey));
                            mainLayout.setVisibility(View.GONE);
                            listenButton.setVisibility(View.VISIBLE);
                            // Play the downloaded prompt if present, otherwise speak the content
                            String audioPath = "";
                            // Only the last path segment of fileName is used, looked up under the
                            // app's files directory in HelloEnglish/AudioTest/<TEST_ID>/.
                            if(fileName != null && !("null").equals(fileName) && !fileName.isEmpty()) {
                                String testId = Preferences.get(getActivity(), "TEST_ID", "");
                                File file1 = new File(fileName);
                                String fileName1 = file1.getName();
                                String localPath = getActivity().getFilesDir() + "/HelloEnglish/AudioTest/"
                                        + testId + "/" + fileName1;
                              File file = new File(localPath);
                              if(file.exists()){
                                  audioPath = file.getAbsolutePath();
                              }
                            }
                            // A local copy plays through MediaPlayer; otherwise the content text
                            // is spoken after 500 ms.
                            if(audioPath != null && !("null").equals(audioPath) && !audioPath.isEmpty()) {
                                // Any player left from an earlier prompt is released before a new
                                // one is made.
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                mediaPlayer = new MediaPlayer();
                                try {
                                    mediaPlayer.setDataSource(audioPath);
                                    // prepare() is synchronous, so the file is ready when it
                                    // returns.
                                    mediaPlayer.prepare();
                                    mediaPlayer.setOnCompletionListener(completionListener);
                                    mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
                                    mediaPlayer.setOnPreparedListener(preparedListener);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The listener is registered before speaking so that onDone
                                // reaches onPromptFinished.
                                CATTSUtility.setOnUtteranceProgressListener(utteranceListener);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CATTSUtility.speakLearningLanguageWord(content);
                                    }
                                }, 500);
                            }
                        }
                    }
                });
            } else {
                // The countdown shows a bare number of seconds, such as 2.
                final String text = String.format("%d", secondsRemaining % 3600 % 60);
                if (!isAdded()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startDelayText.setText(text);
                    }
                });
                // Reposting only after the UI update schedules the next tick one second later.
                startDelayHandler.postDelayed(startDelayRunnable, 1000);
            }
        }
    };

    /**
     * Loads the two sounds into soundPlayer and maps their names to the ids returned by load,
     * which playSound looks up.
     */
    public final void loadSounds() {
        if (!isAdded()) {
            return;
        }
        soundPlayer = new CASoundPlayer(getActivity(), 2);

        soundIds = new Bundle();
        soundIds.putInt("beep", soundPlayer.load(R.raw.beep, 1));
        soundIds.putInt("end_sound", soundPlayer.load(R.raw.end_sound, 1));
    }

    /**
     * Called from MediaPlayer or speech callbacks, so the UI work is moved to the main thread.
     * After a 700 ms pause it beeps, swaps the listen button for the mic layout, resets
     * startMillis and starts recording; each isAdded check stops all timers if the fragment has
     * gone.
     */
    public final void onPromptFinished() {
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processingRing.setVisibility(View.VISIBLE);
                if (!isAdded()) {
                    return;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()){
                            pauseTestTimer();
                            return;
                        }
                        playSound("beep");
                        if (!isAdded()){
                            pauseTestTimer();
                            return;
                        }
                        listenButton.setVisibility(View.GONE);
                        if (!isAdded()){
                            pauseTestTimer();
                            return;
                        }
                        mainLayout.setVisibility(View.VISIBLE);
                        if (!isAdded()){
                            pauseTestTimer();
                            return;
                        }
                        contentText.setVisibility(View.GONE);
                        if (!isAdded()){
                            pauseTestTimer();
                            return;
                        }
                        micLayout.setVisibility(View.VISIBLE);
                        if (!isAdded()){
                            pauseTestTimer();
                            return;
                        }
                        startDelayText.setVisibility(View.GONE);

                        if (!isAdded()){
                            pauseTestTimer();
                            return;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startMillis = System.currentTimeMillis();
                                startRecording();
                            }
                        });

                    }
                }, 700);
            }
        });
    }

    /**
     * Clears any pending answer-clock tick, then starts the ring and the clock on fresh threads;
     * startRecording calls this just before recorder.start().
     */
    public final void startTimers() {
        if (testTimeHandler != null) {
            testTimeHandler.removeCallbacks(testTimeRunnable);
            testTimeHandler = null;
        }

        startRingTimer();
        startTestTimer();
    }

    /**
     * Also cancels a countdown already in progress, so calling it again restarts from
     * startDelaySeconds.
     */
    public final void startInitialTimer(){

        // -/ Starting 3.. 2..1.. counter
        startMillis = System.currentTimeMillis();
        if (startDelayHandler != null) {
            startDelayHandler.removeCallbacks(startDelayRunnable);
            startDelayHandler = null;
        }
        startDelayHandler = new Handler();
        startDelayHandler.post(startDelayRunnable);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void startRecording() {
        // A new list per recording keeps levels from an earlier question out of the silence check.
        rmsValues = new ArrayList<Integer>();
        recorder = new MediaRecorder();
        audioParameters();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioChannels(1);
        recorder.setOutputFile(outputFilePath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(48000);
        try {
            recorder.prepare();
        } catch (IOException e) {
            // A recorder that failed to prepare is let go, so the ring reads no level from it and
            // start() below fails; the question runs its time with no recording, and a question
            // with no recording file is not uploaded (TestResultActivity.AudioUploadTask).
            recorder.release();
            recorder = null;
        }
        try {
            // The timers start before start() so the clock and ring run even when start() throws.
            startTimers();
            recorder.start();


        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Quits the previous ring thread and starts a new one with ringElapsedMillis back at 0, so the
     * three-seconds-left tick is recomputed for this recording.
     */
    public final void startRingTimer(){
        ringElapsedMillis = 0;
        if (ringHandlerThread != null) {
            ringHandlerThread.quit();
        }
        ringHandlerThread = new HandlerThread("ringHandlerThread");
        ringHandlerThread.start();
        ringHandler = new Handler(ringHandlerThread.getLooper());
        ringHandler.post(ringRunnable);
    }

    /**
     * Quits the previous clock thread and runs testTimeRunnable on a new one from its first tick.
     */
    public final void startTestTimer(){
        if (testTimeHandlerThread != null) {
            testTimeHandlerThread.quit();
        }
        testTimeHandlerThread = new HandlerThread("testTimeHandlerThread");
        testTimeHandlerThread.start();
        testTimeHandler = new Handler(testTimeHandlerThread.getLooper());
        testTimeHandler.post(testTimeRunnable);
    }

    /**
     * A failed stop still releases the recorder; the exception is only logged in debug
     * mode.
     */
    public final void stopRecording(){
        if (recorder != null) {
            try {
                // MediaRecorder.stop() throws when no valid audio was captured, as when recording
                // stops almost at once; the catch below handles that case.
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * Builds the path <external storage>/AudioTest/audio_<questionId>.mp3, creating the folder if
     * needed, deletes any file left at that path, then attaches info and error listeners to the
     * recorder.
     */
    public void audioParameters() {
         final String fileName = "audio_" + questionId + ".mp3";
        outputFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();

            File directory = new File(outputFilePath, "/AudioTest/");
            if(!directory.exists()){
                // mkdir creates only this one folder level under external storage.
                directory.mkdir();
            }
            outputFilePath = directory.getAbsolutePath();
        outputFilePath += "/"+ fileName;

        final File testFile = new File(outputFilePath);
        if (testFile.exists()) {
            testFile.delete();
        }

        // On reaching a maximum duration, stops recording and ends the question the same way
        // testTimeRunnable does when time runs out.
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                    if (!isAdded()) {
                        pauseTestTimer();
                        return ;
                    }
                    if  (!isFirstQuestion) {
                        audioCompletionListener.uploadAudio(questionId);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    pauseTestTimer();
                                    return ;
                                }
                                audioCompletionListener.loadNext();
                            }
                        }, 1000);
                    } else {
                        buttonStateListener.enableContinueButton();
                    }
                }
            }
        });
        // On a recorder error the recorder is reset and the mic layout is shown enabled, fully
        // opaque and with the green circle.
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                recorder.reset();
                micLayout.setEnabled(true);
                micLayout.setAlpha(1.0f);

                micLayout.setBackgroundResource(R.drawable.circle_green);

            }
        });
    }

    /**
     * Implemented by the host activity: loadNext moves to the next question, updateTestProgress
     * gets the question index and uploadAudio gets the questionId whose file is to be sent.
     */
    public interface AudioCompletionListener{
        void loadNext();

        void updateTestProgress(int index);

        void uploadAudio(String questionId);
    }


    /**
     * If the activity lacks an interface the cast throws and the exception is only logged in debug
     * mode, leaving one or both listener fields null; a failed first cast also skips the second.
     */
    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            audioCompletionListener = (AudioCompletionListener) activity;
            buttonStateListener = (ButtonStateListener) activity;
        } catch (ClassCastException ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates from the container's context, so container must not be null here.
        View view = (LayoutInflater.from(container.getContext())).inflate(R.layout.audiotest_content_fragment, container, false);

        micLayout = (RelativeLayout) view.findViewById(R.id.mic_layout);
        micImage = (ImageView) view.findViewById(R.id.micImage);
        micText = (TextView) view.findViewById(R.id.mic_text);
        contentText = (TextView) view.findViewById(R.id.content);
        processingRing = (ProgressBar) view.findViewById(R.id.processingRing);
        listenButton = (RelativeLayout) view.findViewById(R.id.listenButton);
        startDelayText = (TextView) view.findViewById(R.id.startDelayTime);
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        rmsLevel = (LinearLayout) view.findViewById(R.id.rmsLevel);
        circleLayout = (RelativeLayout) view.findViewById(R.id.circle_layout);
        continueButton = (RelativeLayout) view.findViewById(R.id.continueButton);
        footerShadow = (LinearLayout) view.findViewById(R.id.footer_shadow);
        density = getResources().getDisplayMetrics().density;
        // Maps the recorder's amplitude onto a level bar up to 130dp high
        amplitudeScale = 32762f / (130 * density);
        // Rotating by -90 makes the ring's progress start at the top.
        processingRing.setRotation(-90);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("isSampleTest")) {
                isSampleTest = args.getBoolean("isSampleTest");
            }
            content = args.getString("content");
            type = args.getInt("type");
            index = args.getInt("index");
            // Index 0 is the first question; later ones report progress to the host and hide the
            // continue button until the silence check shows it.
            if (index == 0){
                isFirstQuestion = true;
            } else {
                audioCompletionListener.updateTestProgress(index);
                continueButton.setVisibility(View.GONE);
                footerShadow.setVisibility(View.GONE);
                isFirstQuestion = false;
            }
            questionId = args.getString("questionId");
            time = args.getInt("time");
            if (args.containsKey("fileName"))
                fileName = args.getString("fileName");

            // Matches the ring's maximum to the answer length in milliseconds.
            processingRing.setMax(time * 1000);
            contentText.setText(content);
        }
        loadSounds();

        // Uploads and advances at once, without the one-second delay used when time runs out.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioCompletionListener.uploadAudio(questionId);
                audioCompletionListener.loadNext();
            }
        });

        return view;
    }

    @Override
    public void setVisibility(boolean visibility) {

    }

    @Override
    public void pageScrollStateChanged() {

    }

    /**
     * Releases the vibrator, sound player and media player, then stops all timers, the recorder
     * and speech.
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

        if (mediaPlayer != null){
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

    /**
     * Each resume resets the screen to the countdown and starts it again, so a question
     * interrupted by onStop starts over from the countdown.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (type == 1) {
            contentText.setVisibility(View.VISIBLE);
        } else if (type == 2 || type == 3 || type == 4){
            contentText.setVisibility(View.GONE);
        }
        micLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        listenButton.setVisibility(View.GONE);
        startDelayText.setVisibility(View.VISIBLE);
        if (!isAdded()) {
            return;
        }
        circleLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_blue));
        processingRing.setVisibility(View.GONE);
        startDelayText.setText(String.valueOf(startDelaySeconds));
        startInitialTimer();
    }

    /**
     * Converts amplitude to a bar height in pixels, rounding to the nearest; for example amplitude
     * 6300 with scale 126 gives 50 px.
     */
    public void onRmsChanged(long amplitude) {
        rmsLevel.setVisibility(View.VISIBLE);
        int level = (int) (amplitude / amplitudeScale +  0.5);
        rmsLevel.getLayoutParams().height = level;
        rmsLevel.requestLayout();
        // Samples are kept only for answers of 8 seconds or more, the same limit the silence check
        // in testTimeRunnable uses.
        if (time >= 8) {
            Log.i("RMS", "rmsValue = " + level);
            synchronized (rmsValues) {
                rmsValues.add(level);
            }
        }
    }

    /**
     * Leaving the screen stops the countdown, both timers, recording and speech; onResume starts
     * the question again.
     */
    @Override
    public void onStop() {
        super.onStop();
        pauseTestTimer();
    }

    /**
     * Every handler and thread step is null-checked, so repeated calls from the many isAdded
     * guards do no extra work there.
     */
    public void pauseTestTimer() {
        if (startDelayHandler != null) {
            startDelayHandler.removeCallbacks(startDelayRunnable);
            startDelayHandler = null;
        }
        if (testTimeHandler != null) {
            testTimeHandler.removeCallbacks(testTimeRunnable);
            testTimeHandler = null;
        }
        if (ringHandler != null) {
            ringHandler.removeCallbacks(ringRunnable);
            ringHandler = null;
        }
        stopRecording();
        CATTSUtility.stopSpeakingLearningLanguageWords();
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (ringHandlerThread != null) {
            ringHandlerThread.quit();
        }
        if (testTimeHandlerThread != null) {
            testTimeHandlerThread.quit();
        }
    }

    /**
     * Unknown names are ignored apart from a stack trace in debug mode.
     */
    public void playSound(String id) {
        if (soundIds.containsKey(id)) {
            soundPlayer.play(soundIds.getInt(id));
        } else {
            if (CAUtility.isDebugModeOn) {
                String description = "Sound-id '" + id + "' doesn't exists.";
                CAUtility.printStackTrace(new Exception(description));
            }
        }
    }

    /**
     * Hides the countdown text and cancels its handler; the recorder and the other timers keep
     * running.
     */
    public void stopInitialTimer() {
        try {
            startDelayText.setVisibility(View.INVISIBLE);

            if (startDelayHandler != null) {
                startDelayHandler.removeCallbacks(startDelayRunnable);
                startDelayHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the clock text and cancels the answer clock; the ring thread and recorder are left
     * running.
     */
    public void stopTimer() {
        try {
            micText.setVisibility(View.INVISIBLE);

            if (testTimeHandler != null) {
                testTimeHandler.removeCallbacks(testTimeRunnable);
                testTimeHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
