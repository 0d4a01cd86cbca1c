/*
 * Background job that fetches the chat bot content list for one category from the server and
 * replaces the local ChatBotDB rows for that category. enqueueWork schedules the job, and
 * onHandleWork runs it off the main thread. onHandleWork sends the synchronous request, deletes
 * the old rows, adds one row per returned item and then broadcasts CHAT_BOT_LIST_REFRESH. Every
 * exception is swallowed.
 */
package com.SyleNex.practice.speaknlearn.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.ChatBotDB;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.practice.speaknlearn.GrammerChatBotList;
import com.SyleNex.settings.defaults.Defaults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatBotDownload extends CAJobIntentService {

    /**
     * JobIntentService needs the same job id (1080) for all work enqueued to this class;
     * scheduling errors are swallowed, so the work is just not queued.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, ChatBotDownload.class, 1080, work);
        }catch (Exception e){
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Bundle args = intent.getExtras();
        // Category defaults to "grammarBot" when there are no extras or no "type" key.
        String type ="grammarBot";
        if (args != null){
            type = args.getString("type","grammarBot");
        }
        try {
            ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
            postParameters.add(new CAServerParameter("chat_bot","true"));
            postParameters.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
            postParameters.add(new CAServerParameter("category",type));

            // The synchronous call is fine here because onHandleWork runs on a worker thread.
            String res = CAServerInterface.callPHPActionSync(this,"getChatBotContentListByCategory",postParameters);
            JSONObject resp = new JSONObject(res);

            JSONArray array = resp.getJSONArray("success");
            // Old rows are deleted only after the response has parsed and holds a "success" array,
            // so a failed request keeps the current data. A failure partway through the loop
            // leaves only the rows added so far, and no broadcast is sent.
            ChatBotDB.deleteChatBotData(type);
            for (int i = 0; i<array.length();i++){
                ChatBotDB db = new ChatBotDB();
                db.chatBotId = array.getJSONObject(i).getInt("id");
                db.chatBotTitle = array.getJSONObject(i).getString("title");
                db.chatBotCategory = array.getJSONObject(i).getString("category");
                db.chatBotContent = array.getJSONObject(i).getString("data");
                // Language comes from the current defaults, not from the response.
                db.chatBotLanguage = Defaults.getInstance(getApplicationContext()).fromLanguage;
                db.chatBotDate = array.getJSONObject(i).getString("createdAt");
                db.chatBotImage = array.getJSONObject(i).getString("image");
                db.chatBotCoins = array.getJSONObject(i).getInt("coins");
                db.chatBotDifficulty = array.getJSONObject(i).getString("difficulty");
                // Status is 1 when HomeworkUtility reports this id's task as completed, otherwise
                // 0.
                if(HomeworkUtility.isTaskCompletd(getApplicationContext(),db.chatBotId,43,0)){
                    db.chatBotStatus =1;
                }else {
                    db.chatBotStatus =0;
                }
                // The starting question is reset to 1 on every refresh.
                db.chatBotstartQuestion = 1;
                db.chatBotfriendName = array.getJSONObject(i).getString("friendName");
                db.chatBotfileName = array.getJSONObject(i).getString("filename");
                db.chatBotIsPro = array.getJSONObject(i).getInt("isPro");
                db.chatBotFriendImage = array.getJSONObject(i).getString("friendImage");
                ChatBotDB.add(null,db);
            }
            // Sent only after every row has been added, so listeners reload a complete list.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(GrammerChatBotList.CHAT_BOT_LIST_REFRESH));
        }catch (Exception e){
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
