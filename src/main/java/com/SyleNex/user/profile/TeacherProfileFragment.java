/*
 * Fills a teacher's public profile screen inside a UserPublicProfile host activity. It shows
 * language skill bars, experience and education rows, an about-me text, specialities, channel
 * links, a top-study-material list and a horizontal row of followers. onCreateView binds the views
 * and then calls updateProfileData. That method picks the profile JSON from the host or from the
 * synced-profile preference, rebuilds every generated row and finally passes the teacher's content
 * array to setupTopStudyMaterial. Follower data can arrive before or after the view exists,
 * because updateFollowerList stores it in mFollowersArray and onCreateView replays it. Both
 * adapters read the fragment's list fields directly rather than holding copies, so every change to
 * those lists must be followed by a notify.
 */
package com.SyleNex.user.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CAFlowLayout;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a UserPublicProfile, because click handlers and updateProfileData cast the
 * activity to it without a check; any other host throws ClassCastException on the first such call.
 */
public class TeacherProfileFragment extends CAFragment {
    public ViewGroup rootView;
    public ListView topStudyMaterialList;
    public Activity activity;
    public LinearLayout languageSkillsLayout;
    public TextView moreText;
    public LinearLayout experienceLayout;
    public LinearLayout educationLayout;
    /**
     * These four fields are reassigned from the host activity on every updateProfileData call, so
     * values set from outside before that call are replaced.
     */
    public boolean isCalledFromSearch = false;
    public JSONObject profileData;
    public JSONObject userProfileObject;
    public boolean isUserProfile = false;
    public CAFlowLayout specialitiesFlowLayout;
    public TextView aboutMeText;
    public CardView specialitiesRootLayout;
    /**
     * True while the about-me text is collapsed to three lines; the read-more handler expands the
     * text when this is true and then flips it.
     */
    public boolean isExpanded = true;
    public TextView readMoreText;
    public NestedScrollView scrollView;
    /**
     * Computed once, when the fragment object is constructed, from the device's default time zone
     * at that moment.
     */
    public String country = CAUtility.getCountry(TimeZone.getDefault());
    public TextView followerTitleText;
    public FollowersAdapter followersAdapter;
    /**
     * Null until updateFollowerList runs; FollowersAdapter reads this field for its count and its
     * rows.
     */
    public ArrayList<HashMap<String, String>> mFollowersArray;
    public RecyclerView followersRecyclerView;
    public LinearLayout noFollowersLayout;
    public ProgressBar progressBar;
    /**
     * Filled in place by setupTopStudyMaterial, never replaced, so the adapter that reads it keeps
     * pointing at the live list.
     */
    public ArrayList<HashMap<String, Object>> topStudyMaterialArray = new ArrayList<>();
    public TopStudyMaterialListAdapter topStudyMaterialAdapter;

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_teacher_profile, container, false);
        activity = this.getActivity();
        languageSkillsLayout = rootView.findViewById(R.id.languageSkills);
        experienceLayout = rootView.findViewById(R.id.experienceLayoutTeacher);
        educationLayout = rootView.findViewById(R.id.educationLayoutTeacher);
        topStudyMaterialList = rootView.findViewById(R.id.top_study_material_list);
        moreText = rootView.findViewById(R.id.more);
        specialitiesFlowLayout = rootView.findViewById(R.id.specialitiesLayout);
        aboutMeText = rootView.findViewById(R.id.aboutMe);
        readMoreText = rootView.findViewById(R.id.readMore);
        specialitiesRootLayout = rootView.findViewById(R.id.specialitiesRootLayout);
        scrollView = rootView.findViewById(R.id.scrollView);
        followerTitleText = rootView.findViewById(R.id.followerTitle);

        // Toggles the about-me text. When it is collapsed, a tap lifts the line limit and removes
        // the ellipsis. When it is expanded, a tap restores three lines ending in an ellipsis. The
        // link label and isExpanded change along with the text.
        readMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isExpanded) {
                    aboutMeText.setMaxLines(Integer.MAX_VALUE);
                    aboutMeText.setEllipsize(null);
                    readMoreText.setText("Less...");
                    isExpanded = false;
                } else {
                    aboutMeText.setMaxLines(3);
                    aboutMeText.setEllipsize(TextUtils.TruncateAt.END);
                    readMoreText.setText("Read more");
                    isExpanded = true;
                }
            }
        });

        followersRecyclerView = rootView.findViewById(R.id.followers_recycler_view);
        noFollowersLayout = rootView.findViewById(R.id.noFollowLayout);
        progressBar = rootView.findViewById(R.id.progressBar);

        rootView.findViewById(R.id.addFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callOnClick runs the host button's listener directly and exists from API 15.
                // performClick is the older route and also plays the click sound and sends the
                // accessibility event.
                if (Build.VERSION.SDK_INT >= 15) {
                    ((UserPublicProfile) activity).addFriend.callOnClick();

                } else {
                    ((UserPublicProfile) activity).addFriend.performClick();
                }
            }
        });

        // Switches the host to its page 3; the study-material container click below moves the
        // host's pager to the same index.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UserPublicProfile) activity).setCurrentPage(3);
            }
        });

        // updateProfileData ignores these arguments and reads the same four values from the host
        // activity, so only the host's state decides what is shown.
        updateProfileData(profileData, userProfileObject, isCalledFromSearch, isUserProfile);

        // Replays followers that came in through updateFollowerList before this view existed, when
        // rootView was still null and the list could only be stored.
        if (mFollowersArray != null) {
            updateFollowerList(mFollowersArray);
        }

        return rootView;
    }

    /**
     * Splits on single spaces and rebuilds the text with each word's first letter upper-cased and
     * the rest lower-cased, using Locale.US so the result does not depend on the device locale.
     * For example "jan 2019" gives "Jan 2019". An empty word, from an empty string or a double
     * space, throws StringIndexOutOfBoundsException at substring(0, 1); the date-building callers
     * catch this.
     */
    public final String capitalizeWords(String str) {
        String[] words = str.split(" ");
        String capitalized = "";
        for (int i = 0; i < words.length; i++) {
            capitalized = capitalized + words[i].substring(0, 1).toUpperCase(Locale.US) + words[i].substring(1, words[i].length()).toLowerCase(Locale.US) + " ";
        }
        // Drops the single trailing space that the loop appends after the last word.
        capitalized = capitalized.substring(0, capitalized.length() - 1);
        return capitalized;
    }

    /**
     * Maps the content type name to its task type, keeping the name as the image folder.
     */
    public final HashMap<String, Object> normalizeStudyMaterial(HashMap<String, Object> item) {
        // Changes the map in place and returns the same map. type must be a String and id a
        // numeric String. Example: type "video" with id "12" ends as imageFolder "video", type 8
        // and challengeNumber 12. A null type throws NullPointerException at the switch, and a
        // non-numeric id throws NumberFormatException. Neither is a JSONException, so
        // setupTopStudyMaterial's catch does not stop them.
        switch ((String) item.get("type")) {

            case "article":
                item.put("imageFolder", item.get("type"));
                item.put("type", 4);
                item.put("challengeNumber", Integer.valueOf((String) item.get("id")));
                break;

            case "conversation":
                item.put("imageFolder", item.get("type"));
                item.put("type", 3);
                item.put("challengeNumber", Integer.valueOf((String) item.get("id")));
                break;

            case "video":
                item.put("imageFolder", item.get("type"));
                item.put("type", 8);
                item.put("challengeNumber", Integer.valueOf((String) item.get("id")));
                break;

            case "audio":
                item.put("imageFolder", item.get("type"));
                item.put("type", 9);
                item.put("challengeNumber", Integer.valueOf((String) item.get("id")));
                break;

            case "news":
                item.put("imageFolder", item.get("type"));
                item.put("type", 6);
                item.put("challengeNumber", Integer.valueOf((String) item.get("id")));
                break;

            // Any other type name still keeps its name as the image folder and receives the code
            // -999, which onItemClick later passes on unchanged.
            default:
                item.put("imageFolder", item.get("type"));
                item.put("type", -999);
                item.put("challengeNumber", Integer.valueOf((String) item.get("id")));
                break;
        }
        return item;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void onHidden() {

    }

    /**
     * Only a change to hidden calls onHidden, which has no body; becoming visible does nothing
     * here.
     */
    @Override
    public void setVisibility(boolean isVisible) {
        if (!isVisible) {
            onHidden();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a new layout manager and a new adapter on every call, so each follower update rebinds
     * the RecyclerView from scratch. It also hides the progress bar, which marks loading as done
     * even when the list is empty.
     */
    public final void setupFollowersList() {
        // The horizontal, non-reversed manager lays followers out left to right.
        // SafeLinearLayoutManager keeps a failing layout pass from crashing the screen.
        LinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        followersRecyclerView.setLayoutManager(linearLayoutManager);
        followersAdapter = new TeacherProfileFragment.FollowersAdapter(activity);
        followersRecyclerView.setAdapter(followersAdapter);
        followersAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The parameter shadows the field of the same name; "this." is the list shown by the adapter.
     * The list is cleared first and then filled, so each call replaces what is already there.
     * The JSONArray must not be null.
     */
    public final void setupTopStudyMaterial(JSONArray topStudyMaterialArray) {
        Log.i("TeacherProfileTesting", "setupTopStudyMaterial. arr = "+topStudyMaterialArray);
        // The notify comes right after the clear. Without it, a ListView that lays out while the
        // old count is still cached throws IllegalStateException because the adapter's content
        // changed without a notification.
        this.topStudyMaterialArray.clear();
        if (topStudyMaterialAdapter != null) {
            topStudyMaterialAdapter.notifyDataSetChanged();
        }
        // getString throws JSONException when a required key is missing, which stops the loop at
        // that entry and keeps the items already added. coins uses optString, so a missing value
        // becomes "" instead of stopping the loop.
        try {
            for (int i = 0; i < topStudyMaterialArray.length(); i++) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("title", topStudyMaterialArray.getJSONObject(i).getString("title"));
                item.put("category", topStudyMaterialArray.getJSONObject(i).getString("category"));
                item.put("id", topStudyMaterialArray.getJSONObject(i).getString("id"));
                item.put("type", topStudyMaterialArray.getJSONObject(i).getString("type"));
                item.put("difficulty", topStudyMaterialArray.getJSONObject(i).getString("difficulty"));
                item.put("coins", topStudyMaterialArray.getJSONObject(i).optString("coins"));

                // Built from the still-textual type. For type "video" and id "12" the name is
                // "video_12.webp" and the path is BASE_PATH + "video/video_12.webp".
                String imageUrl = item.get("type") + "_" + item.get("id") + ".webp";

                item.put("imagePath", Practice.BASE_PATH + item.get("type") + "/" + imageUrl);
                // Must run after the path is built, because normalizing replaces the type name
                // with an integer code and moves the name to imageFolder.
                item = normalizeStudyMaterial(item);
                this.topStudyMaterialArray.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("TeacherProfileTesting", "setupTopStudyMaterial. mTopStudyMaterialArray = "+this.topStudyMaterialArray.size());

        // The adapter is created and bound when the current ListView does not have it. Later
        // calls only notify it, because it reads the field list directly.
        if (this.topStudyMaterialArray != null && this.topStudyMaterialArray.size() > 0) {
            if (topStudyMaterialAdapter != null && topStudyMaterialList.getAdapter() == topStudyMaterialAdapter) {
                topStudyMaterialAdapter.notifyDataSetChanged();
            } else {
                topStudyMaterialAdapter = new TopStudyMaterialListAdapter();
                topStudyMaterialList.setAdapter(topStudyMaterialAdapter);
                topStudyMaterialList.setOnItemClickListener(topStudyMaterialAdapter);
            }
            if(this.topStudyMaterialArray.size()>0) {
                // The container is only ever made visible here; an empty list leaves its current
                // visibility unchanged.
                rootView.findViewById(R.id.top_study_material_list_Contianer).setVisibility(View.VISIBLE);
                // Tapping the container moves the host's pager straight to index 3.
                rootView.findViewById(R.id.top_study_material_list_Contianer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((UserPublicProfile) activity).mViewPager.setCurrentItem(3);
                    }
                });
            }
        }

        // Uses getActivity() rather than the cached activity field. The section is hidden when the
        // host's live-class flag is false, but its click listener is attached in either case.
        if( !((UserPublicProfile)getActivity()).isLiveClassEnable){
            rootView.findViewById(R.id.availabilityStatusContainer).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.availabilityStatusContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UserPublicProfile) activity).mViewPager.setCurrentItem(1);
            }
        });

    }

    /**
     * May run before onCreateView. In that case it only stores the list, which onCreateView
     * replays later. The title count comes from the host's myConnections, not from the size of
     * this list.
     */
    public void updateFollowerList(ArrayList<HashMap<String, String>> followersArray) {
        mFollowersArray = followersArray;

        // The title is only rewritten for a non-empty list, so an empty list keeps the layout's
        // original title text.
        if (followerTitleText != null && mFollowersArray != null && mFollowersArray.size() > 0) {
            followerTitleText.setText("Followers (" + ((UserPublicProfile) activity).myConnections + ")");
        }

        if (rootView != null) {
            try {
                setupFollowersList();

                // A non-empty list shows the followers section. An empty list hides the section
                // and shows the no-followers view. Any exception thrown in this block, including
                // from setupFollowersList, hides the section instead.
                if (mFollowersArray.size() > 0) {
                    rootView.findViewById(R.id.myFollowersLayout).setVisibility(View.VISIBLE);

                } else {
                    rootView.findViewById(R.id.myFollowersLayout).setVisibility(View.GONE);
                    noFollowersLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                rootView.findViewById(R.id.myFollowersLayout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds every generated part of the profile from JSON, so it can run again without
     * duplicating rows. It does nothing until onCreateView has set rootView.
     */
    public void updateProfileData(JSONObject profileObj, JSONObject userProfileObj, boolean isCalledFromSearch, boolean isUserProfile) {
        if (rootView == null)
            return;

        this.profileData = ((UserPublicProfile) activity).profileData;
        this.userProfileObject = ((UserPublicProfile) activity).profileObj;
        this.isCalledFromSearch = ((UserPublicProfile) activity).isCalledFromSearch;
        this.isUserProfile = ((UserPublicProfile) activity).isUserProfile();

        // The profile passed to the host is used only when the screen came from a search and does
        // not belong to the current user. In every other case the synced JSON in preferences is
        // used. Its default "{}" produces an empty object, so every section stays hidden.
        // Unparseable JSON keeps the host's profileData.
        if (this.isCalledFromSearch && !this.isUserProfile) {
            this.profileData = this.userProfileObject;
        } else {
            try {
                profileData = new JSONObject(Preferences.get(activity, "USER_PROFILE_SYNCED_DATA", "{}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.i("TeacherProfileTesting", "Profile = "+profileData);
        if (experienceLayout == null)
            return;

        Log.i("TeacherProfileTesting", "2. Profile = "+profileData);

        // Keeps child 0 of each section, its title TextView, and removes every earlier row.
        // Re-adding the title keeps it first, so repeated calls do not stack duplicate rows.
        TextView experienceTitle = (TextView) experienceLayout.getChildAt(0);
        TextView educationTitle = (TextView) educationLayout.getChildAt(0);
        experienceLayout.removeAllViews();
        educationLayout.removeAllViews();
        experienceLayout.addView(experienceTitle);
        educationLayout.addView(educationTitle);
        // Removes only rows tagged as generated skill rows. It walks backward so that each removal
        // does not shift the indices still to be visited. For children [label, skillA, skillB],
        // index 2 and then index 1 are removed, which leaves the label.
        for (int child = languageSkillsLayout.getChildCount() - 1; child >= 0; child--) {
            if (languageSkillsLayout.getChildAt(child).getTag(R.layout.skill_layout) != null) {
                languageSkillsLayout.removeViewAt(child);
            }
        }

        // The empty defaults let a profile without these keys produce no rows instead of failing,
        // and they let setupTopStudyMaterial still clear an old list.
        JSONArray experience = new JSONArray();
        JSONArray education = new JSONArray();
        JSONObject position = new JSONObject();
        JSONObject informationData = null;
        JSONArray topStudyMaterialArray = new JSONArray();

        try {
            System.out.println("taylorr profileData:" + profileData.toString());
            if (profileData.has("experience")) {
                experience = profileData.getJSONArray("experience");
                System.out.println("taylorr experience:" + profileData.getJSONArray("experience").toString());
            }
            if (profileData.has("education")) {
                education = profileData.getJSONArray("education");
                System.out.println("taylorr education:" + profileData.getJSONArray("education").toString());
            }
            if (profileData.has("rank")) {
                position = profileData.getJSONObject("rank");
            }
            if (profileData.has("teacherData")) {
                informationData = profileData.optJSONObject("teacherData");

                // A missing content array becomes an empty one, so setupTopStudyMaterial still
                // runs and clears any previous items.
                topStudyMaterialArray = informationData.optJSONArray("content");
                if (topStudyMaterialArray == null) {
                    topStudyMaterialArray = new JSONArray();
                }
                Log.i("TeacherProfileTesting", "topStudyMaterialArray = "+topStudyMaterialArray);
                // Each valid link fills its own row and shows the shared channel section. A
                // profile with only one link shows only that row.
                JSONObject channel = (JSONObject) informationData.optJSONObject("channel");
                if (channel != null) {
                    String channelYoutube = channel.optString("youtube");
                    String channelWebsite = channel.optString("website");

                    if (CAUtility.isValidString(channelYoutube)) {
                        ((TextView) rootView.findViewById(R.id.youtubeLink)).setText(channelYoutube);
                        rootView.findViewById(R.id.youtubeLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.myChannelLayout).setVisibility(View.VISIBLE);
                    }

                    if (CAUtility.isValidString(channelWebsite)) {
                        ((TextView) rootView.findViewById(R.id.websiteLink)).setText(channelWebsite);
                        rootView.findViewById(R.id.websiteLayout).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.myChannelLayout).setVisibility(View.VISIBLE);
                    }
                }

                // When otherLanguages is missing or empty, a single English entry at level 5
                // stands in for it.
                boolean isEnglishPresent = false;
                try {
                    JSONArray otherLanguages = informationData.optJSONArray("otherLanguages");
                    if (otherLanguages == null || otherLanguages.length() == 0) {
                        otherLanguages = new JSONArray();
                        JSONObject obj = new JSONObject();
                        obj.put("language", "English");
                        obj.put("level", "5");
                        otherLanguages.put(obj);
                    }

                    for (int langCount = 0; langCount < otherLanguages.length(); langCount++) {
                        JSONObject languageItem = otherLanguages.optJSONObject(langCount);
                        if (languageItem == null)
                            continue;

                        String language = languageItem.optString("language");
                        if (language == null)
                            continue;

                        language = language.trim();
                        if (language.equalsIgnoreCase("english")) {
                            isEnglishPresent = true;
                        }
                        // A missing level defaults to 5 for English and to 3 for any other
                        // language; a level that is present is used as given.
                        String defaultLevel = "3";
                        if ("english".equalsIgnoreCase(language)) {
                            defaultLevel = "5";
                        }
                        String level = languageItem.optString("level", defaultLevel);

                        LinearLayout skillCountLayout = (LinearLayout) LayoutInflater.from(languageSkillsLayout.getContext()).inflate(R.layout.skill_layout, languageSkillsLayout, false);
                        TextView textView = (TextView) skillCountLayout.getChildAt(0);
                        textView.setText(language);
                        // The tag marks this row as generated, so the backward loop near the top
                        // of this method removes it on the next call.
                        skillCountLayout.setTag(R.layout.skill_layout, Boolean.TRUE);

                        // A non-numeric level throws NumberFormatException. The catch below then
                        // ends the whole loop, which keeps the rows already added and also skips
                        // the English fallback row.
                        int levelInt = Integer.valueOf(level);
                        // Children 1 to 5 are the five bars. Bars up to the level turn green and
                        // the rest turn grey. For level 3, bars 1 to 3 are green and bars 4 to 5
                        // are grey. A level above 5 fills all bars, and a level of 0 or less
                        // leaves them all grey.
                        for (int count = 1; count < 6; count++) {
                            View view = skillCountLayout.getChildAt(count);
                            if (count <= levelInt) {
                                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.ca_green));
                            } else {
                                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_d));
                            }
                        }
                        languageSkillsLayout.addView(skillCountLayout);
                    }

                    // When no listed language is English, an English row at full level is added
                    // after the others, so English always appears exactly once.
                    if (!isEnglishPresent) {
                        LinearLayout skillCountLayout = (LinearLayout) LayoutInflater.from(languageSkillsLayout.getContext()).inflate(R.layout.skill_layout, languageSkillsLayout, false);
                        TextView textView = (TextView) skillCountLayout.getChildAt(0);
                        textView.setText("English");
                        skillCountLayout.setTag(R.layout.skill_layout, Boolean.TRUE);
                        int levelInt = 5;
                        for (int count = 1; count < 6; count++) {
                            View view = skillCountLayout.getChildAt(count);
                            if (count <= levelInt) {
                                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.ca_green));
                            } else {
                                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_d));
                            }
                        }
                        languageSkillsLayout.addView(skillCountLayout);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both sections start hidden. Each added row makes its section and the shared container
        // visible again, so a profile with no rows keeps both sections hidden.
        experienceLayout.setVisibility(View.GONE);
        educationLayout.setVisibility(View.GONE);

        for (int i = 0; i < experience.length(); i++) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.public_profile_experience_row, experienceLayout, false);
            RoundedImageView image = layout.findViewById(R.id.icon);
            TextView designation = layout.findViewById(R.id.designation);
            TextView company = layout.findViewById(R.id.company);
            TextView date = layout.findViewById(R.id.date);

            image.setImageResource(R.drawable.experience_icon);
            try {
                // Read first, so a missing enddate or endyear throws before any text is set. The
                // catch below then adds the row showing only its icon.
                String endingDate = experience.getJSONObject(i).getString("enddate") + " " + experience.getJSONObject(i).getString("endyear");

                // designation is shown whenever the key exists, even when its value is empty,
                // while company also has to be non-empty.
                if (experience.getJSONObject(i).has("designation")) {
                    String exDesignation = experience.getJSONObject(i).getString("designation");
                    designation.setText(experience.getJSONObject(i).getString("designation"));
                    designation.setVisibility(View.VISIBLE);
                }

                if (experience.getJSONObject(i).has("company") && !experience.getJSONObject(i).getString("company").equalsIgnoreCase("")) {
                    String exCompany = experience.getJSONObject(i).getString("company");
                    company.setText(exCompany);
                    company.setVisibility(View.VISIBLE);
                }

                // A failure while formatting, such as an empty date word, leaves the date hidden
                // but keeps the rest of the row. Example: jan, 2019, mar and 2021 give "Jan
                // 2019-Mar 2021".
                try {
                    date.setText(capitalizeWords(experience.getJSONObject(i).getString("startdate")) + " "
                            + capitalizeWords(experience.getJSONObject(i).getString("startyear")) + "-" + capitalizeWords(endingDate));
                    date.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            experienceLayout.addView(layout);

            experienceLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.educationLayoutContianer).setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < education.length(); i++) {
            // experienceLayout only supplies layout parameters during inflation; the row is added
            // to educationLayout below.
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.public_profile_experience_row, experienceLayout, false);
            RoundedImageView image = layout.findViewById(R.id.icon);
            TextView designation = layout.findViewById(R.id.designation);
            TextView company = layout.findViewById(R.id.company);
            TextView date = layout.findViewById(R.id.date);

            image.setImageResource(R.drawable.education_icon);
            try {
                String endingDate = education.getJSONObject(i).getString("enddate") + " " + education.getJSONObject(i).getString("endyear");
                // An endyear of "present" in any letter case replaces the whole ending. With
                // enddate "may" and endyear "present", the date ends in "Present" rather than "May
                // Present".
                if (education.getJSONObject(i).getString("endyear").equalsIgnoreCase("present")) {
                    endingDate = education.getJSONObject(i).getString("endyear");
                }

                if (education.getJSONObject(i).has("degreeName")) {
                    designation.setText(education.getJSONObject(i).getString("degreeName"));
                    designation.setVisibility(View.VISIBLE);
                }

                if (education.getJSONObject(i).has("universityName") && !education.getJSONObject(i).getString("universityName").equalsIgnoreCase("")) {
                    company.setText(education.getJSONObject(i).getString("universityName"));
                    company.setVisibility(View.VISIBLE);
                }
                try {
                    date.setText(capitalizeWords(education.getJSONObject(i).getString("startdate")) + " "
                            + capitalizeWords(education.getJSONObject(i).getString("startyear")) + "-" + capitalizeWords(endingDate));
                    date.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            educationLayout.addView(layout);

            educationLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.educationLayoutContianer).setVisibility(View.VISIBLE);


        }

        // The about-me text and specialities come from the host's teacherItem, not from the
        // profile JSON. When teacherItem is null, those views keep their current state.
        TeacherListDB item = ((UserPublicProfile) activity).teacherItem;
        if (item != null) {
            if (CAUtility.isValidString(item.aboutme)) {
                aboutMeText.setText(item.aboutme);
            } else {
                ((CardView) aboutMeText.getParent().getParent()).setVisibility(View.GONE);
            }

            try {
                if (CAUtility.isValidString(item.speciality)) {
                    // Pieces are not trimmed, so "Grammar, IELTS" shows "Grammar" and " IELTS"
                    // with its leading space. The flow layout is cleared first, so a repeated call
                    // replaces the chips instead of adding to them.
                    String[] specialityList = item.speciality.split(",");

                    specialitiesFlowLayout.removeAllViews();

                    if (specialityList != null && specialityList.length > 0) {
                        for (int count = 0; count < specialityList.length; count++) {
                            LinearLayout specialityItem = (LinearLayout) LayoutInflater.from(specialitiesFlowLayout.getContext()).inflate(R.layout.speciality_item, specialitiesRootLayout, false);
                            TextView textView = (TextView) specialityItem.getChildAt(0);
                            textView.setText(specialityList[count]);

                            specialitiesFlowLayout.addView(specialityItem);
                        }

                        specialitiesRootLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }

        // Runs last, with the content array, or with an empty array when teacherData was absent.
        setupTopStudyMaterial(topStudyMaterialArray);

        // This count is only logged here and is not shown in any view.
        String totalFollowing = profileData.optString("totalFollowings", "0");

        Log.d("Testing2", "counts: " + profileData.optString("totalFollowers", "0") + " ; " + totalFollowing);
    }

    /**
     * Reads the outer mFollowersArray on every call, so its count and rows always follow whatever
     * list that field holds at the moment.
     */
    public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.ViewHolder> {

        public Context context;
        public LayoutInflater inflater;

        public FollowersAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public FollowersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            // Inflating with a null parent ignores the item root's layout parameters from XML, and
            // the RecyclerView assigns its default parameters instead.
            view = inflater.inflate(R.layout.listitem_my_followers, null);

            ViewHolder holder = new ViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(final FollowersAdapter.ViewHolder holder, final int position) {

            try {
                // An entry with a "loadmore" key shows only the spinner; every other entry hides
                // the spinner and binds the follower's data.
                if (mFollowersArray.get(position).containsKey("loadmore")) {
                    holder.getLoadingBar().setVisibility(View.VISIBLE);
                    holder.getInnerContainer().setVisibility(View.GONE);
                } else {
                    holder.getLoadingBar().setVisibility(View.GONE);
                    holder.getInnerContainer().setVisibility(View.VISIBLE);

                    holder.getTitleText().setText(mFollowersArray.get(position).get("name"));
                    holder.getHelloCodeText().setText(mFollowersArray.get(position).get("helloCode").toString());

                    // Cycles four circle colours by position: 0 is yellow, 1 red, 2 purple, 3
                    // light blue, then yellow again. Position 6 gives 6 % 4 = 2, which is purple.
                    if (position % 4 == 0) {
                        holder.getImageLayout().setBackgroundResource(R.drawable.circle_yellow);
                    } else if (position % 4 == 1) {
                        holder.getImageLayout().setBackgroundResource(R.drawable.circle_red);
                    } else if (position % 4 == 2) {
                        holder.getImageLayout().setBackgroundResource(R.drawable.circle_purple);
                    } else if (position % 4 == 3) {
                        holder.getImageLayout().setBackgroundResource(R.drawable.circle_light_blue);
                    }

                    loadImage(mFollowersArray.get(position).get("imageName"), holder.getUserImage());

                    // Opens another profile screen for this follower. It passes the follower's
                    // name, their helloCode and isCalledFromSearch true as extras, and slides the
                    // new screen in from the right.
                    holder.getParentLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle topContributorDetails = new Bundle();
                            topContributorDetails.putString("friendName", mFollowersArray.get(position).get("name"));
                            topContributorDetails.putBoolean("isCalledFromSearch", true);
                            topContributorDetails.putString("helloCode", mFollowersArray.get(position).get("helloCode"));

                            Intent intent = new Intent(activity, UserPublicProfile.class);
                            intent.putExtras(topContributorDetails);
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    });

                    // Shows the first character of the name. An empty or missing name throws, the
                    // catch below logs it, and the letter view keeps its earlier text.
                    holder.getUserNameLetterText().setText("" +
                            mFollowersArray.get(position).get("name").toString().charAt(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public final void loadImage(final String path, final RoundedImageView imageViewWeakReference) {
            try {
                String userHelloCode = Preferences.get(activity, "USER_HELLO_CODE", "");

                // Glide.with throws IllegalArgumentException for a destroyed activity, so this
                // check returns before the load is started.
                if (CAUtility.isActivityDestroyed(activity)) {
                    return;
                }

                Glide.with(activity)
                        .load(path)
                        .into(imageViewWeakReference);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mFollowersArray.size();
        }

        /**
         * The listener on the root view does nothing; follower taps are handled by the listener
         * that onBindViewHolder sets on parentLayout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public LinearLayout parentLayout;
            public LinearLayout innerContainer;
            public TextView titleText;
            public TextView userNameLetterText;
            public TextView helloCodeText;
            public RoundedImageView userImage;
            public RelativeLayout imageLayout;
            public ProgressBar loadingBar;

            public ViewHolder(View view) {
                super(view);

                parentLayout = view.findViewById(R.id.parent);
                innerContainer = view.findViewById(R.id.innerContainer);
                titleText = view.findViewById(R.id.title);
                userNameLetterText = view.findViewById(R.id.userNameLetter);
                helloCodeText = view.findViewById(R.id.hellocodeTV);
                userImage = view.findViewById(R.id.userImage);
                imageLayout = view.findViewById(R.id.imageLayout);
                loadingBar = view.findViewById(R.id.loadingBar);

                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
            }

            public LinearLayout getParentLayout() {
                return parentLayout;
            }

            private TextView getUserNameLetterText() {
                return userNameLetterText;
            }

            private ProgressBar getLoadingBar() {
                return loadingBar;
            }

            private LinearLayout getInnerContainer() {
                return innerContainer;
            }

            private TextView getTitleText() {
                return titleText;
            }

            private TextView getHelloCodeText() {
                return helloCodeText;
            }

            private RelativeLayout getImageLayout() {
                return imageLayout;
            }

            private RoundedImageView getUserImage() {
                return userImage;
            }
        }
    }

    /**
     * Layout manager that logs and ignores exceptions thrown while laying out children.
     */
    public class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * Catching Exception also covers the IndexOutOfBoundsException that RecyclerView throws
         * during layout when adapter data changed without a notify. A failed pass simply ends
         * without laying out the remaining children.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the outer topStudyMaterialArray directly and also serves as the ListView's item-click
     * listener, which setupTopStudyMaterial registers together with the adapter.
     */
    public class TopStudyMaterialListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return topStudyMaterialArray.size();
        }

        @Override
        public HashMap<String, Object> getItem(int i) {
            return topStudyMaterialArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id comes from the map's content, so two equal maps share an id and an id changes
            // whenever its map is edited.
            return topStudyMaterialArray.get(i).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when one is given, and looks up every view again on each
            // call because no holder is kept.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.listview_teacher_profile_top_study_material_row, viewGroup, false);
            }

            RelativeLayout taskLayout = view.findViewById(R.id.task_layout);
            ImageView imageView = view.findViewById(R.id.task_image);
            TextView conversationName = view.findViewById(R.id.text);
            TextView conversationCategory = view.findViewById(R.id.category);
            TextView conversationDifficulty = view.findViewById(R.id.difficultyLevel);
            TextView date = view.findViewById(R.id.date);
            TextView tvLoadMore = view.findViewById(R.id.tvLoadMore);
            TextView tvNoMoreSearch = view.findViewById(R.id.tvNoMoreSearch);
            tvNoMoreSearch.setVisibility(View.GONE);

            if (!getItem(position).containsKey("loadmore")) {
                tvLoadMore.setVisibility(View.GONE);
                taskLayout.setVisibility(View.VISIBLE);
                conversationName.setText((String) getItem(position).get("title"));
                // Empty or missing values fall back to "Learning" for the category and "Easy" for
                // the difficulty.
                if (CAUtility.isValidString((String) getItem(position).get("category"))) {
                    conversationCategory.setText((String) getItem(position).get("category"));
                } else {
                    conversationCategory.setText("Learning");
                }

                if (CAUtility.isValidString((String) getItem(position).get("difficulty"))) {
                    conversationDifficulty.setText((String) getItem(position).get("difficulty"));
                } else {
                    conversationDifficulty.setText("Easy");
                }

                // Items built by setupTopStudyMaterial carry no createdAt key, so for them the
                // date view keeps the text it already has.
                if (getItem(position).containsKey("createdAt")) {
                    date.setText((String) getItem(position).get("createdAt"));
                }
                String picturePath = (String) getItem(position).get("imagePath");

                // The placeholder shows until the image at the path built in setupTopStudyMaterial
                // loads, and it stays if that load fails.
                Glide.with(activity)
                        .load(picturePath)
                        .apply(RequestOptions.placeholderOf(R.drawable.conversation_placeholder_yellow))
                        .into(imageView);
            }
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            int orientation = getActivity().getResources().getConfiguration().orientation;
            wrapperUtility.launchTask(getActivity(), (Integer) getItem(position).get("type"), Integer.valueOf((String) getItem(position).get("id")), 0, 0, false, false, "true", (String) getItem(position).get("title"), 0, 0, null, orientation, false, false);
        }
    }
}
