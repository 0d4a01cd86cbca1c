package com.SyleNex.practice.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.HomeworkNew;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

/**
 * A video task not stored yet is fetched by its id, kept with its questions, and opens the native video lesson; the
 * right answer to its question ends the lesson with the video's coins.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLessonTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The database handler is static: this test's application opens its own database.
        DatabaseInterface.databaseHandler = null;
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
        // Leave no handler on this test's database to the next test class.
        DatabaseInterface.databaseHandler = null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVideoTaskIsFetchedKeptAndOpened() throws Exception {
        Preferences.put(RuntimeEnvironment.getApplication(), "USER_EMAIL", "learner@example.com");
        // a homework tile of the landing screen
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentTag", "homework")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // what the landing screen opened by itself (the day's bonus and the like) is not the tile's
        while (shadowOf(landing).getNextStartedActivity() != null) { }
        HomeworkNew.openHomeWorkTask(8, 451, 0, 0, null);
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(landing).getNextStartedActivity()) != null);
        // a video the landing screen's own prefetch (VideoDownloadService) has kept opens at once
        if (DownloadVideoForId.class.getName().equals(opened[0].getComponent().getClassName())) {
            DownloadVideoForId download = Robolectric.buildActivity(DownloadVideoForId.class, opened[0]).setup().get();
            waitFor(() -> (opened[0] = shadowOf(download).getNextStartedActivity()) != null);
        }
        assertEquals(VideoDetailsNew.class.getName(), opened[0].getComponent().getClassName());
        VideoDetailsNew lesson = Robolectric.buildActivity(VideoDetailsNew.class, opened[0]).setup().get();
        DatabaseInterface database = new DatabaseInterface(RuntimeEnvironment.getApplication());
        waitFor(() -> database.getVideoQuestionDataFromTable("451", 0).length() == 1);
        assertEquals(1, database.getVideoQuestionDataFromTable("451", 0).length());
        assertEquals("Asking for directions", ((TextView) lesson.findViewById(R.id.title)).getText().toString());

        // one question: only Q3 offers it; a right answer is stored and plays the coin sound
        TextView title = lesson.findViewById(R.id.title);
        assertTrue(WindowPicture.inkIn(lesson, title, "video-lesson") > 0);
        assertEquals(android.view.View.INVISIBLE, lesson.answerButton1.getVisibility());
        assertEquals(android.view.View.INVISIBLE, lesson.answerButton2.getVisibility());
        assertEquals(android.view.View.INVISIBLE, lesson.coinText1.getVisibility());
        ((android.widget.ScrollView) lesson.findViewById(R.id.scrollView)).scrollTo(0, lesson.answerButton3.getBottom());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(lesson, lesson.answerButton3, "video-lesson-questions") > 0);
        lesson.answerButton3.performClick();
        waitFor(() -> lesson.choiceButton1.isShown());
        // the question panel slides in and resizes (300 ms each), then the screen scrolls down to it
        // (the scroll moves as the screen draws)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(WindowPicture.inkIn(lesson, lesson.findViewById(R.id.QuestionLayout), "video-lesson-question-panel") > 0);
        android.widget.Button please = null;
        for (android.widget.Button choice : new android.widget.Button[] {lesson.choiceButton1, lesson.continueButton, lesson.choiceButton3}) {
            if (choice.getText().toString().equals("Please")) please = choice;
        }
        // the choices lie in the scrolling part under the video: the learner scrolls to the one to tap
        android.widget.ScrollView scroll = lesson.findViewById(R.id.scrollView);
        android.graphics.Rect box = new android.graphics.Rect(0, 0, please.getWidth(), please.getHeight());
        ((android.view.ViewGroup) scroll.getChildAt(0)).offsetDescendantRectToMyCoords(please, box);
        scroll.scrollTo(0, box.top);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(lesson, please, "video-lesson-question") > 0);
        please.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // the answer is stored from a thread of its own
        waitFor(() -> database.getVideoQuestionDataFromTable("451", 0).optJSONObject(0).optInt("status") == 1);
        assertEquals(1, database.getVideoQuestionDataFromTable("451", 0).getJSONObject(0).getInt("status"));

        // the answered question's panel closes and, with no question left, the lesson ends with its coins
        String learner = UserEarning.getUserId(RuntimeEnvironment.getApplication());
        waitFor(() -> database.getUserEarningCoins(learner, UserEarning.EarnedVia.VIDEO_LEARNING, 451) == 5);
        assertEquals(5, database.getUserEarningCoins(learner, UserEarning.EarnedVia.VIDEO_LEARNING, 451));
        TextView won = lesson.findViewById(R.id.coinWonDialogText);
        assertTrue(WindowPicture.inkIn(lesson, won, "video-lesson-coins") > 0);
    }

    @Test
    public void aTappedSubtitleWordIsMarked() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsNew.class)
                .putExtra("KEY", "451").putExtra("title", "Asking for directions").putExtra("coins", "5")
                .putExtra("orientation", "landscape");
        VideoDetailsNew lesson = Robolectric.buildActivity(VideoDetailsNew.class, open).setup().get();
        lesson.displayClickableWords("Where is the station");
        android.text.Spanned words = (android.text.Spanned) lesson.answerText2.getText();
        VideoDetailsNew.WordClickSpan is = words.getSpans(0, words.length(), VideoDetailsNew.WordClickSpan.class)[1];
        int start = words.getSpanStart(is);
        is.onClick(lesson.answerText2);
        words = (android.text.Spanned) lesson.answerText2.getText();
        boolean marked = false;
        for (android.text.style.ForegroundColorSpan mark : words.getSpans(start, start + 2, android.text.style.ForegroundColorSpan.class)) {
            marked |= words.getSpanStart(mark) == start && mark.getForegroundColor() == android.graphics.Color.RED;
        }
        assertTrue(marked);
    }

    /** A video without questions, played to its end, is one of the day's tasks done. */
    @Test
    public void aVideoWithoutQuestionsPlayedToItsEndIsATaskDone() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsNew.class)
                .putExtra("KEY", "452").putExtra("title", "At the market").putExtra("coins", "5")
                .putExtra("orientation", "landscape");
        VideoDetailsNew lesson = Robolectric.buildActivity(VideoDetailsNew.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the player reports that the video has ended
        lesson.videoPlayer.playerControl.complete();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new DailyTask(lesson).isTaskCompleted("V-452"));
    }

    /** A portrait video opens with its player, whose fullscreen button turns the screen to landscape. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPortraitVideoOpensWithItsPlayerAndItsFullscreenButtonTurnsTheScreen() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoDetailsNew.class)
                .putExtra("KEY", "452").putExtra("title", "At the market").putExtra("coins", "5")
                .putExtra("orientation", "portrait");
        VideoDetailsNew lesson = Robolectric.buildActivity(VideoDetailsNew.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the player reports that the video is ready (which turns its controls on), and the learner taps the video
        lesson.videoPlayer.playerControl.start();
        lesson.exoPlayerView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View fullscreen = lesson.exoPlayerView.findViewById(R.id.exo_fullscreen_button);
        assertTrue(WindowPicture.inkIn(lesson, fullscreen, "video-lesson-portrait-controls") > 0);
        fullscreen.performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, lesson.getRequestedOrientation());
    }
}
