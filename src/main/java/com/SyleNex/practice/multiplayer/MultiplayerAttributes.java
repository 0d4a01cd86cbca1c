package com.SyleNex.practice.multiplayer;

import android.content.Context;

import com.SyleNex.common.preferences.Preferences;

/**
 * The multiplayer game's own settings: the version of its sound pack (game_sound.zip, which
 * MultiPlayerInitiateActivity downloads again when the stored GAME_SOUND_VERSION is older), and,
 * as each game screen opens, the game played last (RECENT_MULTIPLAYER_GAME), which the
 * multiplayer shortcut reopens.
 */
public class MultiplayerAttributes {
    public static int version = 1;

    public MultiplayerAttributes(Context context, String gameType) {
        Preferences.put(context, "RECENT_MULTIPLAYER_GAME", gameType);
    }
}
