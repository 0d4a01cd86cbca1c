package com.SyleNex.user.profile;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.chat.general.CAVideoPlayerActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.common.views.SlidingTabLayout;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.premium.allcourses.TeacherPremiumCourseFragment;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Activity for one user's public profile. It can also show teacher details, a senior-session bid
 * bar and the user's question, answer, article, video, course and dubbing lists. Nearly all state
 * comes from the launching intent's extras, and every extra is optional.
 */
public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {
    /**
     * Static, so it is shared by every instance of this screen. Each onCreate replaces it with a
     * fresh ProfileSession, so only the most recently created instance's session is held.
     */
    public static ProfileSession locationListener;
    public RelativeLayout loadingLayout;
    public TextView followersCountView;
    public RelativeLayout articlesSection;
    public TextView connectionsCountView;
    public LinearLayout contentLayout;
    public NonScrollListView courseListView;
    public TextView courseCountView;
    public LinearLayout detailsLayout;
    public NonScrollListView courseListView2;
    public TextView dubbingCountView;
    public TextView connectionsCountText;
    public TextView bidDetailText;
    public ImageView avatarEdit;
    public LinearLayout photosLayout;
    public TextView countdownText;
    public ArrayList<CAFragment> fragments;
    public ImageView bulletIcon;
    public LinearLayout bookSeniorSessionLayout;
    public LinearLayout certifiedScoreLayout;
    public LinearLayout blockedBanner;
    public LinearLayout bidSeniorSessionLayout;
    public FirebaseAnalytics analytics;
    public TextView avatarTitleView;
    public Typeface typeface;
    public TextView filterText;
    public ImageView addFriendIcon;
    public TextView bidCreditsText;
    public ImageView availableIcon;
    public TextView dubbingTagText;
    public RelativeLayout bottomBarBuyLayout;
    public ImageView flagImage;
    public TextView articleTagText;
    public ImageView badgeImage;
    public TextView nameText;
    public RelativeLayout headerLayout;
    public TextView courseTagText;
    public TextView nameText2;
    public TextView conversationTagText;
    public TextView bioText;
    public RelativeLayout headerLayout2;
    public SlidingTabLayout tabLayout;
    public Button actionButton;
    public TextView updateCity;
    public RelativeLayout headerLayout3;
    public RelativeLayout contentLayout2;
    public TextView editProfileText;
    public LinearLayout followButton;
    public LinearLayout acceptLayout;
    public RelativeLayout avatarEditPanel;
    public LinearLayout optionsLayout;
    public ArrayList<String> tabTitles;
    public LinearLayout bidLayout;
    public RelativeLayout profileLayout;
    public LinearLayout answeredSortLayout;
    public TextView bidPlacedPriceText;
    public Button actionButton2;
    public TextView bookDemoButton;
    public TextView bidStatusText;
    public LinearLayout progressLayout;
    public int animationDuration;
    public TextView ratingView;
    public EditText searchBox;
    public RelativeLayout bottomBar;
    public TextView pathCountText;
    public ImageView avatarBadge;
    public RelativeLayout bannerLayout;
    public RelativeLayout actionLayout;
    public RelativeLayout bidLayout2;
    public TextView bidButtonLayout;
    public TextView followingCountText;
    public TextView decreaseBidPriceText;
    public TextView addFriend;
    public TextView addFriendTeacher;
    public TextView bioView;
    public CACircularImageView avatarImage;
    public TextView bidAmountText;
    public TextView followersCountText;
    public TextView countryView;
    public ImageView coverImage;
    public TextView cityRankHeadingText;
    public ImageView badgeImage2;
    public TextView ageView;
    public TeacherListDB data;
    public CACircularImageView profileAvatar;
    public TextView specialityText;
    public TextView followingTV;
    public TextView heScoreInfoText;
    public String activeTouchTag;
    public CACircularImageView followerAvatar;
    public TextView experienceText;
    public TextView followingTVTeacher;
    public TextView interestView;
    public boolean isPro;
    public ImageView backImage;
    public TextView teacherTypeText;
    public LinearLayout cityContainer;
    public boolean isGold;
    public RelativeLayout fullViewLayout;
    public TextView bookSessionText;
    public CACircularImageView lowResUserImage;
    public LinearLayout friendsLayout2;
    public ImageView backIcon;
    public View divider;
    public LinearLayout infoRow;
    public TextView cityText;
    public TextView nameText3;
    public boolean isAlreadyFollowing;
    public LinearLayout avatarPlaceholderLayout;
    public FrameLayout avatarFrame;
    public RelativeLayout answersLayout;
    public boolean botMode;
    public LinearLayout emptyStateLayout;
    public TextView followersHeadingText;
    public FrameLayout avatarContainer;
    public TextView userNameText;
    public boolean hasCourse;
    public FrameLayout avatarInnerContainer;
    public TextView ageView2;
    public TextView genderView;
    public RelativeLayout bottomPanel;
    public ViewPager mViewPager;
    public NonScrollListView my_conversation_list;
    public NonScrollListView my_dubbing_list;
    public NonScrollListView my_questions_list;
    public TextView designationText;
    public TextView infoButtonText;
    public LinearLayout bottomFrame;
    public TextView answersTab;
    public ProfileLoadTask followersTask;
    public NonScrollListView articleListView;
    public RelativeLayout avatarContainerLayout;
    public TextView certifiedScoreText;
    public BlockProfileTask activityTask;
    public LinearLayout detailsLayout2;
    public RelativeLayout chatBotLayout;
    public TextView descriptionView;
    public ConnectionCountTask cancelTask;
    public LinearLayout codeLayout;
    public String pendingText;
    public ViewFlipper avatarFlipper;
    public TextView cityRankText;
    public RelativeLayout blockLayout;
    public LinearLayout teacherSlotLayout;
    public LinearLayout boxLayout;
    public TextView followersText;
    public Button retryButton;
    public boolean isUpdating;
    public TextView bioText2;
    public TextView initialText;
    public RelativeLayout avatarEditLayout;
    public TeacherListDB teacherItem;
    public TextView bioText3;
    public TextView resultView;
    public RelativeLayout followersLayout;
    public Bitmap userBitmapZoom1;
    public Bitmap userBitmapZoom2;
    public TextView locationText;
    public LocationManager locationManager;
    public TextView bioText4;
    public TextView backText;
    public ImageView blockIcon;
    public ImageView avatarImage2;
    public LinearLayout emptyProfileLayout;
    public RecyclerView followersList;
    public String bannerImageUrl;
    public LinearLayout articlesHeaderLayout;
    public LinearLayout bidContainer;
    /**
     * Computed from the default time zone when the instance is constructed, before onCreate runs.
     */
    public String country = CAUtility.getCountry(TimeZone.getDefault());
    /**
     * After onCreate this holds the display density, not a pivot. For example, 3.0 on a 480 dpi
     * screen.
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
    public String cachedTitle = null;
    public boolean isCalledFromSearch = false;
    public String titleText = "";
    public String helloCodeToSearch = "";
    public boolean isLoading = false;
    public boolean avatarHidden = false;
    public String filterText2 = "";
    public boolean isSeniorProfile = false;
    /**
     * Kept as "userPublicProfile" unless the intent carries a "calledFrom" extra.
     */
    public String calledFrom = "userPublicProfile";
    public String lastInputText = "";
    /**
     * Filled from the "selectedPage" extra, which reads as 0 when absent.
     */
    public int avatarPageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_public_profile);
        // Replaces the shared static session, so any other live instance now sees this one.
        locationListener = new ProfileSession();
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
                getLeftLayout(UserPublicProfile.this).setVisibility(View.GONE);
                getRightLayout(UserPublicProfile.this).setVisibility(View.VISIBLE);
            }
        });

        // A current user id of "-1" is treated as no selected user, and the tap does nothing.
        // Booking passes the value from getConnectionStatus.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PlacingBid", " buy " + getCurrentUserId(UserPublicProfile.this));
                if (!getCurrentUserId(UserPublicProfile.this).equals("-1")) {
                    saveStatus(UserPublicProfile.this, getConnectionStatus(UserPublicProfile.this), getCurrentUserId(UserPublicProfile.this));
                }

            }
        });

        bookSeniorSessionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PlacingBid", " bookSeniorStudentSession " + getCurrentUserId(UserPublicProfile.this));
                if (!getCurrentUserId(UserPublicProfile.this).equals("-1")) {
                    saveStatus(UserPublicProfile.this, getConnectionStatus(UserPublicProfile.this), getCurrentUserId(UserPublicProfile.this));
                }
            }
        });

        // Unlike booking, bidding passes the value from getPageLimit, which the +/- buttons below
        // step by 5.
        bidSeniorSessionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("PlacingBid", " bidSeniorStudentSession " + getCurrentUserId(UserPublicProfile.this));
                if (!getCurrentUserId(UserPublicProfile.this).equals("-1")) {
                    saveStatus(UserPublicProfile.this, getPageLimit(UserPublicProfile.this), getCurrentUserId(UserPublicProfile.this));
                }
            }
        });

        // Raises the bid by 5 without passing the upper bound from getConnectionStatus. Example:
        // bid 20 and bound 30 gives 25. Bid 28 would give 33, so the tap is ignored and the bid
        // stays 28; it is not clamped to 30. An empty current bid also ignores the tap.
        bidButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(getPageLimit(UserPublicProfile.this))) {
                    return;
                }
                int incrementValue = 5;
                // Both values must be decimal integer strings. Integer.valueOf throws
                // NumberFormatException on anything else.
                int targetValue = Integer.valueOf(getPageLimit(UserPublicProfile.this)) + incrementValue;
                int currentBidValue = Integer.valueOf(getConnectionStatus(UserPublicProfile.this));
                if (targetValue > currentBidValue) {
                    return;
                }
                setPageLimit(UserPublicProfile.this, targetValue + "");
                // The singular "credit" is used for any value of 1 or less, so 0 also reads
                // "credit".
                String typeDesc = targetValue > 1 ? " credits" : " credit";
                String bidPlacedBitText = getPageLimit(UserPublicProfile.this) + typeDesc;

                // The bio view shows the amount and unit on two lines; the followers view shows
                // them on one line.
                getBioView(UserPublicProfile.this).setText(getPageLimit(UserPublicProfile.this) + (targetValue > 1 ? "\ncredits" : "\ncredit"));
                getFollowersView(UserPublicProfile.this).setText(bidPlacedBitText);
            }
        });

        // Lowers the bid by 5 without going under the floor from getStatusCode. Example: bid 25
        // and floor 10 gives 20. Bid 12 would give 7, so the tap is ignored and the bid stays 12.
        // An empty current bid also ignores the tap.
        decreaseBidPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(getPageLimit(UserPublicProfile.this))) {
                    return;
                }
                int decrementValue = 5;
                int targetValue = Integer.valueOf(getPageLimit(UserPublicProfile.this)) - decrementValue;
                // The floor string must also parse as an integer, or Integer.valueOf throws.
                int currentBidValue = Integer.valueOf(getStatusCode(UserPublicProfile.this));
                if (targetValue < currentBidValue) {
                    return;
                }
                setPageLimit(UserPublicProfile.this, targetValue + "");
                String typeDesc = targetValue > 1 ? " credits" : " credit";
                String bidPlacedBitText = getPageLimit(UserPublicProfile.this) + typeDesc;

                getBioView(UserPublicProfile.this).setText(getPageLimit(UserPublicProfile.this) + (targetValue > 1 ? "\ncredits" : "\ncredit"));
                getFollowersView(UserPublicProfile.this).setText(bidPlacedBitText);
            }
        });


        bookSessionText = (TextView) findViewById(R.id.bookSession);
        // Ids reached through other R classes are looked up in this same layout, like the app's
        // own ids.
        divider = (View) findViewById(com.helloenglish.ielts.R.id.margin);
        genderView = (TextView) findViewById(com.razorpay.R.id.title);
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
        findViewById(com.jirbo.adcolony.R.id.progressBar).setOnClickListener(new View.OnClickListener() {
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
                    intent.putExtra("name", getUsernameView(UserPublicProfile.this).getText().toString());
                    intent.putExtra("path", getUserId(UserPublicProfile.this));
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(UserPublicProfile.this, getProfileImage(UserPublicProfile.this), "userImage");
                    startActivity(intent, options.toBundle());
                } else {
                    openProfileImage(UserPublicProfile.this, getProfileImage(UserPublicProfile.this));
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
                    intent.putExtra("name", getHeadlineView(UserPublicProfile.this).getText().toString());
                    intent.putExtra("path", getUserId(UserPublicProfile.this));
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(UserPublicProfile.this, getZoomImage(UserPublicProfile.this), "userImage");
                    startActivity(intent, options.toBundle());
                } else {
                    openProfileImage(UserPublicProfile.this, getZoomImage(UserPublicProfile.this));
                }
            }
        });

        // Shows userBitmapZoom2 in the back image when it is loaded. Otherwise the tap runs
        // callRefreshFooter.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userBitmapZoom2 != null) {
                    getBackImage(UserPublicProfile.this).setImageBitmap(userBitmapZoom2);
                    getMainLayout(UserPublicProfile.this).setVisibility(View.VISIBLE);
                } else {
                    callRefreshFooter(UserPublicProfile.this);
                }

            }
        });

        // Looks up the same view as genderView and gives it a larger 20sp title on tablets.
        if (CAUtility.isTablet(this)) {
            ((TextView) findViewById(com.razorpay.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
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
                getTopBarLayout(UserPublicProfile.this).setVisibility(View.GONE);
                // The sort keys "Recent", "MostLiked" and "unanswered" are passed exactly as
                // written, casing included.
                loadQuestionList("0", getTopBarLayout(UserPublicProfile.this).getTag().toString(), "Recent");
            }
        });

        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTopBarLayout(UserPublicProfile.this).setVisibility(View.GONE);
                loadQuestionList("0", getTopBarLayout(UserPublicProfile.this).getTag().toString(), "MostLiked");
            }
        });

        answeredSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTopBarLayout(UserPublicProfile.this).setVisibility(View.GONE);
                loadQuestionList("0", getTopBarLayout(UserPublicProfile.this).getTag().toString(), "unanswered");
            }
        });
        // Tapping the outer area outside the options closes the panel.
        headerLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTopBarLayout(UserPublicProfile.this).setVisibility(View.GONE);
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
                                        if (getSubjectView(UserPublicProfile.this) != null)
                                            getSubjectView(UserPublicProfile.this).setVisibility(View.GONE);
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

        // Sync runs off the main thread. Conversations and likes load only if the screen is not
        // paused by the time the sync returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                callStartSync(UserPublicProfile.this);
                if (!isPaused(UserPublicProfile.this)) {
                    callLoadConversations(UserPublicProfile.this);
                    callUpdateLikes(UserPublicProfile.this);
                }

            }
        }).start();

        // The enter animation runs only for launches from practice on Lollipop or later.
        if (avatarHidden && CAUtility.isLollipop()) {
            CAUtility.setupEnterAnimation(this);
        }
    }



}
