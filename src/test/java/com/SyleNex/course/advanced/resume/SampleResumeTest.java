/*
 * Tests for the interview course's downloaded content, reached the way a learner reaches it. The
 * @Before method starts a Backend and points the content host and lesson folder statics at it,
 * keeping the old values for @After. It then records a successful purchase of interview_prep,
 * opens the advanced tab, catches the CAAdvancedContentDownloader start and runs that service
 * until coverletter_4.html appears in the course's samples folder. The tests open samples through
 * deep links handled by DeepLinkingUtility, or through career-kit cards on the special screen, and
 * check the WebView's last loaded file URL. The article test follows a link through TaskLauncher
 * into EBookReading, and @After destroys the service and restores the statics and the property.
 */
package com.SyleNex.course.advanced.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import backend.Backend;
import backend.LessonFiles;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.course.advanced.coverletter.CoverLetterPageListActivity;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.content.CAAdvancedContentDownloader;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.SyleNex.landingpage.SpecialActivityScreen;
import com.SyleNex.practice.ebookreading.EBookReading;
import com.SyleNex.premium.Landing;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * A learner who bought the interview course gets its content from the advanced-courses tab's download (the
 * course's topics and its lesson package, which carries the sample resumes and cover letters); the course's sample
 * links and the special tab's career tiles open them, and reading the resume completes its homework; the course's article link
 * opens the article its package names.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleResumeTest {

    private Backend backend;
    private String contentHost;
    /**
     * Holds TaskBulkDownloader.BASE_PATH as it was before the test, for the same restore.
     */
    private String lessonFolder;
    /**
     * The running download service; it is null if setup failed before the service was built.
     */
    private ServiceController<CAAdvancedContentDownloader> downloader;
    /**
     * The course's samples folder under the app's files directory, where the sample resumes and
     * cover letters are checked.
     */
    private File samples;

    @Before
    public void downloadTheBoughtCourse() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        // the content host (the catalogue's config sets the lesson folder again from it)
        contentHost = Defaults.RESOURCES_BASE_PATH;
        lessonFolder = TaskBulkDownloader.BASE_PATH;
        // Both statics point at the backend: the resources host with a trailing slash, and the
        // lesson folder at the backend's LessonFiles.PATH.
        Defaults.RESOURCES_BASE_PATH = backend.url() + "/";
        TaskBulkDownloader.BASE_PATH = backend.url() + LessonFiles.PATH;
        Application context = RuntimeEnvironment.getApplication();
        // An email preference is stored before the purchase, so the transaction is made under a
        // signed-in user id.
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        // the learner paid for the course
        String transId = new JSONObject(CAServerInterface.callPHPActionSync(context, "initiateTransaction",
                CAServerParameter.from("email", UserEarning.getUserId(context), "product", "interview_prep"))).getString("success");
        CAServerInterface.callPHPActionSync(context, "capturePaymentStatus",
                CAServerParameter.from("transId", transId, "status", "success", "paymentId", "pay_course_1"));

        // the advanced-courses tab syncs the catalogue, which starts the course content's download
        Landing.tab(R.id.tab_advanced);
        Intent download = null;
        // Up to 600 rounds, each advancing the looper 100 ms and sleeping 50 ms, until a started
        // service names the downloader class; any other started service is taken off the queue and
        // skipped.
        for (int i = 0; i < 600 && download == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent started = shadowOf(context).getNextStartedService();
            if (started != null && started.getComponent() != null && CAAdvancedContentDownloader.class.getName().equals(started.getComponent().getClassName())) {
                download = started;
            }
        }
        // create() runs the service's onCreate with the caught intent; the loop below waits for
        // the files it produces.
        downloader = Robolectric.buildService(CAAdvancedContentDownloader.class, download).create();
        samples = new File(context.getFilesDir(), "Downloadable Lessons/100001/samples");
        // Waits up to about 30 seconds for coverletter_4.html, so the tests start only once that
        // file is on the device.
        for (int i = 0; i < 600 && !new File(samples, "coverletter_4.html").exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @After
    public void stopBackend() {
        // the service keeps itself in a static field until it is destroyed
        if (downloader != null) {
            // The service stays in a static field until it is destroyed (see the comment above),
            // and the null check covers a setup that never built it.
            downloader.destroy();
        }
        // The statics are restored before the property is cleared and the backend stops.
        Defaults.RESOURCES_BASE_PATH = contentHost;
        TaskBulkDownloader.BASE_PATH = lessonFolder;
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBoughtCoursesSamplesAreDownloadedAndShown() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // One homework task is stored: type "19", number 1, 10 bonus coins, not yet completed.
        Preferences.put(context, "DAILY_HOMEWORK", new JSONObject().put("HW", new JSONArray().put(new JSONObject()
                .put("taskType", "19").put("taskNumber", 1).put("bonusCoins", 10).put("taskCompleted", false))).toString());
        SampleResumePageListActivity resume = Robolectric.buildActivity(SampleResumePageListActivity.class, open("snippet/1")).setup().get();
        assertEquals("file:///" + new File(samples, "sample_resume_1.html"), shadowOf((WebView) resume.findViewById(R.id.resume)).getLastLoadedUrl());
        // Opening the sample resume flips the homework entry's taskCompleted to true.
        assertTrue(new JSONObject(Preferences.get(context, "DAILY_HOMEWORK", "{}")).getJSONArray("HW").getJSONObject(0).getBoolean("taskCompleted"));

        // The snippet/3 link opens CoverLetterPageListActivity on coverletter_3.html.
        CoverLetterPageListActivity letter = Robolectric.buildActivity(CoverLetterPageListActivity.class, open("snippet/3")).setup().get();
        WebView page = letter.findViewById(R.id.resume);
        assertEquals("file:///" + new File(samples, "coverletter_3.html"), shadowOf(page).getLastLoadedUrl());
        // the page takes the screen below its title
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(letter, letter.findViewById(R.id.title), "cover-letter") > 0);
        // The WebView must have a width, and more than half the decor view's height, so the letter
        // fills most of the screen below its title.
        assertTrue(page.getMeasuredWidth() > 0 && page.getMeasuredHeight() > letter.getWindow().getDecorView().getHeight() / 2);
    }

    /** The special tab's career kit opens the course's sample resume and cover letter. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSpecialTabsSampleTilesShowTheSamples() throws Exception {
        SpecialActivityScreen screen = Landing.special();
        // Card position 1 opens sample_resume_2.html, and position 2 opens coverletter_3.html.
        SampleResumePageListActivity resume = Robolectric.buildActivity(SampleResumePageListActivity.class, tap(screen, 1)).setup().get();
        assertEquals("file:///" + new File(samples, "sample_resume_2.html"), shadowOf((WebView) resume.findViewById(R.id.resume)).getLastLoadedUrl());
        CoverLetterPageListActivity letter = Robolectric.buildActivity(CoverLetterPageListActivity.class, tap(screen, 2)).setup().get();
        assertEquals("file:///" + new File(samples, "coverletter_3.html"), shadowOf((WebView) letter.findViewById(R.id.resume)).getLastLoadedUrl());
    }

    /** The organisation's article link opens the article that the course package's articles file names. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCoursesArticleLinkOpensItsArticle() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/article/100001-1"));
        // DeepLinkingUtility turns the view link into a TaskLauncher intent, which is taken from
        // its started activities.
        Intent task = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, task).setup().get();
        Intent opened = null;
        // Up to 200 rounds of 20 ms, until TaskLauncher starts the reader.
        for (int i = 0; i < 200 && opened == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(EBookReading.class.getName(), opened.getComponent().getClassName());
        // The reader intent names EBookReading and carries a "coins" extra of "5".
        assertEquals("5", opened.getStringExtra("coins"));
        EBookReading article = Robolectric.buildActivity(EBookReading.class, opened).setup().get();
        ViewGroup words = article.findViewById(R.id.flowLayout);
        View loading = article.findViewById(R.id.loading_layout);
        // Up to 1500 rounds of 20 ms, about 30 seconds, until the word layout has children and the
        // loading layout is no longer visible.
        for (int i = 0; i < 1500 && (words.getChildCount() == 0 || loading.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first child of the word layout must hold the article's first word, and the title
        // view its title.
        assertEquals("Priya", ((TextView) words.getChildAt(0)).getText().toString());
        TextView title = article.findViewById(R.id.articleTitle);
        assertEquals("Before the interview", title.getText().toString());
        assertTrue(WindowPicture.inkIn(article, title, "course-article") > 0);
    }

    /** What the career kit's card at position opens, the card drawn. */
    private static Intent tap(SpecialActivityScreen screen, int position) throws Exception {
        // Fetches the career-kit card at the given position, checks that it was drawn, clicks it,
        // and returns the intent the click started.
        View card = Landing.carouselCard(screen, 10, position);
        assertTrue(WindowPicture.inkIn(screen, card, "career-kit") > 0);
        card.performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The screen a link to the interview course's item opens. */
    private static Intent open(String item) {
        // The item is appended to the interview course's link path, and DeepLinkingUtility's first
        // started activity is the screen for that item.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/advanced/interview_prep/" + item));
        return shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
    }
}
