package com.SyleNex.settings.defaults;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.course.CAAvailableCourses;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The learner's course, read from the preferences the course selection writes (COURSE_ID,
 * FROM_LANGUAGE(_ID), TO_LANGUAGE(_ID)), and the partner organisation, read from the coupon
 * reply kept in PREMIUM_USER_DATA. The dictionary maps are filled by the database layer.
 * initInstance re-reads the preferences into the one shared instance.
 */
public class Defaults {

    /**
     * Base of the resource files (lessons, fonts, images). The system property
     * "sylenex.resources" points it elsewhere, e.g. at a server on this machine.
     */
    public static String RESOURCES_BASE_PATH = System.getProperty("sylenex.resources", "https://storage.example/");

    private static Defaults instance;
    private static String typefacePath;
    private static Typeface typeface;

    private Context context;

    public String fromLanguage;
    public String toLanguage;
    public Integer fromLanguageId;
    public Integer toLanguageId;
    public Integer courseId;

    public int organizationId;
    public String organizationName;
    public String companyName;
    public String shortName;
    public boolean isBrandedB2B;

    /** Meaning to entries, word to entries, and word to meaning. */
    public Hashtable<String, JSONArray> dictionary;
    public Hashtable<String, JSONArray> reverseDictionary;
    public Hashtable<String, String> reverseKeys;

    private Defaults(Context context) {
        this.context = appContext(context);
    }

    private static Context appContext(Context context) {
        // An activity's field initializers run before it is attached: it belongs to the running application.
        if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() == null) {
            return CAApplication.instance;
        }
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Defaults getInstance(Context context) {
        if (instance == null || (context != null && instance.context != appContext(context))) {
            return initInstance(context);
        }
        return instance;
    }

    public static synchronized Defaults initInstance(Context context) {
        // One application has one instance (a new application, as each test's, gets its own).
        if (instance == null || instance.context != appContext(context)) {
            instance = new Defaults(context);
        }
        instance.load();
        return instance;
    }

    private void load() {
        String from = Preferences.get(context, "FROM_LANGUAGE", CAAvailableCourses.LANGUAGE_HINDI);
        String to = Preferences.get(context, "TO_LANGUAGE", CAAvailableCourses.LANGUAGE_ENGLISH);
        // The dictionary belongs to a language pair.
        if (!from.equals(fromLanguage) || !to.equals(toLanguage)) {
            dictionary = null;
            reverseDictionary = null;
            reverseKeys = null;
        }
        fromLanguage = from;
        toLanguage = to;
        fromLanguageId = Preferences.get(context, "FROM_LANGUAGE_ID", CAAvailableCourses.LANG_ID_HINDI);
        toLanguageId = Preferences.get(context, "TO_LANGUAGE_ID", CAAvailableCourses.LANG_ID_ENGLISH);
        courseId = Preferences.get(context, "COURSE_ID", CAAvailableCourses.COURSE_ID_HINDI_ENGLISH);

        JSONObject organization = new JSONObject();
        try {
            organization = new JSONObject(Preferences.get(context, "PREMIUM_USER_DATA", "{}"));
        } catch (Exception e) {
            // Not a coupon reply: no organisation.
        }
        organizationId = organization.optInt("organization", 0);
        companyName = organization.optString("company", "");
        organizationName = organization.optString("organizationName", companyName);
        shortName = organization.optString("shortName", companyName);
        isBrandedB2B = organization.optInt("isBrandedB2B", 0) == 1;
    }

    /** Applies the locale of the given course (INDEX_LOCALE, "language" or "language-COUNTRY"). */
    public void resetAppLocale(int courseId) {
        for (Object[] course : CAAvailableCourses.COURSES) {
            if (((Integer) course[CAAvailableCourses.INDEX_COURSE_ID]).intValue() == courseId) {
                String[] parts = ((String) course[CAAvailableCourses.INDEX_LOCALE]).split("-");
                Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.setLocale(locale);
                configuration.setLayoutDirection(locale);
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                Locale.setDefault(locale);
                return;
            }
        }
    }

    /**
     * The font downloaded for the course's language (FontDownload unzips it into files/Fonts and
     * sets OVERRIDE_FONT), or null when the system font is to be used.
     */
    public static Typeface getSpecialLanguageTypeface(Context context) {
        if (context == null || !Preferences.get(context, "OVERRIDE_FONT", false)) {
            return null;
        }
        String language = getInstance(context).fromLanguage.toLowerCase(Locale.US);
        File[] files = new File(context.getFilesDir(), "Fonts").listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (name.contains(language) && (name.endsWith(".ttf") || name.endsWith(".otf"))) {
                synchronized (Defaults.class) {
                    if (!file.getAbsolutePath().equals(typefacePath)) {
                        typeface = Typeface.createFromFile(file);
                        typefacePath = file.getAbsolutePath();
                    }
                    return typeface;
                }
            }
        }
        return null;
    }
}
