/*
 * Updates the header banner area and the header icon on the UI thread from bitmaps HomeWork
 * already holds. The banner layout gets the bitmap as its background and is shown only for an
 * active banner, while the icon is handled on its own, whatever the banner state.
 */
package com.SyleNex.landingpage;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class HeaderBannerUpdater implements Runnable {
    public final HeaderBannerLoader loader;

    public HeaderBannerUpdater(HeaderBannerLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (HomeWork.getHeaderBannerBitmap(loader.homeWork) != null && HomeWork.isBannerActive(loader.homeWork, loader.bannerType, loader.bannerId)) {
            BitmapDrawable bgDrawable = new BitmapDrawable(HomeWork.getHeaderBannerBitmap(loader.homeWork));
            // A null or empty bannerText hides the text view instead of showing a blank one.
            if (loader.bannerText != null && !loader.bannerText.equals("")) {
                HomeWork.getHeaderBannerText(loader.homeWork).setVisibility(View.VISIBLE);
                HomeWork.getHeaderBannerText(loader.homeWork).setText(loader.bannerText);
            } else {
                HomeWork.getHeaderBannerText(loader.homeWork).setVisibility(View.GONE);
            }
            HomeWork.getHeaderBannerLayout(loader.homeWork).setBackgroundDrawable(bgDrawable);
            HomeWork.getHeaderBannerLayout(loader.homeWork).setVisibility(View.VISIBLE);
        } else {
            // A missing bitmap or an inactive banner hides the whole banner layout, text included.
            HomeWork.getHeaderBannerLayout(loader.homeWork).setVisibility(View.GONE);
        }

        if (HomeWork.getHeaderIconBitmap(loader.homeWork) != null) {
            HomeWork.getHeaderIconView(loader.homeWork).setVisibility(View.VISIBLE);
            HomeWork.getHeaderIconView(loader.homeWork).setImageBitmap(HomeWork.getHeaderIconBitmap(loader.homeWork));
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout when there is no
            // icon bitmap.
            HomeWork.getHeaderIconView(loader.homeWork).setVisibility(View.INVISIBLE);
        }
    }
}
