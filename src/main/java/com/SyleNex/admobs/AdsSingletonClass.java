/*
 * Keeps one static CAAdUtility slot per known ad key, loads an interstitial into a slot, and later
 * shows and empties it. initializeAd resets wrapperUtility's statics, schedules the interstitial
 * load 1500 ms later on the main thread, and at once starts Facebook native ad loading when ads
 * and the preference allow it. showAD prefers a loaded Facebook native ad and opens
 * FacebookNativeAdsActivity for it, unless the frequency check blocks it, in which case it only
 * logs analytics. Otherwise it shows and clears the slot named by screenName, so that name must
 * equal the key used when loading. Unknown keys are ignored by both switches.
 */
package com.SyleNex.admobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.tasks.testout.wrapperUtility;

import java.util.HashMap;

public class AdsSingletonClass {

    /**
     * All state is static, so instances carry nothing.
     */
    public AdsSingletonClass() {

    }

    /**
     * Each slot is filled by loadAdByKey for one key and set back to null by showAD for the same
     * key.
     */
    public static CAAdUtility lessonDayZero;
    public static CAAdUtility helplineDayZero;
    public static CAAdUtility otherDayZero;
    public static CAAdUtility lessonWeekZero;
    public static CAAdUtility helplineWeekZero;
    public static CAAdUtility otherWeekZero;
    public static CAAdUtility unlimitedPractice;
    public static CAAdUtility testout;
    public static CAAdUtility article;
    public static CAAdUtility lesson;
    public static CAAdUtility helpline;
    public static CAAdUtility i_multiplayer_gameAd;
    public static CAAdUtility i_multiplayer_spell_gameAd;
    public static CAAdUtility i_translation_lifelineAd;
    public static CAAdUtility fastReading;
    public static CAAdUtility newsArticle;
    public static CAAdUtility jumbleBee;
    public static CAAdUtility conversationGame;
    public static CAAdUtility cuttingChai;



