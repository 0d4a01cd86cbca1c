/*
 * Runs one lesson as a pager of slide fragments. loadData reads the lesson, may splice ad pages
 * into its slide list, and marks which pages are questions; SlideAdapter then builds each page
 * with buildSlide and keeps the live ones so the player can reach the current slide. Slides talk
 * back through the listener methods: enableCheckButton stores the answer bundle, checkAnswer
 * scores it and shows the banner, enableContinueButton stores the continue state, and
 * continueLesson advances the pager. showSlide resets the per-page state on every page change. The
 * running totals are written out once, by recordCompletion, on the first levelCompleted call, and
 * the end popup then shows them.
 */
package com.SyleNex.lessons.lesson;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.UtteranceProgressListener;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.admobs.CAAdUtility;
import com.SyleNex.common.CAKeysUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.tts.CAUtteranceProgressListener;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonProgressInformation;
import com.SyleNex.database.entity.OldLessonCompletionHistory;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.landingpage.BasicCourse;
import com.SyleNex.lessons.common.CATipPopup;
import com.SyleNex.lessons.slides.base.NativeLessonAdSlide;
import com.SyleNex.lessons.slides.base.ProInfoSlide;
import com.SyleNex.lessons.slides.base.TextOptionsSlide;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideLoader;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.SyleNex.lessons.slides.slide.CASlideViewer;
import com.SyleNex.popups.CAUnitReplenishKey;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * The lesson player. It shows the slides of one lesson (TASK_NUMBER; TASK_TYPE 36 for a trivia
 * game registered as a lesson) one page at a time. A question slide sends the learner's answer
 * with enableCheckButton; the check button compares it with the correct answer, scores the first
 * attempt at each question (the slides Lesson.isQuizSlide counts) and shows the result; the
 * continue button moves on. Continuing past
 * the last slide completes the lesson: its coins (the best score is kept), completion history and
 * the completed task "L-n" are recorded and the course list is told to refresh.
 */
