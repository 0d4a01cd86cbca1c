/*
 * Turns a vertical list into an autoplay video feed: one shared PlayerView and CANativeVideoPlayer
 * are moved into whichever list item is most visible when scrolling stops. playVideo picks the
 * item, rebinds the view fields from its VideoPlayerViewHolder, wires its controls and hands the
 * media path to the player. The player's start callback then calls showPlayer, which attaches the
 * view, starts the progress and bar-hiding timers, records the view and prefetches the next item.
 * A tap on the item toggles pause through toggleClickListener, and detachPlayerView returns an
 * item to its poster state when it leaves the window. The timers, view fields and flags are shared
 * state that these paths replace or clear; the two Handlers run on the main looper, while
 * recordVideoView talks to the server on its own thread.
 */
package com.SyleNex.Videos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Needs a LinearLayoutManager, since every position lookup casts getLayoutManager() to it, and
 * item views whose tag is a VideoPlayerViewHolder.
 */
public class VideoPlayerRecyclerView extends RecyclerView {

    private static final String TAG = "VideoPlayerRecyclerView";
    // UI
    public FrameLayout mediaContainer;
    /**
     * These UI references are rebound to the views of the chosen item each time playVideo picks a
     * new one, so they always point into whichever row holds the player.
     */
    public RelativeLayout topBar;
    public ImageView posterImage;
    public RelativeLayout bottomBar;
    public LinearLayout shareLayout;
    public TextView durationText;
    public LinearLayout nextButton;
    public RelativeLayout infoOverlay;
    public ProgressBar bufferingProgress;
    public SeekBar progressSeekBar;
    public ImageView optionsButton;
    public ImageView playPauseButton;

    /**
     * One PlayerView is created in init and reused for every item; it is only ever added to the
     * media_container of the current item.
     */
    public PlayerView playerView;
    public CANativeVideoPlayer videoPlayer;

    // vars
    public ArrayList<TipVideo> mediaObjects = new ArrayList<>();
    /**
     * Display size in pixels, read once in init; getVisibleVideoSurfaceHeight measures items
     * against these values.
     */
    public int screenWidth = 0, screenHeight = 0;
    /**
     * True from showPlayer adding the view until detachPlayerFromParent removes it; the start
     * callback checks it before calling showPlayer.
     */
    public boolean isPlayerAttached;
    /**
     * Set by pausePlayer and cleared only by resumePlayer; while true, showPlayer pauses right
     * away and a tap on a paused item does not restart playback.
     */
    public boolean isPaused;

    // controlling playback state
    public int currentIndex = -1;
    /**
     * Root view of the item holding the player; the child-detach listener in init compares against
     * it, and it carries toggleClickListener while the player is attached.
     */
    public View currentItemView;
    public Context appContext;
    /**
     * Main-looper handlers for the 3-second bar hide and the 1-second progress tick; null means
     * nothing is pending, and each is cancelled and dropped before being replaced.
     */
    public Handler hideHandler, progressHandler;

    public VideoPlayerRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Pauses by simulating a tap on the current item, which runs toggleClickListener; the tap only
     * pauses when infoOverlay is INVISIBLE, that is while the video plays, and because isPaused is
     * already true the resume branch does nothing.
     */
    public void pausePlayer() {
        isPaused = true;
        if (videoPlayer != null && currentItemView != null) {
            // callOnClick exists from API 15 and calls the listener directly, while performClick
            // also plays the click sound and sends accessibility events.
            if (Build.VERSION.SDK_INT >= 15) {
                currentItemView.callOnClick();
            } else {
                currentItemView.performClick();
            }
        }
    }

    /**
     * Chooses among the items on screen the same way as after a scroll that has not reached the
     * end of the list.
     */
    public void playFirstVideo() {
        playVideo(false);
    }

