/*
 * Builds DeepLinkingUtility with ACTION_VIEW intents for several web links and checks which screen
 * and extras it starts next. Settings links to an unknown screen and read links without their
 * article both fall back to NewMainActivity. The forum link is passed through a second router,
 * ForumDeepLinkActivity, whose started intent carries the question id.
 */
package com.SyleNex.japanese.english;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.SyleNex.Forum.ForumDeepLinkActivity;
import com.SyleNex.Forum.ForumQuestionDetailsFragmentActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.rateapp.RateApp;
import com.SyleNex.tasks.TaskLauncher;
import com.SyleNex.translate.CATranslationFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web link opened as Android opens it reaches the screen its path names. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkingUtilityTest {

    /**
     * The intent is built as the system delivers a link; after setup() the first activity the
     * utility started is returned, or null if it started none.
     */
    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        DeepLinkingUtility activity = Robolectric.buildActivity(DeepLinkingUtility.class, view).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSettingsLinkOpensItsScreen() {
        assertEquals(RateApp.class.getName(),
                open("https://app.example/app/Settings/RateApp").getComponent().getClassName());
    }

    @Test
    public void aSettingsLinkToNoKnownScreenFallsBackToTheLandingScreen() {
        assertEquals(NewMainActivity.class.getName(),
                open("https://app.example/app/Settings/NoSuchScreen").getComponent().getClassName());
    }

    @Test
    public void aReadLinkWithoutItsArticleFallsBackToTheLandingScreen() {
        assertEquals(NewMainActivity.class.getName(),
                open("https://app.example/app/practice/read").getComponent().getClassName());
    }

    @Test
    public void anOrganisationsArticleAForumQuestionAndAVerifiedCorrectionOpenTheirScreens() {
        // From the path segment "0-3" the task launcher receives TASK_TYPE 20 and TASK_NUMBER 3,
        // the number after the dash.
        Intent article = open("https://app.example/app/article/0-3");
        assertEquals(TaskLauncher.class.getName(), article.getComponent().getClassName());
        assertEquals(20, article.getIntExtra("TASK_TYPE", -1));
        assertEquals(3, article.getIntExtra("TASK_NUMBER", -1));

        // The utility's intent for a forum link is fed into ForumDeepLinkActivity, which passes
        // the path's 42 on as a string extra.
        Intent forum = open("https://app.example/forum/42/how-to-greet");
        ForumDeepLinkActivity router = Robolectric.buildActivity(ForumDeepLinkActivity.class, forum).setup().get();
        Intent question = shadowOf(router).getNextStartedActivity();
        assertEquals(ForumQuestionDetailsFragmentActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("42", question.getStringExtra("QuestionId"));

        // as CAFirebaseMessagingService links a verified grammar correction
        Intent correction = open("https://deeplink.example/GrammarCorrection/Hindi/English/he go/he goes/r1/f1/verified");
        // Of the path's segments, the corrected sentence "he goes" becomes the translated extra
        // and fragmentNumber is 1; the default 0 would mean the extra was missing.
        assertEquals(CATranslationFragmentActivity.class.getName(), correction.getComponent().getClassName());
        assertEquals(1, correction.getIntExtra("fragmentNumber", 0));
        assertEquals("he goes", correction.getStringExtra("translated"));
    }
}
