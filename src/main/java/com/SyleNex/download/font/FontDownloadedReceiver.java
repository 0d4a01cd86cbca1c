package com.SyleNex.download.font;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.SyleNex.common.unzip.FileUnzipperService;

/**
 * Hears that a font download, left running when FontDownload closed, has finished, and has its
 * zip unzipped into the font folder (FileUnzipperService, which then posts the notification the
 * intent carries).
 */
public class FontDownloadedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent unzip = new Intent();
        if (intent.getExtras() != null) {
            unzip.putExtras(intent.getExtras());
        }
        FileUnzipperService.enqueueWork(context, unzip);
    }
}
