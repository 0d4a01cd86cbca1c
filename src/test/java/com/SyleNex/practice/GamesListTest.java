package com.SyleNex.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.taco.JumbleBeeNative;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PR-00: the practice list opens the game of the tile tapped. */
@RunWith(RobolectricTestRunner.class)
public class GamesListTest {

    @Test
    public void tilesOpenTheirGames() {
        GamesList list = Robolectric.buildActivity(GamesList.class).setup().get();

        list.sangriaGame.performClick();
        assertEquals(SangriaGameNative.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.jumbleBeeGame.performClick();
        assertEquals(JumbleBeeNative.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** PR-00: the newer practice list (the practice tab's, which the app does not start yet) shows a tile per game. */
    @Test
    public void theNewListShowsTheGameTiles() {
        GamesListNew list = Robolectric.buildActivity(GamesListNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.gameGridView.getChildCount() > 0);
        assertTrue(((TextView) list.gameGridView.getChildAt(0).findViewById(R.id.title)).getText().length() > 0);
    }
}
