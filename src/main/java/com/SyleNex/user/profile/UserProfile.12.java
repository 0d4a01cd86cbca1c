package com.SyleNex.user.profile;
import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends CAFragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    public Typeface regularTypeface, boldTypeface;
    public int currentPage = 0;
    public EditText editName;
    public JSONArray rankDetailsArray;
    public Bitmap profileBitmap;
    public LinearLayout friendDialogLayout;
    public TextView headerText;
    public int selectedTab;
    /**
     * These static fields are shared by every instance of this activity and persist as long as the
     * process does, not just for one screen.
     */
    public static boolean defaultFlag = true;
    public static boolean forceRefresh = false;
    public FirebaseAnalytics firebaseAnalytics;
    public static List<HashMap<String, String>> globalRankList = new ArrayList<>();
    public static List<HashMap<String, String>> cityRankList = new ArrayList<>();
    public static List<HashMap<String, String>> b2bRankersList = new ArrayList<>();
    public static List<HashMap<String, String>> b2bRankList = new ArrayList<>();
    public static List<HashMap<String, String>> followingRankList = new ArrayList<>();
    public static List<HashMap<String, String>> b2bRankCache = new ArrayList<>();
    public static LocationManager locationManager;
    public ImageView coverEditIcon;
    public ProgressBar progressBar;
    public TextView coinsExtra;
    public LinearLayout afterProgressDivider;
    public LocationUpdateListener locationListener;
    public GoogleApiClient googleApiClient;
    public BackgroundTask backgroundTask;

    public static class NormalRankFragment extends RankFragment {

        public NormalRankFragment() {
            this.userId = "NormalRank";
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_rank_layout, container, false);
            fillRankFragment(rootView);
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();

            // The fragment can be detached between steps, which makes getActivity() null. Each
            // activity access is guarded by isAdded() and returns early instead.
            if (!isAdded())
                return;
            int userRankGlobal = Preferences.get(getActivity(), "userRank", -1);

            if (!isAdded())
                return;
            int userMaxRankGlobal = Preferences.get(getActivity(), "userMaxRank", -1);

            String myRank = getString(R.string.my_global_rank);
            String maxTopRankers = getString(R.string.global_topRankers);

            myRankText.setText(myRank);
            maxRankNumber.setText(maxTopRankers);

            // The holder list is replaced with an empty one before refilling, so each onResume
            // rebuilds the rows rather than appending a second copy.
            setCityRanks(new ArrayList<HashMap<String, String>>());
            try {
                if (!isAdded())
                    return;
                updateRankViews((UserProfile)getActivity(), lastRefreshLabel, rankLabel, previousRankText, userRankGlobal, userMaxRankGlobal, "globalRank", false, lastRefreshTime);

                if (!isAdded())
                    return;
                JSONObject jsonRankers = new JSONObject(Preferences.get(getActivity(), "topRankersDetails", "{}"));
                if (jsonRankers.has("global")) {
                    JSONObject jsonGlobalRanker = jsonRankers.getJSONObject("global");
                    // Ranker entries are keyed by 1-based position strings ("1", "2", …), not by
                    // array index. If any key in that run is missing, for example keys "1" and "3"
                    // with length 2, getJSONObject throws JSONException. The list is then left
                    // partly filled and bindRankList is skipped.
                    for (int i = 1; i < jsonGlobalRanker.length() + 1; i++) {
                        JSONObject globalMap = jsonGlobalRanker.getJSONObject(String.valueOf(i));
                        HashMap<String, String> rankMap = new HashMap<>();
                        rankMap.put("rank", globalMap.optString("rank"));
                        rankMap.put("coins", globalMap.optString("coins"));
                        rankMap.put("name", globalMap.optString("name"));
                        rankMap.put("avatar", globalMap.optString("avatar"));
                        // The map holds only strings, so flags are stored as "true"/"false". A
                        // missing or non-boolean isPro or isGold becomes "false".
                        rankMap.put("proUser", globalMap.optBoolean("isPro") ? "true" : "false");
                        rankMap.put("isGold", globalMap.optBoolean("isGold") ? "true" : "false");
                        // helloCode and image are put only when present, so readers of rankMap
                        // must handle these keys being absent rather than empty.
                        if (globalMap.has("helloCode")) {
                            rankMap.put("helloCode", globalMap.optString("helloCode"));
                        }
                        if (globalMap.has("image")) {
                            rankMap.put("image", globalMap.optString("image"));
                        }
                        getCityRanks().add(rankMap);
                    }
                }
                if (!isAdded())
                    return;
                bindRankList((UserProfile)getActivity(), cityRankLayout, getCityRanks());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }
    }

    public static class CityRankFragment extends RankFragment implements GoogleApiClient.OnConnectionFailedListener,
            GoogleApiClient.ConnectionCallbacks {
        public GoogleApiClient googleApiClient;
        public TextView statusText;
        public LocationRequest locationRequest;
        public Button settingsButton;
        public PendingResult<LocationSettingsResult> settingsResult;
        public boolean isConnected = false;

        public CityRankFragment() {
            this.userId = "CityRank";
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_rank_layout, container, false);
            isConnected = false;
            settingsButton = (Button) rootView.findViewById(R.id.switchOnSettingsButton);
            statusText = (TextView) rootView.findViewById(R.id.turnOnOrUpdateLocationText);

            fillRankFragment(rootView);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's current label is the only record of which action it stands for.
                    // onResume sets one of three labels, and this click handler branches on them:
                    // the city-rank label fetches location, "Allow" opens app settings, and
                    // anything else runs the location settings check.
                    if (settingsButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.get_your_city_rank))) {
                        if (!isAdded())
                            return;
                        if (!CAUtility.isConnectedToInternet(getActivity())) {
                            if (!isAdded())
                                return;
                            CAUtility.showToast(getString(R.string.network_error_1));
                        } else {
                            if (!isAdded())
                                return;
                            // Location is fetched only while LOCATION_UPDATED is false. Once set,
                            // this button press does nothing more.
                            if (!Preferences.get(getActivity(), "LOCATION_UPDATED", false)) {
                                try {

                                    // From API 23 (M) on, location needs a runtime grant, so the
                                    // request goes through checkLocationPermission. Below that,
                                    // the permission is granted at install and the update runs
                                    // straight away on a background thread.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (!isAdded())
                                            return;
                                        checkLocationPermission((UserProfile) getActivity());
                                    }else {
                                        if (!isAdded())
                                            return;
                                        ((UserProfile) getActivity()).runInBackground(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateLocation((UserProfile) getActivity());
                                            }
                                        });
                                    }
                                } catch (Throwable e) {
                                }
                            }
                        }
                    }else if (settingsButton.getText().toString().equalsIgnoreCase("Allow")) {
                        try {
                            //open settings page to allow
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            if (!isAdded())
                                return;
                            // The "package:" URI selects this app's own details page, where the
                            // location permission can be granted.
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            //if didn't get settings page, open all applications list
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            // Some devices have no per-app details screen, so the general
                            // applications list is tried. If that is also absent, nothing opens.
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                if (CAUtility.isDebugModeOn)
                                    ex.printStackTrace();
                            }
                        }

                    } else {
                        checkLocationSettings();
                    }

                }
            });
            // The client is built only while no server city is stored ("NA").
            // checkLocationSettings passes this client to the settings check, and isConnected
            // turns true only once it connects.
            if ("NA".equalsIgnoreCase(Preferences.get(getActivity(), "LOCATION_CITY_SERVER", "NA"))) {
                googleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).build();
                googleApiClient.connect();
            }

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (isLocationUpdating()) {
                if (!isAdded())
                    return;
                // Only coarse location is checked. Without the grant the button becomes "Allow"
                // and right-aligned; with it the button is centred and invites the city-rank
                // fetch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    params.weight = 1;
                    params.gravity = Gravity.RIGHT;
                    settingsButton.setLayoutParams(params);
                    statusText.setText(getString(R.string.perm_location_why_we_need_message));
                    settingsButton.setText("Allow");
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    params.weight = 1;
                    params.gravity = Gravity.CENTER;
                    settingsButton.setLayoutParams(params);
                    statusText.setText("");
                    settingsButton.setText(getResources().getString(R.string.get_your_city_rank));
                }
            } else {
                if (!isAdded())
                    return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    statusText.setText(getString(R.string.perm_location_why_we_need_message));
                    settingsButton.setText("Allow");
                } else {
                    statusText.setText(getString(R.string.turn_on_location_settings));
                    settingsButton.setText(getResources().getString(R.string.turnOn));
                }
            }

            if (!isAdded())
                return;
            // "NA" is the stored value when the server has not returned a city. The labels then
            // fall back to the word "City", and the normal layout is shown instead of the ranked
            // list.
            String cityName = Preferences.get(getActivity(), "LOCATION_CITY_SERVER", "NA");
            if (!cityName.equals("NA")) {
                String myRank = getResources().getString(R.string.my_city_rank) + " " + cityName;
                myRankText.setText(myRank);
            } else {
                String myRank = getResources().getString(R.string.my_city_rank) + " City";
                myRankText.setText(myRank);
            }

            if (!cityName.equals("NA")) {
                String maxTopRankers = getResources().getString(R.string.city_topRankers) + " " + cityName;
                maxRankNumber.setText(maxTopRankers);
            } else {
                String maxTopRankers = getResources().getString(R.string.city_topRankers) + " City";
                maxRankNumber.setText(maxTopRankers);
            }

            // With a known city, the cached city rankers are shown in the list layout and the
            // normal layout is hidden.
            if (!cityName.equals("NA")) {
                normalRankLayout.setVisibility(View.GONE);
                b2bRankLayout.setVisibility(View.VISIBLE);

                if (!isAdded())
                    return;
                int userRankCity = Preferences.get(getActivity(), "userCityRank", -1);

                if (!isAdded())
                    return;
                int userMaxRankCity = Preferences.get(getActivity(), "userCityMaxRank", -1);

                // This is emptied before the cached city rankers are added, so repeated resumes
                // don't duplicate rows.
                setB2bRanks(new ArrayList<HashMap<String, String>>());
                try {
                    if (!isAdded())
                        return;
                    updateRankViews((UserProfile)getActivity(), lastRefreshLabel, rankLabel, previousRankText, userRankCity, userMaxRankCity, "cityRank", false, lastRefreshTime);
                    if (!isAdded())
                        return;
                    JSONObject jsonRankers = new JSONObject(Preferences.get(getActivity(), "topRankersDetails", "{}"));
                    if (jsonRankers.has("city")) {
                        JSONObject jsonCityRanker = jsonRankers.getJSONObject("city");
                        for (int i = 1; i < jsonCityRanker.length() + 1; i++) {
                            JSONObject cityMap = jsonCityRanker.getJSONObject(String.valueOf(i));
                            HashMap<String, String> rankMap = new HashMap<>();
                            rankMap.put("rank", cityMap.optString("rank"));
                            rankMap.put("coins", cityMap.optString("coins"));
                            rankMap.put("name", cityMap.optString("name"));
                            rankMap.put("avatar", cityMap.optString("avatar"));
                            rankMap.put("proUser", cityMap.optBoolean("isPro") ? "true" : "false");
                            rankMap.put("isGold", cityMap.optBoolean("isGold") ? "true" : "false");
                            if (cityMap.has("helloCode")) {
                                rankMap.put("helloCode", cityMap.optString("helloCode"));
                            }
                            if (cityMap.has("image")) {
                                rankMap.put("image", cityMap.optString("image"));
                            }
                            getB2bRanks().add(rankMap);
                        }
                    }
                    if (!isAdded())
                        return;
                    bindRankList((UserProfile)getActivity(), cityRankLayout, getB2bRanks());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }


            } else {
                normalRankLayout.setVisibility(View.VISIBLE);
                b2bRankLayout.setVisibility(View.GONE);
            }
        }

        public void checkLocationSettings() {
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Intervals are in milliseconds: 30 * 1000 = 30000 ms between updates, and 5 * 1000 =
            // 5000 ms at the fastest.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);


            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // This asks Play services to always show the enable-location dialog when the result
            // needs resolution.
            builder.setAlwaysShow(true);

            settingsResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            settingsResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final com.google.android.gms.common.api.Status status = result.getStatus();
                    // SUCCESS fetches location off the main thread. RESOLUTION_REQUIRED shows the
                    // system dialog, whose answer arrives with request code 199.
                    // SETTINGS_CHANGE_UNAVAILABLE is left without action.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // updateLocation runs on its own thread so the result callback, which
                            // runs on the main thread, is not held up.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    updateLocation((UserProfile) getActivity());
                                }
                            }).start();
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().

                                status.startResolutionForResult(getActivity(), 199);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            break;
                    }
                }
            });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                // The code 199 must match the request code passed to startResolutionForResult in
                // checkLocationSettings. Other request codes fall through untouched.
                case 199 : {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                        {
                            // The user turned location on from the dialog, so the fetch runs here
                            // as it would on SUCCESS.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    updateLocation((UserProfile) getActivity());
                                }
                            }).start();
                            Toast.makeText(getActivity(), "Location enabled by user!", Toast.LENGTH_LONG).show();
                            break;
                        }

                        case Activity.RESULT_CANCELED:
                        {
                            Toast.makeText(getActivity(), "Location not enabled, user cancelled.", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void onConnected(@Nullable Bundle bundle) {
            isConnected = true;
        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        }
    }

    public static class B2BRankFragment extends RankFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_rank_layout, container, false);
            fillRankFragment(rootView);
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();

            if (!isAdded())
                return;
            int userRankB2B = Preferences.get(getActivity(), "userB2BRank", -1);

            if (!isAdded())
                return;
            int userMaxRankB2B = Preferences.get(getActivity(), "userB2BMaxRank", -1);

            if (!isAdded())
                return;
            String organizatiionName = Defaults.getInstance(getActivity()).organizationName;

            // The organization name fills the format argument in the string resource. Locale.US
            // keeps the formatting independent of the device locale.
            String myB2bRank = String.format(Locale.US, getResources().getString(R.string.my_b2b_rank), organizatiionName);
            String maxTopRankers = String.format(Locale.US, getResources().getString(R.string.b2b_topRankers), organizatiionName);

            myRankText.setText(myB2bRank);
            maxRankNumber.setText(maxTopRankers);
            // This starts from an empty list on every resume so rows are not appended twice.
            setNormalRanks(new ArrayList<HashMap<String, String>>());
            try {
                if (!isAdded())
                    return;
                updateRankViews((UserProfile)getActivity(), lastRefreshLabel, rankLabel, previousRankText, userRankB2B, userMaxRankB2B, "globalRank", false, lastRefreshTime);

                if (!isAdded())
                    return;
                JSONObject jsonRankers = new JSONObject(Preferences.get(getActivity(), "b2bTopRankersDetails", "{}"));
                // The B2B cache is flat, with entries keyed "1".."n" at the top level, unlike
                // topRankersDetails, which nests them under "global" or "city". An empty object
                // ("{}", the default) skips the loop and binds an empty list.
                if (jsonRankers.length() > 0) {
                    for (int i = 1; i < jsonRankers.length() + 1; i++) {
                        JSONObject globalMap = jsonRankers.getJSONObject(String.valueOf(i));
                        HashMap<String, String> rankMap = new HashMap<>();
                        rankMap.put("rank", globalMap.optString("rank"));
                        rankMap.put("coins", globalMap.optString("coins"));
                        rankMap.put("name", globalMap.optString("name"));
                        // The avatar is read from the key "intial_avatar", spelled as the stored
                        // JSON has it. B2B rows carry no proUser, isGold, helloCode or image
                        // entries.
                        rankMap.put("avatar", globalMap.optString("intial_avatar"));
                        getNormalRanks().add(rankMap);
                    }
                }

                if (!isAdded())
                    return;
                bindRankList((UserProfile)getActivity(), cityRankLayout, getNormalRanks());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }
    }

    public static class FriendRankFragment extends RankFragment {
        public boolean refreshAllowed = true;
        public SyncReceiver mReceiver;

        public class SyncReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");

                // "Success" refreshes the ranks and shows a toast, and "failed" shows an error
                // toast. Any other value, including null, does neither. In every case the refresh
                // button is re-enabled below, as long as the fragment is still added.
                if ("Success".equals(message)) {
                    startRankRefresh(FriendRankFragment.this);
                    if (!isAdded())
                        return;
                    CAUtility.showToast(getString(R.string.rank_updated));
                } else if ("failed".equals(message)) {
                    CAUtility.showToast("Unable to connect to Hello-English server.");
                }

                //Re-enabling the refresh button
                if (!isAdded())
                    return;
                refreshButton.setText(getString(R.string.rank_refresh));
                // If no refresh time was ever stored, the default is the current time, so the
                // difference is 0 and the label shows a just-now span in green.
                long lastRefreshTimeEpoch = Preferences.get(getActivity(), "USER_RANK_LAST_TIME", System.currentTimeMillis());
                // A minimum resolution of 60000 ms (one minute) makes the span text count in whole
                // minutes rather than seconds.
                CharSequence now = DateUtils.getRelativeTimeSpanString(lastRefreshTimeEpoch, System.currentTimeMillis(), 60000);
                long timeDiff = (System.currentTimeMillis() - lastRefreshTimeEpoch);
                // A stored time later than now, as after a clock change, gives a negative
                // difference. The time is blanked and the label greyed instead of showing a future
                // span.
                if (timeDiff < 0) {
                    lastRefreshTime.setText("");
                    lastRefreshLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_d));
                } else {
                    lastRefreshTime.setText(now);
                    lastRefreshLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.ca_green));
                }

                refreshButton.setEnabled(true);
                refreshButton.setAlpha(1);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registering receiver for friend rank sync results
            if (mReceiver == null) {
                mReceiver = new SyncReceiver();
                // This action string must equal the one the friend sync broadcasts with, or
                // onReceive never runs.
                IntentFilter mIntentFilter = new IntentFilter("com.syleNex.friend.sync");
                if (!isAdded())
                    return;
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, mIntentFilter);
            }
            // Friend ranks are loaded on resume only while refreshAllowed is true.
            if (this.refreshAllowed)
                loadFriendRanks();
        }

        @Override
        public void onStop() {
            super.onStop();
            if (this.mReceiver != null) {
                if (!isAdded())
                    return;
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }

    }

}
