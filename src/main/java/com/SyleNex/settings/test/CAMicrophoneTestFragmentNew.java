/*
 * Runs a press-and-hold microphone check: the user holds the mic button while speaking, the audio
 * is written to a WAV file, and on release that file is sent to the server to learn whether the
 * prompt was heard. The touch listener calls startRecording on press and resetRecordingUi on
 * release or swipe, while startRecording starts the recorder plus an amplitude poller that runs on
 * its own HandlerThread and hops to the UI thread every 50 ms to scale two circles. Stopping the
 * recorder leads to stopTimer, which shuts the poller down and then either shows a retry pulse or
 * launches AudioScoreTask, whose result enables the hosting activity's next button. The static
 * audioFilePath links the recording step to the upload step.
 */
package com.SyleNex.settings.test;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.DisplayMetrics;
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
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.common.views.WavAudioRecorder;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.io.File;

/**
 * The view fields are looked up in onCreateView, so any method that touches them must not run
 * before it; many fields are public and are shared by the touch listener, the poller and the
 * scoring task.
 */
public class CAMicrophoneTestFragmentNew extends CAFragment {


    /**
     * Right-hand gap in dp used when placing the white circles; onGlobalLayout multiplies it by
     * density, so with widthDp 360 the circles' left margin becomes density * (360 - 80 - 30) =
     * density * 250 px.
     */
    private final float PADDING = 30f;
    public TextView questionText;
    public RelativeLayout micLayout, bottomBar;
    public RelativeLayout rootView;
    public TextView micText;
    public SetTitleListener titleListener;
    /**
     * A new recorder is created for each press in startRecordingAudio; the UI half of each poll
     * tick only reads an amplitude while this is non-null.
     */
    public WavAudioRecorder recorder = null;
    /**
     * Set when recording starts; the poller reschedules itself only while this is true.
     */
    public boolean recording;
    /**
     * Advanced by 50 on every poll tick, matching the 50 ms reschedule delay.
     */
    public int elapsedMillis = 0;
    public String lastMessage = "";
    public ImageView processingRingView;
    public TextView answerView;
    public boolean answered = false;
    /**
     * Holds the most recent scoring task; stopTimer cancels any earlier one before starting a new
     * one, and onDestroyView cancels it so it cannot update views after they are gone.
     */
    public AudioScoreTask scoreTask;
    public TextView instructionsView;
    /**
     * Screen width in dp, computed as pixels divided by density; used both for circle placement
     * and for the swipe-to-cancel threshold.
     */
    public float widthDp;
    public View whiteCircle5, whiteCircle6;
    /**
     * Divisor that turns a raw recorder amplitude into the extra scale applied to the circles in
     * onRmsChanged.
     */
    public float maxAmplitude;
    public float density;
    public Vibrator vibrator;
    public ImageView warningMessageView;
    /**
     * Static, so it is shared by every instance; audioParameters writes it on the UI thread and
     * AudioScoreTask reads it on a background thread.
     */
    public static String audioFilePath;
    public View recordingLayout, recordingLayoutContainer;
    public TextView recordingTimerText, hintText;
    /**
     * Created fresh by each startAmplitudePolling call and quit and cleared by pauseTestTimer,
     * together with timerHandler.
     */
    public HandlerThread ringHandlerThread;
    public Handler timerHandler;
    public View waveView, micRedView;
    /**
     * Cleared on every press and set by stopRecordingAudio when the hold lasted under 500 ms;
     * stopTimer then skips the upload and only restarts the pulse.
     */
    public boolean tooShort = false;
    public int layoutHeight = 0;
    /**
     * Set at the start of startRecording and subtracted from the current time in
     * stopRecordingAudio to measure how long the button was held.
     */
    public long recordStartTime;
    public ImageView testDoneView;
    public View doneCover;

