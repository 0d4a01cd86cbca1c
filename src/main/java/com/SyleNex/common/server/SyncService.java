/*
 * Keeps a queue of server urls that have not been delivered yet, stored as a JSON array string in
 * preferences under "UNSYNCED_URLS", and works through it in onHandleWork. Callers add or remove
 * urls through updateUnsyncedUrls, whose synchronized static methods make each read-modify-write
 * of the queue take turns within this process. A work item may send a registration broadcast, then
 * runs the daily-task, earnings and session syncs, then walks a copy of the queue taken at the
 * start. Urls with deprecated actions are dropped; each other url is sent through
 * CAServerInterface.doSync, and its JSON response decides whether it stays queued. The service
 * stops itself in finally, whatever happened.
 */
package com.SyleNex.common.server;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.login.RegistrationBroadcast;
import com.SyleNex.tasks.DailyTask;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>An {@link CAJobIntentService} subclass that syncs pending data and queued urls
 * with the server on a background thread.</p>
 */
public class SyncService extends CAJobIntentService {

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent intent) {
        try {
            // Uses job id 1047 for this service. Any failure to enqueue is swallowed and only
            // printed in debug mode.
            JobIntentService.enqueueWork(context, SyncService.class, 1047, intent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public static JSONArray getUnsyncedUrls(Context context) throws JSONException {
        JSONArray emptySyncArray = new JSONArray();
        // Gives an empty array when the key is missing, and throws JSONException if the stored
        // text is not a JSON array.
        JSONArray syncUrls = new JSONArray(Preferences.get(context, "UNSYNCED_URLS", emptySyncArray.toString()));
        return syncUrls;
    }

    /**
     * If remove = true, url is removed from the unsynced url JSONArray, else it is added to the JSONArray
     */
    public static synchronized JSONArray updateUnsyncedUrls(Context context, String url, boolean remove) throws JSONException {
        JSONArray syncUrls = getUnsyncedUrls(context);
        // A null or empty url returns the current queue without writing anything back.
        if(url == null || url.length() == 0) {
            return syncUrls;
        }

        if (remove) {
            for(int i=0;i<syncUrls.length();i++) {
                if (url.equals(syncUrls.getString(i))) {
                    syncUrls = CAUtility.removeObjectAtIndex(i, syncUrls);
                    // Removal deletes every equal entry, and the index steps back because later
                    // entries shift down. Adding does not check for duplicates, so a url queued
                    // twice is stored twice, and one remove call deletes both copies.
                    i--;
                }
            }
        } else {
            syncUrls.put(url);
        }
        Preferences.put(context, "UNSYNCED_URLS", syncUrls.toString());
        return syncUrls;
    }

    /**
     * A deprecated task is turned into a null url, so the queue comes back unchanged and nothing
     * is added or removed. Otherwise the url is built from baseUrl, task and params, and removal
     * matches that string exactly.
     */
    public static synchronized JSONArray updateUnsyncedUrls(Context context, String baseUrl, String task, ArrayList<CAServerParameter> params, boolean remove) throws JSONException {
        if (CAUtility.isDeprecatedAction(context, task)) {
            return updateUnsyncedUrls(context, null, remove);
        } else {
            return updateUnsyncedUrls(context, CAServerInterface.buildUrl(baseUrl, task, params), remove);
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        try {
            Log.d("GCMEMAILMARSHMALLOW", "2");
            Log.i("SyncService", "1. before login = " + Preferences.get(getApplicationContext(), "GCM_BEFORE_LOGIN_COMPLETED", false));
            // The registration broadcast is skipped only when GCM_BEFORE_LOGIN_COMPLETED is set
            // and no course has been chosen yet.
            if (Preferences.get(getApplicationContext(), "GCM_BEFORE_LOGIN_COMPLETED", false) && !Preferences.get(getApplicationContext(), "HAVE_SELECTED_COURSE_INITIALLY", false)) {
                // No registration broadcast until a course has been selected
            } else {
                Log.i("SyncService", "2. before login = " + Preferences.get(getApplicationContext(), "GCM_BEFORE_LOGIN_COMPLETED", false));
                sendBroadcast(new Intent(this, RegistrationBroadcast.class).putExtra("CallFrom", "SyncService"));
            }

            // These syncs run before the queue is processed. An exception in any of them skips the
            // rest, including the queue, and lands in the outer catch.
            new DailyTask(this).syncCompletedTasks();
            DatabaseInterface dataInterface = new DatabaseInterface(this);
            dataInterface.updateUserEarningsInMainDatabase();
            dataInterface.syncSessions();
            dataInterface.syncNotificationSessions();
            // The loop walks this copy, while removals are written to preferences and not to the
            // copy, so the indexes stay stable. Urls queued during the loop wait for the next run.
            JSONArray unsyncedUrls = getUnsyncedUrls(this);
            String unsyncedUrl;
            for(int i=0;i<unsyncedUrls.length();i++) {
                unsyncedUrl = unsyncedUrls.getString(i);
                try {
                    boolean isDeprecated = false;
                    try {
                        // A deprecated url is removed from the queue here and is not sent
                        // below.
                        ArrayList<String> deprecatedActions = CAUtility.deprecatedActions;
                        if (deprecatedActions != null) {
                            for (String action : deprecatedActions) {
                                // This is a substring test, so a url whose parameters merely
                                // contain an action name is dropped too. If several actions match,
                                // the later remove calls find nothing left to remove.
                                if (unsyncedUrl.contains(action)) {
                                    // This action is deprecated, so it is removed from the queue
                                    updateUnsyncedUrls(this, unsyncedUrl, true);
                                    isDeprecated = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }

                    if (isDeprecated) {
                        continue;
                    }
                    String response = CAServerInterface.doSync(unsyncedUrl);
                    // A null response leaves the url queued for the next run.
                    if (response == null) {
                        continue;
                    }
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The mere presence of a "success" key counts as success, whatever its
                        // value.
                        if(obj.has("success") || "success".equalsIgnoreCase(obj.optString("status")) || "registration updated".equalsIgnoreCase(obj.optString("status"))) {
                            updateUnsyncedUrls(this, unsyncedUrl, true);

                            try {
                                if (unsyncedUrl.contains("saveUserSchoolDataViaForm")) {
                                    JSONObject successData = obj.optJSONObject("success");
                                    if (successData != null && successData.optBoolean("status")) {
                                        JSONObject extraInfoObject = successData.optJSONObject("extraInformation");
                                        if (extraInfoObject != null) {
                                            String csfGroup = extraInfoObject.optString("csfGroup");
                                            if (CAUtility.isValidString(csfGroup)) {
                                                Preferences.put(getApplicationContext(), "USER_CSF_GROUP", csfGroup);
                                            }
                                        }
                                    }
                                } else if (unsyncedUrl.contains("saveGCMRegistration")) {
                                    // mark that we have saved the GCM registration on CA server
                                    Preferences.put(getApplicationContext(), "GCM_REG_SAVED_ON_CA", true);
                                    // Stores the app version code together with the saved flag,
                                    // and clears COURSE_CHANGE.
                                    Preferences.put(getApplicationContext(), "GCM_REG_SAVED_ON_CA_FOR_VERSION", CAUtility.getAppVersionCode(getApplicationContext()));
                                    Preferences.put(getApplicationContext(), "COURSE_CHANGE", false);
                                }
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }
                            }
                        } else if(obj.has("errorCode")) {
                            // errorCode 1 keeps the url queued for a later retry
                            if (obj.getInt("errorCode") != 1) {
                                // If errorCode is not an integer, getInt throws, the catch below
                                // runs and the url stays queued.
                                updateUnsyncedUrls(this, unsyncedUrl, true);
                            }
                        } else if(obj.has("error")) {
                            String errorMsg = obj.optString("error");
                            // Only these four spellings are checked, so "invalid token" is dropped
                            // but "INVALID token" stays queued. The first two messages must match
                            // the whole text, ignoring case.
                            if ("no data found".equalsIgnoreCase(errorMsg) || "already exists".equalsIgnoreCase(errorMsg) || errorMsg.contains("invalid")|| errorMsg.contains("inValid")|| errorMsg.contains("Invalid")|| errorMsg.contains("InValid")) {
                                // Discard this item from the unsynced list for these errors
                                updateUnsyncedUrls(this, unsyncedUrl, true);
                            }
                        }

                        // Support messages are dropped from the queue after the first attempt
                        if (unsyncedUrl.contains("sendMessageToSupport")) {
                            // This runs whenever the response parsed as JSON, even after a
                            // successful removal above, where it finds nothing left. If the
                            // response is not JSON, it is skipped.
                            updateUnsyncedUrls(this, unsyncedUrl, true);
                        }
                    } catch (Exception e) {
                        // A response that is not JSON leaves the url queued, and the loop goes on
                        // to the next one.
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    // A malformed url can never be synced, so it is removed from the queue
                    updateUnsyncedUrls(this, unsyncedUrl, true);
                } catch (Throwable t) {
                    // Any other failure for one url leaves it queued and does not stop the loop.
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    }
                }
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        } finally {
            // Runs whether the work finished or failed.
            stopSelf();
        }
    }
}
