/*
 * Shows a Google custom-template native ad full screen, taken from the static
 * GoogleNativeAd.nativeAd field. The ad must already be loaded (isAdLoaded true) when the activity
 * starts; otherwise onCreate finishes at once. onCreate fills the adView container through
 * showNativeAd and populateAdView. It then restyles the cancel, remove-ad and call-to-action views
 * based on whether the user is a day-zero user and on the stored prediction group. The remove-ad
 * button either goes back or opens one of two pro feature screens, and onDestroy calls destroy on
 * the shared ad object.
 */
package com.SyleNex.admobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.helloenglish.ielts.R;

public class GoogleNativeAdsActivity extends CAActivity {
    public TextView callToActionView;
    /**
     * Read from the USER_PREDICTION_GROUP preference, which defaults to "notpurchase"; only the
     * value "purchase", in any letter case, changes the layout.
     */
    public String userPredictionGroup;
    /**
     * Becomes true only for the "purchase" prediction group, and the back key is honoured only
     * while it is true.
     */
    public boolean isPurchaseUser;
    /**
     * Keeps "screen" unless the starting intent carries a "screenName" extra.
     */
    public String screenName="screen";
    /**
     * Screen height in pixels minus a 350 dp allowance. Example: a 1920 px screen at density 3
     * gives 1920 - 1050 = 870 px; purchase users lose another 40 dp (120 px), leaving 750 px.
     */
    public int availableHeight;
    @Override
    public void onBackPressed() {
        // For every user outside the "purchase" group, the back key does nothing on this screen
        // and the activity stays open.
        if(isPurchaseUser) {
            super.onBackPressed();
            // Slide-out animation that mirrors the slide-in set at the start of onCreate.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("GoogleNatieveAds","GoogleAdsActivity onCreate ");
        super.onCreate(savedInstanceState);
        // Wrapped so that a failure in the transition never stops the layout from being set; the
        // stack trace is printed only in debug mode.
        try {
            overridePendingTransition(R.anim.right_in,R.anim.left_out);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_google_nativead);

        callToActionView = (TextView) findViewById(R.id.native_ad_call_to_action);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Density converts dp to pixels for the height allowance, the enlarged cancel button and
        // the button margins below.
        float density  = getResources().getDisplayMetrics().density;

        availableHeight = outMetrics.heightPixels - (int)(350 * density);

        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("screenName")) {
            screenName = extras.getString("screenName");
        }

        // Both the static ad reference and the loaded flag must be set; if either is missing,
        // nothing is inflated and the activity closes.
        if (GoogleNativeAd.nativeAd != null && GoogleNativeAd.isAdLoaded) {
            Log.d("GoogleNatieveAds","IFff con ");

            showNativeAd(GoogleNativeAd.nativeAd);

            if(CAUtility.isADayZeroUser(this)){
                // increase cross button size
                ((ImageView) findViewById(R.id.cancel)).setImageResource(R.drawable.ic_cancel_white_24dp);
                findViewById(R.id.cancel).setAlpha(0.7f);
                // A chained assignment sets height and width to the same 60 dp value, for example
                // 180 px at density 3.
                findViewById(R.id.cancel).getLayoutParams().height = findViewById(R.id.cancel).getLayoutParams().width = (int)(60 * density);
            }

            userPredictionGroup = Preferences.get(this, "USER_PREDICTION_GROUP", "notpurchase");
            TextView removeAdButton = (TextView) findViewById(R.id.removeAdButton);
            // A missing preference falls back to "notpurchase", so only users explicitly grouped
            // as "purchase" get the green margined button, the outlined call-to-action and a
            // working back key.
            if ("purchase".equalsIgnoreCase(userPredictionGroup)) {
                removeAdButton.setBackgroundResource(R.drawable.button_green_2dp);
                int margin = (int)(16 * density);
                // The cast requires the remove-ad button's parent to be a LinearLayout; each
                // margin is 16 dp, for example 48 px at density 3.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) removeAdButton.getLayoutParams();
                layoutParams.setMargins(margin, margin, margin, margin);
                removeAdButton.setLayoutParams(layoutParams);

                removeAdButton.setTextColor(ContextCompat.getColor(this, R.color.white));

                // Takes a further 40 dp off the height allowance to make room for the margined
                // remove-ad button.
                availableHeight = availableHeight - (int)(density * 40);
                isPurchaseUser = true;

                callToActionView.setBackgroundResource(R.drawable.button_ca_blue_outline);
                callToActionView.setTextColor(ContextCompat.getColor(this, R.color.ca_blue));
                callToActionView.setAlpha(0.87f);
            }

            removeAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Day-zero users are sent through onBackPressed, so the screen closes only if
                    // they are also in the "purchase" group.
                    if (CAUtility.isADayZeroUser(GoogleNativeAdsActivity.this)) {      // Day-zero users go back instead of opening the pro features screen
                        onBackPressed();
                    } else {
                        Intent intent = new Intent(GoogleNativeAdsActivity.this, CAProFeaturesList.class);
                        // The preference defaults to "2", so CAProFeatureListNew is the default
                        // target; CAProFeaturesList is used only when some other value is stored.
                        if("2".equalsIgnoreCase(Preferences.get(getApplicationContext(), "PRO_PURCHASE_SCREEN_TYPE", "2"))) {
                            intent = new Intent(getApplicationContext(), CAProFeatureListNew.class);
                        }
                        intent.putExtra("Location", "Facebook Native Ads");
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in,R.anim.left_out);
                        // Finishing takes the ad screen off the back stack, so returning from the
                        // pro screen does not show it again; onDestroy then destroys the ad.
                        finish();
                    }
                }
            });

        } else {
            Log.d("GoogleNatieveAds","Else con ");
            finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyNativeAd();
    }

    /**
     * Releases the shared static ad and swallows any exception from destroy, printing it only in
     * debug mode.
     */
    public final void destroyNativeAd() {
        try {
            if (GoogleNativeAd.nativeAd != null) {
                GoogleNativeAd.nativeAd.destroy();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the custom template layout into the given view group and fills it
     * with data from the given {@link NativeCustomTemplateAd}.
     *
     * @param nativeAdView the view group to inflate the layout into
     * @param nativeAd     the object containing the ad's assets
     */
    public final void populateAdView(ViewGroup nativeAdView, final NativeCustomTemplateAd nativeAd) {

        // The inflater comes from the container's context, and the template is inflated with
        // nativeAdView as its parent, so the template views become children of that container.
        LayoutInflater inflater =
                (LayoutInflater) nativeAdView.getContext().
                        getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_template_ad, nativeAdView);



        // These views are looked up through the activity rather than through nativeAdView, so the
        // template IDs must be unique across the whole activity layout.
        TextView headline = (TextView) findViewById(R.id.headline);
        TextView caption = (TextView) findViewById(R.id.caption);
        ImageView mainImage = (ImageView) findViewById(R.id.mainImage);


        // The asset names "Headline", "Caption" and "MainImage" must match the field names defined
        // in the custom template.
        headline.setText(nativeAd.getText("Headline"));
        caption.setText(nativeAd.getText("Caption"));



        // Image.
        mainImage.setImageDrawable(nativeAd.getImage("MainImage").getDrawable());
        // Custom template ads report impressions manually, so the impression is recorded here,
        // once the assets are bound.
        nativeAd.recordImpression();
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only taps on the main image are reported as ad clicks, with that asset's name.
                nativeAd.performClick("MainImage");
            }
        });
    }
    /**
     * populate the native ad via code.
     */
    public final void showNativeAd(NativeCustomTemplateAd nativeAd) {

        // The container comes from activity_google_nativead, which onCreate sets before calling
        // this method.
        final ViewGroup nativeAdView = (ViewGroup) findViewById(R.id.adView);

        populateAdView(nativeAdView,nativeAd);

    }

}
