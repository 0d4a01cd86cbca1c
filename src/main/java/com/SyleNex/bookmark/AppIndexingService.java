/*
 * Rebuilds index entries for all saved bookmarks on each run. Each entry is named by the
 * bookmark's title, and its URL is a fixed base followed by the bookmark's type and id as path
 * segments. update is called once with the whole array and is skipped when there are no bookmarks.
 */
package com.SyleNex.bookmark;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.Bookmark;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import java.util.ArrayList;

/**
 * Puts the user's bookmarks in the on-device search index (personal content), each under the URL
 * that BookmarkDetailsFragment removes it by. Queued after a bookmark is saved.
 */
public class AppIndexingService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        try {
            // Job id 1095 names this service's work queue; a failed enqueue is only logged.
            JobIntentService.enqueueWork(context, AppIndexingService.class, 1095, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        ArrayList<Bookmark> bookmarks = Bookmark.getAll();
        Indexable[] indexables = new Indexable[bookmarks.size()];
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark bookmark = bookmarks.get(i);
            // appendPath encodes each segment, so an id containing '/' or spaces stays a single
            // segment; for example, type 2 and id "abc" give the base followed by "2/abc".
            String url = Uri.parse("https://lessons.example/bookmarks/").buildUpon()
                    .appendPath(String.valueOf(bookmark.bookmarkType)).appendPath(bookmark.bookmarkId).build().toString();
            indexables[i] = new Indexable.Builder().setName(bookmark.bookmarkTitle).setUrl(url).build();
        }
        if (indexables.length > 0) {
            FirebaseAppIndex.getInstance().update(indexables);
        }
    }
}
