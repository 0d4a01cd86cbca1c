package com.SyleNex.practice.audios;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.entity.AudioQuestion;
import com.SyleNex.practice.articemeaning.DetailedWordMeaning;
import com.SyleNex.settings.defaults.Defaults;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioDetails extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

	public RelativeLayout backButton;
	public LinearLayout smsShareButton;
	public String APP_URI;
	public LinearLayout emailShareButton;
	public int duration;
	public boolean isFinished;
	public LinearLayout twitterShareButton;
	public LinearLayout facebookShareButton;
	public RelativeLayout playerContainer;
	public BecomingNoisyReceiver becomingNoisyReceiver;
	public String audioTitle;
	public ImageView listenIcon;
	public ImageView detailedMeaningButton;
	public TextView meaningText;
	public String audioName;
	public int questionId;
	public Button colorButton1;
	public Button colorButton2;
	public Button colorButton3;
	public ImageView coverImage;
	public TextView coinText;
	public RelativeLayout questionLayout;
	public LinearLayout resultLayout;
	public MusicControlNotificationService musicService;
	public RelativeLayout answerLayout;
	public MediaPlayer mediaPlayer;
	public int taskNumber;
	public Button answerButton1;
	public Button answerButton2;
	public Button answerButton3;
	public TextView actionButton;
	public TextView continueButton;
	public ImageView moreOptionsIcon;
	public ImageView playPauseIcon;
	public String audioUrl;
	public ArrayList<ArrayList<Integer>> highlightRanges;
	public ImageView sparkleIcon;
	public Timer timer;
	public ImageView previousButton;
	public TimerTask timerTask;
	public ImageView nextButton;
	public LinearLayout copyLinkButton;
	public String[] sentences;
	public LinearLayout moreShareButton;
	public SpannableString highlightedText;
	public ScrollView bottomScrollView;
	public LinearLayout whatsappShareButton;
	public JSONArray allQuestions;
	public LinearLayout messengerShareButton;
	public String activityId = "1";
	public JSONObject audioData = null;
	public int currentQuestionNumber = 0;
	public boolean isRecheckFailed = false;
	public boolean checkedInServerFromClient = false;
	public int correctCount = 0;
	public String lastAnswer = "";
	public String audioSubtitle = "";
	public boolean hasRevisionQuestions = false;
	public int dailyBonusCoins = 0;
	public boolean isAudioLocked = false;
	public String APP_LINK_URI = " ";

	/**
	 * Shared pressed-state feedback for the share buttons. Any action other than down or move
	 * restores full alpha, including cancel. Returning false lets the click listener still fire.
	 */
	public View.OnTouchListener pressAlphaListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setAlpha(0.7f);
			} else {
				v.setAlpha(1);
			}
			return false;
		}
	};

	/**
	 * This only raises a flag through setReceiverTriggered. The receiver itself never touches
	 * playback.
	 */
	public class BecomingNoisyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AudioDetails.setReceiverTriggered(true);
		}
	}

	/**
	 * Resolves the quiz questions off the UI thread. It returns TRUE if questions exist locally,
	 * otherwise the server result when online, and FALSE when offline or cancelled.
	 */
	public class AudioLoadTask extends AsyncTask<String, Void, Boolean> {
		@Override
		public Boolean doInBackground(String... types) {
			if(isCancelled()) return Boolean.FALSE;

			// Clear existing questions
			AudioDetails.setQuestions(AudioDetails.this, null);
			// The server is consulted only when both the saved count and the in-memory array are
			// empty, so locally stored questions always take priority.
			AudioDetails.loadSavedQuestions(AudioDetails.this);
			if(AudioDetails.getSavedQuestionCount(AudioDetails.this) == 0
					&& (AudioDetails.getQuestions(AudioDetails.this) == null || AudioDetails.getQuestions(AudioDetails.this).length() == 0)) {
				if (CAUtility.isConnectedToInternet(AudioDetails.this)) {
					// Cancellation is checked again after the connectivity test, so a cancel that
					// arrives during it skips the network call.
					if(isCancelled()) return Boolean.FALSE;

					return AudioDetails.fetchQuestionsFromServer(AudioDetails.this);
				}
			} else {
				return Boolean.TRUE;
			}

			return Boolean.FALSE;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// Only a true result changes the UI. On false the quiz layout keeps whatever
			// visibility it already had.
			if(result) {
				AudioDetails.getQuizLayout(AudioDetails.this).setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Every view field used here must already be bound and the content view set. A null field
	 * throws before the remaining listeners are attached.
	 */
	public final void setupClickListeners() {
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MediaPlayer calls can throw when the player is not in a playable state, and the
				// catch keeps a tap from crashing the screen.
				try {
					//Executes only if audio is loaded
					if(musicService.mediaPlayer == null) return;
					// The position is read once and reused for every lookup, so all keys are
					// resolved against the same moment even while playback moves on.
					setCurrentPosition(AudioDetails.this, musicService.mediaPlayer.getCurrentPosition());
					// Exactly on a timestamp, that key is the start of the current sentence, so a
					// single lowerKey is enough. At 9000 with the same map, this seeks to 4000.
					if (getTimestampMap(AudioDetails.this).containsKey(getCurrentPosition(AudioDetails.this))) {
						// current position is exactly on a timestamp
						if (getTimestampMap(AudioDetails.this).lowerKey(getCurrentPosition(AudioDetails.this)) != null) {
							// goto the previous timestamp
							int previousTimeStamp = (Integer) getTimestampMap(AudioDetails.this).lowerKey(getCurrentPosition(AudioDetails.this));
							musicService.mediaPlayer.seekTo(previousTimeStamp);
							setCurrentSentence(AudioDetails.this, (String) getTimestampMap(AudioDetails.this).get(previousTimeStamp));
							highlightSentence(AudioDetails.this, getCurrentSentence(AudioDetails.this));
						} else {
							// With no earlier timestamp, playback restarts from 0 and the
							// highlight is left unchanged.
							musicService.mediaPlayer.seekTo(0);
						}
					} else {
						// current position lies between two timestamps, so go back two of them
						if (getTimestampMap(AudioDetails.this).lowerKey(getCurrentPosition(AudioDetails.this)) != null) {
							int firstTimeStamp = (Integer) getTimestampMap(AudioDetails.this).lowerKey(getCurrentPosition(AudioDetails.this));
							if (getTimestampMap(AudioDetails.this).lowerKey(firstTimeStamp) != null) {
								int secondTimeStamp = (Integer) getTimestampMap(AudioDetails.this).lowerKey(firstTimeStamp);
								musicService.mediaPlayer.seekTo(secondTimeStamp);
								// lowerEntry(firstTimeStamp) is the entry keyed by
								// secondTimeStamp, so the highlighted sentence matches the seek
								// target.
								setCurrentSentence(AudioDetails.this, (String) getTimestampMap(AudioDetails.this).lowerEntry(firstTimeStamp).getValue());
								highlightSentence(AudioDetails.this, getCurrentSentence(AudioDetails.this));
							} else {
								musicService.mediaPlayer.seekTo(0);
							}
						} else {
							getMediaPlayer(AudioDetails.this).seekTo(0);
						}
					}
				} catch (Exception e) {
					CAUtility.printStackTrace("AudioDetails", e);
				}
			}
		});

		previousButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The button rests at 0.54 alpha rather than 1, so releasing returns it to its
				// dimmed look instead of fully opaque.
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					getPreviousButton(AudioDetails.this).setAlpha(0.8f);

				} else {
					getPreviousButton(AudioDetails.this).setAlpha((float) 0.54);
				}
				return false;
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					//Executes only if audio is loaded
					if(musicService.mediaPlayer == null) return;

					// goto the next timestamp
					setCurrentPosition(AudioDetails.this, musicService.mediaPlayer.getCurrentPosition());
					// Past the last timestamp higherKey returns null and unboxing it throws, so
					// the catch below turns a tap on the final sentence into a logged no-op.
					int firstTimeStamp = (Integer) getTimestampMap(AudioDetails.this).higherKey(getCurrentPosition(AudioDetails.this));
					musicService.mediaPlayer.seekTo(firstTimeStamp);
					// This uses the same stored position as the key lookup above, so the sentence
					// always belongs to the timestamp that was sought.
					setCurrentSentence(AudioDetails.this, (String) getTimestampMap(AudioDetails.this).higherEntry(getCurrentPosition(AudioDetails.this)).getValue());
					highlightSentence(AudioDetails.this, getCurrentSentence(AudioDetails.this));


				} catch (Exception e) {
					CAUtility.printStackTrace("AudioDetails", e);
				}
			}
		});

		nextButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					getNextButton(AudioDetails.this).setAlpha(0.8f);

				} else {
					getNextButton(AudioDetails.this).setAlpha((float) 0.54);
				}
				return false;
			}
		});


		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before onBackPressed so it is already in place when the back
				// handling runs.
				setBackPressed(AudioDetails.this, true);
				onBackPressed();
			}
		});

		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					getBackButton(AudioDetails.this).setAlpha(0.5f);

				} else {
					getBackButton(AudioDetails.this).setAlpha(1.0f);
				}
				return false;
			}
		});

		listenIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This speaks whatever text the word view shows at the moment of the tap.
				CATTSUtility.speakLearningLanguageWord(getWordText(AudioDetails.this).getText().toString());

			}
		});

		listenIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					getListenIcon(AudioDetails.this).setAlpha(0.5f);

				} else {
					getListenIcon(AudioDetails.this).setAlpha(1.0f);
				}
				return false;
			}
		});

		detailedMeaningButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putString("word", getWord(AudioDetails.this));
				bundle.putString("meaning", getWordMeaning(AudioDetails.this));
				// The word data goes through a static field rather than the bundle, so it must be
				// assigned before startActivity. The new screen reads whatever was stored last.
				DetailedWordMeaning.data = getWordData(AudioDetails.this);
				Intent intent = new Intent(AudioDetails.this, DetailedWordMeaning.class);
				intent.putExtras(bundle);
				AudioDetails.this.startActivity(intent);
				// The transition override only applies when it follows startActivity.
				AudioDetails.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		// Each colour button sets its background first and then passes its index, 1 to 3, to
		// onColorSelected.
		colorButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBackgroundLayout(AudioDetails.this).setBackgroundResource(R.color.ca_yellow);
				onColorSelected(AudioDetails.this, 1);
			}
		});

		colorButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBackgroundLayout(AudioDetails.this).setBackgroundResource(R.color.ca_peace);
				onColorSelected(AudioDetails.this, 2);
			}
		});

		colorButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBackgroundLayout(AudioDetails.this).setBackgroundResource(R.color.ca_purple);
				onColorSelected(AudioDetails.this, 3);
			}
		});

		// Answer buttons pass their position, 1 to 3, to onAnswerSelected.
		answerButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAnswerSelected(AudioDetails.this, 1);
			}
		});

		answerButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAnswerSelected(AudioDetails.this, 2);
			}
		});

		answerButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAnswerSelected(AudioDetails.this, 3);
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onContinueClicked(AudioDetails.this);
			}
		});

		// On release or cancel the background is set back to ca_blue, replacing whatever
		// background the button had before the touch.
		answerButton1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					getAnswerButton1(AudioDetails.this).setBackgroundResource(R.color.ca_blue_hover);

				} else {
					getAnswerButton1(AudioDetails.this).setBackgroundResource(R.color.ca_blue);
				}
				return false;
			}
		});

		answerButton2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					getAnswerButton2(AudioDetails.this).setBackgroundResource(R.color.ca_blue_hover);

				} else {
					getAnswerButton2(AudioDetails.this).setBackgroundResource(R.color.ca_blue);
				}
				return false;
			}
		});

		answerButton3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					getAnswerButton3(AudioDetails.this).setBackgroundResource(R.color.ca_blue_hover);

				} else {
					getAnswerButton3(AudioDetails.this).setBackgroundResource(R.color.ca_blue);
				}
				return false;
			}
		});

		colorButton1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					getColorButton1(AudioDetails.this).setAlpha(0.8f);

				} else {
					getColorButton1(AudioDetails.this).setAlpha(1f);
				}
				return false;
			}
		});

		colorButton2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					getColorButton2(AudioDetails.this).setAlpha(0.8f);

				} else {
					getColorButton2(AudioDetails.this).setAlpha(1f);
				}
				return false;
			}
		});

		colorButton3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					getColorButton3(AudioDetails.this).setAlpha(0.8f);

				} else {
					getColorButton3(AudioDetails.this).setAlpha(1f);
				}
				return false;
			}
		});

		moreOptionsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShareOptionsLayout(AudioDetails.this).setVisibility(View.VISIBLE);
			}
		});

		// The menu is hidden before the option is handled, so that handler starts with the menu
		// closed.
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShareOptionsLayout(AudioDetails.this).setVisibility(View.GONE);
				onOptionSelected(AudioDetails.this);

			}
		});

		// A tap anywhere in the scroll content dismisses an open share menu.
		findViewById(R.id.scrollInnerContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getShareOptionsLayout(AudioDetails.this).getVisibility()==View.VISIBLE) {
					getShareOptionsLayout(AudioDetails.this).setVisibility(View.GONE);
				}
			}
		});

		playPauseIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayPause(AudioDetails.this);
			}
		});



		copyLinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShareOptionsLayout(AudioDetails.this).setVisibility(View.GONE);

				Log.d("ArticleShareCopy", "APP_LINK_URI is " + APP_LINK_URI);
				Log.d("ArticleShareCopy", "New APP_LINK_URI is " + APP_LINK_URI);

				// Clipboard access is chosen by SDK level. Older levels take plain text, newer
				// ones a ClipData.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(APP_LINK_URI);
				} else {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Copied Text", APP_LINK_URI);
					clipboard.setPrimaryClip(clip);
				}
				String toastMessage = getString(R.string.forum_question_link_copied);
				Toast toast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
				CAUtility.setToastStyling(toast, getApplicationContext());
				// A language-specific typeface, when one is defined, is applied to the toast text
				// as well.
				Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
				if (specialLanguageTypeface != null) {
					CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), specialLanguageTypeface);
				}
				toast.show();
			}
		});



		moreShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getShareOptionsLayout(AudioDetails.this).setVisibility(View.GONE);
				showMoreShareOptions(AudioDetails.this);

			}
		});

		whatsappShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share event is sent only when the utility reports success, but
				// onShareFinished runs either way.
				if (CALinkShareUtility.onShareViaWhatsappClicked(AudioDetails.this, APP_LINK_URI, getWhatsappShareLayout(AudioDetails.this))) {
					CAUtility.sendSharedEvent(AudioDetails.this.getApplicationContext(), "whatsApp", getAudioId(AudioDetails.this), "Audio");
				}
				onShareFinished(AudioDetails.this);
			}
		});
		whatsappShareButton.setOnTouchListener(pressAlphaListener);

		messengerShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CALinkShareUtility.onShareViaMessengerClicked(AudioDetails.this, APP_LINK_URI, getMessengerShareLayout(AudioDetails.this))) {
					CAUtility.sendSharedEvent(AudioDetails.this.getApplicationContext(), "messenger", getAudioId(AudioDetails.this), "Audio");
				}
				onShareFinished(AudioDetails.this);
			}
		});
		messengerShareButton.setOnTouchListener(pressAlphaListener);

		smsShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CALinkShareUtility.onShareViaSMSClicked(AudioDetails.this, APP_LINK_URI, getSmsShareLayout(AudioDetails.this))) {
					CAUtility.sendSharedEvent(AudioDetails.this.getApplicationContext(), "sms", getAudioId(AudioDetails.this), "Audio");
				}
				onShareFinished(AudioDetails.this);
			}
		});
		smsShareButton.setOnTouchListener(pressAlphaListener);

		emailShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String wordText = getTitleText(AudioDetails.this).getText().toString();
				// The mail subject is the fixed prefix followed by the displayed title.
				if (CALinkShareUtility.onShareViaMailClicked(AudioDetails.this, APP_LINK_URI, getEmailShareLayout(AudioDetails.this), "Hello English Audio:" + wordText)) {
					CAUtility.sendSharedEvent(AudioDetails.this.getApplicationContext(), "email", getAudioId(AudioDetails.this), "Audio");
				}
				onShareFinished(AudioDetails.this);
			}
		});
		emailShareButton.setOnTouchListener(pressAlphaListener);

		twitterShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CALinkShareUtility.onShareViaTwitterClicked(AudioDetails.this, APP_LINK_URI, getTwitterShareLayout(AudioDetails.this))) {
					CAUtility.sendSharedEvent(AudioDetails.this.getApplicationContext(), "twitter", getAudioId(AudioDetails.this), "Audio");
				}
				onShareFinished(AudioDetails.this);
			}
		});
		twitterShareButton.setOnTouchListener(pressAlphaListener);

		// Unlike the other share targets, this one shares APP_URI, with the learn_text string as
		// the quote.
		facebookShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareText = getString(R.string.learn_text);
				ShareDialog shareDialog = new ShareDialog(AudioDetails.this);
				// If the dialog cannot show link content, nothing is shared and no event is sent,
				// yet onShareFinished still runs.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentUrl(Uri.parse(APP_URI))
							.setQuote(shareText)
							.build();

					shareDialog.show(linkContent);
					CAUtility.sendSharedEvent(AudioDetails.this.getApplicationContext(), "facebook", getAudioId(AudioDetails.this), "Audio");
				}
				onShareFinished(AudioDetails.this);
			}
		});
		facebookShareButton.setOnTouchListener(pressAlphaListener);
	}

	/**
	 * Null or empty question arrays are skipped. A failing save is only logged, so the caller
	 * never learns that nothing was stored.
	 */
	public final void saveAudioQuestions() {
		if(allQuestions != null && allQuestions.length() > 0) {
			try {
				AudioQuestion.saveQuestions(activityId, allQuestions, null);
			} catch (Exception e) {
				CAUtility.printStackTrace("AudioDetails", e);
			}
		}
	}
}
