/*
 * Exercises the practice screens. The older games list starts each game directly. The Practice tab
 * loads friend suggestions from a local backend, and its follow and remove taps become rows in the
 * backend's store. The newer games list, opened from the Practice cards, sends a Pro game's tile
 * through a hand-off activity to the Pro plans. Only the friends test starts a backend, and it
 * stops it in finally so a failure does not leave the server property set.
 */
package com.SyleNex.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.landingpage.PracticeCards;
import com.SyleNex.practice.NewsFeed.FriendsCarouselAdapter;
import com.SyleNex.practice.flipgame.ChooseFlipGame;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.proMode.CAProFeatureFragmentListActivity;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.practice.taco.JumbleBeeNative;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;


/** The practice list opens the game of the tile tapped. */
@RunWith(RobolectricTestRunner.class)
public class GamesListTest {

    @Test
    public void tilesOpenTheirGames() {
        GamesList list = Robolectric.buildActivity(GamesList.class).setup().get();

        list.sangriaGame.performClick();
        // Each click starts one activity, read before the next click so the check sees only that
        // tile's intent.
        assertEquals(SangriaGameNative.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.jumbleBeeGame.performClick();
        assertEquals(JumbleBeeNative.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Practice tab suggests friends; following one keeps the follow, removing one drops it from the suggestions. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFriendSuggestionsOnThePracticeTabFollowALearner() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "meera@learners.example");
            Preferences.put(context, "USER_HELLO_CODE", "MEERA3");
            // fragmentNumber 2 opens the landing screen on the Practice tab, which the fragment
            // cast below relies on.
            NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 2)).setup().get();
            Practice practice = (Practice) landing.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            // The carousel turns visible once the suggestions arrive; up to 600 rounds of 50 ms
            // are allowed.
            for (int i = 0; i < 600 && practice.friendsCarousel.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The backend returns Asha then Ravi; the follow of position 0 and the removal of
            // position 1 below rely on that order.
            assertEquals("Asha", practice.friendSuggestions.get(0).get("name"));
            assertEquals(2, practice.friendSuggestions.size());

            RecyclerView carousel = practice.friendsCarousel;
            // One more idle lets the carousel lay out both cards so their view holders can be
            // found.
            shadowOf(Looper.getMainLooper()).idle();
            // each suggestion's name and Follow button, and the close mark that drops it, are drawn where they are tapped
            for (int i = 0; i < 2; i++) {
                FriendsCarouselAdapter.FriendViewHolder card = (FriendsCarouselAdapter.FriendViewHolder) carousel.findViewHolderForAdapterPosition(i);
                for (View drawn : new View[] {card.nameView, card.addFriendButton, card.removeButton}) {
                    assertTrue(WindowPicture.inkIn(landing, drawn, "practice-friends") > 0);
                }
            }
            ((FriendsCarouselAdapter.FriendViewHolder) carousel.findViewHolderForAdapterPosition(0)).addFriendButton.performClick();
            // Polls until the follow reaches the backend's follows table, at most about 30 s.
            for (int i = 0; i < 600 && backend.store.rows("follows").isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("asha@learners.example", backend.store.rows("follows").get(0).getString("followed"));

            ((FriendsCarouselAdapter.FriendViewHolder) carousel.findViewHolderForAdapterPosition(1)).removeButton.performClick();
            // Same wait for the removal to reach the suggestionRemovals table.
            for (int i = 0; i < 600 && backend.store.rows("suggestionRemovals").isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("ravi@learners.example", backend.store.rows("suggestionRemovals").get(0).getString("friend"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /**
     * The Practice tab's More games shows a tile per game; a Pro game's tile, for a learner without Pro, opens
     * the Pro plans, which stay up.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNewListShowsTheGameTilesAndAProTileOpensThePlans() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GamesListNew list = PracticeCards.open(context.getString(R.string.practice_more_games), GamesListNew.class);
        shadowOf(Looper.getMainLooper()).idle();
        GridView tiles = list.gameGridView;
        // The grid must hold at least one tile whose title is filled in and drawn.
        assertTrue(tiles.getChildCount() > 0);
        assertTrue(((TextView) tiles.getChildAt(0).findViewById(R.id.title)).getText().length() > 0);
        assertTrue(WindowPicture.inkIn(list, tiles.getChildAt(0), "games-list-new") > 0);

        // Scans the game entries for the one whose class is ChooseFlipGame, giving that tile's
        // grid position.
        int flip = 0;
        while (list.games.get(flip).get("game") != ChooseFlipGame.class) {
            flip++;
        }
        // Clicks the flip game's tile; for a learner without Pro it starts CAProFeatureListNew
        // instead of the game.
        tiles.performItemClick(null, flip, 0);
        Intent pro = shadowOf(list).getNextStartedActivity();
        assertEquals(CAProFeatureListNew.class.getName(), pro.getComponent().getClassName());
        // it hands over to the plans list and finishes in onCreate, so (as on a device) it is not started
        CAProFeatureListNew handOver = Robolectric.buildActivity(CAProFeatureListNew.class, pro).create().get();
        assertTrue(handOver.isFinishing());
        Intent next = shadowOf(handOver).getNextStartedActivity();
        assertEquals(CAProFeatureFragmentListActivity.class.getName(), next.getComponent().getClassName());
        // the plans list stays up, its features and Continue drawn
        CAProFeatureFragmentListActivity plans = Robolectric.buildActivity(CAProFeatureFragmentListActivity.class, next).setup().get();
        // Five seconds of looper time let delayed work run before the screen is checked to still
        // be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(plans.isFinishing());
        assertTrue(WindowPicture.inkIn(plans, plans.findViewById(R.id.recyclerView), "pro-plans") > 0);
        assertTrue(WindowPicture.inkIn(plans, plans.findViewById(R.id.continueButton), "pro-plans") > 0);
    }
}
