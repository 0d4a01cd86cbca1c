/*
 * Runs an audio listening lesson: a track plays through a bound music service, subtitles parsed
 * from a timed text file follow the playback position, and up to three multiple-choice questions
 * are answered against a countdown. onCreate reads the launch extras and builds the share links.
 * It starts the subtitle download and question loading on background tasks, binds and starts the
 * service, and prepares a local player. While audio plays, ProgressTask polls the service player
 * every 100 ms to move the seek bar and swap the tappable subtitle line. A question tap goes to
 * showQuestion and an answer tap to checkAnswer; resetPlayerState, reached through static
 * accessors, opens the next unanswered question or calls awardCoinsAndFinish, which records coins
 * and completion on a worker thread. Fields such as questionOrder, answerHistory,
 * playbackPositionMs and timestampMap are shared by UI callbacks, Timer threads and async tasks,
 * and tapped subtitle words are looked up locally or on the server.
 */
package com.SyleNex.practice.audios;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.stickyPopup.ClipBoardService;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.Events;
import com.SyleNex.common.views.ProgressBarCircular;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AudioQuestion;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.LessonDetails;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.download.DictionaryDownloadService;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.practice.articemeaning.DetailedWordMeaning;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.NavigableMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Displays audio to practice listening
 * <p>
 * Audio practice screen that plays a track through the bound MusicControlNotificationService and
 * asks up to three timed questions. It handles media player callbacks, seek bar changes and clicks
 * itself, runs the coin reward animations and looks up meanings for tapped words.
 */
