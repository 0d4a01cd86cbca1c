/*
 * Plays random quizathon matches against the local Backend, reached through the sylenex.server
 * system property that each test sets up and clears. One test answers every round correctly, then
 * checks the end screen's extras, the server's stored score and winner, and the challenges
 * screen's points. The other two use startMatch, which sends the same match request: one checks
 * that the first round's cards show in landscape, and one ends a game while the server cannot be
 * reached. Drawn output is checked through WindowPicture.inkIn, which must find ink inside a view.
 */
package com.SyleNex.practice.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A random quizathon match against a stored player, every round answered right at once;
 * the server keeps the answers, scores both sides and the end screen shows the result. The first
 * round and the challenges screen are drawn as the learner sees them.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPlayerGameTest {
    /**
     * Each test gets its own backend; the tests reach it only through the sylenex.server property.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        // System properties are JVM-wide, so this URL, or the unreachable address one test sets,
        // would otherwise carry into later tests.
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rightAnswersWinTheMatch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The match request and the status check both use this code, and the server later names it
        // as the winner.
        Preferences.put(context, "USER_HELLO_CODE", "ME");
        // As MultiPlayerInitiateActivity asks for a random match.
        List<CAServerParameter> parameters = new ArrayList<>();
        parameters.add(new CAServerParameter("games", "true"));
        parameters.add(new CAServerParameter("helloCode", "ME"));
        parameters.add(new CAServerParameter("gameType", "quizathon"));
        // The call blocks until the backend replies; the rounds, opponent, and match id come from
        // its "success" object.
        JSONObject game = new JSONObject(CAServerInterface.callPHPActionSync(context, "getMultiplayerGameData", parameters)).getJSONObject("success");

        Intent intent = new Intent(context, MultiPlayerActivity.class).putExtra("myName", "Me")
                .putExtra("playerName", game.getJSONObject("player").getString("name")).putExtra("mainJson", game.toString())
                .putExtra("id", game.getString("id")).putExtra("isRandom", true);
        // setup() creates, starts, and resumes the activity, so the first round begins loading
        // here.
        MultiPlayerActivity activity = Robolectric.buildActivity(MultiPlayerActivity.class, intent).setup().get();
        for (int round = 0; round < activity.rounds.size(); round++) {
            // The question is open once the round's cards are in and its timer has started.
            Object lastTimer = activity.questionTimer;
            // Compares object identity with the previous round's timer, so a new round is told
            // apart from the old one still counting; it allows at most 100 × 100 ms of looper
            // time.
            for (int i = 0; i < 100 && activity.questionTimer == lastTimer; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View view = activity.roundFragment.getView();
            for (int id : new int[]{R.id.card_1, R.id.card_2, R.id.card_3, R.id.card_4}) {
                View card = view.findViewById(id);
                TextView text = card.findViewById(R.id.text_card_text);
                // Only the card whose text equals the round's correctAnswer is clicked; if none
                // matches, the round goes unanswered.
                if (text.getText().toString().equals(activity.rounds.get(round).correctAnswer)) {
                    card.performClick();
                    // Only the first round is checked for drawing, so the other rounds stay quick.
                    if (round == 0) {
                        // the pick's marker shows at the card's edge, beside its text, which stays readable
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        View marker = card.findViewById(R.id.leftResponse);
                        // A count above zero means the answer's text left visible pixels in the
                        // captured window.
                        assertTrue(WindowPicture.inkIn(activity, text, "multiplayer-round") > 0);
                        Rect markerBox = new Rect();
                        Rect textBox = new Rect();
                        assertTrue(marker.isShown() && marker.getGlobalVisibleRect(markerBox));
                        text.getGlobalVisibleRect(textBox);
                        // The marker's and the text's on-screen rectangles must not overlap, so
                        // the marker never covers the answer.
                        assertFalse(Rect.intersects(markerBox, textBox));
                    }
                    // Stops after one pick, so no other card in the same round is clicked.
                    break;
                }
            }
            // 2.1 s of looper time lets the work posted after the answer run before the next
            // round's wait starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        }
        // The answers go to the server on a background thread; the end screen opens once it answers.
        Intent end = null;
        // Uses real sleeps as well as looper idling because the upload runs on another thread; the
        // wait is at most 300 × 100 ms, or 30 s.
        for (int i = 0; i < 300 && end == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            end = shadowOf(activity).getNextStartedActivity();
        }
        // If no activity was started, end is still null here and the test fails.
        assertEquals(MultiPlayerEndActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("completed", end.getStringExtra("status"));
        // The default of -1 makes a missing extra fail against any real coin total.
        assertEquals(activity.myCoins, end.getLongExtra("myCoins", -1));
        parameters.clear();
        parameters.add(new CAServerParameter("helloCode", "ME"));
        parameters.add(new CAServerParameter("id", game.getString("id")));
        JSONObject status = new JSONObject(CAServerInterface.callPHPActionSync(context, "getChallengeStatus", parameters)).getJSONObject("success");
        // The server keeps the score as a string, so the client's long is compared in that form.
        assertEquals(String.valueOf(activity.myCoins), status.getString("my_score"));
        assertEquals("ME", status.getString("winner"));

        // the challenges screen shows the points the learner's games earned
        ChallengesDetailActivity challenges = Robolectric.buildActivity(ChallengesDetailActivity.class,
                new Intent(context, ChallengesDetailActivity.class).putExtra("gameType", "quizathon")).setup().get();
        TextView points = challenges.findViewById(R.id.pointText);
        // Waits up to 600 × 50 ms for the challenges screen to load the learner's points from the
        // server.
        for (int i = 0; i < 600 && !points.getText().toString().equals(activity.myCoins + " Points"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.myCoins + " Points", points.getText().toString());
        // and its match tiles read as labelled tiles
        assertTrue(WindowPicture.inkIn(challenges, challenges.findViewById(R.id.tile2Title), "multiplayer-challenges") > 0);
    }

    /** A random quizathon match against a stored player, as MultiPlayerInitiateActivity starts it. */
    private MultiPlayerActivity startMatch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_HELLO_CODE", "ME");
        List<CAServerParameter> parameters = new ArrayList<>();
        parameters.add(new CAServerParameter("games", "true"));
        parameters.add(new CAServerParameter("helloCode", "ME"));
        parameters.add(new CAServerParameter("gameType", "quizathon"));
        JSONObject game = new JSONObject(CAServerInterface.callPHPActionSync(context, "getMultiplayerGameData", parameters)).getJSONObject("success");
        Intent intent = new Intent(context, MultiPlayerActivity.class).putExtra("myName", "Me")
                .putExtra("playerName", game.getJSONObject("player").getString("name")).putExtra("mainJson", game.toString())
                .putExtra("id", game.getString("id")).putExtra("isRandom", true);
        // Returns the activity with its first round already loading.
        return Robolectric.buildActivity(MultiPlayerActivity.class, intent).setup().get();
    }

    /**
     * Runs with the land resource qualifier, so the round's layout is the landscape one.
     */
    @Test
    @Config(qualifiers = "land")
    public void aRoundHeldInLandscapeShowsItsOptions() throws Exception {
        MultiPlayerActivity activity = startMatch();
        // Only the first round matters here; its timer starts once its cards are in.
        for (int i = 0; i < 100 && activity.questionTimer == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // isShown needs the card and every ancestor to be visible and attached.
        assertTrue(activity.roundFragment.getView().findViewById(R.id.card_1).isShown());
    }

    @Test
    public void answersTheServerDidNotKeepOpenNoEndScreen() throws Exception {
        MultiPlayerActivity activity = startMatch();
        // the last round is over, but the server cannot be reached
        System.setProperty("sylenex.server", "http://127.0.0.1:1");
        // Ends the game directly, without playing any rounds; nothing listens on port 1, so
        // sending the answers fails.
        activity.finishGame();
        // Waits up to 100 × 100 ms for the failure to surface as a dialog.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No end screen may open when the answers were not kept.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
