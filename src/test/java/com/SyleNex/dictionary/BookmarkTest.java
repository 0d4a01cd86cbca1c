package com.SyleNex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.SyleNex.bookmark.BookmarkActivity;
import com.SyleNex.database.entity.Bookmark;
import com.SyleNex.database.entity.BookmarkFolder;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** DI-08: the bookmark page saves the content it was opened for, in the folder chosen, and hands it back. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    @Test
    public void contentIsBookmarked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a folder the user made before; an unknown folder falls back to "General"
        BookmarkFolder grammar = new BookmarkFolder();
        grammar.bookmarkFolder = "Grammar";
        grammar.date = String.valueOf(System.currentTimeMillis());
        BookmarkFolder.add(grammar);
        Intent intent = new Intent(context, BookmarkActivity.class).putExtra("heading", "Forum question")
                .putExtra("title", "On Monday or at Monday?").putExtra("id", "7").putExtra("type", 29).putExtra("folder", "Grammar");
        final BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        activity.findViewById(R.id.proceed_button).performClick();
        DictionaryTestBackend.waitFor(activity::isFinishing);

        Bookmark saved = Bookmark.get("7", 29);
        assertEquals("On Monday or at Monday?", saved.bookmarkTitle);
        assertEquals("Grammar", saved.bookmarkFolder);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("obj"));
    }
}
