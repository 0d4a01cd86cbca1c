/*
 * Plays one video full screen with either a native player or the embedded YouTube player, chosen
 * by the "type" intent extra: "native" picks the native player and any other value picks YouTube.
 * onCreate reads the extras, starts the thumbnail load and sets up one player. isNativePlayer then
 * steers every lifecycle method: onPause pauses, onStop releases, and onRestart builds the player
 * again. A thumbnail and a progress bar cover the screen until the player reports playback. A back
 * press first leaves YouTube fullscreen; otherwise it releases the player and finishes.
 */
package com.SyleNex.chat.general;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SyleNex.Videos.CANativeVideoPlayer;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAYouTubeBaseActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.helloenglish.ielts.R;

public class CAVideoPlayerActivity extends CAYouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Passed to both youTubePlayerView.initialize calls, in onCreate and onRestart.
     */
    public static final String API_KEY_VIDEO = "YOUR_YOUTUBE_API_KEY";
    /**
     * For YouTube this is the video id, used both in the thumbnail URL and in loadVideo; for the
     * native player it is the source handed to setPlayer. getString returns null when the extras
     * lack the key.
     */
    public String videoPath = "";
    public String videoType;
    /**
     * Defaults to true, but when extras exist getBoolean returns false for a missing "autoPlay"
     * key.
     */
    public boolean autoPlay = true;
    public float density = 0;
    public ImageView playerImageView;
    public ProgressBar progressBar;
    public YouTubePlayer youTubePlayer;
    public YouTubePlayerView youTubePlayerView;
    public PlayerView nativePlayerView;
    public CANativeVideoPlayer nativeVideoPlayer;
    public String placeHolderUrl;
    /**
     * Kept in step by the OnFullscreenListener and read by onBackPressed to decide whether a press
     * only leaves fullscreen.
     */
    public boolean isFullscreen;
    /**
     * Set only in onCreate, so the branch chosen there holds for the activity's whole life.
     */
    public boolean isNativePlayer;

    /**
     * Builds a fresh native player on every call: from onCreate, from the replay button and from
     * onRestart after onStop released the previous one. The source is set only after a 1000 ms
     * delay.
     */
    public final void setupNativePlayer() {
        findViewById(R.id.replayButton).setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        nativePlayerView.setVisibility(View.VISIBLE);
        nativeVideoPlayer = new CANativeVideoPlayer(CAVideoPlayerActivity.this, nativePlayerView, true, true);
        nativeVideoPlayer.setResizeMode(1);
        nativeVideoPlayer.setPlayerControl(new CANativeVideoPlayer.PlayerControl() {
            @Override
            public void buffering() {

            }

            @Override
            public void start() {
                // Once playback is ready, the thumbnail and spinner that covered the player are
                // hidden.
                CALogUtility.d("CAVideoPlayerActivity", "onPlayerStateChanged: Ready to play.");
                progressBar.setVisibility(View.GONE);
                playerImageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void complete() {
                CALogUtility.d("CAVideoPlayerActivity", "onPlayerStateChanged: Video ended.");

                // Rewinds to the first frame and pauses, so the player stays on screen instead of
                // closing when the video ends.
                nativeVideoPlayer.seekTo(0);
                nativeVideoPlayer.pauseVideo();
            }

            @Override
            public void videoSize(int width, int height) {
            }

            @Override
            public void adPause() {

            }

            @Override
            public void adResume() {

            }

            @Override
            public void adPlaying() {

            }

            @Override
            public void adEnded() {

            }

            @Override
            public void pause() {

            }

            @Override
            public void resume() {

            }
        });

        // The runnable checks videoPath when it runs, not now, so a null or empty path leaves the
        // new player without a source.
        Handler mainHandler = new Handler(getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                if (CAUtility.isValidString(videoPath)) {
                    nativeVideoPlayer.setPlayer(videoPath);
                }
            }
        }, 1000);
    }

    /**
     * Shows the placeholder image until playback starts. Skipped when the activity is destroyed,
     * since Glide would throw, or when no placeholder URL is given for a non-YouTube video.
     */
    public final void loadThumbnail() {
        if (!CAUtility.isActivityDestroyed(CAVideoPlayerActivity.this)) {
            // A thumbnail is loaded when a placeholder URL was given, or for any YouTube video; a
            // native video with no placeholder shows nothing.
            if (CAUtility.isValidString(placeHolderUrl) || "youtube".equalsIgnoreCase(videoType)) {
                if (!CAUtility.isValidString(placeHolderUrl) && "youtube".equalsIgnoreCase(videoType)) {
                    placeHolderUrl = "https://img.youtube.com/vi/" + videoPath + "/0.jpg";
                }

                Glide.with(CAVideoPlayerActivity.this)
                        .asBitmap()
                        .load(placeHolderUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    playerImageView.setImageBitmap(resource);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports the screen name once the window is attached, so each visit is logged once per
        // attach.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // While YouTube is fullscreen, a press only leaves fullscreen and the activity stays open.
        if (youTubePlayer != null && isFullscreen) {
            youTubePlayer.setFullscreen(false);
        } else {
            // Release errors are caught so the activity still finishes below.
            try {
                if (isNativePlayer) {
                    nativeVideoPlayer.releasePlayer();
                    nativePlayerView.setVisibility(View.GONE);
                } else {
                    if (youTubePlayer != null) {
                        youTubePlayer.pause();
                        youTubePlayer.release();
                        // Clearing the reference makes onPause and onStop skip the YouTube branch
                        // after this.
                        youTubePlayer = null;
                        youTubePlayerView.removeAllViews();
                        youTubePlayerView.clearFocus();
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // The thumbnail is shown again so no blank player frame is visible while the activity
            // closes.
            playerImageView.setVisibility(View.VISIBLE);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_video_player);

        playerImageView = (ImageView) findViewById(R.id.playerImage);
        nativePlayerView = (PlayerView) findViewById(R.id.nativePlayer);
        progressBar = (ProgressBar) findViewById(R.id.videoProgress);
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        Bundle extras = getIntent().getExtras();
        // Without extras the defaults stay: an empty path, a null type, autoPlay true and no
        // placeholder. A null type fails the "native" check, so the YouTube branch runs.
        if (extras != null) {
            videoPath = extras.getString("videoPath");
            videoType = extras.getString("type");
            autoPlay = extras.getBoolean("autoPlay");
            placeHolderUrl = extras.getString("placeHolder");
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        density = getResources().getDisplayMetrics().density;

        // Started before player setup so the thumbnail can cover the player while it prepares.
        loadThumbnail();
        if ("native".equalsIgnoreCase(videoType)) {
            isNativePlayer = true;
            setupNativePlayer();
        } else {
            nativePlayerView.setVisibility(View.GONE);
            // Initialization is asynchronous; the result arrives in onInitializationSuccess or
            // onInitializationFailure.
            youTubePlayerView.initialize(API_KEY_VIDEO, this);
        }

        // Tapping anywhere on the background closes the screen the same way the back key does.
        findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // An empty click listener makes the view clickable, so taps on the player are consumed and
        // do not reach the root view's close handler.
        nativePlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The same holds for the thumbnail: a tap on it does not close the screen.
        playerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.replayButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay rebuilds the native player from scratch rather than seeking the old one.
                setupNativePlayer();
            }
        });
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        // Only a toast is shown; the thumbnail and progress bar stay in place.
        CAUtility.showToast("Failed to Initialize!");
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

        //setting fullscreen button
        player.setShowFullscreenButton(true);

        // Lets the YouTube player request and give up audio focus on its own.
        player.setManageAudioFocus(true);
        try {
            // A fresh initialization loads the video and keeps the player reference. A restored
            // player is resumed and its reference kept.
            if (!wasRestored) {
                //loading video on player
                player.loadVideo(videoPath);
                player.play();
                youTubePlayer = player;
            } else {
                player.play();
                youTubePlayer = player;
            }
            // The state and playback listeners below swap the overlays for the player once content
            // starts.
            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onLoaded(String s) {
                    try {
                        // Enforces autoPlay after loading: the video was already started above, so
                        // autoPlay false pauses it here, while autoPlay true plays it again.
                        if (!autoPlay) {
                            if (youTubePlayer != null) {
                                youTubePlayer.pause();
                            }
                        } else {
                            if (youTubePlayer != null) {
                                youTubePlayer.play();
                            }
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAdStarted() {
                    // Ads count as playback, so the player is revealed and the thumbnail, spinner
                    // and back icon are hidden.
                    youTubePlayerView.setVisibility(View.VISIBLE);
                    playerImageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.backIcon).setVisibility(View.GONE);
                }

                @Override
                public void onVideoStarted() {
                    youTubePlayerView.setVisibility(View.VISIBLE);
                    playerImageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.backIcon).setVisibility(View.GONE);
                }

                @Override
                public void onVideoEnded() {
                    // The back icon hidden during playback comes back once the video ends.
                    findViewById(R.id.backIcon).setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    // Makes the player view visible but leaves the thumbnail and spinner as they
                    // are.
                    youTubePlayerView.setVisibility(View.VISIBLE);
                }
            });
            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onBuffering(boolean b) {
                    CALogUtility.d("CAVideoPlayerActivity", "onPlayerStateChanged: Buffering video.");
                }

                @Override
                public void onSeekTo(int i) {

                }

                @Override
                public void onStopped() {

                }

                @Override
                public void onPaused() {

                }

                @Override
                public void onPlaying() {
                    // Repeats the overlay hiding, so a resume after buffering or pausing also
                    // reveals the player.
                    youTubePlayerView.setVisibility(View.VISIBLE);
                    playerImageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.backIcon).setVisibility(View.GONE);
                }
            });

            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean fullScreen) {
                    isFullscreen = fullScreen;
                }
            });
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // nativeVideoPlayer exists here because setupNativePlayer ran in onCreate whenever
        // isNativePlayer is true.
        if (isNativePlayer) {
            if (nativeVideoPlayer.isPlaying()) {
                nativeVideoPlayer.pauseVideo();
            }
        } else {
            if (youTubePlayer != null && youTubePlayer.isPlaying()) {
                youTubePlayer.pause();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // onStop released the player, so coming back to the activity builds it again: the native
        // player through setupNativePlayer, and YouTube through a new initialize call with the
        // overlays shown again.
        if (isNativePlayer) {
            setupNativePlayer();
        } else {
            if (youTubePlayerView != null) {
                progressBar.setVisibility(View.VISIBLE);
                playerImageView.setVisibility(View.VISIBLE);
                youTubePlayerView.initialize(API_KEY_VIDEO, this);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the player on every stop; onRestart depends on this to start from a clean
        // state.
        try {
            if (isNativePlayer) {
                nativeVideoPlayer.releasePlayer();
                nativePlayerView.setVisibility(View.GONE);
            } else {
                if (youTubePlayer != null) {
                    youTubePlayer.pause();
                    youTubePlayer.release();
                    youTubePlayer = null;
                    youTubePlayerView.removeAllViews();
                    youTubePlayerView.clearFocus();
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
