/*
 * Finds recordings still marked unsynced and uploads each one's file. A non-empty server reply
 * marks that row with syncStatus 1; any other row stays at 0 and is tried again on a later run.
 * The work runs on JobIntentService's background thread.
 */
package com.SyleNex.practice.speaknlearn;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.ConversationRecording;

import java.io.File;

/**
 * Uploads the learner's spoken answers that are not on the server yet (ConversationRecording rows
 * with syncStatus 0, written by the speaking slide) into the media store's
 * "ConversationRecordings" folder, and marks each uploaded row (syncStatus 1). Queued after a
 * recording is saved and when the network comes back.
 */
public class ConversationRecordingsUploader extends CAJobIntentService {

    /**
     * Any exception while enqueueing is swallowed, so the caller never learns the work was not
     * queued; the trace prints only in debug mode.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, ConversationRecordingsUploader.class, 1081, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // With no connection nothing is read, so every pending row stays at 0 for a later run.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            return;
        }
        SQLiteDatabase db = new DatabaseInterface(getApplicationContext()).getWritableDatabase();
        // All columns are fetched because each uploaded row is rebuilt in full below.
        Cursor cursor = db.query(ConversationRecording.TABLE_NAME, null, "syncStatus=?", new String[]{"0"}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                // A row with no path or a missing file is skipped and stays pending, so every
                // later run selects it again.
                if (filePath == null || !new File(filePath).exists()) {
                    continue;
                }
                // An empty reply counts as a failed upload and leaves the row at 0.
                if (CAServerInterface.uploadMediaFile(filePath, "ConversationRecordings").isEmpty()) {
                    continue;
                }
                // The entity is filled from the current cursor row, so update receives that row's
                // values with only syncStatus changed.
                ConversationRecording recording = new ConversationRecording();
                recording.userId = cursor.getString(cursor.getColumnIndex("userId"));
                recording.courseId = cursor.getInt(cursor.getColumnIndex("courseId"));
                recording.advCourseId = cursor.getInt(cursor.getColumnIndex("advCourseId"));
                recording.lessonNumber = cursor.getInt(cursor.getColumnIndex("lessonNumber"));
                recording.practiceNumber = cursor.getInt(cursor.getColumnIndex("practiceNumber"));
                recording.question = cursor.getString(cursor.getColumnIndex("question"));
                recording.highestScore = cursor.getFloat(cursor.getColumnIndex("highestScore"));
                recording.highestScoreResult = cursor.getString(cursor.getColumnIndex("highestScoreResult"));
                recording.percentScore = cursor.getFloat(cursor.getColumnIndex("percentScore"));
                recording.filePath = filePath;
                recording.sampleRate = cursor.getInt(cursor.getColumnIndex("sampleRate"));
                recording.syncStatus = 1;
                recording.update(db);
            }
        } finally {
            // Closing in finally releases the cursor even when an upload or update throws.
            cursor.close();
        }
    }
}
