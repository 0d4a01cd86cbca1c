/*
 * Follows a dictionary word link before any dictionary file is written. The link goes through the
 * deep-link activity and the launcher to the landing screen, and each activity is built from the
 * intent the previous one started. The test then drains the landing screen's started activities
 * until DetailedWordMeaning appears. That page is built, filled from the server started in
 * @Before, and checked for content and drawing. Its bookmark is then checked against
 * DatabaseInterface.getUserWords. A second test builds the page straight from word and meaning
 * extras and taps the bookmark twice.
 */
package com.SyleNex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.practice.articemeaning.DetailedWordMeaning;
import com.helloenglish.ielts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A word's link, opened before the dictionary is on the device, shows the word's page with its meaning, translation,
 * definition and examples from the server; its bookmark keeps the word with its meaning.
 */
@RunWith(RobolectricTestRunner.class)
public class WordMeaningTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The static handler is cleared, so the user words read here come from this test's
        // application.
        DatabaseInterface.databaseHandler = null;
        backend = DictionaryTestBackend.start();
    }

    @After
    public void stopBackend() {
        DictionaryTestBackend.stop(backend);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWordsMeaningIsShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        // The word "apple" appears only in the link's last path segment.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/translate/english-hindi-dictionary/meaning-of-apple-in-hindi"));
        Intent launch = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        Intent home = shadowOf(Robolectric.buildActivity(LauncherActivity.class, launch).setup().get()).getNextStartedActivity();
        final NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, home).setup().get();
        // A one-element array lets the lambda below hand the intent it finds back to the test.
        final Intent[] page = new Intent[1];
        DictionaryTestBackend.waitFor(() -> {
            // Started intents are taken in order until the word page is found or the queue is
            // empty (null). A later waitFor round picks up any started in the meantime.
            for (Intent next = shadowOf(landing).getNextStartedActivity(); next != null && page[0] == null; next = shadowOf(landing).getNextStartedActivity()) {
                if (DetailedWordMeaning.class.getName().equals(next.getComponent().getClassName())) {
                    page[0] = next;
                }
            }
            return page[0] != null;
        });
        assertEquals("apple", page[0].getStringExtra("word"));
        // No dictionary file was written, so the meaning in the extras comes by way of the server.
        assertEquals("सेब", page[0].getStringExtra("meaning"));

        final DetailedWordMeaning activity = Robolectric.buildActivity(DetailedWordMeaning.class, page[0]).setup().get();
        // The definition layout gets children only once the server's details are shown, so this
        // wait covers the translations and examples checked below.
        DictionaryTestBackend.waitFor(() -> activity.definitionLayout.getChildCount() > 0);
        // The Hindi meaning is read from the third child of the translation layout.
        assertEquals("सेब", ((TextView) activity.translationLayout.getChildAt(2).findViewById(R.id.word)).getText().toString());
        // The first child of the examples layout is its "Examples" heading.
        assertEquals("Examples", ((TextView) activity.exampleLayout.getChildAt(0).findViewById(R.id.text)).getText().toString());
        TextView meaning = activity.findViewById(R.id.meaning);
        assertEquals("सेब", meaning.getText().toString());
        assertTrue(WindowPicture.inkIn(activity, meaning, "word-meaning") > 0);
        assertTrue(WindowPicture.inkIn(activity, activity.bookmarkIcon, "word-meaning") > 0);

        activity.bookmarkIcon.performClick();
        // A new DatabaseInterface is opened, and its user words are searched as text for the
        // meaning.
        assertTrue(new DatabaseInterface(context).getUserWords().toString().contains("सेब"));
    }

    /** A second tap on the bookmark takes the word off the user's words. */
    @Test
    public void aSecondTapOnTheBookmarkTakesTheWordOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The page is built straight from the word and meaning extras, skipping the link chain.
        DetailedWordMeaning activity = Robolectric.buildActivity(DetailedWordMeaning.class, new Intent(context, DetailedWordMeaning.class)
                .putExtra("word", "apple").putExtra("meaning", "सेब")).setup().get();
        // The first tap adds the word to the user's words, and the second below takes it off. Each
        // check opens a new DatabaseInterface.
        activity.bookmarkIcon.performClick();
        assertTrue(new DatabaseInterface(context).getUserWords().toString().contains("सेब"));
        activity.bookmarkIcon.performClick();
        assertFalse(new DatabaseInterface(context).getUserWords().toString().contains("सेब"));
    }
}
