/*
 * Sets up the whole app process when it starts. onCreate stores the object in a static field, then
 * starts analytics, Defaults, text-to-speech, the database, the ad and crash-reporting libraries
 * and Mixpanel. It then schedules the notification alarms and the homework nudge minute. The
 * thematic alarm is a broadcast to ThematicNotificationReceiver under request code 1122, built two
 * ways: a one-shot exact alarm when organizationId is nonzero, or a daily inexact alarm between
 * 20:30 and 20:59 otherwise. confirmLocale and onConfigurationChanged keep the interface locale
 * tied to the current course, and changeLocale rewrites the base resources and the JVM default
 * locale.
 */
package com.SyleNex.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CACrashHandler;
import com.SyleNex.chat.support.NotificationAlarmManager;
import com.SyleNex.chat.support.SundayNotificationService;
import com.SyleNex.chat.support.ThematicNotificationReceiver;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAvailableCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.facebook.ads.AudienceNetworkAds;
import com.flurry.android.FlurryAgent;
import com.helloenglish.ielts.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONObject;

/**
 * Main application class, where the initialization tasks should be carried out
 *
 */
@ReportsCrashes(
        mailTo = "reports1@mail.example,reports2@mail.example,reports3@mail.example,reports4@mail.example,reports5@mail.example",
        customReportContent = {ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.APP_VERSION_CODE, ReportField.BRAND, ReportField.PHONE_MODEL, ReportField.USER_EMAIL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE},
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text
)
public class CAApplication extends MultiDexApplication {
    // Assigned first thing in onCreate and cleared in onTerminate. getApplication,
    // initHomeworkNudgeTime and the organization-zero path of setThematicNotificationAlarm read
    // through it, so they must only run after onCreate has begun.
    public static CAApplication instance;

    /*
       *
       *	The activity that is currently at the top.
       *
       */
    public Activity topActivity;


