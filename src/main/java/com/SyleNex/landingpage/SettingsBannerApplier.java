/*
 * Applies the result of SettingsBannerLoader on the UI thread. If a bitmap was loaded and
 * NewMainActivity.checkBannerFiles accepts the loader's cache key and suffix, it shows that
 * bitmap. It also reveals the help layout when any of five custom-banner settings is non-empty,
 * and calls applySettingsBanner with true. Otherwise it shows the built-in rocket_new drawable,
 * hides the help layout and calls applySettingsBanner with false.
 */
package com.SyleNex.landingpage;

import android.view.View;

import com.helloenglish.ielts.R;

/**
 * Will setup settings bitmap on the imageview.
 */
public class SettingsBannerApplier implements Runnable {
    public final SettingsBannerLoader loader;

    public SettingsBannerApplier(SettingsBannerLoader loader) {
        this.loader = loader;
    }
    @Override
    public void run() {
        if (NewMainActivity.getSettingsBitmap(loader.activity) != null && NewMainActivity.checkBannerFiles(loader.activity, loader.bannerCacheKey, loader.bannerCacheSuffix)) {
            NewMainActivity.getSettingsBannerImage(loader.activity).setImageBitmap(NewMainActivity.getSettingsBitmap(loader.activity));
            // optString returns an empty string for a missing key, so absent and empty settings
            // both count as not set.
            if (!loader.settings.optString("CustomSettingsBannerText").equals("") || !loader.settings.optString("CustomSettingsBannerHelpLinkURL").equals("")
                    || !loader.settings.optString("CustomSettingsBannerHelpLinkText").equals("") || !loader.settings.optString("CustomSettingsBannerTextTitle").equals("") || !loader.settings.optString("CustomSettingsBannerHelpCallNumber").equals("")) {
                NewMainActivity.getSettingsBannerHelpLayout(loader.activity).setVisibility(View.VISIBLE);
            }


            NewMainActivity.applySettingsBanner(loader.activity, true, NewMainActivity.getSettingsBannerImage(loader.activity), loader.bannerTitle, loader.bannerDescription);

        } else {
            NewMainActivity.getSettingsBannerImage(loader.activity).setImageResource(R.drawable.rocket_new);
            // GONE rather than INVISIBLE, so the hidden help layout takes no space.
            NewMainActivity.getSettingsBannerHelpLayout(loader.activity).setVisibility(View.GONE);

            NewMainActivity.applySettingsBanner(loader.activity, false, NewMainActivity.getSettingsBannerImage(loader.activity), loader.bannerTitle, loader.bannerDescription);

        }
    }
}
