package com.SyleNex.user.progress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.SyleNex.common.server.SyncService;

/**
 * The server's "SendUserData" push: the learner's data that has not reached the server yet is
 * sent now (SyncService syncs pending data and queued urls).
 */
public class ProgressDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SyncService.enqueueWork(context, new Intent());
    }
}
