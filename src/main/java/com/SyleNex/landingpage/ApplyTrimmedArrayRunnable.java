/*
 * Runs on the UI thread after TrimAndApplyArrayRunnable has filtered the banner list, and hands
 * the trimmed array, the adapter and the banner holder to the adapter's banner setup.
 */
package com.SyleNex.landingpage;

import org.json.JSONArray;

public class ApplyTrimmedArrayRunnable implements Runnable {
    public final TrimAndApplyArrayRunnable trimTask;
    public final JSONArray array;

    public ApplyTrimmedArrayRunnable(TrimAndApplyArrayRunnable trimTask, JSONArray trimmedArray) {
        this.trimTask = trimTask;
        this.array = trimmedArray;
    }

    @Override
    public void run() {
        HomeworkNewAdapter.accessConfigureBannerViewHolder(this.trimTask.adapter, this.trimTask.bannerHolder, array);
    }
}
