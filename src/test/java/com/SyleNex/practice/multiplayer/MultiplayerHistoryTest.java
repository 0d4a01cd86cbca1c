/*
 * Drives the multiplayer history screens end to end under Robolectric against a local backend
 * started fresh for each test. Each test first seeds the backend through synchronous server
 * actions as the learner with hello code ME. It then builds the activity and polls the main looper
 * until the asynchronously loaded list has an adapter. Next it forces a layout so rows exist, and
 * clicks through. Started activities are read back with getNextStartedActivity and checked by
 * class and extras. Two tests point the server property at an unreachable address partway through
 * to drive the failure paths.
 */
package com.SyleNex.practice.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A finished random match is listed in the game's history and opens its result. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerHistoryTest {
    /**
     * A new backend per test, so matches seeded by one test do not appear in another test's
     * history.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // The server calls below, made both by the test and by the activities, go to this address.
        // The tests that reassign it partway through rely on it being read again at each call.
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        // Cleared so the address does not outlive this backend into later tests.
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void aPlayedMatchIsListedWithItsResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The hello code names the learner whose history is listed, and the matches seeded below
        // are saved under the same code.
        Preferences.put(context, "USER_HELLO_CODE", "ME");
        // A random match played earlier: every round answered right after two seconds.
        List<CAServerParameter> parameters = new ArrayList<>();
        parameters.add(new CAServerParameter("helloCode", "ME"));
        parameters.add(new CAServerParameter("gameType", "quizathon"));
        // The game data comes back wrapped under success, and its data array holds one entry per
        // round with the question id and the correct answer.
        JSONObject game = new JSONObject(CAServerInterface.callPHPActionSync(context, "getMultiplayerGameData", parameters)).getJSONObject("success");
        JSONArray rounds = game.getJSONArray("data");
        JSONArray answers = new JSONArray();
        for (int i = 0; i < rounds.length(); i++) {
            // Each answer copies the round's correctAnswer as the selected option, so every round
            // counts as right.
            answers.put(new JSONObject().put("questionId", rounds.getJSONObject(i).getString("questionId"))
                    .put("selectedOption", rounds.getJSONObject(i).getString("correctAnswer")).put("time", 2));
        }
        // Appended to the same list, so the save call also carries helloCode and gameType.
        parameters.add(new CAServerParameter("id", game.getString("id")));
        parameters.add(new CAServerParameter("answers", answers.toString()));
        CAServerInterface.callPHPActionSync(context, "saveMultiplayerGameResponse", parameters);

        Intent start = new Intent(context, ChallengesDetailActivity.class).putExtra("gameType", "quizathon");
        ChallengesDetailActivity challenges = Robolectric.buildActivity(ChallengesDetailActivity.class, start).setup().get();
        challenges.findViewById(R.id.historyLayout).performClick();
        // Robolectric records started activities instead of launching them, so the next one is
        // taken off that record and built by hand below.
        Intent opened = shadowOf(challenges).getNextStartedActivity();
        assertEquals(MultiplayerHistoryActivity.class.getName(), opened.getComponent().getClassName());

        MultiplayerHistoryActivity history = Robolectric.buildActivity(MultiplayerHistoryActivity.class, opened).setup().get();
        RecyclerView list = history.findViewById(R.id.historyRecycler);
        // Polls up to 600 times with 50 ms sleeps, about 30 s, idling the main looper each pass so
        // the history fetch's result is delivered. On timeout the loop ends quietly and the later
        // assertions report the failure.
        for (int i = 0; i < 600 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // RecyclerView creates no view holders until it is measured and laid out. MeasureSpec 0 is
        // unspecified, and the 1080 by 1920 layout gives the rows room, so position 0 can be
        // found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The expected name comes from the backend's seeded data, not from anything this test
        // sends.
        assertEquals("Asha", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        assertEquals("completed", ((TextView) row.itemView.findViewById(R.id.status)).getText().toString());

        // Clicking the row must open the end screen with the match's coin counts as extras.
        row.itemView.performClick();
        Intent result = shadowOf(history).getNextStartedActivity();
        assertEquals(MultiPlayerEndActivity.class.getName(), result.getComponent().getClassName());
        // Five right answers at two seconds earn 16 coins each; the stored player earned 48.
        assertEquals(80, result.getLongExtra("myCoins", -1));
        // The -1 default makes an absent extra fail with a value no count can take. 80 is 5 × 16
        // for the learner, while 48 is the opponent's stored total and is not derived here.
        assertEquals(48, result.getLongExtra("playerCoins", -1));
    }

    /** A page that fails to load behind the first is asked again by try again and added under the rows already shown. */
    @Test
    public void tryAgainAfterAFailedPageKeepsTheEarlierRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_HELLO_CODE", "ME");
        // eleven random matches played earlier: one more than a page
        for (int game = 0; game < 11; game++) {
            List<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("helloCode", "ME"));
            parameters.add(new CAServerParameter("gameType", "quizathon"));
            JSONObject match = new JSONObject(CAServerInterface.callPHPActionSync(context, "getMultiplayerGameData", parameters)).getJSONObject("success");
            parameters.add(new CAServerParameter("id", match.getString("id")));
            // Empty answers are enough, since only the number of saved matches matters here:
            // eleven against a page of ten.
            parameters.add(new CAServerParameter("answers", "[]"));
            CAServerInterface.callPHPActionSync(context, "saveMultiplayerGameResponse", parameters);
        }

        Intent open = new Intent(context, MultiplayerHistoryActivity.class).putExtra("gameType", "quizathon");
        MultiplayerHistoryActivity history = Robolectric.buildActivity(MultiplayerHistoryActivity.class, open).setup().get();
        RecyclerView list = history.findViewById(R.id.historyRecycler);
        for (int i = 0; i < 600 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first page holds ten rows, and the eleventh match waits for the next page.
        assertEquals(10, list.getAdapter().getItemCount());
        // the server is out of reach while the list, laid out to its end, asks for the next page
        System.setProperty("sylenex.server", "http://127.0.0.1:1");
        // Laying the list out to its end is what asks for the next page, so the unreachable
        // address must already be set.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View tryAgain = history.findViewById(R.id.tryAgainLayout);
        // Waits for the failed page request to surface as the try-again view.
        for (int i = 0; i < 600 && tryAgain.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, tryAgain.getVisibility());

        // The real address is restored before the click, so the retried page request succeeds.
        System.setProperty("sylenex.server", backend.url());
        // The loop below stops on either outcome. A single item means the list was replaced, while
        // eleven items with view type 0 at position 10 means the row was appended. Stopping on the
        // first lets the assertions fail at once instead of waiting out the cap.
        tryAgain.performClick();
        // the eleventh row takes the place of the loading row, or the list is replaced
        for (int i = 0; i < 600 && list.getAdapter().getItemCount() != 1
                && !(list.getAdapter().getItemCount() == 11 && list.getAdapter().getItemViewType(10) == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Eleven items show the earlier ten were kept, and view type 0 at the last position is a
        // data row rather than the loading row.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(10));
        // The progress bar must be hidden once the retried page has been added.
        assertEquals(View.GONE, history.findViewById(R.id.progressBar).getVisibility());
    }

    /** A tournament row's leaderboard that cannot be fetched takes the progress off the screen and says so. */
    @Test
    public void aLeaderboardThatFailsToLoadIsToldAndFreesTheScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_HELLO_CODE", "ME");
        // a tournament match played earlier
        List<CAServerParameter> award = new ArrayList<>();
        // The tickets are awarded under the device user's id, which is the same id sent as email
        // when entering the tournament below.
        award.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        award.add(new CAServerParameter("earnedVia", "DAILY_BONUS"));
        award.add(new CAServerParameter("tickets", "10"));
        CAServerInterface.callPHPActionSync(context, "awardsTickets", award);
        List<CAServerParameter> enter = new ArrayList<>();
        enter.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        enter.add(new CAServerParameter("helloCode", "ME"));
        enter.add(new CAServerParameter("gameType", "quizathon"));
        enter.add(new CAServerParameter("tournamentId", "tq1"));
        // Entering tournament tq1 returns the match id that the answers are then saved against.
        String id = new JSONObject(CAServerInterface.callPHPActionSync(context, "getTournamentGameData", enter)).getJSONObject("success").getString("id");
        List<CAServerParameter> answers = new ArrayList<>();
        answers.add(new CAServerParameter("id", id));
        answers.add(new CAServerParameter("helloCode", "ME"));
        answers.add(new CAServerParameter("answers", "[]"));
        CAServerInterface.callPHPActionSync(context, "saveMultiplayerGameResponse", answers);

        Intent open = new Intent(context, MultiplayerHistoryActivity.class).putExtra("gameType", "quizathon");
        MultiplayerHistoryActivity history = Robolectric.buildActivity(MultiplayerHistoryActivity.class, open).setup().get();
        RecyclerView list = history.findViewById(R.id.historyRecycler);
        for (int i = 0; i < 600 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // the server is out of reach when the row's leaderboard is asked for
        System.setProperty("sylenex.server", "http://127.0.0.1:1");
        // Clicking the tournament row asks for its leaderboard, and that request now fails.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        View progress = history.findViewById(R.id.progressBar);
        // ShadowToast keeps the latest toast, so the loop stops as soon as the error message has
        // been shown.
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The failure path must hide the progress bar rather than leave it on screen.
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("Error, Please try again", ShadowToast.getTextOfLatestToast());
    }

    /** A friend challenge the friend has not played yet opens its end screen with its challenge id. */
    @Test
    public void aFriendChallengeOpensWithItsId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_HELLO_CODE", "ME");
        List<CAServerParameter> parameters = new ArrayList<>();
        parameters.add(new CAServerParameter("from", "ME"));
        parameters.add(new CAServerParameter("to", "FRIEND"));
        parameters.add(new CAServerParameter("gameType", "quizathon"));
        // challengeAFriend returns a challengeId, which is the id the response is saved under and
        // the id the end screen must receive.
        String id = new JSONObject(CAServerInterface.callPHPActionSync(context, "challengeAFriend", parameters)).getJSONObject("success").getString("challengeId");
        // Appended to the same list, so the save also carries from, to and gameType.
        parameters.add(new CAServerParameter("id", id));
        parameters.add(new CAServerParameter("helloCode", "ME"));
        parameters.add(new CAServerParameter("answers", "[]"));
        CAServerInterface.callPHPActionSync(context, "saveMultiplayerGameResponse", parameters);

        Intent open = new Intent(context, MultiplayerHistoryActivity.class).putExtra("gameType", "quizathon");
        MultiplayerHistoryActivity history = Robolectric.buildActivity(MultiplayerHistoryActivity.class, open).setup().get();
        RecyclerView list = history.findViewById(R.id.historyRecycler);
        for (int i = 0; i < 600 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The only row in the history is this friend challenge.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent result = shadowOf(history).getNextStartedActivity();
        assertEquals(MultiPlayerEndActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(id, result.getStringExtra("challengeId"));
    }
}
