/*
 * Abstract base for a slide fragment where the learner holds a mic button, speaks, and is scored
 * against the slide's target sentence. onAttach reads the launch arguments, and onCreateView binds
 * the views, starts building the speech recognizer and wires the touch listeners. Pressing the
 * button starts an MP3/WAV recorder and a one-second timer thread. Releasing it stops both and
 * runs the recognizer on the WAV file with a grammar built from targetSentence. scoreWordMatches
 * fills wordColors and accuracyPercent, onResultsCommon turns these into per-word mark codes on a
 * worker thread and passes the score to a conversation host activity, and renderResult then saves
 * the recording and hands colored HTML back to that host.
 */
package com.SyleNex.lessons.slides.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.PSSpeechRecognizer;
import com.SyleNex.common.views.MP3AudioRecorder;
import com.SyleNex.database.entity.ConversationRecording;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.SyleNex.practice.speaknlearn.ConversationGameAdvance;
import com.SyleNex.practice.speaknlearn.ConversationGameAdvanceAvatar;
import com.SyleNex.practice.speaknlearn.ConversationRecordingsUploader;
import com.SyleNex.practice.speaknlearn.ConversationSLidesListener;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import edu.cmu.pocketsphinx.Segment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Abstract class for Speaking slides
 */
public abstract class SpeakingSlide extends CASlide {

    /**
     * Request code that is not matched in onRequestPermissionsResult, so a result carrying it goes
     * to the superclass.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 29877;
    /**
     * Request code used by checkRecordAudioPermission and matched in onRequestPermissionsResult to
     * choose the rationale or settings dialog.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS_MIRCOPHONE = 21877;
    /**
     * Hex RGB strings without a leading '#', one per word of targetSentence. scoreWordMatches
     * fills the list, and renderResult reads it by the same index as the mark codes.
     */
    public ArrayList<String> wordColors;
    /**
     * One character per target word: '1' for a matched or ignored word, '2' for a missed one. It
     * is written on the UI thread after onResultsCommon finishes, and again in renderResult.
     */
    public String wordMarkCodes = "";
    /**
     * Final percentage for the last attempt, copied from onResultsCommon's capped accuracy value.
     */
    public int scorePercent = 0;
    public String answer;
    /**
     * Base name of both recording files, and with ".mp3" appended, the key under which
     * buildPhoneTimings stores phone timings in the avatar activity.
     */
    public String mslideId = "123123";
    public Boolean trueValue = Boolean.TRUE;
    /**
     * Read from the "organization" argument and carried through the saved-instance bundle under
     * the same key.
     */
    public int organization;
    /**
     * Saved and restored with the instance state, and returned by isResultAvailable.
     */
    public boolean resultAvailable;
    /**
     * Sent as "cleared" in the bundle built by enableContinueButton().
     */
    public boolean result;
    /**
     * Assigned in onCreateView only when the slide is not hosted by a conversation, and used by
     * the check, continue, tip and sound helpers.
     */
    public CASlideMessageListener slideListener;
    /**
     * Assigned when the slide runs inside a conversation; buildPhoneTimings assigns it again from
     * the activity before storing timings.
     */
    public ConversationSLidesListener conversationListener;
    /**
     * Key under which enableContinueButton() nests the result bundle for the listener.
     */
    public String slideDataKey;
    /**
     * Pixels per dp, used to convert the screen size to dp and to turn dp margins back into
     * pixels.
     */
    public float density;
    /**
     * When true, lifting the finger does not stop and recognize the recording.
     */
    public boolean touchDisabled;
    /**
     * With touchCount above zero, this also blocks the stop-and-recognize step on release.
     */
    public boolean answerLocked;
    public RelativeLayout micButtonLayout;
    public RelativeLayout speakButtonLayout;
    public View recordingLayoutContainer;
    public View recordingLayout;
    public ImageView micIcon;
    public ImageView processingRing;
    public View micRedView;
    public View waveView;
    public ViewGroup rootView;
    public View timerView;
    public View bottomBar;
    public TextView holdToRecordView;
    public TextView headingView;
    public TextView recordingTimerText;
    public TextView resultScore;
    public TextView myResponseText;
    /**
     * Screen size in dp. It is multiplied by density again wherever pixels are needed (drag limit,
     * result slide-out).
     */
    public float screenHeightDp;
    public float screenWidthDp;
    public RelativeLayout resultLayout;
    public LinearLayout resultInnerLayout;
    public TextView resultTextInvisible;
    public TextView resultTextRegional;
    public TextView resultText;
    /**
     * Guards the collapse animation so it runs once per press. ACTION_DOWN clears it;
     * collapseMicAnimation sets it, and later calls from ACTION_UP or ACTION_MOVE then return at
     * once.
     */
    public boolean animationCancelled;
    public Button continueButton;
    public RelativeLayout warningMessage;
    public Button tryAgainButton;
    public TextView headingText;
    public TextView resultTitle;
    /**
     * Text flag read from the arguments, compared with "true"; a missing key defaults to "false".
     */
    public String calledFromQuiz;
    public String calledFromConversation;
    /**
     * Reset to 0 on every collapse. On release it only matters together with answerLocked.
     */
    public int touchCount = 0;

    /**
     * Recording toggle: 1 means idle and the next toggle may start recording; 0 means recording
     * and the next toggle stops and recognizes.
     */
    public int micToggleState = 1;
    /**
     * Pending automatic "check" click scheduled by setCheckTimer; it is cancelled by
     * resetCheckTimer and on onDestroyView.
     */
    public Timer checkTimer;

    /**
     * Folder name inside the per-level directory that holds both recording files.
     */
    public static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    /**
     * Created in onAttach and released in onDestroy. The recording path in this class goes through
     * mp3Recorder.
     */
    public MediaRecorder mediaRecorder = null;
    public String mp3FilePath = null;
    /**
     * Path segment under the app's files directory; it starts and ends with '/' so it can be
     * joined directly.
     */
    public static final String SAVE_PATH = "/LessonSlide/";
    /**
     * WAV file the recognizer reads in stopAndRecognize; set by startRecording.
     */
    public String wavFilePath;
    /**
     * Directory level in the recording path, between SAVE_PATH and AUDIO_RECORDER_FOLDER.
     */
    public int mLevelNumber = 123;
    /**
     * Recorder created for each attempt with both file paths and a 16000 Hz sample rate; stopped
     * on release or on gesture cancel.
     */
    public MP3AudioRecorder mp3Recorder;
    public boolean recordingPending = false;
    /**
     * True from touch-down until release, cancel or a too-long drag.
     * micImageOnClickOperationRecording only starts recording while it is true.
     */
    public boolean recordingActive;

    /**
     * Holds the start time in milliseconds while recording and the elapsed milliseconds after
     * stop. buildPhoneTimings spreads phone start times over this value.
     */
    public long recordingDurationMs = 0;
    /**
     * Static, so all instances of this class share one counter. stopTimerHandler resets it to 0.
     */
    public static int elapsedSeconds;
    /**
     * Millisecond timestamp as text, set on each getWavFilePath call and parsed in saveRecording.
     */
    public String recordingTimestamp;
    public ConversationRecording conversationRecording;
    /**
     * Top recognition hypothesis, or "" when recognition returned nothing.
     */
    public String recognizedText = "";

