/*
 * Prepares the banner list: it passes the full array to the adapter's banner image download step,
 * filters the array through the adapter, then posts ApplyTrimmedArrayRunnable to the UI thread
 * with the trimmed result.
 */
package com.SyleNex.landingpage;

import android.util.Log;

import org.json.JSONArray;

public class TrimAndApplyArrayRunnable implements Runnable {
    public final HomeworkNewAdapter adapter;
    public final JSONArray array;
    public final HomeworkNewAdapter.BannerViewHolder bannerHolder;

    public TrimAndApplyArrayRunnable(HomeworkNewAdapter adapter, JSONArray finalArray, HomeworkNewAdapter.BannerViewHolder holder) {
        this.adapter = adapter;
        this.array = finalArray;
        this.bannerHolder = holder;
    }

    @Override
    public void run() {
        // The download step receives the untrimmed array, so it also sees entries that the filter
        // drops.
        HomeworkNewAdapter.accessDownloadBannerImages(this.adapter, array);
        JSONArray trimmedArray = HomeworkNewAdapter.accessFilterBannerArray(this.adapter, array);
        Log.d("HEADERREVAMPNN", "After trimming updateArray is  " + trimmedArray);

        HomeworkNewAdapter.accessActivity(this.adapter).runOnUiThread(new ApplyTrimmedArrayRunnable(this, trimmedArray));
    }

}
