package com.SyleNex.user.profile;

import android.graphics.Typeface;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User profile screen
 */
public class UserProfile extends CAFragmentActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    public static boolean defaultFlag= true;

    public RelativeLayout backButton;
    public DatabaseInterface database;
    public FirebaseAnalytics firebaseAnalytics;
    public int selectedTab;

    public GoogleApiClient googleApiClient;

    /**
     * Location variables
     *
     */

    public static LocationManager locationManager;
    public LocationUpdateListener locationListener;
    public String addressText;
    public String adminArea;
    public String cityText;
    public String stateText;
    public String countryText;

    /**
     * Rank variables
     *
     */
    public static List<HashMap<String, String>> globalRankList = new ArrayList<HashMap<String, String>>();
    /**
     * These lists are static, so they are shared by every UserProfile instance and outlive the
     * activity that filled them.
     */
    public static List<HashMap<String, String>> cityRankList = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> b2bRankersList = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> b2bRankList = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> followingRankList = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> b2bRankCache = new ArrayList<HashMap<String, String>>();
    public JSONArray rankDetailsArray;
    /**
     * Static, so a value set here persists across activity instances until it is reset.
     */
    public static boolean forceRefresh = false;

    public int currentPage = 0;
    public float touchStartY = 0;
    public boolean imageChanged;
    public Typeface regularTypeface;
    public Typeface boldTypeface;
    public RelativeLayout nameLayout;
    public ScrollView profileScroll;
    public LinearLayout faceBookLayout;
    public LinearLayout friendDialogLayout;
    public LinearLayout b2bLayout;
    public LinearLayout normalRankLayout;
    public LinearLayout b2bRankLayout;
    public LinearLayout cityRankLayout2;
    public LinearLayout afterProgressDivider;
    public TextView nameText;

    public RankLoadTask rankTask;


    /**
     * Holds the views shared by the rank fragments.
     */
    public static class RankFragment extends Fragment {
        public LinearLayout normalRankLayout;
        public LinearLayout b2bRankLayout;
        public LinearLayout organisationRankLayout;
        public LinearLayout cityRankLayout;
        public TextView lastRefreshLabel;
        public TextView rankLabel;
        public TextView addColleaguesText;
        public TextView maxRankNumber;
        public TextView lastRefreshTime;

        public LinearLayout addOrgLayout;
        public Button addOrgButton;
        public TextView myRankText;
        public TextView refreshButton;
        public TextView b2bRankOutOfText;
        public ImageView helpIcon;


        /**
         * Binds the shared views from an inflated rank layout. The same class serves several rank
         * tabs, and an id absent from a given layout leaves its field null.
         */
        public void fillRankFragment(View rootView) {
            helpIcon = (ImageView) rootView.findViewById(R.id.rankHelp);
            organisationRankLayout = (LinearLayout) rootView.findViewById(R.id.rootView);
            lastRefreshLabel = (TextView) rootView.findViewById(R.id.userRank);
            rankLabel = (TextView) rootView.findViewById(R.id.userRankOutOf);
            b2bRankOutOfText = (TextView) rootView.findViewById(R.id.normalUserRankOutOfForB2B);
            refreshButton = (TextView) rootView.findViewById(R.id.refreshrank);
            addColleaguesText = (TextView) rootView.findViewById(R.id.addCollegues);
            lastRefreshTime = (TextView) rootView.findViewById(R.id.rankTimeTV);
            normalRankLayout = (LinearLayout) rootView.findViewById(R.id.turnOnLocation);
            addOrgLayout = (LinearLayout) rootView.findViewById(R.id.addOrgnizationLayout);
            addOrgButton = (Button) rootView.findViewById(R.id.addOrgButton);
            b2bRankLayout = (LinearLayout) rootView.findViewById(R.id.displayRankLayout);
            cityRankLayout = (LinearLayout) rootView.findViewById(R.id.topRankersLinearLayout);
            myRankText = (TextView) rootView.findViewById(R.id.myRankTextView);
            // Views are looked up even when the fragment is not attached. The typeface, which
            // needs the hosting UserProfile, and the click listeners are set only when it is
            // attached.
            if(!isAdded()) return;
            lastRefreshLabel.setTypeface(getProfileTypeface((UserProfile)getActivity()));
            maxRankNumber = (TextView) rootView.findViewById(R.id.topRankerTitleText);
            helpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(!isAdded()) return;
                    // When the name editor is open, the done action is fired on it first, so the
                    // editor's done handling runs before the city ranks refresh.
                    if (UserProfile.getNameEdit((UserProfile) getActivity()).getVisibility() == View.VISIBLE) {
                        if(!isAdded()) return;
                        UserProfile.getNameEdit((UserProfile) getActivity()).onEditorAction(EditorInfo.IME_ACTION_DONE);
                    }

                    if(!isAdded()) return;
                    refreshCityRanks((UserProfile)getActivity());
                }
            });
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(!isAdded()) return;
                    if (CAUtility.isConnectedToInternet(getActivity())) {
                        Log.d("TabExtraOrg", "onCick ");
                        // The button is relabelled, disabled and dimmed before the thread starts,
                        // so taps are ignored while it stays disabled.
                        refreshButton.setText(getResources().getString(R.string.rank_refreshing));
                        refreshButton.setEnabled(false);
                        refreshButton.setAlpha(0.8f);
                        // Rank computation and the toppers fetch run on a worker thread. The views
                        // are then updated through runOnUiThread, because Android views may be
                        // touched only from the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                computeRankWithNewLogic();
                                getToppersData();
                                // The fragment can be detached while the worker runs, and after
                                // that getActivity() returns null. The repeated isAdded() checks
                                // that follow guard the getActivity() calls made after the wait.
                                if(!isAdded()) return;
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        if(!isAdded()) return;
                                        // Each rank defaults to -1 when it has never been stored.
                                        int userRank = Preferences.get(getActivity(), "userRank", -1);
                                        if(!isAdded()) return;
                                        int userCityRank = Preferences.get(getActivity(), "userCityRank", -1);
                                        if(!isAdded()) return;
                                        int userMaxRank = Preferences.get(getActivity(), "userMaxRank", -1);
                                        if(!isAdded()) return;
                                        int userCityMaxRank = Preferences.get(getActivity(), "userCityMaxRank", -1);
                                        int userORgRank = Preferences.get(getActivity(), "userOrgRank", -1);
                                        if(!isAdded()) return;
                                        int userMaxORgRank = Preferences.get(getActivity(), "userMaxOrgRank", -1);
                                        Log.d("EXTRALB", "FOURTH " + userMaxORgRank);

                                        if(!isAdded()) return;
                                        int userSchoolRank = Preferences.get(getActivity(), "USER_SCHOOL_RANK", -1);
                                        if(!isAdded()) return;
                                        int userMaxSchoolRank = Preferences.get(getActivity(), "USER_MAX_SCHOOL_RANK", -1);
                                        int userSchoolAmongRank = Preferences.get(getActivity(), "USER_SCHOOL_AMONG_RANK", -1);
                                        if(!isAdded()) return;
                                        int userMaxSchoolAmongRank = Preferences.get(getActivity(), "USER_MAX_SCHOOL_AMONG_RANK", -1);

                                        try {

                                            if(!isAdded()) return;
                                            // The five header updates differ only in the fragment,
                                            // the stored rank pair and the type tag.
                                            // "schoolAmoungRank" is passed with that spelling.
                                            UserProfile.updateRankViews((UserProfile)getActivity(), UserProfile.getNormalRankFragment((UserProfile) getActivity()).lastRefreshLabel, UserProfile.getNormalRankFragment((UserProfile) getActivity()).rankLabel, UserProfile.getNormalRankFragment((UserProfile) getActivity()).b2bRankOutOfText, userRank, userMaxRank, "globalRank", false, UserProfile.getNormalRankFragment((UserProfile) getActivity()).lastRefreshTime);
                                            if(!isAdded()) return;
                                            UserProfile.updateRankViews((UserProfile)getActivity(), UserProfile.getCityRankFragment((UserProfile) getActivity()).lastRefreshLabel, UserProfile.getCityRankFragment((UserProfile) getActivity()).rankLabel, UserProfile.getCityRankFragment((UserProfile) getActivity()).b2bRankOutOfText, userCityRank, userCityMaxRank, "cityRank", false, UserProfile.getCityRankFragment((UserProfile) getActivity()).lastRefreshTime);
                                            if(!isAdded()) return;
                                            UserProfile.updateRankViews((UserProfile)getActivity(), UserProfile.getOrganizationRankFragment((UserProfile) getActivity()).lastRefreshLabel, UserProfile.getOrganizationRankFragment((UserProfile) getActivity()).rankLabel, UserProfile.getOrganizationRankFragment((UserProfile) getActivity()).b2bRankOutOfText, userORgRank, userMaxORgRank, "orgRank", false, UserProfile.getOrganizationRankFragment((UserProfile) getActivity()).lastRefreshTime);
                                            if(!isAdded()) return;
                                            UserProfile.updateRankViews((UserProfile)getActivity(), UserProfile.getSchoolRankFragment((UserProfile) getActivity()).lastRefreshLabel, UserProfile.getSchoolRankFragment((UserProfile) getActivity()).rankLabel, UserProfile.getSchoolRankFragment((UserProfile) getActivity()).b2bRankOutOfText, userSchoolRank, userMaxSchoolRank, "schoolRank", false, UserProfile.getSchoolRankFragment((UserProfile) getActivity()).lastRefreshTime);
                                            if(!isAdded()) return;
                                            UserProfile.updateRankViews((UserProfile)getActivity(), UserProfile.getSchoolAmongRankFragment((UserProfile) getActivity()).lastRefreshLabel, UserProfile.getSchoolAmongRankFragment((UserProfile) getActivity()).rankLabel, UserProfile.getSchoolAmongRankFragment((UserProfile) getActivity()).b2bRankOutOfText, userSchoolAmongRank, userMaxSchoolAmongRank, "schoolAmoungRank", false, UserProfile.getSchoolAmongRankFragment((UserProfile) getActivity()).lastRefreshTime);
                                            // The lists reset here start empty, so a repeated
                                            // refresh does not append a second copy of their
                                            // toppers to what the previous refresh left.
                                            UserProfile.setCityRanks(new ArrayList<HashMap<String, String>>());
                                            UserProfile.setB2bRanks(new ArrayList<HashMap<String, String>>());
                                            UserProfile.setNormalRanks(new ArrayList<HashMap<String, String>>());
                                            UserProfile.setFriendRanks(new ArrayList<HashMap<String, String>>());
                                            UserProfile.setSchoolRanks(new ArrayList<HashMap<String, String>>());
                                            JSONObject other = new JSONObject();
                                            try {

                                                if(!isAdded()) return;
                                                // A missing preference yields "{}", so every has()
                                                // check below fails and the lists stay empty.
                                                JSONObject toppersObj = new JSONObject(Preferences.get(getActivity(), "topRankersDetails", "{}"));
                                                Log.d("EXTRALB", "toppersObj is " + toppersObj);
                                                if (toppersObj.has("global")) {
                                                    JSONObject global = toppersObj.getJSONObject("global");
                                                    // Entries are keyed by the strings "1", "2", ...
                                                    // rather than held in an array, so the loop walks
                                                    // keys 1 through length(). The keys must be
                                                    // contiguous. With keys "1", "2" and "4", length()
                                                    // is 3 and getJSONObject("3") throws. The catch
                                                    // below then skips every later section and all of
                                                    // the binding.
                                                    for (int i = 1; i < global.length() + 1; i++) {
                                                        other = global.getJSONObject(String.valueOf(i));
                                                        HashMap<String, String> rankersDetails = new HashMap<String, String>();
                                                        rankersDetails.put("rank", other.optString("rank"));
                                                        rankersDetails.put("coins", other.optString("coins"));
                                                        rankersDetails.put("name", other.optString("name"));
                                                        rankersDetails.put("avatar", other.optString("avatar"));
                                                        // helloCode and image are put only when present, so
                                                        // a missing value shows as an absent key. The other
                                                        // fields come through optString, which gives "" when
                                                        // the key is missing.
                                                        if (other.has("helloCode"))
                                                            rankersDetails.put("helloCode", other.optString("helloCode"));
                                                        if (other.has("image")) {
                                                            rankersDetails.put("image", other.optString("image"));
                                                        }
                                                        // The map holds only strings, so the flags are
                                                        // stored as "true" or "false". A missing field gives
                                                        // false.
                                                        rankersDetails.put("proUser", other.optBoolean("isPro") ? "true" : "false");
                                                        rankersDetails.put("isGold", other.optBoolean("isGold") ? "true" : "false");
                                                        // Entries from the "global" section go into the list
                                                        // returned by getCityRanks(), which is later bound
                                                        // to the normal rank fragment. The "city" section
                                                        // goes into getB2bRanks(), which is bound to the
                                                        // city fragment. A rename on either side must keep
                                                        // these pairs matched.
                                                        getCityRanks().add(rankersDetails);

                                                    }
                                                }

                                                if (toppersObj.has("city")) {
                                                    JSONObject city = toppersObj.getJSONObject("city");
                                                    for (int i = 1; i < city.length() + 1; i++) {
                                                        other = city.getJSONObject(String.valueOf(i));
                                                        HashMap<String, String> rankersDetails = new HashMap<String, String>();
                                                        rankersDetails.put("rank", other.optString("rank"));
                                                        rankersDetails.put("coins", other.optString("coins"));
                                                        rankersDetails.put("name", other.optString("name"));
                                                        rankersDetails.put("avatar", other.optString("avatar"));
                                                        if (other.has("helloCode"))
                                                            rankersDetails.put("helloCode", other.optString("helloCode"));
                                                        if (other.has("image")) {
                                                            rankersDetails.put("image", other.optString("image"));
                                                        }
                                                        rankersDetails.put("proUser", other.optBoolean("isPro") ? "true" : "false");
                                                        rankersDetails.put("isGold", other.optBoolean("isGold") ? "true" : "false");
                                                        getB2bRanks().add(rankersDetails);

                                                    }
                                                }
                                                if (toppersObj.has("organisation")) {
                                                    JSONObject organisation = toppersObj.getJSONObject("organisation");
                                                    for (int i = 1; i < organisation.length() + 1; i++) {
                                                        // Only the first ten entries are kept. The loop
                                                        // still runs over every key but skips the rest, so
                                                        // keys above 10 are never read and cannot throw. The
                                                        // global and city sections have no such cap.
                                                        if (i <= 10) {
                                                            other = organisation.getJSONObject(String.valueOf(i));
                                                            HashMap<String, String> rankersDetails = new HashMap<String, String>();
                                                            rankersDetails.put("rank", other.optString("rank"));
                                                            rankersDetails.put("coins", other.optString("coins"));
                                                            rankersDetails.put("name", other.optString("name"));
                                                            rankersDetails.put("avatar", other.optString("avatar"));
                                                            if (other.has("helloCode"))
                                                                rankersDetails.put("helloCode", other.optString("helloCode"));
                                                            if (other.has("image")) {
                                                                rankersDetails.put("image", other.optString("image"));
                                                            }
                                                            rankersDetails.put("proUser", other.optBoolean("isPro") ? "true" : "false");
                                                            rankersDetails.put("isGold", other.optBoolean("isGold") ? "true" : "false");
                                                            getOrganizationRanks().add(rankersDetails);
                                                        }

                                                    }
                                                }

                                                if (toppersObj.has("school")) {
                                                    JSONObject school = toppersObj.getJSONObject("school");
                                                    for (int i = 1; i < school.length() + 1; i++) {
                                                        // Same cap of ten as for the organisation section.
                                                        if (i <= 10) {
                                                            other = school.getJSONObject(String.valueOf(i));
                                                            HashMap<String, String> rankersDetails = new HashMap<String, String>();
                                                            rankersDetails.put("rank", other.optString("rank"));
                                                            rankersDetails.put("coins", other.optString("coins"));
                                                            rankersDetails.put("name", other.optString("name"));
                                                            rankersDetails.put("avatar", other.optString("avatar"));
                                                            if (other.has("helloCode"))
                                                                rankersDetails.put("helloCode", other.optString("helloCode"));
                                                            if (other.has("image")) {
                                                                rankersDetails.put("image", other.optString("image"));
                                                            }
                                                            rankersDetails.put("proUser", other.optBoolean("isPro") ? "true" : "false");
                                                            rankersDetails.put("isGold", other.optBoolean("isGold") ? "true" : "false");
                                                            getSchoolRanks().add(rankersDetails);
                                                        }

                                                    }
                                                }
                                                if (toppersObj.has("schoolAmong")) {
                                                    JSONObject schoolAmong = toppersObj.getJSONObject("schoolAmong");
                                                    for (int i = 1; i < schoolAmong.length() + 1; i++) {
                                                        // Same cap of ten as for the organisation section.
                                                        if (i <= 10) {
                                                            other = schoolAmong.getJSONObject(String.valueOf(i));
                                                            HashMap<String, String> rankersDetails = new HashMap<String, String>();
                                                            rankersDetails.put("rank", other.optString("rank"));
                                                            rankersDetails.put("coins", other.optString("coins"));
                                                            rankersDetails.put("name", other.optString("name"));
                                                            rankersDetails.put("avatar", other.optString("avatar"));
                                                            if (other.has("helloCode"))
                                                                rankersDetails.put("helloCode", other.optString("helloCode"));
                                                            if (other.has("image")) {
                                                                rankersDetails.put("image", other.optString("image"));
                                                            }
                                                            rankersDetails.put("proUser", other.optBoolean("isPro") ? "true" : "false");
                                                            rankersDetails.put("isGold", other.optBoolean("isGold") ? "true" : "false");
                                                            getSchoolAmongRanks().add(rankersDetails);
                                                        }

                                                    }
                                                }

                                                if(!isAdded()) return;
                                                JSONObject b2bTopRankers = new JSONObject(Preferences.get(getActivity(), "b2bTopRankersDetails", "{}"));
                                                if (b2bTopRankers.length() > 0) {

                                                    // Uses the same numbered-key layout as the toppers
                                                    // sections, but this one is not capped at ten.
                                                    for (int i = 1; i < b2bTopRankers.length() + 1; i++) {
                                                        other = b2bTopRankers.getJSONObject(String.valueOf(i));
                                                        HashMap<String, String> rankersDetails = new HashMap<String, String>();
                                                        rankersDetails.put("rank", other.optString("rank"));
                                                        rankersDetails.put("coins", other.optString("coins"));
                                                        rankersDetails.put("name", other.optString("name"));
                                                        // Rows in this section read their avatar from
                                                        // "intial_avatar" and carry no helloCode or image
                                                        // key.
                                                        rankersDetails.put("avatar", other.optString("intial_avatar"));
                                                        rankersDetails.put("proUser", other.optBoolean("isPro") ? "true" : "false");
                                                        rankersDetails.put("isGold", other.optBoolean("isGold") ? "true" : "false");
                                                        getNormalRanks().add(rankersDetails);
                                                    }
                                                }

                                                if(!isAdded()) return;
                                                // cityRankLayout is null until fillRankFragment has
                                                // run for that fragment, or when its layout has no
                                                // such id. Binding is skipped for such a fragment
                                                // instead of failing.
                                                if (UserProfile.getB2bRankFragment((UserProfile) RankFragment.this.getActivity()).cityRankLayout != null) {
                                                    UserProfile.bindRankList((UserProfile) RankFragment.this.getActivity(), UserProfile.getB2bRankFragment((UserProfile) RankFragment.this.getActivity()).cityRankLayout, getNormalRanks());
                                                }
                                                if (UserProfile.getNormalRankFragment((UserProfile) RankFragment.this.getActivity()).cityRankLayout != null) {
                                                    UserProfile.bindRankList((UserProfile) RankFragment.this.getActivity(), UserProfile.getNormalRankFragment((UserProfile) RankFragment.this.getActivity()).cityRankLayout, getCityRanks());
                                                }
                                                if (UserProfile.getCityRankFragment((UserProfile) RankFragment.this.getActivity()).cityRankLayout != null) {
                                                    UserProfile.bindRankList((UserProfile) RankFragment.this.getActivity(), UserProfile.getCityRankFragment((UserProfile) RankFragment.this.getActivity()).cityRankLayout, getB2bRanks());

                                                }
                                                if (UserProfile.getOrganizationRankFragment((UserProfile) RankFragment.this.getActivity()).cityRankLayout != null) {
                                                    UserProfile.bindRankList((UserProfile) RankFragment.this.getActivity(), UserProfile.getOrganizationRankFragment((UserProfile) RankFragment.this.getActivity()).cityRankLayout, getOrganizationRanks());
                                                }
                                                if (UserProfile.getSchoolRankFragment((UserProfile) RankFragment.this.getActivity()).cityRankLayout != null) {
                                                    UserProfile.bindRankList((UserProfile) RankFragment.this.getActivity(), UserProfile.getSchoolRankFragment((UserProfile) RankFragment.this.getActivity()).cityRankLayout, getSchoolRanks());
                                                }

                                                if (UserProfile.getSchoolAmongRankFragment((UserProfile) RankFragment.this.getActivity()).cityRankLayout != null) {
                                                    UserProfile.bindRankList((UserProfile) RankFragment.this.getActivity(), UserProfile.getSchoolAmongRankFragment((UserProfile) RankFragment.this.getActivity()).cityRankLayout, getSchoolAmongRanks());
                                                }
                                            } catch (JSONException e) {
                                                if (CAUtility.isDebugModeOn)
                                                    CAUtility.printStackTrace(e);

                                            } catch (Exception e) {
                                                if (CAUtility.isDebugModeOn)
                                                    CAUtility.printStackTrace(e);

                                            }
                                        } catch (Exception e) {
                                            if (CAUtility.isDebugModeOn)
                                                CAUtility.printStackTrace(e);


                                        }

                                    }

                                });

                            }
                        }).start();
                    } else {

                        // Without a connection only a toast is shown, and the button keeps its
                        // label and stays enabled.
                        CAUtility.showToast(getString(R.string.network_error_1));
                    }


                }
            });


        }

    }

}
