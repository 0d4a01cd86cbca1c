package com.SyleNex.Videos;

import android.content.Context;
import android.net.Uri;

import com.SyleNex.common.CAUtility;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Plays one video (a URL or a file path) with ExoPlayer in the given PlayerView and reports its
 * progress to a PlayerControl. A video fetched ahead with cacheNextVideo is played from the
 * cache folder.
 */
public class CANativeVideoPlayer {

    /** Events of the playing video; a screen overrides the ones it needs. */
    public interface PlayerControl {
        default void buffering() {
        }

        default void start() {
        }

        default void pause() {
        }

        default void resume() {
        }

        default void complete() {
        }

        default void adPlaying() {
        }

        default void adEnded() {
        }

        default void adPause() {
        }

        default void adResume() {
        }

        default void videoSize(int width, int height) {
        }
    }

    /** URLs fetched ahead (or being fetched) into the cache folder. */
    public static Set<String> cacheMap = Collections.synchronizedSet(new HashSet<String>());

    public Context context;
    public PlayerView playerView;
    public SimpleExoPlayer player;
    public PlayerControl playerControl;
    public boolean playWhenReady;
    public boolean started;
    /** Part of the video to play, in microseconds; the whole video unless both are set. */
    public long startTime;
    public long endTime = C.TIME_END_OF_SOURCE;
    /**
     * Video ad tag a screen asks for; no ad SDK is in the build, so no ad is played and the ad
     * events are never reported.
     */
    public String adUri;
    public boolean isAdEnabled;

    /**
     * @param showController whether the view shows ExoPlayer's play/seek controls
     * @param playWhenReady  whether playback starts as soon as the video is ready
     */
    public CANativeVideoPlayer(Context context, PlayerView playerView, boolean showController, boolean playWhenReady) {
        this.context = context.getApplicationContext();
        this.playerView = playerView;
        this.playWhenReady = playWhenReady;
        playerView.setUseController(showController);
    }

    public void setPlayerControl(PlayerControl playerControl) {
        this.playerControl = playerControl;
    }

    public void setController(boolean showController) {
        playerView.setUseController(showController);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setResizeMode(int resizeMode) {
        playerView.setResizeMode(resizeMode);
    }

    public static File cacheFile(Context context, String url) {
        return new File(context.getCacheDir(), "videoCache/" + Integer.toHexString(url.hashCode()));
    }

    /** Fetches the video into the cache folder in the background, once per URL. */
    public static void cacheNextVideo(final Context context, final String url, String title) {
        if (!CAUtility.isValidString(url) || !url.startsWith("http") || !cacheMap.add(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = cacheFile(context, url);
                File partial = new File(target.getPath() + ".part");
                try {
                    target.getParentFile().mkdirs();
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(partial)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    partial.renameTo(target);
                } catch (Exception e) {
                    partial.delete();
                    cacheMap.remove(url);
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** Loads the video (URL or local path) and plays it when ready if asked to. */
    public void setPlayer(String source) {
        releasePlayer();
        started = false;
        player = new SimpleExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (playerControl == null) {
                    return;
                }
                if (state == Player.STATE_BUFFERING) {
                    playerControl.buffering();
                } else if (state == Player.STATE_READY && !started && player.getPlayWhenReady()) {
                    started = true;
                    playerControl.start();
                } else if (state == Player.STATE_ENDED) {
                    playerControl.complete();
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                if (playerControl == null) {
                    return;
                }
                if (!started) {
                    if (playWhenReady && player.getPlaybackState() == Player.STATE_READY) {
                        started = true;
                        playerControl.start();
                    }
                    return;
                }
                if (playWhenReady) {
                    playerControl.resume();
                } else {
                    playerControl.pause();
                }
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                if (playerControl != null) {
                    playerControl.videoSize(videoSize.width, videoSize.height);
                }
            }
        });
        Uri uri;
        File cached = source.startsWith("http") ? cacheFile(context, source) : new File(source);
        if (cached.exists()) {
            uri = Uri.fromFile(cached);
        } else {
            uri = Uri.parse(source);
        }
        MediaItem.Builder item = new MediaItem.Builder().setUri(uri);
        if (endTime != C.TIME_END_OF_SOURCE && endTime > startTime) {
            item.setClipStartPositionMs(startTime / 1000).setClipEndPositionMs(endTime / 1000);
        }
        player.setMediaItem(item.build());
        player.setPlayWhenReady(playWhenReady);
        player.prepare();
    }

    public void startVideo() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void pauseVideo() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    public long getDuration() {
        return player == null ? 0 : Math.max(0, player.getDuration());
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getBufferedPosition() {
        return player == null ? 0 : player.getBufferedPosition();
    }

    public void releasePlayer() {
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }
}
