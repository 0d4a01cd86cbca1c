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

public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {
    public static LocationUpdateListener locationListener;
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
    public LinearLayout followersLayout;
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
    public ProfileItemsAdapter coursesAdapter;
    public RelativeLayout videoLayout;
    public TextView countryText;
    public TextView qualificationText;
    public LinearLayout buttonsLayout;
    public TextView levelText;
    public ProfileLoadTask profileLoadTask;
    public NonScrollListView coursesList;
    public RelativeLayout progressLayout;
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
    public Button followButton;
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
    public LinearLayout loadingLayout;
    public RecyclerView followersList;
    public String currentUserId;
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
    public String filterText = "";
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

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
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
}
