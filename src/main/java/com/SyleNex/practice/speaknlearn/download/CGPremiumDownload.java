/*
 * Makes sure a premium conversation-game zip is on the device, then opens the matching
 * conversation screen. onCreate works out the local JSON path for the language pair and the remote
 * zip URL from the stored premium user data. onStart either uses conversation files already on
 * disk or starts and binds CADownloadService. The service connection then reattaches to a running
 * download or adds a new one. A finished download is unzipped on a worker thread, and
 * unzipCompleted opens ConversationGame1 for a deep link or ChooseConversation otherwise.
 * activeDownload is set in onStart and cleared in onStop, and it gates that navigation; onStop
 * hands an unfinished download over to CGPremiumDownloadedReceiver through a broadcast intent.
 */
package com.SyleNex.practice.speaknlearn.download;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.practice.speaknlearn.ChooseConversation;
import com.SyleNex.practice.speaknlearn.ConversationGame1;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGPremiumDownload extends CAActivity implements CADownloadService.DownloadStateListener {
    /**
     * Relative folder appended to getFilesDir() for the unzip target and the local zip path, and
     * also passed, together with zipFileName, as the destination to the download service.
     */
    public static final String SAVE_PATH = "/Premium/ConversationGame/";
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/b2b/";
    public static final String PREMIUIM_FILE_NAME = "conversation_game.zip";
    public CADownloadService downloadService;
    /**
     * Points to this activity between onStart and onStop and is null otherwise; unzipCompleted
     * navigates only while it is non-null.
     */
    public CGPremiumDownload activeDownload;
    public LinearLayout progressLayout;
    /**
     * Also the key used to find this download in the service (isDowloading, getDownload,
     * addDownload).
     */
    public String remoteZipPath;
    public String conversationFilePath;
    public String zipFileName;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CADownloadService.ServiceBinder serviceBinder = (CADownloadService.ServiceBinder) service;
            downloadService = serviceBinder.getService();
            // If the service already holds a download for this URL, for example one started before
            // the activity was stopped, the listener is reattached and the broadcast intent set in
            // onStop is cleared, so completion comes back here instead of to the receiver.
            if (downloadService.isDowloading(remoteZipPath)) {
                CADownload download = downloadService.getDownload(remoteZipPath);
                download.setDownloadListener(CGPremiumDownload.this);
                download.setDownloadedBroadcastIntent(null);
            } else {
                String destSavePath = SAVE_PATH + zipFileName;
                downloadService.addDownload(remoteZipPath, destSavePath, CGPremiumDownload.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A null service makes onStop fall back to its isServiceBound branch.
            downloadService = null;
        }
    };
    public boolean isOffline;
    /**
     * True only when bindService succeeded; lets onStop unbind even if onServiceConnected never
     * ran.
     */
    private boolean isServiceBound;

    @Override
    public void onDownloadFailed(Throwable error) {
        String errorString = error.getLocalizedMessage();
        // The failure kind travels in the localized message: a null message shows nothing,
        // "STATE_FAIL_CANCELLED" is silent, "STATE_FAIL_NETWORK" shows the network toast, and any
        // other message shows the generic failure toast.
        if (errorString != null){
            if(errorString.equals("STATE_FAIL_CANCELLED")) {
                // The download was cancelled, so dont show any message
                return;
            } else {
                Toast toast;
                if (errorString.equals("STATE_FAIL_NETWORK")) {
                    // Network failure
                    toast = Toast.makeText(this, getString(R.string.network_error_1), Toast.LENGTH_SHORT);
                } else {
                    // Something other than download failed
                    toast = Toast.makeText(this, getString(R.string.downloadable_lesson_download_failed_other), Toast.LENGTH_SHORT);
                }
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
                if(typeface != null) {
                    CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
                }
                toast.show();
            }
        }
    }

    @Override
    public void onDownloadFinished(CADownload download) {
        // Extraction runs on a new thread so the caller of this callback is not blocked by file
        // I/O.
        Thread unzipThread = new Thread(unzipTask);
        unzipThread.start();
    }

    @Override
    public void onDownloadStarted() {

    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {

    }

    public Runnable unzipTask = new Runnable() {
        @Override
        public void run() {
            // The zip is extracted into the same folder it was saved in, so the JSON lands next to
            // the zip where resetConversationState and getConversations look for it.
            String path = getFilesDir()+SAVE_PATH;
            String zipFilePath = getFilesDir()+SAVE_PATH+zipFileName;
            Log.d("Ola","Path is "+path);
            Log.d("Ola","zipFile is "+zipFilePath);

            FileUnzipper fileUnzipper = new FileUnzipper(zipFilePath,path,false);
            fileUnzipper.unzip();
            // unzipCompleted starts activities, so it is posted to the UI thread; any exception
            // there, such as an unreadable JSON file, goes to onDownloadFailed and usually shows
            // the generic toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        unzipCompleted();
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                        onDownloadFailed(e);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cg_premium_download);

        progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
        Defaults defaults = Defaults.getInstance(this);
        // Example: fromLanguage "English" and toLanguage "Hindi" give
        // files/Premium/ConversationGame/english_to_hindi_conversation.json; Locale.US keeps the
        // lowercasing the same on every device locale.
        conversationFilePath = getFilesDir() + SAVE_PATH + defaults.fromLanguage.toLowerCase(Locale.US)+"_to_"+defaults.toLanguage.toLowerCase(Locale.US)+"_conversation.json";

        String userDataString = Preferences.get(this,"PREMIUM_USER_DATA","");
        String companyName = "";
        zipFileName = PREMIUIM_FILE_NAME;
        // Example: stored data {"fileName":"demo","company":"Test Org"} gives zipFileName
        // "demo_conversation_game.zip" and remoteZipPath BASE_PATH +
        // "Test%20Org/demo_conversation_game.zip". If the preference is empty or a key is missing,
        // the JSONException is caught; a missing company leaves companyName empty, giving
        // BASE_PATH + "/" + zipFileName.
        try {
            JSONObject userDataJson = new JSONObject(userDataString);
            zipFileName = userDataJson.getString("fileName")+"_"+zipFileName;
            companyName = userDataJson.getString("company");
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        // Only spaces are URL-encoded; other characters pass through unchanged.
        companyName = companyName.replaceAll(" ","%20");
        remoteZipPath = BASE_PATH+companyName+"/"+zipFileName;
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
    public void onStart() {
        // Set before anything else so an immediate unzipCompleted call below is allowed to
        // navigate.
        activeDownload = this;
        super.onStart();

        // If conversation files already exist, the download is skipped. If opening them throws,
        // for example because of malformed JSON, the zip is downloaded again.
        if(resetConversationState()) {
            try {
                unzipCompleted();
            } catch (Exception exception) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(exception);
                }
                startDownloadService();
            }
        } else {
            // With no local files and no connection, nothing can be shown, so the activity closes
            // after the toast.
            if(!CAUtility.isConnectedToInternet(this)) {
                // No internet connection
                progressLayout.setVisibility(View.GONE);
                Toast toast = Toast.makeText(this,R.string.network_error_1, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast,getApplicationContext());
                Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
                if(typeface != null) {
                    CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
                }
                toast.show();
                finish();
            } else {
                startDownloadService();
            }
        }
    }

    @Override
    public void onStop() {
        // Cleared first so an unzip that finishes after the activity stops does not open a new
        // screen.
        activeDownload = null;
        super.onStop();
        try {
            if (downloadService != null) {
                CADownload download = downloadService.getDownload(remoteZipPath);
                // A download still in progress stops reporting to this activity. Instead it gets a
                // broadcast intent for CGPremiumDownloadedReceiver carrying the unzip folder and
                // the zip path.
                if (download != null) {
                    download.setDownloadListener(null);
                    Intent intent = new Intent(this, CGPremiumDownloadedReceiver.class);
                    intent.putExtra("isPremium",true);

                    intent.putExtra("WHERE_TO_UNZIP", getFilesDir()+SAVE_PATH);
                    intent.putExtra("ZIP_FILE_PATH", getFilesDir()+SAVE_PATH+zipFileName);
                    download.setDownloadedBroadcastIntent(intent);
                }
                unbindService(serviceConnection);
                stopService(new Intent(this, CADownloadService.class));
            } else if (isServiceBound) {
                unbindService(serviceConnection);
                stopService(new Intent(this, CADownloadService.class));
            }
            isServiceBound = false;
        } catch (Throwable throwable){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(throwable);
            }
        }
    }

    /**
     * Checks whether the language pair conversation file or the default conversation.json exists
     * @return true if one of the conversation files exists
     */
    public final boolean resetConversationState() {
        boolean conversationExists = new File(conversationFilePath).exists();
        if(!conversationExists) {
            // Same fallback file that getConversations reads, so both methods agree on which files
            // count as present.
            String defaultPath = getFilesDir()+SAVE_PATH+"conversation.json";
            if(new File(defaultPath).exists()) {
                conversationExists = true;
            }
        }
        return conversationExists;
    }

    /**
     * Returns the "data" entry whose "Level" string parses to taskNumber; a taskNumber above the
     * array length is clamped to the length. Example: with 5 entries, taskNumber 8 becomes 5 and
     * selects Level "5". It also sets isOffline from the file's "offline" flag, defaulting to
     * false, so it must run before isOffline is read.
     */
    public final String getConversation(int taskNumber) {
        JSONObject selectedConversation = null;
        try {
            JSONObject fileData = getConversations();
            JSONArray conversationArray = fileData.getJSONArray("data");
            if(fileData.has("offline")){
                isOffline = fileData.getBoolean("offline");
            } else {
                isOffline = false;
            }
            Log.d("B2BDeep", "The JSONArary is " + conversationArray);
            if (taskNumber > conversationArray.length()) {
                taskNumber = conversationArray.length();
            }
            for (int i = 0; i < conversationArray.length(); i++) {
                int taskIndex = Integer.valueOf(conversationArray.getJSONObject(i).getString("Level"));
                if (taskNumber == taskIndex) {
                    selectedConversation = conversationArray.getJSONObject(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedConversation.toString();
    }

    /**
     * Reads the language-pair file first and the default conversation.json only when that read
     * throws IOException; JSON parse errors and a failing fallback read propagate to the caller.
     */
    public final JSONObject getConversations() throws Exception{
        Log.d("Ola", "In get Conversation , teh mFilePath i s" + conversationFilePath);
        try {
            String conversation = CAUtility.readFile(this, conversationFilePath);
            JSONObject jsonObject = new JSONObject(conversation);
            return jsonObject;
        } catch (IOException e) {
            String defaultPath = getFilesDir()+SAVE_PATH+"conversation.json";
            Log.d("Ola", "In get Conversation , teh filePath i s" + defaultPath);
            String conversation = CAUtility.readFile(this, defaultPath);
            JSONObject jsonObject = new JSONObject(conversation);
            return jsonObject;
        }
    }

    public final void startDownloadService() {
        Intent downloadServiceIntent = new Intent(this,CADownloadService.class);
        // Starting the service before binding keeps it running after unbindService until onStop
        // calls stopService.
        startService(downloadServiceIntent);
        isServiceBound = bindService(downloadServiceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
    }

    public final void unzipCompleted() throws Exception {
        // Does nothing after onStop has cleared activeDownload.
        if(activeDownload != null) {
            Bundle extras = getIntent().getExtras();
            // The deep-link branch needs the "isDeep" key; if the key is present but false, no
            // screen is opened and this activity stays.
            if(extras != null && extras.containsKey("isDeep")){
                if(extras.getBoolean("isDeep")) {
                    int taskNumber = extras.getInt("TASK_NUMBER");
                    Log.d("B2BDeep", "The taskNumber is " + taskNumber);
                    Bundle b = new Bundle();
                    Log.d("B2BDeep", "Yppppp " + getConversation(taskNumber));
                    b.putString("conversation", getConversation(taskNumber));
                    b.putBoolean("isPremium", true);
                    b.putBoolean("isOfflineConversation", isOffline);
                    b.putInt("conversationNumber", taskNumber);
                    b.putInt("isPracticeGame", 0);
                    if (extras.containsKey("organization")) {
                        int organization = extras.getInt("organization");
                        Log.d("ConvB2B", "The org is " + organization);
                        b.putInt("organization", organization);
                    }

                    Intent intent = new Intent(CGPremiumDownload.this, ConversationGame1.class);
                    intent.putExtras(b);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.right_in,R.anim.left_out);
                }
            } else {
                // Without "isDeep", the whole conversations JSON is passed to ChooseConversation;
                // CLEAR_TOP reuses an existing instance lower in the back stack.
                Intent intent = new Intent(CGPremiumDownload.this, ChooseConversation.class);
                intent.putExtra("isPremium",true);
                intent.putExtra("conversations",getConversations().toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        }
    }
}
