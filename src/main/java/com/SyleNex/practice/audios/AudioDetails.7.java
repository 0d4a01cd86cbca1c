package com.SyleNex.practice.audios;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.ProgressBarCircular;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Audio player activity.
 */
public class AudioDetails extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, View.OnClickListener {
    public int answerStatus;
    public boolean isPrepared;
    public ImageView mediaControl;
    public TextView questionText;
    public String audioName;
    public String audioTitle2;
    public String audioBaseUrl;
    public RelativeLayout contentLayout;
    public int questionId;
    public Button answerButton1;
    public TextView coinText3;
    public Button answerButton2;
    public ImageView playPauseIcon;
    public ImageView playPauseIcon2;
    public ImageView questionIcon2;
    public TextView coinText1;
    public TextView coinIcon2;
    public TextView coinText2;
    public Bundle extras;
    public RelativeLayout loadingLayout;
    public LinearLayout actionsLayout;
    public LinearLayout option2Layout;
    public LinearLayout option3Layout;
    public ProgressBarCircular loadingSpinner;
    public RelativeLayout loadingLayout2;
    public LinearLayout answerLayout;
    public TextView resultText;
    public AudioLoadTask loadTask;
    public int retryCount;
    public Button extraButton;
    public SeekBar seekBar;
    public Button greenButton;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public ArrayList<Integer> questionOrder;
    public ImageView nextButton;
    public Timer autoScrollTimer;
    public ImageView detailedMeaningButton;
    public LinearLayout hintLayout;
    public LinearLayout resultLayout2;
    public ScrollView bottomScrollView;
    public LinearLayout bottomLayout;
    public LinearLayout sentenceLayout;
    public String activityId = "1";
    public String audioUrl = "";
    public int coinsReward = 0;
    public boolean isFinished = false;

    /**
     * Marks the current question as not attempted and reveals the correct option.
     */
    public final void handleTimeout() {
        // The last entry of questionOrder is taken as the correct option, expected to be 1, 2 or
        // 3. Any other value still darkens the answer layout but highlights no option.
        int correctOption = questionOrder.get(questionOrder.size()-1);

        // Each history entry is a pair: the correct option, then 0 for this timed-out question.
        ArrayList<Integer> ans = new ArrayList<Integer>();
        ans.add(correctOption);
        ans.add(0);
        answerHistory.add(ans);
        String bookmarkText = "notAttempted";
        // Math.min(12, 31) is 12 and "notAttempted" is 12 characters long, so value is the whole
        // string.
        String value = bookmarkText.substring(0, Math.min(12, 31));
        // A failure while logging the event is swallowed, so the timer is still cancelled and the
        // answer is still revealed.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("actvity_id", activityId);
            params.put("question_id", questionId+"");
            params.put("response", value);
            params.put("isCorrect", "0");
            CAUtility.event(getApplicationContext(), "Audio_question_response", params);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // A null or already cancelled timer only gets logged here, so reaching the reveal does not
        // depend on the timer.
        try {
            autoScrollTimer.cancel();
        } catch (Exception e) {
            CAUtility.printStackTrace("AudioDetails", e);
        }

        answerLayout.setBackgroundResource(R.color.black_22);
        if(correctOption == 1) {
            showAnswerResult(actionsLayout);
        } else if(correctOption == 2) {
            showAnswerResult(option2Layout);
        } else if(correctOption == 3) {
            showAnswerResult(option3Layout);
        }
    }

