/*
 * Lets the user record a spoken answer to one question, play it back, and upload it, or, for a
 * question already submitted, fetch the stored recording and play it. onCreate reads the intent
 * extras and picks one of these two modes. In record mode the submit button first starts a
 * MediaRecorder, with two HandlerThreads driving the countdown text and the progress ring. When
 * recording stops, loadExistingAudio prepares a MediaPlayer for the seek-bar player, and the next
 * press runs SubmitRecordTask, which uploads the file and then saves the record on the server.
 * Shared flags (readyToRecord, recordingActive, isSubmitted, submitting) and elapsedMillis tie the
 * UI steps together, and releaseResources tears everything down on stop and destroy.
 */
package com.SyleNex.course.advanced.recordfeedback;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.RecordFeedback;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Record and Feedback Audio Recording APP.
 *
 */
public class CARecordSubmitActivity extends CAActivity {

    private SeekBar seekBar;                                // Audio player seek bar

    private ImageView playButton;                               // Audio Player play button

    private ImageView speakerIcon;                              // Speaker icon that plays the stored audio

    private RelativeLayout micLayout;                           // Record interface - mic UI - Container

    private RelativeLayout speakerLayout;                       // Feedback interface - audio player UI - Container

    private TextView micText;                                   // Timer text - remaining time

    /**
     * Shows "current/total" playback time, written by setProgressText; its view queue also runs
     * playbackProgressTask.
     */
    private TextView progressTimeText;

    private LinearLayout rmsLevelLayout;                        // Audio RMS level indicator

    private ProgressBar progressRing;                           // Progress ring displayed during record operation

    private ProgressBar speakerProgressRing;                    // Progress ring displayed during audio playback

    private TextView tryAgainText;                              // "Try again" - button text view
    private TextView playAgainText;                             // "Play again" - button text view

    /**
     * Seek bar and play button container; it is shown by loadExistingAudio once a take exists and
     * hidden after a successful submit.
     */
    private RelativeLayout audioControls;

    private Button submitButton;                                // The "Submit" or the "Start Recording" button

    private TextView submitStatusText;                          // Display submit status, valid only after an audio file is submitted

    private RelativeLayout exitPopupLayout;                     // A popup that asks the user to confirm a exit operation

    private TextView quitNoText;                                // Exit popup layout - options "No"

    private TextView quitYesText;                               // Exit popup layout - option "Yes"

    private TextView recordingPopupText;                        // Message shown in the confirmation popup

    /**
     * Remote base folder; checkforAudioFiles appends the user id, recordId and audio file name to
     * form the download URL.
     */
    public static final String DOWNLOAD_PATH = Defaults.RESOURCES_BASE_PATH + "Interview/RecordFeedBack/";

    private String audioFileName = "";                          // File name of the audio file

    private String audioFilePath;                               // Absolute path of the audio file

    private String outputPath = null;                           // Recorded audio is written to this file

    /**
     * Submission date passed in by the caller, shown in the submitted status text.
     */
    private String submitDate = "";

    private MediaRecorder recorder = null;                      // Instance of MediaRecorder used to perform audio recording

    private MediaPlayer player;                                 // Instance of MediaPlayer used by the audio player

    private String questionId, questionDescription;             // ID and description of the given topic

    /**
     * Identifies this record; it names the local sub-folder and goes to the upload, the server
     * save and the daily-task updates.
     */
    private String recordId;

    /**
     * Organization passed in by the caller; saveCompletedTask uses it to decide whether this is an
     * advanced course.
     */
    private int organizationId = 0;

    /**
     * rmsScale converts recorder amplitude to bar height in pixels and is derived from
     * displayDensity in onCreate.
     */
    private float displayDensity, rmsScale;

    /**
     * True until the first submit press, which starts recording instead of submitting.
     */
    private boolean readyToRecord = false;

    /**
     * Set by the download task or the local file check; play-again retries the download while this
     * is false.
     */
    private boolean audioDownloaded = false;

    /**
     * True while SubmitRecordTask is uploading, so onResume can keep the button in its disabled
     * "Submitting" state.
     */
    private boolean submitting = false;

    /**
     * Switches the screen and the player listeners between record mode and submitted
     * (playback-only) mode.
     */
    private boolean isSubmitted = false;

    /**
     * Set when a recording starts; onBackPressed then asks for confirmation instead of leaving at
     * once.
     */
    private boolean recording = false;

    /**
     * Tells the confirmation popup's Yes button to leave the screen when true, or to record again
     * when false.
     */
    private boolean downloadSucceeded = false;

    /**
     * Once true, onBackPressed skips the popup and finishes.
     */
    private boolean exitConfirmed = false;

    /**
     * True while the try-again text acts as "stop recording"; its click handler reads this to
     * choose stop or re-record.
     */
    private boolean recordingActive = false;

    /**
     * Play/pause toggle state of the seek-bar player.
     */
    private boolean audioPlaybackStarted = false;

    private long recordStartTime;                               // Recording start time expressed as System.currentTimeMillis()

    /**
     * The ring maximum is this times 1000 ms, e.g. 120 gives 120,000.
     */
    private int recordMaxSeconds = 120;                         // Maximum recording duration in seconds

    private Handler timerHandler;                               // Triggers the record timer

    private Handler ringHandler;                                // Triggers the progress ring fill up during recording

    private Handler speakerHandler;                             // Triggers the progress ring fill up during audio playback

    private HandlerThread timerThread;                          // Handler thread for record timer triggerer

    private HandlerThread ringThread;                           // Handler thread for record ring triggerer

    private HandlerThread speakerThread;                        // Handler thread for audio playback ring triggerer

    /**
     * Also reused as the playback counter by speakerProgressTask; each start resets it to 0.
     */
    private int elapsedMillis = 0;                              // Elapsed Recorder Time in Milliseconds

    /**
     * Overlay shown while a submitted recording is located or downloaded, hidden 500 ms after that
     * finishes.
     */
    private RelativeLayout loadingLayout;

    private RelativeLayout backIcon;

    private SwipeRefreshLayout loadingRefreshLayout;            // Bar indicating audio files are being fetched

