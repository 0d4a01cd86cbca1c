/*
 * Shows one multiple-choice question as a heading and up to ten option cards, and reports the
 * tapped option to the host activity. onCreateView reads the question JSON from the fragment
 * arguments and sets the heading. It builds the options list and calls setVisibility, which
 * shuffles the list and runs setupCards to fill, size, wire and animate the cards. A tap goes
 * through onCardClicked to mark the card, then to ResponseListener, which onAttach takes from the
 * activity. While no card is selected, a repeating timer plays a tada animation on the cards; it
 * stops itself once a selection exists and is cancelled in onDestroyView.
 */
package com.SyleNex.settings.test.adaptiveTest;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.SyleNex.chat.CAFeedBackActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The options list and the cards array are used in parallel: option n sits at options.get(n - 1)
 * and cards[n - 1]. Card numbers passed around (selectedCard, optionNumber, cardNumber) are
 * one-based.
 */
public class CAAdaptiveFragment extends CAFragment {
    // List of Card views for options
    public CardView[] cards;
    /**
     * Filled by onCreateView or updateOptions and shuffled before display. Its order is the order
     * of the visible cards, and its size decides how many cards stay shown.
     */
    public ArrayList<String> options;
    /**
     * Set in onAttach only when the host activity implements ResponseListener; otherwise it stays
     * null.
     */
    public ResponseListener responseListener;
    // Text view for heading text
    public TextView heading;
    // Key under which the slide data is put for the continue button
    public String slideDataKey;
    // Selected card index
    public int selectedCard = NO_CARD_SELECTED;
    // If this game has been completed and result is available
    public boolean resultAvailable;
    // Whether the result is correct or incorrect
    public boolean result;
    /**
     * Compared ignoring case with the selected option in enableCheckButton, and copied into the
     * check and continue bundles.
     */
    public String correctOption;
    /**
     * Parsed from the questionObject argument string in onCreateView.
     */
    public JSONObject questionObject;
    /**
     * Added to the check bundle under slide_id only when non-null.
     */
    public String mslideId;
    /**
     * Read with optString in onCreateView, so it is an empty string when the key is absent. It is
     * the value clicks are graded against, ignoring case.
     */
    public String rightAnswer;
    /**
     * Replaced by setCheckTimer and cancelled by resetCheckTimer.
     */
    public Timer checkTimer;
    /**
     * Holds the repeating tada timer. startCardAnimationTimer cancels the previous one, so at most
     * one is kept here.
     */
    public Timer animationTimer;
    public String questionId;

    @Override
    public void pageScrollStateChanged() {

    }

    /**
     * Reshuffles and re-lays out the cards each time the fragment becomes visible with at least
     * one option, so the card order can change between visits. Hiding does nothing.
     */
    @Override
    public void setVisibility(boolean visibility) {
        if (visibility && options.size() > 0) {
            // Shuffle options
            Collections.shuffle(options);
            setupCards();
        }
    }

    public final void playSound(String soundId) {
    }

    public final void speakLearningLanguageText(String text, boolean flushQueue) {
    }

    public final void speakLearningLanguageText(String text) {
    }

    public final void speakLearningLanguageText(String text, UtteranceProgressListener listener, boolean isSlow) {
    }

    public final void speakLearningLanguageText(String text, UtteranceProgressListener listener) {
    }

    public final void speakLearningWord(int index) {
    }

    public final void speakLearningWord(int index, UtteranceProgressListener listener) {
    }

