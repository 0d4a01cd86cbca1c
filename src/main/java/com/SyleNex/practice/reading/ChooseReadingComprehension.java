/*
 * Lists the reading comprehension passages stored in the local database and opens the chosen one.
 * onResume reloads the title and level of each passage into rcItems and binds a fresh
 * RCListAdapter. The adapter draws the rows, marking each one done or not done through DailyTask.
 * It also handles taps, starting ReadingComprehension with the row's level as the passage number.
 */
package com.SyleNex.practice.reading;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public class ChooseReadingComprehension extends CAActivity {
    public ListView rcListView;
    public DailyTask dailyTask;
    /**
     * Rebuilt on every onResume; each map holds the string values "title" and "level" from one
     * database entry, in database order.
     */
    public ArrayList<HashMap<String, String>> rcItems;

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

    public final void bindAdapter() {
        // A new adapter is set each time, so the list redraws with the freshly loaded items and
        // completion states.
        RCListAdapter baseAdapter = new RCListAdapter();
        rcListView.setAdapter(baseAdapter);
        rcListView.setOnItemClickListener(baseAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_reading_comprehension);

        rcListView = (ListView)findViewById(R.id.choose_rc_list);

        dailyTask = new DailyTask(ChooseReadingComprehension.this, Defaults.getInstance(ChooseReadingComprehension.this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here, rather than in onCreate, means that coming back from a passage redraws
        // the list with updated tick marks.
        rcItems = new ArrayList<HashMap<String, String>>();
        JSONObject rcJson = new DatabaseInterface(ChooseReadingComprehension.this).getLocalReadingComprehensionObject();
        try {
            // A JSONException stops the loop, but the rows parsed before the bad entry stay and
            // are still shown.
            JSONArray rcArray = rcJson.getJSONArray("data");
            for(int i=0;i<rcArray.length();i++) {
                HashMap<String, String> rcItem = new HashMap<String, String>();
                rcItem.put("title", rcArray.getJSONObject(i).getString("Title"));
                rcItem.put("level", rcArray.getJSONObject(i).getString("Level"));
                rcItems.add(rcItem);
            }
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        bindAdapter();
    }

    public class RCListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Inflates a row only when the list has no recycled view to reuse; every field is then
            // reset below, so recycled rows show no stale state.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.listview_rc_selector_row, viewGroup, false);
            }
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.task_layout);
            ImageView imageView = (ImageView)view.findViewById(R.id.task_image);
            TextView textView = (TextView)view.findViewById(R.id.text);
            textView.setText(getItem(position).get("title"));

            // Completion is keyed by one-based row position, not by level. For example, the first
            // row checks "URC-1".
            if(dailyTask.isTaskCompleted("URC-" + (position + 1))) {
                layout.setBackgroundResource(R.drawable.green_button);
                imageView.setImageResource(R.drawable.tick_white_2x);
            } else {
                layout.setBackgroundResource(R.drawable.peach_button);
                imageView.setImageResource(R.drawable.karaoke_white_2x);
            }

            Typeface oldFontFace = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            Typeface newfontFace = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
            // Only the last setTypeface call takes effect, so titles appear in regular condensed
            // sans-serif.
            textView.setTypeface(newfontFace);
            textView.setTypeface(oldFontFace);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Bundle bundle = new Bundle();
            // The level string is parsed to an int, for example "3" gives rcNumber 3. A value that
            // is not numeric throws NumberFormatException here.
            bundle.putInt("rcNumber", Integer.valueOf(getItem(i).get("level")));
            bundle.putInt("isPracticeGame", 0);
            Intent intent = new Intent(ChooseReadingComprehension.this, ReadingComprehension.class);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        @Override
        public int getCount() {
            return rcItems.size();
        }

        @Override
        public HashMap<String, String> getItem(int i) {
            return rcItems.get(i);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the map's content, so two rows with the same title and level get
            // the same id.
            return getItem(position).hashCode();
        }
    }
}
