package com.SyleNex.practice.dictionary;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;

/**
 * Fills the dictionary table again from the dictionary on the device, for the current language
 * pair. DatabaseHandler queues it when it finds the table missing.
 */
public class localDictionaryService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, localDictionaryService.class, 1002, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        new DatabaseInterface(getApplicationContext()).SaveCompleteDictionary(Defaults.getInstance(getApplicationContext()).fromLanguage);
    }
}
