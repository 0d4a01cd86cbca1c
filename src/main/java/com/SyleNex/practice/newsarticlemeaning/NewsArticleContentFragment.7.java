package com.SyleNex.practice.newsarticlemeaning;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.helloenglish.ielts.R;
import java.util.Timer;

import org.json.JSONArray;

/**
 * Shows one news article. The host activity must implement DictionaryDownloadListener and
 * CoinsEarnedAnimation, and attaching fails otherwise. AddItemListener is optional.
 */
public class NewsArticleContentFragment extends Fragment{

    public DatabaseInterface databaseInterface;
    public String articleTitle = "Article Title";
    public String articleContent;
    public String articleImage;
    public String sourceInfo;
    public int coinsEarned = 0;
    public Activity activity;
    public int selectedTab;
    public String activityId;
    public float aspectRatio = 0;
    public float density = 0;
    public ImageView optionsButton;
    public RelativeLayout popupLayout,meaningTab;
    public TextView closeButton,articleSourceView,bodyTitleText;
    public TextView titleText,descriptionText,headingText,dateText,footerText;
    public LinearLayout contentLayout,bottomLayout;
    public Timer timer;
    public float maxScroll = 0;
    public int clickCount = 0;
    public boolean isBonus = false;
    public int bonusCoins = 0;
    public boolean isExpanded = false;
    public String APP_URI;
    public String APP_LINK_URI = " ";

    public AddItemListener addItemListener;
    public interface AddItemListener{
        void setItem();
        void updateViewPager(JSONArray possibleHeadings, String shownHeading, int position);
        void setWordListData(String translation);
        boolean openRelatedNews(String link);
    }

    public DictionaryDownloadListener dictionaryDownloadListener;
    public interface DictionaryDownloadListener{
        boolean isDictionaryDownloaded();
    }

    public CoinsEarnedAnimation coinsEarnedAnimation;

