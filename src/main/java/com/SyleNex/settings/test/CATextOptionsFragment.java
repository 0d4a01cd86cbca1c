/*
 * Shows one test question taken from the "questionObject" argument as a heading, an optional image
 * and a set of tappable option cards. The option texts are built with the right answers first,
 * then option_1, option_2 and so on, and are shuffled before the cards are built. Cards are either
 * single text rows or image cards laid out two per row. A click goes through onCardClicked, which
 * updates selectedOptions and the card visuals. The chosen texts are then joined with commas,
 * stored in answerMap under questionId and passed to the host activity's ButtonStateListener.
 * Cards bounce in on a stagger and repeat a tada every 8 seconds until something is selected.
 */
package com.SyleNex.settings.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CATextOptionsFragment extends CAFragment {

	/**
	 * Column of each optionList row that updateOptions reads as the option text.
	 */
	public static final int TEXT_INDEX = 0;
	public static final int TIP_OPTION_INDEX = 1;

	public TextView headingView;
	public LinearLayout optionLayout;
	public String slideDataKey;
	public View rootView;
	public ArrayList<String> options;
	public String questionId;
	/**
	 * When true, setupCards skips the entrance and tada animations; it is set together with result
	 * by setResult.
	 */
	public boolean resultAvailable;
	public boolean result;
	/**
	 * Set when the question has a non-empty answer_array; this switches cards to checkbox icons
	 * and makes clicks toggle instead of replace.
	 */
	public boolean multipleChoice;
	/**
	 * When true, cards are image cards two per row, which changes how getCard maps an index to a
	 * view.
	 */
	public boolean imageOption;
	public JSONObject questionObject;
	public DisplayMetrics displayMetrics;
	/**
	 * The repeating tada timer; scheduleCardAnimations keeps at most one live by cancelling the
	 * previous one.
	 */
	public Timer animationTimer;


	public Timer checkTimer;

	public ButtonStateListener buttonStateListener;
	/**
	 * Cleared and refilled on every click, so it holds at most one entry: questionId mapped to the
	 * comma-joined selected option texts.
	 */
	public HashMap<String, String> answerMap;
	/**
	 * Selected option texts in click order; setSelectedCard keeps them unique. While it is
	 * non-empty, the tada timer stops itself.
	 */
	public ArrayList<String> selectedOptions = new ArrayList<>();
	public String mslideId;

	/**
	 * Hides every card and starts the bounce of card i after (i + 1) * 100 ms, so the third card
	 * starts at 300 ms. The repeating tada is set up right after.
	 */
	public void animateCards() {
		for (int i = 0; i < options.size(); i++) {
			RelativeLayout cardChild = getCard(i);
			cardChild.setVisibility(View.INVISIBLE);
			animateCardIn(cardChild, (i + 1) * 100);
		}
		scheduleCardAnimations();
	}

	/**
	 * The card becomes visible only in onAnimationStart, so it stays hidden during the delay. On
	 * end the animation is reset and cleared so the card rests without a leftover transform.
	 * Errors are printed only in debug mode.
	 */
	public final void animateCardIn(final RelativeLayout card, long delay) {
		card.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Animation bounceInLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_in_right);
					bounceInLeft.setAnimationListener(new CAAnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							try {
								animation.reset();
								card.clearAnimation();
							} catch (Throwable e) {
								if (CAUtility.isDebugModeOn) {
									CAUtility.printStackTrace(e);
								}
							}
						}

						@Override
						public void onAnimationStart(Animation animation) {
							try {
								card.setVisibility(View.VISIBLE);
							} catch (Throwable e) {
								if (CAUtility.isDebugModeOn) {
									CAUtility.printStackTrace(e);
								}
							}
						}
					});
					card.startAnimation(bounceInLeft);
				} catch (Throwable e) {
					if (CAUtility.isDebugModeOn) {
						CAUtility.printStackTrace(e);
					}
				}
			}
		}, delay);
	}

	/**
	 * Cancels any earlier timer first so that rebuilding the cards does not stack timers. The
	 * first tick comes at 8000 ms and then every 8000 ms. TimerTask runs off the UI thread, so
	 * each tada is posted to optionLayout, staggered by i * 100 ms.
	 */
	public final void scheduleCardAnimations() {
		if (animationTimer != null) {
			animationTimer.cancel();
			animationTimer = null;
		}
		final Timer newTimer = new Timer();
		animationTimer = newTimer;
		newTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if (selectedOptions.size() == 0) {
						for (int i = 0; i < options.size(); i++) {
							final int index = i;
							optionLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										playCardTada(getCard(index));
									} catch (Throwable e) {
										if (CAUtility.isDebugModeOn) {
											CAUtility.printStackTrace(e);
										}
									}
								}
							}, i * 100);
						}
					} else {
						// A selection exists, so the timer stops itself. The field is cleared only
						// if it still points at this timer, so a newer timer is not lost.
						newTimer.cancel();
						if (animationTimer == newTimer)
							animationTimer = null;
					}
				} catch (Throwable e) {
					if (CAUtility.isDebugModeOn) {
						CAUtility.printStackTrace(e);
					}
				}
			}
		}, 8000L, 8000L);
	}

	/**
	 * Clears any running animation, such as an unfinished bounce, before the tada. On end the card
	 * is forced visible, so a card still hidden by animateCards ends up shown.
	 */
	public final void playCardTada(final RelativeLayout card) {
		card.post(new Runnable() {
			@Override
			public void run() {
				try {
					card.clearAnimation();
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tada_step_20);
					animation.setAnimationListener(new CAAnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							try {
								animation.reset();
								card.clearAnimation();
								card.setVisibility(View.VISIBLE);
							} catch (Throwable e) {
								if (CAUtility.isDebugModeOn) {
									CAUtility.printStackTrace(e);
								}
							}
						}
					});
					card.startAnimation(animation);
				} catch (Throwable e) {
					if (CAUtility.isDebugModeOn) {
						CAUtility.printStackTrace(e);
					}
				}
			}
		});
	}

	/**
	 * Takes a zero-based index. In image mode the row is index / 2 and the column is index % 2, so
	 * index 3 is the right card of row 1; otherwise it is the direct child at that index.
	 */
	private RelativeLayout getCard(int index) {
		if (imageOption) {
			return (RelativeLayout) ((LinearLayout) optionLayout.getChildAt(index / 2)).getChildAt(index % 2);
		}
		return (RelativeLayout) optionLayout.getChildAt(index);
	}

	public final void selectCard(final int option, boolean animate) {
		// option is 1-based, so option n is the card at index n - 1; selectCard, setSelectedCard and
		// onCardClicked all take this numbering.
		RelativeLayout card = getCard(option - 1);
		// A selected card shows a check icon in multiple-choice mode or a green radio in
		// single-choice mode, at full alpha against the 0.54 used for unselected cards.
		ImageView cardRadioButton = (ImageView) card.findViewById(R.id.text_card_radio_button);
		if (multipleChoice) {
			cardRadioButton.setImageResource(R.drawable.check_news);
		} else {
			cardRadioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
		}
		cardRadioButton.setAlpha(1.0f);

		card.setBackgroundResource(R.drawable.text_card_selected);
	}

	/**
	 * Resets every card to the unchecked radio icon and plain background. onCardClicked calls this
	 * only in single-choice mode, just before highlighting the clicked card.
	 */
	public final void unselectAllCards() {
		for (int i = 0; i < options.size(); i++) {
			RelativeLayout cardChild = getCard(i);
			ImageView cardRadioButton = (ImageView) cardChild.findViewById(R.id.text_card_radio_button);
			cardRadioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
			cardRadioButton.setAlpha(0.54f);
			cardChild.setBackgroundResource(R.drawable.text_card);
		}
	}

	public final void unselectCard(final int option) {
		// Unlike selectCard, this takes the zero-based card index; onCardClicked passes option -
		// 1. It shows the empty checkbox icon, so it is only used in multiple-choice mode.
		RelativeLayout card = getCard(option);
		ImageView cardRadioButton = (ImageView) card.findViewById(R.id.text_card_radio_button);
		cardRadioButton.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
		cardRadioButton.setAlpha(0.54f);
		card.setBackgroundResource(R.drawable.text_card);
	}

	/**
	 * Cancels and drops checkTimer, if one is set.
	 */
	public final void resetCheckTimer() {
		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;
		}
	}

	/**
	 * The time argument is not read; this only cancels any pending checkTimer.
	 */
	public final void setCheckTimer(long time) {
		resetCheckTimer();
	}

	public final void enableCheckButton(Bundle info) {
		setCheckTimer(0L);
	}

	public final void disableCheckButton() {
	}

	public final void enableContinueButton(Bundle info) {
	}

	public final CharSequence getHeading() {
		return headingView.getText();
	}

	/**
	 * A <left>..</left> pair followed by a <right>..</right> pair is rebuilt as prefix, red left
	 * text, joining text, red right text and postfix. For "Pick <left>cat</left> or
	 * <right>dog</right>!" the result is Pick cat "or" dog! with cat and dog in red. If only the
	 * left pair is found, spanAdded is still set, so the original text, tags included, is shown
	 * without HTML parsing. Without a left pair the text goes through Html.fromHtml.
	 */
	public final void setHeading(CharSequence heading) {
		boolean spanAdded = false;
		try {
			String headingString = heading.toString();
			if (!isAdded()) {
				// If the fragment is not attached, the method returns without setting any text.
				return;
			}
			ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red));
			int subheadStartIndex = headingString.indexOf("<left>");
			// 6 is the length of "<left>", so this points at the first character inside the tag.
			int subheadStartTagEnd = subheadStartIndex + 6;
			int subheadEndIndex = headingString.indexOf("</left>", subheadStartTagEnd);

			if (subheadStartIndex > -1 && subheadEndIndex > -1) {
				String prefix = headingString.substring(0, subheadStartIndex);
				String subhead = headingString.substring(subheadStartTagEnd, subheadEndIndex);
				SpannableString subheadSpannable = new SpannableString(subhead);
				subheadSpannable.setSpan(span, 0, subheadSpannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				// 7 is the length of "</left>"; the joining text starts right after it.
				int intermediateStartIndex = subheadEndIndex + 7;
				subheadStartIndex = headingString.indexOf("<right>", intermediateStartIndex);
				subheadStartTagEnd = subheadStartIndex + 7;
				subheadEndIndex = headingString.indexOf("</right>", subheadStartTagEnd);

				if (subheadStartIndex > -1 && subheadEndIndex > -1) {
					String intermediate = headingString.substring(intermediateStartIndex, subheadStartIndex).trim();
					String midhead = headingString.substring(subheadStartTagEnd, subheadEndIndex);
					SpannableString midheadSpannable = new SpannableString(midhead);
					if (!isAdded()) {
						return;
					}
					midheadSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ca_red)), 0, midheadSpannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					// 8 is the length of "</right>"; the rest of the string becomes the postfix.
					String postfix = headingString.substring(subheadEndIndex + 8, headingString.length());

					Defaults.getInstance(getActivity().getApplicationContext());
					if (intermediate.length() > 0) {
						boolean addQuotes = false;
						boolean addTrailingSpace = false;
						boolean addPrecedingSpace = false;
						// Quotes are added when any other part has non-blank text. The leading
						// space is added when non-blank text comes before, and the trailing space
						// when non-blank text comes after.
						if (prefix.trim().length() > 0 || subhead.trim().length() > 0 || midhead.trim().length() > 0 || postfix.trim().length() > 0) {
							addQuotes = true;
						}

						if (prefix.trim().length() > 0 || subhead.trim().length() > 0) {
							addPrecedingSpace = true;
						}

						if (midhead.trim().length() > 0 || postfix.trim().length() > 0) {
							addTrailingSpace = true;
						}

						if (addQuotes) {
							intermediate = "\"" + intermediate + "\"";
						}
						if (addPrecedingSpace) {
							intermediate = " " + intermediate;
						}
						if (addTrailingSpace) {
							intermediate += " ";
						}
					}
					heading = TextUtils.concat(prefix, subheadSpannable, intermediate, midheadSpannable, postfix);
				}
				spanAdded = true;
			}
		} catch (Throwable e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}

		if (spanAdded) {
			headingView.setText(heading);
		} else {
			headingView.setText(Html.fromHtml(heading.toString()));
		}
	}

	public final ArrayList<String> getOptions() {
		return options;
	}

	/**
	 * Rebuilds all cards from the current options order. In image mode each row's height is
	 * (screen width - 64 dp) / 2; at 1080 px and density 3 that is (1080 - 192) / 2 = 444 px. With
	 * an odd count, bindCardOption returns early for the missing right card.
	 */
	public final void setupCards() {
		optionLayout.removeAllViews();

		if (imageOption) {
			// Inflate 2 cols every row
			for (int i = 0; i < options.size(); i = i + 2) {
				LayoutInflater inflater = LayoutInflater.from(optionLayout.getContext());
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.test_image_option, optionLayout, false);
				ViewGroup.LayoutParams lparams = layout.getLayoutParams();
				lparams.height = ((displayMetrics.widthPixels - (int) (64 * (displayMetrics.density))) / 2);

				RelativeLayout leftLayout = (RelativeLayout) layout.getChildAt(0);
				RelativeLayout rightLayout = (RelativeLayout) layout.getChildAt(1);
				bindCardOption(leftLayout, i);
				bindCardOption(rightLayout, i + 1);
				optionLayout.addView(layout);
			}
		} else {
			for (int i = 0; i < options.size(); i++) {
				// One-based option number, as onCardClicked expects.
				final int option = i + 1;
				LayoutInflater inflater = LayoutInflater.from(optionLayout.getContext());
				View layout = inflater.inflate(R.layout.test_option, optionLayout, false);
				TextView cardTextView = (TextView) layout.findViewById(R.id.text_card_text);
				String text = options.get(i);

				if (multipleChoice) {
					ImageView cardRadioButton = (ImageView) layout.findViewById(R.id.text_card_radio_button);
					cardRadioButton.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
				}

				cardTextView.setText(text);
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After onCardClicked updates selectedOptions, the texts are joined and
						// the trailing comma is cut. For example "a,b," becomes "a,b", which is
						// sent as the answer; otherwise disableNextButton is called.
						if (answerMap == null) {
							answerMap = new HashMap<>();
						} else
							answerMap.clear();

						onCardClicked(option);

						String selectedItem = "";
						for (String str : selectedOptions)
							selectedItem += str + ",";


						if (CAUtility.isValidString(selectedItem)) {
							selectedItem = selectedItem.substring(0, selectedItem.lastIndexOf(","));
							answerMap.put(questionId, selectedItem);
							buttonStateListener.enableNextButton(answerMap);
						} else {
							buttonStateListener.disableNextButton();
						}


					}
				};
				layout.setOnClickListener(onClickListener);
				ImageView cardRadioButton = (ImageView) layout.findViewById(R.id.text_card_radio_button);
				// The icon gets the same listener, so tapping it behaves like tapping the card.
				cardRadioButton.setOnClickListener(onClickListener);
				optionLayout.addView(layout);
			}
		}

		// Animate the cards only while no result is shown.
		if (!isResultAvailable() && DeviceUtility.canAnimate(getActivity())) {
			animateCards();
		}
	}

	/**
	 * i is zero-based. The image is loaded from the app files directory under
	 * HelloEnglish/ImageOptions, using the option text as the file name; if no file exists, the
	 * image view is left as inflated. The click handling matches the text-card listener in
	 * setupCards.
	 */
	public final void bindCardOption(final RelativeLayout optionLayout, final int i) {
		if (i >= options.size()) {
			return;
		}
		final int option = i + 1;
		ImageView cardImageView = (ImageView) optionLayout.getChildAt(0);
		ImageView cardRadioButton = (ImageView) optionLayout.getChildAt(1);
		if (multipleChoice) {
			cardRadioButton.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
		}

		String fileName = options.get(i);
		String filePath = getActivity().getFilesDir() + "/HelloEnglish/ImageOptions/";
		String imageFilePath = filePath + fileName;
		File file = new File(imageFilePath);
		if (file.exists()) {
			Glide.with(CATextOptionsFragment.this).load(imageFilePath).into(cardImageView);
		}

		optionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answerMap == null) {
					answerMap = new HashMap<>();
				} else
					answerMap.clear();

				onCardClicked(option);

				String selectedItem = "";
				for (String str : selectedOptions)
					selectedItem += str + ",";


				if (CAUtility.isValidString(selectedItem)) {
					selectedItem = selectedItem.substring(0, selectedItem.lastIndexOf(","));
					answerMap.put(questionId, selectedItem);
					buttonStateListener.enableNextButton(answerMap);
				} else {
					buttonStateListener.disableNextButton();
				}



			}
		});
		optionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Selection is keyed by option text, not by position. In multiple-choice mode a click toggles
	 * the card. In single-choice mode the selection is cleared, every card's visuals are reset and
	 * only the clicked card is highlighted.
	 */
	public void onCardClicked(int option) {
		if (multipleChoice) {
			if (selectedOptions.contains(options.get(option - 1))) {
				unselectCard(option - 1);
				selectedOptions.remove(options.get(option - 1));
			} else {
				setSelectedCard(option);
				selectCard(option, isResultAvailable());
			}
		} else {
			selectedOptions.clear();
			setSelectedCard(option);
			unselectAllCards();
			selectCard(option, isResultAvailable());
		}
	}

	public final void setSlideDataKey(String key) {
		slideDataKey = key;
	}

	public final String getSlideDataKey() {
		return slideDataKey;
	}

	public final boolean getResult() {
		return result;
	}

	public final boolean isResultAvailable() {
		return resultAvailable;
	}

	/**
	 * Both values are stored as given; setupCards reads resultAvailable the next time the cards
	 * are built.
	 */
	public final void setResult(boolean available, boolean resultValue) {
		resultAvailable = available;
		result = resultValue;
	}

	public final void playSound(String url) {
	}

	public final void speakLearningLanguageText(String text, boolean force) {
	}

	public final void speakLearningLanguageText(String text) {
	}

	public final void speakLearningLanguageText(String text, UtteranceProgressListener utteranceProgressListener) {
	}

	public final void speakLearningLanguageText(String text, UtteranceProgressListener utteranceProgressListener, boolean force) {
	}

	public final void speakLearningWord(int index) {
	}

	public final void speakLearningWord(int index, UtteranceProgressListener utteranceProgressListener) {
	}

	/**
	 * Delegates to the three-argument form; the last argument is not read.
	 */
	public final void updateOptions(String[][] optionList, int answerIndex, boolean skipExisting, int ignored) {
		updateOptions(optionList, answerIndex, skipExisting);
	}

	/**
	 * answerIndex is one-based and must be at least 1. With more than four rows, only row 0 and
	 * the answer row are kept. For 6 rows and answerIndex 5, row 4 is copied into slot 1, the
	 * array is cut to two rows and answerPosition becomes 1. The answer is added first, then the
	 * others, and then the list is shuffled and the cards are rebuilt.
	 */
	public final void updateOptions(String[][] optionList, int answerIndex, boolean skipExisting) {
		if (skipExisting && options.size() > 0) {
			return;
		}

		if (optionList != null) {
			int answerPosition = answerIndex - 1;
			if (answerPosition > optionList.length - 1) {
				CAUtility.printStackTrace(new ArrayIndexOutOfBoundsException("Correct-index is larger than options size"));
				return;
			}
			if (optionList.length > 4) {
				if (answerPosition > 1) {
					optionList[1] = optionList[answerPosition];
					answerPosition = 1;
				}
				String[][] trimmedOptions = Arrays.copyOf(optionList, 2);
				optionList = trimmedOptions;
			}
			options.clear();
			options.add(optionList[answerPosition][TEXT_INDEX]);
			for (int k = 0; k < optionList.length; k++) {
				if (k != answerPosition) {
					options.add(optionList[k][TEXT_INDEX]);
				}
			}
			Collections.shuffle(options);
			setupCards();
		}
	}

	@Deprecated
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			buttonStateListener = (ButtonStateListener) activity;
		} catch (ClassCastException e) {
			if (CAUtility.isDebugModeOn) {
				CAUtility.printStackTrace(e);
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.slide_test_options, container, false);
		headingView = (TextView) rootView.findViewById(R.id.heading);
		optionLayout = (LinearLayout) rootView.findViewById(R.id.optionLayout);
		headingView.setMovementMethod(new ScrollingMovementMethod());
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		options = new ArrayList<>();

		// Apply the special language typeface when one is set.
		Typeface specialLanguageTypface = Defaults.getSpecialLanguageTypeface(getActivity());
		if (specialLanguageTypface != null) {
			CAUtility.setFontToAllTextView(getActivity(), rootView, specialLanguageTypface);
		}

		if (CAUtility.isTablet(getActivity())) {
			CAUtility.setFontSizeToAllTextView(getActivity(), rootView);
		}

		Bundle b = getArguments();

		if (b != null) {
			try {
				questionObject = new JSONObject(b.getString("questionObject"));
				questionId = questionObject.optString("question_id");
				String questionText = questionObject.optString("question");
				imageOption = questionObject.optBoolean("imageOption");

				// Make right answers
				JSONArray rightAnswers = questionObject.optJSONArray("answer_array");
				if (rightAnswers != null && rightAnswers.length() > 0) {
					multipleChoice = true;
					for (int i = 0; i < rightAnswers.length(); i++)
						options.add(rightAnswers.optString(i));
				} else
					options.add(questionObject.optString("right_answer"));

				// Make other options
				int i = 1;
				while (CAUtility.isValidString(questionObject.optString("option_" + i))) {
					options.add(questionObject.optString("option_" + i));
					i++;
				}

				// Set heading
				setHeading(questionText);

				String questionImage = questionObject.optString("questionImage");

				if (CAUtility.isValidString(questionImage)) {
					final ImageView questionImageView = (ImageView) rootView.findViewById(R.id.questionImage);
					String filePath = getActivity().getFilesDir() + "/HelloEnglish/ImageOptions/";
					String imageFilePath = filePath + questionImage;

					File file = new File(imageFilePath);
					if (file.exists()) {
						Glide.with(this)
								.asBitmap()
								.load(imageFilePath)
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
										if (bitmap != null) {
											int bitmapWidth = bitmap.getWidth();
											int bitmapHeight = bitmap.getHeight();
											questionImageView.getLayoutParams().width = displayMetrics.widthPixels - (int) (32 * (displayMetrics.density));
											questionImageView.getLayoutParams().height = bitmapHeight * questionImageView.getLayoutParams().width / bitmapWidth;
											questionImageView.setImageBitmap(bitmap);
											questionImageView.setVisibility(View.VISIBLE);
										}
									}
								});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Shuffles the options and builds the cards straight away, before the view is returned.
		setVisibility(true);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Stops the tada timer so that its ticks stop posting animations to the views being torn
		// down.
		if (animationTimer != null) {
			animationTimer.cancel();
			animationTimer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void setVisibility(boolean isVisible) {
		// Each call with true reshuffles and rebuilds every card, so card visuals reset while
		// selectedOptions keeps its entries.
		if (isVisible) {
			if (options.size() > 0) {
				Collections.shuffle(options);
				setupCards();
			}
		}
	}

	@Override
	public void pageScrollStateChanged() {
	}

	/**
	 * item is one-based; the option text is added only if it is not already selected.
	 */
	public final void setSelectedCard(int item) {
		if (!selectedOptions.contains(options.get(item - 1)))
			selectedOptions.add(options.get(item - 1));
	}

}
