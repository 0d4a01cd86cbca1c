/*
 * Runs the receiving side of a hotspot share. It draws a spinning radar, rescans Wi-Fi every 10
 * seconds and shows each nearby network whose SSID starts with "CA-" as a tappable label. A tap
 * adds an open network configuration and connects to it. When the connection broadcast reports the
 * SSID that was asked for, the file and check lists from the launching intent are forwarded to
 * SharePortalSendingSummary after 2 seconds. On API 23 and above it first asks for coarse location
 * and then checks that a location provider is on. The shared state works like this: pendingSsid is
 * set by connectToSSID and cleared by WifiConnectionReceiver, while isRequestingPermission keeps
 * permission requests from overlapping.
 */
package com.SyleNex.shareit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity to handle the connection when using hotspots
 * in case we are receiver.
 */
public class ShareContentSelectReceiver extends CAActivity {
    /**
     * Request code that onRequestPermissionsResult matches to route the location permission
     * answer.
     */
    public static final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 145;
    /**
     * Screen height in dp, filled in onCreate.
     */
    public float screenHeightDp = 0;
    /**
     * Screen width in dp, filled in onCreate and used to size the radar, e.g. 1080 px / 3.0 = 360
     * dp.
     */
    public float screenWidthDp = 0;
    /**
     * Pixels per dp; multiplying a dp value by this gives pixels.
     */
    public float density = 0;
    /**
     * Read from the launching intent's "filelist" extra and passed on unchanged to the summary
     * screen.
     */
    public ArrayList<File> fileList;
    /**
     * Read from the "checklist" extra and forwarded alongside fileList.
     */
    public ArrayList<Boolean> checkedList;
    public WifiManager wifiManager;
    /**
     * Rebuilt as text on every scan broadcast, one entry per scan result.
     */
    public String[] scanResults;
    public RelativeLayout radarCircle;
    public Handler handler;
    public WifiConnectionReceiver connectionReceiver;
    /**
     * Id returned by addNetwork; a negative value means the configuration was rejected.
     */
    public int networkId;
    public ScanResultReceiver scanReceiver;
    /**
     * Unquoted SSID that connectToSSID is waiting to join, or null when no join is awaited;
     * WifiConnectionReceiver compares against it and clears it.
     */
    public String pendingSsid;
    public ProgressBar progressBar;
    public LinearLayout okLayout;
    public LinearLayout cancelLayout;
    public RelativeLayout locationDialogBox;
    /**
     * True between requestPermissions and its result, so checkLocationPermission does not stack a
     * second request; it is saved and restored across recreation.
     */
    public boolean isRequestingPermission;

    // get the files that are selected and start the process

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = getResources().getDisplayMetrics().density;
        // Pixel size divided by density gives dp.
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;

        setContentView(R.layout.activity_share_content_select_receiver);

        radarCircle = (RelativeLayout) findViewById(R.id.radarCircle);
        locationDialogBox = (RelativeLayout) findViewById(R.id.turnOnLocationDialogBox);
        cancelLayout = (LinearLayout) findViewById(R.id.cancelDialog);
        okLayout = (LinearLayout) findViewById(R.id.okLayout);

        // Makes the radar a square with a side of screen width minus 32 dp, converted back to
        // pixels, e.g. (360 - 32) × 3 = 984 px.
        ViewGroup.LayoutParams params = radarCircle.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        ((RelativeLayout.LayoutParams) params).width = (int) ((screenWidthDp - 32) * density);
        ((RelativeLayout.LayoutParams) params).height = (int) ((screenWidthDp - 32) * density);
        radarCircle.setLayoutParams(params);

        RelativeLayout radarCenter = (RelativeLayout) findViewById(R.id.circle2);

        // Center circle is fixed at 150 dp, e.g. 450 px at density 3.
        ViewGroup.LayoutParams params1 = radarCenter.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        ((RelativeLayout.LayoutParams) params1).width = (int) ((150) * density);
        ((RelativeLayout.LayoutParams) params1).height = (int) ((150) * density);
        radarCenter.setLayoutParams(params1);

