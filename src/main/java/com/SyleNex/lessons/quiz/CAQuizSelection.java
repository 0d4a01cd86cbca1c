/*
 * Lists the testout levels from Testout.get(0) as selectable cards and starts the chosen one.
 * onResume rebuilds the cards each time the screen returns. Tapping a card stores a testout in
 * selectedTestout, highlights that card, dims the others and reveals the bottom bar. The bar's
 * cancel button clears the highlight, and its submit button passes the stored testout to
 * startTestout. That method opens the confirmation screen when no lesson in the testout's range is
 * missing, and otherwise opens the bulk downloader at the first missing lesson, finishing this
 * activity in both cases.
 */
package com.SyleNex.lessons.quiz;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * To choose the kind of testout. Further allows to choose difficulty of test.
 */
public class CAQuizSelection extends CAActivity {

    // Wireframe IDs
    private LinearLayout viewport;
    private TextView proceedButton;
    private LinearLayout bottomBar;
    private TextView cancelButton;
    private TextView submitButton;

    // Internal helpers
    private Testout selectedTestout;
    /**
     * Holds the cards in the order they were added to the viewport. It is replaced with a new list
     * on each populateLevels call.
     */
    private ArrayList<RelativeLayout> cards;

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(CAQuizSelection.this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_out_option);

