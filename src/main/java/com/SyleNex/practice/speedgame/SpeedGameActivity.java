/*
 * Runs a timed multiple-choice vocabulary game over a word list that GameRetainFragment loads and
 * reports back through onRequestStarted, onRequestFinished and onRequestFailed. After a three-step
 * countdown, showNextQuestion puts one option fragment per word into the container, and that
 * fragment reports the choice through optionClicked. optionClicked scores the answer, speaks the
 * word, and once speech is done and 500 ms have passed it advances currentIndex, animates the
 * timer bar back through resetQuestionTimer, and that animation's end shows the next question.
 * startQuestionTimer grows the bar over timeToAnswer and treats running out of time as a wrong
 * answer. When isGameOver turns true, showEndPopup animates an end strip and then onGameFinished
 * shows the answered words and credits homework coins and revision keys. currentIndex, the two
 * counts, timeToAnswer and answerPending are shared by every step and are saved across recreation.
 */
package com.SyleNex.practice.speedgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAKeysUtility;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.tts.CAUtteranceProgressListener;
import com.SyleNex.common.views.CountDownAnimation;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.database.entity.WordDeck;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.landingpage.wordmemorygame.WordItemFragment;
import com.SyleNex.landingpage.wordmemorygame.WordItemRecyclerViewAdapter;
import com.SyleNex.premium.CAGeneralProPlanPurchasedActivity;
import com.SyleNex.proMode.ProPurchase;
import com.SyleNex.proMode.ProTaskBanner;
import com.SyleNex.search.SearchOnlineWordsCompleteDetails;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces: answers from the option fragments, list-loading events
 * from GameRetainFragment, and purchase results from ProPurchase, all handled on this one activity
 * instance.
 */
public class SpeedGameActivity extends CoinsAnimationActivity implements QuestionResponseListener, GameRetainFragment.RequestListener, ProPurchase.PaymentListener {
    public static final String LIST_FETCH_COMPLETED = "com.wordlist.completed";
    /**
     * Deck name passed to WordDetails.getAllNew and WordDetails.get when counting new words and
     * when looking up the single words of a phrase.
     */
    public static final String DECK_NAME = "revision";
    /**
     * These are static and not final. Each game sets MAX_PLAY_WORD in onCreate: 20 in revision
     * mode, otherwise 100.
     */
    public static int MIN_PLAY_WORD = 10;
    public static int MAX_PLAY_WORD = 100;
    public static int MAX_OPTION = 4;
    /**
     * Per-question time limit in milliseconds. It is the starting value, the value restored after
     * any wrong answer, and the cap that adjustTimeForWord never exceeds.
     */
    public static int MAX_TIME = 6000;
    /**
     * Floor for reduceTimeLimit. Starting from 6000, six correct answers in a row at 500 ms each
     * reach it: 6000, 5500, 5000, 4500, 4000, 3500, 3000.
     */
    public static int MIN_TIME = 3000;
    public static int TIME_MINUS = 500;
    /**
     * Index into words of the question on screen. Only the delayed runnable in optionClicked
     * advances it, showWordList clamps it, and it is saved and restored with the instance state.
     */
    public int currentIndex;
    /**
     * Also drives the three life icons. For pro users it ends the game at 3 wrong answers, or at
     * 21 in revision mode.
     */
    public int wrongCount;
    public int correctCount;
    public ArrayList<WordDetails> words;
    /**
     * Time for the current question in milliseconds. adjustTimeForWord may stretch it for long
     * text, while lastTimeToAnswer keeps the unstretched base, so a stretch lasts for one question
     * and does not build up.
     */
    public int timeToAnswer = MAX_TIME;
    public int lastTimeToAnswer = MAX_TIME;
    public GameRetainFragment retainFragment;
    public LinearLayout questionTimerLayout;
    /**
     * Holds whichever bar animation is running, either the per-question countdown from
     * startQuestionTimer or the 500 ms reset from resetQuestionTimer, so that cancelTimers can
     * stop it.
     */
    public ValueAnimator timerAnimator;
    /**
     * Tells a timeout apart from a cancel. ValueAnimator calls onAnimationEnd after cancel as
     * well, so the end listener in startQuestionTimer scores a timeout only while this flag is
     * still true.
     */
    public boolean timerRunning = false;
    public float density;
    /**
     * Screen height in dp. Multiplied by density it gives pixels again, which is the height the
     * timer bar and the end strip animate against.
     */
    public float screenHeightDp;
    public CountDownAnimation countDownAnimation;
    /**
     * Set when the countdown begins and restored from saved state, so a recreated instance resumes
     * the game instead of counting down again.
     */
    public boolean gameStarted;
    /**
     * Follows only the background-sound preference. Both effect sounds are skipped when it is
     * false.
     */
    public boolean soundOn = true;
    public CASoundPlayer soundPlayer;
    public RelativeLayout exitPopupLayout;
    public TextView dismissPopupText;
    public Button startAgainButton;
    public Button exitButton;
    /**
     * Maps the names "quiz_wrong" and "biscuit_eating" to the ids returned by soundPlayer.load, so
     * that the play methods can look them up.
     */
    public Bundle soundIds;
    public LinearLayout taskEndStrip;
    public RelativeLayout endPopUpLayout;
    public TextView endPopupText;
    public CoinsAnimation coinsAnimation;
    /**
     * Read from preferences in onCreate and then forced to true when isProSampler is set. A
     * non-pro game gets the purchase layout, ends only by word count and does not update revision
     * stats.
     */
    public boolean isProUser;
    public ProTaskBanner proTaskBanner;
    public ProPurchase proPurchase;
    /**
     * Set when DAILY_HOMEWORK holds a type-41 entry. homeworkCompleted and bonusCoins are then
     * taken from that same entry.
     */
    public boolean isHomework = false;
    public boolean homeworkCompleted = false;
    /**
     * Set when REVISION_DAILY_HOMEWORK holds a type-41 entry. onGameFinished then runs
     * updateRevisionHomeWorkScore.
     */
    public boolean revisionHomework = false;
    public boolean revisionHomeworkCompleted = false;
    public int bonusCoinsEarned = 0;
    /**
     * Overwritten for every homework entry read in onCreate, so it holds the value from the last
     * entry of the last array parsed.
     */
    public int passingPercent = 0;
    public int b2bId;
    /**
     * True once the answered-word list has replaced the game. It changes what back does and sends
     * a restored instance straight to the list.
     */
    public boolean historyVisible;
    public boolean answerPending = false;
    /**
     * Coins offered for this game. It stays 50 unless a type-41 homework entry supplies its own
     * bonus, and getEarnedCoins reports it to the coin animation.
     */
    public int bonusCoins = 50;
    public String calledFrom = "";
    /**
     * From preferences. It raises the sampler task threshold in onCreate from 5 to 500 and turns
     * on the key awards in onGameFinished.
     */
    public boolean keyFlowTagged = false;
    /**
     * Subtracted from the screen height, so the timer bar fills the area above the system
     * navigation bar.
     */
    public int navigationBarHeight;
    public boolean revisionMode = false;
    /**
     * Taken from the launching intent. It lets a non-pro user play this session as pro unless the
     * homework check in onCreate clears it.
     */
    public boolean isProSampler;


