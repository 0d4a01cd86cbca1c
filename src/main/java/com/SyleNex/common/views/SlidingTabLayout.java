/*
 * One SlidingTabStrip is the scroll view's only child; setViewPager fills it with one title view
 * per adapter page. A single PageListener registered on the pager turns page scrolls and
 * selections into the strip's indicator position and a scroll that centres the current tab. It
 * then forwards each callback to the listener set with setOnPageChangeListener. textColor and
 * distributeEvenly are read while tabs are built, so they only apply to tabs built by a later
 * setViewPager call.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab bar of a ViewPager: one title per page (the adapter's page titles) in a SlidingTabStrip,
 * which is child 0. Tapping a title shows its page; the bar follows the pager, keeps the selected
 * tab in view, and passes the pager's page changes on to the listener set here.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /** Colour resource of the tab titles; 0 keeps the text appearance's colour. */
    public int textColor;
    public boolean distributeEvenly;
    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public SlidingTabStrip tabStrip;
    private final PageListener pageListener = new PageListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are narrower; the even layout
        // needs this for its weights to spread the tabs.
        setFillViewport(true);
        // The strip is built through an overridable method, so a subclass can supply its own; this
        // runs in the superclass constructor, before any subclass fields are set.
        tabStrip = createTabStrip(context);
        setSelectedIndicatorColors(Color.WHITE);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public SlidingTabStrip createTabStrip(Context context) {
        return new SlidingTabStrip(context);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        // Redraws so the new colour shows at once.
        tabStrip.invalidate();
    }

    /** One indicator colour for all tabs. */
    public void setSelectedIndicatorColors(final int color) {
        setCustomTabColorizer(new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return color;
            }
        });
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // The old tabs and the old pager's listener are removed, so calling this again rebuilds
        // the bar for the new pager.
        tabStrip.removeAllViews();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        // Removing before adding keeps the listener from being registered twice when the same
        // pager is set again.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = createTabView(getContext());
            tab.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Width 0 with weight 1 gives each tab an equal share of the strip.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            } else {
                tabStrip.addView(tab);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, which holds the pager set most recently.
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // Puts the indicator under the pager's current page before any scroll event arrives.
        tabStrip.onViewPagerPageChanged(pager.getCurrentItem(), 0f);
    }

    public TextView createTabView(Context context) {
        TextView tab = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setAllCaps(true);
        tab.setPadding(padding, padding, padding, padding);
        // textColor holds a colour resource id, which is resolved here through the context.
        if (textColor != 0) {
            tab.setTextColor(ContextCompat.getColor(context, textColor));
        }
        return tab;
    }

    public void scrollToTab(int position, float positionOffset) {
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        View tab = tabStrip.getChildAt(position);
        // Scrolls so that the tab, shifted by the fraction of the page scroll, is centred. A tab
        // at left 300 and 100 wide, with offset 0.5, in a bar 400 wide gives 300 + 50 − 150 = 200.
        smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
    }

    public class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The fractional offset lets the indicator slide between tabs while the page moves.
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0f);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** Gives the colour of the bar under the selected tab. */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }
}
