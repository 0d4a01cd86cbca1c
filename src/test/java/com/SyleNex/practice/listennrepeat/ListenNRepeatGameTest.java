/*
 * Drives the listen-and-repeat activity through two turns: a spoken result that equals the first
 * sentence in upper case earns one coin, and an unrelated word on the next sentence leaves the
 * count at one. Speech is faked by handing a result bundle to the most recently created speech
 * recognizer.
 */
package com.SyleNex.practice.listennrepeat;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListenNRepeatGameTest {

    @Test
    public void aSentenceSaidBackWinsACoinAndAMumbleDoesNot() {
        ListenNRepeatGame game = Robolectric.buildActivity(ListenNRepeatGame.class).setup().get();
        game.speakButton.performClick();
        // The game must treat the upper-case copy of the sentence as a match for the coin to be
        // counted.
        hear(game.sentences.optString(0).toUpperCase());
        assertEquals(1, game.coinsWon);

        game.nextButton.performClick();
        game.speakButton.performClick();
        hear("hello");
        // Still 1: the mumble earned nothing and the earlier coin was kept.
        assertEquals(1, game.coinsWon);
    }

    private static void hear(String text) {
        ArrayList<String> heard = new ArrayList<>();
        heard.add(text);
        Bundle results = new Bundle();
        // Recognition results are read under this key; a one-item list gives a single guess.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, heard);
        ((ShadowSpeechRecognizer) Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())).triggerOnResults(results);
    }
}
