/*
 * Builds the premium live tab from child fragments: a credits-driven section, webinars, speaking
 * and writing feedback, and other benefits. The section shows private classes when the
 * KeyPrivateClasses credit has a positive max, and available teachers otherwise. onAttachFragment
 * records each child as it attaches, and setVisibility and pageScrollStateChanged fan out to them.
 * A receiver registered in onCreateView and removed in onDestroyView re-runs setVisibility(true)
 * on ActionCreditsDidUpdate while the tab is visible, and hides the webinar layout on
 * WEBINAR_DATA_REFRESH. Showing the tab also sends the LiveTabShown analytics event.
 */
package com.SyleNex.premium.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.utility.feedback.P2FeedbackTopicsFragment;
import com.SyleNex.premium.utility.other.OtherProBenefitsFragment;
import com.SyleNex.premium.utility.teachers.AvailableTeachersFragment;
import com.SyleNex.premium.utility.topics.P2PrivateClassTopicsFragment;
import com.SyleNex.premium.utility.webinars.UpcomingWebinarsFragment;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.util.HashMap;

import unnamed.ThrowableRunnable;

public class P2UtilityFragment extends CAFragment {
  public LinearLayout webinarLayout;
  public AvailableTeachersFragment teachersFragment;
  public UpcomingWebinarsFragment webinarsFragment;
  public P2FeedbackTopicsFragment speakingFeedbackFragment;
  public P2FeedbackTopicsFragment writingFeedbackFragment;
  public OtherProBenefitsFragment proBenefitsFragment;
  public P2PrivateClassTopicsFragment privateClassFragment;
  private boolean liveTabVisible;

  public static final String WEBINAR_DATA_REFRESH = "webinar.data.refresh";

