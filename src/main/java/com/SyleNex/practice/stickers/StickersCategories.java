/*
 * Shows a list of sticker categories parsed from a JSON array stored in preferences under
 * "STICKERS_DATA". onCreate binds the list and back button, and each onResume parses the stored
 * JSON again into the shared stickersData field. The first load installs a CategoryAdapter that
 * both draws the rows and handles taps; later loads only notify it, because it reads stickersData
 * directly. Tapping a row opens StickerList with that row's title as the "category" extra.
 */
package com.SyleNex.practice.stickers;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickersCategories extends CAActivity{
    public ListView stickersList;
    public RelativeLayout backIcon;
    public static final String SAVE_PATH = "/B2B Images/";
    /**
     * Replaced by a new array on every successful loadList; the adapter has no copy of its own, so
     * replacing this field and notifying is enough to refresh the rows.
     */
    public JSONArray stickersData;


    /**
     * Reads the outer stickersData directly, so its count and items always follow the latest
     * parsed array.
     */
    public class CategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return stickersData.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // Returns null when the entry at this position is not a JSON object.
            try {
                return stickersData.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder = null;
            Log.d("List", "Inside getView");
            // Inflates a row and caches its views in a tag only once; recycled rows reuse the
            // holder instead of looking the views up again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_sticker_category_row, parent, false);
                holder = new CategoryViewHolder();

                holder.title = (TextView) convertView.findViewById(R.id.stickerCategoryTitle);
                holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);

                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }
            // Cycles through four background colours by position, for example position 6 gives 6 %
            // 4 = 2, purple; positions are never negative, so one of the four branches always
            // matches.
            int positionMasked = position % 4;
            if ( positionMasked == 0) {
                holder.imageLayout.setBackgroundResource(R.color.ca_yellow);
            }
            else if ( positionMasked == 1) {
                holder.imageLayout.setBackgroundResource(R.color.ca_red);
            }
            else if ( positionMasked == 2) {
                holder.imageLayout.setBackgroundResource(R.color.ca_purple);
            }
            else if (positionMasked == 3) {
                holder.imageLayout.setBackgroundResource(R.color.ca_light_blue);
            }

            JSONObject stickerObj = getItem(position);
            Log.d("List", "Inside getView - stickerObj is " + stickerObj);

            try {
                // If "title" is missing, getString throws and the title TextView keeps whatever
                // text the recycled row last showed.
                String title = stickerObj.getString("title");
                Log.d("List", "Title: " + title);

                holder.title.setText( title );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Fonts are applied on every bind, not only at inflation, so recycled rows get them
            // too.
            Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if(specialLanguageTypeface != null) {
                CAUtility.setFontToAllTextView(getApplicationContext(), convertView, specialLanguageTypeface);
            }
            if(CAUtility.isTablet(getApplicationContext()))
                CAUtility.setFontSizeToAllTextView(getApplicationContext(),convertView);

            return convertView;
        }

        public class CategoryViewHolder {
            public RelativeLayout imageLayout;
            public TextView title;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            JSONObject stickerObj = getItem(position);
            try {
                // A category is identified to the next screen only by its title string.
                String category = stickerObj.getString("title");
                Intent intent = new Intent(getApplicationContext(), StickerList.class);
                intent.putExtra("category", category);
                startActivity(intent);
                // Slide-in animation, reversed in onBackPressed.
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public final void loadList() {
        try {
            // The default "[]" gives an empty list when nothing is stored; if the stored text
            // fails to parse, stickersData keeps its previous value.
            stickersData = new JSONArray(Preferences.get(this, "STICKERS_DATA", "[]"));
            Log.d("List", "StickerDataArary is " + stickersData);
            // The first call installs the adapter and its click listener; later calls only notify,
            // since the adapter already reads the new array.
            if (stickersList.getAdapter() == null) {
                CategoryAdapter stickersListAdapter = new CategoryAdapter();
                stickersList.setAdapter(stickersListAdapter);
                stickersList.setOnItemClickListener(stickersListAdapter);
            } else {
                ((CategoryAdapter) stickersList.getAdapter()).notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void setupBackButton() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Mirrors the animation used when opening StickerList, so going back slides the other way.
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers_category);
        stickersList = (ListView) findViewById(R.id.choose_sticker_category);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        setupBackButton();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("List", "loadList is called");
        // Reloading on every resume picks up sticker data that changed while this screen was in
        // the background.
        loadList();
    }
}
