/*
 * Wraps the Google Mobile Ads rewarded video instance for one calling screen. The constructor
 * picks an ad unit from the caller's event key, and loadNewRewardedAd requests an ad with user
 * targeting and attaches a listener. The screen later opens a confirmation popup or plays the
 * video. The listener reports each ad event to the app's analytics and Firebase, and on a reward
 * it broadcasts the coin amount and sets the rewarded flag, which then decides whether
 * showInterstitialIfNeeded falls back to a regular interstitial. The load and show methods
 * dereference rewardedVideoAd, so initRewardedAd must run first, and the constructor does this.
 */
package com.SyleNex.admobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Random;

// Loads and shows rewarded video ads and reports their events.
public class CARewardAdsUtility {

    /**
     * Banner ad unit paths for other screens; the rewarded unit paths are chosen separately by
     * getAdId.
     */
    public static final String AD_UNIT_ID_BANNER_TACO = "/103858277/B_HEAll_a_taco_300";
    public static final String AD_UNIT_ID_BANNER_SANGRIA = "/103858277/B_HEAll_a_sangria_300";
    public static final String AD_UNIT_ID_BIG_BANNER_SANGRIA = "/103858277/B_HEAll_a_wrong_ans";
    public static final String AD_UNIT_ID_MULTI_PLAYER = "/103858277/B_HEAll_a_challenges_300";
    public static final String AD_UNIT_ID_MULTI_PLAYER_SPELL = "/103858277/B_HEAll_a_spellbee_300";
    public static final String AD_UNIT_ID_HELPLINE = "/103858277/B_HEAll_a_helpline_300";
    public static final String AD_UNIT_ID_MESSAGE = "/103858277/B_HEAll_a_messages_300";
    public static final String AD_UNIT_ID_LAUNCHER = "/103858277/B_HEAll_a_launcher_300";
    public static final String AD_UNIT_ID_HOMEWORK_TILE_CLICK = "/103858277/B_HEAll_HWTileClick";
    public static final String[] AD_UNIT_IDS_TRANSLATION = {"/103858277/B_HEtranslator_a_300_1", "/103858277/B_HEtranslator_a_300_2", "/103858277/B_HEtranslator_a_300_3"};

    public static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";

    /**
     * Rewarded unit path chosen by getAdId in initRewardedAd and passed to every loadAd call from
     * this instance.
     */
    public String adUnitId;

    /**
     * Stays null when FirebaseAnalytics.getInstance throws, so every Firebase log below checks it
     * first.
     */
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Set by initRewardedAd and null until then; every load, show and listener method here
     * dereferences it.
     */
    public RewardedVideoAd rewardedVideoAd;
    public RewardedVideoAdListener rewardListener;
    public Activity activity;
    /**
     * Becomes true once onRewarded fires, and showInterstitialIfNeeded reads it to skip the
     * interstitial.
     */
    public boolean rewarded = false;

    /**
     * Stores the host activity for later broadcasts and popup launches, then resolves the ad
     * instance and the unit path.
     */
    public CARewardAdsUtility(Activity fromActivity, final String calledFrom, final String lesNumber, final String organization){
        Log.d("AdsUnityReward", "CAREW");
        activity = fromActivity;
        initRewardedAd(activity, calledFrom, lesNumber, organization);
    }


    /**
     * Logs the state of any earlier instance, replaces it with the SDK instance, creates the
     * Firebase handle and resolves the unit path; calling it again fetches all three anew.
     */
    public final void initRewardedAd(final Activity activity, final String calledFrom, final String lesNumber, final String organization) {

        if(rewardedVideoAd != null) {
            Log.d("AdsUnityReward", "Bef IF CAREwa " + rewardedVideoAd + " ; " + rewardedVideoAd.isLoaded());
        }
        else{
            Log.d("AdsUnityReward", "Bef Else CAREwa");
        }

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        if(rewardedVideoAd != null) {
            Log.d("AdsUnityReward", "IF CAREwa " + rewardedVideoAd);
        }
        else{
            Log.d("AdsUnityReward", "Else CAREwa");
        }

        // A failure here leaves firebaseAnalytics null instead of aborting construction; only
        // debug builds print the trace.
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        adUnitId = getAdId(activity, calledFrom);
    }

