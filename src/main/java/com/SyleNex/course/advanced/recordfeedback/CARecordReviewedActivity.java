/*
 * Shows one reviewed recording, looked up by "recordId" and "questionId", and plays the learner's
 * file with a MediaPlayer toggled by a single button. The screen closes at once when the extras or
 * the record are missing. A player exists only while playing: stopPlaying releases it and resets
 * the button, and it runs on completion, on a failed start, on a second tap and on pause.
 */
package com.SyleNex.course.advanced.recordfeedback;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.database.entity.RecordFeedback;
import com.helloenglish.ielts.R;

/**
 * A reviewed answer of a record-and-feedback task ("recordId", "questionId" = the question's
 * number): the question, the day it was recorded, the reviewer's comments, and the learner's
 * recording to play back.
 */
public class CARecordReviewedActivity extends CAActivity {

    /**
     * Non-null only from a play tap until stopPlaying; a new player is made for each play.
     */
    public MediaPlayer player;
    public Button playButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_reviewed);
        Bundle extras = getIntent().getExtras();
        final RecordFeedback record = extras == null ? null
                : RecordFeedback.get(extras.getString("recordId"), extras.getString("questionId"));
        if (record == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.questionDescription)).setText(record.getDescription());
        ((TextView) findViewById(R.id.submitDate)).setText(record.getDate());
        ((TextView) findViewById(R.id.commentText)).setText(record.comments);
        playButton = (Button) findViewById(R.id.playButton);
        // The button is hidden when the record has no file path, so a tap never reaches
        // setDataSource with none.
        playButton.setVisibility(record.path == null || record.path.isEmpty() ? View.GONE : View.VISIBLE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while playing acts as stop.
                if (player != null && player.isPlaying()) {
                    stopPlaying();
                    return;
                }
                try {
                    player = new MediaPlayer();
                    player.setDataSource(record.path);
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopPlaying();
                        }
                    });
                    // prepare is synchronous, so the tap waits while the file is opened; any
                    // failure in this block releases the half-built player through stopPlaying.
                    player.prepare();
                    player.start();
                    playButton.setText(R.string.stop);
                } catch (Exception e) {
                    e.printStackTrace();
                    stopPlaying();
                }
            }
        });
        ((RelativeLayout) findViewById(R.id.backIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
        // The label goes back to play even when there was no player, as after a failed start.
        playButton.setText(R.string.play);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops and releases playback so the audio does not go on in the
        // background.
        if (player != null) {
            stopPlaying();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
