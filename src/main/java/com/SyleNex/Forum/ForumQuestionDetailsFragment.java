/*
 * Loads one forum question page in two steps: first the user's permission flags, from getNetVotes
 * unless the arguments carry them, then the question and its answers through getQuestionDetail.
 * ArticleListAdapter draws the main list from answerList3, and each answer's reply thread loads
 * into answerList for NestedCommentsListAdapter inside the comments popup. The flags bookmarked
 * and liked, set by whichever icon was tapped last, decide whether the shared menu, report, delete
 * and share actions act on the question, a reply or an answer. Server calls run on plain threads
 * and post their results back with runOnUiThread. Votes and reports change the screen and the
 * local maps at once and send their requests in the background.
 */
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
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.bookmark.BookmarkActivity;
import com.SyleNex.chat.support.SelectFriendActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.TextViewClickMovement;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.helloenglish.ielts.R;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;

/**
 * Fragment that shows one forum question with its answers, comments, sharing and bookmark
 * controls. Most of its state lives in public fields, and the static helpers below read, write or
 * call those members on a given instance. Answers and replies are kept as string maps whose keys are
 * shared by both row types, so one row layout can show either. onCreateView wires the report,
 * delete, share, copy-link and bookmark actions and fades the question header while the list
 * scrolls.
 */
