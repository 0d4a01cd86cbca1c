package com.SyleNex.practice.speaknlearn;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.tts.CAUtteranceProgressListener;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.FetchDataLocally;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Speaking conversation game for broadcast messages
 */
public class ConversationGameBroadcast extends CoinsAnimationActivity implements RecognitionListener{
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code goes on to the superclass.
     */
    private static final int MIC_PERMISSION_REQUEST_CODE = 19877;
    public ListView chatList;
    /**
     * One HashMap per chat row, shared with the list adapter. addMyTurnMessage and
     * addFriendTurnMessage append rows and showMyReply edits the last one, so notifyDataSetChanged
     * must follow every change for the list to redraw.
     */
    public ArrayList<HashMap<String, String>> chatMessages;
    /**
     * Four parallel lists built by loadConversationData. After a successful load each Hindi list
     * has the same size as its English counterpart, because missing entries are filled with the
     * English text and extra ones are dropped.
     */
    public ArrayList<String> myEnglishMessages;
    public ArrayList<String> myHindiMessages;
    public ArrayList<String> friendEnglishMessages;
    public ArrayList<String> friendHindiMessages;
    public FetchDataLocally localDataFetcher;
    /**
     * Position in the four message lists. The learner's line and the partner's line at the same
     * index form one exchange, and only addFriendTurnMessage advances it, right after the
     * partner's line is shown.
     */
    public int currentIndex = 0;
    public String imageNumber = "1";
    public String friendName;
    public LinearLayout blackScreenOnChatList;
    public RelativeLayout resultLayout;
    public LinearLayout resultInnerLayout;
    public TextView resultText;
    public Button continueButton;
    public float density;
    public TextView resultScore;
    public RelativeLayout speakButton;
    public RelativeLayout speakButtonInHint;
    public ImageView processingRing;
    public LinearLayout rmsLevel;
    public TextView speakText;
    public RelativeLayout errorLayout;
    public RelativeLayout voiceSearchErrorLayout;
    public Button updateGoogle;
    public TextView closeVoiceSearchErrorLayout;
    public LinearLayout errorInnerLayout;
    public Button closeErrorBox;
    public RelativeLayout securityExceptionErrorLayout;
    public Button emailSecurityErrorButton;
    public TextView errorMessage;
    public SpeechRecognizer speechRecognizer = null;
    public Intent recognizerIntent;
    public String logTag = "ConversationGame1";
    public float screenHeightDp;
    public RelativeLayout hintLayout;
    /**
     * Set to 1 when a partner message is added and back to 0 when the next learner turn opens. The
     * text-to-speech completion path and the 10-second fallback both test it to decide whether
     * finished speech should open the learner turn or unlock the result buttons.
     */
    public int turnState = 0;
    public TextView resultTitle;
    /**
     * Set to 1 while continue and try-again are hidden and disabled during playback of the correct
     * sentence; the first speech-finished signal sets it back to 0 and shows them again.
     */
    public int buttonsLocked = 0;
    /**
     * Guards the speak button so that a second tap cannot call startListening while a session is
     * open; it is set to 1 on start and back to 0 in onResults and onError.
     */
    public int isListening = 0;
    /**
     * Counts scored attempts on the current sentence. showWordFeedback offers continue on the
     * second attempt or on any score of 80 or more; that path and the continue button both reset
     * it to 0.
     */
    public int attemptCount = 0;
    public Button tryAgainButton;
    public Animation continueButtonAnimation;
    public boolean showContinueButton;
    /**
     * Per-word outcome of the latest attempt, one character per space-separated word of the
     * expected sentence: '1' for heard, '2' for missed. Example: "What is your name?" heard as
     * "what is name" gives "1121".
     */
    public String wordResultCode = "";
    public float screenWidthDp;
    /**
     * Percentage from the latest attempt, 0 to 100. It drives the 80 threshold for coins and
     * continue, and the 100 check that skips the replay of the correct sentence.
     */
    public int lastScore = 0;
    /**
     * Sum of equivalentCoins over every attempt that scored 80 or more; it is passed to the
     * completion listener and to updateScore at the end.
     */
    public int earnedCoins = 0;
    public int failedCoins = 0;
    public Button playNextChallenge;
    public Button playAgainButton;
    /**
     * Running total of lastScore over every attempt, retries included.
     */
    public int accumulatedScore = 0;
    public int level = 0;
    public TextView endpopupText;
    public RelativeLayout endPopUpLayout;
    public RelativeLayout backButtonInStartPopup;
    public Button playButtonInStartPopup;
    public RelativeLayout startPopupLayout;
    public LinearLayout backButtonUnderline;
    public TextView backButtonText;
    public JSONObject responseJson = null;
    /**
     * Holds the "data" array of responseJson, where each entry has a "Word" and its
     * "OtherOptions", used by onResults for short sentences. If parsing fails it stays null and
     * the lookup's exception is swallowed, so only exact matches count.
     */
    public JSONArray wordsArray = null;
    public RelativeLayout showCharactersLayout;
    public LinearLayout redStrip;
    public ImageView friendImage;
    public TextView friendNameText;
    public TextView myNameText;
    public LinearLayout friendLayout;
    public LinearLayout myLayout;
    public TextView headingText;
    public Defaults defaults;
    public JSONObject languageJson;
    public int isPractice = 0;
    public LinearLayout taskEndBlueStrip;
    /**
     * Created on the main thread in onCreate, so Runnables posted from Timer threads run on the
     * main thread, where views may be touched.
     */
    public Handler uiHandler;
    /**
     * Watchdog timer armed by checkVoiceRecognition and cancelled by resetVoiceState whenever the
     * recognizer reports any activity.
     */
    public Timer listenTimeoutTimer;
    /**
     * Fallback timer from playTTS that finishes a speech step after 10 seconds if no completion
     * callback comes; whichever side runs first cancels and clears it.
     */
    public Timer playTtsTimer;
    /**
     * Message id from the msg_id extra. It is logged on load and used as the key when coins are
     * stored and reported, and it stays null when the extra is absent.
     */
    public String msgId;
    public RelativeLayout exitPopupLayout;
    public TextView dismissPopup;
    public Button startAgainInQuitPopup;
    public Button exitInQuitPopup;
    public CoinsAnimation coinsAnimation;
    /**
     * Built-in script in the JSON shape loadConversationData reads, written with single-quoted
     * strings, which the org.json parser accepts. It is replaced by the conv_data extra whenever
     * that extra is present.
     */
    public String conversationData = "{ 'Level': '1', 'Title': 'Introducing yourself', 'FriendName': 'Anu', 'equivalentCoins': 50, 'ImageNumber': '1', 'MyEnglishMessages': [ 'What is your name?', 'Nice to meet you, Anu' ], 'MyHindiMessages': [ '\u0906\u092a\u0915\u093e \u0928\u093e\u092e \u0915\u094d\u092f\u093e \u0939\u0948?', '\u0906\u092a \u0938\u0947 \u092e\u093f\u0932 \u0915\u0930 \u0905\u091a\u094d\u091b\u093e \u0932\u0917\u093e, \u0905\u0928\u0941' ], 'FriendEnglishMessages': [ 'Hi, I am Anu. ', 'May I know your name please?' ], 'FriendHindiMessages': [ '\u0939\u093e\u092f, \u092e\u0948\u0902 \u0905\u0928\u0941 \u0939\u0942\u0901', '\u0915\u094d\u092f\u093e \u092e\u0948\u0902 \u0906\u092a\u0915\u093e \u0928\u093e\u092e \u091c\u093e\u0928 \u0938\u0915\u0924\u0940 \u0939\u0942\u0901?' ] }";
    /**
     * Coins per sentence scored at 80 or more. loadConversationData overwrites it from the
     * script's equivalentCoins field, which must be present or loading fails.
     */
    public int equivalentCoins = 1;

    /**
     * Overrides the base activity's hook with the coins summed in showWordFeedback.
     */
    @Override
    public int getEarnedCoins(){
        return earnedCoins;
    }

    public int getEquivalentCoins(){
        return equivalentCoins;
    }

    /**
     * Returns highestScore, the field declared further down.
     */
    public int getLastHighestScore(){
        return highestScore;
    }

