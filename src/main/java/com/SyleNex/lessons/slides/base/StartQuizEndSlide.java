/*
 * Fragment slide shown at the end of the initial placement test. It turns the host CAQuiz
 * activity's Testout into an unlock count, rebuilds daily-task progress, and tells the user which
 * day to start from. showResult runs from setVisibility(true), and onCreateView makes that call
 * itself whether or not the argument is "true". For organization accounts it also marks the
 * initial test-out complete and clears the stored current day and completed tasks before progress
 * is rebuilt. Afterwards it asks the dashboard list to refresh by local broadcast, sends
 * analytics, and lets the next button report completion through CASlideMessageListener, with
 * isAdded() checks stopping work once the fragment has left its activity.
 */
package com.SyleNex.lessons.slides.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.lessons.quiz.CAQuiz;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.util.Locale;

public class StartQuizEndSlide extends CASlide {

    public TextView titleText;
    public TextView messageText;
    public Button nextButton;
    public CASlideMessageListener mSlideMessageListener;
    public String calledFromQuiz;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LAstScreenQuiz", "4");
        View view = inflater
                .inflate(R.layout.slide_type_end_quiz_starting, container, false);

        // Our container Activity must implement this interface so this slide can communicate
        // with it.
        try {
            mSlideMessageListener = (CASlideMessageListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement CASlideMessageListener.");
        }

        this.titleText = (TextView) view.findViewById(R.id.testout_text_1);
        this.messageText = (TextView) view.findViewById(R.id.testout_text_2);
        this.nextButton = (Button) view.findViewById(R.id.next_testout_button);

        // The title gets the bold condensed face; the message and button below share the normal
        // one.
        Typeface tf = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        titleText.setTypeface(tf);

        Typeface tf2 = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        messageText.setTypeface(tf2);
        nextButton.setTypeface(tf2);

        startNextButtonAnimation();
        // When the fragment is no longer attached, the view is returned without the language font
        // or the result.
        if (!isAdded()) {
            return view;
        }
        Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(getActivity());
        if (languageTypeface != null) {
            if (!isAdded()) {
                return view;
            }
            CAUtility.setFontToAllTextView(getActivity(), view, languageTypeface);
        }

        // For a "true" or "false" argument exactly one of this call and the one below runs, so the
        // result is shown from onCreateView either way.
        if (!"true".equals(calledFromQuiz)) {
            setVisibility(true);
        }
        Log.d("LAstScreenQuiz", "5");

        Log.d("ViewPagerToFrag", "StratQuizEndSLide CalledFromQuiz is " + calledFromQuiz);
        if (calledFromQuiz.equals("true")) {

            Log.d("ViewPagerToFrag", "StratQuizEndSLide if");
            setVisibility(true);
        }

        return view;
    }

    @Override
    public void setVisibility(boolean becomeVisible) {
        super.setVisibility(becomeVisible);
        Log.d("LAstScreenQuiz", "2");
        if (becomeVisible) {

            Log.d("LAstScreenQuiz", "3");
            showResult();
        }
    }

    public void slideIsVisible() {
    }

    public final void showResult() {
        Log.d("LAstScreenQuiz", "1");
        startNextButtonAnimation();
        // This check keeps the CAQuiz cast and the database reads below from running without an
        // activity.
        if (!isAdded()) return;

        int level = 0;
        boolean isLevelCurrentCleared;
        Testout testOut = ((CAQuiz) getActivity()).getTestout();

        isLevelCurrentCleared = CAQuizUtility.isCurrentLevelCleared(19, testOut);
        if (!isAdded()) return;

        final int totalLessons = Lesson.getNumberOfLessons(Defaults.getInstance(getActivity()).courseId, 0);
        if (totalLessons >= 400) {
            isLevelCurrentCleared = CAQuizUtility.isCurrentLevelCleared(19, testOut);
        }

        Log.d("BAjajTestOutChanges", "isLevelCurrentCleared is " + isLevelCurrentCleared);
        if (!isAdded()) return;
        DailyTask dailyTask = new DailyTask(getActivity());
        if (!isAdded()) return;
        // The unlock count comes from the quiz level, the cleared flag and the organization id,
        // and is the only input to the day shown in the message.
        level = CAQuizUtility.getUnlockCount(testOut.getQuizLevel(), isLevelCurrentCleared, Defaults.getInstance(getActivity()).organizationId);
        Log.d("BAjajTestOutChanges", "level is " + level);

        if (!isAdded()) return;

        Defaults defaults = Defaults.getInstance(getActivity());
        // The preference resets below apply only to accounts with a non-zero organization id.
        if (defaults.organizationId != 0) {
            if (!isAdded()) return;
            Preferences.put(getActivity(), "INITIAL_TESTOUT_COMPLETED", true);
            Log.d("PRSI", "301: ");

            if (!isAdded()) return;
            Log.d("LevelDynamics", "StarQuizEndSlide");
            Preferences.put(getActivity(), "USER_CURRENTDAY", 0);
            Log.d("PRSI", "1001: ");
            if (!isAdded()) return;
            // Resets the stored completed tasks to an empty JSON map, alongside the current day
            // set to 0 above.
            Preferences.put(getActivity(), "COMPLETED_TASK",
                    "{\"completed_task\":{}}");
        }

        Log.d("SETTINGLEVEEL", "StartQuiZEndSlide : " + level);
        // Runs for every account, after any organization reset above.
        dailyTask.repopulateCurrentDayAsProgress(getActivity(), true, -1);
        if (!isAdded()) return;
        // Notify the Dashboard List that there is some update
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ACTION_REFRESH_LIST").putExtra("EXTRA_ORG", 0));
        // An unlock count of 4, for example, shows day 5 in the message and in the analytics
        // property.
        int daySet = level + 1; // unlock count plus one
        String startup_quiz_message = String.format(Locale.US, getString(R.string.startup_quiz_message), daySet);

        this.messageText.setText(startup_quiz_message);

        // The two arrays are parallel: each property name is paired with the value at the same
        // position.
        CAMixPanel.setPeopleProperty(new String[]{"User:Knows English", "Test Out Level", "User: Initial Testout"}, new String[]{"True", String.valueOf(daySet), "Left Exam in middle"});
        CAMixPanel.track("Initial Testout: Finish", "User:", "Testout(Finish)");

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, so it checks again before
                // using the listener.
                if (!isAdded()) return;
                mSlideMessageListener.levelCompleted();
            }
        });

        slideIsVisible();
    }

    public final void startNextButtonAnimation() {
        // Because the loop restarts from the end callback, this check is also what ends it once
        // the fragment is detached.
        if (!isAdded()) return;
        final Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.practice_button);
        myAnim.setAnimationListener(new CAAnimationListener() {

            // Animation Listener
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                startNextButtonAnimation();
            }
        });

        nextButton.startAnimation(myAnim);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            calledFromQuiz = getArguments().getString("CalledFromQuiz", "false");
        }
    }

    public interface AdProScreenListener {
        void addTestimonialScreen();

        void addProScreen();
    }
}