        // Same side as the radar circle, so the sweep drawable covers it exactly.
        final int arcSize = (int) ((screenWidthDp - 32) * density);
        // An arc from 0 sweeping 360 degrees is a full disc, coloured only by the shader below.
        ShapeDrawable arcShape = new ShapeDrawable(new ArcShape(0.f, 360.f));
        arcShape.setIntrinsicHeight(arcSize);
        arcShape.setIntrinsicWidth((int) ((screenWidthDp - 32) * density));
        // Called whenever the drawable is resized; the gradient centre uses arcSize/2, not the
        // given width and height.
        arcShape.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int i, int i1) {
                // Half-transparent white at angle 0 fades to fully transparent by 0.166 of a turn
                // (about 60 degrees) and stays clear, giving a beam wedge.
                float[] positions = new float[3];
                positions[0] = 0.0f;
                positions[1] = 0.166f;
                positions[2] = 1.0f;
                int[] radialGradientColors = new int[3];
                radialGradientColors[0] = Color.parseColor("#80ffffff");
                radialGradientColors[1] = Color.parseColor("#00ffffff");
                radialGradientColors[2] = Color.parseColor("#00ffffff");
                return new SweepGradient(arcSize / 2, arcSize / 2, radialGradientColors, positions);
            }
        });


        ImageView arcImageView = (ImageView) findViewById(R.id.arc_circle);
        arcImageView.setImageDrawable(arcShape);


        RotateAnimation rotateAnimation = new RotateAnimation(0.f, 360.f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(4000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // Container rotation comes from the rotate resource, with its duration overridden to 2000
        // ms.
        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        rotation.setDuration(2000);
        View arcContainerView = findViewById(R.id.arcContainer);

        arcContainerView.startAnimation(rotation);

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // The launching intent must carry extras with these two lists; the casts are unchecked.
        Intent requestDataIntent = getIntent();
        fileList = (ArrayList<File>) requestDataIntent.getExtras().get("filelist");
        checkedList = (ArrayList<Boolean>) requestDataIntent.getExtras().get("checklist");


        wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        handler = new Handler();
        scanReceiver = new ScanResultReceiver();
        connectionReceiver = new WifiConnectionReceiver();

        // Wi-Fi has to be on for scans to return anything.
        wifiManager.setWifiEnabled(true);

        {
            // Rescan for nearby hotspots every 10 seconds
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    wifiManager.startScan();
                    handler.postDelayed(this, 10000);
                }
            };

            handler.postDelayed(runnable, 0);
        }


        // No connection is awaited until the user taps a label.
        pendingSsid = null;

        // Runtime permissions exist only from API 23, where Wi-Fi scan results need location
        // access.
        if (Build.VERSION.SDK_INT >= 23) {
            checkLocationPermission();
        }

    }

    @Override
    public void onResume() {
        // Registered here and unregistered in onPause, so broadcasts arrive only while in the
        // foreground; the pair must stay balanced or unregisterReceiver throws.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        registerReceiver(connectionReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));


        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("ReqPerm", " onSave mIsAlreadyRequestingPermission: " + isRequestingPermission);
        // Keeps the in-flight flag across recreation so a rotation does not fire a second
        // permission request.
        outState.putBoolean("mIsAlreadyRequestingPermission", isRequestingPermission);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag written in onSaveInstanceState; it is false if absent.
        isRequestingPermission = savedInstanceState.getBoolean("mIsAlreadyRequestingPermission");
    }

    @Override
    public void onAttachedToWindow() {
        // Reports the screen name to analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onPause() {
        unregisterReceiver(scanReceiver);
        unregisterReceiver(connectionReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A null token clears every pending callback: the scan loop and any delayed summary
        // launch.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide transition when leaving.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Handles scan-complete broadcasts by replacing all peer labels on the radar with ones built
     * from the latest results.
     */
    public class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.radarCircle);

            Log.d("scanResults", "received");

            // Results are read from WifiManager, not from the broadcast intent.
            List<ScanResult> results = wifiManager.getScanResults();

            List<Map> userMaps = new ArrayList<Map>();
            scanResults = new String[results.size()];

            for (int i = 0; i < results.size(); i++) {
                scanResults[i] = results.get(i).toString();
                Map map = new HashMap();

                // Only SSIDs with the "CA-" prefix count as peers; the prefix is stripped for
                // display, so "CA-Phone" shows as "Phone".
                if (results.get(i).SSID.startsWith("CA-")) {
                    Log.d("WifiInfo", results.get(i).toString());
                    map.put("SSID", results.get(i).SSID.toString());
                    map.put("SSIDWithoutCa", results.get(i).SSID.substring(3, results.get(i).SSID.length()));
                    userMaps.add(map);
                }

            }

            // Removes the previous scan's labels by tag; iterating backwards keeps unvisited
            // indices valid as views are removed.
            for (int i = layout.getChildCount() - 1; i >= 0; i--) {
                if ("userView".equals(layout.getChildAt(i).getTag())) {
                    layout.removeViewAt(i);
                }
            }

            if (!userMaps.isEmpty()) {
                int index = 0;

                for (Map map : userMaps) {
                    // Index starts at 1 for the first peer, which drives the quadrant choice
                    // below.
                    index++;

                    View userName = getLayoutInflater().inflate(R.layout.circular_user_layout, null);
                    TextView nameTextView = (TextView) userName.findViewById(R.id.userText);
                    TextView firstLetterView = (TextView) userName.findViewById(R.id.firstLetterTextView);

                    String textToSet = (String) map.get("SSIDWithoutCa");

                    nameTextView.setText(textToSet);
                    // An SSID of exactly "CA-" leaves empty text, and the first-letter view keeps
                    // its layout state.
                    if(textToSet.length() > 0) {
                        char firstChar = textToSet.toUpperCase(Locale.US).charAt(0);
                        Log.d("ImageText", "The first is " + firstChar);
                        firstLetterView.setVisibility(View.VISIBLE);
                        firstLetterView.setText(firstChar + "");
                    }

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Peers cycle through quadrants around the vertical and horizontal guide
                    // views: 1 is top-left, 2 top-right, 3 bottom-left, and 0 (4th, 8th…)
                    // bottom-right. The fifth peer lands top-left again, sharing the position of
                    // the first.
                    switch (index % 4) {
                        case 1:
                            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.vertical);
                            layoutParams.addRule(RelativeLayout.ABOVE, R.id.horizontal);
                            break;
                        case 2:
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.vertical);
                            layoutParams.addRule(RelativeLayout.ABOVE, R.id.horizontal);
                            break;
                        case 3:
                            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.vertical);
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.horizontal);
                            break;
                        case 0:
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.vertical);
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.horizontal);
                            break;
                    }
                    Log.d("index", String.valueOf(index % 4));

                    // Rebuilds the full SSID by adding the prefix back to the displayed text, so
                    // the label must show exactly the stripped SSID.
                    userName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TextView nameTextView = (TextView) view.findViewById(R.id.userText);
                            String ssid = "CA-" + nameTextView.getText();

                            connectToSSID(ssid);
                        }
                    });
                    userName.setTag("userView");
                    layout.addView(userName, layoutParams);

                }
            }

        }

    }

    /**
     * Adds an open network for the given SSID, enables it and, on success, records it in
     * pendingSsid for WifiConnectionReceiver to confirm.
     */
    public void connectToSSID(String ssid) {

        Log.i("wifimaster", "connection to " + ssid);
        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects the SSID wrapped in double quotes.
        conf.SSID = "\"" + ssid + "\"";
        conf.priority = 40;
        // KeyMgmt.NONE configures an open network with no password.
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        networkId = wifiManager.addNetwork(conf);
        Log.d("WifiPreference", "add Network returned " + networkId);
        if (networkId < 0) {
            Toast.makeText(this, "Connection error", Toast.LENGTH_SHORT).show();
        } else {
            // Drops the current network first; enableNetwork with true also disables the other
            // configured networks.
            wifiManager.disconnect();
            boolean bp = wifiManager.enableNetwork(networkId, true);
            Log.d("WifiPreference", "enableNetwork returned " + bp);
            if (bp) {
                Toast.makeText(this, "Establishing Connection", Toast.LENGTH_SHORT).show();
                // pendingSsid is set only after a successful enable, so the receiver waits only on
                // real attempts.
                pendingSsid = ssid;
            } else {
                Toast.makeText(this, "Connection error", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Watches network state changes and opens the sending summary once the device is on the SSID
     * in pendingSsid.
     */
    public class WifiConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getAction();

            Log.d("WIFI CONNECTED", "YES");
            Log.d("WIFI", String.valueOf(intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO)));

            // Acts only when the broadcast carries a WifiInfo extra.
            if (intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO) != null) {
                Log.d("WifiSelected", "-" + pendingSsid);

                if (pendingSsid != null) {

                    try {

                        String currentSsid = wifiManager.getConnectionInfo().getSSID();
                        // getSSID returns the name in quotes; dropping the first and last
                        // characters matches pendingSsid, e.g. "\"CA-Phone\"" becomes "CA-Phone".
                        currentSsid = currentSsid.substring(1, currentSsid.length() - 1);
                        Log.d("WifiCurrent", wifiManager.getConnectionInfo().getSSID());

                        if (currentSsid.equals(pendingSsid)) {
                            // Cleared first so later state broadcasts for the same network do not
                            // start the summary a second time.
                            pendingSsid = null;
                            Toast.makeText(ShareContentSelectReceiver.this, "WiFi Connected", Toast.LENGTH_SHORT).show();

                            final Intent sendIntent = new Intent(ShareContentSelectReceiver.this, SharePortalSendingSummary.class);
                            Log.d("SendAll", "2 fileList: " + fileList.size());
                            Log.d("SendAll", "2 checkedList: " + checkedList.size());
                            // The summary screen is told this is not the receive flow.
                            sendIntent.putExtra("receive", false);
                            sendIntent.putExtra("filelist", fileList);
                            sendIntent.putExtra("checklist", checkedList);

                            // Opens the summary after 2 seconds through the handler, so onDestroy
                            // cancels it if the activity goes first.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    startActivity(sendIntent);
                                }

                            }, 2000);

                        }

                    } catch (Exception e) {
                        // Any failure reading or comparing the connection info is only logged;
                        // pendingSsid stays set, so a later broadcast can still match.
                        Log.e("wifi", "not connected to the desired one");
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Cleared whatever the outcome, so a later checkLocationPermission may ask again.
        isRequestingPermission = false;
        Log.d("SendLoc","befroe switch" + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_ASK_LOCATION_PERMISSIONS: {
                Log.d("SendLoc","Location");
                // An empty result array, as from an interrupted request, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("SendLoc","1");
                    checkLocationServices();
                } else {
                    // Permission Denied
                    if (ShareContentSelectReceiver.this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // When the rationale applies, a dialog explains the need and then leaves
                        // the screen; otherwise the denial is only logged and the screen stays
                        // open.
                        Log.d("SendLoc","2");
                        showAlertDialog(R.string.perm_b2b_location_why_we_need_message);
                    } else {
                        Log.d("SendLoc","3");
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Step one of the location chain: request coarse location if it is missing, otherwise go
     * straight on to checkLocationServices.
     */
    public final void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ShareContentSelectReceiver.this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Log.d("ReqPerm", " Location mIsAlreadyRequestingPermission: " + isRequestingPermission);
                // A request is already showing; its result will continue the chain.
                if (isRequestingPermission) {
                    return;
                }
                isRequestingPermission = true;

                ShareContentSelectReceiver.this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
            } else {
                checkLocationServices();
            }
        }
    }

    /**
     * Shows a non-cancelable dialog whose only button closes this screen; the message resource is
     * formatted with the app's short name from Defaults.
     */
    @TargetApi(21)
    public final void showAlertDialog(int messageID) {
        String message = String.format(Locale.US, getString(messageID), Defaults.getInstance(getApplicationContext()).shortName);
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(ShareContentSelectReceiver.this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ShareContentSelectReceiver.this.onBackPressed();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Checks the GPS and network providers, treating any exception as disabled; the in-layout
     * dialog appears only when both are off.
     */
    public final void checkLocationServices() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        Log.d("SendLoc", "gps_enabled is " + gps_enabled);
        Log.d("SendLoc", "network_enabled is " + network_enabled);
        if (!network_enabled && !gps_enabled) {
            showLocationDialog(R.string.accept);
        }
    }

    /**
     * Reveals the in-layout location box and rebinds both buttons on each call: cancel hides it
     * and leaves the screen, while OK hides it and opens settings.
     */
    public final void showLocationDialog(int scenario) {

        locationDialogBox.setVisibility(View.VISIBLE);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationDialogBox.setVisibility(View.GONE);
                ShareContentSelectReceiver.this.onBackPressed();
            }
        });

        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationDialogBox.setVisibility(View.GONE);

                // Tries location settings, then general settings, then a styled toast asking the
                // user to open settings; request code 0 is not handled here.
                try {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                } catch (ActivityNotFoundException e) {
                    try {
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    } catch (Exception e1) {
                        String s = getString(R.string.perm_location_go_to_settings_message);
                        Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        // The special-language typeface is applied to the toast only when Defaults
                        // provides one.
                        if (typeface != null) {
                            CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), typeface);
                        }
                        toast.show();
                    }
                }
            }
        });

    }

}
