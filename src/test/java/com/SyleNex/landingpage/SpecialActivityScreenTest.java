/*
 * Robolectric tests that drive the special activities screen from the landing screen's toolbar
 * against a local backend. Each test starts that backend before it runs and publishes its URL in
 * the sylenex.server system property. The URL is cleared and the backend stopped afterwards.
 * openSpecialTab opens the screen and waits for its first page of tiles. tapCarouselTile scrolls
 * the list to its end until a further page has arrived, then binds and clicks one card of a
 * carousel there. idle lets background threads post, then runs the main looper.
 */
package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.lessons.slides.base.TextOptionsSlide;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.SyleNex.tasks.TaskLauncher;

import com.SyleNex.course.advanced.coverletter.CoverLetterPageListActivity;
import com.SyleNex.course.advanced.recordfeedback.CARecordFeedbackActivity;
import com.SyleNex.course.advanced.resume.CAResumeActivity;
import com.SyleNex.course.advanced.resume.SampleResumePageListActivity;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.popups.ProTaskTrialPopup;
import com.SyleNex.practice.dubbinggame.DubbingGame;
import com.SyleNex.practice.articemeaning.SponsoredArticle;
import com.SyleNex.practice.emphasis.EmphasisGame;
import com.SyleNex.practice.readnrepeat.ReadNRepeatGame;
import com.SyleNex.practice.speedgame.SpeedGameActivity;
import com.SyleNex.practice.wordofthedaygame.WordOfTheDayGame;
import com.helloenglish.ielts.R;

