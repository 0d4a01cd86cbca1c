// Pending: the boxes' pulse chain (pulseBox) restarts at once without end under Robolectric: about 400k animation sets in a few seconds of frames, and the fork is killed; it passed once alone.
package com.SyleNex.admobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** AD-02: the first bonus box is free; a later box pays only when the rewarded video reports its reward. */
@RunWith(RobolectricTestRunner.class)
public class BonusBoxesTest {

    @Test
    public void aVideoBoxPaysOnlyOnTheRewardCallback() {
        Intent open = new Intent();
        open.putExtra("screenName", "interstitial_lesson_exit");
        open.putExtra("activityName", "Lesson");
        ActivityController<BonusAdsPopup> controller = Robolectric.buildActivity(BonusAdsPopup.class, open).setup();
        BonusAdsPopup popup = controller.get();

        popup.bonus1Layout.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int afterFreebie = popup.totalCoins;
        assertTrue(afterFreebie > 0);

        // no ad loads here: the box is tapped and the learner comes back without a reward
        popup.bonus2Layout.performClick();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(afterFreebie, popup.totalCoins);

        LocalBroadcastManager.getInstance(popup).sendBroadcast(new Intent(BonusAdsPopup.SYNC_VIDEO_AD_OPEN).putExtra("rewardCoins", 7));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(afterFreebie + 7, popup.totalCoins);
    }
}
