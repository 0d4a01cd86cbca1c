/*
 * Robolectric tests that drive the resume-feedback task end to end against an in-process Backend,
 * whose URL reaches the app through the "sylenex.server" system property. Most tests start a
 * Backend, set the property, and in finally clear it and stop the server; the unreachable-server
 * test stops its server at once instead. openTask goes from the career-kit card on the special
 * activities screen to CAResumeActivity and waits for its fetch task. openReviewedWithoutComments
 * seeds a reviewed resume through saveResumeData plus page images on storage, then follows the
 * task's button to ResumePageListActivity. Every wait sleeps and then idles the main looper for a
 * capped number of rounds, so a step that never happens lets the assertion after it fail.
 */
package com.SyleNex.course.advanced.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.Resume;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.SpecialActivityScreen;
import com.SyleNex.premium.Landing;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The career kit's resume-feedback task: a photographed page picked from the device's files is previewed and
 * submitted for feedback; it is uploaded and kept as submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeFeedbackTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aResumePagePickedFromTheDeviceIsUploadedAndSubmitted() throws Exception {
        Backend backend = Backend.start();
        // The property must be set before any screen is opened, so every server call made by the
        // app goes to this local backend.
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The photo below is written to external storage, and the task's picker reads it from
            // there, so the write permission is granted first.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // the learner's photo of the page, on the device
            File photo = new File(Environment.getExternalStorageDirectory(), "page1.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A blank 40 by 60 bitmap, compressed to JPEG at quality 80, gives the picker and
                // the preview a real image file to load.
                Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            CAResumeActivity resumeTask = openTask();
            View upload = resumeTask.uploadButton;
            // The button must report a positive inkIn value under this label before it is clicked.
            assertTrue(WindowPicture.inkIn(resumeTask, upload, "resume-task") > 0);
            upload.performClick();
            // Idling runs the work posted by the click, so the picker dialog exists before
            // getLatestDialog is read.
            shadowOf(Looper.getMainLooper()).idle();
            // the file picker lists the files on the device; the photo is picked
            ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            int row = 0;
            // Scans the rows for the one whose listText reads page1.jpg; if no row matches,
            // getChildAt returns null past the last row and the test fails with an exception.
            while (!"page1.jpg".equals(((TextView) files.getChildAt(row).findViewById(R.id.listText)).getText().toString())) {
                row++;
            }
            // The row's view, position and id are all passed as the same row index.
            files.performItemClick(files.getChildAt(row), row, row);
            Intent preview = null;
            // Up to 600 rounds of 50 ms, about 30 seconds, waiting for the activity started for
            // result, which carries the preview intent; sleeping between idles lets work off the
            // main thread move forward.
            for (int i = 0; i < 600 && preview == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                ShadowActivity.IntentForResult started = shadowOf(resumeTask).getNextStartedActivityForResult();
                preview = started == null ? null : started.intent;
            }
            // setup() takes the preview screen through create, start, resume and visible, using
            // the intent the task produced.
            ResumePreviewActivity screen = Robolectric.buildActivity(ResumePreviewActivity.class, preview).setup().get();
            // idleFor advances the looper clock one second, so delayed posts also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the loading cover goes
            View submit = screen.findViewById(R.id.submit_button);
            assertTrue(WindowPicture.inkIn(screen, submit, "resume-preview") > 0);
            submit.performClick();
            // Submitting ends with the preview finishing itself; if that never happens, the loop
            // stops after about 30 seconds and the store checks below decide the result.
            for (int i = 0; i < 600 && !screen.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // The backend stores the uploaded page under resume id "3" in resumePages, and the
            // page row must carry this learner's user id in its email field.
            JSONObject page = backend.store.find("resumePages", "id", "3");
            assertEquals(UserEarning.getUserId(context), page.getString("email"));
            // The server row reads "submitted", and locally the same resume has status 1 and one
            // page, matching the single photo picked.
            assertEquals("submitted", backend.store.find("resumes", "id", "3").getString("STATUS"));
            Resume resume = Resume.get("3");
            assertEquals(1, resume.getStatus());
            assertEquals(1, resume.getTotalPages());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A submit that cannot reach the server lifts the loading cover again, so the learner can try again. */
    @Test
    public void aSubmitThatCannotReachTheServerLeavesThePreviewUsable() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        // Stopping the server right after taking its URL leaves the property pointing at an
        // address that refuses connections.
        backend.stop(); // the server cannot be reached
        try {
            // An empty imagePath list means the preview submits resume "3" with no pages.
            Intent preview = new Intent(RuntimeEnvironment.getApplication(), ResumePreviewActivity.class)
                    .putExtra("resumeId", "3").putStringArrayListExtra("imagePath", new ArrayList<String>());
            ResumePreviewActivity screen = Robolectric.buildActivity(ResumePreviewActivity.class, preview).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen.submitButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the loading cover comes
            // The cover must be showing straight after the click, before the failed call is
            // handled.
            assertEquals(View.VISIBLE, screen.loadingLayout.getVisibility());
            // Up to 100 rounds, each sleeping 50 ms and advancing the looper 100 ms, until the
            // failure hides the cover again.
            for (int i = 0; i < 100 && screen.loadingLayout.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }

            assertEquals(View.GONE, screen.loadingLayout.getVisibility());
            // Besides the cover being gone, the submit button must be enabled again so a second
            // try is possible.
            assertTrue(screen.submitButton.isEnabled());
        } finally {
            System.clearProperty("sylenex.server");
        }
    }

    /** A new install (no resume kept on the device) gets the learner's reviewed resume back from the server. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReviewedResumeComesBackToANewInstall() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // the resume sent from the earlier install, as ResumePreviewActivity sends it
            List<CAServerParameter> params = new ArrayList<>();
            // These parameters describe a submitted two-page resume with id "3", sent for this
            // device's user id.
            params.add(new CAServerParameter("resume", "true"));
            params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
            params.add(new CAServerParameter("status", "submitted"));
            params.add(new CAServerParameter("timestamp", "1700000000000"));
            params.add(new CAServerParameter("totalPages", "2"));
            params.add(new CAServerParameter("id", "3"));
            // The call runs synchronously against the backend, so the server row exists before the
            // store edit below and before the task is opened.
            CAServerInterface.callPHPActionSync(context, "saveResumeData", params);
            // the reviewer's comments
            backend.store.find("resumes", "id", "3").put("STATUS", "reviewed").put("COMMENTS", new JSONObject().put("1", "Put your skills first"));

            // Opening the task fetches the learner's resumes; with none kept on the device, the
            // server's row becomes the local Resume.
            CAResumeActivity screen = openTask();

            Resume resume = Resume.get("3");
            // "reviewed" on the server gives local status 2, where "submitted" gave 1 in the
            // upload test; totalPages comes across as 2.
            assertEquals(2, resume.getStatus());
            assertEquals(2, resume.getTotalPages());
            // For a reviewed resume, the upload button reads the resume_view_comments string
            // instead of offering an upload.
            assertEquals(context.getString(R.string.resume_view_comments), screen.uploadButton.getText().toString());
            assertTrue(WindowPicture.inkIn(screen, screen.uploadButton, "resume-reviewed") > 0);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A one-page resume reviewed without comments opens its page from the task's "view" button. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aOnePageResumeReviewedWithoutCommentsOpens() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            // With a single page, the page opens straight into fragmentContainer instead of a page
            // list.
            ResumePageListActivity screen = openReviewedWithoutComments(backend, 1);
            View page = screen.findViewById(R.id.fragmentContainer);
            // Polls up to about 30 seconds for the container to become visible.
            for (int i = 0; i < 600 && page.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(View.VISIBLE, page.getVisibility());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A two-page resume reviewed without comments opens a page picked from its page list. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageOfATwoPageResumeReviewedWithoutCommentsOpens() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            ResumePageListActivity screen = openReviewedWithoutComments(backend, 2);
            ListView list = screen.findViewById(R.id.pageList);
            // With two pages, the list appears instead; the loop waits for it to be shown before
            // clicking.
            for (int i = 0; i < 600 && list.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The click passes no view and position 0, the first page.
            list.performItemClick(null, 0, 0);

            // The started intent is built into ResumeCommentViewActivity; position 0 of two pages
            // gives the title "Page 1/2".
            ResumeCommentViewActivity page = Robolectric.buildActivity(ResumeCommentViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            assertEquals("Page 1/2", page.titleText.getText().toString());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** A resume of the given pages sent from this device and reviewed without comments, opened from the task's "view" button. */
    private static ResumePageListActivity openReviewedWithoutComments(Backend backend, int totalPages) throws Exception {
        // Both tests using this helper run it after their own Backend has started and the property
        // has been set.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("resume", "true"));
        params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        params.add(new CAServerParameter("status", "submitted"));
        params.add(new CAServerParameter("timestamp", "1700000000000"));
        params.add(new CAServerParameter("totalPages", String.valueOf(totalPages)));
        params.add(new CAServerParameter("id", "3"));
        // The same saveResumeData call as the new-install test, with totalPages taken from the
        // argument.
        CAServerInterface.callPHPActionSync(context, "saveResumeData", params);
        // Only STATUS is changed, with no COMMENTS key, which is what "reviewed without comments"
        // means here.
        backend.store.find("resumes", "id", "3").put("STATUS", "reviewed");
        // the pages kept on the device since their upload
        File pages = new File(Environment.getExternalStorageDirectory(), "HelloEnglish/Resume");
        pages.mkdirs();
        for (int p = 0; p < totalPages; p++) {
            // Page files are numbered from 0: for two pages this writes Resume_3_0.png and
            // Resume_3_1.png, each a blank 40 by 60 PNG.
            try (FileOutputStream out = new FileOutputStream(new File(pages, "Resume_3_" + p + ".png"))) {
                Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        CAResumeActivity resumeTask = openTask();
        // For a reviewed resume, the button starts ResumePageListActivity with a plain start
        // rather than for result, so getNextStartedActivity picks up its intent.
        resumeTask.uploadButton.performClick();
        return Robolectric.buildActivity(ResumePageListActivity.class, shadowOf(resumeTask).getNextStartedActivity()).setup().get();
    }

    /** The career kit's resume-feedback task, opened from its card on the special activities screen, once its resumes are fetched. */
    private static CAResumeActivity openTask() throws Exception {
        SpecialActivityScreen special = Landing.special();
        // Takes the card at position 0 of the carousel that Landing.carouselCard selects with 10,
        // after checking that it was drawn.
        View card = Landing.carouselCard(special, 10, 0);
        assertTrue(WindowPicture.inkIn(special, card, "career-kit") > 0);
        card.performClick();
        // The card's click starts CAResumeActivity, which is built from that intent and set up.
        CAResumeActivity screen = Robolectric.buildActivity(CAResumeActivity.class, shadowOf(special).getNextStartedActivity()).setup().get();
        // Waits up to about 30 seconds for fetchTask to reach FINISHED; if it never does, the loop
        // still ends and the caller's assertions decide.
        for (int i = 0; i < 600 && screen.fetchTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more second of looper time lets the UI updates posted after the fetch run before the
        // screen is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }
}
