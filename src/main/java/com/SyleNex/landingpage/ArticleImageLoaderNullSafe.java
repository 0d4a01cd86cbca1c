/*
 * Loads one article image on a worker thread and shows it in the given ImageView. run() looks
 * under "/Article Meaning/images/" in the app files directory and falls back to
 * ArticleMeaning.BASE_PATH on the server. It then moves to the UI thread, stores the result
 * through HomeWork.setDownloadedImage and runs ArticleImageUpdaterNullSafe, which reads that
 * stored value back rather than the local bitmap, so the two calls must stay in this order.
 */
package com.SyleNex.landingpage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.articemeaning.ArticleMeaning;

public class ArticleImageLoaderNullSafe implements Runnable {
    public final HomeWork homeWork;
    public final String fileName;
    public final ImageView imageView;

    public ArticleImageLoaderNullSafe(HomeWork homeWork, String fileName, ImageView imageView) {
        this.homeWork = homeWork;
        this.fileName = fileName;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // Works only while HomeWork reports isAdded(); the check repeats after the loads because
        // they can outlast the screen.
        if(!homeWork.isAdded()) return;
        String imagePath = homeWork.getActivity().getFilesDir() + "/Article Meaning/images/" + fileName;
        Bitmap image = CAUtility.downloadIconFromFiles(imagePath, HomeWork.getScreenWidth(homeWork), HomeWork.getDensity(homeWork));
        // A null from the file load means no usable stored copy; the URL reuses fileName, e.g.
        // "a.png" gives BASE_PATH + "images/a.png".
        if (image == null) {
            String url = ArticleMeaning.BASE_PATH + "images/" + fileName;
            image = CAUtility.downloadIconFromServer(url, imagePath, HomeWork.getScreenWidth(homeWork), HomeWork.getDensity(homeWork));
        }

        if(!homeWork.isAdded()) return;
        final Bitmap downloaded = image;
        homeWork.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HomeWork.setDownloadedImage(homeWork, downloaded);
                new ArticleImageUpdaterNullSafe(ArticleImageLoaderNullSafe.this).run();
            }
        });
    }
}
