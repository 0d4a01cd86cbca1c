/*
 * Sends app analytics to Google Analytics trackers, to Flurry and to the app's own server, and
 * keeps funnel events in the local database. Trackers are built lazily by getTracker and cached in
 * the static trackers map. The sendEvent overloads and sendSignInAnalytics send only to trackers
 * already in that map, so an event sent before any getTracker call reaches Flurry alone. The first
 * tracker that is built also registers a local broadcast receiver, which later sends a sign-in
 * event to every cached tracker. Each server analytics method builds its parameters on a new
 * thread and calls a server action directly when online. When the device is offline or the call
 * fails, it queues the same request through SyncService instead.
 */
package com.SyleNex.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.CAFunnelEvents;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.login.LoginSignupUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class holds no instance state. The shared state is the trackers
 * map and signInReceiver, and both are written only inside getTracker.
 */
public class CAAnalyticsUtility {
    public static final String FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";

    /**
     * Category strings passed as the first argument of sendEvent. Each one becomes the Google
     * Analytics event category and the first half of the Flurry event name "category_action".
     */
    public static final String CATEGORY_TEST_SCREENS = "Test screens";
    public static final String CATEGORY_COURSE_SELECTION = "Course Selection";
    public static final String CATEGORY_ADS = "Ads";
    public static final String CATEGORY_INITIAL_TESTOUT = "InitialTestout";
    public static final String CATEGORY_CHATHEAD = "Chathead";
    public static final String CATEGORY_USER_PROPERTIES = "UserProperties";
    public static final String CATEGORY_USER_PROFILE = "UserProfile";
    public static final String CATEGORY_STUDENT = "Student";
    public static final String CATEGORY_TEACHER = "Teacher";
    public static final String CATEGORY_PREMIUM = "Premium";
    public static final String CATEGORY_PRO = "Pro";
    public static final String CATEGORY_GOLD = "GOLD";
    public static final String CATEGORY_INITIAL_SCREEN = "InitialScreens";
    public static final String CATEGORY_LESSON = "Lesson";
    public static final String CATEGORY_HELPLINE = "HelpLine";
    public static final String CATEGORY_GAMES = "Games";
    public static final String CATEGORY_NOTIFICTAION = "Notification";
    public static final String CATEGORY_ERROR = "Error";
    public static final String CATEGORY_SPECIAL_TAB = "SpecialTab";
    public static final String CATEGORY_SHARED = "Share";
    public static final String CATEGORY_BOOKMARK = "Bookmark";
    public static final String CATEGORY_PRACTICE = "Practice";
    public static final String CATEGORY_TTS = "TTS";
    public static final String CATEGORY_CUSTOM_AVATAR = "CustomAvatar";
    public static final String CATEGORY_SPEAK_N_LEARN = "Speak n Learn";
    public static final String CATEGORY_COINS_XCHANGE = "Coins Exchange";
    public static final String CATEGORY_HOMEWORK = "Homework";
    public static final String CATEGORY_PRO_HOMEWORK = "ProHomework";
    public static final String CATEGORY_GRAMMAR_CORRECTION = "Correction Lifeline";
    public static final String CATEGORY_TRANSLATION = "Translation Lifeline";
    public static final String CATEGORY_SIGNIN_SIGNUP = "Signup Or Signin";
    public static final String CATEGORY_CONVERSATION = "Conversation";
    public static final String CATEGORY_CHAT_WITH_SUPPORT = "ExampleCo Support";
    public static final String CATEGORY_MULTIPLAYER = "Multiplayer Challenge";
    public static final String CATEGORY_TRANSLATION_SLIDE = "Translation Slide";
    public static final String CATEGORY_WEBINAR = "Webinar";
    public static final String CATEGORY_COKE = "CokeCampaign";
    public static final String CATEGORY_ADVERTISEMENT = "advertisements";
    /**
     * Built and registered with LocalBroadcastManager at most once, by the first getTracker call
     * that creates a tracker. The null check there stops a second registration. Nothing in this
     * class unregisters it.
     */
    public static BroadcastReceiver signInReceiver;


    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum GoogleTrackerName {
        /**
         * Each name maps to its own configuration in getTracker. APP_TRACKER is built from a
         * property ID string, GLOBAL_TRACKER from R.xml.global_tracker, and ECOMMERCE_TRACKER from
         * R.xml.ecommerce_tracker.
         */
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }
    /**
     * Filled only by getTracker. A tracker name that has never been requested has no entry, so it
     * receives none of the events sent by the loops below.
     */
    public static HashMap<GoogleTrackerName, Tracker> trackers = new HashMap<GoogleTrackerName, Tracker>();

