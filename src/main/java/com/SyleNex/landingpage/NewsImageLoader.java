package com.SyleNex.landingpage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.newsarticlemeaning.NewsArticleMeaningNew;

/**
 * Loads a news image from local files, falling back to the server
 */
public class NewsImageLoader implements Runnable {
    public final HomeWork homeWork;
    public final String fileName;
    public final ImageView imageView;

    public NewsImageLoader(HomeWork homeWork, String fileName, ImageView imageView) {
        this.homeWork = homeWork;
        this.fileName = fileName;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // Stops once the fragment is detached, because getActivity() then returns null.
        if(!homeWork.isAdded()) return;
        String imagePath = homeWork.getActivity().getFilesDir() + "/News Meaning/images/" + fileName;
        // Tries the stored file first; the result is put on the fragment on the UI thread,
        // right before the updater reads it.
        Bitmap image = CAUtility.downloadIconFromFiles(imagePath, HomeWork.getScreenWidth(homeWork), HomeWork.getDensity(homeWork));
        if (image == null) {
            // Goes to the server only when no local file could be decoded.
            String url = NewsArticleMeaningNew.BASE_PATH + "images/" + fileName;
            image = CAUtility.downloadIconFromServer(url, imagePath, HomeWork.getScreenWidth(homeWork), HomeWork.getDensity(homeWork));
        }

        // Checked again because the download may outlast the fragment's attachment.
        if(!homeWork.isAdded()) return;
        final Bitmap downloaded = image;
        homeWork.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HomeWork.setDownloadedImage(homeWork, downloaded);
                new NewsImageUpdater(NewsImageLoader.this).run();
            }
        });
    }
}
