/*
 * Lists the adjective game levels and starts the chosen one. Each onResume rebuilds the level list
 * from the JSON "data" array stored in the local database and sets a new adapter, so completion
 * marks update when the user returns from a game. A row shows "Level n" and a done icon on green
 * when daily task "UADG-n" is complete, otherwise a swap icon on one of four colours chosen by
 * position. A tap opens AdjectiveGame with the 1-based level number.
 */
package com.SyleNex.practice.adjectivegame;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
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

public class ChooseAdjectiveGame extends CAActivity {

    /**
     * Created in onCreate, which runs before onResume builds the adapter that queries it.
     */
    public DailyTask dailyTask;

    /**
     * One map per level with key "level"; rows only use its size and position.
     */
    public ArrayList<HashMap<String, String>> levelData;
    public ListView listView;

    /**
     * The same instance serves as adapter and click listener.
     */
    public class RLListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return levelData.size();
        }

        @Override
        public long getItemId(int position) {
            // Maps with equal contents give equal ids.
            return levelData.get(position).hashCode();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return levelData.get(position);
        }

        @Override
        public View getView(int position, View oldView, ViewGroup parent) {
            View view = oldView;
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.listview_conversation_selector_row_new, parent, false);
            }
            LinearLayout taskLayout = (LinearLayout) view.findViewById(R.id.task_layout);
            ImageView taskImage = (ImageView) view.findViewById(R.id.task_image);
            RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
            TextView textview = (TextView) view.findViewById(R.id.text);

            // The label comes from the position, not from the stored "level" value.
            textview.setText("Level " + (position + 1));

            TextView difficultyLevelText = ((TextView)view.findViewById(R.id.difficultyLevel));
            difficultyLevelText.setVisibility(View.GONE);
            // Task ids are 1-based, e.g. position 0 checks "UADG-1".
            if (dailyTask.isTaskCompleted("UADG-" + (position + 1))) {
                taskImage.setImageResource(R.drawable.ic_done_white_24dp);
                imageLayout.setBackgroundResource(R.color.ca_green);
            } else {
                taskImage.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
                // Colours repeat every four rows, e.g. position 5 gives 5 % 4 = 1, red.
                if (position % 4 == 0) {
                    imageLayout.setBackgroundResource(R.color.ca_yellow);
                } else if (position % 4 == 1) {
                    imageLayout.setBackgroundResource(R.color.ca_red);
                } else if (position % 4 == 2) {
                    imageLayout.setBackgroundResource(R.color.ca_purple);
                } else if (position % 4 == 3) {
                    imageLayout.setBackgroundResource(R.color.ca_light_blue);
                }
            }

            Typeface font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            Typeface fontBold = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Bundle data = new Bundle();
            // The level number is 1-based to match the row label; isPracticeGame is 0 for this
            // screen.
            data.putInt("adjectiveGameNumber", position + 1);
            data.putInt("isPracticeGame", 0);
            Intent startGameIntent = new Intent(ChooseAdjectiveGame.this, AdjectiveGame.class);
            startGameIntent.putExtras(data);
            startActivity(startGameIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_adjective_game);
        listView = (ListView) findViewById(R.id.choose_retention_listening_list);

        if (CAUtility.isTablet(this)) {
            ((TextView) findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        dailyTask = new DailyTask(this, Defaults.getInstance(this));

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide of the one used when a game opens.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Each call replaces the list's adapter and listener with a new one.
     */
    public final void setUpAdapter() {
        RLListAdapter adapter = new RLListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh list each time keeps rows from piling up across resumes.
        levelData = new ArrayList<HashMap<String, String>>();
        DatabaseInterface db = new DatabaseInterface(this);
        JSONObject levels = db.getLocalAdjectiveGameObject();
        JSONArray jsonArr;
        try {
            // A JSONException stops the loop, keeping the levels read so far; the adapter is still
            // set afterwards.
            jsonArr = levels.getJSONArray("data");

            for (int i = 0; i < jsonArr.length(); i++) {
                HashMap<String, String> currentData = new HashMap<String, String>();
                JSONObject obj = jsonArr.getJSONObject(i);
                currentData.put("level", obj.getString("Level"));
                levelData.add(currentData);
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        setUpAdapter();
    }

    
}
