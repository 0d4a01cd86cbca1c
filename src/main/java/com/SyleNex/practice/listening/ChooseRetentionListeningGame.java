/*
 * Lists the retention listening levels stored in the local database and opens the chosen one in
 * RetentionListeningGame. onCreate binds the list view and DailyTask once. Each onResume reads the
 * stored JSON "data" array into items and binds a new RLListAdapter, which shows each entry's
 * title, marks finished levels from dailyTask and launches the game on tap. Rebuilding on resume
 * lets completion marks update after a game ends.
 */
package com.SyleNex.practice.listening;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides retention listening game wrapper class
 */


public class ChooseRetentionListeningGame extends CAActivity {
    public ListView listView;
    /**
     * Each map keeps an entry's "title" and "level" strings in array order; rows and clicks index
     * into it by position.
     */
    public ArrayList<HashMap<String, String>> items;
    public DailyTask dailyTask;

    /**
     * One adapter acts as both data source and click listener, so both see the same items.
     */
    public final void bindAdapter() {
        RLListAdapter adapter = new RLListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back uses the reverse of the slide-in animation applied when a game is opened.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_retention_listening_game);
        listView = (ListView) findViewById(R.id.choose_retention_listening_list);
        dailyTask = new DailyTask(this, Defaults.getInstance(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Started fresh so repeated resumes do not stack copies of the levels.
        items = new ArrayList<>();

        DatabaseInterface database = new DatabaseInterface(this);
        JSONObject data = database.getLocalRetentionListeningObject();
        // On a JSONException the entries read so far are kept and the list is still bound,
        // possibly short or empty.
        try {
            JSONArray array = data.getJSONArray("data");
            for (int i = 0; i < array.length() ; i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("title", array.getJSONObject(i).getString("Title"));
                map.put("level", array.getJSONObject(i).getString("Level"));
                items.add(map);
            }
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        bindAdapter();
    }

    public class RLListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the map's content hash, so identical entries share an id.
            return getItem(position).hashCode();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_retention_listening_selector_row, parent, false);
            }
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.task_layout);
            ImageView taskImage = (ImageView) convertView.findViewById(R.id.task_image);
            TextView titleText = (TextView) convertView.findViewById(R.id.text);
            // Unlike the flip game list, the label is the stored title text rather than a number
            // built from the position.
            titleText.setText((String) getItem(position).get("title"));
            // Completion uses the 1-based position, not the stored level: the first row checks
            // "URLG-1" whatever its level value is.
            if(dailyTask.isTaskCompleted("URLG-" + (position+1))) {
                layout.setBackgroundResource(R.drawable.green_button);
                taskImage.setImageResource(R.drawable.tick_white_2x);
            }else {
                layout.setBackgroundResource(R.drawable.peach_button);
                taskImage.setImageResource(R.drawable.karaoke_white_2x);
            }
            String font = "sans-serif-condensed";
            Typeface tfLight = Typeface.create(font,Typeface.NORMAL);
            Typeface tfBold = Typeface.create(font,Typeface.BOLD_ITALIC);
            titleText.setTypeface(tfBold);
            titleText.setTypeface(tfLight);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Bundle extras = new Bundle();
            // The game number is the entry's "level" string parsed as an integer, e.g. "3" gives
            // 3; a non-numeric level makes Integer.valueOf throw NumberFormatException here.
            extras.putInt("retentionListeningNumber", Integer.valueOf((String) getItem(position).get("level")));
            // 0 marks a normal, non-practice run.
            extras.putInt("isPracticeGame", 0);
            Intent retentionListeningGameIntent = new Intent(ChooseRetentionListeningGame.this, RetentionListeningGame.class);
            retentionListeningGameIntent.putExtras(extras);
            startActivity(retentionListeningGameIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
