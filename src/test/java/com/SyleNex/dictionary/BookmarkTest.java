/*
 * Exercises the bookmark flow under Robolectric. It stores a folder, opens the bookmark page with
 * extras for one item, and presses proceed. It then checks the saved row and the result the page
 * returns. The same stored bookmark is then reached through the landing screen's settings, listed,
 * tapped and opened in open mode. Each screen is built from the intent the previous one started,
 * so the steps only work in this order. Drawing is checked with WindowPicture.inkIn under one
 * label per screen.
 */
package com.SyleNex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.bookmark.BookmarkActivity;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.database.entity.Bookmark;
import com.SyleNex.database.entity.BookmarkFolder;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** The bookmark page saves the content it was opened for, in the folder chosen, and hands it back; the landing screen's settings list it and reopen it. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contentIsBookmarked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a folder the user made before; an unknown folder falls back to "General"
        BookmarkFolder grammar = new BookmarkFolder();
        grammar.bookmarkFolder = "Grammar";
        // The folder's date is kept as the current time in milliseconds, written as a string.
        grammar.date = String.valueOf(System.currentTimeMillis());
        // The folder is stored before the page is built, so the "folder" extra names a folder that
        // already exists instead of falling back.
        BookmarkFolder.add(grammar);
        // The id goes in as the string "7" and the type as the int 29. The same pair is used below
        // to read the bookmark back, and it comes out again in the relaunch extras.
        Intent intent = new Intent(context, BookmarkActivity.class).putExtra("heading", "Forum question")
                .putExtra("title", "On Monday or at Monday?").putExtra("id", "7").putExtra("type", 29).putExtra("folder", "Grammar");
        final BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        assertTrue(WindowPicture.inkIn(activity, activity.findViewById(R.id.bookmark_button_text), "bookmark") > 0);
        assertTrue(WindowPicture.inkIn(activity, activity.findViewById(R.id.add_folder), "bookmark") > 0);
        // Saving ends with the page finishing. waitFor idles the main looper between checks, for
        // up to 500 rounds of 20 ms.
        activity.findViewById(R.id.proceed_button).performClick();
        DictionaryTestBackend.waitFor(activity::isFinishing);

        Bookmark saved = Bookmark.get("7", 29);
        assertEquals("On Monday or at Monday?", saved.bookmarkTitle);
        assertEquals("Grammar", saved.bookmarkFolder);
        // The page hands the saved bookmark back under the "obj" extra, with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("obj"));

        // the landing screen's settings list the bookmarks; a tapped one opens its page in open mode, which relaunches it
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        landing.findViewById(R.id.settingsIcon).performClick();
        landing.findViewById(R.id.bookmarksSetting).performClick();
        // Robolectric records started activities but does not launch them, so the list page is
        // built by hand from the intent the settings item started.
        BookmarkActivity list = Robolectric.buildActivity(BookmarkActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.bookmarkList);
        // A row reads as the heading, a colon and a space, then the title, e.g. "Forum question:
        // On Monday or at Monday?".
        assertEquals("Forum question: On Monday or at Monday?", rows.getAdapter().getItem(0));
        // The arguments are position 0 and id 0, with no row view, so this taps the only bookmark.
        rows.performItemClick(null, 0, 0);
        // The tapped row starts a fresh bookmark page. Its button text below shows that the page
        // is in open mode rather than save mode.
        BookmarkActivity page = Robolectric.buildActivity(BookmarkActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("OPEN BOOKMARK", ((TextView) page.findViewById(R.id.bookmark_button_text)).getText().toString());
        assertTrue(WindowPicture.inkIn(page, page.findViewById(R.id.bookmark_button_text), "bookmark-open") > 0);
        page.findViewById(R.id.proceed_button).performClick();
        Intent relaunch = shadowOf(page).getNextStartedActivity();
        // Type 29 passes through unchanged as TASK_TYPE, and the string id "7" arrives as the int
        // TASK_NUMBER 7.
        assertEquals(29, relaunch.getIntExtra("TASK_TYPE", 0));
        assertEquals(7, relaunch.getIntExtra("TASK_NUMBER", 0));
    }
}
