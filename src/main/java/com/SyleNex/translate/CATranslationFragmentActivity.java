/*
 * Hosts a two-page ViewPager with a sliding tab bar: a translation fragment at position 0 and a
 * grammar-correction fragment at position 1. The starting page comes from the EXTRA_FRAGMENT extra
 * and then, if present, the clamped "fragmentNumber" extra. The pager adapter also acts as the tab
 * bar's page-change listener and recolors the status bar, header and tabs per page: red for
 * position 1, green otherwise. Back presses are forwarded as local broadcasts to the fragment on
 * the current page. The fragments and titles arrays are indexed in parallel by page position.
 */
package com.SyleNex.translate;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.SlidingTabLayout;
import com.helloenglish.ielts.R;

public class CATranslationFragmentActivity extends CAFragmentActivity {

    // Use this to tell which fragment's position should be loaded in this activity
    // int giving the fragment position to be loaded will be passed with this Extra
    public static final String EXTRA_FRAGMENT = "EXTRA_FRAGMENT";

    /**
     * A single instance of each fragment is created per activity. getItem hands out these
     * instances, so their order must match titles and the broadcasts sent in onBackPressed.
     */
    private Fragment[] fragments = {new CATranslateFragment(), new CAGrammarFragment()};
    private CharSequence[] titles = {"Translation", "English Correction"};

    private TranslationPagerAdapter pagerAdapter;
    private ViewPager pager;
    private SlidingTabLayout tabBar;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout backIcon,topHeader;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        CAAnalyticsUtility.sendScreenName(this);
    }


    @Override
    public void onBackPressed() {
        // The parent handling runs first. Only then is the current page read and a local broadcast
        // sent: "com.translate.backpress" for page 0 and "com.grammar.backpress" for any other
        // page.
        super.onBackPressed();

        int position = pager.getCurrentItem();

        Log.d("TRanslationRevmpBack", "inisde onBackPress " + position);
        if (position == 0) {
            Intent backIntent = new Intent("com.translate.backpress");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(backIntent);
        }
        else {
            Intent backIntent = new Intent("com.grammar.backpress");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(backIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Window.setStatusBarColor exists from Lollipop on. It also takes effect only with
            // translucent status cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, hence the
            // three calls in this order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green_20_darker));
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_translate_new);
        Log.d("TRanslationRevmp", "onCreate ");

        topHeader = (RelativeLayout) findViewById(R.id.topHeader);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TRanslationRevmpBack", "Called ");
                onBackPressed();
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TranslationPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Defaults to page 0 when the extra is absent. This value is not range-checked here,
        // unlike fragmentNumber below.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_FRAGMENT, 0));


        tabBar = (SlidingTabLayout) findViewById(R.id.tab_bar);
        tabBar.setDistributeEvenly(true);
        tabBar.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(getApplicationContext(), R.color.ca_yellow);
            }
        });
        tabBar.setViewPager(pager);
        // Page selections reach TranslationPagerAdapter.onPageSelected through the tab bar from
        // here on. The setCurrentItem at 327 happens after this line; the one at 303 happened
        // before it.
        tabBar.setOnPageChangeListener(pagerAdapter);



        Bundle b = getIntent().getExtras();
        if(b!=null) {
            // Applied after EXTRA_FRAGMENT, so it wins when both are given.
            if (b.containsKey("fragmentNumber")) {
                Integer position = Integer.valueOf(b.getInt("fragmentNumber"));
                Log.d("DeepLinkCorrection", "position is " + position);
                // Values above the last index fall back to the first page. With two fragments, 5
                // becomes 0 while 1 opens the grammar page; values below 0 are not changed here.
                if (position > fragments.length -1) {
                    position = 0;
                }
                pager.setCurrentItem(position);
            }
        }
    }

    private class TranslationPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * One slot per page, filled in instantiateItem and emptied in destroyItem. It therefore
         * holds only the fragments the pager currently has attached.
         */
        final private Fragment[] instantiatedFragments = new Fragment[fragments.length];

        public TranslationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The slot is cleared before the parent removes the fragment, so the array never holds
            // a fragment the pager has let go.
            instantiatedFragments[position] = null;
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("TRanslateew", "Insie getIte " + position);
            // Returns the preassigned instance instead of building a new fragment on each call.
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d("TRanslateew", "onPageSelected " + position);

            // The grammar page gets the red theme. Every other position restores green, using
            // ca_green_10_darker for the status bar, whereas onCreate starts with
            // ca_green_20_darker. Header and tab bar are recolored only inside the Lollipop check.
            if(position == 1){

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red_darker_10));

                        topHeader.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.ca_red));
                        tabBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.ca_red));

                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

            }
            else{

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green_10_darker));

                        topHeader.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.ca_green));
                        tabBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.ca_green));

                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The parent returns either a fragment the manager already holds or one obtained from
            // getItem. If the cast fails, the error is printed and the object is still returned
            // unrecorded.
            Object object = super.instantiateItem(container, position);
            try {
                instantiatedFragments[position] = (Fragment) object;
            } catch (ClassCastException e) {
                CAUtility.printStackTrace(e);
            }
            return object;
        }

    }

}
