package com.SyleNex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.Backend;

import com.helloenglish.ielts.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CH-06: a message typed during a webinar is posted to the webinar's topic. */
@RunWith(RobolectricTestRunner.class)
public class WebinarChatTest {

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

    @Test
    public void aSentMessageGoesToTheWebinarTopic() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CAWebinarChatActivity.class)
                .putExtra("id", "77").putExtra("url", backend.url() + "/webinar").putExtra("helloCode", "HC1");
        CAWebinarChatActivity webinar = Robolectric.buildActivity(CAWebinarChatActivity.class, intent).setup().get();
        ((EditText) webinar.findViewById(R.id.chat)).setText("Hello from the back row");
        webinar.findViewById(R.id.submitButton).performClick();

        for (int i = 0; i < 100 && backend.store.rows("fcmMessages").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        JSONObject sent = backend.store.rows("fcmMessages").get(0);
        assertEquals("/topics/webinar_77", sent.getString("to"));
        JSONObject data = sent.getJSONObject("data");
        assertEquals("inAppChat", data.getString("type"));
        assertTrue(new JSONObject(data.getString("message")).getString("msg").equals("Hello from the back row"));
    }
}
