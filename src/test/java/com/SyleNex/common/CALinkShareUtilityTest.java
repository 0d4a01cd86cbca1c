/*
 * Tests CALinkShareUtility.onShareViaWhatsappClicked on a bare Activity. With Robolectric's
 * default resolving, it returns true and starts an intent for the com.whatsapp package carrying
 * the text as EXTRA_TEXT. When unresolvable intents are made to fail, it returns false and shows
 * the no_whatsapp_client toast. With a saved picture's path, the started intent's EXTRA_STREAM
 * must be a content URI that reads back exactly the file's bytes.
 */
package com.SyleNex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.helloenglish.ielts.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A share button hands the message to the chosen app, or says that app is missing. */
@RunWith(RobolectricTestRunner.class)
public class CALinkShareUtilityTest {

    @Test
    public void theMessageGoesToWhatsapp() {
        // A plain Activity is enough as host, since the utility only needs a context that can
        // start activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(CALinkShareUtility.onShareViaWhatsappClicked(activity, "Learn with me", null));
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals("Learn with me", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutWhatsappTheUserIsTold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With checkActivities(true), starting an intent no installed activity handles throws
        // ActivityNotFoundException, which stands for WhatsApp not being installed.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(CALinkShareUtility.onShareViaWhatsappClicked(activity, "Learn with me", null));
        assertEquals(activity.getString(R.string.no_whatsapp_client), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureSavedForSharingGoesToWhatsappWithTheMessage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The picture must sit under the app's files directory in shareImage/images for the share
        // to find it by this path.
        String path = activity.getFilesDir() + "/shareImage/images/share_picture.png";
        // A 4 × 4 ARGB bitmap is saved with the ".png" extension argument; the call must report
        // success before sharing.
        assertTrue(CAUtility.saveBitmapLocally(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), path, ".png"));
        assertTrue(CALinkShareUtility.onShareViaWhatsappClicked(activity, "Learn with me", null, path));
        Uri picture = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // WhatsApp reads the picture through the app's FileProvider
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), activity.getContentResolver().openInputStream(picture).readAllBytes());
    }
}