    /**
     * Runs on a new thread: preference reads and writes and the coin update stay off the UI
     * thread. Type "normal" uses the DAILY_HOMEWORK keys; any other value uses the
     * REVISION_DAILY_HOMEWORK keys.
     */
    public final void awardHomeworkBonus(final String type) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays "NOT SET" when the stored JSON has no HomeWorkId or fails to parse, and is
                // still passed to updateUserCoins below.
                String hw_id = "NOT SET";
                try {
                    JSONObject homeWorkObjectToday;
                    if (type.equals("normal")) {
                        homeWorkObjectToday = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
                    } else {
                        homeWorkObjectToday = new JSONObject(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK", "{}"));
                    }

                    hw_id = homeWorkObjectToday.getString("HomeWorkId");
                    JSONArray homeWorkArray = homeWorkObjectToday.getJSONArray("HW");
                    for (int i = 0; i < homeWorkArray.length(); i++) {
                        // Only tasks with taskType 9 whose taskNumber equals the audio id count.
                        // Every matching task adds its bonus.
                        if (Integer.valueOf(homeWorkArray.getJSONObject(i).getString("taskType")) == 9 && getAudioId(AudioDetails.this).equals(String.valueOf(homeWorkArray.getJSONObject(i).getInt("taskNumber")))) {
                            if (type.equals("normal")) {
                                // The stored total is kept as a string. For example, "20" earned
                                // plus bonusCoins 5 is stored as "25".
                                int bonus = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0")) + homeWorkArray.getJSONObject(i).getInt("bonusCoins");
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonus));
                                homeWorkObjectToday.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                // The whole homework object is written back so the taskCompleted
                                // flag persists.
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK", homeWorkObjectToday.toString());
                            } else {
                                int revisionBonus = Integer.valueOf(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", "0")) + homeWorkArray.getJSONObject(i).getInt("bonusCoins");
                                Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(revisionBonus));
                                homeWorkObjectToday.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK", homeWorkObjectToday.toString());
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The coin update runs even when the JSON step failed. The branches are tried in
                // order: nonzero wrong-answer count, then auto-play, then a selected answer. If
                // none applies, nothing is recorded.
                if (getWrongAnswerCount(AudioDetails.this) != 0) {
                    if (CAAdvancedCourses.isAdvanceCourse(getWrongAnswerCount(AudioDetails.this))) {
                        // The question count is passed when it is positive; otherwise the audio id
                        // is parsed as an integer.
                        getDatabase(AudioDetails.this).updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.AUDIO_LEARNING_BONUS, getQuestionCount(AudioDetails.this) > 0 ? getQuestionCount(AudioDetails.this) : Integer.valueOf(getAudioId(AudioDetails.this)), getRetryCount(AudioDetails.this), "" + getWrongAnswerCount(AudioDetails.this));
                    } else {
                        getDatabase(AudioDetails.this).updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.AUDIO_LEARNING_B2B_BONUS, Integer.valueOf(getAudioId(AudioDetails.this)), getRetryCount(AudioDetails.this), "" + getWrongAnswerCount(AudioDetails.this));
                    }
                } else if (isAutoPlay(AudioDetails.this)) {
                    getDatabase(AudioDetails.this).updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.AUDIO_LEARNING_BONUS, Integer.valueOf(getAudioId(AudioDetails.this)), getRetryCount(AudioDetails.this), hw_id);
                } else {
                    if (isAnswerSelected(AudioDetails.this)) {
                        getDatabase(AudioDetails.this).updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.AUDIO_LEARNING_REVISION_BONUS, Integer.valueOf(getAudioId(AudioDetails.this)), getCorrectCount(AudioDetails.this), hw_id);
                    }
                }
            }
        });
        t.start();
    }

    /**
     * This class reports 0 for every coin amount asked for by CoinsAnimationActivity.
     */
    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public int getEarnedCoins() {
        return 0;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return 0;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return 0;
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener. Touch start and stop need no action here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Marks the receiver as triggered when audio becomes noisy.
     */
    public class BecomingNoisyReceiver extends BroadcastReceiver {
        /**
         * Only sets the flag. The intent is not inspected and playback is not changed here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            setReceiverTriggered(true);
        }
    }

    /**
     * Loads the practice questions for this audio.
     */
    public class AudioLoadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        public Boolean doInBackground(String... params) {
            if(isCancelled()) {
                return false;
            }

            // The question array is cleared before refreshRepeat, so the check below sees only
            // what the refresh set.
            setQuestionArray(AudioDetails.this, null);
            refreshRepeat(AudioDetails.this);
            // No network is needed when the wrong-answer count is nonzero or the refreshed
            // question array is non-empty.
            if(getWrongAnswerCount(AudioDetails.this) != 0 || (getQuestionArray(AudioDetails.this) != null && getQuestionArray(AudioDetails.this).length() != 0)) {
                return true;
            }

            if(!CAUtility.isConnectedToInternet(AudioDetails.this)) {
                return false;
            }

            // Cancellation is checked again just before the network fetch.
            if(isCancelled()) {
                return false;
            }

            return AudioDetails.fetchQuestions(AudioDetails.this);
        }

        @Override
        public void onPostExecute(Boolean isQuestionFetched) {
            // doInBackground never returns null. On false the layout is left as it was.
            if (isQuestionFetched) {
                getProgressLayout(AudioDetails.this).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Class to get meaning of word
     */
    public class WordMeaningTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            if(isCancelled()) {
                return null;
            }

            // The stored audio name is cleared first, so a response without data does not leave
            // the value from an earlier word.
            setCurrentAudioName(AudioDetails.this, null);
            String word = params[0];

            try {
                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
                nameValuePairs.add(new CAServerParameter("word", word));
                nameValuePairs.add(new CAServerParameter("dictionary", "true"));
                nameValuePairs.add(new CAServerParameter("search_category", "AUDIO"));
                nameValuePairs.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));

                String result = CAServerInterface.callPHPActionSync(AudioDetails.this, "getWordDataNew", nameValuePairs);

                JSONObject response = new JSONObject(result);

                if (response.has("success") && response.get("success") instanceof JSONObject) {
                    String meaning =  response.getJSONObject("success").getString("meaning");
                    try {
                        // Word and meaning arrive URL-encoded. If decoding throws, the undecoded
                        // values are kept and still used below.
                        word = URLDecoder.decode(word, "UTF-8");
                        meaning = URLDecoder.decode(meaning, "UTF-8");
                        // Data is stored only when present, not the literal string "null", and a
                        // JSON object.
                        if(response.getJSONObject("success").has("data") && !"null".equals(response.getJSONObject("success").getString("data")) && (response.getJSONObject("success").getJSONObject("data") instanceof JSONObject)) {
                            setCurrentAudioName(AudioDetails.this, response.getJSONObject("success").getJSONObject("data").toString());
                        }
                    } catch (UnsupportedEncodingException e) {
                        CAUtility.printStackTrace("AudioDetails", e);
                    }
                    setCurrentTitle(AudioDetails.this, word);
                    setCurrentSubtitle(AudioDetails.this, meaning);

                    if(isCancelled()) {
                        return null;
                    }

                    // A meaning that matches the word, ignoring case, is treated as no meaning, so
                    // the "no meaning found" text is shown.
                    if (getCurrentTitle(AudioDetails.this) != null && getCurrentTitle(AudioDetails.this).equalsIgnoreCase(getCurrentSubtitle(AudioDetails.this))) {
                        return null;
                    }

                    return getCurrentSubtitle(AudioDetails.this);
                }
            } catch (JSONException e) {
                CAUtility.printStackTrace("AudioDetails", e);
            } catch (IOException e) {
                CAUtility.printStackTrace("AudioDetails", e);
            }

            // Reached when "success" is missing or not an object, or on a JSON or IO error; each
            // case shows the "no meaning found" text.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Both null and empty results take the else branch.
            if(result != null && result.length() > 0) {
                findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
                getQuestionPanel(AudioDetails.this).setVisibility(View.VISIBLE);
                getElapsedTime(AudioDetails.this).setText(getCurrentTitle(AudioDetails.this));
                ((TextView) findViewById(R.id.equals_to_sign)).setText(getString(R.string.equalsto_sign));
                getDurationText(AudioDetails.this).setText(getCurrentSubtitle(AudioDetails.this));

                getRewindIcon(AudioDetails.this).setVisibility(View.VISIBLE);
                getVolumeIcon(AudioDetails.this).setVisibility(View.VISIBLE);
            } else {
                getElapsedTime(AudioDetails.this).setText("");
                findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                getQuestionPanel(AudioDetails.this).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));

                getRewindIcon(AudioDetails.this).setVisibility(View.GONE);
                getVolumeIcon(AudioDetails.this).setVisibility(View.GONE);
            }
        }
    }

    public class WordClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            try {
                // A transcript failure is only logged, so the word is still highlighted and
                // handled.
                loadTranscript(AudioDetails.this);
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace("AudioDetails", e);
                }
            }
            TextView tv = getSubtitleView(AudioDetails.this);

            Spanned s = (Spanned) tv.getText();
            // The bounds of this span within the shown text give the clicked word.
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);

            String word = s.subSequence(start, end).toString();

            // A blue span over the whole text is added after any earlier red span, so it hides the
            // previous highlight. The red span added next then marks only the clicked word.
            Spannable spannableElement = (Spannable) getSubtitleView(AudioDetails.this).getText();
            // Change all words color to blue
            spannableElement.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(AudioDetails.this, R.color.ca_blue)),
                    0,
                    spannableElement.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // Change the color of the clicked word to red.
            spannableElement.setSpan(
                            new ForegroundColorSpan(Color.RED),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSubtitleView(AudioDetails.this).setText(spannableElement, TextView.BufferType.SPANNABLE);

            handleWordClick(AudioDetails.this, word);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so ClickableSpan's default link color and underline are not
            // applied. Color comes only from the ForegroundColorSpans.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Class to call transcript
     */
    public class AudioDownloadTask extends AsyncTask<String, Void, Boolean> {
        public AudioDownloadTask() {}

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // The entry at key 0 is added before anything is read, so the map is never empty
                // after this line, even when no block is parsed.
                getTimestampMap(AudioDetails.this).put(0, "");
                String filePath = params[1];
                File file = new File(filePath);
                // A cached file is parsed without any network access. The download below runs only
                // when no file exists at params[1].
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    LineNumberReader reader = new LineNumberReader(new InputStreamReader(fis, "UTF-8"));
                    String line;
                    String timestamp;
                    String timeString;
                    Integer timeInMilliSec;
                    // Each cached block is an index line (read and dropped here), a timing line
                    // "start --> end", then text lines up to a blank line or end of file.
                    while (reader.readLine() != null) {
                        timestamp = reader.readLine();
                        timeString = "";
                        while (true) {
                            line = reader.readLine();
                            if (line != null && !line.trim().equals(""))
                                timeString = timeString + line + "\n";
                            else
                                break;
                        }

                        // The key is the start time from the timing line. For "00:00:01,500 -->
                        // 00:00:04,000" the split leaves "00:00:01,500 ", with its trailing space,
                        // in element 0.
                        String[] timestampArray = timestamp.split("-->");
                        timeInMilliSec = parse(timestampArray[0]);
                        getTimestampMap(AudioDetails.this).put(timeInMilliSec, timeString);

                    }

                    fis.close();
                    return true;
                }
                if (CAUtility.isConnectedToInternet(AudioDetails.this)) {
                    URL url = new URL(params[0]);
                    InputStream lineReader = url.openStream();
                    LineNumberReader reader = new LineNumberReader(new InputStreamReader(lineReader, "UTF-8"));

                    String timestamp;
                    String timecode;
                    String timeString;
                    // The parent directories must exist before FileOutputStream can create the
                    // file.
                    file.getParentFile().mkdirs();
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    FileOutputStream fos = new FileOutputStream(file);
                    Integer timeInMilliSec;
                    // Each block is written back with the same layout and a blank separator line,
                    // so the cache branch above can parse the file on the next run.
                    while ((timestamp = reader.readLine()) != null) {
                        fos.write(timestamp.getBytes());
                        fos.write("\n".getBytes());

                        timecode = reader.readLine();
                        fos.write(timecode.getBytes());
                        fos.write("\n".getBytes());

                        timeString = "";
                        while ((timestamp = reader.readLine()) != null) {
                            if (timestamp.trim().equals("")) {
                                break;
                            } else {
                                fos.write(timestamp.getBytes());
                                fos.write("\n".getBytes());
                                timeString = timeString + timestamp + "\n";
                            }
                        }
                        fos.write("\n".getBytes());
                        String[] textArray = timecode.split("-->");
                        timeInMilliSec = parse(textArray[0]);

                        getTimestampMap(AudioDetails.this).put(timeInMilliSec, timeString);
                    }

                    fos.flush();
                    fos.close();
                    return true;
                }

                // False is returned only when there is no cached file and no connection, or when
                // an exception is caught below.
                return false;
            } catch (UnsupportedEncodingException e) {
                CAUtility.printStackTrace("AudioDetails", e);
            } catch (IOException e) {
                CAUtility.printStackTrace("AudioDetails", e);
            } catch (Exception e) {
                CAUtility.printStackTrace("AudioDetails", e);
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            System.out.println("robinn isPrepared=" + isPlayingState(AudioDetails.this) + "/result=" + result + "/subs.size()=" + getTimestampMap(AudioDetails.this).size());

            if (result) {
                if(getTimestampMap(AudioDetails.this).size() > 0) {
                    setSubtitleShown(AudioDetails.this, true);
                    // The playback views are switched only in playing state. The subtitle text is
                    // cleared either way.
                    if(isPlayingState(AudioDetails.this)) {
                        getLikeIcon(AudioDetails.this).setEnabled(true);
                        getDislikeIcon(AudioDetails.this).setEnabled(true);
                        getLikeIcon(AudioDetails.this).setVisibility(View.VISIBLE);
                        getDislikeIcon(AudioDetails.this).setVisibility(View.VISIBLE);

                        getLoadingSpinner(AudioDetails.this).setVisibility(View.GONE);
                        getSubtitleView(AudioDetails.this).setVisibility(View.VISIBLE);
                        getLoadingLayout(AudioDetails.this).setVisibility(View.VISIBLE);
                        getSubtitleLayout(AudioDetails.this).setVisibility(View.VISIBLE);
                        getProgressLayout(AudioDetails.this).setVisibility(View.GONE);

                        setMediaControl(AudioDetails.this, true);
                    }

                    getSubtitleView(AudioDetails.this).setText("");
                } else {
                    getLoadingSpinner(AudioDetails.this).setVisibility(View.GONE);
                    setDownloading(AudioDetails.this, true);
                }
            } else   {
                // On failure the like and dislike icons are disabled and hidden, and "Error"
                // replaces the subtitle text.
                getLikeIcon(AudioDetails.this).setEnabled(false);
                getDislikeIcon(AudioDetails.this).setEnabled(false);
                getLikeIcon(AudioDetails.this).setVisibility(View.INVISIBLE);
                getDislikeIcon(AudioDetails.this).setVisibility(View.INVISIBLE);
                setDownloading(AudioDetails.this, true);
                if(isPlayingState(AudioDetails.this)) {
                    getLoadingSpinner(AudioDetails.this).setVisibility(View.GONE);
                }
                getSubtitleView(AudioDetails.this).setText("Error");
            }
        }
    }
}
