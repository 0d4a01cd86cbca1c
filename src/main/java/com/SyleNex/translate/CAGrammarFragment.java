/*
 * Drives a screen where the user types a sentence, sends it to a server for grammar correction,
 * and sees the corrected answer with the wrong parts of the question underlined in red. Each
 * request runs in an AsyncTask subclass: the background part calls the server and the
 * TranslationDB store, and the post-execute part switches the layout between an input state, an
 * answer state, a pending-verification state and a verified state. Shared fields such as
 * currentTranslation, message, answer, recordId, forumId, fromLang and toLang carry the current
 * item between the click handler, the tasks and the history list. A human verification is bought
 * either by watching a rewarded video or, when the video fails to load, by spending coins. Pending
 * verifications are polled from the server each time the listeners are set up. History rows and
 * banner ads share one list, with ad placeholders spliced in as items whose isAdView is 1.
 */
package com.SyleNex.translate;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.admobs.CARewardAdsUtility;
import com.SyleNex.admobs.RewardAdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.TranslationDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAvailableCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every view wired in onCreateView, and onClick tells the views apart by
 * object identity, so any new clickable view must be both registered and given a branch there.
 */
public class CAGrammarFragment extends Fragment implements View.OnClickListener {
    /**
     * showPopup rejects only stored counts above this value, so the counts 0, 1, 2 and 3 all pass
     * and the information popup can open four times in total across launches.
     */
    public static final int MAX_POPUP_COUNT = 3;
    public static final String TAG = "TranslateActivityGrammar";

