/*
 * Uploads the slide performance log to a remote endpoint as a background job. Callers queue work
 * through enqueueWork. onHandleWork has SlidePerformanceLog export its data, then passes the CSV
 * under the app's files directory to uploadMediaFile. uploadMediaFile writes a hand-built
 * multipart/form-data POST carrying the file, a testId field and the user id, then scans the reply
 * for the text true. Failures are caught and printed only in debug mode, so neither method
 * rethrows.
 */
package com.SyleNex.common.server;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.SlidePerformanceLog;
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

public class UploadSlideLogToServer extends CAJobIntentService {

    /**
     * Queues the intent under the fixed job id 1050, which every enqueue for this service shares;
     * any scheduling exception is dropped.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {

            JobIntentService.enqueueWork(context, UploadSlideLogToServer.class, 1050, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {


        if (intent != null) {
            // Export runs before the file is looked up, so whatever it writes at this path is what
            // gets uploaded.
            SlidePerformanceLog.export(getApplicationContext());
            String logFileName = getFilesDir() + "/AppLogs/SlideLogs.csv";
            File f = new File(logFileName);

            Log.d("SLideUpload", "logFileName is " + f);
            // Starts true and changes only when the file exists, so a missing file still logs
            // isUploaded as true.
            boolean isUploaded = true;

            if (f.exists()) {
                Log.i("SLideUpload", "logfile size = " + f.length());
                // The literal AppLogs goes out as the testId form field, and the file's own name,
                // SlideLogs.csv, becomes the uploaded filename.
                String testId = "AppLogs";
                String fileLocation = f.getAbsolutePath();
                isUploaded = uploadMediaFile(fileLocation, testId, f.getName());
            } else {
                Log.d("SLideUpload", "Not logFileName Exsts");
            }
            Log.d("SLideUpload", "isUploaded is " + isUploaded);
        }
    }

    /**
     * Returns true only when a reply line contains true; any exception, including the
     * FileInputStream constructor failing on a missing file, yields false. The type argument is
     * used as the multipart filename.
     */
    public static boolean uploadMediaFile(String filePath, String testId, String type) {
        DataOutputStream outputStream = null;
        BufferedReader inputStream = null;
        HttpURLConnection urlConnection = null;
        FileInputStream file = null;
        boolean success = false;

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Each part opens with -- plus this value, and the body ends with the same line followed
        // by --; it must match the Content-Type header below and must not appear inside the file
        // content.
        String boundary = "*****";
        int bytesRead, bytesAvailable, bufferSize;
        // Caps each chunk at 1,048,576 bytes, so a large file is never held in one array.
        int maxBufferSize = 1 * 1024 * 1024;
        try {
            Log.i("SLideUpload", "filepath = " + filePath);
            Log.i("SLideUpload", "fileName = " + type);
            File logFile = new File(filePath);
            // Only logged here; a missing file throws at the next line, and that exception lands
            // in the catch blocks.
            if (logFile.exists()) {
                Log.d("SLideUpload", "file existss");
            } else {
                Log.d("SLideUpload", "file  Not existss");
            }
            file = new FileInputStream(logFile);
            // Open a HTTP  connection to  the URL
            URL url = new URL("https://logs-upload.example/english-app/utility/uploadLogsToS3.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            // Allow Inputs
            urlConnection.setDoInput(true);
            // Don't use a cached copy.
            urlConnection.setUseCaches(false);
            // Only reading is bounded, at 30 seconds; a slower reply throws and the method returns
            // false.
            urlConnection.setReadTimeout(30000 /* milliseconds */);
            // Use a post method.
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            outputStream = new DataOutputStream(urlConnection.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\";filename=\""
                    + type + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            bytesAvailable = file.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];
            // Read file
            bytesRead = file.read(buffer, 0, bufferSize);
            Log.i("SLideUpload", "upload-bytesRead: " + bytesRead);
            // For a 300-byte file, available gives 300 and one read fills the buffer. The loop
            // writes it, then available gives 0, a read of length 0 returns 0, and the loop stops.
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = file.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = file.read(buffer, 0, bufferSize);
                Log.i("SLideUpload", "upload-bytesRead: " + bytesRead);
            }
            file.close();

            // This CRLF ends the file part before the next boundary line.
            outputStream.writeBytes(lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"testId\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            Log.i("SLideUpload", "testId = " + testId);
            outputStream.writeBytes(testId + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"userId\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            // The user id is read from the application-wide context, not passed in by the caller.
            outputStream.writeBytes(UserEarning.getUserId(CAApplication.getApplication()) + lineEnd);

            // The trailing -- marks the closing boundary, after which the server expects no more
            // parts.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            outputStream.flush();
            // The body must be complete before getInputStream, which sends the request and waits
            // for the reply.
            outputStream.close();
            inputStream = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            Log.i("SLideUpload", "Reading response8");
            Log.i("SLideUpload", "Reading response");
            while ((line = inputStream.readLine()) != null) {
                stringBuilder.append(line);

                // A reply line with true anywhere in it sets success, and later lines cannot clear
                // it.
                if (line.contains("true")) {
                    success = true;
                }
                Log.i("SLideUpload", "response-bytesRead: " + line);
            }
            inputStream.close();
        } catch (MalformedURLException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            success = false;
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            success = false;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            success = false;
        } finally {
            // Catching Throwable also covers a null connection, which happens when the file fails
            // to open before the URL is reached.
            try {
                urlConnection.disconnect();
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
            }
            try {
                // Each close has its own try, so one failure does not skip the rest; streams
                // already closed on the success path are closed again here.
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
            }
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
            }
        }
        return success;
    }
}
