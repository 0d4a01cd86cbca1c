/*
 * Shows one selectable card per entry of the "data" array in the locally stored succinct-game
 * JSON, and opens the tapped level in SuccinctGame. onCreate binds the list view and builds the
 * DailyTask. onResume then rebuilds gameList and attaches a fresh adapter, so completion marks are
 * refreshed each time the screen returns to the foreground. The adapter reads only the size of
 * gameList. Row position p is shown as "Level p+1", is checked as task "USUG-" plus p+1, and is
 * passed to the game as number p+1.
 */
package com.SyleNex.practice.succinct;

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

public class ChooseSuccinctGame extends CAActivity {
    /**
     * Bound in onCreate; it receives a new adapter on every onResume.
     */
    public ListView listView;
    public float density;
    /**
     * Rebuilt on every resume, with each map holding "title" and "level"; the adapter's row count
     * is its size.
     */
    public ArrayList<HashMap<String, String>> gameList;
    /**
     * Built in onCreate, before the first onResume, so getView can always query completion.
     */
    public DailyTask dailyTask;

    /**
     * Custom list adapter for create the card view for each row.
     */
    public class RLListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return gameList.size();
        }

        @Override
        public HashMap<String , String> getItem(int position) {
            return gameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the map's hash code, so two entries with equal title and level get the
            // same id.
            return gameList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A recycled row keeps its old image and background, so both branches below must set
            // each of them.
            if(v == null) {
                LayoutInflater li = (LayoutInflater)getLayoutInflater();
                v = li.inflate(R.layout.listview_conversation_selector_row_new, parent, false);
            }

            LinearLayout layout = (LinearLayout)v.findViewById(R.id.task_layout);
            ImageView imageView = (ImageView)v.findViewById(R.id.task_image);
            RelativeLayout imageLayout = (RelativeLayout)v.findViewById(R.id.imageLayout);

            TextView text = (TextView)v.findViewById(R.id.text);
            // The label comes from the position and not from the stored level: position 0 shows
            // "Level 1".
            String lesson = "Level " + (position + 1);
            text.setText(lesson);

            TextView levelCode = (TextView)v.findViewById(R.id.difficultyLevel);
            levelCode.setVisibility(View.GONE);

            // The task key follows the label, so position 2 checks "USUG-3".
            if(dailyTask.isTaskCompleted("USUG-" + (position + 1))) {
                imageView.setImageResource(R.drawable.ic_done_white_24dp);
                imageLayout.setBackgroundResource(R.color.ca_green);
            } else {
                imageView.setImageResource(R.drawable.ic_photo_white_24dp);
                // Unfinished rows cycle through four colours: position 5 gives 5 % 4 = 1, which is
                // red.
                int colorMode = position % 4;
                switch(colorMode) {
                    case 0:
                        imageLayout.setBackgroundResource(R.color.ca_yellow);
                        break;
                    case 1:
                        imageLayout.setBackgroundResource(R.color.ca_red);
                        break;
                    case 2:
                        imageLayout.setBackgroundResource(R.color.ca_purple);
                        break;
                    case 3:
                        imageLayout.setBackgroundResource(R.color.ca_light_blue);
                        break;
                }
            }

            Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            Typeface typefaceBoldItalic = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);

            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 launches game 1, with isPracticeGame set to 0.
            Bundle lessonInfo = new Bundle();
            lessonInfo.putInt("succinctGameNumber", (position+1));
            lessonInfo.putInt("isPracticeGame", 0);
            Intent code = new Intent(ChooseSuccinctGame.this, SuccinctGame.class);
            code.putExtras(lessonInfo);
            startActivity(code) ;
            // Slides in from the right; onBackPressed plays the reverse pair.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    public final void setupListAdapter() {
        // The same adapter object also serves as the row click listener.
        RLListAdapter listAdapter = new RLListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listAdapter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The screen name is reported once the window is attached.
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
        setContentView(R.layout.activity_choose_succinct_game);
        listView = (ListView) findViewById(R.id.choose_retention_listening_list);
        // getView needs this to mark finished levels.
        dailyTask = new DailyTask(this, Defaults.getInstance(this));
        density = getResources().getDisplayMetrics().density;

        if(CAUtility.isTablet(this)) {
            TextView title = (TextView)findViewById(R.id.title);
            // Tablets get a fixed 20sp title size.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);    // setting the title textSize manually for screensizes
        }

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

        // A new list is built on each resume so returning to the screen doesn't append duplicate
        // rows.
        gameList = new ArrayList<HashMap<String, String>>();
        DatabaseInterface databaseInterface = new DatabaseInterface(this);
        JSONObject object = databaseInterface.getLocalSuccinctGameObject();

        // On a JSONException the entries parsed so far are kept and the adapter is still set
        // below; an entry missing "Title" or "Level" stops the loop there.
        try {
            JSONArray jsonArray = object.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();

                hashMap.put("title", jsonArray.getJSONObject(i).getString("Title"));
                hashMap.put("level", jsonArray.getJSONObject(i).getString("Level"));
                gameList.add(hashMap);
            }
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // The adapter is attached only after the list is rebuilt, so rows reflect the current
        // completion state.
        setupListAdapter();
    }
}
