/*
 * Loads one article banner bitmap off the UI thread and hands it back to the adapter's activity.
 * The run method first tries the copy stored under the activity's files directory. If that yields
 * null, it fetches the file from the ArticleMeaning base path and passes the same local path as
 * the save target. It then posts the bitmap to the UI thread in a SetBannerImageRunnable together
 * with this loader. The bitmap is posted even when it is still null.
 */
package com.SyleNex.landingpage;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.articemeaning.ArticleMeaning;

public class ArticleBannerImageLoader implements Runnable{
    public final HomeworkNewAdapter adapter;
    public final String fileName;
    public final String categoryName;
    public final String caption;
    public final ImageView imageView;

    public ArticleBannerImageLoader(HomeworkNewAdapter adapter,String fileName, String categoryName,String caption, ImageView imageView) {
        this.adapter = adapter;
        this.fileName = fileName;
        this.categoryName = categoryName;
        this.caption = caption;
        this.imageView=imageView;
    }

    @Override
    public void run() {
        // The local path is built from the fixed "Article Meaning/images/" folder and the file
        // name, so both the lookup and the download use one location.
        String savePAth = adapter.activity.getFilesDir() + "/Article Meaning/images/"+fileName;
        Log.d("TicketBanner", "savePAth us " + savePAth);
        Bitmap imageBAnner = null;
        imageBAnner = CAUtility.downloadIconFromFiles(savePAth, adapter.screenDpWidth, adapter.density);
        Log.d("TicketBanner", "imageBAnne is " + imageBAnner);
        // The server is contacted only when no local bitmap was produced.
        if (imageBAnner == null) {
            String downloadPath = ArticleMeaning.BASE_PATH +"images/"+ fileName;
            Log.d("TicketBanner", "downloadPath is " + downloadPath);
            imageBAnner = CAUtility.downloadIconFromServer(downloadPath, savePAth,adapter.screenDpWidth, adapter.density);
        }
        // ImageView updates must happen on the UI thread, so the result goes through runOnUiThread
        // rather than being applied here.
        adapter.activity.runOnUiThread(new SetBannerImageRunnable(this,imageBAnner));
    }
}
