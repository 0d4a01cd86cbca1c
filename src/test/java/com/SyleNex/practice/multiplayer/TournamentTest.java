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

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** PR-22: the tournament tile lists the running levels; a level's page shows its awards and, with tickets enough, starts the game. */
@RunWith(RobolectricTestRunner.class)
public class TournamentTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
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
        award.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        award.add(new CAServerParameter("earnedVia", "DAILY_BONUS"));
        award.add(new CAServerParameter("tickets", "10"));
        CAServerInterface.callPHPActionSync(context, "awardsTickets", award);

        Intent start = new Intent(context, ChallengesDetailActivity.class).putExtra("gameType", "quizathon");
        ChallengesDetailActivity challenges = Robolectric.buildActivity(ChallengesDetailActivity.class, start).setup().get();
        challenges.findViewById(R.id.tournamentMatchTile).performClick();
        LinearLayout levels = challenges.findViewById(R.id.tournamentOptionLayout);
        waitFor(() -> levels.getChildCount() > 0);
        assertEquals(View.VISIBLE, challenges.findViewById(R.id.tournamentLayout).getVisibility());
        assertEquals(3, levels.getChildCount());
        View easy = levels.getChildAt(0);
        assertEquals("Easy", ((TextView) easy.findViewById(R.id.tournamentText)).getText().toString());
        assertEquals("Entry 5", ((TextView) easy.findViewById(R.id.tournamentEntryTicket)).getText().toString());
        assertEquals("Win 50", ((TextView) easy.findViewById(R.id.tournamentWinTicket)).getText().toString());

        easy.performClick();
        Intent opened = shadowOf(challenges).getNextStartedActivity();
        assertEquals(TournamentStartActivity.class.getName(), opened.getComponent().getClassName());
        TournamentStartActivity tournament = Robolectric.buildActivity(TournamentStartActivity.class, opened).setup().get();
        waitFor(() -> tournament.userTicketCount == 10);
        assertEquals("Weekly tournament", tournament.tournamentTitleView.getText().toString());
        LinearLayout awards = tournament.findViewById(R.id.rankTicketLayout);
        assertEquals("50", ((TextView) ((LinearLayout) awards.getChildAt(0)).getChildAt(0)).getText().toString());

        tournament.bottomLayout.performClick();
        Intent game = shadowOf(tournament).getNextStartedActivity();
        assertEquals(MultiPlayerInitiateActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("isTournament", false));
        assertEquals("tq1", game.getStringExtra("tournamentId"));

        // the game screen first offers power-ups; with none picked, play starts the match search
        MultiPlayerInitiateActivity first = Robolectric.buildActivity(MultiPlayerInitiateActivity.class, game).setup().get();
        Intent powerUps = shadowOf(first).getNextStartedActivity();
        assertEquals(PowerUpSelectionActivity.class.getName(), powerUps.getComponent().getClassName());
        PowerUpSelectionActivity picker = Robolectric.buildActivity(PowerUpSelectionActivity.class, powerUps).setup().get();
        picker.findViewById(R.id.playButtonLayout).performClick();
        Intent search = shadowOf(picker).getNextStartedActivity();
        assertEquals(MultiPlayerInitiateActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isTournament", false));
    }
}