    private TextView titleText, subtitleText1, subtitleText2;   // Title and subtitles

    private SubmitRecordTask submitTask;                        // AsyncTask instance that performs audio submission

    /**
     * Held so a new download can cancel the previous one.
     */
    private DownloadAudioTask downloadTask;

    /**
     * Playback length in ms, taken in onPrepared and used as the speaker ring maximum.
     */
    private int audioDuration;

    /**
     * Records the completed daily task for advanced courses in saveCompletedTask.
     */
    private DailyTask dailyTask;


    /**
     * Count down timer
     * Triggers a UI update. Automatically repeats itself every second.
     * Invoked by {@link #startCountdownTimer()}
     */
    private Runnable countdownTask = new Runnable() {
        // Runs on timerThread, so every view change is sent to the main thread with runOnUiThread.
        @Override
        public void run() {
            // The cast applies to the elapsed difference before the division, which truncates to
            // whole seconds: started 25,400 ms ago gives 25, so 120 - 25 = 95 remain.
            int secondsRemaining = (recordMaxSeconds - (int) (Calendar.getInstance().getTimeInMillis() - recordStartTime) / 1000);
            // Time is up. Nulling both handlers ends the self-reposting chains, and the ring is
            // forced full in case the last 50 ms tick did not reach the maximum.
            if (secondsRemaining <= 0) {
                if (timerHandler != null) {
                    timerHandler.removeCallbacks(countdownTask);
                    timerHandler = null;
                }
                if (ringHandler != null) {
                    ringHandler.removeCallbacks(ringProgressTask);
                    ringHandler = null;
                    progressRing.setProgress(recordMaxSeconds * 1000);
                }
                final String timeText = String.format("%02d", 0) + ":" + String.format("%02d", 0);
                // Ends the take on the main thread: stops the recorder, loads the new file into
                // the player, turns the stop label back into "record again" and re-enables submit.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();

                        loadExistingAudio();

                        updateTryAgainButton(false);

                        micText.setText(timeText);
                        submitButton.setAlpha(1);
                        submitButton.setEnabled(true);
                        speakerIcon.setEnabled(true);
                        submitButton.setText(getResources().getString(R.string.record_feedback_submit));
                    }
                });
            } else {
                // A null handler means stop or releaseResources cleared it, so the chain ends.
                // Otherwise the next tick is queued before formatting to keep a one-second
                // cadence.
                if (timerHandler == null) return;
                else timerHandler.postDelayed(countdownTask, 1000);

                // With 95 seconds left: hours = 95 % 3600 = 95, minutes = 95 / 60 = 1, seconds =
                // 95 % 60 = 35, giving "01:35".
                int hours = secondsRemaining % 3600;
                int minutes = hours / 60;
                int seconds = secondsRemaining % 60;
                final String timeText = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        micText.setText(timeText);
                    }
                });
            }
        }
    };

    /**
     * Progress ring fill up triggerer during recording
     * Fires around 20 times every second
     */
    private Runnable ringProgressTask = new Runnable() {
        @Override
        public void run() {
            // Same stop rule as the countdown: the next tick is queued 50 ms ahead only while
            // ringHandler is set.
            if (ringHandler == null) return;
            else ringHandler.postDelayed(ringProgressTask, 50);
            // Progress is counted in ticks, not read from the clock, so the ring can drift
            // slightly from the countdown text.
            elapsedMillis += 50;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Marks the final second in red. With 120 seconds this happens once
                    // elapsedMillis passes 119,000.
                    if (recordMaxSeconds * 1000 - elapsedMillis < 1000) {
                        progressRing.setProgressDrawable(ContextCompat.getDrawable(CARecordSubmitActivity.this, R.drawable.red_ring));
                        micText.setTextColor(ContextCompat.getColor(CARecordSubmitActivity.this, R.color.ca_red));
                    }
                    progressRing.setProgress(elapsedMillis);
                    if (recorder != null) {
                        // getMaxAmplitude returns the peak since the previous call, so each tick
                        // reports the peak of its 50 ms slice to the level bar.
                        long number = recorder.getMaxAmplitude();
                        Log.i("RMS", "value = " + number);
                        onRmsChanged(number);
                    }
                }
            });
        }
    };

    /**
     * Audio playback ring fill up triggerer during audio playback
     * Fires around 20 times every second
     */
    private Runnable speakerProgressTask = new Runnable() {
        @Override
        public void run() {
            // Playback counterpart of ringProgressTask; the ring maximum is audioDuration, set in
            // preparedListener.
            if (speakerHandler == null) return;
            else speakerHandler.postDelayed(speakerProgressTask, 50);
            elapsedMillis += 50;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakerProgressRing.setProgress(elapsedMillis);
                }
            });
        }
    };


    /**
     * Posted on progressTimeText, so it runs on the main thread. It repeats every 10 ms until
     * pause, completion or releaseResources removes it, and it keeps reposting even while player
     * is null.
     */
    private Runnable playbackProgressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                int currentDuration = player.getCurrentPosition();
                seekBar.setProgress(currentDuration);
                setProgressText();
            }
            progressTimeText.postDelayed(playbackProgressTask, 10);
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Log.i("AudioOnline", "onBufferingUpdate");
        }
    };

    /**
     * In submitted mode it starts playback at once with the speaker ring. Otherwise it only
     * enables the play button and sets up the seek bar, leaving the start to the play button.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.i("AudioOnline", "onPrepared");
            if (isSubmitted) {
                audioDuration = player.getDuration();
                speakerProgressRing.setVisibility(View.VISIBLE);
                speakerProgressRing.setMax(audioDuration);
                speakerProgressRing.setProgress(0);
                elapsedMillis = 0;
                startSpeakerTimer();
                player.start();
            } else {
                playButton.setAlpha(0.54f);
                playButton.setEnabled(true);
                setupSeekBar();
                setProgressText();
            }
        }
    };

    /**
     * In submitted mode it fills and hides the ring. Otherwise it resets and re-prepares the same
     * file, so the play button can replay it from the start.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (isSubmitted) {
                speakerProgressRing.setProgress(audioDuration);
                speakerProgressRing.setVisibility(View.GONE);
            } else {
                speakerIcon.setImageResource(R.drawable.ic_volume_up_black_24dp);
                if(player != null) {
                    player.reset();
                    progressTimeText.removeCallbacks(playbackProgressTask);
                    if (audioFilePath != null && !"null".equals(audioFilePath) && !audioFilePath.isEmpty()) {
                        preparePlayer();
                    }
                }
            }
            Log.i("AudioOnline", "onCompletion");
        }
    };

    /**
     * Seeks only on user drags; the setProgress calls from playbackProgressTask arrive with
     * fromUser false and are ignored here.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && player != null) {
                player.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Starts the countdown timer
     */
    private void startCountdownTimer() {
        // Quitting the old thread first keeps a single countdown looper. The handler is bound to
        // the new looper, so countdownTask runs off the main thread.
        if (timerThread != null) timerThread.quit();
        timerThread = new HandlerThread("testTimeHandlerThread");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper());
        timerHandler.post(countdownTask);
    }

    /**
     * Stops ongoing audio recording
     */
    private void stopRecording() {
        // Nulling the field after release lets the timer end, the stop text and releaseResources
        // all call this without touching a released recorder.
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Releases a recorder that could not be prepared or started and restores the stopped state
     */
    private void handleRecorderFailure(Exception e) {
        // Called from startRecording when prepare or start throws. The timers start only after
        // start succeeds, so only the recorder and buttons need restoring here.
        if (CAUtility.isDebugModeOn) {
            CAUtility.printStackTrace(e);
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        updateTryAgainButton(false);
        submitButton.setAlpha(1);
        submitButton.setEnabled(true);
    }

    /*
     * Award the task's bonus coins to the user when the task is completed
     */
    private void awardHomeworkBonus(int bonusCoins) {
        // The preference holds the running bonus total as a string: a stored "30" plus 10 coins is
        // saved as "40". recordId must be numeric, because it is parsed with Integer.valueOf for
        // the database row.
        String userId = UserEarning.getUserId(CARecordSubmitActivity.this);
        DatabaseInterface databaseInterface = new DatabaseInterface(getApplicationContext());
        String earnedCoins = Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0");
        int totalBonusEarned = Integer.valueOf(earnedCoins) + bonusCoins;
        Preferences.put(CARecordSubmitActivity.this.getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(totalBonusEarned));
        databaseInterface.updateUserCoins(userId, UserEarning.EarnedVia.RECORD_REVIEW_BONUS, Integer.valueOf(recordId), bonusCoins, organizationId + "");
    }

    /*
     * Mark task completed when user submit the recorded audio
     */
    private void completeDailyHomeworkTask() {
        // Reads the daily homework JSON; the default "{}" has no "HW" array, so nothing happens.
        try {
            JSONObject taskStatusObj = new JSONObject(Preferences.get(CARecordSubmitActivity.this.getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray taskNumbers = taskStatusObj.optJSONArray("HW");
            if (taskNumbers != null) {
                for (int i = 0; i < taskNumbers.length(); i++) {
                    // Each entry must carry taskType, bonusCoins, taskNumber and taskCompleted. A
                    // missing key throws JSONException, which ends the whole loop.
                    int taskType = Integer.valueOf(taskNumbers.getJSONObject(i).getString("taskType"));
                    int bonusCoins;
                    bonusCoins = taskNumbers.getJSONObject(i).getInt("bonusCoins");
                    // Matches only type 17 entries whose taskNumber equals this recordId. The
                    // taskCompleted check makes the bonus one-time, so a repeat submit pays
                    // nothing.
                    if (taskType == 17 && recordId.equals(String.valueOf(taskNumbers.getJSONObject(i).getInt("taskNumber")))) {
                        if (!taskNumbers.getJSONObject(i).getBoolean("taskCompleted")) {
                            taskNumbers.getJSONObject(i).put("taskCompleted", true);
                            // The completed flag is saved before the coins are awarded.
                            Preferences.put(CARecordSubmitActivity.this.getBaseContext(), "DAILY_HOMEWORK", taskStatusObj.toString());
                            awardHomeworkBonus(bonusCoins);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the output file and the listeners of the MediaRecorder instance
     */
    public void audioParameters() {
        // Precondition: recorder must already exist, since listeners are set on it below. The
        // folders are made one level at a time because mkdir creates only the last one; the result
        // is external storage, the app folder, RecordFeedback, recordId, then audioFileName.
        String file_path = "";
        File file;

        file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        file = new File(file_path, "/HelloEnglish/");
        if (!file.exists()) file.mkdir();

        file_path = file.getAbsolutePath();
        file = new File(file_path, "/RecordFeedback/");
        if (!file.exists()) file.mkdir();

        file_path = file.getAbsolutePath();
        file = new File(file_path, "/" + recordId + "/");
        if (!file.exists()) file.mkdir();

        file_path = file.getAbsolutePath();
        outputPath = file_path + "/" + audioFileName;
        file = new File(outputPath);

        // Deletes an earlier take so the new recording replaces it.
        if (file.exists()) {
            file.delete();
        }

        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                switch (what) {
                    // Only this info code stops the recording; the other codes are ignored.
                    case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                        stopRecording();
                }
            }
        });

        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // Resets the recorder held in the field, not the mr argument.
                recorder.reset();
            }
        });
    }

    /**
     * Checks whether the recorded audio file is stored locally and downloads it otherwise
     */
    public void checkforAudioFiles() {
        // Used in submitted mode, by onCreate and by play-again. It returns quietly when no file
        // name is known, and the loading overlay stays up in that case.
        try {
            if (audioFileName == null || "null".equals(audioFileName) || audioFileName.isEmpty())
                return;

            String filepath, audioPath;
            File temp_file, audioFile = null;
            boolean fileExists;

            filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
            temp_file = new File(filepath, "/HelloEnglish/RecordFeedback/" + recordId + "/");
            // The remote path mirrors the local layout: base, user id, recordId, file name.
            audioPath = DOWNLOAD_PATH + UserEarning.getUserId(getApplicationContext()) + "/" + recordId + "/" + audioFileName;
            if (temp_file.exists()) {
                filepath = temp_file.getAbsolutePath();
                audioFile = new File(filepath + "/" + audioFileName);
                fileExists = audioFile.exists();
                if (fileExists) {
                    audioDownloaded = true;
                } else {
                    audioDownloaded = false;
                    // Creates an empty file that the download writes into; a failed download
                    // deletes it again.
                    audioFile.createNewFile();
                }
            } else {
                audioDownloaded = false;
                fileExists = false;
                // If the folder still cannot be made, audioFile stays null and the else branch
                // below only hides the overlay.
                temp_file.mkdirs();
                if (temp_file.exists()) {
                    filepath = temp_file.getAbsolutePath();
                    audioFile = new File(filepath + "/" + audioFileName);
                } else {
                    Log.i("Feedback", "failed to create dir");
                }
            }
            Log.i("Feedback", "audiopath = " + audioPath + " audioFile = " + audioFile);
            // Downloads only when the file is absent and a target exists; otherwise the overlay is
            // hidden after 500 ms.
            if (!fileExists && audioFile != null) {
                downloadAudioFiles(audioPath, audioFile);
            } else {
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }
        } catch (Throwable t) {
            // Catches Throwable, so an IOException from createNewFile also ends here.
            t.printStackTrace();
        }
    }

    /**
     * Downloads audio files from the server
     * @param urlPath - Audio file URL
     * @param filePath - Audio file will be saved to this path
     */
    public void downloadAudioFiles(String urlPath, File filePath) {
        // Cancelling interrupts the old task, but DownloadAudioTask checks isCancelled only before
        // it connects. The thread-pool executor keeps it from queueing behind other AsyncTasks on
        // the serial default.
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            if (downloadTask != null)
                downloadTask.cancel(true);
            downloadTask = new DownloadAudioTask();
            Object[] params = {urlPath, filePath};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                downloadTask.execute(params);
            }
        } else {
            String message = getString(R.string.network_error_1);
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (tf != null) {
                CAUtility.setFontToAllTextView(CARecordSubmitActivity.this, toast.getView(), tf);
            }
            toast.show();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Intercepts click on device Back button
     */
    @Override
    public void onBackPressed() {
        // Leaves at once after a confirmed exit or in submitted mode. Otherwise, if a recording
        // has started and the popup is hidden, it opens the popup in exit mode. With the popup
        // open, Back closes it and clears exit mode.
        if (exitConfirmed || isSubmitted) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            if (exitPopupLayout.getVisibility() == View.GONE) {
                if (recording) {
                    downloadSucceeded = true;
                    recordingPopupText.setText(getResources().getString(R.string.recording_confirm_text2));
                    exitPopupLayout.setVisibility(View.VISIBLE);
                } else {
                    super.onBackPressed();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            } else {
                downloadSucceeded = false;
                exitPopupLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method called when the activity is created
     * @param savedInstanceState - Lifecycle related saved data
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_status);

        //Fill in field references
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        titleText = (TextView) findViewById(R.id.title);
        subtitleText1 = (TextView) findViewById(R.id.subtitleText1);
        subtitleText2 = (TextView) findViewById(R.id.subtitleText2);
        speakerIcon = (ImageView) findViewById(R.id.speakerIcon);
        micLayout = (RelativeLayout) findViewById(R.id.micLayout);
        speakerLayout = (RelativeLayout) findViewById(R.id.speakerLayout);
        micText = (TextView) findViewById(R.id.mic_text);
        rmsLevelLayout = (LinearLayout) findViewById(R.id.rmsLevel);
        progressRing = (ProgressBar) findViewById(R.id.progressRing);
        speakerProgressRing = (ProgressBar) findViewById(R.id.speaker_progressRing);
        tryAgainText = (TextView) findViewById(R.id.try_again);
        playAgainText = (TextView) findViewById(R.id.play_again);
        submitButton = (Button) findViewById(R.id.submit);
        submitStatusText = (TextView) findViewById(R.id.submitStatus);
        exitPopupLayout = (RelativeLayout) findViewById(R.id.exitPopupLayout);
        quitNoText = (TextView) findViewById(R.id.noInQuitPopup);
        quitYesText = (TextView) findViewById(R.id.yesInQuitPopup);
        recordingPopupText = (TextView) findViewById(R.id.recordingpopup_text);
        audioControls = (RelativeLayout) findViewById(R.id.audiocontrols);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        playButton = (ImageView) findViewById(R.id.playButton);
        progressTimeText = (TextView) findViewById(R.id.progressTime);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        loadingRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        dailyTask = new DailyTask(CARecordSubmitActivity.this);

        // Posted so setRefreshing runs after the layout pass and the spinner actually shows.
        loadingRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingRefreshLayout.setRefreshing(true);
            }
        });

        tryAgainText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        playAgainText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        displayDensity = getResources().getDisplayMetrics().density;
        // Maps the maximum amplitude to about 130 dp: at density 2, rmsScale = 32762 / 260 ≈
        // 126.0, so an amplitude of 16381 gives a 130 px bar.
        rmsScale = 32762.0f / (displayDensity * 130);
        // Rotating -90 degrees moves the start of each ring fill to the top.
        progressRing.setRotation(-90);
        speakerProgressRing.setRotation(-90);

        //Fill in the attributes of the audio resume(this displays the topic of the audio resume and its description
        Bundle extras;
        // Missing extras leave the field defaults; for example, without "isSubmitted" the screen
        // opens in record mode.
        if ((extras = getIntent().getExtras()) != null) {
            if (extras.containsKey("questionId")) {
                questionId = extras.getString("questionId");
            }
            if (extras.containsKey("questionDescription")) {
                questionDescription = extras.getString("questionDescription");
            }
            if (extras.containsKey("isSubmitted")) {
                isSubmitted = extras.getBoolean("isSubmitted");
            }
            if (extras.containsKey("submit_date")) {
                submitDate = extras.getString("submit_date");
            }
            if (extras.containsKey("recordId")) {
                recordId = extras.getString("recordId");
            }
            if (extras.containsKey("organization")) {
                organizationId = extras.getInt("organization");
            }
        }

        subtitleText1.setText(String.format(Locale.US, this.getResources().getString(R.string.record_subtitle_text1), questionId));

        subtitleText2.setText(questionDescription);

        // One name shared by the recorder output, the upload and the download.
        audioFileName = "audio_" + questionId + ".mp3";

        //Set UI according to submission status - true/false
        if (!isSubmitted) {
            titleText.setText(String.format(Locale.US, this.getResources().getString(R.string.record_status_title1), questionId));
            micLayout.setVisibility(View.VISIBLE);
            speakerLayout.setVisibility(View.GONE);
            speakerIcon.setVisibility(View.GONE);
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
        } else {
            submitStatusText.setText(String.format(Locale.US, getResources().getString(R.string.submitted_status), submitDate));
            titleText.setText(String.format(Locale.US, this.getResources().getString(R.string.record_status_title2), questionId));
            micLayout.setVisibility(View.GONE);
            speakerLayout.setVisibility(View.VISIBLE);
            speakerIcon.setVisibility(View.GONE);
            audioControls.setVisibility(View.INVISIBLE);
            checkforAudioFiles();
        }

        //Lifecycle-state related initializations
        readyToRecord = true;
        tryAgainText.setVisibility(View.GONE);
        setupClickListeners();
    }

    /**
     * Invoked when the Activity is destroyed/killed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Invoked when the activity is restarted
     */
    @Override
    public void onRestart() {
        // onStop has already released the recorder and timers, so this only returns the ring and
        // timer text to their empty green state.
        elapsedMillis = 0;
        progressRing.setProgress(0);
        progressRing.setProgressDrawable(ContextCompat.getDrawable(CARecordSubmitActivity.this, R.drawable.green_ring));
        micText.setTextColor(ContextCompat.getColor(CARecordSubmitActivity.this, R.color.white));
        final String timeText = String.format("%02d", 0) + ":" + String.format("%02d", 0);
        micText.setText(timeText);
        super.onRestart();
    }

    /**
     * Method called by the app on resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // submitting is set on the background thread during upload, so returning mid-upload keeps
        // the button disabled.
        if (submitting) {
            tryAgainText.setEnabled(false);
            submitButton.setEnabled(false);
            submitButton.setAlpha(.7f);
            submitButton.setText("Submitting ...");
        } else if (readyToRecord) {
            tryAgainText.setEnabled(true);
            submitButton.setEnabled(true);
            submitButton.setAlpha(1f);
            submitButton.setText(getResources().getString(R.string.start_recording));
        } else {
            tryAgainText.setEnabled(true);
            submitButton.setEnabled(true);
            submitButton.setAlpha(1f);
            submitButton.setText(getResources().getString(R.string.record_feedback_submit));
        }
    }


    /**
     * Method invoked by {@link #ringProgressTask} recorder ring fill up task
     * @param value - maximum amplitude reported by the recorder
     */
    public void onRmsChanged(long value) {
        // Height in px = amplitude × density × 130 / 32762, rounded by adding 0.5 before
        // truncation.
        rmsLevelLayout.setVisibility(View.VISIBLE);
        double normalizedHeight = value / rmsScale;
        rmsLevelLayout.getLayoutParams().height = (int) (normalizedHeight + 0.5);
        rmsLevelLayout.requestLayout();
    }

    /**
     * Invoked when activity is halted
     */
    @Override
    public void onStop() {
        // Leaving the screen ends any recording and playback instead of pausing them.
        super.onStop();
        releaseResources();
    }

    /**
     * Updates the dual state TextView "Try Again"/"Stop Recording" based on recording status
     * @param isStart - Is invoked at start of recording?
     */
    private void updateTryAgainButton(boolean isStart) {
        // Besides the label and color, this sets recordingActive, which decides what a click on
        // the try-again text does.
        if(isStart) {
            recordingActive = true;
            tryAgainText.setText(getResources().getString(R.string.record_stop));
            tryAgainText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
        } else {
            recordingActive = false;
            tryAgainText.setText(getResources().getString(R.string.record_again));
            tryAgainText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
        }
    }

    /**
     * Releases the timer and audio-related objects (recorder, player etc).
     */
    public void releaseResources() {
        //Release audio recorder
        stopRecording();
        //Release media Player
        if (player != null) {
            // The player is stopped and released, and the field is nulled so the seek-bar tasks
            // and listeners skip it.
            player.stop();
            player.release();
            player = null;
        }
        //Release timer, ring-counter handles
        if (timerHandler != null) {
            timerHandler.removeCallbacks(countdownTask);
            timerHandler = null;
        }

        if (ringHandler != null) {
            ringHandler.removeCallbacks(ringProgressTask);
            ringHandler = null;
        }

        if (speakerHandler != null) {
            speakerHandler.removeCallbacks(speakerProgressTask);
            speakerHandler = null;
        }

        if (timerThread != null) {
            timerThread.quit();
            timerThread = null;
        }
        if (ringThread != null) {
            ringThread.quit();
            ringThread = null;
        }
        if (speakerThread != null) {
            speakerThread.quit();
            speakerThread = null;
        }

        // This task lives on the view's main-thread queue, not on a HandlerThread, so it is
        // removed here.
        progressTimeText.removeCallbacks(playbackProgressTask);
    }

    /**
     * The play button stays disabled until preparedListener re-enables it; if any exception is
     * caught below, it stays disabled.
     */
    private void preparePlayer() {
        playButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        audioPlaybackStarted = false;
        playButton.setAlpha(0.2f);
        playButton.setEnabled(false);
        // Releases the previous player before replacing it, so only one native player is held at a
        // time.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(audioFilePath);
            player.prepare();
            player.setOnPreparedListener(preparedListener);
            player.setOnCompletionListener(completionListener);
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

    private void setupClickListeners() {
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1f);
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Plays the local file of the current record if it exists. In submitted mode
        // preparedListener starts playback; play-again calls releaseResources before reaching
        // here.
        speakerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String audioPath = "";

                if (audioFileName == null || "null".equals(audioFileName) || audioFileName.isEmpty())
                    return;

                String filepath;
                File temp_file;
                File audioFile = null;
                boolean fileExists;

                filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
                temp_file = new File(filepath, "/HelloEnglish/RecordFeedback/" + recordId + "/");
                if (temp_file.exists()) {
                    filepath = temp_file.getAbsolutePath();
                    audioFile = new File(filepath + "/" + audioFileName);
                    fileExists = audioFile.exists();
                    if (fileExists) {
                        audioPath = audioFile.getAbsolutePath();
                    }
                }

                if (audioPath != null && !"null".equals(audioPath) && !audioPath.isEmpty()) {
                    speakerIcon.setImageResource(R.drawable.speaker_icon);
                    player = new MediaPlayer();
                    try {
                        player.setDataSource(audioPath);
                        player.prepare();
                        player.setOnCompletionListener(completionListener);
                        player.setOnBufferingUpdateListener(bufferingListener);
                        player.setOnPreparedListener(preparedListener);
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
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button has two phases: the first press starts recording, and later
                // presses submit.
                if (readyToRecord) {
                    updateTryAgainButton(true);
                    startRecording();
                    readyToRecord = false;
                    submitButton.setText(getResources().getString(R.string.record_feedback_submit));
                    tryAgainText.setVisibility(View.VISIBLE);
                } else {
                    // Checks connectivity before starting the task; doInBackground checks again
                    // before the server save.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        if (submitTask != null)
                            submitTask.cancel(true);
                        submitTask = new SubmitRecordTask();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            submitTask.execute();
                        }
                    } else {
                        String message = getString(R.string.network_error_1);
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if (tf != null) {
                            CAUtility.setFontToAllTextView(CARecordSubmitActivity.this, toast.getView(), tf);
                        }
                        toast.show();
                    }
                }
            }
        });

        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks so that views below the loading layout don't receive them
            }
        });

        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop branch: the same end-of-time steps as countdownTask, plus a reset of the
                // ring to an empty green state for the next take.
                if (recordingActive) {
                    recordingActive = false;
                    updateTryAgainButton(false);
                    if (timerHandler != null) {
                        timerHandler.removeCallbacks(countdownTask);
                        timerHandler = null;
                    }
                    if (ringHandler != null) {
                        ringHandler.removeCallbacks(ringProgressTask);
                        ringHandler = null;
                    }
                    String timeText = String.format("%02d", 0) + ":" + String.format("%02d", 0);
                    micText.setText(timeText);
                    submitButton.setAlpha(1);
                    submitButton.setEnabled(true);
                    speakerIcon.setEnabled(true);
                    submitButton.setText(getResources().getString(R.string.record_feedback_submit));

                    stopRecording();
                    elapsedMillis = 0;
                    progressRing.setProgressDrawable(ContextCompat.getDrawable(CARecordSubmitActivity.this, R.drawable.green_ring));
                    micText.setTextColor(ContextCompat.getColor(CARecordSubmitActivity.this, R.color.white));
                    progressRing.setMax(recordMaxSeconds * 1000);
                    progressRing.setProgress(0);
                    loadExistingAudio();
                } else {
                    // Asks before discarding the take. Yes takes the re-record branch while
                    // downloadSucceeded is false.
                    recordingPopupText.setText(getResources().getString(R.string.recording_confirm_text1));
                    exitPopupLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        tryAgainText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    tryAgainText.setAlpha(0.7f);
                } else {
                    tryAgainText.setAlpha(1f);
                }
                return false;
            }
        });

        playAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops any current playback. While the audio is not yet downloaded, it retries
                // the fetch instead of playing.
                releaseResources();
                if (!audioDownloaded) {
                    checkforAudioFiles();
                    return;
                }

                // callOnClick needs API 15; performClick serves older devices.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    speakerIcon.callOnClick();
                } else {
                    speakerIcon.performClick();
                }
            }
        });

        playAgainText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    playAgainText.setAlpha(0.7f);
                } else {
                    playAgainText.setAlpha(1f);
                }
                return false;
            }
        });

        quitNoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadSucceeded = false;
                exitPopupLayout.setVisibility(View.GONE);
            }
        });

        quitYesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopupLayout.setVisibility(View.GONE);
                // The flag picks the popup's meaning. In exit mode, exitConfirmed lets
                // onBackPressed finish the screen.
                if (downloadSucceeded) {
                    exitConfirmed = true;
                    onBackPressed();
                } else {
                    // Releases the old recorder before startRecording creates a new one, which
                    // also restarts both timers.
                    stopRecording();
                    updateTryAgainButton(true);
                    startRecording();
                }
            }
        });

        exitPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks so that views below the popup don't receive them
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles play and pause; the progress task runs only while playing.
                if (!audioPlaybackStarted) {
                    if (player != null) {
                        player.start();
                    }
                    playButton.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                    audioPlaybackStarted = true;
                    progressTimeText.post(playbackProgressTask);
                } else {
                    if(player != null) {
                        player.pause();
                    }
                    playButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                    audioPlaybackStarted = false;
                    progressTimeText.removeCallbacks(playbackProgressTask);
                }
            }
        });

        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    playButton.setAlpha(0.3f);
                } else {
                    playButton.setAlpha(0.54f);
                }
                return false;
            }
        });
    }

    /**
     * Precondition: player is non-null. For a 185,000 ms file at 62,500 ms this gives 0 h, 3 min 5
     * s and 1 min 2 s, shown as "01:02/03:05"; the hour form is used only when the total reaches
     * one hour.
     */
    public void setProgressText() {
        int duration = player.getDuration();
        int current = player.getCurrentPosition();
        int durationHours = duration / (60 * 60 * 1000);
        int durationMin = ((duration % (60 * 60 * 1000)) / (60 * 1000));
        int durationSec = ((duration % (60 * 1000)) / 1000);
        int currentHours = current / (60 * 60 * 1000);
        int currentMin = ((current % (60 * 60 * 1000)) / (60 * 1000));
        int currentSec = ((current % (60 * 1000)) / 1000);

        if (durationHours > 0) {
            progressTimeText.setText(String.format("%02d:%02d:%02d/%02d:%02d:%02d", currentHours, currentMin, currentSec, durationHours, durationMin, durationSec));
        } else {
            progressTimeText.setText(String.format("%02d:%02d/%02d:%02d", currentMin, currentSec, durationMin, durationSec));
        }
    }

    /**
     * Marks the submitted recording as a completed daily task for advanced courses
     */
    private void saveCompletedTask() {
        Log.d("DailyTaskLog","Inside saveCompletedTask is called ");
        // Only advanced-course organizations record a daily task; other organizations do nothing.
        if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
            Log.d("DailyTaskLog","Is AdvancedCourses saveCompletedTask is called ");
            int courseId = CAAdvancedCourses.getCourseId(organizationId);
            String fromLanguage = CAAdvancedCourses.getFromLanguage(courseId);
            String toLanguage = CAAdvancedCourses.getToLanguage(courseId);
            int fromLanguageId = CAAdvancedCourses.getFromLanguageId(courseId);
            int toLanguageId = CAAdvancedCourses.getToLanguageId(courseId);

            Log.d("DailyTaskLog","resumeId in resume sample is : " + recordId);

            // The completed task is keyed as "SN-" followed by recordId.
            dailyTask.updateCompletedTask(fromLanguage, toLanguage, fromLanguageId, toLanguageId, "SN-" + recordId);
        }
    }

    /**
     * Load audio if stored on storage
     */
    private void loadExistingAudio() {
        // The controls are shown first. audioFilePath keeps its earlier value when no file is
        // found, and the player is prepared only if a path is known.
        audioControls.setVisibility(View.VISIBLE);
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();

        File temp_file = new File(filepath, "/HelloEnglish/RecordFeedback/" + recordId + "/");
        if (temp_file.exists()) {
            filepath = temp_file.getAbsolutePath();
            File audioFile = new File(filepath + "/" + audioFileName);
            boolean fileExists = audioFile.exists();
            if (fileExists) {
                audioFilePath = audioFile.getAbsolutePath();
            }
        }

        if (audioFilePath != null && !"null".equals(audioFilePath) && !audioFilePath.isEmpty()) {
            preparePlayer();
        }
    }

    /**
     * The maximum is in milliseconds, so the positions from playbackProgressTask and the user's
     * seeks map straight onto it.
     */
    private void setupSeekBar() {
        int duration = player.getDuration();
        int current = player.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(current);
        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * Restarts the Timer Thread and the ProgressRing
     */
    private void restartTimers() {
        // Ends the old task chains before the new threads and handlers are created.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(countdownTask);
            timerHandler = null;
        }
        if (ringHandler != null) {
            ringHandler.removeCallbacks(ringProgressTask);
            ringHandler = null;
        }
        startRingTimer();
        startCountdownTimer();
    }

    /**
     * Performs actions for starting audio recording
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startRecording() {
        // Disables submit, playback and the speaker until the take ends, then resets the ring for
        // a full recordMaxSeconds run.
        recording = true;
        submitButton.setAlpha(.7f);
        submitButton.setEnabled(false);
        playButton.setAlpha(0.2f);
        playButton.setEnabled(false);
        speakerIcon.setEnabled(false);
        elapsedMillis = 0;
        progressRing.setProgressDrawable(ContextCompat.getDrawable(CARecordSubmitActivity.this, R.drawable.green_ring));
        micText.setTextColor(ContextCompat.getColor(CARecordSubmitActivity.this, R.color.white));
        progressRing.setMax(recordMaxSeconds * 1000);
        progressRing.setProgress(0);
        recorder = new MediaRecorder();
        // Must follow the recorder's creation, since it sets listeners on it, and precede
        // setOutputFile, since it computes outputPath.
        audioParameters();
        // MediaRecorder needs the source before the format, and the format before the encoder and
        // output file. This records 48 kHz mono AAC in an MPEG-4 container.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioChannels(1);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(48000);
        try {
            recorder.prepare();
        } catch (IOException e) {
            handleRecorderFailure(e);
            return;
        }
        try {
            // The start time is taken just before start(), so the countdown measures from the
            // actual start of recording.
            recordStartTime = System.currentTimeMillis();
            recorder.start();
            restartTimers();
        } catch (Exception e) {
            handleRecorderFailure(e);
        }
    }

    /**
     * Starts the Mic (recorder) ring triggerer (timers like interface)
     */
    private void startRingTimer() {
        // Same pattern as startCountdownTimer, so only one ring thread exists.
        if (ringThread != null) ringThread.quit();
        ringThread = new HandlerThread("ringHandlerThread");
        ringThread.start();
        ringHandler = new Handler(ringThread.getLooper());
        ringHandler.post(ringProgressTask);
    }

    /**
     * Starts the Speaker triggerer (timers like interface) during audio playback
     */
    private void startSpeakerTimer() {
        // Same pattern for the playback ring used in submitted mode.
        if (speakerThread != null) speakerThread.quit();
        speakerThread = new HandlerThread("speakerHandlerThread");
        speakerThread.start();
        speakerHandler = new Handler(speakerThread.getLooper());
        speakerHandler.post(speakerProgressTask);
    }

    /**
     * AsyncTask that downloads the recorded audio from the server
     */
    public class DownloadAudioTask extends AsyncTask<Object, Integer, Integer> {

        /**
         * Expects params[0] as the URL string and params[1] as the target File, and returns 1 on
         * success or 0 otherwise.
         */
        public DownloadAudioTask() {
            super();
        }

        @Override
        public Integer doInBackground(Object... params) {
            if (isCancelled()) {
                return 0;
            }
            String urlPath = (String) params[0];
            File audioFile = (File) params[1];
            HttpURLConnection urlConnection = null;
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                URL url = new URL(urlPath);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                Log.i("AudioOnline", "file = " + audioFile);
                fos = new FileOutputStream(audioFile);
                is = urlConnection.getInputStream();
                // Used only for logging; it is -1 when the server sends no length.
                int fileLength = urlConnection.getContentLength();

                byte buffer[] = new byte[1024];
                int total = 0;
                int bytesRead;
                // Copies the body in 1 KB chunks until read returns -1 at the end of the stream.
                while ((bytesRead = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                    total += bytesRead;
                    Log.i("AudioOnline", total + " : " + fileLength);
                }

                fos.close();
                is.close();
                return 1;
            } catch (MalformedURLException e) {
                Log.i("AudioOnline", "failed 1");
                if (audioFile != null) {
                    audioFile.delete();
                }
                e.printStackTrace();
            } catch (IOException e) {
                // Deletes the partial file so a later check does not take it for a finished
                // download.
                if (audioFile != null) {
                    audioFile.delete();
                }
                Log.i("AudioOnline", "failed 2");
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException ignored) {}
                try {
                    if (is != null) is.close();
                } catch (IOException ignored) {}
                if (urlConnection != null) urlConnection.disconnect();
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer integer) {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            // A failed download leaves audioDownloaded false, so play-again retries.
            audioDownloaded = integer == 1;
        }


    }

    /**
     * Result codes: 1 saved, 2 offline before the server save, 3 upload or save rejected, 0 no
     * local file or an exception.
     */
    public class SubmitRecordTask extends AsyncTask<Void, Integer, Integer> {

        public SubmitRecordTask() {
            super();
        }

        @Override
        public void onPreExecute() {
            tryAgainText.setEnabled(false);
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.7f);
            submitButton.setText("Submitting ...");
        }

        @Override
        public Integer doInBackground(Void... params) {
            try {
                if (audioFileName == null || "null".equals(audioFileName) || audioFileName.isEmpty())
                    return 0;

                String filepath, audioPath = "";
                File temp_file, audioFile;
                boolean fileExists;

                filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
                temp_file = new File(filepath, "/HelloEnglish/RecordFeedback/" + recordId + "/");
                if (temp_file.exists()) {
                    filepath = temp_file.getAbsolutePath();
                    audioFile = new File(filepath + "/" + audioFileName);
                    fileExists = audioFile.exists();
                    if (fileExists) {
                        audioPath = audioFile.getAbsolutePath();
                    }
                }

                Log.i("Record", "path = " + audioPath);
                if (audioPath != null && !audioPath.isEmpty()) {
                    // Set on the background thread only once a file is found, so onResume shows
                    // the submitting state during the upload.
                    submitting = true;
                    String url = "https://upload.example/english-app/utility/uploadResumeToS3.php";
                    // The server record is saved only after the upload succeeds.
                    if (CAServerInterface.uploadMediaFile(audioPath, url, "RecordFeedBack", recordId)) {

                        ArrayList<CAServerParameter> callParameters = new ArrayList<CAServerParameter>();
                        callParameters.add(new CAServerParameter("record_and_feedback", "true"));
                        callParameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                        callParameters.add(new CAServerParameter("status", "submitted"));
                        callParameters.add(new CAServerParameter("question", questionId));
                        callParameters.add(new CAServerParameter("id", recordId));

                        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                            String data = CAServerInterface.callPHPActionSync(CARecordSubmitActivity.this, "saveRecordAndFeedbackData", callParameters);
                            JSONObject jsonObject = new JSONObject(data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                            // Only a "success" value of "inserted" counts; any other reply returns
                            // 3.
                            if (jsonObject.has("success")) {
                                if ("inserted".equals(jsonObject.getString("success"))) {
                                    return 1;
                                } else {
                                    return 3;
                                }
                            } else {
                                return 3;
                            }
                        } else {
                            return 2;
                        }
                    } else {
                        return 3;
                    }
                } else {
                    return 0;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer integer) {
            // Clears the flag for every result. Code 1 switches the screen to submitted mode and
            // updates the daily task, the homework bonus and the local record.
            submitting = false;
            String message;
            Toast toast;
            if (integer == 1) {
                isSubmitted = true;
                saveCompletedTask();
                completeDailyHomeworkTask();
                micLayout.setVisibility(View.GONE);
                speakerLayout.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                // A US-locale "d MMMM yyyy" date, used both for the stored record and for the
                // status text.
                SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.US);
                String dateText = dateFormat.format(calendar.getTime());
                RecordFeedback recordFeedback = RecordFeedback.get(recordId, questionId);
                recordFeedback.setStatus(1);
                recordFeedback.setDate(dateText);
                RecordFeedback.update(recordFeedback);
                submitStatusText.setText(String.format(Locale.US, getResources().getString(R.string.submitted_status), dateText));
                titleText.setText(String.format(Locale.US, getResources().getString(R.string.record_status_title2), questionId));
                speakerIcon.setVisibility(View.GONE);
                audioControls.setVisibility(View.GONE);
                // Tells the caller the record was submitted.
                setResult(RESULT_OK);
            } else if (integer == 2) {
                message = getString(R.string.network_error_1);
                toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (tf != null) {
                    CAUtility.setFontToAllTextView(CARecordSubmitActivity.this, toast.getView(), tf);
                }
                toast.show();
            } else if (integer == 3) {
                // Code 3 shows a retry message and re-enables the buttons so the user can submit
                // again.
                Toast toast1 = Toast.makeText(getApplicationContext(), "Failed to submit please try again", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast1, getApplicationContext());
                Typeface tf1 = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (tf1 != null) {
                    CAUtility.setFontToAllTextView(CARecordSubmitActivity.this, toast1.getView(), tf1);
                }
                toast1.show();
                tryAgainText.setEnabled(true);
                submitButton.setEnabled(true);
                submitButton.setAlpha(1f);
                submitButton.setText(getResources().getString(R.string.record_feedback_submit));
            } else if (integer == 0) {
                // Code 0 re-enables the buttons in the same way after a missing file or an
                // exception.
                Toast toast22 = Toast.makeText(getApplicationContext(), "Unable to connect to Hello-English server.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast22, getApplicationContext());
                Typeface tf1 = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (tf1 != null) {
                    CAUtility.setFontToAllTextView(CARecordSubmitActivity.this, toast22.getView(), tf1);
                }
                toast22.show();
                tryAgainText.setEnabled(true);
                submitButton.setEnabled(true);
                submitButton.setAlpha(1f);
                submitButton.setText(getResources().getString(R.string.record_feedback_submit));
            }
        }
    }

}
