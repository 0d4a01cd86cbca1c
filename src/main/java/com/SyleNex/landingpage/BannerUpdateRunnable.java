/*
 * Shows the loaded banner in the header ImageView on the UI thread. When there is no bitmap or the
 * banner is no longer active, it restores the default header drawable and hides the help view.
 */
package com.SyleNex.landingpage;

import android.view.View;

import com.helloenglish.ielts.R;

public class BannerUpdateRunnable implements Runnable {
    public final BannerLoadTask task;

    public BannerUpdateRunnable(BannerLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (HomeWork.getBannerBitmap(task.homeWork) != null && HomeWork.isBannerActive(task.homeWork, task.bannerType, task.bannerId)) {
            HomeWork.getHeaderImageView(task.homeWork).setImageBitmap(HomeWork.getBannerBitmap(task.homeWork));
            // The help view is shown if any of the four help fields is non-empty; optString gives
            // "" for absent keys, so a JSON with none of them leaves the help view as it was.
            if (task.bannerJson.optString("bannerHelpText").equals("") && task.bannerJson.optString("bannerHelpLinkURL").equals("") && task.bannerJson.optString("bannerHelpLinkText").equals("") && task.bannerJson.optString("bannerHelpTextTitle").equals(""))
                return;
            else
                HomeWork.getBannerHelpView(task.homeWork).setVisibility(View.VISIBLE);
        } else {
            HomeWork.getHeaderImageView(task.homeWork).setImageResource(R.drawable.home_screen_header_image_bg);
            HomeWork.getBannerHelpView(task.homeWork).setVisibility(View.GONE);
        }
    }
}
