/*
 * Runs off the UI thread. It loads the banner image and the icon, each from the app's "Header
 * Banner/images" folder or else from serverBaseUrl plus "images/", and stores both on the HomeWork
 * fragment. It then posts HeaderBannerUpdater, built from this loader and its fields, to the UI
 * thread.
 */
package com.SyleNex.landingpage;

import android.graphics.Bitmap;

import com.SyleNex.common.CAUtility;

/**
 * Loads the header banner and its icon for the homework list, from the files and then from the
 * server, and hands them to HeaderBannerUpdater on the UI thread.
 */
public class HeaderBannerLoader implements Runnable {
    public final HomeWork homeWork;
    public final String bannerType;
    public final String bannerId;
    public final String bannerText;
    public final String serverBaseUrl;
    public final String bannerImageName;
    public final String iconImageName;

    public HeaderBannerLoader(HomeWork homeWork, String bannerType, String bannerId, String bannerText, String serverBaseUrl, String bannerImageName, String iconImageName) {
        this.homeWork = homeWork;
        this.bannerType = bannerType;
        this.bannerId = bannerId;
        this.bannerText = bannerText;
        this.serverBaseUrl = serverBaseUrl;
        this.bannerImageName = bannerImageName;
        this.iconImageName = iconImageName;
    }

    @Override
    public void run() {
        if (!homeWork.isAdded()) return;
        HomeWork.setHeaderBannerBitmap(homeWork, loadImage(bannerImageName));
        HomeWork.setHeaderIconBitmap(homeWork, loadImage(iconImageName));
        // Checked again after the downloads, because the fragment can be detached while they run,
        // and getActivity would then give null.
        if (!homeWork.isAdded()) return;
        homeWork.getActivity().runOnUiThread(new HeaderBannerUpdater(this));
    }

    public final Bitmap loadImage(String imageName) {
        // A null or empty name, or a detached fragment, yields null, and that null is stored as
        // the bitmap.
        if (imageName == null || imageName.isEmpty() || !homeWork.isAdded()) return null;
        String imagePath = homeWork.getActivity().getFilesDir() + "/Header Banner/images/" + imageName;
        Bitmap bitmap = CAUtility.downloadIconFromFiles(imagePath, HomeWork.getScreenWidth(homeWork), HomeWork.getDensity(homeWork));
        if (bitmap == null) {
            // imagePath is given as the save path, so the next load can find the file locally.
            bitmap = CAUtility.downloadIconFromServer(serverBaseUrl + "images/" + imageName, imagePath, HomeWork.getScreenWidth(homeWork), HomeWork.getDensity(homeWork));
        }
        return bitmap;
    }
}
