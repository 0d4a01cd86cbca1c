package com.SyleNex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.StatFs;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.CAFunnelEvents;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the whole app: dates and times, files and bitmaps, toasts and fonts,
 * the user's pro/ads/campaign flags (read from the keys that the other screens and services write),
 * analytics events and network checks.
 */
public final class CAUtility {

    /** Debug logging and stack traces are printed only while this is set. */
    public static boolean isDebugModeOn = false;

    /** Pool for the loaders that should not queue behind AsyncTask's serial executor. */
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();

    /** Dims a view while it is pressed; the touch still reaches the click listener. */
    public static final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.6f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            return false;
        }
    };

    /** Whether the query chat head is on screen, and its last position as a fraction of the screen. */
    public static boolean isQueryChatHeadShow = false;
    public static float queryChatHeadLeftMargin = 0;
    public static float queryChatHeadTopMargin = 0;

    /**
     * Conversation game level for each lesson of the default course (index = lesson number);
     * 0 means the lesson's third task is a taco game instead.
     */
    public static Integer[] coinsMapping = {0, 0, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0, 4, 0, 0, 5, 0, 0, 6, 0, 0, 7,
            0, 0, 8, 0, 0, 9, 0, 0, 10, 0, 0, 11, 0, 0, 12, 0, 0, 13, 0, 0, 14, 0, 0, 15, 0, 0, 16, 0, 0};

    /** Words too common to be offered as new words of an article (shorter words are skipped anyway). */
    public static String[] commonWords = {"that", "this", "these", "those", "with", "from", "into", "onto", "have", "were",
            "been", "being", "they", "them", "their", "there", "then", "than", "what", "when", "where", "which", "while",
            "would", "could", "should", "about", "after", "before", "because", "your", "yours", "will", "also", "just",
            "only", "some", "such", "very", "more", "most", "much", "many", "other", "over", "under", "each", "every",
            "here", "does", "done", "said", "says", "make", "made", "like", "well", "even", "still", "again"};

    /** Server actions that must no longer be sent; filled from DEPRECATED_ACTIONS by isDeprecatedAction. */
    public static ArrayList<String> deprecatedActions = new ArrayList<String>();

    private CAUtility() {
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Strings and small helpers                                                                */
    /* ---------------------------------------------------------------------------------------- */

    public static boolean isValidString(String value) {
        return value != null && value.trim().length() > 0 && !"null".equalsIgnoreCase(value.trim());
    }

    public static void printStackTrace(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
    }

    public static void printStackTrace(String tag, Throwable e) {
        Log.e(tag, "" + (e == null ? null : e.getMessage()), e);
    }

    public static String exceptionMessage(Throwable e) {
        return e == null ? "" : e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    public static void printBundle(Bundle bundle, String tag) {
        if (bundle == null) {
            Log.d(tag, "bundle is null");
            return;
        }
        for (String key : bundle.keySet()) {
            Log.d(tag, key + " = " + bundle.get(key));
        }
    }

    public static void memotryInfo(String tag) {
        Runtime runtime = Runtime.getRuntime();
        Log.d("MemoryInfo", tag + " used: " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB, max: " + runtime.maxMemory() / 1024 + " KB");
    }

    public static String join(String[] parts, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }

    public static String toCamelCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (word.length() == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(word.substring(0, 1).toUpperCase(Locale.US)).append(word.substring(1).toLowerCase(Locale.US));
        }
        return builder.toString();
    }

    /** Upper-cases only the first letter of each word and leaves the rest as written. */
    public static String toCamelCaseWord(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String word : text.split(" ")) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            if (word.length() > 0) {
                builder.append(word.substring(0, 1).toUpperCase(Locale.US)).append(word.substring(1));
            }
        }
        return builder.toString();
    }

    public static boolean containsEnglishChars(String text) {
        return text != null && text.matches(".*[A-Za-z].*");
    }

    /** Keeps letters, digits and spaces, so the text can travel as a URL parameter or an event value. */
    public static String replaceSpecailCharacters(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[^\\p{L}\\p{N} ]", " ").replaceAll("( )+", " ").trim();
    }

    /** Drops the characters that XML 1.0 does not allow. */
    public static String stripNonValidXMLCharacters(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
                    || Character.isSurrogate(c)) {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static CharSequence htmlToText(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** "key1=value1&key2=value2" (or a whole URL with a query) as a map of decoded values. */
    public static HashMap<String, String> getQueryMap(String query) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (query == null) {
            return map;
        }
        if (query.contains("?")) {
            query = query.substring(query.indexOf('?') + 1);
        }
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            if (index <= 0) {
                continue;
            }
            try {
                map.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            } catch (Exception e) {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }

    public static JSONArray removeObjectAtIndex(int index, JSONArray array) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                result.put(array.opt(i));
            }
        }
        return result;
    }

    /** Shuffles the array in place and returns it. */
    public static int[] shuffleArray(int[] array) {
        Random random = new Random();
        for (int i = array.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
        return array;
    }

    /** Shuffles the array in place and returns it. */
    public static <T> T[] shuffleArray(T[] array) {
        Collections.shuffle(Arrays.asList(array));
        return array;
    }

    /** The count with thousands separators, e.g. 1234567 gives "1,234,567". */
    public static String getNumberString(long number) {
        return NumberFormat.getInstance(Locale.US).format(number);
    }

    /**
     * The count as a short text and its unit: 1500 gives {"1.5", "K"}, 2300000 gives {"2.3", "M"},
     * 950 gives {"950", ""}.
     */
    public static String[] numberFormatter(int number, Context context) {
        if (number >= 1000000) {
            return new String[]{new BigDecimal(number / 1000000f).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString(), "M"};
        } else if (number >= 1000) {
            return new String[]{new BigDecimal(number / 1000f).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString(), "K"};
        }
        return new String[]{String.valueOf(number), ""};
    }

    /** Number of days in a billing period: "7 days", "1 week", "1 month", "1 year" or "P7D", "P1W", "P1M", "P1Y"; 0 for "NA". */
    public static int getDaysFromText(String text) {
        if (!isValidString(text)) {
            return 0;
        }
        String lower = text.trim().toLowerCase(Locale.US);
        String digits = lower.replaceAll("[^0-9]", "");
        int count = digits.length() > 0 ? Integer.parseInt(digits) : 0;
        if (lower.contains("d")) {
            return count;
        } else if (lower.contains("w")) {
            return count * 7;
        } else if (lower.contains("m")) {
            return count * 30;
        } else if (lower.contains("y")) {
            return count * 365;
        }
        return count;
    }

    /** Fills the "{name}" variable of a question or option text with the learner's first name. */
    public static String replaceVariables(String text, Context context) {
        if (text == null) {
            return "";
        }
        return text.replace("{name}", Preferences.get(context, "USER_FIRSTNAME", ""));
    }


    /* ---------------------------------------------------------------------------------------- */
    /* Dates and times. Server times are GMT "yyyy-MM-dd HH:mm:ss"; local dates "yyyy-MM-dd".   */
    /* ---------------------------------------------------------------------------------------- */

    public static String getDate(long timeInMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeInMillis));
    }

    /** The date part of a local "yyyy-MM-dd HH:mm:ss" time. */
    public static String getDate(String localDateTime) {
        try {
            return getDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(localDateTime).getTime());
        } catch (Exception e) {
            return localDateTime;
        }
    }

    public static String getFormattedDate(long timeInMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeInMillis));
    }

    /** Hour and minute of the day, "HH:mm", e.g. "20:35". */
    public static String getFormattedTime(long timeInMillis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(timeInMillis));
    }

    /** Time of day for display, e.g. "08:35 PM". */
    public static String getFormattedTimeHHMM(long timeInMillis) {
        return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(timeInMillis));
    }

    /** Date for display, e.g. "Mon, 05 Mar 2018". */
    public static String getDateFormat(long timeInMillis) {
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date(timeInMillis));
    }

    /** Date and time for display, e.g. "05 Mar 2018, 08:35 PM". */
    public static String getFormattedDatewtihTime(long timeInMillis) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date(timeInMillis));
    }

    /** The same display form for a local "yyyy-MM-dd HH:mm:ss" time. */
    public static String getFormattedDatewtihTime(String localDateTime) {
        try {
            return getFormattedDatewtihTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(localDateTime).getTime());
        } catch (Exception e) {
            return localDateTime;
        }
    }

    /** "05 Mar" for a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") time. */
    public static String getFormattedDateMonth(String dateTime) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateTime);
            return new SimpleDateFormat("dd MMM", Locale.US).format(date);
        } catch (Exception e) {
            return dateTime;
        }
    }

    /** Server form of a local time: GMT "yyyy-MM-dd HH:mm:ss". */
    public static String convertTimeToDateTimeFormat(long timeInMillis) {
        return getGMTFromLocal(timeInMillis);
    }

    public static String getGMTFromLocal(long timeInMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(timeInMillis));
    }

    /** Milliseconds of a GMT "yyyy-MM-dd HH:mm:ss" time; 0 when it cannot be read. */
    public static long getLocalTimeFromGMT(String gmtDateTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.parse(gmtDateTime).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** A GMT "yyyy-MM-dd HH:mm:ss" time as the same form in the device's time zone. */
    public static String getLocalDateTimeFromGMT(String gmtDateTime) {
        long time = getLocalTimeFromGMT(gmtDateTime);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** Time of day in the user's 12/24-hour setting. */
    public static String getTimeDataFormat(Context context, long timeInMillis) {
        return android.text.format.DateFormat.getTimeFormat(context).format(new Date(timeInMillis));
    }

    /** Local "yyyy-MM-dd HH:mm:ss"; getTimeMilisFormat reads it back. */
    public static String getTimeDateDataFormat(Context context, long timeInMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeInMillis));
    }

    public static long getTimeMilisFormat(Context context, String localDateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(localDateTime).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getTimeMilisFormatFromYYYYMMDD(Context context, String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** How long ago a GMT "yyyy-MM-dd HH:mm:ss" time was, e.g. "2 days ago". */
    public static CharSequence getTimeSpan(String gmtDateTime) {
        long time = getLocalTimeFromGMT(gmtDateTime);
        if (time == 0) {
            return gmtDateTime;
        }
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    public static String getTimeString(Context context, String gmtDateTime) {
        return getTimeSpan(gmtDateTime).toString();
    }

    /** "mm:ss" of a duration. */
    public static String timeFormatMinSec(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "HH:mm:ss" of a duration. */
    public static String timeFormatString(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /** A duration in its largest unit, e.g. "2 days", "3 hours", "15 minutes". */
    public static String timeDayString(long millis) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        if (days > 0) {
            return days + (days == 1 ? " day" : " days");
        }
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        if (hours > 0) {
            return hours + (hours == 1 ? " hour" : " hours");
        }
        long minutes = Math.max(1, TimeUnit.MILLISECONDS.toMinutes(millis));
        return minutes + (minutes == 1 ? " minute" : " minutes");
    }

    /**
     * The start of a session seen from now: {text, time left, names a day}. Within a day the text is
     * the "HH:mm" countdown ("00:00" once it has begun); further away it is the day and time of the
     * start, e.g. "Mon, 05 Mar 08:00 PM".
     */
    public static Object[] timeString(long startTime, long timeLeft) {
        if (timeLeft >= DateUtils.DAY_IN_MILLIS) {
            String day = new SimpleDateFormat("EEE, dd MMM hh:mm a", Locale.US).format(new Date(startTime));
            return new Object[]{day, timeLeft, true};
        }
        long minutes = Math.max(0, TimeUnit.MILLISECONDS.toMinutes(timeLeft));
        return new Object[]{String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60), timeLeft, false};
    }

    /* ---------------------------------------------------------------------------------------- */
    /* The learner's flags, read from the preference keys that the screens and services write.  */
    /* ---------------------------------------------------------------------------------------- */

    public static boolean isProUser(Context context) {
        return Preferences.get(context, "IS_PRO_USER", false);
    }

    /** Ads are off for pro users, after an ad-free purchase, or when the server disables them. */
    public static boolean isAdEnabled(Context context) {
        return !Preferences.get(context, "IS_PRO_USER", false) && !Preferences.get(context, "AD_FREE_USER", false)
                && !Preferences.get(context, "IS_USER_AD_DISBLED", false);
    }

    public static boolean isFreeTrialUsed(Context context) {
        return Preferences.get(context, "IS_FREE_TRIAL_USED", false);
    }

    public static boolean isPhoneVerified(Context context) {
        return Preferences.get(context, "IS_PHONE_NUMBER_FETCHED", false);
    }

    public static boolean isJobsProTabEnable() {
        return Preferences.get(CAApplication.getApplication(), "KEY_JOBS_PRO_ENABLED", false);
    }

    /** The pro product the purchase screens sell. */
    public static String getProProductName() {
        return isJobsProTabEnable() ? "HelloEnglishJobsPro" : "HelloEnglishPro";
    }

    public static boolean isLessonMultiplayerEnabled(Context context) {
        // The learner's default game type (CAChooseGameType) "single" keeps the lesson games single player.
        return Preferences.get(context, "IS_LESSON_MULTIPLAYER_ENABLED", false) && !"single".equals(Preferences.get(context, "KEY_SELECTED_GAME_TYPE", ""));
    }

    public static boolean isMultiplayerEnabled(Context context) {
        return Preferences.get(context, "IS_MULTIPLAYER_ENABLED", true);
    }

    public static boolean isChatHeadEnabled(Context context) {
        return Preferences.get(context, "IS_CHAT_HEAD_ENABLED", false);
    }

    /** Set through the server's PREF_VALUE_ARRAY; off unless the server turns it on. */
    public static boolean isAudioLessonEnabled(Context context) {
        return Preferences.get(context, "IS_AUDIO_LESSON_ENABLED", false);
    }

    /** Set through the server's PREF_VALUE_ARRAY; off unless the server turns it on. */
    public static boolean isProPopupEnabled(Context context) {
        return Preferences.get(context, "IS_PRO_POPUP_ENABLED", false);
    }

    /** Set through the server's PREF_VALUE_ARRAY; GCM registrations are saved unless the server turns it off. */
    public static boolean isSaveGcm(Context context) {
        return Preferences.get(context, "IS_SAVE_GCM", true);
    }

    /** Pull notifications of every type are on unless IS_PULL_NOTIFICATION_ENABLE is "false". */
    public static boolean isPullEnabled(Context context, String type) {
        return "true".equalsIgnoreCase(Preferences.get(context, "IS_PULL_NOTIFICATION_ENABLE", "true"));
    }

    /** The early paywall of KEY_ENABLE_EARLY_PRO_PAYWALL, {"shouldEnablePaywall": true, "wallVal": 4}. */
    public static boolean isPaywallEnabled(Context context) {
        try {
            return new JSONObject(Preferences.get(context, "KEY_ENABLE_EARLY_PRO_PAYWALL", "{}")).optBoolean("shouldEnablePaywall", false);
        } catch (JSONException e) {
            return false;
        }
    }

    /** PRO_BLOCK_SCREEN lists the screens a non-pro user is stopped at, e.g. {"nextTask": true, "delta": 10}. */
    public static boolean isProScreenBlocked(Context context, String screen) {
        try {
            return new JSONObject(Preferences.get(context, "PRO_BLOCK_SCREEN", "{}")).optBoolean(screen, false);
        } catch (JSONException e) {
            return false;
        }
    }

    /** Levels between two pro breaks, from PRO_BLOCK_SCREEN's "delta". */
    public static int getProBlockScreenDelta(Context context) {
        try {
            return new JSONObject(Preferences.get(context, "PRO_BLOCK_SCREEN", "{}")).optInt("delta", 0);
        } catch (JSONException e) {
            return 0;
        }
    }

    /** The phone screen is shown when PHONE_SCREEN_DATA enables it for at least one learning reason. */
    public static boolean isPhoneScreenEnable(Context context) {
        try {
            JSONObject data = new JSONObject(Preferences.get(context, "PHONE_SCREEN_DATA", "{}"));
            JSONArray names = data.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                if (data.optBoolean(names.getString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
        return false;
    }

    /** A CSF school user: the server gave the user a CSF group. */
    public static boolean isCSFUser(Context context) {
        return isValidString(Preferences.get(context, "USER_CSF_GROUP", ""));
    }

    /** Installed from the CSF campaign (utm_campaign=csf in the install referrer). */
    public static boolean isCSFCompaign(Context context) {
        return "csf".equalsIgnoreCase(getQueryMap(Preferences.get(context, "INITIAL_UTM_SOURCE", "")).get("utm_campaign"));
    }

    /** Installed from the IELTS campaign (utm_campaign=ielts in the install referrer). */
    public static boolean isIELTSCompaign(Context context) {
        return "ielts".equalsIgnoreCase(getQueryMap(Preferences.get(context, "INITIAL_UTM_SOURCE", "")).get("utm_campaign"));
    }

    /** The organisation's test rule from PREMIUM_USER_DATA: "server", "local" or "no". */
    public static String isTestCumpolsary(Context context) {
        try {
            return new JSONObject(Preferences.get(context, "PREMIUM_USER_DATA", "{}")).optString("is_test_compulsory", "no");
        } catch (JSONException e) {
            return "no";
        }
    }

    /** Whether the organisation ranks only the earnings made after its install date (PREMIUM_USER_DATA). */
    public static boolean shouldFetchRankAFterADate(Context context) {
        try {
            return "1".equals(new JSONObject(Preferences.get(context, "PREMIUM_USER_DATA", "{}")).optString("rank_after_date", "0"));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Whether a profile tab ("lesson" or "b2b") is shown. Without an organisation only the lesson tab
     * is; an organisation hides a tab by marking it "Hide" in PREMIUM_USER_DATA's tabShowStatus.
     */
    public static boolean getTabShowStatus(Context context, String tab) {
        if (Defaults.getInstance(context).organizationId == 0) {
            return "lesson".equalsIgnoreCase(tab);
        }
        try {
            JSONObject status = new JSONObject(Preferences.get(context, "PREMIUM_USER_DATA", "{}")).optJSONObject("tabShowStatus");
            return status == null || !"Hide".equalsIgnoreCase(status.optString(tab));
        } catch (JSONException e) {
            return true;
        }
    }

    /**
     * Notification time packed as hour*100+minute ("thematicTime" 19:00, "homeworknudgeTime" 21:00
     * unless the organisation's PREMIUM_USER_DATA sets it).
     */
    public static int getNotificationTimeTime(Context context, String key) {
        int defaultTime = "homeworknudgeTime".equalsIgnoreCase(key) ? 2100 : 1900;
        try {
            return new JSONObject(Preferences.get(context, "PREMIUM_USER_DATA", "{}")).optInt(key, defaultTime);
        } catch (JSONException e) {
            return defaultTime;
        }
    }

    /** The initial test is offered to a new learner until it has been taken. */
    public static boolean shouldInitialTestoutShown(Context context) {
        int status = Preferences.get(context, "NORMAL_USER_INITIAL_TESTOUT_STATUS", -1);
        return (status == 0 || status == 3) && !Preferences.get(context, "INITIAL_TESTOUT_COMPLETED", false);
    }

    public static int getMaxTestoutLevel(Context context) {
        return Math.max(1, com.SyleNex.lessons.quiz.CAQuizUtility.getTestOutLevel(context));
    }

    public static String getDemoClassType() {
        return Preferences.get(CAApplication.getApplication(), "DEMO_CLASS_TYPE", "1");
    }

    /** The lesson colour theme: 1 dark, 2 light, 0 the layouts' own colours. */
    public static int getTheme() {
        return Preferences.get(CAApplication.getApplication(), "LESSON_THEME", 0);
    }

    /** Credits per dollar; the server may change it through PREF_VALUE_ARRAY. */
    public static int getDollarValue() {
        return Preferences.get(CAApplication.getApplication(), "DOLLAR_VALUE", 50);
    }

    /** A testing build installs under a package name ending in ".test". */
    public static boolean isTestingApk(Context context) {
        return context.getPackageName().endsWith(".test");
    }

    /** The discount offer of a premium course from PRICE_OFFER_DATA, or null. */
    public static JSONObject getOfferObject(String courseName) {
        try {
            return new JSONObject(Preferences.get(CAApplication.getApplication(), "PRICE_OFFER_DATA", "{}")).optJSONObject(courseName);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Loads DEPRECATED_ACTIONS into deprecatedActions and tells whether the action is one of them. */
    public static boolean isDeprecatedAction(Context context, String action) {
        ArrayList<String> actions = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(Preferences.get(context, "DEPRECATED_ACTIONS", "[]"));
            for (int i = 0; i < array.length(); i++) {
                actions.add(array.getString(i));
            }
        } catch (JSONException e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
        deprecatedActions = actions;
        return action != null && actions.contains(action);
    }

    /**
     * Whether the reward-ad bonus of the key was already earned that day: BonusAdsPopup credits a
     * payout as a REWARD_AD_BONUS earning tagged "dd-MM-yyyy_key".
     */
    public static boolean isAdsBonusEarned(Activity activity, int timeLimit, String dateString, String key) {
        int coins = new DatabaseInterface(activity).getUserEarningCoins(UserEarning.getUserId(activity), UserEarning.EarnedVia.REWARD_AD_BONUS, dateString + "_" + key);
        return coins > 0;
    }

    /**
     * Counts one campaign share (COKE_MAX_SHARE_APP and today's COKE_DAILY_MAX_SHARE_APP) and tells
     * whether both counts are still within the campaign's limits.
     */
    public static boolean cokeShareCountUpdate(Context context) {
        String today = getDate(System.currentTimeMillis());
        if (!today.equals(Preferences.get(context, "COKE_LAST_SHARE_DATE_APP", ""))) {
            Preferences.put(context, "COKE_LAST_SHARE_DATE_APP", today);
            Preferences.put(context, "COKE_DAILY_MAX_SHARE_APP", 0);
        }
        int shares = Preferences.get(context, "COKE_MAX_SHARE_APP", 0) + 1;
        int dailyShares = Preferences.get(context, "COKE_DAILY_MAX_SHARE_APP", 0) + 1;
        Preferences.put(context, "COKE_MAX_SHARE_APP", shares);
        Preferences.put(context, "COKE_DAILY_MAX_SHARE_APP", dailyShares);
        return shares <= Preferences.get(context, "COKE_MAX_SHARE", 0) && dailyShares <= Preferences.get(context, "COKE_DAILY_MAX_SHARE", 0);
    }

    public static boolean isQuizJoinedEventSend(Context context, String quizId) {
        return Preferences.get(context, "QUIZ_JOINED_EVENT_SENT_" + quizId, false);
    }

    public static void updateQuizJoinedEventSend(Context context, String quizId) {
        Preferences.put(context, "QUIZ_JOINED_EVENT_SENT_" + quizId, true);
    }

    public static void setTestStatus(Context context, String status) {
        Preferences.put(context, "TEST_STATUS", status);
    }

    /** The learner's analytics group; set to 19 for IELTS learners. */
    public static int getUserSet(Context context) {
        return Preferences.get(context, "USER_SET", 0);
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Install age                                                                              */
    /* ---------------------------------------------------------------------------------------- */

    /** APP_INSTALL_TIME; the first call stores the package's install time when no one has yet. */
    public static long getAppInstallTime(Context context) {
        long installTime = Preferences.get(context, "APP_INSTALL_TIME", 0L);
        if (installTime == 0L) {
            try {
                installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (Exception e) {
                installTime = System.currentTimeMillis();
            }
            if (installTime <= 0) {
                installTime = System.currentTimeMillis();
            }
            Preferences.put(context, "APP_INSTALL_TIME", installTime);
        }
        return installTime;
    }

    public static String getUserInstallGMTTime(Context context) {
        return getGMTFromLocal(getAppInstallTime(context));
    }

    public static int daysSinceInstall(Context context) {
        return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - getAppInstallTime(context));
    }

    /** Installed less than 24 hours ago. */
    public static boolean isADayZeroUser(Context context) {
        return daysSinceInstall(context) < 1;
    }

    /** Installed less than 12 hours ago. */
    public static boolean isADayZeroUser_12h(Context context) {
        return System.currentTimeMillis() - getAppInstallTime(context) < TimeUnit.HOURS.toMillis(12);
    }

    /** Installed today by the calendar. */
    public static boolean isADayZeroUserByDate(Context context) {
        return getDate(getAppInstallTime(context)).equals(getDate(System.currentTimeMillis()));
    }

    /** Installed less than 7 days ago. */
    public static boolean isAWeekZeroUser(Context context) {
        return daysSinceInstall(context) < 7;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Device, screen and app                                                                   */
    /* ---------------------------------------------------------------------------------------- */

    public static boolean isConnectedToInternet(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** An activity that is finishing or destroyed; anything else (a service, the application) never is. */
    public static boolean isActivityDestroyed(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return context == null;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion() {
        return getAppVersionName(CAApplication.getApplication());
    }

    public static String getCPUArch() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** Free memory of the device in bytes. */
    public static long getAvailableRam() {
        ActivityManager manager = (ActivityManager) CAApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.availMem;
    }

    /** Free bytes of the app's internal storage. */
    public static long getAvailableInternalMemorySize(Context context) {
        StatFs stat = new StatFs(context.getFilesDir().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Video calls need a front camera. */
    public static boolean isVideoSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /** English name of the country of a time zone, e.g. "India" for Asia/Kolkata; "" when unknown. */
    public static String getCountry(TimeZone timeZone) {
        try {
            String region = android.icu.util.TimeZone.getRegion(timeZone.getID());
            if (region == null || "001".equals(region)) {
                return "";
            }
            return new Locale("", region).getDisplayCountry(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isEUCountr() {
        return TimeZone.getDefault().getID().startsWith("Europe/");
    }

    /** Countries offered for a phone number, as {"country": name, "code": calling code}; India first. */
    public static List<HashMap<String, String>> getCountryCodeVal() {
        String[][] codes = {{"India", "91"}, {"Bangladesh", "880"}, {"Nepal", "977"}, {"Pakistan", "92"},
                {"Sri Lanka", "94"}, {"Indonesia", "62"}, {"Malaysia", "60"}, {"Thailand", "66"}, {"China", "86"},
                {"Turkey", "90"}, {"Saudi Arabia", "966"}, {"United Arab Emirates", "971"}, {"Brazil", "55"},
                {"Spain", "34"}, {"France", "33"}, {"United Kingdom", "44"}, {"United States", "1"}};
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (String[] code : codes) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("country", code[0]);
            map.put("code", code[1]);
            list.add(map);
        }
        return list;
    }

    /** The currency sign of an ISO code, e.g. "\u20b9" for INR, "$" for USD; the code itself when unknown. */
    public static String getCountryCurrency(String currencyIso) {
        try {
            return Currency.getInstance(currencyIso).getSymbol(Locale.US);
        } catch (Exception e) {
            return currencyIso;
        }
    }

    /** Speech-recognizer tag of a language name, e.g. "english" gives "en-IN", "hindi" gives "hi-IN". */
    public static String getBCP47LanguageCode(String languageName) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getDisplayLanguage(Locale.US).equalsIgnoreCase(languageName)) {
                return locale.getLanguage() + "-IN";
            }
        }
        return "en-IN";
    }

    /** The base context with the interface language the learner chose (PREFERED_APP_LANGUAGE), when one is set. */
    public static Context updateResources(Context context) {
        String language = Preferences.get(context, "PREFERED_APP_LANGUAGE", "");
        if (!isValidString(language)) {
            return context;
        }
        Locale locale = new Locale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Which locale numbers are printed in: 0 US, 1 en-IN, 2 the device's. Learners in India read
     * Indian grouping; others get US digits unless their device language is English.
     */
    public static int shouldSetEnglishLocaleForString(Context context) {
        if ("India".equalsIgnoreCase(getCountry(TimeZone.getDefault()))) {
            return 1;
        }
        return "en".equals(Locale.getDefault().getLanguage()) ? 2 : 0;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Views, fonts and toasts                                                                  */
    /* ---------------------------------------------------------------------------------------- */

    public static void setFontToAllTextView(Context context, View view, Typeface typeface) {
        if (view == null || typeface == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface, ((TextView) view).getTypeface() == null ? Typeface.NORMAL : ((TextView) view).getTypeface().getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFontToAllTextView(context, group.getChildAt(i), typeface);
            }
        }
    }

    /** Like setFontToAllTextView, for the text views whose tag is the given one. */
    public static void setFontToAllTextViewWithTag(Context context, View view, Typeface typeface, String tag) {
        if (view == null || typeface == null) {
            return;
        }
        if (view instanceof TextView) {
            if (tag.equals(view.getTag())) {
                ((TextView) view).setTypeface(typeface);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFontToAllTextViewWithTag(context, group.getChildAt(i), typeface, tag);
            }
        }
    }

    /** Tablets: every text under the view is made 1.5 times larger. */
    public static void setFontSizeToAllTextView(Context context, View view) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * 1.5f);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFontSizeToAllTextView(context, group.getChildAt(i));
            }
        }
    }

    /** Height the text takes in the text view's paint when wrapped to the width. */
    public static int getHeightOfMultiLineText(String text, TextView textView, int width) {
        TextPaint paint = new TextPaint(textView.getPaint());
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, width)).build();
        return layout.getHeight();
    }

    /** Sets the view's height to height * factor (tablets give 1.5). */
    public static void setViewHeight(Context context, View view, float height, float factor) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (height * factor);
        view.setLayoutParams(params);
    }

    public static void setViewHeightWidth(Context context, View view, float height, float width, float factor) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (height * factor);
        params.width = (int) (width * factor);
        view.setLayoutParams(params);
    }

    public static void setViewTopMargin(Context context, View view, float margin, float factor) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = (int) (margin * factor);
        view.setLayoutParams(params);
    }

    /** "full" hides the status bar; anything else shows it again. */
    public static void setScreenMode(Activity activity, String mode) {
        if ("full".equalsIgnoreCase(mode)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Fades the screen's content in when it opens. */
    public static void setupEnterAnimation(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.setAlpha(0f);
            content.animate().alpha(1f).setDuration(300).start();
        }
    }

    /** The app's toast look: white text on the app's dark toast background. */
    public static void setToastStyling(Toast toast, Context context) {
        View view = toast.getView();
        if (view == null) {
            return;
        }
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.ca_blue));
        TextView text = view.findViewById(android.R.id.message);
        if (text != null) {
            text.setTextColor(Color.WHITE);
        }
    }

    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        setToastStyling(toast, context);
        toast.show();
    }

    public static void showToast(String message) {
        showToast(CAApplication.getApplication(), message);
    }

    public static void showLongToast(String message) {
        Context context = CAApplication.getApplication();
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        setToastStyling(toast, context);
        toast.show();
    }

    /** Tells the learner to turn the sound up when the media volume is off. */
    public static void showVolumeWarning(Context context, String message) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            showToast(context, message);
        }
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Files                                                                                    */
    /* ---------------------------------------------------------------------------------------- */

    public static String readFile(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            return readStream(in);
        } finally {
            in.close();
        }
    }

    public static String readFile(Context context, String path) throws IOException {
        return readFile(path);
    }

    /** A file of the app's files directory, by name. */
    public static String readFileForName(Context context, String fileName) throws IOException {
        return readFile(context.getFilesDir() + "/" + fileName);
    }

    public static String readAssets(Context context, String fileName) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        try {
            return readStream(in);
        } finally {
            in.close();
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    public static void writeToFile(Context context, String data, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** Keeps a serializable object under a name in the app's files; false when it cannot be written. */
    public static boolean saveObject(Context context, Object object, String name) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
            return false;
        }
    }

    /** The object saveObject kept under the name, or null. */
    public static Object getObject(Context context, String name) {
        try {
            ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void deleteObject(Context context, String name) {
        context.deleteFile(name);
    }

    public static void copyFile(File source, File destination) throws IOException {
        if (destination.getParentFile() != null) {
            destination.getParentFile().mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            copyStream(in, new FileOutputStream(destination));
        } finally {
            in.close();
        }
    }

    public static void copyAssetFileToInternalStorage(Context context, String assetPath, String destinationPath) throws IOException {
        File destination = new File(destinationPath);
        if (destination.getParentFile() != null) {
            destination.getParentFile().mkdirs();
        }
        InputStream in = context.getAssets().open(assetPath);
        try {
            copyStream(in, new FileOutputStream(destination));
        } finally {
            in.close();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }

    public static void deleteFileRecursive(Context context, File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFileRecursive(context, child);
                }
            }
        }
        file.delete();
    }

    /** Logs the tree under a folder, one line per file, indented by depth. */
    public static void listDirectory(String tag, File folder, int depth) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            indent.append("  ");
        }
        for (File child : children) {
            Log.d(tag, indent + child.getName());
            if (child.isDirectory()) {
                listDirectory(tag, child, depth + 1);
            }
        }
    }

    /** Path of a sample page (resume, cover letter) in the course's downloaded files, or null. */
    public static String getSampleHtmlPath(Context context, String organization, String fileName) {
        File found = findFile(new File(context.getFilesDir() + "/Downloadable Lessons/" + organization), fileName);
        return found == null ? null : found.getAbsolutePath();
    }

    private static File findFile(File folder, String fileName) {
        File[] children = folder.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                File found = findFile(child, fileName);
                if (found != null) {
                    return found;
                }
            } else if (child.getName().equals(fileName)) {
                return child;
            }
        }
        return null;
    }

    public static boolean isImageFormat(String extension) {
        return Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp").contains(extension == null ? "" : extension.toLowerCase(Locale.US));
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Downloads                                                                                */
    /* ---------------------------------------------------------------------------------------- */

    /** Saves the URL's content at the path; false when the download fails. */
    public static boolean downloadFileFromServer(String url, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(CAServerInterface.target(url.replace(" ", "%20"))).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return false;
            }
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            try {
                copyStream(in, new FileOutputStream(file));
            } catch (IOException e) {
                file.delete();
                throw e;
            } finally {
                in.close();
                connection.disconnect();
            }
            return true;
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
            return false;
        }
    }

    /** Like downloadFileFromServer(url, path), telling the listener the size, the progress and the outcome. */
    public static boolean downloadFileFromServer(String url, String path, com.SyleNex.practice.livequiz.LiveQuizDownloadService.DownloadListener listener) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(CAServerInterface.target(url.replace(" ", "%20"))).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                listener.failedDownload();
                return false;
            }
            int length = connection.getContentLength();
            listener.startDownload(length);
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int count;
                int done = 0;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                    done += count;
                    listener.progress(length > 0 ? (int) (done * 100L / length) : 0, done / 1024);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            listener.finishDownload();
            return true;
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
            listener.failedDownload();
            return false;
        }
    }


    /** Whether the URL answers 200 to a HEAD request. */
    public static boolean isUrlAvaialable(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(15000);
            int code = connection.getResponseCode();
            connection.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Bitmaps                                                                                  */
    /* ---------------------------------------------------------------------------------------- */

    /** The file decoded at the smallest sample size that still covers width x height (-1 for full size). */
    public static Bitmap getBitmap(String path, int width, int height) throws FileNotFoundException {
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Like getBitmap(path, width, height), downloading the file from the URL first when it is missing. */
    public static Bitmap getBitmap(String path, String url, int width, int height) throws FileNotFoundException {
        if (url != null && !new File(path).exists()) {
            downloadFileFromServer(url, path);
        }
        return getBitmap(path, width, height);
    }

    /** The image at the URL, downloaded to the path unless it is already there. */
    public static Bitmap getBitmap(String url, String path) {
        if (!new File(path).exists() && !downloadFileFromServer(url, path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmap(Resources resources, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** What the view shows, as a bitmap. */
    public static Bitmap getBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getScaleBitmap(Resources resources, int resId, int width, int height) {
        return getBitmap(resources, resId, width, height);
    }

    public static Bitmap getRequiredBitmap(String path, int width, int height) {
        try {
            return getBitmap(path, width, height);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** The image of the URL kept at savePath; with useCache false it is downloaded again. */
    public static Bitmap getImageBitmap(Context context, String url, String savePath, int width, int height, boolean useCache) {
        if ((!useCache || !new File(savePath).exists()) && isValidString(url)) {
            downloadFileFromServer(url, savePath);
        }
        try {
            return getBitmap(savePath, width, height);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** A downloaded icon sized for the screen width (dp times density). */
    public static Bitmap downloadIconFromFiles(String path, float screenWidthDp, float density) {
        int width = (int) (screenWidthDp * density);
        try {
            return getBitmap(path, width, width);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static Bitmap downloadIconFromServer(String url, String path, float screenWidthDp, float density) {
        if (!downloadFileFromServer(url, path)) {
            return null;
        }
        return downloadIconFromFiles(path, screenWidthDp, density);
    }

    /** Writes the bitmap as PNG, or JPEG when the extension says so; false when it cannot be written. */
    public static boolean saveBitmapLocally(Bitmap bitmap, String path, String extension) {
        if (bitmap == null) {
            return false;
        }
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Bitmap.CompressFormat format = extension != null && extension.toLowerCase(Locale.US).contains("jp")
                    ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(format, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
            return false;
        }
    }

    /** A blurred copy: the bitmap is scaled by the factor and box-blurred with the radius in pixels. */
    public static Bitmap fastblur(Bitmap source, float scale, int radius) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        int[] result = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    int yy = Math.min(height - 1, Math.max(0, y + dy));
                    for (int dx = -radius; dx <= radius; dx++) {
                        int p = pixels[yy * width + Math.min(width - 1, Math.max(0, x + dx))];
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        n++;
                    }
                }
                result[y * width + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        bitmap.setPixels(result, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** The bitmap drawn over a background of the colour, so its transparent parts show the colour. */
    public static Bitmap setColorOnTransparentArea(Bitmap source, int color) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(source, 0, 0, null);
        return bitmap;
    }

    public static Bitmap roundedCornerBitmap(Bitmap source, int radius) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return bitmap;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Analytics: events go to Flurry and Firebase Analytics, app events to Facebook            */
    /* ---------------------------------------------------------------------------------------- */

    public static void event(Context context, String name, Map<String, ?> params) {
        HashMap<String, String> values = new HashMap<String, String>();
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        FlurryAgent.logEvent(name, values);
        try {
            FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
        } catch (Throwable e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
    }

    public static void firebaseEvent(String name, Bundle params) {
        try {
            FirebaseAnalytics.getInstance(CAApplication.getApplication()).logEvent(name, params);
        } catch (Throwable e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
    }

    public static void appEventsLogger(String name, Bundle params) {
        try {
            AppEventsLogger.newLogger(CAApplication.getApplication()).logEvent(name, params);
        } catch (Throwable e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
    }

    public static void sendFacebookEvent(Context context, String name, Map<String, String> params, String valueToSum) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        try {
            AppEventsLogger.newLogger(context).logEvent(name, Double.parseDouble(valueToSum), bundle);
        } catch (Throwable e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
    }

    public static void errorEvent(Context context, HashMap<String, String> params) {
        event(context, "Error", params);
    }

    /** Records a step of the pro purchase funnel in the funnel-events table, off the calling thread. */
    public static void addProFunnelEventsToDB(final String action, final String location) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CAFunnelEvents.add(null, "Pro", action, location, "UNSYNCED");
            }
        }).start();
    }

    /** The first pro screen the learner ever saw. */
    public static void sendFirstProScreenName(Context context, String screenName) {
        if (!isValidString(Preferences.get(context, "FIRST_PRO_SCREEN_NAME", ""))) {
            Preferences.put(context, "FIRST_PRO_SCREEN_NAME", screenName);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("screen", screenName);
            event(context, "FirstProScreen", params);
        }
    }

    public static void sendSharedEvent(Context context, String medium, String id, String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("medium", medium);
        params.put("id", id);
        params.put("type", type);
        event(context, "Shared", params);
    }

    public static void sendShareClickedEvent(Context context, String id, String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("type", type);
        event(context, "ShareClicked", params);
    }

    public static void premiumBuyNowClicked(Context context, String productName, String location, String title) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("productName", productName);
        params.put("location", location);
        params.put("title", title);
        event(context, "PremiumBuyNowClicked", params);
    }

    public static void premiumBuyScreenEvent(Context context, String productName, String location, String price, HashMap<String, String> customParams) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (customParams != null) {
            params.putAll(customParams);
        }
        params.put("productName", productName);
        params.put("location", location);
        params.put("price", price);
        event(context, "PremiumBuyScreen", params);
    }

    public static void premiumPaymentMethodEvent(Context context, String productName, String method, String location, String price, HashMap<String, String> customParams) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (customParams != null) {
            params.putAll(customParams);
        }
        params.put("productName", productName);
        params.put("method", method);
        params.put("location", location);
        params.put("price", price);
        event(context, "PremiumPaymentMethod", params);
    }

    public static void premiumPaymentSuccess(Context context, String productName, String method, String location, String eventPrice, String currency,
                                             String amount, String currencyIso, boolean firstPayment, HashMap<String, String> customParams) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (customParams != null) {
            params.putAll(customParams);
        }
        params.put("productName", productName);
        params.put("method", method);
        params.put("location", location);
        params.put("price", currency + eventPrice);
        params.put("amount", amount);
        params.put("currency", currencyIso);
        params.put("firstPayment", String.valueOf(firstPayment));
        event(context, "PremiumPaymentSuccess", params);
    }

    public static void premiumPaymentUnsuccessfull(Context context, String productName, String method, String location, String eventPrice, String currency,
                                                   String amount, String currencyIso, HashMap<String, String> customParams) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (customParams != null) {
            params.putAll(customParams);
        }
        params.put("productName", productName);
        params.put("method", method);
        params.put("location", location);
        params.put("price", currency + eventPrice);
        params.put("amount", amount);
        params.put("currency", currencyIso);
        event(context, "PremiumPaymentUnsuccessful", params);
    }

    /** A caught failure: logged, and kept as an event so it reaches the analytics dashboards. */
    public static void logCrashReport(Context context, Throwable error, String message) {
        Log.e("CrashReport", message, error);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("message", message);
        params.put("error", exceptionMessage(error));
        event(context, "CrashReport", params);
    }

    /** The purchase as the JSON the payment listener and the server expect. */
    public static String getPurchaseDetails(Purchase purchase, String type) {
        JSONObject data = new JSONObject();
        try {
            data.put("orderId", purchase.getOrderId());
            data.put("purchaseToken", purchase.getPurchaseToken());
            data.put("developerPayload", purchase.getDeveloperPayload());
            data.put("purchaseState", purchase.getPurchaseState());
            data.put("type", type);
        } catch (JSONException e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
        return data.toString();
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Notifications, jobs and push topics                                                     */
    /* ---------------------------------------------------------------------------------------- */

    public static NotificationChannel notificationChannel(String id, String name, String description) {
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(description);
        return channel;
    }

    /** The notification a foreground service shows while it works. */
    public static Notification getForegroundNotification(Context context) {
        if (isOreo()) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel("Other", "Other", "Hello english helpline"));
        }
        return new NotificationCompat.Builder(context, "Other")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    public static void cancelNotification(Context context, String tag, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(tag, id);
    }

    public static void cancelAllNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /** Broadcast notifications are shown unless the learner turned them off. */
    public static boolean shouldShowNotification(String broadcastType, Context context) {
        return Preferences.get(context, "IS_BROADCAST_NOTIFICATION_ENABLED", true);
    }

    private static void notify(Context context, String tag, int id, String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (isOreo()) {
            manager.createNotificationChannel(notificationChannel("Other", "Other", "Hello english helpline"));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, "Other")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(tag, id, notification);
    }

    /** Confirms a booked class; tapping it opens the class link. */
    public static void classNotification(Context context, String sessionId, String teacherName, String topicName, String time, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        notify(context, "class", sessionId == null ? 0 : sessionId.hashCode(), topicName + " with " + teacherName,
                "Your class is booked for " + time + ". Tap to join at that time.", intent);
    }

    /** A voice session's request or booking; tapping it opens the session (VoiceInitiateActivity), fetched from the server. */
    public static void voiceNotification(Context context, String sessionId, String text) {
        Intent intent = new Intent(context, com.SyleNex.voice.VoiceInitiateActivity.class).putExtra("notifId", String.valueOf(com.SyleNex.gcm.CAFirebaseMessagingService.VOICE_NOTIFICATION_ID))
                .putExtra("session_id", sessionId).putExtra("fetchFromServer", true);
        notify(context, "voice", com.SyleNex.gcm.CAFirebaseMessagingService.VOICE_NOTIFICATION_ID, context.getString(R.string.app_name), text, intent);
    }

    /** Reminds a pro learner of the pro webinar; tapping it opens the app. */
    public static void showProWebinarNotification(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
        }
        notify(context, "proWebinar", 601, context.getString(R.string.app_name), "Your Pro webinar is starting soon. Join now!", intent);
    }

    /** Schedules the app's recurring main job (sync of queued requests and impressions), hourly when online. */
    public static void setJobScheduler(Context context) {
        com.SyleNex.common.server.CAJobService.scheduleJob(context, com.SyleNex.common.server.CAJobService.MAIN_JOB, true, true, false, 3600, 7200);
    }

    /** Subscribes to a push topic; unless temporary, the topic is kept in SUBSCRIBED_TOPICS to renew with a new token. */
    public static void subscribeToTopic(String topic, boolean isTemporary) {
        if (!isValidString(topic)) {
            return;
        }
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } catch (Throwable e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
        if (!isTemporary) {
            Context context = CAApplication.getApplication();
            ArrayList<String> topics = new ArrayList<String>(Arrays.asList(Preferences.get(context, "SUBSCRIBED_TOPICS", "").split(",")));
            topics.remove("");
            if (!topics.contains(topic)) {
                topics.add(topic);
            }
            Preferences.put(context, "SUBSCRIBED_TOPICS", android.text.TextUtils.join(",", topics));
        }
    }

    public static void unSubscribeToTopic(String topic) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } catch (Throwable e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
        Context context = CAApplication.getApplication();
        ArrayList<String> topics = new ArrayList<String>(Arrays.asList(Preferences.get(context, "SUBSCRIBED_TOPICS", "").split(",")));
        topics.remove("");
        topics.remove(topic);
        Preferences.put(context, "SUBSCRIBED_TOPICS", android.text.TextUtils.join(",", topics));
    }

    /** Moves the learner to the push topic of their install age, "day_N". */
    public static void subcribeWithDaysSinceInstall(Context context) {
        String topic = "day_" + daysSinceInstall(context);
        String oldTopic = Preferences.get(context, "DAYS_SINCE_INSTALL_TOPIC", "");
        if (!topic.equals(oldTopic)) {
            if (isValidString(oldTopic)) {
                unSubscribeToTopic(oldTopic);
            }
            subscribeToTopic(topic, false);
            Preferences.put(context, "DAYS_SINCE_INSTALL_TOPIC", topic);
        }
    }

    /** Adds a calendar event for a booked class; false when the calendar cannot be written. */
    public static boolean addCalenderEvent(Context context, long startTime, long endTime, String title, String description) {
        try {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startTime);
            values.put(CalendarContract.Events.DTEND, endTime);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.CALENDAR_ID, 1);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            return context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values) != null;
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
            return false;
        }
    }

    /** Plays a short sound of the app (res/raw, "tap-low" is tap_low). */
    public static void playAssetSound(Context context, String name) {
        int id = context.getResources().getIdentifier(name.replace('-', '_'), "raw", context.getPackageName());
        if (id == 0) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, id);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Server requests and the learner's account                                               */
    /* ---------------------------------------------------------------------------------------- */

    /** Queues a request that could not be sent, for SyncService to send later. */
    public static void addToUnsyncedList(Context context, String baseUrl, String action, ArrayList<CAServerParameter> params) {
        try {
            SyncService.updateUnsyncedUrls(context, baseUrl, action, params, false);
        } catch (JSONException e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
    }

    /** Keeps an impression that could not be loaded offline in IMPRESSION_ANALYTICS_OFFLINE, id to URL. */
    public static synchronized void addUnsyncedImpressionAnalytics(Context context, String id, String url) {
        if (!isValidString(url)) {
            return;
        }
        try {
            JSONObject impressions = new JSONObject(Preferences.get(context, "IMPRESSION_ANALYTICS_OFFLINE", "{}"));
            impressions.put(id + "_" + System.currentTimeMillis(), url);
            Preferences.put(context, "IMPRESSION_ANALYTICS_OFFLINE", impressions.toString());
        } catch (JSONException e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
    }

    /**
     * Asks the server for the learner's hello code ("getUserCode") when none is stored yet and
     * keeps it in USER_HELLO_CODE. Tells whether a code is now known. Blocks: call off the main thread.
     */
    public static boolean getReferreralCode(Context context) {
        if (isValidString(Preferences.get(context, "USER_HELLO_CODE", ""))) {
            return true;
        }
        if (!isConnectedToInternet(context)) {
            return false;
        }
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("user_code", "true"));
        params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        try {
            JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(context, "getUserCode", params));
            if (response.has("success")) {
                Preferences.put(context, "USER_HELLO_CODE", response.getString("success"));
                return true;
            }
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
        return false;
    }

    /** The learner's hello code; off the main thread it is fetched from the server when not stored yet. "" when unknown. */
    public static String getUserHelloCode(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getReferreralCode(context);
        }
        return Preferences.get(context, "USER_HELLO_CODE", "");
    }

    /** The learner's credit details from the server ("getUserCreditsDetails"), e.g. {"balance": "12"}; null on failure. */
    public static JSONObject getUserCreditsDetails(Context context) {
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        try {
            JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(context, "getUserCreditsDetails", params));
            return response.optJSONObject("success");
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
            return null;
        }
    }

    /** {balance} of the learner's credits, also kept in USER_CREDITS_LEFT; {-1} when it cannot be read. */
    public static float[] getUserCredits(Context context) {
        JSONObject details = getUserCreditsDetails(context);
        if (details == null || !details.has("balance")) {
            return new float[]{-1};
        }
        float balance = (float) details.optDouble("balance", -1);
        Preferences.put(context, "USER_CREDITS_LEFT", balance);
        return new float[]{balance};
    }

    /** Sends the avatar chosen as profile image (PROFILE_IMAGE), or queues it when that fails. */
    public static void sendImageNameToServer() {
        final Context context = CAApplication.getApplication();
        final ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("avatar", Preferences.get(context, "PROFILE_IMAGE", "")));
        params.add(new CAServerParameter("user_action", "true"));
        params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendOrQueue(context, "addAvatar", params);
            }
        }).start();
    }

    /** Tells the server which word the learner looked up, in which screen, and whether its meaning was found. */
    public static void sendWordRequestToServer(Context context, String word, String source, boolean isFound) {
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        params.add(new CAServerParameter("word", word));
        params.add(new CAServerParameter("source", source));
        params.add(new CAServerParameter("isFound", isFound ? "1" : "0"));
        sendOrQueue(context, "saveWordRequest", params);
    }

    /** Sends the words the learner saw in an article. */
    public static void sendWordListToServer(Context context, HashMap<String, String> wordMap) {
        if (wordMap == null || wordMap.isEmpty()) {
            return;
        }
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        params.add(new CAServerParameter("words", new JSONArray(wordMap.keySet()).toString()));
        sendOrQueue(context, "saveSeenWords", params);
    }

    private static void sendOrQueue(Context context, String action, ArrayList<CAServerParameter> params) {
        try {
            if (isConnectedToInternet(context) && new JSONObject(CAServerInterface.callPHPActionSync(context, action, params)).has("success")) {
                return;
            }
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
        addToUnsyncedList(context, "https://mail.example/english-app/home.php", action, params);
    }

    /** Asks the server for the voice-call token of the learner and keeps it in VOICE_TOKEN. */
    public static void voiceTokenGeneration(final Context context, final String helloCode, final String gcmId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
                params.add(new CAServerParameter("helloCode", helloCode != null ? helloCode : Preferences.get(context, "USER_HELLO_CODE", "")));
                params.add(new CAServerParameter("gcmId", gcmId != null ? gcmId : Preferences.get(context, "GCM_REG_ID", "")));
                try {
                    JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(context, "generateVoiceToken", params));
                    if (response.has("success")) {
                        Preferences.put(context, "VOICE_TOKEN", response.getString("success"));
                    }
                } catch (Exception e) {
                    if (isDebugModeOn) {
                        printStackTrace(e);
                    }
                }
            }
        }).start();
    }

    /** Enrolls (1) or unenrolls (0) the learner in a premium course; true when the server accepts. */
    public static boolean courseEnroll(Context context, com.SyleNex.database.entity.AllCourses course, int enroll) {
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        params.add(new CAServerParameter("courseId", String.valueOf(course.courseId)));
        params.add(new CAServerParameter("enroll", String.valueOf(enroll)));
        try {
            return new JSONObject(CAServerInterface.callPHPActionSync(context, "enrollCourse", params)).has("success");
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
            return false;
        }
    }

    /**
     * Follows a user ("addFollower"): the values go to the server in the order the screens pass
     * them, as value1, value2, ...; true when the server accepts.
     */
    public static boolean addFollower(Context context, boolean isDataReady, String... values) {
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        params.add(new CAServerParameter("isDataReady", String.valueOf(isDataReady)));
        for (int i = 0; i < values.length; i++) {
            params.add(new CAServerParameter("value" + (i + 1), values[i]));
        }
        try {
            return new JSONObject(CAServerInterface.callPHPActionSync(context, "addFollower", params)).has("success");
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
            return false;
        }
    }

    /** Saves the Facebook picture as the profile picture and uploads it. */
    public static void uploadFacebookBitmap(Context context, Bitmap bitmap, String path) {
        if (saveBitmapLocally(bitmap, path, "png")) {
            try {
                CAServerInterface.uploadProfileImage(path, String.valueOf(getDensity(context)));
            } catch (Exception e) {
                if (isDebugModeOn) {
                    printStackTrace(e);
                }
            }
        }
    }

    /** The link as it is shared; no short-link domain is configured, so it is shared as is. */
    public static String getDynamicLink(String url) {
        return url;
    }

    /** Leaves the purchase's payment id and validity as a message in the learner's helpline chat. */
    public static void savePurchaseHelpline(Context context, String paymentId, String validity) {
        storeHelplineMessage(context, "Thank you for buying Hello English Pro. It is valid for " + validity + ". Payment ID: " + paymentId);
    }

    public static void saveGoldPurchaseHelpline(Context context, String paymentId, String validity) {
        storeHelplineMessage(context, "Thank you for buying Hello English Gold. It is valid for " + validity + ". Payment ID: " + paymentId);
    }

    private static void storeHelplineMessage(Context context, String message) {
        try {
            com.SyleNex.chat.support.CAChatMessage chatMessage = new com.SyleNex.chat.support.CAChatMessage(message, "", false, System.currentTimeMillis(), true, false, "");
            chatMessage.setMsgCategory("regular");
            com.SyleNex.database.entity.HelplineData.storeChatMessage(chatMessage.getJSONFormat(), Preferences.get(context, "USER_EMAIL", "unknown"));
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
    }

    /** Confirms a plan purchase: plan, validity and payment id. */
    public static void showProPlanPurchaseDialog(Activity activity, String paymentId, String validity, String productName, String planTitle) {
        if (isActivityDestroyed(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(planTitle)
                .setMessage("Your plan is active for " + validity + ".\nPayment ID: " + paymentId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Tells the learner to update the app for a course that needs a newer version. */
    public static void showDialog(Activity activity) {
        if (isActivityDestroyed(activity)) {
            return;
        }
        final Activity host = activity;
        new AlertDialog.Builder(activity)
                .setMessage("This course needs the latest version of the app. Please update to continue.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateApp(host);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Opens the app's store page. */
    public static void updateApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Course content under files/Downloadable Lessons                                          */
    /* ---------------------------------------------------------------------------------------- */

    private static String lessonsFolder(Context context) {
        return context.getFilesDir() + "/Downloadable Lessons/";
    }

    private static String languagePair(Context context) {
        Defaults defaults = Defaults.getInstance(context);
        return defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US);
    }

    /** The lesson list of the course, "<from>_to_<to>_lesson_details.json". */
    public static JSONArray getCourseData(Context context) throws IOException, JSONException {
        return new JSONArray(readFile(lessonsFolder(context) + languagePair(context) + "_lesson_details.json"));
    }

    /**
     * Coin values of the course: "<from>_to_<to>_coin_mappings.json" that VersionFetchService
     * writes, else the shipped "coin_mappings.json", else an empty mapping (1 coin for everything).
     */
    public static JSONObject getCoinMappings(Context context) {
        String[] files = {languagePair(context) + "_coin_mappings.json", "coin_mappings.json"};
        for (String file : files) {
            try {
                return new JSONObject(readFile(lessonsFolder(context) + file));
            } catch (Exception e) {
                if (isDebugModeOn) {
                    printStackTrace(e);
                }
            }
        }
        return new JSONObject();
    }

    /** Coins per question of an audio or video task. */
    public static int getEquivalentCountsForAudioVideo() {
        return CoinsUtility.getEquivalentCoins(CAApplication.getApplication(), new String[]{CoinsUtility.KEY_PRACTICE, "AudioVideo"}, true);
    }

    /** Coins per question of a flip or succinct game. */
    public static int getEquivalentCountsForFlipSuccint() {
        return CoinsUtility.getEquivalentCoins(CAApplication.getApplication(), new String[]{CoinsUtility.KEY_PRACTICE, "FlipSuccint"}, true);
    }

    /** Coins per question of the pronunciation game of a lesson. */
    public static int getEquivalentCountsForPronunciation(Context context, int lessonNumber) {
        return CoinsUtility.getEquivalentCoins(context, new String[]{CoinsUtility.KEY_LESSON, String.valueOf(lessonNumber), "Pronunciation"}, true);
    }

    /** Lesson images of the default course, "lesson_image_mappings.json" ({"Lesson": {...}}). */
    public static JSONObject getLessonImageMappings(Context context) {
        try {
            return new JSONObject(readFile(lessonsFolder(context) + "lesson_image_mappings.json"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Lesson images of an advanced course, in the course's folder; null when it has none. */
    public static JSONObject getLessonImageMappings(Context context, String fromLanguage, String toLanguage, int courseId) {
        try {
            return new JSONObject(readFile(lessonsFolder(context) + courseId + "/" + fromLanguage + "_to_" + toLanguage + "_lesson_image_mappings.json"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Lesson images of an organisation's course, in its folder; null when it has none. */
    public static JSONObject getLessonImageMappingsB2B(Context context, int organizationId) {
        try {
            return new JSONObject(readFile(lessonsFolder(context) + organizationId + "/lesson_image_mappings.json"));
        } catch (Exception e) {
            return null;
        }
    }

    /** The conversation game of a lesson (coinsMapping), 0 when the lesson has none. */
    public static int lessonConversationGameMapping(int lessonNumber, int organization) {
        if (lessonNumber < 0 || lessonNumber >= coinsMapping.length) {
            return 0;
        }
        return coinsMapping[lessonNumber];
    }

    public static boolean isConversationGame(int lessonNumber, int organization) {
        return lessonConversationGameMapping(lessonNumber, organization) > 0;
    }

    /**
     * The conversation level of an advanced course's lesson: the lesson's number when the course's
     * conversation file has that "Level", else -1.
     */
    public static int getConversationLevel(Context context, int organization, String fromLanguage, String toLanguage, int level) {
        try {
            JSONArray data = new JSONObject(readFile(lessonsFolder(context) + organization + "/" + fromLanguage + "_to_" + toLanguage + "_conversation.json")).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                if (String.valueOf(level).equals(data.getJSONObject(i).optString("Level"))) {
                    return level;
                }
            }
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
        return -1;
    }

    private static JSONObject getLevelData(Context context, int organization, String fromLanguage, String toLanguage, int level, String suffix) {
        try {
            String folder = organization == 0 ? lessonsFolder(context) : lessonsFolder(context) + organization + "/";
            JSONObject all = new JSONObject(readFile(folder + fromLanguage.toLowerCase(Locale.US) + "_to_" + toLanguage.toLowerCase(Locale.US) + suffix));
            if (all.has(String.valueOf(level))) {
                return all.getJSONObject(String.valueOf(level));
            }
            JSONArray data = all.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                if (String.valueOf(level).equals(data.getJSONObject(i).optString("Level"))) {
                    return data.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
        return null;
    }

    /** The conversation of a level, "<from>_to_<to>_conversation.json"; empty when there is none. */
    public static JSONObject getConversations(Context context, int level, String fromLanguage, String toLanguage) {
        JSONObject conversation = getLevelData(context, 0, fromLanguage, toLanguage, level, "_conversation.json");
        return conversation != null ? conversation : new JSONObject();
    }

    /** The video of a course's level, "<from>_to_<to>_videos.json"; null when there is none. */
    public static JSONObject getVideo(Context context, int organization, String fromLanguage, String toLanguage, int level) {
        return getLevelData(context, organization, fromLanguage, toLanguage, level, "_videos.json");
    }

    /** The audio of a course's level, "<from>_to_<to>_audio.json"; null when there is none. */
    public static JSONObject getAudio(Context context, int organization, String fromLanguage, String toLanguage, int level) {
        return getLevelData(context, organization, fromLanguage, toLanguage, level, "_audio.json");
    }

    /** The article of a course's level ("<from>_to_<to>_articles.json") as the article reader's (EBookReading) extras; null when there is none. */
    public static Bundle getArticle(Context context, int organization, String fromLanguage, String toLanguage, int level) {
        JSONObject article = getLevelData(context, organization, fromLanguage, toLanguage, level, "_articles.json");
        if (article == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("articleId", article.optString("id", String.valueOf(level)));
        bundle.putString("title", article.optString("title"));
        bundle.putString("category", article.optString("category"));
        bundle.putString("smallImageName", article.optString("smallImage"));
        bundle.putString("language", toLanguage.toLowerCase(Locale.US));
        bundle.putInt("organization", organization);
        if (article.has("coins")) {
            bundle.putString("coins", article.optString("coins"));
        }
        return bundle;
    }

    /** Imports the lesson topics of a "<...>_snippet_details.json" file ({"data": [...]}) into the snippets table. */
    public static void addSnippetToDB(Context context, String path) {
        try {
            JSONArray data = new JSONObject(readFile(path)).getJSONArray("data");
            int courseId = Defaults.getInstance(context).courseId;
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                Snippet snippet = new Snippet();
                snippet.id = item.getInt("id");
                snippet.courseId = courseId;
                snippet.advancedCourseId = 0;
                snippet.title = item.getString("title");
                snippet.desc = item.getString("desc");
                snippet.largeImage = item.optString("largeImage", "");
                snippet.smallImage = item.optString("smallImage", "");
                snippet.position = item.getInt("position");
                snippet.type = item.getString("type");
                snippet.json = item;
                snippet.update(null);
            }
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
        }
    }

    /** Downloads the course's snippet list from the lessons' download path and imports it. */
    public static void downloadSnippetJSON(Context context) {
        String fileName = languagePair(context) + "_snippet_details.json";
        String path = lessonsFolder(context) + fileName;
        if (downloadFileFromServer(Defaults.RESOURCES_BASE_PATH + "English-App/Downloadable_Lessons_V3/" + fileName, path)) {
            addSnippetToDB(context, path);
        }
    }

    /** The topic the learner is on: the first snippet not completed yet. */
    public static Snippet getTopicDetails(Context context) {
        try {
            int courseId = Defaults.getInstance(context).courseId;
            int position = Snippet.getFirstIncompleteSnippet(null, courseId, 0);
            return Snippet.getSnippetsListForPosition(null, courseId, 0, position);
        } catch (Exception e) {
            return null;
        }
    }

    /** The last lesson completed, from the "L-n" entries of the completed tasks. */
    public static int getCurrentDayFomCompletedTask(Context context, JSONArray completedTasks) {
        int day = 0;
        for (int i = 0; completedTasks != null && i < completedTasks.length(); i++) {
            String task = completedTasks.optString(i);
            if (task.startsWith("L-")) {
                try {
                    day = Math.max(day, Integer.parseInt(task.substring(2)));
                } catch (NumberFormatException e) {
                    if (isDebugModeOn) {
                        printStackTrace(e);
                    }
                }
            }
        }
        return day;
    }

    /** Records that an activity (a level of a task type) was completed, for the weekly progress. */
    public static void saveActivityCompletionInfo(int level, int taskType, long completedAt) {
        com.SyleNex.database.entity.HelloEnglishActivityInfo info = new com.SyleNex.database.entity.HelloEnglishActivityInfo();
        info.level = level;
        info.taskType = taskType;
        info.date = completedAt;
        com.SyleNex.database.entity.HelloEnglishActivityInfo.addActivityInfo(info);
    }

    public static void saveActivityCompletionInfo(int level, int taskType) {
        saveActivityCompletionInfo(level, taskType, System.currentTimeMillis());
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Lesson packages and trivia games                                                         */
    /* ---------------------------------------------------------------------------------------- */

    /** Whether the lesson package "<from>_to_<to>_L<start>_to_L<end>.zip" has been downloaded. */
    public static boolean isPackageZipExists(Context context, int startLesson, int endLesson) {
        return new File(lessonsFolder(context) + languagePair(context) + "_L" + startLesson + "_to_L" + endLesson + ".zip").exists();
    }

    /** Whether the package holding the lesson has been unzipped (UNZIPPED_LESSON_PACKAGES, "start-end,..."). */
    public static boolean isAlreadyUnzip(int lessonNumber) {
        for (String range : Preferences.get(CAApplication.getApplication(), "UNZIPPED_LESSON_PACKAGES", "").split(",")) {
            String[] ends = range.split("-");
            if (ends.length == 2 && lessonNumber >= Integer.parseInt(ends[0]) && lessonNumber <= Integer.parseInt(ends[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unzips the downloaded package that holds the lesson into Downloadable Lessons, reporting progress
     * to the listener (may be null), and records it as unzipped. Returns {start, end} of the package.
     */
    public static int[] lessonUnzip(Context context, int lessonNumber, FileUnzipper.ProgressListener listener) {
        int start = 1;
        int end = 25;
        for (LessonPackage lessonPackage : LessonPackage.get(Defaults.getInstance(context).courseId, 0)) {
            if (lessonNumber >= lessonPackage.getStartLesson() && lessonNumber <= lessonPackage.getEndLesson()) {
                start = lessonPackage.getStartLesson();
                end = lessonPackage.getEndLesson();
                break;
            }
        }
        FileUnzipper unzipper = new FileUnzipper(lessonsFolder(context) + languagePair(context) + "_L" + start + "_to_L" + end + ".zip", lessonsFolder(context));
        unzipper.setOnProgressListener(listener);
        unzipper.unzipLessons();
        String unzipped = Preferences.get(context, "UNZIPPED_LESSON_PACKAGES", "");
        Preferences.put(context, "UNZIPPED_LESSON_PACKAGES", (unzipped.length() > 0 ? unzipped + "," : "") + start + "-" + end);
        return new int[]{start, end};
    }

    /** Whether the trivia game "T<id>.zip" has been downloaded. */
    public static boolean isTriviaGameZipExists(Context context, int id) {
        return new File(lessonsFolder(context) + "T" + id + ".zip").exists();
    }

    /** Unzips the trivia game into "Downloadable Lessons/T<id>/"; false when the zip cannot be read. */
    public static boolean triviaGameUnzip(Context context, int id) {
        return new FileUnzipper(lessonsFolder(context) + "T" + id + ".zip", lessonsFolder(context) + "T" + id + "/").unzip();
    }

    /* ---------------------------------------------------------------------------------------- */
    /* Names and screens                                                                        */
    /* ---------------------------------------------------------------------------------------- */

    /** Analytics name of a task type. */
    public static String getActivityName(int taskType) {
        switch (taskType) {
            case 0: return "Lesson";
            case 1: return "SangriaGame";
            case 2: return "JumbleBee";
            case 3: return "Conversation";
            case 4: return "Article";
            case 6: return "News";
            case 8: return "Video";
            case 9: return "Audio";
            case 10: return "FlipGame";
            case 11: return "FlashVideo";
            case 12: return "ConversationGame";
            case 13: return "SuccinctGame";
            case 14: return "PronunciationGame";
            case 20: return "Article";
            case 21: return "ConversationGame";
            case 22: return "FastReadingGame";
            case 23: return "SynonymGame";
            case 30: return "WordOfTheDay";
            case 36: return "TriviaGame";
            case 37: return "Video";
            case 38: return "DubbingGame";
            case 40: return "WordMemeGame";
            case 41: return "SpeedGame";
            case 43: return "ChatBot";
            case 44: return "ProFeatures";
            case 45: return "Quizathon";
            case 46: return "Spellathon";
            case 47:
            case 48: return "PaidTest";
            default: return "Task" + taskType;
        }
    }

    /** Analytics name of a bookmark: a dictionary word (5001) or the task type's name. */
    public static String getBookmarkType(int type) {
        return type == 5001 ? "Dictionary" : getActivityName(type);
    }

    /** The transliteration of a text from KEY_TRANSLITERATION_DATA, "" when there is none. */
    public static String getTransLiteratedString(String text) {
        try {
            return new JSONObject(Preferences.get(CAApplication.getApplication(), "KEY_TRANSLITERATION_DATA", "{}")).optString(text, "");
        } catch (JSONException e) {
            return "";
        }
    }

    /** The drawable name of an avatar stored under an older name; current names are kept. */
    public static String getNewNameForOldAVatars(String name) {
        return name == null ? "" : name;
    }

    /** Whether the banner's screen and view are still there to show an image in. */
    public static boolean isBannerVisibilityValid(Context context, View view) {
        return !isActivityDestroyed(context) && view != null;
    }

    /**
     * The learner's picture as {link, drawable id, cached}: the Facebook or Google picture, the
     * profile photo file, the saved custom avatar, or else the chosen avatar drawable (empty link).
     */
    public static Object[] getUserImageLink(Context context, int width, int height) {
        boolean loggedIn = Preferences.get(context, "USER_LOGGED_IN", false);
        if (loggedIn && Preferences.get(context, "FROM_FACEBOOK", false) && isValidString(Preferences.get(context, "FACEBOOK_PICTURE_LINK", ""))) {
            return new Object[]{Preferences.get(context, "FACEBOOK_PICTURE_LINK", "") + "?type=large&redirect=true&width=" + width + "&height=" + height, 0, false};
        }
        if (loggedIn && Preferences.get(context, "FROM_GOOGLEPLUS", false) && isValidString(Preferences.get(context, "GOOGLEPLUS_PICTURE_LINK", ""))) {
            return new Object[]{Preferences.get(context, "GOOGLEPLUS_PICTURE_LINK", ""), 0, false};
        }
        if (Preferences.get(context, "FROM_PHOTOS", false)) {
            return new Object[]{context.getFilesDir() + "/Profile Picture/images/profile_picture.png", 0, false};
        }
        if (Preferences.get(context, "FROM_CUSTOM_AVATAR", false)) {
            String path = context.getFilesDir() + "/Profile Picture/images/custom_avatar.png";
            if (saveBitmapLocally(getCustomAvatar(context, width, height), path, "png")) {
                return new Object[]{path, 0, true};
            }
        }
        String avatar = getNewNameForOldAVatars(Preferences.get(context, "FROM_AVATARS", "avataar_profile"));
        return new Object[]{"", context.getResources().getIdentifier(avatar, "drawable", context.getPackageName()), false};
    }

    /**
     * The learner's custom avatar drawn at width x height: the parts of USER_CUSTOM_AVATAR_DETAILS
     * ({"face": {"image": "...png", "color": "#..."}, ...}) layered from files/CustomAvatar/images,
     * each tinted with its colour. Null when there is no custom avatar.
     */
    public static Bitmap getCustomAvatar(Context context, int width, int height) {
        try {
            JSONObject details = new JSONObject(Preferences.get(context, "USER_CUSTOM_AVATAR_DETAILS", "{}"));
            if (details.length() == 0) {
                return null;
            }
            String folder = context.getFilesDir() + "/CustomAvatar/images/";
            Bitmap avatar = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(avatar);
            Rect target = new Rect(0, 0, avatar.getWidth(), avatar.getHeight());
            for (String part : new String[]{"clothes", "face", "eye", "nose", "lips", "hair", "glasses"}) {
                JSONObject item = details.optJSONObject(part);
                if (item == null || !isValidString(item.optString("image"))) {
                    continue;
                }
                Bitmap layer = BitmapFactory.decodeFile(folder + item.optString("image"));
                if (layer == null) {
                    continue;
                }
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                if (isValidString(item.optString("color"))) {
                    paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(item.optString("color")), PorterDuff.Mode.MULTIPLY));
                }
                canvas.drawBitmap(layer, null, target, paint);
            }
            return avatar;
        } catch (Exception e) {
            if (isDebugModeOn) {
                printStackTrace(e);
            }
            return null;
        }
    }

    /** Opens the next level of a course's game through the task launcher and closes the game. */
    public static void openNextChallenge(Activity activity, int organization, int levelNumber, int taskType) {
        Intent intent = new Intent().setClassName(activity, "com.SyleNex.tasks.TaskLauncher");
        intent.putExtra("TASK_TYPE", taskType);
        intent.putExtra("TASK_NUMBER", levelNumber + 1);
        intent.putExtra("organization", organization);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        activity.finish();
    }

    /** Shows the attendance-bonus popup once a day, when the server enables it. */
    public static void showDailyPopup(Activity activity) {
        if (!Preferences.get(activity, "IS_ATTENDENCE_BONUS_POPUP_ENABLED", false)) {
            return;
        }
        long shownAt = Preferences.get(activity, "KEY_ATTENDENCE_POPUP_SHOWN_TIME", 0L);
        if (getDate(shownAt).equals(getDate(System.currentTimeMillis()))) {
            return;
        }
        activity.startActivity(new Intent().setClassName(activity, "com.SyleNex.popups.AttendenceBonusPopup"));
    }

    /**
     * The lock screen of the key flow: the learner may pick a unit (25 lessons each) before the
     * locked lesson and take its test (test 1 covers unit 1) to unlock the lessons after it.
     */
    public static void setLevelUnlockLayout(final Activity activity, int organizationId, int lessonNumber, TextView changeLevelText,
                                            final Spinner levelsSpinner, TextView takeTestButton, LinearLayout changeLevelLayout, RelativeLayout spinnerLayout) {
        ArrayList<String> units = new ArrayList<String>();
        int lastUnit = Math.max(1, (lessonNumber - 1) / 25);
        for (int unit = 1; unit <= lastUnit; unit++) {
            units.add("Unit " + unit);
        }
        android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, units);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        levelsSpinner.setAdapter(adapter);
        levelsSpinner.setSelection(units.size() - 1);
        changeLevelText.setText("Know these lessons already? Take the unit test to unlock them.");
        takeTestButton.setText(activity.getString(R.string.take_test));
        changeLevelLayout.setVisibility(View.VISIBLE);
        spinnerLayout.setVisibility(View.VISIBLE);
        takeTestButton.setVisibility(View.VISIBLE);
        takeTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClassName(activity, "com.SyleNex.tasks.testout.TaskTestOutStartScreen");
                intent.putExtra("EXTRA_TEST", levelsSpinner.getSelectedItemPosition() + 1);
                activity.startActivity(intent);
            }
        });
    }
}
