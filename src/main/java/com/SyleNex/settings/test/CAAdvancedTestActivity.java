/*
 * Pre-test screen that loads test data, then either retries the load or starts the test once
 * camera permission is settled. A RetainFragment does the loading and reports back through the
 * RequestListener callbacks. Those callbacks toggle the loading overlay and set the proceed
 * button's label to START NOW or TRY AGAIN, and the click handler reads that label to choose its
 * action. startTest saves a local EnglishTest row and reports "started" to the server on a
 * background thread. At the same time it opens CATestActivity with testJson. On destroy, testJson
 * and testId are stored back into the retain fragment.
 */
package com.SyleNex.settings.test;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.entity.EnglishTest;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CAAdvancedTestActivity extends CAFragmentActivity implements RetainFragment.RequestListener {
    /**
     * Matches the camera request in onRequestPermissionsResult against other request codes.
     */
    public static final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 19886;

    /**
     * The click handler compares the button label case-insensitively against TRY_AGAIN, so these
     * strings double as the screen's state.
     */
    public static final String TRY_AGAIN = "TRY AGAIN";
    public static final String START_NOW = "START NOW";

    public RelativeLayout loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout proceedButton;
    public TextView serverResponseView;

    public JSONObject testJson;
    /**
     * Stays "-1" until onRequestFinished delivers a real id. updateTestStatus and startTest send
     * whatever value is held here.
     */
    public String testId = "-1";
    public TextView nextButtonText;
    public RetainFragment retainFragment;

    /**
     * Dims the view to 0.7 alpha while it is pressed or dragged and restores full alpha on any
     * other action. It returns false so the click listener still receives the event.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean pressed = event.getAction() == MotionEvent.ACTION_DOWN;
            boolean moved = event.getAction() == MotionEvent.ACTION_MOVE;

            // The non-short-circuit | gives the same result as || for these two booleans.
            if (pressed | moved) {
                v.setAlpha(0.7f);
            } else {
                v.setAlpha(1.0f);
            }
            return false;
        }
    };

    /**
     * Stores the request through SyncService for a later retry. A JSONException from that store is
     * printed only in debug mode and not rethrown.
     */
    public final void queueUnsyncedUpdate(String baseUrl, String action, ArrayList<CAServerParameter> parameterList) {
        try {
            SyncService.updateUnsyncedUrls(this, baseUrl, action, parameterList, false);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Below API 23 this does nothing. The click handler calls startTest directly on those
     * versions. On newer versions a missing permission triggers a request whose answer arrives in
     * onRequestPermissionsResult; otherwise the test starts at once.
     */
    public final void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
            } else {
                startTest();
            }
        }
    }

    /**
     * This is a blocking network call, so it must run off the main thread, and startTest calls it
     * from its worker thread. It returns 1 only when the response JSON has success equal to 1.
     * Being offline, an IOException, unparsable JSON, a missing success key or any other value all
     * queue the same parameters for later sync and return 0. For example, {"success":0} is queued
     * and 0 is returned.
     */
    public final int updateTestStatus(String status) {
        ArrayList<CAServerParameter> parameterList = new ArrayList<>();
        // This URL goes only to the sync queue. The live call goes through callPHPActionSync with
        // the action name.
        String serverURL = "https://mail.server.example/english-app/home.php";
        parameterList.add(new CAServerParameter("testId", testId));
        parameterList.add(new CAServerParameter("status", status));
        parameterList.add(new CAServerParameter("test", "true"));
        parameterList.add(new CAServerParameter("paymentId", "B2C"));

        if(CAUtility.isConnectedToInternet(this)) {
            try {
                String response = CAServerInterface.callPHPActionSync(this, "updateTestStatus", parameterList);
                JSONObject obj = new JSONObject(response);
                Log.i("TestTest", "obj = "+obj);

                if (obj.has("success")) {
                    int success = obj.getInt("success");
                    Log.i("TestTest", "success = "+success);

                    if(success == 1) {
                        Log.i("TestTest", "success code = "+success);

                        return success;
                    } else {
                        queueUnsyncedUpdate(serverURL, "updateTestStatus", parameterList);
                    }
                } else {
                    queueUnsyncedUpdate(serverURL, "updateTestStatus", parameterList);
                }
            } catch (IOException e) {
                e.printStackTrace();
                queueUnsyncedUpdate(serverURL, "updateTestStatus", parameterList);
            } catch (JSONException e) {
                e.printStackTrace();
                queueUnsyncedUpdate(serverURL, "updateTestStatus", parameterList);
            }
        } else {
            queueUnsyncedUpdate(serverURL, "updateTestStatus", parameterList);
        }

        return 0;
    }


    /**
     * The dialog cannot be cancelled, so its only exit is the accept button. That button opens
     * this app's details page, falls back to the general app list when no activity handles the
     * first intent, and finishes this screen either way.
     */
    @SuppressWarnings("ConstantConditions")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showPermissionSettingsDialog(int messageID) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(messageID);

        alertDialogBuilder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                try {
                    Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(appSettingsIntent);
                }
                catch (ActivityNotFoundException e) {
                    Intent appSettingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(appSettingsIntent);
                }
                finish();
            }
        });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * This dialog only dismisses itself. The user must tap proceed again to request the permission
     * once more.
     */
    @SuppressWarnings("ConstantConditions")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showPermissionRationaleDialog(int stringId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(stringId);
        alertDialogBuilder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * testJson.toString() needs testJson to be set. onRequestFinished sets it in the same step
     * that enables the button with START NOW. The worker thread runs alongside the navigation, so
     * opening CATestActivity does not wait for the database writes or the server call.
     */
    public final void startTest() {
            Thread syncTestStartThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String language = Defaults.getInstance(getApplicationContext()).fromLanguage;

                        EnglishTest model = new EnglishTest();
                        model.setTestId(testId);
                        model.setLanguage(language);
                        model.setTestState("started");
                        model.setPaymentId("B2C");
                        // Uses day-month-year with 24-hour time. Locale.US keeps the digits ASCII
                        // whatever the device language.
                        model.setStartedOn( new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date()));
                        model.setCompletedOn("null");
                        // Sync status is 2 while the server result is pending. It then becomes 1
                        // when updateTestStatus returns 1, or 0 otherwise, and the update below
                        // saves it.
                        model.setSyncStatus(2);

                        EnglishTest.add(model);

                        int status = updateTestStatus("started");
                        if(status == 1) {
                            model.setSyncStatus(1);
                        } else {
                            model.setSyncStatus(0);
                        }

                        EnglishTest.update(model);
                        Preferences.put(getApplicationContext(), "IS_ACTIVE_TEST", false);

                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            syncTestStartThread.start();

            Intent intent = new Intent(CAAdvancedTestActivity.this, CATestActivity.class);
            intent.putExtra("isSampleTest", false);
            intent.putExtra("testJson", testJson.toString());
            startActivity(intent);

            // Finishing here keeps back navigation from the test from returning to this screen.
            // The transition override applies the forward slide animation.
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide of the one used when starting the test.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_test);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        serverResponseView = (TextView) findViewById(R.id.serverResponse);
        proceedButton = (RelativeLayout) findViewById(R.id.proceed_button);
        nextButtonText = (TextView) findViewById(R.id.next_button_text);

        (findViewById(R.id.backIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Posted so the spinner is switched on after the view has been laid out.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // The button starts disabled and dimmed until a request callback enables it.
        proceedButton.setEnabled(false);
        proceedButton.setAlpha(0.3f);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A TRY AGAIN label means the last load failed, so the tap reloads instead of
                // starting the test.
                if (TRY_AGAIN.equalsIgnoreCase(nextButtonText.getText().toString())) {
                    retainFragment.checkForPendingTest();
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkCameraPermission();
                } else {
                    startTest();
                }
            }
        });
        proceedButton.setOnTouchListener(touchListener);

        // The empty listener makes the overlay consume taps so that views underneath cannot be
        // pressed while loading.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing. Consumes clicks on the loading screen.
            }
        });

        // Create the retain fragment to retain instance across configuration changes
        retainFragment = RetainFragment.findOrCreateRetainFragment(getSupportFragmentManager());
    }

    /**
     * The data is stored only when a load succeeded. Otherwise the retain fragment keeps whatever
     * it held before.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (retainFragment != null && testJson != null) {
            retainFragment.setJsonData(testJson);
            retainFragment.setTestId(testId);
        }
    }

    /**
     * The overlay hides 500 ms later. The button is re-enabled with TRY AGAIN so that the next tap
     * calls checkForPendingTest.
     */
    @Override
    public void onRequestFailed() {
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 500);

        String message = getString(R.string.network_error_1);
        serverResponseView.setText(message);

        proceedButton.setEnabled(true);
        proceedButton.setAlpha(1f);
        nextButtonText.setText(TRY_AGAIN);
    }

    /**
     * The server message is always shown. With a null result the button stays disabled as
     * onRequestStarted left it, and testJson and testId keep their earlier values.
     */
    @Override
    public void onRequestFinished(JSONObject result, String testId, String message) {
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 500);

        serverResponseView.setText(message);

        if (result != null) {
            testJson = result;
            this.testId = testId;

            proceedButton.setEnabled(true);
            proceedButton.setAlpha(1f);
            nextButtonText.setText(START_NOW);
        }
    }

    /**
     * A grant starts the test. On a denial, a rationale the system still allows gets the
     * explanation dialog. After a permanent denial, shouldShowRequestPermissionRationale returns
     * false and the user is sent to the settings dialog instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startTest();
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        showPermissionRationaleDialog(R.string.perm_camera_why_we_need_message);
                    } else {
                        showPermissionSettingsDialog(R.string.perm_camera_go_to_settings_message);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The overlay appears after a 500 ms delay. The button is disabled and its label reset to
     * START NOW until the request ends.
     */
    @Override
    public void onRequestStarted() {
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }, 500);

        proceedButton.setEnabled(false);
        proceedButton.setAlpha(0.3f);
        nextButtonText.setText(START_NOW);
    }
}
