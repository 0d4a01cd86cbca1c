package com.SyleNex.practice.articemeaning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.database.DatabaseInterface;

import com.helloenglish.ielts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CT-01: an article is fetched by its title, opened, its text fetched, and its quiz answered. */
@RunWith(RobolectricTestRunner.class)
public class ArticleMeaningTest {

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

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theArticleOpensWithItsTextAndARightAnswerCounts() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DownloadArticle.class)
                .putExtra("articleTitle", "Mr Brown got to a hotel").putExtra("articleDifficulty", "Easy");
        DownloadArticle download = Robolectric.buildActivity(DownloadArticle.class, start).setup().get();
        waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);
        Intent opened = shadowOf(download).getNextStartedActivity();
        assertEquals(ArticleMeaning.class.getName(), opened.getComponent().getClassName());

        ArticleMeaning article = Robolectric.buildActivity(ArticleMeaning.class, opened).setup().get();
        TextView content = article.findViewById(R.id.articleContent);
        waitFor(() -> content.getText().length() > 0);
        assertTrue(content.getText().toString().startsWith("Mr Brown got to a hotel late at night."));

        assertEquals(View.VISIBLE, article.findViewById(R.id.answerPanel).getVisibility());
        ArticleMeaning.getAnswerText2(article).performClick();
        assertEquals(1, article.getCorrectCount());
        org.json.JSONObject stored = new DatabaseInterface(article)
                .getQuestionDataFromTable(opened.getStringExtra("articleId")).getJSONObject(0);
        assertEquals(1, stored.getInt("status"));
        assertEquals(View.VISIBLE, ArticleMeaning.getNextButton(article).getVisibility());
    }
}
