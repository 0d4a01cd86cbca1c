/*
 * Runs a word-ordering exercise inside a lesson fragment: shuffled word chips sit in an option
 * area, tapping one flies a copy into the answer area, and tapping an answer chip sends it back.
 * Words live both in the options and selections arrays and as rows of chips in optionContainer and
 * selectionContainer. After each move, rebuildWords reads the source rows back into their array
 * and reflows chips into earlier rows, and addAnswerWord appends the moved word to the other
 * array. Changes to the answer are normalized and compared with correctAnswer, which can press the
 * check button automatically; after a wrong result the trailing wrong words are struck through and
 * clicked back out one by one. Setup must wait until the option row has a width: onLayoutReady
 * records containerWidth, then setupUserInterface builds the chips, while inputLocked and
 * pendingViews let only one chip move at a time.
 */
package com.SyleNex.lessons.slides.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.MutableInteger;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.SyleNex.practice.speaknlearn.ConversationSLidesListener;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Subclasses supply slideIsVisible, which onLayoutReady calls after each setup pass; the host
 * activity must implement CASlideMessageListener unless the slide runs in a conversation, where
 * ConversationSLidesListener receives the answers instead.
 */
public abstract class JumbleSlide extends CASlide {
	public static final String HAS_SHOWN_TIP_STORAGE_KEY = "HAS_SHOWN_JUMBLE_TIP";
	public String mslideId;
	public ImageView submitButton;
	public TextView headingView;
	public LinearLayout optionContainer;
	public LinearLayout selectionContainer;
	public boolean optionRowWrapped = false;
	public int containerWidth;
	/**
	 * Words currently in the option area, in row order; it starts as an empty array so the length
	 * checks in onLayoutReady and populateOptions work before any words are loaded.
	 */
	public String[] options = new String[0];
	/**
	 * The full word pool as given to populateOptions; for a revisited slide setupUserInterface
	 * splits it again into options and answer words.
	 */
	public String[] originalOptions;
	/**
	 * Words currently in the answer area, in sentence order; null until populateOptions or a
	 * restore sets it, and joined with single spaces into selectedAnswer.
	 */
	public String[] selections;
	/**
	 * Pixels left in the current option row; it is reset to containerWidth for each new row and
	 * reduced by every chip's width plus its 15 dp margin.
	 */
	public int availableOptionWidth;
	public int availableSelectionWidth;
	/**
	 * Row that the next option chip is added to; the click listeners repoint it at whichever row
	 * has room.
	 */
	public LinearLayout currentOptionSet;
	public LinearLayout currentSelectionSet;
	public LinearLayout tipBox;
	public String correctAnswer;
	public String selectedAnswer;
	public String calledFromQuiz;
	public String calledFromConversation;
	public String slideType;
	public RelativeLayout monsterLayout;
	public boolean resultAvailable;
	public boolean result;
	public RelativeLayout animationContainer;
	public CASlideMessageListener slideMessageListener;
	public ConversationSLidesListener conversationListener;
	/**
	 * True while a chip is moving; further taps are queued in pendingViews and one is replayed
	 * when the move finishes, or all are dropped when clearTimer fires after one second.
	 */
	public boolean inputLocked;
	public ArrayList<View> pendingViews = new ArrayList<>();
	public Timer clearTimer;
	/**
	 * Set while the wrong-answer replay removes words, so addAnswerWord and rebuildWords skip
	 * enableCheckButton; the next finished move clears it and schedules allowContinue.
	 */
	public boolean hintPending;
	public Timer checkTimer;
	public Timer hintTimer;
	public ViewGroup slideRoot;
	public String slideDataKey;
	public View overlayView;
	/**
	 * Guards onLayoutReady so the layout-change listener triggers it only once; setVisibility can
	 * still call it again to rebuild a revisited slide.
	 */
	public boolean layoutDone;
	/**
	 * Maps a lower-cased chip label to another string; when it holds an entry, that string
	 * replaces the label in options, selections and the text sent to speech.
	 */
	public JSONObject optionsMap;
	public boolean tipAnimating;
	public TextView tipHintView;

	public JumbleSlide() {
	}

	@Override
	public void onAttach(Context context) {
		// Arguments are read here, before onCreateView, because that method branches on these
		// flags; absent keys default to "false" and "jumble".
		super.onAttach(context);
		if (getArguments() != null) {
			calledFromQuiz = getArguments().getString("CalledFromQuiz", "false");
			calledFromConversation = getArguments().getString("CalledFromConversation", "false");
			slideType = getArguments().getString("type", "jumble");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		slideRoot = (ViewGroup) inflater.inflate(R.layout.slide_type_08, container, false);
		// The root layout itself hosts the moving word chips.
		animationContainer = (RelativeLayout) slideRoot;

		// Set this activity as listener .
		if (calledFromConversation.equals("false")) {
			try {
				// Outside a conversation the activity must implement CASlideMessageListener;
				// otherwise the fragment fails with a ClassCastException naming the activity.
				slideMessageListener = (CASlideMessageListener) getActivity();
			} catch (ClassCastException cce) {
				throw new ClassCastException(getActivity().toString() + "" + " must implement CASlideMessageListener.");
			}
		}
		try {
			// The conversation listener is optional: a failed cast is only logged and leaves it
			// null, and it is used only in conversation mode or by the submit button.
			conversationListener = (ConversationSLidesListener) getActivity();
		} catch (ClassCastException ex) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(ex);
			}
		}

		overlayView = slideRoot.findViewById(R.id.overlay);
		// The overlay has an empty click handler so that, while it is visible during the
		// wrong-answer replay, it absorbs taps meant for the chips beneath it.
		overlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		headingView = slideRoot.findViewById(R.id.heading);
		submitButton = slideRoot.findViewById(R.id.submitButton);
		optionContainer = slideRoot.findViewById(R.id.draggable_option);
		selectionContainer = slideRoot.findViewById(R.id.draggable_selection);
		tipBox = slideRoot.findViewById(R.id.tip_content_box);
		monsterLayout = slideRoot.findViewById(R.id.monster_layout);

		tipHintView =  slideRoot.findViewById(R.id.tipHintForTab);

		// In a conversation the user submits with the round button and monsterLayout is hidden;
		// elsewhere checking goes through the activity footer and monsterLayout opens the tip box.
		if (calledFromConversation.equals("true")) {
			submitButton.setVisibility(View.VISIBLE);
			monsterLayout.setVisibility(View.GONE);
			conversationListener.setVisibilityContainer();
		} else {
			submitButton.setVisibility(View.GONE);
			monsterLayout.setVisibility(View.VISIBLE);
		}

		monsterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleTipBox();
			}
		});

		// Initialise currentOptionSet
		currentOptionSet = (LinearLayout) inflater.inflate(R.layout.draggable_view_set, optionContainer, false);
		// Option rows fill the width and sit 8 dp apart; createNewOptionSet builds later rows the
		// same way.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = CAUtility.dpToPx(8, getActivity());
		currentOptionSet.setLayoutParams(params);
		optionContainer.addView(currentOptionSet);

		// Setup waits for a layout pass in which the option row has a width, since every row and
		// chip position is computed from containerWidth.
		optionContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (getVisiblity() && currentOptionSet.getWidth() > 0 && !layoutDone) {
					onLayoutReady();
				}
			}
		});

		// This button is visible only in conversation mode; it sends whatever answer has been
		// assembled, right or wrong.
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedAnswer != null) {
					conversationListener.sendAnswer(selectedAnswer, mslideId, correctAnswer, slideType,-1,0);
				}
			}
		});
		// The blink flag is read once here; startBlinking consults this cached value, while
		// setBlinkPreference only changes the stored preference.
		blinkPreference = getBlinkPreference();
		if (savedInstanceState != null) {
			// Restoring runs after the views are looked up because it sets tipBox visibility.
			onRestoreSavedState(savedInstanceState);
		}
		Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getActivity());
		if (specialLanguageTypeface != null) {
			CAUtility.setFontToAllTextView(getActivity(), slideRoot, specialLanguageTypeface);
		}
		if(CAUtility.isTablet(getActivity())){
			CAUtility.setFontSizeToAllTextView(getActivity(), slideRoot);
		}
		// In quiz and conversation mode the slide marks itself visible here, which lets
		// setVisibility start the layout as soon as the option row has a width.
		if (calledFromQuiz.equals("true") || calledFromConversation.equals("true")) {
			setVisibility(true);
		}

		return slideRoot;
	}

	public final void onLayoutReady() {
		// containerWidth is taken from the first option row, which spans the option area, and is
		// the width budget for every option and answer row.
		layoutDone = true;
		containerWidth = currentOptionSet.getWidth();
		// Chips are built only if words were loaded or restored; otherwise populateOptions builds
		// them later.
		if (options.length > 0 || (selections != null && selections.length > 0)) {
			setupUserInterface();
		}

		// Once the tip has been marked as shown, the tip box starts hidden.
		if (getHasShownTipStatus()) {
			tipBox.setVisibility(View.GONE);
		}
		slideIsVisible();
		// From the second graded try on, the continue button is offered again whenever the slide
		// is laid out.
		if (tryCount >= 2) {
			enableContinueButton();
		}
	}

	/**
	 * Builds the chips from options and selections; on a slide the lesson reports as visited it
	 * first recomputes both from originalOptions, so the correct answer appears already assembled.
	 */
	public final void setupUserInterface() {
		// Registers HeightSyncListener on the current row; that listener only acts once ready is
		// set at the end of this method.
		currentOptionSet.getViewTreeObserver().addOnGlobalLayoutListener(new HeightSyncListener(currentOptionSet));
		boolean isSlideVisited = false;
		if (getActivity() instanceof CALesson) {
			isSlideVisited = ((CALesson) getActivity()).isCurrentSlideVisited();
		}

		// On tablets with at most eight words, tipHintView replaces monsterLayout.
		if(CAUtility.isTablet(getActivity()) && originalOptions.length <= 8){
			tipHintView.setVisibility(View.VISIBLE);
			monsterLayout.setVisibility(View.GONE);
		}

		if (isSlideVisited) {

			// Each word of originalOptions goes to _selections if it appears as a whole word in
			// the normalized answer, with its match position in _indexes, and otherwise to
			// _options.
			String[] _options = {};
			String[] _selections = {};
			int[] _indexes = {};

			// Remove punctuation and transform to lower case for the correct answer for comparison with replacement options.
			String _correctAnswer = correctAnswer.trim().toLowerCase()
					.replaceAll("[\u2018\u2019\u201c\u201d''\"\"\u2019'\u300c\u300d,;\\.\\?\u00bf!\u00a1\u2012\u2013\u2014\u2015\u2010-\u3002\u3001\u30fc\uff01\uff1f\u200e\u200f]", "");

			for (int i = 0; i < originalOptions.length; i++) {

				String _option = originalOptions[i];

				// Remove punctuation and transform to lower case for the option for comparison to match.
				String optionMatcherString = _option.trim().toLowerCase().replaceAll("[\u2018\u2019\u201c\u201d''\"\"\u2019'\u300c\u300d,;\\.\\?\u00bf!\u00a1\u2012\u2013\u2014\u2015\u2010-\u3002\u3001\u30fc\uff01\uff1f\u200e\u200f]", "");
				// Word boundaries stop a short word from matching inside a longer one; a word
				// repeated in the answer gets its first position each time, because find starts
				// from the beginning.
				Pattern p = Pattern.compile("\\b" + Pattern.quote(optionMatcherString) + "\\b", Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(_correctAnswer);
				if (m.find()) {

					// Answers
					_selections = Arrays.copyOf(_selections, _selections.length + 1);
					_selections[_selections.length - 1] = _option;

					// Indexes.
					_indexes = Arrays.copyOf(_indexes, _indexes.length + 1);
					_indexes[_indexes.length - 1] = m.start();

				} else {

					// Options
					_options = Arrays.copyOf(_options, _options.length + 1);
					_options[_options.length - 1] = _option;

				}
			}

			// Sort the selection elements by their indexes.
			for (int j = 1; j < _indexes.length; j++) {
				for (int i = 0; i < j; i++) {
					if (_indexes[j] < _indexes[i]) {
						int _swapInt = _indexes[j];
						_indexes[j] = _indexes[i];
						_indexes[i] = _swapInt;
						String _swapString = _selections[j];
						_selections[j] = _selections[i];
						_selections[i] = _swapString;
					}
				}
			}

			options = _options;
			Log.d("TransLirttAlex", "Seltting 1 "+ Arrays.toString(_selections));
			selections = _selections;

		}

		// Options are laid out first because populateOptionViews also reserves room for the answer
		// words; ready then lets HeightSyncListener run.
		populateOptionViews();
		populateSelectionViews();
		ready = true;
	}

	/**
	 * Runs when the result banner hides. On a correct result all answer chips turn dark green and
	 * the lesson may continue. On a wrong one the trailing wrong words are struck through and
	 * tapped back out on a timer, and continuing waits until that replay finishes.
	 */
	@Override
	public void onBannerHideAnimationEnded() {
		super.onBannerHideAnimationEnded();
		Log.d("DEbugJSON", "BannerHide " + result);
		if (result) {

			Log.d("DEbugJSON", "BannerHide IFF");
			for (int i = 0; i < selectionContainer.getChildCount(); i++) {
				LinearLayout rowLayout = (LinearLayout) selectionContainer.getChildAt(i);
				for (int j = 0; j < rowLayout.getChildCount(); j++) {
					TextView word = (TextView) rowLayout.getChildAt(j);
					word.setBackgroundResource(R.drawable.rounded_corner_ca_green_darker_10_15dp);
				}
			}

			if (calledFromConversation.equals("false")) {
				slideMessageListener.allowContinue();
			}

		} else {

			if (selections != null) {

				Log.d("DEbugJSON", "BannerHide ELSE IFF");
				int prefixMatch = 0;
				Log.d("DEbugJSONEL", "removeCounter " + prefixMatch);
				String prefix = "";
				String _answer = correctAnswer.trim().toLowerCase(Locale.US).replaceAll("[\u2018\u2019\u201c\u201d''\"\"\u2019'\u300c\u300d,;\\.\\?\u00bf!\u00a1\u2012\u2013\u2014\u2015\u2010-\u3002\u3001\u30fc\uff01\uff1f\u200e\u200f]", "") + " ";
				for (int i = 0; i < selections.length; i++) {
					// Count how many trailing selected words fall outside the longest correct
					// prefix; those are the words taken back out. Words and answer are compared
					// in lower case with punctuation stripped, and the answer ends with a space so
					// its last word can match. Example: answer "i am here", selections [I, AM,
					// THERE]: "i " and "i am " match, "i am there " does not at i = 2, so
					// prefixMatch = 3 - 2 = 1. If every word matches, prefixMatch stays 0 and
					// none of them are removed.
					String _word = selections[i].trim().toLowerCase(Locale.US).replaceAll("[\u2018\u2019\u201c\u201d''\"\"\u2019'\u300c\u300d,;\\.\\?\u00bf!\u00a1\u2012\u2013\u2014\u2015\u2010-\u3002\u3001\u30fc\uff01\uff1f\u200e\u200f]", "");
					if (_answer.startsWith(prefix + _word + " ")) {
						prefix = prefix + _word + " ";
					} else {
						prefixMatch = selections.length - i;
						break;
					}
				}

				Log.d("DEbugJSONEL", "prefixMatch " + prefix + ":" + prefixMatch);
				// Clearing resultAvailable lets the replayed clicks through, since both click
				// listeners ignore taps while a result is shown.
				resultAvailable = false;
				int j = 0;
				long beats = 0;
				if (prefixMatch > 0) {
					Log.d("DEbugJSONVI", "Visis ");
					// The overlay blocks user taps during the replay; the hint branch of
					// MoveAnimationListener hides it after the last move, and the replay task
					// hides it itself if it gives up on the chip tagged as last.
					overlayView.setVisibility(View.VISIBLE);
				}
				Log.d("DEbugJSONEL", "Cnt " + selectionContainer.getChildCount());
				// Walks answer chips from the last row's last chip backwards, so only the final
				// prefixMatch chips are struck through; in the example above only THERE is.
				for (int i = selectionContainer.getChildCount() - 1; prefixMatch > 0 && i >= 0; i--) {
					LinearLayout rowLayout = (LinearLayout) selectionContainer.getChildAt(i);
					j = rowLayout.getChildCount() - 1;
					while (prefixMatch > 0 && j >= 0) {
						TextView wordView;
						wordView = (TextView) rowLayout.getChildAt(j);
						wordView.setPaintFlags(wordView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						// The chip handled when prefixMatch reaches 1 is the earliest wrong word
						// and the last one removed, so it carries a true tag that tells the replay
						// when it may hide the overlay.
						if (prefixMatch == 1) {
							wordView.setTag(true);
						}
						// Each removal fires beats × 500 ms after the banner hides, for example at
						// 0, 500 and 1000 ms for three wrong words; a move takes 250 ms plus a 50
						// ms unlock, so the lock is free again before the next one.
						new java.util.Timer().schedule(
								new java.util.TimerTask() {
									@Override
									public void run() {
										wordView.post(new Runnable() {
											@Override
											public void run() {
												try {

													// If the fragment is no longer shown and resumed,
													// the click is skipped, and the overlay is hidden
													// only when this is the last scheduled chip.
													if (!isVisible() || !isAdded() || isDetached() || isHidden() ||  isRemoving() || !isResumed() ) {
														if (wordView.getTag() instanceof Boolean && (Boolean) wordView.getTag()) {
															overlayView.setVisibility(View.GONE);
														}
														return;
													}

													// Marks the click as hint-driven, so the rebuild and
													// addAnswerWord that follow do not enable the check
													// button.
													hintPending = true;

													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
														// callOnClick goes straight to
														// SelectionClickListener and bypasses the touch
														// listener.
														wordView.callOnClick();
													} else {
														wordView.performClick();
													}
													wordView.setPaintFlags(wordView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);


												} catch (Throwable t) {
													hintPending = false;
													if (wordView != null && (wordView.getTag() instanceof Boolean && (Boolean) wordView.getTag())) {

														Log.d("DEbugJSONVI", "GONE ");
														overlayView.setVisibility(View.GONE);
													}
													if (CAUtility.isDebugModeOn) {
														CAUtility.printStackTrace(t);
													}
												}

											}
										});
									}
								},
								beats * 500
						);

						prefixMatch--;
						j--;
						beats++;
					}

				}

				return;
			}

			Log.d("DEbugJSON", "BannerHide ELSE");

			// Without an assembled answer there is nothing to replay, so continuing is allowed at
			// once.
			if (calledFromConversation.equals("false")) {
				slideMessageListener.allowContinue();
			}

		}
	}

	/**
	 * Saves the word arrays, answer, tip visibility, result state, try count, slide id and
	 * optionsMap as text; onRestoreSavedState reads back the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putStringArray("options", options);
		outState.putStringArray("originalOptions", originalOptions);
		// selections is saved only when set, so a restore leaves it null if it was null.
		if (selections != null) {
			outState.putStringArray("selections", selections);
		}
		outState.putString("answer", correctAnswer);

		if (tipBox != null) {
			outState.putInt("isTipVisible", tipBox.getVisibility());
		}

		outState.putBoolean("resultAvailable", resultAvailable);
		outState.putBoolean("result", result);
		outState.putInt("mTryCount", tryCount);
		outState.putString("slideId", mslideId);
		if(optionsMap != null){
			outState.putString("mOptionsMapObjVAl", optionsMap.toString());
		}

	}

	/**
	 * Called from onCreateView after tipBox is found. A missing tip key reads as 0, which is
	 * View.VISIBLE.
	 */
	public void onRestoreSavedState(Bundle savedInstanceState) {
		options = savedInstanceState.getStringArray("options");
		originalOptions = savedInstanceState.getStringArray("originalOptions");
		if (savedInstanceState.containsKey("selections")) {
			selections = savedInstanceState.getStringArray("selections");
		}
		correctAnswer = savedInstanceState.getString("answer");

		tipBox.setVisibility(savedInstanceState.getInt("isTipVisible"));

		resultAvailable = savedInstanceState.getBoolean("resultAvailable");
		result = savedInstanceState.getBoolean("result");
		tryCount = savedInstanceState.getInt("mTryCount");
		mslideId = savedInstanceState.getString("slideId");
		// A missing or unparsable map string throws inside the JSONObject constructor; the
		// exception is caught and optionsMap keeps its current value.
		try {
			optionsMap = new JSONObject(savedInstanceState.getString("mOptionsMapObjVAl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by onLayoutReady after each setup pass.
	 */
	public abstract void slideIsVisible();

	@Override
	public void setVisibility(boolean isVisibleToUser) {
		super.setVisibility(isVisibleToUser);
		boolean isSlideVisited = false;
		if (getActivity() instanceof CALesson) {
			if (((CALesson) getActivity()).isSoundEnabled()) {
				monsterLayout.setVisibility(View.GONE);
			} else {
				monsterLayout.setVisibility(View.VISIBLE);
			}
			isSlideVisited = ((CALesson) getActivity()).isCurrentSlideVisited();
		}

		if (isVisibleToUser && ((currentOptionSet.getWidth() > 0 && !layoutDone) || isSlideVisited)) {

			if (isSlideVisited) {
				// Reset the UI
				for (int i = optionContainer.getChildCount() - 1; i > 0; i--) {
					optionContainer.removeViewAt(i);
				}

				currentOptionSet = (LinearLayout) optionContainer.getChildAt(0);

				currentOptionSet.removeAllViews();
				selectionContainer.removeAllViews();

				// Get screen density to set height for the selectionContainer.
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

				RelativeLayout.LayoutParams selectionParams = (RelativeLayout.LayoutParams) selectionContainer.getLayoutParams();
				selectionParams.height = (int) (102 * metrics.density);
				selectionContainer.requestLayout();

				((RelativeLayout.LayoutParams) optionContainer
						.getLayoutParams()).height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				optionContainer.requestLayout();

				// A null currentSelectionSet makes the first addSelection create a fresh row.
				currentSelectionSet = null;
			}

			// Runs even if layoutDone is already set, which is how a revisited slide gets rebuilt.
			onLayoutReady();
		}

	}

	@Override
	public void quizResultAvailable(boolean status) {
		resultAvailable = true;
		result = status;
		tryCount++;
		if (status) {
			enableContinueButton();
		}
	}

	/**
	 * Lays out one word in the option rows. With isOption true the chip is added and can slide in
	 * after delay ms. With isOption false nothing is added, but the word still uses up row width,
	 * so the option area keeps room for words that are currently in the answer.
	 */
	public final void addOption(String word, boolean isOption, long delay) {
		TextView textView = getOptionTextView(word);

		if (textView == null) {
			return;
		}

		if(calledFromConversation.equals("true")){
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		// Get width of view.
		int margin = CAUtility.dpToPx(15, getActivity());
		int width = getTextViewWidth(textView);

		if ((isOption && currentOptionSet.getChildCount() > 0) || (!isOption && (!optionRowWrapped || currentOptionSet.getChildCount() > 0))) {
			width += margin;
		}

		// In case the word is larger than the width limit, set width for a single view and skip all further operations.
		if (width > availableOptionWidth) {

			if ((isOption && currentOptionSet.getChildCount() == 0) || (!isOption && optionRowWrapped)) {

				// Set width
				textView.setWidth(availableOptionWidth);
				width = availableOptionWidth;

			} else {

				createNewOptionSet();
				if (!isOption) {
					optionRowWrapped = true;
				}
				width -= margin;
			}

		} else {

			if (currentOptionSet.getChildCount() > 0) {

				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				linearParams.setMargins(margin, 0, 0, 0);
				textView.setLayoutParams(linearParams);

			} else {

				//Set margin 0 for first view
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				linearParams.setMargins(0, 0, 0, 0);
				textView.setLayoutParams(linearParams);
			}

		}

		// Example: with containerWidth 600, chips of 200 and 250 px and a 30 px margin, the first
		// chip leaves 400, the second needs 280 and leaves 120, so a 100 px third chip needs 130
		// and opens a new row.
		availableOptionWidth -= width;

		if (isOption) {

			currentOptionSet.addView(textView);

			boolean isSlideVisited = false;
			if (getActivity() instanceof CALesson) {
				isSlideVisited = ((CALesson) getActivity()).isCurrentSlideVisited();
			}

			// The slide-in animation is skipped on devices that cannot animate and on visited
			// slides.
			if (DeviceUtility.canAnimate(getActivity()) && !isSlideVisited) {
				int startX = containerWidth - textView.getRight();
				animateOptionIn(word, textView, startX, delay);
			}

		} else {

			optionRowWrapped = false;

		}
	}

	/**
	 * Adds one chip to the answer rows, filling each row left to right and opening a new row
	 * through createNewSelectionSet when the word plus its 15 dp gap does not fit.
	 */
	public final void addSelection(String word) {

		TextView textView = getSelectionTextView(word);

		if(calledFromConversation.equals("true")){
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		int width = getTextViewWidth(textView);

		// If the currentSelectionSet is null, create a new one, and assign a basic width of containerWidth.
		if (currentSelectionSet == null) {

			createNewSelectionSet();
			if (width > availableSelectionWidth) {
				textView.setWidth(availableSelectionWidth);
				width = availableSelectionWidth;
			}
		} else {
			// The first chip of a row has no left margin; later chips have 15 dp.
			width += (currentSelectionSet.getChildCount() == 0 ? 0 : CAUtility.dpToPx(15, getActivity()));
			if (width > availableSelectionWidth) {
				if (currentSelectionSet.getChildCount() == 0) {
					textView.setWidth(availableSelectionWidth);
					width = availableSelectionWidth;
				} else {
					createNewSelectionSet();
					// A new row starts without a margin, so the margin just counted is taken back
					// out.
					width -= CAUtility.dpToPx(15, getActivity());
				}
			} else {
				if (currentSelectionSet.getChildCount() > 0) {
					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					linearParams.setMargins(CAUtility.dpToPx(15, getActivity()), 0, 0, 0);
					textView.setLayoutParams(linearParams);
				}
			}
		}

		availableSelectionWidth -= width;
		currentSelectionSet.addView(textView);

	}

	/**
	 * Starts a new option row and resets the width budget; the budget is reset even when the
	 * fragment is detached and no row is made.
	 */
	public final void createNewOptionSet() {
		availableOptionWidth = containerWidth;
		if(!isAdded()){
			return;
		}
		currentOptionSet = (LinearLayout) LayoutInflater
				.from(getActivity())
				.inflate(R.layout.draggable_view_set, optionContainer, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(!isAdded()){
			return;
		}
		params.topMargin = CAUtility.dpToPx(8, getActivity());
		currentOptionSet.setLayoutParams(params);
		optionContainer.addView(currentOptionSet);

	}

	/**
	 * Starts a new answer row and, past two rows in portrait or one in landscape, grows the answer
	 * area and shows an extra bar view.
	 */
	public final void createNewSelectionSet() {
		if(calledFromConversation.equals("true")){
			// In conversation mode the first answer row is 80 pixels narrower than containerWidth;
			// later rows get the full width.
			availableSelectionWidth = containerWidth - (selectionContainer.getChildCount() == 0 ? 80 : 0);
		}else {
			availableSelectionWidth = containerWidth;
		}

		int marginTop = CAUtility.dpToPx(3, getActivity());
		int rowCount = selectionContainer.getChildCount();
		View layerView = getView().findViewById(R.id.bar_2);
		RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) layerView.getLayoutParams();

		if ((isOrientationPortrait() && rowCount >= 2) || (isOrientationLandscape() && rowCount >= 1)) {

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectionContainer.getLayoutParams();
			// The height is one row step per row once this row is added, a step being bar_2's
			// bottom margin plus 3 dp; with two rows already, a 40 px margin and 3 dp = 6 px, that
			// is 3 × 46 = 138 px.
			layoutParams.height = (rowCount + 1) * (barParams.bottomMargin + marginTop);
			selectionContainer.requestLayout();
			if (isOrientationPortrait()) {
				// In portrait, bar_3 is shown instead of bar_2.
				layerView = getView().findViewById(R.id.bar_3);
			}
			layerView.setVisibility(View.VISIBLE);
		}

		currentSelectionSet = (LinearLayout) LayoutInflater
				.from(getActivity())
				.inflate(R.layout.draggable_view_set, selectionContainer, false);
		selectionContainer.addView(currentSelectionSet);
		currentSelectionSet.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams params;
		if(calledFromConversation.equals("true")){
			// Rows are as tall as bar_2's bottom margin; in conversation mode they also take the
			// reduced width.
			params = new LinearLayout.LayoutParams(availableSelectionWidth, barParams.bottomMargin);
		}else {
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barParams.bottomMargin);
		}
		params.topMargin = marginTop;
		currentSelectionSet.setLayoutParams(params);
	}

	/**
	 * Call the activity's method to enable the check button at the footer.
	 */
	public void enableCheckButton() {
		// Packs the assembled answer and the correct answer for the footer, plus the slide id when
		// one is set.
		Bundle slideDataBundle = new Bundle();

		Log.d("JmbleTranslitrt","mSelectedOption  is "+selectedAnswer);
		String studentAnswer = selectedAnswer;
		Log.d("JmbleTranslitrt", "sterSTr " + studentAnswer + ";" + correctAnswer + ";");

		slideDataBundle.putString("selectedOption", studentAnswer);
		slideDataBundle.putString("correctOption", correctAnswer);
		if (mslideId != null) {
			slideDataBundle.putString("slide_id", mslideId);
		}
		// After at least one graded try the footer also gets a tip quoting the correct answer.
		if (tryCount >= 1) {
			slideDataBundle.putString("tipIncorrect", "Correct Answer is \"" + correctAnswer + "\"");
		}



		Log.d("TransLirtt", "Isnei enableCheckButtin " + selectedAnswer + " ; " + correctAnswer);
		enableCheckButton(slideDataBundle);
	}

	/**
	 * Compares the normalized assembled answer with the normalized correct answer and, on a match,
	 * presses the check button at once through setCheckTimer(0); outside a conversation the footer
	 * check button is enabled either way.
	 */
	public final void enableCheckButton(Bundle slideDataBundle) {

		CAUtility.printBundle(slideDataBundle, "TransLirttAlex");
		// The bundle must hold selectedOption; its value is trimmed before normalizing.
		String selectedOption = slideDataBundle.getString("selectedOption").trim();
		// Strip punctuation
		selectedOption = selectedOption.toLowerCase(Locale.US).replaceAll("[\u2018\u2019\u201c\u201d''\"\"\u2019'\u300c  \u300d,;\\.\\?\u00bf!\u00a1\u2012\u2013\u2014\u2015\u2010-\u3002\u3001\u30fc\uff01\uff1f\u200e\u200f]", "");
		String _correctAnswer = correctAnswer.trim().toLowerCase(Locale.US).replaceAll("[\u2018\u2019\u201c\u201d''\"\"\u2019'\u300c  \u300d,;\\.\\?\u00bf!\u00a1\u2012\u2013\u2014\u2015\u2010-\u3002\u3001\u30fc\uff01\uff1f\u200e\u200f]", "");

		Log.d("TransLirttAlex", "_selected " + selectedOption + " ; " + _correctAnswer);
		if (selectedOption.equalsIgnoreCase(_correctAnswer)) {
			setCheckTimer(0);
		}

		if (calledFromConversation.equals("false")) {
			slideMessageListener.enableCheckButton(slideDataBundle, false);
		}
	}

	/**
	 * Call the activity's method to enable the continue button at the footer.
	 */
	public void enableContinueButton() {

		// The result is nested under the key given to setSlideDataKey, with the two answers and a
		// cleared flag taken from result.
		String slideDataBundleKey = getSlideDataKey();
		Bundle slideDataBundle = new Bundle();
		slideDataBundle.putString("selectedOption", selectedAnswer);
		slideDataBundle.putString("correctOption", correctAnswer);
		slideDataBundle.putBoolean("cleared", result);
		Bundle slideResultBundle = new Bundle();
		slideResultBundle.putBundle(slideDataBundleKey, slideDataBundle);
		enableContinueButton(slideResultBundle);
	}

	public final void enableContinueButton(Bundle slideResultBundle) {
		// Only outside a conversation; in conversation mode nothing is sent.
		if (calledFromConversation.equals("false")) {
			slideMessageListener.enableContinueButton(slideResultBundle);
		}
	}

	/**
	 * Builds the temporary chip that flies across animationContainer during a move; it uses the
	 * same layout and theme colours as an option chip, with 20 dip text on tablets.
	 */
	public TextView getAnimatingTextView(String word) {

		TextView textView = (TextView) LayoutInflater
				.from(getActivity()).inflate(R.layout.draggable_text_view, animationContainer, false);

		textView.setBackgroundResource(R.drawable.rounded_corner_ca_red_darker_10_10dp);

		if (CAUtility.getTheme() == 1) {
			textView.setBackgroundResource(R.drawable.rounded_corner_ca_yellow_lighter_10_10dp);
			textView.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.ca_blue));

		} else {
			textView.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.white));
			textView.setBackgroundResource(R.drawable.rounded_corner_ca_red_lighter_10_10dp);
		}

		textView.setText(word);

		if (CAUtility.isTablet(getActivity())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			} else {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}
		}
		return textView;
	}

	/**
	 * Builds an option chip and returns null once the fragment is detached, so addOption can bail
	 * out. It also recolours the three bar views for the theme, shades a trailing part in
	 * parentheses, dims chips on visited slides and attaches click and touch listeners only while
	 * the slide is still playable.
	 */
	public TextView getOptionTextView(String word) {

		if (!isAdded()) {
			return null;
		}
		TextView textView = (TextView) LayoutInflater
				.from(getActivity()).inflate(R.layout.draggable_text_view, currentOptionSet, false);

		int altTextColor = ContextCompat.getColor(CAApplication.getApplication(), R.color.ca_blue_20_lighter);
		if (CAUtility.getTheme() == 1) {

			if(calledFromConversation.equals("true")){
				textView.setBackgroundResource(R.drawable.rounded_corner_ca_yellow_lighter_10_5dp);
			}else {
				textView.setBackgroundResource(R.drawable.rounded_corner_ca_yellow_lighter_10_10dp);
			}
			altTextColor = ContextCompat.getColor(CAApplication.getApplication(), R.color.ca_blue_20_lighter);

			textView.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.ca_blue));

			// Level Bar
			slideRoot.findViewById(R.id.bar_1).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow));
			slideRoot.findViewById(R.id.bar_2).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow));
			slideRoot.findViewById(R.id.bar_3).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow));
		} else {
			textView.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.white));
			if(calledFromConversation.equals("true")){
				textView.setBackgroundResource(R.drawable.rounded_corner_ca_red_lighter_10_5dp);
			}else {
				textView.setBackgroundResource(R.drawable.rounded_corner_ca_red_lighter_10_10dp);
			}
			altTextColor = ContextCompat.getColor(CAApplication.getApplication(), R.color.white_alpha_87);

			// Level Bar
			slideRoot.findViewById(R.id.bar_1).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_red));
			slideRoot.findViewById(R.id.bar_2).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_red));
			slideRoot.findViewById(R.id.bar_3).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_red));

		}

		textView.setText(word);

		try {
			String text = word + "";
			// Colours from the last '(' through the last ')': for "WORD (NOTE)" start is 5 and end
			// 11, so "(NOTE)" is coloured. A '(' at index 0, or no ')', leaves the text plain.
			int start = text.lastIndexOf("(");
			int end = text.lastIndexOf(")") + 1;
			Log.d("JumbleCOLO", "start " + start + ";" + end);
			if (start > 0 && end > 0) {
				ForegroundColorSpan fcsBlue = new ForegroundColorSpan(altTextColor);
				Spannable spannable = new SpannableString(word);
				spannable.setSpan(fcsBlue, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(spannable);
			}

		} catch (Exception ignored) {
		}
		if (CAUtility.isTablet(getActivity())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			} else {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}
		}

		boolean currentSlideVisited = false;
		if (getActivity() instanceof CALesson) {
			currentSlideVisited = ((CALesson) getActivity()).isCurrentSlideVisited();
		}

		if (currentSlideVisited) {

			textView.setAlpha(0.5f);
		}

		// No listeners are attached while a result is shown or on a visited slide, so those chips
		// cannot be moved.
		if (!resultAvailable) {
			if (!currentSlideVisited) {
				OptionClickListener optionClickListener = new OptionClickListener();
				textView.setOnClickListener(optionClickListener);
				// The touch listener fires the same click handler on the first down or move event.
				textView.setOnTouchListener(new OptionTouchListener(textView, optionClickListener));
			}
		}

		Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getActivity());
		if (specialLanguageTypeface != null) {
			textView.setTypeface(specialLanguageTypeface);
		}

		return textView;
	}

	/**
	 * Builds an answer chip: green and dimmed on visited slides, otherwise themed like option
	 * chips, with a SelectionClickListener while no result is shown.
	 */
	public TextView getSelectionTextView(String word) {
		TextView textView = (TextView) LayoutInflater
				.from(getActivity()).inflate(R.layout.draggable_text_view, currentSelectionSet, false);
		textView.setText(word);

		if (CAUtility.isTablet(getActivity())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			} else {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}
		}

		boolean currentSlideVisited = false;
		if (getActivity() instanceof CALesson) {
			currentSlideVisited = ((CALesson) getActivity()).isCurrentSlideVisited();
		}

		if (currentSlideVisited) {
			textView.setAlpha(0.5f);
			if(calledFromConversation.equals("true")){
				textView.setBackgroundResource(R.drawable.rounded_corner_ca_green_darker_10_5dp);
			}else {
				textView.setBackgroundResource(R.drawable.rounded_corner_ca_green_darker_10_15dp);
			}
		}else if (CAUtility.getTheme() == 1) {
			if(calledFromConversation.equals("true")){
				textView.setBackgroundResource(R.drawable.rounded_corner_ca_yellow_lighter_10_5dp);
			}else{
				textView.setBackgroundResource(R.drawable.rounded_corner_ca_yellow_lighter_10_10dp);
			}
			textView.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.ca_blue));

		} else {
			textView.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.white));
			if(calledFromConversation.equals("true")){
				textView.setBackgroundResource(R.drawable.rounded_corner_ca_red_lighter_10_5dp);
			}else {
				textView.setBackgroundResource(R.drawable.rounded_corner_ca_red_lighter_10_10dp);
			}
		}

		if (!resultAvailable) {
			if (!currentSlideVisited) {
				SelectionClickListener selectionClickListener = new SelectionClickListener();
				textView.setOnClickListener(selectionClickListener);
				textView.setOnTouchListener(new OptionTouchListener(textView, selectionClickListener));
			}
		}

		Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getActivity());
		if (specialLanguageTypeface != null) {
			textView.setTypeface(specialLanguageTypeface);
		}
		return textView;
	}

	/**
	 * Lays out every option word, upper-cased outside conversations, with 100 ms between slide-ins
	 * (the fourth word starts after 300 ms), then reserves row width for each answer word without
	 * adding a chip.
	 */
	public final void populateOptionViews() {
		int sCount = 0;
		if (selections != null) {
			sCount = selections.length;
		}
		availableOptionWidth = containerWidth;
		Log.d("TransLirtt", "Isndie populateOptions " + options);
		for (int i = 0; i < options.length + sCount; i++) {
			if (i < options.length) {
				String word = options[i];
				if (calledFromConversation.equals("true")) {
					addOption(word, true, i * 100);
				} else {
					addOption(word.toUpperCase(Locale.US), true, i * 100);
				}
			} else {
				String word = selections[i - options.length];
				addOption(word, false, 0);
			}
		}
	}

	/**
	 * Adds a chip for every answer word, rebuilds selectedAnswer from them and, if a result was
	 * restored, offers the continue button again; selections must be non-null here.
	 */
	public final void populateSelectionViews() {
		availableSelectionWidth = containerWidth;
		for (int i = 0; i < selections.length; i++) {
			String word = selections[i];
			if (calledFromConversation.equals("true")) {
				addSelection(word);
			} else {
				addSelection(word.toUpperCase(Locale.US));
			}
		}

		// Joined with single spaces; this is the string that enableCheckButton compares.
		selectedAnswer = CAUtility.join(selections, " ");

		if (resultAvailable) {
			enableContinueButton();
		}
	}

	/**
	 * Slides a chip in from startX to its place with an overshoot over 500 ms after the given
	 * delay; the chip stays invisible until the animation starts.
	 */
	public final void animateOptionIn(final String word, final View view, int startX, long delay) {
		view.setVisibility(View.INVISIBLE);

		final TranslateAnimation optionInAnimation = new TranslateAnimation(startX, 0, 0, 0);
		optionInAnimation.setInterpolator(new OvershootInterpolator());
		optionInAnimation.setDuration(500);
		optionInAnimation.setStartOffset(delay);
		optionInAnimation.setAnimationListener(new CAAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				optionInAnimation.reset();
				view.clearAnimation();

				// If the chip's word starts the correct answer, it becomes the blinking chip;
				// because only one view is kept, the last such chip to land is the one that
				// blinks.
				if (correctAnswer.toLowerCase().startsWith(word.toLowerCase())) {
					lastAnimatedView = view;
					startBlinking();
				}
			}

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
				super.onAnimationStart(animation);
			}
		});
		view.startAnimation(optionInAnimation);
	}

	/**
	 * Fallback unlock: if no move finishes within one second, the queued taps are dropped and
	 * input is unlocked on the Timer's own thread.
	 */
	public final void startClearTimer() {
		cancelClearTimer();

		clearTimer = new Timer();
		clearTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				pendingViews.clear();
				inputLocked = false;
			}
		}, 1000);
	}

	/**
	 * Bound to the thread that creates the fragment; it drives the blinking.
	 */
	public final Handler handler = new Handler();
	/**
	 * Graded tries so far, counted by quizResultAvailable and saved with the instance state.
	 */
	public int tryCount = 0;
	public View lastAnimatedView;
	public int blinkCounter = 0;
	/**
	 * Cached blink preference; a value of 1 turns blinking off.
	 */
	public int blinkPreference = 0;

	/**
	 * Starts the blink cycle one second from now and replaces any pending cycle.
	 */
	public final void startBlinking() {
		if(blinkPreference == 1){
			return;
		}
		try{
			handler.removeCallbacks(blinkRunnable);
			handler.postDelayed(blinkRunnable, 1000);
		}catch (Exception e){
			CAUtility.printStackTrace(e);
		}
	}

	/**
	 * Each run bumps blinkCounter off the main thread, swaps lastAnimatedView between red and
	 * green backgrounds on the UI thread, and posts itself again after 600 ms; startBlinking only
	 * restarts it, and onDestroy's removeCallbacks stops it.
	 */
	public final Runnable blinkRunnable = new Runnable() {
		public void run() {

			new Thread(new Runnable() {
				public void run() {
					blinkCounter++;

					// A detached fragment skips the colour change, but the outer runnable keeps
					// posting itself.
					if (!isAdded()) {
						return;
					}

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (blinkCounter % 2 == 0) {

								if(calledFromConversation.equals("true")){
									lastAnimatedView.setBackgroundResource(R.drawable.rounded_corner_ca_red_lighter_10_5dp);
								}else{
									lastAnimatedView.setBackgroundResource(R.drawable.rounded_corner_ca_red_lighter_10_10dp);
								}
							} else {

								if(calledFromConversation.equals("true")){
									lastAnimatedView.setBackgroundResource(R.drawable.rounded_corner_ca_green_lighter_10_5dp);
								}else{
									lastAnimatedView.setBackgroundResource(R.drawable.rounded_corner_ca_green_lighter_10_10dp);
								}
							}
						}
					});

				}
			}).start();

			handler.postDelayed(blinkRunnable, 600);
		}
	};

	public final void cancelClearTimer() {
		if (clearTimer != null) {
			clearTimer.cancel();
			clearTimer = null;
		}
	}

	/**
	 * In conversation mode the submit button is green once any word is in the answer and purple
	 * while the answer is empty; API levels below 16 use the older setter.
	 */
	public final void updateCircleBackground(){

		int currentapiVersion = Build.VERSION.SDK_INT;

		if(selections.length > 0){
			if(currentapiVersion<16){
				submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_green));
			}
			else
				submitButton.setBackground( getResources().getDrawable(R.drawable.circle_green));

		}else{
			if(currentapiVersion<16){
				submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_purpleshade));
			}
			else
				submitButton.setBackground( getResources().getDrawable(R.drawable.circle_purpleshade));
		}
	}

	/**
	 * Shared by the two chip click listeners: addAnswerWord appends the moved word to the
	 * destination array, rebuildWords reads the source rows back into their array after a chip has
	 * left them, and shiftWord and removeEmptyRows reflow the rows.
	 */
	public abstract class WordChipListener implements View.OnClickListener {

		/**
		 * Appends word to options or to selections. For selections it also refreshes
		 * selectedAnswer, sends a conversation answer once it equals the correct one ignoring
		 * case, closes an open tip and, unless a hint replay is running, enables the check button.
		 */
		public void addAnswerWord(String word, boolean isAddingToOptions) {
			String[] words = selections;
			if (isAddingToOptions) {
				words = options;
			}
			String[] extendedWords;
			// A null array, as selections can be before setup, yields a one-word array.
			if (words == null) {
				extendedWords = new String[1];
			} else {
				extendedWords = Arrays.copyOf(words, words.length + 1);
			}
			extendedWords[extendedWords.length - 1] = word;
			if (isAddingToOptions) {
				options = extendedWords;
			} else {
				selections = extendedWords;
				Log.d("TransLirttAlex", "Seltting 3 " + Arrays.toString(extendedWords));
				selectedAnswer = CAUtility.join(selections, " ");
				if (calledFromConversation.equals("true")) {
					if (correctAnswer.trim().toLowerCase().equalsIgnoreCase(selectedAnswer.trim().toLowerCase())) {
						conversationListener.sendAnswer(selectedAnswer, mslideId, correctAnswer, slideType, -1, 0);
					}
					updateCircleBackground();
				}
				if (tipBox.getVisibility() == View.VISIBLE) {
					toggleTipBox();
				}
				if (!hintPending) {
					enableCheckButton();
				}
			}
		}

		/**
		 * Called after the moved chip has been removed from its row, so the rows hold one word
		 * fewer than the array and rebuiltWords is sized to match. Walking the rows in order, it
		 * reads each chip's word, mapped through optionsMap, and lets shiftWord pull chips up into
		 * the space the removal freed.
		 */
		public void rebuildWords(boolean isRebuildingOptions) {

			LinearLayout animatingParentLayout;
			String[] animatingWords;

			if (isRebuildingOptions) {
				animatingParentLayout = optionContainer;
				animatingWords = options;
			} else {
				animatingParentLayout = selectionContainer;
				animatingWords = selections;
			}

			// Any move stores the flag that disables blinking on later slides; this fragment's
			// cached blinkPreference is not changed.
			setBlinkPreference();

			if (animatingWords != null && animatingWords.length > 0) {

				String[] rebuiltWords = new String[animatingWords.length - 1];
				int rowCount = animatingParentLayout.getChildCount();
				int wordRebuildingIndex = 0;
				MutableInteger emptyWidthNextRow = new MutableInteger(0);

				final int textMargin = CAUtility.dpToPx(15, getActivity());
				for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
					LinearLayout rowLayout = (LinearLayout) animatingParentLayout.getChildAt(rowIndex);
					MutableInteger emptyWidthCurrentRow = new MutableInteger(rowLayout.getWidth());
					int rowWordCount = rowLayout.getChildCount();               // How many words currently present in the row at `rowIndex`.

					// An empty row first pulls in all chips of the next row before its own words
					// are read.
					if (rowWordCount == 0) {

						if (rowCount > (rowIndex + 1)) {
							LinearLayout srcLayout = (LinearLayout) animatingParentLayout.getChildAt(rowIndex + 1);
							while (srcLayout.getChildCount() > 0) {
								TextView word = (TextView) srcLayout.getChildAt(0);
								rowWordCount++;
								srcLayout.removeView(word);
								rowLayout.addView(word);
							}
						}

					}

					// Stops after length − 1 words, the count left once the moved word is gone.
					for (int wordIndex = 0; wordIndex < rowWordCount && (animatingWords.length - 1) > wordRebuildingIndex; wordIndex++) {

						TextView textView = (TextView) rowLayout.getChildAt(wordIndex);

						String word = textView.getText().toString();

						if(optionsMap != null && optionsMap.has(word.toLowerCase())){
							word = optionsMap.optString(word.toLowerCase());
						}

						rebuiltWords[wordRebuildingIndex++] = word;

						Log.d("TransLirtt", "Case 1 " + word);

						// MutableInteger lets shiftWord move the chip up a row and step the index
						// and count back, so the loop visits the chip that slid into its place.
						MutableInteger reBuildIndex = new MutableInteger(wordIndex);
						MutableInteger rowCountIndex = new MutableInteger(rowWordCount);

						shiftWord(animatingParentLayout, rowLayout, rowCountIndex, emptyWidthCurrentRow, emptyWidthNextRow, textView, rowIndex, reBuildIndex, textMargin);
						wordIndex = reBuildIndex.value();
						rowWordCount = rowCountIndex.value();

						if (rowWordCount == 0) {

							if (rowCount > (rowIndex + 1)) {
								LinearLayout srcLayout = (LinearLayout) animatingParentLayout.getChildAt(rowIndex + 1);
								while (srcLayout.getChildCount() > 0) {
									TextView word1 = (TextView) srcLayout.getChildAt(0);
									rowWordCount++;
									srcLayout.removeView(word1);
									rowLayout.addView(word1);
								}
							}

						}

					}

					// The space left in this row becomes emptyWidthNextRow, which shiftWord uses
					// to move the first chips of the following row up.
					emptyWidthNextRow = emptyWidthCurrentRow;
				}

				if (isRebuildingOptions) {

					options = rebuiltWords;
				} else {

					Log.d("TransLirttAlex", "Seltting 2 "+ Arrays.toString(rebuiltWords));
					selections = rebuiltWords;
					selectedAnswer = CAUtility.join(selections, " ");
					if (calledFromConversation.equals("true")) {
						updateCircleBackground();
					}

					// An emptied answer disables the footer check button; otherwise the check
					// button is refreshed unless a hint replay is running.
					if (selections.length == 0) {
						if (calledFromConversation.equals("false")) {
							slideMessageListener.disableCheckButton();
						}
					} else if (!hintPending) {
						enableCheckButton();
					}
				}

				removeEmptyRows(isRebuildingOptions);

			}
		}

		/**
		 * Only answer rows are trimmed: empty rows past the first two in portrait or the first in
		 * landscape are removed, and the answer area shrinks to the remaining rows times the row
		 * step from createNewSelectionSet; nothing happens without a view.
		 */
		public final void removeEmptyRows(boolean isRebuildingOptions){
			if (!isRebuildingOptions) {

				int marginTop = CAUtility.dpToPx(3, getActivity());
				if(getView() == null){
					return;
				}
				View layerView = getView().findViewById(R.id.bar_2);
				RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) layerView.getLayoutParams();

				for (int i = selectionContainer.getChildCount() - 1; i >= (isOrientationPortrait() ? 2 : 1); i--) {

					LinearLayout rowLayout = (LinearLayout) selectionContainer.getChildAt(i);
					if (rowLayout.getChildCount() == 0) {
						selectionContainer.removeView(rowLayout);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectionContainer.getLayoutParams();
						layoutParams.height = selectionContainer.getChildCount() * (barParams.bottomMargin + marginTop);
						selectionContainer.requestLayout();

						if (isOrientationPortrait()) {
							layerView = getView().findViewById(R.id.bar_3);
						}
						layerView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		/**
		 * Places one chip during rebuildWords. In the first row it only resets margins and
		 * subtracts widths from emptyWidthCurrentRow. In later rows, a first chip that fits in the
		 * previous row's remaining space moves up with a 15 dp margin, a chip whose previous row
		 * is empty moves up without one, and any other chip stays put with its margin reset.
		 */
		public final void shiftWord(LinearLayout animatingParentLayout, LinearLayout rowLayout, MutableInteger rowWordCount, MutableInteger emptyWidthCurrentRow, MutableInteger emptyWidthNextRow, TextView textView, int rowIndex, MutableInteger wordIndex, int textMargin) {

			int emptyWidth = textView.getWidth(); // emptyWidth : The space required for the word currently inside the currentRow.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();

			if (rowIndex == 0) {

				if (emptyWidthCurrentRow.value() > emptyWidth) {

					if (wordIndex.value() == 0) {

						layoutParams.setMargins(0, 0, 0, 0);
						emptyWidthCurrentRow.minus(emptyWidth);
					} else {

						// A later chip gets its margin only when the chip and the margin both fit;
						// otherwise its margin is left as it was.
						if (emptyWidthCurrentRow.value() > (emptyWidth + textMargin)) {
							layoutParams.setMargins(textMargin, 0, 0, 0);
							emptyWidthCurrentRow.minus(emptyWidth + textMargin);
						}
					}
				} else if (wordIndex.value() == 0) {
					layoutParams.setMargins(0, 0, 0, 0);
					emptyWidthCurrentRow.updateValue(0);
				}

			} else {

				LinearLayout previousLayout = (LinearLayout) animatingParentLayout.getChildAt(rowIndex - 1);

				if (previousLayout.getChildCount() > 0) {

					// Example: the previous row has 150 px left, the chip is 100 px and the margin
					// 30 px; 150 > 130, so the chip moves up and 20 px remain.
					if (emptyWidthNextRow.value() > (emptyWidth + textMargin) && wordIndex.value() == 0) {

						rowLayout.removeView(textView);
						wordIndex.updateValue(wordIndex.value() - 1);
						rowWordCount.updateValue(rowWordCount.value() - 1);
						layoutParams.setMargins(textMargin, 0, 0, 0);
						previousLayout.addView(textView);
						emptyWidthNextRow.minus(emptyWidth + textMargin);

					} else {

						if (emptyWidthCurrentRow.value() > emptyWidth) {

							if (wordIndex.value() == 0) {

								layoutParams.setMargins(0, 0, 0, 0);
								emptyWidthCurrentRow.minus(emptyWidth);
							} else {
								if (emptyWidthCurrentRow.value() > (emptyWidth + textMargin)) {
									layoutParams.setMargins(textMargin, 0, 0, 0);
									emptyWidthCurrentRow.minus(emptyWidth + textMargin);
								}
							}
						} else {
							if (wordIndex.value() == 0) {

								layoutParams.setMargins(0, 0, 0, 0);
								emptyWidthCurrentRow.updateValue(0);
							}
						}

					}


				} else {

					rowLayout.removeView(textView);
					wordIndex.updateValue(wordIndex.value() - 1);
					rowWordCount.updateValue(rowWordCount.value() - 1);
					layoutParams.setMargins(0, 0, 0, 0);
					previousLayout.addView(textView);
					if (emptyWidthNextRow.value() > emptyWidth) {

						emptyWidthNextRow.minus(emptyWidth);
					} else {

						emptyWidthNextRow.updateValue(0);
					}

				}

			}
			textView.requestLayout();

		}
	}

	/**
	 * Stores 1 under the blink key, which getBlinkPreference then returns on later slides so they
	 * skip blinking.
	 */
	public void setBlinkPreference(){
		Preferences.put(getActivity(), USER_JUMLE_SLIDE_BLINK_FLAG, 1);
	}

	public int getBlinkPreference(){
		return Preferences.get(getActivity(),USER_JUMLE_SLIDE_BLINK_FLAG, 0);
	}

	/**
	 * Handles a tap on an answer chip by flying a copy back into the first option row that has
	 * room.
	 */
	public class SelectionClickListener extends WordChipListener {

		@Override
		public void onClick(View v) {

			// Taps during a move are queued in pendingViews; taps while a result is shown and
			// input is unlocked are dropped.
			if (!resultAvailable && !inputLocked) {
				inputLocked = true;

				startClearTimer();

				try {

					TextView textView = (TextView) v;

					int measuredWidth = textView.getWidth();
					int textMargin = CAUtility.dpToPx(15, getActivity());
					LinearLayout.LayoutParams sourceLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();

					int startX = 0;
					int currentRowIndex = -1;

					// A row's free width is its width minus each chip's width and margins; the
					// first row with room for the chip plus 15 dp, or the first empty row, is
					// chosen, and startX is where its next chip would begin.
					for (int i = 0; i < optionContainer.getChildCount(); i++) {

						LinearLayout rowLayout = (LinearLayout) optionContainer.getChildAt(i);
						int emptyWidth = rowLayout.getWidth();
						int childCount = rowLayout.getChildCount();

						for (int j = 0; j < childCount; j++) {

							View textview = rowLayout.getChildAt(j);
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textview.getLayoutParams();
							emptyWidth -= layoutParams.leftMargin + textview.getWidth() + layoutParams.rightMargin;
						}

						if (rowLayout.getChildCount() > 0) {

							if (emptyWidth >= (textMargin + measuredWidth)) {
								sourceLayoutParams.leftMargin = textMargin;
								currentOptionSet = rowLayout;
								startX = currentOptionSet.getWidth() - emptyWidth;
								currentRowIndex = i;
								break;
							}
						} else {
							//Set margin 0 for first view
							sourceLayoutParams.leftMargin = 0;
							currentOptionSet = rowLayout;
							startX = currentOptionSet.getWidth() - emptyWidth;
							currentRowIndex = i;
							break;
						}

					}

					// No row has room, so a new option row is made; startX stays 0 and the chip
					// goes in without a margin.
					if (currentRowIndex == -1) {

						createNewOptionSet();

						sourceLayoutParams.leftMargin = 0;
					}

					int marginLeft = CAUtility.dpToPx(8, getActivity());
					int leftMargin = sourceLayoutParams.leftMargin;
					int topMargin = optionContainer.getTop();

					// Start and end are in animationContainer coordinates: the chip's position in
					// its row plus the row and area offsets, with an 8 dp left inset added to both
					// x values; the end y centres the chip in the target row.
					int startLeftPixel = textView.getLeft() + (marginLeft);
					int endLeftPixel = (startX) + leftMargin + marginLeft;

					int startTopPixel = textView.getTop() + ((ViewGroup) textView.getParent()).getTop() + selectionContainer.getTop();
					int endTopPixel = (currentOptionSet.getHeight() - textView.getHeight()) / 2 + currentOptionSet.getTop() + topMargin;

					Animation anim = new TranslateAnimation(startLeftPixel, endLeftPixel, startTopPixel, endTopPixel);
					anim.setDuration(250);

					// The moving copy and the new option chip are separate views;
					// MoveAnimationListener hides the original at once and swaps the views when
					// the 250 ms move ends.
					TextView animatingTextView = getAnimatingTextView(textView.getText().toString());
					TextView addTextView = getOptionTextView(textView.getText().toString());
					Log.d("TransLirtt", "Animating " + textView.getText() + " ; " + addTextView.getText());
					anim.setAnimationListener(new MoveAnimationListener(animatingTextView, textView, addTextView, (ViewGroup) textView.getParent(), currentOptionSet, sourceLayoutParams, this));
					animatingTextView.setAnimation(anim);
					animationContainer.addView(animatingTextView);
				} catch (Throwable t) {
					if(CAUtility.isDebugModeOn) {
						CAUtility.printStackTrace(t);
					}
				}
			} else {

				if (inputLocked && !pendingViews.contains(v)) {
					pendingViews.add(v);
				}
			}
		}
	}

	/**
	 * Handles a tap on an option chip: plays the tap sound, speaks the word when speech is on
	 * outside conversations, and flies a copy to the end of the answer.
	 */
	public class OptionClickListener extends WordChipListener {

		@Override
		public void onClick(View v) {

			if(!isAdded()){
				return;
			}
			// The tap sound plays for every tap while attached, including one that only gets
			// queued.
			if (getActivity() instanceof CALesson) {
				((CALesson) getActivity()).playSound("positive_tap");
			}

			if (!resultAvailable && !inputLocked) {
				inputLocked = true;

				startClearTimer();

				TextView textView = (TextView) v;

				Log.d("JmbleTranslitrt","option text is "+textView.getText().toString());
				// Speech is on by default; the spoken text is the optionsMap value when the label
				// is mapped, lower-cased.
				if (Preferences.get(getActivity(), "IS_TTS_SOUND_ON", true) && calledFromConversation.equals("false")) {

					String text = textView.getText().toString();
					Log.d("JumblSpeaking","Before "+text);
					if(optionsMap != null && optionsMap.has(text.toLowerCase())){
						text = optionsMap.optString(text.toLowerCase());
					}
					Log.d("JumblSpeaking","After "+text);
					slideMessageListener.speakLearningLanguageWord(text.toLowerCase(Locale.US));
				}
				try {
					v.clearAnimation();
				} catch (Exception ignored) {
				}

				int measuredWidth = textView.getWidth();
				LinearLayout.LayoutParams sourceLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();

				int startX = 0;
				int targetTop = 0;

				int measuredHeight = currentOptionSet.getHeight();
				// Pins each option row's layout height to the measured height of currentOptionSet,
				// so rows keep their height as chips leave them.
				for (int i = 0; i < optionContainer.getChildCount(); i++) {

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) optionContainer.getChildAt(i).getLayoutParams();
					params.height = measuredHeight;
					currentOptionSet.setLayoutParams(params);
				}
				if (selectionContainer.getChildCount() > 0) {

					boolean repositioned = false;
					// A row is skipped while the row after it still has chips, so a word only
					// joins the last filled row or an empty row after it, which keeps the answer
					// in order; the first considered row with room for the chip and its margin
					// wins.
					for (int i = 0; i < selectionContainer.getChildCount(); i++) {

						if (i < (selectionContainer.getChildCount() - 1)) {

							LinearLayout rowLayout = (LinearLayout) selectionContainer.getChildAt(i + 1);
							if (rowLayout.getChildCount() > 0) {
								continue;
							}
						}

						LinearLayout rowLayout = (LinearLayout) selectionContainer.getChildAt(i);
						int emptyWidth = rowLayout.getWidth();
						int childCount = rowLayout.getChildCount();
						for (int j = 0; j < childCount; j++) {

							View textview = rowLayout.getChildAt(j);
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textview.getLayoutParams();
							emptyWidth -= textview.getWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
						}

						if (rowLayout.getChildCount() > 0) {
							sourceLayoutParams.leftMargin = CAUtility.dpToPx(15, getActivity());
						} else {
							//Set margin 0 for first view
							sourceLayoutParams.leftMargin = 0;
						}

						if (sourceLayoutParams.leftMargin + measuredWidth <= emptyWidth) {
							currentSelectionSet = rowLayout;
							startX = currentSelectionSet.getWidth() - emptyWidth;
							targetTop = currentSelectionSet.getTop();
							repositioned = true;
							break;
						}

					}

					// No row fits, so a new answer row is added and its top is estimated. Example:
					// at density 2.0 with rows 100 px tall, a new row at index 2 gives 16 + 2 ×
					// (100 + 20) = 256 px.
					if (!repositioned) {
						createNewSelectionSet();

						sourceLayoutParams.leftMargin = 0;
						int lastRowIndex = selectionContainer.getChildCount() - 1;
						targetTop = CAUtility.dpToPx(8, getActivity()) + lastRowIndex * (measuredHeight + CAUtility.dpToPx(10, getActivity()));
					}

				} else {

					// For the first answer word a new row is made and the target sits 10 dp down.
					createNewSelectionSet();
					sourceLayoutParams.leftMargin = 0;
					targetTop = CAUtility.dpToPx(10, getActivity());
				}

				int marginLeft = CAUtility.dpToPx(8, getActivity());
				int leftMargin = sourceLayoutParams.leftMargin;
				int topMarginTarget = CAUtility.dpToPx(8, getActivity());
				int startLeftPixel = textView.getLeft() + (marginLeft);
				int endLeftPixel = (startX) + leftMargin + marginLeft;
				int startTopPixel = (textView.getTop() + ((ViewGroup) textView.getParent()).getTop() + optionContainer.getTop());
				// The target y adds another 8 dp and the answer area's top to the row's top.
				int endTopPixel = topMarginTarget + targetTop + selectionContainer.getTop();
				Animation anim = new TranslateAnimation(startLeftPixel, endLeftPixel, startTopPixel, endTopPixel);
				anim.setDuration(250);

				TextView animatingTextView = getAnimatingTextView(textView.getText().toString());
				TextView addTextView = getSelectionTextView(textView.getText().toString());
				Log.d("TransLirtt", "animating " + textView.getText());
				anim.setAnimationListener(new MoveAnimationListener(animatingTextView, textView, addTextView, (ViewGroup) textView.getParent(), currentSelectionSet, sourceLayoutParams, this));
				animatingTextView.setAnimation(anim);
				Log.d("newJumbleSuccinctNew", "eweww");
				animationContainer.addView(animatingTextView);

				if (calledFromConversation.equals("false")) {
					// Once a word moves into the answer, the footer tip button is disabled.
					slideMessageListener.disableTipButton();
				}

			} else {
				if (inputLocked && !pendingViews.contains(v)) {
					pendingViews.add(v);
				}
			}
		}
	}

	/**
	 * Finishes a chip move: removes the flying copy and the original, updates both word arrays,
	 * adds the new chip to its row, and after 50 ms unlocks input and replays one queued tap.
	 */
	public class MoveAnimationListener extends CAAnimationListener {

		public TextView animatingView;
		public TextView sourceView, targetView;
		public ViewGroup targetContainer;
		public WordChipListener handler;
		public LinearLayout.LayoutParams layoutParams;
		public ViewGroup sourceParent;

		public MoveAnimationListener(TextView animatingView, TextView sourceView, TextView targetView, ViewGroup sourceParent, ViewGroup targetContainer, LinearLayout.LayoutParams layoutParams, WordChipListener handler) {
			this.animatingView = animatingView;
			this.sourceView = sourceView;
			this.sourceParent = sourceParent;
			this.targetView = targetView;
			this.targetContainer = targetContainer;
			this.handler = handler;
			this.layoutParams = layoutParams;
			// The original is hidden as soon as the listener is built, so only the flying copy is
			// seen.
			sourceView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			animationContainer.removeView(animatingView);
			sourceParent.removeView(sourceView);
			// The listener class decides the direction: a SelectionClickListener move rebuilds the
			// answer and adds the word to options, and any other move rebuilds the options and
			// adds the word to the answer.
			if (handler.getClass().equals(SelectionClickListener.class)) {
				handler.rebuildWords(false);
				String sv=sourceView.getText().toString();
				if(optionsMap != null && optionsMap.has(sv.toLowerCase())){
					sv=optionsMap.optString(sv.toLowerCase());
				}
				handler.addAnswerWord(sv,true);
				Log.d("TransLirtt","Animation End "+sourceView.getText());
			} else {
				handler.rebuildWords(true);
				String sv=sourceView.getText().toString();
				if(optionsMap != null && optionsMap.has(sv.toLowerCase())){
					sv=optionsMap.optString(sv.toLowerCase());
				}
				handler.addAnswerWord(sv,false);
				Log.d("TransLirtt","AnimationElse End "+sourceView.getText());
			}
			// The new chip takes the margins chosen by the click listener.
			targetView.setLayoutParams(layoutParams);
			targetContainer.addView(targetView);

			// After a replayed hint move, continuing is allowed 700 ms later on the main thread,
			// the continue button returns from the second try on, and the overlay is hidden. Each
			// replayed move cancels and reschedules this, so with moves ending about 250, 750 and
			// 1250 ms in, only the last fires, near 1950 ms.
			if(hintPending){

				hintPending = false;
				if(hintTimer != null){
					hintTimer.cancel();
					hintTimer = null;
				}

				hintTimer = new Timer();

				TimerTask beatTimerTask = new TimerTask() {
					@Override
					public void run() {

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {

								if (calledFromConversation.equals("false")) {
									if(slideMessageListener != null){
										slideMessageListener.allowContinue();
									}
								}

								if (tryCount >= 2) {
									enableContinueButton();
								}

								Log.d("DEbugJSONVI", "GON 2 ");
								overlayView.setVisibility(View.GONE);
							}
						});

					}
				};

				hintTimer.schedule(beatTimerTask, 700);
			}

			// Runs 50 ms after the move: cancels the fallback timer, unlocks input and, if the
			// fragment is still shown and resumed, replays the oldest queued tap, whose click
			// locks input again.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {

					try {
						cancelClearTimer();
						inputLocked = false;

						if (pendingViews.size() > 0 && isVisible() && getActivity() != null  && isAdded() && !isDetached() && !isHidden() && !isInLayout() && !isRemoving() && isResumed()  ) {
							View view = pendingViews.get(0);
							pendingViews.remove(0);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
								view.callOnClick();
							} else {
								view.performClick();
							}

						}
					} catch (Throwable e) {
						cancelClearTimer();
						inputLocked = false;
						if(CAUtility.isDebugModeOn) {
							CAUtility.printStackTrace(e);
						}
					}
				}
			}, 50);

		}
	}

	/**
	 * Makes a chip react on the first touch down or move instead of on release; it removes itself
	 * before calling the click handler, so one gesture fires at most one click.
	 */
	public class OptionTouchListener implements View.OnTouchListener {

		public View.OnClickListener clickListener;
		public View view;

		public OptionTouchListener(View currentView, View.OnClickListener clickListener) {
			this.clickListener = clickListener;
			this.view = currentView;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				try{

					this.view.setOnTouchListener(null);
					clickListener.onClick(this.view);
					// Returning true consumes the event, so the same gesture does not also trigger
					// the view's own click listener.
					return true;

				}catch(Throwable e){

					if(CAUtility.isDebugModeOn) {
						CAUtility.printStackTrace(e);
					}
					return false;
				}
			}
			return false;
		}
	}

	/**
	 * After each layout pass, copies a positive layout height set on the first option row to the
	 * other rows, then unregisters; it does nothing until setupUserInterface has set ready.
	 */
	public class HeightSyncListener implements ViewTreeObserver.OnGlobalLayoutListener {
		public View view;

		public HeightSyncListener(View v) {
			view = v;
		}

		@Override
		public void onGlobalLayout() {
			if (!ready) {
				return;
			}

			// -1 marks "no height read yet". A first row with no explicit height (0 or wrap_content,
			// as until the first tap) stops the loop; a positive height is copied and removes this
			// listener.
			int height = -1;
			for (int i = 0; i < optionContainer.getChildCount(); i++) {
				View child = optionContainer.getChildAt(i);
				if (height == -1) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
					height = layoutParams.height;
					if (height <= 0) {
						break;
					}
				} else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
					params.height = height;
					child.requestLayout();
				}
			}
			if(height > 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		}
	}

	public final String getSlideDataKey() {
		return slideDataKey;
	}

	public final void setSlideDataKey(String key) {
		slideDataKey = key;
	}

	/**
	 * Lets the host set a graded result without counting a try, unlike quizResultAvailable.
	 */
	public final void setResultAvailable(boolean available, boolean result) {
		resultAvailable = available;
		this.result = result;
	}

	public final boolean isResultAvailable() {
		return resultAvailable;
	}

	public final boolean getResult() {
		return result;
	}

	/**
	 * Reads the tip-shown flag from the app's private preferences; when detached it reports true,
	 * so the tip stays hidden.
	 */
	public final boolean getHasShownTipStatus() {
		if(!isAdded()){
			return true;
		}
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SyleNex Lessons", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(HAS_SHOWN_TIP_STORAGE_KEY, false);
	}

	public final void setHasShownTip() {
		if(!isAdded()){
			return;
		}
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SyleNex Lessons", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(HAS_SHOWN_TIP_STORAGE_KEY, true);
		// commit writes the flag synchronously before returning.
		editor.commit();
	}

	/**
	 * Sets the heading text and its theme colour, shading the last part in parentheses in a softer
	 * colour.
	 */
	public final void setHeading(CharSequence text) {
		headingView.setText(text);

		ForegroundColorSpan fcsBlue = null;

		int altTextColor = ContextCompat.getColor(CAApplication.getApplication(), R.color.ca_blue_20_lighter);
		if (CAUtility.getTheme() == 1) {
			headingView.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.white_alpha_87));

			altTextColor = ContextCompat.getColor(CAApplication.getApplication(), R.color.white_alpha_54);
		} else {
			headingView.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.ca_blue));

			altTextColor = ContextCompat.getColor(CAApplication.getApplication(), R.color.ca_blue_20_lighter);
		}

		try {
			String text1 = text + "";
			// The span runs from the last '(' up to, but not including, the last ')': for "Say it
			// (polite)" that is index 7 to 14, so "(polite" is coloured. A '(' at index 0 leaves
			// the text plain.
			int start = text1.lastIndexOf("(");
			int end = text1.lastIndexOf(")");
			Log.d("JumbleCOLO", "start " + start + ";" + end);
			if (start > 0 && end > 0) {
				fcsBlue = new ForegroundColorSpan(altTextColor);
				Spannable spannable = new SpannableString(text);
				spannable.setSpan(fcsBlue, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				headingView.setText(spannable);
			}

		} catch (Exception ignored) {
		}
		try {
			// Right-align headings written in Arabic script.
			Pattern retract = Pattern.compile("[\u0600-\u06FF\uFB50-\uFDFF\uFE70-\uFEFF]");
			Matcher matcher = retract.matcher(text);
			if (matcher.find()) {
				headingView.setGravity(Gravity.RIGHT);
			}
		} catch (Throwable e) {
			if(CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

	public final CharSequence getHeading() {
		return headingView.getText();
	}

	/**
	 * Loads a new word pool unless checkIfSane is set and words are already loaded, as after a
	 * restore. It clears both areas, leaves one empty option row, stores the answer and map,
	 * shuffles the pool and builds the chips.
	 */
	public final void populateOptions(String[] optionsPool, String answer, boolean checkIfSane, JSONObject optionsMap) {

		if (!checkIfSane
				|| (options.length == 0 && (selections == null || selections.length ==0))) {
			// Reset values
			selections = new String[]{};

			options = new String[]{};
			for (int i = selectionContainer.getChildCount() - 1; i >= 0; i--) {
				selectionContainer.removeViewAt(i);
			}

			for (int i = optionContainer.getChildCount() - 1; i >= 0; i--) {
				optionContainer.removeViewAt(i);
			}

			createNewOptionSet();

			correctAnswer = answer;

			options = optionsPool;
			originalOptions = optionsPool;
			this.optionsMap = optionsMap;
			CAUtility.shuffleArray(options);

			// Rows are sized from containerWidth, which onLayoutReady sets.
			setupUserInterface();
		}
	}

	/**
	 * Set at the end of setupUserInterface; HeightSyncListener does nothing before then.
	 */
	public boolean ready;

	/**
	 * Presses the footer check button through the listener after delay ms, posted to the heading
	 * view's thread; a press still pending is cancelled first.
	 */
	public final void setCheckTimer(long delay) {

		resetCheckTimer();

		checkTimer = new Timer();
		checkTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				headingView.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Any failure, including a null listener in conversation mode, is
							// caught and logged only in debug mode.
							slideMessageListener.callOnClick("CALL_ON_CLICK_CHECK_BUTTON");
						} catch (Throwable t) {
							if(CAUtility.isDebugModeOn) {
								CAUtility.printStackTrace(t);
							}
						}
					}
				});
			}
		}, delay);
	}

	public final void resetCheckTimer() {

		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the blink loop, hintTimer and clearTimer so they no longer touch views after the
		// fragment is destroyed.
		handler.removeCallbacks(blinkRunnable);
		if(hintTimer != null){
			hintTimer.cancel();
			hintTimer = null;
		}
		if (clearTimer != null) {
			clearTimer.cancel();
			clearTimer = null;
		}
	}

	private static final String USER_JUMLE_SLIDE_BLINK_FLAG = "USER_JUMLE_SLIDE_BLINK_FLAG";

	/**
	 * Opens or closes the tip box with a 250 ms scale anchored at its right edge and 65% of its
	 * height; taps during an animation are ignored.
	 */
	public final void toggleTipBox() {

		if (tipAnimating) {
			return;
		}

		// GONE becomes INVISIBLE so the box has a size to grow from; an INVISIBLE box is then
		// opened and a visible one closed.
		if (tipBox.getVisibility() == View.GONE) {
			tipBox.setVisibility(View.INVISIBLE);
		}

		Animation slideTipAnimation;

		if (tipBox.getVisibility() == View.INVISIBLE) {
			slideTipAnimation = new ScaleAnimation(
					0.0f, 1.0f,
					0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.65f);
		} else {
			slideTipAnimation = new ScaleAnimation(
					1.0f, 0.0f,
					1.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.65f);
		}

		slideTipAnimation.setDuration(250);

		slideTipAnimation.setAnimationListener(new CAAnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				tipAnimating = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The final state is set only after the scale ends: a box that was opening becomes
				// VISIBLE and one that was closing becomes GONE.
				if (tipBox.getVisibility() == View.VISIBLE) {
					tipBox.setVisibility(View.GONE);
				} else {
					tipBox.setVisibility(View.VISIBLE);
				}

				tipAnimating = false;
			}
		});
		tipBox.startAnimation(slideTipAnimation);

	}

}