        proceedButton = (TextView) findViewById(R.id.proceedButton);
        // The arrow starts grey and turns green only through its touch listener or when a testout
        // is started.
        proceedButton.setBackgroundResource(R.drawable.arrow_solid_head_right_face_ca_grey);
        viewport = (LinearLayout) findViewById(R.id.viewport);
        bottomBar = (LinearLayout) findViewById(R.id.bottombar);
        cancelButton = (TextView) findViewById(R.id.cancelDialog);
        submitButton = (TextView) findViewById(R.id.submitDialog);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        proceedButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    proceedButton.setBackgroundResource(R.drawable.arrow_solid_head_right_face_ca_green_hover);
                }
                else {
                    proceedButton.setBackgroundResource(R.drawable.arrow_solid_head_right_face_ca_green);

                }
                return false;
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cards list is built by populateLevels, which onResume calls before the
                // screen takes input.
                for (int i = 0; i < cards.size(); i++) {
                    unselectCard(cards.get(i));
                }
                bottomBar.setVisibility(View.GONE);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedTestout stays null until a card has been tapped, and in that case
                // startTestout returns without doing anything.
                startTestout(selectedTestout);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Building here rather than in onCreate refreshes the level list each time the activity
        // comes back to the foreground.
        populateLevels();
    }

    /**
     * Populates the whole viewport to show all the levels of testouts.
     */
    private void populateLevels() {
        final List<Testout> testouts;
        int fakeStartLesson = -1;
        int endLesson;
        RelativeLayout card;

        LayoutInflater inflater = getLayoutInflater();

        final String description = getString(R.string.task_fragment_level);
        int i = 0;

        // Clearing the viewport and replacing the list together keeps cards and the viewport's
        // children in step when onResume runs again.
        viewport.removeAllViews();
        cards = new ArrayList<RelativeLayout>();

        testouts = Testout.get(0);
        for (i = 0; i < testouts.size(); i++) {
            Testout testout = testouts.get(i);
            // Null entries are skipped and get no card.
            if (testout == null) {
                continue;
            }
            endLesson = testout.getEndLesson();

            if (fakeStartLesson == -1) {
                testout.getStartLesson();
            }
            fakeStartLesson = endLesson + 1;
            Typeface typeface;

            card = (RelativeLayout) inflater.inflate(
                    R.layout.text_card_choose_level_expandable,
                    viewport, false);
            // The special-language typeface is applied to the card's text views only when Defaults
            // returns one. Otherwise the layout's own fonts stay.
            typeface = Defaults.getSpecialLanguageTypeface(this);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, card, typeface);
            }
            cards.add(card);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) card.getLayoutParams();
            // Every card gets a 10 dp bottom margin, and only the first card also gets a 10 dp top
            // margin. With three cards, that gives 10 dp above the first card and 10 dp after each
            // card, with no doubled gap between them.
            layoutParams.bottomMargin = CAUtility.dpToPx(10, this);
            if (cards.size() == 1) {
                layoutParams.topMargin = CAUtility.dpToPx(10, this);
            }

            ((TextView) card.findViewById(R.id.text_card_text_title)).setText(description + " " + endLesson);

            // Declared final so the expand and collapse listeners below can change its line limit.
            final TextView descriptionView = (TextView) card.findViewById(R.id.text_card_text_description);
            descriptionView.setText(testout.getDescription());

            final ImageView expandIcon = (ImageView) card.findViewById(R.id.expandIcon);
            final ImageView collapseIcon = (ImageView) card.findViewById(R.id.collapseIcon);

            expandIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Expanding raises the line limit to 100, and collapsing drops it back to 2.
                    // INVISIBLE rather than GONE keeps the hidden icon's space, so swapping the
                    // icons does not shift the layout.
                    descriptionView.setMaxLines(100);
                    collapseIcon.setVisibility(View.VISIBLE);
                    expandIcon.setVisibility(View.INVISIBLE);
                }
            });

            collapseIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    descriptionView.setMaxLines(2);
                    collapseIcon.setVisibility(View.INVISIBLE);
                    expandIcon.setVisibility(View.VISIBLE);
                }
            });

            // The card owning the clicked view (the card or its radio icon) is selected and every
            // other card is unselected. The bottom bar is then shown.
            final RelativeLayout thisCard = card;
            View.OnClickListener cardClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i) == thisCard) {
                            selectedTestout = testouts.get(i);
                            selectCard(cards.get(i));
                        } else {
                            unselectCard(cards.get(i));
                        }
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
            };
            ((ImageView) card.findViewById(R.id.text_card_radio_button)).setOnClickListener(cardClickListener);
            // The same listener is attached to both the radio icon and the card body, so tapping
            // either one selects this card.
            card.setOnClickListener(cardClickListener);

            viewport.addView(card);
        }
        // Tablet font scaling runs once over the whole viewport after all cards are added, so it
        // reaches the text of every card.
        if (CAUtility.isTablet(getApplicationContext())) {
            CAUtility.setFontSizeToAllTextView(getApplicationContext(), viewport);
        }
    }

    private void startTestout(Testout testout) {
        if (testout == null) {
            return;
        }
        proceedButton.setBackgroundResource(R.drawable.arrow_solid_head_right_face_ca_green);
        playTapSound();
        // Lesson.get receives the course id, 0, and the testout's start and end lessons. The first
        // returned lesson that is not downloaded decides where to go. For example, if the returned
        // lessons are numbered 1 to 10 and lesson 4 is the first not downloaded,
        // TaskBulkDownloader starts with TASK_NUMBER 4.
        List<Lesson> lessons = Lesson.get(Defaults.getInstance(getApplicationContext()).courseId.intValue(), 0, testout.getStartLesson(), testout.getEndLesson());
        // A value of -1 here means no returned lesson is missing, which includes the case where
        // the list is empty.
        int firstUndownloadedLessonNumber = -1;
        for (int i = 0; i < lessons.size(); i++) {
            if (!lessons.get(i).isDownloaded()) {
                firstUndownloadedLessonNumber = lessons.get(i).getLessonNumber();
                break;
            }
        }
        if (firstUndownloadedLessonNumber == -1) {
            Intent intent = new Intent(this, CAQuizConfirmStart.class);
            intent.putExtra("quiz", testout);
            // finish runs before startActivity, but the new activity still starts, and this screen
            // is not kept on the back stack.
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            Intent intent = new Intent(this, TaskBulkDownloader.class);
            intent.putExtra("TASK_TYPE", 0);
            intent.putExtra("TASK_NUMBER", firstUndownloadedLessonNumber);
            intent.putExtra("EXTRA_TEST", testout);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    private void selectCard(RelativeLayout card) {
        card.setBackgroundResource(R.drawable.text_card_selected_2dp);
        ImageView radioButton = (ImageView) card.findViewById(R.id.text_card_radio_button);
        radioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
        // A selected card shows its radio icon at full opacity and enabled.
        radioButton.setAlpha(1.0f);
        radioButton.setEnabled(true);
    }

    private void unselectCard(RelativeLayout card) {
        card.setBackgroundResource(R.drawable.text_card_text_2dp);
        ImageView radioButton = (ImageView) card.findViewById(R.id.text_card_radio_button);
        radioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        // An unselected card's radio icon is dimmed to a quarter opacity and disabled. A disabled
        // view performs no click, so an unselected card is chosen through its body.
        radioButton.setAlpha(0.25f);
        radioButton.setEnabled(false);
    }

    private void playTapSound() {
        // A new player is created on each tap. The sound plays from the load-complete callback
        // because it cannot play until loading finishes.
        CASoundPlayer soundPlayer = new CASoundPlayer(this, 1);
        soundPlayer.setOnLoadCompleteListener(new CASoundPlayer.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(CASoundPlayer soundPlayer, int sampleId, int status) {
                soundPlayer.play(sampleId);
            }
        });
        soundPlayer.load(R.raw.tap_low, 1);
    }
}
