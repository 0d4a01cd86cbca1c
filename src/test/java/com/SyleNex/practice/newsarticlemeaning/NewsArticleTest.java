/*
 * Checks both ways into the news reader under Robolectric with a fresh local backend. One test
 * starts a task through the task launcher, the other through the landing page's homework list.
 * Both hand the started intent to assertNewsKept, which builds the reader and waits until article
 * 301 is stored with its title and one question. Each test then waits for fetched text and uses
 * WindowPicture to check that the view was drawn, which relies on the native graphics mode.
 */
package com.SyleNex.practice.newsarticlemeaning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.landingpage.HomeworkNew;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

/** A news task (or homework tile) opens the news reader, which fetches the article not stored yet, keeps it with its questions and shows its body. */
@RunWith(RobolectricTestRunner.class)
public class NewsArticleTest {
    /**
     * A new backend per test, so the article is never already stored when a test starts.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The database handler is static: this test's application opens its own database.
        DatabaseInterface.databaseHandler = null;
        backend = Backend.start();
        // The reader's article fetch goes to this address.
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
        // Leave no handler on this test's database to the next test class.
        DatabaseInterface.databaseHandler = null;
    }

    /**
     * Polls at most 600 times with 50 ms sleeps, about 30 s, idling the main looper each pass, and
     * returns quietly on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewsTaskFetchesAndKeepsItsArticle() throws Exception {
        Intent task = new Intent(RuntimeEnvironment.getApplication(), TaskLauncher.class)
                .putExtra(TaskLauncher.EXTRA_TASK_TYPE, 6).putExtra(TaskLauncher.EXTRA_TASK_NUMBER, 301).putExtra("taskTitle", "City opens new bicycle lanes");
        TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, task).setup().get();
        // A one-element array lets the lambda hand the started intent back out, because a captured
        // local must stay effectively final.
        Intent[] opened = new Intent[1];
        // The launcher may start the reader only after asynchronous work, so the record is polled
        // rather than read once.
        waitFor(() -> (opened[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals(NewsArticleMeaningNew.class.getName(), opened[0].getComponent().getClassName());

        NewsArticleMeaningNew news = assertNewsKept(opened[0]);
        // the article's body, and the question chips under it, are drawn once the learner scrolls to it
        TextView body = news.findViewById(R.id.articlelinkTextView);
        // Waits for the fetched body, matched on its opening words.
        waitFor(() -> body.getText().toString().startsWith("The city opened twenty kilometres"));
        ((ScrollView) news.findViewById(R.id.scrollView)).scrollTo(0, body.getTop());
        // Idling after the scroll lets the redraw run before the drawn output is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(news, body, "news-article") > 0);
        assertTrue(WindowPicture.inkIn(news, news.findViewById(R.id.question1), "news-article") > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewsHomeworkTileFetchesAndKeepsItsArticle() throws Exception {
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentTag", "homework")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops whatever the landing screen started during setup, so the next started activity is
        // the one the homework call starts.
        shadowOf(landing).clearNextStartedActivities();
        // The homework call names no title, unlike the task intent above.
        HomeworkNew.openHomeWorkTask(6, 301, 0, 0, null);
        NewsArticleMeaningNew news = assertNewsKept(shadowOf(landing).getNextStartedActivity());
        // the tile names no title: the page's title lines take the fetched one
        TextView title = news.findViewById(R.id.articleTitleInHeaderSingleLine);
        waitFor(() -> title.getText().toString().trim().equals("News: City opens new bicycle lanes"));
        assertEquals("News: City opens new bicycle lanes", title.getText().toString().trim());
        assertTrue(WindowPicture.inkIn(news, title, "news-title") > 0);
    }

    private NewsArticleMeaningNew assertNewsKept(Intent opened) throws Exception {
        NewsArticleMeaningNew news = Robolectric.buildActivity(NewsArticleMeaningNew.class, opened).setup().get();
        // A separate DatabaseInterface on the same application reads what the reader stored.
        DatabaseInterface database = new DatabaseInterface(RuntimeEnvironment.getApplication());
        // JSONObject.length() counts keys, so a length of 0 means nothing is stored yet for
        // article 301 in English.
        waitFor(() -> database.getNewsArticleCompleteInfoOfIdFromTable("301", "english").length() > 0);
        JSONObject stored = database.getNewsArticleCompleteInfoOfIdFromTable("301", "english");
        assertEquals("City opens new bicycle lanes", stored.optString("TITLE"));
        // The article is kept with exactly one question row.
        assertEquals(1, database.getNewsQuestionDataFromTable("301").length());
        return news;
    }
}
