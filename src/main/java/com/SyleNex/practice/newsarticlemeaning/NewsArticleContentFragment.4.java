package com.SyleNex.practice.newsarticlemeaning;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To show News summary and associate quiz
 */
public class NewsArticleContentFragment extends Fragment{
    public FirebaseAnalytics firebaseAnalytics;
    public String analyticsFlag = "";
    public ImageView firstStatusIcon;
    public ImageView saveButton;
    public RelativeLayout closeLayout;
    public LinearLayout answerLayout1;
    public LinearLayout answerLayout2;
    public LinearLayout answerLayout3;
    public Button optionButton1;
    public Button optionButton2;
    public Button favoriteButton;
    public ImageView bookmarkButton;
    public ArrayList<Integer> answerIds;
    public String articleId;
    public String activityId;
    public TextView questionText;
    public TextView resultText;
    public LinearLayout answerLayout;
    public RelativeLayout resultLayout;
    public Button answerButton1;
    public Button answerButton2;
    public Button answerButton3;
    public int currentPosition = 0;
    public String articleBody;
    public int selectedOption;
    public int correctOption = 0;
    public boolean isAnswered;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public JSONArray pendingQuestions;
    public JSONArray coinsStatusArray;
    public int currentQuestionId;
    public TextView sourceLinkView;
    public DatabaseInterface databaseInterface;
    public String searchText = "";

    /**
     * Marks the most recent question as answered wrongly and shows the chosen option in red and
     * the correct one in green. Expects showQuestion to have run first, since the question id is
     * read from the last entry of answerIds; an empty list throws.
     */
    public final void logIncorrectAnswer(int selectedPosition) {
        ArrayList questionHistory = new ArrayList();
        questionHistory.add(this.answerIds.get(this.answerIds.size() - 1));
        // A second value of 0 records the answer as incorrect.
        questionHistory.add(0);
        this.answerHistory.add(questionHistory);
        String selectedAnswer = "";
        if(selectedPosition == 1) {
            this.optionButton1.setBackgroundResource(R.color.ca_red);
            selectedAnswer = optionButton1.getText().toString();
        } else if(selectedPosition == 2) {
            this.optionButton2.setBackgroundResource(R.color.ca_red);
            selectedAnswer = optionButton2.getText().toString();
        } else if(selectedPosition == 3) {
            this.favoriteButton.setBackgroundResource(R.color.ca_red);
            selectedAnswer = favoriteButton.getText().toString();
        }

        if(this.correctOption == 1) {
            this.optionButton1.setBackgroundResource(R.color.ca_green);
        } else if(this.correctOption == 2) {
            this.optionButton2.setBackgroundResource(R.color.ca_green);
        } else if(this.correctOption == 3) {
            this.favoriteButton.setBackgroundResource(R.color.ca_green);
        }

        Log.d("NewsAnalytics","onInccorrect news "+analyticsFlag);
        // Compared in lower case, so "YES" or "Yes" also enables the event; the default empty flag
        // leaves it off.
        if (analyticsFlag.toLowerCase().equals("yes")) {
            CAAnalyticsUtility.sendActivityQuestionAnalytics(getActivity(), "News", activityId, "" + currentQuestionId, 0, selectedAnswer);
        }

        String newResponse = selectedAnswer;
        // Caps the logged response at 31 characters, taking the shorter length so substring never
        // runs past the end: a 40-character answer logs its first 31, a 10-character one logs all
        // 10.
        int maxLength = 31;
        if(selectedAnswer.length() < maxLength){
            maxLength = selectedAnswer.length();
        }
        newResponse = selectedAnswer.substring(0, maxLength);
        if(firebaseAnalytics!=null){
            Bundle bundle = new Bundle();
            bundle.putString("actvity_id",activityId);
            bundle.putString("question_id",""+currentQuestionId);
            bundle.putString("response",newResponse);
            bundle.putString("isCorrect", "0");
            firebaseAnalytics.logEvent("News_question_response", bundle);
        }
    }

