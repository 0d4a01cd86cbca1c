package com.SyleNex.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's settings, kept in SharedPreferences. Each account on the device has its own file: the
 * default account (the first user of the device) uses the default file; any other email, once
 * switched to with resetEmailPref, uses a file named after it. An index file records the default
 * email, the current email and the emails that have a file.
 */
public class Preferences {

    private static final String DEFAULT_FILE = "SyleNex Preferences";
    private static final String INDEX_FILE = "SyleNex Preferences Index";
    private static final String INDEX_CURRENT_EMAIL = "CURRENT_EMAIL";
    private static final String INDEX_DEFAULT_EMAIL = "DEFAULT_EMAIL";
    private static final String INDEX_EMAILS = "EMAILS";

    private static SharedPreferences index(Context context) {
        return context.getSharedPreferences(INDEX_FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences file(Context context, String email) {
        if (email.equals("") || email.equals(getDefaultEmail(context))) {
            return context.getSharedPreferences(DEFAULT_FILE, Context.MODE_PRIVATE);
        }
        return context.getSharedPreferences(DEFAULT_FILE + " " + email, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs(Context context) {
        return file(context, getCurrentEmail(context));
    }

    /** The email whose file is in use; "" while the default account is in use. */
    public static String getCurrentEmail(Context context) {
        return index(context).getString(INDEX_CURRENT_EMAIL, "");
    }

    /** The email of the default account; "" until it is known. */
    public static String getDefaultEmail(Context context) {
        return index(context).getString(INDEX_DEFAULT_EMAIL, "");
    }

    /** Records the email of the default account, while the default file is the one in use. */
    public static void updateDefaultEmailInIndex(Context context, String email) {
        String current = getCurrentEmail(context);
        if (current.equals("") || current.equals(getDefaultEmail(context))) {
            index(context).edit().putString(INDEX_DEFAULT_EMAIL, email).commit();
        }
    }

    /** Switches to the file of the given email (made on first use). */
    public static void resetEmailPref(Context context, String email) {
        Set<String> emails = new HashSet<String>(index(context).getStringSet(INDEX_EMAILS, new HashSet<String>()));
        emails.add(email);
        index(context).edit().putString(INDEX_CURRENT_EMAIL, email).putStringSet(INDEX_EMAILS, emails).commit();
    }

    /** The file of the given email, or null when that email has none. */
    public static SharedPreferences getUserPref(Context context, String email) {
        if (email.equals(getDefaultEmail(context))
                || index(context).getStringSet(INDEX_EMAILS, new HashSet<String>()).contains(email)) {
            return file(context, email);
        }
        return null;
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static int get(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static long get(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static float get(Context context, String key, float defaultValue) {
        return prefs(context).getFloat(key, defaultValue);
    }

    /** A copy the caller may change. */
    public static Set<String> get(Context context, String key, Set<String> defaultValue) {
        Set<String> value = prefs(context).getStringSet(key, null);
        return value == null ? defaultValue : new HashSet<String>(value);
    }

    /** Every key and value of the current account. */
    public static Map<String, ?> getAll(Context context) {
        return prefs(context).getAll();
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void put(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static void put(Context context, String key, Set<String> value) {
        prefs(context).edit().putStringSet(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /** Empties the file of the current account. */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
