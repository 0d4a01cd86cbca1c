package com.SyleNex.shareit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The sending device finds the receiving device's "CA-" network in its scan, joins it and sends
 * a lesson file to the receiver's port; the receiver stores it and records its version. Both devices
 * run here over loopback: the sender's files lie in their own folder, the hotspot's address is the
 * DHCP server Robolectric's Wi-Fi hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTransferTest {

    @Rule
    public TemporaryFolder senderDevice = new TemporaryFolder();

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void lessonFileIsSentToTheReceivingDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.put(app, "PREMIUM_USER_DATA", "{\"organization\":10,\"company\":\"Acme\"}");
        Defaults.initInstance(app);
        File lessons = new File(app.getFilesDir(), "Downloadable Lessons/10");
        lessons.mkdirs();
        Files.write(new File(lessons, "hindi_to_english_versions.json").toPath(),
                "{\"audio_files\":{\"lesson1.mp3\":3}}".getBytes(StandardCharsets.UTF_8));
        File lesson = new File(senderDevice.getRoot(), "Downloadable Lessons/10/Audio/lesson1.mp3");
        lesson.getParentFile().mkdirs();
        byte[] audio = new byte[20000];
        for (int i = 0; i < audio.length; i++) audio[i] = (byte) i;
        Files.write(lesson.toPath(), audio);

        // Receiving device. SDK 35 has no WifiManager.setWifiApEnabled, so the portal's own thread stops
        // (logged) before the hotspot is up; what it does once the hotspot is up runs here.
        SharePortalReceiving receiving = Robolectric.buildActivity(SharePortalReceiving.class).setup().get();
        SharePortalReceiving.HotspotReceiverThread hotspot = receiving.new HotspotReceiverThread();
        new Thread(hotspot::openConnection).start();
        for (int i = 0; i < 600 && (receiving.serverSocket == null || receiving.wifiConfig == null); i++) Thread.sleep(50);

        // Sending device: the receiver's network in the scan, the hotspot's gateway on this machine.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        String ssid = "CA-" + receiving.username;
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[ESS]", -40, 2437)));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f; // 127.0.0.1, first octet in the lowest byte
        shadowOf(wifi).setDhcpInfo(dhcp);

        Intent pick = new Intent(app, ShareContentSelectReceiver.class);
        pick.putExtra("receive", false);
        pick.putExtra("filelist", new ArrayList<>(Collections.singletonList(lesson)));
        pick.putExtra("checklist", new ArrayList<>(Collections.singletonList(Boolean.TRUE)));
        ShareContentSelectReceiver picker = Robolectric.buildActivity(ShareContentSelectReceiver.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout radar = picker.findViewById(R.id.radarCircle);
        View receiver = radar.getChildAt(radar.getChildCount() - 1);
        assertTrue(WindowPicture.inkIn(picker, receiver.findViewById(R.id.userText), "share-receiver") > 0);
        receiver.performClick();

        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(joined);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, joined));
        // The picker starts the sending portal 2 s after it handles the join, which may be after other
        // work on the main looper (the receiving portal's pulse, drawn frames) has moved its clock on.
        Intent send = null;
        for (int i = 0; i < 50 && send == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent started; (started = shadowOf(picker).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null) send = started;
            }
        }
        assertNotNull("the sending portal is not started", send);
        assertEquals(SharePortalSendingSummary.class.getName(), send.getComponent().getClassName());
        SharePortalSendingSummary sending = Robolectric.buildActivity(SharePortalSendingSummary.class, send).setup().get();

        for (int i = 0; i < 600 && !Boolean.TRUE.equals(receiving.transferComplete); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(receiving.transferComplete);
        assertTrue(WindowPicture.inkIn(sending, sending.findViewById(R.id.percentageCompleted), "share-sending") > 0);
        assertArrayEquals(audio, Files.readAllBytes(new File(lessons, "Audio/lesson1.mp3").toPath()));
        assertEquals("{\"lesson1.mp3\":3}", Preferences.get(app, "B2B_AUDIO_FILES_VERSION", ""));
        assertEquals(2, Preferences.get(app, "IS_B2B_COMPLETE_PACKAGE_DOWNLOADED", 0));
    }

    /** The receiving portal left before any device connected: the Wi-Fi it turned off for its hotspot is on again. */
    @Test
    public void leavingTheReceivingPortalTurnsWifiBackOn() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ActivityController<SharePortalReceiving> portal = Robolectric.buildActivity(SharePortalReceiving.class).setup();
        for (int i = 0; i < 100 && wifi.isWifiEnabled(); i++) Thread.sleep(50);
        assertFalse(wifi.isWifiEnabled());

        portal.pause().stop().destroy();
        assertTrue(wifi.isWifiEnabled());
    }
}