    /***
     * Saves the article content in the database for offline reading and shows the result in a toast
     */
    public final void saveArticleOffline() {
        // Stays 0 when the insert throws, so a failed save shows the error toast.
        int n = 0;
        try {

            n = databaseInterface.setNewsArticleContent(activityId, articleId, articleBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (n > 0) {
            // getActivity() is null once the fragment is detached, so nothing is shown then.
            if(!isAdded()){return;}
            // Posted to the UI thread so this method can be called off the main thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    CAUtility.showToast("Saved Offline");
                }
            });
        } else {
            if(!isAdded()){return;}
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    CAUtility.showToast("Error. Try again.");
                }
            });
        }
    }
    /**
     * Opens the meaning screen for an article, passing searchText under "smallImageName" and
     * articleType as both title and task title.
     */
    public final void launchArticleMeaning(String articleId, String myFeedId, String articleType, int index, String shouldTrackNewsActivity){
        Bundle bundle = new Bundle();
        bundle.putString("articleId", articleId);
        // Rechecked before each getActivity() call because the fragment can detach between steps.
        if(!isAdded()){return;}
        bundle.putString("language", Defaults.getInstance(getActivity()).fromLanguage);
        bundle.putString("category", myFeedId);
        bundle.putString("smallImageName", searchText);
        bundle.putString("title", articleType);
        bundle.putInt("callingfrom", 1);
        bundle.putInt("position", index);
        bundle.putString("taskTitle", articleType);
        bundle.putString("shouldTrack", shouldTrackNewsActivity);
        if(!isAdded()){return;}
        Intent newsMeaningIntent = new Intent(getActivity(), NewsArticleMeaningNew.class);
        newsMeaningIntent.putExtras(bundle);
        startActivity(newsMeaningIntent);
        if(!isAdded()){return;}
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Shows the question at a 1-based position, shuffles its answer among the three option
     * buttons, and marks it as shown in the database.
     */
    public final void showQuestion(int position) {
        this.currentPosition = position;
        this.questionText.setText("hello");
        this.resultLayout.setVisibility(View.GONE);
        this.answerLayout.setVisibility(View.GONE);
        this.answerButton1.setEnabled(false);
        this.answerButton2.setEnabled(false);
        this.answerButton3.setEnabled(false);
        this.optionButton1.setAlpha(1.0F);
        this.optionButton2.setAlpha(1.0F);
        this.optionButton2.setAlpha(1.0F);

        // the question status is only updated when the question could be shown
        boolean questionShown = false;
        try {
            // throws when there is no entry for this question
            this.pendingQuestions.getJSONObject(position - 1);
            JSONObject questionObject = this.coinsStatusArray.getJSONObject(position - 1);
            String question = questionObject.getString("question");
            String answer = questionObject.getString("answer");
            String options1 = questionObject.getString("option1");
            String options2 = questionObject.getString("option2");
            this.selectedOption = 0;
            this.currentQuestionId = questionObject.getInt("questionId");
            this.questionText.setText(question);
            // Math.random() is in [0, 1), so this gives 1, 2 or 3 for the correct button and 1 or
            // 2 for the order of the two other options.
            int correctPos = (int) (Math.random() * 3.0D + 1.0D);
            int optionPos = (int) (Math.random() * 2.0D + 1.0D);
            // logIncorrectAnswer uses this to colour the correct button green.
            this.correctOption = correctPos;
            if(correctPos == 1) {
                this.optionButton1.setText(answer);
                if(optionPos == 1) {
                    this.optionButton2.setText(options2);
                    this.favoriteButton.setText(options1);
                } else {
                    this.optionButton2.setText(options1);
                    this.favoriteButton.setText(options2);
                }
            } else if(correctPos == 2) {
                this.optionButton2.setText(answer);
                if(optionPos == 1) {
                    this.optionButton1.setText(options1);
                    this.favoriteButton.setText(options2);
                } else {
                    this.optionButton1.setText(options2);
                    this.favoriteButton.setText(options1);
                }
            } else if(correctPos == 3) {
                this.favoriteButton.setText(answer);
                if(optionPos == 1) {
                    this.optionButton2.setText(options2);
                    this.optionButton1.setText(options1);
                } else {
                    this.optionButton2.setText(options1);
                    this.optionButton1.setText(options2);
                }
            }
            // Texts over 50 characters drop from 18 to 15 (unit 1 is dp) so long options fit.
            if(this.optionButton1.getText().length() > 50) {
                this.optionButton1.setTextSize(1, 15.0F);
            }else{
                this.optionButton1.setTextSize(1, 18.0F);
            }

            if(this.optionButton2.getText().length() > 50) {
                this.optionButton2.setTextSize(1, 15.0F);
            }else{
                this.optionButton2.setTextSize(1, 18.0F);
            }

            if(this.favoriteButton.getText().length() > 50) {
                this.favoriteButton.setTextSize(1, 15.0F);
            }else{
                this.favoriteButton.setTextSize(1, 18.0F);
            }
            this.optionButton1.setBackgroundResource(R.color.ca_blue);
            this.optionButton2.setBackgroundResource(R.color.ca_blue);
            this.favoriteButton.setBackgroundResource(R.color.ca_blue);
            this.optionButton1.setAlpha(1.0F);
            this.optionButton2.setAlpha(1.0F);
            this.favoriteButton.setAlpha(1.0F);
            this.optionButton1.setEnabled(true);
            this.optionButton2.setEnabled(true);
            this.favoriteButton.setEnabled(true);
            this.sourceLinkView.setVisibility(View.GONE);
            // Reset together with selectedOption so the new question starts unanswered.
            this.isAnswered = false;
            questionShown = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (questionShown) {
            try {
                // Status 2 marks the question as shown. When the check then returns 1, the article
                // gets status 1 and the activity result becomes -1 (RESULT_OK).
                this.databaseInterface.updateNewsQuestionStatus(activityId, String.valueOf(currentQuestionId), 2);
                if(this.databaseInterface.checkNewsQuestionDataForArticleId(activityId) == 1) {
                    this.databaseInterface.setNewsArticleStatus(activityId, articleId, 1);
                    if(!isAdded()){return;}
                    getActivity().setResult(-1);
                }
            } catch (Exception e) {
                // status update failures are ignored
            }
        }

        // Appended even when the question could not be read, so the last entry always matches the
        // latest call.
        this.answerIds.add(position);
        this.closeLayout.setVisibility(View.VISIBLE);

        // Only positions 1 to 3 have their own answer layout; other positions change none of them.
        if(position == 1) {
            this.answerButton1.setVisibility(View.INVISIBLE);
            this.firstStatusIcon.setVisibility(View.INVISIBLE);
            this.answerLayout1.setVisibility(View.VISIBLE);
            this.animateCollapse(this.answerLayout1);
        } else if(position == 2) {
            this.answerButton2.setVisibility(View.INVISIBLE);
            this.saveButton.setVisibility(View.INVISIBLE);
            this.answerLayout2.setVisibility(View.VISIBLE);
            this.animateCollapse(this.answerLayout2);
        } else if(position == 3) {
            this.answerButton3.setVisibility(View.INVISIBLE);
            this.bookmarkButton.setVisibility(View.INVISIBLE);
            this.answerLayout3.setVisibility(View.VISIBLE);
            this.animateCollapse(this.answerLayout3);
        }
    }

}
