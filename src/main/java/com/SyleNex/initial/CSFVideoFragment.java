/*
 * Shows the intro video screen of the initial setup flow. onCreateView reads per-language,
 * per-group settings from the INTRO_VIDEO_DATA preference, shows a thumbnail and, for a plain
 * video id, embeds a child YouTube player sized to the video's aspect ratio. A videoId starting
 * with "http" is instead played by CANativeVideoPlayer, created only when the flow makes this page
 * visible. Both players hide the thumbnail once playback starts and call loadNext on the host when
 * the video ends. The host activity must be an InitialSetupActivityDynamic, since its methods are
 * reached through casts throughout.
 */
package com.SyleNex.initial;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.Videos.CANativeVideoPlayer;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import org.json.JSONObject;
import java.util.Locale;

public class CSFVideoFragment extends InitialSetupFragment implements YouTubePlayer.OnInitializedListener {

    public FirebaseAnalytics firebaseAnalytics;

    public static final String API_KEY_VIDEO = "YOUR_YOUTUBE_API_KEY";
    /**
     * Default YouTube id, replaced when the stored settings supply a videoId; a value starting
     * with "http" selects the native player.
     */
    public String videoId = "yjNxHn2UPoY";
    public String placeHolderUrl;
    public boolean nextEnabled = true;
    public View rootView;
    public YouTubePlayerSupportFragment youTubeFragment;
    public YouTubePlayer youTubePlayer;
    public ImageView videoImage;
    public int screenHeight, screenWidth;
    public float density;
    public CANativeVideoPlayer nativePlayer;
    /**
     * Video dimensions in pixels, used only for their ratio when sizing the YouTube view;
     * overridable from the stored settings.
     */
    public int videoWidth = 200, videoHeight = 360;

    @Override
    public boolean canLoadNext() {
        // Returns true unless nextEnabled is changed elsewhere, so this page does not block moving
        // on.
        return nextEnabled;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intro_video, container, false);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Density converts dp amounts to pixels in the sizing below.
        density = metrics.density;

        videoImage = rootView.findViewById(R.id.videoImage);

