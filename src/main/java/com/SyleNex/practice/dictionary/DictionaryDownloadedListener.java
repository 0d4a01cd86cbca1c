package com.SyleNex.practice.dictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.SyleNex.common.unzip.FileUnzipperService;

/**
 * Told by the download service that a dictionary zip has arrived: hands the zip
 * (ZIP_FILE_PATH), its target folder (WHERE_TO_UNZIP) and any notification extras to
 * FileUnzipperService.
 */
public class DictionaryDownloadedListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent work = new Intent();
        if (intent.getExtras() != null) {
            work.putExtras(intent.getExtras());
        }
        FileUnzipperService.enqueueWork(context, work);
    }
}
