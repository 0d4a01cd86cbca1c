/*
 * Runs a draggable floating chat head laid over an activity's own views, which either opens a
 * support chat category or launches a downloadable chat-bot conversation game. The constructor
 * binds the views, places the head, installs drag, tap and dismiss handling, builds a greeting and
 * starts fetchCategoryDetails. That fetch runs on a worker thread; when the server names a bot,
 * prepareChatBot loads or downloads it and its assets synchronously on that thread before
 * updateMessage refreshes the text and image. The head's position is shared through static
 * fractions in CAUtility, and the static isQueryChatVisible flag gates later visibility changes. A
 * local-broadcast receiver, registered by setListener and removed by removeListener, re-runs
 * updateMessage whenever CHAT_HEAD_REFRESH is sent.
 */
package com.SyleNex.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.ChatBotDB;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.practice.speaknlearn.ConversationGameAdvance;
import com.SyleNex.practice.speaknlearn.ConversationGameAvatar;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Floating Chat head for Premium Counselor.
 */
public class QueryChatHead {
    /**
     * Local-broadcast action heard by RefreshReceiver; fetchCategoryDetails and updateChatHead
     * send it to make a visible head reload its message.
     */
    public static final String CHAT_HEAD_REFRESH = "com.query.chat.head.refresh";
    /**
     * queryBox is moved sideways through its leftMargin and chatHeadLayout vertically through its
     * topMargin, so dragging changes both layouts; closeMusicLayout holds the drop target that
     * closeIconVisiblity animates.
     */
    public RelativeLayout chatHeadLayout, queryBox, closeMusicLayout, closeIconView;
    public TextView messageView, unreadCountView;
    public ImageView queryImage;
    public ImageView tailView;
    public Activity activity;
    /**
     * Defaults that fetchCategoryDetails replaces with the server's "cn" and "ct" values when they
     * are present.
     */
    public String categoryName = "Premium Counselor";
    public String categoryId = "premium_course";
    /**
     * Text shown in the speech bubble: first the formatted course_help string, then the server
     * message, then the newest stored chat message; openChat clears it.
     */
    public String message;
    /**
     * unreadCount decides in applyVisibility whether the bubble, tail and count appear; showTime
     * is the delay in milliseconds before that call, and the server may override it.
     */
    public int unreadCount, showTime = 1000;
    public String senderImage;
    public String userEmail;
    /**
     * Captured in placeChatHead and then changed in place by the touch handler, so placeChatHead
     * must run before any drag event.
     */
    public RelativeLayout.LayoutParams headParams, queryBoxParams;
    /**
     * Only alters the default top margin chosen in placeChatHead.
     */
    public boolean isOffline = false;
    /**
     * Cleared as soon as fetchCategoryDetails starts.
     */
    public boolean fetchPending = true;
    /**
     * Screen size in dp plus the density factor; pixels are dp times density, e.g. 1080 px wide at
     * density 3 gives 360 dp.
     */
    public float screenHeightDp = 0, density = 0, screenWidthDp = 0;
    public RefreshReceiver refreshReceiver;
    public HelplineCategory category;
    public GestureDetector gestureDetector;
    public String firstName;
    public String chatBotId;
    public JSONObject chatBotJson;
    public ChatBotDB chatBot;
    /**
     * Static, so it is shared by every instance: applyVisibility sets it, while dismissal and
     * failed or empty fetches clear it, and setChatHeadVisibility acts only while it is true.
     */
    public static boolean isQueryChatVisible = false;
    /**
     * Keys of the per-file maps in downloadQueue; the local destination is stored under the
     * zipDownloadPath string itself, and the download loop reads it back with that same key.
     */
    public static String downloadPathKey = "downloadPath";
    public static String unzipPathKey = "unzipPath";
    public static String isZipKey = "isZip";
    /**
     * One map per file to fetch: remote URL, local path, an optional "true" unzip flag and an
     * unzip folder.
     */
    public ArrayList<HashMap<String, String>> downloadQueue;
    /**
     * Placed between getFilesDir() and avatarFolder to form the folder that holds avatar JSON
     * files.
     */
    public String gameFolder = "/"+"Advance Conversation Game"+"/"; //trailing "/" is mandatory before and after
    public String avatarFolder="avatar_master_folder";

