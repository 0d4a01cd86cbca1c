/*
 * Downloads a chat audio file from a URL into a StudentChat folder on external storage. It records
 * progress in the ChatStudent's JSON data under uploadStatus and localFilePath, then announces
 * success with a local REPLY_AVAILABLE broadcast. enqueueWork schedules a job, and onHandleWork
 * pulls the URL and ChatStudent from the intent extras and calls downloadAudioFile on the job's
 * worker thread. downloadAudioFileOld does a similar download on a thread of its own: it skips the
 * network when the file already exists and shows a toast on failure.
 */
package com.SyleNex.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.ChatStudent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

public class CAChatStudentDownloader extends CAJobIntentService {

    /**
     * Runs on JobIntentService's background thread, so the blocking download is allowed here. The
     * intent must carry "chatFilePath" as a String and "chat" as a ChatStudent; with no extras at
     * all, getExtras returns null and the next line throws.
     */
    @Override
    public void onHandleWork(@NonNull Intent work) {
        Bundle extras = work.getExtras();
        String smiley = extras.getString("chatFilePath");
        ChatStudent chatStudent = (ChatStudent)extras.get("chat");
        downloadAudioFile(getApplicationContext(),chatStudent,smiley);

    }

    /**
     * Returns at once and does the work on a new thread. The activity is used both for the
     * broadcast and for posting failure toasts.
     */
    public static void downloadAudioFileOld(final Activity activity, final ChatStudent chatStudent, final String filePath) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                URL url_Obj;
                // Only the first space becomes %20: "a b c.mp3" becomes "a%20b c.mp3". The last
                // path segment is then used as the local file name.
                final String reviewed_filePath = filePath.replaceFirst(" ", "%20");
                final String fileName = new File(reviewed_filePath).getName();
                try {
                    url_Obj = new URL(reviewed_filePath);
                    HttpURLConnection urlConnection = (HttpURLConnection) url_Obj.openConnection();
                    urlConnection.setRequestMethod("GET");
                    String outputFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File file = new File(outputFilePath, "/HelloEnglish/StudentChat/");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String outputPath = file.getAbsolutePath() + "/" + fileName;
                    File f = new File(outputPath);
                    // An existing file counts as already downloaded. Its status is set, the row is
                    // saved, the broadcast is sent, and nothing is fetched.
                    if (f.exists()) {
                        try {
                            chatStudent.data.put("uploadStatus", "downloaded");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ChatStudent.update(null,chatStudent);

                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("REPLY_AVAILABLE"));
                        return;
                    }
                    try {
                        ChatStudent.get(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    FileOutputStream fileOutput = new FileOutputStream(f);
                    InputStream inputStream = null;
                    try {
                        inputStream = urlConnection.getInputStream();
                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;

                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                        }

                        fileOutput.close();
                    } catch (IOException e) {
                        // Removes the partial file before rethrowing, so the outer catch only has
                        // to show the toast.
                        f.delete();
                        throw e;
                    } finally {
                        fileOutput.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        urlConnection.disconnect();
                    }
                    try {
                        chatStudent.data.put("uploadStatus", "downloaded");
                        ChatStudent.update(null,chatStudent);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("REPLY_AVAILABLE"));
                    } catch (JSONException e) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (MalformedURLException e) {
                    // A Toast must be shown from the main thread, so it is posted there from this
                    // worker thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, "Unable to download file: " + fileName, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, "Unable to download file: " + fileName, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Synchronous: the caller must already be off the main thread. Unlike downloadAudioFileOld,
     * any existing copy is deleted and downloaded again.
     */
    public static void downloadAudioFile(Context context, ChatStudent chatStudent, String filePath) {
        URL url_Obj;
        final String reviewed_filePath = filePath.replaceFirst(" ", "%20");
        final String fileName = new File(reviewed_filePath).getName();
        String outputFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(outputFilePath, "/HelloEnglish/StudentChat/");
        // mkdirs does nothing when the folder already exists.
        file.mkdirs();
        String outputPath = file.getAbsolutePath() + "/" + fileName;
        File f = new File(outputPath);
        try {
            url_Obj = new URL(reviewed_filePath);
            HttpURLConnection urlConnection = (HttpURLConnection) url_Obj.openConnection();
            urlConnection.setRequestMethod("GET");
            // Connecting and each read wait at most 60 seconds.
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);
            // The old copy is removed only after the URL has parsed and a connection object
            // exists, so a malformed URL never reaches this line.
            f.delete();
            try {
                // Marked as downloading and saved before any bytes arrive, so readers of the row
                // can tell a transfer is in progress.
                chatStudent.data.put("uploadStatus", "downloading");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ChatStudent.update(null,chatStudent);

            FileOutputStream fileOutput = new FileOutputStream(f);
            InputStream inputStream = null;
            try {
                inputStream = urlConnection.getInputStream();
                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
            } finally {
                fileOutput.close();
                if (inputStream != null) {
                    inputStream.close();
                }
                urlConnection.disconnect();
            }
            try {
                // localFilePath is stored only after the whole stream has been copied, so it
                // points to a complete file.
                chatStudent.data.put("localFilePath", outputPath);
                chatStudent.data.put("uploadStatus", "downloaded");
            } catch (JSONException e) {
                CAUtility.printStackTrace(e);
            }
            ChatStudent.update(null,chatStudent);
            try {
                ChatStudent.get(null);
            } catch (JSONException e) {
                CAUtility.printStackTrace(e);
            }
            // Only the success path broadcasts. The failure paths update the file and status but
            // send nothing.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("REPLY_AVAILABLE"));
        } catch (MalformedURLException e) {
            CAUtility.printStackTrace(e);
            f.delete();
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
            f.delete();
            try {
                chatStudent.data.put("uploadStatus", "notDownloaded");
            } catch (JSONException je) {
                CAUtility.printStackTrace(je);
            }
            ChatStudent.update(null,chatStudent);
        }
    }

    /**
     * 1081 is the job id. JobIntentService needs the same id for all work enqueued for this class.
     * A failure to schedule is swallowed and printed only in debug mode.
     */
    public static void enqueueWork(Context context, Intent intent) {
        try {
            JobIntentService.enqueueWork(context, CAChatStudentDownloader.class, 1081, intent);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
            {
                e.printStackTrace();
            }
        }
    }

}
