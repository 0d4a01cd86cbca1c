package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.SyleNex.lessons.FirstStart;
import com.SyleNex.practice.GamesListNew;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The user's way into a practice game: the landing screen, its Practice tab, the card of a title. */
public final class PracticeCards {

    /** Taps the card titled title on the landing screen's Practice tab; answers the screen it starts. */
    public static Intent tap(String title) {
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        landing.tabStrip.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Practice practice = (Practice) landing.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        int position = 0;
        while (!title.equals(practice.cards.get(position).get("title"))) {
            position++;
        }
        practice.recyclerView.scrollToPosition(position);
        practice.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        practice.recyclerView.layout(0, 0, 480, 800);
        // What the landing screen started by itself (the attendance bonus) is not the card's.
        shadowOf(landing).clearNextStartedActivities();
        practice.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(landing).getNextStartedActivity();
    }

    /** Taps the card titled title and builds the screen it starts, which must be a screen. */
    public static <T extends Activity> T open(String title, Class<T> screen) {
        Intent started = tap(title);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Opens the Practice tab's More games and taps the tile of the given game screen, which it must start. */
    public static Intent moreGamesTile(Class<? extends Activity> game) {
        GamesListNew list = open(RuntimeEnvironment.getApplication().getString(R.string.practice_more_games), GamesListNew.class);
        int tile = 0;
        while (list.games.get(tile).get("game") != game) {
            tile++;
        }
        list.gameGridView.performItemClick(null, tile, 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(game.getName(), started.getComponent().getClassName());
        return started;
    }

    /** After the course choice, the landing screen's lessons tab: lesson 1 tapped; answers its details screen. */
    public static LessonDetails lessonOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        Settings.Global.putFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        com.google.firebase.FirebaseApp.initializeApp(context);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 1)).setup().get();
        LessonDetailsTest.tapLessonOne(main);
        Intent details;
        do {
            details = shadowOf(main).getNextStartedActivity();
        } while (!LessonDetails.class.getName().equals(details.getComponent().getClassName()));
        return Robolectric.buildActivity(LessonDetails.class, details).setup().get();
    }

    /** Taps a task of lesson 1's details screen and follows the task launcher to the screen it opens. */
    public static Intent lessonOneTask(int container) throws Exception {
        LessonDetails details = lessonOne();
        details.findViewById(container).performClick();
        TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, shadowOf(details).getNextStartedActivity()).setup().get();
        return shadowOf(launcher).getNextStartedActivity();
    }
}
