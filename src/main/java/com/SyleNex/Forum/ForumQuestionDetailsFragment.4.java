package com.SyleNex.Forum;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumQuestionDetailsFragment extends Fragment {
    public String APP_URI;
    public Uri BASE_URL;
    public LinearLayout loadingDiv;
    public HashMap<String, HashMap<String, Integer>> reportMap;
    public HashMap<String, HashMap<String, Integer>> reactionCounts;
    public View rootView;
    public Activity activity;
    public RelativeLayout headerLayout;
    public LinearLayout emailButton;
    public LinearLayout moreLayout;
    public LinearLayout facebookButton;
    public String questionText;
    public String answerText;
    public JSONObject questionJson;
    public JSONArray mAnswerArray;
    public JSONArray mAnswerArrayTemp;
    public ListView answersListView;
    public String questionId;
    public String answerId;
    public String TITLE = "";
    public boolean bookmarked = false;
    public JSONObject defaultJson = new JSONObject();
    public int maxCount = 1000;
    public boolean isLoading = false;
    public boolean hasAnswers = false;
    public float moveX = 0;
    public float density = 0;
    public float currentX = 0;
    public String userHelloCode = "";
    public int pendingRequests = 0;

    /**
     * Loads the question and its answers, then fills the report flags, the question header row and
     * the answer list. An already loaded mAnswerArray is reused, so the network is only hit on the
     * first load. Every UI step is posted to the main thread and checks isAdded(), because the
     * fragment may be detached before the background thread finishes.
     */
    public final void loadQuestionDetails2(final String hellocode){
        if(CAUtility.isConnectedToInternet(activity)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if(mAnswerArray!=null){
                            getHostActivity(ForumQuestionDetailsFragment.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getContentLayout(ForumQuestionDetailsFragment.this).setVisibility(View.INVISIBLE);
                                    hideLoadingDiv();
                                }
                            });
                        } else {

                            getHostActivity(ForumQuestionDetailsFragment.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    getFooterLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                                    getContentLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                                    showLoadingDiv();
                                }
                            });

                            String payload = requestPayload(ForumQuestionDetailsFragment.this, hellocode);

                            if (!CAUtility.isValidString(payload)) {
                                getHostActivity(ForumQuestionDetailsFragment.this).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()) {
                                            return;
                                        }

                                        CAUtility.showToast("Unable to connect to Hello-English server.");
                                        getContentLayout(ForumQuestionDetailsFragment.this).setVisibility(View.INVISIBLE);
                                        hideLoadingDiv();
                                    }
                                });
                                return;
                            }

                            final JSONObject object = new JSONObject(payload);
                            getHostActivity(ForumQuestionDetailsFragment.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    if (object != null) {
                                        getContentLayout(ForumQuestionDetailsFragment.this).setVisibility(View.INVISIBLE);
                                        hideLoadingDiv();
                                    }
                                }
                            });

                            // The "success" array holds the question object at index 0 under
                            // "Question" and, when answers exist, an "Answer" array at index 1. A
                            // length of 1 therefore means the question has no answers.
                            mAnswerArray = object.getJSONArray("success");
                        }

                        if(mAnswerArray.length()>1){
                            getMoreLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                        }
                        // This points to the same array, not a copy.
                        mAnswerArrayTemp = mAnswerArray;
                        try {
                            // The report map is rebuilt from scratch on every load. Keys are
                            // "Q"+quesId and "A"+ansId, and each value holds
                            // abusive/promotional/spam flags, which optInt turns to 0 when absent.
                            setReportMap(ForumQuestionDetailsFragment.this, new HashMap<>());
                            JSONObject object = mAnswerArray.getJSONObject(0).getJSONObject("Question");

                            HashMap<String, Integer> reportMapObject = new HashMap<String, Integer>();
                            reportMapObject.put("abusive", object.optInt("isReportAbuse"));
                            reportMapObject.put("promotional", object.optInt("isReportPromotional"));
                            reportMapObject.put("spam", object.optInt("isReportSpam"));
                            getReportMap(ForumQuestionDetailsFragment.this).put("Q" + object.optString("quesId"), reportMapObject);

                            if(mAnswerArray.length()>1) {
                                JSONArray jsonArray = mAnswerArray.getJSONObject(1).getJSONArray("Answer");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject j = jsonArray.getJSONObject(i);

                                    HashMap<String, Integer> reportMapObjectA = new HashMap<String, Integer>();
                                    reportMapObjectA.put("abusive", j.optInt("isReportAbuse"));
                                    reportMapObjectA.put("promotional", j.optInt("isReportPromotional"));
                                    reportMapObjectA.put("spam", j.optInt("isReportSpam"));
                                    String ansId = j.optString("ansId");
                                    // The id comparison ignores case, and pendingRequests gets the
                                    // answer's 1-based position, so the third answer gives 3.
                                    if(ansId.equalsIgnoreCase(answerId)){
                                        setPendingRequests(ForumQuestionDetailsFragment.this, i+1);
                                    }
                                    getReportMap(ForumQuestionDetailsFragment.this).put("A" + ansId, reportMapObjectA);
                                }
                            }

                            // The map size is one question entry plus one per distinct answer id,
                            // so with 3 distinct answers it is 4 and positions 1 to 3 never reach
                            // it. Only duplicate answer ids or a larger earlier value trigger this
                            // decrement.
                            if(getPendingRequests(ForumQuestionDetailsFragment.this)>=getReportMap(ForumQuestionDetailsFragment.this).size()){
                                decrementPendingRequests(ForumQuestionDetailsFragment.this);
                            }

                        } catch (Exception ee) {
                            if (CAUtility.isDebugModeOn)
                                ee.printStackTrace();
                        }

                        Log.i("ReportMap", "reportmap = " + getReportMap(ForumQuestionDetailsFragment.this));
                        getHostActivity(ForumQuestionDetailsFragment.this).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                try {
                                    JSONObject object = mAnswerArray.getJSONObject(0).getJSONObject("Question");
                                    // The "more" layout shows only when the question's helloCode
                                    // matches the current filter and there are no answers yet.
                                    if(!object.getString("helloCode").equalsIgnoreCase(getCurrentFilter(ForumQuestionDetailsFragment.this))){
                                        getMoreLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                                    } else {
                                        System.out.println("alex else:" + mAnswerArray.length());
                                        if( mAnswerArray.length() == 1)
                                            getMoreLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                                    }
                                    if (getComments(ForumQuestionDetailsFragment.this) == null) {
                                        setComments(ForumQuestionDetailsFragment.this, new ArrayList<HashMap<String, String>>());
                                    }
                                    try {
                                        HashMap<String, String> dataMap = new HashMap<String, String>();

                                        TITLE = object.optString("quesBody").trim();
                                        dataMap.put("questionId", object.optString("quesId"));
                                        dataMap.put("quesBody", TITLE);
                                        dataMap.put("questionCreationDate", object.optString("questionCreationDate"));
                                        dataMap.put("userName", object.optString("userName"));
                                        dataMap.put("isClosed", String.valueOf(object.optInt("isClosed")));
                                        // The three activity fields are copied only for
                                        // activity-linked questions. A missing activityId or
                                        // nativeLanguage throws here and skips the rest of this
                                        // block, including reloadContent.
                                        if (object.has("activityType")) {
                                            dataMap.put("activityType", object.getString("activityType"));
                                            dataMap.put("activityId", object.getString("activityId"));
                                            dataMap.put("nativeLanguage", object.getString("nativeLanguage"));
                                        }
                                        try {
                                            setQuestionJson(ForumQuestionDetailsFragment.this, object);
                                        } catch (Exception e) {
                                        }

                                        // Index 0 of the comments list is reserved for the
                                        // question. It is replaced on reload, so repeated loads
                                        // never add a second question row.
                                        if(getComments(ForumQuestionDetailsFragment.this).size() == 0) {
                                            getComments(ForumQuestionDetailsFragment.this).add(dataMap);
                                        } else {
                                            getComments(ForumQuestionDetailsFragment.this).set(0, dataMap);
                                        }

                                        // The raw question text is stored before TITLE is turned
                                        // into a URL slug.
                                        setQuestionText(ForumQuestionDetailsFragment.this, TITLE);
                                        if(CAUtility.isValidString(TITLE)) {
                                            // Builds the URL slug. For example, "What's the time?"
                                            // drops the apostrophe, turns "?" into a space, is
                                            // trimmed and becomes "Whats-the-time".
                                            TITLE = TITLE.replaceAll("[\n\r\n\t<>]", " ");
                                            TITLE = TITLE.replaceAll("'", "");
                                            TITLE = TITLE.replaceAll("\\p{P}", " ").trim(); //removing punctuations
                                            TITLE = TITLE.replaceAll("( )+", " ");
                                            TITLE = TITLE.replaceAll(" ", "-");
                                            TITLE = CAUtility.stripNonValidXMLCharacters(TITLE);
                                        }

                                        reloadContent(ForumQuestionDetailsFragment.this);

                                    } catch (Exception ee) {
                                        if (CAUtility.isDebugModeOn) {
                                            CAUtility.printStackTrace(ee);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Answers are parsed even when the question block above failed.
                                parseAnswers(ForumQuestionDetailsFragment.this, mAnswerArrayTemp);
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
            // The offline path shows a styled toast and the footer instead of content.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    String notAvailableInternetString = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(getHostActivity(ForumQuestionDetailsFragment.this), notAvailableInternetString, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getHostActivity(ForumQuestionDetailsFragment.this));
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getHostActivity(ForumQuestionDetailsFragment.this));
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(getHostActivity(ForumQuestionDetailsFragment.this), toast.getView(), typeface);
                    }
                    toast.show();
                    getContentLayout(ForumQuestionDetailsFragment.this).setVisibility(View.INVISIBLE);
                    hideLoadingDiv();
                    getFooterLayout(ForumQuestionDetailsFragment.this).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * bookmarked decides between a question share and an answer share. The answer id goes into the
     * event only for answer shares.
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
     * Values below 1000 are returned as-is. For example, 1500 gives "1.5k" and 2500000 gives
     * "2.5m". Rounding can carry over, so 999999 gives "1000.0k".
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
     * The button stays disabled after this call; nothing here re-enables it, including when the
     * dialog can't show.
     */
    public final void shareOnFacebook() {
        facebookButton.setEnabled(false);
        facebookButton.setAlpha(0.5f);

        String quote = "[Hello English Question]: " + questionText;
        if (questionJson.has("activityType")) {
            try {
                // For lessons, activityId must contain a hyphen, and the part after the first one
                // is used. Without a hyphen the split index fails, and that error is not a
                // JSONException.
                String actvityName = questionJson.getString("activityType");
                quote = "[Hello English Question " +
                        "On " + toTitleCase(questionJson.getString("nativeLanguage")) +
                        " " +toTitleCase(actvityName) + " " + (("lesson".equalsIgnoreCase(actvityName) ? questionJson.getString("activityId").split("-")[1] : questionJson.getString("activityId"))) +
                        "]: " + questionText;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The question URL is built once and cached as BASE_URL/questionId/TITLE. It relies on
        // TITLE already being slugged by the load.
        if(!CAUtility.isValidString(APP_URI)) {
            APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
            APP_URI = APP_URI + "/" + TITLE;
        }
        String title = APP_URI;

        if(!bookmarked) {
            // Answer shares link to the question URL plus "/answerId".
            title = BASE_URL.buildUpon().appendPath(questionId).build().toString() + "/" + TITLE;
            title = title + "/" + answerId;
            // The answer preview is capped at 30 characters, and "..." is added only when text was
            // cut. A 45-character answer gives its first 30 characters plus "...".
            int chars = (answerText.length() > 30 ? 30 : answerText.length());
            String answerQuote = "[Hello English Answer]: " +answerText.substring(0, chars);
            answerQuote = (answerText.length() > 30) ? answerQuote+"..." : answerQuote;
            quote = answerQuote;
        }
        // getString below needs an attached context.
        if(!isAdded()) {
            return;
        }
        String leanText = getString(R.string.learn_text);

        ShareDialog shareDialog = new ShareDialog(getActivity());
        // When the share dialog can't show, nothing is shown and no event is logged.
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
     * Opens an email chooser with the question or answer preview as the subject and its link as
     * the body.
     */
    public final void shareByEmail() {
        // Disabled to block repeat taps. It is re-enabled only when no mail app is found.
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
        // Builds the same cached question URL as the Facebook share.
        if(!CAUtility.isValidString(APP_URI)) {
            APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
            APP_URI = APP_URI + "/" + TITLE;
        }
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
            // The share event is logged only after the chooser actually starts.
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
}
