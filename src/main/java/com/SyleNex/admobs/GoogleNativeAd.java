/*
 * Loads one native ad from a custom template and opens GoogleNativeAdsActivity once it loads. The
 * loaded ad and a success flag are kept in static fields for other code to read.
 */
package com.SyleNex.admobs;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.helloenglish.ielts.R;

public class GoogleNativeAd {

    /**
     * Set by the template callback, and cleared when a load starts and when it fails. Because it
     * is static, a new load discards any previous ad.
     */
    public static NativeCustomTemplateAd nativeAd = null;
    public static boolean isAdLoaded = false;

    /**
     * The ad unit and template ids come from string resources. The listener callbacks run after
     * this method returns, so the fields are not set when it exits.
     */
    public static void loadNativeAds(final Context context, String bracket, String classInfo, final String screenName) {
        Log.d("GoogleNatieveAds", "Isndie loadNativeads " + screenName);

        nativeAd = null;
        isAdLoaded = false;

        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ad_unit_id))
                .forCustomTemplateAd(context.getString(R.string.native_template_id), new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                    @Override
                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd NativeAd) {
                        nativeAd = NativeAd;
                    }
                }, null)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("GoogleNatieveAds", "onAdFailedToLoad errorCode = "+errorCode);
                        nativeAd = null;
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d("GoogleNatieveAds", "onAdLoaded");

                        isAdLoaded = true;

                        // NEW_TASK is set because the context may not be an activity. The extra
                        // carries the fixed value "sangria" rather than the screenName argument.
                        Intent intent = new Intent(context, GoogleNativeAdsActivity.class);
                        intent.putExtra("screenName", "sangria");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                })
                .build();

        adLoader.loadAd(new PublisherAdRequest.Builder().build());

    }
}
