package com.SyleNex.lessons.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.lessons.SeedCourse;
import com.SyleNex.lessons.slides.base.TextOptionsSlide;
import com.SyleNex.lessons.slides.base.TypingSlide;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CALessonTest {

    @Test
    public void aLessonAnsweredToItsEndRecordsItsScoreAndCompletion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SeedCourse.install(context);
        Intent task = new Intent(context, TaskLauncher.class).putExtra("TASK_TYPE", 0).putExtra("TASK_NUMBER", 1).putExtra("organization", 0);
        TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, task).setup().get();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CALesson.class.getName(), opened.getComponent().getClassName());

        CALesson lesson = Robolectric.buildActivity(CALesson.class, opened).setup().get();
        int wrongOnPurpose = 1;
        for (int page = 0; page < 30 && !lesson.completed; page++) {
            idle(0);
            CASlide slide = lesson.getCurrentSlide();
            if (slide instanceof TextOptionsSlide) {
                TextOptionsSlide options = (TextOptionsSlide) slide;
                // One question is answered wrong first, then right: only the first try scores.
                if (wrongOnPurpose-- > 0) {
                    tapCard(options, false);
                    idle(CALesson.RESULT_BANNER_DURATION + 1000);
                }
                tapCard(options, true);
            } else if (slide instanceof TypingSlide) {
                TypingSlide typing = (TypingSlide) slide;
                typing.answerInput.setText(typing.correctAnswer);
                lesson.findViewById(R.id.check_button).performClick();
            }
            idle(CALesson.RESULT_BANNER_DURATION + 1000);
            assertTrue("continue on page " + page, lesson.continueButton.isEnabled());
            lesson.continueButton.performClick();
        }

        assertTrue(lesson.completed);
        assertEquals(View.VISIBLE, lesson.endPopupLayout.getVisibility());
        int questions = lesson.lesson.getQuestionCount();
        assertEquals((questions - 1) * lesson.perQuestionCoins, lesson.earnedCoins);
        DatabaseInterface db = new DatabaseInterface(context);
        assertEquals(lesson.earnedCoins, db.getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.LEARN_LESSON, 1));
        assertTrue(new DailyTask(context, Defaults.getInstance(context)).isTaskCompleted("L-1"));
    }

    /** Taps the card with the right (or a wrong) option; the slide then checks it by itself. */
    private static void tapCard(TextOptionsSlide slide, boolean right) throws InterruptedException {
        for (int i = 0; i < slide.getOptions().length; i++) {
            RelativeLayout card = slide.cards[i];
            String text = ((TextView) card.findViewById(R.id.text_card_text)).getText().toString();
            if (text.startsWith(slide.getCorrectOption()) == right) {
                card.performClick();
                idle(0);
                return;
            }
        }
    }

    /** Lets the slide's check timer thread post, then runs the main looper for the given time. */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
