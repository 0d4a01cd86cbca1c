package com.SyleNex.landingpage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.tasks.entity.Level;
import com.helloenglish.ielts.R;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** The landing screen's Lessons tab (BasicCourse) as the user sees it: a row is brought on screen, checked drawn, and tapped. */
public final class LessonsTab {

    private LessonsTab() {
    }

    public static NewMainActivity open() throws InterruptedException {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 1)).setup().get();
        BasicCourse course = course(main);
        for (int i = 0; i < 600 && course.lessonAdapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the loading cover goes half a second after the list comes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Taps the row of the lesson with this number; fails unless the row is drawn in the window. */
    public static void tapLesson(NewMainActivity main, int number) throws Exception {
        BasicCourse course = course(main);
        for (int group = 0; group < course.lessonAdapter.getGroupCount(); group++) {
            for (int child = 0; child < course.lessonAdapter.getChildrenCount(group); child++) {
                JSONObject row = course.lessonAdapter.getChild(group, child);
                if (row.optInt("level_type", -1) == 0 && ((Level) row.opt("level_lesson")).getLevelNumber() == number) {
                    tap(main, group, child, "lessons-tab-lesson-" + number);
                    return;
                }
            }
        }
        throw new AssertionError("no row of lesson " + number);
    }

    /** Taps the unit test row that opens the group of the unit after it (group 1: the test before lesson 26). */
    public static void tapUnitTest(NewMainActivity main, int group) throws Exception {
        BasicCourse course = course(main);
        assertTrue(course.lessonAdapter.getChild(group, 0).optInt("level_type") == 2);
        tap(main, group, 0, "lessons-tab-unit-test-" + group);
    }

    private static void tap(NewMainActivity main, int group, int child, String picture) throws Exception {
        ExpandableListView list = course(main).getView().findViewById(R.id.list_levels);
        int flat = 0;
        View row = null;
        // a list whose data came late on a loaded machine lays the row out on a later frame
        for (int i = 0; i < 100 && row == null; i++) {
            list.expandGroup(group);
            list.setSelectedChild(group, child, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 0 : 50));
            flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
            row = list.getChildAt(flat - list.getFirstVisiblePosition());
        }
        assertTrue(picture, WindowPicture.inkIn(main, row.findViewById(R.id.name), picture) > 0);
        assertTrue(picture, WindowPicture.inkIn(main, row.findViewById(R.id.description), picture) > 0);
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
    }

    private static BasicCourse course(NewMainActivity main) {
        return (BasicCourse) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
