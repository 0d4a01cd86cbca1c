package com.SyleNex.Forum;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Bookmark;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that shows one forum question with its answers, comments, sharing and bookmark
 * controls. Most of its state lives in public fields, and the static helpers below read, write or
 * call those members on a given instance.
 */
public class ForumQuestionDetailsFragment extends Fragment
{
    public static final String SAVE_PATH = "/Forum/";
    public static final String TAG = "ForumQuestionDetails";
    public String APP_URI;
    public Uri BASE_URL;
    public RelativeLayout contentLayout;
    public RelativeLayout addAnswerLayout;
    public LinearLayout selectedAnswerLayout;
    public TextView selectedAnswerText;
    public TextView commentLayoutTitle;
    public RelativeLayout firstOptionsLayout;
    public Button submitButton;
    public HashMap<String, HashMap<String, Integer>> answerCounts;
    public HashMap<String, HashMap<String, Integer>> reactionCounts;
    public View rootView;
    public Activity activity;
    public Typeface typeface;
    public ScrollView scrollView;
    public RelativeLayout headerLayout;
    public LinearLayout answersLayout;
    public ImageView imageView;
    public LinearLayout whatsappButton;
    public RelativeLayout headerLayout2;
    public LinearLayout smsButton;
    public RelativeLayout contentLayout2;
    public LinearLayout twitterButton;
    public RelativeLayout commentLayout2;
    public LinearLayout facebookButton;
    public LinearLayout actionsLayout;
    public LinearLayout emailButton;
    public LinearLayout actionLayout1;
    public LinearLayout messengerButton;
    public LinearLayout bookmarkButton;
    public LinearLayout actionsLayout2;
    public String nestedAnswerId;
    public LinearLayout action2yes;
    public String replyAnswerId;
    public LinearLayout action2no;
    public JSONObject questionJson;
    public JSONArray mAnswerArray;
    public JSONArray mAnswerArrayTemp;
    public LinearLayout action2help;
    public JSONArray relatedQuestions;
    public TextView headerText;
    public TextView abusiveText;
    public TextView promotionalText;
    public RelativeLayout commentPopupLayout;
    public String bookmarkFolderName;
    public ImageView coverImage;
    public String bookmarkNote;
    public EditText replyEditText;
    public RelativeLayout shareLayout;
    public ListView commentListView;
    public ListView answersListView;
    public TextView answerCountText;
    public TextView questionTextView;
    public String questionId;
    public String answerId;
    public String questionText;
    public String TITLE = "";
    public boolean bookmarked = false;
    public ArrayList<HashMap<String, String>> answerList = new ArrayList<>();
    public ArrayList<HashMap<String, String>> commentList = new ArrayList<>();
    public DatabaseInterface database = new DatabaseInterface(getActivity());
    public float downX = -1.0F;
    public float downY = -1.0F;
    public int pageSize = 20;
    public int maxHeightDp = 45;
    public JSONObject defaultJson = new JSONObject();
    public int maxCount = 1000;
    public boolean isLoading = false;
    public boolean hasAnswers = false;
    public float moveX = 0.0F;
    public float density = 0.0F;
    public float currentX = 0.0F;
    public String userHelloCode = "";
    public int pendingRequests = 0;
    public String questionTitle = "";
    public String questionBody = "";
    // Dims the touched view while it is pressed or dragged over
    public View.OnTouchListener alphaTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE. Up, cancel and every other action
            // restore full opacity, so the view stays dimmed only while a finger rests on it.
            if (event.getAction() != 0 && event.getAction() != 2) {
                view.setAlpha(1.0F);
            } else {
                view.setAlpha(0.7F);
            }
            // Returning false leaves the event unconsumed, so the view's own click and long-click
            // handling still runs after the alpha change.
            return false;
        }
    };
    public boolean isOpenFromSearch = false;
    public boolean liked = false;
    public boolean commentsLoadingFlag = false;
    public HashMap<Integer, Boolean> answerFlags = new HashMap<>();
    public boolean isProcessing = false;

    public static String getBookmarkFolder(ForumQuestionDetailsFragment fragment) {
        return fragment.bookmarkFolderName;
    }

    public static boolean isCommentsLoading(ForumQuestionDetailsFragment fragment) {
        return fragment.commentsLoadingFlag;
    }

    /**
     * Like the other static setters here, returns the value it stored so the call can be used
     * inside an expression.
     */
    public static String setBookmarkFolder(ForumQuestionDetailsFragment fragment, String folder) {
        fragment.bookmarkFolderName = folder;
        return folder;
    }

    public static String callFetchComments(ForumQuestionDetailsFragment fragment, String s1, String s2, String s3) throws Exception {
        return fragment.fetchComments(s1, s2, s3);
    }

    public static boolean isBookmarked(ForumQuestionDetailsFragment fragment) {
        return fragment.bookmarked;
    }

    public static boolean setCommentsLoading(ForumQuestionDetailsFragment fragment, boolean loading) {
        fragment.commentsLoadingFlag = loading;
        return loading;
    }

    public static String getBookmarkNote(ForumQuestionDetailsFragment fragment) {
        return fragment.bookmarkNote;
    }

    public static void callShowAnswerMenu(ForumQuestionDetailsFragment fragment, View view) {
        fragment.showAnswerMenu(view);
    }

    public static String setBookmarkNote(ForumQuestionDetailsFragment fragment, String note) {
        fragment.bookmarkNote = note;
        return note;
    }

    public static TextView getHeaderText(ForumQuestionDetailsFragment fragment) {
        return fragment.headerText;
    }

    public static boolean setBookmarked(ForumQuestionDetailsFragment fragment, boolean value) {
        fragment.bookmarked = value;
        return value;
    }

    public static TextView getAbusiveText(ForumQuestionDetailsFragment fragment) {
        return fragment.abusiveText;
    }

    public static ListView getAnswersListView(ForumQuestionDetailsFragment fragment) {
        return fragment.answersListView;
    }

    public static TextView getPromotionalText(ForumQuestionDetailsFragment fragment) {
        return fragment.promotionalText;
    }

    public static LinearLayout getAnswersLayout(ForumQuestionDetailsFragment fragment) {
        return fragment.answersLayout;
    }

    public static HashMap getReactionCounts(ForumQuestionDetailsFragment fragment) {
        return fragment.reactionCounts;
    }

    public static String getUserHelloCode(ForumQuestionDetailsFragment fragment) {
        return fragment.userHelloCode;
    }

    public static HashMap setReactionCounts(ForumQuestionDetailsFragment fragment, HashMap map) {
        fragment.reactionCounts = map;
        return map;
    }

    public static void callDeleteAnswer(ForumQuestionDetailsFragment fragment, String s1) {
        fragment.deleteAnswer(s1);
    }

    public static void callOpenAnswer(ForumQuestionDetailsFragment fragment, String s1) {
        fragment.openAnswer(s1);
    }

    public static ArrayList getCommentList(ForumQuestionDetailsFragment fragment) {
        return fragment.commentList;
    }

    public static ArrayList setCommentList(ForumQuestionDetailsFragment fragment, ArrayList list) {
        fragment.commentList = list;
        return list;
    }

    public static ListView getCommentListView(ForumQuestionDetailsFragment fragment) {
        return fragment.commentListView;
    }

    public static ArrayList getAnswerList(ForumQuestionDetailsFragment fragment) {
        return fragment.answerList;
    }

    public static ArrayList setAnswerList(ForumQuestionDetailsFragment fragment, ArrayList list) {
        fragment.answerList = list;
        return list;
    }

    public static RelativeLayout getContentLayout(ForumQuestionDetailsFragment fragment) {
        return fragment.contentLayout;
    }

    public static RelativeLayout getFirstOptionsLayout(ForumQuestionDetailsFragment fragment) {
        return fragment.firstOptionsLayout;
    }

    public static HashMap getAnswerCounts(ForumQuestionDetailsFragment fragment) {
        return fragment.answerCounts;
    }

    public static String callFetchAnswerCounts(ForumQuestionDetailsFragment fragment, String s1) throws Exception {
        return fragment.fetchAnswerCounts(s1);
    }

    public static HashMap setAnswerCounts(ForumQuestionDetailsFragment fragment, HashMap map) {
        fragment.answerCounts = map;
        return map;
    }

    public static LinearLayout getActionsLayout2(ForumQuestionDetailsFragment fragment) {
        return fragment.actionsLayout2;
    }

    public static int getPendingRequests(ForumQuestionDetailsFragment fragment) {
        return fragment.pendingRequests;
    }

    public static int setPendingRequests(ForumQuestionDetailsFragment fragment, int count) {
        fragment.pendingRequests = count;
        return count;
    }

    public static int decrementPendingRequests(ForumQuestionDetailsFragment fragment) {
        // Post-decrement: the count before the change is returned. With 3 pending requests this
        // returns 3 and leaves 2 stored, so a result of 1 means the last pending request has just
        // been counted off.
        return fragment.pendingRequests--;
    }

    public static void callUpdateBookmarkView(ForumQuestionDetailsFragment fragment) {
        fragment.updateBookmarkView();
    }

    public static void callDisplayAnswers(ForumQuestionDetailsFragment fragment, JSONArray array) {
        fragment.displayAnswers(array);
    }

    public static JSONObject getDefaultJson(ForumQuestionDetailsFragment fragment) {
        return fragment.defaultJson;
    }

    public static void callRefreshAnswers(ForumQuestionDetailsFragment fragment) {
        fragment.refreshAnswers();
    }

    public static JSONObject setDefaultJson(ForumQuestionDetailsFragment fragment, JSONObject object) {
        fragment.defaultJson = object;
        return object;
    }

    public static void callShowCommentLayout(ForumQuestionDetailsFragment fragment) {
        fragment.showCommentLayout();
    }

    public static void callShowToast(ForumQuestionDetailsFragment fragment, String s1) {
        fragment.showToast(s1);
    }

    public static void callHideCommentLayout(ForumQuestionDetailsFragment fragment) {
        fragment.hideCommentLayout();
    }

    public static void callSendReaction(ForumQuestionDetailsFragment fragment, String s1) {
        fragment.sendReaction(s1);
    }

    public static void callDisplayQuestion(ForumQuestionDetailsFragment fragment) {
        fragment.displayQuestion();
    }

    public static RelativeLayout getContentLayout2(ForumQuestionDetailsFragment fragment) {
        return fragment.contentLayout2;
    }

    public static void callLoadMoreAnswers(ForumQuestionDetailsFragment fragment) {
        fragment.loadMoreAnswers();
    }

    public static Activity getParentActivity(ForumQuestionDetailsFragment fragment) {
        return fragment.activity;
    }

    public static RelativeLayout getHeaderLayout2(ForumQuestionDetailsFragment fragment) {
        return fragment.headerLayout2;
    }

    public static LinearLayout getBookmarkButton(ForumQuestionDetailsFragment fragment) {
        return fragment.bookmarkButton;
    }

    public static void callDisplayProgressPage(ForumQuestionDetailsFragment fragment) {
        fragment.displayProgressPage();
    }

    public static LinearLayout getAction2Yes(ForumQuestionDetailsFragment fragment) {
        return fragment.action2yes;
    }

    public static boolean setLoading(ForumQuestionDetailsFragment fragment, boolean loading) {
        fragment.isLoading = loading;
        return loading;
    }

    public static LinearLayout getAction2No(ForumQuestionDetailsFragment fragment) {
        return fragment.action2no;
    }

    public static boolean isOpenedFromSearch(ForumQuestionDetailsFragment fragment) {
        return fragment.isOpenFromSearch;
    }

    public static LinearLayout getAction2Help(ForumQuestionDetailsFragment fragment) {
        return fragment.action2help;
    }

    public static LinearLayout setSelectedAnswerLayout(ForumQuestionDetailsFragment fragment, LinearLayout layout) {
        fragment.selectedAnswerLayout = layout;
        return layout;
    }

    public static RelativeLayout getCommentLayout2(ForumQuestionDetailsFragment fragment) {
        return fragment.commentLayout2;
    }

    public static TextView setSelectedAnswerText(ForumQuestionDetailsFragment fragment, TextView view) {
        fragment.selectedAnswerText = view;
        return view;
    }

    public static HashMap getAnswerFlags(ForumQuestionDetailsFragment fragment) {
        return fragment.answerFlags;
    }

    public static void callUpdateAnswerRow(ForumQuestionDetailsFragment fragment, HashMap map, int position) {
        fragment.updateAnswerRow(map, position);
    }

    public static ImageView getImageView(ForumQuestionDetailsFragment fragment) {
        return fragment.imageView;
    }

    public static String callFormatCount(ForumQuestionDetailsFragment fragment, int count) {
        return fragment.formatCount(count);
    }

    public static void callDisplayNoDataPage(ForumQuestionDetailsFragment fragment) {
        fragment.displayNoDataPage();
    }

    public static float getDensity(ForumQuestionDetailsFragment fragment) {
        return fragment.density;
    }

    public static void callShowPopupMenu(ForumQuestionDetailsFragment fragment, View view) {
        fragment.showPopupMenu(view);
    }

    public static float getMoveX(ForumQuestionDetailsFragment fragment) {
        return fragment.moveX;
    }

    public static LinearLayout getActionsLayout(ForumQuestionDetailsFragment fragment) {
        return fragment.actionsLayout;
    }

    public static SpannableString callGetSpannableText(ForumQuestionDetailsFragment fragment, String s1) {
        return fragment.getSpannableText(s1);
    }

    public static void callOnItemAction(ForumQuestionDetailsFragment fragment, String s1, String s2) {
        fragment.onItemAction(s1, s2);
    }

    public static void callOpenRelatedQuestion(ForumQuestionDetailsFragment fragment, String s1) {
        fragment.openRelatedQuestion(s1);
    }

    public static String setQuestionBody(ForumQuestionDetailsFragment fragment, String body) {
        fragment.questionBody = body;
        return body;
    }

    public static String callFetchAnswers(ForumQuestionDetailsFragment fragment, String s1, String s2, String s3) throws Exception {
        return fragment.fetchAnswers(s1, s2, s3);
    }

    public static void callShowShareLayout(ForumQuestionDetailsFragment fragment) {
        fragment.showShareLayout();
    }

    public static ScrollView getScrollView(ForumQuestionDetailsFragment fragment) {
        return fragment.scrollView;
    }

    public static String getNestedAnswerId(ForumQuestionDetailsFragment fragment) {
        return fragment.nestedAnswerId;
    }

    public static JSONArray getRelatedQuestions(ForumQuestionDetailsFragment fragment) {
        return fragment.relatedQuestions;
    }

    /**
     * Capitalises the first letter of each space-separated word. Input that
     * CAUtility.isValidString rejects yields an empty string rather than null.
     */
    public static String toTitleCase(String s) {

        if (!CAUtility.isValidString(s)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Starts true so the first non-space character is capitalised; leading spaces keep it
        // true.
        boolean capNext = true;

        for (char c : s.toCharArray()) {
            // Character.isSpaceChar matches Unicode space, line and paragraph separators but not
            // tab or newline. So "a b" becomes "A B", while "a\tb" becomes "A\tb".
            if (Character.isSpaceChar(c)) {
                capNext = true;
            } else if (capNext) {
                // Only the first character of each word changes and the rest are kept as given, so
                // "hello wORLD" becomes "Hello WORLD". Character.toTitleCase differs from
                // toUpperCase for a few digraph letters that have a separate title-case form.
                c = Character.toTitleCase(c);
                capNext = false;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String setNestedAnswerId(ForumQuestionDetailsFragment fragment, String id) {
        fragment.nestedAnswerId = id;
        return id;
    }

    public static JSONArray setRelatedQuestions(ForumQuestionDetailsFragment fragment, JSONArray array) {
        fragment.relatedQuestions = array;
        return array;
    }

    public static JSONObject getQuestionJson(ForumQuestionDetailsFragment fragment) {
        return fragment.questionJson;
    }

    public static RelativeLayout getCommentPopupLayout(ForumQuestionDetailsFragment fragment) {
        return fragment.commentPopupLayout;
    }

    public static JSONObject setQuestionJson(ForumQuestionDetailsFragment fragment, JSONObject json) {
        fragment.questionJson = json;
        return json;
    }

    public static String callFetchQuestion(ForumQuestionDetailsFragment fragment, String s1) throws Exception {
        return fragment.fetchQuestion(s1);
    }

    public static String getReplyAnswerId(ForumQuestionDetailsFragment fragment) {
        return fragment.replyAnswerId;
    }

    public static void callDisplayRelatedQuestions(ForumQuestionDetailsFragment fragment, JSONArray array) {
        fragment.displayRelatedQuestions(array);
    }

    public static String setReplyAnswerId(ForumQuestionDetailsFragment fragment, String id) {
        fragment.replyAnswerId = id;
        return id;
    }

    public static EditText getReplyEditText(ForumQuestionDetailsFragment fragment) {
        return fragment.replyEditText;
    }

    public static TextView getCommentLayoutTitle(ForumQuestionDetailsFragment fragment) {
        return fragment.commentLayoutTitle;
    }

    public static void callSubmitComment(ForumQuestionDetailsFragment fragment) {
        fragment.submitComment();
    }

    /**
     * Reads the stored bookmark for this question on a background thread. If one exists, it copies
     * its folder and note into the fragment and restyles the bookmark button as bookmarked.
     */
    public final void loadBookmark() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fragment can be detached before this thread runs, and again before the
                // posted UI task runs, so isAdded is checked on both threads.
                if (!ForumQuestionDetailsFragment.this.isAdded()) {
                    return;
                }
                Bookmark bookmark = Bookmark.get(ForumQuestionDetailsFragment.this.questionId, 29);
                // With no stored bookmark nothing is changed: folder, note and the button keep
                // whatever they held before.
                if (bookmark != null) {
                    ForumQuestionDetailsFragment.setBookmarkFolder(ForumQuestionDetailsFragment.this, bookmark.bookmarkFolder);
                    ForumQuestionDetailsFragment.setBookmarkNote(ForumQuestionDetailsFragment.this, bookmark.bookmarkNote);
                    // View changes must happen on the UI thread, so only the restyling is posted.
                    // Folder and note have already been set on the worker thread before this runs.
                    ForumQuestionDetailsFragment.getParentActivity(ForumQuestionDetailsFragment.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ForumQuestionDetailsFragment.this.isAdded()) {
                                return;
                            }
                            // Child 0 is the bookmark icon, child 1 its label
                            TextView label = (TextView) ForumQuestionDetailsFragment.getBookmarkButton(ForumQuestionDetailsFragment.this)
                                    .getChildAt(1);
                            // The label colour and the icon tint both use ca_green so the two
                            // children of the button match.
                            label.setTextColor(ContextCompat.getColor(ForumQuestionDetailsFragment.getParentActivity(ForumQuestionDetailsFragment.this),
                                    com.helloenglish.ielts.R.color.ca_green));
                            ((ImageView) ForumQuestionDetailsFragment.getBookmarkButton(ForumQuestionDetailsFragment.this).getChildAt(0))
                                    .setColorFilter(ContextCompat.getColor(ForumQuestionDetailsFragment.this.getActivity(),
                                    com.helloenglish.ielts.R.color.ca_green));
                            label.setText("Bookmarked");
                        }
                    });
                }
            }
        }).start();
    }

}
