/*
 * Lists a clip's subtitle lines, records the user's voice for each line and scores one coin per
 * distinct line completed. onCreate reads the extras and the previous best score. A worker thread
 * then reads the stored clip, fetching and saving it first if it is missing, and onDataLoaded
 * fills sentences and builds the list on the UI thread. A row tap hands the line to
 * SentenceClickListener, which drives it through the static accessors: setCurrentVideoIndex starts
 * a recording and refreshView stops it and marks the line done. endGame saves the count if it
 * beats the stored best, broadcasts it and shows the result screen. A single recorder is kept; it
 * is stopped before a new take starts and when the screen is destroyed.
 */
package com.SyleNex.practice.dubbinggame;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Dubbing;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Timer;

/**
 * Dubbing: a clip's subtitle lines are listed; tapping a line pauses the clip, highlights the line
 * word by word and records the user's voice for the line's length. Each line dubbed earns one
 * coin; the best count is kept per clip. The clip's data ("success": Title, Video, Subtitles with
 * sentence/start/end in ms) is read from DubbingTable, or fetched once with
 * getDubbingGameDataById and stored there.
 */
public class DubbingGame extends CoinsAnimationActivity {

    /**
     * Keys the stored clip, the recordings folder and the coin record. A missing "id" extra reads
     * as 0.
     */
    public int dubbingId;
    /**
     * In preview mode endGame saves no coins.
     */
    public boolean isPreview;
    /**
     * A nonzero value chooses the B2B earning type and is saved with the coins.
     */
    public int organization;
    public String language;
    public ArrayList<HashMap<String, String>> sentences = new ArrayList<HashMap<String, String>>();
    /**
     * A set, so dubbing the same line again still counts it once. Its size is the coin count.
     */
    public HashSet<Integer> dubbedLines = new HashSet<Integer>();
    public int currentPosition2;
    /**
     * Stays -1 until the first line starts; refreshView marks nothing while it is negative.
     */
    public int currentVideoIndex = -1;
    public String videoFilePath;
    /**
     * Held here so onDestroy can cancel a timer still running.
     */
    public Timer recordTimer;
    public ValueAnimator fadeAnimator;
    public ValueAnimator scrollAnimator;
    public MediaRecorder recorder;
    /**
     * Stays -1 until onCreate reads the stored best; the coin animation gets it through
     * getLastHighestEarnedCoins.
     */
    public int lastHighestEarnedCoins = -1;
    public int earnedCoins = 0;

