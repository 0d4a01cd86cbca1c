// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
// Why a player could not be handed out; initialisation never fails here, so there is no value.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
