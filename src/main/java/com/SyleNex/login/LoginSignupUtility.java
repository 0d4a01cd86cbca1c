/*
 * Static helpers that sign a learner in or up by email, Facebook or Google and record the result
 * on the device. Each server path sends its parameters, extended by addDefaultLoginParams, reads a
 * JSON reply and, on success, writes the account through saveLoginPreferences before
 * sendLoginBroadcast announces it inside the app. The two social handlers first report the account
 * through saveSocialData, which queues the request if it fails. If a DEFAULT_EMAIL is stored, they
 * attach the social account to it locally; if not, they do a full server login through
 * loginUserOnCA and move local earnings to the new email. signoutUser empties preferences apart
 * from a fixed set that it writes back.
 */
package com.SyleNex.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.gcm.GCMServerUtilities;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class directly and no state is held here; all state
 * lives in Preferences, the local database and the server.
 */
public final class LoginSignupUtility {
    /**
     * Broadcasts with this action are sent only through LocalBroadcastManager, so a receiver must
     * register with that manager to get them.
     */
    public static final String ACTION_USER_SINGED_IN = "ACTION_USER_SINGED_IN";
    public static final String EXTRA_USERID = "EXTRA_USERID";
    /**
     * The string values of these two keys differ from their constant names, so receivers must read
     * the extras through the constants and not through names typed by hand.
     */
    public static final String EXTRA_SINGIN_METHOD = "EXTRA_LOGIN_METHOD";
    public static final String EXTRA_SINGIN_OR_SIGNUP = "EXTRA_LOGIN_OR_SIGNUP";
    public static final String EXTRA_USER_NAME = "EXTRA_USER_NAME";
    public static final String EXTRA_USER_LANGUAGE = "EXTRA_USER_LANGUAGE";

    /**
     * Changes the given list in place and returns that same list, so callers can wrap it inline
     * around the list they pass to a server call. Pre-login parameters are added only when
     * IS_DEFAULT_LOGIN is stored as true; a missing flag counts as false. The stored USER_EMAIL
     * takes priority, and GCM_REG_ID is used only if the email is empty. For example, an empty
     * email and a registration id of "r1" give preLoginId=r1.
     */
    public static ArrayList<CAServerParameter> addDefaultLoginParams(Context context, ArrayList<CAServerParameter> params) {
        context = context.getApplicationContext();
        if (Preferences.get(context, "IS_DEFAULT_LOGIN", false)) {
            String cloudEmail = null;
            String regId = Preferences.get(context, "GCM_REG_ID", "");

            String email = Preferences.get(context, "USER_EMAIL", "");
            if (!email.equals("")) {
                cloudEmail = email;
            } else if (!regId.equals("")) {
                cloudEmail = regId;
            }

            // cloudEmail stays null only when both stored values are empty. In that case neither
            // pre-login parameter is sent, so the server never gets an id without its password, or
            // the reverse.
            if (cloudEmail == null) {
                return params;
            }
            params.add(new CAServerParameter("preLoginId", cloudEmail));
            params.add(new CAServerParameter("preLoginPassword", "PRE_LOGIN_PASSWORD_PLACEHOLDER"));
        }

        return params;
    }