    /**
     * When isEndOfList is true the last item in mediaObjects is chosen outright; otherwise only
     * the first visible item and the one right after it compete.
     */
    public void playVideo(boolean isEndOfList) {
        CALogUtility.d(TAG, "playVideo: isEndOfList = " + isEndOfList);
        int targetPosition;

        if (!isEndOfList) {
            int startPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            int endPosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();

            // if there is more than 2 list-items on the screen, set the difference to be 1
            if (endPosition - startPosition > 1) {
                // Example: first visible 3 and last visible 6 give 6 - 3 = 3 > 1, so endPosition
                // becomes 4 and only items 3 and 4 are compared.
                endPosition = startPosition + 1;
            }

            CALogUtility.d(TAG, "playVideo: 1 startPosition = " + startPosition);
            CALogUtility.d(TAG, "playVideo: 2 endPosition = " + endPosition);
            // something is wrong. return.
            if (startPosition < 0 || endPosition < 0) {
                // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no item
                // is laid out, for example with an empty list, so nothing is played.
                return;
            }

            CALogUtility.d(TAG, "playVideo: startPosition = " + startPosition);
            CALogUtility.d(TAG, "playVideo: endPosition = " + endPosition);

            if (startPosition != endPosition) {
                int startPositionVideoHeight = getVisibleVideoSurfaceHeight(startPosition);
                int endPositionVideoHeight = getVisibleVideoSurfaceHeight(endPosition);
                // The item with more on-screen height wins and a tie goes to the later item;
                // heights 300 for item 3 and 1500 for item 4 pick item 4.
                targetPosition = startPositionVideoHeight > endPositionVideoHeight ? startPosition : endPosition;

                CALogUtility.d(TAG, "playVideo: 1 targetPosition = " + targetPosition);
            } else {
                targetPosition = startPosition;

                CALogUtility.d(TAG, "playVideo: 2 targetPosition = " + targetPosition);
            }
        } else {
            // At the bottom of the list the last item plays even if an earlier item shows more of
            // itself.
            targetPosition = mediaObjects.size() - 1;

            CALogUtility.d(TAG, "playVideo: 3. targetPosition = " + targetPosition);
        }

        CALogUtility.d(TAG, "playVideo: target position: " + targetPosition);

        // video is already playing so return
        if (targetPosition == currentIndex) {
            // The same item is already chosen, so the player keeps running and nothing is rebound
            // or re-wired.
            return;
        }

        // set the position of the list-item that is to be played
        currentIndex = targetPosition;
        if (playerView == null) {
            return;
        }

        // remove any old surface views from previously playing videos
        playerView.setVisibility(INVISIBLE);
        // The view must have no parent before showPlayer adds it to the new item's container,
        // since ViewGroup.addView throws for a child that already has a parent; it is hidden first
        // so the old item shows no stale frame.
        detachPlayerFromParent(playerView);

        // Child indices count from the first laid-out item, so the adapter position is shifted:
        // target 4 with first visible 3 gives child 1.
        int currentPosition =
                targetPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();

        View child = getChildAt(currentPosition);
        if (child == null) {
            return;
        }

        // The adapter is expected to store the VideoPlayerViewHolder as the item view's tag;
        // without one, currentIndex goes back to -1 so a later call can try this item again.
        VideoPlayerViewHolder holder = (VideoPlayerViewHolder) child.getTag();
        if (holder == null) {
            currentIndex = -1;
            return;
        }

        posterImage = holder.thumbnail;
        bufferingProgress = holder.videoProgressBar;
        // Reassigned only after the detach above, so the previous item lost its click listener
        // while this field still pointed at it.
        currentItemView = holder.itemView;
        topBar = holder.topHeader;
        shareLayout = holder.shareButton;
        infoOverlay = holder.pauseButton;
        progressSeekBar = holder.videoProgress;
        playPauseButton = holder.playButton;
        durationText = holder.remainingTimeText;
        nextButton = holder.nextVideo;
        bottomBar = holder.bottomLayout;
        mediaContainer = currentItemView.findViewById(R.id.media_container);
        optionsButton = holder.backButton;

        // Taps on the item now pause and resume the shared player; detachPlayerFromParent clears
        // this listener when the player leaves the item.
        currentItemView.setOnClickListener(toggleClickListener);

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; setProgress calls from the progress tick also fire
                // this callback, with fromUser false, and must not move playback.
                if (fromUser) {
                    videoPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is a string resource, a newline and a link ending in the current
                // item's id, read from currentIndex at tap time rather than when the listener was
                // set.
                String link = appContext.getString(R.string.learn_text) + "\n" + "https://share.example/TipVideos/" + mediaObjects.get(currentIndex).id;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
                // A missing share target or any other failure is swallowed, with the stack trace
                // printed only in debug mode.
                try {
                    getContext().startActivity(Intent.createChooser(sharingIntent, "Choose an option to share"));
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });

        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayerRecyclerAdapter adapter = (VideoPlayerRecyclerAdapter) getAdapter();
                // Scrolls to the item after the current one only when the adapter has it, so on
                // the last item the tap does nothing; playback moves only when playVideo later
                // picks the new item.
                int currentPosition = currentIndex + 1;
                if (adapter.getItemCount() > currentPosition) {
                    smoothScrollToPosition(currentPosition);
                }
            }
        });

        // Build the media item.
        new DefaultDataSourceFactory(appContext, Util.getUserAgent(appContext, "RecyclerView VideoPlayer"));
        // Only the path is handed over here; the view is attached later by showPlayer once the
        // player reports readiness through PlayerControl.start, and a null path leaves the item
        // showing its poster.
        String mediaUrl = mediaObjects.get(targetPosition).path;
        if (mediaUrl != null) {
            if (videoPlayer != null) {
                videoPlayer.setPlayer(mediaUrl);
            }
        }
    }

    /**
     * Called from the start callback in init once media is ready; it relies on playVideo having
     * bound the view fields, which it uses without null checks.
     */
    public final void showPlayer() {
        // video prepared. make the player visible.
        mediaContainer.addView(playerView);
        // Marked right after adding so that the start callback, which tests this flag, does not
        // add the view a second time.
        isPlayerAttached = true;
        playerView.requestFocus();
        playerView.setVisibility(VISIBLE);
        playerView.setAlpha(1);
        posterImage.setVisibility(GONE);
        shareLayout.setVisibility(VISIBLE);
        topBar.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        infoOverlay.setVisibility(INVISIBLE);

        //Show next video icon
        if (currentIndex < getAdapter().getItemCount() - 1) {
            // The next arrow shows on every item except the last adapter item.
            nextButton.setVisibility(VISIBLE);
        } else {
            nextButton.setVisibility(GONE);
        }

        if (isPaused) {
            // When paused, the video view is shown and then paused through a simulated tap, and
            // everything below is skipped: no hide timer, no progress tick, no view record, no
            // prefetch and no event.
            pausePlayer();
            return;
        }

        if (hideHandler != null) {
            // Any pending hide is cancelled before a new one is scheduled, so two hide timers
            // never overlap.
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler = null;
        }
        hideHandler = new Handler(Looper.getMainLooper());
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hideHandler == null) {
                    // Handler was cancelled. No action here.
                    return;
                }

                animateTopBar(INVISIBLE);
                animateBottomBar(INVISIBLE);
            }
        }, 3000);

        // The seek bar works in the player's own position units: its max is the duration and the
        // tick below writes current and buffered positions into it; a duration beyond int range is
        // cut by the cast.
        progressSeekBar.setMax((int) videoPlayer.getDuration());

        progressSeekBar.setProgress(0);
        progressSeekBar.setSecondaryProgress(0);

        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }

        durationText.setText(CAUtility.timeFormatMinSec(videoPlayer.getDuration()));

        progressHandler = new Handler(Looper.getMainLooper());
        // The tick runs at once and reposts itself every 1000 ms until the position reaches the
        // duration; then it stops, sets the play icon and pins the bar at the end, e.g. duration
        // 60000 and position 60000 give progress 60000 and no repost.
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null handler means detachPlayerView, releasePlayer or a new showPlayer
                    // cancelled this tick, since each nulls or replaces the field.
                    if (progressHandler == null) {
                        return;
                    }
                    long current = videoPlayer.getCurrentPosition();
                    long length = videoPlayer.getDuration();
                    long buffer = videoPlayer.getBufferedPosition();

                    if (current >= length) {
                        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                        playPauseButton.setTag("play");
                        current = length;
                    } else {
                        if (progressHandler == null) {
                            return;
                        }
                        progressHandler.postDelayed(this, 1000);
                    }

                    progressSeekBar.setProgress((int) current);
                    progressSeekBar.setSecondaryProgress((int) buffer);

                } catch (Exception e) {
                    // An exception thrown before the repost ends the tick for good; one thrown by
                    // the seek bar updates after the repost does not stop it.
                    e.printStackTrace();
                }
            }
        });

        // One view record per showPlayer call, sent on a background thread.
        recordVideoView(mediaObjects.get(currentIndex).id);

        try {
            // Cache next video if current one is starting playing.
            if (currentIndex + 1 < mediaObjects.size()) {
                // Prefetches the next item's media by its path and title while the current one
                // starts; failures are printed only in debug mode.
                CANativeVideoPlayer.cacheNextVideo(appContext, mediaObjects.get(currentIndex + 1).path, mediaObjects.get(currentIndex + 1).title);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // Send Event about video watching to server.
        VideoPlayerRecyclerAdapter adapter = ((VideoPlayerRecyclerAdapter) getAdapter());
        // A "tipVideo" event is sent through the adapter only when one is set.
        if (adapter != null) {
            adapter.sendVideoEvent(mediaObjects.get(currentIndex).id, "tipVideo");
        }
    }

    public final void recordVideoView(final String targetId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request carries the user id, the item id, a video flag and the user's code,
                // sent as the storeShortVideoViews action.
                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
                nameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(appContext)));
                nameValuePairs.add(new CAServerParameter("targetId", targetId));
                nameValuePairs.add(new CAServerParameter("video", "true"));
                nameValuePairs.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(appContext)));

                try {
                    // Offline, the request is queued in the unsynced list instead of being sent.
                    if (!CAUtility.isConnectedToInternet(appContext)) {
                        CAUtility.addToUnsyncedList(appContext, "https://api.example/app/home.php", "storeShortVideoViews", nameValuePairs);
                        return;
                    }
                    String response = CAServerInterface.callPHPActionSync(appContext, "storeShortVideoViews", nameValuePairs);
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without a "success" key is queued as well; a response that is not
                    // JSON throws, is caught below and is not queued.
                    if (!jsonObject.has("success")) {
                        CAUtility.addToUnsyncedList(appContext, "https://api.example/app/home.php", "storeShortVideoViews", nameValuePairs);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Frees the player and cancels both the tick and the hide timer; afterwards videoPlayer is
     * null, so playVideo skips handing over media.
     */
    public void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
            videoPlayer = null;
        }

        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }

        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler = null;
        }
        currentItemView = null;
    }

    public void resumePlayer() {
        // Clears the flag only; playback does not start here but on the next tap or the next
        // showPlayer.
        isPaused = false;
    }

    /**
     * infoOverlay being INVISIBLE is taken as playing: a tap then pauses and shows the overlay,
     * while a tap with the overlay visible resumes unless isPaused is set, in which case nothing
     * happens.
     */
    public View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Remove existing callback for hiding top/bottom bars first.
            if (hideHandler != null) {
                hideHandler.removeCallbacksAndMessages(null);
                hideHandler = null;
            }
            // Pause path: the overlay and both bars stay up with no hide timer until the next tap.
            if (infoOverlay.getVisibility() == INVISIBLE) {
                videoPlayer.pauseVideo();
                //Show top and bottom bars
                infoOverlay.setVisibility(VISIBLE);
                topBar.setVisibility(VISIBLE);
                bottomBar.setVisibility(VISIBLE);
                //Change the drawable of playButton to play
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                playPauseButton.setTag("play");
            } else if (!isPaused) {
                // Resume path: the bars stay visible for 3 seconds, then slide out.
                infoOverlay.setVisibility(INVISIBLE);
                topBar.setVisibility(VISIBLE);
                bottomBar.setVisibility(VISIBLE);
                videoPlayer.startVideo();
                hideHandler = new Handler(Looper.getMainLooper());
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hideHandler == null) {
                            // Handler was cancelled. No action here.
                            return;
                        }

                        animateTopBar(INVISIBLE);
                        animateBottomBar(INVISIBLE);
                    }
                }, 3000);
                //Change the drawable of playButton to pause
                playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                playPauseButton.setTag("pause");
            }
        }
    };

    /**
     * Returns the video playerview to the original state.
     */
    public final void detachPlayerView() {
        // Does nothing unless the player is attached, so a second call has no effect.
        if (isPlayerAttached) {
            detachPlayerFromParent(playerView);
            // Resetting currentIndex lets playVideo choose this item again after it scrolls back
            // into view.
            currentIndex = -1;
            playerView.setVisibility(INVISIBLE);
            posterImage.setVisibility(VISIBLE);
            topBar.setVisibility(VISIBLE);
            bottomBar.setVisibility(INVISIBLE);
            progressSeekBar.setProgress(0);
            progressSeekBar.setSecondaryProgress(0);
            // The icon returns to pause so the item matches the look of a freshly started video.
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            playPauseButton.setTag("pause");
            shareLayout.setVisibility(INVISIBLE);
            if (hideHandler != null) {
                hideHandler.removeCallbacksAndMessages(null);
                hideHandler = null;
            }
            if (progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }
            nextButton.setVisibility(INVISIBLE);
            infoOverlay.setVisibility(INVISIBLE);
        }
    }

    public final void detachPlayerFromParent(PlayerView playerView) {
        // remove exoplayer view from view hierarchy
        ViewGroup parent = ((ViewGroup) playerView.getParent());
        // A view without a parent has nothing to remove.
        if (parent == null) {
            return;
        }

        // isPlayerAttached and the click listener change only when the view was really found in
        // the parent.
        int index = parent.indexOfChild(playerView);
        if (index >= 0) {
            parent.removeViewAt(index);
            isPlayerAttached = false;
            if (currentItemView != null) {
                // just in case. remove clickListener.
                currentItemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Plays the most visible video once scrolling has stopped.
     *
     * @param recyclerView
     * @param newState     Scroll state of the recyclerview
     */
    public void scrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only an idle list chooses a video, so nothing switches during a drag or fling.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            CALogUtility.d(TAG, "onScrollStateChanged: called 2.");

            // set the poster image visible until any new video starts to play
            if (posterImage != null) {
                // The poster covers the item until the player's start callback reveals the video.
                posterImage.setVisibility(VISIBLE);
            }

            // canScrollVertically(1) is false at the bottom of the list, which is where the last
            // item is forced.
            if (!recyclerView.canScrollVertically(1)) {
                playVideo(true);
            } else {
                playVideo(false);
            }
        }
    }

    public void setMediaObjects(ArrayList<TipVideo> mediaObjects) {
        // Replaces the list reference; playVideo and showPlayer index it by adapter position, so
        // it has to match the adapter's items.
        this.mediaObjects = mediaObjects;
    }

    /**
     * Returns how much of the item at the given adapter position is visible on the screen,
     * or 0 if that item is not laid out.
     *
     * @param playPosition
     * @return
     */
    public final int getVisibleVideoSurfaceHeight(int playPosition) {
        // Same shift from adapter position to child index as in playVideo; a position that is not
        // laid out gives a null child and 0.
        int at = playPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        CALogUtility.d(TAG, "getVisibleVideoSurfaceHeight: at: " + at);

        View child = getChildAt(at);
        if (child == null) {
            return 0;
        }

        int[] location = new int[2];
        // location[1] is the item's top edge in window coordinates.
        child.getLocationInWindow(location);

        if (location[1] < 0) {
            return location[1] + screenWidth;
        } else {
            // For an item starting on screen the result is the space from its top to the screen
            // bottom: top 500 on a 1920-pixel screen gives 1420, whatever the item's own height.
            return screenHeight - location[1];
        }
    }

    public final void init(Context context) {
        CALogUtility.d(TAG, "init: called.");
        // The application context is the one kept for the player, resources and the background
        // request, so they do not hold the hosting activity.
        appContext = context.getApplicationContext();
        // The size is read once here; a later rotation does not update screenWidth and
        // screenHeight.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;

        // ExoPlayer
        playerView = new PlayerView(appContext);

        try {
            if (videoPlayer != null) {
                videoPlayer.releasePlayer();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        videoPlayer = new CANativeVideoPlayer(appContext, playerView, false, true);
        // RESIZE_MODE_ZOOM fills the item with the video, cropping it instead of leaving bars
        // around it.
        videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        if (posterImage != null) {
            posterImage.setVisibility(VISIBLE);
        }

        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // When the item holding the player leaves the window, the player is removed and
                // the item reset, so a recycled view does not carry the player into another
                // position.
                if (currentItemView != null && currentItemView.equals(view)) {
                    detachPlayerView();
                }
            }
        });

        // These callbacks are how the player reports its state; start is what finally shows the
        // view after playVideo hands over the path.
        videoPlayer.setPlayerControl(new CANativeVideoPlayer.PlayerControl() {
            @Override
            public void start() {
                CALogUtility.d(TAG, "onPlayerStateChanged: Ready to play.");
                if (bufferingProgress != null) {
                    bufferingProgress.setVisibility(GONE);
                }

                // If start fires again while the view is attached, showPlayer is not repeated.
                if (!isPlayerAttached) {
                    showPlayer();
                }
            }

            @Override
            public void pause() {
            }

            @Override
            public void resume() {
            }

            @Override
            public void complete() {
                CALogUtility.d(TAG, "onPlayerStateChanged: Video ended.");
                // On completion the player rewinds and pauses, shows the paused overlay, then
                // simulates a tap on the next arrow, which scrolls on when a next item exists.
                videoPlayer.seekTo(0L);
                videoPlayer.pauseVideo();
                //Show top and bottom bars
                infoOverlay.setVisibility(VISIBLE);
                topBar.setVisibility(VISIBLE);
                bottomBar.setVisibility(VISIBLE);
                //Change the drawable of playButton to play
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                playPauseButton.setTag("play");
                // End of Video play.
                if (Build.VERSION.SDK_INT >= 15) {
                    // callOnClick calls the listener directly from API 15; older versions fall
                    // back to performClick.
                    nextButton.callOnClick();
                } else {
                    nextButton.performClick();
                }
            }

            @Override
            public void buffering() {
                CALogUtility.d(TAG, "onPlayerStateChanged: Buffering video.");
                // buffering only shows the spinner; start hides it again.
                if (bufferingProgress != null) {
                    bufferingProgress.setVisibility(VISIBLE);
                }
            }

            @Override
            public void adPlaying() {
                //Not needed here.
            }

            @Override
            public void adResume() {
                //Not needed here.
            }

            @Override
            public void adPause() {
                //Not needed here.
            }

            @Override
            public void adEnded() {
                //Not needed here.
            }

            @Override
            public void videoSize(int width, int height) {

            }
        });
    }

    /**
     * Slides the top bar in or out; a null bar or a bar already in the asked state is left
     * untouched.
     */
    public final void animateTopBar(final int visibility) {
        if (topBar == null || ((visibility == VISIBLE) && topBar.getVisibility() == VISIBLE) || ((visibility == INVISIBLE) && topBar.getVisibility() == INVISIBLE)) {
            //No action needed currently.
        } else {
            Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.top_out_200ms);
            // For showing, the bar becomes visible before the animation so the slide-in can be
            // seen; for hiding, it stays visible during the slide-out and is hidden when the
            // animation ends.
            if (visibility == VISIBLE) {
                animation = AnimationUtils.loadAnimation(appContext, R.anim.top_in_200ms);
                topBar.setVisibility(visibility);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //No actions.
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Checked again at the end because the bar's state may have changed during the
                    // animation, for example through a tap.
                    if (topBar == null || ((visibility == VISIBLE) && topBar.getVisibility() == VISIBLE) || ((visibility == INVISIBLE) && topBar.getVisibility() == INVISIBLE)) {
                        //No action needed currently.
                    } else {
                        topBar.setVisibility(visibility);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    //No actions.
                }
            });
            topBar.startAnimation(animation);
        }
    }

    /**
     * Mirror of animateTopBar for the bottom bar, using the bottom in and out animations.
     */
    public final void animateBottomBar(final int visibility) {
        if (bottomBar == null || ((visibility == VISIBLE) && bottomBar.getVisibility() == VISIBLE) || ((visibility == INVISIBLE) && bottomBar.getVisibility() == INVISIBLE)) {
            //No action needed currently.
        } else {
            Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_out_200ms);
            if (visibility == VISIBLE) {
                animation = AnimationUtils.loadAnimation(appContext, R.anim.bottom_in_200ms);
                bottomBar.setVisibility(visibility);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //No actions.
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Same recheck as for the top bar, so a state set during the animation is not
                    // overwritten needlessly.
                    if (bottomBar == null || ((visibility == VISIBLE) && bottomBar.getVisibility() == VISIBLE) || ((visibility == INVISIBLE) && bottomBar.getVisibility() == INVISIBLE)) {
                        //No action needed currently.
                    } else {
                        bottomBar.setVisibility(visibility);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    //No actions.
                }
            });
            bottomBar.startAnimation(animation);
        }
    }
}
