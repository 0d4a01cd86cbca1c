/*
 * Covers the keys gate around lessons. A learner tagged for the key flow with no keys is sent by a
 * lesson to the refill popup, pays coins there, and the lesson stays open with three keys. The
 * get-keys popup stays open even for a key plan with no revision task. A learner whose keys are
 * spent sees the homework's keys row and its bottom carousel, both leading to the friend
 * invitation and to the get-keys popup; this last test seeds the key plan through the start-up
 * configuration fetch against a local backend and spends the keys through CAKeysUtility before
 * opening the landing screen.
 */
package com.SyleNex.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.SyleNex.common.CAKeysUtility;
import com.SyleNex.common.VersionFetchService;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.landingpage.HomeworkNew;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.referral.refer.InviteFriends;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CAUnitReplenishKeyTest {

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void aLearnerWithoutKeysRefillsThemWithCoinsAndGoesOnWithTheLesson() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        FirstStart.chooseCourse();
        Preferences.put(context, "KEY_USER_TAGGED_FOR_KEY_FLOW", true);
        // Tags the learner for the key flow with a cap of three keys; the refill below brings the
        // count up to that 3.
        Preferences.put(context, "KEY_USER_KEYS_DETAILS", "{\"max_keys\": 3}");

        // Opens task 1 of type 0; since the learner holds no keys, setup asks for the refill popup
        // for a result instead of playing.
        CALesson lesson = Robolectric.buildActivity(CALesson.class,
                new Intent(context, CALesson.class).putExtra("TASK_TYPE", 0).putExtra("TASK_NUMBER", 1)).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(lesson).getNextStartedActivityForResult();
        assertEquals(CAUnitReplenishKey.class.getName(), asked.intent.getComponent().getClassName());

        // Built from the very intent the lesson sent, so the popup sees the same extras.
        CAUnitReplenishKey popup = Robolectric.buildActivity(CAUnitReplenishKey.class, asked.intent).setup().get();
        assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.upgradeProLL), "unit-keys") > 0);
        assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.coinRefilLL), "unit-keys") > 0);
        // Choosing the coin refill finishes the popup with RESULT_OK and actionTaken set to
        // refillLives, which is what the lesson reads.
        popup.findViewById(R.id.coinRefilLL).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals("refillLives", shadowOf(popup).getResultIntent().getStringExtra("actionTaken"));

        // Robolectric does not pass results between activities, so the popup's result intent is
        // handed to the lesson by hand, matched on the intent it started.
        shadowOf(lesson).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        assertFalse(lesson.isFinishing());
        assertEquals(3, UserKeysDB.getNetKeyCount());
        // The refill shows in the learner's earnings as -200 coins under REFILL_LIVES.
        assertEquals(-200, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.REFILL_LIVES, -999));
    }

    /** A key plan without a revision task still opens the ways to get keys. */
    @Test
    public void aKeyPlanWithoutARevisionTaskOpensTheWaysToGetKeys() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the key plan is stored, with no revision task, and the popup must still not finish
        // during setup.
        Preferences.put(context, "KEY_USER_KEYS_DETAILS", "{\"max_keys\": 3}");
        ActivityController<PopupGetKeys> popup = Robolectric.buildActivity(PopupGetKeys.class).setup();
        try {
            assertFalse(popup.get().isFinishing());
        } finally {
            popup.destroy();
        }
    }

    /** The homework's keys row: a learner on the keys plan who has spent the keys sees when the next comes; a tap opens the ways to get keys, which the carousel at the bottom also shows. */
    @Test
    public void aLearnerOutOfKeysSeesTheKeysRowAndOpensTheWaysToGetKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        // Declared outside the try so the finally block destroys it only when it was built.
        ActivityController<PopupGetKeys> popup = null;
        try {
            Preferences.put(context, "USER_EMAIL", "learner@example.com");
            // the configuration fetch of the app's start brings the key plan and the first keys
            VersionFetchService.enqueueWork(context, new Intent());
            for (int i = 0; i < 300 && UserKeysDB.getNetKeyCount() < 3; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // three lessons finished below the pass mark cost a key each (as CALesson's end reports them)
            for (int i = 1; i <= 3; i++) {
                // Three lesson-exit reports, for lessons L-1 to L-3, each cost one key, taking the
                // count from 3 to 0.
                CAKeysUtility.awardKeyIfNeeded(context, 10, "L-" + i, 0, 100, "lesson", i, CAKeysUtility.type_lesson_exit);
            }
            assertEquals(0, UserKeysDB.getNetKeyCount());

            // The fragmentTag extra opens the landing screen on the homework tab, which the
            // fragment cast below relies on.
            NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentTag", "homework")).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Drains every activity the landing screen started during setup, so the later reads of
            // the next started activity see only what the taps start.
            while (shadowOf(landing).getNextStartedActivity() != null) {
            }
            HomeworkNew homework = (HomeworkNew) landing.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            // While the learner has no keys, position 1 of the homework tiles must be the keys
            // timer row.
            assertEquals("keyReplenishTimer", homework.tiles.get(1).type);
            homework.recyclerView.scrollToPosition(1);
            // RecyclerView makes view holders only for laid-out positions, so the list is measured
            // and laid out at 480 by 800 after scrolling, or the lookup below would return null.
            homework.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            homework.recyclerView.layout(0, 0, 480, 800);
            View row = homework.recyclerView.findViewHolderForAdapterPosition(1).itemView;
            TextView nextKey = row.findViewById(R.id.keyReplenishTime);
            assertEquals(View.VISIBLE, nextKey.getVisibility());
            assertFalse(nextKey.getText().toString().isEmpty());

            // at the bottom, the ways to win more keys: a tile for each way of the plan; the refer tile opens InviteFriends
            int winKeys = homework.tiles.size() - 2;
            assertEquals("keyBottomBanner", homework.tiles.get(winKeys).type);
            homework.recyclerView.scrollToPosition(winKeys);
            homework.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            homework.recyclerView.layout(0, 0, 480, 800);
            RecyclerView carousel = homework.recyclerView.findViewHolderForAdapterPosition(winKeys).itemView.findViewById(R.id.win_keys_recycler_view);
            // One carousel item per way of the plan: three items, with the refer tile at position
            // 1.
            assertEquals(3, carousel.getAdapter().getItemCount());
            View refer = carousel.findViewHolderForAdapterPosition(1).itemView;
            assertEquals(context.getString(R.string.refer_friends), ((TextView) refer.findViewById(R.id.bottomCTAButton)).getText().toString());
            refer.findViewById(R.id.rootView).performClick();
            assertEquals(InviteFriends.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

            // Tapping the keys row itself opens the get-keys popup.
            row.performClick();
            Intent opened = shadowOf(landing).getNextStartedActivity();
            assertEquals(PopupGetKeys.class.getName(), opened.getComponent().getClassName());
            popup = Robolectric.buildActivity(PopupGetKeys.class, opened).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // the countdown to the next key ticks on the popup's timer
            TextView countdown = popup.get().findViewById(R.id.timeReplenish);
            // Waits up to 100 rounds of 50 ms for the popup's timer to fill the countdown, then
            // expects it to begin with 00:.
            for (int i = 0; i < 100 && countdown.getText().length() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(countdown.getText().toString().startsWith("00:"));
            assertEquals(View.VISIBLE, popup.get().findViewById(R.id.reviseRL).getVisibility());
            assertEquals(View.VISIBLE, popup.get().findViewById(R.id.microPurchaseRL).getVisibility());
            popup.get().findViewById(R.id.referRL).performClick();
            assertEquals(InviteFriends.class.getName(), shadowOf(popup.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            if (popup != null) {
                popup.destroy();
            }
            // Cleared before the backend stops, also when an assertion failed, so later tests
            // start without the server property.
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