    /**
     * Every view id looked up here must exist in the activity's current layout, because each view
     * is used later without a null check.
     */
    public QueryChatHead(Activity activity, boolean isOffline) {
        Log.d("PlusListhead", "CourseChatHead " + isOffline);
        this.activity = activity;
        this.isOffline = isOffline;
        chatHeadLayout = (RelativeLayout) activity.findViewById(R.id.newQueryBoxLayout);
        queryBox = (RelativeLayout) activity.findViewById(R.id.newQueryBox);
        messageView = (TextView) activity.findViewById(R.id.queryMsg);
        queryImage = (ImageView) activity.findViewById(R.id.queryImg);
        tailView = (ImageView) activity.findViewById(R.id.chat_button_tail);
        closeMusicLayout = (RelativeLayout) activity.findViewById(R.id.close_music_icon);
        closeIconView = (RelativeLayout) activity.findViewById(R.id.close_icon);
        unreadCountView = (TextView) activity.findViewById(R.id.unReadCount);
        // Height and width are converted to dp so that later limits can be written in dp and
        // scaled by density, e.g. 1920 px tall at density 3 gives 640 dp.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);

        density = activity.getResources().getDisplayMetrics().density;
        screenHeightDp = displaymetrics.heightPixels/density;
        screenWidthDp = displaymetrics.widthPixels/density;

        // Must precede the touch listener, which reads and changes queryBoxParams and headParams.
        placeChatHead();

        // SingleTapListener returns true from onSingleTapUp, so onTouchEvent reports true only for
        // the up event that ends a tap.
        gestureDetector = new GestureDetector(activity, new SingleTapListener());

        queryBox.setOnTouchListener(new View.OnTouchListener() {
            // Finger and margin values captured on ACTION_DOWN; each move applies the finger's
            // offset from the start to the starting margins.
            float startRawX, startRawY;int startMarginLeft, startMarginTop;
            boolean isMoved = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap opens the chat only when the finger stayed within the touch slop;
                // returning false here skips the ACTION_UP branch below, so no snap or dismiss
                // happens on a tap.
                if(gestureDetector.onTouchEvent(event) && !isMoved){
                    openChat();
                    tailView.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);
                    unreadCountView.setVisibility(View.GONE);
                    closeIconVisiblity(false);
                    return false;
                }

                switch (event.getAction()){
                    // Resets the drag state for a new gesture and hides the bubble and tail while
                    // the head is held.
                    case MotionEvent.ACTION_DOWN:
                        isMoved = false;
                        startMarginLeft = queryBoxParams.leftMargin;
                        startMarginTop = headParams.topMargin;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();

                        tailView.setVisibility(View.GONE);
                        messageView.setVisibility(View.GONE);
                        break;
                    // On release the close target is hidden and the head is either dismissed or
                    // its bubble is turned toward the screen's wider side.
                    case MotionEvent.ACTION_UP:
                        isMoved = false;
                        closeIconVisiblity(false);
                        // Releasing within 100 dp of the bottom dismisses the head, e.g. 640 dp at
                        // density 3 gives a threshold of (640-100)*3 = 1620 px; zeroing the saved
                        // fractions makes the next placeChatHead use the default spot.
                        if(event.getRawY() > (screenHeightDp-100)*density){
                            chatHeadLayout.setVisibility(View.GONE);
                            CAUtility.isQueryChatHeadShow = false;
                            CAUtility.queryChatHeadLeftMargin = 0;
                            CAUtility.queryChatHeadTopMargin = 0;
                            isQueryChatVisible = false;
                        }else if(event.getRawX() > (screenWidthDp*density/2)) {
                            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) messageView.getLayoutParams());
                            // removeRule exists from API 17; on older versions, adding the rule
                            // with anchor 0 clears it instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                            } else {
                                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                            }
                            layoutParams.addRule(RelativeLayout.LEFT_OF, queryBox.getId());
                            // The right margin cancels the head's left offset and then adds 10 dp,
                            // e.g. leftMargin 876 px at density 3 gives -876 + 30 = -846 px.
                            layoutParams.rightMargin = -queryBoxParams.leftMargin + (int)(10*density);
                            messageView.setLayoutParams(layoutParams);

                            layoutParams = ((RelativeLayout.LayoutParams) tailView.getLayoutParams());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                            } else {
                                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                            }
                            layoutParams.addRule(RelativeLayout.LEFT_OF, queryBox.getId());

