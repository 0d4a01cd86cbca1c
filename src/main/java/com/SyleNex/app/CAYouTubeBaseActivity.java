package com.SyleNex.app;

/**
 * Base of the screens that play a video in a YouTubePlayerView. The screens start, pause and
 * release their players themselves, so the base adds nothing to a CAActivity.
 */
public class CAYouTubeBaseActivity extends CAActivity {
}