    /**
     * Returns at once; the interstitial is created later by the posted Runnable, while native ad
     * loading starts synchronously below.
     */
    public static void initializeAd(Activity activity, String adKey, String interstitialAdId, String screenName) {
        Log.d("InterStitialCap", "1: " + adKey);

        wrapperUtility.resetstaticVariables();

        // Load the interstitial after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread about 1500 ms after initializeAd returns, so the
                // native-ad request below is issued first.
                loadAd(activity, adKey, interstitialAdId, screenName);
            }
        }, 1500);


        // The preference defaults to true, so a missing setting counts as enabled.
        if (CAUtility.isAdEnabled(activity) && Preferences.get(activity, "IS_FACEBOOK_AD_ENABLED", true)) {
            FaceBookNativeAd.loadNativeAds(activity, adKey, interstitialAdId);
        }

    }

    /**
     * Plain pass-through to loadAdByKey with the same arguments.
     */
    public static void loadAd(Activity activity, String adKey, String interstitialAdId, String screenName)
    {
        loadAdByKey(activity, adKey, interstitialAdId, screenName);
    }
    /**
     * An unknown key falls to the default branch and loads nothing; a null key throws
     * NullPointerException, as any switch on a null String does.
     */
    public static void loadAdByKey(Activity activity, String adKeyDC, String interstitialAdId, String screenName){
        Log.d("InterStitialCap", "getAdObj : " + adKeyDC);
        switch (adKeyDC) {
            case "day0_unit_lesson":
                // Each case replaces its slot with a fresh ad, so an ad already loaded there is
                // dropped without being shown.
                lessonDayZero =  createAndLoadAd(activity,lessonDayZero, adKeyDC, interstitialAdId, screenName);
                break;
            case "day0_unit_helpline":
                helplineDayZero =  createAndLoadAd(activity,helplineDayZero, adKeyDC, interstitialAdId, screenName);
                break;
            case "day0_unit_other":
                otherDayZero =  createAndLoadAd(activity,otherDayZero, adKeyDC, interstitialAdId, screenName);
                Log.d("Singleton", "day0_unit_other pop is " + otherWeekZero);
                break;

            case "week0_unit_lesson":
                lessonWeekZero =  createAndLoadAd(activity,lessonWeekZero, adKeyDC, interstitialAdId, screenName);
                break;
            case "week0_unit_helpline":
                helplineWeekZero =  createAndLoadAd(activity,helplineWeekZero, adKeyDC, interstitialAdId, screenName);
                break;
            case "week0_unit_other":
                otherWeekZero =  createAndLoadAd(activity,otherWeekZero, adKeyDC, interstitialAdId, screenName);
                break;
            case "interstitial_unlimited_practice_key":
                unlimitedPractice =  createAndLoadAd(activity,unlimitedPractice, adKeyDC, interstitialAdId, screenName);
                break;
            case "interstitial_inlessontestout_exit":
                testout =  createAndLoadAd(activity,testout, adKeyDC, interstitialAdId, screenName);
                break;
            case "interstitial_article_exit":
                article =  createAndLoadAd(activity,article, adKeyDC, interstitialAdId, screenName);
                break;
            case "interstitial_lesson_exit":
                lesson =  createAndLoadAd(activity,lesson, adKeyDC, interstitialAdId, screenName);
                break;
            case "interstitial_chat_exit_high":
                helpline =  createAndLoadAd(activity,helpline, adKeyDC, interstitialAdId, screenName);
                break;
            case "multiplayer_challenge":
                i_multiplayer_gameAd =  createAndLoadAd(activity,i_multiplayer_gameAd, adKeyDC, interstitialAdId, screenName);
                break;
            case "multiplayer_challenge_spell":
                i_multiplayer_spell_gameAd =  createAndLoadAd(activity,i_multiplayer_spell_gameAd, adKeyDC, interstitialAdId, screenName);
                break;
            case "translation_lifeline":
                i_translation_lifelineAd =  createAndLoadAd(activity,i_translation_lifelineAd, adKeyDC, interstitialAdId, screenName);
                break;
            case "interstitial_fast_reading_exit":
                fastReading =  createAndLoadAd(activity,fastReading, adKeyDC, interstitialAdId, screenName);
                break;
            case "interstitial_news_article_exit":
                newsArticle =  createAndLoadAd(activity,newsArticle, adKeyDC, interstitialAdId, screenName);
                break;
            case "interstitial_jumblebee_exit":
                jumbleBee =  createAndLoadAd(activity,jumbleBee, adKeyDC, interstitialAdId, screenName);
                break;
            case "interstitial_conversation_exit_2":
                conversationGame =  createAndLoadAd(activity,conversationGame, adKeyDC, interstitialAdId, screenName);
                break;
            case "interstitial_cuttingchai_exit":
                cuttingChai =  createAndLoadAd(activity,cuttingChai, adKeyDC, interstitialAdId, screenName);
                break;
            default:
                break;
        }
    }

    /**
     * The incoming ad is never read; Java passes the reference by value, so callers must store the
     * returned object, as every case above does.
     */
    public static CAAdUtility createAndLoadAd(Activity activity, CAAdUtility ad, String adKey, String interstitialAdId, String screenName)

    {
        Log.d("InterStitialCap", "10");

        ad = new CAAdUtility(activity, adKey, interstitialAdId, screenName);
        ad.loadNewInterstitial();

        Log.d("InterStitialCap", "11: " +ad);
        return ad;
    }


    /**
     * Unlike initializeAd, loads immediately, with no delay, no wrapperUtility reset and no native
     * ad request.
     */
    public static void initializeTranslationAd(Activity activity, String adKey, String interstitialAdId, String screenName) {

        loadAdByKey(activity, adKey, interstitialAdId, screenName);

    }



    /**
     * The native ad path wins whenever it is available; the interstitial slots are used only when
     * it is not, or when that check throws.
     */
    public static void showAD(Context context, String screenName) {


        Log.d("InterStitialDG", "Inside showAd adUti dcr : " + screenName);


        try {
            // All four conditions must hold; an exception anywhere in this block is caught below
            // and falls through to the interstitial switch.
            if (CAUtility.isAdEnabled(context) && FaceBookNativeAd.isAdLoaded && FaceBookNativeAd.nativeAd != null &&  Preferences.get(context, "IS_FACEBOOK_AD_ENABLED", true) ) {

                Log.d("InterStitialDG", "FB Ad SHow");

                /*
                 * Before starting the activity. check the current ad on the basic of frequency
                 */
                if (!CAAdUtility.shouldShowInterstitialAdBasedOnFrequency(context)) {
                    Log.d("InterStitialDG", "Frequency condition ");
                    //Dont show ad if the frequency condition fail

                    try {
                        // The same screen name is reported twice, to the analytics tracker as a
                        // category/action/label event and to the app's own event log with these
                        // params.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("screenName", screenName);
                        params.put("ad_id", "FACEBOOK_NATIVE_PLACEMENT_ID");
                        params.put("source", "facebookNative");
                        CAAnalyticsUtility.sendEvent("advertisements", "AdNotShownDueFrequency", screenName + ":FACEBOOK_NATIVE_PLACEMENT_ID");
                        CAUtility.event(context, "AdNotShownDueFrequency", params);
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }

                    // Returns without touching any interstitial slot, so the slot for this key
                    // stays loaded for a later call.
                    return;
                }

                Intent intent = new Intent(context, FacebookNativeAdsActivity.class);
                intent.putExtra("screenName", screenName);
                // NEW_TASK is needed because context may not be an Activity, and starting an
                // activity from a non-activity context requires it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Also skips the interstitial switch, leaving that slot as it was.
                return;
            }
        } catch (Exception e) {
            // Falling through means a failed native-ad attempt still tries the interstitial.
            Log.d("InterStitialDG", "CATCHC 1");
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }


        // Matches the screen name against the same strings loadAdByKey uses as ad keys.
        switch (screenName) {
            case "day0_unit_lesson":
                if (lessonDayZero != null) {
                    lessonDayZero.showAd();
                }

                // The slot is cleared whether or not an ad was shown, so each loaded ad is shown
                // at most once and the next show needs a new load; every case below follows the
                // same pattern.
                lessonDayZero = null;
                break;

            case "day0_unit_helpline":
                if (helplineDayZero != null) {
                    helplineDayZero.showAd();
                }
                helplineDayZero = null;
                break;
            case "day0_unit_other":
                Log.d("Singleton", "day0_unit_other is " + otherDayZero);
                if (otherDayZero != null) {
                    otherDayZero.showAd();
                }
                otherDayZero = null;
                break;

            case "week0_unit_lesson":
                if (lessonWeekZero != null) {
                    lessonWeekZero.showAd();
                }
                lessonWeekZero = null;
                break;


            case "week0_unit_helpline":
                if (helplineWeekZero != null) {
                    helplineWeekZero.showAd();
                }
                helplineWeekZero = null;
                break;

            case "week0_unit_other":
                if (otherWeekZero != null) {
                    otherWeekZero.showAd();
                }
                otherWeekZero = null;
                break;

            case "interstitial_unlimited_practice_key":
                if (unlimitedPractice != null) {
                    unlimitedPractice.showAd();
                }
                unlimitedPractice = null;
                break;
            case "interstitial_inlessontestout_exit":
                if (testout != null) {
                    testout.showAd();
                }
                testout = null;
                break;

            case "interstitial_article_exit":
                if (article != null) {
                    article.showAd();
                }
                article = null;
                break;

            case "interstitial_lesson_exit":
                if (lesson != null) {
                    lesson.showAd();
                }
                lesson = null;
                break;

            case "interstitial_chat_exit_high":
                if (helpline != null) {
                    helpline.showAd();
                }
                helpline = null;
                break;
            case "multiplayer_challenge":
                if (i_multiplayer_gameAd != null) {
                    i_multiplayer_gameAd.showAd();
                }
                i_multiplayer_gameAd = null;
                break;
            case "multiplayer_challenge_spell":
                if (i_multiplayer_spell_gameAd != null) {
                    i_multiplayer_spell_gameAd.showAd();
                }
                i_multiplayer_spell_gameAd = null;
                break;
            case "translation_lifeline":
                if (i_translation_lifelineAd != null) {
                    i_translation_lifelineAd.showAd();
                }
                i_translation_lifelineAd = null;
                break;
            case "interstitial_fast_reading_exit":
                if (fastReading != null) {
                    fastReading.showAd();
                }
                fastReading = null;
                break;

            case "interstitial_news_article_exit":
                if (newsArticle != null) {
                    newsArticle.showAd();
                }
                newsArticle = null;
                break;
            case "interstitial_jumblebee_exit":
                if (jumbleBee != null) {
                    jumbleBee.showAd();
                }
                jumbleBee = null;
                break;
            case "interstitial_conversation_exit_2":
                if (conversationGame != null) {
                    conversationGame.showAd();
                }
                conversationGame = null;
                break;
            case "interstitial_cuttingchai_exit":
                if (cuttingChai != null) {
                    cuttingChai.showAd();
                }
                cuttingChai = null;
                break;
            default:
                // An unknown screen name shows nothing and clears no slot.
                break;

        }


    }


}
