/*
 * Pairs a YouTube player, loaded with the id taken from the "path" extra, with a question panel
 * whose questions DatabaseInterface returns for the "KEY" video. Once the player initialises it is
 * kept for the play and pause icons. processSubtitles shows the question at lastPosition, answer
 * scores one tap per question and records a right one, and the next icon moves lastPosition on.
 * subtitleJson, lastPosition and isAnswered are shared across these steps.
 */
package com.SyleNex.practice.videos;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SyleNex.app.CAYouTubeBaseActivity;
import com.SyleNex.database.DatabaseInterface;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The video lesson in its old, YouTube form (a task whose isYoutubeLink is "1"): plays the video
 * whose YouTube id or link comes as "path" on the YouTube player, with the title, and the video's
 * questions from the local question table as three options under it.
 */
public class VideoDetails extends CAYouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    public DatabaseInterface databaseInterface;
    public String videoId;
    public String youtubeId;
    /**
     * Passed to the question query; nothing here changes it from 0.
     */
    public int connectionAttempts = 0;
    public JSONArray questionsJson;
    /**
     * Starts empty so processSubtitles can run before loading; onCreate replaces it with the
     * loaded questions when there are any.
     */
    public JSONArray subtitleJson = new JSONArray();
    /**
     * Index of the question shown; it only moves forward, through the next icon.
     */
    public int lastPosition = 0;
    public boolean isPlaying = false;
    public boolean isFullscreen = false;
    public boolean isSubtitleVisible = false;
    /**
     * Set once a question is answered, so a second tap cannot score it again.
     */
    public boolean isAnswered = false;
    public boolean isReadyToPlay = false;
    public float touchDownX;
    public float touchDownY;
    public TextView titleText;
    public Button option1Button;
    public Button option2Button;
    public Button option3Button;
    public View playIcon;
    public View pauseIcon;
    public View nextIcon;
    public View wordView;
    public TextView timeView;
    public View topLayout;
    public View wordContainer;
    public View savedState;
    public View hintContainer;
    public YouTubePlayer youTubePlayer;
    /**
     * Right answers in this session.
     */
    public int correctCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        databaseInterface = new DatabaseInterface(this);
        titleText = findViewById(R.id.titleText);
        option1Button = findViewById(R.id.option1Button);
        option2Button = findViewById(R.id.option2Button);
        option3Button = findViewById(R.id.option3Button);
        playIcon = findViewById(R.id.playIcon);
        pauseIcon = findViewById(R.id.pauseIcon);
        nextIcon = findViewById(R.id.nextIcon);
        wordView = findViewById(R.id.wordView);
        timeView = findViewById(R.id.timeView);
        topLayout = findViewById(R.id.topLayout);
        wordContainer = findViewById(R.id.wordContainer);
        savedState = findViewById(R.id.savedState);
        hintContainer = findViewById(R.id.hintContainer);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoId = extras.getString("KEY");
            youtubeId = extras.getString("path");
            // the path may be the video's YouTube link rather than its id
            if (youtubeId != null && youtubeId.contains("v=")) {
                youtubeId = youtubeId.substring(youtubeId.indexOf("v=") + 2).split("&")[0];
            } else if (youtubeId != null && youtubeId.contains("youtu.be/")) {
                youtubeId = youtubeId.substring(youtubeId.indexOf("youtu.be/") + 9).split("[?&]")[0];
            }
            titleText.setText(extras.getString("title", ""));
        }
        // Records the touch-down point; returning false lets the click listener still fire.
        View.OnTouchListener touch = (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getX();
                touchDownY = event.getY();
            }
            return false;
        };
        option1Button.setOnTouchListener(touch);
        option2Button.setOnTouchListener(touch);
        option3Button.setOnTouchListener(touch);
        option1Button.setOnClickListener(v -> answer(option1Button));
        option2Button.setOnClickListener(v -> answer(option2Button));
        option3Button.setOnClickListener(v -> answer(option3Button));
        nextIcon.setOnClickListener(v -> {
            // No upper bound is checked here; past the last question, processSubtitles hides the
            // panel.
            lastPosition++;
            processSubtitles();
        });
        playIcon.setOnClickListener(v -> {
            if (youTubePlayer != null) {
                youTubePlayer.play();
                isPlaying = true;
            }
        });
        pauseIcon.setOnClickListener(v -> {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
                isPlaying = false;
            }
        });
        ((YouTubePlayerView) findViewById(R.id.youtubePlayer)).initialize("YOUR_YOUTUBE_API_KEY", this);

        // Without a video key the list stays empty, so processSubtitles hides the question panel
        // at once.
        questionsJson = videoId == null ? null : databaseInterface.getVideoQuestionDataFromTable(videoId, connectionAttempts);
        subtitleJson = questionsJson == null ? new JSONArray() : questionsJson;
        processSubtitles();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        isReadyToPlay = true;
        // When wasRestored is true the player resumes on its own, so the video is not loaded
        // again.
        if (youtubeId != null && !wasRestored) {
            player.loadVideo(youtubeId);
            isPlaying = true;
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // youTubePlayer stays null, so the play and pause icons do nothing.
        isReadyToPlay = false;
    }

    /** Shows the question at lastPosition with its three options; past the last one, hides them. */
    public void processSubtitles() {
        // optJSONObject returns null when lastPosition is out of range, which is how the end of
        // the list is detected.
        JSONObject q = subtitleJson.optJSONObject(lastPosition);
        if (q == null) {
            wordView.setVisibility(View.GONE);
            option1Button.setVisibility(View.GONE);
            option2Button.setVisibility(View.GONE);
            option3Button.setVisibility(View.GONE);
            return;
        }
        isAnswered = false;
        ((TextView) wordView).setText(q.optString("question"));
        wordView.setVisibility(View.VISIBLE);
        option1Button.setText(q.optString("option1"));
        option2Button.setText(q.optString("option2"));
        option3Button.setText(q.optString("option3"));
        option1Button.setVisibility(View.VISIBLE);
        option2Button.setVisibility(View.VISIBLE);
        option3Button.setVisibility(View.VISIBLE);
        // Progress, for example "2/5".
        timeView.setText((lastPosition + 1) + "/" + subtitleJson.length());
    }

    private void answer(Button chosen) {
        JSONObject q = subtitleJson.optJSONObject(lastPosition);
        if (q == null || isAnswered) {
            return;
        }
        isAnswered = true;
        // Case-insensitive match of the option text with "answer"; a wrong answer is not recorded
        // but still locks the question.
        if (q.optString("answer").equalsIgnoreCase(chosen.getText().toString())) {
            correctCount++;
            try {
                // The id falls back from "questionId" to "id"; any exception is printed and the
                // answer still counts in correctCount.
                databaseInterface.updateVideoQuestionStatus(q.optString("questionId", q.optString("id")), videoId, 1, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The next icon is shown only after a question has been answered.
        nextIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (youTubePlayer != null) {
            youTubePlayer.release();
        }
        super.onDestroy();
    }
}