  // Throws any throwable without declaring it.
  public static void throwUnchecked(Throwable e) {
    try {
      throw e;
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  public final void sendLiveTabEvent() {
    try {
      HashMap<String, String> data = new HashMap<>();
      // The map is empty, so both events carry no parameters; the second sends the map's text
      // form. Failures are swallowed and printed only in debug mode.
      CAUtility.event(getActivity(), "LiveTabShown", data);
      CAAnalyticsUtility.sendEvent("Premium", "LiveTabShown", data.toString());
    } catch (Exception e) {
      if (CAUtility.isDebugModeOn) e.printStackTrace();
    }
  }

  public final void showCreditsSection() {
    P2CreditsManager manager = P2CreditsManager.shared();
    P2Credit creditClass = manager.get(P2Credit.KeyPrivateClasses);
    // Exits early when the matching section is already added, avoiding a replace on every
    // visibility change. Example: max 3 with privateClassFragment added returns here. If max rises
    // from 0 to 3 while teachers are shown, neither check matches and the section is swapped.
    if (creditClass != null && creditClass.max > 0 &&
      privateClassFragment != null && privateClassFragment.isAdded()) {
      return;
    }
    if ((creditClass == null || creditClass.max <= 0) &&
      teachersFragment != null && teachersFragment.isAdded()) {
      return;
    }
    // getChildFragmentManager throws when the fragment has no host, so a detached fragment stops
    // here.
    FragmentManager fragmentManager = getHost() != null ? getChildFragmentManager() : null;
    if (fragmentManager == null) return;
    P2UtilitySectionFragment fragment;
    if (creditClass != null && creditClass.max > 0) {
      // Instances are reused across swaps, so each section keeps its own fields.
      if (privateClassFragment == null) privateClassFragment = new P2PrivateClassTopicsFragment();
      fragment = privateClassFragment;
    } else {
      if (teachersFragment == null) teachersFragment = new AvailableTeachersFragment();
      fragment = teachersFragment;
    }
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.private_classes, fragment);
    // Allowing state loss lets this run from a broadcast after the activity has saved its state,
    // at the cost of the change possibly being lost on restore.
    transaction.commitAllowingStateLoss();
  }

  /**
   * Requires onCreateView to have run and set webinarLayout.
   */
  public void hideWebinarLayout() {webinarLayout.setVisibility(View.GONE);}

  @Override
  public void onAttachFragment(Fragment childFragment) {
    super.onAttachFragment(childFragment);
    // Every child gets a fresh empty Bundle as its arguments, replacing any it carried.
    Bundle bundle = new Bundle();
    if (childFragment instanceof AvailableTeachersFragment) {
      teachersFragment = (AvailableTeachersFragment) childFragment;
    } else if (childFragment instanceof UpcomingWebinarsFragment) {
      webinarsFragment = (UpcomingWebinarsFragment) childFragment;
    } else if (childFragment instanceof P2FeedbackTopicsFragment) {
      // Feedback fragments are told apart by tag: only a tag equal to KeySpeakingFeedback selects
      // speaking, and any other tag, null included, selects writing. P2PrivateClassTopicsFragment
      // is not matched here, so privateClassFragment is set only by showCreditsSection.
      if (P2Credit.KeySpeakingFeedback.equals(childFragment.getTag())) {
        speakingFeedbackFragment = (P2FeedbackTopicsFragment) childFragment;
      } else {
        writingFeedbackFragment = (P2FeedbackTopicsFragment) childFragment;
      }
    } else if (childFragment instanceof OtherProBenefitsFragment) {
      proBenefitsFragment = (OtherProBenefitsFragment) childFragment;
    }
    childFragment.setArguments(bundle);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_p2_utility, container, false);
    // The replace is committed asynchronously, so R.id.private_classes from the just-inflated
    // layout is in place when it runs.
    showCreditsSection();
    if (getContext() != null) {
      IntentFilter fetchIntent = new IntentFilter(P2CreditsManager.ActionCreditsDidUpdate);
      // One receiver is registered for two filters; the single unregisterReceiver in onDestroyView
      // removes both.
      LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, fetchIntent);
      LocalBroadcastManager
        .getInstance(getContext())
        .registerReceiver(refreshReceiver,new IntentFilter(WEBINAR_DATA_REFRESH));
    }
    webinarLayout = view.findViewById(R.id.webinarLayout);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (getContext() != null) {
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }
  }

  @Override
  public void pageScrollStateChanged() {
    // The credits sections are checked because only one is added at a time. The other four are
    // called directly and must have been attached through onAttachFragment first.
    if (teachersFragment != null && teachersFragment.isAdded()) {
      teachersFragment.pageScrollStateChanged();
    }
    if (privateClassFragment != null && privateClassFragment.isAdded()) {
      privateClassFragment.pageScrollStateChanged();
    }
    webinarsFragment.pageScrollStateChanged();
    speakingFeedbackFragment.pageScrollStateChanged();
    writingFeedbackFragment.pageScrollStateChanged();
    proBenefitsFragment.pageScrollStateChanged();
  }

  @Override
  public void setVisibility(final boolean visible) {
    super.setVisibility(visible);
    // Stored for refreshReceiver, which re-applies visibility only while the tab is shown.
    liveTabVisible = visible;
    if (visible) {
      sendLiveTabEvent();
      // In debug mode a failure is posted to the view as a ThrowableRunnable rather than
      // propagating from this call.
      try {
        showCreditsSection();
      } catch (final Throwable e) {
        if (CAUtility.isDebugModeOn && getView() != null) {
          getView().post(new ThrowableRunnable(e));
        }
      }
    }
    if (teachersFragment != null && teachersFragment.isAdded()) {
      teachersFragment.setVisibility(visible);
    }
    if (privateClassFragment != null && privateClassFragment.isAdded()) {
      privateClassFragment.setVisibility(visible);
    }
    // Pushes visibility again 4000 ms later, reading the fields at run
    // time. This reaches a section added since the call. Handler() binds to the calling thread's
    // looper, so this method must run on a looper thread.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (teachersFragment != null && teachersFragment.isAdded()){
          teachersFragment.setVisibility(visible);
        }
        if (privateClassFragment != null && privateClassFragment.isAdded()){
          privateClassFragment.setVisibility(visible);
        }
      }
    },4000);
    // These four must already be non-null, as in pageScrollStateChanged.
    webinarsFragment.setVisibility(visible);
    speakingFeedbackFragment.setVisibility(visible);
    writingFeedbackFragment.setVisibility(visible);
    proBenefitsFragment.setVisibility(visible);
  }



  public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The webinar action is matched ignoring case, the credits action exactly.
      if (WEBINAR_DATA_REFRESH.equalsIgnoreCase(intent.getAction()))
        hideWebinarLayout();
      // Refresh callback.
      else if (P2CreditsManager.ActionCreditsDidUpdate.equals(intent.getAction()) &&
        getActivity() != null) {
        // A credits update calls setVisibility(true), which also sends LiveTabShown, only while
        // the tab is showing.
        getActivity().runOnUiThread(this::showFragment);
      }
    }

    private void showFragment() {
      // Runs on the UI thread, which gives the Handler() created in setVisibility a looper.
      if (liveTabVisible) setVisibility(true);
    }
  };

  /**
   * Generic helper behind throwUnchecked; it never returns normally, and its RuntimeException
   * return type only lets callers write throw.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
