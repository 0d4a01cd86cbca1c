/*
 * Checks the tournament flow under Robolectric against a fresh local backend for each test. The
 * first test awards ten tickets and opens the challenges screen. It waits for the level tiles,
 * then follows the started intents from a level page through power-up selection to the match
 * search, checking the tournament extras at each hop. The second test seeds a played tournament
 * match directly through server actions. It then opens the end screen and the history screen and
 * checks that both show the lobby's leaderboard. The shared waitFor idles the main looper so
 * asynchronous fetches and posted UI updates run.
 */
package com.SyleNex.practice.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The tournament tile lists the running levels; a level's page shows its awards and, with tickets enough, starts the game. */
@RunWith(RobolectricTestRunner.class)
public class TournamentTest {
    /**
     * A new backend per test, so tickets and matches do not carry over between tests.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // Both the test's own server calls and the activities' calls go to this address.
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    /**
     * Polls at most 600 times with 50 ms sleeps, about 30 s, idling the main looper each pass. It
     * returns quietly on timeout and leaves the failure to the next assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aLevelWithEnoughTicketsStartsTheTournamentGame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_HELLO_CODE", "ME");
        // Ten tickets earned earlier (as the daily bonus awards them).
        List<CAServerParameter> award = new ArrayList<>();
        // Tickets are kept under the device user's id, which is sent as email.
        award.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        award.add(new CAServerParameter("earnedVia", "DAILY_BONUS"));
        award.add(new CAServerParameter("tickets", "10"));
        CAServerInterface.callPHPActionSync(context, "awardsTickets", award);

        Intent start = new Intent(context, ChallengesDetailActivity.class).putExtra("gameType", "quizathon");
        ChallengesDetailActivity challenges = Robolectric.buildActivity(ChallengesDetailActivity.class, start).setup().get();
        // The tile's levels load asynchronously, so their count is checked only after the first
        // child appears.
        challenges.findViewById(R.id.tournamentMatchTile).performClick();
        LinearLayout levels = challenges.findViewById(R.id.tournamentOptionLayout);
        waitFor(() -> levels.getChildCount() > 0);
        assertEquals(View.VISIBLE, challenges.findViewById(R.id.tournamentLayout).getVisibility());
        // The backend serves three levels, and only the first tile's labels are checked.
        assertEquals(3, levels.getChildCount());
        View easy = levels.getChildAt(0);
        assertEquals("Easy", ((TextView) easy.findViewById(R.id.tournamentText)).getText().toString());
        assertEquals("Entry 5", ((TextView) easy.findViewById(R.id.tournamentEntryTicket)).getText().toString());
        assertEquals("Win 50", ((TextView) easy.findViewById(R.id.tournamentWinTicket)).getText().toString());

        easy.performClick();
        // Clicking a level starts the tournament page with the level's data in its intent, which
        // is built by hand below.
        Intent opened = shadowOf(challenges).getNextStartedActivity();
        assertEquals(TournamentStartActivity.class.getName(), opened.getComponent().getClassName());
        TournamentStartActivity tournament = Robolectric.buildActivity(TournamentStartActivity.class, opened).setup().get();
        // Waiting until the ticket count reads 10, the award made above, shows the page's fetch
        // has finished before the title and awards are checked.
        waitFor(() -> tournament.userTicketCount == 10);
        assertEquals("Weekly tournament", tournament.tournamentTitleView.getText().toString());
        LinearLayout awards = tournament.findViewById(R.id.rankTicketLayout);
        // The first award row's first text is the top prize, and it matches the tile's Win 50.
        assertEquals("50", ((TextView) ((LinearLayout) awards.getChildAt(0)).getChildAt(0)).getText().toString());

        // Ten tickets cover the five-ticket entry, so the bottom button starts the game screen.
        tournament.bottomLayout.performClick();
        Intent game = shadowOf(tournament).getNextStartedActivity();
        assertEquals(MultiPlayerInitiateActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("isTournament", false));
        // The tournament id tq1 chosen on the level tile must reach the game screen.
        assertEquals("tq1", game.getStringExtra("tournamentId"));

        // the game screen first offers power-ups; with none picked, play starts the match search
        MultiPlayerInitiateActivity first = Robolectric.buildActivity(MultiPlayerInitiateActivity.class, game).setup().get();
        // Setting up the game screen starts the power-up picker at once, before any match search.
        Intent powerUps = shadowOf(first).getNextStartedActivity();
        assertEquals(PowerUpSelectionActivity.class.getName(), powerUps.getComponent().getClassName());
        PowerUpSelectionActivity picker = Robolectric.buildActivity(PowerUpSelectionActivity.class, powerUps).setup().get();
        picker.findViewById(R.id.playButtonLayout).performClick();
        Intent search = shadowOf(picker).getNextStartedActivity();
        assertEquals(MultiPlayerInitiateActivity.class.getName(), search.getComponent().getClassName());
        // isTournament must survive the round trip through the picker.
        assertTrue(search.getBooleanExtra("isTournament", false));
    }

    /** A played tournament match's end screen shows its lobby's leaderboard; so does its row in the game's history. */
    @Test
    public void aPlayedTournamentMatchOpensItsLobbyLeaderboard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_HELLO_CODE", "ME");
        List<CAServerParameter> award = new ArrayList<>();
        award.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        award.add(new CAServerParameter("earnedVia", "DAILY_BONUS"));
        award.add(new CAServerParameter("tickets", "10"));
        // Ten tickets, as in the first test, before entering tq1.
        CAServerInterface.callPHPActionSync(context, "awardsTickets", award);
        // the match the tournament screen starts, and the learner's answers the game screen sends
        List<CAServerParameter> enter = new ArrayList<>();
        enter.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        enter.add(new CAServerParameter("helloCode", "ME"));
        enter.add(new CAServerParameter("gameType", "quizathon"));
        enter.add(new CAServerParameter("tournamentId", "tq1"));
        // The match id from entering tq1 is what the answers, the end screen and the history row
        // all refer to.
        String id = new JSONObject(CAServerInterface.callPHPActionSync(context, "getTournamentGameData", enter)).getJSONObject("success").getString("id");
        List<CAServerParameter> answers = new ArrayList<>();
        answers.add(new CAServerParameter("id", id));
        answers.add(new CAServerParameter("helloCode", "ME"));
        answers.add(new CAServerParameter("name", "Mina"));
        // One answered question with a selected option and a time of two seconds, saved under the
        // name the leaderboard row should show.
        answers.add(new CAServerParameter("answers", "[{\"questionId\": \"q1-1\", \"selectedOption\": \"goes\", \"time\": 2}]"));
        CAServerInterface.callPHPActionSync(context, "saveMultiplayerGameResponse", answers);

