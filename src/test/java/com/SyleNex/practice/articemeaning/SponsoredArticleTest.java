/*
 * Drives the sponsored passage from the special tab's carousel tile into the reader against a
 * local backend that the app reaches through the "sylenex.server" system property, started before
 * each test and stopped after. The test waits until the web view has loaded the passage and three
 * questions have arrived, checks that they are stored under "501", then answers each question and
 * expects the coin dialog. waitFor polls a condition while advancing the main looper, and
 * firstQuestionStatus reads the stored status of the first question.
 */
package com.SyleNex.practice.articemeaning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.DescriptionGameQuestionDB;
import com.SyleNex.landingpage.SpecialActivityScreenTest;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The special tab's sponsored passage tile (task type 25) opens the passage, which is fetched with its questions and
 * shown in the web view under its title; a right answer is kept for its question, and the end dialog tells the coins won.
 */
@RunWith(RobolectricTestRunner.class)
public class SponsoredArticleTest {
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
    }

    /**
     * Polls up to 600 times, each time sleeping 50 ms and then idling the main looper for 100 ms
     * of its clock, so about 30 s of real time in all; it returns silently when time runs out,
     * which is why every wait is followed by an assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Takes the first entry of the questions stored for "501"; a JSONException becomes an
     * AssertionError so the lambdas passed to waitFor need no throws clause.
     */
    private static int firstQuestionStatus() {
        try {
            return DescriptionGameQuestionDB.getQuestionDataFromTable("501", null).getJSONObject(0).getInt("status");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePassageIsShownAndARightAnswerIsKept() throws Exception {
        // Robolectric records the activity a tile starts without launching it, so the reader is
        // built by hand from the returned intent.
        Intent start = SpecialActivityScreenTest.tapCarouselTile(SpecialActivityScreenTest.openSpecialTab(), 3, 2);
        SponsoredArticle article = Robolectric.buildActivity(SponsoredArticle.class, start).setup().get();
        ShadowWebView page = shadowOf(article.webView);
        // The page and the questions load asynchronously and independently; questionObjects is
        // checked for null first, since it stays unset until the questions arrive.
        waitFor(() -> page.getLastLoadDataWithBaseURL() != null && article.questionObjects != null && article.questionObjects.length() == 3);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("ten thousand books"));
        JSONArray stored = DescriptionGameQuestionDB.getQuestionDataFromTable("501", null);
        assertEquals(3, stored.length());
        TextView title = article.findViewById(R.id.articleTitle);
        assertEquals("A new library opens", title.getText().toString());
        assertTrue(WindowPicture.inkIn(article, title, "sponsored-passage") > 0);

        View question1 = article.findViewById(R.id.question1);
        ((ScrollView) article.findViewById(R.id.scrollView)).scrollTo(0, article.findViewById(R.id.questionOuterContainer).getBottom());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(article, question1, "sponsored-passage-questions") > 0);
        question1.performClick();
        Button option3 = article.findViewById(R.id.option3);
        waitFor(option3::isShown);
        assertTrue(WindowPicture.inkIn(article, option3, "sponsored-passage-question") > 0);
        TextView questionText = article.findViewById(R.id.questionText);
        // the three questions come one after the other; the right answer is tapped wherever it lies
        for (String answer : new String[]{"On Monday", "Five", "Children"}) {
            // The wait also requires the expected answer to be on one of the options, so the
            // previous question's buttons, still showing while the next one loads, are not clicked
            // by mistake.
            waitFor(() -> option3.isShown() && option3.isEnabled() && questionText.getText().length() > 0
                    && (answer.contentEquals(option3.getText()) || answer.contentEquals(((Button) article.findViewById(R.id.option1)).getText())
                    || answer.contentEquals(((Button) article.findViewById(R.id.option2)).getText())));
            for (int id : new int[]{R.id.option1, R.id.option2, R.id.option3}) {
                Button option = article.findViewById(id);
                if (answer.contentEquals(option.getText())) {
                    option.performClick();
                }
            }
            // The first answer is the one whose stored status is checked; status 1 marks it as
            // answered right.
            if (answer.equals("On Monday")) {
                // a right answer is stored on a worker thread
                waitFor(() -> firstQuestionStatus() == 1);
                assertEquals(1, firstQuestionStatus());
            }
        }
        // the end dialog tells the coins the three right answers won (5 each)
        TextView won = article.findViewById(R.id.coinWonDialogText);
        // The dialog appears only after all three answers: 3 right answers × 5 coins = 15.
        waitFor(won::isShown);
        assertTrue(won.getText().toString(), won.getText().toString().contains("You won 15 coins"));
        assertTrue(WindowPicture.inkIn(article, won, "sponsored-passage-coins") > 0);
    }
}
