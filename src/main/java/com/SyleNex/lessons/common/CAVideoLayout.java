/*
 * Drives the video area of a lesson slide, playing either a YouTube clip or a local or downloaded
 * file. setViews binds the views, sizes the player box from the screen width and ratio, and loads
 * a thumbnail. playVideo then checks whether the video may be shown and picks a file path. It
 * either attaches a YouTube fragment, with this class as its init listener, or builds a native
 * player. The YouTube callbacks wire the seek bar and play button and start a one-second progress
 * loop that keeps playback inside startTime..endTime in milliseconds. The controlFlag, isShow,
 * fromUser and layoutVisible fields decide when setup reruns and when playback is paused in favour
 * of the replay overlay.
 */
package com.SyleNex.lessons.common;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.Videos.CANativeVideoPlayer;
import com.SyleNex.Videos.CAYoutubeSupportFragment;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.lessons.slides.base.VideoNativePlayerSlideNew;
import com.SyleNex.premium.CAProUtility;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.proMode.ProPurchase;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class CAVideoLayout implements YouTubePlayer.OnInitializedListener {
    /**
     * Name of the video: it is appended to videoDirectory or the download base path, passed to
     * loadVideo as the YouTube video id, matched by playVideoAgain, and turned into the thumbnail
     * name by swapping .mp4 or .3gp for .jpg.
     */
    public String videoPath;
    public String videoType;
    /**
     * startTime and endTime are millisecond strings, parsed again at each use. With start 5000 and
     * end 65000 the seek bar spans 60000 ms.
     */
    public String startTime;
    public String endTime;
    /**
     * Width-to-height ratio of the player box; at 0 or below the box is square. With a 1080 px
     * width and ratio 1.5, setViews gives a height of 720.
     */
    public float ratio;
    /**
     * Chooses resize mode 4 when true and 1 when false for the native player.
     */
    public boolean isCrop;
    /**
     * True when playback was started by a replay tap; when false on an already visited slide,
     * auto-play is paused and the replay overlay shown.
     */
    public boolean fromUser;
    /**
     * When true, the next onPlaying runs the one-time control setup and clears it. playVideo,
     * setVisibility(true), onVideoEnded and reaching endTime set it back to true.
     */
    public boolean controlFlag = true;
    /**
     * When false, the native player's start callback pauses right away and offers replay instead.
     */
    public boolean layoutVisible;
    /**
     * Result of the access check in playVideo; when false, both players pause as soon as they
     * start.
     */
    public boolean isShow;
    public CAYoutubeSupportFragment youtubeFragment;
    public YouTubePlayer youTubePlayer;
    public RelativeLayout videoProgressLayout;
    public View rootView;
    public Fragment fragment;
    public RelativeLayout replayLayout;
    public String videoDirectory;
    public CANativeVideoPlayer nativeVideoPlayer;
    public ImageView playButton;
    public SeekBar videoProgressBar;
    /**
     * Non-null only between startProgressUpdates and stopProgressUpdates; progressUpdater stops
     * rescheduling itself once it is null.
     */
    public Handler handler;
    public ImageView videoImage;
    public RelativeLayout videoLayout;
    public PlayerView nativePlayerView;
    /**
     * Pixel height of the player box, first derived from ratio in setViews and recomputed from the
     * real frame size in videoSize.
     */
    public int videoHeight;
    /**
     * Halved in landscape so the video takes half the screen width.
     */
    public int screenWidth;
    public View marginView;
    public View videoTopStrip;
    public float density;
    public RelativeLayout videoMainLayout;
    public ProPurchase proPurchase;
    /**
     * Runs once per second on the main looper while the YouTube clip plays. Elapsed time is
     * measured from startTime: with start 5000 and position 12000, the bar and label show 7000.
     * When the absolute position reaches endTime, it pauses, seeks back to the clip start, resets
     * the label and bar, shows the replay and pause overlays, and re-arms controlFlag. It then
     * returns without reposting, which ends the loop.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // A detached fragment, a stopped loop or a released player ends the loop here
                // without another post.
                if (fragment.getActivity() == null || handler == null || youTubePlayer == null) {
                    return;
                }
                long currentPosition = youTubePlayer.getCurrentTimeMillis();
                long elapsed = currentPosition;
                if (CAUtility.isValidString(startTime)) {
                    int videoStartLong = Integer.valueOf(startTime);
                    elapsed = currentPosition - videoStartLong;
                }
                videoProgressBar.setProgress((int) elapsed);
                // endTime is compared with the absolute player position, not with the elapsed
                // value shown on the bar.
                if (CAUtility.isValidString(endTime) &&
                        currentPosition >= Integer.valueOf(endTime)) {
                    youTubePlayer.pause();
                    if (CAUtility.isValidString(startTime)) {
                        youTubePlayer.seekToMillis(Integer.valueOf(startTime));
                    } else {
                        youTubePlayer.seekToMillis(0);
                    }
                    ((TextView) rootView.findViewById(R.id.videoCurrentTime)).setText("00:00");
                    videoProgressBar.setProgress(0);
                    rootView.findViewById(R.id.replayRL).setVisibility(View.VISIBLE);
                    controlFlag = true;
                    rootView.findViewById(R.id.pauseLayout).setVisibility(View.VISIBLE);
                    return;
                }
                ((TextView) rootView.findViewById(R.id.videoCurrentTime)).setText(CAUtility.timeFormatMinSec(elapsed));
                if (handler != null) {
                    // Posting through the field lets a later stopProgressUpdates remove this
                    // pending tick.
                    handler.postDelayed(progressUpdater, 1000);
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Only stores the fragment and root view; every view field stays null until setViews runs, so
     * it must be called first.
     */
    public CAVideoLayout(Fragment activity, View rootView) {
        this.fragment = activity;
        this.rootView = rootView;
    }

    /**
     * Reverses showProPurchase: hides the non-pro layout if one was ever created and restores the
     * top strip's translucent tint.
     */
    public void hideProPurchase() {
        if (proPurchase != null) {
            proPurchase.hideNonProLayout();
        }
        videoTopStrip.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.white_alpha_20));
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        CAUtility.showToast("Failed to Initialize!");
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean b) {
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        player.setFullscreen(false);
        player.setManageAudioFocus(true);

        try {
            if (!b) {
                player.loadVideo(videoPath);
                player.play();
                youTubePlayer = player;
            } else {
                player.play();
            }
            // Of the state callbacks, only video end and errors act.
            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onLoaded(String s) {
                }

                @Override
                public void onAdStarted() {
                }

                @Override
                public void onVideoStarted() {
                }

                @Override
                public void onVideoEnded() {
                    stopProgressUpdates();
                    videoImage.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pauseLayout).setVisibility(View.VISIBLE);
                    videoTopStrip.setVisibility(View.VISIBLE);
                    if (!isTaskLesson()) {
                        rootView.findViewById(R.id.proImage).setVisibility(View.VISIBLE);
                    }
                    rootView.findViewById(R.id.youtube_view).setVisibility(View.GONE);
                    controlFlag = true;
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    rootView.findViewById(R.id.youTubeLayout).setVisibility(View.VISIBLE);
                    // Only the unauthorized-overlay error, matched by name without case, restores
                    // the paused-state controls.
                    if (errorReason != null && YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY.toString().equalsIgnoreCase(errorReason.name())) {
                        videoTopStrip.setVisibility(View.VISIBLE);
                        if (!isTaskLesson()) {
                            rootView.findViewById(R.id.proImage).setVisibility(View.VISIBLE);
                        }
                        playButton.setImageResource(R.drawable.ic_media_play);
                        rootView.findViewById(R.id.pauseLayout).setVisibility(View.VISIBLE);
                    }
                }
            });


            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    if (!isShow) {
                        youTubePlayer.pause();
                    } else if (!fromUser && fragment.isAdded() && fragment.getActivity() instanceof CALesson && ((CALesson) fragment.getActivity()).isCurrentSlideVisited()) {
                        youTubePlayer.pause();
                        replayLayout.setVisibility(View.VISIBLE);
                    } else {
                        replayLayout.setVisibility(View.GONE);
                    }
                    videoProgressLayout.setVisibility(View.GONE);
                    rootView.findViewById(R.id.youTubeLayout).setVisibility(View.VISIBLE);
                    videoImage.setVisibility(View.GONE);
                    videoTopStrip.setVisibility(View.GONE);
                    rootView.findViewById(R.id.proImage).setVisibility(View.GONE);
                    if (controlFlag) {
                        controlFlag = false;
                        // The pause overlay brings youtube_view back, since onVideoEnded hides it,
                        // and resumes playback.
                        rootView.findViewById(R.id.pauseLayout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rootView.findViewById(R.id.youtube_view).setVisibility(View.VISIBLE);
                                if (youTubePlayer != null) {
                                    youTubePlayer.play();
                                }
                                rootView.findViewById(R.id.pauseLayout).setVisibility(View.GONE);
                            }
                        });

                        // Jumps to the clip start on the first play after each re-arm.
                        if (CAUtility.isValidString(startTime)) {
                            int videoStartLong = Integer.valueOf(startTime);
                            youTubePlayer.seekToMillis(videoStartLong);
                        }

                        try {
                            // Falls back to the full duration unless both bounds are present.
                            long duration = youTubePlayer.getDurationMillis();
                            long playLength = duration;
                            if (CAUtility.isValidString(startTime) && CAUtility.isValidString(endTime)) {
                                playLength = Long.valueOf(endTime) - Long.valueOf(startTime);
                            }
                            // The control bar appears only when the clip lasts at least 15000 ms.
                            // For example, start 10000 and end 20000 give 10000 ms, so no bar is
                            // shown. The layout listener grows videoLayout by the bar height and
                            // detaches once the bar has been measured.
                            if (playLength >= 15000) {
                                rootView.findViewById(R.id.controlLayout).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.controlLayout).getViewTreeObserver().addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                int controlBarHeight = rootView.findViewById(R.id.controlLayout).getHeight();
                                                // The height is written on every layout pass while
                                                // the bar still measures 0, and the listener
                                                // detaches once the height is positive.
                                                videoLayout.getLayoutParams().height = videoHeight + controlBarHeight;
                                                if (controlBarHeight > 0) {
                                                    rootView.findViewById(R.id.controlLayout).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                    videoLayout.requestLayout();
                                                }
                                            }
                                        }
                                );
                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                        // Seek bar maximum is the clip length: endTime, or the full duration,
                        // minus startTime. A 90000 ms video with only start 30000 gives 60000.
                        int timeDuration = youTubePlayer.getDurationMillis();
                        if (CAUtility.isValidString(endTime)) {
                            timeDuration = Integer.valueOf(endTime);
                        }
                        if (CAUtility.isValidString(startTime)) {
                            timeDuration -= Integer.valueOf(startTime);
                        }

                        videoProgressBar.setMax(timeDuration);
                        ((TextView) rootView.findViewById(R.id.videoDuration)).setText(CAUtility.timeFormatMinSec(timeDuration));
                        videoProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                // Only user drags seek; the setProgress calls from progressUpdater
                                // arrive with b false, so they do not loop back into seeking. With
                                // start 5000, dragging to 2000 seeks to 7000.
                                if (b) {
                                    if (CAUtility.isValidString(startTime)) {
                                        int videoEndLong = Integer.valueOf(startTime);
                                        i = i + videoEndLong;
                                    }
                                    youTubePlayer.seekToMillis(i);
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                        // Toggles between pause and play according to the player's current state.
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (youTubePlayer != null) {
                                    if (youTubePlayer.isPlaying()) {
                                        youTubePlayer.pause();
                                    } else {
                                        youTubePlayer.play();
                                    }
                                }
                            }
                        });

                        // The loop keeps posting while paused and stops at endTime, at video end
                        // or on stopVideo.
                        startProgressUpdates();
                    }
                    // Runs on every onPlaying, not only during setup, so the icon and overlay
                    // follow each resume.
                    playButton.setImageResource(R.drawable.ic_media_pause);
                    rootView.findViewById(R.id.pauseLayout).setVisibility(View.GONE);
                }

                @Override
                public void onPaused() {
                    videoTopStrip.setVisibility(View.VISIBLE);
                    if (!isTaskLesson()) {
                        rootView.findViewById(R.id.proImage).setVisibility(View.VISIBLE);
                    }
                    playButton.setImageResource(R.drawable.ic_media_play);
                    rootView.findViewById(R.id.pauseLayout).setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopped() {
                }

                @Override
                public void onBuffering(boolean b) {
                }

                @Override
                public void onSeekTo(int i) {
                }
            });

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Pauses the native player if it is playing, otherwise the YouTube player. The replay overlay
     * is shown even when neither was playing.
     */
    public void pauseVideo() {
        if (nativeVideoPlayer != null && nativeVideoPlayer.isPlaying()) {
            nativeVideoPlayer.pauseVideo();
        } else if (youTubePlayer != null && youTubePlayer.isPlaying()) {
            youTubePlayer.pause();
        }
        replayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the per-play flags, shows the loading overlay and containers, then runs the access
     * check. It next chooses a local or download path and starts the matching player. Returns
     * early if the fragment is detached, access is refused or the file is remote while offline.
     */
    public void playVideo(boolean fromUser) {
        if (!fragment.isAdded()) {
            return;
        }
        controlFlag = true;
        layoutVisible = true;
        this.fromUser = fromUser;
        videoProgressLayout.setVisibility(View.VISIBLE);
        videoMainLayout.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.VISIBLE);
        videoTopStrip.setVisibility(View.VISIBLE);

        // The video is shown only for lessons listed in LESSON_VIDEO_ARRAY, for pro users or for task lessons
        if (fragment.getActivity() instanceof CALesson && ((CALesson) fragment.getActivity()).getOrganisationId() == 0) {
            // A missing or unparsable stored array leaves isShow at its earlier value, unless the
            // pro or task-lesson test below sets it.
            try {
                String arrayString = Preferences.get(fragment.getActivity(), "LESSON_VIDEO_ARRAY", "");
                if (CAUtility.isValidString(arrayString)) {
                    int lessonNumber = ((CALesson) fragment.getActivity()).getLessonNumber();

                    JSONArray jsonArray = new JSONArray(arrayString);
                    boolean videoShow = false;
                    // Linear scan; with a stored array of 1, 3 and 7, lesson 3 is shown and lesson
                    // 4 is not.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int lesson = jsonArray.optInt(i);
                        if (lesson == lessonNumber) {
                            videoShow = true;
                            break;
                        }
                    }

                    isShow = videoShow;
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            if (Preferences.get(fragment.getActivity(), "IS_PRO_USER", false) ||
                    (fragment.getActivity() != null && fragment.getActivity() instanceof CALesson && ((CALesson) fragment.getActivity()).getTaskType() == 36)) {
                isShow = true;
            }
        } else {
            isShow = true;
        }

        // When access is refused, no player is created; the overlays are hidden and the pro
        // purchase layout is shown instead.
        if (!isShow) {
            replayLayout.setVisibility(View.GONE);
            videoProgressLayout.setVisibility(View.GONE);
            showProPurchase();
            return;
        }
        String baseDirectory = videoDirectory;
        // The local copy is used only when the activity reports the download complete and the file
        // exists.
        String filePath = baseDirectory + videoPath;

        if (!fragment.isAdded()) {
            return;
        }
        boolean isFileExists = false;
        if (fragment.getActivity() instanceof CALesson && ((CALesson) fragment.getActivity()).isDownloadCompleted(videoPath)) {
            File videoFile = new File(filePath);
            isFileExists = videoFile.exists();
        }

        if (!isFileExists) {
            // Otherwise the shared download path is used, which needs a connection; when offline,
            // the replay overlay is shown and nothing is played.
            filePath = TaskBulkDownloader.BASE_PATH + "Lesson_Video/" + videoPath;
            if (!CAUtility.isConnectedToInternet(fragment.getActivity())) {
                if (isShow) {
                    replayLayout.setVisibility(View.VISIBLE);
                }
                videoProgressLayout.setVisibility(View.GONE);
                return;
            }
        }
        Log.i("VideoTesting", "isFileExists = " + isFileExists);

        // A videoType of youtube, in any case, picks the YouTube fragment; any other value, null
        // included, uses the native player.
        if ("youtube".equalsIgnoreCase(videoType)) {
            // Taps on the fragment toggle play and pause through the same player field.
            youtubeFragment = new CAYoutubeSupportFragment(fragment.getActivity(), new CAYoutubeSupportFragment.ToggleListener() {
                @Override
                public void toggleControls() {
                    if (youTubePlayer != null) {
                        if (youTubePlayer.isPlaying()) {
                            youTubePlayer.pause();
                        } else {
                            youTubePlayer.play();
                        }
                    }
                }
            });
            youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
            // Replaces whatever youtube_view held. commitAllowingStateLoss avoids an exception if
            // the activity state has already been saved.
            FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.youtube_view, youtubeFragment);
            transaction.commitAllowingStateLoss();
        } else {
            // Any earlier native player is released before a new one takes the same view.
            if (nativeVideoPlayer != null) {
                nativeVideoPlayer.releasePlayer();
            }
            nativeVideoPlayer = new CANativeVideoPlayer(fragment.getActivity(), nativePlayerView, false, true);
            if (isCrop) {
                nativeVideoPlayer.setResizeMode(4);
            } else {
                nativeVideoPlayer.setResizeMode(1);
            }

            nativeVideoPlayer.setPlayerControl(new CANativeVideoPlayer.PlayerControl() {
                @Override
                public void start() {
                    if (videoProgressLayout.getVisibility() == View.GONE){
                        return;
                    }
                    videoImage.setVisibility(View.GONE);
                    // setVisibility(false) marks the slide as hidden, so playback is stopped and
                    // replay offered.
                    if (!layoutVisible) {
                        replayLayout.setVisibility(View.VISIBLE);
                        nativeVideoPlayer.pauseVideo();
                        videoProgressLayout.setVisibility(View.GONE);
                        return;
                    }
                    try {
                        // Controls appear only for clips of 15000 ms or longer. Clip length comes
                        // from the bounds when both are set, otherwise from the duration.
                        long duration = nativeVideoPlayer.getDuration();
                        if (CAUtility.isValidString(startTime) && CAUtility.isValidString(endTime)) {
                            long gap = Long.valueOf(endTime) - Long.valueOf(startTime);
                            if (gap >= 15000) {
                                nativeVideoPlayer.setController(true);
                            }
                        } else if (duration >= 15000) {
                            nativeVideoPlayer.setController(true);
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    if (!isShow) {
                        nativeVideoPlayer.pauseVideo();
                    } else if (!fromUser && fragment.isAdded() && fragment.getActivity() instanceof CALesson && ((CALesson) fragment.getActivity()).isCurrentSlideVisited()) {
                        nativeVideoPlayer.pauseVideo();
                        replayLayout.setVisibility(View.VISIBLE);
                    } else {
                        replayLayout.setVisibility(View.GONE);
                    }
                    videoProgressLayout.setVisibility(View.GONE);
                }

                @Override
                public void resume() {

                }

                @Override
                public void complete() {
                    if (isShow) {
                        replayLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void pause() {

                }

                @Override
                public void adPlaying() {

                }

                @Override
                public void adPause() {

                }

                @Override
                public void adEnded() {

                }

                @Override
                public void adResume() {

                }

                @Override
                public void buffering() {

                }

                @Override
                public void videoSize(int width, int height) {
                    if (width > 0 && height > 0) {
                        videoHeight = height * screenWidth / width;
                        videoLayout.getLayoutParams().width = screenWidth;
                        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                        ViewGroup.LayoutParams imageLayoutParams = videoImage.getLayoutParams();
                        ViewGroup.LayoutParams playerLayoutParams = nativePlayerView.getLayoutParams();
                        ViewGroup.LayoutParams screenImageParams = replayLayout.getLayoutParams();
                        // The chained assignment gives the box, thumbnail, player and replay
                        // overlay the same height.
                        screenImageParams.height = playerLayoutParams.height = imageLayoutParams.height = params.height = videoHeight;
                        LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) marginView.getLayoutParams();
                        marginParams.topMargin = videoHeight - (int) (110 * density);
                        if (fragment.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            marginParams.topMargin -= (int) (23 * density);
                        }
                        marginView.setLayoutParams(marginParams);
                    }
                }
            });

            // Bounds are applied only when both are present, converted from ms to microseconds, so
            // 5000 becomes 5000000.
            if (CAUtility.isValidString(startTime) && CAUtility.isValidString(endTime)) {
                nativeVideoPlayer.endTime = TimeUnit.MILLISECONDS.toMicros(Long.valueOf(endTime));
                nativeVideoPlayer.startTime = TimeUnit.MILLISECONDS.toMicros(Long.valueOf(startTime));
            }
            nativeVideoPlayer.setPlayer(filePath);
        }
    }

    /**
     * Called with the name of a video that has finished downloading. It replays only if the name
     * matches videoPath ignoring case, the local file exists and the native player is idle. It
     * counts as an automatic start, so a visited slide still pauses.
     */
    public void playVideoAgain(String videoName) {
        try {
            if (!videoName.equalsIgnoreCase(videoPath)) {
                return;
            }
            String baseDirectory = videoDirectory;
            String filePath = baseDirectory + videoPath;

            if (!fragment.isAdded()) {
                return;
            }
            boolean isFileExists = false;
            if (fragment.getActivity() instanceof CALesson && ((CALesson) fragment.getActivity()).isDownloadCompleted(videoPath)) {
                File videoFile = new File(filePath);
                isFileExists = videoFile.exists();
            }

            if (isFileExists && !nativeVideoPlayer.isPlaying()) {
                playVideo(false);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public void setControlFlag(boolean value) {
        this.controlFlag = value;
    }

    /**
     * Must run after videoPath and ratio are set, since the thumbnail name and box height come
     * from them, and before playVideo.
     */
    public void setViews() {
        replayLayout = (RelativeLayout) rootView.findViewById(R.id.replayRL);
        videoProgressLayout = (RelativeLayout) rootView.findViewById(R.id.videoProgress);
        videoTopStrip = rootView.findViewById(R.id.videoTopStrip);
        playButton = (ImageView) this.rootView.findViewById(R.id.playButton);
        videoProgressBar = (SeekBar) this.rootView.findViewById(R.id.videoPlayerProgress);
        videoLayout = (RelativeLayout) rootView.findViewById(R.id.videoLayout);
        videoImage = (ImageView) rootView.findViewById(R.id.videoImage);
        nativePlayerView = (PlayerView) rootView.findViewById(R.id.nativePlayer);
        marginView = rootView.findViewById(R.id.marginView);
        videoMainLayout = (RelativeLayout) rootView.findViewById(R.id.videoMainLayout);

        // Local copies live under the app's files directory in a fixed subfolder.
        String baseDirectory = fragment.getActivity().getFilesDir() + "/" + "Downloadable Lessons" + "/" + "lesson_videos" + "/";
        videoDirectory = baseDirectory;

        // A replay tap restarts as user-initiated, so the visited-slide auto-pause does not apply.
        replayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoProgressLayout.setVisibility(View.VISIBLE);
                replayLayout.setVisibility(View.GONE);
                playVideo(true);
            }
        });

        // Setting a listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        videoProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        rootView.findViewById(R.id.videoBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment.getActivity() != null && fragment.getActivity() instanceof CALesson) {
                    ((CALesson) fragment.getActivity()).backButtonPressed();
                }
            }
        });

        // Only hides the option button for the initial lesson; its click listener is still
        // attached below.
        if (fragment.getActivity() != null && fragment.getActivity() instanceof CALesson && ((CALesson) fragment.getActivity()).isInitialLesson) {
            rootView.findViewById(R.id.videoOptionButton).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.videoOptionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment.getActivity() != null && fragment.getActivity() instanceof CALesson) {
                    ((CALesson)fragment.getActivity()).showQuitMenu();
                }
            }
        });

        ImageView proImage = (ImageView) rootView.findViewById(R.id.proImage);
        proImage.setImageResource(CAProUtility.getAppropriateProPlanBadge(fragment.getActivity()));
        proImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getActivity(), CAProFeaturesList.class);
                // When the preference is absent, its default of 2 selects the newer feature list
                // screen.
                if ("2".equalsIgnoreCase(Preferences.get(fragment.getActivity(), "PRO_PURCHASE_SCREEN_TYPE", "2"))) {
                    intent = new Intent(fragment.getActivity(), CAProFeatureListNew.class);
                }
                intent.putExtra("Location", "VideoLesson");
                fragment.getActivity().startActivity(intent);
                fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        if (isTaskLesson()) {
            proImage.setVisibility(View.GONE);
        }
        if (Preferences.get(fragment.getActivity(), "IS_PRO_USER", false)) {
            rootView.findViewById(R.id.playTitle).setVisibility(View.GONE);
            rootView.findViewById(R.id.playSubTitle).setVisibility(View.GONE);
        }


        // Width comes from the display metrics and is halved in landscape, so 2400 px becomes
        // 1200.
        Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        density = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        int orientation = fragment.getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = screenWidth / 2;
        }

        // Square unless ratio is positive; ratio 1.777 at a width of 1080 gives 607.
        videoHeight = screenWidth;
        if (ratio > 0) {
            float ratioPixel = 1f * screenWidth / ratio;
            videoHeight = (int) ratioPixel;
        }

        videoLayout.getLayoutParams().width = screenWidth;
        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
        ViewGroup.LayoutParams imageLayoutParams = videoImage.getLayoutParams();
        ViewGroup.LayoutParams playerLayoutParams = nativePlayerView.getLayoutParams();
        ViewGroup.LayoutParams screenImageParams = replayLayout.getLayoutParams();
        screenImageParams.height = playerLayoutParams.height = imageLayoutParams.height = params.height = videoHeight;
        String videoName = videoPath.replace(".mp4", ".jpg");
        videoName = videoName.replace(".3gp", ".jpg");
        String imagePath = TaskBulkDownloader.BASE_PATH + "Lesson_Video/" + videoName;
        // A single override value asks Glide for a square of videoHeight pixels, with a tenth-size
        // thumbnail shown first.
        Glide.with(fragment).load(imagePath).thumbnail(0.1f).override(videoHeight).into(videoImage);

        // Same margin formula as videoSize: 110 dp above the box bottom, and 23 dp more in
        // landscape.
        LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) marginView.getLayoutParams();
        marginParams.topMargin = videoHeight - (int) (110 * density);
        if (fragment.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            marginParams.topMargin -= (int) (23 * density);
        }
        marginView.setLayoutParams(marginParams);

        // Keeps the YouTube container the same height as the native box.
        rootView.findViewById(R.id.youtube_view).getLayoutParams().height = videoHeight;
    }

    /**
     * Records whether the slide is on screen; showing it again re-arms controlFlag for the next
     * onPlaying.
     */
    public void setVisibility(boolean visibility) {
        layoutVisible = visibility;
        if (visibility) {
            controlFlag = true;
        }
    }

    public void showProPurchase() {
        // Acts only for non-pro users. The ProPurchase view is created on the first call and only
        // re-shown later.
        if (!Preferences.get(fragment.getActivity(), "IS_PRO_USER", false)) {
            replayLayout.setVisibility(View.GONE);

            if (proPurchase != null) {
                proPurchase.showNonProLayout();
            } else {
                proPurchase = new ProPurchase(fragment.getActivity(), rootView, fragment.getActivity().getString(R.string.lesson_native_video_pro), R.drawable.lesson_video, "VideoLesson");
            }
            videoTopStrip.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.transparent));
            // Lets the native video slide add its own purchase handling.
            if (fragment instanceof VideoNativePlayerSlideNew) {
                ((VideoNativePlayerSlideNew) fragment).showProPurchase();
            }
        }
    }

    public void showReplayLayout() {
        replayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the native player, though the field keeps the object. It then pauses and releases
     * the YouTube player and nulls the field, so any pending progress tick exits. The YouTube
     * layout is hidden, replay is shown, and the loop is stopped.
     */
    public void stopVideo() {
        try {
            if (nativeVideoPlayer != null) {
                nativeVideoPlayer.releasePlayer();
            }
            if (youTubePlayer != null) {
                youTubePlayer.pause();
                youTubePlayer.release();
                youTubePlayer = null;
                rootView.findViewById(R.id.youTubeLayout).clearFocus();
                rootView.findViewById(R.id.youTubeLayout).setVisibility(View.GONE);
            }
            replayLayout.setVisibility(View.VISIBLE);
            stopProgressUpdates();

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False whenever the fragment is not added, so badge logic treats a detached slide as a normal
     * lesson.
     */
    public final boolean isTaskLesson() {
        return (fragment.isAdded() && fragment.getActivity() instanceof CALesson && ((CALesson) fragment.getActivity()).getTaskType() == 36);
    }

    /**
     * Creates a fresh main-looper handler on each call and posts the first tick one second later.
     */
    public final void startProgressUpdates() {
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(progressUpdater, 1000);
    }

    /**
     * Removes the pending tick and nulls the handler, so a tick already running cannot reschedule
     * itself.
     */
    public final void stopProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
        }
    }
}
