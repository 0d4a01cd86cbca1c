/*
 * Runs a multiple-choice slide fragment with a heading and up to four option cards. Each option
 * row holds an answer text and a tip. updateOptions stores the options and the correct text,
 * shuffles them and calls setupCards, which fills the cards, hooks up clicks and starts the
 * animations; setHeading colours the tagged parts of the heading. A card click records a 1-based
 * selection, repaints the cards and, through enableCheckButton and a zero-delay check timer, asks
 * the host activity to run the check; quizResultAvailable then paints the card right or wrong. Two
 * timers are shared state: one repeats a tada animation while nothing is selected, the other fires
 * the check, and onDestroyView cancels both.
 */
package com.SyleNex.lessons.slides.base;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Shows a heading text with its options in the form of Cards
 */

public abstract class TextOptionsSlide extends CASlide {
    /**
     * Sentinel value for selectedCard meaning no card is chosen. Real selections are 1-based card
     * numbers from 1 to 4, so this negative value cannot collide with them.
     */
    public static final int NO_CARD_SELECTED = -987654;
    /**
     * Column of an option row that holds the answer text; every row in options is read as [text,
     * tip].
     */
    public static final int TEXT_INDEX = 0;
    /**
     * Column of an option row that holds the tip for that option; an empty string means the option
     * has no tip.
     */
    public static final int TIP_OPTION_INDEX = 1;
    public ViewGroup container;
    /**
     * Holds four card views once onCreateView has run. setupCards shows only the first
     * options.length of them and sets the rest to GONE.
     */
    public RelativeLayout[] cards;
    public TextView heading;
    /**
     * Starts as an empty array so that loops over options.length do nothing until options arrive.
     */
    public String[][] options = new String[][]{};
    /**
     * 1-based number of the chosen card; subtract one to index cards or options.
     */
    public int selectedCard = NO_CARD_SELECTED;

    /**
     * Holds the text of the correct answer, not its position, so it stays valid after the options
     * array is shuffled. Comparisons against it ignore case.
     */
    public String correctOption;
    /**
     * True once the check result for the current selection is known. After a wrong answer, the
     * wobble listener sets it back to false so the learner can choose again.
     */
    public boolean resultAvailable;
    public boolean result;
    /**
     * The host activity, cast in onCreateView; every button, sound and feedback request goes
     * through it.
     */
    public CASlideMessageListener listener;
    /**
     * Repeating timer that replays the tada animation every 8000 ms while no card is selected.
     */
    public Timer timer;
    /**
     * One-shot timer that fires the check-button click; resetCheckTimer cancels it.
     */
    public Timer checkTimer;
    /**
     * Key under which enableContinueButton nests the selection data in the bundle it sends to the
     * listener.
     */
    public String slideDataKey;
    public String mslideId;
    /**
     * Holds the string "true" or "false" read from the fragment arguments; "true" makes
     * onCreateView show the slide at once.
     */
    public String calledFromQuiz;


    /**
     * @param options       options text
     * @param correctNumber correctOption number
     * @param randomize     shuffle the already loaded options
     * @param resource      resource
     */
    public final void updateOptions(String[][] options, int correctNumber, boolean randomize, int resource) {
        // Delegates to the three-argument overload with the same options, correct number and
        // randomize flag.
        updateOptions(options, correctNumber, randomize);
    }

