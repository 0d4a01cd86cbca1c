package com.SyleNex.user.profile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {

    public String lastQuery = "";
    public FirebaseAnalytics analytics;
    public LocationManager locationManager;
    /**
     * The listener is static, so every instance of this activity shares the same one.
     */
    public static UserPublicProfile.LocationUpdateListener locationListener;
    public boolean hasLoaded;
    public ArrayList<HashMap<String, String>> conversationItems = new ArrayList<>();
    public Typeface typeface;
    public String emailIdToSearch = null;
    public RelativeLayout headerLayout;
    public ImageView backIcon;

    public TextView backText, nameText2, bioText, bioText4, subtitleText;
    public ImageView coverImage;
    public ImageView backImage, flagImage, badgeImage, availableIcon;
    public RecyclerView followersList;
    public FollowersAdapter followersAdapter2;
    public boolean isGold;
    public ArrayList<HashMap<String, String>> followerItems = new ArrayList<>();
    public AddFollowerTask friendTask;
    public String helloCodeToSearch = "";
    public int pageNumber = 0;
    public boolean isBlocked = false;

    public RelativeLayout followersLayout;
    public TextView followersCountView;

    public RelativeLayout bottomPanel;
    public FrameLayout avatarInnerContainer;

    public int avatarPageIndex = 0;
    public RelativeLayout avatarContainerLayout;
    public boolean avatarHidden2;

    public float creditCost = 0;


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
                        if (getSearchResults(UserPublicProfile.this).size() > 0
                                && getPrivacyFlag(UserPublicProfile.this).toLowerCase().equals("yes")) {
                            UserPublicProfile.this.findViewById(com.helloenglish.ielts.R.id.myFollowersLayout)
                                    .setVisibility(View.VISIBLE);
                            ((TeacherProfileFragment) getFragments(UserPublicProfile.this).get(0))
                                    .updateFollowerList(getSearchResults(UserPublicProfile.this));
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

    public class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {
                double locationLatitude = location.getLatitude();
                double locationLangitude = location.getLongitude();
                callSaveLocation(UserPublicProfile.this, locationLatitude, locationLangitude);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            try {
                // When the provider is turned off the shared listener is removed, so it stops
                // getting updates until it is registered again.
                if (getLocationManager(UserPublicProfile.this) != null && getLocationListener() != null) {
                    getLocationManager(UserPublicProfile.this).removeUpdates(getLocationListener());
                }
            } catch (Exception e) {
            }


        }


    }

    public class PremiumCoursesLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return false;
            }

            Log.i("PremiumTeacherCources", "Step 2 ListLoaded DoInBackground");
            setPremiumCourses(UserPublicProfile.this, PremiumCourse.getAll(helloCodeToSearch));
            Log.i("PremiumTeacherCources", "Step 3 ListLoaded DoInBackground courseListSize = " + getPremiumCourses(UserPublicProfile.this).size());
            if (getPremiumCourses(UserPublicProfile.this).size() == 0)
                return false;

            try {
                String premiumCourseJson = Preferences.get(CAApplication.getApplication(), "PREMIUM_COURSE_DETAILS", "");

                // The course map is built only while the preference is empty, so once it has been
                // saved this task never rebuilds it.
                if ("".equals(premiumCourseJson)) {

                    JSONObject jsonObject = new JSONObject();

                    for (int i = 0; i < getPremiumCourses(UserPublicProfile.this).size(); i++) {

                        PremiumCourse eachCourse = (PremiumCourse) getPremiumCourses(UserPublicProfile.this).get(i);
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
                getFriendsLayout(UserPublicProfile.this).setVisibility(View.VISIBLE);
                updateCounts(UserPublicProfile.this);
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
                if (getLoadTask(UserPublicProfile.this) != null) {
                    getLoadTask(UserPublicProfile.this).cancel(true);
                    setLoadTask(UserPublicProfile.this, null);
                }

                setLoadTask(UserPublicProfile.this, new PremiumCoursesLoadTask());
                // From API 11 the thread pool executor is used so this load runs alongside other
                // AsyncTasks rather than waiting behind them on the serial executor.
                if (Build.VERSION.SDK_INT >= 11) {
                    getLoadTask(UserPublicProfile.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    getLoadTask(UserPublicProfile.this).execute();
                }
            }

        }
    }

    /**
     * Consumes single taps.
     */
    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        public TapGestureListener() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning true claims the single tap as handled.
            return true;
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
            return getTabTitles(UserPublicProfile.this).size();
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
            return (String) getTabTitles(UserPublicProfile.this).get(position);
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
            getSearchEdit(UserPublicProfile.this).clearFocus();
            reloadProfileData(UserPublicProfile.this);
            // The other pages are hidden before the selected page is shown, and then the index is
            // saved for onPageScrollStateChanged.
            setVisibleSlide(position);
            setTabIndex(UserPublicProfile.this, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // This reads the tab index saved in onPageSelected, so it acts on the last selected
            // page and not on the page being dragged.
            fragments.get(getTabIndex(UserPublicProfile.this)).pageScrollStateChanged();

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
                    callLoadConversations(UserPublicProfile.this);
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
            callSelectTab(UserPublicProfile.this, 8);

        }
    }

}
