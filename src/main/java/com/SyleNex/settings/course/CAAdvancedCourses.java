/*
 * Looks up per-course details in a JSON string stored in Preferences under PREMIUM_COURSE_DETAILS,
 * keyed by the original course id written as a string. Each lookup method reads and parses the
 * whole string again, finds the entry for that id and returns one field. It falls back to -1, null
 * or false when the string is empty, the id is absent, the entry is not an object, the field is
 * missing or parsing throws. The Default methods ignore their argument and read the current course
 * from Defaults instead.
 */
package com.SyleNex.settings.course;

import android.app.Application;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONObject;
import java.util.Locale;

public final class CAAdvancedCourses {

    public static final int ADV_COURSE_ID_INTERVIEW_ENGLISH_2 = 100001;
    public static final int COURSE_ID_INTERVIEW_ENGLISH_2 = 45;

    /**
     * Example: with the stored value {"7":{"courseId":12}}, getCourseId(7) returns 12, and
     * getCourseId(8) returns -1.
     */
    public static int getCourseId(int orgCourseID) {
        try {
            Application application = CAApplication.getApplication();
            String preDetails = Preferences.get(application, "PREMIUM_COURSE_DETAILS", "");
            // An empty string means no details have been stored, so parsing is skipped and the
            // fallback is returned.
            if (!preDetails.equals("")) {
                JSONObject details = new JSONObject(preDetails);
                if (details.has(String.valueOf(orgCourseID))) {
                    // optJSONObject yields null when the value under the id is not a JSON object,
                    // which is why it is checked before use.
                    JSONObject courseDetails = details.optJSONObject(String.valueOf(orgCourseID));
                    if (courseDetails != null && courseDetails.has("courseId")) {
                        return courseDetails.getInt("courseId");
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or type error is swallowed, with the stack trace printed only in debug
            // mode, and the method falls through to -1.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return -1;
    }


    /**
     * Returns null rather than -1 as its fallback, so callers must check for null.
     */
    public static String getCourseName(int orgCourseID) {
        try {
            Application application = CAApplication.getApplication();
            String preDetails = Preferences.get(application, "PREMIUM_COURSE_DETAILS", "");
            if (!preDetails.equals("")) {
                JSONObject details = new JSONObject(preDetails);
                if (details.has(String.valueOf(orgCourseID))) {
                    JSONObject courseDetails = details.optJSONObject(String.valueOf(orgCourseID));
                    if (courseDetails != null && courseDetails.has("courseName")) {
                        return courseDetails.getString("courseName");
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the stored value as it is, without the lower-casing that getFromLanguageDefault
     * applies.
     */
    public static String getFromLanguage(int orgCourseID) {
        try {
            Application application = CAApplication.getApplication();
            String preDetails = Preferences.get(application, "PREMIUM_COURSE_DETAILS", "");
            if (!preDetails.equals("")) {
                JSONObject details = new JSONObject(preDetails);
                if (details.has(String.valueOf(orgCourseID))) {
                    JSONObject courseDetails = details.optJSONObject(String.valueOf(orgCourseID));
                    if (courseDetails != null && courseDetails.has("fromLanguage")) {
                        return courseDetails.getString("fromLanguage");
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getFromLanguageDefault(int orgCourseID) {
        return Defaults.getInstance(CAApplication.getApplication()).fromLanguage.toLowerCase(Locale.US);
    }

    public static int getFromLanguageDefaultId(int orgCourseID) {
        // The argument is ignored; this is the language id of the course currently held by
        // Defaults.
        return Defaults.getInstance(CAApplication.getApplication()).fromLanguageId;
    }

    public static int getFromLanguageId(int orgCourseID) {
        try {
            Application application = CAApplication.getApplication();
            String preDetails = Preferences.get(application, "PREMIUM_COURSE_DETAILS", "");
            if (!preDetails.equals("")) {
                JSONObject details = new JSONObject(preDetails);
                if (details.has(String.valueOf(orgCourseID))) {
                    JSONObject courseDetails = details.optJSONObject(String.valueOf(orgCourseID));
                    if (courseDetails != null && courseDetails.has("fromLanguageId")) {
                        return courseDetails.getInt("fromLanguageId");
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // -1 marks a missing or unreadable id, the same fallback getCourseId uses.
        return -1;
    }

    public static String getToLanguage(int orgCourseID) {
        try {
            Application application = CAApplication.getApplication();
            String preDetails = Preferences.get(application, "PREMIUM_COURSE_DETAILS", "");
            if (!preDetails.equals("")) {
                JSONObject details = new JSONObject(preDetails);
                if (details.has(String.valueOf(orgCourseID))) {
                    JSONObject courseDetails = details.optJSONObject(String.valueOf(orgCourseID));
                    if (courseDetails != null && courseDetails.has("toLanguage")) {
                        // Returns null when the toLanguage field is absent.
                        return courseDetails.getString("toLanguage");
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getToLanguageDefault(int orgCourseID) {
        // Like getFromLanguageDefault, this ignores the argument and lower-cases with Locale.US.
        return Defaults.getInstance(CAApplication.getApplication()).toLanguage.toLowerCase(Locale.US);
    }

    public static int getToLanguageDefaultId(int orgCourseID) {
        return Defaults.getInstance(CAApplication.getApplication()).toLanguageId;
    }

    public static int getToLanguageId(int orgCourseID) {
        try {
            Application application = CAApplication.getApplication();
            String preDetails = Preferences.get(application, "PREMIUM_COURSE_DETAILS", "");
            if (!preDetails.equals("")) {
                JSONObject details = new JSONObject(preDetails);
                if (details.has(String.valueOf(orgCourseID))) {
                    JSONObject courseDetails = details.optJSONObject(String.valueOf(orgCourseID));
                    if (courseDetails != null && courseDetails.has("toLanguageId")) {
                        // The value is read as an int, so a non-numeric value throws and the
                        // method falls through to -1.
                        return courseDetails.getInt("toLanguageId");
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static boolean isAdvanceCourse(int orgCourseID) {
        try {
            Application application = CAApplication.getApplication();
            String preDetails = Preferences.get(application, "PREMIUM_COURSE_DETAILS", "");
            if (!preDetails.equals("")) {
                JSONObject details = new JSONObject(preDetails);
                // Only the presence of the id key counts. An entry with any value, even one that
                // is not an object, makes the result true.
                if (details.has(String.valueOf(orgCourseID)))
                    return true;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean isAdvancedCoursePurchased(int orgCourseID) {
        try {
            Application application = CAApplication.getApplication();
            String preDetails = Preferences.get(application, "PREMIUM_COURSE_DETAILS", "");
            // Logs the entire stored string on every call.
            Log.i("DatabaseFilter", "isAdvancedCoursePurchased org = " + orgCourseID + " preDetails = " + preDetails);
            if (!preDetails.equals("")) {
                JSONObject details = new JSONObject(preDetails);
                if (details.has(String.valueOf(orgCourseID))) {
                    JSONObject courseDetails = details.optJSONObject(String.valueOf(orgCourseID));
                    if (courseDetails != null && courseDetails.has("isPurchased")) {
                        // Only an exact 1 means purchased. For example 0 or 2 gives false, and a
                        // missing isPurchased field also gives false.
                        return courseDetails.getInt("isPurchased") == 1;
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return false;
    }

}
