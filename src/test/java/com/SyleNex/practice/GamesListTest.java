package com.SyleNex.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.taco.JumbleBeeNative;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        ActivityController<GamesListNew> screen = Robolectric.buildActivity(GamesListNew.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GridView tiles = screen.get().gameGridView;
        assertTrue(tiles.getChildCount() > 0);
        assertTrue(((TextView) tiles.getChildAt(0).findViewById(R.id.title)).getText().length() > 0);
        screen.pause().stop().destroy();
    }
}
