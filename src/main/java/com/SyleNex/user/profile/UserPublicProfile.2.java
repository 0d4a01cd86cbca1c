package com.SyleNex.user.profile;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.teachers.CAFindTeacherActivityNew;
import com.SyleNex.teachers.TeacherSlotData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public profile screen of a user or a teacher.
 */
public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {
    /**
     * Threshold compared with CAUtility.getAvailableRam() in handleLowMemory. Below it the screen
     * leaves edit mode and drops the avatar fragment.
     */
    private static final long LOW_MEM_LIMIT = 180L;
    public TextView countdownText;
    public ArrayList<AllCourses> courseList;
    public String cachedTitle;
    public TextView addressText;
    public TextView bidDetailText;
    public TextView filterText;
    public LinearLayout bidSeniorSessionLayout;
    public LinearLayout bookSeniorSessionLayout;
    public TextView followersCountText;
    public TextView followingCountText;
    public MyDubbingListAdapter dubbingAdapter;
    public CAFragmentComicAvatar avatarFragment;
    public TextView nameText;
    public EditText searchBox;
    public TextView aboutText;
    public ImageView coverImage;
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
    public RelativeLayout followersLayout;
    public String lastQuery;
    public boolean avatarHidden2;
    public TeacherListDB teacherItem;
    public ArrayList<TeacherSlotData> teacherSlotData;
    public RelativeLayout headerLayout;
    public boolean isTeacher;
    public RecyclerView followersList;
    public String profileName;
    public AddFollowerTask friendTask;
    public String profileHelloCode = "";
    public ArrayList<HashMap<String, String>> dubbingList = new ArrayList<>();
    public JSONObject profileObj = new JSONObject();
    public String helloCodeToSearch = "";
    public boolean indexingDone = false;
    /**
     * Replaced by the profile's "showFollowerList" value, which defaults to "yes".
     */
    public String showFollowerList = "yes";
    public String showHtml = "yes";
    public String errorMessage = "";
    public boolean isDemoAvailable = false;
    public int isOnline = 0;
    /**
     * Sent as-is in the profile request until changed.
     */
    public String sessionId = "-1";
    public String avatarZipPath = "";
    public String gender = "";

    /**
     * Returning true consumes single taps.
     */
    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        public TapGestureListener() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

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
     * Runs on its own thread. The response is stored through setProfileJson before the UI runnable
     * reads it back.
     */
    public final void loadNetVotes() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();


                parameters.add(new CAServerParameter("language", Defaults.getInstance(getBaseContext()).fromLanguage));
                String email = UserEarning.getUserId(getApplicationContext());
                String title = UserPublicProfile.getCachedTitle(UserPublicProfile.this);

                if (title != null) {
                    title = UserPublicProfile.getCachedTitle(UserPublicProfile.this);
                }

                parameters.add(new CAServerParameter("helloCode", helloCodeToSearch));


                try {
                    String serverResponse = CAServerInterface.callHelloEnglishActionSync(getApplicationContext(), "getNetVotes", parameters);
                    System.out.println("brennox netVotes:" + serverResponse);
                    JSONObject juser_profile = new JSONObject(serverResponse);

                    JSONObject usersData = juser_profile.getJSONObject("success");
                    setProfileJson(UserPublicProfile.this, usersData);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A missing "netVotes" key throws here. It is caught, so
                                // callInitialize still runs.
                                getEmailView(UserPublicProfile.this).setText(getProfileJson(UserPublicProfile.this).getString("netVotes"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            UserPublicProfile.callInitialize(UserPublicProfile.this);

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
                            if (UserPublicProfile.getPrivacyFlag(UserPublicProfile.this).toLowerCase().equals("no")) {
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

}
