/*
 * Shows one multiplayer quiz question with two to four shuffled answer cards, then reports the
 * local player's pick to the hosting activity. onCreate reads the question item, round numbers,
 * game type, freeze time and player name from the arguments, and onCreateView fills the cards
 * before calling fitTextToScreen. fitTextToScreen measures the scroll content and adjusts padding
 * and text size, re-posting itself until the content fits or limits are reached. It then runs an
 * optional freeze countdown, shows the round title for two seconds, and calls runSlideTransition,
 * which fades the question in, bounces the cards in when in portrait, and asks MultiPlayerActivity
 * to start its question timer. Card taps go through checkAnswer to the QuestionResponseListener
 * taken from the activity in onAttach. selectPlayerOption, showRightAnswer, hideHalfOption and
 * disableOption are public and not called from within this class.
 */
package com.SyleNex.practice.multiplayer;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of all four cards, so onClick receives only card layouts.
 */
public class FragmentMultiPlayerOptionSlide extends CAFragment implements View.OnClickListener {

    /**
     * Option and question text sizes in dp. Each shrinking pass of fitTextToScreen lowers both by
     * 2 while the option size is above 14, so the question stays 5 dp larger than the options.
     */
    public int optionTextSize = 20;
    public int questionTextSize = 25;
    /**
     * The 1-based round shown in the subtitle as "round of maxRounds", for example "3 of 10".
     */
    public int round;
    public int maxRounds;
    /**
     * Index of the correct answer in both the shuffled options list and optionLayouts. It keeps
     * its default of 0 when no option matches the correct answer.
     */
    public int correctIndex;
    /**
     * Freeze time in seconds from the arguments. When it is above zero, a countdown is shown
     * before the round title.
     */
    public int waitingTime;
    public RelativeLayout card1Layout;
    public RelativeLayout card2Layout;
    public RelativeLayout card3Layout;
    public RelativeLayout card4Layout;
    public TextView card1Text;
    public TextView card2Text;
    public TextView card3Text;
    public TextView card4Text;
    public TextView questionView;
    public TextView roundTitle;
    public TextView roundSubTitle;
    /**
     * Overwritten in onCreate by the "gameType" argument. Comparisons put the literal first, so a
     * null value simply matches nothing. "spellathon" switches the card styling, and "quizathon"
     * picks the theme-1 result colours while any other value picks theme 2.
     */
    public String gameType = "quizathon";

    /**
     * Panel holding the freeze heading and countdown. It is shown only while waitingTime is
     * counting down.
     */
    public LinearLayout waitingTimeLayout;

    public TextView freezeWaitingTime;
    public TextView freezeWaitingHeading;

    /**
     * Name inserted into the freeze heading's format string.
     */
    public String playerName;

    /**
     * Density of screen in which app is running.
     */
    public float density;

    /**
     * Available height on screen for question and options. This depends on screen height and activity occupies the screen area entirely or in window mode.
     */
    public float availableHeight;

    /**
     * Vertical padding of each card's contentLayout in dp. fitTextToScreen lowers these fields
     * when shrinking. When it grows the padding it uses local copies, so these fields keep their
     * values in that case.
     */
    public int optionTopPadding = 16;
    public int optionBottomPadding = 16;
    /**
     * Number of entries in options. It is set once in onCreateView and sizes optionLayouts.
     */
    public int optionCount;
    public int paddingStep = 28;

    /**
     * Holds the round title and subtitle. It is hidden once the question fades in.
     */
    public RelativeLayout questionRoundLayout;
    public RelativeLayout questionRoundLayoutInner;
    public MediaPlayer mediaPlayer;
    /**
     * Cards in the same order as the shuffled options, so optionLayouts[i] shows options.get(i).
     * Only the first optionCount cards are stored here.
     */
    public RelativeLayout[] optionLayouts;
    /**
     * Freeze countdown. It is cancelled in onDestroyView so that no tick runs after the view is
     * destroyed.
     */
    public CountDownTimer countDownTimer;
    public ScrollView scrollView;

