/*
 * Exercises the file manager screen: files are written into the app's files folder before the
 * activity is set up, then each test polls the main looper until the rows appear and acts on their
 * checkboxes and the delete bar. Pictures of the window confirm the rows and delete bar are really
 * drawn. A third test drives a push message and a connectivity broadcast and checks that the log
 * file reaches a local backend.
 */
package com.SyleNex.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.settings.SettingsPanel;
import com.google.firebase.messaging.RemoteMessage;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The file manager lists the app's downloaded audio and deletes what is checked; support can ask for the app's log. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /** The settings panel's "Downloaded files": the audio folder's row and, once checked, the delete bar are drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void checkedDownloadsAreDeleted() throws Exception {
        // The activity is started with the intent the settings panel would use.
        ActivityController<FileManagerActivity> controller = Robolectric.buildActivity(FileManagerActivity.class,
                SettingsPanel.open(FileManagerActivity.class));
        // Created before setup so the first listing already contains the folder.
        File audio = new File(controller.get().getApplicationContext().getFilesDir(), "Audio/track1.mp3");
        audio.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[100]);
        }
        // setup takes the activity through create, start and resume.
        FileManagerActivity screen = controller.setup().get();
        RecyclerView list = screen.findViewById(R.id.list);

        View audios = null;
        // Polls for up to 10 seconds until a row labelled "Audios" is bound; the Audio folder is
        // shown under that label.
        for (long end = System.currentTimeMillis() + 10000; audios == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if ("Audios".equals(((TextView) list.getChildAt(i).findViewById(R.id.fileName)).getText().toString())) {
                    audios = list.getChildAt(i);
                }
            }
        }
        assertNotNull(audios);
        // A count above 0 means the label's text is visibly drawn; the picture is saved as
        // file-manager.png.
        assertTrue(WindowPicture.inkIn(screen, audios.findViewById(R.id.fileName), "file-manager") > 0);
        ((CheckBox) audios.findViewById(R.id.checkbox)).setChecked(true);
        // Idling lets the checkbox's change show the delete bar before it is pictured.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.deleteLayout), "file-manager") > 0);
        screen.findViewById(R.id.deleteLayout).performClick();
        // Deletion finishes after the click, so the test waits up to 10 seconds for the file to
        // go.
        for (long end = System.currentTimeMillis() + 10000; audio.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(audio.exists());
    }

    /** A checked row is taken off the list as it is deleted, and the row after it moves up in its place. */
    @Test
    public void aDeletedRowLeavesTheList() throws Exception {
        ActivityController<FileManagerActivity> controller = Robolectric.buildActivity(FileManagerActivity.class,
                SettingsPanel.open(FileManagerActivity.class));
        File files = controller.get().getApplicationContext().getFilesDir();
        // Two folders, so a row exists to move up once the video row is deleted.
        for (File file : new File[]{new File(files, "Video Subtitle/clip1.srt"), new File(files, "Audio/track1.mp3")}) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[100]);
            }
        }
        FileManagerActivity screen = controller.setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        // -1 until the Videos row is found; then it holds that row's adapter position.
        int videos = -1;
        for (long end = System.currentTimeMillis() + 10000; videos == -1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if ("Videos".equals(((TextView) list.getChildAt(i).findViewById(R.id.fileName)).getText().toString())) {
                    videos = list.getChildAdapterPosition(list.getChildAt(i));
                    ((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox)).setChecked(true);
                }
            }
        }
        screen.findViewById(R.id.deleteLayout).performClick();
        // The delete shows a ProgressDialog; the cast fails if the latest dialog is any other
        // kind.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Runs one main-thread task at a time and stops once progress passes 0, so the delete task
        // has not yet ended.
        for (long end = System.currentTimeMillis() + 10000; dialog.getProgress() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // the list as laid out once the row is deleted, before the delete task has ended
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());

        // The Audios row now occupies the position the Videos row held.
        assertEquals("Audios", ((TextView) list.findViewHolderForAdapterPosition(videos).itemView.findViewById(R.id.fileName)).getText().toString());
    }

    /**
     * A "pref_change" push sets IS_LOG_FILE_UPLOAD; when the network comes back the log file there is
     * (files/applog.txt; nothing in the app writes one, so the test puts it there) goes to the upload endpoint as a
     * multipart POST and the flag is cleared.
     */
    @Test
    public void aLogRequestedByPushIsUploadedWhenOnline() throws Exception {
        // Started per test and stopped in finally, so a failed assertion still frees it.
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // A "pref_change" push whose message is a JSON object of preference values.
            Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(
                    new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "pref_change")
                            .addData("message", "{\"IS_LOG_FILE_UPLOAD\":true}").build());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Preferences.get(context, "IS_LOG_FILE_UPLOAD", false));
            // 25 bytes, the size asserted below.
            try (FileOutputStream log = new FileOutputStream(new File(context.getFilesDir(), "applog.txt"))) {
                log.write("12:00 LogUpload: started\n".getBytes());
            }

            // The connectivity broadcast sets off the upload.
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            for (long end = System.currentTimeMillis() + 10000; backend.store.rows("appLogs").isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("applog.txt", backend.store.rows("appLogs").get(0).getString("name"));
            assertEquals(25, backend.store.rows("appLogs").get(0).getInt("size"));
            // Default true, so reading false proves the flag was cleared.
            assertFalse(Preferences.get(context, "IS_LOG_FILE_UPLOAD", true));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