public class ForumQuestionDetailsFragment extends Fragment
{
    public static final String SAVE_PATH = "/Forum/";
    public static final String TAG = "ForumQuestionDetails";
    /**
     * Question link, built lazily as BASE_URL plus the question id as one more path segment, then
     * "/" and the TITLE slug. The share and copy actions build it only while it is empty.
     * startAppIndexing always rebuilds it, and shareQuestionLinkButton clears it so the next share
     * builds it again from the current id and slug.
     */
    public String APP_URI;
    /**
     * Set in onCreateView. Every question and answer link on this page starts from it, with the
     * question id appended as a path segment.
     */
    public Uri BASE_URL;
    /**
     * The view with id addAnswer. The loaders make it visible together with the spinner while a
     * request runs and invisible once a response or an error arrives. Tapping it opens the
     * add-answer screen.
     */
    public RelativeLayout contentLayout;
    public RelativeLayout addAnswerLayout;
    public LinearLayout selectedAnswerLayout;
    public TextView selectedAnswerText;
    /**
     * Heading of the reply popup. showReplyPopup sets it to name the author of the answer being
     * replied to.
     */
    public TextView commentLayoutTitle;
    public RelativeLayout firstOptionsLayout;
    /**
     * The try_again button of the network error layout. It reruns loadQuestionDetails2.
     */
    public Button submitButton;
    public HashMap<String, HashMap<String, Integer>> answerCounts;
    /**
     * Once loadQuestionDetails runs, this points at the same map as reportAnswerMap: the report
     * flags of the replies in the open thread, keyed "A" plus the reply id.
     */
    public HashMap<String, HashMap<String, Integer>> reactionCounts;
    public View rootView;
    /**
     * Cached from getActivity in onCreateView. Worker threads use it to post back to the UI
     * thread, and it stays set after the fragment detaches, which is why the posted runnables test
     * isAdded before touching views.
     */
    public Activity activity;
    public Typeface typeface;
    /**
     * The shareInnerLayout panel that slides up and down inside shareLayout.
     */
    public ScrollView scrollView;
    public RelativeLayout headerLayout;
    public LinearLayout answersLayout;
    public ImageView imageView;
    /**
     * One of the six share targets. Each share method disables and dims its button while the
     * chosen app opens, and onResume enables and restores all six.
     */
    public LinearLayout whatsappButton;
    public RelativeLayout headerLayout2;
    public LinearLayout smsButton;
    /**
     * The networkerror_layout. It is shown when a load finds no connection and hidden again when a
     * load starts.
     */
    public RelativeLayout contentLayout2;
    public LinearLayout twitterButton;
    /**
     * The commentsLayout popup that holds a reply thread. It is visible while a thread is open and
     * hidden at the end of the close animation.
     */
    public RelativeLayout commentLayout2;
    public LinearLayout facebookButton;
    public LinearLayout actionsLayout;
    public LinearLayout emailButton;
    public LinearLayout actionLayout1;
    public LinearLayout messengerButton;
    /**
     * Row of the question menu. Child 0 is its icon and child 1 its label, and loadBookmark
     * recolours both when a stored bookmark exists.
     */
    public LinearLayout bookmarkButton;
    public LinearLayout actionsLayout2;
    /**
     * Id the reply-level menu actions use. showReplyPopup sets it to the parent answer, and a
     * reply row's options icon then sets it to that reply.
     */
    public String nestedAnswerId;
    public LinearLayout action2yes;
    public String replyAnswerId;
    public LinearLayout action2no;
    /**
     * The Question object of the last getQuestionDetail response. The share paths read
     * activityType, activityId and nativeLanguage from it. It starts empty, so until that load
     * finishes the plain question text is shared.
     */
    public JSONObject questionJson = new JSONObject();
    /**
     * The success array of getQuestionDetail: index 0 holds {"Question": ...} and index 1, when
     * present, {"Answer": [...]}. onSaveInstanceState stores it so that a recreated fragment can
     * build the page without a new request.
     */
    public JSONArray mAnswerArray;
    /**
     * Same array object as mAnswerArray. It is the one handed to populateAnswers on the UI thread.
     */
    public JSONArray mAnswerArrayTemp;
    public LinearLayout action2help;
    /**
     * Related questions handed to displayRelatedQuestions. populateAnswers adds them as the last
     * row when they arrived before the answers were listed.
     */
    public JSONArray relatedQuestions;
    public TextView headerText;
    public TextView abusiveText;
    public TextView promotionalText;
    public RelativeLayout commentPopupLayout;
    /**
     * Folder and note of the stored bookmark that loadBookmark found. bookmarkButton passes them
     * back to BookmarkActivity so the editor opens with them.
     */
    public String bookmarkFolderName;
    public ImageView coverImage;
    public String bookmarkNote;
    /**
     * Text box of the reply popup. submitNestedAnswer reads and trims it, and a successful post
     * clears it.
     */
    public EditText replyEditText;
    /**
     * Full-screen share overlay. Tapping outside the panel, or pressing back while it shows, hides
     * it through hideShareLayout.
     */
    public RelativeLayout shareLayout;
    public ListView commentListView;
    /**
     * Main list, built by ArticleListAdapter over answerList3.
     */
    public ListView answersListView;
    public TextView answerCountText;
    public TextView questionTextView;
    /**
     * Set from the QuestionId argument. It is sent with every question request, report and vote,
     * and it keys the question's report flags.
     */
    public String questionId;
    /**
     * Id of the answer that the menu, share and report actions target. Answer rows overwrite it
     * when their options, share or comment icons are tapped. Coming from the arguments, it names
     * an answer that populateAnswers scrolls to.
     */
    public String answerId;
    /**
     * Raw question body used in share texts, kept apart from TITLE, which is turned into a slug.
     */
    public String questionText;
    /**
     * Holds the question body at first and is then reduced to a dash-separated slug that links and
     * App Indexing use.
     */
    public String TITLE = "";
    /**
     * Whether the question itself is the current target. The question's option icon sets it true,
     * and an answer's share or options icon sets it false. The report, delete and share paths test
     * it before they look at liked.
     */
    public boolean bookmarked = false;
    /**
     * Rows of the reply popup list. Index 0 is the parent answer, followed by its replies or by
     * one noAnswer placeholder.
     */
    public ArrayList<HashMap<String, String>> answerList = new ArrayList<>();
    public ArrayList<HashMap<String, String>> commentList = new ArrayList<>();
    public DatabaseInterface database = new DatabaseInterface(getActivity());
    public float downX = -1.0F;
    public float downY = -1.0F;
    public int pageSize = 20;
    public int maxHeightDp = 45;
    /**
     * Permission and message flags for this user, from getNetVotes or from the voteStatusObject
     * argument. The answer, answer_comment and report keys hold "false" when that action is
     * barred, and answerMessage, answerCommentMessage and reportMessage hold the text to show
     * instead. Its netVotes value seeds a newly posted answer.
     */
    public JSONObject defaultJson = new JSONObject();
    public int maxCount = 1000;
    public boolean isLoading = false;
    /**
     * Serves as the App Indexing flag. startAppIndexing sets it once a view action starts, and
     * onStop clears it after ending that action, so each start pairs with one end.
     */
    public boolean hasAnswers = false;
    /**
     * Screen height in dp, so moveX * density gives the height back in pixels. The menu placement
     * on answer rows compares against that value.
     */
    public float moveX = 0.0F;
    /**
     * Display density from the resources. It turns the dp offsets of the menu placement into
     * pixels.
     */
    public float density = 0.0F;
    /**
     * Screen width in dp, computed alongside moveX.
     */
    public float currentX = 0.0F;
    /**
     * The signed-in user's code from preferences. It is sent with each request and compared with a
     * post's helloCode to decide whether the delete entry appears.
     */
    public String userHelloCode = "";
    /**
     * Row index in answerList3 of the answer named by answerId. loadQuestionDetails2 computes it
     * and populateAnswers scrolls to it.
     */
    public int pendingRequests = 0;
    public String questionTitle = "";
    public String questionBody = "";
    // Dims the touched view while it is pressed or dragged over
    public View.OnTouchListener alphaTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Up, cancel and every other action
            // restore full opacity, so the view stays dimmed only while a finger rests on it.
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                view.setAlpha(1.0F);
            } else {
                view.setAlpha(0.7F);
            }
            // Returning false leaves the event unconsumed, so the view's own click listener still
            // runs after the dimming.
            return false;
        }
    };
    /**
     * Read from the arguments. Together with commentsLoaded, it decides whether getQuestionDetail
     * sends searchVisit.
     */
    public boolean isOpenFromSearch = false;
    /**
     * True while a reply popup is open. showReplyPopup sets it and the end of closeCommentLayout's
     * animation clears it. When bookmarked is false, it sends delete and report actions to the
     * nested reply ids instead of the answer.
     */
    public boolean liked = false;
    public boolean commentsLoadingFlag = false;
    /**
     * Visibility of the six option menu entries by position, read by showPopupMenu. onCreateView
     * fills keys 0 to 5, and the question and answer option handlers rewrite them before each menu
     * opens.
     */
    public HashMap<Integer, Boolean> answerFlags = new HashMap<>();
    public boolean isProcessing = false;

    /**
     * Static accessor, so code holding a fragment reference can read the related questions array
     * directly.
     */
    public static JSONArray getRelatedQuestions(ForumQuestionDetailsFragment fragment) {
        return fragment.relatedQuestions;
    }

    /**
     * Title-cases the first character of the text and each character that follows a space
     * character, leaving all other characters as they are. For example, "hello wORLD" becomes
     * "Hello WORLD". Text that fails CAUtility.isValidString returns an empty string.
     */
    public static String toTitleCase(String s) {

        if (!CAUtility.isValidString(s)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean capNext = true;

        for (char c : s.toCharArray()) {
            // A space turns the flag back on, so the next non-space character is title-cased.
            // Several spaces in a row are copied unchanged.
            if (Character.isSpaceChar(c)) {
                capNext = true;
            } else if (capNext) {
                c = Character.toTitleCase(c);
                capNext = false;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Static entry point that forwards a related questions array to displayRelatedQuestions on the
     * given fragment. It does not change threads, so it must be called on the UI thread, because
     * the target notifies the list adapter.
     */
    public static void callDisplayRelatedQuestions(ForumQuestionDetailsFragment fragment, JSONArray array) {
        fragment.displayRelatedQuestions(array);
    }

    /**
     * Looks up a stored bookmark for this question on a worker thread. When one exists, it keeps
     * the folder and note and turns the bookmark row green with the label Bookmarked. onResume
     * calls it, so coming back from BookmarkActivity refreshes the row. When no bookmark is found,
     * nothing changes.
     */
    public final void loadBookmark() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!ForumQuestionDetailsFragment.this.isAdded()) {
                    return;
                }
                // The type value 29 is the same one bookmarkButton sends to BookmarkActivity, so
                // the lookup and the editor refer to the same kind of entry.
                Bookmark bookmark = Bookmark.get(ForumQuestionDetailsFragment.this.questionId, 29);
                if (bookmark != null) {
                    // Written on the worker thread and read later by the bookmark click handler on
                    // the UI thread.
                    bookmarkFolderName = bookmark.bookmarkFolder;
                    bookmarkNote = bookmark.bookmarkNote;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have detached while the lookup ran, so the views
                            // are left alone then.
                            if (!ForumQuestionDetailsFragment.this.isAdded()) {
                                return;
                            }
                            // Child 0 is the bookmark icon, child 1 its label
                            TextView label = (TextView) bookmarkButton
                                    .getChildAt(1);
                            label.setTextColor(ContextCompat.getColor(activity,
                                    com.helloenglish.ielts.R.color.ca_green));
                            ((ImageView) bookmarkButton.getChildAt(0))
                                    .setColorFilter(ContextCompat.getColor(ForumQuestionDetailsFragment.this.getActivity(),
                                    com.helloenglish.ielts.R.color.ca_green));
                            label.setText("Bookmarked");
                        }
                    });
                }
            }
        }).start();
    }

    public HashMap<String, HashMap<String, Integer>> netVotes;

    // Either flag makes the question request count as a search visit
    public boolean commentsLoaded = false;

    public LinearLayout commentLayout;

    /**
     * Sends deleteQuestionAndAnswers for the given type and id on a worker thread, then updates
     * the screen for whichever target is active. bookmarked closes the screen, liked removes a
     * reply from the popup, and otherwise an answer leaves the main list. The branch follows the
     * flags as they stand when the response arrives, not the type argument.
     */
    public final void deleteQuestionOrAnswer(final String type, final String id) {
        Log.i("DeletePost", "type = " + type + " id = " + id);
        if (CAUtility.isConnectedToInternet(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                    parameters.add(new CAServerParameter("id", id));
                    parameters.add(new CAServerParameter("type", type));
                    parameters.add(new CAServerParameter("helloCode", userHelloCode));

                    try {
                        // The request runs here on the worker thread. An IOException is printed,
                        // and no toast follows it.
                        final String response = CAServerInterface.callHelloEnglishActionSync(activity, "deleteQuestionAndAnswers", parameters);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }

                                try {
                                    JSONObject responseJson = new JSONObject(response);
                                    // getString throws when success is missing, which leads to the
                                    // JSONException branch and its connection toast. Only the text
                                    // "true", in any letter case, counts as success.
                                    String status = responseJson.getString("success");
                                    if (status.equalsIgnoreCase("true")) {

                                        // Question deleted: the calling activity receives
                                        // RESULT_OK with the question id under qId, and this
                                        // screen finishes with the bottom_out animation.
                                        if (bookmarked) {
                                            showToast("Question deleted");

                                            Intent intent = new Intent();
                                            intent.putExtra("qId", questionId);
                                            activity.setResult(Activity.RESULT_OK, intent);

                                            activity.finish();
                                            activity.overridePendingTransition(0, R.anim.bottom_out);
                                        } else if (liked) {  // Reply Deleted
                                            // Removes only the first reply row whose ansId
                                            // matches, ignoring case. The loop stops right after
                                            // the removal, so the shift of later indexes does not
                                            // matter.
                                            for (int i = 0; i < answerList.size(); i++) {
                                                if (((HashMap) answerList.get(i)).get("ansId") != null && ((String) ((HashMap) answerList.get(i)).get("ansId")).equalsIgnoreCase(id)) {
                                                    answerList.remove(i);
                                                    break;
                                                }
                                            }

                                            showToast("Comment deleted");
                                            ((NestedCommentsListAdapter) answerList2.getAdapter()).notifyDataSetChanged();

                                            try {
                                                // The parent answer row in the main list, matched by
                                                // the answerId field, then has its replyCount
                                                // lowered by one. A missing or non-numeric count
                                                // throws, is caught below, and leaves the counts as
                                                // they were.
                                                for (int i = 0; i < answerList3.size(); i++) {
                                                    if (((HashMap) answerList3.get(i)).get("ansId") != null && ((String) ((HashMap) answerList3.get(i)).get("ansId")).equalsIgnoreCase(answerId)) {
                                                        ((HashMap) answerList3.get(i)).put("replyCount", (Integer.parseInt((String) ((HashMap) answerList3.get(i)).get("replyCount"))-1)+"");
                                                        break;
                                                    }
                                                }

                                                ((ArticleListAdapter) answersListView.getAdapter()).notifyDataSetChanged();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else { // Answer deleted

                                            // Answer deleted: the first matching row leaves
                                            // answerList3 and the main list redraws.
                                            for (int i = 0; i < answerList3.size(); i++) {
                                                if (((HashMap) answerList3.get(i)).get("ansId") != null && ((String) ((HashMap) answerList3.get(i)).get("ansId")).equalsIgnoreCase(id)) {
                                                    answerList3.remove(i);
                                                    break;
                                                }
                                            }
                                            showToast("Answer deleted");

                                            ((ArticleListAdapter) answersListView.getAdapter()).notifyDataSetChanged();
                                        }
                                    } else {
                                        // The server replied, but its success value was not
                                        // "true".
                                        showToast(getString(R.string.network_error_1));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showToast("Unable to connect to Hello-English server.");
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // No connection: nothing is sent, and a styled network toast shows.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    String message = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, activity);
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(activity, toast.getView(), typeface);
                    }
                    toast.show();
                }
            });
        }
    }

    /**
     * Sends doVoteAnswer for one answer and returns the raw response, which the shown callers
     * ignore. voteType is "1" for an up vote and "0" for a down vote, as the click handlers pass
     * it. It calls the server directly, so it is only run from worker threads.
     */
    public final String voteAnswer(String questionId, String answerId, String voteType) throws Exception {
        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        parameters.add(new CAServerParameter("quesId", questionId));
        parameters.add(new CAServerParameter("answerId", answerId));
        parameters.add(new CAServerParameter("voteType", voteType));
        parameters.add(new CAServerParameter("helloCode", userHelloCode));
        String response = CAServerInterface.callHelloEnglishActionSync(activity, "doVoteAnswer", parameters);
        return response;
    }

    /**
     * Sends doVoteAnswerReplies for one reply, identified by replyId alone. The vote type values
     * are the same as in voteAnswer.
     */
    public final String voteAnswerReply(String parentId, String replyId, String voteType) throws Exception {
        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        parameters.add(new CAServerParameter("replyId", replyId));
        parameters.add(new CAServerParameter("voteType", voteType));
        parameters.add(new CAServerParameter("helloCode", userHelloCode));
        String response = CAServerInterface.callHelloEnglishActionSync(activity, "doVoteAnswerReplies", parameters);
        return response;
    }

    /**
     * Sends getAnswerDetail for one answer in the user's fromLanguage. loadQuestionDetails reads
     * the Replies array of the response.
     */
    public final String getAnswerDetail(String answerId) throws Exception {
        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        parameters.add(new CAServerParameter("answerId", answerId));
        parameters.add(new CAServerParameter("helloCode", userHelloCode));
        parameters.add(new CAServerParameter("language", Defaults.getInstance(activity).fromLanguage));

        String response = CAServerInterface.callHelloEnglishActionSync(activity, "getAnswerDetail", parameters);
        return response;
    }

    /**
     * Replaces the JSON parts wrapped in custom-url tags with their link text
     * and makes that text a clickable, underlined green link.
     */
    public final SpannableString linkifyCustomUrls(String text) {

        // A null body is shown as a single space instead of reaching setText as null.
        if (text == null) {
            return new SpannableString(" ");
        }

        // Splitting on the opening tag puts the text before the first link in part 0. Each later
        // part starts with the link JSON, then its closing tag, then the plain text that follows.
        String[] textParts = text.split("<custom-url>");
        // With no tag, the text comes back as it is, without the leading space that the joined
        // form gets.
        if (textParts == null || textParts.length <= 1) {
            return new SpannableString(text);
        }

        ArrayList<HashMap<String, String>> customUrls = new ArrayList<>();
        HashSet<String> customTextSet = new HashSet<>();
        String finalText = "";

        for (int i = 0; i < textParts.length; i++) {

            // Each part is trimmed and appended with one space in front, so the result begins with
            // a space and the spacing around links is evened out.
            String part = textParts[i].trim();

            if (!part.contains("</custom-url>")) {

                finalText = finalText + " " + part;

            } else {

                // Example: for See <custom-url>{"link":"docs",...}</custom-url> now, part 1
                // becomes a zero-width space plus docs followed by " now". The result is " See "
                // followed by that.
                int closingIndex = part.indexOf("</custom-url>");
                try {
                    String jsonText = part.substring(0, closingIndex);
                    // A part whose JSON does not parse is left out entirely, including the plain
                    // text after its closing tag, because nothing is appended in the catch.
                    JSONObject object = new JSONObject(jsonText);

                    // Zero-width spaces keep repeated link texts distinct
                    String linkText = "\u200b" + object.optString("link");
                    while (customTextSet.contains(linkText)) {
                        linkText = linkText + "\u200b";
                    }
                    customTextSet.add(linkText);

                    if (CAUtility.isValidString(linkText)) {

                        String url = object.optString("url");

                        HashMap<String, String> customUrlItem = new HashMap<>();
                        customUrlItem.put(linkText, url);
                        customUrls.add(customUrlItem);
                    }

                    // The closing tag is cut first and the JSON text is then replaced by linkText,
                    // so only the readable link text stays in the output.
                    finalText = finalText + " " + part.replace("</custom-url>", "").replace(jsonText, linkText);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }

        final SpannableString spannableString = new SpannableString(finalText);
        ArrayList<Integer> indexesToRemove = new ArrayList<>();
        for (int i = 0; i < customUrls.size(); i++) {

            Set<Map.Entry<String, String>> customUrlMap = customUrls.get(i).entrySet();
            for (Map.Entry<String, String> entry : customUrlMap) {

                final String linkText = entry.getKey();
                final String url = entry.getValue();

                // indexOf finds the first place the link text appears in the joined text. The
                // zero-width-space suffixes give each repeat its own match.
                int startIndex = finalText.indexOf(linkText);
                if (startIndex == -1) {
                    indexesToRemove.add(i);
                    break;
                }

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        try {
                            String url1 = url;
                            if (!url1.startsWith("http") && !url1.startsWith("https")) {
                                url1 = "https://" + url1;
                            }
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
                            // If no activity can open the link, the exception is printed in debug
                            // mode only and the tap does nothing.
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The underline is added on top of the default drawing. The green comes
                        // from the separate colour span.
                        ds.setUnderlineText(true);
                    }
                };
                // Both spans cover exactly the link text, from its index for its length.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps any text inserted at either edge outside the
                // link.
                spannableString.setSpan(clickableSpan, startIndex, startIndex + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_green))
                        , startIndex, startIndex + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        for (int j = 0; j < indexesToRemove.size(); j++) {
            customUrls.remove(indexesToRemove.get(j));
        }

        return spannableString;
    }

    /**
     * First step of loading when the arguments carried no permission flags. It fetches getNetVotes
     * for the user, stores the success object as defaultJson, and then starts
     * loadQuestionDetails2. On a failed request or a JSON error the page does not load and the
     * error is only printed.
     */
    public final void loadNetVotes() {
        if (CAUtility.isConnectedToInternet(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                    parameters.add(new CAServerParameter("language", Defaults.getInstance(activity.getBaseContext()).fromLanguage));
                    parameters.add(new CAServerParameter("helloCode", userHelloCode));
                    try {
                        String response = CAServerInterface.callHelloEnglishActionSync(activity, "getNetVotes", parameters);
                        JSONObject responseJson = new JSONObject(response);
                        // getJSONObject throws when success is missing or is not an object, which
                        // skips the page load below.
                        JSONObject ansJson = responseJson.getJSONObject("success");
                        // Assigned on the worker thread. The click handlers read it later on the
                        // UI thread.
                        defaultJson = ansJson;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }

                                loadQuestionDetails2(questionId);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // Offline: the same styled toast as the other loaders, the content view hidden, and
            // the network error layout with its retry button shown.
            String message = getString(R.string.network_error_1);
            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, activity);
            Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(activity, toast.getView(), typeface);
            }
            toast.show();
            contentLayout.setVisibility(View.INVISIBLE);
            hideLoadingDiv();
            contentLayout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends getQuestionDetail for the question in the user's fromLanguage. The searchVisit flag is
     * added when the page came from explore or from search. For example, a page opened from search
     * with isExploreEnabled false still sends searchVisit true.
     */
    public final String getQuestionDetail(String questionId) throws Exception {
        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        parameters.add(new CAServerParameter("quesId", questionId));
        parameters.add(new CAServerParameter("helloCode", userHelloCode));
        parameters.add(new CAServerParameter("language", Defaults.getInstance(activity).fromLanguage));

        if (commentsLoaded || isOpenFromSearch) {
            parameters.add(new CAServerParameter("searchVisit", "true"));
        }

        String response = CAServerInterface.callHelloEnglishActionSync(activity, "getQuestionDetail", parameters);
        return response;
    }

    /**
     * Slides the share panel down by its own height over 200 ms and hides both the panel and the
     * overlay when the animation ends. When the overlay is not showing, both are hidden at once
     * with no animation.
     */
    public final void hideShareLayout() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            TranslateAnim anim = new TranslateAnim(0, 0, 0, scrollView.getHeight());
            // Fill-after holds the panel at its end position until the end callback hides it,
            // instead of letting it return to its start first.
            anim.setFillAfter(true);
            anim.setDuration(200);
            anim.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The finished animation is cleared before hiding, so the next showShareLayout
                    // starts from a clean state.
                    scrollView.clearAnimation();
                    scrollView.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                }
            });
            scrollView.startAnimation(anim);
        } else {
            shareLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Refuses a reply whose whole text is a single web address outside the one domain the check
     * accepts, showing Not allowed. Text with words around a link does not match, so only a bare
     * link is refused. For example, a reply of just foo.org/page returns false, while Read
     * foo.org/page returns true.
     */
    public final boolean isLinkAllowed(String url) {

        final String URL_REGEX = "^((https?|ftp|http?)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
        Pattern p = Pattern.compile(URL_REGEX);
        Matcher m = p.matcher(url);
        if (m.find() && !url.toLowerCase().contains("helloenglish.com")) {

            Toast.makeText(activity, "Not allowed", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

	/**
	 * Rows of the main list. Index 0 is the question map, then the answers or one noAnswer
	 * placeholder, then an optional relatedQuestion row. The field is reassigned in several
	 * places, and the adapter reads it on every call, so it always sees the current list.
	 */
	public ArrayList<HashMap<String, String>> answerList3 = new ArrayList<HashMap<String, String>>();
	/**
	 * ListView of the reply popup, driven by NestedCommentsListAdapter over answerList.
	 */
	public ListView answerList2;
	/**
	 * Report flags of the replies in the open thread, rebuilt by each loadQuestionDetails call.
	 */
	public HashMap<String, HashMap<String, Integer>> reportAnswerMap;

	/**
	 * Loads the replies of one answer into the reply popup. The argument is the answer id, which
	 * showReplyPopup passes and getAnswerDetail sends. The steps are: show the spinner, fetch,
	 * hide the spinner, collect each reply's report flags, then call populateReplies on the UI
	 * thread.
	 */
	public final void loadQuestionDetails(final String url) {
		if (CAUtility.isConnectedToInternet(activity)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A detached fragment skips the view changes, but the request
								// below still runs.
								if (!isAdded()) return;
								contentLayout2.setVisibility(View.GONE);
								contentLayout.setVisibility(View.VISIBLE);
								showLoadingDiv();
							}
						});

						String responseText = getAnswerDetail(url);
						// An empty response shows the connection toast and stops before any
						// parsing.
						if (!CAUtility.isValidString(responseText)) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									if (!isAdded()) return;
									CAUtility.showToast("Unable to connect to Hello-English server.");
									contentLayout.setVisibility(View.INVISIBLE);
									hideLoadingDiv();
								}
							});
							return;
						}

						final JSONObject object = new JSONObject(responseText);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isAdded()) return;
								if (object != null) {
									// Hides the spinner once the response text has parsed as JSON.
									contentLayout.setVisibility(View.INVISIBLE);
									hideLoadingDiv();
								}
							}
						});


						JSONArray dataArray2 = null;
						// Replies is optional. Without it dataArray2 stays null, the flag loop
						// below throws and is caught, and populateReplies receives null and shows
						// the placeholder row.
						if (object.getJSONObject("success").has("Replies")) {
							dataArray2 = object.getJSONObject("success").getJSONArray("Replies");
						}

						try {
							// A new map on each load, shared with reactionCounts so the report
							// handlers see the flags of the replies now shown.
							reportAnswerMap = new HashMap<>();
							reactionCounts = reportAnswerMap;
							HashMap<String, HashMap<String, Integer>> reportQuestionMap = new HashMap<>();

							// Collect the report flags of each reply, keyed by "A" + answer id
							if (dataArray2.length() > 0) {
								for (int i = 0; i < dataArray2.length(); i++) {
									JSONObject obj = dataArray2.getJSONObject(i);
									HashMap<String, Integer> report = new HashMap<>();
									report.put("abusive", obj.optInt("isReportAbuse"));
									report.put("promotional", obj.optInt("isReportPromotional"));
									report.put("spam", obj.optInt("isReportSpam"));
									String replyId = obj.optString("replyId");
									// The key is "A" plus the reply id, the same form the report
									// handlers build from nestedAnswerId.
									reportAnswerMap.put("A" + replyId, report);
								}
							}
						} catch (Exception e) {
							if (CAUtility.isDebugModeOn) {
								e.printStackTrace();
							}
						}
						Log.i("ReportMap", "reportAnswerMap = " + reportAnswerMap);

						// Copied to a final local so the UI runnable can capture it.
						final JSONArray finalDataArray = dataArray2;
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (!isAdded()) return;
								populateReplies(finalDataArray);
							}
						});


					} catch (JSONException e) {
						if (CAUtility.isDebugModeOn) {
							CAUtility.printStackTrace(e);
						}

					} catch (Exception e) {
						if (CAUtility.isDebugModeOn) {
							CAUtility.printStackTrace(e);
						}
					}
				}
			}).start();
		} else {
			// With no connection, contentLayout2 is shown again and the content stays hidden.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (!isAdded()) return;
					String message = getString(R.string.network_error_1);

					Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
					CAUtility.setToastStyling(toast, activity);
					Typeface tf = Defaults.getSpecialLanguageTypeface(activity);
					if (tf != null) {
						CAUtility.setFontToAllTextView(activity, toast.getView(), tf);
					}
					toast.show();
					contentLayout.setVisibility(View.INVISIBLE);
					hideLoadingDiv();
					contentLayout2.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Appends the answers from index 1 of the getQuestionDetail array to answerList3 after the
	 * question row. When the array holds only the question, it appends a noAnswer placeholder
	 * instead. It then adds the related questions row if those arrived first. Earlier rows are not
	 * cleared.
	 */
	public final void populateAnswers(JSONArray dataArray) {
		try {
			JSONArray dataArray2 = new JSONArray();

			Log.d("GetView ImageTest", "dataArray is " + dataArray);
			HashMap<String, String> map;
			if (dataArray.length() > 1) {
				// optJSONArray gives null when Answer is missing. The loop then throws into the
				// catch below before any row is added.
				dataArray2 = dataArray.getJSONObject(1).optJSONArray("Answer");

				for (int i = 0; i < dataArray2.length(); i++) {
					map = new HashMap<String, String>();
					map.put("ansId", dataArray2.getJSONObject(i).getString("ansId"));
					map.put("ansDownVotesCount", dataArray2.getJSONObject(i).getString("ansDownVotesCount"));
					map.put("ansUpVotesCount", dataArray2.getJSONObject(i).getString("ansUpVotesCount"));
					map.put("answerCreationDate", dataArray2.getJSONObject(i).getString("answerCreationDate"));
					// occupation is optional. A missing or non-object value leaves the key out,
					// and the row then shows no description.
					try {
						map.put("occupation", dataArray2.getJSONObject(i).getJSONObject("occupation").toString());
					} catch (Exception e) {

					}
					map.put("userName", dataArray2.getJSONObject(i).getString("userName"));
					map.put("helloCode", dataArray2.getJSONObject(i).getString("helloCode"));
					map.put("image", dataArray2.getJSONObject(i).getString("image"));
					// Numbers are stored as strings because every row map maps String to String.
					map.put("isDownvote", String.valueOf(dataArray2.getJSONObject(i).getInt("isDownvote")));
					map.put("isUpvote", String.valueOf(dataArray2.getJSONObject(i).getInt("isUpvote")));
					map.put("netVotes", String.valueOf(dataArray2.getJSONObject(i).getInt("netVotes")));
					map.put("ansBody", dataArray2.getJSONObject(i).getString("ansBody"));
					// Stored under replyCount, the key that the comment counter and the reply
					// bookkeeping use.
					map.put("replyCount", dataArray2.getJSONObject(i).getString("numberOfReplies"));
					answerList3.add(map);
				}
				((RelativeLayout) answersListView.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_d));
			} else {
				map = new HashMap<String, String>();
				map.put("noAnswer", "true");
				answerList3.add(map);
				((RelativeLayout) answersListView.getParent()).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
			}

			if (relatedQuestions != null) {
				map = new HashMap<String, String>();
				map.put("relatedQuestion", relatedQuestions.toString());
				answerList3.add(map);
			}

			((ArticleListAdapter) answersListView.getAdapter()).notifyDataSetChanged();
			// Scrolls only when the page was opened for a specific answer. The last row is
			// selected plainly, and any other row is placed 150 px below the top. Example: with
			// three answers and the third as target, pendingRequests is 3 and, without a related
			// row, the size minus one is 3, so setSelection(3) runs.
			if (CAUtility.isValidString(answerId)) {
				if (pendingRequests == answerList3.size() - 1) {
					answersListView.setSelection(pendingRequests);
				} else {
					answersListView.setSelectionFromTop(pendingRequests, 150);
				}
			}

		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

	/**
	 * Appends the thread's replies to answerList under the keys the answer rows use: replyId
	 * becomes ansId, replyText becomes ansBody, and the reply vote and date fields take the answer
	 * names. NestedCommentsListAdapter can then bind both kinds of row alike. A null or empty
	 * array adds one noAnswer placeholder.
	 */
	public final void populateReplies(JSONArray dataArray) {
		try {
			if (dataArray != null && dataArray.length() > 0) {
				for (int i = 0; i < dataArray.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ansId", dataArray.getJSONObject(i).getString("replyId"));
					map.put("ansDownVotesCount", dataArray.getJSONObject(i).getString("replyDownVotesCount"));
					map.put("ansUpVotesCount", dataArray.getJSONObject(i).getString("replyUpVotesCount"));
					map.put("answerCreationDate", dataArray.getJSONObject(i).getString("replyCreationDate"));
					try {
						map.put("occupation", dataArray.getJSONObject(i).getJSONObject("occupation").toString());
					} catch (Exception e) {

					}
					map.put("userName", dataArray.getJSONObject(i).getString("userName"));
					map.put("helloCode", dataArray.getJSONObject(i).getString("helloCode"));
					// The pro and gold flags fall back to "false" when missing, since optBoolean
					// returns false for an absent key.
					map.put("proUser", dataArray.getJSONObject(i).optBoolean("isPro") ? "true" : "false");
					map.put("isGold", dataArray.getJSONObject(i).optBoolean("isGold") ? "true" : "false");
					map.put("image", dataArray.getJSONObject(i).getString("image"));
					map.put("isDownvote", String.valueOf(dataArray.getJSONObject(i).getInt("isDownvote")));
					map.put("isUpvote", String.valueOf(dataArray.getJSONObject(i).getInt("isUpvote")));
					map.put("netVotes", String.valueOf(dataArray.getJSONObject(i).getInt("netVotes")));
					map.put("ansBody", dataArray.getJSONObject(i).getString("replyText"));

					answerList.add(map);
				}
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("noAnswer", "true");
				answerList.add(map);

			}

			((NestedCommentsListAdapter) answerList2.getAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

    public LinearLayout loadingDiv;
    /**
     * Report flags of the question and its answers, keyed "Q" plus the question id and "A" plus
     * each answer id. reportCounts points at the same map.
     */
    public HashMap<String, HashMap<String, Integer>> reportMap;
    public LinearLayout moreLayout;
    /**
     * Body of the answer last chosen through a share or options icon. The share texts cut it to 30
     * characters.
     */
    public String answerText;

    /**
     * Loads the question page. When mAnswerArray is already set, as after a restore, no request is
     * made and the spinner is just hidden. Otherwise getQuestionDetail is fetched for the given
     * id, which callers pass as questionId. Then it builds the report maps, fills row 0 of
     * answerList3 from the Question object, rebuilds the slug, starts App Indexing and calls
     * populateAnswers.
     */
    public final void loadQuestionDetails2(final String hellocode){
        if(CAUtility.isConnectedToInternet(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if(mAnswerArray!=null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    contentLayout.setVisibility(View.INVISIBLE);
                                    hideLoadingDiv();
                                }
                            });
                        } else {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    contentLayout2.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.VISIBLE);
                                    showLoadingDiv();
                                }
                            });

                            String payload = getQuestionDetail(hellocode);

                            // An empty response stops here with a toast. mAnswerArray stays null,
                            // so the retry button makes a new request.
                            if (!CAUtility.isValidString(payload)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()) {
                                            return;
                                        }

                                        CAUtility.showToast("Unable to connect to Hello-English server.");
                                        contentLayout.setVisibility(View.INVISIBLE);
                                        hideLoadingDiv();
                                    }
                                });
                                return;
                            }

                            final JSONObject object = new JSONObject(payload);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    if (object != null) {
                                        contentLayout.setVisibility(View.INVISIBLE);
                                        hideLoadingDiv();
                                    }
                                }
                            });

                            // getJSONArray throws if success is not an array. mAnswerArray then
                            // stays null and the outer catch ends the load.
                            mAnswerArray = object.getJSONArray("success");
                        }

                        // More than one element means the question has answers, and deleteButton
                        // is hidden in that case.
                        if(mAnswerArray.length()>1){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    deleteButton.setVisibility(View.GONE);
                                }
                            });
                        }
                        // Keeps the array for the UI runnable that later calls populateAnswers.
                        mAnswerArrayTemp = mAnswerArray;
                        try {
                            reportMap = new HashMap<>();
                            // One map under both names. The report click handlers read it as
                            // reportCounts.
                            reportCounts = reportMap;
                            JSONObject object = mAnswerArray.getJSONObject(0).getJSONObject("Question");

                            HashMap<String, Integer> reportMapObject = new HashMap<String, Integer>();
                            reportMapObject.put("abusive", object.optInt("isReportAbuse"));
                            reportMapObject.put("promotional", object.optInt("isReportPromotional"));
                            reportMapObject.put("spam", object.optInt("isReportSpam"));
                            // Question flags are keyed "Q" plus quesId, matching the "Q" plus
                            // questionId lookup in the report handlers.
                            reportMap.put("Q" + object.optString("quesId"), reportMapObject);

                            if(mAnswerArray.length()>1) {
                                JSONArray jsonArray = mAnswerArray.getJSONObject(1).getJSONArray("Answer");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject j = jsonArray.getJSONObject(i);

                                    HashMap<String, Integer> reportMapObjectA = new HashMap<String, Integer>();
                                    reportMapObjectA.put("abusive", j.optInt("isReportAbuse"));
                                    reportMapObjectA.put("promotional", j.optInt("isReportPromotional"));
                                    reportMapObjectA.put("spam", j.optInt("isReportSpam"));
                                    String ansId = j.optString("ansId");
                                    // The index is i + 1 because row 0 of answerList3 is the
                                    // question, so the answer at i sits at row i + 1. For example,
                                    // a match at i = 2 gives 3.
                                    if(ansId.equalsIgnoreCase(answerId)){
                                        pendingRequests = i+1;
                                    }
                                    reportMap.put("A" + ansId, reportMapObjectA);
                                }
                            }

                            // reportMap holds the question plus one entry per distinct answer id,
                            // so with 3 answers its size is 4 and a value of 3 is kept. The
                            // decrement keeps the index below that size.
                            if(pendingRequests>=reportMap.size()){
                                pendingRequests--;
                            }

                        } catch (Exception ee) {
                            if (CAUtility.isDebugModeOn)
                                ee.printStackTrace();
                        }

                        Log.i("ReportMap", "reportmap = " + reportMap);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                try {
                                    JSONObject object = mAnswerArray.getJSONObject(0).getJSONObject("Question");
                                    // deleteButton stays visible only for the question's author,
                                    // and only when the array holds just the question. For any
                                    // other author it is hidden.
                                    if(!object.getString("helloCode").equalsIgnoreCase(userHelloCode)){
                                        deleteButton.setVisibility(View.GONE);
                                    } else {
                                        System.out.println("alex else:" + mAnswerArray.length());
                                        if( mAnswerArray.length() == 1)
                                            deleteButton.setVisibility(View.VISIBLE);
                                    }
                                    if (answerList3 == null) {
                                        answerList3 = new ArrayList<HashMap<String, String>>();
                                    }
                                    try {
                                        HashMap<String, String> dataMap = new HashMap<String, String>();

                                        // TITLE starts as the trimmed body and is turned into a
                                        // slug below, while questionText keeps the text as it is.
                                        TITLE = object.optString("quesBody").trim();
                                        dataMap.put("questionId", object.optString("quesId"));
                                        dataMap.put("quesBody", TITLE);
                                        dataMap.put("questionCreationDate", object.optString("questionCreationDate"));
                                        dataMap.put("userName", object.optString("userName"));
                                        dataMap.put("isClosed", String.valueOf(object.optInt("isClosed")));
                                        // Lesson-linked questions carry activityType, activityId
                                        // and nativeLanguage. getString throws when activityType
                                        // is present without the other two, and the catch then
                                        // skips the rest of this block.
                                        if (object.has("activityType")) {
                                            dataMap.put("activityType", object.getString("activityType"));
                                            dataMap.put("activityId", object.getString("activityId"));
                                            dataMap.put("nativeLanguage", object.getString("nativeLanguage"));
                                        }
                                        try {
                                            questionJson = object;
                                        } catch (Exception e) {
                                        }

                                        // Row 0 is replaced when onCreateView already placed a
                                        // question row from the arguments, so the question is not
                                        // listed twice.
                                        if(answerList3.size() == 0) {
                                            answerList3.add(dataMap);
                                        } else {
                                            answerList3.set(0, dataMap);
                                        }

                                        questionText = TITLE;
                                        if(CAUtility.isValidString(TITLE)) {
                                            // Example: "What's the past tense?" loses its
                                            // apostrophe, has its question mark turned into a
                                            // space, is trimmed, and has its words joined with
                                            // dashes, giving Whats-the-past-tense.
                                            TITLE = TITLE.replaceAll("[\n\r\n\t<>]", " ");
                                            TITLE = TITLE.replaceAll("'", "");
                                            TITLE = TITLE.replaceAll("\\p{P}", " ").trim(); //removing punctuations
                                            TITLE = TITLE.replaceAll("( )+", " ");
                                            TITLE = TITLE.replaceAll(" ", "-");
                                            TITLE = CAUtility.stripNonValidXMLCharacters(TITLE);
                                        }

                                        // Runs once the slug exists. startAppIndexing returns
                                        // early when indexing already began in onStart.
                                        startAppIndexing();

                                    } catch (Exception ee) {
                                        if (CAUtility.isDebugModeOn) {
                                            CAUtility.printStackTrace(ee);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Called even when the Question object failed to parse, since this
                                // call sits outside both try blocks of the runnable.
                                populateAnswers(mAnswerArrayTemp);
                            }
                        });

                    } catch (final JSONException e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }
            }).start();
        } else {
            // The offline path shows a styled toast and contentLayout2 instead of content.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    String notAvailableInternetString = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(activity, notAvailableInternetString, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, activity);
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(activity, toast.getView(), typeface);
                    }
                    toast.show();
                    contentLayout.setVisibility(View.INVISIBLE);
                    hideLoadingDiv();
                    contentLayout2.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Logs a share to both analytics services. With bookmarked true the event is
     * ForumQuestionShared with the question id, otherwise ForumAnswerShared with the answer id
     * too. Example: answer 7 of question 42 shared by e-mail logs
     * question=42&answer=7&medium=Email.
     */
    public final void logShareEvent(String medium) {
        String action = bookmarked?"ForumQuestionShared":"ForumAnswerShared";
        CAAnalyticsUtility.sendEvent("Forum", action, "question="+ questionId+(bookmarked?"":"&answer="+answerId)+"&medium=" + medium);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(CAApplication.getApplication());
        Bundle params = new Bundle();
        params.putString("question", questionId);
        if(!bookmarked)
            params.putString("answer", answerId);
        params.putString("medium", medium);
        firebaseAnalytics.logEvent(action, params);
    }

    /**
     * Short form of a count with one decimal: 1500 gives 1.5k and 2500000 gives 2.5m. Below 1000,
     * including negative net votes, the plain number is kept. The fixed en-IN locale keeps a dot
     * as the decimal mark whatever the device locale.
     */
    public final String formatCount(int n) {
        String value = String.valueOf(n);
        if(n >= 1000 && n < 1000000) {
            value = String.format(new Locale("en", "in"), "%.1f", n/1000f);
            value += "k";
        } else if(n >= 1000000) {
            value = String.format(new Locale("en", "in"), "%.1f", n/1000000f);
            value += "m";
        }
        return value;
    }

    /**
     * Opens the Facebook share dialog with the question link, or with the answer link (the
     * question link plus "/" and answerId) when bookmarked is false, and the learn_text string as
     * the quote. The button stays disabled until onResume. If the dialog cannot show, nothing
     * opens and no event is logged.
     */
    public final void shareOnFacebook() {
        facebookButton.setEnabled(false);
        facebookButton.setAlpha(0.5f);

        String quote = "[Hello English Question]: " + questionText;
        if (questionJson.has("activityType")) {
            try {
                String actvityName = questionJson.getString("activityType");
                // Prefix for lesson-linked questions. For activityType lesson, the part of
                // activityId after its first dash is shown, so x-7 shows as 7.
                quote = "[Hello English Question " +
                        "On " + toTitleCase(questionJson.getString("nativeLanguage")) +
                        " " +toTitleCase(actvityName) + " " + (("lesson".equalsIgnoreCase(actvityName) ? questionJson.getString("activityId").split("-")[1] : questionJson.getString("activityId"))) +
                        "]: " + questionText;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The question link is built only when none is cached, so a link from startAppIndexing or
        // an earlier share is reused.
        if(!CAUtility.isValidString(APP_URI)) {
            APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
            APP_URI = APP_URI + "/" + TITLE;
        }
        String title = APP_URI;

        if(!bookmarked) {
            title = BASE_URL.buildUpon().appendPath(questionId).build().toString() + "/" + TITLE;
            title = title + "/" + answerId;
            // Answer quotes keep the first 30 characters and gain "..." when the answer is longer.
            // A 12-character answer is used whole.
            int chars = (answerText.length() > 30 ? 30 : answerText.length());
            String answerQuote = "[Hello English Answer]: " +answerText.substring(0, chars);
            answerQuote = (answerText.length() > 30) ? answerQuote+"..." : answerQuote;
            quote = answerQuote;
        }
        // Checked before getString, which needs an attached fragment.
        if(!isAdded()) {
            return;
        }
        String leanText = getString(R.string.learn_text);

        ShareDialog shareDialog = new ShareDialog(getActivity());
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(title))
                    .setQuote(leanText)
                    .build();

            shareDialog.show(linkContent);
            logShareEvent("Facebook");
        }
    }

    /**
     * Opens a chooser of e-mail apps with the question or answer quote as the subject and its link
     * as the body. If no app handles mailto, the button is enabled again and the no_mail_client
     * toast shows.
     */
    public final void shareByEmail() {
        emailButton.setEnabled(false);
        emailButton.setAlpha(0.3f);

        String quote = "[Hello English Question]: " + questionText;
        if (questionJson.has("activityType")) {
            try {
                String actvityName = questionJson.getString("activityType");
                quote = "[Hello English Question " +
                        "On " + toTitleCase(questionJson.getString("nativeLanguage")) +
                        " " +toTitleCase(actvityName) + " " + (("lesson".equalsIgnoreCase(actvityName) ? questionJson.getString("activityId").split("-")[1] : questionJson.getString("activityId"))) +
                        "]: " + questionText;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!CAUtility.isValidString(APP_URI)) {
            APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
            APP_URI = APP_URI + "/" + TITLE;
        }
        // Starts as the question link and becomes the answer link when an answer is the target.
        String title = APP_URI;

        if(!bookmarked) {
            int chars = (answerText.length() > 30 ? 30 : answerText.length());
            String answerQuote = "[Hello English Answer]: " +answerText.substring(0, chars);
            answerQuote = (answerText.length() > 30) ? answerQuote+"..." : answerQuote;
            quote = answerQuote;

            title = BASE_URL.buildUpon().appendPath(questionId).build().toString() + "/" + TITLE;
            title = title + "/" + answerId;
        }
        String dialogTitle = getString(R.string.invite_mail_email_chooser);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this

        intent.putExtra(Intent.EXTRA_SUBJECT, quote);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title));

        try {
            startActivity(Intent.createChooser(intent, dialogTitle));
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            logShareEvent("Email");
        } catch (ActivityNotFoundException ex) {
            emailButton.setEnabled(true);
            emailButton.setAlpha(1.0f);
            if (!isAdded())
                return;
            CAUtility.showToast(getString(R.string.no_mail_client));
        }
    }

    /**
     * Guards closeCommentLayout while its out animation runs, so a second call during the
     * animation does not start another.
     */
    public boolean commentLayoutClosing = false;

    /**
     * Shares the question, or the answer when not bookmarked, through Facebook Messenger.
     */
    public final void shareViaMessenger() {
        messengerButton.setEnabled(false);
        messengerButton.setAlpha(0.5f);
        String shareBody = "[Hello English Question]: " + questionText ;
        if(questionJson.has("activityType")) {
            try {
                String activityType = questionJson.getString("activityType");
                shareBody = "[Hello English Question " + "On " + toTitleCase(questionJson.getString("nativeLanguage")) + " " + toTitleCase(activityType) + " " + ("lesson".equalsIgnoreCase(activityType) ? questionJson.getString("activityId").split("-")[1] : questionJson.getString("activityId")) + "]: " + questionText ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Same lazy build of the question link as the other share paths.
        if(!CAUtility.isValidString(APP_URI)) {
            APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
            APP_URI += "/" + TITLE;
        }

        String shareUrl = APP_URI;
        // With an answer as target, both the link and the body switch to the answer: the link
        // gains "/" plus answerId, and the body becomes the cut answer text.
        if(!bookmarked) {
            String questionUrl = BASE_URL.buildUpon().appendPath(questionId).build().toString() + "/" + TITLE;

            shareUrl = questionUrl + "/" + answerId;
            int textLength = answerText.length() > 30 ? 30 : answerText.length();
            shareBody = "[Hello English Answer]: " + answerText.substring(0, textLength);
            if(answerText.length() > 30)
                shareBody += "...";
        }

        // The body and link are separated by a blank line. The intent is limited to one package,
        // and ActivityNotFoundException means that package is not installed.
        shareBody = shareBody + "\n\n" + shareUrl;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.setPackage("com.facebook.orca");
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        try {
            startActivity(share);
            getActivity().overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
            logShareEvent("FBMessenger");
        } catch (ActivityNotFoundException ex) {
            messengerButton.setEnabled(true);
            messengerButton.setAlpha(1.0f);
            if(!isAdded())
                return;

            CAUtility.showToast(getString(com.helloenglish.ielts.R.string.no_messenger_client));
        }
    }

    /**
     * Starts the popup's out animation and returns true when the reply popup is visible and not
     * already closing. Otherwise it returns false and changes nothing. The popup stays visible
     * until the animation end hides it and clears liked, so reply-target actions still apply while
     * it animates.
     */
    public boolean closeCommentLayout() {
        if(commentLayout2.getVisibility() == View.VISIBLE && !commentLayoutClosing) {
            commentLayoutClosing = true;
            // Animating the popup out animation.
            Animation animation = AnimationUtils.loadAnimation(activity, com.helloenglish.ielts.R.anim.challenge_popup_out);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    commentLayout2.clearAnimation();
                    commentLayout2.setVisibility(View.GONE);
                    ForumQuestionDetailsFragment fragment = ForumQuestionDetailsFragment.this;
                    fragment.commentLayoutClosing = false;
                    fragment.liked = false;
                }
            }) ;
            commentLayout2.startAnimation(animation);
            commentLayout2.setVisibility(View.VISIBLE);
            // Shows the question option icon again (imageView is the same view as reportQuestion),
            // after showReplyPopup hid it.
            imageView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Shares by SMS. From API 19 it sends ACTION_SEND to the default SMS app when one is set.
     * Before that it uses the older mms-sms VIEW intent with sms_body. If no app handles it, the
     * button is enabled again.
     */
    public final void shareViaSms() {
        smsButton.setEnabled(false);
        smsButton.setAlpha(0.5f);
        String shareBody = "[Hello English Question]: " + questionText ;
        if(questionJson.has("activityType")) {
            try {
                String activityType = questionJson.getString("activityType");
                shareBody = "[Hello English Question " + "On " + toTitleCase(questionJson.getString("nativeLanguage")) + " " + toTitleCase(activityType) + " " +("lesson".equalsIgnoreCase(activityType) ? questionJson.getString("activityId").split("-")[1] : questionJson.getString("activityId")) + "]: " + questionText ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(!CAUtility.isValidString(APP_URI)) {
            APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
            APP_URI += "/" + TITLE;
        }

        String shareUrl = APP_URI;
        if(!bookmarked) {
            String questionUrl = BASE_URL.buildUpon().appendPath(questionId).build().toString() + "/" + TITLE;

            shareUrl = questionUrl + "/" + answerId;
            int textLength = answerText.length() > 30 ? 30 : answerText.length();
            shareBody = "[Hello English Answer]: " + answerText.substring(0, textLength);
            if(answerText.length() > 30)
                shareBody += "...";
        }
        shareBody = shareBody + "\n\n" + shareUrl;
        // The default SMS package is only available through Telephony.Sms from API 19.
        if (Build.VERSION.SDK_INT >= 19) { // KitKat and above
            String defaultSmsPkr = Telephony.Sms.getDefaultSmsPackage(getActivity());
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, shareBody);
            if (defaultSmsPkr != null) //Can be null in case that there is no default, then the user would be able to choose any app that support this intent.
            {
                share.setPackage(defaultSmsPkr);
            }
            try {
                startActivity(share);
                getActivity().overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
                logShareEvent("SMS");
            } catch (ActivityNotFoundException ex) {
                smsButton.setEnabled(true);
                smsButton.setAlpha(1.0f);
                if(!isAdded())
                    return;

                CAUtility.showToast(getString(com.helloenglish.ielts.R.string.no_messenger_client));
            }
        } else { // Before KitKat
            Intent share = new Intent(Intent.ACTION_VIEW);
            // On older systems, the mms-sms type with the sms_body extra prefills the messaging
            // app.
            share.setType("vnd.android-dir/mms-sms");
            share.putExtra("sms_body",shareBody);
            try {
                startActivity(share);
                getActivity().overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
                logShareEvent("SMS");
            } catch (ActivityNotFoundException ex) {
                smsButton.setEnabled(true);
                smsButton.setAlpha(1.0f);
                if(!isAdded())
                    return;

                CAUtility.showToast(getString(com.helloenglish.ielts.R.string.no_messenger_client));
            }
        }
    }

    /**
     * Shares through the Twitter app. It lists the app's activities that accept the text, and when
     * one of four known composer activity names is found, it targets that activity by class name.
     * Otherwise the intent goes to the package as a whole.
     */
    public final void shareViaTwitter() {
        twitterButton.setEnabled(false);
        twitterButton.setAlpha(0.5f);
        String shareBody = "[Hello English Question]: " + questionText ;
        if(questionJson.has("activityType")) {
            try {
                String activityType = questionJson.getString("activityType");
                shareBody = "[Hello English Question " + "On " + toTitleCase(questionJson.getString("nativeLanguage")) + " " + toTitleCase(activityType) + " " +("lesson".equalsIgnoreCase(activityType) ? questionJson.getString("activityId").split("-")[1] : questionJson.getString("activityId")) + "]: " + questionText ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(!CAUtility.isValidString(APP_URI)) {
            APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
            APP_URI += "/" + TITLE;
        }

        String shareUrl = APP_URI;
        if(!bookmarked) {
            String questionUrl = BASE_URL.buildUpon().appendPath(questionId).build().toString() + "/" + TITLE;

            shareUrl = questionUrl + "/" + answerId;
            int textLength = answerText.length() > 30 ? 30 : answerText.length();
            shareBody = "[Hello English Answer]: " + answerText.substring(0, textLength);
            if(answerText.length() > 30)
                shareBody += "...";
        }
        shareBody = shareBody + "\n\n" + shareUrl;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.setPackage("com.twitter.android");
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The list is empty when the app is absent. The loop then does nothing, and startActivity
        // throws ActivityNotFoundException into the catch below.
        List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo resInfo : resolveInfoList){
            if ("com.twitter.applib.PostActivity".equals(resInfo.activityInfo.name)
                    || "com.twitter.android.PostActivity".equals(resInfo.activityInfo.name)
                    || "com.twitter.android.composer.TextFirstComposerActivity".equals(resInfo.activityInfo.name)
                    || "com.twitter.android.composer.ComposerActivity".equalsIgnoreCase(resInfo.activityInfo.name)) {
                // Starts as PostActivity and changes to whichever of the other three names
                // matched. The class is set within the com.twitter.android package.
                String activityName = "com.twitter.android.PostActivity";
                if("com.twitter.android.composer.TextFirstComposerActivity".equals(resInfo.activityInfo.name)) {
                    activityName = "com.twitter.android.composer.TextFirstComposerActivity";
                }
                else if("com.twitter.android.composer.ComposerActivity".equalsIgnoreCase(resInfo.activityInfo.name)) {
                    activityName = "com.twitter.android.composer.ComposerActivity";
                }
                else if("com.twitter.applib.PostActivity".equals(resInfo.activityInfo.name)) {
                    activityName = "com.twitter.applib.PostActivity";
                }
                // The launcher category is added together with the explicit class name.
                share.addCategory(Intent.CATEGORY_LAUNCHER);
                share.setClassName("com.twitter.android", activityName);
                break;
            }
        }
        try {
            startActivity(share);
            getActivity().overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
            logShareEvent("Twitter");
        } catch (ActivityNotFoundException ex) {
            twitterButton.setEnabled(true);
            twitterButton.setAlpha(1.0f);
            if(!isAdded())
                return;

            CAUtility.showToast(getString(com.helloenglish.ielts.R.string.no_twitter_client));
        }
    }

    /**
     * Builds the same message as the other share paths, limited to the WhatsApp package. If that
     * package is absent, the button comes back and the no_whatsapp_client toast shows.
     */
    public final void shareViaWhatsApp() {
        whatsappButton.setEnabled(false);
        whatsappButton.setAlpha(0.5f);
        String shareBody = "[Hello English Question]: " + questionText ;
        if(questionJson.has("activityType")) {
            try {
                String activityType = questionJson.getString("activityType");
                shareBody = "[Hello English Question " + "On " + toTitleCase(questionJson.getString("nativeLanguage")) + " " + toTitleCase(activityType) + " " +("lesson".equalsIgnoreCase(activityType) ? questionJson.getString("activityId").split("-")[1] : questionJson.getString("activityId")) + "]: " + questionText ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(!CAUtility.isValidString(APP_URI)) {
            APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
            APP_URI += "/" + TITLE;
        }

        String shareUrl = APP_URI;
        if(!bookmarked) {
            String questionUrl = BASE_URL.buildUpon().appendPath(questionId).build().toString() + "/" + TITLE;

            shareUrl = questionUrl + "/" + answerId;
            int textLength = answerText.length() > 30 ? 30 : answerText.length();
            shareBody = "[Hello English Answer]: " + answerText.substring(0, textLength);
            if(answerText.length() > 30)
                shareBody += "...";
        }
        shareBody = shareBody + "\n\n" + shareUrl;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.setPackage("com.whatsapp");
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        try {
            startActivity(share);
            getActivity().overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
            logShareEvent("WhatsApp");
        } catch (ActivityNotFoundException ex) {
            whatsappButton.setEnabled(true);
            whatsappButton.setAlpha(1.0f);
            if(!isAdded())
                return;

            CAUtility.showToast(getString(com.helloenglish.ielts.R.string.no_whatsapp_client));
        }
    }

    /**
     * Opens the reply popup for an answer row. It hides the question option icon, titles the popup
     * with the author's name, resets answerList to that answer alone under a new adapter, and
     * loads the answer's replies.
     */
    public final void showReplyPopup(HashMap<String, String> itemAnswer, int itemIndex) {
        // liked stays true while the reply popup is open. The close animation in
        // closeCommentLayout sets liked to false when it ends.
        liked = true;
        imageView.setVisibility(View.GONE);
        if(itemAnswer.containsKey("userName")) {
            commentLayoutTitle.setText("Post reply to " + toTitleCase(itemAnswer.get("userName")));
        }

        // Animating the popup in animation.
        Animation animation = AnimationUtils.loadAnimation(activity, com.helloenglish.ielts.R.anim.unlimited_practice_popup_in);
        commentLayout2.startAnimation(animation);
        commentLayout2.setVisibility(View.VISIBLE);

        // A new list and adapter each time, so the replies of a thread opened earlier do not
        // remain.
        answerList = new ArrayList<HashMap<String, String>>();
        answerList.add(itemAnswer);
        NestedCommentsListAdapter adapter = new NestedCommentsListAdapter();
        answerList2.setAdapter(adapter);
        answerList2.setOnItemClickListener(adapter);

        // nestedAnswerId starts as the parent answer, so the popup's menu actions target it until
        // a reply row is chosen.
        nestedAnswerId = itemAnswer.get("ansId");
        loadQuestionDetails(itemAnswer.get("ansId"));
    }

    /**
     * Forces the soft keyboard open. It is used right after the reply box takes focus.
     */
    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Hide loading indicator div.
     */
    public void hideLoadingDiv() {
        rootView.findViewById(com.helloenglish.ielts.R.id.indicatorView).setVisibility(View.GONE);
    }

    /**
     * Sends reportAnswer for the answerId field on a worker thread and logs ForumAnswerReported.
     * The server response is not read, so the toast the caller shows does not wait for it.
     */
    public final void reportAnswer(final String reportType) {
        if(CAUtility.isConnectedToInternet(activity)) {
            Thread serverRequest = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
                    postParameters.add(new CAServerParameter("answerId", answerId));
                    postParameters.add(new CAServerParameter("reportType", reportType));
                    postParameters.add(new CAServerParameter("helloCode", userHelloCode));
                    try {
                        CAServerInterface.callHelloEnglishActionSync(activity, "reportAnswer", postParameters);
                        // The analytics string and the Bundle both leave out the answer id when
                        // the question is the target.
                        String params = "question=" + questionId + (bookmarked ? "":"&answer=" + answerId);
                        Bundle eventParam = new Bundle();
                        eventParam.putString("question", questionId);
                        if(!bookmarked)
                            eventParam.putString("answer", answerId);
                        CAAnalyticsUtility.sendEvent("Forum", "ForumAnswerReported", params);
                        FirebaseAnalytics.getInstance(CAApplication.getApplication()).logEvent("ForumAnswerReported", eventParam);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            serverRequest.start();
        } else {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    if(!isAdded())
                        return;
                    String text = getString(com.helloenglish.ielts.R.string.network_error_1);
                    Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, activity);
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
                    if(typeface != null)
                        CAUtility.setFontToAllTextView(activity, toast.getView(), typeface);
                    toast.show();
                }
            });
        }
    }

    /**
     * Sends reportAnswerReplies for nestedAnswerId, the reply the popup menu targets, and logs it
     * as ForumAnswerReported with the nested id.
     */
    public final void reportNestedAnswer(final String reportType) {
        if(CAUtility.isConnectedToInternet(activity)) {
            Thread serverRequest = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
                    postParameters.add(new CAServerParameter("replyId", nestedAnswerId));
                    postParameters.add(new CAServerParameter("reportType", reportType));
                    postParameters.add(new CAServerParameter("helloCode", userHelloCode));
                    try {
                        CAServerInterface.callHelloEnglishActionSync(activity, "reportAnswerReplies", postParameters);
                        String params = "question=" + questionId + "&nestedanswer=" + nestedAnswerId;
                        Bundle eventParam = new Bundle();
                        eventParam.putString("question", questionId);
                        if(!bookmarked)
                            eventParam.putString("nestedanswer", answerId);
                        CAAnalyticsUtility.sendEvent("Forum", "ForumAnswerReported", params);
                        FirebaseAnalytics.getInstance(CAApplication.getApplication()).logEvent("ForumAnswerReported", eventParam);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            serverRequest.start();
        } else {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    if(!isAdded())
                        return;
                    String text = getString(com.helloenglish.ielts.R.string.network_error_1);
                    Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, activity);
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
                    if(typeface != null)
                        CAUtility.setFontToAllTextView(activity, toast.getView(), typeface);
                    toast.show();
                }
            });
        }
    }

    public LinearLayout answersLayout2;
    public RelativeLayout bottomLayout;
    public HashMap<String, HashMap<String, Integer>> filterCounts;
    public LinearLayout answersLayout3;

    /**
     * Sends reportQuestion for this question on a worker thread. A response with success logs
     * ForumQuestionReported. A response with a non-empty error shows that text on the UI thread.
     * Any other response is ignored.
     */
    public final void reportQuestion(final String reportType) {
        if (CAUtility.isConnectedToInternet(activity)) {
            new Thread(new Runnable() {
                public void run() {
                    ArrayList<CAServerParameter> arrayList = new ArrayList<CAServerParameter>();
                    arrayList.add(new CAServerParameter("questionId", questionId));
                    arrayList.add(new CAServerParameter("reportType", reportType));
                    arrayList.add(new CAServerParameter("helloCode", userHelloCode));
                    try {
                        String response = CAServerInterface.callHelloEnglishActionSync(activity, "reportQuestion", arrayList);
                        JSONObject json = new JSONObject(response);
                        if (json.has("success")) {
                            // The answer id is logged only when bookmarked is false. The Bundle
                            // below follows the same rule, so keep both in step.
                            String loggingParams = "question=" + questionId + (bookmarked ? "" : "&answer=" + answerId);
                            final Bundle param = new Bundle();
                            param.putString("question", questionId);
                            if (!bookmarked) {
                                param.putString("answer", answerId);
                            }

                            CAAnalyticsUtility.sendEvent("Forum", "ForumQuestionReported", loggingParams);
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CAApplication.getApplication());
                            mFirebaseAnalytics.logEvent("ForumQuestionReported", param);
                        } else if (CAUtility.isValidString(json.optString("error"))) {
                            if (!isAdded())
                                return;

                            // The toast is posted because this code runs on the worker thread.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    CAUtility.showToast(json.optString("error"));
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!isAdded())
                        return;

                    String message = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, activity);
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(activity, toast.getView(), typeface);
                    }
                    toast.show();
                }
            });
        }
    }

    /**
     * All view fields used below must be assigned before this runs. Each tap handler runs its own
     * action and then calls hideShareLayout.
     */
    public final void setClickListeners() {
        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareOnFacebook();
                hideShareLayout();
            }
        });
        // The shared touch listener dims each share row while it is pressed. It returns false, so
        // the click listener above still runs.
        facebookButton.setOnTouchListener(alphaTouchListener);

        emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareByEmail();
                hideShareLayout();
            }
        });
        emailButton.setOnTouchListener(alphaTouchListener);

        twitterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareViaTwitter();
                hideShareLayout();
            }
        });
        twitterButton.setOnTouchListener(alphaTouchListener);

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareViaWhatsApp();
                hideShareLayout();
            }
        });
        whatsappButton.setOnTouchListener(alphaTouchListener);

        messengerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareViaMessenger();
                hideShareLayout();
            }
        });
        messengerButton.setOnTouchListener(alphaTouchListener);

        smsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareViaSms();
                hideShareLayout();
            }
        });
        smsButton.setOnTouchListener(alphaTouchListener);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Retry from the network error layout reloads the question only. loadNetVotes does
                // not run again, so defaultJson keeps its current flags.
                loadQuestionDetails2(questionId);
            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // An answer flag of "false" shows the server's message instead of the
                    // add-answer screen. A missing key throws, is printed, and the screen opens
                    // anyway.
                    if (defaultJson.getString("answer").equalsIgnoreCase("false")) {
                        showToast(defaultJson.getString("answerMessage"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent i = new Intent(activity, ForumAddAnswer.class);
                i.putExtra("QuestionId", questionId);
                i.putExtra("QuestionText",questionText2.getText().toString());
                // Request code 10 is the one onActivityResult checks before inserting the new
                // answer.
                startActivityForResult(i, 10);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        headerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isLoading = true;
            }
        });
    }

    /**
     * Starts RelatedQuestionsTask on a new thread with this fragment. When offline it only shows
     * the network toast.
     */
    public void loadRelatedQuestions() {
        if (CAUtility.isConnectedToInternet(getActivity())) {
            new Thread(new RelatedQuestionsTask(this)
            ).start();
        } else {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    String message = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getActivity());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeface);
                    }
                    toast.show();
                }
            });
        }
    }

    /**
     * Short toast with the app's toast styling, plus the special-language font when one is set.
     */
    public final void showToast(String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        CAUtility.setToastStyling(toast, activity);
        Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
        if (typeface != null) {
            CAUtility.setFontToAllTextView(activity, toast.getView(), typeface);
        }
        toast.show();
    }

    /**
     * Shows the report reasons as a popup anchored on the given view. Each item runs the click
     * handler of the matching hidden TextView, so the report logic lives only in those handlers.
     */
    public final void showReportMenu(View v) {
        if(!isAdded())
            return;

        final PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.inflate(R.menu.report_option_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                popupMenu.dismiss();
                int itemId = item.getItemId();
                if (itemId == R.id.Abusive) {
                    // callOnClick runs the listener directly. Older API levels fall back to
                    // performClick.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        Abusive.callOnClick();
                    } else {
                        Abusive.performClick();
                    }
                } else if (itemId == R.id.Promotional) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        TextPromotional.callOnClick();
                    } else {
                        TextPromotional.performClick();
                    }
                } else if (itemId == R.id.Spamming) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        Spamming.callOnClick();
                    } else {
                        Spamming.performClick();
                    }
                }

                return false;
            }
        });
        if(isAdded())
            popupMenu.show();
    }

    // Puts a newly posted answer right after the question header and drops the "no answer" placeholder.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                JSONArray jsonArray;
                try {
                    ArrayList<HashMap<String, String>> temp = new ArrayList<HashMap<String,String>>();
                    // Rebuilds the list: the question row first, the new answer second, then the
                    // old rows from index 1 except the placeholder. A related row therefore stays
                    // last.
                    temp.add(answerList3.get(0));
                    JSONObject jsonObject = new JSONObject(data.getExtras().getString("result"));
                    jsonArray = jsonObject.getJSONArray("Answer");
                    // This local map has the same name as the reply ListView field and hides that
                    // field inside this block.
                    HashMap<String, String> answerList2 = new HashMap<String, String>();
                    answerList2.put("ansId", jsonArray.getJSONObject(0).getString("ansId"));
                    answerList2.put("ansDownVotesCount", jsonArray.getJSONObject(0).getString("ansDownVotesCount"));
                    answerList2.put("ansUpVotesCount", jsonArray.getJSONObject(0).getString("ansUpVotesCount"));
                    answerList2.put("answerCreationDate", jsonArray.getJSONObject(0).getString("answerCreationDate"));
                    answerList2.put("userName", jsonArray.getJSONObject(0).getString("userName"));
                    // A new answer starts with an empty occupation, no votes of the user's own,
                    // and the user's code as author.
                    answerList2.put("occupation", "{\"occupation\":{}}");
                    answerList2.put("isDownvote", "0");
                    answerList2.put("isUpvote", "0");
                    // netVotes comes from defaultJson. When that key is missing, getString throws
                    // and the answer is not inserted.
                    answerList2.put("netVotes", defaultJson.getString("netVotes"));
                    answerList2.put("helloCode", userHelloCode);
                    answerList2.put("image", jsonArray.getJSONObject(0).getString("image"));
                    answerList2.put("ansBody", jsonArray.getJSONObject(0).getString("ansBody"));
                    temp.add(answerList2);

                    for(int i=1; i<answerList3.size(); i++)
                        if(!answerList3.get(i).containsKey("noAnswer"))
                            temp.add(answerList3.get(i));

                    // Reassigning the field is enough because ArticleListAdapter reads answerList3
                    // on every call.
                    answerList3 = temp;

                    ((ArticleListAdapter)answersListView.getAdapter()).notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public RelativeLayout indicatorView;
    /**
     * Map the report handlers read for the question and its answers. loadQuestionDetails2 points
     * it at reportMap.
     */
    public HashMap<String, HashMap<String, Integer>> reportCounts;
    public LinearLayout headerGradient;
    public ImageView reportQuestion;
    public RelativeLayout questionReportLayout;
    public RelativeLayout questionReportInner;
    public RelativeLayout questionReportOptions;
    public LinearLayout settingOptions;
    public LinearLayout reportButton;
    public LinearLayout deleteButton;
    public LinearLayout copyLinkButton;
    public LinearLayout shareQuestionLinkButton;
    public LinearLayout shareButton;
    public TextView Spamming;
    public TextView Abusive;
    public TextView TextPromotional;
    /**
     * Header copy of the question text. The question row sets it, the bookmark and add-answer
     * actions read it, and the scroll listener hides it while the question row is near the top.
     */
    public TextView questionText2;
    public ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();

    /**
     * Inflates the page, finds the views, wires the menu, report and share handlers, and reads the
     * arguments into the question row and ids. It then sets the list adapter and starts loading,
     * either straight to loadQuestionDetails2 when the arguments carry permission flags or through
     * loadNetVotes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_forum_question_details, container, false);
        // Returns the bare layout when the fragment is not attached, and nothing below runs then.
        if (!isAdded()) {
            return rootView;
        }
        activity = getActivity();
        userHelloCode = Preferences.get(activity, "USER_HELLO_CODE", "");
        BASE_URL = Uri.parse("https://forum.example/questions/");
        typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // moveX is the screen height and currentX the width, both in dp. For example, 1600 px at
        // density 2 gives moveX 800.
        density = getResources().getDisplayMetrics().density;
        moveX = metrics.heightPixels / density;
        currentX = metrics.widthPixels / density;
        questionReportLayout = (RelativeLayout) rootView.findViewById(R.id.questionReportOuter);
        questionReportInner = (RelativeLayout) rootView.findViewById(R.id.questionReportInner);
        questionReportOptions = (RelativeLayout) rootView.findViewById(R.id.questionReportOptions);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.backIcon);
        // The back-icon header starts hidden.
        headerLayout.setVisibility(View.GONE);
        answerCountText = (TextView) rootView.findViewById(R.id.title);
        headerGradient = (LinearLayout) rootView.findViewById(R.id.headerGradient);
        reportQuestion = (ImageView) rootView.findViewById(R.id.reportQuestion);
        settingOptions = (LinearLayout) rootView.findViewById(R.id.settingOptions);
        reportButton = (LinearLayout) rootView.findViewById(R.id.reportQuestionButton);
        deleteButton = (LinearLayout) rootView.findViewById(R.id.deleteQuestionButton);
        copyLinkButton = (LinearLayout) rootView.findViewById(R.id.copyLinkButton);
        shareQuestionLinkButton = (LinearLayout) rootView.findViewById(R.id.shareQuestionLinkButton);
        shareButton = (LinearLayout) rootView.findViewById(R.id.shareWithFriendButton);
        bookmarkButton = (LinearLayout) rootView.findViewById(R.id.bookmarkButton);
        // The menu's rows in the order of its items (bookmark, share link, copy link, send to a
        // friend), the report reasons, and the question's option icon.
        bookmarkLayout = (LinearLayout) rootView.findViewById(R.id.bookmarkButton);
        actionBar = (LinearLayout) rootView.findViewById(R.id.shareQuestionLinkButton);
        tagsLayout = (LinearLayout) rootView.findViewById(R.id.copyLinkButton);
        answersLayout = (LinearLayout) rootView.findViewById(R.id.shareWithFriendButton);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.questionReportOptions);
        imageView = (ImageView) rootView.findViewById(R.id.reportQuestion);
        Spamming = (TextView) rootView.findViewById(R.id.Spamming);
        Abusive = (TextView) rootView.findViewById(R.id.Abusive);
        TextPromotional = (TextView) rootView.findViewById(R.id.Promotional);
        answersListView = (ListView) rootView.findViewById(R.id.choose_article_list);
        answersListView.setVisibility(View.VISIBLE);
        indicatorView = (RelativeLayout) rootView.findViewById(R.id.indicatorView);
        questionText2 = (TextView) rootView.findViewById(R.id.questionText);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.addAnswer);
        contentLayout2 = (RelativeLayout) rootView.findViewById(R.id.networkerror_layout);
        submitButton = (Button) rootView.findViewById(R.id.try_again);
        whatsappButton = (LinearLayout) rootView.findViewById(R.id.whatsapp);
        messengerButton = (LinearLayout) rootView.findViewById(R.id.messenger);
        smsButton = (LinearLayout) rootView.findViewById(R.id.sms);
        emailButton = (LinearLayout) rootView.findViewById(R.id.email);
        twitterButton = (LinearLayout) rootView.findViewById(R.id.twitter);
        facebookButton = (LinearLayout) rootView.findViewById(R.id.facebook);
        View pager = (rootView.findViewById(R.id.pager));
        // The pager stays hidden on this page.
        pager.setVisibility(View.GONE);

        shareLayout = (RelativeLayout) rootView.findViewById(R.id.shareLayout);
        scrollView = (ScrollView) rootView.findViewById(R.id.shareInnerLayout);
        commentLayout2 = (RelativeLayout) rootView.findViewById(R.id.commentsLayout);
        coverImage = (ImageView) rootView.findViewById(R.id.submitCommentIcon);
        replyEditText = (EditText) rootView.findViewById(R.id.commentBox);
        answerList2 = (ListView) rootView.findViewById(R.id.more_comment_list);
        commentLayoutTitle = (TextView) rootView.findViewById(R.id.commentLayoutTitle);
        // Send icon of the reply box. It posts the reply unless defaultJson bars answer comments,
        // and a missing flag lets the post go ahead.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (defaultJson.getString("answer_comment").equalsIgnoreCase("false")) {
                        showToast(defaultJson.getString("answerCommentMessage"));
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
                hideShareLayout();
            }
        });

        Spamming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A report flag of "false" shows the server's message and sends nothing. A
                    // missing key is only printed, and the report proceeds.
                    if (defaultJson.getString("report").equalsIgnoreCase("false")) {
                        showToast(defaultJson.getString("reportMessage"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The report target is picked in a fixed order. If bookmarked, the target is the
                // question, keyed "Q"+questionId in reportCounts. Else if liked, it is the
                // nested answer, keyed "A"+nestedAnswerId in reactionCounts. Otherwise it is
                // the answer, keyed "A"+answerId in reportCounts. Changing the order changes
                // which item gets reported.
                HashMap<String, Integer> temporary = null;
                if (bookmarked) {
                    if (reportCounts != null) {
                        temporary = (HashMap<String, Integer>) reportCounts.get("Q" + questionId);
                        if (temporary != null) {
                            // get returns an Integer that is compared by unboxing. Every flag map
                            // the loaders build holds all three keys.
                            if (temporary.get("spam") == 1) {
                                CAUtility.showToast("Already reported");
                                questionReportLayout.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    // The request runs in the background, and the local record below is updated at
                    // once, so the next tap on the same reason shows Already reported.
                    reportQuestion("reportSpam");
                    // With no entry for this target, nothing is recorded, so the check above
                    // cannot catch a repeat for it.
                    if (temporary != null) {
                        // Only the latest reason stays at 1. For example, spam then abusive leaves
                        // spam at 0, so a later spam tap is sent again.
                        temporary.put("spam", 1);
                        temporary.put("abusive", 0);
                        temporary.put("promotional", 0);
                        reportCounts.put("Q" + questionId, temporary);
                    }
                } else if (liked) {
                    if (reactionCounts != null) {
                        temporary = (HashMap<String, Integer>) reactionCounts.get("A" + nestedAnswerId);
                        if (temporary != null) {
                            if (temporary.get("spam") == 1) {
                                CAUtility.showToast("Already reported");
                                questionReportLayout.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    reportNestedAnswer("reportSpam");
                    if (temporary != null) {
                        temporary.put("spam", 1);
                        temporary.put("abusive", 0);
                        temporary.put("promotional", 0);
                        reactionCounts.put("A" + nestedAnswerId, temporary);
                    }
                } else {
                    if (reportCounts != null) {
                        temporary = (HashMap<String, Integer>) reportCounts.get("A" + answerId);
                        if (temporary != null) {
                            if (temporary.get("spam") == 1) {
                                CAUtility.showToast("Already reported");
                                questionReportLayout.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    reportAnswer("reportSpam");
                    if (temporary != null) {
                        temporary.put("spam", 1);
                        temporary.put("abusive", 0);
                        temporary.put("promotional", 0);
                        reportCounts.put("A" + answerId, temporary);
                    }
                }
                // Shown right away, before the server replies.
                CAUtility.showToast("Reported as spam");
                questionReportLayout.setVisibility(View.GONE);
            }
        });
        // Same flow as the spam handler, with the abusive flag and the reportAbuse type.
        Abusive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (defaultJson.getString("report").equalsIgnoreCase("false")) {
                        showToast(defaultJson.getString("reportMessage"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HashMap<String, Integer> temporary = null;
                if (bookmarked) {
                    if (reportCounts != null) {
                        temporary = (HashMap<String, Integer>) reportCounts.get("Q" + questionId);
                        if (temporary != null) {
                            if (temporary.get("abusive") == 1) {
                                CAUtility.showToast("Already reported");
                                questionReportLayout.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    reportQuestion("reportAbuse");
                    if (temporary != null) {
                        temporary.put("spam", 0);
                        temporary.put("abusive", 1);
                        temporary.put("promotional", 0);
                        reportCounts.put("Q" + questionId, temporary);
                    }
                } else if (liked) {
                    if (reactionCounts != null) {
                        temporary = (HashMap<String, Integer>) reactionCounts.get("A" + nestedAnswerId);
                        if (temporary != null) {
                            if (temporary.get("abusive") == 1) {
                                CAUtility.showToast("Already reported");
                                questionReportLayout.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    reportNestedAnswer("reportAbuse");
                    if (temporary != null) {
                        temporary.put("spam", 0);
                        temporary.put("abusive", 1);
                        temporary.put("promotional", 0);
                        reactionCounts.put("A" + nestedAnswerId, temporary);
                    }
                } else {
                    if (reportCounts != null) {
                        temporary = (HashMap<String, Integer>) reportCounts.get("A" + answerId);
                        if (temporary != null) {
                            if (temporary.get("abusive") == 1) {
                                CAUtility.showToast("Already reported");
                                questionReportLayout.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    reportAnswer("reportAbuse");
                    if (temporary != null) {
                        temporary.put("spam", 0);
                        temporary.put("abusive", 1);
                        temporary.put("promotional", 0);
                        reportCounts.put("A" + answerId, temporary);
                    }
                }
                CAUtility.showToast("Reported as abusive");
                questionReportLayout.setVisibility(View.GONE);
            }
        });
        // Same flow again, with the promotional flag and the reportPromotion type.
        TextPromotional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (defaultJson.getString("report").equalsIgnoreCase("false")) {
                        showToast(defaultJson.getString("reportMessage"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HashMap<String, Integer> temporary = null;
                if (bookmarked) {
                    if (reportCounts != null) {
                        temporary = (HashMap<String, Integer>) reportCounts.get("Q" + questionId);
                        if (temporary != null) {
                            if (temporary.get("promotional") == 1) {
                                CAUtility.showToast("Already reported");
                                questionReportLayout.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    reportQuestion("reportPromotion");
                    if (temporary != null) {
                        temporary.put("spam", 0);
                        temporary.put("abusive", 0);
                        temporary.put("promotional", 1);
                        reportCounts.put("Q" + questionId, temporary);
                    }
                } else  if (liked) {
                    if (reactionCounts != null) {
                        temporary = (HashMap<String, Integer>) reactionCounts.get("A" + nestedAnswerId);
                        if (temporary != null) {
                            if (temporary.get("promotional") == 1) {
                                CAUtility.showToast("Already reported");
                                questionReportLayout.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    reportNestedAnswer("reportPromotion");
                    if (temporary != null) {
                        temporary.put("spam", 0);
                        temporary.put("abusive", 0);
                        temporary.put("promotional", 1);
                        reactionCounts.put("A" + nestedAnswerId, temporary);
                    }
                } else {
                    if (reportCounts != null) {
                        temporary = (HashMap<String, Integer>) reportCounts.get("A" + answerId);
                        if (temporary != null) {
                            if (temporary.get("promotional") == 1) {
                                CAUtility.showToast("Already reported");
                                questionReportLayout.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    reportAnswer("reportPromotion");
                    if (temporary != null) {
                        temporary.put("spam", 0);
                        temporary.put("abusive", 0);
                        temporary.put("promotional", 1);
                        reportCounts.put("A" + answerId, temporary);
                    }
                }
                CAUtility.showToast("Reported as promotional");
                questionReportLayout.setVisibility(View.GONE);
            }
        });

        // Makes the question the target and pins the menu box 10 dp from the top at the right
        // edge. It shows the four question rows, hides the reason list, and opens the option menu
        // with entry 4 hidden.
        reportQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookmarked = true;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) questionReportInner.getLayoutParams();
                params.topMargin = (int) (CAUtility.getDensity(activity) * 10);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                questionReportInner.setLayoutParams(params);
                bookmarkLayout.setVisibility(View.VISIBLE);
                actionBar.setVisibility(View.VISIBLE);
                tagsLayout.setVisibility(View.VISIBLE);
                answersLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                // temporary is the same map as answerFlags, so both names write one map.
                HashMap<Integer, Boolean> temporary = answerFlags;
                temporary.put(0, true);
                answerFlags.put(1, true);
                answerFlags.put(2, true);
                answerFlags.put(3, true);
                answerFlags.put(4, false);
                answerFlags.put(5, true);
                showPopupMenu(reportQuestion);
            }
        });

        // Tapping the dim area around the menu box closes it.
        questionReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                questionReportLayout.setVisibility(View.GONE);
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping report swaps settingOptions for the progress layout. The report is sent
                // later by the reason handlers.
                settingOptions.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu closes first. The target then follows the same order as the report
                // handlers: question, then reply, then answer.
                questionReportLayout.setVisibility(View.GONE);
                if (CAUtility.isConnectedToInternet(activity)) {
                    CAUtility.showToast("Deleting...");
                    if (bookmarked) {
                        deleteQuestionOrAnswer("question", questionId);
                    } else if (liked) {
                        deleteQuestionOrAnswer("nestedanswer", nestedAnswerId);
                    } else {
                        deleteQuestionOrAnswer("answer", answerId);
                    }
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        });


        copyLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingOptions.setVisibility(View.GONE);
                // The copied text is APP_URI, the question link, even when an answer was chosen
                // last.
                if (!CAUtility.isValidString(APP_URI)) {
                    APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
                    APP_URI = APP_URI + "/" + TITLE;
                }
                // Below API 11 the older setText call is used. Later versions set a plain-text
                // ClipData labelled Copied Text.
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(APP_URI);
                } else {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", APP_URI);
                    clipboard.setPrimaryClip(clip);
                }
                String toastTitleText = getString(R.string.forum_question_link_copied);
                Toast toast = Toast.makeText(activity, toastTitleText, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, activity);
                Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
                if (typeface != null) {
                    View view1 = toast.getView();
                    CAUtility.setFontToAllTextView(activity, view1, typeface);
                }
                toast.show();
            }
        });

        shareQuestionLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingOptions.setVisibility(View.GONE);
                // Clearing APP_URI makes the share methods rebuild the question link from the
                // current id and slug.
                APP_URI = "";
                showShareLayout();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingOptions.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), SelectFriendActivity.class);
                String text = "[Sample App Question]: " + questionText;
                if (questionJson.has("activityType")) {
                    try {
                        // This local String named activity hides the activity field inside the
                        // try.
                        String activity = questionJson.getString("activityType");
                        text = "[Sample App Question " +
                                "On " +
                                toTitleCase(questionJson.getString("nativeLanguage")) +
                                " " +
                                toTitleCase(activity) + " " +
                                ("lesson".equalsIgnoreCase(activity) ?
                                        (questionJson.getString("activityId").split("-")[1])
                                        : questionJson.getString("activityId")) +
                                "]: " + questionText;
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
                // the text becomes the answer text cut to 30 characters, with "..." added when
                // longer. For example, a 35-character name keeps its first 30 characters.
                if (!bookmarked) {
                    String temporary = BASE_URL.buildUpon().appendPath(questionId).build().toString() + "/" + TITLE;
                    appDeepLinkUrl = temporary + "/" + answerId;
                    text = "[Sample App Answer]: " + answerText.substring(0, (answerText.length() > 30 ? 30 : answerText.length()));
                    text = answerText.length() > 30 ? text + "..." : text;
                }
                // The friend picker receives the text and the link together under url, separated
                // by a blank line.
                intent.putExtra("url", text + "\n\n" + appDeepLinkUrl);
                startActivity(intent);
                // Checked before getActivity, which returns null once the fragment is detached.
                if (!isAdded()) {
                    return;
                }
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // To prevent click on indicatorView
        indicatorView.setOnClickListener(new View.OnClickListener() {
            // A click listener makes the spinner overlay clickable, so taps stop on it instead of
            // reaching the views underneath while loading.
            @Override
            public void onClick(View view) {
                // Nothing to do here
            }
        });

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu box closes before the bookmark editor opens.
                questionReportLayout.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), BookmarkActivity.class);
                intent.putExtra("heading", "Forum question");
                // This local TITLE hides the field, so the slug used for links is not changed. The
                // bookmark takes questionText2's visible text instead.
                String TITLE = questionText2.getText().toString();
                intent.putExtra("title", TITLE);
                intent.putExtra("id", questionId);
                // The type value matches the one loadBookmark queries, and isLesson is sent as the
                // string "true".
                intent.putExtra("type", 29);
                intent.putExtra("isLesson", "true");
                if (CAUtility.isValidString(bookmarkFolderName)) {
                    intent.putExtra("folder", bookmarkFolderName);
                }
                if (CAUtility.isValidString(bookmarkNote)) {
                    intent.putExtra("notes", bookmarkNote);
                }
                startActivity(intent);
                activity.overridePendingTransition(R.anim.bottom_in_200ms, 0);
            }
        });

        // After recreation the saved array is restored, so loadQuestionDetails2 later builds the
        // page from it without a request, and the spinner is hidden now.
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
            // isExploreEnabled becomes commentsLoaded, which controls the explore footer and the
            // searchVisit flag.
            commentsLoaded = b.getBoolean("isExploreEnabled", false);
            String listJSONObject = b.getString("listJSONObject");
            try {
                JSONObject jsonObject = new JSONObject(listJSONObject);
                if(jsonObject.has("voteStatusObject")) {
                    try {
                        // voteStatusObject arrives as a JSON string and is parsed into
                        // defaultJson. When it is present and non-empty, the getNetVotes request
                        // below is skipped.
                        defaultJson = new JSONObject(jsonObject.getString("voteStatusObject"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                isOpenFromSearch = jsonObject.optBoolean("isOpenFromSearch", false);
                // A fresh list whose row 0 comes from the arguments, so the question shows before
                // the request returns.
                answerList3 = new ArrayList<>();
                try {
                    // questionText keeps the raw body, and TITLE gets the same value to be turned
                    // into a slug below. QuestionBody, QuestionId and creationDate are required,
                    // and a missing one throws and skips the rest of this block, including
                    // answerId and loadRelatedQuestions.
                    questionText = TITLE = jsonObject.getString("QuestionBody");
                    HashMap<String, String> temporary = new HashMap<>();
                    questionId = jsonObject.getString("QuestionId");
                    temporary.put("questionId", jsonObject.getString("QuestionId"));
                    temporary.put("quesBody", TITLE.trim());
                    temporary.put("questionCreationDate", jsonObject.getString("creationDate"));
                    if (jsonObject.has("userName")) {
                        temporary.put("userName", jsonObject.getString("userName"));
                    }
                    temporary.put("proUser", jsonObject.optBoolean("isPro") ? "true" : "false");
                    temporary.put("isGold", jsonObject.optBoolean("isGold") ? "true" : "false");
                    answerList3.add(temporary);
                    // Turn the title into a dash-separated slug for the link
                    if (CAUtility.isValidString(TITLE)) {
                        TITLE = TITLE.replaceAll("[\n\r\n\t<>]", " ");
                        TITLE = TITLE.replaceAll("'", "");
                        TITLE = TITLE.replaceAll("\\p{P}", " ").trim();
                        TITLE = TITLE.replaceAll("( )+", " ");
                        TITLE = TITLE.replaceAll(" ", "-");
                        TITLE = CAUtility.stripNonValidXMLCharacters(TITLE);
                    }
                    // answerId names the answer that populateAnswers scrolls to once the answers
                    // load.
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
        // The adapter is set before any load, so the notifyDataSetChanged calls from the loaders
        // have a target.
        ArticleListAdapter mAdapter = new ArticleListAdapter();
        answersListView.setAdapter(mAdapter);
        answersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The fade applies only while the first row is at the top. The offset is -top plus
                // firstVisiblePosition times the row height, measured on commentList's first
                // child.
                if (firstVisibleItem == 0) {
                    if (visibleItemCount > 0 && answersListView.getChildCount() > 0) {
                        View firstVisibleItemView = answersListView.getChildAt(0);
                        float firstVisibleItemY = -firstVisibleItemView.getTop() + answersListView.getFirstVisiblePosition() * firstVisibleItemView.getHeight();
                        if (firstVisibleItemY < CAUtility.getDensity(activity) * 170) {
                            // Opacity runs from 0.25 up to just under 0.75 across the first 170dp.
                            // For example, at density 2 the threshold is 340px, and an offset of
                            // 170px gives 0.25 + 170/680 = 0.5. Past the threshold the alpha is
                            // left as is and questionText2 reappears.
                            float opacity = 0.25f + firstVisibleItemY / (CAUtility.getDensity(activity) * 170 * 2);
                            headerLayout.setAlpha(opacity);
                            questionText2.setVisibility(View.GONE);
                        } else {
                            questionText2.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // The permission flags decide the first request. With flags from the arguments the
        // question loads at once; otherwise getNetVotes runs first and then starts the question
        // load itself.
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
        doNothing();
        // Must come after every view above is found, since it uses them.
        setClickListeners();
        // Fills every menu flag before any menu can open, and the option handlers later overwrite
        // them.
        answerFlags.put(0, true);
        answerFlags.put(1, true);
        answerFlags.put(2, true);
        answerFlags.put(3, true);
        answerFlags.put(4, true);
        answerFlags.put(5, true);
        return rootView;
    }

    public LinearLayout actionLayout, bookmarkLayout, tagsLayout;
    public TextView titleView;
    /**
     * Id of the answer whose replies are open. The answer row's comment icon sets it, reply posts
     * send it as answerId, and nested votes use it for the reply route.
     */
    public String parentAnswerId;
    public float scrollOffset = 0.0F;
    public HashMap<String, HashMap<String, Integer>> voteCountMap;

    // Visibility of each entry of the forum option menu, by menu position
    public HashMap<Integer, Boolean> menuItemVisibility = new HashMap<>();

    /**
     * Re-enables the six share buttons that a share disabled, refreshes the bookmark state, and
     * installs a back-key handler that closes the share sheet first.
     */
    @Override
    public void onResume() {
        super.onResume();

        whatsappButton.setEnabled(true);
        whatsappButton.setAlpha(1);
        messengerButton.setEnabled(true);
        messengerButton.setAlpha(1);
        emailButton.setEnabled(true);
        emailButton.setAlpha(1);
        smsButton.setEnabled(true);
        smsButton.setAlpha(1);
        twitterButton.setEnabled(true);
        twitterButton.setAlpha(1);
        facebookButton.setEnabled(true);
        facebookButton.setAlpha(1);
        loadBookmark();
        // The root view must be focusable and focused to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the key-up of back is handled, and only while the share sheet shows.
                // Returning false otherwise lets back reach the activity.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    if( shareLayout.getVisibility() == View.VISIBLE ) {
                        hideShareLayout();
                        return true;
                    }
                }
                return false;
            }
        } );

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the last loaded array as a string. onCreateView parses it back and skips the
        // request.
        if (mAnswerArray != null) {
            outState.putString("mAnswerArray", mAnswerArray.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts App Indexing. The hasAnswers guard inside keeps it from starting twice while the
        // page stays visible.
        startAppIndexing();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the view action that startAppIndexing began and clears hasAnswers, so the next
        // onStart begins a new one. Leaving and returning to the screen therefore gives one start
        // and one end per visit.
        if(questionId != null && CAUtility.isValidString(TITLE) && hasAnswers) {
            hasAnswers = false;
            if(!CAUtility.isValidString(APP_URI)) {
                APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
                APP_URI = APP_URI + "/" + TITLE;
            }
            // The end uses the same TITLE and APP_URI form as the start, so the two actions match.
            Task<Void> task = FirebaseUserActions.getInstance().end(Actions.newView(TITLE, APP_URI));
            task.addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("ForumQuestionDetails", "App Indexing API: Successfully ended view action on " + TITLE);
                }
            });
            task.addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("ForumQuestionDetails", "App Indexing API: Failed to end view action on " + TITLE
                            +". "+e.getMessage());
                }
            });
        }
    }

    /**
     * Adds the question page to the Firebase App Indexing index and starts a view action for it,
     * once per visible period. It needs questionId and a slug. The slug's dashes become spaces for
     * the indexed name, so Whats-the-past-tense is indexed as Whats the past tense.
     */
    public final void startAppIndexing(){

        if(questionId != null && CAUtility.isValidString(TITLE) && !hasAnswers) {

            try {
                if(!isAdded()){
                    return;
                }
                // initializeApp is called before the indexing calls. A failure is printed in debug
                // mode only, and indexing continues.
                FirebaseApp.initializeApp(getActivity());
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // Set before the asynchronous tasks, so a second call made while they run returns
            // early.
            hasAnswers = true;
            // APP_URI is rebuilt here every time, replacing any link that a share built earlier.
            APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
            APP_URI = APP_URI + "/" + TITLE;

            Log.d("ForumQuestionDetails", "App Indexing API: articleId " + questionId);
            Indexable articleToIndex = new Indexable.Builder().setName(TITLE.replaceAll("-", " ")).setUrl(APP_URI).build();
            Log.d("ForumQuestionDetails", "App Indexing API: articleToIndex " + articleToIndex);
            Task<Void> task = FirebaseAppIndex.getInstance().update(articleToIndex);
            // Listeners registered with the activity are removed when that activity stops.
            task.addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("ForumQuestionDetails", "App Indexing API: Successfully added " + TITLE + " to index");
                }
            });

            task.addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("ForumQuestionDetails", "App Indexing API: Failed to add " + TITLE + " to index. "
                            + e.getMessage());
                }
            });

            Task<Void> mTask = FirebaseUserActions.getInstance().start(Actions.newView(TITLE, APP_URI));
            mTask.addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("ForumQuestionDetails", "App Indexing API: Successfully started view action on " + TITLE);
                }
            });

            mTask.addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("ForumQuestionDetails", "App Indexing API: Failed to start view action on " + TITLE
                            + ". " + e.getMessage());
                }
            });
        }
    }

    /**
     * Sets a list's height to the sum of its rows, each measured without constraints, plus the
     * dividers between them. For example, three rows of 100 px with 2 px dividers give 304 px.
     * Every row view is created once for this measuring.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Shows the spinner overlay and turns on the refresh circle. setRefreshing is posted so it
     * runs after the layout is attached.
     */
    public void showLoadingDiv() {
        rootView.findViewById(com.helloenglish.ielts.R.id.indicatorView).setVisibility(View.VISIBLE);
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.helloenglish.ielts.R.id.pullToRefreshInLoading);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Builds the six-entry option menu on the anchor, hides the entries whose answerFlags value is
     * false, and colours the titles. Picking an entry runs the matching hidden button's click
     * handler. MenuPopupHelper shows the menu with its icons.
     */
    public final void showPopupMenu(final View anchor) {
        if (!isAdded()) {
            return;
        }
        final PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        popupMenu.inflate(com.helloenglish.ielts.R.menu.forum_option_menu);
        for (int i = 0; i < 6; i++) {
            MenuItem item = popupMenu.getMenu().getItem(i);
            // answerFlags must hold an entry for every key from 0 to 5, or unboxing the
            // missing value throws a NullPointerException. The inflated menu must also have at
            // least six items.
            item.setVisible(answerFlags.get(i).booleanValue());
            Drawable icon = item.getIcon();
            // mutate gives this item its own drawable state, so the colour filter and alpha do not
            // change the same icon elsewhere.
            icon.mutate();
            if (i == 5) {
                // Last entry is shown in red
                icon.setColorFilter(ContextCompat.getColor(getActivity(), com.helloenglish.ielts.R.color.ca_red),
                        PorterDuff.Mode.SRC_IN);
                SpannableString title = new SpannableString(item.getTitle().toString());
                title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                        com.helloenglish.ielts.R.color.ca_red)), 0, title.length(), 0);
                item.setTitle(title);
            } else {
                // Icons other than entry 3 and the red entry 5 are drawn at alpha 100 of 255.
                if (i != 3) {
                    icon.setAlpha(100);
                }
                SpannableString title = new SpannableString(item.getTitle().toString());
                title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                        com.helloenglish.ielts.R.color.ca_blue)), 0, title.length(), 0);
                item.setTitle(title);
            }
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                popupMenu.dismiss();
                switch (menuItem.getItemId()) {
                    case com.helloenglish.ielts.R.id.bookmarkButton:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            bookmarkButton.callOnClick();
                            break;
                        }
                        bookmarkButton.performClick();
                        break;
                    case com.helloenglish.ielts.R.id.copyLinkButton:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            copyLinkButton.callOnClick();
                            break;
                        }
                        copyLinkButton.performClick();
                        break;
                    case com.helloenglish.ielts.R.id.deleteQuestionButton:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            deleteButton.callOnClick();
                            break;
                        }
                        deleteButton.performClick();
                        break;
                    case com.helloenglish.ielts.R.id.reportQuestionButton:
                        // Report opens the second menu with the reasons, anchored on the same
                        // view.
                        showReportMenu(anchor);
                        break;
                    case com.helloenglish.ielts.R.id.shareQuestionLinkButton:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            shareQuestionLinkButton.callOnClick();
                            break;
                        }
                        shareQuestionLinkButton.performClick();
                        break;
                    case com.helloenglish.ielts.R.id.shareWithFriendButton:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            shareButton.callOnClick();
                            break;
                        }
                        shareButton.performClick();
                        break;
                    default:
                        break;
                }
                // Returns false; the dismiss above has already closed the menu.
                return false;
            }
        });
        if (!isAdded()) {
            return;
        }
        // Use MenuPopupHelper so that the menu icons are shown
        MenuPopupHelper helper = new MenuPopupHelper(getActivity(), (MenuBuilder) popupMenu.getMenu(), anchor);
        helper.setForceShowIcon(true);
        if (isAdded()) {
            helper.show();
        }
    }

    /**
     * Shows the share overlay and slides the panel up from its own height into place over 200 ms,
     * the reverse of hideShareLayout.
     */
    public final void showShareLayout() {
        scrollView.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnim(0.0F, 0.0F, scrollView.getHeight(), 0.0F);
        animation.setFillAfter(true);
        animation.setDuration(200L);
        scrollView.startAnimation(animation);
        shareLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the reply typed in the popup. It refuses a bare outside link, shows the spinner, hides
     * the keyboard on the UI thread, and sends the reply through submitNestedAnswerToCA on a
     * worker thread. When offline it shows a long toast and keeps the text.
     */
    public void submitNestedAnswer() {
        final String replyText = replyEditText.getText().toString().trim();
        if (!isLinkAllowed(replyText)) {
            return;
        }
        Log.d("AddQuestion", "The question is " + replyText);
        if (CAUtility.isConnectedToInternet(activity)) {
            showLoadingDiv();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                replyEditText.clearFocus();
                                InputMethodManager imm = (InputMethodManager) activity
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(replyEditText
                                        .getWindowToken(), 0);
                            } catch (Throwable e) {
                            }
                        }
                    });
                    // Any exception from the submission is printed, and the loading indicator is
                    // hidden with an error toast. Otherwise success and error feedback come from
                    // submitNestedAnswerToCA itself.
                    try {
                        ForumQuestionDetailsFragment.this.submitNestedAnswerToCA(replyText);
                    } catch (Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ForumQuestionDetailsFragment.this.hideLoadingDiv();
                                CAUtility.showToast("Unable to connect to Example-Tutor server.");
                            }
                        });
                    }
                }
            }).start();
        } else {
            Toast mytoast = Toast.makeText(activity, com.helloenglish.ielts.R.string.network_error_1, Toast.LENGTH_LONG);
            Typeface faceLight = Defaults.getSpecialLanguageTypeface(activity);
            if (faceLight != null) {
                CAUtility.setFontToAllTextView(activity, mytoast.getView(), faceLight);
            }
            mytoast.show();
        }
    }

    /**
     * Sends submitAnswerReply for parentAnswerId. On status true it clears the box, appends the
     * new reply to the popup list, raises the parent answer's reply count in the main list, and
     * logs the event. On an error string it shows that text. It calls the server directly, so it
     * runs on the worker thread.
     */
    public void submitNestedAnswerToCA(String replyText) throws Exception {
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("replyText", replyText));
        params.add(new CAServerParameter("questionId", questionId));
        // parentAnswerId is the answer whose comment icon opened the popup.
        params.add(new CAServerParameter("answerId", parentAnswerId));
        params.add(new CAServerParameter("language", Defaults.getInstance(activity.getBaseContext()).fromLanguage));
        params.add(new CAServerParameter("helloCode", Preferences.get(activity, "USER_HELLO_CODE", "")));
        String response = CAServerInterface.callHelloEnglishActionSync(activity, "submitAnswerReply", params);
        if (!CAUtility.isValidString(response)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CAUtility.showToast("Unable to connect to Example-Tutor server.");
                    ForumQuestionDetailsFragment.this.hideLoadingDiv();
                }
            });
            return;
        }
        final JSONObject responseObject = new JSONObject(response);
        // optBoolean gives false when status is missing, so such a response follows the error
        // branch.
        if (responseObject.optBoolean("status")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        replyEditText.setText("");
                        ForumQuestionDetailsFragment.this.hideLoadingDiv();
                        try {
                            // Rebuild the nested list: header, existing replies, then the new reply
                            ArrayList updatedList = new ArrayList<>();
                            // Row 0, the parent answer, stays first. The old replies follow
                            // without the placeholder, and the new reply goes last, where the list
                            // then scrolls.
                            updatedList.add(answerList.get(0));
                            HashMap<String, String> reply = new HashMap<>();
                            String firstName = Preferences.get(activity,
                                    "USER_FIRSTNAME", "");
                            Preferences.get(activity,
                                    "USER_LASTNAME", "");
                            reply.put("ansId", responseObject.getJSONObject("lastReply").getString("replyId"));
                            // The new reply's time shows as "0 min ago" until the thread is loaded
                            // again.
                            reply.put("answerCreationDate", "0 min ago");
                            reply.put("userName",
                                    responseObject.getJSONObject("lastReply").has("name")
                                    ? responseObject.getJSONObject("lastReply").getString("name") : firstName);
                            reply.put("occupation", "{\"occupation\":{}}");
                            reply.put("isDownvote", "0");
                            reply.put("isUpvote", "0");
                            reply.put("ansUpVotesCount", "0");
                            reply.put("ansDownVotesCount", "0");
                            reply.put("netVotes", "0");
                            reply.put("helloCode", userHelloCode);
                            if (responseObject.getJSONObject("lastReply").has("image")) {
                                reply.put("image", responseObject.getJSONObject("lastReply").getString("image"));
                            } else {
                                reply.put("image", "");
                            }
                            reply.put("ansBody", responseObject.getJSONObject("lastReply").getString("body"));
                            for (int i = 1; i
                                    < answerList.size(); i++) {
                                if (!((HashMap) answerList
                                        .get(i)).containsKey("noAnswer")) {
                                    updatedList.add(answerList.get(i));
                                }
                            }
                            updatedList.add(reply);
                            answerList = updatedList;
                            ((NestedCommentsListAdapter) answerList2
                                    .getAdapter()).notifyDataSetChanged();
                            answerList2
                                    .smoothScrollToPosition(answerList2
                                    .getAdapter().getCount() - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Increase the reply count of the parent answer
                            for (int i = 0; i < answerList3.size(); i++) {
                                HashMap answer = (HashMap) answerList3.get(i);
                                if (answer.get("ansId") != null
                                        && ((String) answer.get("ansId")).equalsIgnoreCase(ForumQuestionDetailsFragment.this.parentAnswerId)) {
                                    answer.put("replyCount",
                                            String.valueOf(Integer.parseInt((String) answer.get("replyCount")) + 1));
                                    break;
                                }
                            }
                            ((ArticleListAdapter) answersListView
                                    .getAdapter()).notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAAnalyticsUtility.sendEvent("Forum", "ForumPostedNestedAnswer", "");
                        FirebaseAnalytics.getInstance(activity)
                                .logEvent("ForumNestedPostedAnswer", null);
                        Toast mytoast = Toast.makeText(activity,
                                "Reply posted", Toast.LENGTH_LONG);
                        Typeface faceLight = Defaults.getSpecialLanguageTypeface(activity);
                        if (faceLight != null) {
                            CAUtility.setFontToAllTextView(activity,
                                    mytoast.getView(), faceLight);
                        }
                        mytoast.show();
                    } catch (Exception e) {
                    }
                }
            });
        } else if (CAUtility.isValidString(responseObject.optString("error"))) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ForumQuestionDetailsFragment.this.hideLoadingDiv();
                    CAUtility.showToast(responseObject.optString("error"));
                }
            });
        }
    }

    public final void doNothing() {}

    /**
     * Sends a vote from the reply popup on a worker thread. Row 0 is the parent answer and goes
     * through voteAnswer; later rows are replies and go through voteAnswerReply. When offline it
     * returns without sending, after the screen has already changed.
     */
    private void sendNestedVote(final int position, final String id, final String voteType) {
        if (!CAUtility.isConnectedToInternet(activity)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (position == 0) {
                        voteAnswer(questionId, id, voteType);
                    } else {
                        voteAnswerReply(parentAnswerId, id, voteType);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Keeps the related questions RelatedQuestionsTask fetched. Once the answers are listed they
     * go in as the last row, as populateAnswers adds them; before that (only the question's own
     * row is listed), populateAnswers adds them.
     */
    public final void displayRelatedQuestions(JSONArray array) {
        // Kept so that populateAnswers can add the row if the answers have not been listed yet.
        relatedQuestions = array;
        // More than one row means populateAnswers already ran, since it always adds an answer or
        // the placeholder after the question.
        if (answerList3.size() > 1) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("relatedQuestion", array.toString());
            answerList3.add(map);
            ((ArticleListAdapter) answersListView.getAdapter()).notifyDataSetChanged();
        }
    }

    public TextView headerText2;
    public LinearLayout actionBar;
    public LinearLayout answerLayout;
    public HashMap<String, HashMap<String, Integer>> countMaps;

    /**
     * Adapter of the reply popup over answerList. Row 0 shows the parent answer in the answer
     * layout, and later rows show replies or the placeholder. Each row gets a new view, and its
     * share, options, comment and vote clicks write back into the row map.
     */
    public class NestedCommentsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return answerList.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the map's hashCode, which changes when votes edit the map.
            return answerList.get(position).hashCode();
        }

        @Override
        public HashMap<String, String> getItem(int i) {
            return (HashMap<String, String>) answerList.get(i);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }

        @Override
        public View getView(final int position, View vi, ViewGroup parent) {


            View v = vi;
            // Row 0 reuses the answer layout with the question parts, shadow and divider hidden
            // and a light grey background.
            if (position == 0) {
                v = activity.getLayoutInflater().inflate(R.layout.listitem_forum_answers, parent, false);
                final View actionLayout1 = v.findViewById(R.id.addCommentLayout);
                View questionLayout = v.findViewById(R.id.td1);
                questionLayout.setVisibility(View.GONE);
                View questionLayout1 = v.findViewById(R.id.question1);
                questionLayout1.setBackgroundColor(Color.parseColor("#eeeeee"));
                View shadowLayout = v.findViewById(R.id.shadow_layout);
                shadowLayout.setVisibility(View.GONE);

                View divider = v.findViewById(R.id.divider);
                divider.setVisibility(View.GONE);
                // Add-comment on the parent row focuses the reply box and opens the keyboard,
                // unless answer comments are barred.
                actionLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (defaultJson.getString("answer_comment").equalsIgnoreCase("false")) {
                                showToast(
                                        defaultJson.getString("answerCommentMessage"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        replyEditText.requestFocus();
                        ForumQuestionDetailsFragment.this.showKeyboard();
                    }
                });
            } else {
                // Placeholder rows return right after their message is set, since nothing else
                // applies to them.
                if (getItem(position).get("noAnswer") != null) {
                    v = activity.getLayoutInflater().inflate(R.layout.listitem_forum_no_answers, parent, false);
                    TextView textView = v.findViewById(R.id.noAnswerText);
                    textView.setText(activity.getString(R.string.no_answer_reply_message));
                    return v;
                }
                v = activity.getLayoutInflater().inflate(R.layout.listitem_forum_nested_answers, parent, false);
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

            // Tapping the author area opens that user's public profile with their code and name.
            userDetailsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString("helloCode", getItem(position).get("helloCode"));
                    extras.putString("friendName", getItem(position).get("userName"));
                    extras.putBoolean("isCalledFromSearch", true);
                    Intent userProfile = new Intent(activity, UserPublicProfile.class);
                    userProfile.putExtras(extras);
                    ForumQuestionDetailsFragment.this.startActivity(userProfile);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                }
            });

            final ImageView answeroption = (ImageView) v.findViewById(R.id.answerOption);

            // The author image loads through Glide with a circle crop, only while the fragment is
            // attached.
            if (isAdded())
                Glide.with(ForumQuestionDetailsFragment.this)
                        .load(getItem(position).get("image"))
                        .apply(RequestOptions.circleCropTransform())
                        .into(userImage);
            v.findViewById(R.id.shareAnswerIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing a reply makes it the answer target: answerId, answerText and
                    // bookmarked false lead the share paths to build an answer link with this id.
                    ForumQuestionDetailsFragment.this.answerId = getItem(position).get("ansId");
                    answerText = getItem(position).get("ansBody");
                    bookmarked = false;
                    showShareLayout();
                    settingOptions.setVisibility(View.GONE);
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
                    // The comment icon on a popup row reopens the popup for that row, resetting
                    // the list to it.
                    if (!CAUtility.isConnectedToInternet(activity)) {
                        if (!isAdded())
                            return;
                        CAUtility.showToast(getString(R.string.network_error_1));
                    } else {
                        showReplyPopup(getItem(position), position);
                    }
                }
            });

            final TextView userNetVote = (TextView) v.findViewById(R.id.userNetVote);
            // userNetVote shows the server's netVotes text, while netVote shows the count computed
            // from the up and down votes.
            String voteCount = getItem(position).get("netVotes");

            if (!CAUtility.isValidString(voteCount)) {
                voteCount = "0";
            }
            userNetVote.setText(voteCount);

            final String helloCode = getItem(position).get("helloCode");
            final String answerId = getItem(position).get("ansId");
            final String nestedNetVote = getItem(position).get("netVotes");
            final String isUpVote = getItem(position).get("isUpvote");
            final String isDownVote = getItem(position).get("isDownvote");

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
            // For example, 5 up and 2 down show 3. A missing or non-numeric count is read as 0.
            int netvoteInt = noOfUpvotesInt - noOfDownvotesInt;

            netVote.setText(formatCount(netvoteInt));

            // Only row 0 labels its counts. The vote handlers split on the space to read the
            // number back.
            if (position == 0) {

                noOfUpvotes.setText(noOfUpvotesInt + " Upvotes");
                noOfDownvotes.setText(noOfDownvotesInt + " Downvotes");

            } else {


                noOfUpvotes.setText(noOfUpvotesInt + "");

                noOfDownvotes.setText(noOfDownvotesInt + "");
            }


            try {

                String occupation = getItem(position).get("occupation");

                // Joins designation and company with a comma, so Teacher and City School give
                // "Teacher, City School". With neither, the description keeps its inflated state.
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


            // The icon tags record the vote state that the click handlers read: green for up, red
            // for down, grey for none.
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
                    // Sets the targets for the menu actions. answerId, answerText and
                    // nestedAnswerId take this row's id and body, and bookmarked false keeps the
                    // actions off the question.
                    ForumQuestionDetailsFragment.this.answerId = getItem(position).get("ansId");
                    answerText = getItem(position).get("ansBody");
                    bookmarked = false;
                    ForumQuestionDetailsFragment.this.nestedAnswerId = getItem(position).get("ansId");
                    bookmarked = false;

                    // When helloCode matches userHelloCode, the delete button is shown and
                    // answerFlags entry 4 is set. This is also the case that raises the menu further
                    // when space runs short.
                    if (helloCode.equalsIgnoreCase(userHelloCode)) {
                        deleteButton.setVisibility(View.VISIBLE);
                        answerFlags.put(4, true);
                    } else {
                        deleteButton.setVisibility(View.GONE);
                        answerFlags.put(4, false);
                    }

                    // set the location of drop down menu here....
                    int[] location = new int[2];
                    // Screen coordinates of the icon, where the menu box is placed.
                    answeroption.getLocationOnScreen(location);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            questionReportInner.getLayoutParams();
                    // Removing the right-edge rule set by the question menu lets leftMargin take
                    // effect.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    // The menu is placed 150 units left of and 10 units above the option icon,
                    // with units scaled by density. For example, with density 2 and the icon at
                    // x 900, leftMargin is 600.
                    params.leftMargin = location[0] - (int) (density * 150);
                    params.topMargin = location[1] - (int)(density * 10);
                    // if the drop down menu goes out of screen then lets reset its top value
                    if (moveX * density - params.topMargin
                            < density * 200) {
                        // moveX * density is the screen height in pixels, so the test asks whether
                        // fewer than 200 dp remain below the box. At density 2 on a 1600 px
                        // screen, an icon at y 1300 gives a top of 1280 and 320 px left, which is
                        // under 400, so the box moves up to 1000 for the author or 1100 for anyone
                        // else.
                        if (helloCode.equalsIgnoreCase(userHelloCode)) {
                            params.topMargin = location[1] - (int) (density * 150);
                        } else {
                            params.topMargin = location[1] - (int) (density * 100);
                        }
                    }
                    questionReportInner.setLayoutParams(params);
                    // Answer menus hide the bookmark and share-link rows and show copy link and
                    // send to a friend.
                    bookmarkLayout.setVisibility(View.GONE);
                    actionBar.setVisibility(View.GONE);
                    tagsLayout.setVisibility(View.VISIBLE);
                    answersLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    // The expanded flags are set before showPopupMenu, which receives the icon the
                    // menu was placed against.
                    answerFlags.put(0, false);
                    answerFlags.put(1, false);
                    answerFlags.put(2, true);
                    answerFlags.put(3, true);
                    answerFlags.put(5, true);


                    showPopupMenu(answeroption);
                }
            });

            // Rows with avatar_name show the image instead of the letter circle. Other rows put
            // the first letter of the name, upper-cased, in the circle.
            if (getItem(position).containsKey("avatar_name")) {
                userImageContainer.setVisibility(View.GONE);
                userImage.setVisibility(View.VISIBLE);


            } else if (getItem(position).containsKey("userName")) {
                String nameString = getItem(position).get("userName").charAt(0) + "";
                userImageName.setText(nameString.toUpperCase());
            }


            // The circle colour cycles through five by position; row 7 gives 2, which is red.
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


            // The body goes through linkifyCustomUrls, and the movement method below opens plain
            // web links found in the text.
            text.setText(linkifyCustomUrls(getItem(position).get("ansBody")), TextView.BufferType.SPANNABLE);
            text.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                @Override
                public void onLinkClicked(String linkedText, final TextViewClickMovement.LinkType type) {

                    if (TextViewClickMovement.LinkType.WEB_URL == type) {
                        if (CAUtility.isValidString(linkedText)) {
                            try {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedText));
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


            final Typeface fontToSet = Defaults.getSpecialLanguageTypeface(activity);
            if (fontToSet != null) {
                CAUtility.setFontToAllTextView(activity, v, fontToSet);
            }

            upVoteImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        // the first row shows "<count> Upvotes", so only the leading number is read
                        int voteCount = Integer.parseInt(noOfUpvotes.getText().toString().split(" ")[0]);

                        int downVoteCount = Integer.parseInt(noOfDownvotes.getText().toString().split(" ")[0]);


                        // Example: 5 Upvotes and 2 Downvotes with the down icon red give 6 and 1,
                        // moving the vote from down to up.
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
                        netVote.setText(formatCount(voteCount - downVoteCount));
                        // The row map is updated so that a redraw shows the same counts and
                        // colours.
                        getItem(position).put("ansUpVotesCount", String.valueOf(voteCount));
                        getItem(position).put("ansDownVotesCount", String.valueOf(downVoteCount));
                        getItem(position).put("isUpvote", "green".equals(upVoteImg.getTag()) ? "1" : "0");
                        getItem(position).put("isDownvote", "red".equals(downVoteImg.getTag()) ? "1" : "0");
                        // Only a click that leaves the up icon green sends a request. Removing a
                        // vote changes just the screen and the map.
                        if ("green".equals(upVoteImg.getTag())) {
                            ForumQuestionDetailsFragment.this.sendNestedVote(position, answerId, "1");
                        }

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
                        netVote.setText(formatCount(voteCount - downVoteCount));
                        getItem(position).put("ansUpVotesCount", String.valueOf(voteCount));
                        getItem(position).put("ansDownVotesCount", String.valueOf(downVoteCount));
                        getItem(position).put("isUpvote", "green".equals(upVoteImg.getTag()) ? "1" : "0");
                        getItem(position).put("isDownvote", "red".equals(downVoteImg.getTag()) ? "1" : "0");
                        // As with up votes, only a click that leaves the icon red is sent, with
                        // vote type "0".
                        if ("red".equals(downVoteImg.getTag())) {
                            ForumQuestionDetailsFragment.this.sendNestedVote(position, answerId, "0");
                        }

                    }
                }
            });


            return v;
        }


    }

    public HashMap<String, HashMap<String, Integer>> countsByKey;
    public LinearLayout questionLayout;
    public RelativeLayout optionsLayout;
    public RelativeLayout progressLayout;
    public RelativeLayout footer;
    public LinearLayout messageLayout;
    public String noResultMessage;
    public LinearLayout questionsList;
    public TextView categoryNameLabel;
    public TextView subtitle;
    public String replyText;
    public boolean isOpenFromUrl = false;

    // Builds the rows of a question page: the question, its answers, related questions and the explore footer.
    public class ArticleListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        @Override
        public HashMap<String, String> getItem(int position) {
            // The footer exists only when commentsLoaded is set and there is more than the
            // question row. Its position is one past the last map, so it has no map to return.
            if(commentsLoaded && getCount() > 1 && position == getCount() -1){
                // The footer row has no data.
                return null;
            }

            return (HashMap<String, String>) answerList3.get(position);
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            Log.d("GetView", "Inside getView");
            View answerView;
            // The layout is picked from the row map's keys in order: footer, quesBody, noAnswer,
            // relatedQuestion, and otherwise an answer.
            if(commentsLoaded && getCount() > 1 && position == getCount() - 1){
                answerView = activity.getLayoutInflater().inflate(R.layout.forum_explore_item, viewGroup, false);
            } else if(getItem(position).get("quesBody")!=null){
                Log.d("GetView", "Inside getView-- pos 0");
                answerView = activity.getLayoutInflater().inflate(R.layout.listitem_forum_question_details, viewGroup, false);
                questionLayout = (LinearLayout) answerView;
            } else if(getItem(position).get("noAnswer")!=null){
                answerView = activity.getLayoutInflater().inflate(R.layout.listitem_forum_no_answers, viewGroup, false);
            } else if(getItem(position).get("relatedQuestion")!=null){
                answerView = activity.getLayoutInflater().inflate(R.layout.listitem_forum_related_question, viewGroup, false);

            } else{
                Log.d("GetView", "Inside getView-- pos!=0");
                answerView = activity.getLayoutInflater().inflate(R.layout.listitem_forum_answers, viewGroup, false);
            }


            if(commentsLoaded && getCount() > 1 && position == getCount() - 1){
                // Footer row.


                answerView.findViewById(R.id.settingButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The explore footer opens the question list and closes this screen.
                        startActivity(new Intent(activity, ForumQuestionList.class));
                        activity.finish();
                        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    }
                });
            } else if(getItem(position).get("quesBody") != null){
                LinearLayout questionLayout = (LinearLayout) answerView.findViewById(R.id.question);
                final TextView tv=(TextView)answerView.findViewById(R.id.questionText);
                TextView tv2=(TextView) answerView.findViewById(R.id.activityType);
                // headerText and questionText2 both receive the question body.
                headerText = tv;
                TextView questionTimeText = (TextView) answerView.findViewById(R.id.questionTime);
                TextView userName = (TextView) answerView.findViewById(R.id.userName);
                TextView upVoteCount = (TextView) answerView.findViewById(R.id.questionUpVoteCount);
                TextView downVoteCount = (TextView) answerView.findViewById(R.id.questionDownVoteCount);
                ImageView downVoteButton = (ImageView) answerView.findViewById(R.id.questionDownvoteButton);
                ImageView upVoteButton = (ImageView) answerView.findViewById(R.id.questionUpvoteButton);



                tv.setText(getItem(position).get("quesBody").trim());
                questionText2.setText(getItem(position).get("quesBody").trim());
                View questionText = answerView.findViewById(R.id.question);
                questionTimeText.setText(getItem(position).get("questionCreationDate"));
                tv.setText(getItem(position).get("quesBody").trim());
                userName.setText(toTitleCase(getItem(position).get("userName")));

                // Lesson-linked questions show "Posted On" with the language, type and id. For
                // example, hindi, lesson and x-7 give "Posted On : Hindi Lesson 7".
                if(getItem(position).containsKey("activityType")) {
                    String q = getItem(position).get("activityType");

                    try {

                        tv2.setText("Posted On : " + toTitleCase(getItem(position).get("nativeLanguage")) + " " + toTitleCase(q) + " " + ("lesson".equalsIgnoreCase(q) ? getItem(position).get("activityId").split("-")[1] : getItem(position).get("activityId")));
                        tv2.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else tv2.setVisibility(View.GONE);

                // Shorter questions get larger type: up to 20 characters 45 dp, 21 to 30 35 dp, 31
                // to 49 25 dp, and 50 or more 17 dp. A 25-character question shows at 35 dp.
                int textLength=tv.getText().length();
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
                if ("1".equalsIgnoreCase(getItem(position).get("isClosed"))) {
                    // Hide the Add Answer layout as this question is already closed.
                    moremats_resources.setVisibility(View.VISIBLE);
                    answerView.findViewById(R.id.addAnswerLayout).setVisibility(View.GONE);
                }

                answerView.findViewById(R.id.addAnswerLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Same permission check as the contentLayout tap, followed by the
                            // add-answer screen with request code 10.
                            if (defaultJson.getString("answer").equalsIgnoreCase("false")) {
                                showToast(defaultJson.getString("answerMessage"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(activity, ForumAddAnswer.class);
                        intent.putExtra("QuestionId", questionId);
                        intent.putExtra("QuestionText", questionText2.getText().toString());
                        startActivityForResult(intent, 10);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
            } else if(getItem(position).get("noAnswer")!=null){
                // The no-answer row needs no binding.
            } else if(getItem(position).get("relatedQuestion")!=null){
                LinearLayout relatedQuestionLayout = (LinearLayout) answerView.findViewById(R.id.relatedQuestionsContainer);

                // Related Questions
                try {
                    // Each related question gets its own text row, tagged with its link, which
                    // opens through ACTION_VIEW with isAppCalled set.
                    JSONArray relatedQuestionList = new JSONArray(getItem(position).get("relatedQuestion").toString());
                    for (int j = 0; j < relatedQuestionList.length(); j++) {
                        View view1 = LayoutInflater.from(activity).inflate(R.layout.listitem_forum_related_question_text, relatedQuestionLayout, false);
                        TextView tv = (TextView) view1.findViewById(R.id.tv);
                        // Runs of blank lines collapse to single line breaks; for example, five
                        // newlines in a row become one.
                        tv.setText(relatedQuestionList.getJSONObject(j).getString("QuestionBody").replaceAll("\n\n\n\n","\n").replaceAll("\n\n\n","\n").replaceAll("\n\n","\n"));
                        tv.setTag(relatedQuestionList.getJSONObject(j).getString("link"));

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
                        Intent intent = new Intent(activity, UserPublicProfile.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });

                // The last row gets the darker grey strip, and the other rows get the lighter one.
                if(position == getCount() - 1){
                    shadowLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_d));
                } else{
                    shadowLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_e));
                }

                // getItem returns null for the footer, hence the null check. When the last row
                // holds the related questions, the answer just above it loses its shadow.
                if(position == getCount() - 2 && getItem(getCount() - 1) != null && getItem(getCount() - 1).containsKey("relatedQuestion")){
                    shadowLayout.setVisibility(View.GONE);
                }

                final ImageView answerOption = (ImageView) answerView.findViewById(R.id.answerOption);
                if(isAdded()) {
                    Glide.with(ForumQuestionDetailsFragment.this).load(getItem(position).get("image")).apply(RequestOptions.circleCropTransform()).into(userImage);
                }


                // The gold badge takes precedence over the pro badge.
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
                        ForumQuestionDetailsFragment.this.answerText = getItem(position).get("ansBody");
                        bookmarked = false;
                        showShareLayout();
                        settingOptions.setVisibility(View.GONE);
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
                        if(CAUtility.isConnectedToInternet(activity)){
                            // Records both the menu target and the parent used for reply posting
                            // before the popup opens.
                            answerId = getItem(position).get("ansId");
                            parentAnswerId = answerId;
                            showReplyPopup(getItem(position), position);
                        } else{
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

                // For example, 10 up and 3 down show 7. A missing or non-numeric count is read as
                // 0.
                int netVote = upVoteCountCurrent - downVoteCountcurrent;
                answerNetVoteCount.setText(formatCount(netVote));




                // Both counts carry a label, and the vote listeners read the number before the
                // space.
                answerUpVoteCount.setText(upVoteCountCurrent + " Upvotes");
                answerDownVoteCount.setText(downVoteCountcurrent + " Downvotes");

                // Set the occupation.
                try {
                    String userOccupation = getItem(position).get("occupation");
                    if(userOccupation != null){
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


                        // This row becomes the answer target of the menu actions. bookmarked false
                        // keeps the actions off the question, and liked stays as it is.
                        answerId = getItem(position).get("ansId");
                        ForumQuestionDetailsFragment.this.answerText = getItem(position).get("ansBody");
                        bookmarked = false;

                        // Own answers show the delete entry through flag 4; other answers hide it.
                        if (currentItemHelloCode.equalsIgnoreCase(userHelloCode)) {
                            deleteButton.setVisibility(View.VISIBLE);
                            answerFlags.put(4, true);
                        } else {
                            deleteButton.setVisibility(View.GONE);
                            answerFlags.put(4, false);
                        }



                        int[] location = new int[2];
                        answerOption.getLocationOnScreen(location);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) questionReportInner.getLayoutParams();
                        // Clears the right-edge rule, so the margins place the box next to this
                        // icon.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        // The menu is offset up and to the left of the options icon by multiples
                        // of density. For example, if density is 2 and the icon is at (600,
                        // 900), the menu's left is 300 and its top is 880.
                        layoutParams.leftMargin = location[0] - (int) (density * 150);
                        layoutParams.topMargin = location[1] - (int) (density * 10);

                        // When moveX × density minus the top margin is less than density ×
                        // 200, the menu is raised further: by 150 units when the extra section is
                        // shown, otherwise by 100.
                        if ((moveX * density - layoutParams.topMargin) < (density * 200)) {
                            if (currentItemHelloCode.equalsIgnoreCase(userHelloCode)) {
                                layoutParams.topMargin = location[1] - (int) (density * 150);
                            } else {
                                layoutParams.topMargin = location[1] - (int) (density * 100);
                            }
                        }
                        questionReportInner.setLayoutParams(layoutParams);

                        // Answer menus show copy link and send to a friend, and hide bookmark and
                        // share link.
                        bookmarkLayout.setVisibility(View.GONE);
                        actionBar.setVisibility(View.GONE);
                        tagsLayout.setVisibility(View.VISIBLE);
                        answersLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);


                        // These flags are written before showPopupMenu is called.
                        answerFlags.put(0, false);
                        answerFlags.put(1, false);
                        answerFlags.put(2, true);
                        answerFlags.put(3, true);
                        answerFlags.put(5, true);

                        showPopupMenu(answerOption);
                    }
                });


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
                answerText.setText(linkifyCustomUrls(getItem(position).get("ansBody")), TextView.BufferType.SPANNABLE);
                answerText.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                    @Override
                    public void onLinkClicked(String linkText, TextViewClickMovement.LinkType linkType) {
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
                Typeface customTypeface = Defaults.getSpecialLanguageTypeface(activity);
                if(customTypeface != null){
                    CAUtility.setFontToAllTextView(activity, answerView, customTypeface);
                }

                // The vote listeners keep the row position and views, and they write back into the
                // row's map through the adapter.
                upvoteIcon.setOnClickListener(new UpvoteClickListener(position, upvoteIcon, downVoteIcon, currentItemAnswerId, answerNetVoteCount, answerUpVoteCount, answerDownVoteCount));
                downVoteIcon.setOnClickListener(new DownvoteClickListener(position, upvoteIcon, downVoteIcon, currentItemAnswerId, answerNetVoteCount, answerDownVoteCount, answerUpVoteCount));
            }
            // Tablets get scaled text sizes on every row type.
            if(CAUtility.isTablet(activity)){
                // Scale the text sizes for tablets.
                CAUtility.setFontSizeToAllTextView(activity, answerView);
            }
            return answerView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        }

        @Override
        public int getCount() {
            // For example, the question, two answers and a related row give 4, or 5 with the
            // footer when commentsLoaded is set.
            int size = answerList3.size();
            if(commentsLoaded && size > 1) {
                size = size + 1;
            }
            return size;
        }

        @Override
        public long getItemId(int position) {
            long id = 0;

            if(commentsLoaded && getCount() > 1 && position == getCount() - 1) {
                id = 0;
            } else {
                // Ids come from each map's hashCode, and the footer uses 0.
                id = answerList3.get(position).hashCode();
            }

            return id;
        }
    }

    /**
     * Up-vote icon of an answer row. The counts and icon tags change as on the reply rows, the
     * row's map keeps them for the next bind, and a vote just cast is sent with doVoteAnswer
     * ("1" up, "0" down).
     */
    public class UpvoteClickListener implements View.OnClickListener {
        /**
         * position indexes the adapter row. icon and count belong to the direction this listener
         * casts, and otherIcon and otherCount to the opposite one.
         */
        final int position;
        final ImageView icon, otherIcon;
        final String answerId;
        final TextView netCount, count, otherCount;
        /**
         * up picks the tag, colour, label and vote type: green, Upvotes and "1" when true; red,
         * Downvotes and "0" when false.
         */
        final boolean up;

        /**
         * Up-vote wiring: the up icon and count are this listener's own.
         */
        public UpvoteClickListener(int position, ImageView upIcon, ImageView downIcon, String answerId, TextView netCount, TextView upCount, TextView downCount) {
            this(position, upIcon, downIcon, answerId, netCount, upCount, downCount, true);
        }

        UpvoteClickListener(int position, ImageView icon, ImageView otherIcon, String answerId, TextView netCount, TextView count, TextView otherCount, boolean up) {
            this.position = position;
            this.icon = icon;
            this.otherIcon = otherIcon;
            this.answerId = answerId;
            this.netCount = netCount;
            this.count = count;
            this.otherCount = otherCount;
            this.up = up;
        }

        @Override
        public void onClick(View v) {
            if (!isAdded()) {
                return;
            }
            // Both counts are read from their labels, taking the number before the space, so "5
            // Upvotes" reads as 5.
            int votes = Integer.parseInt(count.getText().toString().split(" ")[0]);
            int otherVotes = Integer.parseInt(otherCount.getText().toString().split(" ")[0]);
            String tag = up ? "green" : "red";
            int colour = getResources().getColor(up ? R.color.ca_green : R.color.ca_red);
            // Switching sides: the other icon is coloured and its count is above 0, so that side
            // loses one and this side gains one. For example, 4 up and 2 down with down red, then
            // a tap on up, gives 5 and 1.
            if (otherVotes > 0 && "grey".equals(icon.getTag()) && (up ? "red" : "green").equals(otherIcon.getTag())) {
                votes++;
                otherVotes--;
                icon.setColorFilter(colour);
                icon.setTag(tag);
                otherIcon.setColorFilter(Color.parseColor("#75818E"));
                otherIcon.setTag("grey");
            } else if ("grey".equals(icon.getTag())) {
                votes++;
                icon.setColorFilter(colour);
                icon.setTag(tag);
            } else {
                // This side was already coloured, so the vote is removed and the icon goes grey.
                votes--;
                icon.setColorFilter(Color.parseColor("#75818E"));
                icon.setTag("grey");
            }
            // The two sides are mapped back to up and down, so the labels, net count and map keys
            // come out right for both listeners.
            int upVotes = up ? votes : otherVotes;
            int downVotes = up ? otherVotes : votes;
            count.setText(votes + (up ? " Upvotes" : " Downvotes"));
            otherCount.setText(otherVotes + (up ? " Downvotes" : " Upvotes"));
            netCount.setText(formatCount(upVotes - downVotes));

            HashMap<String, String> item = ((ArticleListAdapter) answersListView.getAdapter()).getItem(position);
            item.put("ansUpVotesCount", String.valueOf(upVotes));
            item.put("ansDownVotesCount", String.valueOf(downVotes));
            // The new state is stored under the row's keys, so the next bind shows it.
            item.put(up ? "isUpvote" : "isDownvote", tag.equals(icon.getTag()) ? "1" : "0");
            item.put(up ? "isDownvote" : "isUpvote", "grey".equals(otherIcon.getTag()) ? "0" : "1");

            // Only a vote just cast is sent, and only when online. A removed vote is not sent.
            if (tag.equals(icon.getTag()) && CAUtility.isConnectedToInternet(activity)) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            voteAnswer(questionId, answerId, up ? "1" : "0");
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Down-vote icon of an answer row: the up-vote handler with the two icons and counts swapped.
     */
    public class DownvoteClickListener extends UpvoteClickListener {
        /**
         * Passes the down icon and count as this listener's own and the up ones as the other, with
         * up false.
         */
        public DownvoteClickListener(int position, ImageView upIcon, ImageView downIcon, String answerId, TextView netCount, TextView downCount, TextView upCount) {
            super(position, downIcon, upIcon, answerId, netCount, downCount, upCount, false);
        }
    }
}
