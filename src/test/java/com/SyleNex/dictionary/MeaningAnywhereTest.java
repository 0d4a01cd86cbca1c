/*
 * Sets up meaning-anywhere and checks that a copied word shows its meaning. It writes a one-word
 * English-to-Hindi file, has DatabaseInterface save the Hindi dictionary from it, and turns the
 * meaning-anywhere preference on. The boot broadcast is then handed to BootCompletedReceiver
 * directly. The test finds the service it started, builds ClipBoardService from that intent,
 * copies the word and checks the toast.
 */
package com.SyleNex.dictionary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.SyleNex.chat.support.BootCompletedReceiver;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.stickyPopup.ClipBoardService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** With meaning-anywhere on, the clipboard watcher starts at boot and shows the meaning of copied text. */
@RunWith(RobolectricTestRunner.class)
public class MeaningAnywhereTest {

    /** The database handler is static: earlier tests leave one on their own application's files. */
    @Before
    public void forgetEarlierDatabase() {
        DatabaseInterface.databaseHandler = null;
    }

    @Test
    public void copiedWordShowsItsMeaning() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dictionaries = new File(context.getFilesDir(), "Dictionaries");
        dictionaries.mkdirs();
        Files.write(new File(dictionaries, "english_to_hindi.json").toPath(), "{\"apple\":\"सेब\"}".getBytes(StandardCharsets.UTF_8));
        // Both this save and the preference below happen before the boot broadcast, so they are
        // already in place when the receiver and the service run.
        new DatabaseInterface(context).SaveCompleteDictionary("Hindi");
        Preferences.put(context, "IS_MEANING_SEARCH_ANYWHERE_ENABLE", true);

        // The receiver is called by hand, since Robolectric delivers no boot broadcast on its own.
        new BootCompletedReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Play services' ad-id lookup (an implicit intent) may come first.
        while (started != null && started.getComponent() == null) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The first started service that names a component must be the clipboard watcher.
        assertEquals(ClipBoardService.class.getName(), started.getComponent().getClassName());

        // Built from the started intent, the service runs onCreate, then onStartCommand with flags
        // 0 and start id 1.
        Robolectric.buildService(ClipBoardService.class, started).create().startCommand(0, 1);
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", "apple"));
        // Idling runs the clipboard change work that was posted to the main looper, including the
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        // The toast reads as the copied text, a colon and a space, then its meaning.
        assertEquals("apple: सेब", ShadowToast.getTextOfLatestToast());
    }
}