        // the end screen the game screen then opens shows the lobby's standings: the learner's row
        Intent end = new Intent(context, MultiPlayerEndActivity.class).putExtra("gameType", "quizathon").putExtra("isRandom", true)
                .putExtra("isTournament", true).putExtra("tournamentId", "tq1").putExtra("id", id).putExtra("myName", "Mina").putExtra("status", "completed");
        // Robolectric's media player needs media info for any source it is given. Every source
        // here gets 1000 ms and no preparation delay, so any clip the end screen loads can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecyclerView board = Robolectric.buildActivity(MultiPlayerEndActivity.class, end).setup().get().findViewById(R.id.leaderList);
        // Rows arrive after an asynchronous fetch, so each pass measures and lays out again until
        // position 0 has a view holder.
        waitFor(() -> {
            board.measure(0, 0);
            board.layout(0, 0, 1080, 1920);
            return board.findViewHolderForAdapterPosition(0) != null;
        });
        assertEquals("Mina", ((TextView) board.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());

        Intent open = new Intent(context, MultiplayerHistoryActivity.class).putExtra("gameType", "quizathon");
        MultiplayerHistoryActivity history = Robolectric.buildActivity(MultiplayerHistoryActivity.class, open).setup().get();
        RecyclerView list = history.findViewById(R.id.historyRecycler);
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(0) != null;
        });
        // Clicking the tournament row loads its leaderboard into the history screen itself, which
        // is why the views below are looked up on the history activity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TextView title = history.findViewById(R.id.leaderBoardTitle);
        // The title is filled only once the leaderboard has loaded, so it serves as the wait
        // condition.
        waitFor(() -> title.getText().length() > 0);

        assertEquals("Weekly tournament", title.getText().toString());
        assertEquals(View.VISIBLE, history.findViewById(R.id.tournamentLeaderBoardLayout).getVisibility());
        // The prize label joins the level's top award with the word Tickets.
        assertEquals("50 Tickets", ((TextView) history.findViewById(R.id.goldTicket)).getText().toString());
        // the learner, then the rules row
        assertEquals(2, ((RecyclerView) history.findViewById(R.id.leaderList)).getAdapter().getItemCount());
    }
}