    /**
     * Maps the caller's event key to a rewarded unit path using exact, case-sensitive matches. For
     * example, "jumblebee_coinsmultiplier" yields the games_new unit, while an unlisted key such
     * as "helpline" falls to the default games unit. adEvent must not be null because equals is
     * called on it, and activity is not consulted.
     */
    public static String getAdId(Activity activity, final String adEvent) {
        String adId = "/103858277/R_HEAll_a_games";

        // The three lesson keys and the lesson coin multiplier share one unit; both lifelines
        // share the translator unit, and the sangria and jumblebee multipliers share games_new.
        if (adEvent.equals("day0_unit_lesson") || adEvent.equals("week0_unit_lesson") || adEvent.equals("interstitial_lesson_exit")) {
            adId = "/103858277/R_HEAll_a_lesson_new";
        } else if (adEvent.equals("buy_ticket_ad")) {
            adId = "/103858277/R_HEAll_a_ticket_store";
        } else if (adEvent.equals("multiplayer_challenge_spell")) {
            adId = "/103858277/R_HEAll_a_spellbee";
        } else if (adEvent.equals("multiplayer_challenge")) {
            adId = "/103858277/R_HEAll_a_challenges";
        } else if (adEvent.equals("translation_lifeline")) {
            adId = "/103858277/R_HEAll_a_translator";
        } else if (adEvent.equals("lesson_coinsmultiplier")) {
            adId = "/103858277/R_HEAll_a_lesson_new";
        } else if (adEvent.equals("sangria_coinsmultiplier")) {
            adId = "/103858277/R_HEAll_a_games_new";
        } else if (adEvent.equals("jumblebee_coinsmultiplier")) {
            adId = "/103858277/R_HEAll_a_games_new";
        } else if (adEvent.equals("Correction_lifeline")) {
            adId = "/103858277/R_HEAll_a_translator";
        }else{
            adId = "/103858277/R_HEAll_a_games";
        }

        return adId;
    }

