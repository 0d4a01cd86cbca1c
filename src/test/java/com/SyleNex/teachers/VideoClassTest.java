package com.SyleNex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;

/** TE-04: when a booked class has started, the video class screen opens its room with the session's token; leaving ends it. */
@RunWith(RobolectricTestRunner.class)
public class VideoClassTest {

    @Test
    public void aStartedClassOpensItsRoom() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Application context = RuntimeEnvironment.getApplication();
            // a current WebView (the host's default names a 2012 browser, which the screen turns away)
            RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36");
            shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            // the room page, as an earlier class left it downloaded
            File room = new File(context.getFilesDir(), "VideoChat/talk_to_teacher");
            room.mkdirs();
            Files.copy(new File("stubs/backend/data/videochat/talk_to_teacher/video.html").toPath(), new File(room, "video.html").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            // a class booked earlier that began a minute ago
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            backend.store.insert("teacherSessions", new JSONObject().put("sessionId", 3001).put("email", UserEarning.getUserId(context))
                    .put("teacherHelloCode", "HC1001").put("teacher_id", "7").put("teacher_email", "meera@teachers.example")
                    .put("name", "Meera Iyer").put("avatar", "").put("startTime", gmt.format(new Date(System.currentTimeMillis() - 60000)))
                    .put("topicId", "3").put("ttl", 1800).put("token", "room-3001").put("url", "").put("videoId", ""));

            ActivityController<VideoChatWithTeachers> controller = Robolectric.buildActivity(VideoChatWithTeachers.class,
                    new Intent(context, VideoChatWithTeachers.class).putExtra("sessionId", "3001")).setup();
            VideoChatWithTeachers screen = controller.get();
            WebView video = null;
            for (int i = 0; i < 600 && (video == null || shadowOf(video).getLastLoadedUrl() == null
                    || !shadowOf(video).getLastLoadedUrl().contains("token=")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                video = screen.videoWebView;
            }

            assertEquals("file://" + room + "/video.html?token=room-3001&class=3001", shadowOf(video).getLastLoadedUrl());
            assertEquals("Meera Iyer", TeacherSessionInfo.get(null, 3001).teacherName);
            assertTrue(new JSONObject(com.SyleNex.common.preferences.Preferences.get(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"))
                    .getBoolean("session_active"));

            // leaving with YES ends the class, which then waits for its rating
            screen.onBackPressed();
            screen.quitDialog.findViewById(R.id.positiveButton).performClick();
            assertFalse(new JSONObject(com.SyleNex.common.preferences.Preferences.get(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"))
                    .getBoolean("session_active"));
            assertTrue(com.SyleNex.common.preferences.Preferences.get(context, "RATE_TEACHER_SESSION", false));
            controller.pause().stop().destroy();
        } finally {
            RoboWebSettings.setDefaultUserAgentOverride(null);
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
