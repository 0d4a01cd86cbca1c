/*
 * Runs a timed two-choice picture quiz. Each question shows a full-screen image and two option
 * panels, and the player must pick one before a sliding timer bar finishes. Pressing play reads
 * the question list, then either uses images already unpacked under the app's files directory or
 * downloads a zip through the bound download service, unpacks it and starts. Each answer goes
 * through checkAnswer into the coin totals and a feedback animation chain, and the next button
 * advances currentQuestion. When currentQuestion reaches questionCount, showQuestion opens the
 * staged end popup.
 */
package com.SyleNex.practice.glassgame;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.SyleNex.admobs.CAAdUtility;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity and download listener in one. The bound CADownloadService reports progress, finish and
 * failure back here, and the overridden getters below supply this game's coin totals through the
 * base activity's contract.
 */
public class GlassGame extends CoinsAnimationActivity implements CADownloadService.DownloadStateListener{

    /**
     * Relative folder appended to getFilesDir(). Local paths built from it keep a real space in
     * "Level N", while remote paths use "%20".
     */
    final public static String GLASSGAME_SAVE_PATH = "/GlassGame/";
    /**
     * Remote base for the level zips. The space in the folder name is URL-encoded here, as it is
     * in the "Level%20" segment added in loadQuestionImages.
     */
    public final static String GLASSGAME_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Glass%20Game/";

    public final static String EXT_ZIP = ".zip";
    Handler handler;
    CoinsAnimation coinsAnimation;
    RelativeLayout startScreenLayout;
    RelativeLayout gameScreenLayout;
    RelativeLayout questionDisplayLayout;
    LinearLayout option1Layout;
    LinearLayout option2Layout;
    ImageView tickImage;
    TextView option1Text;
    TextView option2Text;
    TextView option1Tip;
    TextView option2Tip;
    ImageView questionImage1;
    ImageView questionImage2;
    ImageView nextOnTipImage;
    TextView startScoreText;
    TranslateAnim questionTimerAnim;
    TranslateAnim optionTimerAnim;
    RelativeLayout nextOnTipLayout;
    LinearLayout timerLayout;
    RelativeLayout pauseScreen;
    RelativeLayout exitPopupLayout;
    TextView dismissPopup;
    LinearLayout progressLayout;
    ProgressBar progressBar;
    Button exitButton;
    /**
     * Static, so it outlives a single activity instance. Every use shows the ad once and then sets
     * the field to null, so a second exit path cannot show it again.
     */
    private static CAAdUtility adUtility;
    TextView endPopupText;
    RelativeLayout endPopupLayout;

    RelativeLayout downloadScreen;

    Button startAgainButton;
    Button playAgainButton;
    Button playButton;
    Button nextChallengeButton;
    Button backToHomeworkButton;
    /**
     * Best earlier coins for this level, read from the database in onCreate. A value of -1 selects
     * the first-play texts in showLastScore and getScoreFeedback.
     */
    private int lastHighestEarnedCoins;
    JSONArray questions;

    LinearLayout taskEndStrip;
    ImageView sadMonsterImage;
    /**
     * Copied in checkAnswer from the question timer's mElapsedAtPause, just before that timer is
     * paused.
     */
    long savedElapsed;

    /**
     * Screen size in dp: onCreate divides the pixel size by density, so most layout math
     * multiplies back by density. Example: 1080 × 1920 px at density 3 gives 360 × 640 dp.
     */
    float screenHeight = 0;
    float screenWidth = 0;
    float density = 0;

    /**
     * Pixel height the end strip had after its first slide-in. showEndPopup restores it when it is
     * above 0.
     */
    float endBarHeight = 0;
    int earnedCoins = 0;
    int failedCoins = 0;
    int taskNumber = 1;
    // 0 is the regular mode; other values count one coin per correct answer
    int gameMode = 0;
    /**
     * Starts at 10, but loadQuestionImages replaces it with the length of the parsed list, which
     * is 5 for the built-in list. showLastScore runs earlier, in onCreate, and so sees 10.
     */
    int questionCount = 10;
    int currentQuestion = 0;
    /**
     * Holds 1 or 2, read per question from the "correctIndex" field. It is compared with the 1 or
     * 2 that the option listeners pass to checkAnswer.
     */
    int correctIndex = 0;
    /**
     * Milliseconds each question's timers run. Both the timer bar and the image pan use this
     * duration.
     */
    int timerDuration = 10000;
    /**
     * Tip texts of the current question. animateOptionPanels places them under the correct panel
     * and the wrong panel.
     */
    String correctTip = "";
    String incorrectTip = "";

    private CASoundPlayer soundPlayer;
    private MediaPlayer backgroundPlayer;
    /**
     * Set from the background-sound preference in checkSoundPreferences. It also gates every
     * effect sound.
     */
    private boolean soundOn = true;
    /**
     * Maps sound names to the ids returned by soundPlayer.load.
     */
    Bundle soundIds;

    /**
     * Set from the DAILY_HOMEWORK preference when a type-1 entry there matches this level.
     */
    private boolean isHomework = false;
    int passingPercent;
    boolean homeworkCompleted = false;
    /**
     * Only updateHomeWorkScore assigns it; the homework end popup displays it.
     */
    int bonusCoins = 0;

    /**
     * Non-null only while the service is bound. loadQuestionImages checks both this and
     * serviceBound before any download call.
     */
    private CADownloadService downloadService;
    private boolean serviceBound;

    /**
     * Built-in question list of five entries. Each entry has two option words, the correct option
     * number (1 or 2) and two tip texts. Question i uses image file i+1 in the level's img folder.
     */
    private String defaultQuestionsJson = "[{ " +
            "\"option1\": \"love\", " +
            "\"option2\": \"hate\", " +
            "\"correctIndex\": 1, " +
            "\"correctTip\": \"correct tip\", " +
            "\"incorrectTip\": \"incorrect tip\" " +
            " }, { " +
            "\"option1\": \"Hot\", " +
            "\"option2\": \"cold\", " +
            "\"correctIndex\": 2, " +
            "\"correctTip\": \"correct tip\", " +
            "\"incorrectTip\": \"incorrect tip\"" +
            " }, { " +
            "\"option1\": \"solid\", " +
            "\"option2\": \"liquid\", " +
            "\"correctIndex\": 1, " +
            "\"correctTip\": \"correct tip\", " +
            "\"incorrectTip\": \"incorrect tip\"" +
            " }, { " +
            "\"option1\": \"running\", " +
            "\"option2\": \"walking\", " +
            "\"correctIndex\": 1, " +
            "\"correctTip\": \"correct tip\", " +
            "\"incorrectTip\": \"incorrect tip\"" +
            " }, { " +
            "\"option1\": \"good\", " +
            "\"option2\": \"bad\", " +
            "\"correctIndex\": 1, " +
            "\"correctTip\": \"correct tip\", " +
            "\"incorrectTip\": \"incorrect tip\"" +
            " }]";

    /**
     * Shuffles the array in place and returns the same instance. The index i walks down from the
     * last position, each time swapping element i with a random j in 0..i, so each step draws from
     * the part not yet fixed. At i = 0 the element is swapped with itself. Any JSONException from
     * get or put passes out to the caller.
     */
    public static JSONArray shuffleJsonArray (JSONArray array) throws JSONException {
        // Implementing Fisher–Yates shuffle
        Random rnd = new Random();
        for (int i = array.length() - 1; i >= 0; i--)
        {
            int j = rnd.nextInt(i + 1);
            // Simple swap
            Object object = array.get(j);
            array.put(j, array.get(i));
            array.put(i, object);
        }
        return array;
    }

