/*
 * Keeps one rewarded-ad object per placement key in static fields, and routes load, reset,
 * show-event and show calls to the right one by switching on the key string. initializeAd skips
 * loading when today's bonus for the key is already earned. Otherwise it loads after a short delay
 * on the main thread. showAD applies the same daily bonus rule, then either plays the rewarded
 * video held for the key or hands the key to AdsSingletonClass.showAD. The fields are global state
 * shared by every caller, and each load for a key replaces whatever object that key held before;
 * the translation variants load and show without the bonus check.
 */
package com.SyleNex.admobs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.SyleNex.common.CAUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RewardAdsSingletonClass {

    /**
     * One slot per placement key. Each holds the object made by createAdObject for that key. A
     * slot is null before its first load, after resetAllAdObjcets for its key, or after a one-shot
     * show clears it.
     */
    public static CARewardAdsUtility cuttingChai;
    public static CARewardAdsUtility lesson;
    public static CARewardAdsUtility unlimitedPractice;
    public static CARewardAdsUtility jumbleBee;
    public static CARewardAdsUtility fastReading;
    /**
     * Holds the ad for key interstitial_chat_exit_high, so searches by that key string, not by
     * this field name, find where it is loaded and shown.
     */
    public static CARewardAdsUtility helpline;
    /**
     * Key interstitial_conversation_exit_2. Both show methods set this to null after each show
     * attempt, so it must be loaded again before it can be shown again.
     */
    public static CARewardAdsUtility conversationGame;
    public static CARewardAdsUtility article;
    public static CARewardAdsUtility buyTicketAds;
    public static CARewardAdsUtility lesson_coinsmultiplierAd;
    public static CARewardAdsUtility multiplayer_gameAd;
    public static CARewardAdsUtility multiplayer_spell_gameAd;
    public static CARewardAdsUtility translation_lifelineAd;
    public static CARewardAdsUtility Correction_lifelineAd;
    public static CARewardAdsUtility helplineDayZero;
    public static CARewardAdsUtility helplineWeekZero;
    public static CARewardAdsUtility otherDayZero;
    public static CARewardAdsUtility otherWeekZero;
    /**
     * Lesson slots keyed day0_unit_lesson and week0_unit_lesson; the day-zero one is shown by
     * playActualAdVideo in showTranslationAD but by showRewardedVideo in showAD.
     */
    public static CARewardAdsUtility rlessonDayZero;
    public static CARewardAdsUtility rlessonWeekZero;
    /**
     * Key interstitial_inlessontestout_exit. Like conversationGame, it is cleared after every show
     * attempt, whether or not an object was there to show.
     */
    public static CARewardAdsUtility testout;
    public static CARewardAdsUtility jumblebee_coinsmultiplierAd;
    public static CARewardAdsUtility sangria_coinsmultiplierAd;
    public static CARewardAdsUtility newsArticle;


    /**
     * CAPlacementID becomes the switch key in loadAdByKey, so it must match a case string exactly,
     * including case (Correction_lifeline has a capital C while the other keys are lower case).
     */
    public static void loadAd(Activity activity, String CAPlacementID, final String AdMobID, String punish) {
        loadAdByKey(activity, CAPlacementID, AdMobID, punish);


    }

    /**
     * Replaces the slot for key with a newly built object whose load has been started. A key with
     * no case changes nothing. A null key throws NullPointerException, because switching on a null
     * String does.
     */
    public static void loadAdByKey(Activity activity, String key, String AdMobID, String punish) {

        Log.d("MultiplayerDoubler", "Reward ads getAdObj " + key);

        // Each case passes its own literal key on, which equals key since the case matched, and
        // assigns the returned object to its matching slot.
        switch (key) {
            case "interstitial_chat_exit_high":
                helpline = createAdObject(activity, helpline, "interstitial_chat_exit_high", AdMobID, punish);
                break;
            //Buy ticket:
            case "buy_ticket_ad":
                buyTicketAds = createAdObject(activity, buyTicketAds, "buy_ticket_ad", AdMobID, punish);
                break;
            case "translation_lifeline":
                translation_lifelineAd = createAdObject(activity, translation_lifelineAd, "translation_lifeline", AdMobID, punish);
                break;
            case "Correction_lifeline":
                Correction_lifelineAd = createAdObject(activity, Correction_lifelineAd, "Correction_lifeline", AdMobID, punish);
                break;
            //Helpline
            case "day0_unit_helpline":
                helplineDayZero = createAdObject(activity, helplineDayZero, "day0_unit_helpline", AdMobID, punish);
                break;
            case "week0_unit_helpline":
                helplineWeekZero = createAdObject(activity, helplineWeekZero, "week0_unit_helpline", AdMobID, punish);
                break;
            //Other
            case "day0_unit_other":
                otherDayZero = createAdObject(activity, otherDayZero, "day0_unit_other", AdMobID, punish);
                break;
            case "week0_unit_other":
                otherWeekZero = createAdObject(activity, otherWeekZero, "week0_unit_other", AdMobID, punish);
                break;
            //Lesson
            case "day0_unit_lesson":
                rlessonDayZero = createAdObject(activity, rlessonDayZero, "day0_unit_lesson", AdMobID, punish);
                break;
            case "week0_unit_lesson":
                rlessonWeekZero = createAdObject(activity, rlessonWeekZero, "week0_unit_lesson", AdMobID, punish);
                break;
            case "interstitial_lesson_exit":
                lesson = createAdObject(activity, lesson, "interstitial_lesson_exit", AdMobID, punish);
                break;
            case "interstitial_inlessontestout_exit":
                testout = createAdObject(activity, testout, "interstitial_inlessontestout_exit", AdMobID, punish);
                break;
            case "lesson_coinsmultiplier":
                lesson_coinsmultiplierAd = createAdObject(activity, lesson_coinsmultiplierAd, "lesson_coinsmultiplier", AdMobID, punish);
                break;
            case "interstitial_unlimited_practice_key":
                unlimitedPractice = createAdObject(activity, unlimitedPractice, "interstitial_unlimited_practice_key", AdMobID, punish);
                break;
            case "interstitial_jumblebee_exit":
                jumbleBee = createAdObject(activity, jumbleBee, "interstitial_jumblebee_exit", AdMobID, punish);
                break;
            case "jumblebee_coinsmultiplier":
                jumblebee_coinsmultiplierAd = createAdObject(activity, jumblebee_coinsmultiplierAd, "jumblebee_coinsmultiplier", AdMobID, punish);
                break;

            case "interstitial_conversation_exit_2":
                conversationGame = createAdObject(activity, conversationGame, "interstitial_conversation_exit_2", AdMobID, punish);
                break;
            case "interstitial_cuttingchai_exit":
                cuttingChai = createAdObject(activity, cuttingChai, "interstitial_cuttingchai_exit", AdMobID, punish);
                break;
            case "interstitial_article_exit":
                article = createAdObject(activity, article, "interstitial_article_exit", AdMobID, punish);
                break;
            case "interstitial_news_article_exit":
                newsArticle = createAdObject(activity, newsArticle, "interstitial_news_article_exit", AdMobID, punish);
                break;
            case "interstitial_fast_reading_exit":
                fastReading = createAdObject(activity, fastReading, "interstitial_fast_reading_exit", AdMobID, punish);
                break;
            case "sangria_coinsmultiplier":
                sangria_coinsmultiplierAd = createAdObject(activity, sangria_coinsmultiplierAd, "sangria_coinsmultiplier", AdMobID, punish);
                break;
            case "multiplayer_challenge":
                multiplayer_gameAd = createAdObject(activity, multiplayer_gameAd, "multiplayer_challenge", AdMobID, punish);
                break;
            case "multiplayer_challenge_spell":
                multiplayer_spell_gameAd = createAdObject(activity, multiplayer_spell_gameAd, "multiplayer_challenge_spell", AdMobID, punish);
                break;


        }


    }

    /**
     * Clears the slot for key, builds a new CARewardAdsUtility with the same activity, key, ad
     * unit id and punish value, and calls loadNewRewardedAd on it. It returns the object right
     * after that call; loadAdByKey does the actual store into the field.
     */
    public static CARewardAdsUtility createAdObject(Activity context, CARewardAdsUtility lessonAd, String key, String adMobID, String punish) {
        // Nulling first means that if the constructor or load call throws, a covered key's slot is
        // left empty rather than holding the previous object. Keys without a reset case keep the
        // old object until loadAdByKey assigns the new one.
        resetAllAdObjcets(key);
        Log.d("MultiplayerDoubler", "sa10 " + key);
        CARewardAdsUtility adObj = new CARewardAdsUtility(context, key, adMobID, punish);
        Log.d("MultiplayerDoubler", key + " adObj is " + adObj);
        adObj.loadNewRewardedAd(context, adMobID, key, punish);
        Log.d("MultiplayerDoubler", "sa11: ");
        Log.d("MultiplayerDoubler", "populateRewardedAdId " + adObj);
        return adObj;
    }


    /**
     * Loads the ad for adKey only when today's bonus for it is not yet earned and ads are enabled.
     * Otherwise it either clears the slot (bonus earned) or leaves it untouched (ads disabled).
     */
    public static void initializeAd(final Activity activity, final String adKey, final String adMobID, final String punish) {

        java.util.Calendar cal = java.util.Calendar.getInstance();
        // Formats today as two-digit day, two-digit month and four-digit year with Locale.US, so
        // digits and separators do not follow the device locale. showAD builds the string the same
        // way, so both ask isAdsBonusEarned about the same day string.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String dateString = dateFormatter.format(cal.getTime());

        // punish is parsed as an int and passed in the slot where showAD passes timeLimit. A
        // non-numeric or null punish throws NumberFormatException here, before anything is cleared
        // or loaded.
        boolean isAdsBonusEarned = CAUtility.isAdsBonusEarned(activity, Integer.valueOf(punish), dateString, adKey);

        // With the bonus already earned, the slot is emptied and no load starts; a showAD on the
        // same day takes its own bonus branch to AdsSingletonClass instead of reading the slot.
        if(isAdsBonusEarned) {
            RewardAdsSingletonClass.resetAllAdObjcets(adKey);
            return;
        }


        // When ads are disabled nothing is posted and the slot keeps whatever object it already
        // held.
        if (CAUtility.isAdEnabled(activity)) {
            Log.d("RewardADs", "initializeAd: " + adKey);
            // The load is posted to the main looper with a 1500 ms delay, so it runs on the main
            // thread even if initializeAd was called from another thread. Until it runs, the slot
            // still holds its previous value, so a showAD inside that window sees the old object
            // or null.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    RewardAdsSingletonClass.loadAd(activity, adKey, adMobID, punish);
                }
            }, 1500);
        }
    }

    /**
     * Loads at once, on the calling thread, with neither the daily bonus check nor the ads-enabled
     * check that initializeAd performs.
     */
    public static void initializeTranslationAd(final Activity activity, final String adKey, final String adMobID, final String punish) {
        RewardAdsSingletonClass.loadAdByKey(activity, adKey, adMobID, punish);
    }

    /**
     * Sets the slot for mKey to null; an unknown key does nothing. It covers eighteen of the
     * twenty-four keys loadAdByKey handles. The keys interstitial_inlessontestout_exit,
     * interstitial_unlimited_practice_key, interstitial_conversation_exit_2,
     * interstitial_article_exit, interstitial_news_article_exit and interstitial_fast_reading_exit
     * fall through untouched.
     */
    public static void resetAllAdObjcets(String mKey) {

        Log.d("RewardADs", "resetAllAdObjcets " + mKey);
        switch (mKey) {
            case "interstitial_chat_exit_high":
                helpline = null;
                break;
            //Buy ticket:
            case "buy_ticket_ad":
                buyTicketAds = null;
                break;
            case "translation_lifeline":
                translation_lifelineAd = null;
                break;
            case "Correction_lifeline":
                Correction_lifelineAd = null;
                break;
            //Helpline
            case "day0_unit_helpline":
                helplineDayZero = null;
                break;
            case "week0_unit_helpline":
                helplineWeekZero = null;
                break;
            //Other
            case "day0_unit_other":
                otherDayZero = null;
                break;
            case "week0_unit_other":
                otherWeekZero = null;
                break;
            //Lesson
            case "day0_unit_lesson":
                Log.d("RewardADs", " esson resetAllAdObjcets " + mKey);
                rlessonDayZero = null;
                break;
            case "week0_unit_lesson":
                rlessonWeekZero = null;
                break;
            case "lesson_coinsmultiplier":
                lesson_coinsmultiplierAd = null;
                break;
            case "interstitial_lesson_exit":
                lesson = null;
                break;
            case "interstitial_jumblebee_exit":
                jumbleBee = null;
                break;
            case "jumblebee_coinsmultiplier":
                jumblebee_coinsmultiplierAd = null;
                break;

            case "interstitial_cuttingchai_exit":
                cuttingChai = null;
                break;
            case "sangria_coinsmultiplier":
                sangria_coinsmultiplierAd = null;
                break;
            case "multiplayer_challenge":
                multiplayer_gameAd = null;
                break;
            case "multiplayer_challenge_spell":
                multiplayer_spell_gameAd = null;
                break;

        }
    }

    /**
     * Forwards the to-be-shown event to the object in the slot for CAPlacementID, passing punish
     * along. An empty slot or a key with no case is skipped with no error. The chat-exit and
     * helpline keys, testout, and the conversation, unlimited-practice, article and fast-reading
     * keys have no case here.
     */
    public static void sendToBeShownEvent(String CAPlacementID, String punish) {
        switch (CAPlacementID) {
            //Buy ticket:
            case "buy_ticket_ad":
                if(buyTicketAds!=null)
                buyTicketAds.sendToBeShownEvent(punish);
                break;
            case "translation_lifeline":
                if(translation_lifelineAd!=null)
                translation_lifelineAd.sendToBeShownEvent(punish);
                break;

            case "Correction_lifeline":
                if(Correction_lifelineAd!=null)
                Correction_lifelineAd.sendToBeShownEvent(punish);
                break;

            //Other
            case "day0_unit_other":
                if(otherDayZero!=null)
                otherDayZero.sendToBeShownEvent(punish);
                break;
            case "week0_unit_other":
                if(otherWeekZero!=null)
                otherWeekZero.sendToBeShownEvent(punish);
                break;
            //Lesson
            case "day0_unit_lesson":
                if(rlessonDayZero!=null)
                rlessonDayZero.sendToBeShownEvent(punish);
                break;
            case "week0_unit_lesson":
                if(rlessonWeekZero!=null)
                rlessonWeekZero.sendToBeShownEvent(punish);
                break;
            case "lesson_coinsmultiplier":
                if(lesson_coinsmultiplierAd!=null)
                lesson_coinsmultiplierAd.sendToBeShownEvent(punish);
                break;
            case "interstitial_lesson_exit":
                if(lesson!=null)
                lesson.sendToBeShownEvent(punish);
                break;

            case "interstitial_jumblebee_exit":
                if(jumbleBee!=null)
                jumbleBee.sendToBeShownEvent(punish);
                break;
            case "jumblebee_coinsmultiplier":
                if(jumblebee_coinsmultiplierAd!=null)
                jumblebee_coinsmultiplierAd.sendToBeShownEvent(punish);
                break;

            case "interstitial_cuttingchai_exit":
                if(cuttingChai!=null)
                cuttingChai.sendToBeShownEvent(punish);
                break;
            case "sangria_coinsmultiplier":
                if(sangria_coinsmultiplierAd!=null)
                sangria_coinsmultiplierAd.sendToBeShownEvent(punish);
                break;
            case "multiplayer_challenge":
                if(multiplayer_gameAd!=null)
                multiplayer_gameAd.sendToBeShownEvent(punish);
                break;
            case "multiplayer_challenge_spell":
                if(multiplayer_spell_gameAd!=null)
                multiplayer_spell_gameAd.sendToBeShownEvent(punish);
                break;

        }
    }

    /**
     * Shows the ad for key, falling back to AdsSingletonClass.showAD when today's bonus is already
     * earned or, for some keys, when the slot is empty. timeLimit fills the isAdsBonusEarned
     * argument that initializeAd fills from punish. The load-time and show-time bonus checks agree
     * only when callers pass matching numbers for the two.
     */
    public static void showAD(Activity activity, String key, int timeLimit, int amount, String punish) {

        java.util.Calendar cal = java.util.Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String dateString = dateFormatter.format(cal.getTime());

        // Same date string as initializeAd, so a bonus earned earlier today is seen here and the
        // rewarded path is skipped.
        boolean isAdsBonusEarned = CAUtility.isAdsBonusEarned(activity, timeLimit, dateString,key);

        // Bonus already earned today: show the regular ad for this key instead
        if(isAdsBonusEarned){
            AdsSingletonClass.showAD(activity, key);
            return;
        }


        Log.d("RewardADs", "showAd: " + key);
        // The cases follow two patterns. For chat exit, the day0 and week0 helpline, other and
        // lesson keys, lesson exit, jumblebee exit and cutting chai, an empty slot falls back to
        // AdsSingletonClass.showAD; for example, day0_unit_other not yet loaded ends in
        // AdsSingletonClass.showAD(activity, "day0_unit_other"). For buy ticket, both lifelines,
        // the coin-multiplier keys, testout, conversation and both multiplayer keys, an empty slot
        // shows nothing.
        switch (key) {
            case "interstitial_chat_exit_high":
                if (helpline != null) {
                    helpline.showRewardedVideo("interstitial_chat_exit_high", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "interstitial_chat_exit_high");
                }
                break;
            //Buy ticket:
            case "buy_ticket_ad":
                // No fallback here: if the buy-ticket ad was never loaded or was cleared, the call
                // returns without showing anything.
                if (buyTicketAds != null) {
                    buyTicketAds.showRewardedVideo("buy_ticket_ad", timeLimit, amount, punish);

                }
                break;
            case "translation_lifeline":
                if (translation_lifelineAd != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    translation_lifelineAd.showRewardedVideo("translation_lifeline", timeLimit, amount, punish);
                }
                break;

            case "Correction_lifeline":
                if (Correction_lifelineAd != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    Correction_lifelineAd.showRewardedVideo("Correction_lifeline", timeLimit, amount, punish);
                }
                break;



            //Helpline
            case "day0_unit_helpline":
                if (helplineDayZero != null) {
                    helplineDayZero.showRewardedVideo("day0_unit_helpline", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "day0_unit_helpline");
                }
                break;
            case "week0_unit_helpline":
                if (helplineWeekZero != null) {
                    helplineWeekZero.showRewardedVideo("week0_unit_helpline", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "week0_unit_helpline");
                }
                break;
            //Other
            case "day0_unit_other":
                if (otherDayZero != null) {
                    Log.d("RewardADs", "Case no null");
                    otherDayZero.showRewardedVideo("day0_unit_other", timeLimit, amount, punish);
                } else {
                    Log.d("RewardADs", "Case is null");
                    AdsSingletonClass.showAD(activity, "day0_unit_other");
                }
                break;
            case "week0_unit_other":
                if (otherWeekZero != null) {
                    otherWeekZero.showRewardedVideo("week0_unit_other", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "week0_unit_other");
                }
                break;
            //Lesson
            case "day0_unit_lesson":
                if (rlessonDayZero != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    rlessonDayZero.showRewardedVideo("day0_unit_lesson", timeLimit, amount, punish);
                } else {
                    Log.d("RewardADs", "ShowAds ielse ");
                    AdsSingletonClass.showAD(activity, "day0_unit_lesson");
                }
                break;
            case "week0_unit_lesson":
                if (rlessonWeekZero != null) {
                    rlessonWeekZero.showRewardedVideo("week0_unit_lesson", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "week0_unit_lesson");
                }
                break;
            case "lesson_coinsmultiplier":
                if (lesson_coinsmultiplierAd != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    lesson_coinsmultiplierAd.showRewardedVideo("lesson_coinsmultiplier", timeLimit, amount, punish);
                }
                break;
            case "interstitial_lesson_exit":
                if (lesson != null) {
                    lesson.showRewardedVideo("interstitial_lesson_exit", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "interstitial_lesson_exit");
                }
                break;
            case "interstitial_inlessontestout_exit":
                if (testout != null) {
                    testout.showRewardedVideo("interstitial_inlessontestout_exit", timeLimit, amount, punish);
                }
                // Cleared whether or not a video was started, so each show attempt uses up the
                // loaded object and the next one needs another loadAdByKey for this key.
                testout = null;
                break;
            case "interstitial_jumblebee_exit":
                if (jumbleBee != null) {
                    jumbleBee.showRewardedVideo("interstitial_jumblebee_exit", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "interstitial_jumblebee_exit");
                }
                break;
            case "jumblebee_coinsmultiplier":
                if (jumblebee_coinsmultiplierAd != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    jumblebee_coinsmultiplierAd.showRewardedVideo("jumblebee_coinsmultiplier", timeLimit, amount, punish);
                }
                break;

            case "interstitial_conversation_exit_2":
                if (conversationGame != null) {
                    conversationGame.showRewardedVideo("interstitial_conversation_exit_2", timeLimit, amount, punish);
                }
                // Same one-shot rule as testout: the slot is emptied after every attempt.
                conversationGame = null;
                break;
            case "interstitial_cuttingchai_exit":
                if (cuttingChai != null) {
                    cuttingChai.showRewardedVideo("interstitial_cuttingchai_exit", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "interstitial_cuttingchai_exit");
                }
                break;
            case "sangria_coinsmultiplier":
                if (sangria_coinsmultiplierAd != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    sangria_coinsmultiplierAd.showRewardedVideo("sangria_coinsmultiplier", timeLimit, amount, punish);
                }
                break;
            case "multiplayer_challenge":
                if (multiplayer_gameAd != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    multiplayer_gameAd.showRewardedVideo("multiplayer_challenge", timeLimit, amount, punish);
                }
                break;
            case "multiplayer_challenge_spell":
                if (multiplayer_spell_gameAd != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    multiplayer_spell_gameAd.showRewardedVideo("multiplayer_challenge_spell", timeLimit, amount, punish);
                }
                break;

            // Keys loaded by loadAdByKey but missing from this switch end here with nothing shown:
            // interstitial_unlimited_practice_key, interstitial_article_exit,
            // interstitial_news_article_exit and interstitial_fast_reading_exit. The same holds
            // for any unknown key.
            default:
                break;
        }
    }


    /**
     * Runs the same switch as showAD but without the daily bonus check, so a loaded object is used
     * even when today's bonus is already earned. Nine keys call playActualAdVideo with only punish
     * instead of showRewardedVideo: buy ticket, both lifelines, day0_unit_lesson, the three
     * coin-multiplier keys and both multiplayer keys. timeLimit and amount are ignored for those.
     */
    public static void showTranslationAD(Activity activity, String key, int timeLimit, int amount, String punish) {
        Log.d("DoubleUNITYDIKKAT", "showAd: " + key);
        switch (key) {
            case "interstitial_chat_exit_high":
                if (helpline != null) {
                    helpline.showRewardedVideo("interstitial_chat_exit_high", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "interstitial_chat_exit_high");
                }
                break;
            //Buy ticket:
            case "buy_ticket_ad":
                if (buyTicketAds != null) {
                    // playActualAdVideo gets only punish, so for this key the key, timeLimit and
                    // amount arguments have no effect.
                    buyTicketAds.playActualAdVideo(punish);
                }
                break;
            case "translation_lifeline":
                if (translation_lifelineAd != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    translation_lifelineAd.playActualAdVideo(punish);
                }
                break;

            case "Correction_lifeline":
                if (Correction_lifelineAd != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    Correction_lifelineAd.playActualAdVideo(punish);
                }
                break;

            //Helpline
            case "day0_unit_helpline":
                if (helplineDayZero != null) {
                    helplineDayZero.showRewardedVideo("day0_unit_helpline", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "day0_unit_helpline");
                }
                break;
            case "week0_unit_helpline":
                if (helplineWeekZero != null) {
                    helplineWeekZero.showRewardedVideo("week0_unit_helpline", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "week0_unit_helpline");
                }
                break;
            //Other
            case "day0_unit_other":
                if (otherDayZero != null) {
                    Log.d("RewardADs", "Case no null");
                    otherDayZero.showRewardedVideo("day0_unit_other", timeLimit, amount, punish);
                } else {
                    Log.d("RewardADs", "Case is null");
                    AdsSingletonClass.showAD(activity, "day0_unit_other");
                }
                break;
            case "week0_unit_other":
                if (otherWeekZero != null) {
                    otherWeekZero.showRewardedVideo("week0_unit_other", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "week0_unit_other");
                }
                break;
            //Lesson
            case "day0_unit_lesson":
                if (rlessonDayZero != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    // day0_unit_lesson is the only day/week key that goes to playActualAdVideo
                    // here. week0_unit_lesson and the helpline and other day/week keys still use
                    // showRewardedVideo with timeLimit and amount.
                    rlessonDayZero.playActualAdVideo(punish);
                } else {
                    Log.d("RewardADs", "ShowAds ielse ");
                    AdsSingletonClass.showAD(activity, "day0_unit_lesson");
                }
                break;
            case "week0_unit_lesson":
                if (rlessonWeekZero != null) {
                    rlessonWeekZero.showRewardedVideo("week0_unit_lesson", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "week0_unit_lesson");
                }
                break;
            case "lesson_coinsmultiplier":
                if (lesson_coinsmultiplierAd != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    lesson_coinsmultiplierAd.playActualAdVideo( punish);

                }
                break;
            case "interstitial_lesson_exit":
                if (lesson != null) {
                    lesson.showRewardedVideo("interstitial_lesson_exit", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "interstitial_lesson_exit");
                }
                break;
            case "interstitial_inlessontestout_exit":
                if (testout != null) {
                    testout.showRewardedVideo("interstitial_inlessontestout_exit", timeLimit, amount, punish);
                }
                // Cleared after the attempt exactly as in showAD, so both show paths use up the
                // testout object the same way.
                testout = null;
                break;

            case "interstitial_jumblebee_exit":
                if (jumbleBee != null) {
                    jumbleBee.showRewardedVideo("interstitial_jumblebee_exit", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "interstitial_jumblebee_exit");
                }
                break;

            case "jumblebee_coinsmultiplier":
                if (jumblebee_coinsmultiplierAd != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    jumblebee_coinsmultiplierAd.playActualAdVideo( punish);

                }
                break;

            case "interstitial_conversation_exit_2":
                if (conversationGame != null) {
                    conversationGame.showRewardedVideo("interstitial_conversation_exit_2", timeLimit, amount, punish);
                }
                // Emptied after each attempt as in showAD; a later show of this key needs a new
                // load first.
                conversationGame = null;
                break;
            case "interstitial_cuttingchai_exit":
                if (cuttingChai != null) {
                    cuttingChai.showRewardedVideo("interstitial_cuttingchai_exit", timeLimit, amount, punish);
                } else {
                    AdsSingletonClass.showAD(activity, "interstitial_cuttingchai_exit");
                }
                break;
            case "sangria_coinsmultiplier":
                if (sangria_coinsmultiplierAd != null) {
                    Log.d("RewardADs", "ShowAds if ");
                    sangria_coinsmultiplierAd.playActualAdVideo( punish);

                }
                break;
            // Both multiplayer keys only log when their slot is empty and show no fallback ad,
            // unlike the day/week keys.
            case "multiplayer_challenge":
                if (multiplayer_gameAd != null) {
                    Log.d("MultiplayerDoubler", "multiplayer challenge ShowAds if ");
                    multiplayer_gameAd.playActualAdVideo( punish);
                } else {
                    Log.d("MultiplayerDoubler", "ELllslkde ");
                }
                break;
            case "multiplayer_challenge_spell":
                if (multiplayer_spell_gameAd != null) {
                    Log.d("MultiplayerDoubler", "Speell is null ");
                    multiplayer_spell_gameAd.playActualAdVideo( punish);
                } else {
                    Log.d("MultiplayerDoubler", "Not null ");
                }
                break;
            // As in showAD, the unlimited-practice, article, news-article and fast-reading keys
            // and any unknown key reach this branch and nothing is shown.
            default:
                break;
        }
    }
}
