/*
 * Shows a loading screen while it fetches a chat bot lesson, then opens the conversation game that
 * plays it. onCreate reads the launch extras and starts DownloadTask, either at once or when the
 * shared-element enter transition ends. The task takes the lesson from the ChatBotDB cache or from
 * the server through loadContentFromServer. It downloads the lesson's audio, avatar JSON,
 * expression images and background images into app storage, and reports progress through
 * updateProgress. onPostExecute then launches ConversationGameAdvanceAvatar or
 * ConversationGameAdvance, or shows an error with a retry button. The task, the UI callbacks and
 * the helpers share state through activity fields such as chatBotDb, responseData, mode and
 * progressOffset.
 */
package com.SyleNex.practice.speaknlearn;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.ChatBotDB;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading activity whose fields are written by the background task and read by the UI callbacks
 * and by the activity it launches next.
 */
public class ChatBotWrapper extends CAActivity {

    RelativeLayout loadingLayout;
    SwipeRefreshLayout pullToRefreshLayout;
    /**
     * Pixels per dp, used to turn the dp screen height back into pixels for the cover image.
     */
    float density;
    /**
     * Screen height in dp, which is the pixel height divided by density.
     */
    float screenHeightDp;
    /**
     * The "success" object from the last server reply. It stays null when the lesson comes from
     * the local cache, so preview comic data and "totalCoins" exist only after a server load.
     */
    JSONObject responseData;
    /**
     * Used when the launch extras carry no "id". An id of -1 makes onCreate finish at once.
     */
    public int chatBotId = 98;
    TextView headingView, tryAgainButton;

    ImageView articleImage;
    RelativeLayout progressLayout;
    ProgressBar progressBar;
    TextView progressText;
    /**
     * Set only when the server replies with an "error" key. When it is present, the failure screen
     * turns the retry button into the update-app link.
     */
    private String errorMessage;
    /**
     * The running task. startDownloadTask cancels it before replacing it.
     */
    DownloadTask downloadTask;
    /**
     * The lesson row handed to the game. In the default mode it comes from the local cache;
     * otherwise it is built in memory from server data.
     */
    ChatBotDB chatBotDb;
    private int unusedCount = 0;
    private boolean calledFromPractice;
    private int clickCount = 0;
    /**
     * Percentage already done. updateProgress adds the progress of the current file on top of it,
     * and the bulk download loop moves it from 0 toward 80.
     */
    private int progressOffset = 0;
    /**
     * Lowercased source language, set at the start of each task run and stored into new rows
     * through getLanguage.
     */
    private String language;
    /**
     * Queue of resources to fetch, one map per file keyed by the constants below. It is rebuilt on
     * every task run.
     */
    private ArrayList<HashMap<String, String>> downloadList;
    /**
     * An empty value means the cached default mode. "user" and "preview" change the server
     * request, skip the local database and add extras for the game.
     */
    private String mode = "";
    /**
     * Base URL for the lesson audio zip named by chatBotfileName.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/ChatBot/";
    /**
     * Keys of the maps in downloadList. A value of "true" under isZipKey makes the loop unzip the
     * saved file into the path under unzipPathKey.
     */
    public static String savePathKey = "savePath";
    public static String downloadPathKey = "downloadPath";
    public static String unzipPathKey = "unzipPath";
    public static String isZipKey = "isZip";
    /**
     * Read from the "avatarName" extra and forwarded to the avatar game in user mode.
     */
    private String avatarName = "";
    private String userHelloCode = "";
    /**
     * Starts as an empty object so onPostExecute can always call toString on it. A server reply
     * may replace it.
     */
    private JSONObject previewViewArray = new JSONObject();
    /**
     * Taken from "totalCoins" in the server reply and forwarded in user mode.
     */
    private int extraCoins = 0;

    /**
     * Joined under getFilesDir() as files + "/Advance Conversation Game/avatar_master_folder/" to
     * hold the avatar JSON files.
     */
    String avatarMasterFolder = "avatar_master_folder";
    String advanceGameFolder = "/Advance Conversation Game/";