    /**
     * Fired when the question timer runs out. It clicks the panel that is not correctIndex:
     * correct 1 clicks option 2, and correct 2 clicks option 1. A timeout therefore always goes
     * through checkAnswer as a wrong answer, with the wrong-answer highlight and cross.
     */
    private void runClickCorrectOptionAction(){

        if(correctIndex == 1){
            option2Layout.callOnClick();
        } else{
            option1Layout.callOnClick();
        }
    }

    /**
     * Entry point of the play button. It resets the questions from the built-in JSON, then checks
     * the level's img folder. If the folder holds more than one file, loadQuestionImage starts the
     * game at once; otherwise a zip chosen by screen density is queued and the game waits for
     * onDownloadFinished.
     */
    protected void loadQuestionImages(){
        // Set to an empty array first, so that if parsing fails, questions is never null and
        // questionCount becomes 0.
        questions = new JSONArray();
        try {
            questions = new JSONArray(defaultQuestionsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        questionCount = questions.length();

        // Same folder test as in loadQuestionImage and setupClickListeners, built from the current
        // taskNumber.
        File folder = new File(getFilesDir() + GLASSGAME_SAVE_PATH + "Level " + taskNumber + "/img");
        File[] listOfFiles = folder.listFiles();

        // More than one file counts as unpacked. An empty folder, or a missing one where listFiles
        // returns null, falls through to the download path.
        if(listOfFiles != null && listOfFiles.length > 1){
            loadQuestionImage();
        } else {

            String zipPath = GLASSGAME_PATH + "Level%20" + taskNumber + "/img/images1.zip";
            // Density picks the image size: up to 1 uses images1, above 1 up to 1.5 uses images2,
            // and above that uses images3. Example: density 2.0 downloads
            // "Level%20N/img/images3.zip".
            if (density <= 1) {
                zipPath = GLASSGAME_PATH + "Level%20" + taskNumber + "/img/images1.zip";
            } else if (density > 1 && density <= 1.5) {
                zipPath = GLASSGAME_PATH + "Level%20" + taskNumber + "/img/images2.zip";
            } else {
                zipPath = GLASSGAME_PATH + "Level%20" + taskNumber + "/img/images3.zip";
            }

            // If the service has not connected yet, the tap does nothing at all and play has to be
            // pressed again.
            if(!serviceBound || downloadService == null) {
                return;
            }
            // An existing download for the same URL gets this activity as its listener, so
            // progress from a transfer started earlier is shown here.
            CADownload download = downloadService.getDownload(zipPath);
            if (download != null) {
                download.setDownloadListener(this);
                download.setDownloadedBroadcastIntent(null);
            }

            boolean isDowloading = downloadService.isDowloading(zipPath);
            System.out.println("devlog isDownloading: " + isDowloading);
            // Only a new download is queued. If one is already running, only the progress view is
            // shown and the running transfer continues.
            if (!isDowloading) {
                // All three density variants save to the same local images.zip, which
                // onDownloadFinished unpacks and then deletes.
                String saveDestination = GLASSGAME_SAVE_PATH + "Level " + taskNumber + "/img/images" + EXT_ZIP;
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    if(serviceBound && downloadService!=null) {
                        downloadService.addDownload(zipPath, saveDestination, this);
                    }

                    // Swaps the pulsing play button for the progress view while the download runs.
                    // onDownloadFailed swaps them back.
                    progressLayout.setVisibility(View.VISIBLE);
                    playButton.clearAnimation();
                    playButton.setVisibility(View.GONE);
                } else {
                    // If network is not available, give Toast message to user
                    String message = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
                    }
                    toast.show();
                    // When offline, play stays visible and pulsing so the player can retry after
                    // reconnecting.
                    playButton.setEnabled(true);
                    progressLayout.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);

                    Animation pulseAnimation = AnimationUtils.loadAnimation(GlassGame.this, R.anim.pulse);
                    pulseAnimation.setDuration(500);
                    playButton.startAnimation(pulseAnimation);

                }
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                playButton.clearAnimation();
                playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the first image, then moves the start screen away. It loads image currentQuestion + 1,
     * preferring .png and falling back to .jpg, and sizes the image 100 dp wider than the screen.
     * It then slides startScreenLayout up with an anticipate bounce; only when that slide ends
     * does the game screen appear and startSession run.
     */
    protected void loadQuestionImage(){
        File folder = new File(getFilesDir() + GLASSGAME_SAVE_PATH + "Level " + taskNumber + "/img");
        File[] listOfFiles = folder.listFiles();

        if(listOfFiles != null && listOfFiles.length > 1){
            String imagePath = getFilesDir() + GLASSGAME_SAVE_PATH + "Level " + taskNumber + "/img/" + (currentQuestion + 1);
            File imageFile = new File(imagePath + ".png");
            if(imageFile.exists()){
                imagePath += ".png";
            } else{
                imagePath += ".jpg";
            }
            FileInputStream is = null;

            try {
                is = new FileInputStream(imagePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Bitmap bitmap = BitmapFactory.decodeStream(is);
            questionImage1.setImageBitmap(bitmap);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)questionImage1.getLayoutParams();
            // Being 100 dp wider than the screen leaves room for the option timer's 100 dp
            // leftward pan. Example: 360 dp at density 3 gives (360 + 100) × 3 = 1380 px.
            params.width = (int)((screenWidth + 100) * density);
            questionImage1.setLayoutParams(params);
        }

        // The slide distance is the layout's y minus 1.3 screen heights in px, which moves it
        // fully off the top. setFillAfter keeps it there until the end listener hides it.
        TranslateAnimation exitAnimation = new TranslateAnimation(0, 0, 0, (float)(startScreenLayout.getY() - screenHeight * density * 1.3));
        exitAnimation.setStartOffset(0);
        exitAnimation.setDuration(500);
        exitAnimation.setFillAfter(true);
        exitAnimation.setInterpolator(new AnticipateInterpolator());
        exitAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                startScreenLayout.clearAnimation();
                startScreenLayout.setVisibility(View.GONE);
                playButton.clearAnimation();
                gameScreenLayout.setVisibility(View.VISIBLE);
                startSession();
            }
        });
        startScreenLayout.startAnimation(exitAnimation);
    }


    /**
     * Restarts the level by launching a fresh GlassGame and finishing this one, so all fields
     * reset. Only mode 0 passes TASK_NUMBER; otherwise the new activity keeps its default task 1.
     */
    private void restartActivity(){
        Intent intent = new Intent(GlassGame.this, GlassGame.class);
        if(gameMode == 0){
            intent.putExtra("TASK_NUMBER", taskNumber);
        }
        GlassGame.this.startActivity(intent);
        GlassGame.this.finish();
        if (adUtility != null) {
            adUtility.showAd();
            adUtility = null;
        }
    }

    /**
     * Single path for every answer, whether tapped or timed out. Both panels are disabled first so
     * a second tap cannot score twice. Then the timers are paused and the choice is compared with
     * correctIndex.
     */
    private void checkAnswer(int selectedIndex){
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        savedElapsed = questionTimerAnim.mElapsedAtPause;
        questionTimerAnim.pause();
        // Any exception from pausing the option pan is ignored, so answer handling always
        // continues.
        try {
            optionTimerAnim.pause();
        } catch (Exception e){

        }

        if(correctIndex == selectedIndex){
            onCorrect(selectedIndex);
        } else{
            onIncorrect(selectedIndex);
        }
    }

    /**
     * Highlights the chosen panel, plays the correct sound and starts the tick feedback.
     * currentQuestion is increased here, so by the time the tips appear it already points at the
     * next question.
     */
    private void onCorrect(int selectedIndex){
        playCorrectSound();
        if(selectedIndex == 1){
            // Same RGB as the later fill in animateOptionPanels, but with alpha CC instead of 80,
            // so it is more opaque.
            option1Layout.setBackgroundColor(Color.parseColor("#CC49C9AF"));
        } else if(selectedIndex == 2){
            option2Layout.setBackgroundColor(Color.parseColor("#CC49C9AF"));
        }
        showCorrectFeedback();
        currentQuestion++;
        // Mode 0 adds the level's per-question coin value; other modes add 1, matching the value
        // given to coinsAnimation in onCreate.
        if(gameMode == 0){
            earnedCoins += getEquivalentCoins();
        } else{
            earnedCoins ++;
        }

    }

