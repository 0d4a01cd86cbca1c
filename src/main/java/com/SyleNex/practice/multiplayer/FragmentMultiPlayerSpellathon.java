/*
 * Runs one multiplayer spelling question: the player taps shuffled letter tiles to fill answer
 * slots in order, and the text in the slots is checked against the player item's correct answer
 * once every slot is filled. onCreate reads the round data from the arguments. onCreateView binds
 * the views, parses and shuffles the JSON letter options, builds the slots and tiles, then either
 * runs a waiting countdown or goes straight to animateQuestionIn, which ends by asking the hosting
 * MultiPlayerActivity to start its question timer. Slot index, tile and letter state is shared
 * through placedTiles, wordLayouts, optionTiles and the "hinted" view tag, which marks letters
 * placed by a hint so they can't be removed. A correct answer locks the inputs and is reported to
 * the QuestionResponseListener; when inputs are locked after a wrong answer, the right spelling is
 * flipped into the slots.
 */
package com.SyleNex.practice.multiplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class FragmentMultiPlayerSpellathon extends CAFragment implements View.OnClickListener {


    public TextView roundSubTitle;
    public TextView roundTitle;
    public RelativeLayout hintLayout;
    public ImageView resetButton;
    public QuestionResponseListener responseListener;
    public Typeface boldTypeface;
    public Typeface condensedTypeface;
    public float density;
    public int tileAreaWidth;
    public LinearLayout wordLayout;
    /**
     * Maps a slot index to the option tile currently shown in that slot; an entry is removed when
     * the slot is cleared, so a missing key means the slot is empty or was never filled.
     */
    public HashMap<Integer, RelativeLayout> placedTiles;
    /**
     * One inflated slot per letter of the correct answer, in answer order, so slot i is checked
     * against correctAnswer.charAt(i).
     */
    public ArrayList<RelativeLayout> wordLayouts;
    public RelativeLayout tileLayout;
    /**
     * Tiles are taken from tileLayout's children in the same order as options, so
     * optionTiles.get(i) shows options.get(i).
     */
    public ArrayList<RelativeLayout> optionTiles;
    public ArrayList<String> options;
    public PlayerItem playerItem;
    public CASoundPlayer soundPlayer;
    public Bundle soundIds;
    public int round;
    public int maxRound;
    public TextView hintCount;
    public TextView questionText;
    public RelativeLayout questionRoundLayout;
    public RelativeLayout questionRoundLayoutInner;
    /**
     * Seconds of countdown shown before the question appears; zero or less skips the countdown
     * entirely.
     */
    public int waitingTime = 0;
    public TextView freezeWaitingTime;
    public TextView freezeWaitingHeading;
    public CountDownTimer waitingTimer;
    public LinearLayout waitingTimeLayout;
    public LinearLayout questionLayout;
    /**
     * Read from preferences in onCreateView; when false the short tap, remove and slide effects
     * are silent.
     */
    public boolean bgSoundOn = true;
    public MediaPlayer mediaPlayer;
    /**
     * Recomputed on each slot fill that completes the word; disableOption reads it to decide
     * whether the right answer must be revealed.
     */
    public boolean answerCorrect;
    public String playerName;
    public String gameType = "quizathon";

    public FragmentMultiPlayerSpellathon() {
        // Required empty public constructor
    }




    /**
     * Disables all the option.
     */
    public void disableOption() {
        // Loops over all options because there are tiles for every option but slots only for the
        // answer's letters; the size guard keeps the slot lookup in range.
        for (int i = 0; i < options.size(); i++) {
            if (i < wordLayouts.size()) {
                wordLayouts.get(i).findViewById(R.id.wordPress).setEnabled(false);
                wordLayouts.get(i).findViewById(R.id.wordPress).setClickable(false);
            }
            optionTiles.get(i).setEnabled(false);
            optionTiles.get(i).setClickable(false);
            optionTiles.get(i).setAlpha(0.5f);
        }
        hintLayout.setEnabled(false);
        hintLayout.setClickable(false);
        hintLayout.setAlpha(0.5f);
        resetButton.setEnabled(false);
        resetButton.setClickable(false);

        // On a correct answer the slots already hold the right letters, so the reveal animation
        // runs only after a wrong or incomplete answer.
        if (!answerCorrect) {
            showRightAnswer();
        }
    }

    /**
     * Used when more than seven options are shown: every tile and its circle image shrink to a
     * 70dp square, and fixed tile positions are pulled inward with negative 23dp side margins and
     * 28dp vertical offsets. The index sets assume the arrangement of tileLayout's children. With
     * density 2, each tile becomes 140px and tiles 1, 2, 7, 8 and 9 get a -46px left margin.
     */
    public final void resizeOptionTiles() {
        for (int i = 0; i < optionTiles.size(); i++) {
            RelativeLayout optionTile = optionTiles.get(i);
            ImageView optionCircleTile = (ImageView) optionTile.getChildAt(0);
            RelativeLayout.LayoutParams optionTileLayoutParams = (RelativeLayout.LayoutParams) optionTile.getLayoutParams();
            RelativeLayout.LayoutParams optionCircleTileLayoutParams = (RelativeLayout.LayoutParams) optionCircleTile.getLayoutParams();

            optionCircleTileLayoutParams.height = optionCircleTileLayoutParams.width = (int) (70 * density);
            optionTileLayoutParams.width = optionTileLayoutParams.height = (int) (70 * density);

            if (i == 1 || i == 2 || i == 7 || i == 8 || i == 9) {
                optionTileLayoutParams.leftMargin = (int) (-23 * density);
            }

            if (i == 4 || i == 5 || i == 10 || i == 11 || i == 12) {
                optionTileLayoutParams.rightMargin = (int) (-23 * density);
            }

            if (i == 1 || i == 5) {
                optionTileLayoutParams.bottomMargin = (int) (28 * density);
            }

            if (i == 2 || i == 4) {
                optionTileLayoutParams.topMargin = (int) (28 * density);
            }

            optionTile.setLayoutParams(optionTileLayoutParams);
            optionCircleTile.setLayoutParams(optionCircleTileLayoutParams);
        }
    }

    public final void emitStarParticles() {
        try {

            Bitmap yellowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yellow_star_new);
            if (yellowBitmap == null)
                return;
            // Trims one pixel from the right and bottom edges of the decoded star before it is
            // scaled down to a 15dp square below.
            yellowBitmap = Bitmap.createBitmap(yellowBitmap, 0, 0, yellowBitmap.getWidth() - 1, yellowBitmap.getHeight() - 1);

            if (yellowBitmap == null)
                return;
            yellowBitmap = Bitmap.createScaledBitmap(yellowBitmap, (int) (15 * density), (int) (15 * density), false);
            if (yellowBitmap == null)
                return;
            Paint paint = new Paint();
            Canvas canvas = new Canvas(yellowBitmap);
            canvas.drawBitmap(yellowBitmap, 0, 0, paint);

            // Up to 50 particles live for 2000ms each, fade out during their last second and
            // shrink from full size to zero between 1500ms and 2000ms; all 50 are emitted once
            // from the slot row.
            new ParticleSystem(getActivity(), 50, yellowBitmap, 2000)
                    .setSpeedRange(0.2f, 0.5f)
                    .setRotationSpeedRange(0, 360)
                    .setScaleRange(0.7f, 1.0f)
                    .setFadeOut(1000, new AccelerateInterpolator())
                    .addModifier(new ScaleModifier(1f, 0f, 1500, 2000))
                    .oneShot(wordLayout, 50);
        } catch (Exception e) {

        }
    }

    public final void loadSounds() {
        // Sound ids are kept in a Bundle under the names that playAddSound, playRemoveSound and
        // playSlideSound look up later, so this must run before any of those are called.
        soundPlayer = new CASoundPlayer(getActivity(), 3);
        soundIds = new Bundle();
        soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
        soundIds.putInt("positive_tap", soundPlayer.load(R.raw.positive_tap, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
    }

    public final void playSpellingRightSound() {
        if (!isAdded()) {
            return;
        }
        // The clip is read from the app's files directory rather than from resources; if it is
        // missing, setDataSource throws and the IOException is only printed.
        String filePath = getActivity().getFilesDir() + "/MultiPlayerGame/spelling_right.mp3";
        // Releases any earlier player first, so at most one instance is held in mediaPlayer at a
        // time.
        releaseMediaPlayer();

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    FragmentMultiPlayerSpellathon.this.mediaPlayer.start();
                }
            });
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fades the round banner out over 2000ms, then fades the question in over 1000ms and hides the
     * banner. The slide sound and the host's question timer start only when the question has
     * finished fading in, so the timer never runs while the question is still hidden.
     */
    public final void animateQuestionIn() {
        if (!isAdded()) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                questionRoundLayoutInner.clearAnimation();
                AlphaAnimation questionAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                questionAlphaAnimation.setDuration(1000);
                questionAlphaAnimation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playSlideSound();
                        questionLayout.clearAnimation();
                        questionLayout.setVisibility(View.VISIBLE);
                        // Animation callbacks can arrive after the fragment is detached, and
                        // getActivity would then be null.
                        if (isAdded())
                            ((MultiPlayerActivity) getActivity()).startQuestionTimer();
                    }
                });
                // The question is made visible before its fade starts, or the alpha animation
                // would run on a hidden view.
                questionLayout.setVisibility(View.VISIBLE);
                questionLayout.startAnimation(questionAlphaAnimation);
                questionRoundLayout.setVisibility(View.GONE);
            }
        });
        questionRoundLayoutInner.startAnimation(alphaAnimation);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement QuestionResponseListener; otherwise
            // responseListener stays null and correct answers are not reported, which the null
            // check in onClick handles.
            responseListener = (QuestionResponseListener) activity;
        } catch (ClassCastException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Three click paths share this listener: the hint button, the reset button, and any option
        // tile (slots have their own listeners set in setupLetterSlots).
        if (view == hintLayout) {
            // The hint count is stored in preferences and read again by onCreateView. For example,
            // a stored 3 becomes 4, the label shows 1, and the button stays enabled; when it
            // reaches 5 the button is dimmed and disabled.
            int hintCountValue = Preferences.get(getActivity(), "SPELLATHON_HINT_COUNT", 0);
            if (hintCountValue < 5) {
                // The new count is saved before revealHintLetter runs, so the hint is counted as
                // used even if the reveal finds nothing to do.
                Preferences.put(getActivity(), "SPELLATHON_HINT_COUNT", ++hintCountValue);
                hintCount.setText("" + (5 - hintCountValue));
                if (5 == hintCountValue) {
                    hintLayout.setEnabled(false);
                    hintLayout.setAlpha(0.5f);
                }

                revealHintLetter();
            } else {
                hintCount.setText("0");
                hintLayout.setEnabled(false);
                hintLayout.setAlpha(0.5f);
            }

            // Bounces the hint button from 50dp above its place back to zero as click feedback,
            // whether or not a hint was left.
            SpringAnimation springAnimation = new SpringAnimation(hintLayout, DynamicAnimation.TRANSLATION_Y, 0f);
            springAnimation.getSpring().setStiffness(1500f);
            springAnimation.setStartValue(-density * 50f);
            springAnimation.getSpring().setDampingRatio(0.5f);
            springAnimation.start();

        } else if (view == resetButton) {
            resetButton.setImageResource(R.drawable.spellathon_reset);
            // Reset only acts if at least one tile was placed; otherwise the button just gets its
            // reset image back.
            if (placedTiles != null && placedTiles.size() > 0) {
                for (int i = 0; i < options.size(); i++) {
                    if (i < wordLayouts.size()) {
                        RelativeLayout wordButton = (RelativeLayout) wordLayouts.get(i).findViewById(R.id.wordPress);
                        // Hinted slots survive a reset, so hinted letters stay locked in place.
                        if (!"hinted".equalsIgnoreCase((String) wordButton.getTag())) {
                            wordButton.setVisibility(View.GONE);
                            placedTiles.remove(i);
                        }
                    }

                    // Tiles are re-enabled by their own index, separately from the slot index, and
                    // hinted tiles stay dimmed because their letter is still in a slot.
                    RelativeLayout tileLayout = optionTiles.get(i);
                    if (!"hinted".equalsIgnoreCase((String) tileLayout.getTag())) {
                        tileLayout.setAlpha(1.0f);
                        tileLayout.setEnabled(true);
                    }
                }
                playRemoveSound();
            }
        } else if (view instanceof RelativeLayout) {
            boolean added = false;
            // The tile goes into the first empty slot. The loop keeps running only to see whether
            // another empty slot follows: if one does, added is reset and the answer is not
            // checked, so the check runs only when this tap filled the last empty slot. If there
            // is no empty slot at all, the tile is not placed and only the tap sound plays.
            for (int i = 0; i < wordLayouts.size(); i++) {
                RelativeLayout currentLayout = wordLayouts.get(i);
                RelativeLayout wordButton = (RelativeLayout) currentLayout.findViewById(R.id.wordPress);
                if (wordButton.getVisibility() == View.GONE) {
                    if (added) {
                        added = false;
                        break;
                    }

                    RelativeLayout optionTile = (RelativeLayout) view;
                    placedTiles.put(i, optionTile);
                    String word = ((TextView) optionTile.getChildAt(1)).getText().toString();

                    ((TextView) currentLayout.findViewById(R.id.alphabet)).setText(word);
                    wordButton.setVisibility(View.VISIBLE);

                    // A tile tagged by revealHintLetter passes the tag to its slot, which is
                    // tinted green and can no longer be cleared by tapping it.
                    if ("hinted".equalsIgnoreCase((String) optionTile.getTag())) {
                        wordButton.setTag("hinted");
                        if (!isAdded()) {
                            return;
                        }
                        ImageView wordPressBg = (ImageView) currentLayout.findViewById(R.id.wordPressBg);
                        wordPressBg.setColorFilter(ContextCompat.getColor(getActivity(), R.color.challenge_green_theme2));
                        wordButton.findViewById(R.id.alphabet).setPadding(0, 0, 0, 0);
                    }

                    // Dimming to 0.5 alpha is also how revealHintLetter tells that a tile is in
                    // use, since it looks only for tiles at alpha 1.
                    optionTile.setAlpha(0.5f);
                    optionTile.setEnabled(false);
                    added = true;
                }
            }

            if (added) {
                // Reached only when every slot is filled, so the concatenated slot texts form the
                // full attempt.
                String answer = "";
                for (int i = 0; i < wordLayouts.size(); i++) {
                    answer += ((TextView) wordLayouts.get(i).findViewById(R.id.alphabet)).getText().toString();
                }
                // The match ignores case, so "cat" is accepted for "CAT".
                answerCorrect = playerItem.correctAnswer.equalsIgnoreCase(answer) ? true : false;
                if (answerCorrect) {
                    resetButton.setImageResource(R.drawable.right);
                    emitStarParticles();
                    resetButton.setEnabled(false);
                    // answerCorrect is already true here, so disableOption locks the inputs
                    // without running the reveal animation.
                    disableOption();

                    if (responseListener != null)
                        responseListener.optionClicked(answerCorrect, answer, playerItem, true);
                } else {
                    playAddSound();
                    resetButton.setImageResource(R.drawable.wrong);
                }
            } else {
                playAddSound();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, playerItem stays null and the view setup that reads its options and
        // answer cannot proceed, so this fragment needs its "player" argument.
        Bundle bundle = getArguments();
        if (bundle != null) {
            playerItem = bundle.getParcelable("player");
            round = bundle.getInt("round");
            maxRound = bundle.getInt("max");
            waitingTime = bundle.getInt("waitingTime");
            playerName = bundle.getString("playerName");
            gameType = bundle.getString("gameType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the container's context, so the fragment must be added into a non-null
        // container.
        View parentView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_spellathon, container, false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = outMetrics.density;

        // Screen width less 70dp; setupLetterSlots compares the slot row's width against this to
        // decide whether slots must shrink.
        tileAreaWidth = outMetrics.widthPixels - (int) (70 * density);

        questionLayout = (LinearLayout) parentView.findViewById(R.id.questionLayout);
        questionText = (TextView) parentView.findViewById(R.id.question);
        tileLayout = (RelativeLayout) parentView.findViewById(R.id.tileLayout);
        resetButton = (ImageView) parentView.findViewById(R.id.reset);
        wordLayout = (LinearLayout) parentView.findViewById(R.id.wordLayout);
        questionRoundLayout = (RelativeLayout) parentView.findViewById(R.id.questionRoundLayout);
        questionRoundLayoutInner = (RelativeLayout) parentView.findViewById(R.id.questionRoundLayoutInner);
        hintLayout = (RelativeLayout) parentView.findViewById(R.id.hintLayout);
        hintCount = (TextView) parentView.findViewById(R.id.hintCount);
        roundTitle = (TextView) parentView.findViewById(R.id.roundTitle);
        roundSubTitle = (TextView) parentView.findViewById(R.id.roundSubTitle);
        waitingTimeLayout = (LinearLayout) parentView.findViewById(R.id.waitingTime);
        freezeWaitingTime = (TextView) parentView.findViewById(R.id.freezeWaitingTime);
        freezeWaitingHeading = (TextView) parentView.findViewById(R.id.freezeWaitingHeading);

        roundTitle.setText("Question");
        roundSubTitle.setText(round + " of " + maxRound);

        // Casts the host to MultiPlayerActivity; when power-ups are on, 40dp of bottom padding is
        // added below the tile area.
        if (((MultiPlayerActivity) getActivity()).isPowerUpsEnabled()) {
            ((RelativeLayout) tileLayout.getParent()).setPadding(0, 0, 0, (int) (density * 40));
        }

        try {
            options = new ArrayList<>();
            String optionsStr = playerItem.options;
            // The options are a JSON array string of letters, shuffled so tile order differs from
            // the stored order. On a parse failure options stays empty or partly filled, and fewer
            // tiles are set up.
            JSONArray optionArray = new JSONArray(optionsStr);
            for (int i = 0; i < optionArray.length(); i++) {
                options.add(optionArray.optString(i));
            }

            Collections.shuffle(options);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        condensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        boldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        CAUtility.setFontToAllTextView(getActivity(), parentView.findViewById(R.id.parentView), condensedTypeface);
        Typeface thinTypeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        questionText.setTypeface(boldTypeface);
        roundTitle.setTypeface(thinTypeface);

        // Must run after density, tileAreaWidth, boldTypeface and options are set, since slot
        // sizing, fonts and tile count all depend on them.
        setupLetterSlots();
        setQuestionText(playerItem.question);

        resetButton.setOnClickListener(this);
        hintLayout.setOnClickListener(this);
        bgSoundOn = Preferences.get(getActivity(), "IS_BG_SOUND_ON", true);

        // Restores the remaining-hints label from the shared counter; 5 used leaves the button
        // dimmed and unclickable from the start.
        int hintCountValue = Preferences.get(getActivity(), "SPELLATHON_HINT_COUNT", 0);
        hintCount.setText("" + (5 - hintCountValue));
        if (5 == hintCountValue) {
            hintLayout.setEnabled(false);
            hintLayout.setClickable(false);
            hintLayout.setAlpha(0.5f);
        }

        loadSounds();

        if (waitingTime > 0) {
            freezeWaitingHeading.setText(String.format(Locale.US, getActivity().getString(R.string.multiplayer_waiting_text), playerName));
            freezeWaitingTime.setText("00:" + waitingTime);
            // Runs for waitingTime + 1 seconds with a one-second tick, so the label counts down
            // from waitingTime; onFinish shows 00:00, hides the countdown and starts the question
            // animation.
            waitingTimer = new CountDownTimer((waitingTime + 1) * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    freezeWaitingTime.setText(String.format("%02d:%02d", 0, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    freezeWaitingTime.setText(String.format("%02d:%02d", 0, 0));
                    questionRoundLayout.setVisibility(View.VISIBLE);
                    waitingTimeLayout.setVisibility(View.GONE);
                    animateQuestionIn();
                }
            };
            waitingTimer.start();
            waitingTimeLayout.setVisibility(View.VISIBLE);
        } else {
            // With no waiting time, the round banner is shown and the question fade starts at
            // once.
            questionRoundLayout.setVisibility(View.VISIBLE);
            animateQuestionIn();
        }

        if ("spellathon".equalsIgnoreCase(gameType)) {
            freezeWaitingHeading.setTextColor(ContextCompat.getColor(getActivity(), R.color.challenge_yellow_color));
            freezeWaitingTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.challenge_yellow_color));
        }
        return parentView;
    }

    /*********************************** fragment Creation Ended ******************************************/

    @Override
    public void pageScrollStateChanged() {
    }

    @Override
    public void setVisibility(boolean makeVisible) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Exceptions are ignored here so that the media player is still released and the timer
            // cancelled even if sound cleanup fails.
            soundIds.clear();
            soundPlayer.release();
        } catch (Exception e) {
        }
        releaseMediaPlayer();

        // Cancelling stops onFinish from touching views and starting the question animation after
        // the view is gone.
        if (waitingTimer != null) {
            waitingTimer.cancel();
        }
    }

    public void selectPlayerOption(String playerName, boolean correctAnswerGiven) {
    }

    public final void setQuestionText(String questionLeft) {
        try {
            if (!isAdded()) {
                return;
            }
            // Variables in the question text are substituted through CAUtility; if that fails or
            // the fragment is detached, the raw text is used.
            questionLeft = CAUtility.replaceVariables(questionLeft, getActivity());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // A trailing newline is always appended before the text is shown.
        questionLeft = questionLeft + "\n";
        questionText.setText(questionLeft);
    }

    public void playAddSound() {
        if (bgSoundOn) {
            // Plays by the id that loadSounds stored under the same key.
            soundPlayer.play(soundIds.getInt("positive_tap"));
        }
    }

    public void playRemoveSound() {
        if (bgSoundOn) {
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
        }
    }

    public void playSlideSound() {
        if (bgSoundOn) {
            soundPlayer.play(soundIds.getInt("slide_transition"));
        }
    }

    /**
     * Rebuilds the slot and tile lists from scratch. The slot row needs 48dp per letter. If that
     * is wider than tileAreaWidth, each slot shrinks by an equal share of the overflow. For
     * example, with density 2 on a 720px screen, tileAreaWidth is 580px; an 8-letter word needs
     * 768px, so each slot loses (768 - 580) / 8 = 23px.
     */
    public final void setupLetterSlots() {
        placedTiles = new HashMap();
        wordLayouts = new ArrayList();
        optionTiles = new ArrayList();

        int slotStripWidth = playerItem.correctAnswer.length() * (int) (48 * density);

        int widthGap = 0;
        if (tileAreaWidth < slotStripWidth) {
            widthGap = (slotStripWidth - tileAreaWidth) / playerItem.correctAnswer.length();
        }
        // Tiles are made for every option, but slots only for the first correctAnswer.length()
        // indices.
        for (int i = 0; i < options.size(); i++) {
            if (i < playerItem.correctAnswer.length()) {
                RelativeLayout wordListItem = (RelativeLayout) LayoutInflater.from(wordLayout.getContext()).inflate(R.layout.spellathon_item, wordLayout, false);
                if (widthGap > 0) {
                    // Width and height are set together, so the slot stays square; the text size
                    // below becomes half the new width in dp.
                    wordListItem.getLayoutParams().width = wordListItem.getLayoutParams().height = wordListItem.getLayoutParams().width - widthGap;
                    wordListItem.findViewById(R.id.bg).getLayoutParams().width = wordListItem.findViewById(R.id.bg).getLayoutParams().height = wordListItem.findViewById(R.id.bg).getLayoutParams().width - widthGap;
                    wordListItem.findViewById(R.id.wordPress).getLayoutParams().width = wordListItem.findViewById(R.id.wordPress).getLayoutParams().height = wordListItem.findViewById(R.id.wordPress).getLayoutParams().width - widthGap;
                    ((TextView) wordListItem.findViewById(R.id.alphabet)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, wordListItem.getLayoutParams().width / density / 2f);
                }
                ((TextView) wordListItem.findViewById(R.id.alphabet)).setTypeface(boldTypeface);
                wordLayouts.add(wordListItem);
                wordLayout.addView(wordListItem);
                // The index is captured so the slot listener can find its tile in placedTiles.
                final int index = i;
                RelativeLayout wordPress = (RelativeLayout) wordListItem.findViewById(R.id.wordPress);
                wordPress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a slot clears it and returns its tile to the tray, except for
                        // hinted slots. revealHintLetter also triggers this listener to clear
                        // slots.
                        if ("hinted".equalsIgnoreCase((String) wordPress.getTag())) {
                            return;
                        }
                        wordPress.setVisibility(View.GONE);
                        RelativeLayout oneTile = placedTiles.get(index);
                        if (oneTile != null) {
                            oneTile.setAlpha(1.0f);
                            oneTile.setEnabled(true);
                            placedTiles.remove(index);
                            playRemoveSound();
                            resetButton.setImageResource(R.drawable.spellathon_reset);
                        }
                    }
                });
            }
            // Tiles are existing children of tileLayout taken by position, so the layout must
            // provide at least as many children as there are options.
            RelativeLayout optionTile = (RelativeLayout) tileLayout.getChildAt(i);
            setupOptionTile(optionTile, i);
            optionTiles.add(optionTile);
        }

        // With four or fewer options, a 55dp right margin is added to the tile area.
        if (options.size() <= 4) {
            RelativeLayout.LayoutParams tileLayoutParams = (RelativeLayout.LayoutParams) tileLayout.getLayoutParams();
            tileLayoutParams.rightMargin = (int) (55 * density);
            tileLayout.setLayoutParams(tileLayoutParams);
        }

        if (options.size() > 7) {
            resizeOptionTiles();
        }
    }

    public final void setupOptionTile(RelativeLayout optionTile, int i) {
        ((TextView) optionTile.getChildAt(1)).setText(options.get(i));
        ((TextView) optionTile.getChildAt(1)).setTypeface(boldTypeface);
        // Child 1 of a tile is its letter label and child 0 its circle image; the fragment is the
        // click listener, so tile taps reach onClick's RelativeLayout branch.
        optionTile.setVisibility(View.VISIBLE);
        optionTile.setOnClickListener(this);
    }

    /**
     * The target slot is the first empty slot, or else the first slot with a wrong letter (all
     * earlier slots are then filled and right). The method places the matching letter there by
     * simulating taps, so onClick does the placement and answer check.
     */
    public final void revealHintLetter() {
        String correctAnswer = playerItem.correctAnswer;
        // Stop at the first empty slot or at the first slot holding a wrong letter
        int emptyIndex = -1;
        int wrongIndex = -1;
        for (int i = 0; i < wordLayouts.size(); i++) {
            RelativeLayout wordLayout = wordLayouts.get(i);
            RelativeLayout wordLayoutButton = (RelativeLayout) wordLayout.findViewById(R.id.wordPress);
            if (wordLayoutButton.getVisibility() == View.GONE) {
                emptyIndex = i;
                break;
            }
            String currentChar = ((TextView) wordLayout.findViewById(R.id.alphabet)).getText().toString();
            if (!currentChar.equalsIgnoreCase("" + correctAnswer.charAt(i))) {
                wrongIndex = i;
                break;
            }
        }

        String hintLetter = null;
        if (emptyIndex != -1) {
            hintLetter = correctAnswer.charAt(emptyIndex) + "";
        } else {
            hintLetter = correctAnswer.charAt(wrongIndex) + "";
        }

        // Prefer a free option tile carrying the letter
        for (int i = 0; i < optionTiles.size(); i++) {
            RelativeLayout optionTile = optionTiles.get(i);
            String currentChar = ((TextView) optionTile.getChildAt(1)).getText().toString();
            // Alpha 1 means the tile is not sitting in any slot, since placed tiles are dimmed to
            // 0.5.
            if (hintLetter.equalsIgnoreCase(currentChar) && optionTile.getAlpha() == 1) {
                // A wrong letter is cleared first, making the target the first empty slot, so the
                // simulated tile tap lands exactly there.
                if (emptyIndex == -1) {
                    RelativeLayout wordPress = (RelativeLayout) wordLayouts.get(wrongIndex).findViewById(R.id.wordPress);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        wordPress.callOnClick();
                    } else {
                        wordPress.performClick();
                    }
                }
                // The tag is set before the tap so onClick marks the receiving slot as hinted.
                optionTile.setTag("hinted");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    optionTile.callOnClick();
                } else {
                    optionTile.performClick();
                }
                return;
            }
        }

        // Otherwise take the tile back from the slot it was placed in
        for (int i = 0; i < optionTiles.size(); i++) {
            RelativeLayout optionTile = optionTiles.get(i);
            String currentChar = ((TextView) optionTile.getChildAt(1)).getText().toString();
            // Only a tile placed at or after the target slot may be taken back; tiles in earlier
            // slots are already correct. For example, with answer "CAT" and slots C, T, A, the
            // target is slot 1 and the hint letter is A. The A tile is pulled from slot 2, slot 1
            // is cleared, and the tap then puts A into slot 1. Because slot 2 is now empty, the
            // answer is not checked yet.
            if (hintLetter.equalsIgnoreCase(currentChar) && !isPlacedBefore(optionTile, emptyIndex != -1 ? emptyIndex : wrongIndex)) {
                // Tapping the slot that holds the tile returns it to the tray and restores its
                // alpha before it is tapped again below.
                for (Integer key : placedTiles.keySet()) {
                    if (placedTiles.get(key) == optionTile) {
                        RelativeLayout wordPress = (RelativeLayout) wordLayouts.get((int) key).findViewById(R.id.wordPress);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            wordPress.callOnClick();
                        } else {
                            wordPress.performClick();
                        }
                        break;
                    }
                }

                if (emptyIndex == -1) {
                    RelativeLayout wordPress = (RelativeLayout) wordLayouts.get(wrongIndex).findViewById(R.id.wordPress);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        wordPress.callOnClick();
                    } else {
                        wordPress.performClick();
                    }
                }
                optionTile.setTag("hinted");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    optionTile.callOnClick();
                } else {
                    optionTile.performClick();
                }
                return;
            }
        }
    }

    /**
     * Returns true if the tile occupies any slot with a lower index than slotIndex; slotIndex 0
     * always gives false.
     */
    private boolean isPlacedBefore(RelativeLayout optionTile, int slotIndex) {
        for (int k = 0; k < slotIndex; k++) {
            if (placedTiles.get(k) == optionTile) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts slots that are empty or hold a wrong letter, then reveals half of that, rounded up.
     * For example, 5 incorrect slots give (5 + 1) / 2 = 3 reveals. Each revealHintLetter call
     * finds its target again, and the stored hint counter is neither read nor changed.
     */
    public void applyHintCard() {
        // find incorrect letter count
        int incorrectCount = 0;
        for (int i = 0; i < wordLayouts.size(); i++) {
            String currentChar = ((TextView) wordLayouts.get(i).findViewById(R.id.alphabet)).getText().toString();
            if (wordLayouts.get(i).findViewById(R.id.wordPress).getVisibility() == View.GONE
                    || !currentChar.equalsIgnoreCase("" + playerItem.correctAnswer.charAt(i))) {
                incorrectCount++;
            }
        }

        int correctHintCardCount = (incorrectCount + 1) / 2;

        for (int i = 0; i < correctHintCardCount; i++) {
            revealHintLetter();
        }
    }

    public final void releaseMediaPlayer() {
        // Stop and release are in separate try blocks, so release still runs if stop throws, and
        // the field is cleared either way.
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            mediaPlayer = null;
        }
    }

    /**
     * Plays the clip, hides the reset button and flips each slot away over (i + 1) * 100ms, so the
     * slots finish in a cascade: slot 0 after 100ms, slot 3 after 400ms. At the end of each flip,
     * the slot turns green, gets the correct letter in white, is made visible, and flips back from
     * -90 to 0 degrees in 100ms.
     */
    public final void showRightAnswer() {
        playSpellingRightSound();
        resetButton.setVisibility(View.GONE);
        for (int i = 0; i < playerItem.correctAnswer.length(); i++) {
            final RelativeLayout tile = wordLayouts.get(i);
            final String letter = "" + playerItem.correctAnswer.charAt(i);

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tile, "rotationX", 0f, 90f);
            objectAnimator.setDuration((i + 1) * 100);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The end callback can run after the fragment is detached, when getActivity
                    // would no longer give a context for the colour lookups.
                    if (!isAdded()) {
                        return;
                    }

                    ImageView tileButton = (ImageView) tile.findViewById(R.id.wordPressBg);
                    tileButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.challenge_green_theme2));
                    if (!isAdded()) {
                        return;
                    }

                    ((TextView) tile.findViewById(R.id.alphabet)).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    ((TextView) tile.findViewById(R.id.alphabet)).setText(letter);
                    tile.findViewById(R.id.wordPress).setVisibility(View.VISIBLE);

                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tile, "rotationX", -90f, 0f);
                    objectAnimator.setDuration(100);
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            tile.clearAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    objectAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            objectAnimator.start();
        }
    }
}
