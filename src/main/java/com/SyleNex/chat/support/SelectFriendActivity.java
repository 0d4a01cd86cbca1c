/*
 * Follower-picking screen that hosts CAFollowerFragment in the container with chat flags, plus a
 * search bar that filters the fragment's list as the user types. Tapping the search icon scales
 * the bar open from near its right edge and slides topHeader up by 48 density-scaled pixels. The
 * close button reverses both, clears the filter and hides the keyboard, and a back press closes an
 * open bar before leaving the screen. When the intent carries isBackResult true, the title and
 * hint change and the flag is passed to the fragment.
 */
package com.SyleNex.chat.support;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.friends.CAFollowerFragment;
import com.helloenglish.ielts.R;

public class SelectFriendActivity extends CAFragmentActivity {
    public Button searchBarCircle;
    public LinearLayout searchBar;
    public EditText searchBox;
    public ImageView closeSearchBar;
    /**
     * Converts the 48-unit header shift into pixels: at density 2.0 the header's top margin moves
     * to -96.
     */
    public float density;
    public RelativeLayout topHeader;
    public RelativeLayout searchIcon;
    /**
     * Created in onCreate; search text changes and the close button call its filterList.
     */
    public CAFollowerFragment followerFragment;
    /**
     * Read from the isBackResult extra and left false when the extra is absent.
     */
    public boolean backResult = false;
    public RelativeLayout backIcon;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sending screen name

        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // While the search bar is visible, back only runs the close handler, so a second back
        // press is needed to leave the screen.
        if (searchBar.getVisibility() == View.VISIBLE) {
            // callOnClick exists from API 15; older versions use performClick, which also plays
            // the click sound.
            if (Build.VERSION.SDK_INT >= 15) {
                closeSearchBar.callOnClick();
            } else {
                closeSearchBar.performClick();
            }
            return;
        }
        super.onBackPressed();
        // Called after super.onBackPressed so the exit uses the left_in and right_out transition.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Errors while coloring the status bar are caught so they cannot stop the layout from
        // being set below.
        try {
            // Color the status bar
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue_10_darker));
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        setContentView(R.layout.activity_select_friend);
        searchIcon = findViewById(R.id.searchIcon);
        searchBox = findViewById(R.id.searchBox);
        closeSearchBar = findViewById(R.id.closeSearchBar);
        searchBar = findViewById(R.id.searchBar);
        searchBarCircle = findViewById(R.id.searchBarCircle);
        topHeader = findViewById(R.id.topHeader);
        density = CAUtility.getDensity(getApplicationContext());
        backIcon = findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            backResult = bundle.getBoolean("isBackResult", backResult);
            if (backResult) {
                // Only the backResult case replaces the title and hint; otherwise the layout's own
                // text stays.
                TextView toolBarTitle = (TextView) findViewById(R.id.title);
                toolBarTitle.setText("Select a follower");
                searchBox.setHint("Search a follower");
            }
        }

        // Initializing follower fragment programmatically
        Bundle arg = new Bundle();
        arg.putBoolean("isChat", true);
        arg.putBoolean("isBackResult", backResult);
        if (getIntent().getExtras() != null) {
            // All intent extras are copied after the two flags, so an extra named isChat or
            // isBackResult overrides the value set here.
            arg.putAll(getIntent().getExtras());
        }
        followerFragment = new CAFollowerFragment();
        followerFragment.setArguments(arg);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, followerFragment);
        // commitAllowingStateLoss lets the add run even after the activity state was saved,
        // accepting that the transaction may be lost on restore.
        transaction.commitAllowingStateLoss();
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scales from 0 to 1 around a pivot at 95% of the width and half the height, so
                // the circle grows leftward from near the right edge.
                ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(200);

                anim.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only after the circle finishes does the bar turn white and show the text
                        // box and close button; focus and the soft keyboard follow.
                        searchBarCircle.clearAnimation();
                        searchBar.setBackgroundColor(ContextCompat.getColor(SelectFriendActivity.this, R.color.white));
                        searchBarCircle.setVisibility(View.GONE);
                        searchBox.setVisibility(View.VISIBLE);
                        closeSearchBar.setVisibility(View.VISIBLE);
                        searchBox.requestFocus();
                        InputMethodManager keyboard = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(searchBox, 0);
                    }
                });
                searchBarCircle.startAnimation(anim);
                // Circle and bar become visible right after the animation starts, and the box is
                // emptied so an earlier query does not reappear.
                searchBarCircle.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.VISIBLE);
                // Clear search box
                searchBox.setText("");

                // Animates topHeader's top margin from 0 to -48 × density over 200 ms, sliding the
                // header up while the bar opens.
                ValueAnimator va = ValueAnimator.ofInt(0, (int) (-48 * density));
                int mDuration = 200; //in millis
                va.setDuration(mDuration);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topHeader.getLayoutParams();
                        params.topMargin = value;
                        topHeader.setLayoutParams(params);
                    }
                });
                va.start();
            }
        });

        searchIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Full opacity while pressed or dragging, half otherwise; returning false lets the
                // click listener still receive the tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    searchIcon.setAlpha(1f);
                } else {
                    searchIcon.setAlpha(0.5f);
                }
                return false;
            }
        });

        closeSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBox.clearFocus();

                hideKeyboard();
                // The text box and circle are hidden and the bar made transparent at once; the
                // animation below only shrinks the circle.
                searchBox.setVisibility(View.GONE);
                searchBarCircle.setVisibility(View.GONE);
                searchBar.setBackgroundColor(ContextCompat.getColor(SelectFriendActivity.this, R.color.transparent));
                // When DeviceUtility.canAnimate is false, the bar is hidden at once instead of
                // after the shrink.
                if (DeviceUtility.canAnimate(getApplicationContext())) {
                    ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(200);
                    anim.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            searchBarCircle.clearAnimation();
                            searchBarCircle.setVisibility(View.GONE);
                            searchBar.setVisibility(View.GONE);
                        }
                    });
                    searchBarCircle.setVisibility(View.VISIBLE);
                    searchBarCircle.startAnimation(anim);
                } else {
                    searchBarCircle.setVisibility(View.GONE);
                    searchBar.setVisibility(View.GONE);
                }
                // Restores the header margin to 0, animated from -48 × density or set directly,
                // undoing the shift made when opening.
                if (DeviceUtility.canAnimate(SelectFriendActivity.this)) {
                    ValueAnimator va = ValueAnimator.ofInt((int) (-48 * density), 0);
                    int mDuration = 200; //in millis
                    va.setDuration(mDuration);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topHeader.getLayoutParams();
                            params.topMargin = value;
                            topHeader.setLayoutParams(params);
                        }
                    });
                    va.start();
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topHeader.getLayoutParams();
                    params.topMargin = 0;
                    topHeader.setLayoutParams(params);
                }
                // Resets the fragment's list to its unfiltered state after closing.
                followerFragment.filterList("");
            }
        });
        searchBox.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change refilters the fragment's list with the full current text.
                followerFragment.filterList(s.toString());
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the screen stops.
        hideKeyboard();
    }

    public final void hideKeyboard() {
        // Clears focus, then hides the soft keyboard for the search box's window; any Throwable is
        // swallowed, so callers never see an error.
        try {
            searchBox.clearFocus();
            InputMethodManager keyboard = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        } catch (Throwable t) {

        }
    }
}
