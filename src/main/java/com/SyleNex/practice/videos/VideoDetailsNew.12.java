package com.SyleNex.practice.videos;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.ProgressBarCircular;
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
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Activity that plays a video with subtitles. Holds the word-meaning lookup task,
 * the subtitle loading task and the click span for subtitle words.
 */
public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
	public String textValue;
	public ImageView iconImage;
	public TextView titleView;
	public CASoundPlayer soundPlayer;
	public Bundle extrasBundle;
	public TextView descriptionView;
	public ProgressBarCircular progressBar;
	public boolean loaded;
	public LinearLayout contentLayout;
	public TextView infoView;
	public ImageView actionImage;
	public Button actionButton;
	public ArrayList<Integer> positionList;
	public Timer timer;
	public Timer secondTimer;
	public String secondaryText;
	public ScrollView scrollView;
	public int longInterval = 20000;
	public int shortInterval = 17000;
	public int counter = 0;
	public int secondCounter = 0;
	public boolean enabled = true;
	public int index = 0;
	public Handler handler = new Handler();
	public long timestamp = 0L;

	/**
	 * Looks up a word's meaning on the server in the background and shows it, or a no-meaning
	 * message, on the UI thread.
	 */
	public class QuestionLoadTask extends AsyncTask<String, Void, String> {

		@Override
		public String doInBackground(String... params) {
			if(isCancelled())
				return null;

			// This clears the previous word's data, so it is only set again when this response
			// carries a data object.
			setVideoTitle(VideoDetailsNew.this, null);
			String word = params[0];
			try {
				ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
				postParameters.add(new CAServerParameter("word", word));
				postParameters.add(new CAServerParameter("dictionary", "true"));
				postParameters.add(new CAServerParameter("search_category", "VIDEO"));
				postParameters.add(new CAServerParameter("language", Defaults.getInstance(VideoDetailsNew.this.getApplicationContext()).fromLanguage));
				String response = CAServerInterface.callPHPActionSync(VideoDetailsNew.this,"getWordDataNew", postParameters);
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.has("success") && jsonObject.get("success") instanceof JSONObject) {
					JSONObject successJson = jsonObject.getJSONObject("success");
					String meaning = successJson.getString("meaning");

					try {
						word = URLDecoder.decode(word, "UTF-8");
						meaning = URLDecoder.decode(meaning, "UTF-8");
						// The literal string "null" is checked before getJSONObject, because
						// getJSONObject would throw on it and the whole lookup would end with no
						// result.
						if (successJson.has("data") && !"null".equals(successJson.getString("data")) && successJson.getJSONObject("data") instanceof JSONObject) {
							JSONObject data = successJson.getJSONObject("data");
							setVideoTitle(VideoDetailsNew.this, data.toString());
						}
					} catch (UnsupportedEncodingException e) {
						CAUtility.printStackTrace("VideoDetails", e);
					}

					setVideoUrl(VideoDetailsNew.this, word);
					setVideoFileName(VideoDetailsNew.this, meaning);
					// A cancelled task returns null after storing the values, so nothing is shown
					// for it.
					if (isCancelled())
						return null;

					// A meaning equal to the word, ignoring case, counts as no meaning, and
					// onPostExecute then shows the not-found text.
					if (getVideoUrl(VideoDetailsNew.this) != null && getVideoUrl(VideoDetailsNew.this).equalsIgnoreCase(getVideoFileName(VideoDetailsNew.this)))
						return null;

					return getVideoFileName(VideoDetailsNew.this);
				}
			} catch (JSONException e) {
				if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
				CAUtility.printStackTrace("VideoDetails", e);
			} catch (IOException e) {
				if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
				CAUtility.printStackTrace("VideoDetails", e);
			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			// A null or empty result hides the controls and shows the no-meaning message.
			if(result != null && result.length() > 0) {
				findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
				getControlsContainer(VideoDetailsNew.this).setVisibility(View.VISIBLE);
				getNextLabel(VideoDetailsNew.this).setText(getVideoUrl(VideoDetailsNew.this));
				((TextView)findViewById(R.id.equals_to_sign)).setText(getString(R.string.equalsto_sign));
				getDurationView(VideoDetailsNew.this).setText(getVideoFileName(VideoDetailsNew.this));
				getPlayIcon(VideoDetailsNew.this).setVisibility(View.VISIBLE);
				getSpeakIcon(VideoDetailsNew.this).setVisibility(View.VISIBLE);
			} else {
				getNextLabel(VideoDetailsNew.this).setText("");
				findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
				getControlsContainer(VideoDetailsNew.this).setVisibility(View.GONE);
				((TextView)findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
				getPlayIcon(VideoDetailsNew.this).setVisibility(View.GONE);
				getSpeakIcon(VideoDetailsNew.this).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the subtitle map from the cached file, or else from the URL while caching it, and
	 * returns true only when one of these paths finished.
	 */
	public class SubtitleLoadTask extends AsyncTask<String, Void, Boolean> {

		@Override
		public Boolean doInBackground(String... params) {
			try {
				// This empty text is stored at key 0 before the file or the network is touched, so
				// it is in the map even when loading then fails.
				getSubtitleMap(VideoDetailsNew.this).put(0L, "");
				String url = params[0];
				String fileName = params[1];
				File file = new File(fileName);
				if (file.exists()) {
					FileInputStream inputStream = new FileInputStream(file);
					LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(inputStream, "UTF-8"));

					// Each block: index line, time range line, text lines up to a blank line
					while (lineNumberReader.readLine() != null){
						// The outer loop's readLine has already consumed the block's index line,
						// so this read is the time-range line.
						String line = lineNumberReader.readLine();
						String value = "";
						String data;
						// Text lines are joined with a trailing newline each, up to the first
						// blank or whitespace-only line, which ends the block.
						while ((data = lineNumberReader.readLine()) != null) {
							if (!data.trim().equals("")) {
								value = value + data + "\n";
							} else {
								break;
							}
						}
						// Only the start time keys the map: for "00:00:01,000 --> 00:00:04,000"
						// the text "00:00:01,000 " is passed to parse.
						String timeStamp = line.split("-->")[0];
						long key = parse(timeStamp);
						getSubtitleMap(VideoDetailsNew.this).put(key, value);
					}
					inputStream.close();
					return true;
				} else if (CAUtility.isConnectedToInternet(VideoDetailsNew.this)){
					// Download the subtitles, writing them to the file while parsing
					InputStream inputStream = new URL(url).openStream();
					LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(inputStream, "UTF-8"));
					// The parent folders must exist before FileOutputStream can create the file.
					file.getParentFile().mkdirs();
					if(!file.exists()){
						file.createNewFile();
					}
					FileOutputStream outputStream = new FileOutputStream(file);

					String line;
					while ((line = lineNumberReader.readLine()) != null){
						outputStream.write(line.getBytes());
						outputStream.write("\n".getBytes());

						String timeStamp = lineNumberReader.readLine();
						outputStream.write(timeStamp.getBytes());
						outputStream.write("\n".getBytes());
						String value = "";
						String data;
						while ((data = lineNumberReader.readLine()) != null) {
							if (!data.trim().equals("")) {
								outputStream.write(data.getBytes());
								outputStream.write("\n".getBytes());
								value = value + data + "\n";
							} else {
								break;
							}
						}
						outputStream.write("\n".getBytes());
						timeStamp = timeStamp.split("-->")[0];
						long key = parse(timeStamp);
						getSubtitleMap(VideoDetailsNew.this).put(key, value);
					}
					outputStream.flush();
					outputStream.close();
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				CAUtility.printStackTrace("VideoDetails", e);
			} catch (IOException e) {
				CAUtility.printStackTrace("VideoDetails", e);
			} catch (Exception e) {
				CAUtility.printStackTrace("VideoDetails", e);
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			if(result){
				if(getSubtitleMap(VideoDetailsNew.this).size() > 0){
					setSubtitleVisible(VideoDetailsNew.this, true);
					// The seek controls are enabled only once the player is ready; otherwise only
					// the subtitle text is cleared.
					if (isPlayerReady(VideoDetailsNew.this)) {
						getForwardButton(VideoDetailsNew.this).setEnabled(true);
						getRewindButton(VideoDetailsNew.this).setEnabled(true);
						getForwardButton(VideoDetailsNew.this).setVisibility(View.VISIBLE);
						getRewindButton(VideoDetailsNew.this).setVisibility(View.VISIBLE);
						if(!isMediaReady(VideoDetailsNew.this)){
							getSoundIcon(VideoDetailsNew.this).setVisibility(View.VISIBLE);
							getSubtitleLayout(VideoDetailsNew.this).setVisibility(View.VISIBLE);
						}
						getLoadingLayout(VideoDetailsNew.this).setVisibility(View.GONE);
						getLoadingSpinner(VideoDetailsNew.this).setVisibility(View.GONE);
						getSubtitleView(VideoDetailsNew.this).setVisibility(View.VISIBLE);
						getHintContainer(VideoDetailsNew.this).setVisibility(View.VISIBLE);
					}
					getSubtitleView(VideoDetailsNew.this).setText("");
				} else {
					getLoadingSpinner(VideoDetailsNew.this).setVisibility(View.GONE);
					setTranslationShown(VideoDetailsNew.this, true);
				}
			} else {
				getForwardButton(VideoDetailsNew.this).setEnabled(false);
				getRewindButton(VideoDetailsNew.this).setEnabled(false);
				getForwardButton(VideoDetailsNew.this).setVisibility(View.INVISIBLE);
				getRewindButton(VideoDetailsNew.this).setVisibility(View.INVISIBLE);
				setTranslationShown(VideoDetailsNew.this, true);
				getLoadingSpinner(VideoDetailsNew.this).setVisibility(View.GONE);
				getSubtitleView(VideoDetailsNew.this).setVisibility(View.GONE);
				getHintContainer(VideoDetailsNew.this).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Click span for one subtitle word. It highlights the word and passes it to onWordClicked.
	 */
	public class WordClickSpan extends ClickableSpan {

		@Override
		public void onClick(View view) {
			if (getPlayerView(VideoDetailsNew.this) != null) {
				resumePlayback(VideoDetailsNew.this);
				getVideoPlayer(VideoDetailsNew.this).pauseVideo();
			}
			// The cast needs the subtitle text to be spanned, which holds after the SPANNABLE
			// setText below.
			Spanned currentText = (Spanned) getSubtitleView(VideoDetailsNew.this).getText();
			int start = currentText.getSpanStart(this);
			int end = currentText.getSpanEnd(this);
			// Get the sub string
			String word = currentText.subSequence(start, end).toString();
			// Get the text of TextView
			Spannable newText = (Spannable) getSubtitleView(VideoDetailsNew.this).getText();
			// Update the text color where you need
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				// The whole text is painted white first, then the clicked range is painted, so
				// only the latest clicked word stands out. The span added last sets its color.
				newText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(VideoDetailsNew.this, R.color.white)), 0, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				newText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				newText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(VideoDetailsNew.this, R.color.white)), 0, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				newText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(VideoDetailsNew.this, R.color.ca_yellow)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			getSubtitleView(VideoDetailsNew.this).setText(newText, TextView.BufferType.SPANNABLE);

			onWordClicked(VideoDetailsNew.this, word);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Without an underline, clickable words look like plain subtitle text.
			ds.setUnderlineText(false);
		}
	}
}
