package com.SyleNex.practice.speaknlearn.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.SyleNex.common.unzip.FileUnzipperService;

/**
 * Hears that the premium conversation pack, whose download went on after CGPremiumDownload
 * closed, has finished: its zip (ZIP_FILE_PATH) is unzipped into the pack folder (WHERE_TO_UNZIP)
 * by FileUnzipperService.
 */
public class CGPremiumDownloadedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent unzip = new Intent();
        if (intent.getExtras() != null) {
            unzip.putExtras(intent.getExtras());
        }
        FileUnzipperService.enqueueWork(context, unzip);
    }
}
