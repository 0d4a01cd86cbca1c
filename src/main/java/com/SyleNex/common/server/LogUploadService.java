/*
 * Uploads the app's log file as a background job. ConnectivityChangeReceiver queues it while the
 * IS_LOG_FILE_UPLOAD flag is set. onHandleWork sends applog.txt from the app's files directory as
 * a multipart POST. It clears the flag when the upload reports success or when there is no log
 * file, so a failed upload is retried on a later connect. The multipart body is written by hand
 * part by part, and success is read from the response text.
 */
package com.SyleNex.common.server;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.UserEarning;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LogUploadService extends CAJobIntentService {
    public static void enqueueWork(Context context, Intent work) {
        try {
            // 1046 is this service's job id, and JobIntentService expects the same id on every
            // enqueue for one service class. Enqueue failures are swallowed and printed only in
            // debug mode.
            JobIntentService.enqueueWork(context, LogUploadService.class,
                    1046, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }



    public static boolean uploadMediaFile(String filePath, String testId, String mediaFileName) {

        String mediaFileFormDataName="uploadedFile";
        CALogUtility.i("LogUpload", "filepath = " + filePath + ", fileName = " + mediaFileName);
        // Each part starts with "--" plus the boundary, and the body ends with "--" plus the
        // boundary plus "--".
        final String boundary = "*****";
        final String lineEnd = "\r\n";
        final String dashes = "--";
        // Caps each chunk at 1 MiB (1048576 bytes).
        final int maxBufferSize = 1 * 1024 * 1024;

        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        BufferedReader br = null;
        FileInputStream mediaStream = null;
        boolean success = false;

        String url = "https://mail.learning.example/english-app/utility/uploadLogsToS3.php";

        try {
            File file = new File(filePath);
            mediaStream = new FileInputStream(file);
            // The address is passed through CAServerInterface.target before use.
            URL connectURL = new URL(CAServerInterface.target(url));
            connection = (HttpURLConnection) connectURL.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(dashes + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + mediaFileFormDataName + "\";filename=\"" + mediaFileName + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);

            // available() sizes each chunk, so a 2.5 MiB file is read as 1 MiB, 1 MiB and 0.5 MiB.
            // The loop stops once read returns 0 or -1.
            int bytesAvailable = mediaStream.available();
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = mediaStream.read(buffer, 0, bufferSize);
            CALogUtility.i("LogUpload", "upload-bytesRead: " + bytesRead);
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = mediaStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = mediaStream.read(buffer, 0, bufferSize);
                CALogUtility.i("LogUpload", "upload-bytesRead: " + bytesRead);
            }
            mediaStream.close();

            // Ends the file part with CRLF before the next boundary line.
            outputStream.writeBytes(lineEnd);

            outputStream.writeBytes(dashes + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"testId\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            CALogUtility.i("LogUpload", "testId = " + testId);
            outputStream.writeBytes(testId + lineEnd);

            outputStream.writeBytes(dashes + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"userId\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            // The userId part tells the server whose log this is.
            outputStream.writeBytes(UserEarning.getUserId(CAApplication.getApplication()) + lineEnd);
            outputStream.writeBytes(dashes + boundary + dashes + lineEnd);

            // The body is flushed and closed before the response is read. outputStream is set to
            // null so finally skips closing it again.
            outputStream.flush();
            outputStream.close();
            outputStream = null;

            br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            StringBuilder responseOutput = new StringBuilder();
            CALogUtility.i("LogUpload", "Reading response8");
            CALogUtility.i("LogUpload", "Reading response");
            while ((line = br.readLine()) != null) {
                responseOutput.append(line);
                // Any response line containing "true" counts as success.
                if (line.contains("true")) {
                    success = true;
                }
                CALogUtility.i("LogUpload", "response-bytesRead: " + line);
            }
            br.close();
            br = null;
            return success;


        } catch (MalformedURLException e) {
            // Every failure path falls through to the return false below after cleanup, and stack
            // traces print only in debug mode.
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            // Each resource is released in its own try, so one failing close does not skip the
            // others.
            try {
                connection.disconnect();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }

            if (mediaStream != null) {
                try {
                    mediaStream.close();
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }

            if (br != null) {
                try {
                    br.close();
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("SequencingJobs", "LogUploadService - start ");
        if (intent != null) {
            File f = new File(getFilesDir() + "/applog.txt");
            // Starts as true, so a missing log file counts as done and the flag is cleared, which
            // stops further queuing.
            boolean uploadStatus = true;
            if(f.exists()) {
                Log.i("LogUpload", "logfile size = " + f.length());
                uploadStatus = uploadMediaFile(f.getAbsolutePath(),"AppLogs",f.getName());
            }
            // On failure the flag stays set, and the receiver queues this job again on the next
            // connect.
            if(uploadStatus) {
                Preferences.put(getApplicationContext(), "IS_LOG_FILE_UPLOAD", false);
            }
        }
        Log.d("SequencingJobs", "LogUploadService - end ");
    }

}
