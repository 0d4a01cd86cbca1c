/*
 * Checks the server for the latest app version and compares it with the installed one. onCreate
 * starts the check on a new thread. That thread makes a synchronous server call, reads the
 * "version" field and posts showVersionInfo back to the UI thread. If the check fails, it shows a
 * network error toast and closes the screen instead. When an update is available, showVersionInfo
 * shows the update button, which opens the app's store page. Otherwise it shows the up-to-date
 * text and the dismiss button. Back and finish interrupt the check thread if it is still running.
 */
package com.SyleNex.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.Locale;

import org.json.JSONObject;

public class UpdateApp extends CAActivity {
    private LinearLayout progressLayout;
    private TextView updateButton;
    private TextView currentVersionText;
    private TextView availableVersionText;

    /**
     * Shared by the update button, the dismiss button and the area outside the popup. Any click
     * other than the update button closes the screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == updateButton) {
                openPlayStore();
            } else {
                finish();
                overridePendingTransition(R.anim.unlimited_practice_popup_in, R.anim.unlimited_practice_popup_out);
            }
        }
    };
    /**
     * Holds the running check so finish and onBackPressed can interrupt it. The check clears it
     * when it ends.
     */
    Thread thread;

    /**
     * Hides every result control and shows only the progress layout until the check posts its
     * result.
     */
    private void startUpdateCheck() {
        updateButton.setVisibility(View.GONE);
        findViewById(R.id.dismis_popup).setVisibility(View.GONE);
        findViewById(R.id.uptoDateText).setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        thread = new Thread(checkVersionTask);
        thread.start();
    }

    @Override
    public void finish() {
        if (thread != null) {
            thread.interrupt();
        }
        super.finish();
    }

    /**
     * Compares dot-separated parts as integers and returns 1, -1 or 0. For example, "2.10" vs
     * "2.9" returns 1 because 10 > 9. When one version is a prefix of the other, the longer one
     * counts as newer, so "2.1" vs "2.1.0" returns -1. A part that is not a number makes parseInt
     * throw NumberFormatException.
     */
    private int compareVersions(String first, String second) {
        int result = 0;

        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        for (int i = 0; i < Math.min(firstParts.length, secondParts.length); i++) {
            if (Integer.parseInt(firstParts[i]) > Integer.parseInt(secondParts[i])) {
                return 1;
            } else if (Integer.parseInt(firstParts[i]) < Integer.parseInt(secondParts[i])) {
                return -1;
            }
        }

        if (firstParts.length == secondParts.length) {
            result = 0;
        } else if (firstParts.length > secondParts.length) {
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    private Runnable checkVersionTask = new Runnable() {
        @Override
        public void run() {
            final UpdateApp context = UpdateApp.this;
            try {
                // This is a blocking network call, which is why this Runnable runs on its own
                // thread and not on the UI thread.
                String result = CAServerInterface.callPHPActionSync(context, "getLatestAppVersionForNewAppVersion", null);
                final JSONObject resultJSON = new JSONObject(result);
                final String latestVersion = resultJSON.getString("version");
                final String currentVersion = CAUtility.getAppVersionName(context);
                compareVersions(latestVersion, currentVersion);

                // Views can only be changed on the UI thread, so the result is posted back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showVersionInfo(latestVersion, currentVersion);
                            progressLayout.setVisibility(View.GONE);
                        } catch (Throwable t) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(t);
                            }
                        }
                    }
                });
            } catch (final Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast toast = Toast.makeText(context, R.string.network_error_1, Toast.LENGTH_SHORT);
                            CAUtility.setToastStyling(toast, getApplicationContext());
                            Typeface currentLearningLanguageFont = Defaults.getSpecialLanguageTypeface(context);
                            if (currentLearningLanguageFont != null) {
                                CAUtility.setFontToAllTextView(context, toast.getView(), currentLearningLanguageFont);
                            }
                            toast.show();
                            finish();
                            overridePendingTransition(R.anim.unlimited_practice_popup_in, R.anim.unlimited_practice_popup_out);
                        } catch (Throwable t) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(t);
                            }
                        }
                    }
                });
            }
            // Cleared at the end so later finish or back calls have no thread to interrupt.
            thread = null;
        }
    };

    private void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            // Tries a store app first. If no activity can handle the market URI, it falls back to
            // the web store page. The screen closes either way.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                    + appPackageName)));
        }
        finish();
        overridePendingTransition(R.anim.unlimited_practice_popup_in, R.anim.unlimited_practice_popup_out);
    }

    /**
     * Only a strictly newer server version (1) shows the update button. Equal or older versions
     * show the up-to-date state.
     */
    private void showVersionInfo(String latestVersion, String currentVersion) {
        int compareVal = compareVersions(latestVersion, currentVersion);
        if (compareVal == 1) {
            updateButton.setVisibility(View.VISIBLE);
            ((View) findViewById(R.id.dismis_popup)).setVisibility(View.GONE);
            findViewById(R.id.uptoDateText).setVisibility(View.GONE);
        } else {
            updateButton.setVisibility(View.GONE);
            findViewById(R.id.dismis_popup).setVisibility(View.VISIBLE);
            findViewById(R.id.uptoDateText).setVisibility(View.VISIBLE);
            // If the server reports an older version than the one installed, the installed version
            // is shown as the available one.
            if (compareVal == -1) {
                latestVersion = currentVersion;
            }
        }
        // Both labels use the same format string; only the version passed in differs.
        String availText = String.format(Locale.US, getString(R.string.update_app_version), latestVersion);
        availableVersionText.setText(availText);
        availText = String.format(Locale.US, getString(R.string.update_app_version), currentVersion);
        currentVersionText.setText(availText);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }


    @Override
    public void onBackPressed() {
        if (thread != null) {
            thread.interrupt();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.unlimited_practice_popup_in, R.anim.unlimited_practice_popup_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        updateButton = (TextView) findViewById(R.id.update_button);
        currentVersionText = (TextView) findViewById(R.id.current_version);
        availableVersionText = (TextView) findViewById(R.id.available_version);
        // Posting defers setRefreshing until the layout is attached, so the spinner is visible
        // while the check runs.
        findViewById(R.id.pullToRefreshInLoading).post(new Runnable() {
            @Override
            public void run() {
                ((SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading)).setRefreshing(true);
            }
        });
        Defaults.getSpecialLanguageTypeface(this);
        startUpdateCheck();
        // Setting even a null listener makes the popup content clickable. Taps inside the popup
        // are then consumed and do not reach the outer view, which dismisses the screen.
        findViewById(R.id.popup_content).setOnClickListener(null);
        findViewById(R.id.dismis_popup).setOnClickListener(clickListener);
        ((View) findViewById(R.id.popup_content).getParent().getParent()).setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);
    }
}
