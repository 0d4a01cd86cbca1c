/*
 * Loads the header banner bitmap on a worker thread and hands display to BannerUpdateRunnable on
 * the UI thread. The bitmap goes into HomeWork's banner slot through setBannerBitmap, and the
 * updater reads it from there. Only a server fetch, never a local hit, can record a
 * "fetch_homeBanner" analytics event.
 */
package com.SyleNex.landingpage;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.articemeaning.ArticleMeaning;

import org.json.JSONObject;

/**
 * Loads the header banner image from local files, falling back to the server
 */
public class BannerLoadTask implements Runnable {
    public final HomeWork homeWork;
    public final String fileName;
    public final String bannerType;
    public final String bannerId;
    public final String showAnalytics;
    public final JSONObject bannerJson;

    public BannerLoadTask(HomeWork homeWork, String fileName, String bannerType, String bannerId, String showAnalytics, JSONObject bannerJson) {
        this.homeWork = homeWork;
        this.fileName = fileName;
        this.bannerType = bannerType;
        this.bannerId = bannerId;
        this.showAnalytics = showAnalytics;
        this.bannerJson = bannerJson;
    }

    @Override
    public void run() {
        if(!homeWork.isAdded()) return;
        String imagePath = homeWork.getActivity().getFilesDir() + "/Article Meaning/images/" + fileName;
        HomeWork.setBannerBitmap(homeWork, CAUtility.downloadIconFromFiles(imagePath, HomeWork.getScreenWidth(homeWork), HomeWork.getDensity(homeWork)));
        // Falls back to the server only when the stored file yields no bitmap.
        if (HomeWork.getBannerBitmap(homeWork) == null) {
            String url = ArticleMeaning.BASE_PATH + "images/" + fileName;
            HomeWork.setBannerBitmap(homeWork, CAUtility.downloadIconFromServer(url, imagePath, HomeWork.getScreenWidth(homeWork), HomeWork.getDensity(homeWork)));
            // Logging needs a fetched bitmap, the logged flag still false, the banner still active
            // for this type and id, and showAnalytics exactly "true". The flag is set before the
            // save, so even a save that throws counts as logged.
            if (HomeWork.getBannerBitmap(homeWork) != null && !HomeWork.isBannerFetchLogged() && HomeWork.isBannerActive(homeWork, bannerType, bannerId)
                    && showAnalytics.equals("true")) {
                HomeWork.setBannerFetchLogged(true);
                // Analytics errors are printed and swallowed so the banner still reaches the UI
                // step.
                try {
                    CAAnalyticsUtility.saveAppAnalytics(homeWork.getActivity(), "MainActivity", "fetch_homeBanner", fileName, UserEarning.getUserId(homeWork.getActivity()), -1L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Rechecked because the file and network loads can outlast the screen.
        if(!homeWork.isAdded()) return;
        homeWork.getActivity().runOnUiThread(new BannerUpdateRunnable(this));
    }
}