    /**
     * Mirror of onCorrect for a wrong pick. The per-question coin value is added to failedCoins in
     * every mode, and the end-screen percentages count it as missed.
     */
    private void onIncorrect(int selectedIndex){
        playIncorrectSound();
        failedCoins += getEquivalentCoins();
        // stop click on any box
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        if (selectedIndex == 1) {
            option1Layout.setBackgroundColor(Color.parseColor("#CCFE5C57"));
        } else if (selectedIndex == 2) {
            option2Layout.setBackgroundColor(Color.parseColor("#CCFE5C57"));
        }

        showIncorrectFeedback();

        currentQuestion++;
    }

    /**
     * Per-question coin value for this level, asked of CoinsUtility with the key pair "Lesson" and
     * the task number.
     */
    public int getEquivalentCoins(){

        return CoinsUtility.getEquivalentCoins(this, new String[]{"Lesson", String.valueOf(taskNumber)}, true);
    }

    /**
     * The getters from here down supply this game's running totals and homework flag through the
     * base activity's contract.
     */
    @Override
    public int getEarnedCoins(){
        return earnedCoins;
    }

    @Override
    public int getBonusCoins(){
        return bonusCoins;
    }

    @Override
    public int getFailedToEarnedCoins(){
        return failedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestEarnedCoins;
    }

    @Override
    public boolean isHomeWork() {
        return isHomework;
    }

