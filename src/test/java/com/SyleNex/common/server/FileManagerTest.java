package com.SyleNex.common.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** SE-09: the file manager lists the app's downloaded audio; checking it and deleting removes the files. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void checkedDownloadsAreDeleted() throws IOException, InterruptedException {
        ActivityController<FileManagerActivity> controller = Robolectric.buildActivity(FileManagerActivity.class);
        File audio = new File(controller.get().getApplicationContext().getFilesDir(), "Audio/track1.mp3");
        audio.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[100]);
        }
        FileManagerActivity screen = controller.setup().get();
        RecyclerView list = screen.findViewById(R.id.list);

        View audios = null;
        for (long end = System.currentTimeMillis() + 10000; audios == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if ("Audios".equals(((TextView) list.getChildAt(i).findViewById(R.id.fileName)).getText().toString())) {
                    audios = list.getChildAt(i);
                }
            }
        }
        assertNotNull(audios);
        ((CheckBox) audios.findViewById(R.id.checkbox)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.deleteLayout).isShown());
        screen.findViewById(R.id.deleteLayout).performClick();
        for (long end = System.currentTimeMillis() + 10000; audio.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(audio.exists());
    }
}
