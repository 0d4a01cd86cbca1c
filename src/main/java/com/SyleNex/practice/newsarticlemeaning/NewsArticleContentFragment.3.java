package com.SyleNex.practice.newsarticlemeaning;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows one news article in a WebView, asks word questions, counts coins for correct
 * answers and shows how many users completed the article.
 */
public class NewsArticleContentFragment extends Fragment {

    /**
     * Grows by coinsPerQuestion on each correct answer and is the amount stored and broadcast by
     * completeArticle.
     */
    public int coinsEarned = 0;
    public int animationCounter = 0;
    public boolean isBonus=false,isExpanded=false;

    public AddItemListener addItemListener;
    public DictionaryDownloadListener dictionaryDownloadListener;

    public JSONArray difficultWordsArray;
    public int currentQuestionId;
    public JSONArray coinsStatusArray;
    public JSONArray pendingQuestions;
    public CoinsEarnedAnimation coinsEarnedAnimation;
    public int coinsPerQuestion;
    public int correctOption = 0;
    public boolean isAnswering = false;
    public boolean hasCompletedTask = false;
    public boolean isWordSelected;
    public boolean isLoaded = false;
    public ArrayList<Integer> answerIds;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * "0" means the count is not known yet: showCompletedCount keeps the count layout hidden and
     * fetches from the server while it stays "0".
     */
    public String completedCount = "0";
    public String analyticsFlag = "";

    public LinearLayout contentLayout;
    public TextView questionText;
    public TextView headingText;
    public Button optionButton1;
    public Button optionButton2;
    public Button favoriteButton;
    public ScrollView articleScroll;
    public WebView articleWebView;
    public ScrollView meaningScroll;
    public String articleBody;
    public DatabaseInterface databaseInterface;
    public String activityId;
    public RelativeLayout completedCountLayout;
    public RelativeLayout shareLayout;
    public TextView completedCountText;

