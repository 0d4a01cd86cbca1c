package com.SyleNex.user.profile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.SyleNex.common.views.SlidingTabStripBlue;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.location.LocationGlobalReceiver;
import com.SyleNex.login.LoginSignupUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.avatar.ChooseCustomAvatar;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.user.score.UserCoinsHistoryActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.helloenglish.ielts.R;
import java.io.FileOutputStream;
import java.util.Arrays;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import androidx.core.content.ContextCompat;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.settings.defaults.Defaults;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.app.ActivityOptions;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import com.SyleNex.friends.AddFriendActivity;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import android.app.AlertDialog;
import android.util.TypedValue;
import androidx.annotation.NonNull;
import com.SyleNex.landingpage.HomeworkUtility;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.MenuItem;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import com.SyleNex.cropper.CropImage;
import com.SyleNex.cropper.CropImageView;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.google.android.gms.auth.api.Auth;
import android.util.DisplayMetrics;
import android.view.Display;
import com.SyleNex.database.entity.UserKeysDB;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import com.SyleNex.database.entity.Lesson;
import java.util.concurrent.TimeUnit;
import android.view.ViewGroup;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.popups.PopupAddorganization;
import android.widget.Button;
import com.SyleNex.common.CAApplication;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.friends.FBFriendsList;
import com.SyleNex.friends.FriendListDownloadService;
import com.SyleNex.friends.FriendsFollowActivity;
import android.view.Gravity;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Profile screen activity. Mutable state lives in public fields, and rank lists are static, so
 * every instance shares one set of lists and whichever instance sets one last wins.
 *
 * An activity class for the user to update the profile.
 *
 * User profile screen that shows the ranks of the user among various groups.
 *
 * Profile screen that owns the rank fragments and fills the badge strip and rank texts from stored
 * preferences.
 *
 * Profile screen. The rank lists and load flags are static, so every instance in the process
 * shares them and they outlive a single activity.
 *
 * Profile screen that holds the rank tabs and their leaderboard lists. It also receives Google API
 * client connection callbacks.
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
                        updateLocation(latitude, longitude);
                    }
                });
            }
        }

        /**
         * When the provider is disabled, updates are removed for this listener.
         */
        @Override
        public void onProviderDisabled(String provider) {
            //If both the providers are disabled.
            // Any exception while unregistering is swallowed, so it never escapes the location
            // callback.
            try {
                // The manager is static and the listener is a field, and either may not be set
                // yet, so both are checked before removing.
				// When the provider is disabled, the listener is removed. Any exception is ignored
				// so the callback never throws.
                // Both the manager and the listener must be non-null before removeUpdates is
                // called.
				// Any exception from removing updates is swallowed, so a disabled provider never
				// crashes the screen.
                // Once a provider is disabled, updates stop. Any failure while removing them is
                // ignored.
                if (UserProfile.getLocationManager() != null && locationListener != null) {
                    // Fires for whichever provider is disabled. After this no further fixes arrive
                    // until updates are requested again.
                    UserProfile.getLocationManager().removeUpdates(locationListener);
                }
            } catch (Exception e) {
                //NO ACTION
                // Ignored.
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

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
            nameParts[1] = orgName + " RANK";

            LinearLayout mTabStrip = (SlidingTabStripBlue) tabLayout.getChildAt(0);
            // Every tab label is rewritten from the title array, so the strip must never have more
            // children than the array has entries.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                TextView indicatorTextView = (TextView) mTabStrip.getChildAt(i);
                indicatorTextView.setText(nameParts[i]);
            }

            try {
                // callOnClick exists only from API 15, so older devices fall back to performClick.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    //Calling refresh button for organization rank
                    organizationRankFragment.refreshButton.callOnClick();
                } else {
                    organizationRankFragment.refreshButton.performClick();
                }

            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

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
    /**
     * These static fields are shared by every instance of this activity and persist as long as the
     * process does, not just for one screen.
     *
     * These lists are static, so they are shared by every instance of this activity and outlive
     * any single one.
     */
    public static boolean defaultFlag = true;
    /**
     * Static and shared by all instances. It stays null until assigned, so readers must check it
     * first.
     *
     * Location variables
     *
     *
	 * This field is static, so it is shared by all instances. Each onCreate reassigns it.
     */
    public static LocationManager locationManager;
    /**
     * Rank lists are static and shared, and each starts empty. Their setters replace the list
     * reference, so anyone holding the old list keeps seeing old data.
     *
     * Static lists are shared by all instances of this activity and outlive a single instance.
     *
     * These lists are static, so they are shared by every instance of this screen and survive its
     * recreation.
     *
	 * These lists are static, so every UserProfile instance shares them and they last as long as
	 * the process.
     *
     * Rank variables
     *
     *
     * These lists are static, so every instance of this activity shares them and their contents
     * outlive any single instance.
     */
    public static List<HashMap<String, String>> globalRankList = new ArrayList<>();
    public static List<HashMap<String, String>> b2bRankersList = new ArrayList<>();
    /**
     * These lists are static, so they are shared by every UserProfile instance and outlive the
     * activity that filled them.
     */
    public static List<HashMap<String, String>> cityRankList = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> b2bRankList = new ArrayList<>();
    /**
     * Static, so one list is shared by every instance of this screen.
     */
    public static List<HashMap<String, String>> followingRankList = new ArrayList<HashMap<String, java.lang.String>>();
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
    public volatile boolean isRefreshing;
    public LinearLayout googleLoginButton;
    public Thread imageThread;
    public SignInButton googleSignInButton;
    public boolean isUserImageUploading;
    public TextView googleLoginLabel;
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
    public Bitmap coverBitmap;
    public Bitmap profileBitmap;
    public SlidingTabLayoutBlue tabLayout;
    public ProfileBroadcastReceiver connectivityReceiver;
    public ViewPager viewPager;
    public CityDataSyncReceiver cityReceiver;
    public RankPagerAdapter pagerAdapter;
    public String helloCode;
    public UserImageLoader imageLoader;
    public Typeface regularTypeface;
    public HomeWorkSyncReceiver homeWorkReceiver;
    public Typeface boldTypeface;
    public RelativeLayout contentLayout;
    public RelativeLayout nameLayout;
    public LinearLayout errorLayout;
    public TextView nameText;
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
    /**
     * Pixels per dp. It stays 0 until assigned, and while it is 0, fitTextSize, the dialog padding
     * and the avatar request size all collapse to zero.
     *
     * density turns dp sizes into pixels, for example 50 * 2.0 = 100 pixels. Until it is set,
     * every size derived from it comes out as 0.
     */
    public float        density                    = 0;
    /**
     * fitTextSize uses this value as the available width in dp, minus 32 dp of margin.
     */
    public float        touchStartY                = 0;
    public float touchThreshold = 80.0F;
    /**
     * This initial value stays until a connection failure without a resolution records a real
     * error code.
     *
     * -999 means no Play Services error code has been recorded yet.
     *
     * -999 marks that no Play Services error code has been recorded yet.
     */
    public int playServicesErrorCode = -999;
    public boolean showPlayServicesError = false;
    /**
     * Read once from the default time zone when the screen is created; it picks Lakh/Crore or
     * Thousand/Million wording for user totals.
     *
     * Worked out once, from the device's default time zone when the activity is built. A later
     * zone change does not update it.
     *
     * Derived once, when the activity object is constructed, from the device's default time zone.
     *
     * The country is derived once, from the device time zone when the activity is constructed.
     */
    public String                           userCountry                    = CAUtility.getCountry(TimeZone.getDefault());
    /**
     * Fragments are built eagerly for each activity instance. The static setters below can swap
     * them out.
     *
     * Each rank fragment is created once per activity instance.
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
            avatarLayout.setVisibility(View.GONE);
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
    public static List getCityRankList() {
        return cityRankList;
    }

    /**
     * Replaces the shared list. The argument is stored as is, with no copy made.
     */
    public static List setCityRankList(List list) {
        cityRankList = list;
        return list;
    }

    public static List getB2bRankList() {
        return b2bRankList;
    }

    public static void callGoogleSignOut(UserProfile profile) {
        Auth.GoogleSignInApi.signOut(profile.googleApiClient);
    }

    public static List setB2bRankList(List list) {
        b2bRankList = list;
        return list;
    }

    public static List getFollowingRankList() {
        return followingRankList;
    }

    public static void callOnFacebookLoginClicked(UserProfile profile) {
        profile.faceBookLayout.performClick();
    }

    public static List setFollowingRankList(List list) {
        followingRankList = list;
        return list;
    }

    public static List getB2bRankCache() {
        return b2bRankCache;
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

    public static CityRankFragment getCityRankFragment(UserProfile profile) {
        return profile.cityRankFragment;
    }

    public static void bindRankList(UserProfile profile, LinearLayout layout, List list) {
        profile.setTopRankersLayout(layout, list);
    }

    /**
     * Passes every argument on in the same order.
     */
    public static void updateRankViews(UserProfile profile, TextView view, TextView view1, TextView view2, int rank, int count, String title,
            boolean highlight, TextView view3) {
        profile.setRankLayout(view, view1, view2, rank, count, title, highlight, view3);
    }

    public static OrganizationRankFragment getOrganizationRankFragment(UserProfile profile) {
        return profile.organizationRankFragment;
    }

    public static SchoolRankFragment getSchoolRankFragment(UserProfile profile) {
        return profile.schoolRankFragment;
    }

    public static void callStartLocationService(UserProfile profile) {
        profile.startLocationService();
    }

    public static boolean callIsValidInput(UserProfile profile, String input) {
        return CAUtility.isValidString(input);
    }

    public static SchoolAmongRankFragment getSchoolAmongRankFragment(UserProfile profile) {
        return profile.schoolAmongRankFragment;
    }

    public static FriendRankFragment getFriendRankFragment(UserProfile profile) {
        return profile.friendRankFragment;
    }

    public static void callShowSchoolRanks(UserProfile profile) {
        profile.schoolRank.setVisibility(View.VISIBLE);
    }

    public static void callHideSchoolRanks(UserProfile profile) {
        profile.schoolRank.setVisibility(View.GONE);
    }

    public static void callCheckLocationPermission(UserProfile profile) {
        profile.checkLocationPermission();
    }

    public static boolean getLocationUpdating() {
        return isLocationUpdating;
    }

    public static void callShowRanks(UserProfile profile) {
        profile.rankContainer.setVisibility(View.VISIBLE);
    }

    public static void callShowLocationDialog(UserProfile profile) {
        profile.showMessageDialog(R.string.perm_location_why_we_need_message);
    }

    public static void callHideRanks(UserProfile profile) {
        profile.rankContainer.setVisibility(View.GONE);
    }

    public static LocationManager getLocationManager() {
        return locationManager;
    }

    public static void callSetStatusMessage(UserProfile profile, String message) {
        profile.statusText.setText(message);
    }

    public static boolean getDefaultFlag() {
        return defaultFlag;
    }

    public static boolean setDefaultFlag(boolean flag) {
        defaultFlag = flag;
        return flag;
    }

    public static List getGlobalRankList() {
        return globalRankList;
    }

    public static void callCheckGooglePlayServices(UserProfile profile) {
        profile.playServicesErrorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(profile);
        profile.showPlayServicesError = profile.playServicesErrorCode != 0;
    }

    public static List setGlobalRankList(List list) {
        globalRankList = list;
        return list;
    }

    public static List getB2bRankersList() {
        return b2bRankersList;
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
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
        nameText.setVisibility(View.GONE);
        editName.setVisibility(View.VISIBLE);
        // The placeholder "Enter Name" is not copied, so in that case the editor starts empty.
        if (!"Enter Name".equals(nameText.getText().toString())) {
            editName.setText(nameText.getText().toString());
        }
        // Place the status text below the name editor
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
        // Rule 3 is RelativeLayout.BELOW. It is added to the existing params, so the other rules
        // on the status text stay.
        layoutParams.addRule(3, com.helloenglish.ielts.R.id.edit_name);
        headerText.setLayoutParams(layoutParams);
        editButton.setVisibility(View.GONE);
        // Focus must be on the editor before the keyboard is toggled, so input goes to this field.
        editName.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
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

	public ProgressBar gamesProgress;

	public String adminArea;

	public String addressText;

	public boolean isResolvingConnection;

	public Bitmap selectedBitmap;

	public RankPagerAdapter rankPagerAdapter;

	public CACircularImageView profileImage;

	public final void updateLocation(double latitude, double longitude) {

		try {
			// Stop further location updates.
			if(locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
		}
		catch (Exception e){
			if(CAUtility.isDebugModeOn){
				CAUtility.printStackTrace(e);
			}
		}

		// A value of -1 in either coordinate means no usable fix. Updates are already stopped at
		// this point, but nothing is stored.
		if (latitude == -1 || longitude == -1)
			return;

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("latitude",latitude);
			jsonObject.put("longitude",longitude);

		} catch (JSONException e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		Preferences.put(getApplicationContext(),"LATITUDE_LANGITUDE_INFORMATION",jsonObject.toString());

		try {

			Geocoder geocoder = new Geocoder(this, Locale.US);
			// If the geocoder returns an empty list, get(0) throws and the outer catch ends the
			// method. The coordinates are already saved by then, but no city, state or profile is
			// written.
			List<Address> addresses = geocoder.getFromLocation(latitude,longitude,1);
			addressText = addresses.toString();
			adminArea = addresses.get(0).getAdminArea();
			cachedName = addresses.get(0).getCountryName();
			cachedEmail = addresses.get(0).getLocality();
			cachedPhone = addresses.get(0).getPostalCode();
			// The country stored here comes from the time zone read at construction, not from the
			// geocoder result.
			Preferences.put(getBaseContext(), "LOCATION_COUNTRY", userCountry);
			// cachedEmail holds the locality here. A literal "null" string counts as missing, the
			// same as null or empty.
			if (cachedEmail != null && !cachedEmail.equals("null") && !cachedEmail.equals("")) {
				Preferences.put(getBaseContext(), "LOCATION_CITY", cachedEmail);
				Preferences.put(getBaseContext(), "LOCATION_CITY_SERVER", cachedEmail);
				// The global and local broadcasts are sent from the UI thread once the city is
				// stored.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(getApplicationContext(), LocationGlobalReceiver.class);
						sendBroadcast(intent);

						Intent intent2 = new Intent("com.SyleNex.CityFragment.DataSync");
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
					}
				});

			}
			if (cachedPhone == null) {
				cachedPhone = "NA";
			}
			if (addressText == null) {
				addressText = "NA";
			}
			if (userCountry == null) {
				userCountry = "NA";
			}
			// Without both a locality and an admin area, LOCATION_STATE is not written and
			// saveProfile is not called. The "NA" defaults above do not count for this check.
			if (cachedEmail == null || adminArea == null) {
				return;
			}
			Preferences.put(getBaseContext(), "LOCATION_STATE", adminArea);
			// saveProfile runs on its own thread. Its exceptions are printed even when debug mode
			// is off.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						UserProfile profile = UserProfile.this;
						profile.saveUserLocation(UserEarning.getUserId(profile.getBaseContext()),
								cachedName, cachedEmail, cachedPhone,
								cachedLocation, cachedDate);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

	public final void handleGoogleSignInResult(GoogleSignInResult result) {
		if (result == null) {
			return;
		}
		if (result.isSuccess()) {
			onGoogleSignInSuccess(result.getSignInAccount());
		}
	}

	/**
	 * Returns false only when the premium user data marks the given section as "Hide".
	 */
	public final boolean isProfileSectionVisible(String sectionKey) {
		JSONObject showStatus = new JSONObject();
		String premiumData = Preferences.get(getApplicationContext(), "PREMIUM_USER_DATA", "");
		// Missing or unparseable premium data falls back to an empty object, which makes every
		// section visible.
		if (premiumData != null && !premiumData.isEmpty()) {
			try {
				JSONObject premiumObject = new JSONObject(premiumData);
				if (premiumObject.has("profileShowStatus")) {
					showStatus = premiumObject.getJSONObject("profileShowStatus");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		boolean has = showStatus.has(sectionKey);
		boolean isVisible = true;
		if (has) {
			try {
				String status = showStatus.getString(sectionKey);
				// The match is case-insensitive. A missing key, empty value or any other value
				// keeps the section visible.
				if (!TextUtils.isEmpty(status) && status.toLowerCase().equalsIgnoreCase("Hide")) {
					isVisible = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isVisible;
	}

	public final void onFacebookLoginSuccess(LoginResult result) {
		Handler handler = new Handler();
		// The request is sent only for a logged-in user with a token. The button stays disabled
		// and dimmed to 0.8 until something re-enables it.
		if (Preferences.get(getApplicationContext(), "USER_LOGGED_IN", false) && result.getAccessToken() != null) {
			((TextView) findViewById(com.helloenglish.ielts.R.id.facebook_ButtonText))
					.setText(getString(com.helloenglish.ielts.R.string.login_connecting));
			faceBookLayout.setEnabled(false);
			faceBookLayout.setAlpha(0.8F);
			GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new FacebookGraphCallback(this, handler));
			Bundle bundle = new Bundle();
			bundle.putString("fields", "id, first_name, last_name, email, gender, timezone, locale");
			request.setParameters(bundle);
			request.executeAsync();
		}
	}

	public final void onGoogleSignInSuccess(GoogleSignInAccount account) {
		Handler handler = new Handler();
		// The result is truncated toward zero, so a density of 2.0 gives 120 and 1.5 gives 90.
		int scaledDensity = (int) (density * 60.0F);
		if (LoginSignupUtility.googlePlusLoginCompleted(this, account, handler, googleApiClient, scaledDensity, true)) {
			Bundle extras = getIntent().getExtras();
			// GO_TO_HOME defaults to true. Only an explicit false picks the reverse exit
			// animation.
			if (extras != null && !extras.getBoolean("GO_TO_HOME", true)) {
				finish();
				overridePendingTransition(com.helloenglish.ielts.R.anim.right_out,
						com.helloenglish.ielts.R.anim.left_in);
			} else {
				finish();
				overridePendingTransition(com.helloenglish.ielts.R.anim.left_in,
						com.helloenglish.ielts.R.anim.right_out);
			}
			// These writes still run after finish(), because finish() only schedules the close.
			Preferences.put(this, "FROM_GOOGLEPLUS", true);
			Preferences.put(this, "FROM_PHOTOS", false);
			Preferences.put(this, "FROM_CUSTOM_AVATAR", false);
			// A Facebook picture already chosen keeps priority, so PROFILE_IMAGE switches to
			// Google only when FROM_FACEBOOK is false.
			if (!Preferences.get(this, "FROM_FACEBOOK", false)) {
				Preferences.put(this, "PROFILE_IMAGE", "Google");
				refreshAvatar();
				updateProfileViews();
			}
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					googleLoginButton.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public final void fetchFacebookFriends() {
		GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray friends, GraphResponse response) {
				try {
					// A null result restores the button and hides the avatar after 500 ms without
					// a toast. An empty list does the same on the UI thread and also shows "not
					// found".
					if (friends == null) {
						faceBookLayout.setEnabled(true);
						faceBookLayout.setAlpha(1.0F);
						avatarLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								avatarLayout.setVisibility(View.GONE);
							}
						}, 500L);
						return;
					}
					if (friends.length() == 0) {
						UserProfile.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								faceBookLayout.setEnabled(true);
								faceBookLayout.setAlpha(1.0F);
								avatarLayout.postDelayed(new Runnable() {
									@Override
									public void run() {
										avatarLayout.setVisibility(View.GONE);
									}
								}, 500L);
								CAUtility.showToast(UserProfile.this.getString(com.helloenglish.ielts.R.string.result_not_found));
							}
						});
					} else {
						// A running rank task is cancelled before a new one is created, so only
						// one friends list is processed at a time.
						if (rankTask != null) {
							rankTask.cancel(true);
						}
						rankTask = new RankLoadTask();
						// From API 11 the task goes to the thread pool so it does not wait behind
						// other AsyncTasks on the serial default executor.
						if (Build.VERSION.SDK_INT >= 11) {
							rankTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, friends);
						} else {
							rankTask.execute(friends);
						}
					}
				} catch (Throwable e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("fields", "name,id");
		request.setParameters(bundle);
		request.executeAsync();
	}

	public final void openAvatarsScreen() {
		// Request code 4 marks the avatar screen result.
		startActivityForResult(new Intent(this, AvatarsScreen.class), 4);
		overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
	}

	public final void openGallery() {
		// From API 23 the gallery is opened through the storage permission request instead of
		// directly here. Request code 2 marks the pick result.
		if (Build.VERSION.SDK_INT >= 23) {
			requestimagePick();
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try {
				startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException e) {
				if (CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads the picked image scaled by the screen density, falling back to a 320x320 decode on failure.
	 */
	public final void loadSelectedBitmap(String path) {
		try {
			// Both sides use (density + 0.5) * 400, so a density of 2.0 gives 1000 x 1000, and the
			// unset default of 0.0 still gives 200 x 200.
			int width = (int) ((density + 0.5) * 400.0);
			int height = (int) ((density + 0.5) * 400.0);
			selectedBitmap = CAUtility.getBitmap(path, width, height);
		} catch (Throwable e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
			// Any failure in the first decode, including an out-of-memory error, is retried once
			// at a fixed 320 x 320. If that also fails, selectedBitmap keeps its earlier value.
			try {
				selectedBitmap = CAUtility.getBitmap(path, null, 320, 320);
			} catch (Throwable e1) {
				if (CAUtility.isDebugModeOn) {
					e1.printStackTrace();
				}
			}
		}
	}

	public final void setFacebookProfileImage() {
		if (Preferences.get(this, "USER_LOGGED_IN", false)) {
			if (!Preferences.get(this, "FACEBOOK_PICTURE_LINK", "").equals("")) {
				if (CAUtility.isActivityDestroyed(this)) {
					return;
				}
				String pictureLink = Preferences.get(this, "FACEBOOK_PICTURE_LINK", "");
				// A density of 2.0 gives 120 for both width and height in the URL.
				int size = (int) (getResources().getDisplayMetrics().density * 60.0F);
				String pictureUrl = pictureLink + "?type=large&redirect=true&width=" + size + "&height=" + size;
				profileImage.setImageChangeListiner(imageChangeListener);
				avatarLayout.setVisibility(View.VISIBLE);
				Glide.with(this).asBitmap().load(pictureUrl).thumbnail(0.1F).apply(RequestOptions.circleCropTransform())
						.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
						if (bitmap == null) {
							avatarLayout.setVisibility(View.GONE);
							return;
						}
						profileImage.setImageBitmap(bitmap);
						// The flags are written only after a non-null bitmap arrives. A failed
						// load leaves the previous image source recorded.
						Preferences.put(UserProfile.this, "IS_USER_IMAGE_UPLOADED", false);
						Preferences.put(UserProfile.this, "USER_IMAGE_SAVE_PATH", "facebook");
						Preferences.put(UserProfile.this, "FROM_FACEBOOK", true);
						Preferences.put(UserProfile.this, "FROM_GOOGLEPLUS", false);
						Preferences.put(UserProfile.this, "FROM_PHOTOS", false);
						Preferences.put(UserProfile.this, "FROM_CUSTOM_AVATAR", false);
						Preferences.put(UserProfile.this.getApplicationContext(), "PROFILE_IMAGE", "FaceBook");
						refreshAvatar();
					}
				});
			} else {
				CAUtility.showToast(getString(com.helloenglish.ielts.R.string.connect_with_facebook));
			}
		}
	}

	public final void setGoogleProfileImage() {
		if (Preferences.get(this, "USER_LOGGED_IN", false)) {
			if (!Preferences.get(this, "GOOGLEPLUS_PICTURE_LINK", "").equals("")) {
				profileImage.setImageChangeListiner(imageChangeListener);
				avatarLayout.setVisibility(View.VISIBLE);
				if (CAUtility.isActivityDestroyed(this)) {
					return;
				}
				String pictureLink = Preferences.get(this, "GOOGLEPLUS_PICTURE_LINK", "");
				Glide.with(this).asBitmap().load(pictureLink).thumbnail(0.1F).apply(RequestOptions.circleCropTransform())
						.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
						if (bitmap == null) {
							avatarLayout.setVisibility(View.GONE);
							return;
						}
						profileImage.setImageBitmap(bitmap);
						Preferences.put(UserProfile.this, "FROM_FACEBOOK", false);
						Preferences.put(UserProfile.this, "FROM_GOOGLEPLUS", true);
						Preferences.put(UserProfile.this, "FROM_PHOTOS", false);
						Preferences.put(UserProfile.this, "FROM_CUSTOM_AVATAR", false);
						Preferences.put(UserProfile.this.getApplicationContext(), "PROFILE_IMAGE", "Google");
						refreshAvatar();
					}
				});
			} else {
				CAUtility.showToast(getString(com.helloenglish.ielts.R.string.connect_with_gplus));
			}
		}
	}

	public final void updateOrganizationRankTab() {
		// The background thread only posts the work back to the UI thread, so every view change
		// below happens on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserProfile.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							String longName = Preferences.get(UserProfile.this.getApplicationContext(),
									"USER_ORGANIZATION_LONG_NAME", "NA");
							if (!longName.equals("NA")) {
								String title = UserProfile.this.getResources()
										.getString(com.helloenglish.ielts.R.string.my_city_rank) + " " + longName;
								organizationRankFragment.myRankText.setText(title);
							} else {
								String title = UserProfile.this.getResources()
										.getString(com.helloenglish.ielts.R.string.my_city_rank) + " XYZ";
								organizationRankFragment.myRankText.setText(title);
							}
							organizationRankFragment.addOrgLayout.setVisibility(View.GONE);
							LinearLayout rankContainer = organizationRankFragment.b2bRankLayout;
							int index = 0;
							rankContainer.setVisibility(View.VISIBLE);
							if (Build.VERSION.SDK_INT >= 15) {
								organizationRankFragment.refreshButton.callOnClick();
							} else {
								organizationRankFragment.refreshButton.performClick();
							}
							String shortName = Preferences.get(UserProfile.this.getApplicationContext(),
									"USER_ORGANIZATION_SHORT_NAME", "NA");
							// With no short name, the label is COMPANY when PROFILE_IMAGE contains
							// "working" or USER_ORGANIZATION is set. Otherwise it is COLLEGE when
							// PROFILE_IMAGE contains "college", and SCHOOL in all other cases,
							// giving a tab 1 title such as "SCHOOL RANK".
							if (shortName.equals("NA")) {
								String profileImageType = Preferences.get(UserProfile.this.getApplicationContext(), "PROFILE_IMAGE",
										"");
								if (!profileImageType.contains("working") && Preferences.get(UserProfile.this.getApplicationContext(),
										"USER_ORGANIZATION", "NA").equals("NA")) {
									if (profileImageType.contains("college")) {
										shortName = "COLLEGE";
									} else {
										shortName = "SCHOOL";
									}
								} else {
									shortName = "COMPANY";
								}
							}
							nameParts[1] = shortName + " RANK";
							LinearLayout tabStrip = (SlidingTabStripBlue) tabLayout.getChildAt(0);
							// Every child of the tab strip is cast to TextView, and tabTitles must
							// have at least as many entries as there are tabs. Any mismatch is
							// swallowed by the catch below.
							for (; index < tabStrip.getChildCount(); index++) {
								((TextView) tabStrip.getChildAt(index)).setText(nameParts[index]);
							}
						} catch (Exception e) {
							if (CAUtility.isDebugModeOn) {
								CAUtility.printStackTrace(e);
							}
						}
					}
				});
			}
		}).start();
	}

	public final void resolveConnectionFailure() {
		ConnectionResult result = connectionResult;
		if (result != null && result.hasResolution()) {
			try {
				// The flag is set before the resolution starts. If sending fails, it is cleared
				// and the client reconnects directly. Request code 1 identifies the result.
				isResolvingConnection = true;
				connectionResult.startResolutionForResult(this, 1);
			} catch (IntentSender.SendIntentException e) {
				isResolvingConnection = false;
				googleApiClient.connect();
			}
		}
	}

	/**
	 * Keeps only the tab titles whose rank section is not hidden for this user.
	 */
	public final String[] filterVisibleTabs(String[] tabTitles) {
		String[] sectionKeys = new String[3];
		int index = 0;
		sectionKeys[0] = "b2bRankLayout";
		sectionKeys[1] = "cityRankFragment";
		sectionKeys[2] = "globalRankFragment";
		ArrayList<String> visibleTitles = new ArrayList<>();
		// Title i is checked against sectionKeys[i], so tabTitles must list at most three titles,
		// in the order b2b, city, global. For example, {"A","B","C"} with cityRankFragment hidden
		// gives {"A","C"}.
		for (int i = 0; i < tabTitles.length; i++) {
			if (isProfileSectionVisible(sectionKeys[i])) {
				visibleTitles.add(tabTitles[i]);
			}
		}
		String[] result = new String[visibleTitles.size()];
		for (; index < visibleTitles.size(); index++) {
			result[index] = visibleTitles.get(index);
		}
		return result;
	}

    public ProgressBar progressBar;

    public ProgressBar attendanceProgress;

    public TextView emailText;

    public ImageView avatarImage;

    public LinearLayout locationPanelLayout;

    public TextView closeInfoText;

    public LinearLayout cityRankLayout;

    public TextView birthdayText;

    public TextView bioText;

    /**
     * Wires every listener on this screen. It must run after all view fields are bound, since each
     * one is dereferenced here.
     */
    public final void setupClickListeners() {
        updateLayoutVisibility();
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits an open name edit and shows its text before leaving, so the typed name
                // is not dropped on back.
                if (editName.getVisibility() == View.VISIBLE) {
                    editName.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    setUserNameFromSpeech(editName.getText().toString());
                }
                onBackPressed();
            }
        });

        coinsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the bio text's own click handler.
                bioText.callOnClick();
            }
        });
        coinsWon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserProfile.this, UserCoinsHistoryActivity.class);
                // CLEAR_TOP reuses an existing history screen in the task instead of stacking
                // another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        nameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditingName();
            }
        });

        editName.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only DONE is handled, and returning true consumes it. The programmatic
                // onEditorAction(IME_ACTION_DONE) calls elsewhere come through here to hide the
                // keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Hide the keyboard
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(editName.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Code to handle the soft input display
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        // The visible frame shrinks when the soft keyboard opens. With a 2000 px
                        // window, a 1200 px frame gives 0.6 (keyboard up) and a 1900 px frame
                        // gives 0.95 (keyboard down).
                        int screenHeight = r.bottom - r.top;
                        // The keyboard counts as hidden while the visible frame covers more than 80% of the window
                        boolean showRankPanel = (double) screenHeight / decorView.getHeight() > 0.80;
                        // Layout passes fire often, so this only acts when the state flips.
                        // Without the check, showMessage would run on every layout pass.
                        if(showRankPanel != isStopped) {
                            isStopped = showRankPanel;
                            if(isStopped) {
                                // When the keyboard closes, the typed text wins; an empty edit box
                                // falls back to the name shown in the label.
                                String rankUrl = editName.getText().toString();
                                if(rankUrl.length() > 0) {
                                    setUserNameFromSpeech(rankUrl);
                                } else {
                                    setUserNameFromSpeech(nameText.getText().toString());
                                }
                            }
                        }
                    }
                });


        // Google Plus click support
        googleLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23 and above this button only clears ranks; the connect flow below
                // applies to older versions.
                if(Build.VERSION.SDK_INT >= 23) {
                    requestAccountsPermission();
                } else {
                    Context context = getApplicationContext();
                    if(CAUtility.isConnectedToInternet(context)) {
                        if (rankLoaded) {
                            // A missing or failing error dialog is swallowed here, so the
                            // "connecting" text and the disabled state below are still applied.
                            try {
                                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(playServicesErrorCode, UserProfile.this, 0);
                                dialog.show();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        googleLoginText.setText(getString(R.string.login_connecting));
                        // The container is disabled and dimmed while the reload runs, which blocks
                        // repeated taps.
                        googleLoginButton.setEnabled(false);
                        googleLoginButton.setAlpha(0.8f);
                        startGoogleSignIn();
                    } else {
                        CAUtility.showToast(getString(R.string.network_error_1));
                    }
                }
            }
        });

        // Before Lollipop there is no ripple, so the pressed state is shown by dimming. Returning
        // false lets the click listener still fire.
        if(CAUtility.isPreLollipop()) {
            googleLoginButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
                        googleLoginButton.setAlpha(0.8f);
                    } else {
                        googleLoginButton.setAlpha(1.0f);
                    }

                    return false;
                }
            });
        }

        googleSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getApplicationContext();
                if(!CAUtility.isConnectedToInternet(context)) {
                    CAUtility.showToast(getString(R.string.internet_not_connected));
                } else {
                    CAAnalyticsUtility.sendEvent("Signup Or Signin", "Google Plus signup button clicked", "");
                    startGoogleSignIn();
                }
            }
        });

        faceBookLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 15 the Facebook flow is not offered at all.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A Facebook link requires an existing app login; otherwise only a toast is shown.
                boolean isUserLoggedIn = Preferences.get(getApplicationContext(), "USER_LOGGED_IN", false);
                if (isUserLoggedIn) {
                    Context context = getApplicationContext();
                    if (CAUtility.isConnectedToInternet(context)) {
                        try {
                            // With a token and a stored Facebook email, the profile is refreshed
                            // locally. Without either, the login is requested again with the email
                            // permission.
                            if (AccessToken.getCurrentAccessToken() != null) {
                                // User has logged in Facebook
                                faceBookLayout.setEnabled(false);
                                faceBookLayout.setAlpha(0.8f);

                                // Show the avatar layout after half a second
                                avatarLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        avatarLayout.setVisibility(View.VISIBLE);
                                    }
                                }, 500);
                                if (!Preferences.get(UserProfile.this, "USER_FACEBOOK_EMAIL", "").isEmpty()) {
                                    fetchFacebookFriends();
                                } else {
                                    LoginManager.getInstance().logInWithReadPermissions(UserProfile.this, Arrays.asList("public_profile", "email"));
                                }
                            } else {
                                LoginManager.getInstance().logInWithReadPermissions(UserProfile.this, Arrays.asList("public_profile", "email"));
                            }
                        } catch (Throwable e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        CAUtility.showToast(getString(R.string.network_error_1));
                    }
                } else {
                    CAUtility.showToast(getString(R.string.forgot_password_not_registred_title));
                }
            }
        });

        if(CAUtility.isPreLollipop()) {
            faceBookLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
                        faceBookLayout.setAlpha(0.8f);
                    } else {
                        faceBookLayout.setAlpha(1.0f);
                    }
                    return false;
                }
            });
        }

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //enable edit text
                startEditingName();
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check if name edit is visible and hide keyboard if yes
                if (editName.getVisibility() == View.VISIBLE) {
                    editName.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
                showImageOptionsMenu();
            }
        });

        birthdayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CAUtility.isConnectedToInternet(UserProfile.this)) {
                    birthdayText.setText("Updating...");
                    birthdayText.setEnabled(false);
                    birthdayText.setAlpha(0.8f);
                    // The worker thread at once posts back to the UI thread, so the preference
                    // reads and view updates below all run on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // If either fragment's views are not built yet, no rank view
                                    // is updated.
                                    if (normalRankFragment.refreshButton != null && cityRankFragment.refreshButton != null) {
                                        // Fetch the ranks from shared preference and show them
                                        int rank = Preferences.get(getApplicationContext(), "userRank", -1);
                                        int cityRank = Preferences.get(getApplicationContext(), "userCityRank", -1);
                                        int maxRank = Preferences.get(getApplicationContext(), "userMaxRank", -1);
                                        int maxCityRank = Preferences.get(getApplicationContext(), "userCityMaxRank", -1);
                                        int organizationRank = Preferences.get(getApplicationContext(), "userOrgRank", -1);
                                        int maxOrganizationRank = Preferences.get(getApplicationContext(), "userMaxOrgRank", -1);
                                        Log.d("ExtraOrganizationRank", "First " + maxOrganizationRank);
                                        int schoolRank = Preferences.get(getApplicationContext(), "USER_SCHOOL_RANK", -1);
                                        int maxSchoolRank = Preferences.get(getApplicationContext(), "USER_MAX_SCHOOL_RANK", -1);
                                        int schoolAmongRank = Preferences.get(getApplicationContext(), "USER_SCHOOL_AMONG_RANK", -1);
                                        int maxSchoolAmongRank = Preferences.get(getApplicationContext(), "USER_MAX_SCHOOL_AMONG_RANK", -1);
                                        setRankLayout(normalRankFragment.lastRefreshLabel, normalRankFragment.rankLabel, normalRankFragment.b2bRankOutOfText, rank, maxRank, "globalRank", false, normalRankFragment.lastRefreshTime);
                                        setRankLayout(cityRankFragment.lastRefreshLabel, cityRankFragment.rankLabel, cityRankFragment.b2bRankOutOfText, cityRank, maxCityRank, "cityRank", false, cityRankFragment.lastRefreshTime);
                                        setRankLayout(organizationRankFragment.lastRefreshLabel, organizationRankFragment.rankLabel, organizationRankFragment.b2bRankOutOfText, organizationRank, maxOrganizationRank, "orgRank", false, organizationRankFragment.lastRefreshTime);
                                        setRankLayout(schoolRankFragment.lastRefreshLabel, schoolRankFragment.rankLabel, schoolRankFragment.b2bRankOutOfText, schoolRank, maxSchoolRank, "schoolRank", false, schoolRankFragment.lastRefreshTime);
                                        setRankLayout(schoolAmongRankFragment.lastRefreshLabel, schoolAmongRankFragment.rankLabel, schoolAmongRankFragment.b2bRankOutOfText, schoolAmongRank, maxSchoolAmongRank, "schoolAmongRank", false, schoolAmongRankFragment.lastRefreshTime);



                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        });

        // An empty listener makes the view clickable, so taps on it are consumed instead of
        // reaching views behind it.
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        avatarImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showFirstPanel();
            }
        });
        completionProgressHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSecondPanel();
            }
        });
        closeInfoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cityRankLayout.setVisibility(View.GONE);
                cityRankLayout2.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            }
        });
        headerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cityRankLayout.setVisibility(View.GONE);
                cityRankLayout2.setVisibility(View.GONE);
                friendDialogLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            }
        });
        ageLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cityRankLayout.setVisibility(View.GONE);
                cityRankLayout2.setVisibility(View.GONE);
                friendDialogLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);

                // Falls back to the general settings screen when no location settings activity
                // exists. A toast is shown only if both fail.
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e1) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        CAUtility.showToast(getString(R.string.perm_location_go_to_settings_message));
                    }
                }
            }
        });

        avatarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Any touch on the main container commits an open name edit. Returning false lets the
        // touch continue to child views.
        findViewById(R.id.mainContainer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Check if name edit is visible and hide keyboard if yes
                if (editName.getVisibility() == View.VISIBLE) {
                    editName.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
                return false;
            }
        });

        cameraIcon.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    // Below API 11 only the plain-text clipboard call exists; newer versions use a
                    // ClipData item.
                    if (Build.VERSION.SDK_INT < 11) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(helloCode);
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied Text", helloCode);
                        clipboard.setPrimaryClip(clip);
                    }

                    CAUtility.showToast(getString(R.string.activity_edit_public_profile_link_copied));
                    // Analytics has its own try, so a failure there does not affect the toast
                    // already shown.
                    try {
                        CAAnalyticsUtility.sendEvent("UserProfile", "LinkCopied", helloCode);
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 70, replacing any existing file and creating parent
     * folders. It returns false on any failure. A path with no parent folder makes getParentFile()
     * null, which lands in the catch.
     */
    public final Boolean saveBitmapToFile(Bitmap bitmap, String filePath){
        try{
            File file = new File(filePath);
            file.delete();
            file.getParentFile().mkdirs();
            if(!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG has no alpha channel, so transparent areas do not survive.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG,70,fos);
                fos.flush();
            } finally {
                fos.close();
            }

        }catch(Throwable e){
            e.printStackTrace();
            if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
            return false;
        }
        return true;
    }

    /**
     * Strips the spoken lead-in, trims and camel-cases the text, then stores it as the first name
     * and shows it. For example, "My name is Ravi " becomes "ravi" before camel-casing.
     */
    public final void setUserNameFromSpeech(String name) {
        currentRankUrl = name.toLowerCase(Locale.US).replace("example", "");
        currentRankUrl = currentRankUrl.replaceAll("\\beg\\b", "");
        currentRankUrl = currentRankUrl.replace("my name is ", "");
        currentRankUrl = currentRankUrl.trim();
        currentRankUrl = CAUtility.toCamelCase(currentRankUrl);

        editName.setVisibility(View.GONE);
        nameText.setVisibility(View.VISIBLE);
        // An empty result leaves the stored name untouched, but the views below are still switched
        // back to display mode.
        if(currentRankUrl != null && !currentRankUrl.isEmpty() && currentRankUrl.length() > 0) {
            Preferences.put(UserProfile.this, "USER_FIRSTNAME", currentRankUrl);
            // Speech gives one string, so any earlier last name is cleared rather than kept beside
            // the new first name.
            Preferences.put(UserProfile.this, "USER_LASTNAME", "");
            nameText.setText(currentRankUrl);
            // The name update is a network call, so it runs off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginSignupUtility.updateUserName(getApplicationContext(), currentRankUrl, "", "manual");
                }
            }).start();

            final int userId = Preferences.get(this, "USER_ID", -1);
            // A USER_ID of -1 means no id is stored, and the server sync is skipped.
            if(userId > -1 && !name.isEmpty()) {
                ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
                parameterList.add(new CAServerParameter("userId", String.valueOf(userId)));
                parameterList.add(new CAServerParameter("firstName", name));
                parameterList.add(new CAServerParameter("lastName", ""));
                syncUnsyncedUrls("https://api.example/", "updateUserNameForAndroid", parameterList);
            }
        }

        // Re-anchors the subtitle under the name label. This runs even when no name was saved,
        // because the edit box was hidden above.
        RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) headerText.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.userName);
        headerText.setLayoutParams(params);
        editButton.setVisibility(View.VISIBLE);
    }

    public final void refreshAvatar() {
        try {
            Log.d("AVatarRefressh", "Isnde sendBroadcasr ");
            // Other screens listening for this action redraw their avatar; any failure here is
            // ignored so the image reload below still runs.
            Intent intent = new Intent("com.sylenex.avatar.refresh");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } catch (Exception e) {
        }
        String profileImage = Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "");
        if (!"".equals(profileImage)) {
            // Cancels the previous load so an older result cannot overwrite a newer one.
            if (profileImageTask != null) {
                profileImageTask.cancel(true);
            }
            profileImageTask = new AvatarUploadTask();
            // Runs on the thread pool so this load does not queue behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                profileImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profileImage);
            } else {
                profileImageTask.execute(profileImage);
            }
        }
    }

    public final void saveUserLocation(String email, String state, String country, String city, String postalCode, String address) throws Exception {
        List<CAServerParameter> requestParams = new ArrayList<CAServerParameter>();

        requestParams.add(new CAServerParameter("email", email));
        requestParams.add(new CAServerParameter("state", state));
        requestParams.add(new CAServerParameter("country", cachedEmail));
        requestParams.add(new CAServerParameter("city", city));
        requestParams.add(new CAServerParameter("phoneNumber", "NA"));
        requestParams.add(new CAServerParameter("coinsEarned", "0"));
        requestParams.add(new CAServerParameter("postalCode", postalCode));
        requestParams.add(new CAServerParameter("address", address));

        String response = CAServerInterface.callSyleNexActionSync(null, "saveUserLocationData", requestParams);
        JSONObject responseObject = new JSONObject(response);
        // The flag is set only when the server answers "dataSaved" and a non-empty city was sent.
        // An unparseable response throws before this point, which leaves the flag unchanged.
        if (responseObject.optString("success", "").equals("dataSaved") && city != null && !city.equals("")) {
            Preferences.put(getBaseContext(), "LOCATION_UPDATED", true);
        } else {
            Preferences.put(getBaseContext(), "LOCATION_UPDATED", false);
        }

    }

    public final void updateUserName() {
        // The stored first name goes out on a worker thread. An unset name is sent as the empty
        // string.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "");

                LoginSignupUtility.updateUserName(getApplicationContext(), name, "", "social");
            }
        }).start();
    }

    /**
     * Does nothing unless one of the two progress flags is on. The earnings query runs on a worker
     * thread, and views are touched only inside runOnUiThread.
     */
    public final void loadBadges() {
        if(Preferences.get(this, "KEY_SHOW_PROGRESS_BOTTOM_BAR", false) || Preferences.get(this, "KEY_SHOW_PROGRESS_GRAPH",false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Defaults defaults = Defaults.getInstance(UserProfile.this);
                    final DatabaseInterface databaseInterface = new DatabaseInterface(UserProfile.this);
                    final int lessonCount = databaseInterface.getUserEarnings(UserEarning.getUserId(UserProfile.this), UserEarning.EarnedVia.LEARN_LESSON, defaults.fromLanguageId, defaults.toLanguageId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONArray badges;
                            try {
                                final LinearLayout badgeLayout = findViewById(R.id.badgeLayout);
                                final LinearLayout badgesList = findViewById(R.id.badgesList);
                                ImageView badgesDetailHelp = findViewById(R.id.badgesDetailHelp);
                                // The activity may be gone by the time the database query
                                // finishes.
                                if (CAUtility.isActivityDestroyed(UserProfile.this))
                                    return;
                                String badgeData = Preferences.get(UserProfile.this, "PROGRESS_BOTTOM_BAR_DATA", "");
                                if(!CAUtility.isValidString(badgeData)) {
                                    // Built-in badge list used when none has been stored
                                    badgeData = "[{ \"badge\": \"baron\", \"lessonCompletedCountEnd\": 10, \"lessonCompletedCountStart\": 0, \"startScrore\": 0, \"targetScore\": 10, \"deadline_week\": 0 }, { \"badge\": \"champ\", \"lessonCompletedCountEnd\": 20, \"lessonCompletedCountStart\": 10, \"startScrore\": 10, \"targetScore\": 20, \"deadline_week\": 1 }, { \"badge\": \"king\", \"lessonCompletedCountEnd\": 30, \"lessonCompletedCountStart\": 20, \"startScrore\": 20, \"targetScore\": 30, \"deadline_week\": 2 }, { \"badge\": \"czar\", \"lessonCompletedCountEnd\": 40, \"lessonCompletedCountStart\": 30, \"startScrore\": 30, \"targetScore\": 40, \"deadline_week\": 3 }, { \"badge\": \"captain\", \"lessonCompletedCountEnd\": 50, \"lessonCompletedCountStart\": 40, \"startScrore\": 40, \"targetScore\": 50, \"deadline_week\": 4 }, { \"badge\": \"newbie\", \"lessonCompletedCountEnd\": 60, \"lessonCompletedCountStart\": 50, \"startScrore\": 50, \"targetScore\": 60, \"deadline_week\": 5 }, { \"badge\": \"knight\", \"lessonCompletedCountEnd\": 70, \"lessonCompletedCountStart\": 60, \"startScrore\": 60, \"targetScore\": 70, \"deadline_week\": 6 }, { \"badge\": \"rockstar\", \"lessonCompletedCountEnd\": 80, \"lessonCompletedCountStart\": 70, \"startScrore\": 70, \"targetScore\": 80, \"deadline_week\": 7 }, { \"badge\": \"superstar\", \"lessonCompletedCountEnd\": 90, \"lessonCompletedCountStart\": 80, \"startScrore\": 80, \"targetScore\": 90, \"deadline_week\": 8 }, { \"badge\": \"whizkid\", \"lessonCompletedCountEnd\": 100, \"lessonCompletedCountStart\": 90, \"startScrore\": 90, \"targetScore\": 100, \"deadline_week\": 9 }]";
                                }
                                badges = new JSONArray(badgeData);
                                // Clears old items so repeated calls do not duplicate badges.
                                badgesList.removeAllViews();
                                for (int i = 0; i < badges.length(); i++) {
                                    // Checked on every item because Glide refuses a destroyed
                                    // activity.
                                    if (CAUtility.isActivityDestroyed(UserProfile.this))
                                        return;

                                    View badgeItem = LayoutInflater.from(badgesList.getContext()).inflate(R.layout.badget_item, badgesList, false);
                                    ImageView badgeImg = badgeItem.findViewById(R.id.badgeImage);
                                    TextView badgeText = badgeItem.findViewById(R.id.badgeText);

                                    // A non-object entry gives null here. The resulting exception
                                    // is caught below and stops the remaining badges.
                                    JSONObject badgeObject = badges.optJSONObject(i);
                                    int min = badgeObject.optInt("lessonCompletedCountEnd");
                                    String badgeName = badgeObject.optString("badge");
                                    if (CAUtility.isValidString(badgeName)) {
                                        // Badge art is looked up by name under files/CSF. A
                                        // missing file or empty name falls back to a yellow tint.
                                        String badgePath = getFilesDir() + "/CSF/" + badgeName + ".png";
                                        File file = new File(badgePath);
                                        if (file.exists()) {
                                            if (CAUtility.isActivityDestroyed(UserProfile.this))
                                                return;
                                            Glide.with(UserProfile.this)
                                                    .asBitmap()
                                                    .load(badgePath)
                                                    .thumbnail(0.1f)
                                                    .into(badgeImg);

                                        } else {
                                            badgeImg.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_yellow));
                                        }
                                    } else {
                                        badgeImg.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_yellow));
                                    }


                                    // A badge unlocks once the lesson count reaches its
                                    // lessonCompletedCountEnd. With 25 lessons and the built-in
                                    // list, baron (10) and champ (20) are unlocked and king shows
                                    // locked with 30.
                                    if (lessonCount >= min) {
                                        badgeText.setText(getString(R.string.my_badges_unlocked));
                                    } else {
                                        badgeText.setText(String.format(Locale.US, getString(R.string.my_badges_locked), min));
                                    }

                                    badgesList.addView(badgeItem);
                                }

                                // The section is shown only when at least one badge was built.
                                if (badges.length() > 0) {
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    badgesDetailHelp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            showBadgesHelpDialog();
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }
            }).start();
        }
    }

    public final void setRankLayout(final TextView rankTextView, final TextView rankMessageTextView, final TextView messageTextView,
                               final int userRank, final int totalUsers, final String ranktype, boolean isFriendRank, TextView rankTimeTextView) {
        // A rank tab that is not in the pager has no views yet: nothing to show, and the refresh goes on to the lists.
        if (rankTextView == null) return;
        // "NA" is the stored default meaning the value was never set.
        if(ranktype.equals("cityRank")) {
            try {
                if(!(Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA").equals("NA"))) {
                    cityRankFragment.normalRankLayout.setVisibility(View.GONE);
                    cityRankFragment.b2bRankLayout.setVisibility(View.VISIBLE);
                }
                else{
                    cityRankFragment.normalRankLayout.setVisibility(View.VISIBLE);
                    cityRankFragment.b2bRankLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }

        else if(ranktype.equals("orgRank")) {
            if(!(Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA").equals("NA"))) {
                organizationRankFragment.addOrgLayout.setVisibility(View.GONE);
                organizationRankFragment.b2bRankLayout.setVisibility(View.VISIBLE);
            }
            else{
                organizationRankFragment.addOrgLayout.setVisibility(View.VISIBLE);
                organizationRankFragment.b2bRankLayout.setVisibility(View.GONE);
            }
        }

        else if (ranktype.equalsIgnoreCase("schoolRank") || ranktype.equalsIgnoreCase("schoolAmongRank")) {

            // This branch only ever shows the school layouts; it never hides them.
            if(!(Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA").equalsIgnoreCase("NA"))) {
                schoolRankFragment.b2bRankLayout.setVisibility(View.VISIBLE);
                schoolAmongRankFragment.b2bRankLayout.setVisibility(View.VISIBLE);
            }

        }



        if (userRank != -1) {
            // With no stored time, the current time is used, so the text reads as just updated.
            long lastUpdateTime = Preferences.get(getApplicationContext(), "USER_RANK_LAST_TIME", System.currentTimeMillis());
            CharSequence lastUpdateTimeText = DateUtils.getRelativeTimeSpanString(lastUpdateTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);

            // A timestamp in the future gives a blank time and a grey rank.
            if (System.currentTimeMillis() - lastUpdateTime < 0) {
                rankTimeTextView.setText("");
                rankTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_d));
            } else {
                rankTimeTextView.setText(lastUpdateTimeText);
                rankTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            }

            int checkLanguage = CAUtility.shouldSetEnglishLocaleForString(UserProfile.this);

            if (checkLanguage == 0) {
                rankTextView.setText(NumberFormat.getNumberInstance(Locale.US).format(userRank));
            } else if (checkLanguage == 1){
                rankTextView.setText(NumberFormat.getNumberInstance(new Locale("en", "in")).format(userRank));
            } else {
                rankTextView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(userRank));
            }

        } else {
            rankTextView.setText("-");
        }

        Log.d("ExtraOrganizationRank", "Inside setRankLayout " + totalUsers + " ; " + rankTimeTextView.getText().toString());
        // Totals at or above 1000 are divided down and then increased by one unit. For example,
        // 45,300 gives "46 Thousand" and 1,000 gives "2 Thousand".
        if (totalUsers != -1) {
            String totalUser = (totalUsers) + "";
            if (totalUsers < 1000) {
                totalUser = totalUsers + "";
            } else if (totalUsers >= 1000 && totalUsers < 100000) {
                totalUser = (totalUsers / 1000 + 1) + " Thousand";
            } else if (totalUsers >= 100000 && totalUsers < 1000000) {
                // From 100,000 the four listed countries count in lakh, so 250,000 gives "3 Lakh".
                // Other countries get "251 Thousand".
                if (userCountry.equals("India") || userCountry.equals("Pakistan") || userCountry.equals("Bangladesh") || userCountry.equals("Nepal")) {
                    totalUser = (totalUsers / 100000 + 1) + " Lakh";
                } else {
                    totalUser = (totalUsers / 1000 + 1) + " Thousand";
                }
            } else {
                if (userCountry.equals("India") || userCountry.equals("Pakistan") || userCountry.equals("Bangladesh") || userCountry.equals("Nepal")) {
                    // Below ten million, lakh keeps counting, so 5,000,000 gives "51 Lakh".
                    if (totalUsers < 10000000) {
                        totalUser = (totalUsers / 100000 + 1) + " Lakh";
                    } else {
                        int crore, lakh;
                        // Splits the total into whole crore and the leftover lakh, with no
                        // rounding up. For example, 123,456,789 gives 12 crore and 34 lakh, shown
                        // as "12 Crore 34 Lakh". The lakh part is dropped when it is zero.
                        crore = totalUsers / 10000000;
                        lakh = (totalUsers - (10000000 * crore)) / 100000;
                        totalUser = crore + " Crore";
                        if (lakh > 0) {
                            totalUser = crore + " Crore " + lakh + " Lakh";
                        }
                    }
                } else {
                    // For example, 2,500,000 gives "3 Million".
                    totalUser = (totalUsers / 1000000 + 1) + " Million";
                }
            }
            String rankScope = "Overall";
            if (ranktype.equals("cityRank")) {
                rankScope =Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");
            }

            // The friend scope takes precedence over the city scope.
            if (isFriendRank) {
                rankScope = "Friend";
            }

            String rankText = "";
            int checkLanguage = CAUtility.shouldSetEnglishLocaleForString(UserProfile.this);

            if (checkLanguage == 0) {
                rankText = NumberFormat.getNumberInstance(new Locale("en", "in")).format(userRank);
            } else if (checkLanguage == 1){
                rankText = NumberFormat.getNumberInstance(Locale.US).format(userRank);
            } else {
                rankText = NumberFormat.getNumberInstance(Locale.getDefault()).format(userRank);
            }

            // School rank types replace the generic message.
            String message = String.format(Locale.US, getString(R.string.rank_description), rankScope, totalUser, rankText);
           if(ranktype.equalsIgnoreCase("schoolRank")){
                String schoolName = Preferences.get(UserProfile.this, "USER_SCHOOL", "NA");
                message = String.format(Locale.US, getString(R.string.rank_in_school), schoolName, totalUser, rankText);
            }else if(ranktype.equalsIgnoreCase("schoolAmongRank")){
               message = String.format(Locale.US, getString(R.string.school_rank), totalUser,rankText);
           }
            // A non-zero organization id switches to the B2B wording. The install date defaults to
            // today's date in dd-MM-yyyy when none is stored.
            if (Defaults.getInstance(getApplicationContext()).organizationId != 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                Calendar c = Calendar.getInstance();
                String b2bInstallDate = dateFormat.format(c.getTime());
                b2bInstallDate = Preferences.get(getApplicationContext(), "B2B_INSTALL_DATE", b2bInstallDate);
                if(ranktype.equalsIgnoreCase("schoolRank")) {
                    String schoolName = Preferences.get(UserProfile.this, "USER_SCHOOL", "NA");
                    message = String.format(Locale.US, getString(R.string.rank_in_school), schoolName, totalUser, rankText);
                }else if(ranktype.equalsIgnoreCase("schoolAmongRank")){
                    message = String.format(Locale.US, getString(R.string.school_rank), totalUser,rankText);
                }else{
                    message = String.format(Locale.US, getString(R.string.rank_description_b2b_since_date), rankScope, totalUser, b2bInstallDate, rankText);
                }
            }

            rankMessageTextView.setText(message +" ("+ rankTimeTextView.getText().toString() +" )");
        }

        // Runs last so it works on the final rank text.
        fitTextSize(rankTextView);
    }

    // Fills the top rankers layout: two rows of up to five rankers each.
    public final void setTopRankersLayout(LinearLayout topRankersDisplay, List<HashMap<String, String>> rankersList) {
        Log.d("EXTRALB", "setTopRankersLayout "+rankersList.toString());
        topRankersDisplay.setVisibility(View.VISIBLE);

        // The casts below rely on a fixed layout. The display has two LinearLayout rows of five
        // slots. Each slot holds, at child 0, a RelativeLayout with the avatar, a letter layer, a
        // badge holder, the rank text and a teacher icon. The slot's child 1 is the name, 2 is the
        // coins and 3 is a second coins view. A different layout throws ClassCastException or
        // NullPointerException here.
        LinearLayout firstLayout = (LinearLayout) topRankersDisplay.getChildAt(0);
        LinearLayout secondLayout = (LinearLayout) topRankersDisplay.getChildAt(1);

        // The second row is made visible before any size check. With five or fewer rankers it
        // stays visible but is not filled by this call.
        secondLayout.setVisibility(View.VISIBLE);

        for (int i = 0; i < 5; i++) {
            // The list size never changes inside the loop, so this only fires on the first pass
            // for an empty list. The first row is then left untouched, while the second row was
            // already made visible above.
            if (rankersList.size() == 0) {
                return;
            }
            LinearLayout personDisplay = (LinearLayout) firstLayout.getChildAt(i);
            // Each slot starts hidden and is only shown once its coins are valid. INVISIBLE keeps
            // the slot's width, so the remaining slots stay in their columns.
            personDisplay.setVisibility(View.INVISIBLE);

            // Slots past the end of the list stay hidden. For example, 3 rankers leave first-row
            // slots 3 and 4 invisible.
            if (rankersList.size() <= i) {
                personDisplay.setVisibility(View.INVISIBLE);
                continue;
            }

            HashMap<String, String> topRanker = rankersList.get(i);
            final String emailId = topRanker.get("email");
            final String friendName     = topRanker.get("name");
            final String helloCode     = topRanker.get("helloCode");
            final String friendFlag     = topRanker.get("friend");
            final String imageLink = topRanker.get("image");
            final String localAvatarName = topRanker.get("avatar");

            // A missing "friend" value is treated as "false", so friendVal is never null in the
            // click listeners.
            final String friendVal = (friendFlag==null ? "false":friendFlag);

            RelativeLayout realImageLayout= (RelativeLayout) personDisplay.getChildAt(0);
            final CACircularImageView   friendAvatar      = (CACircularImageView) realImageLayout.getChildAt(0);
            RelativeLayout dummyImageLayout= (RelativeLayout) realImageLayout.getChildAt(1);
            TextView                    friendLogo        = (TextView) dummyImageLayout.getChildAt(0);

            //Handeling Premium badge

            if("true".equalsIgnoreCase(topRanker.get("isGold"))){

                // Gold takes precedence over pro when both flags are set. The match ignores case,
                // so "TRUE" also counts.
                realImageLayout.getChildAt(2).setVisibility(View.VISIBLE);
                ImageView badge = (ImageView) ((RelativeLayout) realImageLayout.getChildAt(2)).getChildAt(0);
                badge.setImageResource(R.drawable.gold_badge);

            }else if("true".equalsIgnoreCase(topRanker.get("proUser"))){

                realImageLayout.getChildAt(2).setVisibility(View.VISIBLE);
                ImageView badge = (ImageView) ((RelativeLayout) realImageLayout.getChildAt(2)).getChildAt(0);
                badge.setImageResource(R.drawable.pro_badge);

            } else {
                // The badge holder is hidden explicitly because the same slot views keep whatever
                // state an earlier fill gave them.
                realImageLayout.getChildAt(2).setVisibility(View.GONE);
            }

            personDisplay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An entry without a helloCode is not clickable in effect: nothing opens.
                    if (helloCode == null) {
                        return;
                    }
                    Bundle mBundle = new Bundle();
                    mBundle.putString("emailId", emailId);
                    mBundle.putString("friendName", friendName);
                    mBundle.putBoolean("isCalledFromSearch", true);

                    String localAvNewName = localAvatarName;
                    mBundle.putString("helloCode", helloCode);
                    // An uploaded image link is passed instead of the avatar name, unless it is
                    // empty or the literal "NOT SET".
                    if (!TextUtils.isEmpty(imageLink) && !imageLink.equals("NOT SET")) {
                        localAvNewName = imageLink;
                    }
                    if (CAUtility.isValidString(localAvNewName)) {
                        mBundle.putString("image", localAvNewName);
                    }

                    Intent openUserPublicProfile = new Intent(UserProfile.this, UserPublicProfile.class);
                    // On Lollipop and later the avatar becomes a shared element. The same
                    // "sender_image" string is set on the view, put in the extras and passed to
                    // makeSceneTransitionAnimation. Only this path adds calledFromPractice.
                    if (CAUtility.isLollipop()) {
                        mBundle.putString("transitionName", "sender_image");
                        mBundle.putBoolean("calledFromPractice", true);
                        openUserPublicProfile.putExtras(mBundle);

                        friendAvatar.setTransitionName("sender_image");
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(UserProfile.this, friendAvatar, "sender_image");
                        startActivity(openUserPublicProfile, options.toBundle());
                    }
                    else{
                        openUserPublicProfile.putExtras(mBundle);
                        startActivity(openUserPublicProfile);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                }
            });

            TextView                    rankerRank        = (TextView) realImageLayout.getChildAt(3);
            ImageView                    rankerTeacher        = (ImageView) realImageLayout.getChildAt(4);
            TextView                    rankerCoins       = (TextView) personDisplay.getChildAt(2);
            TextView                    rankerCoins1       = (TextView) personDisplay.getChildAt(3);
            TextView                    rankerName        = (TextView) personDisplay.getChildAt(1);

            // The top margin is a raw pixel value, not scaled by density. In portrait, -20 pulls
            // the name up towards the avatar.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rankerName.getLayoutParams();
                layoutParams.topMargin = 0;
                rankerName.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rankerName.getLayoutParams();
                layoutParams.topMargin = -20;
                rankerName.setLayoutParams(layoutParams);
            }

            // An entry whose coins are "" or "-1" skips the rest of the fill, so its slot stays
            // invisible. Its badge and first click listener are already set by this point, and
            // later entries are still processed.
            if (topRanker.get("coins").equals("")|| topRanker.get("coins")== null || topRanker.get("coins").equals("-1")){continue;}

            personDisplay.setVisibility(View.VISIBLE);

            String name = topRanker.get("name");
            // Only the first word is shown, upper-cased with Locale.US so the result does not vary
            // with device locale. For example, "ab cd" shows as "AB".
            String[] nameList = name.split(" ");
            String nameToSet = nameList[0].toUpperCase(Locale.US);

            String coins = topRanker.get("coins");
            String updatedCoins;
            // setLocal picks the grouping style for the coin count: 0 uses en-IN, 1 uses US, and
            // any other value uses the device locale. On Android, 1234567 becomes "12,34,567"
            // under en-IN and "1,234,567" under US. Integer.valueOf accepts only whole numbers
            // that fit in an int.
            int setLocal = CAUtility.shouldSetEnglishLocaleForString(this);
            if (setLocal == 0)
                updatedCoins = NumberFormat.getNumberInstance(new Locale("en", "in")).format(Integer.valueOf(coins));
            else if(setLocal==1)
                updatedCoins = NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(coins));
            else updatedCoins = NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.valueOf(coins));

            String formatedCoins = String.valueOf(updatedCoins);

            rankerRank.setText(topRanker.get("rank"));
            rankerCoins.setText(formatedCoins);
            rankerName.setText(nameToSet);

            // The teacher icon is only ever made visible here, never hidden. A slot keeps the icon
            // from an earlier fill if the new entry is not a teacher.
            if ("1".equalsIgnoreCase(topRanker.get("isTeacher"))) {
                rankerTeacher.setVisibility(View.VISIBLE);
            }

            String myName = localAvatarName;

            // An uploaded image takes the place of the avatar name
            if (!TextUtils.isEmpty(imageLink) && !imageLink.equals("NOT SET")) {
                myName = imageLink;
            }

            ImageView avatarImage = friendAvatar;
            // Names starting with "avatar_" map to bundled drawables. getIdentifier returns 0 when
            // no drawable has that name, and then nothing is loaded.
            if (myName.startsWith("avatar_")) {
                myName = CAUtility.getNewNameForOldAVatars(myName);
                avatarImage.setVisibility(View.VISIBLE);
                dummyImageLayout.setVisibility(View.GONE);
                int imageId = getResources().getIdentifier(myName, "drawable", getPackageName());
                if (imageId > 0) {
                    // Returning here ends the whole method, not just this slot. Any later slots in
                    // both rows are left as they were.
                    if(CAUtility.isActivityDestroyed(UserProfile.this))
                        return;
                    // Memory and disk caching are both turned off for this drawable load.
                    Glide.with(UserProfile.this).load(imageId)
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .apply(RequestOptions.skipMemoryCacheOf(true))
                            .apply(RequestOptions.circleCropTransform())
                            .into(avatarImage);
                }
                rankerCoins.setVisibility(View.VISIBLE);
                rankerRank.setVisibility(View.VISIBLE);
                rankerCoins1.setVisibility(View.VISIBLE);
            } else {
                avatarImage.setVisibility(View.VISIBLE);

                final View dummyLayout = dummyImageLayout;
                dummyLayout.setVisibility(View.VISIBLE);

                // In landscape the letter circle is resized to 50 dp in pixels. At density 2.0
                // that is 100 by 100 pixels.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) friendLogo.getLayoutParams();
                    layoutParams.height = (int) (50 * density);
                    layoutParams.width = (int) (50 * density);
                    friendLogo.setLayoutParams(layoutParams);
                }

                // The letter comes from the full name. An empty name leaves whatever letter the
                // view already had.
                String nameFirstLetter = topRanker.get("name");
                nameFirstLetter = nameFirstLetter.toUpperCase(Locale.US);
                if (nameFirstLetter.length() > 0) {
                    friendLogo.setText("" + nameFirstLetter.charAt(0));
                }

                // The circle colour cycles by column. Here i is below 5, so slot 2 gets red and
                // slot 4 light blue.
                int random = i % 5;

                if (random == 0) {
                    friendLogo.setBackgroundResource(R.drawable.circle_green);
                } else if (random == 1) {
                    friendLogo.setBackgroundResource(R.drawable.circle_yellow);
                } else if (random == 2) {
                    friendLogo.setBackgroundResource(R.drawable.circle_red);
                } else if (random == 3) {
                    friendLogo.setBackgroundResource(R.drawable.circle_purple);
                } else if (random == 4) {
                    friendLogo.setBackgroundResource(R.drawable.circle_light_blue);
                }

                // Entries flagged "true" or "organisation" become a "+" tile. The tile shows the
                // full name on a yellow circle and hides the coins and rank. The click listener is
                // replaced, and only "true" opens AddFriendActivity. Clicking an "organisation"
                // tile does nothing.
                if ("true".equals(friendVal) || "organisation".equals(friendVal)) {
                    friendLogo.setText("+");
                    friendLogo.setBackgroundResource(R.drawable.circle_yellow);
                    rankerName.setText(name);
                    rankerCoins.setVisibility(View.GONE);
                    rankerRank.setVisibility(View.GONE);
                    rankerCoins1.setVisibility(View.GONE);

                    // This listener replaces the profile-opening one set earlier for the same
                    // slot.
                    personDisplay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (friendVal.equals("true")) {
                                Bundle mBundle = new Bundle();
                                Intent addFriendactivity = new Intent(UserProfile.this, AddFriendActivity.class);
                                addFriendactivity.putExtras(mBundle);
                                startActivity(addFriendactivity);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        }
                    });
                } else {
                    rankerCoins.setVisibility(View.VISIBLE);
                    rankerRank.setVisibility(View.VISIBLE);
                    rankerCoins1.setVisibility(View.VISIBLE);
                }
            }

            // Image loading is skipped only for "true" entries, so their "+" tile stays as drawn.
            // "organisation" entries still load a picture over the letter layer.
            if (!"true".equals(friendVal)) {
                if (myName != null && !myName.startsWith("avatar_") && !"".equals(myName) && !"null".equalsIgnoreCase(myName) && !myName.isEmpty()) {
                    avatarImage.setVisibility(View.VISIBLE);
                    myName = CAUtility.getNewNameForOldAVatars(myName);
                    // "myImage" stands for the current user's own picture, requested at 60 dp
                    // square. The returned array holds the URL, a drawable id and a flag saying
                    // whether the image is local.
                    if ("myImage".equals(myName)) {
                        Object[] userImageData = CAUtility.getUserImageLink(getApplicationContext(), (int) (60 * density), (int) (60 * density));
                        String imageUrl = (String) userImageData[0];
                        int imageId = (Integer) userImageData[1];
                        boolean localImage = (Boolean) userImageData[2];
                        if (CAUtility.isValidString(imageUrl)) {
                            // Local images use Glide's default caching. Remote ones skip both the
                            // memory and disk cache, so every fill fetches them again.
                            if (localImage) {
                                if(CAUtility.isActivityDestroyed(UserProfile.this))
                                    return;
                                Glide.with(UserProfile.this)
                                        .load(imageUrl)
                                        .thumbnail(0.1f)
                                        .listener(new RequestListener<Drawable>(){
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                                           DataSource dataSource, boolean isFirstResource) {
                                                // The letter layer is hidden only once a picture is
                                                // ready. On failure false is returned, so Glide's
                                                // own failure handling runs and the letter stays
                                                // visible.
                                                dummyImageLayout.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                                        boolean isFirstResource) {
                                                return false;
                                            }
                                        })
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(avatarImage);
                            }
                            else {
                                if(CAUtility.isActivityDestroyed(UserProfile.this))
                                    return;
                                Glide.with(UserProfile.this)
                                        .load(imageUrl)
                                        .thumbnail(0.1f)
                                        .listener(new RequestListener<Drawable>(){
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                        DataSource dataSource, boolean isFirstResource) {
                                                        dummyImageLayout.setVisibility(View.GONE);
                                                        return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                        boolean isFirstResource) {
                                                        return false;
                                                }
                                        })
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                        .apply(RequestOptions.skipMemoryCacheOf(true))
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(avatarImage);
                            }
                        } else if (imageId > 0) {
                            if(CAUtility.isActivityDestroyed(UserProfile.this))
                                return;
                            Glide.with(UserProfile.this)
                                    .load(imageId)
                                    .listener(new RequestListener<Drawable>(){
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                    DataSource dataSource, boolean isFirstResource) {
                                                dummyImageLayout.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                                                return false;
                                            }
                                    })
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(avatarImage);
                        }
                    } else {
                        if(CAUtility.isActivityDestroyed(UserProfile.this))
                            return;
                        // This branch is reached only when getNewNameForOldAVatars turned the name
                        // into an "avatar_" name, because the check above excludes names that
                        // already start with it.
                        if (myName.startsWith("avatar_")) {
                            int imageId = getResources().getIdentifier(myName, "drawable", getPackageName());
                            if (imageId > 0) {
                                Glide.with(UserProfile.this).load(imageId)
                                        .listener(new RequestListener<Drawable>(){
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                        DataSource dataSource, boolean isFirstResource) {
                                                        dummyImageLayout.setVisibility(View.GONE);
                                                        return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                        boolean isFirstResource) {
                                                        return false;
                                                }
                                        })
                                        .apply(RequestOptions.placeholderOf(new ColorDrawable(Color.TRANSPARENT)))
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(avatarImage);
                            }
                        } else {
                            // Any other name is given to Glide as the model to load, so it is
                            // treated as a path or URL.
                            Glide.with(UserProfile.this).load(myName)
                                    .listener(new RequestListener<Drawable>(){
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                DataSource dataSource, boolean isFirstResource) {
                                                dummyImageLayout.setVisibility(View.GONE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                                                return false;
                                            }
                                    })
                                    .apply(RequestOptions.placeholderOf(new ColorDrawable(Color.TRANSPARENT)))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(avatarImage);
                        }
                    }
                }
            }


        }


        // The second row is only filled when there are more than five rankers. For example, 7
        // rankers fill columns 0 and 1 of the second row and hide columns 2 to 4.
        if (rankersList.size() <= 5) {
            return;
        }
        for (int i = 5; i < 10; i++) {

            // j is the column within the second row. For example, i = 7 gives column 2, which also
            // selects the letter colour below.
            int j = i%5;
            LinearLayout personDisplay = (LinearLayout) secondLayout.getChildAt(j);
            personDisplay.setVisibility(View.INVISIBLE);

            if (rankersList.size() <= i) {
                personDisplay.setVisibility(View.INVISIBLE);
                continue;
            }

            HashMap<String, String> topRanker = rankersList.get(i);

            final String emailId = topRanker.get("email");
            final String friendName     = topRanker.get("name");
            final String helloCode     = topRanker.get("helloCode");
            final String friendFlag     = topRanker.get("friend");

            // The friend flag is logged for every second-row entry.
            Log.d("ExtraOrganizationNew",i+" ; "+friendFlag);

            final String imageLink = topRanker.get("image");
            final String localAvatarName = topRanker.get("avatar");


            final String friendVal = (friendFlag==null ? "false":friendFlag);


            RelativeLayout realImageLayout= (RelativeLayout) personDisplay.getChildAt(0);
            final CACircularImageView  friendAvatar      = (CACircularImageView) realImageLayout.getChildAt(0);
            RelativeLayout dummyImageLayout= (RelativeLayout) realImageLayout.getChildAt(1);
            final TextView                    friendLogo        = (TextView) dummyImageLayout.getChildAt(0);

            //Handeling Premium badge

            if("true".equalsIgnoreCase(topRanker.get("isGold"))){

                realImageLayout.getChildAt(2).setVisibility(View.VISIBLE);
                ImageView badge = (ImageView) ((RelativeLayout) realImageLayout.getChildAt(2)).getChildAt(0);
                badge.setImageResource(R.drawable.gold_badge);

            }else if("true".equalsIgnoreCase(topRanker.get("proUser"))){

                realImageLayout.getChildAt(2).setVisibility(View.VISIBLE);
                ImageView badge = (ImageView) ((RelativeLayout) realImageLayout.getChildAt(2)).getChildAt(0);
                badge.setImageResource(R.drawable.pro_badge);

            } else {

                realImageLayout.getChildAt(2).setVisibility(View.GONE);
            }

            TextView                    rankerRank        = (TextView) realImageLayout.getChildAt(3);
            ImageView                    rankerTeacher        = (ImageView) realImageLayout.getChildAt(4);
            TextView                    rankerCoins       = (TextView) personDisplay.getChildAt(2);
            TextView                    rankerCoins1       = (TextView) personDisplay.getChildAt(3);
            final TextView                    rankerName        = (TextView) personDisplay.getChildAt(1);


            personDisplay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (helloCode == null) {
                        return;
                    }
                    Bundle mBundle = new Bundle();
                    mBundle.putString("emailId", emailId);
                    mBundle.putString("friendName", friendName);
                    mBundle.putBoolean("isCalledFromSearch", true);
                    mBundle.putString("helloCode", helloCode);
                    String localAvNewName = localAvatarName;
                    mBundle.putString("helloCode", helloCode);
                    if (!TextUtils.isEmpty(imageLink) && !imageLink.equals("NOT SET")) {
                        localAvNewName = imageLink;
                    }

                    if (CAUtility.isValidString(localAvNewName)) {
                        mBundle.putString("image", localAvNewName);
                    }

                    Intent openUserPublicProfile = new Intent(UserProfile.this, UserPublicProfile.class);
                    if (CAUtility.isLollipop()) {

                        mBundle.putString("transitionName", "sender_image");
                        mBundle.putBoolean("calledFromPractice", true);
                        openUserPublicProfile.putExtras(mBundle);

                        friendAvatar.setTransitionName("sender_image");
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(UserProfile.this, friendAvatar, "sender_image");
                        startActivity(openUserPublicProfile, options.toBundle());
                    }
                    else
                    {
                        openUserPublicProfile.putExtras(mBundle);
                        startActivity(openUserPublicProfile);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                }
            });

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rankerName.getLayoutParams();
                layoutParams.topMargin = 0;
                rankerName.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rankerName.getLayoutParams();
                layoutParams.topMargin = -20;
                rankerName.setLayoutParams(layoutParams);
            }

            // In the second row an entry with coins "" or "-1" is not skipped as it is in the
            // first row. Its slot stays invisible, but the name, rank, coin formatting and avatar
            // steps below still run for it.
            if (!topRanker.get("coins").equals("") && topRanker.get("coins") != null && !topRanker.get("coins").equals("-1")) {
                personDisplay.setVisibility(View.VISIBLE);
            }

            String name = topRanker.get("name");
            String[] nameList = name.split(" ");
            String nameToSet = nameList[0].toUpperCase(Locale.US);
            rankerRank.setText(topRanker.get("rank"));
            String coins;
            coins = topRanker.get("coins");
            int setLocal = CAUtility.shouldSetEnglishLocaleForString(this);
            if (setLocal == 0)
                coins = NumberFormat.getNumberInstance(new Locale("en", "in")).format(Integer.valueOf(coins));
            else if(setLocal==1)
                coins = NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(coins));
            else coins = NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.valueOf(coins));


            rankerCoins.setText(String.valueOf(coins));
            rankerName.setText(nameToSet);

            if ("1".equalsIgnoreCase(topRanker.get("isTeacher"))) {
                rankerTeacher.setVisibility(View.VISIBLE);
            }

            String myName = localAvatarName;

            // An uploaded image takes the place of the avatar name
            if (!TextUtils.isEmpty(imageLink) && !imageLink.equals("NOT SET")) {
                myName = imageLink;
            }

            CACircularImageView avatarImage = friendAvatar;
            if (myName.startsWith("avatar_")) {
                myName = CAUtility.getNewNameForOldAVatars(myName);
                int imageId = getResources().getIdentifier(myName, "drawable", getPackageName());
                if (imageId > 0) {
                    // Any Throwable from this load is caught, and the stack trace is printed only
                    // when debug mode is on. The slot then carries on without the picture.
                    try{
                        if(CAUtility.isActivityDestroyed(UserProfile.this))
                            return;
                        Glide.with(UserProfile.this).load(imageId)
                                .listener(new RequestListener<Drawable>(){
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                                   DataSource dataSource, boolean isFirstResource) {
                                        dummyImageLayout.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                                boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.circleCropTransform())
                                .into(avatarImage);
                    }catch (Throwable e){
                        if(CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }


                }
            } else {
                // In the second row, a non-avatar entry starts with its picture invisible and only
                // the letter layer showing. The change listener set further down swaps them back.
                avatarImage.setVisibility(View.INVISIBLE);
                final View dummyLayout = dummyImageLayout;
                dummyLayout.setVisibility(View.VISIBLE);
                int height        = ((RelativeLayout.LayoutParams) friendLogo.getLayoutParams()).height;

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) friendLogo.getLayoutParams();
                    layoutParams.height = (int) (50 * density);
                    layoutParams.width = (int) (50 * density);
                    friendLogo.setLayoutParams(layoutParams);
                }

                String nameFirstLetter = topRanker.get("name");
                nameFirstLetter = nameFirstLetter.toUpperCase(Locale.US);
                if (nameFirstLetter.length() > 0) {
                    friendLogo.setText("" + nameFirstLetter.charAt(0));
                }

                if (j == 0) {
                    friendLogo.setBackgroundResource(R.drawable.circle_green);
                } else if (j == 1) {
                    friendLogo.setBackgroundResource(R.drawable.circle_yellow);
                } else if (j == 2) {
                    friendLogo.setBackgroundResource(R.drawable.circle_red);
                } else if (j == 3) {
                    friendLogo.setBackgroundResource(R.drawable.circle_purple);
                } else if (j == 4) {
                    friendLogo.setBackgroundResource(R.drawable.circle_light_blue);
                }
            }

            Log.d("ExtraOrganizationNew",i+" Val; "+friendVal);
            if ("true".equals(friendVal)||"organisation".equals(friendVal)) {
                Log.d("ExtraOrganizationNew","Inside "+friendVal);
                friendLogo.setText("+");
                friendLogo.setBackgroundResource(R.drawable.circle_yellow);
                // Only the second row lets the full name wrap onto more lines for "+" tiles.
                rankerName.setSingleLine(false);
                rankerName.setText(name);
                rankerCoins.setVisibility(View.GONE);
                rankerRank.setVisibility(View.GONE);
                rankerCoins1.setVisibility(View.GONE);

                // This listener replaces the profile-opening one set earlier for the same slot.
                personDisplay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (friendVal.equals("true")) {
                            Bundle mBundle = new Bundle();
                            Intent addFriendactivity = new Intent(UserProfile.this, AddFriendActivity.class);
                            addFriendactivity.putExtras(mBundle);
                            startActivity(addFriendactivity);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                });
            } else {
                rankerCoins.setVisibility(View.VISIBLE);
                rankerRank.setVisibility(View.VISIBLE);
                rankerCoins1.setVisibility(View.VISIBLE);
            }

            // Same rule as in the first row: "true" entries keep the "+" tile, while every other
            // entry, "organisation" included, may load a picture.
            if (!"true".equals(friendVal)) {
                if (myName != null && !myName.startsWith("avatar_") && !"".equals(myName) && !"null".equalsIgnoreCase(myName) && !myName.isEmpty()) {
                    myName = CAUtility.getNewNameForOldAVatars(myName);

                    final View dummyLayout = dummyImageLayout;

                    CACircularImageView circularImage = avatarImage;
                    // When the view reports an image change, the picture is shown and the letter
                    // layer becomes invisible. INVISIBLE keeps the letter layer's space, unlike
                    // the GONE used in the load callbacks.
                    circularImage.setImageChangeListiner(new CACircularImageView.OnImageChangeListiner() {
                        @Override
                        public void imageChangedinView() {
                            circularImage.setVisibility(View.VISIBLE);
                            dummyLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                    // The picture view is made visible at once, before any load completes. The
                    // letter layer stays underneath until a callback hides it.
                    circularImage.setVisibility(View.VISIBLE);

                    // Same "myImage" handling as in the first row, with the same caching
                    // differences between local and remote images.
                    if ("myImage".equals(myName)) {
                        Object[] userImageData = CAUtility.getUserImageLink(getApplicationContext(), (int) (60 * density), (int) (60 * density));
                        String imageUrl = (String) userImageData[0];
                        int imageId = (Integer) userImageData[1];
                        boolean localImage = (Boolean) userImageData[2];
                        if (CAUtility.isValidString(imageUrl)) {
                            if (localImage) {
                                if(CAUtility.isActivityDestroyed(UserProfile.this))
                                    return;
                                Glide.with(UserProfile.this)
                                        .load(imageUrl)
                                        .thumbnail(0.1f)
                                        .listener(new RequestListener<Drawable>(){
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                    DataSource dataSource, boolean isFirstResource) {
                                                    dummyLayout.setVisibility(View.GONE);
                                                    return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                                                    return false;
                                            }
                                        })
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(circularImage);
                            }
                            else {
                                if(CAUtility.isActivityDestroyed(UserProfile.this))
                                    return;
                                Glide.with(UserProfile.this)
                                        .load(imageUrl)
                                        .thumbnail(0.1f)
                                        .listener(new RequestListener<Drawable>(){
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model,
                                                        Target<Drawable> target,
                                                        DataSource dataSource, boolean isFirstResource) {
                                                        dummyLayout.setVisibility(View.GONE);
                                                        return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {
                                                        return false;
                                                }
                                        })
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                        .apply(RequestOptions.skipMemoryCacheOf(true))
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(circularImage);
                            }
                        } else if (imageId > 0) {
                            if(CAUtility.isActivityDestroyed(UserProfile.this))
                                return;
                            Glide.with(UserProfile.this)
                                    .load(imageId)
                                    .listener(new RequestListener<Drawable>(){
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                DataSource dataSource, boolean isFirstResource) {
                                                dummyLayout.setVisibility(View.GONE);
                                                return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                                                return false;
                                        }
                                    })
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(circularImage);
                        }
                    } else {
                        if(CAUtility.isActivityDestroyed(UserProfile.this))
                            return;
                        if (myName.startsWith("avatar_")) {
                            int imageId = getResources().getIdentifier(myName, "drawable", getPackageName());
                            if (imageId > 0) {
                                Glide.with(UserProfile.this).load(imageId)
                                        .listener(new RequestListener<Drawable>(){
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                        DataSource dataSource, boolean isFirstResource) {
                                                        dummyLayout.setVisibility(View.GONE);
                                                        return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                        boolean isFirstResource) {
                                                        return false;
                                                }
                                        })
                                        .apply(RequestOptions.placeholderOf(new ColorDrawable(Color.TRANSPARENT)))
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(circularImage);
                            }
                        } else {
                            Glide.with(UserProfile.this).load(myName)
                                    .listener(new RequestListener<Drawable>(){
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                    DataSource dataSource, boolean isFirstResource) {
                                                    dummyLayout.setVisibility(View.GONE);
                                                    return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                                                    return false;
                                            }
                                    })
                                    .apply(RequestOptions.placeholderOf(new ColorDrawable(Color.TRANSPARENT)))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(circularImage);
                        }
                    }
                }
            }

        }
    }

    /**
     * Static, so it is shared by every instance of this activity and survives across launches
     * within the same process.
     */
    public static List<HashMap<String, String>> listItems = new ArrayList<>();

    /**
     * Current heading size in sp. fitTextSize lowers it one step at a time and never raises it
     * again.
     */
    public float                headingTextSize            = 80f;

    public boolean facebookLinked = false;

    /**
     * Fetches the user's B2B rank with a blocking server call. Results go to Preferences and
     * toasts are posted through runOnUiThread, so this is meant to run off the main thread.
     */
    public void computeB2BRanks() {
        final String email = UserEarning.getUserId(getApplicationContext());
        final DatabaseInterface dbHelper = new DatabaseInterface(getApplicationContext());
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar gc = Calendar.getInstance();
        String defaultB2BRegistrationDate = sdf.format(gc.getTime());
        // The stored date must use the dd-MM-yyyy pattern above. A different format falls through
        // to the ParseException branch.
        String b2bRegistrationDate = Preferences.get(getApplicationContext(), "B2B_INSTALL_DATE", defaultB2BRegistrationDate);
        // Used only if parsing fails. It carries the current time of day, while a successful parse
        // of the default string gives midnight of today.
        long b2bRegDateInLong = gc.getTimeInMillis(); // fallback case

        try {
            Date dateObj = sdf.parse(b2bRegistrationDate);
            b2bRegDateInLong = dateObj.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        int coins[];

        int organizationId = Defaults.getInstance(getApplicationContext()).organizationId;
        // When the lesson tab is shown, earnings are counted with organization 0 instead of the
        // configured organizationId. Only coins[0] is sent to the server.
        if (CAUtility.getTabShowStatus(getApplicationContext(), "lesson")) {
            if (CAUtility.shouldFetchRankAFterADate(getApplicationContext())) {
                coins = dbHelper.getUserEarningAfterDate(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, 0, b2bRegDateInLong);
            } else {
                coins = dbHelper.getUserEarning(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, 0);
            }
        } else {
            if (CAUtility.shouldFetchRankAFterADate(getApplicationContext())) {
                coins = dbHelper.getUserEarningAfterDate(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, organizationId, b2bRegDateInLong);
            } else {
                coins = dbHelper.getUserEarning(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, organizationId);
            }
        }

        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");

        ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
        postParams.add(new CAServerParameter("location", "true"));
        postParams.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
        postParams.add(new CAServerParameter("city", city));
        postParams.add(new CAServerParameter("coin", "" + coins[0]));
        postParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        postParams.add(new CAServerParameter("enterprise", Defaults.getInstance(getApplicationContext()).companyName));
        String organisation = Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA");
        postParams.add(new CAServerParameter("organisation", organisation));
        String schoolName = Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA");
        postParams.add(new CAServerParameter("schoolName", schoolName));


        String                                       urlParameters;
        try {
            urlParameters = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserRankByEmail", postParams);
            JSONObject serverResObj = new JSONObject(urlParameters);
            // A reply without "success" changes nothing, so the refresh-rank icon flag and all
            // stored ranks stay as they were.
            if (serverResObj.has("success")) {
                Log.d("REfreshRankNew", "set 14");
                Preferences.put(this, "SHOULD_SHOW_REFRESH_RANK_ICON", false);
                JSONObject successObj = new JSONObject();
                successObj = serverResObj.getJSONObject("success");
                String languageValue = null;
                if (successObj.has("language")) {
                    languageValue = successObj.optString("language");
                }
                // equalsIgnoreCase(null) is false, so a response without "language" takes the
                // mismatch branch, the same as a reply for another language.
                if (Defaults.getInstance(getApplicationContext()).fromLanguage.equalsIgnoreCase(languageValue)) {

                    // This stays -1 when the server omits "b2b_rank". It is still written below,
                    // so a missing value replaces any earlier stored B2B rank.
                    int b2b_rank = -1;
                    if (successObj.has("b2b_rank")) {
                        b2b_rank = Integer.valueOf(successObj.optString("b2b_rank"));
                    }

                    if (successObj.has("max_b2b_rank")) {
                        int maxB2BRank = Integer.valueOf(successObj.optString("max_b2b_rank"));
                        Preferences.put(getApplicationContext(), "userB2BMaxRank", maxB2BRank);
                    }

                    Preferences.put(getApplicationContext(), "userB2BRank", b2b_rank);

                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    // Stored as dd-MMM-yyyy with US month abbreviations. This is a different
                    // pattern from the dd-MM-yyyy install date, so readers of userRankDate must
                    // parse it with this pattern.
                    String date = sdf2.format(cal.getTime());
                    Preferences.put(getApplicationContext(), "userRankDate", date);

                    //show toast
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The success toast appears only for Facebook-linked users, while the
                            // "not updated" toast below is always shown.
                            if (facebookLinked)
                                CAUtility.showToast(getString(R.string.rank_updated));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CAUtility.showToast(getString(R.string.rank_not_updated));
                        }
                    });
                    // On a language mismatch, the four normal-rank keys are reset to -1 as the "no
                    // rank" marker. The B2B keys written above keep their earlier values.
                    Preferences.put(getApplicationContext(), "userMaxRank", -1);
                    Preferences.put(getApplicationContext(), "userRank", -1);
                    Preferences.put(getApplicationContext(), "userCityMaxRank", -1);
                    Preferences.put(getApplicationContext(), "userCityRank", -1);
                }
            }
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Normal (non-B2B) rank refresh. It always counts earnings with organization 0 and sends
     * location "false". Like computeB2BRanks, it blocks on the network and must run off the main
     * thread.
     */
    public void computeNormalRanks() {
        final String email = UserEarning.getUserId(getApplicationContext());
        final DatabaseInterface dbHelper = new DatabaseInterface(getApplicationContext());

        int coins[] = dbHelper.getUserEarning(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, 0);

        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");


        ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
        postParams.add(new CAServerParameter("location", "false"));
        postParams.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
        postParams.add(new CAServerParameter("coin", "" + coins[0]));
        postParams.add(new CAServerParameter("city", city));
        postParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        postParams.add(new CAServerParameter("enterprise", Defaults.getInstance(getApplicationContext()).companyName));
        String organisation = Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA");
        postParams.add(new CAServerParameter("organisation", organisation));
        String schoolName = Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA");
        postParams.add(new CAServerParameter("schoolName", schoolName));

        String urlParameters;
        try {
            urlParameters = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserRankByEmail", postParams);
            JSONObject serverResObj = new JSONObject(urlParameters);
            if (serverResObj.has("success")) {
                Log.d("REfreshRankNew", "set 13");
                Preferences.put(this, "SHOULD_SHOW_REFRESH_RANK_ICON", false);
                // Recorded before the language check, so a mismatched-language reply still counts
                // as a refresh time. Only the normal path writes this key.
                Preferences.put(getApplicationContext(), "USER_RANK_LAST_TIME", System.currentTimeMillis());

                JSONObject successObj = new JSONObject();
                successObj = serverResObj.getJSONObject("success");
                String languageValue = null;
                if (successObj.has("language")) {
                    languageValue = successObj.optString("language");
                }
                if (Defaults.getInstance(getApplicationContext()).fromLanguage.equalsIgnoreCase(languageValue)) {

                    int rank = Integer.valueOf(successObj.optString("rank"));

                    // Each optional key overwrites its preference only when present, so fields the
                    // server omits keep their previous stored values.
                    if (successObj.has("city_rank")) {
                        int cityRank = Integer.valueOf(successObj.optString("city_rank"));
                        Preferences.put(getApplicationContext(), "userCityRank", cityRank);
                    }
                    if (successObj.has("maxRank")) {
                        int maxRank = Integer.valueOf(successObj.optString("maxRank"));
                        Preferences.put(getApplicationContext(), "userMaxRank", maxRank);
                    }
                    if (successObj.has("max_org_rank")) {
                        int organizationMaxRank = Integer.valueOf(successObj.optString("max_org_rank"));
                        Preferences.put(getApplicationContext(), "userMaxOrgRank", organizationMaxRank);
                        Log.d("ExtraOrganizationRank", "third " + organizationMaxRank);

                    }

                    if (successObj.has("max_school_rank")) {
                        int maxSchoolRank = Integer.valueOf(successObj.optString("max_school_rank"));
                        Preferences.put(getApplicationContext(), "USER_MAX_SCHOOL_RANK", maxSchoolRank);
                    }
                    if (successObj.has("school_rank")) {
                        int userSchoolRank = Integer.valueOf(successObj.optString("school_rank"));
                        Preferences.put(getApplicationContext(), "USER_SCHOOL_RANK", userSchoolRank);
                    }
                    if (successObj.has("max_among_school_rank")) {
                        int maxAmongSchoolRank = Integer.valueOf(successObj.optString("max_among_school_rank"));
                        Preferences.put(getApplicationContext(), "USER_MAX_SCHOOL_AMONG_RANK", maxAmongSchoolRank);
                    }
                    if (successObj.has("among_school_rank")) {
                        int userAmongSchoolRank = Integer.valueOf(successObj.optString("among_school_rank"));
                        Preferences.put(getApplicationContext(), "USER_SCHOOL_AMONG_RANK", userAmongSchoolRank);
                    }
                    if (successObj.has("org_rank")) {
                        int organizationRank = Integer.valueOf(successObj.optString("org_rank"));
                        Preferences.put(getApplicationContext(), "userOrgRank", organizationRank);
                    }
                    if (successObj.has("max_city_rank")) {
                        int cityMaxRank = Integer.valueOf(successObj.optString("max_city_rank"));
                        Preferences.put(getApplicationContext(), "userCityMaxRank", cityMaxRank);
                    }


                    // The overall rank is written after the optional per-city, per-org and
                    // per-school values.
                    Preferences.put(getApplicationContext(), "userRank", rank);

                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    String date = sdf2.format(cal.getTime());
                    Preferences.put(getApplicationContext(), "userRankDate", date);


                    //show toast
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (facebookLinked)
                                CAUtility.showToast(getString(R.string.rank_updated));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CAUtility.showToast(getString(R.string.rank_not_updated));
                        }
                    });
                    Preferences.put(getApplicationContext(), "userMaxRank", -1);
                    Preferences.put(getApplicationContext(), "userRank", -1);
                    Preferences.put(getApplicationContext(), "userCityMaxRank", -1);
                    Preferences.put(getApplicationContext(), "userCityRank", -1);
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }

    }

    /**
     * Shrinks the font size until the text fits the available width
     *
     * @param textView
     */
    public final void fitTextSize(TextView textView) {
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // This decrement runs on every call, including the last one that fits. headingTextSize
        // therefore ends one below the size actually applied, and because it is a field, the next
        // call starts from there instead of 80.
        headingTextSize--;
        // Recursion step: the width is measured at the size from the previous pass, and the limit
        // is (touchStartY - 32) * density pixels. For example, touchStartY 360 and density 2 give
        // 656 px. Each pass shrinks by 1 sp until the measured width fits.
        if (textView.getMeasuredWidth() > (touchStartY - 32) * density) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, headingTextSize);
            fitTextSize(textView);
        }
    }

    /**
     * Each section is shown or hidden together with its divider, so a hidden section leaves no
     * stray separator. The "progressLayout" key controls the B2B views, and "socialLoginLayout"
     * controls the location panel.
     */
    public final void updateLayoutVisibility() {
        if (isProfileSectionVisible("nameLayout")) {
            editLayout.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
        }
        if (isProfileSectionVisible("coinsLayout")) {
            coinsLayout.setVisibility(View.VISIBLE);
            afterCoinsDivider.setVisibility(View.VISIBLE);
        } else {
            coinsLayout.setVisibility(View.GONE);
            afterCoinsDivider.setVisibility(View.GONE);
        }
        if (isProfileSectionVisible("progressLayout")) {
            b2bRankLayout.setVisibility(View.VISIBLE);
            b2bContainer.setVisibility(View.VISIBLE);
            afterProgressDivider.setVisibility(View.VISIBLE);
        } else {
            b2bRankLayout.setVisibility(View.GONE);
            b2bContainer.setVisibility(View.GONE);
            afterProgressDivider.setVisibility(View.GONE);
        }
        if (isProfileSectionVisible("socialLoginLayout")) {
            locationPanelLayout.setVisibility(View.VISIBLE);
        } else {
            locationPanelLayout.setVisibility(View.GONE);
        }
    }

    public final void showBadgesHelpDialog() {
        try {
            // Checked before building and again before show(). Showing a dialog on a finished
            // activity throws a window-token error.
            if (CAUtility.isActivityDestroyed(this)) {
                return;
            }
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
            View alertDialogView = layoutInflaterAndroid.inflate(R.layout.alert_dialog, null);

            RelativeLayout headerLayout = (RelativeLayout) alertDialogView.findViewById(R.id.headerLayout);
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

            TextView headingTV = (TextView) alertDialogView.findViewById(R.id.headingTV);
            headingTV.setTextColor(ContextCompat.getColor(this, R.color.ca_blue));
            headingTV.setAlpha(0.87f);
            headingTV.setText("Badges");
            headingTV.setPadding(0, (int) (16 * density), 0, 0);
            headingTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            headerLayout.setVisibility(View.VISIBLE);

            TextView negativeButton = (TextView) alertDialogView.findViewById(R.id.negativeButton);
            negativeButton.setVisibility(View.GONE);

            final TextView positiveButton = (TextView) alertDialogView.findViewById(R.id.positiveButton);
            positiveButton.setText("OK");
            positiveButton.setTextColor(ContextCompat.getColor(this, R.color.ca_green));


            TextView titleText = (TextView) alertDialogView.findViewById(R.id.titleText);
            titleText.setText(getString(R.string.badge_help_text));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

            alertDialogBuilder.setView(alertDialogView);
            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            if (!CAUtility.isActivityDestroyed(this)) {
                dialog.show();
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public final void loadAvatar() {
        // Returns the remote URL, a drawable resource id and a custom-image flag, in that order,
        // for a 60 dp square avatar.
        Object[] imageProps = CAUtility.getUserImageLink(getApplicationContext(), (int) (60 * density), (int) (60 * density));
        String imageUrl = (String) imageProps[0];
        int profileImage = (Integer) imageProps[1];
        boolean imageCustom = (Boolean) imageProps[2];
        if (CAUtility.isValidString(imageUrl)) {
            // For a custom upload, the default Glide caching is kept. The branch below bypasses
            // both the disk and memory caches, so a changed image at the same URL is fetched fresh
            // each time.
            if (imageCustom) {
                if (CAUtility.isActivityDestroyed(this))
                    return;
                Glide
                        .with(this)
                        .load(imageUrl)
                        .thumbnail(0.1f)
                        .apply(RequestOptions.circleCropTransform())
                        .into(avatarView);
            } else {
                if (CAUtility.isActivityDestroyed(this))
                    return;
                Glide.with(this)
                        .load(imageUrl)
                        .thumbnail(0.1f)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.circleCropTransform())
                        .into(avatarView);
            }
        } else if(profileImage > 0){
            if (CAUtility.isActivityDestroyed(this))
                return;
            //Smiling Avatars
            final String specialAvatarDetails = Preferences.get(getApplicationContext(),"USER_SPECIAL_AVATAR_DETAILS","{}");
            try {
                JSONObject specialAvObj = new JSONObject(specialAvatarDetails);
                Log.d("SmilingVatars","Profile speaciaAvObj "+specialAvObj);
                final String avatarImagePath = specialAvObj.optString("imagePath");
                String avatarStartDateVal = specialAvObj.optString("startDateVal");
                String avatarEndDateVal = specialAvObj.optString("endDateVal");
                final String avatarId = specialAvObj.optString("id");

                if(!TextUtils.isEmpty(avatarImagePath)) {
                    // The special avatar is used only inside its start/end window. Outside that
                    // window, the plain profileImage drawable is loaded instead.
                    boolean bannerExpired = HomeworkUtility.checkIfBannerExpired(avatarStartDateVal, avatarEndDateVal);
                    Log.d("SmilingVatars", "Profile isbannerExpired " + bannerExpired);
                    if (!bannerExpired) {
                        //get image from server

                        Glide
                                .with(this)
                                .asBitmap()
                                .load(avatarImagePath)
                                .thumbnail(0.1f)
                                .apply(RequestOptions.placeholderOf(profileImage))
                                .apply(RequestOptions.circleCropTransform())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        if (resource == null) {
                                            Log.d("SmilingVatars", "Profile hwNew iff resouse");
                                        } else {
                                            Log.d("SmilingVatars", "Profile hwNew Else resouse");
                                            //set bitmap to image view
                                            HashMap<String, String> eventData = new HashMap<>();
                                            eventData.put("avatarId", avatarId);
                                            CAUtility.event(getApplicationContext(), "SpecialAvatarShown", eventData);
                                            // The bitmap goes to the profileImage view,
                                            // not to avatarView. The analytics
                                            // event fires every time the image is delivered.
                                            UserProfile.this.profileImage.setImageBitmap(resource);
                                        }
                                    }
                                });
                    }else{
                        //banner expired
                        //load fallback image in case of expiry
                        Glide.with(this)
                                .load(profileImage)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.circleCropTransform())
                                .into(avatarView);
                    }
                }else{
                    Log.d("SmilingVatars", "Profile euwyqtqwy");
                    Glide.with(this)
                            .load(profileImage)
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .apply(RequestOptions.skipMemoryCacheOf(true))
                            .apply(RequestOptions.circleCropTransform())
                            .into(avatarView);
                }
            }catch (Exception e){

            }
        } else {
            // Reached when there is no valid URL and no positive drawable id. It shows the bundled
            // placeholder, cropped to a circle.
            Glide
                    .with(this)
                    .load(R.drawable.user_placeholder)
                    .circleCrop()
                    .into(avatarView);
        }
    }

    /**
     * These lists are static, so they are shared by all instances of this activity.
     */
    public static List<HashMap<String, String>> rankList = new ArrayList<>();

    public static List<HashMap<String, String>> otherRankList = new ArrayList<>();

    public TextView detailText;

    public SlidingTabLayoutBlue slidingTabs;

    /**
     * Call this off the UI thread, because it waits for the server response before returning.
     * Missing preferences are sent as "NA".
     */
    public void getToppersLeaderBoardData() {
        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("location", "true"));
        params.add(new CAServerParameter("city", city));
        String organisation = Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA");
        params.add(new CAServerParameter("organisation", organisation));
        params.add(new CAServerParameter("schoolName", Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA")));
        try {
            String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getTopRankers", params);
            JSONObject responseObject = new JSONObject(response);
            // Each section is cached only when it is present as a JSON object. Otherwise the
            // previously cached value is kept.
            if (responseObject.has("success") && responseObject.get("success") instanceof JSONObject) {
                JSONObject successObject = responseObject.getJSONObject("success");
                Preferences.put(getApplicationContext(), "topRankersDetails", successObject.toString());
            }
            if (responseObject.has("b2b_success") && responseObject.get("b2b_success") instanceof JSONObject) {
                JSONObject b2bObject = responseObject.getJSONObject("b2b_success");
                Preferences.put(getApplicationContext(), "b2bTopRankersDetails", b2bObject.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Shows the second panel and hides the other panels and the summary views.
    public final void showSecondPanel() {
        errorLayout.setVisibility(View.GONE);
        birthdayText.setVisibility(View.GONE);
        cityRankToggle.setVisibility(View.GONE);
        closeInfoText.setVisibility(View.VISIBLE);
        cityRankLayout2.setVisibility(View.VISIBLE);
        cityRankLayout.setVisibility(View.GONE);
        friendDialogLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        normalRankLayout.setVisibility(View.GONE);
    }

    // Shows the third panel and hides the other panels and the summary views.
    public final void showThirdPanel() {
        errorLayout.setVisibility(View.GONE);
        birthdayText.setVisibility(View.GONE);
        cityRankToggle.setVisibility(View.GONE);
        closeInfoText.setVisibility(View.VISIBLE);
        cityRankLayout2.setVisibility(View.GONE);
        cityRankLayout.setVisibility(View.GONE);
        friendDialogLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        normalRankLayout.setVisibility(View.GONE);
    }

    @TargetApi(21)
    public final void showMessageDialog(int messageResId) {
        // The Material dialog theme needs API 21, hence the TargetApi annotation. The dialog can
        // only be closed with the button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        // The dialog is shown only while the activity is not destroyed.
        if (!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    // Shows the fourth panel and hides the other panels and the summary views.
    public final void showFourthPanel() {
        birthdayText.setVisibility(View.GONE);
        closeInfoText.setVisibility(View.VISIBLE);
        cityRankToggle.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        cityRankLayout2.setVisibility(View.GONE);
        cityRankLayout.setVisibility(View.GONE);
        friendDialogLayout.setVisibility(View.GONE);
        normalRankLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public final void showImageOptionsMenu() {
        final PopupMenu popupMenu = new PopupMenu(this, avatarView);
        popupMenu.inflate(R.menu.image_option_menu);
        if (!Preferences.get(this, "USER_CUSTOM_AVATAR_DETAILS", "").equalsIgnoreCase("")) {
            popupMenu.getMenu().getItem(0).setTitle(getString(R.string.editCustomAvatar));
        }
        // The first menu item is always hidden, whatever its title.
        popupMenu.getMenu().getItem(0).setVisible(false);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popupMenu.dismiss();
                switch (item.getItemId()) {
                    case R.id.chooseAvatar:
                        openAvatarsScreen();
                        break;
                    case R.id.choosePhoto:
                        openGallery();
                        break;
                    case R.id.customAvatar:
                        startActivityForResult(new Intent(UserProfile.this, ChooseCustomAvatar.class), 10);
                        break;
                    case R.id.refreshFacebook:
                        // The refresh actions need a network connection. When offline, only a
                        // toast is shown.
                        if (CAUtility.isConnectedToInternet(UserProfile.this.getApplicationContext())) {
                            setFacebookProfileImage();
                            break;
                        }
                        CAUtility.showToast(UserProfile.this.getString(R.string.network_error_1));
                        break;
                    case R.id.refreshGoogle:
                        if (CAUtility.isConnectedToInternet(UserProfile.this.getApplicationContext())) {
                            setGoogleProfileImage();
                            break;
                        }
                        CAUtility.showToast(UserProfile.this.getString(R.string.network_error_1));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // MenuPopupHelper is used instead of popupMenu.show() so that the menu icons can be forced
        // visible.
        MenuPopupHelper helper = new MenuPopupHelper(this, (MenuBuilder) popupMenu.getMenu(), avatarView);
        helper.setForceShowIcon(true);
        if (!CAUtility.isActivityDestroyed(this)) {
            helper.show();
        }
    }

    // Shows the first panel and hides the other panels and the summary views.
    public final void showFirstPanel() {
        birthdayText.setVisibility(View.GONE);
        closeInfoText.setVisibility(View.VISIBLE);
        cityRankToggle.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        cityRankLayout2.setVisibility(View.GONE);
        cityRankLayout.setVisibility(View.VISIBLE);
        friendDialogLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        normalRankLayout.setVisibility(View.GONE);
    }

    @TargetApi(21)
    public final void showNoticeDialog(int messageResId) {
        // Same behaviour as showMessageDialog: the dialog cannot be cancelled, and it is shown
        // only while the activity is alive.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        if (!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    public final void startGoogleSignIn() {
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 1);
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent photoPickerIntent) {
        String currAnimateJSONPath_avatarMaster = "";
        try {
            // The superclass call is guarded so that an exception thrown while it delivers the
            // result cannot skip the request-code handling below.
            super.onActivityResult(requestCode, resultCode, photoPickerIntent);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Request code 1 is the code used by startGoogleSignIn, 2 is the photo picker, 203 is the
        // crop screen started below, 4 is the avatar picker and 10 is the custom avatar editor.
        // Any other code goes to Facebook, but only when the result is RESULT_OK.
        if (requestCode == 1) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(photoPickerIntent);
            handleGoogleSignInResult(result);
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && photoPickerIntent != null) {
                try {
                    // The picked image is cropped to a 1:1 square before it is used as the profile
                    // image.
                    CropImage.activity(photoPickerIntent.getData())
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setAspectRatio(1, 1)
                            .start(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    CAUtility.showToast("Something went wrong");
                }
            } else {
                CAUtility.showToast(UserProfile.this.getString(R.string.picked_no_image));
            }
        } else if (requestCode == 203) {
            final CropImageView.CropResult result = CropImage.getActivityResult(photoPickerIntent);
            if (resultCode == Activity.RESULT_OK) {
                final Uri imageUri = result.getUri();
                this.avatarLayout.setVisibility(View.VISIBLE);
                // The bitmap is decoded off the UI thread. Its target size is 60 dp in pixels; for
                // example, density 2.0 gives 120 x 120.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            selectedBitmap = CAUtility.getBitmap(imageUri.getPath(), null,
                                    (int) (density * 60),
                                    (int) (density * 60));
                            // If decoding fails, nothing else changes: the status text, the
                            // preferences and the upload stay as they were.
                            if (selectedBitmap == null) {
                                return;
                            }

                            profileBitmap = BitmapFactory.decodeFile(imageUri.getPath());
                            UserProfile.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The pending bitmap is shared state, so it is read again on
                                    // the UI thread before it is shown and uploaded.
                                    if (selectedBitmap != null) {
                                        if (profileImage != null) {
                                            profileImage.setImageBitmap(selectedBitmap);
                                        }
                                        Preferences.put(getApplicationContext(), "PROFILE_IMAGE", "Local");
                                        refreshAvatar();

                                        // Any earlier loader is cancelled so that only the latest
                                        // picked image is uploaded.
                                        if (imageLoader != null) {
                                            imageLoader.cancel(true);
                                        }
                                        imageLoader = new UserImageLoader();
                                        // From API 11, the upload is sent to the thread pool so it
                                        // does not wait behind other tasks. The array order is
                                        // pending bitmap first, then the Facebook bitmap.
                                        if (Build.VERSION.SDK_INT >= 11) {
                                            imageLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                    new Bitmap[]{selectedBitmap, profileBitmap});
                                        } else {
                                            imageLoader.execute(
                                                    new Bitmap[]{selectedBitmap, profileBitmap});
                                        }
                                        // The FROM_* flags record the image source. Exactly one is
                                        // true after a photo is picked.
                                        Preferences.put(getApplicationContext(), "FROM_FACEBOOK", false);
                                        Preferences.put(getApplicationContext(), "FROM_PHOTOS", true);
                                        Preferences.put(getApplicationContext(), "FROM_CUSTOM_AVATAR", false);
                                        Preferences.put(getApplicationContext(), "FROM_GOOGLEPLUS", false);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else {
                CAUtility.showToast(UserProfile.this.getString(R.string.picked_no_image));
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                final int avatarResId = photoPickerIntent.getIntExtra("avatar_image", R.drawable.avataar_profile);
                // The resource entry name becomes the avatar key. It is stored in PROFILE_IMAGE
                // and used to build the JSON file names below.
                String avatar = getResources().getResourceEntryName(avatarResId);
                Preferences.put(UserProfile.this, "FROM_AVATARS", avatar);

                // Any failure while copying the avatar files is ignored. PROFILE_IMAGE is still
                // set and the avatar is still refreshed.
                try {
                    String assetDir = getFilesDir() + CAFragmentComicAvatar.basePath;

                    String currAvatarJSONPath_avatarMaster = assetDir + "avatar_master_folder/" + avatar + ".json";
                    String fromFileName;
                    String currAvatarJSONPath_animateFolder = assetDir + "avatar_master_folder/avatar_current_animate.json";
                    String currAvatarJSONPath_currFolder = assetDir + "avatar_master_folder/avatar_current.json";

                    File currAvatarFile = new File(currAvatarJSONPath_avatarMaster);
                    File toFile = new File(currAvatarJSONPath_currFolder);

                    Log.d("AVatarRefressh","currAvatarJSONPath "+currAvatarJSONPath_currFolder+" ; "+currAvatarJSONPath_avatarMaster);
                    /*Replace different avatar json*/
                    CAUtility.copyFile(currAvatarFile, toFile);
                        /*Remove entry from custom avatar*/
                    Preferences.put(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS", "");

                    /*Get avatar animation*/
                    if (avatar.startsWith("avatar_f")) {
                        currAnimateJSONPath_avatarMaster = "avatar_f_animate.json";
                    } else if (avatar.startsWith("avatar_m")) {
                        currAnimateJSONPath_avatarMaster =  "avatar_m_animate.json";
                    }
                    // The animation file is chosen by the avatar name prefix, avatar_f or
                    // avatar_m.
                    fromFileName = assetDir + "avatar_master_folder/" + currAnimateJSONPath_avatarMaster;

                    toFile = new File(currAvatarJSONPath_animateFolder);
                    /*Replace different avatar animate json*/
                        CAUtility.copyFile(new File(fromFileName), toFile);
                } catch (Exception e) {
                }

                // PROFILE_IMAGE holds the avatar name here, and "Local" after a picked photo.
                Preferences.put(getApplicationContext(), "PROFILE_IMAGE", avatar);
                refreshAvatar();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap avatarBitmap = CAUtility.getBitmap(UserProfile.this.getResources(), avatarResId,
                                (int) (density * 60),
                                (int) (density * 60));
                        UserProfile.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (profileImage != null) {
                                    profileImage.setImageBitmap(avatarBitmap);
                                }
                            }
                        });
                        // All four source flags are cleared, because a built-in avatar is none of
                        // these sources. They are written on the worker thread after the image
                        // update is posted.
                        Preferences.put(getApplicationContext(), "FROM_FACEBOOK", false);
                        Preferences.put(getApplicationContext(), "FROM_PHOTOS", false);
                        Preferences.put(getApplicationContext(), "FROM_CUSTOM_AVATAR", false);
                        Preferences.put(getApplicationContext(), "FROM_GOOGLEPLUS", false);
                    }
                }).start();
            }
        } else if (requestCode == 10) {
            // A custom avatar result only reloads and shows the bitmap. The source flags and
            // PROFILE_IMAGE are left as they are.
            if (resultCode == Activity.RESULT_OK) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap avatarBitmap = CAUtility.getCustomAvatar(getApplicationContext(),
                                (int) (density * 60),
                                (int) (density * 60));
                        UserProfile.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (profileImage != null) {
                                    profileImage.setImageBitmap(avatarBitmap);
                                }
                            }
                        });
                    }
                }).start();
            }
        } else if (resultCode == Activity.RESULT_OK && facebookCallbackManager != null) {
            // The Facebook callback receives only successful results, and only when its manager
            // has been set.
            facebookCallbackManager.onActivityResult(requestCode, resultCode, photoPickerIntent);
        }
    }

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        try {
            // While the user image is uploading, back is refused with a toast and the activity
            // stays open.
            if (this.isUserImageUploading) {
                CAUtility.showToast(getString(R.string.login_in_process));
            } else {
                try {
                    // On API 23 and above, when the profile is scrolled more than 10 px down, the
                    // first back press only scrolls to the top and returns. The listener then
                    // calls onBackPressed again once scrollY reaches 0. imageChanged is set to
                    // true, so that second pass skips this branch and finishes the activity.
                    if (Build.VERSION.SDK_INT >= 23 && this.profileScroll.getScrollY() > 10 && !this.imageChanged) {
                        this.profileScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                if (scrollY == 0) {
                                    // The listener is removed before re-entering onBackPressed, so
                                    // later scroll events at 0 cannot trigger it again.
                                    profileScroll.setOnScrollChangeListener(null);
                                    UserProfile.this.onBackPressed();
                                }
                            }
                        });
                        // The scroll is posted so it runs after the listener above is installed
                        // and after the current input event has finished.
                        this.profileScroll.post(new Runnable() {
                            @Override
                            public void run() {
                                profileScroll.fullScroll(ScrollView.FOCUS_UP);
                                imageChanged = true;
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                super.onBackPressed();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is created only if missing, then reattached. The selected tab is restored
        // without animation.
        if (pagerAdapter == null) {
            pagerAdapter = new RankPagerAdapter(getSupportFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedTab, false);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        connectionResult = result;
        googleLoginText.setText(getString(R.string.login_connect));
        // The login button is enabled again on every failure, so the user can retry.
        googleLoginButton.setEnabled(true);
        googleLoginButton.setAlpha(1.0f);
        // Without a resolution, the error code is kept for later display and no sign-in retry is
        // made.
        if (!result.hasResolution()) {
            showPlayServicesError = true;
            playServicesErrorCode = result.getErrorCode();
            return;
        }
        // The error is resolved only when the user has asked to connect and no Google login is
        // already in progress.
        if (!googleLoginInProgress) {
            connectionResult = result;
            if (connecting) {
                resolveConnectionFailure();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reconnected at once. No retry limit is applied.
        googleApiClient.connect();
    }

	public LinearLayout progressLinearLayout;

	public LinearLayout cityRankLayout2;

	public TextView googleBonusCoinsText;

	public ImageView coverEditIcon;

	public TextView ageText;

	public TextView cityRankToggle;

	public int cityRankPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_profile);

		firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
		locationListener = new LocationUpdateListener();

		coverEditIcon = (ImageView) findViewById(R.id.settingIcon);
		if(savedInstanceState != null)
		{
			onRestoreInstanceState(savedInstanceState);
		}

		if(CAUtility.isTablet(this))
		{
			// On tablets the title text is enlarged to 20sp.
			TextView defaultSubmit =  findViewById(R.id.title) ;
			defaultSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
		UserKeysDB.getAllKeysData();

		coverEditIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu menu = new PopupMenu(UserProfile.this, coverEditIcon);
				menu.inflate(R.menu.user_profile_menu);

				menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						menu.dismiss();
						switch (item.getItemId()) {
							case R.id.changeOrg:
								// These keys are reset to "NA", the same value the tab setup
								// checks for "no organization", before the rank data is reloaded.
								Preferences.put(getApplicationContext(), "USER_ORGANIZATION", "NA");
								Preferences.put(getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", "NA");
								Preferences.put(getApplicationContext(), "USER_ORGANIZATION_LONG_NAME", "NA");
								Preferences.put(getApplicationContext(), "USER_INDUSTRY", "NA");
								updateOrganizationRankTab();
								break;
						}
						return false;
					}
				});
				// The popup is shown only while the activity is still alive, since the click can
				// arrive after the activity has started finishing.
				if (!CAUtility.isActivityDestroyed(UserProfile.this))
					menu.show();
			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);

		density  = getResources().getDisplayMetrics().density;
		// This is the screen width in density-independent pixels. For example, 1080 px at density
		// 3.0 gives 360.
		touchStartY = outMetrics.widthPixels / density;

		nameParts = getResources().getStringArray(R.array.userprofile_tabs_name);
		cityRankPosition = Defaults.getInstance(getApplicationContext()).organizationId;
		// This keeps a reference to the original resource array. The copy below is a separate
		// array, so backupTabs[0] and backupTabs[1] can still be read after slots 1 and 2 are
		// overwritten.
		String[] backupTabs = nameParts;
		String cityId = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");
		// cityRankPosition holds the organizationId from Defaults. A nonzero value selects the
		// organization tab layout; zero selects the friends layout.
		if(cityRankPosition != 0) {
			// copyOf returns a new array one slot longer with the old entries at the same indexes
			// and null in the new last slot. Slots 0 to 2 are then overwritten, so the tab
			// resource needs at least two entries. For example, [A, B] becomes [orgName, A or
			// "<city> RANK", B].
			nameParts = Arrays.copyOf(nameParts, nameParts.length + 1);
			String orgName = Defaults.getInstance(getApplicationContext()).organizationName;
			// A null or empty organization name falls back to the fixed "B2B RANK" title.
			if(orgName != null && !orgName.equals("")) {
				orgName = orgName + " Rank";
			} else {
				orgName = "B2B RANK";
			}

			nameParts[0] = orgName;
			// "NA" is the stored default when no server city is known. In that case the original
			// first tab title is kept instead of a "<city> RANK" title.
			if(cityId.equals("NA")) {
				nameParts[1]=backupTabs[0];
			} else {
				nameParts[1] = cityId + " RANK";
			}
			nameParts[2]=backupTabs[1];
			nameParts = filterVisibleTabs(nameParts);
		}
		else
		{

			nameParts = Arrays.copyOf(nameParts, nameParts.length + 1);
			nameParts[0]  = "FRIENDS' RANK";
			if(cityId.equals("NA")) {
				nameParts[1]=backupTabs[0];
			} else {
				nameParts[1] = cityId + " RANK";
			}
			nameParts[2]=backupTabs[1];
			String profileTag  = Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "");
			String userSchool = Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA");
			// The school tab needs both a stored school and the CSF check. It takes precedence
			// over the organization tab.
			boolean shouldAddIndustryTab = (!userSchool.equalsIgnoreCase("NA")) &&  CAUtility.isCSFUser(UserProfile.this);

			if(shouldAddIndustryTab){
				addSchoolTab(nameParts);
			}
			else if(profileTag.contains("working") || !Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA").equals("NA"))
			{
				addOrganizationTab(nameParts);
				coverEditIcon.setVisibility(View.VISIBLE);
			}
			else{
				coverEditIcon.setVisibility(View.GONE);
			}
		}

		profileScroll = (ScrollView) findViewById(R.id.scrollView);
		nameLayout = (RelativeLayout) findViewById(R.id.rootView);
		backButton = (RelativeLayout) findViewById(R.id.backIcon);
		nameText =  (TextView) findViewById(R.id.userName);
		editName = (EditText) findViewById(R.id.edit_name);
		headerText =  (TextView) findViewById(R.id.userEmail);
		helloCodeText =  (TextView) findViewById(R.id.userHelloCode);
		cameraIcon = (ImageView) findViewById(R.id.copyLink);

		avatarView =  (CACircularImageView) findViewById(R.id.userImage);
		coinsWon = (TextView)findViewById(R.id.coinsWon);
		coinsExtra = (TextView)findViewById(R.id.coinsExtra);
		coinsSpent = (TextView)findViewById(R.id.coinsSpent);
		ageLabel = (TextView)findViewById(R.id.coinsLeft);
		coinsLayout = (LinearLayout) findViewById(R.id.coinsLayout);
		bioText = (TextView)findViewById(R.id.coinsFullHistory);
		b2bContainer = (LinearLayout)findViewById(R.id.topRankersLayout);
		progressBar = (ProgressBar) findViewById(R.id.lessonsProgress);
		googleLoginLabel = (TextView)findViewById(R.id.lessonsProgressText);
		gamesProgress = (ProgressBar) findViewById(R.id.gamesProgress);
		gamesProgressText = (TextView)findViewById(R.id.gamesProgressText);
		attendanceProgress = (ProgressBar) findViewById(R.id.attendanceProgress);
		statusText = (TextView)findViewById(R.id.attendanceProgressText);
		emailText = (TextView)findViewById(R.id.refresB2BLeaderboard);
		avatarImage = (ImageView)findViewById(R.id.coinsDetailHelp);
		completionProgressHelp = (ImageView)findViewById(R.id.completionProgressHelp);


		contentLayout = (RelativeLayout) findViewById(R.id.dialogBox);
		normalRankLayout = (LinearLayout) findViewById(R.id.rankDialogLayout);
		friendDialogLayout = (LinearLayout) findViewById(R.id.friendDialogLayout);
		cityRankLayout = (LinearLayout) findViewById(R.id.coinsDialogLayout);
		cityRankLayout2 = (LinearLayout) findViewById(R.id.completionDialogLayout);
		closeInfoText = (TextView) findViewById(R.id.submitDialog);
		avatarLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		ageText = (TextView)findViewById(R.id.staircaseLeaderboardHeading);
		errorLayout = (LinearLayout) findViewById(R.id.turnOnLocationDialogLayout);
		cityRankToggle = (TextView) findViewById(R.id.IgnoreDialog);
		birthdayText = (TextView)findViewById(R.id.openLocationDialog);




		afterCoinsDivider = (LinearLayout) findViewById(R.id.afterCoinsDivider);
		b2bRankLayout = (LinearLayout) findViewById(R.id.progressLayoutHeading);
		progressLinearLayout = (LinearLayout) findViewById(R.id.progressLinearLayout);
		afterProgressDivider = (LinearLayout) findViewById(R.id.afterProgressDivider);
		locationPanelLayout = (LinearLayout) findViewById(R.id.loginLayout);
		editLayout = (RelativeLayout) findViewById(R.id.userdetails);

		viewPager = (ViewPager) findViewById(R.id.rankPager);
		pagerAdapter = new RankPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With a limit of 2, pages up to two positions away from the current one are kept alive.
		// With three tabs, all of them stay loaded.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(0);

		tabLayout = (SlidingTabLayoutBlue) findViewById(R.id.rank_tab_bar);
		tabLayout.setCustomTabColorizer(new SlidingTabLayoutBlue.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return ContextCompat.getColor(getApplicationContext(), R.color.ca_green);
			}
		});
		tabLayout.setOnPageChangeListener(pagerAdapter);
		tabLayout.setViewPager(viewPager);

		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

		faceBookLayout = (LinearLayout) findViewById(R.id.faceBook);
		googleLoginButton = (LinearLayout) findViewById(R.id.googlePlusLogin);
		editButton= (ImageView) findViewById(R.id.edit_button);

		googleSignInButton = new SignInButton(this);
		googleLoginText = (TextView)findViewById(R.id.googlePlusText);
		googleBonusCoinsText = (TextView)findViewById(R.id.googlePlusBonusCoinsText);

		// The Facebook callback is registered only on API 15 and above. On older versions the
		// Facebook layout is hidden instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			facebookCallbackManager = CallbackManager.Factory.create();

			LoginManager.getInstance().registerCallback(facebookCallbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(final LoginResult loginResult) {
							onFacebookLoginSuccess(loginResult);
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onError(FacebookException exception) {
						}
					});
		}
		else
		{
			faceBookLayout.setVisibility(View.GONE);
		}


		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestProfile()
				.requestId()
				.requestScopes(new Scope("profile"), new Scope("https://www.googleapis.com/auth/plus.me"),
						new Scope("https://www.googleapis.com/auth/plus.login"))
				.requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", false)
				.build();
		// enableAutoManage ties connecting and disconnecting the client to this activity's
		// lifecycle and sends connection failures to this activity's onConnectionFailed.
		googleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();

		regularTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
		boldTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

		// The bold typeface is applied to every text view under nameLayout. The regular typeface
		// goes only to views under b2bContainer tagged "topRankersRank".
		CAUtility.setFontToAllTextView(this, nameLayout, boldTypeface);

		CAUtility.setFontToAllTextViewWithTag(this, b2bContainer, regularTypeface, "topRankersRank");


		// A failed analytics call is only logged and does not stop the screen from loading.
		try
		{
			if(firebaseAnalytics != null) {
				firebaseAnalytics.logEvent("ReportCardView",null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if(Preferences.get(getApplicationContext(), "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
			String userId = UserEarning.getUserId(UserProfile.this);
			// The funnel value is "Yes," followed by the current time in epoch milliseconds.
			String funnelValue = "Yes," + System.currentTimeMillis();
			try {
				CAAnalyticsUtility.addFunnelEvents(UserProfile.this, userId, "ReportCardView", funnelValue);
			} catch (Exception e) {
				e.printStackTrace();
			}

			//Start analytics events funnel service
			CAAnalyticsUtility.startServiceForAnalyticsEvents(getApplicationContext());
		}

		// Throwable is caught so that a failed avatar load, including an Error such as running out
		// of memory, does not stop the rest of onCreate.
		try
		{
			loadAvatar();
		}
		catch (Throwable t) {
			if (CAUtility.isDebugModeOn) {
				t.printStackTrace();
			}
		}

		refreshProfile();
		setupClickListeners();
		try {
			// From Marshmallow on, location access goes through the runtime permission check.
			// Below that, the location is fetched directly on a background thread.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//To Support Marshmallow for Location Permission
				checkLocationPermission();
			} else {
				runInBackground(new Runnable() {
					@Override
					public void run() {
						requestLocationUpdates();
					}
				});
			}
		}
		catch (Throwable e)
		{
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		if (CAUtility.isLollipop())
		{
			CAUtility.setupEnterAnimation(this);
		}

		loadBadges();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		try
		{
			// Unlike onPause, this also drops the listener reference, so later removal attempts
			// are skipped.
			if (locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
				locationListener = null;
			}

			if(refreshTimer != null)
			{
				refreshTimer.cancel();
				refreshTimer = null;
			}
		}
		catch (Exception e)
		{

		}
		try {
			// Each bitmap is recycled only if it has not been recycled already. It is then set to
			// null so it is not reused.
			if (profileBitmap != null && !profileBitmap.isRecycled())
			{
				profileBitmap.recycle();
				profileBitmap = null;
			}
			// The view's drawable is cleared before avatarBitmap is recycled, so the view is not
			// left holding a recycled bitmap.
			if(avatarView != null)
			{
				avatarView.setImageDrawable(null);
			}
			if(avatarBitmap != null && !avatarBitmap.isRecycled()) {
				avatarBitmap.recycle();
				avatarBitmap = null;
			}
			if(coverBitmap != null && !coverBitmap.isRecycled()) {
				coverBitmap.recycle();
				coverBitmap = null;
			}
		}
		catch (Throwable e)
		{
			if(CAUtility.isDebugModeOn)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause()
	{
		facebookLinked = false;
		super.onPause();
		try
		{
			// Updates are stopped on pause, but the listener reference is kept.
			if (locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
		}
		catch (Exception e)
		{

		}

		// If the name editor is still open, a Done action is fired so the pending edit goes
		// through the same handling as a user pressing Done.
		if (editName.getVisibility() == View.VISIBLE) {
			editName.onEditorAction (EditorInfo.IME_ACTION_DONE);
		}
	}

	public LinearLayout b2bLayout;

	public AvatarUploadTask profileImageTask;

	public boolean googleLinked = false;

	public boolean hasSchoolTab = false;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// restore instance
		super.onRestoreInstanceState(savedInstanceState);
		// This must use the same key that onSaveInstanceState writes.
		isRankingVisible = savedInstanceState.getBoolean("mIsAlreadyRequestingPermission");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		isRankingVisible = false;
		try {
			switch (requestCode) {
				// An empty grantResults, which is what a cancelled request returns, makes index 0
				// throw. The outer catch absorbs it, so no dialog or action follows.
				case 19880: { // read external storage
					// If request is cancelled, the result arrays are empty.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						try {
							// Request code 2 identifies the image-pick result.
							startActivityForResult(intent, 2);
						} catch (ActivityNotFoundException ex) {
							if (CAUtility.isDebugModeOn) {
								ex.printStackTrace();
							}
						}
					} else {
						// check if there is why we need message dialog.
						if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
							showMessageDialog(R.string.perm_readexternal_why_we_need_message);
						} else {
							// End with goto settings message
							showMessageDialog(R.string.perm_readexternal_go_to_settings_message);
						}
					}
					return;
				}
				case 19881: { // contacts
					// If request is cancelled, the result arrays are empty.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						Preferences.put(getApplicationContext(), "GET_ACCOUNTS_PERM_GRANTED", true);
						if (CAUtility.isConnectedToInternet(getApplicationContext())) {
							// The Play Services error dialog is only shown. Sign-in below still
							// starts either way.
							if (showPlayServicesError) {
								try {
									GooglePlayServicesUtil.getErrorDialog(playServicesErrorCode, this, 0).show();
								} catch (Throwable ex) {
									ex.printStackTrace();
								}

							}
							googleLoginText.setText(getString(R.string.login_connecting));
							// Disabled and dimmed while connecting so repeated taps do not start a
							// second sign-in.
							googleLoginButton.setEnabled(false);
							googleLoginButton.setAlpha(0.8f);

							startGoogleSignIn();

						} else {
							CAUtility.showToast(getString(R.string.network_error_1));
						}

					} else {
						// check if there is why we need message dialog.
						if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
							showMessageDialog(R.string.perm_contacts_why_we_need_message);
						} else {
							// End with goto settings message
							showMessageDialog(R.string.perm_contacts_go_to_settings_message);
						}
					}
					return;
				}
				case 19882: { // coarse location
					// If request is cancelled, the result arrays are empty.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						requestLocationPermission();
					} else {
						// check if there is why we need message dialog.
						if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
							showMessageDialog(R.string.perm_location_why_we_need_message);
						}
					}

					return;
				}
				case 19883: { // fine location
					// If request is cancelled, the result arrays are empty.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						//Fetch the location info.
						runInBackground(new Runnable() {
							@Override
							public void run() {
								requestLocationUpdates();
							}
						});
					} else {
						// check if there is why we need message dialog.
						if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
							showMessageDialog(R.string.perm_location_why_we_need_message);
						}
					}
					return;
				}
				default:
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onResume() {
		facebookLinked = true;
		super.onResume();
		// Each receiver registered here is unregistered through the same field in onStop.
		homeWorkReceiver = new HomeWorkSyncReceiver();
		IntentFilter homeWorkFilter = new IntentFilter("com.SyleNex.HomeWork.DataSync");
		LocalBroadcastManager.getInstance(this).registerReceiver(homeWorkReceiver, homeWorkFilter);

		connectivityReceiver = new ProfileBroadcastReceiver();

		cityReceiver = new CityDataSyncReceiver();
		IntentFilter cityFilter = new IntentFilter("com.SyleNex.CityFragment.DataSync");
		LocalBroadcastManager.getInstance(this).registerReceiver(cityReceiver, cityFilter);

		// Registering and setting broadcast receiver
		IntentFilter filter = new IntentFilter("com.SyleNex.OrgFragment.DataSync");
		LocalBroadcastManager.getInstance(this).registerReceiver(connectivityReceiver, filter);
		String locationInfo = "{}";
		locationInfo = Preferences.get(getApplicationContext(), "LATITUDE_LANGITUDE_INFORMATION", locationInfo);
		JSONObject jsonLocation = null;
		try {
			jsonLocation = new JSONObject(locationInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// True if the network provider is on or a stored location has at least one key. The
		// default "{}" has length 0, and a parse failure leaves jsonLocation null, so then only
		// the provider decides.
		forceRefresh = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || (jsonLocation != null && jsonLocation.length() > 0);
		String email = Preferences.get(UserProfile.this, "USER_FACEBOOK_EMAIL", "");
		if(!email.isEmpty()) {
			((TextView)findViewById(R.id.facebook_ButtonText)).setText(getString(R.string.addfriends));
			findViewById(R.id.facebook_coin_message).setVisibility(View.GONE);
        }

		String googleemail = Preferences.get(UserProfile.this, "USER_GOOGLE_EMAIL", "");
		// A stored Google email means the account is already linked, so the button is shown dimmed
		// and disabled.
		if(!googleemail.isEmpty()) {
			googleLoginButton.setAlpha(0.5f);
			googleLoginText.setText(getString(R.string.login_connected));
			googleLoginButton.setEnabled(false);
			googleBonusCoinsText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// just save instance
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsAlreadyRequestingPermission", isRankingVisible);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Connects on start. onStop only disconnects when a connection is up.
		googleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (googleApiClient.isConnected()) {
			googleApiClient.disconnect();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(homeWorkReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cityReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityReceiver);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (viewPager != null) {
            // Restores the saved rank tab, defaulting to index 1, without a scroll animation.
            int tabPos = Preferences.get(getApplicationContext(), "USER_RANK_FRAGMENT", 1);
            selectedTab = tabPos;
            viewPager.setCurrentItem(tabPos, false);
        }
		// This runs on focus loss as well as gain, and each call starts new background threads.
		refreshProfile();
	}

	public final void refreshProfile() {
		helloCode = Preferences.get(this, "USER_HELLO_CODE", "-1");

		// "-1" is the "no stored code" default. A fetch is only attempted when online.
		if (helloCode.equals("-1") && CAUtility.isConnectedToInternet(getApplicationContext())) { // No hello code stored yet, fetch it
			Thread helloCodeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The fetched code goes through setPendingImagePath and is read back. The UI
					// is only touched if that value is a valid string, and only on the UI thread.
					helloCode = CAUtility.getUserHelloCode(UserProfile.this.getApplicationContext());

					if (CAUtility.isValidString(helloCode)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								helloCodeText.setText("Hello Code : " + helloCode);
								cameraIcon.setVisibility(View.VISIBLE);
							}
						});
					}

				}
			});
			helloCodeThread.start();
		} else {

			helloCodeText.setText("Hello Code : " + helloCode);
			cameraIcon.setVisibility(View.VISIBLE);
		}

		String firstName = Preferences.get(this, "USER_FIRSTNAME", "");
		String lastName = Preferences.get(this, "USER_LASTNAME", "");
		// Falls back to a prompt when both name parts are empty, and leaves out the space when
		// only the last name is empty.
		if (firstName.equals("") &&
				lastName.equals("")) {
			nameText.setText("Enter Name");
		} else if (lastName.equals("")) {
			nameText.setText(CAUtility.toCamelCase(firstName));
		} else {
			nameText.setText(CAUtility.toCamelCase(firstName + " " + lastName));
		}
		String userId = UserEarning.getUserId(this);
		headerText.setText(userId);
		int orgId = Defaults.getInstance(getApplicationContext()).organizationId;
		// An organizationId of 0 means no organization, so the default title is left unchanged.
		if(orgId != 0) {
			String orgname = Defaults.getInstance(getApplicationContext()).organizationName;
			String title = orgname + " Toppers";
			String rankTitle = orgname + " " + getString(R.string.b2b_user_profile_rank_text);
			ageText.setText(title);
		}

		// Must be assigned before the two threads below start, because both read this field.
		database = new DatabaseInterface(this);//init database

		Thread earnedThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int[] userCoins = database.getUserCoinsEarning(userId);
				int[] userSubscribedCoin = database.getUserEarning(userId, Defaults.getInstance(UserProfile.this.getApplicationContext()).fromLanguageId, 0);
				// When the b2b tab is shown, the subscribed earnings are looked up for the
				// organization instead of org 0.
				if (CAUtility.getTabShowStatus(getApplicationContext(), "b2b")) {
					userSubscribedCoin = database.getUserEarning(userId, Defaults.getInstance(getApplicationContext()).fromLanguageId, Defaults.getInstance(getApplicationContext()).organizationId);
				}
				// currentPage holds the subscribed-coin count. The other fields show what is left
				// of the total. For example, 1200 total and 500 subscribed shows 500 and 700.
				currentPage = userSubscribedCoin[0];
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int localeId =CAUtility.shouldSetEnglishLocaleForString(UserProfile.this.getApplicationContext());
						// 0 formats with US grouping, 1 with Indian English, and anything else
						// with the device locale. All four fields in a branch use the same format.
						if (localeId == 0)   {
							coinsExtra.setText(NumberFormat.getNumberInstance(Locale.US).format(currentPage));
							coinsWon.setText(NumberFormat.getNumberInstance(Locale.US).format(userCoins[0]-currentPage));
							coinsSpent.setText(NumberFormat.getNumberInstance(Locale.US).format(userCoins[1]));
							ageLabel.setText(NumberFormat.getNumberInstance(Locale.US).format(userCoins[0] - userCoins[1]));
						}

						else if (localeId == 1)  {
							coinsExtra.setText(NumberFormat.getNumberInstance(new Locale("en" , "in")).format(currentPage));
							coinsWon.setText(NumberFormat.getNumberInstance(new Locale("en" , "in")).format(userCoins[0]-currentPage));
							coinsSpent.setText(NumberFormat.getNumberInstance(new Locale("en" , "in")).format(userCoins[1]));
							ageLabel.setText(NumberFormat.getNumberInstance(new Locale("en" , "in")).format(userCoins[0] - userCoins[1]));
						}
						else  {
							coinsExtra.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(currentPage));
							coinsWon.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(userCoins[0]-currentPage));
							coinsSpent.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(userCoins[1]));
							ageLabel.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(userCoins[0] - userCoins[1]));
						}

					}
				});
			}
		});
		earnedThread.start();

		Thread progressThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int completed = 0;
				int practicesCompleted = 0;
				int daysCompleted = 0;
				try {
					//Lessons completed
					completed = database.getUserEarnings(userId, (UserEarning.EarnedVia.LEARN_LESSON), Defaults.getInstance(UserProfile.this).fromLanguageId, Defaults.getInstance(UserProfile.this).toLanguageId);
					//Sangria completed
					practicesCompleted = database.getUserEarnings(userId, (UserEarning.EarnedVia.PRACTICE_SANGRIA), Defaults.getInstance(UserProfile.this).fromLanguageId, Defaults.getInstance(UserProfile.this).toLanguageId);
					//Conversation completed
					practicesCompleted += database.getUserEarnings(userId, (UserEarning.EarnedVia.PRACTICE_CONVERSATION), Defaults.getInstance(UserProfile.this).fromLanguageId, Defaults.getInstance(UserProfile.this).toLanguageId);
					//Jumble bee completed
					practicesCompleted += database.getUserEarnings(userId, (UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE), Defaults.getInstance(UserProfile.this).fromLanguageId, Defaults.getInstance(UserProfile.this).toLanguageId);
					//total days completed
					daysCompleted = database.getAttendenceData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				//Total course size
				int allLessons = Lesson.getNumberOfLessons(Defaults.getInstance(getApplicationContext()).courseId, 0);
				// Each lesson counts as two practice activities, so practices are measured against
				// twice the lesson count.
				int totalActivities = allLessons * 2;
				long appInstallTime = CAUtility.getAppInstallTime(getApplicationContext());
				long millis = System.currentTimeMillis();
				// Days since install, plus one so the install day counts as day 1 and the divisor
				// below stays at least 1. For example, an install 36 hours ago gives toDays 1, so
				// totalDays is 2.
				int totalDays = (int) TimeUnit.MILLISECONDS.toDays(millis - appInstallTime);
				totalDays++;
				final String header = completed + " out of " + allLessons;
				final String loadingText = practicesCompleted + " out of " + totalActivities;
				// Float division. For example, 15 of 60 lessons gives 25.0. With allLessons at 0
				// this is NaN, or Infinity if completed is above 0, before the int cast in
				// setProgress.
				final float wholePercent = (float) (completed * 100) / allLessons;
				float partialPercent = (float) (practicesCompleted * 100) / totalActivities;
				// Caps attendance at the elapsed days so the day percentage never goes above 100.
				// For example, 5 attended out of 2 elapsed shows as 2/2.
				if (totalDays > 0 && daysCompleted > totalDays) {
					daysCompleted = totalDays;
				}
				final float dayPercent = (float) (daysCompleted * 100) / totalDays;
				final String daysText = daysCompleted + "/" + totalDays + " days";
				final float partialPercentCopy = partialPercent;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setProgress((int) wholePercent);
						googleLoginLabel.setText(header);
						gamesProgress.setProgress((int) partialPercentCopy);
						gamesProgressText.setText(loadingText);
						attendanceProgress.setProgress((int) dayPercent);
						statusText.setText(daysText);
					}
				});
			}
		});
		progressThread.start();


	}

	public void updateText(CharSequence Titles[]) {
        // Organization titles are "<name> Rank", or "B2B RANK" when the name is null or empty.
        if(cityRankPosition != 0) {
			if(CAUtility.getTabShowStatus(getApplicationContext(), "b2b")){
					String title ="B2B RANK";
					if (Defaults.getInstance(getApplicationContext()).organizationName != null && !Defaults.getInstance(getApplicationContext()).organizationName.equals("")) {
						title = Defaults.getInstance(getApplicationContext()).organizationName + " Rank";
					}

					Titles[0] = title;
			}else {
				// copyOf pads the new last slot with null, and index 2 is written, so Titles needs
				// at least two entries. For example, [X, Y] becomes [org title, X, Y].
				CharSequence[] extendedTitles = Arrays.copyOf(Titles, Titles.length + 1);
				CharSequence sequence = extendedTitles[1];
				extendedTitles[1] = extendedTitles[0];
				extendedTitles[2] = sequence;
				String title ="B2B RANK";
				if (Defaults.getInstance(getApplicationContext()).organizationName != null && !Defaults.getInstance(getApplicationContext()).organizationName.equals("")) {
					title = Defaults.getInstance(getApplicationContext()).organizationName + " Rank";
				}
				extendedTitles[0] = title;
			}
        }else if(hasSchoolTab) {
            String school = Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA");
            school = school + " RANK";
            // Only the second tab title is replaced, and every tab reads from nameParts, so
            // nameParts needs at least as many entries as the strip has tabs.
            nameParts[1] = school;
            SlidingTabStripBlue mainTabs = (SlidingTabStripBlue) tabLayout.getChildAt(0);
            for(int i = 0; i < mainTabs.getChildCount() ; i++) {
                TextView t = (TextView) mainTabs.getChildAt(i);
                t.setText(nameParts[i]);
            }
        }else if(googleLinked) {
            // "NA" is the default used when no organization short name is stored.
            String school = Preferences.get(getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", "NA");
            if(school.equals("NA")) {
                String person = Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "");
                // Order matters: "working" or any stored organization gives COMPANY before
                // "college" is checked, and anything else falls back to SCHOOL.
                if(person.contains("working") || !Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA").equals("NA"))
                    school = "COMPANY";
                else if(person.contains("college"))
                    school = "COLLEGE";
                else
                    school =  "SCHOOL";
            }
			school = school + " RANK";
            nameParts[1] = school;
            SlidingTabStripBlue mainTabs = (SlidingTabStripBlue) tabLayout.getChildAt(0);
            for(int i = 0; i < mainTabs.getChildCount() ; i++) {
                TextView t = (TextView) mainTabs.getChildAt(i);
                t.setText(nameParts[i]);
            }
        }else{
			// Puts the friends title in front and shifts the others right. For example, [X, Y]
			// becomes [FRIENDS' RANK, X, Y]. The tab strip must not have more children than
			// Titles.length + 1.
			CharSequence[] extendedTitles = Arrays.copyOf(Titles, Titles.length + 1);
			extendedTitles[2] = extendedTitles[1];
			extendedTitles[1] = extendedTitles[0];
			extendedTitles[0] = "FRIENDS' RANK";
			SlidingTabStripBlue mainTabs = (SlidingTabStripBlue) tabLayout.getChildAt(0);
			for(int i = 0; i < mainTabs.getChildCount() ; i++) {
				TextView t = (TextView) mainTabs.getChildAt(i);
				t.setText(extendedTitles[i]);
			}
		}

	}

    public RelativeLayout profileHeaderLayout;

    public LinearLayout rankContainer;

    public LinearLayout detailsContainer;

    public String cachedAddress;

    public static boolean dataLoaded = false;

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
                updateRankViews((UserProfile)getActivity(), lastRefreshLabel, rankLabel, b2bRankOutOfText, rank, maxRank, "schoolRank",false, lastRefreshTime);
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
                bindRankList((UserProfile) getActivity(), cityRankLayout, getSchoolRanks());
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
                updateRankViews((UserProfile)getActivity(), lastRefreshLabel, rankLabel, b2bRankOutOfText, rank, maxRank, "schoolAmongRank",false, lastRefreshTime);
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
                bindRankList((UserProfile) getActivity(), cityRankLayout, getSchoolAmongRanks());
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
                updateRankViews((UserProfile)getActivity(), lastRefreshLabel, rankLabel, b2bRankOutOfText, rank, maxRank, "orgRank",false, lastRefreshTime);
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
                bindRankList((UserProfile) getActivity(), cityRankLayout, getOrganizationRanks());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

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
                    googleLoginText.setText(getString(R.string.login_connecting));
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
                        requestLocationUpdates();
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

	public static boolean firstLoad = true;

	public static List<HashMap<String, String>> countryRankList = new ArrayList<HashMap<String, String>>();

	public static List<HashMap<String, String>> friendRankList = new ArrayList<HashMap<String, String>>();

	public static List<HashMap<String, String>> schoolRankList = new ArrayList<HashMap<String, String>>();

	public static List<HashMap<String, String>> classRankList = new ArrayList<HashMap<String, String>>();

	public static boolean rankLoaded = false;

	public LinearLayout rankListLayout;

	public HomeWorkSyncReceiver homeWorkSyncReceiver;

	public Typeface normalTypeface;

	public TextView levelText;

	public TextView coinsText;

	public TextView rankText;

	public TextView cityText;

	public TextView followersText;

	public LinearLayout statsLayout;

	public TextView followingText;

	public class RankLoadTask extends AsyncTask<Object, Void, Integer> {

		/**
		 * params[0] must be the friends JSONArray. Returns 0 when cancelled or on a null entry, 1
		 * when the rank data was stored, and 2 when the server call failed.
		 */
		@Override
		public Integer doInBackground(Object... params) {
			JSONArray jsonArray = (JSONArray) params[0];
			HashMap<String, String> nameMap = new HashMap<String, String>();

			if (isCancelled()) {
				return 0;
			}
			StringBuilder facebookIds = new StringBuilder();
			// Ids are joined with commas, so three friends give "a,b,c". A duplicate id keeps the
			// last name seen, and an empty array sends an empty id string.
			for (int index = 0; index < jsonArray.length(); index++) {
				if (isCancelled()) {
					return 0;
				}
				JSONObject friendObject = jsonArray.optJSONObject(index);
				// A null entry ends the task with 0, the same as cancellation, so neither a toast
				// nor the next screen appears.
				if (friendObject == null) {
					// Safety check
					return 0;
				}

				String facebookId = null;
				if (index > 0) {
					facebookIds.append(",");
				}
				facebookId = friendObject.optString("id");
				nameMap.put(facebookId, friendObject.optString("name"));
				facebookIds.append(facebookId);
			}

			String outputIds = facebookIds.toString();
			try {
				String playStoreEmail= UserEarning.getUserId(getApplicationContext());
				ArrayList<CAServerParameter> params1 = new ArrayList<CAServerParameter>();
				params1.add(new CAServerParameter("user_code", "true"));
				params1.add(new CAServerParameter("facebook_id", outputIds));
				params1.add(new CAServerParameter("email",playStoreEmail));


				String result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserDataFromFacebookId", params1);
				JSONObject jsonObject = new JSONObject(result);
				// A response without "success" yields 2. Network or parse errors end in the catch
				// and also yield 2.
				if(jsonObject.has("success")) {
					rankDetailsArray = jsonObject.getJSONArray("success");
					if (rankDetailsArray == null) {
						// Safety check
						return 1;
					}
					// Each server entry gets the Facebook name sent in the request, matched by
					// facebookId; entries with no match get no facebookName. An entry without
					// facebookId throws, and the task yields 2.
					for (int i = 0; i < rankDetailsArray.length(); i++) {
						jsonObject = rankDetailsArray.getJSONObject(i);
						String name = nameMap.get(jsonObject.getString("facebookId"));
						if (name != null) {
							jsonObject.put("facebookName", name);
						}
					}
					if (isCancelled()) {
						return 0;
					}
					return 1;
				} else {
					return 2;
				}
			} catch (Throwable e) {
				if (CAUtility.isDebugModeOn)
					CAUtility.printStackTrace(e);
			}

			return 2;
		}


		@Override
		public void onPostExecute(Integer status) {
			// The container is re-enabled for every status, and the avatar layout is hidden after
			// 500 ms. Status 0 shows nothing else.
			faceBookLayout.setEnabled(true);
			faceBookLayout.setAlpha(1f);
			avatarLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					avatarLayout.setVisibility(View.GONE);
				}
			}, 500);
			if (status == 1) {
				Intent nextIntent = new Intent(UserProfile.this, FBFriendsList.class);
				nextIntent.putExtra("friendList", rankDetailsArray.toString());
				startActivity(nextIntent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			} else if (status == 2) {
				CAUtility.showToast("Unable to connect to Hello-English server.");
			}
		}
	}

	/**
	 * Shows the user's rank among the people they follow, built from the local friend tables.
	 */
	public static class FriendRankFragment extends RankFragment{
		public FriendRankFragment.SyncReceiver receiver;
		public TextView moreLink;
		public TextView pendingRequestTop;
		public TextView pendingRequestBottom;
		public RelativeLayout noFriendLayout;
		public LinearLayout displayRankLayout;
		public Button addFriendsButton;
		public ImageView titleHelpIcon;
		public TextView updateFriendListLink;
		public boolean refreshAllowed = true;


		/**
		 * Static entry point that only calls loadFriendRanks on the given fragment.
		 */
		public static void startRankRefresh(FriendRankFragment friendRankFragment){
			friendRankFragment.loadFriendRanks();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_rank_layout, container, false);
			fillRankFragment(rootView);
			// Queuing the download service disables the button and clears refreshAllowed; nothing
			// in this listener turns them back on. Without a connection, only a toast is shown.
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isAdded() && CAUtility.isConnectedToInternet(getActivity())) {
						if(!isAdded())
							return;
						refreshButton.setText(getResources().getString(R.string.rank_refreshing));
						refreshButton.setEnabled(false);
						refreshButton.setAlpha(0.8f);
						refreshAllowed = false;
						if(!isAdded())
							return;
						FriendListDownloadService.enqueueWork(getActivity(), new Intent());
					} else {
						if(!isAdded())
							return;
						CAUtility.showToast(getString(R.string.network_error_1));
					}
				}
			});

			moreLink = (TextView) rootView.findViewById(R.id.more);
			moreLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isAdded())
						return;
					Intent intent = new Intent(getActivity(), FriendsFollowActivity.class);
					startActivity(intent);
					if(!isAdded())
						return;
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});
			pendingRequestTop = (TextView) rootView.findViewById(R.id.pendingRequest1);
			pendingRequestBottom = (TextView) rootView.findViewById(R.id.pendingRequest2);
			noFriendLayout = (RelativeLayout) rootView.findViewById(R.id.noFriendLayout);
			displayRankLayout = (LinearLayout) rootView.findViewById(R.id.displayRankLayout);
			addFriendsButton = (Button) rootView.findViewById(R.id.addFriendsButton);
			titleHelpIcon = (ImageView) rootView.findViewById(R.id.titleHelp);
			updateFriendListLink = (TextView) rootView.findViewById(R.id.updateFriendList);

			addFriendsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isAdded())
						return;
					Intent intent = new Intent(getActivity(), AddFriendActivity.class);
					startActivity(intent);
					if(!isAdded())
						return;
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});


			titleHelpIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((UserProfile) getActivity()).showThirdPanel();
				}
			});

			updateFriendListLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// callOnClick exists from API 15 onward. Older devices use performClick, which
					// also plays the click sound and sends the accessibility event.
					if(Build.VERSION.SDK_INT >= 15){
						refreshButton.callOnClick();
					} else {
						refreshButton.performClick();
					}
				}
			});
			updateFriendListLink.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN ||
							event.getAction() == MotionEvent.ACTION_MOVE) {
						updateFriendListLink.setAlpha(0.5f);
					}
					else{
						updateFriendListLink.setAlpha(1f);
					}
					// Returning false lets the click listener still receive the touch; the alpha
					// change is only pressed feedback.
					return false;
				}
			});
			return rootView;
		}

		/**
		 * Builds the friend ranking on a new thread. Any exception is only logged in debug mode,
		 * leaving the views as they were.
		 */
		public final void loadFriendRanks() {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					List<HashMap<String, String>> rankList;
					try {
						// Each step re-checks isAdded because this runs off the main thread, and
						// getActivity returns null once the fragment is detached.
						if(!isAdded()) {
							return;
						}
						String language = Defaults.getInstance(getActivity()).fromLanguage;
						if(!isAdded()) {
							return;
						}

						String userId = UserEarning.getUserId(getActivity());

						if(!isAdded()) {
							return;
						}

						DatabaseInterface db = new DatabaseInterface(getActivity());
						if(!isAdded()) {
							return;
						}
						int []user = db.getUserEarning(userId,Defaults.getInstance(getActivity()).fromLanguageId,0);
						if(!isAdded()) {
							return;
						}
						String name= Preferences.get(getActivity(),"USER_FIRSTNAME","Me");
						// "Me" is kept as is. Any other name gets "(Me)" appended, then only the
						// first space-separated word is kept and upper-cased. So "Anna" becomes
						// "ANNA(ME)", but a two-word name loses the suffix.
						if(!name.equals("Me")) {
							name += "(Me)";
						}
						String splitName = name.split(" ")[0].toUpperCase(Locale.US);
						FriendsFollowers friendsFollowers = new FriendsFollowers();
						friendsFollowers.setFriendId(userId);
						friendsFollowers.setName(splitName);
						friendsFollowers.setCoins(user[0]);
						friendsFollowers.setRank(0);
						friendsFollowers.setImage("myImage");
						String helloCode = Preferences.get(CAApplication.getApplication(), "USER_HELLO_CODE", "");
						friendsFollowers.setHelloCode(helloCode);
						if(!isAdded()) {
							return;
						}
						String city= Preferences.get(getActivity(),"LOCATION_CITY_SERVER","");
						friendsFollowers.setCity(city);
						if(!isAdded()) {
							return;
						}
						String country= Preferences.get(getActivity(),"LOCATION_COUNTRY","");
						friendsFollowers.setCountry(country);
						friendsFollowers.setIsFollowing("true");
						friendsFollowers.setIsFollower("true");
						friendsFollowers.setLanguage(language);
						// The user's own row is written before the lists are read, so it takes
						// part in the ranking. Its "myImage" image value is the marker used later
						// to find it.
						FriendsFollowers.update(friendsFollowers);
						rankList = new ArrayList<HashMap<String, String>>();
						if(!isAdded()) {
							return;
						}
						JSONArray followerList = FriendsFollowers.getMyFriendList(language);
						JSONArray pendingList = FriendsFollowers.getPendingFriendList(language);
						// The pending count shown is one less than the pending list length. So
						// zero or one pending entries show no notice, and three entries show "2".
						final int pendingJLength = pendingList.length() - 1;
						final int followerLength = followerList.length();
						int followingLength = FriendsFollowers.getFollowingCOunt();
						// The following count is reduced by one and clamped at zero, so a count of
						// 0 or 1 shows 0.
						followingLength = followingLength -1;
						if(followingLength < 0){
							followingLength = 0;
						}
						final int finalFollowingLength = followingLength;

						if(!isAdded()) {
							return;
						}
						// View updates are posted to the main thread. The counts are copied into
						// final locals so the runnable can read them.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									String myRankTextMy = getString(R.string.my_rank_among_friends);
									myRankText.setText(myRankTextMy);
									JSONObject jsonObject;
									String maxRanker = "Top Rankers in people I follow";
									maxRankNumber.setText(maxRanker);
									int listCount;
									int myRank = 0;
									// The user's own row written above is part of the follower
									// list, so a length of 1 means no friends. The empty layout is
									// shown and the method returns before the rank list and the
									// more link are touched.
									if (followerLength == 1) {
										displayRankLayout.setVisibility(View.GONE);
										noFriendLayout.setVisibility(View.VISIBLE);
										if(pendingJLength > 0){
											pendingRequestBottom.setVisibility(View.VISIBLE);
											String pendingRequestTxt = String.format(Locale.US, pendingJLength == 1 ? getString(R.string.pending_friend_request) : getString(R.string.pending_friend_requests), pendingJLength);
											pendingRequestBottom.setText(pendingRequestTxt.toUpperCase());
											pendingRequestBottom.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if(!isAdded())
														return;
													Intent intent = new Intent(getActivity(), FriendsFollowActivity.class);
													intent.putExtra("fragmentNumber",1);
													startActivity(intent);
													if(!isAdded())
														return;
													getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
												}
											});
											// Manual pressed feedback is applied only on
											// pre-Lollipop devices.
											if(CAUtility.isPreLollipop()){
												pendingRequestBottom.setOnTouchListener(new View.OnTouchListener() {
													@Override
													public boolean onTouch(View v, MotionEvent event) {
														if (event.getAction() == MotionEvent.ACTION_DOWN | event.getAction() == MotionEvent.ACTION_MOVE) {
															pendingRequestBottom.setAlpha(0.54f);
														} else {
															pendingRequestBottom.setAlpha(1f);
														}
														return false;
													}
												});
											}
										}
										return;
									} else {
										displayRankLayout.setVisibility(View.VISIBLE);
										noFriendLayout.setVisibility(View.GONE);
										if(pendingJLength > 0){
											pendingRequestTop.setVisibility(View.VISIBLE);
											String pendingRequestTxt = String.format(Locale.US, pendingJLength == 1 ? getString(R.string.pending_friend_request) : getString(R.string.pending_friend_requests), pendingJLength);
											pendingRequestTop.setText(pendingRequestTxt.toUpperCase());
											pendingRequestTop.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if(!isAdded())
														return;
													Intent intent = new Intent(getActivity(), FriendsFollowActivity.class);
													intent.putExtra("fragmentNumber",1);
													// Only the top notice passes the pending list along;
													// the bottom one opens the same screen without it.
													intent.putExtra("pendingList",pendingList.toString());
													startActivity(intent);
													if(!isAdded())
														return;
													getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
												}
											});
											if(CAUtility.isPreLollipop()){
												pendingRequestTop.setOnTouchListener(new View.OnTouchListener() {
													@Override
													public boolean onTouch(View v, MotionEvent event) {
														if (event.getAction() == MotionEvent.ACTION_DOWN | event.getAction() == MotionEvent.ACTION_MOVE) {
															pendingRequestTop.setAlpha(0.54f);
														} else {
															pendingRequestTop.setAlpha(1f);
														}
														return false;
													}
												});
											}
										}
										// With ten or more followers, only ten rows are built;
										// otherwise there is one row per follower plus one. The
										// last row is always a blank placeholder. So 4 followers
										// give rows 1–4 from the list and an empty row 5, and 12
										// followers show only the first nine.
										if (followerList.length() >= 10) {
											listCount = 10;
										} else {
											listCount = followerList.length() + 1;
										}
									}
									moreLink.setVisibility(View.VISIBLE);
									String followingInRank = getString(R.string.following_friend_resportcard, finalFollowingLength);
									moreLink.setText(followingInRank.toUpperCase());

									for (int i = 0; i < listCount; i++) {

										HashMap<String, String> item = new HashMap<String, String>();
										if (i == listCount - 1) {
											item.put("friend", "true");
											item.put("avatar", "null");
											item.put("rank", "" + (i + 1));
											item.put("coins", "" + 0);
											item.put("name", "");
										} else {
											item.put("friend", "false");
											jsonObject = followerList.getJSONObject(i);
											String image = jsonObject.optString("image");
											item = new HashMap<String, String>();
											item.put("rank", "" + (i + 1));
											item.put("coins", jsonObject.optString("coins"));
											item.put("name", jsonObject.optString("name"));
											item.put("email", jsonObject.optString("email"));
											if ("myImage".equals(image)) {
												myRank = i +1;
											}
											item.put("avatar", image);
											item.put("helloCode", jsonObject.optString("helloCode"));
										}
										rankList.add(item);
									}
									// If the user's own row, marked by the "myImage" image, was
									// not among the rows shown, the rest of the list is scanned.
									// Rank is the 1-based position in the list, and myRank stays 0
									// if the row is never found.
									if (myRank == 0) {
										for (int i = listCount - 1; i < followerList.length(); i++) {
											jsonObject = followerList.getJSONObject(i);
											String image = jsonObject.optString("image");
											if ("myImage".equals(image)) {
												myRank = i + 1;
											}
										}
									}
									if(!isAdded()){
										return;
									}
									updateRankViews((UserProfile) getActivity(), lastRefreshLabel, rankLabel, b2bRankOutOfText, myRank, followerLength, "globalRank", true, lastRefreshTime);
									if(!isAdded()){
										return;
									}
								bindRankList((UserProfile) getActivity(), cityRankLayout, rankList);
								}catch(Exception e){
									if(CAUtility.isDebugModeOn){
										e.printStackTrace();
									}
								}
							}
						});
					} catch (Exception e) {
						if (CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}
				}
			});
			thread.start();
		}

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
                updateRankViews((UserProfile)getActivity(), lastRefreshLabel, rankLabel, b2bRankOutOfText, userRankGlobal, userMaxRankGlobal, "globalRank", false, lastRefreshTime);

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
                                        callCheckLocationPermission((UserProfile) getActivity());
                                    }else {
                                        if (!isAdded())
                                            return;
                                        ((UserProfile) getActivity()).runInBackground(new Runnable() {
                                            @Override
                                            public void run() {
                                                callStartLocationService((UserProfile) getActivity());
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
            if (getLocationUpdating()) {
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
                    updateRankViews((UserProfile)getActivity(), lastRefreshLabel, rankLabel, b2bRankOutOfText, userRankCity, userMaxRankCity, "cityRank", false, lastRefreshTime);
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
                                    callStartLocationService((UserProfile) getActivity());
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
                                    callStartLocationService((UserProfile) getActivity());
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

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (googleApiClient != null) {
                googleApiClient.disconnect();
            }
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
                updateRankViews((UserProfile)getActivity(), lastRefreshLabel, rankLabel, b2bRankOutOfText, userRankB2B, userMaxRankB2B, "globalRank", false, lastRefreshTime);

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

    public String stateText;

    public String countryText;

    /**
     * Static, so a value set here persists across activity instances until it is reset.
     *
     * Static, so setting it from one instance is visible to all.
     */
    public static boolean forceRefresh = false;

    public LinearLayout detailsLayout;

    public LinearLayout infoLayout;

    public LinearLayout optionsLayout;

    public TextView titleText;

    public DatabaseInterface databaseInterface;

    public CallbackManager callbackManager;

    public LinearLayout footerLayout;

    public LinearLayout containerLayout;

    public Thread workerThread;

    public boolean isStopped;

    public TextView messageText;

    public float touchStartX = 0.0F;

    public float minSwipeDistance = 80.0F;

    public boolean isDataLoaded = false;

    public boolean isUpdating = false;

    /**
     * Fragment that fetches the top-ranker lists and caches the raw JSON in preferences under
     * "topRankersDetails" and "b2bTopRankersDetails".
     */
    public static class RankFragment extends Fragment {
        /**
         * isAdded() is checked again before every getActivity() use, because the fragment can
         * detach while the server call blocks and getActivity() would then return null. Unset
         * city, organisation or school preferences are sent as "NA".
         */
        public void getToppersData() {
            if (!isAdded()) {
                return;
            }
            String city = Preferences.get(getActivity(), "LOCATION_CITY_SERVER", "NA");

            ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
            postParameters.add(new CAServerParameter("location", "true"));
            postParameters.add(new CAServerParameter("city", city));

            String organization = Preferences.get(getActivity(), "USER_ORGANIZATION", "NA");

            postParameters.add(new CAServerParameter("organisation", organization));
            String userSchoolName = Preferences.get(getActivity(), "USER_SCHOOL", "NA");
            postParameters.add(new CAServerParameter("schoolName", userSchoolName));

            String rankInfo;
            try {
                if (!isAdded()) {
                    return;
                }
                rankInfo = CAServerInterface.callPHPActionSync(getActivity(), "getTopRankers", postParameters);
                JSONObject jsonObject = new JSONObject(rankInfo);

                // The two blocks are independent: either, both or neither cache may be updated. A
                // key that is missing or not a JSON object leaves the earlier cached value in
                // place.
                if (jsonObject.has("success") && jsonObject.get("success") instanceof JSONObject) {
                    JSONObject resultObject = jsonObject.getJSONObject("success");
                    if (!isAdded()) {
                        return;
                    }
                    Preferences.put(getActivity(), "topRankersDetails", resultObject.toString());
                }

                if(jsonObject.has("b2b_success") && jsonObject.get("b2b_success") instanceof JSONObject) {
                    JSONObject b2bResultObject = jsonObject.getJSONObject("b2b_success");

                    if (!isAdded()) {
                        return;
                    }
                    Preferences.put(getActivity(), "b2bTopRankersDetails", b2bResultObject.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


		public TextView refreshButton;

		public TextView lastRefreshTime;

		public TextView lastRefreshLabel;

		public TextView rankLabel;

		public TextView addColleaguesText;

		public LinearLayout normalRankLayout;

		public LinearLayout organisationRankLayout;

		public LinearLayout cityRankLayout;

		public LinearLayout b2bRankLayout;

		public TextView myRankText;

		public TextView b2bRankOutOfText;

		public TextView maxRankNumber;

		public String userId;

		public Button addOrgButton;

		public ImageView helpIcon;

		public LinearLayout addOrgLayout;

		/**
		 * Normal ranks are fetched before the B2B rank, and each makes its own blocking server
		 * call. The views are only touched inside runOnUiThread, so both methods run off the main
		 * thread.
		 */
		public void computeRankWithNewLogic() {
			computeNormalRanks();
			computeB2BRanks();
		}

		public void computeB2BRanks() {
			if(!isAdded())
				return;

			String userId = UserEarning.getUserId(getActivity());
			// For this one fixed id the refresh button is re-enabled straight away. The method
			// does not return here, and the rank request still runs below.
			if (userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshButton.setText(R.string.rank_refresh);
							refreshButton.setEnabled(true);
							refreshButton.setAlpha(1);
						}
					});
				}
			}

			// getActivity() returns null once the fragment is detached. Slow database and network
			// steps can outlast the screen, so isAdded() is checked again before each use.
			if(!isAdded())
				return;

			DatabaseInterface mDatabaseInterface = new DatabaseInterface(getActivity());

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			Calendar calendar = Calendar.getInstance();
			String currentTime = simpleDateFormat.format(calendar.getTime());

			if(!isAdded())
				return;

			// Defaults to today, so with no stored install date the earnings window starts at
			// midnight today in the device time zone. The format keeps no time of day.
			String installDate = Preferences.get(getActivity(), "B2B_INSTALL_DATE", currentTime);

			// Kept as the fallback if the stored date cannot be parsed. In that case only earnings
			// after this moment are counted.
			long installDateTime = calendar.getTimeInMillis();

			try {
				installDateTime = simpleDateFormat.parse(installDate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if(!isAdded())
				return;

			int[] pointsAndCoins;
			// When the lesson tab is shown, earnings are counted under organisation 0. Otherwise
			// the user's organisationId is used.
			if(CAUtility.getTabShowStatus(getActivity(), "lesson")) {
				if (CAUtility.shouldFetchRankAFterADate(getActivity())) {
					pointsAndCoins = mDatabaseInterface.getUserEarningAfterDate(userId, Defaults.getInstance(getActivity()).fromLanguageId.intValue(), 0, installDateTime);
				}else {
					pointsAndCoins = mDatabaseInterface.getUserEarning(userId, Defaults.getInstance(getActivity()).fromLanguageId.intValue(), 0);
				}
			} else {

				if(!isAdded())
					return;

				if (CAUtility.shouldFetchRankAFterADate(getActivity())){
					pointsAndCoins = mDatabaseInterface.getUserEarningAfterDate(userId, Defaults.getInstance(getActivity()).fromLanguageId.intValue(), Defaults.getInstance(getActivity()).organizationId, installDateTime);
				}else {
					pointsAndCoins = mDatabaseInterface.getUserEarning(userId, Defaults.getInstance(getActivity()).fromLanguageId.intValue(), Defaults.getInstance(getActivity()).organizationId);
				}
			}

			if(!isAdded())
				return;

			String city = Preferences.get(getActivity(), "LOCATION_CITY_SERVER", "NA");

			ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
			parameters.add(new CAServerParameter("location", "true"));

			if(!isAdded())
				return;

			parameters.add(new CAServerParameter("language", Defaults.getInstance(getActivity()).fromLanguage));

			parameters.add(new CAServerParameter("city", city));

			if(!isAdded())
				return;

			parameters.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));

			if(!isAdded())
				return;

			parameters.add(new CAServerParameter("enterprise", Defaults.getInstance(getActivity()).companyName));

			// Only the first element of the earnings array is sent, as the coin total.
			parameters.add(new CAServerParameter("coin", String.valueOf(pointsAndCoins[0])));

			String organization = Preferences.get(getActivity(), "USER_ORGANIZATION", "NA");
			parameters.add(new CAServerParameter("organisation", organization));

			String school = Preferences.get(getActivity(), "USER_SCHOOL", "NA");
			parameters.add(new CAServerParameter("schoolName", school));


			try {
				if(!isAdded())
					return;

				String response = CAServerInterface.callPHPActionSync(getActivity(), "getUserRankByEmail", parameters);

				JSONObject obj = new JSONObject(response);
				// A response without a success key stores nothing. The button is still re-enabled
				// below.
				if(obj.has("success")) {
					Preferences.put(getActivity(), "SHOULD_SHOW_REFRESH_RANK_ICON", false);

					JSONObject jObj = new JSONObject();
					jObj = obj.getJSONObject("success");
					String fetchedLanguage = null;
					if(jObj.has("language")) {
						fetchedLanguage = jObj.optString("language");
					}

					if(!isAdded())
						return;
					// equalsIgnoreCase(null) is false, so a response with no language field falls
					// to the not-updated branch. Ranks are stored only when the server answered
					// for the current language.
					if(Defaults.getInstance(getActivity()).fromLanguage.equalsIgnoreCase(fetchedLanguage)) {
						// Stays -1 when b2b_rank is absent, and that -1 is stored as userB2BRank.
						int rank = -1;

						if(jObj.has("b2b_rank")) {
							rank = Integer.valueOf(jObj.optString("b2b_rank"));
						}

						if(jObj.has("max_b2b_rank")) {
							int maxRank = Integer.valueOf(jObj.optString("max_b2b_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "userB2BMaxRank", maxRank);
						}

						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userB2BRank", rank);

						Calendar calendar1 = Calendar.getInstance();
						// MMM with Locale.US gives an English month abbreviation whatever the
						// device language. The install date above uses numeric dd-MM-yyyy, so the
						// two strings are not interchangeable.
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
						String finalDate = sdf.format(calendar1.getTime());

						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userRankDate", finalDate);

						if(isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if(!isAdded())
										return;

									CAUtility.showToast(getString(R.string.rank_updated));
								}
							});
						}

					} else {
						// On a language mismatch this method resets the stored global and city
						// ranks to -1. The stored B2B rank is left as it was.
						if(isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if(!isAdded())
										return;

									CAUtility.showToast(getString(R.string.rank_not_updated));
								}
							});
						}

						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userMaxRank", -1);

						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userRank", -1);

						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userCityMaxRank", -1);

						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userCityRank", -1);
					}
				}
				// Reached for any parsed response, successful or not. It puts the button back to
				// its idle state.
				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							refreshButton.setText(R.string.rank_refresh);
							refreshButton.setEnabled(true);
							refreshButton.setAlpha(1);

						}
					});
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							refreshButton.setText(R.string.rank_refresh);
							refreshButton.setEnabled(true);
							refreshButton.setAlpha(1);

						}
					});
				}
			}
		}

		public void computeNormalRanks() {
			if(!isAdded())
				return;

			String userId = UserEarning.getUserId(getActivity());
			if (userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Defaults to now, so a missing timestamp shows as a zero gap rather
							// than a negative one.
							long lastRefresh = Preferences.get(getActivity(), "USER_RANK_LAST_TIME", System.currentTimeMillis());
							CharSequence prettyTimeString = DateUtils.getRelativeTimeSpanString(lastRefresh, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
							Log.d("RefreshRankNew", "2: " + lastRefresh + " ; " + prettyTimeString);

							// A negative gap means the stored time lies in the future, for example
							// after a device clock change. The relative text is then blanked and
							// the label greyed.
							if ((System.currentTimeMillis() - lastRefresh) < 0) {
								lastRefreshTime.setText("");
								lastRefreshLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_d));
							} else {
								lastRefreshTime.setText(prettyTimeString);
								lastRefreshLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.ca_green));
							}
							refreshButton.setText(R.string.rank_refresh);
							refreshButton.setEnabled(true);
							refreshButton.setAlpha(1);
						}
					});
				}
			}

			if(!isAdded())
				return;

			DatabaseInterface mDatabaseInterface = new DatabaseInterface(getActivity());

			if(!isAdded())
				return;

			// Normal ranks always use all-time earnings with organisation 0. They do not depend on
			// the lesson tab or the install date, as the B2B rank does.
			int[] pointsAndCoins = mDatabaseInterface.getUserEarning(userId, Defaults.getInstance(getActivity()).fromLanguageId.intValue(), 0);

			if(!isAdded())
				return;
			String city = Preferences.get(getActivity(), "LOCATION_CITY_SERVER", "NA");

			ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
			parameters.add(new CAServerParameter("location", "true"));

			if(!isAdded())
				return;

			parameters.add(new CAServerParameter("language", Defaults.getInstance(getActivity()).fromLanguage));
			parameters.add(new CAServerParameter("city", city));
			parameters.add(new CAServerParameter("coin", String.valueOf(pointsAndCoins[0])));

			if(!isAdded())
				return;
			parameters.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));

			if(!isAdded())
				return;
			parameters.add(new CAServerParameter("enterprise", Defaults.getInstance(getActivity()).companyName));

			String organization = Preferences.get(getActivity(), "USER_ORGANIZATION", "NA");
			parameters.add(new CAServerParameter("organisation", organization));
			String school = Preferences.get(getActivity(), "USER_SCHOOL", "NA");
			parameters.add(new CAServerParameter("schoolName", school));

			try {
				if(!isAdded())
					return;
				String response = CAServerInterface.callPHPActionSync(getActivity(), "getUserRankByEmail", parameters);

				JSONObject obj = new JSONObject(response);
				if(obj.has("success")) {
					Log.d("REfreshRankNew", "set 15");
					Preferences.put(getActivity(), "SHOULD_SHOW_REFRESH_RANK_ICON", false);
					// Stamped as soon as the server reports success, before the language is
					// compared. A mismatched reply therefore still counts as a refresh time.
					Preferences.put(getActivity(), "USER_RANK_LAST_TIME", System.currentTimeMillis());

					JSONObject jObj = new JSONObject();
					jObj = obj.getJSONObject("success");
					String fetchedLanguage = null;
					if(jObj.has("language")) {
						fetchedLanguage = jObj.optString("language");
					}

					if(!isAdded())
						return;
					if(Defaults.getInstance(getActivity()).fromLanguage.equalsIgnoreCase(fetchedLanguage)) {
						// Unlike the other fields, rank is read without a has() check. Every
						// matching response is expected to carry it.
						int rank = Integer.valueOf(jObj.optString("rank"));
						if(jObj.has("city_rank")) {
							int cityRank = Integer.valueOf(jObj.optString("city_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "userCityRank", cityRank);
						}
						if(jObj.has("maxRank")) {
							int maxRank = Integer.valueOf(jObj.optString("maxRank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "userMaxRank", maxRank);
						}
						if(jObj.has("max_city_rank")) {
							int maxCityRank = Integer.valueOf(jObj.optString("max_city_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "userCityMaxRank", maxCityRank);
						}

						// The optional rank pairs are stored only when present. An absent field
						// leaves the previously stored value in place.
						if(jObj.has("org_rank")) {
							int orgRank = Integer.valueOf(jObj.optString("org_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "userOrgRank", orgRank);
						}

						if(jObj.has("max_org_rank")) {
							int maxOrgRank = Integer.valueOf(jObj.optString("max_org_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "userMaxOrgRank", maxOrgRank);
							Log.d("ExtraOrganizationRank", "FIfth "+maxOrgRank);
						}
						if(jObj.has("school_rank")) {
							int schoolRank = Integer.valueOf(jObj.optString("school_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "USER_SCHOOL_RANK", schoolRank);
						}

						if(jObj.has("max_school_rank")) {
							int maxSchoolRank = Integer.valueOf(jObj.optString("max_school_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "USER_MAX_SCHOOL_RANK", maxSchoolRank);
						}

						if(jObj.has("among_school_rank")) {
							int amongSchoolRank = Integer.valueOf(jObj.optString("among_school_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "USER_SCHOOL_AMONG_RANK", amongSchoolRank);
						}

						if(jObj.has("max_among_school_rank")) {
							int maxAmongSchoolRank = Integer.valueOf(jObj.optString("max_among_school_rank"));

							if(!isAdded())
								return;
							Preferences.put(getActivity(), "USER_MAX_SCHOOL_AMONG_RANK", maxAmongSchoolRank);
						}
						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userRank", rank);

						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
						String finalDate = sdf.format(calendar.getTime());

						if(!isAdded())
							return;
						Preferences.put(getActivity(), "userRankDate", finalDate);

						if(isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if(!isAdded())
										return;

									CAUtility.showToast(getString(R.string.rank_updated));
								}
							});
						}

					} else {
						if(isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if(!isAdded())
										return;

									CAUtility.showToast(getString(R.string.rank_not_updated));
								}
							});
						}
						if(!isAdded())
							return;
						// Every stored rank is reset to -1 so the screen does not show ranks from
						// another language. The school ranks are not reset.
						Preferences.put(getActivity(), "userMaxRank", -1);

						if(!isAdded())
							return;
						Preferences.put(getActivity(), "userRank", -1);

						if(!isAdded())
							return;
						Preferences.put(getActivity(), "userCityMaxRank", -1);

						if(!isAdded())
							return;
						Preferences.put(getActivity(), "userCityRank", -1);

						Preferences.put(getActivity(), "userMaxOrgRank", -1);
						Log.d("ExtraOrganizationRank", "Sixth ");
						if(!isAdded())
							return;

						Preferences.put(getActivity(), "userOrgRank", -1);
					}

				}

				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							long lastRefresh = Preferences.get(getActivity(), "USER_RANK_LAST_TIME", System.currentTimeMillis());
							CharSequence prettyTimeString = DateUtils.getRelativeTimeSpanString(lastRefresh, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);

							if((System.currentTimeMillis() - lastRefresh) < 0) {
								lastRefreshTime.setText("");
								// The runnable may run after the fragment has detached, so
								// isAdded() is checked before getActivity() supplies the colour
								// context.
								if (!isAdded())
									return;
								lastRefreshLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_d));
							} else {
								lastRefreshTime.setText(prettyTimeString);
								if (!isAdded())
									return;
								lastRefreshLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_green));
							}
							refreshButton.setText(R.string.rank_refresh);
							refreshButton.setEnabled(true);
							refreshButton.setAlpha(1);

						}
					});
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The same display logic as after a successful response. A malformed
							// reply still leaves the last refresh time and the button usable.
							long lastRefresh = Preferences.get(getActivity(), "USER_RANK_LAST_TIME", System.currentTimeMillis());
							CharSequence prettyTimeString = DateUtils.getRelativeTimeSpanString(lastRefresh, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);

							if((System.currentTimeMillis() - lastRefresh )< 0) {
								lastRefreshTime.setText("");
								lastRefreshLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_d));
							} else {
								lastRefreshTime.setText(prettyTimeString);
								lastRefreshLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.ca_green));
							}
							refreshButton.setText(R.string.rank_refresh);
							refreshButton.setEnabled(true);
							refreshButton.setAlpha(1);

						}
					});
				}
			}
		}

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
                    ((UserProfile) getActivity()).computeRanks();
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

    /**
     * Saves a thumbnail and a full-size profile picture under the app's files directory, then
     * uploads the full-size one.
     */
    public  class UserImageLoader extends AsyncTask<Bitmap, Integer, Boolean> {
        public String pictureFolder = "/Profile Picture/";
        public String profilePicturePath = UserProfile.this.getFilesDir() + pictureFolder + "images/profile_picture.png";
        public String originalPicturePath = UserProfile.this.getFilesDir() + pictureFolder + "images/profile_picture_original.png";

        @Override
        public Boolean doInBackground(Bitmap... params) {
            // Callers must pass exactly the thumbnail first and the original second; fewer than
            // two bitmaps throws ArrayIndexOutOfBoundsException.
            Bitmap thumbMap = params[0];
            Bitmap originalMap = params[1];
            saveBitmapToFile(thumbMap, profilePicturePath);
            saveBitmapToFile(originalMap, originalPicturePath);
            return Boolean.TRUE;
        }

        @Override
        public void onPostExecute(Boolean result) {
            avatarLayout.setVisibility(View.GONE);
            if(CAUtility.isConnectedToInternet(UserProfile.this)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = CAServerInterface.uploadProfileImage(originalPicturePath, String.valueOf(touchStartX));
                        // After a successful upload the path preference is set to "-1" and the
                        // local original is deleted. Any other outcome keeps the file and records
                        // its path with the uploaded flag false.
                        if (success) {
                            Preferences.put(UserProfile.this, "IS_USER_IMAGE_UPLOADED", true);
                            Preferences.put(UserProfile.this, "USER_IMAGE_SAVE_PATH", "-1");
                            try {
                                File file = new File(originalPicturePath);
                                file.delete();
                            } catch (Throwable t) {
                                if (CAUtility.isDebugModeOn) {
                                    t.printStackTrace();
                                }
                            }
                        } else {
                            Preferences.put(UserProfile.this, "IS_USER_IMAGE_UPLOADED", false);
                            Preferences.put(UserProfile.this, "USER_IMAGE_SAVE_PATH", originalPicturePath);
                        }
                    }
                });
                thread.start();
            } else {
                Preferences.put(UserProfile.this, "IS_USER_IMAGE_UPLOADED", false);
                Preferences.put(UserProfile.this, "USER_IMAGE_SAVE_PATH", originalPicturePath);
            }
        }
    }

    /**
     * Sends the chosen avatar (params[0]) together with the user id. Always returns null, and
     * onPostExecute does nothing.
     */
    public class AvatarUploadTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            // Cancellation is only checked before the request starts; once the request is under
            // way it runs to completion.
            if(isCancelled()) {
                return null;
            }
            String avatar = params[0];
            ArrayList<CAServerParameter> serverParams = new ArrayList<CAServerParameter>();
            try {
                serverParams.add(new CAServerParameter("avatar", avatar));
                serverParams.add(new CAServerParameter("user_action", "true"));
                serverParams.add(new CAServerParameter("email", UserEarning.getUserId(UserProfile.this.getApplicationContext())));
                String result;
                if(CAUtility.isConnectedToInternet(UserProfile.this.getApplicationContext())) {
                    result = CAServerInterface.callPHPActionSync(UserProfile.this, "addAvatar", serverParams);
                    JSONObject jsonObject = new JSONObject(result);
                    // The parameters go to loadRankData when the reply has no "success" key, and
                    // also when offline.
                    if (!jsonObject.has("success")) {
                        syncUnsyncedUrls("https://mail.app.example/english-app/home.php", "addAvatar", serverParams);
                    }
                } else {
                    syncUnsyncedUrls("https://mail.app.example/english-app/home.php", "addAvatar", serverParams);

                }

            } catch (IOException e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                syncUnsyncedUrls("https://mail.app.example/english-app/home.php", "addAvatar", serverParams);
            } catch (JSONException e) {
                e.printStackTrace();
                syncUnsyncedUrls("https://mail.app.example/english-app/home.php", "addAvatar", serverParams);
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
        }

    }

    /**
     * Page titles and page count both come from nameParts, so its order must match the
     * fragment chosen for each index in getItem.
     */
    public class RankPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public RankPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return (nameParts).length;
        }

        @Override
        public Fragment getItem(int index) {
            // Two tab layouts, chosen by the rank request count. In both, any index not matched
            // explicitly falls back to the normal rank fragment.
            if (cityRankPosition != 0)
            {

                if (index == 0) {

                    if (isProfileSectionVisible("b2bRankLayout")) {
                        return b2bRankFragment;
                    } else if (isProfileSectionVisible("cityRankFragment")) {
                        return cityRankFragment;
                    } else {
                        return normalRankFragment;
                    }
                } else if (index == 1) {
                    if (isProfileSectionVisible("cityRankFragment")) {
                        return cityRankFragment;
                    } else {
                        return normalRankFragment;
                    }
                } else {
                    return normalRankFragment;
                }
            } else {

                if (index == 0) {
                    return friendRankFragment;
                } else if (index == 1) {
                    if (hasSchoolTab) {
                        return schoolRankFragment;
                    } else if (googleLinked) {
                        return organizationRankFragment;
                    } else {
                        return cityRankFragment;
                    }
                } else if (index == 2) {

                    if (hasSchoolTab) {
                        return schoolAmongRankFragment;
                    } else if (googleLinked) {
                        return cityRankFragment;
                    } else {
                        return normalRankFragment;
                    }
                } else if (index == 3) {

                    if (hasSchoolTab) {
                        return cityRankFragment;
                    } else {
                        return normalRankFragment;
                    }
                } else {

                    return normalRankFragment;
                }

            }
        }

        @Override
        public CharSequence getPageTitle(int position) {

            Log.d("ExtraOrgTab","getPageTitle "+position+" ; "+(nameParts[position]));

            return nameParts[position];

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // The selected tab is also saved under "USER_RANK_FRAGMENT", so it persists beyond
            // this activity.
            selectedTab = arg0;
            Preferences.put(UserProfile.this.getApplicationContext(), "USER_RANK_FRAGMENT", arg0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object instanceof SchoolAmongRankFragment)
                schoolAmongRankFragment = (SchoolAmongRankFragment) object;
            else if (object instanceof SchoolRankFragment)
                schoolRankFragment = (SchoolRankFragment) object;
            else if (object instanceof NormalRankFragment)
                normalRankFragment = (NormalRankFragment) object;
            else if (object instanceof B2BRankFragment)
                b2bRankFragment = (B2BRankFragment) object;
            else if (object instanceof FriendRankFragment)
                friendRankFragment = (FriendRankFragment) object;
            else if (object instanceof OrganizationRankFragment)
                organizationRankFragment = (OrganizationRankFragment) object;
            else
                cityRankFragment = (CityRankFragment) object;
            return object;
        }
    }

    public String locationCity;

    public String locationState;

    /**
     * Rebuilds every rank header and leaderboard list from cached preferences whenever a city data
     * sync broadcast arrives.
     */
    public class CityDataSyncReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            // Recomputing ranks and fetching leaderboard data run off the main thread. Only the
            // view updates go back to it through runOnUiThread, and they start after both calls
            // return, so the preferences read below reflect that refresh.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    computeRanks();
                    getToppersLeaderBoardData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // "NA" is the sentinel for no server city. Both headers then fall
                                // back to the literal suffix " City".
                                String locationCity = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");
                                if (!locationCity.equals("NA")) {
                                    // A fragment getter is called for every field. If one throws,
                                    // the outer catch stops the whole refresh, including the
                                    // leaderboard lists.
                                    cityRankFragment.myRankText.setText(getResources().getString(R.string.my_city_rank) + " " + locationCity);
                                } else {
                                    cityRankFragment.myRankText.setText(getResources().getString(R.string.my_city_rank) + " City");
                                }
                                if (!locationCity.equals("NA")) {
                                    cityRankFragment.maxRankNumber.setText(getResources().getString(R.string.city_topRankers) + " " + locationCity);
                                } else {
                                    cityRankFragment.maxRankNumber.setText(getResources().getString(R.string.city_topRankers) + " City");
                                }
                                // Each missing rank preference reads as -1, and that -1 is passed
                                // unchanged to updateRankViews.
                                int userRank = Preferences.get(getApplicationContext(), "userRank", -1);
                                int userCityRank = Preferences.get(getApplicationContext(), "userCityRank", -1);
                                int userMaxRank = Preferences.get(getApplicationContext(), "userMaxRank", -1);
                                int userMaxCityRank = Preferences.get(getApplicationContext(), "userCityMaxRank", -1);
                                int userOrganizationRank = Preferences.get(getApplicationContext(), "userOrgRank", -1);
                                int userMaxOrganizationRank = Preferences.get(getApplicationContext(), "userMaxOrgRank", -1);
                                Log.d("ExtraOrganizationRank", "Second " + userMaxOrganizationRank);
                                int userSchooRank = Preferences.get(getApplicationContext(), "USER_SCHOOL_RANK", -1);
                                int userMaxSchoolRank = Preferences.get(getApplicationContext(), "USER_MAX_SCHOOL_RANK", -1);
                                int userSchooAmongRank = Preferences.get(getApplicationContext(), "USER_SCHOOL_AMONG_RANK", -1);
                                int userMaxSchoolAmongRank = Preferences.get(getApplicationContext(), "USER_MAX_SCHOOL_AMONG_RANK", -1);
                                // Each list is replaced with a fresh empty one before refilling,
                                // so repeated broadcasts don't append the same rankers twice.
                                setCityRanks(new ArrayList<HashMap<String, String>>());
                                setB2bRanks(new ArrayList<HashMap<String, String>>());
                                setNormalRanks(new ArrayList<HashMap<String, String>>());
                                setFriendRanks(new ArrayList<HashMap<String, String>>());
                                setSchoolRanks(new ArrayList<HashMap<String, String>>());
                                setOrganizationRanks(new ArrayList<HashMap<String, String>>());

                                // Kept in its own try so a failure while updating a rank header
                                // still lets the leaderboard lists below be filled and bound. Once
                                // one header update fails, the headers after it are not updated.
                                try {
                                    setRankLayout(normalRankFragment.lastRefreshLabel, normalRankFragment.rankLabel, normalRankFragment.b2bRankOutOfText, userRank, userMaxRank, "globalRank", false, normalRankFragment.lastRefreshTime);
                                    setRankLayout(cityRankFragment.lastRefreshLabel, cityRankFragment.rankLabel, cityRankFragment.b2bRankOutOfText, userCityRank, userMaxCityRank, "cityRank", false, cityRankFragment.lastRefreshTime);
                                    setRankLayout(organizationRankFragment.lastRefreshLabel, organizationRankFragment.rankLabel, organizationRankFragment.b2bRankOutOfText, userOrganizationRank, userMaxOrganizationRank, "orgRank", false, organizationRankFragment.lastRefreshTime);
                                    setRankLayout(schoolRankFragment.lastRefreshLabel, schoolRankFragment.rankLabel, schoolRankFragment.b2bRankOutOfText, userSchooRank, userMaxSchoolRank, "schoolRank", false, schoolRankFragment.lastRefreshTime);
                                    setRankLayout(schoolAmongRankFragment.lastRefreshLabel, schoolAmongRankFragment.rankLabel, schoolAmongRankFragment.b2bRankOutOfText, userSchooAmongRank, userMaxSchoolAmongRank, "schoolAmongRank", false, schoolAmongRankFragment.lastRefreshTime);
                                }catch (Exception e){
                                    if (CAUtility.isDebugModeOn) {
                                        CAUtility.printStackTrace(e);
                                    }
                                }

                                // If nothing is stored, the default "{}" has no sections, so every
                                // list stays empty and each layout is bound with an empty list.
                                JSONObject topRankerForArea = new JSONObject(Preferences.get(getApplicationContext(), "topRankersDetails", "{}"));
                                if (topRankerForArea.has("global")) {
                                    JSONObject globalData = topRankerForArea.getJSONObject("global");
                                    // Entries are keyed "1" to "n" with no gaps. If keys are "1",
                                    // "2" and "4", length is 3, so "3" is requested, getJSONObject
                                    // throws, and the outer catch skips all binding and the label
                                    // update below. Lists filled before that stay partially
                                    // filled.
                                    for (int i = 1; i < globalData.length() + 1; i++) {
                                        JSONObject userData = globalData.getJSONObject(String.valueOf(i));
                                        HashMap<String, String> rank = new HashMap<String, String>();
                                        rank.put("rank", userData.optString("rank"));
                                        rank.put("coins", userData.optString("coins"));
                                        rank.put("name", userData.optString("name"));
                                        rank.put("avatar", userData.optString("avatar"));
                                        // The map holds only strings, so flags are stored as
                                        // "true" or "false". A missing or non-boolean value
                                        // becomes "false".
                                        rank.put("proUser", userData.optBoolean("isPro") ? "true" : "false");
                                        rank.put("isGold", userData.optBoolean("isGold") ? "true" : "false");
                                        // helloCode and image are added only when present. Readers
                                        // of these maps must allow for the key being absent.
                                        if(userData.has("helloCode"))
                                        {rank.put("helloCode", userData.optString("helloCode"));}
                                        if(userData.has("image"))
                                        {rank.put("image", userData.optString("image"));}
                                        getCityRanks().add(rank);
                                    }
                                }
                                if (topRankerForArea.has("city")) {
                                    JSONObject cityData = topRankerForArea.getJSONObject("city");
                                    for (int i = 1; i < cityData.length() + 1; i++) {
                                        JSONObject userData = cityData.getJSONObject(String.valueOf(i));
                                        HashMap<String, String> rank = new HashMap<String, String>();
                                        rank.put("rank", userData.optString("rank"));
                                        rank.put("coins", userData.optString("coins"));
                                        rank.put("name", userData.optString("name"));
                                        rank.put("avatar", userData.optString("avatar"));
                                        if(userData.has("helloCode"))
                                        { rank.put("helloCode", userData.optString("helloCode"));}
                                        if(userData.has("image"))
                                        { rank.put("image", userData.optString("image"));}
                                        rank.put("proUser", userData.optBoolean("isPro") ? "true" : "false");
                                        rank.put("isGold", userData.optBoolean("isGold") ? "true" : "false");
                                        getB2bRanks().add(rank);
                                    }
                                }
                                if (topRankerForArea.has("organisation")) {
                                    JSONObject cityData = topRankerForArea.getJSONObject("organisation");
                                    for (int i = 1; i < cityData.length() + 1; i++) {
                                        // Only keys "1" to "10" are read. With 15 entries the
                                        // first 10 are kept, and the loop still runs through the
                                        // rest without using them. The global and city blocks
                                        // above have no such cap.
                                        if (i <= 10) {
                                            JSONObject userData = cityData.getJSONObject(String.valueOf(i));
                                            HashMap<String, String> rank = new HashMap<String, String>();
                                            rank.put("rank", userData.optString("rank"));
                                            rank.put("coins", userData.optString("coins"));
                                            rank.put("name", userData.optString("name"));
                                            rank.put("avatar", userData.optString("avatar"));
                                            if(userData.has("helloCode"))
                                            { rank.put("helloCode", userData.optString("helloCode"));}
                                            if(userData.has("image"))
                                            { rank.put("image", userData.optString("image"));}
                                            rank.put("proUser", userData.optBoolean("isPro") ? "true" : "false");
                                            rank.put("isGold", userData.optBoolean("isGold") ? "true" : "false");
                                            getFriendRanks().add(rank);
                                        }
                                    }
                                }
                                if (topRankerForArea.has("school")) {
                                    JSONObject cityData = topRankerForArea.getJSONObject("school");
                                    for (int i = 1; i < cityData.length() + 1; i++) {
                                        if (i <= 10) {
                                            JSONObject userData = cityData.getJSONObject(String.valueOf(i));
                                            HashMap<String, String> rank = new HashMap<String, String>();
                                            rank.put("rank", userData.optString("rank"));
                                            rank.put("coins", userData.optString("coins"));
                                            rank.put("name", userData.optString("name"));
                                            rank.put("avatar", userData.optString("avatar"));
                                            if(userData.has("helloCode"))
                                            { rank.put("helloCode", userData.optString("helloCode"));}
                                            if(userData.has("image"))
                                            { rank.put("image", userData.optString("image"));}
                                            rank.put("proUser", userData.optBoolean("isPro") ? "true" : "false");
                                            rank.put("isGold", userData.optBoolean("isGold") ? "true" : "false");
                                            getSchoolRanks().add(rank);
                                        }
                                    }
                                }
                                if (topRankerForArea.has("schoolAmong")) {
                                    JSONObject cityData = topRankerForArea.getJSONObject("schoolAmong");
                                    for (int i = 1; i < cityData.length() + 1; i++) {
                                        if (i <= 10) {
                                            JSONObject userData = cityData.getJSONObject(String.valueOf(i));
                                            HashMap<String, String> rank = new HashMap<String, String>();
                                            rank.put("rank", userData.optString("rank"));
                                            rank.put("coins", userData.optString("coins"));
                                            rank.put("name", userData.optString("name"));
                                            rank.put("avatar", userData.optString("avatar"));
                                            if(userData.has("helloCode"))
                                            { rank.put("helloCode", userData.optString("helloCode"));}
                                            if(userData.has("image"))
                                            { rank.put("image", userData.optString("image"));}
                                            rank.put("proUser", userData.optBoolean("isPro") ? "true" : "false");
                                            rank.put("isGold", userData.optBoolean("isGold") ? "true" : "false");
                                            getOrganizationRanks().add(rank);
                                        }
                                    }
                                }

                                // Unlike topRankersDetails, this object has no area sections.
                                // Ranker entries sit directly at the top level under "1" to "n",
                                // and an empty "{}" skips the loop.
                                JSONObject b2btopRankerForArea = new JSONObject(Preferences.get(getApplicationContext(), "b2bTopRankersDetails", "{}"));
                                if (b2btopRankerForArea.length() > 0) {
                                    for (int i = 1; i < b2btopRankerForArea.length() + 1; i++) {
                                        JSONObject userData = b2btopRankerForArea.getJSONObject(String.valueOf(i));
                                        HashMap<String, String> rank = new HashMap<String, String>();
                                        rank.put("rank", userData.optString("rank"));
                                        rank.put("coins", userData.optString("coins"));
                                        rank.put("name", userData.optString("name"));
                                        rank.put("proUser", userData.optBoolean("isPro") ? "true" : "false");
                                        rank.put("isGold", userData.optBoolean("isGold") ? "true" : "false");
                                        // The avatar is read from the key "intial_avatar", spelled
                                        // exactly as the stored data uses it.
                                        rank.put("avatar", userData.optString("intial_avatar"));
                                        getNormalRanks().add(rank);
                                    }
                                }

                                // Each list is bound only when that fragment's layout exists.
                                // Otherwise that fragment keeps its old rows until the next
                                // broadcast.
                                if (b2bRankFragment.cityRankLayout != null) {
                                    // Lists and fragments pair up as follows. b2b data goes to the
                                    // b2b fragment, "global" to the normal fragment, "city" to the
                                    // city fragment, "organisation" to the organization fragment,
                                    // "school" to the school fragment, and "schoolAmong" to the
                                    // school-among fragment.
                                    setTopRankersLayout(b2bRankFragment.cityRankLayout, getNormalRanks());
                                }
                                if (normalRankFragment.cityRankLayout != null) {
                                    setTopRankersLayout(normalRankFragment.cityRankLayout, getCityRanks());
                                }
                                if (cityRankFragment.cityRankLayout != null) {
                                    setTopRankersLayout(cityRankFragment.cityRankLayout, getB2bRanks());
                                }
                                if (organizationRankFragment.cityRankLayout != null) {
                                    setTopRankersLayout(organizationRankFragment.cityRankLayout, getFriendRanks());
                                }

                                if (schoolRankFragment.cityRankLayout != null) {
                                    setTopRankersLayout(schoolRankFragment.cityRankLayout, getSchoolRanks());
                                }
                                if (schoolAmongRankFragment.cityRankLayout != null) {
                                    setTopRankersLayout(schoolAmongRankFragment.cityRankLayout, getOrganizationRanks());
                                }

                                // This label uses the raw preference, so with no city it reads "NA
                                // Rank" rather than the " City" fallback used above.
                                CharSequence[] extraLabels = {Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA") + " Rank", "Global Rank"};
                                updateText(extraLabels);
                            } catch (JSONException e) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }

                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Forwards the homework sync broadcast to onProfileReceived on the thread that delivers the
     * broadcast. Unlike CityDataSyncReceiver, it does not start a background thread.
     */
    public class HomeWorkSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the profile on every broadcast, whatever the intent carries.
            refreshProfile();
        }
    }

    /** The rankers of each board (rows: rank, coins, name, avatar, ...), shared by the profile and its rank tabs. */
    public static ArrayList<HashMap<String, String>> cityRanks = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> getCityRanks() {
        return cityRanks;
    }

    public static void setCityRanks(ArrayList<HashMap<String, String>> ranks) {
        cityRanks = ranks;
    }

    public static ArrayList<HashMap<String, String>> b2bRanks = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> getB2bRanks() {
        return b2bRanks;
    }

    public static void setB2bRanks(ArrayList<HashMap<String, String>> ranks) {
        b2bRanks = ranks;
    }

    public static ArrayList<HashMap<String, String>> normalRanks = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> getNormalRanks() {
        return normalRanks;
    }

    public static void setNormalRanks(ArrayList<HashMap<String, String>> ranks) {
        normalRanks = ranks;
    }

    public static ArrayList<HashMap<String, String>> organizationRanks = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> getOrganizationRanks() {
        return organizationRanks;
    }

    public static void setOrganizationRanks(ArrayList<HashMap<String, String>> ranks) {
        organizationRanks = ranks;
    }

    public static ArrayList<HashMap<String, String>> schoolRanks = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> getSchoolRanks() {
        return schoolRanks;
    }

    public static void setSchoolRanks(ArrayList<HashMap<String, String>> ranks) {
        schoolRanks = ranks;
    }

    public static ArrayList<HashMap<String, String>> schoolAmongRanks = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> getSchoolAmongRanks() {
        return schoolAmongRanks;
    }

    public static void setSchoolAmongRanks(ArrayList<HashMap<String, String>> ranks) {
        schoolAmongRanks = ranks;
    }

    public static ArrayList<HashMap<String, String>> friendRanks = new ArrayList<>();

    public static ArrayList<HashMap<String, String>> getFriendRanks() {
        return friendRanks;
    }

    public static void setFriendRanks(ArrayList<HashMap<String, String>> ranks) {
        friendRanks = ranks;
    }

    public static EditText getNameEdit(UserProfile profile) {
        return profile.editName;
    }

    public static Typeface getProfileTypeface(UserProfile profile) {
        return profile.regularTypeface;
    }

    /**
     * Listens for location fixes with the listener built in onCreate; it runs on the main looper so
     * a background caller gets its fixes too.
     */
    @SuppressLint("MissingPermission")
    public final void requestLocationUpdates() {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
    }

    /**
     * Sets the rank pager up again with the current tab titles.
     */
    public final void setupTabs() {
        pagerAdapter = new RankPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }
}
