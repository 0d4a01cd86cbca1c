package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.lessons.slides.base.TextOptionsSlide;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.SyleNex.tasks.TaskLauncher;

import com.helloenglish.ielts.R;

import backend.Backend;
import backend.LessonFiles;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LP-03: the special activities screen, opened from the landing screen's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SpecialActivityScreenTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    private SpecialActivityScreen openSpecialTab() throws Exception {
        // on the practice tab: the homework tab's avatar card does not build yet (conv_avatar2 lacks the nesting CAFragmentAvatar needs)
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 2)).setup().get();
        shadowOf(landing).getNextStartedActivity();
        landing.findViewById(R.id.specialIcon).performClick();
        Intent opened = shadowOf(landing).getNextStartedActivity();
        assertEquals(SpecialActivityScreen.class.getName(), opened.getComponent().getClassName());

        SpecialActivityScreen screen = Robolectric.buildActivity(SpecialActivityScreen.class, opened).setup().get();
        for (int i = 0; i < 600 && screen.tiles.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        return screen;
    }

    @Test
    public void theTabsFirstPageIsShownAsTiles() throws Exception {
        SpecialActivityScreen screen = openSpecialTab();
        assertEquals("Special activities", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // the header, then the page's seven sections: text, a task, a carousel, text, a task, text, a task
        assertEquals(8, screen.tiles.size());
        assertEquals("horizontalCarousal", screen.tiles.get(3).type);
    }

    /** PR-18: the trivia tile downloads its game, which plays as a lesson; its coins are kept as the trivia game's. */
    @Test
    public void theTriviaTilePlaysItsGame() throws Exception {
        String contentHost = TaskBulkDownloader.BASE_PATH;
        TaskBulkDownloader.BASE_PATH = backend.url() + LessonFiles.PATH;
        try {
            // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
            Preferences.put(org.robolectric.RuntimeEnvironment.getApplication(), "USER_EMAIL", "learner@example.com");
            SpecialActivityScreen screen = openSpecialTab();
            RecyclerView.Adapter adapter = screen.recyclerView.getAdapter();
            RecyclerView.ViewHolder tile = adapter.createViewHolder(screen.recyclerView, adapter.getItemViewType(7));
            adapter.bindViewHolder(tile, 7);
            tile.itemView.performClick();
            TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            for (int i = 0; i < 600 && shadowOf(launcher).peekNextStartedActivity() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            CALesson game = Robolectric.buildActivity(CALesson.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
            for (int page = 0; page < 10 && !game.completed; page++) {
                idle(0);
                if (game.getCurrentSlide() instanceof TextOptionsSlide) {
                    TextOptionsSlide options = (TextOptionsSlide) game.getCurrentSlide();
                    for (RelativeLayout card : options.cards) {
                        if (((TextView) card.findViewById(R.id.text_card_text)).getText().toString().startsWith(options.getCorrectOption())) {
                            card.performClick();
                            break;
                        }
                    }
                    idle(CALesson.RESULT_BANNER_DURATION + 1000);
                }
                game.continueButton.performClick();
            }
            // the coins are written off the main thread
            for (int i = 0; i < 600 && new DatabaseInterface(game).getUserEarningCoins(UserEarning.getUserId(game), UserEarning.EarnedVia.PRACTICE_TRIVIA_GAME, 1) != 4; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(4, new DatabaseInterface(game).getUserEarningCoins(UserEarning.getUserId(game), UserEarning.EarnedVia.PRACTICE_TRIVIA_GAME, 1));
        } finally {
            TaskBulkDownloader.BASE_PATH = contentHost;
        }
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
