package com.SyleNex.Forum;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.SyleNex.bookmark.BookmarkActivity;
import com.SyleNex.chat.support.SelectFriendActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment shows one forum question with its answers and comments. onCreateView wires the
 * report, delete, share, copy-link and bookmark actions and fades the question header while the
 * list scrolls.
 */
public class ForumQuestionDetailsFragment extends Fragment {
    public String APP_URI;
    public Uri BASE_URL;
    public RelativeLayout indicatorView;
    public RelativeLayout addAnswerLayout;
    public TextView answerCountText;
    public RelativeLayout contentLayout2;
    public Button submitButton;
    public HashMap<String, HashMap<String, Integer>> reportCounts;
    public View rootView;
    public Activity activity;
    public Typeface typeface;
    public ScrollView scrollView;
    public RelativeLayout headerLayout;
    public LinearLayout headerGradient;
    public ImageView reportQuestion;
    public LinearLayout whatsappButton;
    public RelativeLayout questionReportLayout;
    public LinearLayout messengerButton;
    public RelativeLayout questionReportInner;
    public LinearLayout smsButton;
    public RelativeLayout questionReportOptions;
    public LinearLayout emailButton;
    public LinearLayout settingOptions;
    public LinearLayout twitterButton;
    public LinearLayout reportButton;
    public LinearLayout facebookButton;
    public LinearLayout bookmarkButton;
    public LinearLayout deleteButton;
    public String questionText;
    public LinearLayout copyLinkButton;
    public LinearLayout shareQuestionLinkButton;
    public JSONArray mAnswerArray;
    public LinearLayout shareButton;
    public TextView Spamming;
    public TextView Abusive;
    public TextView TextPromotional;
    public RelativeLayout commentLayout2;
    public String bookmarkFolderName;
    public ImageView coverImage;
    public String bookmarkNote;
    public EditText replyEditText;
    public RelativeLayout shareLayout;
    public ListView answerList2;
    public ListView answersListView;
    public TextView commentLayoutTitle;
    public TextView questionText2;
    public String questionId;
    public String answerId;
    public String nestedAnswerId;
    public String TITLE = "";
    public boolean bookmarked = false;
    public ArrayList<HashMap<String, String>> answerList3 = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
    public float downY = -1;
    public int pageSize = 20;
    public int maxHeightDp = 45;
    public JSONObject defaultJson = new JSONObject();
    public float moveX = 0, density = 0, currentX = 0;
    public String userHelloCode = "";
    public boolean commentsLoaded = false;
    public boolean isOpenFromSearch = false;
    public HashMap<Integer, Boolean> answerFlags = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_forum_question_details, container, false);
        // A fragment that is not attached gets the bare inflated view, with no listeners,
        // arguments or loading set up.
        if (!isAdded()) {
            return rootView;
        }
        activity = getActivity();
        // USER_HELLO_CODE falls back to "" when it has not been stored.
        userHelloCode = Preferences.get(activity, "USER_HELLO_CODE", "");
        BASE_URL = Uri.parse("https://forum.example/questions/");
        typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The dp sizes come from pixels divided by density. For example, a 1080x1920 screen at
        // density 3 gives moveX 640 and currentX 360.
        density = getResources().getDisplayMetrics().density;
        moveX = metrics.heightPixels / density;
        currentX = metrics.widthPixels / density;
        questionReportLayout = (RelativeLayout) rootView.findViewById(R.id.questionReportOuter);
        questionReportInner = (RelativeLayout) rootView.findViewById(R.id.questionReportInner);
        questionReportOptions = (RelativeLayout) rootView.findViewById(R.id.questionReportOptions);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.backIcon);
        headerLayout.setVisibility(View.GONE);
        // This id resolves through a library R class. The layout must still hold a view with that
        // name, or the field stays null.
        answerCountText = (TextView) rootView.findViewById(com.razorpay.R.id.title);
        headerGradient = (LinearLayout) rootView.findViewById(R.id.headerGradient);
        reportQuestion = (ImageView) rootView.findViewById(R.id.reportQuestion);
        settingOptions = (LinearLayout) rootView.findViewById(R.id.settingOptions);
        reportButton = (LinearLayout) rootView.findViewById(R.id.reportQuestionButton);
        deleteButton = (LinearLayout) rootView.findViewById(R.id.deleteQuestionButton);
        copyLinkButton = (LinearLayout) rootView.findViewById(R.id.copyLinkButton);
        shareQuestionLinkButton = (LinearLayout) rootView.findViewById(R.id.shareQuestionLinkButton);
        shareButton = (LinearLayout) rootView.findViewById(R.id.shareWithFriendButton);
        bookmarkButton = (LinearLayout) rootView.findViewById(R.id.bookmarkButton);
        Spamming = (TextView) rootView.findViewById(R.id.Spamming);
        Abusive = (TextView) rootView.findViewById(R.id.Abusive);
        TextPromotional = (TextView) rootView.findViewById(R.id.Promotional);
        answersListView = (ListView) rootView.findViewById(R.id.choose_article_list);
        answersListView.setVisibility(View.VISIBLE);
        indicatorView = (RelativeLayout) rootView.findViewById(R.id.indicatorView);
        questionText2 = (TextView) rootView.findViewById(R.id.questionText);
        addAnswerLayout = (RelativeLayout) rootView.findViewById(R.id.addAnswer);
        contentLayout2 = (RelativeLayout) rootView.findViewById(R.id.networkerror_layout);
        submitButton = (Button) rootView.findViewById(R.id.try_again);
        whatsappButton = (LinearLayout) rootView.findViewById(R.id.whatsapp);
        messengerButton = (LinearLayout) rootView.findViewById(R.id.messenger);
        smsButton = (LinearLayout) rootView.findViewById(R.id.sms);
        // This id also resolves through a library R class. The same rule applies: the layout needs
        // a view with that name.
        emailButton = (LinearLayout) rootView.findViewById(com.jirbo.adcolony.R.id.email);
        twitterButton = (LinearLayout) rootView.findViewById(R.id.twitter);
        facebookButton = (LinearLayout) rootView.findViewById(R.id.facebook);
        View pager = (rootView.findViewById(R.id.pager));
        pager.setVisibility(View.GONE);

        shareLayout = (RelativeLayout) rootView.findViewById(R.id.shareLayout);
        scrollView = (ScrollView) rootView.findViewById(R.id.shareInnerLayout);
        commentLayout2 = (RelativeLayout) rootView.findViewById(R.id.commentsLayout);
        coverImage = (ImageView) rootView.findViewById(R.id.submitCommentIcon);
        replyEditText = (EditText) rootView.findViewById(R.id.commentBox);
        answerList2 = (ListView) rootView.findViewById(R.id.more_comment_list);
        commentLayoutTitle = (TextView) rootView.findViewById(R.id.commentLayoutTitle);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Commenting is refused only when "answer_comment" reads "false", in any
                    // letter case. If the key is missing, the JSONException is caught and
                    // submitNestedAnswer still runs.
                    if (getJsonParams(ForumQuestionDetailsFragment.this).getString("answer_comment").equalsIgnoreCase("false")) {
                        handleNotice(ForumQuestionDetailsFragment.this, getJsonParams(ForumQuestionDetailsFragment.this).getString("answerCommentMessage"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                submitNestedAnswer();
            }
        });

        rootView.findViewById(R.id.commentsLayoutBackIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCommentLayout();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetViews(ForumQuestionDetailsFragment.this);
            }
        });

        Spamming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Reporting is refused only when "report" reads "false". If the key is
                    // missing, the exception is caught and the report goes ahead.
                    if (getJsonParams(ForumQuestionDetailsFragment.this).getString("report").equalsIgnoreCase("false")) {
                        handleNotice(ForumQuestionDetailsFragment.this, getJsonParams(ForumQuestionDetailsFragment.this).getString("reportMessage"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The report target is picked in a fixed order. If isBookmarked, the target is the
                // question, keyed "Q"+questionId in getReportCounts. Else if isLiked, it is the
                // nested answer, keyed "A"+nestedAnswerId in getReactionCounts. Otherwise it is
                // the answer, keyed "A"+answerId in getReportCounts. Changing the order changes
                // which item gets reported.
                HashMap<String, Integer> temporary = null;
                if (isBookmarked(ForumQuestionDetailsFragment.this)) {
                    if (getReportCounts(ForumQuestionDetailsFragment.this) != null) {
                        temporary = (HashMap<String, Integer>) getReportCounts(ForumQuestionDetailsFragment.this).get("Q" + questionId);
                        if (temporary != null) {
                            // get("spam") is unboxed from Integer, so any entry present in the map
                            // must hold all three flag keys.
                            if (temporary.get("spam") == 1) {
                                CAUtility.showToast("Already reported");
                                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    // The report is sent whether or not an entry existed. No entry is created when
                    // none was found, so the "Already reported" check only works for items that
                    // already have an entry.
                    applyLabel(ForumQuestionDetailsFragment.this, "reportSpam");
                    if (temporary != null) {
                        // The three flags are exclusive. Marking spam clears abusive and
                        // promotional, so a later report of another kind is not blocked.
                        temporary.put("spam", 1);
                        temporary.put("abusive", 0);
                        temporary.put("promotional", 0);
                        getReportCounts(ForumQuestionDetailsFragment.this).put("Q" + questionId, temporary);
                    }
                } else if (isLiked(ForumQuestionDetailsFragment.this)) {
                    if (getReactionCounts(ForumQuestionDetailsFragment.this) != null) {
                        temporary = (HashMap<String, Integer>) getReactionCounts(ForumQuestionDetailsFragment.this).get("A" + nestedAnswerId);
                        if (temporary != null) {
                            if (temporary.get("spam") == 1) {
                                CAUtility.showToast("Already reported");
                                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    updateMessage(ForumQuestionDetailsFragment.this, "reportSpam");
                    if (temporary != null) {
                        temporary.put("spam", 1);
                        temporary.put("abusive", 0);
                        temporary.put("promotional", 0);
                        getReactionCounts(ForumQuestionDetailsFragment.this).put("A" + nestedAnswerId, temporary);
                    }
                } else {
                    if (getReportCounts(ForumQuestionDetailsFragment.this) != null) {
                        temporary = (HashMap<String, Integer>) getReportCounts(ForumQuestionDetailsFragment.this).get("A" + answerId);
                        if (temporary != null) {
                            if (temporary.get("spam") == 1) {
                                CAUtility.showToast("Already reported");
                                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    showMessageText(ForumQuestionDetailsFragment.this, "reportSpam");
                    if (temporary != null) {
                        temporary.put("spam", 1);
                        temporary.put("abusive", 0);
                        temporary.put("promotional", 0);
                        getReportCounts(ForumQuestionDetailsFragment.this).put("A" + answerId, temporary);
                    }
                }
                // This point is reached only after a report was sent. The menu is hidden on both
                // this path and the "Already reported" path.
                CAUtility.showToast("Reported as spam");
                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
            }
        });
        Abusive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (getJsonParams(ForumQuestionDetailsFragment.this).getString("report").equalsIgnoreCase("false")) {
                        handleNotice(ForumQuestionDetailsFragment.this, getJsonParams(ForumQuestionDetailsFragment.this).getString("reportMessage"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HashMap<String, Integer> temporary = null;
                if (isBookmarked(ForumQuestionDetailsFragment.this)) {
                    if (getReportCounts(ForumQuestionDetailsFragment.this) != null) {
                        temporary = (HashMap<String, Integer>) getReportCounts(ForumQuestionDetailsFragment.this).get("Q" + questionId);
                        if (temporary != null) {
                            // Same target order and flag rules as the spam handler, with abusive
                            // as the only flag set.
                            if (temporary.get("abusive") == 1) {
                                CAUtility.showToast("Already reported");
                                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    applyLabel(ForumQuestionDetailsFragment.this, "reportAbuse");
                    if (temporary != null) {
                        temporary.put("spam", 0);
                        temporary.put("abusive", 1);
                        temporary.put("promotional", 0);
                        getReportCounts(ForumQuestionDetailsFragment.this).put("Q" + questionId, temporary);
                    }
                } else if (isLiked(ForumQuestionDetailsFragment.this)) {
                    if (getReactionCounts(ForumQuestionDetailsFragment.this) != null) {
                        temporary = (HashMap<String, Integer>) getReactionCounts(ForumQuestionDetailsFragment.this).get("A" + nestedAnswerId);
                        if (temporary != null) {
                            if (temporary.get("abusive") == 1) {
                                CAUtility.showToast("Already reported");
                                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    updateMessage(ForumQuestionDetailsFragment.this, "reportAbuse");
                    if (temporary != null) {
                        temporary.put("spam", 0);
                        temporary.put("abusive", 1);
                        temporary.put("promotional", 0);
                        getReactionCounts(ForumQuestionDetailsFragment.this).put("A" + nestedAnswerId, temporary);
                    }
                } else {
                    if (getReportCounts(ForumQuestionDetailsFragment.this) != null) {
                        temporary = (HashMap<String, Integer>) getReportCounts(ForumQuestionDetailsFragment.this).get("A" + answerId);
                        if (temporary != null) {
                            if (temporary.get("abusive") == 1) {
                                CAUtility.showToast("Already reported");
                                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    showMessageText(ForumQuestionDetailsFragment.this, "reportAbuse");
                    if (temporary != null) {
                        temporary.put("spam", 0);
                        temporary.put("abusive", 1);
                        temporary.put("promotional", 0);
                        getReportCounts(ForumQuestionDetailsFragment.this).put("A" + answerId, temporary);
                    }
                }
                CAUtility.showToast("Reported as abusive");
                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
            }
        });
        TextPromotional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (getJsonParams(ForumQuestionDetailsFragment.this).getString("report").equalsIgnoreCase("false")) {
                        handleNotice(ForumQuestionDetailsFragment.this, getJsonParams(ForumQuestionDetailsFragment.this).getString("reportMessage"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HashMap<String, Integer> temporary = null;
                if (isBookmarked(ForumQuestionDetailsFragment.this)) {
                    if (getReportCounts(ForumQuestionDetailsFragment.this) != null) {
                        temporary = (HashMap<String, Integer>) getReportCounts(ForumQuestionDetailsFragment.this).get("Q" + questionId);
                        if (temporary != null) {
                            // Same target order and flag rules as the spam handler, with
                            // promotional as the only flag set.
                            if (temporary.get("promotional") == 1) {
                                CAUtility.showToast("Already reported");
                                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    applyLabel(ForumQuestionDetailsFragment.this, "reportPromotion");
                    if (temporary != null) {
                        temporary.put("spam", 0);
                        temporary.put("abusive", 0);
                        temporary.put("promotional", 1);
                        getReportCounts(ForumQuestionDetailsFragment.this).put("Q" + questionId, temporary);
                    }
                } else  if (isLiked(ForumQuestionDetailsFragment.this)) {
                    if (getReactionCounts(ForumQuestionDetailsFragment.this) != null) {
                        temporary = (HashMap<String, Integer>) getReactionCounts(ForumQuestionDetailsFragment.this).get("A" + nestedAnswerId);
                        if (temporary != null) {
                            if (temporary.get("promotional") == 1) {
                                CAUtility.showToast("Already reported");
                                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    updateMessage(ForumQuestionDetailsFragment.this, "reportPromotion");
                    if (temporary != null) {
                        temporary.put("spam", 0);
                        temporary.put("abusive", 0);
                        temporary.put("promotional", 1);
                        getReactionCounts(ForumQuestionDetailsFragment.this).put("A" + nestedAnswerId, temporary);
                    }
                } else {
                    if (getReportCounts(ForumQuestionDetailsFragment.this) != null) {
                        temporary = (HashMap<String, Integer>) getReportCounts(ForumQuestionDetailsFragment.this).get("A" + answerId);
                        if (temporary != null) {
                            if (temporary.get("promotional") == 1) {
                                CAUtility.showToast("Already reported");
                                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    showMessageText(ForumQuestionDetailsFragment.this, "reportPromotion");
                    if (temporary != null) {
                        temporary.put("spam", 0);
                        temporary.put("abusive", 0);
                        temporary.put("promotional", 1);
                        getReportCounts(ForumQuestionDetailsFragment.this).put("A" + answerId, temporary);
                    }
                }
                CAUtility.showToast("Reported as promotional");
                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
            }
        });

        reportQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the menu from the question icon marks the question as the target, so
                // later report, delete and share actions act on the question.
                setBookmarked(ForumQuestionDetailsFragment.this, true);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getMenuLayout(ForumQuestionDetailsFragment.this).getLayoutParams();
                // The menu sits 10dp below the top, e.g. 20px at density 2.
                params.topMargin = (int) (CAUtility.getDensity(getHostActivity(ForumQuestionDetailsFragment.this)) * 10);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                getMenuLayout(ForumQuestionDetailsFragment.this).setLayoutParams(params);
                getBookmarkLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                getActionBar(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                getTagsLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                getAnswersLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                getProgressLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                HashMap<Integer, Boolean> temporary = getExpandedItems(ForumQuestionDetailsFragment.this);
                temporary.put(0, true);
                getExpandedItems(ForumQuestionDetailsFragment.this).put(1, true);
                getExpandedItems(ForumQuestionDetailsFragment.this).put(2, true);
                getExpandedItems(ForumQuestionDetailsFragment.this).put(3, true);
                // Every section is expanded except index 4. answerFlags, set at the end of
                // onCreateView, marks all six as true.
                getExpandedItems(ForumQuestionDetailsFragment.this).put(4, false);
                getExpandedItems(ForumQuestionDetailsFragment.this).put(5, true);
                onMenuClick(ForumQuestionDetailsFragment.this, getIconView(ForumQuestionDetailsFragment.this));
            }
        });

        questionReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping report swaps the like layout for the progress layout. The report is sent
                // later by the reason handlers.
                getLikeLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                getProgressLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                // Nothing is deleted while offline; only the network error toast is shown.
                if (CAUtility.isConnectedToInternet(getHostActivity(ForumQuestionDetailsFragment.this))) {
                    CAUtility.showToast("Deleting...");
                    // The delete target follows the same order as reporting: question first, then
                    // nested answer, then answer.
                    if (isBookmarked(ForumQuestionDetailsFragment.this)) {
                        setPairText(ForumQuestionDetailsFragment.this, "question", questionId);
                    } else if (isLiked(ForumQuestionDetailsFragment.this)) {
                        setPairText(ForumQuestionDetailsFragment.this, "nestedanswer", nestedAnswerId);
                    } else {
                        setPairText(ForumQuestionDetailsFragment.this, "answer", answerId);
                    }
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        });


        copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLikeLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                // The link is built once and then reused. For example, questionId "123" and TITLE
                // "Whats-up-friend" give BASE_URL + "123/Whats-up-friend". appendPath encodes the
                // id, but the slug is appended as is.
                if (!CAUtility.isValidString(APP_URI)) {
                    APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
                    APP_URI = APP_URI + "/" + TITLE;
                }
                // Below API 11 the plain-text setter is used. Newer versions set a ClipData
                // labelled "Copied Text".
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getHostActivity(ForumQuestionDetailsFragment.this).getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(APP_URI);
                } else {
                    ClipboardManager clipboard = (ClipboardManager) getHostActivity(ForumQuestionDetailsFragment.this).getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", APP_URI);
                    clipboard.setPrimaryClip(clip);
                }
                String toastTitleText = getString(R.string.forum_question_link_copied);
                Toast toast = Toast.makeText(getHostActivity(ForumQuestionDetailsFragment.this), toastTitleText, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getHostActivity(ForumQuestionDetailsFragment.this));
                // This local typeface hides the field of the same name. It is applied to the toast
                // only when a special-language typeface exists.
                Typeface typeface = Defaults.getSpecialLanguageTypeface(getHostActivity(ForumQuestionDetailsFragment.this));
                if (typeface != null) {
                    View view1 = toast.getView();
                    CAUtility.setFontToAllTextView(getHostActivity(ForumQuestionDetailsFragment.this), view1, typeface);
                }
                toast.show();
            }
        });

        shareQuestionLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLikeLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                // The share URL is cleared before the share sheet is shown.
                setShareUrl(ForumQuestionDetailsFragment.this, "");
                displayShareLayout(ForumQuestionDetailsFragment.this);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLikeLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), SelectFriendActivity.class);
                // Default share text, used when the question has no activity details.
                String text = "[Sample App Question]: " + getQuestionText(ForumQuestionDetailsFragment.this);
                if (getQuestionJson(ForumQuestionDetailsFragment.this).has("activityType")) {
                    try {
                        // The text is rebuilt only when the question carries an activityType. For
                        // a lesson, activityId must contain a "-" and the segment after the first
                        // dash is used, so "L-12" gives "12". Any missing key leaves the plain
                        // "[Sample App Question]" text, because the JSONException is caught.
                        String activity = getQuestionJson(ForumQuestionDetailsFragment.this).getString("activityType");
                        text = "[Sample App Question " +
                                "On " +
                                toTitleCase(getQuestionJson(ForumQuestionDetailsFragment.this).getString("nativeLanguage")) +
                                " " +
                                toTitleCase(activity) + " " +
                                ("lesson".equalsIgnoreCase(activity) ?
                                        (getQuestionJson(ForumQuestionDetailsFragment.this).getString("activityId").split("-")[1])
                                        : getQuestionJson(ForumQuestionDetailsFragment.this).getString("activityId")) +
                                "]: " + getQuestionText(ForumQuestionDetailsFragment.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!CAUtility.isValidString(APP_URI)) {
                    APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
                    APP_URI = APP_URI + "/" + TITLE;
                }
                String appDeepLinkUrl = APP_URI;
                // When not bookmarked, an answer is being shared. The link gains "/"+answerId, and
                // the text becomes the user name cut to 30 characters, with "..." added when
                // longer. For example, a 35-character name keeps its first 30 characters.
                if (!isBookmarked(ForumQuestionDetailsFragment.this)) {
                    String temporary = BASE_URL.buildUpon().appendPath(questionId).build().toString() + "/" + TITLE;
                    appDeepLinkUrl = temporary + "/" + answerId;
                    text = "[Sample App Answer]: " + getUserName(ForumQuestionDetailsFragment.this).substring(0, (getUserName(ForumQuestionDetailsFragment.this).length() > 30 ? 30 : getUserName(ForumQuestionDetailsFragment.this).length()));
                    text = getUserName(ForumQuestionDetailsFragment.this).length() > 30 ? text + "..." : text;
                }
                intent.putExtra("url", text + "\n\n" + appDeepLinkUrl);
                startActivity(intent);
                // After startActivity the fragment may already be detached. getActivity() would
                // then be null, so the transition is skipped.
                if (!isAdded()) {
                    return;
                }
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // To prevent click on indicatorView
        indicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to do here
            }
        });

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getToolbarLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), BookmarkActivity.class);
                intent.putExtra("heading", "Forum question");
                // This local TITLE hides the field, so the slug used for links is not changed. The
                // bookmark takes the subtitle's visible text instead.
                String TITLE = getSubtitleView(ForumQuestionDetailsFragment.this).getText().toString();
                intent.putExtra("title", TITLE);
                intent.putExtra("id", questionId);
                intent.putExtra("type", 29);
                intent.putExtra("isLesson", "true");
                // folder and notes are added only when they hold a valid string, so
                // BookmarkActivity sees them as absent otherwise.
                if (CAUtility.isValidString(getBookmarkFolderName(ForumQuestionDetailsFragment.this))) {
                    intent.putExtra("folder", getBookmarkFolderName(ForumQuestionDetailsFragment.this));
                }
                if (CAUtility.isValidString(getBookmarkNote(ForumQuestionDetailsFragment.this))) {
                    intent.putExtra("notes", getBookmarkNote(ForumQuestionDetailsFragment.this));
                }
                startActivity(intent);
                getHostActivity(ForumQuestionDetailsFragment.this).overridePendingTransition(R.anim.bottom_in_200ms, 0);
            }
        });

        // Restored answers hide the indicator and loading view at once. The arguments below are
        // still parsed afterwards.
        if (savedInstanceState != null && savedInstanceState.containsKey("mAnswerArray")) {
            try {
                mAnswerArray = new JSONArray(savedInstanceState.getString("mAnswerArray"));
                indicatorView.setVisibility(View.INVISIBLE);
                hideLoadingDiv();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Bundle b = getArguments();
        if (b != null) {
            // commentsLoaded is taken from the "isExploreEnabled" argument and defaults to false.
            commentsLoaded = b.getBoolean("isExploreEnabled", false);
            String listJSONObject = b.getString("listJSONObject");
            try {
                JSONObject jsonObject = new JSONObject(listJSONObject);
                if(jsonObject.has("voteStatusObject")) {
                    try {
                        // voteStatusObject is stored as a string of JSON and parsed a second time.
                        // A bad value leaves defaultJson as the empty object, which later routes
                        // loading to loadNetVotes.
                        defaultJson = new JSONObject(jsonObject.getString("voteStatusObject"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                isOpenFromSearch = jsonObject.optBoolean("isOpenFromSearch", false);
                // The list is rebuilt, and its first row always holds the question itself.
                answerList3 = new ArrayList<>();
                try {
                    // questionText keeps the raw body, and TITLE starts from it before being
                    // turned into a slug.
                    questionText = TITLE = jsonObject.getString("QuestionBody");
                    HashMap<String, String> temporary = new HashMap<>();
                    questionId = jsonObject.getString("QuestionId");
                    temporary.put("questionId", jsonObject.getString("QuestionId"));
                    // The header row keeps the trimmed raw body. It is stored here, before TITLE
                    // is turned into a slug below, so the list shows the original text while links
                    // use the slug.
                    temporary.put("quesBody", TITLE.trim());
                    temporary.put("questionCreationDate", jsonObject.getString("creationDate"));
                    if (jsonObject.has("userName")) {
                        temporary.put("userName", jsonObject.getString("userName"));
                    }
                    // The row map holds only strings, so the flags are stored as "true" or
                    // "false". A missing flag counts as "false".
                    temporary.put("proUser", jsonObject.optBoolean("isPro") ? "true" : "false");
                    temporary.put("isGold", jsonObject.optBoolean("isGold") ? "true" : "false");
                    answerList3.add(temporary);
                    // Turn the title into a dash-separated slug for the link
                    if (CAUtility.isValidString(TITLE)) {
                        // Example slug: "What's up,  friend?" loses the apostrophe ("Whats up,
                        // friend?"). Punctuation becomes spaces and is trimmed ("Whats up
                        // friend"). Runs of spaces collapse, and spaces become dashes, giving
                        // "Whats-up-friend".
                        TITLE = TITLE.replaceAll("[\n\r\n\t<>]", " ");
                        TITLE = TITLE.replaceAll("'", "");
                        // \p{P} matches any Unicode punctuation character. Apostrophes are removed
                        // one step earlier, so a contraction such as "don't" stays one word
                        // ("dont") instead of splitting into "don t".
                        TITLE = TITLE.replaceAll("\\p{P}", " ").trim();
                        TITLE = TITLE.replaceAll("( )+", " ");
                        TITLE = TITLE.replaceAll(" ", "-");
                        TITLE = CAUtility.stripNonValidXMLCharacters(TITLE);
                    }
                    // optString gives "" when answerId is absent.
                    answerId = jsonObject.optString("answerId");
                    loadRelatedQuestions();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArticleListAdapter mAdapter = new ArticleListAdapter();
        answersListView.setAdapter(mAdapter);
        answersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The fade applies only while the first row is at the top. The offset is -top plus
                // firstVisiblePosition times the row height, measured on getCommentList's first
                // child.
                if (firstVisibleItem == 0) {
                    if (visibleItemCount > 0 && getCommentList(ForumQuestionDetailsFragment.this).getChildCount() > 0) {
                        View firstVisibleItemView = getCommentList(ForumQuestionDetailsFragment.this).getChildAt(0);
                        float firstVisibleItemY = -firstVisibleItemView.getTop() + getCommentList(ForumQuestionDetailsFragment.this).getFirstVisiblePosition() * firstVisibleItemView.getHeight();
                        if (firstVisibleItemY < CAUtility.getDensity(getHostActivity(ForumQuestionDetailsFragment.this)) * 170) {
                            // Opacity runs from 0.25 up to just under 0.75 across the first 170dp.
                            // For example, at density 2 the threshold is 340px, and an offset of
                            // 170px gives 0.25 + 170/680 = 0.5. Past the threshold the alpha is
                            // left as is and the subtitle reappears.
                            float opacity = 0.25f + firstVisibleItemY / (CAUtility.getDensity(getHostActivity(ForumQuestionDetailsFragment.this)) * 170 * 2);
                            getQuestionLayout(ForumQuestionDetailsFragment.this).setAlpha(opacity);
                            getSubtitleView(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                        } else {
                            getSubtitleView(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // Vote status passed in through the arguments lets details load directly. Without it, net
        // votes are fetched first.
        if (defaultJson != null && defaultJson.length() != 0) {
            loadQuestionDetails2(questionId);
        } else {
            loadNetVotes();
        }
        ((ImageView) bookmarkButton.getChildAt(0)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        ((ImageView) reportButton.getChildAt(0)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_red));
        ((ImageView) deleteButton.getChildAt(0)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        ((ImageView) shareQuestionLinkButton.getChildAt(0)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        ((ImageView) copyLinkButton.getChildAt(0)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_blue));
        // Shared listeners are set after the view-specific ones above.
        emptyHook();
        setClickListeners();
        // All six answer flags start as true.
        answerFlags.put(0, true);
        answerFlags.put(1, true);
        answerFlags.put(2, true);
        answerFlags.put(3, true);
        answerFlags.put(4, true);
        answerFlags.put(5, true);
        return rootView;
    }
}