        String introVideoData = Preferences.get(getActivity(), "INTRO_VIDEO_DATA", "");
        if(CAUtility.isValidString(introVideoData)) {
            try {
                // The settings are looked up by the lowercased source language, then "csf", then
                // the user's group; a missing level leaves the defaults.
                JSONObject jsonObject = new JSONObject(introVideoData).optJSONObject(Defaults.getInstance(getActivity()).fromLanguage.toLowerCase(Locale.US));
                String csfGroup = Preferences.get(getActivity(), "USER_CSF_GROUP", "");
                // Without a stored group no override is applied and the default video is used.
                if (jsonObject != null && CAUtility.isValidString(csfGroup)) {
                    jsonObject = jsonObject.optJSONObject("csf");
                    if (jsonObject != null) {
                        jsonObject = jsonObject.optJSONObject(csfGroup);
                        if (jsonObject != null) {
                            videoId = jsonObject.optString("videoId", videoId);
                            placeHolderUrl = jsonObject.optString("placeHolder", "");
                            videoHeight = jsonObject.optInt("height", videoHeight);
                            videoWidth = jsonObject.optInt("width", videoWidth);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Loaded before choosing a player so the thumbnail is present whichever one runs.
        loadThumbnail();
        if(!videoId.startsWith("http")) {
            youTubeFragment = new YouTubePlayerSupportFragment();
            youTubeFragment.initialize(API_KEY_VIDEO, this);
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();

            trans.replace(R.id.youtube_view, youTubeFragment);
            // Commits only while attached; allowing state loss avoids an exception if state has
            // already been saved.
            if(isAdded())
                trans.commitAllowingStateLoss();

            // Usable height leaves 60 dp off the screen height.
            int windowHeight = screenHeight - (int)(60 * density);
            // Height for full screen width at the video's aspect ratio, less 5 dp. Example:
            // 200x360 video, 1080 px wide, density 3: 360*1080/200 - 15 = 1929 px.
            int childHeight = Math.round(videoHeight * screenWidth * 1.0f/videoWidth * 1.0f - 5 * density);
            // If that is too tall, height is capped and width shrinks to keep the ratio. With a
            // 1920 px screen the cap is 1920 - 180 = 1740, so width becomes round(200*1740/360) =
            // 967.
            if(childHeight > windowHeight){
                screenWidth = Math.round(videoWidth * windowHeight * 1.0f/(videoHeight * 1.0f));
                childHeight = windowHeight;
            }

            // screenWidth now holds the possibly reduced width, not the display width.
            rootView.findViewById(R.id.youtube_view).getLayoutParams().width = screenWidth;
            rootView.findViewById(R.id.youtube_view).getLayoutParams().height = childHeight;
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.logEvent("InitialIntroVideoScreenShown", null);
        ((InitialSetupActivityDynamic) getActivity()).showNextButton();

        return rootView;
    }

    public final void setupNativePlayer(){
        // Shows the native player view and hides the YouTube container so only one occupies the
        // layout.
        PlayerView playerView = rootView.findViewById(R.id.nativePlayer);
        playerView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.youtube_view).setVisibility(View.GONE);

        nativePlayer = new CANativeVideoPlayer(getActivity(), playerView, false, true);
        nativePlayer.setPlayerControl(new CANativeVideoPlayer.PlayerControl() {
            @Override
            public void buffering() {

            }

            @Override
            public void start() {
                ((InitialSetupActivityDynamic)getActivity()).showNextButton();
                ((InitialSetupActivityDynamic)getActivity()).hideBottomShadow();
                rootView.findViewById(R.id.imageLayout).setVisibility(View.GONE);
            }

            @Override
            public void pause() {

            }

            @Override
            public void resume() {

            }

            @Override
            public void complete() {
                ((InitialSetupActivityDynamic)getActivity()).loadNext();
            }

            @Override
            public void adPlaying() {

            }

            @Override
            public void adEnded() {

            }

            @Override
            public void adPause() {

            }

            @Override
            public void adResume() {

            }

            @Override
            public void videoSize(int width, int height) {

            }
        });
        // Zoom mode fills the view, cropping the video if the aspect ratios differ.
        nativePlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        nativePlayer.setPlayer(videoId);
    }

    public final void loadThumbnail(){
        // For a YouTube id the thumbnail is the platform's first image for that video; for a
        // direct URL the configured placeholder is used instead, which stays null if no settings
        // were read.
        String imageUrl = videoId + "/" + "0.jpg";
        imageUrl = "https://img.youtube.com/vi/" + imageUrl;
        if(videoId.startsWith("http")){
            imageUrl = placeHolderUrl;
        }
        // Glide tied to this fragment stops the load when the fragment's lifecycle ends.
        Glide.with(this).asBitmap().load(imageUrl).centerCrop().into(videoImage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Releases whichever player exists; errors are logged only in debug mode.
            if(youTubePlayer != null)
                youTubePlayer.release();
            if(nativePlayer != null)
                nativePlayer.releasePlayer();
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        CAUtility.showToast("Failed to Initialize!");
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        youTubePlayer.setManageAudioFocus(true);

        try {
            // The flag reports a restored player. A new one loads and starts the video and is kept
            // in the field, which onDestroyView and setVisibility use to pause and release it.
            if (!b) {
                youTubePlayer.loadVideo(videoId);
                youTubePlayer.play();
                this.youTubePlayer = youTubePlayer;
            } else {
                youTubePlayer.play();
            }

            youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onLoaded(String videoId) {
                    ((InitialSetupActivityDynamic)getActivity()).showNextButton();
                    ((InitialSetupActivityDynamic)getActivity()).hideBottomShadow();
                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onVideoStarted() {

                }

                @Override
                public void onVideoEnded() {
                    ((InitialSetupActivityDynamic)getActivity()).loadNext();
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    // On error the YouTube view is kept visible.
                    rootView.findViewById(R.id.youtube_view).setVisibility(View.VISIBLE);
                }
            });

            youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    // When playback starts, the thumbnail and native player are hidden so the
                    // YouTube view is shown alone.
                    rootView.findViewById(R.id.youtube_view).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.imageLayout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.nativePlayer).setVisibility(View.GONE);
                    ((InitialSetupActivityDynamic)getActivity()).showNextButton();
                    ((InitialSetupActivityDynamic)getActivity()).hideBottomShadow();
                }

                @Override
                public void onPaused() {

                }

                @Override
                public void onStopped() {

                }

                @Override
                public void onBuffering(boolean b) {

                }

                @Override
                public void onSeekTo(int millis) {

                }
            });
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current id, which may have come from the stored settings rather than the
        // default.
        outState.putString("videoId", videoId);
    }

    @Override
    public void setVisibility(boolean visible) {
        if(visible){
            // The native player is built here rather than in onCreateView, so it is set up each
            // time the page becomes visible.
            if(videoId.startsWith("http")){
                setupNativePlayer();
            }

            CAAnalyticsUtility.sendScreenName(getActivity(), "CSFVideoFragment");
            ((InitialSetupActivityDynamic)getActivity()).showNextButton();
        }else{
            // Leaving the page pauses a playing YouTube video and releases the native player,
            // stopping background sound.
            try {
                if(youTubePlayer != null && youTubePlayer.isPlaying())
                    youTubePlayer.pause();

                if(nativePlayer != null)
                    nativePlayer.releasePlayer();
            }catch (Exception e){
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }
        }
    }
}
