/*
 * Downloads the game file named by a chat message into the app's private "Game" folder, as queued
 * background work. Callers hand an intent to enqueueWork, and JobIntentService later calls
 * onHandleWork on a worker thread. That method reads the "chatMessage" parcelable, rejects paths
 * with a ".." segment, then fetches the URL-encoded name from the conversation server into the
 * matching local path.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CAChatDownloader extends CAJobIntentService {

    /**
     * Every enqueue uses job id 1012, which JobIntentService requires to stay the same for this
     * service class. Enqueue failures are swallowed and printed only in debug mode.
     */
    public static void enqueueWork(Context context, Intent work) {
        try{
            JobIntentService.enqueueWork(context, CAChatDownloader.class, 1012, work);
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {

        if(intent != null){

            CAChatMessage chatMessage = intent.getParcelableExtra("chatMessage");

            String gameFile = chatMessage.getGameFile();

            // The path check comes before the name is used, both in the URL and in the local file
            // path under getFilesDir().
            if(gameFile != null && isWithinGameFolder(gameFile)){
                try {
                    // The URL gets the encoded name, but the local path keeps the raw one. For
                    // example, "a b/c.json" becomes "a%20b/c.json" in the URL.
                    String encodedFileName = URLEncoder.encode(gameFile, "UTF-8").replace("+", "%20").replace("%2F", "/");
                    CAUtility.downloadFileFromServer(CAChatMessage.CONV_DATA_BASE_LINK_SERVER+encodedFileName,getFilesDir() + "/Game/" + gameFile);
                } catch (UnsupportedEncodingException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Splits on both "/" and "\" and rejects any segment that is exactly "..". For example,
     * "set1/q.json" passes, while "set1/../x.json" and "..\\x.json" return false.
     */
    private static boolean isWithinGameFolder(String gameFile) {
        for (String part : gameFile.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }
}
