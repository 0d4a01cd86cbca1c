package com.SyleNex.practice.multiplayer;

/**
 * What a multiplayer round (FragmentMultiPlayerOptionSlide, FragmentMultiPlayerSpellathon) tells
 * the game screen hosting it: the learner's answer, whether it was right, and the round's
 * question with the opponent's play.
 */
public interface QuestionResponseListener {
    void optionClicked(boolean isCorrect, String response, PlayerItem playerItem, boolean byUser);
}
