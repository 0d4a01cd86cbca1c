package com.SyleNex.lessons.quiz;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.database.entity.Testout;
import com.SyleNex.landingpage.BasicCourse;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideLoader;
import com.SyleNex.tasks.TaskLauncher;

/**
 * A test-out: question slides drawn from the lessons of a range (or, for the starting quiz, the
 * test's own slides), played like a lesson. Each first answer is scored on the Testout; its last
 * slide (QuizEndSlide, or StartQuizEndSlide for the starting quiz) grades the test and moves the
 * learner's level on when it is passed.
 */
public class CAQuiz extends CALesson {

    public Testout testout;

    @Override
    public boolean loadData() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return false;
        }
        testout = extras.getParcelable("quiz");
        if (testout == null) {
            testout = extras.getParcelable(TaskLauncher.EXTRA_TEST);
        }
        if (testout == null) {
            return false;
        }
        testout.getSlides();
        testout.clearScore();
        slideLoader = new CASlideLoader(this, testout);
        slideCount = testout.getSlidesCount();
        scores = new int[slideCount];
        return slideCount > 0;
    }

    /**
     * The loader gives the end slide no arguments; the slides read "CalledFromQuiz" from theirs.
     * The pager shows each slide when it becomes current, so none shows itself ("false").
     */
    @Override
    public CASlide buildSlide(int position) {
        CASlide slide = slideLoader.getSlide(position);
        Bundle args = slide.getArguments() != null ? slide.getArguments() : new Bundle();
        args.putString("CalledFromQuiz", "false");
        slide.setArguments(args);
        return slide;
    }

    /**
     * Every page but the end slide is a question.
     */
    @Override
    public boolean isQuestion(int position) {
        return position < slideCount - 1;
    }

    public Testout getTestout() {
        return testout;
    }

    @Override
    public void onQuestionScored(int position, boolean result) {
        testout.setScore(position, result ? 1 : -1);
    }

    /**
     * The end slide grades the test itself; the last continue does nothing more.
     */
    @Override
    public void levelCompleted() {
    }

    /**
     * The learner leaves the end slide; levelToPlay is the first lesson of the next test (-1 when
     * there is none). The course list goes to the learner's current lesson.
     */
    @Override
    public void levelCompleted(int levelToPlay) {
        if (completed) {
            return;
        }
        completed = true;
        Intent intent = new Intent(BasicCourse.ACTION_GOTO_CURRENT);
        intent.putExtra(BasicCourse.EXTRA_ORG, testout.getOrganization());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