                            layoutParams.rightMargin = -queryBoxParams.leftMargin;
                            tailView.setLayoutParams(layoutParams);
                            // 135 degrees points the tail at the head from its left; the other
                            // branch uses 0 for a bubble on the right.
                            tailView.setRotation(135);
                        }else{
                            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) messageView.getLayoutParams());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                layoutParams.removeRule(RelativeLayout.LEFT_OF);
                            } else {
                                layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
                            }
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, queryBox.getId());

                            layoutParams.rightMargin = (int)(10*density);
                            messageView.setLayoutParams(layoutParams);

                            layoutParams = ((RelativeLayout.LayoutParams) tailView.getLayoutParams());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                layoutParams.removeRule(RelativeLayout.LEFT_OF);
                            } else {
                                layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
                            }
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, queryBox.getId());

                            layoutParams.rightMargin = (int)(10*density);
                            tailView.setLayoutParams(layoutParams);
                            tailView.setRotation(0);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Offsets from the touch-down point; any offset beyond the system touch
                        // slop marks the gesture as a drag so the release is not taken as a tap.
                        float x_cord = (event.getRawX() - startRawX);
                        float y_cord = (event.getRawY() - startRawY);
                        int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
                        if(Math.abs(x_cord) > touchSlop || Math.abs(y_cord) > touchSlop){
                            isMoved = true;
                        }
                        // The close target appears only once the finger has moved more than 25 px
                        // on either axis and only if it is not already showing.
                        if(closeMusicLayout.getVisibility() == View.GONE && (Math.abs(x_cord) > 25 ||  Math.abs(y_cord) > 25))
                            closeIconVisiblity(true);
                        // Margins are clamped so the head stays on screen: left between 0 and
                        // (width-68) dp, top between 0 and (height-68) dp, e.g. 360 dp at density
                        // 3 caps leftMargin at 876 px.
                        queryBoxParams.leftMargin = startMarginLeft + (int)x_cord;
                        headParams.topMargin = (startMarginTop + (int)y_cord);
                        if(queryBoxParams.leftMargin > (int) ((screenWidthDp - 68) *density)){
                            queryBoxParams.leftMargin = (int) ((screenWidthDp - 68) *density);
                        }
                        else if(queryBoxParams.leftMargin <= 0){
                            queryBoxParams.leftMargin = 0;
                        }
                        if(headParams.topMargin <= 0){
                            headParams.topMargin = 0;
                        }
                        else if(headParams.topMargin > (int) ((screenHeightDp - 68)*density)){
                            headParams.topMargin = (int) ((screenHeightDp - 68)*density);
                        }
                        // Stored as fractions of the screen size so placeChatHead can restore the
                        // spot on another screen size, e.g. 876 / 1080 ≈ 0.81.
                        CAUtility.queryChatHeadLeftMargin = queryBoxParams.leftMargin / (screenWidthDp*density);
                        CAUtility.queryChatHeadTopMargin = headParams.topMargin / (screenHeightDp*density);

                        queryBox.setLayoutParams(queryBoxParams);
                        chatHeadLayout.setLayoutParams(headParams);
                        break;
                }
                // Consuming the event keeps the rest of the gesture coming to this listener.
                return true;
            }
        });

        // USER_EMAIL keys the helpline category and messages; "unknown" is used when it is absent.
        userEmail = Preferences.get(activity, "USER_EMAIL", "unknown");
        firstName = Preferences.get(this.activity, "USER_FIRSTNAME", "");
        // Keeps the first word of the camel-cased name, and only if it has 4 to 10 characters,
        // e.g. "Alexander" is kept while "Al" and a twelve-letter name both become empty.
        if (!CAUtility.isValidString(firstName)) {
            firstName = "";
        } else {
            firstName = CAUtility.toCamelCase(firstName);
        }
        // Use only first name.
        if(CAUtility.isValidString(firstName)) {
            String fullNameArray[] = firstName.split(" ");
            if (fullNameArray != null && fullNameArray.length > 0) {
                firstName = fullNameArray[0];
                if (firstName.length() < 4 || firstName.length() > 10) {
                    firstName = "";
                }
            }
        }
        // Formats the course_help string with the first name, which may be empty.
        message = String.format(Locale.US, activity.getString(R.string.course_help), firstName);

        // Starts the background fetch; setListener then registers the refresh receiver on the
        // calling thread.
        fetchCategoryDetails();
        setListener();
    }

    /**
     * Blocking disk and network work, run on the fetch thread. chatBotId must parse as an integer,
     * because a NumberFormatException is not caught here. Returns false when offline without a
     * stored bot, when the content fetch fails, when a path check or the zip download fails, or
     * when a queued download fails.
     */
    public final boolean prepareChatBot(){
        String language = Defaults.getInstance(activity).fromLanguage.toLowerCase();
        try {
            // Looks in the local database first; a null result leads to a server fetch and an
            // insert.
            chatBot = ChatBotDB.get(null, Integer.valueOf(chatBotId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (chatBot == null) {
            if(!CAUtility.isConnectedToInternet(activity)){
                return false;
            }
            if(fetchChatBotContent() == false){
                return false;
            }

            // title, category, data, createdAt, difficulty and friendName are read with getString
            // and throw when missing; the opt keys fall back to empty or 0, and a new bot starts
            // at status 0 and question 1.
            try {
                chatBot = new ChatBotDB();
                chatBot.chatBotId = Integer.valueOf(chatBotId);
                chatBot.chatBotTitle = chatBotJson.getString("title");
                chatBot.chatBotCategory = chatBotJson.getString("category");
                chatBot.chatBotContent = chatBotJson.getString("data");
                chatBot.chatBotLanguage = language;
                chatBot.chatBotDate = chatBotJson.getString("createdAt");
                chatBot.chatBotImage = chatBotJson.optString("image");
                chatBot.chatBotCoins = chatBotJson.optInt("coins", 0);
                chatBot.chatBotDifficulty = chatBotJson.getString("difficulty");
                chatBot.chatBotStatus = 0;
                chatBot.chatBotstartQuestion = 1;
                chatBot.chatBotfriendName = chatBotJson.getString("friendName");
                chatBot.chatBotfileName = chatBotJson.optString("filename");
                chatBot.chatBotFriendImage = chatBotJson.optString("friendImage");

                // Stored as a string and parsed again below to find the assets to download.
                if (chatBotJson.has("comicJson")) {
                    chatBot.chatBotComicJson = chatBotJson.optJSONObject("comicJson").toString();
                }

                ChatBotDB.add(null, chatBot);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if(chatBot != null){
            // e.g. a file name "bot12.zip" gives an archive path ".../ChatBot/audio/bot12.zip" and
            // an extraction folder ".../ChatBot/audio/bot12/".
            String zipDownloadPath = activity.getFilesDir() + "/ChatBot/audio/";
            String zipFileName = chatBot.chatBotfileName;
            String zipPath = zipDownloadPath + zipFileName;
            String unzipPath = zipDownloadPath + zipFileName.replaceAll(".zip", "") + "/";

            //  Start Download all AVATAR,AUDIO AND IMAGE FILES
            //  Mp3 file check
            if(!TextUtils.isEmpty(zipFileName) && !new File(unzipPath).exists()) {
                // File names whose paths resolve outside the audio folder, such as ones containing
                // "../", stop the preparation.
                if (!isInsideFolder(zipDownloadPath, zipPath) || !isInsideFolder(zipDownloadPath, unzipPath)) {
                    return false;
                }

                boolean downloadResult = downloadFile(zipPath, ConversationGameAdvance.BASE_PATH + zipFileName, unzipPath, true, 100);
                if (!downloadResult) {
                    return false;
                }
            }

            String remotePath, localPath;
            try {
                // A new queue per call, filled by the avatar, expression, audio and background
                // sections and drained at the end.
                downloadQueue = new ArrayList<HashMap<String, String>>();
                // Any exception from here on is caught by the outer catch, after which the method
                // returns true, and the files not yet downloaded are skipped.
                JSONObject jsonObject = new JSONObject(chatBot.chatBotComicJson);

                String downloadPath = activity.getFilesDir() + "/Comics/";
                // Avatar Json Files
                JSONArray avatarArray = jsonObject.optJSONArray("avatarData");
                // optJSONArray returns null when "avatarData" is absent, and reading its length
                // then throws into the outer catch.
                for (int index = 0; index < avatarArray.length(); index++) {
                    String avatarJsonName = avatarArray.optString(index);
                    localPath = activity.getFilesDir() + gameFolder + avatarFolder + "/" + avatarJsonName + ".json";
                    if (isInsideFolder(activity.getFilesDir() + gameFolder + avatarFolder + "/", localPath) && !new File(localPath).exists()) {
                        remotePath = ConversationGameAvatar.BASE_PATH_AVATAR + avatarJsonName + ".json" ;
                        HashMap<String, String> downloadData = new HashMap<String, String>();
                        downloadData.put(zipDownloadPath, localPath);
                        downloadData.put(downloadPathKey, remotePath);
                        downloadQueue.add(downloadData);
                    }
                }

                // Avatar mapping images
                JSONObject friendPhoneMappingsObj = jsonObject.optJSONObject("FriendPhoneMappings");
                JSONObject phoneMappingsObj = jsonObject.optJSONObject("FriendExpressionMappings");
                ArrayList<String> downloadedPathList = new ArrayList<>();
                try {
                    // Each key of FriendExpressionMappings maps to an array of objects; every
                    // "replace" entry gives an expression image name in "image2" with ".png"
                    // appended.
                    Iterator<String> mappingKeys = phoneMappingsObj.keys();
                    while (mappingKeys.hasNext()){
                        String key = mappingKeys.next();
                        JSONArray jsonArray = phoneMappingsObj.optJSONArray(key);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            if (jsonObject1.has("replace")) {
                                // Queue each replacement expression image named by "image2"
                                JSONArray replace = jsonObject1.getJSONArray("replace");
                                for (int j = 0; j < replace.length(); j++) {
                                    try {
                                        String imageFileName = (replace.getJSONObject(j).getString("image2") + ".png");
                                        String downloadImageLocalPath = downloadPath +
                                                "images/" +
                                                imageFileName;
                                        // Queued only when the path stays inside the images folder
                                        // and the file is not already on disk.
                                        if(isInsideFolder(downloadPath + "images/", downloadImageLocalPath) && !new File(downloadImageLocalPath).exists() && !downloadedPathList.contains(imageFileName)){
                                            String downloadImageRemotePath = ConversationGameAvatar.BASE_PATH_EXPRESSION + imageFileName;
                                            HashMap<String, String> downloadData = new HashMap<String, String>();
                                            downloadData.put(zipDownloadPath, downloadImageLocalPath);
                                            downloadData.put(downloadPathKey, downloadImageRemotePath);
                                            downloadData.put(isZipKey, "false");
                                            downloadQueue.add(downloadData);
                                        }
                                    } catch (Exception ex) {
                                        if (CAUtility.isDebugModeOn)
                                            ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception ex){
                    if(CAUtility.isDebugModeOn)
                        ex.printStackTrace();
                }

                // For Downloading Audio Files
                String audioName = jsonObject.optString("audio");
                String audioFolder = downloadPath + "audio" + "/";
                String audioPath = audioFolder + audioName;
                // Both the archive and its extraction folder must stay inside the audio folder,
                // e.g. "a.zip" maps to "audio/a.zip" and "audio/a/".
                boolean audioInFolder = !TextUtils.isEmpty(audioName) && isInsideFolder(audioFolder, audioPath)
                        && isInsideFolder(audioFolder, audioFolder + audioName.replaceAll(".zip", "") + "/");
                // An existing audio archive and its extracted folder are deleted, so the audio is
                // downloaded and extracted again on every call.
                if (audioInFolder && new File(audioPath).exists()) {
                    try {
                        new File(audioPath).delete();
                        try {
                            File audioPathFile = new File(audioPath.replaceAll(".zip", ""));
                            if (audioPathFile.exists()) {
                                CAUtility.deleteFileRecursive(activity, audioPathFile);
                            }
                        } catch (Exception ex) {
                        }
                    } catch (Exception ex) {
                    }
                }

                // Queued with the unzip flag and an extraction folder named after the archive
                // without ".zip".
                if(audioInFolder && !new File(audioPath).exists()){
                    remotePath = ConversationGameAvatar.BASE_PATH_MP3 + audioName;
                    remotePath = ConversationGameAvatar.BASE_PATH_USER_DATA_MP3 + audioName;
                    HashMap<String, String> downloadData = new HashMap<String, String>();
                    downloadData.put(zipDownloadPath, audioPath);
                    downloadData.put(downloadPathKey, remotePath);
                    downloadData.put(isZipKey, "true");
                    downloadData.put(unzipPathKey, downloadPath + "audio" + "/" + audioName.replaceAll(".zip", "") + "/");
                    downloadQueue.add(downloadData);
                }

                //  For Background Images
                JSONArray bgImagesArray = jsonObject.optJSONArray("bgImages");
                for (int bg = 0; bg < bgImagesArray.length(); bg++) {
                    String bgImageFileName = bgImagesArray.optString(bg);
                    String bgImageLocalPath = downloadPath + "images" + "/" + bgImageFileName;
                    if (isInsideFolder(downloadPath + "images" + "/", bgImageLocalPath) && !new File(bgImageLocalPath).exists()) {
                        remotePath = ConversationGameAvatar.BASE_PATH_BACKGROUND + bgImageFileName;
                        HashMap<String, String> downloadData = new HashMap<String, String>();
                        downloadData.put(zipDownloadPath, bgImageLocalPath);
                        downloadData.put(downloadPathKey, remotePath);
                        downloadData.put(isZipKey, "false");
                        downloadQueue.add(downloadData);
                    }
                }


                // Download all queued files
                if (downloadQueue != null && downloadQueue.size() > 0) {
                    boolean downloadResultExpImage = true;
                    for (int index = 0; index < downloadQueue.size(); index++) {
                        HashMap<String, String> downloadData = downloadQueue.get(index);
                        String localFile = downloadData.get(zipDownloadPath);
                        String remoteFile = downloadData.get(downloadPathKey);
                        String unzipFlag = downloadData.get(isZipKey);
                        String unzipPathValue = downloadData.get(unzipPathKey);


                        downloadResultExpImage = CAUtility.downloadFileFromServer(remoteFile, localFile);
                        if (!downloadResultExpImage) {
                            break;
                        } else if ("true".equalsIgnoreCase(unzipFlag)) {
                            FileUnzipper fileUnzipper = new FileUnzipper(localFile, unzipPathValue, false);
                            fileUnzipper.unzip();
                        }
                    }

                    // Equals the result of the last download attempted, so it is false exactly
                    // when the loop broke.
                    return downloadResultExpImage;
                } else {
                    return true;
                }


            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison; adding the separator
     * stops "/a/bc" from counting as inside "/a/b". An IOException counts as outside.
     */
    private static boolean isInsideFolder(String baseFolder, String path) {
        try {
            String base = new File(baseFolder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only spaces are percent-encoded in the URL. Any existing local file is deleted first, the
     * response body is streamed to disk and, if asked, extracted; any exception deletes the
     * partial file and returns false.
     */
    public final boolean downloadFile(String localPath, String remotePath, String unzipPath, boolean shouldUnzip, int count){
        remotePath = remotePath.replaceAll(" ", "%20");
        try {
            File file = new File(localPath);
            file.delete();
            if (!file.exists()) {
                URL url = new URL(remotePath);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream input = null;
                OutputStream output = null;
                try {
                    connection.connect();

                    // Length of file.
                    int fileLenght = connection.getContentLength();

                    // Open Stream.
                    input = new BufferedInputStream(connection.getInputStream());

                    // Make all the directories if not present.
                    file.getParentFile().mkdirs();

                    // File output stream.
                    output = new FileOutputStream(file);


                    // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                    byte[] data = new byte[4*1024];
                    int count1;

                    while ((count1 = input.read(data)) > 0){
                        output.write(data, 0, count1);
                    }

                    output.flush();
                    output.close();
                    input.close();
                } finally {
                    if (output != null) {
                        try { output.close(); } catch (IOException ignored) { }
                    }
                    if (input != null) {
                        try { input.close(); } catch (IOException ignored) { }
                    }
                    connection.disconnect();
                }

                // Extraction runs only after the streams are closed, so the archive is complete on
                // disk.
                if(shouldUnzip) {
                    FileUnzipper fileUnzipper = new FileUnzipper(localPath, unzipPath, false);
                    fileUnzipper.unzip();
                }
                return true;
            }else{
                return true;
            }
        }
        catch (Exception e){
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);

            // Delete File
            (new File(localPath)).delete();

        }
        return false;
    }

    /**
     * Synchronous server call on the calling thread; returns true only when the response holds a
     * "success" object, which becomes chatBotJson for prepareChatBot.
     */
    public final boolean fetchChatBotContent() {
        ArrayList<CAServerParameter> paramaterList = new ArrayList<CAServerParameter>();
        paramaterList.add(new CAServerParameter("id", chatBotId));
        paramaterList.add(new CAServerParameter("chat_bot", "true"));
        paramaterList.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(activity)));

        try {
            String response = CAServerInterface.callPHPActionSync(activity, "getChatBotContentById", paramaterList);
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("success")) {
                chatBotJson = jsonObject.getJSONObject("success");
                return true;
            } else if (jsonObject.has("error")) {
                return false;
            }

        } catch (IOException e) {
            CAUtility.printStackTrace(e);

        } catch (JSONException e) {
            CAUtility.printStackTrace(e);

        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }

        return false;
    }

    /**
     * With a bot id the game screen opens with the prepared bot and unreadCount is zeroed;
     * otherwise the support chat opens for the category, and a missing category hides the head
     * instead.
     */
    public final void openChat(){

        Intent helpChatIntent = new Intent(activity, CAChatWithSupport.class);
        if(CAUtility.isValidString(chatBotId)){
            unreadCount = 0;
            helpChatIntent = new Intent(activity, ConversationGameAdvance.class);
            helpChatIntent.putExtra("gameString", chatBot);
            helpChatIntent.putExtra("title", "ChatBot");
            helpChatIntent.putExtra("chatHead", true);
            helpChatIntent.putExtra("teacherImage", senderImage);
            helpChatIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }else{
            if(category == null){
                chatHeadLayout.setVisibility(View.GONE);
                return;
            }
            helpChatIntent.putExtra("senderImage", category.senderImage);
            helpChatIntent.putExtra("category", category);
            helpChatIntent.putExtra("circleColor", "ca_light_blue");
            helpChatIntent.putExtra("circleImage", "english_teacher");
            helpChatIntent.putExtra("asDialog", true);
            helpChatIntent.putExtra("pc_t", "premium_tab");
        }

        // After the launch the bubble text is cleared; applyVisibility then shows or hides the
        // bubble according to unreadCount.
        activity.startActivity(helpChatIntent);
        activity.overridePendingTransition(R.anim.bottom_in_200ms, 0);
        message = "";
        messageView.setText(message);
        applyVisibility(false);
    }

    /**
     * Default spot: 68 dp from the right edge and 180 dp from the top, or 140 dp above the bottom
     * when offline; a saved fraction replaces it and is clamped like a drag, and the bubble side
     * is then chosen from leftMargin.
     */
    public final void placeChatHead() {
        queryBoxParams = (RelativeLayout.LayoutParams) queryBox.getLayoutParams();
        headParams = (RelativeLayout.LayoutParams) chatHeadLayout.getLayoutParams();
        int leftMargin = (int) ((screenWidthDp - 68)*density);
        int topMargin = (int) (180*density);
        if(isOffline){
            topMargin = (int) ((screenHeightDp*density)-(140*density));
        }
        // Both fractions at 0 means there is no saved spot, as after a dismissal.
        if(CAUtility.queryChatHeadTopMargin > 0 || CAUtility.queryChatHeadLeftMargin > 0){
            queryBoxParams.leftMargin = (int) (CAUtility.queryChatHeadLeftMargin * (screenWidthDp*density));
            headParams.topMargin = (int) (CAUtility.queryChatHeadTopMargin * (screenHeightDp*density));
            if(queryBoxParams.leftMargin > (int) ((screenWidthDp - 68) *density)){
                queryBoxParams.leftMargin = (int) ((screenWidthDp - 68) *density);
            }
            else if(queryBoxParams.leftMargin <= 0){
                queryBoxParams.leftMargin = 0;
            }
            if(headParams.topMargin <= 0){
                headParams.topMargin = 0;
            }
            else if(headParams.topMargin > (int) ((screenHeightDp - 68)*density)){
                headParams.topMargin = (int) ((screenHeightDp - 68)*density);
            }
        }else {
            queryBoxParams.leftMargin = leftMargin;
            headParams.topMargin = topMargin;
            // Saves the default spot as fractions, e.g. (360-68)*3 / 1080 ≈ 0.81 on a 360 dp,
            // density 3 screen.
            CAUtility.queryChatHeadLeftMargin = leftMargin / (screenWidthDp*density);
            CAUtility.queryChatHeadTopMargin = topMargin / (screenHeightDp*density);
        }

        queryBox.setLayoutParams(queryBoxParams);
        chatHeadLayout.setLayoutParams(headParams);
        // Uses the same side rule as ACTION_UP, but with the head's margin instead of the release
        // point.
        if(queryBoxParams.leftMargin > screenWidthDp*density/2){
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) messageView.getLayoutParams());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.removeRule(RelativeLayout.RIGHT_OF);
            } else {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            }
            layoutParams.addRule(RelativeLayout.LEFT_OF, queryBox.getId());
            layoutParams.rightMargin = -queryBoxParams.leftMargin + (int)(10*density);
            messageView.setLayoutParams(layoutParams);

            layoutParams = ((RelativeLayout.LayoutParams) tailView.getLayoutParams());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.removeRule(RelativeLayout.RIGHT_OF);
            } else {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            }
            layoutParams.addRule(RelativeLayout.LEFT_OF, queryBox.getId());
            layoutParams.rightMargin = -queryBoxParams.leftMargin;
            tailView.setLayoutParams(layoutParams);
            tailView.setRotation(135);
        }else{
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) messageView.getLayoutParams());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.removeRule(RelativeLayout.LEFT_OF);
            } else {
                layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            }
            layoutParams.addRule(RelativeLayout.RIGHT_OF, queryBox.getId());
            layoutParams.rightMargin = (int)(10*density);
            messageView.setLayoutParams(layoutParams);

            layoutParams = ((RelativeLayout.LayoutParams) tailView.getLayoutParams());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.removeRule(RelativeLayout.LEFT_OF);
            } else {
                layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            }
            layoutParams.addRule(RelativeLayout.RIGHT_OF, queryBox.getId());
            layoutParams.rightMargin = (int)(10*density);
            tailView.setLayoutParams(layoutParams);
            tailView.setRotation(0);
        }
    }

    /**
     * Database reads run on the caller's thread, which here is always a worker thread; only the
     * view updates are posted to the UI thread. When there is no bot, a missing category is
     * created by storing a local welcome message, while an existing one is updated with the
     * current title and image.
     */
    public final void updateMessage(final boolean visible){
        if(!CAUtility.isValidString(chatBotId)) {
            category = HelplineCategory.getCategory(categoryId, userEmail);
            if (category == null) {
                long timestamp = Calendar.getInstance().getTime().getTime();

                // The message id joins the timestamp with a random number below 100000, e.g.
                // "1700000000000_4821".
                CAChatMessage chatMessage = new CAChatMessage(message, "", false, timestamp, true, false, "");
                chatMessage.setMsgCategory(categoryId);
                chatMessage.setCategoryName(categoryName);
                chatMessage.setSenderImage(senderImage);
                chatMessage.setMessageId(timestamp + "_" + ((int) (Math.random() * 100000.0)));
                HelplineData.storeChatMessage(chatMessage.getJSONFormat(), userEmail);
                category = HelplineCategory.getCategory(categoryId, userEmail);
            } else {
                category.categoryTitle = categoryName;
                category.senderImage = senderImage;
                HelplineCategory.updateMessageCategory(category);
            }
            // If storing the message still leaves no category, nothing is shown.
            if (category == null) {
                return;
            }

            try {
                // A failing count leaves the previous unreadCount in place.
                unreadCount = HelplineData.getUnReadCount(UserEarning.getUserId(activity), categoryId);
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            }
            senderImage = category.senderImage;

            JSONArray data = HelplineData.getMessagesByTypeSortByTime(categoryId, userEmail);
            if (data != null && data.length() > 0) {
                // The array is sorted by time, so its last element is the newest message.
                JSONObject messageObject = data.optJSONObject(data.length() - 1);
                // For a question the question text is shown; otherwise the message is tidied into
                // one line and "<name>" is replaced, e.g. "Hi <name>,\nwelcome" becomes "Hi John,
                // welcome".
                if (!messageObject.optBoolean("is_question")) {
                    message = messageObject.optString("message");
                    if (!CAUtility.isValidString(message)) {
                        message = messageObject.optString("question", "New Message");
                    }
                    message = HelplineData.getChatMessage(message);

                    message = message.trim().replaceAll("\n", " ").trim();

                    if (message.contains("<name>")) {
                        message = message.replaceAll("<name>", firstName);
                    }
                } else {
                    message = messageObject.optString("question", "New Message");
                }

            }
        }

        // The view and Glide calls need the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);

                // A remote image is circle-cropped, and the head appears showTime ms after the
                // bitmap arrives; if the load never finishes, applyVisibility is not called from
                // this path.
                if (CAUtility.isValidString(senderImage)) {
                    // Glide refuses to start a load for a destroyed activity, so the update stops
                    // here.
                    if(CAUtility.isActivityDestroyed(activity)){
                        return;
                    }
                    Glide.with(activity).asBitmap().load(senderImage).apply(RequestOptions.circleCropTransform()).into(new SimpleTarget<Bitmap>(){
                        @Override
                        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                            queryImage.setImageBitmap(resource);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    applyVisibility(visible);
                                }
                            }, showTime);
                        }
                    });
                } else {
                    // Falls back to a drawable named "counsellor"; getIdentifier returns 0 when no
                    // such drawable exists, and then no image is set.
                    int credit = activity.getResources().getIdentifier("counsellor", "drawable", activity.getPackageName());
                    if (credit > 0) {
                        if(CAUtility.isActivityDestroyed(activity)){
                            return;
                        }
                        Glide.with(activity).load(credit).apply(RequestOptions.circleCropTransform()).into(queryImage);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyVisibility(visible);
                        }
                    }, showTime);
                }
            }
        });
    }

    /**
     * Does nothing while CAUtility.isQueryChatHeadShow is false; otherwise marks the head visible,
     * tells NewMainActivity and shows the bubble, tail and count only when unreadCount is above 0.
     */
    public final void applyVisibility(boolean visible){
        if(!CAUtility.isQueryChatHeadShow)
            return;

        isQueryChatVisible = true;
        if (activity != null && activity instanceof NewMainActivity) {
            ((NewMainActivity) activity).chatHeadVisi();
        }
        if (unreadCount > 0) {
            unreadCountView.setText("" + unreadCount);
            unreadCountView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            tailView.setVisibility(View.VISIBLE);
        } else {
            unreadCountView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            tailView.setVisibility(View.GONE);
        }
        if (activity instanceof NewMainActivity) {
            ((NewMainActivity) activity).chatHeadVisi();
        }
    }

    /**
     * Showing springs the close target up 50 dp with a soft, bouncy spring (stiffness 200, damping
     * 0.5); hiding springs it down 50 dp with a stiff spring that does not overshoot and hides the
     * layout when the animation ends. On any exception the visibility is simply set.
     */
    public void closeIconVisiblity(boolean show){
        try {
            if (show) {
                closeMusicLayout.setVisibility(View.VISIBLE);

                SpringAnimation animationY = new SpringAnimation(closeIconView, DynamicAnimation.TRANSLATION_Y, density * (-50));

                animationY.getSpring().setStiffness(200);
                animationY.getSpring().setDampingRatio(0.5f);
                animationY.start();

            } else {

                SpringAnimation animationY = new SpringAnimation(closeIconView, DynamicAnimation.TRANSLATION_Y, density * (50));
                animationY.getSpring().setStiffness(1500);
                animationY.getSpring().setDampingRatio(1f);
                animationY.start();

                animationY.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        closeMusicLayout.setVisibility(View.GONE);
                    }
                });
                animationY.start();

            }
        }catch (Exception ex){
            if(CAUtility.isDebugModeOn) {
                ex.printStackTrace();
            }
            if(show){
                closeMusicLayout.setVisibility(View.VISIBLE);
            }else{
                closeMusicLayout.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Returns at once when offline. Otherwise a worker thread posts the user's ids to the server;
     * a successful answer replaces the category, image, message, delay and bot id, and the head is
     * then hidden, or prepared and shown through updateMessage(true).
     */
    public void fetchCategoryDetails() {
        fetchPending = false;
        if (!CAUtility.isConnectedToInternet(activity)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Either the stored hello code or the one CAUtility returns lets the request go
                // ahead; with neither, the thread ends.
                String helloCode = Preferences.get(activity, "USER_HELLO_CODE", "");
                if(CAUtility.isValidString(helloCode)){

                }else if(CAUtility.isValidString(CAUtility.getUserHelloCode(activity))){

                }else{
                    return;
                }
                String userFB = Preferences.get(activity, "FACEBOOK_USER_ID", "UNKNOWN");
                String userMail = Preferences.get(activity, "USER_EMAIL", "");

                ArrayList<CAServerParameter> serverParameterList = new ArrayList<CAServerParameter>();
                serverParameterList.add(new CAServerParameter("premium_course", "true"));
                serverParameterList.add(new CAServerParameter("pc_t", "premium_tab"));
                serverParameterList.add(new CAServerParameter("sender_mail_id", userMail));
                serverParameterList.add(new CAServerParameter("sender_facebook_id", userFB));
                try {
                    String response = CAServerInterface.callPHPActionSync(activity, "sendChatBotData", serverParameterList);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject successObject = jsonObject.optJSONObject("success");
                    if (successObject != null && successObject.length() > 0) {
                        categoryId = successObject.optString("ct", categoryId);
                        categoryName = successObject.optString("cn", categoryName);
                        senderImage = successObject.optString("image");
                        message = successObject.optString("message", "");

                        // A non-empty server message counts as one unread item, so applyVisibility
                        // will show the bubble.
                        if (CAUtility.isValidString(message)) {
                            unreadCount = 1;
                        }
                        showTime = successObject.optInt("showTime", showTime);
                        chatBotId = successObject.optString("botLink", "");
                        if(CAUtility.isValidString(chatBotId)){
                            // A bot that cannot be prepared hides the head and clears the static
                            // visible flag.
                            if(!prepareChatBot()){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatHeadLayout.setVisibility(View.GONE);
                                    }
                                });
                                isQueryChatVisible = false;
                                return;
                            }
                        }

                        if (message.contains("<name>")) {
                            message = message.replaceAll("<name>", firstName);
                        }
                        // Stored map from bot id to task data; an entry whose "isCompleted" is
                        // true hides the head so a finished bot is not offered again.
                        HashMap<Integer, HashMap<String, Object>> taskData = (HashMap<Integer, HashMap<String, Object>>) CAUtility.getObject(activity, "chatBotData");
                        if(taskData != null && taskData.size() > 0 && CAUtility.isValidString(chatBotId) && taskData.containsKey(Integer.valueOf(chatBotId))){
                            if((Boolean)taskData.get(Integer.valueOf(chatBotId)).get("isCompleted")){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatHeadLayout.setVisibility(View.GONE);
                                    }
                                });
                                isQueryChatVisible = false;
                                return;
                            }
                        }

                        updateMessage(true);
                    } else {
                        // With no success object, a head that is already showing is refreshed from
                        // stored messages through the receiver; otherwise it is hidden.
                        if (isQueryChatVisible) {
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(CHAT_HEAD_REFRESH));
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatHeadLayout.setVisibility(View.GONE);
                                }
                            });
                            isQueryChatVisible = false;
                        }
                    }
                } catch (Exception ex) {
                    if (CAUtility.isDebugModeOn)
                        ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Nulling the field makes a repeated call do nothing and lets setListener register again.
     */
    public void removeListener() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    /**
     * Ignored unless isQueryChatVisible is true. Showing from GONE plays the chat sound on
     * NewMainActivity and slides the head in, making it visible when the animation starts; any
     * other value is applied directly.
     */
    public void setChatHeadVisibility(int visibility) {
        if(isQueryChatVisible) {
            if (visibility == View.VISIBLE) {
                if(chatHeadLayout.getVisibility() == View.GONE) {
                    if (activity != null && activity instanceof NewMainActivity) {
                        ((NewMainActivity) activity).playChatSound();
                    }
                    Animation rightIn = AnimationUtils.loadAnimation(activity, R.anim.right_in);
                    rightIn.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);

                        }

                        @Override
                        public void onAnimationStart(Animation anim) {
                            super.onAnimationStart(anim);
                            chatHeadLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    chatHeadLayout.startAnimation(rightIn);
                }
            } else {
                chatHeadLayout.setVisibility(visibility);
            }
        }
    }
    /**
     * LocalBroadcastManager delivers on the main thread, so placeChatHead runs there, while
     * updateMessage gets its own thread for its database work; a hidden head is placed again and
     * shown, and a visible one only has its content refreshed.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CAUtility.isQueryChatHeadShow = true;
            if (chatHeadLayout.getVisibility() == View.GONE) {
                placeChatHead();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateMessage(true);
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateMessage(false);
                    }
                }).start();
            }
        }
    }

    /**
     * Registers at most one receiver per instance.
     */
    public void setListener() {
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, new IntentFilter(CHAT_HEAD_REFRESH));
        }
    }

    /**
     * Hides the head while the global show flag is off; if it is marked visible, it is placed
     * again and a refresh broadcast is sent.
     */
    public void updateChatHead() {
        try {
            if (chatHeadLayout != null) {
                if (!CAUtility.isQueryChatHeadShow) {
                    chatHeadLayout.setVisibility(View.GONE);
                } else if(isQueryChatVisible) {
                    placeChatHead();
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(CHAT_HEAD_REFRESH));
                }
            }
        }catch (Exception ex){
            if(CAUtility.isDebugModeOn)
                ex.printStackTrace();
        }
    }

    /**
     * Reporting true on tap-up lets the touch handler tell a tap from a drag.
     */
    public class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}
