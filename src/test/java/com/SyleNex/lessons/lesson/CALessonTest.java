package com.SyleNex.lessons.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.lessons.slides.base.JumbleSlide;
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
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        FirstStart.chooseCourse();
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

    @Test
    public void lessonThreesWordOrderQuestionIsAnsweredByTappingTheWordsInOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        Intent task = new Intent(context, TaskLauncher.class).putExtra("TASK_TYPE", 0).putExtra("TASK_NUMBER", 3).putExtra("organization", 0);
        Intent opened = shadowOf(Robolectric.buildActivity(TaskLauncher.class, task).setup().get()).getNextStartedActivity();
        CALesson lesson = Robolectric.buildActivity(CALesson.class, opened).setup().visible().get();
        // The pager turns to the word-order page (slide 07) as continue does.
        int page = 0;
        while (!"07".equals(lesson.lesson.getSlides().optString(page))) {
            page++;
        }
        lesson.slideViewer.setCurrentItem(page, false);
        idle(1000);
        JumbleSlide slide = (JumbleSlide) lesson.getCurrentSlide();
        // The learner taps the option chips in the answer's order; each flies to the answer rows.
        for (String word : slide.correctAnswer.split(" ")) {
            TextView chip = null;
            for (int row = 0; row < slide.optionContainer.getChildCount(); row++) {
                LinearLayout chips = (LinearLayout) slide.optionContainer.getChildAt(row);
                for (int i = 0; i < chips.getChildCount(); i++) {
                    TextView candidate = (TextView) chips.getChildAt(i);
                    if (candidate.getVisibility() == View.VISIBLE && candidate.getText().toString().equalsIgnoreCase(word)) {
                        chip = candidate;
                    }
                }
            }
            chip.performClick();
            idle(500);
        }
        // The right order presses check by itself.
        idle(CALesson.RESULT_BANNER_DURATION + 1000);
        assertEquals(slide.correctAnswer.toUpperCase(), slide.selectedAnswer);
        assertTrue(lesson.lastCheckResult());
        assertTrue(lesson.continueButton.isEnabled());
        assertEquals(lesson.perQuestionCoins, lesson.earnedCoins);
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
