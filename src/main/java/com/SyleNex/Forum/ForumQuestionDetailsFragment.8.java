package com.SyleNex.Forum;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ForumQuestionDetailsFragment extends Fragment {
    public String TITLE = "";
    public String APP_URI;
    public Activity activity;
    public boolean hasAnswers = false;

    public Uri BASE_URL;

    public ScrollView scrollView;
    public LinearLayout actionLayout, bookmarkLayout, actionsLayout, tagsLayout, answersLayout;
    public Button submitButton;
    public RelativeLayout firstOptionsLayout, commentPopupLayout, contentLayout, headerLayout;
    public TextView titleView;
    public View rootView;

    public EditText replyEditText;
    public RelativeLayout shareLayout;
    public LinearLayout whatsappButton, messengerButton, emailButton, smsButton,
            twitterButton, facebookButton;
    public ImageView imageView;

    public String questionId, parentAnswerId, answerId;

    public int pageSize = 20;
    public JSONObject questionJson = new JSONObject();
    public float scrollOffset = 0.0F;
    public HashMap<String, HashMap<String, Integer>> voteCountMap;

    // Visibility of each entry of the forum option menu, by menu position
    public HashMap<Integer, Boolean> menuItemVisibility = new HashMap<>();

    @Override
    public void onResume() {
        super.onResume();

        // Every share button is re-enabled at full opacity whenever the fragment resumes.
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
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Back is consumed only on key release, and only while the share layout is
                // visible, in which case it closes that layout. In every other case false is
                // returned so the host handles back as usual.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    if( shareLayout.getVisibility() == View.VISIBLE ) {
                        ForumQuestionDetailsFragment.resetViews(ForumQuestionDetailsFragment.this);
                        return true;
                    }
                }
                return false;
            }
        } );

    }

    public JSONArray mAnswerArray;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The answers are saved as a JSON string under "mAnswerArray". When no answers are loaded,
        // nothing is saved.
        if (mAnswerArray != null) {
            outState.putString("mAnswerArray", mAnswerArray.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        startAppIndexing();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(questionId != null && CAUtility.isValidString(TITLE) && hasAnswers) {
            // The flag is cleared before ending, so a later onStart can begin a new view action.
            hasAnswers = false;
            // If APP_URI was never set, it is rebuilt the same way as in startAppIndexing. This
            // keeps the ended view action on the same URL as the started one.
            if(!CAUtility.isValidString(APP_URI)) {
                APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
                APP_URI = APP_URI + "/" + TITLE;
            }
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

    public final void startAppIndexing(){

        // hasAnswers records that a view action has been started and not yet ended. It is set here
        // and cleared in onStop, so each start gets exactly one matching end.
        if(questionId != null && CAUtility.isValidString(TITLE) && !hasAnswers) {

            try {
                if(!isAdded()){
                    return;
                }
                // A failure to initialise Firebase is not fatal. It is only printed in debug mode,
                // and indexing still goes ahead.
                FirebaseApp.initializeApp(getActivity());
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            hasAnswers = true;
            // The indexed URL is BASE_URL with the question id and the title appended. For id "42"
            // and title "learn-fast" it is the base followed by "/42/learn-fast", and the indexed
            // name becomes "learn fast".
            APP_URI = BASE_URL.buildUpon().appendPath(questionId).build().toString();
            APP_URI = APP_URI + "/" + TITLE;

            Log.d("ForumQuestionDetails", "App Indexing API: articleId " + questionId);
            Indexable articleToIndex = new Indexable.Builder().setName(TITLE.replaceAll("-", " ")).setUrl(APP_URI).build();
            Log.d("ForumQuestionDetails", "App Indexing API: articleToIndex " + articleToIndex);
            Task<Void> task = FirebaseAppIndex.getInstance().update(articleToIndex);
            // Listeners registered with the activity are removed when that activity stops, so
            // these callbacks never run on a stopped screen.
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

    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // Measuring with 0, 0 means UNSPECIFIED in both directions, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Total height is the rows plus the dividers between them. For example, three rows of 100
        // px with 2 px dividers give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public void showLoadingDiv() {
        rootView.findViewById(com.helloenglish.ielts.R.id.indicatorView).setVisibility(View.VISIBLE);
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.helloenglish.ielts.R.id.pullToRefreshInLoading);
        // setRefreshing is posted so that it runs after the layout has been attached and measured.
        // A direct call at this point may not show the spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    public final void showPopupMenu(final View anchor) {
        if (!isAdded()) {
            return;
        }
        final PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        popupMenu.inflate(com.helloenglish.ielts.R.menu.forum_option_menu);
        for (int i = 0; i < 6; i++) {
            MenuItem item = popupMenu.getMenu().getItem(i);
            // menuItemVisibility must hold an entry for every key from 0 to 5, or unboxing the
            // missing value throws a NullPointerException. The inflated menu must also have at
            // least six items.
            item.setVisible(menuItemVisibility.get(i).booleanValue());
            Drawable icon = item.getIcon();
            // mutate() gives this item its own drawable state. Without it, the colour filter and
            // alpha below would also change every other use of the same icon resource.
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
                // Entry 3 keeps its icon fully opaque. The other blue entries are dimmed to 100 of
                // 255 alpha.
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
                // Returning false leaves the click unconsumed after the menu has been dismissed.
                popupMenu.dismiss();
                switch (menuItem.getItemId()) {
                    case com.helloenglish.ielts.R.id.bookmarkButton:
                        // callOnClick() only runs the click listener and exists from API 15. Older
                        // devices fall back to performClick(), which also plays the click sound
                        // and sends the accessibility event.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            ForumQuestionDetailsFragment.getBookmarkButton(ForumQuestionDetailsFragment.this).callOnClick();
                            break;
                        }
                        ForumQuestionDetailsFragment.getBookmarkButton(ForumQuestionDetailsFragment.this).performClick();
                        break;
                    case com.helloenglish.ielts.R.id.copyLinkButton:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            ForumQuestionDetailsFragment.getCopyLinkButton(ForumQuestionDetailsFragment.this).callOnClick();
                            break;
                        }
                        ForumQuestionDetailsFragment.getCopyLinkButton(ForumQuestionDetailsFragment.this).performClick();
                        break;
                    case com.helloenglish.ielts.R.id.deleteQuestionButton:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            ForumQuestionDetailsFragment.getDeleteQuestionButton(ForumQuestionDetailsFragment.this).callOnClick();
                            break;
                        }
                        ForumQuestionDetailsFragment.getDeleteQuestionButton(ForumQuestionDetailsFragment.this).performClick();
                        break;
                    case com.helloenglish.ielts.R.id.reportQuestionButton:
                        ForumQuestionDetailsFragment.showReportOptions(ForumQuestionDetailsFragment.this, anchor);
                        break;
                    case com.helloenglish.ielts.R.id.shareQuestionLinkButton:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            ForumQuestionDetailsFragment.getShareQuestionLinkButton(ForumQuestionDetailsFragment.this).callOnClick();
                            break;
                        }
                        ForumQuestionDetailsFragment.getShareQuestionLinkButton(ForumQuestionDetailsFragment.this).performClick();
                        break;
                    case com.helloenglish.ielts.R.id.shareWithFriendButton:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            ForumQuestionDetailsFragment.getShareWithFriendButton(ForumQuestionDetailsFragment.this).callOnClick();
                            break;
                        }
                        ForumQuestionDetailsFragment.getShareWithFriendButton(ForumQuestionDetailsFragment.this).performClick();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // The fragment can be detached while the menu is being built, and getActivity() would then
        // be null, so isAdded() is checked again before the helper is created and shown.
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

    public final void showShareLayout() {
        scrollView.setVisibility(View.VISIBLE);
        // The share sheet slides up from one scroll-view height below its place to its final
        // position in 200 ms. setFillAfter keeps it there once the animation ends.
        TranslateAnimation animation = new TranslateAnim(0.0F, 0.0F, scrollView.getHeight(), 0.0F);
        animation.setFillAfter(true);
        animation.setDuration(200L);
        scrollView.startAnimation(animation);
        shareLayout.setVisibility(View.VISIBLE);
    }

    public void submitNestedAnswer() {
        // The reply is trimmed before checking and sending, so surrounding whitespace never
        // reaches the server.
        final String replyText = replyEditText.getText().toString().trim();
        // If isLinkAllowed rejects the text, nothing is sent and the loading indicator is not
        // shown.
        if (!isLinkAllowed(replyText)) {
            return;
        }
        Log.d("AddQuestion", "The question is " + replyText);
        if (CAUtility.isConnectedToInternet(activity)) {
            showLoadingDiv();
            // The server call is synchronous, so it runs on a new thread to keep the UI thread
            // free.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ForumQuestionDetailsFragment.getReplyEditText(ForumQuestionDetailsFragment.this).clearFocus();
                        InputMethodManager imm = (InputMethodManager) ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this)
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(ForumQuestionDetailsFragment.getReplyEditText(ForumQuestionDetailsFragment.this)
                                .getWindowToken(), 0);
                    } catch (Throwable e) {
                    }
                    // Any exception from the submission is only printed. Success and error
                    // feedback come from submitNestedAnswerToCA itself.
                    try {
                        ForumQuestionDetailsFragment.this.submitNestedAnswerToCA(replyText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // The offline toast uses the special-language typeface when one exists, so the message
            // renders in that script.
            Toast mytoast = Toast.makeText(activity, com.helloenglish.ielts.R.string.network_error_1, Toast.LENGTH_LONG);
            Typeface faceLight = Defaults.getSpecialLanguageTypeface(activity);
            if (faceLight != null) {
                CAUtility.setFontToAllTextView(activity, mytoast.getView(), faceLight);
            }
            mytoast.show();
        }
    }

    /**
     * This method is called off the UI thread and blocks on the server call. Every view update is
     * posted back with runOnUiThread.
     */
    public void submitNestedAnswerToCA(String replyText) throws Exception {
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("replyText", replyText));
        params.add(new CAServerParameter("questionId", questionId));
        params.add(new CAServerParameter("answerId", answerId));
        params.add(new CAServerParameter("language", Defaults.getInstance(activity.getBaseContext()).fromLanguage));
        params.add(new CAServerParameter("helloCode", Preferences.get(activity, "USER_HELLO_CODE", "")));
        String response = CAServerInterface.callHelloEnglishActionSync(activity, "submitAnswerReply", params);
        // An empty or invalid response is treated as a connection failure: a toast is shown and
        // the loading indicator is hidden.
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
        // A response counts as success only when "status" is true. The new reply's id and body are
        // then read from "lastReply".
        if (responseObject.optBoolean("status")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ForumQuestionDetailsFragment.getReplyEditText(ForumQuestionDetailsFragment.this).setText("");
                        ForumQuestionDetailsFragment.this.hideLoadingDiv();
                        try {
                            // Rebuild the nested list: header, existing replies, then the new reply
                            ArrayList updatedList = new ArrayList<>();
                            updatedList.add(ForumQuestionDetailsFragment.getNestedAnswers(ForumQuestionDetailsFragment.this).get(0));
                            HashMap<String, String> reply = new HashMap<>();
                            String firstName = Preferences.get(ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this),
                                    "USER_FIRSTNAME", "");
                            Preferences.get(ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this),
                                    "USER_LASTNAME", "");
                            reply.put("ansId", responseObject.getJSONObject("lastReply").getString("replyId"));
                            reply.put("answerCreationDate", "0 min ago");
                            // The name from the server is used when present. Otherwise the user's
                            // stored first name is shown.
                            reply.put("userName",
                                    responseObject.getJSONObject("lastReply").has("name")
                                    ? responseObject.getJSONObject("lastReply").getString("name") : firstName);
                            // Counters and vote flags are stored as the strings "0", because the
                            // list entries hold only string values.
                            reply.put("occupation", "{\"occupation\":{}}");
                            reply.put("isDownvote", "0");
                            reply.put("isUpvote", "0");
                            reply.put("ansUpVotesCount", "0");
                            reply.put("ansDownVotesCount", "0");
                            reply.put("netVotes", "0");
                            reply.put("helloCode", ForumQuestionDetailsFragment.getHelloCode(ForumQuestionDetailsFragment.this));
                            if (responseObject.getJSONObject("lastReply").has("image")) {
                                reply.put("image", responseObject.getJSONObject("lastReply").getString("image"));
                            } else {
                                reply.put("image", "");
                            }
                            reply.put("ansBody", responseObject.getJSONObject("lastReply").getString("body"));
                            for (int i = 1; i
                                    < ForumQuestionDetailsFragment.getNestedAnswers(ForumQuestionDetailsFragment.this).size(); i++) {
                                if (!((HashMap) ForumQuestionDetailsFragment.getNestedAnswers(ForumQuestionDetailsFragment.this)
                                        .get(i)).containsKey("noAnswer")) {
                                    updatedList.add(ForumQuestionDetailsFragment.getNestedAnswers(ForumQuestionDetailsFragment.this).get(i));
                                }
                            }
                            updatedList.add(reply);
                            ForumQuestionDetailsFragment.setNestedAnswers(ForumQuestionDetailsFragment.this, updatedList);
                            ((NestedCommentsListAdapter) ForumQuestionDetailsFragment.getNestedAnswersListView(ForumQuestionDetailsFragment.this)
                                    .getAdapter()).notifyDataSetChanged();
                            ForumQuestionDetailsFragment.getNestedAnswersListView(ForumQuestionDetailsFragment.this)
                                    .smoothScrollToPosition(ForumQuestionDetailsFragment.getNestedAnswersListView(ForumQuestionDetailsFragment.this)
                                    .getAdapter().getCount() - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Increase the reply count of the parent answer
                            for (int i = 0; i < ForumQuestionDetailsFragment.getAnswers(ForumQuestionDetailsFragment.this).size(); i++) {
                                HashMap answer = (HashMap) ForumQuestionDetailsFragment.getAnswers(ForumQuestionDetailsFragment.this).get(i);
                                if (answer.get("ansId") != null
                                        && ((String) answer.get("ansId")).equalsIgnoreCase(ForumQuestionDetailsFragment.this.parentAnswerId)) {
                                    answer.put("replyCount",
                                            String.valueOf(Integer.parseInt((String) answer.get("replyCount")) + 1));
                                    break;
                                }
                            }
                            ((ArticleListAdapter) ForumQuestionDetailsFragment.getAnswersListView(ForumQuestionDetailsFragment.this)
                                    .getAdapter()).notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAAnalyticsUtility.sendEvent("Forum", "ForumPostedNestedAnswer", "");
                        FirebaseAnalytics.getInstance(ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this))
                                .logEvent("ForumNestedPostedAnswer", null);
                        Toast mytoast = Toast.makeText(ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this),
                                "Reply posted", Toast.LENGTH_LONG);
                        Typeface faceLight = Defaults.getSpecialLanguageTypeface(ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this));
                        if (faceLight != null) {
                            CAUtility.setFontToAllTextView(ForumQuestionDetailsFragment.getHostActivity(ForumQuestionDetailsFragment.this),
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
}