    /**
     * Selects how buildPhoneTimings times phones: decoder segments when true, an even spread over
     * the recording length when false.
     */
    public boolean hasTimingSegments = false;
    /**
     * Raw sentence to be spoken, kept with any <ignore>…</ignore> markup because the grammar,
     * scoring and mark-code steps all read it.
     */
    public String targetSentence = "";
    /**
     * Average per-word score on a 0–100 scale. Ignored words count as 100.
     */
    public float accuracyPercent = 0.0f;
    /**
     * Sum of the integer percent scores of the matched words from the last scoring pass.
     */
    public float totalWordScore = 0.0f;
    /**
     * Number of single-token <ignore>…</ignore> words found in the last scoring pass.
     */
    public int ignoredWordCount;
    public PSSpeechRecognizer speechRecognizer;
    /**
     * JSON array of [word, pronunciation] pairs. initSpeechRecognizer writes it to a custom
     * dictionary file when it is set.
     */
    public String dictionary;
    /**
     * Cancelled and cleared on every collapse.
     */
    public Timer holdTimer;
    /**
     * Background thread whose looper runs timerTick; a new one is started for each recording and
     * quit in stopTimerHandler.
     */
    public HandlerThread timerThread;
    /**
     * Handler on timerThread. Setting it to null is what ends the one-second tick loop.
     */
    public Handler timerHandler;

    /**
     * Reset to 0 when the continue button is pressed.
     */
    public int speakAttemptCount;


    /**
     * Wrapped around each colored word by renderResult; both tags are empty by default.
     */
    public String underlineOpenTag = "";
    public String underlineCloseTag = "";

    public boolean speechLocked = false;
    /**
     * When true, renderResult also builds a SpannableString of the sentence without ignore tags.
     */
    public boolean showSpannable = false;

    /**
     * Last colored HTML of the sentence built by renderResult and sent to the host activity.
     */
    public String resultHtml;


