package com.SyleNex.user.profile;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {
    public String addressText;
    public ArrayList<HashMap<String, String>> articleList;
    public String bannerText;
    public NonScrollListView articleListView;
    public String avatarUrl;
    public ImageView avatarImage;
    public LinearLayout languageLayout;
    public LinearLayout interestLayout;
    public TextView nameText;
    public RelativeLayout detailsLayout;
    public TextView titleText;
    public LinearLayout followingLayout;
    public ImageView avatarBadge;
    public RelativeLayout actionLayout;
    public ImageView coverImage;
    public TeacherListDB data;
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
    public String currentUserId;
    public LinearLayout notificationLayout;
    public String profileBaseUrl = "https://app.example/profile/";
    public String lastQuery = "";
    public String helloCodeToSearch = "";
    public JSONObject profileJson2 = new JSONObject();
    public boolean avatarHidden = false;
    public boolean hasError = false;
    public String filterText2 = "";
    public String draftText = "";
    public String showCoursesFlag = "yes";
    public String isNotifyEnabled = "yes";
    public String bidValue = "999";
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
                setZoomLevel(UserPublicProfile.this, credits[0]);
                // bidValue must parse as a float. The same string is sent unchanged as the
                // "amount" parameter.
                setRating(UserPublicProfile.this, Float.valueOf(bidValue));
                Log.d("PlacingBid", "Inside placeBid " + getZoomLevel(UserPublicProfile.this) + " ; " + getRating(UserPublicProfile.this));

                // A bid goes to the server only when the stored credit balance covers it. Equal
                // values pass, so a 50-credit bid with exactly 50 credits is placed.
                if (getZoomLevel(UserPublicProfile.this) >= getRating(UserPublicProfile.this)) {
                    Log.d("PlacingBid", "placeBidForSession " + bidValue + " ; " + title + " ; " + getCachedTitle(UserPublicProfile.this));

                    ArrayList<CAServerParameter> paramsList = new ArrayList<CAServerParameter>();
                    paramsList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                    paramsList.add(new CAServerParameter("studentId", getCachedTitle(UserPublicProfile.this)));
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
                                    callUpdateLayout(UserPublicProfile.this, UserEarning.getUserId(getApplicationContext()), getLastQuery(UserPublicProfile.this), false, true);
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
                            final String currentBid = responseJson.optString("currentBid", getPageLimit(UserPublicProfile.this));
                            setPageLimit(UserPublicProfile.this, currentBid);
                            final String status = responseJson.optString("status");
                            final String yourBid = responseJson.optString("finalBid", getConnectionStatus(UserPublicProfile.this));
                            setConnectionStatus(UserPublicProfile.this, yourBid);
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
                                    getTimerTextView(UserPublicProfile.this).setText(getConnectionStatus(UserPublicProfile.this) + " credits");
                                    getBioView(UserPublicProfile.this).setText(getPageLimit(UserPublicProfile.this) + "\ncredits");
                                    getFollowersView(UserPublicProfile.this).setText(getPageLimit(UserPublicProfile.this) + " credits");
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
                            callApplyScroll(UserPublicProfile.this, getRating(UserPublicProfile.this), getZoomLevel(UserPublicProfile.this));
                        }
                    });
                }

            }
        }).start();
    }

    public final void refreshProfileUi(final String userId, final String profileCode, final boolean isForUpdate, final boolean refresh) {
        // loadUserProfile runs on the calling thread. Only the view updates are posted to the UI
        // thread.
        final boolean loaded = loadUserProfile(userId, profileCode, isForUpdate);
        runOnUiThread(new Runnable() {
            public void run() {
                // Initialisation and dismissing the loading indicator happen on both outcomes.
                callInitialize(UserPublicProfile.this);

                dismissLoading(UserPublicProfile.this);
                // On failure the section layout is shown, the other four layouts are hidden and
                // the loading flag is cleared, so a later call starts fresh.
                if (!loaded) {
                    getSectionLayout(UserPublicProfile.this).setVisibility(View.VISIBLE);
                    getPostsLayout(UserPublicProfile.this).setVisibility(View.GONE);
                    getRecentLayout(UserPublicProfile.this).setVisibility(View.GONE);
                    getConversationsLayout(UserPublicProfile.this).setVisibility(View.GONE);
                    getPhotosLayout(UserPublicProfile.this).setVisibility(View.GONE);

                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(UserPublicProfile.this, toast.getView(), typeface);
                    }
                    toast.show();
                    setLoading(UserPublicProfile.this, false);
                } else {
                    try {
                        getSectionLayout(UserPublicProfile.this).setVisibility(View.GONE);
                        getPostsLayout(UserPublicProfile.this).setVisibility(View.VISIBLE);
                        getRecentLayout(UserPublicProfile.this).setVisibility(View.VISIBLE);
                        // The label shows the profile URL prefix followed by the last query, the
                        // same pattern used for the copied link.
                        getLevelLabel(UserPublicProfile.this).setText(getProfileUrlPrefix(UserPublicProfile.this) + getLastQuery(UserPublicProfile.this));


                        // While the loading flag is set, a successful load opens the editor with
                        // request code 2 instead of refreshing data. The flag is cleared first so
                        // the next load refreshes normally.
                        if (isLoading(UserPublicProfile.this)) {
                            setLoading(UserPublicProfile.this, false);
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
}
