/*
 * Checks that a paid question kept locally while offline is sent when connectivity returns. A
 * ChatPremium row with id 42 is stored as a user's text message. The connectivity receiver is then
 * called directly and the main looper is idled. The backend must then hold the text, and the
 * stored row must read "uploaded" and carry the question id the server gave.
 */
package com.SyleNex.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.server.ConnectivityChangeReceiver;
import com.SyleNex.database.entity.ChatPremium;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A paid question kept while offline goes to the experts when the device is back online. */
@RunWith(RobolectricTestRunner.class)
public class ExpertQuestionTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = ChatTestBackend.start();
    }

    @After
    public void stopBackend() {
        ChatTestBackend.stop(backend);
    }

    @Test
    public void aKeptQuestionIsSentWhenTheConnectionComesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The kept question gets id 42, which is used again to read the row back after the upload.
        ChatPremium.add(null, new ChatPremium(42L, ChatPremium.SENDER_USER, new JSONObject().put("type", "text").put("text", "Is it 'on Monday' or 'at Monday'?"), 42L));

        // The receiver is called directly with the connectivity action rather than through a
        // broadcast.
        new ConnectivityChangeReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Is it 'on Monday' or 'at Monday'?", backend.store.rows("expertQuestions").get(0).getString("text"));
        JSONObject stored = ChatPremium.get(null, 42L).data;
        assertEquals("uploaded", stored.getString("uploadStatus"));
        // The local row must take the server's question id, which links the kept question to the
        // server's copy.
        assertEquals(backend.store.rows("expertQuestions").get(0).getString("question_id"), stored.getString("question_id"));
    }
}
