package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.SyleNex.lessons.SeedCourse;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LessonDetailsTest {

    @Test
    public void aLessonCardOpensTheLesson() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SeedCourse.install(context);

        LessonDetails details = Robolectric.buildActivity(LessonDetails.class,
                new Intent(context, LessonDetails.class).putExtra("position", 1).putExtra("organization", 0)).setup().get();
        details.findViewById(R.id.lessonContainer).performClick();

        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(TaskLauncher.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("TASK_TYPE", -1));
        assertEquals(1, opened.getIntExtra("TASK_NUMBER", 0));
    }
}
