package com.SyleNex.proMode;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.gcm.GCMServerUtilities;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.purchase.ECommerceTracking;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.startup.screen.OnSwipeTouchListener;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the Pro features as an auto-sliding pager together with the Pro plan options.
 * Choosing a plan leads to the payment screen; the plan can also be bought as a gift for a friend.
 */
public class CAProFeaturesList extends CAFragmentActivity {

	public ViewFlipper featureFlipper;
	public ArrayList<ProPaymentItem> paymentItems;
	public ArrayList<ProFeatureInfo> features;
	public LinearLayout circleLayout;
	public LinearLayout paymentList;
	public TextView priceOneText;
	public TextView priceTwoText;
	public TextView offerText;
	/**
	 * Plan whose prices are on screen and that invokePayment and openPaymentScreen charge for;
	 * setCurrentPrice is the only place that assigns it.
	 */
	public ProPaymentItem selectedItem;
	public String yearPackage;
	public String monthPackage;
	public String quarterPackage;
	public String currencySymbol;
	public String description;
	public Handler slideHandler;
	public String country;
	/**
	 * Analytics location passed in by the caller; loadFeatureList also searches it for keywords to
	 * choose which feature slide is shown first.
	 */
	public String location = "";
	public String monthPrice;
	public String yearPrice;
	public String monthEventPrice;
	public String quarterEventPrice;
	public String yearEventPrice;
	public String currencyLabel = "Rs";
	/**
	 * Screen density, read in onCreate and used by animateFlip to turn a 5 dp pivot into pixels.
	 */
	public float density = 0f;
	public String quarterPrice;
	/**
	 * Set by the monthly or quarterly builder when its validity text equals the stored purchased
	 * plan; while it stays false, the yearly builder selects itself.
	 */
	public boolean purchasedPlanMatched;
	/**
	 * Validity text of the last purchase, such as "3 month", which onSuccess writes and the plan
	 * builders compare against their own validity.
	 */
	public String purchasedPlan = "";
	public String packageValidity;
	/**
	 * With packageValidity, lets a caller skip the choice: the builder whose word ("monthly",
	 * "quarterly" or "annually") matches selects its plan and presses continue during onCreate.
	 */
	public boolean isPaymentScreen;
	public boolean freeTrialUsed;
	public String customMessage;
	public LinearLayout continueButton;
	/**
	 * Gift mode: the plan is bought for a friend, the one-time package keys are used, and the
	 * current user's own Pro status does not block the purchase.
	 */
	public boolean asGift;
	public LinearLayout giftLayout;
	public AutoCompleteTextView friendEmailInput;
	/**
	 * Gift recipient id sent to payment and chat: the friend's hello code when present, otherwise
	 * their email, or the raw text typed into the input.
	 */
	public String selectedEmail;
	public String friendName;
	/**
	 * True only after the server accepted the recipient or the buyer confirmed an invite;
	 * invokePayment checks the recipient again while it is false.
	 */
	public boolean friendSelected;
	public ArrayList<FriendInfo> friendList;
	public FriendAdapter friendAdapter;
	public String defaultMessage;
	public String hintText;
	public String friendImageUrl;
	
