/*
 * Lets the user pick the app's interface language from two rows: English and a second language
 * derived from the current course. The choice is saved under PREFERED_APP_LANGUAGE. onCreate fills
 * in the second row of languages before building LanguageAdapter, which both draws the rows and
 * tracks the tapped row. Continue saves the code and sets continuing to lock out back and repeat
 * presses. It then shows the loading indicator and, on a worker thread, reloads defaults, the
 * database and the support chat texts and clears the stored current day before finishing.
 */
package com.SyleNex.settings.course;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatMessageList;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

public class CAAppLanguageSelection extends CAActivity {

    public ListView         listCourses;
    public TextView         chooseText;
    public TextView         continueButton;
    public LanguageAdapter  adapter;
    public RelativeLayout   indicatorView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Set once continue starts and never cleared here, so back and further continue presses are
     * ignored until the activity finishes.
     */
    public boolean          continuing;

    // Second entry is filled in from the current course in onCreate
    public String[][] languages = new String[][]{
            {"English", "en"},
            null,
    };

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while continuing is true, so the screen stays until the worker thread
        // calls finish.
        if (!continuing) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    public void onContinueButtonClick(View view) {
        if (continuing) {
            return;
        }
        // If no row was tapped, getSelectedLanguageCode returns null and the stored preference is
        // written back unchanged; e.g. a saved "en" with no tap stores "en" again.
        String preferredLanguage = adapter.getPreferredLanguage();
        String languageCode = adapter.getSelectedLanguageCode();
        Preferences.put(this, "PREFERED_APP_LANGUAGE", languageCode != null ? languageCode : preferredLanguage);
        continuing = true;
        indicatorView.setVisibility(View.VISIBLE);
        // Posting runs setRefreshing on the UI thread after the messages already queued for the
        // layout.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                SwipeRefreshLayout pullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
                pullToRefreshLayout.setRefreshing(true);
            }
        });
        // The reset work touches defaults, the database and preferences, so it runs off the UI
        // thread; finish is called from that thread once resetCourseState returns.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                resetCourseState();
                finish();
            }
        });
        thread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_language_selection);

        listCourses = (ListView) findViewById(R.id.list_courses);
        indicatorView = (RelativeLayout) findViewById(R.id.indicatorView);
        chooseText = (TextView) findViewById(R.id.Choose);

        chooseText.setText("Choose a language");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);

        // Course id 38 gets a fixed second language; any other id is looked up by id in
        // CAAvailableCourses.COURSES, and the first match wins.
        Integer courseId = Preferences.get(this, "COURSE_ID", 19);
        String secondLanguage = null;
        String secondLanguageCode = null;
        if (courseId == 38) {
            secondLanguage = "Shahmukhi";
            secondLanguageCode = "pa-PK";
        } else {
            for (int i = 0; i < CAAvailableCourses.COURSES.length; i++) {
                if (courseId == CAAvailableCourses.COURSES[i][CAAvailableCourses.INDEX_COURSE_ID]) {
                    secondLanguage = (String) CAAvailableCourses.COURSES[i][CAAvailableCourses.INDEX_FROM_LANGUAGE];
                    secondLanguageCode = (String) CAAvailableCourses.COURSES[i][CAAvailableCourses.INDEX_LOCALE];
                    break;
                }
            }
        }

        // Fallback when the lookup finds nothing; e.g. an id absent from COURSES leaves the code
        // null and yields Hindi with code "hi".
        if (secondLanguageCode == null) {
            secondLanguage = "Hindi";
            secondLanguageCode = "hi";
        }

        // Must be set before the adapter is built, because getView and onItemClick read both rows
        // and would hit the null entry otherwise.
        languages[1] = new String[]{secondLanguage, secondLanguageCode};
        adapter = new LanguageAdapter();
        listCourses.setAdapter(adapter);
        // The adapter is also the click listener, so the selection state lives in one object.
        listCourses.setOnItemClickListener(adapter);

        continueButton = (TextView) findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueButtonClick(v);
            }
        });

        View backIcon = findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View cancelBottomBar = findViewById(R.id.cancelDialog);
        cancelBottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Once the layout has run its queued work, starts the spinner and hides the indicator
        // overlay.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                SwipeRefreshLayout pullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
                pullToRefreshLayout.setRefreshing(true);
                indicatorView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called on the worker thread from onContinueButtonClick after the new language has been
     * written, so these reloads happen after that preference write.
     */
    public final void resetCourseState() {
        Defaults.initInstance(getApplicationContext());
        DatabaseInterface databaseInterface = new DatabaseInterface(getApplicationContext());
        databaseInterface.reloadDatabaseHandler();

        // Reset the welcome note of the support chat for the selected language
        Resources resources = getResources();
        CAChatMessageList messages = new CAChatMessageList(this);
        // Only the first two messages are rewritten: index 0 gets the question and index 1 the
        // answer. The loop breaks at index 2, and with fewer than two messages only those present
        // change.
        for (int i = 0; i < messages.size(); i++) {
            CAChatMessage chatMessage = messages.getMessage(i);
            if (i == 0) {
                chatMessage.setMessage(resources.getString(R.string.default_support_chat_question));
                messages.updateMessages(chatMessage);
            } else if (i == 1) {
                chatMessage.setMessage(resources.getString(R.string.default_support_chat_answer));
                messages.updateMessages(chatMessage);
            } else {
                break;
            }
        }


        // Reset the current day information.
        Preferences.remove(getApplicationContext(), "USER_CURRENTDAY_B2B");
        // Both current-day keys are cleared before DailyTask.getCurrentDay is called, so that call
        // runs with neither stored.
        Preferences.remove(getApplicationContext(), "USER_CURRENTDAY");
        DailyTask dailyTask = new DailyTask(getApplicationContext());
        dailyTask.getCurrentDay();
    }

    /**
     * Renders the languages rows with a radio icon and records the tapped row. selectedPosition -1
     * means nothing has been tapped yet; in that state the row whose code matches
     * preferredLanguage is shown as checked.
     */
    public class LanguageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public int selectedPosition = -1;
        public String preferredLanguage;

        public LanguageAdapter() {
            // Falls back to row 0's English code when no preference has been stored.
            preferredLanguage = Preferences.get(CAAppLanguageSelection.this, "PREFERED_APP_LANGUAGE", languages[0][1]);
        }

        @Override
        public int getCount() {
            return languages.length;
        }

        @Override
        public String getItem(int position) {
            return languages[position][0];
        }

        public String getLanguageCode(int position) {
            return languages[position][1];
        }

        public String getPreferredLanguage() {
            return preferredLanguage;
        }

        /**
         * Null signals that no row was tapped, which lets the caller fall back to
         * preferredLanguage.
         */
        public String getSelectedLanguageCode() {
            if (selectedPosition == -1) {
                return null;
            }
            return languages[selectedPosition][1];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout convertViewTmp;
            if (convertView == null) {
                convertViewTmp = (RelativeLayout) getLayoutInflater().inflate(R.layout.listitem_choose_language, parent, false);
            } else {
                convertViewTmp = (RelativeLayout) convertView;
            }

            TextView languageName = (TextView) convertViewTmp.findViewById(R.id.text);
            languageName.setText(getItem(position));

            ImageView radioImage = (ImageView) convertViewTmp.findViewById(R.id.radioImage);
            // && binds before ||, so a row is checked if it matches the saved preference while
            // nothing is tapped, or if it is the tapped row. With preference "en" and no tap, row
            // 0 is checked; after tapping row 1 only row 1 is, since selectedPosition is no longer
            // -1. Matching ignores case.
            if(preferredLanguage.equalsIgnoreCase(getLanguageCode(position)) && selectedPosition == -1 || position == selectedPosition) {
                radioImage.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                radioImage.setAlpha(1.0f);
            }
            else{
                radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                radioImage.setAlpha(0.54f);
            }



            // When Defaults provides a special typeface it is applied to every TextView in the
            // row; null keeps the layout's font.
            Typeface typeface = Defaults.getSpecialLanguageTypeface(CAAppLanguageSelection.this);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(CAAppLanguageSelection.this, convertViewTmp, typeface);
            }

            return convertViewTmp;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            // The bottom bar with continue is shown only when the tapped language differs from the
            // saved preference; tapping the saved one again hides it.
            if(!preferredLanguage.equalsIgnoreCase(getLanguageCode(position))){
                findViewById(R.id.bottombar).setVisibility(View.VISIBLE);
                findViewById(R.id.bottomBarShadow).setVisibility(View.VISIBLE);
            }
            else{
                findViewById(R.id.bottombar).setVisibility(View.GONE);
                findViewById(R.id.bottomBarShadow).setVisibility(View.GONE);
            }
            // Redraws all rows so the radio icons follow the new selectedPosition.
            notifyDataSetChanged();
        }
    }
}