    /**
     * Setup heading and options in the screen
     */
    public final void setupCards() {
        // Get the text view bounds
        TextView textView = (TextView) cards[0].findViewById(R.id.text_card_text);
        // The first card's text size in pixels is the starting size. It only shrinks from here,
        // and the final value is applied to every card so all options share one size.
        int textSize = (int) textView.getTextSize();
        // Dummy text view used to measure the option text
        TextView textView1 = new TextView(getActivity());
        // This off-screen TextView copies the card text's size, bounds and padding. It is used
        // only to measure wrapped text height while smaller sizes are tried.
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(textView.getWidth(), textView.getHeight());
        textView1.setLayoutParams(lp);
        // Get the padding
        int paddingLeft = textView.getPaddingLeft();
        int paddingRight = textView.getPaddingRight();
        int paddingTop = textView.getPaddingTop();
        int paddingBottom = textView.getPaddingBottom();
        textView1.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Min text size
        int minTextSize = CAUtility.dpToPx(13, getActivity());

        // i is declared outside the loop because it ends equal to options.size(), the first card
        // index without an option, which the hide step below uses.
        int i = 0;
        // Requires options.size() to be at most cards.length (ten); each option needs its own
        // card.
        for (i = 0; i < options.size(); i++) {
            // Set text
            TextView textView2 = (TextView) cards[i].findViewById(R.id.text_card_text);
            final String option = options.get(i);

            textView2.setText(option);

            // Get Width and height
            int widthOfTextView = textView2.getWidth() - paddingLeft - paddingRight;
            int heightOfTextView = textView2.getHeight() - paddingTop - paddingBottom;
            // Shrinks the size one pixel at a time until the option fits the card's inner height
            // or the minimum is reached. textSize carries over between options, so each one starts
            // from the size the previous one needed, and the result is the size that fits the
            // longest option. A card not yet laid out has a non-positive height and skips the
            // loop.
            while (heightOfTextView > 0 && CAUtility.getHeightOfMultiLineText(option, textView1, widthOfTextView) > heightOfTextView) {
                if (textSize > minTextSize) {
                    // Decrement text size
                    textSize--;
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {
                    break;
                }
            }

            // Captured as a one-based card number. The option text is looked up at click time, so
            // it matches the list order that setupCards last applied.
            final int optionNumber = i + 1;

            // Set on click listener
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardClicked(optionNumber);
                    // Inside CAFeedBackActivity the tap is only passed on with the question id,
                    // without grading. Otherwise it is graded here by comparing with rightAnswer
                    // ignoring case, and sent through nextQuestionId with that outcome.
                    if (getActivity() instanceof CAFeedBackActivity) {
                        if (responseListener != null) {
                            responseListener.showNextQuestion(options.get(optionNumber - 1), questionId);
                        }
                    } else {
                        if (rightAnswer.equalsIgnoreCase(options.get(optionNumber - 1))) {
                            responseListener.nextQuestionId(options.get(optionNumber - 1), rightAnswer, true);
                        } else {
                            responseListener.nextQuestionId(options.get(optionNumber - 1), rightAnswer, false);
                        }
                    }

                }
            };
            // The same handler goes on the card and its radio button, so tapping either one
            // selects the option.
            cards[i].setOnClickListener(onClickListener);
            ((RadioButton) cards[i].findViewById(R.id.text_card_radio_button)).setOnClickListener(onClickListener);
        }