    // Rebuilds the PendingIntent with the same receiver class and request code 1122 that
    // setThematicNotificationAlarm uses. PendingIntent matching ignores extras and flags, so this
    // matches the intent from either branch.
    public static void cancelThematicAlarm(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, ThematicNotificationReceiver.class);
        intent.putExtra("isAlarmService", true);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1122, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmIntent);
        // Cancelling the PendingIntent itself, not just the alarm, makes the later FLAG_NO_CREATE
        // lookup return null, so the next setThematicNotificationAlarm call schedules again.
        alarmIntent.cancel();

    }

    public static void cancelNewsAlarm() {
    }

    // Returns null before onCreate has run and after onTerminate.
    public static CAApplication getApplication() {
        return instance;
    }


    public static void setNewsArticleFetchingAlarm() {
    }

    // Arms the thematic broadcast alarm and returns at once for a null context. The Defaults
    // organizationId selects between a one-shot exact alarm at a configured hour and minute, and a
    // daily repeating alarm at 20:MM that is set at most once until RESET_THEMATIC_ALARM_MANAGER
    // is true again.
    public static void setThematicNotificationAlarm(final Context context) {
        if (context == null)
            return;
        if (Defaults.getInstance(context).organizationId != 0) {
            // A minute from 0 to 59 is drawn once and stored, so later calls reuse it. The
            // organization-zero branch reads the same preference key.
            int notiTime = Preferences.get(context, "NOTIFICATION_TIME_MINUTE", -1);
            if (notiTime == -1) {
                notiTime = new Random().nextInt(60);
                Preferences.put(context, "NOTIFICATION_TIME_MINUTE", notiTime);
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(context, ThematicNotificationReceiver.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1122, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Removes any alarm already registered under this PendingIntent before a new time is
            // computed, so repeated calls leave a single pending alarm.
            alarmManager.cancel(alarmIntent);

            int themaIntTime = 1900;
            int themaHour = 19;
            // The result is read as hour*100+minute. For example 1930 gives themaHour 19 and
            // notiTime 30, which replaces the stored random minute.
            themaIntTime = CAUtility.getNotificationTimeTime(context, "thematicTime");
            Log.d("HUmaraBajaj"," new 1003: "+themaIntTime);
            if (Defaults.getInstance(context).organizationId != 0) {
                themaHour = themaIntTime / 100;
                notiTime = themaIntTime % 100;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.HOUR_OF_DAY, themaHour);
            calendar.set(calendar.MINUTE, notiTime);
            calendar.set(calendar.SECOND, 00);
            calendar.set(calendar.MILLISECOND,00);

            Log.d("HUmaraBajaj","new 2 time is "+calendar.getTimeInMillis());

            // The target time is stored and then read straight back, so prevDate starts as today
            // at the configured hour and minute.
            Preferences.put(context, "NOTI_THEMATIC_TIME", calendar.getTimeInMillis());

            Calendar currentDate = Calendar.getInstance();
            long prevDateInMillis = Preferences.get(context, "NOTI_THEMATIC_TIME", currentDate.getTimeInMillis());
            Calendar prevDate = Calendar.getInstance();
            prevDate.setTimeInMillis(prevDateInMillis);
            // Once today's time has passed, move the alarm to the next day
            if (prevDate.getTimeInMillis() <= currentDate.getTimeInMillis()) {
                int currentDateDay = currentDate.get(Calendar.DATE);
                int currentDateMonth = currentDate.get(Calendar.MONTH);
                int currentDateYear = currentDate.get(Calendar.YEAR);

                // Advances the date by hand and keeps the hour and minute. 15 March becomes 16
                // March. 31 January becomes 1 February, because MONTH is set to
                // currentDateMonth+1. 31 December has both flags true, so the year is incremented
                // and the month forced to January.
                boolean isLastDay = currentDate.getActualMaximum(Calendar.DATE) == currentDateDay;
                boolean isLastMonth = currentDate.getActualMaximum(Calendar.MONTH) == currentDateMonth;

                if (isLastDay) {
                    prevDate.set(Calendar.DAY_OF_MONTH, 1);
                    prevDate.set(Calendar.MONTH, currentDateMonth + 1);
                } else {
                    prevDate.set(Calendar.DAY_OF_MONTH, currentDateDay + 1);
                    prevDate.set(Calendar.MONTH, currentDateMonth);
                }

                if (isLastDay && isLastMonth) {
                    prevDate.set(Calendar.YEAR, currentDateYear + 1);
                    prevDate.set(Calendar.MONTH, Calendar.JANUARY);
                } else {
                    prevDate.set(Calendar.YEAR, currentDateYear);
                }

            }
            Log.d("ThematicNam", "new 2: " + prevDate.getTimeInMillis());
            // From KitKat on, AlarmManager.set may be deferred by the system, so setExact is used
            // there to fire at the computed millisecond.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, prevDate.getTimeInMillis(), alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, prevDate.getTimeInMillis(), alarmIntent);
            }
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            Intent alarmintent = new Intent(context, ThematicNotificationReceiver.class);
            alarmintent.putExtra("isAlarmService", true);
            alarmintent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, which is how this
            // branch tells whether its repeating alarm is already registered.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1122, alarmintent, PendingIntent.FLAG_NO_CREATE);


            int notiTime = Preferences.get(context, "NOTIFICATION_TIME_MINUTE", -1);

            // In debug mode a background thread queries the database for the thematic notification
            // count for fromLanguage and stores a summary string under OFFLINE_THEMATIC_DETAILS.
            // That keeps the query off the caller's thread.
            if (CAUtility.isDebugModeOn) {
                final int finalNotiTime = notiTime;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int reviewCount = new DatabaseInterface(CAApplication.getApplication()).getThematicNotificationCount(Defaults.getInstance(CAApplication.getApplication()).fromLanguage);
                        String stringToStore = "count: " + reviewCount + " ,Time: " + "8:" + Preferences.get(CAApplication.getApplication(), "NOTIFICATION_TIME_MINUTE", -1) + "PM ,Day: " + CAUtility.getFormattedDate(Calendar.getInstance().getTime().getTime());
                        Preferences.put(CAApplication.getApplication(), "OFFLINE_THEMATIC_DETAILS", stringToStore);
                        Log.i("ThematicService", Preferences.get(CAApplication.getApplication(), "OFFLINE_THEMATIC_DETAILS", "8:" + finalNotiTime));
                    }
                }).start();


            } else {
                Log.i("ThematicService", Preferences.get(getApplication(), "OFFLINE_THEMATIC_DETAILS", "8:" + notiTime));
            }

            // RESET_THEMATIC_ALARM_MANAGER defaults to true, so the first run always schedules.
            // After a successful scheduling it is false, and an existing PendingIntent then makes
            // the method return without touching the alarm.
            if (alarmIntent == null || Preferences.get(getApplication(), "RESET_THEMATIC_ALARM_MANAGER", true)) {
                alarmIntent = PendingIntent.getBroadcast(context, 1122, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Log.i("ThematicService", "already running");
                return;
            }

            // The minute is redrawn in the range 30 to 59 whenever the reset flag is set. For
            // example nextInt returning 12 gives 42, so the alarm is at 20:42.
            if (notiTime == -1 || Preferences.get(getApplication(), "RESET_THEMATIC_ALARM_MANAGER", true)) {
                notiTime = new Random().nextInt(30);
                notiTime += 30;
                Preferences.put(context, "NOTIFICATION_TIME_MINUTE", notiTime);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, notiTime);
            calendar.set(Calendar.SECOND, 0);
            // If 20:MM has already passed today, the first trigger moves to the same time
            // tomorrow. Without this the repeating alarm would fire immediately.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DATE, 1);
            }
            try {

                Log.i("ThematicService", "calender = " + calendar.toString());
                // The system may shift each inexact repeating delivery. INTERVAL_DAY keeps one
                // trigger per day from the first time.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
                // Only reached when scheduling did not throw, so a failure leaves the reset flag
                // true and the next call tries again.
                Preferences.put(getApplication(), "RESET_THEMATIC_ALARM_MANAGER", false);


            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Stores a random value from 0 to 29 under HOMEWORK_NUDGE_TIME only when none exists, so each
    // install keeps its first value. It reads preferences through instance, so it must run after
    // onCreate assigns it.
    public final void initHomeworkNudgeTime() {
        int nudgeTime = Preferences.get(instance, "HOMEWORK_NUDGE_TIME", -1);
        if (nudgeTime == -1) {
            nudgeTime = new Random().nextInt(30);
            Preferences.put(instance, "HOMEWORK_NUDGE_TIME", nudgeTime);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // The context returned by CAUtility.updateResources becomes the base context, so the
        // getBaseContext() resources used by changeLocale and confirmLocale come from it.
        // MultiDex.install needs that attached context and runs before onCreate, so classes in
        // secondary dex files are loadable there.
        super.attachBaseContext(CAUtility.updateResources(base));
        MultiDex.install(this);
    }

    public final void scheduleNotificationAlarms() {
        // The flag is stored as a string, and the default "true" means the three alarms are
        // scheduled unless the preference was explicitly written with another value.
        String key = Preferences.get(getApplicationContext(), "IS_PULL_NOTIFICATION_ENABLE", "true");
        if (key.equals("true")) {
            NotificationAlarmManager.setAlarm("wod", getApplicationContext());
            NotificationAlarmManager.setAlarm("wod_example", getApplicationContext());
            NotificationAlarmManager.setAlarm("thematic", getApplicationContext());
        }
    }

    // Returns without changes for a null locale, a missing base context or resources, or a locale
    // equal to the current one. Otherwise it mutates the resources' Configuration in place and
    // sets the layout direction on API 17+ so right-to-left locales mirror layouts. It then
    // applies the change and sets the JVM default locale, so Locale-based formatting follows too.
    public void changeLocale(Locale locale) {

        if (locale == null || getBaseContext() == null || getBaseContext().getResources() == null) {
            return;
        }

        Configuration config = getBaseContext().getResources().getConfiguration();

        if (locale.equals(config.locale)) {
            return;
        }

        config.locale = locale;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLayoutDirection(locale);
        }
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        Locale.setDefault(locale);
    }

    // Returns true when the current locale already matches the course, when an English override is
    // applied, or when no course row matches courseId. Returns false after switching the interface
    // to the course's locale. In the COURSES rows, column 4 is compared with the course id and
    // column 7 is cast to the locale string.
    public boolean confirmLocale() {
        Defaults defaults = Defaults.getInstance(this);
        String locales = null;
        for (int i = 0; i < CAAvailableCourses.COURSES.length; i++) {
            if (defaults.courseId == CAAvailableCourses.COURSES[i][4]) {
                locales = (String) CAAvailableCourses.COURSES[i][7];
                break;
            }
        }

        if (locales != null) {
            // "pt-BR" gives Locale("pt","BR"), and a three-part code ignores its third part. A
            // one-part code such as "en" leaves country null, so any current country is accepted
            // in the check below.
            String locale[] = locales.split("-");
            String language = null;
            String country = null;

            Locale l = null;
            if (locale.length == 3) {
                language = locale[0];
                country = locale[1];

                l = new Locale(language, country);

            } else if (locale.length == 2) {
                language = locale[0];
                country = locale[1];
                l = new Locale(language, country);
            } else {
                language = locale[0];
                l = new Locale(language);
            }

            Configuration configuration = getBaseContext().getResources().getConfiguration();
            Log.d("NewsHW", "locale lang is : " + configuration.locale.getLanguage() + " lang is " + language);
            Log.d("NewsHW", "locale country is : " + configuration.locale.getCountry() + " country is " + country);
            // The current configuration is accepted if the language matches case-insensitively and
            // the country is either unspecified by the course or equal. For example a device at
            // en_US with course code "en" returns true with no change.
            if ((configuration.locale.getLanguage() == null || configuration.locale.getLanguage().equalsIgnoreCase(language)) &&
                    (country == null || country.equals(configuration.locale.getCountry()))) {
                return true;
            }
            try {
                // If the stored premium JSON has is_app_string_english equal to "1", or the
                // IS_APP_INTERFACE_LANGUAGE preference is true, the interface is forced to
                // English. That wins over the course locale.
                String userDataJSON = Preferences.get(getApplicationContext(), "PREMIUM_USER_DATA", "");
                Log.d("LocaleFunda", "PremiumDta CAAplication: " + userDataJSON);
                if (userDataJSON != null && !userDataJSON.isEmpty() && userDataJSON.length() != 0) {
                    JSONObject userDataObj = new JSONObject(userDataJSON);
                    if (userDataObj.has("is_app_string_english")) {
                        Log.d("LocaleFunda", "Inside 1");
                        String value = userDataObj.getString("is_app_string_english");
                        if (value.equals("1")) {
                            l = new Locale("en");

                            Log.d("NewsHW", "locale 1 ");
                            changeLocale(l);
                            return true;
                        }
                    }
                }
                Log.d("kkLocale", "Valu 1 is " + Preferences.get(getApplicationContext(), "IS_APP_INTERFACE_LANGUAGE", false));
                if (Preferences.get(getApplicationContext(), "IS_APP_INTERFACE_LANGUAGE", false)) {
                    Log.d("NewsHW", "locale 2 ");
                    l = new Locale("en");
                    changeLocale(l);
                    return true;
                }

            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            // Reached when neither override applied or the JSON failed to parse, since the catch
            // falls through here, so the course locale is applied.
            changeLocale(l);
            return false;
        }
        return true;
    }

    /**
     * Initiate Flurry Analytics SDK
     */
    public void initiateFlurryAnalytics() {
        // Any Throwable from the analytics SDK is swallowed, so a failure here does not stop the
        // rest of onCreate.
        try {
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Defaults defaults = Defaults.getInstance(this);
        // The course locale is re-applied through Defaults.resetAppLocale only when organizationId
        // is 0, because a configuration change can carry the device locale.
        if (defaults.organizationId == 0) {
            Log.d("LocaleFunda", "1: ");
            defaults.resetAppLocale(defaults.courseId.intValue());

        }

        // Set the custom metadata.
        if (ACRA.getErrorReporter() != null) {
            // Keeps the crash report's Course field, formatted "from-to", in step with the current
            // Defaults.
            ACRA.getErrorReporter().putCustomData("Course", defaults.fromLanguage + "-" + defaults.toLanguage);
        }
    }


    @Override
    public void onCreate() {
        // The order here matters. instance is set before anything that calls getApplication.
        // Defaults is initialised before text-to-speech reads its languages. ACRA.init runs before
        // its shared preferences and error reporter are used.
        super.onCreate();
        Log.d("SourceTracking", "1");
        instance = this;
        String userId = UserEarning.getUserId(getApplicationContext());
        // The user id is copied into the email index only when it has the form of an email
        // address.
        if (Patterns.EMAIL_ADDRESS.matcher(userId).matches()) {
            Preferences.updateDefaultEmailInIndex(getApplicationContext(), userId);
        }
        CAAnalyticsUtility.getTracker(CAAnalyticsUtility.GoogleTrackerName.APP_TRACKER, this);

        initiateFlurryAnalytics();

        Defaults defaults = Defaults.initInstance(this);
        CATTSUtility.initiateInstance(defaults.fromLanguage, defaults.toLanguage, this);

        DatabaseInterface.initiateDatabaseCreationIfNotExists(this);

        FacebookSdk.sdkInitialize(getApplicationContext());
        // Hosts that start no manifest providers (Robolectric) skip FirebaseInitProvider; on a device this returns its app.
        FirebaseApp.initializeApp(this);

        AudienceNetworkAds.initialize(this); // Initialize ads service

        //initialize error tracking api
        ACRA.init(this);

        // Users who have not logged in share this default id; only other ids are set as the crash report user.
        String userEmailId = UserEarning.getUserId(getApplicationContext());
        if (!userEmailId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
            userEmailId = UserEarning.getUserId(getApplicationContext());
            // commit writes the preference synchronously, so the id is in place before any crash
            // that follows.
            ACRA.getACRASharedPreferences().edit().putString("acra.user.email", userEmailId).commit();
        }

        ACRA.getErrorReporter().putCustomData("Course", defaults.fromLanguage + "-" + defaults.toLanguage);
        //catch exception thrown instead of app terminating
        Thread.setDefaultUncaughtExceptionHandler(new CACrashHandler(this));

        //initialise mixpanel
        CAMixPanel.init(this);
        if (Preferences.get(instance, "IS_NEWS_ENABLED", false)) {
            setNewsArticleFetchingAlarm();
        }
        long installTime = System.currentTimeMillis();
        Log.d("DayOAds", "installTime is " + installTime);
        // A stored value of 0 means no install time was recorded yet, so only the first launch
        // writes it and later launches keep the original time.
        if (Preferences.get(getApplicationContext(), "APP_INSTALL_TIME", 0l) == 0l) {
            Preferences.put(getApplicationContext(), "APP_INSTALL_TIME", installTime);
        }
        // The alarms are scheduled on every process start. The repeating thematic alarm is guarded
        // inside setThematicNotificationAlarm, so it is not reset each time.
        setThematicNotificationAlarm(this);
        scheduleNotificationAlarms();
        initHomeworkNudgeTime();
        CAUtility.setJobScheduler(getApplicationContext());
        SundayNotificationService.scheduleNextSunday(getApplicationContext());

    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on real devices, so the text-to-speech teardown and
        // the clearing of instance here cannot be relied on in production.
        super.onTerminate();
        CATTSUtility.destroyInstance();
        instance = null;
    }
}
