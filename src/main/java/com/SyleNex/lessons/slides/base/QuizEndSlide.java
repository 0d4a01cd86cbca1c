/*
 * Fragment slide that closes a test-out quiz. It reads the host CAQuiz activity's Testout, scores
 * it, and shows either a cleared or a not-cleared result. A score of at least 60 percent saves the
 * next level as a preference, records the score, unlocks the course map through the slide listener
 * and offers to continue. A lower score offers a retry of the same test or an exit to an earlier
 * level. The result is built from setVisibility(true), which onCreateView calls itself when the
 * argument read in onAttach is "true", and both buttons report back through the host's
 * CASlideMessageListener.
 */
package com.SyleNex.lessons.slides.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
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

public class QuizEndSlide extends CASlide {
    public TextView titleText;
    public TextView messageText;
    public TextView exitButton;
    public Button nextButton;
    public CASlideMessageListener messageListener;
    /**
     * Holds the "CalledFromQuiz" argument as a string, set in onAttach with "false" when that key
     * is missing; only the exact value "true" makes onCreateView build the result at once.
     */
    public String calledFromQuiz;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.slide_type_end_quiz, container, false);

        // Our container Activity must implement this interface so this slide can communicate
        // with it.
        try {
            // The cast fails for a host that does not implement the listener; the rethrown
            // exception names the host activity so the failure points at it.
            messageListener = (CASlideMessageListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement CASlideMessageListener.");
        }

        this.titleText = (TextView) view.findViewById(R.id.testout_text_1);
        this.messageText = (TextView) view.findViewById(R.id.testout_text_2);
        this.exitButton = (TextView) view.findViewById(R.id.exit_testout_button);
        this.nextButton = (Button) view.findViewById(R.id.next_testout_button);

        Typeface tf = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        messageText.setTypeface(tf);
        titleText.setTypeface(tf);
        exitButton.setTypeface(tf);
        // OR-ing in the underline flag keeps whatever paint flags the view already has.
        exitButton.setPaintFlags(exitButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Hidden at first; only the not-cleared branch of showResult makes it visible.
        exitButton.setVisibility(View.GONE);
        nextButton.setTypeface(tf);

        startNextButtonAnimation();

        Typeface languageTypeface = Defaults.getSpecialLanguageTypeface(getActivity());
        if (languageTypeface != null) {
            CAUtility.setFontToAllTextView(getActivity(), view, languageTypeface);
        }
        Log.d("ViewPagerToFrag", "QuizEndSLide CalledFromQuiz is " + calledFromQuiz);
        // onAttach runs before onCreateView in the fragment lifecycle, so calledFromQuiz already
        // holds the argument here.
        if (calledFromQuiz.equals("true")) {

            Log.d("ViewPagerToFrag", "QuizEndSLide if");
            setVisibility(true);
        }
        return view;
    }

    @Override
    public void setVisibility(boolean becomeVisible) {

        super.setVisibility(becomeVisible);
        if (becomeVisible) {
            showResult();
        }
    }

    public void slideIsVisible() {
    }

    /**
     * Requires the host activity to be a CAQuiz, because the Testout is read from it through a
     * cast.
     */
    public final void showResult() {

        Testout testOut = ((CAQuiz) getActivity()).getTestout();

        Log.d("QuizEndShortCut", "testOut val is " + testOut.toString());

        Integer intCorrectAnswers = testOut.getNumberOfRightAnswer();
        Integer intWrongAnswers = testOut.getNumberOfWrongAnswer();
        Integer totalAnswers = intCorrectAnswers + intWrongAnswers;
        Log.d("QuizEndShortCut", "Val: " + intCorrectAnswers + " ; " + intWrongAnswers + " ; " + totalAnswers);
        int mLevel = testOut.getEndLesson(); //Level Number
        boolean mCleared; //level Cleared or not

        String summaryTabText = "";
        String levelAsMessage = "";
        String summaryButtonText = "";


        // Multiplying by 100.0 first makes the division floating point: 6 right and 4 wrong give
        // 60.0 and clear the test, while 5 and 5 give 50.0 and do not. With no answers at all the
        // result is 0.0 / 0 = NaN, and NaN >= 60 is false, so such a test takes the not-cleared
        // branch.
        double percentage = (intCorrectAnswers * 100.0d) / totalAnswers;
        mCleared = percentage >= 60;


        summaryTabText = "\nYou successfully cleared this test!";
        levelAsMessage = getResources().getString(R.string.test_out_end_slide_main) + summaryTabText;
        messageText.setText(levelAsMessage);

        titleText.setText(getResources().getString(R.string.quiz_end_slide_new_cleared_title));

        if (mCleared) {
            // The level after the test's last lesson: an end lesson of 10 gives 11, which is
            // stored as the preference and passed to unlockTask.
            final int mPreferenceLevelOfLearning = testOut.getEndLesson() + 1;
            CAQuizUtility.setTestOutLevelPreference(getActivity(), mPreferenceLevelOfLearning);
            CAQuizUtility.updateInLevelTestoutInDB(getActivity(), testOut.getId() - 1,
                    intCorrectAnswers);
            final Testout testout1 = Testout.getTestout(testOut.getId() + 1, 0);
            // Either button later hands this start lesson, or -1 when no test-out with the next id
            // exists, to levelCompleted.
            final int mLevelToPlay = testout1 != null ? testout1.getStartLesson() : -1; // -1 when there is no next testout

            //Altering CourseMap
            messageListener.unlockTask(mPreferenceLevelOfLearning);
            Defaults defaults = Defaults.getInstance(getActivity());
            DailyTask dailyTask = new DailyTask(getActivity(), defaults);
            int mLessonListSize = Lesson.getNumberOfLessons(defaults.courseId, 0);
            // Clamps the suggested day to at least the larger of the unlocked level and the
            // current daily-task day, and at most the lesson count. With level 11, current day 5
            // and 300 lessons this gives 11; with current day 20 it gives 20; with only 8 lessons
            // it gives 8.
            int finalDay = Math.min(Math.max(mPreferenceLevelOfLearning, dailyTask.getCurrentDay()), mLessonListSize);

            // The range runs from the unlocked level to the end lesson plus five, so an end lesson
            // of 10 shows "11-15".
            String summaryMessageText = String.format(Locale.US, getResources().getString(R.string.quiz_end_slide_new_cleared),
                    "" + mPreferenceLevelOfLearning + "-" + (mLevel + 5) , finalDay);
            messageText.setText(summaryMessageText);

            summaryButtonText = String.format(Locale.US, getString(R.string.quiz_end_slide_start_learning_from_level_n), finalDay);
            nextButton.setText(summaryButtonText);

            exitButton.setVisibility(View.GONE);

            int finalLevelToPlay = mLevelToPlay;
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    messageListener.levelCompleted(finalLevelToPlay);

                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    messageListener.levelCompleted(finalLevelToPlay);

                }
            });


            titleText.setVisibility(View.VISIBLE);

        } else if (!mCleared) {
            final int mLevelToPlay;


            // Looks up the test-out one id earlier; an id of 1 gives 0, which the check below
            // treats as having no earlier test.
            final int mTempLevelFromPrevious = testOut.getId() - 1;
            Testout testOutFromIds = Testout.getTestout(mTempLevelFromPrevious, 0);
            if (testOutFromIds != null && mTempLevelFromPrevious != 0) {
                mLevelToPlay = testOutFromIds.getStartLesson();
            } else {
                mLevelToPlay = -1;
                exitButton.setVisibility(View.GONE);

            }
            exitButton.setVisibility(View.VISIBLE);


            summaryTabText = getResources().getString(R.string.quiz_end_slide_new_not_cleared); //Stating the Marks
            // The not-cleared string is a format that takes the total first and the correct count
            // second, for example 10 and 5.
            summaryButtonText = String.format(Locale.US, summaryTabText, totalAnswers, intCorrectAnswers);
            messageText.setText(summaryButtonText);


            titleText.setVisibility(View.GONE);

            nextButton.setText(getString(R.string.quiz_end_slide_new_not_cleared_play_again));
            exitButton.setText(getString(R.string.quiz_end_slide_new_not_cleared_exit_text));

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    messageListener.levelCompleted(mLevelToPlay);
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A retry resets the Testout's slides, starts a new CAQuiz with the same
                    // Testout as the "quiz" extra, and finishes this activity so it does not stay
                    // on the back stack; the transition override is applied right after the
                    // finish.
                    testOut.refreshSlides();
                    Intent testOutRestartIntent = new Intent(getActivity(), CAQuiz.class);
                    testOutRestartIntent.putExtra("quiz", testOut);
                    startActivity(testOutRestartIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

                }
            });
        }
        // Empty hook in this class, called once the result views are filled.
        slideIsVisible();
    }

    /**
     * Restarts itself from the animation's end callback, so the next button keeps pulsing in a
     * loop, with a freshly loaded Animation on each pass.
     */
    public final void startNextButtonAnimation()
    {
        final Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.practice_button);
        myAnim.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation)
            {
                super.onAnimationEnd(animation);
                startNextButtonAnimation();
            }
        });
        nextButton.startAnimation(myAnim);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if(getArguments() != null){
            // Without arguments, calledFromQuiz keeps its previous value.
            calledFromQuiz = getArguments().getString("CalledFromQuiz","false");
        }
    }
}
