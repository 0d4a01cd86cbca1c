/*
 * Loads everything a test needs before the test screen opens, then hands the test JSON to
 * CATestActivity. onCreate starts checkTest on a worker thread, and checkTest calls fetchTestData,
 * which pulls the test JSON and collects listening audio URLs. The chain then runs through an
 * optional speaking-audio zip (downloadSoundFiles), then each listening clip (downloadAllAudio),
 * then an optional image zip (prepareImages and downloadImages). Background threads do the network
 * and file work, and every view change goes back through runOnUiThread. The fields act as shared
 * state across these steps, and any failure ends in showNetworkError, showMessage, or a toast that
 * closes the screen.
 */
package com.SyleNex.settings.test;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.EnglishTest;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class TestLoadingScreen extends CAActivity {
    /**
     * URL prefix for the speaking-audio zip; downloadSoundFiles appends audioPath to it.
     */
    public static final String TEST_AUDIO_BASE_URL = Defaults.RESOURCES_BASE_PATH + "Test-App/test_mp3/";
    public TextView messageText;
    public Button startTestButton;
    public Button writeToHEButton;
    public Button mainMenuButton;
    public ProgressBar progressBar;
    public Button tryAgainButton;
    /**
     * Filled from the launching extras, but checkTest replaces it with the stored TEST_ID for any
     * test that is not a sample. It also names the per-test audio folder and is sent in every
     * server call.
     */
    public String testId = "";
    public TextView progressText;
    public RelativeLayout progressDetails;
    public JSONObject testData;
    /**
     * Listening levels are scanned in this order. Keys that are not in this array are never read.
     */
    public String[] levels = {"A2", "B1", "B2", "C1", "C2"};
    public ArrayList<String> audioPaths;
    /**
     * Loop cursor for the level scan in fetchTestData, reset to 0 there before each fetch.
     */
    public int levelIndex = 0;
    /**
     * Counts the audio clips that are ready. It is atomic because worker threads increment it in
     * onAudioFileDownloaded while the UI thread reads it.
     */
    public AtomicInteger downloadedCount;
    /**
     * Denominator for the bar and the percent text. It starts at 3 as a placeholder, becomes the
     * zip's byte length in downloadSoundFiles, and then becomes the clip count in
     * downloadAllAudio.
     */
    public int progressMax = 3;
    public CountDownTimer timeoutTimer;
    public boolean isCertifiedTest = false;
    /**
     * Set true by prepareImages once the test is ready to start, and false by showNetworkError.
     * The timeout timer reads it to decide whether to offer a retry.
     */
    public boolean isErrorState = false;
    /**
     * URL of an image zip from extraParams. downloadImages clears it after extracting, so the next
     * prepareImages call takes the ready branch.
     */
    public String testImages;
    /**
     * Name of the speaking-audio zip relative to TEST_AUDIO_BASE_URL. When it is empty, the zip
     * step is skipped.
     */
    public String audioPath = "";
    public boolean isSampleTest = false;
    public boolean isCourseTest;
    public String levelNumber;

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // Back is honored only for course tests. For other tests the press is swallowed, so the
        // main menu or retry buttons are the only way out.
        if(isCourseTest) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_loading_screen);

        messageText = (TextView)findViewById(R.id.downloadTitle);
        startTestButton = (Button)findViewById(R.id.startTest);
        writeToHEButton = (Button)findViewById(R.id.writeToHE);
        mainMenuButton = (Button)findViewById(R.id.mainMenu);
        progressBar = (ProgressBar)findViewById(R.id.downloadProgress);
        tryAgainButton = (Button)findViewById(R.id.tryAgain);
        progressText = (TextView) findViewById(R.id.downloadText);
        progressDetails = (RelativeLayout) findViewById(R.id.progress_details);

        // With no extras, every flag keeps its default: the test is not a course, certified or
        // sample test, and testId stays empty.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            isCourseTest = extra.getBoolean("isCourseTest");
            levelNumber = extra.getString("levelNumber");

            String title = extra.getString("title");
            TextView toolbartitle = (TextView) findViewById(R.id.title);
            if(CAUtility.isValidString(title)) {
                toolbartitle.setText(title);
            }

            isCertifiedTest = extra.getBoolean("isCertifiedTest", false);
            isSampleTest = extra.getBoolean("isSampleTest", false);
            testId = extra.getString("testId", "");
        }

        setupClickListeners();

        // Two-minute timeout (120000 ms) whose one-second ticks do nothing. When it finishes,
        // retry appears unless prepareImages has already marked the test ready; in that case retry
        // is hidden.
        timeoutTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!isErrorState) {
                    tryAgainButton.setVisibility(View.VISIBLE);
                } else {
                    tryAgainButton.setVisibility(View.GONE);
                }
            }
        };
        timeoutTimer.start();

        // checkTest makes blocking network calls, so it runs on a new thread. Offline, the screen
        // shows a message and only the retry button.
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkTest();
                }
            }).start();
        } else {
            showMessage(String.format(getResources().getString(R.string.test_app_paid_test_last_fragment_text5)));
        }
    }

    /**
     * Runs on a worker thread. Any exception, including one from fetchTestData, is turned into the
     * network-error layout on the UI thread.
     */
    public final void checkTest() {
        try {
            Log.i("TestTest", "checkTest()");
            // Sample tests keep the testId from the intent. All others use the stored TEST_ID, and
            // "-1" is sent when none is stored.
            if(!isSampleTest) {
                testId = Preferences.get(this, "TEST_ID", "-1");
            }
            fetchTestData(testId);
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNetworkError();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires the four buttons. Only start and retry start work; main menu just closes the screen
     * with the reverse slide animation.
     */
    public final void setupClickListeners() {
        startTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTestButton.setEnabled(false);
                startTestButton.setAlpha(0.7f);
                // Sample tests skip the local record and the server status update and go straight
                // to the test screen.
                if(!isSampleTest) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String courseName = Defaults.getInstance(getApplicationContext()).fromLanguage;
                                EnglishTest test = new EnglishTest();
                                test.setTestId(testId);
                                test.setLanguage(courseName);
                                test.setTestState("started");
                                // Certified tests carry the stored PAYMENT_ID, falling back to
                                // "B2B". Every other test uses "B2B", the same rule
                                // updateTestStatus applies.
                                if(isCertifiedTest) {
                                    test.setPaymentId(Preferences.get(getApplicationContext(), "PAYMENT_ID", "B2B"));
                                } else {
                                    test.setPaymentId("B2B");
                                }
                                // Timestamp pattern like 05-03-2024 14:07:09, built with Locale.US
                                // so digits are ASCII on every device locale. The completion time
                                // is stored as the literal text "null" until the test ends.
                                SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
                                String currentTime = format1.format(new Date());
                                test.setStartedOn(currentTime);
                                test.setCompletedOn("null");
                                // The row is saved with sync status 2 before the server call. It
                                // is then updated to 1 if updateTestStatus returns 1, and to 0
                                // otherwise.
                                test.setSyncStatus(2);
                                EnglishTest.add(test);

                                int success = updateTestStatus("started");
                                if(success == 1) {
                                    test.setSyncStatus(1);
                                } else {
                                    test.setSyncStatus(0);
                                }
                                EnglishTest.update(test);

                                // Cleared only after the record and status update have run without
                                // throwing. If something throws, the catch re-enables the start
                                // button instead.
                                Preferences.put(getApplicationContext(), "IS_ACTIVE_TEST", false);
                            } catch (Throwable e) {
                                if (CAUtility.isDebugModeOn)
                                    e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startTestButton.setEnabled(true);
                                        startTestButton.setAlpha(1f);
                                    }
                                });
                            }
                        }
                    }).start();
                    // This runs on the UI thread right after the worker starts, so it does not
                    // wait for the status update to finish.
                    Preferences.put(getApplicationContext(), "IS_TEST_DATA_UPLOADED", false);
                }

                Intent intent = new Intent(TestLoadingScreen.this, CATestActivity.class);

                // The original extras are forwarded first, and the explicit extras below then
                // overwrite any of the same keys.
                Bundle extra = getIntent().getExtras();
                if(extra != null) {
                    intent.putExtras(extra);
                }

                intent.putExtra("isSampleTest", isSampleTest);
                intent.putExtra("isCertifiedTest", isCertifiedTest);
                // testData is set by a successful fetchTestData, and prepareImages reveals the
                // start button only at the end of that chain.
                intent.putExtra("testJson", testData.toString());
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        writeToHEButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        // Retry restores the loading layout and runs the whole chain again from checkTest, which
        // resets the audio list and counter.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressDetails.setVisibility(View.VISIBLE);
                    messageText.setText(String.format(getResources().getString(R.string.test_app_paid_test_last_fragment_text1)));
                    tryAgainButton.setVisibility(View.GONE);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkTest();
                        }
                    }).start();
                } else {
                    // Offline retries leave the layout unchanged and only show a styled toast,
                    // using the special-language typeface when Defaults supplies one.
                    String toastText = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if(typeface != null) {
                        CAUtility.setFontToAllTextView(TestLoadingScreen.this, toast.getView(), typeface);
                    }
                    toast.show();
                }
            }
        });
    }

    /**
     * Terminal message layout: hides progress and every action except retry. It is used for the
     * offline start and for error text sent by the server.
     */
    public final void showMessage(String message) {
        messageText.setText(message);
        progressBar.setVisibility(View.GONE);
        progressDetails.setVisibility(View.GONE);
        startTestButton.setVisibility(View.GONE);
        writeToHEButton.setVisibility(View.GONE);
        mainMenuButton.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.VISIBLE);
    }

    /**
     * Blocking call, so it must run off the UI thread. It returns 1 only when the server answers
     * with success 1. On another success value, a network error, bad JSON, or no connection, the
     * request is queued with syncUnsyncedUrls so it can be sent later, and 0 is returned.
     */
    public final int updateTestStatus(String testStatus) {
        ArrayList<CAServerParameter> arrayList = new ArrayList<CAServerParameter>();
        arrayList.add(new CAServerParameter("testId", testId));
        arrayList.add(new CAServerParameter("status", testStatus));
        arrayList.add(new CAServerParameter("test", "true"));

        // Builds the payment id with the same certified-or-B2B rule as the start button, so the
        // local row and the server see the same value.
        if(isCertifiedTest) {
            arrayList.add(new CAServerParameter("paymentId", Preferences.get(getApplicationContext(), "PAYMENT_ID", "B2B")));
        } else {
            arrayList.add(new CAServerParameter("paymentId", "B2B"));
        }

        String url = "https://mail.learning.example/english-app/home.php";

        if (CAUtility.isConnectedToInternet(this)) {
            try {
                // The synchronous call blocks this worker thread until the server answers or
                // throws IOException.
                String response = CAServerInterface.callPHPActionSync(this, "updateTestStatus", arrayList);
                JSONObject obj = new JSONObject(response);
                Log.i("TestTest", "obj = " + obj);
                if (obj.has("success")) {
                    int success = obj.getInt("success");
                    Log.i("TestTest", "success = " + success);
                    if (success == 1) {
                        Log.i("TestTest", "success code = " + success);
                        return 1;
                    } else {
                        syncUnsyncedUrls(url,"updateTestStatus", arrayList);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                syncUnsyncedUrls(url,"updateTestStatus", arrayList);
            } catch (JSONException e) {
                //Invalid JSON
                e.printStackTrace();
                syncUnsyncedUrls(url,"updateTestStatus", arrayList);
            }
        } else {
            syncUnsyncedUrls(url,"updateTestStatus", arrayList);
        }

        return 0;
    }

    /**
     * Blocking fetch run on checkTest's worker thread. Course tests send lessonNumber and
     * testNumber; other tests send testId and, when certified, a certified_test flag. The server
     * response decides whether the zip download, the audio downloads, or an error layout comes
     * next.
     */
    public final void fetchTestData(String id) throws Exception {
        ArrayList<CAServerParameter> params = new ArrayList<>();

        if(isCourseTest) {
            params.add(new CAServerParameter("lessonNumber", levelNumber));
            params.add(new CAServerParameter("testNumber", id));
            params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            params.add(new CAServerParameter("test", "true"));
        } else {
            params.add(new CAServerParameter("testId", id));
            params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            params.add(new CAServerParameter("test", "true"));
            if(isCertifiedTest) {
                params.add(new CAServerParameter("certified_test", "true"));
            }
        }

        // Reset on every fetch so a retry starts with an empty clip list and a zero counter.
        audioPaths = new ArrayList<>();
        downloadedCount = new AtomicInteger(0);
        levelIndex = 0;
        try {
            String response = CAServerInterface.callPHPActionSync(this, "getTestData", params);
            JSONObject obj = new JSONObject(response);
            Log.i("TestTest", "obj = " + obj);
            // A response with success 1 loads the test. Any other success value shows the network
            // error. With no success key, only a server-supplied error string is shown.
            if (obj.has("success")) {
                int success = obj.getInt("success");
                Log.i("TestTest", "success = " + success);
                if (success == 1) {
                    String data = obj.getString("data");
                    testData = new JSONObject(data);

                    // Image URL and speaking zip name are optional. When absent they stay as they
                    // were, and later steps treat an empty value as nothing to fetch.
                    JSONObject extraParams = testData.optJSONObject("extraParams");
                    if(extraParams != null) {
                        testImages = extraParams.optString("testImages");
                    }

                    if(testData.has("Speaking")) {
                        JSONObject speakingObj = testData.getJSONObject("Speaking");
                        if(speakingObj.has("AudioPath")) {
                            audioPath = speakingObj.optString("AudioPath");
                        }
                    }

                    // Collects clip URLs from Listening, level by level in the order of levels and
                    // then Set_0 to Set_9 within each level. For example,
                    // Listening.B1.Set_3.audio_path is added after every A2 path. Sets numbered 10
                    // or above are not read.
                    if(testData.has("Listening")) {
                        JSONObject listeningObj = testData.getJSONObject("Listening");
                        while (levelIndex < levels.length) {
                            if (listeningObj.has(levels[levelIndex])) {
                                JSONObject lvlObj = listeningObj.getJSONObject(levels[levelIndex]);
                                for (int i = 0; i < 10; i++) {
                                    if (lvlObj.has("Set_" + i)) {
                                        JSONObject setObj = lvlObj.getJSONObject("Set_" + i);
                                        if (setObj.has("audio_path")) {
                                            String audioPathValue = setObj.getString("audio_path");
                                            // Skips the literal text "null" as well as empty
                                            // strings, so only usable URLs reach
                                            // downloadAudioFile.
                                            if (audioPathValue != null && !"".equals(audioPathValue) && !"null".equals(audioPathValue) && !audioPathValue.isEmpty()) {
                                                audioPaths.add(audioPathValue);
                                            }
                                        }
                                    }
                                }
                            }
                            levelIndex++;
                        }
                    }

                    // When there is a speaking zip, downloadSoundFiles runs first and calls
                    // downloadAllAudio when it finishes. Otherwise the bar is shown full, 3 of 3
                    // or 100%, and downloadAllAudio starts directly.
                    if(CAUtility.isValidString(audioPath)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadSoundFiles();
                            }
                        }).start();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setMax(progressMax);
                                setProgressValue(progressMax);
                                updatePercentText(progressMax);
                                downloadAllAudio();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkError();
                        }
                    });
                }
            } else {
                // The error text from the server is shown as is through showMessage. If the
                // response has neither key, nothing changes and the timeout timer decides what
                // appears.
                if(obj.has("error")) {
                    final String errorMessage = obj.getString("error");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(errorMessage);
                        }
                    });
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNetworkError();
                }
            });
        } catch (JSONException e) {
            //Invalid JSON
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNetworkError();
                }
            });
        }
    }

    /**
     * Last step of the chain, run on the UI thread. With an image URL it downloads first;
     * downloadImages clears the URL and calls back here, so the second call reaches the ready
     * branch.
     */
    public final void prepareImages() {
        if(CAUtility.isValidString(testImages)) {
            downloadImages();
        } else {
            messageText.setText(getString(R.string.test_app_paid_test_last_fragment_text2));
            progressBar.setVisibility(View.GONE);
            progressDetails.setVisibility(View.GONE);
            startTestButton.setVisibility(View.VISIBLE);
            writeToHEButton.setVisibility(View.GONE);
            mainMenuButton.setVisibility(View.GONE);
            tryAgainButton.setVisibility(View.GONE);
            // Marks the screen ready, so the timeout timer will hide retry instead of showing it.
            isErrorState = true;
        }
    }

    /**
     * Downloads the image zip on a new thread, extracts it in the same folder and deletes the zip.
     * Failure shows the network error and does not retry.
     */
    public final void downloadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String zipTargetLocation = getFilesDir() + "/HelloEnglish/ImageOptions/test.zip";
                if(CAUtility.downloadFileFromServer(testImages, zipTargetLocation)) {
                    String testImagesTargetLocation = getFilesDir() + "/HelloEnglish/ImageOptions/";
                    FileUnzipper unzipper = new FileUnzipper(zipTargetLocation, testImagesTargetLocation, false);
                    unzipper.unzip();

                    File zipFile = new File(zipTargetLocation);
                    zipFile.delete();

                    // Clearing the URL before calling back is what stops prepareImages from
                    // downloading again.
                    testImages = "";

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prepareImages();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkError();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Must run on the UI thread because it sets the bar directly. It resets progressMax to the
     * clip count, downloads clips one at a time in the background, and moves on to prepareImages
     * only after every clip is counted.
     */
    public final void downloadAllAudio() {
        if(audioPaths.size() > 0) {
            // For example, with 4 clips the bar max becomes 4, and each clip that is ready adds
            // one step, or 25%.
            progressMax = audioPaths.size();
            progressBar.setMax(progressMax);
            setProgressValue(0);
            updatePercentText(0);
            downloadedCount.set(0);

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    boolean downloadStatus = false;
                    for(int i = 0; i < audioPaths.size(); i++) {
                        downloadStatus = downloadAudioFile(audioPaths.get(i));
                        // Stops at the first failed clip. downloadAudioFile has already shown a
                        // toast and closed the screen, so nothing more runs here.
                        if(!downloadStatus) {
                            break;
                        }
                    }

                    if(downloadStatus) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Continues only when the counter reached the clip count, which
                                // confirms every clip reported in through onAudioFileDownloaded.
                                if(downloadedCount.get() == progressMax) {
                                    updatePercentText(progressMax);
                                    setProgressValue(progressMax);
                                    prepareImages();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // With no listening clips, the chain goes straight to the image step.
            prepareImages();
        }
    }

    /**
     * Blocking download of one clip into the per-test audio folder, run on a background thread. It
     * returns true when the file is present afterwards, whether it already existed or was just
     * fetched. On a bad path, URL, or I/O error it shows a toast, finishes the activity and
     * returns false.
     */
    public final boolean downloadAudioFile(String path) {
        // Only the first space is encoded: "a b c.mp3" becomes "a%20b c.mp3".
        path = path.replaceFirst(" ", "%20");

        // The .mp3 extension is added only when missing, so both "clip" and "clip.mp3" become
        // "clip.mp3".
        if(!path.endsWith(".mp3")) {
            path += ".mp3";
        }

        File file = new File(path);
        final String fileName = file.getName();

        // Only the last path segment of the URL is kept. Clips with the same file name in one test
        // therefore share one local file.
        file = new File(getFilesDir() + "/HelloEnglish/AudioTest/" + testId + "/" + fileName);

        // A name that resolves outside the AudioTest folder, for example through "..", is refused
        // before anything is written.
        if(!isInsideDirectory(new File(getFilesDir() + "/HelloEnglish/AudioTest/"), file)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TestLoadingScreen.this, "Unable to download file: " + fileName, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            return false;
        }

        // A file left over from an earlier attempt is counted as downloaded without any network
        // call.
        if(file.exists()) {
            onAudioFileDownloaded();
            return true;
        } else {
            File parent = file.getParentFile();
            parent.mkdirs();
        }

        HttpURLConnection conn;
        URL url;
        try {
            url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            // The file is created before the response is read, so a failed transfer leaves a
            // partial file; it is deleted below.
            FileOutputStream fos = new FileOutputStream(file);

            InputStream inputStream = null;
            try {
                inputStream = conn.getInputStream();

                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
            } finally {
                // Nested finally blocks close the input stream and disconnect even if closing the
                // output stream throws.
                try {
                    fos.close();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    conn.disconnect();
                }
            }
            onAudioFileDownloaded();
            return true;
        } catch (MalformedURLException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TestLoadingScreen.this, "Unable to download file: " + fileName, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TestLoadingScreen.this, "Unable to download file: " + fileName, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }

        // Reached only after an exception, and it removes the partial file so the next attempt
        // does not treat it as complete.
        file.delete();

        return false;
    }

    /**
     * Shows the error layout with retry. The text includes the testId when the device is online,
     * or a plain network message when it is offline. It also stops the timeout timer so retry does
     * not flicker later.
     */
    public final void showNetworkError() {
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            String text = getString(R.string.test_app_paid_test_last_fragment_text3);
            // Locale.US keeps the formatting of the testId independent of the device locale.
            text = String.format(Locale.US, text, testId);
            messageText.setText(text);
        } else {
            messageText.setText(getString(R.string.network_error_1));
        }
        progressBar.setVisibility(View.GONE);
        progressDetails.setVisibility(View.GONE);
        startTestButton.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.VISIBLE);
        // Set false so that, if the timer still fires, it shows retry.
        isErrorState = false;

        try {
            timeoutTimer.cancel();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Both progress setters synchronize on the activity and touch views, so callers post them to
     * the UI thread.
     */
    public final synchronized void setProgressValue(final int progress) {
        progressBar.setProgress(progress);
    }

    public final synchronized void updatePercentText(final int progress) {
        // The product is computed as a long because the zip step counts bytes. For example,
        // 50,000,000 bytes times 100 is 5,000,000,000, which is more than an int can hold. With 3
        // of 4 clips the result is 75%.
        int percent = (int) ((progress * 100L) / progressMax);
        progressText.setText(percent + "%");
    }

    /**
     * Runs on a worker thread. It clears the testData folder, streams the speaking zip into it
     * while the bar tracks bytes, extracts the zip there, deletes it, and then starts
     * downloadAllAudio on the UI thread. Any failure shows the network error.
     */
    public void downloadSoundFiles() {
        String soundTargetLocation = getFilesDir() + "/testData/";

        File testDataDir = new File(soundTargetLocation);
        // Only files directly inside the folder are removed. File.delete on the folder succeeds
        // only if the folder is then empty.
        if(testDataDir.exists()) {
            File files[] = testDataDir.listFiles();
            if(files != null) {
                for(File file : files) {
                    file.delete();
                }
            }

            testDataDir.delete();
        }

        // audioPath comes from the server, so the resolved target is checked below to make sure it
        // stays inside testData.
        String zipTargetLocation = getFilesDir() + "/testData/" + audioPath;

        String soundDownloadPath = TEST_AUDIO_BASE_URL + audioPath;

        try {
            File file = new File(zipTargetLocation);
            if (!isInsideDirectory(new File(soundTargetLocation), file)) {
                throw new IOException("Invalid audio path: " + audioPath);
            }
            file.delete();

            if (!file.exists()) {
                URL url = new URL(soundDownloadPath);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // Applies only to opening the connection, set at 30 seconds. Reads use the
                // connection's default.
                int timeout = 30 * 1000;
                urlConnection.setConnectTimeout(timeout);

                urlConnection.connect();

                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                FileOutputStream outputStream = null;
                try {
                    File parentFile = file.getParentFile();
                    parentFile.mkdirs();

                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    outputStream = new FileOutputStream(file);

                    // During the zip download the bar is measured in bytes. progressMax becomes the
                    // reported content length when there is one, and each chunk then posts the
                    // running byte total. downloadAllAudio later resets progressMax to a file count.
                    final int contentLength = urlConnection.getContentLength();
                    if (contentLength > 0) {
                        progressMax = contentLength;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setMax(progressMax);
                            }
                        });
                    }

                    // Reads in 4 KB chunks. Each chunk posts the running total, so for a 40 KB zip
                    // the bar moves in about ten steps.
                    byte[] buffer = new byte[4 * 1024];
                    int bufferLength = 0;
                    int totalLength = 0;

                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        totalLength += bufferLength;
                        outputStream.write(buffer, 0, bufferLength);
                        final int progress = totalLength;
                        // When the server reports no length, the bar is left untouched and the zip
                        // still downloads.
                        if (contentLength > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setProgressValue(Math.round(progress));
                                    updatePercentText(Math.round(progress));
                                }
                            });
                        }
                    }

                    outputStream.flush();
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                }

                // Extracts into the same folder that was just cleared, so only clips from this zip
                // are present.
                FileUnzipper unzipper = new FileUnzipper(zipTargetLocation, soundTargetLocation);
                unzipper.unzip();

                file.delete();

                // downloadAllAudio sets views, so it must run on the UI thread. Any exception it
                // throws shows the network error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            downloadAllAudio();
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNetworkError();
                                }
                            });
                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Throwable is caught so that errors as well as exceptions end in the network-error
            // layout instead of killing the worker thread.
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNetworkError();
                }
            });
        }
    }

    /**
     * Stores a server call that could not be completed so that it is synced later.
     *
     * @param urlAddress
     */
    public final void syncUnsyncedUrls(String urlAddress, String actionName, ArrayList<CAServerParameter> params) {
        // Passes false as the last argument to SyncService.updateUnsyncedUrls. A JSONException
        // while storing the request is swallowed, so the caller still returns 0.
        try {
            SyncService.updateUnsyncedUrls(this, urlAddress, actionName, params, false);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved before the check. The separator
     * is appended so that ".../AudioTest2/x" does not pass for base ".../AudioTest". A path that
     * cannot be resolved counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called from worker threads. The increment happens at once, but the posted update reads the
     * counter when it runs, so it may show a later count.
     */
    public final void onAudioFileDownloaded() {
        downloadedCount.incrementAndGet();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePercentText(downloadedCount.get());
                setProgressValue(downloadedCount.get());
            }
        });
    }
}