    /**
     * Coins missed are the sentence count times the coins per sentence, minus earnedCoins, and the
     * result is also kept in failedCoins. Example: two sentences at 50 each with one passed gives
     * 2 * 50 - 50 = 50. myHindiMessages serves as the count because after loading its size always
     * equals that of myEnglishMessages.
     */
    @Override
    public int getFailedToEarnedCoins(){
        this.failedCoins = (myHindiMessages.size() * getEquivalentCoins()) - earnedCoins;
        return failedCoins;
    }

    @Override
    public void onEvent(int status, Bundle arg1) {

    }

    /**
     * Reports highestScore here as well, the same value getLastHighestScore returns.
     */
    @Override
    public int getLastHighestEarnedCoins() {
        return highestScore;
    }

    @Override
    public int getBonusCoins(){
        return 0;
    }

    @Override
    public boolean isHomeWork(){
        return false;
    }

    /**
     * Reports this screen to analytics once the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Back never leaves directly. It toggles the exit popup, whose buttons choose between
     * dismissing, restarting and leaving; the start popup's back button and the end popup's
     * next-challenge button also route through here.
     */
    @Override
    public void onBackPressed() {
        if(exitPopupLayout.getVisibility() == View.VISIBLE){
            exitPopupLayout.setVisibility(View.GONE);
        }else{
            exitPopupLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runtime permissions exist only from API 23, so older devices skip the check. On newer ones
     * the prompt appears only while RECORD_AUDIO is not granted, and the answer comes back in
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void requestMicPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int call_audio_permission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (call_audio_permission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MIC_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Binds every view, loads the script and the word-alternative data, builds the recognizer
     * intent and wires the buttons; the game itself waits for the start popup's play button.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_game_broadcast);

        // Orientation 1 is portrait. The activity is pinned to whichever orientation it starts in,
        // so the layout and the screen sizes measured below stay valid for the whole session.
        int currentorientation = getResources().getConfiguration().orientation;
        if (currentorientation == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Asked before anything else, so the answer can arrive while the start popup is still
        // showing.
        requestMicPermission();

        defaults = Defaults.getInstance(this);
        uiHandler = new Handler();
        String answers = "";
        localDataFetcher = new FetchDataLocally();
        // Word alternatives for the current language pair, used in onResults to accept listed
        // near-matches.
        answers = localDataFetcher.getAnserAlike(this, defaults.fromLanguage, defaults.toLanguage);
        languageJson = new JSONObject();
        chatMessages = new ArrayList<HashMap<String,String>>();
        try {
            languageJson.put("nativeLanguage", defaults.fromLanguage);
            languageJson.put("learningLanguage", defaults.toLanguage);
            // Parsing shares this try with the languageJson entries, which are written first. If
            // answers is not valid JSON, responseJson and wordsArray stay null while languageJson
            // keeps both fields.
            responseJson = new JSONObject(answers);
            wordsArray = responseJson.getJSONArray("data");
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        Typeface latoBoldItalic = Typeface.create("sans-serif-condensed", Typeface.ITALIC);

        Bundle bundle = getIntent().getExtras();
        // level is fixed at 1 here and again in loadConversationData; it only appears in analytics
        // strings.
        level = 1;
        // Without conv_data the activity finishes, but finish only schedules the close, so the
        // rest of onCreate still runs on the built-in conversationData.
        if (bundle != null && bundle.containsKey("conv_data")) {
            conversationData = bundle.getString("conv_data");
            if(bundle.containsKey("msg_id")){
                msgId = bundle.getString("msg_id");
                // ADVANCED CHAT
                try {
                    // Records a "loaded" app event for this message under the advanced chat
                    // category; any failure is ignored so the game still opens.
                    JSONObject msgData = new JSONObject();
                    msgData.put("id", msgId);
                    msgData.put("type", "speaking");
                    DatabaseInterface dbInterface = new DatabaseInterface(this);
                    dbInterface.addAppEvent(AppEvent.Category.ADVANCED_CHAT, "loaded", msgData.toString(), 0, Calendar.getInstance().getTimeInMillis());
                } catch (Throwable e) {
                }
            }
            if (bundle.containsKey("msg_title")) {
                ((TextView) findViewById(R.id.broadcastTitle)).setTypeface(latoBoldItalic);
                ((TextView) findViewById(R.id.broadcastTitle)).setText(bundle.getString("msg_title"));
            }
        } else {
            finish();
        }

        chatList = (ListView) findViewById(R.id.chatList);
        blackScreenOnChatList = (LinearLayout) findViewById(R.id.blackScreenOnChatList);

        resultLayout = (RelativeLayout) findViewById(R.id.resultLayout);
        resultInnerLayout = (LinearLayout) findViewById(R.id.resultInnerLayout);
        resultText = (TextView) findViewById(R.id.resultText);
        continueButton = (Button) findViewById(R.id.continueButton);
        resultScore = (TextView) findViewById(R.id.resultScore);
        speakButton = (RelativeLayout) findViewById(R.id.speakButton);
        processingRing = (ImageView) findViewById(R.id.processingRing);
        rmsLevel = (LinearLayout) findViewById(R.id.rmsLevel);
        speakText = (TextView) findViewById(R.id.speakText);
        errorLayout = (RelativeLayout) findViewById(R.id.errorLayout);
        errorInnerLayout = (LinearLayout) findViewById(R.id.errorInnerLayout);
        closeErrorBox = (Button) findViewById(R.id.closeErrorBox);
        errorMessage = (TextView) findViewById(R.id.errorMessage);
        hintLayout = (RelativeLayout) findViewById(R.id.hintLayout);
        resultTitle = (TextView) findViewById(R.id.resultTitle);
        speakButtonInHint = (RelativeLayout) findViewById(R.id.speakButtonInHint);
        tryAgainButton = (Button) findViewById(R.id.tryAgainButton);
        playNextChallenge = (Button) findViewById(R.id.playNextChallenge);
        playAgainButton = (Button) findViewById(R.id.playAgainButton);
        endpopupText = (TextView) findViewById(R.id.endpopupText);
        endPopUpLayout = (RelativeLayout) findViewById(R.id.endPopUpLayout);
        backButtonInStartPopup = (RelativeLayout) findViewById(R.id.backButtonInStartPopup);
        playButtonInStartPopup = (Button) findViewById(R.id.playButtonInStartPopup);
        startPopupLayout = (RelativeLayout) findViewById(R.id.StartPopupLayout);
        backButtonUnderline = (LinearLayout) findViewById(R.id.backButtonUnderline);
        backButtonText = (TextView) findViewById(R.id.backButtonText);
        showCharactersLayout = (RelativeLayout) findViewById(R.id.showCharactersLayout);
        redStrip = (LinearLayout) findViewById(R.id.redStrip);
        friendImage = (ImageView) findViewById(R.id.friendImage);
        friendNameText = (TextView) findViewById(R.id.friendNameText);
        myNameText = (TextView) findViewById(R.id.myNameText);
        friendLayout = (LinearLayout) findViewById(R.id.friendLayout);
        myLayout = (LinearLayout) findViewById(R.id.myLayout);
        headingText = (TextView) findViewById(R.id.headingText);
        taskEndBlueStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);
        voiceSearchErrorLayout = (RelativeLayout) findViewById(R.id.voiceSearchErrorLayout);
        updateGoogle = (Button) findViewById(R.id.updateGoogle);
        closeVoiceSearchErrorLayout = (TextView) findViewById(R.id.closeVoiceSearchErrorLayout);
        securityExceptionErrorLayout = (RelativeLayout) findViewById(R.id.securityExceptionErrorLayout);
        emailSecurityErrorButton = (Button) findViewById(R.id.emailSecurityErrorButton);
        exitPopupLayout = (RelativeLayout)findViewById(R.id.exitPopupLayout);
        dismissPopup = (TextView)findViewById(R.id.dismis_popup);
        startAgainInQuitPopup =(Button) findViewById(R.id.startAgainInQuitPopup);
        exitInQuitPopup = (Button)findViewById(R.id.exitInQuitPopup);

        // Pixel sizes are converted to dp here and turned back into pixels (dp * density) wherever
        // an animation needs an off-screen offset. Example: 1920 px tall at density 3 gives 640
        // dp, and 640 * 3 = 1920 px.
        density = this.getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float height = outMetrics.heightPixels;
        float width = outMetrics.widthPixels;
        screenHeightDp = height / density;
        screenWidthDp = width / density;

        // One recognizer serves the whole activity and reports to this class through the
        // RecognitionListener callbacks; onDestroy releases it.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(ConversationGameBroadcast.this);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        String languageCode = "";
        try {
            // Maps the learning language to a BCP 47 tag; if the lookup throws, languageCode keeps
            // its initial value and is put into the intent as it is.
            languageCode = CAUtility.getBCP47LanguageCode(languageJson.getString("learningLanguage"));
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        // Asks for results in the learning language only, so the candidates compare against the
        // expected sentence in that language, and requests the web-search language model.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode);
        recognizerIntent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languageCode);
        recognizerIntent.putExtra( RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true );
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,getPackageName());
        recognizerIntent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH );
        // The adapter gets the same chatMessages list, so rows appended later only need
        // notifyDataSetChanged.
        ConversationGameAdapter1 adapter = new ConversationGameAdapter1(ConversationGameBroadcast.this, chatMessages, chatList);
        chatList.setAdapter(adapter);

        Typeface latoRegular = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        Typeface latoMediumItalic = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);

        playButtonInStartPopup.setTypeface(latoRegular);
        continueButton.setTypeface(latoMediumItalic);
        tryAgainButton.setTypeface(latoMediumItalic);

        // Starts one listening session: the overlay over the chat list takes the taps, the button
        // switches to its listening colour and the hint is hidden. If startListening throws
        // SecurityException, isListening stays 0 and the security error panel opens with an
        // analytics event.
        speakButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isListening == 0) {
                    try{
                        blackScreenOnChatList.setVisibility(View.VISIBLE);
                        speechRecognizer.startListening(recognizerIntent);
                        speakButton.setBackgroundResource(R.drawable.circle_green);
                        hintLayout.setVisibility(View.GONE);
                        isListening = 1;
                    }catch(SecurityException e){
                        showSecurityErrorPanel(e);
                        try {
                            CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(getApplicationContext(), "GCM_REG_ID", "")
                                    + "email=USER_EMAIL&ex=" + e.getClass()
                                    + "&activity=ConversationGame1"
                                    + "&msg=" + e.getMessage()
                                    + "&localizedMsg=" + e.getLocalizedMessage()
                                    + "&model=" + Build.MODEL
                                    + "&manufacturer=" + Build.MANUFACTURER
                                    + "&mlevel=" + level
                                    + "&isPractice=" + isPractice);
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        });

        speakButtonInHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hintLayout.setVisibility(View.GONE);
                // callOnClick exists from API 15 and runs the listener directly; earlier versions
                // fall back to performClick.
                if (android.os.Build.VERSION.SDK_INT >= 15) {
                    speakButton.callOnClick();
                } else {
                    speakButton.performClick();
                }
            }
        });

        // Disabling first stops a second tap from sending the same reply twice; hideResultLayout
        // enables the button again once the panel has slid away.
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                continueButton.setEnabled(false);
                hideResultLayout();
                attemptCount = 0;
                // The wordResultCode of the last scored attempt becomes the colour code of the
                // learner's message in the chat.
                showMyReply(wordResultCode);
            }
        });

        tryAgainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retrySpeechInput();
            }
        });

        // These empty listeners make the overlays take the taps, so touches do not reach the views
        // beneath while a panel is showing.
        resultLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        endPopUpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        blackScreenOnChatList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        hintLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        errorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Slides the error panel up off screen, then hides it, makes its inner view visible again
        // for the next showing, and starts a new listening session by clicking the speak button.
        closeErrorBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorInnerLayout.clearAnimation();
                // Starts at 0 and ends at the panel's Y minus the screen height in pixels, which
                // lies above the top edge.
                TranslateAnimation slide = new TranslateAnimation(0, 0, 0, (errorInnerLayout.getY() - (screenHeightDp * density)));
                slide.setStartOffset(0);
                slide.setDuration(300);
                slide.setFillAfter(true);
                slide.setInterpolator(new AnticipateInterpolator());
                errorInnerLayout.startAnimation(slide);
                slide.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        errorInnerLayout.clearAnimation();
                        errorLayout.setVisibility(View.GONE);
                        errorInnerLayout.setVisibility(View.VISIBLE);
                        if (android.os.Build.VERSION.SDK_INT >= 15) {
                            speakButton.callOnClick();
                        } else {
                            speakButton.performClick();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        backButtonInStartPopup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Closes the start popup and begins the character intro, which starts the conversation
        // when it ends.
        playButtonInStartPopup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPopupLayout.setVisibility(View.GONE);
                animateCharactersIn();
            }
        });

        // Must run after the views above are bound, because it writes the friend name, heading and
        // image into them; on bad data it calls finish.
        loadConversationData();

        // Created after loadConversationData, so equivalentCoins already holds the script's value.
        coinsAnimation = new CoinsAnimation(this, this);
        coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        coinsAnimation.isBroadcastActivity = true;

        setupEndPopupButtons();
        //To set buttons size according to device
        scaleButtonsForTablet();
    }

    /**
     * Tears down in this order: the coin animation; the recognizer, which is stopped, cancelled,
     * destroyed and then nulled; and last the text-to-speech helper's listener, current speech and
     * speech rate. Recognizer failures are printed in debug builds and sent to analytics
     * otherwise.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        coinsAnimation.onDestroy();
        try {
            if (speechRecognizer != null) {
                speechRecognizer.stopListening();
                speechRecognizer.cancel();
                speechRecognizer.destroy();
                speechRecognizer = null;
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            } else {
                CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex=" + e.getClass() + "&msg=" + e.getMessage() + "&localizedMsg=" + e.getLocalizedMessage());
            }
        }
        CATTSUtility.removeOnUtteranceProgressListener();
        CATTSUtility.stopSpeakingLearningLanguageWords();
        CATTSUtility.resetSpeechRate();
    }

    /**
     * Speech has ended but results are still pending: the button greys out and the processing ring
     * spins until onResults or onError hides it.
     */
    @Override
    public void onEndOfSpeech() {
        speakButton.setBackgroundResource(R.drawable.circle_grey);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        processingRing.startAnimation(anim);
        processingRing.setVisibility(View.VISIBLE);
    }

    /**
     * Any recognizer error clears the watchdog, stops the listening visuals, releases isListening
     * and slides the error panel in; that panel's close button starts a new session.
     */
    @Override
    public void onError(int errorCode) {
        resetVoiceState();
        String errorMsg = getErrorText(errorCode);

        Log.d(logTag, "FAILED " + errorMsg);

        errorLayout.setVisibility(View.VISIBLE);
        processingRing.setAnimation(null);
        processingRing.setVisibility(View.GONE);
        speakButton.setBackgroundResource(R.drawable.circle_white);
        rmsLevel.setAnimation(null);
        rmsLevel.setVisibility(View.GONE);
        isListening = 0;
        // The offline message shows only for errors other than the speech timeout, and only while
        // the device has no connection. The check compares against the text from getErrorText, so
        // that string and this comparison must change together.
        if(!CAUtility.isConnectedToInternet(ConversationGameBroadcast.this) && !errorMsg.trim().equalsIgnoreCase("No speech input")){

            errorMessage.setText(getResources().getString(R.string.internet_not_connected));
        }else{
            errorMessage.setText(getResources().getString(R.string.conversation_error_try_again_text));
        }
        // show error panel
        TranslateAnimation slide = new TranslateAnimation(0, 0, (errorInnerLayout.getY() - (screenHeightDp * density)), 0);
        slide.setStartOffset(0);
        slide.setDuration(300);
        slide.setFillAfter(true);
        slide.setInterpolator(new OvershootInterpolator());
        errorInnerLayout.startAnimation(slide);
        errorInnerLayout.setVisibility(View.VISIBLE);

        if (!errorMsg.trim().equalsIgnoreCase("No speech input")) {
            // No speech input is not reported
            CAAnalyticsUtility.sendEvent("Error", "Conversation Error", "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&msg=" + errorMsg);
        }
    }

    /**
     * Called once the recognizer is listening; it clears the 15-second watchdog because the
     * service has responded.
     */
    @Override
    public void onReadyForSpeech(Bundle arg0) {
        resetVoiceState();
    }

    /**
     * A denied RECORD_AUDIO answer leads to one of two dialogs: the rationale while the system
     * still allows asking again, otherwise the settings dialog. A granted answer, or an empty
     * result array, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MIC_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        showMicPermissionRationale();
                    } else {
                        showMicPermissionSettingsDialog();
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /**
     * Non-cancelable dialog whose only button opens this app's details page in settings, or the
     * general application list if that page cannot be opened, and then finishes the game.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showMicPermissionSettingsDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        alert.setCancelable(false);
        alert.setMessage(R.string.perm_microphone_go_to_settings_message);

        // Open the app settings, or the app list if that is not available
        alert.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
                finish();
            }
        });
        alert.create();
        alert.show();
    }

    /**
     * Non-cancelable dialog that explains the need and asks again through requestMicPermission
     * when accepted; the new answer returns to onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showMicPermissionRationale() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        alert.setCancelable(false);
        alert.setMessage(R.string.perm_microphone_why_we_need_message);

        // Yes button
        alert.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestMicPermission();
            }
        });
        alert.create();
        alert.show();
    }


    /**
     * Loops the continue-button animation. Each run's end listener builds and starts a fresh run
     * while showContinueButton is true, and calls resetContinueButton once it is false.
     */
    @SuppressLint("NewApi")
    public final void setupContinueButton() {
        continueButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.continue_button);
        continueButtonAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (showContinueButton) {
                    setupContinueButton();
                } else {
                    resetContinueButton();
                }
            }
        });
        if (showContinueButton) {
            continueButton.startAnimation(continueButtonAnimation);
        }
    }

    @Override
    public void onPartialResults(Bundle arg0) {
    }

    /**
     * Any incoming audio, like the start of speech below, shows the recognizer is working, so the
     * watchdog is cleared.
     */
    @Override
    public void onBufferReceived(byte[] buffer) {
        resetVoiceState();
    }

    @Override
    public void onBeginningOfSpeech() {
        resetVoiceState();
    }

    /**
     * Receives the recognizer's candidate sentences. The listening visuals are reset on the main
     * thread, then the matching runs on a new thread and posts its score back with runOnUiThread.
     */
    @Override
    public void onResults(Bundle results) {
        resetVoiceState();
        rmsLevel.setAnimation(null);
        rmsLevel.setVisibility(View.GONE);
        isListening = 0;
        blackScreenOnChatList.setVisibility(View.GONE);
        final ArrayList<String> strlist = new ArrayList<String>();
        // A null candidate list is replaced by an empty one, so every expected word is marked
        // missed and the score becomes 0.
        final ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) != null
                ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : strlist;
        Thread thread = new Thread(new Runnable(){
            public void run() {
                // The expected words come from splitting the sentence on single spaces, so
                // punctuation stays attached until the comparison strips it. Example: "Nice to
                // meet you, Anu" gives five words, and "you," compares as "you".
                final String[] words = myEnglishMessages.get(currentIndex).split(" ");
                String result = "";
                String heardTerm = "";
                int matchedCount = 0;
                try{
                    // For each expected word every word of every candidate is tried; the first
                    // match leaves the search for that word through the labelled break, so each
                    // expected word counts at most once.
                    for(int i=0;i<words.length;i++){
                        int flag = 0;
                        STRLIST_LOOP :
                        for(int y=0;y<matches.size();y++){
                            String[] wordsFromResult = matches.get(y).split(" ");
                            for(int j=0;j<wordsFromResult.length;j++){
                                // Both sides are trimmed, lower-cased with the US locale and
                                // stripped of every character other than word characters,
                                // whitespace, hyphen and underscore, then compared ignoring case.
                                if(wordsFromResult[j].trim().toLowerCase(Locale.US) .replaceAll("[^\\w\\s\\-_]", "").equalsIgnoreCase(words[i].trim().toLowerCase(Locale.US).replaceAll("[^\\w\\s\\-_]", ""))){
                                    matchedCount++;
                                    heardTerm += " " + words[i];
                                    flag = 1;
                                    break STRLIST_LOOP;
                                }
                                // Short sentences also accept the listed other options of a word
                                try {
                                    // In sentences under six words, an expected word listed in
                                    // wordsArray under "Word" also matches when the heard word
                                    // equals one of its "OtherOptions", normalised the same way.
                                    // Only the expected word is normalised before the "Word"
                                    // lookup. Errors here, including a null wordsArray, are
                                    // swallowed so the exact comparison still decides.
                                    if (words.length < 6) {
                                        for(int k = 0; k < wordsArray.length(); k ++){
                                            JSONObject wordObj = wordsArray.getJSONObject(k);
                                            if (wordObj.getString("Word").equalsIgnoreCase(words[i].trim().toLowerCase(Locale.US).replaceAll("[^\\w\\s\\-_]", ""))) {
                                                for(int m = 0; m < wordsArray.getJSONObject(k).getJSONArray("OtherOptions").length(); m ++){
                                                    if (wordsFromResult[j].trim().toLowerCase(Locale.US).replaceAll("[^\\w\\s\\-_]", "").equalsIgnoreCase(wordsArray.getJSONObject(k).getJSONArray("OtherOptions").getString(m).trim().toLowerCase(Locale.US).replaceAll("[^\\w\\s\\-_]", ""))) {
                                                        matchedCount++;
                                                        heardTerm += " " + words[i];
                                                        flag = 1;
                                                        break STRLIST_LOOP;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        // Appends one character per expected word: '1' if it matched, '2' if not.
                        if (flag == 1) {
                            result += "1";
                        } else {
                            result += "2";
                        }
                    }
                }catch(Throwable e){
                    // Errors from the matching loop are printed in debug builds and reported to
                    // analytics otherwise; the score is still computed from what was counted
                    // before the error.
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    } else {
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(ConversationGameBroadcast.this, "GCM_REG_ID", "") + "&ex=" + e.getClass() + "&msg=" + e.getMessage() + "&localizedMsg=" + e.getLocalizedMessage());
                    }
                }
                // If nothing was recorded, the code becomes one '2' per word, so showWordFeedback
                // still has a character for every word.
                if (result.equalsIgnoreCase("")) {
                    for (int i = 0; i < words.length; i++) {
                        result += "2";
                    }
                }

                final String finalResult = result;
                // Integer percentage, rounded down. Example: three of four words gives 300 / 4 =
                // 75, and two of three gives 66.
                final int percentCorrect = matchedCount * 100 / words.length;
                // Back on the main thread the score is shown and stored in wordResultCode,
                // lastScore and accumulatedScore, and the processing visuals are cleared before
                // showWordFeedback runs.
                runOnUiThread(new Runnable(){
                    public void run() {
                        resultScore.setText(String.valueOf(percentCorrect));
                        // A score of 0 uses the incorrect title; any other score is formatted into
                        // the title string with a percent sign, for example "75%".
                        if (percentCorrect == 0) {
                            resultTitle.setText(getResources().getString(R.string.conversation_incorrect_text));
                        } else {
                            String text = getResources().getString(R.string.conversation_percent_correct);
                            String resultText = String.format(Locale.US, text, percentCorrect+"%");
                            resultTitle.setText(resultText);
                        }
                        wordResultCode = finalResult;
                        lastScore = percentCorrect;
                        accumulatedScore += lastScore;
                        processingRing.setAnimation(null);
                        processingRing.setVisibility(View.GONE);
                        speakButton.setBackgroundResource(R.drawable.circle_white);
                        showWordFeedback(finalResult);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Each RMS update clears the watchdog and sets the level bar height. The float is cast to int
     * before the multiply, so 6.8 dB gives 6 * 125 = 750, and at density 2 the height is 750 * 2 /
     * 10 = 150 px.
     */
    @Override
    public void onRmsChanged(float rmsdB) {
        resetVoiceState();
        rmsLevel.setVisibility(View.VISIBLE);
        int rms = ((int) rmsdB * 125);
        int height = (int) ((rms * density)/10);
        rmsLevel.getLayoutParams().height = height;
        rmsLevel.requestLayout();
    }

    /**
     * Wires the exit popup that onBackPressed toggles.
     */
    public final void setupEndPopupButtons(){
        dismissPopup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });

        // Relaunches this activity with the same intent, extras included, and finishes the current
        // one, so the conversation restarts from its first line with fresh counters.
        startAgainInQuitPopup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = getIntent();
                startActivity(intent);
                finish();
            }
        });

        // Leaves the game with a slide-out transition.
        exitInQuitPopup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });
    }

    /**
     * Shows the result panel and slides its inner card in from above, starting at the card's Y
     * minus the screen height in pixels.
     */
    @SuppressLint("NewApi")
    public final void showResultLayout() {
        resultLayout.setVisibility(View.VISIBLE);
        TranslateAnimation slide = new TranslateAnimation(0, 0, (resultInnerLayout.getY() - (screenHeightDp * density)), 0);
        slide.setStartOffset(0);
        slide.setDuration(300);
        slide.setFillAfter(true);
        slide.setInterpolator(new OvershootInterpolator());
        resultInnerLayout.startAnimation(slide);
        resultInnerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the result card up out of view. Only when the slide ends are both layouts hidden and
     * continue enabled again, which releases the double-tap guard set by the continue button.
     */
    public final void hideResultLayout() {
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, (resultInnerLayout.getY() - (screenHeightDp * density)));
        slide.setStartOffset(0);
        slide.setDuration(300);
        slide.setFillAfter(true);
        slide.setInterpolator(new AnticipateInterpolator());
        resultInnerLayout.startAnimation(slide);
        slide.setAnimationListener(new AnimationListener() {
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
     * Widths are known only after layout, so each focus change sizes the back-button underline to
     * the text's measured width and a height of 1 dp.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) backButtonUnderline.getLayoutParams();
        param.width = backButtonText.getWidth();
        param.height = (int)(1 * density);
        backButtonUnderline.setLayoutParams(param);
    }

    /**
     * Speaks the text, then arms a 10-second timer that runs the same after-speech step as the
     * completion listener from startConversation, in case that callback never comes. With
     * turnState 1 the step opens the learner's next turn, or the end popup, after 100 ms;
     * otherwise, if the buttons are locked, it unlocks them.
     */
    @SuppressLint("NewApi")
    public void playTTS(String message) {
        CATTSUtility.speakLearningLanguageWord(message);
        Timer mTimer = new Timer();
        // Only the latest timer is kept in the field; a later playTTS call replaces the reference.
        playTtsTimer = mTimer;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(turnState == 1) {
                            // A Timer thread cannot touch views, so after the 100 ms delay the
                            // step is posted back through uiHandler.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (currentIndex >= myEnglishMessages.size()) {
                                                showEndPopup();
                                            } else {
                                                // Checked again because the completion listener may
                                                // have run the same step in the meantime; clearing
                                                // turnState here lets only the first of the two open
                                                // the learner turn.
                                                if (turnState == 1) {
                                                    turnState = 0;
                                                    addMyTurnMessage();
                                                }
                                            }
                                        }
                                    });
                                }
                            }, 100);
                        }else if(buttonsLocked == 1){
                            buttonsLocked = 0;
                            continueButton.setEnabled(true);
                            tryAgainButton.setEnabled(true);
                            continueButton.setAlpha(1);
                            tryAgainButton.setAlpha(1);
                        }

                        // The timer has fired, so it is cancelled and cleared to mark the step as
                        // done.
                        if (playTtsTimer != null) {
                            playTtsTimer.cancel();
                            playTtsTimer = null;
                        }
                    }
                });
            }
        }, 10000);
    }

    /**
     * Zooms the speak prompt in over 300 ms. 100 ms after that ends, the speak button slides up
     * into place, and at the end of the slide it is clicked, so listening starts without a tap.
     */
    public final void animateSpeakPromptIn() {
        AnimationSet am = new AnimationSet(true);
        am.setStartOffset(0);
        am.setDuration(300);
        am.setFillAfter(true);
        am.setInterpolator(new LinearInterpolator());
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        am.addAnimation(scale);
        speakText.setVisibility(View.VISIBLE);
        speakText.startAnimation(am);

        am.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Starts below its final place by the screen height in pixels
                                // minus the button's X position.
                                TranslateAnimation slide = new TranslateAnimation(0, 0, ((screenHeightDp * density) - (speakButton.getX())), 0);
                                slide.setStartOffset(0);
                                slide.setDuration(300);
                                slide.setFillAfter(true);
                                slide.setInterpolator(new LinearInterpolator());
                                speakButton.startAnimation(slide);
                                speakButton.setVisibility(View.VISIBLE);
                                slide.setAnimationListener(new AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        speakText.clearAnimation();
                                        speakButton.clearAnimation();
                                        if (android.os.Build.VERSION.SDK_INT >= 15){
                                            speakButton.callOnClick();
                                        } else {
                                            speakButton.performClick();
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                            }
                        });
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Slides the security error panel in from below and wires its button to compose a report mail.
     * The body carries the first name and email from preferences, the device maker and model, and
     * the exception's class, both messages and a class, method and line for each stack frame.
     */
    public final void showSecurityErrorPanel(final Exception e) {
        TranslateAnimation slide = new TranslateAnimation(0, 0, (securityExceptionErrorLayout.getTop() + (screenHeightDp * density)), 0);
        slide.setStartOffset(0);
        slide.setDuration(500);
        slide.setFillAfter(true);
        slide.setInterpolator(new OvershootInterpolator());
        securityExceptionErrorLayout.startAnimation(slide);
        securityExceptionErrorLayout.setVisibility(View.VISIBLE);
        emailSecurityErrorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String stackTraceString = "";
                String subject = "Conversation Game SecurityException Error";
                String body = "Name: " + Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "User");
                body += "\nEmail: " + Preferences.get(getApplicationContext(), "USER_EMAIL", "User");
                body += "\nPhone Manufacturer: " + android.os.Build.MANUFACTURER;
                body += "\nPhone Model: " + android.os.Build.MODEL;
                StackTraceElement[] stackTrace = e.getStackTrace();
                for(StackTraceElement singleTrace : stackTrace) {
                    stackTraceString += singleTrace.getClassName() + ": " + singleTrace.getMethodName() + ": " + singleTrace.getLineNumber() + "\n";
                }
                body += "\n\n\nException: " + e.getClass();
                body += "\nLocalized Message: " + e.getLocalizedMessage();
                body += "\nMessage: " + e.getMessage();
                body += "\nStackTrace: " + stackTraceString;
                String chooserTitle = getString(R.string.invite_mail_email_chooser);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                // The message/rfc822 type aims the chooser at mail apps; if no activity can handle
                // it, a styled toast appears instead, using the special language typeface when one
                // is set.
                sendIntent.setType("message/rfc822");
                try {
                    startActivity(Intent.createChooser(sendIntent, chooserTitle));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.no_mail_client, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if(specialTypeface != null){
                        CAUtility.setFontToAllTextView(ConversationGameBroadcast.this, toast.getView(), specialTypeface);
                    }
                    toast.show();
                }
            }
        });
    }

    /**
     * Slides the voice search error panel in from below; resetVoiceState or the panel's close
     * button hides it again.
     */
    public final void showVoiceSearchError() {
        TranslateAnimation slide = new TranslateAnimation(0, 0, (voiceSearchErrorLayout.getTop() + (screenHeightDp * density)), 0);
        slide.setStartOffset(0);
        slide.setDuration(500);
        slide.setFillAfter(true);
        slide.setInterpolator(new OvershootInterpolator());
        voiceSearchErrorLayout.startAnimation(slide);
        voiceSearchErrorLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Parses conversationData into the four message lists and fills the intro views. Any JSON
     * error, including a missing equivalentCoins, FriendName or message array, ends the activity
     * through finish.
     */
    public final void loadConversationData(){
        myEnglishMessages = new ArrayList<String>();
        myHindiMessages = new ArrayList<String>();
        friendEnglishMessages = new ArrayList<String>();
        friendHindiMessages = new ArrayList<String>();
        JSONObject data = new JSONObject();
        try {
            // If this parse throws, data stays an empty object and the first getInt below throws
            // too, which reaches the outer catch.
            data = new JSONObject(conversationData);
            level = 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray myEnglishMsgsJson;
        JSONArray myHindiMsgsJson;
        JSONArray friendEnglishMsgsJson;
        JSONArray friendHindiMsgsJson;
        try{
            equivalentCoins = data.getInt("equivalentCoins");
            myEnglishMsgsJson = data.getJSONArray("MyEnglishMessages");
            myHindiMsgsJson = data.getJSONArray("MyHindiMessages");
            friendEnglishMsgsJson = data.getJSONArray("FriendEnglishMessages");
            friendHindiMsgsJson = data.getJSONArray("FriendHindiMessages");
            friendName = data.getString("FriendName");
            friendNameText.setText(friendName.toString());
            myNameText.setText("you");
            String myText = getString(R.string.conversation_start_layout_title);
            // ImageNumber is optional and defaults to "1". "3" and "4" switch the heading to the
            // male variant string, each value from "1" to "5" chooses a character drawable, and
            // any other value leaves the layout's own image.
            imageNumber = data.optString("ImageNumber","1");
            if(imageNumber.equals("3") || imageNumber.equals("4")){
                myText = getString(R.string.conversation_start_layout_title_male);
            }
            // The heading string takes the friend name as its format argument.
            String test = String.format(Locale.US, myText,friendName);
            headingText.setText(test);
            if(imageNumber.equalsIgnoreCase("1")){
                friendImage.setImageResource(R.drawable.character_1);
            }else if(imageNumber.equalsIgnoreCase("2")){
                friendImage.setImageResource(R.drawable.character_2);
            }else if(imageNumber.equalsIgnoreCase("3")){
                friendImage.setImageResource(R.drawable.character_3);
            }else if(imageNumber.equalsIgnoreCase("4")){
                friendImage.setImageResource(R.drawable.character_4);
            }else if(imageNumber.equalsIgnoreCase("5")){
                friendImage.setImageResource(R.drawable.character_5);
            }

            // When the counts match, both lists are copied as they are. Otherwise myHindiMessages
            // is made exactly as long as myEnglishMessages: extra entries are dropped and missing
            // ones take the English sentence. Example: three English lines and one Hindi line give
            // [h0, e1, e2].
            if (myEnglishMsgsJson.length() == myHindiMsgsJson.length()) {
                for (int i = 0; i < myEnglishMsgsJson.length(); i++) {
                    myEnglishMessages.add(myEnglishMsgsJson.get(i).toString());
                }
                for (int i = 0; i < myHindiMsgsJson.length(); i++) {
                    myHindiMessages.add(myHindiMsgsJson.get(i).toString());
                }
            } else {
                for (int i = 0; i < myEnglishMsgsJson.length(); i++) {
                    myEnglishMessages.add(myEnglishMsgsJson.get(i).toString());
                }
                for (int i = 0; i < myEnglishMsgsJson.length(); i++) {
                    if (i < myHindiMsgsJson.length()) {
                        myHindiMessages.add(myHindiMsgsJson.get(i).toString());
                    } else {
                        myHindiMessages.add(myEnglishMsgsJson.get(i).toString());
                    }
                }
            }
            // Same alignment for the partner's lines, so friendHindiMessages.get(currentIndex) is
            // valid wherever friendEnglishMessages.get(currentIndex) is.
            if (friendEnglishMsgsJson.length() == friendHindiMsgsJson.length()) {
                for (int i = 0; i < friendEnglishMsgsJson.length(); i++) {
                    friendEnglishMessages.add(friendEnglishMsgsJson.get(i).toString());
                }
                for (int i = 0; i < friendHindiMsgsJson.length(); i++) {
                    friendHindiMessages.add(friendHindiMsgsJson.get(i).toString());
                }
            } else {
                for (int i = 0; i < friendEnglishMsgsJson.length(); i++) {
                    friendEnglishMessages.add(friendEnglishMsgsJson.get(i).toString());
                }
                for (int i = 0; i < friendEnglishMsgsJson.length(); i++) {
                    if (i < friendHindiMsgsJson.length()) {
                        friendHindiMessages.add(friendHindiMsgsJson.get(i).toString());
                    } else {
                        friendHindiMessages.add(friendEnglishMsgsJson.get(i).toString());
                    }
                }
            }

            // A script with no learner lines cannot run, so the list sizes are sent to analytics
            // and the activity finishes before any turn is built.
            if(myHindiMessages.size() == 0 || myEnglishMessages.size() == 0 ){
                try {
                    CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(getApplicationContext(), "GCM_REG_ID", "") + "email=USER_EMAIL"
                            + "&activity=ConversationGame1"
                            + "&model=" + Build.MODEL
                            + "&manufacturer=" + Build.MANUFACTURER
                            + "&mlevel=" + level
                            + "&isPractice=" + isPractice
                            + "&MyHindiMessagesSize=" + myHindiMessages.size()
                            + "&MyEnglishMessagesSize=" + myEnglishMessages.size());
                } catch (Exception e1) {
                }
                finish();
                return;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            finish();
        }
    }

    /**
     * Returned by both high-score getters above.
     */
    public int highestScore;

    /**
     * Colours the expected sentence word by word, shows the result panel and decides what the
     * learner may do next. A first attempt under 80 offers only try again, while the second
     * attempt or any score of 80 or more hides try again and starts the looping continue button.
     * Any score below 100 hides both buttons and replays the correct sentence; they come back when
     * playback ends.
     */
    public final void showWordFeedback(String wordResultCode){
        this.wordResultCode = wordResultCode;
        speakText.setVisibility(View.INVISIBLE);
        speakButton.setVisibility(View.INVISIBLE);
        showResultLayout();
        String errorResultText = "";
        String englishMessage = myEnglishMessages.get(currentIndex);
        String[] words = englishMessage.split(" ");
        int wordCode = 0;
        try{
            for(wordCode = 0;wordCode < words.length;wordCode++){
                // Each word takes the colour for its character in the code, '1' the matched colour
                // and '2' the missed colour, and is followed by a space before the string is
                // rendered as HTML.
                if(wordResultCode.substring(wordCode, wordCode+1).equalsIgnoreCase("1")){
                    String word = "<font color='#49C9AF'>" + words[wordCode] + "</font> ";
                    errorResultText = errorResultText + word;
                }else if(wordResultCode.substring(wordCode, wordCode+1).equalsIgnoreCase("2")){
                    String word = "<font color='#FE5C57'>" + words[wordCode] + "</font> ";
                    errorResultText = errorResultText + word;
                }
            }
        } catch(Exception e){
            // If the code is shorter than the word list, substring throws and the whole sentence
            // is shown in the matched colour instead.
            errorResultText = "";
            for(int i=0;i<words.length;i++){
                String word = "<font color='#49C9AF'>" + words[i] + "</font> ";
                errorResultText = errorResultText + word;
            }
        }
        resultText.setText(Html.fromHtml(errorResultText));
        tryAgainButton.setVisibility(View.VISIBLE);
        attemptCount += 1;
        showContinueButton = false;
        // The threshold is inclusive: a score of exactly 80 counts.
        if(attemptCount == 2 || lastScore >= 80){
            tryAgainButton.setVisibility(View.GONE);
            attemptCount = 0;
            showContinueButton = true;
            float scale = 250;
            // setWidth takes pixels, so the continue button is 250 px wide at every density.
            continueButton.setWidth((int)scale);
            setupContinueButton();
        }
        // buttonsLocked makes the after-speech step, whether from the completion listener or the
        // playTTS timer, unlock the buttons. turnState is 0 at this point, so that step opens no
        // new turn.
        if(lastScore != 100){
            buttonsLocked = 1;
            continueButton.setEnabled(false);
            tryAgainButton.setEnabled(false);
            continueButton.setAlpha(0);
            tryAgainButton.setAlpha(0);
            playTTS(myEnglishMessages.get(currentIndex));
        }else{
            buttonsLocked = 0;
            continueButton.setAlpha(1);
            tryAgainButton.setAlpha(1);
        }
        // Coins are added for each attempt that reaches 80; from then on try again is hidden and
        // continue is the only button left for the sentence.
        if(lastScore >= 80){
            earnedCoins += getEquivalentCoins();
            coinsAnimation.ShowAwardPoint();
        }
    }

    /**
     * Short tap sound from the app assets, played at the start and end of the character intro.
     */
    public final void playTapSound() {
        CAUtility.playAssetSound(this,"tap-low");
    }

    /**
     * Maps a recognizer error code to an English description for logging and analytics; unknown
     * codes get a generic message. onError compares against the timeout text, so the two must stay
     * in step.
     */
    public static String getErrorText(int errorCode) {
        String errorMessage;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                errorMessage = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                errorMessage = "Client side error";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                errorMessage = "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                errorMessage = "Network error";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorMessage = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorMessage = "No match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorMessage = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorMessage = "error from server";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                errorMessage = "No speech input";
                break;
            default:
                errorMessage = "Didn't understand, please try again.";
                break;
        }
        return errorMessage;
    }

    /**
     * Restores the speak controls that showWordFeedback hid, slides the result card away and
     * starts a new listening session at once.
     */
    @SuppressLint("NewApi")
    public final void retrySpeechInput(){
        speakButton.setVisibility(View.VISIBLE);
        speakText.setVisibility(View.VISIBLE);
        hideResultLayout();
        if (android.os.Build.VERSION.SDK_INT >= 15) {
            speakButton.callOnClick();
        } else {
            speakButton.performClick();
        }
    }

    /**
     * Asks the platform whether any speech recognition service is available.
     */
    public final boolean isVoiceRecognitionAvailable(){
        boolean isAvailable = false;
        isAvailable = SpeechRecognizer.isRecognitionAvailable(this);
        return isAvailable;
    }

    /**
     * Stops the continue loop. Clearing the flag makes any pending end callback reset instead of
     * restart, and the stored animation is reset and dropped.
     */
    @SuppressLint("NewApi")
    public final void resetContinueButton() {
        showContinueButton = false;
        continueButton.clearAnimation();
        if(continueButtonAnimation == null){
            return;
        }
        continueButtonAnimation.reset();
        continueButtonAnimation = null;
    }

    /**
     * Reset all voice search specific variables
     */
    public final void resetVoiceState() {
        // Every recognizer callback disarms the 15-second watchdog and hides any voice search
        // error it showed, since the service has answered. The later cancel calls sit in try
        // blocks that ignore any exception, including the one raised when a reference is already
        // null.
        if (listenTimeoutTimer != null) {
            listenTimeoutTimer.cancel();
            listenTimeoutTimer = null;
            voiceTimeoutTask = null;
        }
        try {
            listenTimeoutTimer.cancel();
            listenTimeoutTimer = null;
        } catch (Exception e) {

        }
        try {
            voiceTimeoutTask.cancel();
            voiceTimeoutTask = null;
        } catch (Exception e) {

        }
        if (voiceSearchErrorLayout.getVisibility() == View.VISIBLE) {
            voiceSearchErrorLayout.clearAnimation();
            voiceSearchErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Watchdog task shape: when it runs on the timer thread it switches to the main thread to show
     * the voice search error. checkVoiceRecognition assigns a new task before each schedule,
     * because a TimerTask can be scheduled only once.
     */
    public TimerTask voiceTimeoutTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ConversationGameBroadcast.this != null)
                        showVoiceSearchError();
                }
            });
        }
    };

    /**
     * Shows the voice search error when recognition is unavailable or no speech event arrives within 15 seconds
     */
    public final void checkVoiceRecognition() {
        // Called 5 seconds after the first learner turn opens. Without a recognition service the
        // error shows at once; otherwise it shows after 15 seconds unless a recognizer callback
        // runs resetVoiceState first.
        if (!isVoiceRecognitionAvailable()) {
            showVoiceSearchError();
        } else {
            try {
                listenTimeoutTimer = new Timer();
                voiceTimeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showVoiceSearchError();
                            }
                        });
                    }
                };
                listenTimeoutTimer.schedule(voiceTimeoutTask, 15000);
            } catch (Exception e) {
            }
        }
        // Each call re-wires the panel's two buttons: one opens a store page through ACTION_VIEW,
        // the other hides the panel.
        updateGoogle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
            }
        });
        closeVoiceSearchErrorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceSearchErrorLayout.clearAnimation();
                voiceSearchErrorLayout.setVisibility(View.GONE);
            }
        });
    }

    public final void showMyReply(String colorCode){
        chatMessages.get(chatMessages.size()-1).put("color_code",colorCode);
        chatMessages.get(chatMessages.size()-1).put("show_my_message","yes");
        ((BaseAdapter) chatList.getAdapter()).notifyDataSetChanged();
        playSlideSound();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(currentIndex >= myEnglishMessages.size() || currentIndex >= friendEnglishMessages.size()){
                            showEndPopup();
                            return;
                        } else {
                            addFriendTurnMessage();
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * Appends the partner's line at currentIndex with a colour code of one '0' per character, sets
     * turnState to 1, speaks the line and then advances currentIndex. The learner's next turn
     * opens only when that speech finishes or the playTTS timer fires.
     */
    public final void addFriendTurnMessage(){
        playSlideSound();
        HashMap<String, String> message = new HashMap<String, String>();
        message.put("message_english", friendEnglishMessages.get(currentIndex));
        message.put("message_hindi", friendHindiMessages.get(currentIndex));
        String colorCode = "";
        for (int i = 0; i < friendEnglishMessages.get(currentIndex).length(); i++) {
            colorCode = colorCode + "0";
        }
        message.put("color_code", colorCode);
        message.put("fromFriend", "0");
        message.put("friendImage", imageNumber);
        message.put("myImage", "3");
        message.put("friendName", friendName);
        message.put("myName", "You");
        chatMessages.add(message);
        ((BaseAdapter) chatList.getAdapter()).notifyDataSetChanged();
        // Scrolls to the row just added.
        chatList.smoothScrollToPosition(chatList.getAdapter().getCount() - 1);
        turnState = 1;
        playTTS(friendEnglishMessages.get(currentIndex));
        currentIndex++;
    }

    /**
     * Appends the learner's line at currentIndex hidden, with a placeholder of one '0' per
     * character, then fills the speak prompt and animates it in; showMyReply later reveals the row
     * with the real per-word code.
     */
    public final void addMyTurnMessage(){
        HashMap<String, String> message = new HashMap<String, String>();
        message.put("message_english", myEnglishMessages.get(currentIndex));
        message.put("message_hindi", myHindiMessages.get(currentIndex));
        message.put("show_my_message", "no");
        String colorCode = "";
        for (int i = 0; i < myEnglishMessages.get(currentIndex).length(); i++) {
            colorCode = colorCode + "0";
        }
        message.put("color_code", colorCode);
        message.put("toFriend", "0");
        message.put("friendImage", imageNumber);
        message.put("myImage", "3");
        message.put("friendName", friendName);
        message.put("myName", "You");
        chatMessages.add(message);
        ((BaseAdapter) chatList.getAdapter()).notifyDataSetChanged();
        chatList.smoothScrollToPosition(chatList.getAdapter().getCount() - 1);
        String speakFormat = getString(R.string.speak);
        // The quoted sentence is wrapped in left-to-right marks, so it keeps its direction when
        // the prompt text runs right to left.
        String speakMessage = String.format(Locale.US, speakFormat, "\u200e\"" + myEnglishMessages.get(currentIndex) + "\"\u200e\n");
        speakText.setText(speakMessage);
        animateSpeakPromptIn();
    }

    /**
     * Plays the slide sound on a new MediaPlayer each call; the player releases itself on
     * completion, or at once if setup fails.
     */
    public final void playSlideSound(){
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.slide_transition);
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // Closed in finally, so the descriptor is closed whether or not setDataSource
                // succeeds.
                afd.close();
            }
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    //Auto Release MediaPlayer object
                    mediaPlayer.release();
                }
            });
        } catch (Exception e){
            mediaPlayer.release();
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Ends the game: the completion listener, if one is set, and the database both receive
     * earnedCoins with msgId. A strip slides down, then after 1 second grows to full screen height
     * over 300 ms. When it finishes it is hidden and coinsAnimation shows the coin stack, score
     * table, feedback text and next-challenge button, and the end popup becomes visible.
     */
    @Override
    public void showEndPopup() {
        if (getOnGameCompletedListener() != null) {
            getOnGameCompletedListener().onGameCompleted(earnedCoins, msgId);
        }
        updateScore(earnedCoins, msgId);
        String endPopUpText= getResources().getString(R.string.conversation_game_broadcast_end_score_feedback_text);
        endpopupText.setText(endPopUpText);

        TranslateAnimation slide = new TranslateAnimation(0, 0, (taskEndBlueStrip.getY() - (screenHeightDp * density)), 0);
        slide.setStartOffset(0);
        slide.setDuration(300);
        slide.setFillAfter(true);
        slide.setInterpolator(new OvershootInterpolator());
        taskEndBlueStrip.startAnimation(slide);
        taskEndBlueStrip.setVisibility(View.VISIBLE);
        slide.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Animates the strip's layout height from its current value to the screen height
                // in pixels, requesting a layout on every frame.
                ValueAnimator animator = ValueAnimator.ofInt(taskEndBlueStrip.getHeight(), (int) (screenHeightDp * density));
                animator.setDuration(300);
                animator.setStartDelay(1000);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (int) valueAnimator.getAnimatedValue();
                        taskEndBlueStrip.getLayoutParams().height = value;
                        taskEndBlueStrip.requestLayout();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        taskEndBlueStrip.clearAnimation();
                        taskEndBlueStrip.setVisibility(View.GONE);
                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endpopupText);
                        coinsAnimation.showEndPopUpNextChallengeButton(playNextChallenge);
                        endPopUpLayout.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // Next challenge goes through onBackPressed, which toggles the exit popup.
        playNextChallenge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs the intro: the strip drops in, then after 500 ms the two character cards slide in from
     * the left and right edges. The right card's animation drives the chain: a tap sound at its
     * start and end, a 1.5-second hold, then all three slide back out. When the right card has
     * left, the layout hides and startConversation runs.
     */
    public final void animateCharactersIn(){
        showCharactersLayout.setVisibility(View.VISIBLE);
        TranslateAnimation slide = new TranslateAnimation(0, 0, (redStrip.getY() - (screenHeightDp*density)), 0);
        slide.setStartOffset(0);
        slide.setDuration(500);
        slide.setFillAfter(true);
        slide.setInterpolator(new OvershootInterpolator());
        redStrip.startAnimation(slide);
        redStrip.setVisibility(View.VISIBLE);

        // Horizontal offsets: the partner starts a screen width to the left of its X, and the
        // learner a screen width minus its X to the right.
        TranslateAnimation friendSlide = new TranslateAnimation((friendLayout.getX() - (screenWidthDp*density)), 0, 0, 0);
        friendSlide.setStartOffset(500);
        friendSlide.setDuration(500);
        friendSlide.setFillAfter(true);
        friendSlide.setInterpolator(new OvershootInterpolator());
        friendLayout.startAnimation(friendSlide);
        friendLayout.setVisibility(View.VISIBLE);

        TranslateAnimation mySlide = new TranslateAnimation(((screenWidthDp*density) - myLayout.getX()), 0, 0, 0);
        mySlide.setStartOffset(500);
        mySlide.setDuration(500);
        mySlide.setFillAfter(true);
        mySlide.setInterpolator(new OvershootInterpolator());
        myLayout.startAnimation(mySlide);
        myLayout.setVisibility(View.VISIBLE);

        mySlide.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                playTapSound();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playTapSound();
                TranslateAnimation stripOut = new TranslateAnimation(0, 0, 0, (redStrip.getY() - (screenHeightDp*density)));
                stripOut.setStartOffset(1500);
                stripOut.setDuration(500);
                stripOut.setFillAfter(true);
                stripOut.setInterpolator(new AnticipateInterpolator());
                redStrip.startAnimation(stripOut);
                redStrip.setVisibility(View.VISIBLE);

                TranslateAnimation friendOut = new TranslateAnimation(0, (friendLayout.getX() - (screenWidthDp*density)), 0, 0);
                friendOut.setStartOffset(1500);
                friendOut.setDuration(500);
                friendOut.setFillAfter(true);
                friendOut.setInterpolator(new AnticipateInterpolator());
                friendLayout.startAnimation(friendOut);
                friendLayout.setVisibility(View.VISIBLE);

                TranslateAnimation myOut = new TranslateAnimation(0, ((screenWidthDp*density) - myLayout.getX()), 0, 0);
                myOut.setStartOffset(1500);
                myOut.setDuration(500);
                myOut.setFillAfter(true);
                myOut.setInterpolator(new AnticipateInterpolator());
                myLayout.startAnimation(myOut);
                myLayout.setVisibility(View.VISIBLE);

                myOut.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showCharactersLayout.setVisibility(View.GONE);
                        startConversation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Registers the shared text-to-speech completion listener, opens the first learner turn after
     * 300 ms and arms the recognition watchdog 5 seconds after that. The listener runs the same
     * after-speech step as the playTTS timer and cancels that timer first, so normally only one of
     * them acts.
     */
    public final void startConversation(){
        CATTSUtility.setOnUtteranceProgressListener(new CAUtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
                super.onDone(utteranceId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playTtsTimer != null) {
                            playTtsTimer.cancel();
                            playTtsTimer = null;
                        }
                        // turnState 1 means the partner has just finished speaking: the learner's
                        // turn opens, or the game ends when no learner line is left. Otherwise the
                        // finished speech was the replay of the correct sentence, and the locked
                        // result buttons come back.
                        if(turnState == 1) {
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (currentIndex >= myEnglishMessages.size()) {
                                                showEndPopup();
                                            } else {
                                                // Checked again after the 100 ms delay, so if the
                                                // playTTS timer already opened the turn this run
                                                // does nothing.
                                                if (turnState == 1) {
                                                    turnState = 0;
                                                    addMyTurnMessage();
                                                }
                                            }
                                        }
                                    });
                                }
                            }, 100);
                        }else if(buttonsLocked == 1){
                            buttonsLocked = 0;
                            continueButton.setEnabled(true);
                            tryAgainButton.setEnabled(true);
                            continueButton.setAlpha(1);
                            tryAgainButton.setAlpha(1);
                        }
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                super.onError(utteranceId);
            }
        });
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addMyTurnMessage();
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkVoiceRecognition();
                            }
                        }, 5000);
                    }
                });
            }
        }, 300);
    }

    /**
     * On tablets, fixed dp sizes are turned into pixels with density and applied to the popup,
     * error and result buttons and to the sadMonster image.
     */
    public final void scaleButtonsForTablet(){
        if(CAUtility.isTablet(this)){
            float height = 80;
            float width = 400;
            float ratio = 1f;
            CAUtility.setViewHeightWidth(ConversationGameBroadcast.this, playButtonInStartPopup, density*height, density*width, ratio);
            CAUtility.setViewHeightWidth(ConversationGameBroadcast.this, playNextChallenge, density*height, density*width, ratio);
            CAUtility.setViewHeightWidth(ConversationGameBroadcast.this, playAgainButton, density*height, density*width, ratio);
            height = 200;
            width = 200;
            ratio = 1.5f;
            CAUtility.setViewHeightWidth(ConversationGameBroadcast.this, findViewById(R.id.sadMonster), density*height, density*width, ratio);
            height = 60;
            width = 300;
            ratio = 1.0f;
            CAUtility.setViewHeightWidth(ConversationGameBroadcast.this, closeErrorBox, density*height, density*width, ratio);
            height = 60;
            width = 170;
            ratio = 1.0f;
            CAUtility.setViewHeightWidth(ConversationGameBroadcast.this, continueButton, density*height, density*width, ratio);
            height = 60;
            width = 170;
            ratio = 1.0f;
            CAUtility.setViewHeightWidth(ConversationGameBroadcast.this, tryAgainButton, density*height, density*width, ratio);

        }
    }

    /**
     * Stores the coin earnings for this message against the current user id, with the conversation
     * quiz-response source; showEndPopup calls it with earnedCoins.
     */
    public void updateScore(int coin,String msgId) {
        String userId = UserEarning.getUserId(this);
        DatabaseInterface dbInterface = new DatabaseInterface(this);
        dbInterface.addUserCoins(userId, UserEarning.EarnedVia.QUIZ_RESPONSE_CONVERSATION, msgId, coin);

    }

}