    /**
     * Leaves without waiting for the task, using the reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_wrapper);
        density = getResources().getDisplayMetrics().density;

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        articleImage = (ImageView) findViewById(R.id.articleImage);

        // Height in pixels divided by density, so multiplying by density again gives back the
        // pixel height.
        screenHeightDp = outMetrics.heightPixels / density;
        tryAgainButton = (TextView) findViewById(R.id.tryAgainButtonInStartPopup);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        pullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        // Posted so the refresh spinner is switched on after the layout has been attached.
        pullToRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                pullToRefreshLayout.setRefreshing(true);
            }
        });
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_text);
        headingView = (TextView) findViewById(R.id.headingText);

        // Sets the cover image to 32.5% of the screen height in pixels. For example, 1920 px tall
        // gives (int)(0.325 * 1920) = 624 px.
        ViewGroup.LayoutParams params = findViewById(R.id.articleImage).getLayoutParams();
        params.height = (int) (0.325 * (screenHeightDp * density));
        Bundle b = getIntent().getExtras();
        // Decides below whether loading waits for the shared-element animation.
        if (b != null) {
            calledFromPractice = b.getBoolean("calledFromPractice", false);
        }

        if (b != null && b.containsKey("id"))
            chatBotId = b.getInt("id");
        if (b != null && b.containsKey("mode"))
            mode = b.getString("mode");
        if (b != null && b.containsKey("avatarName"))
            avatarName = b.getString("avatarName");
        if (b != null && b.containsKey("userHelloCode"))
            userHelloCode = b.getString("userHelloCode");

        Log.d("BotChat", "id is " + chatBotId);
        // An id of -1 means there is nothing to load.
        if (chatBotId == -1) {
            finish();
            return;
        }

        // The same button retries after a network failure, or opens the store page after a server
        // error.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount++;
                // onPostExecute sets this text when the server returned an error message. The
                // comparison ignores case.
                if (ChatBotWrapper.this.getString(R.string.setting_update_app).equalsIgnoreCase(tryAgainButton.getText().toString())) {
                    final String appPackageName = getPackageName();
                    try {
                        // Tries the store app's market URI first, then falls back to the web store
                        // page if no activity handles it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } catch (android.content.ActivityNotFoundException anfe2) {
                            if (CAUtility.isDebugModeOn)
                                anfe2.printStackTrace();
                        }
                    }
                } else if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    CAUtility.showToast(ChatBotWrapper.this.getString(R.string.network_error_1));
                } else {
                    // Swaps the button for the progress view and restarts loading.
                    // startDownloadTask cancels any earlier task first.
                    tryAgainButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    tryAgainButton.setText("loading...");
                    startDownloadTask();
                }

            }
        });

        // Shared-element window transitions need API 21 or newer, which is what the test against
        // KITKAT checks. When the screen is opened from practice, loading waits for the animation.
        if (calledFromPractice && android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                Transition transition = getWindow().getSharedElementEnterTransition();

                transition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {
                        Log.d("BotChat", "onTRansitionStart");
                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        Log.d("BotChat", "inside onTRansitionEnd ");
                        // Loading starts only after the shared image has finished animating in.
                        startDownloadTask();
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {
                    }

                    @Override
                    public void onTransitionPause(Transition transition) {
                    }

                    @Override
                    public void onTransitionResume(Transition transition) {
                    }
                });
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        } else {
            Log.d("BotChat", "Else startDoenload ");
            // No transition to wait for, so loading starts immediately.
            startDownloadTask();
        }
    }

    /**
     * Loads the chat bot content and downloads its resources in the background.
     */
    public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * chatBotEntry is the row built from the server reply. cachedDb is a second cache lookup
         * made after any server load.
         */
        ChatBotDB chatBotEntry;
        ChatBotDB cachedDb;

