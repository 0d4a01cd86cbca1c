/*
 * Reads the UNSYNCED rows of the funnel-events table in _id order and sets each action/label pair
 * as a Firebase user property. Each row is flipped to SYNCED right after its property is set.
 * Because rows are handled in order, a later row with the same action overrides an earlier value.
 */
package com.SyleNex.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.CAFunnelEvents;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the user properties and funnel steps kept in CAFunnelEvents (action = property name,
 * label = value) to Firebase Analytics as user properties, and marks them sent.
 */
public class SendUserPropertiesService extends CAJobIntentService {

    /**
     * Job id 1006 names this service's work queue; a failed enqueue is only logged.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, SendUserPropertiesService.class, 1006, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        SQLiteDatabase db = new DatabaseInterface(getApplicationContext()).getWritableDatabase();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Cursor cursor = db.query(CAFunnelEvents.TABLE_NAME, new String[]{"_id", "action", "label"},
                "syncStatus = ?", new String[]{"UNSYNCED"}, null, null, "_id");
        try {
            ContentValues synced = new ContentValues();
            synced.put("syncStatus", "SYNCED");
            // Each row is marked right after its property is set, so an exception stops the loop
            // with the earlier rows already SYNCED and the rest left for the next run.
            while (cursor.moveToNext()) {
                analytics.setUserProperty(cursor.getString(1), cursor.getString(2));
                db.update(CAFunnelEvents.TABLE_NAME, synced, "_id = ?", new String[]{cursor.getString(0)});
            }
        } finally {
            // Closes the cursor even when a call inside the loop throws.
            cursor.close();
        }
    }
}
