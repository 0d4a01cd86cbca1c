/*
 * Checks the coin doubler on the end screen of a won random quizathon. Match data is fetched from
 * the local Backend. The end screen is then opened with the extras MultiPlayerActivity would pass:
 * 80 coins for the learner and 48 for the opponent. The reward video's result is delivered through
 * MultiplayerUtility.awardReward. The test then expects the same 80 coins as bonusCoins, shown as
 * text and stored once in the local database as a doubler bonus earning.
 */
package com.SyleNex.practice.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.SyleNex.common.WindowPicture;
import com.helloenglish.ielts.R;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The coin doubler: after a won quizathon the end screen offers the coins; when the reward
 * video reports its reward, the coins are credited again as the doubler bonus
 * (CoinsAnimationGames.showExtraCoinStack) and the end screen shows the bonus.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerDoublerTest {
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRewardVideoCreditsTheDoublerBonus() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_HELLO_CODE", "ME");
        // The end screen plays its winning sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<CAServerParameter> parameters = new ArrayList<>();
        parameters.add(new CAServerParameter("games", "true"));
        parameters.add(new CAServerParameter("helloCode", "ME"));
        parameters.add(new CAServerParameter("gameType", "quizathon"));
        // The match supplies the ids, the opponent's name, and coinsMaxValue, which is 20 per
        // entry in its data array; for example, five entries give "100".
        JSONObject game = new JSONObject(CAServerInterface.callPHPActionSync(context, "getMultiplayerGameData", parameters)).getJSONObject("success");
        // As MultiPlayerActivity opens the end screen after a won random match.
        Intent intent = new Intent(context, MultiPlayerEndActivity.class).putExtra("myName", "Me")
                .putExtra("playerName", game.getJSONObject("player").getString("name")).putExtra("mainJson", game.toString())
                .putExtra("id", game.getString("id")).putExtra("isRandom", true)
                .putExtra("myCoins", 80L).putExtra("playerCoins", 48L).putExtra("responseArray", "[]")
                .putExtra("gameType", "quizathon").putExtra("status", "completed").putExtra("isFriendChallenge", false)
                .putExtra("challengeId", game.getString("id")).putExtra("coinsMaxValue", String.valueOf(20 * game.getJSONArray("data").length()));
        MultiPlayerEndActivity end = Robolectric.buildActivity(MultiPlayerEndActivity.class, intent).setup().get();
        // One second of looper time lets the end screen finish its opening work before its claim
        // button is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the won match offers its coins over the result: the claim button is drawn
        assertTrue(WindowPicture.inkIn(end, end.findViewById(R.id.noThanksLayout), "multiplayer-end") > 0);

        // The rewarded video's callback reaches the end screen through MultiplayerUtility.
        MultiplayerUtility.awardReward(true);
        // Each pass sleeps 50 ms and advances the looper 100 ms, for up to 600 passes; it stops as
        // soon as doublerScore has text.
        for (int i = 0; i < 600 && end.doublerScore.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The bonus equals the 80 myCoins passed in, so the doubler credits the match's coins a
        // second time.
        assertEquals(80, end.bonusCoins);
        assertEquals(end.bonusCoins + " coins", end.doublerScore.getText().toString());
        // Reads this user's earnings of the doubler bonus kind from the local database.
        List<UserEarning> bonus = new DatabaseInterface(context).getUserEarnings(UserEarning.getUserId(context),
                UserEarning.EarnedVia.PRACTICE_QUIZATHON_DOUBLER_BONUS);
        // Exactly one row shows that the bonus was written once, not once per callback or retry.
        assertEquals(1, bonus.size());
        assertEquals(end.bonusCoins, bonus.get(0).getCoinCount());
    }
}
