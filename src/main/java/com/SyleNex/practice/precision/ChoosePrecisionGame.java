/*
 * Shows the list of precision games stored in the local database and opens the one the user taps.
 * onCreate binds the list view and creates the DailyTask used to mark finished rows. Each onResume
 * reads the "Title" and "Level" of every entry in the local precision game object's "data" array
 * into contentList, then installs a new RLListAdapter. That adapter both draws the rows and
 * handles taps, passing the tapped entry's level to PrecisionGame.
 */
package com.SyleNex.practice.precision;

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
 * A screen for choosing a precision game.
 */
public class ChoosePrecisionGame extends CAActivity{
    /**
     * Replaced on every onResume, before populateListView runs, because the adapter reads this
     * field directly. Each map holds the string keys "title" and "level".
     */
    public ArrayList<HashMap<String, String>> contentList; // The List content data. Loaded from database.
    public ListView listView; // The list view.
    /**
     * Built in onCreate. The adapter asks it whether each row's task key is completed.
     */
    public DailyTask dailyTask;
    public ChoosePrecisionGame() {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /* Animation effect for going back */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition( R.anim.left_in,R.anim.right_out );
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_retention_listening_game);
        listView = (ListView)findViewById(R.id.choose_retention_listening_list);
        dailyTask = new DailyTask(this, Defaults.getInstance(this));
    }


    @Override
    public void onResume() {
        super.onResume();
        /* Initialize contentList from database */
        contentList = new ArrayList<HashMap<String, String>>();
        DatabaseInterface databaseInterface = new DatabaseInterface(this);
        JSONObject jsonObject = databaseInterface.getLocalPrecisionGameObject();
        JSONArray jsonArray;
        try {
            // A missing "data" key, or an entry without Title or Level, throws JSONException. The
            // loop then stops, and rows added before the failure stay in the list.
            jsonArray = jsonObject.getJSONArray("data");
            for(int i = 0;i < jsonArray.length();i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", jsonArray.getJSONObject(i).getString("Title"));
                map.put("level", jsonArray.getJSONObject(i).getString("Level"));
                contentList.add(map);
            }
        }
        catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // This runs even after a parse failure, so the list shows whatever was collected, possibly
        // nothing.
        populateListView();
    }

    /**
     * Populates the list view from the contents.
     */
    public final void populateListView() {
        // A new adapter is made on each resume, and it also serves as the item click listener.
        RLListAdapter adapter = new RLListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }
    public class RLListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return contentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the map's hashCode, so two entries with equal title and level get
            // the same id.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_retention_listening_selector_row, parent, false);
            }

            TextView label = (TextView)convertView.findViewById(R.id.text);
            LinearLayout taskLayout = (LinearLayout)convertView.findViewById(R.id.task_layout);
            ImageView taskImage = (ImageView)convertView.findViewById(R.id.task_image);
            label.setText(getItem(position).get("title"));
            // The key is the prefix plus the 1-based row position, so it depends on list order and
            // not on Level. For example, the third row (position 2) checks "URLG-3".
            if(dailyTask.isTaskCompleted("URLG-" + (position+1))) {
                taskLayout.setBackgroundResource(R.drawable.green_button);
                taskImage.setImageResource(R.drawable.tick_white_2x);
            }
            else {
                taskLayout.setBackgroundResource(R.drawable.peach_button);
                taskImage.setImageResource(R.drawable.karaoke_white_2x);
            }

            // The later setTypeface call wins, so the label ends up in normal-weight condensed.
            Typeface tfOld = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            Typeface tfNew = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
            label.setTypeface(tfNew);
            label.setTypeface(tfOld);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Bundle extras = new Bundle();
                // A non-numeric level string makes Integer.valueOf throw NumberFormatException.
                // isPracticeGame is passed as 0 here.
                extras.putInt("precisionGameNumber", Integer.valueOf(getItem(position).get("level")));
                extras.putInt("isPracticeGame", 0);
                /* Start the precision game */
                Intent i = new Intent(ChoosePrecisionGame.this, PrecisionGame.class);
                i.putExtras(extras);
                startActivity(i);
                // This slide mirrors the one played in onBackPressed.
                overridePendingTransition( R.anim.right_in,R.anim.left_out );
        }
    }
}
