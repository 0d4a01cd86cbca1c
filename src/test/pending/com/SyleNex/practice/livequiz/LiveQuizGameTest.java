// Pending, not run yet: the live-quiz actions (getQuizDetails, addQuizJoinedEvent, getTotalQuizJoinedEvent, addQuestionWatchEvent, getUsersQuestionWatching, storeQuestionResponse, getFinalLeaderboards) and the quiz's media archive are not in the backend stand-in yet.
package com.SyleNex.practice.livequiz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.SyleNex.database.DatabaseInterface;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** PR-19: a live quiz opened by its id (as its notification or link opens it) fetches the quiz and its media archive. */
@RunWith(RobolectricTestRunner.class)
public class LiveQuizGameTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        DatabaseInterface.databaseHandler = null;
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void aQuizOpenedByItsIdFetchesItsDetailsAndMedia() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LiveQuizGame.class).putExtra("quizId", "7");
        LiveQuizGame quiz = Robolectric.buildActivity(LiveQuizGame.class, open).setup().get();
        File archive = new File(quiz.getFilesDir(), "quiz/quiz_7.zip");
        for (int i = 0; i < 100 && !archive.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(archive.exists());
    }
}
