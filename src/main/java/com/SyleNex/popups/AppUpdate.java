/*
 * Shows a popup that offers an app update, either optional or, for listed versions, compulsory
 * after a grace period. The constructor sizes a PopupWindow around the given view, styles its text
 * and wires its buttons through runDefaults. checkForUpdates registers an AppUpdateReceiver for
 * local server-response broadcasts, then asks the server for the latest version. The receiver
 * compares versions, keeps the popup timing in preferences and calls show. unRegisterBroadcast
 * removes the receiver registered by the last checkForUpdates call.
 */
package com.SyleNex.popups;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdate
{
    public Context context;
    public PopupWindow popupWindow;
    public ImageButton crossButton;
    public View popupView;
    public TextView cancelView;
    /**
     * Width and height in unscaled units; each is multiplied by scale to give the pixel size.
     */
    public float widthFactor;
    public float heightFactor;
    public float scale;
    /**
     * A value of 1 centres the popup; any other value shifts it, as described in show.
     */
    public int layoutMode;
    public FrameLayout okButton;
    public TextView messageView;
    public AppUpdateReceiver updateReceiver;

    public AppUpdate(Context context, View view, float deviceScale, float widthFactor, float heightFactor, int mode)
    {
        this.context = context;
        this.popupView = view;
        this.scale = deviceScale;
        this.heightFactor = heightFactor;
        this.widthFactor = widthFactor;
        this.layoutMode = mode;
        // Each size is its factor times scale, truncated; for example, widthFactor 300 at scale
        // 2.5 gives 750 px. The last argument makes the window focusable.
        this.popupWindow = new PopupWindow(popupView,(int)(this.widthFactor*this.scale),(int)(this.heightFactor*this.scale),true);
        this.crossButton = (ImageButton) view.findViewById(R.id.iBCrossAppUpdate);
        this.okButton = (FrameLayout) view.findViewById(R.id.bPopupAppUpdateOk);
        this.cancelView = (TextView)view.findViewById(R.id.tViewUpdateCancel);
        this.messageView = (TextView) view.findViewById(R.id.tviewUpdateMessage);
        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        this.messageView.setTypeface(typeface);

        // The condensed face is set on the OK frame's first child only when that child is a
        // TextView.
        View child = okButton.getChildAt(0);
        if(okButton.getChildAt(0) instanceof TextView) {
            ((TextView)child).setTypeface(typeface);
        }
        typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        this.cancelView.setTypeface(typeface);

        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // Runs last, after the faces above are set, so a special language typeface applied there
        // replaces them.
        runDefaults();
    }

    public void checkForUpdates(int xOffset, int yOffset) {
        // The receiver is registered before the server call so a quick response is not missed; it
        // keeps the offsets for show.
        updateReceiver = new AppUpdateReceiver(xOffset, yOffset);
        IntentFilter intentFilter = new IntentFilter("ACTION_SERVER_RESPONSE_AVAILABLE");
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, intentFilter);
        CAServerInterface.callPHPAction(context, "getLatestAppVersionForNewAppVersion", null);
    }

    public class AppUpdateReceiver extends BroadcastReceiver {
        public final int xOffset;
        public final int yOffset;

        public AppUpdateReceiver(int xOffset, int yOffset) {
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("EXTRA_SERVER_ACTION_NAME");
            // Responses for other server actions arrive on the same broadcast and are ignored
            // here.
            if(action.equals("getLatestAppVersionForNewAppVersion")) {
                try {
                    String response = intent.getStringExtra("EXTRA_SERVER_RESPONSE");
                    if(response == null) {
                        return;
                    }
                    JSONObject responseObject = new JSONObject(response);
                    String version = responseObject.getString("version");
                    String currentVersion = CAUtility.getAppVersionName(context);
                    // Before any popup has been seen, the last seen version defaults to the
                    // installed version name.
                    String haveSeenVersion = Preferences.get(context, "HAVE_SEEN_APP_VERSION_POPUP", currentVersion);
                    // Compulsory path: the server version is newer than the installed one, and the
                    // installed version is listed in compulsory_for.
                    if (compareVersionStrings(version, currentVersion) == 1 && isCompulsory(currentVersion, responseObject.getJSONArray("compulsory_for"))) {
                        long timestamp = Preferences.get(context, "FIRST_APP_VERSION_POPUP_TIMESTAMP", 0l);
                        // A release newer than the one last shown restarts the grace period, as if
                        // no popup had been shown.
                        if (compareVersionStrings(version, haveSeenVersion) == 1) {
                            timestamp = 0;
                        }
                        if (timestamp == 0) {
                            Preferences.put(context, "FIRST_APP_VERSION_POPUP_TIMESTAMP", System.currentTimeMillis());
                            Preferences.put(context, "LAST_APP_VERSION_POPUP_TIMESTAMP", System.currentTimeMillis());
                            Preferences.put(context, "HAVE_SEEN_APP_VERSION_POPUP", version);
                            // The first showing records both timestamps and the server version,
                            // and tells the user 5 days remain.
                            messageView.setText(context.getString(R.string.app_update_message_1) + "\n" + context.getString(R.string.app_update_message_2_part_1) + 5 + context.getString(R.string.app_update_message_2_part_2));
                            show(xOffset, yOffset);
                        } else {
                            // Whole days since the first showing, rounded down by integer
                            // division; for example, 3.9 days gives 3.
                            long age = (System.currentTimeMillis() - Preferences.get(context, "FIRST_APP_VERSION_POPUP_TIMESTAMP", System.currentTimeMillis())) / (24 * 60 * 60 * 1000);
                            // From day 5 the close and cancel controls are hidden, leaving the OK
                            // button. This branch shows the popup on every matching response, with
                            // no daily limit.
                            if (age >= 5) {
                                // Force Update
                                crossButton.setVisibility(View.INVISIBLE);
                                cancelView.setVisibility(View.INVISIBLE);
                                show(xOffset, yOffset);
                            } else {
                                long lastShown = (System.currentTimeMillis() - Preferences.get(context, "LAST_APP_VERSION_POPUP_TIMESTAMP", System.currentTimeMillis())) / (24 * 60 * 60 * 1000);
                                // For example, age 3 gives a countdown of 2. The reminder appears
                                // only when at least one whole day has passed since the last
                                // showing, and that timestamp is then reset.
                                long countdown = 5 - age;
                                if (lastShown >= 1) {
                                    messageView.setText(context.getString(R.string.app_update_message_1) + "\n" + context.getString(R.string.app_update_message_2_part_1) + countdown + context.getString(R.string.app_update_message_2_part_2));
                                    show(xOffset, yOffset);
                                    Preferences.put(context, "LAST_APP_VERSION_POPUP_TIMESTAMP", System.currentTimeMillis());
                                }
                            }
                        }
                    } else if (compareVersionStrings(version, currentVersion) == 1 && compareVersionStrings(version, haveSeenVersion) == 1 && isAllowedFor(currentVersion, responseObject.getJSONArray("allowed_for"))) {
                        show(xOffset, yOffset);
                        Preferences.put(context, "HAVE_SEEN_APP_VERSION_POPUP", version);
                        Preferences.put(context, "FIRST_APP_VERSION_POPUP_TIMESTAMP", 0L);
                        Preferences.put(context, "LAST_APP_VERSION_POPUP_TIMESTAMP", 0L);
                    }
                } catch (Throwable e) {
                    CAUtility.printStackTrace(e);
                }
            }

        }
    }

    /**
     * Compares dot-separated numeric segments from the left, and the first segment that differs
     * decides. When one version is a prefix of the other, the longer one wins, so "1.2.0" beats
     * "1.2". For example, "1.10" against "1.9" gives 1, since 10 > 9. A non-numeric segment throws
     * NumberFormatException.
     */
    public final int compareVersionStrings(String firstVersion, String secondVersion) {
        String[] version1 = firstVersion.split("\\.");
        String[] version2 = secondVersion.split("\\.");

        for (int i = 0; i < Math.min(version1.length, version2.length); i++) {
            if (Integer.parseInt(version1[i]) > Integer.parseInt(version2[i])) {
                return 1;
            } else if (Integer.parseInt(version1[i]) < Integer.parseInt(version2[i])) {
                return -1;
            }
        }
        if (version1.length == version2.length) {
            return 0;
        } else if (version1.length > version2.length) {
            return 1;
        }
        return -1;
    }

    public final void dismiss()
    {
        // Does nothing when the popup is not showing.
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public final boolean isAllowedFor(String currentVersion, JSONArray allowedFor) {
        // An empty list allows every installed version.
        if(allowedFor.length() == 0) {
            return true;
        }
        boolean result = false;
        try {
            for(int i = 0; i < allowedFor.length(); i++) {
                // Both sides must parse as whole integers, so a dotted name such as "2.1" throws.
                // The exception ends the loop, and the result found so far is returned.
                if(Integer.parseInt(currentVersion) == Integer.parseInt(allowedFor.getString(i))) {
                    result = true;
                }
            }
        } catch (NumberFormatException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return result;
    }

    public final boolean isCompulsory(String currentVersion, JSONArray compulsoryFor) {
        // Unlike isAllowedFor, an empty list gives false, so no version is compulsory.
        boolean result = false;
        try {
            for(int i = 0; i < compulsoryFor.length(); i++) {
                // As in isAllowedFor, a value that is not a whole integer ends the scan with the
                // result found so far.
                if(Integer.parseInt(currentVersion) == Integer.parseInt(compulsoryFor.getString(i))) {
                    result = true;
                }
            }
        } catch (NumberFormatException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return result;
    }
    public final void show(int xOffset, int yOffset)
    {
        // Mode 1 centres the popup; otherwise it is shifted right from centre by its own pixel
        // width and down by yOffset.
        if(layoutMode == 1){
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }else{
            popupWindow.showAtLocation(popupView, Gravity.CENTER, (int) (widthFactor*scale), yOffset);
        }
    }

    public void runDefaults()
    {
        crossButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // The market URI opens the store app; if no activity handles it, the web
                    // listing opens instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        // When present, the special language typeface is set on every text view in the popup,
        // replacing the faces set in the constructor.
        Typeface fontMySoul = Defaults.getSpecialLanguageTypeface(context);
        if (fontMySoul != null)
            CAUtility.setFontToAllTextView(context, popupView, fontMySoul);
    }

    public void unRegisterBroadcast() {
        // Null until checkForUpdates has run, so calling this earlier does nothing.
        if(updateReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        }
    }
}
