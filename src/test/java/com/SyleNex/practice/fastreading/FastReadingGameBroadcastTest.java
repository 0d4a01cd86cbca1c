package com.SyleNex.practice.fastreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.chat.support.ChooseHelplineType;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.shortcuts.HelplineShortCutActivity;
import com.helloenglish.ielts.R;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * A speed-reading round the helpline sent reaches the chat when the landing screen fetches it, and one it
 * pushes reaches it through the messaging service; each shows Play, which fetches the game file and opens the round
 * with it (conv_data, msg_id, msg_title); the coins won are kept under the message.
 */
@RunWith(RobolectricTestRunner.class)
public class FastReadingGameBroadcastTest {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChatSpeedReadingRoundKeepsItsCoinsUnderTheMessage() throws Exception {
        // Frames come at their vsync times as idleFor moves the clock; otherwise each scheduled frame runs at once
        // and pushes the clock on, so one idle plays every running animation to its end while the game's timers wait.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_READING_SPEED_WMP", 200);
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        com.google.firebase.FirebaseApp.initializeApp(context);
        Intent open;
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            // The helpline sent a speed-reading round; the landing screen fetches the chat.
            backend.store.insert("supportMessages", new JSONObject().put("msgtype", "question_choose_4").put("message", "Speed reading: a day at the zoo")
                    .put("sender_mail_id", "contact@helpline.example").put("receiver", "learner@example.com").put("created_at", "2024-01-02 10:00:00")
                    .put("question", "Ready to read?").put("options", "[Yes, No]").put("correct_index", 1).put("responses", new JSONArray())
                    .put("game_type", "speed_reading").put("game_file", "speed_reading_zoo.json"));
            FirstStart.chooseCourse();
            Robolectric.buildActivity(NewMainActivity.class).setup();
            waitFor(() -> Preferences.get(context, "HAVE_SYNCED_CHATS", false));
            // It then pushes another round, which the messaging service files in the same chat.
            Robolectric.buildService(CAFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                    .addData("id", "78").addData("message", new JSONObject().put("t", "question_choose_4").put("ct", "question_choose_4").put("msg", "Speed reading: a walk in the park")
                            .put("q", "Ready to read?").put("o", new JSONArray().put("Yes").put("No")).put("c", 1)
                            .put("gmt", "speed_reading").put("gmf", "speed_reading_park.json").put("gmc", 2).toString()).build());
            // its game file is fetched as it arrives
            waitFor(() -> new File(context.getFilesDir(), "Game/speed_reading_park.json").exists());
            Intent choose = shadowOf(Robolectric.buildActivity(HelplineShortCutActivity.class).setup().get()).getNextStartedActivity();
            ChooseHelplineType helplines = Robolectric.buildActivity(ChooseHelplineType.class, choose).setup().get();
            ListView list = (ListView) helplines.findViewById(R.id.helplines);
            // The round is filed under the helpline's "Word of the day" chat.
            waitFor(() -> list.getChildCount() > 0 && helplines.adapter.getCount() > 0);
            int category = 0;
            while (!"Word of the day".equals(helplines.adapter.visibleCategories.get(category).categoryTitle)) {
                category++;
            }
            list.performItemClick(list.getAdapter().getView(category, null, list), category, 0);
            CAChatWithSupport window = Robolectric.buildActivity(CAChatWithSupport.class, shadowOf(helplines).getNextStartedActivity()).setup().get();
            waitFor(() -> window.findViewById(R.id.lViewMessage) != null && ((ListView) window.findViewById(R.id.lViewMessage)).getAdapter() != null);
            ListView messages = (ListView) window.findViewById(R.id.lViewMessage);
            // Both rounds, the fetched and the pushed one, show Play.
            List<View> plays = new ArrayList<>();
            for (int row = 0; row < messages.getAdapter().getCount(); row++) {
                if (((CAChatMessage) messages.getAdapter().getItem(row)).getGameFile() != null) {
                    plays.add(messages.getAdapter().getView(row, null, messages).findViewById(R.id.chat_general_play));
                    assertEquals(View.VISIBLE, plays.get(plays.size() - 1).getVisibility());
                }
            }
            assertEquals(2, plays.size());
            // Play fetches the game's file, then opens the game.
            View play = plays.get(0);
            play.performClick();
            waitFor(() -> new File(context.getFilesDir(), "Game/speed_reading_zoo.json").exists());
            play.performClick();
            open = shadowOf(window).getNextStartedActivity();
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
        assertEquals(FastReadingGameBroadcast.class.getName(), open.getComponent().getClassName());

        final FastReadingGameBroadcast game = Robolectric.buildActivity(FastReadingGameBroadcast.class, open).setup().get();
        game.playButtonInStartPopup.performClick();
        for (int question = 1; question <= 3; question++) {
            final int asked = question;
            waitFor(() -> game.questionIndex == asked && game.optionsLayout.getVisibility() == View.VISIBLE && game.option1Text.isEnabled());
            if (asked == 1) {
                // once the options and then the question have slid in (the question's timer runs), both are drawn during play, the end pop-up's button is not
                waitFor(() -> game.heightAnimator != null && game.heightAnimator.isRunning());
                assertTrue(WindowPicture.inkIn(game, game.questionText, "fastreading-broadcast-play") > 0);
                assertTrue(WindowPicture.inkIn(game, game.option1Text, "fastreading-broadcast-play") > 0);
                assertFalse(game.playNextChallengeButton.isShown());
            }
            // The second question is answered wrong.
            (game.correctOption == 1 ^ asked == 2 ? game.option1Text : game.option2Text).performClick();
        }
        waitFor(() -> game.endPopUpLayout.getVisibility() == View.VISIBLE);

        assertEquals(2, game.earnedCoins);
        assertEquals(2, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context),
                UserEarning.EarnedVia.QUIZ_RESPONSE_SPEED_READING, open.getStringExtra("msg_id")));
    }
}
