/*
 * Shows a screen of level cards built from the learner's completed lessons, and lets the learner
 * pick one and save it as the current day. Each onResume calls populateLevels, which gets levels
 * in descending order from buildLevelList. buildLevelList also sets selectedLevel, so the matching
 * card starts out selected. Tapping a card restyles all cards through applySelectedStyle and
 * applyUnselectedStyle and shows the bottom bar. Submit passes selectedLevel to storeCurrentDay,
 * cancel restyles every card as unselected and hides the bar, and a separate checkbox toggles the
 * ALLOW_COMPLETED_LESSON_HOMEWORK preference.
 */
package com.SyleNex.settings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class ResetCurrentDay extends CAActivity{
    public TextView proceedButton;
    public LinearLayout viewport;
    /**
     * Holds one entry per card in viewport, in the order the cards were added. Every
     * populateLevels call replaces the list, so it is null until the first onResume.
     */
    public ArrayList<RelativeLayout> levelCards;
    public ImageView levelCheckbox;
    public LinearLayout bottomBar;
    public TextView cancelDialog, submitDialog;
    /**
     * Level of the highlighted card: set first by buildLevelList, then changed by card taps, and
     * read by submit and by the checkbox toast.
     */
    public int selectedLevel;

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the closing transition uses the left-in and
        // right-out animations instead of the default ones.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_current_day);
        proceedButton = (TextView) findViewById(R.id.proceedButton);
        // The button starts grey, and the touch listener switches it to the green variants once it
        // is touched.
        proceedButton.setBackgroundResource(R.drawable.arrow_solid_head_right_face_ca_grey);
        viewport = (LinearLayout) findViewById(R.id.viewport);
        levelCheckbox = (ImageView) findViewById(R.id.level_checkbox_Image);
        // The checkbox image mirrors the stored preference, and a preference that was never set
        // counts as ticked.
        if (Preferences.get(getApplicationContext(), "ALLOW_COMPLETED_LESSON_HOMEWORK", true))
            levelCheckbox.setImageResource(R.drawable.checkbox_ticked);
        else
            levelCheckbox.setImageResource(R.drawable.checkbox_unticked);
        bottomBar = (LinearLayout) findViewById(R.id.bottombar);
        cancelDialog = (TextView) findViewById(R.id.cancelDialog);
        submitDialog = (TextView) findViewById(R.id.submitDialog);

        proceedButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move show the hover drawable, while up, cancel and any other action
                // show plain green. Returning false leaves the event unconsumed, so normal click
                // handling still runs.
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    proceedButton.setBackgroundResource(R.drawable.arrow_solid_head_right_face_ca_green_hover);
                } else {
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

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only restyles the cards and hides the bar; selectedLevel keeps its last
                // value.
                for(int i = 0; i < levelCards.size(); i++) {
                    applyUnselectedStyle(levelCards.get(i));
                }
                bottomBar.setVisibility(View.GONE);
            }
        });

        submitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written until submit is tapped, and then the picked level goes to
                // USER_CURRENTDAY.
                storeCurrentDay(selectedLevel);
            }
        });

        levelCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the preference: an unset or true value becomes false, a false value
                // becomes true, and the image is swapped to match.
                if (!Preferences.get(getApplicationContext(), "ALLOW_COMPLETED_LESSON_HOMEWORK", true)) {
                    Preferences.put(getApplicationContext(), "ALLOW_COMPLETED_LESSON_HOMEWORK", true);
                    levelCheckbox.setImageResource(R.drawable.checkbox_ticked);
                }
                else {
                    levelCheckbox.setImageResource(R.drawable.checkbox_unticked);
                    Preferences.put(getApplicationContext(), "ALLOW_COMPLETED_LESSON_HOMEWORK", false);
                }

                String toastMsg = getResources().getString(R.string.reset_homework_level_toast);
                // The string resource is a format string whose first argument receives
                // selectedLevel as text. Locale.US keeps the formatting independent of the device
                // locale.
                toastMsg = String.format(java.util.Locale.US,toastMsg, selectedLevel+"");
                Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume keeps the cards in step with tasks completed while the screen
        // was in the background.
        populateLevels();
    }

    public final void populateLevels() {
        LayoutInflater inflater = getLayoutInflater();
        String level = getString(R.string.task_fragment_level);

        // Clears the old cards first, so repeated resumes do not stack duplicate cards.
        viewport.removeAllViews();

        levelCards = new ArrayList<>();
        // buildLevelList also sets selectedLevel, so it must run before the style checks below.
        final List<Integer> levels = buildLevelList();
        for(int i = 0; i < levels.size(); i++) {
            int quiz_day = levels.get(i);

            // A value of -1 gets no card.
            if (quiz_day == -1) {
                continue;
            }

            // Inflated with viewport as the parent but not attached, so the card receives
            // LinearLayout layout params, which the cast below relies on. The card is added to
            // viewport at the end of the loop.
            RelativeLayout levelCard = (RelativeLayout) inflater.inflate(R.layout.text_card_choose_level_expandable, viewport, false);
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, levelCard, typeface);
            }

            levelCards.add(levelCard);

            // Mark the card of the initially selected level
            if (quiz_day == selectedLevel)
                applySelectedStyle(levelCard);
            else
                applyUnselectedStyle(levelCard);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) levelCard.getLayoutParams();
            params.bottomMargin = CAUtility.dpToPx(10, this);
            // Only the first card gets a top margin, so the list has 10dp above it and 10dp
            // between cards.
            if(levelCards.size() == 1) {
                params.topMargin = CAUtility.dpToPx(10, this);
            }

            TextView levelTitle =  (TextView) levelCard.findViewById(R.id.text_card_text_title);
            levelTitle.setText(level+" "+quiz_day);

             final ImageView expandIcon = (ImageView)levelCard.findViewById(R.id.expandIcon);
             final ImageView collapseIcon = (ImageView)levelCard.findViewById(R.id.collapseIcon);

            // Both icons are hidden, so these cards do not expand.
            expandIcon.setVisibility(View.GONE);
            collapseIcon.setVisibility(View.GONE);

            // One listener is shared by the card and its radio button. A tap on a card or on its
            // radio button selects that card; every other card is restyled as unselected.
            View.OnClickListener radioButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for(int i = 0; i < levelCards.size(); i++) {
                        // Matching by view identity lets a tap on either the card or its radio
                        // button find the index. For example, tapping the third card sets
                        // selectedLevel to levels.get(2) and dims every other card.
                        if(v.equals(levelCards.get(i)) || v.equals(levelCards.get(i).findViewById(R.id.text_card_radio_button))) {
                            selectedLevel = levels.get(i);
                            Log.d("ResetHWnew", "selectedLevel idiwq is " + selectedLevel);
                            applySelectedStyle(levelCards.get(i));
                        }
                        else {
                            applyUnselectedStyle(levelCards.get(i));
                        }
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
            };

            ImageView radioButton = (ImageView) levelCard.findViewById(R.id.text_card_radio_button);
            // While a card is unselected its radio button is disabled, so this listener does not
            // fire for the button; the card's own listener still does.
            radioButton.setOnClickListener(radioButtonClickListener);
            levelCard.setOnClickListener(radioButtonClickListener);


            viewport.addView(levelCard);
        }

        // Tablet text sizing runs once, after all cards exist, so it covers every card.
        if (CAUtility.isTablet(getApplicationContext()))
            CAUtility.setFontSizeToAllTextView(getApplicationContext(), viewport);
    }

    /**
     * Finds the highest lesson number among completed tasks, caps it at the course's lesson count
     * and makes that the selected level. It then adds the first level of each 25-level block below
     * the test-out level and sorts the list in descending order.
     */
    public final List<Integer> buildLevelList() {
        List<Integer> levels = new ArrayList<>();

        Defaults defaults = Defaults.getInstance(getApplicationContext());

        DatabaseInterface databaseInterface = new DatabaseInterface(getApplicationContext());
        DailyTask dailyTask = new DailyTask(getApplicationContext());
        int courseId = defaults.courseId;
        int maxLevel = Lesson.getNumberOfLessons(courseId, 0);
        JSONArray dataArray = dailyTask.getCompletedTasks();
        Log.d("ResetHWnew","dataArray is "+dataArray);
        // Starts at 0, so with no completed lessons the list holds 0 and selectedLevel is 0.
        int currentDay = 0;
        String s;
        // Only entries shaped like L-n count, so for L-12, L-30 and X-5 currentDay ends at 30. An
        // L entry with no number after the dash, or a non-numeric one, throws and is skipped by
        // the catch.
        for (int l = 0; l < dataArray.length(); l++) {
            try {
                s = dataArray.getString(l);
                String[] allValues = s.split("-");
                if (allValues[0].equals("L")) {
                    int day = Integer.parseInt(allValues[1]);
                    if (day > currentDay)
                        currentDay = day;
                }
            } catch(Throwable rae){
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(rae);
            }
        }

        Log.d("ResetHWnew", "currentDay " + currentDay +" ; "+ maxLevel);
        // Caps the level at the lesson count: with 100 lessons and currentDay 130, level 100 is
        // listed and selected.
        if(currentDay > maxLevel){
            levels.add(maxLevel);
            selectedLevel = maxLevel;
        }
        else{
            levels.add(currentDay);
            selectedLevel = currentDay;
        }

        Log.d("ResetHWnew", "After 1: "+levels);

        // Offer the first level of every 25-level block up to the test-out level
        int maxTestoutLevel = CAUtility.getMaxTestoutLevel(getApplicationContext());
        // With a test-out level of 60, k takes 0, 25 and 50, adding levels 1, 26 and 51. A
        // test-out level of 1 or less adds nothing, and contains keeps a level already added above
        // from appearing twice.
        for(int k = 0; k < maxTestoutLevel - 1; k = k + 25) {
            Log.d("ResetHWnew", "k is " + k);
            if(!levels.contains(k + 1)) {
                levels.add(k + 1);
            }
        }

        Log.d("ResetHWnew", "After 3: is "+levels);
        // Descending order puts the highest level first, so 30 plus the block starts above becomes
        // 51, 30, 26, 1.
        Collections.sort(levels, Collections.reverseOrder());

        Log.d("ResetHWnew", "selectedLevel idiwq is " + selectedLevel);

        return levels;
    }

    /**
     * A selected card gets the highlighted background and a checked radio icon that is fully
     * opaque and enabled.
     */
    public final void applySelectedStyle(RelativeLayout levelCard) {
        levelCard.setBackgroundResource(R.drawable.text_card_selected_2dp);

        ImageView radioButton = (ImageView)levelCard.findViewById(R.id.text_card_radio_button);
        radioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
        radioButton.setAlpha(1.0f);
        radioButton.setEnabled(true);


    }

    public final void applyUnselectedStyle(RelativeLayout levelCard) {
        // An unselected card gets the plain background and an unchecked radio icon that is faded
        // and disabled.
        levelCard.setBackgroundResource(R.drawable.text_card_text_2dp);
        ImageView radioButton = (ImageView)levelCard.findViewById(R.id.text_card_radio_button);
        radioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        radioButton.setAlpha(0.25f);
        radioButton.setEnabled(false);
    }

    /**
     * Writes the level to USER_CURRENTDAY, the same key ResetLevelPopup reads as its starting
     * selection.
     */
    public final void storeCurrentDay(int currentDay) {
        Log.d("LevelDynamics","REsetLev "+currentDay);
        Preferences.put(getApplicationContext(), "USER_CURRENTDAY", currentDay);
    }
}
