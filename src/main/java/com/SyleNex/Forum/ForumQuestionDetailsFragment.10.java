package com.SyleNex.Forum;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.TextViewClickMovement;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumQuestionDetailsFragment extends Fragment{

    public LinearLayout answerLayout;
    public HashMap<String, HashMap<String, Integer>> countsByKey;
    public Typeface typeface;
    public ScrollView scrollView;
    public RelativeLayout headerLayout;
    public LinearLayout questionLayout;
    public ImageView imageView;
    public RelativeLayout optionsLayout;
    public RelativeLayout progressLayout;
    public RelativeLayout footer;
    public LinearLayout answersLayout;
    public LinearLayout tagsLayout;
    public LinearLayout messageLayout;
    public LinearLayout actionLayout;
    public LinearLayout moreLayout;
    public String noResultMessage;
    public LinearLayout questionsList;
    public String nestedAnswerId;
    public JSONObject questionJson;
    public JSONArray relatedQuestions;
    public TextView categoryNameLabel;
    public TextView subtitle;
    public String questionId;
    public String answerId;
    public String replyText;
    public ArrayList<HashMap<String, String>> commentList = new ArrayList<>();
    public float downY = -1.0f;
    public JSONObject defaultJson = new JSONObject();
    public float density = 0;

    /**
     * Dims a view to 70% opacity while a finger is down or moving on it, and restores full opacity
     * on any other action. Returning false leaves the event unconsumed, so click listeners still
     * fire.
     */
    public View.OnTouchListener alphaTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
                v.setAlpha(.7f);
            } else{
                v.setAlpha(1.0f);
            }
            return false;
        }
    };

    public boolean isOpenFromUrl = false;
    public boolean isOpenFromSearch = false;

    // Builds the rows of a question page: the question, its answers, related questions and the explore footer.
    public class ArticleListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        @Override
        public HashMap<String, String> getItem(int position) {
            // The last row is the explore footer only when comments are loaded and the list has
            // more than one row. This condition is repeated in getView and must stay identical in
            // all three places, or getItem would be asked for data on a row that has none.
            if(isCommentsLoaded(ForumQuestionDetailsFragment.this) && getCount() > 1 && position == getCount() -1){
                // The footer row has no data.
                return null;
            }

            // Each list entry is cast to a string map. Which key it holds (quesBody, noAnswer,
            // relatedQuestion, ansBody) decides the row type.
            return (HashMap<String, String>) getListData(ForumQuestionDetailsFragment.this).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Every call inflates a fresh row and ignores the recycled view, so layouts of
            // different row types are never reused for one another.
            Log.d("GetView", "Inside getView");
            View answerView;
            // The footer test must come before any getItem(position).get(...) call, because
            // getItem returns null for the footer row. After that, the order of the key checks
            // sets priority: a row holding quesBody is treated as the question even if it holds
            // other keys too.
            if(isCommentsLoaded(ForumQuestionDetailsFragment.this) && getCount() > 1 && position == getCount() - 1){
                answerView = getHostActivity(ForumQuestionDetailsFragment.this).getLayoutInflater().inflate(R.layout.forum_explore_item, viewGroup, false);
            } else if(getItem(position).get("quesBody")!=null){
                Log.d("GetView", "Inside getView-- pos 0");
                answerView = getHostActivity(ForumQuestionDetailsFragment.this).getLayoutInflater().inflate(R.layout.listitem_forum_question_details, viewGroup, false);
                setBottomLayout(ForumQuestionDetailsFragment.this, (LinearLayout) answerView);
            } else if(getItem(position).get("noAnswer")!=null){
                answerView = getHostActivity(ForumQuestionDetailsFragment.this).getLayoutInflater().inflate(R.layout.listitem_forum_no_answers, viewGroup, false);
            } else if(getItem(position).get("relatedQuestion")!=null){
                answerView = getHostActivity(ForumQuestionDetailsFragment.this).getLayoutInflater().inflate(R.layout.listitem_forum_related_question, viewGroup, false);

            } else{
                Log.d("GetView", "Inside getView-- pos!=0");
                answerView = getHostActivity(ForumQuestionDetailsFragment.this).getLayoutInflater().inflate(R.layout.listitem_forum_answers, viewGroup, false);
            }


            // The binding chain follows the same key order as the inflation chain above, so each
            // row is bound against the layout it was given.
            if(isCommentsLoaded(ForumQuestionDetailsFragment.this) && getCount() > 1 && position == getCount() - 1){
                // Footer row.


                answerView.findViewById(R.id.settingButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving the question page opens the question list and finishes the host
                        // activity, with the reverse slide animation.
                        startActivity(new Intent(getHostActivity(ForumQuestionDetailsFragment.this), ForumQuestionList.class));
                        getHostActivity(ForumQuestionDetailsFragment.this).finish();
                        getHostActivity(ForumQuestionDetailsFragment.this).overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    }
                });
            } else if(getItem(position).get("quesBody") != null){
                LinearLayout questionLayout = (LinearLayout) answerView.findViewById(R.id.question);
                final TextView tv=(TextView)answerView.findViewById(R.id.questionText);
                TextView tv2=(TextView) answerView.findViewById(R.id.activityType);
                setHeaderText(ForumQuestionDetailsFragment.this, tv);
                TextView questionTimeText = (TextView) answerView.findViewById(R.id.questionTime);
                TextView userName = (TextView) answerView.findViewById(R.id.userName);
                TextView upVoteCount = (TextView) answerView.findViewById(R.id.questionUpVoteCount);
                TextView downVoteCount = (TextView) answerView.findViewById(R.id.questionDownVoteCount);
                ImageView downVoteButton = (ImageView) answerView.findViewById(R.id.questionDownvoteButton);
                ImageView upVoteButton = (ImageView) answerView.findViewById(R.id.questionUpvoteButton);



                tv.setText(getItem(position).get("quesBody").trim());
                getSubtitleView(ForumQuestionDetailsFragment.this).setText(getItem(position).get("quesBody").trim());
                View questionText = answerView.findViewById(R.id.question);
                questionTimeText.setText(getItem(position).get("questionCreationDate"));
                tv.setText(getItem(position).get("quesBody").trim());
                userName.setText(toTitleCase(getItem(position).get("userName")));

                if(getItem(position).containsKey("activityType")) {
                    String q = getItem(position).get("activityType");

                    try {

                        // For a "lesson" activity, only the part after the first dash of
                        // activityId is shown. For example, "abc-12" shows "12". An id without a
                        // dash, a missing key or any other failure is caught, and the label keeps
                        // its inflated visibility.
                        tv2.setText("Posted On : " + toTitleCase(getItem(position).get("nativeLanguage")) + " " + toTitleCase(q) + " " + ("lesson".equalsIgnoreCase(q) ? getItem(position).get("activityId").split("-")[1] : getItem(position).get("activityId")));
                        tv2.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else tv2.setVisibility(View.GONE);

                int textLength=tv.getText().length();
                // The font shrinks as the question grows longer: up to 20 characters gives 45dp,
                // 21–30 gives 35dp, 31–49 gives 25dp, and 50 or more gives 17dp. A 50-character
                // question therefore falls to 17dp, not 25dp.
                if (textLength <= 20) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
                }else if (textLength > 20&&textLength<=30) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
                } else if (textLength > 30&&textLength<50) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                }

                answerView.findViewById(R.id.addAnswerLayout).setVisibility(View.VISIBLE);

                LinearLayout moremats_resources = (LinearLayout)answerView.findViewById(R.id.moreResponses);
                moremats_resources.setVisibility(View.GONE);
                // Only an isClosed value of "1" counts as closed. Any other value, including a
                // missing key, leaves the question open for answers.
                if ("1".equalsIgnoreCase(getItem(position).get("isClosed"))) {
                    // Hide the Add Answer layout as this question is already closed.
                    moremats_resources.setVisibility(View.VISIBLE);
                    answerView.findViewById(R.id.addAnswerLayout).setVisibility(View.GONE);
                }

                answerView.findViewById(R.id.addAnswerLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // When the params say answering is off, the notice is shown instead of
                            // the editor. If either key is missing, the JSONException is swallowed
                            // and the add-answer screen opens anyway.
                            if (getJsonParams(ForumQuestionDetailsFragment.this).getString("answer").equalsIgnoreCase("false")) {
                                handleNotice(ForumQuestionDetailsFragment.this, getJsonParams(ForumQuestionDetailsFragment.this).getString("answerMessage"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(getHostActivity(ForumQuestionDetailsFragment.this), ForumAddAnswer_FullScreen.class);
                        intent.putExtra("QuestionId", questionId);
                        intent.putExtra("QuestionText", getSubtitleView(ForumQuestionDetailsFragment.this).getText().toString());
                        // Request code 10 identifies the add-answer result when it comes back to
                        // this fragment.
                        startActivityForResult(intent, 10);
                        getHostActivity(ForumQuestionDetailsFragment.this).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
            } else if(getItem(position).get("noAnswer")!=null){
                // The no-answer row needs no binding.
            } else if(getItem(position).get("relatedQuestion")!=null){
                LinearLayout relatedQuestionLayout = (LinearLayout) answerView.findViewById(R.id.relatedQuestionsContainer);

                // Related Questions
                try {
                    // The related questions are stored in the row as a JSON array string. A
                    // malformed entry stops the loop, but rows already added stay on screen.
                    JSONArray relatedQuestionList = new JSONArray(getItem(position).get("relatedQuestion").toString());
                    for (int j = 0; j < relatedQuestionList.length(); j++) {
                        View view1 = LayoutInflater.from(getHostActivity(ForumQuestionDetailsFragment.this)).inflate(R.layout.listitem_forum_related_question_text, relatedQuestionLayout, false);
                        TextView tv = (TextView) view1.findViewById(R.id.tv);
                        // The three passes shrink runs of blank lines. For example, five newlines
                        // become two after the first pass and one after the last.
                        tv.setText(relatedQuestionList.getJSONObject(j).getString("QuestionBody").replaceAll("\n\n\n\n","\n").replaceAll("\n\n\n","\n").replaceAll("\n\n","\n"));
                        tv.setTag(relatedQuestionList.getJSONObject(j).getString("link"));

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The link travels in the view's tag, so each listener opens the
                                // question it was created for.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString())).putExtra("isAppCalled",true));
                            }
                        });
                        relatedQuestionLayout.addView(view1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if(getItem(position).get("ansBody")!=null) {
                // If position == 1, then hide the division line.
                if(position == 1){
                    // Position 0 is the question, so the answer at position 1 sits directly under
                    // it and needs no divider.
                    answerView.findViewById(R.id.listdivider).setVisibility(View.GONE);
                } else{
                    answerView.findViewById(R.id.listdivider).setVisibility(View.VISIBLE);
                }

                TextView userName = (TextView) answerView.findViewById(R.id.userName);
                final RelativeLayout imageLayout = (RelativeLayout) answerView.findViewById(R.id.imageLayout);
                ImageView proImageView = (ImageView) answerView.findViewById((R.id.proImage));
                final RelativeLayout imageCircularLayout = (RelativeLayout) answerView.findViewById(R.id.imageCircularLayout);
                TextView imageText = (TextView) answerView.findViewById(R.id.imageText);
                ImageView userImage = (ImageView) answerView.findViewById(R.id.userImage);
                TextView questionTimeText = (TextView) answerView.findViewById(R.id.questionTime);
                TextView answerText = (TextView) answerView.findViewById(R.id.answerText);
                LinearLayout divider = (LinearLayout) answerView.findViewById(R.id.divider);
                RelativeLayout userDetailContianer = (RelativeLayout) answerView.findViewById(R.id.userDetailContianer);
                TextView userDescription = (TextView) answerView.findViewById(R.id.userDescription);
                RelativeLayout shadowLayout = (RelativeLayout) answerView.findViewById(R.id.shadow_layout);
                userDetailContianer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        // Send the visited friend's hello code using user public profile.
                        extras.putString("helloCode", getItem(position).get("helloCode"));
                        extras.putString("friendName", getItem(position).get("userName"));
                        extras.putBoolean("isCalledFromSearch",true);
                        Intent intent = new Intent(getHostActivity(ForumQuestionDetailsFragment.this), UserPublicProfile.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                        getHostActivity(ForumQuestionDetailsFragment.this).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });

                // The last answer gets the darker shadow colour; all other answers get the lighter
                // one.
                if(position == getCount() - 1){
                    shadowLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_d));
                } else{
                    shadowLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_e));
                }

                // Checking for null matters here: when the footer is the last row, getItem returns
                // null for it. The shadow is hidden only when a related-questions row follows this
                // answer.
                if(position == getCount() - 2 && getItem(getCount() - 1) != null && getItem(getCount() - 1).containsKey("relatedQuestion")){
                    shadowLayout.setVisibility(View.GONE);
                }

                final ImageView answerOption = (ImageView) answerView.findViewById(R.id.answerOption);
                // Glide.with(fragment) needs the fragment to be attached, so the avatar load is
                // skipped otherwise.
                if(isAdded()) {
                    Glide.with(ForumQuestionDetailsFragment.this).load(getItem(position).get("image")).apply(RequestOptions.circleCropTransform()).into(userImage);
                }


                // Gold takes precedence over pro. Only the string "true" (in any case) turns a
                // badge on.
                if ("true".equalsIgnoreCase(getItem(position).get("isGold"))) {
                    proImageView.setVisibility(View.VISIBLE);
                    proImageView.setImageResource(R.drawable.gold_badge);
                } else if ("true".equalsIgnoreCase(getItem(position).get("proUser"))) {
                    proImageView.setVisibility(View.VISIBLE);
                    proImageView.setImageResource(R.drawable.pro_badge);
                } else {
                    proImageView.setVisibility(View.GONE);
                }

                answerView.findViewById(R.id.shareAnswerIcon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answerId = getItem(position).get("ansId");
                        setUserName(ForumQuestionDetailsFragment.this, getItem(position).get("ansBody"));
                        setBookmarked(ForumQuestionDetailsFragment.this, false);
                        refreshVotes(ForumQuestionDetailsFragment.this);
                        getLikeLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                    }
                });

                final TextView answerUpVoteCount = (TextView) answerView.findViewById(R.id.answerUpVoteCount);
                final TextView answerDownVoteCount = (TextView) answerView.findViewById(R.id.answerDownVoteCount);
                TextView answerNetVoteCount = (TextView) answerView.findViewById(R.id.answerNetVoteCount);
                final ImageView upvoteIcon = (ImageView) answerView.findViewById(R.id.bAUpvote);
                final ImageView downVoteIcon = (ImageView) answerView.findViewById(R.id.bADownvote);
                final ImageView commentIcon = (ImageView) answerView.findViewById(R.id.commentIcon);

                commentIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(CAUtility.isConnectedToInternet(getHostActivity(ForumQuestionDetailsFragment.this))){
                            answerId = getItem(position).get("ansId");
                            updateExpanded(ForumQuestionDetailsFragment.this, getItem(position), position);
                        } else{
                            // getString needs an attached fragment. A detached fragment shows no
                            // toast at all.
                            if(!isAdded()){
                                return;
                            }

                            CAUtility.showToast(getString(R.string.network_error_1));
                        }
                    }
                });

                TextView commentCount = (TextView) answerView.findViewById(R.id.commentCount);

                commentCount.setText(getItem(position).get("replyCount"));

                TextView userNetVote = (TextView) answerView.findViewById(R.id.userNetVote);

                String netVotesCount = getItem(position).get("netVotes");

                // An empty or invalid netVotes value is shown as "0".
                if(!CAUtility.isValidString(netVotesCount)){
                    netVotesCount = "0";
                }

                userNetVote.setText(netVotesCount);

                String currentItemHelloCode = getItem(position).get("helloCode");
                final String currentItemAnswerId = getItem(position).get("ansId");
                final String currentItemNetVotesCount = getItem(position).get("netVotes");
                final String isUpvote = getItem(position).get("isUpvote");
                final String isDownvote = getItem(position).get("isDownvote");
                int upVoteCountCurrent;
                int downVoteCountcurrent;
                try {
                    // Integer.parseInt also throws NumberFormatException on null, so a missing
                    // count becomes 0 the same way a malformed one does.
                    upVoteCountCurrent = Integer.parseInt(getItem(position).get("ansUpVotesCount"));
                } catch (NumberFormatException e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                    upVoteCountCurrent = 0;
                }

                try {
                    downVoteCountcurrent = Integer.parseInt(getItem(position).get("ansDownVotesCount"));
                } catch (NumberFormatException e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                    downVoteCountcurrent = 0;

                }

                // The net vote is computed locally from the two counts. For example, 7 upvotes and
                // 2 downvotes give 5, whatever the netVotes field holds.
                int netVote = upVoteCountCurrent - downVoteCountcurrent;
                answerNetVoteCount.setText(formatLabel(ForumQuestionDetailsFragment.this, netVote));




                answerUpVoteCount.setText(upVoteCountCurrent + " Upvotes");
                answerDownVoteCount.setText(downVoteCountcurrent + " Downvotes");

                // Set the occupation.
                try {
                    String userOccupation = getItem(position).get("occupation");
                    if(userOccupation != null){
                        // The occupation is a JSON object string. Designation and company are
                        // joined as "designation, company", so "Teacher" and "City School" give
                        // "Teacher, City School". Either one alone is shown without a comma. If
                        // both are empty, the description keeps its inflated visibility, and bad
                        // JSON is caught.
                        JSONObject occupationJson = new JSONObject(userOccupation);
                        String company = occupationJson.optString("company");
                        String designation = occupationJson.optString("designation");

                        if(!CAUtility.isValidString(designation)){
                            designation = "";
                        }

                        if(CAUtility.isValidString(company)){
                            if(CAUtility.isValidString(designation)){
                                designation = designation + ", ";
                            }

                            designation = designation + company;
                        }

                        if(CAUtility.isValidString(designation)){
                            userDescription.setVisibility(View.VISIBLE);
                            userDescription.setText(designation);
                        }
                    }
                } catch(Exception e){
                    if(CAUtility.isDebugModeOn){
                        e.printStackTrace();
                    }
                }

                // Along with the colour, each icon's tag records its vote state as a word
                // ("green", "red" or "grey"). Only "1" counts as an existing vote.
                if ("1".equalsIgnoreCase(isUpvote)) {
                    upvoteIcon.setColorFilter(getResources().getColor(R.color.ca_green));
                    upvoteIcon.setTag("green");
                } else {
                    upvoteIcon.setColorFilter(Color.parseColor("#75818E"));
                    upvoteIcon.setTag("grey");
                }

                if ("1".equalsIgnoreCase(isDownvote)) {
                    downVoteIcon.setColorFilter(getResources().getColor(R.color.ca_red));
                    downVoteIcon.setTag("red");
                } else {
                    downVoteIcon.setColorFilter(Color.parseColor("#75818E"));
                    downVoteIcon.setTag("grey");
                }

                answerOption.setVisibility(View.VISIBLE);

                answerOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        answerId = getItem(position).get("ansId");
                        setUserName(ForumQuestionDetailsFragment.this, getItem(position).get("ansBody"));
                        setBookmarked(ForumQuestionDetailsFragment.this, false);

                        // The extra menu section is shown only when the answer's hello code
                        // matches the current filter, and flag 4 records that choice.
                        if (currentItemHelloCode.equalsIgnoreCase(getCurrentFilter(ForumQuestionDetailsFragment.this))) {
                            getMoreLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                            getExpandedItems(ForumQuestionDetailsFragment.this).put(4, true);
                        } else {
                            getMoreLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                            getExpandedItems(ForumQuestionDetailsFragment.this).put(4, false);
                        }



                        int[] location = new int[2];
                        answerOption.getLocationOnScreen(location);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getMenuLayout(ForumQuestionDetailsFragment.this).getLayoutParams();
                        // Clearing ALIGN_PARENT_RIGHT lets leftMargin place the menu. Otherwise
                        // the right-align rule would override the horizontal position.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        // The menu is offset up and to the left of the options icon by multiples
                        // of getMoveY. For example, if getMoveY is 2 and the icon is at (600,
                        // 900), the menu's left is 300 and its top is 880.
                        layoutParams.leftMargin = location[0] - (int) (getMoveY(ForumQuestionDetailsFragment.this) * 150);
                        layoutParams.topMargin = location[1] - (int) (getMoveY(ForumQuestionDetailsFragment.this) * 10);

                        // When getMoveX × getMoveY minus the top margin is less than getMoveY ×
                        // 200, the menu is raised further: by 150 units when the extra section is
                        // shown, otherwise by 100.
                        if ((getMoveX(ForumQuestionDetailsFragment.this) * getMoveY(ForumQuestionDetailsFragment.this) - layoutParams.topMargin) < (getMoveY(ForumQuestionDetailsFragment.this) * 200)) {
                            if (currentItemHelloCode.equalsIgnoreCase(getCurrentFilter(ForumQuestionDetailsFragment.this))) {
                                layoutParams.topMargin = location[1] - (int) (getMoveY(ForumQuestionDetailsFragment.this) * 150);
                            } else {
                                layoutParams.topMargin = location[1] - (int) (getMoveY(ForumQuestionDetailsFragment.this) * 100);
                            }
                        }
                        getMenuLayout(ForumQuestionDetailsFragment.this).setLayoutParams(layoutParams);

                        getBookmarkLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                        getActionBar(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                        getTagsLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                        getAnswersLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                        getProgressLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);


                        // These flags are written before onMenuClick is called.
                        getExpandedItems(ForumQuestionDetailsFragment.this).put(0, false);
                        getExpandedItems(ForumQuestionDetailsFragment.this).put(1, false);
                        getExpandedItems(ForumQuestionDetailsFragment.this).put(2, true);
                        getExpandedItems(ForumQuestionDetailsFragment.this).put(3, true);
                        getExpandedItems(ForumQuestionDetailsFragment.this).put(5, true);

                        onMenuClick(ForumQuestionDetailsFragment.this, answerOption);
                    }
                });


                // A row with avatar_name shows the image and hides the letter circle. Otherwise
                // the circle shows the upper-cased first letter of the user name. An empty name
                // leaves the letter as inflated.
                if(getItem(position).containsKey("avatar_name")){
                    imageCircularLayout.setVisibility(View.GONE);
                    userImage.setVisibility(View.VISIBLE);
                } else if(getItem(position).containsKey("userName")){
                    // Without an avatar, show the first letter of the name in the circle.

                        String user_name = getItem(position).get("userName");
                        if(CAUtility.isValidString(user_name)){
                            imageText.setText((("" + user_name.charAt(0))).toUpperCase());
                        }


                }

                // Circle colours repeat every five rows. For example, position 7 gives remainder
                // 2, which is red.
                int remainder =  position % 5;

                if (remainder == 0) {
                    imageCircularLayout.setBackgroundResource(R.drawable.circle_green);
                } else if (remainder == 1) {
                    imageCircularLayout.setBackgroundResource(R.drawable.circle_yellow);
                } else if (remainder == 2) {
                    imageCircularLayout.setBackgroundResource(R.drawable.circle_red);
                } else if (remainder== 3) {
                    imageCircularLayout.setBackgroundResource(R.drawable.circle_purple);
                } else if (remainder == 4) {
                    imageCircularLayout.setBackgroundResource(R.drawable.circle_light_blue);
                }

                userName.setText(toTitleCase(getItem(position).get("userName")));
                // The SPANNABLE buffer keeps the styled spans editable so the click movement below
                // can find links in them.
                answerText.setText(buildStyledText(ForumQuestionDetailsFragment.this, getItem(position).get("ansBody")), TextView.BufferType.SPANNABLE);
                answerText.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                    @Override
                    public void onLinkClicked(String linkText, TextViewClickMovement.LinkType linkType) {
                        // Only web links are opened. If no app can handle a link, the
                        // ActivityNotFoundException is swallowed, so the tap does nothing.
                        if(TextViewClickMovement.LinkType.WEB_URL == linkType && CAUtility.isValidString(linkText)){
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkText)).putExtra("isAppCalled",true));
                            } catch (ActivityNotFoundException e){
                                if(CAUtility.isDebugModeOn){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onLongClick(String text) {

                    }
                }, getActivity()));
                questionTimeText.setText(getItem(position).get("answerCreationDate"));

                // Apply custom Fonts if they exist.
                Typeface customTypeface = Defaults.getSpecialLanguageTypeface(getHostActivity(ForumQuestionDetailsFragment.this));
                if(customTypeface != null){
                    CAUtility.setFontToAllTextView(getHostActivity(ForumQuestionDetailsFragment.this), answerView, customTypeface);
                }

                // The two listeners take the count views in mirrored order: each gets its own
                // count first, then the opposite one.
                upvoteIcon.setOnClickListener(new UpvoteClickListener(position, upvoteIcon, downVoteIcon, currentItemAnswerId, answerNetVoteCount, answerUpVoteCount, answerDownVoteCount));
                downVoteIcon.setOnClickListener(new DownvoteClickListener(position, upvoteIcon, downVoteIcon, currentItemAnswerId, answerNetVoteCount, answerDownVoteCount, answerUpVoteCount));
            }
            // Tablet scaling runs last and for every row type, so it also covers text set during
            // binding.
            if(CAUtility.isTablet(getHostActivity(ForumQuestionDetailsFragment.this))){
                // Scale the text sizes for tablets.
                CAUtility.setFontSizeToAllTextView(getHostActivity(ForumQuestionDetailsFragment.this), answerView);
            }
            return answerView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        }
    }
}