    public CoinsAnimation coinsAnimation;
    public VideoView videoView;
    public ListView sentenceList;
    public TextView titleText;
    public TextView endPopupText;
    public View resultLayout;
    public IndividualSrtListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing_game);
        Bundle extras = getIntent().getExtras();
        dubbingId = extras.getInt("id");
        isPreview = extras.getBoolean("isPreview", false);
        organization = extras.getInt("organization", 0);
        // Lowercased with Locale.US and used as the language key both for the stored clip and for
        // the server request.
        language = Defaults.getInstance(this).fromLanguage.toLowerCase(Locale.US);

        videoView = (VideoView) findViewById(R.id.videoView);
        sentenceList = (ListView) findViewById(R.id.sentenceList);
        titleText = (TextView) findViewById(R.id.title);
        endPopupText = (TextView) findViewById(R.id.endpopupText);
        resultLayout = findViewById(R.id.resultLayout);
        coinsAnimation = new CoinsAnimation(this, this);
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endGame();
            }
        });
        // Read before the clip loads, so the end screen can compare with the previous best.
        lastHighestEarnedCoins = new DatabaseInterface(this).getUserEarningCoins(UserEarning.getUserId(this), getEarnedVia(), dubbingId);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A clip not stored yet is detected by the missing "success" key.
                JSONObject data = Dubbing.getDubbingById(dubbingId, language);
                if (!data.has("success")) {
                    // The clip is read again after the fetch. If the fetch saved nothing, because
                    // the device is offline or the reply is bad, the data still lacks "success"
                    // and onDataLoaded shows the error title.
                    fetchDubbing();
                    data = Dubbing.getDubbingById(dubbingId, language);
                }
                // A final copy, because the inner Runnable can only capture effectively final
                // locals.
                final JSONObject loaded = data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded(loaded);
                    }
                });
            }
        }).start();
    }

    public final void fetchDubbing() {
        // When offline nothing is fetched or saved.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            return;
        }
        try {
            ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
            params.add(new CAServerParameter("id", String.valueOf(dubbingId)));
            params.add(new CAServerParameter("language", language));
            String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getDubbingGameDataById", params);
            // Throws if the reply has no "success" object, so a failed reply is never saved.
            JSONObject success = new JSONObject(response).getJSONObject("success");
            Dubbing dubbing = new Dubbing();
            dubbing.convId = dubbingId;
            // The whole reply is stored, so later reads return the same "success" layout that
            // onDataLoaded parses.
            dubbing.convData = response;
            dubbing.title = success.optString("Title");
            dubbing.category = success.optString("Category");
            dubbing.difficulty = success.optString("Difficulty");
            dubbing.language = language;
            dubbing.org = organization;
            Dubbing.saveDubbing(dubbing);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    public final void onDataLoaded(JSONObject data) {
        try {
            // A missing key throws and shows the error title, but the lines added before it stay.
            // For example, if the third line lacks "end", two lines are listed.
            JSONObject success = data.getJSONObject("success");
            titleText.setText(success.optString("Title"));
            JSONArray lines = success.getJSONArray("Subtitles");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("sentence", line.getString("sentence"));
                // Start and end are kept as strings in milliseconds; code that times a line has to
                // parse them.
                item.put("start", line.getString("start"));
                item.put("end", line.getString("end"));
                sentences.add(item);
            }
            String video = success.optString("Video");
            // An empty "Video" leaves the player without a path.
            if (video.length() > 0) {
                videoView.setVideoPath(video);
            }
        } catch (JSONException e) {
            titleText.setText(getString(R.string.network_error_1));
        }
        // Built on both the success and the error path, so the list always has an adapter, even if
        // it is empty.
        listAdapter = new IndividualSrtListAdapter(this);
        sentenceList.setAdapter(listAdapter);
    }

    public final UserEarning.EarnedVia getEarnedVia() {
        return organization != 0 ? UserEarning.EarnedVia.PRACTICE_DUBBING_GAME_B2B : UserEarning.EarnedVia.PRACTICE_DUBBING_GAME;
    }

    /**
     * Starts recording the line that was tapped, into the clip's folder as line<index>.3gp.
     */
    public final void startRecording() {
        // Stopping any earlier take first keeps a single recorder on the microphone.
        stopRecording();
        try {
            // Each clip gets its own folder under the app's files directory; an existing folder is
            // reused.
            File folder = new File(getFilesDir(), "Dubbing Game/" + dubbingId);
            folder.mkdirs();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The file name comes from currentVideoIndex, so redoing a line overwrites its earlier
            // take. For example, index 3 writes line3.3gp.
            recorder.setOutputFile(new File(folder, "line" + currentVideoIndex + ".3gp").getAbsolutePath());
            // MediaRecorder requires this order: source, then format, encoder and output file,
            // then prepare before start. Any failure drops to the catch.
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Without a microphone the line is still timed and counted.
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
        }
    }

    public final void stopRecording() {
        if (recorder != null) {
            try {
                // stop can throw, for example when a take ends before any audio was captured. The
                // exception is caught so release still runs.
                recorder.stop();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            recorder.release();
            // Set to null so a repeated call does nothing.
            recorder = null;
        }
    }

    public final void endGame() {
        stopRecording();
        // One coin per distinct line. For example, 3 lines dubbed out of 10 gives 3 coins.
        earnedCoins = dubbedLines.size();
        DatabaseInterface db = new DatabaseInterface(this);
        String userId = UserEarning.getUserId(this);
        // Only a better score is saved; an equal or lower one keeps the stored record. The best is
        // read fresh here rather than taken from lastHighestEarnedCoins.
        if (!isPreview && earnedCoins > db.getUserEarningCoins(userId, getEarnedVia(), dubbingId)) {
            if (organization != 0) {
                db.updateUserCoins(userId, getEarnedVia(), dubbingId, earnedCoins, "" + organization);
            } else {
                db.updateUserCoins(userId, getEarnedVia(), dubbingId, earnedCoins);
            }
        }
        // The local broadcast carries the coin count and is sent in preview mode too.
        Intent intent = new Intent("com.task.completed.status");
        intent.putExtra("completed", true);
        intent.putExtra("coins", earnedCoins);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        sentenceList.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        // The result text is filled with the coins earned and the total number of lines.
        endPopupText.setText(String.format(Locale.US, getString(R.string.dubbing_game_result), earnedCoins, sentences.size()));
        coinsAnimation.showEndScoreTable();
        coinsAnimation.showEndPopUpText(endPopupText);
        coinsAnimation.showCoinStack(0);
    }

    @Override
    public int getEarnedCoins() {
        return dubbedLines.size();
    }

    @Override
    public int getFailedToEarnedCoins() {
        // Lines not dubbed. For example, 10 lines with 3 dubbed gives 7.
        return sentences.size() - dubbedLines.size();
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestEarnedCoins;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Stops the recorder and the line timer so neither runs after the screen is gone.
        stopRecording();
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        coinsAnimation.onDestroy();
        super.onDestroy();
    }

    public static Timer getRecordTimer(DubbingGame game) {
        return game.recordTimer;
    }

    public static void setRecordTimer(DubbingGame game, Timer timer) {
        game.recordTimer = timer;
    }

    public static VideoView getVideoView(DubbingGame game) {
        return game.videoView;
    }

    public static ValueAnimator getFadeAnimator(DubbingGame game) {
        return game.fadeAnimator;
    }

    public static void setFadeAnimator(DubbingGame game, ValueAnimator animator) {
        game.fadeAnimator = animator;
    }

    public static ValueAnimator getScrollAnimator(DubbingGame game) {
        return game.scrollAnimator;
    }

    public static void setScrollAnimator(DubbingGame game, ValueAnimator animator) {
        game.scrollAnimator = animator;
    }

    /**
     * The line being dubbed names the take.
     */
    public static void setVideoFilePath(DubbingGame game, String path) {
        game.videoFilePath = path;
    }

    /**
     * A new line starts its recording.
     */
    public static void setCurrentVideoIndex(DubbingGame game, int index) {
        // The index must be set before startRecording because the take's file name uses it.
        game.currentVideoIndex = index;
        game.startRecording();
    }

    /**
     * Brings the tapped row (1-based position) into view.
     */
    public static void animateViewPosition(DubbingGame game, RelativeLayout playLayout, int position) {
        // Converts the 1-based position to a list index; position 1 scrolls to row 0.
        game.sentenceList.smoothScrollToPosition(position - 1);
    }

    /**
     * While a line runs, its controls show and the guide views around them are hidden.
     */
    public static void layoutViews(DubbingGame game, LinearLayout controlsLayout, View firstView, View secondView, View thirdView) {
        controlsLayout.setVisibility(View.VISIBLE);
        firstView.setVisibility(View.GONE);
        secondView.setVisibility(View.GONE);
        thirdView.setVisibility(View.GONE);
    }

    /**
     * The line's time has run out: the take is kept and the line counts as dubbed.
     */
    public static void refreshView(DubbingGame game, RelativeLayout playLayout) {
        game.stopRecording();
        // Guards the case where no line has started yet, so nothing is marked.
        if (game.currentVideoIndex >= 0) {
            game.dubbedLines.add(game.currentVideoIndex);
        }
        // Re-enables the row's play control so the line can be recorded again.
        playLayout.setEnabled(true);
        // The redraw shows the done icon on the line just finished.
        game.listAdapter.notifyDataSetChanged();
    }

    /**
     * One row per subtitle line; a tap on the row starts the line (SentenceClickListener).
     */
    public static class IndividualSrtListAdapter extends BaseAdapter {
        public final DubbingGame game;

        public IndividualSrtListAdapter(DubbingGame game) {
            this.game = game;
        }

        @Override
        public int getCount() {
            return game.sentences.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return game.sentences.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Rows are recycled, so every state below is set on each bind; otherwise a
                // recycled row would keep the icon and listener of another line.
                view = game.getLayoutInflater().inflate(R.layout.dubbing_sentence_row, parent, false);
            }
            String sentence = getItem(position).get("sentence");
            TextView firstLineText = (TextView) view.findViewById(R.id.firstLineText);
            firstLineText.setText(sentence);
            ((TextView) view.findViewById(R.id.secondLineText)).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.doneIcon)).setVisibility(game.dubbedLines.contains(position) ? View.VISIBLE : View.GONE);
            RelativeLayout playLayout = (RelativeLayout) view.findViewById(R.id.playLayout);
            playLayout.setVisibility(View.VISIBLE);
            playLayout.setEnabled(true);
            // A new listener on each bind, tied to this row's views and position, so a recycled
            // row never drives the line it showed before.
            playLayout.setOnClickListener(new SentenceClickListener(this, playLayout,
                    (RelativeLayout) view.findViewById(R.id.stopLayout),
                    (LinearLayout) view.findViewById(R.id.controlsLayout),
                    view.findViewById(R.id.firstView), view.findViewById(R.id.secondView), view.findViewById(R.id.thirdView),
                    (RelativeLayout) view.findViewById(R.id.firstCircle), (RelativeLayout) view.findViewById(R.id.secondCircle),
                    (ImageView) view.findViewById(R.id.firstIcon), (ImageView) view.findViewById(R.id.secondIcon),
                    position,
                    (TextView) view.findViewById(R.id.durationText), (ProgressBar) view.findViewById(R.id.progressBar),
                    (TextView) view.findViewById(R.id.hintText), (RelativeLayout) view.findViewById(R.id.hintLayout),
                    sentence, firstLineText, (TextView) view.findViewById(R.id.secondLineText),
                    (TextView) view.findViewById(R.id.firstHighlightText), (TextView) view.findViewById(R.id.secondHighlightText),
                    (FrameLayout) view.findViewById(R.id.firstFrame), (FrameLayout) view.findViewById(R.id.secondFrame)));
            return view;
        }
    }
}
