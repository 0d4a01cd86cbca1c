/*
 * Downloads a teacher chat's audio file into a fixed folder under external storage and records the
 * outcome in the chat's stored JSON data. enqueueWork queues an intent carrying the chat and its
 * file path, and onHandleWork then runs downloadAudioFile synchronously on the job's worker
 * thread. downloadAudioFile moves uploadStatus to downloading, then to downloaded, or to
 * notDownloaded on an I/O error, and saves the chat through ChatTeacher.update at each step.
 * downloadAudioFileOld starts its own thread, skips the network when the file already exists, and
 * reports failures with a toast. Both send a local REPLY_AVAILABLE broadcast once the file is in
 * place.
 */
package com.SyleNex.teachers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.ChatTeacher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;

public class CAChatTeacherDownloader extends CAJobIntentService {

    public static void downloadAudioFile(final Context context, final ChatTeacher chat, final String filePath) {
        final String path = (filePath).replaceFirst(" ", "%20");
        // The local name is the last segment of the URL path, so every chat file lands in one
        // folder and two URLs ending in the same name map to the same local file.
        String name = new File(path).getName();

        final String destinationFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File destinationFile = new File(destinationFilePath, "/HelloEnglish/TeacherChat/");

        // mkdirs does nothing when the folder already exists, so it is safe to call on every
        // download.
        destinationFile.mkdirs();

        String finalFilePath = destinationFile.getAbsolutePath() + "/" + name;
        File file = new File(finalFilePath);
        try {
            URL chatFileUrl = new URL(path);
            HttpURLConnection urlConnection = (HttpURLConnection) chatFileUrl.openConnection();
            urlConnection.setRequestMethod("GET");

            // Connecting and each read are bounded, at 60 000 ms (60 s).
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);

            //download file
            int len;
            byte[] buffer = new byte[1024];
            // Removes any earlier copy of the file, such as a partial one left by a failed
            // attempt, before writing starts.
            file.delete();

            try {
                // The chat is marked as downloading before any bytes are read. The message handler
                // checks this status and does not queue a second download for the same chat.
                chat.data.put("uploadStatus", "downloading");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ChatTeacher.update(null, chat);
            try (FileOutputStream fileOutput = new FileOutputStream(file);
                 InputStream inputStream = urlConnection.getInputStream()) {
                // read returns -1 at end of stream, which ends the loop. Each pass writes only the
                // len bytes just read.
                while ((len = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, len);

                }
                //close the output stream when complete //
            } finally {
                // The connection is released whether the copy finishes or throws, and an exception
                // still reaches the outer catches.
                urlConnection.disconnect();
            }


            try {
                // The local path is saved together with the downloaded status, so any reader that
                // sees that status can find the file.
                chat.data.put("localFilePath", finalFilePath);
                chat.data.put("uploadStatus", "downloaded");
            } catch (JSONException e) {
                CAUtility.printStackTrace(e);
            }
            ChatTeacher.update(null, chat);

            try {
                ArrayList<ChatTeacher> response = ChatTeacher.get(null);
                for (int i = 0; i < response.size(); i++) {
                    Log.d("RETE", "36: " + response.get(i).toString());
                }
            } catch (JSONException e) {
                CAUtility.printStackTrace(e);
            }
            // Tells local receivers that the reply can be shown now that its file is saved.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("REPLY_AVAILABLE"));

        } catch (final MalformedURLException e) {
            CAUtility.printStackTrace(e);
            file.delete();
        } catch (final IOException e) {
            CAUtility.printStackTrace(e);
            file.delete();
            try {
                chat.data.put("uploadStatus", "notDownloaded");
            } catch (JSONException je) {
                CAUtility.printStackTrace(je);
            }
            ChatTeacher.update(null, chat);
        }
    }

    /**
     * Work runs on a new thread, so callers return at once. Failures are reported through toasts
     * posted to the activity's UI thread.
     */
    public static void downloadAudioFileOld(final Activity activity, final ChatTeacher chat, final String filePath) {
        (new Thread(new Runnable() {
            public void run() {
                final String path = (filePath).replaceFirst(" ", "%20");
                String name = new File(path).getName();
                HttpURLConnection urlConnection = null;
                try {
                    URL chatFileUrl = new URL(path);
                    // openConnection does not contact the server; the request is sent only when
                    // getInputStream is called, so the existing-file branch below makes no network
                    // request.
                    urlConnection = (HttpURLConnection) chatFileUrl.openConnection();
                    urlConnection.setRequestMethod("GET");


                    final String destinationFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File destinationFile = new File(destinationFilePath, "/HelloEnglish/TeacherChat/");
                    if (!destinationFile.exists()) {
                        destinationFile.mkdirs();
                    }

                    String finalFilePath = destinationFile.getAbsolutePath() + "/" + name;
                    File chatFile = new File(finalFilePath);

                    // An existing file is treated as already downloaded and reused without any
                    // check of its size or content.
                    if (!chatFile.exists()) {
                        Log.d("DownlaodingAudio", "Else");
                        try {
                            ArrayList<ChatTeacher> response = ChatTeacher.get(null);
                            for (int i = 0; i < response.size(); i++) {
                                Log.d("FBTP", "i is a " + response.get(i).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try (FileOutputStream fileOutput = new FileOutputStream(chatFile);
                             InputStream inputStream = urlConnection.getInputStream()) {

                            int len;
                            byte[] buffer = new byte[1024];

                            while ((len = inputStream.read(buffer)) > 0) {
                                fileOutput.write(buffer, 0, len);
                            }

                            //close the output stream when complete //
                        } catch (IOException e) {
                            chatFile.delete();
                            throw e;
                        }
                        try {
                            Log.d("DownlaodingAudio", "Iff 1: " + chat.toString());
                            chat.data.put("uploadStatus", "downloaded");
                            ChatTeacher.update(null, chat);
                            Log.d("FBTP", "503: " + chat.toString());
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("REPLY_AVAILABLE"));
                            Log.d("DownlaodingAudio", "Iff : " + chat.toString());
                        } catch (JSONException e) {
                            Log.d("DownlaodingAudio", "Iff 2");
                            e.printStackTrace();
                        }
                        Log.d("DownlaodingAudio", "10: " + chat.toString());
                    } else {
                        try {
                            chat.data.put("uploadStatus", "downloaded");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ChatTeacher.update(null, chat);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("REPLY_AVAILABLE"));
                    }

                } catch (final MalformedURLException e) {
                    // A toast must be shown on the UI thread, so it is posted there from this
                    // worker thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.i("TestResponse", "failed 1: " + filePath);
                            Toast.makeText(activity, "Unable to download file: " + name, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (final IOException e) {
                    Log.i("TestResponse", "failed 2: " + filePath);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.i("TestResponse", "failed 1: " + filePath);
                            Toast.makeText(activity, "Unable to download file: " + name, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        })).start();
    }

    public static void enqueueWork(Context context, Intent workItem) {
        try {
            // Job id 1064 identifies this service's work queue to JobIntentService. Any failure to
            // enqueue is swallowed and printed only in debug mode.
            JobIntentService.enqueueWork(context, CAChatTeacherDownloader.class, 1064, workItem);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Bundle extras = intent.getExtras();
        // The keys chatFilePath and chat match the ones the message handler puts on its download
        // intent.
        String filePath = extras.getString("chatFilePath");
        ChatTeacher chat = (ChatTeacher) extras.get("chat");
        Log.d("LROFG", "CAChatDownlaoder onHandleIntent 1:  " + chat.toString());
        downloadAudioFile(getApplicationContext(), chat, filePath);
    }
}
