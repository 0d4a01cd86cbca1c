/*
 * Exercises the webinar room against a local Backend, started before and stopped after each test.
 * A webinar link is passed through DeepLinkingUtility, and the intent it starts opens
 * CAWebinarChatActivity. The tests send a chat message and read the outgoing push from the
 * backend's fcmMessages rows. They also feed two incoming pushes through the messaging service and
 * check that only the matching room shows its message, and they call the page's JavaScript bridge
 * from a worker thread to hide the chat box or set the page height. Waits poll with short real
 * sleeps and main-looper idles, capped by a fixed count.
 */
package com.SyleNex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.google.firebase.messaging.RemoteMessage;
import com.helloenglish.ielts.R;

import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A message typed during a webinar is posted to the webinar's topic. */
@RunWith(RobolectricTestRunner.class)
public class WebinarChatTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // Set for every test so any activity or service under test reaches this backend;
        // stopBackend clears it.
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSentMessageGoesToTheWebinarTopic() throws Exception {
        // The webinar's link opens its room.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/webinar/77"));
        // The link activity only routes: the intent it starts, for webinar 77, is the one that
        // opens the room.
        Intent intent = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        CAWebinarChatActivity webinar = Robolectric.buildActivity(CAWebinarChatActivity.class, intent).setup().get();
        ((EditText) webinar.findViewById(R.id.chat)).setText("Hello from the back row");
        webinar.findViewById(R.id.submitButton).performClick();

        // Polls up to 600 times at 50 ms each, about 30 seconds, until the backend has recorded an
        // outgoing push.
        for (int i = 0; i < 600 && backend.store.rows("fcmMessages").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The sent message is drawn in the chat below the webinar.
        RecyclerView chat = webinar.findViewById(R.id.chatList);
        // Up to 1500 polls at 20 ms each, about 30 seconds, for the chat list to bind its first
        // row.
        for (int i = 0; i < 1500 && chat.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View message = chat.getChildAt(0).findViewById(R.id.message);
        int[] at = new int[2];
        message.getLocationInWindow(at);
        // The message must be shown, have a non-zero size, sit below the window's top and lie
        // wholly inside the root view; at[0] and at[1] hold its x and y in the window.
        assertTrue(message.isShown() && message.getWidth() > 0 && message.getHeight() > 0 && at[1] > 0
                && at[0] + message.getWidth() <= message.getRootView().getWidth() && at[1] + message.getHeight() <= message.getRootView().getHeight());

        JSONObject sent = backend.store.rows("fcmMessages").get(0);
        // The push goes to the topic named after the webinar id taken from the link, 77.
        assertEquals("/topics/webinar_77", sent.getString("to"));
        JSONObject data = sent.getJSONObject("data");
        assertEquals("inAppChat", data.getString("type"));
        // The message field is itself a JSON string, so it is parsed a second time to read msg.
        assertTrue(new JSONObject(data.getString("message")).getString("msg").equals("Hello from the back row"));
    }

    @Test
    public void aWebinarsChatStaysWhenAnotherWebinarsMessageArrives() throws Exception {
        // A message comes in for webinar 78, then one for webinar 77.
        for (String[] chat : new String[][]{{"78", "Welcome to room 78"}, {"77", "Welcome to room 77"}}) {
            // Each push names its webinar inside the JSON carried in message. Webinar 78's push
            // arrives first, so 77's is the latest when room 78 is opened.
            RemoteMessage push = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                    .addData("type", "inAppChat").addData("id", "m" + chat[0])
                    .addData("message", new JSONObject().put("webinarId", chat[0]).put("helloCode", "RAVI02")
                            .put("name", "Ravi").put("msg", chat[1]).toString())
                    .build();
            // A fresh service instance is created for each push, and onMessageReceived is called
            // directly, as on delivery.
            Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(push);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Webinar 78's room still shows its message.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/webinar/78"));
        Intent intent = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        CAWebinarChatActivity webinar = Robolectric.buildActivity(CAWebinarChatActivity.class, intent).setup().get();
        RecyclerView chat = webinar.findViewById(R.id.chatList);
        for (int i = 0; i < 500 && chat.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one row: webinar 77's message must not appear in room 78.
        assertEquals(1, chat.getChildCount());
        assertEquals("Welcome to room 78", ((TextView) chat.getChildAt(0).findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void thePageCanHideTheChatBox() throws Exception {
        // The webinar's page calls the bridge, as a page does, from a thread of its own.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/webinar/77"));
        Intent intent = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        CAWebinarChatActivity webinar = Robolectric.buildActivity(CAWebinarChatActivity.class, intent).setup().get();
        // The bridge method runs on a worker thread and get() waits for it to return. The idle
        // that follows runs whatever it posted to the main thread.
        Executors.newSingleThreadExecutor().submit(() -> webinar.new WebBrowserJSInterface().hideChatBox()).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, webinar.findViewById(R.id.chatLayout).getVisibility());
    }

    @Test
    public void thePageSetsTheWebinarsHeight() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/webinar/77"));
        Intent intent = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        CAWebinarChatActivity webinar = Robolectric.buildActivity(CAWebinarChatActivity.class, intent).setup().get();
        // Idles once first, so the room's setup work has run before the height is set.
        shadowOf(Looper.getMainLooper()).idle();
        Executors.newSingleThreadExecutor().submit(() -> webinar.new WebBrowserJSInterface().setWebViewHeight(0.75f)).get();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected height is three quarters of the screen width; for example, a width of 480
        // gives 360, with integer division rounding down.
        assertEquals(webinar.screenWidth * 3 / 4, webinar.findViewById(R.id.webRootLayout).getHeight());
    }
}