    /**
     * Records a load request, gathers targeting values from defaults and preferences, and requests
     * an ad for adUnitId. It then installs a listener whose callbacks capture calledFrom and
     * lesNumber. The first log line already calls isLoaded, so rewardedVideoAd must be set before
     * this runs.
     */
    public void loadNewRewardedAd(final Activity activity, final String calledFrom, final String lesNumber, final String organization) {
        Log.d("DoubleUNITYDIKKAT", "Inside load " + rewardedVideoAd + " ; " + rewardedVideoAd.isLoaded() + " ; " + calledFrom + " ; " + lesNumber);
        // Analytics failures are swallowed so they never block the ad request below.
        try {
            HashMap<String, String> props = new HashMap<String, String>();
            props.put("calledFrom", calledFrom);
            CAUtility.event(activity, "AdRewardLoadRequest", props);
            CAAnalyticsUtility.sendEvent("advertisements", "AdRewardLoadRequest", props.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }



        final String fromLanguage = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
        // Each targeting value falls back to an empty string when its preference is missing; the
        // user group falls back to notPurchase instead.
        final String resetabtDeviceId = Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID", "");
        Log.d("AdsUnityReward", "Inside loadNewInterstitial: " + fromLanguage + " ; " + resetabtDeviceId);
        final String avatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
        final String daysSinceInstall = CAUtility.daysSinceInstall(CAApplication.getApplication()) + "";
        final String appVersion = CAUtility.getAppVersion();
        boolean isMale = true;
        // Gender comes from the stored avatar name: a name containing avatar_m gives Male, and one
        // containing avatar_f but not avatar_m gives Female. Anything else is a coin flip, where
        // nextInt(100) below 50 gives Male, so for an empty avatar about half the requests go out
        // as Male and repeated loads can differ.
        if (avatar.contains("avatar_m") || (!avatar.contains("avatar_f") && new Random().nextInt(100) < 50)) {
            isMale = true;
        } else {
            isMale = false;
        }

        // Make sure we are fetching reason
        String reason = Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
        // Special characters are replaced only in a non-empty reason; an empty reason is sent as
        // an empty targeting value.
        if (!TextUtils.isEmpty(reason)) {
            reason = CAUtility.replaceSpecailCharacters(reason);
        }

        // Sends the Ad Manager custom targeting built above; the listed test devices receive test
        // ads instead of live ones.
        rewardedVideoAd.loadAd(adUnitId, new PublisherAdRequest.Builder()
                .addCustomTargeting("User_Lang", fromLanguage)
                .addCustomTargeting("idtype", "adid")
                .addCustomTargeting("User_Gender", isMale ? "Male" : "Female")
                .addCustomTargeting("rdid", resetabtDeviceId)
                .addCustomTargeting("Why_Learn_English", reason)
                .addCustomTargeting("Avatar", avatar)
                .addCustomTargeting("daysSinceInstall", daysSinceInstall)
                .addCustomTargeting("appVersion", appVersion)
                .addCustomTargeting("userGroup", Preferences.get(this.activity, "USER_PREDICTION_GROUP", "notPurchase"))
                .addTestDevice("9F74E9423BEA30B0E4FF2D485CD2A74A")
                .addTestDevice("A54267A9A665D027DD2313F6A7C86CF9")
                .addTestDevice("46F176116F502C37E00FDE271C99FEB8")
                .build());


        Log.d("DoubleUNITYDIKKAT", "listener initiate ");
        // The listener is built after loadAd is issued, and each call builds a new listener that
        // replaces the previous one on rewardedVideoAd.
        rewardListener = new RewardedVideoAdListener() {
            /**
             * Called when reward item is rewarded.
             */
            @Override
            public void onRewarded(RewardItem reward) {
                Log.d("DoubleUNITYDIKKAT", "onRewarded");
                // The flag is set before the broadcast, so showInterstitialIfNeeded already sees
                // it as rewarded. Nothing in this class clears it.
                rewarded = true;

                // Receivers registered for this action through LocalBroadcastManager get the
                // reward item's amount; the broadcast stays inside the app process.
                Intent intent = new Intent("com.syleNex.video.ad.open");
                intent.putExtra("rewardCoins", reward.getAmount());
                LocalBroadcastManager.getInstance(CARewardAdsUtility.this.activity).sendBroadcast(intent);
                try {
                    HashMap<String, String> props = new HashMap<String, String>();
                    props.put("calledFrom", calledFrom);
                    CAUtility.event(CARewardAdsUtility.this.activity, "AdRewardRewarded", props);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardRewarded", props.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }

                if (firebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("calledFrom", calledFrom);
                    firebaseAnalytics.logEvent("AdRewardCoinRewarded", bundle);
                }

                // Passes lesNumber as the placement key, so a reward logs a discard only when
                // lesNumber matches one of the interstitial keys in logInterstitialDiscard.
                discardInterstitial(CARewardAdsUtility.this, lesNumber, calledFrom);
            }

            /**
             * Called when the ad is closed.
             */
            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("DoubleUNITYDIKKAT", "onRewardedVideoAdClosed");
                try {
                    HashMap<String, String> props = new HashMap<String, String>();
                    props.put("calledFrom", calledFrom);
                    CAUtility.event(CARewardAdsUtility.this.activity, "AdRewardAdClosed", props);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdClosed", props.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                Log.d("DoubleUNITYDIKKAT", "onRewardedlosed: " + rewarded);

            }


            /**
             * Called when there is an error during loading or displaying.
             */
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Log.d("DoubleUNITYDIKKAT", "onRewardedVideoAdFailedToLoad " + errorCode);
                // Each of the four handled error codes gets its own Firebase event; any other code
                // goes straight to the generic failure event, which also fires for the four
                // handled codes.
                if (errorCode == 3) {
                    if (firebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("calledFrom", calledFrom);
                        firebaseAnalytics.logEvent("AdRewardRequestNotMet_NoFill", bundle);
                    }
                } else if (errorCode == 0) {
                    if (firebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("calledFrom", calledFrom);
                        firebaseAnalytics.logEvent("AdRewardRequestNotMet_Internal", bundle);
                    }
                } else if (errorCode == 1) {
                    if (firebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("calledFrom", calledFrom);
                        firebaseAnalytics.logEvent("AdRewardRequestNotMet_Invalid", bundle);
                    }
                } else if (errorCode == 2) {
                    if (firebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("calledFrom", calledFrom);
                        firebaseAnalytics.logEvent("AdRewardRequestNotMet_Network", bundle);
                    }
                }

                // Logged for every failure, with the raw code as a string so that all codes can be
                // grouped under one event name.
                if (firebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("calledFrom", calledFrom);
                    bundle.putString("error", String.valueOf(errorCode));
                    firebaseAnalytics.logEvent("AdRewardRequestFailed", bundle);
                }
            }

            /**
             * Called when an ad leaves the application (e.g., to go to the browser).
             */
            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.d("DoubleUNITYDIKKAT", "onRewardedVideoAdLeftApplication");
                try {
                    HashMap<String, String> props = new HashMap<String, String>();
                    props.put("calledFrom", calledFrom);
                    CAUtility.event(CARewardAdsUtility.this.activity, "AdRewardLeftApplication", props);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardLeftApplication", props.toString());
                    // Leaving the app is counted twice: once as a left-application event and once
                    // as a click.
                    CAUtility.event(CARewardAdsUtility.this.activity, "AdRewardAdClicked", props);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdClicked", props.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }

            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d("DoubleUNITYDIKKAT", "Ad loaded Screen ");
                try {
                    HashMap<String, String> props = new HashMap<String, String>();
                    props.put("calledFrom", calledFrom);
                    CAUtility.event(CARewardAdsUtility.this.activity, "AdRewardRequestMet", props);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardRequestMet", props.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }

            /**
             * Called when an ad opens an overlay that covers the screen.
             */
            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("DoubleUNITYDIKKAT", "onRewardedVideoAdOpened");
                try {
                    HashMap<String, String> props = new HashMap<String, String>();
                    props.put("calledFrom", calledFrom);
                    CAUtility.event(CARewardAdsUtility.this.activity, "AdRewardAdOpened", props);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdOpened", props.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }

            /**
             * Called when the video is completed.
             */
            @Override
            public void onRewardedVideoCompleted() {
                Log.d("DoubleUNITYDIKKAT", "onRewardedVideoCompleted ");
            }

            /**
             * Called when the video starts.
             */
            @Override
            public void onRewardedVideoStarted() {
                Log.d("DoubleUNITYDIKKAT", "onRewardedVideoStarted");
                try {
                    HashMap<String, String> props = new HashMap<String, String>();
                    props.put("calledFrom", calledFrom);
                    CAUtility.event(CARewardAdsUtility.this.activity, "AdRewardAdStarted", props);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdStarted", props.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }
        };
        Log.d("DoubleUNITYDIKKAT", "AListener added " + rewardListener);
        rewardedVideoAd.setRewardedVideoAdListener(rewardListener);
    }

    /**
     * Does not play the video. When an ad is loaded, it opens BonusAdsPopup with the screen,
     * activity name, lesson and organization; otherwise it hands calledFrom to
     * AdsSingletonClass.showAD. The Firebase event is tagged with mActivity, not with calledFrom.
     */
    public void showRewardedVideo(String calledFrom, final int mLessonNumber, final int mOrganization, final String mActivity) {
        Log.d("RewardADs", "Insid eshowRewardedAds");
        if (rewardedVideoAd.isLoaded()) {
            Log.d("RewardADs", "Insid Iff");
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("calledFrom", mActivity);
                firebaseAnalytics.logEvent("AdRewardFirstPopupShown", bundle);
            }

            Intent intent = new Intent(activity, BonusAdsPopup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("screenName", calledFrom);
            intent.putExtra("activityName", mActivity);
            intent.putExtra("mLessonNumber", mLessonNumber);
            intent.putExtra("mOrganization", mOrganization);
            activity.startActivity(intent);
        }
        else{
            Log.d("RewardADs", "Insid Else");
            AdsSingletonClass.showAD(activity, calledFrom);
        }
    }

    /**
     * Static entry point used by the reward listener to reach the instance method with the same
     * arguments.
     */
    public static void discardInterstitial(CARewardAdsUtility adsUtility, final String number, final String calledFrom) {
        adsUtility.logInterstitialDiscard(number, calledFrom);
    }

    /**
     * Looks up the preloaded interstitial for the placement key in AdsSingletonClass and logs a
     * Firebase discard only if that interstitial is loaded; it neither changes nor releases the
     * interstitial. An unknown key leaves interstitialAd null and takes the not-discarded branch,
     * while a null key throws from the string switch.
     */
    public final void logInterstitialDiscard(String number, final String calledFrom) {
        CAAdUtility interstitialAd = null;
        switch (number) {
            case "day0_unit_lesson": {
                interstitialAd = AdsSingletonClass.lessonDayZero;
                break;
            }
            case "week0_unit_lesson": {
                interstitialAd = AdsSingletonClass.lessonWeekZero;
                break;
            }
            case "interstitial_lesson_exit": {
                interstitialAd = AdsSingletonClass.lesson;
                break;
            }
            case "day0_unit_helpline": {
                interstitialAd = AdsSingletonClass.helplineDayZero;
                break;
            }
            case "week0_unit_helpline": {
                interstitialAd = AdsSingletonClass.helplineWeekZero;
                break;
            }
            case "interstitial_chat_exit_high": {
                interstitialAd = AdsSingletonClass.helpline;
                break;
            }
            case "day0_unit_other": {
                interstitialAd = AdsSingletonClass.otherDayZero;
                break;
            }
            case "week0_unit_other": {
                interstitialAd = AdsSingletonClass.otherWeekZero;
                break;
            }
            case "interstitial_cuttingchai_exit": {
                interstitialAd = AdsSingletonClass.cuttingChai;
                break;
            }
            case "interstitial_jumblebee_exit": {
                interstitialAd = AdsSingletonClass.jumbleBee;
                break;
            }
        }

        if(interstitialAd != null && interstitialAd.isLoaded()) {
            Log.d("RewardADs", "Intersttil dis");
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("calledFrom", calledFrom);
                firebaseAnalytics.logEvent("AdInterstitialDiscarded", bundle);
            }
        }
        else{
            Log.d("RewardADs", "Intersttil Nt discareded");
        }
    }

    /**
     * Fires only for a loaded ad, so this event is never logged for an ad that has not finished
     * loading; Firebase errors are ignored.
     */
    public void sendToBeShownEvent(String calledFrom) {
        if (rewardedVideoAd.isLoaded()) {
            try {
                if (firebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("calledFrom", calledFrom);
                    firebaseAnalytics.logEvent("AdRewardAdToBeShown", bundle);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces the listener built by loadNewRewardedAd. From then on, the rewarded flag, the coin
     * broadcast and the analytics in that listener run only if the new listener does the same.
     */
    public void setRewardListener(RewardedVideoAdListener listener) {
        Log.d("DoubleUNITYDIKKAT", "Setting Again ");
        rewardListener = listener;
        rewardedVideoAd.setRewardedVideoAdListener(listener);
    }

    /**
     * The playback step, meant to follow the popup opened by showRewardedVideo. If show throws,
     * the exception message is logged to Firebase and nothing is retried.
     */
    public void playActualAdVideo(String calledFrom) {
        Log.d("DoubleUNITYDIKKAT", "Inside playActualAdVideo: " + calledFrom);
        try {
            Log.d("DoubleUNITYDIKKAT", "Inside playActualAdVideo try: "  + rewardedVideoAd.isLoaded() + " ; " + rewardedVideoAd);
            rewardedVideoAd.show();
        } catch (Exception e) {
            Log.d("MultiplayerDoubler", "Inside playActualAdVideo CACh: ");
            try {
                if (firebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("calledFrom", calledFrom);
                    bundle.putString("exception", e.getMessage());
                    firebaseAnalytics.logEvent("AdRewardVidNotAble", bundle);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows a regular interstitial only when no reward has been earned on this instance, so a
     * watched video takes the place of the interstitial for that screen.
     */
    public void showInterstitialIfNeeded(final Activity activity, final String calledFrom) {
        Log.d("RewardADs", "showInterstitialIfNeeded is " + calledFrom + " ; " + rewarded);
        if(!rewarded) {
            AdsSingletonClass.showAD(activity, calledFrom);
        }
    }
}
