package com.SyleNex.practice.dictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Told by FileUnzipperService that the dictionary was unzipped: announces it to the open
 * screens (dictionary, article, audio, video) with the local "dictionary download completed"
 * broadcast so they reload their words.
 */
public class DictionaryUnzipListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.dictionary.download.completed"));
    }
}
