package com.SyleNex.user.profile;

import android.animation.Animator;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.location.LocationGlobalReceiver;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.teachers.CAFindTeacherActivityNew;
import com.SyleNex.teachers.TeacherSlotData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;
import java.io.File;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Typeface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import com.SyleNex.analytics.CAAnalyticsUtility;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.animation.ScaleAnimation;
import androidx.core.content.ContextCompat;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.friends.AddFriendActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.SyleNex.avatar.ChooseCustomAvatar;
import com.SyleNex.caglide.BlurTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import java.util.Calendar;
import androidx.annotation.NonNull;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.practice.speaknlearn.ChatBotWrapper;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import android.Manifest;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.widget.ViewFlipper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.SyleNex.common.CAApplication;
import androidx.viewpager.widget.ViewPager;
import com.SyleNex.premium.CAPlansActivity;
import com.SyleNex.premium.CAProUtility;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import android.app.ActivityOptions;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import com.SyleNex.chat.general.CAVideoPlayerActivity;
import com.SyleNex.common.views.SlidingTabLayout;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.premium.allcourses.TeacherPremiumCourseFragment;
import com.SyleNex.tasks.CAFragment;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;
import com.SyleNex.Forum.ForumQuestionDetailsFragmentActivity;
import com.SyleNex.avatar.CAAvatarUtility;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import java.util.Set;
import android.view.animation.AlphaAnimation;
import com.SyleNex.course.advanced.service.PremiumCourseListDownloadService;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.teachers.ChooseTeacherSlotActivity;
import com.SyleNex.common.views.RoundedImageView;
import java.util.concurrent.ExecutionException;
import android.content.BroadcastReceiver;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.practice.ebookreading.EBookReading;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.SyleNex.Forum.ForumSetting;
import android.app.Activity;

/**
 * Activity to show Public User Profile
 *
 * Public profile screen of a user or a teacher.
 *
 * Profile screen class that handles all the UI components and the functionalities of the same.
 *
 * Activity for one user's public profile. It can also show teacher details, a senior-session bid
 * bar and the user's question, answer, article, video, course and dubbing lists. Nearly all state
 * comes from the launching intent's extras, and every extra is optional.
 *
 * Profile screen for one user, identified by helloCodeToSearch. It handles avatar viewing and
 * editing, the zoom animation, location updates and credit callbacks for demo booking.
 *
 * Teacher profile screen: builds the profile, courses and live-class tabs, the stat chips, and the
 * banner from teacherItem and data. It also handles demo booking, article, video and course
 * paging, and header fading as the app bar collapses.
 *
 * Profile screen activity. Its fields hold the views and state shared by the listeners set up
 * below.
 *
 * Profile screen that holds the class and course review lists and drives the comic avatar shown
 * beside them.
 *
 * Profile screen for the user whose hello code is in helloCodeToSearch. It shows that user's comic
 * avatar and forum question list, and treats the signed-in user's own code differently.
 *
 * Public profile screen. It lists the user's forum questions and answers through
 * MyArticleListAdapter and receives location updates through LocationUpdateListener.
 */
public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {
    /**
     * The listener is static, so every instance of this activity shares the same one.
     */
    public static UserPublicProfile.LocationUpdateListener locationListener;
    public String avatarUrl;
    public ArrayList<HashMap<String, String>> reviewItems;
    public TextView followButtonText;
    public String bannerText;
    public TextView messageButtonText;
    public String coverPath;
    public TextView callButtonText;
    public String addressText;
    public ArrayList<PremiumCourse> premiumCourses;
    public Handler handler;
    public RelativeLayout followLayout;
    public Button bookSessionButton;
    public RelativeLayout creditsLayout;
    public GestureDetector gestureDetector;
    public LinearLayout tabsLayout;
    public LinearLayout tabContentLayout;
    public boolean isAnimating;
    public Animator currentAnimator;
    public RelativeLayout teacherLayout;
    public RelativeLayout profileInfoLayout;
    public RelativeLayout teacherDetailsLayout;
    public TextView courseTitleText;
    public TextView courseCountText;
    public CACircularImageView friendImage;
    public TextView scoreText;
    public TextView badgeCountText;
    public TextView teacherNameText;
    public ImageView coverImage;
    public TextView ratingText;
    public ImageView badgeImage;
    public TextView teacherRatingText;
    public CACircularImageView profileImage;
    public TextView sessionsCountText;
    public TextView certificateText;
    public TextView teacherPriceText;
    public String teacherId;
    public CACircularImageView smallProfileImage;
    public TextView studentsCountText;
    public TextView lessonCountText;
    public TextView teacherSlotsText;
    public boolean isFollowing;
    public ImageView backButton;
    public TextView reviewsCountText;
    public LinearLayout statsLayout;
    public boolean isTeacher;
    public RelativeLayout headerLayout;
    public TextView experienceText;
    public CACircularImageView teacherImage;
    public LinearLayout badgesLayout;
    public ImageView moreOptionsImage;
    public View dividerView;
    public LinearLayout achievementsLayout;
    public TextView creditsText;
    public TextView userNameText;
    public boolean isFollowed;
    public RelativeLayout followersLayout;
    public long lastUpdated;
    public FrameLayout videoContainer;
    public RelativeLayout toolbarLayout;
    public boolean isBlocked;
    public LinearLayout followingLayout;
    public FrameLayout imageContainer;
    public TextView helloCodeText;
    public boolean isFriend;
    public ArrayList<HashMap<String, String>> courseItems;
    public TextView cityText;
    public TextView languagesText;
    public CourseListAdapter coursesAdapter;
    public RelativeLayout videoLayout;
    public TextView countryText;
    public TextView qualificationText;
    public LinearLayout buttonsLayout;
    public TextView levelText;
    public ProfileLoadTask profileLoadTask;
    public NonScrollListView coursesList;
    public LinearLayout progressLayout;
    public TextView pointsText;
    public BlockProfileTask blockProfileTask;
    public LinearLayout interestsLayout;
    public RelativeLayout errorLayout;
    public TextView followersCountText;
    public ConnectionCountTask connectionCountTask;
    public LinearLayout languagesLayout;
    public String profileUserId;
    public TextView followingCountText;
    public RelativeLayout blockLayout;
    public LinearLayout reviewsLayout;
    public LinearLayout sessionsLayout;
    public TextView aboutText;
    public LinearLayout followButton;
    public int followersCount;
    public TextView joinedDateText;
    public TextView blockStatusText;
    public String profileName;
    public TextView coinsText;
    public TextView emptyMessageText;
    public RelativeLayout coursesLayout;
    public TextView streakText;
    public LocationManager locationManager;
    public TextView rankText;
    public boolean isPremium;
    public FollowersAdapter followersAdapter;
    public TextView connectionsCountText;
    public ImageView verifiedImage;
    public ImageView editImage;
    public RelativeLayout loadingLayout;
    public RecyclerView followersList;
    public String currentUserId;
    /**
     * Worked out once, when the activity is created, from the default time zone. The course rows
     * ask again on each bind instead of reading this field.
     *
     * Computed from the default time zone when the instance is constructed, before onCreate runs.
     *
     * Worked out once from the device's default time zone when the activity is created. It is not
     * updated if the zone changes later.
     *
     * Derived once per instance from the device's default time zone.
     */
    public String country = CAUtility.getCountry(TimeZone.getDefault());
    public float headerHeight = 0.0F;
    public String profileUrlPrefix = "https://app.example/profile/";
    public String shareText = "";
    public ArrayList<HashMap<String, String>> conversationItems = new ArrayList<>();
    public ArrayList<HashMap<String, String>> followerItems = new ArrayList<>();
    public String imagePath = null;
    public boolean isLoading = false;
    public ArrayList<HashMap<String, String>> badgeItems = new ArrayList<>();
    public JSONObject profileJson = new JSONObject();
    public int pageNumber = 0;
    public String sortOrder = "recent";
    public int selectedTab = 0;
    public boolean hasCourses = false;
    public boolean hasBadges = false;
    public TextView filterText;
    public String searchText = "";
    public boolean hasReviews = false;
    public String showCoursesFlag = "yes";
    public boolean canLoadMore = true;
    public boolean isDataLoaded = false;
    public String aboutMe = "";
    public int selectedPosition = -1;
    public boolean isFollowRequestSent = false;
    public ArrayList<HashMap<String, String>> followingItems = new ArrayList<>();
    public int followersOffset = 0;
    public String priceLimit = "999";
    public String selectedCourseId = "-1";
    public float touchStartX = 0.0F;
    public boolean isScrolling = false;

    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        public TapGestureListener() {
        }

        /**
         * Returning true marks every single tap as handled.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning true makes the detector report single taps as handled.
            // Eat the message
            // Returning true claims the single tap as handled.
            return true;
        }
    }

    public class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                saveLocation(latitude, longitude);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // When the provider is turned off, updates are dropped. They are not registered again
            // in onProviderEnabled.
            // Updates are dropped when the provider is turned off. onProviderEnabled does not
            // restart them.
            try {
                if (locationManager != null && locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
            } catch (Exception e) {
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
     * Handles one location fix: stops further updates, stores the raw coordinates, then
     * reverse-geocodes them into preferences and hands them on to fetchUserData on a worker
     * thread.
     */
    public final void saveLocation(double lat, double lng) {
        // Updates are removed first, so one fix is handled once even if this method fails later
        // on.
        try {
            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception e) {
        }

        // -1 in either coordinate is taken as "no fix", so a real coordinate of exactly -1 is also
        // skipped.
        if (lat == -1 || lng == -1)
            return;

        JSONObject latLngJson = new JSONObject();
        try {
            latLngJson.put("latitude", lat);
            latLngJson.put("longitude", lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The key is read back by its exact spelling, so it must stay as written here.
        Preferences.put(getApplicationContext(), "LATITUDE_LANGITUDE_INFORMATION", latLngJson.toString());

        Geocoder geocoder;
        List<Address> addresses;
        // Locale.US is passed to the Geocoder, which asks for place names in US English whatever
        // the device language is.
        geocoder = new Geocoder(this, Locale.US);

        try {
            // Only one result is asked for. An empty list makes get(0) throw, and the generic
            // catch below ends the method before any location preference is written.
            addresses = geocoder.getFromLocation(lat, lng, 1);
            // The fields are reused to hold geocoder parts: currentUserId the admin area,
            // avatarUrl the country name, bannerText the locality, coverPath the postal code.
            addressText = addresses.toString();
            currentUserId = addresses.get(0).getAdminArea();
            avatarUrl = addresses.get(0).getCountryName();
            bannerText = addresses.get(0).getLocality();
            coverPath = addresses.get(0).getPostalCode();
            // This stores the country taken from the default time zone, not the geocoded country
            // name.
            Preferences.put(getBaseContext(), "LOCATION_COUNTRY", country);
            // The city is saved and broadcast only when the locality is present, non-empty and not
            // the literal text "null".
            if (bannerText != null && !bannerText.equals("null") && !bannerText.equals("")) {
                Preferences.put(getBaseContext(), "LOCATION_CITY", bannerText);
                Preferences.put(getBaseContext(), "LOCATION_CITY_SERVER", bannerText);

                Intent intent = new Intent(getApplicationContext(), LocationGlobalReceiver.class);
                sendBroadcast(intent);
                // Besides the global receiver, in-process listeners on this action are told to
                // refresh their city data.
                intent = new Intent("com.SyleNex.CityFragment.DataSync");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
            if (coverPath == null)
                coverPath = "NA";

            if (addressText == null)
                addressText = "NA";

            if (country == null)
                country = "NA";

            // Without a locality or an admin area the state is not saved and no fetch is started.
            if (bannerText == null || currentUserId == null)
                return;

            Preferences.put(getBaseContext(), "LOCATION_STATE", currentUserId);
            // The Runnable reads these outer fields when it runs, not when it is created, so a
            // later fix can change the values it sends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetchUserData(
                                UserEarning.getUserId(getBaseContext()),
                                currentUserId,
                                avatarUrl,
                                bannerText,
                                coverPath,
                                addressText
                        );
                    } catch (Exception e) {
                        // Failures in the background fetch are only printed, and the caller is
                        // never told.
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IOException e) {
            // Geocoder throws IOException when no lookup is available; coordinates saved above
            // stay in place.
            Log.d("PlayWithLocation", "Inside CATCH");
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Loads the next page of conversations. The adapter and views are touched only inside
     * runOnUiThread, so this method can run on a worker thread. It returns silently when offline.
     */
    public final void loadConversations() {
        if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
            return;
        }

        boolean exists = false;
        for(int pos = 0; pos < conversationItems.size(); pos++) {
            if(conversationItems.get(pos).containsKey("loadmore")) {
                exists = true;
                break;
            }
        }

        ArrayList<CAServerParameter> params = new ArrayList<>();
        // The first page asks for 3 items and each later page for 5.
        if(conversationItems.size() == 0) {
            params.add(new CAServerParameter("limit", "3"));
        } else {
            params.add(new CAServerParameter("limit", "5"));
        }

        // The "loadmore" placeholder is not a real item, so it is left out of the offset
        if(exists) {
            // For example, 3 conversations plus the placeholder give size 4 and offset 3.
            params.add(new CAServerParameter("offset", String.valueOf(conversationItems.size()-1)));
        } else {
            params.add(new CAServerParameter("offset", String.valueOf(conversationItems.size())));
        }

        params.add(new CAServerParameter("games", "true"));

        // An empty or null search code falls back to the user's own saved hello code, which
        // defaults to "".
        if(!TextUtils.isEmpty(helloCodeToSearch)) {
            params.add(new CAServerParameter("helloCode", helloCodeToSearch));
        }else{
            params.add(new CAServerParameter("helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "")));
        }

        try {
            String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getVideoAssetsDataByHelloCode", params);

            System.out.println("sampleuser getMyConversationFromServer:"+response);
            try {
                JSONObject obj = new JSONObject(response);
                JSONArray articleArray = obj.getJSONArray("success");
                // The old placeholder is removed before new items are appended, so at most one
                // stays and it stays last.
                for(int i=0; i<conversationItems.size(); i++) {
                    if(conversationItems.get(i).containsKey("loadmore")) {
                        conversationItems.remove(i);
                        break;
                    }
                }

                for(int i=0; i<articleArray .length(); i++) {
                    HashMap<String,String> map = new HashMap<>();
                    // getString throws if a required key is missing. That ends the loop: items
                    // already added stay, and no placeholder is added again.
                    map.put("title",articleArray.getJSONObject(i).getString("title"));
                    map.put("convId",articleArray.getJSONObject(i).getString("convId"));
                    map.put("previewId",articleArray.getJSONObject(i).getString("previewId"));
                    map.put("score",articleArray.getJSONObject(i).getString("score"));
                    map.put("friendName",articleArray.getJSONObject(i).getString("friendName"));
                    map.put("helloCode",articleArray.getJSONObject(i).getString("helloCode"));

					// likes, dislikes and createdAt are optional and are simply absent from the
					// map when the server leaves them out.
					if(articleArray.getJSONObject(i).has("likes"))
						map.put("likes", articleArray.getJSONObject(i).getString("likes"));

					if(articleArray.getJSONObject(i).has("dislikes"))
						map.put("dislikes", articleArray.getJSONObject(i).getString("dislikes"));

					if(articleArray.getJSONObject(i).has("createdAt"))
						map.put("createdAt", articleArray.getJSONObject(i).getString("createdAt"));

                    conversationItems.add(map);
                }

                // A page of 3 or more items counts as "maybe more", so a 5-item request that
                // returns 3 or 4 items still shows load-more.
                if(articleArray.length() >= 3) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("loadmore","true");
                    conversationItems.add(map);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter and its listeners are set up once. Later pages only notify
                        // it.
                        if(myConversationAdapter != null) {
                            myConversationAdapter.notifyDataSetChanged();
                        } else {
                            myConversationAdapter = new MyConversationListAdapter();
                            my_conversation_list.setAdapter(myConversationAdapter);
                            my_conversation_list.setOnItemClickListener(myConversationAdapter);

                            // Long-click is wired only on the user's own profile.
                            if(isUserProfile()) {
                                my_conversation_list.setOnItemLongClickListener(myConversationAdapter);
                            }
						}
                        // The section is only ever made visible here, never hidden, so an empty
                        // result leaves it as it was.
                        if(conversationItems.size() > 0) {
                            findViewById(com.helloenglish.ielts.R.id.myConversationLayout).setVisibility(View.VISIBLE);
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e1) {
            CAUtility.printStackTrace(e1);
        }
    }

    /**
     * Threshold compared with CAUtility.getAvailableRam() in handleLowMemory. Below it the screen
     * leaves edit mode and drops the avatar fragment.
     */
    private static final long LOW_MEM_LIMIT = 180L;

    public TextView countdownText;

    public ArrayList<AllCourses> courseList;

    public String cachedTitle;

    public TextView bidDetailText;

    public LinearLayout bidSeniorSessionLayout;

    public LinearLayout bookSeniorSessionLayout;

    public MyDubbingListAdapter dubbingAdapter;

    public CAFragmentComicAvatar avatarFragment;

    public TextView nameText;

    public EditText searchBox;

    public TeacherListDB data;

    public CACircularImageView profileAvatar;

    public CACircularImageView teacherAvatar;

    public boolean isPro;

    public boolean isGold;

    public CACircularImageView lowResUserImage;

    public boolean isPlatinum;

    public ImageView backIcon;

    public ArrayList<HashMap<String, String>> articleList;

    public NonScrollListView my_dubbing_list;

    public boolean avatarHidden2;

    public TeacherListDB teacherItem;

    public ArrayList<TeacherSlotData> teacherSlotData;

    public AddFollowerTask friendTask;

    public String profileHelloCode = "";

    public ArrayList<HashMap<String, String>> dubbingList = new ArrayList<>();

    public JSONObject profileObj = new JSONObject();

    public boolean indexingDone = false;

    /**
     * Replaced by the profile's "showFollowerList" value, which defaults to "yes".
     */
    public String showFollowerList = "yes";

    public String showHtml = "yes";

    public String errorMessage = "";

    public boolean isDemoAvailable = false;

    /**
     * Sent as-is in the profile request until changed.
     */
    public String sessionId = "-1";

    public String avatarZipPath = "";

    public String gender = "";

    /**
     * Fetches the next page of dubbings with a synchronous call. The list is changed on the
     * calling thread, and only the adapter update is posted to the UI thread.
     */
    public final void loadMyDubbings() {
        if (!(CAUtility.isConnectedToInternet(getApplicationContext()))) {
            return;
        }

        boolean showLoadMore = false;

        for (int i = 0; i < dubbingList.size(); i++) {
            if (dubbingList.get(i).containsKey("loadmore")) {
                showLoadMore = true;
                break;
            }
        }

        ArrayList<CAServerParameter> parameters = new ArrayList<>();

        // The first page asks for 3 dubbings and later pages for 5. For example, after 3 dubbings
        // plus the load-more row, the size is 4, so the request sends limit 5 with offset 3.
        if (dubbingList.size() > 0)
            parameters.add(new CAServerParameter("limit", "5"));
        else
            parameters.add(new CAServerParameter("limit", "3"));

        // the "load more" row is not a dubbing, so it does not count for the offset
        if(showLoadMore) {
            parameters.add(new CAServerParameter("offset", String.valueOf(dubbingList.size()-1)));
        } else {
            parameters.add(new CAServerParameter("offset", String.valueOf(dubbingList.size())));
        }

        parameters.add(new CAServerParameter("dubbing_game", "true"));
        // Without a searched code, the user's own stored hello code is used.
        if (!TextUtils.isEmpty(helloCodeToSearch)) {
            parameters.add(new CAServerParameter("hello_code", helloCodeToSearch));
        } else {
            parameters.add(new CAServerParameter("hello_code", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "")));
        }

        try {
            String serverData = CAServerInterface.callPHPActionSync(getApplicationContext(), "getPreviewDataByHelloCode", parameters);

            System.out.println("brennox getMyDubbingFromServer:"+serverData);
            try {
                JSONObject juser_serverData = new JSONObject(serverData);
                JSONArray data2 = juser_serverData.getJSONArray("success");

                // Only the first load-more row is removed, so new entries are appended after the
                // real dubbings.
                for (int j = 0; j < dubbingList.size(); j++) {
                    if (dubbingList.get(j).containsKey("loadmore")) {
                        dubbingList.remove(j);
                        break;
                    }
                }
                int current_size = dubbingList.size();

                // Each entry needs title, dubbingId, previewId and score. A missing one throws,
                // which leaves that page's earlier entries added, adds no load-more row and skips
                // the adapter update.
                for (int i = 0; i < data2.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("title", data2.getJSONObject(i).getString("title"));
                    map.put("dubbingId", data2.getJSONObject(i).getString("dubbingId"));
                    map.put("previewId", data2.getJSONObject(i).getString("previewId"));
                    map.put("score", data2.getJSONObject(i).getString("score"));
                    if (data2.getJSONObject(i).has("likes")) {
                        map.put("likes", data2.getJSONObject(i).getString("likes"));
                    }
                    if (data2.getJSONObject(i).has("dislikes")) {
                        map.put("dislikes", data2.getJSONObject(i).getString("dislikes"));
                    }
                    if (data2.getJSONObject(i).has("createdAt")) {
                        map.put("createdAt", data2.getJSONObject(i).getString("createdAt"));
                    }

                    dubbingList.add(map);
                }

                // A page with at least three entries gets a trailing load-more row. A smaller page
                // leaves the list without one.
                if (data2.length() >= 3) {
                    HashMap<String, String> map1 = new HashMap<String, String>();
                    map1.put("loadmore", "true");
                    dubbingList.add(map1);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is created on the first successful load. Later loads only
                        // notify it.
                        if (dubbingAdapter != null) {
                            dubbingAdapter.notifyDataSetChanged();
                        } else {
                            dubbingAdapter = new MyDubbingListAdapter();
                            my_dubbing_list.setAdapter(dubbingAdapter);
                            my_dubbing_list.setOnItemClickListener(dubbingAdapter);
                        }
                        // The section is only ever shown here, never hidden again.
                        if (dubbingList.size() > 0)
                            findViewById(R.id.myDubbingLayout).setVisibility(View.VISIBLE);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        }

    }

    /**
     * Runs on its own thread. The response is parsed here, and the UI runnable reads the parsed
     * "success" object.
     */
    public final void loadNetVotes() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();


                parameters.add(new CAServerParameter("language", Defaults.getInstance(getBaseContext()).fromLanguage));
                String email = UserEarning.getUserId(getApplicationContext());
                String title = cachedTitle;

                if (title != null) {
                    title = cachedTitle;
                }

                parameters.add(new CAServerParameter("helloCode", helloCodeToSearch));


                try {
                    String serverResponse = CAServerInterface.callHelloEnglishActionSync(getApplicationContext(), "getNetVotes", parameters);
                    System.out.println("brennox netVotes:" + serverResponse);
                    JSONObject juser_profile = new JSONObject(serverResponse);

                    JSONObject usersData = juser_profile.getJSONObject("success");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A missing "netVotes" key throws here. It is caught, so
                                // initialize still runs.
                                bioView.setText(usersData.getString("netVotes"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            initialize();

                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Synchronous. The slot list is replaced before parsing, so after any failure it is empty or
     * holds only the slots parsed so far. Errors are printed only in debug mode.
     */
    public final void loadTeacherSlots() {
        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        parameters.add(new CAServerParameter("teacher", "true"));
        parameters.add(new CAServerParameter("teacherHelloCode", helloCodeToSearch));

        try {
            String result = CAServerInterface.callPHPActionSync(this, "getSessionTimeSlots", parameters);

            teacherSlotData = new ArrayList<>();

            JSONObject json = new JSONObject(result);

            // Without a "success" array this is null, and the loop throws into the catch, leaving
            // an empty list.
            JSONArray mqJson = json.optJSONArray("success");
            for (int i = 0; i < mqJson.length(); i++) {
                JSONObject temp = mqJson.optJSONObject(i);

                // Entries that are not objects are skipped.
                if (temp != null) {
                    String start = temp.optString("start");
                    String end = temp.optString("end");
                    TeacherSlotData data = new TeacherSlotData();
                    data.slotStartDateTimeGMT = start;
                    data.slotEndDateTimeGMT = end;
                    data.slotStartDateTimeLocal = CAFindTeacherActivityNew.getFormattedDateTime(start);
                    data.slotEndDateTimeLocal = CAFindTeacherActivityNew.getFormattedDateTime(end);

                    String[] temp1 = CAFindTeacherActivityNew.getLocalTimeString(start);
                    data.slotStartDateLocal = temp1[0];
                    data.slotStartTimeLocal = temp1[1];

                    String[] temp2 = CAFindTeacherActivityNew.getLocalTimeString(end);
                    data.slotEndDateLocal = temp2[0];
                    data.slotEndTimeLocal = temp2[1];

                    String[] temp3 = CAFindTeacherActivityNew.getGMTTimeString(start);
                    data.slotStartDateGMT = temp3[0];
                    data.slotStartTimeGMT = temp3[1];
                    // Duration is computed from the raw GMT strings as the server sent them.
                    data.duration = CAFindTeacherActivityNew.getDuration(data.slotStartDateTimeGMT, data.slotEndDateTimeGMT);

                    String[] temp4 = CAFindTeacherActivityNew.getGMTTimeString(end);
                    data.slotEndDateGMT = temp4[0];
                    data.slotEndTimeGMT = temp4[1];
                    // Every slot gets price 0 and the topic "Book", whatever the teacher's rates
                    // are.
                    data.price = 0;
                    data.topics = "Book";

                    teacherSlotData.add(data);
                }
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Splits on single spaces, so every word must be non-empty. An empty string, a leading space
     * or a double space makes substring(0, 1) throw. For example, "hello WORLD" gives "Hello
     * World".
     */
    public final String toTitleCase(String str) {
        String[] arr = str.split(" ");
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < arr.length; i++) {
            sb.append(arr[i].substring(0, 1).toUpperCase(Locale.US)).append(arr[i].substring(1, arr[i].length()).toLowerCase(Locale.US)).append(" ");
        }
        // Drops the space appended after the last word.
        return sb.toString().substring(0, sb.toString().length() - 1);

    }

    /**
     * Loads a profile synchronously. It returns false for an empty hello code, a response without
     * "success", a "teacherData" value that is not an object, or any exception. It returns true
     * otherwise. Fields set before a failure keep their new values.
     */
    public final boolean fetchUserProfile(String email, String helloCode, boolean saveToPreferences) {
        if (TextUtils.isEmpty(helloCode)) {
            return false;
        }
        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        parameters.add(new CAServerParameter("email", email));
        String myHelloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
        parameters.add(new CAServerParameter("myHelloCode", myHelloCode));
        parameters.add(new CAServerParameter("sessionId", sessionId));
        if (!TextUtils.isEmpty(helloCode)) {
            parameters.add(new CAServerParameter("helloCode", helloCode));
        }
        parameters.add(new CAServerParameter("user_profile", "true"));

        try {
            String serverResponse = CAServerInterface.callPHPActionSync(this, "getUserProfile", parameters);
            System.out.println("brennox PHP_ACTION_GET_USER_PROFILE:" + serverResponse);
            JSONObject json = new JSONObject(serverResponse);
            if (json.has("success")) {
                // This is a second synchronous request, made on every successful profile load
                // before the profile fields are read.
                loadTeacherSlots();
                if (teacherItem != null) {
                    // This reads the teacherItem from before this call. On the first load of a
                    // teacher it is still null here.
                    isDemoAvailable = teacherItem.isDemoAvailable == 1;
                }
                profileObj = json.getJSONObject("success");
                profileHelloCode = profileObj.getString("helloCode");
                isPro = profileObj.optBoolean("isPro");
                isGold = profileObj.optBoolean("isGold");
                isPlatinum = profileObj.optBoolean("isPlatinum");
                avatarZipPath = profileObj.optString("avatarZipPath");
                gender = profileObj.optString("gender");
                String initialAvatar = profileObj.optString("initialAvatar");
                // without a stored gender, guess it from the initial avatar
                if (TextUtils.isEmpty(gender) || gender.toLowerCase().equals("null")) {
                    if (initialAvatar.startsWith("avatar_f")) {
                        gender = "female";
                    } else {
                        gender = "male";
                    }
                }
                // throws, and so fails the load, when the profile has no image
                profileObj.getString("image");
                // This overwrites the stored own hello code. loadMyDubbings and the "myHelloCode"
                // parameter fall back to that stored value.
                if (saveToPreferences) {
                    Preferences.put(getApplicationContext(), "USER_PROFILE_SYNCED_DATA", json.getJSONObject("success").toString());
                    Preferences.put(getApplicationContext(), "USER_HELLO_CODE", profileHelloCode);
                }
                showFollowerList = profileObj.optString("showFollowerList", "yes");
                showHtml = profileObj.optString("showHtml", "yes");
                if (profileObj.has("teacherData")) {
                    Log.i("teacherTesting", "teacherData");
                    JSONObject teacherData = profileObj.optJSONObject("teacherData");
                    if (teacherData == null) {
                        // By this point the profile fields, and the preferences when
                        // saveToPreferences is set, have already been updated. Returning false
                        // here does not roll them back.
                        return false;
                    }
                    // Courses are looked up by the searched hello code, not the one returned in
                    // the profile.
                    courseList = AllCourses.getAll(helloCodeToSearch);
                    Log.i("teacherTesting", "succObj = " + teacherData);
                    isTeacher = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A privacy flag of "no" hides the followers section. Any other value
                            // leaves it as it is.
                            if (showFollowerList.toLowerCase().equals("no")) {
                                findViewById(R.id.myFollowersLayout).setVisibility(View.GONE);
                            }
                        }
                    });
                    // data is reused across calls. Keys missing from teacherData keep the previous
                    // values. Id, certified and online state fall back to fixed defaults instead.
                    if (data == null) {
                        data = new TeacherListDB();
                    }
                    isOnline = teacherData.optInt("is_online", 0);
                    data.id = teacherData.optString("teacherId", "1");
                    data.email = teacherData.optString("email", data.email);
                    data.name = teacherData.optString("name", data.name);
                    data.image = teacherData.optString("image", data.image);
                    if (CAUtility.isValidString(data.image)) {
                        // Only the file name is kept. For example, "a/b/c.png" becomes "c.png".
                        File file = new File(data.image);
                        data.image = file.getName();
                    }
                    data.speciality = teacherData.optString("speciality", data.speciality);
                    data.rating = teacherData.optString("rating", data.rating);
                    data.reviews = teacherData.optInt("reviews", data.reviews);
                    data.education = teacherData.optString("education", data.education);
                    data.nativeLanguage = teacherData.optString("nativeLanguage", data.nativeLanguage);
                    data.otherLanguages = teacherData.optString("otherLanguages", data.otherLanguages);
                    data.certifled = teacherData.optString("certified", "1");
                    data.topic = teacherData.optString("topics", data.topic);
                    data.price = teacherData.optString("price", data.price);
                    data.totalSession = teacherData.optInt("totalSession", data.totalSession);
                    data.helloScore = teacherData.optString("helloScore", data.helloScore);
                    data.teacherType = teacherData.optString("teacherType", data.teacherType);
                    data.isOnline = teacherData.optInt("is_online", 0);
                    data.country = teacherData.optString("country", data.country);
                    data.city = teacherData.optString("city", data.city);
                    data.aboutme = teacherData.optString("aboutMe", data.aboutme);
                    data.classesTaken = teacherData.optString("classesTaken", data.classesTaken);
                    data.courseTaught = teacherData.optString("coursesTaught", data.courseTaught);
                    String videoUrl = teacherData.optString("videoUrl", data.videoUrl);
                    data.sessionTime = teacherData.optString("sessionTime", data.sessionTime);
                    data.totalExp = teacherData.optString("totalExperience", data.totalExp);
                    data.bannerImage = teacherData.optString("bannerImage", data.bannerImage);
                    data.helloCode = helloCodeToSearch;
                    try {
                        // reduce a YouTube watch link to its video id and use its thumbnail as banner
                        if (videoUrl.startsWith("https://www.youtube.com")) {
                            videoUrl = videoUrl.replace("https://www.youtube.com/watch?v=", "");
                            int paramsStart = videoUrl.indexOf("&");
                            if (paramsStart >= 0) {
                                videoUrl = videoUrl.substring(0, paramsStart);
                            }
                        }
                        // A value without "http" is treated as a YouTube id. For example,
                        // "watch?v=abc&t=10" is reduced to "abc", whose thumbnail becomes the
                        // banner. Other http links leave the banner as sent.
                        if (CAUtility.isValidString(videoUrl) && !videoUrl.startsWith("http")) {
                            data.bannerImage = "https://img.youtube.com/vi/" + videoUrl + "/0.jpg";
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    data.videoUrl = videoUrl;
                    // teacherItem is built only once. Later successful loads refresh data but not
                    // these copied fields.
                    if (teacherItem == null) {
                        TeacherListDB item = new TeacherListDB();
                        teacherItem = item;
                        item.helloCode = data.helloCode;
                        item.name = data.name;
                        item.price = data.price;
                        item.totalCredits = data.totalCredits;
                        item.videoUrl = data.videoUrl;
                        item.nativeLanguage = data.nativeLanguage;
                        item.image = data.image;
                        item.isOnline = data.isOnline;
                        item.classesTaken = data.classesTaken;
                        item.courseTaught = data.courseTaught;
                        item.sessionTime = data.sessionTime;
                        item.speciality = data.speciality;
                        item.reviews = data.reviews;
                        item.rating = data.rating;
                        item.id = data.id;
                        item.teacherType = data.teacherType;
                        item.otherLanguages = data.otherLanguages;
                        item.topic = data.topic;
                        item.totalSession = data.totalSession;
                        item.city = data.city;
                        item.country = data.country;
                        item.aboutme = data.aboutme;
                        item.totalExp = data.totalExp;
                        // A null or empty country also gives "$", because equalsIgnoreCase is
                        // false for it.
                        if (!"india".equalsIgnoreCase(item.country)) {
                            teacherItem.currency = "$";
                        } else {
                            teacherItem.currency = "Rs";
                        }
                        JSONObject demoPrice = teacherData.optJSONObject("demoPrice");
                        if (demoPrice != null) {
                            teacherItem.demoData = demoPrice.toString();
                            teacherItem.demoPrice = demoPrice.optString("price");
                            teacherItem.demoPackage = demoPrice.optString("package");
                            teacherItem.demoProduct = demoPrice.optString("product");
                        }
                        JSONObject classPrice = teacherData.optJSONObject("classPrice");
                        if (classPrice != null) {
                            teacherItem.classData = classPrice.toString();
                            teacherItem.classPrice = classPrice.optString("price");
                            teacherItem.classPackage = classPrice.optString("package");
                            teacherItem.classProduct = classPrice.optString("product");
                        }
                    }
                    Log.i("teacherTesting", "data = " + data);
                }
                if (isTeacher) {
                    Bundle extras = getIntent().getExtras();
                    // setTransitionName exists only from Lollipop on, hence the version check.
                    if (CAUtility.isLollipop() && extras != null && extras.containsKey("transitionName")) {
                        teacherAvatar.setTransitionName(extras.getString("transitionName"));
                        lowResUserImage.setTransitionName("");
                    }
                } else {
                    // Only non-teacher profiles make the content visible here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserPublicProfile.callSetContentVisible(UserPublicProfile.this, true);
                        }
                    });
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Focus is cleared before the keyboard is hidden. Any failure, such as a null search box, is
     * ignored.
     */
    public final void hideKeyboard() {
        try {
            searchBox.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        } catch (Throwable e) {
            // nothing to do when the keyboard cannot be hidden
        }

    }

    /**
     * Returns true only when available RAM is below LOW_MEM_LIMIT and the cleanup did not throw.
     */
    public final boolean handleLowMemory() {
        try {
            long ram = CAUtility.getAvailableRam();
            if (ram < LOW_MEM_LIMIT) {
                setEditMode(false);
                if (avatarHidden2) {
                    // errorMessage is looked up as a drawable name. An id of 0 means no such
                    // drawable, so the image is left unchanged.
                    int id = getResources().getIdentifier(errorMessage, "drawable", getPackageName());
                    if (id > 0) {
                        Glide.with(UserPublicProfile.this)
                                .load(id)
                                .apply(RequestOptions.circleCropTransform())
                                .into(profileAvatar);

                        loadBlurredBackground(id);
                    }
                }

                try {
                    if (avatarFragment != null) {
                        stopAvatars();
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity state has been saved.
                        getSupportFragmentManager().beginTransaction().remove(avatarFragment).commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return false;

    }

    /**
     * Does nothing when offline. Any earlier request still running is cancelled, so at most one
     * task from here is live.
     */
    public final void executeFriendRequest(String helloCode, String follow, String myHelloCode, String notify, String myName, String extra){
        Log.d("Testing2", "Inside onAddFriend: ");
        if (CAUtility.isConnectedToInternet(UserPublicProfile.this)) {
            if (friendTask != null) {
                friendTask.cancel(true);
            }

            friendTask = new AddFollowerTask();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The thread pool runs this task in parallel with other AsyncTasks instead of
                // queueing it behind them.
                friendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, helloCode, follow, myHelloCode, notify, myName, extra);
            } else {
                friendTask.execute(helloCode, follow, myHelloCode, notify, myName);
            }
        }
    }

    public NonScrollListView articleListView;

    public LinearLayout languageLayout;

    public LinearLayout interestLayout;

    public ImageView avatarBadge;

    public RelativeLayout actionLayout;

    public TextView memberSinceText;

    public ArrayList<HashMap<String, String>> videoList;

    public FollowingAdapter articleAdapter;

    public NonScrollListView videoListView;

    public LinearLayout messageLayout;

    public LinearLayout codeLayout;

    public LinearLayout bidLayout;

    public boolean isConnectedToOtherUser;

    public boolean creditsLoaded;

    public ImageView followingIcon;

    public LinearLayout notificationLayout;

    public String profileBaseUrl = "https://app.example/profile/";

    public String lastQuery = "";

    public JSONObject profileJson2 = new JSONObject();

    public boolean avatarHidden = false;

    public boolean hasError = false;

    public String filterText2 = "";

    public String draftText = "";

    public String isNotifyEnabled = "yes";

    public String baseBidValue = "999";

    public final void copyProfileLink() {
        // Below API 11 only the text form of setText is used. From API 11 on, a ClipData is set as
        // the primary clip.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The hello code takes priority when it is non-empty, otherwise the last query is
            // appended to the profile base URL.
            if (!TextUtils.isEmpty(helloCodeToSearch)) {
                clipboard.setText(profileBaseUrl + helloCodeToSearch);
            } else {
                clipboard.setText(profileBaseUrl + lastQuery);
            }
        } else {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", profileBaseUrl + lastQuery);

            if (!TextUtils.isEmpty(helloCodeToSearch)) {
                clip = ClipData.newPlainText("Copied Text", profileBaseUrl + helloCodeToSearch);
            }
            clipboard.setPrimaryClip(clip);
        }
        // The analytics event always carries lastQuery, even when the hello code was copied. An
        // analytics failure is swallowed so the confirmation toast still shows.
        try {
            CAAnalyticsUtility.sendEvent("UserProfile", "LinkCopied", lastQuery);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        String text = getString(R.string.activity_edit_public_profile_link_copied);

        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        CAUtility.setToastStyling(toast, getApplicationContext());
        Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
        if (typeface != null) {
            CAUtility.setFontToAllTextView(UserPublicProfile.this, toast.getView(), typeface);
        }
        toast.show();
    }

    public final void saveProfile(final String status, final String statusText, final boolean notify, final boolean quiet) {
        // Nothing is sent while offline; only the network error toast is shown.
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            // A quiet save skips switching to the first tab and the spinning cover animation.
            if (!quiet) {
                selectTab(0);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                coverImage.startAnimation(animation);
            }
            // applyStatusUpdate runs off the UI thread, so it must post any view changes itself.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    applyStatusUpdate(UserPublicProfile.this, status, statusText, notify, quiet);
                }
            }).start();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (typeface != null) {
                CAUtility.setFontToAllTextView(UserPublicProfile.this, toast.getView(), typeface);
            }
            toast.show();
        }
    }

    public final void placeBid(final String bidValue, final String title) {

        new Thread(new Runnable() {
            @Override
            public void run() {


                // This runs on a worker thread because the credit lookup and callPHPActionSync
                // block. Every view change below is posted back with runOnUiThread.
                float[] credits = CAUtility.getUserCredits(getApplicationContext());
                // Only the first element of the credits array is compared with the bid.
                coursesPriceOffset = credits[0];
                // bidValue must parse as a float. The same string is sent unchanged as the
                // "amount" parameter.
                creditCost = Float.valueOf(bidValue);
                Log.d("PlacingBid", "Inside placeBid " + coursesPriceOffset + " ; " + creditCost);

                // A bid goes to the server only when the stored credit balance covers it. Equal
                // values pass, so a 50-credit bid with exactly 50 credits is placed.
                if (coursesPriceOffset >= creditCost) {
                    Log.d("PlacingBid", "placeBidForSession " + bidValue + " ; " + title + " ; " + cachedTitle);

                    ArrayList<CAServerParameter> paramsList = new ArrayList<CAServerParameter>();
                    paramsList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                    paramsList.add(new CAServerParameter("studentId", cachedTitle));
                    paramsList.add(new CAServerParameter("student_chat", "true"));
                    paramsList.add(new CAServerParameter("amount", bidValue));
                    paramsList.add(new CAServerParameter("sessionId", title));
                    try {
                        String res = CAServerInterface.callPHPActionSync(getApplicationContext(), "placeBid", paramsList);
                        Log.d("PlacingBid", "placeBidForSession  res" + res);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // The profile reload is posted as soon as the reply parses as JSON,
                            // before the "success" fields are read. It runs whether the bid was
                            // booked or only placed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshProfileUi(UserEarning.getUserId(getApplicationContext()), lastQuery, false, true);
                                }
                            });


                            // If the reply has no "success" key, this object stays empty. The
                            // optString defaults then keep the previously cached current bid and
                            // final bid, and status becomes "", so the plain bid-placed toast is
                            // shown.
                            JSONObject responseJson = new JSONObject();
                            if (jsonObject.has("success")) {
                                responseJson = jsonObject.optJSONObject("success");
                            }
                            final String currentBid = responseJson.optString("currentBid", UserPublicProfile.this.bidValue);
                            UserPublicProfile.this.bidValue = currentBid;
                            final String status = responseJson.optString("status");
                            final String yourBid = responseJson.optString("finalBid", guaranteePrice);
                            guaranteePrice = yourBid;
                            // Voice token generation starts here on the worker thread, before the
                            // toast is posted, and only for a booked session.
                            if (status.equals("booked")) {
                                CAUtility.voiceTokenGeneration(UserPublicProfile.this, null, null);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (status.equals("booked")) {
                                        CAUtility.showToast(getString(R.string.session_booked));
                                    } else {
                                        CAUtility.showToast("You have successfully placed a bid");
                                    }

                                    // The first label shows the user's final bid. The other two
                                    // both show the current bid, one of them split over two lines.
                                    guaranteePriceText.setText(guaranteePrice + " credits");
                                    bubbleBidText.setText(UserPublicProfile.this.bidValue + "\ncredits");
                                    bidCreditsText.setText(UserPublicProfile.this.bidValue + " credits");
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // When credits are short, the stored bid and balance are handed to
                    // callApplyScroll on the UI thread instead of calling the server.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyScroll(creditCost, coursesPriceOffset);
                        }
                    });
                }

            }
        }).start();
    }

    public final void refreshProfileUi(final String userId, final String profileCode, final boolean isForUpdate, final boolean refresh) {
        // loadUserProfile runs on the calling thread. Only the view updates are posted to the UI
        // thread.
        final boolean loaded = fetchUserProfile(userId, profileCode, isForUpdate);
        runOnUiThread(new Runnable() {
            public void run() {
                // Initialisation and dismissing the loading indicator happen on both outcomes.
                initialize();

                hideLoadingDiv();
                // On failure the section layout is shown, the other four layouts are hidden and
                // the loading flag is cleared, so a later call starts fresh.
                if (!loaded) {
                    emptyProfileLayout.setVisibility(View.VISIBLE);
                    bottomFrame.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    photosLayout.setVisibility(View.GONE);

                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(UserPublicProfile.this, toast.getView(), typeface);
                    }
                    toast.show();
                    isLoading = false;
                } else {
                    try {
                        emptyProfileLayout.setVisibility(View.GONE);
                        bottomFrame.setVisibility(View.VISIBLE);
                        bottomPanel.setVisibility(View.VISIBLE);
                        // The label shows the profile URL prefix followed by the last query, the
                        // same pattern used for the copied link.
                        backText.setText(profileUrlPrefix + lastQuery);


                        // While the loading flag is set, a successful load opens the editor with
                        // request code 2 instead of refreshing data. The flag is cleared first so
                        // the next load refreshes normally.
                        if (isLoading) {
                            isLoading = false;
                            Intent intent = new Intent(UserPublicProfile.this, EditUserPublicProfile.class);
                            startActivityForResult(intent, 2);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            updateProfileData(refresh);
                            // The updated toast appears only for update loads, after the data has
                            // been refreshed.
                            if (isForUpdate) {
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.public_profile_updated, Toast.LENGTH_SHORT);
                                CAUtility.setToastStyling(toast, getApplicationContext());
                                Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                                if (typeface != null) {
                                    CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), typeface);
                                }
                                toast.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public int animationDuration;

    public ImageView avatarImage2;

    public Button retryButton;

    public ImageView badgeImage2;

    public TextView nameText2;

    public ImageView availableIcon;

    public ImageView bulletIcon;

    public Animator animator;

    public String shareUrl;

    public LinearLayout certifiedScoreLayout;

    public RelativeLayout articlesSection;

    public FirebaseAnalytics analytics;

    public ImageView flagImage;

    public FrameLayout avatarContainer;

    public TextView locationText;

    public TextView bioText;

    public TextView backText;

    public ImageView blockIcon;

    public RelativeLayout answersLayout;

    public RelativeLayout bannerLayout;

    public RelativeLayout avatarEditLayout;

    public LinearLayout articlesHeaderLayout;

    public TextView addFriend;

    public boolean isCalledFromSearch = false;

    public int answerCount = 0;

    public String sortMode = "recent";

    public MyConversationListAdapter myConversationAdapter;

    public JSONArray answeredByMeArray;

    public ArrayList<HashMap<String, String>> listItems = new ArrayList<>();

    public TextView editProfileText;

    public LinearLayout optionsLayout;

    public Typeface typeface;

    public ImageView addFriendIcon;

    public LinearLayout answeredSortLayout;

    public LinearLayout infoRow;

    public TextView bioView;

    public TextView coursesView;

    public TextView addFriendTeacher;

    public JSONObject profileData = new JSONObject();

    public BlockProfileTask activityTask;

    public String statusCode = "999";

    public String titleText = "";

    /**
     * Registers every click and touch listener on the screen. All the view fields used here must
     * already be assigned, and the looked-up ids must exist in the current layout, or the first
     * dereference throws.
     */
    public final void setupClickListeners() {

        certifiedScoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent certificateTestDetailsIntent = new Intent(UserPublicProfile.this, CertifiedTestDetails.class);
                startActivity(certificateTestDetailsIntent);

            }
        });

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the avatar edit layout is showing, the first tap only hides it. The view's
                // own action runs on a later tap.
                if (avatarEditLayout.getVisibility() == View.VISIBLE) {
                    avatarEditLayout.setVisibility(View.GONE);
                } else {
                    refreshProfileUi(UserEarning.getUserId(getApplicationContext()), lastQuery, true, false);
                }
            }
        });

        blockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A profile opened from search that is not the user's own is requested with
                // helloCodeToSearch. That field keeps its initial value until one of the
                // add-friend clicks stores a hello code. Every other case uses the last query,
                // with the flag set to true.
                if (isCalledFromSearch && !isUserProfile()) {
                    refreshProfileUi(UserEarning.getUserId(getApplicationContext()), helloCodeToSearch, false, false);
                } else {
                    refreshProfileUi(UserEarning.getUserId(getApplicationContext()), lastQuery, true, false);
                }
            }
        });

        articlesSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLoading = true;
                // callOnClick exists from API 15 and runs the listener directly without click
                // sound or accessibility event. Older versions fall back to performClick.
                if (Build.VERSION.SDK_INT >= 15) {
                    coverImage.callOnClick();
                } else {
                    coverImage.performClick();
                }
            }
        });

        addFriendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dismiss-first rule as the cover image: a visible avatar edit layout is
                // hidden instead of opening friend search.
                if (avatarEditLayout.getVisibility() == View.VISIBLE) {
                    avatarEditLayout.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(UserPublicProfile.this, AddFriendActivity.class);
                    intent.putExtra("title", "Search for friends");
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        flagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserPublicProfile.this, AddFriendActivity.class);
                intent.putExtra("title", "Search for friends");
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        findViewById(R.id.shareIconTeacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the intent is built so shareUrl holds the current value. A failure
                // to start the chooser is swallowed, and the trace is printed only in debug mode.
                setShareUrl();
                String invite_text = UserPublicProfile.this.getString(R.string.invite_mail_email_chooser);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                try {
                    UserPublicProfile.this.startActivity(Intent.createChooser(shareIntent, invite_text));
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });

        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Testing2", "profileData  addfriend clicked is " + profileData);
                try {
                    // Each getString throws JSONException when its key is absent. In that case no
                    // dialog is shown and only the stack trace is printed.
                    String name = profileData.getString("name");
                    String image = profileData.getString("image");
                    String country = profileData.getString("country");
                    String city = profileData.getString("city");
                    String helloCode = profileData.getString("helloCode");

                    // Assigned only after all five getString calls succeed. A missing key throws
                    // first and leaves the previous helloCodeToSearch in place. It is read later
                    // by the blockIcon click.
                    helloCodeToSearch = helloCode;

                    sendFollowRequest(UserPublicProfile.this, name, image, city, country, helloCode, cachedTitle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        addFriendTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Testing2", "profileData  addfriend clicked is " + profileData);
                try {
                    String name = profileData.getString("name");
                    String image = profileData.getString("image");
                    String country = profileData.getString("country");
                    String city = profileData.getString("city");
                    String helloCode = profileData.getString("helloCode");

                    helloCodeToSearch = helloCode;

                    sendFollowRequest(UserPublicProfile.this, name, image, city, country, helloCode, cachedTitle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTeacherList(UserPublicProfile.this);
            }
        });

        avatarBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CAMixPanel.track("Search: Back Press", "", "");

                // The search field loses focus and the profile data is reloaded before the field
                // and its close icon are hidden.
                searchBox.clearFocus();
                hideKeyboard();
                searchBox.setVisibility(View.GONE);
                avatarBadge.setVisibility(View.GONE);
                progressLayout.setBackgroundColor(ContextCompat.getColor(UserPublicProfile.this, R.color.transparent));
                profileLayout.setBackgroundColor(ContextCompat.getColor(UserPublicProfile.this, R.color.white));

                if (DeviceUtility.canAnimate(getApplicationContext())) {
                    // Shrinks the action button to zero on both axes around a pivot at 95% of its
                    // width and 50% of its height, so it collapses toward its right edge rather
                    // than its centre.
                    ScaleAnimation scale = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f);
                    // Uses the same 200 ms as the margin animator below, so the button collapse
                    // and the layout slide run side by side.
                    scale.setDuration(200);
                    scale.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            actionButton.clearAnimation();
                            actionButton.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                        }
                    });
                    // The button is made visible before the shrink starts so the animation can be
                    // seen. On the end callback, clearAnimation runs before GONE so the view is
                    // not left holding a finished animation.
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.startAnimation(scale);
                } else {
                    // When animation is off, both views are hidden at once. This gives the same
                    // end state as the animation's end callback.
                    actionButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                }
                actionLayout.setVisibility(View.GONE);

                hideLoadingDiv();

                // Slide the profile layout back down from its shifted position
                if (DeviceUtility.canAnimate(UserPublicProfile.this)) {
                    // The profile layout starts at getSwipeThreshold × -48 and its top margin
                    // returns to 0 over 200 ms. The cast truncates toward zero, so a threshold of
                    // 2.0 starts at -96 and one of 2.51 starts at -120, not -120.48.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt((int) (animationPivot * -48.0f), 0);
                    valueAnimator.setDuration(200);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // ofInt was used, so the animated value is always an Integer and the
                            // cast cannot fail. The params are set back each frame because
                            // changing topMargin alone does not relayout the view.
                            int offset = (Integer) animation.getAnimatedValue();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) profileLayout.getLayoutParams();
                            layoutParams.topMargin = offset;
                            profileLayout.setLayoutParams(layoutParams);
                        }
                    });
                    valueAnimator.start();
                } else {
                    // Without animation the margin jumps straight to 0. This is the value the
                    // animator ends on.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) profileLayout.getLayoutParams();
                    layoutParams.topMargin = 0;
                    profileLayout.setLayoutParams(layoutParams);
                }
            }
        });

        // The listener does nothing on purpose. Setting any click listener makes the view
        // clickable, so taps on the loading overlay are consumed and never reach the views beneath
        // it.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });


        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The back icons and the answers layout all route to onBackPressed, so they behave exactly
        // like the system back key.
        findViewById(R.id.backIcon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        answersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both the second avatar image and the back text trigger refreshTimer.
        avatarImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyProfileLink();
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyProfileLink();
            }
        });

        articlesHeaderLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled. Returning true consumes the gesture, which happens
                // only when a visible layout was dismissed. The settings layout wins over the flag
                // view when both are visible. Returning false leaves the event to the view's
                // normal handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (headerLayout.getVisibility() == View.VISIBLE) {
                        headerLayout.setVisibility(View.GONE);
                        return true;
                    }
                    if (fullViewLayout.getVisibility() == View.VISIBLE) {
                        zoomAvatarOut();
                        return true;
                    }

                    return false;
                }

                return false;
            }
        });

        // Same as the loading overlay: an empty listener makes the header clickable, so touches on
        // it do not fall through to what lies behind.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });

        availableIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("StudentAvailable", "Show 1");
                // Same dismiss-first rule: the activity menu opens only when the avatar edit
                // layout is hidden.
                if (avatarEditLayout.getVisibility() == View.VISIBLE) {
                    avatarEditLayout.setVisibility(View.GONE);
                } else {
                    showOptionsMenu(view);
                }

            }
        });

        findViewById(R.id.settingIconTeacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("StudentAvailable", "Show 2");
                showOptionsMenu(view);
            }
        });

        // Closes the settings layout, then asks for confirmation. Only the positive button reloads
        // the profile, and only when online.
        nameText2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                headerLayout.setVisibility(View.GONE);
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserPublicProfile.this);
                    LayoutInflater inflater = LayoutInflater.from(UserPublicProfile.this);
                    // Inflated without a parent, as the lint suppression above allows. The dialog
                    // supplies the window, so root layout params in the XML are not applied.
                    View dialogLayout = inflater.inflate(R.layout.alert_dialog, null);
                    final TextView negativeButton = (TextView) dialogLayout.findViewById(R.id.negativeButton);
                    final TextView positiveButton = (TextView) dialogLayout.findViewById(R.id.positiveButton);
                    TextView titleText = (TextView) dialogLayout.findViewById(R.id.titleText);
                    // The current username text is passed as the format argument to
                    // remove_friend_popup_text.
                    titleText.setText(String.format(getResources().getString(R.string.remove_friend_popup_text), userNameText.getText().toString()));
                    builder.setView(dialogLayout);
                    builder.setInverseBackgroundForced(true);
                    final AlertDialog dialog = builder.create();
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The network is checked before any task is replaced. When offline,
                            // the running task is left untouched and only a toast is shown.
                            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                                selectTab(0);
                                // Any earlier load is cancelled before a new one replaces it, so
                                // only the newest task's result is meant to be delivered. A
                                // cancelled AsyncTask gets onCancelled rather than onPostExecute.
                                if (profileLoadTask != null) {
                                    profileLoadTask.cancel(true);
                                }
                                profileLoadTask = new ProfileLoadTask();
                                // executeOnExecutor exists from API 11. On those versions plain
                                // execute() runs tasks one at a time on a shared serial thread, so
                                // the thread pool lets this load run alongside other AsyncTasks.
                                if (Build.VERSION.SDK_INT >= 11) {
                                    profileLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                } else {
                                    profileLoadTask.execute(new Void[0]);
                                }
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                                CAUtility.setToastStyling(toast, getApplicationContext());
                                // The toast font is changed only when a special-language typeface
                                // exists. A null typeface keeps the default toast font.
                                Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                                if (typeface != null) {
                                    CAUtility.setFontToAllTextView(UserPublicProfile.this, toast.getView(), typeface);
                                }
                                toast.show();
                            }
                        }
                    });

                    // Showing a dialog on a destroyed activity throws a window token error. The
                    // show is skipped in that case, and the surrounding catch swallows any other
                    // failure while building the dialog.
                    if (!CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                        dialog.show();
                    }
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Closes the settings layout, then asks for confirmation with the block text before
        // BlockProfileTask is started.
        bioText.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                headerLayout.setVisibility(View.GONE);
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserPublicProfile.this);
                    LayoutInflater inflater = LayoutInflater.from(UserPublicProfile.this);
                    View dialogLayout = inflater.inflate(R.layout.alert_dialog, null);
                    final TextView negativeButton = (TextView) dialogLayout.findViewById(R.id.negativeButton);
                    final TextView positiveButton = (TextView) dialogLayout.findViewById(R.id.positiveButton);
                    TextView titleText = (TextView) dialogLayout.findViewById(R.id.titleText);
                    titleText.setText(getString(R.string.block_profile_popup_text));
                    builder.setView(dialogLayout);
                    builder.setInverseBackgroundForced(true);
                    final AlertDialog dialog = builder.create();
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                                selectTab(0);
                                if (blockProfileTask != null) {
                                    blockProfileTask.cancel(true);
                                }
                                blockProfileTask = new BlockProfileTask();
                                if (Build.VERSION.SDK_INT >= 11) {
                                    // Same flow as the retry button, except that the argument
                                    // passed to BlockProfileTask here is 1 and there it is 0.
                                    blockProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                                } else {
                                    blockProfileTask.execute(1);
                                }
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                                CAUtility.setToastStyling(toast, getApplicationContext());
                                Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                                if (typeface != null) {
                                    CAUtility.setFontToAllTextView(UserPublicProfile.this, toast.getView(), typeface);
                                }
                                toast.show();
                            }
                        }
                    });

                    if (!CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                        dialog.show();
                    }
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        });

        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerLayout.setVisibility(View.GONE);

                Log.d("DKHM", "LocationService called from UserPublic");
                // From API 23 the whole choice is handed to callResetState. Below it, hasMore
                // decides, and only otherwise are system settings opened.
                if (Build.VERSION.SDK_INT >= 23) {
                    checkLocationSettings();
                } else {
                    if (hasMore) {
                        loadLastKnownLocation();
                    } else {
                        try {
                            // Request code 0, so any result comes back to onActivityResult with
                            // that code. If no activity handles the location settings action, the
                            // general settings screen is tried next. If that also fails, nothing
                            // opens.
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                        } catch (ActivityNotFoundException e) {
                            try {
                                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                            } catch (ActivityNotFoundException e1) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });

        editProfileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerLayout.setVisibility(View.GONE);
                isLoading = true;
                if (Build.VERSION.SDK_INT >= 15) {
                    articlesSection.callOnClick();
                } else {
                    articlesSection.performClick();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    selectTab(0);
                    if (blockProfileTask != null) {
                        blockProfileTask.cancel(true);
                    }
                    blockProfileTask = new BlockProfileTask();
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Retry starts BlockProfileTask with 0. The bio-text confirmation path
                        // starts it with 1.
                        blockProfileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    } else {
                        blockProfileTask.execute(0);
                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(UserPublicProfile.this, toast.getView(), typeface);
                    }
                    toast.show();
                }
            }
        });
    }

    public TextView topicText;

    public FollowerListAdapter followerAdapter;

    public TextView sessionNameText;

    public NonScrollListView courseListView;

    public TextView timingText;

    public NonScrollListView courseListView2;

    public TextView formatText;

    public CourseListAdapter courseAdapter;

    public TextView bidAmountText;

    public TextView bidCreditsText;

    public TextView guaranteePriceText;

    public Button actionButton;

    public boolean avatarChanged;

    public TextView headerText;

    public RelativeLayout scrimLayout;

    public TextView uploadView;

    public LinearLayout bidPlacedLayout;

    public LinearLayout placeBidLayout;

    public TextView bidPlacedText;

    public TextView bidInfoText;

    public TextView scrimMessageText;

    public TextView joinSessionView;

    public RelativeLayout sessionCardLayout;

    public TextView increaseBidText;

    public TextView decreaseBidText;

    public CACircularImageView avatarImage;

    public TextView bubbleBidText;

    public TextView extraInfoText;

    public TextView helloScoreText;

    public TextView sessionTimeText;

    public LinearLayout cityContainer;

    public LinearLayout helloScoreLayout;

    public long sessionStartTime;

    public FrameLayout avatarFrame;

    public FrameLayout avatarInnerContainer;

    public LinearLayout boxLayout;

    public String avatarUrl2;

    public JSONObject pendingProfile;

    public String profileEmail = null;

    /**
     * -1 matches neither bot mode branch in avatarLoaded, so no prompt is shown until a mode is
     * set.
     */
    public int botModeFlag = -1;

    /**
     * These are placeholders that showProfileData replaces. sessionId stays "-1" when the profile
     * has no topperSessionData.
     */
    public String bidValue = "999";

    public String guaranteePrice = "999";

    public String defaultCount = "999";

    public boolean isInitialized = false;

    /**
     * Sends a call request for the saved phone number and shows the server's message
     */
    public final void requestPhoneVerification() {
        final View progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        final String phone = com.SyleNex.common.preferences.Preferences.get(UserPublicProfile.this, "USER_PHONE_NUMBER", "");

        // The server call blocks, so it runs on a worker thread and every view change is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                params.add(new CAServerParameter("offline_ads", "true"));
                params.add(new CAServerParameter("phoneNumber", phone));
                params.add(new CAServerParameter("topicName", "general"));
                params.add(new CAServerParameter("screenSource", "teacherSession"));

                try {
                    // When offline only a toast is shown, and the progress bar is still hidden
                    // below.
                    if (!CAUtility.isConnectedToInternet(UserPublicProfile.this)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CAUtility.showToast(UserPublicProfile.this.getString(R.string.network_error_1));
                            }
                        });
                    } else {
                        String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "saveUserCallRequest", params);
                        JSONObject jsonObject = new JSONObject(response);
                        // A response without "success" shows no message. A success without
                        // "message" falls back to phone_verified_msg.
                        if (jsonObject.has("success")) {
                            JSONObject contentObject = jsonObject.getJSONObject("success");
                            final String message = contentObject.optString("message", UserPublicProfile.this.getString(R.string.phone_verified_msg));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CAUtility.showToast(message);
                                }
                            });
                        }
                    }

                    UserPublicProfile.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UserPublicProfile.this.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }).start();
    }

    /**
     * Sends location data and records the outcome in LOCATION_UPDATED. Waits for the server reply;
     * call and JSON errors are thrown to the caller.
     */
    public final void fetchUserData(String email, String state, String currentCountry, String address, String city, String zip) throws Exception {
        ArrayList<CAServerParameter> args = new ArrayList<>();
        args.add(new CAServerParameter("email", email));
        args.add(new CAServerParameter("state", state));
        args.add(new CAServerParameter("country", avatarUrl));
        args.add(new CAServerParameter("city", address));
        args.add(new CAServerParameter("phoneNumber", "NA"));
        args.add(new CAServerParameter("coinsEarned", "0"));
        args.add(new CAServerParameter("postalCode", city));
        args.add(new CAServerParameter("address", zip));

        String response = CAServerInterface.callSyleNexActionSync(null, "saveUserLocationData", args);

        JSONObject obj = new JSONObject(response);
        String success = obj.optString("success", "");
        // LOCATION_UPDATED is true only when the server answers "dataSaved" and the address is
        // non-empty. A missing success key reads as "" and stores false.
        if (success.equals("dataSaved") && (address != null) && (!address.equals(""))) {
            Log.d("PlayWithLocation", "Succes Loctaion ");
            Preferences.put(getBaseContext(), "LOCATION_UPDATED", true);
        } else {
            Log.d("PlayWithLocation", "error location ");
            Preferences.put(getBaseContext(), "LOCATION_UPDATED", false);
        }
    }

    public final void clearSectionBackgrounds(boolean override) {
        isInitialized = true;
        findViewById(R.id.educationLayout).setBackgroundResource(R.color.transparent);
        findViewById(R.id.forumLayout).setBackgroundResource(R.color.transparent);
        findViewById(R.id.myFollowersLayout).setBackgroundResource(R.color.transparent);
        findViewById(R.id.myConversationLayout).setBackgroundResource(R.color.transparent);
        findViewById(R.id.myDubbingLayout).setBackgroundResource(R.color.transparent);
        findViewById(R.id.experienceLayout).setBackgroundResource(R.color.transparent);
        // refreshContent runs only when override is true; isInitialized is set either way.
        if (override) {
            refreshContent();
        }
    }

    /**
     * Method to Setup the EditButton on the Screen
     */
    public final void setupEditButtons() {
        // Edit controls are wired only on the user's own profile, compared by hello code ignoring
        // case.
        if (!CAUtility.getUserHelloCode(this).equalsIgnoreCase(helloCodeToSearch))
            return;
        findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The FROM_AVATARS preference picks the editor. The two editors use different
                // request codes, 3456 and 190, so their results can be told apart.
                if (CAUtility.isValidString(Preferences.get(UserPublicProfile.this, "FROM_AVATARS", ""))) {
                    Intent intent = new Intent(UserPublicProfile.this, ChooseCustomAvatar.class);
                    startActivityForResult(intent, 3456);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    avatarEditLayout.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(UserPublicProfile.this, AvatarsScreen.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "main");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 190);
                }
            }
        });

        findViewById(R.id.cancelEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarEditLayout.setVisibility(View.GONE);
            }
        });

        avatarEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarEditLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * method to set visibility of the Loading Bar on the UI Thread
     */
    public final void selectTab(final int visibility) {
        // Posted to the UI thread so worker threads can call this. waiting is true exactly when
        // the bar is visible.
        UserPublicProfile.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waiting = visibility == View.VISIBLE;
                loadingLayout.setVisibility(visibility);
            }
        });
    }

    /**
     * Shows the profile's name and avatar and, if present, the senior session details and bid state
     */
    public final void showProfileData() {
        try {
            Log.d("PlacingBid", "ProfileData  is " + profileData);
            // Image and name are read with getString, so if either is missing the JSONException
            // skips the whole method and nothing on screen changes.
            String image = profileData.getString("image");
            String name = profileData.getString("name");
            profileEmail = profileData.optString("email");
            if (profileData.has("topperSessionData")) {
                JSONObject jsonObject = profileData.getJSONObject("topperSessionData");
                String topic = jsonObject.optString("topic");
                String sessionName = jsonObject.optString("name");
                String timing = jsonObject.optString("timing");
                String format = jsonObject.optString("format");
                // Both the current and the base bid are reset to the server's cBidVal on every
                // call, overwriting any local adjustment.
                baseBidValue = bidValue = jsonObject.optString("cBidVal");
                String guaranteeValue = guaranteePrice = jsonObject.optString("guranteePrice");
                String extraInfo = jsonObject.optString("extraInfo");
                String city = jsonObject.optString("city");
                String helloScore = jsonObject.optString("helloScore");
                String sessionTime = jsonObject.optString("sessionTime");
                sessionId = jsonObject.optString("sessionId");
                String myBidStatus = jsonObject.optString("myBidStatus");
                String sessionStatus = jsonObject.optString("sessionStatus");
                Log.d("Scrim", "sessionStatus is " + sessionStatus + " ; " + myBidStatus);
                String startTime = jsonObject.optString("startTime");
                String myBidAmount = jsonObject.optString("myBidAmount");
                String bidPlacedFormat = getString(R.string.bid_placed_for);
                String bidPlacedMessage = String.format(Locale.US, bidPlacedFormat, myBidAmount + " Credits");
                bidPlacedText.setText(bidPlacedMessage);
                sessionStartTime = CAUtility.getLocalTimeFromGMT(startTime);
                long now = Calendar.getInstance().getTime().getTime();
                long start = sessionStartTime;
                // The second argument is the time left in milliseconds; a start ten minutes from
                // now gives 600000. Only the first element of the result is shown.
                Object[] timeParts = CAUtility.timeString(start, start - now);
                countdownText.setText("" + timeParts[0]);
                // The scrim appears only for booked or expired sessions, and in that case the bid
                // controls are disabled.
                if (!sessionStatus.equals("booked") && !sessionStatus.equals("expired")) {
                    Log.d("Scrim", "GOne");
                    scrimLayout.setVisibility(View.GONE);
                } else {
                    float cardHeight = sessionCardLayout.getMeasuredHeight();
                    if (myBidStatus.equals("booked")) {
                        scrimMessageText.setText("Your session starts in " + countdownText.getText());
                        joinSessionView.setVisibility(View.VISIBLE);
                    } else {
                        joinSessionView.setVisibility(View.GONE);
                        if (sessionStatus.equals("booked")) {
                            scrimMessageText.setText("This session has already been boooked");
                        } else if (sessionStatus.equals("expired")) {
                            scrimMessageText.setText("This session has already expired");
                        }
                    }
                    Log.d("Scrim", "Vis " + cardHeight + " ; ");
                    scrimLayout.setVisibility(View.VISIBLE);
                    increaseBidText.setEnabled(false);
                    decreaseBidText.setEnabled(false);
                    bookSeniorSessionLayout.setEnabled(false);
                    bidLayout.setEnabled(false);
                }
                Log.d("PlacingBid", "sessionId is " + sessionId + " ; " + myBidStatus);
                // "bid" shows the placed-bid panel and "not_bid" the place-bid panel. Any other
                // value except "booked" hides the place-bid panel. An empty value or "booked"
                // leaves both panels as they were.
                if (!TextUtils.isEmpty(myBidStatus)) {
                    if (myBidStatus.equals("bid")) {
                        bidPlacedLayout.setVisibility(View.VISIBLE);
                        placeBidLayout.setVisibility(View.GONE);
                    } else if (myBidStatus.equals("not_bid")) {
                        bidPlacedLayout.setVisibility(View.GONE);
                        placeBidLayout.setVisibility(View.VISIBLE);
                    } else if (!myBidStatus.equals("booked")) {
                        placeBidLayout.setVisibility(View.GONE);
                    }
                }
                // The null check starts the 30000 ms (30 second) timer only once, however often
                // the profile is shown.
                if (handler == null) {
                    handler = new Handler(getMainLooper());
                    handler.postDelayed(timerRunnable, 30000L);
                }
                bubbleBidText.setText(bidValue + "\ncredits");
                bidCreditsText.setText(bidValue + " credits");
                guaranteePriceText.setText(guaranteeValue + " credits");
                topicText.setText(topic);
                sessionNameText.setText(sessionName);
                timingText.setText(timing);
                formatText.setText(format);
                bidAmountText.setText(bidValue + " Credits");
                // These views are only ever made visible here, so an empty value keeps whatever
                // visibility the layout already has. City is shown only when extraInfo is empty.
                if (!TextUtils.isEmpty(sessionTime)) {
                    sessionTimeText.setVisibility(View.VISIBLE);
                    sessionTimeText.setText(sessionTime);
                }
                if (!TextUtils.isEmpty(helloScore)) {
                    helloScoreLayout.setVisibility(View.VISIBLE);
                    helloScoreText.setVisibility(View.VISIBLE);
                    helloScoreText.setText(helloScore);
                }
                if (!TextUtils.isEmpty(extraInfo)) {
                    extraInfoText.setVisibility(View.VISIBLE);
                    extraInfoText.setText(extraInfo);
                } else if (!TextUtils.isEmpty(city)) {
                    cityContainer.setVisibility(View.VISIBLE);
                    cityText.setText(city);
                }
            }
            nameText.setText(name);
            if (CAUtility.isValidString(image)) {
                // thumbnail(0.1f) first shows a copy at a tenth of the size while the full image
                // loads.
                Glide.with(this).load(image).thumbnail(0.1f).apply(RequestOptions.circleCropTransform())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                    DataSource dataSource, boolean isFirstResource) {
                                if (uploadView != null) {
                                    uploadView.setVisibility(View.GONE);
                                }
                                // Returning false lets Glide still put the drawable into
                                // avatarImage.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                    boolean isFirstResource) {
                                // Returning false keeps Glide's normal failure handling.
                                return false;
                            }
                        }).into(avatarImage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void showArticles() {
        if (articleList.size() >= 3 && !hasError)
            findViewById(R.id.moreArticle).setVisibility(View.VISIBLE);
        hasError = true;
        articleListView.setVisibility(View.VISIBLE);
        findViewById(R.id.noItem).setVisibility(View.GONE);

        // An existing adapter is given the new list. The adapter and its click listener are
        // created only on the first call.
        if (articleAdapter != null) {
            articleAdapter.updateItems(articleList);
        } else {
            articleAdapter = new FollowingAdapter(articleList);
            articleListView.setAdapter(articleAdapter);
            articleListView.setOnItemClickListener(articleAdapter);
        }
    }

    public final void showCourses() {
        Log.d("PremiumTeacherCources", "courseList is " + premiumCourses);
        if (premiumCourses.size() >= 3 && !hasError)
            findViewById(R.id.moreCourses).setVisibility(View.VISIBLE);
        hasError = true;
        courseListView2.setVisibility(View.VISIBLE);
        findViewById(R.id.noCourseItem).setVisibility(View.GONE);

        if (courseAdapter != null) {
            courseAdapter.updateItems(premiumCourses);
        } else {
            courseAdapter = new CourseListAdapter(premiumCourses);
            courseListView2.setAdapter(courseAdapter);
            courseListView2.setOnItemClickListener(courseAdapter);
        }
    }

    public final void showVideos() {
        if (videoList.size() >= 3 && !hasError)
            findViewById(R.id.moreVideos).setVisibility(View.VISIBLE);
        hasError = true;
        courseListView.setVisibility(View.VISIBLE);
        findViewById(R.id.noVideoItem).setVisibility(View.GONE);

        if (followerAdapter != null) {
            followerAdapter.updateItems(videoList);
        } else {
            followerAdapter = new FollowerListAdapter(videoList);
            courseListView.setAdapter(followerAdapter);
            courseListView.setOnItemClickListener(followerAdapter);
        }
    }

    /**
     * Adds the indicator dots and sizes and scales the avatar containers
     */
    public final void updateAvatarLayout() {
        // Cleared first so repeated calls do not add more dots.
        boxLayout.removeAllViews();

        for (int n = 0; n < 2; n++) {
            ImageView imageView = (ImageView) LayoutInflater.from(boxLayout.getContext()).inflate(R.layout.circle_layout, boxLayout, false);

            // Only the first of the two dots is tinted blue; the second keeps the layout's own
            // colour.
            if (boxLayout.getChildCount() == 0) {
                imageView.setColorFilter(ContextCompat.getColor(this, R.color.ca_blue_50));
            }

            boxLayout.addView(imageView);
        }

        // Width is avatarAspectRatio times animationPivot, for example 0.75 × 800 = 600 px. Both
        // default to 0, so they must be set before this runs.
        int width = (int) (avatarAspectRatio * animationPivot);

        ImageView gradient = (ImageView) findViewById(R.id.avatarBackground);
        Glide.with(UserPublicProfile.this).load(R.drawable.profile_avatar_bg)
                .apply(RequestOptions.centerCropTransform()).into(gradient);

        // An avatarAspectRatio of 500 gives 400 / 450 ≈ 0.89.
        float scaleNew = 400f / (float) (avatarAspectRatio * 0.9d);
        float scaleNewHeight = avatarHeightRatio;
        avatarInnerContainer.getLayoutParams().width = width;
        avatarInnerContainer.getLayoutParams().height = (int) (scaleNewHeight * animationPivot);

        avatarContainer.getLayoutParams().width = width;
        avatarContainer.getLayoutParams().height = (int) (scaleNewHeight * animationPivot);

        // Pivot values are pixel positions, so 0.9 sits almost at the top-left corner and the
        // scale grows the container right and down.
        avatarInnerContainer.setPivotX(0.9f);
        avatarInnerContainer.setPivotY(0.9f);
        avatarInnerContainer.setScaleX(scaleNew);
        avatarInnerContainer.setScaleY(scaleNew);
    }

    // To apply blurred dynamic background
    public final void loadBlurredBackground(int id) {
        ImageView imageView = (ImageView) findViewById(R.id.userImageBackground);
        Glide.with(UserPublicProfile.this).load(id)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(UserPublicProfile.this, 25)))
                .into(imageView);
    }

    /**
     * Disk and memory caching are both turned off, so every call downloads the image again instead
     * of reusing a cached copy.
     */
    public final void loadBlurredBackgroundUrl(String url) {
        ImageView imageView = (ImageView) findViewById(R.id.userImageBackground);
        Glide.with(UserPublicProfile.this).load(url).thumbnail(0.1f).
                apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).
                apply(RequestOptions.skipMemoryCacheOf(true)).
                apply(RequestOptions.bitmapTransform(new BlurTransformation(UserPublicProfile.this, 25)))
                .into(imageView);
    }

    /**
     * Avatar loaded completely
     */
    public void avatarLoaded() {
        // avatarChanged is set before callInitialize runs.
        avatarChanged = true;
        initialize();

        // Bind the data only after the avatar is loaded
        if (Preferences.get(UserPublicProfile.this, "USER_PROFILE_TRAIN_CHAT_BOT_IS_ENABLE", false)) {
            // A bot prompt needs a valid avatarUrl2. Another user's profile in bot mode 1 gets
            // showChatBotPrompt(true). The own profile in mode 1 gets the play icon and
            // showChatBotPrompt(false). Mode 0 on the own profile shows nothing.
            if (!CAUtility.isValidString(avatarUrl2)) {
                //Do nothing
            } else if (!(helloCodeToSearch.equalsIgnoreCase(CAUtility.getUserHelloCode(getApplicationContext()))) && (botModeFlag == 1)) {
                showChatBotPrompt(true);
            } else if ((helloCodeToSearch.equalsIgnoreCase(CAUtility.getUserHelloCode(getApplicationContext()))) && (botModeFlag == 0)) {

            } else if ((helloCodeToSearch.equalsIgnoreCase(CAUtility.getUserHelloCode(getApplicationContext()))) && (botModeFlag == 1)) {
                ImageView imageView = (ImageView) findViewById(R.id.conv_icon);
                // Load Image
                Glide.with(UserPublicProfile.this).load(R.drawable.ic_play_arrow_white_48dp).into(imageView);
                showChatBotPrompt(false);
            }
            // This runs whenever the bot preference is on, even when avatarUrl2 is not valid.
            bindUserInfo(pendingProfile);
        }

        // setupEditButtons itself also returns early on anyone else's profile.
        if (Preferences.get(UserPublicProfile.this, "IS_CUSTOM_AVATAR_ENABLED", false)) {
            setupEditButtons();
        }
    }

    public View divider;

    public String avatarName;

    public TextView headerView;

    public TextView genderView;

    public TextView decreaseBidPriceText;

    public TextView bookSessionText;

    public boolean showBottomSheet;

    public boolean isAlreadyFollowing;

    public String countryCode;

    public String sharedText;

    public boolean hasCourse;

    public ArrayList<HashMap<String, String>> questionList = new ArrayList<HashMap<String, String>>();

    public String defaultAvatarName;

    public float coursesPriceOffset = 0.0f;

    public float creditCost = 0.0f;

    public boolean initialized = false;

    public NonScrollListView my_questions_list;

    public FollowersAdapter followersAdapter2;

    public JSONArray classReviews;

    public JSONArray courseReviews;

    public RelativeLayout chatBotLayout;

    public boolean reviewMode;

    public TextView bidLabelText;

    public AlertDialog lowBalanceDialog;

    /**
     * Runs only on the viewer's own profile, and only when the train-chat-bot preference is on;
     * that preference defaults to false. Any exception is swallowed and printed only in debug
     * mode.
     */
    public final void bindUserInfo(JSONObject jsonObjectBidInfo) {
        String userHelloCode = CAUtility.getUserHelloCode(getApplicationContext()) ;
        if(!helloCodeToSearch.equalsIgnoreCase(userHelloCode)){
            return;
        }
        if(!Preferences.get(getApplicationContext(),"USER_PROFILE_TRAIN_CHAT_BOT_IS_ENABLE",false)) return;

        try {
            LinearLayout userInfoAddLayout = (LinearLayout) findViewById(R.id.userInfoAddLayout);
            ImageView userInfoImage = (ImageView) findViewById(R.id.userInfoImage);
            TextView infoTitle = (TextView) findViewById(R.id.infoTitle);
            TextView infoDescription = (TextView) findViewById(R.id.infoDescription);
            TextView infoButton = (TextView) findViewById(R.id.infoButton);
            String tempLink = "";

            if (jsonObjectBidInfo != null) {
                tempLink = jsonObjectBidInfo.optString("link", "");
                String tempTitle = jsonObjectBidInfo.optString("title", "");
                String tempDescription = jsonObjectBidInfo.optString("description", "");
                String tempCta = jsonObjectBidInfo.optString("cta", "");

                // Server texts replace the layout texts only when valid. Otherwise the texts from
                // the layout remain.
                if (CAUtility.isValidString(tempTitle) ) {
                    infoTitle.setText(tempTitle);
                }

                if (CAUtility.isValidString(tempDescription)) {
                    infoDescription.setText(tempDescription);
                }

                if (CAUtility.isValidString(tempCta) ) {
                    infoButton.setText(tempCta);
                }

            }
            userInfoAddLayout.setVisibility(View.VISIBLE);

            // Applied after the server texts, so bot mode always overrides the title, description
            // and button text.
            if(botModeFlag==1) {
                infoButton.setText("Share");
                infoTitle.setVisibility(View.GONE);
                infoDescription.setText(getString(R.string.bot_share_description));
            }

            // Copied into a variable that is never reassigned, so the anonymous listener below can
            // capture it.
            String finalTempLink = tempLink;
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When botModeFlag is 1 this shares a link built from avatarUrl2 and
                    // errorMessage. Otherwise it opens the deep link, or ChatBotWrapper when no
                    // link came in.
                    if(botModeFlag == 1) {
                        CAUtility.sendSharedEvent(UserPublicProfile.this, "All", avatarUrl2, "user_public_profile");
                        String mailString = getString(R.string.invite_mail_email_chooser);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        String text = getString(R.string.bot_share_text);
                        String learnText = getString(R.string.learn_text);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text + "\n" + "https://profile.example/game-chatbot/"+ avatarUrl2 + "/user/" + helloCodeToSearch + "/" +
                                errorMessage + "\n\n" + learnText + "\n" +
                                "https://invite.example/download");
                        try {
                            startActivity(Intent.createChooser(sendIntent, mailString));
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                    else {

                        setLoading2(UserPublicProfile.this, true);
                        if(CAUtility.isValidString(finalTempLink)) {
                            Intent intent = new Intent(getApplicationContext(), NewDeeplinkUtility.class);
                            intent.putExtra("isCalledFromApp", "true");
                            intent.putExtra("url", finalTempLink);
                            startActivity(intent);

                        }
                        else {
                            Intent intent = new Intent(UserPublicProfile.this, ChatBotWrapper.class);
                            // avatarUrl2 must be a decimal integer string here. Otherwise
                            // parseInt throws NumberFormatException inside the click handler,
                            // outside the surrounding try.
                            int id = Integer.parseInt(avatarUrl2);
                            intent.putExtra("id", id);
                            intent.putExtra("isCalledFromApp", "true");
                            startActivity(intent);

                        }
                    }
                    // Runs after either branch, so every start from this button uses the same
                    // slide animation.
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);

                }
            });

            String newName = CAUtility.getNewNameForOldAVatars(avatarName);
            // Names starting with "avatar_" are resolved as drawable resources. getIdentifier
            // returns 0 when no drawable has that name, and the load is then skipped.
            if(newName.startsWith("avatar_")){
                int lAvatarId = getResources().getIdentifier(newName, "drawable", getPackageName());
                if(lAvatarId > 0)
                    Glide.with(this).load(lAvatarId).apply(RequestOptions.circleCropTransform()).into(userInfoImage);
            }
            else {
                // Fall back to the default avatar drawable, else load the avatar as an image source
                if(CAUtility.isValidString(defaultAvatarName)) {
                    defaultAvatarName = CAUtility.getNewNameForOldAVatars(defaultAvatarName);
                    int defaultAvatarId = getResources().getIdentifier(defaultAvatarName, "drawable", getPackageName());
                    if(defaultAvatarId > 0)
                        Glide.with(this).load(defaultAvatarId).apply(RequestOptions.circleCropTransform()).into(userInfoImage);
                }
                else {
                    Glide.with(this).load(avatarName).thumbnail(0.1f).apply(RequestOptions.circleCropTransform()).into(userInfoImage);
                }
            }
            // The round background is loaded separately and set as the view background, behind the
            // avatar image.
            Glide.with(this).asDrawable().load(R.drawable.profile_avatar_bg).apply(RequestOptions.circleCropTransform()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if(resource != null)
                        userInfoImage.setBackground(resource);
                }
            });

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a profile response and rebuilds questionList. It posts its UI work through
     * runOnUiThread, so it can be called from a worker thread. Rows are built only when type is
     * "all" or "answeredByMe"; any other type leaves questionList empty.
     */
    public final void handleProfileResponse(String data, String fromTeacher, String type, String sortMode) {
        System.out.println("devlog res:" + data);
        this.sortMode = sortMode;
        try {
            profileJson = new JSONObject(data);
            JSONArray postDataAraay = new JSONArray();
            JSONArray myAnswerDataArray = new JSONArray();
            answeredByMeArray = new JSONArray();
            try {
                if(profileJson.has("myQuestions")) {
                    postDataAraay = profileJson.getJSONArray("myQuestions");
                }
                if(profileJson.has("answeredByMe")) {
                    answeredByMeArray = profileJson.getJSONArray("answeredByMe");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            System.out.println("devlog type:" + type);
            System.out.println("devlog myAnswerDataArray:" + answeredByMeArray.toString());
            if(answeredByMeArray.length() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.forumLayout).setVisibility(View.VISIBLE);
                    }
                });
            }

            try {
                // The list is reassigned, not cleared, so anything still holding the previous list
                // keeps its old rows.
                questionList = new ArrayList<HashMap<String, String>>();

                if (type.equalsIgnoreCase("all") || type.equalsIgnoreCase("answeredByMe")) {
                    HashMap<String, String> typeTitleMap = new HashMap<String, String>();
                    typeTitleMap.put("postTypeTitle", "Top Answer Posts");
                    typeTitleMap.put("type", "answeredByMe");
                    questionList.add(typeTitleMap);

                    System.out.println("devlog mMyQuestionArray:" + questionList.size());

                    // Every row needs NumberOfAnswer, QuestionBody, QuestionId and creationDate. A
                    // missing key throws JSONException, which the catch below swallows. The list
                    // keeps only the rows built so far, and the refresh posted further down never
                    // runs.
                    for (int i = 0; i < answeredByMeArray.length(); i++) {
                        HashMap<String, String> tempMap = new HashMap<String, String>();
                        tempMap.put("NumberOfAnswer", answeredByMeArray.getJSONObject(i).getString("NumberOfAnswer"));
                        tempMap.put("QuestionBody", answeredByMeArray.getJSONObject(i).getString("QuestionBody"));
                        tempMap.put("QuestionId", answeredByMeArray.getJSONObject(i).getString("QuestionId"));

                        // A non-empty AnswerBody also requires answerUserName and answerImage, or
                        // getString throws. Rows without an answer carry no userName, AnswerBody
                        // or answerImage keys.
                        if (answeredByMeArray.getJSONObject(i).has("AnswerBody")
                                && !answeredByMeArray.getJSONObject(i).get("AnswerBody").toString().equalsIgnoreCase("")) {

                            tempMap.put("userName", answeredByMeArray.getJSONObject(i).getString("answerUserName"));
                            tempMap.put("AnswerBody", answeredByMeArray.getJSONObject(i).getString("AnswerBody"));
                            tempMap.put("answerImage", answeredByMeArray.getJSONObject(i).getString("answerImage"));

                        }

                        tempMap.put("creationDate", answeredByMeArray.getJSONObject(i).getString("creationDate"));


                        questionList.add(tempMap);

                    }
                    System.out.println("devlog myAnswerDataArray.length():" + answeredByMeArray.length());

                    // A full page of exactly 10 answers adds a trailing "arrow" row and moves
                    // paging on: answerCount 10, pageNumber 11. With 10 answers the list holds 12
                    // rows: the title row, 10 answers and the arrow. Zero answers adds a
                    // "noquestion" row after the title instead.
                    if (answeredByMeArray.length() == 10) {
                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("arrow", "down");
                        questionList.add(temp);
                        answerCount = 10;
                        pageNumber = 11;
                    } else if (answeredByMeArray.length() == 0) {
                        HashMap<String, String> typeTitleMapNodata = new HashMap<String, String>();
                        typeTitleMapNodata.put("noquestion", "");
                        questionList.add(typeTitleMapNodata);
                    }
                }

                System.out.println("devlog mMyQuestionArray size:" + questionList.size());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With an adapter already set, only a refresh is needed. Otherwise
                        // loadProfileData is called instead.
                        if(my_questions_list.getAdapter() != null) {
                            ((MyArticleListAdapter)my_questions_list.getAdapter()).notifyDataSetChanged();
                        }
                        else {
                            loadProfileData();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Horizontal and not reversed. A fresh adapter replaces any previous one on each call.
     */
    public final void setupFollowersList() {
        SafeLinearLayoutManager lManager = new SafeLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        lManager.setSmoothScrollbarEnabled(true);
        followersList.setLayoutManager(lManager);

        followersAdapter2 = new FollowersAdapter(UserPublicProfile.this);
        followersList.setAdapter(followersAdapter2);
        followersAdapter2.notifyDataSetChanged();
    }

    /**
     * The same adapter instance also handles item clicks. Each call replaces the previous adapter.
     */
    public final void loadProfileData() {
        MyArticleListAdapter adapter = new MyArticleListAdapter();
        my_questions_list.setAdapter(adapter);
        my_questions_list.setOnItemClickListener(adapter);
    }

    /**
     * The layout becomes visible at once; the rest runs 1000 ms later on the main thread.
     */
    public final void showChatBotPrompt(boolean show) {
        chatBotLayout.setVisibility(View.VISIBLE);
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity can finish during the delay, so the delayed work is dropped in that
                // case.
                if(CAUtility.isActivityDestroyed(UserPublicProfile.this))
                    return;
                if (show) {
                    String chatStr  = getString(R.string.profile_talk_msg);
                    // Locale.US keeps the number in ASCII digits whatever the device locale is.
                    String formattedString = String.format(Locale.US, chatStr, chatBotCoins);
                    ((TextView) findViewById(R.id.suggestedText)).setText(formattedString);
                    ((TextView) findViewById(R.id.suggestedTextCoins)).setText(""+ chatBotCoins);
                    avatarContainerLayout.setVisibility(View.VISIBLE);
                } else {
                    avatarContainerLayout.setVisibility(View.GONE);
                }
                // The listener is set again on every call and replaces the previous one.
                chatBotLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(UserPublicProfile.this, ChatBotWrapper.class);
                        // Another user's profile opens in "user" mode. Your own profile opens in
                        // "preview" mode only when botModeFlag is 1. Otherwise no mode extra
                        // is sent.
                        if(!helloCodeToSearch.equalsIgnoreCase(CAUtility.getUserHelloCode(getApplicationContext()))) {
                            intent.putExtra("mode", "user");
                            intent.putExtra("avatarName", errorMessage);
                            intent.putExtra("userHelloCode", helloCodeToSearch);
                        }
                        else if(botModeFlag == 1){
                            // own profile: launch it in preview mode
                            intent.putExtra("mode", "preview");
                            intent.putExtra("userHelloCode", helloCodeToSearch);
                        }

                        int id = Integer.parseInt(avatarUrl2);
                        intent.putExtra("id", id);
                        intent.putExtra("isCalledFromApp", "true");
                        startActivity(intent);
                    }
                });

            }
        }, 1000);

    }

    /**
     * Builds the low-balance dialog from a balance and a cost. Whole numbers drop their decimal
     * part: 5.0 prints as "5" and 2.5 stays "2.5". The plural form is used only above 1. A balance
     * of 2.5 and a cost of 1 give "2.5 credits", "1 credit" and "1.5 more credits".
     */
    public final void applyScroll(final float myBalance, final float creditCost) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View mView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) mView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) mView.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(ContextCompat.getColor(UserPublicProfile.this, R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(UserPublicProfile.this, R.color.ca_red));

            TextView titleTextView = (TextView) mView.findViewById(R.id.titleText);
            String creditText = getString(R.string.credit_low_balance_topper);
            String myBalanceTem = "" + myBalance;

            float lowbalance = myBalance - creditCost;


            if(myBalance%1 == 0) {
                myBalanceTem = ""+(int)myBalance;
            }

            String costTem = "" + creditCost;
            if(creditCost%1 == 0) {
                costTem = ""+(int)creditCost;
            }
            String costDiff = "" + lowbalance;
            if(lowbalance%1 == 0) {
                costDiff = ""+(int)lowbalance;
            }

            String currentBalance = myBalanceTem + (myBalance > 1 ? " credits" : " credit");
            String costText = costTem + (creditCost > 1 ? " credits" : " credit");
            costDiff = costDiff + (lowbalance > 1 ? " more credits" : " more credit");
            // Locale.US keeps the digits and the decimal point fixed whatever the device locale
            // is.
            creditText = String.format(Locale.US, creditText, currentBalance, costText, costDiff);
            negativeButton.setText("CANCEL");
            positiveButton.setText("BUY NOW");

            titleTextView.setText(creditText);

            builder.setView(mView);
            // create alert dialog
            builder.setInverseBackgroundForced(true);
            lowBalanceDialog = builder.create();

            // cancel() also fires any cancel listener on the dialog, while the positive button
            // uses dismiss().
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    lowBalanceDialog.cancel();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    lowBalanceDialog.dismiss();
                    // The payment screen is chosen by the country derived from the default time
                    // zone, not from the account.
                    String country = CAUtility.getCountry(TimeZone.getDefault());
                    Log.d("PlacingBid", "countru os " + country);
                    if ("india".equalsIgnoreCase(country)) {

                        Intent intent = new Intent(UserPublicProfile.this, CAPaymentActivity.class);
                        if ("india".equalsIgnoreCase(country)) {
                            intent = new Intent(UserPublicProfile.this, CAPaymentOptionActivity.class);
                        }

                        float creditDiff = myBalance-creditCost;

                        intent.putExtra("amount", ""+creditDiff);
                        String description = "Session with  student ";
                        intent.putExtra("productName", "buy_credit");
                        intent.putExtra("description", description);
                        // Request code 777 identifies this return in onActivityResult. Both
                        // branches use it.
                        startActivityForResult(intent, 777);
                    } else {
                        startActivityForResult(new Intent(UserPublicProfile.this, CABuyCreditActivity.class), 777);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                }
            });
            // Showing a dialog on a destroyed activity throws, hence the check. The catch on
            // Throwable covers the rest of the build.
            if(!CAUtility.isActivityDestroyed(this))
                lowBalanceDialog.show();

        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the reviews for "class" or "course", served from the cached array when it is already
     * set. One server call fills both caches at once, so asking for one type also refreshes the
     * other.
     */
    public JSONArray getReviews(String type) {
        if("class".equalsIgnoreCase(type)) {
            if(classReviews != null) {
                return classReviews;
            }
        }
        else if("course".equalsIgnoreCase(type)) {
            if(courseReviews != null) {
                return courseReviews;
            }
        }

        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        parameters.add(new CAServerParameter("teacher", "true"));
        parameters.add(new CAServerParameter("teacherHelloCode", helloCodeToSearch));
        parameters.add(new CAServerParameter("type", type));
        try {
            String response = CAServerInterface.callPHPActionSync(this, "getCoursesReviews", parameters);
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("success")) {
                responseObject = responseObject.optJSONObject("success");
                // optJSONArray gives null for a missing key. That cache stays null, and the next
                // call for that type asks the server again.
                classReviews = responseObject.optJSONArray("teachers");
                courseReviews = responseObject.optJSONArray("course");
                if ("class".equalsIgnoreCase(type)) {
                    return classReviews;
                } else {
                    return courseReviews;
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Reached when the response has no "success" key or the call failed. The result is
        // whatever the cache holds, possibly null. Any type other than "class" is treated as
        // "course" here and is never served from the cache.
        if ("class".equalsIgnoreCase(type)) {
            return classReviews;
        }
        return courseReviews;
    }

    public AlertDialog dialogAlert;

    /**
     * Only the OK button is shown; the negative button is hidden.
     */
    public final void showStudentTopperDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) mView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) mView.findViewById(R.id.positiveButton);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));

            TextView titleTextView = (TextView) mView.findViewById(R.id.titleText);
            String text = getString(R.string.student_topper_popup_text);
            positiveButton.setText("OK");

            titleTextView.setText(text);

            builder.setView(mView);
            // create alert dialog
            builder.setInverseBackgroundForced(true);
            dialogAlert = builder.create();

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogAlert.cancel();

                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogAlert.dismiss();


                }
            });
            // Showing a dialog on a destroyed activity throws, hence the check.
            if(!CAUtility.isActivityDestroyed(UserPublicProfile.this))
                dialogAlert.show();

        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be called from any thread; the view work is posted to the UI thread. Exceptions there
     * are printed, not rethrown.
     */
    public final void hideLoadingDiv() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    selectTab(View.GONE);
                    articlesSection.clearAnimation();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public final void initialize() {
        try {
            if (!bidAmountText.getText().toString().equalsIgnoreCase("") && !userNameText.getText().toString().equalsIgnoreCase("")) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Matching ignores case, as in bindUserInfo.
     */
    public boolean isUserProfile() {
        String userHelloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
        return userHelloCode.equalsIgnoreCase(helloCodeToSearch);
    }

    public TextView followersHeadingText;

    public TextView conversationTagText;

    public TextView courseTagText;

    public TextView articleTagText;

    public TextView dubbingTagText;

    public boolean hasMore = false;

    public long lastUpdateTime;

    public HashMap<Integer,Boolean> menuVisibility = new HashMap<>();

    /**
     * Appends one page of answered questions to both answeredByMeArray and questionList.
     * answeredByMeArray must already exist. A missing required key stops the rest of the batch:
     * rows already added stay, but pageNumber and answerCount are not advanced.
     */
    public final void addAnswers(JSONArray questions, String type) {

        try {
            for (int i = 0; i < questions.length(); i++) {

                answeredByMeArray.put(questions.getJSONObject(i));

                HashMap<String, String> map = new HashMap<>();
                map.put("NumberOfAnswer", questions.getJSONObject(i).getString("NumberOfAnswer"));
                map.put("QuestionBody", questions.getJSONObject(i).getString("QuestionBody"));
                map.put("QuestionId", questions.getJSONObject(i).getString("QuestionId"));
                map.put("type", "myanswer");
                map.put("sortBy", type);
                // Answer fields are copied only when AnswerBody is present and non-empty. In that
                // case answerImage is required, while a missing answerUserName is ignored.
                if (questions.getJSONObject(i).has("AnswerBody") && !questions.getJSONObject(i).get("AnswerBody").toString().equalsIgnoreCase("")) {
                    try {
                        map.put("userName", questions.getJSONObject(i).getString("answerUserName"));
                    } catch (Exception e) {
                    }
                    map.put("AnswerBody", questions.getJSONObject(i).getString("AnswerBody"));
                    map.put("answerImage", questions.getJSONObject(i).getString("answerImage"));
                }
                map.put("creationDate", questions.getJSONObject(i).getString("creationDate"));
                // Inserts at pageNumber + i, so pageNumber must never exceed questionList.size().
                // For example, with pageNumber 10 and five questions, rows go to indexes 10 to 14
                // and pageNumber becomes 15.
                questionList.add(pageNumber + i, map);
            }

            pageNumber += questions.length();
            answerCount += questions.length();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    public final void applyFilter(String direction) {
        try {
            if ("right".equalsIgnoreCase(direction)) {
                avatarFlipper.setInAnimation(UserPublicProfile.this, R.anim.left_in);
                avatarFlipper.setOutAnimation(UserPublicProfile.this, R.anim.right_out);
            } else {
                avatarFlipper.setInAnimation(UserPublicProfile.this, R.anim.right_in);
                avatarFlipper.setOutAnimation(UserPublicProfile.this, R.anim.left_out);
            }

            avatarFlipper.getDisplayedChild();
            // Runs before the flip, so the indicators are animated from the child shown before the
            // change.
            animateIndicators(direction);

            // This test is case-sensitive, unlike the "right" check above. Any value other than
            // exactly "left" flips backwards.
            if (direction.equals("left")) {
                avatarFlipper.showNext();

            } else {
                avatarFlipper.showPrevious();
            }

            int childNum = avatarFlipper.getDisplayedChild();
            Log.d("InitialTRial", "childNum is " + childNum);
            // Assumes boxLayout holds only ImageViews, one per flipper child and in the same
            // order. Only the one at the displayed index is tinted as active.
            for(int i = 0; i < boxLayout.getChildCount(); i++)
            {
                ImageView childView = (ImageView) boxLayout.getChildAt(i);
                if(i == childNum)
                {
                    childView.setColorFilter(ContextCompat.getColor(UserPublicProfile.this, R.color.ca_blue_50));
                }
                else
                {
                    childView.setColorFilter(ContextCompat.getColor(UserPublicProfile.this, R.color.grey_a));
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grows the indicator being moved to and shrinks the one being left. Both scales run for 400
     * ms between 1.0 and 1.2, and fillAfter keeps the final size after the animation ends.
     */
    public final void animateIndicators(String direction)
    {
        ScaleAnimation scaleUpAnimation =
                new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,animationPivot*5, animationPivot*5);

        ScaleAnimation scaleDownAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,animationPivot*5, animationPivot*5);

        scaleUpAnimation.setDuration(400);
        scaleUpAnimation.setStartOffset(0);
        scaleUpAnimation.setFillAfter(true);
        scaleDownAnimation.setDuration(400);
        scaleDownAnimation.setStartOffset(0);
        scaleDownAnimation.setFillAfter(true);

        scaleUpAnimation.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        ImageView imageViewArray[] = new ImageView[boxLayout.getChildCount()];

        for (int k = 0; k < boxLayout.getChildCount(); k++) {
            imageViewArray[k] = (ImageView) boxLayout.getChildAt(k);
            // Clears any earlier scale so that only this step's two indicators stay resized.
            imageViewArray[k].setAnimation(null);
        }

        int childNum = avatarFlipper.getDisplayedChild();

        if(direction.equalsIgnoreCase("left")){
            // From the last child, "left" wraps around to the first child, so the first indicator
            // grows.
            if(childNum >= (avatarFlipper.getChildCount()-1)){
                imageViewArray[boxLayout.getChildCount()-1].startAnimation(scaleDownAnimation);
                imageViewArray[0].startAnimation(scaleUpAnimation);
            }else{
                imageViewArray[childNum].startAnimation(scaleDownAnimation);
                imageViewArray[childNum+1].startAnimation(scaleUpAnimation);
            }
        }else{
            if(childNum == 0){
                imageViewArray[0].startAnimation(scaleDownAnimation);
                imageViewArray[0].startAnimation(scaleUpAnimation);
            }else{
                imageViewArray[childNum].startAnimation(scaleDownAnimation);
                imageViewArray[childNum-1].startAnimation(scaleUpAnimation);
            }
        }
    }

    public final void showOptionsMenu(View view) {

        final PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.profile_option_menu);
        Log.d("StudentAvailable","Size is "+menuVisibility.size());
                // Any map with fewer than six entries is replaced by the defaults, where only the
                // item at index 5 is visible. The loop below reads keys 0 to 6, and the menu
                // resource needs at least seven items in that order.
                if (menuVisibility == null || menuVisibility.size() < 6 ) {
                    menuVisibility = new HashMap<>();;
                    menuVisibility.put(0, false);
                    menuVisibility.put(1, false);
                    menuVisibility.put(2, false);
                    Log.d("StudentAvailable", "called 5 ");
                    menuVisibility.put(3, false);
                    menuVisibility.put(4, false);
                    menuVisibility.put(5, true);
                    menuVisibility.put(6, false);
                }
        for (int i=0; i < 7; i++ ){
            popupMenu.getMenu().getItem(i).setVisible(menuVisibility.get(i));
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                popupMenu.dismiss();
                switch (item.getItemId()) {

                    case R.id.addFriend:
                        // Each menu item forwards to a click on an existing view, so the action
                        // lives in that view's listener. callOnClick needs API 15; older versions
                        // fall back to performClick.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            addFriendTeacher.callOnClick();
                        } else {
                            addFriendTeacher.performClick();
                        }
                        break;

                    case R.id.removeFriend:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            nameText2.callOnClick();
                        } else {
                            nameText2.performClick();
                        }
                        break;

                    case R.id.blockProfile:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            bioText.callOnClick();
                        } else {
                            bioText.performClick();
                        }
                        break;

                    case R.id.updateCity:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            updateCity.callOnClick();
                        } else {
                            updateCity.performClick();
                        }
                        break;

                    case R.id.editProfileTV:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            editProfileText.callOnClick();
                        } else {
                            editProfileText.performClick();
                        }
                        break;

                    case R.id.shareQuestionLinkButton:
                        // Fills shareUrl, which must happen before it goes into the send intent.
                        setShareUrl();

                        String mailSubject = getString(R.string.invite_mail_email_chooser);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                        try {
                            startActivity(Intent.createChooser(sendIntent, mailSubject));
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(e);
                            }
                        }
                        break;
                }
                return false;
            }
        });

        // MenuPopupHelper is used so that setForceShowIcon can make the item icons show.
        MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popupMenu.getMenu(), view);
        menuHelper.setForceShowIcon(true);
        // Showing a popup on a destroyed activity's window fails, so the menu is skipped in that
        // case.
        if (!CAUtility.isActivityDestroyed(this)) {
            menuHelper.show();
        }
    }

    /**
     * Requests the coarse location permission if it is missing; otherwise loads the last known
     * location when the flag is set, or opens the location settings screen.
     */
    public final void checkLocationSettings() {

        // Below API 23 this method does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult under request code 19882.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},19882);
            }
            else if(hasMore){
                loadLastKnownLocation();

            }
            else {

                try {
                    Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                    startActivityForResult(myIntent, 0);
                } catch (ActivityNotFoundException e) {
                    // Falls back to the general settings screen when no location settings screen
                    // exists. This second start has no catch of its own.
                    Intent myIntent = new Intent( Settings.ACTION_SETTINGS );
                    startActivityForResult(myIntent, 0);
                }
            }
        }
    }

    public TextView avatarTitleView;

    public FrameLayout reviewFrame;

    /**
     * Loads the avatar's expression animations and starts it moving and blinking. Does nothing
     * under low memory or once the activity is destroyed, so no fragment work runs on a dead
     * activity.
     */
    public final void setupAvatar() {
        if (handleLowMemory() || CAUtility.isActivityDestroyed(this)) {
            return;
        }

        // Starts empty so that if parsing throws, the avatar still gets an array instead of null.
        JSONArray animations = new JSONArray();
        try {
            // Built-in fallback conversation. Only its FriendExpressionMappings array is read
            // below; the other keys are unused here.
            JSONObject defaultJsonObject = new JSONObject("{ \"showAds\": \"no\", \"FriendExpressionMappings\": [ [{ \"start\": \"50\", \"end\": \"2324\", \"type\": [\"head_rotate_right\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"2690\", \"type\": [\"rightArmWave\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"1985\", \"type\": [\"head_rotate_left\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3343\", \"type\": [\"LFA_on_waist_RFA_straight\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3213\", \"type\": [\"rightArmWave\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"2194\", \"type\": [\"rightArmWave\"], \"replace\": [] }] ], \"FriendPhoneMappings\": [ [ [\"0\", \"HH\"], [\"89\", \"AY\"], [\"178\", \"D\"], [\"268\", \"UW\"], [\"357\", \"Y\"], [\"446\", \"UW\"], [\"536\", \"N\"], [\"625\", \"OW\"], [\"715\", \"W\"], [\"804\", \"AH\"], [\"893\", \"T\"], [\"983\", \"AE\"], [\"1072\", \"D\"], [\"1162\", \"AH\"], [\"1251\", \"M\"], [\"1340\", \"Z\"], [\"1430\", \"AE\"], [\"1519\", \"P\"], [\"1608\", \"AH\"], [\"1698\", \"L\"], [\"1787\", \"IH\"], [\"1877\", \"Z\"], [\"1966\", \"T\"], [\"2055\", \"EH\"], [\"2145\", \"S\"], [\"2234\", \"T\"] ], [ [\"0\", \"N\"], [\"86\", \"OW\"], [\"173\", \"S\"], [\"260\", \"IH\"], [\"347\", \"L\"], [\"433\", \"IY\"], [\"520\", \"IH\"], [\"607\", \"T\"], [\"694\", \"S\"], [\"780\", \"DH\"], [\"867\", \"AH\"], [\"954\", \"B\"], [\"1041\", \"AH\"], [\"1128\", \"M\"], [\"1214\", \"P\"], [\"1301\", \"IH\"], [\"1388\", \"N\"], [\"1475\", \"DH\"], [\"1561\", \"AH\"], [\"1648\", \"F\"], [\"1735\", \"R\"], [\"1822\", \"AH\"], [\"1909\", \"N\"], [\"1995\", \"T\"], [\"2082\", \"AH\"], [\"2169\", \"V\"], [\"2256\", \"DH\"], [\"2342\", \"AH\"], [\"2429\", \"N\"], [\"2516\", \"EH\"], [\"2603\", \"K\"] ], [ [\"0\", \"IH\"], [\"76\", \"T\"], [\"152\", \"HH\"], [\"229\", \"EH\"], [\"305\", \"L\"], [\"381\", \"P\"], [\"458\", \"S\"], [\"534\", \"P\"], [\"610\", \"R\"], [\"687\", \"AH\"], [\"763\", \"T\"], [\"839\", \"EH\"], [\"916\", \"K\"], [\"992\", \"T\"], [\"1068\", \"DH\"], [\"1145\", \"AH\"], [\"1221\", \"V\"], [\"1297\", \"OW\"], [\"1374\", \"K\"], [\"1450\", \"AH\"], [\"1526\", \"L\"], [\"1603\", \"K\"], [\"1679\", \"AO\"], [\"1755\", \"R\"], [\"1832\", \"D\"], [\"1908\", \"Z\"] ], [ [\"0\", \"Y\"], [\"98\", \"UH\"], [\"196\", \"R\"], [\"294\", \"R\"], [\"393\", \"AY\"], [\"491\", \"T\"], [\"589\", \"DH\"], [\"688\", \"AH\"], [\"786\", \"B\"], [\"884\", \"IH\"], [\"983\", \"G\"], [\"1081\", \"ER\"], [\"1179\", \"DH\"], [\"1278\", \"AH\"], [\"1376\", \"AE\"], [\"1474\", \"D\"], [\"1573\", \"AH\"], [\"1671\", \"M\"], [\"1769\", \"Z\"], [\"1868\", \"AE\"], [\"1966\", \"P\"], [\"2064\", \"AH\"], [\"2163\", \"L\"], [\"2261\", \"DH\"], [\"2359\", \"AH\"], [\"2458\", \"D\"], [\"2556\", \"IY\"], [\"2654\", \"P\"], [\"2753\", \"ER\"], [\"2851\", \"DH\"], [\"2949\", \"AH\"], [\"3048\", \"V\"], [\"3146\", \"OY\"], [\"3244\", \"S\"] ], [ [\"0\", \"W\"], [\"82\", \"IH\"], [\"164\", \"M\"], [\"247\", \"AH\"], [\"329\", \"N\"], [\"411\", \"HH\"], [\"494\", \"AE\"], [\"576\", \"V\"], [\"659\", \"IH\"], [\"741\", \"T\"], [\"823\", \"AE\"], [\"906\", \"Z\"], [\"988\", \"W\"], [\"1071\", \"EH\"], [\"1153\", \"L\"], [\"1235\", \"B\"], [\"1318\", \"AH\"], [\"1400\", \"T\"], [\"1482\", \"IH\"], [\"1565\", \"T\"], [\"1647\", \"IH\"], [\"1730\", \"Z\"], [\"1812\", \"M\"], [\"1894\", \"AO\"], [\"1977\", \"R\"], [\"2059\", \"P\"], [\"2142\", \"R\"], [\"2224\", \"AA\"], [\"2306\", \"M\"], [\"2389\", \"AH\"], [\"2471\", \"N\"], [\"2553\", \"AH\"], [\"2636\", \"N\"], [\"2718\", \"T\"], [\"2801\", \"IH\"], [\"2883\", \"N\"], [\"2965\", \"M\"], [\"3048\", \"EH\"], [\"3130\", \"N\"] ], [ [\"0\", \"TH\"], [\"78\", \"AE\"], [\"156\", \"NG\"], [\"235\", \"K\"], [\"313\", \"S\"], [\"391\", \"S\"], [\"470\", \"AY\"], [\"548\", \"AH\"], [\"626\", \"N\"], [\"705\", \"S\"], [\"783\", \"W\"], [\"861\", \"AA\"], [\"940\", \"Z\"], [\"1018\", \"M\"], [\"1097\", \"AY\"], [\"1175\", \"F\"], [\"1253\", \"EY\"], [\"1332\", \"V\"], [\"1410\", \"ER\"], [\"1488\", \"IH\"], [\"1567\", \"T\"], [\"1645\", \"S\"], [\"1723\", \"AH\"], [\"1802\", \"B\"], [\"1880\", \"JH\"], [\"1958\", \"EH\"], [\"2037\", \"K\"], [\"2115\", \"T\"] ] ], \"Level\": \"1000147\", \"type\": \"avatar\", \"ImageNumber\": \"1\", \"offline\": true, \"min_app_version\": \"420\", \"friend_avatar_type\": \"1\", \"background\": \"avatar_bg2_test\", \"background_type\": \"1\", \"Title\": \"conversationDataTest\", \"FriendName\": \"Meera\", \"MyEnglishMessages\": [\"The apple which God asked Adam and Eve not to eat?\", \"Oh this! I remember getting this bump when i was growing up!\", \"I thought it had something to do with the depth of the voice.\", \"Does that mean that women do not have Adam's apple?\", \"Oh! I'm glad you remember all the science we learnt.\", \"Clearly, you scored the best in it!\"], \"MyHindiMessages\": [\"\", \"\", \"\", \"\", \"Glad = \\u062e\\u0648\\u0634 \\u06c1\\u0648\\u06ba\", \"\"], \"FriendEnglishMessages\": [\"Hi! Do you know what Adam's Apple is? test\", \"No silly! It's the bump in the front of the neck!\", \"It helps protect the vocal cords. \", \"You're right! The bigger the adam's apple, the deeper the voice. \", \"Women have it as well but it is more prominent in men. \", \"Thanks! Science was my favourite subject.\"], \"FriendHindiMessages\": [\"\", \"Bump = \\u0679\\u0645\\u067e, Front = \\u0633\\u0627\\u0645\\u0646\\u06d2\", \"\", \"\", \"Prominent = \\u0645\\u0645\\u062a\\u0627\\u0632\", \"\"], \"MyEnglishMessagesAudio\": [\"2.mp3\", \"4.mp3\", \"6.mp3\", \"8.mp3\", \"10.mp3\", \"12.mp3\"], \"FriendEnglishMessagesAudio\": [\"1.mp3\", \"3.mp3\", \"5.mp3\", \"7.mp3\", \"9.mp3\", \"11.mp3\"], \"NextQuestionLink\": [\"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\"], \"coin\": 5, \"dictionary\": [ [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"APPLE\", \"AE P AH L\"], [\"WHICH\", \"W IH CH\"], [\"WHICH(2)\", \"HH W IH CH\"], [\"GOD\", \"G AA D\"], [\"ASKED\", \"AE S K T\"], [\"ASKED(2)\", \"AE S T\"], [\"ADAM\", \"AE D AH M\"], [\"AND\", \"AH N D\"], [\"AND(2)\", \"AE N D\"], [\"EVE\", \"IY V\"], [\"NOT\", \"N AA T\"], [\"TO\", \"T UW\"], [\"TO(2)\", \"T IH\"], [\"TO(3)\", \"T AH\"], [\"EAT\", \"IY T\"], [\"OH\", \"OW\"], [\"THIS\", \"DH IH S\"], [\"I\", \"AY\"], [\"REMEMBER\", \"R IH M EH M B ER\"], [\"REMEMBER(2)\", \"R IY M EH M B ER\"], [\"GETTING\", \"G EH T IH NG\"], [\"GETTING(2)\", \"G IH T IH NG\"], [\"THIS\", \"DH IH S\"], [\"BUMP\", \"B AH M P\"], [\"WHEN\", \"W EH N\"], [\"WHEN(2)\", \"HH W EH N\"], [\"WHEN(3)\", \"W IH N\"], [\"WHEN(4)\", \"HH W IH N\"], [\"I\", \"AY\"], [\"WAS\", \"W AA Z\"], [\"WAS(2)\", \"W AH Z\"], [\"WAS(3)\", \"W AO Z\"], [\"GROWING\", \"G R OW IH NG\"], [\"UP\", \"AH P\"], [\"I\", \"AY\"], [\"THOUGHT\", \"TH AO T\"], [\"IT\", \"IH T\"], [\"HAD\", \"HH AE D\"], [\"SOMETHING\", \"S AH M TH IH NG\"], [\"TO\", \"T UW\"], [\"TO(2)\", \"T IH\"], [\"TO(3)\", \"T AH\"], [\"DO\", \"D UW\"], [\"WITH\", \"W IH DH\"], [\"WITH(2)\", \"W IH TH\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"DEPTH\", \"D EH P TH\"], [\"OF\", \"AH V\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"VOICE\", \"V OY S\"], [\"DOES\", \"D AH Z\"], [\"DOES(2)\", \"D IH Z\"], [\"THAT\", \"DH AE T\"], [\"THAT(2)\", \"DH AH T\"], [\"MEAN\", \"M IY N\"], [\"THAT\", \"DH AE T\"], [\"THAT(2)\", \"DH AH T\"], [\"WOMEN\", \"W IH M AH N\"], [\"DO\", \"D UW\"], [\"NOT\", \"N AA T\"], [\"HAVE\", \"HH AE V\"], [\"ADAM'S\", \"AE D AH M Z\"], [\"APPLE\", \"AE P AH L\"], [\"OH\", \"OW\"], [\"I'M\", \"AY M\"], [\"I'M(2)\", \"AH M\"], [\"GLAD\", \"G L AE D\"], [\"YOU\", \"Y UW\"], [\"REMEMBER\", \"R IH M EH M B ER\"], [\"REMEMBER(2)\", \"R IY M EH M B ER\"], [\"ALL\", \"AO L\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"SCIENCE\", \"S AY AH N S\"], [\"WE\", \"W IY\"], [\"LEARNT\", \"L ER N T\"], [\"CLEARLY\", \"K L IH R L IY\"], [\"YOU\", \"Y UW\"], [\"SCORED\", \"S K AO R D\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"BEST\", \"B EH S T\"], [\"IN\", \"IH N\"], [\"IT\", \"IH T\"] ] }");
            // "{}" is the unset marker. The check is an exact string match, so any other text,
            // even "{ }", is parsed as a stored animation.
            String userAvatarAnimations = Preferences.get(this, "KEY_AVATAR_PROFILE_ANIMATION", "{}");
            // a stored user animation replaces the default one
            if(!userAvatarAnimations.equals("{}")){
                defaultJsonObject = new JSONObject(userAvatarAnimations);
            }
            // optJSONArray yields null when the key is absent, so a stored object without
            // FriendExpressionMappings passes null on.
            animations = defaultJsonObject.optJSONArray("FriendExpressionMappings");
        } catch (Exception e) {
            // Parse errors are swallowed and only printed in debug mode.
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }

        // The avatar steps run only once the avatar fragment exists.
        if(avatarFragment != null) {
            // Set before animateAvatars so random movement is on when the animation starts.
            avatarFragment.isRandomMovementOn = true;
            avatarFragment.animateAvatars(animations);
            avatarFragment.startBlinking();

            // The filter applies only while the avatar is visible and the flipper shows its first
            // child. avatarFlipper is read without a null check, so it must be set whenever
            // avatarFragment is.
            if(!avatarHidden2 && avatarFlipper.getDisplayedChild() == 0){
                applyFilter("left");
            }
        }
    }

    /**
     * Opens a ReviewFragment. A duration of "class", in any case, picks classReviews; anything
     * else, null included, picks courseReviews. If the picked list is null, it returns without
     * navigating. reviewType becomes the fragment title.
     */
    public void launchReviews(String reviewType, String duration) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Enter, exit, pop-enter and pop-exit animations. They must be set before replace to apply
        // to it.
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);

        Fragment fragment = new ReviewFragment();
        Bundle args = new Bundle();
        if("class".equalsIgnoreCase(duration)){
            if(classReviews == null){
                return;
            }
            // Passed as a JSON string because a Bundle cannot hold a JSONArray. The fragment reads
            // it back under "array".
            args.putString("array", classReviews.toString());
        } else {
            if(courseReviews == null){
                return;
            }
            args.putString("array",  courseReviews.toString());
        }

        args.putString("title", reviewType);
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.reviewContainer, fragment);
        // Lets Back pop the reviews and return to the profile.
        fragmentTransaction.addToBackStack(null);
        // Allows a commit after the state is saved without an IllegalStateException. The
        // transaction can then be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public TextView nameText3;

    public RelativeLayout avatarContainerLayout;

    public TextView ageView2;

    public boolean avatarLoaded = false;

    public String avatarGender = "";

    public JSONObject avatarJson = new JSONObject();

    public String activeTouchTag;

    public VideoDeleteTask deleteTask;

    /**
     * Brings the session countdown up to date every 30 seconds while the profile shows a session.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long now = Calendar.getInstance().getTime().getTime();
            countdownText.setText("" + CAUtility.timeString(sessionStartTime, sessionStartTime - now)[0]);
            handler.postDelayed(this, 30000L);
        }
    };

    /**
     * In edit mode the avatar's touches go to the tap gesture detector.
     */
    public View.OnTouchListener swipeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    public float avatarWidth = 0.0F;

    /**
     * Resolves which avatar to show into errorMessage, then either mounts a new
     * CAFragmentComicAvatar or removes the existing one.
     */
    public void  loadAvatarFragment()
    {
        Log.d("PubicProfileZip","Actua REndering ");

        // Another user's profile: take its draft, then its other avatar name, then an old-style name
        if(!CAUtility.getUserHelloCode(UserPublicProfile.this).equalsIgnoreCase(helloCodeToSearch)){
            if(CAUtility.isValidString(filterText2) && filterText2.startsWith("avatar")) {
                errorMessage = filterText2;
            }
            else if(CAUtility.isValidString(draftText) && draftText.startsWith("avatar"))
            {
                errorMessage = draftText;
            }
            else if(CAUtility.isValidString(avatarName) && avatarName.contains("avatar")) {
                errorMessage = CAUtility.getNewNameForOldAVatars(avatarName);
            }
        }
        else { // Own profile: avatar stored in preferences
            // A stored value of another type throws ClassCastException. The assignment is then
            // skipped and errorMessage keeps its previous value, which the next step may still
            // replace with the default.
            try {
                errorMessage = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", errorMessage);
            } catch (ClassCastException e) {
            }
        }

        // If neither path found a usable name, defaultAvatarName is used.
        if(!CAUtility.isValidString(errorMessage)) { errorMessage = defaultAvatarName;}


        // The fragment is built only while avatarChanged is false. When it is true, a name
        // starting with "avatar_" does nothing at all, and any other name falls through to the
        // branch that removes the current fragment.
        if (CAUtility.isValidString(errorMessage) && !avatarChanged) {

            // Under low memory nothing is unzipped and no fragment is built.
            if(handleLowMemory()){
                return;
            }

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            final Bundle bundle = new Bundle();
            String avatarToUnzip = errorMessage;
            String avatarToUnzipNew = "";
            Log.d("FLOWCHANGEJSOSN", "Befire "+avatarToUnzip);
            // A blank avatarZipPath, or "na" in any case, means there is no code, so the resolved
            // avatar name is used. Otherwise the code wins with every ".zip" removed, e.g.
            // "avatar_12.zip" gives "avatar_12".
            if (TextUtils.isEmpty(avatarZipPath)|| avatarZipPath.toLowerCase().equals("na")) {
                avatarToUnzipNew = avatarToUnzip;
            }
            else {
                avatarToUnzipNew = avatarZipPath.replace(".zip","");
            }
            Log.d("FLOWCHANGEJSOSN", "After "+avatarToUnzipNew);
            String basepath = getFilesDir() + CAFragmentComicAvatar.basePath;
            String unzipLocation = basepath + "avatar_master_folder/";
            Log.d("LenaAvatarNew","unzipLocation is "+unzipLocation);
            String myJSonPath = basepath + "avatar_master_folder/avatar_current.json";
            // Unzip using the real package name before it is replaced by "avatar_current" below.
            // The own profile then reads the package under that fixed name, but the unzip step
            // still needs the actual avatar.
            unzipAvatar(avatarToUnzipNew);
            if (CAUtility.getUserHelloCode(this).equalsIgnoreCase(helloCodeToSearch)) {

                // The flag is the string "true", not a boolean.
                bundle.putString("isMyAvatar", "true");
                avatarToUnzipNew = "avatar_current";

            }
            bundle.putString("defaultJson", new JSONObject().toString());
            bundle.putString("avatarJsonObj", avatarJson.toString());
            bundle.putString("avatarPackage", avatarToUnzipNew);
            bundle.putString("gender", avatarGender);
            // Both sizes are scaled by animationPivot and truncated to int. A pivot of 1.5 with
            // avatarWidth 200 gives height 450 and width 300. With the field defaults of 0.0, both
            // come out as 0.
            bundle.putInt("height", (int) (300*animationPivot));
            bundle.putInt("width", (int) (avatarWidth*animationPivot));

            try {
                // Default conversation, replaced by the stored one when present
                JSONObject conversationDataJson = new JSONObject("{ \"showAds\": \"no\", \"FriendExpressionMappings\": [ [{ \"start\": \"50\", \"end\": \"2324\", \"type\": [\"head_rotate_right\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"2690\", \"type\": [\"rightArmWave\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"1985\", \"type\": [\"head_rotate_left\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3343\", \"type\": [\"LFA_on_waist_RFA_straight\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3213\", \"type\": [\"rightArmWave\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"2194\", \"type\": [\"rightArmWave\"], \"replace\": [] }] ], \"FriendPhoneMappings\": [ [ [\"0\", \"HH\"], [\"89\", \"AY\"], [\"178\", \"D\"], [\"268\", \"UW\"], [\"357\", \"Y\"], [\"446\", \"UW\"], [\"536\", \"N\"], [\"625\", \"OW\"], [\"715\", \"W\"], [\"804\", \"AH\"], [\"893\", \"T\"], [\"983\", \"AE\"], [\"1072\", \"D\"], [\"1162\", \"AH\"], [\"1251\", \"M\"], [\"1340\", \"Z\"], [\"1430\", \"AE\"], [\"1519\", \"P\"], [\"1608\", \"AH\"], [\"1698\", \"L\"], [\"1787\", \"IH\"], [\"1877\", \"Z\"], [\"1966\", \"T\"], [\"2055\", \"EH\"], [\"2145\", \"S\"], [\"2234\", \"T\"] ], [ [\"0\", \"N\"], [\"86\", \"OW\"], [\"173\", \"S\"], [\"260\", \"IH\"], [\"347\", \"L\"], [\"433\", \"IY\"], [\"520\", \"IH\"], [\"607\", \"T\"], [\"694\", \"S\"], [\"780\", \"DH\"], [\"867\", \"AH\"], [\"954\", \"B\"], [\"1041\", \"AH\"], [\"1128\", \"M\"], [\"1214\", \"P\"], [\"1301\", \"IH\"], [\"1388\", \"N\"], [\"1475\", \"DH\"], [\"1561\", \"AH\"], [\"1648\", \"F\"], [\"1735\", \"R\"], [\"1822\", \"AH\"], [\"1909\", \"N\"], [\"1995\", \"T\"], [\"2082\", \"AH\"], [\"2169\", \"V\"], [\"2256\", \"DH\"], [\"2342\", \"AH\"], [\"2429\", \"N\"], [\"2516\", \"EH\"], [\"2603\", \"K\"] ], [ [\"0\", \"IH\"], [\"76\", \"T\"], [\"152\", \"HH\"], [\"229\", \"EH\"], [\"305\", \"L\"], [\"381\", \"P\"], [\"458\", \"S\"], [\"534\", \"P\"], [\"610\", \"R\"], [\"687\", \"AH\"], [\"763\", \"T\"], [\"839\", \"EH\"], [\"916\", \"K\"], [\"992\", \"T\"], [\"1068\", \"DH\"], [\"1145\", \"AH\"], [\"1221\", \"V\"], [\"1297\", \"OW\"], [\"1374\", \"K\"], [\"1450\", \"AH\"], [\"1526\", \"L\"], [\"1603\", \"K\"], [\"1679\", \"AO\"], [\"1755\", \"R\"], [\"1832\", \"D\"], [\"1908\", \"Z\"] ], [ [\"0\", \"Y\"], [\"98\", \"UH\"], [\"196\", \"R\"], [\"294\", \"R\"], [\"393\", \"AY\"], [\"491\", \"T\"], [\"589\", \"DH\"], [\"688\", \"AH\"], [\"786\", \"B\"], [\"884\", \"IH\"], [\"983\", \"G\"], [\"1081\", \"ER\"], [\"1179\", \"DH\"], [\"1278\", \"AH\"], [\"1376\", \"AE\"], [\"1474\", \"D\"], [\"1573\", \"AH\"], [\"1671\", \"M\"], [\"1769\", \"Z\"], [\"1868\", \"AE\"], [\"1966\", \"P\"], [\"2064\", \"AH\"], [\"2163\", \"L\"], [\"2261\", \"DH\"], [\"2359\", \"AH\"], [\"2458\", \"D\"], [\"2556\", \"IY\"], [\"2654\", \"P\"], [\"2753\", \"ER\"], [\"2851\", \"DH\"], [\"2949\", \"AH\"], [\"3048\", \"V\"], [\"3146\", \"OY\"], [\"3244\", \"S\"] ], [ [\"0\", \"W\"], [\"82\", \"IH\"], [\"164\", \"M\"], [\"247\", \"AH\"], [\"329\", \"N\"], [\"411\", \"HH\"], [\"494\", \"AE\"], [\"576\", \"V\"], [\"659\", \"IH\"], [\"741\", \"T\"], [\"823\", \"AE\"], [\"906\", \"Z\"], [\"988\", \"W\"], [\"1071\", \"EH\"], [\"1153\", \"L\"], [\"1235\", \"B\"], [\"1318\", \"AH\"], [\"1400\", \"T\"], [\"1482\", \"IH\"], [\"1565\", \"T\"], [\"1647\", \"IH\"], [\"1730\", \"Z\"], [\"1812\", \"M\"], [\"1894\", \"AO\"], [\"1977\", \"R\"], [\"2059\", \"P\"], [\"2142\", \"R\"], [\"2224\", \"AA\"], [\"2306\", \"M\"], [\"2389\", \"AH\"], [\"2471\", \"N\"], [\"2553\", \"AH\"], [\"2636\", \"N\"], [\"2718\", \"T\"], [\"2801\", \"IH\"], [\"2883\", \"N\"], [\"2965\", \"M\"], [\"3048\", \"EH\"], [\"3130\", \"N\"] ], [ [\"0\", \"TH\"], [\"78\", \"AE\"], [\"156\", \"NG\"], [\"235\", \"K\"], [\"313\", \"S\"], [\"391\", \"S\"], [\"470\", \"AY\"], [\"548\", \"AH\"], [\"626\", \"N\"], [\"705\", \"S\"], [\"783\", \"W\"], [\"861\", \"AA\"], [\"940\", \"Z\"], [\"1018\", \"M\"], [\"1097\", \"AY\"], [\"1175\", \"F\"], [\"1253\", \"EY\"], [\"1332\", \"V\"], [\"1410\", \"ER\"], [\"1488\", \"IH\"], [\"1567\", \"T\"], [\"1645\", \"S\"], [\"1723\", \"AH\"], [\"1802\", \"B\"], [\"1880\", \"JH\"], [\"1958\", \"EH\"], [\"2037\", \"K\"], [\"2115\", \"T\"] ] ], \"Level\": \"1000147\", \"type\": \"avatar\", \"ImageNumber\": \"1\", \"offline\": true, \"min_app_version\": \"420\", \"friend_avatar_type\": \"1\", \"background\": \"avatar_bg2_test\", \"background_type\": \"1\", \"Title\": \"conversationDataTest\", \"FriendName\": \"Meera\", \"MyEnglishMessages\": [\"The apple which God asked Adam and Eve not to eat?\", \"Oh this! I remember getting this bump when i was growing up!\", \"I thought it had something to do with the depth of the voice.\", \"Does that mean that women do not have Adam's apple?\", \"Oh! I'm glad you remember all the science we learnt.\", \"Clearly, you scored the best in it!\"], \"MyHindiMessages\": [\"\", \"\", \"\", \"\", \"Glad = \\u062e\\u0648\\u0634 \\u06c1\\u0648\\u06ba\", \"\"], \"FriendEnglishMessages\": [\"Hi! Do you know what Adam's Apple is? test\", \"No silly! It's the bump in the front of the neck!\", \"It helps protect the vocal cords. \", \"You're right! The bigger the adam's apple, the deeper the voice. \", \"Women have it as well but it is more prominent in men. \", \"Thanks! Science was my favourite subject.\"], \"FriendHindiMessages\": [\"\", \"Bump = \\u0679\\u0645\\u067e, Front = \\u0633\\u0627\\u0645\\u0646\\u06d2\", \"\", \"\", \"Prominent = \\u0645\\u0645\\u062a\\u0627\\u0632\", \"\"], \"MyEnglishMessagesAudio\": [\"2.mp3\", \"4.mp3\", \"6.mp3\", \"8.mp3\", \"10.mp3\", \"12.mp3\"], \"FriendEnglishMessagesAudio\": [\"1.mp3\", \"3.mp3\", \"5.mp3\", \"7.mp3\", \"9.mp3\", \"11.mp3\"], \"NextQuestionLink\": [\"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\"], \"coin\": 5, \"dictionary\": [ [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"APPLE\", \"AE P AH L\"], [\"WHICH\", \"W IH CH\"], [\"WHICH(2)\", \"HH W IH CH\"], [\"GOD\", \"G AA D\"], [\"ASKED\", \"AE S K T\"], [\"ASKED(2)\", \"AE S T\"], [\"ADAM\", \"AE D AH M\"], [\"AND\", \"AH N D\"], [\"AND(2)\", \"AE N D\"], [\"EVE\", \"IY V\"], [\"NOT\", \"N AA T\"], [\"TO\", \"T UW\"], [\"TO(2)\", \"T IH\"], [\"TO(3)\", \"T AH\"], [\"EAT\", \"IY T\"], [\"OH\", \"OW\"], [\"THIS\", \"DH IH S\"], [\"I\", \"AY\"], [\"REMEMBER\", \"R IH M EH M B ER\"], [\"REMEMBER(2)\", \"R IY M EH M B ER\"], [\"GETTING\", \"G EH T IH NG\"], [\"GETTING(2)\", \"G IH T IH NG\"], [\"THIS\", \"DH IH S\"], [\"BUMP\", \"B AH M P\"], [\"WHEN\", \"W EH N\"], [\"WHEN(2)\", \"HH W EH N\"], [\"WHEN(3)\", \"W IH N\"], [\"WHEN(4)\", \"HH W IH N\"], [\"I\", \"AY\"], [\"WAS\", \"W AA Z\"], [\"WAS(2)\", \"W AH Z\"], [\"WAS(3)\", \"W AO Z\"], [\"GROWING\", \"G R OW IH NG\"], [\"UP\", \"AH P\"], [\"I\", \"AY\"], [\"THOUGHT\", \"TH AO T\"], [\"IT\", \"IH T\"], [\"HAD\", \"HH AE D\"], [\"SOMETHING\", \"S AH M TH IH NG\"], [\"TO\", \"T UW\"], [\"TO(2)\", \"T IH\"], [\"TO(3)\", \"T AH\"], [\"DO\", \"D UW\"], [\"WITH\", \"W IH DH\"], [\"WITH(2)\", \"W IH TH\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"DEPTH\", \"D EH P TH\"], [\"OF\", \"AH V\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"VOICE\", \"V OY S\"], [\"DOES\", \"D AH Z\"], [\"DOES(2)\", \"D IH Z\"], [\"THAT\", \"DH AE T\"], [\"THAT(2)\", \"DH AH T\"], [\"MEAN\", \"M IY N\"], [\"THAT\", \"DH AE T\"], [\"THAT(2)\", \"DH AH T\"], [\"WOMEN\", \"W IH M AH N\"], [\"DO\", \"D UW\"], [\"NOT\", \"N AA T\"], [\"HAVE\", \"HH AE V\"], [\"ADAM'S\", \"AE D AH M Z\"], [\"APPLE\", \"AE P AH L\"], [\"OH\", \"OW\"], [\"I'M\", \"AY M\"], [\"I'M(2)\", \"AH M\"], [\"GLAD\", \"G L AE D\"], [\"YOU\", \"Y UW\"], [\"REMEMBER\", \"R IH M EH M B ER\"], [\"REMEMBER(2)\", \"R IY M EH M B ER\"], [\"ALL\", \"AO L\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"SCIENCE\", \"S AY AH N S\"], [\"WE\", \"W IY\"], [\"LEARNT\", \"L ER N T\"], [\"CLEARLY\", \"K L IH R L IY\"], [\"YOU\", \"Y UW\"], [\"SCORED\", \"S K AO R D\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"BEST\", \"B EH S T\"], [\"IN\", \"IH N\"], [\"IT\", \"IH T\"] ] }");

                // "{}" marks that nothing is stored. Only that exact text keeps the built-in
                // conversation.
                String conversationJson = Preferences.get(UserPublicProfile.this, "KEY_AVATAR_PROFILE_ANIMATION", "{}");

                if (!conversationJson.equals("{}")) {
                    conversationDataJson = new JSONObject(conversationJson);
                }
                // The "avatar" key is always overwritten, so any avatar named in a stored
                // conversation is ignored in favour of the package chosen here.
                conversationDataJson.put("avatar", avatarToUnzipNew);
                bundle.putString("conversation", conversationDataJson.toString());
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            avatarFragment = new CAFragmentComicAvatar();
            avatarFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the replace go through even after the activity state is
            // saved, but the change is then not restored with that state.
            ft.replace(R.id.avatarProfileInnerContainer, avatarFragment).commitAllowingStateLoss();
            return;

        } else if (CAUtility.isValidString(errorMessage) && !errorMessage.startsWith("avatar_")) {
            setEditMode(false);

            try {
                // Stop the avatar before removing it. If no fragment exists yet, there is nothing
                // to remove.
                if (avatarFragment != null) {
                    stopAvatars();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(avatarFragment).commitAllowingStateLoss();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes the caller makes
     * reach the adapter on the next refresh.
     */
    public void loadList(ArrayList<HashMap<String, String>> mMyQuestionArray){
        this.questionList = mMyQuestionArray;
        Log.i("MyQuestionList","mMyQuestionArray size = "+questionList.size());
        Log.i("MyQuestionList","mMyQuestionArray = "+mMyQuestionArray);
        System.out.println("oliverr mMyQuestionArray:"+questionList.get(0).get("votes"));
        // Once an adapter exists, only a refresh is needed. Before that, the list goes through
        // loadProfileData.
        if(my_questions_list.getAdapter() != null) {
            ((MyArticleListAdapter) my_questions_list.getAdapter()).notifyDataSetChanged();
        } else {
            loadProfileData();
        }

        // The forum section is shown on both paths.
        findViewById(R.id.forumLayout).setVisibility(View.VISIBLE);
    }

    /**
     * The network fetch runs on a new thread, and every toast is posted back with runOnUiThread.
     * The response is passed on through callPostStatus and callSelectTab.
     */
    public void loadQuestionList(final String helloCode, final String filter, final String userId){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        // "all" becomes an empty filter. "answeredByMe" in any case is sent in
                        // exactly that case. Anything else is sent unchanged. A null filter throws
                        // here and ends in the generic catch.
                        String filterSend = filter;
                        // selected All Questions tab
                        if(filter.equalsIgnoreCase("all")) {
                            filterSend = "";
                        } else if (filter.equalsIgnoreCase("answeredByMe")) {
                            filterSend = "answeredByMe";
                        }

                        String response = fetchQuestions(userId, helloCode
                                , filterSend);
                        // An empty or invalid response shows a toast and leaves the cached list
                        // untouched.
                        if (!CAUtility.isValidString(response)) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    CAUtility.showToast("Unable to connect to Hello-English server.");
                                }
                            });
                            return;
                        }

                        // The raw response is cached before it is processed, so it stays stored
                        // even if callPostStatus fails afterwards. callPostStatus receives the
                        // original filter, not filterSend.
                        Preferences.put(getApplicationContext(), "FORUM_QUESTIONS_LIST", response);
                        // save and show tab contents based on server request

                        handleProfileResponse(response, helloCode, filter, userId);

                        selectTab(8);


                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String networkErrorMessage = getString(R.string.network_error_1);
                                Toast toast = Toast.makeText(getApplicationContext(), networkErrorMessage, Toast.LENGTH_SHORT);

                                // try to set text style as per the language.
                                CAUtility.setToastStyling(toast, getApplicationContext());

                                // Set font if present
                                Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                                if (specialLanguageTypeface != null) {
                                    CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), specialLanguageTypeface);
                                }

                                toast.show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    public RelativeLayout headerLayout3, fullViewLayout, overlayLayout;

    public ImageView backImage;

    public ViewPager mViewPager;

    public LinearLayout bottomFrame;

    public TextView pathCountText;

    public boolean active = true;

    public TextView bidStatusText;

    public String lastInputText = "";

    public Handler flipHandler;

    public Runnable autoFlipTask = new Runnable() {
        @Override
        public void run() {
            // stopAutoFlip nulls the handler, so a run that is already queued does nothing after
            // auto flip is stopped.
            if (null == flipHandler)
                return;
            applyFilter("left");
            if(null == flipHandler)
                return;
        }
    };

    /**
     * Platinum takes precedence over gold. Plain pro keeps the badge image from the layout, and
     * only gold gets the gold ring. Any failure, such as a missing view, is caught and printed
     * only in debug mode.
     */
    public final void updateProBadges() {
        try {
            if (isPro || isGold || isPlatinum) {
                if (isPlatinum) {
                    ((ImageView) findViewById(R.id.proList)).setImageResource(R.drawable.platinum_badge);
                    ((ImageView) findViewById(R.id.proAvatar)).setImageResource(R.drawable.platinum_badge);
                } else if (isGold) {
                    ((ImageView) findViewById(R.id.proList)).setImageResource(R.drawable.gold_badge);
                    ((ImageView) findViewById(R.id.proAvatar)).setImageResource(R.drawable.gold_badge);
                }

                findViewById(R.id.proList).setVisibility(View.VISIBLE);
                findViewById(R.id.proAvatar).setVisibility(View.VISIBLE);
                findViewById(R.id.proList).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle extras = new Bundle();
                        extras.putString("calledFrom", "Profile");
                        CAProUtility.startPlanOrUtilityActivity(UserPublicProfile.this, extras, -1);
                    }
                });
                findViewById(R.id.proAvatar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(UserPublicProfile.this, CAPlansActivity.class);
                        i.putExtra("calledFrom", "Profile");
                        i.putExtra("showFullScreen", true);
                        startActivity(i);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });

                findViewById(R.id.pro_bg).setVisibility(View.VISIBLE);
                findViewById(R.id.gradient1).setBackgroundResource(R.drawable.gradient_pro_bg_1);
                findViewById(R.id.gradient2).setBackgroundResource(R.drawable.gradient_pro_bg_2);
                if (isGold) {
                    findViewById(R.id.imageRingView).setBackgroundResource(R.drawable.ring_gold_profile);
                } else {
                    findViewById(R.id.imageRingView).setBackgroundResource(R.drawable.ring_blue_profile);
                }
            } else {
                findViewById(R.id.proList).setVisibility(View.GONE);
                findViewById(R.id.pro_bg).setVisibility(View.GONE);
                findViewById(R.id.gradient1).setBackgroundResource(R.drawable.public_profile_bg_gradient);
                findViewById(R.id.gradient2).setBackgroundResource(R.drawable.public_profile_bg_gradient1);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public final void indexProfileForSearch() {
        // indexingDone is set before any indexing call, so this runs at most once per activity
        // instance, even if indexing fails. A missing or empty hello code skips it without setting
        // the flag.
        if (CAUtility.isValidString(helloCodeToSearch) && !indexingDone) {
            indexingDone = true;
            final String title = "Hello English User Profile" + " | " + CAUtility.toCamelCase(userNameText.getText().toString());
            // A failed initialisation is only logged, and indexing still goes ahead.
            try {
                FirebaseApp.initializeApp(this);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            Log.d("UserPublicProfile", "App Indexing API: helloCode "+ helloCodeToSearch);

            Indexable articleToIndex =
                    new Indexable.Builder()
                            .setName(title.trim())
                            .setUrl(profileBaseUrl + helloCodeToSearch)
                            .build();
            Log.d("UserPublicProfile", "App Indexing API: articleToIndex "+ articleToIndex);

            Task<Void> task =
                    FirebaseAppIndex.getInstance().update(articleToIndex);

            // The listeners are tied to this activity, so the Tasks API drops them when the
            // activity stops, and the log lines may not appear.
            task.addOnSuccessListener(
                    this,
                    new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("UserPublicProfile", "App Indexing API: Successfully added " + title.trim() + " to index");
                        }
                    });

            task.addOnFailureListener(
                    this,
                    new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e("UserPublicProfile", "App Indexing API: Failed to add " + title.trim() + " to index. " + e.getMessage());
                        }
                    });

            Task<Void> task2 =
                    FirebaseUserActions.getInstance().start(Actions.newView(title.trim(), profileBaseUrl + lastQuery));

            task2.addOnSuccessListener(
                    this,
                    new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("UserPublicProfile", "App Indexing API: Successfully started view action on " + title.trim());
                        }
                    });

            task2.addOnFailureListener(
                    this,
                    new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e("UserPublicProfile", "App Indexing API: Failed to start view action on " + title.trim() + ". " + e.getMessage());
                        }
                    });
        }
    }

    /**
     * Writes a short count into the view. For example, 1500 shows "1.5K"; 250000 shows "2.5L" in
     * the four listed countries and "250.0K" elsewhere; 2500000 shows "25.0L" in those countries
     * and "2.5M" elsewhere. Counts under 1000 are shown as they are.
     */
    public final void setFormattedCount(int sourceValue, TextView targetTextView) {
        String count = "";
        String suffix = "";

        // South Asian countries get counts in lakhs ("L") from 100000 on.
        if (sourceValue < 1000) {
            count = String.valueOf(sourceValue);
        } else if (sourceValue >= 1000 && sourceValue < 100000) {
            suffix = "K";
            count = String.format(Locale.US, "%.1f", (float) sourceValue / 1000);
        } else if (sourceValue >= 100000 && sourceValue < 1000000) {
            if (country.equals("India") || country.equals("Pakistan") || country.equals("Bangladesh") || country.equals("Nepal")) {
                suffix = "L";
                count = String.format(Locale.US, "%.1f", (float) sourceValue / 100000);
            } else {
                suffix = "K";
                count = String.format(Locale.US, "%.1f", (float) sourceValue / 1000);
            }
        } else if (sourceValue >= 1000000) {
            if (country.equals("India") || country.equals("Pakistan") || country.equals("Bangladesh") || country.equals("Nepal")) {
                suffix = "L";
                count = String.format(Locale.US, "%.1f", (float) sourceValue / 100000);
            } else {
                suffix = "M";
                count = String.format(Locale.US, "%.1f", (float) sourceValue / 1000000);
            }
        }

        // Counts below zero take the first branch and fail this check, so the view keeps its old
        // text. Locale.US in the formats above always gives a dot decimal, which Float.valueOf can
        // parse in any device locale.
        if (Float.valueOf(count) >= 0)
            targetTextView.setText(count + suffix);
    }

    public final void stopAutoFlip() {
        Log.d("InitialTRial", "stopAutoFLip");
        // Pending runs are removed before the handler is dropped. After this, autoFlipTask does
        // nothing until a new handler is set.
        if (flipHandler != null) {
            flipHandler.removeCallbacks(autoFlipTask);
            flipHandler = null;
        }
    }

    /**
     * Always overwrites the animation file for the current gender. The base avatar is copied only
     * when no current avatar file exists, so an earlier choice is kept. A gender other than
     * "female" or "male" gives an empty animation name, and that copy fails and is logged.
     */
    public final void unzipAvatar(final String fileName) {

        Log.d("AvatarNew", "Iniesde unZipAvatar " + fileName);
        try {
            String basePath = getFilesDir() + CAFragmentComicAvatar.basePath;
            String unzipLocation = basePath + "avatar_master_folder/";
            Log.d("AvatarNew", "unzipLocation is " + unzipLocation);
            String AvatarPrototype = basePath + "avatar_master_folder/" + fileName + ".json";
            String currentAvatarPath = basePath + "avatar_master_folder/avatar_current.json";
            String currentAnimateAvatarPath = basePath + "avatar_master_folder/avatar_current_animate.json";
            String animateJSONAvatarName = "";
            Log.d("AvatarNew", "gender os " + avatarGender);
            if (avatarGender.equals("female")) {
                animateJSONAvatarName = "avatar_f_animate.json";
            } else if (avatarGender.equals("male")) {
                animateJSONAvatarName = "avatar_m_animate.json";
            }
            Log.d("AvatarNew", "animateJsonName is " + animateJSONAvatarName);

            String animateJSONAvatar = basePath + "avatar_master_folder/" + animateJSONAvatarName;
            File source = new File(animateJSONAvatar);
            File destinationAnimate = new File(currentAnimateAvatarPath);

            Log.d("AvatarNew", "AA " + animateJSONAvatar + ": " + currentAnimateAvatarPath);
            CAUtility.copyFile(source, destinationAnimate);
            source = new File(AvatarPrototype);
            File destination = new File(currentAvatarPath);
            File file = new File(currentAvatarPath);
            if (!file.exists()) {
                CAUtility.copyFile(source, destination);
            }
        } catch (Exception e) {
            Log.d("AvatarNew", "CRash 1 ");
            CAUtility.printStackTrace(e);

        }
    }

    public final void stopAvatars() {
        Log.d("StopAvatars", "Isnide stopAVatars");
        // The random movement flag is cleared along with the stop calls. intervalTimer may be null
        // and is cancelled only when set.
        if (avatarFragment != null) {
            avatarFragment.isRandomMovementOn = false;
            avatarFragment.stopRandomMovement();
            avatarFragment.stopBlinking();
            if (avatarFragment.intervalTimer != null)
                avatarFragment.intervalTimer.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PlacingBid", "onActivity resumt " + requestCode + " ; " + resultCode);
        // Passes this result on to the caller and closes the profile.
        if (requestCode == 512 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else if (requestCode == 777 && resultCode == RESULT_OK) {
            // Credits are read off the main thread. The status is saved on the UI thread, and only
            // when getZoomLevel is at least getRating.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    float[] totalCredits = CAUtility.getUserCredits(UserPublicProfile.this);
                    coursesPriceOffset = totalCredits[0];
                    Log.d("PlacingBid", "totalCredits is " + coursesPriceOffset + " ; " + creditCost);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (coursesPriceOffset >= creditCost) {
                                placeBid("" + creditCost, currentUserId);
                            }
                        }
                    });

                }
            }).start();
        } else if (requestCode == 2 && resultCode == RESULT_OK ) {
            // The cover image picker opens again only when no unsynced profile changes are
            // waiting. callOnClick needs API 15 or above.
            if (Preferences.get(this, "USER_PROFILE_UNSYNCED_DATA", "{}").equalsIgnoreCase("{}")) {
                if (Build.VERSION.SDK_INT >= 15)
                    coverImage.callOnClick();
                else
                    coverImage.performClick();
            }
        } else if (requestCode == 768 && resultCode == RESULT_OK) {
            if (data != null) {
                String id = data.getStringExtra("id");
                String title = data.getStringExtra("title");
                String category = data.getStringExtra("category");
                String difficulty = data.getStringExtra("difficulty");
                String image = data.getStringExtra("image");

                HashMap<String, String> entry = new HashMap<>();
                entry.put("id", id);
                entry.put("title", title);
                entry.put("category", category);
                entry.put("difficulty", difficulty);
                entry.put("image", image);

                if (articleList == null) {
                    articleList = new ArrayList<>();
                }

                // New entries always go first, so the newest item is shown at the top. A missing
                // extra is stored as a null value.
                if (articleList.size() == 0) {
                    articleList.add(entry);
                } else {
                    articleList.add(0, entry);
                }

                showArticles();
            }
        } else if (requestCode == 769 && resultCode == RESULT_OK) {
            if (data != null) {
                String id = data.getStringExtra("id");
                String title = data.getStringExtra("title");
                String category = data.getStringExtra("category");
                String difficulty = data.getStringExtra("difficulty");
                String image = data.getStringExtra("image");
                String path = data.getStringExtra("path");

                HashMap<String, String> entry = new HashMap<>();
                entry.put("id", id);
                entry.put("title", title);
                entry.put("category", category);
                entry.put("difficulty", difficulty);
                entry.put("image", image);
                entry.put("path", path);

                if (videoList == null) {
                    videoList = new ArrayList<>();
                }

                if (videoList.size() == 0) {
                    videoList.add(entry);
                } else {
                    videoList.add(0, entry);
                }

                showVideos();
            }
        } else if (requestCode == 770 && resultCode == RESULT_OK) {

        } else if (requestCode == 3456 && resultCode == RESULT_OK) {
            // The current avatar animations are stopped before the avatar is fetched again, so the
            // old ones do not keep running.
            stopAvatars();
            avatarChanged = false;
            fetchAvatarInfo();
        } else if (requestCode == 5890 && resultCode == RESULT_OK) {
            requestPhoneVerification();
        } else if (requestCode == 190 && resultCode == RESULT_OK) {
            // If the extra is missing, the default profile drawable is used. Its resource entry
            // name then becomes the avatar name.
            int profileImage = data.getIntExtra("avatar_image", R.drawable.avataar_profile);
            String avatarImageName = getResources().getResourceEntryName(profileImage);
            Preferences.put(getApplicationContext(), "FROM_AVATARS", avatarImageName);
            try {
                String basePath = getFilesDir() + CAFragmentComicAvatar.basePath;
                String selectedAvatarPath = basePath + "avatar_master_folder/" + avatarImageName + ".json";
                String currentAvatarAnimatePath = basePath + "avatar_master_folder/avatar_current_animate.json";
                String currentAvatarPath = basePath + "avatar_master_folder/avatar_current.json";
                File source = new File(selectedAvatarPath);
                File destination = new File(currentAvatarPath);
                Log.d("AVatarRefressh", "currAvatarJSONPath " + currentAvatarPath + " ; " + selectedAvatarPath);
                // Overwrites the current avatar with the chosen one, then clears the custom avatar
                // details so the custom avatar no longer applies.
                CAUtility.copyFile(source, destination);
                Preferences.put(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS", "");

                String animateJSONAvatar = "";
                // The animation file follows the name prefix. Any other prefix leaves the name
                // empty, the path then points at the folder itself, and the copy failure is
                // ignored.
                if (avatarImageName.startsWith("avatar_f"))
                    animateJSONAvatar = "avatar_f_animate.json";
                else if (avatarImageName.startsWith("avatar_m"))
                    animateJSONAvatar = "avatar_m_animate.json";

                String animateJSONAvatarPath = basePath + "avatar_master_folder/" + animateJSONAvatar;
                source = new File(animateJSONAvatarPath);
                destination = new File(currentAvatarAnimatePath);
                CAUtility.copyFile(source, destination);

            } catch (Exception e) {
            }
            // Marks the chosen avatar as the only profile image source. The server is told about
            // it, and the activity is recreated to show it.
            Preferences.put(getApplicationContext(), "PROFILE_IMAGE", avatarImageName);
            Preferences.put(getApplicationContext(), "FROM_FACEBOOK", false);
            Preferences.put(getApplicationContext(), "FROM_PHOTOS", false);
            Preferences.put(getApplicationContext(), "FROM_CUSTOM_AVATAR", false);
            Preferences.put(getApplicationContext(), "FROM_GOOGLEPLUS", false);
            CAUtility.sendImageNameToServer();
            UserPublicProfile.this.recreate();
        }
    }

    @Override
    public void onAttachedToWindow() {
        // The screen name is sent each time the window is attached, before the superclass runs.
        CAAnalyticsUtility.sendScreenName(UserPublicProfile.this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one layer, in this order: avatar editor, then a pager page other
        // than the first, then a collapsed app bar, then search, then header, then full view. The
        // screen closes only when none of these applies.
        if (avatarEditLayout.getVisibility() == View.VISIBLE) {
            avatarEditLayout.setVisibility(View.GONE);
        } else if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0, true);
            ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(true, true);
            active = true;
        } else if (!active) {
            ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(true, true);
            active = true;
        } else if (searchBox.getVisibility() == View.VISIBLE) {
            // Search is closed by clicking the avatar badge.
            avatarBadge.callOnClick();
        } else if (headerLayout.getVisibility() == View.VISIBLE) {
            headerLayout.setVisibility(View.GONE);
        } else if (backImage.getVisibility() == View.VISIBLE || fullViewLayout.getVisibility() == View.VISIBLE) {
            fullViewLayout.setVisibility(View.GONE);
            // The zoomed avatar goes back when the full view is closed.
            zoomAvatarOut();
        } else {
            try {
                // When the avatar is hidden, the avatar view is hidden before closing and the
                // default exit animation is used. Otherwise the slide back animation is applied.
                if (avatarHidden)
                    profileAvatar.setVisibility(View.GONE);
                super.onBackPressed();
                if (!avatarHidden)
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
    }

    public TextView followersCountView;

    public TextView connectionsCountView;

    public LinearLayout contentLayout;

    public TextView courseCountView;

    public LinearLayout detailsLayout;

    public TextView dubbingCountView;

    public ImageView avatarEdit;

    public LinearLayout photosLayout;

    public ArrayList<CAFragment> fragments;

    public LinearLayout blockedBanner;

    public RelativeLayout bottomBarBuyLayout;

    public RelativeLayout headerLayout2;

    public SlidingTabLayout tabLayout;

    public TextView updateCity;

    public RelativeLayout contentLayout2;

    public LinearLayout acceptLayout;

    public RelativeLayout avatarEditPanel;

    public ArrayList<String> tabTitles;

    public RelativeLayout profileLayout;

    public TextView bidPlacedPriceText;

    public Button actionButton2;

    public TextView bookDemoButton;

    public TextView ratingView;

    public RelativeLayout bottomBar;

    public RelativeLayout bidLayout2;

    public TextView bidButtonLayout;

    public TextView countryView;

    public TextView cityRankHeadingText;

    public TextView ageView;

    public TextView specialityText;

    public TextView followingTV;

    public TextView heScoreInfoText;

    public CACircularImageView followerAvatar;

    public TextView followingTVTeacher;

    public TextView interestView;

    public TextView teacherTypeText;

    public LinearLayout friendsLayout2;

    public LinearLayout avatarPlaceholderLayout;

    public boolean botMode;

    public LinearLayout emptyStateLayout;

    public RelativeLayout bottomPanel;

    public NonScrollListView my_conversation_list;

    public TextView designationText;

    public TextView infoButtonText;

    public TextView answersTab;

    public ProfileLoadTask followersTask;

    public TextView certifiedScoreText;

    public LinearLayout detailsLayout2;

    public TextView descriptionView;

    public ConnectionCountTask cancelTask;

    public String pendingText;

    public TextView cityRankText;

    public LinearLayout teacherSlotLayout;

    public TextView followersText;

    public boolean isUpdating;

    public TextView bioText2;

    public TextView initialText;

    public TextView bioText3;

    public TextView resultView;

    public Bitmap userBitmapZoom1;

    public Bitmap userBitmapZoom2;

    public TextView bioText4;

    public LinearLayout emptyProfileLayout;

    public String bannerImageUrl;

    public LinearLayout bidContainer;

    /**
     * After onCreate this holds the display density, not a pivot. For example, 3.0 on a 480 dpi
     * screen.
     *
     * Multiplier for the sort-options shadow height. It stays 0.0 unless set elsewhere.
     */
    public float animationPivot = 0.0F;

    /**
     * After onCreate this holds the screen width in dp, not an aspect ratio.
     */
    public float avatarAspectRatio = 0.0F;

    /**
     * After onCreate this holds the screen height in dp.
     */
    public float avatarHeightRatio = 0.0F;

    public boolean isSeniorProfile = false;

    /**
     * Kept as "userPublicProfile" unless the intent carries a "calledFrom" extra.
     */
    public String calledFrom = "userPublicProfile";

    /**
     * Filled from the "selectedPage" extra, which reads as 0 when absent.
     */
    public int avatarPageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_public_profile);
        // Replaces the shared static session, so any other live instance now sees this one.
        locationListener = new LocationUpdateListener();
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);

        // Raw pixel size of the default display, converted to dp below.
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // tabTitles and fragments are parallel lists: title i labels fragment i. Add, remove or
        // reorder both together. selectTab(0) later opens the first pair, PROFILE.
        tabTitles = new ArrayList<>();

        tabTitles.add("PROFILE");
        tabTitles.add("COURSES");
        tabTitles.add("Live CLASSES");

        fragments = new ArrayList<>();

        fragments.add(new TeacherProfileFragment());
        fragments.add(new TeacherPremiumCourseFragment());
        fragments.add(new TeacherLiveClassesFragment());

        // Same time-zone country lookup as the country field, stored again under this name.
        activeTouchTag = CAUtility.getCountry(TimeZone.getDefault());
        // Pixels divided by density gives dp. For example, a 1080 x 2340 px screen at density 3.0
        // is 360 x 780 dp.
        float density = this.getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;
        this.animationPivot = density;
        this.avatarAspectRatio = dpWidth;
        this.avatarHeightRatio = dpHeight;
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        bookDemoButton = (TextView) findViewById(R.id.bookTeacherSession);
        badgeImage2 = (ImageView) findViewById(R.id.onlineStatus);

        followersCountText = (TextView) findViewById(R.id.followersCountTV);
        followingCountText = (TextView) findViewById(R.id.followingCountTV);
        bioView = (TextView) findViewById(R.id.likesCountTV);

        coverImage = (ImageView) findViewById(R.id.refreshIcon);

        profileAvatar = (CACircularImageView) findViewById(R.id.userImage);
        followerAvatar = (CACircularImageView) findViewById(R.id.userImageTeacher);
        backImage = (ImageView) findViewById(R.id.expanded_image);
        backIcon = (ImageView) findViewById(R.id.fullUserImage);
        nameText3 = (TextView) findViewById(R.id.fullUserName);
        fullViewLayout = (RelativeLayout) findViewById(R.id.fullViewLayout);
        answersLayout = (RelativeLayout) findViewById(R.id.zoomBackIcon);
        userNameText = (TextView) findViewById(R.id.userName);
        ageView2 = (TextView) findViewById(R.id.userNameTeacher);

        designationText = (TextView) findViewById(R.id.designation);
        answersTab = (TextView) findViewById(R.id.companyName);
        certifiedScoreText = (TextView) findViewById(R.id.certifiedtestScore);
        descriptionView = (TextView) findViewById(R.id.globalRank);
        cityRankText = (TextView) findViewById(R.id.cityRank);
        followersText = (TextView) findViewById(R.id.teacherCertifiedtestScore);
        bioText2 = (TextView) findViewById(R.id.teacherGlobalRank);
        bioText3 = (TextView) findViewById(R.id.teacherCityRank);
        locationText = (TextView) findViewById(R.id.userLocation);
        bioText4 = (TextView) findViewById(R.id.userLocationTeacher);
        backText = (TextView) findViewById(R.id.profileLink);
        articlesHeaderLayout = (LinearLayout) findViewById(R.id.touchScreen);
        avatarImage2 = (ImageView) findViewById(R.id.copyLink);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        addFriendIcon = (ImageView) findViewById(R.id.searchIcon);
        badgeImage = (ImageView) findViewById(R.id.settingIconTeacher);
        flagImage = (ImageView) findViewById(R.id.searchIconTeacher);
        availableIcon = (ImageView) findViewById(R.id.settingIcon);
        headerLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        nameText2 = (TextView) findViewById(R.id.removeFriend);
        bioText = (TextView) findViewById(R.id.blockProfile);

        updateCity = (TextView) findViewById(R.id.updateCity);
        editProfileText = (TextView) findViewById(R.id.editProfileTV);
        avatarEditPanel = (RelativeLayout) findViewById(R.id.contentView);

        followersList = (RecyclerView) findViewById(R.id.followers_recycler_view);
        profileLayout = (RelativeLayout) findViewById(R.id.topHeader);


        searchBox = (EditText) findViewById(R.id.searchBox);
        avatarBadge = (ImageView) findViewById(R.id.closeSearchBar);

        progressLayout = (LinearLayout) findViewById(R.id.searchBar);

        actionButton2 = (Button) findViewById(R.id.searchBarCircle);
        actionLayout = (RelativeLayout) findViewById(R.id.searchContent_layout);
        cityRankHeadingText = (TextView) findViewById(R.id.cityRankHeading);
        addFriend = (TextView) findViewById(R.id.addFriend);
        addFriendTeacher = (TextView) findViewById(R.id.addFriendTeacher);
        dividerView = findViewById(R.id.dividerView);
        verifiedView = (TextView) findViewById(R.id.verifiedView);
        studyView = (TextView) findViewById(R.id.studyView);
        profileContentLayout = (RelativeLayout) findViewById(R.id.profileContentLayout);
        specialityText = (TextView) findViewById(R.id.specialityTeacher);
        experienceText = (TextView) findViewById(R.id.experienceTeacher);
        teacherTypeText = (TextView) findViewById(R.id.teacherType);

        followersCountView = (TextView) findViewById(R.id.topicDetailTV);

        connectionsCountView = (TextView) findViewById(R.id.seniorIntroName);
        courseCountView = (TextView) findViewById(R.id.timingValueTV);

        dubbingCountView = (TextView) findViewById(R.id.formatDetailTV);
        bidDetailText = (TextView) findViewById(R.id.bidDetailTV);
        bidSeniorSessionLayout = (LinearLayout) findViewById(R.id.bidSeniorStudentSession);
        avatarTitleView = (TextView) findViewById(R.id.bidSeniorStudentSessionPrice);
        bookSeniorSessionLayout = (LinearLayout) findViewById(R.id.bookSeniorStudentSession);
        filterText = (TextView) findViewById(R.id.moreFormat);
        bidCreditsText = (TextView) findViewById(R.id.bookSeniorStudentSessionPrice);
        countdownText = (TextView) findViewById(R.id.timeLeftTV);
        bottomBarBuyLayout = (RelativeLayout) findViewById(R.id.bottomBarBuyLayout);


        decreaseBidPriceText = (TextView) findViewById(R.id.decreaseBidPrice);
        bidButtonLayout = (TextView) findViewById(R.id.increaseBidPrice);
        bidAmountText = (TextView) findViewById(R.id.mycurrentBidTv);
        actionButton = (Button) findViewById(R.id.buy);
        contentLayout2 = (RelativeLayout) findViewById(R.id.scrimLayout);
        acceptLayout = (LinearLayout) findViewById(R.id.bidPlacedLayout);
        bidStatusText = (TextView) findViewById(R.id.increaseBidTV);
        bidPlacedPriceText = (TextView) findViewById(R.id.bidplacedPriceTV);
        bidLayout = (LinearLayout) findViewById(R.id.bidLinearLayout);
        ratingView = (TextView) findViewById(R.id.scrimSessionTV);
        pathCountText = (TextView) findViewById(R.id.startSession);

        bottomFrame = (LinearLayout) findViewById(R.id.userDetailContainer);
        bottomPanel = (RelativeLayout) findViewById(R.id.imageContainer);

        avatarFrame = (FrameLayout) findViewById(R.id.avatarProfileOuterContainer);
        avatarContainer = (FrameLayout) findViewById(R.id.avatarProfileContainer);
        avatarInnerContainer = (FrameLayout) findViewById(R.id.avatarProfileInnerContainer);
        chatBotLayout = (RelativeLayout) findViewById(R.id.conversationIcon);
        avatarContainerLayout = (RelativeLayout) findViewById(R.id.suggestionMsg);
        avatarFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        boxLayout = (LinearLayout) findViewById(R.id.circleLayout);
        avatarEditLayout = (RelativeLayout) findViewById(R.id.avatarEditLayout);

        // Hides the left layout and shows the right one. No bid value changes here.
        bidStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bidPlacedLayout.setVisibility(View.GONE);
                placeBidLayout.setVisibility(View.VISIBLE);
            }
        });

        // A current user id of "-1" is treated as no selected user, and the tap does nothing.
        // Booking passes the value from getConnectionStatus.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PlacingBid", " buy " + currentUserId);
                if (!currentUserId.equals("-1")) {
                    placeBid(guaranteePrice, currentUserId);
                }

            }
        });

        bookSeniorSessionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PlacingBid", " bookSeniorStudentSession " + currentUserId);
                if (!currentUserId.equals("-1")) {
                    placeBid(guaranteePrice, currentUserId);
                }
            }
        });

        // Unlike booking, bidding passes the value from getPageLimit, which the +/- buttons below
        // step by 5.
        bidSeniorSessionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PlacingBid", " bidSeniorStudentSession " + currentUserId);
                if (!currentUserId.equals("-1")) {
                    placeBid(UserPublicProfile.this.bidValue, currentUserId);
                }
            }
        });

        // Raises the bid by 5 without passing the upper bound from getConnectionStatus. Example:
        // bid 20 and bound 30 gives 25. Bid 28 would give 33, so the tap is ignored and the bid
        // stays 28; it is not clamped to 30. An empty current bid also ignores the tap.
        bidButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(UserPublicProfile.this.bidValue)) {
                    return;
                }
                int incrementValue = 5;
                // Both values must be decimal integer strings. Integer.valueOf throws
                // NumberFormatException on anything else.
                int targetValue = Integer.valueOf(UserPublicProfile.this.bidValue) + incrementValue;
                int currentBidValue = Integer.valueOf(guaranteePrice);
                if (targetValue > currentBidValue) {
                    return;
                }
                UserPublicProfile.this.bidValue = targetValue + "";
                // The singular "credit" is used for any value of 1 or less, so 0 also reads
                // "credit".
                String typeDesc = targetValue > 1 ? " credits" : " credit";
                String bidPlacedBitText = UserPublicProfile.this.bidValue + typeDesc;

                // The bio view shows the amount and unit on two lines; the followers view shows
                // them on one line.
                bubbleBidText.setText(UserPublicProfile.this.bidValue + (targetValue > 1 ? "\ncredits" : "\ncredit"));
                bidCreditsText.setText(bidPlacedBitText);
            }
        });

        // Lowers the bid by 5 without going under the floor in statusCode. Example: bid 25
        // and floor 10 gives 20. Bid 12 would give 7, so the tap is ignored and the bid stays 12.
        // An empty current bid also ignores the tap.
        decreaseBidPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(UserPublicProfile.this.bidValue)) {
                    return;
                }
                int decrementValue = 5;
                int targetValue = Integer.valueOf(UserPublicProfile.this.bidValue) - decrementValue;
                // The floor string must also parse as an integer, or Integer.valueOf throws.
                int currentBidValue = Integer.valueOf(statusCode);
                if (targetValue < currentBidValue) {
                    return;
                }
                UserPublicProfile.this.bidValue = targetValue + "";
                String typeDesc = targetValue > 1 ? " credits" : " credit";
                String bidPlacedBitText = UserPublicProfile.this.bidValue + typeDesc;

                bubbleBidText.setText(UserPublicProfile.this.bidValue + (targetValue > 1 ? "\ncredits" : "\ncredit"));
                bidCreditsText.setText(bidPlacedBitText);
            }
        });


        bookSessionText = (TextView) findViewById(R.id.bookSession);
        // Ids reached through other R classes are looked up in this same layout, like the app's
        // own ids.
        divider = (View) findViewById(com.helloenglish.ielts.R.id.margin);
        genderView = (TextView) findViewById(R.id.title);
        infoButtonText = (TextView) findViewById(R.id.titleTeacher);
        blockLayout = (RelativeLayout) findViewById(R.id.blockLayout);
        retryButton = (Button) findViewById(R.id.unblockButton);
        initialText = (TextView) findViewById(R.id.profileFirstLetterTextView);
        resultView = (TextView) findViewById(R.id.profileFirstLetterTextViewSenior);

        blockIcon = (ImageView) findViewById(R.id.manuallyRefreshIcon);
        emptyProfileLayout = (LinearLayout) findViewById(R.id.manualRefreshLayout);

        connectionsCountText = (TextView) findViewById(R.id.noOfConections);
        avatarEdit = (ImageView) findViewById(R.id.connectionIcon);
        bulletIcon = (ImageView) findViewById(R.id.bullet);
        certifiedScoreLayout = (LinearLayout) findViewById(R.id.certifiedScoreLayout);
        my_questions_list = (NonScrollListView) findViewById(R.id.my_questions_list);
        my_conversation_list = (NonScrollListView) findViewById(R.id.my_conversation_list);

        my_dubbing_list = (NonScrollListView) findViewById(R.id.my_dubbing_list);


        headerLayout2 = (RelativeLayout) findViewById(R.id.sortByOptionsOuter);

        headerLayout3 = (RelativeLayout) findViewById(R.id.sortByOptionsInner);

        followButton = (LinearLayout) findViewById(R.id.sortByMostRecent);
        optionsLayout = (LinearLayout) findViewById(R.id.sortByMostLiked);
        answeredSortLayout = (LinearLayout) findViewById(R.id.sortByUnanswered);

        // Any exception in this handler, including a null data or videoUrl, is swallowed, and the
        // tap then does nothing. The stack trace is printed only in debug mode.
        findViewById(R.id.playVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent cardVideoIntent = new Intent(UserPublicProfile.this, CAVideoPlayerActivity.class);
                    String videoUrl = data.videoUrl;
                    // Any URL starting with "http", https included, plays in the native player.
                    // Every other value is passed on as a YouTube video.
                    if (videoUrl.startsWith("http")) {
                        cardVideoIntent.putExtra("type", "native");
                    } else {
                        cardVideoIntent.putExtra("type", "youtube");

                    }
                    cardVideoIntent.putExtra("autoPlay", true);
                    cardVideoIntent.putExtra("audioPlay", true);
                    // Placeholder order: the profile's own banner, then the "bannerImage" extra,
                    // then the teacher item's image.
                    cardVideoIntent.putExtra("placeHolder", CAUtility.isValidString(data.bannerImage) ? data.bannerImage : (CAUtility.isValidString(bannerImageUrl) ? bannerImageUrl : teacherItem.image));
                    cardVideoIntent.putExtra("videoPath", videoUrl);


                    // Scene transitions need Lollipop or later. The transition name set on the
                    // banner must equal the one passed to makeSceneTransitionAnimation, or the
                    // shared-element animation does not link.
                    if (CAUtility.isLollipop()) {
                        findViewById(R.id.teacherBanner).setTransitionName("videoImage");

                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(UserPublicProfile.this,
                                findViewById(R.id.teacherBanner),
                                "videoImage");
                        startActivity(cardVideoIntent, options.toBundle());
                    } else {

                        startActivity(cardVideoIntent);
                    }


                } catch (Exception ex) {
                    if (CAUtility.isDebugModeOn) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // An empty listener makes the view clickable, so it consumes taps instead of passing them
        // to views underneath.
        findViewById(R.id.progressBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Shows a bundled default avatar in both full-size image views until a real picture is
        // loaded. Failures here are ignored.
        try {
            backImage.setImageResource(R.drawable.avatar_fyfn);
            backIcon.setImageResource(R.drawable.avatar_fyfn);

        } catch (Exception e) {
        }
        followingTV = (TextView) findViewById(R.id.followingTV);
        followingTVTeacher = (TextView) findViewById(R.id.followingTVTeacher);

        lowResUserImage = (CACircularImageView) findViewById(R.id.userImageLowRes);
        infoRow = (LinearLayout) findViewById(R.id.rankLayout);
        avatarPlaceholderLayout = (LinearLayout) findViewById(R.id.teacherRankLayout);
        emptyStateLayout = (LinearLayout) findViewById(R.id.teacherArticleLayout);

        articleListView = (NonScrollListView) findViewById(R.id.my_article_list);
        bidContainer = (LinearLayout) findViewById(R.id.teacherVideoLayout);
        photosLayout = (LinearLayout) findViewById(R.id.teacherCourseLayout);
        dubbingTagText = (TextView) findViewById(R.id.dubbingTag);
        articleTagText = (TextView) findViewById(R.id.articleTag);
        nameText = (TextView) findViewById(R.id.videoTag);
        courseTagText = (TextView) findViewById(R.id.courseTag);
        conversationTagText = (TextView) findViewById(R.id.conversationTag);
        // On one's own profile the article and video headings open the editors; their results
        // (768, 769) join the lists in onActivityResult.
        View.OnClickListener addOwnItem = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUserProfile()) {
                    boolean article = view == articleTagText;
                    startActivityForResult(new Intent(UserPublicProfile.this, article ? AddNewArticle.class : AddNewVideo.class), article ? 768 : 769);
                }
            }
        };
        articleTagText.setOnClickListener(addOwnItem);
        nameText.setOnClickListener(addOwnItem);

        courseListView = (NonScrollListView) findViewById(R.id.my_video_list);
        courseListView2 = (NonScrollListView) findViewById(R.id.my_course_list);
        codeLayout = (LinearLayout) findViewById(R.id.teacherLayout);
        teacherSlotLayout = (LinearLayout) findViewById(R.id.teacherSlotLayout);
        detailsLayout2 = (LinearLayout) findViewById(R.id.friendsLayout);
        followersLayout = (RelativeLayout) findViewById(R.id.teacherIcon);
        blockedBanner = (LinearLayout) findViewById(R.id.socialLayout);

        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab_layout);
        tabLayout.textColor = R.color.ca_blue;
        mViewPager = (ViewPager) findViewById(R.id.pager);

        bottomBar = (RelativeLayout) findViewById(R.id.seniorProfileContainer);
        bannerLayout = (RelativeLayout) findViewById(R.id.seniorSessionContainer);
        bidLayout2 = (RelativeLayout) findViewById(R.id.RankScreen);
        avatarImage = (CACircularImageView) findViewById(R.id.userImageSenior);
        countryView = (TextView) findViewById(R.id.userNameSenior);
        ageView = (TextView) findViewById(R.id.userSeniorInfo);
        interestView = (TextView) findViewById(R.id.sessionInfoSenior);
        heScoreInfoText = (TextView) findViewById(R.id.userHEScoreInfo);
        cityContainer = (LinearLayout) findViewById(R.id.userLocationSeniorLayout);
        friendsLayout2 = (LinearLayout) findViewById(R.id.userHEScoreLayout);
        cityText = (TextView) findViewById(R.id.userLocationSenior);
        followersHeadingText = (TextView) findViewById(R.id.followersLayoutHeading);
        // Platform short animation duration in milliseconds, kept for later animations.
        animationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);


        // Taps do nothing until userBitmapZoom1 has been set. Lollipop and later open
        // ImageZoomActivity with a "userImage" shared-element transition; older versions use
        // openProfileImage.
        profileAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userBitmapZoom1 == null)
                    return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(UserPublicProfile.this, ImageZoomActivity.class);
                    intent.putExtra("name", userNameText.getText().toString());
                    intent.putExtra("path", avatarName);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(UserPublicProfile.this, profileImage, "userImage");
                    startActivity(intent, options.toBundle());
                } else {
                    zoomAvatarIn(profileImage);
                }
            }
        });

        // Teacher avatar variant of the handler above. It is also gated on userBitmapZoom1 and
        // uses the headline text as the name.
        followerAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userBitmapZoom1 == null)
                    return;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(UserPublicProfile.this, ImageZoomActivity.class);
                    intent.putExtra("name", ageView2.getText().toString());
                    intent.putExtra("path", avatarName);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(UserPublicProfile.this, followerAvatar, "userImage");
                    startActivity(intent, options.toBundle());
                } else {
                    zoomAvatarIn(followerAvatar);
                }
            }
        });

        // Shows userBitmapZoom2 in the back image when it is loaded. Otherwise the tap runs
        // callRefreshFooter.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userBitmapZoom2 != null) {
                    backImage.setImageBitmap(userBitmapZoom2);
                    fullViewLayout.setVisibility(View.VISIBLE);
                } else {
                    zoomAvatarOut();
                }

            }
        });

        // Looks up the same view as genderView and gives it a larger 20sp title on tablets.
        if (CAUtility.isTablet(this)) {
            ((TextView) findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        // Empty listener so taps on the full-view overlay are consumed and do not reach the
        // profile behind it.
        fullViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Each sort option closes the options panel and reloads from page "0". The list section
        // comes from the panel's tag, which is set to "answeredByMe" later in onCreate, before any
        // tap can be delivered.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headerLayout2.setVisibility(View.GONE);
                // The sort keys "Recent", "MostLiked" and "unanswered" are passed exactly as
                // written, casing included.
                loadQuestionList("0", headerLayout2.getTag().toString(), "Recent");
            }
        });

        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headerLayout2.setVisibility(View.GONE);
                loadQuestionList("0", headerLayout2.getTag().toString(), "MostLiked");
            }
        });

        answeredSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headerLayout2.setVisibility(View.GONE);
                loadQuestionList("0", headerLayout2.getTag().toString(), "unanswered");
            }
        });
        // Tapping the outer area outside the options closes the panel.
        headerLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headerLayout2.setVisibility(View.GONE);
            }
        });

        // Empty listener so taps inside the options box are consumed and do not reach the outer
        // layout, which would close the panel.
        headerLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        articlesSection = (RelativeLayout) findViewById(R.id.editProfile);
        contentLayout = (LinearLayout) findViewById(R.id.experienceLayout);
        detailsLayout = (LinearLayout) findViewById(R.id.educationLayout);

        // Designation and company stay hidden unless code elsewhere shows them.
        designationText.setVisibility(View.GONE);
        answersTab.setVisibility(View.GONE);

        // Thin sans-serif for the stats, with the bold weight used only for the user name.
        Typeface rightFont = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        Typeface rightFontBold = Typeface.create("sans-serif-thin", Typeface.BOLD);
        userNameText.setTypeface(rightFontBold);
        certifiedScoreText.setTypeface(rightFont);
        descriptionView.setTypeface(rightFont);
        cityRankText.setTypeface(rightFont);
        bioText2.setTypeface(rightFont);
        followersText.setTypeface(rightFont);
        bioText3.setTypeface(rightFont);
        followersCountText.setTypeface(rightFont);
        followingCountText.setTypeface(rightFont);
        bioView.setTypeface(rightFont);

        // Without extras, every field keeps its declared default and the screen uses the generic
        // "my public profile" title.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bannerImageUrl = bundle.getString("bannerImage");
            if (bundle.containsKey("offering")) {
                lastInputText = bundle.getString("offering");
            }
            if (bundle.containsKey("calledFrom")) {
                calledFrom = bundle.getString("calledFrom");
            }

            avatarPageIndex = bundle.getInt("selectedPage");
            if (bundle.containsKey("item")) {

                // A teacher item shows the teacher container. Type, experience and speciality
                // appear only when they are valid strings. An "item" extra holding null instead
                // calls clearSectionBackgrounds(false).
                teacherItem = bundle.getParcelable("item");


                Log.i("ChatTesting", "teacherItem = " + teacherItem);
                if (teacherItem != null) {

                    if (CAUtility.isValidString(teacherItem.teacherType)) {
                        teacherTypeText.setText(teacherItem.teacherType);
                        teacherTypeText.setVisibility(View.VISIBLE);
                    }

                    if (CAUtility.isValidString(teacherItem.totalExp)) {
                        experienceText.setText(teacherItem.totalExp + " experience");
                        experienceText.setVisibility(View.VISIBLE);
                    }
                    if (CAUtility.isValidString(teacherItem.speciality)) {
                        specialityText.setText(teacherItem.speciality);
                        specialityText.setVisibility(View.VISIBLE);
                    }


                    findViewById(R.id.teacherProfileContianer).setVisibility(View.VISIBLE);

                    // This unbraced if covers only the Glide load. The 0.1 thumbnail first shows a
                    // copy at 10% size while the full image loads.
                    if (CAUtility.isValidString(this.teacherItem.image))

                        Glide.with(this)
                                .load(this.teacherItem.image)
                                .thumbnail(0.1f)
                                .apply(RequestOptions.circleCropTransform())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // Hides the subject view once the avatar is ready. The
                                        // null check covers layouts without that view.
                                        if (initialText != null)
                                            initialText.setVisibility(View.GONE);
                                        // Returning false lets Glide still put the drawable into
                                        // followerAvatar.
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(followerAvatar);
                } else {
                    clearSectionBackgrounds(false);
                }
            }
            if (bundle.containsKey("emailId")) {
                cachedTitle = bundle.getString("emailId");
            }
            if (bundle.containsKey("sessionId")) {
                sessionId = bundle.getString("sessionId");
            }
            if (bundle.containsKey("isCalledFromSearch")) {
                isCalledFromSearch = bundle.getBoolean("isCalledFromSearch");
            }
            if (bundle.containsKey("isSeniorProfile")) {
                isSeniorProfile = bundle.getBoolean("isSeniorProfile");
            }
            // Reads false when absent. Later it gates the enter animation.
            avatarHidden = bundle.getBoolean("calledFromPractice");
            if (bundle.containsKey("helloCode")) {
                // The pro and gold flags are read only when a hello code is present.
                helloCodeToSearch = bundle.getString("helloCode");
                isPro = bundle.getBoolean("proUser");
                isGold = bundle.getBoolean("isGold");

                if (bundle.getBoolean("calledFromPractice")) {

                    String image = bundle.getString("image");
                    // Without an "image" extra, the picture path is built from the hello code. For
                    // example, code "ABC" gives RESOURCES_BASE_PATH +
                    // "English-App/UserData/profile_image/ABC.jpeg".
                    filterText2 = CAUtility.isValidString(image) ? image : (Defaults.RESOURCES_BASE_PATH + "English-App/UserData/profile_image" + "/" + helloCodeToSearch + ".jpeg");
                    if (!CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                        if (CAUtility.isValidString(filterText2)) {
                            // Names starting with "avatar_" are bundled drawables, and older names
                            // are first mapped to current ones. getIdentifier returns 0 for an
                            // unknown name, so nothing loads then.
                            if (filterText2.startsWith("avatar_")) {
                                filterText2 = CAUtility.getNewNameForOldAVatars(filterText2);
                                //The image is stored in the path as drawable resource
                                int userImageResource = getResources().getIdentifier(filterText2, "drawable", getPackageName());
                                if (userImageResource > 0) {
                                    // Glide refuses to start a load for a destroyed activity. This
                                    // return also leaves the rest of onCreate unrun.
                                    if (CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                                        return;
                                    }
                                    Glide.with(UserPublicProfile.this)
                                            .load(userImageResource)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(lowResUserImage);

                                    loadBlurredBackground(userImageResource);

                                    showAvatarPage();
                                }
                            } else {
                                // Remote pictures skip both disk and memory caches, so a changed
                                // picture at the same URL is fetched again on every open.
                                Glide.with(UserPublicProfile.this)
                                        .load(filterText2)
                                        .thumbnail(0.1f)
                                        .apply(RequestOptions.noTransformation())
                                        .apply(RequestOptions.noAnimation())
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                        .apply(RequestOptions.skipMemoryCacheOf(true))
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(lowResUserImage);

                                loadBlurredBackgroundUrl(filterText2);

                                setEditMode(false);
                            }
                        } else {
                            // Falls back to the "avatar_fyfn" drawable when no "avatarName" extra
                            // is given.
                            int id = getResources().getIdentifier(bundle.getString("avatarName", "avatar_fyfn"), "drawable", getPackageName());
                            showAvatarPage();

                            Glide.with(this)
                                    .load(id)
                                    .apply(RequestOptions.noTransformation())
                                    .apply(RequestOptions.noAnimation())
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(lowResUserImage);

                            loadBlurredBackground(id);
                        }
                    }
                } else {

                    showAvatarPage();
                }
                avatarFlipper.setVisibility(View.VISIBLE);
            }

            // The friend name sets both the user and teacher name views. Only then is the profile
            // indexed for search.
            if (bundle.containsKey("friendName")) {
                titleText = bundle.getString("friendName");
                userNameText.setText(titleText);
                ageView2.setText(titleText);
                indexProfileForSearch();
            }
            if (bundle.containsKey("isRequestSent")) {
                hasCourse = bundle.getBoolean("isRequestSent");
            }

            // The incoming shared-element name goes on the teacher avatar when a teacher item
            // exists, otherwise on the low-res user image. That is the view the launching screen
            // animates from.
            if (bundle.getBoolean("calledFromPractice")) {
                if (bundle.containsKey("transitionName")) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        if (teacherItem != null) {
                            followerAvatar.setTransitionName(bundle.getString("transitionName"));
                        } else {
                            lowResUserImage.setTransitionName(bundle.getString("transitionName"));
                        }
                    }
                }
            }

        }

        // Follow state is looked up in the local FriendsFollowers table only when not already
        // true, for the current source language.
        if (!isAlreadyFollowing && helloCodeToSearch != null) {
            isAlreadyFollowing = FriendsFollowers.isAlreadyFollowing(helloCodeToSearch, Defaults.getInstance(getApplicationContext()).fromLanguage);
        }
        // A profile the user already follows is shown as a friend's: no follow button.
        isFriend = isAlreadyFollowing;

        // botMode holds whether this user already follows the viewer, from the same local table.
        if (!botMode && helloCodeToSearch != null) {
            botMode = FriendsFollowers.isAlreadyFollower(helloCodeToSearch, Defaults.getInstance(getApplicationContext()).fromLanguage);
        }

        // Three title variants: senior profiles use the book-slot title, named users the
        // user-profile title, and unnamed users the generic title with an empty teacher title. The
        // buy bar is hidden in all three.
        if (isSeniorProfile) {
            this.bottomBarBuyLayout.setVisibility(View.GONE);
            genderView.setText(String.format(getString(R.string.user_profile_book_slot_title), CAUtility.toCamelCase(titleText)));
            infoButtonText.setText(String.format(getString(R.string.user_profile_book_slot_title), CAUtility.toCamelCase(titleText)));
            articleTagText.setText(String.format(getString(R.string.profile_my_article), CAUtility.toCamelCase(titleText)));
            nameText.setText(String.format(getString(R.string.profile_my_video), CAUtility.toCamelCase(titleText)));
            conversationTagText.setText(String.format(getString(R.string.profile_my_conversation), CAUtility.toCamelCase(titleText)));
            dubbingTagText.setText(String.format(getString(R.string.profile_my_dubbing), CAUtility.toCamelCase(titleText)));
            courseTagText.setText(String.format(getString(R.string.profile_my_course), CAUtility.toCamelCase(titleText)));

        } else if (!TextUtils.isEmpty(titleText)) {
            this.bottomBarBuyLayout.setVisibility(View.GONE);
            genderView.setText(String.format(getString(R.string.user_profile_title), CAUtility.toCamelCase(titleText)));
            infoButtonText.setText(String.format(getString(R.string.user_profile_title), CAUtility.toCamelCase(titleText)));
            articleTagText.setText(String.format(getString(R.string.profile_my_article), CAUtility.toCamelCase(titleText)));
            nameText.setText(String.format(getString(R.string.profile_my_video), CAUtility.toCamelCase(titleText)));
            conversationTagText.setText(String.format(getString(R.string.profile_my_conversation), CAUtility.toCamelCase(titleText)));
            dubbingTagText.setText(String.format(getString(R.string.profile_my_dubbing), CAUtility.toCamelCase(titleText)));
            courseTagText.setText(String.format(getString(R.string.profile_my_course), CAUtility.toCamelCase(titleText)));
        } else {
            this.bottomBarBuyLayout.setVisibility(View.GONE);
            genderView.setText(getString(R.string.activity_my_public_profile));
            infoButtonText.setText("");
        }


        Log.i("Testing2", "Hellocode = " + helloCodeToSearch);
        Log.i("Testing2", "isCalledFromSearch = " + isCalledFromSearch);
        Log.i("Testing2", "isAlreadyFollowing = " + isAlreadyFollowing);
        Log.i("Testing2", "isAlreadyRequestSent = " + hasCourse);

        selectTab(0);

        // Any earlier count task is cancelled, with interruption allowed, before it is replaced.
        if (cancelTask != null) {
            cancelTask.cancel(true);
        }

        cancelTask = new ConnectionCountTask();
        // From API 11, execute() runs tasks one at a time. The thread pool lets this count load
        // alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= 11) {
            cancelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            cancelTask.execute();
        }

        setupClickListeners();

        loadNetVotes();

        // The tag must be set before the first loadQuestionList call and before any sort option
        // reads it.
        headerLayout2.setTag("answeredByMe");
        loadQuestionList("0", "answeredByMe", "MostLiked");
        setupFollowersList();

        // Sync runs off the main thread. Conversations and dubbings load only for a profile that is
        // not a teacher's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startProfileLoad(UserPublicProfile.this);
                if (!isTeacher) {
                    loadConversations();
                    loadMyDubbings();
                }

            }
        }).start();

        // The enter animation runs only for launches from practice on Lollipop or later.
        if (avatarHidden && CAUtility.isLollipop()) {
            CAUtility.setupEnterAnimation(this);
        }
    }

    public RelativeLayout controllsLayout;

    public ImageView flag;

    public ProfileFetchTask profileFetchTask;

    public boolean startConnectionCount;

    public boolean networkLocationEnabled = false;

    public TextView infoText;

    public JSONObject voteStatusJson = new JSONObject() ;

    public  boolean bookDemoEnabled = false;

    public int chatBotCoins;

    //Avatar
    public ViewFlipper avatarFlipper;

    public float zoomStartScale;

    public CourseSyncReceiver courseSyncReceiver;

    public Rect hitRect = new Rect();

    @Override
    public void onDestroy() {
        // Stops location updates, the timer callback, every background task and the sync receiver.
        // Each field is nulled so the checks skip it if reached again.
        super.onDestroy();

        try {
            if (locationManager != null && locationListener != null)
                locationManager.removeUpdates(locationListener);
        } catch (Exception e) {

        }


        try {
            if (handler != null) {
                // Without this, timerRunnable could still fire after the activity is gone.
                handler.removeCallbacks(timerRunnable);
                handler = null;
            }
        } catch (Exception e) {
        }


        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (followersTask != null) {
            followersTask.cancel(true);
            followersTask = null;
        }
        if (activityTask != null) {
            activityTask.cancel(true);
            activityTask = null;
        }
        if (connectionCountTask != null) {
            connectionCountTask.cancel(true);
            connectionCountTask = null;
        }

        if(courseSyncReceiver!=null)
        {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(courseSyncReceiver);
            courseSyncReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Location updates stop whenever the screen leaves the foreground; failures here are
        // ignored.
        try {
            if(locationManager!=null && locationListener!=null) {
                locationManager.removeUpdates(locationListener);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Flips to the avatar page only once; avatarHidden blocks a second showNext. Swipe listeners
     * are detached here. Tap-to-edit is attached only when custom avatars are enabled and the
     * profile is the current user's own. fetchAvatarInfo runs even when the page was already
     * shown.
     */
    public final void showAvatarPage() {
        if (!avatarHidden) {
            avatarFlipper.showNext();

            boxLayout.setVisibility(View.GONE);
            avatarHidden = true;
            avatarFlipper.setOnTouchListener(null);
            avatarFrame.setOnTouchListener(null);
            profileAvatar.setOnTouchListener(null);
            if(Preferences.get(UserPublicProfile.this, "IS_CUSTOM_AVATAR_ENABLED", false)){
                if(helloCodeToSearch.equalsIgnoreCase(CAUtility.getUserHelloCode(getApplicationContext())))
                {
                    avatarFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            avatarEditLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                else
                    avatarFrame.setOnClickListener(null);
            }
        }
        fetchAvatarInfo();
    }

    /**
     * Reverse of zoomAvatarIn: animates backImage from wherever it is back to hitRect at
     * zoomStartScale. Both values must come from an earlier zoomAvatarIn.
     */
    public final void zoomAvatarOut() {

        if (animator != null) {
            animator.cancel();
        }

        articlesHeaderLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));

        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(backImage, View.X,
                        hitRect.left))
                .with(ObjectAnimator.ofFloat(backImage, View.Y,
                        hitRect.top))
                .with(ObjectAnimator.ofFloat(backImage, View.SCALE_X,
                        zoomStartScale))
                .with(ObjectAnimator.ofFloat(backImage,
                        View.SCALE_Y, zoomStartScale));
        set.setDuration(animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // End and cancel run the same restore, so an interrupted zoom-out leaves the views in the
        // same state as a finished one.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                profileImage.setAlpha(1f);
                followerAvatar.setAlpha(1f);
                fullViewLayout.setVisibility(View.GONE);
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                profileImage.setAlpha(1f);
                followerAvatar.setAlpha(1f);
                fullViewLayout.setVisibility(View.GONE);
                animator = null;
            }
        });
        set.start();
        animator = set;

    }

    @Override
    public void onStart() {
        super.onStart();

        // initialized is false on the first start, so only a returning start refreshes. A changed
        // avatar reloads the avatar instead of refreshing content.
        if(initialized)
        {
            if(avatarChanged){
                fetchAvatarInfo();
            }
            else {
                refreshContent();
            }

        }


        // Runs the count once per request; the flag is cleared after the task is queued.
        if(startConnectionCount) {
            connectionCountTask = new ConnectionCountTask();
            connectionCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            startConnectionCount = false;
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a load task that is still running is cancelled; onDestroy cancels it in any state.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        // Firebase App Indexing ends a view by its title and URL, so these must be built the same
        // way as when the view was started.
        if(CAUtility.isValidString(helloCodeToSearch)) {
            String title = "Hello English User Profile | " + CAUtility.toCamelCase(userNameText.getText().toString());

            final String pageTitle = title.trim();

            Task<Void> task = FirebaseUserActions.getInstance().end(Actions.newView(pageTitle, profileBaseUrl + helloCodeToSearch));
            // Listeners are scoped to this activity and are dropped when it stops.
            task.addOnSuccessListener(this, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    Log.d("UserPublicProfile", "App Indexing API: Successfully ended view action on " + pageTitle);
                }
            });
            task.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("UserPublicProfile", "App Indexing API: Failed to end view action on " + pageTitle + ". " + e.getMessage());
                }
            });

        }

        stopAvatars();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The loading overlay stays up while the profile is blocked.
        loadingLayout.setVisibility(isBlocked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered once; it stays registered across pause and resume and is removed only in
        // onDestroy.
        if(courseSyncReceiver==null)
        {
            courseSyncReceiver = new CourseSyncReceiver();
            IntentFilter filter = new IntentFilter("com.syleNex.courseList.sync");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(courseSyncReceiver, filter);
        }

        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            networkLocationEnabled = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Location permission request
            case 19882: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Granting the permission does not turn on a location provider, so the user is
                    // sent to the settings screen to enable one.
                    try {
                        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(settingsIntent, 0);
                    } catch (ActivityNotFoundException ex) {

                        // the in-built location settings may not be available. send the user to the general settings instead
                        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                        startActivityForResult(settingsIntent, 0);
                    }
                }
                return;
            }
            default: {
                // Request codes other than the location one are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Vote status and the answered list travel as JSON strings. If the list can't be serialised,
     * for example when it is null, the error is only printed and the question still opens without
     * it.
     */
    public void openQuestion(String questionId, String question, String timeText, String name) {
        Bundle args = new Bundle();
        args.putString("QuestionId", questionId);
        args.putString("QuestionText", question);
        args.putString("creationDate", timeText);
        args.putString("userName", name);
        args.putString("voteStatusObject", voteStatusJson.toString());
        args.putString("fromUserProfile","true");
        try {
            args.putString("listJSONObject", answeredByMeArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, ForumQuestionDetailsFragmentActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, 20);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public void setCurrentPage(int page)
    {

        mViewPager.setCurrentItem(page);

    }

    /**
     * Built once: a non-empty shareUrl returns early. The hello code wins over lastQuery. The
     * result is the title line, a newline, then the dynamic link for profileBaseUrl plus that
     * code.
     */
    public void setShareUrl()
    {
        if(CAUtility.isValidString(shareUrl))
            return;

        String title1 =  String.format(Locale.US,getString(R.string.course_share_title),"educator")+"\n";
        shareUrl = profileBaseUrl+lastQuery;
        if(!TextUtils.isEmpty(helloCodeToSearch))
            shareUrl = profileBaseUrl+helloCodeToSearch;
        shareUrl = CAUtility.getDynamicLink(shareUrl);
        shareUrl = title1+shareUrl;
    }

    /**
     * Always hides the loading overlay. On error only the message is shown and the button is left
     * alone.
     */
    @Override
    public void onCreditsUpdate(@NonNull Set<P2Credit> credits, @Nullable String errorMessage) {
        loadingLayout.setVisibility(View.GONE);
        if (errorMessage != null) {
            CAUtility.showToast(errorMessage);
        } else {
            P2Credit credit = P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses);
            // Remaining private-class credits, or a teacher without a demo price, turn demo
            // booking off. Nothing here turns it back on.
            if (credit != null && credit.left() > 0) {
                bookDemoEnabled = false;
            }
            if(teacherItem!=null && !CAUtility.isValidString(teacherItem.demoPrice)){
                bookDemoEnabled = false;
            }
            if(bookDemoEnabled) {
                bookDemoButton.setText("Book a demo");
            }


        }
    }

    /**
     * An avatar code of "na" in any letter case counts as no avatar and goes straight to the
     * avatar fragment.
     */
    public final void fetchAvatarInfo() {
        if (!TextUtils.isEmpty(avatarZipPath) && !avatarZipPath.toLowerCase().equals("na")) {
            Log.d("FLOWCHANGEJSOSN","Insed fetchAvatarInfo"+avatarZipPath);
            // The fetch runs on a plain thread, off the main thread. avatarJson is replaced there
            // twice, first with the fetched JSON, then with the updated copy.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    avatarJson = fetchUserAvatarDetails(helloCodeToSearch);
                    Log.d("FLOWCHANGEJSOSN","Step 1 "+avatarJson);
                    avatarJson = CAAvatarUtility.updateCurrentJson(UserPublicProfile.this, avatarJson, avatarGender, "", "");
                    Log.d("FLOWCHANGEJSOSN","Step 2 "+avatarJson);
                    }
            }).start();
        } else {
            Log.d("FLOWCHANGEJSOSN","Else");
            loadAvatarFragment();
        }
    }

    /**
     * Layout errors are swallowed and printed only in debug mode.
     */
    public final void refreshContent() {
        try {
            updateAvatarLayout();

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public void progressVisibility(int visibility) {
        UserPublicProfile.this.findViewById(R.id.progressBar).setVisibility(visibility);
    }

    /**
     * Does nothing while offline. A running fetch is cancelled first so only the latest result
     * applies. The arguments are passed as hello code, then avatar code.
     */
    public final void fetchProfileDetails(final String userHelloCode, final String avatarCode) {
        // Start an AsyncTask to fetch more details from the server
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            if (profileFetchTask != null) {
                profileFetchTask.cancel(true);
            }
            profileFetchTask = new ProfileFetchTask();
            profileFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userHelloCode,avatarCode);
        }
    }

    /**
     * Always returns the flipper to its first child. Edit mode restores the swipe listeners and
     * clears avatarHidden so showAvatarPage can flip again.
     */
    public final void setEditMode(boolean editMode){
        if(avatarFlipper.getDisplayedChild()==1){
            avatarFlipper.showPrevious();
        }
        if(editMode){
            boxLayout.setVisibility(View.VISIBLE);
            gestureDetector = new GestureDetector(UserPublicProfile.this, new TapGestureListener());
            avatarFlipper.setOnTouchListener(swipeTouchListener);
            avatarFrame.setOnTouchListener(swipeTouchListener);
            profileAvatar.setOnTouchListener(swipeTouchListener);

            avatarHidden = false;
            fetchAvatarInfo();
        }
        else
        {
            boxLayout.setVisibility(View.GONE);
            avatarFlipper.setOnTouchListener(null);
            avatarFrame.setOnTouchListener(null);
            profileAvatar.setOnTouchListener(null);
            if(Preferences.get(UserPublicProfile.this, "IS_CUSTOM_AVATAR_ENABLED", false)){
                if(helloCodeToSearch.equalsIgnoreCase(CAUtility.getUserHelloCode(getApplicationContext())))
                {
                    avatarFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            avatarEditLayout.setVisibility(View.VISIBLE);

                        }
                    });
                }
                else
                    avatarFrame.setOnClickListener(null);

            }
        }
    }

    /**
     * Does nothing but cancel a running animation when no zoom bitmap has been loaded.
     */
    public final void zoomAvatarIn(View thumbView) {
        // Any running zoom is cancelled first, so two animator sets never drive backImage at once.
        if (animator != null) {
            animator.cancel();
        }

        if (userBitmapZoom1 == null)
            return;

        if (userBitmapZoom1 != null)
            backImage.setImageBitmap(userBitmapZoom1);

        final Rect endBounds = new Rect();
        final Point globalOffset = new Point();

        // The start bounds are the global visible rectangle of the thumbnail,
        // and the final bounds are the global visible rectangle of the container
        // view. Also set the container view's offset as the origin for the
        // bounds, since that's the origin for the positioning animation
        // properties (X, Y).
        thumbView.getGlobalVisibleRect(hitRect);
        findViewById(R.id.contentView).getGlobalVisibleRect(endBounds, globalOffset);


        // Nudges the start rect by the pivot. With animationPivot 0 this is x+1 (int of 0.5*2) and
        // y+12 (int of 0.5*25); with 1.0 it is x+3 and y+37.
        hitRect.offset(-globalOffset.x + (int)((animationPivot+0.5)*2.0), -globalOffset.y + (int)((animationPivot+.5)*25));

        int measuredWidth = (int) (getWindowManager().getDefaultDisplay().getWidth());
        // Centres the end bounds horizontally. On a 1080 px wide display with pivot 0 the shift is
        // x+540, y+35; with pivot 1.0 it is x+390 ((1080-300)/2), y+105.
        endBounds.offset((measuredWidth - (int) (300 * animationPivot)) / 2, (int) ((animationPivot + .5) * 70));

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        float startScale;

        // Example: end bounds 1000x500 (ratio 2.0) and thumb 100x100 (ratio 1.0) take the first
        // branch. startScale = 100/500 = 0.2, startWidth = 200, deltaWidth = 50, so hitRect widens
        // to 200x100 and matches the 2:1 ratio.
        if ((float) endBounds.width() / endBounds.height()
                > (float) hitRect.width() / hitRect.height()) {
            // Extend start bounds horizontally
            startScale = (float) hitRect.height() / endBounds.height();
            float startWidth = startScale * endBounds.width();
            float deltaWidth = (startWidth - hitRect.width()) / 2;
            hitRect.left -= deltaWidth;
            hitRect.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            startScale = (float) hitRect.width() / endBounds.width();
            float startHeight = startScale * endBounds.height();
            float deltaHeight = (startHeight - hitRect.height()) / 2;
            hitRect.top -= deltaHeight;
            hitRect.bottom += deltaHeight;
        }

        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins, it will position the zoomed-in view in the place of the
        // thumbnail.
        thumbView.setAlpha(0f);

        backImage.setVisibility(View.VISIBLE);
        // Half-transparent black backdrop while zoomed; zoomAvatarOut resets it to transparent.
        articlesHeaderLayout.setBackgroundColor(Color.parseColor("#80000000"));

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        backImage.setPivotX(0f);
        backImage.setPivotY(0f);

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(backImage, View.X,
                        hitRect.left, endBounds.left))
                .with(ObjectAnimator.ofFloat(backImage, View.Y,
                        hitRect.top, endBounds.top))
                .with(ObjectAnimator.ofFloat(backImage, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator.ofFloat(backImage,
                        View.SCALE_Y, startScale, 1f));
        set.setDuration(animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animator = null;
            }
        });
        set.start();
        animator = set;
        // Kept so zoomAvatarOut can shrink back to the same scale; hitRect likewise keeps the
        // adjusted start bounds for it.
        zoomStartScale = startScale;
    }

    /**
     * The int is concatenated into a String on purpose. setText(int) would treat the number as a
     * string resource id.
     */
    public void setConnectionNumber(final int connnectionNumber){
        findViewById(R.id.noOfConectionsTeacher).setVisibility(View.VISIBLE) ;
        ((TextView) findViewById(R.id.noOfConectionsTeacher)).setText(""+connnectionNumber);

    }

    public TeacherVideosTask conversationsAdapter;

    public AppSectionsPagerAdapter pagerAdapter;

    public ImageView onlineIndicator;

    public LinearLayout questionsLayout;

    public int currencyType;

    public boolean isOwnProfile;

    public String profileUserName;

    public RelativeLayout profileContentLayout;

    public boolean isDemoClassAvailable = false;

    /**
     * A value of 1 shows the online indicator, and any other value hides it.
     */
    public int isOnline = 0;

    public boolean isLiveClassEnable = true;

    public void setTeacherInformation(boolean isLiveClassEnable) {
        // When already following and the viewed hello code isn't the user's own
        // (case-insensitive), subscribeToTopic is called with false for the viewed code.
        if (isAlreadyFollowing && !CAUtility.getUserHelloCode(this).equalsIgnoreCase(helloCodeToSearch)) {
            CAUtility.subscribeToTopic(helloCodeToSearch, false);
        }
        this.isLiveClassEnable = isLiveClassEnable;
        TeacherListDB teacherItem = this.teacherItem;
        // This only ever clears demo availability: with no valid demo price it becomes false, and
        // nothing here sets it true.
        if (teacherItem != null && !CAUtility.isValidString(teacherItem.demoPrice)) {
            isDemoClassAvailable = false;
        }
        // tabTitles and fragments are built under the same conditions, so title i always labels
        // fragment i. Change one list without the other and the tab labels shift onto the wrong
        // pages.
        tabTitles = new ArrayList<>();
        tabTitles.add("PROFILE");
        if (courseList != null && courseList.size() > 0) {
            tabTitles.add("COURSES");
        }
        if (isLiveClassEnable) {
            tabTitles.add("Live CLASSES");
        }
        // Page order is always PROFILE, then COURSES only when courseList is non-empty, then live
        // classes only when enabled. So there are one to three pages.
        fragments = new ArrayList<>();
        fragments.add(new TeacherProfileFragment());
        if (courseList != null && courseList.size() > 0) {
            fragments.add(new TeacherPremiumCourseFragment());
        }
        if (isLiveClassEnable) {
            fragments.add(new TeacherLiveClassesFragment());
        } else {
            bookDemoButton.setVisibility(View.GONE);
        }
        Log.i("teacherTesting", "setTeacherInformation data = " + this.data);
        profileContentLayout.setVisibility(View.VISIBLE);
        // With no data the method stops here: the tab and fragment lists exist but the pager never
        // gets an adapter. The content layout was already made visible above.
        if (this.data == null) {
            return;
        }
        if (isOnline == 1) {
            onlineIndicator.setVisibility(View.VISIBLE);
        } else {
            onlineIndicator.setVisibility(View.GONE);
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("TeacherHelloCode", this.teacherItem.helloCode);
            map.put("analyticsVersion", "v2");
            CAUtility.event(this, "TeacherProfileShown", map);
            CAAnalyticsUtility.sendEvent("Teacher", this.teacherItem.helloCode, "TeacherProfileShown");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        pagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit of 4 covers all three possible pages, so no page fragment is destroyed while
        // swiping between tabs.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(pagerAdapter);
        tabLayout.setDistributeEvenly(false);
        tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.ca_green_hover));
        tabLayout.setViewPager(mViewPager);
        tabLayout.setOnPageChangeListener(pagerAdapter);
        // ViewPager clamps an out-of-range index to the last page, so an avatarPageIndex larger
        // than the page count lands on the last tab.
        mViewPager.setCurrentItem(avatarPageIndex);
        P2CreditsManager.shared().fetch(this);
        bookDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CAProUtility.isInTrialPeriod(UserPublicProfile.this.getApplicationContext())) {
                    CAUtility.showToast(UserPublicProfile.this.getString(R.string.class_notbooked_trial));
                } else {
                    Intent intent = new Intent(UserPublicProfile.this, ChooseTeacherSlotActivity.class);
                    UserPublicProfile profile = UserPublicProfile.this;
                    TeacherListDB selectedTeacher = profile.teacherItem;
                    // This changes the shared teacherItem before it is put into the intent, so the
                    // booking screen receives one class and the credits from getZoomLevel.
                    selectedTeacher.numberofClasses = 1;
                    selectedTeacher.totalCredits = profile.coursesPriceOffset;
                    intent.putExtra("calledFrom", "upcoming");
                    intent.putExtra("item", UserPublicProfile.this.teacherItem);
                    intent.putExtra("callFromSlot", true);
                    Bundle extras = UserPublicProfile.this.getIntent().getExtras();
                    String topicName = null;
                    int topicId = -1;
                    // With no extras, topicName stays null and topicId stays -1, and the stored
                    // topic fallback is not tried.
                    if (extras != null) {
                        topicName = extras.getString("topicName", null);
                        topicId = extras.getInt("topicIdFromList", -1);
                        // Fall back to the stored topic when the extras are incomplete
                        if (!CAUtility.isValidString(topicName) || topicId == -1) {
                            Snippet topicDetails = CAUtility.getTopicDetails(UserPublicProfile.this.getApplicationContext());
                            if (topicDetails != null) {
                                topicName = topicDetails.desc;
                                topicId = topicDetails.id;
                            }
                        }
                    }
                    intent.putExtra("topicName", topicName);
                    intent.putExtra("topicIdFromList", topicId);
                    // Request code 512 tags this booking launch when its result comes back to this
                    // activity.
                    UserPublicProfile.this.startActivityForResult(intent, 512);
                    UserPublicProfile.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });
        ((AppBarLayout) findViewById(R.id.app_bar_layout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fully collapsed when the absolute offset equals the scroll range. For example,
                // with a range of 300, an offset of -300 gives 0 here.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    // Fully collapsed: fade the top header out
                    active = false;
                    // This only runs from the visible state, so the repeated offset callbacks
                    // while collapsed don't restart the fade.
                    if (UserPublicProfile.this.findViewById(R.id.topHeaderTecher).getVisibility() == View.VISIBLE) {
                        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
                        animation.setDuration(300L);
                        animation.setAnimationListener(new CAAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The fade has no fill-after, so the view would jump back to full
                                // alpha when it ends. Hiding it here keeps it gone.
                                UserPublicProfile.this.findViewById(R.id.topHeaderTecher).clearAnimation();
                                UserPublicProfile.this.findViewById(R.id.topHeaderTecher).setVisibility(View.GONE);
                            }
                        });
                        UserPublicProfile.this.findViewById(R.id.topHeaderTecher).startAnimation(animation);
                    }
                } else {
                    active = true;
                    if (UserPublicProfile.this.findViewById(R.id.topHeaderTecher).getVisibility() == View.GONE) {
                        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
                        animation.setDuration(300L);
                        UserPublicProfile.this.findViewById(R.id.topHeaderTecher).startAnimation(animation);
                        // Visibility is set right after the animation starts, so the header fades
                        // in from alpha 0 instead of popping in.
                        UserPublicProfile.this.findViewById(R.id.topHeaderTecher).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // infoRow must hold at least five LinearLayout children, in this order: rating, students,
        // score, certified, price. With fewer, getChildAt returns null and the findViewById call
        // below throws.
        for (int index = 0; index < 5; index++) {
            LinearLayout childAt = (LinearLayout) infoRow.getChildAt(index);
            TextView text = (TextView) childAt.findViewById(R.id.text);
            TextView subText = (TextView) childAt.findViewById(R.id.subText);
            RelativeLayout background = (RelativeLayout) childAt.findViewById(R.id.background);
            RelativeLayout textLayout = (RelativeLayout) childAt.findViewById(R.id.textLayout);
            if (index == 0) {
                // The rating chip shows only when rating is not "0" and reviews is non-zero. The
                // continue skips the hide at the end of this branch.
                if (!"0".equalsIgnoreCase(this.data.rating)) {
                    TeacherListDB data = this.data;
                    if (data.reviews != 0) {
                        text.setText(data.rating);
                        subText.setText(String.format(Locale.US, getString(R.string.teacher_profile_reviews), "" + this.data.reviews));
                        childAt.findViewById(R.id.star).setVisibility(View.VISIBLE);
                        background.setBackgroundResource(R.drawable.circle_green);
                        continue;
                    }
                }
                childAt.setVisibility(View.GONE);
            } else if (index == 1) {
                if ("0".equalsIgnoreCase(this.data.classesTaken)) {
                    childAt.setVisibility(View.GONE);
                } else {
                    text.setText(this.data.courseTaught);
                    subText.setText("Students taught");
                    background.setBackgroundResource(R.drawable.circle_purple);
                }
            } else if (index == 2) {
                if ("0".equalsIgnoreCase(this.data.helloScore)) {
                    childAt.setVisibility(View.GONE);
                } else {
                    text.setText(this.data.helloScore);
                    subText.setText("Hello Score");
                    background.setBackgroundResource(R.drawable.circle_grey_9);
                }
            } else if (index == 3) {
                ((ImageView) childAt.findViewById(R.id.doneImage)).setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.GONE);
                subText.setText("Hello English Certified");
                if ("1".equalsIgnoreCase(this.data.certifled)) {
                    background.setBackgroundResource(R.drawable.circle_green);
                } else {
                    childAt.setVisibility(View.GONE);
                }
            } else if (index == 4) {
                // Only the exact strings "0" and "0.0" count as no price. Any other text, such as
                // "0.00", is shown as a price.
                if (!"0".equalsIgnoreCase(this.data.price) && !"0.0".equalsIgnoreCase(this.data.price)) {
                    text.setText(String.format(Locale.US, getString(R.string.teacher_profile_price), "Rs", this.data.price));
                    subText.setText("Price per session(30 mins)");
                    background.setBackgroundResource(R.drawable.circle_purple);
                } else {
                    childAt.setVisibility(View.GONE);
                }
            }
        }
        TeacherListDB data = this.data;
        if (data != null) {
            if (CAUtility.isValidString(data.teacherType)) {
                teacherTypeText.setText(this.data.teacherType);
                teacherTypeText.setVisibility(View.VISIBLE);
            }
            if (CAUtility.isValidString(this.data.totalExp)) {
                experienceText.setText(this.data.totalExp + " experience");
                experienceText.setVisibility(View.VISIBLE);
            }
            if (CAUtility.isValidString(this.data.speciality)) {
                specialityText.setText(this.data.speciality);
                specialityText.setVisibility(View.VISIBLE);
            }
            // The play button appears only above API 19, even when a video URL exists.
            if (CAUtility.isValidString(this.data.videoUrl) && Build.VERSION.SDK_INT > 19) {
                findViewById(R.id.playVideo).setVisibility(View.VISIBLE);
            }
            if (CAUtility.isValidString(this.data.bannerImage)) {
                ImageView banner = (ImageView) findViewById(R.id.teacherBanner);
                banner.setVisibility(View.VISIBLE);
                // Glide first shows a copy at 10% of full size while the full image loads.
                Glide.with(this).load(this.data.bannerImage).thumbnail(0.1F).into(banner);
            } else {
                // No banner: show the teacher's image or avatar instead
                ImageView banner = (ImageView) findViewById(R.id.teacherBanner);
                banner.setVisibility(View.VISIBLE);
                String imageUrl;
                if (CAUtility.isValidString(this.avatarUrl)) {
                    imageUrl = this.avatarUrl;
                } else {
                    // teacherItem must be non-null here whenever avatarUrl is not a valid string.
                    imageUrl = this.teacherItem.image;
                }
                if (CAUtility.isValidString(imageUrl)) {
                    Glide.with(this).load(imageUrl).thumbnail(0.1F).into(banner);
                } else {
                    String newNameForOldAVatars = CAUtility.getNewNameForOldAVatars(avatarName);
                    // Names starting with "avatar" are looked up as drawable resources, and an
                    // identifier of 0 means none was found, so the banner is left empty. Any other
                    // name is handed to Glide as a load source.
                    if (newNameForOldAVatars.startsWith("avatar")) {
                        int identifier = getResources().getIdentifier(newNameForOldAVatars, "drawable", getPackageName());
                        if (identifier > 0) {
                            Glide.with(this).load(identifier).into(banner);
                        }
                    } else {
                        Glide.with(this).load(avatarName).thumbnail(0.1F).into(banner);
                    }
                }
            }
        }
        LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.aboutLayout);
        if (CAUtility.isValidString(this.data.aboutme)) {
            TextView aboutText1 = (TextView) findViewById(R.id.aboutText1);
            TextView aboutText2 = (TextView) findViewById(R.id.aboutText2);
            TextView aboutText3 = (TextView) findViewById(R.id.aboutText3);
            aboutText1.setText(this.data.name);
            aboutText2.setText(this.data.aboutme);
            aboutText3.setText("");
            aboutLayout.setVisibility(View.VISIBLE);
        } else {
            aboutLayout.setVisibility(View.GONE);
        }
        LinearLayout specializationLayout = (LinearLayout) findViewById(R.id.specializationLayout);
        if (CAUtility.isValidString(this.data.speciality)) {
            TextView specializationText1 = (TextView) findViewById(R.id.specializationText1);
            TextView specializationText2 = (TextView) findViewById(R.id.specializationText2);
            TextView specializationText3 = (TextView) findViewById(R.id.specializationText3);
            specializationText1.setText("Specializations");
            specializationText2.setText(this.data.speciality);
            specializationText3.setText("");
            specializationLayout.setVisibility(View.VISIBLE);
            specialityText.setText(this.data.speciality);
        } else {
            specializationLayout.setVisibility(View.GONE);
        }
        questionsLayout.setVisibility(View.GONE);
        answersLayout.setVisibility(View.GONE);
        TextView moreArticle = (TextView) findViewById(R.id.moreArticle);
        moreArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CAUtility.isConnectedToInternet(UserPublicProfile.this.getApplicationContext())) {
                    UserPublicProfile profile = UserPublicProfile.this;
                    // The current list size is the offset and "5" is the page size. For example,
                    // with 3 items loaded it requests offset "3" and limit "5".
                    profile.fetchProfileDetails(String.valueOf(profile.articleList.size()), "5");
                } else {
                    CAUtility.showToast(UserPublicProfile.this.getString(R.string.network_error_1));
                }
            }
        });
        moreArticle.setOnTouchListener(touchAlphaListener);
        articleList = new ArrayList<>();
        // The first page is offset "0" with limit "3". Each "more" tap then pages on from the
        // list's size.
        fetchProfileDetails("0", "3");
        TextView moreVideos = (TextView) findViewById(R.id.moreVideos);
        moreVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CAUtility.isConnectedToInternet(UserPublicProfile.this.getApplicationContext())) {
                    UserPublicProfile profile = UserPublicProfile.this;
                    profile.loadVideos(String.valueOf(profile.videoList.size()), "5");
                } else {
                    CAUtility.showToast(UserPublicProfile.this.getString(R.string.network_error_1));
                }
            }
        });
        moreVideos.setOnTouchListener(touchAlphaListener);
        videoList = new ArrayList<>();
        loadConversations();
        TextView moreCourses = (TextView) findViewById(R.id.moreCourses);
        moreCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CAUtility.isConnectedToInternet(UserPublicProfile.this.getApplicationContext())) {
                    UserPublicProfile profile = UserPublicProfile.this;
                    profile.syncCourses(String.valueOf(profile.premiumCourses.size()), "5");
                } else {
                    CAUtility.showToast(UserPublicProfile.this.getString(R.string.network_error_1));
                }
            }
        });
        moreCourses.setOnTouchListener(touchAlphaListener);
        syncCourses("0", "3");
    }

    /**
     * Builds questionList as a header row, the answered rows, and a footer row whose arrow is the
     * opposite of arrow. For example, with 5 answers and "up": header, 2 rows, footer "down" (4
     * entries). With "down": header, all 5 rows, footer "up".
     */
    public void showAllMyQuestion(String arrow) {
        JSONArray jsArray = new JSONArray();
        JSONArray answeredQuestions = new JSONArray();
        HashMap<String, String> questionMap = new HashMap<>();
        // Reset to empty first, so a profile without "answeredByMe" yields only the header and
        // footer.
        answeredByMeArray = new JSONArray();
        try {

            if (profileJson.has("myQuestions")) {
                jsArray = profileJson.getJSONArray("myQuestions");
            }
            if (profileJson.has("answeredByMe")) {
                answeredByMeArray = profileJson.getJSONArray("answeredByMe");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("testerx arrow:" + arrow);
        try {

            questionList = new ArrayList<HashMap<String, String>>();

            int length = answeredByMeArray.length();
            if (arrow.equalsIgnoreCase("up")) {
                length = Math.min(length, 2);
            }
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("postTypeTitle", "All Answer Posts");
            questionList.add(headerMap);
            for (int i = 0; i < length; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                // A row missing a required key throws a JSONException that is caught below.
                // questionList is then left with the header and earlier rows but no footer.
                map.put("NumberOfAnswer", answeredByMeArray.getJSONObject(i).getString("NumberOfAnswer"));
                map.put("QuestionBody", answeredByMeArray.getJSONObject(i).getString("QuestionBody"));
                map.put("QuestionId", answeredByMeArray.getJSONObject(i).getString("QuestionId"));
                // Answer fields are copied only when AnswerBody is present and non-empty. Rows
                // without it carry no userName, AnswerBody or answerImage keys.
                if (answeredByMeArray.getJSONObject(i).has("AnswerBody") && !answeredByMeArray.getJSONObject(i).get("AnswerBody").toString().equalsIgnoreCase("")) {
                    map.put("userName", answeredByMeArray.getJSONObject(i).getString("answerUserName"));
                    map.put("AnswerBody", answeredByMeArray.getJSONObject(i).getString("AnswerBody"));
                    map.put("answerImage", answeredByMeArray.getJSONObject(i).getString("answerImage"));
                }
                map.put("creationDate", answeredByMeArray.getJSONObject(i).getString("creationDate"));
                questionList.add(map);
            }
            HashMap<String, String> expandMap = new HashMap<String, String>();
            if (arrow.equalsIgnoreCase("down")) {
                expandMap.put("arrow", "up");
            } else {
                expandMap.put("arrow", "down");
            }
            questionList.add(expandMap);

            System.out.println("testerx mMyQuestionArray:" + questionList.size());
            // The first call, with no adapter yet, goes through loadProfileData instead of
            // notifying.
            if (my_questions_list.getAdapter() != null) {
                ((MyArticleListAdapter) my_questions_list.getAdapter()).notifyDataSetChanged();
            } else {
                loadProfileData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The tag starts as "answeredByMe". An unrecognised option keeps that tag and leaves the
     * shadow height unchanged.
     */
    public void showSortOptions(String option, int[] location) {
        headerLayout2.setTag("answeredByMe");
        if ("myquestion".equalsIgnoreCase(option)) {
            headerLayout2.setTag("myquestion");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.sortByOptionsShadow).getLayoutParams();
            // Heights are scaled by animationPivot. For example, a pivot of 2.0 gives 460, and
            // while it is 0.0 the shadow height is 0.
            params.height = (int) (230 * animationPivot);
            findViewById(R.id.sortByOptionsShadow).setLayoutParams(params);
        } else if ("answeredByMe".equalsIgnoreCase(option)) {
            headerLayout2.setTag("answeredByMe");
            answeredSortLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.sortByOptionsShadow).getLayoutParams();
            params.height = (int) (180 * animationPivot);
            findViewById(R.id.sortByOptionsShadow).setLayoutParams(params);
        } else if ("allquestion".equalsIgnoreCase(option)) {
            headerLayout2.setTag("allquestion");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.sortByOptionsShadow).getLayoutParams();
            params.height = (int) (230 * animationPivot);
            findViewById(R.id.sortByOptionsShadow).setLayoutParams(params);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout3.getLayoutParams();
        // location[1] is taken as the y position, so location needs at least two entries.
        params.topMargin = location[1];
        headerLayout3.setLayoutParams(params);
        headerLayout2.setVisibility(View.VISIBLE);
    }

    public final void syncCourses(String offset, String limitVal) {
        // Start the premium course list sync for this teacher when online.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            return;
        }
        Intent syncCoursesIntent = new Intent();
        syncCoursesIntent.putExtra("isForceSync", true);
        syncCoursesIntent.putExtra("instructorId", helloCodeToSearch);
        PremiumCourseListDownloadService.enqueueWork(getApplicationContext(), syncCoursesIntent);
    }

    public final void loadVideos(String offset, String limit) {
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            return;
        }
        // When offline the method returns before this point, so a task already running is not
        // cancelled.
        AsyncTask task = conversationsAdapter;
        if (task != null) {
            task.cancel(true);
        }
        // Runs on the thread pool rather than AsyncTask's default serial executor, so it doesn't
        // wait behind other tasks.
        conversationsAdapter = new TeacherVideosTask();
        // Cancel any running fetch before starting a new one
        conversationsAdapter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offset, limit);
    }

    public int myConnections;

    public TextView certifiedScoreText2;

    public JSONObject userInfoData;

    /**
     * Dims a view while it is pressed or dragged and restores it on any other action. Returning
     * false leaves the event to the view's own click handling.
     */
    // Dims the touched view while it is pressed
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Dims the view to 0.3 alpha while pressed or dragged and restores it on any other
            // action. Returning false lets click handling still run.
            // Any action other than DOWN or MOVE, such as UP or CANCEL, restores full opacity.
            if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_DOWN) {
                view.setAlpha(1.0F);
            } else {
                view.setAlpha(0.3F);
            }
            // Returning false leaves the event unconsumed, so click handling on the view still
            // runs.
            return false;
        }
    };

    public void updateProfileData(final boolean loadFromNewData) {
        Log.d("UpdateProfile","inside  "+loadFromNewData);
        try {
            // Stops any running cover animation before rebinding. A failure here is ignored.
            coverImage.clearAnimation();
        } catch (Exception e) {

        }
        if (isCalledFromSearch && !isUserProfile()) {
            // When opened from search for someone other than the current user, the passed-in
            // object is shown. Otherwise the locally synced copy is used, and its "{}" default
            // leads to the empty-state layout.
            profileData = profileObj;
        } else {

            try {
                profileData = new JSONObject(Preferences.get(this, "USER_PROFILE_SYNCED_DATA", "{}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (profileData != null && profileData.length() > 0) {
            emptyProfileLayout.setVisibility(View.GONE);
            detailsLayout2.setVisibility(View.VISIBLE);
            infoRow.setVisibility(View.VISIBLE);
        } else {
            emptyProfileLayout.setVisibility(View.VISIBLE);
            detailsLayout2.setVisibility(View.GONE);
            infoRow.setVisibility(View.GONE);
        }
        System.out.println("devuser profileData:" + profileData.toString());
        // A senior profile given fresh data only shows the session banner and returns before any
        // field binding below.
        if (isSeniorProfile && loadFromNewData) {
            showStudentTopperDialog();
            bidLayout2.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            return;
        }

        try {
            String name = "";
            if (profileData.has("name")) {
                name = profileData.getString("name");

                String.format(Locale.US, getString(R.string.follwing_user_public_profile), name);
                name = name.trim();
                userNameText.setText(name);
                nameText3.setText(name);
                ageView2.setText(name);
                indexProfileForSearch();

            }

            // getString throws when "image" is absent, which jumps to the catch below and skips
            // all avatar and initial-letter handling; the sections after the catch still run.
            avatarName = profileData.getString("image");
            defaultAvatarName = profileData.optString("initialAvatar");
            chatBotCoins = profileData.optInt("chatBotCoins");
            avatarUrl2 = profileData.optString("chatBotId");
            if (profileData.has("isTrained")) {
                // botModeFlag stays -1 when the profile has no "isTrained" key.
                botModeFlag = profileData.optInt("isTrained");
            }
            userInfoData = profileData.optJSONObject("userInfoData");

            // Old avatar names are remapped only when present, so an empty value stays empty.
            defaultAvatarName = CAUtility.isValidString(defaultAvatarName) ? CAUtility.getNewNameForOldAVatars(defaultAvatarName) : defaultAvatarName;
            // "NOT SET" is handled like an absent image and falls through to showing the initial
            // letter.
            if (!TextUtils.isEmpty(avatarName) && !"NOT SET".equals(avatarName)) {
                if (!avatarHidden && !creditsLoaded) {
                    initialText.setVisibility(View.VISIBLE);
                    // Guards charAt(0), which would throw on an empty name.
                    if (name.length() > 0) {
                        char c = name.toUpperCase(Locale.US).charAt(0);
                        Log.d("ImageText", "The first is " + c);
                        initialText.setText(c + "");
                    }
                }
                if (profileAvatar != null) {
                    profileAvatar.setVisibility(View.VISIBLE);
                    if (CAUtility.isActivityDestroyed(this)) {
                    } else {
                        String imageName = CAUtility.getNewNameForOldAVatars(avatarName);
                        if (imageName.startsWith("avatar")) {
                            // getIdentifier returns 0 for an unknown name, so an avatar name with
                            // no matching drawable loads nothing.
                            int resID = getResources().getIdentifier(imageName, "drawable", getPackageName());
                            if (resID > 0) {
                                Glide.with(this)
                                        .load(resID)
                                        .apply(RequestOptions.circleCropTransform())
                                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                // Returning false lets Glide still put the drawable
                                                // into the target after these views are hidden.
                                                if (initialText != null) {
                                                    initialText.setVisibility(View.GONE);
                                                }
                                                lowResUserImage.setVisibility(View.GONE);
                                                return false;
                                            }
                                        })
                                        .into(profileAvatar);
                                loadBlurredBackground(resID);
                            }
                        } else {
                            // Anything not named like a bundled avatar is loaded as a URL. Disk
                            // and memory caching are off, so a changed picture at the same address
                            // is always fetched again. The thumbnail shows a 10% scale version
                            // first.
                            Glide.with(this)
                                    .load(avatarName)
                                    .thumbnail(0.1f)
                                    .apply(RequestOptions.circleCropTransform())
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            if (initialText != null) {
                                                initialText.setVisibility(View.GONE);
                                            }
                                            lowResUserImage.setVisibility(View.GONE);
                                            return false;
                                        }
                                    })
                                    .into(profileAvatar);
                            loadBlurredBackgroundUrl(avatarName);
                        }

                        // Only names containing "avatar_" open the avatar page. Otherwise edit
                        // mode depends on whether a default initial avatar is set.
                        if (imageName.contains("avatar_")) {
                            showAvatarPage();
                        } else if (CAUtility.isValidString(defaultAvatarName)) {
                            setEditMode(true);
                        } else {
                            setEditMode(false);
                        }
                        avatarFlipper.setVisibility(View.VISIBLE);
                    }


                    // Update the small profile avatar
                    if (CAUtility.isActivityDestroyed(this)) {
                    } else {
                        String imageName = CAUtility.getNewNameForOldAVatars(avatarName);
                        if (imageName.startsWith("avatar")) {
                            int resID = getResources().getIdentifier(imageName, "drawable", getPackageName());
                            if (resID > 0) {
                                Glide.with(this)
                                        .load(resID)
                                        .apply(RequestOptions.circleCropTransform())
                                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                if (initialText != null) {
                                                    initialText.setVisibility(View.GONE);
                                                }
                                                return false;
                                            }
                                        })
                                        .into(followerAvatar);
                            }
                        } else {
                            Glide.with(this)
                                    .load(avatarName)
                                    .thumbnail(0.1f)
                                    .apply(RequestOptions.circleCropTransform())
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            if (initialText != null) {
                                                initialText.setVisibility(View.GONE);
                                            }
                                            return false;
                                        }
                                    })
                                    .into(followerAvatar);
                        }
                    }


                    // Load the zoomed avatar bitmaps in the background
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The image name comes from getUserId, not from avatarName. It is
                                // resolved as a drawable or a URL the same way as above.
                                String imageName = CAUtility.getNewNameForOldAVatars(avatarName);
                                if (imageName.startsWith("avatar")) {
                                    int resID = getResources().getIdentifier(imageName, "drawable", getPackageName());
                                    if (resID > 0) {
                                        userBitmapZoom1 = Glide.with(UserPublicProfile.this)
                                                .asBitmap()
                                                .load(resID)
                                                .submit((int) (300 * (animationPivot + 0.5)), (int) (300 * (animationPivot + 0.5)))
                                                .get();
                                        userBitmapZoom2 = Glide.with(UserPublicProfile.this)
                                                .asBitmap()
                                                .load(resID)
                                                .submit((int) (avatarAspectRatio * animationPivot), (int) (400 * (animationPivot + 0.5)))
                                                .get();
                                    }
                                } else {

                                    userBitmapZoom1 = Glide.with(UserPublicProfile.this)
                                            .asBitmap()
                                            .load(avatarName)
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                            .apply(RequestOptions.skipMemoryCacheOf(true))
                                            .submit((int) (300 * (animationPivot + 0.5)), (int) (300 * (animationPivot + 0.5)))
                                            .get();

                                    userBitmapZoom2 = Glide.with(UserPublicProfile.this)
                                            .asBitmap()
                                            .load(avatarName)
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                            .apply(RequestOptions.skipMemoryCacheOf(true))
                                            .submit((int) (avatarAspectRatio * animationPivot), (int) (400 * (animationPivot + 0.5)))
                                            .get();

                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            } else {
                initialText.setVisibility(View.VISIBLE);
                if (name.length() > 0) {
                    char c = name.toUpperCase(Locale.US).charAt(0);
                    initialText.setText(c + "");
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Remove earlier views
        TextView contentHeading = (TextView) contentLayout.getChildAt(0);
        TextView detailsHeading = (TextView) detailsLayout.getChildAt(0);
        contentLayout.removeAllViews();
        detailsLayout.removeAllViews();
        contentLayout.addView(contentHeading);
        detailsLayout.addView(detailsHeading);

        // Empty defaults keep the row loops from running when a key is absent. If "experience" has
        // the wrong type, education and rank stay empty too.
        JSONArray experience = new JSONArray();
        JSONArray education = new JSONArray();
        JSONObject rank = new JSONObject();
        try {
            if (profileData.has("experience")) {
                experience = profileData.getJSONArray("experience");
                System.out.println("devuser experience:" + profileData.getJSONArray("experience").toString());
            }
            if (profileData.has("education")) {
                education = profileData.getJSONArray("education");
                System.out.println("devuser education:" + profileData.getJSONArray("education").toString());
            }
            if (profileData.has("rank")) {
                rank = profileData.getJSONObject("rank");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        if (profileData.has("certified_test_score")) {
            try {
                // A non-string score is coerced to text. If the read throws, the score row is
                // hidden.
                String json = profileData.getString("certified_test_score");
                certifiedScoreLayout.setVisibility(View.VISIBLE);
                certifiedScoreText.setText(json);
                followersText.setText(json);
            } catch (JSONException e) {
                certifiedScoreLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            certifiedScoreLayout.setVisibility(View.GONE);
        }
        // Both sections stay hidden until at least one row is added to them.
        contentLayout.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);

        for (int i = 0; i < experience.length(); i++) {
            RelativeLayout workInfoLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.public_profile_experience_row, contentLayout, false);
            RoundedImageView icon = (RoundedImageView) workInfoLayout.findViewById(R.id.icon);
            TextView designation = (TextView) workInfoLayout.findViewById(R.id.designation);
            TextView date = (TextView) workInfoLayout.findViewById(R.id.date);
            icon.setImageResource(R.drawable.experience_icon);
            try {
                // A missing "enddate" or "endyear" throws here, leaving this row's designation and
                // date unset.
                String untilDate = experience.getJSONObject(i).getString("enddate") + " " + experience.getJSONObject(i).getString("endyear");
                // "present" in either end field marks the current job. Its designation and company
                // also go to the header texts, and if several entries match, the last one wins.
                if (experience.getJSONObject(i).getString("endyear").equalsIgnoreCase("present") || experience.getJSONObject(i).getString("enddate").equalsIgnoreCase("present")) {
                    untilDate = "Present";
                    designationText.setText(experience.getJSONObject(i).getString("designation"));
                    String company_name = experience.getJSONObject(i).getString("company");
                    answersTab.setText(company_name);

                    designationText.setVisibility(View.VISIBLE);
                    answersTab.setVisibility(View.VISIBLE);
                }
                if (experience.getJSONObject(i).has("designation")) {
                    experience.getJSONObject(i).getString("designation");
                    designation.setText(experience.getJSONObject(i).getString("designation"));
                    designation.setVisibility(View.VISIBLE);
                }
                // The header company text is set from every entry with a non-empty company, so the
                // last such entry decides what it shows.
                if (experience.getJSONObject(i).has("company") && !experience.getJSONObject(i).getString("company").equalsIgnoreCase("")) {
                    String company_name = experience.getJSONObject(i).getString("company");
                    answersTab.setText(company_name);
                    answersTab.setVisibility(View.VISIBLE);
                }
                // Missing start fields only drop the date line, because this inner catch swallows
                // the failure.
                try {
                    String beginningDate = toTitleCase(experience.getJSONObject(i).getString("startdate")) + " " + toTitleCase(experience.getJSONObject(i).getString("startyear"));
                    beginningDate = beginningDate + "-" + toTitleCase(untilDate);
                    date.setText(beginningDate);
                    date.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The row is added even when a JSON read above failed, so a malformed entry still
            // shows as a row with whatever fields were set before the failure.
            contentLayout.addView(workInfoLayout);
            contentLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < education.length(); i++) {
            RelativeLayout workInfoLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.public_profile_experience_row, contentLayout, false);
            RoundedImageView icon = (RoundedImageView) workInfoLayout.findViewById(R.id.icon);
            TextView designation = (TextView) workInfoLayout.findViewById(R.id.designation);
            TextView company = (TextView) workInfoLayout.findViewById(R.id.company);
            TextView date = (TextView) workInfoLayout.findViewById(R.id.date);
            icon.setImageResource(R.drawable.education_icon);

            try {
                String untilDate = education.getJSONObject(i).getString("enddate") + " " + education.getJSONObject(i).getString("endyear");
                // Only "endyear" is checked for education. The row then shows the raw end year
                // text in place of the combined date.
                if (education.getJSONObject(i).getString("endyear").equalsIgnoreCase("present")) {
                    untilDate = education.getJSONObject(i).getString("endyear");
                }
                if (education.getJSONObject(i).has("degreeName")) {
                    designation.setText(education.getJSONObject(i).getString("degreeName"));
                    designation.setVisibility(View.VISIBLE);
                }
                if (education.getJSONObject(i).has("universityName") && !education.getJSONObject(i).getString("universityName").equalsIgnoreCase("")) {
                    company.setText(education.getJSONObject(i).getString("universityName"));
                    company.setVisibility(View.VISIBLE);
                }
                try {
                    String beginningDate = toTitleCase(education.getJSONObject(i).getString("startdate")) + " " + toTitleCase(education.getJSONObject(i).getString("startyear"));
                    beginningDate = beginningDate + "-" + toTitleCase(untilDate);
                    date.setText(beginningDate);
                    date.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            detailsLayout.addView(workInfoLayout);
            detailsLayout.setVisibility(View.VISIBLE);
        }


        try {
            // With no "rank" key this reads from an empty object and throws, so the counts,
            // followers, location and connections below are all skipped together, not just the
            // rank labels.
            int globalRank = rank.getInt("rank");
            int localRank = rank.getInt("city_rank");
            setFormattedCount(localRank,cityRankText);
            setFormattedCount(globalRank,descriptionView);
            setFormattedCount(localRank,cityRankHeadingText);
            setFormattedCount(globalRank,countdownText);
            // Counts default to "0" when the keys are missing.
            String followings = profileData.optString("totalFollowings", "0");
            String followers = profileData.optString("totalFollowers", "0");

            Log.d("Testing2", "counts: " + followers + " ; " + followings);
            followingCountText.setText("" + followings);
            followersCountText.setText("" + followers);
            followersHeadingText.setText("FOLLOWERS (" + followers + ")");


            String city = "";
            // This local shadows the country field, so the field's timezone-derived value is not
            // changed here.
            String country = "";
            if (profileData.has("city")) {
                city= profileData.getString("city");
                Log.d("PubProf","city is "+city);
                if (profileData.has("country")) {
                    country= profileData.getString("country");
                }
                // "na", "null" and empty are treated as no city, so neither the city rank label
                // nor the location is set from them.
                if (!city.equalsIgnoreCase("na") && !city.equalsIgnoreCase("null") && !TextUtils.isEmpty(city)) {
                    cityRankHeadingText.setText(city+"\nRank");
                    if (profileData.has("country")) {
                        locationText.setText(city+", " + country);
                    } else {
                        locationText.setText(city);
                    }
                }
            } else
            if (profileData.has("country")) {
                country = profileData.getString("country");
                if (!country.equalsIgnoreCase("na") && !country.equalsIgnoreCase("null") && !TextUtils.isEmpty(country)) {
                    locationText.setText(country);
                }
            }

            String finaBioString = locationText.getText().toString().trim();

            // Remove the last comma
            if (CAUtility.isValidString(finaBioString) && finaBioString.lastIndexOf(",") == finaBioString.length() -1) {
                finaBioString = finaBioString.substring(0, finaBioString.length() -1);
            }

            if (CAUtility.isValidString(finaBioString)) {
                bioText4.setText(finaBioString);
                ((LinearLayout) bioText4.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) bioText4.getParent()).setVisibility(View.GONE);
            }



            if (profileData.has("connections")) {
                TextView connBar = (TextView) findViewById(R.id.noOfConectionsTeacher);
                connBar.setVisibility(View.VISIBLE);
                findViewById(R.id.connectionIconTeacher).setVisibility(View.VISIBLE);
                avatarEdit.setVisibility(View.VISIBLE);
                // getInt throws if "connections" is not numeric, which skips the rest of this
                // block.
                myConnections = profileData.getInt("connections");
                String noOfConn = myConnections + " ";
                // The bullet separates the location from the connection count, so it is shown only
                // when there is location text.
                if (TextUtils.isEmpty(locationText.getText().toString())) {
                    bulletIcon.setVisibility(View.GONE);
                } else {
                    bulletIcon.setVisibility(View.VISIBLE);
                }
                connectionsCountText.setText((noOfConn));
                connBar.setText(noOfConn);
            } else {
                avatarEdit.setVisibility(View.GONE);
                bulletIcon.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Now update the teacher profile if we have this data
        Log.d("SeniorSTudentProf","isSeniorProfile va is "+ isSeniorProfile);
        // Loaded credits take priority over the senior layout. teacherSlotData must be non-null
        // whenever creditsLoaded is true.
        if (creditsLoaded) {
            setTeacherInformation(teacherSlotData.size() > 0);
            ((View)findViewById(R.id.teacherProfileContianer)).setVisibility(View.VISIBLE);
        } else if(isSeniorProfile) {
            showStudentTopperDialog();
            bidLayout2.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bidLayout2.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }

    }

    public boolean hasLoaded;

    public String emailIdToSearch = null;

    public TextView subtitleText;

    public final void loadBlockedStatus() {
        try{
            String email = UserEarning.getUserId(getApplicationContext());
            ArrayList<CAServerParameter> data = new ArrayList<CAServerParameter>();
            data.add(new CAServerParameter("user_profile", "true"));
            data.add(new CAServerParameter("email", email));
            String res = null;
            res = CAServerInterface.callPHPActionSync(getApplicationContext(), "getSearchBlockedStatus", data);
            JSONObject jobj = new JSONObject(res);
            // Every failure, including a null or malformed reply, is swallowed here and is printed
            // only in debug mode.
            if(jobj.has("success")) {

                boolean isProfileBlock = true;
                // A success value of 1 marks the profile as blocked and any other value marks it
                // as not blocked.
                if (jobj.getInt("success") == 1) {
                    isProfileBlock = true;
                }
                else{
                    isProfileBlock = false;
                }

                // Both preferences are written only when the reply has a success key; on an error
                // or a reply without that key they keep their old values.
                Preferences.put(getApplicationContext(),  "IS_USER_PROFILE_BLOCK", isProfileBlock);
                Preferences.put(getApplicationContext(),  "IS_USER_GET_BLOCK_STATUS", true);
            }

        }catch(Throwable t){
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }
    }

    public final void loadLastKnownLocation() {

        try {
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


            if (gpsEnabled || networkEnabled) {

                if (networkEnabled && (locationManager != null)) {
                    Log.d("PlayWithLocation", "Network Enabled _ Insi");

                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        Log.d("PlayWithLocation", "Network Enabled - iNsi 2");
                        saveLocation(location.getLatitude(), location.getLongitude());
                    }

                }

                // The network fix is saved first and the GPS fix second, so when both exist the
                // GPS coordinates are the last ones saved.
                if (gpsEnabled && (locationManager != null)) {
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    Log.d("PlayWithLocation", "GPS Enabled locationManager not null");
                    if (location != null) {
                        double gpslatitude = location.getLatitude();
                        double gpslongitude = location.getLongitude();
                        Log.d("PlayWithLocation", "GPS Enabled lat " + gpslatitude);
                        Log.d("PlayWithLocation", "GPS Enabled long " + gpslongitude);
                        saveLocation(gpslatitude, gpslongitude);
                    } else {
                        // No cached fix yet: ask for GPS updates every 30 minutes
                        if (locationManager != null && locationListener != null)
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60 * 30, 0, locationListener);

                    }
                }
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }

    public final JSONObject fetchUserAvatarDetails(String helloCode) {
        JSONObject data = new JSONObject();
        // With an empty hello code no request is sent and an empty object is returned.
        if (TextUtils.isEmpty(helloCode)) {
            return data;
        }
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        if (!TextUtils.isEmpty(helloCode)) {
            params.add(new CAServerParameter("helloCode", helloCode));
        }
        params.add(new CAServerParameter("user_properties", "true"));
        try {
            String res = CAServerInterface.callPHPActionSync(this, "getUserAvatarDetails", params);
            Log.d("FLOWCHANGEJSOSN", "Res is " + res);
            JSONObject jobj = new JSONObject(res);
            // If success is not an object, getJSONObject throws, and the catch returns the empty
            // object created above.
            if (jobj.has("success")) {
                // optJSONObject gives null when data is missing, so callers must handle a null
                // result as well as an empty object.
                data = jobj.getJSONObject("success").optJSONObject("data");
                Log.i("FLOWCHANGEJSOSN", "data = " + data);
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

    public final String fetchQuestions(String sortBy, String offset, String type) throws Exception {
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("sortBy", sortBy));
        params.add(new CAServerParameter("language", Defaults.getInstance(getBaseContext()).fromLanguage));
        // Questions come back ten at a time; offset chooses the page and errors reach the caller.
        params.add(new CAServerParameter("limit", "10"));
        params.add(new CAServerParameter("type", type));
        params.add(new CAServerParameter("offset", offset));
        params.add(new CAServerParameter("helloCode", helloCodeToSearch));
        return CAServerInterface.callHelloEnglishActionSync(this, "getQuestions", params);
    }

    /** Loads the profile's followers (getPendingFriendRequest) off the UI thread. */
    public class ConnectionCountTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            loadPendingFriendRequests();
            return null;
        }
    }

    public final void loadPendingFriendRequests() {
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            return;
        }
        System.out.println("tracer emailIdToSearch:" + emailIdToSearch);
        System.out.println("tracer email:" + Preferences.get(getApplicationContext(), "USER_EMAIL", "User"));
        ArrayList<CAServerParameter> data = new ArrayList<CAServerParameter>();
        data.add(new CAServerParameter("user_code", "true"));
        data.add(new CAServerParameter("helloCode", helloCodeToSearch));
        // Fall back to the signed-in user's email when no profile email is given
        if (emailIdToSearch != null && !"null".equals(emailIdToSearch)) {
            data.add(new CAServerParameter("email", emailIdToSearch));
        } else {
            data.add(new CAServerParameter("email", Preferences.get(getApplicationContext(), "USER_EMAIL", "User")));
        }
        try {
            String res = CAServerInterface.callPHPActionSync(getApplicationContext(), "getPendingFriendRequest", data);
            System.out.println("tracer res:" + res);
            try {
                // The reply must be a JSON array, and each entry needs email, name, imageName and
                // helloCode, otherwise the parse throws and the UI update below does not run.
                final JSONArray requests = new JSONArray(res);
                for (int i = 0; i < requests.length(); i++) {
                    HashMap<String, String> item = new HashMap<>();
                    item.put("email", requests.getJSONObject(i).getString("email"));
                    item.put("name", requests.getJSONObject(i).getString("name"));
                    // Avatar names are mapped through getNewNameForOldAVatars before they are
                    // stored.
                    item.put("imageName", CAUtility.getNewNameForOldAVatars(requests.getJSONObject(i).getString("imageName")));
                    item.put("helloCode", requests.getJSONObject(i).getString("helloCode"));
                    followerItems.add(item);
                }
                // This method is called off the main thread, so the adapter and view changes are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FollowersAdapter adapter = UserPublicProfile.this.followersAdapter2;
                        adapter.notifyItemRangeInserted(adapter.getItemCount(), requests.length());
                        // The followers layout is shown only when there are search results and the
                        // privacy flag is "yes" in any letter case.
                        if (followerItems.size() > 0
                                && showFollowerList.toLowerCase().equals("yes")) {
                            UserPublicProfile.this.findViewById(com.helloenglish.ielts.R.id.myFollowersLayout)
                                    .setVisibility(View.VISIBLE);
                            ((TeacherProfileFragment) fragments.get(0))
                                    .updateFollowerList(followerItems);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        }
    }

    public class PremiumCoursesLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return false;
            }

            Log.i("PremiumTeacherCources", "Step 2 ListLoaded DoInBackground");
            premiumCourses = PremiumCourse.getAll(helloCodeToSearch);
            Log.i("PremiumTeacherCources", "Step 3 ListLoaded DoInBackground courseListSize = " + premiumCourses.size());
            if (premiumCourses.size() == 0)
                return false;

            try {
                String premiumCourseJson = Preferences.get(CAApplication.getApplication(), "PREMIUM_COURSE_DETAILS", "");

                // The course map is built only while the preference is empty, so once it has been
                // saved this task never rebuilds it.
                if ("".equals(premiumCourseJson)) {

                    JSONObject jsonObject = new JSONObject();

                    for (int i = 0; i < premiumCourses.size(); i++) {

                        PremiumCourse eachCourse = (PremiumCourse) premiumCourses.get(i);
                        JSONObject eachObject = new JSONObject();
                        eachObject.put("courseId", eachCourse.getCourseId());
                        eachObject.put("fromLanguageId", eachCourse.getCourseFromLanguageId());
                        eachObject.put("fromLanguage", eachCourse.getCourseFromLanguage());
                        eachObject.put("toLanguageId", eachCourse.getCourseToLanguageId());
                        eachObject.put("toLanguage", eachCourse.getCourseToLanguage());
                        eachObject.put("isPurchased", eachCourse.getCourseStatus());
                        eachObject.put("courseName", eachCourse.getCourseName());

                        // The same course object is stored under both its organisation id and its
                        // course id, so a lookup by either key finds it; if one course's
                        // organisation id equals another course's id, the entry written later
                        // replaces the earlier one.
                        jsonObject.put(String.valueOf(eachCourse.getOrganisationId()), eachObject);
                        jsonObject.put(String.valueOf(eachCourse.getCourseId()), eachObject);
                    }

                    // An empty map is not saved, which leaves the preference empty so the next run
                    // tries to build it again.
                    if (jsonObject.length() > 0) {
                        Preferences.put(CAApplication.getApplication(), "PREMIUM_COURSE_DETAILS", jsonObject.toString());
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            // If the task was cancelled while it was working, this returns false so onPostExecute
            // leaves the layout and counts alone.
            return !isCancelled();
        }


        @Override
        public void onPostExecute(final Boolean result) {
            Log.i("PremiumTeacherCources", "Step 4 onPostExecute result = " + result);

            if(result){
                photosLayout.setVisibility(View.VISIBLE);
                showCourses();
            }

        }

        @Override
        public void onCancelled(final Boolean result) {
        }
    }

    public class CourseSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("PremiumTeacherCources", "onREceive CourseSyncReceiver ");
            String message = intent.getStringExtra("message");
            Log.d("PremiumTeacherCources", "mesag eis "+message);

            if ("Success".equals(message)) {
                // The running load is cancelled and dropped before a new one starts, so at most
                // one task from this receiver updates the layout at a time.
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }

                loadTask = new PremiumCoursesLoadTask();
                // From API 11 the thread pool executor is used so this load runs alongside other
                // AsyncTasks rather than waiting behind them on the serial executor.
                if (Build.VERSION.SDK_INT >= 11) {
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    loadTask.execute();
                }
            }

        }
    }

    public class AppSectionsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        public ArrayList<CAFragment> fragments;

        public AppSectionsPagerAdapter(FragmentManager fm, ArrayList<CAFragment> fragments) {
            super(fm);
            // The list is copied, so nulling slots in destroyItem never changes the caller's list.
            this.fragments = new ArrayList<>(fragments);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The slot is set to null once its fragment is destroyed, so onPause and
            // setVisibleSlide skip null entries.
            fragments.set(position, null);
            super.destroyItem(container, position, object);

        }

        @Override
        public int getCount() {
            // The page count comes from the tab titles, not from the fragment list, so the two
            // lists must stay the same length.
            return tabTitles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which is
            // what lets refreshList swap in a new fragment list.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (String) tabTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            searchBox.clearFocus();
            hideKeyboard();
            // The other pages are hidden before the selected page is shown, and then the index is
            // saved for onPageScrollStateChanged.
            setVisibleSlide(position);
            selectedPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // This reads the tab index saved in onPageSelected, so it acts on the last selected
            // page and not on the page being dragged.
            fragments.get(selectedPosition).pageScrollStateChanged();

        }

        public void refreshList(ArrayList<CAFragment> fragments) {
            this.fragments = new ArrayList<>(fragments);
            notifyDataSetChanged();
        }

        public void onPause() {
            try {
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) != null)
                        fragments.get(i).setVisibility(false);
                }
            } catch (Throwable t) {
            }

        }

        public void setVisibleSlide(int pos) {
            try {
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) != null && i != pos)
                        fragments.get(i).setVisibility(false);
                }
                fragments.get(pos).setVisibility(true);
            } catch (Throwable t) {
                t.printStackTrace();
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
            }
        }
    }

    @Override
    public void onListFragmentInteraction(HashMap<String, Object> item) {
    }

    /*
    UGC Flow Video Delete Task
     */
    public class VideoDeleteTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public Boolean doInBackground(String... params) {

            // The first parameter must be the id of the video to delete.
            String id = params[0];
            String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
            ArrayList<CAServerParameter> data = new ArrayList<CAServerParameter>();
            data.add(new CAServerParameter("games", "true"));
            data.add(new CAServerParameter("id", id));
            data.add(new CAServerParameter("helloCode", helloCode));
            data.add(new CAServerParameter("delete", "1"));
            String res = "";
            try {
                res = CAServerInterface.callPHPActionSync(UserPublicProfile.this, "unpublishVideoAssetsData", data);
                JSONObject jobj = new JSONObject(res);
                if (jobj.has("success")) {
                    // The list is cleared before it is reloaded so the reload does not add items
                    // that are already there.
                    if (conversationItems != null)
                        conversationItems.clear();
                    loadConversations();
                    return true;
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result){
                Toast.makeText(UserPublicProfile.this, "Video has been deleted", Toast.LENGTH_SHORT).show();
            }

            // Tab index 8 is selected whether or not the delete succeeded.
            selectTab(8);

        }
    }

    public ImageView userImage;

    public FrameLayout rootView;

    public boolean isFriendRequestSent;

    public TextView displayPicLetter;

    public TextView locationSubtitle;

    public ImageView linkImage;

    public LinearLayout locationLayout;


    public String helloCode = "";

    public boolean isLocationSet = false;

    public int pageOffset = 0;

    /**
     * Description : FollowersAdapter
     * Function : extends RecyclerView.Adapter
     */
    public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.ViewHolder> {
        public Context context;
        public LayoutInflater inflater;

        public FollowersAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // The count is read from the activity's list on every call, so changes to that list
            // must be followed by a notify call.
            return followerItems.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Any missing key, such as a null helloCode or imageName, throws inside this block.
            // The exception is only printed, and the row keeps whatever the recycled holder last
            // showed from that step onward.
            try {
                // A map holding the "loadmore" key is a sentinel row. It shows only the progress
                // bar and none of the follower fields.
                if (((HashMap) followerItems.get(position)).containsKey("loadmore")) {
                    ViewHolder.getLoadingBar(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getInnerContainer(holder).setVisibility(View.GONE);
                } else {
                    ViewHolder.getLoadingBar(holder).setVisibility(View.GONE);
                    ViewHolder.getInnerContainer(holder).setVisibility(View.VISIBLE);
                    ViewHolder.getTitleView(holder)
                            .setText((CharSequence) ((HashMap) followerItems.get(position))
                            .get("name"));
                    ViewHolder.getHelloCodeView(holder)
                            .setText(((String) ((HashMap) followerItems.get(position))
                            .get("helloCode")).toString());
                    // Cycle the placeholder circle colour over four backgrounds
                    if (position % 4 == 0) {
                        // Position 0, 4, 8 and so on get yellow. Position 5 gives 5 % 4 = 1, which
                        // is red.
                        ViewHolder.getImageLayout(holder).setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_yellow);
                    } else if (position % 4 == 1) {
                        ViewHolder.getImageLayout(holder).setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_red);
                    } else if (position % 4 == 2) {
                        ViewHolder.getImageLayout(holder).setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_purple);
                    } else if (position % 4 == 3) {
                        ViewHolder.getImageLayout(holder).setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_light_blue);
                    }
                    ViewHolder.getNameLetterView(holder).setVisibility(View.VISIBLE);
                    String imageName = (String) ((HashMap) followerItems.get(position))
                            .get("imageName");
                    // Names starting with "avatar_" are looked up as drawable resources in the
                    // app's own package. Any other value is passed to Glide as a URL or path.
                    if (imageName.startsWith("avatar_")) {
                        int identifier = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                        // getIdentifier returns 0 for an unknown name. In that case nothing is
                        // loaded and the initial letter stays visible.
                        if (identifier > 0) {
                            Glide.with(UserPublicProfile.this).asBitmap().load(identifier)
                                    .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target,
                                        DataSource source, boolean isFirstResource) {
                                    // The letter is hidden only once a bitmap arrives. Returning
                                    // false leaves Glide's own handling of the target in place.
                                    ViewHolder.getNameLetterView(holder).setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Bitmap> target, boolean isFirstResource) {
                                    // On failure the letter stays visible as the fallback.
                                    return false;
                                }
                            }).into(ViewHolder.getUserImageView(holder));
                        }
                    } else {
                        // thumbnail(0.1F) first loads the same image at a tenth of the target
                        // size. For a 400 px view that is a 40 px preview.
                        Glide.with(UserPublicProfile.this).asBitmap().load(imageName).thumbnail(0.1F)
                                .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target,
                                    DataSource source, boolean isFirstResource) {
                                ViewHolder.getNameLetterView(holder).setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                    boolean isFirstResource) {
                                return false;
                            }
                        }).into(ViewHolder.getUserImageView(holder));
                    }
                    // The listener reads holder.getAdapterPosition() when the click happens rather
                    // than using the bound position. A click then opens the follower now at that
                    // row, even if the list has shifted since binding.
                    ViewHolder.getParentLayout(holder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("friendName",
                                    (String) ((HashMap) followerItems
                                    .get(holder.getAdapterPosition())).get("name"));
                            bundle.putBoolean("isCalledFromSearch", true);
                            bundle.putString("helloCode",
                                    (String) ((HashMap) followerItems
                                    .get(holder.getAdapterPosition())).get("helloCode"));
                            // This opens a new instance of this same activity for the follower and
                            // leaves the current profile in the back stack.
                            Intent intent = new Intent(UserPublicProfile.this, UserPublicProfile.class);
                            intent.putExtras(bundle);
                            UserPublicProfile.this.startActivity(intent);
                            UserPublicProfile.this.overridePendingTransition(com.helloenglish.ielts.R.anim.right_in,
                                    com.helloenglish.ielts.R.anim.left_out);
                        }
                    });
                    // An empty name throws here. Because this is the last binding step, the catch
                    // below only skips the letter, and the rest of the row stays bound.
                    ViewHolder.getNameLetterView(holder)
                            .setText("" + ((String) ((HashMap) followerItems.get(position))
                            .get("name")).toString().charAt(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            // With a null parent, the layout_ attributes on the XML root are not applied to the
            // item view.
            View view = inflater.inflate(com.helloenglish.ielts.R.layout.listitem_my_followers, null);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout parentLayout;
            public LinearLayout innerContainer;
            public TextView titleView;
            public TextView nameLetterView;
            public TextView helloCodeView;
            public RoundedImageView userImageView;
            public RelativeLayout imageLayout;
            public ProgressBar loadingBar;

            public ViewHolder(View view) {
                super(view);
                parentLayout = (LinearLayout) view.findViewById(com.helloenglish.ielts.R.id.parent);
                innerContainer = (LinearLayout) view.findViewById(com.helloenglish.ielts.R.id.innerContainer);
                titleView = (TextView) view.findViewById(R.id.title);
                nameLetterView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.userNameLetter);
                helloCodeView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.hellocodeTV);
                userImageView = (RoundedImageView) view.findViewById(com.helloenglish.ielts.R.id.userImage);
                imageLayout = (RelativeLayout) view.findViewById(com.helloenglish.ielts.R.id.imageLayout);
                loadingBar = (ProgressBar) view.findViewById(com.helloenglish.ielts.R.id.loadingBar);
                view.setOnClickListener(this);
            }

            public static ProgressBar getLoadingBar(ViewHolder holder) {
                return holder.loadingBar;
            }

            public static LinearLayout getInnerContainer(ViewHolder holder) {
                return holder.innerContainer;
            }

            public static TextView getTitleView(ViewHolder holder) {
                return holder.titleView;
            }

            public static TextView getHelloCodeView(ViewHolder holder) {
                return holder.helloCodeView;
            }

            public static RelativeLayout getImageLayout(ViewHolder holder) {
                return holder.imageLayout;
            }

            public static TextView getNameLetterView(ViewHolder holder) {
                return holder.nameLetterView;
            }

            public static RoundedImageView getUserImageView(ViewHolder holder) {
                return holder.userImageView;
            }

            public static LinearLayout getParentLayout(ViewHolder holder) {
                return holder.parentLayout;
            }

            @Override
            public void onClick(View view) {}
        }
    }

    /**
     * Description : SafeLinearLayoutManager
     * Function : LinearLayoutManager that swallows exceptions thrown while laying out children
     */
    public class SafeLinearLayoutManager extends LinearLayoutManager {
        public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Exceptions thrown during layout are printed and not rethrown. A failed layout pass
            // therefore does not crash the activity.
            // Any exception during layout is printed and swallowed instead of reaching
            // RecyclerView's caller.
            // Exceptions thrown while laying out children are printed and go no further than this
            // method.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Description : MyDubbingListAdapter
     * Function : extends BaseAdapter
     */
    public class MyDubbingListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return UserPublicProfile.this.dubbingList.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the map's content hash. Two rows with equal maps share an id, and changing
            // a map's entries changes its id.
            return UserPublicProfile.this.dubbingList.get(position).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            // Views are recycled, so every visibility this row changes must be set again for each
            // kind of row.
            if (view == null) {
                view = UserPublicProfile.this.getLayoutInflater()
                        .inflate(com.helloenglish.ielts.R.layout.listview_my_dubbing_selector_row, group, false);
            }
            RelativeLayout taskLayout = (RelativeLayout) view.findViewById(com.helloenglish.ielts.R.id.task_layout);
            ImageView taskImage = (ImageView) view.findViewById(com.helloenglish.ielts.R.id.task_image);
            TextView titleView = (TextView) view.findViewById(R.id.text);
            TextView subtitleView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.subtitle);
            TextView dateView = (TextView) view.findViewById(R.id.date);
            TextView loadMoreView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.tvLoadMore);
            TextView noMoreView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.tvNoMoreSearch);
            LinearLayout likeLayout = (LinearLayout) view.findViewById(com.helloenglish.ielts.R.id.likeLayout);
            TextView likesView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.likes);
            TextView dislikesView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.dislikes);
            // The "no more" label is always hidden, whatever kind of row this is.
            noMoreView.setVisibility(View.GONE);
            // A map with the "loadmore" key stands for the load-more row instead of a dubbing.
            if (getItem(position).containsKey("loadmore")) {
                loadMoreView.setVisibility(View.VISIBLE);
                taskLayout.setVisibility(View.GONE);
                loadMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // The text change is the only feedback. Each tap starts its own background
                        // thread.
                        loadMoreView.setText("Loading...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadMyDubbings();
                            }
                        }).start();
                    }
                });
            } else {
                loadMoreView.setVisibility(View.GONE);
                taskLayout.setVisibility(View.VISIBLE);
                titleView.setText((CharSequence) getItem(position).get("title"));
                // The subtitle uses previewId while the image below uses dubbingId, so an item
                // needs both keys.
                subtitleView.setText("Dubbing " + (String) getItem(position).get("previewId"));
                if (getItem(position).containsKey("likes")) {
                    likesView.setText((CharSequence) getItem(position).get("likes"));
                    likeLayout.setVisibility(View.VISIBLE);
                    if (getItem(position).containsKey("dislikes")) {
                        dislikesView.setText((CharSequence) getItem(position).get("dislikes"));
                    }
                }
                if (getItem(position).containsKey("createdAt")) {
                    dateView.setText((CharSequence) getItem(position).get("createdAt"));
                }
                // For example, dubbingId "42" gives RESOURCES_BASE_PATH +
                // "English-App/DubbingGame/Images/42.webp". A missing dubbingId concatenates as
                // "null".
                String imageUrl = Defaults.RESOURCES_BASE_PATH + "English-App/DubbingGame/Images/"
                        + (String) getItem(position).get("dubbingId") + ".webp";
                Glide.with(UserPublicProfile.this).load(imageUrl).thumbnail(0.1F)
                        .apply(RequestOptions.placeholderOf(com.helloenglish.ielts.R.drawable.conversation_placeholder_yellow))
                        .into(taskImage);
            }
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String url = "https://app.example/game-dubbing-preview/"
                    + (String) UserPublicProfile.this.dubbingList.get(position).get("previewId");
            Intent intent = new Intent(UserPublicProfile.this, NewDeeplinkUtility.class);
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", url);
            UserPublicProfile.this.startActivity(intent);
            // The profile is finished after the preview starts, so Back from the preview does not
            // return here.
            UserPublicProfile.this.finish();
            UserPublicProfile.this.overridePendingTransition(com.helloenglish.ielts.R.anim.right_in,
                    com.helloenglish.ielts.R.anim.left_out);
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return UserPublicProfile.this.dubbingList.get(position);
        }
    }

    /**
     * Description : MyConversationListAdapter
     * Function : extends BaseAdapter
     */
    public class MyConversationListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {
        @Override
        public int getCount() {
            return UserPublicProfile.this.conversationItems.size();
        }

        @Override
        public long getItemId(int position) {
            return UserPublicProfile.this.conversationItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            if (view == null) {
                view = UserPublicProfile.this.getLayoutInflater()
                        .inflate(com.helloenglish.ielts.R.layout.listview_my_conversation_selector_row, group, false);
            }
            RelativeLayout taskLayout = (RelativeLayout) view.findViewById(com.helloenglish.ielts.R.id.task_layout);
            ImageView taskImage = (ImageView) view.findViewById(com.helloenglish.ielts.R.id.task_image);
            TextView titleView = (TextView) view.findViewById(R.id.text);
            TextView subtitleView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.subtitle);
            TextView dateView = (TextView) view.findViewById(R.id.date);
            TextView loadMoreView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.tvLoadMore);
            TextView noMoreView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.tvNoMoreSearch);
            LinearLayout likeLayout = (LinearLayout) view.findViewById(com.helloenglish.ielts.R.id.likeLayout);
            TextView likesView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.likes);
            TextView dislikesView = (TextView) view.findViewById(com.helloenglish.ielts.R.id.dislikes);
            noMoreView.setVisibility(View.GONE);
            // A map with the "loadmore" key stands for the load-more row instead of a
            // conversation.
            if (getItem(position).containsKey("loadmore")) {
                loadMoreView.setVisibility(View.VISIBLE);
                taskLayout.setVisibility(View.GONE);
                loadMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        loadMoreView.setText("Loading...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadConversations();
                            }
                        }).start();
                    }
                });
            } else {
                loadMoreView.setVisibility(View.GONE);
                taskLayout.setVisibility(View.VISIBLE);
                titleView.setText((CharSequence) getItem(position).get("title"));
                subtitleView.setText("Conversation " + (String) getItem(position).get("previewId"));
                if (getItem(position).containsKey("likes")) {
                    likesView.setText((CharSequence) getItem(position).get("likes"));
                    likeLayout.setVisibility(View.VISIBLE);
                    if (getItem(position).containsKey("dislikes")) {
                        dislikesView.setText((CharSequence) getItem(position).get("dislikes"));
                    }
                }
                if (getItem(position).containsKey("createdAt")) {
                    dateView.setText((CharSequence) getItem(position).get("createdAt"));
                }
                // For example, previewId "17" gives Practice.BASE_PATH +
                // "conversation_preview/conversation_preview_17.webp".
                String imageUrl = Practice.BASE_PATH + "conversation_preview/conversation_preview_"
                        + (String) getItem(position).get("previewId") + ".webp";
                Glide.with(UserPublicProfile.this).load(imageUrl).thumbnail(0.1F)
                        .apply(RequestOptions.placeholderOf(com.helloenglish.ielts.R.drawable.conversation_placeholder_yellow))
                        .into(taskImage);
            }
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String url = "https://app.example/conversation_preview/"
                    + (String) UserPublicProfile.this.conversationItems.get(position).get("previewId");
            Intent intent = new Intent(UserPublicProfile.this, NewDeeplinkUtility.class);
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", url);
            // Unlike the dubbing list, the conversation preview is told whether this is the user's
            // own profile.
            intent.putExtra("isUserProfile", UserPublicProfile.this.isUserProfile());
            UserPublicProfile.this.startActivity(intent);
            // The profile is finished after the preview starts, so Back from the preview does not
            // return here.
            UserPublicProfile.this.finish();
            UserPublicProfile.this.overridePendingTransition(com.helloenglish.ielts.R.anim.right_in,
                    com.helloenglish.ielts.R.anim.left_out);
        }

        /**
         * Description : onItemLongClick Method
         * Function : asks the profile owner to confirm removal of a conversation video
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the owner's own profile offers deletion. For anyone else the long press is not
            // consumed.
            if (!UserPublicProfile.this.isUserProfile()) {
                return false;
            }
            try {
                // The previewId is captured when the long press happens. The dialog therefore
                // deletes that item even if the list changes while it is open.
                String previewId = UserPublicProfile.this.conversationItems.get(position).get("previewId");
                AlertDialog.Builder builder = new AlertDialog.Builder(UserPublicProfile.this);
                View dialogView = LayoutInflater.from(UserPublicProfile.this)
                        .inflate(com.helloenglish.ielts.R.layout.alert_dialog, null);
                TextView negativeButton = (TextView) dialogView.findViewById(com.helloenglish.ielts.R.id.negativeButton);
                TextView positiveButton = (TextView) dialogView.findViewById(com.helloenglish.ielts.R.id.positiveButton);
                ((TextView) dialogView.findViewById(com.helloenglish.ielts.R.id.titleText))
                        .setText(UserPublicProfile.this.getString(com.helloenglish.ielts.R.string.remove_video_popup_text));
                builder.setView(dialogView);
                builder.setInverseBackgroundForced(true);
                AlertDialog dialog = builder.create();
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // Cancelling only closes the dialog. No delete is started.
                        dialog.cancel();
                    }
                });
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // The dialog is closed before the network check, so it goes away even when
                        // offline.
                        dialog.dismiss();
                        // Offline, only a toast is shown. The offset and any running task are left
                        // untouched.
                        if (CAUtility.isConnectedToInternet(UserPublicProfile.this.getApplicationContext())) {
                            // Paging restarts from offset 0 before the delete runs.
                            pageOffset = 0;
                            // At most one delete task is tracked. A running one is cancelled, with
                            // interruption allowed, before its replacement starts.
                            if (deleteTask != null) {
                                deleteTask.cancel(true);
                            }
                            deleteTask = new VideoDeleteTask();
                            // THREAD_POOL_EXECUTOR lets the delete run in parallel instead of
                            // queueing behind other AsyncTasks on the default serial executor.
                            deleteTask
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{previewId});
                        } else {
                            Toast.makeText(UserPublicProfile.this.getApplicationContext(),
                                    com.helloenglish.ielts.R.string.network_error_1, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Showing a dialog on a destroyed activity throws, so it is shown only while the
                // activity is alive.
                if (!CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                    dialog.show();
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return UserPublicProfile.this.conversationItems.get(position);
        }
    }

    /**
     * Article image names from the server are appended directly to this path.
     */
    public static final String ARTICLE_IMAGE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Article Game/images/";

    /**
     * Video image names from the server are appended directly to this path.
     */
    public static final String VIDEO_IMAGE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Newsfeed/video/";

    /**
     * Fetches one page of the teacher's videos for helloCodeToSearch and adds them to the preview
     * list.
     */
    public class TeacherVideosTask extends AsyncTask<String, Void, Boolean> {
        public String errorMessage;

        @Override
        public Boolean doInBackground(String... params) {
            // params[0] is the offset and params[1] the limit, both as strings; limit must parse
            // as an integer.
            String offset = params[0];
            String limit = params[1];
            ArrayList<CAServerParameter> getTeacherArticlesParams = new ArrayList<CAServerParameter>();
            getTeacherArticlesParams.add(new CAServerParameter("teacher", "true"));
            getTeacherArticlesParams.add(new CAServerParameter("createdBy", "teacher"));
            getTeacherArticlesParams.add(new CAServerParameter("creatorId", helloCodeToSearch));
            getTeacherArticlesParams.add(new CAServerParameter("offset", offset));
            getTeacherArticlesParams.add(new CAServerParameter("limit", limit));
            try {
                String responseString = CAServerInterface.callPHPActionSync(UserPublicProfile.this, "getTeacherVideo", getTeacherArticlesParams);
                JSONObject response = new JSONObject(responseString);
                JSONArray videoResponse = response.optJSONArray("success");
                // A valid reply carries an array under "success". Anything else is treated as an
                // error reply.
                if (videoResponse != null) {
                    // Fewer results than requested: there is nothing more to load
                    if (Integer.valueOf(limit) > videoResponse.length())
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // View changes must run on the UI thread, so this is posted from
                                // the background task. With limit "10", 7 results hide the button;
                                // exactly 10 keep it shown even if no more exist.
                                findViewById(R.id.moreVideos).setVisibility(View.GONE);
                            }
                        });
                } else {
                    // The fallback text is used when the server sends no "error" field.
                    errorMessage = response.optString("error", "Error try again");
                    return false;
                }
                // Entries that are not JSON objects are skipped rather than failing the whole
                // page.
                for (int i = 0; i < videoResponse.length(); i++) {
                    JSONObject article = videoResponse.optJSONObject(i);
                    if(article != null) {
                        String id = article.optString("ID");
                        String title = article.optString("TITLE");
                        String category = article.optString("CATEGORY");
                        String difficulty = article.optString("DIFFICULTY");
                        String image = article.optString("IMAGE");
                        String path = article.optString("PATH");
                        final HashMap<String, String> item = new HashMap<>();
                        item.put("id", id);
                        item.put("title", title);
                        item.put("category", category);
                        item.put("difficulty", difficulty);
                        item.put("image", image);
                        item.put("path", path);
                        // The list is created on first use and every page is appended to it, so
                        // repeated calls with a growing offset build up one list instead of
                        // replacing it.
                        if(videoList == null)
                            videoList = new ArrayList<HashMap<String,String>>();
                        videoList.add(item);
                    }
                }
                // An empty "success" array still counts as success; onPostExecute then decides
                // which sections to hide.
                return true;
            } catch (Exception e) {
                // Network errors, JSON parse errors and a non-numeric limit all end here. The task
                // reports false and errorMessage is left unset.
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // On failure nothing on screen changes; the sections keep whatever state they already
            // had.
            if (success) {
                // With no items, both the section and its course list are hidden.
                if(videoList.size() > 0) {
                    bidContainer.setVisibility(View.VISIBLE);
                    showVideos();
                } else {
                    bidContainer.setVisibility(View.GONE);
                    courseListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fetches one page of the teacher's articles for helloCodeToSearch and adds them to the friend
     * list. Unlike videos, these items carry no "path".
     */
    public class ProfileFetchTask extends AsyncTask<String, Void, Boolean> {
        public String errorMessage;

        @Override
        public Boolean doInBackground(String... params) {
            String offset = params[0];
            String limit = params[1];
            ArrayList<CAServerParameter> getTeacherArticlesParams = new ArrayList<CAServerParameter>();
            getTeacherArticlesParams.add(new CAServerParameter("teacher", "true"));
            getTeacherArticlesParams.add(new CAServerParameter("createdBy", "teacher"));
            getTeacherArticlesParams.add(new CAServerParameter("creatorId", helloCodeToSearch));
            getTeacherArticlesParams.add(new CAServerParameter("offset", offset));
            getTeacherArticlesParams.add(new CAServerParameter("limit", limit));
            try {
                String responseString = CAServerInterface.callPHPActionSync(UserPublicProfile.this, "getTeacherArticles", getTeacherArticlesParams);
                JSONObject response = new JSONObject(responseString);
                JSONArray articleResponse = response.optJSONArray("success");
                if (articleResponse != null) {
                    // Fewer results than requested: there is nothing more to load
                    if (Integer.valueOf(limit) > articleResponse.length())
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.moreArticle).setVisibility(View.GONE);
                            }
                        });
                } else {
                    errorMessage = response.optString("error", "Error try again");
                    return false;
                }
                // Same paging rule as the video task: each item is appended, and the more button
                // was hidden above if the page came back short.
                for (int i = 0; i < articleResponse.length(); i++) {
                    JSONObject article = articleResponse.optJSONObject(i);
                    if(article != null) {
                        String id = article.optString("ID");
                        String title = article.optString("TITLE");
                        String category = article.optString("CATEGORY");
                        String difficulty = article.optString("DIFFICULTY");
                        String image = article.optString("IMAGE");
                        final HashMap<String, String> item = new HashMap<>();
                        item.put("id", id);
                        item.put("title", title);
                        item.put("category", category);
                        item.put("difficulty", difficulty);
                        item.put("image", image);
                        if(articleList == null)
                            articleList = new ArrayList<HashMap<String,String>>();
                        articleList.add(item);
                    }
                }
                return true;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            if (success) {
                // With no articles, both the tags section and the followers list are hidden.
                if(articleList.size() > 0) {
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    showArticles();
                } else {
                    emptyStateLayout.setVisibility(View.GONE);
                    followersList.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows video rows: images come from VIDEO_IMAGE_PATH, and a click launches the item as a task
     * by its numeric id.
     */
    public class FollowerListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

        public ArrayList<HashMap<String, String>> items;

        public FollowerListAdapter(ArrayList<HashMap<String, String>> items) {
            // The list is copied, so later changes to the caller's list are not shown until
            // updateItems is called.
            this.items = new ArrayList<>(items);
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return items.get(position);
        }

        public void updateItems(ArrayList<HashMap<String, String>> items) {
            // A fresh copy is taken before notifying, so the adapter never shares a list with the
            // caller.
            this.items = new ArrayList<>(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the map's hashCode, so two rows with identical fields share an id, and the
            // id changes if the map is edited after it is added.
            return items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated once per row and their children cached in the tag, so recycled
            // rows skip findViewById.
            VideoViewHolder articleVH;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.article_list_item_layout, parent,
                        false);
                articleVH = new VideoViewHolder();
                articleVH.title = convertView.findViewById(R.id.title);
                articleVH.category = convertView.findViewById(R.id.category);
                articleVH.difficultyLevel = convertView.findViewById(R.id.difficultyLevel);
                articleVH.image = convertView.findViewById(R.id.articleImage);
                articleVH.viewLayout = convertView.findViewById(R.id.viewLayout);
                articleVH.viewCount = convertView.findViewById(R.id.viewCount);
                // Cache it
                convertView.setTag(articleVH);
            } else
                articleVH = (VideoViewHolder) convertView.getTag();
            final HashMap<String, String> item = getItem(position);
            String title = item.get("title");
            String category = item.get("category");
            String difficultyLevel = item.get("difficulty");
            String image = item.get("image");
            // With no image the request is cleared, so a recycled row does not keep the previous
            // row's picture.
            if (CAUtility.isValidString(image)) {
                // A recycled row may have had its image hidden, so visibility is set again before
                // loading.
                articleVH.image.setVisibility(View.VISIBLE);
                Glide.with(UserPublicProfile.this).load(VIDEO_IMAGE_PATH + image).thumbnail(0.1f).apply(RequestOptions.placeholderOf(R.drawable.placeholder_articles)).into(articleVH.image);
            } else {
                Glide.with(UserPublicProfile.this).clear(articleVH.image);
            }
            articleVH.title.setText(title);
            articleVH.category.setText(category);
            articleVH.difficultyLevel.setText(difficultyLevel);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            HashMap<String, String> item = getItem(position);
            Log.i("ArticleTesting", "onItemClick position = " + position + " item= " + item);
            String videoId = item.get("id");
            final int orientation = getResources().getConfiguration().orientation;
            // The id must parse as an integer; an empty or non-numeric id throws
            // NumberFormatException here.
            wrapperUtility.launchTask(UserPublicProfile.this, 8, Integer.valueOf(videoId), 0, 1, false, false, "true", "", 1000, -1, null, orientation, false, false);
        }

        public class VideoViewHolder {
            public TextView title;
            public TextView category;
            public TextView difficultyLevel;
            public ImageView image;
            public LinearLayout viewLayout;
            public TextView viewCount;
        }
    }

    /**
     * Shows article rows: images come from ARTICLE_IMAGE_PATH, and a click opens EBookReading
     * for that article.
     */
    public class FollowingAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public ArrayList<HashMap<String, String>> items;

        public FollowingAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = new ArrayList<>(items);
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return items.get(position);
        }

        public void updateItems(ArrayList<HashMap<String, String>> items) {
            this.items = new ArrayList<>(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowingAdapter.ArticleViewHolder articleVH;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.article_list_item_layout, parent,
                        false);
                articleVH = new FollowingAdapter.ArticleViewHolder();
                articleVH.title = convertView.findViewById(R.id.title);
                articleVH.category = convertView.findViewById(R.id.category);
                articleVH.difficultyLevel = convertView.findViewById(R.id.difficultyLevel);
                articleVH.image = convertView.findViewById(R.id.articleImage);
                articleVH.viewLayout = convertView.findViewById(R.id.viewLayout);
                articleVH.viewCount = convertView.findViewById(R.id.viewCount);
                // Cache it
                convertView.setTag(articleVH);
            } else
                articleVH = (FollowingAdapter.ArticleViewHolder) convertView.getTag();
            final HashMap<String, String> item = getItem(position);
            String title = item.get("title");
            String category = item.get("category");
            String difficultyLevel = item.get("difficulty");
            String image = item.get("image");
            if (CAUtility.isValidString(image)) {
                articleVH.image.setVisibility(View.VISIBLE);
                Glide.with(UserPublicProfile.this).load(ARTICLE_IMAGE_PATH + image).thumbnail(0.1f).apply(RequestOptions.placeholderOf(R.drawable.placeholder_articles)).into(articleVH.image);
            } else {
                Glide.with(UserPublicProfile.this).clear(articleVH.image);
            }
            articleVH.title.setText(title);
            articleVH.category.setText(category);
            articleVH.difficultyLevel.setText(difficultyLevel);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            HashMap<String, String> item = getItem(position);
            Log.i("ArticleTesting", "onItemClick position = " + position + " item= " + item);
            Bundle extras = new Bundle();
            extras.putString("articleId", item.get("id"));
            extras.putString("language", "english");
            extras.putString("title", item.get("title"));
            extras.putString("smallImageName", item.get("image"));
            extras.putInt("callingfrom", 1);
            extras.putString("taskTitle", item.get("title"));
            extras.putString("isTeacherArticle", "true");
            extras.putInt("organization", 0);
            extras.putString("isCalledFromApp", "true");
            // The article screen reads these extras by key, so the key names must stay in step
            // with it.
            Intent i = new Intent(getApplicationContext(), EBookReading.class);
            i.putExtras(extras);
            startActivity(i);
            // The transition must follow startActivity to apply to this launch.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        public class ArticleViewHolder {
            public TextView title;
            public TextView category;
            public TextView difficultyLevel;
            public ImageView image;
            public LinearLayout viewLayout;
            public TextView viewCount;
        }
    }

    /**
     * Lists the teacher's premium courses; a click opens the course through the deeplink screen.
     */
    public class CourseListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public ArrayList<PremiumCourse> courses;

        /**
         * The list is copied on creation, so later changes to the caller's list need updateItems.
         */
        public CourseListAdapter(ArrayList<PremiumCourse> teacherCourseList) {
            this.courses = new ArrayList<>(teacherCourseList);
            Log.d("PremiumTeacherCources","teacherCourseList is "+courses);
        }

        @Override
        public PremiumCourse getItem(int position) {
            Log.d("PremiumTeacherCources",position + " teacherCourseList  getItem is "+ String.valueOf(courses.get(position)));

            return courses.get(position);
        }

        public void updateItems(ArrayList<PremiumCourse> items) {
            this.courses = new ArrayList<>(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            Log.d("PremiumTeacherCources","teacherCourseList  getCount is "+ courses.size());
            return courses.size();
        }

        @Override
        public long getItemId(int position) {
            return courses.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d("PremiumTeacherCources", "Inside getView " + position);
            CourseViewHolder courseVH;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.course_list_item_layout, parent,
                        false);
                courseVH = new CourseViewHolder();
                courseVH.title = convertView.findViewById(R.id.tileTitle);
                courseVH.description = convertView.findViewById(R.id.tileDescription);
                courseVH.price = convertView.findViewById(R.id.price);
                courseVH.image = convertView.findViewById(R.id.tileImage);
                // Cache it
                convertView.setTag(courseVH);
            } else
                courseVH = (CourseViewHolder) convertView.getTag();
            final PremiumCourse item = getItem(position);
            item.getOrganisationId();
            String title = item.getCourseTitle();
            String description = item.getCourseDescription();
            String price = item.getCoursePrice();
            String image = item.getCourseImageName();
            String cur = item.getCourseCurrency();
            String interCur = item.getInternationalCourseCurrency();
            item.getCourseName();

            if (CAUtility.isValidString(image)) {
                courseVH.image.setVisibility(View.VISIBLE);
                // Course images are loaded from the value exactly as given, with no base path and
                // no placeholder, unlike the article and video rows.
                Glide.with(UserPublicProfile.this).load(image).thumbnail(0.1f).into(courseVH.image);
            } else {
                Glide.with(UserPublicProfile.this).clear(courseVH.image);
            }
            courseVH.title.setText(title);
            courseVH.description.setText(description);
            String courseCur = null;
            // The country is taken from the default time zone on every bind. Only "india" (any
            // case) shows the local currency; every other country shows the international one.
            if(!"india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))){
               courseCur = interCur;
            }else{
                courseCur = cur;
            }
            courseVH.price.setText(courseCur + " " + price);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            PremiumCourse item = getItem(position);
            // The route is built only from the course name; the other course fields are not used
            // for navigation.
            String routeCta = "https://app.example/premium/courses/" + item.getCourseName();

            // The URL is passed as an extra, so NewDeeplinkUtility does the routing.
            Intent i = new Intent(UserPublicProfile.this.getApplicationContext(), NewDeeplinkUtility.class);
            Log.d("PremiumTeacherCources", "cta is " + routeCta);
            i.putExtra("isCalledFromApp", "true");
            i.putExtra("url", routeCta);

            startActivity(i);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        public class CourseViewHolder {
            public TextView title;
            public TextView description;
            public TextView price;
            public ImageView image;
        }
    }

    public TextView profileAvatarTxt;

    /**
     * Adapter over questionList. Each entry is a string map, and the key it
     * carries picks the row kind. The checks run in a fixed order (arrow, postTypeTitle,
     * noquestion, noanswer, creationDate) and the first key that matches wins. A map with none of
     * these keys shows only the default state.
     */
    public class MyArticleListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        @Override
        public int getCount() {
            return  questionList.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return  (HashMap<String, String>) questionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are identified by position alone.
            return  0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled. Any view a branch below changes has to be reset in the default
            // block, or a recycled row keeps the previous row's state.
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(com.helloenglish.ielts.R.layout.listitem_forum_questions, parent, false);

                holder = new ViewHolder();
                holder.questionLayout = (LinearLayout) convertView.findViewById(com.helloenglish.ielts.R.id.question1);
                holder.imageLayout = (RelativeLayout) convertView.findViewById(com.helloenglish.ielts.R.id.imageLayout);
                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                holder.questionText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.question);
                holder.answerCountText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.answerCount);
                holder.bestAnswerText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.bestAnswer);
                holder.userImage = (ImageView) convertView.findViewById(com.helloenglish.ielts.R.id.userImage);
                holder.optionButton = (ImageView) convertView.findViewById(com.helloenglish.ielts.R.id.optionButton);
                holder.createdAtText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.createdAt);
                holder.arrowContainer = (LinearLayout) convertView.findViewById(com.helloenglish.ielts.R.id.arrowContianer);
                holder.arrow = (ImageView) convertView.findViewById(com.helloenglish.ielts.R.id.arrow);
                holder.titleContainer = (RelativeLayout) convertView.findViewById(com.helloenglish.ielts.R.id.titleContianer);
                holder.addQuestionLayout = (LinearLayout) convertView.findViewById(com.helloenglish.ielts.R.id.addQuestionLayout);
                holder.postTypeTitle = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.postTypeTitle);
                // This size is set again in the postTypeTitle branch, so both places have to
                // change together.
                holder.postTypeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.noMyQuestionText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.noMyQuestion);
                holder.noMyAnswerText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.noMyAnswer);
                holder.settingLayout = (LinearLayout) convertView.findViewById(com.helloenglish.ielts.R.id.settingLayout);
                holder.settingButton = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.settingButton);
                holder.arrowBlueBottom = convertView.findViewById(com.helloenglish.ielts.R.id.arrowBlueBottom);
                holder.loadMoreText = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.loadMoreText);
                holder.divider = (LinearLayout) convertView.findViewById(com.helloenglish.ielts.R.id.divider);
                holder.answerLayout = (LinearLayout) convertView.findViewById(com.helloenglish.ielts.R.id.answerLayout);
                holder.questionMark = (TextView) convertView.findViewById(com.helloenglish.ielts.R.id.questionMark1);
                holder.questionMark.setTypeface(typeface);
                // The special-language font is applied only when a row is first inflated. Recycled
                // rows already carry it.
                Typeface customTypefaceQuestion = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (customTypefaceQuestion != null) {
                    CAUtility.setFontToAllTextView(getApplicationContext(), convertView, customTypefaceQuestion);
                }

                // The margin is 10 dp converted to pixels and truncated. For example, a density of
                // 2.625 gives 26.25, which becomes 26 px.
                int marginValue = (int) (10*CAUtility.getDensity(getApplicationContext()));
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.divider.getLayoutParams();
                param.topMargin = marginValue;
                holder.divider.setLayoutParams(param);


                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set elements to their default state.
            holder.arrowContainer.setVisibility(View.GONE);
            holder.titleContainer.setVisibility(View.GONE);
            holder.addQuestionLayout.setVisibility(View.GONE);
            holder.noMyQuestionText.setVisibility(View.GONE);
            holder.noMyAnswerText.setVisibility(View.GONE);
            holder.settingLayout.setVisibility(View.GONE);
            holder.questionLayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.answerLayout.setVisibility(View.GONE);


            // Listeners are attached on every bind, not only at inflation, so that each closure
            // captures this row's item and position rather than those of a recycled row.
            holder.addQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(com.helloenglish.ielts.R.id.searchBox1).requestFocus();
                }
            });
            holder.settingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            holder.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), ForumSetting.class);
                    UserPublicProfile.this.startActivity(intent);
                    overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
                }
            });


            final HashMap<String, String> item = getItem(position);
            // Colours cycle every 5 rows. For example, position 7 gives 7 % 5 = 2, which is red.
            // This colour stays until an answer image loads.
            int mod = position%5;
            if(mod==0) {
                holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_green);
            }else if(mod==1) {
                holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_yellow);
            }else if(mod==2) {
                holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_red);
            }else if(mod==3) {
                holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_purple);
            }else if(mod==4) {
                holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_light_blue);
            }
            holder.questionMark.setVisibility(View.VISIBLE);

            // Load-more row. It hides the arrow and divider and shows only the load-more text.
            if (item.containsKey("arrow")) {
                holder.arrowBlueBottom.setVisibility(View.INVISIBLE);
                holder.loadMoreText.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.arrowContainer.setVisibility(View.VISIBLE);

                holder.divider.setVisibility(View.GONE);

                holder.loadMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        // With no connection the request is skipped, and the tab state is left
                        // untouched.
                        if(!CAUtility.isConnectedToInternet(UserPublicProfile.this)){
                            CAUtility.showToast(getString(com.helloenglish.ielts.R.string.network_error_1));
                            return;
                        }

                        // Tab state 0 is set before the background fetch starts, and state 8 is
                        // set once the UI has been refreshed. The two calls must stay paired,
                        // including on the paths where the parse fails.
                        selectTab(0);
                        // The network call runs off the main thread. All view changes are posted
                        // back through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                    try {
                                        String res = fetchQuestions(sortMode, String.valueOf(selectedTab), "answeredbyme");
                                        Log.i("LoadmoreRes", "res = " + res);
                                        if (res != null) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(res);
                                                JSONArray jsonArray = jsonObject.getJSONArray("answeredByMe");
                                                // Fewer than 10 results means there is no further
                                                // page. The load-more row at this position is then
                                                // removed before the new rows are parsed in.
                                                if(jsonArray.length()<10) {
                                                    questionList.remove(position);
                                                }
                                                addAnswers(jsonArray, String.valueOf(selectedTab));
                                            } catch (Exception e) {
                                                if (CAUtility.isDebugModeOn) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // With an adapter present the list is just
                                                // refreshed. Without one, the whole profile is
                                                // loaded again.
                                                if(my_questions_list.getAdapter()!= null) {
                                                    ((MyArticleListAdapter) my_questions_list.getAdapter()).notifyDataSetChanged();
                                                }else {
                                                    loadProfileData();
                                                }
                                                selectTab(8);
                                            }
                                        });
                                    }catch (Exception e){
                                        if (CAUtility.isDebugModeOn) {
                                            e.printStackTrace();
                                        }
                                    }

                            }
                        }).start();
                    }
                });

            } else if (item.containsKey("postTypeTitle")) {
                holder.titleContainer.setVisibility(View.VISIBLE);
                holder.postTypeTitle.setText(item.get("postTypeTitle"));
                holder.postTypeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.divider.setVisibility(View.GONE);

                holder.optionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's on-screen coordinates go to showSortOptions along with the
                        // item's type.
                        int location[] = new int[2];
                        view.getLocationOnScreen(location);
                        showSortOptions(item.get("type"), location);
                    }
                });


            } else if (item.containsKey("noquestion")) {
                holder.divider.setVisibility(View.GONE);
                holder.noMyQuestionText.setVisibility(View.VISIBLE);
                holder.noMyQuestionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else if (item.containsKey("noanswer")) {
                holder.divider.setVisibility(View.GONE);
                holder.noMyAnswerText.setVisibility(View.VISIBLE);
                holder.noMyAnswerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                // The comparison ignores case. Any value other than "unanswered" gets the "haven't
                // answered" text.
                if("unanswered".equalsIgnoreCase(item.get("noanswer"))) {
                    holder.noMyAnswerText.setText("You don't have any unanswered questions.");
                }else {
                    holder.noMyAnswerText.setText("You haven't answered any questions, yet.");
                }
            } else if (item.containsKey("creationDate")) {
                holder.divider.setVisibility(View.VISIBLE);

                holder.questionLayout.setVisibility(View.VISIBLE);
                holder.questionText.setText(item.get("QuestionBody"));
                holder.answerCountText.setText(item.get("NumberOfAnswer"));

                if (item.containsKey("AnswerBody")) {
                    holder.bestAnswerText.setText(item.get("AnswerBody"));
                    // An empty AnswerBody keeps the answer section hidden.
                    if(!item.get("AnswerBody").equalsIgnoreCase("")) {
                        holder.answerLayout.setVisibility(View.VISIBLE);
                        // Glide is not started for a destroyed activity, because Glide.with cannot
                        // be used on one.
                        if(!CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                            // This is a final copy of holder so the Glide callback can reach the
                            // row's views.
                            final ViewHolder itemHolder = holder;
                            Glide.with(UserPublicProfile.this).load(item.get("answerImage"))
                                    .thumbnail(0.1f).apply(RequestOptions.circleCropTransform()).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide go on with its normal failure
                                    // handling. The coloured circle and question mark stay in
                                    // place.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Once a picture arrives, the coloured circle becomes grey and
                                    // the question mark is hidden. Returning false still lets
                                    // Glide put the image into userImage.
                                    itemHolder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_grey);
                                    itemHolder.questionMark.setVisibility(View.GONE);
                                    return false;
                                }

                            }).into(holder.userImage);
                        }
                    }else {
                        // This clears any image a recycled row still holds from an earlier item.
                        if(!CAUtility.isActivityDestroyed(UserPublicProfile.this))
                            Glide.with(UserPublicProfile.this).clear(holder.userImage);
                    }
                }

                holder.createdAtText.setText(item.get("creationDate"));
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Only rows that carry a QuestionId open a question. Title, load-more and placeholder
            // rows do nothing on click.
            final HashMap<String, String> item = getItem(position);
            if (item.containsKey("QuestionId")) {
                openQuestion(item.get("QuestionId"),item.get("QuestionBody"),item.get("creationDate"),item.get("userName"));
            }

        }

        /**
         * Caches the row's child views so findViewById runs only when a row is inflated.
         */
        public class ViewHolder {
            public LinearLayout questionLayout;
            public RelativeLayout imageLayout;
            public TextView dateText;
            public TextView questionText;
            public TextView answerCountText;
            public TextView bestAnswerText;
            public ImageView userImage;
            public ImageView optionButton;
            public TextView createdAtText;
            public LinearLayout arrowContainer;
            public ImageView arrow;
            public RelativeLayout titleContainer;
            public LinearLayout addQuestionLayout;
            public TextView postTypeTitle, noMyQuestionText, noMyAnswerText;
            public LinearLayout divider;
            public LinearLayout answerLayout;
            public TextView questionMark;
            public LinearLayout settingLayout;
            public TextView settingButton, loadMoreText;
            public View arrowBlueBottom;
        }

    }

    public FollowerListAdapter followerListAdapter;

    public LinearLayout infoLayout;

    public PremiumCoursesLoadTask loadTask;

    public TextView studyView;

    public TextView verifiedView;

    public int lastTabPosition;

    public String profileImageUrl;

    public boolean profileLoaded;

    public FrameLayout headerFrame;

    public LinearLayout actionsLayout;

    public RecyclerView recyclerView;

    /**
     * Empty means the user's own profile. ProfileLoadTask fills it with the user's own code.
     */
    public String helloCodeToSearch = "";

    public boolean isSectionExpanded = false;

    public int currentTab = 0;

    /**
     * This task is used to load Student profile
     */
    public class ProfileLoadTask extends AsyncTask<Void, Void, Integer> {
        @Override
        public Integer doInBackground(Void... params) {
            // When the task is cancelled or the activity is destroyed, this returns 0.
            // onPostExecute still runs afterwards and ignores the result.
            if(!isCancelled() && !CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                lastQuery = Preferences.get(UserPublicProfile.this, "USER_HELLO_CODE", "");

                //Get user's referral code if not available
                if ("".equals(lastQuery)) {
                    CAUtility.getReferreralCode(getApplicationContext());
                    lastQuery = Preferences.get(UserPublicProfile.this, "USER_HELLO_CODE", "");
                }

                // An empty helloCodeToSearch means the user is opening their own profile. From
                // here on, it holds the user's own code.
                if ("".equals(helloCodeToSearch)) {
                    helloCodeToSearch = lastQuery;
                }

                // When the searched code equals the user's own code, the own-profile path runs.
                // The refresh runs only when online and when IS_USER_GET_BLOCK_STATUS is still
                // false.
                if (lastQuery.equals(helloCodeToSearch)) {
                    if (!Preferences.get(getApplicationContext(), "IS_USER_GET_BLOCK_STATUS", false) && CAUtility.isConnectedToInternet(getApplicationContext())) {
                        loadBlockedStatus();
                    }
                    // The follow status is fetched whenever the device is online. When offline, it
                    // is fetched only if no profile data was ever synced, that is, the stored
                    // value is still the "{}" default.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        fetchUserProfile(cachedTitle, helloCodeToSearch, true);
                    } else if (Preferences.get(getApplicationContext(), "USER_PROFILE_SYNCED_DATA", "{}").equals("{}")) {
                        fetchUserProfile(cachedTitle, helloCodeToSearch, true);
                    }
                } else {
                    // Any other code is another user's profile, so the last argument is false.
                    fetchUserProfile(cachedTitle, helloCodeToSearch, false);
                }
                return null;
            }

            // onPostExecute does not look at this value. Both paths end with the same UI setup.
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            selectTab(8);
            // Own profile is decided against the stored USER_HELLO_CODE as it is at this moment,
            // not against the value doInBackground saw.
            boolean ownProfile = helloCodeToSearch.equals(Preferences.get(getApplicationContext(), "USER_HELLO_CODE", ""));
            if (ownProfile) {
                addFriend.setVisibility(View.GONE);
                addFriendTeacher.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                studyView.setVisibility(View.VISIBLE);
                followingTV.setVisibility(View.VISIBLE);
                nameText2.setVisibility(View.GONE);
                bioText.setVisibility(View.VISIBLE);
                updateCity.setVisibility(View.VISIBLE);
                editProfileText.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.VISIBLE);
                articlesSection.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                // A blocked own profile gets the same layout that BlockProfileTask sets after
                // blocking: nav layout shown, avatar hidden, overflow hidden, cover image visible.
                if (Preferences.get(getApplicationContext(), "IS_USER_PROFILE_BLOCK", false)) {
                    blockLayout.setVisibility(View.VISIBLE);
                    availableIcon.setVisibility(View.GONE);
                    articlesSection.setVisibility(View.GONE);
                    coverImage.setVisibility(View.VISIBLE);
                }
                Log.d("StudentAvailable", "called 2 ");
                // Tab states are keyed 0 to 6. The own-profile set enables 2, 3, 4 and 5. Every
                // branch writes all seven keys, so no entry from an earlier run survives.
                menuVisibility.put(0, false);
                menuVisibility.put(1, false);
                menuVisibility.put(2, true);
                menuVisibility.put(3, true);
                menuVisibility.put(4, true);
                menuVisibility.put(5, true);
                menuVisibility.put(6, false);
                isPro = Preferences.get(getApplicationContext(), "IS_PRO_USER", false);
                isGold = Preferences.get(getApplicationContext(), "IS_GOLD_USER", false);
                isPlatinum = Preferences.get(getApplicationContext(), "IS_PLATINUM_USER", false);
            } else if (isFriend) {
                addFriend.setVisibility(View.GONE);
                addFriendTeacher.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                studyView.setVisibility(View.VISIBLE);
                followingTV.setVisibility(View.VISIBLE);
                nameText2.setVisibility(View.VISIBLE);
                bioText.setVisibility(View.GONE);
                updateCity.setVisibility(View.GONE);
                editProfileText.setVisibility(View.GONE);
                Log.d("StudentAvailable", "called 3 ");
                menuVisibility.put(0, true);
                menuVisibility.put(1, false);
                menuVisibility.put(2, false);
                menuVisibility.put(3, false);
                menuVisibility.put(4, false);
                menuVisibility.put(5, true);
                menuVisibility.put(6, false);
            } else {
                Log.d("StudentAvailable", "called 4 ");
                menuVisibility.put(0, false);
                menuVisibility.put(1, true);
                menuVisibility.put(2, false);
                menuVisibility.put(3, false);
                menuVisibility.put(4, false);
                menuVisibility.put(5, true);
                menuVisibility.put(6, false);
                availableIcon.setVisibility(View.GONE);
                addFriend.setVisibility(View.VISIBLE);
                addFriendTeacher.setVisibility(View.VISIBLE);
                // The divider sits next to the verified view, so it is shown only when that view
                // is visible.
                if (verifiedView.getVisibility() == View.VISIBLE) {
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    dividerView.setVisibility(View.GONE);
                }
                studyView.setVisibility(View.GONE);
                followingTV.setVisibility(View.GONE);
                // When isBlocked is true, both buttons read friend_follow_back. Otherwise they
                // read friend_follow.
                if (isBlocked) {
                    addFriend.setText(getString(com.helloenglish.ielts.R.string.friend_follow_back));
                    addFriendTeacher.setText(getString(com.helloenglish.ielts.R.string.friend_follow_back));
                } else {
                    addFriend.setText(getString(com.helloenglish.ielts.R.string.friend_follow));
                    addFriendTeacher.setText(getString(com.helloenglish.ielts.R.string.friend_follow));
                }
            }
            // The prefix and the code are joined with no separator. For example, prefix "abc/" and
            // code "XY12" give "abc/XY12".
            backText.setText(profileUrlPrefix + helloCodeToSearch);
            // updateProfileData and refreshLocation run after the tab states and visibilities
            // above are set, so they see the final layout.
            updateProfileData(false);
            loadLastKnownLocation();
        }
    }

    /**
     * This task is used to block or unblock the user's profile
     */
    public class BlockProfileTask extends AsyncTask<Integer, Void, Integer> {

        /**
         * Result codes: 0 means the task was cancelled or the activity was destroyed, 1 means the
         * server replied with "success", 2 means it replied with "error", and 3 means any other
         * reply or an exception.
         */
        @Override
        public Integer doInBackground(Integer... params) {
            if(!isCancelled() && !CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                try {
                    // params[0] is sent as-is as the isBlocked value. The caller must pass at
                    // least one argument, or this throws and the task returns 3.
                    int blockValue = params[0];
                    String userEmail = UserEarning.getUserId(getApplicationContext());
                    ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
                    nameValuePairs.add(new CAServerParameter("user_profile", "true"));
                    nameValuePairs.add(new CAServerParameter("isBlocked", String.valueOf(blockValue)));
                    nameValuePairs.add(new CAServerParameter("email", userEmail));
                    String result = CAServerInterface.callPHPActionSync(getApplicationContext(), "updateIsSearchBlocked", nameValuePairs);
                    // A reply with neither "success" nor "error" as a key is treated as code 3.
                    // Only key presence is checked, not the values.
                    JSONObject json = new JSONObject(result);
                    if (json.has("success")) {
                        return 1;
                    } else if (json.has("error")) {
                        return 2;
                    } else {
                        return 3;
                    }
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
                return 3;
            }else {
                return 0;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            selectTab(8);
            // This default message is shown for both 0 and 3. A cancelled task and a failed
            // request therefore look the same to the user.
            String message = "Unable to connect to Hello-English server.";
            if (result == 1) {
                boolean isBlocked = Preferences.get(getApplicationContext(), "IS_USER_PROFILE_BLOCK", false);
                // isBlocked holds the state from before this request. The stored flag is flipped
                // first, and the UI below is then chosen from the old value, so "was blocked"
                // leads to the unblocked layout.
                Preferences.put(getApplicationContext(), "IS_USER_PROFILE_BLOCK", !isBlocked);
                if (isBlocked) {
                    blockLayout.setVisibility(View.GONE);
                    availableIcon.setVisibility(View.GONE);
                    articlesSection.setVisibility(View.VISIBLE);

                    coverImage.setVisibility(View.VISIBLE);
                    message = "Profile has been unblocked.";
                } else {
                    blockLayout.setVisibility(View.VISIBLE);
                    availableIcon.setVisibility(View.GONE);
                    articlesSection.setVisibility(View.GONE);
                    coverImage.setVisibility(View.VISIBLE);
                    message = "Profile has been blocked.";
                }
            } else if (result == 2) {
                message = "Error, Please try again.";
            }

            // Every outcome shows a toast, styled and given the special-language typeface when one
            // is set.
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface font = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (font != null) {
                CAUtility.setFontToAllTextView(UserPublicProfile.this, toast.getView(), font);
            }
            toast.show();
        }
    }

    /**
     * This task is used to remove this user from the friend list
     */
    public class RemoveFriendTask extends AsyncTask<Void, Void, Integer> {
        @Override
        public Integer doInBackground(Void... params) {
            if(!isCancelled() && !CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                try {
                    String userEmail = UserEarning.getUserId(getApplicationContext());
                    ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
                    nameValuePairs.add(new CAServerParameter("user_code", "true"));
                    nameValuePairs.add(new CAServerParameter("friend_email", cachedTitle));
                    nameValuePairs.add(new CAServerParameter("email", userEmail));
                    String result = CAServerInterface.callPHPActionSync(getApplicationContext(), "removeFriendFromList", nameValuePairs);
                    JSONObject json = new JSONObject(result);
                    if (json.has("success")) {
                        String fromLanguage = Defaults.getInstance(getApplicationContext()).fromLanguage;
                        // The friend is removed from the local FriendsFollowers store only after
                        // the server confirms with "success". On "error" or a failure, local data
                        // is left as it was.
                        FriendsFollowers.removeFriend(helloCodeToSearch, fromLanguage);
                        return 1;
                    } else if (json.has("error")) {
                        return 2;
                    } else {
                        return 3;
                    }
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
                return 3;
            }else {
                return 0;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            selectTab(8);
            String message = "Unable to connect to Hello-English server.";
            if (result == 1) {
                // The topic named by the hello code is left only when the profile was already followed.
                if(isAlreadyFollowing) {
                    CAUtility.unSubscribeToTopic(helloCodeToSearch);
                }
                // RESULT_OK tells the calling screen that the friend was removed. The activity
                // then closes with the left_in and right_out animation.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(com.helloenglish.ielts.R.anim.left_in, com.helloenglish.ielts.R.anim.right_out);
                message = "Successfully Removed.";
            } else if (result == 2) {
                message = "Error, Please try again.";
            }

            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface font = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (font != null) {
                CAUtility.setFontToAllTextView(UserPublicProfile.this, toast.getView(), font);
            }
            toast.show();
        }
    }

    /**
     * This task is used to add Student as a Friend
     */
    public class AddFollowerTask extends AsyncTask<String, Void, Boolean> {
        @Override
        public Boolean doInBackground(String... params) {
            if(!isCancelled() && !CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                // The arguments are passed to addFollower unchanged, together with the already-following
                // flag.
                return CAUtility.addFollower(UserPublicProfile.this, isAlreadyFollowing, params);
            }else {
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // A false result, including one from a cancelled task, leaves the screen untouched.
            boolean success = result;

            // On failure nothing changes, and the follow buttons stay as they were.
            if (success) {
                addFriend.setVisibility(View.GONE);
                addFriendTeacher.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                studyView.setVisibility(View.VISIBLE);
                followingTV.setVisibility(View.VISIBLE);
                Log.d("StudentAvailable", "called 1 ");
                menuVisibility.put(0, true);
                menuVisibility.put(1, false);
                menuVisibility.put(2, false);
                menuVisibility.put(3, false);
                menuVisibility.put(4, false);
                menuVisibility.put(5, true);
                menuVisibility.put(6, false);
            }
        }

        @Override
        public void onPreExecute() {}
    }

    public boolean friendsImagesHidden;

    /**
     * Rows are maps read by key: "designation", "name" and "imageName" fill a row, and
     * "friend_email" is used on click.
     */
    public class PublicProfileListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public Context context;
        public ArrayList<HashMap<String, String>> items;
        public LayoutInflater inflater;

        /**
         * The context is always an Activity, so the cast before overridePendingTransition in
         * openProfile holds.
         */
        public PublicProfileListAdapter(Activity context, ArrayList<HashMap<String, String>> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }


        public final void openProfile(String friendEmail) {
            Log.d("IshaPublicProfileSearch", "openProfile email is "+friendEmail);

            Bundle b = new Bundle();
            b.putString("emailId", friendEmail);
            Log.d("PubProf", "email 3 is "+friendEmail);
            b.putBoolean("isCalledFromSearch", true);
            Intent intent = new Intent(context, UserPublicProfile.class);
            // The profile opens as a new instance of this same activity, started in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(b);
            context.startActivity(intent);

            ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HashMap<String, String> getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            boolean inflateView = true;
            ViewHolder holder;
            if (view == null) {
                if (CAUtility.isTablet(context))
                    CAUtility.setFontSizeToAllTextView(context, view);
                holder = null;
            } else {
                holder = (ViewHolder) view.getTag();
                // A recycled view without a holder is reused as it is
                if (holder == null) {
                    inflateView = false;
                }
            }

            // A recycled view that carries a holder is still replaced by a fresh inflation; only
            // the holder object is kept.
            if (inflateView) {
                if (holder == null) {
                    holder = new ViewHolder();
                }
                view = inflater.inflate(R.layout.listitem_profile_search_index, parent, false);
                view.setTag(holder);
            }

            // The holder's views are looked up on every call because the row view may have just
            // been inflated.
            holder.emailView = (TextView) view.findViewById(R.id.emailTV);
            holder.nameView = (TextView) view.findViewById(R.id.nameTV);
            holder.imageView = (ImageView) view.findViewById(R.id.userImage);

            HashMap<String, String> item = getItem(position);

            // The row's email field shows the "designation" entry, not the address used to open
            // the profile.
            String email = item.get("designation");
            String name = item.get("name");
            String imageUrl = item.get("imageName");

            holder.emailView.setText(email);
            holder.nameView.setText(name);
            // Glide rejects a destroyed activity, so no image load is started once this screen is
            // gone.
            if(!CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                // A thumbnail at a tenth of full size is shown until the full image arrives.
                Glide.with(UserPublicProfile.this).load(imageUrl).thumbnail(0.1f)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.imageView);
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.d("IshaProfileSearchNew", "onItemClick");

            HashMap<String, String> item = getItem(position);

            String email = item.get("friend_email");

            openProfile(email);
        }

        public class ViewHolder {
            public TextView emailView;
            public TextView nameView;
            public ImageView imageView;
        }
    }

    public boolean waiting;

    public static void callSetContentVisible(UserPublicProfile profile, boolean visible) {
        profile.bottomFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Reloads the user's own profile after a save; runs on the caller's thread and posts the view work. */
    public static void applyStatusUpdate(UserPublicProfile profile, String status, String statusText, boolean notify, boolean quiet) {
        profile.refreshProfileUi(UserEarning.getUserId(profile.getApplicationContext()), getLastQuery(profile), true, !quiet);
    }

    /** Sends the friend request for the shown profile. */
    public static void sendFollowRequest(UserPublicProfile profile, String name, String image, String city, String country, String helloCode, String title) {
        profile.executeFriendRequest(helloCode, "follow", CAUtility.getUserHelloCode(profile), profile.isNotifyEnabled, name, title);
    }

    /** Reloads the teacher's session slots off the UI thread. */
    public static void refreshTeacherList(final UserPublicProfile profile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                profile.loadTeacherSlots();
            }
        }).start();
    }

    public static void setLoading2(UserPublicProfile profile, boolean loading) {
        profile.selectTab(loading ? View.VISIBLE : View.GONE);
    }

    /** Starts loading the profile shown (ProfileLoadTask), as a reload after unfriending does. */
    public static void startProfileLoad(UserPublicProfile profile) {
        setProfileLoadTask(profile, profile.new ProfileLoadTask());
        getProfileLoadTask(profile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static ArrayList<HashMap<String, String>> getFollowerItems(UserPublicProfile profile) {
        return profile.followerItems;
    }

    public static String getLastQuery(UserPublicProfile profile) {
        return profile.lastQuery;
    }

    public static ProfileLoadTask getProfileLoadTask(UserPublicProfile profile) {
        return profile.profileLoadTask;
    }

    public static ProfileLoadTask setProfileLoadTask(UserPublicProfile profile, ProfileLoadTask value) {
        profile.profileLoadTask = value;
        return value;
    }

}