        /**
         * Returns true when a lesson row is available and no queued resource failed to download.
         * Returns false when offline with no cached row, when the server load fails, when no row
         * could be built, or when a queued download fails.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("BotChat", "Inside doInBanckGround");

            // Stored into a new row's chatBotLanguage through getLanguage.
            language = Defaults.getInstance(getApplicationContext()).fromLanguage.toLowerCase();
            try {
                // Only the default mode reads the local database. User and preview modes always go
                // to the server.
                if (mode.trim().equalsIgnoreCase("")) {
                    chatBotDb = ChatBotDB.get(null, chatBotId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // No usable row, so the lesson must come from the server, which needs a connection.
            if (chatBotDb == null) {
                if (!CAUtility.isConnectedToInternet(ChatBotWrapper.this.getApplicationContext())) {
                    Log.d("BotChat", "Step 2 ");
                    return false;
                }
                if (loadContentFromServer()) {
                    Log.d("BotChat", "Step 1 ");
                    // loadContentFromServer has already filled responseData. This reads back the
                    // same field.
                    responseData = getResponseData();
                } else {
                    Log.d("BotChat", "Step 3 ");
                    return false;
                }
            }

            //Show Progress bar
            runOnUiThread(new Runnable() {
                // Resets the bar's margins and vertical centring, and hides the percentage label
                // during the cache and database steps.
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                    params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    progressBar.setLayoutParams(params);
                    progressText.setVisibility(View.GONE);
                }
            });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setMax(100);
                }
            });

            try {
                // In the default mode after a first server load this is still null, because the
                // entry is only added further down. In that case the cover is shown by the second
                // Glide block instead.
                if (mode.trim().equalsIgnoreCase("")) {
                    cachedDb = ChatBotDB.get(null, chatBotId);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the cached cover image, with the yellow placeholder while it
                        // loads.
                        if (cachedDb != null && cachedDb.chatBotImage.trim() != null && !cachedDb.chatBotImage.trim().equals("")) {
                            Glide.with(getApplicationContext()).load(cachedDb.chatBotImage).apply(RequestOptions.placeholderOf(R.drawable.conversation_placeholder_yellow)).into(articleImage);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Builds the row from the server reply. The opt* calls fall back to defaults, but
            // getString throws for a missing title, category, data, createdAt, difficulty or
            // friendName. That throw skips the rest of this block and leaves chatBotDb unchanged.
            if (cachedDb == null) {
                try {

                    chatBotEntry = new ChatBotDB();
                    chatBotEntry.chatBotId = chatBotId;
                    chatBotEntry.chatBotTitle = responseData.getString("title");
                    chatBotEntry.chatBotCategory = responseData.getString("category");
                    chatBotEntry.chatBotContent = responseData.getString("data");
                    chatBotEntry.chatBotLanguage = getLanguage();
                    chatBotEntry.chatBotDate = responseData.getString("createdAt");
                    chatBotEntry.chatBotImage = responseData.optString("image");
                    chatBotEntry.chatBotCoins = responseData.optInt("coins", 0);
                    chatBotEntry.chatBotDifficulty = responseData.getString("difficulty");
                    chatBotEntry.chatBotStatus = 0;
                    chatBotEntry.chatBotstartQuestion = 1;
                    chatBotEntry.chatBotfriendName = responseData.getString("friendName");
                    chatBotEntry.chatBotfileName = responseData.optString("filename");
                    chatBotEntry.chatBotFriendImage = responseData.optString("friendImage");

                    // Kept in a field because it is forwarded only in user mode, not stored in the
                    // row.
                    if (responseData.has("totalCoins"))
                        extraCoins = responseData.optInt("totalCoins", 0);

                    // The comic JSON, stored as a string, later decides which game activity opens.
                    if (responseData.has("comicJson")) {
                        chatBotEntry.chatBotComicJson = responseData.optJSONObject("comicJson").toString();
                    }
                    if (responseData.has("previewViewArray")) {
                        previewViewArray = responseData.optJSONObject("previewViewArray");
                    }

                    // Glide must be driven from the UI thread, hence runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!chatBotEntry.chatBotImage.trim().equals("") && chatBotEntry.chatBotImage.trim() != null) {
                                Glide.with(getApplicationContext()).load(chatBotEntry.chatBotImage).apply(RequestOptions.placeholderOf(R.drawable.conversation_placeholder_yellow)).into(articleImage);
                            }
                        }
                    });


                    // User and preview content stays in memory only. The default mode writes the
                    // row and reads it back so chatBotDb holds the stored form.
                    if (!(mode.trim().equalsIgnoreCase("")))
                        chatBotDb = chatBotEntry;
                    else {
                        ChatBotDB.add(null, chatBotEntry);
                        chatBotDb = ChatBotDB.get(null, chatBotId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d("BotChat", "Step 7 ");


            // Restarts the bar at 0% before any file is fetched.
            progressOffset = 0;
            updateProgress(0);
            // A null row here means neither the cache nor the server gave a lesson, which leads to
            // the false return after this block.
            if (chatBotDb != null) {

                Log.d("BotChat", "gameJsonObj " + chatBotDb.toString());


                /*************Handling Audio File******************/

                String audioFileDir = getFilesDir() + "/ChatBot/audio/";
                // For example, a chatBotfileName of "talk.zip" is saved as
                // files/ChatBot/audio/talk.zip and unzipped into files/ChatBot/audio/talk/.
                String audioFileName = chatBotDb.chatBotfileName;
                String audioSavepath = audioFileDir + audioFileName;
                String audioFileDownloadPath = audioFileDir + audioFileName.replaceAll(".zip", "") + "/";

                // Skips the download when there is no file name, when it is already unzipped, or
                // when either path resolves outside the audio folder, as a name containing "../"
                // would.
                if ((!(TextUtils.isEmpty(audioFileName))) && (!(new File(audioFileDownloadPath).exists()))
                        && isInsideFolder(audioFileDir, audioSavepath) && isInsideFolder(audioFileDir, audioFileDownloadPath)) {
                    Log.i("BotChat", "IFF");
                    String downloadPath = BASE_PATH + audioFileName;
                    Log.i("BotChat", "Called for ad images");
                    // Passes 100 so this single file drives the bar from the current offset up to
                    // 100%. A failure is only logged and the task carries on.
                    if (!downloadFile(audioSavepath, downloadPath, audioFileDownloadPath, true, 100)) {
                        Log.i("BotChat", "Called for ad images not download");
                    }
                    Log.i("BotChat", "Called for MP3 successfully download and unzip");
                } else {
                    Log.i("BotChat", "ELSE");
                }


