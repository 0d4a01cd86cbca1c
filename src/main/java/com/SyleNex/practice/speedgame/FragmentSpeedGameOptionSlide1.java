/*
 * Shows one speed-game question: the word's meaning as the prompt and up to four tappable option
 * cards in shuffled order. The options are the wrong answers stored in the word's details JSON
 * plus the word itself. onCreateView builds the options and tints a bulb by the word's prob, then
 * adjustTextSizes shrinks the text until the content fits the screen before showing it and
 * starting the activity's question timer. A tap, or a random pick in trial mode, goes through
 * onOptionSelected, which colors the card, locks the cards and reports the result to the host
 * activity. The fragment needs a "word" argument and a SpeedGameActivity host.
 */
package com.SyleNex.practice.speedgame;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSpeedGameOptionSlide1 extends CAFragment implements View.OnClickListener {

    /**
     * Option texts in shuffled display order; entry n is shown on card n+1 and that card carries n
     * as its tag.
     */
    private ArrayList<String> options;
    /**
     * Options in build order (wrong answers 1 to 3, then the correct word), kept unshuffled so a
     * displayed option can be mapped back to its slot in optionIds.
     */
    private ArrayList<String> originalOptions;
    private CardView optionCard1;
    private CardView optionCard2;
    private CardView optionCard3;
    private CardView optionCard4;

    private TextView optionText1;
    private TextView optionText2;
    private TextView optionText3;
    private TextView optionText4;
    private TextView questionText;
    /**
     * Number of options built, from 0 to 4; it decides which cards are shown and bounds the
     * trial-mode random pick.
     */
    private int optionCount;

    /**
     * Starting sizes in sp; adjustTextSizes lowers both by 2 per pass while the content overflows.
     */
    private int optionTextSize = 20;
    private int questionTextSize = 25;
    private WordDetails currentWord;

    /**
     * availableHeight is the screen height in pixels minus 60 dp, the limit the scroll content
     * must fit within.
     */
    private float density, availableHeight;
    private ScrollView scrollView;
    /**
     * Per-option values from the details JSON, indexed in originalOptions order.
     */
    private JSONArray optionIds;

    /**
     * Null when the host activity does not implement the interface; a selection is then shown but
     * neither locks the cards nor is reported.
     */
    private QuestionResponseListener listener;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            listener = (QuestionResponseListener) context;
        } catch (ClassCastException e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // onCreateView reads currentWord without a null check, so this argument must be set
            // before the view is created.
            currentWord = args.getParcelable("word");
        }
    }

    @Override
    public void setVisibility(boolean isVisible) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_speed_game_1, container, false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = outMetrics.density;
        float dpHeight = outMetrics.heightPixels;
        // Example: heightPixels 1920 at density 2.0 gives 1920 - 120 = 1800 px.
        availableHeight = (dpHeight - (60 * density));

        scrollView = view.findViewById(R.id.scrollView);
        questionText = view.findViewById(R.id.question);

        optionCard1 = view.findViewById(R.id.card_1);
        optionCard2 = view.findViewById(R.id.card_2);
        optionCard3 = view.findViewById(R.id.card_3);
        optionCard4 = view.findViewById(R.id.card_4);

        optionText1 = optionCard1.findViewById(R.id.text_card_text);
        optionText2 = optionCard2.findViewById(R.id.text_card_text);
        optionText3 = optionCard3.findViewById(R.id.text_card_text);
        optionText4 = optionCard4.findViewById(R.id.text_card_text);

        //Hide all cards; only the ones that get an option are shown again below
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // GONE in portrait lets the visible cards close up; INVISIBLE in landscape keeps each
            // hidden card's space in its row.
            optionCard1.setVisibility(View.GONE);
            optionCard2.setVisibility(View.GONE);
            optionCard3.setVisibility(View.GONE);
            optionCard4.setVisibility(View.GONE);
        } else {
            optionCard1.setVisibility(View.INVISIBLE);
            optionCard2.setVisibility(View.INVISIBLE);
            optionCard3.setVisibility(View.INVISIBLE);
            optionCard4.setVisibility(View.INVISIBLE);
        }

        // Tablets get 10 dp of vertical padding on every card.
        if (CAUtility.isTablet(getActivity())) {
            optionCard1.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
            optionCard2.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
            optionCard3.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
            optionCard4.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        }

        optionCard1.setOnClickListener(this);
        optionCard2.setOnClickListener(this);
        optionCard3.setOnClickListener(this);
        optionCard4.setOnClickListener(this);

        final ImageView bulbGlow = view.findViewById(R.id.bulbGlow);
        bulbGlow.setVisibility(View.GONE);
        ImageView bulb = view.findViewById(R.id.bulbImage);
        final ProgressBar progressBar = view.findViewById(R.id.bulbProgress);
        // prob is scaled to a whole percent and truncated; for example 0.55 gives 55, which falls
        // in the third band (41 to 60). Each 20-point band picks a bulb tint and a matching ring
        // drawable, and only a value above 80 shows the glow.
        int progress = (int) (currentWord.prob * 100.0);
        progressBar.setProgress(progress);
        if (progress <= 20) {
            bulb.setColorFilter(Color.parseColor("#e5534e"));
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ring_e5534e));
        } else if (progress <= 40) {
            bulb.setColorFilter(Color.parseColor("#b87c53"));
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ring_b87c53));
        } else if (progress <= 60) {
            bulb.setColorFilter(Color.parseColor("#c4a949"));
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ring_c4a949));
        } else if (progress <= 80) {
            bulb.setColorFilter(Color.parseColor("#8eb775"));
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ring_8eb775));
        } else {
            bulb.setColorFilter(Color.parseColor("#4fc9ab"));
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ring_4fc9ab));

            bulbGlow.setVisibility(View.VISIBLE);
        }
        String details = currentWord.wordDetails;
        options = new ArrayList<>();

        // Wrong answers are read in key order 1 to 3 and the correct word is appended last;
        // onOptionSelected relies on this order to index optionIds.
        try {
            JSONObject wordDetailsJSON = new JSONObject(details);
            if (wordDetailsJSON.has("worngAnswer1")) {
                options.add(wordDetailsJSON.optString("worngAnswer1"));
            }

            if (wordDetailsJSON.has("worngAnswer2")) {
                options.add(wordDetailsJSON.optString("worngAnswer2"));
            }

            if (wordDetailsJSON.has("worngAnswer3")) {
                options.add(wordDetailsJSON.optString("worngAnswer3"));
            }
            options.add(currentWord.word);

            optionIds = wordDetailsJSON.optJSONArray("optionIds");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        optionCount = options.size();
        // Copied before the shuffle so the build order survives.
        originalOptions = new ArrayList<>(options);

        Collections.shuffle(options);

        String question = currentWord.wordMeaning;
        questionText.setText(question);

        // Cards are filled only for options that exist; with fewer than 2 options no card is
        // shown.
        if (optionCount >= 2) {
            optionText1.setText(options.get(0));
            optionCard1.setVisibility(View.VISIBLE);
            // The tag is the card's position in the shuffled list; onOptionSelected maps it back
            // to the original position to index into optionIds.
            optionCard1.setTag(0);

            optionText2.setText(options.get(1));
            optionCard2.setVisibility(View.VISIBLE);
            optionCard2.setTag(1);
        }
        if (optionCount >= 3) {
            optionText3.setText(options.get(2));
            optionCard3.setVisibility(View.VISIBLE);
            optionCard3.setTag(2);
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //If the 3rd option is missing, hide the whole row.
            ((LinearLayout) optionCard3.getParent()).setVisibility(View.GONE);
        }
        if (optionCount == 4) {
            optionText4.setText(options.get(3));
            optionCard4.setVisibility(View.VISIBLE);
            optionCard4.setTag(3);
        }

        // Sizing runs after the cards are filled so the measured height includes their text.
        adjustTextSizes();

        return view;
    }

    /**
     * Applies the current sizes, then posts a check that runs after the next layout pass and
     * measures the scroll content. While the content is taller than availableHeight and the option
     * size is above 14, both sizes drop by 2 and the method calls itself again. From 20/25 this
     * allows at most three passes, ending at 14/19. Once the content fits or the floor is reached,
     * it is shown and the timer starts.
     */
    private void adjustTextSizes() {
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, questionTextSize);
        optionText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionTextSize);
        optionText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionTextSize);
        optionText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionTextSize);
        optionText4.setTextSize(TypedValue.COMPLEX_UNIT_SP, optionTextSize);

        questionText.post(new Runnable() {
            @Override
            public void run() {
                float totalHeight = scrollView.getChildAt(0).getHeight();
                if (optionTextSize > 14 && totalHeight > availableHeight) {
                    optionTextSize -= 2;
                    questionTextSize -= 2;
                    adjustTextSizes();
                } else {
                    //Make the views visible after the text size is adjusted
                    scrollView.getChildAt(0).setVisibility(View.VISIBLE);
                    // The fragment can be detached by the time the posted check runs, and
                    // getActivity would then return null, so each activity call is guarded.
                    if(!isAdded()) {
                        return;
                    }
                    ((SpeedGameActivity) getActivity()).startQuestionTimer();
                    if(!isAdded()) {
                        return;
                    }
                    //In the trial version a random option is selected automatically after 1.5 sec
                    if(((SpeedGameActivity) getActivity()).isTrialVersion()) {
                        // Posted on the main looper so the pick runs on the UI thread after 1500
                        // ms.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Random rand = new Random();
                                // n lies in 0 to optionCount - 1, so it only lands on a card that
                                // was filled; card n+1 shows options.get(n).
                                int n = rand.nextInt(FragmentSpeedGameOptionSlide1.this.optionCount);
                                // Checked again because the fragment may have been removed during
                                // the delay.
                                if(!isAdded()) {
                                    return;
                                }
                                switch (n) {
                                    case 0:
                                        onOptionSelected(FragmentSpeedGameOptionSlide1.this.optionCard1);
                                        break;
                                    case 1:
                                        onOptionSelected(FragmentSpeedGameOptionSlide1.this.optionCard2);
                                        break;
                                    case 2:
                                        onOptionSelected(FragmentSpeedGameOptionSlide1.this.optionCard3);
                                        break;
                                    case 3:
                                        onOptionSelected(FragmentSpeedGameOptionSlide1.this.optionCard4);
                                        break;
                                }
                            }
                        }, 1500);
                    }
                }
            }
        });

    }

    public void pageScrollStateChanged() {

    }

    @Override
    public void onClick(View v) {
        // All four cards share this listener, so the tapped view is always one of them.
        onOptionSelected((CardView) v);
    }

    /**
     * Judges the card by its displayed text, trimmed and compared case-insensitively with the
     * current word, so what the user saw is what gets scored. It then colors the card green or red
     * and reports the outcome.
     */
    private void onOptionSelected(CardView optionCard) {
        RadioButton radioButton = optionCard.findViewById(R.id.text_card_radio_button);
        TextView textView = optionCard.findViewById(R.id.text_card_text);

        if(!isAdded()) {
            return;
        }
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_blue));

        boolean isCorrect = false;
        String correctAnswerId = null;
        String answer = textView.getText().toString();
        if (currentWord.word.equalsIgnoreCase(answer.trim())) {
            isCorrect = true;
            optionCard.getChildAt(0).setBackgroundResource(R.color.ca_green);
            radioButton.setButtonDrawable(R.drawable.text_card_radio_button_ca_green);
        } else {
            try {
                // correctAnswerId is looked up only for a wrong pick. It stays null when optionIds
                // is absent or shorter than the option's original position.
                int pos = originalOptions.indexOf(options.get((int) optionCard.getTag()));
                if (optionIds != null && optionIds.length() > pos) {
                    correctAnswerId = optionIds.optString(pos);
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            optionCard.getChildAt(0).setBackgroundResource(R.color.ca_red);
            radioButton.setButtonDrawable(R.drawable.text_card_radio_button_ca_red);
        }
        radioButton.setChecked(true);

        if(!isAdded()) {
            return;
        }

        if (CAUtility.isTablet(getActivity())) {
            optionCard.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        }

        // Disabling all four cards and making them unclickable stops further taps from reporting
        // this question again; this happens only when a listener exists.
        if (listener != null) {
            optionCard1.setEnabled(false);
            optionCard2.setEnabled(false);
            optionCard3.setEnabled(false);
            optionCard4.setEnabled(false);

            optionCard1.setClickable(false);
            optionCard2.setClickable(false);
            optionCard3.setClickable(false);
            optionCard4.setClickable(false);

            // Reports the card text as shown, the optionIds value (null for a correct pick) and
            // the correct word.
            listener.optionClicked(isCorrect, answer, correctAnswerId, currentWord.word);
        }
    }
}