    // ================================================================= //
    //                         Functions
    // ================================================================= //
    synchronized public static Tracker getTracker(GoogleTrackerName trackerId, Context c) {

        // The first request for a name builds and caches the tracker, and later calls skip
        // straight to the lookup at the end. The method is static synchronized and so locks the
        // class object, which means two threads cannot both build a tracker for the same name.
        if (!trackers.containsKey(trackerId)) {

            // The application context is used for the GoogleAnalytics instance and the receiver
            // registration, so neither keeps a reference to the Activity passed in by
            // sendScreenName(Activity).
            final Context appContext = c.getApplicationContext();
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(appContext);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            Tracker t = null;
            if (trackerId == GoogleTrackerName.APP_TRACKER) {
                t = analytics.newTracker("UA-XXXXXXXX-X");
            } else if (trackerId == GoogleTrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            t.enableAdvertisingIdCollection(true);
            // Picks the user ID. The stored USER_HELLO_CODE preference wins when it is set. While
            // it still holds the default "-1" and the device is online, the MD5 of the UserEarning
            // user ID is used instead. Offline with no stored code, the uid stays "-1".
            String helloCode = Preferences.get(appContext, "USER_HELLO_CODE", "-1");
            if ("-1".equalsIgnoreCase(Preferences.get(appContext, "USER_HELLO_CODE", "-1")) && CAUtility.isConnectedToInternet(appContext)) {
                helloCode = CAUtility.md5(UserEarning.getUserId(CAApplication.getApplication()));
            }

            // Setting "&uid" on the tracker attaches this user ID to every later hit from it.
            // sendSignInAnalytics overwrites the value after a sign-in.
            t.set("&uid", helloCode);
            trackers.put(trackerId, t);

            Log.d("GAANalyticsGD","helloCode is "+helloCode);

            // Only the first tracker that is created installs the receiver. Later trackers share
            // it, because the receiver works on the whole map and not on a single tracker.
            if(null == signInReceiver){
                signInReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        handleUserSignedIn(intent);
                    }
                };
                // This action string must match exactly the one used by whatever broadcasts the
                // sign-in, or onReceive never runs.
                IntentFilter filter = new IntentFilter("ACTION_USER_SINGED_IN");
                LocalBroadcastManager.getInstance(appContext).registerReceiver(signInReceiver, filter);
            }
        }

