package com.SyleNex.practice.articemeaning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CAFlowLayout;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.SyleNex.landingpage.HomeworkNew;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.practice.ebookreading.EBookReading;
import com.SyleNex.practice.ebookreading.EBookReading1;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskLauncher;

import com.helloenglish.ielts.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * An article tile of the homework opens the article reader on one of the articles the course choice stores; a
 * tapped word shows its meaning, each question offers the right answer among its three choices, and the answers earn the
 * article's coins. The course's article link /article/0-<lesson> opens the article that the course's articles file names.
 */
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

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anArticleTileShowsMeaningsAndItsAnswersEarnCoins() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        // the articles the course choice stores, and the dictionary on the device
        FetchDefaultArticles.enqueueWork(context, new Intent());
        DatabaseInterface database = new DatabaseInterface(context);
        waitFor(() -> database.getQuestionDataFromTable("1442381658").length() == 3);
        File dictionaries = new File(context.getFilesDir(), "Dictionaries");
        dictionaries.mkdirs();
        Files.write(new File(dictionaries, "english_to_hindi.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));

        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentTag", "homework")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // what the landing screen opened by itself (the day's bonus and the like) is not the tile's
        shadowOf(landing).clearNextStartedActivities();
        HomeworkNew.openHomeWorkTask(4, 1442381658, 0, 0, null);
        Intent opened = shadowOf(landing).getNextStartedActivity();
        assertEquals(EBookReading.class.getName(), opened.getComponent().getClassName());

        EBookReading article = Robolectric.buildActivity(EBookReading.class, opened).setup().get();
        CAFlowLayout words = article.findViewById(R.id.flowLayout);
        View questions = article.findViewById(R.id.questionOuterContainer);
        waitFor(() -> questions.getVisibility() == View.VISIBLE && words.getChildCount() > 20);
        assertEquals("Mr Brown got to a hotel", ((TextView) article.findViewById(R.id.articleTitle)).getText().toString());

        // a tapped word shows its meaning under the article
        for (int i = 0; i < words.getChildCount(); i++) {
            if ("night.".contentEquals(((TextView) words.getChildAt(i)).getText())) {
                words.getChildAt(i).performClick();
            }
        }
        TextView meaning = article.findViewById(R.id.meaningTv);
        waitFor(() -> meaning.isShown());
        assertEquals("रात", meaning.getText().toString());
        assertTrue(WindowPicture.inkIn(article, meaning, "article-reader") > 0);
        assertTrue(WindowPicture.inkIn(article, words.getChildAt(0), "article-reader") > 0);

        // each question shows its answer and both wrong choices; the right one is tapped wherever it lies
        Button question1 = article.findViewById(R.id.question1);
        article.findViewById(R.id.scrollView).scrollTo(0, questions.getBottom());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(article, question1, "article-questions") > 0);
        question1.performClick();
        String[][] answers = {{"Late at night", "Early in the morning", "At noon"}, {"The sea", "A mountain", "A park"},
                {"He walked on the beach", "He went to work", "He slept late"}};
        Button[] options = {article.findViewById(R.id.option1), article.findViewById(R.id.option2), article.findViewById(R.id.option3)};
        TextView questionText = article.findViewById(R.id.questionText);
        String[] previous = {""};
        List<Set<String>> asked = new ArrayList<>();
        for (int i = 0; i < answers.length; i++) {
            waitFor(() -> options[2].isShown() && options[2].isEnabled() && !questionText.getText().toString().equals(previous[0]));
            previous[0] = questionText.getText().toString();
            Set<String> shown = new HashSet<>(Arrays.asList(
                    options[0].getText().toString(), options[1].getText().toString(), options[2].getText().toString()));
            if (i == 0) {
                assertTrue(WindowPicture.inkIn(article, options[2], "article-question") > 0);
            }
            for (String[] question : answers) {
                if (shown.equals(new HashSet<>(Arrays.asList(question)))) {
                    asked.add(shown);
                    for (Button option : options) {
                        if (option.getText().toString().equals(question[0])) {
                            option.performClick();
                        }
                    }
                }
            }
            assertEquals(i + 1, asked.size());
        }
        assertEquals(3, new HashSet<>(asked).size());

        // three right answers earn the article's 10 coins each
        String learner = UserEarning.getUserId(context);
        waitFor(() -> database.getUserEarningCoins(learner, UserEarning.EarnedVia.ARTICLE_READING, 1442381658) == 30);
        assertEquals(30, database.getUserEarningCoins(learner, UserEarning.EarnedVia.ARTICLE_READING, 1442381658));
        TextView won = article.findViewById(R.id.coinWonDialogText);
        assertTrue(won.isShown());
        assertTrue(won.getText().toString(), won.getText().toString().contains("You won 30 coins"));
    }

    /** Offline, an article not stored yet shows the network error; a font size chosen then is kept, and the reader stays open. */
    @Test
    public void aFontSizeChosenBeforeTheArticleIsThereIsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EBookReading article = Robolectric.buildActivity(EBookReading.class, new Intent(context, EBookReading.class)
                .putExtra("articleId", "1442381658").putExtra("language", "english")).setup().get();
        View networkError = article.findViewById(R.id.networkerror_layout);
        waitFor(() -> networkError.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, networkError.getVisibility());
        article.findViewById(R.id.fontSizeButton).performClick();
        article.findViewById(R.id.largeFont).performClick();
        assertEquals(2, Preferences.get(article, "ARTICLE_FONT_SIZE", 1));
        assertEquals(View.GONE, article.findViewById(R.id.fontSizeDialogBox).getVisibility());
    }

    /** The article reader that the link /article/ORG-LESSON opens (through TaskLauncher), once its words are laid out and the loading screen is gone. */
    private static EBookReading followArticleLink(String orgAndLesson) throws InterruptedException {
        // what the app opened before the link is not the link's
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/article/" + orgAndLesson));
        Intent task = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, task).setup().get();
        Intent[] opened = {null};
        waitFor(() -> (opened[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals(EBookReading.class.getName(), opened[0].getComponent().getClassName());
        EBookReading article = Robolectric.buildActivity(EBookReading.class, opened[0]).setup().get();
        CAFlowLayout words = article.findViewById(R.id.flowLayout);
        View loading = article.findViewById(R.id.loading_layout);
        waitFor(() -> words.getChildCount() > 0 && loading.getVisibility() == View.GONE);
        return article;
    }

    /** The main course's article link opens the article of the lesson, named by the bundled lessons and, once unit 1 is in, by its package. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMainCoursesArticleLinkOpensTheLessonsArticle() throws Exception {
        FirstStart.chooseCourse();
        EBookReading bundled = followArticleLink("0-1");
        TextView title = bundled.findViewById(R.id.articleTitle);
        assertEquals("A new neighbour", title.getText().toString());
        assertEquals("Ravi", ((TextView) ((CAFlowLayout) bundled.findViewById(R.id.flowLayout)).getChildAt(0)).getText().toString());
        assertTrue(WindowPicture.inkIn(bundled, title, "course-article-lesson-1") > 0);

        FirstStart.downloadLessons();
        EBookReading packaged = followArticleLink("0-26");
        title = packaged.findViewById(R.id.articleTitle);
        assertEquals("A morning in the village", title.getText().toString());
        assertEquals("Meena", ((TextView) ((CAFlowLayout) packaged.findViewById(R.id.flowLayout)).getChildAt(0)).getText().toString());
        assertTrue(WindowPicture.inkIn(packaged, title, "course-article-lesson-26") > 0);
    }

    /** A word tapped while the server lookup of an earlier one is still on its way keeps its own meaning for the detail screen. */
    @Test
    public void aWordTappedDuringAnEarlierLookupKeepsItsMeaning() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dictionaries = new File(context.getFilesDir(), "Dictionaries");
        dictionaries.mkdirs();
        Files.write(new File(dictionaries, "english_to_hindi.json").toPath(), "{\"water\": \"पानी\"}".getBytes(StandardCharsets.UTF_8));
        new DatabaseInterface(context).SaveCompleteDictionary("Hindi");
        EBookReading1 book = Robolectric.buildActivity(EBookReading1.class).setup().get();
        // Defaults.getInstance is synchronized on its class: held here, it keeps the lookup of "book" (not in the
        // local dictionary) on its worker thread until "water" (in it) has been tapped
        EBookReading1.DictionaryLookupTask[] first = {null};
        synchronized (Defaults.class) {
            book.lookupWord("book");
            first[0] = book.lookupTask;
            waitFor(() -> Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getMethodName().equals("doInBackground") && frame.getClassName().endsWith("DictionaryLookupTask"))));
            book.lookupWord("water");
        }
        waitFor(() -> first[0].getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("water", book.selectedWord);
        assertEquals("पानी", book.selectedMeaning);
    }

    /** An article id the server does not know closes the loading screen with the failure message. */
    @Test
    public void anArticleTheServerDoesNotKnowClosesItsLoadingScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadArticleForId loading = Robolectric.buildActivity(DownloadArticleForId.class,
                new Intent(context, DownloadArticleForId.class).putExtra("articleId", 404)).setup().get();
        waitFor(loading::isFinishing);
        assertTrue(loading.isFinishing());
        assertEquals(context.getString(R.string.downloadable_lesson_download_failed_network), ShadowToast.getTextOfLatestToast());
    }

    /** Without its dictionary the book binds the download service while it is shown, and lets go of it when left. */
    @Test
    public void theBookLetsGoOfTheDownloadServiceWhenLeft() {
        ActivityController<EBookReading1> book = Robolectric.buildActivity(EBookReading1.class).setup();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(application.getBoundServiceConnections().contains(book.get().downloadConnection));
        book.pause();
        assertFalse(application.getBoundServiceConnections().contains(book.get().downloadConnection));
        book.resume();
        assertTrue(application.getBoundServiceConnections().contains(book.get().downloadConnection));
    }

    /** The large font chosen in the book scales the book's page. */
    @Test
    public void theBooksLargeFontScalesItsPage() {
        EBookReading1 book = Robolectric.buildActivity(EBookReading1.class).setup().get();
        book.fontSizeButton.performClick();
        book.largeFontOption.performClick();
        assertEquals(1.3f, book.new WebBrowserJSInterface().getFontScaleFactor(), 0f);
    }
}
