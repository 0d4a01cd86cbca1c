/*
 * Handles queued work carrying a "version" extra: when that number is greater than the version
 * stored in preferences, it fetches the custom avatar details from the server into preferences and
 * then downloads and unpacks the avatar asset archive. onHandleWork does the version check and a
 * first fetch, then hands off to downloadCustomAssets. That method starts a background thread
 * which repeats the fetch, downloads the zip into the app's files directory, unzips it beside
 * itself and deletes the zip. Only after all of that is the new version written, so a failed or
 * offline attempt leaves the old version stored and a later request with the same version tries
 * again.
 */
package com.SyleNex.avatar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class CACustomAvatarAssetDownloadService extends CAJobIntentService {

    /**
     * Set from each handled intent. With the default "0" and no stored version (also 0), the check
     * 0 > 0 fails and nothing is fetched.
     */
    public String customAssetVersion = "0";
    public static void enqueueWork(@NonNull Context context, @NonNull Intent work) {
        Log.d("DownloadingAssetsSVNEW", "enqueueWork ");
        try {
            // Any exception while enqueueing is swallowed and printed only in debug mode, so the
            // caller never sees a failure.
            JobIntentService.enqueueWork(context, CACustomAvatarAssetDownloadService.class, 990909, work);
        }catch (Exception e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

        @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("DownloadingAssetsSVNEW", "Isndie onHAndleWork ");
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // The extra must be a decimal integer string, because Integer.valueOf parses it
                // twice below and a non-numeric value throws there.
                customAssetVersion = bundle.getString("version", "0");
                Log.d("DownloadingAssetsSVNEW", "Isndie version  ");
                int pastDetailsVersion = Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", 0);
                Log.d("DownloadingAssetsSVNEW", "Inside onHandleWork " + pastDetailsVersion + " ; " + customAssetVersion);
                // Example: stored version 3 and extra "5" gives 5 > 3, so the fetch and download
                // run; an extra of "3" or lower does nothing.
                if(Integer.valueOf(customAssetVersion) > pastDetailsVersion){
                    ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                    params.add(new CAServerParameter("user_properties", "true"));
                    params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                    params.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
                    params.add(new CAServerParameter("testing", String.valueOf(ChooseCustomAvatar.IS_TESTING)));
                    if(CAUtility.isDebugModeOn) {
                        // The cache-reset parameter is sent only in debug builds; the request in
                        // downloadCustomAssets never sends it.
                        params.add(new CAServerParameter("resetCache", "1"));
                    }
                    Log.d("DownloadingAssetsSVNEW", "Stepp 1 ");
                    try {
                        String getCustomAssetsData = CAServerInterface.callPHPActionSync(getApplicationContext(), "getCustomAvatarDetails", params);
                        Log.d("DownloadingAssetsSVNEW", "getCustomVatrDetails res is "+getCustomAssetsData);
                        Preferences.put(getApplicationContext(), "KEY_CUSTOM_AVATAR_DATA", getCustomAssetsData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    downloadCustomAssets(Integer.valueOf(customAssetVersion));
                }
            }
        }
    }

    public void downloadCustomAssets(final int version) {

        Log.d("DownloadingAssetsSVNEW", "sERVICE Insdei downloadAssets ");
        // When offline this returns at once without saving the version, so the same version will
        // be tried again later.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the class object makes download threads run one at a time, even
                // across service instances. This keeps two threads from writing the same zip file
                // at once.
                synchronized (CACustomAvatarAssetDownloadService.class) {
                try {
                    ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                    params.add(new CAServerParameter("user_properties", "true"));
                    params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                    params.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
                    params.add(new CAServerParameter("testing", String.valueOf(ChooseCustomAvatar.IS_TESTING)));

                    String getCustomAssetsData = CAServerInterface.callPHPActionSync(getApplicationContext(), "getCustomAvatarDetails", params);
                    Log.d("DownloadingAssetsSVNEW", "sERVICE getCustomVatrDetails res is " + getCustomAssetsData);
                    Preferences.put(getApplicationContext(), "KEY_CUSTOM_AVATAR_DATA", getCustomAssetsData);

                    String savev_filename = ChooseCustomAvatar.filename;
                    // The zip is saved as filesDir + SAVE_PATH + name + ".zip" and unpacked into a
                    // folder with the same name. In the URL, spaces become %20, so a name "a b" is
                    // fetched from BASE_PATH + "a%20b.zip".
                    String savePath = getFilesDir()+ChooseCustomAvatar.SAVE_PATH+savev_filename+".zip";
                    String unzipPathJSON = getFilesDir()+ChooseCustomAvatar.SAVE_PATH+savev_filename+"/";
                    String downloadPath = ChooseCustomAvatar.BASE_PATH + savev_filename.replace(" ","%20")+ ".zip";
                    Log.d("DownloadingAssetsSVNEW", "sERVICE asvePath is " + savePath);
                    Log.d("DownloadingAssetsSVNEW", "sERVICE unzipPath is " + unzipPathJSON);
                    Log.d("DownloadingAssetsSVNEW", "sERVICE downloadPath is " + downloadPath);
                    try {
                        File requiredFile = new File(savePath);
                        // Deleting first discards any leftover archive. The exists check then
                        // fails only if deletion failed, in which case the download is skipped.
                        requiredFile.delete();
                        if(!requiredFile.exists()) {
                            HttpURLConnection connection = (HttpURLConnection) new URL(downloadPath).openConnection();
                            BufferedInputStream input = null;
                            FileOutputStream output = null;
                            try {
                            connection.connect();
                            input = new BufferedInputStream(connection.getInputStream());
                            // Parent directories are created before the output stream opens,
                            // because FileOutputStream fails on a missing directory.
                            requiredFile.getParentFile().mkdirs();
                            output = new FileOutputStream(requiredFile);
                            byte data[] = new byte[4096];
                            int count;
                            connection.getContentLength();
                            // Copies in 4096-byte chunks until read returns -1 at end of stream.
                            while ((count = input.read(data)) > 0) {
                                output.write(data, 0, count);
                            }
                            output.flush();
                            output.close();
                            input.close();
                            } finally {
                                // The finally block closes both streams and disconnects even if
                                // the copy throws; errors from the repeated closes are ignored.
                                try { if (output != null) output.close(); } catch (IOException ignored) { }
                                try { if (input != null) input.close(); } catch (IOException ignored) { }
                                connection.disconnect();
                            }
                            Log.d("DownloadingAssetsSVNEW", "sERVICE From Service all downladed ");
                            FileUnzipper fileUnzipper = new FileUnzipper(savePath, unzipPathJSON, false);
                            fileUnzipper.unzipLessons();
                            Log.d("DownloadingAssetsSVNEW", "UNZIPPPEDE Service all downladed ");
                            requiredFile.delete();
                            // The version is stored only after the download and unzip finish
                            // without throwing.
                            Preferences.put(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", version);
                        }
                    } catch (Throwable e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }catch (Exception e){
                    CAUtility.printStackTrace(e);
                }
                }
            }
        }).start();
    }
}
