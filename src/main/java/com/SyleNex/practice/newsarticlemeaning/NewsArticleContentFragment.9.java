package com.SyleNex.practice.newsarticlemeaning;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskLauncher;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.helloenglish.ielts.R;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for a news article screen: it looks up tapped words in a dictionary, drives the reading
 * timers and animations, and animates the answer result layout.
 */
public class NewsArticleContentFragment extends Fragment
{
    /**
     * Static, so every instance of this fragment shares the last dictionary-download state read in
     * lookUpWord.
     */
    public static boolean               isDataLoaded;
    public boolean                      isAnswered;
    public String                       APP_URI;
    public DictionaryDownloadListener   dictionaryDownloadListener;
    public CoinsEarnedAnimation         coinsEarnedAnimation;
    public Activity                     activity;
    public ArticleFetchTask             translateTask;
    public TextView                     articleTitleText;
    public TextView                     contentView;
    public TextView                     sourceText;
    public TextView                     sourceNameText;
    public TextView                     dateText;
    public TextView                     articleDateText;
    public LinearLayout                 toolbarLayout;
    public ScrollView                   meaningScroll;
    public RelativeLayout               shareLayout;
    public RelativeLayout               overlayLayout;
    public RelativeLayout               bottomBar;
    public RelativeLayout               headerLayout;
    public RelativeLayout               closeLayout;
    public RelativeLayout               fontSizeLayout;
    public LinearLayout                 wordListLayout;
    public DatabaseInterface            databaseInterface;

    // Result layout views
    public ImageView                    firstStatusIcon;
    public ImageView                    saveButton;
    public ImageView                    bookmarkButton;
    public ImageView                    speakIcon;
    public ImageView                    targetIcon;
    public TextView                     coinsTextOne;
    public TextView                     coinsTextTwo;
    public TextView                     bodyView;
    public TextView                     closeCoinsText;
    public TextView                     completedCountText;

    public TranslateAnim                slideAnim;
    public String                       articleTitle   = "Article Title";
    public float                        aspectRatio    = 0;
    public float                        density        = 0;
    public float                        maxScroll      = 0;
    /**
     * Both delays are in milliseconds. With these defaults and animationCounter at 0, the
     * background starts alternating at 17 s and meanings are fetched at 20 s, 3 s later.
     */
    public int                          idleDelay      = 20000;
    public int                          readDelay      = 17000;
    public int                          animationCounter = 0;
    public int                          clickCount     = 0;
    public int                          correctOption  = 0;
    public int                          coinsPerQuestion;
    public int                          selectedOption;

