package com.SyleNex.user.profile;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.avatar.ChooseCustomAvatar;
import com.SyleNex.caglide.BlurTransformation;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {
    public RelativeLayout loadingLayout;
    public String avatarUrl;
    public ArrayList<HashMap<String, String>> videoList;
    public TextView topicText;
    public FollowerListAdapter followerAdapter;
    public TextView sessionNameText;
    public NonScrollListView courseListView;
    public TextView timingText;
    public NonScrollListView courseListView2;
    public TextView formatText;
    public CourseListAdapter courseAdapter;
    public TextView bidAmountText;
    public TextView countdownText;
    public LinearLayout bidLayout;
    public LinearLayout bookSeniorSessionLayout;
    public TextView bidCreditsText;
    public ArrayList<PremiumCourse> premiumCourses;
    public Handler handler;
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
    public RelativeLayout contentLayout;
    public TextView increaseBidText;
    public TextView decreaseBidText;
    public CACircularImageView avatarImage;
    public TextView bubbleBidText;
    public TextView nameText;
    public ImageView coverImage;
    public TextView extraInfoText;
    public TextView helloScoreText;
    public TextView sessionTimeText;
    public boolean isPro;
    public LinearLayout cityContainer;
    public LinearLayout helloScoreLayout;
    public boolean isPlatinum;
    public TextView cityText;
    public long sessionStartTime;
    public FrameLayout avatarFrame;
    public FrameLayout avatarContainer;
    public ArrayList<HashMap<String, String>> articleList;
    public FrameLayout avatarInnerContainer;
    public FollowingAdapter articleAdapter;
    public NonScrollListView articleListView;
    public RelativeLayout bannerLayout;
    public LinearLayout boxLayout;
    public boolean avatarHidden;
    public String avatarUrl2;
    public RelativeLayout avatarEditLayout;
    public JSONObject pendingProfile;
    public float animationPivot = 0f;
    public float avatarAspectRatio = 0;
    public float avatarHeightRatio = 0;
    public JSONObject profileData = new JSONObject();
    public String profileEmail = null;
    public String helloCodeToSearch = "";
    public boolean hasError = false;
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
    public String baseBidValue = "999";
    public String guaranteePrice = "999";
    public String sessionId = "-1";
    public String defaultCount = "999";
    public boolean isInitialized = false;

    /**
     * Custom LinearLayout Manager to handle the exceptions
     */
    public class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Any exception during layout is printed and swallowed instead of reaching
            // RecyclerView's caller.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a call request for the saved phone number and shows the server's message
     */
    public final void requestPhoneVerification() {
        final View progressBar = findViewById(com.jirbo.adcolony.R.id.progressBar);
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
                            UserPublicProfile.this.findViewById(com.jirbo.adcolony.R.id.progressBar).setVisibility(View.GONE);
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
        // Posted to the UI thread so worker threads can call this. setWaiting is on exactly when
        // the bar is visible.
        UserPublicProfile.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setWaiting(UserPublicProfile.this, visibility == View.VISIBLE);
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
                                if (getUploadView(UserPublicProfile.this) != null) {
                                    getUploadView(UserPublicProfile.this).setVisibility(View.GONE);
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
        callInitialize();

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
}
