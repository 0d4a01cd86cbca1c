package com.SyleNex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.wordmemorygame.DictionaryWordActivityNew;
import com.SyleNex.practice.dictionary.DrawingActivity;
import com.SyleNex.practice.dictionary.WordFragmentNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DI-03: a word page shows the word's memes; a meme the user makes is published and one can be reported; the meme menu and the drawing screen open. */
@RunWith(RobolectricTestRunner.class)
public class WordMemesTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = DictionaryTestBackend.start();
    }

    @After
    public void stopBackend() {
        DictionaryTestBackend.stop(backend);
    }

    @Test
    public void memesAreShownPublishedAndReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_HELLO_CODE", "HELLO-TEST");
        Intent intent = new Intent(context, DictionaryWordActivityNew.class).putExtra("word", "सेब").putExtra("meaning", "Apple");
        final WordFragmentNew page = Robolectric.buildActivity(DictionaryWordActivityNew.class, intent).setup().get().wordFragment;
        DictionaryTestBackend.waitFor(() -> page.memes.size() == 1);
        assertEquals("An apple a day keeps the doctor away!", page.memes.get(0).get("text"));

        page.publishMemes("text", "Apple pie!");
        DictionaryTestBackend.waitFor(() -> page.memes.size() == 2);
        assertEquals("HELLO-TEST", backend.store.rows("memes").get(0).getString("createdBy"));
        assertEquals(3, page.memePager.getAdapter().getCount());

        page.memePages[0].reportMemes("Spam");
        DictionaryTestBackend.waitFor(() -> backend.store.rows("memeReports").size() == 1);
        assertEquals("seed-1", backend.store.rows("memeReports").get(0).getString("memeId"));
        assertTrue(page.bookmarkMemes("seed-1", "1"));
        assertEquals("1", page.memes.get(0).get("isBookmarked"));

        // the meme's menu opens, and adding a meme opens the drawing screen with room to draw
        page.memePages[0].showPopupMenu(page.memePages[0].settingIcon1); // its icons are tinted as it opens
        page.showAddNewMeme();
        Intent draw = shadowOf(page.getActivity()).getNextStartedActivity();
        DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class, draw).setup().get();
        assertTrue(drawing.drawingView.getHeight() > 0);
    }
}
