/*
 * Shows the first welcome screen of the setup flow and sends the user onward from it. onCreateView
 * binds the views, connects each choice to a start method and loads the saved avatar. When the
 * screen becomes visible, setVisibility fills in the greetings and chooses between the new-user
 * testout layout and the returning-user layout. Each start method writes the chosen level and
 * flags to Preferences, logs the choice to Firebase and the analytics helper, then hands an Intent
 * to navDelegate. All views are bound in onCreateView, so setVisibility and the click handlers
 * rely on it having run first.
 */
package com.SyleNex.initial;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.test.adaptiveTest.CAAdaptiveTestActivity;
import com.SyleNex.tasks.DailyTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

public class WelcomeFragment extends InitialSetupFragment {

    /**
     * setVisibility shows one of this layout and nonInitialTestoutScreen and hides the other.
     */
    public RelativeLayout initialTestoutLayout;
    public LinearLayout takeTestLayout,expertLayout,basicLayout,startNowLayout,nonInitialTestoutScreen,beginnerLayout;
    public TextView greetingText,nonInitialGreetingText;
    /**
     * Both views receive the same circle-cropped avatar in loadAvatar.
     */
    public ImageView avatarView,oldAvatarView;
    public RelativeLayout levelFooter;

    public FirebaseAnalytics analytics;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this
     * constructor has to stay.
     */
    public WelcomeFragment() {
    }

