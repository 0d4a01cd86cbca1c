package com.SyleNex.practice.wordofthedaygame;

import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.ChooseWordOfTheDayGameDB;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists word-of-the-day game sets. It shows cached rows from ChooseWordOfTheDayGameDB first, then
 * refreshes from the server and redraws.
 */
public class ChooseWordOfTheDayGame extends CAActivity {

    public ListView gameList;
    /**
     * Each entry holds "title" and "group". It is filled on a background thread and read by the
     * adapter on the UI thread.
     */
    public ArrayList<HashMap<String, String>> groupItems = new ArrayList<HashMap<String, String>>();
    public DailyTask dailyTask;

    public JSONArray gameSets;
    public ChooseWordOfTheDayGameDB dbEntry;

    /**
     * Server Response
     */
    public JSONObject serverResponse = new JSONObject();
    /**
     * Set only when the cache is empty, so the offline toast appears only when there is nothing
     * else to show.
     */
    public boolean networkError = false;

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
        // Set View to xml.
        setContentView(R.layout.activity_choose_word_of_the_day_game);
        dbEntry = new ChooseWordOfTheDayGameDB();

        gameList = (ListView) findViewById(R.id.choose_retention_listening_list);
        dailyTask = new DailyTask(this, Defaults.getInstance(this));