    /**
     * Sets up the start screen only. It measures the screen, takes the task number from the intent
     * (default 1) and loads the best earlier score. It then binds the views, reads the homework
     * settings, shows the last score, loads sounds and wires the listeners. Nothing of the game
     * itself starts here; the play button drives the rest.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glass_game);

        handler = new Handler();

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics size = new DisplayMetrics();
        display.getMetrics(size);

        // density converts dp to px; the screen sizes stored below are in dp.
        density = getResources().getDisplayMetrics().density;
        screenHeight = ((float)size.heightPixels/density);
        screenWidth = ((float)size.widthPixels/density);

        DatabaseInterface di = new DatabaseInterface(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            taskNumber = extras.getInt("TASK_NUMBER", taskNumber);
        }
        // Read before the views are bound, because showLastScore and the end popup compare against
        // it.
        lastHighestEarnedCoins = di.getUserEarningCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.PRACTICE_GLASS_GAME, taskNumber);

        startScreenLayout = findViewById(R.id.startScreenLayout);
        playButton = findViewById(R.id.playButtonInStartPopup);
        gameScreenLayout = findViewById(R.id.gameScreenLayout);
        questionDisplayLayout = findViewById(R.id.questionDisplayScreen);
        option1Layout = findViewById(R.id.option1Layout);
        option2Layout = findViewById(R.id.option2Layout);
        option1Text = findViewById(R.id.option1);
        option2Text = findViewById(R.id.option2);
        option1Tip = findViewById(R.id.option1Tip);
        option2Tip = findViewById(R.id.option2Tip);

        questionImage1 = findViewById(R.id.questionImage1);
        questionImage2 = findViewById(R.id.questionImage2);
        startScoreText = findViewById(R.id.startScoreText);

        downloadScreen = findViewById(R.id.downloadScreen);
        progressLayout = findViewById(R.id.progress_layout);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setProgress(0);

        tickImage = findViewById(R.id.tickImage);
        nextOnTipLayout = findViewById(R.id.nextOnTip);
        nextOnTipImage = findViewById(R.id.nextOnTipImage);
        timerLayout = findViewById(R.id.timerLayout);
        pauseScreen = findViewById(R.id.pauseScreen);
        exitPopupLayout = findViewById(R.id.exitPopupLayout);
        dismissPopup = findViewById(R.id.dismis_popup);
        startAgainButton = findViewById(R.id.startAgainInQuitPopup);
        exitButton = findViewById(R.id.exitInQuitPopup);

        nextChallengeButton = findViewById(R.id.playNextChallenge);
        playAgainButton = findViewById(R.id.playAgainButton);
        endPopupText = findViewById(R.id.endpopupText);
        endPopupLayout = findViewById(R.id.endPopUpLayout);

        taskEndStrip = findViewById(R.id.taskEndBlueStrip);

        backToHomeworkButton = findViewById(R.id.backtoHomework);
        sadMonsterImage = findViewById(R.id.sadMonster);

        Typeface thinTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        Typeface boldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        playButton.setTypeface(thinTypeface);
        exitButton.setTypeface(boldTypeface);
        startAgainButton.setTypeface(boldTypeface);
        option1Text.setTypeface(thinTypeface);
        option2Text.setTypeface(thinTypeface);
        option1Tip.setTypeface(thinTypeface);
        option2Tip.setTypeface(thinTypeface);

        coinsAnimation = new CoinsAnimation(this, this);

        // The coin animation shows this value per correct answer: the level value in mode 0, and 1
        // otherwise.
        if(gameMode == 0) {
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        } else{
            coinsAnimation.updateEquivalentCoins(1);
        }

        /****************
         * Read Daily Homework Preference
         **************/
        try {
            // Homework is stored as a JSON object with an "HW" array. With the default "{}",
            // getJSONArray throws, the catch runs and the level is treated as plain practice. A
            // matching entry needs taskType "1" and the same taskNumber; its passingPercent and
            // taskCompleted values are then read.
            JSONObject dailyHomeworkJson = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray jsonArray = dailyHomeworkJson.getJSONArray("HW");
            for (int i = 0; i < jsonArray.length(); i++) {
                int type = Integer.valueOf(jsonArray.getJSONObject(i).getString("taskType"));
                if (type == 1 && (taskNumber == jsonArray.getJSONObject(i).getInt("taskNumber"))) {
                    passingPercent = Integer.valueOf(jsonArray.getJSONObject(i).getString("passingPercent"));
                    isHomework = true;
                    homeworkCompleted = jsonArray.getJSONObject(i).getBoolean("taskCompleted");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The play button pulses with a 500 ms cycle until it is pressed.
        Animation pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);
        pulseAnimation.setDuration(500);
        playButton.startAnimation(pulseAnimation);

        checkSoundPreferences();
        // The last score is shown only in mode 0, since other modes count coins differently.
        if(gameMode == 0) {
            showLastScore();
        }
        System.out.println("devlog density: " + density);
        loadSounds();
        setupClickListeners();

        /*************
         * Send GameScreen Show Details
         ************/
        try {
            CAAnalyticsUtility.sendScreenName(this, "GlassGame" + " - " + taskNumber + " - " +
                    Defaults.getInstance(this).fromLanguage);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * True only when the device reports both a permanent menu key and a back key.
     */
    public boolean checkNavigationBar() {
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return hasMenuKey && hasBackKey;
    }

    /**
     * Toggles the exit popup. Opening it pauses both timers and closing it resumes them.
     * questionTimerAnim is null-checked, while optionTimerAnim relies on the empty catch, so the
     * toggle works before any timer exists.
     */
    @Override
    public void onBackPressed(){
        if(exitPopupLayout.getVisibility() == View.VISIBLE){
            exitPopupLayout.setVisibility(View.GONE);
            if(questionTimerAnim != null){
                try {
                    questionTimerAnim.resume();
                } catch (Exception e){

                }
            }
            try {
                optionTimerAnim.resume();
            } catch (Exception e){

            }
        } else{
            exitPopupLayout.setVisibility(View.VISIBLE);
            if(questionTimerAnim != null){
                try {
                    questionTimerAnim.pause();
                } catch (Exception e){

                }
            }
            try {
                optionTimerAnim.pause();
            } catch (Exception e){

            }
        }
    }

    /**
     * Saves the earned coins and plays the trumpet when they beat the best earlier score. It then
     * writes the coins line and the feedback line into the end popup text. The feedback is
     * computed against the earlier best, not the newly saved one.
     */
    public void checkScoreToUpdate() {
        int lastHighestScore = getLastHighestScore();
        if (earnedCoins > lastHighestScore) {
            updateScore(earnedCoins);
            playTrumpetSound();
        }

        // The coins line and the feedback line are joined with a newline into one text view.
        String coinsEarned = String.format(Locale.US, getString(R.string.coins_won), earnedCoins);
        String coinsFeedback = getScoreFeedback(earnedCoins, failedCoins, lastHighestScore);
        endPopupText.setText(coinsEarned + "\n" +  coinsFeedback);
    }

    public int getLastHighestScore() {
        return lastHighestEarnedCoins;
    }

    /**
     * Picks feedback text by comparing with the earlier best. A best of -1 means first play: the
     * percent of coins over coins plus missed picks one of three bands (below 30, 30 to 89, 90 and
     * above). Example: 6 earned and 4 missed gives 60, the middle band. Equal to the best gives
     * the max string when nothing was missed, otherwise the equal string. Higher shows the gain
     * over the best, and lower shows a fixed string.
     */
    public String getScoreFeedback(int coins, int failedToEarnedCoins, int lastHighestCoins) {
        String feedbackText = "";
        if (coins >= lastHighestCoins) {
            if (lastHighestCoins == -1) {
                int totalCoins = coins + failedToEarnedCoins;
                // A total of 0 divides by 1 instead, giving 0 percent.
                int percent = coins * 100 / (totalCoins == 0 ? 1 : totalCoins);
                String text = (percent < 30 ? getString(R.string.coins_first_score_0_to_29) : (percent < 90 ? getString(R.string.coins_first_score_30_to_89) : getString(R.string.coins_first_score_90_to_100)));
                feedbackText = String.format(Locale.US, text, coins);
            } else if (coins == lastHighestCoins) {
                int totalCoins = coins + failedToEarnedCoins;
                feedbackText = (coins == totalCoins ? getString(R.string.coins_scored_equal_max) : String.format(Locale.US, getString(R.string.coins_scored_equal), coins));
            } else {
                feedbackText = String.format(Locale.US, getString(R.string.coins_scored_higher), lastHighestCoins, coins + failedToEarnedCoins, coins - lastHighestCoins);
            }
        } else {
            feedbackText = getString(R.string.coins_scored_lower);
        }

        return feedbackText;
    }

    /**
     * Start-screen summary. The question count is capped at 10 and multiplied by the per-question
     * value to give the level total, and the stored best is capped at that total. Example: 5 coins
     * each with 10 questions and a best of 30 gives a total of 50, shown with 30 and the 20 still
     * to win. A best of -1 or below shows the no-score text, and a best at the cap shows the max
     * text.
     */
    private void showLastScore(){
        int totalQuestion = questionCount;
        if(totalQuestion > 10){
            totalQuestion = 10;
        }
        int perQuestionCoins = getEquivalentCoins();
        int lastHighestCoins = getLastHighestEarnedCoins();
        int totalCoins = totalQuestion * perQuestionCoins;
        int lastScoreCoins = Math.min(totalCoins, lastHighestCoins);

        String displayText = "";
        if (lastScoreCoins <= -1) {
            String text = getString(R.string.coins_game_last_score_0);
            displayText = String.format(Locale.US, text, totalCoins);
        } else if (lastScoreCoins == totalCoins) {
            String text = getString(R.string.coins_game_last_score_max);
            displayText = String.format(Locale.US, text, totalCoins);
        } else {
            String text = getString(R.string.coins_game_last_score_any);
            displayText = String.format(Locale.US, text, totalCoins, lastScoreCoins, (totalCoins - lastScoreCoins));
        }

        startScoreText.setVisibility(View.VISIBLE);
        startScoreText.setText(displayText);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only a playing background track is stopped and released. A paused one keeps its player.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.stop();
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }

    /**
     * Releases the effect player and the coin animation, and removes the "Game" and "Lesson"
     * crash-report keys before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        coinsAnimation.onDestroy();
        ACRA.getErrorReporter().removeCustomData("Game");
        ACRA.getErrorReporter().removeCustomData("Lesson");
        super.onDestroy();
    }

    /**
     * Starts the download service, as a foreground service when CAUtility.isOreo is true, and
     * binds to it. Binding is asynchronous: downloadService stays null until onServiceConnected
     * runs, and loadQuestionImages checks for that.
     */
    @Override
    public void onStart() {
        super.onStart();
        Intent openDownloadServiceIntent = new Intent(this, CADownloadService.class);
        if(CAUtility.isOreo()) {
            startForegroundService(openDownloadServiceIntent);
        } else {
            startService(openDownloadServiceIntent);
        }
        bindService(openDownloadServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Stores the service only when the binder is the download service's own binder type. A
     * disconnect clears both fields, so later checks see the service as unbound.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof CADownloadService.ServiceBinder) {
                CADownloadService.ServiceBinder serviceBinder = (CADownloadService.ServiceBinder) service;
                downloadService = serviceBinder.getService();
                serviceBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
            serviceBound = false;
        }
    };

    /**
     * Builds one reminder toast from the sound settings that are off. It holds the background
     * line, the text-to-speech line, or both separated by a newline, followed by a shared closing
     * line. No toast appears when both settings are on.
     */
    private void checkSoundPreferences() {
        String delimeter = "";
        boolean bgSoundOn = Preferences.get(this, "IS_BG_SOUND_ON", true);
        if (!bgSoundOn) {
            delimeter = delimeter + getString(R.string.setting_sound_bg_sound_turned_off_toast_reminder);
        }

        boolean ttsSoundOn = Preferences.get(this, "IS_TTS_SOUND_ON", true);
        if (!ttsSoundOn) {
            if (delimeter.equalsIgnoreCase("")) {
                delimeter = delimeter + getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            } else {
                delimeter = delimeter + "\n" + getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            }
        }

        // Delimeter not set means both sound preferences are on.
        if (!delimeter.equalsIgnoreCase("")) {
            delimeter = delimeter + "\n" + getString(R.string.setting_sound_common_turned_off_toast_reminder);

            // Show toast to user
            Toast toast = Toast.makeText(getApplicationContext(), delimeter, Toast.LENGTH_LONG);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        }

        // soundOn follows only the background setting, and every effect sound checks it.
        soundOn = bgSoundOn;
    }

    /**
     * Load sounds required for this activity.
     */
    private void loadSounds() {
        // Loads the four effect clips and keeps their ids by name, so the play methods can look
        // them up.
        soundPlayer = new CASoundPlayer(this, 4);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("biscuit_eating", soundPlayer.load(R.raw.biscuit_eating, 1));

    }

    /**
     * Each effect plays only while soundOn is set. A wrong answer plays quiz_wrong, a correct one
     * biscuit_eating, and a new best the trumpet.
     */
    public void playIncorrectSound() {
        if (soundOn) {
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
        }
    }

    public void playCorrectSound() {
        if (soundOn) {
            soundPlayer.play(soundIds.getInt("biscuit_eating"));
        }
    }

    public void playTrumpetSound() {
        if (soundOn) {
            soundPlayer.play(soundIds.getInt("trumpet"));
        }
    }

    /**
     * Sizes both question images to the screen width plus 100 dp and starts the endless pulse on
     * the next-arrow image, then wires every button. If the level's images are already on disk,
     * question 1's image is loaded into questionImage1 now. The empty listeners at the end consume
     * taps on the download screen, exit popup and start screen, so those taps do not reach the
     * views below.
     */
    private void setupClickListeners(){
        File folder = new File(getFilesDir() + GLASSGAME_SAVE_PATH + "Level " + taskNumber + "/img");
        File[] listOfFiles = folder.listFiles();

        if(listOfFiles != null && listOfFiles.length > 1) {
            String imagePath = getFilesDir() + GLASSGAME_SAVE_PATH + "Level " + taskNumber + "/img/" + (currentQuestion + 1);
            File imageFile = new File(imagePath + ".png");
            if (imageFile.exists()) {
                imagePath += ".png";
            } else {
                imagePath += ".jpg";
            }
            FileInputStream is = null;

            try {
                is = new FileInputStream(imagePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Bitmap bitmap = BitmapFactory.decodeStream(is);
            questionImage1.setImageBitmap(bitmap);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)questionImage1.getLayoutParams();
            params.width = (int)((screenWidth + 100) * density);
            questionImage1.setLayoutParams(params);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)questionImage1.getLayoutParams();
        params.width = (int)((screenWidth + 100) * density);
        questionImage1.setLayoutParams(params);

        params = (FrameLayout.LayoutParams)questionImage2.getLayoutParams();
        params.width = (int)((screenWidth + 100) * density);
        questionImage2.setLayoutParams(params);
        animateContinueButton(nextOnTipImage);

        // Each tap reruns the whole folder check and download decision in loadQuestionImages.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuestionImages();
            }
        });
        option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(1);
            }
        });
        option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });
        dismissPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopupLayout.setVisibility(View.GONE);
                if(questionTimerAnim != null){
                    try {
                        questionTimerAnim.resume();
                    } catch (Exception e){

                    }
                }
                try {
                    optionTimerAnim.resume();
                } catch (Exception e){

                }
            }
        });
        startAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                restartActivity();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adUtility != null) {
                    adUtility.showAd();
                    adUtility = null;
                }

                GlassGame.this.finish();
                GlassGame.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);

            }
        });
        // The next button clears the answered question; animateOptionsOut then calls showQuestion.
        nextOnTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOptionsOut();
            }
        });
        // Tapping a question image pauses the game, and tapping the pause overlay resumes it.
        questionImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseTimers();
            }
        });
        questionImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseTimers();
            }
        });
        pauseScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeTimers();
            }
        });
        downloadScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        exitPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        startScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Pauses the timer bar and the image pan and shows the pause overlay. It is ignored while the
     * next button is visible, because the timers are already stopped between questions by
     * checkAnswer.
     */
    private void pauseTimers(){
        if(nextOnTipLayout.getVisibility() == View.VISIBLE){
            return;
        }
        questionTimerAnim.pause();
        pauseScreen.setVisibility(View.VISIBLE);
        try {
            optionTimerAnim.pause();
        } catch (Exception e){

        }
    }

    /**
     * Reverse of pauseTimers, with the same guard so the overlay cannot restart the timers between
     * questions.
     */
    private void resumeTimers(){
        if(nextOnTipLayout.getVisibility() == View.VISIBLE){
            return;
        }
        questionTimerAnim.resume();
        pauseScreen.setVisibility(View.GONE);
        try {
            optionTimerAnim.resume();
        } catch (Exception e){

        }
    }

    /**
     * Clears the answered question. After a 300 ms wait, option 1 slides left and option 2 right
     * by half of (screen width − 16 dp), while the next button drops 50 dp and hides. Only option
     * 1's end listener moves on: it hides the panel and, 50 ms later, calls showQuestion.
     */
    private void animateOptionsOut(){
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -(screenWidth - 16) * density / 2, 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setStartOffset(300);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new AnticipateInterpolator());
        translateAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                option1Layout.setVisibility(View.GONE);
                // Timer runs on its own thread, so the work is posted back with runOnUiThread
                // before any view is touched.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showQuestion();
                            }
                        });
                    }
                }, 50);
            }
        });
        option1Layout.startAnimation(translateAnimation);

        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, (screenWidth - 16) * density / 2, 0, 0);
        translateAnimation2.setDuration(300);
        translateAnimation2.setStartOffset(300);
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setInterpolator(new AnticipateInterpolator());
        translateAnimation2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                option2Layout.setVisibility(View.GONE);
            }
        });
        option2Layout.startAnimation(translateAnimation2);

        TranslateAnimation nextAnimation = new TranslateAnimation(0, 0, 0, density * 50);
        nextAnimation.setDuration(300);
        nextAnimation.setFillAfter(true);
        nextAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                nextOnTipLayout.clearAnimation();
                nextOnTipLayout.setVisibility(View.GONE);
            }
        });
        nextOnTipLayout.startAnimation(nextAnimation);
    }

    /**
     * Ends the game in stages. Mode 0 first records completion and score. The end strip then drops
     * in from above the screen with an overshoot; when it lands, its height is kept, and after 1 s
     * it grows to full screen height in 300 ms. The strip is then hidden and the coin table and
     * popup buttons appear, at once for practice or after another 1 s for homework.
     */
    @Override
    public void showEndPopup(){
        sendGlassGameCompletedEvent();
        if (gameMode == 0) {
            saveTaskCompletion();
            checkScoreToUpdate();
        }
        if(endBarHeight > 0) {
            taskEndStrip.getLayoutParams().height = (int) endBarHeight;
            taskEndStrip.requestLayout();
        }
        // The starting offset is the strip's y minus one screen height in px, so it begins fully
        // above the view and settles at its layout position.
        TranslateAnimation translateAnim = new TranslateAnimation(0, 0, taskEndStrip.getY() - (screenHeight * density), 0);
        translateAnim.setStartOffset(0);
        translateAnim.setDuration(300);
        translateAnim.setFillAfter(true);
        translateAnim.setInterpolator(new OvershootInterpolator());
        taskEndStrip.startAnimation(translateAnim);
        taskEndStrip.setVisibility(View.VISIBLE);

        // The listener is attached right after startAnimation, in the same UI-thread pass and
        // before the first frame, so its callbacks still fire.
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coinsAnimation.playTransitionSound();
                // Remembered so that a later call to this method starts from the landed height.
                endBarHeight = taskEndStrip.getHeight();
                ValueAnimator valueAnimator = ValueAnimator.ofInt(taskEndStrip.getHeight(), (int)(screenHeight * density));
                valueAnimator.setDuration(300);
                valueAnimator.setStartDelay(1000);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        taskEndStrip.getLayoutParams().height = value;
                        taskEndStrip.requestLayout();
                    }
                });

                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // These locals shadow the fields. totalTaskCoins is every coin the
                        // questions were worth, whether earned or missed.
                        int earnedCoins = getEarnedCoins();
                        int failedCoins = getFailedToEarnedCoins();
                        int totalTaskCoins = earnedCoins + failedCoins;
                        if (isHomework) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    taskEndStrip.clearAnimation();
                                    taskEndStrip.setVisibility(View.GONE);
                                    if(gameMode == 0) {
                                        coinsAnimation.showCoinStack(0);
                                        coinsAnimation.showEndScoreTable();
                                    } else {
                                        sadMonsterImage.setImageResource(R.drawable.jelly_monster_2);
                                        sadMonsterImage.setVisibility(View.VISIBLE);
                                        RelativeLayout coinsLayout = findViewById(R.id.coinStackNewScreen);
                                        coinsLayout.setVisibility(View.GONE);
                                        endPopupText.setText(getString(R.string.sangriaWinMessage));
                                    }
                                    coinsAnimation.showEndPopUpText(endPopupText);

                                    coinsAnimation.showEndPopUpBackToHomeWorkButton(backToHomeworkButton);

                                    // Pass rate in percent, using integer division. Example: 35
                                    // earned of 50 gives 70, which passes a passingPercent of 60
                                    // and fails one of 75. A fail shows play again and a fail
                                    // message. A pass shows the homework message, plus the bonus
                                    // row when the entry was not already completed.
                                    int score = (earnedCoins * 100) / totalTaskCoins;
                                    if (score < passingPercent) {
                                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                                        endPopupText.setText("You didn't pass the homework");
                                    } else {
                                        if (!homeworkCompleted) {
                                            View bonusView = findViewById(R.id.bonusTableRow);
                                            bonusView.setVisibility(View.VISIBLE);
                                            TextView bonusText = findViewById(R.id.bonus_score);
                                            bonusText.setText(bonusCoins + " Coins");
                                        }
                                        endPopupText.setText(String.format(Locale.US, getResources().getString(R.string.coins_home_work), coinsAnimation.improvedScoreWithBonus));
                                    }
                                    endPopupLayout.setVisibility(View.VISIBLE);
                                }
                            }, 1000);
                        } else {
                            taskEndStrip.clearAnimation();
                            taskEndStrip.setVisibility(View.GONE);
                            if(gameMode == 0) {
                                coinsAnimation.showCoinStack(0);
                                coinsAnimation.showEndScoreTable();
                            } else {
                                sadMonsterImage.setImageResource(R.drawable.jelly_monster_2);
                                sadMonsterImage.setVisibility(View.VISIBLE);
                                RelativeLayout coinsLayout = findViewById(R.id.coinStackNewScreen);
                                coinsLayout.setVisibility(View.GONE);
                                endPopupText.setText(getString(R.string.sangriaWinMessage));
                            }
                            coinsAnimation.showEndPopUpText(endPopupText);

                            // The practice end shows next challenge and play again. The homework
                            // end instead shows back to homework, with play again only on a fail.
                            coinsAnimation.showEndPopUpNextChallengeButton(nextChallengeButton);
                            coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                            endPopupLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                valueAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Both buttons are disabled before the popup appears.
        playAgainButton.setEnabled(false);
        nextChallengeButton.setEnabled(false);

        backToHomeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a tracking event, shows the pending ad once, then closes the activity.
                CAMixPanel.track("Main Screen: HomeWork Tab", "", "");

                if (adUtility != null) {
                    adUtility.showAd();
                    adUtility = null;
                }
                GlassGame.this.finish();
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartActivity();
            }
        });

        nextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNextChallenge();
            }
        });

    }

    /**
     * Logs the start event, then shows question 0.
     */
    private void startSession(){
        sendGlassGameStartedEvent();
        showQuestion();
    }

    /**
     * Swaps in the next question image after 500 ms. Image 1 gets a left margin matching how far
     * its pan had gone, then slides up out of view while image 2, holding the new bitmap from
     * showQuestion, slides up from below. The timer bar restarts at the same moment. When image 2
     * lands, its bitmap is copied into image 1, the margin is reset to 0, image 2 is hidden and a
     * new 100 dp pan starts on image 1.
     */
    private void scheduleQuestionTimer(){
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)questionImage1.getLayoutParams();
                        // The margin mirrors the −100·density pan scaled by the elapsed fraction,
                        // plus a shift of (0.80 − fraction) × 40 px. Example: elapsed 5000 of
                        // 10000 at density 2 gives diff 0.5 and addition −100, so the margin is
                        // −100 + 12 = −88.
                        float diff = (float)questionTimerAnim.mElapsedAtPause / timerDuration;
                        int addition = -(int)(questionTimerAnim.mElapsedAtPause * 100L * density / timerDuration);
                        params.leftMargin = addition + (int)((0.80 - diff) * 40);
                        questionImage1.setLayoutParams(params);

                        startQuestionTimer();

                        TranslateAnimation exitAnimation = new TranslateAnimation(0, 0, 0, -(screenHeight * density));
                        exitAnimation.setDuration(500);
                        exitAnimation.setFillAfter(true);
                        questionImage1.startAnimation(exitAnimation);

                        questionImage1.setVisibility(View.VISIBLE);

                        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, screenHeight * density, 0);
                        translateAnimation.setDuration(500);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setAnimationListener(new CAAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Relies on showQuestion having set a decoded bitmap on
                                // questionImage2 for every question after the first.
                                BitmapDrawable drawable = (BitmapDrawable) questionImage2.getDrawable();
                                Bitmap bitmap = drawable.getBitmap();
                                questionImage1.setImageBitmap(bitmap);
                                questionImage1.clearAnimation();
                                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) questionImage1.getLayoutParams();
                                frameParams.leftMargin = 0;
                                questionImage1.setLayoutParams(frameParams);
                                questionImage2.setVisibility(View.GONE);
                                questionImage1.clearAnimation();
                                questionImage1.setAnimation(null);
                                questionImage2.clearAnimation();
                                questionImage2.setAnimation(null);

                                // Same pan as the first question's, but with no start offset,
                                // since the slide has already taken 500 ms.
                                optionTimerAnim = new TranslateAnim(0, -(int)(100 * density), 0, 0);
                                optionTimerAnim.setDuration(timerDuration);
                                optionTimerAnim.setFillAfter(true);
                                questionImage1.startAnimation(optionTimerAnim);
                            }
                        });
                        questionImage2.startAnimation(translateAnimation);

                        questionImage2.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 500);
    }

    /**
     * Restarts the continue animation from its own end listener, so the arrow pulses for the
     * activity's whole lifetime with a 50 ms gap each cycle.
     */
    private void animateContinueButton(final ImageView target){

        Animation continueAnimation = AnimationUtils.loadAnimation(this, R.anim.continue_button);
        continueAnimation.setStartOffset(50);

        continueAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animateContinueButton(target);
            }
        });
        target.startAnimation(continueAnimation);
    }

    /**
     * Fades the tick in over 400 ms. After 200 ms more, one animation set shrinks it to a quarter,
     * fades it out and moves it up half a screen. When that ends, the tick is hidden and the
     * panels reveal the answer.
     */
    private void showCorrectFeedback(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setStartOffset(200);
                animationSet.setDuration(500);
                animationSet.setFillAfter(true);

                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.25f, 1, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);

                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                animationSet.addAnimation(alphaAnimation);

                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -(screenHeight  * density) / 2);
                animationSet.addAnimation(translateAnimation);

                animationSet.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        tickImage.setVisibility(View.GONE);
                        animateOptionPanels();
                    }
                });
                tickImage.startAnimation(animationSet);
            }
        });
        tickImage.setImageResource(R.drawable.tick);
        tickImage.setColorFilter(ContextCompat.getColor(GlassGame.this, R.color.ca_green));
        tickImage.setVisibility(View.VISIBLE);
        tickImage.startAnimation(alphaAnimation);
    }

    /**
     * Same sequence as showCorrectFeedback, using the cross drawable and its own tint; both end in
     * animateOptionPanels.
     */
    private void showIncorrectFeedback(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setStartOffset(200);
                animationSet.setDuration(500);
                animationSet.setFillAfter(true);

                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.25f, 1, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);

                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                animationSet.addAnimation(alphaAnimation);

                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -(screenHeight  * density) / 2);
                animationSet.addAnimation(translateAnimation);

                animationSet.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        tickImage.setVisibility(View.GONE);
                        animateOptionPanels();
                    }
                });
                tickImage.startAnimation(animationSet);
            }
        });
        tickImage.setImageResource(R.drawable.cross);
        tickImage.setColorFilter(ContextCompat.getColor(GlassGame.this, R.color.ca_red));
        tickImage.setVisibility(View.VISIBLE);
        tickImage.startAnimation(alphaAnimation);
    }

    /**
     * Reveals the answer. The correct panel takes onCorrect's fill and the other panel
     * onIncorrect's, both at alpha 80. Each panel grows to the screen height minus 66 dp while its
     * top margin shrinks in step, then widens to half of (screen width − 16 dp). Only option 1's
     * chain then shows both tips and slides the next button up.
     */
    private void animateOptionPanels(){
        if(correctIndex == 1){
            option1Layout.setBackgroundColor(Color.parseColor("#8049C9AF"));
            option2Layout.setBackgroundColor(Color.parseColor("#80FE5C57"));
        } else{
            option2Layout.setBackgroundColor(Color.parseColor("#8049C9AF"));
            option1Layout.setBackgroundColor(Color.parseColor("#80FE5C57"));
        }
        // Example: a 640 dp tall screen at density 2 gives (640 − 66) × 2 = 1148 px.
        final int finalHeight = (int)((screenHeight - 50 - 16) * density);
        final int initialOption1Height = option1Layout.getHeight();
        final int initialOption1Top = option1Layout.getTop();
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(initialOption1Height, finalHeight);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer)animation.getAnimatedValue();
                RelativeLayout.LayoutParams option1LayoutParams = (RelativeLayout.LayoutParams)option1Layout.getLayoutParams();
                // The top margin falls linearly from the starting top to 0 as the height reaches
                // finalHeight. Example: a top of 400 with heights going 100 → 1000 gives 400 − 0.5
                // × 400 = 200 at height 550.
                option1LayoutParams.topMargin = (int)(initialOption1Top - (((float)val - initialOption1Height)/(finalHeight - initialOption1Height) * initialOption1Top));
                option1LayoutParams.height = (int) (val);
                option1Layout.setLayoutParams(option1LayoutParams);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final ValueAnimator valueAnimator2 = ValueAnimator.ofInt(option1Layout.getWidth(), (int) ((screenWidth - 16) * density/2));
                valueAnimator2.setDuration(300);
                valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = option1Layout.getLayoutParams();
                        layoutParams.width = val;
                        option1Layout.requestLayout();
                    }
                });
                valueAnimator2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // correctTip goes under the panel that matches correctIndex, and
                        // incorrectTip under the other.
                        if (correctIndex == 1) {
                            option1Tip.setText(correctTip);
                            option2Tip.setText(incorrectTip);
                        } else {
                            option1Tip.setText(incorrectTip);
                            option2Tip.setText(correctTip);
                        }
                        option1Tip.setVisibility(View.VISIBLE);
                        option2Tip.setVisibility(View.VISIBLE);

                        // The next button rises 50 dp, 500 ms after the tips appear.
                        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, density * 50, 0);
                        translateAnimation.setDuration(300);
                        translateAnimation.setStartOffset(500);
                        translateAnimation.setFillAfter(true);
                        nextOnTipLayout.startAnimation(translateAnimation);
                        nextOnTipLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                valueAnimator2.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();

        final int initialOption2Height = option2Layout.getHeight();
        final int initialOption2Top = option2Layout.getTop();
        final ValueAnimator valueAnimatorOption2 = ValueAnimator.ofInt(option2Layout.getHeight(), finalHeight);
        valueAnimatorOption2.setDuration(300);
        valueAnimatorOption2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer)animation.getAnimatedValue();
                RelativeLayout.LayoutParams option2LayoutParams = (RelativeLayout.LayoutParams)option2Layout.getLayoutParams();
                option2LayoutParams.topMargin = (int)(initialOption2Top - (((float)val - initialOption2Height)/(finalHeight - initialOption2Height) * initialOption1Top));
                option2LayoutParams.height = (int) (val);
                option2Layout.setLayoutParams(option2LayoutParams);
            }
        });
        valueAnimatorOption2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final ValueAnimator valueAnimator2 = ValueAnimator.ofInt(option2Layout.getWidth(), (int) ((screenWidth - 16) * density/2));
                valueAnimator2.setDuration(300);
                valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer)animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = option2Layout.getLayoutParams();
                        layoutParams.width = val;
                        option2Layout.requestLayout();
                    }
                });

                valueAnimator2.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimatorOption2.start();
    }

    /**
     * Shows question currentQuestion, or ends the game once currentQuestion equals questionCount.
     * The image file number is currentQuestion + 1, trying .png first and then .jpg. The first
     * question's bitmap goes straight into image 1 and its pan starts after 500 ms; later bitmaps
     * go into image 2, and scheduleQuestionTimer slides them in.
     */
    private void showQuestion(){
        String imagePath = getFilesDir() + GLASSGAME_SAVE_PATH + "Level " + taskNumber + "/img/" + (currentQuestion + 1);
        File imageFile = new File(imagePath + ".png");
        if(imageFile.exists()){
            imagePath += ".png";
        } else{
            imagePath += ".jpg";
        }
        if(currentQuestion < questionCount) {
            FileInputStream is = null;

            try {
                is = new FileInputStream(imagePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Bitmap bitmap = BitmapFactory.decodeStream(is);
            String option1 = "";
            String option2 = "";
            if(currentQuestion == 0) {
                questionImage1.setImageBitmap(bitmap);
            } else{
                questionImage2.setImageBitmap(bitmap);
            }

            // Reading stops at the first missing field. Options left unread show as empty text,
            // while correctIndex and the tips keep the previous question's values.
            try {
                option1 = questions.getJSONObject(currentQuestion).getString("option1");
                option2 = questions.getJSONObject(currentQuestion).getString("option2");
                correctIndex = questions.getJSONObject(currentQuestion).getInt("correctIndex");
                correctTip = questions.getJSONObject(currentQuestion).getString("correctTip");
                incorrectTip = questions.getJSONObject(currentQuestion).getString("incorrectTip");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            option1Text.setText(option1);
            option2Text.setText(option2);
            option1Tip.setVisibility(View.GONE);
            option2Tip.setVisibility(View.GONE);
            // Both panels return to the neutral translucent fill before the new answer is
            // revealed.
            option1Layout.setBackgroundColor(Color.parseColor("#80000000"));
            option2Layout.setBackgroundColor(Color.parseColor("#80000000"));

            // Undoes the size set by animateOptionPanels, so the panels fit their text again.
            ViewGroup.LayoutParams layoutParams1 = option1Layout.getLayoutParams();
            layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            option1Layout.setLayoutParams(layoutParams1);

            ViewGroup.LayoutParams layoutParams2 = option2Layout.getLayoutParams();
            layoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            option2Layout.setLayoutParams(layoutParams2);


            // Re-enabled here after checkAnswer disabled them for the previous answer.
            option1Layout.setEnabled(true);
            option2Layout.setEnabled(true);


            animateOptionsIn();
            if(currentQuestion > 0) {
                scheduleQuestionTimer();
            } else{
                optionTimerAnim = new TranslateAnim(0, -(int)(100 * density), 0, 0);
                optionTimerAnim.setDuration(timerDuration);
                optionTimerAnim.setStartOffset(500);
                optionTimerAnim.setFillAfter(true);
                questionImage1.startAnimation(optionTimerAnim);
                startQuestionTimer();
            }
        } else{
            endGame();
        }
    }

    /**
     * Runs the timer bar: timerLayout slides from one screen width to the left into place over
     * timerDuration. Reaching the end triggers runClickCorrectOptionAction.
     */
    private void startQuestionTimer(){
        questionTimerAnim = new TranslateAnim(-screenWidth * density, 0, 0, 0);
        questionTimerAnim.setDuration(timerDuration);
        questionTimerAnim.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                runClickCorrectOptionAction();
            }
        });
        timerLayout.startAnimation(questionTimerAnim);
    }

    /**
     * Hides both panels, then 100 ms later centers them vertically using their measured height.
     * Example: a 1920 px screen and a 200 px panel give a top margin of 960 − 100 = 860. After 1 s
     * they slide in from the left and right by half of (screen width − 16 dp), with an overshoot.
     */
    private void animateOptionsIn(){
        option1Layout.setVisibility(View.INVISIBLE);
        option2Layout.setVisibility(View.INVISIBLE);

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams option1LayoutParams = (RelativeLayout.LayoutParams)option1Layout.getLayoutParams();
                        option1LayoutParams.topMargin = (int)((screenHeight * density / 2) - (option1Layout.getHeight()/2));
                        option1Layout.setLayoutParams(option1LayoutParams);

                        RelativeLayout.LayoutParams option2LayoutParams = (RelativeLayout.LayoutParams)option2Layout.getLayoutParams();
                        option2LayoutParams.topMargin = (int)((screenHeight * density / 2) - (option2Layout.getHeight()/2));
                        option2Layout.setLayoutParams(option2LayoutParams);
                    }
                });

            }
        }, 100);

        TranslateAnimation translateAnimation = new TranslateAnimation(-((screenWidth - 16) * density/2), 0, 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setStartOffset(1000);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new OvershootInterpolator());

        option1Layout.startAnimation(translateAnimation);
        option1Layout.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation2 = new TranslateAnimation(((screenWidth - 16) * density/2), 0, 0, 0);
        translateAnimation2.setDuration(300);
        translateAnimation2.setStartOffset(1000);
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setInterpolator(new OvershootInterpolator());

        option2Layout.startAnimation(translateAnimation2);
        option2Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the player on first use and, when it is not playing, loads the looping ambience from
     * assets, prepares it synchronously and starts it. Any exception is swallowed and printed only
     * in debug mode.
     */
    public void startBackgroundSound() {
        try {
            if (backgroundPlayer == null) {
                backgroundPlayer = new MediaPlayer();
            }
            if (!backgroundPlayer.isPlaying()) {
                AssetFileDescriptor assetFileDescriptor = null;
                assetFileDescriptor = getAssets().openFd("sound/bumble_ambience.mp3");
                backgroundPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                backgroundPlayer.prepare();
                backgroundPlayer.start();
                backgroundPlayer.setLooping(true);
                assetFileDescriptor.close();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Pauses but keeps the player; release happens only in onPause, and only while the track is
     * playing.
     */
    public void stopBackgroundSound() {
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }
    }

    /**
     * Shows the end popup first, then pauses the background sound, ignoring any failure.
     */
    private void endGame(){
        showEndPopup();
        try {
            stopBackgroundSound();
        } catch (Exception e){

        }
    }

    /**
     * Goes through onBackPressed, which opens the exit popup, or closes it if it is already
     * visible.
     */
    public void playNextChallenge() {
        onBackPressed();
    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {
        TextView progressText = findViewById(R.id.progressText);
        progressText.setText(progress + "% Downloaded");
        progressBar.setProgress(Math.round(progress));
    }

    /**
     * Unpacks images.zip into the level's img folder, deletes the zip so only the images remain,
     * and starts the game through loadQuestionImage.
     */
    @Override
    public void onDownloadFinished(CADownload download) {
        downloadScreen.setVisibility(View.GONE);
        String zipPath = getFilesDir() + GLASSGAME_SAVE_PATH + "Level " + taskNumber + "/img/images" + EXT_ZIP;
        String unzippedFolder = getFilesDir() + GLASSGAME_SAVE_PATH + "Level " + taskNumber + "/img/";
        FileUnzipper fileUnzipper = new FileUnzipper(zipPath, unzippedFolder, false);
        fileUnzipper.unzip();
        File zipFile = new File(getFilesDir() + GLASSGAME_SAVE_PATH + "Level " + taskNumber + "/img/images" + EXT_ZIP);
        if(zipFile.exists()){
            zipFile.delete();
        }

        loadQuestionImage();
    }

    @Override
    public void onDownloadStarted() {

    }

    /**
     * Restores the pulsing play button so the player can try again.
     */
    @Override
    public void onDownloadFailed(Throwable throwable) {
        playButton.setEnabled(true);
        progressLayout.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        Animation pulseAnimation = AnimationUtils.loadAnimation(GlassGame.this, R.anim.pulse);
        pulseAnimation.setDuration(500);
        playButton.startAnimation(pulseAnimation);
    }

    /**
     * Writes the new best unless gameMode is 1.
     */
    public void updateScore(int coins) {
        String userId = UserEarning.getUserId(this);
        DatabaseInterface di = new DatabaseInterface(this);
        if(gameMode != 1) {
            di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_GLASS_GAME, taskNumber, coins);
        }
    }

    /**
     * Both analytics events send the task number plus the stored user email and first name, as a
     * query-style label.
     */
    public void sendGlassGameStartedEvent() {
        CAAnalyticsUtility.sendEvent("Games", "GlassGame started",
                "number=" + taskNumber
                        + "&mail=" + Preferences.get(getApplicationContext(), "USER_EMAIL", "")
                        + "&name=" + Preferences.get(getApplicationContext(), "USER_FIRSTNAME", ""));
    }

    public void sendGlassGameCompletedEvent() {
        CAAnalyticsUtility.sendEvent("Games", "GlassGame completed",
                "number=" + taskNumber
                        + "&mail=" + Preferences.get(getApplicationContext(), "USER_EMAIL", "")
                        + "&name=" + Preferences.get(getApplicationContext(), "USER_FIRSTNAME", ""));
    }

    /**
     * Marks the daily task as done under the id "GG-" plus the task number, for example "GG-3".
     * Task numbers of 0 or below are skipped.
     */
    public void saveTaskCompletion() {
        if (taskNumber > 0) {
            DailyTask dailyTask  = new DailyTask(this, Defaults.getInstance(this));
            dailyTask.updateCompletedTask("GG-" + taskNumber);
        }
    }

    /**
     * Credits the homework bonus once, for the matching type-1 entry that is not yet completed;
     * mode 1 is skipped. A pass rate at or above passingPercent with a bonus of 0 or more stores
     * the bonus and writes it to the database with the homework id. It also adds the bonus to the
     * DAILY_HOMEWORK_BONUS_EARNED total and saves the entry as completed, so a replay cannot
     * credit it again. A negative bonus only sets bonusCoins to 0.
     */
    public void updateHomeWorkScore() {
        String userId = UserEarning.getUserId(this);
        int earnedCoins = getEarnedCoins();
        int totalTaskCoins = earnedCoins + getFailedToEarnedCoins();
        DatabaseInterface di = new DatabaseInterface(this);

        // The default "[]" is not a JSON object, so with nothing stored the constructor throws and
        // the catch leaves everything unchanged.
        String homeWorkString = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");
        JSONArray jsonArray;
        try {
            JSONObject jsonObject = new JSONObject(homeWorkString);
            String homeworkId = jsonObject.getString("HomeWorkId");
            jsonArray = jsonObject.getJSONArray("HW");
            for (int i = 0; i < jsonArray.length(); i++) {
                int type = Integer.valueOf(jsonArray.getJSONObject(i).getString("taskType"));
                if (type == 1 && gameMode != 1 && (taskNumber == jsonArray.getJSONObject(i).getInt("taskNumber")) && !jsonArray.getJSONObject(i).getBoolean("taskCompleted")) {
                    int score = (earnedCoins * 100) / totalTaskCoins;
                    if(score >= passingPercent) {
                        if (jsonArray.getJSONObject(i).getInt("bonusCoins") >= 0) {
                            bonusCoins = jsonArray.getJSONObject(i).getInt("bonusCoins");
                            di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SANGRIA_BONUS, taskNumber, jsonArray.getJSONObject(i).getInt("bonusCoins"), homeworkId);
                            int bonusEarned = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                            bonusEarned += jsonArray.getJSONObject(i).getInt("bonusCoins");
                            Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusEarned));
                            jsonObject.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                            Preferences.put(getBaseContext(), "DAILY_HOMEWORK", jsonObject.toString());
                        } else {
                            bonusCoins = 0;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