    public CAMicrophoneTestFragmentNew() {
        // Required empty public constructor
    }

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            titleListener = (SetTitleListener) activity;
        } catch (ClassCastException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (titleListener != null) {
            titleListener.setTitleText(6);
        }
        LayoutInflater cInflater = LayoutInflater.from(container.getContext());
        View view = cInflater.inflate(R.layout.microphone_test_fragment, container, false);
        ((PaidTestStartActivity) getActivity()).disableNextButton();
        rootView = (RelativeLayout) view.findViewById(R.id.rootView);
        warningMessageView = (ImageView) view.findViewById(R.id.warningMessage);
        whiteCircle5 = (View) view.findViewById(R.id.whiteCircle5);
        whiteCircle6 = (View) view.findViewById(R.id.whiteCircle6);
        hintText = (TextView) view.findViewById(R.id.hintText1);
        micText = (TextView) view.findViewById(R.id.mic_text);
        recordingLayout = (View) view.findViewById(R.id.recording_layout);
        recordingLayoutContainer = (View) view.findViewById(R.id.recording_layout_container);
        recordingTimerText = (TextView) view.findViewById(R.id.recording_timer_text);
        waveView = (View) view.findViewById(R.id.wave);
        micRedView = (View) view.findViewById(R.id.mic_red);
        micLayout = (RelativeLayout) view.findViewById(R.id.micLayout);
        questionText = (TextView) view.findViewById(R.id.questionTextView);
        processingRingView = (ImageView) view.findViewById(R.id.processingRing);
        answerView = (TextView) view.findViewById(R.id.answer_view);
        instructionsView = (TextView) view.findViewById(R.id.instructions);
        bottomBar = (RelativeLayout) view.findViewById(R.id.lLayoutBottomBar);
        testDoneView = (ImageView) view.findViewById(R.id.test_done);
        doneCover = (View) view.findViewById(R.id.done_cover);

        String quoteText = "Please say \n" + "'Hello English'";
        questionText.setText(quoteText);
        density = getResources().getDisplayMetrics().density;

        // When the fragment is already detached, any poller is stopped and the view is returned
        // without the touch listener or circle placement.
        if (!isAdded()) {
            pauseTestTimer();
            return view;
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // For example 1080 px at density 3 gives widthDp 360.
        widthDp = outMetrics.widthPixels / density;
        maxAmplitude = 32762;

        micLayout.setClickable(true);
        micLayout.setOnTouchListener(recordTouchListener);

        // Circle margins depend on the root's height, which is only known after layout, so they
        // are set from a global layout callback instead of here.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        layoutHeight = rootView.getHeight();
                        System.out.println("layoutHeight: " + layoutHeight);

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) whiteCircle5.getLayoutParams();
                        // With layoutHeight 1800 px and density 3 the top margin is 1800 - 420 =
                        // 1380 px, and with widthDp 360 the left margin is 3 * 250 = 750 px.
                        layoutParams.topMargin = (int) (layoutHeight - 140 * density);
                        layoutParams.leftMargin = (int) (density * (widthDp - 80 - PADDING));

                        whiteCircle5.setLayoutParams(layoutParams);

                        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) whiteCircle6.getLayoutParams();
                        layoutParams1.topMargin = (int) (layoutHeight - 140 * density);
                        layoutParams1.leftMargin = (int) (density * (widthDp - 80 - PADDING));

                        whiteCircle6.setLayoutParams(layoutParams1);

                        // Removing the listener keeps the placement to the first layout pass;
                        // below API 16 it stays attached and recomputes the same margins on every
                        // pass.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
        );

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pauseTestTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (scoreTask != null) {
            scoreTask.cancel(true);
            scoreTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isAdded()) {
            return;
        }
        playPulseAnimation();
    }

    /**
     * Maps an amplitude to circle scales: the inner circle gets 1 + ratio and the outer one 1.5 +
     * ratio, so the outer always stays half a unit larger. Silence (0) gives 1 and 1.5; an
     * amplitude half of maxAmplitude gives about 1.5 and 2.0. The long is divided by a float, so
     * the ratio is fractional.
     */
    public void onRmsChanged(long rmsdB) {
        float ratio = rmsdB / maxAmplitude;
        float scale = 1 + ratio;
        whiteCircle5.setScaleX(scale);
        whiteCircle5.setScaleY(scale);

        whiteCircle6.setScaleX(ratio + 1.5f);
        whiteCircle6.setScaleY(ratio + 1.5f);
    }

    @Override
    public void onStop() {
        super.onStop();
        pauseTestTimer();
    }

    @Override
    public void pageScrollStateChanged() {

    }

    /**
     * Drives the hold-to-record gesture. ACTION_DOWN starts recording and asks the parent not to
     * intercept, so horizontal moves reach this listener; ACTION_UP, ACTION_CANCEL or a leftward
     * swipe end it. swipedAway prevents a second resetRecordingUi when a swipe is followed by the
     * finger lifting.
     */
    public View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        float downX = 0;
        boolean swipedAway = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch stops the idle pulse so it does not fight the press animations.
            micLayout.clearAnimation();
            if(event.getAction() == MotionEvent.ACTION_CANCEL)  {
                micLayout.getParent().requestDisallowInterceptTouchEvent(false);
                if (!swipedAway) {
                    resetRecordingUi();
                }
            }
            else if(event.getAction() == MotionEvent.ACTION_UP) {
                micLayout.getParent().requestDisallowInterceptTouchEvent(false);
                if (!swipedAway) {
                    resetRecordingUi();
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                tooShort = false;
                swipedAway = false;
                warningMessageView.setVisibility(View.GONE);
                // Keeps the parent from taking over the gesture while the finger is down; it is
                // released again on up or cancel.
                micLayout.getParent().requestDisallowInterceptTouchEvent(true);
                downX = event.getRawX();
                startRecording();

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float upX = event.getRawX();
                // Swiping left by a third of the screen width ends the recording
                if (!swipedAway && (downX - upX) >= widthDp * density / 3) {
                    swipedAway = true;
                    resetRecordingUi();
                }
            }
            // Consuming every event keeps the MOVE and UP events of the same gesture coming to
            // this listener.
            return true;
        }
    };

    /**
     * Ends a recording: resets and hides the circles, stops the recorder (which leads into upload
     * or retry via stopTimer), stops the recording animations, vibrates, and 200 ms later slides
     * the recording bar away while moving the mic button back.
     */
    public final void resetRecordingUi() {
        whiteCircle5.setScaleX(1);
        whiteCircle5.setScaleY(1);
        whiteCircle6.setScaleX(1);
        whiteCircle6.setScaleY(1);
        whiteCircle5.clearAnimation();
        whiteCircle6.clearAnimation();
        whiteCircle5.setVisibility(View.GONE);
        whiteCircle6.setVisibility(View.GONE);
        // The recorder is stopped before the isAdded check, so audio capture ends even if the
        // fragment has been detached.
        stopRecordingAudio();
        micRedView.clearAnimation();
        waveView.clearAnimation();
        micLayout.clearAnimation();
        if (!isAdded()) {
            pauseTestTimer();
            return;
        }
        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);

            }
        });
        // The delay lets the vibration and cleared animations settle before the return animation
        // starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When this starts, the recording bar and its container are hidden and the hint is
                // shown again.
                TranslateAnimation translateInAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                translateInAnim.setDuration(200);
                translateInAnim.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        recordingLayoutContainer.setVisibility(View.GONE);
                        recordingLayout.setVisibility(View.GONE);
                        hintText.setVisibility(View.VISIBLE);
                    }
                });
                // Shrinks from 1.5 back to 1, undoing the enlargement that startRecording held
                // with fillAfter.
                ScaleAnimation scaleUpAnim = new ScaleAnimation(1.5f, 1, 1.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleUpAnim.setDuration(200);
                scaleUpAnim.setFillAfter(true);
                scaleUpAnim.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                    }
                });

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) micLayout.getLayoutParams();
                // Slides the mic right by its current right margin minus 5 dp; for a 45 px margin
                // at density 3 it moves 30 px. When it ends, the real margins are set to 5 dp and
                // the animation is cleared, so the view stays where the animation left it.
                TranslateAnimation translateOutAnim = new TranslateAnimation(0, layoutParams.rightMargin - 5 * density, 0, 0);
                translateOutAnim.setFillAfter(true);
                translateOutAnim.setDuration(200);
                translateOutAnim.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) micLayout.getLayoutParams();
                        layoutParams.rightMargin = (int) (5 * density);
                        layoutParams.topMargin = (int) (5 * density);
                        micLayout.requestLayout();
                        micLayout.clearAnimation();
                        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) whiteCircle5.getLayoutParams();
                        layoutParams1.rightMargin = (int) (5 * density);
                        whiteCircle5.requestLayout();
                        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) whiteCircle6.getLayoutParams();
                        layoutParams2.rightMargin = (int) (5 * density);
                        whiteCircle6.requestLayout();
                    }
                });

                // Passing true makes both child animations share the overshoot interpolator set on
                // the set.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setInterpolator(new OvershootInterpolator());
                animationSet.addAnimation(scaleUpAnim);
                animationSet.addAnimation(translateOutAnim);
                recordingLayoutContainer.startAnimation(translateInAnim);
                micLayout.startAnimation(animationSet);
            }
        }, 200);
    }

    /**
     * Posts to the UI thread so it can be called from any thread, and checks isAdded again inside
     * because the fragment may detach before the runnable runs.
     */
    public final void playPulseAnimation() {
        if (!isAdded()) {
            pauseTestTimer();
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (!isAdded()) {
                    pauseTestTimer();
                    return;
                }
                Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
                pulse.setDuration(500);
                micLayout.startAnimation(pulse);
                questionText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only starts the amplitude poller; the elapsed count itself is kept in amplitudePoller.
     */
    public final void beginRecordingTimer() {
        startAmplitudePolling();
    }

    /**
     * Records the start time first so the hold length can be measured, starts audio capture at
     * once, vibrates, and after 200 ms slides the recording bar in and grows the mic to 1.5 times,
     * a size held by fillAfter until resetRecordingUi shrinks it.
     */
    public final void startRecording() {
        recordStartTime = System.currentTimeMillis();
        recordingLayout.clearAnimation();
        recordingLayoutContainer.clearAnimation();
        recordingLayout.setVisibility(View.VISIBLE);
        recordingLayoutContainer.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);

            }
        });

        // Any failure while starting capture is swallowed so the press animations still run.
        try {
            startRecordingAudio();
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        if (!isAdded()) {
            pauseTestTimer();
            return;
        }
        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        micLayout.clearAnimation();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation translateOutAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                translateOutAnim.setDuration(200);
                translateOutAnim.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        recordingLayoutContainer.setVisibility(View.VISIBLE);
                    }
                });
                ScaleAnimation scaleDownAnim = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleDownAnim.setInterpolator(new OvershootInterpolator(1));
                scaleDownAnim.setDuration(200);
                scaleDownAnim.setFillAfter(true);
                recordingLayoutContainer.startAnimation(translateOutAnim);
                micLayout.startAnimation(scaleDownAnim);
            }
        }, 200);
    }

    /**
     * Shows the level circles, builds the file path, starts the poller and the recorder, then
     * starts the looping wave slide and red-mic fade, which resetRecordingUi clears. Because this
     * runs on the UI thread, the poller's first UI-side tick runs only after this method returns
     * and recorder has been assigned.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void startRecordingAudio() {
        micLayout.clearAnimation();
        whiteCircle5.setVisibility(View.VISIBLE);
        whiteCircle6.setVisibility(View.VISIBLE);
        audioParameters();
        try {
            beginRecordingTimer();
            recording = true;
            // A new recorder writes to the path built by audioParameters just above.
            recorder = new WavAudioRecorder(audioFilePath, 16000);
            recorder.start();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        // Slides the wave from the parent's right edge to its own position every 1.5 s, forever,
        // until it is cleared.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(1500);
        translateAnimation.setStartTime(1000);
        translateAnimation.setStartOffset(300);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        waveView.startAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setStartOffset(500);
        alphaAnimation.setStartTime(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        micRedView.startAnimation(alphaAnimation);
    }

    /**
     * Each call starts a new background looper and posts the first poll at once; pauseTestTimer
     * quits the thread and clears both references.
     */
    public final void startAmplitudePolling() {
        ringHandlerThread = new HandlerThread("ringHandlerThread");
        ringHandlerThread.start();
        timerHandler = new Handler(ringHandlerThread.getLooper());
        timerHandler.post(amplitudePoller);
    }

    /**
     * Two-stage tick: on the background thread it bumps elapsedMillis, then on the UI thread it
     * reads the recorder amplitude, resizes the circles and reschedules itself after 50 ms. The
     * chain ends when recorder is null, recording is false, or pauseTestTimer has cleared
     * timerHandler.
     */
    public Runnable amplitudePoller = new Runnable() {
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
                    if (recorder != null) {

                        long rmsdB = recorder.getAmplitude();
                        onRmsChanged(rmsdB);
                        if (recording) {
                            if (timerHandler != null) {
                                timerHandler.postDelayed(amplitudePoller, 50);
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Marks the press as too short when it lasted under 500 ms; for example a 320 ms hold sets
     * tooShort and shows the warning. stopTimer is reached only when a recorder exists and stop()
     * does not throw.
     */
    public final void stopRecordingAudio() {
        long time = System.currentTimeMillis() - recordStartTime;
        if (time < 500) {
            tooShort = true;
            warningMessageView.setVisibility(View.VISIBLE);
        }
        whiteCircle5.setVisibility(View.GONE);
        whiteCircle6.setVisibility(View.GONE);
        micText.setText("Recorded");
        if (recorder != null) {
            try {
                recorder.stop();
                stopTimer();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a fixed path of the form filesDir/AudioTest/audio_test.wav and creates its folder. If
     * the fragment is detached, audioFilePath keeps its previous value, which may be null and is
     * checked by AudioScoreTask.
     */
    public void audioParameters() {
        if (!isAdded()) {
            return;
        }
        audioFilePath = getActivity().getFilesDir() + "/AudioTest/";
        File file = new File(audioFilePath);
        audioFilePath = audioFilePath + "audio_test" + ".wav";
        file = new File(audioFilePath);
        file.getParentFile().mkdirs();
    }

    /**
     * Safe to call repeatedly because each reference is checked and then cleared; besides stopping
     * the poller it also stops any speech in progress.
     */
    public void pauseTestTimer() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(amplitudePoller);
            timerHandler = null;
        }
        if (ringHandlerThread != null) {
            ringHandlerThread.quit();
            ringHandlerThread = null;
        }
        CATTSUtility.stopSpeakingLearningLanguageWords();
    }

    /**
     * Stops polling, then on the UI thread picks one of three paths: a too-short press pulses the
     * mic again after 500 ms; with internet access the mic is disabled, the ring spins and a
     * scoring task starts; without access a toast is shown and the mic pulses again.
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

                    if (!tooShort) {
                        if (!isAdded()) {
                            return;
                        }
                        if (CAUtility.isConnectedToInternet(getActivity())) {
                            micText.setText("Submitting ...");
                            micLayout.setEnabled(false);
                            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                            processingRingView.startAnimation(anim);
                            processingRingView.setVisibility(View.VISIBLE);

                            // Cancelling the earlier task first keeps its onPostExecute from
                            // running, so only the latest recording's result reaches the screen.
                            if (scoreTask != null) {
                                scoreTask.cancel(true);
                            }
                            scoreTask = new AudioScoreTask();
                            // The thread pool executor lets this task run without waiting behind
                            // other AsyncTasks in the default serial queue.
                            scoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Toast.makeText(CAApplication.getApplication(), getString(R.string.network_error_1), Toast.LENGTH_SHORT).show();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
                                    pulse.setDuration(500);
                                    micLayout.startAnimation(pulse);
                                    hintText.setVisibility(View.VISIBLE);
                                }
                            }, 500);
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
                                pulse.setDuration(500);
                                micLayout.startAnimation(pulse);
                                hintText.setVisibility(View.VISIBLE);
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
     * Asynchronous task that sends the recorded audio to the server for scoring
     * and shows the result.
     */
    public class AudioScoreTask extends AsyncTask<Void, String, Boolean> {

        @Override
        public void onPreExecute() {

        }

        /**
         * Sends the recorded audio file to the server. This is done in a background thread
         *
         * @param voids
         * @return whether the audio was heard correctly
         */
        @Override
        public Boolean doInBackground(Void... voids) {
            // Cancellation is checked before and after validating the path, and any throwable from
            // the server call yields false, the same as a failed check.
            if (isCancelled()) {
                return false;
            }
            try {
                // A missing, empty or literal "null" path skips the upload and returns false.
                if (audioFilePath != null && !"null".equals(audioFilePath) && !audioFilePath.isEmpty() && audioFilePath != null && !audioFilePath.isEmpty()) {
                    if (isCancelled()) {
                        return false;
                    }
                    return CAServerInterface.getTestAudioScore(audioFilePath);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Shows the score result and hides the processing ring.
         */
        @Override
        public void onPostExecute(Boolean inResult) {
            // The mic is re-enabled and the ring stopped whatever the result, so the user can
            // record again.
            micLayout.setEnabled(true);
            processingRingView.clearAnimation();
            processingRingView.setVisibility(View.GONE);
            // Both branches enable the activity's next button; only the text and the done
            // animation differ.
            if (inResult) {
                ((PaidTestStartActivity) getActivity()).enableNextButton();
                instructionsView.setText("Heard correctly, please click on next to proceed.");
                final Animation rightOut = AnimationUtils.loadAnimation(getActivity(), R.anim.right_out);
                rightOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomBar.clearAnimation();
                        bottomBar.setVisibility(View.GONE);
                        testDoneView.setVisibility(View.VISIBLE);
                        doneCover.setVisibility(View.VISIBLE);
                        if (doneCover != null) {
                            // Slides the done cover 100 along X over 500 ms and then hides it,
                            // leaving testDoneView in view.
                            TranslateAnimation removeDoneAnim = new TranslateAnim(0, 100, 0, 0);
                            removeDoneAnim.setDuration(500);
                            removeDoneAnim.setFillAfter(true);
                            removeDoneAnim.setAnimationListener(new CAAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    doneCover.clearAnimation();
                                    doneCover.setVisibility(View.GONE);
                                }
                            });
                            doneCover.startAnimation(removeDoneAnim);
                        }
                    }
                });
                // The bar is hidden at once while the slide-out runs, and the listener above swaps
                // in the done views when it ends.
                bottomBar.setVisibility(View.GONE);
                bottomBar.startAnimation(rightOut);
            } else {
                ((PaidTestStartActivity) getActivity()).enableNextButton();
                instructionsView.setText("Didn't hear you. Please try again.");
            }
            // The instruction text is shown after every result, whether the audio was heard or
            // not.
            instructionsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setVisibility(boolean isVisibleToUser) {
    }

}
