/*
 * Follows a learner from entering a partner code to the partner's downloaded course files being
 * sent and deleted. The first test enters the code on the business partnership screen, waits for
 * IS_PREMIUM, fakes a Wi-Fi connection and storage, runs the CAB2BContentDownloader started by the
 * connectivity broadcast, and then checks the file lists on the share screens. The other two tests
 * write files under "Downloadable Lessons/10" by hand, with PREMIUM_USER_DATA naming organization
 * 10, to check "send all" and the selected count. settingsRow and follow reach screens the way the
 * landing page opens them, and each test gets its own Backend.
 */
package com.SyleNex.shareit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.download.content.CAB2BContentDownloader;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.settings.b2b.B2BPartnerships;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A learner who activated a partner code gets the partner's course files on Wi-Fi; the sharing
 * screen lists them to send, and "manage" deletes the ones selected. (Sending to another device:
 * ShareTransferTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ShareContentTest {

    /**
     * A new Backend is started and stopped around each test, so no server rows carry over between
     * tests.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void thePartnersFilesAreListedToSendAndDeletedWhenManaged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        // Settings, business partnership: the partner code
        B2BPartnerships partnership = (B2BPartnerships) follow(settingsRow(R.string.settings_row_business));
        ((EditText) partnership.findViewById(R.id.couponEditBox)).setText("PARTNER2024");
        partnership.findViewById(R.id.submitCoupon).performClick();
        // Waits up to 200 idle rounds for the code to be accepted and IS_PREMIUM to be stored.
        for (int i = 0; i < 200 && !Preferences.get(app, "IS_PREMIUM", false); i++) {
            idle();
        }
        assertTrue(Preferences.get(app, "IS_PREMIUM", false));

        // On Wi-Fi the partner's course comes (ConnectivityChangeReceiver starts the partner downloader)
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo, set as the active network just below.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // the device's free storage, which the downloader checks each file against
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        // Clearing earlier started services means the loop below only sees services started by
        // this broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Intent started;
        // Drains started services until the partner downloader's intent appears.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!CAB2BContentDownloader.class.getName().equals(started.getComponent().getClassName()));
        // Creates the service and delivers its start command with flags 0 and start id 1, as the
        // system would on the first start.
        Robolectric.buildService(CAB2BContentDownloader.class, started).create().startCommand(0, 1);
        File audio = new File(app.getFilesDir(), "Downloadable Lessons/501/Audio");
        // The download is done once welcome.wav exists in the partner's Audio folder; this waits
        // up to 200 idle rounds.
        for (int i = 0; i < 200 && !new File(audio, "welcome.wav").exists(); i++) {
            idle();
        }

        // Settings, share content: send lists the partner's audio files
        ShareContent share = (ShareContent) follow(settingsRow(R.string.settings_row_share_content));
        View send = share.findViewById(R.id.sendButton);
        assertTrue(WindowPicture.inkIn(share, send, "share-content") > 0);
        assertTrue(WindowPicture.inkIn(share, share.findViewById(R.id.b2bSendButton), "share-content") > 0);
        send.performClick();
        ShareContentSelectFiles files = Robolectric.buildActivity(ShareContentSelectFiles.class, shadowOf(share).getNextStartedActivity()).setup().get();
        idle();
        ListView list = files.findViewById(R.id.list_view);
        // The send list holds two entries, which are expected to be the partner's audio files.
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getChildAt(0).findViewById(R.id.filename_textview);
        assertTrue(name.getText().toString().endsWith(".wav"));
        assertTrue(WindowPicture.inkIn(files, name, "share-select-files") > 0);
        // Finishing the picker returns to the share screen for the manage flow.
        files.finish();

        // Manage: all selected and deleted, they are gone
        share.findViewById(R.id.manageButton).performClick();
        ShareContentSelectFiles manage = Robolectric.buildActivity(ShareContentSelectFiles.class, shadowOf(share).getNextStartedActivity()).setup().get();
        idle();
        ((CheckBox) manage.findViewById(R.id.select_all_checkbox)).setChecked(true);
        assertEquals("SELECTED(3)", manage.selectedCountView.getText().toString());
        // Next on the manage screen deletes the selected files, which the two checks below confirm
        // on disk.
        manage.findViewById(R.id.nextButton).performClick();
        idle();
        assertFalse(new File(audio, "welcome.wav").exists());
        assertFalse(new File(app.getFilesDir(), "Downloadable Lessons/501/Conversation/at_the_office.wav").exists());
    }

    /** A partner's "send all" when its audio folder is not there: the files sent are those that are, each one selected. */
    @Test
    public void sendAllSendsTheFilesOfTheFoldersThatExist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Organization 10 matches the "Downloadable Lessons/10" folder the files are written to.
        Preferences.put(app, "PREMIUM_USER_DATA", "{\"organization\":10,\"company\":\"Acme\"}");
        Defaults.initInstance(app);
        // Only a Conversation file is written; no Audio folder exists for this partner.
        File conversation = new File(app.getFilesDir(), "Downloadable Lessons/10/Conversation/at_the_office.wav");
        conversation.getParentFile().mkdirs();
        Files.write(conversation.toPath(), new byte[] {1, 2, 3});
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ShareContent share = Robolectric.buildActivity(ShareContent.class).setup().get();
        share.findViewById(R.id.b2bSendButton).performClick();
        Intent pick = shadowOf(share).getNextStartedActivity();
        // The started picker gets the one existing file as filelist and a matching checklist with
        // every entry TRUE.
        assertEquals(Collections.singletonList(conversation), pick.getSerializableExtra("filelist"));
        assertEquals(Collections.singletonList(Boolean.TRUE), pick.getSerializableExtra("checklist"));
    }

    /** A row checked, then "select all" of its tab: the count is the tab's rows, the checked one counted once. */
    @Test
    public void selectAllAfterOneRowCountsEachRowOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.put(app, "PREMIUM_USER_DATA", "{\"organization\":10,\"company\":\"Acme\"}");
        Defaults.initInstance(app);
        // Two audio files give the audio tab two rows.
        File audio = new File(app.getFilesDir(), "Downloadable Lessons/10/Audio");
        audio.mkdirs();
        Files.write(new File(audio, "lesson1.mp3").toPath(), new byte[] {1});
        Files.write(new File(audio, "lesson2.mp3").toPath(), new byte[] {2});

        ShareContentSelectFiles files = Robolectric.buildActivity(ShareContentSelectFiles.class).setup().get();
        idle();
        // The first fragment is taken to be the audio tab.
        SelectFilesFragment audios = (SelectFilesFragment) files.fragments[0];
        // Clicking row 0 checks one file, so the count reads 1.
        audios.listView.performItemClick(audios.listView.getChildAt(0), 0, 0);
        assertEquals("SELECTED(1)", files.selectedCountView.getText().toString());
        audios.selectAllView.performClick();
        // Select all then marks both rows, and the count is 2 rather than 3 because the already
        // checked row is counted once.
        assertEquals("SELECTED(2)", files.selectedCountView.getText().toString());
    }

    /** The landing screen's settings panel, the row with this label tapped: the screen it opens. */
    private static Intent settingsRow(int label) throws Exception {
        // Builds a fresh landing screen and opens its settings panel so the rows exist.
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        landing.findViewById(R.id.settingsIcon).performClick();
        LinearLayout rows = landing.findViewById(R.id.settingsRows);
        String text = landing.getString(label);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                // Clears earlier started activities so the intent returned is the one this row's
                // click started.
                shadowOf(landing).clearNextStartedActivities();
                rows.getChildAt(i).performClick();
                return shadowOf(landing).getNextStartedActivity();
            }
        }
        // No row matched the label text.
        throw new AssertionError("no settings row " + text);
    }

    /** Builds the screen the intent opens, and the ones it forwards to, up to a screen that stays. */
    private static Activity follow(Intent intent) throws Exception {
        // The activity class is loaded by the name in the intent's component, so any screen can be
        // built from an intent.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // A screen that is finishing and has started another is skipped by following that one in
        // turn; for example, a router screen that forwards at once returns the screen it forwarded
        // to.
        return screen.isFinishing() && next != null ? follow(next) : screen;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        // Sleeps so background work can finish, then advances the main looper 100 ms to run what
        // was posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
