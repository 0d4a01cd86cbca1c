package com.SyleNex.Forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumQuestionDetailsFragment extends Fragment {
    public int pageSize = 20;
    public Activity activity;
    public Typeface typeface;
    public RelativeLayout contentLayout;
    public RelativeLayout contentLayout2;

    public String questionId;
    public String answerId;

    public Button submitButton;
    public RelativeLayout shareLayout;

    public RelativeLayout headerLayout;
    public RelativeLayout headerLayout2;

    public ScrollView scrollView;

    public TextView headerText;
    public TextView answerCountText;
    public EditText replyEditText;


    public JSONObject defaultJson = new JSONObject();
    public HashMap<String, HashMap<String, Integer>> netVotes;

    public String userHelloCode = "";
    public LinearLayout actionsLayout;

    // Either flag makes the question request count as a search visit
    public boolean commentsLoaded = false;
    public boolean isOpenFromSearch = false;

    public LinearLayout commentLayout;
    public LinearLayout answersLayout;


    /**
     * The request runs on a new thread and the lists change only on the UI thread. Which list is
     * edited depends on the helper checks below, not on type. Offline, only a toast is shown. An
     * IOException shows nothing to the user.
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
                    parameters.add(new CAServerParameter("helloCode", getCurrentFilter(ForumQuestionDetailsFragment.this)));

                    try {
                        final String response = CAServerInterface.callHelloEnglishActionSync(getHostActivity(ForumQuestionDetailsFragment.this), "deleteQuestionAndAnswers", parameters);
                        getHostActivity(ForumQuestionDetailsFragment.this).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The response can arrive after the fragment is detached.
                                // getString and the adapters need it attached, so the result is
                                // dropped then.
                                if (!isAdded()) {
                                    return;
                                }

                                try {
                                    JSONObject responseJson = new JSONObject(response);
                                    String status = responseJson.getString("success");
                                    // "success" must equal "true", ignoring case; any other value
                                    // shows the network error. A missing key throws JSONException,
                                    // which shows the server message below.
                                    if (status.equalsIgnoreCase("true")) {

                                        if (isBookmarked(ForumQuestionDetailsFragment.this)) {
                                            handleNotice(ForumQuestionDetailsFragment.this, "Question deleted");

                                            // The deleted question's id goes back to the caller
                                            // with RESULT_OK before the host finishes and plays
                                            // bottom_out.
                                            Intent intent = new Intent();
                                            intent.putExtra("qId", questionId);
                                            getHostActivity(ForumQuestionDetailsFragment.this).setResult(Activity.RESULT_OK, intent);

                                            getHostActivity(ForumQuestionDetailsFragment.this).finish();
                                            getHostActivity(ForumQuestionDetailsFragment.this).overridePendingTransition(0, R.anim.bottom_out);
                                        } else if (isLiked(ForumQuestionDetailsFragment.this)) {  // Reply Deleted
                                            // Only the first entry whose ansId matches id,
                                            // ignoring case, is removed. The break stops the loop
                                            // right after remove shifts the indexes.
                                            for (int i = 0; i < getAnswers(ForumQuestionDetailsFragment.this).size(); i++) {
                                                if (((HashMap) getAnswers(ForumQuestionDetailsFragment.this).get(i)).get("ansId") != null && ((String) ((HashMap) getAnswers(ForumQuestionDetailsFragment.this).get(i)).get("ansId")).equalsIgnoreCase(id)) {
                                                    getAnswers(ForumQuestionDetailsFragment.this).remove(i);
                                                    break;
                                                }
                                            }

                                            handleNotice(ForumQuestionDetailsFragment.this, "Comment deleted");
                                            ((NestedCommentsListAdapter) getAnswerList(ForumQuestionDetailsFragment.this).getAdapter()).notifyDataSetChanged();

                                            try {
                                                // The parent answer's replyCount is stored as a
                                                // string, so it is parsed and written back, "3"
                                                // becoming "2". A missing or non-numeric count
                                                // throws, and the catch keeps the reply removal
                                                // above in place.
                                                for (int i = 0; i < getComments(ForumQuestionDetailsFragment.this).size(); i++) {
                                                    if (((HashMap) getComments(ForumQuestionDetailsFragment.this).get(i)).get("ansId") != null && ((String) ((HashMap) getComments(ForumQuestionDetailsFragment.this).get(i)).get("ansId")).equalsIgnoreCase(answerId)) {
                                                        ((HashMap) getComments(ForumQuestionDetailsFragment.this).get(i)).put("replyCount", (Integer.parseInt((String) ((HashMap) getComments(ForumQuestionDetailsFragment.this).get(i)).get("replyCount"))-1)+"");
                                                        break;
                                                    }
                                                }

                                                ((ArticleListAdapter) getCommentList(ForumQuestionDetailsFragment.this).getAdapter()).notifyDataSetChanged();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else { // Answer deleted

                                            // As with replies, only the first matching entry is
                                            // removed.
                                            for (int i = 0; i < getComments(ForumQuestionDetailsFragment.this).size(); i++) {
                                                if (((HashMap) getComments(ForumQuestionDetailsFragment.this).get(i)).get("ansId") != null && ((String) ((HashMap) getComments(ForumQuestionDetailsFragment.this).get(i)).get("ansId")).equalsIgnoreCase(id)) {
                                                    getComments(ForumQuestionDetailsFragment.this).remove(i);
                                                    break;
                                                }
                                            }
                                            handleNotice(ForumQuestionDetailsFragment.this, "Answer deleted");

                                            ((ArticleListAdapter) getCommentList(ForumQuestionDetailsFragment.this).getAdapter()).notifyDataSetChanged();
                                        }
                                    } else {
                                        handleNotice(ForumQuestionDetailsFragment.this, getString(R.string.network_error_1));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handleNotice(ForumQuestionDetailsFragment.this, "Unable to connect to Hello-English server.");
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    String message = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(getHostActivity(ForumQuestionDetailsFragment.this), message, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getHostActivity(ForumQuestionDetailsFragment.this));
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getHostActivity(ForumQuestionDetailsFragment.this));
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(getHostActivity(ForumQuestionDetailsFragment.this), toast.getView(), typeface);
                    }
                    toast.show();
                }
            });
        }
    }

    /**
     * The call is synchronous and must not run on the main thread. The raw response is returned
     * unparsed, and network errors reach the caller.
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
     * Synchronous like voteAnswer. The request carries only replyId, voteType and helloCode.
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
     * Synchronous. It returns the raw response for the caller to parse.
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

        // Null input yields a single space, never an empty string.
        if (text == null) {
            return new SpannableString(" ");
        }

        String[] textParts = text.split("<custom-url>");
        if (textParts == null || textParts.length <= 1) {
            return new SpannableString(text);
        }

        ArrayList<HashMap<String, String>> customUrls = new ArrayList<>();
        HashSet<String> customTextSet = new HashSet<>();
        String finalText = "";

        for (int i = 0; i < textParts.length; i++) {

            String part = textParts[i].trim();

            if (!part.contains("</custom-url>")) {

                finalText = finalText + " " + part;

            } else {

                int closingIndex = part.indexOf("</custom-url>");
                // If a part's JSON fails to parse, the whole part is dropped, including any plain
                // text after its closing tag, and no link is recorded for it.
                try {
                    String jsonText = part.substring(0, closingIndex);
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

                // The span goes on the first occurrence of the link text. If the text is not
                // found, this link gets no span and the loop moves to the next one.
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
                            // Any failure to open the browser, such as no activity handling the
                            // intent, is swallowed here so the tap does nothing.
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
                        ds.setUnderlineText(true);
                    }
                };
                spannableString.setSpan(clickableSpan, startIndex, startIndex + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Resolving the colour needs getActivity(), so the fragment must be attached when
                // this method runs, not only when the link is tapped.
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
     * Offline, the toast is shown and the layouts are switched right away on the calling thread,
     * so that path must run on the UI thread.
     */
    public final void loadNetVotes() {
        if (CAUtility.isConnectedToInternet(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                    parameters.add(new CAServerParameter("language", Defaults.getInstance(getHostActivity(ForumQuestionDetailsFragment.this).getBaseContext()).fromLanguage));
                    parameters.add(new CAServerParameter("helloCode", getCurrentFilter(ForumQuestionDetailsFragment.this)));
                    try {
                        String response = CAServerInterface.callHelloEnglishActionSync(getHostActivity(ForumQuestionDetailsFragment.this), "getNetVotes", parameters);
                        JSONObject responseJson = new JSONObject(response);
                        // Here "success" must hold a JSON object, unlike the delete response where
                        // it is a string. Anything else throws, and the failure is only logged.
                        JSONObject ansJson = responseJson.getJSONObject("success");
                        // The parameters are stored on the worker thread, before applyFilter is
                        // posted to the UI thread.
                        setJsonParams(ForumQuestionDetailsFragment.this, ansJson);
                        getHostActivity(ForumQuestionDetailsFragment.this).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }

                                applyFilter(ForumQuestionDetailsFragment.this, questionId);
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
            String message = getString(R.string.network_error_1);
            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, activity);
            Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(activity, toast.getView(), typeface);
            }
            toast.show();
            // Offline state: contentLayout is hidden, the loading view is removed and
            // contentLayout2 is shown instead.
            contentLayout.setVisibility(View.INVISIBLE);
            hideLoadingDiv();
            contentLayout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Synchronous. It returns the raw response for the caller to parse.
     */
    public final String getQuestionDetail(String questionId) throws Exception {
        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        parameters.add(new CAServerParameter("quesId", questionId));
        parameters.add(new CAServerParameter("helloCode", userHelloCode));
        parameters.add(new CAServerParameter("language", Defaults.getInstance(activity).fromLanguage));

        // When neither flag is set, searchVisit is left out of the request, not sent as false.
        if (commentsLoaded || isOpenFromSearch) {
            parameters.add(new CAServerParameter("searchVisit", "true"));
        }

        String response = CAServerInterface.callHelloEnglishActionSync(activity, "getQuestionDetail", parameters);
        return response;
    }

    public final void hideShareLayout() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            // Slides the scroll view down by its own height over 200 ms. setFillAfter keeps it off
            // screen until the end callback hides both views.
            TranslateAnim anim = new TranslateAnim(0, 0, 0, scrollView.getHeight());
            anim.setFillAfter(true);
            anim.setDuration(200);
            anim.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The retained transform is cleared before hiding, so it does not apply when
                    // the view is shown again.
                    getScrollView(ForumQuestionDetailsFragment.this).clearAnimation();
                    getScrollView(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                }
            });
            scrollView.startAnimation(anim);
        } else {
            // When the share layout is not visible, both views are hidden at once with no
            // animation.
            shareLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        }
    }

    public final boolean isLinkAllowed(String url) {

        // The pattern is anchored at both ends, so a URL inside longer text does not match. Host
        // letters are lowercase only, since no case-insensitive flag is set.
        final String URL_REGEX = "^((https?|ftp|http?)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
        Pattern p = Pattern.compile(URL_REGEX);
        Matcher m = p.matcher(url);
        if (m.find() && !url.toLowerCase().contains("helloenglish.com")) {

            Toast.makeText(activity, "Not allowed", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
