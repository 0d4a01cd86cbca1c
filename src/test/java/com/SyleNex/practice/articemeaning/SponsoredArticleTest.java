package com.SyleNex.practice.articemeaning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.DescriptionGameQuestionDB;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

/**
 * CT-03: the sponsored passage, opened with the extras the special-activities tile puts (task type 25), is fetched with its
 * questions, shown in the web view, and a right answer is kept for its question.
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

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void thePassageIsShownAndARightAnswerIsKept() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SponsoredArticle.class).putExtra("articleId", "501")
                .putExtra("organization", 0).putExtra("language", "english").putExtra("title", "A new library opens").putExtra("coins", "5");
        SponsoredArticle article = Robolectric.buildActivity(SponsoredArticle.class, start).setup().get();
        ShadowWebView page = shadowOf(article.webView);
        waitFor(() -> page.getLastLoadDataWithBaseURL() != null && article.questionObjects != null && article.questionObjects.length() == 3);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("ten thousand books"));
        JSONArray stored = DescriptionGameQuestionDB.getQuestionDataFromTable("501", null);
        assertEquals(3, stored.length());

        article.findViewById(R.id.question1).performClick();
        for (int id : new int[]{R.id.option1, R.id.option2, R.id.option3}) {
            Button option = article.findViewById(id);
            if ("On Monday".contentEquals(option.getText())) {
                option.performClick();
            }
        }
        assertEquals(1, DescriptionGameQuestionDB.getQuestionDataFromTable("501", null).getJSONObject(0).getInt("status"));
    }
}
