/*
 * Wraps Play Core in-app updates behind three static entry points that share one AppUpdateManager,
 * one install listener and one AppListener held in static fields. checkForAppUpdate reads an
 * update config saved in preferences and throttles soft prompts by a shown count and a minute
 * interval. It then asks Play for update info and starts an immediate or flexible flow.
 * checkForUpdate is the manual variant that reports outcomes with toasts, and resumeUpdate reopens
 * a flow already in progress or installs one already downloaded. Each call replaces the static
 * manager and listener, so callbacks that read them through the getters see whatever the latest
 * call set.
 */
package com.SyleNex.landingpage;

import android.app.Activity;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.helloenglish.ielts.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class InAppUpdate {
    /**
     * Passed to every startUpdateFlowForResult call; Play returns the flow's outcome to the
     * activity's onActivityResult under this code.
     */
    public final static int MY_REQUEST_CODE = 4;
    /**
     * Replaced on each entry-point call and read back through the getters inside async callbacks,
     * so a callback from an earlier call acts on the newest manager and listener.
     */
    public static AppUpdateManager appUpdateManager;
    public static InstallStateUpdatedListener installStateListener;
    /**
     * Set only by checkForAppUpdate; the other two entry points never notify it.
     */
    public static AppListener appListener;

    public static AppUpdateManager getAppUpdateManager() {
        return appUpdateManager;
    }

    public static AppListener getAppListener() {
        return appListener;
    }

    public static InstallStateUpdatedListener getInstallStateListener() {
        return installStateListener;
    }

    /**
     * Prompts for an update driven by the JSON config stored under IN_APP_UPDATE_DATA, using its
     * updateType, count and interval keys. It returns early with no callback when the config is
     * missing or a soft prompt is throttled. Otherwise the result arrives later on the listener as
     * updateStarted or updateFailed.
     */
    public static void checkForAppUpdate(final Activity activity, AppListener listener) {
        try {
            appListener = listener;
            String data = Preferences.get(activity, "IN_APP_UPDATE_DATA", "");
            // An empty or invalid string stops here; the listener has already been stored but gets
            // no callback.
            if (!CAUtility.isValidString(data)) {
                return;
            }

            JSONObject jData = new JSONObject(data);
            int shownCount = Preferences.get(activity, "IN_APP_UPDATE_SHOW_COUNT", 0);

            // Any updateType other than soft, including hard, skips the throttle check below.
            String updateType = jData.optString("updateType", "soft");
            int count = jData.optInt("count");
            // Minutes required between soft prompts, 120 when the key is absent; count above falls
            // back to 0 when absent.
            int interval = jData.optInt("interval", 2 * 60);
            // Stays 0 until the flexible flow first records a prompt, which makes intervalInMinute
            // the minutes since the epoch, far above any realistic interval.
            long lastShownTime = Preferences.get(activity, "IN_APP_UPDATE_LAST_SHOWN_TIME", 0l);
            long currentTime = Calendar.getInstance().getTime().getTime();
            long intervalInMinute = TimeUnit.MILLISECONDS.toMinutes(currentTime - lastShownTime);

            // Example with count 3 and interval 120: a stored count of 1 and a last prompt 90
            // minutes ago returns because 90 < 120, and a stored count of 3 returns whatever the
            // time. When count is absent it is 0, so a soft config returns here for any stored
            // count of 0 or more.
            if ("soft".equalsIgnoreCase(updateType) && (shownCount >= count || intervalInMinute < interval)) {
                return;
            }

            int version = jData.optInt("version");


            // Created before the listener and the info request because both the install listener
            // and the completion handler reach it through getAppUpdateManager.
            appUpdateManager = AppUpdateManagerFactory.create(activity);
            // Waits for the flexible download. On DOWNLOADED it calls completeUpdate, which
            // installs and restarts the app, then notifies the app listener. It unregisters itself
            // once DOWNLOADED arrives.
            installStateListener = new InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState installState) {
                    CALogUtility.i("InAppUpdateTesting", "checkForAppUpdate installState.installStatus() = " + installState.installStatus());
                    if (installState.installStatus() == InstallStatus.DOWNLOADED){
                        CALogUtility.i("InAppUpdateTesting", "checkForAppUpdate InstallStatus.DOWNLOADED = " + InstallStatus.DOWNLOADED);
                        CAUtility.showToast(CAApplication.getApplication(), "Updated downloaded");
                        InAppUpdate.getAppUpdateManager().completeUpdate();
                        if (getAppListener() != null) {
                            getAppListener().updateCompleted();
                        }
                        InAppUpdate.getAppUpdateManager().unregisterListener(getInstallStateListener());
                    }
                }
            };

            // Requests the current update info from Play.
            Task<AppUpdateInfo> appUpdateInfo = appUpdateManager.getAppUpdateInfo();

            // Runs on failure as well as success. getResult() throws on a failed task, the inner
            // catch absorbs it and reports updateFailed to the app listener.
            appUpdateInfo.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
                @Override
                public void onComplete(Task<AppUpdateInfo> appUpdateInfo) {
                    try {
                        CALogUtility.i("InAppUpdateTesting", "checkForAppUpdate appUpdateInfo = " + appUpdateInfo);
                        CALogUtility.i("InAppUpdateTesting", "checkForAppUpdate result = " + appUpdateInfo.getResult());
                        CALogUtility.i("InAppUpdateTesting", "checkForAppUpdate updateAvailability = " + appUpdateInfo.getResult().updateAvailability());
                        CALogUtility.i("InAppUpdateTesting", "checkForAppUpdate isUpdateTypeAllowed immediate = " + appUpdateInfo.getResult().isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));
                        CALogUtility.i("InAppUpdateTesting", "checkForAppUpdate isUpdateTypeAllowed flexible = " + appUpdateInfo.getResult().isUpdateTypeAllowed(AppUpdateType.FLEXIBLE));
                        CALogUtility.i("InAppUpdateTesting", "checkForAppUpdate version = " + appUpdateInfo.getResult().availableVersionCode());
                        // Any availability other than UPDATE_AVAILABLE, such as no update or one
                        // already in progress, is reported as updateFailed.
                        if (appUpdateInfo.getResult().updateAvailability()
                                == UpdateAvailability.UPDATE_AVAILABLE) {
                            // Request the update.
                            if ("hard".equalsIgnoreCase(updateType) && appUpdateInfo.getResult().isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                // Chosen only when updateType is hard and Play allows IMMEDIATE; a
                                // hard config that Play does not allow immediately falls back to
                                // the flexible flow. This path does not touch the stored show
                                // count or time.
                                getAppUpdateManager().startUpdateFlowForResult(
                                        appUpdateInfo.getResult(),
                                        AppUpdateType.IMMEDIATE,
                                        activity,
                                        MY_REQUEST_CODE);
                            } else {
                                // Registered before the flow starts so it is already listening
                                // when download states arrive and can install on DOWNLOADED.
                                getAppUpdateManager().registerListener(getInstallStateListener());
                                getAppUpdateManager().startUpdateFlowForResult(
                                        appUpdateInfo.getResult(),
                                        AppUpdateType.FLEXIBLE,
                                        activity,
                                        MY_REQUEST_CODE);

                                // Only the flexible path records a prompt: the count is re-read
                                // from preferences and incremented, and the timestamp feeds the
                                // interval check of the next call.
                                int oldShownCount = Preferences.get(activity, "IN_APP_UPDATE_SHOW_COUNT", 0);
                                Preferences.put(activity, "IN_APP_UPDATE_SHOW_COUNT", oldShownCount + 1);
                                Preferences.put(activity, "IN_APP_UPDATE_LAST_SHOWN_TIME", Calendar.getInstance().getTime().getTime());
                            }

                            // Fires as soon as either flow is launched, before the user accepts or
                            // the download ends.
                            if (getAppListener() != null) {
                                getAppListener().updateStarted();
                            }
                        } else {
                            if (getAppListener() != null) {
                                getAppListener().updateFailed();
                            }
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                        CALogUtility.i("InAppUpdateTesting", "inner crash = " + e.getMessage());
                        if (getAppListener() != null) {
                            getAppListener().updateFailed();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Reached when the stored config is not valid JSON or when creating the manager or
            // requesting info throws; the app listener is not notified here.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            CALogUtility.i("InAppUpdateTesting", "outer crash = " + e.getMessage());
        }
    }

    /**
     * User-triggered check that skips the config and throttling and reports the result with
     * toasts. The install listener is registered on UPDATE_AVAILABLE only when FLEXIBLE is
     * allowed and the flexible flow starts.
     */
    public static void checkForUpdate(final Activity activity) {
        try {
            // No config or throttle here; the new manager replaces any earlier one in the static
            // field.
            appUpdateManager = AppUpdateManagerFactory.create(activity);
            // Captured so the listener completes and unregisters on the manager this call created,
            // even if a later call replaces the static field.
            final AppUpdateManager manager = appUpdateManager;
            installStateListener = new InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState installState) {
                    // Returns while the static manager is unset, though the work below uses the
                    // captured manager.
                    if (InAppUpdate.getAppUpdateManager() == null) {
                        return;
                    }

                    if (installState.installStatus() == InstallStatus.DOWNLOADED ){
                        CAUtility.showToast(CAApplication.getApplication(), "Updated downloaded");
                        manager.completeUpdate();
                        // Removes itself on the first DOWNLOADED so later state updates are no
                        // longer handled by it.
                        manager.unregisterListener(this);
                    }

                }

            };
            // Requests the current update info from Play.
            Task<AppUpdateInfo> appUpdateInfo = appUpdateManager.getAppUpdateInfo();

            appUpdateInfo.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
                @Override
                public void onComplete(Task<AppUpdateInfo> appUpdateInfo) {
                    try {
                        CALogUtility.i("InAppUpdateTesting", "checkForUpdate appUpdateInfo = " + appUpdateInfo);
                        CALogUtility.i("InAppUpdateTesting", "checkForUpdate result = " + appUpdateInfo.getResult());
                        CALogUtility.i("InAppUpdateTesting", "checkForUpdate updateAvailability = " + appUpdateInfo.getResult().updateAvailability());
                        CALogUtility.i("InAppUpdateTesting", "checkForUpdate isUpdateTypeAllowed immediate = " + appUpdateInfo.getResult().isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));
                        CALogUtility.i("InAppUpdateTesting", "checkForUpdate isUpdateTypeAllowed flexible = " + appUpdateInfo.getResult().isUpdateTypeAllowed(AppUpdateType.FLEXIBLE));
                        CALogUtility.i("InAppUpdateTesting", "checkForUpdate version = " + appUpdateInfo.getResult().availableVersionCode());
                        if (appUpdateInfo.getResult().updateAvailability()
                                == UpdateAvailability.UPDATE_AVAILABLE) {

                            // Request the update.
                            if (appUpdateInfo.getResult().isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                getAppUpdateManager().registerListener(getInstallStateListener());
                                getAppUpdateManager().startUpdateFlowForResult(
                                        appUpdateInfo.getResult(),
                                        AppUpdateType.FLEXIBLE,
                                        activity,
                                        MY_REQUEST_CODE);
                            }
                        } else if (appUpdateInfo.getResult().updateAvailability()
                                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            // An update started through this API is still running, so only a
                            // progress toast is shown instead of starting another flow.
                            CAUtility.showToast(activity, activity.getString(R.string.download_progress));
                        } else {
                            // Every other availability reports the app as current with the
                            // installed versionName from PackageManager; a failed package lookup
                            // lands in the catch below.
                            CAUtility.showLongToast(activity.getString(R.string.app_is_up_to_date) + "\n" + "Version: " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
                        }
                    } catch (Exception e) {
                        // Failures here, including a failed info task, are only logged; unlike
                        // checkForAppUpdate, no callback or toast reports them.
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                        CALogUtility.i("InAppUpdateTesting", "inner crash = " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            CALogUtility.i("InAppUpdateTesting", "outer crash = " + e.getMessage());
        }
    }

    /**
     * Installs an update Play reports as already downloaded, or reopens a flow Play marks as
     * developer-triggered and in progress; any other state does nothing.
     */
    public static void resumeUpdate(final Activity activity) {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(activity);
            // Unlike the listener in checkForUpdate, this one reads the manager and itself through
            // the static getters, so it acts on whatever the latest call stored.
            installStateListener = new InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState installState) {
                    if (getAppUpdateManager() == null) {
                        return;
                    }

                    if (installState.installStatus() == InstallStatus.DOWNLOADED ){
                        getAppUpdateManager().completeUpdate();
                        getAppUpdateManager().unregisterListener(getInstallStateListener());
                    }

                }
            };
            // Requests the current update info from Play.
            Task<AppUpdateInfo> appUpdateInfo = appUpdateManager.getAppUpdateInfo();

            // Both listeners run when the task succeeds; only the complete listener also runs on
            // failure, where getResult throws into its catch.
            appUpdateInfo
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        // A download that finished earlier is installed right away through
                        // completeUpdate.
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED ){
                            getAppUpdateManager().completeUpdate();
                        }

                    }
                })
                    .addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
                        @Override
                        public void onComplete(Task<AppUpdateInfo> appUpdateInfo) {
                            try {
                                CALogUtility.i("InAppUpdateTesting", "resumeUpdate appUpdateInfo = " + appUpdateInfo);
                                CALogUtility.i("InAppUpdateTesting", "resumeUpdate result = " + appUpdateInfo.getResult());
                                CALogUtility.i("InAppUpdateTesting", "resumeUpdate updateAvailability = " + appUpdateInfo.getResult().updateAvailability());
                                CALogUtility.i("InAppUpdateTesting", "resumeUpdate isUpdateTypeAllowed immediate = " + appUpdateInfo.getResult().isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));
                                CALogUtility.i("InAppUpdateTesting", "resumeUpdate isUpdateTypeAllowed flexible = " + appUpdateInfo.getResult().isUpdateTypeAllowed(AppUpdateType.FLEXIBLE));
                                CALogUtility.i("InAppUpdateTesting", "resumeUpdate version = " + appUpdateInfo.getResult().availableVersionCode());
                                if (appUpdateInfo.getResult().updateAvailability()
                                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {

                                    // Registered before the flow reopens so a flexible download
                                    // reaching DOWNLOADED triggers completeUpdate and
                                    // unregistering.
                                    getAppUpdateManager().registerListener(getInstallStateListener());

                                    // Resume the update that is already in progress.
                                    if (appUpdateInfo.getResult().isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                        getAppUpdateManager().startUpdateFlowForResult(
                                                appUpdateInfo.getResult(),
                                                AppUpdateType.FLEXIBLE,
                                                activity,
                                                MY_REQUEST_CODE);
                                    } else {
                                        getAppUpdateManager().startUpdateFlowForResult(
                                                appUpdateInfo.getResult(),
                                                AppUpdateType.IMMEDIATE,
                                                activity,
                                                MY_REQUEST_CODE);
                                    }
                                }
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }
                                CALogUtility.i("InAppUpdateTesting", "inner crash = " + e.getMessage());
                            }

                        }
                    });
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            CALogUtility.i("InAppUpdateTesting", "outer crash = " + e.getMessage());
        }
    }

    /**
     * Callbacks used only by checkForAppUpdate: updateStarted after a flow launches, updateFailed
     * when no update is available or the check throws, and updateCompleted when a flexible
     * download reaches DOWNLOADED.
     */
    public interface AppListener {
        void updateCompleted();

        void updateStarted();

        void updateFailed();
    }
}