    public final void showArticleOptionsMenu() {
        final PopupMenu popupMenu = new PopupMenu(getActivity(), optionsButton);
        popupMenu.inflate(R.menu.article_option_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popupMenu.dismiss();
                switch (item.getItemId()) {
                    case R.id.fontSizeButton:{
                        NewsArticleContentFragment.showCoinsEarned(NewsArticleContentFragment.this);
                        break;
                    }
                    case R.id.sourceButton:{
                        NewsArticleContentFragment.scheduleAutoScroll(NewsArticleContentFragment.this);
                        break;
                    }
                    case R.id.copyLinkButton:{
                        Log.d("ArticleShareCopy", "APP_LINK_URI is "+ APP_LINK_URI);
                        Log.d("ArticleShareCopy", "New APP_LINK_URI is "+ APP_LINK_URI);
                        // Below API 11 only the plain setText call exists. From 11 the link goes
                        // in as ClipData labelled "Copied Text".
                        if (Build.VERSION.SDK_INT < 11) {
                            if(!isAdded()) {
                                break;
                            }
                            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText(APP_LINK_URI);
                        } else {
                            if(!isAdded()) {
                                break;
                            }
                            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            android.content.ClipData clipData = android.content.ClipData.newPlainText("Copied Text", APP_LINK_URI);
                            clipboardManager.setPrimaryClip(clipData);
                        }

                        // getActivity() returns null and getString() throws once the fragment is
                        // detached. Each check stops before such a call.
                        if(!isAdded()) {
                            break;
                        }
                        String text = getString(R.string.forum_question_link_copied);
                        if(!isAdded()) {
                            break;
                        }
                        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                        if(!isAdded()) {
                            break;
                        }
                        CAUtility.setToastStyling(toast, getActivity());

                        if(!isAdded()) {
                            break;
                        }
                        Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
                        if (typeface != null) {
                            if(!isAdded()) {
                                break;
                            }
                            CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeface);
                        }
                        toast.show();
                        break;
                    }
                    case R.id.shareQuestionLinkButton:{
                        NewsArticleContentFragment.openShareLayout(NewsArticleContentFragment.this);
                        break;
                    }
                    case R.id.offlineButton:{
                        // Do offline work
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NewsArticleContentFragment.showDialog(NewsArticleContentFragment.this);
                            }
                        });
                        thread.start();
                        break;
                    }
                }
                // false reports the item as not handled. The menu was already dismissed at the top
                // of this handler.
                return false;
            }
        });

        // Building the helper needs an attached activity.
        if(!isAdded()) {
            return;
        }
        // This helper, not popupMenu.show(), displays the menu, so that icons can be forced
        // visible.
        MenuPopupHelper menuHelper = new MenuPopupHelper(getActivity(), (MenuBuilder) popupMenu.getMenu(), optionsButton);
        menuHelper.setForceShowIcon(true);
        if(isAdded()) {
            menuHelper.show();
        }
    }

    public final void bindSourceViews() {
        // With nothing usable, both the article and the image source fall back to the same name.
        if (!CAUtility.isValidString(sourceInfo))
            sourceInfo = "SyleNex" + "####" + "SyleNex";
        if(CAUtility.isValidString(sourceInfo)){
            // Expects "articleSource####imageSource". String.split drops trailing empty parts, so
            // text without "####" or ending in it, such as "a####", gives one element and
            // srcInfo[1] throws.
            String []srcInfo = sourceInfo.split("####");
            articleSourceView.setText("Article Source : " + srcInfo[0]);
            bodyTitleText.setText("Image Source : " + srcInfo[1]);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsArticleContentFragment.getShareTab(NewsArticleContentFragment.this).setVisibility(View.GONE);
            }
        });

        // An empty listener still makes the tab clickable and consumes its taps, so they do not
        // reach views behind it.
        meaningTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // A tap on the popup background hides the share tab, the same as the close button.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsArticleContentFragment.getShareTab(NewsArticleContentFragment.this).setVisibility(View.GONE);
            }
        });

        popupLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Runs only with a non-null activityId and an attached activity. APP_URI and articleTitle must
     * be set before the call.
     */
    public final void indexInAppSearch(){
        FragmentActivity fragmentActivity=getActivity();
        if(activityId != null && fragmentActivity!=null) {
            // Initialize Firebase before using App Indexing.
            try {
                if(!isAdded()) {
                    return;
                }
                // A failure here is swallowed and printed only in debug mode. Indexing below still
                // proceeds.
                FirebaseApp.initializeApp(getActivity());
            }catch (Exception e){
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            Log.d("newsArticle", "App Indexing API: articleId " + activityId);
            // trim() needs a non-null title. The field defaults to "Article Title".
            Indexable articleToIndex = new Indexable.Builder()
                    .setName(articleTitle.trim())
                    .setUrl(APP_URI)
                    .build();
            Log.d("newsArticle", "App Indexing API: articleToIndex " + articleToIndex);
            Task<Void> task=FirebaseAppIndex.getInstance().update(articleToIndex);
            // Listeners bound to the activity are removed when it stops, so results arriving later
            // are not logged.
            task.addOnSuccessListener(fragmentActivity,new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("newsArticle", "App Indexing API: Successfully added "
                            + NewsArticleContentFragment.getArticleTitle(NewsArticleContentFragment.this).trim() + " to index");
                }
            });

            task.addOnFailureListener(fragmentActivity,new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Log.e("newsArticle", "App Indexing API: Failed to add "
                            + NewsArticleContentFragment.getArticleTitle(NewsArticleContentFragment.this).trim() + " to index. "
                            + exception.getMessage());
                }
            });
            // Records that the user is viewing this article, using the same title and URI as the
            // indexed entry.
            Task<Void> taskView=FirebaseUserActions.getInstance().start(Actions.newView(articleTitle.trim(), APP_URI));
            taskView.addOnSuccessListener(fragmentActivity,new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("newsArticle", "App Indexing API: Successfully started view action on "
                            + NewsArticleContentFragment.getArticleTitle(NewsArticleContentFragment.this).trim());
                }
            });

            taskView.addOnFailureListener(fragmentActivity,new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Log.e("newsArticle", "App Indexing API: Failed to start view action on "
                            + NewsArticleContentFragment.getArticleTitle(NewsArticleContentFragment.this).trim() + ". "
                            + exception.getMessage());
                }
            });
        }
    }

    // Slides the view down, then resizes it and reveals the overlay once done.
    public final void animateCollapse(final View view){
        float displayHeight = 100 * density;
        float height = aspectRatio * density;

        // Distance to slide down, in px. With density 2 and aspectRatio 100: 200 - 200 * 0.7 = 60.
        // An aspectRatio above about 142.9 makes it negative, so the view moves up instead.
        final float tHeight = displayHeight - height * 0.7f;

        view.clearAnimation();

        TranslateAnim anim = new TranslateAnim(0, 0, 0, tHeight);
        anim.setStartOffset(0);
        anim.setDuration(300);
        // fillAfter holds the view at the slid position until the listener clears the animation
        // and moves it with layout params instead.
        anim.setFillAfter(true);

        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
                // A rule value of 0 removes bottom alignment, so only top alignment stays and the
                // view is pinned to the parent top.
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                view.setLayoutParams(params);

                // Target width is maxScroll * scrollSpeed, e.g. 10 * 20 = 200 px. The height below
                // simplifies to val * offset * 0.7 / maxScroll, so at the end it is offset * speed
                // * 0.7, e.g. 5 * 20 * 0.7 = 70 px.
                ValueAnimator widthAnimator = ValueAnimator.ofInt(view.getWidth(),
                        (int)(NewsArticleContentFragment.getMaxScroll(NewsArticleContentFragment.this)
                        * NewsArticleContentFragment.getScrollSpeed(NewsArticleContentFragment.this)));
                widthAnimator.setDuration(300);
                widthAnimator.setStartDelay(0);

                widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();

                        view.getLayoutParams().width = val;
                        view.getLayoutParams().height = (int)(val
                                * NewsArticleContentFragment.getScrollOffset(NewsArticleContentFragment.this)
                                * NewsArticleContentFragment.getScrollSpeed(NewsArticleContentFragment.this) * 0.7f
                                / (NewsArticleContentFragment.getMaxScroll(NewsArticleContentFragment.this)
                                * NewsArticleContentFragment.getScrollSpeed(NewsArticleContentFragment.this)));
                        view.requestLayout();
                    }
                });

                widthAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.clearAnimation();
                        // INVISIBLE rather than GONE, so the view keeps its space in the layout.
                        view.setVisibility(View.INVISIBLE);

                        NewsArticleContentFragment.setLiked(NewsArticleContentFragment.this, true);
                        NewsArticleContentFragment.getOverlayLayout(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);

                        // With no words counted the article is saved; otherwise the toolbar is
                        // hidden instead.
                        if (NewsArticleContentFragment.getWordCount(NewsArticleContentFragment.this) == 0){
                            NewsArticleContentFragment.saveArticle(NewsArticleContentFragment.this);
                        }
                        else{
                            NewsArticleContentFragment.getToolbarLayout(NewsArticleContentFragment.this).clearAnimation();
                            NewsArticleContentFragment.getToolbarLayout(NewsArticleContentFragment.this).setVisibility(View.GONE);
                        }

                        // Runs after the overlay and toolbar changes so the scroll uses the final
                        // layout.
                        NewsArticleContentFragment.getArticleScroll(NewsArticleContentFragment.this).fullScroll(View.FOCUS_DOWN);
                    }
                });
                widthAnimator.start();
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        view.startAnimation(anim);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            // Bundle.getInt gives 0 when the key is missing. Without arguments selectedTab keeps
            // its default of 0.
            selectedTab = bundle.getInt("transitionPosition");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity; a ClassCastException from this cast is not caught.
        activity = (Activity)context;
        // Rethrown with a message naming the interface the host lacks, so attaching fails at once.
        try {
            dictionaryDownloadListener = (DictionaryDownloadListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DictionaryDownloadListener");
        }
        try {
            coinsEarnedAnimation = (CoinsEarnedAnimation) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CoinsEarnedAnimation");
        }
        // Optional: if the host does not implement it, addItemListener stays null and callers must
        // check for that.
        try {
            addItemListener = (AddItemListener)context;
        }catch (ClassCastException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public interface CoinsEarnedAnimation{
        void showAd();
        void runCoinAnimation(String source);
    }
}
