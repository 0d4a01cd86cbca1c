/*
 * Shows a scrolling page with a header whose opacity follows the scroll. A bottom bar slides in
 * when the user scrolls down and slides out when they scroll back up. The sort and filter buttons
 * each slide up a panel and show the bottomOptionsLayout overlay; tapping the overlay slides the
 * open panel back down. Every slide is a 200 ms TranslateAnim whose distance is the view's current
 * height. For that reason initViews first makes the hidden panels INVISIBLE, which lays them out
 * without drawing them, and only then sets them GONE.
 */
package com.SyleNex.b2b;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.views.TranslateAnim;
import com.helloenglish.ielts.R;

public class B2BPage extends CAActivity {
    public ScrollView scrollView;
    public LinearLayout headerGradient;
    public ImageView topImage;
    public RelativeLayout bottomOptionsLayout;
    public LinearLayout bottomLayout,sortLayout,filterLayout,sortButton,filterButton;

    /**
     * Screen size in dp and the display density, both set in onCreate.
     */
    public float screenHeightDp = 0;
    public float density = 0;
    public float screenWidthDp = 0;
    /**
     * The scroll position recorded at the last show or hide of the bottom bar, not at every scroll
     * event.
     */
    public int lastScrollY = 0;

    /**
     * Slides the bar down by its own height. fillAfter holds it off-screen until the end listener
     * clears the animation and sets it GONE. If the bar is not visible, nothing happens.
     */
    public final void hideBottomLayout() {
        if(bottomLayout.getVisibility() == View.VISIBLE) {
            TranslateAnimation anim2 = new TranslateAnim(0, 0, 0, bottomLayout.getHeight());
            anim2.setFillAfter(true);
            anim2.setDuration(200);
            anim2.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLayout.clearAnimation();
                    bottomLayout.setVisibility(View.GONE);
                }
            });
            bottomLayout.startAnimation(anim2);
        }
    }


    /**
     * Slides the filter panel away and, at the end, hides the bar and the overlay too. When the
     * panel is already hidden, the bar and overlay are hidden at once with no animation.
     */
    public final void hideFilterLayout() {
        if(filterLayout.getVisibility() == View.VISIBLE) {
            TranslateAnimation anim2 = new TranslateAnim(0, 0, 0, filterLayout.getHeight());
            anim2.setFillAfter(true);
            anim2.setDuration(200);
            anim2.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    filterLayout.clearAnimation();
                    filterLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    bottomOptionsLayout.setVisibility(View.GONE);
                }
            });
            filterLayout.startAnimation(anim2);
        }
        else{
            bottomLayout.setVisibility(View.GONE);
            bottomOptionsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The custom transition is applied after super.onBackPressed, which starts finishing the
        // activity.
        overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_page);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        density  = getResources().getDisplayMetrics().density;
        // Pixels divided by density give dp; for example, 1080 px wide at density 3 is 360 dp.
        screenHeightDp = (float) outMetrics.heightPixels / density;
        screenWidthDp = (float) outMetrics.widthPixels / density;
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        headerGradient = (LinearLayout) findViewById(R.id.headerGradient);
        topImage = (ImageView) findViewById(R.id.topImage);
        bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
        bottomOptionsLayout = (RelativeLayout) findViewById(R.id.bottomOptionsLayout);
        sortLayout = (LinearLayout)findViewById(R.id.sortLayout);
        filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
        sortButton = (LinearLayout)findViewById(R.id.sortButton);
        filterButton = (LinearLayout) findViewById(R.id.filterButton);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Mirrors hideFilterLayout for the sort panel, including hiding the bar and overlay straight
     * away when the panel is already gone.
     */
    public final void hideSortLayout() {
        if(sortLayout.getVisibility() == View.VISIBLE) {
            TranslateAnimation anim2 = new TranslateAnim(0, 0, 0, sortLayout.getHeight());
            anim2.setFillAfter(true);
            anim2.setDuration(200);
            anim2.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    sortLayout.clearAnimation();
                    sortLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    bottomOptionsLayout.setVisibility(View.GONE);
                }
            });
            sortLayout.startAnimation(anim2);
        }
        else{
            bottomLayout.setVisibility(View.GONE);
            bottomOptionsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Must run after the views are looked up in onCreate, since every listener here uses those
     * fields.
     */
    public final void initViews(){
        // Briefly lay out the hidden panels so their heights are measured, then hide them again
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // About 100 ms after creation the panels are made INVISIBLE, and about 100 ms
                // after that they are set GONE, so the user never sees them.
                bottomLayout.setVisibility(View.INVISIBLE);
                bottomOptionsLayout.setVisibility(View.VISIBLE);
                bottomLayout.getHeight();
                bottomOptionsLayout.getHeight();
                sortLayout.setVisibility(View.INVISIBLE);
                sortLayout.getHeight();
                filterLayout.setVisibility(View.INVISIBLE);
                filterLayout.getHeight();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomLayout.setVisibility(View.GONE);
                        bottomOptionsLayout.setVisibility(View.GONE);
                        sortLayout.setVisibility(View.GONE);
                        filterLayout.setVisibility(View.GONE);
                    }
                },100);
            }
        },100);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = scrollView.getScrollY();
                // Below 130 dp of scroll, alpha runs from 0.5 toward 1.0. For example, at density
                // 2 the threshold is 260 px, and scrollY 130 gives 0.5 + 130/520 = 0.75. Past the
                // threshold the alpha is no longer updated, so it keeps its last value.
                if (scrollY < 130 * density) {
                    float alpha = 0.5f + ((float)scrollY / (float)(130 * density * 2));
                    headerGradient.setAlpha(alpha);
                }
                // The 50 px threshold is measured from lastScrollY. For example, with lastScrollY
                // 0, scrolling to 60 shows the bar and stores 60; scrolling back to 5 is 55 up, so
                // the bar is hidden and 5 is stored.
                if (scrollY - lastScrollY > 50 &&  bottomLayout.getVisibility() == View.GONE){
                    showBottomLayoutAnimated();
                    lastScrollY = scrollY;
                }
                else if(lastScrollY - scrollY > 50 ){
                    if(bottomLayout.getVisibility() == View.VISIBLE) {
                        hideBottomLayout();
                        lastScrollY = scrollY;
                    }
                }

            }
        });

        // The empty listeners make the panels clickable, so taps on them are used up rather than
        // falling through to views behind them.
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Hiding the filter panel at once keeps only one panel open at a time; the filter button
        // does the same for the sort panel.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortLayoutAnimated();
                filterLayout.setVisibility(View.GONE);
                bottomOptionsLayout.setVisibility(View.VISIBLE);
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterLayoutAnimated();
                sortLayout.setVisibility(View.GONE);
                bottomOptionsLayout.setVisibility(View.VISIBLE);
            }
        });

        // A tap on the overlay slides away whichever panel is open, and the hide methods then hide
        // the overlay as well.
        bottomOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(filterLayout.getVisibility() == View.VISIBLE){
                    hideFilterLayout();
                }
                if(sortLayout.getVisibility() == View.VISIBLE){
                    hideSortLayout();
                }
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topImage.getLayoutParams();
        // screenWidthDp * density turns the width back into pixels, so the image is half the
        // screen width tall; for example, 360 dp at density 3 gives 540 px.
        layoutParams.height = (int)(0.5 * (screenWidthDp * density));
        topImage.setLayoutParams(layoutParams);
    }

    public final void showBottomLayoutAnimated() {
        // The bar is made visible before it is measured and animated, so it slides up from its own
        // height to its resting position.
        bottomLayout.setVisibility(View.VISIBLE);
        TranslateAnimation anim2 = new TranslateAnim(0, 0, bottomLayout.getHeight(), 0);
        anim2.setFillAfter(true);
        anim2.setDuration(200);
        anim2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.clearAnimation();
            }
        });
        bottomLayout.startAnimation(anim2);
    }

    /**
     * There is no end listener here, so fillAfter keeps the panel in place until hideFilterLayout
     * clears the animation.
     */
    public final void showFilterLayoutAnimated() {
        filterLayout.setVisibility(View.VISIBLE);
        TranslateAnimation anim3 = new TranslateAnim(0, 0, filterLayout.getHeight(), 0);
        anim3.setFillAfter(true);
        anim3.setDuration(200);
        filterLayout.startAnimation(anim3);
        bottomOptionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showFilterLayoutAnimated, but for the sort panel.
     */
    public final void showSortLayoutAnimated() {
        sortLayout.setVisibility(View.VISIBLE);
        TranslateAnimation anim3 = new TranslateAnim(0, 0, sortLayout.getHeight(), 0);
        anim3.setFillAfter(true);
        anim3.setDuration(200);
        sortLayout.startAnimation(anim3);
        bottomOptionsLayout.setVisibility(View.VISIBLE);
    }



}
