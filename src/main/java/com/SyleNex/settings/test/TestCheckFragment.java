/*
 * Asks the server whether a test can be started and turns the answer into either a move to the
 * next step or an error shown on screen. When the view is created and the device is online, the
 * fragment starts an AvailabilityCheckTask that posts the request on a background thread. On
 * success the task saves the test id and any time and instruction values in Preferences, then
 * tells the host to move on. On failure it writes a message into the response view and calls
 * handleError. The host activity must implement SuccessCallActionListener, and errorShown controls
 * whether the back key is consumed.
 */
package com.SyleNex.settings.test;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

/**
 * A simple {@link Fragment} subclass.
 */
public class TestCheckFragment extends Fragment {

    /**
     * The request in flight. checkForPendingTest cancels any earlier one before replacing it, and
     * onDestroy cancels and clears it.
     */
    public AvailabilityCheckTask checkTask;

    public RelativeLayout loadingLayout;

    public TextView responseView;

    /**
     * Set in onAttach by casting the host. onCreateView calls removeNextButton without a null
     * check, so the host must implement the interface.
     */
    public SuccessCallActionListener listener;

    /**
     * Set only after a successful check, so a later onCreateView skips the server call and only
     * hides the loading overlay.
     */
    public boolean checkCompleted = false;
    /**
     * Read by the back-key listener in onResume. Back is swallowed while this is false; it becomes
     * true each time an error reaches handleError and is reset when a new task starts.
     */
    public boolean errorShown = false;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Sent as the premiumCourse parameter only when CAUtility.isValidString accepts it.
     */
    public String product;

    public TestCheckFragment() {
        // Required empty public constructor
    }

    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any failure of the cast is caught as a Throwable and is printed only in debug mode,
        // which leaves listener null.
        try {
            listener = (SuccessCallActionListener) activity;
        } catch (Throwable throwable) {
            if (CAUtility.isDebugModeOn)
                throwable.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the container's context, so container must not be null here.
        LayoutInflater localInflater = LayoutInflater.from(container.getContext());
        View rootView = localInflater.inflate(R.layout.fragment_test_check_validaity, container, false);

        if (!isAdded())
            return rootView;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives an empty string rather than null.
            product = bundle.getString("product", "");
        }

        listener.removeNextButton();
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefreshInLoading);
        responseView = (TextView) rootView.findViewById(R.id.serverResponse);

        // Posted so that setRefreshing runs after the view is attached, when the spinner can be
        // shown.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        if (CAUtility.isConnectedToInternet(getActivity())) {
            if (!checkCompleted) {
                checkForPendingTest();
            } else {
                // Nothing is left to load, but the overlay is still hidden after the same 500 ms
                // delay used in the other paths.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }
        } else {
            // Offline path: no request is made. The overlay is hidden, the network error text is
            // shown, and handleError is called as on a failed check.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            String errorMessage = getString(R.string.network_error_1);
            responseView.setText(errorMessage);

            if (!isAdded())
                return rootView;
            errorShown = true;
            listener.handleError();
        }

        return rootView;
    }

    /**
     * Cancelling first keeps at most one check running from this fragment. The thread pool
     * executor lets the task run in parallel instead of queuing behind other AsyncTasks on the
     * serial default.
     */
    public final void checkForPendingTest() {
        if (checkTask != null) {
            checkTask.cancel(true);
        }
        checkTask = new AvailabilityCheckTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            checkTask.execute();
    }


    public interface SuccessCallActionListener {
        public void moveToNextFragment();

        public void handleError();

        public void removeNextButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (checkTask != null) {
            checkTask.cancel(true);
            checkTask = null;
        }
    }

    /**
     * The result string is "success", "serverError", "cancel", or the server's own error text, and
     * onPostExecute branches on it.
     */
    public class AvailabilityCheckTask extends AsyncTask<Void, Integer, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A new attempt clears the flag, so back is blocked again until this attempt ends in
            // an error.
            errorShown = false;
        }

        @Override
        public String doInBackground(Void... aVoid) {
            if (isCancelled())
                return "cancel";

            try {
                ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
                postParameters.add(new CAServerParameter("test", "true"));
                postParameters.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));

                if (CAUtility.isValidString(product)){
                    postParameters.add(new CAServerParameter("premiumCourse", product));
                }
                // The type parameter is added only when the host is a PaidTestStartActivity and
                // the fragment is still attached.
                if (isAdded() && getActivity() instanceof PaidTestStartActivity) {
                    PaidTestStartActivity activity = (PaidTestStartActivity) getActivity();
                    postParameters.add(new CAServerParameter("type", activity.type));
                }

                String response = CAServerInterface.callPHPActionSync(getActivity(), "checkTestAvailability", postParameters);
                Log.i("TestCheck", "response = " + response);
                // A reply containing a success key means a test is available, and the value of
                // that key is the test id.
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("success")) {
                    String testCode = jsonObject.getString("success");
                    if (jsonObject.has("time")) {
                        int testTime = jsonObject.getInt("time");
                        // TEST_TIME, SECTION_INSTRUCTION and TEST_ID are read later by
                        // TestNextRulesFragment, with defaults of 20, a string resource and "-1".
                        Preferences.put(getActivity(), "TEST_TIME", testTime);
                    }
                    if (jsonObject.has("sectionInstruction")) {
                        String sectionInstruction = jsonObject.getString("sectionInstruction");
                        Preferences.put(getActivity(), "SECTION_INSTRUCTION", sectionInstruction);
                    }
                    Preferences.put(getActivity(), "TEST_ID", testCode);
                    return "success";
                } else {
                    // A reply with neither success nor error falls through to "serverError", as do
                    // IO and JSON failures.
                    if (jsonObject.has("error")) {
                        return jsonObject.getString("error");
                    }
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }

            return "serverError";
        }

        @Override
        public void onPostExecute(String responseCode) {

            // The overlay is hidden after 500 ms whatever the outcome.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);


            // checkCompleted is set only when the fragment is still attached. If it has been
            // detached, neither the listener nor the flag is touched.
            if ("success".equals(responseCode)) {
                if (!isAdded())
                    return;
                listener.moveToNextFragment();
                checkCompleted = true;
            } else {
                if ("serverError".equals(responseCode)) {
                    responseView.setText("Unable to connect to Hello-English server.");
                } else {
                    // Server error text is rendered as HTML, so the server can send markup.
                    responseView.setText(Html.fromHtml(responseCode));
                }

                // The message text is set even after detaching, but errorShown and handleError are
                // updated only while the fragment is attached.
                if (!isAdded())
                    return;
                errorShown = true;
                listener.handleError();
            }

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive the key events handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the release of the back key is judged here; other keys and the press event
                // are passed on.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {

                    // Back is consumed until an error has been shown
                    if(!errorShown) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        } );
    }

}
