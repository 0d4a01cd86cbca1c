/*
 * An activity running a listening game: each question's text is split on "$" into parts, and each
 * non-blank part is synthesized by TextToSpeech to its own mp3 once the engine initializes. After
 * the start popup and the pulsing start screen, advanceQuestion schedules DurationLoaderTask,
 * which measures the clips and speaks the whole question. When speech starts, a 10 ms tick counter
 * in timeElapsed and the listening-ring animation begin. A tap on the sound screen is judged
 * against the measured part boundaries, and speech ending before any tap counts as a timeout. Each
 * result changes the coin totals and, five seconds later, leads to the next question, until the
 * end popup stores the best score and marks the daily task.
 */
package com.SyleNex.practice.precision;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.tts.CAUtteranceProgressListener;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DownloadStateListener so that each finished clip download counts toward the four that
 * enable the play button.
 */
public class PrecisionGame extends CoinsAnimationActivity implements CADownloadService.DownloadStateListener {

    /**
     * Zero before the first question; advanceQuestion increments it before use, so it is
     * one-based, indexes questions as questionIndex - 1 and names the clip folder read by
     * getAudioDuration.
     */
    public int questionIndex = 0;
    public RelativeLayout startPopupLayout;
    public Button startPlayButton;
    public RelativeLayout startScreen, pulseCircle1, pulseCircle2;
    public LinearLayout innerCircle11, innerCircle12, innerCircle21, innerCircle22;
    public MediaPlayer mediaPlayer;
    public CASoundPlayer soundPlayer;
    public Bundle soundIds;
    /**
     * Repeats the start-screen pulse every 2500 ms; cancelled when the start screen is tapped and
     * in onDestroy.
     */
    public Timer pulseTimer;
    /**
     * Screen size is kept in dp and multiplied back by density wherever a pixel offset or height
     * is needed.
     */
    public float screenWidthDp, screenHeightDp, density;
    public RelativeLayout soundPlayingScreen;
    public ProgressBar listeningRing1, listeningRing2, listeningRing3;
    public TextView topText, bottomText;
    public ProgressBar scalingRing1, scalingRing2;
    /**
     * answerTimer adds 10 ms to timeElapsed per tick from the start of speech; it is cancelled on
     * a tap, a timeout or the next question.
     */
    public Timer answerTimer, delayTimer;
    public int timeLimit = 10 * 1000;
    /**
     * Written by a Timer thread in 10 ms steps and read on the UI thread by evaluateTap;
     * advanceQuestion resets it for each question.
     */
    public int timeElapsed = 0; // in milliseconds
    public DailyTask dailyTask;
    public JSONObject levelData;
    public JSONArray questions;
    /**
     * Relative to getFilesDir(); the level number and "/n.mp3" are appended to give each
     * downloaded clip's local path.
     */
    public static final String LISTENING_GAME_SOUND_SAVE_PATH = "/Precision Game/level";
    public TextToSpeech tts;
    public String currentAudioPath;
    /**
     * Set when the download service connects and cleared when it disconnects; queueAudioDownload
     * queues nothing while it is false.
     */
    public boolean downloading;
    public int spareCount = 0;
    /**
     * Remote prefix that receives the level number and "/n.mp3" to form each clip's download
     * address.
     */
    public static final String BASE_PATH = "http://media.example/listening/level";
    public CADownloadService downloadService;
    /**
     * Counts clips found on disk or finished downloading; reaching 4 enables the play button.
     */
    public int downloadedCount = 0;
    public int spareIndex = 0;
    /**
     * Gates all four effect sounds played through soundPlayer.
     */
    public boolean soundEnabled = true;
    public RelativeLayout endPopupLayout;
    public TextView endPopupText;
    public int levelNumber = -1;
    public LinearLayout taskEndBlueStrip;
    public CoinsAnimation coinsAnimation;
    /**
     * In practiceMode 0, earnedCoins and failedCoins grow by getEquivalentCoins() per answer; in
     * any other mode they grow by one.
     */
    public int earnedCoins = 0;
    public int failedCoins = 0;
    public int lastHighestCoins = 0;
    /**
     * Milliseconds of the question's three spoken parts, filled by DurationLoaderTask and summed
     * by animateProgressRings; evaluateTap treats part 1 as the target.
     */
    public int[] segmentDurations = {0, 0, 0};
    /**
     * Read from the "isPracticeGame" extra; 0 selects equivalent-coin scoring and the UNLIMITED
     * earning type, any other value one coin per answer and the plain earning type.
     */
    public int practiceMode;
    public Button nextChallengeButton, playAgainButton;

