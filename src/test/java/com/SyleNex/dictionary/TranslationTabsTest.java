/*
 * Covers the translation activity's two tabs and the single-translation screen. Most tests talk to
 * the backend started before each test. One test starts its own HttpServer and points
 * sylenex.server at it instead. In the tab tests, text is typed into fromText and translateButton
 * is clicked. The test then waits through DictionaryTestBackend.waitFor for the answer, and checks
 * what TranslationDB stored under "translate" or "grammar".
 */
package com.SyleNex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.TranslationDB;
import com.SyleNex.translate.CAGrammarFragment;
import com.SyleNex.translate.CATranslateFragment;
import com.SyleNex.translate.CATranslationFragmentActivity;
import com.SyleNex.translate.TranslateActivity;
import com.helloenglish.ielts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.GraphicsMode;

/** The translation and English-correction tabs send the text typed and keep the answer. */
@RunWith(RobolectricTestRunner.class)
public class TranslationTabsTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The database handler is static: a test before this one leaves it on its own application's files.
        DatabaseInterface.databaseHandler = null;
        // The handler is cleared first, so the database opened during the test belongs to this
        // test's application.
        backend = DictionaryTestBackend.start();
    }

    @After
    public void stopBackend() {
        DictionaryTestBackend.stop(backend);
    }

    /**
     * This returns the first fragment of the given class among the activity's fragments. If none
     * is found it fails with, for example, "no CAGrammarFragment".
     */
    private static <T extends Fragment> T tab(CATranslationFragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSentenceIsTranslated() throws Exception {
        CATranslationFragmentActivity activity = Robolectric.setupActivity(CATranslationFragmentActivity.class);
        final CATranslateFragment translate = tab(activity, CATranslateFragment.class);
        ((EditText) translate.getView().findViewById(R.id.fromText)).setText("i love my mother");
        // The button is checked for ink before the click, while the screen still shows the input.
        assertTrue(WindowPicture.inkIn(activity, translate.getView().findViewById(R.id.translateButton), "translate") > 0);
        translate.getView().findViewById(R.id.translateButton).performClick();
        // The fragment's answer field is filled once the server's reply is handled.
        DictionaryTestBackend.waitFor(() -> translate.answer != null);
        TextView translated = translate.getView().findViewById(R.id.translatedText);
        assertEquals("मैं प्यार मेरा माँ", translated.getText().toString());
        assertTrue(WindowPicture.inkIn(activity, translated, "translate-answer") > 0);
        // Row 0 of the "translate" history stores the sent text as its message.
        assertEquals("i love my mother", TranslationDB.getAllTranslation("translate").get(0).message);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSentenceIsCorrected() throws Exception {
        CATranslationFragmentActivity activity = Robolectric.setupActivity(CATranslationFragmentActivity.class);
        CAGrammarFragment grammar = tab(activity, CAGrammarFragment.class);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) grammar.getView().findViewById(R.id.fromText)).setText("he go to school");
        assertTrue(WindowPicture.inkIn(activity, grammar.getView().findViewById(R.id.translateButton), "correct") > 0);
        grammar.getView().findViewById(R.id.translateButton).performClick();
        // The correction is awaited through its stored history row rather than the fragment.
        DictionaryTestBackend.waitFor(() -> !TranslationDB.getAllTranslation("grammar").isEmpty());
        // The stored row keeps the server's corrected sentence as its answer.
        assertEquals("He goes to school.", TranslationDB.getAllTranslation("grammar").get(0).answer);
    }

    /** A question with a question mark is shared as one path segment, so the link opens it whole. */
    @Test
    public void aSharedCorrectionKeepsItsQuestionMark() throws Exception {
        CATranslationFragmentActivity activity = Robolectric.setupActivity(CATranslationFragmentActivity.class);
        final CAGrammarFragment grammar = tab(activity, CAGrammarFragment.class);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) grammar.getView().findViewById(R.id.fromText)).setText("is he ok?");
        grammar.getView().findViewById(R.id.translateButton).performClick();
        DictionaryTestBackend.waitFor(() -> grammar.answer != null);
        grammar.getView().findViewById(R.id.share).performClick();
        // Sharing goes through a chooser, and the real share intent rides inside it as
        // EXTRA_INTENT.
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The link is the first line of the shared text.
        Uri link = Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT).split("\n")[0]);
        // A bare "?" would start the query, so the segment can only come back whole if the link
        // encoded it. Segment 3 is the typed text with hyphens for spaces, e.g. "is he ok?"
        // becomes "is-he-ok?". Segment 4 is the same text with a capital first letter.
        assertEquals("is-he-ok?", link.getPathSegments().get(3));
        assertEquals("Is-he-ok?", link.getPathSegments().get(4));
    }

    /** Opened with a translation in its extras (a link), the star is tapped: the screen stays. */
    @Test
    public void theStarOfATranslationFromALinkIsSafe() {
        // The extras carry a complete translation, so the screen opens with an answer already in
        // place.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslateActivity.class).putExtra("fromLang", "English")
                .putExtra("toLang", "Hindi").putExtra("translate", "water").putExtra("translated", "पानी");
        TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();
        activity.findViewById(R.id.favIcon).performClick();
        // After the star tap, the answer is still the "translated" extra.
        assertEquals("पानी", activity.answer);
    }

    /** With no offered language stored, picking "English" as the source selects English. */
    @Test
    public void englishIsPickedAsTheSource() {
        TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        activity.fromLanguageLayout.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter names = dialog.getListView().getAdapter();
        // The list's last entry is English.
        int english = names.getCount() - 1;
        assertEquals("English", names.getItem(english));
        Shadows.shadowOf(dialog).clickOnItem(english);
        assertEquals("English", activity.selectedFromLang.getText().toString());
    }

    /** A server that answers success with no reply to the first sentence sent: no answer, no crash. */
    @Test
    public void aSuccessWithoutAReplyGivesNoAnswer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets status 200 and a success object that holds only a record id.
        server.createContext("/", exchange -> {
            byte[] body = "{\"success\":{\"recordId\":\"r1\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // This replaces the address @Before set. @After clears the property either way.
        System.setProperty("sylenex.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            CATranslationFragmentActivity activity = Robolectric.setupActivity(CATranslationFragmentActivity.class);
            final CAGrammarFragment grammar = tab(activity, CAGrammarFragment.class);
            ((EditText) grammar.getView().findViewById(R.id.fromText)).setText("he go to school");
            grammar.getView().findViewById(R.id.translateButton).performClick();
            // The progress layout being hidden marks the request as finished, whatever the
            // outcome.
            DictionaryTestBackend.waitFor(() -> grammar.progressLayout.getVisibility() == View.GONE);
            assertNull(grammar.answer);
        } finally {
            // The server is stopped with no delay. Because this runs in finally, it happens even
            // when an assertion fails.
            server.stop(0);
        }
    }
}