public class CALesson extends CoinsAnimationActivity implements CASlideMessageListener,
        NativeLessonAdSlide.ChangeLessonActivityLayoutFromNativeAd, ProInfoSlide.InteractWithLesson, CATipPopup.CATipPopupMessageListener,
        MediaPlayer.OnCompletionListener {

    /**
     * How long the result banner stays after the check, in ms.
     */
    public static final long RESULT_BANNER_DURATION = 1200;
    /**
     * The request code askForKeys uses; onActivityResult ignores results for any other code.
     */
    public static final int REQUEST_CODE_KEYS = 4121;

    public Lesson lesson;
    public CASlideLoader slideLoader;
    public int taskType;
    public int taskNumber;
    public int organization;
    public int slideCount;
    public int currentPosition;
    /**
     * Coins for each question answered right on the first try, read from the lesson in loadData.
     */
    public int perQuestionCoins;
    public int earnedCoins;
    /**
     * The top-bar count. Only addCoinsEarned raises it.
     */
    public int coinsShown;
    /**
     * Coins missed on first-try wrong answers; read through getFailedToEarnedCoins.
     */
    public int failedCoins;
    /**
     * Stays -1 until loadData replaces it with the stored best for this lesson and earning kind.
     */
    public int lastHighestEarnedCoins = -1;
    public int questionsAnswered;
    public int questionsRight;
    /**
     * One entry per page, ad pages included: 0 not yet scored, 1 right on the first check, -1
     * wrong on it.
     */
    public int[] scores;
    /**
     * Pages the learner has continued from; isCurrentSlideVisited reads it.
     */
    public HashSet<Integer> visitedSlides = new HashSet<>();
    /**
     * Positions, after ad insertion, whose slide is a quiz slide; only these are scored.
     */
    public HashSet<Integer> questionSlides = new HashSet<>();
    /**
     * The bundle from the current slide's last enableCheckButton call; showSlide clears it on each
     * page change.
     */
    public Bundle checkData;
    /**
     * The bundle from the last enableContinueButton call, handed back by previousStateData and
     * allowContinue.
     */
    public Bundle continueData;
    /**
     * The result of the most recent check, returned by lastCheckResult.
     */
    public boolean lastResult;
    /**
     * Set on the first levelCompleted call, so the lesson is recorded only once and back then
     * simply closes.
     */
    public boolean completed;
    public boolean soundEnabled;
    public boolean tipVisible;
    public CharSequence tipData;
    public MediaPlayer soundPlayer;
    /**
     * Bound to the main looper so the delayed banner hide runs on the UI thread; onDestroy clears
     * it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public String lessonAdSetId;
    public JSONObject lessonAdSet;
    /**
     * The chosen set's in-lesson ads, in adDetails order without intro entries; getData and
     * getBitmap index into it.
     */
    public ArrayList<JSONObject> lessonAds = new ArrayList<>();

    public CASlideViewer slideViewer;
    public SlideAdapter slideAdapter;
    public View rootLayout;
    public View topStrip;
    public Button checkButton;
    public Button continueButton;
    public Button tipButton;
    public TextView resultBanner;
    public TextView progressText;

    public String[] audioValues = new String[]{"", "0"};
    public int dragOffset;
    public View endPopupLayout;
    public boolean isAudioButtonVisible;
    public boolean isBackGroundImageLoaded;
    public boolean isInitialLesson;
    public boolean revisionMode;

    private View bannerContainer;
    private ImageView bannerImage;
    private TextView bannerSubtitleView;
    private TextView bannerText;
    private TextView coinView;
    private CoinsAnimation coinsAnimation;
    private TextView cokeWinBadgeView;
    private float density;
    private View initialLessonView;
    /**
     * True from a check on the current page until the next page is shown.
     */
    private boolean answered;
    /**
     * True while the result banner is up, from checkAnswer until the delayed hide runs.
     */
    private boolean busy;
    private boolean dataLoaded;
    private boolean coinLimitReached;
    /**
     * True for a learner on the keys plan in a public lesson outside revision mode; such a lesson
     * may cost a key when it is finished.
     */
    private boolean lessonKeyLocked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);

        // An empty bundle stands in for missing extras so every read below falls back to its
        // default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        taskType = extras.getInt("TASK_TYPE", 0);
        taskNumber = extras.getInt("TASK_NUMBER", 0);
        organization = extras.getInt("organization", 0);
        isInitialLesson = extras.getBoolean("isInitialLesson", false);
        revisionMode = extras.getBoolean("revisionMode", false);
        // The lesson sound setting is read once, when the screen opens.
        soundEnabled = Preferences.get(this, "IS_TTS_SOUND_ON", true);

        rootLayout = findViewById(R.id.lesson_root);
        topStrip = findViewById(R.id.lesson_top_strip);
        slideViewer = (CASlideViewer) findViewById(R.id.slide_viewer);
        checkButton = (Button) findViewById(R.id.check_button);
        continueButton = (Button) findViewById(R.id.continue_button);
        tipButton = (Button) findViewById(R.id.tip_button);
        resultBanner = (TextView) findViewById(R.id.result_banner);
        progressText = (TextView) findViewById(R.id.lesson_progress);
        endPopupLayout = findViewById(R.id.endPopUpLayout);
        coinView = (TextView) findViewById(R.id.coinImage);
        bannerContainer = findViewById(R.id.bottom_banner);
        bannerImage = (ImageView) findViewById(R.id.bottom_banner_image);
        bannerText = (TextView) findViewById(R.id.bottom_banner_text);
        bannerSubtitleView = (TextView) findViewById(R.id.bottom_banner_subtitle);
        cokeWinBadgeView = (TextView) findViewById(R.id.coke_win_badge);
        initialLessonView = findViewById(R.id.initial_lesson_text);
        // Screen density, read through getDensity.
        density = getResources().getDisplayMetrics().density;
        if (isInitialLesson) {
            initialLessonView.setVisibility(View.VISIBLE);
        }

        // loadData must succeed before the adapter exists, since getCount reads slideCount and
        // buildSlide uses slideLoader. Otherwise the screen closes before any listener is set.
        if (!loadData()) {
            finish();
            return;
        }
        coinsAnimation = new CoinsAnimation(this, this);
        // The key lock needs four conditions: a public lesson (organization 0), no revision mode,
        // a learner tagged for the key flow, and no Pro account.
        lessonKeyLocked = organization == 0 && !revisionMode && Preferences.get(this, "KEY_USER_TAGGED_FOR_KEY_FLOW", false)
                && !Preferences.get(this, "IS_PRO_USER", false);
        // The key prompt opens over the lesson; its answer arrives in onActivityResult.
        if (lessonKeyLocked && UserKeysDB.getNetKeyCount() <= 0) {
            askForKeys();
        }
        // Only a trivia game (task type 36) reads a bottom banner from its "jsonData" extra.
        if (taskType == 36) {
            showBottomBanner(extras.getString("jsonData"));
        }

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callOnClick(CALL_ON_CLICK_CHECK_BUTTON);
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callOnClick(CALL_ON_CLICK_CONTINUE_BUTTON);
            }
        });
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTip();
            }
        });

        // Page changes in this class come only from continueLesson's setCurrentItem.
        slideViewer.setPagingEnabled(false);
        slideAdapter = new SlideAdapter();
        slideViewer.setAdapter(slideAdapter);
        slideViewer.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSlide(position);
            }
        });
        // The page listener fires on changes, so the first page is shown directly.
        showSlide(0);
    }

    /**
     * Reads the lesson and the learner's earlier best score. False when the lesson is unknown.
     */
    public boolean loadData() {
        // The lesson is looked up by its number within the current course and organization.
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        lesson = Lesson.get(taskNumber, defaults.courseId.intValue(), organization);
        // A lesson with no slides, or none at all, makes onCreate close the screen.
        if (lesson == null || lesson.getSlides() == null || lesson.getSlides().length() == 0) {
            return false;
        }
        // Ads are inserted before the loader is made and slideCount is read, so both see the pages
        // with the ads in them.
        insertAdsInLessonSlides();
        slideLoader = new CASlideLoader(this, lesson, organization);
        slideCount = lesson.getSlides().length();
        // Question positions are computed on the final list, so they follow any shift caused by
        // inserted ad pages.
        readQuestionSlides();
        scores = new int[slideCount];
        perQuestionCoins = lesson.getPerQuestionCoins();
        DatabaseInterface db = new DatabaseInterface(getApplicationContext());
        // The stored best is read under the same earning kind that recordCompletion later writes.
        lastHighestEarnedCoins = db.getUserEarningCoins(UserEarning.getUserId(getApplicationContext()), getEarnedVia(), taskNumber);
        dataLoaded = true;
        return true;
    }

    /**
     * Picks the lesson ad set of this lesson: of the fetched sets (LESSONS_NATIVE_ADS_ADSET_IDS,
     * files adSetsFile<id>) one not disabled and under its daily, weekly and overall caps
     * (maxCountDaily, maxCountWeekly, maxCountOverall; none when absent), the least shown today first.
     * It becomes the current set, {"lessonAdId": id}, which the title slide's intro ad and the ad
     * slides read; each of its in-lesson ads gets an ad slide (1001) at every tenth place before the
     * last slide, where NativeLessonAdSlide takes ad (slideNumber / 10) - 1. No ads without
     * CAUtility.isAdEnabled (a Pro or ad-free learner).
     */
    public final void insertAdsInLessonSlides() {
        // The current-set key is cleared first, so a lesson that ends up with no set leaves none
        // from an earlier lesson.
        Preferences.remove(this, "LESSONS_NATIVE_ADS_CURRENT_ADSET_ID");
        if (!CAUtility.isAdEnabled(this)) {
            return;
        }
        // An id whose file cannot be read or parsed throws and is skipped by the catch.
        for (String id : Preferences.get(this, "LESSONS_NATIVE_ADS_ADSET_IDS", "").split("[,]")) {
            try {
                JSONObject set = new JSONObject(CAUtility.readFileForName(this, "adSetsFile" + id));
                // A set is taken when it is enabled, has not hit any of its caps, and has a
                // strictly lower daily count than the set chosen so far. Of sets with equal daily
                // counts, the first in the list is kept.
                if (!set.optBoolean("disableAd") && !CAAdUtility.isAdExhausted(set.optInt("localCountDaily"), set.optInt("localCountWeekly"),
                        set.optInt("localCountOverall"), set.optInt("maxCountDaily", Integer.MAX_VALUE),
                        set.optInt("maxCountWeekly", Integer.MAX_VALUE), set.optInt("maxCountOverall", Integer.MAX_VALUE))
                        && (lessonAdSet == null || set.optInt("localCountDaily") < lessonAdSet.optInt("localCountDaily"))) {
                    lessonAdSetId = id;
                    lessonAdSet = set;
                }
            } catch (Exception e) {
                // not fetched (yet)
            }
        }
        if (lessonAdSetId == null) {
            return;
        }
        // The id is stored as a small JSON object, quoted, so ids with any characters stay valid.
        Preferences.put(this, "LESSONS_NATIVE_ADS_CURRENT_ADSET_ID", "{\"lessonAdId\":" + JSONObject.quote(lessonAdSetId) + "}");
        JSONArray details = lessonAdSet.optJSONArray("adDetails");
        for (int i = 0; details != null && i < details.length(); i++) {
            // Intro ads are left out here, so they never get their own page.
            if (details.optJSONObject(i) != null && !"intro".equals(details.optJSONObject(i).optString("adType"))) {
                lessonAds.add(details.optJSONObject(i));
            }
        }
        ArrayList<String> codes = new ArrayList<>();
        for (int i = 0; i < lesson.getSlides().length(); i++) {
            codes.add(lesson.getSlides().optString(i));
        }
        // Each insert makes the list longer, and the bound is checked against the new size. With
        // 25 slides and three ads, pages go in at index 10 (26 codes) and 20 (27 codes), and 30 is
        // not below 27, so the third ad gets no page.
        for (int ad = 0; ad < lessonAds.size() && 10 * (ad + 1) < codes.size(); ad++) {
            codes.add(10 * (ad + 1), "1001");
        }
        // The lesson's slide list is replaced with the list that now holds the ad pages.
        lesson.slides = new JSONArray(codes);
    }

    /**
     * A learner on the keys plan who has no key left chooses how to go on (CAUnitReplenishKey).
     */
    public final void askForKeys() {
        Intent intent = new Intent(this, CAUnitReplenishKey.class);
        intent.putExtra("unitNumber", taskNumber);
        intent.putExtra("rewardedAdLoaded", false);
        startActivityForResult(intent, REQUEST_CODE_KEYS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_KEYS) {
            return;
        }
        // A cancelled result, or one with no data, counts as no action and closes the lesson.
        String actionTaken = resultCode == RESULT_OK && data != null ? data.getStringExtra("actionTaken") : null;
        if ("refillLives".equals(actionTaken)) {
            // The coins are paid: the keys are filled up to what the learner may hold.
            int missing = CAKeysUtility.getMaxHoldableKeys(this) - UserKeysDB.getNetKeyCount();
            // Fills up to the holdable maximum, with at least one key: with a maximum of 5 and 2
            // held, 3 keys are added; with 5 held, 1 is added.
            UserKeysDB.awardKey(CAKeysUtility.purchase_replenish, Math.max(1, missing), CAKeysUtility.CREDIT, "L-" + taskNumber);
        } else if ("proUpgraded".equals(actionTaken)) {
            // Upgrading to Pro lifts the lock, so finishing this lesson costs no key.
            lessonKeyLocked = false;
        } else {
            finish();
        }
    }

    /**
     * The pages whose slide is a question of the lesson (Lesson.isQuizSlide): only these score.
     */
    public final void readQuestionSlides() {
        // The lesson's downloaded package, under the organization's folder when there is one.
        String path = getFilesDir() + "/Downloadable Lessons/" + (organization != 0 ? organization + "/" : "") + lesson.getLessonId() + "/lesson.json";
        JSONArray slidesData = CASlideLoader.getSlidesData(path);
        HashSet<String> questionCodes = new HashSet<>();
        for (int i = 0; i < slidesData.length(); i++) {
            JSONObject slide = slidesData.optJSONObject(i);
            if (slide != null && Lesson.isQuizSlide(slide.optString("template"), false)) {
                // Slide numbers are written with at least two digits to match the lesson's slide
                // codes: slide 3 becomes "03".
                questionCodes.add(String.format(Locale.US, "%02d", slide.optInt("slide")));
            }
        }
        for (int position = 0; position < slideCount; position++) {
            // Example: with codes ["01", "02", "03"] where slide 2 is a quiz, position 1 is
            // marked.
            if (questionCodes.contains(lesson.getSlides().optString(position))) {
                questionSlides.add(position);
            }
        }
    }

    public boolean isQuestion(int position) {
        return questionSlides.contains(position);
    }

    public UserEarning.EarnedVia getEarnedVia() {
        if (taskType == 36) {
            return UserEarning.EarnedVia.PRACTICE_TRIVIA_GAME;
        }
        // Organization lessons earn under their own kind, kept apart from the public course.
        return organization != 0 ? UserEarning.EarnedVia.LEARN_LESSON_B2B : UserEarning.EarnedVia.LEARN_LESSON;
    }

    /**
     * The slide of a page, built by the lesson's slide loader. The quiz overrides this.
     */
    public CASlide buildSlide(int position) {
        // SlideAdapter.getItem calls this for a page the pager has no fragment for.
        return slideLoader.getSlide(position);
    }

    public CASlide getCurrentSlide() {
        // Null before the adapter exists, or when the current page's fragment is not instantiated.
        return slideAdapter == null ? null : slideAdapter.getSlide(currentPosition);
    }

    /**
     * Hides the slide that was current and shows the one at position.
     */
    public void showSlide(int position) {
        // The slide that was current is hidden only if it is still instantiated, shown, and not
        // the page being selected.
        CASlide previous = slideAdapter.getSlide(currentPosition);
        if (previous != null && previous.getVisiblity() && position != currentPosition) {
            previous.setVisibility(false);
        }
        currentPosition = position;
        // The check and continue bundles and the answered flag belong to one page, so they are
        // reset here.
        checkData = null;
        continueData = null;
        answered = false;
        disableCheckButton();
        disableContinueButton();
        // Every page starts with a disabled check button in view; a slide enables it, or swaps in
        // the continue button, through the listener methods.
        checkButton.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.GONE);
        disableTipButton();
        resultBanner.setVisibility(View.GONE);
        // One-based progress over all pages, ad pages included: the third of 12 reads "3 / 12".
        progressText.setText(String.format(Locale.US, "%d / %d", position + 1, slideCount));
        // On a fresh page the fragment's view may not exist yet; finishUpdate calls
        // showCurrentSlide again.
        showCurrentSlide();
    }

    /**
     * Shows the current slide once its view exists; the pager creates views after it selects a
     * page, so this runs again when it has finished an update.
     */
    public final void showCurrentSlide() {
        CASlide slide = slideAdapter.getSlide(currentPosition);
        // The visibility check makes the repeated call from finishUpdate a no-op once the slide is
        // shown.
        if (slide != null && slide.getView() != null && !slide.getVisiblity()) {
            slide.setVisibility(true);
        }
    }

    /**
     * The check button: compares the answer the slide sent with the correct one. Only the first
     * attempt at each question counts for the score.
     */
    public void checkAnswer() {
        // Without an answer bundle from the slide there is nothing to check.
        if (checkData == null) {
            return;
        }
        // The busy flag stays set until the banner hides, 1200 ms later.
        busy = true;
        answered = true;
        Bundle data = checkData;
        // The result comes from comparing the bundle's selectedOption and correctOption with
        // isCorrect.
        boolean result = isCorrect(data.getString("selectedOption"), data.getString("correctOption"));
        lastResult = result;
        // Scored only while the entry is still 0. With 5 coins a question and first answers right,
        // wrong, right: earnedCoins 10, failedCoins 5, questionsAnswered 3, questionsRight 2. A
        // later attempt on the same page changes none of these.
        if (scores[currentPosition] == 0 && isQuestion(currentPosition)) {
            scores[currentPosition] = result ? 1 : -1;
            questionsAnswered++;
            if (result) {
                questionsRight++;
                earnedCoins += perQuestionCoins;
                // The top-bar count goes up at once; the saved total is written only at the end.
                addCoinsEarned(this, perQuestionCoins);
            } else {
                failedCoins += perQuestionCoins;
            }
            onQuestionScored(currentPosition, result);
        }
        disableCheckButton();
        CASlide slide = getCurrentSlide();
        if (slide != null) {
            // The slide hears the result whether or not this attempt scored.
            slide.quizResultAvailable(result);
        }

        String tip = result ? data.getString("tipCorrect") : data.getString("tipIncorrect");
        String message = getString(result ? R.string.lesson_answer_correct : R.string.lesson_answer_wrong);
        // A wrong answer with no tip of its own shows the correct option instead.
        if (!result && !CAUtility.isValidString(tip)) {
            tip = getString(R.string.lesson_correct_answer_is, data.getString("correctOption"));
        }
        // The tip, when there is one, goes on a second line under the right or wrong message.
        resultBanner.setText(CAUtility.isValidString(tip) ? message + "\n" + tip : message);
        resultBanner.setBackgroundColor(ContextCompat.getColor(this, result ? R.color.ca_green : R.color.ca_red));
        resultBanner.setVisibility(View.VISIBLE);
        playSound(result ? "positive_tap" : "quiz_wrong");
        // The delayed hide is removed in onDestroy; the isFinishing check also covers the screen
        // closing before it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                busy = false;
                resultBanner.setVisibility(View.GONE);
                CASlide slide = getCurrentSlide();
                // The slide is told only while its fragment is still attached.
                if (slide != null && slide.isAdded()) {
                    slide.onBannerHideAnimationEnded();
                }
            }
        }, RESULT_BANNER_DURATION);
    }

    /**
     * A hook for the quiz, which keeps its own score.
     */
    public void onQuestionScored(int position, boolean result) {
    }

    /**
     * Answers match when they are equal ignoring case, spaces at the ends and punctuation.
     */
    public static boolean isCorrect(String selected, String correct) {
        // A null on either side never matches.
        if (selected == null || correct == null) {
            return false;
        }
        return clean(selected).equals(clean(correct));
    }

    public static String clean(String text) {
        // Trim, lower case, strip ASCII punctuation plus curly quotes and inverted marks, collapse
        // whitespace, then trim again for spaces left at the ends: "  Hello, World! " and "hello
        // world" both become "hello world".
        return text.trim().toLowerCase(Locale.US).replaceAll("[\\p{Punct}\u2018\u2019\u201c\u201d\u00bf\u00a1]", "").replaceAll("\\s+", " ").trim();
    }

    /**
     * The continue button: on to the next slide, or the end of the lesson after the last.
     */
    public void continueLesson() {
        // The page is marked visited before leaving it, so isCurrentSlideVisited is true for it
        // from then on.
        visitedSlides.add(currentPosition);
        CATTSUtility.stopSpeakingLearningLanguageWords();
        // Moving the pager fires onPageSelected, which calls showSlide for the new page.
        if (currentPosition < slideCount - 1) {
            slideViewer.setCurrentItem(currentPosition + 1, true);
        } else {
            levelCompleted();
        }
    }

    @Override
    public void callOnClick(String action) {
        // Both actions act only while their button is enabled, so a slide's clickContinueButton
        // does nothing on a disabled button.
        if (CALL_ON_CLICK_CHECK_BUTTON.equals(action)) {
            if (checkButton.isEnabled()) {
                checkAnswer();
            }
        } else if (CALL_ON_CLICK_CONTINUE_BUTTON.equals(action)) {
            if (continueButton.isEnabled()) {
                continueLesson();
            }
        }
    }

    @Override
    public void enableCheckButton(Bundle results, boolean isCorrect) {
        enableCheckButton(results, isCorrect, true);
    }

    @Override
    public void enableCheckButton(Bundle results, boolean isCorrect, boolean animate) {
        // Only the bundle is kept; the check itself is made later, in checkAnswer.
        checkData = results;
        continueButton.setVisibility(View.GONE);
        checkButton.setVisibility(View.VISIBLE);
        checkButton.setEnabled(true);
    }

    @Override
    public void disableCheckButton() {
        checkButton.setEnabled(false);
    }

    @Override
    public void enableContinueButton(Bundle results) {
        // Stores the slide's state for previousStateData and puts the continue button in place of
        // the check button.
        continueData = results;
        checkButton.setVisibility(View.GONE);
        continueButton.setVisibility(View.VISIBLE);
        continueButton.setEnabled(true);
    }

    @Override
    public void enableContinueButtonWithoutAnimation(Bundle results) {
        enableContinueButton(results);
    }

    @Override
    public void disableContinueButton() {
        continueButton.setEnabled(false);
    }

    @Override
    public void allowContinue() {
        // Re-enables continue with the bundle last stored, which is null if the slide sent none on
        // this page.
        enableContinueButton(continueData);
    }

    @Override
    public void enableTipButton(CharSequence tipData) {
        // The tip is held until the tip button is tapped; showSlide clears it for each new page.
        this.tipData = tipData;
        tipButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void disableTipButton() {
        tipData = null;
        tipButton.setVisibility(View.GONE);
    }

    public void showTip() {
        if (tipData == null) {
            return;
        }
        // The popup shows the single tip over the root layout and reports its closing back to this
        // activity.
        new CATipPopup(this, (ViewGroup) rootLayout, new String[]{tipData.toString()}, this).show();
        setTipVisiblilty(true);
    }

    @Override
    public void onTipPopupClosed() {
    }

    public void setTipVisiblilty(boolean visible) {
        tipVisible = visible;
    }

    @Override
    public void showTipFeedback(String feedbackType, Object feedbackMessage, String title, String positiveText) {
        StringBuilder message = new StringBuilder();
        // The correct answer comes first, then the title and the positive text, each on its own
        // line when present.
        message.append(getString(R.string.lesson_correct_answer_is, String.valueOf(feedbackMessage)));
        if (CAUtility.isValidString(title)) {
            message.append("\n").append(title);
        }
        if (CAUtility.isValidString(positiveText)) {
            message.append("\n").append(positiveText);
        }
        new AlertDialog.Builder(this)
                .setTitle(feedbackType)
                .setMessage(message.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestEarnedCoins;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    /**
     * The end of the lesson: records its score and completion, then shows the coins won.
     */
    @Override
    public void levelCompleted() {
        levelCompleted(questionsAnswered);
    }

    @Override
    public void levelCompleted(int quesAttempted) {
        // A second call, from a repeated tap for example, returns without recording again.
        if (completed) {
            return;
        }
        completed = true;
        recordCompletion();
        // The lesson numbered one higher is announced as unlocked.
        unlockTask(taskNumber + 1);
        showEndPopup();
    }

    public final void recordCompletion() {
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        String userId = UserEarning.getUserId(getApplicationContext());
        DatabaseInterface db = new DatabaseInterface(getApplicationContext());
        long now = System.currentTimeMillis();
        // In revision mode the coins are saved under the revision bonus instead of the lesson's
        // own earning kind.
        if (revisionMode) {
            db.updateUserCoins(userId, UserEarning.EarnedVia.LEARN_LESSON_REVISION_BONUS, taskNumber, earnedCoins);
        } else {
            db.updateUserCoins(userId, getEarnedVia(), taskNumber, earnedCoins);
        }

        if (organization == 0) {
            // Percent of the full score, capped at 100: 4 questions at 5 coins make 20, so 15
            // coins is 75. A lesson with no question coins counts as 100.
            int maxScore = lesson.getQuestionCount() * perQuestionCoins;
            int percent = maxScore > 0 ? Math.min(100, earnedCoins * 100 / maxScore) : 100;
            // The completion history and progress are written only for public lessons.
            OldLessonCompletionHistory history = OldLessonCompletionHistory.get(null, taskNumber, defaults.fromLanguageId);
            if (history == null) {
                // The first completion stores a count of 1 and this run as its best.
                OldLessonCompletionHistory.add(null, taskNumber, now, percent, defaults.fromLanguageId, 1, percent, earnedCoins);
            } else {
                // Later completions raise the count by one and keep the higher of the old and new
                // best percent and coins.
                OldLessonCompletionHistory.update(null, taskNumber, now, percent, defaults.fromLanguageId, history.numOfTimesCompleted + 1,
                        Math.max(percent, history.maxPercentScore), Math.max(earnedCoins, history.maxEarnedScore));
            }
            LessonProgressInformation.add(null, taskNumber, now, earnedCoins, defaults.fromLanguageId);
        }

        if (lessonKeyLocked) {
            // A lesson finished below the pass mark costs a key.
            CAKeysUtility.awardKeyIfNeeded(getApplicationContext(), lesson.getQuestionCount(), "L-" + taskNumber, earnedCoins,
                    lesson.getQuestionCount() * perQuestionCoins, "lesson", taskNumber, CAKeysUtility.type_lesson_exit);
        }

        DailyTask dailyTask = new DailyTask(getApplicationContext(), defaults);
        // The completed task id carries the organization before "L-" when there is one: lesson 12
        // gives "L-12", or "7L-12" in organization 7.
        dailyTask.updateCompletedTask((organization == 0 ? "" : String.valueOf(organization)) + "L-" + taskNumber);
        if (isInitialLesson) {
            // Marks the starting lesson as done.
            Preferences.put(getApplicationContext(), "IS_INITIAL_LESSON_COMPLETED", true);
        }
    }

    /**
     * Tells the course list that a lesson may now be opened.
     */
    @Override
    public void unlockTask(Integer taskNumber) {
        // Both broadcasts go through LocalBroadcastManager, so only receivers in this app hear
        // them; the unlock is sent before the list refresh.
        Intent intent = new Intent(BasicCourse.ACTION_LESSON_UNLOCKED);
        intent.putExtra(BasicCourse.EXTRA_LESSON_NUMBER, taskNumber);
        intent.putExtra(BasicCourse.EXTRA_ORG, organization);
        intent.putExtra(BasicCourse.EXTRA_UPDATE_ISLOCKED, true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Intent refresh = new Intent(BasicCourse.ACTION_REFRESH_LIST);
        refresh.putExtra(BasicCourse.EXTRA_ORG, organization);
        LocalBroadcastManager.getInstance(this).sendBroadcast(refresh);
    }

    public void showEndPopup() {
        checkButton.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        TextView endText = (TextView) findViewById(R.id.end_popup_text);
        // The score reads right answers over scored questions, then the coins earned.
        endText.setText(getString(R.string.lesson_end_score, questionsRight, questionsAnswered, earnedCoins));
        endPopupLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.end_popup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coinsAnimationEnd();
            }
        });
        coinsAnimation.updateCoinCountForLessons(earnedCoins);
        // The coin stack is shown only for a positive score that beats the stored best, or when
        // that best is still -1.
        if (earnedCoins > 0 && (lastHighestEarnedCoins == -1 || earnedCoins > lastHighestEarnedCoins)) {
            coinsAnimation.showCoinStack(0L);
        }
    }

    /**
     * The coins have been shown: the lesson closes.
     */
    public void coinsAnimationEnd() {
        finish();
    }

    @Override
    public boolean lastCheckResult() {
        return lastResult;
    }

    @Override
    public Bundle previousStateData() {
        return continueData;
    }

    @Override
    public boolean isCurrentSlideVisited() {
        return visitedSlides.contains(currentPosition);
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    @Override
    public void speakLearningLanguageWord(String word) {
        CATTSUtility.speakLearningLanguageWord(word);
    }

    @Override
    public void speakLearningLanguageWord(String word, boolean useSlow) {
        CATTSUtility.speakLearningLanguageWord(word);
    }

    @Override
    public void speakLearningLanguageWord(String cleansedWord, UtteranceProgressListener utteranceProgressListener) {
        if (utteranceProgressListener instanceof CAUtteranceProgressListener) {
            CATTSUtility.setOnUtteranceProgressListener((CAUtteranceProgressListener) utteranceProgressListener);
        }
        CATTSUtility.speakLearningLanguageWord(cleansedWord);
    }

    @Override
    public void speakLearningLanguageWord(String cleansedWord, UtteranceProgressListener utteranceProgressListener, boolean useSlow) {
        speakLearningLanguageWord(cleansedWord, utteranceProgressListener);
    }

    @Override
    public void speakNativeLanguageWord(String word) {
        CATTSUtility.speakNativeLanguageWord(word);
    }

    @Override
    public void speakNativeLanguageWord(String cleansedWord, UtteranceProgressListener utteranceProgressListener) {
        if (utteranceProgressListener instanceof CAUtteranceProgressListener) {
            CATTSUtility.setOnUtteranceProgressListener((CAUtteranceProgressListener) utteranceProgressListener);
        }
        CATTSUtility.speakNativeLanguageWord(cleansedWord);
    }

    /**
     * Plays one of the app's short sounds (res/raw), by name, or a lesson's sound file (a slide's
     * model reading), by its path, when the lesson's sound is on (as playAudioFile).
     */
    @Override
    public void playSound(String soundFileName) {
        File file = new File(soundFileName);
        // An existing file path follows the lesson sound setting; a resource name follows the
        // background sound setting.
        if (!(file.isFile() ? soundEnabled : Preferences.get(this, "IS_BG_SOUND_ON", true))) {
            return;
        }
        // A path is looked up as a resource name too; when both lookups fail there is nothing to
        // play.
        int id = getResources().getIdentifier(soundFileName, "raw", getPackageName());
        if (id == 0 && !file.isFile()) {
            return;
        }
        // Only one player is kept: the one before is released first.
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        // MediaPlayer.create returns null when the sound cannot be prepared, so nothing plays
        // then.
        soundPlayer = id != 0 ? MediaPlayer.create(this, id) : MediaPlayer.create(this, Uri.fromFile(file));
        if (soundPlayer != null) {
            soundPlayer.start();
        }
    }

    /**
     * Plays the lesson's introduction audio, when its package brought one
     * (Downloadable Lessons/[&lt;organization&gt;/]&lt;lesson id&gt;/intro.mp3).
     */
    public void playAudioFile() {
        // The same package folder that readQuestionSlides reads lesson.json from.
        File audio = new File(getFilesDir() + "/Downloadable Lessons/" + (organization != 0 ? organization + "/" : "") + lesson.getLessonId() + "/intro.mp3");
        if (!soundEnabled || !audio.isFile()) {
            return;
        }
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        soundPlayer = MediaPlayer.create(this, Uri.fromFile(audio));
        if (soundPlayer != null) {
            // The completion listener releases this player as soon as it finishes.
            soundPlayer.setOnCompletionListener(this);
            soundPlayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        // The field is cleared only if it still holds this player, since a newer sound may have
        // replaced it.
        if (mp == soundPlayer) {
            soundPlayer = null;
        }
    }

    /**
     * Reshuffles nothing by itself: the options slide has shuffled its cards; this reads the
     * question aloud again so the learner hears it with the new order.
     */
    public void shuffleOptionNTip() {
        CASlide slide = getCurrentSlide();
        if (slide instanceof TextOptionsSlide) {
            // Only an options slide has a heading to read; other slides hear nothing.
            CATTSUtility.speakLearningLanguageWord(((TextOptionsSlide) slide).getHeading().toString());
        }
    }

    /**
     * Plays the lesson again from its first question, for the revision bonus.
     */
    public void startRevisionMode() {
        // The restart copies this screen's intent, so it reopens the same lesson with revision
        // mode set.
        Intent intent = new Intent(getIntent());
        intent.putExtra("revisionMode", true);
        finish();
        startActivity(intent);
    }

    public void downloadAudioFiles() {
        // The downloader gets the same task type and number as this lesson.
        Intent intent = new Intent(this, TaskBulkDownloader.class);
        intent.putExtra("TASK_TYPE", taskType);
        intent.putExtra("TASK_NUMBER", taskNumber);
        startActivity(intent);
    }

    public void enableLessonBackground() {
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_blue));
    }

    public int getLessonNumber() {
        return taskNumber;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getOrganisationId() {
        return organization;
    }

    public boolean isDownloadCompleted(String path) {
        // True only for a path that names an existing file.
        return path != null && new File(path).isFile();
    }

    @Override
    public void onBackPressed() {
        backButtonPressed();
    }

    public void backButtonPressed() {
        // After the lesson is finished, back closes it at once; before that, the learner is asked
        // first.
        if (completed) {
            finish();
        } else {
            showQuitMenu();
        }
    }

    /**
     * Asks before leaving a lesson that is not finished; leaving tells the course list.
     */
    public void showQuitMenu() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.lesson_quit_message)
                .setPositiveButton(R.string.lesson_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving tells the course list which lesson was left unfinished, and in
                        // which organization, before closing.
                        Intent intent = new Intent(BasicCourse.ACTION_LESSON_LEFT_UNCOMPLETED);
                        intent.putExtra(BasicCourse.EXTRA_LESSON_NUMBER, taskNumber);
                        intent.putExtra(BasicCourse.EXTRA_ORG, organization);
                        LocalBroadcastManager.getInstance(CALesson.this).sendBroadcast(intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.lesson_quit_cancel, null)
                .show();
    }

    /**
     * A trivia game may bring a banner for the bottom of the screen in its details
     * ("bottomBanner": text, subtitle, linkColor, textSize, subtitleTextSize, image, imageHeight,
     * imageWidth, impressionUrl, clickUrl, clickTitle, clickable).
     */
    public final void showBottomBanner(String jsonData) {
        try {
            JSONObject banner = new JSONObject(jsonData).optJSONObject("bottomBanner");
            if (banner == null) {
                return;
            }
            // Defaults apply when a field is missing: text size 16, subtitle size 14, image 48 by
            // 48, not clickable. The update is posted to the main handler, so it runs after
            // onCreate returns.
            handler.post(new BottomBannerAdUpdater(this, banner.optString("text"), banner.optString("subtitle"),
                    banner.optString("linkColor"), banner.optInt("textSize", 16), banner.optInt("subtitleTextSize", 14),
                    banner.optString("image"), banner.optInt("imageHeight", 48), banner.optInt("imageWidth", 48),
                    banner.optString("impressionUrl"), banner.optString("clickUrl"), banner.optString("clickTitle"),
                    banner.optBoolean("clickable", false)));
        } catch (Exception e) {
            // Missing or malformed jsonData ends here with no banner.
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    public final void onBannerClick(String url, String title) {
        if (!CAUtility.isValidString(url)) {
            return;
        }
        // The link is opened with ACTION_VIEW; with no app to handle it, the exception is caught
        // below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("title", title);
        try {
            startActivity(intent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    @Override
    public void changePageColor(String hexcolor) {
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws on anything else.
        rootLayout.setBackgroundColor(Color.parseColor(hexcolor));
    }

    @Override
    public void hideTopStrip() {
        topStrip.setVisibility(View.GONE);
    }

    @Override
    public void showTopStrip() {
        topStrip.setVisibility(View.VISIBLE);
    }

    @Override
    public void clickContinueButton() {
        // Behaves like a tap, so it does nothing while the continue button is disabled.
        callOnClick(CALL_ON_CLICK_CONTINUE_BUTTON);
    }

    @Override
    public void clickBackButton() {
        backButtonPressed();
    }

    @Override
    public void showTopStripForBannerAd() {
        showTopStrip();
    }

    @Override
    public void hideTopStripForBannerAd() {
        hideTopStrip();
    }

    @Override
    public void changePageColorToDefault() {
        rootLayout.setBackgroundColor(Color.WHITE);
    }

    /**
     * The in-lesson ad of the current ad set at index: its JSON, the set's file name and the set.
     */
    @Override
    public ArrayList<String> getData(int index) {
        ArrayList<String> data = new ArrayList<>();
        // An index outside the ad list returns an empty list. Otherwise the list holds the ad's
        // JSON, its set's file name and the set's JSON, in that order.
        if (index >= 0 && index < lessonAds.size()) {
            data.add(lessonAds.get(index).toString());
            data.add("adSetsFile" + lessonAdSetId);
            data.add(lessonAdSet.toString());
        }
        return data;
    }

    /**
     * The ad's image, as FetchNativeAdsFromServer keeps it in files/NativeAds/images.
     */
    @Override
    public Bitmap getBitmap(int index) {
        JSONObject image = index >= 0 && index < lessonAds.size() ? lessonAds.get(index).optJSONObject("image") : null;
        // Null for an index outside the ad list, for an ad with no image, or when the file cannot
        // be decoded.
        return image == null ? null : BitmapFactory.decodeFile(getFilesDir() + "/NativeAds/images/" + image.optString("path"));
    }

    @Override
    public void onDestroy() {
        // Removes the pending banner hide so it cannot run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Adds coins to the count shown in the top bar.
     */
    public static void addCoinsEarned(CALesson lesson, int coins) {
        // Adds to the displayed count, kept apart from earnedCoins.
        lesson.coinsShown += coins;
        lesson.coinView.setText(String.valueOf(lesson.coinsShown));
    }

    /**
     * These static accessors let other classes read this screen's private views and flags, taking
     * the screen as their argument.
     */
    public static View getBannerContainer(CALesson lesson) {
        return lesson.bannerContainer;
    }

    public static ImageView getBannerImage(CALesson lesson) {
        return lesson.bannerImage;
    }

    public static TextView getBannerSubtitleView(CALesson lesson) {
        return lesson.bannerSubtitleView;
    }

    public static TextView getBannerText(CALesson lesson) {
        return lesson.bannerText;
    }

    public static TextView getCoinView(CALesson lesson) {
        return lesson.coinView;
    }

    public static CoinsAnimation getCoinsAnimation(CALesson lesson) {
        return lesson.coinsAnimation;
    }

    public static TextView getCokeWinBadgeView(CALesson lesson) {
        return lesson.cokeWinBadgeView;
    }

    public static float getDensity(CALesson lesson) {
        return lesson.density;
    }

    public static View getInitialLessonView(CALesson lesson) {
        return lesson.initialLessonView;
    }

    public static int getLessonId(CALesson lesson) {
        return lesson.taskNumber;
    }

    public static void handleBannerClick(CALesson lesson, String url, String title) {
        lesson.onBannerClick(url, title);
    }

    public static boolean isAnswered(CALesson lesson) {
        return lesson.answered;
    }

    public static boolean isBusy(CALesson lesson) {
        return lesson.busy;
    }

    public static boolean isCoinLimitReached(CALesson lesson) {
        return lesson.coinLimitReached;
    }

    public static boolean isDataLoaded(CALesson lesson) {
        return lesson.dataLoaded;
    }

    public static boolean isLessonKeyLocked(CALesson lesson) {
        return lesson.lessonKeyLocked;
    }

    public static void showCokeWinBadge(CALesson lesson, int winCount) {
        lesson.cokeWinBadgeView.setText(String.valueOf(winCount));
    }

    /**
     * Builds each slide once and keeps it, so the player can reach the current slide.
     */
    public class SlideAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position. It holds only the pages the pager has instantiated, so getSlide
         * returns null for any other page.
         */
        public final SparseArray<CASlide> slides = new SparseArray<>();

        public SlideAdapter() {
            // With this behavior only the current page's fragment is resumed; the others stay at
            // most started.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return buildSlide(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The pager may hand back a fragment restored by the fragment manager instead of
            // calling getItem, so the map is filled here, where both cases pass.
            CASlide slide = (CASlide) super.instantiateItem(container, position);
            slides.put(position, slide);
            return slide;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The entry goes when the pager drops the page, so the map never holds a detached
            // slide.
            slides.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            super.finishUpdate(container);
            // Runs after the pager has created or removed fragments, when the current slide's view
            // may have just appeared.
            showCurrentSlide();
        }

        public CASlide getSlide(int position) {
            return slides.get(position);
        }

        @Override
        public int getCount() {
            // slideCount includes any inserted ad pages.
            return slideCount;
        }
    }
}
