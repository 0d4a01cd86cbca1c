/*
 * Reads coin values (totals, equivalent coins and prices) from the mapping JSON returned by
 * CAUtility.getCoinMappings, addressed by a key path such as {"Lesson", "3"}, and derives the list
 * of free lessons. A lookup walks the path as deep as it exists and reads a named field from the
 * object it reaches. If the field is missing, it falls back to the nearest "default" object along
 * the path, or to 1. The KEY_ constants are the path segments callers pass in. JSON errors are
 * caught and become 1 or an empty list.
 */
package com.SyleNex.common;

import android.content.Context;
import android.util.Log;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CoinsUtility {
    /**
     * These are path segments rather than full keys, so the same string can appear under different
     * parents, as with KEY_PRACTICE_FACEBOOK and KEY_LOGIN_FACEBOOK.
     */
    public static final String KEY_PRACTICE = "Practice";
    public static final String KEY_PRACTICE_FACEBOOK = "Facebook";
    public static final String KEY_PRACTICE_SANGRIA = "SangriaGame";
    public static final String KEY_PRACTICE_JUMBLE_BEE = "JumbleBee";
    public static final String KEY_PRACTICE_NEWS = "News";

    public static final String KEY_MISC = "Misc";
    public static final String KEY_MISC_RATE_US = "RateUs";

    public static final String KEY_LOGIN = "Login";
    public static final String KEY_LOGIN_FACEBOOK = "Facebook";
    public static final String KEY_LOGIN_GOOGLEPLUS = "GooglePlus";

    public static final String KEY_INVITE = "Invitation";
    public static final String KEY_LESSON = "Lesson";

    /**
     * Reads "total_coins" along keys from the stored mapping, with the fallbacks of
     * getCoinsForKeys.
     */
    public static int getTotalCoins(Context context, String[] keys, boolean isCoinApplicable) {
        int totalCoins = getCoinsForKeys(null, context, keys, isCoinApplicable, "total_coins");
        return totalCoins;
    }

    /**
     * Reads "epc" along keys from the stored mapping, with the fallbacks of getCoinsForKeys.
     */
    public static int getEquivalentCoins(Context context, String[] keys, boolean isCoinApplicable) {
        if (keys != null && keys.length >= 2 && keys[0].equals(KEY_LESSON)) {
            return getCoinsForKeys(null, context, keys, isCoinApplicable, "epc");
        } else {
            return getCoinsForKeys(null, context, keys, isCoinApplicable, "epc");
        }
    }

    /**
     * Reads "price" the same way. When isCoinApplicable is false, a missing price comes back as 1,
     * not 0.
     */
    public static int getPrice(Context context, String[] keys, boolean isCoinApplicable) {
        int totalCoins = getCoinsForKeys(null, context, keys, isCoinApplicable, "price");
        return totalCoins;
    }

    /**
     * keys must hold at least two entries, because the log line below reads keys[1] before the try
     * block. Example: with the mapping {Lesson:{3:{price:0}}}, keys {Lesson,3} and key "price",
     * the walk reaches the "3" object and returns 0.
     */
    public static int getCoinsForKeys(JSONObject temp, Context context, String[] keys, boolean isCoinApplicable,String key) {
        Log.d("COIINNSNNS",key + " inside get "+isCoinApplicable + " ; " + keys[0] + " ; "+ keys[1]);

        // 1 is also the result whenever the JSON lookup throws, for example when a path segment
        // maps to a non-object value.
        int coins = 1;

        try {
            if(temp == null) {
                temp = CAUtility.getCoinMappings(context);
            }
            CustomLog.d("COIINNSNNS","temp: "+temp);
            JSONObject root = temp;

            // Walk down the mapping along the key path as far as it exists
            for (String key1 : keys) {
                Log.d("COIINNSNNS","Inside for key: "+key1);
                // The walk stops at the first missing segment, so a field on an intermediate
                // object is used. With keys {Lesson,7} and no "7", an "epc" placed directly under
                // Lesson would be returned.
                if (temp.has(key1)) {
                    Log.d("COIINNSNNS","Contians Key ");
                    temp = temp.getJSONObject(key1);
                } else {
                    Log.d("COIINNSNNS","NOT Contians Key ");
                    break;
                }
            }
            Log.d("COIINNSNNS", "Before temp: " + temp);
            if (temp != null && temp.has(key)) {
                Log.d("COIINNSNNS","ttyty ");
                coins = temp.getInt(key);
            } else {
                if (isCoinApplicable) {
                    Log.d("COIINNSNNS","t6565");

                    // root still points at the top of the mapping, because temp was moved down the
                    // path; defaults are searched from the top again.
                    return getDefaultCoins(keys, root, key);
                }
                else{
                    Log.d("COIINNSNNS","Eslllssl");

                    return 1;
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            coins = 1;
        }
        return coins;
    }

    /**
     * Walks the key path and returns the value of the given key from the deepest "default" object found, or 1.
     */
    public static int getDefaultCoins(String[] keys, JSONObject temp, String key) throws JSONException {
        Log.d("COIINNSNNS", key + " getDefault temp: " + temp);

        int defaultEquivalentCoins = 1;
        // Deeper defaults overwrite shallower ones. With Lesson.default.epc = 2 and
        // Lesson.3.default.epc = 4, keys {Lesson,3} give 4, and keys {Lesson,9} give 2 when "9" is
        // absent.
        for (String key2 : keys) {
            if (temp.has(key2)) {
                temp = temp.getJSONObject(key2);
                Log.d("COIINNSNNS", "yoo temp: " + temp);
                if (temp != null && temp.has("default")) {
                    JSONObject defaultObject = temp.getJSONObject("default");
                    if (defaultObject != null && defaultObject.has(key)) {
                        defaultEquivalentCoins = defaultObject.getInt(key);
                    }
                }
            } else {
                break;
            }
        }

        Log.d("COIINNSNNS", "defaultEquivalentCoins: " + defaultEquivalentCoins);
        return defaultEquivalentCoins;
    }

    /**
     * Returns the numbers of the free lessons for the current course.
     */
    public static JSONArray getFreeLessons(Context context) {
        // Returned empty when the mapping has no Lesson object or anything before the loop throws.
        JSONArray freeLessonList = new JSONArray();
        try {
            JSONObject coinMappings = CAUtility.getCoinMappings(context);
            JSONObject temp = coinMappings.getJSONObject(KEY_LESSON);

            // Get number of lessons for the current course
            Defaults defaults = Defaults.getInstance(context.getApplicationContext());
            // Lesson numbers are taken to run from 1 to numberOfLessons and to match the string
            // keys under Lesson.
            int numberOfLessons = Lesson.getNumberOfLessons(defaults.courseId, 0);

            for (int i = 1; i <= numberOfLessons; i++) {
                try {
                    // Read on every pass. The "{}" default leaves the paywall off, so only the
                    // price check and the tag check apply.
                    String payWallObj = Preferences.get(context, "KEY_ENABLE_EARLY_PRO_PAYWALL", "{}");
                    JSONObject object = new JSONObject(payWallObj);
                    boolean shouldShowPaywall = object.optBoolean("shouldEnablePaywall", false);
                    int wallVal = object.optInt("wallVal",-1);
                    Log.d("PAyWallVal", "payWallObj " + object);
                    // With the paywall on, only lessons numbered below wallVal can be free:
                    // wallVal = 4 keeps at most lessons 1, 2 and 3.
                    if (shouldShowPaywall && wallVal > 0) {
                        if (temp.has(String.valueOf(i)) && temp.getJSONObject(String.valueOf(i)).getInt("price") == 0
                                && i < wallVal && !Preferences.get(context, "KEY_USER_TAGGED_FOR_KEY_FLOW", false)) {
                            freeLessonList.put(i);
                        }
                    } else {
                        if (temp.has(String.valueOf(i)) && temp.getJSONObject(String.valueOf(i)).getInt("price") == 0 && !Preferences.get(context, "KEY_USER_TAGGED_FOR_KEY_FLOW", false)) {
                            freeLessonList.put(i);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed entry skips only that lesson, and the loop continues with the
                    // next one.
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return freeLessonList;
    }

    /**
     * Same as the context-only variant, but reads from the given mapping when it is not null.
     */
    public static int getEquivalentCoins(JSONObject temp, Context context, String[] keys, boolean isCoinApplicable) {
        if (keys != null && keys.length >= 2 && keys[0].equals(KEY_LESSON)) {
            // A non-null temp replaces the stored mapping, so several lookups can share one loaded
            // mapping.
            return getCoinsForKeys(temp, context, keys, isCoinApplicable, "epc");
        } else {
            return getCoinsForKeys(temp, context, keys, isCoinApplicable, "epc");
        }
    }
}
