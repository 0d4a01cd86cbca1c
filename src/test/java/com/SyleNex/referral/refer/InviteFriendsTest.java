/*
 * Drives the invite-friends screen against a local backend: the screen is reached through the
 * settings panel, the learner's own code is awaited and matched against the stored preference, and
 * then a friend's code is typed and submitted. The result is checked in three places: the
 * preference flag, the hidden code box and the row the backend stored. The server address reaches
 * the app through a system property, so the finally block clears it and stops the backend whether
 * or not an assertion failed.
 */
package com.SyleNex.referral.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.chat.HelplineChatTest;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.SettingsPanel;
import com.helloenglish.ielts.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The settings panel's "Invite friends" shows the learner's own hello code and the ways to share it, and takes
 * the code of the friend who invited them.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFriendsCodeIsAcceptedOnce() throws Exception {
        Backend backend = Backend.start();
        // The property is set before the screen is built, so that the screen's server calls go to
        // this backend.
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "newcomer@example.com");
            InviteFriends invite = Robolectric.buildActivity(InviteFriends.class, SettingsPanel.open("ReferFriends")).setup().get();
            TextView ownCode = invite.findViewById(R.id.referral_code);
            // Polls up to 600 times, idling the main looper and then sleeping 50 ms, so it waits
            // about 30 seconds of real time for the code to arrive.
            for (int i = 0; i < 600 && ownCode.getText().length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // The shown code must equal USER_HELLO_CODE, so the screen both displays the code and
            // stores it.
            assertEquals(Preferences.get(context, "USER_HELLO_CODE", ""), ownCode.getText().toString());
            assertTrue(ownCode.getText().toString().startsWith("HE"));
            // the loading cover goes once the share links are built
            for (int i = 0; i < 600 && invite.findViewById(R.id.loading_layout).getVisibility() != View.GONE; i++) {
                // idleFor moves the looper clock on by 100 ms each round, so delayed posts also
                // run, not only those already due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue(WindowPicture.inkIn(invite, ownCode, "invite-friends") > 0);
            assertTrue(WindowPicture.inkIn(invite, invite.findViewById(R.id.whatsapp), "invite-friends") > 0);
            // the learner scrolls down to the friend's code box
            View submit = invite.findViewById(R.id.submitCode);
            // With immediate set to true, the scroll parent brings the whole button into view
            // without animating, as a learner's scroll would.
            submit.requestRectangleOnScreen(new Rect(0, 0, submit.getWidth(), submit.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            HelplineChatTest.assertOnScreen(submit);
            assertTrue(WindowPicture.inkIn(invite, submit, "invite-friends-code") > 0);

            ((EditText) invite.findViewById(R.id.helloCodeBox)).setText("ASHA01");
            invite.findViewById(R.id.submitCode).performClick();
            // The flag is set only after the server answers, so this waits for it up to the same
            // 30-second bound.
            for (int i = 0; i < 600 && !Preferences.get(context, "FRIEND_REFERRAL_CODE", false); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // One more second of looper time lets delayed UI work, such as hiding the code box,
            // run before the assertions.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            assertTrue(Preferences.get(context, "FRIEND_REFERRAL_CODE", false));
            assertEquals(View.GONE, invite.findViewById(R.id.helloCodeLayout).getVisibility());
            // The backend must have stored the referral under the newcomer's email, with the
            // referrer matching the code typed above.
            assertEquals("asha@learners.example", backend.store.find("acceptedReferrals", "email", "newcomer@example.com").getString("referrer"));
        } finally {
            // This runs even on failure, so later tests never point at a stopped server.
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
