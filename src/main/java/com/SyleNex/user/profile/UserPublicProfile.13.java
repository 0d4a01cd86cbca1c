package com.SyleNex.user.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.common.views.SlidingTabLayout;
import com.SyleNex.course.advanced.service.PremiumCourseListDownloadService;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.premium.CAProUtility;
import com.SyleNex.premium.allcourses.TeacherPremiumCourseFragment;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.teachers.ChooseTeacherSlotActivity;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Teacher profile screen: builds the profile, courses and live-class tabs, the stat chips, and the
 * banner from teacherItem and data. It also handles demo booking, article, video and course
 * paging, and header fading as the app bar collapses.
 */
public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {

    public ArrayList<HashMap<String, String>> videoList;
    public ArrayList<AllCourses> courseList;
    public TeacherVideosTask conversationsAdapter;
    public ArrayList<CAFragment> fragments;
    public JSONObject profileJson;
    public JSONArray answeredByMeArray;
    public RelativeLayout headerLayout2;
    public SlidingTabLayout tabLayout;
    public TextView headerText;
    public RelativeLayout headerLayout3;
    public AppSectionsPagerAdapter pagerAdapter;
    public ArrayList<String> tabTitles;
    public LinearLayout answeredSortLayout;
    public TextView bookDemoButton;
    public ImageView onlineIndicator;
    public TeacherListDB data;
    public TextView specialityText;
    public String profileUserId;
    public TextView experienceText;
    public TextView teacherTypeText;
    public ImageView avatarImage;
    public LinearLayout answersLayout;
    public boolean isAlreadyFollowing;
    public LinearLayout questionsLayout;
    public ArrayList<HashMap<String, String>> articleList;
    public ViewPager mViewPager;
    public NonScrollListView my_questions_list;
    public TextView bioText;
    public TextView followersText;
    public LinearLayout infoRow;
    public String avatarName;
    public TextView locationText;
    public int currencyType;
    public boolean isOwnProfile;
    public TextView certifiedScoreText;
    public String profileUserName;
    public TeacherListDB teacherItem;
    public RelativeLayout profileContentLayout;
    public TextView descriptionView;
    public TextView bioText2;
    public boolean avatarLoaded;
    public ImageView backIcon;
    public String avatarUrl;
    /**
     * Multiplier for the sort-options shadow height. It stays 0.0 unless set elsewhere.
     */
    public float animationPivot = 0.0F;
    public String helloCodeToSearch = "";
    public ArrayList<HashMap<String, String>> questionList = new ArrayList<>();
    public boolean isDemoClassAvailable = false;
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Dims the view to 0.3 alpha while pressed or dragged and restores it on any other
            // action. Returning false lets click handling still run.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.3f);
            } else {
                view.setAlpha(1f);
            }
            return false;
        }
    };
    public int botModeFlag = -1;
    public int avatarPageIndex = 0;
    /**
     * A value of 1 shows the online indicator, and any other value hides it.
     */
    public int isOnline = 0;
    public float coursesPriceOffset = 0.0F;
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
                    selectedTeacher.totalCredits = UserPublicProfile.getZoomLevel(profile);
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
                    UserPublicProfile.setActive(UserPublicProfile.this, false);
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
                    UserPublicProfile.setActive(UserPublicProfile.this, true);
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
            TextView text = (TextView) childAt.findViewById(com.razorpay.R.id.text);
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
                    UserPublicProfile.callUpdateSummary(profile, String.valueOf(UserPublicProfile.getFriendList(profile).size()), "5");
                } else {
                    CAUtility.showToast(UserPublicProfile.this.getString(R.string.network_error_1));
                }
            }
        });
        moreArticle.setOnTouchListener(touchAlphaListener);
        articleList = new ArrayList<>();
        // The first page is offset "0" with limit "3". Each "more" tap then pages on from the
        // list's size.
        loadArticles("0", "3");
        TextView moreVideos = (TextView) findViewById(R.id.moreVideos);
        moreVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CAUtility.isConnectedToInternet(UserPublicProfile.this.getApplicationContext())) {
                    UserPublicProfile profile = UserPublicProfile.this;
                    UserPublicProfile.callUpdateHeader(profile, String.valueOf(UserPublicProfile.getPreviewList(profile).size()), "5");
                } else {
                    CAUtility.showToast(UserPublicProfile.this.getString(R.string.network_error_1));
                }
            }
        });
        moreVideos.setOnTouchListener(touchAlphaListener);
        videoList = new ArrayList<>();
        loadVideos("0", "3");
        TextView moreCourses = (TextView) findViewById(R.id.moreCourses);
        moreCourses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CAUtility.isConnectedToInternet(UserPublicProfile.this.getApplicationContext())) {
                    UserPublicProfile profile = UserPublicProfile.this;
                    UserPublicProfile.callUpdateLabels(profile, String.valueOf(UserPublicProfile.getPremiumCourses(profile).size()), "5");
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

}