        // Returns the cached tracker and turns advertising ID collection on again on every call.
        // If that call throws, the catch still returns the same cached entry, so the caller gets
        // the tracker either way.
        try {
            Tracker t = trackers.get(trackerId);
            t.enableAdvertisingIdCollection(true);
            return t;
        }catch (Throwable t){
            return trackers.get(trackerId);

        }
    }

    /**
     * Runs on the thread LocalBroadcastManager delivers on and passes the intent straight to
     * sendSignInAnalytics.
     */
    public static void handleUserSignedIn(Intent intent) {
        sendSignInAnalytics(intent);
    }

    public static void startServiceForAnalyticsEvents(Context context){
            Log.d("CrashesResolve","1");
    }
    public static void startServiceForSyncingUserProperties(Context context){
            // Enqueues work with an empty Intent, so the service receives no extras from this
            // call.
            SendUserPropertiesService.enqueueWork(context, new Intent());
    }
    /**
     * Returns at once. The database insert runs on a new thread with status "UNSYNCED", and the
     * category, action and label become the stored row.
     */
    public static void addFunnelEvents(final Context context, final String category, final String action, final String label) throws Exception{

        Thread saveLocalAlarm = new Thread(new Runnable() {
            public void run() {
                // Locking the class object keeps concurrent inserts from overlapping. This is the
                // same monitor as the static synchronized getTracker, so an insert and a tracker
                // lookup wait for each other.
                synchronized (CAAnalyticsUtility.class) {
                    CAFunnelEvents.add(null, category, action, label, "UNSYNCED");
                }
            }
        });
        saveLocalAlarm.start();
    }
    public static void addUserPropertyToDatabase(final Context context,final String category,final String key, final String value) throws  Exception{
          // Unlike addFunnelEvents, this runs on the caller's thread and takes no class lock. The
          // key and value go into the action and label slots of the same UNSYNCED row format.
          CAFunnelEvents.add(null, category, key, value, "UNSYNCED");
    }
    public static void queueUnsyncedUrls(Context context, String url, String action, ArrayList<CAServerParameter> values){
        // Forwards unchanged to updateUnsyncedUrls. Every server analytics method here uses it as
        // its fallback path.
        updateUnsyncedUrls(context, url, action, values);
    }

    public static void updateUnsyncedUrls(Context context, String url, String action,ArrayList<CAServerParameter> values){
        try {
            // A JSONException from SyncService is only printed in debug mode. Nothing is queued,
            // and the caller is not told.
            SyncService.updateUnsyncedUrls(context, url, action, values, false);
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }
    }
    /**
     * Records an impression by loading the URL as a bitmap, so the server sees the request. A null
     * or empty URL returns without doing anything. When the device is offline, the source and URL
     * are handed to CAUtility.addUnsyncedImpressionAnalytics instead.
     */
    public static void loadImpressionAnalytics(Context context, String source, String url) {

        Log.d("HWTRACCJCJ", "inside  launcher loadImpressionAnalytics " + url + " ; " + source);
        if(TextUtils.isEmpty(url)){
            return;
        }
        if (CAUtility.isConnectedToInternet(context)) {
            // Fetch the impression URL without caching so every call reaches the server
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .into(new SimpleTarget<Bitmap>() {
                        // The loaded bitmap is only logged and then discarded. What matters is the
                        // network request the load makes.
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource == null) {
                                Log.d("HWTRACCJCJ", "iff resouse");
                            } else {
                                Log.d("HWTRACCJCJ", "Else resouse");
                            }
                        }
                    });
        } else {
            CAUtility.addUnsyncedImpressionAnalytics(context, source, url);
        }
    }

    /**
     * Runs on its own thread and posts the user ID as "email", together with activityType,
     * activityId and location, to the "saveActivityLinkClick" action.
     */
    public static void saveActivityLinkClickAnalytics(final Context context, final String screen, final String activityId, final String location) {
        Log.d("NewsAnalytics", "Inside sendActivityOpenAnalytics " + screen + " ; " + activityId);

        Thread saveActivity = new Thread(new Runnable() {
            public void run() {
                ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
                postParameters.add(new CAServerParameter("email", UserEarning.getUserId(context)));
                postParameters.add(new CAServerParameter("activityType", screen));
                postParameters.add(new CAServerParameter("activityId", activityId));
                postParameters.add(new CAServerParameter("location", location));
                // Every server analytics method in this class adds this flag to its parameters.
                postParameters.add(new CAServerParameter("ca_analytics", "true"));

                try {
                    // Results are handled in four ways. When online, the call is synchronous and
                    // the reply is parsed as JSON, and a reply without a "success" key is queued
                    // for retry; for example, {"error":1} gets queued. When offline, the request
                    // is queued without calling. An IOException also queues it. A reply that is
                    // not JSON throws JSONException, which is only logged, so that request is not
                    // queued.
                    if (CAUtility.isConnectedToInternet(context)) {
                        String result = CAServerInterface.callPHPActionSync(context, "saveActivityLinkClick", postParameters);
                        JSONObject response = new JSONObject(result);
                        if (!response.has("success")) {
                            // The queued entry repeats the same URL, action name and parameter
                            // list as the direct call, so a later sync can replay it unchanged.
                            queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "saveActivityLinkClick", postParameters);
                        }
                    } else {
                        queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "saveActivityLinkClick", postParameters);
                    }
                } catch (IOException ie) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(ie);
                    }
                    queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "saveActivityLinkClick", postParameters);
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }
            }
        });

        saveActivity.start();
    }

    /**
     * An empty string for screenName, eventName, screenNumber or details leaves that parameter
     * out, and a createdAt of -1 leaves out the timestamp. None of the strings may be null,
     * because equals is called on each one on the worker thread and would throw there.
     */
    public static void saveAppAnalytics(final Context context, final String screenName, final String eventName, final String screenNumber, final String details, final long createdAt) {
        Thread saveApp = new Thread(new Runnable() {
            public void run() {
                ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
                if (!screenName.equals("")) {
                    postParameters.add(new CAServerParameter("screen_name", screenName));
                }
                if (!eventName.equals("")) {
                    postParameters.add(new CAServerParameter("event_name", eventName));
                }
                if (!screenNumber.equals("")) {
                    postParameters.add(new CAServerParameter("screen_number", screenNumber));
                }
                if (!details.equals("")) {
                    postParameters.add(new CAServerParameter("details", details));
                }
                if (createdAt != -1) {
                    // The epoch time is formatted by CAUtility.convertTimeToDateTimeFormat before
                    // it is sent, so the server receives a formatted date-time string and not the
                    // raw long.
                    String timeStamp = CAUtility.convertTimeToDateTimeFormat(createdAt);
                    postParameters.add(new CAServerParameter("createdAt", timeStamp));
                }
                postParameters.add(new CAServerParameter("ca_analytics", "true"));

                try {
                    if (CAUtility.isConnectedToInternet(context)) {
                        String result = CAServerInterface.callPHPActionSync(context, "saveAppAnalyticsEvents", postParameters);
                        JSONObject response = new JSONObject(result);
                        if (!response.has("success")) {
                            queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "saveAppAnalyticsEvents", postParameters);
                        }
                    } else {
                        queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "saveAppAnalyticsEvents", postParameters);
                    }

                } catch (IOException ie) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(ie);
                    }
                    queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "saveAppAnalyticsEvents", postParameters);
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }
            }
        });
        saveApp.start();

    }

    /**
     * Follows the same online, queue and error rules as saveActivityLinkClickAnalytics, but sends
     * no location and uses the "saveActivityOpenEvent" action.
     */
    public static void sendActivityOpenAnalytics(final Context context, final String screen, final String activityId) {
        Log.d("NewsAnalytics", "Inside sendActivityOpenAnalytics " + screen + " ; " + activityId);

        Thread saveActivity = new Thread(new Runnable() {
            public void run() {
                ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
                postParameters.add(new CAServerParameter("email", UserEarning.getUserId(context)));
                postParameters.add(new CAServerParameter("activityType", screen));
                postParameters.add(new CAServerParameter("activityId", activityId));
                postParameters.add(new CAServerParameter("ca_analytics", "true"));

                try {
                    if (CAUtility.isConnectedToInternet(context)) {
                        String result = CAServerInterface.callPHPActionSync(context, "saveActivityOpenEvent", postParameters);
                        JSONObject response = new JSONObject(result);
                        if (!response.has("success")) {
                            queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "saveActivityOpenEvent", postParameters);
                        }
                    } else {
                        queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "saveActivityOpenEvent", postParameters);
                    }

                } catch (IOException ie) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(ie);
                    }

                    queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "saveActivityOpenEvent", postParameters);

                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }
            }
        });

        saveActivity.start();

    }

    /**
     * Sends the screen as "screenName" and the answer as "option" to
     * "insertActivityQuestionEvent". The int isCorrect is turned into text by concatenation, so 1
     * is sent as "1".
     */
    public static void sendActivityQuestionAnalytics(final Context context, final String screen, final String activityId, final String questionId, final int isCorrect, final String answer) {
        Log.d("TriviaAnalytics", "Inside sendSponsoredAnalytics " + screen + " ; " + activityId + " ; " + questionId + " ; " + isCorrect + " ; " + answer);

        Thread saveActivity = new Thread(new Runnable() {
            public void run() {
                ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
                postParameters.add(new CAServerParameter("email", UserEarning.getUserId(context)));
                postParameters.add(new CAServerParameter("screenName", screen));
                postParameters.add(new CAServerParameter("activityId", activityId));
                postParameters.add(new CAServerParameter("questionId", questionId));
                postParameters.add(new CAServerParameter("isCorrect", "" + isCorrect));
                postParameters.add(new CAServerParameter("option", answer));
                postParameters.add(new CAServerParameter("ca_analytics", "true"));

                try {
                    if (CAUtility.isConnectedToInternet(context)) {
                        String result = CAServerInterface.callPHPActionSync(context, "insertActivityQuestionEvent", postParameters);
                        JSONObject response = new JSONObject(result);
                        if (!response.has("success")) {
                            queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "insertActivityQuestionEvent", postParameters);
                        }
                    } else {
                        queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "insertActivityQuestionEvent", postParameters);
                    }
                } catch (IOException ie) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(ie);
                    }
                    queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "insertActivityQuestionEvent", postParameters);
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }
            }
        });
        saveActivity.start();
    }

    /**
     * The data string is posted as-is under "data", together with the user ID, to
     * "saveDeeplinkOpenEvent", with the same fallback rules as the other server methods.
     */
    public static void sendDeeplinkOpenAnalytics(final Context context, final String data) {
        Log.d("DeeplinkAnalytics", "Inside sendDeeplinkOpenAnalytics " + data);

        Thread saveActivity = new Thread(new Runnable() {
            public void run() {
                ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
                postParameters.add(new CAServerParameter("email", UserEarning.getUserId(context)));
                postParameters.add(new CAServerParameter("data", data));
                postParameters.add(new CAServerParameter("ca_analytics", "true"));

                try {
                    if (CAUtility.isConnectedToInternet(context)) {
                        String result = CAServerInterface.callPHPActionSync(context, "saveDeeplinkOpenEvent", postParameters);
                        JSONObject response = new JSONObject(result);
                        if (!response.has("success")) {
                            queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "saveDeeplinkOpenEvent", postParameters);
                        }
                    } else {
                        queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "saveDeeplinkOpenEvent", postParameters);
                    }

                } catch (IOException ie) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(ie);
                    }

                    queueUnsyncedUrls(context, "https://mail.example/english-app/home.php", "saveDeeplinkOpenEvent", postParameters);

                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }
            }
        });

        saveActivity.start();

    }

    /**
     * Reports to two sinks. sendEvent receives the label "className:adError", for example
     * "HomeActivity:banner_top". CAUtility.event receives a map that also carries the error code,
     * which appears only in that map. The adError argument is stored under the key "adUnit". Any
     * exception from either sink is swallowed.
     */
    public static void sendAdFailedEvent(Context context, String className, String adError, int error){
        try{
            HashMap<String, String> map = new HashMap<>();
            map.put("Screen", className);
            map.put("adUnit", adError);
            map.put("errorCode", "" + error);
            sendEvent(CATEGORY_ADVERTISEMENT,"BannerAdFailed",className+":"+adError);
            CAUtility.event(context, "BannerAdFailed", map);
        } catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same two sinks as sendAdFailedEvent, with the action "BannerAdLoaded" and no error code.
     */
    public static void sendAdLoadedEvent(Context context, String className, String adError){
        try{
            HashMap<String, String> map = new HashMap<>();
            map.put("Screen", className);
            map.put("adUnit", adError);
            sendEvent(CATEGORY_ADVERTISEMENT,"BannerAdLoaded",className+":"+adError);
            CAUtility.event(context, "BannerAdLoaded", map);
        } catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same two sinks as sendAdFailedEvent, with the action "BannerAdRequest" and no error code.
     */
    public static void sendAdRequestplaced(Context context, String className, String adError){
        try{
            HashMap<String, String> map = new HashMap<>();
            map.put("Screen", className);
            map.put("adUnit", adError);
            sendEvent(CATEGORY_ADVERTISEMENT,"BannerAdRequest",className+":"+adError);
            CAUtility.event(context, "BannerAdRequest", map);
        } catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same two sinks as sendAdFailedEvent, with the action "BannerAdClicked" and no error code.
     */
    public static void sendBannerAdClickedEvent(Context context, String className, String adError){
        try{
            HashMap<String, String> map = new HashMap<>();
            map.put("Screen", className);
            map.put("adUnit", adError);
            sendEvent(CATEGORY_ADVERTISEMENT,"BannerAdClicked",className+":"+adError);
            CAUtility.event(context, "BannerAdClicked", map);
        } catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flurry runs first inside its own catch, so a Flurry failure does not stop the Google
     * Analytics hits. The tracker loop has no catch of its own, so an exception there reaches the
     * caller, and the ad methods above catch it.
     */
    public static void sendEvent(String category, String action, String label) {
        try {
            sendFlurryEvent(category, action, label);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        for (GoogleTrackerName trackerName : trackers.keySet())  {
            Tracker tracker = trackers.get(trackerName);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
        // The logged hello code is read from preferences again. It can differ from the "&uid" a
        // tracker actually carries, because that value may have been derived from the MD5 of the
        // user ID.
        Log.d("GAANalyticsGD", "values in sendEvent is " + category + " ; " + action + " ; " + label + " ; " + Preferences.get(CAApplication.getApplication(), "USER_HELLO_CODE", "-1"));
    }

    /**
     * The Google Analytics hits also carry campaign parameters that the hit builder parses from
     * the URL. Unlike the three-argument overload, the tracker loop here sits inside a try, so its
     * failures are swallowed.
     */
    public static void sendEvent(String category, String action, String label,  String url) {
        Log.i("UTMSource", category+" : "+url);
        try {
            sendFlurryEvent(category, action, label);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        try {
            for (GoogleTrackerName trackerName : trackers.keySet()) {
                Tracker tracker = trackers.get(trackerName);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .setCampaignParamsFromUrl(url)
                        .build());
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * The value goes to Google Analytics through setValue and to Flurry as the string parameter
     * "value".
     */
    public static void sendEvent(String category, String action, String label, long value) {
        try {
            sendFlurryEvent(category, action, label, value);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        for (GoogleTrackerName trackerName : trackers.keySet()) {
            Tracker tracker = trackers.get(trackerName);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }

        Log.d("GAANalyticsGD", "values in sendEvent is " + category + " ; " + action + " ; " + label + " ; " + value);
    }

    public static void sendScreenName(Context context, String screenName) {
        // Counts a Flurry page view before the Google Analytics hit. A failure in either one is
        // swallowed on its own and does not stop the other.
        FlurryPageViewCount();

        try {
            // Requests APP_TRACKER, which builds it the first time and so can also register the
            // sign-in receiver. The screen name stays set on the tracker and is sent with that
            // tracker's later hits as well.
            Tracker t = getTracker(GoogleTrackerName.APP_TRACKER, context);
            // Set screen name.
            t.setScreenName(screenName);

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Wraps FlurryAgent.onPageView so that any Throwable from it is caught and printed only in
     * debug mode.
     */
    public static void FlurryPageViewCount() {
        try {
            FlurryAgent.onPageView();
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    public static void sendScreenName(Activity activity) {
        FlurryPageViewCount();

        try {
            // Class.toString() gives "class com.SyleNex.app.HomeActivity". Splitting on dots
            // and taking the last piece gives "HomeActivity". A nested class comes out as
            // "Outer$Inner".
            String fullScreenPath = activity.getClass().toString();
            // The dot is escaped because split takes a regular expression. Without the escape,
            // every character would match and the array would be empty.
            String[] screenName = fullScreenPath.split("\\.");
            // The activity is passed as the context, but getTracker keeps only its application
            // context.
            Tracker t = getTracker(GoogleTrackerName.APP_TRACKER, activity);
            // Set screen name.
            t.setScreenName(screenName[screenName.length - 1]);

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Adds up the "duration" of every SESSION row whose createdAt lies in the 24 hours starting at
     * APP_INSTALL_TIME, with the start included and the end excluded. For an install time of
     * 1000000, the bounds are "1000000" and "87400000". If the preference is unset, the window
     * starts at -1. When database is null, a writable one is opened through DatabaseInterface.
     */
    public static long getDayZeroTimeSpent(Context context, SQLiteDatabase database) {
        long timeSpent = 0;
        long appInstallTime = Preferences.get(context, "APP_INSTALL_TIME", (long)-1);
        if(database == null) {
            database = new DatabaseInterface(context).getWritableDatabase();
        }
        Cursor cursor = database.query("SESSION", null, "createdAt>=? and createdAt<?", new String[] {String.valueOf(appInstallTime), String.valueOf(appInstallTime + TimeUnit.DAYS.toMillis(1))}, null, null, null);
        try {
            // The durations of all matching rows are added. Returns 0 when no session falls
            // inside the window.
            while (cursor.moveToNext()) {
                timeSpent = timeSpent + cursor.getLong(cursor.getColumnIndex("duration"));
            }
        } finally {
            // The finally block closes the cursor even when a row read throws.
            cursor.close();
        }
        Log.d("DayZero", "Time is " + timeSpent);
        return timeSpent;
    }

    /**
     * Builds the sign-in event from the intent extras. A missing enum extra is null and falls
     * through to the next check. A missing user name appears in the label as "name=null" through
     * string concatenation.
     */
    public static void sendSignInAnalytics(Intent intent){
        String category = "";
        LoginSignupUtility.LoginMethod loginMethodUsed = (LoginSignupUtility.LoginMethod) intent.getSerializableExtra("EXTRA_LOGIN_METHOD");
        LoginSignupUtility.LoginOrSignup loginOrSignup = (LoginSignupUtility.LoginOrSignup) intent.getSerializableExtra("EXTRA_LOGIN_OR_SIGNUP");
        String userName = intent.getStringExtra("EXTRA_USER_NAME");
        String userLanguage = intent.getStringExtra("EXTRA_USER_LANGUAGE");
        // Derives the user ID the same way getTracker does. If the user ID has changed since
        // sign-in and the preference is still "-1", the new MD5 replaces the old uid.
        String helloCode = Preferences.get(CAApplication.getApplication(), "USER_HELLO_CODE", "-1");
        if ("-1".equalsIgnoreCase(Preferences.get(CAApplication.getApplication(), "USER_HELLO_CODE", "-1")) && CAUtility.isConnectedToInternet(CAApplication.getApplication())) {
            helloCode = CAUtility.md5(UserEarning.getUserId(CAApplication.getApplication()));
        }
        Log.d("GAANalyticsGD","helloCode2 is "+helloCode);
        // FACEBOOK takes precedence over the sign-in or sign-up flag. When neither extra matches,
        // for example when both are absent, the action is "Signin success".
        if (loginMethodUsed == LoginSignupUtility.LoginMethod.FACEBOOK) {
            category = "Facebook signin success";
        } else if (loginOrSignup == LoginSignupUtility.LoginOrSignup.SIGNIN) {
            category = "Email signin success";
        } else if (loginOrSignup == LoginSignupUtility.LoginOrSignup.SIGNUP) {
            category = "Email signup success";
        } else {
            category = "Signin success";
        }
        String label = "mail=" + helloCode + "&name=" + userName + "&user-lang=" + userLanguage;

        // Each cached tracker first gets the new "&uid", so this event and all later hits carry
        // it. When the map is empty, nothing is sent.
        for (GoogleTrackerName trackerName : trackers.keySet()) {
            Tracker tracker = trackers.get(trackerName);
            tracker.set("&uid", helloCode);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(CAAnalyticsUtility.CATEGORY_SIGNIN_SIGNUP)
                    .setAction(category)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Reports only through CAUtility.event under a fixed event name. The int value is sent as the
     * "id" string and key as "campaign".
     */
    public static void sendParleEvents(Context context, int value, String location, String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(value));
        params.put("location", location);
        params.put("campaign", key);
        CAUtility.event(context, "BrandedSangriaImpression", params);
    }

    /**
     * The Flurry event name joins category and action with an underscore, so "advertisements" and
     * "BannerAdFailed" become "advertisements_BannerAdFailed". The label and the value, turned
     * into a string, go in as parameters.
     */
    public static void sendFlurryEvent(String category, String action, String label, long value) {
        Map<String, String> params = new HashMap();
        params.put("category", category);
        params.put("action", action);
        params.put("label", label);
        params.put("value", String.valueOf(value));
        try {
            FlurryAgent.logEvent(category + "_" + action, params);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Same naming as the four-argument overload, with only the category, action and label
     * parameters.
     */
    public static void sendFlurryEvent(String category, String action, String label) {
        Map<String, String> params = new HashMap();
        params.put("category", category);
        params.put("action", action);
        params.put("label", label);
        try {
            FlurryAgent.logEvent(category + "_" + action, params);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }
}
