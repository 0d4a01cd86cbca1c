package com.SyleNex.practice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.taco.JumbleBeeNative;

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
}
