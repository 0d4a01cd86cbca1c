package com.SyleNex.practice.newsarticlemeaning;

import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.landingpage.Practice;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsArticleContentFragment extends Fragment {
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean isDataLoaded;
    public CoinsEarnedAnimation coinsEarnedAnimation;
    public AddItemListener addItemListener;
    public LinearLayout bottomLayout;
    public int coinsEarnedCounter;
    public Button answerButton1;
    public TranslateTask translateTask;
    public Button answerButton2;
    public Button answerButton3;
    public TextView coinsWonText;
    public TextView coinsTextOne;
    public TextView closeCoinsText;
    public TextView coinsTextTwo;
    public RelativeLayout coinsPopupLayout;
    public TextView bodyView;
    public RelativeLayout coinsPopupContent;
    public RelativeLayout closeLayout;
    public LinearLayout answerLayout1;
    public JSONObject articleJson;
    public LinearLayout answerLayout2;
    public LinearLayout answerLayout3;
    public RelativeLayout overlayLayout;
    public TextView categoryText;
    public TextView meaningLabel;
    public TextView readCountText;
    public Button optionButton1;
    public Button optionButton2;
    public View divider;
    public Button favoriteButton;
    public ScrollView articleScroll;
    public RelativeLayout resultLayout;
    public TextView articleBodyView;
    public LinearLayout answerLayout;
    public TextView contentView;
    public TextView dateText;
    public ArrayList<Integer> answerIds;
    public Timer autoScrollTimer;
    public Timer readTimer;
    public Timer idleTimer;
    public TextView contentText;
    public String articleBody;
    public String activityId;
    public JSONArray coinsStatusArray;
    public String articleId;
    public TranslateAnim slideAnim;
    public int coinsPerQuestion;
    public RelativeLayout fontSizeLayout;
    public LinearLayout dictionaryLayout2;
    public JSONArray difficultWordsArray;
    public ArrayList<String> difficultWords;
    public String articleTitle = "Article Title";
    public float aspectRatio = 0.0F;
    public float density = 0.0F;
    public float maxScroll = 0.0F;
    public int animationCounter = 0;
    public boolean isBonus = false;
    public int bonusCoins = 0;
    public boolean isExpanded = false;
    public boolean isLoaded2 = false;
    /**
     * Stays -1 until assigned. getPosition returns it as is.
     */
    public int lastIndex = -1;

    public interface AddItemListener {
        void setItem();

        void setWordListData(String word);

        boolean openRelatedNews(String articleId);

        void updateViewPager(JSONArray difficultWordsArra, String activityId, int size);
    }

    /**
     * EDGE CASE:  Check if homework of news is present or not and update the count.
     *
     * @param counter Coins earned; the count is only updated when positive
     */
    public final void updateHomeworkNewsCount(int counter) {
        // DAILY_HOMEWORK and REVISION_DAILY_HOMEWORK are each handled in their own try, so a parse
        // failure in the first still lets the second be updated.
        try {
            JSONObject homeWorkObject = new JSONObject(Preferences.get(getActivity(), "DAILY_HOMEWORK", "{}"));
            Log.d("NewsBONN", "normalOb " + homeWorkObject);
            if (homeWorkObject.has("HW")) {
                JSONArray homework = homeWorkObject.getJSONArray("HW");
                for (int i = 0; i < homework.length(); i++) {
                    JSONObject homeworkItem = homework.getJSONObject(i);
                    // Every item with taskType 24 is decremented, and the whole object is saved
                    // after each change, before the broadcast.
                    if (homeworkItem.getInt("taskType") == 24) {
                        if (counter > 0) {
                            int noOfNews = homeworkItem.getInt("noOfNews");
                            Log.d("NewsBONN", "noOfNews " + noOfNews);
                            int totalNumOfNews = homeworkItem.getInt("taskNumber");
                            homeworkItem.put("noOfNews", noOfNews - 1);
                            Preferences.put(getActivity(), "DAILY_HOMEWORK", homeWorkObject.toString());
                            Intent intent = new Intent(getActivity(), NewsCompletedGlobalReceiver.class);
                            intent.putExtra("remaining", noOfNews - 1);
                            intent.putExtra("totalNumOfNews", totalNumOfNews);

                            // The broadcast is sent only while news remain. Example: noOfNews 3 is
                            // stored as 2 and sends remaining=2. noOfNews 1 is stored as 0 and
                            // sends nothing.
                            if (noOfNews > 1)
                                getActivity().sendBroadcast(intent);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject homeWorkObject = new JSONObject(Preferences.get(getActivity(), "REVISION_DAILY_HOMEWORK", "{}"));
            if (homeWorkObject.has("HW")) {
                JSONArray homework = homeWorkObject.getJSONArray("HW");
                for (int i = 0; i < homework.length(); i++) {
                    JSONObject homeworkItem = homework.getJSONObject(i);
                    if (homeworkItem.getInt("taskType") == 24) {
                        if (counter > 0) {
                            int noOfNews = homeworkItem.getInt("noOfNews");
                            int totalNumOfNews = homeworkItem.getInt("taskNumber");
                            homeworkItem.put("noOfNews", noOfNews - 1);
                            Preferences.put(getActivity(), "REVISION_DAILY_HOMEWORK", homeWorkObject.toString());
                            Intent intent = new Intent(getActivity(), NewsCompletedGlobalReceiver.class);
                            intent.putExtra("remaining", noOfNews - 1);
                            intent.putExtra("totalNumOfNews", totalNumOfNews);

                            if (noOfNews > 1)
                                getActivity().sendBroadcast(intent);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new background thread. The listener receives the clicked word first, then, once
     * per fragment, every word in the stored list.
     */
    public final void publishWordList(final String word) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NewsArticleContentFragment.getAddItemListener(NewsArticleContentFragment.this) != null) {
                        NewsArticleContentFragment.getAddItemListener(NewsArticleContentFragment.this).setWordListData(word);
                        if (!NewsArticleContentFragment.isWordListSaved(NewsArticleContentFragment.this)
                                && NewsArticleContentFragment.getWordList(NewsArticleContentFragment.this) != null
                                && NewsArticleContentFragment.getWordList(NewsArticleContentFragment.this).size() > 0) {
                            for (String item : (ArrayList<String>) NewsArticleContentFragment.getWordList(NewsArticleContentFragment.this)) {
                                if (NewsArticleContentFragment.getAddItemListener(NewsArticleContentFragment.this) != null) {
                                    NewsArticleContentFragment.getAddItemListener(NewsArticleContentFragment.this).setWordListData(item);
                                }
                            }
                            // The flag is set only after the loop completes, so an exception part
                            // way through leaves it unset and the whole list is sent again on the
                            // next call.
                            NewsArticleContentFragment.setWordListSaved(NewsArticleContentFragment.this, true);
                        }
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
     * Only the clicked text is lowercased (with Locale.US, so the result does not depend on the
     * device locale) and trimmed. The stored entries are compared as they are, so they must
     * already be lowercase and trimmed. Returns false for a null or empty list and on any
     * exception.
     */
    public boolean checkForDifficultWords(String clickedViewText) {
        try {
            if (difficultWords != null && difficultWords.size() > 0) {
                clickedViewText = clickedViewText.toLowerCase(Locale.US).trim();
                if (difficultWords.contains(clickedViewText)) {
                    return true;
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * The same "News: " prefixed title fills three views. Each gets LinkMovementMethod so any
     * clickable spans respond to taps.
     */
    public final void setupTitleViews() {
        String titleText = "News: " + articleTitle;
        Log.d("MUIPTS", "1L " + titleText);
        contentView.setText(applyWordLinks(titleText, contentView));
        contentText.setText(applyWordLinks(titleText, contentText));
        readCountText.setText(applyWordLinks(titleText, readCountText));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        readCountText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Every view change is posted through runOnUiThread, and isAdded is checked before each
     * getActivity call, because the fragment can detach between steps. Nothing happens when
     * articleBody is null.
     */
    public final void setArticleContent() {
        Log.d("IshaDebugSetData", "1: " + System.currentTimeMillis());

        if (articleBody == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Body text with both <span> and </span> shows this view and hides the dictionary
                // layout. Any other text does the reverse.
                if (NewsArticleContentFragment.getArticleText(NewsArticleContentFragment.this).indexOf("<span>") > -1
                        && NewsArticleContentFragment.getArticleText(NewsArticleContentFragment.this).indexOf("</span>") > -1) {
                    NewsArticleContentFragment.getArticleWebView(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                    NewsArticleContentFragment.getDictionaryLayout(NewsArticleContentFragment.this).setVisibility(View.GONE);
                } else {
                    NewsArticleContentFragment.getArticleWebView(NewsArticleContentFragment.this).setVisibility(View.GONE);
                    NewsArticleContentFragment.getDictionaryLayout(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                }
            }
        });

        if (articleBody.indexOf("<span>") > -1 && articleBody.indexOf("</span>") > -1) {
            // In Java source "\\n" matches a backslash followed by n, not a newline character. In
            // the markup branch those sequences become <br>.
            articleBody = articleBody.replace("\\n", "<br>");
            if (!isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NewsArticleContentFragment.hideShareLayout(NewsArticleContentFragment.this);
                    NewsArticleContentFragment.getBottomBar(NewsArticleContentFragment.this).setVisibility(View.GONE);
                }
            });
        } else {
            // Plain branch. The literal two-character sequence backslash-n is first turned into a
            // real newline, then every newline becomes the " $*$ " marker. The order matters: the
            // other way round would leave the escaped sequences untouched. Example: "a\\nb"
            // becomes "a\nb", then "a $*$ b".
            articleBody = articleBody.replace("\\n", "\n");
            articleBody = articleBody.replace("\n", " $*$ ");
            Log.d("IshaDebugSetData", "2: " + System.currentTimeMillis());

            if (!isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("ContentFragmentNews", "Visi 2 ");
                    NewsArticleContentFragment.getBottomBar(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                }
            });

            // applyWordLinks runs on the calling thread, outside the UI runnable. Its result is
            // then captured by the runnable below.
            CharSequence bodyText = applyWordLinks(articleBody, articleBodyView);
            Log.d("IshaDebugSetData", "3: " + System.currentTimeMillis());

            if (!isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("IshaDebugSetData", "4: " + System.currentTimeMillis());

                        // The stored font choice maps 1, 2 and 3 to 16, 19 and 21 sp. Any other
                        // value falls back to 16.
                        int textSize = Preferences.get(getActivity(), "ARTICLE_FONT_SIZE", 1);
                        switch (textSize) {
                            case 1:
                                textSize = 16;
                                break;
                            case 2:
                                textSize = 19;
                                break;
                            case 3:
                                textSize = 21;
                                break;
                            default:
                                textSize = 16;
                                break;
                        }
                        // On tablets the size is scaled by 1.5 and then truncated: 16 becomes 24,
                        // 19 becomes 28 and 21 becomes 31.
                        if (CAUtility.isTablet(getActivity())) {
                            float size = (float) textSize;
                            size = size * 1.5F;
                            textSize = (int) size;
                        }
                        Log.d("IshaDebugSetData", "5: " + System.currentTimeMillis());

                        // The empty catch below swallows every exception from this block, so a
                        // failure here leaves the text as it was, without a log.
                        NewsArticleContentFragment.getArticleLinkText(NewsArticleContentFragment.this).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        NewsArticleContentFragment.getArticleLinkText(NewsArticleContentFragment.this).setMovementMethod(LinkMovementMethod.getInstance());
                        NewsArticleContentFragment.getArticleLinkText(NewsArticleContentFragment.this).setText(bodyText);
                        Log.d("ContentFragmentNews", "GONE 1 ");

                        Log.d("IshaDebugSetData", "6: " + System.currentTimeMillis());

                    } catch (Exception e) {

                    }

                }
            });
            Log.d("IshaDebugSetData", "7: " + System.currentTimeMillis());

        }

    }

    /**
     * All three views get the same text. isAdded is checked before each getResources call because
     * a detached fragment throws there, and an early return leaves the later views unchanged.
     */
    public final void updateCoinTexts() {
        for (int i = 1; i <= 3; i++) {
            switch (i) {
                case 1:
                    if (!isAdded()) {
                        return;
                    }
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coinsPerQuestion);
                    coinsTextOne.setText(text);
                    break;
                case 2:
                    if (!isAdded()) {
                        return;
                    }
                    text = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coinsPerQuestion);
                    coinsTextTwo.setText(text);
                    break;
                case 3:
                    if (!isAdded()) {
                        return;
                    }
                    text = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coinsPerQuestion);
                    bodyView.setText(text);
                    break;
            }
        }
    }


    /**
     * Only the first three entries of difficultWordsArray are shown. viewNum grows only when a
     * view is added, so the layout is shown and the pager updated only if at least one item was
     * added. The pager receives the capped count, which still includes skipped entries.
     */
    public final void addRelatedArticles() {
        if (difficultWordsArray == null || difficultWordsArray.length() == 0) {
            return;
        }
        int number = difficultWordsArray.length();
        if (number > 3)
            number = 3;

        int viewNum = 2;
        for (int i = 0; i < number; i++) {

            JSONObject object = difficultWordsArray.optJSONObject(i);
            if (object == null)
                continue;
            final String title = object.optString("title", "").trim();
            final String category = object.optString("category", "").trim();
            final String shouldTrack = object.optString("shouldTrack", "");
            Log.d("NewsAnalytics", "artShouldTrack is " + shouldTrack);
            final String difficultyLevel = object.optString("difficulty", "").trim();
            final String articleId = object.optString("id", "").trim();
            final int position = i;
            View view;
            LayoutInflater inflater = LayoutInflater.from(dictionaryLayout2.getContext());

            view = inflater.inflate(R.layout.article_item_layout, dictionaryLayout2, false);

            if (view == null)
                continue;

            TextView titleTextView = (TextView) view.findViewById(com.razorpay.R.id.title);
            TextView categoryText = (TextView) view.findViewById(R.id.category);
            TextView difficultyText = (TextView) view.findViewById(R.id.difficultyLevel);
            final ImageView imageView = (ImageView) view.findViewById(R.id.articleImage);
            final LinearLayout viewLayout = (LinearLayout) view.findViewById(R.id.viewLayout);
            final TextView viewCountView = (TextView) view.findViewById(R.id.viewCount);

            titleTextView.setText(title);
            categoryText.setText(category);
            difficultyText.setText(difficultyLevel);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener's openRelatedNews gets the first chance. The meaning item is
                    // added only when it returns false, and nothing happens when there is no
                    // listener.
                    if (NewsArticleContentFragment.getAddItemListener(NewsArticleContentFragment.this) != null
                            && !NewsArticleContentFragment.getAddItemListener(NewsArticleContentFragment.this).openRelatedNews(articleId)) {
                        NewsArticleContentFragment.addMeaningItem(NewsArticleContentFragment.this, articleId, category, title, position, shouldTrack);
                    }
                }
            });
            // Example: id "42" gives BASE_PATH + "news/news_42.webp".
            String imageUrl = Practice.BASE_PATH + "news/news_" + articleId + ".webp";
            // Returning here abandons the remaining items and skips the visibility and pager step
            // at the end.
            if (!isAdded()) {
                return;
            }
            Glide.with(this).load(imageUrl).apply(RequestOptions.placeholderOf(R.drawable.placeholder_news)).into(imageView);
            // The view count is fetched on a background thread. A result of "0" leaves viewLayout
            // untouched.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final String countSpannable = NewsArticleContentFragment.formatText(NewsArticleContentFragment.this, articleId);
                    if ("0".equalsIgnoreCase(countSpannable))
                        return;
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            viewCountView.setText(countSpannable);
                            viewLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }).start();
            // Items are inserted from child index 2 onward, so the first two children stay above
            // them. addView with an index larger than the child count throws, so dictionaryLayout2
            // must already hold at least two children.
            dictionaryLayout2.addView(view, viewNum++);
        }

        if (viewNum > 2) {
            dictionaryLayout2.setVisibility(View.VISIBLE);
            if (addItemListener != null)
                addItemListener.updateViewPager(difficultWordsArray, activityId, number);
        }
    }

    public int getPosition() {
        return lastIndex;
    }

    @Nullable
    public View getSharedElement() {
        // Requires the fragment's view to exist.
        return getView().findViewById(R.id.articleImage);
    }


    /**
     * All sizes are in pixels, derived from density. Example: aspectRatio 200 and density 2 give a
     * closeLayout height of 0.7 × 400 = 280 px. maxScroll 360 and density 2 give 240 px per answer
     * layout. The fields default to 0, so calling this before they are set yields zero sizes.
     */
    public final void adjustLayoutSizes() {
        float scale = aspectRatio * density;
        RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) closeLayout.getLayoutParams();
        imgLayoutParams.height = (int) (0.7f * scale);
        closeLayout.setLayoutParams(imgLayoutParams);

        RelativeLayout.LayoutParams subLayoutParams = (RelativeLayout.LayoutParams) answerLayout1.getLayoutParams();
        subLayoutParams.width = (int) (maxScroll * density / 3f);
        answerLayout1.setLayoutParams(subLayoutParams);

        subLayoutParams = (RelativeLayout.LayoutParams) answerLayout2.getLayoutParams();
        subLayoutParams.width = (int) (maxScroll * density / 3f);
        answerLayout2.setLayoutParams(subLayoutParams);

        subLayoutParams = (RelativeLayout.LayoutParams) answerLayout3.getLayoutParams();
        subLayoutParams.width = (int) (maxScroll * density / 3f);
        answerLayout3.setLayoutParams(subLayoutParams);

        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // The bottom bar is 70 dp high.
        bottomLayoutParams.height = (int) (70 * density);
        bottomLayout.setLayoutParams(bottomLayoutParams);
    }

    /**
     * Coins equal coinsPerQuestion times the number of entries whose status is 1. Example: 2
     * correct answers at 5 coins each give 10. A JSONException stops counting at the bad entry but
     * keeps the coins already added.
     */
    public final void showCoinsWon() {
        int coinsEarned = 0;
        try {
            for (int i = 0; i < coinsStatusArray.length(); i++) {
                if (coinsStatusArray.getJSONObject(i).getInt("status") == 1) {
                    coinsEarned += coinsPerQuestion;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs before any isAdded check, so the homework count changes even when the popup is not
        // shown. Counts change only when coinsEarned is positive.
        updateHomeworkNewsCount(coinsEarned);

        String text = "";
        if (coinsEarned > 0) {
            if (!isAdded()) {
                return;
            }
            text = String.format(Locale.US, getResources().getString(R.string.article_meaning_awesome_text)) + " ";
        }

        if (isBonus || isExpanded) {
            if (!isAdded()) {
                return;
            }
            // The bonus text takes two values, coinsEarned and bonusCoins. The plain text takes
            // only coinsEarned.
            text += String.format(Locale.US, getResources().getString(R.string.article_meaning_coins_won_text2), coinsEarned, bonusCoins);
        } else {
            if (!isAdded()) {
                return;
            }
            text += String.format(Locale.US, getResources().getString(R.string.article_meaning_coins_won_text1), coinsEarned);
        }

        // Set the text
        coinsWonText.setText(text);

        closeCoinsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsArticleContentFragment.getWordTab(NewsArticleContentFragment.this).setVisibility(View.GONE);
                NewsArticleContentFragment.clearHighlights(NewsArticleContentFragment.this);
            }
        });

        // The empty listeners make the popup and its content clickable, so taps are consumed
        // instead of reaching views beneath.
        coinsPopupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing.
            }
        });

        coinsPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing.
            }
        });

        coinsPopupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * All three radios are reset to unchecked at 0.54 alpha, then only the stored size is checked.
     * A stored value outside 1 to 3 leaves all three unchecked, while the article text falls back
     * to 16 sp.
     */
    public final void updateFontSizeRadios() {
        if (!isAdded()) {
            return;
        }
        int currentFontSize = Preferences.get(getActivity(), "ARTICLE_FONT_SIZE", 1);
        ImageView normalRadio = (ImageView) divider.findViewById(R.id.normalFontRadio);
        ImageView largeRadio = (ImageView) divider.findViewById(R.id.largeFontRadio);
        ImageView hugeRadio = (ImageView) divider.findViewById(R.id.hugeFontRadio);

        normalRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        largeRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        hugeRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

        normalRadio.setAlpha(0.54f);
        largeRadio.setAlpha(0.54f);
        hugeRadio.setAlpha(0.54f);

        if (currentFontSize == 1) {
            normalRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            normalRadio.setAlpha(1.0f);
        } else if (currentFontSize == 2) {
            largeRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            largeRadio.setAlpha(1.0f);
        } else if (currentFontSize == 3) {
            hugeRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            hugeRadio.setAlpha(1.0f);
        }

        fontSizeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * All cancels share one try, so the first exception skips the cancels after it. A cancelled
     * Timer cannot schedule again and must be replaced.
     */
    public final void resetQuestionState() {
        animationCounter = 0;

        try {
            autoScrollTimer.cancel();
            readTimer.cancel();
            idleTimer.cancel();
            if (slideAnim != null) {
                slideAnim.cancel();
            }
        } catch (Exception e) {
            // Do nothing
        }

        answerButton1.setEnabled(true);
        answerButton2.setEnabled(true);
        answerButton3.setEnabled(true);
        optionButton1.setEnabled(true);
        optionButton2.setEnabled(true);
        favoriteButton.setEnabled(true);

        optionButton1.setBackgroundResource(R.color.ca_blue);
        optionButton2.setBackgroundResource(R.color.ca_blue);
        favoriteButton.setBackgroundResource(R.color.ca_blue);

        answerLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);

        // The first question in the order 1, 2, 3 is shown whose id is not in answerIds and whose
        // button has text. An empty button text means that question is absent. Each question has
        // its own overlay colour.
        if (!answerIds.contains(1) && !answerButton1.getText().toString().equalsIgnoreCase("")) {
            showQuestion(1);
            overlayLayout.setBackgroundResource(R.color.ca_yellow);
        } else if (!answerIds.contains(2) && !answerButton2.getText().toString().equalsIgnoreCase("")) {
            overlayLayout.setBackgroundResource(R.color.ca_peace);
            showQuestion(2);
        } else if (!answerIds.contains(3) && !answerButton3.getText().toString().equalsIgnoreCase("")) {
            overlayLayout.setBackgroundResource(R.color.ca_purple);
            showQuestion(3);
        } else {
            closeLayout.setVisibility(View.GONE);
            answerLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
            completeArticle();
        }
    }

}