    /**
     * The method and action travel as Serializable enum extras, and the user id is whatever the
     * caller chose (an email or a numeric server id). The language extra is read from Defaults
     * when the broadcast is sent, not when the user logged in.
     */
    public static void sendLoginBroadcast(Context context, String userId, String userName, LoginMethod method, LoginOrSignup action) {
        Intent intent = new Intent(LoginSignupUtility.ACTION_USER_SINGED_IN);
        intent.putExtra(LoginSignupUtility.EXTRA_SINGIN_METHOD, method);
        intent.putExtra(LoginSignupUtility.EXTRA_SINGIN_OR_SIGNUP, action);
        intent.putExtra(EXTRA_USERID, userId);
        intent.putExtra(EXTRA_USER_NAME, userName);
        intent.putExtra(EXTRA_USER_LANGUAGE, Defaults.getInstance(context).fromLanguage);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Writes the whole signed-in state into Preferences. Most fields are written unconditionally,
     * so an empty string passed by the email paths replaces any Facebook id or picture link stored
     * earlier. USER_SIGNUP_TIME receives userTypeTimeStamp, and NUMBER_OF_WORDS receives
     * total_coins, which every call in this class passes as 0.
     */
    public static void saveLoginPreferences(Context context, LoginMethod method, int userId, String facebookUserId, String facebookImageUrl, String userEmail, String userFirstname, String userLastname,
                                            int userTypeId, String userTypeValidity, String userTypeTimeStamp, String completedTask, int currentDay, int total_coins, int signup_token) {
        context = context.getApplicationContext();

        Preferences.put(context, "USER_LOGGED_IN", true);
        Preferences.put(context, "USER_METHOD", method.name());
        // A user id of zero or less leaves the stored USER_ID unchanged instead of replacing it.
        if (userId > 0) {
            Preferences.put(context, "USER_ID", userId);
        }
        Preferences.put(context, "FACEBOOK_USER_ID", facebookUserId);
        Preferences.put(context, "FACEBOOK_PICTURE_LINK", facebookImageUrl);
        Preferences.put(context, "USER_EMAIL", userEmail);
        // A first name that fails CAUtility.isValidString keeps the name stored earlier. The last
        // name has no such check and is always replaced.
        if(CAUtility.isValidString(userFirstname)) {
            Preferences.put(context, "USER_FIRSTNAME", userFirstname);
        }
        Preferences.put(context, "USER_LASTNAME", userLastname);
        Preferences.put(context, "USER_TYPE_ID", userTypeId);
        Preferences.put(context, "USER_TYPE_VALIDITY", userTypeValidity);
        Preferences.put(context, "USER_SIGNUP_TIME", userTypeTimeStamp);
        Log.d("RevampCOmpleted", "1: " + completedTask);
        Preferences.put(context, "COMPLETED_TASK", completedTask);

        // The saved day is the largest of three values: the local daily-task day, the quiz
        // test-out level, and the server's day. For example, a local day of 3, a test-out level of
        // 5 and a server day of 4 store 5, so a login never moves the learner back. Callers that
        // pass 0 keep the local value.
        DailyTask dailyTaskObj = new DailyTask(context, Defaults.getInstance(context));
        int tempUserDay = dailyTaskObj.getCurrentDay();
        int testOutLevel = CAQuizUtility.getTestOutLevel(context);
        tempUserDay = Math.max(tempUserDay, testOutLevel);

        Log.d("LevelDynamics", "LoginSignupUtility: " + Math.max(tempUserDay, currentDay) + ":" + tempUserDay + ":" + currentDay);
        Preferences.put(context, "USER_CURRENTDAY", Math.max(tempUserDay, currentDay));
        Preferences.put(context, "NUMBER_OF_WORDS", total_coins);
    }

    /**
     * Sends a linked social account to the updateUserSocialData action and waits for the reply.
     * The reply counts as success only if its JSON has a "success" key; that key's value is not
     * checked.
     */
    public static void saveSocialData(Context context, String userEmail, String socialType, String socialEmail, String socialName, String id, String data) {
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("userId", userEmail));
        params.add(new CAServerParameter("linkType", socialType));
        params.add(new CAServerParameter("social_email", socialEmail));
        params.add(new CAServerParameter("name", socialName));
        params.add(new CAServerParameter("id", id));
        params.add(new CAServerParameter("data", data));
        params.add(new CAServerParameter("socialData", "true"));
        // This starts as true so that any failure, whether a thrown network error, a body that is
        // not JSON, or a reply without "success", falls through to the queue below.
        boolean syncService = true;
        try {
            String serverResponse = CAServerInterface.callPHPActionSync(context, "updateUserSocialData", params);
            JSONObject jsonResponse = new JSONObject(serverResponse);
            syncService = !jsonResponse.has("success");
        } catch (Throwable e) {
        }

        if (syncService) {
            // Something went wrong with the HTTP request. Add it to local storage for next sync.
            try {
                // The same parameters are stored through SyncService so the update can be sent
                // again at a later sync instead of being lost.
                SyncService.updateUnsyncedUrls(context, "https://mail.learning-app.example/english-app/home.php", "updateUserSocialData", params, false);
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Handles a finished Google sign-in. It returns false when the account is null, when no email
     * is available (a toast is shown), or when the server login fails, and returns true otherwise.
     * The display name falls back to "User", and the last name is always empty. The Google id goes
     * into the slot that loginUserOnCA sends as mainFacebookId. Toasts are posted through the
     * handler so the rest of the method can run on a background thread.
     */
    public static boolean googlePlusLoginCompleted(Context context, final GoogleSignInAccount acct, Handler handler, GoogleApiClient client,
                                                   int personPhotoWidth, boolean isStudentSlide) {

        if (acct == null) {
            return false;
        }

        String email;
        final Context appContext = context.getApplicationContext();
        final String firstName, lastName;
        String gplusId = "";
        String timeZone = "";
        firstName = acct.getDisplayName() == null ? "User" : acct.getDisplayName();
        lastName = "";
        gplusId = acct.getId();
        // The time zone is the default TimeZone's full toString() form, not a short id, and it is
        // only used on the server-login branch.
        timeZone = Calendar.getInstance().getTimeZone().toString();
        email = null;
        Log.d("AuthGP", "TimeZone is " + timeZone);

        try {
            // A SecurityException from getEmail is swallowed and leaves email null, which takes
            // the no-email exit below.
            email = acct.getEmail();
        } catch (SecurityException e) {
        }

        if (email == null) {
            handler.post(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(appContext, R.string.email_not_provided, Toast.LENGTH_LONG);
                    CAUtility.setToastStyling(toast, appContext);
                    Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(appContext);
                    if (languageTypeface != null) {
                        CAUtility.setFontToAllTextView(appContext, toast.getView(), languageTypeface);
                    }
                    toast.show();
                }
            });
            return false;
        }

        DatabaseInterface database = new DatabaseInterface(appContext);
        // The reward amount is looked up by the path Login/GooglePlus. The same amount is shown in
        // the toast and credited in both branches.
        int coins = CoinsUtility.getEquivalentCoins(appContext, new String[]{"Login", "GooglePlus"}, true);
        String serverAuthCode = acct.getServerAuthCode();
        Log.i("GoogleTesting", "authCode received: " + (serverAuthCode != null));
        final String userId = Preferences.get(appContext, "DEFAULT_EMAIL", "");
        // The social data is reported before the branch, so it is sent even when DEFAULT_EMAIL is
        // empty. In that case the server receives an empty userId.
        saveSocialData(context, userId, "google", email, firstName + " " + lastName, acct.getId(), serverAuthCode);
        Preferences.put(appContext, "USER_GOOGLE_EMAIL", email);
        // A stored default email means a local account already exists. The Google account is
        // attached to it on the device and no server login is made here.
        if (userId != null && !userId.isEmpty()) {
            String pictureUrl = null;
            if(acct.getPhotoUrl() != null) {
                pictureUrl = acct.getPhotoUrl().toString();

                // Drops the last two characters of the photo URL and appends the requested width.
                // For example, ".../pic50" with a width of 120 becomes ".../pic120". This assumes
                // the URL has at least two characters.
                Preferences.put(appContext, "GOOGLEPLUS_PICTURE_LINK", pictureUrl.substring(0, pictureUrl.length() - 2) + personPhotoWidth);
            }

            Preferences.put(appContext, "USER_LOGGED_IN", true);
            Preferences.put(appContext, "USER_METHOD", LoginMethod.GOOGLEPLUS.toString());
            Preferences.put(appContext, "GOOGLEPLUS_USER_ID", gplusId);
            if(CAUtility.isValidString(firstName)) {
                Preferences.put(appContext, "USER_FIRSTNAME", firstName);
            }
            Preferences.put(appContext, "USER_LASTNAME", lastName);

            UserEarning.EarnedVia earnedVia = UserEarning.EarnedVia.LOGIN_GOOGLEPLUS;
            // Any coins already recorded for this earning type choose which of the two message
            // resources is shown.
            int earnedCoin = database.getUserEarningCoins(userId, earnedVia, 0);
            CAMixPanel.track("Avatar: Changed", "Avatar Name", Preferences.get(appContext, "PROFILE_IMAGE", ""));
            CAMixPanel.registerSuperProperties(new String[]{"Avatar Name"}, new String[]{Preferences.get(appContext, "PROFILE_IMAGE", "")});
            String message = context.getString(R.string.main_login_facebook_message).replace("[name]", firstName);
            String messageToAdd;
            if (earnedCoin > 0) {
                messageToAdd = context.getString(R.string.main_login_googleplus_message_not_got_coin);
            } else {
                messageToAdd = context.getString(R.string.main_login_googleplus_message_got_coin);
            }
            message += "\n";
            // Locale.US keeps the coin number in ASCII digits whatever the device language.
            message += String.format(Locale.US, messageToAdd, coins);
            final String finalMessage = message;
            handler.post(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(appContext, finalMessage, Toast.LENGTH_LONG);
                    CAUtility.setToastStyling(toast, appContext);
                    TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
                    if (tv != null)
                        tv.setGravity(Gravity.CENTER);
                    Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(appContext);
                    if (languageTypeface != null) {
                        CAUtility.setFontToAllTextView(appContext, toast.getView(), languageTypeface);
                    }
                    toast.show();
                }
            });
            // Add the reward coins for google plus login to database.
            database.updateUserCoins(userId, earnedVia, 0, coins);
            Preferences.put(appContext, "LOGIN_TYPE_NEW", "Email");
        } else {
            Defaults defaults = Defaults.getInstance(context);
            // With no default email, a full server login is needed. If it fails, the method
            // returns before any coins are credited or any earnings are moved.
            if (!loginUserOnCA(defaults.courseId, email, gplusId, firstName, lastName, timeZone, appContext, handler, isStudentSlide)) {
                return false;
            }

            // Add the reward coins for google plus login to database.
            database.updateUserCoins(email, UserEarning.EarnedVia.LOGIN_GOOGLEPLUS, 0, coins);
            // A one-time move of earnings to the new email. The flag is cleared first so later
            // logins skip this. Here a missing flag counts as true, while addDefaultLoginParams
            // treats a missing flag as false. Earnings stored under the fixed id and under the GCM
            // registration id are both moved to the email before the server copy is fetched.
            if (Preferences.get(appContext, "IS_DEFAULT_LOGIN", true)) {
                Preferences.put(appContext, "IS_DEFAULT_LOGIN", false);
                String regId = Preferences.get(appContext, "GCM_REG_ID", "");
                database.updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", email);
                database.updateUserEarningUserId(regId, email);
                database.fetchUserEarningsFromMainDatabase(email);
            }

            // After the login, the learned words and completed tasks are refreshed from the
            // server, and push registration is started again in the background for the new
            // account.
            database.addUserWordsToDatabase(null);
            RegistrationService.updateUserWordsFromMainDatabase(appContext);
            DailyTask dailyTask = new DailyTask(appContext, defaults);
            dailyTask.updateCompletedTasksFromCA();
            GCMServerUtilities gcmServerUtilities = new GCMServerUtilities(appContext);
            gcmServerUtilities.registerInBackground();
        }

