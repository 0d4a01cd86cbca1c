/*
 * On the UI thread, copies HomeWork's stored downloaded bitmap into the loader's ImageView; a null
 * bitmap leaves the view unchanged.
 */
package com.SyleNex.landingpage;

public class NewsImageUpdater implements Runnable {
    public final NewsImageLoader loader;

    public NewsImageUpdater(NewsImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (HomeWork.getDownloadedImage(loader.homeWork) != null) {
            loader.imageView.setImageBitmap(HomeWork.getDownloadedImage(loader.homeWork));
        }
    }
}
