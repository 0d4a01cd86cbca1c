/*
 * Lists pronunciation games and keeps that list refreshed through a background download service.
 * onCreate binds the views, registers SyncReceiver for SYNC_BOOK_DETAILS_ACTION, loads the data
 * and sets up listeners, which also schedule a first download. loadPronunciationData parses the
 * "data" object of the local JSON, or of a stored preference if one is set. It tags each entry
 * with its key as "ID" and passes the entries to sortByKey, which orders them numerically and
 * hands an array to populateContent, and that rebuilds contentList and refreshes the adapter. When
 * the service broadcasts success, the receiver reloads, and it stops the refresh indicators
 * whatever the outcome. loadImage and downloadImages fetch a named PNG into the app files
 * directory and show it in an ImageView.
 */
package com.SyleNex.practice.pronunciation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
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
import java.io.IOException;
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

public class ChoosePronunciationGame extends CAActivity {

    /**
     * Only intents with this action reach SyncReceiver, which is registered on
     * LocalBroadcastManager with this string.
     */
    public static final String SYNC_BOOK_DETAILS_ACTION = "com.syleNex.practice.pronunciation.sync";

    public ListView gameListView;
    public SwipeRefreshLayout refreshLayout;
    public ImageView refreshIcon;
    public RelativeLayout backIcon;
    public RelativeLayout settingLayout;
    public ImageView settingIcon;
    /**
     * Remote base for images; downloadImages appends "images/", the encoded name and ".png".
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App" + "/Pronunciation/";
    /**
     * This path is relative to getFilesDir(). loadImage and downloadImages build the same path, so
     * a file saved by one is found by the other.
     */
    public static final String SAVE_PATH = "/Pronunciation/images/";
    /**
     * Replaced as a whole by populateContent. Each map holds "gameNumber" (the entry key),
     * "title", and "data" (the entry's full JSON text).
     */
    public ArrayList<HashMap<String, String>> contentList; // The List content data. Loaded from database.
    public JSONArray gameData = new JSONArray();
    /**
     * Set to true once setupListeners has finished attaching every listener.
     */
    public boolean listenersReady = false;
    public DailyTask dailyTask;
    public SyncReceiver syncReceiver;
    /**
     * Counts every key visited by loadPronunciationData, including entries that failed to parse,
     * and is only used in a log line.
     */
    public int parsedCount = 0;

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    /* Animation effect for going back */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pronunciation_game);
        dailyTask = new DailyTask(this, Defaults.getInstance(this));
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        gameListView = (ListView)findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        refreshIcon = (ImageView) findViewById(R.id.refreshIcon);
        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);

        if (CAUtility.isTablet(this)) {
            TextView title = ((TextView) findViewById(R.id.title));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        contentList = new ArrayList<>();

        // The same instance must be passed to unregisterReceiver in onDestroy, with the same
        // application context.
        if (syncReceiver == null)
            syncReceiver = new SyncReceiver();

        IntentFilter intentFilter = new IntentFilter(SYNC_BOOK_DETAILS_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(syncReceiver, intentFilter);

        // The load ends in refreshAdapter, so gameListView must already be bound above. Local data
        // is shown first, while setupListeners schedules a download.
        loadPronunciationData();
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
        try {
            // Redraws the rows so completion marks match the current DailyTask state, for example
            // after returning from a game. Any exception is ignored.
            refreshAdapter();
        }catch (Exception e){}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores an "isGameStarted" flag as true in the saved state.
        outState.putBoolean("isGameStarted", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Downloads the image and shows it once it has been saved.
     */
    public void downloadImages(final String imageName, final ImageView imageView){
        // Only the remote name has its spaces encoded. For example, "Vowel Sounds" is fetched from
        // ".../images/Vowel%20Sounds.png" but saved locally as "Vowel Sounds.png".
        String localPath = getFilesDir()+ SAVE_PATH + imageName + ".png";
        String remotePath = BASE_PATH + "images/" + imageName.replace(" ", "%20") + ".png";
        BufferedInputStream bis;
        try{
            File imageFile = new File(localPath);
            imageFile.delete();
            if(!imageFile.exists()){
                URL url = new URL(remotePath);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                bis = null;
                FileOutputStream fos = null;
                try {
                urlConnection.connect();
                bis = new BufferedInputStream(urlConnection.getInputStream());
                // Creates the images folder before the output stream opens the file.
                imageFile.getParentFile().mkdirs();
                if (!imageFile.exists()){
                    imageFile.createNewFile();
                }
                fos = new FileOutputStream(imageFile);
                byte[] buffer = new byte[4 * 1024];
                int current = 0;
                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                while ((current = bis.read(buffer)) > 0) {
                    fos.write(buffer, 0, current);
                }
                fos.flush();
                fos.close();
                bis.close();
                } finally {
                    closeQuietly(fos);
                    closeQuietly(bis);
                    urlConnection.disconnect();
                }
                // Runs only after a successful write. Back on the UI thread, loadImage now finds
                // the file and decodes it into the view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadImage(imageName, imageView);
                    }
                });
            }
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Accepts null because a stream may not have opened before an error.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public final void loadImage(String imageName, ImageView imageView){

        String imagePath = getFilesDir()+ SAVE_PATH + imageName + ".png";
        File imageFile = new File(imagePath);
        // A missing file is downloaded on a new worker thread, which calls back here once it is
        // saved. An existing file is decoded on the calling thread.
        if(!imageFile.exists()){
            Thread imageDownloader = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadImages(imageName, imageView);
                }
            });
            imageDownloader.start();
        }else{
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Populates the list view from the contents.
     */
    public final void populateContent(JSONArray arr){
        Log.d("PronunciationProgress", "1: " + arr);
        // The field is reassigned rather than cleared, and the adapter sees the new list through
        // it. On a JSONException the loop stops, and entries already added stay.
        contentList = new ArrayList<>();
        try {
            for (int i = 0; i < arr.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("gameNumber", arr.getJSONObject(i).getString("ID"));
                map.put("title", arr.getJSONObject(i).getString("Title"));
                map.put("data", arr.getJSONObject(i).toString());
                contentList.add(map);
            }
        } catch (JSONException e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }
        // The first call creates the adapter, and later calls only notify it.
        refreshAdapter();
    }

    public final void loadPronunciationData(){

        // Fetches the locally stored JSON for the current from and to languages from Defaults,
        // passing 0 as the last argument.
        String data = (new FetchDataLocally()).getLocalPronunciationData(getApplicationContext(), Defaults.getInstance(getApplicationContext()).fromLanguage, Defaults.getInstance(getApplicationContext()).toLanguage, 0);
        Log.d("NormalPronunciation", "data: " + data);
        // A non-empty PRONUNCIATION_JSON_DATA preference takes priority over the locally fetched
        // data.
        if(!Preferences.get(this, "PRONUNCIATION_JSON_DATA", "").equalsIgnoreCase("")){
            data = Preferences.get(this, "PRONUNCIATION_JSON_DATA", "");
            Log.d("NormalPronunciation", "preference data: " + data);
        }
        // If there is no data, nothing is repopulated and the list keeps its previous content.
        if(data!=null) {
            JSONObject res = new JSONObject();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
                res = jsonObject.getJSONObject("data");
                Iterator<String> cultureLessonKeys = res.keys();
                String languageKey;
                List<JSONObject> jsonValues = new ArrayList<JSONObject>();
                while (cultureLessonKeys.hasNext()) {

                    languageKey = cultureLessonKeys.next();
                    try {
                        // The object key is copied into the entry as "ID", which later becomes
                        // gameNumber and the sort key. For example, key "12" gives ID "12".
                        res.getJSONObject(languageKey).put("ID", languageKey);
                        jsonValues.add(res.getJSONObject(languageKey));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    parsedCount++;
                }
                // sortByKey goes on to build the array and populate the list. If the outer JSON
                // fails to parse, this step is skipped.
                sortByKey(jsonValues, "ID");

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the async call to get gamedata
     */
    public final void requestDownload() {
        // Does nothing when offline. Otherwise, after 500 ms it shows the spinner and enqueues the
        // service; the result arrives through SyncReceiver.
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    refreshLayout.setRefreshing(true);
                    Intent intent = new Intent();
                    PronunciationGameDownloadService.enqueueWork(getApplicationContext(), intent);
                }
            }, 500);
        }
    }

    /**
     * Sets the listeners.
     */
    public final void setupListeners() {
        // Schedules the first download as soon as the screen is set up.
        requestDownload();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner turns on at once. When offline it is turned off again and a network
                // error toast is shown.
                refreshLayout.setRefreshing(true);
                if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                    Intent intent = new Intent();
                        PronunciationGameDownloadService.enqueueWork(getApplicationContext(), intent);
                }
                else {
                    refreshLayout.setRefreshing(false);
                    gameListView.setOverscrollHeader(null);
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast,getApplicationContext());
                    // The special-language typeface, when Defaults returns one, is applied to
                    // every text view in the toast.
                    Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if(specialTypeface != null){
                        CAUtility.setFontToAllTextView(ChoosePronunciationGame.this, toast.getView(), specialTypeface);
                    }
                    toast.show();
                }
            }
        });
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                    // The icon keeps rotating until SyncReceiver clears the animation.
                    Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                    refreshIcon.startAnimation(rotation);
                    Intent intent = new Intent();
                    PronunciationGameDownloadService.enqueueWork(getApplicationContext(), intent);
                }
                else {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast,getApplicationContext());
                    Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if(specialTypeface != null){
                        CAUtility.setFontToAllTextView(ChoosePronunciationGame.this, toast.getView(), specialTypeface);
                    }
                    toast.show();
                }
            }
        });
        refreshIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the icon while it is pressed or dragged. Returning false lets the click
                // listener still receive the event.
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    refreshIcon.setAlpha(0.5f);
                }
                else {
                    refreshIcon.setAlpha(1.0f);
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        listenersReady = true;
    }

    /**
     * Refreshes the adapter if it's already set. else sets an adapter.
     */
    public final void refreshAdapter() {
        // Only the first call creates the adapter and its click listener. Later calls just notify
        // it, which works because the adapter reads contentList directly.
        if(gameListView.getAdapter() == null) {
            ContentListAdapter adapter = new ContentListAdapter();
            gameListView.setAdapter(adapter);
            gameListView.setOnItemClickListener(adapter);
        }
        ((ContentListAdapter)gameListView.getAdapter()).notifyDataSetChanged();
    }

    public class ContentListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            Log.d("PronunciationProgress", "2 " + contentList.get(position).toString());
            return contentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Entries with equal maps share the same id.
            return contentList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_conversation_selector_row_new, parent, false);
            }

            LinearLayout taskLayout = (LinearLayout)convertView.findViewById(R.id.task_layout);
            TextView label = (TextView)convertView.findViewById(R.id.text);
            ImageView image = (ImageView) convertView.findViewById(R.id.task_image);
            RelativeLayout imageLayout = (RelativeLayout)convertView.findViewById(R.id.imageLayout);
            label.setText(getItem(position).get("title"));

            TextView difficultyLevel = (TextView)convertView.findViewById(R.id.difficultyLevel);
            difficultyLevel.setVisibility(View.GONE);

            Log.d("PronunciationProgress", "3: " + position + " ; " + (position+1) + " ; " + Integer.parseInt(getItem(position).get("gameNumber").toString()));
            // The key uses the parsed game number, not the row position, so leading zeros drop.
            // For example, ID "07" checks "UPRG-7".
            if(dailyTask.isTaskCompleted("UPRG-" + Integer.parseInt(getItem(position).get("gameNumber").toString()))) {
                image.setImageResource(R.drawable.ic_done_white_24dp);
                imageLayout.setBackgroundResource(R.color.ca_green);
            }
            else {
                image.setImageResource(R.drawable.ic_pronunciation_icon);
                // Rows that are not completed cycle through four colours by position. For example,
                // position 5 gives 5 % 4 = 1, which is red.
                int i = position%4;
                if(i==0)
                    imageLayout.setBackgroundResource(R.color.ca_yellow);
                else if(i==1)
                    imageLayout.setBackgroundResource(R.color.ca_red);
                else if(i==2)
                    imageLayout.setBackgroundResource(R.color.ca_purple);
                else if(i==3)
                    imageLayout.setBackgroundResource(R.color.ca_light_blue);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Bundle extras = new Bundle();
            // parseInt throws NumberFormatException if the game number is not numeric.
            extras.putInt("gameNumber", Integer.parseInt(getItem(position).get("gameNumber").toString()));
            extras.putInt("isPracticeGame", 0);
            /* Start the pronunciation game */
            Intent i = new Intent(ChoosePronunciationGame.this, PronunciationGame.class);
            i.putExtras(extras);
            startActivity(i);
            overridePendingTransition( R.anim.right_in,R.anim.left_out );
        }

    }

    /**
     * Sorts ascending by the key's integer value, so "10" comes after "9", unlike string order. A
     * JSONException counts the pair as equal, but a non-numeric value throws
     * NumberFormatException, which this method does not catch.
     */
    public final void sortByKey(List<JSONObject> jsonValues, final String key){
        Collections.sort(jsonValues, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject a, JSONObject b) {
                int valA = 0;
                int valB = 0;
                Log.d("PronunciationSortOrder", "1: " + a  + " ; " +  b);
                try {
                    valA = Integer.valueOf(a.getString(key));
                    valB = Integer.valueOf(b.getString(key));

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    return 0;
                }

                // Returns 1, -1 or 0 by direct comparison of the two parsed values.
                if(valA>valB)
                    return 1;
                else if(valA<valB)
                    return -1;
                else
                    return 0;

            }
        });
        Log.d("PronunciationSortOrder", "4: " + parsedCount + " ; " +  "");

        for(int i= 0;i<jsonValues.size();i++){
            Log.d("PronunciationSortOrder", "10: " + String.valueOf(jsonValues.get(i)));
        }

        JSONArray sortedJsonArray = new JSONArray();
        // Copies every entry that loadPronunciationData collected. The key count is then
        // cleared so the next load starts again from zero.
        for (int i = 0; i < jsonValues.size(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }
        parsedCount = 0;
        // Rebuilds contentList from the sorted array and refreshes the list.
        populateContent(sortedJsonArray);
    }

    public class SyncReceiver extends BroadcastReceiver {
        public SyncReceiver(){
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an intent whose "success" extra is true reloads the data, so a missing extra
            // counts as failure. LocalBroadcastManager delivers on the main thread, so the reload
            // can update views directly.
            if(intent!=null){
                boolean success = intent.getBooleanExtra("success", false);
                if (success) {
                    loadPronunciationData();
                }
            }
            // The spinner and the icon rotation are cleared on success, on failure and for a null
            // intent.
            ChoosePronunciationGame.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    refreshIcon.clearAnimation();
                }
            });
        }
    }

}
