package com.SyleNex.shareit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SH-01: the sharing screen's "manage" lists the downloaded lesson files; all selected and deleted, they are gone.
 * (Sending to another device: ShareTransferTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ShareContentTest {

    @Test
    public void selectedLessonFilesAreDeleted() throws IOException {
        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Downloadable Lessons/0/Audio/lesson1.mp3");
        audio.getParentFile().mkdirs();
        assertTrue(audio.createNewFile());
        ShareContent share = Robolectric.buildActivity(ShareContent.class).setup().get();
        share.findViewById(R.id.manageButton).performClick();
        Intent manage = shadowOf(share).getNextStartedActivity();

        ShareContentSelectFiles files = Robolectric.buildActivity(ShareContentSelectFiles.class, manage).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) files.findViewById(R.id.select_all_checkbox)).setChecked(true);
        assertEquals("SELECTED(1)", files.selectedCountView.getText().toString());
        assertEquals(1, files.selectedCount);
        files.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(audio.exists());
    }
}
