/*
 * Runs the stickers deep link from end to end under Robolectric. Before each test a local Backend
 * starts, and its URL is put in the sylenex.server system property. The test then fetches the
 * configuration into Preferences, installs a WhatsApp package and opens the link through
 * DeepLinkingUtility. That link must start StickersCategories, and clicking its first row must
 * start StickerList for that category. The first sticker's text and share icon are checked as
 * drawn, and tapping share must start an intent aimed at WhatsApp that carries the sticker text
 * and a share line.
 */
package com.SyleNex.practice.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.common.VersionFetchService;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.SyleNex.common.WindowPicture;
import com.helloenglish.ielts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The stickers link lists the categories the server's configuration sent; a category's text sticker is shared to WhatsApp. */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    /**
     * A new server is started for each test and stopped after it.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // Any code that reads sylenex.server during the test gets this backend's URL.
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        // The property is cleared before the server stops, so no later test sees the URL of a
        // server that has gone.
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTextStickerOfACategoryIsSharedToWhatsApp() throws Exception {
        // The server's configuration delivers STICKERS_DATA through its PREF_VALUE_ARRAY.
        Context context = RuntimeEnvironment.getApplication();
        // The worker is asked to fetch the value whose key is PREF_VALUE_ARRAY.
        VersionFetchService.enqueueWork(context, new Intent().putExtra("key", "PREF_VALUE_ARRAY"));
        // The wait is at most 600 passes of 50 ms, about 30 s. If STICKERS_DATA is still empty
        // after that, the test goes on and fails at the category assertion.
        for (int i = 0; i < 600 && Preferences.get(context, "STICKERS_DATA", "").isEmpty(); i++) {
            Thread.sleep(50);
            // Each pass runs the main-thread work the fetch has posted, so its result can reach
            // Preferences.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The fake WhatsApp package is installed in the shadow package manager, so the share step
        // finds an app to address.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(whatsApp);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/practice/stickers"));
        DeepLinkingUtility deepLink = Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get();
        // The deep-link screen does not show the stickers itself; the intent it started is taken
        // and checked.
        Intent opened = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(StickersCategories.class.getName(), opened.getComponent().getClassName());

        StickersCategories categories = Robolectric.buildActivity(StickersCategories.class, opened).setup().get();
        ListView list = categories.findViewById(R.id.choose_sticker_category);
        // The row is built straight from the adapter, so the check does not depend on the list
        // having laid out children.
        assertEquals("Greetings", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.stickerCategoryTitle)).getText().toString());
        shadowOf(list).performItemClick(0);
        opened = shadowOf(categories).getNextStartedActivity();
        // The clicked row's title is passed on as the "category" extra.
        assertEquals("Greetings", opened.getStringExtra("category"));

        StickerList stickers = Robolectric.buildActivity(StickerList.class, opened).setup().get();
        GridView grid = stickers.findViewById(R.id.stickerGridView);
        // Pending main-thread work runs here, before the grid's first child is read.
        shadowOf(Looper.getMainLooper()).idle();
        View sticker = grid.getChildAt(0);
        assertEquals("Good morning!", ((TextView) sticker.findViewById(R.id.stickerText)).getText().toString());
        // Both checks need WindowPicture.inkIn to report a positive amount for the view, not just
        // a set value.
        assertTrue(WindowPicture.inkIn(stickers, sticker.findViewById(R.id.stickerText), "stickers") > 0);
        assertTrue(WindowPicture.inkIn(stickers, sticker.findViewById(R.id.shareImageView), "stickers") > 0);
        sticker.findViewById(R.id.shareImageView).performClick();
        Intent share = shadowOf(stickers).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        // The shared text is the sticker text, then CR LF, then the app's share line with its
        // link.
        assertEquals("Good morning!\r\nGet fun stickers from Hello English App : https://share.example/stickers", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