        // Set minimum text size to all the text views
        for (int j = 0; j < cards.length; j++) {
            ((TextView) cards[j].findViewById(R.id.text_card_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Hide the cards without an option
        if (i < 10) {
            // Cards from the first unused index up to the tenth are hidden. For example, with 4
            // options, cards[4] to cards[9] become GONE.
            for (int j = i; j < 10; j++) {
                cards[j].setVisibility(View.GONE);
            }
        }

        // Once a result exists the cards are dimmed to half opacity and not animated. Otherwise
        // they animate in only when DeviceUtility allows it.
        if (isResultAvailable()) {
            // Set alpha to visually show that result is available
            for (i = 0; i < cards.length; i++) {
                cards[i].setAlpha(0.5f);
            }
        } else if (DeviceUtility.canAnimate(getActivity())) {
            animateCards();
        }
    }

    /**
     * Animate cards
     */
    public void animateCards() {
        // Animate Cards in
        for (int i = 0; i < options.size(); i++) {
            final CardView card = cards[i];
            card.setVisibility(View.INVISIBLE);
            // Each option card starts invisible and bounces in after a staggered delay: 100 ms for
            // the first, 200 ms for the second, and so on. onAnimationStart makes it visible, and
            // the repeating tada timer is started afterwards.
            animateCardIn(card, (i + 1) * 100);
        }

        // Start card animation timer
        startCardAnimationTimer();
    }

    /**
     * Animate card to transform into view
     *
     * @param card      Card to animate
     * @param delayTime Delay time in milliseconds to start this animation
     */
    public final void animateCardIn(final CardView card, long delayTime) {
        // postDelayed runs the animation on the UI thread after delayTime. Any failure is
        // swallowed and printed only in debug mode.
        card.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Animation bounceIn = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_in_right);
                    bounceIn.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                // Removes the finished animation from the card so a later tada
                                // animation can be started on it.
                                animation.reset();
                                card.clearAnimation();
                            } catch (Throwable t) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(t);
                                }
                            }
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            try {
                                card.setVisibility(View.VISIBLE);
                            } catch (Throwable t) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(t);
                                }
                            }
                        }
                    });
                    card.startAnimation(bounceIn);
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    }
                }
            }
        }, delayTime);
    }

    /**
     * Start timer to use tada animation continuously
     */
    public final void startCardAnimationTimer() {
        // Replace the timer
        if (animationTimer != null) {
            // Cancelling first means repeated calls, one per animated setupCards, never leave two
            // timers firing.
            animationTimer.cancel();
            animationTimer = null;
        }
        // Kept in a final local so the task can cancel its own timer even after animationTimer has
        // been replaced.
        final Timer newTimer = new Timer();
        animationTimer = newTimer;
        // The first run comes after 8 seconds, then one every 8 seconds.
        newTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // TimerTask runs on the timer's background thread, so the animations are
                    // posted to each card rather than run here. While nothing is selected, every
                    // option card gets a tada, staggered 100 ms apart (0, 100, 200 ms...).
                    if (getSelectedCard() == NO_CARD_SELECTED) {
                        // Use tada animation
                        for (int i = 0; i < options.size(); i++) {
                            final int index = i;
                            cards[index].postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        playTadaAnimation(cards[index]);
                                    } catch (Throwable t) {
                                        if (CAUtility.isDebugModeOn) {
                                            CAUtility.printStackTrace(t);
                                        }
                                    }
                                }
                            }, i * 100);
                        }
                    } else {
                        // Cancel this timer
                        newTimer.cancel();
                        // Once a card is selected the timer stops itself. It clears the field only
                        // if the field still points at this timer, so a newer timer is never
                        // dropped.
                        if (animationTimer == newTimer)
                            animationTimer = null;
                    }
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    }
                }
            }
        }, 8000, 8000);
    }

    @Override
    public void onDestroyView() {
        // Takes and clears the reference before cancelling, so no further tada runs are scheduled
        // against views that are being destroyed.
        Timer timer = animationTimer;
        animationTimer = null;
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Play "Tada" animation on the given card
     *
     * @param card Card to animate
     */
    public final void playTadaAnimation(final CardView card) {
        // Posted to the card's queue because it is called from the timer thread. The card's
        // current animation is cleared first so the tada restarts from its beginning.
        card.post(new Runnable() {
            @Override
            public void run() {
                try {
                    card.clearAnimation();
                    Animation bounce = AnimationUtils.loadAnimation(getActivity(), R.anim.tada_step_20);
                    bounce.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                animation.reset();
                                card.clearAnimation();
                                // Leaves the card visible when the tada finishes.
                                card.setVisibility(View.VISIBLE);
                            } catch (Throwable t) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(t);
                                }
                            }
                        }
                    });
                    card.startAnimation(bounce);
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    }
                }
            }
        });
    }

    /**
     * Update options and correct options
     *
     * @param options   List of option
     * @param correct   Index of correct option
     * @param resetMode Whether to update the data this time or not
     */
    public final void updateOptions(String[][] options, int correct, boolean resetMode, int slide) {
        // The slide argument is not passed on; this delegates to the three-argument form.
        updateOptions(options, correct, resetMode);

    }

    public final void updateOptions(String[][] options, int correct, boolean resetMode) {
        // In reset mode, existing options are kept and nothing changes. The update applies only
        // when the list is empty or resetMode is false, and a null array is ignored.
        if (resetMode && this.options.size() > 0) {
            // Do not reset options
            return;
        } else if (options == null) {
            return;
        }

        // Correct index is incorrect
        if ((correct - 1) > (options.length - 1)) {
            // correct is one-based. With 3 options, correct 4 gives 3 > 2, so the update is logged
            // and abandoned.
            CAUtility.printStackTrace(new ArrayIndexOutOfBoundsException("Correct-index is larger than options size"));
            return;
        }

        // With more than four options only two are kept: the first, plus the correct one moved
        // into the second slot when it lies beyond it. For example, with 6 options and correct 5,
        // options[1] becomes options[4] in the caller's array, then a copy is cut to the first two
        // entries.
        if (options.length > 4) {
            if ((correct - 1) > 1) {
                options[1] = options[correct - 1];
            }
            options = Arrays.copyOf(options, 2);
        }

        // Replaces the whole list before the cards are re-laid out.
        this.options.clear();
        for (String[] option : options) {
            // Only element TEXT_INDEX (0) of each option row is kept, so every row needs at least
            // one element.
            this.options.add(option[TEXT_INDEX]);
        }

        // Shuffle options
        Collections.shuffle(this.options);
        setupCards();
    }

    /**
     * Put the selected option, correct option and tip in a bundle and enable check button
     */
    public void enableCheckButton() {
        // Must be called only after a card is selected, because the one-based selected card number
        // minus one indexes options.
        String selectedOption = options.get(getSelectedCard() - 1);
        String tip = options.get(getSelectedCard() - 1);
        Bundle bundle = new Bundle();
        bundle.putString("selectedOption", selectedOption);
        bundle.putString("correctOption", correctOption);
        String mslideId = this.mslideId;
        if (mslideId != null) {
            bundle.putString("slide_id", mslideId);
        }
        // A non-empty tip is stored under tipCorrect or tipIncorrect, depending on whether the
        // selected option matches correctOption ignoring case. An empty tip adds neither key.
        if (!tip.equalsIgnoreCase("")) {
            if (selectedOption.equalsIgnoreCase(correctOption)) {
                bundle.putString("tipCorrect", tip);
            } else {
                bundle.putString("tipIncorrect", tip);
            }
        }
        enableCheckButton(bundle);
    }

    /**
     * Start the check timer
     */
    public final void enableCheckButton(Bundle bundle) {
        // Starts the check timer with a delay of 0.
        setCheckTimer(0);
    }

    public final void disableCheckButton() {
    }

    /**
     * Put the selected option and result under the slide data key and enable continue button
     */
    public void enableContinueButton() {
        // The selected option, correct option and result (under cleared, as set by setResult) are
        // nested in an outer bundle under slideDataKey. So setSlideDataKey should be called before
        // this.
        Bundle bundle = new Bundle();
        bundle.putString("selectedOption", options.get(getSelectedCard() - 1));
        bundle.putString("correctOption", correctOption);
        bundle.putBoolean("cleared", result);
        Bundle data = new Bundle();
        data.putBundle(slideDataKey, bundle);
        enableContinueButton(data);
    }

    public final void enableContinueButton(Bundle data) {
    }

    /**
     * Select the given card
     */
    public final void selectCard(final int cardNumber, boolean status) {
        // Make radio button and card selected
        RadioButton radioButton = (RadioButton) cards[cardNumber - 1].findViewById(R.id.text_card_radio_button);
        // cardNumber is one-based. The card gets the checked green radio drawable, full opacity
        // and the yellow background.
        radioButton.setButtonDrawable(R.drawable.ic_radio_button_checked_green_24dp);
        radioButton.setAlpha(1f);
        cards[cardNumber - 1].setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow));
    }

    /**
     * Unselect all the cards
     */
    public final void unselectAllCards() {
        // Only cards that hold options are reset to the unchecked look: black drawable, 0.54 alpha
        // and white background. Hidden cards are left as they are.
        for (int i = 0; i < options.size(); i++) {
            RadioButton radioButton = (RadioButton) cards[i].findViewById(R.id.text_card_radio_button);
            radioButton.setButtonDrawable(R.drawable.ic_radio_button_unchecked_black_24dp);
            radioButton.setAlpha(0.54f);
            cards[i].setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    /**
     * Reset check timer
     */
    public final void resetCheckTimer() {
        // Does nothing when no timer exists.
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /**
     * Cancel existing timer and start new timer.
     *
     * @param delayTime Delay time in milliseconds to start this timer
     */
    public final void setCheckTimer(long delayTime) {
        // Reset previous timer
        resetCheckTimer();
        // A fresh Timer is needed for each call because a cancelled java.util.Timer cannot
        // schedule again. The task reaches the UI thread by posting through heading.
        checkTimer = new Timer();
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Post on UI thread
                heading.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, delayTime);
    }

    /**
     * Set card as selected
     */
    public void onCardClicked(int cardNumber) {
        // Set selected card number
        setSelectedCard(cardNumber);

        // Unselect all the cards
        unselectAllCards();

        // Select the given card
        selectCard(getSelectedCard(), isResultAvailable());
    }

    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for hosts that do not implement ResponseListener. The exception is
            // caught and responseListener stays null.
            responseListener = (ResponseListener) activity;
        } catch (ClassCastException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Set the heading of games
     *
     * @param text The text will be formatted to set font color to red
     */
    public final void setHeading(CharSequence text) {
        // Build Spanned text
        try {
            // Variables in the text are substituted first. The method then returns early if the
            // fragment is no longer attached, before any colour lookups.
            String headingString = CAUtility.replaceVariables(text.toString(), getActivity());
            if (!isAdded()) {
                return;
            }
            ForegroundColorSpan red = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red));
            String leftTag = "left";
            // Finds the <left> pair; start points just past the opening tag. When the tag is
            // missing, leftTagStart is -1 and the formatting branch is skipped.
            int leftTagStart = headingString.indexOf("<" + leftTag + ">");
            int start = leftTagStart + ("<" + leftTag + ">").length();
            int end = headingString.indexOf("</" + leftTag + ">", start);

            if (leftTagStart > -1 && end > -1) {
                String start_text = headingString.substring(0, leftTagStart);
                String middle_text = headingString.substring(start, end);
                SpannableString sp1 = new SpannableString(middle_text);
                sp1.setSpan(red, 0, sp1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Now get the next word from right e.g. "xys <left> abc </left> ipq <right> means </right> sun"
                int afterLeftTag = end + ("</" + leftTag + ">").length();
                String rightTag = "right";
                int rightTagStart = headingString.indexOf("<" + rightTag + ">", afterLeftTag);
                start = rightTagStart + ("<" + rightTag + ">").length();
                end = headingString.indexOf("</" + rightTag + ">", start);

                // If <left> is found but no <right> pair follows it, text stays as passed in, tags
                // included. The same holds when anything in this block throws.
                if (rightTagStart > -1 && end > -1) {
                    String rightMiddle_text = headingString.substring(afterLeftTag, rightTagStart).trim();
                    String middle_text2 = headingString.substring(start, end);
                    SpannableString sp2 = new SpannableString(middle_text2);
                    if (!isAdded()) {
                        return;
                    }
                    sp2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red)), 0, sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Add quotes to the text
                    String rightQuotetext = headingString.substring(end + ("</" + rightTag + ">").length(), headingString.length());
                    String leftQuotetext = start_text;
                    Defaults defaults = Defaults.getInstance(getActivity().getApplicationContext());
                    if (rightMiddle_text.length() > 0) {
                        // Append '"' as prefix and suffix to the text
                        if (leftQuotetext.trim().length() > 0 || middle_text.trim().length() > 0 || middle_text2.trim().length() > 0 || rightQuotetext.trim().length() > 0) {
                            // For courses 29, 38 and 44 the quotes are wrapped in left-to-right
                            // marks (U+200E). Below, the whole heading is also prefixed with a
                            // right-to-left mark (U+200F).
                            if (defaults.courseId == 29 || defaults.courseId == 38 || defaults.courseId == 44) {
                                rightMiddle_text = "\u200E\"\u200E" + rightMiddle_text + "\u200E\"\u200E";
                            } else {
                                rightMiddle_text = "\"" + rightMiddle_text + "\"";
                            }
                        }

                        // Add space before rightMiddleText if leftQuoteText is non zero
                        if (leftQuotetext.trim().length() > 0 || middle_text.trim().length() > 0) {
                            rightMiddle_text = " " + rightMiddle_text;
                        }

                        // Add space after rightMiddleText if rightQuoteText is non zero
                        if (middle_text2.trim().length() > 0 || rightQuotetext.trim().length() > 0) {
                            rightMiddle_text = rightMiddle_text + " ";
                        }
                    }

                    if (defaults.courseId == 29 || defaults.courseId == 38 || defaults.courseId == 44) {
                        // Right-to-left mark first
                        text = TextUtils.concat("\u200F", start_text, sp1, rightMiddle_text, sp2, rightQuotetext);
                    } else {
                        text = TextUtils.concat(start_text, sp1, rightMiddle_text, sp2, rightQuotetext);
                    }
                }
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }
        // Reached with the formatted text, or with the original text after a failure or when a tag
        // pair is missing.
        heading.setText(text);

        // Adjust text sizes to the screen density and heading length
        DisplayMetrics metrics = new DisplayMetrics();
        if (!isAdded()) {
            return;
        }
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // setTextSize(float) uses sp. Below density 2 the heading starts at 18 and steps down by
        // length, to 14 above 175 characters; for example, 130 characters gives 16. Option cards
        // are also set to 15 sp here, replacing the pixel size setupCards chose.
        if (metrics.density < 2.0f) {
            heading.setTextSize(18);
            if (text.length() > 175) {
                heading.setTextSize(14);
            } else if (text.length() > 150) {
                heading.setTextSize(15);
            } else if (text.length() > 125) {
                heading.setTextSize(16);
            } else if (text.length() > 100) {
                heading.setTextSize(17);
            }

            for (int j = 0; j < options.size(); j++) {
                ((TextView) cards[j].findViewById(R.id.text_card_text)).setTextSize(15);
            }

        } else {
            // On denser screens the size set in the layout is kept up to 100 characters. Above
            // that it steps from 21 down to 14 sp; for example, 260 characters gives 15.
            if (text.length() > 300) {
                heading.setTextSize(14);
            } else if (text.length() > 250) {
                heading.setTextSize(15);
            } else if (text.length() > 225) {
                heading.setTextSize(16);
            } else if (text.length() > 200) {
                heading.setTextSize(17);
            } else if (text.length() > 175) {
                heading.setTextSize(18);
            } else if (text.length() > 150) {
                heading.setTextSize(19);
            } else if (text.length() > 125) {
                heading.setTextSize(20);
            } else if (text.length() > 100) {
                heading.setTextSize(21);
            }
        }
    }

    /**
     * Get heading of test
     */
    public final CharSequence getHeading() {
        return heading.getText();
    }

    /**
     * @return List of options
     */
    public final ArrayList<String> getOptions() {
        return options;
    }

    /**
     * Get option indicated by the given index
     *
     * @param index Index of option. Starting value is 0
     */
    public final String getOptionAtIndex(int index) {
        // Returns null rather than throwing when the list is null or too short for index.
        String option = null;
        if (options != null && options.size() > index) {
            option = options.get(index);
        }

        return option;
    }

    /**
     * Get tip at given index.
     */
    public final String getTipAtIndex(int index) {
        String tip = null;
        if (options != null && options.size() > index) {
            tip = options.get(index);
        }

        return tip;
    }

    /**
     * @return The correct option
     */
    public final String getCorrectOption() {
        return correctOption;
    }

    /**
     * @return Selected Card Number
     */
    public final int getSelectedCard() {
        return selectedCard;
    }

    /**
     * @param status Selected card.
     */
    public final void setSelectedCard(int status) {
        // Storing any value other than NO_CARD_SELECTED makes the tada timer stop itself at its
        // next tick.
        this.selectedCard = status;
    }

    /**
     * @return Whether the result is available or not
     */
    public final boolean isResultAvailable() {
        return resultAvailable;
    }

    /**
     * @return Result of this game
     */
    public final boolean getResult() {
        return result;
    }

    /**
     * Set result
     */
    public final void setResult(boolean available, boolean result) {
        // When available is true, the next setupCards dims the cards and skips animation. result
        // is what enableContinueButton stores under cleared.
        this.resultAvailable = available;
        this.result = result;
    }

    /**
     * @return the slideDataKey
     */
    public final String getSlideDataKey() {
        return slideDataKey;
    }

    /**
     * @param slideDataKey the slideDataKey to set
     */
    public final void setSlideDataKey(String slideDataKey) {
        this.slideDataKey = slideDataKey;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain card_1 to card_10, each with text_card_text and
        // text_card_radio_button, because all card methods look those ids up.
        View view = inflater.inflate(R.layout.slide_test_options_2, container, false);
        // Set heading
        heading = (TextView) view.findViewById(R.id.heading);
        heading.setMovementMethod(new ScrollingMovementMethod());
        // Initialize options
        options = new ArrayList<>();
        // Fixed at ten cards. The hide loop in setupCards also counts to ten, so the two must
        // change together.
        cards = new CardView[10];
        // Set cards
        cards[0] = (CardView) view.findViewById(R.id.card_1);
        cards[1] = (CardView) view.findViewById(R.id.card_2);
        cards[2] = (CardView) view.findViewById(R.id.card_3);
        cards[3] = (CardView) view.findViewById(R.id.card_4);
        cards[4] = (CardView) view.findViewById(R.id.card_5);
        cards[5] = (CardView) view.findViewById(R.id.card_6);
        cards[6] = (CardView) view.findViewById(R.id.card_7);
        cards[7] = (CardView) view.findViewById(R.id.card_8);
        cards[8] = (CardView) view.findViewById(R.id.card_9);
        cards[9] = (CardView) view.findViewById(R.id.card_10);


        // Change font style of views in this view
        Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
        // A custom typeface is applied to every TextView only when Defaults supplies one. Tablets
        // also get their font sizes adjusted by CAUtility.
        if (typeface != null) {
            CAUtility.setFontToAllTextView(getActivity(), view, typeface);
        }

        if (CAUtility.isTablet(getActivity())) {
            CAUtility.setFontSizeToAllTextView(getActivity(), view);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                // The questionObject argument must hold a JSON string. A parse failure is only
                // printed, which leaves options empty, and setVisibility then skips card setup.
                questionObject = new JSONObject(bundle.getString("questionObject"));
                questionId = questionObject.optString("question_id");
                String question = questionObject.optString("question");
                rightAnswer = questionObject.optString("right_answer");
                String option1 = questionObject.optString("option_1");
                String option2 = questionObject.optString("option_2");
                String option3 = questionObject.optString("option_3");
                String option4 = questionObject.optString("option_4");
                String option5 = questionObject.optString("option_5");
                String option6 = questionObject.optString("option_6");
                String option7 = questionObject.optString("option_7");
                String option8 = questionObject.optString("option_8");
                String option9 = questionObject.optString("option_9");
                setHeading(question);
                // The right answer is added first, then option_1 to option_9 in order up to the
                // first empty one, so there are at most ten options. For example, if option_3 is
                // empty, the list holds three options even when option_4 is set.
                options.add(rightAnswer);
                // Options are added until the first empty one
                if (!"".equals(option1)) {
                    options.add(option1);
                    if (!"".equals(option2)) {
                        options.add(option2);
                        if (!"".equals(option3)) {
                            options.add(option3);
                            if (!"".equals(option4)) {
                                options.add(option4);
                                if (!"".equals(option5)) {
                                    options.add(option5);
                                    if (!"".equals(option6)) {
                                        options.add(option6);
                                        if (!"".equals(option7)) {
                                            options.add(option7);
                                            if (!"".equals(option8)) {
                                                options.add(option8);
                                                if (!"".equals(option9)) {
                                                    options.add(option9);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The views are not measured yet, so card sizes are zero and setupCards skips text
        // shrinking here. Fitting happens only when setupCards runs again after layout.
        setVisibility(true);

        return view;
    }

    /**
     * Implemented by the host activity. showNextQuestion receives the tapped option and question
     * id without grading. nextQuestionId receives the tapped option, the right answer and whether
     * they matched ignoring case.
     */
    public interface ResponseListener {
        void showNextQuestion(String skippedAnswer, String questionId);

        void nextQuestionId(String selectedOption, String result, boolean isCorrect);
    }

    // Card index which does not exist
    public static final int NO_CARD_SELECTED = -987654;
    // Index for text in an option
    public static final int TEXT_INDEX = 0;
    // Index for tip in the option
    public static final int TIP_OPTION_INDEX = 1;
}
