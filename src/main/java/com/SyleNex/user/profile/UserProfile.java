package com.SyleNex.user.profile;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.SlidingTabLayoutBlue;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.location.LocationService;
import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONArray;

/**
 * Profile screen activity. Mutable state lives in public fields, and rank lists are static, so
 * every instance shares one set of lists and whichever instance sets one last wins.
 */
public class UserProfile extends CAFragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Location callbacks for this profile. Each fix is passed on to updateLocation, and a disabled
     * provider ends all updates from the shared manager.
     */
    public class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // A null fix is ignored, so no update is sent.
            if (location != null) {
                // Coordinates are read here, on the callback, so the runnable works with these
                // values rather than the Location object.
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Hands updateLocation to runInBackground instead of running it inside the
                // location callback.
                UserProfile.this.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        UserProfile.callUpdateLocation(UserProfile.this, latitude, longitude);
                    }
                });
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            //If both the providers are disabled.
            try {
                // The manager is static and the listener is a field, and either may not be set
                // yet, so both are checked before removing.
                if (UserProfile.getLocationManager() != null && UserProfile.getLocationListener(UserProfile.this) != null) {
                    // Fires for whichever provider is disabled. After this no further fixes arrive
                    // until updates are requested again.
                    UserProfile.getLocationManager().removeUpdates(UserProfile.getLocationListener(UserProfile.this));
                }
            } catch (Exception e) {
                //NO ACTION
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Refreshes the whole profile on any broadcast it gets. The intent and its action are not
     * looked at.
     */
    public class ProfileBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserProfile.callRefreshProfile(UserProfile.this);
        }
    }

    /**
     * Request codes 19880 to 19883 are distinct so a permission result can be told apart. Image
     * pick uses 19880 and location uses 19882.
     */
    public static final String EXTRA_GO_TO_HOME = "GO_TO_HOME";
    public static final int REQUEST_CODE_ASK_FINE_LOCATION_PERMISSIONS = 19883;
    public static final int REQUEST_CODE_ASK_GET_ACCOUNTS_PERMISSIONS = 19881;
    public static final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 19882;
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 19880;
    public static boolean defaultFlag = true;
    /**
     * Static and shared by all instances. It stays null until assigned, so readers must check it
     * first.
     */
    public static LocationManager locationManager;
    /**
     * Rank lists are static and shared, and each starts empty. Their setters replace the list
     * reference, so anyone holding the old list keeps seeing old data.
     */
    public static List<HashMap<String, String>> globalRankList = new ArrayList<>();
    public static List<HashMap<String, String>> b2bRankersList = new ArrayList<>();
    public static List<HashMap<String, String>> cityRankList = new ArrayList<>();
    public static List<HashMap<String, String>> b2bRankList = new ArrayList<>();
    public static List<HashMap<String, String>> followingRankList = new ArrayList<>();
    public static List<HashMap<String, String>> b2bRankCache = new ArrayList<>();
    /**
     * Static flag, so it is shared by every instance.
     */
    public static boolean isLocationUpdating = false;
    public TextView readingProgressText;
    public FirebaseAnalytics firebaseAnalytics;
    public ProgressBar readingProgressBar;
    public LocationUpdateListener locationListener;
    public TextView listeningProgressText;
    public String cachedLocation;
    public ProgressBar listeningProgressBar;
    public String cachedDate;
    public TextView gamesProgressText;
    public String cachedPhone;
    public ImageView editButton;
    public String cachedEmail;
    public ImageView cameraIcon;
    public String cachedName;
    public RelativeLayout backButton;
    public LinearLayout afterCoinsDivider;
    public LinearLayout b2bContainer;
    public LinearLayout afterProgressDivider;
    public LinearLayout normalRankLayout;
    public LinearLayout errorScrollChild;
    public LinearLayout b2bRankLayout;
    public LinearLayout schoolRank;
    public TextView headerText;
    public LinearLayout errorLayout1;
    public RelativeLayout editLayout;
    public DatabaseInterface database;
    public CallbackManager facebookCallbackManager;
    public GoogleApiClient googleApiClient;
    public LinearLayout faceBookLayout;
    public Timer refreshTimer;
    public LinearLayout googleLoginButton;
    public Thread imageThread;
    public SignInButton googleSignInButton;
    public boolean isUserImageUploading;
    public TextView googleLoginLabel;
    public ImageView nameEditIcon;
    public TextView googleLoginText;
    public RelativeLayout avatarLayout;
    public boolean googleLoginInProgress;
    public TextView completionProgressText;
    public boolean connecting;
    public ImageView journeyIcon;
    public ConnectionResult connectionResult;
    public ScrollView profileScroll;
    public boolean imageChanged;
    public ImageView completionProgressHelp;
    public TextView ageLabel;
    public Bitmap avatarBitmap;
    public TextView loginStatusText;
    public Bitmap coverBitmap;
    public Bitmap profileBitmap;
    public SlidingTabLayoutBlue tabLayout;
    public ProfileBroadcastReceiver connectivityReceiver;
    public ViewPager viewPager;
    public CityDataSyncReceiver cityReceiver;
    public RankPagerAdapter pagerAdapter;
    public String helloCode;
    public UserImageLoader imageLoader;
    public ServerCallTask serverCallTask;
    public Typeface regularTypeface;
    public HomeWorkSyncReceiver homeWorkReceiver;
    public Typeface boldTypeface;
    public RelativeLayout contentLayout;
    public RelativeLayout nameLayout;
    public LinearLayout errorLayout;
    public TextView nameText;
    public LinearLayout schoolAmongContainer;
    public EditText editName;
    public TextView schoolRankValue;
    public TextView statusText;
    public TextView schoolRankTitle;
    public CACircularImageView avatarView;
    public boolean isRankingVisible;
    public TextView helloCodeText;
    public String[] nameParts;
    public TextView coinsWon;
    public TextView coinsSpent;
    public String currentRankUrl;
    public TextView coinsExtra;
    public int selectedTab;
    public LinearLayout coinsLayout;
    public RankLoadTask rankTask;
    public TextView wordsProgressText;
    public JSONArray rankDetailsArray;
    public ProgressBar wordsProgressBar;
    public LinearLayout friendDialogLayout;
    public int orgId = 0;
    public float density = 0.0F;
    public float touchStartY = 0.0F;
    public float touchThreshold = 80.0F;
    /**
     * -999 means no Play Services error code has been recorded yet.
     */
    public int playServicesErrorCode = -999;
    public boolean showPlayServicesError = false;
    /**
     * Worked out once, from the device's default time zone when the activity is built. A later
     * zone change does not update it.
     */
    public String userCountry = CAUtility.getCountry(TimeZone.getDefault());
    /**
     * Fragments are built eagerly for each activity instance. The static setters below can swap
     * them out.
     */
    public NormalRankFragment normalRankFragment = new NormalRankFragment();
    public CityRankFragment cityRankFragment = new CityRankFragment();
    public B2BRankFragment b2bRankFragment = new B2BRankFragment();
    public FriendRankFragment friendRankFragment = new FriendRankFragment();
    public OrganizationRankFragment organizationRankFragment = new OrganizationRankFragment();
    public SchoolRankFragment schoolRankFragment = new SchoolRankFragment();
    public SchoolAmongRankFragment schoolAmongRankFragment = new SchoolAmongRankFragment();
    public int currentPage = 0;
    public boolean isGooglePlusLoggedIn = false;
    public boolean isFacebookLoggedIn = false;
    public boolean isUserInfoImageSync = false;
    /**
     * Runs when the circular avatar reports a new image. It hides the placeholder avatar layout (8
     * is View.GONE) before anything else.
     */
    public CACircularImageView.OnImageChangeListiner imageChangeListener = new CACircularImageView.OnImageChangeListiner() {
        @Override
        public void imageChangedinView() {
            UserProfile.getAvatarLayout(UserProfile.this).setVisibility(8);
            // Re-upload the Facebook picture if it has not been uploaded yet
            if (!Preferences.get(UserProfile.this, "IS_USER_IMAGE_UPLOADED", true)
                    && CAUtility.isConnectedToInternet(UserProfile.this.getApplicationContext())
                    && "facebook".equals(Preferences.get(UserProfile.this, "USER_IMAGE_SAVE_PATH", "-1"))) {
                // Download and upload run on a new thread, apart from the callback's thread.
                // Nothing here waits for it or keeps a reference to it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The query asks for a 320x320 picture. If FACEBOOK_PICTURE_LINK is unset,
                        // the URL is just this query string.
                        String url = Preferences.get(UserProfile.this, "FACEBOOK_PICTURE_LINK", "")
                                + "?type=large&redirect=true&width=320&height=320";
                        String path = UserProfile.this.getFilesDir() + "/Facebook Picture/images/profile_picture.png";
                        File file = new File(path);
                        // Removes any earlier copy at this path before fetching again.
                        if (file.exists()) {
                            file.delete();
                        }
                        Bitmap bitmap = CAUtility.getBitmap(url, path);
                        CAUtility.uploadFacebookBitmap(UserProfile.this.getApplicationContext(), bitmap, path);
                    }
                }).start();
            }
        }
    };

    /**
     * Static accessors take the activity as an argument so other classes can reach its fields and
     * methods. Setters return the value they were given.
     */
    public static TextView getGoogleLoginText(UserProfile profile) {
        return profile.googleLoginText;
    }

    public static List getCityRankList() {
        return cityRankList;
    }

    public static LinearLayout getGoogleLoginButton(UserProfile profile) {
        return profile.googleLoginButton;
    }

    /**
     * Replaces the shared list. The argument is stored as is, with no copy made.
     */
    public static List setCityRankList(List list) {
        cityRankList = list;
        return list;
    }

    public static void callHandleFacebookLoginResult(UserProfile profile, LoginResult result) {
        profile.handleFacebookLoginResult(result);
    }

    public static List getB2bRankList() {
        return b2bRankList;
    }

    public static void callGoogleSignOut(UserProfile profile) {
        profile.googleSignOut();
    }

    public static List setB2bRankList(List list) {
        b2bRankList = list;
        return list;
    }

    public static LinearLayout getFaceBookLayout(UserProfile profile) {
        return profile.faceBookLayout;
    }

    public static List getFollowingRankList() {
        return followingRankList;
    }

    public static void callOnFacebookLoginClicked(UserProfile profile) {
        profile.onFacebookLoginClicked();
    }

    public static List setFollowingRankList(List list) {
        followingRankList = list;
        return list;
    }

    public static void callGoogleSignIn(UserProfile profile) {
        profile.googleSignIn();
    }

    public static List getB2bRankCache() {
        return b2bRankCache;
    }

    public static TextView getLoginStatusText(UserProfile profile) {
        return profile.loginStatusText;
    }

    public static List setB2bRankCache(List list) {
        b2bRankCache = list;
        return list;
    }

    public static NormalRankFragment getNormalRankFragment(UserProfile profile) {
        return profile.normalRankFragment;
    }

    public static B2BRankFragment getB2bRankFragment(UserProfile profile) {
        return profile.b2bRankFragment;
    }

    public static NormalRankFragment setNormalRankFragment(UserProfile profile, NormalRankFragment fragment) {
        profile.normalRankFragment = fragment;
        return fragment;
    }

    public static B2BRankFragment setB2bRankFragment(UserProfile profile, B2BRankFragment fragment) {
        profile.b2bRankFragment = fragment;
        return fragment;
    }

    public static CityRankFragment getCityRankFragment(UserProfile profile) {
        return profile.cityRankFragment;
    }

    public static void callPopulateRankList(UserProfile profile, LinearLayout layout, List list) {
        profile.populateRankList(layout, list);
    }

    public static CityRankFragment setCityRankFragment(UserProfile profile, CityRankFragment fragment) {
        profile.cityRankFragment = fragment;
        return fragment;
    }

    public static String getHelloCode(UserProfile profile) {
        return profile.helloCode;
    }

    /**
     * Passes every argument on in the same order.
     */
    public static void callSetRankViews(UserProfile profile, TextView view, TextView view1, TextView view2, int rank, int count, String title,
            boolean highlight, TextView view3) {
        profile.setRankViews(view, view1, view2, rank, count, title, highlight, view3);
    }

    public static TextView getCompletionProgressText(UserProfile profile) {
        return profile.completionProgressText;
    }

    public static OrganizationRankFragment getOrganizationRankFragment(UserProfile profile) {
        return profile.organizationRankFragment;
    }

    public static boolean getGooglePlusLoggedIn(UserProfile profile) {
        return profile.isGooglePlusLoggedIn;
    }

    public static OrganizationRankFragment setOrganizationRankFragment(UserProfile profile, OrganizationRankFragment fragment) {
        profile.organizationRankFragment = fragment;
        return fragment;
    }

    public static Boolean callSaveBitmap(UserProfile profile, Bitmap bitmap, String path) {
        return profile.saveBitmap(bitmap, path);
    }

    public static SchoolRankFragment getSchoolRankFragment(UserProfile profile) {
        return profile.schoolRankFragment;
    }

    public static void callSendServerRequest(UserProfile profile, String first, String second, ArrayList list) {
        profile.sendServerRequest(first, second, list);
    }

    public static SchoolRankFragment setSchoolRankFragment(UserProfile profile, SchoolRankFragment fragment) {
        profile.schoolRankFragment = fragment;
        return fragment;
    }

    public static int getCurrentPage(UserProfile profile) {
        return profile.currentPage;
    }

    public static void callStartLocationService(UserProfile profile) {
        profile.startLocationService();
    }

    public static boolean callIsValidInput(UserProfile profile, String input) {
        return profile.isValidInput(input);
    }

    public static SchoolAmongRankFragment getSchoolAmongRankFragment(UserProfile profile) {
        return profile.schoolAmongRankFragment;
    }

    public static FriendRankFragment getFriendRankFragment(UserProfile profile) {
        return profile.friendRankFragment;
    }

    public static SchoolAmongRankFragment setSchoolAmongRankFragment(UserProfile profile, SchoolAmongRankFragment fragment) {
        profile.schoolAmongRankFragment = fragment;
        return fragment;
    }

    public static FriendRankFragment setFriendRankFragment(UserProfile profile, FriendRankFragment fragment) {
        profile.friendRankFragment = fragment;
        return fragment;
    }

    public static void callShowSchoolRanks(UserProfile profile) {
        profile.showSchoolRanks();
    }

    public static boolean getUserInfoImageSync(UserProfile profile) {
        return profile.isUserInfoImageSync;
    }

    public static void callHideSchoolRanks(UserProfile profile) {
        profile.hideSchoolRanks();
    }

    public static boolean getFacebookLoggedIn(UserProfile profile) {
        return profile.isFacebookLoggedIn;
    }

    public static LinearLayout getNormalRankLayout(UserProfile profile) {
        return profile.normalRankLayout;
    }

    public static String[] getNameParts(UserProfile profile) {
        return profile.nameParts;
    }

    public static LinearLayout getB2bRankLayout(UserProfile profile) {
        return profile.b2bRankLayout;
    }

    public static int setSelectedTab(UserProfile profile, int tab) {
        profile.selectedTab = tab;
        return tab;
    }

    public static RelativeLayout getBackButton(UserProfile profile) {
        return profile.backButton;
    }

    public static ImageView getJourneyIcon(UserProfile profile) {
        return profile.journeyIcon;
    }

    public static LinearLayout getSchoolAmongContainer(UserProfile profile) {
        return profile.schoolAmongContainer;
    }

    public static Typeface getRegularTypeface(UserProfile profile) {
        return profile.regularTypeface;
    }

    public static RelativeLayout getAvatarLayout(UserProfile profile) {
        return profile.avatarLayout;
    }

    public static ScrollView getProfileScroll(UserProfile profile) {
        return profile.profileScroll;
    }

    public static void callSetupTabs(UserProfile profile) {
        profile.setupTabs();
    }

    public static ImageView getCompletionProgressHelp(UserProfile profile) {
        return profile.completionProgressHelp;
    }

    public static boolean setImageChanged(UserProfile profile, boolean changed) {
        profile.imageChanged = changed;
        return changed;
    }

    public static void callCheckLocationPermission(UserProfile profile) {
        profile.checkLocationPermission();
    }

    public static TextView getCoinsWon(UserProfile profile) {
        return profile.coinsWon;
    }

    public static Bitmap getCoverBitmap(UserProfile profile) {
        return profile.coverBitmap;
    }

    public static boolean getLocationUpdating() {
        return isLocationUpdating;
    }

    public static void callShowRanks(UserProfile profile) {
        profile.showRanks();
    }

    public static Bitmap setCoverBitmap(UserProfile profile, Bitmap bitmap) {
        profile.coverBitmap = bitmap;
        return bitmap;
    }

    public static void callShowLocationDialog(UserProfile profile) {
        profile.showLocationDialog();
    }

    public static void callHideRanks(UserProfile profile) {
        profile.hideRanks();
    }

    public static CACircularImageView getAvatarView(UserProfile profile) {
        return profile.avatarView;
    }

    public static JSONArray getRankDetailsArray(UserProfile profile) {
        return profile.rankDetailsArray;
    }

    public static SlidingTabLayoutBlue getTabLayout(UserProfile profile) {
        return profile.tabLayout;
    }

    public static float getDensity(UserProfile profile) {
        return profile.density;
    }

    public static JSONArray setRankDetailsArray(UserProfile profile, JSONArray array) {
        profile.rankDetailsArray = array;
        return array;
    }

    public static void callLoadRanks(UserProfile profile) {
        profile.loadRanks();
    }

    public static void callHandleResponse(UserProfile profile, String response) {
        profile.handleResponse(response);
    }

    public static void callUpdateLocation(UserProfile profile, double latitude, double longitude) {
        profile.updateLocation(latitude, longitude);
    }

    public static TextView getCoinsSpent(UserProfile profile) {
        return profile.coinsSpent;
    }

    public static void callRefreshProfileImage(UserProfile profile) {
        profile.refreshProfileImage();
    }

    public static LocationManager getLocationManager() {
        return locationManager;
    }

    public static TextView getCoinsExtra(UserProfile profile) {
        return profile.coinsExtra;
    }

    public static UserImageLoader getImageLoader(UserProfile profile) {
        return profile.imageLoader;
    }

    public static LocationUpdateListener getLocationListener(UserProfile profile) {
        return profile.locationListener;
    }

    public static ProgressBar getWordsProgressBar(UserProfile profile) {
        return profile.wordsProgressBar;
    }

    public static UserImageLoader setImageLoader(UserProfile profile, UserImageLoader loader) {
        profile.imageLoader = loader;
        return loader;
    }

    public static TextView getHelloCodeText(UserProfile profile) {
        return profile.helloCodeText;
    }

    public static TextView getReadingProgressText(UserProfile profile) {
        return profile.readingProgressText;
    }

    public static Bitmap getProfileBitmap(UserProfile profile) {
        return profile.profileBitmap;
    }

    public static String getCachedLocation(UserProfile profile) {
        return profile.cachedLocation;
    }

    public static ProgressBar getReadingProgressBar(UserProfile profile) {
        return profile.readingProgressBar;
    }

    public static Thread getImageThread(UserProfile profile) {
        return profile.imageThread;
    }

    public static String getCachedDate(UserProfile profile) {
        return profile.cachedDate;
    }

    public static TextView getListeningProgressText(UserProfile profile) {
        return profile.listeningProgressText;
    }

    public static Thread setImageThread(UserProfile profile, Thread thread) {
        profile.imageThread = thread;
        return thread;
    }

    public static String getCachedPhone(UserProfile profile) {
        return profile.cachedPhone;
    }

    public static ProgressBar getListeningProgressBar(UserProfile profile) {
        return profile.listeningProgressBar;
    }

    public static Timer getRefreshTimer(UserProfile profile) {
        return profile.refreshTimer;
    }

    public static String getCachedEmail(UserProfile profile) {
        return profile.cachedEmail;
    }

    public static TextView getGamesProgressText(UserProfile profile) {
        return profile.gamesProgressText;
    }

    public static Timer setRefreshTimer(UserProfile profile, Timer timer) {
        profile.refreshTimer = timer;
        return timer;
    }

    public static String getCachedName(UserProfile profile) {
        return profile.cachedName;
    }

    public static EditText getEditName(UserProfile profile) {
        return profile.editName;
    }

    public static boolean getUserImageUploading(UserProfile profile) {
        return profile.isUserImageUploading;
    }

    /**
     * Any exception from updateUserDetails reaches the caller unchanged.
     */
    public static void callUpdateUserDetails(UserProfile profile, String first, String second, String third, String fourth, String fifth, String sixth)
            throws Exception {
        profile.updateUserDetails(first, second, third, fourth, fifth, sixth);
    }

    public static void callSaveUserName(UserProfile profile) {
        profile.saveUserName();
    }

    public static boolean setUserImageUploading(UserProfile profile, boolean uploading) {
        profile.isUserImageUploading = uploading;
        return uploading;
    }

    public static RankLoadTask getRankTask(UserProfile profile) {
        return profile.rankTask;
    }

    public static void callSetStatusMessage(UserProfile profile, String message) {
        profile.setStatusMessage(message);
    }

    public static void callRefreshCoins(UserProfile profile) {
        profile.refreshCoins();
    }

    public static RankLoadTask setRankTask(UserProfile profile, RankLoadTask task) {
        profile.rankTask = task;
        return task;
    }

    public static TextView getWordsProgressText(UserProfile profile) {
        return profile.wordsProgressText;
    }

    public static void callRefreshProfile(UserProfile profile) {
        profile.refreshProfile();
    }

    public static void callLoadUserImage(UserProfile profile) {
        profile.loadUserImage();
    }

    public static void callStartEditingName(UserProfile profile) {
        profile.startEditingName();
    }

    public static String getCurrentRankUrl(UserProfile profile) {
        return profile.currentRankUrl;
    }

    public static void callUpdateLoginViews(UserProfile profile) {
        profile.updateLoginViews();
    }

    public static boolean getDefaultFlag() {
        return defaultFlag;
    }

    public static void callComputeRanks(UserProfile profile) {
        profile.computeRanks();
    }

    public static void callLoadProfileData(UserProfile profile) {
        profile.loadProfileData();
    }

    public static boolean setDefaultFlag(boolean flag) {
        defaultFlag = flag;
        return flag;
    }

    public static String setCurrentRankUrl(UserProfile profile, String url) {
        profile.currentRankUrl = url;
        return url;
    }

    public static TextView getNameText(UserProfile profile) {
        return profile.nameText;
    }

    public static List getGlobalRankList() {
        return globalRankList;
    }

    public static void callCheckGooglePlayServices(UserProfile profile) {
        profile.checkGooglePlayServices();
    }

    public static List setGlobalRankList(List list) {
        globalRankList = list;
        return list;
    }

    public static boolean getShowPlayServicesError(UserProfile profile) {
        return profile.showPlayServicesError;
    }

    public static List getB2bRankersList() {
        return b2bRankersList;
    }

    public static int getPlayServicesErrorCode(UserProfile profile) {
        return profile.playServicesErrorCode;
    }

    public static List setB2bRankersList(List list) {
        b2bRankersList = list;
        return list;
    }

    /**
     * Asks for coarse location if it is not granted, and otherwise starts updates. Below API 23 it
     * does nothing, not even start updates.
     */
    public final void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            // 0 is PackageManager.PERMISSION_GRANTED, so any other value means not granted.
            if (checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0) {
                // While isRankingVisible is true, no new permission request is made, so repeated
                // calls do not stack dialogs. This flag is shared with requestimagePick.
                if (isRankingVisible) {
                    return;
                }
                // Set before the request, so a second call made while the dialog is showing
                // returns at the check above.
                isRankingVisible = true;
                requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
            } else {
                requestLocationUpdates();
            }
        }
    }

    /**
     * Picks an image from external storage, asking for read permission first. Below API 23 no
     * picker is opened.
     */
    @TargetApi(16)
    public final void requestimagePick() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0) {
                // Same guard as checkLocationPermission. A pending request of either kind blocks
                // the other.
                if (isRankingVisible) {
                    return;
                }
                isRankingVisible = true;
                requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                // Opens the system picker on external images.
                Intent photoPickerIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    // Request code 2 marks this pick in the activity result.
                    startActivityForResult(photoPickerIntent, 2);
                } catch (ActivityNotFoundException e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Normal ranks are computed before B2B ranks, each call in turn on the caller's thread.
     */
    public final void computeRanks() {
        computeNormalRanks();
        computeB2BRanks();
    }

    /**
     * Swaps the name label for the editor and puts the cursor at the end of any existing name (8
     * is View.GONE, 0 is View.VISIBLE).
     */
    public final void startEditingName() {
        nameText.setVisibility(8);
        editName.setVisibility(0);
        // The placeholder "Enter Name" is not copied, so in that case the editor starts empty.
        if (!"Enter Name".equals(nameText.getText().toString())) {
            editName.setText(nameText.getText().toString());
        }
        // Place the status text below the name editor
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
        // Rule 3 is RelativeLayout.BELOW. It is added to the existing params, so the other rules
        // on the status text stay.
        layoutParams.addRule(3, com.helloenglish.ielts.R.id.edit_name);
        statusText.setLayoutParams(layoutParams);
        nameEditIcon.setVisibility(8);
        // Focus must be on the editor before the keyboard is toggled, so input goes to this field.
        editName.requestFocus();
        ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 0);
        EditText editText = editName;
        // Sets the cursor after the last character. For an empty field that is position 0.
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Starts the location job only while the LOCATION_UPDATED preference is false. It defaults to
     * false, so the first call always starts it.
     */
    public final void startLocationService() {
        if (Preferences.get(getBaseContext(), "LOCATION_UPDATED", false)) {
            return;
        }
        // The intent carries no extras, so the service gets no arguments from here.
        LocationService.enqueueWork(this, new Intent());
    }
}
