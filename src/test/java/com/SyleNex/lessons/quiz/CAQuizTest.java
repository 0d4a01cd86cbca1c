package com.SyleNex.lessons.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.database.entity.Testout;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.download.content.CAContentDownloader;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.lessons.slides.base.QuizEndSlide;
import com.SyleNex.lessons.slides.base.TextOptionsSlide;
import com.SyleNex.lessons.slides.base.TypingSlide;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.testout.TaskTestOutStartScreen;
import com.helloenglish.ielts.R;

import java.time.Duration;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class CAQuizTest {

    @Test
    public void aPassedTestOutMovesTheLearnerPastItsLessons() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Defaults defaults = Defaults.getInstance(context);
        // The course's lessons come from the lesson downloader; with them the app stores the unit
        // tests (unit 1: lessons 1-25).
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Robolectric.buildService(CAContentDownloader.class).create().startCommand(0, 1);
            for (int i = 0; i < 200 && !isDownloaded(26, defaults.courseId); i++) {
                idle(0);
            }
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
        assertEquals(25, Testout.getTestout(1, 0).getEndLesson());

        // "Take test" of unit 1.
        TaskTestOutStartScreen start = Robolectric.buildActivity(TaskTestOutStartScreen.class,
                new Intent(context, TaskTestOutStartScreen.class).putExtra("EXTRA_TEST", 1)).setup().get();
        start.startButton.performClick();
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            idle(0);
            opened = shadowOf(start).getNextStartedActivity();
        }
        assertEquals(CAQuiz.class.getName(), opened.getComponent().getClassName());

        // The end slide's next button pulses without end: frames come only as the test's clock moves.
        ShadowChoreographer.setPaused(true);
        CAQuiz quiz = Robolectric.buildActivity(CAQuiz.class, opened).setup().get();
        assertEquals(Testout.NUMBER_OF_SLIDES + 1, quiz.slideCount);
        int skipped = 0;
        for (int page = 0; page < quiz.slideCount && quiz.currentPosition < quiz.slideCount - 1; page++) {
            idle(FRAMES);
            CASlide slide = quiz.getCurrentSlide();
            if (slide instanceof TextOptionsSlide) {
                TextOptionsSlide options = (TextOptionsSlide) slide;
                for (int i = 0; i < options.getOptions().length; i++) {
                    RelativeLayout card = options.cards[i];
                    if (((TextView) card.findViewById(R.id.text_card_text)).getText().toString().startsWith(options.getCorrectOption())) {
                        card.performClick();
                        break;
                    }
                }
            } else if (slide instanceof TypingSlide) {
                TypingSlide typing = (TypingSlide) slide;
                typing.answerInput.setText(typing.correctAnswer);
                quiz.findViewById(R.id.check_button).performClick();
            } else {
                // A word-order or speaking slide is left unanswered: it neither counts right nor wrong.
                skipped++;
                quiz.enableContinueButton(new Bundle());
            }
            idle(CALesson.RESULT_BANNER_DURATION + 1000);
            assertTrue("continue on page " + page, quiz.continueButton.isEnabled());
            quiz.continueButton.performClick();
        }
        idle(FRAMES);

        assertTrue(quiz.getCurrentSlide() instanceof QuizEndSlide);
        assertEquals(Testout.NUMBER_OF_SLIDES - skipped, quiz.getTestout().getNumberOfRightAnswer());
        assertEquals(26, new DailyTask(context, defaults).getCurrentDay());
        quiz.getCurrentSlide().getView().findViewById(R.id.next_testout_button).performClick();
        assertTrue(quiz.isFinishing());
    }

    private static boolean isDownloaded(int lessonNumber, int courseId) {
        Lesson lesson = Lesson.get(lessonNumber, courseId, 0);
        return lesson != null && lesson.isDownloaded();
    }

    /** Long enough for a few frames: the pager lays out (and makes) the current slide on a frame. */
    private static final long FRAMES = 100;

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