	/**
	 * One auto-slide step. It does not post itself again: the next step is scheduled by the
	 * scale-up animation listener in animateFlip, which calls startAutoSlide when the dot
	 * animation ends.
	 */
	public Runnable slideRunnable = new Runnable() {
		@Override
		public void run() {
			// stopAutoSlide nulls the handler, so a run already queued when the screen stops does
			// nothing.
			if(slideHandler == null)
				return;

			featureFlipper.setInAnimation(CAProFeaturesList.this, R.anim.right_in);
			featureFlipper.setOutAnimation(CAProFeaturesList.this, R.anim.left_out);
			slideToPage("left");
			if(slideHandler == null)
				return;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pro_list);

		featureFlipper  = (ViewFlipper) findViewById(R.id.featureList);
		circleLayout	= (LinearLayout) findViewById(R.id.circleLayout);
		paymentList		= (LinearLayout) findViewById(R.id.paymentList);
		priceOneText	= (TextView) findViewById(R.id.priceOne);
		priceTwoText	= (TextView) findViewById(R.id.priceTwo);
		continueButton  = (LinearLayout) findViewById(R.id.continueButton);
		offerText 		= (TextView) findViewById(R.id.offerText);
		giftLayout 		= (LinearLayout) findViewById(R.id.giftLayout);
		friendEmailInput = (AutoCompleteTextView) findViewById(R.id.friendEmail);
		// Extras are optional; without them the screen opens as a normal, non-gift plan list with
		// nothing preselected.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			packageValidity = bundle.getString("packageValidity");
			isPaymentScreen = bundle.getBoolean("isPaymentScreen");
			location = bundle.getString("Location");
			asGift = bundle.getBoolean("asGift");
			
			if ("india".equalsIgnoreCase(country)) {
				((TextView) findViewById(R.id.continueButtonText)).setText(getString(R.string.pro_payment_options));
				findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.continueButtonText)).setText(getString(R.string.pro_payment_pay_now));
				findViewById(R.id.arrow).setVisibility(View.GONE);
			}
		}

		Intent intent = getIntent();
		if (intent.hasExtra("calledFrom")) {
			location = intent.getStringExtra("Location");
		}		

		// Compared case-insensitively with "india" throughout; it picks local or international
		// prices, the payment activity and the continue button label.
		country = CAUtility.getCountry(TimeZone.getDefault());

		// Decides between package ids with and without a trial and whether the free-trial label
		// can appear on the continue button.
		freeTrialUsed = CAUtility.isFreeTrialUsed(CAProFeaturesList.this);

		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Only density is taken from the metrics; a density of 2.0, for example, puts the dot
		// pivot at 10 px.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;

		// With the default value "2" the screen hands off to CAProFeatureListNew with the same
		// extras and returns before any setup below runs; this activity is not finished here.
		if("2".equalsIgnoreCase(Preferences.get(CAProFeaturesList.this, "PRO_PURCHASE_SCREEN_TYPE", "2"))) {
			Intent newFeatureIntent = new Intent(CAProFeaturesList.this, CAProFeatureListNew.class);
			newFeatureIntent.putExtras(getIntent().getExtras());
			startActivity(newFeatureIntent);
			return;
		}

		HashMap<String, String> data = new HashMap<>();
		data.put("Location", location);
		CAUtility.event(getApplicationContext(), "ProFullPlanView", data);
		CAUtility.addProFunnelEventsToDB("ProFullPlanView", location);

		findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CAProFeaturesList.this.onBackPressed();
			}
		});

		// Outside gift mode a user who is already Pro sees the active-until message and no
		// continue button.
		if(!asGift && Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) {
			showProActivated();
		}
		
		purchasedPlan = Preferences.get(getApplicationContext(), "PRO_PURCHASED_PLAN", "");

		paymentItems	= new ArrayList<>();
		// In gift mode a recipient is needed: either text in the input or a shown friend card
		// (listItem visible); typed text becomes both the recipient id and the display name.
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again at click time because auto-continue from the plan builders can
				// fire this listener during onCreate.
				if(!asGift && Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) {
					showProActivated();
					return;
				}

				if(asGift) {
					if(!CAUtility.isValidString(friendEmailInput.getText().toString().trim()) && findViewById(R.id.listItem).getVisibility() == View.GONE) {
						Toast.makeText(CAProFeaturesList.this, getString(R.string.pro_gift_edit_text_warning), Toast.LENGTH_SHORT).show();
						return;
					}

					if(findViewById(R.id.listItem).getVisibility() == View.GONE) {
						selectedEmail = friendEmailInput.getText().toString().trim();
						friendName = selectedEmail;
					}
				}

				invokePayment();
			}
		});

		// Order matters: quarterly and yearly compute their discount from monthPrice as left by
		// the monthly builder, and yearly's default selection depends on purchasedPlanMatched set
		// by the first two.
		buildMonthlyPlan();
		buildQuarterlyPlan();
		buildYearlyPlan();
		loadFeatureList();
		setupFeatureSlides();
		renderPaymentItems();

		// The yearly card is added last, so scrolling the row fully right brings it into view; the
		// 500 ms delay lets the row be laid out first, since an unmeasured row has nothing to
		// scroll.
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				((HorizontalScrollView) paymentList.getParent()).fullScroll(View.FOCUS_RIGHT);
			}
		}, 500);

		// Opens a fresh copy of this screen in gift mode rather than switching this one, so the
		// plan state built above stays as is.
		findViewById(R.id.purchaseGiftTitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent giftIntent = new Intent(CAProFeaturesList.this, CAProFeaturesList.class);
				giftIntent.putExtra("asGift", true);
				giftIntent.putExtra("Location", location);
				startActivity(giftIntent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
		
		findViewById(R.id.helpIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGiftHelpDialog();
			}
		});
		
		findViewById(R.id.helpIconGift).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGiftHelpDialog();
			}
		});

		// Gift settings come from a JSON preference; when it is absent, the default turns gifting
		// on and all optional keys fall back to string resources.
		String giftSetting = Preferences.get(getApplicationContext(), "GIFT_DATA", "{\"isEnabled\":true}");
		if (CAUtility.isValidString(giftSetting)) {
			try {
				JSONObject giftData = new JSONObject(giftSetting);
				boolean isEnabled = giftData.optBoolean("isEnabled");
				if (isEnabled) {
					// Gift mode swaps the plain header for the gift header, shows the recipient
					// input and hides the "buy as gift" link.
					if(asGift) {
						findViewById(R.id.topHeader).setVisibility(View.GONE);
						findViewById(R.id.divider).setVisibility(View.GONE);
						findViewById(R.id.topHeaderF).setVisibility(View.VISIBLE);
						findViewById(R.id.dividerF).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.titleF)).setText(getString(R.string.pro_gift_header_title));
						((TextView) findViewById(R.id.subtitleF)).setText(getString(R.string.pro_gift_header_subtitle));
						findViewById(R.id.fliperLayout).setBackgroundResource(R.drawable.gradient_red_blue);
						((TextView) findViewById(R.id.continueButtonText)).setText("Next");
						
						// Server-set overrides for the gift header, colour, hint and message; a
						// bad colour string makes Color.parseColor throw, which skips the later
						// overrides but still shows the gift layout below.
						try {
							String title = giftData.optString("headerTitle");
							String subTitle = giftData.optString("headerSubTitle");
							String color = giftData.optString("headerColor");
							
							if(CAUtility.isValidString(title)) {
								((TextView) findViewById(R.id.titleF)).setText(title);
							}
							
							if(CAUtility.isValidString(subTitle)) {
								((TextView) findViewById(R.id.subtitleF)).setText(subTitle);
							}
							
							if(CAUtility.isValidString(color)) {
								findViewById(R.id.fliperLayout).setBackgroundColor(Color.parseColor(color));
							}
							
							hintText = giftData.optString("hintText", "");
							defaultMessage = giftData.optString("defaultMsg", "");
							
							if(CAUtility.isValidString(hintText)) {
								friendEmailInput.setHint(hintText);
							}
						} catch (Exception e){
							if(CAUtility.isDebugModeOn)
								e.printStackTrace();
						}
						
						giftLayout.setVisibility(View.VISIBLE);
						friendEmailInput.setVisibility(View.VISIBLE);
						findViewById(R.id.giftContainer).setVisibility(View.GONE);
					} else {
						// Outside gift mode only the underlined "buy as gift" link is shown, using
						// the server title if one is set.
						String defaultButtonTitle = getString(R.string.pro_gift_title).toUpperCase();
						String title = giftData.optString("title");
						String textToShow = CAUtility.isValidString(title) ? title : defaultButtonTitle;
						
						UnderlineSpan underlineSpan = new UnderlineSpan();
				        SpannableString spannableString = new SpannableString(textToShow);
				        spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						
						((TextView) findViewById(R.id.purchaseGiftTitle)).setText(spannableString);
						findViewById(R.id.giftContainer).setVisibility(View.VISIBLE);
					}

					// The friend list is fetched whenever gifting is enabled, in both modes.
					loadFriends();
				}
			} catch (Exception e){
				if(CAUtility.isDebugModeOn)
					e.printStackTrace();
			}
		}
		
		try {
			CAAnalyticsUtility.sendScreenName(CAProFeaturesList.this);
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
		
		ECommerceTracking.impression(this, CAUtility.getProProductName(), CAUtility.getProProductName(), location);
	}
	
	/**
	 * Runs on the thread pool executor so the request is not queued behind other AsyncTasks on the
	 * default serial executor.
	 */
	public final void loadFriends() {
		new FollowerLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows the gift help text with an OK button; showing is skipped when the activity is already
	 * destroyed, and any failure is swallowed.
	 */
	public final void showGiftHelpDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String helpText = getString(R.string.pro_gift_help_text);
			builder.setTitle(getString(R.string.pro_gift_title));
			builder.setMessage(helpText);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			if (!CAUtility.isActivityDestroyed(this)) {
				dialog.show();
			}
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
	}

	/**
	 * Builds the feature slides from a fixed list. Live Class needs a preference flag, and Lesson
	 * and Grammar chat bot need Hindi as the source language (Lesson also needs audio lessons);
	 * any other entry is always kept. Each entry is marked as the highlight when the location
	 * contains its keyword, a later match replaces an earlier one, and the final highlight is
	 * moved to the front. For example, location "LessonAudio" contains both "LessonAudio" and
	 * "Lesson", so Smart, which comes after Lesson, is the slide shown first.
	 */
	public final void loadFeatureList() {
		Defaults defaults = Defaults.getInstance(this);
		features  = new ArrayList<>();
		ProFeatureInfo highLightFeatureInfo = null;
		
		try {
			String iconNames = "[{\"icon\":\"pro_live_class\",\"title\":\"Live Class\"},{\"icon\":\"voice_over_lessons\",\"title\":\"Lesson\"},{\"icon\":\"vocab_chatbots\",\"title\":\"Smart\"},{\"icon\":\"adaptive_wordd_practice\",\"title\":\"Rapid revision game\"},{\"icon\":\"pro_go_ad_free\",\"title\":\"Go Adfree\"},{\"icon\":\"unlocked_lessons\",\"title\":\"Unlock all lessons\"},{\"icon\":\"target_difficult_words\",\"title\":\"Memory Map\"},{\"icon\":\"comprehension_reading1\",\"title\":\"Synonym Practice\"},{\"icon\":\"flip_card\",\"title\":\"Confusing Words\"},{\"icon\":\"pronunciation_game\",\"title\":\"Perfect Pro-nun-cia-tion\"},{\"icon\":\"succinct_card\",\"title\":\"Smart Writing\"},{\"icon\":\"emphasis_game\",\"title\":\"Active Listening\"},{\"icon\":\"fast_reading\",\"title\":\"Faster Reading\"},{\"icon\":\"grammar_chatbot\",\"title\":\"Grammar chat bot\"}]";
			
			JSONArray featuresArray = new JSONArray(iconNames);
			for (int i = 0; i < featuresArray.length(); i++) {
				boolean isDefault = false;
	
				JSONObject feature = featuresArray.getJSONObject(i);
				String imageName = feature.getString("icon");
				String titleText = feature.getString("title");
				String desText = "";
				
				if(titleText.equalsIgnoreCase("Live Class")) {
					if(!Preferences.get(getApplicationContext(), "IS_PRO_LIVE_CLASS_ENABLED", false))
						continue;

					isDefault = location != null && location.contains("class");
					desText = getResources().getString(R.string.feature_live_class);
				} else if(titleText.equals("Lesson")) {
					if(!"hindi".equalsIgnoreCase(defaults.fromLanguage) || !CAUtility.isAudioLessonEnabled(CAProFeaturesList.this))
						continue;

					desText = getResources().getString(R.string.lesson_pro_details);
					isDefault = location != null && location.contains("LessonAudio");
				} else if(titleText.equals("Smart")) {
					desText = getResources().getString(R.string.feature_smart_revision);
					isDefault = location != null && location.contains("Lesson");
				} else if(titleText.equals("Rapid revision game")) {
					desText = getResources().getString(R.string.feature_rapid_fire);
					isDefault = location != null && (location.contains("RapidFire") || location.contains("rapid"));
				} else if(titleText.equals("Go Adfree")) {
					isDefault = location != null && location.contains("Ads");
					desText = getResources().getString(R.string.feature_ad_free);
				} else if(titleText.equals("Unlock all lessons")) {
					isDefault = location != null && location.contains("lessonUnlock");
					desText = getResources().getString(R.string.feature_unlock_all);
				} else if(titleText.equals("Memory Map")) {
					desText = getResources().getString(R.string.feature_memory_map);
					isDefault = location != null && (location.contains("MemoryMap"));
				} else if(titleText.equalsIgnoreCase("Synonym Practice")) {
					desText = getResources().getString(R.string.synonymn_pro_details);
					isDefault = location != null && (location.contains("SynonymGame"));
				} else if(titleText.equalsIgnoreCase("Confusing Words")) {
					desText = getResources().getString(R.string.flip_pro_details);
					isDefault = location != null && (location.contains("FlipGame"));
				} else if(titleText.equalsIgnoreCase("Perfect Pro-nun-cia-tion")) {
					desText = getResources().getString(R.string.pronunciation_pro_details);
					isDefault = location != null && (location.contains("PronunciationGame"));
				} else if(titleText.equalsIgnoreCase("Smart Writing")) {
					desText = getResources().getString(R.string.succinct_pro_details);
					isDefault = location != null && (location.contains("SuccinctGame"));
				} else if(titleText.equalsIgnoreCase("Active Listening")) {
					desText = getResources().getString(R.string.emphasis_pro_details);
					isDefault = location != null && (location.contains("EmphasisGame"));
				} else if(titleText.equalsIgnoreCase("Faster Reading")) {
					desText = getResources().getString(R.string.fast_reading_pro_details);
					isDefault = location != null && (location.contains("FastReadingGame"));
				} else if(titleText.equalsIgnoreCase("Grammar chat bot")) {
					if(!"hindi".equalsIgnoreCase(defaults.fromLanguage)) {
						continue;
					}
					desText = getString(R.string.chatbot_pro_details);
					isDefault = location != null && (location.contains("Chatbot"));
				}
				
				// The slide is built from the icon name and the resource text; the JSON title only
				// selects the branch above.
				ProFeatureInfo featureInfo = new ProFeatureInfo(imageName, desText);

				if(isDefault) {
					highLightFeatureInfo = featureInfo;
				}
				
				features.add(featureInfo);
			}
			
			// Moving the highlighted feature to index 0 makes it the first slide the flipper
			// displays and the first dot, which is coloured green.
			if(highLightFeatureInfo != null) {
				features.remove(highLightFeatureInfo);
				features.add(0, highLightFeatureInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the reverse of the slide-in transition used when this screen is opened.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * Inflates one slide and one dot per feature, so dot index and slide index always match; the
	 * first dot starts green, as the flipper starts at child 0.
	 */
	public final void setupFeatureSlides() {
		for(final ProFeatureInfo feature : features) {
			View featureView = LayoutInflater.from(featureFlipper.getContext()).inflate(R.layout.pro_list_item, featureFlipper, false);
			String titleText = feature.titleText;
			String imageName = feature.imageName;

			ImageView image = (ImageView) featureView.findViewById(R.id.image);
			TextView title = (TextView) featureView.findViewById(R.id.title);

			title.setText(titleText);
			
			// getIdentifier returns 0 when no drawable has that name; the image is then cleared
			// instead of loaded.
			int imageResource = getResources().getIdentifier(imageName , "drawable", getPackageName());
			
			if(imageResource > 0) {
				// Glide refuses to load into a destroyed activity, so the loop stops here and
				// later features get no slide or dot.
				if (CAUtility.isActivityDestroyed(this)) {
					return;
				}
				
				// Caching is off for these local drawables, and each icon is cropped to a circle.
				Glide.with(this).load(imageResource)
						.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
						.apply(RequestOptions.skipMemoryCacheOf(true))
						.apply(RequestOptions.circleCropTransform())
						.into(image);
			} else {
				if (CAUtility.isActivityDestroyed(this)) {
					return;
				}
				
				Glide.with(this).clear(image);
			}

			featureFlipper.addView(featureView);
			ImageView circle = (ImageView) LayoutInflater.from(circleLayout.getContext()).inflate(R.layout.circle_layout, circleLayout, false);
			if(circleLayout.getChildCount() == 0) {
				circle.setColorFilter(ContextCompat.getColor(CAProFeaturesList.this, R.color.ca_green));
			}
			circleLayout.addView(circle);
		}
		
		// A manual swipe stops the pending auto step, but slideToPage's dot animation restarts
		// auto-slide when it ends, so auto-slide pauses only briefly.
		OnSwipeTouchListener swipeTouchListener = new OnSwipeTouchListener() {
			@Override
			public void onSwipeLeft() {
				super.onSwipeLeft();

				stopAutoSlide();
				// Swiping left brings the next slide in from the right; swiping right uses the
				// mirrored animations.
				featureFlipper.setInAnimation(CAProFeaturesList.this, R.anim.right_in);
				featureFlipper.setOutAnimation(CAProFeaturesList.this, R.anim.left_out);
				slideToPage("left");
			}
			
			@Override
			public void onSwipeRight() {
				super.onSwipeRight();

				stopAutoSlide();
				featureFlipper.setInAnimation(CAProFeaturesList.this, R.anim.left_in);
				featureFlipper.setOutAnimation(CAProFeaturesList.this, R.anim.right_out);
				slideToPage("right");
			}
		};
		
		featureFlipper.setOnTouchListener(swipeTouchListener);
	}

	/**
	 * Removing the callback and nulling the handler both stop the cycle: the queued run is
	 * dropped, and any run already in progress returns early.
	 */
	public final void stopAutoSlide() {
		if(slideHandler != null) {
			slideHandler.removeCallbacks(slideRunnable);
			slideHandler  = null;
		}
	}

	/**
	 * Posts a single step 4 s ahead; the step does not repeat unless the next animation end calls
	 * this again.
	 */
	public final void startAutoSlide() {
		if(slideHandler == null)
			slideHandler = new Handler(getMainLooper());

		slideHandler.postDelayed(slideRunnable, 4000);
	}

	/**
	 * animateFlip runs before the flipper moves so it reads the old index. "left" uses showNext,
	 * which wraps from the last slide to the first; "right" goes back only when not already on
	 * slide 0. The dots are then recoloured from the new index, e.g. with 5 slides on index 4,
	 * "left" leads to index 0 and only dot 0 is green.
	 */
	public final void slideToPage(final String position) {
		final int currentIndex = featureFlipper.getDisplayedChild();

		animateFlip(position);
		
		if(position.equals("left")) {
			featureFlipper.showNext();
		} else if(currentIndex != 0) {
			featureFlipper.showPrevious();
		}
		
		final int newIndex = featureFlipper.getDisplayedChild();
		
		for (int i = 0; i < circleLayout.getChildCount(); i++) {
			ImageView view = (ImageView) circleLayout.getChildAt(i);
			if(i == newIndex) {  
				view.setColorFilter(ContextCompat.getColor(CAProFeaturesList.this, R.color.ca_green)); 
			} else {
				view.setColorFilter(ContextCompat.getColor(CAProFeaturesList.this, R.color.grey_a)); 
			}
		}
	}
	
	public final void animateFlip(final String position) {
		// For example, a density of 3.0 puts the pivot 15 px from the dot's top-left.
		float centerX = 5*density;		// Pivot point in pixels: 5 dp times the density.
		float centerY = 5*density;

		// Each dot grows to 120% or shrinks back over 400 ms, and fillAfter keeps the final scale,
		// so the incoming dot stays enlarged until its next animation.
		ScaleAnimation scaleUpAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, centerX, centerY);
		ScaleAnimation scaleDownAnim = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, centerX, centerY);
		scaleUpAnim.setDuration(400);
		scaleUpAnim.setStartOffset(0);
		scaleUpAnim.setFillAfter(true);
		scaleDownAnim.setDuration(400);
		scaleDownAnim.setStartOffset(0);
		scaleDownAnim.setFillAfter(true);

		// Ending the scale-up is what keeps auto-slide going; stopping this animation stops the
		// cycle.
		scaleUpAnim.setAnimationListener(new CAAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				startAutoSlide();
			}
		});

		ImageView[] ivArrayDotsPager = new ImageView[circleLayout.getChildCount()];
		for (int i = 0; i < circleLayout.getChildCount(); i++) {
			ivArrayDotsPager[i] = (ImageView) circleLayout.getChildAt(i);
			// Clearing old animations keeps an earlier dot from staying at 120% scale.
			ivArrayDotsPager[i].setAnimation(null);  
		}

		int index = featureFlipper.getDisplayedChild();
		if(position.equalsIgnoreCase("left")) {
			// On the last slide, "left" wraps, so the last dot shrinks and dot 0 grows, matching
			// the wrap in showNext.
			if(index >= featureFlipper.getChildCount() - 1) {
				ivArrayDotsPager[circleLayout.getChildCount()-1].startAnimation(scaleDownAnim);
				ivArrayDotsPager[0].startAnimation(scaleUpAnim);
			}	else {
				ivArrayDotsPager[index].startAnimation(scaleDownAnim);
				ivArrayDotsPager[index+1].startAnimation(scaleUpAnim);
			}
		} else {
			// On slide 0, "right" does not move the flipper; the second startAnimation replaces
			// the first, so dot 0 only scales up, which still ends in startAutoSlide.
			if(index == 0) {
				ivArrayDotsPager[0].startAnimation(scaleDownAnim);
				ivArrayDotsPager[0].startAnimation(scaleUpAnim);
			}	else {
				ivArrayDotsPager[index].startAnimation(scaleDownAnim);
				ivArrayDotsPager[index-1].startAnimation(scaleUpAnim);
			}
		}
	}

	/**
	 * Rebuilds every card from paymentItems on each call; card clicks call this again so the tick
	 * and alpha follow the isSelected flags.
	 */
	public final void renderPaymentItems() {
		paymentList.removeAllViews();

		for(final ProPaymentItem paymentItem : paymentItems) {
			View view = LayoutInflater.from(paymentList.getContext()).inflate(R.layout.pro_payment_item, paymentList, false);
			ImageView selectIcon = (ImageView) view.findViewById(R.id.selectIcon);

			TextView title = (TextView) view.findViewById(R.id.title);
			TextView count = (TextView) view.findViewById(R.id.count);
			TextView discount = (TextView) view.findViewById(R.id.discount);
			TextView price = (TextView) view.findViewById(R.id.price);

			title.setText(paymentItem.title);
			count.setText(paymentItem.count);
			
			// Only the selected card shows the tick at full opacity; for an existing Pro user
			// outside gift mode it stays dimmed like the others.
			if(paymentItem.isSelected) {
				selectIcon.setVisibility(View.VISIBLE); 
				
				if(!asGift && Preferences.get(CAProFeaturesList.this, "IS_PRO_USER", false)) {
					view.setAlpha(0.9f);
				} else {
					view.setAlpha(1.0f);
				}
			} else {
				selectIcon.setVisibility(View.GONE); 
				view.setAlpha(0.9f);
			}

			String discountOff = paymentItem.discount;

			// The discount is a whole-number percent string from the builders, so "19" shows as
			// "19% discount"; an empty value shows the grey "No discount" badge.
			if(CAUtility.isValidString(discountOff)) {
				discount.setText(discountOff + "% discount");
				discount.setBackgroundResource(R.drawable.button_green_10_gradient_15);
			} else {
				discount.setText("No discount");
				discount.setBackgroundResource(R.drawable.button_grey_10_gradient_15);
			}

			// Cards are tappable only when buying as a gift or when the user is not yet Pro.
			if(asGift || !Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing every flag first keeps at most one card selected by a tap;
						// setCurrentPrice runs after the redraw and may also act as continue.
						for (ProPaymentItem paymentItem : paymentItems) {
							paymentItem.isSelected = false;
						}

						paymentItem.isSelected = true;

						renderPaymentItems();
						setCurrentPrice(paymentItem);
					}
				});
			}

			String currentPrice = paymentItem.totalPrice;
			// Shows the rounded total, not the per-day price, e.g. "₹ 1800".
			price.setText(paymentItem.currency + " " + String.valueOf(Math.round(Float.valueOf(currentPrice))));
			paymentList.addView(view);
		}
	}

	/**
	 * Builds the one-month plan from the "monthly" object of the stored plan JSON, preferring
	 * KEY_PRO_PLAN_FINAL over KEY_PRO_PLAN, with 499 (local) and 9 (international) as fallbacks.
	 * Gift mode reads the "_oneTime" keys, and otherwise the package id depends on whether the
	 * free trial was used. A JSON error keeps whatever values were read before it.
	 */
	public final void buildMonthlyPlan() {
		int freeTrialDays = 0;
		String offerStr = "";
		String totalOldPrice = "0";
		
		String planJson = Preferences.get(CAProFeaturesList.this, "KEY_PRO_PLAN_FINAL", "");
		if(!CAUtility.isValidString(planJson)) {
			planJson = Preferences.get(getApplicationContext(), "KEY_PRO_PLAN", "");
		}
		
		String packagePrice = "";
		String packagePriceFull = "";
		String mCurrencyISO = "";
		
		monthPrice = "499";
		String eventMonthPrice = "9";
		monthPackage = asGift ? "premium_hepro_month" : (freeTrialUsed ? "premium_hepro_month_subscription" : "premium_hepro_month_subscription_trial");
		currencySymbol = "₹";

		if(CAUtility.isValidString(planJson)) {
			try {
				JSONObject planData = new JSONObject(planJson);
				JSONObject monthPlan = planData.getJSONObject("monthly");
				currencySymbol = monthPlan.optString("priceCurrency", currencySymbol);
				mCurrencyISO =  monthPlan.optString("priceCurrencyISO", currencySymbol);
				
				String discountPerStr = monthPlan.optString("discount", "0");
				
				if(asGift) {
					monthPrice = monthPlan.optString("price_oneTime", "499");
					monthPackage = monthPlan.optString("package_oneTime", monthPackage);
					eventMonthPrice = monthPlan.optString("internationalPrice_oneTime", "9");
					monthEventPrice = monthPlan.optString("internationalPrice_doller_oneTime", eventMonthPrice);
					discountPerStr = monthPlan.optString("discount_oneTime", "0");
					offerStr = monthPlan.optString("offerString_oneTime", "");

					packagePrice = monthPlan.optString("packagePrice_oneTime", "");
					packagePriceFull = monthPlan.optString("packagePriceFull_oneTime", packagePrice);
				} else {
					monthPrice = monthPlan.optString("price", "499");
					monthPackage = freeTrialUsed ? monthPlan.optString("package", monthPackage) : monthPlan.optString("packageTrial", monthPackage);
					eventMonthPrice = monthPlan.optString("internationalPrice", "9"); 
					monthEventPrice = monthPlan.optString("internationalPrice_doller", eventMonthPrice);
					offerStr = monthPlan.optString("offerString", "");

					if(!freeTrialUsed) {
						String freeTrialStr = monthPlan.optString("freeTrialPeriod", "NA");
						freeTrialDays = CAUtility.getDaysFromText(freeTrialStr);
					}

					packagePrice = monthPlan.optString("packagePrice", "");
					packagePriceFull = monthPlan.optString("packagePriceFull", packagePrice);
				}
				
				// The old (pre-discount) price is derived from the discount percent: price 499 at
				// 50% gives 499 × 100 / 50 = 998.
				float percenDiscount = Float.valueOf(discountPerStr);
				
				if(percenDiscount > 0) {
					float price = Float.valueOf("india".equalsIgnoreCase(country) ? monthPrice : eventMonthPrice);
					float totalOldPriceFloat = (price*100)/(100-percenDiscount);
					totalOldPrice = String.valueOf(totalOldPriceFloat);
					
					// Line breaks in the offer text are turned into spaces, but only when a
					// discount applies.
					offerStr = offerStr.replaceAll("<br>", " ");
					offerStr = offerStr.replaceAll("</br>", " ");
					offerStr = offerStr.replaceAll("\n", " ");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// After this step monthPrice holds the price the user pays: the local price in India,
		// otherwise the international one, which the quarterly and yearly builders then use for
		// their discounts.
		if("india".equalsIgnoreCase(country)) {
			monthEventPrice = monthPrice;
		} else {
			currencyLabel = "$";
			monthPrice = eventMonthPrice;
		}

		ProPaymentItem monthItem = new ProPaymentItem();
		monthItem.count = "1";
		monthItem.title = getString(R.string.month);
		monthItem.offerString = offerStr;

		monthItem.oldPriceTotal	= totalOldPrice;
		monthItem.oldPrice 		= String.valueOf(Math.round(Float.valueOf(totalOldPrice)/30));						// Calculate per day price.
		monthItem.discount 		= "";
		// For example, 499 / 30 = 16.63, which rounds to 17.
		monthItem.price			= String.valueOf(Math.round((Float.valueOf(monthPrice)/30)));						// Calculate per day price.
		monthItem.paymentPackage = monthPackage;
		// The international fields copy the local ones; after the country step both already hold
		// the price for the user's region.
		monthItem.internationalPrice = monthItem.price ;
		monthItem.totalPrice	= monthPrice;
		monthItem.totalInternationalPrice = monthPrice;
		monthItem.currency		= currencySymbol; 
		monthItem.eventPrice	= monthEventPrice; 
		monthItem.validity 		= "1 month"; 
		monthItem.freeDays = freeTrialDays;
		monthItem.currencyISO = mCurrencyISO;
		
		// A billing offer is flagged when the store package price differs from its full price;
		// when they match or either is missing, billingOffer is not set here.
		if(CAUtility.isValidString(packagePrice) && CAUtility.isValidString(packagePriceFull) && !packagePrice.equalsIgnoreCase(packagePriceFull)) {
			monthItem.billingOffer = "true";
		}
		
		// Auto-continue path: the plan is selected and continue is pressed before the other plans
		// exist or any card is drawn. callOnClick only runs the listener, whereas performClick
		// also plays the click sound and sends an accessibility event.
		if(isPaymentScreen && "monthly".equalsIgnoreCase(packageValidity)) {
			monthItem.isSelected = true;
			setCurrentPrice(monthItem);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				continueButton.callOnClick();
			} else {	
				continueButton.performClick();
			}
		} else if (!asGift && monthItem.validity.equalsIgnoreCase(purchasedPlan)) {
			monthItem.isSelected = true;
			purchasedPlanMatched = true;
			setCurrentPrice(monthItem);
		}

		paymentItems.add(monthItem);
	}

	/**
	 * Same flow as the monthly builder for the "threeMonthly" object, with 1200 and 19 as
	 * fallbacks and validity "3 month".
	 */
	public final void buildQuarterlyPlan() {
		int freeTrialDays = 0;
		String offerStr = "";
		String totalOldPrice = "0";
		
		String planJson = Preferences.get(CAProFeaturesList.this, "KEY_PRO_PLAN_FINAL", "");
		if(!CAUtility.isValidString(planJson)) {
			planJson = Preferences.get(getApplicationContext(), "KEY_PRO_PLAN", "");
		}
		
		String packagePrice = "";
		String packagePriceFull = "";
		String mCurrencyISO = ""; 
		
		quarterPrice = "1200";
		String eventquarterPrice = "19";
		quarterPackage = asGift ? "premium_hepro_quarter" : (freeTrialUsed ? "premium_hepro_quarter_subscription" : "premium_hepro_quarter_subscription_trial");
		currencySymbol = "₹";
		
		if(CAUtility.isValidString(planJson)) {
			try {
				JSONObject planData = new JSONObject(planJson);
				JSONObject monthPlan = planData.getJSONObject("threeMonthly");
				currencySymbol = monthPlan.optString("priceCurrency", currencySymbol);
				mCurrencyISO =  monthPlan.optString("priceCurrencyISO", currencySymbol);
				
				String discountPerStr = monthPlan.optString("discount", "0");
				
				if(asGift) {
					quarterPrice = monthPlan.optString("price_oneTime", "1200");
					quarterPackage = monthPlan.optString("package_oneTime", quarterPackage);
					eventquarterPrice = monthPlan.optString("internationalPrice_oneTime", "19");
					quarterEventPrice = monthPlan.optString("internationalPrice_doller_oneTime", eventquarterPrice);
					discountPerStr = monthPlan.optString("discount_oneTime", "0");
					offerStr = monthPlan.optString("offerString_oneTime", "");

					packagePrice = monthPlan.optString("packagePrice_oneTime", "");
					packagePriceFull = monthPlan.optString("packagePriceFull_oneTime", packagePrice);
				} else {
					quarterPrice = monthPlan.optString("price", "1200");
					quarterPackage = freeTrialUsed ? monthPlan.optString("package", quarterPackage) : monthPlan.optString("packageTrial", quarterPackage);
					eventquarterPrice = monthPlan.optString("internationalPrice", "19");
					quarterEventPrice = monthPlan.optString("internationalPrice_doller", eventquarterPrice);
					offerStr = monthPlan.optString("offerString", "");

					if(!freeTrialUsed) {
						String freeTrialStr = monthPlan.optString("freeTrialPeriod", "NA");
						freeTrialDays = CAUtility.getDaysFromText(freeTrialStr);
					}

					packagePrice = monthPlan.optString("packagePrice", "");
					packagePriceFull = monthPlan.optString("packagePriceFull", packagePrice);
				}
				
				float percenDiscount = Float.valueOf(discountPerStr);
				
				if(percenDiscount > 0) {
					float price = Float.valueOf("india".equalsIgnoreCase(country) ? quarterPrice : eventquarterPrice);
					float totalOldPriceFloat = (price*100)/(100-percenDiscount);
					totalOldPrice = String.valueOf(totalOldPriceFloat);
					
					offerStr = offerStr.replaceAll("<br>", " ");
					offerStr = offerStr.replaceAll("</br>", " ");
					offerStr = offerStr.replaceAll("\n", " ");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if("india".equalsIgnoreCase(country)) {
			quarterEventPrice = quarterPrice;
		} else {
			currencyLabel = "$";
			quarterPrice = eventquarterPrice;
		}

		String discount = "";
		ProPaymentItem quarterItem = new ProPaymentItem();
		quarterItem.count = "3";
		quarterItem.title = getString(R.string.months);
		quarterItem.offerString = offerStr;

		quarterItem.oldPriceTotal	= totalOldPrice;
		quarterItem.oldPrice 		= String.valueOf(Math.round(Float.valueOf(totalOldPrice)/90));						// Calculate per day price.

		// Discount against three single months: with monthPrice 499 and quarterPrice 1200, (1497 −
		// 1200) × 100 / 1497 = 19.84, cast down to "19"; no discount is shown when three months
		// cost no more than the quarter.
		if(Float.valueOf(monthPrice)*3 > Float.valueOf(quarterPrice)) {
			float discountPercentage = (100 * (Float.valueOf(monthPrice)*3 - Float.valueOf(quarterPrice)))/(Float.valueOf(monthPrice)*3);
			discount = "" + (int) discountPercentage;
			quarterItem.discount = discount;
		}
		
		quarterItem.discount 		= discount;
		
		// For example, 1200 / 90 = 13.33, which rounds to 13.
		quarterItem.price = String.valueOf(Math.round((Float.valueOf(quarterPrice)/(3*30))));					// Calculate per day price.
		quarterItem.paymentPackage = quarterPackage;
		quarterItem.internationalPrice = quarterItem.price;
		quarterItem.totalPrice		= quarterPrice;
		quarterItem.totalInternationalPrice = quarterPrice;
		quarterItem.currency		= currencySymbol; 
		quarterItem.eventPrice		= quarterEventPrice; 
		quarterItem.validity 		= "3 month"; 
		quarterItem.freeDays = freeTrialDays;
		quarterItem.currencyISO = mCurrencyISO;
		
		if(CAUtility.isValidString(packagePrice) && CAUtility.isValidString(packagePriceFull) && !packagePrice.equalsIgnoreCase(packagePriceFull)) {
			quarterItem.billingOffer = "true";
		}

		// Auto-continue when the caller asked for the quarterly plan, as in the monthly builder.
		if(isPaymentScreen && "quarterly".equalsIgnoreCase(packageValidity)) {
			quarterItem.isSelected = true;
			setCurrentPrice(quarterItem);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				continueButton.callOnClick();
			} else {	
				continueButton.performClick();
			}
		} else if (!asGift && quarterItem.validity.equalsIgnoreCase(purchasedPlan)) {
			quarterItem.isSelected = true;
			purchasedPlanMatched = true;
			setCurrentPrice(quarterItem);
		}

		paymentItems.add(quarterItem);
	}

	/**
	 * Same flow for the "yearly" object, with 1800 and 19 as fallbacks and validity "1 year".
	 */
	public final void buildYearlyPlan() {
		int freeTrialDays = 0;
		String offerStr = "";
		String totalOldPrice = "0";
		
		String planJson = Preferences.get(CAProFeaturesList.this, "KEY_PRO_PLAN_FINAL", "");
		if(!CAUtility.isValidString(planJson)) {
			planJson = Preferences.get(getApplicationContext(), "KEY_PRO_PLAN", "");
		}
		
		String packagePrice = "";
		String packagePriceFull = "";
		String mCurrencyISO = "";
		
		yearPrice = "1800";
		String eventyearPrice = "19";
		
		yearPackage = asGift ? "premium_hepro_annual" : (freeTrialUsed ? "premium_hepro_annual_subscription" : "premium_hepro_annual_subscription_trial");
		currencySymbol = "₹";
		
		if(CAUtility.isValidString(planJson)) {
			try {
				JSONObject planData = new JSONObject(planJson);
				JSONObject yearly = planData.getJSONObject("yearly");
				currencySymbol = yearly.optString("priceCurrency", currencySymbol);
				mCurrencyISO =  yearly.optString("priceCurrencyISO", currencySymbol);
				
				String discountPerStr = yearly.optString("discount", "0");
				
				if(asGift) {
					yearPrice = yearly.optString("price_oneTime", "1800");
					yearPackage = yearly.optString("package_oneTime", yearPackage);
					eventyearPrice = yearly.optString("internationalPrice_oneTime", "19");
					yearEventPrice = yearly.optString("internationalPrice_doller_oneTime", eventyearPrice);
					discountPerStr = yearly.optString("discount_oneTime", "0");
					offerStr = yearly.optString("offerString_oneTime", "");

					packagePrice = yearly.optString("packagePrice_oneTime", "");
					packagePriceFull = yearly.optString("packagePriceFull_oneTime", packagePrice);
				} else {
					yearPrice = yearly.optString("price", "1800");
					yearPackage = freeTrialUsed ? yearly.optString("package", yearPackage) : yearly.optString("packageTrial", yearPackage);
					eventyearPrice = yearly.optString("internationalPrice", "19"); 
					yearEventPrice = yearly.optString("internationalPrice_doller", eventyearPrice);
					offerStr = yearly.optString("offerString", "");

					if(!freeTrialUsed) {
						String freeTrialStr = yearly.optString("freeTrialPeriod", "NA");
						freeTrialDays = CAUtility.getDaysFromText(freeTrialStr);
					}

					packagePrice = yearly.optString("packagePrice", "");
					packagePriceFull = yearly.optString("packagePriceFull", packagePrice);
				}
				
				float percenDiscount = Float.valueOf(discountPerStr);
				
				if(percenDiscount > 0) {
					float price = Float.valueOf("india".equalsIgnoreCase(country) ? yearPrice : eventyearPrice);
					float totalOldPriceFloat = (price*100)/(100-percenDiscount);
					totalOldPrice = String.valueOf(totalOldPriceFloat);
					
					offerStr = offerStr.replaceAll("<br>", " ");
					offerStr = offerStr.replaceAll("</br>", " ");
					offerStr = offerStr.replaceAll("\n", " ");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if("india".equalsIgnoreCase(country)) {
			yearEventPrice = yearPrice;
		} else {
			currencyLabel = "$";
			yearPrice = eventyearPrice;
		}

		String yearPriceDiscountStr = String.valueOf(Math.round((Float.valueOf(yearPrice)/12)));
		String discount = "";
		ProPaymentItem yearItem = new ProPaymentItem();
		yearItem.count = "1";
		yearItem.title = getString(R.string.year);
		yearItem.discount 		= "";
		yearItem.offerString = offerStr;
		
		yearItem.oldPriceTotal	= totalOldPrice;
		yearItem.oldPrice 		= String.valueOf(Math.round(Float.valueOf(totalOldPrice)/365));						// Calculate per day price.
		
		// Discount against twelve months: with monthPrice 499 and yearPrice 1800, (5988 − 1800) ×
		// 100 / 5988 = 69.94, shown as "69".
		if(Float.valueOf(monthPrice)*12 > Float.valueOf(yearPrice)) {
			float discountPercentage = (100 * (Float.valueOf(monthPrice)*12 - Float.valueOf(yearPrice)))/(Float.valueOf(monthPrice)*12);
			discount = "" + (int) discountPercentage;
			yearItem.discount = discount;
		}
		
		yearItem.paymentPackage = yearPackage;
		// For example, 1800 / 365 = 4.93, which rounds to 5.
		yearItem.price = String.valueOf(Math.round((Float.valueOf(yearPrice)/365)));							// Calculate per day price.
		yearItem.internationalPrice = yearItem.price;
		yearItem.totalPrice		= yearPrice;
		yearItem.totalInternationalPrice = yearPrice;
		yearItem.currency		= currencySymbol; 
		yearItem.eventPrice		= yearEventPrice;
		yearItem.validity 		= "1 year";
		yearItem.freeDays = freeTrialDays;
		yearItem.currencyISO = mCurrencyISO;
		
		if(CAUtility.isValidString(packagePrice) && CAUtility.isValidString(packagePriceFull) && !packagePrice.equalsIgnoreCase(packagePriceFull)) {
			yearItem.billingOffer = "true";
		}

		if(isPaymentScreen && "annually".equalsIgnoreCase(packageValidity)) {
			yearItem.isSelected = true;
			setCurrentPrice(yearItem);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				continueButton.callOnClick();
			} else {	
				continueButton.performClick();
			}
		} else if (asGift || !purchasedPlanMatched) {
			yearItem.isSelected = true;
			setCurrentPrice(yearItem);
		}
		
		paymentItems.add(yearItem);
	}

	/**
	 * Replaces the continue button with a message showing the stored valid-till date, using the
	 * trial wording when the stored trial flag is set.
	 */
	public final void showProActivated() {
		String mValidity = Preferences.get(getApplicationContext(), "PRO_USER_VALID_TILL", "");
		boolean isTrial = Preferences.get(getApplicationContext(), "KEY_IS_TRIAL", false);
		TextView proMessage = (TextView) findViewById(R.id.proMessage);
		proMessage.setText(String.format(Locale.US, getString(R.string.pro_activated_till_date), mValidity));
        Log.d("ValidTrial", "trial is " + isTrial);
		
		if(isTrial){	
		    proMessage.setText(String.format(Locale.US, getString(R.string.pro_activated_trial_till_date), mValidity));
        }
		
		proMessage.setVisibility(View.VISIBLE);
		continueButton.setVisibility(View.GONE);
		findViewById(R.id.arrow).setVisibility(View.GONE);
	}

	/**
	 * Shows the chosen plan's prices and builds the description sent to payment. Choosing the plan
	 * that is already selected acts as continue, so a second tap on the same card goes to payment.
	 */
	public void setCurrentPrice(final ProPaymentItem paymentItem) {
		if(selectedItem != null && selectedItem.isSelected && selectedItem.equals(paymentItem)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				continueButton.callOnClick();
			} else {	
				continueButton.performClick();
			}
			
			return;
		}
		
		selectedItem = paymentItem;

		// The gift message names the plan's validity, so it is refilled whenever the plan changes.
		if(asGift) {
			fillGiftMessage();
		}
		
		// The offer text may contain HTML; an empty offer leaves the previous text shown.
		if(CAUtility.isValidString(selectedItem.offerString)) {
			offerText.setText(Html.fromHtml(selectedItem.offerString));
			offerText.setVisibility(View.VISIBLE);
		}

		String count = paymentItem.count;
		String title = paymentItem.title;
		String price = paymentItem.price;
		String totalPrice = paymentItem.totalPrice;
		float priceFloat = Float.valueOf(price);
		float totalPriceFloat = Float.valueOf(totalPrice);
		
		price  = String.valueOf(Math.round(priceFloat));
		totalPrice = String.valueOf(Math.round(totalPriceFloat));
		
		// Titles are lower-cased to match the day/week/month string resources; the three builders
		// here only produce month, months and year titles.
		title = title.toLowerCase(Locale.US);
		
		String price1 = "";
		String price2 = "";

		// Per-day plan: one line, with the old per-day price struck through when a larger old
		// total exists. The non-breaking space keeps each currency sign on the same line as its
		// number.
		if(getString(R.string.day).equalsIgnoreCase(title)) {
			price1 = String.format(Locale.US, getString(R.string.pro_daily_text1), paymentItem.currency + price);
			if(Float.valueOf(paymentItem.oldPriceTotal) > 0 && priceFloat < Float.valueOf(paymentItem.oldPriceTotal)) {
				price2= String.valueOf(Math.round(Float.valueOf(paymentItem.oldPrice)));
				
				String oldPrice = paymentItem.currency + "\u00a0" + price2;
				String newPrice = paymentItem.currency + "\u00a0" + price;
				price1 = String.format(Locale.US, getString(R.string.pro_daily_text1), oldPrice + " " + newPrice);
				
				// The struck range is found by searching the formatted text for the old price
				// string.
				int strokeStrat = price1.indexOf(oldPrice);
				SpannableString price1SS = new SpannableString(price1);
				price1SS.setSpan(new StrikethroughSpan(), strokeStrat, strokeStrat+oldPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				priceOneText.setText(price1SS);
			} else {
				priceOneText.setText(price1);
			}
			
			description = String.format(Locale.US, getString(R.string.pro_title_day), count, title, paymentItem.currency, totalPrice);
			priceTwoText.setVisibility(View.GONE);
		} else if(getString(R.string.week).equalsIgnoreCase(title)) {
			price1 = String.format(Locale.US, getString(R.string.pro_daily_text2), "" + count, title, paymentItem.currency + price);
			if(Float.valueOf(paymentItem.oldPriceTotal) > 0 && totalPriceFloat < Float.valueOf(paymentItem.oldPriceTotal)) {
				price2= String.valueOf(Math.round(Float.valueOf(paymentItem.oldPriceTotal)));
				
				String oldPrice = paymentItem.currency + price2;
				price1 = String.format(Locale.US, getString(R.string.pro_daily_text2), "" + count, title, oldPrice + paymentItem.currency + price);

				int strokeStrat = price1.indexOf(oldPrice);
				SpannableString price1SS = new SpannableString(price1);
				price1SS.setSpan(new StrikethroughSpan(), strokeStrat, strokeStrat+oldPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				priceOneText.setText(price1SS);
			} else {
				priceOneText.setText(price1);
			}
			
			String dailyStr = String.format(Locale.US, getString(R.string.pro_daily_text1), paymentItem.currency + price);
			price2 = String.format(Locale.US, getString(R.string.pro_daily_text2), "" + count, title, paymentItem.currency + totalPrice);
			
			if(!paymentItem.price.equalsIgnoreCase(paymentItem.totalPrice)) {
				if(Float.valueOf(paymentItem.oldPriceTotal) > 0 && totalPriceFloat < Float.valueOf(paymentItem.oldPriceTotal)) {
					String dailyNewPrice = String.valueOf(Math.round(Float.valueOf(paymentItem.oldPrice)));
					String oldDailyPrice = paymentItem.currency + dailyNewPrice;
					String dailyStr1 = String.format(Locale.US, getString(R.string.pro_daily_text1), oldDailyPrice + " " + paymentItem.currency + price);
					int strokeStrat = dailyStr1.indexOf(oldDailyPrice);
					SpannableString price1SS = new SpannableString(dailyStr1);
					price1SS.setSpan(new StrikethroughSpan(), strokeStrat, strokeStrat+oldDailyPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					priceOneText.setText(price1SS);
					
					dailyNewPrice = String.valueOf(Math.round(Float.valueOf(paymentItem.oldPriceTotal)));
					String oldTotalprice = paymentItem.currency + dailyNewPrice;
					String priceTWoStr = String.format(Locale.US, getString(R.string.pro_daily_text2), "" + count, title, oldTotalprice + " " + paymentItem.currency + totalPrice);
					strokeStrat = priceTWoStr.indexOf(oldTotalprice);
					price1SS = new SpannableString(priceTWoStr);
					price1SS.setSpan(new StrikethroughSpan(), strokeStrat, strokeStrat+oldTotalprice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					priceTwoText.setText(price1SS);
				} else {
					priceOneText.setText(dailyStr);
					priceTwoText.setText(price2);
				}
				priceTwoText.setVisibility(View.VISIBLE);
			} else {
				priceTwoText.setVisibility(View.GONE);
			}

			description = String.format(Locale.US, getString(R.string.pro_title_weekly_day), paymentItem.currency, totalPrice, paymentItem.currency, price);
		} else {
			// For month, quarter and year the description template is chosen by title and count:
			// count "1" with a month title is monthly, any other month count is quarterly,
			// anything else annual.
			if(getString(R.string.month).equalsIgnoreCase(title) || getString(R.string.months).equalsIgnoreCase(title)) {
				if("1".equalsIgnoreCase(count)) {
					description = String.format(Locale.US, getString(R.string.pro_title_monthly_day), paymentItem.currency, totalPrice, paymentItem.currency, price);
				} else {
					description = String.format(Locale.US, getString(R.string.pro_title_quarter_day), paymentItem.currency, totalPrice, paymentItem.currency, price);
				}
			} else {
				description = String.format(Locale.US, getString(R.string.pro_title_annual_day), paymentItem.currency, totalPrice, paymentItem.currency, price);
			}
			
			// When the per-day and total strings are equal, only one line is shown.
			if(paymentItem.price.equalsIgnoreCase(paymentItem.totalPrice)) {
				price2 = String.format(Locale.US, getString(R.string.pro_daily_text2), "" + count, title, paymentItem.currency + price);
				
				if(Float.valueOf(paymentItem.oldPriceTotal) > 0 && totalPriceFloat < Float.valueOf(paymentItem.oldPriceTotal)) {
					String dailyNewPrice = String.valueOf(Math.round(Float.valueOf(paymentItem.oldPriceTotal)));
					String oldDailyPrice = paymentItem.currency + dailyNewPrice;
					String dailyStr1 = String.format(Locale.US, getString(R.string.pro_daily_text2), "" + count, title, oldDailyPrice + paymentItem.currency + price);
					int strokeStrat = dailyStr1.indexOf(oldDailyPrice);
					SpannableString price1SS = new SpannableString(dailyStr1);
					price1SS.setSpan(new StrikethroughSpan(), strokeStrat, strokeStrat+oldDailyPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					priceOneText.setText(price1SS);
				} else {
					priceOneText.setText(price2);
				}
				
				priceTwoText.setVisibility(View.GONE);
			} else {
				// Usual case: line one is the per-day price, line two the total. With a discount
				// both old prices are struck, e.g. a year at 1800 with 50% off has old total 3600
				// and old per-day 3600 / 365 ≈ 10, so line one shows "₹10 ₹5" and line two "₹3600
				// ₹1800".
				String dailyStr = String.format(Locale.US, getString(R.string.pro_daily_text1), paymentItem.currency + price);
				price2 = String.format(Locale.US, getString(R.string.pro_daily_text2), "" + count, title, paymentItem.currency + totalPrice);
				if(Float.valueOf(paymentItem.oldPriceTotal) > 0 && totalPriceFloat < Float.valueOf(paymentItem.oldPriceTotal)) {
					String dailyNewPrice = String.valueOf(Math.round(Float.valueOf(paymentItem.oldPrice)));
					String oldDailyPrice = paymentItem.currency + dailyNewPrice;
					String dailyStr1 = String.format(Locale.US, getString(R.string.pro_daily_text1), oldDailyPrice + " " + paymentItem.currency + price);
					int strokeStrat = dailyStr1.indexOf(oldDailyPrice);
					SpannableString price1SS = new SpannableString(dailyStr1);
					price1SS.setSpan(new StrikethroughSpan(), strokeStrat, strokeStrat+oldDailyPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					priceOneText.setText(price1SS);
					
					dailyNewPrice = String.valueOf(Math.round(Float.valueOf(paymentItem.oldPriceTotal)));
					String oldTotalprice = paymentItem.currency + dailyNewPrice;
					String priceTWoStr = String.format(Locale.US, getString(R.string.pro_daily_text2), "" + count, title, oldTotalprice + " " + paymentItem.currency + totalPrice);
					strokeStrat = priceTWoStr.indexOf(oldTotalprice);
					price1SS = new SpannableString(priceTWoStr);
					price1SS.setSpan(new StrikethroughSpan(), strokeStrat, strokeStrat+oldTotalprice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					priceTwoText.setText(price1SS);
				} else {
					priceOneText.setText(dailyStr);
					priceTwoText.setText(price2);
				}
				
				priceTwoText.setVisibility(View.VISIBLE);
			}
		}

		// The button names the trial length, e.g. 7 free days, only while the trial is unused and
		// this plan has one.
		if(!freeTrialUsed && paymentItem.freeDays > 0) {
			((TextView) findViewById(R.id.continueButtonText)).setText(String.format(Locale.US, getString(R.string.pro_free_trial), "" + paymentItem.freeDays));
		}
	}
	
	/**
	 * Opens the chosen friend's public profile; on Lollipop and later the friend card's avatar is
	 * used as a shared element in the transition.
	 */
	public final void startFriendImageActivity(final FriendInfo friendInfo) {
		Bundle extras = new Bundle();
		extras.putString("friendName", friendInfo.name);
		extras.putBoolean("isCalledFromSearch", true);
		extras.putBoolean("calledFromPractice", true);
		extras.putString("isFollowing", "false");
		extras.putString("isFollower", "true");
		extras.putString("helloCode", friendInfo.helloCode);
		extras.putString("transitionName", "sender_image");
		
		Intent new_intent = new Intent(this, UserPublicProfile.class);
		new_intent.putExtras(extras);
		if (CAUtility.isLollipop()){
			ImageView peopleImageView = (ImageView) findViewById(R.id.userImage);
			peopleImageView.setTransitionName("sender_image");
			ActivityOptions options =
					ActivityOptions.makeSceneTransitionAnimation(this,
							peopleImageView,
							peopleImageView.getTransitionName());
			startActivity(new_intent, options.toBundle());
		} else {
			startActivity(new_intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	}

	/**
	 * Gift purchases wait for the recipient check: the typed id is sent as both email and hello
	 * code, and payment starts only on a later continue tap after friendSelected turns true.
	 */
	public final void invokePayment() {
		if(!friendSelected && asGift) {
			(findViewById(R.id.progressBar)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
	        FriendInfo friendInfo = new FriendInfo();
	        friendInfo.email = friendInfo.helloCode = selectedEmail;
	        new FriendCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, friendInfo);
			return;
		}
		
		if(asGift) {
			// Whatever the buyer left in the editable message is captured now and used as the chat
			// message after purchase.
			customMessage = ((TextView) findViewById(R.id.customMessage)).getText().toString().trim();
		}
		
		// Cleared so that a success message can be shown for this new purchase.
		Preferences.put(CAProFeaturesList.this, "IS_PRO_SUCCESS_MSG_SHOWN", false);
		if("india".equalsIgnoreCase(country)) {
			// In India, credit purchase is turned off for items titled "week" or "day"; outside
			// India it is always allowed.
			boolean isCreditPurchaseAllowed = selectedItem == null || !(selectedItem.title.equalsIgnoreCase("week") || selectedItem.title.equalsIgnoreCase("day"));
			openPaymentScreen(isCreditPurchaseAllowed);
		} else {
			openPaymentScreen(true);
		}
		
		// Analytics name for the plan; the three-month plan logs a different name in the funnel
		// event than in the plain event.
		String planName = "";
		String paramPlanName = "";
		if (getString(R.string.day).equalsIgnoreCase(selectedItem.title)) {
			planName = "Daily";
			paramPlanName = planName;			
		} else if (getString(R.string.week).equalsIgnoreCase(selectedItem.title)) {
			planName = "Weekly";
			paramPlanName = planName;
		} else if (getString(R.string.month).equalsIgnoreCase(selectedItem.title)) {
			planName = "Monthly";
			paramPlanName = planName;
		} else if (getString(R.string.months).equalsIgnoreCase(selectedItem.title)) {
			planName = "Quaterly";
			paramPlanName = "ThreeMonth";
		} else if (getString(R.string.year).equalsIgnoreCase(selectedItem.title)) {
			planName = "Annual";
			paramPlanName = planName;
		}
		
		HashMap<String, String> data = new HashMap<>();
		data.put("Location", location);
		data.put("PlanName", planName);
		CAUtility.event(getApplicationContext(), "ProPlanSelected", data);
		CAUtility.addProFunnelEventsToDB("ProPlanSelected" + paramPlanName, location);
	}
	
	/**
	 * Fills the gift message template with the selected plan's validity, e.g. "1 year", into both
	 * the preview and the editable field, with the cursor placed at the end.
	 */
	public final void fillGiftMessage() {
		String message = getString(R.string.pro_gift_default_message);

		if(CAUtility.isValidString(defaultMessage)) {
			message = defaultMessage; 
		}
		
		String msgTitle = String.format(Locale.US, message, selectedItem.validity);
		((TextView) findViewById(R.id.msgTitle)).setText(msgTitle);
		((EditText) findViewById(R.id.customMessage)).setText(msgTitle);
		((EditText) findViewById(R.id.customMessage)).setSelection(msgTitle.length());
	}

	/**
	 * India goes to the payment options screen with the credit flag and trial days; elsewhere it
	 * goes straight to the payment screen. Request code 512 is the one onActivityResult checks.
	 */
	public final void openPaymentScreen(boolean creditAllowed) {
		Intent creditIntent = new Intent(this, CAPaymentActivity.class);
		if ("india".equalsIgnoreCase(country)) {
			creditIntent = new Intent(this, CAPaymentOptionActivity.class);
			creditIntent.putExtra("creditPurchaseAllowed", creditAllowed);
			creditIntent.putExtra("freeDays", selectedItem.freeDays);
		}
		creditIntent.putExtra("amount", selectedItem.totalPrice);
		creditIntent.putExtra("internationalAmount", selectedItem.totalInternationalPrice);
		creditIntent.putExtra("currency", selectedItem.currency);
		creditIntent.putExtra("location", location);
		creditIntent.putExtra("description", description);
		creditIntent.putExtra("productName", CAUtility.getProProductName());
		creditIntent.putExtra("paymentPackage", selectedItem.paymentPackage);
		creditIntent.putExtra("eventPrice", selectedItem.eventPrice);
		creditIntent.putExtra("validity", selectedItem.validity);
		creditIntent.putExtra("currencyISO", selectedItem.currencyISO);
		creditIntent.putExtra("billingOffer", selectedItem.billingOffer);

		// The recipient id is passed only for gift purchases.
		if(asGift) {
			creditIntent.putExtra("friendMail", selectedEmail);
		}
		
		startActivityForResult(creditIntent, 512);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		
		// The click is tracked with the international total parsed as a float.
		ECommerceTracking.click(this, CAUtility.getProProductName(), CAUtility.getProProductName(), location, selectedItem.validity, Float.valueOf(selectedItem.totalInternationalPrice));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply to this screen's payment request counts; the payment id comes
		// from Preferences, with "NA" when none is stored.
		if (requestCode == 512 && resultCode == RESULT_OK) {
			String purshaseID = Preferences.get(CAProFeaturesList.this, "PAYMENT_ID", "NA");
			onSuccess(purshaseID);
		}
	}

	/**
	 * Auto-slide runs only while the screen is visible; onStop cancels it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		startAutoSlide();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopAutoSlide();
	}

	/**
	 * With a recipient id set by the gift flow, the gift is announced to the friend; otherwise the
	 * buyer's own Pro status is saved and shown.
	 */
	public void onSuccess(String purchaseId) {
		if(CAUtility.isValidString(selectedEmail)) {
			Toast.makeText(getApplicationContext(), String.format(Locale.US, "You have successfully purchased HelloEnglish Pro for %1$s as gift for ", friendName), Toast.LENGTH_SHORT).show();

			// Storage and the network send run on a plain background thread; only the chat screen
			// launch goes back to the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String message = customMessage + "\n\n" +
							getString(R.string.learn_text) + "\n" +
							"https://app.example/premium/features/HelloEnglishPro";

					String userId = Preferences.get(CAProFeaturesList.this.getApplicationContext(), "USER_EMAIL", "unknown");
					long timeStamp = Calendar.getInstance().getTime().getTime();
					// The message id is the epoch time in milliseconds, an underscore and a random
					// number from 0 to 99999.
					String msgId = timeStamp + "_" + (int) (Math.random() * 100000);
					CAChatMessage chatMessage = new CAChatMessage(message, "", true, timeStamp, true, false, "");
					chatMessage.setMessageId(msgId);
					chatMessage.setMsgCategory(selectedEmail);
					chatMessage.setCategoryName(friendName);
					// The message is stored locally under the buyer's email (or "unknown") before
					// it is sent, so the chat screen opened next already lists it.
					HelplineData.storeChatMessage(chatMessage.getJSONFormat(), userId);

					sendMessageToServer(message, selectedEmail);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The chat screen opens and this one finishes only if the activity is
							// still alive when the background work ends.
							if (!CAUtility.isActivityDestroyed(CAProFeaturesList.this)) {
								Intent sendIntent = new Intent(CAProFeaturesList.this, CAChatWithSupport.class);
								sendIntent.putExtra("senderImage", friendImageUrl);
								HelplineCategory category = new HelplineCategory();
								category.categoryName = selectedEmail;
								category.categoryTitle = friendName;
								category.senderImage = friendImageUrl;
								sendIntent.putExtra("category", category);
								startActivity(sendIntent);
								finish();
							}
						}
					});
				}
			}).start();
		} else {
			// Outside gift mode the purchase is recorded locally: lists are told to refresh, the
			// plan validity and Pro flag are saved, and the caller receives RESULT_OK.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_REFRESH_LIST").putExtra("EXTRA_ORG", 0));
			Preferences.put(getApplicationContext(), "PRO_PURCHASED_PLAN", selectedItem.validity);
			Preferences.put(getApplicationContext(), "IS_PRO_USER", true);
			setResult(RESULT_OK);

			String productInfo = selectedItem != null ? selectedItem.count + " " + selectedItem.title : "";

			showProActivated();

			CAUtility.showProPlanPurchaseDialog(CAProFeaturesList.this, purchaseId, productInfo, "HelloEnglishPro", "Hello English Pro");
		}
	}

	/**
	 * Sends the message to the support chat under the recipient's id as the category, with the
	 * buyer's hello code or "NA". It runs on the background thread started in onSuccess.
	 */
	public void sendMessageToServer(final String message, final String category) {
		GCMServerUtilities gcmServerUtilities = new GCMServerUtilities(CAProFeaturesList.this);
		ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
		parameterList.add(new CAServerParameter("msgtype", "regular"));
		parameterList.add(new CAServerParameter("message", message));
		parameterList.add(new CAServerParameter("ct", category));
		
		parameterList.add(new CAServerParameter("user_helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "NA")));

		gcmServerUtilities.sendMessageToSupport(parameterList, false);
	}

	/**
	 * One friend entry from the follower lists. It doubles as the name comparator used to sort
	 * them. Equality and hash use the hello code, which optString leaves as "" when missing, so
	 * entries without a code are all equal to each other.
	 */
	public class FriendInfo implements Comparator<FriendInfo> {
		public String imageName;
		public String name;
		public String email;
		public String helloCode;
		public String city;
		public String country;
		
		@Override
		public int compare(FriendInfo friend1, FriendInfo friend2) {
			// Names come from optString and so are never null for parsed entries; the comparison
			// is case-sensitive.
			return friend1.name.compareTo(friend2.name);
		}
		
		@Override
		public boolean equals(Object object) {
			boolean equals = false;
			if (object == null)
			{
				equals = false;
			}
			else if (object==this)
			{
				equals = true;
			}
			else if (!(object instanceof FriendInfo))
			{
				equals = false;
			}
			else
			{
				FriendInfo other = (FriendInfo)object;
				
				// Hello codes are matched ignoring case, while hashCode uses the code as stored.
				if(helloCode.equalsIgnoreCase(other.helloCode)) {
					equals = true;
				}
			}
			
			return equals;
		}
		
		@Override
		public int hashCode() {
			return helloCode.hashCode();
		}
	}

	/**
	 * Fetches everyone the user follows and everyone following them, merges both into friendList
	 * without duplicates and sorts it by name. It returns false when the reply has no "success"
	 * key or anything throws.
	 */
	public class FollowerLoadTask extends AsyncTask<String, Void, Boolean> {

		@Override
		public Boolean doInBackground(String... params) {
			try {
				ArrayList<CAServerParameter> requestParams = new ArrayList<> ();
				requestParams.add(new CAServerParameter("user_code", "true"));
				String userCode = UserEarning.getUserId(getApplicationContext());
				
				requestParams.add(new CAServerParameter("email", userCode));
				String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getAllFollowerAndFollowingList", requestParams);
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.has("success")) {
					jsonObject = jsonObject.optJSONObject("success");
        			JSONArray followingJsonArray = jsonObject.optJSONArray("following");
        			JSONArray followersJsonArray = jsonObject.optJSONArray("followers");
        			parseFriendList(followingJsonArray);
            		parseFriendList(followersJsonArray);
            		Collections.sort(friendList, new FriendInfo());
            		return true;
    			}
			} catch (Exception e) {
				if(CAUtility.isDebugModeOn)
					e.printStackTrace();
			}
			
			return false;
		}
		
		@Override
		public void onPostExecute(Boolean result) {
			// With threshold 1, suggestions appear after the first typed character; the adapter
			// also handles picks from the dropdown.
			if(result) {
				friendAdapter = new FriendAdapter(friendList);
				friendEmailInput.setThreshold(1);
				friendEmailInput.setAdapter(friendAdapter);
				friendEmailInput.setOnItemClickListener(friendAdapter);
			}
		}
	}
	
	/**
	 * Serves the recipient input's dropdown. allFriends keeps the full list, and shownFriends is
	 * replaced by each filter result.
	 */
	public class FriendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Filterable {
		public ArrayList<FriendInfo> allFriends;
		public ArrayList<FriendInfo> shownFriends;
		public FriendFilter filter;
		
		/**
		 * Both lists are fresh copies, so later changes to friendList do not affect the dropdown.
		 */
		public FriendAdapter(ArrayList<FriendInfo> friendInfo) {
			this.allFriends = new ArrayList<>(friendInfo);
			this.shownFriends = new ArrayList<>(friendInfo);
		}
		
		@Override
		public int getCount() {
			return shownFriends.size();
		}

		@Override
		public FriendInfo getItem(int position) {
			return shownFriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return shownFriends.get(position).hashCode();
		}

		/**
		 * Rows are recycled through a view holder stored as the tag. Each row shows the hello code
		 * when present, otherwise the email, plus city and country when known.
		 */
		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {
			FriendViewHolder viewHolder;
			
			if (view == null) {
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.purchase_friend_list_item, viewGroup, false);
				viewHolder = new FriendViewHolder(view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (FriendViewHolder) view.getTag();
			}
			
			FriendInfo friendInfo = getItem(pos);
			viewHolder.nameView.setText(friendInfo.name);
			if(CAUtility.isValidString(friendInfo.helloCode)) {
				viewHolder.codeView.setText(friendInfo.helloCode);
			} else {
				viewHolder.codeView.setText(friendInfo.email);
			}

			String address = "";
			
			if(CAUtility.isValidString(friendInfo.city)) {
				address = friendInfo.city;
			}

			if(CAUtility.isValidString(friendInfo.country)) {
				address += ", " + friendInfo.country;
			}
			
			if(CAUtility.isValidString(address)) {
				viewHolder.addressView.setText(address);
				viewHolder.addressView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.addressView.setVisibility(View.GONE);
			}
			
			Glide.with(CAProFeaturesList.this).load(friendInfo.imageName).apply(RequestOptions.placeholderOf(R.drawable.ic_person_black_24dp)).apply(RequestOptions.circleCropTransform()).into(viewHolder.avatar);
			return view;
		}
		
		/**
		 * Hides the keyboard (failures ignored) and shows the friend card right away, then checks
		 * the friend on the server; the gift message appears only when that check passes.
		 */
		@Override
		public void onItemClick(AdapterView<?> adaptView, View view, int position, long rowId) {
			try {
				friendEmailInput.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(friendEmailInput.getWindowToken(), 0);
			} catch (Exception e) {}
			
			setFriendItem(getItem(position));
			new FriendCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getItem(position));
		}

		@Override
		public Filter getFilter() {
			if(filter == null) {
				filter = new FriendFilter();
			}
			return filter;
		}
		
		/**
		 * Case-insensitive substring match on name, hello code or email; an empty query restores
		 * the full list. Duplicates by hello code are added only once.
		 */
		public class FriendFilter extends Filter {
			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				final ArrayList<FriendInfo> filteredList = new ArrayList<>();
				
				if (constraint != null && constraint.length() > 0) {
					for (int i=0; i<FriendAdapter.this.allFriends.size(); i++) {
						FriendInfo mFriendInfo = FriendAdapter.this.allFriends.get(i);
						if (((CAUtility.isValidString(mFriendInfo.name) && mFriendInfo.name.toLowerCase().contains(constraint.toString().toLowerCase())) 
								|| (CAUtility.isValidString(mFriendInfo.helloCode) && mFriendInfo.helloCode.toLowerCase().contains(constraint.toString().toLowerCase())) 
								|| (CAUtility.isValidString(mFriendInfo.email) && mFriendInfo.email.toLowerCase().contains(constraint.toString().toLowerCase()))) && !filteredList.contains(mFriendInfo))
						{
							filteredList.add (mFriendInfo);
						}
					}
					results.count = filteredList.size();
					results.values = filteredList;
				} else {
					results.count = FriendAdapter.this.allFriends.size();
					results.values = FriendAdapter.this.allFriends;
				}
				
				return results;
			}

			/**
			 * Filter delivers results on the UI thread, where the shown list is swapped and the
			 * dropdown redrawn.
			 */
			@Override
			public void publishResults(CharSequence constraint, FilterResults results) {
				shownFriends = (ArrayList<FriendInfo>) results.values;
				notifyDataSetChanged();
			}
		}
		
		public class FriendViewHolder {
			public ImageView avatar;
			public TextView nameView;
			public TextView codeView;
			public TextView addressView;
			public FriendViewHolder(View view) {
				this.avatar = (ImageView) view.findViewById(R.id.userImage);
				this.nameView = (TextView) view.findViewById(R.id.userName);
				this.codeView = (TextView) view.findViewById(R.id.userHelloCode);
				this.addressView = (TextView) view.findViewById(R.id.userAddress);
			}
		}
	}
	
	/**
	 * Adds entries from one JSON array to friendList, creating it on first use so following and
	 * followers build up in one list. Entries with neither hello code nor email are skipped, as
	 * are those equal to one already present.
	 */
	public final void parseFriendList(JSONArray followJSONArray) {
		if(friendList == null) {
			friendList = new ArrayList<> ();
		}

		for(int pos=0; pos < followJSONArray.length(); pos++) {
			try {
				JSONObject jsonObject = followJSONArray.getJSONObject(pos);
				FriendInfo fInfo = new FriendInfo();
				String helloCode = jsonObject.optString("helloCode");
				String email = jsonObject.optString("email");
				
				if(!CAUtility.isValidString(helloCode) && !CAUtility.isValidString(email)) {
					continue;
				}
				
				fInfo.name = jsonObject.optString("name");
				fInfo.imageName = jsonObject.optString("imageName");
				fInfo.email = email;
				fInfo.helloCode = helloCode;
				fInfo.city = jsonObject.optString("city");
				fInfo.country = jsonObject.optString("country");
				
				if(!friendList.contains(fInfo)) {
					friendList.add(fInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks the server whether the recipient can receive the gift. A "success" key means yes; an
	 * "error" object supplies the message and a proUser flag for the warning dialog.
	 */
	public class FriendCheckTask extends AsyncTask<FriendInfo, Void, Boolean> {
		public String errorMessage;
		public String proUser;
    	public FriendInfo friendInfo;
    	
		@Override
		public Boolean doInBackground(FriendInfo... args) {
			try {
				friendInfo = args[0];
				ArrayList<CAServerParameter> requestParams = new ArrayList<> ();
				requestParams.add(new CAServerParameter("payments", "true"));
				// The hello code is sent under the "email" parameter; for typed recipients it
				// holds the typed text.
				requestParams.add(new CAServerParameter("email", friendInfo.helloCode));
				
				String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "checkIfHEUser", requestParams);
				JSONObject jsonObject = new JSONObject(response);
				if(jsonObject.has("success")) {
        			return true;
    			}
				
				if(jsonObject.has("error")) {
					JSONObject errorObject = jsonObject.optJSONObject("error");
					errorMessage = errorObject.optString("errorMsg");
					proUser = errorObject.optString("proUser");
				}
			} catch (Exception e) {
				if(CAUtility.isDebugModeOn)
					e.printStackTrace();
			}
			
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			(findViewById(R.id.progressBar)).setVisibility(View.GONE);
			// The result becomes the selection state; on failure with a server message the buyer
			// is asked what to do instead.
			friendSelected = result;
			
			if(result) {
				friendSelected = true;
				setFriendItem(friendInfo);
			} else if (CAUtility.isValidString(errorMessage)) {
				showPurchaseWarningDialog(errorMessage, proUser, friendInfo);
			}
		}
		
		@Override
		public void onPreExecute() {
			(findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the chosen friend as a card in place of the input and sets the recipient id and
	 * display name from it (hello code before email, name before id). The gift message section
	 * appears only if the friend is already confirmed.
	 */
	public void setFriendItem(final FriendInfo friendInfo) {
		findViewById(R.id.listItem).setVisibility(View.VISIBLE);
		friendEmailInput.setVisibility(View.GONE);

		ImageView avatar = (ImageView) findViewById(R.id.userImage);
		TextView nameView = (TextView) findViewById(R.id.userName);
    	TextView codeView = (TextView) findViewById(R.id.userHelloCode);
    	TextView addressView = (TextView) findViewById(R.id.userAddress);
    	
		friendImageUrl = friendInfo.imageName;
		Glide.with(this).load(friendImageUrl).apply(RequestOptions.placeholderOf(R.drawable.ic_person_black_24dp)).apply(RequestOptions.circleCropTransform()).into(avatar);
    	
    	if(CAUtility.isValidString(friendInfo.helloCode)) {
    		selectedEmail = friendInfo.helloCode;
			codeView.setText(friendInfo.helloCode);
		} else {
			selectedEmail = friendInfo.email;
			codeView.setText(friendInfo.email);
		}
    	
    	if(CAUtility.isValidString(friendInfo.name)) {
    		nameView.setText(friendInfo.name);
    		nameView.setVisibility(View.VISIBLE);
    		friendName = friendInfo.name;
		} else {
			nameView.setVisibility(View.GONE);
			friendName = selectedEmail;
		}

		String address = "";
		if(CAUtility.isValidString(friendInfo.city)) {
			address = friendInfo.city;
		}
		
		if(CAUtility.isValidString(friendInfo.country)) {
			address = address + ", " + friendInfo.country;
		}
    	
		if(CAUtility.isValidString(address)) {
			addressView.setText(address);
			addressView.setVisibility(View.VISIBLE);
		} else {
			addressView.setVisibility(View.GONE);
		}
			
		// Cancel returns to typing: the input is cleared, the confirmation is dropped and the
		// message section is hidden.
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.listItem).setVisibility(View.GONE);
				friendEmailInput.setText("");
				friendEmailInput.setVisibility(View.VISIBLE);
				friendSelected = false;
				updateGiftMessageUi();
			}
		});
		
		findViewById(R.id.listItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFriendImageActivity(friendInfo);
			}
		});
		
		if(friendSelected) {
			updateGiftMessageUi();
		}
		
		// Scrolls to the bottom so the friend card and the message below it are visible.
		scrollDown();
	}
	
	/**
	 * Warning shown when the server rejects a recipient. A well-formed email whose owner is not
	 * Pro gets an invite prompt with the address highlighted twice, and accepting confirms that
	 * friend. Any other case shows only the server message with OK and resets the friend card.
	 */
	public void showPurchaseWarningDialog(final String message, final String proUser, final FriendInfo friendInfo) {
    	try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			View warningLayout = inflater.inflate(R.layout.alert_dialog, null);
			final TextView buttonYes = (TextView) warningLayout.findViewById(R.id.positiveButton);
			final TextView buttonNo = (TextView) warningLayout.findViewById(R.id.negativeButton);
			final TextView title = (TextView) warningLayout.findViewById(R.id.titleText);
			buttonYes.setTextColor(ContextCompat.getColor(CAProFeaturesList.this, R.color.ca_green));
			buttonNo.setTextColor(ContextCompat.getColor(CAProFeaturesList.this, R.color.ca_red));
			
			if(friendInfo.email != null && Patterns.EMAIL_ADDRESS.matcher(friendInfo.email).matches() && !"true".equalsIgnoreCase(proUser)) {
				String msg = String.format(Locale.US, getString(R.string.pro_gift_user_not_valid), friendInfo.email, friendInfo.email);
				SpannableString spannable = new SpannableString(msg);
				int emailStartIndex = msg.indexOf(friendInfo.email);
				int emailEndIndex = emailStartIndex + friendInfo.email.length();
				
				spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.ca_light_blue)), emailStartIndex, emailEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// The second search starts after the first match, so the second copy of the
				// address gets its own highlight.
				emailStartIndex = msg.indexOf(friendInfo.email, emailEndIndex);
				emailEndIndex = emailStartIndex + friendInfo.email.length();
				
				spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.ca_light_blue)), emailStartIndex, emailEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				title.setText(spannable);
				buttonYes.setText("INVITE & SEND");
				buttonNo.setText("CANCEL");
			} else {
				buttonNo.setTextColor(ContextCompat.getColor(CAProFeaturesList.this, R.color.ca_green));
				title.setText(message);
				buttonNo.setText("OK");
				buttonYes.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					// Clicking cancel through code clears the rejected friend card and brings back
					// the input before the dialog shows.
					findViewById(R.id.cancel).callOnClick();
				} else {
					findViewById(R.id.cancel).performClick();
				}
			}
			
			builder.setView(warningLayout);
			builder.setInverseBackgroundForced(true);
			final AlertDialog dialogAlert = builder.create();
			buttonYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogAlert.dismiss();
					friendSelected = true;
					setFriendItem(friendInfo);
				}
			});
			
			buttonNo.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					dialogAlert.dismiss();
				}
			});

			if (!CAUtility.isActivityDestroyed(this)) {
				dialogAlert.show();
			}
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
    }
	
	/**
	 * Shows or hides the gift message section to follow friendSelected and updates the continue
	 * button label; the payment label depends on the country, as in onCreate.
	 */
	public final void updateGiftMessageUi() {
		if(friendSelected) {
			findViewById(R.id.customMsgLayout).setVisibility(View.VISIBLE);
			fillGiftMessage();
			
			UnderlineSpan underlineSpan = new UnderlineSpan();
	        SpannableString spannableString = new SpannableString(getString(R.string.pro_edit_message));
	        spannableString.setSpan(underlineSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			((TextView) findViewById(R.id.editMessage)).setText(spannableString);
			
			// "Edit message" swaps the read-only preview for the editable field.
			findViewById(R.id.editMessage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.messageLayout).setVisibility(View.GONE);
					findViewById(R.id.customMessage).setVisibility(View.VISIBLE);
					scrollDown();
				}
			});
			
			if("india".equalsIgnoreCase(country)) {
				((TextView) findViewById(R.id.continueButtonText)).setText(getString(R.string.pro_payment_options));
				findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			} else {
				((TextView) findViewById(R.id.continueButtonText)).setText(getString(R.string.pro_payment_pay_now));
				findViewById(R.id.arrow).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.customMsgLayout).setVisibility(View.GONE);
			((TextView) findViewById(R.id.continueButtonText)).setText("Next");
			findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			findViewById(R.id.messageLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.customMessage).setVisibility(View.GONE);
		}
	}

	/**
	 * Posting the scroll lets the layout add newly shown views first, so fullScroll reaches the
	 * real bottom.
	 */
	public final void scrollDown() {
		final ScrollView scroll = (ScrollView) findViewById(R.id.mainScroll);
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(View.FOCUS_DOWN);
			}
		});	
	}
}
