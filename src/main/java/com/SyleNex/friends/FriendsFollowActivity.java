/*
 * Shows the user's following and follower lists as two swipeable tabs over a ViewPager, with a
 * search bar that slides in and filters whichever tab is showing. onCreate finds the views, wires
 * the adapter to the pager and tab strip, writes tab titles with counts through updateHeading, and
 * only then calls setupListeners, because the listeners reach views found earlier. The pager
 * adapter records each live page fragment in cachedFragments and clears the slot on destroy, and
 * the search text watcher reaches the current page's fragment through that array. Back presses
 * close the search bar first, then the settings panel, and only then leave the screen.
 */
package com.SyleNex.friends;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.views.SlidingTabLayout;
import com.SyleNex.common.views.SlidingTabStrip;
import com.SyleNex.database.entity.FriendsFollowers;
import com.helloenglish.ielts.R;

/**
 * This Activity manages the follow lists.
 *
 */
public class FriendsFollowActivity extends CAFragmentActivity {

    public ViewPager viewPager;
    public FollowPagerAdapter pagerAdapter;
    /**
     * The page instances are created with the activity and getItem returns these same objects;
     * getCount and the size of cachedFragments both follow this array's length, so index 0 is the
     * following list and index 1 the follower list.
     */
    public Fragment[] fragments = {new CAFollowingFragment(), new CAFollowerFragment()};
    /**
     * Titles returned by getPageTitle; updateHeading writes its own titles with counts into the
     * tab views and leaves this array unchanged.
     */
    public CharSequence[] pageTitles = {"Following", "Followers"};
    public SwipeRefreshLayout refreshLayout;
    public SlidingTabLayout tabLayout;
    public RelativeLayout settingLayout;
    public ImageView settingIcon;
    public TextView syncList;
    
    /**
     * Screen density set in onCreate and multiplied by 48 to get the header offset in pixels, so a
     * density of 2.0 gives an offset of -96.
     */
    public float density;
    public RelativeLayout topHeader;
    public RelativeLayout searchIcon;
    public EditText searchBox;
    public LinearLayout searchBar;
    public ImageView closeSearchBar;
    public Button searchBarCircle;
    /**
     * onDestroy unregisters this from the LocalBroadcastManager only when the field is non-null.
     */
    public FollowSyncReceiver syncReceiver;
    public static final String SYNC_FRIEND_LIST = "com.syleNex.friend.sync";
    /**
     * Intent extra holding the index of the page to open first; when it is absent the pager starts
     * on page 0.
     */
    public static final String EXTRA_FRAGMENT = "EXTRA_FRAGMENT";

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    public void onResume() {
        super.onResume();
        Log.d("Testing3", "1231");
    }

    public void onStop() {
        super.onStop();
        Log.d("Testing3", "1232");
    }

    public void onPause() {
        super.onPause();
        Log.d("Testing3", "1234");
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d("Testing3", "1233");
        // The null check keeps onDestroy from passing a null receiver to unregisterReceiver.
        if (syncReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(syncReceiver);
        }
    }

