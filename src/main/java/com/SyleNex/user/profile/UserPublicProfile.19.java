package com.SyleNex.user.profile;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.common.views.SlidingTabLayout;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.settings.defaults.Defaults;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {

    public FollowerListAdapter followerListAdapter;
    public String profileName;
    public String profileEmail;
    public NonScrollListView courseListView2;
    public CourseListAdapter courseAdapter;
    public LinearLayout infoLayout;
    public LinearLayout statsLayout;
    public CourseSyncReceiver courseSyncReceiver;
    public ArrayList<PremiumCourse> premiumCourses;
    public PremiumCoursesLoadTask loadTask;
    public TextView pointsView;
    public TextView qualifyView;
    public TextView rankView;
    public TextView scoreView;
    public SlidingTabLayout tabLayout;
    public TextView studyView;
    public AppSectionsPagerAdapter pagerAdapter;
    public ArrayList<String> tabTitles;
    public TextView verifiedView;
    public int lastTabPosition;
    public RelativeLayout bannerLayout;
    public TextView addFriend;
    public TextView addFriendTeacher;
    public ImageView profileImage;
    public String profileImageUrl;
    public boolean profileLoaded;
    public FrameLayout headerFrame;
    public LinearLayout headerLayout;
    public LinearLayout detailsLayout;
    public boolean isOwnProfile;
    public ImageView badgeImage;
    public LinearLayout actionsLayout;
    public RecyclerView recyclerView;
    /**
     * Empty means the user's own profile. ProfileLoadTask fills it with the user's own code.
     */
    public String helloCodeToSearch = "";
    public int pageNumber = 0;
    public HashMap<Integer, Boolean> menuVisibility = new HashMap<>();
    public boolean isSectionExpanded = false;
    public int currentTab = 0;
    public boolean active = true;

    /**
     * This task is used to load Student profile
     */
    public class ProfileLoadTask extends AsyncTask<Void, Void, Integer> {
        @Override
        public Integer doInBackground(Void... params) {
            // When the task is cancelled or the activity is destroyed, this returns 0.
            // onPostExecute still runs afterwards and ignores the result.
            if(!isCancelled() && !CAUtility.isActivityDestroyed(UserPublicProfile.this)) {
                UserPublicProfile.setLastQuery(UserPublicProfile.this, Preferences.get(UserPublicProfile.this, "USER_HELLO_CODE", ""));

                //Get user's referral code if not available
                if ("".equals(UserPublicProfile.getLastQuery(UserPublicProfile.this))) {
                    CAUtility.getReferreralCode(getApplicationContext());
                    UserPublicProfile.setLastQuery(UserPublicProfile.this, Preferences.get(UserPublicProfile.this, "USER_HELLO_CODE", ""));
                }

                // An empty helloCodeToSearch means the user is opening their own profile. From
                // here on, it holds the user's own code.
                if ("".equals(helloCodeToSearch)) {
                    helloCodeToSearch = UserPublicProfile.getLastQuery(UserPublicProfile.this);
                }

                // When the searched code equals the user's own code, the own-profile path runs.
                // The refresh runs only when online and when IS_USER_GET_BLOCK_STATUS is still
                // false.
                if (UserPublicProfile.getLastQuery(UserPublicProfile.this).equals(helloCodeToSearch)) {
                    if (!Preferences.get(getApplicationContext(), "IS_USER_GET_BLOCK_STATUS", false) && CAUtility.isConnectedToInternet(getApplicationContext())) {
                        UserPublicProfile.onProfileRefresh(UserPublicProfile.this);
                    }
                    // The follow status is fetched whenever the device is online. When offline, it
                    // is fetched only if no profile data was ever synced, that is, the stored
                    // value is still the "{}" default.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        UserPublicProfile.checkFollowStatus(UserPublicProfile.this, UserPublicProfile.getCachedTitle(UserPublicProfile.this), helloCodeToSearch, true);
                    } else if (Preferences.get(getApplicationContext(), "USER_PROFILE_SYNCED_DATA", "{}").equals("{}")) {
                        UserPublicProfile.checkFollowStatus(UserPublicProfile.this, UserPublicProfile.getCachedTitle(UserPublicProfile.this), helloCodeToSearch, true);
                    }
                } else {
                    // Any other code is another user's profile, so the last argument is false.
                    UserPublicProfile.checkFollowStatus(UserPublicProfile.this, UserPublicProfile.getCachedTitle(UserPublicProfile.this), helloCodeToSearch, false);
                }
                return null;
            }

            // onPostExecute does not look at this value. Both paths end with the same UI setup.
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            UserPublicProfile.callSelectTab(UserPublicProfile.this, 8);
            // Own profile is decided against the stored USER_HELLO_CODE as it is at this moment,
            // not against the value doInBackground saw.
            boolean ownProfile = helloCodeToSearch.equals(Preferences.get(getApplicationContext(), "USER_HELLO_CODE", ""));
            if (ownProfile) {
                addFriend.setVisibility(View.GONE);
                addFriendTeacher.setVisibility(View.GONE);
                UserPublicProfile.getDividerView(UserPublicProfile.this).setVisibility(View.GONE);
                UserPublicProfile.getStudyView(UserPublicProfile.this).setVisibility(View.VISIBLE);
                UserPublicProfile.getFriendCountView(UserPublicProfile.this).setVisibility(View.VISIBLE);
                UserPublicProfile.getPointsView(UserPublicProfile.this).setVisibility(View.GONE);
                UserPublicProfile.getQualifyView(UserPublicProfile.this).setVisibility(View.VISIBLE);
                UserPublicProfile.getRankView(UserPublicProfile.this).setVisibility(View.VISIBLE);
                UserPublicProfile.getScoreView(UserPublicProfile.this).setVisibility(View.VISIBLE);
                UserPublicProfile.getBannerLayout(UserPublicProfile.this).setVisibility(View.VISIBLE);
                UserPublicProfile.getAvatarView(UserPublicProfile.this).setVisibility(View.VISIBLE);
                UserPublicProfile.getCoverImage(UserPublicProfile.this).setVisibility(View.VISIBLE);
                // A blocked own profile gets the same layout that BlockProfileTask sets after
                // blocking: nav layout shown, avatar hidden, overflow hidden, cover image visible.
                if (Preferences.get(getApplicationContext(), "IS_USER_PROFILE_BLOCK", false)) {
                    UserPublicProfile.getNavLayout(UserPublicProfile.this).setVisibility(View.VISIBLE);
                    UserPublicProfile.getOverflowIcon(UserPublicProfile.this).setVisibility(View.GONE);
                    UserPublicProfile.getAvatarView(UserPublicProfile.this).setVisibility(View.GONE);
                    UserPublicProfile.getCoverImage(UserPublicProfile.this).setVisibility(View.VISIBLE);
                }
                Log.d("StudentAvailable", "called 2 ");
                // Tab states are keyed 0 to 6. The own-profile set enables 2, 3, 4 and 5. Every
                // branch writes all seven keys, so no entry from an earlier run survives.
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(0, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(1, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(2, true);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(3, true);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(4, true);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(5, true);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(6, false);
                UserPublicProfile.setChecking(UserPublicProfile.this, Preferences.get(getApplicationContext(), "IS_PRO_USER", false));
                UserPublicProfile.setSwiping(UserPublicProfile.this, Preferences.get(getApplicationContext(), "IS_GOLD_USER", false));
                UserPublicProfile.setLoadingFlag(UserPublicProfile.this, Preferences.get(getApplicationContext(), "IS_PLATINUM_USER", false));
            } else if (UserPublicProfile.isTouchDisabled(UserPublicProfile.this)) {
                addFriend.setVisibility(View.GONE);
                addFriendTeacher.setVisibility(View.GONE);
                UserPublicProfile.getDividerView(UserPublicProfile.this).setVisibility(View.GONE);
                UserPublicProfile.getStudyView(UserPublicProfile.this).setVisibility(View.VISIBLE);
                UserPublicProfile.getFriendCountView(UserPublicProfile.this).setVisibility(View.VISIBLE);
                UserPublicProfile.getPointsView(UserPublicProfile.this).setVisibility(View.VISIBLE);
                UserPublicProfile.getQualifyView(UserPublicProfile.this).setVisibility(View.GONE);
                UserPublicProfile.getRankView(UserPublicProfile.this).setVisibility(View.GONE);
                UserPublicProfile.getScoreView(UserPublicProfile.this).setVisibility(View.GONE);
                Log.d("StudentAvailable", "called 3 ");
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(0, true);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(1, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(2, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(3, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(4, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(5, true);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(6, false);
            } else {
                Log.d("StudentAvailable", "called 4 ");
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(0, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(1, true);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(2, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(3, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(4, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(5, true);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(6, false);
                UserPublicProfile.getOverflowIcon(UserPublicProfile.this).setVisibility(View.GONE);
                addFriend.setVisibility(View.VISIBLE);
                addFriendTeacher.setVisibility(View.VISIBLE);
                // The divider sits next to the verified view, so it is shown only when that view
                // is visible.
                if (UserPublicProfile.getVerifiedView(UserPublicProfile.this).getVisibility() == View.VISIBLE) {
                    UserPublicProfile.getDividerView(UserPublicProfile.this).setVisibility(View.VISIBLE);
                } else {
                    UserPublicProfile.getDividerView(UserPublicProfile.this).setVisibility(View.GONE);
                }
                UserPublicProfile.getStudyView(UserPublicProfile.this).setVisibility(View.GONE);
                UserPublicProfile.getFriendCountView(UserPublicProfile.this).setVisibility(View.GONE);
                // When isBlocked is true, both buttons read friend_follow_back. Otherwise they
                // read friend_follow.
                if (UserPublicProfile.isBlocked(UserPublicProfile.this)) {
                    addFriend.setText(getString(com.helloenglish.ielts.R.string.friend_follow_back));
                    addFriendTeacher.setText(getString(com.helloenglish.ielts.R.string.friend_follow_back));
                } else {
                    addFriend.setText(getString(com.helloenglish.ielts.R.string.friend_follow));
                    addFriendTeacher.setText(getString(com.helloenglish.ielts.R.string.friend_follow));
                }
            }
            // The prefix and the code are joined with no separator. For example, prefix "abc/" and
            // code "XY12" give "abc/XY12".
            UserPublicProfile.getLevelLabel(UserPublicProfile.this).setText(UserPublicProfile.getProfileUrlPrefix(UserPublicProfile.this) + helloCodeToSearch);
            // updateProfileData and refreshLocation run after the tab states and visibilities
            // above are set, so they see the final layout.
            updateProfileData(false);
            UserPublicProfile.refreshLocation(UserPublicProfile.this);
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
            UserPublicProfile.callSelectTab(UserPublicProfile.this, 8);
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
                    UserPublicProfile.getNavLayout(UserPublicProfile.this).setVisibility(View.GONE);
                    UserPublicProfile.getOverflowIcon(UserPublicProfile.this).setVisibility(View.GONE);
                    UserPublicProfile.getAvatarView(UserPublicProfile.this).setVisibility(View.VISIBLE);

                    UserPublicProfile.getCoverImage(UserPublicProfile.this).setVisibility(View.VISIBLE);
                    message = "Profile has been unblocked.";
                } else {
                    UserPublicProfile.getNavLayout(UserPublicProfile.this).setVisibility(View.VISIBLE);
                    UserPublicProfile.getOverflowIcon(UserPublicProfile.this).setVisibility(View.GONE);
                    UserPublicProfile.getAvatarView(UserPublicProfile.this).setVisibility(View.GONE);
                    UserPublicProfile.getCoverImage(UserPublicProfile.this).setVisibility(View.VISIBLE);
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
                    nameValuePairs.add(new CAServerParameter("friend_email", UserPublicProfile.getCachedTitle(UserPublicProfile.this)));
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
            UserPublicProfile.callSelectTab(UserPublicProfile.this, 8);
            String message = "Unable to connect to Hello-English server.";
            if (result == 1) {
                // The topic named by the hello code is left only when isDataReady is true.
                if(UserPublicProfile.isDataReady(UserPublicProfile.this)) {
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
                // The arguments are passed to addFollower unchanged, together with the isDataReady
                // flag.
                return CAUtility.addFollower(UserPublicProfile.this, UserPublicProfile.isDataReady(UserPublicProfile.this), params);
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
                UserPublicProfile.getDividerView(UserPublicProfile.this).setVisibility(View.GONE);
                UserPublicProfile.getStudyView(UserPublicProfile.this).setVisibility(View.VISIBLE);
                UserPublicProfile.getFriendCountView(UserPublicProfile.this).setVisibility(View.VISIBLE);
                Log.d("StudentAvailable", "called 1 ");
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(0, true);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(1, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(2, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(3, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(4, false);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(5, true);
                UserPublicProfile.getTabStates(UserPublicProfile.this).put(6, false);
            }
        }

        @Override
        public void onPreExecute() {}
    }
}
