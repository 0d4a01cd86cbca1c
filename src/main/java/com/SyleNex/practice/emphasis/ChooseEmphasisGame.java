/*
 * Lists emphasis games from locally stored JSON and keeps that JSON in sync with the server.
 * onCreate registers SyncReceiver for the sync broadcast, calls loadLocalData, then
 * setupListeners, which schedules a server sync. loadLocalData tags each game with its ID and
 * counts it in pendingCount, then sortByKey sorts the games and hands them to populateList.
 * populateList fills gameList, which the adapter reads on each call. EmphasisGameDownloadService
 * saves fresh data and broadcasts the result; SyncReceiver reloads on success and always stops the
 * refresh indicators. Image helpers load an emphasis image from app storage, downloading it on a
 * worker thread when absent.
 */
package com.SyleNex.practice.emphasis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.FetchDataLocally;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseEmphasisGame extends CAActivity {
    /**
     * EmphasisGameDownloadService broadcasts this action when a sync finishes, and SyncReceiver is
     * registered for it in onCreate.
     */
    public static final String SYNC_BOOK_DETAILS_ACTION = "com.syleNex.practice.emphasis.sync";
    /**
     * downloadImages appends "images/" plus the escaped name and ".png" to this base.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Emphasis/";

    /**
     * Relative to getFilesDir(), so an image is kept as <filesDir>/Emphasis/images/<name>.png.
     */
    public static final String SAVE_PATH = "/Emphasis/images/";
    public ListView listView;
    /**
     * Each row map holds "gameNumber" (the game's ID key), "title" and "data" (the whole game
     * JSON). The adapter reads this field on every call, so assigning a new list and calling
     * updateList refreshes the rows.
     */
    public ArrayList<HashMap<String,String >> gameList;
    public SwipeRefreshLayout refreshLayout;
    public ImageView refreshIcon;
    public RelativeLayout backIcon;
    public RelativeLayout settingLayout;
    public ImageView settingIcon;
    public DailyTask dailyTask;
    public JSONArray gameData = new JSONArray();
    public SyncReceiver syncReceiver;
    public boolean listReady = false;
    /**
     * Counts the games collected by loadLocalData; sortByKey copies that many sorted entries and
     * then resets it to zero, so the next load starts counting again.
     */
    public int pendingCount = 0;

    /**
     * Static hops used from the inner Runnable and receiver. After a download, loadEmphasisImage
     * runs again, finds the saved file and decodes it.
     */
    public static void applyDownloadedImage(final ChooseEmphasisGame activity, final String imageName, final ImageView imageView) {
        activity.loadEmphasisImage(imageName, imageView);
    }
    public static void refreshLocalData(final ChooseEmphasisGame activity) {
        activity.loadLocalData();
    }
    /**
     * This method downloads an emphasis image from the server and shows it once saved.
     *
     * @param imageName the image name that has to be downloaded.
     */
    public void downloadImages(final String imageName, final ImageView imageView) {
        // Only spaces are escaped for the URL: "Word One" is saved as ".../Emphasis/images/Word
        // One.png" and fetched from ".../images/Word%20One.png".
        String absolutePath = getFilesDir() + SAVE_PATH + imageName + ".png";
        final String url = BASE_PATH + "images/" + imageName.replace(" ", "%20") + ".png";
        try {

            File file = new File(absolutePath);
            // Any existing copy is deleted so the image is fetched again; if the delete fails, the
            // file still exists and nothing is downloaded.
            file.delete();
            if (!file.exists()) {
                URL url1 = new URL(url);
                HttpURLConnection c = (HttpURLConnection) url1.openConnection();
                InputStream in = null;
                FileOutputStream w = null;
                try {
                    c.connect();
                    in = new BufferedInputStream(c.getInputStream());
                    String path = absolutePath;
                    // Creates the Emphasis/images folders on the first download.
                    file.getParentFile().mkdirs();
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    w = new FileOutputStream(path);
                    byte[] buffer = new byte[4096];
                    int bytes_read = 0;

                    // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                    while ((bytes_read = in.read(buffer)) > 0) {
                        w.write(buffer, 0, bytes_read);
                    }
                    w.flush();
                    w.close();
                    in.close();
                } finally {
                    // Closes again in case the copy threw midway; closeQuietly accepts null and
                    // ignores errors from a second close.
                    closeQuietly(w);
                    closeQuietly(in);
                    c.disconnect();
                }
                // This method runs on the worker thread started by loadEmphasisImage, so the
                // ImageView is touched only from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyDownloadedImage(ChooseEmphasisGame.this, imageName, imageView);
                    }
                });
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }
    /**
     * Null is allowed because the streams may never have been opened when the finally block runs.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
    /**
     * A saved file is decoded on the calling thread, which must be the UI thread since it sets the
     * image. Each call that finds no file starts its own download thread.
     */
    public final void loadEmphasisImage(final String imageName, final ImageView imageView) {
        String absolutePath = getFilesDir() + SAVE_PATH + imageName + ".png";
        File file = new File(absolutePath);
        if (!file.exists()) {
            // Download image from server.
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadImages(imageName, imageView);
                }
            })).start();
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeFile(absolutePath));
        }
    }
    /**
     * Builds a new gameList from the sorted array. A game without "ID" or "Title" stops the loop,
     * keeping the rows built before it, and updateList still runs.
     */
    public final void populateList(JSONArray gameSource) {
        gameList = new ArrayList<>();
        try {
            for (int i = 0; i < gameSource.length(); i++) {
                HashMap<String, String> temp = new HashMap<>();
                temp.put("gameNumber", gameSource.getJSONObject(i).getString("ID"));
                temp.put("title", gameSource.getJSONObject(i).getString("Title"));
                temp.put("data", gameSource.getJSONObject(i).toString());

                gameList.add(temp);
            }
        }catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        updateList();
    }

    public final void loadLocalData() {
        // Bundled data is read first, and a non-empty copy saved by the download service under
        // EMPHASIS_JSON_DATA replaces it.
        String fetchedString = new FetchDataLocally().getLocalEmphasisData(getApplicationContext());
        if(!Preferences.get(ChooseEmphasisGame.this, "EMPHASIS_JSON_DATA", "").equalsIgnoreCase(""))
            fetchedString = Preferences.get(ChooseEmphasisGame.this, "EMPHASIS_JSON_DATA", "");

        // With null nothing changes. The expected shape is an object whose "data" object maps each
        // game ID to a game object.
        if(fetchedString != null){
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(fetchedString);

                System.out.println("07-03 logs "+fetchedString);

                JSONObject gameJson = json.getJSONObject("data");

                Iterator<String> iterator = gameJson.keys();
                ArrayList<JSONObject> mJsonValues = new ArrayList<>(); // Putting each game to Json array list.
                while(iterator.hasNext()) {
                    String key = iterator.next();

                    try {
                        System.out.println("07-03 logs "+key);
                        // Copies the map key into the game as "ID" so it survives the move into a
                        // list; populateList reads it as gameNumber. A key whose value is not an
                        // object is skipped and not counted.
                        gameJson.getJSONObject(key).put("ID", key);
                        mJsonValues.add(gameJson.getJSONObject(key));
                        pendingCount++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Besides sorting, this fills and shows the list through populateList.
                sortByKey(mJsonValues, "ID"); // Sort list based on their Id.
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Only when online: after 500 ms it shows the spinner and enqueues a download; offline the
     * list keeps its local data. The Handler posts to the thread that called this method, which is
     * the main thread when called from onCreate.
     */
    public final void requestSync() {
        boolean isConnected = CAUtility.isConnectedToInternet(getApplicationContext());
        if (isConnected) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);

                    EmphasisGameDownloadService.enqueueWork(ChooseEmphasisGame.this, new Intent());
                }
            }, 500);
        }
    }

    public final void setupListeners() {
        requestSync();
        // Pull to refresh: online, the spinner keeps running until SyncReceiver stops it; offline,
        // it is stopped at once and a styled toast is shown.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                boolean isconnected = CAUtility.isConnectedToInternet(getApplicationContext());
                if (isconnected) {
                    EmphasisGameDownloadService.enqueueWork(ChooseEmphasisGame.this, new Intent());
                } else {
                    refreshLayout.setRefreshing(false);
                    listView.setOverscrollHeader(null);
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface type = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (type != null) {
                        CAUtility.setFontToAllTextView(ChooseEmphasisGame.this, toast.getView(), type);
                    }
                    toast.show();
                }
            }
        });
        // The rotation started here is cleared by SyncReceiver when the sync broadcast arrives.
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isconnected = CAUtility.isConnectedToInternet(getApplicationContext());
                if (isconnected) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                    refreshIcon.startAnimation(animation);
                    EmphasisGameDownloadService.enqueueWork(ChooseEmphasisGame.this, new Intent());
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface type = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (type != null) {
                        CAUtility.setFontToAllTextView(ChooseEmphasisGame.this, toast.getView(), type);
                    }
                    toast.show();
                }
            }
        });
        // Dims the icon while it is pressed or dragged; returning false lets the click listener
        // still fire.
        refreshIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    refreshIcon.setAlpha(0.5f);
                } else {
                    refreshIcon.setAlpha(1.0f);
                }
                return false;
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseEmphasisGame.this.onBackPressed();
            }
        });

        listReady = true;
    }

    public final void updateList() {
        // The adapter is created only once. It reads gameList on each call, so
        // a replaced list shows up after notifyDataSetChanged.
        if (listView.getAdapter() == null) {
            ContentListAdapter adapter = new ContentListAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
        ((ContentListAdapter) listView.getAdapter()).notifyDataSetChanged();
    }
    /**
     * IDs are compared as strings, so "10" sorts before "9"; a game missing the key compares as an
     * empty string and sorts first. Only the first pendingCount sorted entries are passed on.
     */
    public final void sortByKey(List<JSONObject> list,final String key){
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                String key1 = new String();
                String key2 = new String();

                try {
                    key1 = (String) o1.get(key);
                    key2 = (String) o2.get(key);
                } catch (JSONException e) {

                }
                return key1.compareTo(key2);
            }
        });

        JSONArray sortedArray = new JSONArray();
        for (int i = 0; i < pendingCount; i++) {
            sortedArray.put(list.get(i));
        }
        pendingCount = 0;
        populateList(sortedArray); // Sorted array passed to populate the adapter
    }

    @Override
    public void onAttachedToWindow() {
        // Reports the screen name to analytics each time the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back transition mirrors the right_in/left_out transition used when a game opens.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_emphasis_game);
        dailyTask = new DailyTask(this, Defaults.getInstance(this));
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        listView = (ListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        refreshIcon = (ImageView) findViewById(R.id.refreshIcon);
        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);

        // Starts empty so the adapter's getCount works before any data arrives.
        gameList = new ArrayList<>();

        // The receiver is registered before loadLocalData and setupListeners request a sync, and
        // it is unregistered in onDestroy.
        if (syncReceiver == null) {
            syncReceiver = new SyncReceiver();
        }
        IntentFilter filter = new IntentFilter(SYNC_BOOK_DETAILS_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(syncReceiver, filter);
        loadLocalData();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return, for example from a game, so DailyTask completion marks are
        // current; any exception here is ignored.
        try {
            updateList();
        } catch (Exception e) {
        }
    }

    public class ContentListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return gameList.size();
        }

        @Override
        public long getItemId(int i) {
            // The row ID comes from the map's hashCode, so rows with identical contents share an
            // ID.
            return gameList.get(i).hashCode();
        }

        @Override
        public HashMap<String, String> getItem(int i) {
            return (HashMap<String, String>) gameList.get(i);
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View view1 = view;
            if (view1 == null) {
                view1 = getLayoutInflater().inflate(R.layout.listview_conversation_selector_row_new, viewGroup, false);
            }
            LinearLayout textLayout = (LinearLayout) view1.findViewById(R.id.task_layout);
            ImageView taskImageView = (ImageView) view1.findViewById(R.id.task_image);
            RelativeLayout imageLayout = (RelativeLayout) view1.findViewById(R.id.imageLayout);
            TextView text = (TextView) view1.findViewById(R.id.text);
            text.setText(getItem(i).get("title"));
            TextView levelIndicator = (TextView) view1.findViewById(R.id.difficultyLevel);
            levelIndicator.setVisibility(View.GONE);

            // Task IDs use the 1-based row position, not the game ID: row 0 checks "UEMG-1", and a
            // different sort order would mark different rows.
            if(dailyTask.isTaskCompleted("UEMG-"+(i+1))) {
                taskImageView.setImageResource(R.drawable.ic_done_white_24dp);
                imageLayout.setBackgroundResource(R.color.ca_green);
            } else {
                taskImageView.setImageResource(R.drawable.ic_pronunciation_icon);
                // Rows that are not done cycle through four colours by position: 0 yellow, 1 red,
                // 2 purple, 3 light blue, then 4 yellow again.
                if(i % 4 == 0)
                    imageLayout.setBackgroundResource(R.color.ca_yellow);
                else if(i % 4 == 1)
                    imageLayout.setBackgroundResource(R.color.ca_red);
                else if(i % 4 == 2)
                    imageLayout.setBackgroundResource(R.color.ca_purple);
                else if(i % 4 == 3)
                    imageLayout.setBackgroundResource(R.color.ca_light_blue);
            }
            return view1;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Bundle gameBundle = new Bundle();
            // gameNumber is the JSON key parsed as an int, so a non-numeric ID throws
            // NumberFormatException here; isPracticeGame is always 0 from this screen.
            gameBundle.putInt("gameNumber", Integer.parseInt((String) getItem(i).get("gameNumber")));
            gameBundle.putInt("isPracticeGame",0);

            Intent gameIntent = new Intent(ChooseEmphasisGame.this, EmphasisGame.class);
            gameIntent.putExtras(gameBundle);
            startActivity(gameIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Reloads the game list after a sync and stops the refresh indicators.
     */
    public class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or a missing extra counts as failure.
            final boolean success = (intent != null && intent.getBooleanExtra("success", false));

            if(success) {
                // Data is reloaded only on success, but the refresh indicators below are stopped
                // in every case.
                refreshLocalData(ChooseEmphasisGame.this);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    refreshIcon.clearAnimation();
                }
            });
        }
    }
}
