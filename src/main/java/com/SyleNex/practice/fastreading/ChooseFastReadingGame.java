/*
 * Lists the fast reading levels and opens the chosen one in FastReadingGame. On creation, the
 * level list is unzipped from the app assets and parsed into one string map per level. A parallel
 * list of completion flags is looked up from DailyTask, and both are bound to the list through
 * RCListAdapter, which also handles row taps. The tapped row is remembered in selectedIndex so
 * that, on return, onRestart can refresh that row's completion mark.
 */
package com.SyleNex.practice.fastreading;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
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
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFastReadingGame extends CAActivity {

    /**
     * One map per parsed level with the keys fastReadingNumber, Title, equivalentCoins, data (the
     * level's data array as JSON text) and taskId.
     */
    public ArrayList<HashMap<String, String>> items;
    public ListView listView;
    /**
     * Completion flag for each entry of items, at the same index.
     */
    public ArrayList<Boolean> completedStates;
    public boolean useLowerPrefix = true;
    public RelativeLayout backLayout;
    /**
     * Row last opened from the list. It stays -1 until a row is tapped, which makes onRestart skip
     * its refresh.
     */
    public int selectedIndex = -1;
    public DailyTask dailyTask;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the activity is finished directly. The slide-out
        // transition is applied in either case.
        try{
            super.onBackPressed();
        }catch(Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            finish();
        }
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_fast_reading_game);
        listView = findViewById(R.id.choose_fast_reading_list);
        dailyTask = new DailyTask(this, Defaults.getInstance(this));
        backLayout = findViewById(R.id.backIcon);

        if(CAUtility.isTablet(this)){
            ((TextView)findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Dims the back button to half opacity on down or move and restores it on any other
        // action. Returning false leaves the event unconsumed, so the click listener above still
        // fires.
        backLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    backLayout.setAlpha(0.5f);
                } else {
                    backLayout.setAlpha(1.0f);
                }
                return false;
            }
        });
        // The adapter is only installed at the end of parsing, so the list stays empty if loading
        // or parsing fails.
        loadLevelsFromAssets();
    }

    /**
     * Builds items and completedStates afresh on each call, one entry in each per parsed level, so
     * they stay index-aligned. A level lacking Level, Title, equivalentCoins or data throws
     * JSONException and is skipped. Task ids follow the array position, so the third entry gets
     * the prefix plus 3, e.g. LFRG-3, even if an earlier entry was skipped.
     */
    public final void parseLevels(final JSONArray levelsArray) {
        items = new ArrayList<>();
        completedStates = new ArrayList<>();

        String prefix = useLowerPrefix ? "LFRG-" : "UFRG-";

        for (int i = 0; i < levelsArray.length(); i++) {
            try {
                JSONObject levelJson = levelsArray.getJSONObject(i);

                HashMap<String, String> item = new HashMap<>();
                item.put("fastReadingNumber", levelJson.getString("Level"));
                item.put("Title", levelJson.getString("Title"));
                item.put("equivalentCoins", levelJson.getString("equivalentCoins"));

                // The data array is kept as JSON text so it can travel in the Intent bundle when
                // the row is tapped.
                item.put("data", levelJson.getJSONArray("data").toString());
                item.put("taskId", prefix + (i+1));
                items.add(item);

                Boolean completed = dailyTask.isTaskCompleted(prefix + (i+1));
                completedStates.add(completed);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setupListAdapter();
    }

    /**
     * Unpacks the zipped asset into the Downloadable Lessons folder under the app's files
     * directory, then reads the JSON file expected from it. An IOException from opening or
     * unzipping skips everything. A read failure leaves jsonData null, and any JSONException while
     * parsing only prints its trace.
     */
    public final void loadLevelsFromAssets() {
        String jsonData;
        try {
            InputStream inputStream = getAssets().open("fastreading_game_json.zip");
            String extractTo = getFilesDir() + "/Downloadable Lessons/";
            String filePath =  extractTo + "fastreading_game_json" + ".json";

            FileUnzipper unzipper = new FileUnzipper(inputStream, extractTo, false);
            unzipper.unzip();
            try {
                jsonData = CAUtility.readFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                jsonData = null;
            }

            try {
                JSONArray levelsArray = new JSONArray(jsonData == null ? "" : jsonData);
                parseLevels(levelsArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void setupListAdapter() {
        RCListAdapter adapter = new RCListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    /**
     * Serves as both the list adapter and the row click listener. It reads the outer items and
     * completedStates directly, so both must be built before the list asks for rows.
     */
    public class RCListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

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
            // Row ids come from the level map's hashCode rather than from the position.
            return items.get(position).hashCode();
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View parent, int position, long id) {
            // Recorded so onRestart knows which row's completion to recheck.
            selectedIndex = position;
            Bundle bundle = new Bundle();
            bundle.putInt("fastReadingNumber", Integer.valueOf(items.get(position).get("fastReadingNumber")));
            bundle.putInt("isPracticeGame", 0);
            bundle.putString("data", items.get(position).get("data"));
            bundle.putInt("equivalentCoins", Integer.valueOf(items.get(position).get("equivalentCoins")));
            Intent level_intent = new Intent(ChooseFastReadingGame.this, FastReadingGame.class);
            level_intent.putExtras(bundle);
            startActivity(level_intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Rows are recycled: a new row caches its child views in a ViewHolder tag and a reused
            // row reads them back. Every field is then rebound, because a recycled row still shows
            // its previous level.
            if (convertView == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.listview_fast_reading_selector_row, parent, false);
                holder.imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
                holder.taskImage = (ImageView) view.findViewById(R.id.task_image);
                holder.title = (TextView) view.findViewById(R.id.text);
                holder.coins = (TextView) view.findViewById(R.id.coins);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (RCListAdapter.ViewHolder) convertView.getTag();
            }

            holder.title.setText(items.get(position).get("Title"));
            // The shown amount is nine times equivalentCoins, so a value of 5 reads 45 Coins.
            holder.coins.setText(((Integer.valueOf(items.get(position).get("equivalentCoins")))*9) + " Coins");

            // The size check treats a row that has no completion flag as not completed.
            if (completedStates.size() > position && completedStates.get(position)) {
                holder.taskImage.setImageResource(R.drawable.ic_done_white_24dp);
                holder.imageLayout.setBackgroundResource(R.color.ca_green);
            }else{
                Log.d("Speak", "ELSE");

                // Unfinished rows cycle through four colours by position: yellow, red, purple,
                // then light blue. Row 6 gives 6 % 4 = 2 and is purple. The icon is reset here
                // too, since a recycled row may carry the done mark.
                int x = position % 4;
                if (x == 0) {
                    holder.imageLayout.setBackgroundResource(R.color.ca_yellow);
                } else if (x == 1) {
                    holder.imageLayout.setBackgroundResource(R.color.ca_red);
                } else if (x == 2) {
                    holder.imageLayout.setBackgroundResource(R.color.ca_purple);
                } else if (x == 3) {
                    holder.imageLayout.setBackgroundResource(R.color.ca_light_blue);
                }
                holder.taskImage.setImageResource(R.drawable.ic_chrome_reader_mode_white_24dp);
            }
            return view;
        }

        public class ViewHolder {
            public RelativeLayout imageLayout;
            public ImageView taskImage;
            public TextView title;
            public TextView coins;
        }
    }

    /**
     * Runs when the user returns from FastReadingGame. Only the last opened row is rechecked
     * against DailyTask, and the list is redrawn only when its flag differs.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        if (selectedIndex == -1) return;

        RCListAdapter adapter = (RCListAdapter) listView.getAdapter();
        if (adapter != null && completedStates.size() > selectedIndex) {
            // This is the same key as in parseLevels, stored with the row's item.
            String prefix = useLowerPrefix ? "LFRG-" : "UFRG-";
            Boolean isCompleted = dailyTask.isTaskCompleted(items.get(selectedIndex).get("taskId"));
            Boolean oldState = completedStates.get(selectedIndex);
            if (isCompleted != oldState) {
                completedStates.set(selectedIndex, isCompleted);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