    /**
     * @param options options text
     */
    public final void updateOptions(String[][] options, int correctNumber, boolean randomize) {
        // With randomize set and options already loaded, the stored array stays as it is and the
        // options argument is not read; only the lesson activity's shuffle is requested. Otherwise
        // a non-null options argument replaces the stored set. Example: randomize true with 3
        // options already loaded takes this branch even when a new array is passed.
        if (randomize && this.options.length > 0) {

            try {
                // The activity shuffle is requested only when the host is a CALesson with sound
                // on. Any exception from it is swallowed, and its stack trace is printed only in
                // debug mode.
                if (getActivity() instanceof CALesson && ((CALesson) getActivity()).isSoundEnabled()) {
                    //Options and tips are shuffled by the lesson activity
                    ((CALesson) getActivity()).shuffleOptionNTip();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

        } else if (options != null) {

        /*
            Correct Index Cross checking.
         */

            int correctIndex = correctNumber - 1;
            // correctNumber is 1-based. With 3 options, correctNumber 4 gives correctIndex 3,
            // which is past the last index 2, so a stack trace is printed and nothing is stored or
            // drawn.
            if (correctIndex > (options.length - 1)) {
                CAUtility.printStackTrace(new ArrayIndexOutOfBoundsException("Correct-index is larger than options size"));
                return;
            }


            // More than four options do not fit the four cards, so the set is cut to two rows.
            // Example: 6 options with correctNumber 5 gives correctIndex 4; options[1] is
            // overwritten with options[4], correctIndex becomes 1, and the copy keeps rows 0 and
            // 1.
            if (options.length > 4) {

                if (correctIndex > 1) {
                    //Keep the correct option within the first two
                    options[1] = options[correctIndex];
                    correctIndex = 1;
                }

                options = Arrays.copyOf(options, 2);
            }

            // The correct text is read before the shuffle, so it names the right answer whatever
            // order the cards end up in.
            correctOption = options[correctIndex][TEXT_INDEX];
            // this.options and options now point at the same array, so the shuffle on the next
            // line also reorders the stored options.
            this.options = options;
            CAUtility.shuffleArray(options);
            // Runs after the shuffle so the cards show the final order. setupCards returns early
            // if the views have not been created yet.
            setupCards(); //Load UI
            try {
                if (getActivity() instanceof CALesson && ((CALesson) getActivity()).isSoundEnabled()) {
                    //Options and tips are shuffled by the lesson activity
                    ((CALesson) getActivity()).shuffleOptionNTip();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return options of of this slide
     */
    public final String[][] getOptions() {
        // Returns the stored array itself, so a caller that changes its rows changes the slide's
        // options.
        return options;
    }

    /**
     * @return correct option of this slide
     */
    public final String getCorrectOption() {
        return correctOption;
    }

    /**
     * @return heading text
     */
    public final CharSequence getHeading() {
        // Needs onCreateView to have run, because the heading view is assigned there.
        return heading.getText();
    }

    /**
     * @param value heading text
     */
    public final void setHeading(CharSequence value) {
        // Tag parsing happens inside a try block. If anything in it throws, value keeps the raw
        // text and is still set on the view below.
        Log.d("NITTHI", "10: " + value);
        //check for <left> <right> tags.
        try {
            String text = value.toString();
            // Resource colours need an attached activity, so a detached fragment returns here
            // without setting the heading at all.
            if (!isAdded())
                return;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red_87_alpha));
            if (CAUtility.getTheme() == 1) {
                if (!isAdded())
                    return;
                colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red_87_alpha));
            }
            // Expects the form first<left>content</left>third<right>right</right>fourth. "<left>"
            // is 6 characters long, so content starts at startIndex + 6 and the closing tag is
            // searched for after that point. If the left tags are not both found, value passes
            // through unchanged.
            int startIndex = text.indexOf("<left>");
            int endIndex = text.indexOf("</left>", startIndex + 6);
            Log.d("NITTHI", "leftStart: " + startIndex + " ; " + endIndex);
            if (startIndex > -1 && endIndex > -1) {
                String firstPart = text.substring(0, startIndex);
                Log.d("NITTHI", "21: " + firstPart);
                String content = text.substring(startIndex + 6, endIndex);
                Log.d("NITTHI", "left is " + content);
                SpannableString cs = new SpannableString(content);
                Log.d("NITTHI", "leftSpan length is " + cs.length());
                cs.setSpan(colorSpan, 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // "</left>" and "<right>" are both 7 characters long, hence the +7 offsets.
                // Example: "A<left>B</left> C <right>D</right>E" gives firstPart "A", content "B",
                // a trimmed middle part "C" and rightEN "D".
                startIndex = endIndex + 7;
                endIndex = text.indexOf("<right>", startIndex);
                int rightStartIndex = endIndex + 7;
                int rightEndIndex = text.indexOf("</right>", endIndex + 7);
                // Both right tags must be present. If only the left tags are found, value keeps
                // its original text and the left colour span is not used.
                if (endIndex > -1 && rightEndIndex > -1) {
                    String thirdPart = text.substring(startIndex, endIndex).trim();
                    Log.d("NITTHI", "22: " + thirdPart);
                    String rightEN = text.substring(rightStartIndex, rightEndIndex);

                    SpannableString cs2 = new SpannableString(rightEN);
                    if (!isAdded())
                        return;
                    ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red_87_alpha));
                    if (CAUtility.getTheme() == 1) {
                        if (!isAdded())
                            return;
                        colorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red_87_alpha));
                    }
                    cs2.setSpan(colorSpan1, 0, cs2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // "</right>" is 8 characters long, so the remaining text starts at
                    // rightEndIndex + 8 and runs to the end; in the example above fourPart is "E".
                    startIndex = rightEndIndex + 8;
                    endIndex = text.length();
                    String fourPart = text.substring(startIndex, endIndex);
                    Log.d("NITTHI", "23: " + fourPart);
                    if (!isAdded())
                        return;
                    Defaults def = Defaults.getInstance(getActivity().getApplicationContext());
                    // The middle part counts as Arabic only for these three course ids, and only
                    // when every one of its characters lies in the Arabic Unicode blocks listed in
                    // the regex.
                    boolean arabicMiddle = (def.courseId == 29 || def.courseId == 38 || def.courseId == 44)
                            && Pattern.matches("[\u0600-\u06FF\uFB50-\uFDFF\uFE70-\uFEFF]+", thirdPart);
                    // The middle part is quoted only when at least one other part has text, and it
                    // gets a space on each side that has neighbouring text. Example: parts "A",
                    // "B", "C", "D", "E" become "A" + red "B" + " \"C\" " + red "D" + "E". For
                    // Arabic text the quotes are wrapped in left-to-right marks so they stay
                    // around the word.
                    if (thirdPart.length() > 0) {
                        if (firstPart.trim().length() > 0 || content.trim().length() > 0 || rightEN.trim().length() > 0 || fourPart.trim().length() > 0) {
                            if (arabicMiddle) {
                                thirdPart = "\u200E\"\u200E" + thirdPart + "\u200E\"\u200E";
                            } else
                                thirdPart = "\"" + thirdPart + "\"";
                        }
                        if (firstPart.trim().length() > 0 || content.trim().length() > 0) {
                            thirdPart = " " + thirdPart;
                        }
                        if (rightEN.trim().length() > 0 || fourPart.trim().length() > 0) {
                            thirdPart = thirdPart + " ";
                        }
                    }
                    Log.d("NITTHI", "beforeLeft " + firstPart + " ; " + cs + " ; " + thirdPart + " ; " + cs2 + " ; " + fourPart);
                    if (arabicMiddle) {
                        // The leading right-to-left mark sets the base direction of the joined
                        // heading when the middle part is Arabic.
                        value = TextUtils.concat("\u200F", firstPart, cs, thirdPart, cs2, fourPart);
                    } else
                        value = TextUtils.concat(firstPart, cs, thirdPart, cs2, fourPart);
                }

            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // When the transliteration is non-empty, it is appended in brackets. Example: value "ab"
        // with transliteration "xy" shows "ab(xy )", and only the span from index 2 to the end
        // takes the lighter headingColor. The heading text itself takes the theme's main colour.
        String translatedString = CAUtility.getTransLiteratedString(value + "");
        int headingColor;
        if (CAUtility.getTheme() == 1) {
            heading.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.white_alpha_87));
            headingColor = ContextCompat.getColor(getActivity(), R.color.white_alpha_54);
        } else {
            heading.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.ca_blue));
            headingColor = ContextCompat.getColor(getActivity(), R.color.ca_blue_20_lighter);
        }
        if (!TextUtils.isEmpty(translatedString)) {
            String orignalString = translatedString;
            String word = value + "(" + orignalString + " )";
            int hiLen = value.length();
            int enLen = word.length();
            Log.d("TRASNLSLSAL", "HEA LENGTH " + hiLen + ";" + enLen + ";" + value + ";" + word);

            ForegroundColorSpan fgs2 = new ForegroundColorSpan(headingColor);
            Spannable spannable = new SpannableString(word);
            spannable.setSpan(fgs2, hiLen, enLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            heading.setText(spannable);
        } else {
            heading.setText(value);
        }
        // Text size depends on screen density. Below 2.0 the heading starts at 18 and drops one
        // step for each 25 characters over 100, down to 14 beyond 175; a 160-character value gets
        // 15. The length counted is that of value, without the transliteration.
        DisplayMetrics metrics = new DisplayMetrics();
        if (!isAdded())
            return;
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (metrics.density < 2.0f) {
            heading.setTextSize(18);
            if (value.length() > 175) {
                heading.setTextSize(14);
            } else if (value.length() > 150) {
                heading.setTextSize(15);
            } else if (value.length() > 125) {
                heading.setTextSize(16);
            } else if (value.length() > 100) {
                heading.setTextSize(17);
            }

            // On low-density screens each option card text is also set to 15. The loop indexes
            // cards by option, so options must not have more rows than there are cards.
            for (int i = 0; i < options.length; i++) {
                TextView optionText = (TextView) cards[i].findViewById(R.id.text_card_text);
                optionText.setTextSize(15);
            }
        } else {
            // At density 2.0 and above the size changes only past 100 characters, stepping from 21
            // down to 14 beyond 300; shorter headings keep the size from the layout. Example: 260
            // characters gives 15.
            if (value.length() > 300) {
                heading.setTextSize(14);
            } else if (value.length() > 250) {
                heading.setTextSize(15);
            } else if (value.length() > 225) {
                heading.setTextSize(16);
            } else if (value.length() > 200) {
                heading.setTextSize(17);
            } else if (value.length() > 175) {
                heading.setTextSize(18);
            } else if (value.length() > 150) {
                heading.setTextSize(19);
            } else if (value.length() > 125) {
                heading.setTextSize(20);
            } else if (value.length() > 100) {
                heading.setTextSize(21);
            }
        }
    }

    /**
     * @param index index to get tips
     * @return Tip text at given index, null if not found
     */
    public final String getTipAtIndex(int index) {
        // Returns null when options is null or index is past the end. The index must be zero or
        // more.
        return (options != null && options.length > index) ? options[index][TIP_OPTION_INDEX] : null;
    }

    /**
     * @param index index to get option texts
     * @return text at given index, null if not found
     */
    public final String getOptionAtIndex(int index) {
        // Same bounds rule as getTipAtIndex, but reads the text column instead of the tip.
        return (options != null && options.length > index) ? options[index][TEXT_INDEX] : null;
    }

    /**
     * Animate all available cards
     */
    public void animateCards() {
        // Cards are hidden first and then bounce in one after another: the first after 100 ms, the
        // second after 200 ms, and so on. The repeating tada cycle starts 8000 ms after this call.
        long delay = 100;
        for (int i = 0; i < options.length; i++, delay += 100) {

            final RelativeLayout layout = cards[i];
            layout.setVisibility(View.INVISIBLE);
            bounceInCard(layout, delay);
        }

        scheduleCardAnimation(8000);
    }

    /**
     * Animate card with a bounce-in animation after delay
     *
     * @param layout layout to be animated
     * @param delay  delay in animation execution
     */
    public final void bounceInCard(final RelativeLayout layout, long delay) {
        // postDelayed runs the animation on the card's UI thread after delay ms. If the fragment
        // is no longer added by then, the animation is skipped and the card stays invisible.
        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAdded())
                        return;
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_in_right);
                    animation.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            try {
                                // animateCards made the card invisible; it reappears only when its
                                // bounce begins.
                                layout.setVisibility(View.VISIBLE);
                            } catch (Throwable e) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                // Resetting the animation and clearing it from the card lets the
                                // card be animated again later, for example by the tada animation.
                                animation.reset();
                                layout.clearAnimation();
                            } catch (Throwable e) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        }
                    });
                    layout.startAnimation(animation);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }, delay);
    }

    /**
     * Schedule card animation after given delay
     *
     * @param delay delay in scheduling the animation
     */
    public final void scheduleCardAnimation(final long delay) {
        // Only one tada timer runs at a time: the old timer is cancelled before the new one is
        // stored.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        final Timer newTimer = new Timer();
        timer = newTimer;
        // The task runs on the timer's own thread, first after delay ms and then every 8000 ms.
        // Card work is posted to each card's view so it runs on the UI thread, with the cards
        // staggered 100 ms apart.
        newTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (getSelectedCard() == NO_CARD_SELECTED)
                        for (int i = 0; i < getOptions().length; i++) {
                            final int cardsPosition = i;
                            cards[cardsPosition].postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        playTadaAnimation(cards[cardsPosition]);
                                    } catch (Throwable e) {
                                        if (CAUtility.isDebugModeOn) {
                                            CAUtility.printStackTrace(e);
                                        }
                                    }
                                }
                            }, i * 100);
                        }
                    else {
                        // Once a card is chosen, the timer stops itself. The field is cleared only
                        // if it still holds this timer, because a later call may already have
                        // stored a newer one.
                        newTimer.cancel();
                        if (timer == newTimer)
                            timer = null;
                    }
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }, delay, 8000);
    }

    /**
     * Start tada animation on given Layout
     *
     * @param layout layout to be animated
     */
    public final void playTadaAnimation(final RelativeLayout layout) {
        // Posting moves the work onto the view's UI thread, so it is safe from any thread.
        layout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing first stops any animation running on the card, so the new one
                    // starts from the card's resting state.
                    layout.clearAnimation();
                    if (!isAdded())
                        return;
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tada_step_20);
                    animation.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                animation.reset();
                                layout.clearAnimation();
                                // Leaves the card visible even if the animation started while the
                                // card was hidden.
                                layout.setVisibility(View.VISIBLE);
                            } catch (Throwable e) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        }
                    });
                    layout.startAnimation(animation);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });
    }

    /**
     * @param available is result available
     * @param result    result
     */
    public final void setResult(boolean available, boolean result) {
        // available says whether a check outcome exists; result is that outcome and has no meaning
        // while available is false.
        resultAvailable = available;
        this.result = result;
    }

    /**
     * Check status of result availability
     *
     * @return result availability result
     */
    public final boolean isResultAvailable() {
        return resultAvailable;
    }

    /**
     * Check the slide result
     *
     * @return result of the slide
     */
    public final boolean getResult() {
        return result;
    }

    /**
     * @return selected card's position
     */
    public final int getSelectedCard() {
        return selectedCard;
    }

    /**
     * @param cardNumber card's position to be selected
     */
    public final void setSelectedCard(int cardNumber) {
        selectedCard = cardNumber;
    }

    @Override
    public void onBannerHideAnimationEnded() {


        Log.d("QuizRevamp", "textOPtionSLide 1");

        // With nothing selected, the super call is skipped as well, so the banner end is not
        // passed on.
        if (getSelectedCard() == NO_CARD_SELECTED)
            return;

        super.onBannerHideAnimationEnded();

        if (!getResult()) {
            Log.d("QuizRevamp", "textOPtionSLide 2");
            //Shake animation if answer is wrong
            try {
                if (!isAdded())
                    return;
                // A wrong answer makes the selected card wobble. WrongAnswerAnimationListener
                // marks the card wrong while it shakes and afterwards clears the selection for
                // another try.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.wobble);
                animation.setAnimationListener(new WrongAnswerAnimationListener());


                // getSelectedCard is 1-based, hence the -1 to reach the card view.
                cards[getSelectedCard() - 1].startAnimation(animation);


            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        } else {
            Log.d("QuizRevamp", "textOPtionSLide 3");
            //Allow continue if answer is correct
            listener.allowContinue();

        }

    }


    /**
     * Mark quiz result available as right/wrong according to result
     *
     * @param result card selection result
     */
    @Override
    public void quizResultAvailable(boolean result) {

        // Does nothing when no card is chosen. Otherwise the pending check click is cancelled
        // first so it cannot fire after the result is known.
        if (getSelectedCard() == NO_CARD_SELECTED)
            return;
        resetCheckTimer();
        setResult(true, result);
        // With the result now marked available, selectCard paints the card green for a right
        // answer and red for a wrong one.
        selectCard(getSelectedCard(), isResultAvailable());
        if (getResult()) {
            // A right answer enables the continue button and shows the tick image on the chosen
            // card.
            enableContinueButton();
            ((ImageView) cards[getSelectedCard() - 1].findViewById(R.id.rightImage)).setVisibility(View.VISIBLE);


            if (!isAdded())
                return;
            // The chosen option is spoken unless the stored "IS_TTS_SOUND_ON" preference is false;
            // a missing preference counts as on.
            if (Preferences.get(getActivity(), "IS_TTS_SOUND_ON", true)) {
                speakLearningWord(getSelectedCard());
            }
        } else {
            // A wrong answer only disables the check button here; the cards are reset by the
            // wobble listener started in onBannerHideAnimationEnded.
            disableCheckButton();
        }
    }

    /**
     * stop the check timer
     */
    public final void resetCheckTimer() {
        // Does nothing when no check timer is pending.
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }

    }

    /**
     * @param cardNumber cardNumber
     * @param result     selection
     */
    public final void selectCard(int cardNumber, boolean result) { //background images change

        // cardNumber is 1-based and is turned into an index below. The result parameter only says
        // whether the check outcome is known; the colours come from the result field. Example:
        // parameter false gives the neutral selected background, while parameter true with the
        // field true gives the correct background and a green radio button.
        int cardSelectedDrawable = R.drawable.text_card_selected;
        if (CAUtility.getTheme() == 1) {
            cardSelectedDrawable = R.drawable.text_card_selected_theme1;
        }

        cardNumber--;

        RadioButton radioButton = (RadioButton) cards[cardNumber].findViewById(R.id.text_card_radio_button);
        TextView text = (TextView) cards[cardNumber].findViewById(R.id.text_card_text);
        if (!isAdded())
            return;
        text.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        //Set buttonDrawable only if result already available
        if (result) {
            int radioButtonBackground;
            if (this.result) {
                radioButtonBackground = R.drawable.text_card_radio_button_ca_green;
                cardSelectedDrawable = R.drawable.text_card_selected_correct;
            } else {
                radioButtonBackground = R.drawable.text_card_radio_button_ca_red;
                cardSelectedDrawable = R.drawable.text_card_selected_incorrect;
            }
            radioButton.setButtonDrawable(radioButtonBackground);
        }

        // Runs for every selection, so the radio button is checked whether or not the outcome is
        // known yet.
        radioButton.setChecked(true);
        cards[cardNumber].setBackgroundResource(cardSelectedDrawable);

        if (!isAdded())
            return;
        // On tablets all four cards get 10 dp of vertical padding, converted to pixels with the
        // device density (20 px at density 2). Hidden cards get the padding too.
        if (CAUtility.isTablet(getActivity())) {
            cards[0].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
            cards[1].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
            cards[2].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
            cards[3].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
        }
    }

    /**
     * Unselect all cards
     */
    public final void unselectAllCards() {

        // Only the shown cards are reset, each to the theme's plain background, grey ring and text
        // colour.
        for (int i = 0; i < options.length; i++) {

            RadioButton radioButton = (RadioButton) cards[i].findViewById(R.id.text_card_radio_button);
            radioButton.setChecked(false);

            TextView text = (TextView) cards[i].findViewById(R.id.text_card_text);

            if (CAUtility.getTheme() == 1) {
                cards[i].setBackgroundResource(R.drawable.text_card_theme1);
                radioButton.setButtonDrawable(R.drawable.ring_grey_c);

                if (!isAdded())
                    return;
                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_alpha_87));
            } else {
                cards[i].setBackgroundResource(R.drawable.text_card);
                radioButton.setButtonDrawable(R.drawable.ring_grey_9);

                if (!isAdded())
                    return;
                text.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
            }
        }

        if (!isAdded())
            return;
        if (CAUtility.isTablet(getActivity())) {
            cards[0].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
            cards[1].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
            cards[2].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
            cards[3].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
        }
    }

    /**
     * @param timeout check timer timeout
     */
    public final void setCheckTimer(long timeout) {

        // Cancels any earlier pending check first, so only the latest request can fire.
        resetCheckTimer();
        Log.d("QuizRevamp", "503");
        checkTimer = new Timer();
        // After timeout ms the timer thread posts to the heading view, so the simulated
        // check-button click reaches the listener on the UI thread. Errors there are printed only
        // in debug mode.
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                heading.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("QuizRevamp", "504");

                            listener.callOnClick("CALL_ON_CLICK_CHECK_BUTTON");
                        } catch (Throwable e) {
                            Log.d("QuizRevamp", "505");

                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(e);
                            }
                        }
                    }
                });
            }
        }, timeout);
    }

    @Override
    public void onAttach(Context attached) {
        // Reads the arguments here so calledFromQuiz is set before onCreateView uses it. Without
        // arguments it stays null, which does not equal "true".
        super.onAttach(attached);

        if (getArguments() != null) {
            calledFromQuiz = getArguments().getString("CalledFromQuiz", "false");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The layout must contain the heading view and the four card ids looked up below.
        container = (ViewGroup) inflater.inflate(R.layout.slide_type_05, parent, false);
        Log.d("NativeTextOPtion", "2");

        try {
            if (!isAdded())
                return container;
            // The activity must implement CASlideMessageListener; if the cast fails, the exception
            // is rethrown with a message naming the activity.
            listener = (CASlideMessageListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement CASlideMessageListener.");
        }


        heading = (TextView) container.findViewById(R.id.heading);

        cards = new RelativeLayout[4];
        cards[0] = (RelativeLayout) container.findViewById(R.id.card_1);
        cards[1] = (RelativeLayout) container.findViewById(R.id.card_2);
        cards[2] = (RelativeLayout) container.findViewById(R.id.card_3);
        cards[3] = (RelativeLayout) container.findViewById(R.id.card_4);


        // The theme-1 background is applied only when the slide has not been visited yet; a
        // visited slide gets the default card background.
        if (CAUtility.getTheme() == 1 && !listener.isCurrentSlideVisited()) {

            cards[0].setBackgroundResource(R.drawable.text_card_theme1);
            cards[1].setBackgroundResource(R.drawable.text_card_theme1);
            cards[2].setBackgroundResource(R.drawable.text_card_theme1);
            cards[3].setBackgroundResource(R.drawable.text_card_theme1);
            Log.d("NativeTextOPtion", "3");

        } else {

            cards[0].setBackgroundResource(R.drawable.text_card);
            cards[1].setBackgroundResource(R.drawable.text_card);
            cards[2].setBackgroundResource(R.drawable.text_card);
            cards[3].setBackgroundResource(R.drawable.text_card);
            Log.d("NativeTextOPtion", "4");

        }


        if (!isAdded())
            return container;
        if (CAUtility.isTablet(getActivity())) {
            cards[0].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
            cards[1].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
            cards[2].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
            cards[3].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
        }

        // Saved state is restored before setVisibility, so a recreated slide can rebuild its cards
        // and selection from the bundle.
        if (savedInstanceState != null)
            onRestoreSavedState(savedInstanceState);
        if (!isAdded())
            return container;
        // A language-specific typeface, when one exists, is applied to every text view in the
        // layout.
        Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
        if (typeface != null) {
            CAUtility.setFontToAllTextView(getActivity(), container, typeface);
        }

        Log.d("QuizRevamp", "tetxOPtionSlide onCreateView");

        Log.d("ViewPagerToFrag", "TextOPtIOnSlide CalledFromQuiz is " + calledFromQuiz);
        // When opened from a quiz, the slide makes itself visible at once instead of waiting for
        // the host to do so.
        if ("true".equals(calledFromQuiz)) {
            Log.d("ViewPagerToFrag", "TextOPtIOnSlide if");
            setVisibility(true);
        }

        return container;
    }

    /**
     * Stop all timers when the view is destroyed
     */
    @Override
    public void onDestroyView() {
        // Both timers are cancelled so no scheduled task touches the views after they are gone.
        super.onDestroyView();
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            resetCheckTimer();
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Save state of this fragment
     *
     * @param outState output Bundle to save the state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onRestoreSavedState. slideDataKey and
        // calledFromQuiz are not saved.
        outState.putSerializable("mOptions", options);
        outState.putString("mAnswer", correctOption);
        outState.putBoolean("mResultAvailable", resultAvailable);
        outState.putBoolean("mResult", result);
        outState.putInt("mSelectedCard", selectedCard);
        outState.putString("slideId", mslideId);
    }

    /**
     * Restore state of fragment
     *
     * @param state Bundle to restore the state
     */
    public void onRestoreSavedState(Bundle state) {

        // Nothing is restored unless the bundle holds the options as a String[][]; when it does,
        // every saved field is read back together.
        if (state.containsKey("mOptions") && state.get("mOptions") instanceof String[][]) {
            options = (String[][]) state.getSerializable("mOptions");
            correctOption = state.getString("mAnswer");
            result = state.getBoolean("mResult");
            resultAvailable = state.getBoolean("mResultAvailable");
            selectedCard = state.getInt("mSelectedCard");
            mslideId = state.getString("slideId");
        }
    }

    /**
     * Restart the card animation when swiped out
     */
    @Override
    public void onSwipeOut() {
        // A zero delay starts the tada cycle at once, and it repeats every 8000 ms until a card is
        // chosen.
        super.onSwipeOut();
        scheduleCardAnimation(0);
    }

    /**
     * @param sound sound to be played
     */
    public final void playSound(String sound) {
        // Passes the sound name straight to the host activity.
        listener.playSound(sound);
    }

    /**
     * Check and load available options/tips to UI.
     */
    public final void setupCards() {

        // Returns without doing anything when the card views do not exist yet, which is the case
        // when options arrive before onCreateView.
        if (cards[0] == null)
            return;

        TextView text = (TextView) cards[0].findViewById(R.id.text_card_text);

        int i = 0;
        for (; i < options.length; i++) {

            TextView optionText = (TextView) cards[i].findViewById(R.id.text_card_text);
            // Each card shows its option text, followed by the transliteration in brackets when
            // one exists, for example "ab(xy )".
            String txt = options[i][0];

            String orignalString = CAUtility.getTransLiteratedString(txt + "");
            String word = "";
            if (!TextUtils.isEmpty(orignalString)) {
                String EN = orignalString;
                word = txt + "(" + EN + " )";
            } else {
                word = txt;
            }
            optionText.setText(word);

            // The lighter colour is used only for the bracketed transliteration; the option text
            // itself takes the theme's main colour.
            int textColor = ContextCompat.getColor(getActivity(), R.color.ca_blue_20_lighter);
            if (CAUtility.getTheme() == 1) {
                if (!isAdded())
                    return;
                optionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_alpha_87));
                textColor = ContextCompat.getColor(getActivity(), R.color.white_alpha_54);
                cards[i].setBackgroundResource(R.drawable.text_card_theme1);
            } else {
                if (!isAdded())
                    return;
                optionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                textColor = ContextCompat.getColor(getActivity(), R.color.ca_blue_20_lighter);
            }

            // The span runs from the end of the option text to the end of the shown string, so
            // only the bracketed part takes the lighter colour.
            if (!TextUtils.isEmpty(orignalString)) {
                int enLen = txt.length();
                int hiLen1 = word.length();
                Log.d("TRASNLSLSAL", "LENGTH " + enLen + ";" + hiLen1 + ";" + txt + ";" + orignalString);

                ForegroundColorSpan fgs2 = new ForegroundColorSpan(textColor);
                Spannable spannable = new SpannableString(word);
                spannable.setSpan(fgs2, enLen, hiLen1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                optionText.setText(spannable);
            }

            // Captured as a 1-based card number for the click handler below.
            final int cardNumber = i + 1;

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before a result exists, tapping the already selected card triggers the check
                    // through the listener, and tapping any other card selects it.
                    if (!isResultAvailable()) {
                        //Clicking the already selected card triggers the check
                        if (getSelectedCard() == cardNumber) {
                            listener.callOnClick("CALL_ON_CLICK_CHECK_BUTTON");
                        } else {
                            onCardClicked(cardNumber);
                        }
                    } else if (listener.isCurrentSlideVisited()) {
                        // After a result, on a visited slide, a tap shows feedback for that card.
                        // If the card has a tip, the tip goes in the option slot when the card's
                        // text equals the correct text, and in the tip slot otherwise; with no
                        // tip, both slots are null.
                        String optionText = null;
                        String correctOption = getCorrectOption();
                        String tipAtIndex = getTipAtIndex(cardNumber - 1);
                        if (!tipAtIndex.equalsIgnoreCase("")) {
                            boolean selectedOptionCorrect = getOptionAtIndex(cardNumber - 1).equalsIgnoreCase(getCorrectOption());
                            optionText = selectedOptionCorrect ? tipAtIndex : null;
                            tipAtIndex = selectedOptionCorrect ? null : tipAtIndex;
                        } else {
                            tipAtIndex = null;
                        }
                        listener.showTipFeedback(getOptionAtIndex(cardNumber - 1), correctOption, optionText, tipAtIndex);
                    }
                }
            };

            cards[i].setOnClickListener(onClickListener);

            RadioButton radioButton = (RadioButton) cards[i].findViewById(R.id.text_card_radio_button);
            // The radio button gets the same handler, so tapping it behaves like tapping the card.
            radioButton.setOnClickListener(onClickListener);
            if (CAUtility.getTheme() == 1) {
                radioButton.setButtonDrawable(R.drawable.ring_grey_c);
            } else {
                radioButton.setButtonDrawable(R.drawable.ring_grey_9);

            }
        }

        // After the loop, i equals the number of options. Example: with 2 options, cards 3 and 4
        // are hidden, and in landscape the parent view of the third card is hidden as well.
        if (i < 4) {
            if (isOrientationLandscape() && i <= 2) {
                ((View) cards[2].getParent()).setVisibility(View.GONE);
            }
            for (; i < 4; i++) {
                cards[i].setVisibility(View.GONE);
            }
        }

        // When a result is already known, every card is dimmed to half opacity and the chosen one
        // to 0.8, and no animation runs.
        if (isResultAvailable()) {
            for (int j = 0; j < cards.length; j++) {
                cards[j].setAlpha(0.5f);
                if (j == getSelectedCard() - 1)
                    cards[j].setAlpha(0.8f);
            }
        } else {
            if (!isAdded())
                return;
            // Otherwise the cards bounce in, but only when the device allows animation.
            if (DeviceUtility.canAnimate(getActivity())) {
                animateCards();
            }
        }
    }

    /**
     * Change UI if selected card is wrong
     */
    public class WrongAnswerAnimationListener extends CAAnimationListener {
        /**
         * While the wobble runs, the selected card is painted wrong, its text is struck through
         * and the wrong image is shown.
         */
        @Override
        public void onAnimationStart(Animation animation) {
            super.onAnimationStart(animation);
            try {
                // resultAvailable is still true at this point, so selectCard uses the red
                // drawables.
                selectCard(getSelectedCard(), isResultAvailable());

                RelativeLayout card = cards[getSelectedCard() - 1];
                TextView textView = (TextView) card.findViewById(R.id.text_card_text);
                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                ((ImageView) card.findViewById(R.id.wrongImage)).setVisibility(View.VISIBLE);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            try {
                // Undoes the marks set in onAnimationStart and returns the slide to its unanswered
                // state.
                animation.setAnimationListener(null);
                animation.reset();

                RelativeLayout card = cards[getSelectedCard() - 1];
                card.clearAnimation();

                TextView textView = (TextView) card.findViewById(R.id.text_card_text);
                textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                ((ImageView) card.findViewById(R.id.wrongImage)).setVisibility(View.GONE);

                // Clearing the result flag and the selection lets the next tap select a card
                // instead of showing tip feedback.
                resultAvailable = false;
                setSelectedCard(NO_CARD_SELECTED);

                // Every shown card goes back to the theme's unselected look: background, grey
                // ring, unchecked radio button and text colour.
                for (int j = 0; j < getOptions().length; j++) {
                    RadioButton radioButton = (RadioButton) cards[j].findViewById(R.id.text_card_radio_button);
                    radioButton.setButtonDrawable(R.drawable.text_card_radio_button_ca_yellow_hover);
                    radioButton.setChecked(false);
                    TextView text = (TextView) cards[j].findViewById(R.id.text_card_text);

                    if (CAUtility.getTheme() == 1) {
                        cards[j].setBackgroundResource(R.drawable.text_card_theme1);
                        radioButton.setButtonDrawable(R.drawable.ring_grey_c);

                        if (!isAdded())
                            return;
                        text.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_alpha_87));
                    } else {
                        cards[j].setBackgroundResource(R.drawable.text_card);
                        radioButton.setButtonDrawable(R.drawable.ring_grey_9);

                        if (!isAdded())
                            return;
                        text.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));
                    }
                }

                if (!isAdded())
                    return;
                if (CAUtility.isTablet(getActivity())) {
                    cards[0].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
                    cards[1].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
                    cards[2].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
                    cards[3].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
                }
                if (!isAdded())
                    return;
                // Restarts the tada cycle 8000 ms from now, because its timer stopped itself when
                // the card was chosen.
                if (DeviceUtility.canAnimate(getActivity())) {
                    scheduleCardAnimation(8000);
                }
                // The listener is told it may continue only after the cards are reset.
                listener.allowContinue();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

    }

    /**
     * @param card position
     */
    public void onCardClicked(int card) {
        Log.d("QuizRevamp", "201");
        // The selection is stored before unselectAllCards, so selectCard below paints the newly
        // chosen card.
        setSelectedCard(card);
        unselectAllCards();
        Log.d("QuizRevamp", "202");
        selectCard(getSelectedCard(), isResultAvailable());

        // When no result exists yet, enableCheckButton also schedules the check at once through a
        // zero-delay check timer.
        if (!isResultAvailable()) {
            Log.d("QuizRevamp", "203");
            enableCheckButton();
        } else if (getResult()) {
            Log.d("QuizRevamp", "204");
            enableContinueButton();
        } else {
            Log.d("QuizRevamp", "205");
            disableCheckButton();
        }

        if (!isAdded())
            return;
        if (CAUtility.isTablet(getActivity())) {
            cards[0].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
            cards[1].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
            cards[2].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
            cards[3].setPadding(0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())), 0, (int) (10 * CAUtility.getDensity(CAApplication.getApplication())));
        }
    }

    /**
     * Play this text using TTS sound
     *
     * @param utteranceProgressListener after speak callback
     */
    public final void speakLearningWord(int cardIndex, UtteranceProgressListener utteranceProgressListener) {
        // cardIndex is 1-based, numbered the same way as selectedCard.
        listener.speakLearningLanguageWord(options[cardIndex - 1][TEXT_INDEX], utteranceProgressListener);
    }

    /**
     * Play this text using TTS sound
     */
    public final void speakLearningWord(int cardIndex) {
        // Speaks the text of the card at the 1-based cardIndex.
        listener.speakLearningLanguageWord(options[cardIndex - 1][TEXT_INDEX]);
    }

    /**
     * @param text text to be spoken using TTS, using learning language
     */
    public final void speakLearningLanguageText(String text, boolean speakSlow) {
        // Forwards the text and the slow-speech flag to the host activity.
        listener.speakLearningLanguageWord(text, speakSlow);
    }

    /**
     * @param text text to be spoken using TTS, using learning language
     */
    public final void speakLearningLanguageText(String text) {
        listener.speakLearningLanguageWord(text);
    }

    /**
     * @param text                    text to be spoken using TTS
     * @param utteranceProgressListener required listener call after TTS execution
     */
    public final void speakLearningLanguageText(String text, UtteranceProgressListener utteranceProgressListener) {
        // Forwards the text and the progress listener to the host activity.
        listener.speakLearningLanguageWord(text, utteranceProgressListener);
    }

    /**
     * @param text                    text to be spoken using TTS,  using learning language
     * @param utteranceProgressListener required listener call after TTS execution
     * @param isSlowLanguage          is slow language
     */
    public final void speakLearningLanguageText(String text, UtteranceProgressListener utteranceProgressListener, boolean isSlowLanguage) {
        listener.speakLearningLanguageWord(text, utteranceProgressListener, isSlowLanguage);
    }

    /**
     * @param value whether the slide is visible
     */
    @Override
    public void setVisibility(boolean value) {

        // The super call runs first; the log lines that follow only list the options.
        super.setVisibility(value);
        Log.d("NativeTextOPtion", "6: " + options.length);
        for (int i = 0; i < options.length; i++) {
            Log.d("NativeTextOPtion", "7: " + options[i].toString());
        }
        if (value) {

            // When the slide becomes visible with options loaded, the cards are rebuilt and any
            // stored selection is painted again with the matching button state; this is how a
            // restored slide gets its look back.
            if (options.length > 0) {
                setupCards();
                if (getSelectedCard() != NO_CARD_SELECTED) {
                    setSelectedCard(getSelectedCard());
                    unselectAllCards();
                    selectCard(getSelectedCard(), isResultAvailable());
                    if (!isResultAvailable()) {
                        enableCheckButton();
                    } else if (getResult()) {
                        enableContinueButton();
                        ((ImageView) cards[getSelectedCard() - 1].findViewById(R.id.rightImage)).setVisibility(View.VISIBLE);
                    } else {
                        disableCheckButton();
                    }
                }
            }

            // send animator message/event
            slideIsVisible();
            if (!isAdded())
                return;
            // On tablets the text views receive sizes from CAUtility after the subclass hook has
            // run.
            if (CAUtility.isTablet(getActivity())) {
                if (!isAdded())
                    return;
                CAUtility.setFontSizeToAllTextView(getActivity(), container);
            }
        }
    }

    /**
     * Enable the Continue Button with the data of the selected card
     */
    public void enableContinueButton() {
        Log.d("QuizRevamp", "201");
        Bundle data = new Bundle();
        // The bundle carries the 0-based index. Example: selectedCard 3 is sent as selectedIndex 2
        // together with the text of options[2].
        int selectedCard = getSelectedCard() - 1;
        data.putInt("selectedIndex", selectedCard);
        data.putString("selectedOption", options[selectedCard][TEXT_INDEX]);
        data.putString("correctOption", getCorrectOption());
        data.putBoolean("cleared", getResult());

        Bundle extraInfo = new Bundle();
        // The data is nested under the slide data key, so the listener receives it grouped per
        // slide.
        extraInfo.putBundle(getSlideDataKey(), data);
        enableContinueButton(extraInfo);
    }

    /**
     * @param mutableBundle data of the selected card
     */
    public final void enableContinueButton(Bundle mutableBundle) {
        listener.enableContinueButton(mutableBundle);
    }

    /**
     * @return key to be used in slide data Bundle
     */
    public final String getSlideDataKey() {

        return slideDataKey;
    }

    /**
     * @param key key to be used in SlideData bundle.
     */
    public final void setSlideDataKey(String key) {
        slideDataKey = key;
    }

    /**
     * Hook for subclasses, called from setVisibility(true) after the cards have been set up.
     */
    public abstract void slideIsVisible();

    /**
     * Disable check button
     */
    public final void disableCheckButton() {
        listener.disableCheckButton();
    }

    /**
     * Enable the Check Button
     */
    public void enableCheckButton() {


        // A card must be selected; the 1-based selection picks the row whose text and tip are
        // sent.
        String selectedOption = options[getSelectedCard() - 1][TEXT_INDEX];
        String userTip = options[getSelectedCard() - 1][TIP_OPTION_INDEX];
        Bundle data = new Bundle();
        Log.d("QuizRevamp", "310");
        int selectedCard = getSelectedCard() - 1;
        data.putInt("selectedIndex", selectedCard);
        data.putString("selectedOption", selectedOption);
        data.putString("correctOption", getCorrectOption());
        // slide_id is added only when a slide id has been set.
        if (mslideId != null) {
            data.putString("slide_id", mslideId);
        }

        // A non-empty tip is sent as tipCorrect when the chosen text equals the correct text
        // ignoring case, and as tipIncorrect otherwise. An empty tip sends neither key.
        if (!userTip.equalsIgnoreCase("")) {
            if (selectedOption.equalsIgnoreCase(getCorrectOption())) {
                data.putString("tipCorrect", userTip);
            } else {
                data.putString("tipIncorrect", userTip);
            }
        }

        Log.d("QuizRevamp", "311");

        enableCheckButton(data);
    }

    /**
     * Enable Check button with the given data
     *
     * @param mutableBundle data of the selected option
     */
    public final void enableCheckButton(Bundle mutableBundle) {
        Log.d("QuizRevamp", "501");
        // After the check button is enabled, a zero-delay check timer posts the check click at
        // once, and then the tip button is disabled.
        listener.enableCheckButton(mutableBundle, true);
        Log.d("QuizRevamp", "502");

        setCheckTimer(0);
        listener.disableTipButton();
    }
}
