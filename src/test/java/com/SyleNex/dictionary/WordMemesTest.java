package com.SyleNex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.landingpage.Dictionary;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.practice.dictionary.CAWordsAdapterNew;
import com.SyleNex.practice.dictionary.WordsCompleteDetailsNew;
import com.SyleNex.practice.dictionary.DrawingActivity;
import com.SyleNex.practice.dictionary.WordFragmentNew;
import com.helloenglish.ielts.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A word page, opened from the Dictionary tab, shows the word's memes with their place among them; a meme the user makes is published and one can be reported; the meme menu and the drawing screen with its tools open. */
@RunWith(RobolectricTestRunner.class)
public class WordMemesTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The database handler is static: earlier tests leave one on their own application's files.
        com.SyleNex.database.DatabaseInterface.databaseHandler = null;
        backend = DictionaryTestBackend.start();
    }

    @After
    public void stopBackend() {
        DictionaryTestBackend.stop(backend);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memesAreShownPublishedAndReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_HELLO_CODE", "HELLO-TEST");
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        File dictionaries = new File(context.getFilesDir(), "Dictionaries");
        dictionaries.mkdirs();
        Files.write(new File(dictionaries, "english_to_hindi.json").toPath(), "{\"apple\":\"सेब\"}".getBytes(StandardCharsets.UTF_8));

        // the landing screen's Dictionary tab: the word searched and tapped opens its page
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class,
                shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity()).setup().get();
        landing.tabStrip.getChildAt(3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final Dictionary dictionary = (Dictionary) landing.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        DictionaryTestBackend.waitFor(() -> dictionary.wordList.getAdapter() instanceof CAWordsAdapterNew);
        dictionary.searchInput.setText("apple");
        shadowOf(landing).clearNextStartedActivities();
        dictionary.wordList.performItemClick(null, 0, 0);
        WordsCompleteDetailsNew wordPage = Robolectric.buildActivity(WordsCompleteDetailsNew.class, shadowOf(landing).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        final WordFragmentNew page = wordPage.wordFragments[0];
        assertEquals("apple", page.meaning);
        DictionaryTestBackend.waitFor(() -> page.memes.size() == 1 && page.memePages[0] != null && page.memePages[0].rootView != null);
        assertEquals("An apple a day keeps the doctor away!", page.memes.get(0).get("text"));
        // the meme shows its place among the memes; the page that adds a meme, after them, counts none
        assertEquals("1/1", page.memePages[0].pageNumber.getText().toString());
        assertTrue(WindowPicture.inkIn(wordPage, page.memePages[0].pageNumber, "word-memes") > 0);
        // the maker's row with the bookmark and the menu, under the meme: the page scrolls to it
        page.memePages[0].rootView.scrollTo(0, page.memePages[0].contentLayout.getBottom());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(wordPage, page.memePages[0].settingIcon1, "word-memes-maker") > 0);
        assertTrue(WindowPicture.inkIn(wordPage, page.memePages[0].bookmark, "word-memes-maker") > 0);
        DictionaryTestBackend.waitFor(() -> page.memePages[1] != null && page.memePages[1].rootView != null);
        assertFalse(page.memePages[1].pageNumber.isShown());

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
        // the menu titles its items by place: the bookmark first, then the maker's delete; the maker's edit sixth
        android.view.Menu menu = new androidx.appcompat.widget.PopupMenu(wordPage, page.memePages[0].settingIcon1).getMenu();
        wordPage.getMenuInflater().inflate(R.menu.memes_option_menu, menu);
        assertEquals(R.id.bookmarkButton, menu.getItem(0).getItemId());
        assertEquals(R.id.deleteQuestionButton, menu.getItem(1).getItemId());
        assertEquals(R.id.editButton, menu.getItem(5).getItemId());
        assertEquals("Report", menu.findItem(R.id.reportQuestionButton).getTitle().toString());
        page.showAddNewMeme();
        Intent draw = shadowOf(page.getActivity()).getNextStartedActivity();
        DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class, draw).setup().get();
        assertTrue(drawing.drawingView.getHeight() > 0);
        for (int tool : new int[] {R.id.backButton, R.id.undoButton, R.id.saveButton, R.id.settingButton, R.id.draw_btn, R.id.erase_btn}) {
            assertTrue(WindowPicture.inkIn(drawing, drawing.findViewById(tool), "drawing") > 0);
        }
        // the pen opens the colours and brush sizes, and the options menu saves or starts again
        drawing.findViewById(R.id.draw_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(WindowPicture.inkIn(drawing, drawing.findViewById(R.id.colorPlate), "drawing-plate") > 0);
        drawing.findViewById(R.id.settingButton).performClick(); // its icons are tinted as it opens
    }

    /** A stroke drawn after an undo replaces the undone one: the next undo goes back to the picture before the new stroke. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoAfterANewStrokeShowsThePictureBeforeIt() throws InterruptedException {
        // as the word page's "add a meme" opens it
        DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrawingActivity.class)).setup().get();
        stroke(drawing, 10);
        stroke(drawing, 40);
        drawing.findViewById(R.id.undoButton).performClick();
        stroke(drawing, 70);
        drawing.findViewById(R.id.undoButton).performClick();

        assertEquals(drawing.drawingView.color, drawing.drawingView.canvasBitmap.getPixel(50, 10));
        assertFalse(drawing.drawingView.color == drawing.drawingView.canvasBitmap.getPixel(50, 40));
        assertFalse(drawing.drawingView.color == drawing.drawingView.canvasBitmap.getPixel(50, 70));
    }

    /** A stroke across the view at height y, and the moment before the next touch. */
    private static void stroke(DrawingActivity drawing, int y) throws InterruptedException {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 20 : 80, y, 0);
            drawing.drawingView.dispatchTouchEvent(event);
            event.recycle();
        }
        Thread.sleep(200);
    }
}