    /**
     * Question data from the arguments. It provides the options JSON, the question text and the
     * correct answer.
     */
    public PlayerItem playerItem;
    public ArrayList<String> options;
    /**
     * The hosting activity, when it implements the interface. It stays null otherwise, and
     * checkAnswer then neither disables the cards nor reports the answer.
     */
    public QuestionResponseListener responseListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is built from the container's context rather than taken from the parameter,
        // so a non-null container is required here.
        LayoutInflater inflaterUse = LayoutInflater.from(container.getContext());

        View view = inflaterUse.inflate(R.layout.fragment_multi_player, container, false);

        // Screen metrics give the density used for every dp-to-pixel conversion in this class.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        density = outMetrics.density;
        // 158 dp of screen height is reserved for the rest of the screen. For example, with a
        // density of 2 and a height of 1920 px, this gives 1920 - 316 = 1604 px, and power-ups
        // take another 80 px to leave 1524 px.
        availableHeight = outMetrics.heightPixels - (158 * density);

        // The host must be a MultiPlayerActivity, because the cast here would fail otherwise.
        if(((MultiPlayerActivity)getActivity()).isPowerUpsEnabled())
            availableHeight -= (40 * density);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        questionView = (TextView) view.findViewById(R.id.question);

        /*
          Round title and sub title.
         */
        questionRoundLayout = (RelativeLayout) view.findViewById(R.id.questionRoundLayout);
        questionRoundLayoutInner = (RelativeLayout) view.findViewById(R.id.questionRoundLayoutInner);
        roundTitle = (TextView) view.findViewById(R.id.roundTitle);
        roundSubTitle = (TextView) view.findViewById(R.id.roundSubTitle);

        roundTitle.setText("Question");
        roundSubTitle.setText(round+" of "+maxRounds);

        /*
          Flash card text package.
         */
        card1Layout = (RelativeLayout) view.findViewById(R.id.card_1);
        card2Layout = (RelativeLayout) view.findViewById(R.id.card_2);
        card3Layout = (RelativeLayout) view.findViewById(R.id.card_3);
        card4Layout = (RelativeLayout) view.findViewById(R.id.card_4);

        // Every card uses the same child ids, so each lookup is scoped to its own card layout.
        card1Text = (TextView) card1Layout.findViewById(R.id.text_card_text);
        card2Text = (TextView) card2Layout.findViewById(R.id.text_card_text);
        card3Text = (TextView) card3Layout.findViewById(R.id.text_card_text);
        card4Text = (TextView) card4Layout.findViewById(R.id.text_card_text);

        // This looks up the same view again and assigns it to the same field.
        questionRoundLayout = (RelativeLayout) view.findViewById(R.id.questionRoundLayout);
        waitingTimeLayout =  (LinearLayout) view.findViewById(R.id.waitingTime);
        freezeWaitingTime = (TextView) view.findViewById(R.id.freezeWaitingTime);
        freezeWaitingHeading = (TextView) view.findViewById(R.id.freezeWaitingHeading);

