package com.SyleNex.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;

import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.chat.support.SelectFriendActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.HelplineCategory;
import com.helloenglish.ielts.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CH-04: something shared "with a friend" opens the chat with the follower picked, ready to send, and is sent there. */
@RunWith(RobolectricTestRunner.class)
public class ShareWithFriendTest {

    private Backend backend;
    private Context context;

    @Before
    public void startBackend() throws Exception {
        // The database handler is static: a test before this one leaves it on its own application's files.
        DatabaseInterface.databaseHandler = null;
        backend = ChatTestBackend.start();
        context = RuntimeEnvironment.getApplication();
        // On a device the manifest's FirebaseInitProvider does this before the app starts; Robolectric starts no providers.
        com.google.firebase.FirebaseApp.initializeApp(context);
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
    }

    @After
    public void stopBackend() {
        ChatTestBackend.stop(backend);
    }

    @Test
    public void theSharedLinkIsSentToThePickedFollower() throws Exception {
        FriendsFollowers friend = new FriendsFollowers();
        friend.setFriendId("asha@example.com");
        friend.setName("Asha");
        friend.setHelloCode("ASHA12");
        friend.setIsFollower("true");
        friend.setIsFollowing("false");
        FriendsFollowers.add(friend);

        // As the practice card's "share with a friend" menu opens it.
        Intent share = new Intent(context, SelectFriendActivity.class).putExtra("url", "Learn with me: https://example.com/card/7");
        SelectFriendActivity select = Robolectric.buildActivity(SelectFriendActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView followers = (ListView) select.followerFragment.getView();
        followers.performItemClick(null, 0, 0);

        Intent chat = shadowOf(select).getNextStartedActivity();
        assertEquals(CAChatWithSupport.class.getName(), chat.getComponent().getClassName());
        assertEquals("ASHA12", ((HelplineCategory) chat.getParcelableExtra("category")).categoryName);

        CAChatWithSupport window = Robolectric.buildActivity(CAChatWithSupport.class, chat).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Learn with me: https://example.com/card/7", ((EditText) window.findViewById(R.id.eTextMessageSend)).getText().toString());
        window.findViewById(R.id.bTextMessageSend).performClick();
        for (int i = 0; i < 600 && backend.store.rows("supportMessages").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        JSONObject sent = backend.store.rows("supportMessages").get(0);
        assertEquals("Learn with me: https://example.com/card/7", sent.getString("message"));
        assertEquals("ASHA12", sent.getString("ct"));
    }
}
