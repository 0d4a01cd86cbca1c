package com.SyleNex.landingpage;

import android.widget.ImageView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.newsarticlemeaning.NewsArticleMeaningNew;

public class NewsImageLoaderNoCheck implements Runnable {
    public final HomeWork homeWork;
    public final String fileName;
    public final ImageView imageView;

    public NewsImageLoaderNoCheck(HomeWork homeWork, String fileName, ImageView imageView) {
        this.homeWork = homeWork;
        this.fileName = fileName;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // Stops once the fragment is detached, because getActivity() then returns null.
        if(!homeWork.isAdded()) return;
        String imagePath = homeWork.getActivity().getFilesDir() + "/News Meaning/images/" + fileName;
        // Tries the stored file first and keeps the result on the fragment so the UI-thread
        // updater can read it.
        HomeWork.setDownloadedImage(homeWork, CAUtility.downloadIconFromFiles(imagePath, HomeWork.getScreenWidth(homeWork), HomeWork.getDensity(homeWork)));
        if (HomeWork.getDownloadedImage(homeWork) == null) {
            // Goes to the server only when no local file could be decoded.
            String url = NewsArticleMeaningNew.BASE_PATH + "images/" + fileName;
            HomeWork.setDownloadedImage(homeWork, CAUtility.downloadIconFromServer(url, imagePath, HomeWork.getScreenWidth(homeWork), HomeWork.getDensity(homeWork)));
        }

        // Checked again because the download may outlast the attachment.
        if(!homeWork.isAdded()) return;
        homeWork.getActivity().runOnUiThread(new NewsImageUpdaterNoCheck(this));
    }
}
