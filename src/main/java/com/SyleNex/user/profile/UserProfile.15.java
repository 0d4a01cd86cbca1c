package com.SyleNex.user.profile;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.SlidingTabLayoutBlue;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.facebook.CallbackManager;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends CAFragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static List<HashMap<String, String>> globalRankList = new ArrayList<>();
    public static List<HashMap<String, String>> cityRankList = new ArrayList<>();
    public LinearLayout contentLayout;
    public LinearLayout detailsLayout;
    public LinearLayout infoLayout;
    public LinearLayout optionsLayout;
    public LinearLayout headerLayout;
    public TextView titleText;
    public DatabaseInterface databaseInterface;
    public CallbackManager callbackManager;
    public LinearLayout footerLayout;
    public Timer refreshTimer;
    public LinearLayout containerLayout;
    public Thread workerThread;
    public boolean isStopped;
    public ImageView profileImage;
    public RelativeLayout avatarLayout;
    public TextView messageText;
    public SlidingTabLayoutBlue slidingTabLayout;
    public float touchStartX = 0.0F;
    public float touchStartY = 0.0F;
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
            UserProfile.validateAndSaveBitmap(UserProfile.this, thumbMap, profilePicturePath);
            UserProfile.validateAndSaveBitmap(UserProfile.this, originalMap, originalPicturePath);
            return Boolean.TRUE;
        }

        @Override
        public void onPostExecute(Boolean result) {
            UserProfile.getAvatarLayout(UserProfile.this).setVisibility(View.GONE);
            if(CAUtility.isConnectedToInternet(UserProfile.this)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = CAServerInterface.uploadProfileImage(originalPicturePath, String.valueOf(UserProfile.getTouchStartX(UserProfile.this)));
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
            try {
                ArrayList<CAServerParameter> serverParams = new ArrayList<CAServerParameter>();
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
                        UserProfile.loadRankData(UserProfile.this, "https://mail.app.example/english-app/home.php", "addAvatar", serverParams);
                    }
                } else {
                    UserProfile.loadRankData(UserProfile.this, "https://mail.app.example/english-app/home.php", "addAvatar", serverParams);

                }

            } catch (IOException e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
        }

    }
    /**
     * Page titles and page count both come from getPermissionList, so its order must match the
     * fragment chosen for each index in getItem.
     */
    public class RankPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public RankPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return (UserProfile.getPermissionList(UserProfile.this)).length;
        }

        @Override
        public Fragment getItem(int index) {
            // Two tab layouts, chosen by the rank request count. In both, any index not matched
            // explicitly falls back to the normal rank fragment.
            if (UserProfile.getRankRequestCount(UserProfile.this) != 0)
            {

                if (index == 0) {

                    if (UserProfile.checkPermissionFor(UserProfile.this, "b2bRankLayout")) {
                        return UserProfile.getB2bRankFragment(UserProfile.this);
                    } else if (UserProfile.checkPermissionFor(UserProfile.this, "cityRankFragment")) {
                        return UserProfile.getCityRankFragment(UserProfile.this);
                    } else {
                        return UserProfile.getNormalRankFragment(UserProfile.this);
                    }
                } else if (index == 1) {
                    if (UserProfile.checkPermissionFor(UserProfile.this, "cityRankFragment")) {
                        return UserProfile.getCityRankFragment(UserProfile.this);
                    } else {
                        return UserProfile.getNormalRankFragment(UserProfile.this);
                    }
                } else {
                    return UserProfile.getNormalRankFragment(UserProfile.this);
                }
            } else {

                if (index == 0) {
                    return UserProfile.getFriendRankFragment(UserProfile.this);
                } else if (index == 1) {
                    if (UserProfile.isLocationRequested(UserProfile.this)) {
                        return UserProfile.getSchoolRankFragment(UserProfile.this);
                    } else if (UserProfile.isGoogleLinked(UserProfile.this)) {
                        return UserProfile.getOrganizationRankFragment(UserProfile.this);
                    } else {
                        return UserProfile.getCityRankFragment(UserProfile.this);
                    }
                } else if (index == 2) {

                    if (UserProfile.isLocationRequested(UserProfile.this)) {
                        return UserProfile.getSchoolAmongRankFragment(UserProfile.this);
                    } else if (UserProfile.isGoogleLinked(UserProfile.this)) {
                        return UserProfile.getCityRankFragment(UserProfile.this);
                    } else {
                        return UserProfile.getNormalRankFragment(UserProfile.this);
                    }
                } else if (index == 3) {

                    if (UserProfile.isLocationRequested(UserProfile.this)) {
                        return UserProfile.getCityRankFragment(UserProfile.this);
                    } else {
                        return UserProfile.getNormalRankFragment(UserProfile.this);
                    }
                } else {

                    return UserProfile.getNormalRankFragment(UserProfile.this);
                }

            }
        }

        @Override
        public CharSequence getPageTitle(int position) {

            Log.d("ExtraOrgTab","getPageTitle "+position+" ; "+(UserProfile.getPermissionList(UserProfile.this)[position]));

            return UserProfile.getPermissionList(UserProfile.this)[position];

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
            UserProfile.setSelectedTab(UserProfile.this, arg0);
            Preferences.put(UserProfile.this.getApplicationContext(), "USER_RANK_FRAGMENT", arg0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object instanceof SchoolAmongRankFragment)
                UserProfile.setSchoolAmongRankFragment(UserProfile.this, (SchoolAmongRankFragment) object);
            else if (object instanceof SchoolRankFragment)
                UserProfile.setSchoolRankFragment(UserProfile.this, (SchoolRankFragment) object);
            else if (object instanceof NormalRankFragment)
                UserProfile.setNormalRankFragment(UserProfile.this, (NormalRankFragment) object);
            else if (object instanceof B2BRankFragment)
                UserProfile.setB2bRankFragment(UserProfile.this, (B2BRankFragment) object);
            else if (object instanceof FriendRankFragment)
                UserProfile.setFriendRankFragment(UserProfile.this, (FriendRankFragment) object);
            else if (object instanceof OrganizationRankFragment)
                UserProfile.setOrganizationRankFragment(UserProfile.this, (OrganizationRankFragment) object);
            else
                UserProfile.setCityRankFragment(UserProfile.this, (CityRankFragment) object);
            return object;
        }
    }
}