import backend.Backend;
import backend.LessonFiles;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The special activities screen, opened from the landing screen's toolbar. */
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
        // The property is cleared first, so the next test that starts no backend does not see this
        // test's URL.
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    /**
     * Opens the landing screen on tab 2, taps its special icon and builds the started screen. It
     * then polls until the first page of tiles has loaded. If the tiles never arrive it still
     * returns the screen, with no tiles.
     */
    public static SpecialActivityScreen openSpecialTab() throws Exception {
        // on the practice tab: the homework tab's avatar card does not build yet (conv_avatar2 lacks the nesting CAFragmentAvatar needs)
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 2)).setup().get();
        // Whatever the landing screen started on its own is consumed here, so the next call
        // returns the special icon's intent.
        shadowOf(landing).getNextStartedActivity();
        landing.findViewById(R.id.specialIcon).performClick();
        Intent opened = shadowOf(landing).getNextStartedActivity();
        assertEquals(SpecialActivityScreen.class.getName(), opened.getComponent().getClassName());

        SpecialActivityScreen screen = Robolectric.buildActivity(SpecialActivityScreen.class, opened).setup().get();
        // At most 600 rounds of 50 ms, about 30 seconds; tiles arrive off the main thread, so each
        // round sleeps and then drains the looper.
        for (int i = 0; i < 600 && screen.tiles.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        return screen;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTabsFirstPageIsShownAsTiles() throws Exception {
        SpecialActivityScreen screen = openSpecialTab();
        assertEquals("Special activities", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // the header, then the page's seven sections: text, a task, a carousel, text, a task, text, a task
        assertEquals(8, screen.tiles.size());
        // Index 3 is the carousel: 0 is the header, 1 the text, 2 the first task.
        assertEquals("horizontalCarousal", screen.tiles.get(3).type);
        // the title, and the first task's tile with its title, drawn
        idle(0);
        View task = screen.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        // NATIVE graphics mode draws the views to real pixels, which inkIn counts; a positive
        // count means the text was painted.
        assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.title), "special-tab") > 0);
        assertTrue(WindowPicture.inkIn(screen, task.findViewById(R.id.tileTitle), "special-tab") > 0);
    }

    /** The trivia tile downloads its game, which plays as a lesson; its coins are kept as the trivia game's. */
    @Test
    public void theTriviaTilePlaysItsGame() throws Exception {
        String contentHost = TaskBulkDownloader.BASE_PATH;
        // BASE_PATH is static and outlives the test, so its old value is saved above and restored
        // in finally.
        TaskBulkDownloader.BASE_PATH = backend.url() + LessonFiles.PATH;
        try {
            // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
            Preferences.put(org.robolectric.RuntimeEnvironment.getApplication(), "USER_EMAIL", "learner@example.com");
            SpecialActivityScreen screen = openSpecialTab();
            RecyclerView.Adapter adapter = screen.recyclerView.getAdapter();
            // Tile 7, the last of the first page's eight, is the third task; a holder is created
            // and bound directly, so the tile need not be laid out on screen.
            RecyclerView.ViewHolder tile = adapter.createViewHolder(screen.recyclerView, adapter.getItemViewType(7));
            adapter.bindViewHolder(tile, 7);
            tile.itemView.performClick();
            TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            // The launcher downloads the game first, so this polls for up to about 30 seconds
            // until it has started something.
            for (int i = 0; i < 600 && shadowOf(launcher).peekNextStartedActivity() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            CALesson game = Robolectric.buildActivity(CALesson.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
            // At most ten pages. On an option slide, the card whose text starts with the correct
            // option is tapped, and the result banner is waited out. Every page then presses
            // continue.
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

    /** The tab's next page comes when the list is scrolled to its end; answers what a tile of a carousel there opens. */
    public static Intent tapCarouselTile(SpecialActivityScreen screen, int tile, int position) throws Exception {
        RecyclerView list = screen.recyclerView;
        for (int i = 0; i < 100 && (screen.tiles.size() <= tile || !"horizontalCarousal".equals(screen.tiles.get(tile).type)); i++) {
            // Measuring before scrolling and laying out gives the list a size, which its layout
            // needs before it binds any child.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.scrollToPosition(screen.tiles.size() - 1);
            list.layout(0, 0, 480, 800);
            idle(500);
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(tile));
        adapter.bindViewHolder(holder, tile);
        // These casts hold only when tile is a carousel row and the card at position is a homework
        // card.
        RecyclerView carousel = ((SpeacialTabListAdapter.CarouselViewHolder) holder).carousel;
        SpecialTabCarousalAdapter tiles = (SpecialTabCarousalAdapter) carousel.getAdapter();
        SpecialTabCarousalAdapter.HomeworkViewHolder card = (SpecialTabCarousalAdapter.HomeworkViewHolder) tiles.createViewHolder(carousel, tiles.getItemViewType(position));
        tiles.bindViewHolder(card, position);
        card.getOuterContainer(card).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The tiles of the tab's second page open their games and career tasks. */
    @Test
    public void theNextPagesTilesOpenTheirScreens() throws Exception {
        SpecialActivityScreen screen = openSpecialTab();
        // The order of the cards in tile 8, the second page's first carousel. For example,
        // position 3 starts ProTaskTrialPopup, which the speed game test goes on to open.
        String[] games = {WordOfTheDayGame.class.getName(), EmphasisGame.class.getName(), DubbingGame.class.getName(),
                ProTaskTrialPopup.class.getName(), ReadNRepeatGame.class.getName()};
        for (int i = 0; i < games.length; i++) {
            assertEquals(games[i], tapCarouselTile(screen, 8, i).getComponent().getClassName());
        }
        String[] career = {CAResumeActivity.class.getName(), SampleResumePageListActivity.class.getName(),
                CoverLetterPageListActivity.class.getName(), CARecordFeedbackActivity.class.getName()};
        for (int i = 0; i < career.length; i++) {
            // Tile 10 is the second page's career carousel, checked the same way card by card.
            assertEquals(career[i], tapCarouselTile(screen, 10, i).getComponent().getClassName());
        }
    }

    /** A next page that fails to come (the server is down) comes when the list is scrolled to its end again. */
    @Test
    public void aNextPageThatFailedComesOnTheNextScroll() throws Exception {
        SpecialActivityScreen screen = openSpecialTab();
        // Kept so the loop can tell when a newer fetch has replaced the first page's task.
        SpecialActivityScreen.FetchTabTask firstPage = screen.fetchTask;
        backend.stop();
        RecyclerView list = screen.recyclerView;
        // With the backend stopped, scrolling starts a new fetch. The loop waits until that fetch
        // has finished, which means it has failed.
        for (int i = 0; i < 100 && (screen.fetchTask == firstPage || screen.fetchTask.getStatus() != AsyncTask.Status.FINISHED); i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.scrollToPosition(screen.tiles.size() - 1);
            list.layout(0, 0, 480, 800);
            idle(500);
        }
        assertEquals(AsyncTask.Status.FINISHED, screen.fetchTask.getStatus());
        // A new backend may listen on another URL, so the property is published again before the
        // retry.
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        // tapCarouselTile scrolls to the end again; this time the fetch succeeds and tile 8
        // appears.
        assertEquals(WordOfTheDayGame.class.getName(), tapCarouselTile(screen, 8, 0).getComponent().getClassName());
    }

    /** The sponsored passage's tile opens the passage under its stored title, and its text is fetched and shown. */
    @Test
    public void theSponsoredPassageTileOpensThePassage() throws Exception {
        // Tile 3 is the first page's carousel; its card at position 2 is the sponsored passage.
        Intent opened = tapCarouselTile(openSpecialTab(), 3, 2);
        assertEquals("501", opened.getStringExtra("articleId"));
        assertEquals("A new library opens", opened.getStringExtra("title"));
        SponsoredArticle article = Robolectric.buildActivity(SponsoredArticle.class, opened).setup().get();
        // Each idle round sleeps 100 ms, so 300 rounds wait about 30 seconds for the web view to
        // receive its data.
        for (int i = 0; i < 300 && shadowOf(article.webView).getLastLoadDataWithBaseURL() == null; i++) {
            idle(0);
        }
        assertTrue(shadowOf(article.webView).getLastLoadDataWithBaseURL().data.contains("ten thousand books"));
    }

    /** The speed game's tile deals the learned lesson's words, which come once the dictionary is downloaded. */
    @Test
    public void theSpeedGameTileDealsTheLearnedLessonsWords() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        // the chosen course's first three lessons, learned
        FirstStart.chooseCourse();
        // Lessons 1 to 3 are recorded as learned by crediting each with 30 coins earned through
        // LEARN_LESSON.
        for (int lesson = 1; lesson <= 3; lesson++) {
            new DatabaseInterface(context).updateUserCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.LEARN_LESSON, lesson, 30);
        }

        SpecialActivityScreen screen = openSpecialTab();
        // Card 3 of tile 8 opens the trial popup; its call-to-action button then starts the speed
        // game.
        ProTaskTrialPopup popup = Robolectric.buildActivity(ProTaskTrialPopup.class, tapCarouselTile(screen, 8, 3)).setup().get();
        popup.findViewById(R.id.ctaButton).performClick();
        SpeedGameActivity game = Robolectric.buildActivity(SpeedGameActivity.class, shadowOf(popup).getNextStartedActivity()).setup().get();
        // words stays null until the dictionary download has finished.
        for (int i = 0; i < 400 && game.words == null; i++) {
            idle(0);
        }
        ArrayList<String> dealt = new ArrayList<>();
        for (WordDetails word : game.words) {
            dealt.add(word.word);
        }
        assertTrue(dealt.toString(), dealt.contains("Namaste") && dealt.contains("Khana"));
        assertTrue(new File(context.getFilesDir(), "Dictionaries/english_to_hindi.json").exists());
    }

    /**
     * The real sleep lets background threads post to the main looper. idleFor then moves the
     * looper clock on by millis and runs the tasks that fall due, for example
     * idle(RESULT_BANNER_DURATION + 1000) outlasts the result banner. The final idle runs whatever
     * those tasks posted for now.
     */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