                /************* End Handling Audio File******************/

                /*************Handling Comic JSON******************/

                try {

                    downloadList = new ArrayList<>();

                    // A null or non-JSON comic string throws here. The catch at the bottom then
                    // skips the whole comic section and the task still returns true, which is how
                    // lessons without comic data succeed.
                    JSONObject gameJson = new JSONObject(chatBotDb.chatBotComicJson);

                    String comicFileDir = getFilesDir() + "/Comics/";

                    // Each avatar name becomes a JSON file. These entries carry no isZipKey, so
                    // the loop never unzips them.
                    JSONArray avatarDataArray = gameJson.optJSONArray("avatarData");
                    for (int i = 0; i < avatarDataArray.length(); i++) {
                        String avatarName = avatarDataArray.optString(i);
                        String savePath = getFilesDir() + advanceGameFolder + avatarMasterFolder + "/" + avatarName + ".json";
                        if (!(new File(savePath).exists()) && isInsideFolder(getFilesDir() + advanceGameFolder + avatarMasterFolder + "/", savePath)) {
                            String downloadPath = ConversationGameAvatar.BASE_PATH_AVATAR + avatarName + ".json";
                            HashMap<String, String> map = new HashMap<>();
                            map.put(savePathKey, savePath);
                            map.put(downloadPathKey, downloadPath);
                            downloadList.add(map);
                        }
                    }

                    JSONObject FriendPhoneMappingsObject = gameJson.optJSONObject("FriendPhoneMappings");
                    // Expression mappings map each key to an array of objects whose "replace"
                    // array lists "image2" names. Each name is fetched as a .png into
                    // Comics/images.
                    JSONObject FriendExpressionMappingsObject = gameJson.optJSONObject("FriendExpressionMappings");

                    try {
                        ArrayList<String> expList = new ArrayList<>();
                        Iterator<String> FriendExpressionMappingsKeyObject = FriendExpressionMappingsObject.keys();
                        while (FriendExpressionMappingsKeyObject.hasNext()) {
                            String key = FriendExpressionMappingsKeyObject.next();
                            JSONArray bgExpArray = FriendExpressionMappingsObject.optJSONArray(key);
                            for (int i = 0; i < bgExpArray.length(); i++) {
                                JSONObject object = bgExpArray.optJSONObject(i);
                                JSONArray listImagesArr = null;
                                if (object.has("replace")) {
                                    listImagesArr = object.getJSONArray("replace");
                                    for (int j = 0; j < listImagesArr.length(); j++) {
                                        // A per-image try, so a malformed entry skips only that
                                        // image.
                                        try {
                                            String name = listImagesArr.getJSONObject(j).getString("image2") + ".png";
                                            String savePath = comicFileDir + "images/" + name;
                                            if (!(new File(savePath).exists()) && !(expList.contains(name))
                                                    && isInsideFolder(comicFileDir + "images/", savePath)) {
                                                String downloadPath = ConversationGameAvatar.BASE_PATH_EXPRESSION + name;
                                                HashMap<String, String> map = new HashMap<>();
                                                map.put(savePathKey, savePath);
                                                map.put(downloadPathKey, downloadPath);
                                                map.put(isZipKey, "false");
                                                downloadList.add(map);
                                            }
                                        } catch (Exception e) {
                                            if (CAUtility.isDebugModeOn)
                                                e.printStackTrace();
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        // A missing or malformed mappings object ends only this section, and the
                        // audio and background steps still run.
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }


                    // An empty name gives a save path equal to the audio folder itself, which
                    // isInsideFolder rejects, so nothing is queued.
                    String audioName = gameJson.optString("audio");


                    String audioSavePath = comicFileDir + "audio/" + audioName;
                    boolean audioPathInside = isInsideFolder(comicFileDir + "audio/", audioSavePath)
                            && isInsideFolder(comicFileDir + "audio/", comicFileDir + "audio/" + audioName.replaceAll(".zip", "") + "/");

                    // In user mode any saved zip and its extracted folder are deleted, so the
                    // audio is fetched again on every load.
                    if (getMode().trim().equalsIgnoreCase("user")) {
                        try {
                            if (audioPathInside && new File(audioSavePath).exists()) {
                                new File(audioSavePath).delete();
                                // The extracted folder is the zip path minus ".zip", the same
                                // folder the unzip step writes to.
                                File extractedZipFolder = new File(audioSavePath.replaceAll(".zip", ""));
                                if (extractedZipFolder.exists()) {
                                    CAUtility.deleteFileRecursive(ChatBotWrapper.this.getApplicationContext(), extractedZipFolder);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Queued with an unzip target named after the zip, for example audio/talk.zip
                    // unzips into audio/talk/.
                    if (audioPathInside && !(new File(audioSavePath).exists())) {
                        String downloadPath = ConversationGameAvatar.BASE_PATH_MP3 + audioName;
                        // User mode fetches audio from the user-data base path instead of the
                        // shared one.
                        downloadPath = getMode().trim().equalsIgnoreCase("user") ? ConversationGameAvatar.BASE_PATH_USER_DATA_MP3 + audioName : downloadPath;

                        HashMap<String, String> map = new HashMap<>();
                        map.put(savePathKey, audioSavePath);
                        map.put(downloadPathKey, downloadPath);
                        map.put(isZipKey, "true");
                        map.put(unzipPathKey, comicFileDir + "audio/" + audioName.replaceAll(".zip", "") + "/");
                        downloadList.add(map);
                    }

                    JSONArray bgResourceArr = gameJson.optJSONArray("bgImages");
                    for (int i = 0; i < bgResourceArr.length(); i++) {
                        String bgName = bgResourceArr.optString(i);
                        String savePath = comicFileDir + "images/" + bgName;
                        if (!(new File(savePath).exists()) && isInsideFolder(comicFileDir + "images/", savePath)) {
                            String downloadPath = ConversationGameAvatar.BASE_PATH_BACKGROUND + bgName;
                            HashMap<String, String> map = new HashMap<>();
                            map.put(savePathKey, savePath);
                            map.put(downloadPathKey, downloadPath);
                            map.put(isZipKey, "false");
                            downloadList.add(map);
                        }
                    }


                    // Preview comic data exists only when this run loaded from the server.
                    if (responseData != null && responseData.has("previewComicJson")) {
                        JSONObject previewGameJsonData = responseData.optJSONObject("previewComicJson");
                        JSONObject previewFriendPhoneMappingsObject = previewGameJsonData.optJSONObject("FriendPhoneMappings");
                        JSONObject previewFriendExpressionMappingsObject = previewGameJsonData.optJSONObject("FriendExpressionMappings");
                        // Same expression-image walk as above, applied to the preview comic.
                        try {
                            ArrayList<String> expList = new ArrayList<>();
                            Iterator<String> FriendExpressionMappingsKeyObject = previewFriendExpressionMappingsObject.keys();
                            while (FriendExpressionMappingsKeyObject.hasNext()) {
                                String key = FriendExpressionMappingsKeyObject.next();
                                JSONArray bgExpArray = previewFriendExpressionMappingsObject.optJSONArray(key);
                                for (int i = 0; i < bgExpArray.length(); i++) {
                                    JSONObject object = bgExpArray.optJSONObject(i);
                                    JSONArray listImagesArr = null;
                                    if (object.has("replace")) {
                                        listImagesArr = object.getJSONArray("replace");
                                        for (int j = 0; j < listImagesArr.length(); j++) {
                                            try {
                                                String name = listImagesArr.getJSONObject(j).getString("image2") + ".png";
                                                String savePath = comicFileDir + "images/" + name;
                                                if (!(new File(savePath).exists()) && !(expList.contains(name))
                                                        && isInsideFolder(comicFileDir + "images/", savePath)) {
                                                    String downloadPath = ConversationGameAvatar.BASE_PATH_EXPRESSION + name;
                                                    HashMap<String, String> map = new HashMap<>();
                                                    map.put(savePathKey, savePath);
                                                    map.put(downloadPathKey, downloadPath);
                                                    map.put(isZipKey, "false");
                                                    downloadList.add(map);
                                                }
                                            } catch (Exception e) {
                                                if (CAUtility.isDebugModeOn)
                                                    e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn)
                                e.printStackTrace();
                        }

                        //Handling Preview Audio

                        String previewAudioName = previewGameJsonData.optString("audio");
                        String previewAudioSavePath = comicFileDir + "audio/" + previewAudioName;
                        boolean previewAudioInside = isInsideFolder(comicFileDir + "audio/", previewAudioSavePath)
                                && isInsideFolder(comicFileDir + "audio/", comicFileDir + "audio/" + previewAudioName.replaceAll(".zip", "") + "/");

                        // Any saved preview audio is deleted whatever the mode, so it is always
                        // downloaded fresh.
                        if (previewAudioInside && new File(previewAudioSavePath).exists()) {
                            try {
                                new File(previewAudioSavePath).delete();
                                File extractedZipFolder = new File(previewAudioSavePath.replaceAll(".zip", ""));
                                if (extractedZipFolder.exists()) {
                                    CAUtility.deleteFileRecursive(ChatBotWrapper.this.getApplicationContext(), extractedZipFolder);
                                }
                            } catch (Exception e) {

                            }
                        }
                        String previewAudioDownloadPath = ConversationGameAvatar.BASE_PATH_MP3 + previewAudioName;
                        // Any non-empty mode uses the user-data path here, while the main audio
                        // does so only in "user" mode.
                        previewAudioDownloadPath = !getMode().trim().equalsIgnoreCase("") ? ConversationGameAvatar.BASE_PATH_USER_DATA_MP3 + previewAudioName : previewAudioDownloadPath;
                        HashMap<String, String> map = new HashMap<>();
                        // Queued whenever the path stays inside the audio folder, since any old
                        // copy was just removed.
                        if (previewAudioInside) {
                            map.put(savePathKey, previewAudioSavePath);
                            map.put(downloadPathKey, previewAudioDownloadPath);
                            map.put(isZipKey, "true");
                            map.put(unzipPathKey, comicFileDir + "audio/" + previewAudioName.replaceAll(".zip", "") + "/");
                            downloadList.add(map);
                        }

                        JSONArray previewBgResourceArr = previewGameJsonData.optJSONArray("bgImages");
                        for (int i = 0; i < previewBgResourceArr.length(); i++) {
                            String bgName = previewBgResourceArr.optString(i);
                            String savePath = comicFileDir + "images/" + bgName;
                            if (!(new File(savePath).exists()) && isInsideFolder(comicFileDir + "images/", savePath)) {
                                String downloadPath = ConversationGameAvatar.BASE_PATH_BACKGROUND + bgName;
                                map = new HashMap<>();
                                map.put(savePathKey, savePath);
                                map.put(downloadPathKey, downloadPath);
                                map.put(isZipKey, "false");
                                downloadList.add(map);
                            }
                        }

                    }

                    // Downloads the queue in order, unzipping where flagged and advancing the bar
                    // after each file.
                    if (downloadList != null && downloadList.size() > 0) {
                        boolean imageSuccess = true;
                        for (int i = 0; i < downloadList.size(); i++) {
                            HashMap<String, String> map = downloadList.get(i);
                            String savePath = map.get(savePathKey);
                            String downLoadPath = map.get(downloadPathKey);
                            // This local name hides the static key, which is why the map lookup
                            // names the class.
                            String isZipKey = map.get(ChatBotWrapper.isZipKey);
                            String unzipPath = map.get(unzipPathKey);
                            boolean status = CAUtility.downloadFileFromServer(downLoadPath, savePath);
                            if (status) {
                                if ("true".equalsIgnoreCase(isZipKey)) {
                                    FileUnzipper fu = new FileUnzipper(savePath, unzipPath, false);
                                    fu.unzip();
                                }
                                // The queue fills 0–80% of the bar, and onPostExecute sets 100.
                                // For example, with 3 files the integer steps are 80/3 = 26, 160/3
                                // = 53 and 240/3 = 80.
                                progressOffset = (int) ((i + 1) * 80 / downloadList.size());
                                updateProgress(0);
                            } else {
                                // The first failed file stops the loop. Files already saved stay
                                // on disk, and the exists checks skip them on a retry.
                                imageSuccess = false;
                                break;
                            }
                        }

                        if (!imageSuccess) {
                            return false;
                        }
                    }

                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                /*************End Handling Comic JSON******************/


                return true;
            }

            // No lesson row could be obtained.
            Log.d("BotChat", "Step 4 ");
            return false;
        }


        /**
         * Runs on the UI thread. It opens the game on success, or shows the error screen on
         * failure.
         */
        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            Log.d("BotChat", "aBoolean is  " + aBoolean);
            // The loading layout is hidden half a second later in both outcomes.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);

            if (aBoolean) {
                progressBar.setProgress(100);

                // chatBotDb is non-null here, because doInBackground returns true only inside its
                // null check. Non-empty comic JSON picks the avatar game.
                if (chatBotDb.chatBotComicJson != null && !(chatBotDb.chatBotComicJson.toString().trim().equalsIgnoreCase(""))) {
                    Intent intent = new Intent(getApplicationContext(), ConversationGameAdvanceAvatar.class);
                    intent.putExtra("gameString", chatBotDb);
                    // The hello code is only forwarded when the caller supplied one.
                    if (!getUserHelloCode().trim().equalsIgnoreCase(""))
                        intent.putExtra("userHelloCode", getUserHelloCode());

                    // User mode adds the profile flag, the avatar name and the coins taken from
                    // "totalCoins".
                    if (getMode().trim().equalsIgnoreCase("user")) {
                        intent.putExtra("fromProfileMode", true);
                        intent.putExtra("avatarName", getAvatarName());
                        intent.putExtra("extraCoins", getExtraCoins());
                    }
                    // Preview mode sends the preview view data and, after a server load, the
                    // preview comic JSON.
                    if (getMode().trim().equalsIgnoreCase("preview")) {
                        intent.putExtra("isPreviewViewOn", true);
                        intent.putExtra("previewViewArray", getPreviewViewArray().toString());

                        if (responseData != null && responseData.has("previewComicJson")) {
                            intent.putExtra("previewComicJson", responseData.optJSONObject("previewComicJson").toString());
                        }
                    }
                    intent.putExtra("title", "ChatBot");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), ConversationGameAdvance.class);
                    intent.putExtra("gameString", chatBotDb);
                    intent.putExtra("title", "ChatBot");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The plain game also receives every extra this screen was launched with.
                    if (getIntent().getExtras() != null)
                        intent.putExtras(getIntent().getExtras());
                    startActivity(intent);
                }

                // Finishes shortly after starting the next activity, so this screen closes behind
                // it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            } else {
                // A server error message switches the button to the update-app label, which the
                // click handler turns into a store link.
                if (CAUtility.isValidString(errorMessage)) {
                    headingView.setText(errorMessage);
                    tryAgainButton.setText(ChatBotWrapper.this.getString(R.string.setting_update_app));
                } else {
                    headingView.setText(getString(R.string.network_error_1));
                    tryAgainButton.setText(getString(R.string.try_again));
                }
                tryAgainButton.setVisibility(View.VISIBLE);
            }
            // Hidden in both outcomes. On failure the retry button takes its place.
            progressLayout.setVisibility(View.GONE);
        }

        /**
         * Expects two values: the first is the percentage shown as text and the second is the bar
         * position. Passing fewer values would index past the array.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int progressnum = values[0];
            int progress = values[1];
            progressBar.setProgress(Math.round(progress));
            progressText.setText(progressnum + "%");
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved before the check. The
     * target must sit strictly below the folder. With folder /a/b, the path /a/b/c passes, but
     * /a/bc and /a/b itself fail. An IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Streams one URL to savePath, optionally unzips it, and returns whether that worked. The
     * progressOffset parameter is this file's share of the bar and hides the field of the same
     * name.
     */
    private boolean downloadFile(String savePath, String downloadPath, String unzipPath, boolean isZip, int progressOffset) {
        // Encodes spaces so file names with spaces still form a valid URL.
        String path = downloadPath.replaceAll(" ", "%20");
        BufferedInputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection conection = null;
        Log.i("BotChat", "Savepath = " + savePath);
        Log.i("BotChat", "downloadPath = " + path);
        Log.i("BotChat", "unzipPath = " + unzipPath);
        Log.i("BotChat", "isUnzip = " + isZip);

        try {
            File file = new File(savePath);

            // Removes any earlier copy so the file is always fetched afresh. The else branch runs
            // only if that delete failed.
            file.delete();
            if (!file.exists()) {
                URL url = new URL(path);
                conection = (HttpURLConnection) url.openConnection();
                conection.connect();
                input = new BufferedInputStream(conection.getInputStream());

                // Creates the target folders before opening the output stream.
                file.getParentFile().mkdirs();
                output = new FileOutputStream(file);
                // getContentLength returns -1 when the server sends no length, which the check
                // below guards against.
                int lengthOfFile = conection.getContentLength();
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) > 0) {
                    total += count;

                    output.write(data, 0, count);

                    // Progress is only known when the server reports the content length
                    if (lengthOfFile > 0)
                        updateProgress(total * progressOffset / lengthOfFile);
                }

                output.flush();
                output.close();
                input.close();
                Log.i("BotChat", "Called for MP3 zip file exist : " + new File(savePath).exists());

                // Unzips only after both streams are closed, so the whole zip is on disk.
                if (isZip) {
                    FileUnzipper fu = new FileUnzipper(savePath, unzipPath, false);
                    fu.unzip();
                }
                return true;//TO RETURN SUCCESS IF FILE DOWNLOADED
            } else {
                return true;
            }
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(ex);
            try {
                if (output != null) output.close();
            } catch (IOException ignored) {
            }
            try {
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
            if (conection != null) conection.disconnect();
            File file = new File(savePath);
            file.delete();
            Log.i("BotChat", "crashed");
            return false;
        }
    }

    /**
     * Called from DownloadTask.doInBackground. It fills responseData on success or errorMessage on
     * a server error, and returns true only for a "success" reply.
     */
    private boolean loadContentFromServer() {
        // request parameters
        ArrayList<CAServerParameter> requestParameters = new ArrayList<CAServerParameter>();
        requestParameters.add(new CAServerParameter("id", String.valueOf(chatBotId)));
        requestParameters.add(new CAServerParameter("chat_bot", "true"));
        // User and preview modes send their mode and the other user's hello code.
        if (mode.trim().equalsIgnoreCase("user")) {
            requestParameters.add(new CAServerParameter("mode", "user"));
            requestParameters.add(new CAServerParameter("userHelloCode", userHelloCode));
        }
        if (mode.trim().equalsIgnoreCase("preview")) {
            requestParameters.add(new CAServerParameter("mode", "preview"));
            requestParameters.add(new CAServerParameter("userHelloCode", userHelloCode));
        }
        // The current user's hello code, or "NA" when none is stored.
        requestParameters.add(new CAServerParameter("helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "NA")));

        try {
            String response = CAServerInterface.callPHPActionSync(this, "getChatBotContentById", requestParameters);
            JSONObject object = new JSONObject(response);
            Log.d("BotChat", "respnse obj is " + object);
            // The "success" object becomes responseData, which the task reads to build the row.
            if (object.has("success")) {
                Log.d("BotChat", "respnse  has obj is " + object);
                responseData = object.getJSONObject("success");
                Log.d("BotChat", "respnse obj return true");
                return true;
            } else if (object.has("error")) {
                errorMessage = object.optString("error");
                Log.d("BotChat", "respnse obj return false");
                return false;
            }
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        // Reached when the reply has neither key or any step throws.
        Log.d("BotChat", "respnse obj return false 2");
        return false;
    }

    /**
     * Shows progressOffset plus the given amount, capped at 100 for both the bar and the label.
     * For example, 80 + 30 shows 100%. It posts to the UI thread, so the background task can call
     * it.
     */
    private void updateProgress(final long progress) {

        final long base = progressOffset + progress;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressBar.setProgress(Math.round(base>100?100:base));
                progressText.setText((base<=100?base:100L) + "%");
            }
        });
    }

    /**
     * cancel(true) asks the old task to stop before a new one starts. THREAD_POOL_EXECUTOR lets
     * the new task run alongside other AsyncTasks instead of waiting in the serial queue.
     */
    private void startDownloadTask() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        downloadTask = new DownloadTask();
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Null until a task run sets it from the default source language.
     */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMode() {
        return mode;
    }

    public ChatBotDB getChatBotDb() {
        return chatBotDb;
    }

    public void setChatBotDb(ChatBotDB chatBotDb) {
        this.chatBotDb = chatBotDb;
    }

    public int getChatBotId() {
        return chatBotId;
    }

    /**
     * Runs the same server request as the task, with the same side effects on responseData and
     * errorMessage.
     */
    public boolean loadContent() {
        return loadContentFromServer();
    }

    public SwipeRefreshLayout getPullToRefreshLayout() {
        return pullToRefreshLayout;
    }

    public JSONObject getResponseData() {
        return responseData;
    }

    /**
     * Returns the count from before the increment.
     */
    public int incrementClickCount() {
        return clickCount++;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getProgressText() {
        return progressText;
    }

    public ImageView getArticleImage() {
        return articleImage;
    }

    public int getExtraCoins() {
        return extraCoins;
    }

    public void setExtraCoins(int extraCoins) {
        this.extraCoins = extraCoins;
    }

    public JSONObject getPreviewViewArray() {
        return previewViewArray;
    }

    public void setPreviewViewArray(JSONObject previewViewArray) {
        this.previewViewArray = previewViewArray;
    }

    /**
     * The base that updateProgress adds to, in percent.
     */
    public int getProgressOffset() {
        return progressOffset;
    }

    public void setProgressOffset(int progressOffset) {
        this.progressOffset = progressOffset;
    }

    public static String getDownloadPathKey() {
        return downloadPathKey;
    }
    public static String getUnzipPathKey() {
        return unzipPathKey;
    }

    public static String getIsZipKey() {
        return isZipKey;
    }

    public RelativeLayout getLoadingLayout() {
        return loadingLayout;
    }

    public String getUserHelloCode() {
        return userHelloCode;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public TextView getHeadingView() {
        return headingView;
    }

    public TextView getTryAgainButton() {
        return tryAgainButton;
    }

    public String getAdvanceGameFolder() {
        return advanceGameFolder;
    }

    public RelativeLayout getProgressLayout() {
        return progressLayout;
    }
}