    public void onBackPressed() {
        // Back closes the search bar by running its close button's click listener, so the keyboard
        // hiding and collapse animation happen just as they do on a tap.
        if(searchBar.getVisibility() == View.VISIBLE) {
            // callOnClick exists from API 15; older versions fall back to performClick, and both
            // run the same close-search listener.
            if (Build.VERSION.SDK_INT >= 15) {
                closeSearchBar.callOnClick();
            } else {
                closeSearchBar.performClick();
            }
        } else if (settingLayout.getVisibility()== View.VISIBLE){
            settingLayout.setVisibility(View.GONE);
        } else {
            try {
                // The superclass runs only when neither the search bar nor the settings panel is
                // open. Any exception it throws is swallowed and printed only in debug mode.
                super.onBackPressed();
            } catch(Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        // The slide-out transition is applied on every back press, even when the press only closed
        // the search bar or the settings panel.
        FriendsFollowActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_follow);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new FollowPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Sets the first page from EXTRA_FRAGMENT; a "fragmentNumber" extra, read further down,
        // overrides this choice when present.
        viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_FRAGMENT, 0));
        density = CAUtility.getDensity(getApplicationContext());
        topHeader = (RelativeLayout) findViewById(R.id.topHeader);
        searchIcon = (RelativeLayout) findViewById(R.id.searchIcon);
        searchBox = (EditText) findViewById(R.id.searchBox);
        closeSearchBar = (ImageView) findViewById(R.id.closeSearchBar);
        searchBar = (LinearLayout) findViewById(R.id.searchBar);
        searchBarCircle = (Button) findViewById(R.id.searchBarCircle);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_bar);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);
        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        syncList = (TextView) findViewById(R.id.syncList);

        // Spreads the tabs evenly across the bar's width, and the colorizer below gives every tab
        // the same yellow indicator.
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(getApplicationContext(), R.color.ca_yellow);
            }
        });
        tabLayout.setViewPager(viewPager);
        // The adapter also acts as the page change listener, but its three callbacks are empty.
        tabLayout.setOnPageChangeListener(pagerAdapter);
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back icon goes through onBackPressed, so it follows the same order of
                // closing search, then settings, then leaving.
                onBackPressed();
            }
        });
        // The tab bar is hidden only when there is at most one page; with the two-entry array it
        // stays visible.
        if(fragments.length <= 1) {
            tabLayout.setVisibility(View.GONE);
        }

        // With initialize true each stored count is reduced by one and clamped at zero, so 5
        // followed users show as "People I Follow (4)" and 0 stays at 0.
        updateHeading(true);

        Bundle extras =  getIntent().getExtras();
        // Unlike EXTRA_FRAGMENT, this key is applied only when present, and it then replaces the
        // page chosen earlier.
        if(extras != null && extras.containsKey("fragmentNumber")) {
            Integer fragmentNumber = extras.getInt("fragmentNumber");
            Log.d("FragmentPosition", "1: "+fragmentNumber);
            viewPager.setCurrentItem(fragmentNumber);
        }
        // Listeners are attached last because they use searchIcon, searchBox, closeSearchBar and
        // the other views assigned above.
        setupListeners();
    }
    
    public final void setupListeners() {
    	searchIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Grows the circle from zero to full size around a pivot at 95% of its width and
                // 50% of its height, so it opens out from near the right edge.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,ScaleAnimation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(200);
                // When the growth ends, the circle gives way to the white search bar with its text
                // box and close button, and the box takes focus and opens the keyboard.
                scaleAnimation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        searchBarCircle.clearAnimation();
                        searchBar.setBackgroundColor(ContextCompat.getColor(FriendsFollowActivity.this, R.color.white));
                        searchBarCircle.setVisibility(View.GONE);
                        searchBox.setVisibility(View.VISIBLE);
                        closeSearchBar.setVisibility(View.VISIBLE);
                        searchBox.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchBox, 0);
                    }
                });

                // The circle and bar are made visible as the animation starts, so the circle is on
                // screen while it grows.
                searchBarCircle.startAnimation(scaleAnimation);
                searchBarCircle.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.VISIBLE);
                // Clearing the text fires the text watcher with an empty string, which resets the
                // current page's filter.
                searchBox.setText("");

                ValueAnimator animator = ValueAnimator.ofInt(0, (int) (-density * 48));
                animator.setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                    }
                });
                animator.start();
			}
		});
    	
    	searchIcon.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The icon is fully opaque while pressed or dragged and half transparent
				// otherwise; returning false leaves the event unconsumed so the click listener
				// still fires.
				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					searchIcon.setAlpha(1f);
				} else {
					searchIcon.setAlpha(0.5f);
				}
				return false;
			}
		});

        closeSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the box, close button and white background at once, then collapses the
                // circle either by animation or immediately, depending on
                // DeviceUtility.canAnimate.
                searchBox.clearFocus();
                hideSoftKeyboard();
                searchBox.setVisibility(View.GONE);
                closeSearchBar.setVisibility(View.GONE);
                searchBar.setBackgroundColor(ContextCompat.getColor(FriendsFollowActivity.this, R.color.transparent));
                if (DeviceUtility.canAnimate(FriendsFollowActivity.this.getApplicationContext())) {

                    // The reverse of the opening scale, from full size to zero around the same
                    // pivot near the right edge.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(200);
                    scaleAnimation.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            searchBarCircle.clearAnimation();
                            searchBarCircle.setVisibility(View.GONE);
                            searchBar.setVisibility(View.GONE);
                        }
                    });

                    // The circle is shown before it shrinks; the end listener hides both the
                    // circle and the bar once the shrink finishes.
                    searchBarCircle.setVisibility(View.VISIBLE);
                    searchBarCircle.startAnimation(scaleAnimation);
                } else {
                    searchBarCircle.setVisibility(View.GONE);
                    searchBar.setVisibility(View.GONE);
                }

                if (DeviceUtility.canAnimate(FriendsFollowActivity.this)) {
                    // Moves the header's top margin from -48dp back to 0 over 200 ms, so at
                    // density 2.0 it runs from -96 to 0 pixels.
                    ValueAnimator animator = ValueAnimator.ofInt((int) (-density * 48), 0);
                    animator.setDuration(200);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topHeader.getLayoutParams();
                            params.topMargin = value;
                            topHeader.setLayoutParams(params);
                        }
                    });
                    animator.start();
                } else {
                    // Without animation the header's top margin is reset to 0 in a single step.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topHeader.getLayoutParams();
                    params.topMargin = 0;
                    topHeader.setLayoutParams(params);
                }
            }
        });

        searchBox.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Routes the query to the fragment for the visible page, using the instance the
                // adapter cached for that position.
                if(viewPager.getCurrentItem() == 0) {
                    ((CAFollowingFragment) pagerAdapter.cachedFragments[0]).filterList(s.toString());
                } else {
                    ((CAFollowerFragment) pagerAdapter.cachedFragments[1]).filterList(s.toString());
                }
            }
        });

    }

    /**
     * Clears focus and hides the keyboard from the search box's window; any Throwable raised here
     * is discarded.
     */
    public final void hideSoftKeyboard() {
        try {
            searchBox.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        } catch(Throwable e) {
        }
    }

    public class FollowPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener{
        /**
         * Sized once, when the adapter is built, to the length of the fragments array; each slot
         * holds the fragment currently attached at that position, or null.
         */
        public Fragment[] cachedFragments = new Fragment[fragments.length];

        public FollowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The slot is cleared before the superclass removes the page, so the cache never keeps
            // a fragment the pager has let go.
            cachedFragments[position] = null;
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment restored from saved state instead of the
            // getItem instance, so the cache stores whatever it actually returns.
            Object savedFragment = super.instantiateItem(container, position);
            try {
                cachedFragments[position] = (Fragment) savedFragment;
            } catch (ClassCastException e) {
                CAUtility.printStackTrace(e);
            }
            return savedFragment;
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    public final void updateHeading(final boolean initialize) {
        Log.d("FFList", "updateHeading: "+initialize);
        // Both counts come from FriendsFollowers; with initialize true each is reduced by one and
        // clamped at zero, and with false they are shown as stored.
        int followingSize = FriendsFollowers.getFollowingCOunt();
        followingSize -= (initialize ? 1 :0);
        if (followingSize < 0) followingSize = 0;
        int followerSize = FriendsFollowers.getFollowersCOunt();
        followerSize -= (initialize ? 1 :0);
        if (followerSize < 0) followerSize = 0;
        Log.d("Testing3", "3: "+followerSize);
        Log.d("Testing3", "4: "+followingSize);

        CharSequence[] pageTitles = {"People I Follow ("+followingSize+")", "My Followers ("+followerSize+")"};
        // The tab layout's first child is taken as the tab strip, and each strip child as a
        // TextView whose index matches a title index.
        LinearLayout strip = (SlidingTabStrip) tabLayout.getChildAt(0);
        for (int i=0; i<strip.getChildCount(); i++) {
            ((TextView) strip.getChildAt(i)).setText(pageTitles[i]);
        }
        // Tells the pager to recheck its pages after the titles change, then redraws it.
        pagerAdapter.notifyDataSetChanged();
        viewPager.invalidate();

        // Only a call made with initialize false stops the pull-to-refresh spinner, doing so 500
        // ms later through a Handler on the calling thread's looper.
        if(!initialize) {
            Log.d("FFList", "Hide");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 500);
        }
    }

    public class FollowSyncReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    
    /**
     * This static accessor returns the activity's current settings layout. Before onCreate
     * assigns it, it is null.
     */
    public static RelativeLayout getSettingLayout(FriendsFollowActivity activity) {
        return activity.settingLayout;
    }
}