    public String                       articleContent;
    public String                       articleLink;
    public String                       shareText;
    public Button                       answerButton1;
    public Button                       answerButton2;
    public Button                       answerButton3;
    public String                       activityId;
    public String                       analyticsFlag = "";
    public Timer                        autoScrollTimer;
    public Timer                        idleTimer;
    public Timer                        readTimer;
    public ArrayList<Integer>           answerIds;
    public ArrayList<ArrayList<Integer>> answerHistory;
    /**
     * -1 until setPosition is called.
     */
    public int                          lastIndex      = -1;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (autoScrollTimer != null) {
                autoScrollTimer.cancel();
                autoScrollTimer = null;
            }
            if (idleTimer != null) {
                idleTimer.cancel();
                idleTimer = null;
            }
            if (readTimer != null) {
                readTimer.cancel();
                readTimer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) { e.printStackTrace(); }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or it never receives key
        // events. The back key is consumed only on ACTION_UP, where it clears highlights instead
        // of leaving; ACTION_DOWN is passed on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    clearHighlights(NewsArticleContentFragment.this);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts in-app indexing here; onStop ends the matching view action.
        indexInAppSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        final FragmentActivity activity = getActivity();
        // The view action is ended only when an activityId is set and the fragment is attached.
        // The listeners are scoped to the activity, so they are dropped once it stops.
        if(activityId != null && activity != null)
        {
            Task<Void> task = FirebaseUserActions.getInstance().end(Actions.newView(
                    articleTitle.trim(), APP_URI));
            task.addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("newsArticle", "App Indexing API: Successfully ended view action on " + getArticleTitle(NewsArticleContentFragment.this).trim());
                }
            });
            task.addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("newsArticle", "App Indexing API: Failed to end view action on " + getArticleTitle(NewsArticleContentFragment.this).trim() + ". " + e.getMessage());

                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public final void showAnswerResult(final View resultLayout)
    {
        // The last entry of answerIds picks the option row (1 to 3), so answerIds must not be
        // empty. This local hides the correctOption field. Any other value leaves every row
        // unchanged but still shows the result layout.
        final int correctOption = answerIds.get(answerIds.size() - 1);
        if(!isAnswered)
        {
            if(correctOption == 1)
            {
                // Index 1 of the last answerHistory entry equal to 1 gives green, a done icon and
                // coinsPerQuestion coins. Anything else gives red, a clear icon and 0 coins. Each
                // entry needs at least two items.
                if(answerHistory.get(answerHistory.size() - 1).get(1) == 1)
                {
                    answerButton1.setBackgroundResource(R.color.ca_green);
                    firstStatusIcon.setImageResource(R.drawable.ic_done_white_24dp);

                    // getResources throws when the fragment is detached, so it returns here. The
                    // button colour is already set, but the result layout is never shown.
                    if(!isAdded()) return;
                    // Locale.US keeps the coin count in ASCII digits whatever the device locale.
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),coinsPerQuestion);
                    coinsTextOne.setText(coinText);
                }
                else
                {
                    answerButton1.setBackgroundResource(R.color.ca_red);
                    firstStatusIcon.setImageResource(R.drawable.ic_clear_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),0);
                    coinsTextOne.setText(coinText);
                }

            }
            else if(correctOption == 2)
            {
                if(answerHistory.get(answerHistory.size() - 1).get(1) == 1)
                {
                    answerButton2.setBackgroundResource(R.color.ca_green);
                    saveButton.setImageResource(R.drawable.ic_done_white_24dp);

                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),coinsPerQuestion);
                    coinsTextTwo.setText(coinText);
                }
                else
                {
                    answerButton2.setBackgroundResource(R.color.ca_red);
                    saveButton.setImageResource(R.drawable.ic_clear_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),0);
                    coinsTextTwo.setText(coinText);
                }
            }
            else if(correctOption == 3)
            {
                if(answerHistory.get(answerHistory.size() - 1).get(1) == 1)
                {
                    answerButton3.setBackgroundResource(R.color.ca_green);
                    bookmarkButton.setImageResource(R.drawable.ic_done_white_24dp);

                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),coinsPerQuestion);
                    bodyView.setText(coinText);
                }
                else
                {
                    answerButton3.setBackgroundResource(R.color.ca_red);
                    bookmarkButton.setImageResource(R.drawable.ic_clear_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),0);
                    bodyView.setText(coinText);
                }
            }
        }
        else
        {
            // On the answered path the icon and coin text are hidden with INVISIBLE, which keeps
            // their space in the layout.
            if(correctOption == 1)
            {
                firstStatusIcon.setVisibility(View.INVISIBLE);
                coinsTextOne.setVisibility(View.INVISIBLE);
                if(selectedOption == 1)
                {
                    answerButton1.setBackgroundResource(R.color.ca_green);
                    firstStatusIcon.setImageResource(R.drawable.ic_done_white_24dp);

                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),coinsPerQuestion);
                    coinsTextOne.setText(coinText);
                }
                else
                {
                    answerButton1.setBackgroundResource(R.color.ca_red);
                    firstStatusIcon.setImageResource(R.drawable.ic_clear_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),0);
                    coinsTextOne.setText(coinText);
                }
            }
            else if(correctOption == 2)
            {
                saveButton.setVisibility(View.INVISIBLE);
                coinsTextTwo.setVisibility(View.INVISIBLE);
                if(selectedOption == 1)
                {
                    answerButton2.setBackgroundResource(R.color.ca_green);
                    saveButton.setImageResource(R.drawable.ic_done_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),coinsPerQuestion);
                    coinsTextTwo.setText(coinText);
                }
                else
                {
                    answerButton2.setBackgroundResource(R.color.ca_red);
                    saveButton.setImageResource(R.drawable.ic_clear_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),0);
                    coinsTextTwo.setText(coinText);
                }
            }
            else if(correctOption == 3)
            {
                bookmarkButton.setVisibility(View.INVISIBLE);
                bodyView.setVisibility(View.INVISIBLE);
                if(selectedOption == 1)
                {
                    answerButton3.setBackgroundResource(R.color.ca_green);
                    bookmarkButton.setImageResource(R.drawable.ic_done_white_24dp);

                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),coinsPerQuestion);
                    bodyView.setText(coinText);
                }
                else
                {
                    answerButton3.setBackgroundResource(R.color.ca_red);
                    bookmarkButton.setImageResource(R.drawable.ic_clear_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),0);
                    bodyView.setText(coinText);
                }
            }
        }
        overlayLayout.setVisibility(View.GONE);
        closeLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);

        // The width shrinks from the full scroll width to a third of it over 300 ms. For example,
        // maxScroll 300 and density 2 give 600 px down to 200 px.
        final int drawerWidth = (int) (maxScroll * density/3);
        int animatedWidth = (int) (maxScroll * density);

        ValueAnimator animator = ValueAnimator.ofInt(animatedWidth, drawerWidth);
        animator.setDuration(300);
        animator.setStartDelay(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                resultLayout.getLayoutParams().width = animatedValue;
                // At the end the animated value equals drawerWidth, so the height settles at 100
                // times the scroll speed. A zero drawerWidth (maxScroll or density still 0) leaves
                // this ratio undefined.
                resultLayout.getLayoutParams().height = (int) (animatedValue * 100 * getScrollSpeed(NewsArticleContentFragment.this)/drawerWidth);
                resultLayout.requestLayout();
            }
        });
        // The listener gets the option read from answerIds, not the field.
        animator.addListener(new ResultAnimationListener(resultLayout, correctOption));
        animator.start();
    }

    public final void startReadingAnimation()
    {
        // Slide distance is aspectRatio * density * 0.7. For example, 400 * 2 * 0.7 = 560 px,
        // covered over idleDelay. fillAfter keeps the toolbar at the end position.
        float height = aspectRatio * density * 0.7f;
        slideAnim = new TranslateAnim(0, 0, 0, height);
        slideAnim.setStartOffset(0);
        slideAnim.setDuration(idleDelay);
        slideAnim.setFillAfter(true);
        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarLayout.startAnimation(slideAnim);

        // The auto fetch is scheduled only while idleDelay is at least animationCounter, with the
        // remaining time as the delay.
        if(idleDelay >= animationCounter)
        {
            autoScrollTimer = new Timer();
            autoScrollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer thread. getActivity is null once the fragment is
                    // detached, so it checks isAdded first and posts the view work to the UI
                    // thread.
                    if(!isAdded()) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchMeanings(NewsArticleContentFragment.this);
                        }
                    });
                }
            }, Math.max(0, (idleDelay - animationCounter)));
        }

        // Adds 50 to the word index every 50 ms from time 0, so the index tracks elapsed
        // milliseconds. This runs on the timer thread, not the UI thread.
        idleTimer = new Timer();
        idleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                setWordIndex(NewsArticleContentFragment.this, getWordIndex(NewsArticleContentFragment.this)+50);
            }
        }, 0, 50);

        // Alternates the layout background every 100 ms once the read delay has passed.
        readTimer = new Timer();
        readTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(!isAdded()) return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // clickCount works as a two-state toggle here, not a count.
                            if(clickCount == 0)
                            {
                                getToolbarLayout(NewsArticleContentFragment.this).setBackgroundResource(R.color.black_22);
                                clickCount = 1;
                            }
                            else
                            {
                                getToolbarLayout(NewsArticleContentFragment.this).setBackgroundResource(R.color.ca_red);
                                clickCount = 0;
                            }
                        }
                    });
                }
        }, (readDelay - animationCounter >= 0) ? (readDelay - animationCounter) : 0, 100);
    }

    /**
     * Shows the meaning of a tapped word. A positive task number leaves the screen first.
     * Otherwise it uses the offline dictionary, then an online fetch, then a no-meaning message.
     */
    public final void lookUpWord(String word)
    {
        publishWordList(word);
        JSONObject taskJson = new JSONObject();
        int taskNumber = 0;


        shareText = null;
        try {
            taskNumber = Integer.valueOf(taskJson.getString("taskNumber"));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a positive task number launches anything. A locked level opens the main screen on
        // that task; an unlocked one launches the task directly.
        if(taskNumber > 0)
        {
            try {
                Intent intent;
                if(new DailyTask(activity).getLevel(taskNumber, 0).isLocked()) {
                    intent = new Intent(activity, NewMainActivity.class);
                    intent.putExtra("EXTRA_SHOW_ANIM", false);
                    intent.putExtra("EXTRA_SHOW_TASK", taskNumber);
                    // NEW_TASK with CLEAR_TASK drops the existing back stack, so the main screen
                    // becomes the root.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent = new Intent(activity, TaskLauncher.class);
                    intent.putExtra("TASK_TYPE", 0);
                    intent.putExtra("TASK_NUMBER", taskNumber);
                }
                startActivity(intent);
                coinsEarnedAnimation.showAd();
                if(!isAdded()) return;
                // overridePendingTransition has to follow finish immediately to replace the exit
                // animation. It is checked again because finish can detach the fragment.
                getActivity().finish();
                if(!isAdded()) return;
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // Skips the dictionary lookup once another screen has been started. If an
                // exception is thrown, control falls through to the lookup.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(!isAdded()) return;
        // The download state is read again on every lookup, because the dictionary can finish
        // downloading while this screen is open.
        isDataLoaded = dictionaryDownloadListener.isDictionaryDownloaded();
        if(isDataLoaded)
        {
            // Cancels any earlier online lookup so its late result cannot overwrite this word.
            if(translateTask != null)
                translateTask.cancel(true);
            if(!isAdded()) return;
            // The key is lower-cased with Locale.US and stripped of whitespace and ? ' " ! : ; , .
            // characters. For example, "Hello," becomes "hello". Locale.US avoids locale-specific
            // case rules such as the Turkish dotless i.
            String text = databaseInterface.getDictionaryMeaningFromTable(word.toString().toLowerCase(Locale.US).replaceAll("[\\s?'\"!:;,.]", ""), Defaults.getInstance(getActivity()).fromLanguage);
            if(text != null)
            {
                // Text found.
                articleDateText.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
                String sourceWord = word.toLowerCase(Locale.US).replaceAll("[\\s?'\"!:;,.]","");
                try {
                    // Stored values are URL-encoded. A malformed % sequence throws
                    // IllegalArgumentException, which is caught below and leaves the undecoded
                    // text in place.
                    sourceWord = URLDecoder.decode(sourceWord, "UTF-8");
                    text = URLDecoder.decode(text, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) e.printStackTrace();
                }
                sourceText.setText(sourceWord);

                if(!isAdded()) return;
                sourceNameText.setText(getString(R.string.equalsto_sign));
                dateText.setText(text);

                // These fields hold the decoded word and its meaning for the other actions of this
                // screen.
                articleContent = sourceWord;
                articleLink = text;

                targetIcon.setVisibility(View.VISIBLE);
                speakIcon.setVisibility(View.VISIBLE);

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        String pageTitle = getPageTitle(NewsArticleContentFragment.this);
                        CAUtility.sendWordRequestToServer(getActivity(), pageTitle, "NEWS_ARTICLE", true);
                    }
                })).start();
            }
            else if(isAdded() && CAUtility.isConnectedToInternet(getActivity()))
            {
                String sourceWord = word.toLowerCase(Locale.US).replaceAll("[\\s?'\"!:;,.]", "");
                try {
                    sourceWord = URLDecoder.decode(sourceWord, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) e.printStackTrace();
                }

                // "the" is never fetched online; it shows the no-meaning text instead.
                if(sourceWord.equalsIgnoreCase("the"))
                {
                    sourceText.setText("");
                    articleDateText.setVisibility(View.VISIBLE);
                    headerLayout.setVisibility(View.GONE);
                    if(!isAdded()) return;
                    articleDateText.setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                    targetIcon.setVisibility(View.GONE);
                    speakIcon.setVisibility(View.GONE);
                    return;
                }

                sourceText.setText("");
                articleDateText.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                if(!isAdded()) return;
                articleDateText.setText(getResources().getString(R.string.article_meaning_loading_text));
                headerLayout.setVisibility(View.GONE);
                targetIcon.setVisibility(View.GONE);
                speakIcon.setVisibility(View.GONE);
                translateTask = new ArticleFetchTask();
                // From API 11 on, execute() runs tasks serially, so the thread pool lets this
                // lookup run alongside other AsyncTasks.
                if(android.os.Build.VERSION.SDK_INT >= 11)
                    translateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceWord);
                else
                    translateTask.execute(sourceWord);
            }
            else
            {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        String pageTitle = getPageTitle(NewsArticleContentFragment.this);
                        CAUtility.sendWordRequestToServer(getActivity(), pageTitle, "NEWS_ARTICLE", false);
                    }
                })).start();
                sourceText.setText("");
                articleDateText.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                if(!isAdded()) return;
                articleDateText.setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                targetIcon.setVisibility(View.GONE);
                speakIcon.setVisibility(View.GONE);
            }

        }
        else
        {
            // The dictionary is not downloaded yet, so a loading message replaces the meaning.
            sourceText.setText("");
            articleDateText.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            if(!isAdded()) return;
            articleDateText.setText(getResources().getString(R.string.article_meaning_dictionary_loading_text));
            headerLayout.setVisibility(View.VISIBLE);
            targetIcon.setVisibility(View.GONE);
            speakIcon.setVisibility(View.GONE);
        }
    }

    public void setPosition(int position)
    {
        this.lastIndex = position;
    }

    public final void showShareLayout()
    {
        // meaningScroll slides up from its own height to 0 over 200 ms. Before its first layout
        // getHeight is 0, so no slide is visible.
        if(!isAdded()) return;

        CAUtility.sendShareClickedEvent(getActivity(), activityId, "News");
        meaningScroll.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnim(0, 0, meaningScroll.getHeight(), 0);
        animation.setFillAfter(true);
        animation.setDuration(200);
        meaningScroll.startAnimation(animation);

        shareLayout.setVisibility(View.VISIBLE);
    }
}