    @Override
    public boolean canLoadPrevious() {
        // Always false, so this screen never reports a previous step that can be loaded; onResume
        // also consumes the back key.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_welcome_screen_new, container, false);

        initialTestoutLayout = view.findViewById(R.id.inititalTestoutLayout);
        avatarView = view.findViewById(R.id.avatarView);
        oldAvatarView = view.findViewById(R.id.avatarViewOld);
        greetingText = view.findViewById(R.id.userGreetingTV);
        takeTestLayout = (LinearLayout) view.findViewById(R.id.takeTestLl);
        expertLayout = (LinearLayout) view.findViewById(R.id.expertLl);
        basicLayout = (LinearLayout) view.findViewById(R.id.basicLL);
        beginnerLayout = (LinearLayout) view.findViewById(R.id.beginnerLL);
        nonInitialGreetingText = view.findViewById(R.id.userGreetingNonIntialTV);
        startNowLayout = (LinearLayout) view.findViewById(R.id.startNowLL);
        levelFooter = view.findViewById(R.id.levelFooter);

        expertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each level button passes a starting day to startWithLevel, which records 251 as
                // Advanced, 126 as Intermediate and 1 as Beginner.
                startWithLevel(251);
            }
        });

        beginnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWithLevel(1);
            }
        });
        basicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWithLevel(126);
            }
        });

        startNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips level selection: no day is written, so whatever progress is already stored
                // is kept.
                startWithOldUserLevel();
            }
        });

        // Runs only after both avatar views are bound, because it loads into each of them.
        loadAvatar();

        takeTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAdaptiveTest();
            }
        });

        nonInitialTestoutScreen=(LinearLayout) view.findViewById(R.id.nonIntialTestoutScreen);

        // Logged on every view creation, so the event fires again whenever the view is recreated.
        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent("InitialWelcomeScreenShown", null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view has to be focusable and focused to receive key events through the
        // OnKeyListener set below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Swallow the back key on this screen
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Returning true on the BACK key-up consumes it; every other key returns false and
                // is handled normally.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    return true;
                }
                return false;
            }
        } );
    }

    @Override
    public void setVisibility(boolean visible) {
        // Calls that hide the screen do nothing, so preferences and layout change only when it is
        // shown.
        if(!visible) {
            return;
        }
        Preferences.put(getActivity(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        String firstName = Preferences.get(getActivity(), "USER_FIRSTNAME","");
        // Example: USER_FIRSTNAME " Alex " gives "Hi Alex, " here and "Hello Alex, " below; an
        // empty name clears both texts.
        if(!firstName.isEmpty()) {
            String greeting = "Hi " + firstName.trim() + ", ";
            nonInitialGreetingText.setText(greeting);
        } else {
            nonInitialGreetingText.setText("");
        }

        if(!firstName.isEmpty()) {
            String greeting = "Hello " + firstName.trim() + ", ";
            greetingText.setText(greeting);
        } else {
            greetingText.setText("");
        }

        // When the fragment is attached, users past day 1 get the returning-user layout whatever
        // the testout setting; for day 1 or less, the choice below applies.
        if(isAdded() && (new DailyTask(getActivity())).getCurrentDay() > 1){
            initialTestoutLayout.setVisibility(View.GONE);
            nonInitialTestoutScreen.setVisibility(View.VISIBLE);

            // Cleared in every branch except the one that offers the test.
            Preferences.put(getActivity(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
        } else {
            if(isAdded()){
                // Testout offered: the initial layout is shown with the take-test button visible.
                if(CAUtility.shouldInitialTestoutShown(getActivity())) {
                    initialTestoutLayout.setVisibility(View.VISIBLE);
                    nonInitialTestoutScreen.setVisibility(View.GONE);
                    takeTestLayout.setVisibility(View.VISIBLE);
                } else {
                    Defaults defaultValues = Defaults.getInstance(getActivity());
                    // Course id 54 keeps the initial level choices but hides the test button; any
                    // other course gets the returning-user layout.
                    if(defaultValues.courseId.intValue() == 54) {
                        initialTestoutLayout.setVisibility(View.VISIBLE);
                        nonInitialTestoutScreen.setVisibility(View.GONE);
                        takeTestLayout.setVisibility(View.GONE);

                        Preferences.put(getActivity(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                    } else {
                        initialTestoutLayout.setVisibility(View.GONE);
                        nonInitialTestoutScreen.setVisibility(View.VISIBLE);
                        Preferences.put(getActivity(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                    }
                }
            }
        }
    }

    public final void startAdaptiveTest() {
        // getActivity is null once the fragment is detached, so return before using it.
        if (!isAdded()) {
            return;
        }

        String eventName = "InitialUserLevelTestout";
        FirebaseAnalytics.getInstance(getActivity()).logEvent(eventName, null);
        CAAnalyticsUtility.sendEvent("InitialScreens", eventName, "");
        // Attachment is checked again before the intent is built from getActivity.
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent(getActivity(), CAAdaptiveTestActivity.class);
        // CLEAR_TOP reuses an existing test activity in the task and finishes the activities above
        // it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        navDelegate.loadActivity(intent);
    }

    public final void startWithLevel(int day) {
        Log.d("LevelDynamics", "Wlcoem "+day);
        // The same day value is written under three keys.
        Preferences.put(getActivity(), "USER_CURRENTDAY", day);
        Preferences.put(getActivity(), "KEY_USER_INITIAL_STARTING_LEVEL", day);
        Preferences.put(getActivity(), "KEY_INITIAL_UNLOCK_LESSON_BASED_LEVEL", day);

        String eventName = "InitialUserLevelBeginner";
        // Beginner is written first as the default and is overwritten for 126 or 251, so any other
        // day, such as 1, stays Beginner. Example: day 251 stores Advanced and logs
        // InitialUserLevelAdvanced.
        Preferences.put(getActivity(), "USER_INITIAL_LEVEL", "Beginner");
        if(day == 126) {
            eventName = "InitialUserLevelIntermediate";
            Preferences.put(getActivity(), "USER_INITIAL_LEVEL", "Intermediate");
        } else if(day == 251) {
            eventName = "InitialUserLevelAdvanced";
            Preferences.put(getActivity(), "USER_INITIAL_LEVEL", "Advanced");
        }

        FirebaseAnalytics.getInstance(getActivity()).logEvent(eventName, null);
        CAAnalyticsUtility.sendEvent("InitialScreens", eventName, "");

        Preferences.put(getActivity(), "HAVE_NOT_SEEN_QUICK_INFO", false);

        Intent intent = new Intent(getActivity(), NewMainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task before the main screen starts, so back
        // cannot return to the setup screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isFirstTimeUser", true);
        navDelegate.loadActivity(intent);
    }

    public final void startWithOldUserLevel() {
        // Unlike startWithLevel, this writes no day and also clears STARTUP_SCREEN_SHOW_ACTIVITY;
        // it then opens the main screen with the same flags and extra.
        Preferences.put(getActivity(), "HAVE_NOT_SEEN_QUICK_INFO", false);
        Preferences.put(getActivity(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
        FirebaseAnalytics.getInstance(getActivity()).logEvent("InitialUserLevelOld", null);
        CAAnalyticsUtility.sendEvent("InitialScreens", "InitialUserLevelOld", "");

        Intent intent = new Intent(getActivity(), NewMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isFirstTimeUser", true);
        navDelegate.loadActivity(intent);
    }

    public final void loadAvatar() {
        // With no saved avatar name nothing is loaded, and both image views keep their layout
        // defaults.
        String avatar = Preferences.get(getActivity(), "FROM_AVATARS", "");
        if(TextUtils.isEmpty(avatar)) {
            return;
        }

        // The stored value is treated as a drawable resource name and resolved to its id in this
        // app's package.
        int id = getActivity().getResources().getIdentifier(avatar, "drawable", getActivity().getPackageName());
        // Disk and memory caches are both skipped, so the image is decoded from the resource on
        // every load; circleCropTransform draws it as a circle.
        Glide.with(getActivity()).load(id).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.circleCropTransform()).into(oldAvatarView);
        Glide.with(getActivity()).load(id).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.circleCropTransform()).into(avatarView);
    }
}
