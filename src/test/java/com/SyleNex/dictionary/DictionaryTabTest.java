/*
 * Writes a one-entry English-to-Hindi file under the app's files directory and checks the
 * dictionary screens that read it. Each test writes the file itself, before any activity is built.
 * The first test opens the Dictionary tab, waits for the word list, opens a word's page, checks
 * the drawing and filters by typing. The second opens the dictionary activity through a text share
 * and checks that the shared text is searched. Background loading is awaited through
 * DictionaryTestBackend.waitFor.
 */
package com.SyleNex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.landingpage.Dictionary;
import com.SyleNex.landingpage.DictionaryActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.practice.dictionary.CAWordsAdapterNew;
import com.SyleNex.practice.dictionary.WordsCompleteDetailsNew;
import com.helloenglish.ielts.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** With the dictionary on the device, the landing screen's Dictionary tab lists its words, a tapped word opens its page, and typed or shared text is searched. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTabTest {

    /** The database handler is static: earlier tests leave one on their own application's files. */
    @Before
    public void forgetEarlierDatabase() {
        DatabaseInterface.databaseHandler = null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aWordIsListedAndOpened() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file is named after the language pair and holds one JSON object that maps the
        // English word to its Hindi meaning.
        File dictionaries = new File(context.getFilesDir(), "Dictionaries");
        dictionaries.mkdirs();
        Files.write(new File(dictionaries, "english_to_hindi.json").toPath(), "{\"about\":\"के बारे में\"}".getBytes(StandardCharsets.UTF_8));

        // the landing screen's Dictionary tab
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The fourth child of the tab strip (index 3) is the Dictionary tab.
        activity.tabStrip.getChildAt(3).performClick();
        // Idling lets the fragment transaction run, so findFragmentById finds the Dictionary
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Dictionary dictionary = (Dictionary) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        final ListView list = dictionary.wordList;
        // The wait needs both conditions: the list may first carry another adapter or fewer rows,
        // and position 9 must exist before it is read.
        DictionaryTestBackend.waitFor(() -> list.getAdapter() instanceof CAWordsAdapterNew && list.getAdapter().getCount() > 9);

        // The seed list starts with the common words: "about" is the tenth.
        HashMap<?, ?> about = (HashMap<?, ?>) list.getAdapter().getItem(9);
        // In the adapter's map, the English key sits under "meaning" and the Hindi value under
        // "word", the reverse of their names.
        assertEquals("about", about.get("meaning"));
        assertEquals("के बारे में", about.get("word"));
        // Clearing the queue makes the next getNextStartedActivity return the intent from this
        // click, not one started while the landing screen set up.
        shadowOf(activity).clearNextStartedActivities();
        list.performItemClick(null, 9, 9);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordsCompleteDetailsNew.class.getName(), opened.getComponent().getClassName());
        // The tapped position, 9, travels as the "position" extra.
        assertEquals(9, opened.getIntExtra("position", -1));

        // the word's page opens (its layout pass places the shadow under the title strip)
        WordsCompleteDetailsNew page = Robolectric.buildActivity(WordsCompleteDetailsNew.class, opened).setup().windowFocusChanged(true).get();
        // Idling runs the work the page posted during setup, so the pager has moved before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The pager opens on the page whose index is the "position" extra, 9 here.
        assertEquals(9, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());

        // the search box, the words and the letters are drawn; typing in the box lists the matching words
        shadowOf(Looper.getMainLooper()).idle();
        // All four checks draw the landing activity with the "dictionary-tab" label and ask for
        // ink inside one view each.
        assertTrue(WindowPicture.inkIn(activity, dictionary.searchInput, "dictionary-tab") > 0);
        assertTrue(WindowPicture.inkIn(activity, list.getChildAt(0), "dictionary-tab") > 0);
        assertTrue(WindowPicture.inkIn(activity, activity.findViewById(R.id.alphabetList), "dictionary-tab") > 0);
        assertTrue(WindowPicture.inkIn(activity, activity.findViewById(R.id.optionText), "dictionary-tab") > 0);
        // The count is read straight after setText with no wait, so filtering happens on the same
        // call. "abo" leaves one of the rows: "about".
        dictionary.searchInput.setText("abo");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("about", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("meaning"));
    }

    /**
     * This test has no native graphics mode, so it makes no drawing checks.
     */
    @Test
    public void sharedTextIsSearched() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dictionaries = new File(context.getFilesDir(), "Dictionaries");
        dictionaries.mkdirs();
        Files.write(new File(dictionaries, "english_to_hindi.json").toPath(), "{\"about\":\"के बारे में\"}".getBytes(StandardCharsets.UTF_8));

        // A plain-text ACTION_SEND, as another app would send it, carries "about" in EXTRA_TEXT.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "about");
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class, share).setup().get();
        // This takes the activity's first fragment to be the Dictionary fragment.
        Dictionary dictionary = (Dictionary) activity.getSupportFragmentManager().getFragments().get(0);
        DictionaryTestBackend.waitFor(() -> dictionary.wordList.getAdapter() != null);
        // The shared text fills the search box, and the list is filtered to its single match.
        assertEquals("about", dictionary.searchInput.getText().toString());
        assertEquals(1, dictionary.wordList.getAdapter().getCount());
    }
}
