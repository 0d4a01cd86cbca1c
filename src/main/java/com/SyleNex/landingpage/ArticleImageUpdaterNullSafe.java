/*
 * On the UI thread, copies HomeWork's stored downloaded bitmap into the loader's ImageView, doing
 * nothing when either the bitmap or the view is null.
 */
package com.SyleNex.landingpage;

public class ArticleImageUpdaterNullSafe implements Runnable {
    public final ArticleImageLoaderNullSafe loader;

    public ArticleImageUpdaterNullSafe(ArticleImageLoaderNullSafe loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (HomeWork.getDownloadedImage(loader.homeWork) != null && loader.imageView != null) {
            loader.imageView.setImageBitmap(HomeWork.getDownloadedImage(loader.homeWork));
        }
    }
}