    /**
     * Set in onResume and cleared in onPause, so it refers to this activity only while it is in
     * the foreground.
     */
    public static PrecisionGame current;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * Finishes explicitly and plays the slide-out transition; a failed TextToSpeech init also
     * leaves through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_precision_game);

        // Locks the orientation the activity was created in, so later device rotation does not
        // change the layout mid-game.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        // For example, a 1080x1920 px screen at density 3.0 gives 360 x 640 dp.
        density = this.getResources().getDisplayMetrics().density;
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenHeightDp =  metrics.heightPixels / density;
        screenWidthDp = metrics.widthPixels / density;

        startPopupLayout = (RelativeLayout) findViewById(R.id.StartPopupLayout);
        startPlayButton = (Button) findViewById(R.id.playButtonInStartPopup);
        // Stays disabled until the download service connects or four clips are counted.
        startPlayButton.setEnabled(false);
        startScreen = (RelativeLayout) findViewById(R.id.StartScreen1);
        pulseCircle1 = (RelativeLayout) findViewById(R.id.pulsatingCircle1);
        pulseCircle2 = (RelativeLayout) findViewById(R.id.pulsatingCircle2);
        innerCircle11 = (LinearLayout) findViewById(R.id.pulsatingInnerCircle11);
        innerCircle12 = (LinearLayout) findViewById(R.id.pulsatingInnerCircle12);
        innerCircle21 = (LinearLayout) findViewById(R.id.pulsatingInnerCircle21);
        innerCircle22 = (LinearLayout) findViewById(R.id.pulsatingInnerCircle22);
        soundPlayingScreen = (RelativeLayout) findViewById(R.id.soundPlayingScreen);
        listeningRing1 = (ProgressBar) findViewById(R.id.listeningRing1);
        listeningRing2 = (ProgressBar) findViewById(R.id.listeningRing2);
        listeningRing3 = (ProgressBar) findViewById(R.id.listeningRing3);
        topText = (TextView) findViewById(R.id.topText);
        bottomText = (TextView) findViewById(R.id.bottomText);
        scalingRing1 = (ProgressBar) findViewById(R.id.scalingRing1);
        scalingRing2 = (ProgressBar) findViewById(R.id.scalingRing2);

        dailyTask = new DailyTask(this, Defaults.getInstance(this));

        Bundle extras = getIntent().getExtras();
        // getExtras() must be non-null; the play-again and next-challenge buttons pass both of
        // these keys when they restart the activity.
        levelNumber = extras.getInt("precisionGameNumber");
        practiceMode = extras.getInt("isPracticeGame");

        nextChallengeButton = (Button) findViewById(R.id.playNextChallenge);
        playAgainButton = (Button) findViewById(R.id.playAgainButton);
        endPopupText =  (TextView) findViewById(R.id.endpopupText);
        endPopupLayout =  (RelativeLayout) findViewById(R.id.endPopUpLayout);
        taskEndBlueStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);

        coinsAnimation = new CoinsAnimation(this, this);
        // Mode 0 shows the level's equivalent coin value per answer; other modes show one coin.
        if (practiceMode == 0) {
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        } else {
            coinsAnimation.updateEquivalentCoins(1);
        }


        // Constructing the listener creates the TextToSpeech engine and assigns tts; question
        // audio is synthesized only after onInit reports success.
        new TtsInitListener();
        initSoundPlayer();
        setupClickListeners();
        System.out.println("precisiondebug precision");

        // Analytics errors are caught so they cannot stop the activity from starting; they are
        // printed only in debug mode.
        try {
            CAAnalyticsUtility.sendScreenName(this, "PrecisionGame - " + levelNumber + " - "+ Defaults.getInstance(this).fromLanguage);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroy() {
        if(soundPlayer != null) {
            soundPlayer.release();
        }
        if(pulseTimer != null) {
            pulseTimer.cancel();
        }
        // tts is assigned during onCreate by TtsInitListener, unlike soundPlayer and pulseTimer,
        // which are null-checked above.
        tts.shutdown();
        coinsAnimation.onDestroy();
        super.onDestroy();
    }

    /**
     * Returns in milliseconds the length of clip position (1-based part number) of question i
     * (1-based) for this level, as saveAudio writes them. For example, level 5, question 3,
     * position 2 reads Precision Game/5/3/2.mp3 under the files directory. It is called from
     * DurationLoaderTask on a Timer thread and overwrites the mediaPlayer field on each call.
     */
    public final int getAudioDuration(int position, int i) {
        Uri soundUri = Uri.parse(getFilesDir().getAbsolutePath() + "/Precision Game/" + levelNumber + "/" + i + "/" + position + ".mp3");
        // Create a media player only to read the clip's duration
        mediaPlayer = MediaPlayer.create(getApplicationContext(), soundUri);
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }

    /**
     * Called once per completed download; the fourth enables play. For example, two clips already
     * on disk plus two finished downloads bring the count to 4.
     */
    @Override
    public void onDownloadFinished(CADownload info) {
        downloadedCount++;
        if (downloadedCount == 4) {
            startPlayButton.setText(getResources().getString(R.string.play));
            startPlayButton.setEnabled(true);
        }
    }

    @Override
    public void onDownloadStarted() {

    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {

    }

    @Override
    public void onDownloadFailed(Throwable reason) {

    }

    /**
     * Reports false to the CoinsAnimationActivity base for this game.
     */
    @Override
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public void onPause() {
        current = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        current = this;
        super.onResume();
    }

    /**
     * Starts the download service, as a foreground service on Oreo and later where background
     * starts are restricted, and binds to it; onStop undoes both.
     */
    @Override
    public void onStart() {
        super.onStart();
        Intent i = new Intent(this, CADownloadService.class);
        if (CAUtility.isOreo()) {
            startForegroundService(i);
        } else {
            startService(i);
        }
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinding throws if no binding exists, so any failure here is caught and printed only in
     * debug mode.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            unbindService(serviceConnection);
            Intent i = new Intent(this, CADownloadService.class);
            stopService(i);
        } catch (Throwable t) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }
    }

    /**
     * On connect, keeps the bound service for queueAudioDownload; on disconnect, clears it so no
     * more downloads are queued.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            CADownloadService.ServiceBinder downloadServiceBinder = (CADownloadService.ServiceBinder) binder;
            downloadService = downloadServiceBinder.getService();
            downloading = true;
            // downloading is set just above, so this branch enables the play button as soon as the
            // service connects.
            if (downloading) {
                startPlayButton.setText(getResources().getString(R.string.play));
                startPlayButton.setEnabled(true);
            } else {
                // Checks clips 1 to 4 of the level, counting those already on disk and queuing the
                // others that are not already downloading.
                for (int i = 1; i <= 4; i++) {
                    // Creating folder if it does not exist
                    String filePath = LISTENING_GAME_SOUND_SAVE_PATH + levelNumber + "/" + i + ".mp3";
                    File tempFileForCheck = new File(getFilesDir() + filePath);
                    // Creates the level folder before the check, so a queued download has a
                    // directory to write into.
                    tempFileForCheck.getParentFile().mkdirs();
                    if (!tempFileForCheck.exists()) {
                        String soundUrl = BASE_PATH + levelNumber + "/" + i + ".mp3";
                        if (!downloadService.isDowloading(soundUrl)) {
                            // Queue the download if it is not already in progress
                            queueAudioDownload(String.valueOf(i));
                        }
                    } else {
                        downloadedCount++;
                    }
                }
                if (downloadedCount == 4) {
                    startPlayButton.setText(getResources().getString(R.string.play));
                    startPlayButton.setEnabled(true);
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            downloading = false;
            downloadService = null;
        }
    };

    /**
     * Queues clip suffix (for example "3") of this level and reports progress to this activity; it
     * does nothing unless the service is bound and downloading is true. For level 7 and suffix 3,
     * the file is saved to /Precision Game/level7/3.mp3.
     */
    public final void queueAudioDownload(String suffix) {
        if (downloading && downloadService != null) {
            String filePath = LISTENING_GAME_SOUND_SAVE_PATH + levelNumber + "/" + suffix + ".mp3";
            String soundUrl = BASE_PATH + levelNumber + "/" + suffix + ".mp3";
            downloadService.addDownload(soundUrl, filePath, this);

        }
    }

    public final void loadQuestions() {
        DatabaseInterface databaseInterface = new DatabaseInterface(this);
        levelData = new JSONObject();
        levelData = databaseInterface.getLocalPrecisionGameObjectByLevel(levelNumber);
        questions = new JSONArray();

        try {
            questions = levelData.getJSONArray("Questions");
            for (int i = 0; i < questions.length(); i++) {
                String tempQuestion = questions.getJSONObject(i).getString("question");
                // Without a limit, split drops trailing empty parts, but the file number j + 1
                // still matches each kept part's position.
                String[] questionToSpeakArray = tempQuestion.split("\\$");
                for (int j = 0; j < questionToSpeakArray.length; j++) {
                    if (!questionToSpeakArray[j].trim().equalsIgnoreCase("")) {
                        saveAudio(questionToSpeakArray[j].trim(), j + 1, i + 1);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Speaks through CATTSUtility, not the tts field; the utterance listener set in
     * setupClickListeners turns its start and end into the answer timer and the timeout.
     */
    public final void playTTS(String temp) {
        CATTSUtility.speakLearningLanguageWord(temp);
    }

    /**
     * Synthesizes readText into Precision Game/<level>/<questionNumber>/<temp>.mp3 under the files
     * directory, with the text itself as utterance id. An existing file is skipped, so each clip
     * is made once per level and question. currentAudioPath is shared state, so the completion
     * listener checks the path set by the most recent call.
     */
    public void saveAudio(String readText, int temp, int questionNumber) {
        // Set parameters for saving audio file in TTS
        HashMap<String, String> myHashRender = new HashMap<String, String>();
        myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, readText);

        String path = getFilesDir().getAbsolutePath();
        File directory = new File(path + "/Precision Game/" + levelNumber + "/" + questionNumber + "/");
        directory.mkdirs();
        String file = temp + ".mp3";

        currentAudioPath = new File(directory.getAbsolutePath(),
                file).getAbsolutePath();

        // For an existing file, nothing is synthesized and the listener is left as it was.
        if(new File(currentAudioPath).exists()){
            return;
        }

        // Synthesis runs asynchronously in the engine, so the file may not exist until the
        // utterance completes.
        tts.synthesizeToFile(readText, myHashRender, currentAudioPath);

        TextToSpeech.OnUtteranceCompletedListener listener = new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String utteranceId) {
                File mp3 = new File(currentAudioPath);
                long length = mp3.length();

                if(!mp3.exists()){
                    System.out.println("precisiondebug failed while creating fileTTS");
                }
            }
        };

        tts.setOnUtteranceCompletedListener(listener);
    }

    /*
     * Initialize sound player and sound ids
     */
    public final void initSoundPlayer() {
        soundPlayer = new CASoundPlayer(this, 4);
        soundIds = new Bundle();
        // Each load result is stored in soundIds under the name the matching play method looks up.
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));

    }

    /**
     * Each play helper does nothing when soundEnabled is false.
     */
    public void playCorrectSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("coin_sound"));
        }
    }

    public void playIncorrectSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
        }
    }

    public void playTrumpetSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("trumpet"));
        }
    }

    public void playTransitionSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("slide_transition"));
        }
    }

    /**
     * Wires the game flow. The play button slides the popup away and starts pulsing. Tapping the
     * start screen fades it, stops pulsing and begins the first question. Tapping the sound screen
     * judges one answer, and the TTS callbacks drive timing and timeouts.
     */
    public final void setupClickListeners() {
        startPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second tap cannot start the slide and the pulsing twice.
                startPlayButton.setEnabled(false);
                // Moves the popup up by the full screen height in pixels, for example 640 dp at
                // density 3.0 is 1920 px, taking it off the top.
                TranslateAnimation animMoveDown = new TranslateAnim(0.0f, 0.0f, 0.0f, -screenHeightDp*density);
                animMoveDown.setStartOffset(0);
                animMoveDown.setDuration(500);
                animMoveDown.setFillAfter(true);
                animMoveDown.setInterpolator(new AnticipateInterpolator ());
                animMoveDown.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startPopupLayout.clearAnimation();
                        startPopupLayout.setVisibility(View.GONE);

                        startPulsing();
                    }
                });
                startPopupLayout.startAnimation(animMoveDown);
            }
        });

        startScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation animFadeOut = new AlphaAnimation(1.f, 0.f);
                animFadeOut.setDuration(300);
                animFadeOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startScreen.clearAnimation();
                        startScreen.setVisibility(View.GONE);
                        // Stops the pulse cycle before the first question is loaded; the timer was
                        // created by startPulsing when the popup closed.
                        pulseTimer.cancel();

                        trackGameStarted();

                        advanceQuestion();

                    }
                });
                startScreen.startAnimation(animFadeOut);

            }
        });

        // The empty handler consumes taps on the popup so they do not reach the start screen
        // beneath it.
        startPopupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }

        });

        soundPlayingScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the screen limits each question to one tap and lets handleTimeout see
                // that the player already answered.
                soundPlayingScreen.setEnabled(false);
                evaluateTap();
            }
        });

        CATTSUtility.setOnUtteranceProgressListener(new CAUtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
                super.onDone(utteranceId);
                // Utterance callbacks arrive off the UI thread, so view work is posted back to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleTimeout();
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                super.onError(utteranceId);
            }

            @Override
            public void onStart(String utteranceId) {
                super.onStart(utteranceId);
                // A new Timer for each utterance; the previous one was cancelled by a tap, a
                // timeout or advanceQuestion.
                answerTimer = new Timer();
                answerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Ten milliseconds per tick, so for example 150 ticks read as 1500 ms.
                        timeElapsed = timeElapsed + 10;
                    }
                }, 0, 10);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateProgressRings();
                    }
                });
            }
        });
    }

    /**
     * Every 2500 ms, on the UI thread, replays a staggered pulse. Both outer circles scale from 0
     * to full size over 1 s, the second one 500 ms later. The four inner circles fade out over 1
     * s, starting at 0, 500, 500 and 1000 ms.
     */
    public final void startPulsing() {
        pulseTimer = new Timer();
        pulseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes each cycle restart its animations from the
                        // beginning.
                        pulseCircle1.clearAnimation();
                        pulseCircle2.clearAnimation();

                        ScaleAnimation anim2 = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                        anim2.setDuration(1000);
                        anim2.setFillAfter(true);
                        pulseCircle1.setVisibility(View.VISIBLE);
                        pulseCircle1.startAnimation(anim2);
                        ScaleAnimation anim1 = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

                        anim1.setDuration(1000);
                        anim1.setStartOffset(500);
                        anim1.setFillAfter(true);
                        pulseCircle2.setVisibility(View.VISIBLE);
                        pulseCircle2.startAnimation(anim1);

                        AlphaAnimation fadeOutAnim4 = new AlphaAnimation(0.5f, 0.0f);
                        fadeOutAnim4.setDuration(1000);
                        fadeOutAnim4.setFillAfter(true);
                        innerCircle12.startAnimation(fadeOutAnim4);

                        AlphaAnimation fadeOutAnim3 = new AlphaAnimation(0.5f, 0.0f);
                        fadeOutAnim3.setDuration(1000);
                        fadeOutAnim3.setFillAfter(true);
                        fadeOutAnim3.setStartOffset(500);
                        innerCircle22.startAnimation(fadeOutAnim3);

                        AlphaAnimation fadeOutAnim2 = new AlphaAnimation(0.8f, 0.0f);
                        fadeOutAnim2.setDuration(1000);
                        fadeOutAnim2.setFillAfter(true);
                        fadeOutAnim2.setStartOffset(500);
                        innerCircle11.startAnimation(fadeOutAnim2);

                        AlphaAnimation fadeOutAnim1 = new AlphaAnimation(0.8f, 0.0f);
                        fadeOutAnim1.setDuration(1000);
                        fadeOutAnim1.setFillAfter(true);
                        fadeOutAnim1.setStartOffset(1000);
                        innerCircle21.startAnimation(fadeOutAnim1);
                    }
                });
            }

        }, 0, 2500);
    }

    /**
     * Creates the engine in its constructor. On success it sets an English (India) locale and
     * synthesizes the level's clips; on failure it closes the activity through onBackPressed.
     */
    public class TtsInitListener implements TextToSpeech.OnInitListener {
        public TtsInitListener() {
            tts = new TextToSpeech(PrecisionGame.this, this);
        }

        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(new Locale("en", "IN"));
                loadQuestions();
            } else {
                onBackPressed();

            }

        }
    }

    /**
     * Animates the three listening rings over the spoken question: the summed part durations,
     * shortened by 500 ms when the sum is over one second. For example, parts of 1200, 800 and 900
     * ms total 2900, so the animation runs 2400 ms. Ring 1 fills from 0 to 100, ring 2 from 40 to
     * 100 and ring 3 from 50 to 100, while rings 2 and 3 spin in opposite directions.
     */
    public final void animateProgressRings() {
        int totalDuration = 0;
        for (int i = 0; i < segmentDurations.length; i++) {
            totalDuration += segmentDurations[i];
        }
        // A total of 1000 ms or less is kept whole.
        if (totalDuration > 1000) {
            totalDuration = totalDuration - 500;
        }
        final int range = totalDuration;
        ValueAnimator ringAnim = ValueAnimator.ofInt(0, totalDuration);
        ringAnim.setDuration(totalDuration);
        ringAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                // Integer math: at value 1200 of a 2400 range, ring 1 shows 50, ring 2 shows 30 +
                // 40 = 70 and ring 3 shows 25 + 50 = 75.
                listeningRing1.setProgress((value * 100) / range);
                listeningRing2.setProgress((value * 60) / range + 40);
                listeningRing3.setProgress((value * 50) / range + 50);
            }
        });
        ringAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        ringAnim.start();

        RotateAnimation ringRotationAnim2 = new RotateAnimation(-90.0f, 1510.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ringRotationAnim2.setFillAfter(true);
        ringRotationAnim2.setDuration(totalDuration);
        listeningRing2.startAnimation(ringRotationAnim2);

        RotateAnimation ringRotationAnim3 = new RotateAnimation(180.0f, -1460.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ringRotationAnim3.setFillAfter(true);
        ringRotationAnim3.setDuration(totalDuration);
        listeningRing3.startAnimation(ringRotationAnim3);

        listeningRing1.setVisibility(View.VISIBLE);
        listeningRing2.setVisibility(View.VISIBLE);
        listeningRing3.setVisibility(View.VISIBLE);
    }

    public final void invokeShowEndPopup() {
        showEndPopup();
    }

    /**
     * Moves to the next question: it stops the timers, clears the texts, increments questionIndex,
     * re-enables tapping and resets timeElapsed, then lets DurationLoaderTask measure and speak
     * after 2 s. When questionIndex equals the question count, every question has been played and
     * the end popup is shown.
     */
    public final void advanceQuestion() {

        // Either timer may be null, for example answerTimer before the first utterance; the
        // exception is ignored.
        try {
            answerTimer.cancel();
            delayTimer.cancel();
        } catch (Exception e) {
        }
        if (questionIndex == questions.length()) {
            invokeShowEndPopup();
        }
        topText.setText("");
        bottomText.setText(Html.fromHtml(""));
        questionIndex++;
        // Re-enabled so that evaluateTap or handleTimeout can record a result for this question.
        soundPlayingScreen.setEnabled(true);
        timeElapsed = 0;

        try {
            String temp = questions.getJSONObject(questionIndex - 1).getString("question");
            String[] questionToSpeakArray = temp.split("\\$");
            // The full text with its "$" signs is passed on; ListenLabelRunnable strips them
            // before speaking, while the split parts only decide which clips are measured.
            new Timer().schedule(new DurationLoaderTask(this, questionToSpeakArray, temp), 2000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    /**
     * Coin value of one answer in practice mode 0, looked up through CoinsUtility with the keys
     * "Lesson" and the level number.
     */
    public int getEquivalentCoins() {
        return CoinsUtility.getEquivalentCoins(this, new String[]{"Lesson", String.valueOf(levelNumber)}, true);
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestCoins;
    }

    /**
     * Stores finalScore for this level under the "USER_EMAIL" preference, falling back to
     * "GCM_REG_ID" and then a fixed string. The earning type follows practiceMode, as in
     * getLastHighestScore and saveUserCoins.
     */
    public void updateScore(int finalScore) {
        String email = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface dbHelper = new DatabaseInterface(this);
        if (practiceMode == 0) {
            dbHelper.updateUserCoins(email, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, levelNumber, finalScore);
        } else {
            dbHelper.updateUserCoins(email, UserEarning.EarnedVia.PRACTICE_FAST_READING, levelNumber, finalScore);
        }
    }

    /**
     * Returns the stored best for this level and mode, identified the same way as in updateScore;
     * getScoreFeedback treats a result of -1 as a first play.
     */
    public int getLastHighestScore() {
        String email = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface dbHelper = new DatabaseInterface(this);
        int lastHighestScore = -1;
        if (practiceMode == 0) {
            lastHighestScore = dbHelper.getUserEarningCoins(email, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, levelNumber);
        } else {
            lastHighestScore = dbHelper.getUserEarningCoins(email, UserEarning.EarnedVia.PRACTICE_FAST_READING, levelNumber);
        }

        return lastHighestScore;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    /**
     * Builds the feedback line from this round's score, its failed count and the previous best
     * (currentClass). Below the best gives the lower message; -1 gives a first-score message
     * chosen by percentage band; equal gives the equal message. Above gives the higher message
     * with the old best, the total and the gain. For example, 7 right and 3 failed against a best
     * of 5 formats 5, 10 and 2.
     */
    public String getScoreFeedback(int finalScore, int failedClicks, int currentClass) {
        String feedback;
        if (finalScore >= currentClass) {
            // Scored equal or higher
            int totalQuestions = finalScore + failedClicks;
            if (currentClass == -1) {
                // First score for this level
                int percentage = (finalScore * 100);
                // Dividing by a zero total throws here; the error is logged and the value is
                // recomputed below with a zero check.
                try {
                    percentage = percentage / totalQuestions;
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    } else {
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex=" + t.getClass() + "&msg=" + t.getMessage() + "&localizedMsg=" + t.getLocalizedMessage());
                    }
                }
                // For example, 9 of 10 gives 90, the top band, and 0 of 0 gives 0, the lowest
                // band.
                percentage = totalQuestions == 0 ? 0 : ((finalScore * 100) / totalQuestions);
                String scoreString;
                if (percentage < 30) {
                    scoreString = getString(R.string.coins_first_score_0_to_29);
                } else if (percentage < 90) {
                    scoreString = getString(R.string.coins_first_score_30_to_89);
                } else {
                    scoreString = getString(R.string.coins_first_score_90_to_100);
                }

                feedback = String.format(Locale.US, scoreString, finalScore);
            } else if (finalScore == currentClass) {
                // Same as previous score
                String scoreString = getString(R.string.coins_scored_equal);
                feedback = String.format(Locale.US, scoreString, finalScore);
            } else {
                // Better than previous score
                String scoreString = getString(R.string.coins_scored_higher);
                feedback = String.format(Locale.US, scoreString, currentClass, totalQuestions, (finalScore - currentClass));
            }
        } else {
            // Low score
            feedback = getString(R.string.coins_scored_lower);
        }

        return feedback;
    }

    @Override
    public void showEndPopup() {
        // Runs once the questions are used up. It sends analytics, fills the text, stores the best
        // score and marks the daily task, then shows a blue strip animation and finally the coin
        // stack, the text and the buttons.
        trackGameCompleted();
        // Fills the popup text before the strip animation finishes and reveals it. Runs before
        // saveUserCoins, so it reads the best score from before this round.
        checkScoreToUpdate();
        saveUserCoins();
        markTaskCompleted();
        // Starts the strip one screen height above its current position and drops it into place
        // with overshoot.
        TranslateAnimation showBlueStrip = new TranslateAnimation(0, 0, taskEndBlueStrip.getY() - screenHeightDp * density, 0);
        showBlueStrip.setStartOffset(0);
        showBlueStrip.setDuration(300);
        showBlueStrip.setFillAfter(true);
        showBlueStrip.setInterpolator(new OvershootInterpolator());
        taskEndBlueStrip.startAnimation(showBlueStrip);
        taskEndBlueStrip.setVisibility(View.VISIBLE);
        showBlueStrip.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After a 1000 ms pause, grows the strip from its height to the screen height in
                // pixels over 300 ms by resetting its layout height each frame.
                ValueAnimator animHeight = ValueAnimator.ofInt(taskEndBlueStrip.getHeight(), (int) (screenHeightDp * density));
                animHeight.setDuration(300);
                animHeight.setStartDelay(1000);
                animHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int animatedValue = (int) valueAnimator.getAnimatedValue();
                        taskEndBlueStrip.getLayoutParams().height = animatedValue;
                        taskEndBlueStrip.requestLayout();
                    }
                });
                animHeight.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        taskEndBlueStrip.clearAnimation();
                        taskEndBlueStrip.setVisibility(View.GONE);

                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndPopUpText(endPopupText);
                        // At or past the last level of the local list, the next-challenge button
                        // is hidden, except in practice mode 1.
                        if (levelNumber >= new DatabaseInterface(PrecisionGame.this).getLocalPrecisionGameObject().optJSONArray("data").length() &&  practiceMode != 1) {
                            nextChallengeButton.setVisibility(View.INVISIBLE);
                        } else {
                            coinsAnimation.showEndPopUpNextChallengeButton(nextChallengeButton);
                        }

                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                        endPopupLayout.setVisibility(View.VISIBLE);
                    }
                });
                animHeight.start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Replays the same level by starting this activity again with the same extras and
        // finishing this one.
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("precisionGameNumber", levelNumber);
                bundle.putInt("isPracticeGame", practiceMode);
                Intent intent = new Intent(PrecisionGame.this, PrecisionGame.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        nextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 opens level + 1; other modes go back to the previous screen.
                if (practiceMode == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("precisionGameNumber", levelNumber + 1);
                    bundle.putInt("isPracticeGame", practiceMode);

                    Intent intent = new Intent(PrecisionGame.this, PrecisionGame.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                } else {
                    onBackPressed();
                }

            }
        });

    }

    /**
     * Reads the previous best, saves earnedCoins if it is higher and writes the coins-won line
     * plus feedback into endPopupText. For example, 6 earned over a best of 4 saves 6 and uses the
     * higher message.
     */
    public void checkScoreToUpdate() {
        int lastHighestScore = getLastHighestScore();
        if (earnedCoins > lastHighestScore) {
            updateScore(earnedCoins);
        }
        String coinsWon = getString(R.string.coins_won);
        String coinText = String.format(Locale.US, coinsWon, earnedCoins);
        String feedback = getScoreFeedback(earnedCoins, failedCoins, lastHighestScore);
        endPopupText.setText(coinText + "\n" + feedback);
    }

    /**
     * Stops the answer timer and judges the tap by timeElapsed at that moment.
     */
    public final void evaluateTap() {
        try {
            answerTimer.cancel();
        } catch (Exception e) {
        }

        System.out.println("precisiondebug timeElapsed: " + timeElapsed);
        // The tap counts when it falls on the middle clip, with a one second margin on both sides
        if (timeElapsed > (segmentDurations[0] - 1000) && timeElapsed < (segmentDurations[0]
                + segmentDurations[1] + 1000)) {
            handleCorrectAnswer();
        } else {
            handleWrongAnswer();
        }
    }

    /**
     * Adds to earnedCoins, shows two green rings that grow from 0.1x to 2x and fade over 1.5 s,
     * the second 300 ms later, and moves on after 5 s.
     */
    public final void handleCorrectAnswer() {
        if (practiceMode == 0) {
            earnedCoins = earnedCoins + getEquivalentCoins();
            coinsAnimation.ShowAwardPoint();
        } else {
            earnedCoins++;
        }
        scalingRing1.setProgressDrawable(getResources().getDrawable(R.drawable.green_ring));
        scalingRing2.setProgressDrawable(getResources().getDrawable(R.drawable.green_ring));

        AnimationSet set1 = new AnimationSet(true);
        set1.setDuration(1500);
        set1.setFillAfter(true);

        AnimationSet set2 = new AnimationSet(true);
        set2.setDuration(1500);
        set2.setStartOffset(300);
        set2.setFillAfter(true);

        ScaleAnimation scaleAnim1 = new ScaleAnimation(0.1f, 2.0f, 0.1f, 2.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        ScaleAnimation scaleAnim2 = new ScaleAnimation(0.1f, 2.0f, 0.1f, 2.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        set1.addAnimation(scaleAnim1);
        set2.addAnimation(scaleAnim2);

        AlphaAnimation fadeOutAnim1 = new AlphaAnimation(1.0f, 0.0f);
        AlphaAnimation fadeOutAnim2 = new AlphaAnimation(1.0f, 0.0f);

        set1.addAnimation(fadeOutAnim1);
        set2.addAnimation(fadeOutAnim2);
        set1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        set2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                scalingRing1.setVisibility(View.VISIBLE);
                scalingRing2.setVisibility(View.VISIBLE);
            }
        });
        scalingRing1.setVisibility(View.VISIBLE);
        scalingRing2.setVisibility(View.VISIBLE);
        scalingRing1.startAnimation(set1);
        scalingRing2.startAnimation(set2);

        // The 5 s delay lets the rings finish before the next question starts.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            // The player left the game
                            return;
                        }
                        advanceQuestion();
                    }
                });
            }

        }, 5000);
    }

    /**
     * Answer handling for both wrong taps and timeouts. parts[0], parts[1] and parts[2] must all
     * exist. The split keeps trailing empty strings, so a question ending in "$" still yields
     * three parts, the last one empty.
     */
    public final void handleWrongAnswer() {
        // The penalty mirrors scoring: equivalent coins in mode 0, otherwise one.
        if (practiceMode == 0) {
            failedCoins = failedCoins + getEquivalentCoins();
        } else {
            failedCoins++;
        }
        playIncorrectSound();
        final String[] parts;
        final String correctAnswer;
        try {
            String temp = questions.getJSONObject(questionIndex - 1).getString("question");
            correctAnswer = questions.getJSONObject(questionIndex - 1).getString("correct");
            parts = temp.split("\\$", -1);
            String temp1 = parts[0] + " <font color=\"#FE5C57\">" + parts[1] + "</font> " + parts[2];
            System.out.println("precisiondebug temp: " + temp1);
            bottomText.setText(Html.fromHtml(temp1));
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String temp2 = parts[0] + " <font color=\"#49C9AF\">" + correctAnswer + "</font> " + parts[2];
                            bottomText.setText(Html.fromHtml(temp2));
                        }
                    });
                }

            }, 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        scalingRing1.setProgressDrawable(getResources().getDrawable(R.drawable.red_ring));
        scalingRing2.setProgressDrawable(getResources().getDrawable(R.drawable.red_ring));

        AnimationSet set1 = new AnimationSet(true);
        set1.setDuration(1500);
        set1.setFillAfter(true);

        AnimationSet set2 = new AnimationSet(true);
        set2.setDuration(1500);
        set2.setStartOffset(300);
        set2.setFillAfter(true);

        ScaleAnimation scaleAnim1 = new ScaleAnimation(0.1f, 2.0f, 0.1f, 2.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        ScaleAnimation scaleAnim2 = new ScaleAnimation(0.1f, 2.0f, 0.1f, 2.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        set1.addAnimation(scaleAnim1);
        set2.addAnimation(scaleAnim2);

        AlphaAnimation fadeOutAnim1 = new AlphaAnimation(1.0f, 0.0f);
        AlphaAnimation fadeOutAnim2 = new AlphaAnimation(1.0f, 0.0f);

        set1.addAnimation(fadeOutAnim1);
        set2.addAnimation(fadeOutAnim2);
        set1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        set2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Both red rings are hidden once the second, later ring has finished.
                scalingRing1.setVisibility(View.GONE);
                scalingRing2.setVisibility(View.GONE);

            }
        });
        scalingRing1.setVisibility(View.VISIBLE);
        scalingRing2.setVisibility(View.VISIBLE);
        scalingRing1.startAnimation(set1);
        scalingRing2.startAnimation(set2);

        // Same 5 s delay and finishing check as after a correct answer.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            // The player left the game
                            return;
                        }
                        advanceQuestion();
                    }
                });
            }

        }, 5000);
    }

    /**
     * Called when speech ends. It does nothing if a tap already disabled the sound screen;
     * otherwise it disables the screen and records a wrong answer, so each question gets at most
     * one result.
     */
    public final void handleTimeout() {

        if (!soundPlayingScreen.isEnabled()) {
            return;
        }
        soundPlayingScreen.setEnabled(false);
        try {
            answerTimer.cancel();
        } catch (Exception e) {
        }
        handleWrongAnswer();
    }

    /**
     * Mode 0 reports level + 1000, for example level 12 is sent as 1012, so the two modes give
     * different numbers in analytics.
     */
    public final void trackGameStarted() {
        int temp = levelNumber;
        if (practiceMode == 0) {
            temp = temp + 1000;
        }
        CAAnalyticsUtility.sendEvent("Games", "PrecisionGame started", "number=" + temp);
    }

    /**
     * Uses the same numbering as trackGameStarted.
     */
    public final void trackGameCompleted() {
        int temp = levelNumber;
        if (practiceMode == 0) {
            temp = temp + 1000;
        }
        CAAnalyticsUtility.sendEvent("Games", "PrecisionGame completed", "number=" + temp);
    }

    /**
     * Writes earnedCoins only if it beats the stored best for this level and mode; it runs right
     * after checkScoreToUpdate, which applies the same comparison.
     */
    public final void saveUserCoins() {
        DatabaseInterface dbHelper = new DatabaseInterface(this);
        String email = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        int oldScore;
        if (practiceMode == 0) {
            oldScore = dbHelper.getUserEarningCoins(email, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, levelNumber);
        } else {
            oldScore = dbHelper.getUserEarningCoins(email, UserEarning.EarnedVia.PRACTICE_FAST_READING, levelNumber);
        }
        if (earnedCoins > oldScore) {
            if (practiceMode == 0) {
                dbHelper.updateUserCoins(email, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, levelNumber, earnedCoins);
            } else {
                dbHelper.updateUserCoins(email, UserEarning.EarnedVia.PRACTICE_FAST_READING, levelNumber, earnedCoins);
            }
        }
    }

    /**
     * Marks this level's daily task id, prefixed "URLG-" in mode 0 and "LRLG-" otherwise.
     */
    public final void markTaskCompleted() {
        if (practiceMode == 0) {
            dailyTask.updateCompletedTask("URLG-" + levelNumber);
        } else {
            dailyTask.updateCompletedTask("LRLG-" + levelNumber);
        }
    }

}
