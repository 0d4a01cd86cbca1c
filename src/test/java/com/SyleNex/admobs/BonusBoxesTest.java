package com.SyleNex.admobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.WindowPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The first bonus box is free; a later box pays only when the rewarded video reports its reward. */
@RunWith(RobolectricTestRunner.class)
public class BonusBoxesTest {

    /**
     * The popup's box pulse runs for as long as it is open (each pulse's end starts the next). With
     * Robolectric's Choreographer running free, every idle of the main looper draws frames (and
     * moves the clock) for as long as an animation asks for one, so it never returns. Paused, a
     * frame comes only when the clock passes it; the test moves the clock one frame at a time.
     */
    private static void runFrames(Duration time) {
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (long i = time.toMillis() / frame.toMillis(); i > 0; i--) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVideoBoxPaysOnlyOnTheRewardCallback() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent open = new Intent();
        open.putExtra("screenName", "interstitial_lesson_exit");
        open.putExtra("activityName", "Lesson");
        ActivityController<BonusAdsPopup> controller = Robolectric.buildActivity(BonusAdsPopup.class, open).setup();
        BonusAdsPopup popup = controller.get();

        // the offer and its three boxes are drawn (at the window's first frames)
        runFrames(Duration.ofMillis(200));
        assertTrue(WindowPicture.inkIn(popup, popup.titleText, "bonus-boxes") > 0);
        assertTrue(WindowPicture.inkIn(popup, popup.bonus1Layout, "bonus-boxes") > 0);
        assertTrue(WindowPicture.inkIn(popup, popup.bonus3Layout, "bonus-boxes") > 0);
        popup.bonus1Layout.performClick();
        runFrames(Duration.ofSeconds(5));
        int afterFreebie = popup.totalCoins;
        assertTrue(afterFreebie > 0);

        // no ad loads here: the box is tapped and the learner comes back without a reward
        popup.bonus2Layout.performClick();
        controller.pause().resume();
        runFrames(Duration.ofSeconds(5));
        assertEquals(afterFreebie, popup.totalCoins);

        LocalBroadcastManager.getInstance(popup).sendBroadcast(new Intent(BonusAdsPopup.SYNC_VIDEO_AD_OPEN).putExtra("rewardCoins", 7));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        runFrames(Duration.ofSeconds(5));
        assertEquals(afterFreebie + 7, popup.totalCoins);

        // the learner switches apps and comes back: the video is not paid a second time
        controller.pause().stop().restart().start().resume();
        runFrames(Duration.ofSeconds(5));
        assertEquals(afterFreebie + 7, popup.totalCoins);
    }
}
