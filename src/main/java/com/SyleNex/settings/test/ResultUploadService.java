/*
 * Runs as a queued background job that sends test results to the server. enqueueWork schedules an
 * intent, and onHandleWork reads its flags and takes one of two paths. With isAllData, it uploads
 * every stored response of one test (or of all tests), then uploads the recorded audio files named
 * in a saved list, and marks the test completed once every response has synced and the audio step
 * succeeded. Otherwise it uploads only the unsynced responses of the current test, then sends the
 * status of every unsynced test, saving each record as status 2 while it is sent and then 1 or 0.
 * isCertifiedTest is instance state that onHandleWork sets and syncTestStatus reads.
 */
package com.SyleNex.settings.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.EnglishTest;
import com.SyleNex.database.entity.TestResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultUploadService extends CAJobIntentService {

    public static final String TEST_EXTRAS = "test_extras";
    /**
     * Set only when the intent carries "isCertifiedTest"; a later intent without the key keeps the
     * earlier value on this instance. When true, syncTestStatus sends the stored payment id
     * instead of the fixed "B2B".
     */
    public boolean isCertifiedTest = false;
    public static void enqueueWork(Context context, Intent work) {
        try {
            // JobIntentService requires one job id per service class, so every enqueue for this
            // service uses 1057. Any exception is swallowed, so a failed enqueue silently drops
            // the work.
            JobIntentService.enqueueWork(context, ResultUploadService.class, 1057, work);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns true when the server's "success" reads "true", and also when there is no user
     * response. Callers therefore record empty answers as synced without sending them. Returns
     * false for any other reply, a network failure or a reply that is not a JSON object.
     */
    public final boolean syncTestResponse(TestResponse test) {
        try {
            //no user response means there is nothing to sync
            if(TextUtils.isEmpty(test.getUserResponse())){
                return true;
            }

            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("test", "true"));
            params.add(new CAServerParameter("testId", test.getTestId()));
            params.add(new CAServerParameter("groupId", test.getGroupId()));
            params.add(new CAServerParameter("setId", test.getSetId()));
            params.add(new CAServerParameter("questionId", test.getQuestionId()));
            params.add(new CAServerParameter("questionNumber", String.valueOf(test.getQuestionNumber())));
            params.add(new CAServerParameter("userResponse", test.getUserResponse()));
            params.add(new CAServerParameter("question", test.getQuestion()));
            params.add(new CAServerParameter("isCorrect", String.valueOf(test.getIsCorrect())));
            params.add(new CAServerParameter("examType", test.getExamType()));
            params.add(new CAServerParameter("score", String.valueOf(test.getScore())));
            // extrasValues is optional JSON. Missing arrays are sent as "[]", and expectedWords
            // becomes an empty string when absent. If the JSON cannot be parsed, the extras are
            // skipped but the base parameters are still uploaded.
            String extrasValues = test.extrasValues;
            if(CAUtility.isValidString(extrasValues)){
                // Append the extra details stored with the response
                try{
                    JSONObject extras = new JSONObject(extrasValues);
                    JSONArray starting = extras.optJSONArray("starting");
                    JSONArray ending = extras.optJSONArray("ending");
                    JSONArray keywords = extras.optJSONArray("keywords");
                    params.add(new CAServerParameter("expectedWords", extras.optString("expectedWords")));
                    params.add(new CAServerParameter("starting", starting != null ? starting.toString() : "[]"));
                    params.add(new CAServerParameter("ending", ending != null ? ending.toString() : "[]"));
                    params.add(new CAServerParameter("keywords", keywords != null ? keywords.toString() : "[]"));
                } catch (Exception e){
                    if(CAUtility.isDebugModeOn){
                        e.printStackTrace();
                    }
                }
            }

            Log.i("TestTest", "test.getUserResponse() = " + test.getUserResponse());
            // A blocking call, which is allowed here because onHandleWork runs off the main
            // thread.
            String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "saveUserResponse", params);
            Log.i("TestUpload", "response = " + response);
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.has("success")) {
                String success = responseObj.getString("success");
                if ("true".equals(success)) {
                    return true;
                }
            }
        } catch (IOException e) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Returns 1 only when the device is online and the server replies with integer "success" 1. It
     * returns 0 when offline, on any other reply and on errors.
     */
    public final int syncTestStatus(EnglishTest testObj) {
        int response = 0;
        String testId = testObj.getTestId();
        String status = testObj.getTestState();

        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("testId", testId));
        params.add(new CAServerParameter("status", status));
        params.add(new CAServerParameter("test", "true"));
        if (isCertifiedTest) {
            // Certified tests send the stored PAYMENT_ID, which also falls back to "B2B" when
            // unset; other tests always send "B2B".
            params.add(new CAServerParameter("paymentId", Preferences.get(getApplicationContext(), "PAYMENT_ID", "B2B")));
        } else {
            params.add(new CAServerParameter("paymentId", "B2B"));
        }

        if (CAUtility.isConnectedToInternet(this)) {
            try {
                String result = CAServerInterface.callPHPActionSync(this, "updateTestStatus", params);
                JSONObject obj = new JSONObject(result);
                Log.i("TestTest", "obj = " + obj);
                if (obj.has("success")) {
                    int success = obj.getInt("success");
                    Log.i("TestTest", "success = " + success);
                    if (success == 1) {
                        Log.i("TestTest", "success code = " + success);
                        response = success;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // A missing intent or missing extras leave isAllData false and testId empty, which selects
        // the incremental path below.
        boolean isAllData = false;
        String testId = "";
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("isAllData")) {
                    isAllData = extras.getBoolean("isAllData");
                }
                if (extras.containsKey("testId")) {
                    testId = extras.getString("testId");
                }
                if (extras.containsKey("isCertifiedTest")) {
                    isCertifiedTest = extras.getBoolean("isCertifiedTest");
                }
            }
        }

        if (isAllData) {

            ArrayList<TestResponse> tests;
            // An empty testId, or the literal text "null", selects every stored response instead
            // of one test's responses.
            if(TextUtils.isEmpty(testId) || "".equals(testId) || "null".equalsIgnoreCase(testId) || testId.isEmpty()){
                tests = TestResponse.getAll();
            } else {
                tests = TestResponse.get(testId);
            }
            int size = tests.size();
            // A single failed response clears success, but the loop still tries all the rest.
            boolean success = true;
            for (int i = 0; i < size; i++) {
                TestResponse test = tests.get(i);
                if (syncTestResponse(test)) {
                    Log.i("TestResponse", "testId : " + test.getTestId() + ", QuestionId : " + test.getQuestionId() + " Synced");
                } else {
                    Log.i("TestResponse", "testId : " + test.getTestId() + ", QuestionId : " + test.getQuestionId() + " not Synced");
                    success = false;
                }
            }

            //upload audio files
            boolean audioSuccess = true;
            // Audio files live under the app's files directory in a folder named by the TEST_ID
            // preference ("AudioTest" when unset). Each entry in the list becomes
            // audio_<entry>.wav.
            String path = this.getFilesDir() + "/" + Preferences.get(getApplicationContext(), "TEST_ID", "AudioTest");
            try {
                // Pending audio names are kept as a saved list under "testAudioFiles". The list is
                // read back and consumed from the front as each upload succeeds.
                Object object = CAUtility.getObject(getApplicationContext(), "testAudioFiles");
                if (object != null) {
                    ArrayList<String> audioFiles = (ArrayList<String>) object;
                    Log.i("TestResponse", "audiofilename = " + audioFiles);
                    // retries are counted per file
                    int retry = 0;
                    while (audioFiles.size() > 0) {
                        if (retry > 3) {
                            CAUtility.saveObject(getApplicationContext(), audioFiles, "testAudioFiles");
                            break;
                        }
                        // Going offline stops the loop and marks the audio step failed. The list
                        // keeps the last state it was saved in, so a later run resumes from there.
                        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                            audioSuccess = false;
                            break;
                        }
                        String filePath = path + "/audio_" + audioFiles.get(0) + ".wav";
                        File myFile = new File(filePath);
                        boolean uploadSuccess = true;
                        // A file missing from disk counts as uploaded, so it is dropped from the
                        // list instead of blocking it.
                        if (myFile.exists()) {
                            uploadSuccess = CAServerInterface.uploadMediaFile(filePath, true);
                        }
                        if (!uploadSuccess) {
                            audioSuccess = false;
                            retry++;
                        } else {
                            audioSuccess = true;
                            retry = 0;
                            audioFiles.remove(0);
                            // Saving after each removal keeps progress if the job is interrupted
                            // partway through.
                            CAUtility.saveObject(getApplicationContext(), audioFiles, "testAudioFiles");
                        }
                    }
                    // Once every file is uploaded, the stored list is deleted instead of being
                    // kept empty.
                    if (audioFiles.size() == 0) {
                        CAUtility.deleteObject(getApplicationContext(), "testAudioFiles");
                    }
                }
            } catch (Exception e) {
                audioSuccess = false;
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // audioSuccess holds the outcome of the most recent upload attempt, and is false when
            // the audio upload stopped offline or failed with an error. The test is marked
            // completed only together with every response having synced.
            if (success && audioSuccess) {
                CAUtility.setTestStatus(getApplicationContext(),"completed");
                Preferences.put(getApplicationContext(), "IS_TEST_DATA_UPLOADED", true);
            }
        } else {
            // The incremental path works only on the current test, read from the TEST_ID
            // preference with "-1" as the default.
            String currentTestId = Preferences.get(getApplicationContext(), "TEST_ID", "-1");
            ArrayList<TestResponse> tests = TestResponse.getUnsyncedTests(currentTestId);

            Log.i("TestResponse", "service unSync tests = " + tests.size());

            Intent uploadTestBroadCast = new Intent("com.syleNex.uploadtestresult");
            for (int i = 0; i < tests.size(); i++) {
                TestResponse test = tests.get(i);
                // Status 2 is written before the network call, marking the row as in progress;
                // after the attempt it becomes 1 (synced) or 0 (retry later).
                test.setSyncStatus(2);
                TestResponse.update(test);
                if (syncTestResponse(test)) {
                    test.setSyncStatus(1);
                    Log.i("TestResponse", "testId : " + test.getTestId() + ", QuestionId : " + test.getQuestionId() + " Synced");
                    // One broadcast goes out after each synced response, not once at the end, so
                    // listeners are notified once per response.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(uploadTestBroadCast);
                } else {
                    Log.i("TestResponse", "testId : " + test.getTestId() + ", QuestionId : " + test.getQuestionId() + " not Synced");
                    test.setSyncStatus(0);
                }
                TestResponse.update(test);
            }
            Log.i("TestResponse", "totaltests = " + TestResponse.get(currentTestId).size());

            //For updating the test status
            ArrayList<EnglishTest> unSyncedTests = EnglishTest.getUnsyncedTests();
            for (int i = 0; i < unSyncedTests.size(); i++) {
                EnglishTest test = unSyncedTests.get(i);
                test.setSyncStatus(2);
                EnglishTest.update(test);
                if (syncTestStatus(test) == 1) {
                    test.setSyncStatus(1);
                } else {
                    test.setSyncStatus(0);
                }
                EnglishTest.update(test);
            }
        }
    }
}
