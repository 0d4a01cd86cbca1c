/*
 * Looks up the settings banner bitmap and then hands it to the UI. It first reads the image from
 * the app's files directory and downloads it from the server only when that read gives null;
 * either result is stored with NewMainActivity.setSettingsBitmap. Both reads pass getTouchCurrentY
 * and getTouchStartY as extra arguments. It finishes by posting SettingsBannerApplier through
 * runOnUiThread, because the applier changes views.
 */
package com.SyleNex.landingpage;

import com.SyleNex.common.CAUtility;

import org.json.JSONObject;

/**
 * Loads the settings banner image from the files, falling back to the server.
 */
public class SettingsBannerLoader implements Runnable  {
    public final JSONObject settings;
    public final String bannerDescription;
    public final String bannerTitle;
    public final NewMainActivity activity;
    public final String imageName;
    public final String serverBaseUrl;
    public final String bannerCacheKey;
    public final String bannerCacheSuffix;

    public SettingsBannerLoader(NewMainActivity activity, String imageName, String serverBaseUrl, String bannerCacheKey, String bannerCacheSuffix, JSONObject settings, String bannerTitle, String bannerDescription) {
        this.activity = activity;
        this.imageName = imageName;
        this.serverBaseUrl = serverBaseUrl;
        this.bannerCacheKey = bannerCacheKey;
        this.bannerCacheSuffix = bannerCacheSuffix;
        this.settings = settings;
        this.bannerTitle = bannerTitle;
        this.bannerDescription = bannerDescription;
    }

    @Override
    public void run() {
        String cacheFolderName = "Settings Banner";
        // For imageName banner.png this is <filesDir>/Settings Banner/images/banner.png; the
        // server download receives the same path as its target file name.
        String targetFileName = activity.getFilesDir() + "/" + cacheFolderName + "/images/" + imageName;
        NewMainActivity.setSettingsBitmap(activity, CAUtility.downloadIconFromFiles(targetFileName, NewMainActivity.getTouchCurrentY(activity), NewMainActivity.getTouchStartY(activity)));
        if (NewMainActivity.getSettingsBitmap(activity) == null) { //If not found in the files then fetch it from server
            // This is plain concatenation, so serverBaseUrl needs its trailing slash: a base
            // ending in / gives <base>images/banner.png.
            String sourceFileURL = serverBaseUrl + "images/" + imageName;
            NewMainActivity.setSettingsBitmap(activity, CAUtility.downloadIconFromServer(sourceFileURL, targetFileName, NewMainActivity.getTouchCurrentY(activity), NewMainActivity.getTouchStartY(activity)));
        }

        // The applier reads the stored bitmap back through NewMainActivity.getSettingsBitmap, so
        // it must run after both set calls above.
        activity.runOnUiThread(new SettingsBannerApplier(this));
    }
}
