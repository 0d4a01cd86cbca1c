/*
 * Shows an already loaded Facebook native ad full screen, binds its title, body, social text,
 * icon, media and ad choices into the layout, and records an AdShowed analytics event. onCreate
 * closes the screen at once when no ad is ready; otherwise it styles the views and starts a chain
 * of fade-ins. The chain runs heading, then media, details and bottom bar, then the close button,
 * each step started from the end callback of the one before. The shared isPurchaseUser flag
 * decides whether back presses are honoured, and the remove-ads button leads to a pro feature
 * screen.
 */
package com.SyleNex.admobs;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacebookNativeAdsActivity extends CAActivity {

    /**
     * Largest pixel height the ad media view may take; set in onCreate and read by the layout
     * listener registered in bindNativeAd.
     */
    public int maxAdHeight;
    public TextView callToActionView;
    /**
     * Used in analytics events; keeps this default unless the launching intent supplies a
     * screenName extra.
     */
    public String screenName = "screen";
    public String userPredictionGroup;
    /**
     * Despite its name, this gates onBackPressed: it becomes true in onCreate for the "purchase"
     * group or when the close button fade starts.
     */
    public boolean isPurchaseUser;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A failing transition is tolerated; the trace is printed only in debug mode.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        setContentView(R.layout.activity_facebook_nativead);

        callToActionView = (TextView)findViewById(R.id.native_ad_call_to_action);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        // Leaves 350dp for heading, details and buttons, e.g. a 1920px screen at density 2 gives
        // 1920 - 700 = 1220px.
        maxAdHeight = outMetrics.heightPixels - (int) (350 * density);


        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            if (extras.containsKey("screenName"))
                screenName = extras.getString("screenName");
        }

        // Needs a loaded ad and the enable flag, which defaults to true; otherwise the screen
        // finishes without showing anything.
        if (FaceBookNativeAd.nativeAd != null && FaceBookNativeAd.isAdLoaded && Preferences.get(this, "IS_FACEBOOK_AD_ENABLED", true)) {
            bindNativeAd(FaceBookNativeAd.nativeAd);
            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            if (CAUtility.isADayZeroUser(this)) {
                ImageView cancelImageView = (ImageView) findViewById(R.id.cancel);
                cancelImageView.setImageResource(R.drawable.ic_cancel_white_24dp);
                findViewById(R.id.cancel).setAlpha(0.7f);
                // Height and width are both set to 60dp, e.g. 180px at density 3.
                findViewById(R.id.cancel).getLayoutParams().height = findViewById(R.id.cancel).getLayoutParams().width = (int) (60 * density);
            }

            // A missing value counts as "notpurchase", so the default styling is kept.
            userPredictionGroup = Preferences.get(this, "USER_PREDICTION_GROUP", "notpurchase");
            TextView removeAdButton = (TextView) findViewById(R.id.removeAdButton);

            if ("purchase".equalsIgnoreCase(userPredictionGroup)) {
                removeAdButton.setBackgroundResource(R.drawable.button_green_2dp);
                int margin = (int) (16 * density);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) removeAdButton.getLayoutParams();
                layoutParams.setMargins(margin, margin, margin, margin);
                removeAdButton.setLayoutParams(layoutParams);
                removeAdButton.setTextColor(ContextCompat.getColor(FacebookNativeAdsActivity.this, R.color.white));
                // The bigger margined button takes 40dp more, so the earlier 1220px example drops
                // to 1140px.
                maxAdHeight -= (int) (40 * density);
                // Back works for this group from the start, without waiting for the close button.
                isPurchaseUser = true;
                callToActionView.setBackgroundResource(R.drawable.button_ca_blue_outline);
                callToActionView.setTextColor(ContextCompat.getColor(FacebookNativeAdsActivity.this, R.color.ca_blue));
                callToActionView.setAlpha(0.87f);
            }
        	
        	removeAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Day-zero users only go back, which still does nothing until isPurchaseUser
                    // is true.
                    if (CAUtility.isADayZeroUser(FacebookNativeAdsActivity.this)) {
                        onBackPressed();

                    } else {
                        Intent proFeatureIntent = new Intent(FacebookNativeAdsActivity.this, CAProFeaturesList.class);
                        // The default "2" picks CAProFeatureListNew; any other value keeps
                        // CAProFeaturesList.
                        String proPurchaseScreenType = Preferences.get(getApplicationContext(), "PRO_PURCHASE_SCREEN_TYPE", "2");
                        if ("2".equalsIgnoreCase(proPurchaseScreenType)) {
                            proFeatureIntent = new Intent(getApplicationContext(), CAProFeatureListNew.class);
                        }
                        proFeatureIntent.putExtra("Location", "Facebook Native Ads");
                        startActivity(proFeatureIntent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        // The ad screen is finished so back from the pro screen does not return
                        // here.
                        finish();
                    }
                }
            });
            // First step of the heading, details, close button fade chain.
            animateHeading();
        } else {
            // No ad to show, so the activity closes straight away.
            finish();
        }
    }

    public final void animateCancelButton() {
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        animation.setDuration(1500);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.cancel).startAnimation(animation);
        // Set right after the fade starts, not in the end callback, so back already works during
        // the 1500ms fade.
        isPurchaseUser = true;
    }

    public final void animateHeading() {
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // Waits 500ms before the heading appears.
        animation.setStartOffset(500);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.heading).setVisibility(View.VISIBLE);
                // Details are only animated after the heading finishes.
                startDetailsAnimation(FacebookNativeAdsActivity.this);
            }
        });
        findViewById(R.id.heading).startAnimation(animation);
    }


    public final void animateDetails() {
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        animation.setStartOffset(500);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.nativeMediaLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.nativeAdDetails).setVisibility(View.VISIBLE);
                findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);

                // The divider is only shown for the "purchase" group, matching the styling from
                // onCreate.
                if ("purchase".equalsIgnoreCase(userPredictionGroup)) {
                    findViewById(R.id.divider).setVisibility(View.VISIBLE);
                }
                // Close button fade is the last link in the chain.
                startCancelAnimation(FacebookNativeAdsActivity.this);
            }
        });
        findViewById(R.id.nativeMediaLayout).startAnimation(animation);
        findViewById(R.id.nativeAdDetails).startAnimation(animation);
        findViewById(R.id.bottomLayout).startAnimation(animation);
    }

    public final void bindNativeAd(NativeAd ad) {
        // Analytics errors are caught so that a failed event never stops the ad from being bound.
        try {
            HashMap<String, String> eventValue = new HashMap<>();
            eventValue.put("screenName", screenName);
            eventValue.put("source", "facebookNative");
            eventValue.put("ad_id", "YOUR_FACEBOOK_PLACEMENT_ID");
            CAAnalyticsUtility.sendEvent("advertisements", "AdShowed", screenName + ":YOUR_FACEBOOK_PLACEMENT_ID");
            CAUtility.event(getApplicationContext(), "AdShowed", eventValue);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        // Detaches any earlier registration of this ad before its views are registered again
        // below.
        ad.unregisterView();

        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, ad, null);
        // Cleared first so only one ad options view is ever in the container.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = (AdIconView) findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) findViewById(R.id.native_ad_title);
        final MediaView nativeAdMedia = (MediaView) findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) findViewById(R.id.native_ad_body);

        // Keep the media view from growing past the available screen height
        nativeAdMedia.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays attached and runs on every layout pass; it only shrinks the
                // media view, never enlarges it.
                if(nativeAdMedia.getHeight() > maxAdHeight) {
                    nativeAdMedia.getLayoutParams().height = maxAdHeight;
                    nativeAdMedia.requestLayout();
                }
            }

        });

        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        callToActionView.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        callToActionView.setText(ad.getAdCallToAction());

        // Only the title and call to action are passed as clickable; the media and icon are passed
        // separately below.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(callToActionView);

        ad.registerViewForInteraction(
                findViewById(R.id.ad_unit),
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Screen-name analytics is sent once the window is attached.
        CAAnalyticsUtility.sendScreenName(FacebookNativeAdsActivity.this);
    }

    // Back is ignored until the close button has been shown
    @Override
    public void onBackPressed() {
        // Presses are ignored until the flag is set, so early presses during the fade chain do
        // nothing for other groups.
        if (isPurchaseUser) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            // Runs after leaving, so the wrapper tasks open once this screen has closed.
            wrapperUtility.openWrapperHWTasks();
        }
    }
    
    /**
     * Static helper the details animation callback uses to reach the close button fade on the
     * given activity.
     */
    public static void startCancelAnimation(FacebookNativeAdsActivity facebookNativeAdsActivity) {
        facebookNativeAdsActivity.animateCancelButton();
    }
    
    /**
     * Static helper the heading animation callback uses to start the details fade on the given
     * activity.
     */
    public static void startDetailsAnimation(FacebookNativeAdsActivity facebookNativeAdsActivity) {
        facebookNativeAdsActivity.animateDetails();
    }
}