    /**
     * Below API 23 there are no runtime permissions, so the check passes. Otherwise a missing
     * grant fires an asynchronous request and returns false, and the outcome arrives later in
     * onRequestPermissionsResult. Callers treat false as "do not start recording now".
     */
    public final boolean checkRecordAudioPermission() {
        if (!(Build.VERSION.SDK_INT >= 23)) {
            return true;
        }

        int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_PERMISSIONS_MIRCOPHONE);
        }

        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the launch arguments before the view exists, because onCreateView branches on the
     * called-from flags.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Log.d("SPEAKINGSLIDE", mslideId + "onATtach ");
        Bundle args = getArguments();
        if (getArguments() != null) {
            organization = args.getInt("organization", 0);
            calledFromQuiz = getArguments().getString("CalledFromQuiz", "false");
            calledFromConversation = getArguments().getString("CalledFromConversation", "false");
        }
        // A new MediaRecorder is created on each attach; onDestroy releases it.
        createMediaRecorder();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false so the framework can attach the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.slide_type_speaking_slide, container, false);
        Log.d("SPEAKINGSLIDE", mslideId + "onCreateVide");


        // Outside a conversation the host must implement CASlideMessageListener, and a failed cast
        // is rethrown with a clearer message. Inside a conversation a failed cast is only logged
        // in debug mode, and conversationListener stays unassigned.
        if ("false".equalsIgnoreCase(calledFromConversation)) {
            try {
                slideListener = (CASlideMessageListener) getActivity();
            } catch (ClassCastException e) {
                throw new ClassCastException(getActivity().toString() + " must implement CASlideMessageListener.");
            }


        } else {
            try {
                conversationListener = (ConversationSLidesListener) getActivity();
            } catch (ClassCastException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

        // Size example: a 1080 × 1920 px screen at density 3.0 gives 360 × 640 dp. These values
        // feed the drag limit and the result slide-out distance.
        density = getResources().getDisplayMetrics().density;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;

        headingView = (TextView) rootView.findViewById(R.id.heading);
        micButtonLayout = (RelativeLayout) rootView.findViewById(R.id.bTextMessageSend);

        recordingLayout = rootView.findViewById(R.id.recording_layout);

        recordingLayoutContainer = rootView.findViewById(R.id.recording_layout_container);
        micRedView = rootView.findViewById(R.id.mic_red);
        waveView = rootView.findViewById(R.id.wave);
        bottomBar = rootView.findViewById(R.id.lLayoutBottomBar);
        holdToRecordView = (TextView) rootView.findViewById(R.id.holdToRecordTV);
        recordingTimerText = (TextView) rootView.findViewById(R.id.recording_timer_text);
        myResponseText = (TextView) rootView.findViewById(R.id.myResponseTV);
        resultLayout = (RelativeLayout) rootView.findViewById(R.id.resultLayout);
        resultInnerLayout = (LinearLayout) rootView.findViewById(R.id.resultInnerLayout);
        resultText = (TextView) rootView.findViewById(R.id.resultText);
        resultTextInvisible = (TextView) rootView.findViewById(R.id.resultTextInvisible);
        resultTextRegional = (TextView) rootView.findViewById(R.id.resultTextReginal);
        continueButton = (Button) rootView.findViewById(R.id.continueButton);
        resultScore = (TextView) rootView.findViewById(R.id.resultScore);
        speakButtonLayout = (RelativeLayout) rootView.findViewById(R.id.speakButton2);
        micIcon = (ImageView) rootView.findViewById(R.id.micIcon2);
        processingRing = (ImageView) rootView.findViewById(R.id.processingRing2);
        timerView = rootView.findViewById(R.id.timerView);
        tryAgainButton = (Button) rootView.findViewById(R.id.tryAgainButton);
        resultTitle = (TextView) rootView.findViewById(R.id.resultTitle);
        warningMessage = (RelativeLayout) rootView.findViewById(R.id.warningMessage);
        headingText = (TextView) rootView.findViewById(R.id.headingText);
        // Bold medium sans-serif is set on the heading text before any language typeface below may
        // replace it.
        Typeface font = Typeface.create("sans-serif-medium", Typeface.BOLD);
        headingText.setTypeface(font);
        // A new empty list is made here, so wordColors is non-null before any scoring pass can
        // run.
        wordColors = new ArrayList<>();
        // Restores answer and result state from a recreated fragment before fonts and listeners
        // are applied.
        if (savedInstanceState != null) {
            onRestoreSavedInstanceState(savedInstanceState);
        }
        // A language-specific typeface, when one is returned, replaces the font of every TextView
        // under the root.
        Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
        if (typeface != null) {
            CAUtility.setFontToAllTextView(getActivity(), rootView, typeface);
        }

        // On tablets every TextView under the root also gets an adjusted font size.
        if (CAUtility.isTablet(getActivity())) {
            CAUtility.setFontSizeToAllTextView(getActivity(), rootView);
        }

        // Slides shown from a quiz or a conversation are marked visible right away, which also
        // calls slideIsVisible.
        if (calledFromQuiz.equals("true") || calledFromConversation.equalsIgnoreCase("true")) {
            setVisibility(true);
        }

        // Lets the conversation host adjust its container once this view exists.
        if ("true".equalsIgnoreCase(calledFromConversation)) {
            conversationListener.setVisibilityContainer();
        }

        // Recognizer setup starts before the listeners are attached, so a first press already has
        // a recognizer object to use.
        initSpeechRecognizer();
        setupListeners();

        return rootView;
    }


    /**
     * Only the microphone request code is handled here; every other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_MIRCOPHONE:
                // Only a non-empty, denied result needs handling.
                if (grantResults.length != 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        // Show dialog explaining why we need record audiopermission
                        showPermissionRationaleDialog(R.string.perm_microphone_why_we_need_message);
                    } else {
                        // Never ask again selected, or device policy prohibits the app from having that permission.
                        showGoToSettingsDialog(R.string.perm_microphone_go_to_settings_message);
                    }
                }
                // A granted or empty result needs no action; the next press runs the permission
                // check again.
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows a non-cancelable dialog whose accept button opens this app's details screen in system
     * settings, or the general app list if no activity handles that intent, and then finishes the
     * host activity. The target API note is for the Material dialog theme.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showGoToSettingsDialog(int permissionResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(permissionResId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                try {
                    Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettings.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivity(appSettings);
                } catch (ActivityNotFoundException e) {
                    Intent appSettings = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(appSettings);
                }
                getActivity().finish();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Shows a non-cancelable explanation dialog; accepting calls checkRecordAudioPermission, which
     * asks for the microphone permission again when it is still missing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showPermissionRationaleDialog(int permissionResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(permissionResId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                checkRecordAudioPermission();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Cancels any pending automatic check click so the timer cannot post to a view that is being
     * torn down. Failures are only printed in debug mode.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            resetCheckTimer();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Releases the recognizer and the media recorder before the superclass teardown, and clears
     * both fields so nothing uses the released objects.
     */
    @Override
    public void onDestroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSwipeOut() {
        super.onSwipeOut();

    }

    /**
     * Stores four values under keys that onRestoreSavedInstanceState reads back with the same
     * names.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Answer
        savedInstanceState.putString("mAnswer", answer);

        // Result available
        savedInstanceState.putBoolean("mResultAvailable", resultAvailable);

        // Result
        savedInstanceState.putBoolean("mResult", result);

        // Organization
        savedInstanceState.putInt("organization", organization);
    }

    /**
     * Called from onCreateView only when a saved bundle exists.
     */
    public void onRestoreSavedInstanceState(Bundle savedInstanceState) {
        // State is restored only when the bundle holds the answer written by onSaveInstanceState.
        if (savedInstanceState.containsKey("mAnswer")) {
            // Answer
            answer = savedInstanceState.getString("mAnswer");

            // Result available
            resultAvailable = savedInstanceState.getBoolean("mResultAvailable");

            // Result
            result = savedInstanceState.getBoolean("mResult");

            // Organization
            organization = savedInstanceState.getInt("organization");
        }
    }

    /**
     * Shows the sentence in the heading and stores it unchanged as targetSentence. Text inside
     * <left>…</left> and <right>…</right> is shown in red, with the text between them quoted.
     * Example: "I <left>am</left> happy <right>today</right>" gives "I " + red "am" + " \"happy\"
     * " + red "today" + "". The highlighting is applied only when both pairs are found; otherwise
     * the text is shown as given, minus any ignore tags.
     */
    public final void setHeading(CharSequence text) {


        Log.d("SPEAKINGSLIDE", "text val is " + text);


        // The cast requires a String; the raw markup is kept here because grammar building and
        // scoring read the <ignore> tags.
        targetSentence = (String) text;


        try {
            // Ignore tags are dropped before splitting, so tag offsets below refer to the text
            // without them.
            String textToSplit = text.toString().replaceAll("<ignore>", "").replaceAll("</ignore>", "");
            // getActivity() is needed for the colors, so a detached fragment returns before
            // touching the heading.
            if (!isAdded()) {
                return;
            }

            ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red));
            // Theme 1 uses the alpha variant of the red color.
            if (CAUtility.getTheme() == 1) {
                fcs = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red_87_alpha));
            }

            int leftTagIndex = textToSplit.indexOf("<left>");
            // leftStart is only meaningful when <left> was found. The check below requires both
            // indexes, so a missing tag leaves the text untouched.
            int leftStart = leftTagIndex + "<left>".length();
            int leftEnd = textToSplit.indexOf("</left>", leftStart);
            if (leftTagIndex > -1 && leftEnd > -1) {
                String leftUnAnswered = textToSplit.substring(0, leftTagIndex);
                String leftAnswered = textToSplit.substring(leftStart, leftEnd);
                SpannableString spannableLeft = new SpannableString(leftAnswered);
                spannableLeft.setSpan(fcs, 0, spannableLeft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The <right> search starts after the </left> tag, so a right pair placed before
                // the left pair is not used.
                int rightTagIndex = textToSplit.indexOf("<right>", leftEnd + "</left>".length());
                int rightStart = rightTagIndex + "<right>".length();
                int rightEnd = textToSplit.indexOf("</right>", rightStart);
                if (rightTagIndex > -1 && rightEnd > -1) {
                    String middle = textToSplit.substring(leftEnd + "</left>".length(), rightTagIndex).trim();
                    String rightAnswered = textToSplit.substring(rightStart, rightEnd);
                    SpannableString spannableRight = new SpannableString(rightAnswered);
                    if (!isAdded()) {
                        return;
                    }

                    // A new span object is made for the right part. A span object can be placed
                    // only once in the same Spannable, and TextUtils.concat copies span objects
                    // into one result, so sharing one span would leave only one highlight.
                    fcs = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red));
                    if (CAUtility.getTheme() == 1) {
                        fcs = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red_87_alpha));
                    }

                    spannableRight.setSpan(fcs, 0, spannableRight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Everything after </right> is kept as plain, unhighlighted text.
                    String rightUnAnswered = textToSplit.substring(rightEnd + "</right>".length(), textToSplit.length());

                    // The middle text is quoted only if something else surrounds it, and gets a
                    // space on each side that has neighbours, so the joined parts do not run
                    // together.
                    if (middle.length() > 0) {
                        if (leftUnAnswered.trim().length() > 0 || leftAnswered.trim().length() > 0 || rightAnswered.trim().length() > 0 || rightUnAnswered.trim().length() > 0) {
                            middle = "\"" + middle + "\"";
                        }

                        if (leftUnAnswered.trim().length() > 0 || leftAnswered.trim().length() > 0) {
                            middle = " " + middle;
                        }

                        if (rightAnswered.trim().length() > 0 || rightUnAnswered.trim().length() > 0) {
                            middle += " ";
                        }
                    }

                    // TextUtils.concat keeps the color spans, so text becomes a spanned sequence
                    // instead of a String.
                    text = TextUtils.concat(leftUnAnswered, spannableLeft, middle, spannableRight, rightUnAnswered);
                }
            }
        } catch (Throwable e) {
            CAUtility.printStackTrace(e);
        }

        // Only a plain String still has ignore tags to strip here; the highlighted result was
        // built from text without them.
        if (text instanceof String) {
            text = text.toString().replaceAll("<ignore>", "");
            text = text.toString().replaceAll("</ignore>", "");
        }

        headingView.setText(text);
    }


    /**
     * Wires the press-and-hold recording gesture on the mic button and the continue, try-again and
     * result-layout clicks. Down starts recording, up stops and recognizes, cancel stops without
     * recognizing, and dragging left past a limit collapses the button.
     */
    public final void setupListeners() {


        micButtonLayout.setOnTouchListener(new View.OnTouchListener() {
            // Raw X of the touch-down, used to measure how far the finger has moved left.
            public float downX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("SPEAKINGSLIDE", "event is " + event.getAction());
                // The button is drawn on a hardware layer during the gesture; collapseMicAnimation
                // sets it back to no layer.
                micButtonLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                try {
                    // recordingTimer can be null here, and the resulting exception is swallowed.
                    recordingTimer.cancel();
                } catch (Exception e) {

                }
                // While the button is faded (alpha not 1), every touch is consumed and ignored.
                if (micButtonLayout.getAlpha() != 1) {
                    return true;
                }
                // On cancel, parents may intercept touches again. A running recording is stopped
                // without recognition, and the toggle goes back to idle so the next press starts
                // recording again.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    micButtonLayout.getParent().requestDisallowInterceptTouchEvent(false);
                    if (micToggleState == 0) {
                        micToggleState = 1;
                        stopTimerHandler();
                        if (mp3Recorder != null) {
                            mp3Recorder.stop();
                        }
                    }
                    collapseMicAnimation();
                    recordingActive = false;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On release, parents may intercept touches again. After a press the toggle is
                    // 0, so the call below takes the stop-and-recognize branch, unless touches are
                    // disabled or the answer is locked after a touch.
                    micButtonLayout.getParent().requestDisallowInterceptTouchEvent(false);
                    if (!(touchDisabled || (answerLocked && touchCount > 0))) {
                        try {
                            micImageOnClickOperationRecording();
                        } catch (Throwable e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(e);
                            }
                        }
                    }


                    // The collapse runs even when recognition throws, because the throwable is
                    // caught above.
                    collapseMicAnimation();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // A false result means a permission request is now pending, so the gesture
                    // ends before any recording starts.
                    if (!checkRecordAudioPermission()) {
                        // reset to not hold state
                        return true;
                    }

                    // Keeps parent views from taking over the drag while the button is held.
                    micButtonLayout.getParent().requestDisallowInterceptTouchEvent(true);

                    // Order matters: the cancel flag is cleared so expandMicButton runs, and
                    // recordingActive is set first so the toggle call actually starts recording.
                    downX = event.getRawX();
                    vibrateFeedback();
                    animationCancelled = false;
                    recordingActive = true;
                    micImageOnClickOperationRecording();
                    expandMicButton();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Once the button has collapsed, further move events are consumed without
                    // effect.
                    if (animationCancelled) {
                        return true;
                    }
                    // Positive deltaX means the finger moved left. Limit example: 360 dp × density
                    // 3.0 × 9/40 = 243 px. Below the limit the button's right margin follows the
                    // finger; past it the button collapses and recording is marked inactive.
                    float deltaX = downX - event.getRawX();

                    if (deltaX < screenWidthDp * density * 9 / 40) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micButtonLayout.getLayoutParams();
                        params.rightMargin = (int) deltaX;
                        micButtonLayout.requestLayout();
                    } else {
                        collapseMicAnimation();
                        recordingActive = false;
                    }
                }

                // Returning true on every event keeps the rest of the gesture coming to this
                // listener.
                return true;
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until hideResultLayout's animation ends and enables it
                // again.
                continueButton.setEnabled(false);
                hideResultLayout();
                speakAttemptCount = 0;
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trySpeakingAgain();
            }
        });


        // The empty listener makes the result layout clickable, so taps on it are consumed and do
        // not reach views behind it.
        resultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Shows the mic button and warning again; renderResult made both invisible.
     */
    public void trySpeakingAgain() {
        micButtonLayout.setVisibility(View.VISIBLE);
        warningMessage.setVisibility(View.VISIBLE);

    }


    /**
     * Builds <filesDir>/LessonSlide/<mLevelNumber>/AudioRecorder/<mslideId>.wav. It creates the
     * parent folders, deletes an earlier file so each attempt starts fresh, and stamps
     * recordingTimestamp with the current time. Every attempt on a slide reuses the same file
     * name.
     */
    public final String getWavFilePath() {
        String filepath = getActivity().getFilesDir().getPath();
        String wavPath = filepath + SAVE_PATH + mLevelNumber + "/" + AUDIO_RECORDER_FOLDER + "/" + mslideId + ".wav";

        Log.d("SPEAKINGSLIDE", "getTiemp fil " + wavPath);

        File f = new File(wavPath);
        recordingTimestamp = Long.toString(System.currentTimeMillis());
        if (!f.exists()) {
            // Make sure the recording directory exists.
            f.getParentFile().mkdirs();
        }
        // Remove file if it exists already.
        if (f.exists()) {
            f.delete();
        }
        return wavPath;
    }


    /**
     * Builds the matching .mp3 path in the same folder, creating the folders and deleting an
     * earlier file. Unlike the WAV version, it does not touch recordingTimestamp.
     */
    public final String getMp3FilePath() {
        String filepath = getActivity().getFilesDir().getPath();
        String mp3Path = filepath + SAVE_PATH + mLevelNumber + "/" + AUDIO_RECORDER_FOLDER + "/" + mslideId + ".mp3";
        File f = new File(mp3Path);
        if (!f.exists()) {
            // Make sure the recording directory exists.
            f.getParentFile().mkdirs();
        }
        // Remove file if it exists already.
        if (f.exists()) {
            f.delete();
        }

        return mp3Path;
    }

    /**
     * Runs at touch-down. It hides the hold hint, shows the bottom bar and recording row, slides
     * the recording container in from one width to the right, and grows the mic to 1.5× with an
     * overshoot. A collapse that already ran for this press makes it return early.
     */
    public final void expandMicButton() {
        if (animationCancelled) {
            return;
        }
        holdToRecordView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        micButtonLayout.clearAnimation();

        recordingLayout.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        final ScaleAnimation scaleAnimation2 = new ScaleAnimation(1,
                0,
                1,
                0,
                Animation.RELATIVE_TO_SELF,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation2.setDuration(100);
        scaleAnimation2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                1f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f);

        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new CAAnimationListener() {
            // The container is made visible when the slide-in starts, so it does not show at its
            // final place before animating.
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                recordingLayoutContainer.setVisibility(View.VISIBLE);
            }
        });
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1,
                1.5f,
                1,
                1.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setInterpolator(new OvershootInterpolator(1f));
        scaleAnimation.setDuration(200);
        // Fill-after keeps the 1.5× size once the animation ends, while the finger is still down.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // On tablets the fill-after animation is replaced by scale properties set to the
                // same 1.5× size.
                if (CAUtility.isTablet(getActivity())) {
                    micButtonLayout.clearAnimation();
                    micButtonLayout.setScaleX(1.5f);
                    micButtonLayout.setScaleY(1.5f);
                }
            }
        });

        recordingLayoutContainer.startAnimation(translateAnimation);
        micButtonLayout.startAnimation(scaleAnimation);

    }

    /**
     * Shrinks the mic back to normal size and slides it back from where the drag left it. It also
     * cancels the hold timer, hides the recording row and gives a short vibration. The layer type
     * is reset before the guard, so every call ends the hardware layer, while the guard lets the
     * body run once per press.
     */
    public final void collapseMicAnimation() {
        micButtonLayout.setLayerType(View.LAYER_TYPE_NONE, null);
        if (animationCancelled) {
            return;
        }
        animationCancelled = true;
        if (holdTimer != null) {
            holdTimer.cancel();
            holdTimer = null;
        }

        // Resets the count that, together with answerLocked, blocks stop-and-recognize on release.
        touchCount = 0;
        // Clearing the red dot's animation ends the infinite blink started in startRecording.
        micRedView.clearAnimation();
        waveView.clearAnimation();
        micButtonLayout.clearAnimation();
        recordingLayout.setVisibility(View.GONE);

        vibrateFeedback();

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        final ScaleAnimation scaleAnimation2 = new ScaleAnimation(0,
                1,
                0,
                1,
                Animation.RELATIVE_TO_SELF,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation2.setDuration(100);
        scaleAnimation2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                1f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f);

        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                recordingLayoutContainer.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
                stopTimerHandler();
            }
        });

        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f,
                1f,
                1.5f,
                1f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (CAUtility.isTablet(getActivity())) {
                    micButtonLayout.clearAnimation();
                    micButtonLayout.setScaleX(1);
                    micButtonLayout.setScaleY(1);
                }

            }
        });

        // The slide-back distance comes from the drag margin. Example at density 3.0: a 200 px
        // margin moves the button 200 − 15 = 185 px to the right, after which the end listener
        // sets the real margins to 15 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micButtonLayout.getLayoutParams();
        float rightMargin = params.rightMargin;
        TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                rightMargin - (density * 5),
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                0);

        translateAnimation2.setFillAfter(true);
        translateAnimation2.setDuration(200);
        translateAnimation2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micButtonLayout.getLayoutParams();
                // Real margins are set to the same 5 dp the animation aimed for, and the animation
                // is cleared so the fill-after offset is not added on top of the new layout.
                params.rightMargin = (int) (5 * density);
                params.topMargin = (int) (5 * density);
                micButtonLayout.requestLayout();
                micButtonLayout.clearAnimation();
            }
        });


        OvershootInterpolator mInterpolator = new OvershootInterpolator();
        // With true, both animations in the set share the overshoot interpolator.
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.setInterpolator(mInterpolator);

        mAnimationSet.addAnimation(scaleAnimation);
        mAnimationSet.addAnimation(translateAnimation2);

        micButtonLayout.startAnimation(mAnimationSet);

    }

    /**
     * A 100 ms vibration used as feedback on press and on collapse.
     */
    public final void vibrateFeedback() {
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);

    }

    /**
     * Hook run by setVisibility(true), for example when the slide is opened from a quiz or a
     * conversation.
     */
    public abstract void slideIsVisible();


    /**
     * Starts recording only when idle and the button is held. Every other call, including a call
     * while idle but not held, resets the toggle to idle and stops and recognizes.
     */
    public void micImageOnClickOperationRecording() {
        if (micToggleState == 1 && recordingActive) {
            startRecording();
            micToggleState = 0;

        } else {
            micToggleState = 1;

            stopAndRecognize();
        }
    }


    public final void createMediaRecorder() {
        mediaRecorder = new MediaRecorder();

    }


    /**
     * The timer thread starts before the file paths are made, and getWavFilePath also sets
     * recordingTimestamp for saveRecording. The recorder writes MP3 and WAV at 16000 Hz. The red
     * dot then fades in repeatedly until collapseMicAnimation clears its animation.
     */
    public final void startRecording() {
        startTimerThread();
        mp3FilePath = getMp3FilePath();
        wavFilePath = getWavFilePath();
        Log.d("SPEAKINGSLIDE", "Isndie stratREcoding " + wavFilePath + " ; " + mp3FilePath);
        mp3Recorder = new MP3AudioRecorder(mp3FilePath, wavFilePath, 16000);
        mp3Recorder.start();


        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        // Holds the start time; stopAndRecognize turns it into the elapsed duration.
        recordingDurationMs = System.currentTimeMillis();
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setStartOffset(500);
        alphaAnimation.setStartTime(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        micRedView.startAnimation(alphaAnimation);


    }


    /**
     * A new HandlerThread is started for each recording, and the first tick is posted at once so
     * the timer shows 00:00 right away.
     */
    public final void startTimerThread() {
        timerThread = new HandlerThread("testTimeHandlerThread");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper());
        timerHandler.post(timerTick);
    }

    /**
     * Runs on the timer thread, switches to the UI thread to show the elapsed time, counts up, and
     * posts itself again one second later. Example: elapsedSeconds 75 shows "01:15".
     */
    public Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // Make sure that Fragment activity is attached.
            if (!isAdded()) {
                // A detached fragment has no activity, so the tick stops here without posting
                // again.
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int minutes = elapsedSeconds / 60;
                    int seconds = elapsedSeconds % 60;
                    recordingTimerText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));

                    elapsedSeconds++;
                    // Setting timerHandler to null in stopTimerHandler is what ends this loop,
                    // even if this runnable is already queued on the UI thread.
                    if (timerHandler != null)
                        timerHandler.postDelayed(timerTick, 1000);
                }
            });
        }
    };

    /**
     * Stores one attempt as a ConversationRecording holding the target sentence, the recognized
     * text, the accuracy and the MP3 path, calls update(null) on it, and queues the uploader work.
     * recordingTimestamp must already be set by getWavFilePath, since Long.parseLong throws on
     * null. A null file name only clears conversationRecording.
     */
    public final void saveRecording(String fileName) {
        if (fileName != null) {
            conversationRecording = new ConversationRecording();
            conversationRecording.lessonNumber = 1;
            // The millisecond timestamp is narrowed from long to int, which keeps only its low 32
            // bits.
            conversationRecording.practiceNumber = (int) Long.parseLong(recordingTimestamp);
            conversationRecording.courseId = 0;
            conversationRecording.advCourseId = 0;
            conversationRecording.userId = "user@example.com";
            conversationRecording.question = targetSentence;
            conversationRecording.highestScore = -2;
            // This later assignment decides the stored value: highestScore ends up holding
            // accuracyPercent.
            conversationRecording.highestScore = accuracyPercent;
            conversationRecording.highestScoreResult = recognizedText;
            conversationRecording.percentScore = -1;
            conversationRecording.filePath = fileName;
            conversationRecording.syncStatus = 0;
            conversationRecording.sampleRate = 16000;
            conversationRecording.update(null);

            ConversationRecordingsUploader.enqueueWork(getActivity(), new Intent());
        } else {
            conversationRecording = null;
        }
    }

    /**
     * Called when the hold ends. It stops the recording and timer, builds a grammar from the raw
     * target sentence, and runs recognition on the WAV file. The recognize call returns the
     * Sentence directly, so it runs on the calling thread, which is the UI thread when reached
     * from the touch listener. The result goes to onPocketsphinxResult.
     */
    public final void stopAndRecognize() {

        recordingActive = false;
        stopTimerHandler();
        if (mp3Recorder != null) {
            mp3Recorder.stop();
            // The duration is computed only when a recorder exists. Otherwise recordingDurationMs
            // keeps whatever it held.
            recordingDurationMs = System.currentTimeMillis() - recordingDurationMs;
        }

        PSSpeechRecognizer.Grammar r = speechRecognizer.generateGrammar(targetSentence, false);
        // Words missing from the pronunciation dictionary do not stop recognition; the sentence is
        // only logged as a grammar error.
        if ((r.getWordsNotFound().length > 0)) {
            try {
                CAAnalyticsUtility.saveAppAnalytics(getActivity(), "Conversation", "pocketsphinx_grammar_error", targetSentence, UserEarning.getUserId(getActivity()), System.currentTimeMillis());
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
        Log.d("SPEAKINGSLIDE", "fileEaveName is " + wavFilePath);
        PSSpeechRecognizer.Sentence s = speechRecognizer.recognize(r.getGrammarString(), new File(wavFilePath), true, true);
        onPocketsphinxResult(s);
    }


    /**
     * Replaces any existing recognizer. When dictionary holds JSON, each [word, pronunciation]
     * pair is written as one tab-separated UTF-8 line, for example ["HELLO","HH AH L OW"] becomes
     * "HELLO\tHH AH L OW\n". The file is customDictionary.dic under
     * filesDir/PocketSphinx/unzipped/. Errors while writing are swallowed.
     */
    public final void initSpeechRecognizer() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }

        File customDictionary = null;
        try {
            if (CAUtility.isValidString(dictionary)) {
                JSONArray dictionaryArray = new JSONArray(dictionary);
                String fileName = "customDictionary.dic";
                String parentFilePath = getActivity().getFilesDir().getPath() + "/PocketSphinx/unzipped/";
                FileOutputStream fos = new FileOutputStream(parentFilePath + fileName);
                // The File is set as soon as the stream opens, so it is passed to the recognizer
                // even if writing fails partway. If the open itself fails, it stays null.
                customDictionary = new File(parentFilePath + fileName);
                try {
                    for (int i = 0; i < dictionaryArray.length(); i++) {
                        fos.write((dictionaryArray.getJSONArray(i).getString(0) + "\t" + dictionaryArray.getJSONArray(i).getString(1) + "\n").getBytes(Charset.forName("UTF-8")));
                    }
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        speechRecognizer = new PSSpeechRecognizer(getActivity(), 0, customDictionary, new PSSpeechRecognizer.OnModelInitializedListener() {
            @Override
            public void onModelInitialized(Exception e) {
                // An initialization error is printed and sent to analytics, and the microphone
                // permission is checked again.
                if (e != null) {
                    e.printStackTrace();
                    CAAnalyticsUtility.sendEvent("Error", "PocketsphinxError", "" + e.getMessage());
                    CAAnalyticsUtility.saveAppAnalytics(getActivity(), "Conversation", "pocketsphinx_error", e.getMessage(), UserEarning.getUserId(getActivity()), System.currentTimeMillis());
                    CAUtility.printStackTrace("cmusphinx", e);

                    checkRecordAudioPermission();
                }
            }
        });


    }


    public boolean scoreWordMatches(String recognizedText, ArrayList<PSSpeechRecognizer.Word> list) {
        try {
            String[] questionWords = targetSentence.trim().split(" +");
            String[] recognizedWords = recognizedText.trim().split(" +");
            // Scores are read by the same index as the recognized words, so a list shorter than
            // the recognized words throws, and the method returns false.
            int[] markedWordScores = new int[list.size()];
            int wordLength = questionWords.length;
            // Counters and colors are reset first, so each pass starts clean.
            ignoredWordCount = 0;
            wordColors.clear();
            totalWordScore = 0.0f;
            int i = 0;
            for (PSSpeechRecognizer.Word word : list) {
                markedWordScores[i++] = (int) (word.getScore() * 100.0);
            }

            for (i = 0; i < wordLength; i++) {
                String color;
                boolean scoreFound;
                // Only a single token that both starts with <ignore> and ends with </ignore>
                // counts as ignored and is colored green. A tag pair spanning several words is
                // scored like normal words here.
                if (questionWords[i].startsWith("<ignore>") && questionWords[i].endsWith("</ignore>")) {
                    ignoredWordCount++;
                    color = getColor(100);
                    scoreFound = true;
                } else {
                    color = "";
                    scoreFound = false;
                }

                for (int l = 0; l < recognizedWords.length; l++) {
                    // A target word matches either as written or with punctuation other than
                    // hyphens and apostrophes removed. Case is ignored, so "tea," matches "TEA".
                    if (questionWords[i].equalsIgnoreCase(recognizedWords[l]) || questionWords[i].replaceAll("[^\\w\\s\\-']", "").equalsIgnoreCase(recognizedWords[l])) {
                        float score = markedWordScores[l];
                        totalWordScore += score;
                        color = getColor(score);
                        // The matched recognized word is blanked, so a repeated target word cannot
                        // reuse the same spoken word.
                        recognizedWords[l] = "";
                        scoreFound = true;
                        break;
                    }
                }

                if (scoreFound) {
                    wordColors.add(color);
                } else {
                    // An unmatched word is colored pure red, the same as a score of 0.
                    wordColors.add("ff0000");
                }
            }


            // Each ignored word adds a full 100 to the sum before dividing by the number of target
            // tokens.
            accuracyPercent = (float) (totalWordScore + (ignoredWordCount * 100)) / (float) targetSentence.trim().split(" +").length;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Turns a recognition result into scores and mark codes, then builds phone timings. A non-null
     * sentence is scored. If scoring fails, accuracy is set to 0 and colors are cleared.
     * onResultsCommon gets the top hypothesis either way. buildPhoneTimings then runs on this
     * thread while onResultsCommon's worker thread may still be running.
     */
    public void onPocketsphinxResult(PSSpeechRecognizer.Sentence sentence) {

        System.out.println("jdoe sentence:" + sentence);
        Log.d("SPEAKINGSLIDE", "Sentence is " + sentence);


        if (sentence != null) {
            recognizedText = sentence.getSentence(0);
            System.out.println("jdoe recognizedText:" + recognizedText);
            Log.d("SPEAKINGSLIDE", "recognizedText is " + recognizedText);


            boolean c = scoreWordMatches(sentence.getSentence(0), sentence.getWords());

            if (c) {
                Log.d("SPEAKINGSLIDE", "Iff 1 ");
                String[] result = new String[1];
                result[0] = recognizedText;
                // The one-item list is the only candidate onResultsCommon compares target words
                // against.
                onResultsCommon(new ArrayList<>(Arrays.asList(result)));


            } else {

                Log.d("SPEAKINGSLIDE", "Else 1 ");
                accuracyPercent = 0.0f;
                wordColors.clear();
                String[] result = new String[1];
                result[0] = recognizedText;
                onResultsCommon(new ArrayList<>(Arrays.asList(result)));
            }

            buildPhoneTimings(targetSentence);

        } else {
            Log.d("SPEAKINGSLIDE", "ELSEEE 2 ");
            // With no recognition at all, every <ignore>…</ignore> block is removed. A sentence
            // made only of ignored parts, such as "<ignore>Hello</ignore>", scores 100; any other
            // sentence scores 0.
            String questionWithoutIgnore = targetSentence;
            questionWithoutIgnore = questionWithoutIgnore.trim();
            while (questionWithoutIgnore.contains("<ignore>")) {
                int ignoreStart = questionWithoutIgnore.indexOf("<ignore>");
                int ignoreEnd = questionWithoutIgnore.indexOf("</ignore>");
                questionWithoutIgnore = questionWithoutIgnore.replace(questionWithoutIgnore.substring(ignoreStart, ignoreEnd + "</ignore>".length()), "");
            }

            if (!questionWithoutIgnore.trim().equalsIgnoreCase("")) {
                accuracyPercent = 0.0f;
            } else {
                accuracyPercent = 100.0f;

            }

            wordColors.clear();
            String[] result = new String[1];
            // An empty result matches no word, so every mark code ends up '2'.
            result[0] = "";
            onResultsCommon(new ArrayList<>(Arrays.asList(result)));


            buildPhoneTimings(targetSentence);

        }

    }


    /**
     * Maps a 0–100 score onto the hue range from red to green at full saturation and value. For
     * example, 0 gives hue 0 "ff0000", 50 gives hue 60 "ffff00", and 100 or more gives hue 120
     * "00ff00".
     */
    public String getColor(float score) {
        try {
            int rgbColor;
            if (score < 100) {
                float hue = (score / 100.0f) * 120.0f;
                rgbColor = Color.HSVToColor(new float[]{hue, 1, 1});
            } else
                rgbColor = Color.HSVToColor(new float[]{120, 1, 1});

            // Locale.US keeps the hex digits ASCII; %02x produces lowercase, zero-padded pairs
            // with no '#'.
            return String.format(Locale.US, "%02x%02x%02x", Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor));
        } catch (Exception e) {
            e.printStackTrace();
            return "ff0000";
        }
    }

    /**
     * Builds a JSON array of [startTime, phone] string pairs for the spoken sentence and stores it
     * in the avatar activity's phone map under mslideId + ".mp3". Start times are decoder frame
     * numbers in the segment branch and milliseconds in the estimate branch.
     */
    public final void buildPhoneTimings(String sentence) {
        // The sentence is uppercased first, so the ignore tags are removed in their uppercase
        // form, and then punctuation other than hyphens and apostrophes is dropped.
        sentence = sentence.toUpperCase(Locale.US).replaceAll("<IGNORE>", "").replaceAll("</IGNORE>", "").replaceAll("[^\\w\\s\\-']", "");

        JSONArray wordLength = new JSONArray();
        try {
            if (hasTimingSegments) {
                int startFrameOffset = -1;
                Iterator<Segment> iterator = speechRecognizer.getDecoder().seg().iterator();
                while (iterator.hasNext()) {
                    Segment seg = iterator.next();
                    // Start frames are made relative to the first segment, so the first phone
                    // starts at 0.
                    if (startFrameOffset == -1)
                        startFrameOffset = seg.getStartFrame();

                    String pronunciation = speechRecognizer.getDecoder().lookupWord(seg.getWord());
                    String[] phones = pronunciation.split(" +");

                    // Each segment's frames are split evenly across its phones. Example: frames
                    // 100–160 with three phones and an offset of 100 give starts 0, 20 and 40.
                    int frameCountInPhone = (seg.getEndFrame() - seg.getStartFrame()) / phones.length;
                    int startFrame = seg.getStartFrame() - startFrameOffset;
                    for (int i = 0; i < phones.length; i++) {
                        wordLength.put(new JSONArray(Arrays.asList(startFrame + "", phones[i])));
                        startFrame += frameCountInPhone;
                    }
                }
            } else {
                String[] fallback = {"AA", "M"};   // Rough fallback phones.
                // Without segments, phones come from the dictionary pronunciation of each word of
                // the cleaned sentence.
                String[] words = sentence.split(" +");
                for (int i = 0; i < words.length; i++) {
                    String pronunciation = speechRecognizer.getDecoder().lookupWord(words[i]);
                    if (pronunciation != null) {
                        String[] phones = pronunciation.split(" +");
                        for (int j = 0; j < phones.length; j++) {
                            wordLength.put(new JSONArray(Arrays.asList("", phones[j])));
                        }
                    } else {
                        // No pronunciation found: estimate the phone count from the word length
                        int phoneCount = (int) (words[i].length() * (0.74) - 0.1);
                        // Example estimate: a 5-letter word gives (int)(5 × 0.74 − 0.1) = 3
                        // phones, alternating between the two fallback phones.
                        for (int p = 0; p < phoneCount; p++) {
                            wordLength.put(new JSONArray(Arrays.asList("", fallback[p % 2])));
                        }
                    }
                }

                // The recording length is spread evenly over all phones. Example: 3000 ms over 10
                // phones gives starts 0, 300, …, 2700. With no phones the duration is 0 and
                // nothing is written.
                int duration = wordLength.length() > 0 ? (int) (recordingDurationMs / wordLength.length()) : 0;
                for (int i = 0; i < wordLength.length(); i++) {
                    JSONArray jArray = (JSONArray) wordLength.get(i);
                    jArray.put(0, "" + (i * duration));
                    wordLength.put(i, jArray);
                }
            }
            System.out.println("jdoe wordLength:" + wordLength.toString());


            try {
                conversationListener = (ConversationSLidesListener) getActivity();
                // Only the avatar activity keeps the phone map; other hosts get nothing.
                if (conversationListener instanceof ConversationGameAdvanceAvatar)
                    ((ConversationGameAdvanceAvatar) conversationListener).MyPhoneMappings.put(mslideId + ".mp3", wordLength);

            } catch (ClassCastException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }

            }


        } catch (Exception e) {
            Log.e("phoneTimings", e.getMessage());
            e.printStackTrace();

        }

    }

    public void onResultsCommon(ArrayList<String> result) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                String questionWords;
                String[] newQuestionWords;
                try {
                    questionWords = targetSentence;
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                    questionWords = "";

                }

                // Splitting on runs of spaces gives one mark code per target token, the same
                // tokens renderResult colors.
                newQuestionWords = questionWords.split(" +");
                String markCodes = "";
                String newResult = "";
                String ignoreString = "";
                boolean anyWordMatched = false;
                int acceptedResultCount = 0;
                try {

                    // Set while inside an <ignore> block that spans several words
                    boolean insideIgnore = false;

                    for (int i = 0; i < newQuestionWords.length; i++) {

                        boolean runningUponResult;
                        boolean wordMatched;

                        // A token that opens and closes an ignore block counts as matched. A token
                        // that only opens one marks '1' and starts a block that lasts until a
                        // token containing </ignore>.
                        if (newQuestionWords[i].contains("<ignore>")) {
                            int start = newQuestionWords[i].indexOf("<ignore>") + "<ignore>".length();
                            if (!newQuestionWords[i].contains("</ignore>")) {
                                ignoreString = newQuestionWords[i].substring(start);
                                markCodes = markCodes + "1";
                                insideIgnore = true;
                                continue;
                            }

                            int end = newQuestionWords[i].indexOf("</ignore>");

                            ignoreString = newQuestionWords[i].substring(start, end);

                            acceptedResultCount++;

                            newResult = newResult + " " + ignoreString;
                            runningUponResult = true;
                            wordMatched = true;
                            insideIgnore = false;
                        } else {
                            runningUponResult = false;
                            wordMatched = false;
                        }

                        // Every token inside an open ignore block is marked '1' without being
                        // compared with the result.
                        if (insideIgnore) {
                            ignoreString = ignoreString + " " + newQuestionWords[i].trim();
                            markCodes = markCodes + "1";
                            if (newQuestionWords[i].contains("</ignore>")) {
                                insideIgnore = false;
                            }
                        } else {
                            if (!runningUponResult) {
                                for (int j = 0; j < result.size() && !wordMatched; j++) {
                                    String[] resultWords = result.get(j).trim().split(" +");

                                    for (int k = 0; k < resultWords.length; k++) {

                                        // The comparison lowercases both sides and strips
                                        // punctuation other than hyphens and apostrophes, so
                                        // "Fine." matches "fine".
                                        if (resultWords[k].trim().toLowerCase(Locale.US).replaceAll("[^\\w\\s\\-']", "").
                                                equalsIgnoreCase(newQuestionWords[i].trim().toLowerCase(Locale.US).replaceAll("[^\\w\\s\\-']",
                                                        ""))) {
                                            acceptedResultCount++;
                                            newResult = newResult + " " + newQuestionWords[i];
                                            wordMatched = true;
                                            anyWordMatched = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (wordMatched) {
                                markCodes = markCodes + "1";
                            } else {
                                markCodes = markCodes + "2";
                            }

                            ignoreString = "";
                        }
                    }
                    // Ignored words only keep their '1' when at least one real word was
                    // recognized.
                    if (!anyWordMatched) {
                        markCodes = markCodes.replaceAll("1", "2");
                    }

                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // If an exception left no codes, every token is marked missed.
                if (markCodes.equalsIgnoreCase("")) {
                    for (int i = 0; i < newQuestionWords.length; i++) {
                        markCodes += "2";
                    }
                }
                int correctAnswerPercent = acceptedResultCount * 100 / newQuestionWords.length;
                // The score passed on is accuracyPercent truncated to an int and capped at 100;
                // for example, 87.6 becomes 87.
                correctAnswerPercent = (int) accuracyPercent < 100 ? (int) accuracyPercent : 100;
                final String finalMarkCodes = markCodes;
                final int finalCorrectAnswerPercent = correctAnswerPercent;
                // The fragment may be detached by the time this thread finishes; then nothing is
                // delivered.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A full score paints every word green. One color per mark code is created
                        // when the list is empty, as happens when an all-ignored sentence gets no
                        // recognition result.
                        if (finalCorrectAnswerPercent == 100) {
                            if (wordColors == null || wordColors.size() == 0) {
                                wordColors = new ArrayList<>();
                                for (int i = 0; i < finalMarkCodes.length(); i++) {
                                    wordColors.add(getColor(100));
                                }
                            }

                            for (int i = 0; i < wordColors.size(); i++) {
                                wordColors.set(i, getColor(100));
                            }
                        }

                        wordMarkCodes = finalMarkCodes;
                        scorePercent = finalCorrectAnswerPercent;
                        if (getActivity() instanceof ConversationGameAdvance) {
                            // The host's setResultScore decides whether the result is shown; the
                            // avatar host below also adds the score to its list.
                            boolean isSubmit = (((ConversationGameAdvance) getActivity()).setResultScore(finalCorrectAnswerPercent, recognizedText));
                            if (isSubmit) {
                                renderResult(finalMarkCodes);
                            }
                        }


                        if (getActivity() instanceof ConversationGameAdvanceAvatar) {
                            boolean isSubmit = (((ConversationGameAdvanceAvatar) getActivity()).setResultScore(finalCorrectAnswerPercent, recognizedText));

                            if (isSubmit) {
                                ((ConversationGameAdvanceAvatar) getActivity()).addScoreToList(finalCorrectAnswerPercent);
                                renderResult(finalMarkCodes);
                            }
                        }


                    }
                });
            }
        }).start();


    }

    /**
     * Saves the recording, hides the mic and warning, and builds HTML that colors each word with
     * wordColors at the same index. Words marked '2' also get a closing </u>. If the mark codes or
     * colors do not cover every word, the HTML falls back to one fixed color for all words. The
     * HTML is then sent to the conversation host.
     */
    public final void renderResult(String mMarkCodes) {
        saveRecording(mp3FilePath);
        wordMarkCodes = mMarkCodes;
        micButtonLayout.setVisibility(View.INVISIBLE);
        warningMessage.setVisibility(View.INVISIBLE);
        String qText;

        qText = targetSentence.trim();
        qText = qText.replaceAll("<ignore>", "");
        qText = qText.replaceAll("</ignore>", "");
        // Html.fromHtml drops the ignore tags but keeps their text, so the word count lines up
        // with the mark codes built from the same sentence.
        String[] qAllWords = Html.fromHtml(targetSentence).toString().trim().split(" +");
        String questionHTMLColored = "";
        SpannableString spannableString;

        try {
            for (int i = 0; i < qAllWords.length; i++) {
                // A code other than '1' or '2' leaves that word out of the HTML.
                if (mMarkCodes.substring(i, i + 1).equalsIgnoreCase("1")) {
                    questionHTMLColored += underlineOpenTag + "<font color='#" + wordColors.get(i) + "'>" + qAllWords[i] + "</font>" + underlineCloseTag + " ";
                } else if (mMarkCodes.substring(i, i + 1).equalsIgnoreCase("2")) {
                    questionHTMLColored += underlineOpenTag + "<font color='#" + wordColors.get(i) + "'>" + qAllWords[i] + "</font>" + underlineCloseTag + "</u> ";
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            questionHTMLColored = "";
            for (int i = 0; i < qAllWords.length; i += 1) {
                questionHTMLColored += "<font color='#FE5C57'>" + qAllWords[i] + "</font> ";
            }
        }


        if (showSpannable)
            spannableString = new SpannableString(qText);

        resultHtml = questionHTMLColored;

        if (getActivity() instanceof ConversationGameAdvance) {
            ((ConversationGameAdvance) getActivity()).setResultText(resultHtml);
        }
        if (getActivity() instanceof ConversationGameAdvanceAvatar) {
            ((ConversationGameAdvanceAvatar) getActivity()).setResultText(resultHtml);
        }
    }

    public final void disableCheckButton() {
        slideListener.disableCheckButton();
    }

    /**
     * Enables the check button, schedules an automatic check click with no delay, and disables the
     * tip button.
     */
    public final void enableCheckButton(Bundle args) {
        slideListener.enableCheckButton(args, true);
        setCheckTimer(0);
        slideListener.disableTipButton();
    }

    public final void enableContinueButton(Bundle args) {
        slideListener.enableContinueButton(args);
    }

    /**
     * Wraps the answer and the cleared flag in a bundle nested under slideDataKey and passes it to
     * the listener.
     */
    public void enableContinueButton() {
        Bundle result = new Bundle();
        result.putString("correctOption", answer);
        result.putBoolean("cleared", this.result);

        Bundle args = new Bundle();
        args.putBundle(slideDataKey, result);
        enableContinueButton(args);
    }

    /**
     * Stores both flags, which are read back by isResultAvailable, getResult and the
     * saved-instance state.
     */
    public final void setResult(boolean resultAvailable, boolean result) {
        this.resultAvailable = resultAvailable;
        this.result = result;
    }

    public final CharSequence getHeading() {
        return headingView.getText();
    }

    public final String getSlideDataKey() {
        return slideDataKey;
    }

    public final void setSlideDataKey(String key) {
        slideDataKey = key;
    }

    public final boolean isResultAvailable() {
        return resultAvailable;
    }

    public final boolean getResult() {
        return result;
    }

    /**
     * Replaces any pending check with a new Timer. When it fires, the click is posted to the UI
     * thread through the heading view, and errors from the listener are only printed.
     */
    public final void setCheckTimer(long delay) {
        resetCheckTimer();
        checkTimer = new Timer();

        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                headingView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            slideListener.callOnClick("CALL_ON_CLICK_CHECK_BUTTON");
                        } catch (Throwable e) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                });
            }
        }, delay);
    }

    /**
     * A cancelled Timer cannot be reused, so the field is cleared and setCheckTimer makes a new
     * one.
     */
    public final void resetCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /**
     * Removes the pending tick and clears the handler so a tick already queued on the UI thread
     * does not post again, then quits the thread's looper. The shared counter is reset even when
     * no timer was running.
     */
    public final void stopTimerHandler() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTick);
            timerHandler = null;
            if (timerThread != null) {
                timerThread.quit();
            }
            timerThread = null;
        }

        elapsedSeconds = 0;
    }

    /**
     * Delegates to slideListener, which is only assigned outside a conversation.
     */
    public final void playSound(String path) {
        slideListener.playSound(path);
    }

    public final void speakLearningLanguageText(String text) {
        slideListener.speakLearningLanguageWord(text);
    }

    /**
     * Making the slide visible also calls slideIsVisible; hiding it does not.
     */
    @Override
    public void setVisibility(boolean visibility) {
        super.setVisibility(visibility);
        if (visibility) {
            slideIsVisible();
        }
    }

    /**
     * Slides the result card upward off screen with an anticipating motion. Example: Y = 400 px
     * with a 640 dp screen at density 3.0 moves it by 400 − 1920 = −1520 px. When the animation
     * ends the layouts are hidden and the continue button is enabled again.
     */
    public final void hideResultLayout() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, resultInnerLayout.getY() - (screenHeightDp * density));
        animation.setStartOffset(0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new AnticipateInterpolator());
        resultInnerLayout.startAnimation(animation);
        // The listener is attached after startAnimation, which still works because the animation
        // only starts on the next frame.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resultInnerLayout.clearAnimation();
                resultLayout.setVisibility(View.GONE);
                resultInnerLayout.setVisibility(View.GONE);
                continueButton.setEnabled(true);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


        });
    }

    /**
     * Cancelled at the start of every mic touch; the listener swallows the exception when it is
     * null.
     */
    public Timer recordingTimer;

    /**
     * Runs one recording cycle without touch input on the calling thread's looper: recording
     * starts after 500 ms and is stopped and recognized after 5000 ms.
     */
    public void testingAudio() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRecording();
            }
        }, 500);
        Handler h1 = new Handler();
        h1.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAndRecognize();
            }
        }, 5000);


    }


}
