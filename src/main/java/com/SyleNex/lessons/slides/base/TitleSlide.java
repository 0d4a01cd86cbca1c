/*
 * Shows a lesson's opening slide: the title, the lesson number, an optional square intro video, an
 * optional audio-download link and a sponsored text line. The view is built in onCreateView, and
 * each time the slide becomes visible slideIsVisible fills in the title, the ad and the audio
 * link. The host activity must implement CASlideMessageListener, and several methods cast it to
 * CALesson. Video playback is laid out from the display metrics captured in onCreateView, so
 * startVideo does nothing until the view exists. The ad text comes from a JSON ad set stored in
 * preferences and in a file.
 */
package com.SyleNex.lessons.slides.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.SyleNex.admobs.CANativeAdUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleSlide extends CASlide {
	public static final String ARG_TITLE = "title";
	public String title;
	public TextView mTitle;
	public TextView lessonNumberView;
	public TextView adTitleView;
	public TextView adSubTitleView;
	/**
	 * Read from the fragment arguments in onAttach; it labels the lesson-number view and tags
	 * every ad event as "L" plus this value.
	 */
	public int lessonNumber = 0;
	public TextView downloadAudioView;
	public VideoView videoView;
	/**
	 * Set only when pauseVideo actually paused a playing video, so resumeVideo restarts playback
	 * only in that case.
	 */
	public boolean videoWasPlaying;
	public String videoPath;
	public LinearLayout rootLayout;
	/**
	 * Stays null until onCreateView runs; startVideo and layoutVideo check it and skip the video
	 * layout while it is null.
	 */
	public DisplayMetrics displayMetrics;
	public float density;
	/**
	 * Horizontal margin, in dp, subtracted from the screen width to size the video. It grows by 20
	 * each time the video does not fit and is never reset, so later layouts start from the larger
	 * value.
	 */
	public int marginDp = 32;
	public Activity hostActivity;
	public CASlideMessageListener mSlideMessageListener;

	public TitleSlide() {
	}

	@Override
	public void onAttach(Context context) {
		// The arguments bundle must be present, because it is read without a null check; a missing
		// title gives "" and a missing lesson number gives 0.
		Bundle args = getArguments();
		hostActivity = getActivity();
		title = args.getString(ARG_TITLE, "");
		lessonNumber = args.getInt("lessonNumber", 0);
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(
				R.layout.slide_type_00, container, false);

		try {
			// Any host that does not implement the listener fails here with a ClassCastException
			// that names the activity.
			mSlideMessageListener = (CASlideMessageListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ " must implement CASlideMessageListener.");
		}
		// Captures the window metrics into a new object; layoutVideo later uses them to size the
		// video.
		hostActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics = new DisplayMetrics());
		density = getResources().getDisplayMetrics().density;

		mTitle = (TextView) rootView.findViewById(R.id.lesson_title);
		lessonNumberView = rootView.findViewById(R.id.lesson_number);
		adTitleView = rootView.findViewById(R.id.adTitle);
		adSubTitleView = rootView.findViewById(R.id.adSubTitle);
		downloadAudioView = rootView.findViewById(R.id.downloadAudio);
		videoView = (VideoView) rootView.findViewById(R.id.lessonVideo);
		rootLayout = rootView.findViewById(R.id.rootLayout);
		Typeface boldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
		mTitle.setTypeface(boldTypeface);
		// Theme value 1 switches the title and both ad lines to a translucent white.
		if (CAUtility.getTheme() == 1) {
			mTitle.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.white_alpha_87));
			adTitleView.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.white_alpha_87));
			adSubTitleView.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.white_alpha_87));
		}
		// Task type 36 hides the lesson number, but its text is still set on the next line.
		if(getActivity() instanceof CALesson && ((CALesson)getActivity()).getTaskType() == 36) {
			lessonNumberView.setVisibility(View.GONE);
		}
		lessonNumberView.setText("Lesson " + lessonNumber);

		Typeface typeface = Defaults.getSpecialLanguageTypeface(hostActivity);
		if(typeface != null){
			CAUtility.setFontToAllTextView(hostActivity, rootView, typeface);
		}
		if(CAUtility.isTablet(getActivity())){
			CAUtility.setFontSizeToAllTextView(hostActivity, rootView);
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * If the video is not playing, nothing changes, so an earlier true flag is kept. Any exception
	 * is swallowed and only printed in debug mode.
	 */
	public void pauseVideo() {
		try {
			if (videoView != null && videoView.isPlaying()) {
				videoView.pause();
				videoWasPlaying = true;
			}
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
	}

	public void resumeVideo() {
		try {
			// The flag is cleared after every call, so a second resume without a new pause does
			// nothing.
			if (videoView != null && videoWasPlaying) {
				videoView.start();
			}
			videoWasPlaying = false;
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
	}

	/**
	 * The label comes from audioValues[0], and audioValues[1] selects what a tap does. "1" starts
	 * the audio download, "-1" opens the pro purchase screen, and any other value shows plain text
	 * with no click handler. The host must be a CALesson with at least two audio values; otherwise
	 * the exception is swallowed.
	 */
	public void setAudioButton(boolean visible) {
		try {
			if (visible) {
				CALesson lesson = (CALesson) getActivity();
				if(lesson.audioValues[1].equalsIgnoreCase("1") || lesson.audioValues[1].equalsIgnoreCase("-1")) {
					SpannableString text;
					text = new SpannableString(lesson.audioValues[0]);
					text.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					downloadAudioView.setText(text);
					downloadAudioView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if("1".equalsIgnoreCase(lesson.audioValues[1])) {
								lesson.downloadAudioFiles();
							}else{
								// The fragment may be detached by the time of the tap, so each
								// getActivity call is guarded by isAdded.
								if(!isAdded()){return;}
								Intent intent = new Intent(getActivity(), CAProFeaturesList.class);
								if(!isAdded()){return;}
								// With the default value "2", the newer feature-list screen is
								// shown; any other stored value keeps the older one.
								String userPurchaseScreenType = Preferences.get(getActivity(), "PRO_PURCHASE_SCREEN_TYPE", "2");
								if ("2".equalsIgnoreCase(userPurchaseScreenType)) {
									if(!isAdded()){return;}
									intent = new Intent(getActivity(), CAProFeatureListNew.class);
								}
								intent.putExtra("Location", "LessonAudio");
								// Started from the activity with request code 512, so the
								// activity, not this fragment, receives the result.
								getActivity().startActivityForResult(intent, 512);
								if(!isAdded()){return;}
								getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
							}

						}
					});
				}else{
					downloadAudioView.setText(lesson.audioValues[0]);

				}

				downloadAudioView.setVisibility(View.VISIBLE);
			} else {
				downloadAudioView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Upper-cases only the first character, using US locale rules; for example "verbs" becomes
	 * "Verbs". An empty title leaves the current text untouched.
	 */
	public final void setTitle(CharSequence title) {
		String tempTitle = title.toString();
		if (tempTitle.length() > 0) {
			tempTitle = tempTitle.substring(0, 1).toUpperCase(Locale.US)
					+ tempTitle.substring(1, tempTitle.length());
			mTitle.setText(tempTitle);
		}
	}

	@Override
	public void setVisibility(boolean visible) {
		super.setVisibility(visible);
		// When the lesson's background image is loaded, the title and the lesson number are turned
		// white, whether the slide is being shown or hidden.
		if (((CALesson)getActivity()).isBackGroundImageLoaded) {
			changeTextColor();
		}
		if (visible) {
			// A title slide has no task, so the continue button is enabled as soon as the slide is
			// visible.
			mSlideMessageListener.enableContinueButton(null);
			slideIsVisible();
		}
	}

	public void slideIsVisible() {
		loadIntroAd();
		setTitle(title);
		CALesson lesson = (CALesson) hostActivity;
		if(lesson.isAudioButtonVisible) {
			setAudioButton(true);
		}
		if (lesson.isBackGroundImageLoaded) {
			lesson.enableLessonBackground();
		}
	}

	/**
	 * An invalid path returns at once and keeps the previous path and flag. Otherwise the video is
	 * laid out only if the file exists, sound is on and the metrics are known.
	 */
	public void startVideo(String videoPath) {
		if (!CAUtility.isValidString(videoPath)) {
			return;
		}
		this.videoPath = videoPath;
		videoWasPlaying = false;
		try {
			CALesson lesson = (CALesson) hostActivity;
			if (new File(videoPath).exists() && lesson.isSoundEnabled() && displayMetrics != null) {
				layoutVideo();
			}
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
	}

	public void stopVideo() {
		try {
			// Cleared first so that a later resumeVideo cannot restart a stopped video.
			videoWasPlaying = false;
			if (videoView != null) {
				videoView.stopPlayback();
				videoView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
	}

	/**
	 * Makes the video square, with width equal to the screen width minus marginDp times density.
	 * For example, 1080 px wide at density 3 with a 32 dp margin gives 1080 - 96 = 984 px on each
	 * side.
	 */
	public final void layoutVideo() {
		if (displayMetrics == null)
			return;
		final float w = (displayMetrics.widthPixels - (marginDp) * density);
		videoView.getLayoutParams().width = (int) (videoView
				.getLayoutParams().height = (int) (w));

		// Posted so that the title's measured height is known before the fit check runs.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				if(displayMetrics == null)
					return;

				final CALesson lesson = (CALesson) hostActivity;

				// Space available below the top bar and above the navigation bar. For example,
				// 1920 - 168 - 144 = 1608 px at density 3 with a 144 px navigation bar. A 984 px
				// video plus 156 px plus a 200 px title needs 1340 px, so it fits.
				float h = displayMetrics.heightPixels - (int)(56 * density) - CAUtility.getNavigationBarHeight(hostActivity);
				// Shrink the square video with a larger margin when it does not fit below the title
				if ((int)(w) + (int)(52 * density) + mTitle.getHeight() > h) {
					// When it does not fit, the margin grows by 20 dp and layoutVideo runs again,
					// which resizes the view and posts another check.
					marginDp = marginDp + 20;
					layoutVideo();
				}
				
				videoView.setVideoPath(videoPath);
				videoView.setVisibility(View.VISIBLE);
				videoView.setOnPreparedListener(
						new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								videoView.start();
							}
						});
				videoView.setOnCompletionListener(
						new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(
									MediaPlayer mp) {
								// Completion is passed to the lesson, which decides what happens
								// after the intro video ends.
								lesson.onCompletion(mp);
							}
						});
			}
		});

	}

	public void changeTextColor() {
		mTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
		lessonNumberView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
	}

	/**
	 * Intro ad for some native Ads
	 */
	public final void loadIntroAd() {
		// The stored JSON must contain "lessonAdId"; that id names the file holding the ad set.
		String currentAds = Preferences.get(getActivity(), "LESSONS_NATIVE_ADS_CURRENT_ADSET_ID", "{}");
		Log.d("NativeAdsDeBug", "titleSLide currentAds: " + currentAds);

		String totalStr = "";
		/*
		0x00: Normal Font
		0x01: Bold Font
		0x02: Italic
		 */
		Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
		try {
			//read the available ads for this lesson
			JSONObject currentAdsObj = new JSONObject(currentAds);
			String text1 = getString(R.string.native_ad_text1);
			String text3 = getString(R.string.native_ad_text3);


			//read the details for the current active ad
			JSONObject adDetailsObj = new JSONObject();

			String adSetsFileName = "adSetsFile" + currentAdsObj.getString("lessonAdId");
			String adSetsFileStr = CAUtility.readFileForName(getActivity(), adSetsFileName);
			final JSONObject adDetailsArrayObject = new JSONObject(adSetsFileStr);
			Log.d("NativeAdsDeBug", "titlealide inside setData adDtaObj is " + adDetailsArrayObject);

			//get ad details for intro type
			JSONArray adDetailsArray = adDetailsArrayObject.getJSONArray("adDetails");
			// Scans every entry, so when more than one has adType "intro", the last one wins.
			for(int i = 0; i < adDetailsArray.length(); i++) {
				JSONObject tempObj = adDetailsArray.getJSONObject(i);

				if(tempObj.getString("adType").equals("intro")) {
					adDetailsObj = tempObj;
				}
			}

			// If no intro entry exists, adDetailsObj is still the empty object, getString throws a
			// JSONException, and the catch below leaves both ad views unchanged.
			final String introAdId = adDetailsObj.getString("adId");
			Log.d("NativeAdsDeBug", "titleselide introADObj is " + adDetailsObj);

			// The shown event is sent before the text fields are parsed, so it is sent even if a
			// later field is missing.
			if(adDetailsObj.length() > 0) {
				CANativeAdUtility.sendNativeAdShownEvent(getActivity(), currentAds, introAdId, "L" + lessonNumber, "0");
			}

			//read the data for the current ad
			final String eventValue = adDetailsObj.optString("eventValue", "-1");
			String text1Str = adDetailsObj.getString("text1");
			String text2Str = adDetailsObj.getString("text2");
			String text3Str = adDetailsObj.getString("text3");

			String tagTextStr = adDetailsObj.optString("tagTextStr", "{}");
			JSONObject text1Obj = new JSONObject(text1Str);
			JSONObject text2Obj = new JSONObject(text2Str);
			JSONObject text3Obj = new JSONObject(text3Str);
			JSONObject tagTextObj = new JSONObject(tagTextStr);

			//set tag text
			if(tagTextObj.length() > 0) {
				String tagText = tagTextObj.optString("text", "");

				if(!TextUtils.isEmpty(tagText)) {
					adSubTitleView.setVisibility(View.VISIBLE);

					// read and set the color of the text for tag
					try {
						String colorResource = tagTextObj.optString("color");
						if (!TextUtils.isEmpty(colorResource)) {
							// The color is given by resource name and resolved at runtime. A name
							// that does not resolve raises an exception, which the empty catch
							// ignores, so the view keeps its previous color.
							int colorId = getResources().getIdentifier(colorResource, "color", getActivity().getPackageName());
							adSubTitleView.setTextColor(ContextCompat.getColor(getActivity(), colorId));
						}
					} catch (Exception e) {}

					applyDensityTextSize(adSubTitleView);
					adSubTitleView.setTypeface(typeface);
					adSubTitleView.setText(tagText);

					if(tagTextObj.has("URL") && !TextUtils.isEmpty(tagTextObj.getString("URL"))) {
						final String url = tagTextObj.getString("URL");
						final JSONObject adSetsObject = adDetailsArrayObject;

						adSubTitleView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CANativeAdUtility.onTextViewClicked(getActivity(), url, adSetsObject, adSetsFileName, currentAds, introAdId, "L" + lessonNumber, "0", eventValue);
							}
						});
					}
				}
			}

			// Keep the default strings from resources; text1 and text3 are reused below for the
			// ad's own text.
			final String fText1 = text1;
			final String fText3 = text3;

			text1 = text1Obj.optString("text", "");

			// The link is taken from the last source that has one, in the order text1, text2 (only
			// when text2 is non-empty), then text3.
			String urlStr = "";
			if(text1Obj.has("URL")) {
				urlStr = text1Obj.getString("URL");
			}

			String showStr1 = text1Obj.optString("show", "unknown");
			String showStr3 = text3Obj.optString("show", "unknown");

			// An empty text1 falls back to the default only when "show" is exactly "true";
			// otherwise it is dropped.
			if(TextUtils.isEmpty(text1)) {
				if(showStr1.equals("true")) {
					text1 = fText1;
				}else {
					text1 = "";
				}

			}

			String text2 = text2Obj.optString("text", "");

			if(!TextUtils.isEmpty(text2)) {
				if(text2Obj.has("URL")) {
					urlStr = text2Obj.getString("URL");
				}
			}

			text3 = text3Obj.optString("text", "");

			if(text3Obj.has("URL")) {
				urlStr = text3Obj.getString("URL");
			}

			// text3 uses the opposite rule: an empty text3 is dropped when "show" is "true" and
			// falls back to the default in every other case, including when "show" is absent.
			if(TextUtils.isEmpty(text3)) {
				if(showStr3.equals("true") && TextUtils.isEmpty(text3)) {
					text3 = "";
				}else {
					text3 = fText3;
				}
			}

			// Parts are joined with single spaces. For example, an empty text1 with text2 "Try
			// Pro" and a default text3 gives " Try Pro " followed by the default, with a leading
			// space.
			if(!TextUtils.isEmpty(text2)) {
				text1 = text1 + " " + text2;
			}

			if(!TextUtils.isEmpty(text3)) {
				text1 = text1 + " " + text3;
			}

			totalStr = text1;

			Log.d("NativeAdsDeBug", "totalStr is " + totalStr);
			adTitleView.setVisibility(View.VISIBLE);

			// read and set the color of the text
			try {
				// The title line's color is read from text2's "color" field, not from text1 or
				// text3.
				String colorResource = text2Obj.optString("color");
				if (!TextUtils.isEmpty(colorResource)) {
					int colorId = getResources().getIdentifier(colorResource, "color", getActivity().getPackageName());
					adTitleView.setTextColor(ContextCompat.getColor(getActivity(), colorId));
				}
			} catch (Exception e) {}

			fitTextSize(adTitleView, totalStr);
			adTitleView.setTypeface(typeface);
			adTitleView.setText(totalStr);
			Log.d("NativeAdsDeBug", "urlStr is " + urlStr);

			if(!TextUtils.isEmpty(urlStr)) {
				final String url = urlStr;

				final JSONObject adSetsObject = adDetailsArrayObject;

				adTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CANativeAdUtility.onTextViewClicked(getActivity(), url, adSetsObject, adSetsFileName, currentAds, introAdId, "L" + lessonNumber, "0", eventValue);
					}
				});
			}

		}catch(JSONException e) {
			CAUtility.printStackTrace(e);
		}catch(FileNotFoundException e) {
			CAUtility.printStackTrace(e);
		}catch(IOException e) {
			CAUtility.printStackTrace(e);
		}
	}

	/**
	 * Uses a fixed size instead of a density-based one: 14 sp when density is below 2, otherwise
	 * 17 sp.
	 */
	public final void applyDensityTextSize(TextView adTagTextView) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);

		float density = metrics.density;

		if(density < 2) {
			adTagTextView.setTextSize(14);
		}else {
			adTagTextView.setTextSize(17);
		}
	}

	/**
	 * For example, at density 2.0 the second branch applies, and a 180-character text is set to 18
	 * sp, while the same text below density 2 gets 14 sp.
	 */
	public final void fitTextSize(TextView adTitleView, String text1) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);

		float density = metrics.density;

		// Text over 100 characters gets smaller sizes as it grows longer, from 17 down to 14 sp on
		// low-density screens and from 21 down to 14 sp otherwise. Shorter
		// text gets 18 sp on low density and keeps its layout size on higher density.
		if(density < 2) {
			if(text1.length() > 175) {
				adTitleView.setTextSize(14);
			}else if(text1.length() > 150) {
				adTitleView.setTextSize(15);
			}else if(text1.length() > 125) {
				adTitleView.setTextSize(16);
			}else if(text1.length() > 100) {
				adTitleView.setTextSize(17);
			}else{
				adTitleView.setTextSize(18);
			}
		}else {
			if(text1.length() > 300) {
				adTitleView.setTextSize(14);
			}else if(text1.length() > 250) {
				adTitleView.setTextSize(15);
			}else if(text1.length() > 225) {
				adTitleView.setTextSize(16);
			}else if(text1.length() > 200) {
				adTitleView.setTextSize(17);
			}else if(text1.length() > 175) {
				adTitleView.setTextSize(18);
			}else if(text1.length() > 150) {
				adTitleView.setTextSize(19);
			}else if(text1.length() > 125) {
				adTitleView.setTextSize(20);
			}else if(text1.length() > 100) {
				adTitleView.setTextSize(21);
			}

		}
		// On tablets, the shared helper then resizes the view after the size chosen above has been
		// applied.
		if(CAUtility.isTablet(getActivity())){
			CAUtility.setFontSizeToAllTextView(getActivity(), adTitleView);
		}
	}

}