        if(CAUtility.isTablet(this)){
            TextView title = ((TextView)findViewById(R.id.title));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Runs off the main thread because it reads the database and fetchGameSets makes a
        // synchronous server call.
        new Thread(new Runnable() {
            @Override
            public void run() {

                gameSets = ChooseWordOfTheDayGameDB.getAll();
                // With an empty cache it goes straight to the server. Otherwise it draws the
                // cached list first, then refreshes on this same thread.
                if (gameSets.length() == 0) {
                    networkError = true;
                    fetchGameSets();
                } else {

                    try {
                        System.out.println("wod logs jsonarray length  " + gameSets.length());
                        for (int index = 0; index < gameSets.length(); index++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            System.out.println("wod logs jsonarray1  " + gameSets.getJSONObject(index).toString());
                            // Cached rows store the set under "groupid", while server rows use
                            // "group". Both end up under "group".
                            System.out.println("wod logs jsonarray2  " + gameSets.getJSONObject(index).getString("groupid"));
                            map.put("title", gameSets.getJSONObject(index).getString("title"));
                            map.put("group", gameSets.getJSONObject(index).getString("groupid"));
                            groupItems.add(map);
                            System.out.println("wod logs 2b " + groupItems.size());
                        }
                    } catch (JSONException e) {
                        // A bad cached row stops the loop, but the rows read before it are still
                        // shown.
                        if (CAUtility.isDebugModeOn)
                            CAUtility.printStackTrace(e);
                    }
                    System.out.println("wod logs 2 " + gameSets.length());
                    System.out.println("wod logs 2a " + groupItems.size());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("wod logs 2a " + groupItems.size());
                            showWordList();
                        }
                    });
                    // Runs after the UI post, so the cached list can appear before the network
                    // call returns.
                    fetchGameSets();
                }
            }
        }).start();


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Fetches the vocab game sets from the server and stores them.
     */
    public final void fetchGameSets() {
        // Must run off the main thread because callPHPActionSync blocks. gameSets must already be
        // set by the cache read.
        System.out.println("wod logs 3 " + gameSets.length());
        ArrayList<HashMap<String, String>> fetchedItems = null;
        try {
            ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
            nameValuePairs.add(new CAServerParameter("games", "true"));
            nameValuePairs.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));

            // Offline with a cache, nothing is fetched and no toast is shown. serverResponse keeps
            // its earlier value, the empty object on first use, so the cached list is simply
            // redrawn.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getVocabGameSets", nameValuePairs);
                System.out.println("akhil logs" + response);
                serverResponse = new JSONObject(response);
                System.out.println("newdata logs" + "" + serverResponse);

            } else if (networkError) {
                System.out.println("here");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = getString(R.string.network_error_1);
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if (specialLanguageTypeface != null) {
                            CAUtility.setFontToAllTextView(ChooseWordOfTheDayGame.this, toast.getView(), specialLanguageTypeface);
                        }
                        toast.show();
                    }
                });

            }
            // The old sets are deleted in their own transaction before any new row is parsed. Each
            // insert below runs outside that transaction.
            if (serverResponse != null && serverResponse.has("success")) {
                CAApplication app = CAApplication.getApplication();
                DatabaseInterface databaseObj = new DatabaseInterface(app);
                SQLiteDatabase db = databaseObj.getWritableDatabase();
                try {

                    db.beginTransactionNonExclusive();
                    db.delete("choosewordodtheday_table", null, null);

                    db.setTransactionSuccessful();

                } catch (SQLException ex) {
                    ex.printStackTrace();
                } finally {
                    db.endTransaction();
                }

                System.out.println("server logs inside if");

                // A "success" value that is not an array throws here and lands in the
                // JSONException catch, after the table was emptied.
                gameSets = serverResponse.getJSONArray("success");
                System.out.println("wod logs 5 " + gameSets.toString());
                System.out.println("wod logs 4  " + gameSets.length());
                // Replaced only after the server list parsed, so a failure above keeps the cached
                // items on screen.
                fetchedItems = new ArrayList<HashMap<String, String>>();
                for (int index = 0; index < gameSets.length(); index++) {

                    JSONObject c = (JSONObject) gameSets.get(index);
                    System.out.println("wod logs " + c.toString());

                    ChooseWordOfTheDayGameDB setlevel = new ChooseWordOfTheDayGameDB();
                    setlevel.groupid = c.getString("group");
                    setlevel.title = c.getString("title");
                    // Every server set is stored with these fixed values: 20 words, "Moderate" and
                    // offset 0.
                    setlevel.no_of_words = 20;
                    setlevel.difficulty = "Moderate";
                    setlevel.offset = 0;
                    long returnVal = ChooseWordOfTheDayGameDB.add(setlevel);
                    System.out.println("database logs" + returnVal);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("title", gameSets.getJSONObject(index).getString("title"));
                    map.put("group", gameSets.getJSONObject(index).getString("group"));
                    fetchedItems.add(map);
                }
            }
        } catch (JSONException e) {

            // A JSON error mid-loop leaves groupItems and the table holding only the rows before
            // it.
            System.out.println("inside catch 1 ");
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                System.out.println("inside catch 2 ");
                CAUtility.printStackTrace(e);
            }
        }

        // groupItems is set at construction and never reassigned, so the list is redrawn after
        // every fetch, including failed ones.
        if (groupItems != null) {
            final ArrayList<HashMap<String, String>> items = fetchedItems;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (items != null) {
                        groupItems.clear();
                        groupItems.addAll(items);
                    }
                    showWordList();
                }
            });
        }
    }

    /**
     * Shows the game set list.
     */
    public final void showWordList() {

        System.out.println("wod logs function called");
        // A fresh adapter is set on each call, which also rebinds the click listener.
        RLListAdapter gameListAdapter = new RLListAdapter();

        gameList.setAdapter(gameListAdapter);
        gameList.setOnItemClickListener(gameListAdapter);
        gameListAdapter.notifyDataSetChanged();
    }

    public class RLListAdapter extends BaseAdapter implements ListView.OnItemClickListener {

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override
        public int getCount() {
            return groupItems.size();
        }

        /**
         * Get the data item associated with the specified position in the data set.
         *
         * @param position Position of the item whose data we want within the adapter's data set.
         * @return The data at the specified position.
         */
        @Override
        public HashMap<String, String> getItem(int position) {
            return groupItems.get(position);
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int position) {
            // Ids come from the map's hashCode, so two sets with the same title and group share an
            // id.
            return groupItems.get(position).hashCode();
        }

        /**
         * Callback method to be invoked when an item in this AdapterView has
         * been clicked.
         * <p/>
         * Implementers can call getItemAtPosition(position) if they need to access the
         * data associated with the selected item.
         *
         * @param parent   The AdapterView where the click happened.
         * @param view     The view within the AdapterView that was clicked (this
         *                 will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id       The row id of the item that was clicked.
         */

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle dataBundle = new Bundle();
            // The group value must parse as an int. Otherwise parseInt throws
            // NumberFormatException on tap.
            dataBundle.putInt("groupid", Integer.parseInt(getItem(position).get("group")));
            dataBundle.putInt("isPracticeGame", 0);
            Intent intent = new Intent(ChooseWordOfTheDayGame.this, WordOfTheDayGame.class);
            intent.putExtras(dataBundle);
            startActivity(intent);
            ChooseWordOfTheDayGame.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        /**
         * Get a View that displays the data at the specified position in the data set.
         *
         * @param position    The position of the item within the adapter's data set of the item whose view
         *                    we want.
         * @param contentView The old view to reuse, if possible.
         * @param parent      The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(int position, View contentView, final ViewGroup parent) {
            // Rows are recycled, so every field below is set again on each call.
            View view = contentView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.listview_conversation_selector_row_new, parent, false);
            }

            LinearLayout backLayout = (LinearLayout) view.findViewById(R.id.task_layout);
            ImageView image = (ImageView) view.findViewById(R.id.task_image);
            RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
            TextView text = (TextView) view.findViewById(R.id.text);

            text.setText(groupItems.get(position).get("title"));

            TextView levelTv = ((TextView) view.findViewById(R.id.difficultyLevel));
            levelTv.setVisibility(View.GONE);

            // Completion is looked up by row position, not group id. Row 0 checks "UFLG-1" and row
            // 1 checks "UFLG-2", so reordering the list moves the ticks.
            if (dailyTask.isTaskCompleted("UFLG-" + (position + 1))) {
                image.setImageResource(R.drawable.ic_done_white_24dp);
                imageLayout.setBackgroundResource(R.color.ca_green);
            } else {
                image.setImageResource(R.drawable.ic_swap_horiz_white_24dp);
                // Colors repeat every four rows. For example, row 5 gives 5 % 4 = 1, which is red.
                if (position % 4 == 0)
                    imageLayout.setBackgroundResource(R.color.ca_yellow);
                else if (position % 4 == 1)
                    imageLayout.setBackgroundResource(R.color.ca_red);
                else if (position % 4 == 2)
                    imageLayout.setBackgroundResource(R.color.ca_purple);
                else if (position % 4 == 3)
                    imageLayout.setBackgroundResource(R.color.ca_light_blue);
            }

            Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            Typeface typeface2 = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);

            return view;
        }
    }

}
