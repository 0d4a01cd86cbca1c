/*
 * A small zip is built in the cache directory and handed to FileUnzipperService through intent
 * extras giving the archive path and the target directory. The test checks that both entries come
 * out with their contents, including one whose parent folder has no directory entry of its own.
 * Idling the main looper is what lets the queued work run before the files are read.
 */
package com.SyleNex.common.unzip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A job service really runs its queued work: the zip handed to FileUnzipperService is unpacked. */
@RunWith(RobolectricTestRunner.class)
public class FileUnzipperServiceTest {

    @Test
    public void theQueuedZipIsUnpacked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File zip = new File(context.getCacheDir(), "words.zip");
        // try-with-resources closes the stream, which writes the archive's central directory
        // before the service opens the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("words.txt"));
            out.write("apple".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            // A file in a folder that the archive doesn't list as an entry of its own
            out.putNextEntry(new ZipEntry("L1/lesson.json"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The target directory is created here, so the service only has to create the L1
        // subfolder.
        File where = new File(context.getFilesDir(), "dict");
        where.mkdirs();

        Intent work = new Intent();
        work.putExtra(FileUnzipperService.EXTRA_ZIP_FILE, zip.getAbsolutePath());
        // The location is passed with a trailing slash, so the service receives a directory path
        // that already ends in a separator.
        work.putExtra(FileUnzipperService.EXTRA_UNZIP_LOCATION, where.getAbsolutePath() + "/");
        FileUnzipperService.enqueueWork(context, work);
        // The test depends on this idle to run the enqueued work before anything is read back.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("apple", new String(Files.readAllBytes(new File(where, "words.txt").toPath()), StandardCharsets.UTF_8));
        // This passes only if the service creates the unlisted L1 folder before it writes
        // lesson.json.
        assertEquals("{}", new String(Files.readAllBytes(new File(where, "L1/lesson.json").toPath()), StandardCharsets.UTF_8));
    }
}
