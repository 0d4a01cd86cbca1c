package com.SyleNex.Forum;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.TextViewClickMovement;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumQuestionDetailsFragment extends Fragment {

    public TextView answerCountText;
    public String answerText;
    public LinearLayout answersLayout;
    public TextView abusiveText;
    public TextView headerText2;
    public Typeface typeface;
    public RelativeLayout headerLayout;
    public RelativeLayout headerLayout2;
    public ScrollView scrollView;
    public LinearLayout actionLayout;
    public String answerId;
    public String nestedAnswerId;
    /**
     * -1 marks that no touch-down position has been recorded yet.
     */
    public float downY = -1.0F;
    public JSONObject defaultJson = new JSONObject();
    public JSONArray relatedQuestions;
    public RelativeLayout commentPopupLayout;
    public LinearLayout actionsLayout;
    public LinearLayout commentLayout;
    public LinearLayout actionsLayout2;
    public LinearLayout actionBar;
    public LinearLayout answerLayout;
    public LinearLayout facebookButton;
    public RelativeLayout firstOptionsLayout;
    public JSONObject questionJson;
    public float density = 0.0F;
    public boolean commentsLoaded = false;
    public boolean isOpenFromSearch = false;
    public HashMap<String, HashMap<String, Integer>> countMaps;

    public class ArticleListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            // With comments loaded and more than one comment, one extra row is appended after the
            // comments. For example, 3 comments give 4 rows.
            int size = ForumQuestionDetailsFragment.getComments(ForumQuestionDetailsFragment.this).size();
            if(ForumQuestionDetailsFragment.isCommentsLoaded(ForumQuestionDetailsFragment.this) && size > 1) {
                size = size + 1;
            }
            return size;
        }

        @Override
        public long getItemId(int position) {
            long id = 0;

            // The appended last row has no comment behind it, so it gets id 0. Calling
            // get(position) there would index one past the end of the list: with 3 comments,
            // position 3.
            if(ForumQuestionDetailsFragment.isCommentsLoaded(ForumQuestionDetailsFragment.this) && getCount() > 1 && position == getCount() - 1) {
                id = 0;
            } else {
                id = ForumQuestionDetailsFragment.getComments(ForumQuestionDetailsFragment.this).get(position).hashCode();
            }

            return id;
        }
    }

    /**
     * Row 0 uses the answer layout with its question parts hidden. Later rows are either a
     * placeholder for a "noAnswer" item or a nested answer. The recycled view is never reused,
     * because rows of different layouts share one list.
     */
    public class NestedCommentsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return ForumQuestionDetailsFragment.getAnswers(ForumQuestionDetailsFragment.this).size();
        }

        @Override
        public long getItemId(int position) {
            return ForumQuestionDetailsFragment.getAnswers(ForumQuestionDetailsFragment.this).get(position).hashCode();
        }

        @Override
        public HashMap<String, String> getItem(int i) {
            return (HashMap<String, String>) ForumQuestionDetailsFragment.getAnswers(ForumQuestionDetailsFragment.this).get(i);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }

        @Override
        public View getView(final int position, View vi, ViewGroup parent) {


            View v = vi;
            if (position == 0) {
                v = ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this).getLayoutInflater().inflate(R.layout.listitem_forum_answers, parent, false);
                final View actionLayout1 = v.findViewById(R.id.addCommentLayout);
                View questionLayout = v.findViewById(R.id.td1);
                questionLayout.setVisibility(View.GONE);
                View questionLayout1 = v.findViewById(R.id.question1);
                questionLayout1.setBackgroundColor(Color.parseColor("#eeeeee"));
                View shadowLayout = v.findViewById(R.id.shadow_layout);
                shadowLayout.setVisibility(View.GONE);

                View divider = v.findViewById(R.id.divider);
                divider.setVisibility(View.GONE);
                actionLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // When answer_comment is "false", a notice is shown instead of
                            // focusing the comment input. If either key is missing, the
                            // JSONException is only logged and the input is focused anyway.
                            if (ForumQuestionDetailsFragment.getJsonParams(ForumQuestionDetailsFragment.this).getString("answer_comment").equalsIgnoreCase("false")) {
                                ForumQuestionDetailsFragment.handleNotice(ForumQuestionDetailsFragment.this,
                                        ForumQuestionDetailsFragment.getJsonParams(ForumQuestionDetailsFragment.this).getString("answerCommentMessage"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ForumQuestionDetailsFragment.getCommentInput(ForumQuestionDetailsFragment.this).requestFocus();
                        ForumQuestionDetailsFragment.refreshEmptyView(ForumQuestionDetailsFragment.this);
                    }
                });
            } else {
                // A placeholder item returns before any binding below, so it needs no other keys.
                if (getItem(position).get("noAnswer") != null) {
                    v = ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this).getLayoutInflater().inflate(R.layout.listitem_forum_no_answers, parent, false);
                    TextView textView = v.findViewById(R.id.noAnswerText);
                    textView.setText(ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this).getString(R.string.no_answer_reply_message));
                    return v;
                }
                v = ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this).getLayoutInflater().inflate(R.layout.listitem_forum_nested_answers, parent, false);
            }


            final TextView userName = (TextView) v.findViewById(R.id.userName);


            final RelativeLayout userImageContainer = (RelativeLayout) v.findViewById(R.id.imageCircularLayout);
            final TextView userImageName = (TextView) v.findViewById(R.id.imageText);
            final ImageView userImage = (ImageView) v.findViewById(R.id.userImage);
            final TextView commentedTime = (TextView) v.findViewById(R.id.questionTime);
            final TextView text = (TextView) v.findViewById(R.id.answerText);
            final LinearLayout divider = (LinearLayout) v.findViewById(R.id.divider);
            final RelativeLayout userDetailsContainer = (RelativeLayout) v.findViewById(R.id.userDetailContianer);
            final TextView userdesc = (TextView) v.findViewById(R.id.userDescription);
            final RelativeLayout shadowLayout = (RelativeLayout) v.findViewById(R.id.shadow_layout);

            userDetailsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString("helloCode", getItem(position).get("helloCode"));
                    extras.putString("friendName", getItem(position).get("userName"));
                    // The profile screen is always opened with isCalledFromSearch set to true,
                    // whatever the value of isOpenFromSearch.
                    extras.putBoolean("isCalledFromSearch", true);
                    Intent userProfile = new Intent(ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this), UserPublicProfile.class);
                    userProfile.putExtras(extras);
                    ForumQuestionDetailsFragment.this.startActivity(userProfile);
                    // The transition override follows startActivity so that it applies to that
                    // launch.
                    ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this).overridePendingTransition(R.anim.right_in, R.anim.left_out);

                }
            });

            final ImageView answeroption = (ImageView) v.findViewById(R.id.answerOption);

            // Glide is bound to this fragment, so the image is loaded only while the fragment is
            // attached.
            if (isAdded())
                Glide.with(ForumQuestionDetailsFragment.this)
                        .load(getItem(position).get("image"))
                        .apply(RequestOptions.circleCropTransform())
                        .into(userImage);
            v.findViewById(R.id.shareAnswerIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing records this row's answer id and hides the like layout before
                    // refreshVotes.
                    ForumQuestionDetailsFragment.this.answerId = getItem(position).get("ansId");
                    ForumQuestionDetailsFragment.setUserName(ForumQuestionDetailsFragment.this, getItem(position).get("ansBody"));
                    ForumQuestionDetailsFragment.setBookmarked(ForumQuestionDetailsFragment.this, false);
                    ForumQuestionDetailsFragment.refreshVotes(ForumQuestionDetailsFragment.this);
                    ForumQuestionDetailsFragment.getLikeLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                }
            });
            final TextView noOfUpvotes = (TextView) v.findViewById(R.id.answerUpVoteCount);
            final TextView noOfDownvotes = (TextView) v.findViewById(R.id.answerDownVoteCount);
            final TextView netVote = (TextView) v.findViewById(R.id.answerNetVoteCount);//net vote
            final ImageView upVoteImg = (ImageView) v.findViewById(R.id.bAUpvote);
            final ImageView downVoteImg = (ImageView) v.findViewById(R.id.bADownvote);


            ImageView commentIcon = (ImageView) v.findViewById(R.id.commentIcon);
            commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CAUtility.isConnectedToInternet(ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this))) {
                        // The toast needs getString, which requires the fragment to be attached,
                        // so a detached fragment shows nothing.
                        if (!isAdded())
                            return;
                        CAUtility.showToast(getString(R.string.network_error_1));
                    } else {
                        ForumQuestionDetailsFragment.updateExpanded(ForumQuestionDetailsFragment.this, getItem(position), position);
                    }
                }
            });

            final TextView userNetVote = (TextView) v.findViewById(R.id.userNetVote);
            String voteCount = getItem(position).get("netVotes");

            // netVotes shows "0" when the value is not a valid string. The value is shown as
            // given, separately from the net computed from the up and down counts.
            if (!CAUtility.isValidString(voteCount)) {
                voteCount = "0";
            }
            userNetVote.setText(voteCount);

            final String helloCode = getItem(position).get("helloCode");
            final String answerId = getItem(position).get("ansId");
            final String nestedNetVote = getItem(position).get("netVotes");
            final String isUpVote = getItem(position).get("isUpvote");
            final String isDownVote = getItem(position).get("isDownvote");

            // A missing or non-numeric count makes parseInt throw NumberFormatException, and the
            // count falls back to 0. For example, "7" up and "2" down give a net of 5, while null
            // up and "2" down give -2.
            int noOfUpvotesInt = 0;
            try {
                noOfUpvotesInt = Integer.parseInt(getItem(position).get("ansUpVotesCount"));
            } catch (NumberFormatException e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            int noOfDownvotesInt = 0;
            try {
                noOfDownvotesInt = Integer.parseInt(getItem(position).get("ansDownVotesCount"));
            } catch (NumberFormatException e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            int netvoteInt = noOfUpvotesInt - noOfDownvotesInt;

            netVote.setText(ForumQuestionDetailsFragment.formatLabel(ForumQuestionDetailsFragment.this, netvoteInt));

            // Row 0 labels its counts with words. The vote handlers depend on the number coming
            // first in this text.
            if (position == 0) {

                noOfUpvotes.setText(noOfUpvotesInt + " Upvotes");
                noOfDownvotes.setText(noOfDownvotesInt + " Downvotes");

            } else {


                noOfUpvotes.setText(noOfUpvotesInt + "");

                noOfDownvotes.setText(noOfDownvotesInt + "");
            }


            try {

                // occupation is a JSON string. Designation and company are joined with ", " only
                // when both are present, so designation "Teacher" alone gives "Teacher". Malformed
                // JSON is swallowed, and userdesc keeps its layout visibility.
                String occupation = getItem(position).get("occupation");

                if (occupation != null) {

                    JSONObject jsonObject = new JSONObject(occupation);
                    String company = jsonObject.optString("company");
                    String designation = jsonObject.optString("designation");
                    String desc = "";

                    if (CAUtility.isValidString(designation)) {
                        desc = desc + designation;
                    }

                    if (CAUtility.isValidString(company)) {
                        if (CAUtility.isValidString(desc)) {
                            desc = desc + ", ";
                        }
                        desc = desc + company;
                    }

                    if (CAUtility.isValidString(desc)) {
                        userdesc.setVisibility(View.VISIBLE);
                        userdesc.setText(desc);
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }


            // The tags "green", "red" and "grey" are the vote state the click handlers test, so
            // each colour change must set its matching tag. The isUpvote and isDownvote keys must
            // be present on every non-placeholder row, because equalsIgnoreCase is called on them
            // directly.
            if (isUpVote.equalsIgnoreCase("1")) {
                upVoteImg.setColorFilter(ForumQuestionDetailsFragment.this.getResources().getColor(R.color.ca_green));
                upVoteImg.setTag("green");
            } else {
                upVoteImg.setColorFilter(Color.parseColor("#75818E"));
                upVoteImg.setTag("grey");
            }

            if (isDownVote.equalsIgnoreCase("1")) {
                downVoteImg.setColorFilter(ForumQuestionDetailsFragment.this.getResources().getColor(R.color.ca_red));
                downVoteImg.setTag("red");
            } else {
                downVoteImg.setColorFilter(Color.parseColor("#75818E"));
                downVoteImg.setTag("grey");
            }

            answeroption.setVisibility(View.VISIBLE);
            answeroption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // answerId and nestedAnswerId both take this row's ansId before the menu
                    // opens.
                    ForumQuestionDetailsFragment.this.answerId = getItem(position).get("ansId");
                    ForumQuestionDetailsFragment.setUserName(ForumQuestionDetailsFragment.this, getItem(position).get("ansBody"));
                    ForumQuestionDetailsFragment.setBookmarked(ForumQuestionDetailsFragment.this, false);
                    ForumQuestionDetailsFragment.this.nestedAnswerId = getItem(position).get("ansId");
                    ForumQuestionDetailsFragment.setBookmarked(ForumQuestionDetailsFragment.this, false);

                    // When helloCode matches getCurrentFilter, the more layout is shown and
                    // expanded item 4 is set. This is also the case that raises the menu further
                    // when space runs short.
                    if (helloCode.equalsIgnoreCase(ForumQuestionDetailsFragment.getCurrentFilter(ForumQuestionDetailsFragment.this))) {
                        ForumQuestionDetailsFragment.getMoreLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                        ForumQuestionDetailsFragment.getExpandedItems(ForumQuestionDetailsFragment.this).put(4, true);
                    } else {
                        ForumQuestionDetailsFragment.getMoreLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                        ForumQuestionDetailsFragment.getExpandedItems(ForumQuestionDetailsFragment.this).put(4, false);
                    }

                    // set the location of drop down menu here....
                    int[] location = new int[2];
                    answeroption.getLocationOnScreen(location);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            ForumQuestionDetailsFragment.getMenuLayout(ForumQuestionDetailsFragment.this).getLayoutParams();
                    // Clearing ALIGN_PARENT_RIGHT lets leftMargin position the menu. With the rule
                    // still set, the menu would stay pinned to the right edge.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    // The menu is placed 150 units left of and 10 units above the option icon,
                    // with units scaled by getMoveY. For example, with getMoveY 2 and the icon at
                    // x 900, leftMargin is 600.
                    params.leftMargin = location[0] - (int) (ForumQuestionDetailsFragment.getMoveY(ForumQuestionDetailsFragment.this) * 150);
                    params.topMargin = location[1] - (int)(ForumQuestionDetailsFragment.getMoveY(ForumQuestionDetailsFragment.this) * 10);
                    // if the drop down menu goes out of screen then lets reset its top value
                    if (ForumQuestionDetailsFragment.getMoveX(ForumQuestionDetailsFragment.this) * ForumQuestionDetailsFragment.getMoveY(ForumQuestionDetailsFragment.this) - params.topMargin
                            < ForumQuestionDetailsFragment.getMoveY(ForumQuestionDetailsFragment.this) * 200) {
                        if (helloCode.equalsIgnoreCase(ForumQuestionDetailsFragment.getCurrentFilter(ForumQuestionDetailsFragment.this))) {
                            params.topMargin = location[1] - (int) (ForumQuestionDetailsFragment.getMoveY(ForumQuestionDetailsFragment.this) * 150);
                        } else {
                            params.topMargin = location[1] - (int) (ForumQuestionDetailsFragment.getMoveY(ForumQuestionDetailsFragment.this) * 100);
                        }
                    }
                    ForumQuestionDetailsFragment.getMenuLayout(ForumQuestionDetailsFragment.this).setLayoutParams(params);
                    ForumQuestionDetailsFragment.getBookmarkLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                    ForumQuestionDetailsFragment.getActionBar(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                    ForumQuestionDetailsFragment.getTagsLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                    ForumQuestionDetailsFragment.getAnswersLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                    ForumQuestionDetailsFragment.getProgressLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                    // The expanded flags are set before onMenuClick, which receives the icon the
                    // menu was placed against.
                    ForumQuestionDetailsFragment.getExpandedItems(ForumQuestionDetailsFragment.this).put(0, false);
                    ForumQuestionDetailsFragment.getExpandedItems(ForumQuestionDetailsFragment.this).put(1, false);
                    ForumQuestionDetailsFragment.getExpandedItems(ForumQuestionDetailsFragment.this).put(2, true);
                    ForumQuestionDetailsFragment.getExpandedItems(ForumQuestionDetailsFragment.this).put(3, true);
                    ForumQuestionDetailsFragment.getExpandedItems(ForumQuestionDetailsFragment.this).put(5, true);


                    ForumQuestionDetailsFragment.onMenuClick(ForumQuestionDetailsFragment.this, answeroption);
                }
            });

            // An avatar_name shows the image instead of initials. Without one, the initial is the
            // first character of userName, so userName must be non-empty here. With neither key
            // present, the initials view is left as inflated.
            if (getItem(position).containsKey("avatar_name")) {
                userImageContainer.setVisibility(View.GONE);
                userImage.setVisibility(View.VISIBLE);


            } else if (getItem(position).containsKey("userName")) {
                String nameString = getItem(position).get("userName").charAt(0) + "";
                userImageName.setText(nameString.toUpperCase());
            }


            // Initial backgrounds cycle through five colours by position. For example, position 7
            // gives rem 2, which is red. Positions are never negative, so every row gets one of
            // the five.
            int rem = position % 5;
            if (rem == 0) {
                userImageContainer.setBackgroundResource(R.drawable.circle_green);
            } else if (rem == 1) {
                userImageContainer.setBackgroundResource(R.drawable.circle_yellow);
            } else if (rem == 2) {
                userImageContainer.setBackgroundResource(R.drawable.circle_red);
            } else if (rem == 3) {
                userImageContainer.setBackgroundResource(R.drawable.circle_purple);
            } else if (rem == 4) {
                userImageContainer.setBackgroundResource(R.drawable.circle_light_blue);
            }

            userName.setText(toTitleCase((String) getItem(position).get("userName")));


            text.setText(ForumQuestionDetailsFragment.buildStyledText(ForumQuestionDetailsFragment.this, getItem(position).get("ansBody")), TextView.BufferType.SPANNABLE);
            text.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                @Override
                public void onLinkClicked(String linkedText, final TextViewClickMovement.LinkType type) {

                    // Only web links are handled. Other link types and long clicks do nothing.
                    if (TextViewClickMovement.LinkType.WEB_URL == type) {
                        if (CAUtility.isValidString(linkedText)) {
                            try {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedText));
                                // When no app can open the link, ActivityNotFoundException is
                                // caught, logged in debug mode, and the click is dropped.
                                startActivity(myIntent.putExtra("isAppCalled", true));
                            } catch (ActivityNotFoundException e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }
                            }
                            return;
                        }
                    }
                }

                @Override
                public void onLongClick(String selectedText) {

                }
            }, getActivity()));

            commentedTime.setText(getItem(position).get("answerCreationDate"));


            // The special language font is applied after all text is set, to every TextView in the
            // row, including the placeholder-free rows only.
            final Typeface fontToSet = Defaults.getSpecialLanguageTypeface(ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this));
            if (fontToSet != null) {
                CAUtility.setFontToAllTextView(ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this), v, fontToSet);
            }

            upVoteImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        // the first row shows "<count> Upvotes", so only the leading number is read
                        int voteCount = Integer.parseInt(noOfUpvotes.getText().toString().split(" ")[0]);

                        int downVoteCount = Integer.parseInt(noOfDownvotes.getText().toString().split(" ")[0]);


                        // A switch from downvote to upvote needs the down arrow tagged red, the up
                        // arrow grey, and a down count above zero. It moves one vote across, so
                        // the net changes by two: 5 up and 3 down, net 2, becomes 6 up and 2 down,
                        // net 4.
                        if (downVoteCount > 0 && upVoteImg.getTag().toString().equalsIgnoreCase("grey") && (downVoteImg.getTag().toString().equalsIgnoreCase("red"))) {
                            // downvoted earlier, switching it to an upvote
                            voteCount++;
                            downVoteCount--;
                            upVoteImg.setColorFilter(ForumQuestionDetailsFragment.this.getResources().getColor(R.color.ca_green));
                            downVoteImg.setColorFilter(Color.parseColor("#75818E"));
                            upVoteImg.setTag("green");
                            downVoteImg.setTag("grey");
                        } else if (upVoteImg.getTag().toString().equalsIgnoreCase("grey")) {
                            // not voted yet, now upvoted
                            upVoteImg.setColorFilter(ForumQuestionDetailsFragment.this.getResources().getColor(R.color.ca_green));

                            voteCount++;
                            upVoteImg.setTag("green");
                        } else {
                            // upvoted earlier, removing the upvote
                            voteCount--;
                            upVoteImg.setColorFilter(Color.parseColor("#75818E"));
                            upVoteImg.setTag("grey");
                        }

                        if (position == 0) {
                            noOfUpvotes.setText(voteCount + " Upvotes");
                            noOfDownvotes.setText(downVoteCount + " Downvotes");
                        } else {
                            noOfUpvotes.setText(voteCount + "");
                            noOfDownvotes.setText(downVoteCount + "");
                        }
                        netVote.setText(ForumQuestionDetailsFragment.formatLabel(ForumQuestionDetailsFragment.this, voteCount - downVoteCount));

                    }

                }
            });

            downVoteImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        // the first row shows "<count> Downvotes", so only the leading number is read
                        int voteCount = Integer.parseInt(noOfUpvotes.getText().toString().split(" ")[0]);

                        int downVoteCount = Integer.parseInt(noOfDownvotes.getText().toString().split(" ")[0]);


                        // A switch from upvote to downvote mirrors the upvote handler. For
                        // example, 5 up and 3 down, net 2, becomes 4 up and 4 down, net 0.
                        if (voteCount > 0 && downVoteImg.getTag().toString().equalsIgnoreCase("grey") && (upVoteImg.getTag().toString().equalsIgnoreCase("green"))) {
                            // upvoted earlier, switching it to a downvote

                            voteCount--;
                            downVoteCount++;
                            upVoteImg.setColorFilter(Color.parseColor("#75818E"));
                            downVoteImg.setColorFilter(ForumQuestionDetailsFragment.this.getResources().getColor(R.color.ca_red));
                            upVoteImg.setTag("grey");
                            downVoteImg.setTag("red");

                        } else if (downVoteImg.getTag().toString().equalsIgnoreCase("grey")) {
                            // not voted yet, now downvoted
                            downVoteImg.setColorFilter(ForumQuestionDetailsFragment.this.getResources().getColor(R.color.ca_red));

                            downVoteCount++;
                            downVoteImg.setTag("red");
                        } else {
                            // downvoted earlier, removing the downvote
                            downVoteCount--;
                            downVoteImg.setColorFilter(Color.parseColor("#75818E"));
                            downVoteImg.setTag("grey");
                        }
                        if (position == 0) {
                            noOfUpvotes.setText(voteCount + " Upvotes");
                            noOfDownvotes.setText(downVoteCount + " Downvotes");
                        } else {
                            noOfUpvotes.setText(voteCount + "");
                            noOfDownvotes.setText(downVoteCount + "");
                        }
                        netVote.setText(ForumQuestionDetailsFragment.formatLabel(ForumQuestionDetailsFragment.this, voteCount - downVoteCount));

                    }
                }
            });


            return v;
        }


    }

}