    /**
     * Arrays.asList returns a fixed-size list, so set works but add and remove throw
     * UnsupportedOperationException. contains on it is case-sensitive, so "A" and "a" count as
     * different entries.
     */
    public static List<String> ignoreList = Arrays.asList("London","Paris", "Microsoft", "Bollywood", "Camera", "Film", "Britain", "Dvd", "Cd", "Laptop", "Jeep" ,
            "Circus", "Comedy", "Mailed", "Gym",  "Let", "Brand", "Parcel", "Jail", "Pass", "Top", "Code",
            "Focus", "Set", "Cup", "Gas", "Match", "June", "Guitar", "Cycle", "E-mail", "Jacket", "France", "Pilot", "Cigarette", "Kg",
            "Cancer", "Pot", "Skirt", "badminton", "Tennis", "Matt", "Professor", "Station", "Smart", "Switches", "Colony", "Cake", "Check",
            "TV", "Seat", "French", "Call","Pool","Chips","Packet","Pant","Jack","Teen","Keyboard","Beer","Vote","Point","Suit","Bangkok","Sat",
            "Drop","Won","Mall","Drive","Taxi","Pizza","Run","Park","Phone", "PhoneNumber", "Phone number", "India","Delhi","Bank", "School", "Company", "Party", "A","Id", "Sking", "Skiing","DVD","CD", "TV", "a");

