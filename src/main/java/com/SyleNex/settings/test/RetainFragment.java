/*
 * Headless fragment that keeps test downloads running across configuration changes of its host
 * activity and reports the results back to it. On first creation it either asks the server whether
 * a test is available, or, when a test id is already known, fetches that test's data directly. A
 * successful availability check stores the test id, time and section instructions in preferences
 * and then starts the data fetch. Results reach the activity through RequestListener, while the
 * downloading flag and testData carry state between the background tasks and the UI.
 */
package com.SyleNex.settings.test;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RetainFragment extends Fragment {

    /**
     * Set in onAttach to the current host activity, so after recreation results go to the new
     * activity instance.
     */
    public RequestListener listener;
    /**
     * Written on the background thread by TestDataTask and kept after delivery; only
     * onActivityCreated clears it.
     */
    public JSONObject testData ;
    /**
     * The "-1" value means no test id is known yet, which sends checkForPendingTest down the
     * availability-check path.
     */
    public String testId = "-1";
    public static String TAG = "RetainFragment";

    /**
     * Becomes true when a request starts and false once a task reports its outcome; exposed
     * through isDownloading.
     */
    public boolean downloading = false;

    public TestDataTask testDataTask =  null;
    public TestAvailabilityTask availabilityTask = null;
    /**
     * Looks the fragment up by TAG first, so an instance retained across a rotation is reused
     * instead of a second one being added.
     */
    public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
            RetainFragment fragment = (RetainFragment)fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RetainFragment();
                fm.beginTransaction().add(fragment, TAG).commit();
            }
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
          // Data still held from an earlier fetch is handed to the newly created activity once,
          // then cleared so a later recreation does not deliver it again.
          if(testData != null) {
              if(listener != null) {
                  if(testId != null) {
                      listener.onRequestFinished(testData, testId,getString(R.string.test_app_paid_test_last_fragment_text2));
                      testData = null;
                      downloading = false;
                  }
              }
          }
    }

    public void setJsonData(JSONObject testData) {
        this.testData = testData;
    }

    /**
     * Picks the request path from testId: "-1" or an invalid string starts TestAvailabilityTask,
     * while an id such as "42" starts TestDataTask directly. Any earlier task of the same kind is
     * cancelled first, so only the newest one reports.
     */
    public void checkForPendingTest() {
        if (CAUtility.isConnectedToInternet(getActivity())) {
            if (listener != null) {
                listener.onRequestStarted();
            }
            downloading = true;
            if ( ! "-1".equalsIgnoreCase(testId) && CAUtility.isValidString(testId)) {
                if (testDataTask != null) {
                    testDataTask.cancel(true);
                }
                testDataTask = new TestDataTask();
                testDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (availabilityTask != null) {
                    availabilityTask.cancel(true);
                }
                availabilityTask = new TestAvailabilityTask();
                availabilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Without a connection, failure is reported at once and no task starts.
            listener.onRequestFailed();
            downloading = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The fragment depends on the host activity for callbacks, so attaching to any other
        // activity fails immediately.
        if (!(activity instanceof RequestListener)) {
            throw new IllegalStateException("Parent activity must implement " +
                    "NetworkRequestListener");
        }
        this.listener = (RequestListener) activity;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance does not get onCreate again when the activity is recreated, so the
        // pending-test check starts only once per fragment.
        setRetainInstance(true);
        checkForPendingTest();
    }

    public interface RequestListener {
        public void onRequestFinished(JSONObject testData, String testId,String message);
        public void onRequestStarted();
        public void onRequestFailed();
    }

    public void setTestId(String  testId) {
        this.testId = testId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops tasks from calling back after the fragment is finally destroyed;
        // cancel(true) also interrupts a running request.
        if (availabilityTask != null) {
            availabilityTask.cancel(true);
            availabilityTask = null;
        }

        if (testDataTask != null) {
            testDataTask.cancel(true);
            testDataTask = null;
        }
    }

    public boolean isDownloading() {
        return downloading;
    }


    public class TestDataTask  extends AsyncTask<Void, Integer, Boolean> {

        private Context context;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The application context is captured on the UI thread, so background work does not
            // keep the activity alive; the fragment must be attached when the task starts.
            context = getActivity().getApplicationContext();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            if (isCancelled()) return false;
            // The id is read from the "TEST_ID" preference that TestAvailabilityTask writes, not
            // from the testId field; if nothing is stored, "-1" is sent.
            String s = Preferences.get(context, "TEST_ID", "-1");
            String json;
            ArrayList<CAServerParameter> testDataParams = new ArrayList<>();
            testDataParams.add(new CAServerParameter("testId", s));
            testDataParams.add(new CAServerParameter("email", UserEarning.getUserId(context)));
            testDataParams.add(new CAServerParameter("test", "true"));
            try {
                json = CAServerInterface.callPHPActionSync(context, "getTestData", testDataParams);
                JSONObject object = new JSONObject(json);
                int success_code;
                Log.i("TestTest", "obj = " + object);
                if (object.has("success")) {
                    success_code = object.getInt("success");
                    Log.i("TestTest", "success = " + success_code);
                    // Only a success value of exactly 1 counts. The "data" field holds JSON text
                    // that is parsed into testData. A missing key, any other code, or an IO or
                    // parse error falls through and returns false.
                    if (1 == success_code) {
                        Log.i("TestTest", "success code = " + success_code);
                        String data = object.getString("data");
                        testData = new JSONObject(data);
                         return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // A true result delivers testData with a fixed message, and false reports failure;
            // downloading is cleared in both cases.
            if (aBoolean) {
                if (listener != null) {
                    listener.onRequestFinished(testData, testId,getString(R.string.test_app_paid_test_last_fragment_text2));
                }
            } else {
                if (listener != null) {
                    listener.onRequestFailed();
                }
            }
            downloading = false;
        }
    }

    public class TestAvailabilityTask extends AsyncTask<Void, Integer, String> {

        private Context context;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            context = getActivity().getApplicationContext();
        }

        @Override
        public String doInBackground(Void... voids) {
            // A task cancelled before it starts skips the server call entirely.
            if (isCancelled()) return "cancel";

            try {
                ArrayList<CAServerParameter> testCheckParams = new ArrayList<>();
                testCheckParams.add(new CAServerParameter("test", "true"));
                testCheckParams.add(new CAServerParameter("email", UserEarning.getUserId(context)));
                String json = CAServerInterface.callPHPActionSync(context, "checkTestAvailability", testCheckParams);
                Log.i("TestCheck", "response = " + json);

                JSONObject object = new JSONObject(json);
                if (object.has("success")) {
                    // The "success" field carries the test id itself, which is stored in the field
                    // and in preferences together with the optional time and instructions.
                    String s = object.getString("success");
                    testId = s;
                    if (object.has("time")) {
                        int time = object.getInt("time");
                        Preferences.put(context, "TEST_TIME", time);
                    }
                    if (object.has("sectionInstruction")) {
                        String tips = object.getString("sectionInstruction");
                        Preferences.put(context, "SECTION_INSTRUCTION", tips);
                    }
                    Preferences.put(context, "TEST_ID", testId);
                    return "success";
                } else if (object.has("error")) {
                    String errorString = object.getString("error");
                    return errorString;
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
            } catch (JSONException je) {
                if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(je);
            }

            // Reached when the response has neither key or the call or parsing throws.
            return "serverError";
        }

        @Override
        public void onPostExecute(String s) {
            // On "success" the chain continues to TestDataTask and downloading stays true.
            // "serverError" reports failure. Any other string is a server message delivered with
            // null data; in both of these cases downloading is cleared only when a listener is
            // set.
            if ("success".equals(s)) {
                if (testDataTask != null) {
                    testDataTask.cancel(true);
                }
                testDataTask = new TestDataTask();
                testDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if ("serverError".equals(s)) {
                if (listener != null) {
                    listener.onRequestFailed();
                    downloading = false;
                }
            } else {
                if (listener != null) {
                    listener.onRequestFinished(null, testId, s);
                    downloading = false;
                }
            }
        }
    }

}