        return true;
    }

    /**
     * Logs in or signs up a social account through the facebookAndroidLoginSignup action and waits
     * for the reply. It succeeds only when "status" equals the string "1" and "userid" is not the
     * string "0". Because get() returns the raw JSON value, a numeric 1 would not equal "1" and
     * would be treated as a rejection. On success it saves the account, broadcasts it with
     * LoginOrSignup.UNKNOWN and returns true.
     */
    public static boolean loginUserOnCA(Integer courseId, String userEmail, String facebookId, String firstName, String lastName, String timeZone, Context context, final Handler handler, final boolean isStudentSlide) {
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("emailId", userEmail));
            params.add(new CAServerParameter("mainFacebookId", facebookId));
            params.add(new CAServerParameter("firstName", firstName));
            params.add(new CAServerParameter("lastName", lastName));
            params.add(new CAServerParameter("fbtz", timeZone));
            params.add(new CAServerParameter("courseId", String.valueOf(courseId)));
            String serverResponse = CAServerInterface.callSyleNexActionSync(context, "facebookAndroidLoginSignup", addDefaultLoginParams(context, params));

            JSONObject jsonResponse = new JSONObject(serverResponse);
            if (jsonResponse.has("status") && jsonResponse.get("status").equals("1")) {
                if (!jsonResponse.get("userid").equals("0")) {
                    int coins = CoinsUtility.getEquivalentCoins(context, new String[]{"Login", "Facebook"}, true);
                    String message;
                    // The reply's "login" or "signup" flag picks the message. If neither flag is
                    // "1", no toast is shown, but the account is still saved below. String.format
                    // here uses the device's default locale.
                    if (jsonResponse.has("login") && jsonResponse.get("login").equals("1")) {
                        // This is a login. Show login message
                        message = context.getString(R.string.main_login_facebook_message).replace("[name]", firstName);
                        message += "\n";
                        message += String.format(context.getString(R.string.main_login_facebook_message_not_got_coin), coins);
                        final String finalMessage = message;
                        handler.post(new Runnable() {
                            public void run() {
                                Toast toast = Toast.makeText(context, finalMessage, Toast.LENGTH_LONG);
                                CAUtility.setToastStyling(toast, context);
                                TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
                                if (tv != null)
                                    tv.setGravity(Gravity.CENTER);
                                Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(context);
                                if (languageTypeface != null) {
                                    CAUtility.setFontToAllTextView(context, toast.getView(), languageTypeface);
                                }
                                toast.show();
                            }
                        });
                    } else if (jsonResponse.has("signup") && jsonResponse.get("signup").equals("1")) {
                        // This is a signup. Show signup message
                        message = context.getString(R.string.main_login_facebook_message).replace("[name]", firstName);
                        message += "\n";
                        message += String.format(context.getString(R.string.main_login_facebook_message_got_coin), coins);
                        final String finalMessage = message;
                        handler.post(new Runnable() {
                            public void run() {
                                Toast toast = Toast.makeText(context, finalMessage, Toast.LENGTH_LONG);
                                CAUtility.setToastStyling(toast, context);
                                TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
                                if (tv != null)
                                    tv.setGravity(Gravity.CENTER);
                                Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(context);
                                if (languageTypeface != null) {
                                    CAUtility.setFontToAllTextView(context, toast.getView(), languageTypeface);
                                }
                                toast.show();
                            }
                        });
                    }
                    // A non-numeric userid throws here. The outer catch handles it, so nothing has
                    // been saved yet and the method returns false.
                    int userIdInServer = Integer.parseInt(jsonResponse.get("userid").toString());
                    String profileImage = "https://graph.facebook.com/" + facebookId + "/picture";

                    JSONObject userType = jsonResponse.getJSONObject("type");
                    int type = Integer.parseInt(userType.get("UserType").toString());
                    String validUpto = "";
                    // ValidUpto is read only for a non-zero UserType. Type 0 stores an empty
                    // validity.
                    if (type != 0) {
                        validUpto = userType.get("ValidUpto").toString();
                    }

                    // Save login preferences as user is logged in.
                    String timeStamp = jsonResponse.get("signuptime").toString();
                    // The signuptime read above is required, so a reply without it fails before
                    // anything is saved. CurrentDay is optional and defaults to 0, which lets
                    // saveLoginPreferences keep the local day.
                    int currentDay = 0;
                    if (jsonResponse.has("CurrentDay")) {
                        currentDay = jsonResponse.getInt("CurrentDay");
                    }
                    saveLoginPreferences(context, LoginMethod.FACEBOOK, userIdInServer, facebookId, profileImage, userEmail, firstName, lastName, type, validUpto, timeStamp, "{}", currentDay, 0, 0);

                    // The broadcast carries the email when one is known and falls back to the
                    // server's numeric id as text.
                    if (userEmail != null) {
                        sendLoginBroadcast(context, userEmail, firstName, LoginMethod.FACEBOOK, LoginOrSignup.UNKNOWN);
                    } else {
                        sendLoginBroadcast(context, jsonResponse.get("userid").toString(), firstName, LoginMethod.FACEBOOK, LoginOrSignup.UNKNOWN);
                    }
                    return true;
                }
            }
            // The server did not accept the login
            handler.post(new Runnable() {
                public void run() {
                    if (isStudentSlide) {
                        Toast toast = Toast.makeText(context, R.string.network_error_1, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, context);
                        Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(context);
                        if (languageTypeface != null) {
                            CAUtility.setFontToAllTextView(context, toast.getView(), languageTypeface);
                        }
                        toast.show();
                    }
                }
            });
            return false;
        } catch (Throwable e1) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e1);
            }
            handler.post(new Runnable() {
                public void run() {
                    if (isStudentSlide) {
                        Toast toast = Toast.makeText(context, R.string.network_error_1, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, context);
                        Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(context);
                        if (languageTypeface != null) {
                            CAUtility.setFontToAllTextView(context, toast.getView(), languageTypeface);
                        }
                        toast.show();
                    }
                }
            });
        }
        return false;
    }

    /**
     * Stores only the Facebook id, a picture link built from that id, and the names. It does not
     * mark the user as logged in or set USER_METHOD.
     */
    public static void saveStudentInformation(String facebookId, String firstName, String lastName, Context context) {
        String profileImage = "https://graph.facebook.com/" + facebookId + "/picture";
        Preferences.put(context, "FACEBOOK_USER_ID", facebookId);
        Preferences.put(context, "FACEBOOK_PICTURE_LINK", profileImage);
        if(CAUtility.isValidString(firstName)) {
            Preferences.put(context, "USER_FIRSTNAME", firstName);
        }
        Preferences.put(context, "USER_LASTNAME", lastName);
    }

    /**
     * Facebook version of the Google handler above, with the same two branches and the same return
     * rules. The first-name fallback, last name and time zone come from the graph user. On the
     * default-email branch it also starts push registration again and returns true straight away.
     */
    public static boolean onFacebookLoginCompleted(Context context, final JSONObject graphUser, GraphResponse response, Handler handler, boolean isStudentSlide) {

        if (graphUser == null) {
            return false;
        }
        Log.i("AppLogin", "graphUser: " + graphUser);
        String timeZone = "";
        String facebookId = graphUser.optString("id");
        final Context appContext = context.getApplicationContext();
        final String firstName, lastName;
        // optString gives an empty string for a missing key, so an absent first_name leaves
        // firstName empty. CAUtility.isValidString then decides later whether that value is
        // stored.
        firstName = graphUser.optString("first_name") == null ? "User" : graphUser.optString("first_name");
        lastName = graphUser.optString("last_name") == null ? "" : graphUser.optString("last_name");
        timeZone = graphUser.optString("timezone") == null ? "" : graphUser.optString("timezone");
        String email = null;
        email = graphUser.optString("email") == null ? null : graphUser.optString("email").toString();
        // With no email from the graph user, a synthetic address is built from the Facebook id
        // plus a fixed Facebook mail domain. This keeps one stable key per Facebook account for
        // coins and earnings.
        if (email == null || email.isEmpty()) {
            try {
                email = facebookId + "@facebook.com";
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

        if (email == null) {
            handler.post(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(appContext, R.string.email_not_provided, Toast.LENGTH_LONG);
                    CAUtility.setToastStyling(toast, appContext);
                    Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(appContext);
                    if (languageTypeface != null) {
                        CAUtility.setFontToAllTextView(appContext, toast.getView(), languageTypeface);
                    }
                    toast.show();
                }
            });
            return false;
        }
        // This flag is set before any server call, so it stays true even if the login below fails.
        Preferences.put(context, "USER_SLIDE_98_FB_LOGIN", true);
        DatabaseInterface database = new DatabaseInterface(appContext);
        int coins = CoinsUtility.getEquivalentCoins(appContext, new String[]{"Login", "Facebook"}, true);

        final String userId = Preferences.get(appContext, "DEFAULT_EMAIL", "");

        // The full graph-user JSON is sent as the social data payload.
        saveSocialData(context, userId, "facebook", email, firstName + " " + lastName, facebookId, graphUser.toString());
        Preferences.put(appContext, "USER_FACEBOOK_EMAIL", email);
        if (userId != null && !userId.isEmpty()) {
            String profileImage = "https://graph.facebook.com/" + facebookId + "/picture";
            Preferences.put(appContext, "USER_LOGGED_IN", true);
            Preferences.put(appContext, "USER_METHOD", LoginMethod.FACEBOOK.toString());
            Preferences.put(appContext, "FACEBOOK_USER_ID", facebookId);
            Preferences.put(appContext, "FACEBOOK_PICTURE_LINK", profileImage);

            if(CAUtility.isValidString(firstName)) {
                Preferences.put(appContext, "USER_FIRSTNAME", firstName);
            }
            Preferences.put(appContext, "USER_LASTNAME", lastName);
            CAMixPanel.track("Avatar: Changed", "Avatar Name", Preferences.get(appContext, "PROFILE_IMAGE", ""));
            CAMixPanel.registerSuperProperties(new String[]{"Avatar Name"}, new String[]{Preferences.get(appContext, "PROFILE_IMAGE", "")});
            UserEarning.EarnedVia earnedVia = UserEarning.EarnedVia.LOGIN_FACEBOOK;
            // As in the Google path, earnings already recorded for LOGIN_FACEBOOK choose which of
            // the two message resources is used.
            int earnedCoin = database.getUserEarningCoins(userId, earnedVia, 0);
            String message = context.getString(R.string.main_login_facebook_message).replace("[name]", firstName);
            String messageToAdd;
            Log.d("CoinsFB", "The coins are " + earnedCoin);
            if (earnedCoin > 0) {
                messageToAdd = context.getString(R.string.main_login_facebook_message_not_got_coin);
            } else {
                messageToAdd = context.getString(R.string.main_login_facebook_message_got_coin);
            }
            message += "\n";
            message += String.format(Locale.US, messageToAdd, coins);
            final String finalMessage = message;
            handler.post(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(appContext, finalMessage, Toast.LENGTH_LONG);
                    CAUtility.setToastStyling(toast, appContext);
                    TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
                    if (tv != null)
                        tv.setGravity(Gravity.CENTER);
                    Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(appContext);
                    if (languageTypeface != null) {
                        CAUtility.setFontToAllTextView(appContext, toast.getView(), languageTypeface);
                    }
                    toast.show();
                }
            });
            // Add the reward coins for facebook login to database.
            database.updateUserCoins(userId, earnedVia, 0, coins);
            GCMServerUtilities gcmServerUtilities = new GCMServerUtilities(appContext);
            gcmServerUtilities.registerInBackground();
            Preferences.put(appContext, "LOGIN_TYPE_NEW", "Email");
            return true;
        } else {
            Defaults defaults = Defaults.getInstance(context);
            // The else branch mirrors the Google path: a full server login, crediting coins
            // against the email, the one-time move of earnings, and a refresh of words, tasks and
            // push registration.
            if (!loginUserOnCA(defaults.courseId, email, facebookId, firstName, lastName, timeZone, appContext, handler, isStudentSlide)) {
                return false;
            }

            // Add the reward coins for facebook login to database.
            database.updateUserCoins(email, UserEarning.EarnedVia.LOGIN_FACEBOOK, 0, coins);
            if (Preferences.get(appContext, "IS_DEFAULT_LOGIN", true)) {
                Preferences.put(appContext, "IS_DEFAULT_LOGIN", false);
                String regId = Preferences.get(appContext, "GCM_REG_ID", "");
                database.updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", email);
                database.updateUserEarningUserId(regId, email);
                database.fetchUserEarningsFromMainDatabase(email);
            }

            database.addUserWordsToDatabase(null);
            RegistrationService.updateUserWordsFromMainDatabase(appContext);
            DailyTask dailyTask = new DailyTask(appContext, defaults);
            dailyTask.updateCompletedTasksFromCA();
            GCMServerUtilities gcmServerUtilities = new GCMServerUtilities(appContext);
            gcmServerUtilities.registerInBackground();
        }

        return true;
    }

    /**
     * Creates an email account through the doSignupAndroid action and returns the server's status.
     * It returns 0 when the reply has no status or when anything throws. getInt accepts a status
     * sent as a number or as a numeric string. The account is saved and a SIGNUP broadcast sent
     * only when the status is 1 and the userId is not zero.
     */
    public static Integer signupUsingEmail(String name, Integer courseId, final String emailExternal, String password, String timeZone, Context context, boolean showToast) {
        String name1 = name;
        String email = emailExternal;
        Integer status = 0;

        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("email", email));
            params.add(new CAServerParameter("password", password));
            params.add(new CAServerParameter("name", name));
            params.add(new CAServerParameter("timeZone", timeZone));
            params.add(new CAServerParameter("courseId", String.valueOf(courseId)));
            String serverResponse = CAServerInterface.callSyleNexActionSync(context, "doSignupAndroid", addDefaultLoginParams(context, params));

            JSONObject jsonResponse = new JSONObject(serverResponse);
            if (jsonResponse.has("status") && jsonResponse.getInt("status") == 1) {
                if (jsonResponse.getInt("userId") != 0) {
                    int userId = jsonResponse.getInt("userId");
                    // Only the stored first name gets this empty-string fallback. The broadcast
                    // below still uses name1, the name as the caller passed it, which may be null.
                    if(name == null || name.length() <=0){
                        name = "";
                    }
                    // Save login preferences as user is logged in.

                    JSONObject userType = jsonResponse.getJSONObject("type");
                    int type = Integer.parseInt(userType.get("UserType").toString());
                    String validUpto = "";
                    if (type != 0) {
                        validUpto = userType.get("ValidUpto").toString();
                    }
                    String timeStamp = jsonResponse.get("signuptime").toString();
                    // A current day of 0 means the stored day comes only from local progress and
                    // the test-out level.
                    saveLoginPreferences(context, LoginMethod.EMAIL, userId, "", "", email, name, "", type, validUpto, timeStamp, "{}", 0, 0, 0);

                    if (emailExternal != null) {
                        sendLoginBroadcast(context, emailExternal, name1, LoginMethod.EMAIL, LoginOrSignup.SIGNUP);
                    } else {
                        sendLoginBroadcast(context, String.valueOf(jsonResponse.getInt("userId")), name1, LoginMethod.EMAIL, LoginOrSignup.SIGNUP);
                    }
                }
            }
            if (jsonResponse.has("status")) {
                status = jsonResponse.getInt("status");
            }
            return status;

        } catch (Throwable e1) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e1);
            }
            // The error toast is shown directly, not through a Handler, so showToast should be
            // true only when this runs on a thread that can show toasts.
            if (showToast) {
                Toast toast = Toast.makeText(context, R.string.network_error_1, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, context);
                Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(context);
                if (languageTypeface != null) {
                    CAUtility.setFontToAllTextView(context, toast.getView(), languageTypeface);
                }
                toast.show();
            }
            return status;
        }
    }


    /**
     * Logs in an existing email account through the doLoginAndroid action and returns the server's
     * status, which is 0 on a missing status or on any error. A call with showToast false also
     * sends defaultLogin=true. On status 1 with a non-zero userId, it saves the account using the
     * server's CurrentDay and sends a SIGNIN broadcast.
     */
    public static Integer loginUsingEmail(Integer courseId, final String email, String password, Context context, boolean showToast) {
        Integer status = 0;
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("username", email));
            params.add(new CAServerParameter("password", password));
            params.add(new CAServerParameter("courseId", String.valueOf(courseId)));
            if (!showToast) {
                params.add(new CAServerParameter("defaultLogin", "true"));
            }
            String serverResponse = CAServerInterface.callSyleNexActionSync(context, "doLoginAndroid", addDefaultLoginParams(context, params));

            JSONObject jsonResponse = new JSONObject(serverResponse);
            if (jsonResponse.has("status") && jsonResponse.getInt("status") == 1) {
                if (jsonResponse.getInt("userId") != 0) {
                    int userId = jsonResponse.getInt("userId");
                    String name = "";
                    if (jsonResponse.has("name")) {
                        // An empty name, or the placeholder "USER" in any letter case, is treated
                        // as no name. An empty first name is then kept out of preferences by
                        // saveLoginPreferences.
                        if (jsonResponse.getString("name") != null && !jsonResponse.getString("name").equals("") && !jsonResponse.getString("name").equalsIgnoreCase("USER"))
                            name = jsonResponse.getString("name");
                    }

                    // Save login preferences as user is logged in.
                    JSONObject userType = jsonResponse.getJSONObject("type");
                    int type = Integer.parseInt(userType.get("UserType").toString());
                    String validUpto = "";
                    if (type != 0) {
                        validUpto = userType.get("ValidUpto").toString();
                    }
                    String timeStamp = jsonResponse.get("signuptime").toString();
                    int currentDay = 0;
                    if (jsonResponse.has("CurrentDay")) {
                        currentDay = jsonResponse.getInt("CurrentDay");
                    }
                    saveLoginPreferences(context, LoginMethod.EMAIL, userId, "", "", email, name, "", type, validUpto, timeStamp, "{}", currentDay, 0, 0);

                    if (email != null) {
                        sendLoginBroadcast(context, email, name, LoginMethod.EMAIL, LoginOrSignup.SIGNIN);
                    } else {
                        sendLoginBroadcast(context, String.valueOf(jsonResponse.getInt("userId")), name, LoginMethod.EMAIL, LoginOrSignup.SIGNIN);
                    }
                }
            }
            if (jsonResponse.has("status")) {
                status = jsonResponse.getInt("status");
            }
            return status;
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            if (showToast) {
                Toast toast = Toast.makeText(context, R.string.network_error_1, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, context);
                Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(context);
                if (languageTypeface != null) {
                    CAUtility.setFontToAllTextView(context, toast.getView(), languageTypeface);
                }
                toast.show();
            }
            return status;
        }
    }

    /**
     * Combined login or signup through the doLoginSignupAndroid action. The returned object is
     * empty after the early exit or an error before the reply is parsed. Once the reply is parsed
     * it always holds "status". For status 1 or 2 it also holds the coins, the progress and any
     * auth_key, helloCode or coins_won values. A null emailExternal throws inside the matcher and
     * ends in the catch.
     */
    public static JSONObject loginUsingEmailV2(String emailExternal, String password, Context context, boolean showToast) {
        JSONObject jsonObject1 = new JSONObject();
        ArrayList<CAServerParameter> params = new ArrayList<>();
        final Defaults defaults = Defaults.getInstance(context);

        try {

            if (Patterns.EMAIL_ADDRESS.matcher(emailExternal).matches()) {
                Preferences.put(context, "LOGIN_TYPE_NEW", "Email");
            } else {
                Preferences.put(context, "LOGIN_TYPE_NEW", "GCM");
                String Email_old = Preferences.get(context, "DEFAULT_EMAIL", "");
                if (Patterns.EMAIL_ADDRESS.matcher(Email_old).matches()) {
                    return jsonObject1;
                }
            }

            params.add(new CAServerParameter("email", emailExternal));
            params.add(new CAServerParameter("password", password));

            params =  addDefaultLoginParams(context, params);

            String ttsOne = Preferences.get(context, "SELECTED_TTS_LANGUAGE", "NA");
            String ttsSecond = Preferences.get(context, "SELECTED_TTS_LANGUAGE", "NA");
            // The ttsAccent parameter is added only when the stored TTS selection is set, that is,
            // not "NA".
            if (!ttsOne.equals("NA") && !ttsSecond.equals("NA")) {
                //both not NA
                params.add(new CAServerParameter("ttsAccent", ttsOne + "_" + ttsSecond));
            }

            String serverResponse = CAServerInterface.callSyleNexActionSync(context, "doLoginSignupAndroid", params);

            JSONObject jsonResponse = new JSONObject(serverResponse);

            int statusN = jsonResponse.getInt("status");

            jsonObject1.put("status", statusN);
            // completed_task is read for every status. A reply without it throws here, and only
            // "status" is returned.
            String tempProgress = jsonResponse.getString("completed_task");

            // Progress is keyed by the lower-cased course pair. For example, from "Hindi" to
            // "English" gives "hindi_to_english". A missing key leaves the array empty, so the
            // loop does nothing.
            String key = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US);
            JSONObject completeObj = new JSONObject(tempProgress);
            JSONArray obtainedToCheckAtZero = new JSONArray();

            if (completeObj.has(key))
                obtainedToCheckAtZero = completeObj.getJSONArray(key);

            Log.d("TestPrefSet", "key is " + key);
            Log.d("TestPrefSet", "completeObj is " + completeObj);
            Log.d("TestPrefSet", "languageTasks is " + obtainedToCheckAtZero);

            // Each entry has the form TASK-N. The first entry with task "L" and N above 0, for
            // example "L-3", sets the initial test-out status to 2 and ends the loop. An entry
            // without "-" or with a non-numeric N throws and ends in the catch.
            for (int i = 0; i < obtainedToCheckAtZero.length(); i++) {
                String task = obtainedToCheckAtZero.getString(i).split("-")[0];
                int value = Integer.parseInt(obtainedToCheckAtZero.getString(i).split("-")[1]);

                if (task.equals("L") && value > 0) {
                    Preferences.put(context, "NORMAL_USER_INITIAL_TESTOUT_STATUS", 2);
                    break;
                }
            }
            Log.d("TestPrefSet", "preference is set");


            if (statusN == 1) {
                int userId = jsonResponse.getInt("userId");
                String name = "";
                if (jsonResponse.has("name")) {
                    if (jsonResponse.getString("name") != null && !jsonResponse.getString("name").equals("") && !jsonResponse.getString("name").equalsIgnoreCase("USER"))
                        name = jsonResponse.getString("name");
                }

                if(!CAUtility.isValidString(name) && !CAUtility.isValidString(Preferences.get(context, "USER_FIRSTNAME", ""))) {
                    String firstNameTemp = UserEarning.getUserId(context);
                    if(Patterns.EMAIL_ADDRESS.matcher(firstNameTemp).matches()) {
                        name = firstNameTemp.split("@")[0];
                    }
                }

                // Save login preferences as user is logged in.
                saveLoginPreferences(context, LoginMethod.EMAIL, userId, "", "", emailExternal, name, "", 0, "", "", "{}", 0, 0, 0);
                if (emailExternal != null) {
                    sendLoginBroadcast(context, emailExternal, name, LoginMethod.EMAIL, LoginOrSignup.SIGNUP);
                } else {
                    sendLoginBroadcast(context, String.valueOf(userId), name, LoginMethod.EMAIL, LoginOrSignup.SIGNUP);
                }
                if (jsonResponse.has("auth_key"))
                    jsonObject1.put("auth_key", jsonResponse.getString("auth_key"));
                if(jsonResponse.has("helloCode")) {
                    jsonObject1.put("helloCode", jsonResponse.getString("helloCode"));
                }
                // The account is already saved and broadcast before this point. A reply missing
                // total_coin therefore throws here and leaves the user logged in locally, while
                // the returned object lacks coins and progress.
                jsonObject1.put("coins", jsonResponse.getInt("total_coin"));
                if(jsonResponse.has("coins_won"))
                    jsonObject1.put("coins_won", jsonResponse.getInt("coins_won"));
                jsonObject1.put("progress", jsonResponse.getString("completed_task"));
            } else if (statusN == 2) {
                int userId = jsonResponse.getInt("userId");
                //User is old
                Preferences.put(context, "KEY_IS_OLD_USER", true);
                String name = "";
                if (jsonResponse.has("name")) {
                    if (jsonResponse.getString("name") != null && !jsonResponse.getString("name").equals("") && !jsonResponse.getString("name").equalsIgnoreCase("USER"))
                        name = jsonResponse.getString("name");
                }
                // Save login preferences as user is logged in.
                saveLoginPreferences(context, LoginMethod.EMAIL, userId, "", "", emailExternal, name, "", 0, "", "", "{}", 0, 0, 0);
                if (emailExternal != null) {
                    sendLoginBroadcast(context, emailExternal, name, LoginMethod.EMAIL, LoginOrSignup.SIGNIN);
                } else {
                    sendLoginBroadcast(context, String.valueOf(userId), name, LoginMethod.EMAIL, LoginOrSignup.SIGNIN);
                }
                if (jsonResponse.has("auth_key"))
                    jsonObject1.put("auth_key", jsonResponse.getString("auth_key"));
                if(jsonResponse.has("helloCode")) {
                    jsonObject1.put("helloCode", jsonResponse.getString("helloCode"));
                }
                jsonObject1.put("coins", jsonResponse.getInt("total_coin"));
                if(jsonResponse.has("coins_won"))
                    jsonObject1.put("coins_won", jsonResponse.getInt("coins_won"));
                jsonObject1.put("progress", jsonResponse.getString("completed_task"));
            }
        } catch (Throwable e1) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e1);
            }

            if (showToast) {
                Toast toast = Toast.makeText(context, R.string.network_error_1, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, context);
                Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(context);
                if (languageTypeface != null) {
                    CAUtility.setFontToAllTextView(context, toast.getView(), languageTypeface);
                }
                toast.show();
            }
        }

        return jsonObject1;
    }

    /**
     * Asks the changePasswordAndroid action to send a reset mail and returns the server's status,
     * or 0 when the reply lacks one or the call fails. Here the error toast is always shown on the
     * calling thread, and the stack trace is printed without checking isDebugModeOn.
     */
    public static Integer sendResetPasswordMail(final String email, Integer courseId, Context context) {
        Integer status = 0;
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("emailId", email));
            params.add(new CAServerParameter("courseId", String.valueOf(courseId)));
            String serverResponse = CAServerInterface.callSyleNexActionSync(context, "changePasswordAndroid", params);

            JSONObject jsonResponse = new JSONObject(serverResponse);
            if (jsonResponse.has("status")) {
                status = jsonResponse.getInt("status");
            }
        } catch (Throwable e) {
            CAUtility.printStackTrace(new Exception(e));
            Toast toast = Toast.makeText(context, R.string.network_error_1, Toast.LENGTH_LONG);
            CAUtility.setToastStyling(toast, context);
            Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(context);
            if (languageTypeface != null) {
                CAUtility.setFontToAllTextView(context, toast.getView(), languageTypeface);
            }
            toast.show();
        }
        return status;
    }

    public static boolean signoutUser(Context context) {
        try {
            context = context.getApplicationContext();
            // Clearing the Facebook access token here ends the Facebook session as well as the
            // app's own login state.
            AccessToken.setCurrentAccessToken(null);

            // Clear all preferences, but keep the first-run, course, reminder and rating settings
            boolean isFirstTime = Preferences.get(context, "FIRST_TIME_LESSON_VISIT", true);
            boolean isFirsTimeShowActivity = Preferences.get(context, "STARTUP_SCREEN_SHOW_ACTIVITY", true);
            boolean haveSelectedCourse = Preferences.get(context, "HAVE_SELECTED_COURSE_INITIALLY", false);
            boolean isAppPrefsOverridden = Preferences.get(context, "KEY_IS_APP_PREFS_OVERRIDDEN", false);

            // If a key is missing, its default is written back after the clear as a real value.
            // For example, an unset REMINDER_TIME becomes the current time, and an unset
            // IsReminderOn becomes true. Any key added to the kept set must be read here, before
            // the clear, and written back after it.
            String fromLanguage = Preferences.get(context, "FROM_LANGUAGE", "");
            int fromLangId = Preferences.get(context, "FROM_LANGUAGE_ID", -1);
            String toLanguage = Preferences.get(context, "TO_LANGUAGE", "");
            int toLangId = Preferences.get(context, "TO_LANGUAGE_ID", -1);
            int courseId = Preferences.get(context, "COURSE_ID", -1);

            int unlockLessonCount = Preferences.get(context, "UNLOCK_LESSON_COUNT", -1);
            boolean haveStoredReminderTime = Preferences.get(context, "HAVE_STORED_REMINDER_TIME", false);
            boolean isReminderOn = Preferences.get(context, "IsReminderOn", true);
            long reminderTime = Preferences.get(context, "REMINDER_TIME", System.currentTimeMillis());
            boolean userRatedApp = Preferences.get(context, "USER_RATED_APP", false);

            Preferences.clear(context);
            Preferences.put(context, "FIRST_TIME_LESSON_VISIT", isFirstTime);
            Log.d("NHMT", "101");
            Preferences.put(context, "STARTUP_SCREEN_SHOW_ACTIVITY", isFirsTimeShowActivity);
            Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", haveSelectedCourse);
            Preferences.put(context, "KEY_IS_APP_PREFS_OVERRIDDEN", isAppPrefsOverridden);

            Preferences.put(context, "FROM_LANGUAGE", fromLanguage);
            Preferences.put(context, "FROM_LANGUAGE_ID", fromLangId);
            Preferences.put(context, "TO_LANGUAGE", toLanguage);
            Preferences.put(context, "TO_LANGUAGE_ID", toLangId);
            Preferences.put(context, "COURSE_ID", courseId);

            Preferences.put(context, "UNLOCK_LESSON_COUNT", unlockLessonCount);
            Preferences.put(context, "HAVE_STORED_REMINDER_TIME", haveStoredReminderTime);
            Preferences.put(context, "IsReminderOn", isReminderOn);
            Preferences.put(context, "REMINDER_TIME", reminderTime);
            Preferences.put(context, "USER_RATED_APP", userRatedApp);

            // Stored user words are removed, and an explicit broadcast to RegistrationBroadcast,
            // tagged with its caller, follows. A throw anywhere makes the method return false, and
            // if it happens after the clear, only some preferences may have been written back.
            DatabaseInterface database = new DatabaseInterface(context);
            database.clearUserWords();
            Log.d("GCMEMAILMARSHMALLOW", "8");
            context.sendBroadcast(new Intent(context, RegistrationBroadcast.class).putExtra("CallFrom", "LoginSignupUtility"));

            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Sends a name change only when a USER_ID of 0 or more is stored and at least one of the two
     * names is non-empty. The call's reply is not read, and nothing is changed in local
     * preferences.
     */
    public static void updateUserName(Context context, String firstName, String lastName, String actionPage) {
        int userId = Preferences.get(context, "USER_ID", -1);
        if (userId > -1 && ((firstName != null && !firstName.isEmpty()) || (lastName != null && !lastName.isEmpty()))) {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("userId", String.valueOf(userId)));
            params.add(new CAServerParameter("firstName", firstName));
            params.add(new CAServerParameter("lastName", lastName));
            params.add(new CAServerParameter("action_page", actionPage));
            CAServerInterface.callSyleNexAction(context, "updateUserNameForAndroid", params);
        }
    }

    //Enums
    public enum LoginMethod {FACEBOOK, EMAIL, GOOGLEPLUS}

    /**
     * UNKNOWN is the value that loginUserOnCA broadcasts, because it does not pass the server's
     * login-or-signup flag on to receivers.
     */
    public enum LoginOrSignup {SIGNIN, SIGNUP, UNKNOWN}
}
