package com.SyleNex.user.profile;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.friends.AddFriendActivity;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen activity. Its fields hold the views and state shared by the listeners set up
 * below.
 */
public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {

    public int animationDuration;
    public ImageView avatarImage2;
    public Button retryButton;
    public ImageView badgeImage2;
    public TextView nameText2;
    public TextView connectionsCountText;
    public ImageView availableIcon;
    public ImageView bulletIcon;
    public ImageView coverImage;
    public Animator animator;
    public String shareUrl;
    public String coverPath;
    public String bannerText;
    public LinearLayout certifiedScoreLayout;
    public RelativeLayout articlesSection;
    public FirebaseAnalytics analytics;
    public ImageView flagImage;
    public FrameLayout avatarContainer;
    public TextView followingCountText;
    public TextView locationText;
    public TextView followersCountText;
    public ImageView avatarBadge;
    public TextView bioText;
    public TextView backText;
    public ImageView blockIcon;
    public JSONObject profileJson;
    public RelativeLayout answersLayout;
    public RelativeLayout bannerLayout;
    public RelativeLayout avatarEditLayout;
    public LinearLayout articlesHeaderLayout;
    public TextView addFriend;

    public JSONObject profileJson2 = new JSONObject();
    public RelativeLayout headerLayout;
    public String currentUserId;
    public RelativeLayout loadingLayout;
    public boolean isCalledFromSearch = false;

    public int answerCount = 0;
    public String addressText;
    public String sortMode = "recent";
    public MyConversationListAdapter myConversationAdapter;
    public MyDubbingListAdapter dubbingAdapter;
    public JSONArray answeredByMeArray;
    public ArrayList<HashMap<String, String>> listItems = new ArrayList<>();

    public TextView editProfileText;
    public int pageNumber = 0;
    public LinearLayout optionsLayout;
    public Typeface typeface;
    public ImageView addFriendIcon;
    public TextView filterText;
    public LinearLayout answeredSortLayout;
    public LinearLayout infoRow;
    public RelativeLayout progressLayout;
    public boolean isPro;
    public CACircularImageView lowResUserImage;
    public TextView bioView;
    public TextView coursesView;
    public TextView addFriendTeacher;
    public JSONObject profileData = new JSONObject();

    public LinearLayout followButton;
    public BlockProfileTask activityTask;
    public String helloCodeToSearch = "";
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
                    callUpdateLayout(UserPublicProfile.this, UserEarning.getUserId(getApplicationContext()), getLastQuery(UserPublicProfile.this), true, false);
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
                    callUpdateLayout(UserPublicProfile.this, UserEarning.getUserId(getApplicationContext()), helloCodeToSearch, false, false);
                } else {
                    callUpdateLayout(UserPublicProfile.this, UserEarning.getUserId(getApplicationContext()), getLastQuery(UserPublicProfile.this), true, false);
                }
            }
        });

        articlesSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading(UserPublicProfile.this, true);
                // callOnClick exists from API 15 and runs the listener directly without click
                // sound or accessibility event. Older versions fall back to performClick.
                if (Build.VERSION.SDK_INT >= 15) {
                    getAvatarView(UserPublicProfile.this).callOnClick();
                } else {
                    getAvatarView(UserPublicProfile.this).performClick();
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

                    showPremiumDetails(UserPublicProfile.this, name, image, city, country, helloCode, getCachedTitle(UserPublicProfile.this));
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

                    showPremiumDetails(UserPublicProfile.this, name, image, city, country, helloCode, getCachedTitle(UserPublicProfile.this));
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
                getSearchEdit(UserPublicProfile.this).clearFocus();
                reloadProfileData(UserPublicProfile.this);
                getSearchEdit(UserPublicProfile.this).setVisibility(View.GONE);
                getCloseIcon(UserPublicProfile.this).setVisibility(View.GONE);
                getProgressLayout(UserPublicProfile.this).setBackgroundColor(ContextCompat.getColor(UserPublicProfile.this, R.color.transparent));
                getTileLayout(UserPublicProfile.this).setBackgroundColor(ContextCompat.getColor(UserPublicProfile.this, R.color.white));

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
                            getActionButton(UserPublicProfile.this).clearAnimation();
                            getActionButton(UserPublicProfile.this).setVisibility(View.GONE);
                            getProgressLayout(UserPublicProfile.this).setVisibility(View.GONE);
                        }
                    });
                    // The button is made visible before the shrink starts so the animation can be
                    // seen. On the end callback, clearAnimation runs before GONE so the view is
                    // not left holding a finished animation.
                    getActionButton(UserPublicProfile.this).setVisibility(View.VISIBLE);
                    getActionButton(UserPublicProfile.this).startAnimation(scale);
                } else {
                    // When animation is off, both views are hidden at once. This gives the same
                    // end state as the animation's end callback.
                    getActionButton(UserPublicProfile.this).setVisibility(View.GONE);
                    getProgressLayout(UserPublicProfile.this).setVisibility(View.GONE);
                }
                getActionLayout(UserPublicProfile.this).setVisibility(View.GONE);

                dismissLoading(UserPublicProfile.this);

                // Slide the profile layout back down from its shifted position
                if (DeviceUtility.canAnimate(UserPublicProfile.this)) {
                    // The profile layout starts at getSwipeThreshold × -48 and its top margin
                    // returns to 0 over 200 ms. The cast truncates toward zero, so a threshold of
                    // 2.0 starts at -96 and one of 2.51 starts at -120, not -120.48.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt((int) (getSwipeThreshold(UserPublicProfile.this) * -48.0f), 0);
                    valueAnimator.setDuration(200);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // ofInt was used, so the animated value is always an Integer and the
                            // cast cannot fail. The params are set back each frame because
                            // changing topMargin alone does not relayout the view.
                            int offset = (Integer) animation.getAnimatedValue();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getProfileLayout(UserPublicProfile.this).getLayoutParams();
                            layoutParams.topMargin = offset;
                            getProfileLayout(UserPublicProfile.this).setLayoutParams(layoutParams);
                        }
                    });
                    valueAnimator.start();
                } else {
                    // Without animation the margin jumps straight to 0. This is the value the
                    // animator ends on.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getProfileLayout(UserPublicProfile.this).getLayoutParams();
                    layoutParams.topMargin = 0;
                    getProfileLayout(UserPublicProfile.this).setLayoutParams(layoutParams);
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
                refreshTimer(UserPublicProfile.this);
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTimer(UserPublicProfile.this);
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
                    if (getSettingsLayout(UserPublicProfile.this).getVisibility() == View.VISIBLE) {
                        getSettingsLayout(UserPublicProfile.this).setVisibility(View.GONE);
                        return true;
                    }
                    if (getFlagView(UserPublicProfile.this).getVisibility() == View.VISIBLE) {
                        callRefreshFooter(UserPublicProfile.this);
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
                    onActivityClick(UserPublicProfile.this, getOverflowIcon(UserPublicProfile.this));
                }

            }
        });

        findViewById(R.id.settingIconTeacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("StudentAvailable", "Show 2");
                onActivityClick(UserPublicProfile.this, getMoreIcon(UserPublicProfile.this));
            }
        });

        // Closes the settings layout, then asks for confirmation. Only the positive button reloads
        // the profile, and only when online.
        nameText2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                getSettingsLayout(UserPublicProfile.this).setVisibility(View.GONE);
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
                    titleText.setText(String.format(getResources().getString(R.string.remove_friend_popup_text), getUsernameView(UserPublicProfile.this).getText().toString()));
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
                                callSelectTab(UserPublicProfile.this, 0);
                                // Any earlier load is cancelled before a new one replaces it, so
                                // only the newest task's result is meant to be delivered. A
                                // cancelled AsyncTask gets onCancelled rather than onPostExecute.
                                if (getProfileLoadTask(UserPublicProfile.this) != null) {
                                    getProfileLoadTask(UserPublicProfile.this).cancel(true);
                                }
                                setProfileLoadTask(UserPublicProfile.this, new ProfileLoadTask());
                                // executeOnExecutor exists from API 11. On those versions plain
                                // execute() runs tasks one at a time on a shared serial thread, so
                                // the thread pool lets this load run alongside other AsyncTasks.
                                if (Build.VERSION.SDK_INT >= 11) {
                                    getProfileLoadTask(UserPublicProfile.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                } else {
                                    getProfileLoadTask(UserPublicProfile.this).execute(new Void[0]);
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
                getSettingsLayout(UserPublicProfile.this).setVisibility(View.GONE);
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
                                callSelectTab(UserPublicProfile.this, 0);
                                if (getFollowTask(UserPublicProfile.this) != null) {
                                    getFollowTask(UserPublicProfile.this).cancel(true);
                                }
                                setFollowTask(UserPublicProfile.this, new BlockProfileTask());
                                if (Build.VERSION.SDK_INT >= 11) {
                                    // Same flow as the retry button, except that the argument
                                    // passed to BlockProfileTask here is 1 and there it is 0.
                                    getFollowTask(UserPublicProfile.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                                } else {
                                    getFollowTask(UserPublicProfile.this).execute(1);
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
                getSettingsLayout(UserPublicProfile.this).setVisibility(View.GONE);

                Log.d("DKHM", "LocationService called from UserPublic");
                // From API 23 the whole choice is handed to callResetState. Below it, hasMore
                // decides, and only otherwise are system settings opened.
                if (Build.VERSION.SDK_INT >= 23) {
                    callResetState(UserPublicProfile.this);
                } else {
                    if (hasMore(UserPublicProfile.this)) {
                        callRefreshFollowers(UserPublicProfile.this);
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
                getSettingsLayout(UserPublicProfile.this).setVisibility(View.GONE);
                setLoading(UserPublicProfile.this, true);
                if (Build.VERSION.SDK_INT >= 15) {
                    getAvatarView(UserPublicProfile.this).callOnClick();
                } else {
                    getAvatarView(UserPublicProfile.this).performClick();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    callSelectTab(UserPublicProfile.this, 0);
                    if (getFollowTask(UserPublicProfile.this) != null) {
                        getFollowTask(UserPublicProfile.this).cancel(true);
                    }
                    setFollowTask(UserPublicProfile.this, new BlockProfileTask());
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Retry starts BlockProfileTask with 0. The bio-text confirmation path
                        // starts it with 1.
                        getFollowTask(UserPublicProfile.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    } else {
                        getFollowTask(UserPublicProfile.this).execute(0);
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

}
