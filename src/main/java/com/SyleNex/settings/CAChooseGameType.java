/*
 * Lets the user choose a default game type, single or multi, stored as a string preference.
 * `onCreate` reuses the language-choice layout, hides its heading, sets its own title and reads
 * the stored type into `selectedType`. `populateList` then attaches a `GameTypeAdapter`. That
 * adapter draws two rows with radio icons, marking the row whose position equals `selectedType`.
 * Tapping a row saves the choice, updates `selectedType` and redraws the list, so the screen stays
 * open after a choice.
 */
package com.SyleNex.settings;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

/**
 * A {@link android.app.Activity} that lets the user choose the default game type.
 */
public class CAChooseGameType extends CAActivity {
    /**
     * Set in `onCreate` before `populateList` uses it.
     */
    public ListView gameTypeList;
    public TextView titleView;
    public TextView headingView;

    /**
     * 0 = single | 1 = multi
     */
    public int selectedType = -1;

    /**
     * Method responsible to populate the list that contains the game types.
     */
    public final void populateList() {
        /**
         * Populate the list and attach onClickListener
         */
        GameTypeAdapter languageAdapter = new GameTypeAdapter();
        gameTypeList.setAdapter(languageAdapter);
        gameTypeList.setOnItemClickListener(languageAdapter);
    }

    @Override
    public void onAttachedToWindow() {
        // Send this view name to analytics
        CAAnalyticsUtility.sendScreenName(this);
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

        // Shares the language screen's layout. Its heading is hidden and its title is replaced
        // below.
        setContentView(R.layout.activity_app_interface_language);

        titleView = (TextView) findViewById(R.id.title);
        headingView = (TextView) findViewById(R.id.headingTV);

        headingView.setVisibility(View.GONE);



        // The default is an empty string, so with nothing stored neither branch matches and
        // `selectedType` stays -1. Example: a stored "multi" gives `selectedType` 1.
        String fetchGameType = Preferences.get(getApplicationContext(), "KEY_SELECTED_GAME_TYPE", "");
        if (fetchGameType.equals("single")) {
            selectedType = 0;
        } else if (fetchGameType.equals("multi")) {
            selectedType = 1;
        }


        gameTypeList = (ListView) findViewById(R.id.localeList);

        if (CAUtility.isTablet(this)) {
            // Tablets get a 20sp title, as on the language screen.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        titleView.setText(getString(R.string.default_game_type));


        /**
         * Back button: going back on pressing it
         */
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        /**
         * Populate the list
         */
        populateList();
    }

    public class GameTypeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // Fixed at two rows: 0 is single and 1 is multi.
            return 2;
        }

        @Override
        public String getItem(int arg0) {
            // Labels come from string resources, so they follow the app's locale.
            return arg0 == 0 ? getString(R.string.single_game_type) : getString(R.string.multiple_game_type);
        }

        @Override
        public long getItemId(int arg0) {
            // All ids are 0; clicks rely on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            RelativeLayout itemLayout = null;

            if (convertView == null) {
                // The row layout's root must be a `RelativeLayout` for this cast, and it must
                // contain `text` and `radioImage` views.
                itemLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.listitem_choose_language, arg2, false);
            } else {
                itemLayout = (RelativeLayout) convertView;
            }

            // Set the text
            TextView textView = (TextView) itemLayout.findViewById(R.id.text);
            ImageView imageView = (ImageView) itemLayout.findViewById(R.id.radioImage);

            // Only the row matching `selectedType` gets the checked icon. With -1 (nothing stored)
            // every row shows unchecked.
            if (position == selectedType) {
                imageView.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            } else {
                imageView.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
            }

            textView.setText(getItem(position));

            return itemLayout;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Position 0 saves "single" and anything else saves "multi". The string written is the
            // same one `onCreate` later parses back into 0 or 1.
            if (position == 0) {
                Log.d("GAMEMODE", "set to tru - en");
                Preferences.put(getApplicationContext(), "KEY_SELECTED_GAME_TYPE", "single");
                selectedType = 0;
            } else {
                Log.d("GAMEMODE", "set to fasle - en");
                Preferences.put(getApplicationContext(), "KEY_SELECTED_GAME_TYPE", "multi");
                selectedType = 1;
            }
            // Redraws all rows so the checked icon moves to the tapped row at once.
            notifyDataSetChanged();
        }

    }
}
