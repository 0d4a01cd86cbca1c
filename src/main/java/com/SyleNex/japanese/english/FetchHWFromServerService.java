package com.SyleNex.japanese.english;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.landingpage.HomeworkUtility;

/**
 * Started by an "hw_fetch" push: the homework screen's task tile is built again from the next-task
 * information, so the homework the server changed shows on the next visit.
 */
public class FetchHWFromServerService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, FetchHWFromServerService.class, 1062, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        HomeworkUtility.fillHWScreenTasks(getApplicationContext());
    }
}
