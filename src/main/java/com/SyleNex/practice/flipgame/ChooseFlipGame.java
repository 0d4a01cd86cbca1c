/*
 * Shows the flip game levels as a list and opens the chosen level in FlipGame. onCreate sets up
 * the view, the back icon and the DailyTask helper once. onResume then rebuilds items from the
 * locally stored flip game JSON and binds a fresh RLListAdapter, which reads items and dailyTask
 * each time a row is drawn. Because the list is rebuilt on every resume, completion marks refresh
 * when the player comes back from a game.
 */
package com.SyleNex.practice.flipgame;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
 * Provides Flip game wrapper class
 */


public class ChooseFlipGame extends CAActivity {
    public ListView listView;
    /**
     * One map per entry of the stored "data" array, holding its "title" and "level" strings;
     * replaced rather than cleared on each resume.
     */
    public ArrayList<HashMap<String, String>> items;
    /**
     * Answers whether a level's daily task is done; it is created in onCreate, before any row can
     * be drawn.
     */
    public DailyTask dailyTask;

    /**
     * The same adapter object is both row source and click listener, so both read the current
     * items list.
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
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_flip_game);
        listView = (ListView) findViewById(R.id.choose_retention_listening_list);
        dailyTask = new DailyTask(this, Defaults.getInstance(this));
        // Tablets get a 20sp title; other devices keep the size set in the layout.
        if(CAUtility.isTablet(this)) {
            ((TextView) findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        // The back icon goes through onBackPressed so it gets the same slide-out animation as the
        // system back key.
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new list each time, so entries from an earlier resume are not duplicated.
        items = new ArrayList<>();

        DatabaseInterface database = new DatabaseInterface(this);
        JSONObject data = database.getLocalFlipGameObject();
        // If a key is missing or has the wrong type, the loop stops there: entries read before the
        // bad one stay in items and the adapter is still bound with them.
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
            // HashMap hashCode depends on contents, so two entries with the same title and level
            // get the same id.
            return getItem(position).hashCode();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_conversation_selector_row_new, parent, false);
            }
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.task_layout);
            ImageView taskImage = (ImageView) convertView.findViewById(R.id.task_image);
            RelativeLayout imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
            TextView titleText = (TextView) convertView.findViewById(R.id.text);
            // Row labels come from the position, not the stored title: position 0 shows "Level 1".
            titleText.setText("Level " + (position+1));
            TextView difficultyLevel = (TextView) convertView.findViewById(R.id.difficultyLevel);
            difficultyLevel.setVisibility(View.GONE);

            // Task ids are "UFLG-" plus the 1-based position, e.g. position 2 checks "UFLG-3"; a
            // done level gets a tick on green.
            if (dailyTask.isTaskCompleted("UFLG-" + (position + 1))) {
                taskImage.setImageResource(R.drawable.ic_done_white_24dp);
                imageLayout.setBackgroundResource(R.color.ca_green);
            } else {
                taskImage.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
                // Cycle through four background colours by row position
                int mode = position%4;
                // For example, position 5 gives 5 % 4 = 1, so the sixth row is red.
                if(mode == 0){
                    imageLayout.setBackgroundResource(R.color.ca_yellow);
                }else if(mode == 1){
                    imageLayout.setBackgroundResource(R.color.ca_red);
                }else if(mode == 2){
                    imageLayout.setBackgroundResource(R.color.ca_purple);
                }else if(mode == 3){
                    imageLayout.setBackgroundResource(R.color.ca_light_blue);
                }
            }
            String font = "sans-serif-condensed";
            Typeface tfLight = Typeface.create(font,Typeface.NORMAL);
            Typeface tfBold = Typeface.create(font,Typeface.BOLD_ITALIC);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Bundle extras = new Bundle();
            // The game receives the same 1-based number used for the row label and task id, e.g.
            // tapping position 0 opens game 1 as a non-practice game.
            extras.putInt("flipGameNumber", (position + 1));
            extras.putInt("isPracticeGame", 0);
            Intent retentionListeningGameIntent = new Intent(ChooseFlipGame.this, FlipGame.class);
            retentionListeningGameIntent.putExtras(extras);
            startActivity(retentionListeningGameIntent);
            // Slides the new screen in from the right, the reverse of the left_in/right_out used
            // on back.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