    public LinearLayout translateLayout;
    public LinearLayout translatedLayout;
    public TextView translatedText;
    public ImageView translatedSpeak, swapIcon;
    public ImageView translateSpeak, shareIcon;
    public LinearLayout adLayout;
    public RelativeLayout adContainer;
    public TextView textCounter;
    public TextView translateHeader, translateText, watchAdText, translatedHeader;
    public TextView selectedFromLangText, selectedToLangText;
    public String fromLang, toLang;
    public LinearLayout fromLanguageLayout, translateButtonLayout, toLanguageLayout;
    public ArrayList<String> fromLanguages, toLanguages;
    public ArrayList<String> fromLanguageNames, toLanguageNames;
    public RecyclerView historyList;
    public LinearLayout historyLayout;
    public NestedScrollView scrollView;
    public int screenWidth, screenHeight;
    public int fromLangIndex, toLangIndex;
    public RelativeLayout rootLayout, verifiedIconLayout, informationLayout;
    public GrammarBackReceiver backReceiver;
    public View backgroundView;
    public ImageView historyListIcon;
    /**
     * Screen coordinates of the verify button's centre, set by showPopup. Both the grow and shrink
     * animations divide them by the screen size to get a scale pivot fraction; for example a
     * button centred at x 540 on a 1080-pixel-wide screen gives a horizontal pivot of 0.5.
     */
    public float pivotX, pivotY;
    public LinearLayout popupLayout;
    /**
     * True once the listener has seen a loaded rewarded video that has not yet been closed,
     * rewarded or left. A verify tap then plays the video at once instead of showing the progress
     * overlay and loading first.
     */
    public boolean rewardLoaded;
    /**
     * Price in coins of a verification paid without a video. VerifyTask refuses when the stored
     * balance is below it and deducts it after the server accepts, and both the coin dialog and
     * the shortfall toast print it.
     */
    public int coinCost = 500;
    /**
     * Set when the user asks to verify. While it is set, a finished ad load plays the video
     * straight away and a failed load opens the coin dialog; every ad outcome clears it again.
     */
    public boolean pendingVerify;
    /**
     * Set when a rewarded video starts playing, so the next back-press broadcast only clears it
     * and applies the exit transition instead of leaving the answer card.
     */
    public boolean rewardStarted;
    public String message, answer, recordId, forumId, underlineIndices;
    /**
     * Fragment-side list of history rows with ad placeholders included. The adapter holds its own
     * copy, so every change here must be pushed with setItems before notifying the adapter, as the
     * swipe and ad-removal code does.
     */
    public ArrayList<TranslationDB> historyItems;
    public HistoryListAdapter historyAdapter;
    private ItemTouchHelper touchHelper;
    /**
     * Non-null only while the popup timer is armed. stopTimer nulls it, and hideRunnable checks it
     * so a run that was already dequeued does nothing once the timer was stopped.
     */
    public Handler handler;
    /**
     * Posted three seconds after a successful correction; it opens the information popup only if
     * the answer card is still on screen, so returning to the input in the meantime suppresses it.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if(handler == null) {
                return;
            }
            if (translateLayout.getVisibility() == View.VISIBLE) {
                showPopup();
            }
        }
    };

    // Views of translation layout
    public TextView translateButton;
    public EditText inputText;
    public ImageView cancelIcon;
    public TextView getVerifiedButton;
    public ImageView copyIcon, favIcon;
    public ImageView voteUpIcon, voteDownIcon;
    public TextView votedText;
    public ImageView pendingIcon;
    public RelativeLayout progressLayout;
    public TranslationDB currentTranslation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grammar_correction, container, false);

        translateLayout = (LinearLayout) view.findViewById(R.id.translateLayout);
        translatedLayout = (LinearLayout) view.findViewById(R.id.translateToLayout);
        translatedText = (TextView) view.findViewById(R.id.translatedText);
        translatedSpeak = (ImageView) view.findViewById(R.id.translatedSpeak);
        translateButton = (TextView) view.findViewById(R.id.translateButton);
        inputText = (EditText) view.findViewById(R.id.fromText);
        textCounter = (TextView) view.findViewById(R.id.textCounter);
        swapIcon = (ImageView) view.findViewById(R.id.swap);
        fromLanguageLayout = (LinearLayout) view.findViewById(R.id.fromLanguage);
        toLanguageLayout = (LinearLayout) view.findViewById(R.id.toLanguage);
        translatedHeader = (TextView) view.findViewById(R.id.translatedHeader);
        translateSpeak = (ImageView) view.findViewById(R.id.translateSpeak);
        translateHeader = (TextView) view.findViewById(R.id.translateHeader);
        translateText = (TextView) view.findViewById(R.id.translateText);
        cancelIcon = (ImageView) view.findViewById(R.id.cancel);
        translateButtonLayout = (LinearLayout) view.findViewById(R.id.translateButtonLayout);
        getVerifiedButton = (TextView) view.findViewById(R.id.getVerified);
        copyIcon = (ImageView) view.findViewById(R.id.copy);
        shareIcon = (ImageView) view.findViewById(R.id.share);
        favIcon = (ImageView) view.findViewById(R.id.favIcon);
        historyList = (RecyclerView) view.findViewById(R.id.historyList);
        historyLayout = (LinearLayout) view.findViewById(R.id.historyLayout);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        selectedFromLangText = (TextView) view.findViewById(R.id.selectedFromLang);
        selectedToLangText = (TextView) view.findViewById(R.id.selectedToLang);
        voteUpIcon = (ImageView) view.findViewById(R.id.voteUp);
        voteDownIcon = (ImageView) view.findViewById(R.id.voteDown);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
        pendingIcon = (ImageView) view.findViewById(R.id.pendingIcon);
        votedText = (TextView) view.findViewById(R.id.votedText);
        verifiedIconLayout = (RelativeLayout) view.findViewById(R.id.verifiedIcon);
        watchAdText = (TextView) view.findViewById(R.id.watchAd);
        informationLayout = (RelativeLayout) view.findViewById(R.id.informationLayout);
        backgroundView = view.findViewById(R.id.background);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressBar);
        historyListIcon = (ImageView) view.findViewById(R.id.historyListIcon);
        popupLayout = (LinearLayout) view.findViewById(R.id.popupLayout);
        adLayout = (LinearLayout) view.findViewById(R.id.adLayout);
        adContainer = (RelativeLayout) view.findViewById(R.id.adRootLayout);

        // Every listener is this fragment. The popup and progress layouts are registered only so
        // that taps on them are consumed and never reach the views beneath the overlay.
        translateButton.setOnClickListener(this);
        swapIcon.setOnClickListener(this);
        translatedSpeak.setOnClickListener(this);
        translateSpeak.setOnClickListener(this);
        translatedHeader.setOnClickListener(this);
        translateHeader.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        getVerifiedButton.setOnClickListener(this);
        copyIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        favIcon.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        fromLanguageLayout.setOnClickListener(this);
        toLanguageLayout.setOnClickListener(this);
        voteUpIcon.setOnClickListener(this);
        voteDownIcon.setOnClickListener(this);
        translateLayout.setOnClickListener(this);
        watchAdText.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        view.findViewById(R.id.popupLayout).setOnClickListener(this);
        view.findViewById(R.id.progressBar).setOnClickListener(this);

        // This screen reuses the translation layout; the answer header is relabelled and the
        // question header hidden because only the corrected side needs a title.
        translatedHeader.setText("Correction");
        translateHeader.setVisibility(View.GONE);

        // The screen size is kept for the popup animations, whose pivots are computed as the
        // button position divided by these dimensions.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        // Load from and to languages
        loadLanguages();

        // Extras open the screen on an existing result. This block must follow loadLanguages,
        // because it overwrites fromLang and toLang with the stored pair, and precede
        // setupListeners, so the tasks started there see the final pair.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            answer = extras.getString("translated");
            boolean isVerified = extras.getBoolean("verified", false);
            if(extras.containsKey("recordId")) {
                recordId = extras.getString("recordId");
                // The stored row is looked up so the star, votes and verification on the answer
                // card act on the same record as the extras.
                currentTranslation = TranslationDB.getTranslation(recordId);
            }
            if(extras.containsKey("forumId")) {
                forumId = extras.getString("forumId");
            }
            Log.d("DEBugging", "recordIdVal is " + recordId);
            // A missing ui extra falls back to an empty JSON array, which makes setUnderlinedText
            // show the question as plain text.
            underlineIndices = extras.getString("ui", "[]");
            // The verified look is applied before showTranslatedState because that method reads
            // verifiedIconLayout's visibility when choosing the star's alpha.
            if (isVerified) {
                showVerifiedState();
            }
            // Only a non-empty answer switches to the answer card; with no answer the layout's
            // initial input state stays.
            if (CAUtility.isValidString(answer)) {
                fromLang = extras.getString("fromLang");
                toLang = extras.getString("toLang");
                message = extras.getString("translate");
                showTranslatedState();
                inputText.setText(message);
            }
        }

        setupListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops any speech and the popup timer so neither acts on this fragment's views after it
        // is destroyed.
        super.onDestroy();
        // Stop any ongoing speech
        CATTSUtility.stopSpeakingLearningLanguageWords();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps a repeated onResume from registering a second receiver. onStop
        // unregisters and nulls it, so the receiver only hears back presses between resume and
        // stop and is registered afresh on the next resume.
        if (backReceiver == null) {
            backReceiver = new GrammarBackReceiver();
            IntentFilter intentFilter = new IntentFilter("com.grammar.backpress");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(backReceiver, intentFilter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (backReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backReceiver);
            backReceiver = null;
        }
    }

    /**
     * Used to setup the listeners
     */
    public final void setupListeners() {
        // Any non-empty text, whitespace included, enables the send button; the counter shows the
        // raw length, so 12 typed characters read 12/160.
        inputText.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    translateButton.setAlpha(1f);
                    translateButton.setEnabled(true);
                } else {
                    translateButton.setAlpha(0.5f);
                    translateButton.setEnabled(false);
                }
                // Set the text count to text view.
                textCounter.setText(s.length() + "/" + "160");
            }
        });
        inputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the field has focus the scroll view is asked not to intercept touches, so
                // a drag scrolls inside the text box instead of moving the whole page; a scroll
                // action hands interception back to the parent.
                if (inputText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                try {
                    CAUtility.event(getActivity(), "Correction_Text_Box_Clicked", null);
                    CAAnalyticsUtility.sendEvent("Correction Lifeline", "Correction_Text_Box_Clicked", "Correction_Text_Box_Clicked");
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // Returning false lets the EditText still process the touch for focus and cursor
                // placement.
                return false;
            }
        });
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key hides the keyboard and sends, but only when the trimmed
                // text is non-empty, whereas the button is enabled by any character. Done is
                // consumed in both cases, so it never falls through to the default action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
                    if (inputText.getText().toString().trim().length() > 0) {
                        new QuestionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromLang, toLang, "false");
                    }
                    return true;
                }
                return false;
            }
        });
        // The Done action together with a raw plain-text input type makes the keyboard show a Done
        // key that reaches the listener above.
        inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Fetch the previous translation
        new HistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Fetch the pending answer
        new PendingFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Check network
        if (!CAUtility.isConnectedToInternet(getActivity())) {
            // A missing connection only raises a toast here; the history and pending tasks have
            // already been started and handle their own failures.
            CAUtility.showToast(getString(R.string.network_error_1));
        }

        // Init the reward video
        initRewardAdListener();

        CAAnalyticsUtility.sendScreenName(getActivity(), "Correction Lifeline");
    }

    /**
     * Used to load the from and to languages
     */
    public final void loadLanguages() {
        // Builds two pairs of parallel lists: fromLanguages and toLanguages hold the codes sent to
        // the server, while fromLanguageNames and toLanguageNames hold the labels shown in the
        // dialogs, so index i of a names list must describe index i of its code list. Targets
        // start with English; sources start with the user's own course language and end with
        // English.
        try {
            Object[][] courses = CAAvailableCourses.COURSES;
            // The config is one string searched with contains, so a course is offered whenever its
            // code appears anywhere inside it; an empty config offers no extra courses.
            String languageConfig = Preferences.get(getActivity(), "TRANSLATION_LIFELINE_LAGUAGES", "");
            fromLanguages = new ArrayList<>();
            toLanguages = new ArrayList<>();
            fromLanguageNames = new ArrayList<>();
            toLanguageNames = new ArrayList<>();
            toLang = "English";
            toLanguages.add(toLang);
            toLanguageNames.add(toLang);
            fromLang = Defaults.getInstance(getActivity()).fromLanguage;
            fromLanguages.add(fromLang);
            fromLanguageNames.add(fromLang);
            // fromLangIndex is always 0, the slot that holds the user's own language. toLangIndex
            // keeps its previous value, 0 on first run, unless that language is found among the
            // configured courses.
            fromLangIndex = 0;

            for (int i = 0; i < courses.length; i++) {
                String countryCode = (String) courses[i][0];
                // Column 0 of each course row is read as its code and column 9 as a string
                // resource for its language name, which forms labels such as code (name).
                String learningLanguageName = getString((Integer) courses[i][9]);
                if (languageConfig.contains(countryCode)) {
                    toLanguages.add(countryCode);
                    toLanguageNames.add(countryCode + " (" + learningLanguageName + ")");
                    // The full name of the user's own course language replaces the plain code at
                    // the front of fromLanguageNames, so name index 0 lines up with fromLanguages
                    // index 0.
                    // toLangIndex records where that language sits in the target list. For
                    // example, codes A and B with default B give targets [English, A, B] with
                    // toLangIndex 2, and sources [B, A, English].
                    if (fromLang.equalsIgnoreCase(countryCode)) {
                        toLangIndex = toLanguages.size() - 1;
                        fromLanguageNames.set(0, countryCode + " (" + learningLanguageName + ")");
                    } else {
                        fromLanguages.add(countryCode);
                        fromLanguageNames.add(countryCode + " (" + learningLanguageName + ")");
                    }
                }
            }
            // English is appended after the loop so it always ends the source list and never takes
            // index 0.
            fromLanguages.add("English");
            fromLanguageNames.add("English");

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        Log.d("LifeLineTRNewew", "fromListRegion " + fromLanguageNames + " ; " + toLanguageLayout);
        selectedFromLangText.setText(fromLang);
        translateHeader.setText(fromLang);
        selectedToLangText.setText(toLang);
    }

    @Override
    public void onClick(View view) {
        if (view == translatedSpeak || view == translatedHeader) {
            // The header also routes here, so speaking is gated on the icon's visibility;
            // showTranslatedState shows only one of the two speaker icons.
            if (translatedSpeak.getVisibility() == View.VISIBLE) {
                // Speak the answer.
                CATTSUtility.speakLearningLanguageWord(answer);
            }
        } else if (view == translateSpeak || view == translateHeader) {
            if (translateSpeak.getVisibility() == View.VISIBLE) {
                // Speak the question.
                CATTSUtility.speakLearningLanguageWord(message);
            }
        } else if (view == translateButton) {
            try {
                CAUtility.event(getActivity(), "Correction_Clicked", null);
                CAAnalyticsUtility.sendEvent("Correction Lifeline", "Correction_Clicked", "Correction_Clicked");
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // Call the task for translation.
            if (!CAUtility.isConnectedToInternet(getActivity())) {
                CAUtility.showToast(getString(R.string.network_error_1));
            } else {
                // The trimmed input is sent with the pair currently selected on screen; the task
                // reads the text itself on the UI thread.
                new QuestionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromLang, toLang, "false");
            }
        } else if (view == swapIcon) {
            // Turns the swap icon half a turn around its centre in 200 ms. fillAfter keeps it
            // turned, and each later swap again starts from 0 degrees.
            RotateAnimation rotate = new RotateAnimation(0f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setFillAfter(true);
            rotate.setDuration(200);
            rotate.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // The pair is swapped only when the animation ends. If an answer is showing,
                    // it becomes the new input and is sent again in the new direction, so the
                    // previous answer text is cleared first.
                    String temp = toLang;
                    toLang = fromLang;
                    fromLang = temp;
                    selectedFromLangText.setText(fromLang);
                    selectedToLangText.setText(toLang);
                    if (translatedText.getText().toString().trim().length() > 0 && translatedLayout.getVisibility() == View.VISIBLE) {
                        inputText.setText(translatedText.getText().toString().trim());
                        translatedText.setText("");
                        new QuestionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromLang, toLang, "false");
                    }
                }
            });
            swapIcon.startAnimation(rotate);
        } else if (view == cancelIcon || view == translateLayout) {
            // Returns to the input state: the popup timer is cancelled so the popup cannot open
            // over the input, the answer card hides, the vote arrows come back and the button
            // returns to its unverified look.
            stopTimer();
            translateLayout.setVisibility(View.GONE);
            translateButtonLayout.setVisibility(View.VISIBLE);
            inputText.setVisibility(View.VISIBLE);
            textCounter.setVisibility(View.VISIBLE);
            translatedLayout.setVisibility(View.GONE);
            voteDownIcon.setVisibility(View.VISIBLE);
            voteUpIcon.setVisibility(View.VISIBLE);
            votedText.setVisibility(View.GONE);
            showGetVerifiedState();

            // Fetch the translation
            new HistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Tapping the answer card, unlike the cross, keeps editing going: focus moves to the
            // kept text, the keyboard is forced open and the cursor is put at the end.
            if (view == translateLayout) {
                inputText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                inputText.setSelection(inputText.getText().toString().length());
            }
            // callOnClick needs API 15; older versions use performClick. The simulated history tap
            // hides the list if it is visible, otherwise it starts another HistoryTask after the
            // one above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                historyLayout.callOnClick();
            } else {
                historyLayout.performClick();
            }

            try {
                CAUtility.event(getActivity(), "Correction_Cross_Clicked", null);
                CAAnalyticsUtility.sendEvent("Correction Lifeline", "Correction_Cross_Clicked", "Correction_Cross_Clicked");
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        } else if (view == getVerifiedButton || view == watchAdText) {
            try {
                CAUtility.event(getActivity(), "Correction_Verification_Clicked", null);
                CAAnalyticsUtility.sendEvent("Correction Lifeline", "Correction_Verification_Clicked", "Correction_Verification_Clicked");
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // The first taps on the verify button open the information popup instead; its watch-ad
            // text leads back here with the popup hidden, and once the popup limit is reached the
            // tap goes straight on.
            if (view == getVerifiedButton && showPopup()) {
                return;
            }
            if (view == watchAdText) {
                hideInformationAnimated();
            }
            // pendingVerify lets the ad listener play the video as soon as it loads, or open the
            // coin dialog if loading fails, while the progress overlay blocks other taps.
            pendingVerify = true;
            if (rewardLoaded) {
                showRewardVideo();
            } else {
                progressLayout.setVisibility(View.VISIBLE);
                // Load the reward video, it is shown once loaded
                initRewardAdListener();
            }
        } else if (view == copyIcon) {
            copyToClipboard(answer);
        } else if (view == shareIcon) {
            shareTranslation();
        } else if (view == favIcon && currentTranslation != null) {
            if (currentTranslation.bookmark == 0) {
                Glide.with(this).load(R.drawable.ic_star_black_24dp).into(favIcon);
                favIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_yellow));
                favIcon.setAlpha(1.0f);
            } else {
                Glide.with(this).load(R.drawable.ic_star_border_black_24dp).into(favIcon);
                // An unbookmarked star is fully opaque on a verified card and at 0.54 alpha
                // otherwise, matching showTranslatedState.
                if (verifiedIconLayout.getVisibility() == View.VISIBLE) {
                    favIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                    favIcon.setAlpha(1.0f);
                } else {
                    favIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                    favIcon.setAlpha(0.54f);
                }
            }
            toggleBookmarkInDb(currentTranslation, false);
        } else if (view == historyLayout) {
            // Opening waits for HistoryTask, which makes the list visible after it loads; closing
            // hides the list at once. The arrow icon is rotated to match either way.
            if (historyList.getVisibility() == View.GONE) {
                historyListIcon.setRotation(180f);
                // Fetch the history
                new HistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                historyListIcon.setRotation(0f);
                historyList.setVisibility(View.GONE);
            }
        } else if (view == fromLanguageLayout) {
            showFromLanguageDialog();
        } else if (view == toLanguageLayout) {
            showToLanguageDialog();
        } else if (view == voteUpIcon) {
            // Votes are sent as the strings 1 and -1, the values FeedbackTask and
            // showTranslatedState compare against.
            new FeedbackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1");
        } else if (view == voteDownIcon) {
            new FeedbackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "-1");
        } else if (view == popupLayout || view == progressLayout) {
            // Clicks on these layouts are consumed
        } else if (view == backgroundView) {
            hideInformationAnimated();
        }
    }

    /**
     * This method will copy the answer to Clipboard.
     *
     * @param translation - answer
     */
    public final void copyToClipboard(String translation) {
        // Below API 11 the clipboard's setText is used; from API 11 the text goes in as a
        // plain-text ClipData with a fixed label.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(translation);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", translation);
            clipboard.setPrimaryClip(clip);
        }
        CAUtility.showToast(getString(R.string.activity_edit_public_profile_link_copied));
    }

    /**
     * This method will Share the answer using another Applications
     * present in Device.
     */
    public final void shareTranslation() {
        // Spaces become hyphens before encoding, so a question such as he go home appears as
        // he-go-home in the link path; other reserved characters are percent-encoded by
        // Uri.encode.
        String qText = Uri.encode(message.replace(" ", "-"));
        String aText = Uri.encode(answer.replace(" ", "-"));
        // The path carries source and target language, question, answer, recordId and forumId in
        // that order; a null id is concatenated as the text null.
        String slug = "https://learning-app.example/GrammarCorrection/" + fromLang + "/" + toLang + "/" + qText + "/" + aText + "/" + recordId + "/" +forumId;
        // The verified badge's visibility decides whether the link gets the verified suffix.
        if(verifiedIconLayout.getVisibility() == View.VISIBLE) {
            slug = slug + "/verified";
        }
        String learnValue = getString(R.string.learn_text) + "\n";
        learnValue += "https://link.example/RhNZ";

        String shareString = slug + "\n\n" + learnValue;
        String chooserTitle = getString(R.string.invite_mail_email_chooser);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);

        // A failure to start the chooser is caught and only printed in debug mode.
        try {
            startActivity(Intent.createChooser(sendIntent, chooserTitle));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * This method will show the dialog to choose from language
     */
    public final void showFromLanguageDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Labels come from fromLanguageNames while the tapped position indexes fromLanguages,
            // so both lists must stay aligned as loadLanguages builds them.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.translation_spinner_item, fromLanguageNames);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    String fromLangVal = fromLanguages.get(position);
                    // Picking the language already selected only closes the dialog.
                    if (!fromLangVal.equalsIgnoreCase(fromLang)) {
                        fromLang = fromLangVal;
                        translateHeader.setText(fromLang);
                        selectedFromLangText.setText(fromLang);
                        // Simulating the cross first resets the screen to the input state and
                        // reloads history before the pair changes.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            cancelIcon.callOnClick();
                        } else {
                            cancelIcon.performClick();
                        }
                        // Every pair keeps English on one side: a non-English source forces
                        // English as target, and an English source with an English target takes
                        // the user's language at toLangIndex. For example, with targets English,
                        // A, B and toLangIndex 2, choosing English as source sets the target to B.
                        if (!"English".equalsIgnoreCase(fromLang)) {
                            toLang = "English";
                            selectedToLangText.setText(toLang);
                        }
                        if ("English".equalsIgnoreCase(fromLang) && "English".equalsIgnoreCase(toLang)) {
                            toLang = toLanguages.get(toLangIndex);
                            selectedToLangText.setText(toLang);
                        }
                    }
                    dialog.dismiss();
                }
            });
            final AlertDialog alertDialog = builder.create();
            // Tapping outside or pressing back closes the dialog without changing the pair.
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setCancelable(true);
            // The dialog is not shown when CAUtility reports the activity as destroyed.
            if (!CAUtility.isActivityDestroyed(getActivity())) {
                alertDialog.show();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method will show the dialog to choose to language
     */
    public final void showToLanguageDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.translation_spinner_item, toLanguageNames);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    // Mirrors the source dialog: a non-English target forces English as source,
                    // and English on both sides restores fromLanguages at fromLangIndex, which is
                    // always 0, the user's own language.
                    String toLangVal = toLanguages.get(position);
                    if (!toLangVal.equalsIgnoreCase(toLang)) {
                        toLang = toLangVal;
                        selectedToLangText.setText(toLang);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            cancelIcon.callOnClick();
                        } else {
                            cancelIcon.performClick();
                        }
                        if (!"English".equalsIgnoreCase(toLang)) {
                            fromLang = "English";
                            translateHeader.setText(fromLang);
                            selectedFromLangText.setText(fromLang);
                        }
                        if ("English".equalsIgnoreCase(toLang) && "English".equalsIgnoreCase(fromLang)) {
                            fromLang = fromLanguages.get(fromLangIndex);
                            translateHeader.setText(fromLang);
                            selectedFromLangText.setText(fromLang);
                        }
                    }
                    dialog.dismiss();
                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setCancelable(true);

            if (!CAUtility.isActivityDestroyed(getActivity())) {
                alertDialog.show();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method will show the alert dialog where user can verified the message
     */
    public final void showDialog() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);
            TextView alertTitle = (TextView) view.findViewById(R.id.titleText);
            // String.format fills the resource's placeholder with coinCost, so the message shows
            // the current price, 500 unless the field is changed.
            alertTitle.setText(String.format(Locale.US, getString(R.string.verified_message), coinCost));
            alert.setView(view);
            alert.setInverseBackgroundForced(true);
            negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_red));
            positiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_green));
            negativeButton.setText("CANCEL");
            positiveButton.setText("OK");
            final AlertDialog dialog = alert.create();

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog; no coins are checked or spent.
                    dialog.cancel();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The true flag makes VerifyTask check the balance and deduct coinCost;
                    // without a connection only a toast is shown and nothing is sent.
                    dialog.dismiss();
                    if (CAUtility.isConnectedToInternet(getActivity())) {
                        new VerifyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "true");
                    } else {
                        CAUtility.showToast(getString(R.string.network_error_1));
                    }
                }
            });
            if (!CAUtility.isActivityDestroyed(getActivity())) {
                dialog.show();
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method will show the Verified state of the answer
     */
    public final void showVerifiedState() {
        Log.d("LifeLineTRNew", "setVerifiedLayou ");
        // Gives the card the verified look: the button reads Verified and is disabled, the pending
        // icon hides and the verified badge shows. Other methods read the badge's visibility as
        // the verified flag, such as showTranslatedState for the star and shareTranslation for the
        // link suffix.
        rootLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_red_60_alpha));
        getVerifiedButton.setText("Verified");
        getVerifiedButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        getVerifiedButton.setEnabled(false);
        pendingIcon.setVisibility(View.GONE);
        verifiedIconLayout.setVisibility(View.VISIBLE);
        translatedHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        translatedText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        translatedText.setAlpha(0.87f);
        translatedHeader.setAlpha(0.54f);
        translatedSpeak.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        translatedSpeak.setAlpha(0.54f);

        copyIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        shareIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        favIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        copyIcon.setAlpha(0.54f);
        shareIcon.setAlpha(0.54f);
        favIcon.setAlpha(0.54f);

        voteUpIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        voteDownIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        voteUpIcon.setAlpha(0.87f);
        voteDownIcon.setAlpha(0.87f);
    }

    /**
     * This method will show the Not Verified state of the answer
     */
    public final void showGetVerifiedState() {
        // Restores the unverified look: the verify button is visible, enabled and red with its
        // get-verified text, and neither the pending nor the verified indicator shows. The vote
        // arrows' visibility is left to showTranslatedState and the cross handler.
        rootLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_red_60_alpha));
        getVerifiedButton.setVisibility(View.VISIBLE);
        pendingIcon.setVisibility(View.GONE);
        verifiedIconLayout.setVisibility(View.GONE);
        getVerifiedButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_red));
        getVerifiedButton.setEnabled(true);

        getVerifiedButton.setText(getString(R.string.get_verified));
        getVerifiedButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_red));
        getVerifiedButton.setAlpha(1.0f);

        translatedHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        translatedText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        translatedText.setAlpha(0.87f);
        translatedHeader.setAlpha(0.54f);
        translatedSpeak.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        translatedSpeak.setAlpha(0.54f);

        copyIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        shareIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        favIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        copyIcon.setAlpha(0.54f);
        shareIcon.setAlpha(0.54f);
        favIcon.setAlpha(0.54f);

        voteUpIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        voteDownIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        voteUpIcon.setAlpha(0.87f);
        voteDownIcon.setAlpha(0.87f);
    }

    /**
     * This method will show the answer and other related details
     */
    public final void showTranslatedState() {
        // Switches to the answer card: the input views hide, the question is redrawn with its
        // error spans, and the star, votes and speaker icons are set from currentTranslation.
        // Verification styling is left to callers, which apply the verified, unverified or pending
        // look around this call.
        rootLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_red_60_alpha));

        selectedFromLangText.setText(fromLang);
        translateHeader.setText(fromLang);
        selectedToLangText.setText(toLang);
        translatedText.setText(answer);
        translateLayout.setVisibility(View.VISIBLE);
        translateButtonLayout.setVisibility(View.GONE);
        inputText.setVisibility(View.GONE);
        textCounter.setVisibility(View.GONE);
        translatedLayout.setVisibility(View.VISIBLE);
        getVerifiedButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_red));
        Log.d("UnderlineQuestion", "finalTranslateText is " + message + "; " + underlineIndices);
        // The question is shown with red underlines from underlineIndices, which must describe
        // offsets in message.
        setUnderlinedText(message, underlineIndices);

        // A bookmarked star is yellow and opaque; an unbookmarked one is blue, opaque on a
        // verified card and at 0.54 alpha otherwise.
        if (currentTranslation != null && currentTranslation.bookmark == 1) {
            Glide.with(this).load(R.drawable.ic_star_black_24dp).into(favIcon);
            favIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_yellow));
            favIcon.setAlpha(1.0f);
        } else {
            Glide.with(this).load(R.drawable.ic_star_border_black_24dp).into(favIcon);
            if (verifiedIconLayout.getVisibility() == View.VISIBLE) {
                favIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                favIcon.setAlpha(1.0f);
            } else {
                favIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                favIcon.setAlpha(0.54f);
            }
        }

        if (currentTranslation != null) {
            String vote;
            // Status 2 marks a human-verified answer, so its vote is read from feedbackV; any
            // other status uses feedbackM for the machine answer.
            if (currentTranslation.status == 2) {
                vote = currentTranslation.feedbackV;
            } else {
                vote = currentTranslation.feedbackM;
            }
            // Verified answers colour the chosen arrow yellow and the other white; machine answers
            // use green or red against grey.
            if (CAUtility.isValidString(currentTranslation.verifiedAnswer)) {
                if ("1".equalsIgnoreCase(vote)) {
                    voteUpIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_yellow));
                    voteDownIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
                } else if ("-1".equalsIgnoreCase(vote)) {
                    voteUpIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
                    voteDownIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_red));
                }
            } else {
                if ("1".equalsIgnoreCase(vote)) {
                    voteUpIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_green));
                    voteDownIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_b));
                } else if ("-1".equalsIgnoreCase(vote)) {
                    voteUpIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_b));
                    voteDownIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_red));
                }
            }
            // A vote of 0 keeps the arrows available; any other value hides them and shows text,
            // where anything but 1 reads Downvoted.
            if ("0".equalsIgnoreCase(vote)) {
                votedText.setVisibility(View.GONE);
                voteDownIcon.setVisibility(View.VISIBLE);
                voteUpIcon.setVisibility(View.VISIBLE);
            } else {
                votedText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_alpha_30));
                votedText.setVisibility(View.VISIBLE);
                voteDownIcon.setVisibility(View.GONE);
                voteUpIcon.setVisibility(View.GONE);
                if (vote.equals("1")) {
                    votedText.setText("Upvoted");
                } else {
                    votedText.setText("Downvoted");
                }
            }
        }

        // Hiding the keyboard
        try {
            // Clearing focus and hiding the keyboard run in a try whose failures are ignored, so
            // the rest of the layout update still happens.
            inputText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        } catch (Exception e) {
        }

        // With an English source the question gets the speaker; otherwise the answer does, which
        // under the dialogs' pairing rule is the English side.
        if ("English".equalsIgnoreCase(fromLang)) {
            translateSpeak.setVisibility(View.VISIBLE);
            translatedSpeak.setVisibility(View.GONE);
        } else {
            translateSpeak.setVisibility(View.GONE);
            translatedSpeak.setVisibility(View.VISIBLE);
        }

        // Posting defers the scroll until after the layout pass caused by the visibility changes,
        // so scrolling to the top works on the new content size.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * This method will start the count down timer again
     */
    public final void startHideTimerPosted() {
        // A fresh main-looper handler is stored on each call and stopTimer removes hideRunnable
        // from whichever handler is current. The 3000 ms delay leaves three seconds on the answer
        // before the popup appears.
        handler = new Handler(getActivity().getMainLooper());
        handler.postDelayed(hideRunnable, 3000);
    }

    /**
     * To show the history to user started
     */
    public class HistoryTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Starts empty so a failed load still yields a list for the ad logic and the result check.
         */
        private ArrayList<TranslationDB> loadedItems = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // Local grammar rows are read first; the server is asked only when there are none
                // and the one-time fetch flag is still false.
                loadedItems = TranslationDB.getAllTranslation("grammar");
                Log.d("LifeLineTR", "historyList bfore " + loadedItems);
                if (loadedItems.size() == 0 && !Preferences.get(getActivity(), "IS_TRANSLATION_HISTORY_FETCHED", false)) {
                    // Fetch the history via server
                    ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
                    postParams.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));
                    postParams.add(new CAServerParameter("supportGrammar", "true"));
                    String res = CAServerInterface.callPHPActionSync(getActivity(), "getUserGrammarCorrectionHistory", postParams);
                    JSONObject resObj = new JSONObject(res);
                    Log.d("LifeLineTR", "resObj is " + resObj);
                    // Without a success key nothing is stored and the flag stays false, so a later
                    // run asks the server again.
                    if (resObj.has("success")) {
                        JSONArray historyObj = resObj.optJSONArray("success");
                        if (historyObj != null) {
                            Log.d("LifeLineTR", "historyObj is " + historyObj);
                            for (int i = 0; i < historyObj.length(); i++) {
                                JSONObject msgObj = historyObj.optJSONObject(i);
                                Log.d("LifeLineTR", i + " resObj is " + msgObj);
                                String recordId = msgObj.optString("recordId");
                                String answer = msgObj.optString("answer");
                                String message = msgObj.optString("question");
                                String forumId = msgObj.optString("forumId");
                                String feedbackM = msgObj.optString("feedbackM");
                                String feedbackV = msgObj.optString("feedbackV");
                                String verifiedAnswer = msgObj.optString("verifiedAnswer");
                                // Missing fields fall back to the grammar type and an empty
                                // underline array; other missing strings come back empty from
                                // optString.
                                String type = msgObj.optString("type", "grammar");
                                String ui = msgObj.optString("ui", "[]");

                                Calendar c = Calendar.getInstance();

                                TranslationDB translation = new TranslationDB();
                                translation.recordId = recordId;
                                translation.forumId = forumId;
                                translation.message = message;
                                translation.answer = answer;
                                translation.feedbackM = feedbackM;
                                translation.feedbackV = feedbackV;
                                translation.bookmark = 0;
                                translation.lastSeen = c.getTime().getTime();
                                // Server rows carry no languages here, so each is stamped with the
                                // pair selected on screen at load time.
                                translation.fromLang = fromLang;
                                translation.toLang = toLang;
                                translation.type = type;
                                translation.underlineIndices = ui;
                                translation.verifiedAnswer = verifiedAnswer;
                                // A non-empty verified answer marks the row verified (2);
                                // otherwise it is stored as pending (1), so PendingFetchTask will
                                // poll it.
                                if(!TextUtils.isEmpty(verifiedAnswer)) {
                                    translation.status = 2;
                                } else {
                                    translation.status = 1;
                                }
                                Log.d("TRANNP", "currentTranslation update 13 " + translation.toString());
                                TranslationDB.addTranslation(translation);
                            }
                        }
                        // The list is re-read after inserting so it reflects the store's order and
                        // contents, and the fetch flag is set only after that.
                        loadedItems = TranslationDB.getAllTranslation("grammar");
                        Preferences.put(getActivity(), "IS_TRANSLATION_HISTORY_FETCHED", true);
                    }
                }
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
            }

            // Ad placeholders are spliced in: one or two rows get a single ad appended; three or
            // more get ads at index 2 and then every fifth slot, with the bound growing as ads are
            // added. For example, 8 rows become 10 with ads at 2 and 7, and an empty list gets
            // none.
            if (CAUtility.isAdEnabled(getActivity())) {
                int size = loadedItems.size();
                if(size == 1 || size == 2) {
                    TranslationDB translation = new TranslationDB();
                    translation.isAdView = 1;
                    loadedItems.add(translation);
                } else {
                    for (int i = 2; i < size; i += 5) {
                        TranslationDB translation = new TranslationDB();
                        translation.isAdView = 1;
                        loadedItems.add(i, translation);
                        size = loadedItems.size();
                    }
                }
            }
            // True when anything, ads included, is to show; false leads onPostExecute to the
            // standalone banner.
            return loadedItems.size() > 0;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // historyItems is replaced even when empty, so swipes and ad failures always work on
            // the latest load.
            historyItems = loadedItems;
            if (result) { // History found
                historyLayout.setVisibility(View.VISIBLE);
                // The standalone banner area is hidden while the list carries its own ads.
                adLayout.setVisibility(View.GONE);
                // The list appears after a two-second delay; the destroyed check skips the update
                // when the activity went away meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CAUtility.isActivityDestroyed(getActivity())) {
                            return;
                        }
                        historyList.setVisibility(View.VISIBLE);
                        // The adapter and divider are set up once; later loads only hand the
                        // existing adapter a new copy of the list.
                        if (historyAdapter != null) {
                            historyAdapter.setItems(historyItems);
                            historyAdapter.notifyDataSetChanged();
                        } else {
                            // Setup the adapter
                            DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
                            divider.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.recycler_vertical_divider));
                            historyList.addItemDecoration(divider);
                            historyAdapter = new HistoryListAdapter(historyItems);
                            historyList.setAdapter(historyAdapter);
                            historyList.setNestedScrollingEnabled(false);
                        }

                        // Rows swipe left or right to delete; ad placeholders report no swipe
                        // directions, so they cannot be removed by hand.
                        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                            @Override
                            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                                // The bounds check keeps a stale adapter position from indexing
                                // past historyItems.
                                if (viewHolder.getAdapterPosition() < historyItems.size() && historyItems.get(viewHolder.getAdapterPosition()).isAdView == 1)
                                    return 0;
                                else
                                    return super.getSwipeDirs(recyclerView, viewHolder);
                            }

                            @Override
                            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                                // Drag flags are 0, so this is never used to move rows; returning
                                // true has no effect.
                                return true; // no drag n drop here
                            }

                            @Override
                            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                                if (viewHolder.getAdapterPosition() >= historyItems.size()) {
                                    return;
                                }
                                // Only real rows are deleted from the store, on a new thread; the
                                // list entry is removed on the UI thread whether it was a row or
                                // an ad.
                                if (historyItems.get(viewHolder.getAdapterPosition()).isAdView == 0) {
                                    final String recordId = historyItems.get(viewHolder.getAdapterPosition()).recordId;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TranslationDB.delete(recordId);
                                        }
                                    }).start();
                                }
                                historyItems.remove(viewHolder.getAdapterPosition());
                                historyAdapter.setItems(historyItems);
                                historyAdapter.notifyItemRemoved(viewHolder.getLayoutPosition());
                                // Removing a row that sat between two ads would leave them
                                // adjacent; removeDuplicateAds drops the second one.
                                removeDuplicateAds();

                                // When nothing, or only one ad, remains, the standalone banner
                                // takes the list's place.
                                if (historyItems.size() == 0 || (historyItems.size() == 1 && historyItems.get(0).isAdView == 1)) {
                                    loadAdsForHistory();
                                }
                            }
                        };
                        // The helper is created once with the first callback, and attaching it
                        // again to the same RecyclerView has no effect, so later callbacks built
                        // here are not used. The first callback reads the historyItems field, so
                        // it still sees later loads.
                        if (touchHelper == null) {
                            touchHelper = new ItemTouchHelper(itemTouchHelperCallback);
                        }
                        touchHelper.attachToRecyclerView(historyList);

                    }
                }, 2000);
            } else {
                // With nothing to list, the banner fallback takes over the history area.
                loadAdsForHistory();
            }
        }
    }

    /**
     * To remove an ad placed directly after another ad in the current History
     */
    public final void removeDuplicateAds() {
        // Scans for the first ad placeholder directly after another and removes it, at most one
        // per call. For example, row, ad, ad, row loses index 2, while ad, row, ad is left as is
        // because a real row resets adFound.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean adFound = false;
                for (int i = 0; i < historyItems.size(); i++) {
                    if (historyItems.get(i).isAdView == 1) {
                        if (adFound) {
                            final int position = i;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    historyItems.remove(position);
                                    historyAdapter.setItems(historyItems);
                                    historyAdapter.notifyItemRemoved(position);
                                }
                            });
                            return;
                        }
                        adFound = true;
                    } else {
                        adFound = false;
                    }
                }
            }
        });
        // The runnable is passed to runOnUiThread, so the scan and the removal both run on the UI
        // thread.
        getActivity().runOnUiThread(thread);
    }

    /**
     * This method will load the banner ad shown when there is no History
     */
    public final void loadAdsForHistory() {
        // The history section is hidden whether or not ads are enabled; with ads disabled the
        // method stops here and the area stays empty.
        historyLayout.setVisibility(View.GONE);
        if (!CAUtility.isAdEnabled(getActivity())) {
            return;
        }
        historyLayout.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);

        Log.d("ITCOFAITG", "Inside loadAds ");
        String fromLanguage = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
        String gpId = Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID", "");
        Log.d("DFPnew", "Inside loadNewInterstitial: " + fromLanguage + " ; " + gpId);

        String avatars = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
        String daysSinceInstall = "" + CAUtility.daysSinceInstall(CAApplication.getApplication());
        String appVersion  = CAUtility.getAppVersion();
        String userGender = "Female";
        // Gender targeting comes from the avatar preference; with neither marker present,
        // nextInt(100) below 50, half of the 100 possible values, picks Male at random.
        if (avatars.contains("avatar_m")) {
            userGender = "Male";
        } else if (avatars.contains("avatar_f")) {
            userGender = "Female";
        } else {
            Random random = new Random();
            if(random.nextInt(100) < 50) {
                userGender = "Male";
            } else {
                userGender = "Female";
            }
        }
        String whyLearn = Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
        if (!TextUtils.isEmpty(whyLearn)) {
            // A non-empty reason is passed through replaceSpecailCharacters before it is used as a
            // targeting value.
            whyLearn = CAUtility.replaceSpecailCharacters(whyLearn);
        }
        Log.d("DaysSinceInstall", "whyLearn: " + whyLearn);

        // Building the ad view needs an attached activity, so nothing is built once the fragment
        // is detached.
        if(!isAdded()) {
            return;
        }
        PublisherAdView adView = new PublisherAdView(getActivity());
        String adUnitId = CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[0];
        adView.setAdUnitId(adUnitId);
        AdSize[] adSizes = new AdSize[]{
                new AdSize(320, 50)
        };
        adView.setAdSizes(adSizes);
        // The container is emptied first so repeated calls leave a single banner in it.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setGravity(Gravity.CENTER);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("9F74E9423BEA30B0E4FF2D485CD2A74A")
                .addTestDevice("9BC0CAFA606897835FBF24A8C235B3D1")
                .addTestDevice("199E7000F5896FA38DEF5FA0CB4E7406").addCustomTargeting("User_Lang", fromLanguage)
                .addCustomTargeting("idtype", "adid").addCustomTargeting("User_Gender", userGender)
                .addCustomTargeting("rdid", gpId).addCustomTargeting("Why_Learn_English", whyLearn)
                .addCustomTargeting("Avatar", avatars).addCustomTargeting("daysSinceInstall", daysSinceInstall)
                .addCustomTargeting("appVersion", appVersion).build();
        CAAnalyticsUtility.sendAdRequestplaced(getActivity(), "CorrectionACtivity", adUnitId);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("ITCOFAITG", "loadAds - onAdLoded ");
                // The banner area becomes visible only once an ad has loaded, so a failed load
                // leaves it hidden.
                adLayout.setVisibility(View.VISIBLE);
                CAAnalyticsUtility.sendAdLoadedEvent(getActivity(), "CorrectionACtivity", CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[0]);
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d("ITCOFAITG", "loadAds - failedToLoad  " + i);
                CAAnalyticsUtility.sendAdFailedEvent(getActivity(), "CorrectionACtivity", CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[0], i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                CAAnalyticsUtility.sendBannerAdClickedEvent(getActivity(), "CorrectionACtivity", CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[0]);
            }
        });
    }

    /**
     * This delegate handle the history of question and answer.
     */
    public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The adapter's own list. The constructor and setItems copy what they are given, so later
         * edits to historyItems reach the adapter only through setItems.
         */
        public ArrayList<TranslationDB> items;

        public HistoryListAdapter(ArrayList<TranslationDB> items) {
            this.items = new ArrayList<>(items);
            Log.d("LifeLineTRNew", "inside constructor " + items);
        }

        public void setItems(ArrayList<TranslationDB> list) {
            this.items = new ArrayList<>(list);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // isAdView doubles as the view type: 0 for translation rows and 1 for ads, which
            // onCreateViewHolder maps to the two layouts.
            return items.get(position).isAdView;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            Log.d("LifeLineTRNew", position + " ; " + type);
            final TranslationDB item = items.get(holder.getAdapterPosition());
            if (type == 0) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.fromText.setText(item.message);
                // A verified answer is shown in preference to the machine answer.
                if (CAUtility.isValidString(item.verifiedAnswer)) {
                    viewHolder.toText.setText(item.verifiedAnswer);
                } else {
                    viewHolder.toText.setText(item.answer);
                }
                if (item.bookmark == 0) {
                    Glide.with(getActivity()).load(R.drawable.ic_star_border_black_24dp).into(viewHolder.favIcon);
                    viewHolder.favIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                    viewHolder.favIcon.setAlpha(0.54f);
                } else {
                    Glide.with(getActivity()).load(R.drawable.ic_star_black_24dp).into(viewHolder.favIcon);
                    viewHolder.favIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_yellow));
                    viewHolder.favIcon.setAlpha(1.0f);
                }
                // Status 0 shows neither icon, status 1 shows the pending icon, and any other
                // status, such as verified 2, shows the star.
                if (item.status == 0) {
                    viewHolder.pendingIcon.setVisibility(View.GONE);
                    viewHolder.favIcon.setVisibility(View.GONE);
                } else if (item.status == 1) {
                    viewHolder.pendingIcon.setVisibility(View.VISIBLE);
                    viewHolder.favIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.favIcon.setVisibility(View.VISIBLE);
                    viewHolder.pendingIcon.setVisibility(View.GONE);
                }
                // The star flips on screen first; toggleBookmarkInDb then flips the stored value
                // and, with refresh true, reloads the history.
                viewHolder.favIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.bookmark == 0) {
                            Glide.with(getActivity()).load(R.drawable.ic_star_black_24dp).into(viewHolder.favIcon);
                            viewHolder.favIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_yellow));
                            viewHolder.favIcon.setAlpha(1.0f);
                        } else {
                            Glide.with(getActivity()).load(R.drawable.ic_star_border_black_24dp).into(viewHolder.favIcon);
                            viewHolder.favIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                            viewHolder.favIcon.setAlpha(0.54f);
                        }
                        toggleBookmarkInDb(item, true);
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClick(item);
                    }
                });
            } else {
                Log.d("ITCOFAITG", "ELSEEE ");
                final AdViewHolder viewHolder = (AdViewHolder) holder;
                // The ad row stays hidden until its ad loads, so a slow or failed ad leaves no
                // blank gap.
                viewHolder.adLayout.setVisibility(View.GONE);
                viewHolder.view.setVisibility(View.GONE);
                PublisherAdView adView = new PublisherAdView(getActivity());
                AdSize[] adSizes = new AdSize[]{
                        new AdSize(320, 50)
                };

                String fromLanguage = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
                String gpId = Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID", "");
                Log.d("DFPnew", "Inside loadNewInterstitial: " + fromLanguage + " ; " + gpId);

                String avatars = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
                String daysSinceInstall = "" + CAUtility.daysSinceInstall(CAApplication.getApplication());
                String appVersion  = CAUtility.getAppVersion();
                String userGender = "Female";
                if (avatars.contains("avatar_m")) {
                    userGender = "Male";
                } else if (avatars.contains("avatar_f")) {
                    userGender = "Female";
                } else {
                    Random random = new Random();
                    if(random.nextInt(100) < 50) {
                        userGender = "Male";
                    } else {
                        userGender = "Female";
                    }
                }
                String whyLearn = Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
                if (!TextUtils.isEmpty(whyLearn)) {
                    whyLearn = CAUtility.replaceSpecailCharacters(whyLearn);
                }
                Log.d("DaysSinceInstall", "whyLearn: " + whyLearn);

                String[] adsUnitList = CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION;
                // The unit is chosen by position modulo 3, so position 2 uses entry 2 and position
                // 7 uses entry 1.
                String adUnitID = adsUnitList[position % 3];
                adView.setAdUnitId(adUnitID);
                adView.setAdSizes(adSizes);
                // A recycled holder may still hold an earlier ad view, so the layout is emptied
                // before the new one is added.
                viewHolder.adLayout.removeAllViews();
                viewHolder.adLayout.addView(adView);
                viewHolder.adLayout.setGravity(Gravity.CENTER);

                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .addTestDevice("9F74E9423BEA30B0E4FF2D485CD2A74A")
                        .addTestDevice("9BC0CAFA606897835FBF24A8C235B3D1")
                        .addTestDevice("199E7000F5896FA38DEF5FA0CB4E7406").addCustomTargeting("User_Lang", fromLanguage)
                        .addCustomTargeting("idtype", "adid").addCustomTargeting("User_Gender", userGender)
                        .addCustomTargeting("rdid", gpId).addCustomTargeting("Why_Learn_English", whyLearn)
                        .addCustomTargeting("Avatar", avatars).addCustomTargeting("daysSinceInstall", daysSinceInstall)
                        .addCustomTargeting("appVersion", appVersion).build();
                adView.loadAd(adRequest);
                CAAnalyticsUtility.sendAdRequestplaced(getActivity(), "CorrectionACtivity", adUnitID);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        viewHolder.adLayout.setVisibility(View.VISIBLE);
                        viewHolder.view.setVisibility(View.VISIBLE);
                        Log.d("ITCOFAITG", "Elseee - onAdLoded ");
                        CAAnalyticsUtility.sendAdLoadedEvent(getActivity(), "CorrectionACtivity", adsUnitList[position % 3]);
                    }
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        try {
                            // A failed ad removes its placeholder from both the adapter's list and
                            // historyItems by identity and redraws the whole list; any exception
                            // here only prints in debug mode.
                            items.remove(item);
                            historyItems.remove(item);
                            CAAnalyticsUtility.sendAdFailedEvent(getActivity(), "CorrectionACtivity", adsUnitList[position % 3], i);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        CAAnalyticsUtility.sendBannerAdClickedEvent(getActivity(), "CorrectionACtivity", adsUnitList[position % 3]);
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // View type 0 inflates a translation row and any other value a banner row, matching
            // getItemViewType.
            if (viewType == 0) {
                // create a new view
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.listitem_translation_item, parent, false);
                ViewHolder viewholder = new ViewHolder(v);
                holder = viewholder;
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.listitem_banner_ads, parent, false);
                AdViewHolder viewholder = new AdViewHolder(v);
                holder = viewholder;
            }
            return holder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public TextView fromText;
            public TextView toText;
            public ImageView favIcon;
            public RelativeLayout background;
            public RelativeLayout pendingIcon;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                fromText = (TextView) itemView.findViewById(R.id.fromText);
                toText = (TextView) itemView.findViewById(R.id.toText);
                favIcon = (ImageView) itemView.findViewById(R.id.favIcon);
                background = (RelativeLayout) itemView.findViewById(R.id.background);
                pendingIcon = (RelativeLayout) itemView.findViewById(R.id.pendingIcon);
            }
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            public View view;
            public RelativeLayout adLayout;

            public AdViewHolder(View itemView) {
                super(itemView);
                this.view = itemView;
                adLayout = (RelativeLayout) itemView.findViewById(R.id.adRootLayout);
            }
        }
    }

    /**
     * This method will re-render the history item,
     * where user will get the correct information about each item
     *
     * @param item - item which has been selected from History
     */
    public void itemClick(TranslationDB item) {
        // Loads a history row into the shared fields so the answer card, share link, votes and
        // verification all act on it.
        currentTranslation = item;
        fromLang = item.fromLang;
        toLang = item.toLang;
        Log.d("DEBugging", "nItemClick " + item.toString());
        message = currentTranslation.message;
        underlineIndices = currentTranslation.underlineIndices;
        recordId = currentTranslation.recordId;
        forumId = currentTranslation.forumId;
        Log.d("LifeLineTRNew", "Inside itemClick " + item.toString());
        // A verified answer wins over the machine answer and gets the verified look.
        if (CAUtility.isValidString(currentTranslation.verifiedAnswer)) {
            answer = currentTranslation.verifiedAnswer;
            showVerifiedState();
        } else {
            answer = currentTranslation.answer;
            // Pending rows show the minutes left, truncated toward zero: an eta 150000 ms away
            // gives 2, and an eta 30 seconds past gives 0.
            if (currentTranslation.status == 1) {
                long etc = Calendar.getInstance().getTime().getTime();
                long count = currentTranslation.eta - etc;
                long etcTimeDiff = count / (1000 * 60);
                Log.d("TimeTTT", "dsdssdds itemclicj etctimeDiff is " + etcTimeDiff + " ; " + currentTranslation.eta + " ; " + etc);
                rootLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow_95_alpha));
                getVerifiedButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                getVerifiedButton.setAlpha(0.6f);
                verifiedIconLayout.setVisibility(View.GONE);
                getVerifiedButton.setText("Verifying in " + etcTimeDiff + " min");
                pendingIcon.setVisibility(View.VISIBLE);
                getVerifiedButton.setEnabled(false);
            } else if (currentTranslation.status == 0) {
                showGetVerifiedState();
            }
        }
        Log.d("LifeLineTRNew", "itemclick finalTranslatedText is " + answer);
        // A row with an empty answer updates the shared fields but leaves the screen unchanged.
        if (CAUtility.isValidString(answer)) {
            showTranslatedState();
            inputText.setText(message);
        }

        try {
            // The history tap is reported with the pair and both texts; analytics failures only
            // print in debug mode.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("from", fromLang);
            params.put("to", toLang);
            params.put("question", message);
            params.put("answer", answer);
            CAUtility.event(getActivity(), "Correction_History_Clicked", params);
            CAAnalyticsUtility.sendEvent("Correction Lifeline", "Correction_History_Clicked", params.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This delegate handle the question and answer.
     */
    public class QuestionTask extends AsyncTask<String, Void, Boolean> {
        /**
         * text and answer shadow the fragment's fields; onPostExecute copies them over only on
         * success, so a failed request leaves the visible answer untouched.
         */
        public String text;
        public String answer;
        public String disclaimer;
        public boolean showDisclaimer;

        @Override
        public void onPreExecute() {
            // The input is read here on the UI thread, since doInBackground must not touch views;
            // the overlay blocks taps until the request ends.
            progressLayout.setVisibility(View.VISIBLE);
            text = inputText.getText().toString().trim();
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                String fromLang = params[0];
                String toLang = params[1];
                ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
                postParams.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));
                postParams.add(new CAServerParameter("supportGrammar", "true"));
                postParams.add(new CAServerParameter("message", text));
                postParams.add(new CAServerParameter("fromLang", fromLang));
                postParams.add(new CAServerParameter("toLang", toLang));
                postParams.add(new CAServerParameter("userLang", Defaults.getInstance(getActivity()).fromLanguage));
                postParams.add(new CAServerParameter("userName", Preferences.get(getActivity(), "USER_FIRSTNAME", "User")));
                String resText = CAServerInterface.callPHPActionSync(getActivity(), "sendMessageForGrammarCorrection", postParams);
                JSONObject resObj = new JSONObject(resText);
                Log.d("LifeLineTRNew", "imput " + text + "  ; " + resText);
                if (resObj.has("success")) {
                    JSONObject successObj = resObj.optJSONObject("success");
                    String recordId = successObj.optString("recordId");
                    // recordId is stored on the fragment as soon as the server reports success,
                    // even if no reply is included.
                    CAGrammarFragment.this.recordId = recordId;
                    JSONObject replyObj = successObj.optJSONObject("reply");
                    Calendar c = Calendar.getInstance();

                    // If reply found
                    if (replyObj != null) {
                        answer = replyObj.optString("answer");
                        String ui = replyObj.optString("ui", "[]");
                        String forumId = replyObj.optString("forumId");
                        CAGrammarFragment.this.forumId = forumId;
                        disclaimer = replyObj.optString("disclamier");
                        // A non-empty disclaimer is shown as a long toast once the answer is
                        // displayed.
                        if (CAUtility.isValidString(disclaimer)) {
                            showDisclaimer = true;
                        }
                        // An existing row for this record is reused as stored; otherwise a new
                        // unverified row (status 0) with neutral votes of 0 is saved.
                        currentTranslation = TranslationDB.getTranslation(recordId);
                        if (currentTranslation == null) {
                            // reply found but not present in database
                            Log.d("DEBugging", "is Null " + recordId);
                            currentTranslation = new TranslationDB();
                            currentTranslation.recordId = recordId;
                            currentTranslation.forumId = forumId;
                            currentTranslation.message = text;
                            currentTranslation.answer = answer;
                            currentTranslation.feedbackV = "0";
                            currentTranslation.feedbackM = "0";
                            currentTranslation.bookmark = 0;
                            currentTranslation.lastSeen = c.getTime().getTime();
                            currentTranslation.fromLang = fromLang;
                            currentTranslation.toLang = toLang;
                            currentTranslation.status = 0;
                            currentTranslation.type = "grammar";
                            currentTranslation.underlineIndices = ui;
                            TranslationDB.addTranslation(currentTranslation);
                            Log.d("TRANNP", "currentTranslation update 12 " + currentTranslation.toString());
                        } else { // reply found and present in database
                            Log.d("DEBugging", "ELSSEE " + currentTranslation);
                        }
                    }
                    return replyObj != null;
                }
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The overlay is hidden on every outcome, success or not.
            progressLayout.setVisibility(View.GONE);
            if (result) { // answer found
                if (showDisclaimer) {
                    Toast.makeText(getActivity(), disclaimer, Toast.LENGTH_LONG).show();
                }
                CAGrammarFragment.this.answer = answer;
                Log.d("UnderlineQuestion", "onPostExec " + text);
                CAGrammarFragment.this.message = text;

                Log.d("LifeLineTRNew", "onPostExeute  ; " + currentTranslation.status);
                // A new or unverified row gets the unverified look; other statuses keep the
                // styling already on screen.
                if (currentTranslation.status == 0) {
                    showGetVerifiedState();
                }
                // The history list is collapsed so the answer card is what the user sees.
                historyListIcon.setRotation(0f);
                historyList.setVisibility(View.GONE);

                showTranslatedState();
                // Arms the three-second timer that may open the information popup.
                startHideTimerPosted();
            }
        }
    }

    /**
     * This method will cancel the pending popup timer
     */
    public final void stopTimer() {
        // Removing the callback from the current handler and nulling it stops a pending popup;
        // calling it with no timer armed is harmless.
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        handler = null;
    }

    public final void initRewardAdListener() {
        // Each call initialises the shared correction ad and installs a fresh listener; the
        // listener calls this method again after close, reward or leaving the app so the next
        // video is prepared.
        RewardAdsSingletonClass.initializeTranslationAd(getActivity(), "Correction_lifeline", "Correction_lifeline", "1");
        //set up callbacks
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Leaving the app through the ad ends the request: both flags clear and the
                // overlay hides.
                pendingVerify = false;
                rewardLoaded = false;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", "Correction_lifeline");
                    CAUtility.event(getActivity(), "AdRewardLeftApplication", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardLeftApplication", params.toString());
                    CAUtility.event(getActivity(), "AdRewardAdClicked", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdClicked", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                initRewardAdListener();
                progressLayout.setVisibility(View.GONE);
                CALogUtility.i(TAG, "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                CALogUtility.i(TAG, "onRewardedVideoAdOpened");
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", "Correction_lifeline");
                    CAUtility.event(getActivity(), "AdRewardAdOpened", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdOpened", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                progressLayout.setVisibility(View.GONE);
                CALogUtility.i(TAG, "onRewardedVideoStarted");
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", "Correction_lifeline");
                    CAUtility.event(getActivity(), "AdRewardAdStarted", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdStarted", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // Marks the video as playing so the back receiver handles the next back press
                // differently.
                rewardStarted = true;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                progressLayout.setVisibility(View.GONE);
                // Closing the video, rewarded or not, clears both flags so the next verify tap
                // starts over.
                rewardLoaded = false;
                pendingVerify = false;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", "Correction_lifeline");
                    CAUtility.event(getActivity(), "AdRewardAdClosed", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdClosed", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                initRewardAdListener();
                CALogUtility.i(TAG, "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", "Correction_lifeline");
                    CAUtility.event(getActivity(), "AdRewardRewarded", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardRewarded", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // The reward itself triggers verification with the false flag, so no coins are
                // checked or deducted.
                rewardLoaded = false;
                pendingVerify = false;
                initRewardAdListener();
                progressLayout.setVisibility(View.GONE);
                CALogUtility.i(TAG, "onRewarded");
                new VerifyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "false");
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                CALogUtility.i(TAG, "onRewardedVideoAdLoaded");
                // If the user is waiting, the video is shown at once; the flags are then reset so
                // a later load only marks the ad as ready.
                if (CAGrammarFragment.this.pendingVerify) {
                    showRewardVideo();
                }
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", "Correction_lifeline");
                    CAUtility.event(getActivity(), "AdRewardRequestMet", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardRequestMet", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                pendingVerify = false;
                rewardLoaded = true;
            }

            @Override
            public void onRewardedVideoCompleted() {
                progressLayout.setVisibility(View.GONE);
                CALogUtility.i(TAG, "onRewardedVideoCompleted");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                progressLayout.setVisibility(View.GONE);
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", "Correction_lifeline");
                    params.put("errorCode", "" + i);
                    CAUtility.event(getActivity(), "AdRewardRequestFailed", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardRequestFailed", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                CALogUtility.i(TAG, "onRewardedVideoAdFailedToLoad " + i);
                // A failed load while the user waits falls back to the coin dialog; otherwise the
                // failure is only logged.
                if (pendingVerify) {
                    showDialog();
                }
                pendingVerify = false;
            }
        };
        RewardAdsSingletonClass.Correction_lifelineAd.setRewardListener(rewardedVideoAdListener);
    }

    /**
     * To verify the machine answer
     */
    public class VerifyTask extends AsyncTask<String, Void, Boolean> {
        public String text;
        public String answer;
        public String verifyFlag;
        public int userCoins;

        @Override
        public void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            // The input is read on the UI thread before the background call; on success it becomes
            // the fragment's message.
            text = inputText.getText().toString().trim();
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                verifyFlag = params[0];
                // With the true flag the stored balance must reach coinCost: 420 coins against 500
                // returns false without a server call, and onPostExecute then shows the shortfall.
                if ("true".equalsIgnoreCase(verifyFlag)) {
                    userCoins = new DatabaseInterface(getActivity()).getUserEarning(UserEarning.getUserId(getActivity()));
                    if (userCoins < coinCost) {
                        return false;
                    }
                }
                ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
                Log.d("LifeLineTRNew", "Inside getVeriiedTranslation " + currentTranslation.recordId + " ; " + currentTranslation);
                // currentTranslation must be set by now; if it is null the access throws inside
                // the try and the task returns false.
                final String recordId = currentTranslation.recordId;
                CAGrammarFragment.this.recordId = recordId;
                CAGrammarFragment.this.forumId = currentTranslation.forumId;
                postParams.add(new CAServerParameter("recordId", recordId));
                postParams.add(new CAServerParameter("supportGrammar", "true"));
                postParams.add(new CAServerParameter("fromLang", fromLang));
                postParams.add(new CAServerParameter("toLang", toLang));
                String res = CAServerInterface.callPHPActionSync(getActivity(), "askForVerification", postParams);
                JSONObject msgObj = new JSONObject(res);
                Log.d("LifeLineTRNew", "GetVerifiedTranslation imput " + text + "  ; " + res);
                if (msgObj.has("success")) {
                    JSONObject successObj = msgObj.optJSONObject("success");
                    String newTranslationId = successObj.optString("recordId");
                    Calendar c = Calendar.getInstance();
                    // estimateTime is in minutes and converted to milliseconds, so 30 gives
                    // 1800000.
                    int etc = successObj.optInt("estimateTime") * 1000 * 60;
                    answer = currentTranslation.answer;
                    // The row takes the new record id from the response, becomes pending (1),
                    // loses its forum id and gets an eta of now plus the estimate;
                    // PendingFetchTask later polls that id.
                    currentTranslation.recordId = newTranslationId;
                    currentTranslation.lastSeen = c.getTime().getTime();
                    currentTranslation.status = 1;
                    currentTranslation.forumId = null;
                    long expectedTimeAnswer = Calendar.getInstance().getTime().getTime() + etc;
                    currentTranslation.eta = expectedTimeAnswer;
                    Log.d("TimeTTT", "expectedTimeAnswer is " + expectedTimeAnswer);
                    Log.d("TRANNP", "currentTranslation update 54 " + currentTranslation.toString());
                    TranslationDB.updateTranslation(currentTranslation);
                    // Coins are deducted only after the server accepted, recorded against the
                    // record id sent in the request.
                    if ("true".equalsIgnoreCase(verifyFlag)) {
                        new DatabaseInterface(getActivity()).updateUserCoins(UserEarning.getUserId(getActivity()),
                                UserEarning.EarnedVia.VERIFIED_TRANSLATION, String.valueOf(recordId), -coinCost);
                        try {
                            HashMap<String, String> analyticsParams = new HashMap<String, String>();
                            analyticsParams.put("coin", "" + coinCost);
                            CAUtility.event(getActivity(), "Correction_Coins_Spent", analyticsParams);
                            CAAnalyticsUtility.sendEvent("Correction Lifeline", "Correction_Coins_Spent", analyticsParams.toString());
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            progressLayout.setVisibility(View.GONE);
            if (result) {
                CAGrammarFragment.this.answer = answer;
                CAGrammarFragment.this.message = text;
                Log.d("UnderlineQuestion", "Onpostexec verified " + text);

                Log.d("LifeLineTRNew", "verifiedgettrans onPostExeute  ; " + currentTranslation.toString());
                if (currentTranslation.status == 0) {
                    showGetVerifiedState();
                }
                showTranslatedState();
            } else {
                // On the coin path a false result with a balance below coinCost shows the
                // insufficient-coins message with both the cost and the balance read in
                // doInBackground.
                if ("true".equalsIgnoreCase(verifyFlag) && userCoins < coinCost) {
                    Toast.makeText(getActivity(), String.format(Locale.US, getString(R.string.verified_insufficient_coins), coinCost, userCoins), Toast.LENGTH_LONG).show();
                }
            }

            // The pending look is applied after either branch whenever the current row is pending,
            // so it also refreshes a row that was already pending. An eta 1799990 ms ahead shows
            // Verifying in 29 min.
            if (currentTranslation != null && currentTranslation.status == 1) {
                long etc = Calendar.getInstance().getTime().getTime();
                long count = currentTranslation.eta - etc;
                long etcTimeDiff = count / (1000 * 60);
                Log.d("TimeTTT", currentTranslation.eta + " ; " + etc + "dsd etctimeDiff is " + etcTimeDiff);
                rootLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow_95_alpha));
                getVerifiedButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                getVerifiedButton.setAlpha(0.6f);
                verifiedIconLayout.setVisibility(View.GONE);
                getVerifiedButton.setText("Verifying in " + etcTimeDiff + " min");
                pendingIcon.setVisibility(View.VISIBLE);
                getVerifiedButton.setEnabled(false);
            }
        }
    }

    /**
     * To show the reward video
     */
    public final void showRewardVideo() {
        // Asks the shared ad holder to play the correction video; the outcome arrives through the
        // listener set in initRewardAdListener.
        RewardAdsSingletonClass.showTranslationAD(getActivity(), "Correction_lifeline", 1, 0, "Correction_lifeline");
        try {
            CAUtility.event(getActivity(), "Correction_Rewared_Video_Seen", null);
            CAAnalyticsUtility.sendEvent("Correction Lifeline", "Correction_Rewared_Video_Seen", "Correction_Rewared_Video_Seen");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This delegate handle the feedback for a particular question or a answer of that question
     */
    public class FeedbackTask extends AsyncTask<String, Void, Boolean> {
        public String feedback;

        @Override
        public void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // The status is read once: 2 sends the vote as for the verified answer and stores
                // it in feedbackV, any other status stores it in feedbackM.
                feedback = params[0];
                int status = currentTranslation.status;
                // The voted text replaces the arrows at once, before the server replies, so they
                // cannot be tapped again while waiting; if the request fails the text stays.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (verifiedIconLayout.getVisibility() == View.VISIBLE) {
                            voteDownIcon.setVisibility(View.GONE);
                            voteUpIcon.setVisibility(View.GONE);
                            votedText.setVisibility(View.VISIBLE);
                            if (feedback.equals("1")) {
                                votedText.setText("Upvoted");
                            } else {
                                votedText.setText("Downvoted");
                            }
                        } else {
                            voteDownIcon.setVisibility(View.GONE);
                            voteUpIcon.setVisibility(View.GONE);
                            votedText.setVisibility(View.VISIBLE);
                            if (feedback.equals("1")) {
                                votedText.setText("Upvoted");
                            } else {
                                votedText.setText("Downvoted");
                            }
                        }
                    }
                });
                ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
                postParams.add(new CAServerParameter("supportGrammar", "true"));
                postParams.add(new CAServerParameter("recordId", currentTranslation.recordId));
                postParams.add(new CAServerParameter("forumId", currentTranslation.forumId));
                postParams.add(new CAServerParameter("feedback", feedback));
                if(status == 2) {
                    postParams.add(new CAServerParameter("isVerifiedAnswer", "1"));
                }
                String res = CAServerInterface.callPHPActionSync(getActivity(), "provideGrammarCorrectionFeedback", postParams);
                JSONObject resObj = new JSONObject(res);
                // Both a success key and a true value are required before the vote is saved to the
                // store.
                if (resObj.has("success")) {
                    if(resObj.optBoolean("success")) {
                        if(status == 2) {
                            currentTranslation.feedbackV = feedback;
                        } else {
                            currentTranslation.feedbackM = feedback;
                        }

                        Calendar c = Calendar.getInstance();
                        currentTranslation.lastSeen = c.getTime().getTime();
                        Log.d("TRANNP", "currentTranslation update 52 " + currentTranslation.toString());
                        TranslationDB.updateTranslation(currentTranslation);

                        return true;
                    }
                }
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // On success the voted state is set again, in case the card was redrawn while the
            // request ran.
            if (result) {
                if (verifiedIconLayout.getVisibility() == View.VISIBLE) {
                    voteDownIcon.setVisibility(View.GONE);
                    voteUpIcon.setVisibility(View.GONE);
                    votedText.setVisibility(View.VISIBLE);
                } else {
                    voteDownIcon.setVisibility(View.GONE);
                    voteUpIcon.setVisibility(View.GONE);
                    votedText.setVisibility(View.VISIBLE);
                }
                if (feedback.equals("1")) {
                    votedText.setText("Upvoted");
                } else {
                    votedText.setText("Downvoted");
                }
            }
        }
    }

    /**
     * Toggles the bookmark of a translation in the database
     */
    public final void toggleBookmarkInDb(final TranslationDB translation, final boolean refresh) {
        // The flip and save run on a new thread and change the passed object in place, so callers
        // that read bookmark before calling see the old value. With refresh true the history
        // reloads on the UI thread after saving; a null translation does nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (translation != null) {
                    if (translation.bookmark == 0) {
                        translation.bookmark = 1;
                    } else {
                        translation.bookmark = 0;
                    }
                    Log.d("TRANNP", "currentTranslation update 57 " + currentTranslation);
                    TranslationDB.updateTranslation(translation);

                    if (refresh) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Fetch the history
                                new HistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                    }
                }
            }
        }).start();

    }

    /**
     * This handles the back press broadcast for the grammar screen.
     */
    public class GrammarBackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TRanslationRevmpBack", "onreceibe grammar");
            // Back presses are handled in order: an open popup closes first, then a playing video
            // only clears its flag, then an open answer card returns to the input, and otherwise
            // only the exit transition is applied.
            if(informationLayout.getVisibility() == View.VISIBLE) {
                hideInformationAnimated();
            } else if(rewardStarted) {
                rewardStarted = false;
                getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } else {
                if (translatedLayout.getVisibility() == View.VISIBLE) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        cancelIcon.callOnClick();
                    } else {
                        cancelIcon.performClick();
                    }
                } else {
                    getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        }
    }

    /**
     * This method will hide the popup information on screen
     */
    public final void hideInformationAnimated() {
        // The timer is cancelled first so a queued popup cannot reopen; nothing more happens when
        // the popup is already hidden.
        stopTimer();
        if(informationLayout.getVisibility() == View.GONE) {
            return;
        }
        // Shrinks the popup toward the verify button over 400 ms; the dimming background hides at
        // once, and the popup is set GONE at the end with clearAnimation so fillAfter does not
        // keep it scaled.
        ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, pivotX/screenWidth, Animation.RELATIVE_TO_SELF, pivotY/screenHeight);
        shrinkAnim.setDuration(400);
        shrinkAnim.setFillAfter(true);
        backgroundView.setVisibility(View.GONE);
        shrinkAnim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                informationLayout.clearAnimation();
                informationLayout.setVisibility(View.GONE);
            }
        });
        informationLayout.startAnimation(shrinkAnim);
    }

    /**
     * This method will show the popup information on screen
     */
    public final boolean showPopup() {
        // Returns true only when it opens the popup; it returns false when the popup is already
        // open or has been shown more than MAX_POPUP_COUNT times, which lets a verify tap continue
        // to the ad.
        stopTimer();
        if(informationLayout.getVisibility() == View.VISIBLE) {
            return false;
        }
        int popupCount = Preferences.get(getActivity(), "TRANSLATION_POPUP_VISIBLE_COUNT", 0);
        if(popupCount > MAX_POPUP_COUNT) {
            return false;
        }
        int coords[] = new int[2];
        getVerifiedButton.getLocationOnScreen(coords);
        // The pivot is the button's centre on screen, using its measured size, so the popup grows
        // out of the button.
        pivotX = coords[0] + getVerifiedButton.getMeasuredWidth()/2;
        pivotY = coords[1] + getVerifiedButton.getMeasuredHeight()/2;
        // The count is stored before the animation starts, so a popup cut short still counts
        // toward the limit.
        Preferences.put(getActivity(), "TRANSLATION_POPUP_VISIBLE_COUNT", popupCount + 1);
        ScaleAnimation growAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, pivotX/screenWidth, Animation.RELATIVE_TO_SELF, pivotY/screenHeight);
        growAnim.setDuration(400);
        growAnim.setFillAfter(true);
        // The popup must be visible before the animation starts; the dimming background appears
        // only after the grow finishes.
        informationLayout.setVisibility(View.VISIBLE);
        growAnim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                informationLayout.clearAnimation();
                backgroundView.setVisibility(View.VISIBLE);
            }
        });
        informationLayout.startAnimation(growAnim);
        return true;
    }

    /**
     * ui is a JSON array of objects with start and end character offsets into text, end exclusive;
     * each range is coloured red and underlined. For example, She go home with start 4 and end 6
     * marks go. An empty or missing string shows plain text, and malformed JSON is printed and
     * leaves the previous text.
     */
    public final void setUnderlinedText(String text, String ui) {
        Log.d("UnderlineQuestion", "setUnderlinedText " + text + " ; " + ui);
        try {
            JSONArray uiArray = new JSONArray();
            if(!TextUtils.isEmpty(ui)) {
                uiArray = new JSONArray(ui);
            }
            if(uiArray.length() > 0) {
                SpannableString spanString = new SpannableString(text);
                for (int i = 0; i < uiArray.length(); i++) {
                   JSONObject spanObj = uiArray.getJSONObject(i);
                   int start = spanObj.getInt("start");
                   int end = spanObj.getInt("end");
                   spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                   spanString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                translateText.setText(spanString);
            } else {
                translateText.setText(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * To show the pending result of the answers of questions
     */
    public class PendingFetchTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // Only pending grammar rows are collected, and their record ids go to the server
                // as one JSON array string.
                ArrayList<TranslationDB> pendingList = TranslationDB.getAllPendingTranslation("grammar");
                Log.d("LifeLineTRNew", "pendingList is " + pendingList);
                if (pendingList != null && pendingList.size() != 0) {
                    // Fetch the result of pending request
                    JSONArray ids = new JSONArray();
                    for (TranslationDB t : pendingList) {
                        ids.put(t.recordId);
                    }
                    ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
                    postParams.add(new CAServerParameter("supportGrammar", "true"));
                    postParams.add(new CAServerParameter("recordId", ids.toString()));
                    String res = CAServerInterface.callPHPActionSync(getActivity(), "getAnswerFromRecordIds", postParams);
                    JSONObject resObj = new JSONObject(res);

                    if (resObj.has("success")) {
                        Log.d("LifeLineTRNew", "getTrnasanser resObj is " + resObj);
                        JSONArray answerArray = resObj.optJSONArray("success");
                        for (int i = 0; i < answerArray.length(); i++) {
                            JSONObject answerObj = answerArray.optJSONObject(i);
                            String recordId = answerObj.optString("recordId");
                            JSONObject replyObj = answerObj.optJSONObject("reply");
                            // Entries with a reply object mark their row verified (2); the answer,
                            // forum id and ui are read from the entry's top level, and ids with no
                            // local row are skipped.
                            if (replyObj != null) {
                                String forumId = answerObj.optString("forumId");
                                String answer = answerObj.optString("answer");
                                String ui = answerObj.optString("ui", "[]");
                                TranslationDB translation = TranslationDB.getTranslation(recordId);
                                if (translation != null) {
                                    translation.verifiedAnswer = answer;
                                    translation.underlineIndices = ui;
                                    translation.forumId = forumId;
                                    translation.status = 2;
                                    Log.d("TRANNP", "currentTranslation update 53 " + currentTranslation);
                                    TranslationDB.updateTranslation(translation);
                                }
                            }
                        }

                        // True whenever the server answers with success, even if no row changed,
                        // so the history reloads.
                        return true;
                    }
                }
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) { // Pending answers updated
                // Reloading the history shows the newly verified rows with their stars.
                new HistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
