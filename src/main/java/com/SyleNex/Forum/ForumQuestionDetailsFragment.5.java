package com.SyleNex.Forum;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumQuestionDetailsFragment extends Fragment{
    public View rootView;
    public Activity activity;

    public JSONObject questionJson;
    public String questionId;
    public String answerId;
    public String questionText;
    public String answerText;
    public String TITLE = "";
    public String APP_URI;
    public Uri BASE_URL;
    public boolean bookmarked = false;

    public ListView answerList2;
    public RelativeLayout commentLayout2;
    public RelativeLayout contentLayout;
    public LinearLayout actionsLayout;
    public ArrayList<HashMap<String, String>> answerList = new ArrayList<HashMap<String, String>>();
    public String nestedAnswerId;

    public RelativeLayout headerLayout2;
    public ImageView imageView;

    public LinearLayout twitterButton;
    public LinearLayout smsButton;
    public LinearLayout messengerButton;
    public LinearLayout whatsappButton;
    public TextView commentLayoutTitle;

    public boolean liked = false;

    /**
     * This is true from the start of the close animation until it ends. It blocks a new close
     * while one is running.
     */
    public boolean commentLayoutClosing = false;

    public HashMap<String, HashMap<String, Integer>> answerCounts;



    /**
     * Shares the question, or the answer when not bookmarked, through Facebook Messenger.
     */
    public final void shareViaMessenger() {
        // This disables and dims the button against repeat taps. In this method it is turned back
        // on only when no app can take the intent. After a successful launch it stays disabled.
        messengerButton.setEnabled(false);
        messengerButton.setAlpha(0.5f);
        String shareBody = "[Hello English Question]: " + questionText ;
        if(questionJson.has("activityType")) {
            try {
                String activityType = questionJson.getString("activityType");
                // The whole label is built before it is assigned, so if any getString throws,
                // shareBody keeps the plain question text set above. For a lesson, activityId must
                // contain a "-", and only the part after the first one is shown: "a-12-b" gives
                // "12".
                shareBody = "[Hello English Question " + "On " + toTitleCase(questionJson.getString("nativeLanguage")) + " " + toTitleCase(activityType) + " " + ("lesson".equalsIgnoreCase(activityType) ? questionJson.getString("activityId").split("-")[1] : questionJson.getString("activityId")) + "]: " + questionText ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // APP_URI is built once and then reused, so later changes to questionId or TITLE do not
        // reach it. questionId goes through appendPath and is encoded, but TITLE is added raw:
        // questionId "42" and TITLE "t" give "<base>/42/t".
        if(!CAUtility.isValidString(APP_URI)) {
            APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
            APP_URI += "/" + TITLE;
        }

        String shareUrl = APP_URI;
        // bookmarked set to true means the question itself is shared. Set to false, the link and
        // text point to the single answer instead.
        if(!bookmarked) {
            // The answer link is rebuilt from BASE_URL instead of APP_URI, so an APP_URI set from
            // outside never gets answerId added to it.
            String questionUrl = BASE_URL.buildUpon().appendPath(questionId).build().toString() + "/" + TITLE;

            shareUrl = questionUrl + "/" + answerId;
            // The answer is cut to 30 characters, with "..." only when something was cut. A
            // 45-character answer gives its first 30 plus "...", and a 30-character answer is sent
            // whole. answerText must be non-null here.
            int textLength = answerText.length() > 30 ? 30 : answerText.length();
            shareBody = "[Hello English Answer]: " + answerText.substring(0, textLength);
            if(answerText.length() > 30)
                shareBody += "...";
        }

        // A blank line keeps the link apart from the text in the message.
        shareBody = shareBody + "\n\n" + shareUrl;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // With a fixed package, a missing app makes startActivity throw ActivityNotFoundException,
        // which is handled below.
        share.setPackage("com.facebook.orca");
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        try {
            startActivity(share);
            getActivity().overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
            logShareEvent("FBMessenger");
        } catch (ActivityNotFoundException ex) {
            messengerButton.setEnabled(true);
            messengerButton.setAlpha(1.0f);
            // getString needs the fragment to be attached, so the toast is skipped once it has
            // been removed.
            if(!isAdded())
                return;

            CAUtility.showToast(getString(com.helloenglish.ielts.R.string.no_messenger_client));
        }
    }

    public boolean closeCommentLayout() {
        // Returns true only when a close was started. It returns false when the popup is already
        // hidden or already closing, so a second call during the animation does nothing.
        if(commentLayout2.getVisibility() == View.VISIBLE && !commentLayoutClosing) {
            commentLayoutClosing = true;
            // Animating the popup out animation.
            Animation animation = AnimationUtils.loadAnimation(activity, com.helloenglish.ielts.R.anim.challenge_popup_out);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    ForumQuestionDetailsFragment.getEmptyLayout(ForumQuestionDetailsFragment.this).clearAnimation();
                    ForumQuestionDetailsFragment.getEmptyLayout(ForumQuestionDetailsFragment.this).setVisibility(View.GONE);
                    ForumQuestionDetailsFragment fragment = ForumQuestionDetailsFragment.this;
                    // The flag is cleared only when the out animation ends, which keeps
                    // closeCommentLayout from starting a second close while one is running.
                    fragment.commentLayoutClosing = false;
                    ForumQuestionDetailsFragment.setLiked(fragment, false);
                }
            }) ;
            commentLayout2.startAnimation(animation);
            commentLayout2.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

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
        // The default SMS app lookup only exists from API 19. If it returns null, the intent stays
        // open to any app that takes plain text.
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
            // Older releases open the messaging app through this MIME type, and it reads the text
            // from "sms_body", not EXTRA_TEXT.
            Intent share = new Intent(Intent.ACTION_VIEW);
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
        // Only activities in the package set on the intent are listed. The first known composer
        // class found is targeted directly. If none match, the intent keeps only its package and
        // the system picks the activity.
        List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo resInfo : resolveInfoList){
            // The last name is compared without case, and the others must match exactly.
            if ("com.twitter.applib.PostActivity".equals(resInfo.activityInfo.name)
                    || "com.twitter.android.PostActivity".equals(resInfo.activityInfo.name)
                    || "com.twitter.android.composer.TextFirstComposerActivity".equals(resInfo.activityInfo.name)
                    || "com.twitter.android.composer.ComposerActivity".equalsIgnoreCase(resInfo.activityInfo.name)) {
                // This default covers a match on "com.twitter.android.PostActivity". The branches
                // below cover the other three names.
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

    public final void showReplyPopup(HashMap<String, String> itemAnswer, int itemIndex) {
        // liked stays true while the reply popup is open. The close animation in
        // closeCommentLayout passes false to setLiked when it ends.
        liked = true;
        imageView.setVisibility(View.GONE);
        if(itemAnswer.containsKey("userName")) {
            commentLayoutTitle.setText("Post reply to " + toTitleCase(itemAnswer.get("userName")));
        }

        // Animating the popup in animation.
        Animation animation = AnimationUtils.loadAnimation(activity, com.helloenglish.ielts.R.anim.unlimited_practice_popup_in);
        commentLayout2.startAnimation(animation);
        commentLayout2.setVisibility(View.VISIBLE);

        // A new list is made rather than the old one being cleared, so the popup starts from just
        // the tapped answer.
        answerList = new ArrayList<HashMap<String, String>>();
        answerList.add(itemAnswer);
        NestedCommentsListAdapter adapter = new NestedCommentsListAdapter();
        answerList2.setAdapter(adapter);
        answerList2.setOnItemClickListener(adapter);

        // reportNestedAnswer sends this value as replyId, so it must be set before a reply can be
        // reported.
        nestedAnswerId = itemAnswer.get("ansId");
        loadQuestionDetails(itemAnswer.get("ansId"));
    }

    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so calling this while the keyboard is up hides
        // it. SHOW_FORCED keeps it open until it is hidden on purpose.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Hide loading indicator div.
     */
    public void hideLoadingDiv() {
        rootView.findViewById(com.helloenglish.ielts.R.id.indicatorView).setVisibility(View.GONE);
    }

    public final void reportAnswer(final String reportType) {
        if(CAUtility.isConnectedToInternet(activity)) {
            // The server call is synchronous network I/O, which Android does not allow on the main
            // thread, so it runs on its own thread.
            Thread serverRequest = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
                    postParameters.add(new CAServerParameter("answerId", answerId));
                    postParameters.add(new CAServerParameter("reportType", reportType));
                    postParameters.add(new CAServerParameter("helloCode", getCurrentFilter(ForumQuestionDetailsFragment.this)));
                    try {
                        CAServerInterface.callHelloEnglishActionSync(getHostActivity(ForumQuestionDetailsFragment.this), "reportAnswer", postParameters);
                        // The answer is left out of the event when bookmarked is true. Both
                        // analytics events fire only if the server call returned without an
                        // IOException.
                        String params = "question=" + questionId + (isBookmarked(ForumQuestionDetailsFragment.this) ? "":"&answer=" + answerId);
                        Bundle eventParam = new Bundle();
                        eventParam.putString("question", questionId);
                        if(!isBookmarked(ForumQuestionDetailsFragment.this))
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
            // runOnUiThread runs at once when already on the UI thread. It still lets a caller off
            // the main thread show the toast.
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been removed before this runs, and getString and the
                    // host activity need it attached.
                    if(!isAdded())
                        return;
                    String text = getString(com.helloenglish.ielts.R.string.network_error_1);
                    Toast toast = Toast.makeText(getHostActivity(ForumQuestionDetailsFragment.this), text, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getHostActivity(ForumQuestionDetailsFragment.this));
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getHostActivity(ForumQuestionDetailsFragment.this));
                    // The special font is applied only when the language has one. Otherwise the
                    // toast keeps its default styling.
                    if(typeface != null)
                        CAUtility.setFontToAllTextView(getHostActivity(ForumQuestionDetailsFragment.this), toast.getView(), typeface);
                    toast.show();
                }
            });
        }
    }

    public final void reportNestedAnswer(final String reportType) {
        if(CAUtility.isConnectedToInternet(activity)) {
            // This mirrors reportAnswer but reports the reply chosen in showReplyPopup under the
            // "reportAnswerReplies" action.
            Thread serverRequest = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
                    postParameters.add(new CAServerParameter("replyId", nestedAnswerId));
                    postParameters.add(new CAServerParameter("reportType", reportType));
                    postParameters.add(new CAServerParameter("helloCode", getCurrentFilter(ForumQuestionDetailsFragment.this)));
                    try {
                        CAServerInterface.callHelloEnglishActionSync(getHostActivity(ForumQuestionDetailsFragment.this), "reportAnswerReplies", postParameters);
                        String params = "question=" + questionId + "&nestedanswer=" + nestedAnswerId;
                        Bundle eventParam = new Bundle();
                        eventParam.putString("question", questionId);
                        if(!isBookmarked(ForumQuestionDetailsFragment.this))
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
                    Toast toast = Toast.makeText(getHostActivity(ForumQuestionDetailsFragment.this), text, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getHostActivity(ForumQuestionDetailsFragment.this));
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getHostActivity(ForumQuestionDetailsFragment.this));
                    if(typeface != null)
                        CAUtility.setFontToAllTextView(getHostActivity(ForumQuestionDetailsFragment.this), toast.getView(), typeface);
                    toast.show();
                }
            });
        }
    }
}
