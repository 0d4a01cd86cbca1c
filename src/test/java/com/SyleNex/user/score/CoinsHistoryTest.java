package com.SyleNex.user.score;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.faq.FAQAnswer;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The coins history lists what the learner earned, newest first, and opens an FAQ answer. */
@RunWith(RobolectricTestRunner.class)
public class CoinsHistoryTest {

    @Test
    public void theHistoryListsEarningsAndOpensAnFaq() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "coins@example.com");
        DatabaseInterface db = new DatabaseInterface(context);
        db.updateUserCoins("coins@example.com", UserEarning.EarnedVia.LEARN_LESSON, 1, 10);
        // This is a zero-coin earning. The row count checked below expects it to be left out of
        // the list, while the total stays 10 + 0 + 5 = 15.
        db.updateUserCoins("coins@example.com", UserEarning.EarnedVia.LEARN_LESSON, 2, 0);
        db.updateUserCoins("coins@example.com", UserEarning.EarnedVia.LEARN_LESSON, 3, 5);

        UserCoinsHistoryActivity history = Robolectric.buildActivity(UserCoinsHistoryActivity.class,
                new Intent(context, UserCoinsHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();

        assertEquals("15 Coins", history.coinCountText.getText().toString());
        // a date header, the two earnings that gave coins (newest first), the closing row
        assertEquals(4, history.historyList.getAdapter().getCount());
        // Index 0 is the date header, so index 1 is the newest earning (lesson 3, 5 coins) and
        // index 2 the older one (lesson 1, 10 coins).
        assertEquals(5, ((UserEarning) history.historyList.getAdapter().getItem(1)).getCoinCount());
        assertEquals(10, ((UserEarning) history.historyList.getAdapter().getItem(2)).getCoinCount());
        // The first balance entry is expected to hold the full total of 15.
        assertEquals(15, (int) history.getBalanceData().get(0));

        // faq2 is expected to open the answer for index 1 of faq_questions. The started intent is
        // taken from the shadow and then built as FAQAnswer by hand.
        history.findViewById(R.id.faq2).performClick();
        Intent faq = shadowOf(history).getNextStartedActivity();
        FAQAnswer answer = Robolectric.buildActivity(FAQAnswer.class, faq).setup().get();
        assertEquals(context.getResources().getStringArray(R.array.faq_questions)[1],
                ((TextView) answer.findViewById(R.id.question)).getText().toString());
    }

    /** A manual sync sends every earning and rebuilds the history from the server: each earning once, and those of another device too. */
    @Test
    public void aManualSyncKeepsEachEarningOnce() throws Exception {
        // A fresh Backend binds a free loopback port and starts with an empty store, so rows from
        // other tests don't leak into the counts.
        Backend backend = Backend.start();
        // This is set before any earning is credited so the uploads reach this backend. The
        // finally block clears it so later tests don't target a stopped server.
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "sync@example.com");
            DatabaseInterface db = new DatabaseInterface(context);
            // crediting coins starts their upload (one at a time: two uploads running at once may both send a pending earning)
            int[][] earnings = {{1, 10}, {3, 5}};
            for (int i = 0; i < earnings.length; i++) {
                db.updateUserCoins("sync@example.com", UserEarning.EarnedVia.LEARN_LESSON, earnings[i][0], earnings[i][1]);
                // Waits up to ten seconds until the "coins" table holds i + 1 rows, meaning the
                // earning just credited has been recorded by updateUserCoinForAndroid, before
                // crediting the next one.
                for (long end = System.currentTimeMillis() + 10000; backend.store.rows("coins").size() <= i && System.currentTimeMillis() < end; ) {
                    Thread.sleep(20);
                }
            }
            // coins the learner earned on another device
            backend.store.insert("coins", new JSONObject().put("user_id", UserEarning.getUserId(context)).put("earned_via", "LEARN_LESSON")
                    .put("challenge_number", "7").put("coins", "20").put("nativeLanguageId", "-1").put("learningLanguageId", "-1")
                    .put("time", System.currentTimeMillis()));

            UserCoinsHistoryActivity history = Robolectric.buildActivity(UserCoinsHistoryActivity.class,
                    new Intent(context, UserCoinsHistoryActivity.class)).setup().get();
            // The click starts history.syncTask, which the loop below watches. On the backend,
            // insertCoinsInTempTable with temp false adds an earning only when "coins" holds fewer
            // copies of it than the batch does.
            history.findViewById(R.id.manualSync).performClick();
            // Polls for up to 600 × 50 ms = 30 s, idling the main looper each round so the task's
            // main-thread steps can run.
            for (int i = 0; i < 600 && history.syncTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One more idle delivers anything the task posted as it finished.
            shadowOf(Looper.getMainLooper()).idle();

            // 10 + 5 from this device plus 20 from the other device gives 35. A second copy of
            // either uploaded earning would push the total above 35.
            assertEquals("35 Coins", history.coinCountText.getText().toString());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** Leaving the screen while the synced earnings are being replaced still brings them back from the server. */
    @Test
    public void leavingDuringTheRefillKeepsTheEarnings() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "leave@example.com");
            new DatabaseInterface(context).updateUserCoins("leave@example.com", UserEarning.EarnedVia.LEARN_LESSON, 1, 10);
            // Waits up to ten seconds for the single earning to reach the backend, so the refill
            // has something to bring back.
            for (long end = System.currentTimeMillis() + 10000; backend.store.rows("coins").isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            UserCoinsHistoryActivity history = Robolectric.buildActivity(UserCoinsHistoryActivity.class,
                    new Intent(context, UserCoinsHistoryActivity.class)).setup().get();
            // A task of its own rather than syncTask, so doInBackground runs synchronously on this
            // thread and can be cancelled from inside it.
            final UserCoinsHistoryActivity.CoinSyncTask task = history.new CoinSyncTask();
            // Replaced after setup so that only this task's work sees the override. It cancels the
            // task right after the local earnings table is emptied, between the deletion and the
            // refill.
            history.dbInterface = new DatabaseInterface(context) {
                @Override
                public void deleteCompleteUserEarningTableData() {
                    super.deleteCompleteUserEarningTableData();
                    task.cancel(false); // the learner leaves the screen now
                }
            };
            // No onPostExecute follows this direct call, so only the database state is checked
            // afterwards.
            task.doInBackground();

            // The 10 coins must be back in the local table even though the task was cancelled
            // right after clearing it.
            assertEquals(10, new DatabaseInterface(context).getUserEarning("leave@example.com"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** The closing row is the error text, which opens a mail app, not an empty date. */
    @Test
    public void theClosingRowShowsTheErrorText() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "rows@example.com");
        new DatabaseInterface(context).updateUserCoins("rows@example.com", UserEarning.EarnedVia.LEARN_LESSON, 1, 10);
        UserCoinsHistoryActivity history = Robolectric.buildActivity(UserCoinsHistoryActivity.class,
                new Intent(context, UserCoinsHistoryActivity.class)).setup().get();

        ListAdapter adapter = history.historyList.getAdapter();
        // The last adapter position is the closing row. Building it with a null convertView makes
        // the adapter inflate a fresh view.
        View last = adapter.getView(adapter.getCount() - 1, null, history.historyList);
        assertEquals(View.VISIBLE, last.findViewById(R.id.errorText).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.tViewHistoryEarnedVia).getVisibility());
        last.findViewById(R.id.errorText).performClick();
        // The click on the error text is expected to start a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(history).getNextStartedActivity().getAction());
    }

    /** A sentence game of the learner's organisation is described as that, not as a video. */
    @Test
    public void aB2bSentenceGameIsDescribedAsOne() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "b2b@example.com");
        // The earning is PRACTICE_SUCCINCT_GAME_B2B with challenge number 4 and 10 coins, the
        // values the expected text is filled with below.
        new DatabaseInterface(context).updateUserCoins("b2b@example.com", UserEarning.EarnedVia.PRACTICE_SUCCINCT_GAME_B2B, 4, 10);
        UserCoinsHistoryActivity history = Robolectric.buildActivity(UserCoinsHistoryActivity.class,
                new Intent(context, UserCoinsHistoryActivity.class)).setup().get();

        // Position 1 is the only earning, after the date header at 0.
        View row = history.historyList.getAdapter().getView(1, null, history.historyList);
        // The format arguments are in order: 10 coins, the Defaults short name, then challenge 4.
        assertEquals(context.getString(R.string.my_coins_details_PRACTICE_SUCCINCT_GAME_B2B, 10, Defaults.getInstance(context).shortName, 4),
                ((TextView) row.findViewById(R.id.tViewHistoryEarnedVia)).getText().toString());
    }
}