        // Spellathon restyles the card text, bullets, freeze texts and both response triangles.
        if("spellathon".equalsIgnoreCase(gameType)){
            card1Text.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_blue));
            card2Text.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_blue));
            card3Text.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_blue));
            card4Text.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_blue));

            freezeWaitingHeading.setTextColor(ContextCompat.getColor(getActivity(),R.color.challenge_yellow_color));
            freezeWaitingTime.setTextColor(ContextCompat.getColor(getActivity(),R.color.challenge_yellow_color));

            card1Text.setAlpha(0.87f);
            card2Text.setAlpha(0.87f);
            card3Text.setAlpha(0.87f);
            card4Text.setAlpha(0.87f);

            ImageView bulletImage1 = (ImageView) card1Layout.findViewById(R.id.text_card_radio_button);
            ImageView bulletImage2 = (ImageView) card2Layout.findViewById(R.id.text_card_radio_button);
            ImageView bulletImage3 = (ImageView) card3Layout.findViewById(R.id.text_card_radio_button);
            ImageView bulletImage4 = (ImageView) card4Layout.findViewById(R.id.text_card_radio_button);

            bulletImage1.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
            bulletImage2.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
            bulletImage3.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
            bulletImage4.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));

            card1Layout.findViewById(R.id.leftResponse).setBackgroundResource(R.drawable.triangle_image_theme_2);
            card1Layout.findViewById(R.id.rightResponse).setBackgroundResource(R.drawable.triangle_image_theme_2);
            card2Layout.findViewById(R.id.leftResponse).setBackgroundResource(R.drawable.triangle_image_theme_2);
            card2Layout.findViewById(R.id.rightResponse).setBackgroundResource(R.drawable.triangle_image_theme_2);
            card3Layout.findViewById(R.id.leftResponse).setBackgroundResource(R.drawable.triangle_image_theme_2);
            card3Layout.findViewById(R.id.rightResponse).setBackgroundResource(R.drawable.triangle_image_theme_2);
            card4Layout.findViewById(R.id.leftResponse).setBackgroundResource(R.drawable.triangle_image_theme_2);
            card4Layout.findViewById(R.id.rightResponse).setBackgroundResource(R.drawable.triangle_image_theme_2);
        }

        // In portrait all cards start GONE so they take no space until animateCards shows them. In
        // landscape they start INVISIBLE, which keeps their slots in the layout. The cards
        // actually used are made VISIBLE further down so that they are counted in the measurement.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            card1Layout.setVisibility(View.GONE);
            card2Layout.setVisibility(View.GONE);
            card3Layout.setVisibility(View.GONE);
            card4Layout.setVisibility(View.GONE);
        }
        else {
            card1Layout.setVisibility(View.INVISIBLE);
            card2Layout.setVisibility(View.INVISIBLE);
            card3Layout.setVisibility(View.INVISIBLE);
            card4Layout.setVisibility(View.INVISIBLE);
        }

        // On tablets each card gets 10 dp of vertical padding. checkAnswer applies the same
        // padding again.
        if (CAUtility.isTablet(getActivity())) {
            card1Layout.setPadding(0, (int)(10 * density), 0, (int)(10 * density));
            card2Layout.setPadding(0, (int)(10 * density), 0, (int)(10 * density));
            card3Layout.setPadding(0, (int)(10 * density), 0, (int)(10 * density));
            card4Layout.setPadding(0, (int)(10 * density), 0, (int)(10 * density));
        }

        card1Layout.setOnClickListener(this);
        card2Layout.setOnClickListener(this);
        card3Layout.setOnClickListener(this);
        card4Layout.setOnClickListener(this);

        // Each wrong option is kept only when its key exists and the string passes isValidString,
        // and the correct answer is always appended last. For example, valid option_1 and option_2
        // with option_3 missing give [o1, o2, correct] and optionCount 3. If the JSON fails to
        // parse, the correct answer is not added and the list stays empty.
        options = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(playerItem.options);

            if(jsonObject.has("option_1") && CAUtility.isValidString(jsonObject.optString("option_1"))) {
                options.add(jsonObject.optString("option_1"));
            }
            if(jsonObject.has("option_2") && CAUtility.isValidString(jsonObject.optString("option_2"))) {
                options.add(jsonObject.optString("option_2"));
            }
            if(jsonObject.has("option_3") && CAUtility.isValidString(jsonObject.optString("option_3"))) {
                options.add(jsonObject.optString("option_3"));
            }

            options.add(playerItem.correctAnswer);

        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        optionCount = options.size();

        // The array is sized before shuffling. Shuffling only reorders the list, so the size does
        // not change.
        optionLayouts = new RelativeLayout[optionCount];
        // Shuffling places the correct answer at a random position, and correctIndex is found
        // again below by comparing text.
        Collections.shuffle(options);

        setQuestionText(playerItem.question);

        // Matching ignores case. Indexes 0 and 1 are tested as an if/else pair, but the tests for
        // 2 and 3 below can overwrite the result. So if a wrong option equals the correct answer
        // ignoring case, the highest matching index wins.
        if (optionCount >= 2) {
            // getActivity is needed for variable replacement, so the method stops early if the
            // fragment is no longer attached.
            if (!isAdded()) return view;

            if (playerItem.correctAnswer.equalsIgnoreCase(options.get(0))) {
                correctIndex = 0;
            } else if (playerItem.correctAnswer.equalsIgnoreCase(options.get(1))) {
                correctIndex = 1;
            }

            card1Text.setText(CAUtility.replaceVariables(options.get(0), getActivity()));
            if (!isAdded()) return view;

            card2Text.setText(CAUtility.replaceVariables(options.get(1), getActivity()));

            optionLayouts[0] = card1Layout;
            optionLayouts[1] = card2Layout;

            card1Layout.setVisibility(View.VISIBLE);
            card2Layout.setVisibility(View.VISIBLE);
        }

        // With fewer than three options in landscape, the whole LinearLayout containing card 3 is
        // collapsed instead of leaving an empty slot.
        if (optionCount >= 3) {
            if (!isAdded()) return view;

            if (playerItem.correctAnswer.equalsIgnoreCase(options.get(2))) {
                correctIndex = 2;
            }

            card3Text.setText(CAUtility.replaceVariables(options.get(2), getActivity()));

            optionLayouts[2] = card3Layout;
            if (!isAdded()) return view;

            card3Layout.setVisibility(View.VISIBLE);
        } else {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ((LinearLayout) card3Layout.getParent()).setVisibility(View.GONE);
        }

        // Card 4 is filled only when there are exactly four options. Otherwise it keeps the GONE
        // or INVISIBLE state set above.
        if (optionCount == 4) {
            if (!isAdded()) return view;

            if (playerItem.correctAnswer.equalsIgnoreCase(options.get(3))) {
                correctIndex = 3;
            }

            card4Text.setText(CAUtility.replaceVariables(options.get(3), getActivity()));

            optionLayouts[3] = card4Layout;
            card4Layout.setVisibility(View.VISIBLE);
        }

        /*
          Font and styling.
         */
        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        CAUtility.setFontToAllTextView(getActivity(), view.findViewById(R.id.parentView), typeface);

        typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        Typeface light = Typeface.create("sans-serif-thin", Typeface.NORMAL);

        questionView.setTypeface(typeface);
        roundTitle.setTypeface(light);

        /*
          Fit all content into screen.
         */
        fitTextToScreen();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The countdown and sound player are released here so neither keeps running after the
        // views are gone.
        super.onDestroyView();

        if(countDownTimer != null)
            countDownTimer.cancel();
        releaseMediaPlayer();
    }

    /**
     * The hooks required by CAFragment do nothing here.
     */
    @Override
    public void setVisibility(boolean isVisible) {

    }

    @Override
    public void pageScrollStateChanged() {

    }

    /**
     * Variables in the question are replaced when the fragment is attached. If replacement throws,
     * the raw question is kept. The appended newline adds one empty line of height under the
     * question. If the fragment is not attached, the method returns before any text is set.
     */
    public final void setQuestionText(String question) {
        try {
            if (!isAdded()) return;
            question = CAUtility.replaceVariables(question, getActivity());

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        question = question + "\n";

        questionView.setText(question);
    }

    /**
     * Stopping and releasing are wrapped in separate try blocks, so release still runs when stop
     * throws. Stop is attempted only while the player is playing.
     */
    public final void releaseMediaPlayer() {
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
        }
    }

    /**
     * Each card is hidden, then bounced in with a 100 ms stagger: 100, 200, 300 and 400 ms for
     * four cards. The question timer is requested 500 ms after scheduling, shortly after the last
     * card has started animating.
     */
    public void animateCards() {
        int delay;
        for (int i = 0; i < optionLayouts.length; i++) {
            RelativeLayout  optionLayout = optionLayouts[i];
            optionLayout.setVisibility(View.INVISIBLE);

            delay = 100 * (i+1);
            animateCardIn(optionLayout, delay);
        }

        if(!isAdded()) return;

        // Posting to the main looper keeps the call to startQuestionTimer on the UI thread. The
        // attach check runs again because the fragment may be detached during the delay.
        new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isAdded()) return;

                ((MultiPlayerActivity) getActivity()).startQuestionTimer();
            }
        }, 500);
    }

    /**
     * Posting on the card view runs the animation on the UI thread after the delay. The card
     * becomes VISIBLE only when the animation starts, so it never appears in its final position
     * before bouncing in. Any throwable is swallowed and printed only in debug mode.
     */
    public final void animateCardIn(final RelativeLayout cardLayout, final long delay) {
        cardLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!isAdded()) return;

                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_in_right);
                    animation.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            try {
                                cardLayout.setVisibility(View.VISIBLE);
                            } catch (Throwable throwable) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(throwable);
                                }
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                // Resetting and clearing the animation when it ends leaves no
                                // finished animation attached to the card.
                                animation.reset();
                                cardLayout.clearAnimation();
                            } catch (Throwable throwable) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(throwable);
                                }
                            }
                        }
                    });
                    cardLayout.startAnimation(animation);
                } catch (Throwable throwable) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(throwable);
                    }
                }
            }
        }, delay);
    }

    /**
     * Sizes are applied first, and the check is posted so that it runs after a layout pass with
     * those sizes. Each shrinking branch changes fields and calls this method again, returning
     * before the reveal code. Only the final pass reaches the freeze countdown and the slide
     * transition.
     */
    public final void fitTextToScreen() {
        questionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, questionTextSize);
        card1Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, optionTextSize);
        card2Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, optionTextSize);
        card3Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, optionTextSize);
        card4Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, optionTextSize);

        questionView.post(new Runnable() {
            @Override
            public void run() {
                // The height of the scroll view's only child is the full content height, including
                // overflow, in pixels.
                float height = scrollView.getChildAt(0).getHeight();
                float offset;

                if (height < availableHeight) {
                    // Try to increase the padding for option layouts;
                    offset = ((availableHeight - height) - (32 * density)) / (2 * optionLayouts.length) / density;

                    // Below 1 dp of extra room the padding is left unchanged.
                    if (offset >= 1) {
                        int optionTopPadding = (int) ((FragmentMultiPlayerOptionSlide.this.optionTopPadding + offset) * density);
                        int optionBottomPadding = (int) ((FragmentMultiPlayerOptionSlide.this.optionBottomPadding + offset) * density);

                        for (int i = 0; i < optionLayouts.length; i++) {
                            RelativeLayout contentLayout = (RelativeLayout) optionLayouts[i].findViewById(R.id.contentLayout);
                            contentLayout.setPadding(0, optionTopPadding, 0, optionBottomPadding);
                        }
                    }
                } else if (height > availableHeight && FragmentMultiPlayerOptionSlide.this.optionTopPadding > 12) {
                    // Decrease the vertical padding of the options first.
                    FragmentMultiPlayerOptionSlide.this.optionTopPadding -= 4;
                    FragmentMultiPlayerOptionSlide.this.optionBottomPadding -= 4;

                    for (int i = 0; i < optionLayouts.length; i++) {
                        RelativeLayout contentLayout = (RelativeLayout) optionLayouts[i].findViewById(R.id.contentLayout);
                        contentLayout.setPadding(0, (int) (FragmentMultiPlayerOptionSlide.this.optionTopPadding * density), 0, (int) (FragmentMultiPlayerOptionSlide.this.optionBottomPadding * density));
                    }

                    fitTextToScreen();
                    return;
                }
                else if (FragmentMultiPlayerOptionSlide.this.optionTextSize > 14 && FragmentMultiPlayerOptionSlide.this.optionTopPadding > 5 && height > availableHeight) {
                    // Try getting fix with smaller font size.
                    FragmentMultiPlayerOptionSlide.this.questionTextSize -= 2;
                    FragmentMultiPlayerOptionSlide.this.optionTextSize -= 2;
                    FragmentMultiPlayerOptionSlide.this.optionTopPadding -= 1;
                    FragmentMultiPlayerOptionSlide.this.optionBottomPadding -= 1;

                    fitTextToScreen();
                    return;
                }

                // Once measuring is done, the scroll view is hidden with INVISIBLE and, in portrait,
                // every card is collapsed with GONE. The later slide transition fades the scroll view in.
                scrollView.setVisibility(View.INVISIBLE);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    card1Layout.setVisibility(View.GONE);
                    card2Layout.setVisibility(View.GONE);
                    card3Layout.setVisibility(View.GONE);
                    card4Layout.setVisibility(View.GONE);
                }

                // The content child is made visible while the scroll view itself stays invisible,
                // so the fade-in in runSlideTransition shows fully laid-out content.
                View view = scrollView.getChildAt(0);
                view.setVisibility(View.VISIBLE);

                // The freeze panel shows the player's name and the starting seconds. The round
                // title appears only when the countdown finishes.
                if(waitingTime > 0){

                    freezeWaitingHeading.setText(String.format(Locale.US,getActivity().getString(R.string.multiplayer_waiting_text), playerName));
                    freezeWaitingTime.setText("00:"+waitingTime);

                    // The timer runs one second longer than waitingTime, with 1 s ticks. For
                    // example, 5 gives a 6000 ms timer. Each tick shows the remaining whole
                    // seconds, truncated and zero-padded.
                    countDownTimer = new CountDownTimer((waitingTime + 1) * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            freezeWaitingTime.setText(String.format("%02d:%02d", 0,millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            freezeWaitingTime.setText(String.format("%02d:%02d",0,0));

                            questionRoundLayout.setVisibility(View.VISIBLE);
                            waitingTimeLayout.setVisibility(View.GONE);

                            if(!isAdded()) return;

                            new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isAdded()) return;

                                    try {
                                        runSlideTransition();
                                    } catch (Exception e) {
                                        if (CAUtility.isDebugModeOn) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, 2000);
                        }

                    }.start();

                    waitingTimeLayout.setVisibility(View.VISIBLE);
                }
                else{
                    // With no freeze time, the round title is shown at once and the slide
                    // transition follows after 2 s.
                    questionRoundLayout.setVisibility(View.VISIBLE);

                    if(!isAdded()) return;

                    new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isAdded()) return;

                            try {
                                runSlideTransition();
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Fades the round title out over 1 s, then fades the question content in over 1 s. When the
     * fade-in ends, it plays the slide sound and starts the question timer 500 ms later. In
     * portrait that delay comes from animateCards, which also bounces the hidden cards in. In
     * landscape the cards are already visible, so only the delayed timer call is posted.
     */
    public final void runSlideTransition() {
        if(!isAdded()) return;

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(1000);
        alpha.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                questionRoundLayoutInner.clearAnimation();
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(1000);
                fadeIn.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playSound(R.raw.slide_transition);
                        scrollView.clearAnimation();
                        scrollView.setVisibility(View.VISIBLE);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            animateCards();
                        }
                        else {
                            if(!isAdded()) return;

                            new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isAdded()) return;

                                    ((MultiPlayerActivity) getActivity()).startQuestionTimer();
                                }
                            }, 500);
                        }
                    }
                });
                // The scroll view must be VISIBLE for the fade-in to be drawn. The title layout is
                // collapsed at the same moment so the question takes its place.
                scrollView.setVisibility(View.VISIBLE);
                scrollView.startAnimation(fadeIn);
                questionRoundLayout.setVisibility(View.GONE);
            }
        });

        questionRoundLayoutInner.startAnimation(alpha);
    }

    /**
     * Any previous player is released first, so only one MediaPlayer is held at a time.
     * MediaPlayer.create returns null when it fails, and the resulting exception from start is
     * caught and printed only in debug mode.
     */
    public final void playSound(int audioId) {
        releaseMediaPlayer();
        try {
            if (!isAdded()) return;
            mediaPlayer = MediaPlayer.create(getActivity(), audioId);
            mediaPlayer.start();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All four cards are disabled and made non-clickable, whether or not they are in use, so
     * onClick cannot be reached again for this question.
     */
    public void disableOption() {
        card1Layout.setEnabled(false);
        card2Layout.setEnabled(false);
        card3Layout.setEnabled(false);
        card4Layout.setEnabled(false);
        card1Layout.setClickable(false);
        card2Layout.setClickable(false);
        card3Layout.setClickable(false);
        card4Layout.setClickable(false);

    }

    /**
     * Hides randomly chosen wrong cards: two when there are four cards, otherwise one. For
     * example, with four cards and correctIndex 2, the wrong list [0, 1, 3] might shuffle to [3,
     * 0, 1], hiding cards 3 and 0. INVISIBLE keeps the remaining cards in their positions.
     */
    public void hideHalfOption() {
        int count = optionLayouts.length;
        ArrayList<Integer> wrongOptionIndex = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (i != correctIndex)
                wrongOptionIndex.add(i);
        }
        Collections.shuffle(wrongOptionIndex);
        int hideOptionIndex = wrongOptionIndex.get(0);
        optionLayouts[hideOptionIndex].setVisibility(View.INVISIBLE);
        if (count == 4) {
            hideOptionIndex = wrongOptionIndex.get(1);
            optionLayouts[hideOptionIndex].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The attaching activity becomes the response listener. If it does not implement the
     * interface, the ClassCastException is swallowed and responseListener stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            responseListener = (QuestionResponseListener) activity;
        } catch (ClassCastException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the card layouts are registered, so the cast always succeeds.
        checkAnswer((RelativeLayout) v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument keys read here are "player", "round", "max", "gameType", "waitingTime" and
        // "playerName". Without arguments, every field keeps its default.
        Bundle bundle = getArguments();
        if (null != bundle) {
            playerItem = (PlayerItem) bundle.getParcelable("player");
            round = bundle.getInt("round");
            maxRounds = bundle.getInt("max");
            gameType = bundle.getString("gameType");
            waitingTime = bundle.getInt("waitingTime");
            playerName = bundle.getString("playerName");
        }
    }

    /**
     * Compares the card's displayed text, trimmed and ignoring case, against the correct answer.
     * The displayed text is the option after replaceVariables. The card is then coloured green or
     * red according to game type, and its left triangle marks the local player's choice. The
     * listener is called with the result, the response text, the item, and true.
     */
    public final void checkAnswer(RelativeLayout cardLayout) {
        boolean result;
        String response;
        ImageView bulletImage = (ImageView) cardLayout.findViewById(R.id.text_card_radio_button);
        TextView text = (TextView) cardLayout.findViewById(R.id.text_card_text);
        if (!isAdded()) return;
        text.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        response = text.getText().toString();
        // A correct answer is coloured with the green of the matching theme.
        if (playerItem.correctAnswer.equalsIgnoreCase(response.trim())) {
            if("quizathon".equalsIgnoreCase(gameType)){
                cardLayout.findViewById(R.id.contentLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.challenge_green_theme1));
            } else {
                cardLayout.findViewById(R.id.contentLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.challenge_green_theme2));
            }
            bulletImage.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            result = true;
        } else {
            if("quizathon".equalsIgnoreCase(gameType)){
                cardLayout.findViewById(R.id.contentLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.challenge_red_theme1));
            } else {
                cardLayout.findViewById(R.id.contentLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.challenge_red_theme2));
            }
            bulletImage.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            result = false;
        }
        // The left triangle marks the local player's pick. selectPlayerOption uses the right
        // triangle for the opponent's pick.
        cardLayout.findViewById(R.id.leftResponse).setVisibility(View.VISIBLE);
        if (!isAdded()) return;
        bulletImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        if (!isAdded()) return;
        if (CAUtility.isTablet(getActivity())) {
            cardLayout.setPadding(0, (int)(10 * density), 0, (int)(10 * density));
        }
        // Cards are disabled only when a listener exists, so one tap is reported at most once.
        if (responseListener != null) {
            disableOption();
            responseListener.optionClicked(result, response, playerItem, true);
        }
    }

    /**
     * Finds the opponent's option in the shuffled list, ignoring case, and marks that card with
     * the right triangle in green or red. No match leaves index equal to options.size(), which
     * falls to the last branch. For example, with three options and no match, index 3 selects card
     * 4. All cards are then disabled, but the listener is not called.
     */
    public void selectPlayerOption(String optionAddressedByOpponent, boolean isCorrectAnswer) {
        int index = 0;
        while (index < options.size()) {
            if (optionAddressedByOpponent.equalsIgnoreCase(options.get(index))) {
                break;
            }
            index++;
        }
        RelativeLayout selectedLayout;
        if (index == 0) {
            selectedLayout = card1Layout;
        } else if (index == 1) {
            selectedLayout = card2Layout;
        } else if (index == 2) {
            selectedLayout = card3Layout;
        } else {
            selectedLayout = card4Layout;
        }
        ImageView bulletImage = (ImageView) selectedLayout.findViewById(R.id.text_card_radio_button);

        if (isCorrectAnswer) {
            if("quizathon".equalsIgnoreCase(gameType))
                selectedLayout.findViewById(R.id.contentLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.challenge_green_theme1));
            else
                selectedLayout.findViewById(R.id.contentLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.challenge_green_theme2));
            bulletImage.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
        } else {
            if("quizathon".equalsIgnoreCase(gameType))
                selectedLayout.findViewById(R.id.contentLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.challenge_red_theme1));
            else
                selectedLayout.findViewById(R.id.contentLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.challenge_red_theme2));
            bulletImage.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
        }
        selectedLayout.findViewById(R.id.rightResponse).setVisibility(View.VISIBLE);
        TextView text = (TextView) selectedLayout.findViewById(R.id.text_card_text);
        if (!isAdded()) return;
        text.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        if (!isAdded()) return;
        bulletImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        disableOption();
    }

    /**
     * Marks the correct card green with a white bullet and text. It then fades every other card's
     * alpha from 1 to 0.1 over 1.5 s. Any exception, including a missing card, is swallowed and
     * printed only in debug mode.
     */
    public void showRightAnswer() {
        try {
            if("quizathon".equalsIgnoreCase(gameType))
                optionLayouts[correctIndex].findViewById(R.id.contentLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.challenge_green_theme1));
            else
                optionLayouts[correctIndex].findViewById(R.id.contentLayout).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.challenge_green_theme2));
            ImageView bulletImage = (ImageView) optionLayouts[correctIndex].findViewById(R.id.text_card_radio_button);
            bulletImage.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            bulletImage.setAlpha(1f);
            bulletImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));

            TextView text = (TextView) optionLayouts[correctIndex].findViewById(R.id.text_card_text);
            if (!isAdded()) return;
            text.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0.1f);
            valueAnimator.setDuration(1500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is an alpha, not a duration. It is applied to every card
                    // except the correct one on each frame.
                    Float duration1 = (Float) animation.getAnimatedValue();
                    for (int i = 0; i < optionLayouts.length; i++) {
                        if (i != correctIndex) {
                            optionLayouts[i].setAlpha(duration1);
                        }
                    }
                }
            });
            valueAnimator.start();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
    }
}
