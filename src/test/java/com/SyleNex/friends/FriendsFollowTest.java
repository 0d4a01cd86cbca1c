package com.SyleNex.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.FriendsFollowers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** US-04: the friend list synced from the server fills the Following and Followers pages. */
@RunWith(RobolectricTestRunner.class)
public class FriendsFollowTest {

    @Test
    public void syncedFriendsFillBothPages() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "me@example.com");
            String myCode = new JSONObject(CAServerInterface.callPHPActionSync(context, "getUserCode",
                    CAServerParameter.from("email", "me@example.com"))).getString("success");
            CAServerInterface.callPHPActionSync(context, "addFollower", CAServerParameter.from("email", "me@example.com", "value1", "RAVI02"));
            CAServerInterface.callPHPActionSync(context, "addFollower", CAServerParameter.from("email", "asha@learners.example", "value1", myCode));

            // the profile's refresh button
            FriendListDownloadService.enqueueWork(context, new Intent());
            for (int i = 0; i < 100 && FriendsFollowers.getFollowersCOunt() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            FriendsFollowActivity friends = Robolectric.buildActivity(FriendsFollowActivity.class).setup().get();
            CAFollowerFragment following = (CAFollowerFragment) friends.fragments[0];
            CAFollowerFragment followers = (CAFollowerFragment) friends.fragments[1];
            assertEquals(1, following.shown.size());
            assertEquals("Ravi", following.shown.get(0).getName());
            assertEquals(1, followers.shown.size());
            assertEquals("Asha", followers.shown.get(0).getName());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