    /**
     * Joins the word, the wrong options and the right answer, strips spaces and punctuation, and
     * scales the time limit when the result is longer than 30 characters. For example, 45
     * characters at 4000 ms gives 4000*45/30 = 6000. 60 characters gives 8000, which is capped to
     * 6000. The multiplication runs before the integer division, so 31 characters at 4000 gives
     * 4133.
     */
    public final void adjustTimeForWord(WordDetails word) {
        try {
            String all = word.word;
            JSONObject json = new JSONObject(word.wordDetails);
            // The option keys are read with exactly these spellings. optionClicked removes the
            // same keys before it saves a word, and a missing rightAnswer adds an empty string.
            if (json.has("worngAnswer1"))
                all += json.optString("worngAnswer1");
            if (json.has("worngAnswer2"))
                all += json.optString("worngAnswer2");
            if (json.has("worngAnswer3"))
                all += json.optString("worngAnswer3");
            all += json.optString("rightAnswer");
            // Removes whitespace and the characters ? ' ! : ; , . before counting, so "Good
            // morning!" counts as 11 characters.
            all = all.replaceAll("[\\s?'!:;,.]", "");
            int temp = all.length();
            if (temp > 30) {
                timeToAnswer = timeToAnswer * temp / 30;
                timeToAnswer = Math.min(timeToAnswer, MAX_TIME);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-pro games end only when the list runs out or MAX_PLAY_WORD questions have been asked.
     * Pro games also end when wrongCount reaches exactly 3, or 21 in revision mode, which is
     * reached because wrongCount rises one at a time.
     */
    public final boolean isGameOver() {
        if (!isProUser) {
            return (currentIndex >= words.size() || currentIndex >= MAX_PLAY_WORD);
        } else {
            if (revisionMode)
                return (currentIndex >= words.size() || wrongCount == 20+1 || currentIndex >= MAX_PLAY_WORD);
            else
                return (currentIndex >= words.size() || wrongCount == 2+1 || currentIndex >= MAX_PLAY_WORD);
        }
    }

    public final void showNextQuestion() {
        // Returns without changing the screen or clearing answerPending when the revision deck
        // reports fewer than 10 new words.
        if (WordDetails.getAllNew(DECK_NAME).size() < 10) {
            return;
        }
        // Clears the pending flag here as well, since this method can be reached without the
        // delayed runnable in optionClicked running first.
        answerPending = false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The first question appears without a slide. Later ones slide in from the right, and the
        // reverse animations apply when popping back.
        if(currentIndex > 0)
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);

        Fragment fragment = new FragmentSpeedGameOptionSlide1();

        Bundle bundle = new Bundle();

        // Checked after the transaction is opened, so on game over the transaction is dropped
        // without a commit and the end popup runs instead.
        if (isGameOver()) {
            showEndPopup();
            return;
        } else {
            // The option fragment gets its word as the parcelable "word".
            bundle.putParcelable("word", words.get(currentIndex));
        }
        fragment.setArguments(bundle);
        transaction.replace(R.id.container,fragment);
        // commitAllowingStateLoss lets the swap run from animation callbacks even after the state
        // has been saved, but such a change is not kept if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    public final void initSounds() {
        soundPlayer = new CASoundPlayer(this, 2);
        soundIds = new Bundle();
        // Each load call returns an id, which is stored under a fixed name so playIncorrectSound
        // and playCorrectSound can find it.
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("biscuit_eating", soundPlayer.load(R.raw.biscuit_eating, 1));
    }

    /**
     * Starts from the stored base rather than the current value, so any stretch from
     * adjustTimeForWord is dropped before the next 500 ms cut. For example, a base of 3200 gives
     * max(2700, 3000) = 3000.
     */
    public final void reduceTimeLimit() {
        timeToAnswer = lastTimeToAnswer;
        timeToAnswer = Math.max(timeToAnswer - TIME_MINUS, MIN_TIME);
        lastTimeToAnswer = timeToAnswer;
    }

    /**
     * Builds the banner only on the first call. Later calls do nothing, even with a different
     * isWord value. Any failure is swallowed and printed only in debug mode.
     */
    public final void showProTaskBanner(final String isWord) {
        try {
            if (CAUtility.isActivityDestroyed(SpeedGameActivity.this)) {
                return;
            }
            View footer = findViewById(R.id.footerShadow);
            if(proTaskBanner == null) {
                proTaskBanner = new ProTaskBanner(SpeedGameActivity.this, findViewById(R.id.rootView), footer,
                        "RapidFire", true, isWord, -1, -1);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins one reminder line per sound preference that is off, adds a common closing line, and
     * shows the result as one long toast. The TTS preference changes only the message, and soundOn
     * follows the background preference alone.
     */
    public final void checkSoundSettings() {
        boolean isBgSound = Preferences.get(SpeedGameActivity.this, "IS_BG_SOUND_ON", true);
        String turnOnMessage = "";
        if (!isBgSound) {
            turnOnMessage += getString(R.string.setting_sound_bg_sound_turned_off_toast_reminder);
        }


        boolean isTTSSound = Preferences.get(SpeedGameActivity.this, "IS_TTS_SOUND_ON", true);
        if (!isTTSSound) {
            // The first reminder line goes in without a leading newline, so lines are separated
            // but the message does not start with a blank line.
            if (turnOnMessage.equalsIgnoreCase(""))
                turnOnMessage += getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            else
                turnOnMessage += "\n" + getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
        }

        if (!turnOnMessage.equalsIgnoreCase("")) {
            turnOnMessage += "\n" + getString(R.string.setting_sound_common_turned_off_toast_reminder);
            Toast toast = Toast.makeText(getApplicationContext(), turnOnMessage, Toast.LENGTH_LONG);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface tf = Defaults.getSpecialLanguageTypeface(this);
            if (tf != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), tf);
            }
            toast.show();
        }

        soundOn = isBgSound;
    }

    public void playIncorrectSound() {
        if (soundOn)
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
    }

    public void playCorrectSound() {
        if (soundOn)
            soundPlayer.play(soundIds.getInt("biscuit_eating"));
    }

    /**
     * Clears timerRunning before cancelling, because cancel fires onAnimationEnd and the listener
     * in startQuestionTimer would otherwise record a timeout. Setting countDownAnimation to null
     * makes the countdown-end runnable in startCountDown return without starting the game.
     */
    public final void cancelTimers() {
        timerRunning = false;
        if(timerAnimator != null)
            timerAnimator.cancel();
        if(countDownAnimation != null) {
            countDownAnimation.cancel();
            countDownAnimation = null;
        }
    }

    /**
     * Swaps the game screen for a list of the words asked so far. Each row opens a detail screen
     * for its word.
     */
    public final void showWordList() {
        findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.gameLayout).setVisibility(View.GONE);
        findViewById(R.id.count).setVisibility(View.GONE);
        historyVisible = true;

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.rapid_fire_game_title));

        // The background thread only posts straight back to the UI thread, so all the list setup
        // runs on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // subList(0, currentIndex) throws when the end is past the size, and a
                        // restored index can be one past the end. For example, an index of 101
                        // with 100 words is cut to 100.
                        if (currentIndex >= words.size()) {
                            currentIndex = words.size();
                        }
                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.wordList);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                        WordItemRecyclerViewAdapter wordListAdapter = new WordItemRecyclerViewAdapter(SpeedGameActivity.this,
                                words.subList(0, currentIndex), new WordItemFragment.OnListFragmentInteractionListener() {
                            @Override
                            public void onListFragmentInteraction(WordDetails word) {
                                Bundle bundle = new Bundle();
                                // The detail screen gets the word, its meaning, type 2 and a flag
                                // marking this game as the source.
                                Intent intent = new Intent(SpeedGameActivity.this, SearchOnlineWordsCompleteDetails.class);
                                bundle.putString("word",word.word);
                                bundle.putString("meaning",word.wordMeaning);
                                bundle.putInt("type", 2);
                                bundle.putBoolean("isRapidFireGame",true);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_in,R.anim.left_out);
                            }
                        });
                        wordListAdapter.setFlag(true);
                        recyclerView.setAdapter(wordListAdapter);
                        // Passes "false" like onCreate does. Because the banner is built only
                        // once, the argument counts only if no banner exists yet.
                        showProTaskBanner("false");
                    }
                });
            }
        }).start();
    }

    @Override
    public int getEarnedCoins() {
        // Reports the game's bonus (50 by default, or the homework's own amount) as the coins
        // earned.
        return bonusCoins;
    }

    /**
     * Looks up the system navigation_bar_height dimension by name. Returns 0 when the resource
     * does not exist.
     */
    public int getNavigationBarHeight() {
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public boolean isHomeWork() {
        return isHomework;
    }

    public boolean isTrialVersion() {
        return !isProUser;
    }

    /**
     * Both branches end in onSuccess, which restarts this screen. With request 512, the pro flag
     * is stored and the purchase layout hidden first. If the purchase message was already shown,
     * the restart follows at once; otherwise the confirmation screen opens under request 100, and
     * its OK result restarts the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 100 && resultCode == RESULT_OK) {
            onSuccess("");
        } else if(requestCode == 512 && resultCode == RESULT_OK) {
            Preferences.put(SpeedGameActivity.this, "IS_PRO_USER", true);
            proPurchase.hideNonProLayout();
            String paymentId = Preferences.get(this, "PAYMENT_ID", "NA");

            try {
                if (Preferences.get(this, "IS_PRO_SUCCESS_MSG_SHOWN", false)) {
                    onSuccess("");
                    return;
                }
                Intent proIntent = new Intent(this, CAGeneralProPlanPurchasedActivity.class);
                proIntent.putExtra("validity", "3 months");
                proIntent.putExtra("paymentId", paymentId);
                proIntent.putExtra("productName", "HelloEnglishPro");
                proIntent.putExtra("productTitle", "Hello English Pro");
                startActivityForResult(proIntent, 100);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                // If opening the confirmation screen fails, the screen is still restarted, so the
                // new pro status takes effect.
                onSuccess("");
            }
        }
    }

    /**
     * During a pro game (word list not shown and the not-enough-words layout hidden), back toggles
     * the exit popup instead of leaving. Otherwise it leaves, and it reports RESULT_OK if the word
     * list was on screen.
     */
    @Override
    public void onBackPressed() {
        if(isProUser && !historyVisible && findViewById(R.id.practiceLayout).getVisibility() != View.VISIBLE) {
            if(exitPopupLayout.getVisibility() == View.VISIBLE) {
                exitPopupLayout.setVisibility(View.GONE);
            } else {
                exitPopupLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (historyVisible) {
                setResult(RESULT_OK);
            }
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in,R.anim.right_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_game);

        questionTimerLayout = (LinearLayout) findViewById(R.id.questionTimerLayout);
        exitPopupLayout = (RelativeLayout) findViewById(R.id.exitPopupLayout);
        dismissPopupText = (TextView) findViewById(R.id.dismis_popup);
        startAgainButton = (Button) findViewById(R.id.startAgainInQuitPopup);
        exitButton = (Button) findViewById(R.id.exitInQuitPopup);
        taskEndStrip=(LinearLayout)findViewById(R.id.taskEndBlueStrip);
        endPopupText=(TextView)findViewById(R.id.endpopupText);
        endPopUpLayout=(RelativeLayout)findViewById(R.id.endPopUpLayout);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        keyFlowTagged = Preferences.get(getApplicationContext(),"KEY_USER_TAGGED_FOR_KEY_FLOW",false);
        density = getResources().getDisplayMetrics().density;
        // Converts the pixel height to dp. For example, 1920 px at density 3 gives 640 dp, which
        // is multiplied back to 1920 px wherever a height is needed.
        screenHeightDp = (float) outMetrics.heightPixels / density;
        navigationBarHeight = getNavigationBarHeight();

        try {
            // With no extras, getExtras returns null and the first call throws, so all three
            // fields keep their defaults. With extras but no "calledFrom" key, calledFrom becomes
            // null.
            Bundle bundle=getIntent().getExtras();
            calledFrom = bundle.getString("calledFrom");
            isProSampler = bundle.getBoolean("isProSampler", false);
            revisionMode = bundle.getBoolean("revisionMode", false);
        } catch (Exception e) {}

        Log.d("REvisisonSPEED", "revisionMode is " + revisionMode);
        if(revisionMode)
            MAX_PLAY_WORD = 20;
        else
            MAX_PLAY_WORD = 100;
        // After a failed load, retrying shows the progress bar and asks the retained fragment to
        // load the list again.
        findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                retainFragment.loadList();
            }
        });

        // The empty listener makes the popup clickable, so taps on its background are consumed
        // instead of reaching the game beneath it.
        exitPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dismissPopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });
        // The restarted instance gets no extras, so revisionMode, isProSampler and calledFrom fall
        // back to defaults, so MAX_PLAY_WORD is set back to 100.
        startAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Timers are stopped before finishing, so the old instance cannot score a timeout
                // while it shuts down.
                cancelTimers();
                finish();
                Intent intent = new Intent(SpeedGameActivity.this, SpeedGameActivity.class);
                startActivity(intent);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelTimers();
                // Exit reports RESULT_OK and uses the slide-back transition, the same way a normal
                // back press leaves.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });
        coinsAnimation = new CoinsAnimation(this, this);
        coinsAnimation.setCoinStackNewScreenDelay(1500);

        isProUser=Preferences.get(getApplicationContext(),"IS_PRO_USER",false);

        //Check if current game is homework
        try {
            // The preference holds an object with an "HW" array. The "{}" default has no such
            // array, so getJSONArray throws, the catch swallows it, and the game is not treated as
            // homework.
            String ErrorAuditLoc = Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}");
            JSONObject response = new JSONObject(ErrorAuditLoc);
            JSONArray hwArray = response.getJSONArray("HW");
            Log.d("SPeedGame", "hwArray is " + hwArray + " ; ");
            for (int i = 0; i < hwArray.length(); i++) {

                int type = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                int taskNo = Integer.valueOf(hwArray.getJSONObject(i).getString("taskNumber"));

                // Revokes the sampler for a non-pro user once a type-0 entry's taskNumber reaches
                // 5, or 500 for tagged users. For example, taskNumber 6 of type 0 turns the
                // sampler off.
                int hwQuizCount = 5;
                if(keyFlowTagged)
                    hwQuizCount = 500;
                if(isProSampler && !isProUser && taskNo >= (hwQuizCount) && type==0)
                    isProSampler = false;
                passingPercent = Integer.valueOf(hwArray.getJSONObject(i).getString("passingPercent"));
                // A type-41 entry makes this game homework and sets its completion state and
                // bonus. The bonus is also passed to the coin animation.
                if (type == 41) {
                    isHomework = true;
                    homeworkCompleted = hwArray.getJSONObject(i).getBoolean("taskCompleted");
                    bonusCoins = hwArray.getJSONObject(i).getInt("bonusCoins");
                    coinsAnimation.updateEquivalentCoins(bonusCoins);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Check if current rapid game is revision homework
        try {
            // Parses the revision homework the same way, but here a type-41 entry only sets the
            // revision flags and does not read a bonus.
            String ErrorAuditLoc = Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK", "{}");
            JSONObject response = new JSONObject(ErrorAuditLoc);
            JSONArray hwArray = response.getJSONArray("HW");
            Log.d("SPeedGame", "REvision: " + hwArray);
            for (int i = 0; i < hwArray.length(); i++) {

                int type = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));

                passingPercent = Integer.valueOf(hwArray.getJSONObject(i).getString("passingPercent"));
                if (type == 41) {
                    revisionHomework = true;
                    revisionHomeworkCompleted = hwArray.getJSONObject(i).getBoolean("taskCompleted");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Restores the counters and time limits written by onSaveInstanceState. The words
        // themselves come back through the retained fragment's callbacks.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentIndex");
            gameStarted = savedInstanceState.getBoolean("isGameStarted");
            correctCount = savedInstanceState.getInt("correctCount");
            wrongCount = savedInstanceState.getInt("wrongCount");
            timeToAnswer = savedInstanceState.getInt("mTimeToAnswer");
            lastTimeToAnswer = savedInstanceState.getInt("mLastTimeToAnswer");
            historyVisible = savedInstanceState.getBoolean("isHistoryVisible");
            // Grey out one life indicator per wrong answer, starting from game3
            if (wrongCount != 0) {
                // The nested checks fall through, so higher counts also grey the lower icons: 1
                // greys game3, 2 greys game3 and game2, and 3 or more greys all three, matching
                // the greying in optionClicked.
                if (wrongCount != 1) {
                    if (wrongCount != 2) {
                        ImageView game1 = (ImageView) findViewById(R.id.game1);
                        game1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue_20_lighter));
                    }
                    ImageView game2 = (ImageView) findViewById(R.id.game2);
                    game2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue_20_lighter));
                }
                ImageView game3 = (ImageView) findViewById(R.id.game3);
                game3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue_20_lighter));
            }
            TextView count = (TextView) findViewById(R.id.count);
            // The visible score is set again because the text view starts empty after recreation.
            count.setText("" + correctCount);
        }

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The retained fragment outlives recreation. It delivers the word list through this
        // activity's RequestListener callbacks, including to a recreated instance.
        retainFragment = GameRetainFragment.findOrCreateRetainFragment(getSupportFragmentManager());
        checkSoundSettings();
        initSounds();
        // The sampler makes the user pro only for this in-memory session. The IS_PRO_USER
        // preference is not changed.
        if(!isProUser)
            isProUser = isProSampler;
        // Non-pro users get the purchase layout with this activity as its payment listener, plus
        // the task banner. Pro users only have the screen name reported.
        if (!isProUser) {
            proPurchase = new ProPurchase(SpeedGameActivity.this, findViewById(R.id.rootView), getString(R.string.rapid_fire_game_pro),
                    R.drawable.adaptive_wordd_practice, "RapidFire");
            proPurchase.setOnPaymentListener(this);
            showProTaskBanner("false");
        } else {
            CAUtility.sendFirstProScreenName(getApplicationContext(), "RapidFire");
        }
    }

    /**
     * Stops timers so their callbacks do not act on a destroyed screen, stops any word being
     * spoken, and releases the sound pool.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimers();
        CATTSUtility.stopSpeakingLearningLanguageWords();
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        coinsAnimation.onDestroy();
    }

    /**
     * Swaps the progress bar for the error layout, whose try-again button asks for the list again.
     */
    @Override
    public void onRequestFailed() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Fewer than 10 words shows the not-enough-words layout. After recreation, a game that had
     * finished shows only its word list again (its rewards were given then), a saved index already
     * past the end goes straight to the finish, and a started game resumes at currentIndex without
     * a countdown.
     */
    @Override
    public void onRequestFinished(ArrayList<WordDetails> wordDetailsArray) {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        // A null list is handled the same as a short one: the not-enough-words layout and a banner
        // with "true" replace the game.
        if (wordDetailsArray == null || wordDetailsArray.size() < 10) {
            findViewById(R.id.practiceLayout).setVisibility(View.VISIBLE);
            showProTaskBanner("true");
            return;
        }
        // Kept as the shared list that every later step indexes with currentIndex.
        words = wordDetailsArray;
        if (historyVisible) {
            showWordList();
            return;
        }
        if (isGameOver()) {
            onGameFinished();
            return;
        }
        if (gameStarted) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText("Correct: ");
            findViewById(R.id.count).setVisibility(View.VISIBLE);
            if (!revisionMode)
                findViewById(R.id.gameLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.startLayout).setVisibility(View.GONE);
            // The resumed question gets the same length-based time stretch as any other question.
            adjustTimeForWord(wordDetailsArray.get(currentIndex));
            showNextQuestion();
        } else {
            startCountDown();
        }
    }

    @Override
    public void onRequestStarted() {
        if (CAUtility.isActivityDestroyed(SpeedGameActivity.this)) {
            return;
        }
        try {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * answerPending means the answer was already scored but the delayed handler in optionClicked
     * has not yet advanced currentIndex. Saving the next index (the live one is left to that
     * handler) keeps the restored game from asking the answered word again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentIndex", answerPending ? currentIndex + 1 : currentIndex);
        outState.putBoolean("isGameStarted", gameStarted);
        outState.putInt("correctCount", correctCount);
        outState.putInt("wrongCount", wrongCount);
        outState.putInt("mTimeToAnswer", timeToAnswer);
        outState.putInt("mLastTimeToAnswer", lastTimeToAnswer);
        outState.putBoolean("isHistoryVisible", historyVisible);
        // Stores the loaded list in the retained fragment before this instance goes away. An empty
        // or null list is not stored.
        if (retainFragment != null) {
            if(words != null && words.size() > 0)
                retainFragment.setData(words);
        }
    }

    /**
     * Only non-pro games stop their timer and speech when the screen is no longer visible. A pro
     * game's timer keeps running.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(!isProUser) {
            cancelTimers();
            CATTSUtility.stopSpeakingLearningLanguageWords();
        }
    }

    @Override
    public void optionClicked(final boolean isCorrect, String rightAns, final String wrongAns, String option) {
        cancelTimers();
        // A late callback after the last word has been answered is ignored.
        if (currentIndex >= words.size()) {
            return;
        }

        final WordDetails word = words.get(currentIndex);
        if (isProUser) {
            if (isCorrect) {
                word.rightCount = ++word.rightCount;
                // halfLife is 2 raised to right minus wrong answers. For example, 3 right and 1
                // wrong gives 4.0, and 0 right and 2 wrong gives 0.25.
                word.halfLife = Math.pow(2, word.rightCount - word.wrongCount);
                playCorrectSound();
            } else {
                word.wrongCount = ++word.wrongCount;
                word.halfLife = Math.pow(2, word.rightCount - word.wrongCount);
                // The wrong option picked is added to the word's confused-word list once. A repeat
                // of the same wrong option is not added again.
                String confusedWordStr = word.confusedWord;
                ArrayList<String> confusedWordArray = new ArrayList<String>();
                if (CAUtility.isValidString(confusedWordStr))
                    confusedWordArray = WordDeck.convertStringToList(confusedWordStr);
                if (CAUtility.isValidString(wrongAns) && !confusedWordArray.contains(wrongAns)) {
                    confusedWordArray.add(wrongAns);
                    word.confusedWord = WordDeck.convertListToString(confusedWordArray);
                }
                playIncorrectSound();
            }
            //Just update the revision tags and get out. No need to send anything to internet.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long lastSeenValue = CAUtility.getTimeMilisFormat(getApplicationContext(), word.lastSeen);
                    long timeNow = System.currentTimeMillis();

                    if (timeNow <= lastSeenValue) {
                        return;
                    }

                    String lastSeenDate1 = CAUtility.getDate(lastSeenValue);
                    String dateNow = CAUtility.getDate(timeNow);


                    if (dateNow.equalsIgnoreCase(lastSeenDate1)) {
                        // Revised today, don't update again!
                        return;
                    }

                    word.lastSeen = CAUtility.getTimeDateDataFormat(getApplicationContext(), timeNow);
                    word.lastSeenValue = timeNow;

                    try {
                        // The option keys are removed before the word is saved, so the stored copy
                        // keeps no wrong answers. The same in-memory object stays in words.
                        JSONObject obj = new JSONObject(word.wordDetails);
                        obj.remove("worngAnswer1");
                        obj.remove("worngAnswer2");
                        obj.remove("worngAnswer3");
                        word.wordDetails = obj.toString();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    WordDetails.updateRevision(word);

                    // For a phrase such as "ice cream", each part ("ice", "cream") found in the
                    // revision deck gets the same right or wrong count, a new halfLife and today's
                    // date.
                    if (word.word.contains(" ")) {
                        String words[] = word.word.split("[\\s]");
                        if (words != null && words.length > 1) {
                            for (String w : words) {
                                WordDetails individualWord = WordDetails.get(w, DECK_NAME);
                                if (individualWord != null) {
                                    if (isCorrect) {
                                        individualWord.rightCount = ++individualWord.rightCount;
                                    } else {
                                        individualWord.wrongCount = ++individualWord.wrongCount;
                                    }
                                    individualWord.halfLife = Math.pow(2, individualWord.rightCount - individualWord.wrongCount);
                                    individualWord.lastSeenValue = timeNow;
                                    individualWord.lastSeen = CAUtility.getTimeDateDataFormat(getApplicationContext(), timeNow);
                                    WordDetails.updateRevision(individualWord);
                                }
                            }
                        }
                    }

                }
            }).start();
        }
        // A wrong answer, or a timeout, resets the time limit to the full 6000 ms and greys one
        // life icon. Non-pro games count wrongs too, although isGameOver ignores them.
        if (!isCorrect) {
            timeToAnswer = lastTimeToAnswer = MAX_TIME;
            ++wrongCount;
            switch (wrongCount) {
                case 1:
                    ImageView game3 = (ImageView) findViewById(R.id.game3);
                    game3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue_20_lighter));
                    break;
                case 2:
                    ImageView game2 = (ImageView) findViewById(R.id.game2);
                    game2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue_20_lighter));
                    break;
                case 3:
                    ImageView game1 = (ImageView) findViewById(R.id.game1);
                    game1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue_20_lighter));
                    break;
            }
        } else {
            // A correct answer raises the visible score and cuts the next limit by 500 ms, down to
            // the 3000 ms floor.
            correctCount++;
            reduceTimeLimit();
            TextView count = (TextView) findViewById(R.id.count);
            count.setText("" + correctCount);
        }
        // Cleared again when the delayed runnable below increments currentIndex, the gap it
        // covers, and in showNextQuestion.
        answerPending = true;
        // Advancing to the next question is driven entirely by this utterance listener's onDone,
        // which hops to the UI thread and waits a further 500 ms.
        CATTSUtility.speakLearningLanguageWord(word.word);
        CATTSUtility.setOnUtteranceProgressListener(new CAUtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
                super.onDone(utteranceId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler(getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The index advances here rather than when the answer is given;
                                // onSaveInstanceState relies on answerPending to cover that gap,
                                // which ends here.
                                currentIndex++;
                                answerPending = false;
                                if (isGameOver()) {
                                    showEndPopup();
                                    return;
                                }
                                // The new word's time is adjusted before the reset, because
                                // resetQuestionTimer works out the bar's starting height from
                                // timeToAnswer.
                                adjustTimeForWord(words.get(currentIndex));
                                resetQuestionTimer();
                            }
                        }, 500);

                    }
                });
            }
        });


    }

    /**
     * Moves the bar in 500 ms from its current height to where the next question's countdown
     * starts, then shows that question. ValueAnimator calls onAnimationEnd after cancel too, so
     * cancelTimers during this reset still leads to showNextQuestion.
     */
    public void resetQuestionTimer() {
        float questionAreaHeight = screenHeightDp * density - navigationBarHeight;
        // At exactly 6000 the limit becomes 5900, so the bar starts slightly raised. For an area
        // of 1800 px, 1800*100/6000 gives 30 px, and the question then runs for 5900 ms.
        if (timeToAnswer == MAX_TIME)
            timeToAnswer -= 100;
        // Less time means a taller starting bar. For example, an area of 1800 px with 4500 ms
        // gives 1800*1500/6000 = 450 px.
        int finalHeight = (int) (questionAreaHeight * (MAX_TIME - timeToAnswer) / MAX_TIME);
        timerAnimator = ValueAnimator.ofInt((int) questionTimerLayout.getLayoutParams().height, finalHeight);
        timerAnimator.setDuration(500);
        timerAnimator.setStartDelay(0);
        timerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                questionTimerLayout.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                questionTimerLayout.requestLayout();
            }
        });
        timerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showNextQuestion();
            }
        });
        timerAnimator.start();
    }

    /**
     * The strip slides in from a full screen height above its position. After a 1 s pause it grows
     * to full screen height over 300 ms, then either the coin reward or a delayed hide follows.
     * onGameFinished always runs last, unless the screen was recreated meanwhile.
     */
    @Override
    public void showEndPopup() {
        // The strip starts a full screen height (in pixels) above its laid-out position, measured
        // from its current y, and overshoots slightly as it lands.
        TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, taskEndStrip.getY() - screenHeightDp * density, 0);
        slideAnimation.setStartOffset(0);
        slideAnimation.setDuration(300);
        slideAnimation.setFillAfter(true);
        slideAnimation.setInterpolator(new OvershootInterpolator());
        taskEndStrip.startAnimation(slideAnimation);
        taskEndStrip.setVisibility(View.VISIBLE);

        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Grows the strip from its measured height to the full screen height in pixels,
                // after a 1000 ms delay.
                ValueAnimator endStripAnimation = ValueAnimator.ofInt((int) taskEndStrip.getHeight(), (int) (screenHeightDp * density));
                endStripAnimation.setDuration(300);
                endStripAnimation.setStartDelay(1000);
                endStripAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        taskEndStrip.getLayoutParams().height = val;
                        taskEndStrip.requestLayout();
                    }
                });
                endStripAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A screen turned round meanwhile is finished by its new instance, from
                        // the restored state.
                        if (isChangingConfigurations())
                            return;
                        taskEndStrip.clearAnimation();
                        // The coin popup requires at least 11 correct answers, a homework game not
                        // yet completed and a positive bonus.
                        if (correctCount > 10 && isHomework && !homeworkCompleted && bonusCoins > 0) {
                            taskEndStrip.setVisibility(View.GONE);
                            coinsAnimation.updateCoinCountForLessons(bonusCoins);
                            coinsAnimation.showEndPopUpText(endPopupText);
                            // Locale.US fixes the number format, so the coin count is written the
                            // same way whatever the device locale.
                            endPopupText.setText(String.format(Locale.US, getResources().getString(R.string.coins_home_work), bonusCoins));
                            coinsAnimation.showCoinStack(0);
                            endPopUpLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Without a reward, the strip stays on screen for another 500 ms
                            // before it is hidden.
                            Handler handler = new Handler(getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    taskEndStrip.setVisibility(View.GONE);
                                }
                            }, 500);

                        }
                        // Runs on both paths, so the word list and the homework and key updates
                        // follow the end animation.
                        onGameFinished();
                    }
                });
                endStripAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Grows the bar from its starting height to the full area over timeToAnswer ms, so the speed
     * is the same for every limit. For example, with 1800 px and 4500 ms it moves from 450 px,
     * covering 1350 px in 4500 ms, which is 0.3 px per ms, the same as 1800 px in 6000 ms. An end
     * that arrives while timerRunning is still true counts as a wrong answer with empty strings.
     */
    public void startQuestionTimer() {
        timerRunning = true;
        float questionAreaHeight = screenHeightDp * density - navigationBarHeight;
        if (timeToAnswer == MAX_TIME)
            timeToAnswer -= 100;
        int initialHeight = (int) (questionAreaHeight * (MAX_TIME - timeToAnswer) / MAX_TIME);

        timerAnimator = ValueAnimator.ofInt(initialHeight, (int) questionAreaHeight);
        timerAnimator.setDuration(timeToAnswer);
        timerAnimator.setStartDelay(0);
        timerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                questionTimerLayout.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                questionTimerLayout.requestLayout();
            }
        });
        timerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (timerRunning) {
                    optionClicked(false, "", "", "");
                }
            }
        });
        timerAnimator.start();
    }

    /**
     * Credits every incomplete type-41 entry once correctCount is over 10, as the coin popup
     * requires. The "[]" default makes the JSONObject constructor throw, so nothing happens. A
     * nonzero b2bId credits without marking the task complete. With mode "revision" and b2bId 0,
     * nothing is credited or marked.
     */
    public void updateHomeWorkScore(String mode) {    // if mode = revision then it is done for revision daily homework else simple homework
        Log.d("REVISIONHW", "nside updateHWScore " + mode);
        String normalHW;
        String userId = UserEarning.getUserId(this);
        DatabaseInterface db = new DatabaseInterface(this);
        // The mode chooses which preference holds the task list. onGameFinished calls this only
        // with "normal".
        if (mode.equals("revision")) {
            normalHW = Preferences.get(getBaseContext(), "REVISION_DAILY_HOMEWORK", "[]");
        } else {

            normalHW = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");
        }
        try {
            JSONObject normalHWObj = new JSONObject(normalHW);
            String homeWorkId = normalHWObj.getString("HomeWorkId");

            JSONArray hwArray = normalHWObj.getJSONArray("HW");
            for (int i = 0; i < hwArray.length(); i++) {


                int taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                Log.d("REVISIONHW", "taskType is " + taskType);
                if (taskType == 41) {
                    int isSeppedGame = hwArray.getJSONObject(i).getInt("taskNumber");
                    Log.d("REVISIONHW", "isSeppedGame " + isSeppedGame);
                    // Credits only an entry that is not yet completed and only when more than 10
                    // answers were correct. A completed entry is left alone, so a replay earns
                    // nothing.
                    if (!hwArray.getJSONObject(i).getBoolean("taskCompleted") && correctCount > 10) {
                        int bonus = hwArray.getJSONObject(i).getInt("bonusCoins");
                        // A negative bonus sets bonusCoins to 0 instead of crediting anything.
                        if (bonus >= 0) {
                            bonusCoinsEarned = hwArray.getJSONObject(i).getInt("bonusCoins");
                            if (b2bId != 0) {
                                db.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SPEED_GAME_B2B_BONUS, isSeppedGame, hwArray.getJSONObject(i).getInt("bonusCoins"), b2bId + "");
                            } else {
                                if (mode.equals("normal")) {
                                    db.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SPEED_GAME_BONUS, isSeppedGame, hwArray.getJSONObject(i).getInt("bonusCoins"), homeWorkId);

                                    // The running total is stored as a string. For example, a
                                    // stored "30" plus a bonus of 50 is written back as "80".
                                    int currentBonusCoins = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                    currentBonusCoins += hwArray.getJSONObject(i).getInt("bonusCoins");
                                    Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(currentBonusCoins));
                                    // Marks the entry complete in the parsed object and writes the
                                    // whole object back, so later games read it as completed and
                                    // do not credit it again.
                                    normalHWObj.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                    Preferences.put(getBaseContext(), "DAILY_HOMEWORK", normalHWObj.toString());
                                }
                            }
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

    /**
     * Works like updateHomeWorkScore but on the revision task list. Coins are credited only when
     * b2bId is 0, while the running total and the completed mark are updated in every case. A
     * negative bonus sets bonusCoinsEarned to 0.
     */
    public void updateRevisionHomeWorkScore() {

        String normalHW;
        String userId = UserEarning.getUserId(this);
        DatabaseInterface db = new DatabaseInterface(this);

        normalHW = Preferences.get(getBaseContext(), "REVISION_DAILY_HOMEWORK", "[]");


        try {
            JSONObject normalHWObj = new JSONObject(normalHW);
            String homeWorkId = normalHWObj.getString("HomeWorkId");

            JSONArray hwArray = normalHWObj.getJSONArray("HW");

            for (int i = 0; i < hwArray.length(); i++) {


                int taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                if (taskType == 41) {
                    int isSeppedGame = hwArray.getJSONObject(i).getInt("taskNumber");
                    if (!hwArray.getJSONObject(i).getBoolean("taskCompleted") && correctCount > 10) {

                        if (hwArray.getJSONObject(i).getInt("bonusCoins") >= 0) {
                            bonusCoinsEarned = hwArray.getJSONObject(i).getInt("bonusCoins");
                            if (b2bId == 0)
                                db.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SPEED_GAME_REVISION_BONUS, isSeppedGame, hwArray.getJSONObject(i).getInt("bonusCoins"), homeWorkId);

                            int currentBonusCoins = Integer.valueOf(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", "0"));
                            currentBonusCoins += hwArray.getJSONObject(i).getInt("bonusCoins");
                            Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(currentBonusCoins));
                            normalHWObj.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                            Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK", normalHWObj.toString());
                        } else
                            bonusCoinsEarned = 0;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the answered words first. For tagged users it then marks the task complete and, in
     * revision mode, may award a revision key. Last it credits homework coins.
     */
    public final void onGameFinished() {
        findViewById(R.id.startLayout).setVisibility(View.GONE);

        showWordList();
        if(keyFlowTagged) {
            HomeworkUtility.setCompleteStatusToHWTask(getApplicationContext(), 41, 1772);
            if (revisionMode) {
                int totalCount = correctCount + wrongCount;
                if (totalCount > 0) {
                    // The percentage uses integer division before it becomes a float. For example,
                    // 7 correct out of 9 gives 700/9 = 77, stored as 77.0.
                    float perc = ((correctCount)*100)/totalCount;
                    Log.d("REvisisonSPEED", "perc is " + perc);
                    boolean levelPassed = CAKeysUtility.isLevelPassed(getApplicationContext(), (int) perc, (correctCount), totalCount, "rapid_revision", 1772);
                    // A passed level sets the replenish flag, awards one revision key, and raises
                    // the stored free-key count by one.
                    if(levelPassed){
                        Preferences.put(getApplicationContext(), "KEYS_REVISION_REPLENISH_AVAIALABLE", true);
                        long dSt = UserKeysDB.awardKey(CAKeysUtility.revision_replenish, 1, CAKeysUtility.CREDIT, "speedgame_revision");
                        Log.d("REvisisonSPEED", "dSt is " + dSt);
                        int keyCount = Preferences.get(getApplicationContext(), "KEY_FREE_REVISION_KEYS_COUNT", 0);
                        keyCount++;
                        Preferences.put(getApplicationContext(), "KEY_FREE_REVISION_KEYS_COUNT", keyCount);
                    }
                }
            }
        }
        if (isHomework) {
            updateHomeWorkScore("normal");
        }
        if (revisionHomework) {
            updateRevisionHomeWorkScore();
        }
    }

    /**
     * Sets gameStarted before the countdown runs, so a recreation during the countdown resumes the
     * game directly. When the countdown ends it adjusts the first word's time and shows that
     * question, unless cancelTimers has set countDownAnimation to null.
     */
    public final void startCountDown() {
        gameStarted = true;
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Correct: ");
        findViewById(R.id.count).setVisibility(View.VISIBLE);
        // In revision mode gameLayout stays hidden, both here and when a started game resumes in
        // onRequestFinished.
        if (!revisionMode)
            findViewById(R.id.gameLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.startLayout).setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.counter);
        // Shrinks each count value to nothing about its own centre.
        Animation countdownAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        countDownAnimation = new CountDownAnimation(textView, 3);
        countDownAnimation.setCountDownListener(new CountDownAnimation.CountDownListener() {
            @Override
            public void onCountDownEnd(CountDownAnimation animation) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(countDownAnimation == null)
                            return;
                        findViewById(R.id.startLayout).setVisibility(View.GONE);
                        adjustTimeForWord(words.get(currentIndex));
                        showNextQuestion();
                    }
                });
            }
        });
        countDownAnimation.setAnimation(countdownAnim);
        countDownAnimation.start();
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
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public void onError() {
    }

    /**
     * Restarts this screen without extras, so the new instance reads the pro flag from
     * preferences. As with the start-again button, revisionMode goes back to its default. The
     * response string is ignored.
     */
    @Override
    public void onSuccess(String responseString) {

        Intent openProStart = new Intent(this, SpeedGameActivity.class);
        startActivity(openProStart);
        finish();
    }
}