public class AudioDetails extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
                                                                    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
                                                                    SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, View.OnClickListener
{
    /**
     * Folder for audio opened through the audioData extra; prepareAudio appends "<activityId>.mp3"
     * to it, and onCreate appends "audio_<activityId>.srt" to build the subtitle URL for the same
     * lessons.
     */
    public final static String PREMIUM_AUDIO_PATH = Defaults.RESOURCES_BASE_PATH+"Interview/Audio/";

    /**
     * Reset to 0 by showQuestion. animateViewToCorner starts the countdown only while it is 0, and
     * showAnswerResult reads 1 as a correct answer when isFinished is set.
     */
    public int                 answerStatus;
    /**
     * TASK_NUMBER extra, -1 when the key is absent. Organization lessons use it as the record id
     * whenever activeAudioId is not positive, both for coins and for analytics.
     */
    public int                 taskNumber;
    public boolean             isAnswerSubmitted;
    public String              audioTitle;
    public RelativeLayout      bottomBar;
    public ImageView           facebookShareIcon;
    public ImageView           bookmarkIcon;
    public ImageView           closeIcon;
    /**
     * Created in onCreate before the listeners are wired; loadQuestions returns early while it is
     * null, and wordClicked reads its dictionary table.
     */
    public DatabaseInterface   database;
    /**
     * TASK_ID extra, 0 when missing. When positive it replaces taskNumber or activityId as the id
     * sent with coin records, analytics events and task_id.
     */
    public int                 activeAudioId;
    public Intent              launchIntent;
    /**
     * Created and registered in onResume only while null, then unregistered and nulled in onStop,
     * so each visible period has one registration and onStop can always release it.
     */
    public ActionReceiver      actionReceiver;
    /**
     * Most recent word lookup. wordClicked cancels it before starting another, and a cancelled
     * AsyncTask skips onPostExecute, so a slow earlier reply does not overwrite the footer for a
     * newer word.
     */
    public WordMeaningTask     downloadTask;
    public RelativeLayout      contentLayout;
    /**
     * Database id of the question on screen, set in showQuestion; every answer event, timeout
     * event and status update sends it.
     */
    public int                 questionId;
    public CASoundPlayer       soundPlayer;
    /**
     * Maps sound names to the ids returned by soundPlayer.load; playCoinSound reads the
     * "coin_sound" entry.
     */
    public Bundle              extras;
    /**
     * Shown by logAudioCompleted when the audio ends and questions exist.
     */
    public RelativeLayout      loadingLayout;
    /**
     * Holds the current subtitle line as tappable words; setClickableText rewrites it and
     * WordClickSpan reads its spans back to find the tapped word.
     */
    public TextView            subtitleText;
    /**
     * Spinner shown while audio or subtitles load; handlePrepared, the subtitle task, onError and
     * the offline returns in prepareAudio hide it.
     */
    public ProgressBarCircular progressBar;
    /**
     * Set by serviceConnection once the bind completes, and null before that or after a
     * disconnect. Play, pause, seeking and the position poller all go through its mediaPlayer
     * rather than audioPlayer.
     */
    public MusicControlNotificationService musicService;
    /**
     * Local player built by prepareAudio; each call releases the previous one before creating a
     * new one, and onDestroy releases the last.
     */
    public MediaPlayer         audioPlayer;
    public TextView            questionText;
    /**
     * Last known position in milliseconds, written by the poller, the seek callback, the skip
     * arrows and pausePlayback. resumePlayback seeks back to it when it is above zero.
     */
    public int                 playbackPositionMs;
    public TextView            answerFeedbackText;
    /**
     * Word shown in the footer: set by wordClicked for dictionary hits and by WordMeaningTask for
     * server replies, then passed to DetailedWordMeaning.
     */
    public String              lookupWord;
    /**
     * Player controls row; showQuestion hides it, and handlePrepared and resetPlayerState show it
     * again when subtitles exist.
     */
    public LinearLayout        controlsLayout;
    /**
     * One entry per answered or timed-out question as [question number, 1 if correct else 0]. The
     * last entry belongs to the current question, and showCoinWonDialog sums the correct ones.
     */
    public ArrayList<ArrayList<Integer>> answerHistory;
    /**
     * Question numbers in the order they were opened. The last element is the current question,
     * and resetPlayerState treats any number in it as done.
     */
    public ArrayList<Integer>  questionOrder;
    /**
     * Play/pause icon; playback methods and the service broadcasts handled by ActionReceiver
     * switch its image between play and pause.
     */
    public ImageView           playPauseIcon2;
    /**
     * Set by handlePrepared, cleared by onError and whenever buffering reports less than 100
     * percent; resumePlayback does nothing while it is false.
     */
    public boolean             isBufferComplete;
    /**
     * Backdrop of the share sheet; a tap on it or a back press hides the sheet.
     */
    public RelativeLayout      shareLayout;
    public TextView            coinsText;
    public ScrollView          scrollView;
    /**
     * The sliding share sheet inside shareLayout; its height is the slide distance for showing and
     * hiding.
     */
    public ScrollView          bottomScrollView;
    /**
     * At most the first three entries of allQuestions, rebuilt by loadQuestions; showQuestion uses
     * it as the bound on which questions may open.
     */
    public JSONArray           displayedQuestions;
    /**
     * All questions for the audio as JSON objects with question, answer, option1, option2 and
     * questionId; filled from the intent, the database or the server.
     */
    public JSONArray           allQuestions;
    /**
     * Result tile for question 1; resizeLayouts gives it a third of the screen width, and
     * showAnswerResult animates it.
     */
    public LinearLayout        actionsLayout;

    /**
     * Audio id as a string: "1" by default, replaced by audioData's audioId or the KEY extra.
     * Several paths pass it to Integer.valueOf, which needs it to be numeric.
     */
    public String      activityId  =   "1";
    /**
     * JSON from the audioData extra. When present the audio and subtitles come from
     * PREMIUM_AUDIO_PATH and AudioLoadTask is not started.
     */
    public JSONObject  audioData   =   null;
    /**
     * Position 1 to 3 of the right answer among the option buttons, drawn at random in
     * showQuestion; 0 until the first question opens.
     */
    public int         correctOption       =   0;
    public int         currentQuestionNumber   =   0;
    /**
     * Sum of coinReward over correct answers in this session; onCorrect adds to it, and
     * awardCoinsAndFinish records and broadcasts it.
     */
    public int         earnedCoins = 0;
    public boolean     autoPlay            =   true;
    /**
     * Overwritten in onWindowFocusChanged with half the decor view height in pixels.
     */
    public int         bonusCoins = 0;
    /**
     * Set in onCreate when the DAILY_HOMEWORK preference lists this audio as an unfinished type 9
     * task. It triggers the homework bonus at completion and selects the second coin dialog text.
     */
    public boolean     dailyHomeworkPending = false;
    public boolean     isCompleting = false;
    /**
     * Path or URL handed to prepareAudio; onCreate builds it from the path extra and prefixes the
     * organization folder when organizationId is not 0.
     */
    public String      audioFilePath       =   "";
    /**
     * Chooses the source in prepareAudio when audioData is absent: 0 streams audioFilePath, any
     * other value prefers a local file. finish shows an ad only while it is 0.
     */
    public int         audioSource = 0;
    /**
     * File name appended to the organization download URL when prepareAudio finds no local file.
     */
    public String      lastAnswer          =   "";
    /**
     * Set like dailyHomeworkPending, but from the REVISION_DAILY_HOMEWORK preference.
     */
    public boolean     hasRevisionQuestions = false;
    /**
     * When set, awardCoinsAndFinish also broadcasts the completed status with the coin total.
     */
    public boolean     isFinished2 = false;
    public boolean     awaitingResult = false;
    /**
     * When set, the next play tap recreates the activity instead of resuming playback.
     */
    public boolean     needsRecreate = false;

    // Dims a view while it is being pressed.
    public View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Down and move give 0.3 and every other action, such as up or cancel, gives 0.8.
            // Returning false leaves the event unconsumed, so a click listener on the same view
            // still fires.
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                view.setAlpha(0.8F);
            } else {
                view.setAlpha(0.3F);
            }
            return false;
        }
    };

    /**
     * Ends the question flow: broadcasts the result when isFinished2 is set, scrolls to the top,
     * shows the coin dialog, then records coins, task completion and the questions on a worker
     * thread. Called from the continue button and from resetPlayerState once no question is left.
     */
    public final void awardCoinsAndFinish() {
        if(isFinished2){
            // A local broadcast reaches only receivers in this process; it carries completed=true
            // and the coin total.
            Intent intent = new Intent("com.task.completed.status");
            intent.putExtra("completed",true);
            intent.putExtra("coins",earnedCoins);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        scrollView.fullScroll(View.FOCUS_UP);
        // The dialog sums answerHistory on the UI thread, so its total is shown before the worker
        // below records anything.
        showCoinWonDialog();

        // Database writes and broadcasts run on a separate thread so the UI thread does not wait
        // for them.
        Thread awardThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String userId   =  UserEarning.getUserId(AudioDetails.this);

                // Regular lessons record AUDIO_LEARNING against activityId and also pass
                // activityId as the last argument, where organization lessons pass the
                // organization id.
                if (organizationId == 0) {
                    database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.AUDIO_LEARNING, Integer.valueOf(activityId), earnedCoins, activityId);

                    int scoreId = 9;
                    CAUtility.saveActivityCompletionInfo(Integer.valueOf(activityId), scoreId);

                }else {
                    // Organization lessons with a positive task number are keyed by activeAudioId,
                    // or by taskNumber when activeAudioId is not positive; advanced courses record
                    // AUDIO_LEARNING and the others AUDIO_LEARNING_B2B. Example: activeAudioId 0
                    // and taskNumber 4 record id 4.
                    if(taskNumber > 0){
                        if(taskNumber > 0){
                            if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                                database.updateUserCoins(userId, UserEarning.EarnedVia.AUDIO_LEARNING, activeAudioId > 0 ? activeAudioId : taskNumber, earnedCoins, "" + organizationId);
                            } else {
                                database.updateUserCoins(userId, UserEarning.EarnedVia.AUDIO_LEARNING_B2B, activeAudioId > 0 ? activeAudioId : taskNumber, earnedCoins, "" + organizationId);
                            }
                        }
                    }else{
                        // Without a task number the record falls back to activityId, and only when
                        // it parses to a positive number; Integer.valueOf needs activityId to be
                        // numeric here.
                        if(Integer.valueOf(activityId) > 0){
                            database.updateUserCoins(userId, UserEarning.EarnedVia.AUDIO_LEARNING_B2B, activeAudioId > 0 ? activeAudioId : Integer.valueOf(activityId), earnedCoins, "" + organizationId);
                        }
                    }
                }

                // Completion is saved only for a positive activityId. The key is "A-<id>",
                // prefixed with the organization id for organization lessons, e.g. organization 12
                // and id 37 give "12A-37".
                if(Integer.valueOf(activityId) > 0){
                    // update task information
                    DailyTask dailyTask = new DailyTask(AudioDetails.this);
                    if (organizationId == 0) {
                        dailyTask.updateCompletedTask("A-" + activityId);
                    } else {
                        dailyTask.updateCompletedTask(organizationId + "A-" + activityId);
                    }

                    // A failure while refreshing lists is swallowed so saveAudioQuestions below
                    // still runs.
                    try {
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                        // ACTION_REFRESH_LIST with EXTRA_ORG lets list screens in the same process
                        // reload for this organization.
                        Intent intent = new Intent("ACTION_REFRESH_LIST");
                        intent.putExtra("EXTRA_ORG", organizationId);
                        broadcastManager.sendBroadcast(intent);
                        LessonDetails.refresh();
                    } catch (Throwable t) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(t);
                        }
                    }
                }

                saveAudioQuestions();

            }
        });

        awardThread.start();

        // The result is set right after the thread starts, so the caller's result does not wait
        // for the database writes.
        setResult(RESULT_OK);
    }

    /**
     * Slides the share sheet down by its own height over 200 ms and hides both views when the
     * slide ends; if the sheet is not visible it hides them at once. fillAfter keeps the sheet
     * off-screen until clearAnimation in the listener.
     */
    public final void hideShareLayout() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnim(0, 0, 0, bottomScrollView.getHeight());
            animation.setFillAfter(true);
            animation.setDuration(200);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomScrollView.clearAnimation();
                    bottomScrollView.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                }
            });
            bottomScrollView.startAnimation(animation);
        } else {
            shareLayout.setVisibility(View.GONE);
            bottomScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the local MediaPlayer and starts asynchronous preparation; the listeners set at the
     * end send prepared, error, seek, buffering and completion events to this activity. When the
     * chosen source needs the network and the device is offline, it shows a toast, hides the
     * spinner and returns with no data source. setDataSource may throw, and both callers catch it.
     */
    public final void prepareAudio() throws Exception {
        // The old player is released before a new one is created, so a quality change does not
        // leave two native players alive.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        audioPlayer = new MediaPlayer();

        audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // audioData lessons stream "<activityId>.mp3" from the premium folder; the replaceAll
        // escapes any space in the path as %20 so it is a valid URL.
        if (audioData != null) {
            String    fileName    =   activityId + ".mp3";
            audioFilePath = PREMIUM_AUDIO_PATH + fileName;
            audioFilePath = audioFilePath.replaceAll(" ", "%20");

            if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                CAUtility.showToast(getString(R.string.network_error_1));
                progressBar.setVisibility(View.GONE);
                return;
            }
            audioPlayer.setDataSource(audioFilePath);
        }
        else if (audioSource != 0) {
            File   f = new File(audioFilePath);
            if (f.exists()) {
                audioPlayer.setDataSource(getApplicationContext(), Uri.parse(audioFilePath));
            } else {
                if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                String fileUrl = TaskBulkDownloader.BASE_PATH + Defaults.getInstance(getApplicationContext()).companyName.toLowerCase(Locale.US) + "/Audio/" + lastAnswer;
                audioPlayer.setDataSource(fileUrl);
            }
        }
        else {
            if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                CAUtility.showToast(getString(R.string.network_error_1));
                progressBar.setVisibility(View.GONE);
                return;
            }
            audioPlayer.setDataSource(audioFilePath);
        }

        audioPlayer.setOnPreparedListener(this);
        audioPlayer.setOnErrorListener(this);
        audioPlayer.setOnSeekCompleteListener(this);
        audioPlayer.setOnBufferingUpdateListener(this);
        audioPlayer.setOnCompletionListener(this);

        // prepareAsync returns at once; the outcome arrives later through onPrepared or onError on
        // this activity.
        audioPlayer.prepareAsync();
    }

    /**
     * Load the questions from the local database.
     */
    public final void loadQuestions() {
        // Runs on AudioLoadTask's worker thread and through fetchQuestions. A missing database or
        // id leaves displayedQuestions empty and allQuestions unchanged; an empty result leaves
        // allQuestions empty and skips the label update.
        displayedQuestions = new JSONArray();
        if (database == null) {
            return;
        }

        String audioId = activityId;
        if (audioId == null) {
            return;
        }

        // Get all the question and answers.
        allQuestions = AudioQuestion.getQuestions(audioId, null);
        if (allQuestions.length() == 0) {
            return;
        }

        // The first three questions are shown.
        for (int i = 0; i < 3; i++) {
            // With fewer than three questions each missing index throws JSONException, which is
            // caught and printed, so displayedQuestions ends up with as many entries as exist,
            // e.g. two.
            try {
                displayedQuestions.put(allQuestions.getJSONObject(i));
            } catch (JSONException e) {
                CAUtility.printStackTrace("AudioDetails", e);
            }
        }

        // Posted to the UI thread because this method runs on background threads and setCoinTexts
        // writes TextViews.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCoinTexts();
            }
        });

    }

    /**
     * Loads the coin and slide sounds once from onCreate and keeps their ids in extras under their
     * own names.
     */
    public final void initSounds() {
        soundPlayer = new CASoundPlayer(this, 2);
        extras = new Bundle();

        extras.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        extras.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    /**
     * Runs when playback ends, from the player's completion callback or the service's "completed"
     * broadcast. It logs AudioCompleted, resets the saved position and play icon, stops polling
     * and hides contentLayout. With questions loaded it shows loadingLayout; without questions the
     * lesson ends here, so pending homework bonuses are awarded and the task is marked complete.
     */
    public final void logAudioCompleted()
    {
        Bundle      eventParams =   new Bundle();
        // The analytics id is activeAudioId when positive, else taskNumber, for a non-zero
        // audioSource, and activityId otherwise.
        if (audioSource != 0) {
            eventParams.putString("id", activeAudioId > 0 ? "" + activeAudioId : "" + taskNumber);
        } else {
            eventParams.putString("id", activityId);
        }

        FirebaseAnalytics firebaseAnalytics = Events.getFirebaseAnalyticsInstance();
        if(null != firebaseAnalytics) {
            firebaseAnalytics.logEvent("AudioCompleted", eventParams);
        }
        // playbackPositionMs holds the playback position in milliseconds (see pausePlayback), so zeroing
        // it makes the next resume start from the beginning.
        playbackPositionMs = 0;
        playPauseIcon2.setImageResource(R.drawable.ic_play_arrow_white_24dp);

        stopPositionUpdater();

        if(allQuestions != null && allQuestions.length() > 0){
            System.out.println("jdoe levelDataArray:" + allQuestions);
            loadingLayout.setVisibility(View.VISIBLE);
        }else {
            if(dailyHomeworkPending) {
                awardHomeworkBonus("normal");
            }

            if(hasRevisionQuestions) {
                awardHomeworkBonus("revision");
            }

            markTaskCompleted();
        }

        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Records a miss for the current question, the last entry of questionOrder, as [number, 0]. It
     * paints the chosen button red, logs at most 31 characters of its text, then paints the
     * correct button green so both colours show. An option outside 1 to 3 logs an empty response
     * and paints nothing red.
     */
    public final void showWrongAnswer(int selectedOption) {
        ArrayList<Integer> answer = new ArrayList<>();
        answer.add(questionOrder.get(questionOrder.size() - 1));
        answer.add(0);
        answerHistory.add(answer);

        String response;
        if (selectedOption == 1) {
            option1Button.setBackgroundResource(R.color.ca_red);
            response = option1Button.getText().toString();
        } else if (selectedOption == 2) {
            option2Button.setBackgroundResource(R.color.ca_red);
            response = option2Button.getText().toString();
        } else if (selectedOption == 3) {
            option3Button.setBackgroundResource(R.color.ca_red);
            response = option3Button.getText().toString();
        } else {
            response = "";
        }
        // A 40-character option logs its first 31 characters, while a 12-character option is sent
        // whole.
        String shortResponse = response.substring(0, Math.min(response.length(), 31));
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("actvity_id", activityId);
            params.put("question_id", "" + questionId);
            params.put("response", shortResponse);
            params.put("isCorrect", "0");
            CAUtility.event(getApplicationContext(), "Audio_question_response", params);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // Highlight the correct answer.
        if (correctOption == 1) {
            option1Button.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 2) {
            option2Button.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 3) {
            option3Button.setBackgroundResource(R.color.ca_green);
        }
    }

    /**
     * Saves the service player's position before pausing so resumePlayback can seek back to it. It
     * does nothing when the service is not bound, has no player or is already paused, so repeated
     * calls from question and word taps have no further effect.
     */
    public final void pausePlayback() throws Exception {
        MusicControlNotificationService service = musicService;
        if (service != null) {
            MediaPlayer mediaPlayer = service.mediaPlayer;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playbackPositionMs = musicService.mediaPlayer.getCurrentPosition();
                musicService.pauseMusic();
                playPauseIcon2.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                stopPositionUpdater();
            }
        }
    }

    /**
     * Pauses playback and opens question questionNumber (1 to 3): it reads the matching entry of
     * allQuestions, spreads the answer and two distractors across the option buttons at random,
     * resets their style, writes the question status and slides that question's tile. The number
     * is appended to questionOrder even when the JSON lookup fails.
     */
    public final void showQuestion(int questionNumber) {
        try {
            // Pause failures are printed only in debug mode; the question opens either way.
            pausePlayback();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace("AudioDetails", e);
            }
        }
        currentQuestionNumber = questionNumber;
        controlsLayout.setVisibility(View.GONE);
        // Question tiles stay disabled until resetPlayerState enables them, so a second question
        // cannot open during this one.
        question1Button.setEnabled(false);
        question2Button.setEnabled(false);
        question3Button.setEnabled(false);
        option1Button.setAlpha(1.0F);
        option2Button.setAlpha(1.0F);
        option2Button.setAlpha(1.0F);
        try {
            int index = questionNumber - 1;
            // This lookup throws when displayedQuestions has no entry at index, which jumps to the
            // catch before any text is set, so only the first three questions can be set up.
            displayedQuestions.getJSONObject(index);
            JSONObject question = allQuestions.getJSONObject(index);
            String questionString = question.getString("question");
            String answer = question.getString("answer");
            String option1 = question.getString("option1");
            String option2 = question.getString("option2");
            answerStatus = 0;
            questionId = question.getInt("questionId");
            questionText.setText(questionString);

            // Place the correct answer and the two other options at random positions.
            int answerPosition = (int) (Math.random() * 3.0 + 1.0);
            // Math.random() is in [0, 1), so answerPosition is 1, 2 or 3 and optionOrder is 1 or
            // 2. Example: answerPosition 3 with optionOrder 2 puts the answer on option3,
            // option1's text on option2 and option2's text on option1.
            int optionOrder = (int) (Math.random() * 2.0 + 1.0);
            correctOption = answerPosition;
            if (answerPosition == 1) {
                option1Button.setText(answer);
                if (optionOrder == 1) {
                    option2Button.setText(option2);
                    option3Button.setText(option1);
                } else {
                    option2Button.setText(option1);
                    option3Button.setText(option2);
                }
            } else if (answerPosition == 2) {
                option2Button.setText(answer);
                if (optionOrder == 1) {
                    option1Button.setText(option1);
                    option3Button.setText(option2);
                } else {
                    option1Button.setText(option2);
                    option3Button.setText(option1);
                }
            } else if (answerPosition == 3) {
                option3Button.setText(answer);
                if (optionOrder == 1) {
                    option2Button.setText(option2);
                    option1Button.setText(option1);
                } else {
                    option2Button.setText(option1);
                    option1Button.setText(option2);
                }
            }
            // Options longer than 50 characters drop to 15 dip and the rest use 18; the check
            // follows the text assignment so each button is sized for its own text.
            if (option1Button.getText().length() > 50) {
                option1Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            } else {
                option1Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            }
            if (option2Button.getText().length() > 50) {
                option2Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            } else {
                option2Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            }
            if (option3Button.getText().length() > 50) {
                option3Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            } else {
                option3Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            }
            option1Button.setBackgroundResource(R.color.ca_blue);
            option2Button.setBackgroundResource(R.color.ca_blue);
            option3Button.setBackgroundResource(R.color.ca_blue);
            option1Button.setAlpha(1.0F);
            option2Button.setAlpha(1.0F);
            option3Button.setAlpha(1.0F);
            // Options are enabled again here because checkAnswer disabled them after the previous
            // answer.
            option1Button.setEnabled(true);
            option2Button.setEnabled(true);
            option3Button.setEnabled(true);
            answerFeedbackText.setVisibility(View.GONE);
            isAnswerSubmitted = false;

            try {
                // Status 2 is written when the question opens, 1 by onCorrect and 0 by
                // resetQuestionStatuses. When checkQuestionsForAudioId reports 1, the audio gets
                // status 1 and the result becomes OK.
                AudioQuestion.updateQuestionStatus(activityId, String.valueOf(questionId), 2, null);
                if (AudioQuestion.checkQuestionsForAudioId(activityId, null) == 1) {
                    Audios.setAudioStatus(activityId, audioTitle, 1);
                    setResult(RESULT_OK);
                }
            } catch (Exception e) {
                CAUtility.printStackTrace("AudioDetails", e);
            }
        } catch (JSONException e) {
            CAUtility.printStackTrace("AudioDetails", e);
        }

        // Appended after the try blocks, so even a failed lookup makes questionNumber the current
        // question for later steps.
        questionOrder.add(questionNumber);
        QuestionLayout.setVisibility(View.VISIBLE);
        // The tapped tile's button and icon are hidden and its animation layout takes their place
        // for the slide.
        if (questionNumber == 1) {
            question1Button.setVisibility(View.INVISIBLE);
            question1Icon.setVisibility(View.INVISIBLE);
            question1LayoutAnimation.setVisibility(View.VISIBLE);
            animateViewToCorner(question1LayoutAnimation);
        } else if (questionNumber == 2) {
            question2Button.setVisibility(View.INVISIBLE);
            question2Icon.setVisibility(View.INVISIBLE);
            question2LayoutAnimation.setVisibility(View.VISIBLE);
            animateViewToCorner(question2LayoutAnimation);
        } else if (questionNumber == 3) {
            question3Button.setVisibility(View.INVISIBLE);
            question3Icon.setVisibility(View.INVISIBLE);
            question3LayoutAnimation.setVisibility(View.VISIBLE);
            animateViewToCorner(question3LayoutAnimation);
        }
    }

    /**
     * Called from onCreate when questions arrive with the intent, so each starts from status 0. A
     * question without questionId throws JSONException, which is printed, and the loop continues
     * with the next one.
     */
    public final void resetQuestionStatuses(String audioId, JSONArray questions) {
        for (int i = 0; i < questions.length(); i++) {
            try {
                AudioQuestion.updateQuestionStatus(audioId, questions.getJSONObject(i).getString("questionId"), 0, null);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadQuestions();
        }
    }

    /**
     * Starts or resumes the bound service player and seeks to the saved position, then restarts
     * the position poller. It plays only when the player exists, has finished preparing
     * (isBufferComplete) and is not already playing. If the service is no longer running it is
     * started again with this activity's extras, as a foreground service on Oreo and later.
     */
    public final void resumePlayback() throws Exception {
        // A pending recreate replaces the whole activity, so resuming is skipped and the new
        // instance sets up its own player.
        if (needsRecreate) {
            recreate();
            return;
        }
        MusicControlNotificationService service = musicService;
        if (service != null) {
            MediaPlayer mediaPlayer = service.mediaPlayer;
            if (mediaPlayer != null && isBufferComplete && !mediaPlayer.isPlaying()) {
                musicService.playMusic();
                // A saved position of 0, e.g. after logAudioCompleted zeroed it, skips the seek.
                int position = playbackPositionMs;
                if (position > 0) {
                    musicService.mediaPlayer.seekTo(position);
                }
                playPauseIcon2.setImageResource(R.drawable.ic_pause_white_48dp);
                startPositionUpdater();
                System.out.println("jdoe isService:"
                        + CAUtility.isServiceRunning(this, MusicControlNotificationService.class));
                if (!CAUtility.isServiceRunning(this, MusicControlNotificationService.class)) {
                    Intent intent = new Intent(this, MusicControlNotificationService.class);
                    intent.setAction("com.marothiatechs.customnotification.action.startforeground");
                    try {
                        // A failure copying the launch extras is printed, and the service is
                        // started without them.
                        intent.putExtras(getIntent().getExtras());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (CAUtility.isOreo()) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
            }
        }
    }

	public RelativeLayout backButton;
	public String APP_URI;
	/**
	 * Length of the service player's audio in ms from handlePrepared; -1 means unknown, which puts
	 * the seek bar on a 0 to 100 scale and buffering on raw percent.
	 */
	public int duration;
	/**
	 * When set, showAnswerResult takes the tile colour from answerStatus and hides the icon and
	 * coin text, instead of reading the last answerHistory entry.
	 */
	public boolean isFinished;
	public RelativeLayout playerContainer;
	public BecomingNoisyReceiver becomingNoisyReceiver;
	public ImageView listenIcon;
	public ImageView detailedMeaningButton;
	public TextView meaningText;
	public ImageView coverImage;
	public TextView coinText;
	/**
	 * Set to the service's player by ActionReceiver when a play broadcast finds it playing.
	 */
	public MediaPlayer mediaPlayer;
	public TextView actionButton;
	public TextView continueButton;
	public ImageView moreOptionsIcon;
	public ArrayList<ArrayList<Integer>> highlightRanges;
	public ImageView sparkleIcon;
	public Timer timer;
	public TimerTask timerTask;
	public LinearLayout copyLinkButton;
	/**
	 * Words of the current subtitle line after setClickableText splits it on whitespace.
	 */
	public String[] sentences;
	public LinearLayout moreShareButton;
	public SpannableString highlightedText;
	public boolean isRecheckFailed = false;
	public boolean checkedInServerFromClient = false;
	/**
	 * Second number in the coin dialog text when only revision homework is pending.
	 */
	public int correctCount = 0;
	public String audioSubtitle = "";
	/**
	 * bonusCoins of the matching daily homework entry; shown in the coin dialog and recorded by
	 * awardHomeworkBonus.
	 */
	public int dailyBonusCoins = 0;
	/**
	 * Set once subtitles load with at least one entry; handlePrepared and resetPlayerState then
	 * show the footer, controls and skip arrows.
	 */
	public boolean hasSubtitles = false;

	/**
	 * Shared by the share buttons: 0.7 alpha while pressed or dragged and 1 otherwise. Returning
	 * false lets each button's click listener still run.
	 */
	public View.OnTouchListener pressAlphaListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setAlpha(0.7f);
			} else {
				v.setAlpha(1);
			}
			return false;
		}
	};

	/**
	 * Wires every control once from onCreate, after the views are found: subtitle skip arrows,
	 * back, word pronunciation and details, the three question tiles and three answers, continue,
	 * the quality menu and the share targets. The skip arrows act only once the service player
	 * exists, and each share target hides the share sheet afterwards.
	 */
	public final void setupClickListeners() {
		leftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					//Executes only if audio is loaded
					if(musicService.mediaPlayer == null) return;
					playbackPositionMs = musicService.mediaPlayer.getCurrentPosition();
					// timestampMap keys are subtitle start times in ms. Example with keys 0, 4000
					// and 9000: at exactly 9000 it seeks to 4000; at 6500 the current line began
					// at 4000, so it goes one further back, to 0; at 2000 there is no key below 0
					// and it seeks to 0.
					if (timestampMap.containsKey(playbackPositionMs)) {
						// current position is exactly on a timestamp
						if (timestampMap.lowerKey(playbackPositionMs) != null) {
							// goto the previous timestamp
							int previousTimeStamp = (Integer) timestampMap.lowerKey(playbackPositionMs);
							musicService.mediaPlayer.seekTo(previousTimeStamp);
							currentSentence = timestampMap.get(previousTimeStamp);
							setClickableText(currentSentence);
						} else {
							musicService.mediaPlayer.seekTo(0);
						}
					} else {
						// current position lies between two timestamps, so go back two of them
						if (timestampMap.lowerKey(playbackPositionMs) != null) {
							int firstTimeStamp = (Integer) timestampMap.lowerKey(playbackPositionMs);
							if (timestampMap.lowerKey(firstTimeStamp) != null) {
								int secondTimeStamp = (Integer) timestampMap.lowerKey(firstTimeStamp);
								musicService.mediaPlayer.seekTo(secondTimeStamp);
								currentSentence = timestampMap.lowerEntry(firstTimeStamp).getValue();
								setClickableText(currentSentence);
							} else {
								musicService.mediaPlayer.seekTo(0);
							}
						} else {
							mediaPlayer.seekTo(0);
						}
					}
				} catch (Exception e) {
					CAUtility.printStackTrace("AudioDetails", e);
				}
			}
		});

		// The arrows rest at 0.54 alpha, the same value setPlayerVisibility uses for disabled
		// controls, and brighten to 0.8 while touched.
		leftIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					leftIcon.setAlpha(0.8f);

				} else {
					leftIcon.setAlpha((float) 0.54);
				}
				return false;
			}
		});

		rightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					//Executes only if audio is loaded
					if(musicService.mediaPlayer == null) return;

					// goto the next timestamp
					playbackPositionMs = musicService.mediaPlayer.getCurrentPosition();
					// higherKey gives the next start time after the position, e.g. 9000 from 6500.
					// Past the last line it returns null, the unboxing throws and the catch only
					// prints it, so the tap has no effect.
					int firstTimeStamp = (Integer) timestampMap.higherKey(playbackPositionMs);
					musicService.mediaPlayer.seekTo(firstTimeStamp);
					currentSentence = timestampMap.higherEntry(playbackPositionMs).getValue();
					setClickableText(currentSentence);


				} catch (Exception e) {
					CAUtility.printStackTrace("AudioDetails", e);
				}
			}
		});

		rightIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					rightIcon.setAlpha(0.8f);

				} else {
					rightIcon.setAlpha((float) 0.54);
				}
				return false;
			}
		});


		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isExiting makes onBackPressed take the normal back path even when the screen was
				// opened from a link.
				isExiting = true;
				onBackPressed();
			}
		});

		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					backButton.setAlpha(0.5f);

				} else {
					backButton.setAlpha(1.0f);
				}
				return false;
			}
		});

		listenIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Speaks the word shown in the meaning footer, not the subtitle line.
				CATTSUtility.speakLearningLanguageWord(wordText.getText().toString());

			}
		});

		listenIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					listenIcon.setAlpha(0.5f);

				} else {
					listenIcon.setAlpha(1.0f);
				}
				return false;
			}
		});

		detailedMeaningButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// DetailedWordMeaning gets the word data through its static field, set just before
				// the start, while the word and meaning travel in the bundle.
				Bundle bundle = new Bundle();
				bundle.putString("word", lookupWord);
				bundle.putString("meaning", lookupMeaning);
				DetailedWordMeaning.data = lookupWordData;
				Intent intent = new Intent(AudioDetails.this, DetailedWordMeaning.class);
				intent.putExtras(bundle);
				AudioDetails.this.startActivity(intent);
				AudioDetails.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		// Each question button sets its background first and then passes its index, 1 to 3, to
		// showQuestion.
		question1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionLayout.setBackgroundResource(R.color.ca_yellow);
				showQuestion(1);
			}
		});

		question2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionLayout.setBackgroundResource(R.color.ca_peace);
				showQuestion(2);
			}
		});

		question3Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionLayout.setBackgroundResource(R.color.ca_purple);
				showQuestion(3);
			}
		});

		// Answer buttons pass their position, 1 to 3, to checkAnswer.
		option1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAnswer(1);
			}
		});

		option2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAnswer(2);
			}
		});

		option3Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAnswer(3);
			}
		});

		// Ends the lesson at once with the coins earned so far.
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				awardCoinsAndFinish();
			}
		});

		// Answer buttons show the hover colour while touched and return to ca_blue on release. A
		// disabled view does not receive these touch events, so the result colours after an answer
		// stay.
		option1Button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					option1Button.setBackgroundResource(R.color.ca_blue_hover);

				} else {
					option1Button.setBackgroundResource(R.color.ca_blue);
				}
				return false;
			}
		});

		option2Button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					option2Button.setBackgroundResource(R.color.ca_blue_hover);

				} else {
					option2Button.setBackgroundResource(R.color.ca_blue);
				}
				return false;
			}
		});

		option3Button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					option3Button.setBackgroundResource(R.color.ca_blue_hover);

				} else {
					option3Button.setBackgroundResource(R.color.ca_blue);
				}
				return false;
			}
		});

		question1Button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					question1Button.setAlpha(0.8f);

				} else {
					question1Button.setAlpha(1f);
				}
				return false;
			}
		});

		question2Button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					question2Button.setAlpha(0.8f);

				} else {
					question2Button.setAlpha(1f);
				}
				return false;
			}
		});

		question3Button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					question3Button.setAlpha(0.8f);

				} else {
					question3Button.setAlpha(1f);
				}
				return false;
			}
		});

		// The more-options menu opens here and closes on a tap in the scroll content, on the
		// quality action or on the share action.
		moreOptionsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareContentLayout.setVisibility(View.VISIBLE);
			}
		});

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareContentLayout.setVisibility(View.GONE);
				// The menu closes before the quality dialog opens.
				showQualityDialog();

			}
		});

		findViewById(R.id.scrollInnerContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shareContentLayout.getVisibility()==View.VISIBLE) {
					shareContentLayout.setVisibility(View.GONE);
				}
			}
		});

		playPauseIcon2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards to the activity's onClick with playButton2, so the icon and the play
				// area share one toggle.
				AudioDetails.this.onClick(playButton2);
			}
		});



		copyLinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareContentLayout.setVisibility(View.GONE);

				Log.d("ArticleShareCopy", "APP_LINK_URI is " + APP_LINK_URI);
				Log.d("ArticleShareCopy", "New APP_LINK_URI is " + APP_LINK_URI);

				// Older releases use the plain-text clipboard call and newer ones a ClipData; both
				// put APP_LINK_URI, the subject line and link built in onCreate, on the clipboard.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(APP_LINK_URI);
				} else {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Copied Text", APP_LINK_URI);
					clipboard.setPrimaryClip(clip);
				}
				String toastMessage = getString(R.string.forum_question_link_copied);
				Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
				CAUtility.setToastStyling(toast, getApplicationContext());
				// The toast is styled, and when a special language typeface exists all its text
				// views get that font.
				Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
				if (specialLanguageTypeface != null) {
					CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), specialLanguageTypeface);
				}
				toast.show();
			}
		});



		moreShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareContentLayout.setVisibility(View.GONE);
				showShareLayout();

			}
		});

		whatsappButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share event is sent only when the utility reports success, but
				// hideShareLayout runs either way.
				if (CALinkShareUtility.onShareViaWhatsappClicked(AudioDetails.this, APP_LINK_URI, whatsappButton)) {
					CAUtility.sendSharedEvent(AudioDetails.this.getApplicationContext(), "whatsApp", activityId, "Audio");
				}
				hideShareLayout();
			}
		});
		whatsappButton.setOnTouchListener(pressAlphaListener);

		messengerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CALinkShareUtility.onShareViaMessengerClicked(AudioDetails.this, APP_LINK_URI, messengerButton)) {
					CAUtility.sendSharedEvent(AudioDetails.this.getApplicationContext(), "messenger", activityId, "Audio");
				}
				hideShareLayout();
			}
		});
		messengerButton.setOnTouchListener(pressAlphaListener);

		smsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CALinkShareUtility.onShareViaSMSClicked(AudioDetails.this, APP_LINK_URI, smsButton)) {
					CAUtility.sendSharedEvent(AudioDetails.this.getApplicationContext(), "sms", activityId, "Audio");
				}
				hideShareLayout();
			}
		});
		smsButton.setOnTouchListener(pressAlphaListener);

		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String wordText = titleText.getText().toString();
				if (CALinkShareUtility.onShareViaMailClicked(AudioDetails.this, APP_LINK_URI, emailButton, "Hello English Audio:" + wordText)) {
					CAUtility.sendSharedEvent(AudioDetails.this.getApplicationContext(), "email", activityId, "Audio");
				}
				hideShareLayout();
			}
		});
		emailButton.setOnTouchListener(pressAlphaListener);

		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CALinkShareUtility.onShareViaTwitterClicked(AudioDetails.this, APP_LINK_URI, twitterButton)) {
					CAUtility.sendSharedEvent(AudioDetails.this.getApplicationContext(), "twitter", activityId, "Audio");
				}
				hideShareLayout();
			}
		});
		twitterButton.setOnTouchListener(pressAlphaListener);

		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Facebook dialog shares APP_URI with a quote, not APP_LINK_URI with the
				// subject line.
				String shareText = getString(R.string.learn_text);
				ShareDialog shareDialog = new ShareDialog(AudioDetails.this);
				// If the dialog cannot show link content, nothing is shared and no event is sent,
				// yet hideShareLayout still runs.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentUrl(Uri.parse(APP_URI))
							.setQuote(shareText)
							.build();

					shareDialog.show(linkContent);
					CAUtility.sendSharedEvent(AudioDetails.this.getApplicationContext(), "facebook", activityId, "Audio");
				}
				hideShareLayout();
			}
		});
		facebookButton.setOnTouchListener(pressAlphaListener);
	}

	/**
	 * Stores allQuestions for activityId when it has at least one entry. Called when questions
	 * arrive from the intent or the server and at the end of awardCoinsAndFinish; database errors
	 * are printed and ignored.
	 */
	public final void saveAudioQuestions() {
		if(allQuestions != null && allQuestions.length() > 0) {
			try {
				AudioQuestion.saveQuestions(activityId, allQuestions, null);
			} catch (Exception e) {
				CAUtility.printStackTrace("AudioDetails", e);
			}
		}
	}

    private static final String TAG = "AudioDetails";
    public static boolean isOpen = false;
    /**
     * Subtitle file URL built from the subTitle extra or the premium folder; an empty, null or
     * "null" value means there are no subtitles. The quality dialog overwrites it.
     */
    public String audioUrl = "";
    public RelativeLayout resultLayout;
    public LinearLayout option2Layout, option3Layout;
    public LinearLayout resultLayout2;
    public LinearLayout hintLayout;
    public LinearLayout optionsLayout;
    public int currentQuality = 0; // 0 – High, 1 – Medium, 2 – Low

    /**
     * Selection in the quality dialog. It starts at 2 while currentQuality starts at 0, so
     * pressing OK on the preselected choice counts as a change.
     */
    public int qualityIndex = 2 ;

    public int animationDuration = 20000 ; // 20 second
    public int autoHideDelay = 17000 ; // 17 second
    /**
     * Milliseconds of the current question countdown already spent; startProgressAnimation adds 50
     * every 50 ms and resetPlayerState zeroes it.
     */
    public int playedMillis = 0 ;
    public View playButton2;
    /**
     * Reward labels of the three question tiles.
     */
    public TextView coinText1, coinText2, coinText3;
    public TextView titleText, hintText;
    public LinearLayout answerLayout;
    /**
     * Coins per correct answer from the coins extra; 0 when the extra is missing.
     */
    public int coinReward;
    public int audioId;
    public Handler handler;
    /**
     * progressTimer fires handleTimeout and animationTimer counts playedMillis; resetPlayerState
     * and onDestroy cancel both.
     */
    public Timer progressTimer, autoScrollTimer,animationTimer;
    public TranslateAnim progressAnimation ;

    /**
     * densityScale is pixels per dp and baseHeight and baseWidth are the screen size in dp, so
     * densityScale times either gives pixels.
     */
    public float densityScale = 0.0f, baseHeight = 0.0f, baseWidth = 0.0f ;

    /**
     * Subtitle start time in ms mapped to that line's text. AudioDownloadTask fills it on a worker
     * thread while the poller and arrows read it on the UI thread.
     */
    public NavigableMap<Integer, String> timestampMap;
    public String lookupMeaning;
    /**
     * Source credit shown by showSourceDialog.
     */
    public String audioFileUrl;
    /**
     * Set when there are no subtitles or they failed to load; handlePrepared then hides the
     * spinner.
     */
    public boolean answered = false;
    /**
     * organization extra; 0 means a regular lesson, otherwise files come from the organization's
     * downloaded folder and records carry its id.
     */
    public int organizationId=0;
    public boolean isLoaded=false;

    // Dims the touched view while it is pressed or dragged
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // 0.3 while down or moving and 0.8 after; returning false keeps the view's click
            // listener working.
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                view.setAlpha(0.8f);
            } else {
                view.setAlpha(0.3f);
            }
            return false;
        }
    };

    // Marks the audio task as completed and asks the lists to refresh
    public final void markTaskCompleted() {
        // A null or non-numeric activityId makes parseInt throw NumberFormatException, so audioId
        // becomes 0 and all updates are skipped.
        try {
            audioId = Integer.parseInt(activityId);
        } catch (NumberFormatException e) {
            audioId = 0;
        }
        if (audioId > 0) {
            DailyTask dailyTask = new DailyTask(this);
            // Task keys: "A-37" for regular lessons, the course's language pair and ids plus
            // "A-37" for advanced courses, and "12A-37" for other organization lessons with
            // organization 12.
            if (organizationId == 0) {
                dailyTask.updateCompletedTask("A-" + audioId);
            } else if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                int courseId = CAAdvancedCourses.getCourseId(organizationId);
                dailyTask.updateCompletedTask(CAAdvancedCourses.getFromLanguage(courseId), CAAdvancedCourses.getToLanguage(courseId),
                        CAAdvancedCourses.getFromLanguageId(courseId), CAAdvancedCourses.getToLanguageId(courseId), "A-" + audioId);
            } else {
                dailyTask.updateCompletedTask(organizationId + "A-" + audioId);
            }
            try {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                Intent refreshIntent = new Intent("ACTION_REFRESH_LIST");
                refreshIntent.putExtra("EXTRA_ORG", organizationId);
                broadcastManager.sendBroadcast(refreshIntent);
                LessonDetails.refresh();
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
            }
        }
    }

    /**
     * Enables the seek bar and play controls at full alpha, or disables them at 0.54 alpha; the
     * time labels only change alpha. onCreate and a quality change dim them until handlePrepared
     * or the subtitle task enables them again.
     */
    public final void setPlayerVisibility(boolean isVisible){
        System.out.println("jdoe setPlayerVisiblity:"+isVisible);
        if(isVisible){
            mSeekBar.setEnabled(true);
            playButton2.setEnabled(true);
            playPauseIcon2.setEnabled(true);

            mSeekBar.setAlpha(1f);
            playButton2.setAlpha(1f);
            playPauseIcon2.setAlpha(1f);
            mCurrentTime.setAlpha(1f);
            mTotalTime.setAlpha(1f);


        }else {
            mSeekBar.setEnabled(false);
            playButton2.setEnabled(false);
            playPauseIcon2.setEnabled(false);

            mSeekBar.setAlpha(0.54f);
            playButton2.setAlpha(0.54f);
            playPauseIcon2.setAlpha(0.54f);
            mCurrentTime.setAlpha(0.54f);
            mTotalTime.setAlpha(0.54f);

        }
    }

    /**
     * Writes the same reward text, formatted from coinReward with Locale.US, to all three question
     * tiles before any is answered.
     */
    public final void setCoinTexts() {
        for(int i=1;i<=3;i++){
            if(i==1){
                String coinText1String = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coinReward);
                coinText1.setText(coinText1String);
            }else if(i==2){
                String coinText2String = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coinReward);
                coinText2.setText(coinText2String);
            }else if(i==3){
                String coinText3String = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coinReward);
                coinText3.setText(coinText3String);
            }
        }
    }

    /**
     * Rewrites the subtitle view with the line's words, each in its own WordClickSpan so a tap
     * reports that word. HTML is stripped first and whitespace runs collapse to single spaces,
     * e.g. "<i>Good  day</i>" gives spans over "Good" and "day". LinkMovementMethod routes the
     * taps to the spans.
     */
    public final void setClickableText(String str) {
        String plainText = Html.fromHtml(str).toString();
        subtitleText.setText("");
        sentences = plainText.split(("\\s+"));
        for (int i = 0; i < sentences.length; i++) {
            highlightedText = new SpannableString(sentences[i]);
            highlightedText.setSpan(new WordClickSpan(), 0, highlightedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitleText.append(highlightedText);
            subtitleText.append(" ");
        }
        subtitleText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sizes the result row from the screen metrics read in onCreate: resultLayout gets 70 percent
     * of the screen height and each of the three result tiles a third of its width.
     */
    public final void resizeLayouts() {
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) resultLayout.getLayoutParams();
        // Derived sizes truncate to int. For example, densityScale 2 and baseHeight 400 give a
        // height of 560 px; the three option widths are densityScale × baseWidth / 3.
        params1.height = (int) (densityScale * baseHeight * (0.7f));
        resultLayout.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) actionsLayout.getLayoutParams();
        params2.width = (int) (densityScale * baseWidth / 3f);
        actionsLayout.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) option2Layout.getLayoutParams();
        params3.width = (int) (densityScale * baseWidth / 3f);
        option2Layout.setLayoutParams(params3);
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) option3Layout.getLayoutParams();
        params4.width = (int) (densityScale * baseWidth / 3f);
        option3Layout.setLayoutParams(params4);

    }

    /**
     * Fills and shows the in-layout coin dialog. The praise text appears only when at least one
     * answer was right. With daily homework pending the second text also shows dailyBonusCoins,
     * with only revision homework it shows correctCount, and otherwise just the coin total. OK
     * hides the box and goes back; a tap outside the inner container only hides it.
     */
    public final void showCoinWonDialog() {
        int totalCorrect=0;
        // Adds coinReward for each correct answer recorded in answerHistory, so the total is in
        // coins, not a count. For example, 3 correct at 10 coins gives 30.
        for(int i=0; i<answerHistory.size(); i++){
            if(answerHistory.get(i).get(1)==1){
                totalCorrect+=coinReward;
            }
        }
        String coinWonText1 = "";
        if(totalCorrect>0){
            coinWonText1 = String.format(Locale.US, getResources().getString(R.string.audio_awesome_text))+" ";
        }
        String coinWonText2 = "";
        if(dailyHomeworkPending || hasRevisionQuestions){
            if(dailyHomeworkPending){
                coinWonText2 = String.format(Locale.US, getResources().getString(R.string.audio_coins_won_text2), totalCorrect, dailyBonusCoins);
            }else if(hasRevisionQuestions){
                coinWonText2 = String.format(Locale.US, getResources().getString(R.string.audio_coins_won_text2), totalCorrect, correctCount);
            }
        }else {
            coinWonText2 = String.format(Locale.US, getResources().getString(R.string.audio_coins_won_text1), totalCorrect);
        }
        TextView coinsWonDialogText = (TextView) findViewById(R.id.coinWonDialogText);
        coinsWonDialogText.setText(coinWonText1+coinWonText2);


        View okCoinsWonDialog = findViewById(R.id.okCoinWonDialog);
        okCoinsWonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.coinsWonDialogBox).setVisibility(View.GONE);
                onBackPressed();
            }
        });

        // The empty listener consumes taps on the inner container, so they do not reach the outer
        // box, whose click closes the dialog.
        View coinsWonDialogBoxInnerContainer = findViewById(R.id.coinsWonDiaologInnerContainer);
        coinsWonDialogBoxInnerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        View coinsWonDialogBox = findViewById(R.id.coinsWonDialogBox);
        coinsWonDialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.coinsWonDialogBox).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.coinsWonDialogBox).setVisibility(View.VISIBLE);

    }

    /**
     * Runs after a result animation: stops the countdown timers and animation, unlocks the tiles
     * and answers, then opens the lowest-numbered question that is not in questionOrder and whose
     * tile has text. When none is left it awards pending homework bonuses and finishes through
     * awardCoinsAndFinish.
     */
    public final void resetPlayerState() {
        playedMillis = 0;
        try {
            if(progressTimer != null) {
                progressTimer.cancel();
            }
            if(autoScrollTimer != null) {
                autoScrollTimer.cancel();
            }
            if(animationTimer != null) {
                animationTimer.cancel();
            }
            if(progressAnimation != null) {
                progressAnimation.cancel();
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(TAG, e);
        }
        question1Button.setEnabled(true);
        question2Button.setEnabled(true);
        question3Button.setEnabled(true);
        option1Button.setEnabled(true);
        option2Button.setEnabled(true);
        option3Button.setEnabled(true);
        option1Button.setBackgroundResource(R.color.ca_blue);
        option2Button.setBackgroundResource(R.color.ca_blue);
        option3Button.setBackgroundResource(R.color.ca_blue);
        if(hasSubtitles){
            footer.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
        // A tile with empty text counts as done, so lessons with fewer than three questions still
        // reach the end. Example: questionOrder [1] with an empty question3 tile opens question 2,
        // and after it the lesson finishes.
        if (questionOrder.contains(1) || question1Button.getText().toString().equalsIgnoreCase("")) {
            if (questionOrder.contains(2) || question2Button.getText().toString().equalsIgnoreCase("")) {
                if (questionOrder.contains(3) || question3Button.getText().toString().equalsIgnoreCase("")) {

                    resultLayout.setVisibility(View.GONE);
                    if(hasSubtitles){
                        footer.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                    if(dailyHomeworkPending){
                        awardHomeworkBonus("normal");
                    }
                    if(hasRevisionQuestions){
                        awardHomeworkBonus("revision");
                    }
                    awardCoinsAndFinish();

                } else {
                    QuestionLayout.setBackgroundResource(R.color.ca_purple);
                    showQuestion(3);
                }
            } else {
                QuestionLayout.setBackgroundResource(R.color.ca_peace);
                showQuestion(2);
            }
        } else{
            showQuestion(1);
            QuestionLayout.setBackgroundResource(R.color.ca_yellow);
        }
    }

    /**
     * Lets the user pick high, medium or low audio. Tapping a choice only updates qualityIndex,
     * which keeps the last tapped value even after Cancel and is preselected next time. OK applies
     * it when it differs from currentQuality: it derives audioUrl from audioSubtitle, pauses,
     * clears the seek bar and subtitle view, dims the controls and prepares the player again.
     */
    public final void showQualityDialog() {
        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(this, 5) : new AlertDialog.Builder(this, 3);

        builder.setTitle(R.string.audio_quality)
                .setSingleChoiceItems(R.array.quality_array, qualityIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        qualityIndex = which;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        if (qualityIndex != currentQuality) {
                            int selectedIndex = qualityIndex;
                            currentQuality = selectedIndex;
                            switch (currentQuality) {
                                case 0:
                                    qualityIcon.setImageResource(R.drawable.high);
                                    // replaceAll treats ".mp3" as a regular expression whose dot
                                    // matches any character; for "talk.mp3" the result is
                                    // "talk_H.mp3".
                                    audioUrl = audioSubtitle.replaceAll(".mp3", "_H.mp3");

                                    break;
                                case 1:
                                    audioUrl = audioSubtitle.replaceAll(".mp3", "_M.mp3");
                                    qualityIcon.setImageResource(R.drawable.medium);
                                    break;

                                case 2:
                                    audioUrl = audioSubtitle.replaceAll(".mp3", "_L.mp3");
                                    qualityIcon.setImageResource(R.drawable.low);
                                    break;
                            }
                            try {
                                mSeekBar.setProgress(0);
                                pausePlayback();

                                progressBar.setVisibility(View.VISIBLE);
                                leftIcon.setVisibility(View.INVISIBLE);
                                rightIcon.setVisibility(View.INVISIBLE);
                                subtitleText.setVisibility(View.GONE);
                                subtitleText.setText("");
                                setPlayerVisibility(false);
                                playbackPositionMs = 0;
                                startPositionUpdater();
                                prepareAudio();

                            } catch (Throwable t) {
                                if (CAUtility.isDebugModeOn) {
                                    t.printStackTrace();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog quality_dialog = builder.create();
        // The dialog is shown only while the activity is not destroyed.
        if(!CAUtility.isActivityDestroyed(AudioDetails.this))
            quality_dialog.show();

    }

    /**
     * Shows source credits from audioFileUrl, or fixed default text when it is null, empty or the
     * literal "null". The null check comes before isEmpty, so a null value never reaches that
     * call. Dismissal works like the coin dialog.
     */
    public final void showSourceDialog() {
        TextView audioSource =(TextView) findViewById(R.id.sourceDialogText1);
        TextView imageSource =(TextView) findViewById(R.id.sourceDialogText2);
        if("null".equalsIgnoreCase(audioFileUrl) || !(audioFileUrl!=null) || "".equals(audioFileUrl) || audioFileUrl.isEmpty()){
            audioSource.setText("Audio Source : ExampleCo");
            imageSource.setText("Image Source : ExampleCo");
        }else{
            audioSource.setText("Audio Source : "+audioFileUrl);
            imageSource.setText("Image Source : "+audioFileUrl);
        }


        View okSourceDialog = findViewById(R.id.okSourceDialog);
        okSourceDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.sourceDialogBox).setVisibility(View.GONE);

            }
        });

        View sourceDialogBoxInnerContainer = findViewById(R.id.sourceDiaologInnerContainer);
        sourceDialogBoxInnerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        View sourceDialogBox = findViewById(R.id.sourceDialogBox);
        sourceDialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.sourceDialogBox).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.sourceDialogBox).setVisibility(View.VISIBLE);


    }

    /**
     * Readies the controls once the player can play: sets isBufferComplete, reads the duration and
     * position, shows the arrows and subtitle view when subtitles exist, enables the controls and
     * attaches the seek and play listeners. Times appear as MM:SS, or HH:MM:SS from one hour up.
     */
    public final void  handlePrepared(MediaPlayer mp) {
        isBufferComplete = true;

        duration = mp.getDuration();
        playbackPositionMs = mp.getCurrentPosition();
        if (hasSubtitles) {
            leftIcon.setEnabled(true);
            rightIcon.setEnabled(true);
            leftIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            subtitleText.setVisibility(View.VISIBLE);

        }

        // The spinner is hidden here when there is no subtitle URL or when answered is set;
        // otherwise the subtitle task hides it.
        if (audioUrl == null || "".equals(audioUrl) || "null".equalsIgnoreCase(audioUrl) || audioUrl.isEmpty()||answered){
            progressBar.setVisibility(View.GONE);
        }

        setPlayerVisibility(true);
        if(duration==-1){
            mTotalTime.setText("00:00");
            mSeekBar.setMax(100);
        }else{
            mSeekBar.setMax(duration);
            // Example: 3725000 ms is 3725 s, so 62 min and 5 s, then 1 h and 2 min, shown as
            // "01:02:05"; 95000 ms gives "01:35" because the hour part is dropped at 0.
            int totalInSecond = duration / 1000;
            int totalInMinute = totalInSecond / 60;
            int totalSecondLeft = totalInSecond % 60;
            int totalInHour = totalInMinute / 60;
            int totalMinuteLeft = totalInMinute % 60;
            String totalDisplayStr = ((totalInHour > 0 ? String.format(Locale.US, "%02d", totalInHour) + ":" : "")
                    + String.format(Locale.US, "%02d", totalMinuteLeft) + ":"
                    + String.format(Locale.US, "%02d", totalSecondLeft));
            mTotalTime.setText(totalDisplayStr);
        }
        if (playbackPositionMs == -1) {
            mCurrentTime.setText("00:00");
        } else {
            int currentInSecond = playbackPositionMs / 1000;
            int currentInMinute = currentInSecond / 60;
            int currentSecondLeft = currentInSecond % 60;
            int currentInHour = currentInMinute / 60;
            int currentMinuteLeft = currentInMinute % 60;
            String currentDisplayStr = ((currentInHour > 0 ? String.format(Locale.US, "%02d", currentInHour) + ":" : "")
                    + String.format(Locale.US, "%02d", currentMinuteLeft) + ":"
                    + String.format(Locale.US, "%02d", currentSecondLeft));
            mCurrentTime.setText(currentDisplayStr);
        }
        try {

            // The listeners are attached only now, so seek and play taps before the player is
            // ready have no handler; onError removes them again.
            mSeekBar.setOnSeekBarChangeListener(this);

            playButton2.setOnClickListener(this);

            if(hasSubtitles){

                footer.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(TAG, e);
            }
        }
    }

    /**
     * Binds to the music service so serviceConnection can hand over the instance, starting it
     * first when it is not running. BIND_AUTO_CREATE creates the service for the bind if needed,
     * and the explicit start keeps it running after unbinding; on Oreo and later it is started as
     * a foreground service.
     */
    public final void startMusicService() {
        if (!CAUtility.isServiceRunning(this, MusicControlNotificationService.class)) {
            Intent playerIntent = new Intent(this, MusicControlNotificationService.class);
            playerIntent.setAction("com.example.customnotification.action.startforeground");

            try {
                playerIntent.putExtras(getIntent().getExtras());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (CAUtility.isOreo()) {
                startForegroundService(playerIntent);
            } else {
                startService(playerIntent);
            }
        } else {
            bindService(new Intent(this, MusicControlNotificationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Moves a question tile in two steps: a 300 ms slide down by endY, then, re-anchored to the
     * parent's top, a 300 ms resize to full screen width with the height scaled along. When the
     * resize ends the tile hides, the question panel shows and the countdown starts while
     * answerStatus is 0; otherwise the answer bar is cleared.
     */
    public final void animateViewToCorner(final View view) {

        float startY = 0.0f ;
        // With baseHeight 640 dp and densityScale 2 this is 100 × 640 − 0.7 × 2 × 640 = 64000 −
        // 896 = 63104 px.
        float endY = 100.0f * baseHeight - (densityScale * baseHeight * (0.7f)) ;

        TranslateAnimation slide = new TranslateAnim(0, 0, startY, endY);
        slide.setStartOffset(0);
        slide.setDuration(300);
        slide.setFillAfter(true);
        slide.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The anchor moves from the parent's bottom to its top before the width animation
                // begins.
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                view.setLayoutParams(params);
                ValueAnimator anim = ValueAnimator.ofInt(view.getWidth(), (int)(baseWidth*densityScale));
                anim.setDuration(300);
                anim.setStartDelay(0);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        view.getLayoutParams().width = val;
                        // At the last frame val equals the target width, so the height ends at
                        // baseHeight × densityScale × 0.7, tracking the width during the
                        // resize.
                        view.getLayoutParams().height = (int)(val*baseHeight * densityScale * 0.7f/(baseWidth * densityScale));
                        view.requestLayout();
                    }
                });
                anim.addListener( new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.clearAnimation();
                        view.setVisibility(View.INVISIBLE);

                        isLoaded = true;
                        QuestionLayout.setVisibility(View.VISIBLE);
                        if (answerStatus == 0) {
                            startProgressAnimation();
                        } else {
                            answerLayout.clearAnimation();
                            answerLayout.setVisibility(View.GONE);
                        }
                        // Scrolls to the bottom so the question panel is in view.
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                anim.start();
            }
        });

        view.startAnimation(slide);
    }

    /**
     * Request code matched in onActivityResult to run handleOverlayPermission.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 526;
    public RelativeLayout           backLayout;
    public int                      currentIndex;
    public Timer                    autoNextTimer;
    public Intent                   shareIntent;
    public TextView                 scoreText;
    /**
     * Changes back handling: in this mode back shows the answered tab or submits a non-matching
     * option instead of leaving.
     */
    public boolean                  isPracticeMode;
    public RelativeLayout           coinLayout;
    public TextView                 actionText;
    public Timer                    blinkTimer;
    public Timer                    positionTimer;
    public TimerTask                positionTask;
    public JSONArray                questionsArray;
    public JSONArray                optionsArray;
    /**
     * Milliseconds into a question's countdown before the answer bar starts blinking; with the
     * 20000 ms countdown that leaves 3 s of blinking.
     */
    public int                      blinkDelay                 = 17000;
    public boolean                  isExiting                  = false;
    /**
     * Half the distance in pixels the score label rises in animateRewardLabel.
     */
    public int                      scoreTextOffset            = 0;
    /**
     * When set, leaving starts NewMainActivity with musicFloatingService set to "true".
     */
    public boolean                  showFloatingPlayer         = false;

    /**
     * Replaces any running poller with a new Timer that runs ProgressTask every 100 ms after a 100
     * ms delay; stopping first keeps two timers from updating the screen at once.
     */
    public final void startPositionUpdater() {
        stopPositionUpdater();
        System.out.println("devuser startPositionUpdater");

        positionTimer = new Timer();
        positionTask = new ProgressTask();
        positionTimer.schedule(positionTask, 100, 100);
    }

    /**
     * Handles an answer tap: locks the three options, records the result through onCorrect or
     * showWrongAnswer, stops the countdown and blink timers and pauses the timer bar, then 1500 ms
     * later shows the result row for the current question. The delay keeps the green and red
     * colours on screen before the panel closes.
     */
    public final void checkAnswer(int option)
    {
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);

        if(correctOption == option)
        {
            //Correct Answer
            onCorrect(option);
        }
        else
        {
            //Wrong Answer
            showWrongAnswer(option);
        }
        try
        {
            progressTimer.cancel();
            blinkTimer.cancel();
        }
        catch (Exception e) {
            CAUtility.printStackTrace("AudioDetails", e);
        }

        try
        {
            progressAnimation.pause();
        }
        catch (Exception e) {
            CAUtility.printStackTrace("AudioDetails", e);
        }

        answerLayout.setBackgroundResource(R.color.black_22);

        // The Timer runs on its own thread, so the result is posted back with runOnUiThread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if((Integer) questionOrder.get(questionOrder.size()-1)==1)
                        {
                            showAnswerResult(actionsLayout);
                        }
                        else if((Integer) questionOrder.get(questionOrder.size()-1)==2)
                        {
                            showAnswerResult(option2Layout);
                        }
                        else if((Integer) questionOrder.get(questionOrder.size()-1)==3)
                        {
                            showAnswerResult(option3Layout);
                        }
                    }
                });

            }
        }, 1500);
    }

    /**
     * Colours the current question's tile green with a tick and coinReward, or red with a cross
     * and 0, from the last answerHistory entry, or from answerStatus when isFinished is set, in
     * which case the icon and coin text are hidden. It then closes the question panel and shrinks
     * the given result view, giving the end of the animation to SlideOutListener with the question
     * number.
     */
    public final void showAnswerResult(final View view)
    {
        if(questionOrder.get(questionOrder.size()-1)==1)
        {
            if(!isFinished) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    question1Button.setBackgroundResource(R.color.ca_green);
                    question1Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinReward));
                } else {
                    question1Button.setBackgroundResource(R.color.ca_red);
                    question1Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
            else
            {
                question1Icon.setVisibility(View.INVISIBLE);
                coinText1.setVisibility(View.INVISIBLE);
                if(answerStatus==1)
                {
                    question1Button.setBackgroundResource(R.color.ca_green);
                    question1Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinReward));
                }
                else
                {
                    question1Button.setBackgroundResource(R.color.ca_red);
                    question1Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }

        }
        else if(questionOrder.get(questionOrder.size()-1)==2)
        {
            if(!isFinished) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    question2Button.setBackgroundResource(R.color.ca_green);
                    question2Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinReward));
                } else {
                    question2Button.setBackgroundResource(R.color.ca_red);
                    question2Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
            else {
                question2Icon.setVisibility(View.INVISIBLE);
                coinText2.setVisibility(View.INVISIBLE);
                if(answerStatus==1)
                {
                    question2Button.setBackgroundResource(R.color.ca_green);
                    question2Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinReward));
                }
                else
                {
                    question2Button.setBackgroundResource(R.color.ca_red);
                    question2Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
        }
        else if(questionOrder.get(questionOrder.size()-1)==3)
        {
            if(!isFinished) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    question3Button.setBackgroundResource(R.color.ca_green);
                    question3Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinReward));
                } else {
                    question3Button.setBackgroundResource(R.color.ca_red);
                    question3Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
            else {
                question3Icon.setVisibility(View.INVISIBLE);
                coinText3.setVisibility(View.INVISIBLE);
                if(answerStatus==1)
                {
                    question3Button.setBackgroundResource(R.color.ca_green);
                    question3Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinReward));
                }
                else
                {
                    question3Button.setBackgroundResource(R.color.ca_red);
                    question3Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
        }


        QuestionLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        // The view shrinks from densityScale*baseWidth to a third of it. For example, base 300 x 2
        // goes from 600 to 200 in 300 ms.
        final	int targetWidth	= (int)(densityScale*baseWidth/3);
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int)(densityScale*baseWidth), targetWidth);
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();

                view.getLayoutParams().width = val;
                // Height follows width: at the start val is about three times targetWidth, giving
                // 300 × densityScale, and at the end 100 × densityScale, e.g. 600 px down to 200
                // px for densityScale 2.
                view.getLayoutParams().height = (int) ((val*100*densityScale)/targetWidth);
                view.requestLayout();
            }
        });
        valueAnimator.addListener(new SlideOutListener(this,view,questionOrder.get(questionOrder.size()-1)));
        valueAnimator.start();
    }

    /**
     * Starts the question countdown: the answer bar slides down by 70 percent of the screen height
     * over animationDuration, handleTimeout fires when the remaining time runs out, playedMillis
     * counts elapsed time, and from blinkDelay on the bar blinks every 100 ms.
     */
    public final void startProgressAnimation()
    {
        float toYDelta = densityScale * baseHeight *0.7f;
        progressAnimation = new TranslateAnim(0, 0, 0, toYDelta);
        progressAnimation.setStartOffset(0);
        progressAnimation.setDuration(animationDuration);
        progressAnimation.setFillAfter(true);
        answerLayout.setVisibility(View.VISIBLE);
        answerLayout.startAnimation(progressAnimation);

        // The remaining time is animationDuration − playedMillis. Example: with 5000 ms already
        // played, handleTimeout runs after 15000 ms and blinking starts after 12000 ms. Past the
        // limit no timeout is scheduled.
        if(animationDuration>=playedMillis) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleTimeout();
                        }
                    });

                }
            }, Math.max(0, animationDuration - playedMillis));
        }


        animationTimer = new Timer();
        animationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Adds 50 on each 50 ms tick, so playedMillis tracks elapsed milliseconds.
                playedMillis = playedMillis+50;
            }
        },0,50);

        blinkTimer = new Timer();

        // blinking starts once the remaining time passes the warning point
        int startDelay = blinkDelay-playedMillis>=0?(blinkDelay-playedMillis):0;
        blinkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // blinkState alternates between 0 and 1, so each 100 ms tick switches the
                        // bar between black_22 and ca_red.
                        if(blinkState==0)
                        {
                            answerLayout.setBackgroundResource(R.color.black_22);
                            blinkState = 1;
                        }
                        else {
                            answerLayout.setBackgroundResource(R.color.ca_red);
                            blinkState = 0;
                        }
                    }
                });
            }
        },startDelay,100);
    }

    public int blinkState = 0;

    /**
     * Cancels the poller and clears the reference so the next start creates a fresh Timer, since a
     * cancelled Timer cannot take new tasks.
     */
    public final void stopPositionUpdater() {
        System.out.println("devuser stopPositionUpdater");
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    @Override
    public void finish() {
        super.finish();

        // After finishing, lessons with audioSource 0 show an ad whose key depends on whether the
        // user is in day zero, week zero or later; the zero-delay post runs it after finish
        // returns.
        if(audioSource == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isDayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
                    boolean isWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());

                    if (isDayZeroUser) {
                        AdsSingletonClass.showAD(getApplicationContext(), "day0_unit_other");
                    } else if (isWeekZeroUser) {
                        AdsSingletonClass.showAD(getApplicationContext(), "week0_unit_other");
                    } else {
                        AdsSingletonClass.showAD(getApplicationContext(), "interstitial_unlimited_practice_key");
                    }
                }
            }, 0);
        }
    }

    /**
     * Shows the score label and, after 600 ms, slides it up by twice scoreTextOffset over 300 ms,
     * e.g. 80 px for an offset of 40, then hides it. On devices that cannot animate it then fades
     * the feedback text.
     */
    public final void animateRewardLabel(){
        scoreText.setVisibility(View.VISIBLE);

        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -(scoreTextOffset * 2));
        animation.setStartOffset(600);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new CAAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation1) {
                scoreText.clearAnimation();
                scoreText.setVisibility(View.GONE);

                if(!DeviceUtility.canAnimate(AudioDetails.this)) {
                    showMinimalAnimationForLessons2();
                }
            }
        });
        scoreText.startAnimation(animation);
    }

    @Override
    public boolean isHomeWork() {
        // Reports dailyHomeworkPending to the base class; awardHomeworkBonus checks it too.
        return dailyHomeworkPending;
    }

    /** Granted on return, find-meaning-anywhere is switched on and its service started, as StickyActivity does. */
    public final void handleOverlayPermission() {
        // While permission is still missing nothing happens and the preference stays unchanged.
        if (Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(this, ClipBoardService.class).addCategory("ClipBoardService");
            if (CAUtility.isOreo()) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            Preferences.put(getApplicationContext(), "IS_MEANING_SEARCH_ANYWHERE_ENABLE", true);
        }
    }

    /** Shows the result row of the current tab, the last entry of questionOrder (1, 2 or 3). */
    public final void showSelectedTab() {
        int tab = questionOrder.get(questionOrder.size() - 1);
        if (tab == 1) {
            showAnswerResult(actionsLayout);
        } else if (tab == 2) {
            showAnswerResult(option2Layout);
        } else if (tab == 3) {
            showAnswerResult(option3Layout);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleOverlayPermission checks the permission again itself and acts only when it has
        // been granted.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            Settings.canDrawOverlays(this);
            handleOverlayPermission();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {

        // Back is consumed step by step: an open share sheet closes first, and in practice mode an
        // answered question shows its tab while an open one gets an option submitted. Only then
        // does the activity leave, normally, or through finishAffinity when it was opened from a
        // link, is not exiting and isCalledFromApp is "false".
        if(shareLayout.getVisibility()==View.VISIBLE)
        {
            hideShareLayout();
            return;
        }

        if(isPracticeMode && !option1Button.isEnabled())
        {
            showSelectedTab();
            return;
        }

        if(isPracticeMode)
        {
            isExiting = true;
            // correctOption 1 taps option2 and 2 or 3 tap option1, always a non-matching option,
            // so checkAnswer records a miss.
            if(correctOption==1)
            {
                if(Build.VERSION.SDK_INT>=15)
                {
                    option2Button.callOnClick();
                }
                else {
                    option2Button.performClick();
                }
            }
            else if(correctOption==2)
            {
                if(Build.VERSION.SDK_INT>=15)
                {
                    option1Button.callOnClick();
                }
                else {
                    option1Button.performClick();
                }
            }
            else if(correctOption==3)
            {
                if(Build.VERSION.SDK_INT>=15)
                {
                    option1Button.callOnClick();
                }
                else {
                    option1Button.performClick();
                }
            }
            return;
        }

        try {
            boolean isCalledFromLink = getIntent().getBooleanExtra("isFromLink", false);
            String isCalledFromApp;
            // With no extras getExtras returns null and this call throws, and the catch simply
            // finishes.
            if(getIntent().getExtras().containsKey("isCalledFromApp")) {
                isCalledFromApp = getIntent().getStringExtra("isCalledFromApp");
            }
            else
            {
                isCalledFromApp = "false";
            }

            Log.d("ArticleBackPress", "isFromLink is ; "+isCalledFromLink + " ; "+isExiting + " ; "+isCalledFromApp);

            if (!isCalledFromLink || isExiting || !isCalledFromApp.equals("false")) {
                super.onBackPressed();
            } else {
                ActivityCompat.finishAffinity(this);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            finish();
        }

        // Cleanup after leaving: the auto-next timer is cancelled and any word speech stopped.
        try {
            if (null != autoNextTimer) {
                autoNextTimer.cancel();
                autoNextTimer = null;
            }
        } catch (Exception e1) {
            CAUtility.printStackTrace("AudioDetails", e1);
        }
        isExiting = true;
        CATTSUtility.stopSpeakingLearningLanguageWords();

        // The floating-player flag passes control to NewMainActivity with musicFloatingService set
        // to "true".
        if(showFloatingPlayer)
        {
            Intent intent=new Intent(this, NewMainActivity.class);

            Bundle extras		= new Bundle();
            extras.putString("musicFloatingService", "true");
            intent.putExtras(extras);

            startActivity(intent);
        }

        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Secondary progress uses the seek bar's scale: raw percent when duration is -1 and the
        // max is 100, milliseconds otherwise, e.g. 40 percent of 200000 ms gives 80000.
        if(this.duration == -1)
            mSeekBar.setSecondaryProgress(percent);
        else
            mSeekBar.setSecondaryProgress(this.duration*percent/100);

        // Below 100 percent isBufferComplete is cleared, so resumePlayback waits; reaching 100
        // leaves the flag as it was.
        if(percent == 100){
            if(isBufferComplete == true)
                return;

        }
        else
            isBufferComplete = false;

    }

    @Override
    public void onClick(View view) {
        // The play area toggles: it pauses when the service player is playing and resumes
        // otherwise; the back layout leaves as an explicit exit.
        if(view == playButton2)
        {
            if(musicService!=null && musicService.mediaPlayer!=null && musicService.mediaPlayer.isPlaying()) {
                try
                {
                    pausePlayback();
                }
                catch (Exception e)
                {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace("AudioDetails", e);
                    }
                }

            } else {
                try
                {
                    resumePlayback();
                }
                catch (Exception e)
                {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace("AudioDetails", e);
                    }
                }
            }
        }
        else if(view == backLayout)
        {
            isExiting = true;
            onBackPressed();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The local player's end is handled like the service's "completed" broadcast.
        logAudioCompleted();
    }

    /**
     * Records a hit as [question number, 1], paints the chosen button green and logs at most 31
     * characters of its text. It adds coinReward to earnedCoins, writes status 1 for the question
     * on a worker thread and plays the coin animation with the reward as its label.
     */
    public final void onCorrect(int option)
    {
        ArrayList<Integer> answerEntry = new ArrayList<>();
        answerEntry.add(questionOrder.get(questionOrder.size()-1));
        answerEntry.add(1);
        answerHistory.add(answerEntry);

        String response;
        if(option==1)
        {
            option1Button.setBackgroundResource(R.color.ca_green);
            response = option1Button.getText().toString();
        }
        else if(option==2)
        {
            option2Button.setBackgroundResource(R.color.ca_green);
            response = option2Button.getText().toString();
        }
        else if(option==3)
        {
            option3Button.setBackgroundResource(R.color.ca_green);
            response = option3Button.getText().toString();
        }
        else
        {
            response = "";
        }
        String trimmedResponse = response.substring(0, Math.min(response.length(), 31));

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("actvity_id", activityId);
            params.put("question_id", "" + questionId);
            params.put("response", trimmedResponse);
            params.put("isCorrect", "1");
            CAUtility.event(getApplicationContext(), "Audio_question_response", params);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        earnedCoins += coinReward;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AudioQuestion.updateQuestionStatus(activityId, String.valueOf(questionId), 1, null);
                } catch (Exception e) {
                    CAUtility.printStackTrace("AudioDetails", e);
                }
            }
        }).start();

        runCoinAnimation(String.valueOf(coinReward));
    }

    /**
     * Static, so every instance shares it; onCreate sets it from the dictionary file and the
     * download-completed receiver raises it.
     */
    public static boolean dictionaryAvailable = false;

    public String dictionaryLanguagePair;
    public String dictionaryDirectory;
    public TextView wordText;
    public RelativeLayout startupLayout;
    public RelativeLayout rootView;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public ImageView question1Icon;
    public ImageView question2Icon;
    public ImageView question3Icon;
    public LinearLayout shareQuestionLinkButton;
    public LinearLayout whatsappButton;
    public LinearLayout messengerButton;
    public LinearLayout smsButton;
    public LinearLayout emailButton;
    public LinearLayout twitterButton;
    public LinearLayout facebookButton;
    public LinearLayout question1LayoutAnimation;
    public LinearLayout question2LayoutAnimation;
    public LinearLayout question3LayoutAnimation;
    public RelativeLayout questionOuterContainer;
    public RelativeLayout questionContainer;
    public RelativeLayout QuestionLayout;
    public LinearLayout questionTimerLayout;
    public String language;
    public FrameLayout sparkleLayout;
    public ImageView sparkle1;
    public ImageView sparkle2;
    public ImageView sparkle3;
    public TextView coinImage;
    public TextView coinFeedbackText;
    public Button question1Button;
    public Button question2Button;
    public Button question3Button;
    public int coinsFromExtras;
    public AudioDetails.AudioLoadTask loadTask;
    public String rawPath = "";
    public RelativeLayout shareContentLayout;
    public ImageView whatsAppShareIcon;
    public ImageView twitterShareIcon;
    public RelativeLayout footer;
    public LinearLayout footerShadow;
    public RelativeLayout footerInnerContainer;
    public TextView closeQuestionText;
    public TextView sourceButton;
    public ImageView settingIcon;
    /**
     * bonusCoins of the matching revision homework entry, recorded by awardHomeworkBonus.
     */
    public int revisionBonusCoins = 0;
    public JSONArray questionArray;
    public String source;
    /**
     * Set when the launch extras contain the musicFloatingService key, whatever its value.
     */
    public boolean musicFloatingService = false;
    public boolean calledFromPractice = false;
    public Button option1Button;
    public Button option2Button;
    public Button option3Button;

    /**
     * Subject line and share link joined by a blank line, built in onCreate; copied to the
     * clipboard and passed to the share targets.
     */
    public String APP_LINK_URI = "" +" ";

    public Uri BASE_URL;
    public SeekBar mSeekBar;
    public TextView mCurrentTime;
    public TextView mTotalTime;
    public ImageView qualityIcon;

    // Dims a view while it is pressed or dragged over
    public View.OnTouchListener alphaTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // 0.7 while down or moving and 1.0 on any other action; returning false keeps the
            // click listener working.
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                view.setAlpha(1.0f);
            } else {
                view.setAlpha(0.7f);
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the screen in order: finds views, reads the launch extras into ids, paths and
        // questions, builds the share links, starts the subtitle download, measures the screen,
        // wires listeners, checks the dictionary and homework lists, then starts question loading,
        // binds the service and prepares the player. The extras are read before the subtitle paths
        // and links that use activityId and organizationId, and the metrics before resizeLayouts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_details);
        launchIntent = getIntent();
        BASE_URL = Uri.parse("https://sample-app.example/audio/");
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mCurrentTime = (TextView)findViewById(R.id.current_time);
        mTotalTime = (TextView)findViewById(R.id.total_time);
        playButton2 = findViewById(R.id.play_layout);
        playPauseIcon2 = (ImageView)findViewById(R.id.play);
        qualityIcon = (ImageView) findViewById(R.id.qualityLayout);
        subtitleText = (TextView) findViewById(R.id.spannableTextView);
        backLayout = (RelativeLayout) findViewById(R.id.backIcon);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        handler = new Handler();

        startupLayout = (RelativeLayout) findViewById(R.id.startupLayout);
        leftIcon = (ImageView)findViewById(R.id.left);
        rightIcon = (ImageView)findViewById(R.id.right);
        // The skip arrows stay disabled until subtitles and the player are ready.
        leftIcon.setEnabled(false);
        rightIcon.setEnabled(false);
        meaningText = (TextView)findViewById(R.id.meaningTv);
        footerInnerContainer = (RelativeLayout)findViewById(R.id.footerInnerContainer);
        listenIcon = (ImageView) findViewById(R.id.listenIcon);

        wordText = (TextView)findViewById(R.id.wordTv);

        detailedMeaningButton = (ImageView)findViewById(R.id.detailedMeaningButton);



        // Created before any listener can append to them; question taps and answers add entries.
        questionOrder = new ArrayList<Integer>();
        answerHistory = new ArrayList<ArrayList<Integer>>();
        question1Button = (Button) findViewById(R.id.question1);
        question2Button = (Button) findViewById(R.id.question2);
        question3Button = (Button) findViewById(R.id.question3);

        copyLinkButton = (LinearLayout) findViewById(R.id.copyLinkButton);
        shareQuestionLinkButton = (LinearLayout) findViewById(R.id.shareQuestionLinkButton);
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        bottomScrollView = (ScrollView) findViewById(R.id.shareInnerLayout);
        whatsappButton = (LinearLayout) findViewById(R.id.whatsapp);
        messengerButton = (LinearLayout) findViewById(R.id.messenger);
        smsButton = (LinearLayout) findViewById(R.id.sms);
        emailButton = (LinearLayout) findViewById(R.id.email);
        twitterButton = (LinearLayout) findViewById(R.id.twitter);
        facebookButton = (LinearLayout) findViewById(R.id.facebook);

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideShareLayout();
            }
        });

        question1Icon = (ImageView) findViewById(R.id.questionIcon1);
        question2Icon = (ImageView) findViewById(R.id.questionIcon2);
        question3Icon = (ImageView) findViewById(R.id.questionIcon3);

        coinText1 = (TextView) findViewById(R.id.coinText1);
        coinText2 = (TextView) findViewById(R.id.coinText2);
        coinText3 = (TextView) findViewById(R.id.coinText3);


        questionContainer = (RelativeLayout) findViewById(R.id.questionContainer);
        questionOuterContainer = (RelativeLayout) findViewById(R.id.questionOuterContainer);

        question1LayoutAnimation = (LinearLayout) findViewById(R.id.question1LayoutAnimation);
        question2LayoutAnimation = (LinearLayout) findViewById(R.id.question2LayoutAnimation);
        question3LayoutAnimation = (LinearLayout) findViewById(R.id.question3LayoutAnimation);
        if(CAUtility.isTablet(this)){
            ((TextView)findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        QuestionLayout = (RelativeLayout) findViewById(R.id.QuestionLayout);

        questionTimerLayout = (LinearLayout) findViewById(R.id.questionTimerLayout);
        questionText = (TextView) findViewById(R.id.questionText);

        option1Button = (Button) findViewById(R.id.option1);
        option2Button = (Button) findViewById(R.id.option2);
        option3Button = (Button) findViewById(R.id.option3);

        closeQuestionText = (TextView) findViewById(R.id.closeQuestion);

        footer = (RelativeLayout) findViewById(R.id.footer);
        footerShadow = (LinearLayout) findViewById(R.id.footer_shadow);
        coinImage = (TextView) findViewById(R.id.coinImage);
        coinFeedbackText = (TextView) findViewById(R.id.coinWonFeedBackText);

        sparkleLayout = (FrameLayout) findViewById(R.id.sparkleLayout);
        sparkle1 = (ImageView) findViewById(R.id.sparkle1);
        sparkle2 = (ImageView) findViewById(R.id.sparkle2);
        sparkle3 = (ImageView) findViewById(R.id.sparkle3);



        titleText = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBarCircular) findViewById(R.id.progressBarCircular);

        coinLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        sourceButton = (TextView) findViewById(R.id.sourceButton);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);

        shareContentLayout = (RelativeLayout) findViewById(R.id.shareContentLayout);
        whatsAppShareIcon = (ImageView) findViewById(R.id.whatsAppShare);
        facebookShareIcon = (ImageView) findViewById(R.id.facebookShare);
        twitterShareIcon = (ImageView) findViewById(R.id.twitterShare);
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        answerFeedbackText = (TextView) findViewById(R.id.answerFeedbackText);
        controlsLayout = (LinearLayout) findViewById(R.id.controlsLayout);
        actionsLayout = (LinearLayout) findViewById(R.id.actionsLayout);
        backButton = (RelativeLayout) findViewById(R.id.backButton);
        actionButton = (TextView) findViewById(R.id.actionButton);
        continueButton = (TextView) findViewById(R.id.continueButton);
        moreOptionsIcon = (ImageView) findViewById(R.id.moreOptionsIcon);
        moreShareButton = (LinearLayout) findViewById(R.id.moreShareButton);
        resultLayout = (RelativeLayout) findViewById(R.id.resultLayout);
        option2Layout = (LinearLayout) findViewById(R.id.option2Layout);
        option3Layout = (LinearLayout) findViewById(R.id.option3Layout);
        hintText = (TextView) findViewById(R.id.hintText);
        answerLayout = (LinearLayout) findViewById(R.id.answerLayout);
        scoreText = (TextView) findViewById(R.id.scoreText);
        loadingLayout2 = (RelativeLayout) findViewById(R.id.loadingLayout2);
        sentenceLayout = (LinearLayout) findViewById(R.id.sentenceLayout);
        twitterShareIcon. setAlpha(0.8f);
        (findViewById(R.id.shareText)).setAlpha(0.8f);
        // The small share icons forward to the full share buttons, so both run the same handler
        // and send the same event.
        whatsAppShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= 15){
                    whatsappButton.callOnClick();
                }else {
                    whatsappButton.performClick();
                }
            }
        });


        facebookShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= 15){
                    facebookButton.callOnClick();
                }else {
                    facebookButton.performClick();
                }
            }
        });

        twitterShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= 15){
                    twitterButton.callOnClick();
                }else {
                    twitterButton.performClick();
                }
            }
        });

        // Setting intent data to the activity
        Bundle bundle = getIntent().getExtras();
        Defaults defaults = Defaults.getInstance(this);
        if(bundle!= null){
            // TASK_ID is 0 when the key is missing.
            activeAudioId = bundle.getInt("TASK_ID");

            if(bundle.containsKey("musicFloatingService")){
                musicFloatingService = true;
            }

            calledFromPractice = bundle.getBoolean("calledFromPractice", calledFromPractice);

            if(bundle.containsKey("organization")) {
                organizationId = bundle.getInt("organization");
            }

            // Two launch forms: audioData JSON carries the id and title, while the plain form
            // carries KEY, title, subtitle name, coins, file path and optional questions.
            if(bundle.containsKey("audioData")) {
                taskNumber = bundle.getInt("TASK_NUMBER", -1);
                try {
                    audioData = new JSONObject(bundle.getString("audioData"));
                    if(audioData.has("audioId")){
                        activityId = String.valueOf(audioData.getInt("audioId"));
                    }

                    if(audioData.has("Title")){
                        String title = audioData.getString("Title");
                        titleText.setText(title);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                taskNumber = bundle.getInt("TASK_NUMBER", -1);
                activityId = bundle.getString("KEY");
                language = bundle.getString("language");
                titleText.setText(bundle.getString("title"));
                // subTitle names the subtitle file; later steps turn it into a full URL and local
                // path.
                audioUrl=bundle.getString("subTitle");

                String coinsString = bundle.getString("coins");
                // A missing, empty or literal "null" value leaves coinReward at 0.
                if(!"null".equals(coinsString) && coinsString != null && !coinsString.isEmpty()) {
                    coinReward = coinsFromExtras = Integer.valueOf(bundle.getString("coins"));
                }

                if(bundle.containsKey("path")){
                    rawPath = bundle.getString("path").replaceAll(" ", "%20");
                    // Only streamed paths are escaped; an organization path names a local file.
                    audioFilePath = organizationId == 0 ? rawPath : bundle.getString("path");
                }

                // organizationId was read from the extras above, so the prefix applies here. With
                // organization 12 the path becomes "<filesDir>/Downloadable
                // Lessons/12/Audio/Unit 1.mp3". The prefix is added even when no path extra was
                // given.
                if(organizationId != 0) {
                    audioFilePath = getFilesDir() + "/Downloadable Lessons/" + organizationId + "/Audio/" + audioFilePath;
                }

                if(bundle.containsKey("source")) {
                    source = bundle.getString("source");
                }


                if(bundle.containsKey("question")) {
                    try {
                        allQuestions = new JSONArray(bundle.getString("question"));
                        saveAudioQuestions();
                        // Questions from the intent are saved and reset to status 0 before the
                        // screen uses them.
                        resetQuestionStatuses(activityId, allQuestions);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // The subject line is a fixed label followed by activityId and the trimmed title, and
        // stays empty without an activityId.
        String subject = "";
        if(!TextUtils.isEmpty(activityId)) {
            subject = "Sample App Audio " + activityId + ":" + titleText.getText().toString().trim();
        }

        String question = titleText.getText().toString();
        String formattedQuestion =  question;
        // Slug example: "Rain, again!" loses the apostrophe-free punctuation to spaces, "Rain
        // again", runs of spaces collapse and spaces become hyphens, giving "Rain-again".
        if(CAUtility.isValidString(question)) {
            formattedQuestion = CAUtility.stripNonValidXMLCharacters(question.trim().replaceAll("[\n\r\n\t<>]", " ").replaceAll("'","").replaceAll("\\p{P}", " ").trim().replaceAll("( )+", " ").replaceAll(" ", "-"));
        }
		formattedQuestion = formattedQuestion.trim().replace(" ","-");

        if(!TextUtils.isEmpty(activityId)) {
            // APP_URI is the base URL with activityId as a path segment plus "/" and the slug,
            // e.g. ending "/37/Rain-again"; without an activityId it is empty.
            Uri.Builder uriBuilderOuter = BASE_URL.buildUpon().appendPath(activityId);
            APP_URI = uriBuilderOuter.build().toString();
            APP_URI = APP_URI +"/"+formattedQuestion;
            APP_LINK_URI = subject+"\n\n"+APP_URI;
        }else{
            APP_URI = "";
        }


        // Created before the subtitle task starts, so the task, the poller and the arrows all use
        // this one map.
        timestampMap = new ConcurrentSkipListMap<Integer, String>();
        // The default subtitle path is "<filesDir>/Audio/<activityId>.srt". audioData lessons use
        // "audio_<id>.srt" from the premium folder, and organization lessons read from their
        // downloaded folder and fetch from the company folder.
        String subtitlePath = getFilesDir()+"/Audio/"+ activityId + ".srt";
        if (audioData != null){
            String str = "audio_" + activityId+ ".srt";
            audioUrl = PREMIUM_AUDIO_PATH + str;
            subtitlePath = getFilesDir()+"/Audio/"+str;
        }
        else if(organizationId != 0) {
            subtitlePath = getFilesDir() + "/Downloadable Lessons/" + organizationId + "/Audio/"+audioUrl;
            audioUrl = TaskBulkDownloader.BASE_PATH + defaults.companyName + "/Audio/" + audioUrl;
        }

        leftIcon.setVisibility(View.INVISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
        subtitleText.setVisibility(View.GONE);
        setPlayerVisibility(false);
        // A usable subtitle URL starts AudioDownloadTask with the URL and local path; otherwise
        // answered is set so handlePrepared hides the spinner.
        if(audioUrl!=null && !audioUrl.isEmpty() && !"".equals(audioUrl) && !"null".equalsIgnoreCase(audioUrl)) {

            audioUrl = audioUrl.replaceAll(" ", "%20");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new AudioDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, audioUrl, subtitlePath);
            }
            else {
                new AudioDownloadTask().execute(audioUrl, subtitlePath);
            }
        }
        else{
            answered =true;
        }
        backLayout.setOnClickListener(this);

        Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
        if (typeface != null)
            CAUtility.setFontToAllTextView(AudioDetails.this, rootView, typeface);


        // baseHeight and baseWidth are the screen in dp, e.g. 1920 px at density 3 is 640 dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        densityScale = getResources().getDisplayMetrics().density;

        float dpHeight = outMetrics.heightPixels / densityScale;
        float dpWidth = outMetrics.widthPixels / densityScale;
        baseHeight = dpHeight;
        baseWidth = dpWidth;

        database = new DatabaseInterface(this);


        setupClickListeners();

        // Dictionary initialization
        dictionaryAvailable = false;
        String learningPair = defaults.fromLanguage;
        String baseLanguage = defaults.toLanguage;

        // The dictionary file name is the lower-cased toLanguage, "_to_", then fromLanguage, e.g.
        // "hindi_to_english.json" for toLanguage Hindi and fromLanguage English.
        dictionaryLanguagePair = baseLanguage.toLowerCase(Locale.US) + "_to_" + learningPair.toLowerCase(Locale.US);

        dictionaryDirectory = getFilesDir() + "/Dictionaries/";
        File dirFile = new File(dictionaryDirectory + dictionaryLanguagePair + ".json");
        if(dirFile.exists()) {
            dictionaryAvailable = true;
        }
        else {
            dictionaryAvailable = false;
            // A missing dictionary is queued for download only when online; the receiver
            // registered in onResume raises dictionaryAvailable when it completes.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                Intent dictionaryDownloadIntent = new Intent();
                dictionaryDownloadIntent.putExtra("calledFROM","audio");
                DictionaryDownloadService.enqueueWork(getApplicationContext(), dictionaryDownloadIntent);
            }
        }

        try {
            // Finds this audio among unfinished task type 9 entries of the daily homework list; a
            // match sets dailyHomeworkPending and its bonus. Malformed JSON is printed and
            // skipped.
            JSONObject companyObject = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray subjectArray = companyObject.optJSONArray("HW");
            if(subjectArray!= null) {
                for (int j = 0; j < subjectArray.length(); j++) {
                    if (Integer.valueOf(subjectArray.getJSONObject(j).getString("taskType")) == 9) {
                        if(String.valueOf(subjectArray.getJSONObject(j).getInt("taskNumber")).equals(activityId) && !subjectArray.getJSONObject(j).getBoolean("taskCompleted")) {
                            dailyHomeworkPending = true;
                            dailyBonusCoins = Integer.valueOf(subjectArray.getJSONObject(j).getString("bonusCoins"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject companyObject = new JSONObject(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK", "{}"));
            JSONArray subjectArray = companyObject.optJSONArray("HW");
            if(subjectArray!= null) {
                for (int j = 0; j < subjectArray.length(); j++) {
                    if (Integer.valueOf(subjectArray.getJSONObject(j).getString("taskType")) == 9) {
                        if(String.valueOf(subjectArray.getJSONObject(j).getInt("taskNumber")).equals(activityId) && !subjectArray.getJSONObject(j).getBoolean("taskCompleted")) {
                            hasRevisionQuestions = true;
                            revisionBonusCoins = Integer.valueOf(subjectArray.getJSONObject(j).getString("bonusCoins"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        resizeLayouts();
        initSounds();
        // Questions load in the background only for the plain launch form, and a previous task is
        // cancelled first.
        if(audioData == null) {

            if (loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = new AudioLoadTask();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadTask.execute();
            }
        }
        // The service is bound before the local player is prepared; musicService stays null until
        // the bind completes.
        startMusicService();

        try {
            prepareAudio();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
            CAUtility.printStackTrace("AudioDetails", e);
        }

        // Ads are preloaded only for regular lessons, choosing the key by day zero, week zero or
        // later as finish does.
        if(organizationId == 0) {

        boolean isDayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
        boolean isWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());

        if (isDayZeroUser) {
            AdsSingletonClass.initializeAd(this, "day0_unit_other", "audio", "" + activityId);
        } else if (isWeekZeroUser) {
            AdsSingletonClass.initializeAd(this, "week0_unit_other", "audio", "" + activityId);
        } else {
            AdsSingletonClass.initializeAd(this, "interstitial_unlimited_practice_key", "audio", "" + activityId);
        }
        }

        // Firebase
        try {
            Bundle params = new Bundle();
            if(organizationId != 0) {
                params.putString("id", "" + (activeAudioId > 0 ? activeAudioId : taskNumber) );
            }
            else {
                params.putString("id", activityId);
            }

            FirebaseAnalytics firebaseAnalytics = Events.getFirebaseAnalyticsInstance();
            if(firebaseAnalytics != null)
                firebaseAnalytics.logEvent("Audio_Open", params);

            CAAnalyticsUtility.sendScreenName(this, "AudioDetails - " + (CAUtility.isValidString(activityId) ? activityId : taskNumber) + " - " + Defaults.getInstance(this).fromLanguage);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        // Opening an advanced-course audio records a zero-coin entry, marks its course homework
        // segment done and asks the course index to refresh.
        if(organizationId != 0 && CAAdvancedCourses.isAdvanceCourse(organizationId)) {
            database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.AUDIO_LEARNING, activeAudioId > 0 ? activeAudioId : taskNumber, 0, ""+organizationId);
            HomeworkUtility.setCompletedStatusForCourseHWSegment(getApplicationContext(), organizationId, 9, taskNumber);
            // Refresh the course index page
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.course.index.list.refresh"));

        }

        CAUtility.showVolumeWarning(this, getString(R.string.volume_warning));
        // Add currently playing audio id here
        task_id = (activeAudioId <= 0 ? (CAUtility.isValidString(activityId) ? activityId : taskNumber) : activeAudioId)  + "";
        // task_id above prefers a positive activeAudioId, then a valid activityId, then
        // taskNumber, e.g. 0, "37" and 4 give "37".
        task_type = "audio";
        task_organization = organizationId + "";
    }

    /**
     * Loads questions off the UI thread and shows the question container when it succeeds.
     * cancel(true) from onCreate or onDestroy makes it return false at its isCancelled checks.
     */
    public class AudioLoadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        public Boolean doInBackground(String... params) {
            if (isCancelled()) {
                return false;
            }

            // The array is cleared first, so a fetch happens only when no wrong answers are
            // recorded and the array is still null or empty after loadQuestions. Otherwise the
            // task returns true without calling fetchQuestions. When offline it returns false.
            allQuestions = null;
            loadQuestions();
            if(organizationId == 0 && (allQuestions == null || allQuestions.length() == 0)) {
                if(CAUtility.isConnectedToInternet(AudioDetails.this)) {
                    if(isCancelled())
                        return false;

                    return AudioDetails.fetchQuestions(AudioDetails.this);
                }
                else {
                    return false;
                }
            }
            else {
                return true;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // false, when offline or when the fetch found no questions, leaves the container
            // hidden.
            if (success) {
                questionContainer.setVisibility(View.VISIBLE);

            }
        }
    }

    public LinearLayout bottomLayout;
    public TextView answerText;
    public BecomingNoisyReceiver downloadReceiver;
    public ImageView dictionaryIcon;
    public Button button;

    /**
     * Registered in onResume for the dictionary download-completed broadcast. It only raises the
     * flag dictionaryAvailable, which wordClicked reads.
     */
    public class BecomingNoisyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            dictionaryAvailable = true;
        }
    }

    @Override
    public void onDestroy() {
        // The service is stopped only when nothing is playing, so audio still playing continues
        // after the screen closes; unbinding always follows. Any failure here, such as unbinding a
        // connection that never bound, is ignored.
        super.onDestroy();
        try{
            if(musicService == null || musicService.mediaPlayer == null || !musicService.mediaPlayer.isPlaying()){
                System.out.println("abhinavv stopService");
                stopService(new Intent(this,MusicControlNotificationService.class));
            }
            unbindService(serviceConnection);
        }catch(Exception e){
        	
        }
        // Timers, the load task and the local player are cancelled or released so they stop after
        // the activity is gone.
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            stopPositionUpdater();
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (animationTimer != null) {
                animationTimer.cancel();
                animationTimer = null;
            }
            if (autoScrollTimer != null) {
                autoScrollTimer.cancel();
                autoScrollTimer = null;
            }
            if (blinkTimer != null) {
                blinkTimer.cancel();
                blinkTimer = null;
            }
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace("AudioDetails",e);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Detaches the seek and play listeners and resets the player so the controls stop driving
        // it. Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        isBufferComplete = false;
        mSeekBar.setOnSeekBarChangeListener(null);
        playButton2.setOnClickListener(null);
        progressBar.setVisibility(View.GONE);
        if (mp != null) {
            mp.reset();
        }

        return true; // It's OK, no further error processing from the called object.
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen while audio plays finishes it; the service keeps playing because
        // onDestroy stops it only when nothing is playing.
        if(musicService != null && musicService.mediaPlayer != null && musicService.mediaPlayer.isPlaying()) {
            System.out.println("abhinavv startService");
            finish();
        }

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (audioSource != 0) {
            new File(audioFilePath).exists();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
        // Only user drags seek; the poller's setProgress calls report fromUser false, so they do
        // not seek back. With duration -1 the 0 to 100 bar is not used for seeking.
        if (duration > -1 && fromUser) {
                try {
                    musicService.mediaPlayer.seekTo(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dictionary receiver object is reused but registered on every resume and unregistered
        // in onStop, so registrations stay balanced.
        if(downloadReceiver == null) {
            downloadReceiver = new BecomingNoisyReceiver();
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                downloadReceiver, new IntentFilter("com.dictionary.download.completed"));
        if(actionReceiver == null){
            actionReceiver = new ActionReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("AudioCompleted"));
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // playbackPositionMs holds the playback position in milliseconds here, and the seek bar uses the
        // same unit.
        playbackPositionMs = mediaPlayer.getCurrentPosition();
        mSeekBar.setProgress(playbackPositionMs);
        if (playbackPositionMs == -1) {
            mCurrentTime.setText("00:00");
        } else {
            // Same formatting as handlePrepared, e.g. 61000 ms shows "01:01".
            int seconds = playbackPositionMs / 1000;
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int hours = minutes / 60;
            minutes = minutes % 60;
            String timeText = "" + (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "") + String.format(Locale.US, "%02d", minutes) + ":" + String.format(Locale.US, "%02d", seconds);
            mCurrentTime.setText(timeText);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(downloadReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
        }
        if(actionReceiver != null){
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Half the decor view height in pixels, e.g. 960 for a 1920 px window.
        bonusCoins = getWindow().getDecorView().getHeight() / 2;
    }

    public void playCoinSound() {
        // Sounds play only while autoPlay is set.
        if (autoPlay) {
            soundPlayer.play(extras.getInt("coin_sound"));
        }
    }

    /**
     * Shows the reward on the coin label. Devices that cannot animate get a random feedback line
     * and the rising score label. Others get the sparkle chain plus a 300 ms flip from -90 degrees
     * with a fade-in, whose start plays the coin sound and whose end starts the score label.
     */
    public void runCoinAnimation(String reward) {
        coinImage.setText(reward);
        if (!DeviceUtility.canAnimate(this)) {
            showMinimalAnimationForLessons1();
            animateRewardLabel();
            return;
        }

        showSparkleAnimationForLesson();
        final AnimatorSet scaleDown2 = new AnimatorSet();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(coinImage, "rotationX", -90, 0);
        scaleX.setDuration(300);
        scaleDown2.play(scaleX);

        AnimatorSet fadeout = new AnimatorSet();
        ValueAnimator animatorFade = ObjectAnimator.ofFloat(coinImage, "alpha", 0, 1);
        animatorFade.setDuration(300);
        fadeout.play(animatorFade);

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(scaleDown2, fadeout);

        animSetXY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                scoreText.clearAnimation();

                animateRewardLabel();

            }

            @Override
            public void onAnimationStart(Animator animation) {

                playCoinSound();
                scoreText.clearAnimation();
                scoreText.setVisibility(View.GONE);

            }
        });

        animSetXY.start();

    }

    public void showMinimalAnimationForLessons1() {
        String[] hints = getResources().getStringArray(R.array.coins_feedback);
        // (int)(Math.random() × length) is 0 to length − 1, e.g. 0 to 4 for five lines.
        coinFeedbackText.setText(hints[(int) (0 + Math.random() * hints.length)]);
        coinFeedbackText.setVisibility(View.VISIBLE);
        coinFeedbackText.clearAnimation();
    }

    /**
     * Fades coinFeedbackText from 1 to 0 over one second. The listener shows the hintText view
     * at the start and hides it at the end.
     */
    public void showMinimalAnimationForLessons2() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setStartOffset(0);
        animationSet.setDuration(1000);
        AlphaAnimation fadeout = new AlphaAnimation(1, 0);
        animationSet.addAnimation(fadeout);
        animationSet.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                hintText.setVisibility(View.INVISIBLE);
                hintText.clearAnimation();
            }

            @Override
            public void onAnimationStart(Animation animation) {

                hintText.setVisibility(View.VISIBLE);
                hintText.setAlpha(1);
            }

        });
        coinFeedbackText.startAnimation(animationSet);
    }

    /**
     * Logs the share click, then slides the sheet up from its own height to 0 over 200 ms;
     * fillAfter keeps it in place until hideShareLayout reverses it.
     */
    public final void showShareLayout() {

        CAUtility.sendShareClickedEvent(getApplicationContext(), activityId, "Audio");

        bottomScrollView.setVisibility(View.VISIBLE);

        Animation playAnim = new TranslateAnim(0, 0, bottomScrollView.getHeight(),
                0);
        playAnim.setFillAfter(true);
        playAnim.setDuration(200);
        bottomScrollView.startAnimation(playAnim);
        shareLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Second step of the sparkle chain (check icon, then sparkle2, then sparkle3). The icon
     * appears after startOffset with a 10 ms fade-in and then bursts.
     */
    public void showSparkle2ForLesson(long startOffset) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setStartOffset(startOffset);
        alphaAnimation.setDuration(10);
        alphaAnimation.setFillAfter(true);

        sparkle2.startAnimation(alphaAnimation);
        sparkle2.setVisibility(View.VISIBLE);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Burst: over 90 ms sparkle2 grows to 1.5x around its centre, turns from 15 to 45
                // degrees and fades out; its end hides the icon and starts sparkle3.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setStartOffset(0);
                animationSet.setDuration(90);
                animationSet.setFillAfter(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                int width = sparkle2.getWidth();
                int height = sparkle2.getHeight();
                RotateAnimation rotate = new RotateAnimation(15, 45, width / 2, height / 2);
                animationSet.addAnimation(rotate);
                animationSet.addAnimation(new AlphaAnimation(1, 0));
                sparkle2.startAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkle2.clearAnimation();
                        sparkle2.setVisibility(View.GONE);
                        showSparkle3ForLesson(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Last step of the sparkle chain. It runs the same burst as sparkle2 on sparkle3, but
     * turns from -15 to 15 degrees and starts nothing after.
     */
    public void showSparkle3ForLesson(long startOffset) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setStartOffset(startOffset);
        alphaAnimation.setDuration(10);
        alphaAnimation.setFillAfter(true);

        sparkle3.startAnimation(alphaAnimation);
        sparkle3.setVisibility(View.VISIBLE);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setStartOffset(0);
                animationSet.setDuration(90);
                animationSet.setFillAfter(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                int width = sparkle3.getWidth();
                int height = sparkle3.getHeight();
                RotateAnimation rotate = new RotateAnimation(-15, 15, width / 2, height / 2);
                animationSet.addAnimation(rotate);
                animationSet.addAnimation(new AlphaAnimation(1, 0));
                sparkle3.startAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkle3.clearAnimation();
                        sparkle3.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * First step of the sparkle chain. After 250 ms sparkle1 fades in; then a random feedback line
     * rises and grows on hintText before a 100 ms fade, while sparkle1 bursts, turning from 0 to
     * 30 degrees.
     */
    public void showSparkleAnimationForLesson() {
        sparkleLayout.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setStartOffset(250);
        alphaAnimation.setDuration(10);
        alphaAnimation.setFillAfter(true);

        sparkle1.startAnimation(alphaAnimation);
        sparkle1.setVisibility(View.VISIBLE);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                sparkle1.clearAnimation();
                String[] hints = getResources().getStringArray(R.array.coins_feedback);
                hintText.setText(hints[(int) (0 + Math.random() * hints.length)]);
                hintText.clearAnimation();
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setStartOffset(0);
                animationSet.setDuration(500);
                animationSet.setFillAfter(true);
                // The upward shift is 75 times densityScale pixels. For example, a value
                // of 2 moves the text up 150 px over 500 ms while it grows to 1.7x.
                Animation translateAnimation = new TranslateAnimation(0, 0, 0, 0 - 75 * densityScale);
                animationSet.addAnimation(translateAnimation);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.7f, 1, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                hintText.startAnimation(animationSet);
                hintText.setVisibility(View.VISIBLE);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setStartOffset(0);
                        alphaAnimation.setDuration(100);
                        alphaAnimation.setFillAfter(true);
                        hintText.startAnimation(alphaAnimation);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {


                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                hintText.clearAnimation();
                                hintText.setVisibility(View.INVISIBLE);
                                // Alpha is restored to 1 after hiding so the next feedback line
                                // starts fully visible.
                                hintText.setAlpha(1.0f);
                            }

                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                animationSet = new AnimationSet(true);
                animationSet.setStartOffset(0);
                animationSet.setDuration(90);
                animationSet.setFillAfter(true);
                scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                int width = sparkle1.getWidth();
                int height = sparkle1.getHeight();
                RotateAnimation rotate = new RotateAnimation(0, 30, width / 2, height / 2);
                animationSet.addAnimation(rotate);
                animationSet.addAnimation(new AlphaAnimation(1, 0));
                sparkle1.startAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkle1.setVisibility(View.GONE);
                        sparkle1.clearAnimation();
                        // Hands on to sparkle2 only after the check icon's burst has ended.
                        showSparkle2ForLesson(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Speaks the tapped word and shows its meaning in the footer. A word found in the local
     * dictionary table is shown at once and reported to the server; otherwise, when online, a
     * WordMeaningTask fetches it, except "the", which shows no meaning. Offline, the word is
     * reported as unfound. Before the dictionary file exists a loading message is shown.
     */
    public final void wordClicked(String text) {

        CATTSUtility.speakLearningLanguageWord(text);
        if (dictionaryAvailable) {
            if (downloadTask != null) {
                downloadTask.cancel(true);
            }
            String searchWord = text.toLowerCase(Locale.US);
            // Removes line breaks, tabs and ?"!:;,. characters, so "Hello!" becomes "hello".
            searchWord = searchWord.replaceAll("[\n\r\n\t?\"!:;,.]", "");
            if (searchWord != null) {
                // Examples: "it's" loses its final "'s" to give "it", "o'clock" has no "'s" and
                // becomes "oclock", and in "cat's-paw" the "'s" is inside, so only the apostrophe
                // goes: "cats-paw".
                int endIndex = searchWord.indexOf("'s");
                if (endIndex == -1) {
                    searchWord = searchWord.replaceAll("'", "");
                } else if (searchWord.length() == endIndex + 2) {
                    searchWord = searchWord.replace("'s", "");
                } else {
                    searchWord = searchWord.replaceAll("'", "");
                }
            }

            String meaning = database.getDictionaryMeaningFromTable(searchWord, Defaults.getInstance(this).fromLanguage);
            if (meaning != null) { // Word exist in table
                findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
                footerInnerContainer.setVisibility(View.VISIBLE);
                String searchWordDecoded = searchWord;
                String meaningDecoded = meaning;
                try {
                    // Stored values are URL-encoded; a decode failure keeps the raw text.
                    searchWordDecoded = URLDecoder.decode(searchWord, "UTF-8");
                    meaningDecoded = URLDecoder.decode(meaning, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    CAUtility.printStackTrace("AudioDetails",e);
                }
                wordText.setText(searchWordDecoded);
                TextView equalsToTxt = (TextView) findViewById(R.id.equals_to_sign);
                equalsToTxt.setText(getString(R.string.equalsto_sign));
                meaningText.setText(meaningDecoded);
                lookupWord = searchWordDecoded;
                // Reporting the lookup runs on its own thread to keep network work off the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CAUtility.sendWordRequestToServer(AudioDetails.this, lookupWord,"AUDIO",true);
                    }
                }).start();
                lookupMeaning = meaningDecoded;
                listenIcon.setVisibility(View.VISIBLE);
                detailedMeaningButton.setVisibility(View.VISIBLE);
            } else {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    String decodedString = searchWord;
                    try {
                        decodedString = URLDecoder.decode(searchWord, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        CAUtility.printStackTrace("AudioDetails",e);
                    }
                    if (decodedString.equalsIgnoreCase("the")) {
                        wordText.setText("");
                        findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                        footerInnerContainer.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                        listenIcon.setVisibility(View.GONE);
                        detailedMeaningButton.setVisibility(View.GONE);
                        return;
                    }
                    /**
                     * start new Async task here.
                     */
                    wordText.setText("");
                    findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                    footerInnerContainer.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_loading_text));
                    footerInnerContainer.setVisibility(View.GONE);
                    listenIcon.setVisibility(View.GONE);
                    detailedMeaningButton.setVisibility(View.GONE);
                    // The new task is kept in downloadTask so the next tap can cancel it.
                    downloadTask = new WordMeaningTask();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, decodedString);
                    } else {
                        downloadTask.execute(decodedString);
                    }
                } else {
                    final String tappedWord = searchWord;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CAUtility.sendWordRequestToServer(AudioDetails.this, tappedWord,"AUDIO",false);
                        }
                    }).start();

                    wordText.setText("");
                    findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                    footerInnerContainer.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                    listenIcon.setVisibility(View.GONE);
                    detailedMeaningButton.setVisibility(View.GONE);
                }

            }

        } else {
            wordText.setText("");
            findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
            footerInnerContainer.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_dictionary_loading_text));
            footerInnerContainer.setVisibility(View.VISIBLE);
            listenIcon.setVisibility(View.GONE);
            detailedMeaningButton.setVisibility(View.GONE);
        }
    }

    public boolean isPrepared;
    public ImageView mediaControl;
    /**
     * JSON text of the fetched word data, handed to DetailedWordMeaning; cleared at the start of
     * each fetch.
     */
    public String lookupWordData;
    public RelativeLayout loadingLayout2;
    public TextView resultText;
    public int retryCount;
    public LinearLayout sentenceLayout;

    /**
     * Marks the current question as not attempted and reveals the correct option.
     */
    public final void handleTimeout() {
        // This local correctOption holds the current question number, the last entry of
        // questionOrder, and hides the field of the same name.
        int correctOption = questionOrder.get(questionOrder.size()-1);

        ArrayList<Integer> ans = new ArrayList<Integer>();
        ans.add(correctOption);
        ans.add(0);
        answerHistory.add(ans);
        String bookmarkText = "notAttempted";
        // "notAttempted" has 12 characters, so the substring keeps it whole as the logged
        // response.
        String value = bookmarkText.substring(0, Math.min(12, 31));
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("actvity_id", activityId);
            params.put("question_id", questionId+"");
            params.put("response", value);
            params.put("isCorrect", "0");
            CAUtility.event(getApplicationContext(), "Audio_question_response", params);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        try {
            blinkTimer.cancel();
            autoScrollTimer.cancel();
        } catch (Exception e) {
            CAUtility.printStackTrace("AudioDetails", e);
        }

        // Unlike checkAnswer there is no 1500 ms pause; the result row shows at once.
        answerLayout.setBackgroundResource(R.color.black_22);
        if(correctOption == 1) {
            showAnswerResult(actionsLayout);
        } else if(correctOption == 2) {
            showAnswerResult(option2Layout);
        } else if(correctOption == 3) {
            showAnswerResult(option3Layout);
        }
    }

    /**
     * On a worker thread, marks this audio's task in the daily or revision homework preference as
     * completed and adds its bonus to the stored total, then records the bonus coins. Type
     * "normal" uses the daily lists and any other value the revision lists. Example: a stored
     * total of "20" and bonusCoins 10 are saved as "30".
     */
    public final void awardHomeworkBonus(final String type) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String hw_id = "NOT SET";
                try {
                    JSONObject homeWorkObjectToday;
                    if (type.equals("normal")) {
                        homeWorkObjectToday = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
                    } else {
                        homeWorkObjectToday = new JSONObject(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK", "{}"));
                    }

                    // A missing HomeWorkId or HW array throws JSONException, which skips the
                    // preference updates; hw_id then stays "NOT SET" for the coin record.
                    hw_id = homeWorkObjectToday.getString("HomeWorkId");
                    JSONArray homeWorkArray = homeWorkObjectToday.getJSONArray("HW");
                    for (int i = 0; i < homeWorkArray.length(); i++) {
                        if (Integer.valueOf(homeWorkArray.getJSONObject(i).getString("taskType")) == 9 && activityId.equals(String.valueOf(homeWorkArray.getJSONObject(i).getInt("taskNumber")))) {
                            if (type.equals("normal")) {
                                int bonus = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0")) + homeWorkArray.getJSONObject(i).getInt("bonusCoins");
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonus));
                                homeWorkObjectToday.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK", homeWorkObjectToday.toString());
                            } else {
                                int revisionBonus = Integer.valueOf(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", "0")) + homeWorkArray.getJSONObject(i).getInt("bonusCoins");
                                Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(revisionBonus));
                                homeWorkObjectToday.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK", homeWorkObjectToday.toString());
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The coin update runs even when the JSON step failed. The branches are tried in
                // order: nonzero wrong-answer count, then auto-play for the normal type, then a
                // selected answer. If none applies, nothing is recorded.
                if (organizationId != 0) {
                    // Organization lessons always record dailyBonusCoins, even for the revision
                    // type; advanced courses key it by activeAudioId when positive.
                    if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                        database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.AUDIO_LEARNING_BONUS, activeAudioId > 0 ? activeAudioId : Integer.valueOf(activityId), dailyBonusCoins, "" + organizationId);
                    } else {
                        database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.AUDIO_LEARNING_B2B_BONUS, Integer.valueOf(activityId), dailyBonusCoins, "" + organizationId);
                    }
                } else if (type.equals("normal") && isHomeWork()) {
                    // Regular lessons record the daily bonus only for type "normal" while
                    // isHomeWork is true, and otherwise the revision bonus when
                    // hasRevisionQuestions is set.
                    database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.AUDIO_LEARNING_BONUS, Integer.valueOf(activityId), dailyBonusCoins, hw_id);
                } else {
                    if (hasRevisionQuestions) {
                        database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.AUDIO_LEARNING_REVISION_BONUS, Integer.valueOf(activityId), revisionBonusCoins, hw_id);
                    }
                }
            }
        });
        t.start();
    }

    @Override
    public int getBonusCoins() {
        // These coin getters for the base class return 0; this screen keeps its totals in
        // earnedCoins and answerHistory.
        return 0;
    }

    @Override
    public int getEarnedCoins() {
        return 0;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return 0;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return 0;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Class to get meaning of word
     */
    public class WordMeaningTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            // Fetches the word from the getWordDataNew action on a worker thread and returns the
            // meaning, or null when cancelled, on any error, when the reply has no success object,
            // or when the meaning equals the word.
            if(isCancelled()) {
                return null;
            }

            // The stored word data is cleared first, so a response without data does not leave
            // the value from an earlier word.
            lookupWordData = null;
            String word = params[0];

            try {
                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
                nameValuePairs.add(new CAServerParameter("word", word));
                nameValuePairs.add(new CAServerParameter("dictionary", "true"));
                nameValuePairs.add(new CAServerParameter("search_category", "AUDIO"));
                nameValuePairs.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));

                String result = CAServerInterface.callPHPActionSync(AudioDetails.this, "getWordDataNew", nameValuePairs);

                JSONObject response = new JSONObject(result);

                if (response.has("success") && response.get("success") instanceof JSONObject) {
                    String meaning =  response.getJSONObject("success").getString("meaning");
                    try {
                        word = URLDecoder.decode(word, "UTF-8");
                        meaning = URLDecoder.decode(meaning, "UTF-8");
                        // data is kept only when present, not the literal "null" and a JSON
                        // object; getJSONObject throws for other types, which ends the lookup in
                        // the JSONException catch with null.
                        if(response.getJSONObject("success").has("data") && !"null".equals(response.getJSONObject("success").getString("data")) && (response.getJSONObject("success").getJSONObject("data") instanceof JSONObject)) {
                            lookupWordData = response.getJSONObject("success").getJSONObject("data").toString();
                        }
                    } catch (UnsupportedEncodingException e) {
                        CAUtility.printStackTrace("AudioDetails", e);
                    }
                    lookupWord = word;
                    lookupMeaning = meaning;

                    if(isCancelled()) {
                        return null;
                    }

                    // A meaning equal to the word, ignoring case, counts as no meaning, e.g. "ok"
                    // for "OK".
                    if (lookupWord != null && lookupWord.equalsIgnoreCase(lookupMeaning)) {
                        return null;
                    }

                    return lookupMeaning;
                }
            } catch (JSONException e) {
                CAUtility.printStackTrace("AudioDetails", e);
            } catch (IOException e) {
                CAUtility.printStackTrace("AudioDetails", e);
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the UI thread: a non-empty meaning fills the footer from lookupWord and
            // lookupMeaning; anything else shows the not-found message and hides the listen and
            // details buttons.
            if(result != null && result.length() > 0) {
                findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
                footerInnerContainer.setVisibility(View.VISIBLE);
                wordText.setText(lookupWord);
                ((TextView) findViewById(R.id.equals_to_sign)).setText(getString(R.string.equalsto_sign));
                meaningText.setText(lookupMeaning);

                listenIcon.setVisibility(View.VISIBLE);
                detailedMeaningButton.setVisibility(View.VISIBLE);
            } else {
                wordText.setText("");
                findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                footerInnerContainer.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));

                listenIcon.setVisibility(View.GONE);
                detailedMeaningButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Span wrapped around each subtitle word. A tap pauses playback, recolours the line blue with
     * the tapped word red, and looks the word up through wordClicked; updateDrawState removes the
     * default link underline.
     */
    public class WordClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            try {
                pausePlayback();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace("AudioDetails", e);
                }
            }
            TextView tv = subtitleText;

            Spanned s = (Spanned) tv.getText();
            // setClickableText wraps exactly one word in each span, so the span's own bounds give
            // the tapped word.
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);

            String word = s.subSequence(start, end).toString();

            Spannable spannableElement = (Spannable) subtitleText.getText();
            // Change all words color to blue
            spannableElement.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(AudioDetails.this, R.color.ca_blue)),
                    0,
                    spannableElement.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // Change the color of the clicked word to red.
            spannableElement.setSpan(
                            new ForegroundColorSpan(Color.RED),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitleText.setText(spannableElement, TextView.BufferType.SPANNABLE);

            wordClicked(word);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Class to call transcript
     */
    public class AudioDownloadTask extends AsyncTask<String, Void, Boolean> {
        public AudioDownloadTask() {}

        @Override
        public Boolean doInBackground(String... params) {
            // Fills timestampMap from a subtitle file of numbered blocks: an index line, a timing
            // line "start --> end", text lines, then a blank line. A local file at params[1] is
            // read directly; otherwise, when online, params[0] is downloaded, parsed and written
            // to that path for next time. Returns false offline or on any error.
            try {
                // Key 0 is added first so a position before the first cue still finds an entry,
                // with empty text, through floorEntry.
                timestampMap.put(0, "");
                String filePath = params[1];
                File file = new File(filePath);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                    LineNumberReader reader = new LineNumberReader(new InputStreamReader(fis, "UTF-8"));
                    String line;
                    String timestamp;
                    String timeString;
                    Integer timeInMilliSec;
                    // The loop condition consumes the index line, the next read is the timing
                    // line, and text lines gather until a blank line or end of file.
                    while (reader.readLine() != null) {
                        timestamp = reader.readLine();
                        timeString = "";
                        while (true) {
                            line = reader.readLine();
                            if (line != null && !line.trim().equals(""))
                                timeString = timeString + line + "\n";
                            else
                                break;
                        }

                        // Only the start time is kept, e.g. "00:01:02,250 --> 00:01:05,000" maps
                        // 62250 to the block's text.
                        String[] timestampArray = timestamp.split("-->");
                        timeInMilliSec = parse(timestampArray[0]);
                        timestampMap.put(timeInMilliSec, timeString);

                    }

                    } finally {
                        fis.close();
                    }
                    return true;
                }
                if (CAUtility.isConnectedToInternet(AudioDetails.this)) {
                    URL url = new URL(params[0]);
                    InputStream lineReader = url.openStream();
                    FileOutputStream fos = null;
                    try {
                    LineNumberReader reader = new LineNumberReader(new InputStreamReader(lineReader, "UTF-8"));

                    String timestamp;
                    String timecode;
                    String timeString;
                    // Parent folders are created so the copy can be written under filesDir.
                    file.getParentFile().mkdirs();
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    fos = new FileOutputStream(file);
                    Integer timeInMilliSec;
                    while ((timestamp = reader.readLine()) != null) {
                        fos.write(timestamp.getBytes());
                        fos.write("\n".getBytes());

                        timecode = reader.readLine();
                        fos.write(timecode.getBytes());
                        fos.write("\n".getBytes());

                        timeString = "";
                        while ((timestamp = reader.readLine()) != null) {
                            if (timestamp.trim().equals("")) {
                                break;
                            } else {
                                fos.write(timestamp.getBytes());
                                fos.write("\n".getBytes());
                                timeString = timeString + timestamp + "\n";
                            }
                        }
                        // Each block is written back with its trailing blank line, so the saved
                        // file parses with the local reader above.
                        fos.write("\n".getBytes());
                        String[] textArray = timecode.split("-->");
                        timeInMilliSec = parse(textArray[0]);

                        timestampMap.put(timeInMilliSec, timeString);
                    }

                    fos.flush();
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                        lineReader.close();
                    }
                    return true;
                }

                return false;
            } catch (UnsupportedEncodingException e) {
                CAUtility.printStackTrace("AudioDetails", e);
            } catch (IOException e) {
                CAUtility.printStackTrace("AudioDetails", e);
            } catch (Exception e) {
                CAUtility.printStackTrace("AudioDetails", e);
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            System.out.println("robinn isPrepared=" + isBufferComplete + "/result=" + result + "/subs.size()=" + timestampMap.size());

            // Success with entries sets hasSubtitles and, if the player is already prepared, shows
            // the arrows, subtitle and sentence views and enables the controls; otherwise
            // handlePrepared shows them later. Failure disables the arrows, sets answered and
            // shows "Error" in the subtitle view.
            if (result) {
                if(timestampMap.size() > 0) {
                    hasSubtitles = true;
                    if(isBufferComplete) {
                        leftIcon.setEnabled(true);
                        rightIcon.setEnabled(true);
                        leftIcon.setVisibility(View.VISIBLE);
                        rightIcon.setVisibility(View.VISIBLE);

                        progressBar.setVisibility(View.GONE);
                        subtitleText.setVisibility(View.VISIBLE);
                        loadingLayout2.setVisibility(View.VISIBLE);
                        sentenceLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        setPlayerVisibility(true);
                    }

                    subtitleText.setText("");
                } else {
                    progressBar.setVisibility(View.GONE);
                    answered = true;
                }
            } else   {
                leftIcon.setEnabled(false);
                rightIcon.setEnabled(false);
                leftIcon.setVisibility(View.INVISIBLE);
                rightIcon.setVisibility(View.INVISIBLE);
                answered = true;
                if(isBufferComplete) {
                    progressBar.setVisibility(View.GONE);
                }
                subtitleText.setText("Error");
            }
        }
    }

    public Button secondaryButton;
    public String currentSentence = "";
    public String shownSentence = "";

    /**
     * Handles the service's "AudioCompleted" local broadcasts by the first matching extra key:
     * notification_closed resets the icon and stops polling, completed runs logAudioCompleted,
     * pause switches the icon to play, and play switches it to pause and restarts polling.
     */
    public class ActionReceiver extends BroadcastReceiver {
        public ActionReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if(bundle.containsKey("notification_closed")) {
                    awaitingResult = true;
                    playPauseIcon2.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    stopPositionUpdater();
                } else if(bundle.containsKey("completed")) {
                    System.out.println("zorvek bundle completed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logAudioCompleted();
                        }
                    });
                } else if(bundle.containsKey("pause")) {
                    System.out.println("zorvek bundle pause");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler is created inside the UI-thread runnable, so it posts to
                            // the main looper. The icon is re-enabled and switched to play only
                            // after 100 ms, while stopPositionUpdater below runs straight away.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playPauseIcon2.setEnabled(true);
                                    playPauseIcon2.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                                }
                            }, 100);
                        }
                    });
                    stopPositionUpdater();
                } else if(bundle.containsKey("play")) {
                    System.out.println("zorvek bundle play");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playPauseIcon2.setEnabled(true);
                            playPauseIcon2.setImageResource(R.drawable.ic_pause_white_48dp);
                            // After 100 ms the player is re-attached only if the service still has
                            // one that is playing. startPositionUpdater runs either way, and any failure
                            // is printed rather than thrown from the callback.
                            new Handler().postDelayed(new Runnable(){
                                @Override
                                public void run(){
                                    try {
                                        if (musicService != null && musicService.mediaPlayer != null && musicService.mediaPlayer.isPlaying()) {
                                            mediaPlayer = musicService.mediaPlayer;
                                        }
                                        startPositionUpdater();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 100);
                        }
                    });
                }
            }
        }
    }

    // Updates the elapsed time, seek bar and current sentence while the audio plays
    public class ProgressTask extends TimerTask {
        public ProgressTask() {}

        @Override
        public void run() {
            try {
                // Runs on the Timer thread. While the player is paused the task keeps ticking as
                // long as the service runs, so a later resume shows up without restarting the
                // poller; once the service is gone it stops itself.
                if (musicService == null || musicService.mediaPlayer == null || !musicService.mediaPlayer.isPlaying()) {
                    if(!CAUtility.isServiceRunning(AudioDetails.this, MusicControlNotificationService.class)) {
                        stopPositionUpdater();
                    }
                    return;
                }
                playbackPositionMs = musicService.mediaPlayer.getCurrentPosition();
                // Formats like handlePrepared: 3725000 ms shows "01:02:05".
                int seconds = playbackPositionMs / 1000;
                int minutes = seconds / 60;
                seconds = seconds % 60;
                int hours = minutes / 60;
                minutes = minutes % 60;

                final String timeText = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "") +
                        String.format(Locale.US, "%02d", minutes) + ":" +
                        String.format(Locale.US, "%02d", seconds);
                // Views change on the UI thread; floorEntry picks the line whose start is at or
                // before the position, e.g. 6500 with keys 0, 4000 and 9000 gives the 4000 line.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentTime.setText(timeText);
                        mSeekBar.getProgress();
                        mSeekBar.setProgress(playbackPositionMs);
                        if (timestampMap != null && timestampMap.size() > 0 &&
                                timestampMap.floorEntry(playbackPositionMs) != null) {
                            currentSentence = timestampMap.floorEntry(playbackPositionMs).getValue();
                            // setClickableText fires only when the entry differs from the one stored on
                            // the previous tick.
                            if (!currentSentence.equals(shownSentence)) {
                                setClickableText(currentSentence);
                            }
                            shownSentence = currentSentence;
                        }
                    }
                });
            } catch(IllegalStateException e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace("AudioDetails", e);
                // An IllegalStateException from the player stops polling.
                stopPositionUpdater();
            }
        }
    }

    // Reached by SlideOutListener and SlideEndListener.
    static String getAudioId(AudioDetails a) { return a.activityId; }
    static TextView getTitleText(AudioDetails a) { return a.titleText; }
    static void resetPlayerState(AudioDetails a) { a.resetPlayerState(); }
    static RelativeLayout getLoadingLayout2(AudioDetails a) { return a.loadingLayout2; }
    static LinearLayout getSentenceLayout(AudioDetails a) { return a.sentenceLayout; }
    static boolean hasSubtitles(AudioDetails a) { return a.hasSubtitles; }
    static int getAnswerStatus(AudioDetails a) { return a.answerStatus; }
    static void setLoaded(AudioDetails a, boolean v) { a.isLoaded = v; }
    static float getBaseHeight(AudioDetails a) { return a.baseHeight; }
    static float getDensityScale(AudioDetails a) { return a.densityScale; }
    static JSONArray getAllQuestions(AudioDetails a) { return a.allQuestions; }
    static void setAllQuestions(AudioDetails a, JSONArray v) { a.allQuestions = v; }
    static JSONArray getDisplayedQuestions(AudioDetails a) { return a.displayedQuestions; }
    static void setDisplayedQuestions(AudioDetails a, JSONArray v) { a.displayedQuestions = v; }
    static Button getQuestion3Button(AudioDetails a) { return a.question3Button; }
    static Button getQuestion1Button(AudioDetails a) { return a.question1Button; }
    static Button getQuestion2Button(AudioDetails a) { return a.question2Button; }
    static ImageView getQuestion1Icon(AudioDetails a) { return a.question1Icon; }
    static ImageView getQuestion2Icon(AudioDetails a) { return a.question2Icon; }
    static ImageView getQuestion3Icon(AudioDetails a) { return a.question3Icon; }
    static TextView getCoinText1(AudioDetails a) { return a.coinText1; }
    static TextView getCoinText2(AudioDetails a) { return a.coinText2; }
    static boolean isFinished(AudioDetails a) { return a.isFinished; }
    static boolean isExiting(AudioDetails a) { return a.isExiting; }
    static void setExiting(AudioDetails a, boolean v) { a.isExiting = v; }
    static RelativeLayout getCoinLayout(AudioDetails a) { return a.coinLayout; }
    static RelativeLayout getFooter(AudioDetails a) { return a.footer; }

    // Asks the server for this audio's questions (getAudioDetailsById, as AudioForIdDownloadService does) and keeps them
    // as the questions that come with the intent are kept.
    static Boolean fetchQuestions(AudioDetails a) {
        // Runs on AudioLoadTask's worker thread and blocks on the server call. Any failure,
        // including a reply without success, returns false before anything is saved; otherwise the
        // questions are saved and reloaded from the database, and true means at least one exists.
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("audio", "true"));
            params.add(new CAServerParameter("id", a.activityId));
            JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(a, "getAudioDetailsById", params));
            a.allQuestions = response.getJSONObject("success").optJSONArray("question");
        } catch (Throwable t) {
            CAUtility.printStackTrace("AudioDetails", t);
            return false;
        }
        a.saveAudioQuestions();
        a.loadQuestions();
        return a.allQuestions != null && a.allQuestions.length() > 0;
    }

    // Bound in startMusicService; the service's LocalBinder hands over the service whose player this screen drives.
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set once the bind completes and cleared when the connection drops, so every user of
            // musicService checks it for null.
            musicService = ((MusicControlNotificationService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    // Start time of a subtitle timing line, "00:00:01,500 " -> 1500 ms.
    static int parse(String time) {
        // Splits on ':', ',' or '.', so "01:02:03.004" also parses: 1 h, 2 min, 3 s and 4 ms give
        // 3723004. Fewer than four parts throw, and AudioDownloadTask's catch turns that into a
        // failed load.
        String[] parts = time.trim().split("[:,.]");
        return Integer.parseInt(parts[0]) * 3600000 + Integer.parseInt(parts[1]) * 60000 + Integer.parseInt(parts[2]) * 1000 + Integer.parseInt(parts[3]);
    }
}
