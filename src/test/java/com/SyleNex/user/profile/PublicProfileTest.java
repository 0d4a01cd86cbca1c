package com.SyleNex.user.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.chat.HelplineChatTest;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * US-02: a leaderboard row opens the learner's public profile with the extras the report card
 * puts; the profile shown is the one the backend keeps (getUserProfile), with the conversations the
 * learner published.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicProfileTest {

    @Test
    public void aLeaderboardRowOpensTheLearnersProfile() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "me@example.com");
            Bundle extras = new Bundle();
            extras.putString("emailId", "ravi@learners.example");
            extras.putString("friendName", "Ravi");
            extras.putBoolean("isCalledFromSearch", true);
            extras.putString("helloCode", "RAVI02");
            Intent intent = new Intent(context, UserPublicProfile.class).putExtras(extras);
            UserPublicProfile profile = Robolectric.buildActivity(UserPublicProfile.class, intent).setup().get();
            TextView location = profile.findViewById(R.id.userLocation);
            for (int i = 0; i < 600 && location.getText().length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertEquals("Delhi, India", location.getText().toString());
            // Issue 39: the tab titles show the name the row passed (profile_my_conversation's placeholder).
            assertEquals("Ravi's conversations", ((TextView) profile.findViewById(R.id.conversationTag)).getText().toString());
            // Ravi's conversations tab lists the conversation he published (getVideoAssetsDataByHelloCode).
            for (int i = 0; i < 600 && profile.my_conversation_list.getAdapter() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertEquals(View.VISIBLE, profile.findViewById(R.id.myConversationLayout).getVisibility());
            assertEquals("Meeting a new friend (preview)", ((Map<?, ?>) profile.my_conversation_list.getAdapter().getItem(0)).get("title"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /**
     * US-02: on one's own profile, the options menu's edit profile opens EditUserPublicProfile; the saved name reaches
     * updateUserProfile and the profile shows it. The profile is drawn: name and the articles and videos headings
     * (which open AddNewArticle and AddNewVideo) are on screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNameEditedOnOnesOwnProfileIsShown() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "ravi@learners.example");
            Preferences.put(context, "USER_HELLO_CODE", "RAVI02");
            UserPublicProfile profile = Robolectric.buildActivity(UserPublicProfile.class).setup().get();
            TextView name = profile.findViewById(R.id.userName);
            for (int i = 0; i < 600 && !"Ravi".equals(name.getText().toString()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            HelplineChatTest.assertOnScreen(name);
            for (int heading : new int[] {R.id.articleTag, R.id.videoTag}) {
                View tag = profile.findViewById(heading);
                tag.requestRectangleOnScreen(new android.graphics.Rect(0, 0, tag.getWidth(), tag.getHeight()), true);
                shadowOf(Looper.getMainLooper()).idle();
                HelplineChatTest.assertOnScreen(tag);
            }
            profile.findViewById(R.id.settingIcon).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView items = (ListView) menu.getContentView();
            StringBuilder shown = new StringBuilder();
            int editItem = -1;
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                String title = ((MenuItem) items.getAdapter().getItem(i)).getTitle().toString();
                shown.append(title).append('|');
                if (title.equals("Edit profile")) {
                    editItem = i;
                }
            }
            assertEquals("Block profile|Update city|Edit profile|Share profile link|", shown.toString());
            items.performItemClick(null, editItem, editItem);
            shadowOf(Looper.getMainLooper()).idle();
            Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
            EditUserPublicProfile edit = Robolectric.buildActivity(EditUserPublicProfile.class, editIntent).setup().get();
            ((EditText) edit.findViewById(R.id.edit_firstname)).setText("Ravi Kumar");
            edit.findViewById(R.id.saveData).performClick();
            for (int i = 0; i < 600 && !edit.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Ravi Kumar", name.getText().toString());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
