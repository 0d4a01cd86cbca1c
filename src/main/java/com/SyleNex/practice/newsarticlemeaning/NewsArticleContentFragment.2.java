package com.SyleNex.practice.newsarticlemeaning;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsArticleContentFragment extends Fragment {
    public int idleDelay = 20000;
    public TextView questionText;
    public Button optionButton1;
    public Button optionButton2;
    public Button favoriteButton;
    public LinearLayout answerLayout1;
    public LinearLayout answerLayout2;
    public LinearLayout answerLayout3;
    public int readDelay = 17 * 1000;

    public Timer autoScrollTimer;
    public Timer readTimer;
    public TextView articleLinkText;
    public TextView contentView;
    public LinearLayout toolbarLayout;
    public RelativeLayout fontSizeLayout;
    public FirebaseAnalytics firebaseAnalytics;
    public int currentQuestionId;
    public int correctOption = 0;
    public int currentPosition = 0;
    public String analyticsFlag = "";
    public ArrayList<Integer> answerIds;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public String activityId;
    public ArrayList<String> difficultWords;
    public DatabaseInterface databaseInterface;
    public ArticleFetchTask translateTask;
    public ProgressCountTask countTask;
    public TranslateAnim slideAnim;
    public ContentLoadTask contentLoadTask;
    // Dims a view while it is pressed or dragged over
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setAlpha(0.7f);
            } else {
                v.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        }
    };
    public int selectedIndex = -1;

    public ImageView pronounceIcon;

    // Turns the space-separated tag markup of an article into styled, clickable text
    public final CharSequence formatArticle(CharSequence sentence, TextView v) {
        CharSequence finalFormattedText = "";
        String phraseString = "";
        String fontColor = "";
        boolean isInBlock = false;
        boolean isH1 = false;
        boolean isH2 = false;
        boolean isH3 = false;
        boolean isH4 = false;
        boolean isBold = false;
        boolean isItalic = false;
        boolean isFontColor = false;

        int start = 0;
        while (start != -1 && start < sentence.length()) {
            String wordIndexEndLnks;
            String links1;
            String links2;
            // Tokens are split on single spaces. After the first pass, start sits on the
            // separating space, so the search begins one past it. A tag only matches when it is
            // written as its own space-delimited word.
            int end = sentence.toString().indexOf(" ", start + 1);
            // A last token with no space after it runs to the end of the text. When nothing
            // follows start, the text built so far is returned.
            if ((end < 0) && sentence.toString().substring(start + 1, sentence.length()).length() > 0) {
                end = sentence.toString().length();
            } else if (end < 0 || end >= sentence.length()) {
                return finalFormattedText;
            }

            String word = sentence.subSequence(start, end).toString().trim();
            // Tag tokens only flip flags here and are dropped from the output further down. A flag
            // styles every following word until its closing tag is read.
            if (word.equalsIgnoreCase("<h1>")) {
                isH1 = true;
            }
            if (word.equalsIgnoreCase("</h1>")) {
                isH1 = false;
            }
            if (word.equalsIgnoreCase("<h2>")) {
                isH2 = true;
            }
            if (word.equalsIgnoreCase("</h2>")) {
                isH2 = false;
            }
            if (word.equalsIgnoreCase("<h3>")) {
                isH3 = true;
            }
            if (word.equalsIgnoreCase("</h3>")) {
                isH3 = false;
            }
            if (word.equalsIgnoreCase("<h4>")) {
                isH4 = true;
            }
            if (word.equalsIgnoreCase("</h4>")) {
                isH4 = false;
            }
            if (word.equalsIgnoreCase("<b>")) {
                isBold = true;
            }
            if (word.equalsIgnoreCase("</b>")) {
                isBold = false;
            }
            if (word.equalsIgnoreCase("<i>")) {
                isItalic = true;
            }
            if (word.equalsIgnoreCase("</i>")) {
                isItalic = false;
            }
            if (word.equalsIgnoreCase("<li>")) {
                // <li> adds an indented bullet and is consumed here, before the generic tag
                // handling.
                finalFormattedText = TextUtils.concat(finalFormattedText, "  \u2022", " ");
                start = sentence.toString().indexOf(" ", end);
                continue;
            }
            if (word.equalsIgnoreCase("</li>")) {
            }
            if (word.indexOf("<color") > -1) {
                isFontColor = true;
                // Drops the six characters of "<color" and the closing ">", so "<color#FF0000>"
                // yields "#FF0000". parseColor below throws IllegalArgumentException on a value it
                // cannot read. This match is case-sensitive, unlike the other tags.
                fontColor = word.substring(6, word.length() - 1);
            }
            if (word.equalsIgnoreCase("</color>")) {
                isFontColor = false;
                fontColor = "";
            }
            if (word.equalsIgnoreCase("<phrase>")) {
                isInBlock = true;
            }
            SpannableString wordWithIndexEnd;
            if (isInBlock) {
                // Words inside a phrase are collected and emitted as one span at </phrase>
                if (word.equalsIgnoreCase("</phrase>") == false) {
                    if (!word.equalsIgnoreCase("<phrase>")) {
                        phraseString += word + " ";
                    }
                    start = sentence.toString().indexOf(" ", end);
                    continue;
                } else {
                    // The collected phrase then takes the plain-word path below as a single
                    // clickable span with a single difficult-word check.
                    word = phraseString.trim();
                    phraseString = "";
                    wordWithIndexEnd = new SpannableString(word);
                    isInBlock = false;
                }
            } else {
                wordWithIndexEnd = new SpannableString(word);
            }
            if (isH1) {
                wordWithIndexEnd.setSpan(new RelativeSizeSpan(1.4f), 0, word.length(), 0);
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), 0);
            }
            if (isH2) {
                wordWithIndexEnd.setSpan(new RelativeSizeSpan(1.3f), 0, word.length(), 0);
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), 0);
            }
            if (isH3) {
                wordWithIndexEnd.setSpan(new RelativeSizeSpan(1.2f), 0, word.length(), 0);
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), 0);
            }
            if (isH4) {
                wordWithIndexEnd.setSpan(new RelativeSizeSpan(1.1f), 0, word.length(), 0);
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), 0);
            }
            if (isBold && isItalic) {
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, word.length(), 0);
            } else if (isBold) {
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), 0);
            } else if (isItalic) {
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.ITALIC), 0, word.length(), 0);
            }
            if (isFontColor) {
                wordWithIndexEnd.setSpan(new ForegroundColorSpan(Color.parseColor(fontColor)), 0, word.length(), 0);
            }
            if (word.equalsIgnoreCase("$*$")) {
                // The $*$ marker becomes a line break with no trailing space.
                finalFormattedText = TextUtils.concat(finalFormattedText, "\n");
                start = sentence.toString().indexOf(" ", end);
                continue;
            }
            if (word.contains("<link")) {
                // A link must be one token with no spaces, such as <link='abc'>Go</link>. The
                // seven characters of "<link='" are skipped, giving "abc" as the target and "Go"
                // as the shown text.
                wordIndexEndLnks = word.substring(7, word.indexOf("'>", 7));
                links1 = word.substring(word.indexOf("'>") + 2, word.indexOf("</link>"));
                links2 = links1;
                SpannableString wordWithIndexEnd1 = new SpannableString(links1);
                if (isH1) {
                    wordWithIndexEnd1.setSpan(new RelativeSizeSpan(1.4f), 0, links2.length(), 0);
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.BOLD), 0, links2.length(), 0);
                }
                if (isH2) {
                    wordWithIndexEnd1.setSpan(new RelativeSizeSpan(1.3f), 0, links2.length(), 0);
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.BOLD), 0, links2.length(), 0);
                }
                if (isH3) {
                    wordWithIndexEnd1.setSpan(new RelativeSizeSpan(1.2f), 0, links2.length(), 0);
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.BOLD), 0, links2.length(), 0);
                }
                if (isH4) {
                    wordWithIndexEnd1.setSpan(new RelativeSizeSpan(1.1f), 0, links2.length(), 0);
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.BOLD), 0, links2.length(), 0);
                }
                if (isBold && isItalic) {
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, links2.length(), 0);
                } else if (isBold) {
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.BOLD), 0, links2.length(), 0);
                } else if (isItalic) {
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.ITALIC), 0, links2.length(), 0);
                }
                if (isFontColor) {
                    wordWithIndexEnd1.setSpan(new ForegroundColorSpan(Color.parseColor(fontColor)), 0, links2.length(), 0);
                }
                Log.d("UIs", "1: " + links2);
                wordWithIndexEnd1.setSpan(new UnderlineSpan(), 0, links2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordWithIndexEnd1.setSpan(new WordClickableSpan(wordIndexEndLnks, v), 0, links2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalFormattedText = TextUtils.concat(finalFormattedText, wordWithIndexEnd1, " ");
                start = sentence.toString().indexOf(" ", end);
                continue;
            } else if (word.equalsIgnoreCase("<h1>") || word.equalsIgnoreCase("</h1>") || word.equalsIgnoreCase("<h2>") || word.equalsIgnoreCase("</h2>") || word.equalsIgnoreCase("<h3>") || word.equalsIgnoreCase("</h3>") || word.equalsIgnoreCase("<h4>") || word.equalsIgnoreCase("</h4>") || word.equalsIgnoreCase("<p>") || word.equalsIgnoreCase("</p>")
                    || word.equalsIgnoreCase("<b>") || word.equalsIgnoreCase("</b>") || word.equalsIgnoreCase("<i>") || word.equalsIgnoreCase("</i>") || word.equalsIgnoreCase("<li>") || word.equalsIgnoreCase("</li>")
                    || word.contains("<color") || word.equalsIgnoreCase("</color>") || word.equalsIgnoreCase("<phrase>") || word.equalsIgnoreCase("</phrase>")) {
                // Closing block tags end the line; inline and opening tags add nothing
                if (word.equalsIgnoreCase("<b>") || word.equalsIgnoreCase("</b>") || word.equalsIgnoreCase("<i>") || word.equalsIgnoreCase("</i>") || word.contains("<color") || word.equalsIgnoreCase("</color>") || word.equalsIgnoreCase("<phrase>") || word.equalsIgnoreCase("</phrase>")
                        || word.equalsIgnoreCase("<h1>") || word.equalsIgnoreCase("<h2>") || word.equalsIgnoreCase("<h3>") || word.equalsIgnoreCase("<h4>") || word.equalsIgnoreCase("<p>") || word.equalsIgnoreCase("<li>")) {
                } else {
                    // Reached only for </h1> to </h4>, </p> and </li>, each of which ends the
                    // line.
                    finalFormattedText = TextUtils.concat(finalFormattedText, "\n");
                }
            } else {
                wordWithIndexEnd.setSpan(new WordClickableSpan("", v), 0, word.length(), 0);
                if (checkForDifficultWords(word)) {
                    wordWithIndexEnd.setSpan(new UnderlineSpan(), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Each emitted word or phrase is followed by one space.
                finalFormattedText = TextUtils.concat(finalFormattedText, wordWithIndexEnd, " ");
            }
            start = sentence.toString().indexOf(" ", end);
        }
        return finalFormattedText;
    }

    /**
     * Records the current question as unanswered and reveals its answer. The option is the last
     * entry of answerIds, so an empty list throws IndexOutOfBoundsException.
     */
    public final void recordNotAttempted() {
        int option = answerIds.get(answerIds.size() - 1).intValue();
        ArrayList<Integer> answer = new ArrayList<>();
        answer.add(option);
        // History entries are [option, result], and 0 marks the question as not answered
        // correctly.
        answer.add(0);
        answerHistory.add(answer);
        // Analytics are sent only when the flag reads "yes" in any letter case.
        if(analyticsFlag.toLowerCase().equals("yes"))
        CAAnalyticsUtility.sendActivityQuestionAnalytics(getActivity(), "News", activityId, String.valueOf(currentQuestionId), 0, "notAttempted");
        String res = "notAttempted";
        // Caps the response at 31 characters. "notAttempted" has 12, so it passes unchanged.
        res = res.substring(0, Math.min(res.length(), 31));
        if(firebaseAnalytics !=null) {
            Bundle bundle = new Bundle();
            bundle.putString("actvity_id", activityId);
            bundle.putString("question_id", String.valueOf(currentQuestionId));
            bundle.putString("response", res);
            bundle.putString("isCorrect", String.valueOf(0));
            firebaseAnalytics.logEvent("News_question_response", bundle);
        }
        // The catch also covers a read timer that was never started and is still null.
        try {
            readTimer.cancel();
        } catch (Exception e) {

        }
        toolbarLayout.setBackgroundResource(R.color.black_22);

        // Options 1 to 3 pick the answer layout; any other value reveals none.
        if (option == 1) {
            showAnswerLayout(answerLayout1);
        } else if (option == 2) {
            showAnswerLayout(answerLayout2);
        } else if (option == 3) {
            showAnswerLayout(answerLayout3);
        }
    }

    /**
     * Credits news-reading homework bonuses on a background thread, then sets the article status.
     * The key "revision" reads REVISION_DAILY_HOMEWORK; any other key reads DAILY_HOMEWORK.
     */
    public final void updateHomeworkBonus(final String dailyHomeworkKey) {
        Thread userTaskTestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fragment can be detached while this thread runs, and getActivity would
                    // then return null. Attachment is therefore checked again before each block
                    // that uses it.
                    if (!isAdded())
                        return;
                    JSONObject homeworkObj;

                    if (dailyHomeworkKey.equals("revision"))
                        homeworkObj = new JSONObject(Preferences.get(getActivity(), "REVISION_DAILY_HOMEWORK", "{}"));
                    else
                        homeworkObj = new JSONObject(Preferences.get(getActivity(), "DAILY_HOMEWORK", "{}"));

                    // With the "{}" default there is no HomeWorkId. The JSONException then skips
                    // all bonus work, and only the article status below is set.
                    String homeworkId = homeworkObj.getString("HomeWorkId");
                    JSONArray homeworkArray = homeworkObj.getJSONArray("HW");
                    Log.d("NewsBONN", "1: " + dailyHomeworkKey + " ; " + homeworkObj);
                    for (int i = 0; i < homeworkArray.length(); i++) {
                        int taskId = Integer.valueOf(homeworkArray.getJSONObject(i).getString("taskType"));
                        Log.d("NewsBONN", "taskType is " + taskId);
                        if (taskId == 6) {
                            if (!isAdded())
                                return;

                            String coins = Preferences.get(getActivity(), "DAILY_HOMEWORK_BONUS_EARNED", "0");
                            // Coin totals are stored as strings: a stored "10" plus bonusCoins 5
                            // is saved as "15". taskType must also be a numeric string.
                            int c = Integer.valueOf(coins) + homeworkArray.getJSONObject(i).getInt("bonusCoins");
                            coins = String.valueOf(c);
                            Preferences.put(getActivity(), "DAILY_HOMEWORK_BONUS_EARNED", coins);
                            // This element is the same object read through homeworkArray, so the
                            // flag lands in homeworkObj and is persisted by the following put.
                            homeworkObj.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                            Preferences.put(getActivity(), "DAILY_HOMEWORK", homeworkObj.toString());

                            databaseInterface.updateUserCoins(UserEarning.getUserId(getActivity()), UserEarning.EarnedVia.NEWS_READING_BONUS,
                                    Integer.valueOf(NewsArticleContentFragment.getLanguageCode(NewsArticleContentFragment.this)),
                                    NewsArticleContentFragment.getPlayCount(NewsArticleContentFragment.this), homeworkId);
                        } else if (taskId == 24) {
                            if (!isAdded())
                                return;

                            if (dailyHomeworkKey.equals("revision")) {
                                String coins = Preferences.get(getActivity(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", "0");
                                // The bonus is added to the stored total on every call. The task
                                // is marked complete and coins are recorded only when noOfNews is
                                // 0.
                                int c = Integer.valueOf(coins) + homeworkArray.getJSONObject(i).getInt("bonusCoins");
                                coins = String.valueOf(c);
                                Preferences.put(getActivity(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", coins);

                                if (homeworkArray.getJSONObject(i).getInt("noOfNews") == 0) {
                                    homeworkObj.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                    databaseInterface.updateUserCoins(UserEarning.getUserId(getActivity()), UserEarning.EarnedVia.NEWS_READING_REVISION_BONUS,
                                            Integer.valueOf(NewsArticleContentFragment.getLanguageCode(NewsArticleContentFragment.this)),
                                            NewsArticleContentFragment.getPlayCount(NewsArticleContentFragment.this), homeworkId);
                                }

                                Preferences.put(getActivity(), "REVISION_DAILY_HOMEWORK", homeworkObj.toString());
                            } else {
                                String coins = Preferences.get(getActivity(), "DAILY_HOMEWORK_BONUS_EARNED", "0");
                                int c = Integer.valueOf(coins) + homeworkArray.getJSONObject(i).getInt("bonusCoins");
                                coins = String.valueOf(c);
                                Preferences.put(getActivity(), "DAILY_HOMEWORK_BONUS_EARNED", coins);

                                if (homeworkArray.getJSONObject(i).getInt("noOfNews") == 0) {
                                    homeworkObj.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                    databaseInterface.updateUserCoins(UserEarning.getUserId(getActivity()), UserEarning.EarnedVia.NEWS_READING_REVISION_BONUS,
                                            Integer.valueOf(NewsArticleContentFragment.getLanguageCode(NewsArticleContentFragment.this)),
                                            NewsArticleContentFragment.getPlayCount(NewsArticleContentFragment.this), homeworkId);
                                }

                                Preferences.put(getActivity(), "DAILY_HOMEWORK", homeworkObj.toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A separate try, so the status is set even after a JSON failure above. Any error
                // here is ignored.
                try {
                    databaseInterface.setArticleStatus(NewsArticleContentFragment.getLanguageCode(NewsArticleContentFragment.this),
                            NewsArticleContentFragment.getBaseLanguage(NewsArticleContentFragment.this), 1);
                } catch (Exception e) {
                }
            }
        });

        userTaskTestThread.start();
    }

    /**
     * Saves the chosen size before applying it. Size 1 gives 16 sp, 2 gives 19 sp, 3 gives 21 sp,
     * and any other value gives 20 sp. Size 1 and the default are both announced as "Normal".
     */
    public final void setFontSize(int size) {
        if (!isAdded()) return;
        Preferences.put(getActivity(), "ARTICLE_FONT_SIZE", size);
        int fontSize = 20;
        String name = "Normal";
        if (size == 1) {
            fontSize = 16;
        } else if (size == 2) {
            fontSize = 19;
            name = "Large";
        } else if (size == 3) {
            fontSize = 21;
            name = "Huge";
        }

        if (CAUtility.isTablet(getActivity())) {
            // Tablets get 1.5 times the size, truncated to an int: 19 becomes 28 and 21 becomes
            // 31.
            fontSize = (int) (1.5f * fontSize);
        }

        articleLinkText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        fontSizeLayout.setVisibility(View.GONE);

        CAUtility.showToast("Font size changed to " + name);
    }

    /**
     * The answer and favourite buttons are disabled first so no second answer can be given during
     * the delay below.
     */
    public final void handleAnswer(int selectedOption) {
        optionButton1.setEnabled(false);
        optionButton2.setEnabled(false);
        favoriteButton.setEnabled(false);

        if (correctOption == selectedOption) {
            onCorrectAnswer(selectedOption);
        } else {
            logIncorrectAnswer(selectedOption);
        }

        try {
            autoScrollTimer.cancel();
            readTimer.cancel();
        } catch (Exception e) {

        }

        try {
            slideAnim.pause();
        } catch (Exception e) {

        }

        toolbarLayout.setBackgroundResource(R.color.black_22);

        // Moves on to the next layout after the answer has been shown for a moment
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread after 1.5 s, so attachment is checked first and view
                // work is posted to the UI thread. Only option values 1 to 3 lead anywhere.
                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NewsArticleContentFragment fragment = NewsArticleContentFragment.this;
                        int option = (Integer) NewsArticleContentFragment.getWordIndexes(fragment)
                                .get(NewsArticleContentFragment.getWordIndexes(fragment).size() - 1);

                        if (option == 1) {
                            NewsArticleContentFragment.handleClick(fragment, NewsArticleContentFragment.getListLayout(fragment));
                        } else if (option == 2) {
                            NewsArticleContentFragment.handleClick(fragment, NewsArticleContentFragment.getContentLayout(fragment));
                        } else if (option == 3) {
                            NewsArticleContentFragment.handleClick(fragment, NewsArticleContentFragment.getSideLayout(fragment));
                        }
                    }
                });
            }
        }, 1500L);
    }

    /**
     * Shows the answer layout for currentPosition 1 to 3; the default 0 shows none.
     */
    public final void restoreAnswerLayout() {
        if (currentPosition == 1) {
            showAnswerLayout(answerLayout1);
        } else if (currentPosition == 2) {
            showAnswerLayout(answerLayout2);
        } else if (currentPosition == 3) {
            showAnswerLayout(answerLayout3);
        }

    }
}
