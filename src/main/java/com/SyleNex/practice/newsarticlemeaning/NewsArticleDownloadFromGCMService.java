/*
 * Saves the news article carried by a push into the local news table. enqueueWork hands the intent
 * to the JobIntentService queue under a fixed job id. onHandleWork then reads the push bundle and
 * writes one row through DatabaseInterface.
 */
package com.SyleNex.practice.newsarticlemeaning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;

/**
 * Runs on a "news" push (only while news is enabled): stores the pushed news article, unread, in
 * the news table so the news screen lists it.
 */
public class NewsArticleDownloadFromGCMService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent workIntent) {
        try {
            // Errors while enqueueing are swallowed, so that push's article is not stored.
            JobIntentService.enqueueWork(context, NewsArticleDownloadFromGCMService.class, 1030, workIntent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Without the bundle or a valid "articleId", nothing is written.
        Bundle push = intent.getBundleExtra("EXTRA_REPLY_KEY");
        if (push == null || !CAUtility.isValidString(push.getString("articleId"))) {
            return;
        }
        try {
            // Missing fields are stored as "". Language defaults to "english" and serverId to the
            // articleId; the numeric arguments are fixed for every push.
            new DatabaseInterface(getApplicationContext()).SaveNewsArticleReadingData(push.getString("articleId"),
                    push.getString("title", ""), push.getString("description", ""), push.getString("image", ""),
                    push.getString("url", ""), push.getString("socialProof", ""), push.getString("level", ""),
                    push.getString("source", ""), push.getString("tags", ""), push.getString("summary", ""),
                    push.getString("language", "english"), 0, 0, push.getString("date", ""), 1,
                    push.getString("createdAt", ""), push.getString("serverId", push.getString("articleId")),
                    push.getString("category", ""), 0, 0, push.getString("content", ""));
        } catch (Exception e) {
            // A failed write is printed only in debug mode, and the push is not retried.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
