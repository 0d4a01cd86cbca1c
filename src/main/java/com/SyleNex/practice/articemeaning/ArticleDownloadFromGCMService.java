package com.SyleNex.practice.articemeaning;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;

/**
 * Runs on an "article" push: the server has new articles, so the article list is synced the way
 * ArticleDownloadService syncs it (same work, its own job id).
 */
public class ArticleDownloadFromGCMService extends ArticleDownloadService {

    public static void enqueueWork(Context context, Intent workIntent) {
        try {
            JobIntentService.enqueueWork(context, ArticleDownloadFromGCMService.class, 1029, workIntent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