    // Dims a view while it is pressed or the finger moves on it.
    public View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                view.setAlpha(1.0f);
            } else {
                view.setAlpha(0.7f);
            }
            // Returning false leaves the event unconsumed, so click handling on the view still
            // runs.
            return false;
        }
    };

    /**
     * Shows a cached count at once; otherwise fetches it on a background thread, only when online,
     * and shows it only if the server gave a non-"0" value.
     */
    public final void showCompletedCount() {
        if (!"0".equalsIgnoreCase(completedCount)) {
            completedCountText.setText(completedCount);
            completedCountLayout.setVisibility(View.VISIBLE);
        }else if (isAdded()){
            if (CAUtility.isConnectedToInternet(getActivity())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NewsArticleContentFragment fragment = NewsArticleContentFragment.this;
                        NewsArticleContentFragment.accessSetCompletedCount(fragment,
                                NewsArticleContentFragment.accessFetchCompletedCount(fragment, NewsArticleContentFragment.accessActivityId(fragment)));
                        // The fragment may have been detached while the request ran, and
                        // getActivity() would then return null.
                        if (!isAdded())
                            return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!"0".equalsIgnoreCase(NewsArticleContentFragment.accessCompletedCount(NewsArticleContentFragment.this))) {
                                    NewsArticleContentFragment.accessCompletedCountText(NewsArticleContentFragment.this)
                                            .setText(NewsArticleContentFragment.accessCompletedCount(NewsArticleContentFragment.this));
                                    NewsArticleContentFragment.accessCompletedCountLayout(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Scrolls back to the top, reports completion, saves the coins on a background thread and
     * marks the host activity's result as OK.
     */
    public final void completeArticle() {
        articleScroll.fullScroll(ScrollView.FOCUS_UP);

        // The broadcast carries the coin total only when the task was completed; otherwise no
        // broadcast is sent.
        if (hasCompletedTask) {
            Intent intent = new Intent("com.task.completed.status");
            intent.putExtra("completed", true);
            Log.d("BroadcastTest", "completeStatus coins : " + coinsEarned);
            intent.putExtra("coins", coinsEarned);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        showCoinsWon();

        // Both flags can be set, in which case "normal" is sent first and then "revision".
        if (isBonus)
            updateArticleStatus("normal");
        if (isExpanded)
            updateArticleStatus("revision");

        // Store the coins earned for this article.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                // activityId must parse as an integer here. coinsEarned is read when the thread
                // runs, not when it is started.
                databaseInterface.updateUserCoins(UserEarning.getUserId(getActivity()),
                        UserEarning.EarnedVia.NEWS_READING,
                        Integer.valueOf(NewsArticleContentFragment.accessActivityId(NewsArticleContentFragment.this)),
                        coinsEarned, NewsArticleContentFragment.accessActivityId(NewsArticleContentFragment.this));
                CAUtility.saveActivityCompletionInfo(Integer.valueOf(NewsArticleContentFragment.accessActivityId(NewsArticleContentFragment.this)), 6);
            }
        }).start();

        if (!isAdded())
            return;
        // Sets RESULT_OK even when no broadcast was sent.
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Formats a count with a K, L or M suffix, e.g. 4.3K.
     **/
    public final String formatCount(int myNum) {
        String counterValue = "0";

        String country = CAUtility.getCountry(TimeZone.getDefault());

        // Worked values: 999 gives "999", 5000 gives "5K", 4300 gives "4.3K", and outside the lakh
        // countries 250000 gives "250K" and 1500000 gives "1.5M".
        if (myNum < 1000) {
            counterValue = String.valueOf(myNum);
        } else if (myNum >= 1000 && myNum < 100000) {
            //1000-99999
            float num = myNum / 1000f;
            // Every branch returns "0" when detached, the same value as "unknown".
            if (!isAdded())
                return "0";
            int localeCode = CAUtility.shouldSetEnglishLocaleForString(getActivity());

            // Code 0 formats with US digits, 1 with English (India) and anything else with the
            // device locale, which also picks the decimal separator.
            if (localeCode == 0) {
                // Whole values drop the decimal, so 5.0 prints as "5", not "5.0".
                counterValue = (num % 1 == 0) ? String.format(Locale.US, "%d", (int) num) + "K" : String.format(Locale.US, "%.1f", num) + "K";
            } else if (localeCode == 1) {
                counterValue = (num % 1 == 0) ? String.format(new Locale("en", "in"), "%d", (int) num) + "K" : String.format(new Locale("en", "in"), "%.1f", num) + "K";
            } else {
                counterValue = (num % 1 == 0) ? String.format(Locale.getDefault(), "%d", (int) num) + "K" : String.format(Locale.getDefault(), "%.1f", num) + "K";
            }
        } else if (myNum >= 100000 && myNum < 1000000) {
            // For these countries lakh units start at 100000: 250000 gives "2.5L".
            if (country.equals("India") || country.equals("Pakistan") || country.equals("Bangladesh") || country.equals("Nepal")) {
                // L
                float num = myNum / 100000.0f;
                if (!isAdded())
                    return "0";
                int localeCode = CAUtility.shouldSetEnglishLocaleForString(getActivity());

                if (localeCode == 0) {
                    counterValue = (num % 1 == 0) ? String.format(Locale.US, "%d", (int) num) + "L" : String.format(Locale.US, "%.1f", num) + "L";
                } else if (localeCode == 1) {
                    counterValue = (num % 1 == 0) ? String.format(new Locale("en", "in"), "%d", (int) num) + "L" : String.format(new Locale("en", "in"), "%.1f", num) + "L";
                } else {
                    counterValue = (num % 1 == 0) ? String.format(Locale.getDefault(), "%d", (int) num) + "L" : String.format(Locale.getDefault(), "%.1f", num) + "L";
                }
            } else {
                // K
                float num = myNum / 1000.0f;
                if (!isAdded())
                    return "0";
                int localeCode = CAUtility.shouldSetEnglishLocaleForString(getActivity());

                if (localeCode == 0) {
                    counterValue = (num % 1 == 0) ? String.format(Locale.US, "%d", (int) num) + "K" : String.format(Locale.US, "%.1f", num) + "K";
                } else if (localeCode == 1) {
                    counterValue = (num % 1 == 0) ? String.format(new Locale("en", "in"), "%d", (int) num) + "K" : String.format(new Locale("en", "in"), "%.1f", num) + "K";
                } else {
                    counterValue = (num % 1 == 0) ? String.format(Locale.getDefault(), "%d", (int) num) + "K" : String.format(Locale.getDefault(), "%.1f", num) + "K";
                }
            }
        } else {
            // Lakh units continue past a million, so 2500000 gives "25L", not "2.5M".
            if (country.equals("India") || country.equals("Pakistan") || country.equals("Bangladesh") || country.equals("Nepal")) {
                // L
                float num = myNum / 100000.0f;
                if (!isAdded())
                    return "0";
                int localeCode = CAUtility.shouldSetEnglishLocaleForString(getActivity());

                if (localeCode == 0) {
                    counterValue = (num % 1 == 0) ? String.format(Locale.US, "%d", (int) num) + "L" : String.format(Locale.US, "%.1f", num) + "L";
                } else if (localeCode == 1) {
                    counterValue = (num % 1 == 0) ? String.format(new Locale("en", "in"), "%d", (int) num) + "L" : String.format(new Locale("en", "in"), "%.1f", num) + "L";
                } else {
                    counterValue = (num % 1 == 0) ? String.format(Locale.getDefault(), "%d", (int) num) + "L" : String.format(Locale.getDefault(), "%.1f", num) + "L";
                }
            } else {
                // M
                float num = myNum / 1000000.0f;
                if (!isAdded())
                    return "0";
                int localeCode = CAUtility.shouldSetEnglishLocaleForString(getActivity());

                if (localeCode == 0) {
                    counterValue = (num % 1 == 0) ? String.format(Locale.US, "%d", (int) num) + "M" : String.format(Locale.US, "%.1f", num) + "M";
                } else if (localeCode == 1) {
                    counterValue = (num % 1 == 0) ? String.format(new Locale("en", "in"), "%d", (int) num) + "M" : String.format(new Locale("en", "in"), "%.1f", num) + "M";
                } else {
                    counterValue = (num % 1 == 0) ? String.format(Locale.getDefault(), "%d", (int) num) + "M" : String.format(Locale.getDefault(), "%.1f", num) + "M";
                }
            }
        }
        return counterValue;
    }

    /**
     * Stores the server's "success" array in difficultWordsArray. Any exception, including
     * malformed JSON, gives false.
     */
    public final boolean fetchRelatedNews() {
        boolean result = false;
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("newsId", activityId));
            if (!isAdded())
                return false;
            params.add(new CAServerParameter("language", Defaults.getInstance(getActivity()).fromLanguage));
            if (!isAdded())
                return false;
            String networkResponse = CAServerInterface.callHelloEnglishActionSync(getActivity(), "getRelatedNewsForNews", params);

            JSONObject networkResponseJson = new JSONObject(networkResponse);
            String success = networkResponseJson.optString("success");
            if (CAUtility.isValidString(success)) {
                difficultWordsArray = new JSONArray(success);
            }
            // True whenever difficultWordsArray is non-null, including a value kept from an
            // earlier call.
            if (difficultWordsArray != null)
                result = true;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the formatted count, or "0" when detached, on any error or when the response has no
     * count.
     */
    public final String fetchCompletedCount(String id) {

        String result = "0";
        try {
            if (!isAdded())
                return result;
            // Create the URL.
            String url = Practice.BASE_URL+"/api/metadata" + "?" + "access_token" + "=" + UserEarning.getUserId(getActivity());
            url += "&target=news:" + id;
            if (!isAdded())
                return result;
            url += "&city=" + Preferences.get(getActivity(), "LOCATION_CITY_SERVER", "");
            if (!isAdded())
                return result;
            url += "&group=" + Defaults.getInstance(getActivity()).fromLanguage;

            // Make request to server and get response
            String jsonResult = Practice.getRequest(url);
            JSONObject responseJson = new JSONObject(jsonResult);
            JSONArray successArray = responseJson.optJSONArray("success");
            if (successArray != null && successArray.length() > 0) {
                JSONObject tagsJson = successArray.optJSONObject(0);
                if (tagsJson != null) {
                    String completedText = tagsJson.optString("totalCompletedCount");
                    if (CAUtility.isValidString(completedText)) {
                        // A non-numeric count throws NumberFormatException, which the catch turns
                        // into "0".
                        result = formatCount(Integer.valueOf(completedText));
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return result;
    }

    /**
     * Slides the meaning panel down by its own height over 200 ms before hiding it. When the share
     * layout is already hidden, both views are hidden at once.
     */
    public final void hideShareLayout() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            TranslateAnimation toBottom = new TranslateAnim(0 /*fromXdelta*/, 0 /*toXDelta*/, 0 /*fromYDelta*/, meaningScroll.getHeight() /*toYDelta*/);
            // Keeps the panel at the end position until the listener clears the animation, so it
            // does not jump back before it is hidden.
            toBottom.setFillAfter(true);
            toBottom.setDuration(200);
            toBottom.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the animation first lets the panel show in its normal position next
                    // time it is made visible.
                    NewsArticleContentFragment.accessMeaningScroll(NewsArticleContentFragment.this).clearAnimation();
                    NewsArticleContentFragment.accessMeaningScroll(NewsArticleContentFragment.this).setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                }
            });
            meaningScroll.startAnimation(toBottom);
        } else {
            shareLayout.setVisibility(View.GONE);
            meaningScroll.setVisibility(View.GONE);
        }
    }

    public final void loadArticleHtml() {

        int textSize = 16;
        int articleSize = 1;

        // Values 1, 2 and 3 give 16, 19 and 21 px. Any other stored value keeps 16.
        articleSize = Preferences.get(getActivity(), "ARTICLE_FONT_SIZE", 1);

        switch (articleSize) {
            case 1:
                textSize = 16;
                break;
            case 2:
                textSize = 19;
                break;
            case 3:
                textSize = 21;
                break;
        }
        // The compound assignment truncates back to int: 19 becomes 28, not 28.5.
        if (CAUtility.isTablet(getActivity()))
            textSize *= 1.5;
        String finalHtmlData;
        // When the body has its own head, that content is merged into the fixed head.
        if (articleBody.indexOf("<head>") > -1 && articleBody.indexOf("</head>") > -1) {
            String head = "<html>" +
                    "<head> <title>Hello English</title> <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'> <meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'> <meta name='viewport' content='initial-scale=1,maximum-scale=1,user-scalable=no'> <meta name='apple-mobile-web-app-capable' content='yes'>" + articleBody.substring((articleBody.indexOf("<head>") + ("<head>").length()), articleBody.indexOf("</head>"))
                    + "</head>" +
                    "<body>";
            // Overwrites the field with the part after </head>, so a second call finds no head and
            // takes the else branch.
            articleBody = articleBody.substring((articleBody.indexOf("</head>") + ("</head>").length()), articleBody.length());

            finalHtmlData = head + articleBody;
        } else {
            String head = "<html>" +
                    "<head> <title>Hello English</title> <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'> <meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'> <meta name='viewport' content='initial-scale=1,maximum-scale=1,user-scalable=no'> <meta name='apple-mobile-web-app-capable' content='yes'></head>" +
                    "<body>";
            finalHtmlData = head + articleBody;
        }

        // The script needs a JavaScript interface registered on the WebView as "Android" with
        // wordClick and checkForDifficultWords. Spans with class notClickable ignore taps.
        finalHtmlData += "<script " +
                "src='js/jquery-1.10.2.min.js'" +
                " ></script>" +
                "<script>$(function(){ $('span').click(function(){if($(this).hasClass('notClickable')){return;} $('span').css('background',''); $(this).css('background','rgba(248, 206, 70,.3)'); Android.wordClick($(this).text()); }); $('span').each(function(){var status = Android.checkForDifficultWords($(this).text());if(status == 'true'|| status){$(this).css('text-decoration','underline');} })});</script>";

        // Heading sizes scale from textSize: with 16 px, h1 is 22.4 px and h4 is 17.6 px.
        finalHtmlData += "<style>body{margin:0px;padding:0px;}ul{padding: 0px 0px 0px 20px;}body,table,td,p,div{color:#2B3E50;font-size:" + textSize + "px;}h1{font-size:" + 1.4 * textSize + "px!important;}h2{font-size:" + 1.3 * textSize + "px!important;}h3{font-size:" + 1.2 * textSize + "px!important;}h4{font-size:" + 1.1 * textSize + "px!important;}img{width:100%;}a{color:#49bdec!important;}</style>";

        finalHtmlData += "</body></html>";
        // The asset base URL is what lets the relative js/jquery path load from the app's assets.
        articleWebView.loadDataWithBaseURL("file:///android_asset/", finalHtmlData, "text/html", "UTF-8", null);
    }

    public final void loadQuestions() {
        // Reset first, so every early return leaves an empty list rather than questions from an
        // earlier load.
        pendingQuestions = new JSONArray();
        if (databaseInterface == null || activityId == null)
            return;
        // Get all available questions from the table
        coinsStatusArray = databaseInterface.getNewsQuestionDataFromTable(activityId);

        if (coinsStatusArray.length() == 0)
            return;
        // Pick the first three questions
        for (int i = 0; i < 3; i++) {
            try {
                // With fewer than three stored questions the missing indexes throw JSONException,
                // which is caught, so fewer questions are queued.
                JSONObject questionJson = coinsStatusArray.getJSONObject(i);
                pendingQuestions.put(questionJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!isAdded())
            return;
        // Posted to the UI thread, so this method can run on a background thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NewsArticleContentFragment.accessStartReading(NewsArticleContentFragment.this);
            }
        });
    }

    /**
     * Priority order: close the share panel, then clear a shown answer, then answer the open
     * question, and only then leave the screen.
     */
    public final void handleBackPress() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            hideShareLayout();
        } else if (isWordSelected && !optionButton1.isEnabled()) {
            // Options are disabled once an answer is shown, so back press only resets them.
            resetOptions();
        } else if (isWordSelected) {
            // Answers by clicking an option other than correctOption. For any value besides 1, 2
            // or 3 nothing is clicked, though isAnswering stays true.
            isAnswering = true;
            if (correctOption == 1) {
                // callOnClick exists only from API 15.
                if (Build.VERSION.SDK_INT >= 15) {
                    optionButton2.callOnClick();
                } else {
                    optionButton2.performClick();
                }
            } else if (correctOption == 2) {
                if (Build.VERSION.SDK_INT >= 15) {
                    optionButton1.callOnClick();
                } else {
                    optionButton1.performClick();
                }
            } else if (correctOption == 3) {
                if (Build.VERSION.SDK_INT >= 15) {
                    optionButton1.callOnClick();
                } else {
                    optionButton1.performClick();
                }

            }
        } else {
            CATTSUtility.stopSpeakingLearningLanguageWords();
            // When a listener is set it handles back press and the screen is not finished here.
            if(addItemListener!=null){
                addItemListener.setItem();
            } else {
                coinsEarnedAnimation.showAd();
                // Uses the transition exit only above KitKat and only after the task is completed.
                // Otherwise it finishes with a slide animation.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && hasCompletedTask) {
                    if (!isAdded())
                        return;
                    getActivity().finishAfterTransition();
                } else {
                    getActivity().finish();
                    if (!isAdded())
                        return;
                    getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        }
    }

    /**
     * option 1, 2 and 3 map to optionButton1, optionButton2 and favoriteButton. Any other value
     * leaves the logged response empty.
     */
    public final void onCorrectAnswer(int option) {
        // Record this answer as correct
        ArrayList<Integer> currentAnswerDetails = new ArrayList<>();
        // answerIds must not be empty, because its last element is taken as the current answer.
        currentAnswerDetails.add(answerIds.get(answerIds.size() - 1));
        currentAnswerDetails.add(1);
        answerHistory.add(currentAnswerDetails);
        String tag = "";

        if (option == 1) {
            optionButton1.setBackgroundResource(R.color.ca_green);
            tag=optionButton1.getText().toString();
        } else if (option == 2) {
            optionButton2.setBackgroundResource(R.color.ca_green);
            tag=optionButton2.getText().toString();
        } else if (option == 3) {
            favoriteButton.setBackgroundResource(R.color.ca_green);
            tag=favoriteButton.getText().toString();
        }
        Log.d("NewsAnalytics", "onCorrect news " + analyticsFlag);
        // Compared ignoring case, so "Yes" and "YES" also send.
        if (analyticsFlag.toLowerCase().equals("yes")) {
            // Returning here also skips the coin increment, the status update and the coin
            // animation below.
            if (!isAdded())
                return;
            CAAnalyticsUtility.sendActivityQuestionAnalytics(getActivity(), "News", activityId, String.valueOf(currentQuestionId), 1, tag);
        }

        // Logs at most the first 31 characters of the option text.
        String optionTruncated = tag.substring(0, Math.min(tag.length(), 31));
        if (firebaseAnalytics != null) {
            Bundle fireBaseAnalyticsBundle = new Bundle();
            fireBaseAnalyticsBundle.putString("actvity_id", activityId);
            fireBaseAnalyticsBundle.putString("question_id", String.valueOf(currentQuestionId));
            fireBaseAnalyticsBundle.putString("response", optionTruncated);
            fireBaseAnalyticsBundle.putString("isCorrect", "1");
            firebaseAnalytics.logEvent("News_question_response", fireBaseAnalyticsBundle);
        }

        // Increment the total coins earned
        coinsEarned += coinsPerQuestion;
        // Store as correct
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Failures are ignored, so the question may stay unmarked in the database while
                // its coins are still counted.
                try {
                    databaseInterface.updateNewsQuestionStatus(NewsArticleContentFragment.accessActivityId(NewsArticleContentFragment.this),
                            String.valueOf(currentQuestionId), 1);
                } catch (Exception e) {

                }
            }
        }).start();

        // Run the coin animation
        coinsEarnedAnimation.runCoinAnimation(String.valueOf(coinsPerQuestion));
    }



    /**
     * When set, back press calls setItem instead of closing the screen.
     */
    public interface AddItemListener{
        void setItem();
        boolean openRelatedNews(String id);
        void updateViewPager(JSONArray newRelatedArticles,String activityId,int articlePosition);
        void setWordListData(String articleId);
    }




}
