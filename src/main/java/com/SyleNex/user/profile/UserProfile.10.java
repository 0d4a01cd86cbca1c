package com.SyleNex.user.profile;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.common.views.SlidingTabStripBlue;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.popups.PopupAddorganization;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User profile screen that shows the ranks of the user among various groups.
 */
public class UserProfile extends CAFragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static boolean defaultFlag = true;
    public TextView nameText;
    public TextView loginStatusText;
    public RelativeLayout avatarLayout;
    public RelativeLayout profileHeaderLayout;
    public LinearLayout rankContainer;
    public LinearLayout detailsContainer;

    public String cachedEmail;
    public String cachedPhone;
    public String cachedLocation;
    public String cachedAddress;
    public int currentPage = 0;
    public Typeface regularTypeface;
    public Typeface boldTypeface;
    public DatabaseInterface database;
    public String adminArea;
    /**
     * These lists are static, so they are shared by every instance of this screen and survive its
     * recreation.
     */
    public static List<HashMap<String, String>> globalRankList = new ArrayList<>();
    public static List<HashMap<String, String>> cityRankList = new ArrayList<>();
    public static List<HashMap<String, String>> b2bRankersList = new ArrayList<>();
    public static List<HashMap<String, String>> b2bRankList = new ArrayList<>();
    public static List<HashMap<String, String>> followingRankList = new ArrayList<>();
    public static boolean dataLoaded = false;
    /**
     * -999 marks that no Play Services error code has been recorded yet.
     */
    public int playServicesErrorCode = -999;
    public boolean showPlayServicesError = false;
    public boolean googleLinked = false;
    public boolean hasSchoolTab = false;

    /*
	 *  Updates the organization tab title and refreshes the organization rank.
	 */
    public class ProfileBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String orgName = Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA");
            Log.d("TabExtraOrg", "orgName " + orgName);
            if (orgName.equals("NA")){
                String imageName =  Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "");
                if (imageName.contains("working") || (!Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA").equals("NA"))){
                    orgName = "COMPANY";
                }else if (imageName.contains("college")){
                    orgName = "COLLEGE";
                }else {
                    orgName = "SCHOOL";
                }
            }
            // Index 1 holds the organization tab title, as set up in addOrganizationTab, so only
            // that entry changes.
            getPermissionList(UserProfile.this)[1] = orgName + " RANK";

            LinearLayout mTabStrip = (SlidingTabStripBlue) getTabLayout(UserProfile.this).getChildAt(0);
            // Every tab label is rewritten from the title array, so the strip must never have more
            // children than the array has entries.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                TextView indicatorTextView = (TextView) mTabStrip.getChildAt(i);
                indicatorTextView.setText(getPermissionList(UserProfile.this)[i]);
            }

            try {
                // callOnClick exists only from API 15, so older devices fall back to performClick.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    //Calling refresh button for organization rank
                    getOrganizationRankFragment(UserProfile.this).refreshButton.callOnClick();
                } else {
                    getOrganizationRankFragment(UserProfile.this).refreshButton.performClick();
                }

            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

        }
    }


    /*
     *  Reloads the profile when notified.
     */
    public class HomeWorkSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the profile on every broadcast, whatever the intent carries.
            onProfileReceived(UserProfile.this);
        }
    }

    /**
     * The user id is fixed in the constructor, so instances created by the framework get the same
     * value.
     */
    public static class SchoolRankFragment extends RankFragment{
        public SchoolRankFragment(){
            userId = "SchoolRankFragment";
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_rank_layout, container, false);
            fillRankFragment(view);
            return view;
        }

        @Override
        public void onResume() {

            super.onResume();
            // The invite-colleagues text is hidden on every resume of the school tab.
            addColleaguesText.setVisibility(View.GONE);

            int rank = Preferences.get(getActivity(), "USER_SCHOOL_RANK", -1) ;
            // getActivity returns null once the fragment is detached, so the check is repeated
            // before each step that needs the activity.
            if (!isAdded()) return;
            int maxRank = Preferences.get(getActivity(), "USER_MAX_SCHOOL_RANK", -1);
            final String schoolName = Preferences.get(getActivity(), "USER_SCHOOL", "NA");
            String text = String.format(Locale.US, getResources().getString(R.string.my_school_rank), schoolName);
            myRankText.setText(text);
            text = String.format(Locale.US, getString(R.string.school_topRankers), schoolName);
            maxRankNumber.setText(text);
            // The shared list is replaced before refilling, so each onResume rebuilds it instead
            // of appending duplicates.
            UserProfile.setSchoolRanks(new ArrayList<HashMap<String, String>>());

            try {
                if (!isAdded()) return;
                updateRankViews((UserProfile)getActivity(), rankNumberText, totalRankersText, rankLabelText, rank, maxRank, "schoolRank",false, rankHintText);
                if (!isAdded()) return;
                // With no stored details this parses "{}", the "school" key is absent, and an
                // empty list is bound.
                JSONObject topRankers = new JSONObject(Preferences.get(getActivity(), "topRankersDetails", "{}"));
                if(topRankers.has("school")) {
                    JSONObject schoolRankers = topRankers.getJSONObject("school");
                    // Rankers are stored under the keys "1", "2" and so on, and at most the first
                    // 10 are read. If a key in that range is missing, getJSONObject throws, the
                    // rest of the list is dropped, and bindRankList is not reached.
                    for(int i=1; i<schoolRankers.length() + 1; i++) {
                        if(i <= 10) {
                            JSONObject ranker = schoolRankers.getJSONObject(String.valueOf(i));
                            HashMap<String, String> rankDetails = new HashMap<>();
                            rankDetails.put("rank", ranker.optString("rank"));
                            rankDetails.put("coins", ranker.optString("coins"));
                            rankDetails.put("name", ranker.optString("name"));
                            rankDetails.put("avatar", ranker.optString("avatar"));
                            // Flags are kept as the strings "true" or "false", because every value
                            // in the row map is a String.
                            rankDetails.put("proUser", ranker.optBoolean("isPro") ? "true" : "false");
                            rankDetails.put("isGold", ranker.optBoolean("isGold") ? "true" : "false");
                            // helloCode and image are added only when the server sent them, so
                            // readers of the map must handle their absence.
                            if(ranker.has("helloCode")) {
                                rankDetails.put("helloCode", ranker.optString("helloCode"));
                            }
                            if(ranker.has("image")) {
                                rankDetails.put("image", ranker.optString("image"));
                            }

                            getSchoolRanks().add(rankDetails);
                        }
                    }
                }
                if (!isAdded()) return;
                bindRankList((UserProfile) getActivity(), afterProgressDivider, getSchoolRanks());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    public static class SchoolAmongRankFragment extends RankFragment {
        public SchoolAmongRankFragment(){
            userId = "SchoolAmongRankFragment";
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_rank_layout, container, false);
            fillRankFragment(view);
            return view;
        }

        @Override
        public void onResume() {

            super.onResume();
            addColleaguesText.setVisibility(View.GONE);

            int rank = Preferences.get(getActivity(), "USER_SCHOOL_AMONG_RANK", -1);
            if (!isAdded()) return;
            int maxRank = Preferences.get(getActivity(), "USER_MAX_SCHOOL_AMONG_RANK", -1);
            String text = getString(R.string.my_school_among_rank);
            myRankText.setText(text);
            text = getString(R.string.school_among_topRankers);
            maxRankNumber.setText(text);
            UserProfile.setSchoolAmongRanks(new ArrayList<HashMap<String, String>>());
            try {
                if (!isAdded()) return;
                updateRankViews((UserProfile)getActivity(), rankNumberText, totalRankersText, rankLabelText, rank, maxRank, "schoolAmongRank",false, rankHintText);
                if (!isAdded()) return;
                JSONObject topRankers = new JSONObject(Preferences.get(getActivity(), "topRankersDetails", "{}"));
                if(topRankers.has("schoolAmong")) {
                    JSONObject organizationRankers = topRankers.getJSONObject("schoolAmong");
                    // Same rules as the school list: keys "1" to "n", capped at 10, with a missing
                    // key aborting the list.
                    for(int i=1; i<organizationRankers.length() + 1; i++) {
                        if(i <= 10) {
                            JSONObject ranker = organizationRankers.getJSONObject(String.valueOf(i));
                            HashMap<String, String> rankDetails = new HashMap<>();
                            rankDetails.put("rank", ranker.optString("rank"));
                            rankDetails.put("coins", ranker.optString("coins"));
                            rankDetails.put("name", ranker.optString("name"));
                            rankDetails.put("avatar", ranker.optString("avatar"));
                            rankDetails.put("proUser", ranker.optBoolean("isPro") ? "true" : "false");
                            rankDetails.put("isGold", ranker.optBoolean("isGold") ? "true" : "false");
                            if(ranker.has("helloCode")) {
                                rankDetails.put("helloCode", ranker.optString("helloCode"));
                            }

                            if(ranker.has("image")) {
                                rankDetails.put("image", ranker.optString("image"));
                            }

                            getSchoolAmongRanks().add(rankDetails);
                        }
                    }
                }
                if (!isAdded()) return;
                bindRankList((UserProfile) getActivity(), afterProgressDivider, getSchoolAmongRanks());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    public static class OrganizationRankFragment extends RankFragment{
        public OrganizationRankFragment(){
            userId = "OrganizationRankFragment";
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_rank_layout, container, false);
            fillRankFragment(view);
            return view;
        }

        @Override
        public void onResume() {

            super.onResume();
            if (!isAdded()) return;
            // The listener is set again on each resume, and it opens the add-organization popup.
            addOrgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PopupAddorganization.class);
                    startActivity(intent);
                }
            });
            addColleaguesText.setVisibility(View.GONE);

            // A rank of -1 means no rank has been stored yet, and it is passed on to
            // updateRankViews as is.
            int rank =Preferences.get(getActivity(), "userOrgRank", -1);
            if (!isAdded()) return;
            int maxRank = Preferences.get(getActivity(), "userMaxOrgRank", -1);
            Log.d("ExtraOrganizationRank","SEVENtsh "+maxRank);
            // Uses the long organization name here, while the tab title uses the short name, and
            // the fallback uses title case.
            String organizationName =  Preferences.get(getActivity(), "USER_ORGANIZATION_LONG_NAME", "NA");
            if (organizationName.equals("NA")){
                String imageName =  Preferences.get(getActivity(), "PROFILE_IMAGE", "");
                if (imageName.contains("working") || (!Preferences.get(getActivity(), "USER_ORGANIZATION", "NA").equals("NA"))){
                    organizationName = "Company";
                }else if (imageName.contains("college")){
                    organizationName = "College";
                }else {
                    organizationName = "School";
                }
            }
            String text = String.format(Locale.US,getResources().getString(R.string.my_organization_rank),organizationName);
            myRankText.setText(text);
            text = getString(R.string.organization_topRankers);
            maxRankNumber.setText(text);
            UserProfile.setOrganizationRanks(new ArrayList<HashMap<String, String>>());
            try {
                if (!isAdded()) return;
                updateRankViews((UserProfile)getActivity(), rankNumberText, totalRankersText, rankLabelText, rank, maxRank, "orgRank",false, rankHintText);
                if (!isAdded()) return;
                JSONObject topRankers = new JSONObject(Preferences.get(getActivity(), "topRankersDetails", "{}"));
                if(topRankers.has("organisation")) {
                    JSONObject organizationRankers = topRankers.getJSONObject("organisation");
                    // Same rules as the school list: keys "1" to "n", capped at 10, with a missing
                    // key aborting the list.
                    for(int i=1; i<organizationRankers.length() + 1; i++) {
                        if(i <= 10) {
                            JSONObject ranker = organizationRankers.getJSONObject(String.valueOf(i));
                            HashMap<String, String> rankDetails = new HashMap<>();
                            rankDetails.put("rank", ranker.optString("rank"));
                            rankDetails.put("coins", ranker.optString("coins"));
                            rankDetails.put("name", ranker.optString("name"));
                            rankDetails.put("avatar", ranker.optString("avatar"));
                            rankDetails.put("proUser", ranker.optBoolean("isPro") ? "true" : "false");
                            rankDetails.put("isGold", ranker.optBoolean("isGold") ? "true" : "false");
                            if(ranker.has("helloCode")) {
                                rankDetails.put("helloCode", ranker.optString("helloCode"));
                            }
                            if(ranker.has("image")) {
                                rankDetails.put("image", ranker.optString("image"));
                            }

                            getOrganizationRanks().add(rankDetails);
                        }
                    }
                }
                if (!isAdded()) return;
                bindRankList((UserProfile) getActivity(), afterProgressDivider, getOrganizationRanks());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    public class  LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(final Location location) {
            if(location != null) {
                // Coordinates are copied out on the callback thread, so the background task does
                // not hold the Location object.
                final double latitude = location.getLatitude();
                final double longitude = location.getLongitude();
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        updateLocation(UserProfile.this, latitude, longitude);
                    }
                });
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {
            try {
                // Once a provider is disabled, updates stop. Any failure while removing them is
                // ignored.
                if(getLocationManager() != null && getLocationListener(UserProfile.this) != null) {
                    getLocationManager().removeUpdates(getLocationListener(UserProfile.this));
                }
            } catch (Exception e) {
                // Ignored.
            }
        }
    }

    public CityDataSyncReceiver cityReceiver;
    public UserImageLoader imageLoader;
    public String	currentRankUrl;

    public GoogleApiClient googleApiClient;
    public String[] nameParts;

    public final void addOrganizationTab(String[] names){
        // Saved before the copy because indices 1 and 2 are overwritten below.
        String prevNameContact = names[1];
        String prevName = names[2];

        // Inserts one title at index 1 and shifts the old entries at 1 and 2 right by one. For
        // example, ["A", "B", "C"] becomes ["A", "X RANK", "B", "C"]. The caller must pass at
        // least three names.
        names = Arrays.copyOf(names,names.length + 1);

        Log.d("ExtraOrgTab","before: "+names[0] + " ; "+names[1] + " "+names[2]);

        String organizationName = Preferences.get(getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", "NA");
        Log.d("ExtraOrgTab","orgName "+organizationName);
        // With no short name, the tab title falls back on the profile image name: "working" or a
        // set USER_ORGANIZATION gives COMPANY, "college" gives COLLEGE, and anything else gives
        // SCHOOL.
        if (organizationName.equals("NA")){
            String imageName =  Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "");
            if (imageName.contains("working") || (!Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA").equals("NA"))){
                organizationName = "COMPANY";
            }else if (imageName.contains("college")){
                organizationName = "COLLEGE";
            }else {
                organizationName = "SCHOOL";
            }
        }

        names[1] = organizationName + " RANK";
        names[2] = prevNameContact;
        names[3] = prevName;

        nameParts = names;
        Log.d("ExtraOrgTab","addOrganizationTab: "+names[0] + " ; "+names[1] + " "+names[2] + " ; "+names[3] + " ; "+nameParts[0] + " ; "+nameParts[1] + " "+nameParts[2] + " ; "+nameParts[3]);

        googleLinked = true;
    }

    public final void addSchoolTab(String[] names){

        String prevNameContact = names[1];
        String prevName = names[2];
        // The array grows by two before the school name is checked, but the larger copy is only
        // stored in nameParts when a school is set. On the early return, nameParts and
        // hasSchoolTab stay unchanged. With a three-element array: ["A", "B", "C"] becomes ["A",
        // "S RANK", "SCHOOL RANK", "B", "C"].
        names = Arrays.copyOf(names,names.length + 2);

        String organizationName = Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA");
        if (organizationName.equalsIgnoreCase("NA") || !CAUtility.isValidString(organizationName) ){
            return;
        }

        names[1] = organizationName + " RANK";
        names[2] = "SCHOOL RANK";
        names[3] = prevNameContact;
        names[4] = prevName;

        nameParts = names;
        Log.d("ExtraOrgTab","addSchoolTab: "+names[0] + " ; "+names[1] + " "+names[2] + " ; "+names[3] + " ; "+nameParts[0] + " ; "+nameParts[1] + " "+nameParts[2] + " ; "+nameParts[3] + " ; "+nameParts[4]);

        hasSchoolTab = true;
    }

    public LinearLayout googleLoginButton;

    public final void syncUnsyncedUrls(String url, String identifyer, ArrayList<CAServerParameter> params) {
        try {
            // A JSONException while queuing the URL is dropped, and it is printed only in debug
            // mode.
            SyncService.updateUnsyncedUrls(this, url, identifyer, params, false);
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    public boolean isRankingVisible;

    public final void requestAccountsPermission() {
        // Below API 23, permissions are granted at install time, and this method does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                // isRankingVisible acts here as a flag that the prompt has already been shown
                // once, so a denial does not trigger repeated prompts.
                if(isRankingVisible) {
                    // Permission has already been requested once.
                    return;
                }
                isRankingVisible = true;
                // The answer comes back through the permission result callback with request code
                // 19881.
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 19881);
            } else {
                // Sign-in starts only with a network connection. Otherwise a toast is shown, and
                // the button stays enabled.
                if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                    if(showPlayServicesError) {
                        try {
                            // If the dialog cannot be shown, the failure is printed, and sign-in
                            // still proceeds.
                            GooglePlayServicesUtil.getErrorDialog(playServicesErrorCode, UserProfile.this, 0).show();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    loginStatusText.setText(getString(R.string.login_connecting));
                    // The button is disabled and dimmed so a second tap cannot start another
                    // sign-in while this one is connecting.
                    googleLoginButton.setEnabled(false);
                    googleLoginButton.setAlpha(0.8f);

                    startGoogleSignIn();
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        }
    }

    public final void requestLocationPermission() {
        // Below API 23 this does nothing, and the location listener is not started from here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The answer comes back through the permission result callback with request code
                // 19883.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 19883);
            } else {
                // For permission already granted.
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Listener setup runs off the main thread.
                        initializeLocationListener(UserProfile.this);
                    }
                });
            }
        }
    }

    public final void updateProfileViews() {
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

}
