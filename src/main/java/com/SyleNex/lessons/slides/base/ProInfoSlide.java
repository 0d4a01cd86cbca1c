/*
 * Builds and runs a lesson slide that offers a paid upgrade, or a revision-mode shortcut once the
 * user is flagged as paid. onCreateView binds the views and reads the paid flag, the free-trial
 * state and a plan JSON from preferences. From these it derives the shown monthly price and an
 * optional struck-through pre-discount price, and it wires the purchase and plan buttons to
 * payment or feature-list screens started with request code 512. onActivityResult passes a
 * successful result from either screen to onSuccess, which stores the paid flag and rewires the
 * purchase button. setVisibility drives slideIsVisible, which recolours the views, logs paywall
 * events, bounces two layouts in and enables the host's continue button.
 */
package com.SyleNex.lessons.slides.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CATextViewWithImages;
import com.SyleNex.common.views.CountDownAnimation;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.SyleNex.premium.allcourses.CoursesAnalyticsUtility;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.helloenglish.ielts.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Slide showing the Pro upgrade offer inside a lesson.
 */
public class ProInfoSlide extends CASlide {

    /**
     * Set in onAttach by casting the host activity, so it is non-null whenever the fragment is
     * attached.
     */
    public InteractWithLesson interactListener;
    /**
     * Assigned in onCreateView and used by slideIsVisible to enable the continue button, so
     * slideIsVisible must not run before the view is created.
     */
    public CASlideMessageListener mSlideMessageListener;
    public TextView playButton;
    public RelativeLayout startLayout;
    /**
     * Stays -1 when the host activity is not a CALesson, because the lookup in onCreateView
     * swallows any exception.
     */
    public int lessonNumber = -1;

    public float screenDensity;
    public DisplayMetrics displayMetrics;
    public LinearLayout topLayout;
    public TextView upgradeButton;
    public CountDownAnimation countDownAnimation;
    public TextView counterText;
    public RelativeLayout nonProLayout;
    public CATextViewWithImages proText;
    public TextView purchaseButton;
    public TextView planText;
    public TextView packageText;
    public TextView didKnowText;
    public RelativeLayout upgradeLayout;
    public RelativeLayout progressLayout;

    public String country;

    /**
     * Defaults shown when no plan JSON is stored or the JSON has no "yearly" object; onCreateView
     * resets these three to the same values before parsing the plan.
     */
    public String yearlyPrice = "1800";
    public String internationalPrice = "19";
    public String localPrice = "1800";

    public String paymentPackage;

    /**
     * Price before discount, back-calculated from the discount percentage; it stays 0 when the
     * plan has no positive discount, which turns the strike-through display off.
     */
    public float strikeThroughPrice;
    /**
     * Parsed only while the free trial is unused; otherwise it keeps the int default 0, and the
     * button then shows the plain upgrade text.
     */
    public int freeTrialDays;

    public boolean freeTrialUsed;
    public boolean isProUser;
    public String currency;
    public String currencyLabel;
    public String eventPrice;
    public String currencyIso = "";
    /**
     * Becomes "true" only when the plan lists two different non-empty package prices; the payment
     * bundle gets this extra only when it is set.
     */
    public String billingOffer = "";

    /**
     * Mandatory Constructor for the fragment manager to recreate the
     * fragment after it's destroyed.
     */
    public ProInfoSlide() {
    }

    /**
     * The host activity must implement InteractWithLesson. Attaching to any
     * other activity fails immediately with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // This makes sure that the container activity has implemented
            // the callback interfaces. If not, it throws an exception.
            interactListener = (InteractWithLesson) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ChangeLessonActivityLayoutFromNativeAd");
        }
    }


    /**
     * Binds every view first, because the click listeners and the pricing code below reach the
     * views through fields. The early returns when the fragment is detached hand back the layout
     * without the theme colours applied.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("ProInfoSlide","inside pro info  slide");
        // Inflates the slide layout
        View parent = inflater.inflate(R.layout.slide_pro_info, container, false);
        topLayout = (LinearLayout) parent.findViewById(R.id.lessonProTopLayout);
        upgradeButton = (TextView) parent.findViewById(R.id.upgradeButton);
        playButton = (TextView) parent.findViewById(R.id.lessonPlayButton);
        counterText = (TextView) parent.findViewById(R.id.counter);
        startLayout = (RelativeLayout) parent.findViewById(R.id.startLayout);
        nonProLayout = (RelativeLayout) parent.findViewById(R.id.lessonNonProLayout);
        proText = (CATextViewWithImages) parent.findViewById(R.id.lessonPro_text);
        purchaseButton = (TextView) parent.findViewById(R.id.lessonPro_purchase);
        planText = (TextView) parent.findViewById(R.id.lessonPro_plan);
        packageText = (TextView) parent.findViewById(R.id.lessonPro_package);
        upgradeLayout = (RelativeLayout) parent.findViewById(R.id.lessonProUpgrade);
        progressLayout = (RelativeLayout) parent.findViewById(R.id.lessonPro_progressBar);
        country = CAUtility.getCountry(TimeZone.getDefault());

        didKnowText = (TextView) parent.findViewById(R.id.lessonDid_know);
        displayMetrics = new DisplayMetrics();
        // Fills the metrics from the activity's default display, so this needs an attached
        // activity.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenDensity = getResources().getDisplayMetrics().density;
        freeTrialUsed = CAUtility.isFreeTrialUsed(getActivity());

        try {
            // A host that does not implement CASlideMessageListener fails here at view creation,
            // not later when the continue button is enabled.
            mSlideMessageListener = ((CASlideMessageListener) getActivity());
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement CASlideMessageListener.");
        }

        try {
            lessonNumber = ((CALesson) getActivity()).getLessonNumber();
        } catch (Exception e){}

       // The paid flag decides the purchase button's role: start revision mode for paid users,
       // start the purchase flow for others.
       if (Preferences.get(getActivity(),"IS_PRO_USER",false)){
           purchaseButton.setText(getString(R.string.play_smart_revision));
           purchaseButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // The fragment may be detached between the tap and the handler, so both calls
                   // that need the activity are guarded.
                   if(!isAdded()) return;
                   CAUtility.sendFirstProScreenName(getActivity(),"SmartRevision");
                   if(!isAdded()) return;
                   ((CALesson)getActivity()).startRevisionMode();
               }
           });
           // Paid users see no monthly package line.
           packageText.setVisibility(View.GONE);
       }else{
           purchaseButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Only users who have not used the trial and are outside "india" go straight to
                   // the payment screen with the full plan bundle. Everyone else is routed through
                   // the plan text's click, which opens the feature list.
                   if(!freeTrialUsed && !"india".equalsIgnoreCase(country)){
                       HashMap<String, String> params = new HashMap<>();
                       params.put("Location", "interstitial_Lesson");
                       CAUtility.event(getActivity(), "ProPopularPlanClicked", params);
                       CAUtility.addProFunnelEventsToDB("ProPopularPlanClicked", "Lesson");

                       Intent intent = new Intent(getActivity(), CAPaymentActivity.class);

                       if("india".equalsIgnoreCase(country)){
                           intent = new Intent(getActivity(), CAPaymentOptionActivity.class);
                       }

                       Bundle bundle = new Bundle();
                       bundle.putString("amount", yearlyPrice);
                       bundle.putString("internationalAmount", internationalPrice);
                       bundle.putString("location", "interstitial_Lesson");
                       bundle.putString("description", "Hello English Pro - Annual");
                       bundle.putString("currency", currency);
                       bundle.putString("productName", CAUtility.getProProductName());
                       bundle.putString("paymentPackage", paymentPackage);
                       bundle.putString("eventPrice", eventPrice);
                       bundle.putString("validity", "1 year");
                       bundle.putString("currencyISO", currencyIso);
                       // The extra is left out entirely, not sent as an empty value, when no
                       // billing offer was detected.
                       if(CAUtility.isValidString(billingOffer)){
                           bundle.putString("billingOffer", billingOffer);
                       }
                       intent.putExtras(bundle);
                       // The same request code is used by the feature-list launch, and
                       // onActivityResult treats a RESULT_OK from either one as a purchase.
                       startActivityForResult(intent, 512);

                   }else {
                       // On API 15 and above callOnClick runs the listener directly. Older
                       // versions fall back to performClick, which also plays the click sound and
                       // sends the accessibility event.
                       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                           planText.callOnClick();
                       } else {
                           planText.performClick();
                       }
                   }
               }
           });
       }
        nonProLayout.setVisibility(View.VISIBLE);
        // An empty listener still makes the layout clickable, so taps on it are consumed and do
        // not reach views behind it.
        nonProLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        didKnowText.setVisibility(View.VISIBLE);
        proText.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_blue));
        proText.setText(getString(R.string.smart_revision_game_pro));

        // The feature-list screen is chosen by a preference that defaults to "2", so
        // CAProFeatureListNew opens unless some other value has been stored.
        planText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CAProFeaturesList.class);
                if(!isAdded()) return;
                if("2".equalsIgnoreCase(Preferences.get(getActivity(), "PRO_PURCHASE_SCREEN_TYPE", "2"))){

                    if(!isAdded()) return;
                    intent = new Intent(getActivity(), CAProFeatureListNew.class);
                }
                intent.putExtra("Location", "interstitial_Lesson_full");
                startActivityForResult(intent, 512);
                // The slide-in transition must be set right after starting the activity to apply
                // to that launch.
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // Everything up to the end of this block, including prices, package name and button text,
        // is computed only for non-paid users. Paid users keep the field defaults.
        isProUser = Preferences.get(getActivity(),"IS_PRO_USER", false);
        if(!isProUser) {
            // A fallback package name chosen by trial state; the plan's "package" or
            // "packageTrial" key below replaces it when present.
            paymentPackage = freeTrialUsed ? "premium_hepro_annual_subscription" : "premium_hepro_annual_subscription_trial";
            yearlyPrice = "1800";
            internationalPrice = "19";
            localPrice = "1800";
            currencyLabel = "INR";

            if(!isAdded()) return parent;
            // The final plan key takes priority, and the older key is read only when the final one
            // is empty or invalid.
            String proPlan = Preferences.get(getActivity(), "KEY_PRO_PLAN_FINAL", "");
            if(!CAUtility.isValidString(proPlan)){
                if(!isAdded()) return parent;
                proPlan = Preferences.get(getActivity(), "KEY_PRO_PLAN", "");
            }
            if(CAUtility.isValidString(proPlan)){
                try {
                    JSONObject proPlanObject = new JSONObject(proPlan);

                    // getJSONObject throws when "yearly" is missing. Since it comes before every
                    // assignment, the catch then leaves all prices and the package at their
                    // defaults.
                    JSONObject yearlyObject = proPlanObject.getJSONObject("yearly");
                    yearlyPrice = yearlyObject.optString("price", yearlyPrice);
                    paymentPackage = yearlyObject.optString(freeTrialUsed ? "package" : "packageTrial", paymentPackage);
                    currency = yearlyObject.optString("priceCurrency", "");
                    // The ISO code falls back to the currency symbol read just above, and later to
                    // the currency label when still invalid.
                    currencyIso = yearlyObject.optString("priceCurrencyISO", currency);
                    internationalPrice = yearlyObject.optString("internationalPrice", internationalPrice);
                    // This fallback uses internationalPrice as already updated from the JSON on
                    // the line above.
                    eventPrice = yearlyObject.optString("internationalPrice_doller", internationalPrice);
                    if(!freeTrialUsed) {
                        freeTrialDays = CAUtility.getDaysFromText(yearlyObject.optString("freeTrialPeriod", "NA"));
                    }
                    String offerString = "";
                    String offerDiscount = yearlyObject.optString("discount", "0");
                    float discount = 0;

                    discount = Float.valueOf(offerDiscount);

                    // Reverses a percentage discount. With price 1800 and discount 25, the
                    // original is 100*1800/75 = 2400. The offer string falls back to the "most
                    // popular" text.
                    if(discount > 0){
                        if("india".equalsIgnoreCase(country)){
                            strikeThroughPrice = ((100 * Float.valueOf(yearlyPrice)) / (100 - discount));
                        } else {
                            strikeThroughPrice = ((100 * Float.valueOf(internationalPrice)) / (100 - discount));
                        }
                        offerString = yearlyObject.optString("offerString", getString(R.string.most_popular));
                    }

                    String packagePriceTrial = yearlyObject.optString("packagePrice", "");
                    String packagePrice = yearlyObject.optString("packagePriceFull", packagePriceTrial);

                    // Example: packagePrice "99" and packagePriceFull "199" differ, which marks a
                    // billing offer. If packagePriceFull is missing it falls back to packagePrice,
                    // so the two match and no offer is set.
                    if(CAUtility.isValidString(packagePriceTrial) && CAUtility.isValidString(packagePrice) && !packagePriceTrial.equalsIgnoreCase(packagePrice)){
                        billingOffer = "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // For "india" the local price drives both display and analytics. Elsewhere the
            // international price is shown with a currency label taken from resources.
            if("india".equalsIgnoreCase(country)) {
                localPrice = yearlyPrice;
                eventPrice = yearlyPrice;
            } else {
                localPrice = internationalPrice;
                currencyLabel = getString(R.string.pro_currency_international);
            }
            // Shows whole numbers without decimals. 1800/12 = 150.0 gives "150", while 19/12 =
            // 1.5833 gives "1.58" with US formatting so the decimal point is always a dot.
            String monthlyPrice = String.valueOf(Float.valueOf(localPrice) / 12);
            if(Float.valueOf(monthlyPrice) % 1 == 0) {
                monthlyPrice = String.valueOf((int) (Float.valueOf(localPrice) / 12));
            } else {
                monthlyPrice = String.format(Locale.US,"%.2f", Float.valueOf(localPrice) / 12);
            }
            // This local variable shadows the field. It prefers the currency symbol from the plan
            // JSON and falls back to the label chosen above.
            String currency = currencyLabel;
            if(CAUtility.isValidString(this.currency)){
                currency = this.currency;
            }
            if(!CAUtility.isValidString(currencyIso)){
                currencyIso = currency;
            }
            // The old price is struck through only when it is really higher than the shown price.
            // A 2400 original against 1800 shows "200" crossed out before "150".
            if(strikeThroughPrice > 0 && Float.valueOf(localPrice) < strikeThroughPrice){
                String strikeThroughPriceText = "";
                float zeroDecimalPlace = (float) strikeThroughPrice / 12;
                if((zeroDecimalPlace) % 1 == 0) {
                    strikeThroughPriceText = currency + String.valueOf((int) (strikeThroughPrice / 12));
                } else {
                    strikeThroughPriceText = currency + String.format(Locale.US,"%.2f", strikeThroughPrice / 12);
                }

                String packagePrice;

                if(!isAdded()) return parent;

                packagePrice = String.format(Locale.US, getString(R.string.pro_monthly_packages), strikeThroughPriceText, currency + "" + monthlyPrice);

                // indexOf finds the first occurrence of the old-price text in the formatted
                // template, which is where the strike span starts.
                int startPosition = packagePrice.indexOf(strikeThroughPriceText);

                SpannableString spannableString = new SpannableString(packagePrice);

                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

                // The span covers exactly the old-price text, from its start index through its
                // length.
                spannableString.setSpan(strikethroughSpan,startPosition, startPosition + strikeThroughPriceText.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                packageText.setText(spannableString);
            } else {
                if(!isAdded()) return parent;

                // Without a discount the same template is filled with the currency and the monthly
                // price as separate arguments.
                packageText.setText(String.format(Locale.US, getString(R.string.pro_monthly_packages), currency, monthlyPrice));
            }

            nonProLayout.setVisibility(View.VISIBLE);
            nonProLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // With the trial used, the package line is hidden and the button offers a direct
            // upgrade. Otherwise the package line shows, and the button names the trial days when
            // a positive count was parsed.
            if(freeTrialUsed) {
                packageText.setVisibility(View.GONE);
                planText.setVisibility(View.VISIBLE);
                purchaseButton.setText(getString(R.string.upgrade_pro));
            } else {
                packageText.setVisibility(View.VISIBLE);
                planText.setVisibility(View.VISIBLE);
                purchaseButton.setText(getString(R.string.pro_other_features));
                if(freeTrialDays > 0) {
                    purchaseButton.setText(String.format(Locale.US, getString(R.string.pro_free_trial), freeTrialDays + ""));
                } else {
                    purchaseButton.setText(getString(R.string.upgrade_pro));
                }
            }
        }
        updateThemeColors();
        return parent;
    }

    /**
     * Called at the end of onCreateView and again each time the slide becomes visible. The
     * background and text colours depend on whether the current slide was visited and on the theme
     * number 1, 2 or any other. Each context lookup is guarded by isAdded.
     */
    public final void updateThemeColors() {
        if(!isAdded()) return;
        proText.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_blue));
        if(!isAdded()) return;
        didKnowText.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_blue));
        if(!isAdded()) return;
        packageText.setTextColor(ContextCompat.getColor(getActivity(),R.color.ca_blue));
        // Casts the host to CALesson, so the host must be a lesson activity.
        if (((CALesson)getActivity()).isCurrentSlideVisited()){
            if(CAUtility.getTheme() == 1) {
                // A visited slide under theme 1 gets a dark grey background with white text.
                nonProLayout.setBackgroundColor(Color.parseColor("#666666"));
                if(!isAdded()) return;
                proText.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                if(!isAdded()) return;
                didKnowText.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                if(!isAdded()) return;
                packageText.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            } else {
                if(!isAdded()) return;
                nonProLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.grey_c));
            }
        }else if(CAUtility.getTheme() == 1) {
            if(!isAdded()) return;
            nonProLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ca_blue));
            if(!isAdded()) return;
            proText.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            if(!isAdded()) return;
            didKnowText.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            if(!isAdded()) return;
            packageText.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
        } else if(CAUtility.getTheme() == 2) {
            nonProLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            if(!isAdded()) return;
            nonProLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.ca_yellow));
        }
    }

    /**
     * Handles the shared request code from both the payment and feature-list launches. Cancelled
     * or failed results are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 512) {
            if (resultCode == Activity.RESULT_OK) {
                onSuccess("");
            }
        }
    }

    /**
     * onAttach enforces this contract by casting the host, so any activity that hosts this slide
     * must implement all four callbacks.
     */
    public interface InteractWithLesson {
        void clickContinueButton();
        void clickBackButton();
        void showTopStripForBannerAd();
        void hideTopStripForBannerAd();
    }

    @Override
    public void setVisibility(boolean visible) {
        // Showing the slide runs slideIsVisible. Hiding it cancels and drops any running countdown
        // animation, so a hidden slide leaves nothing ticking.
        super.setVisibility(visible);
        Log.d("ProInfoSlide","setvisis: " + visible);
        // When the slide becomes visible to the user.
        if (visible) {
            slideIsVisible();
        } else {
            Log.d("CountDOwn","setVisibility");
            if (countDownAnimation != null) {
                countDownAnimation.cancel();
                countDownAnimation = null;
            }
        }
    }

    /**
     * Callback when this slide becomes visible to the user
     */
    public void slideIsVisible() {
        updateThemeColors();
        Log.d("ProInfoSlide","Inside slideisVisible");
        // Event
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("location", "EndLesson");
        // Fires on every visibility change to visible, so one slide can log the paywall several
        // times if the user returns to it.
        CoursesAnalyticsUtility.sendProPaywallShownEvent(getActivity(), -1,"EndLesson",-1);
        CAUtility.addProFunnelEventsToDB("ProPaywallShown", "EndLesson");

        if(getActivity() instanceof  CALesson){
            boolean slideVisited = ((CALesson)getActivity()).isCurrentSlideVisited();
        }


        // Both layouts are hidden first so they do not flash before their bounce-in. The 100 ms
        // and 200 ms delays stagger the top layout before the upgrade layout.
        topLayout.setVisibility(View.INVISIBLE);
        upgradeLayout.setVisibility(View.INVISIBLE);
        animateBounceIn(topLayout, 100);
        animateBounceIn(upgradeLayout, 200);

        // Enable the Continue button immediately.
        mSlideMessageListener.enableContinueButtonWithoutAnimation(null);
    }

    /**
     * Posts the animation on the view's own queue after the delay. Any throwable while loading or
     * starting it is caught and printed only in debug mode, so a post that runs after the fragment
     * detaches cannot crash the slide.
     */
    public final void animateBounceIn(final View view, long delay) {
        final View view1 = view;
        view1.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Animation animation = AnimationUtils.loadAnimation(ProInfoSlide.this.getActivity(), R.anim.bounce_in_right);
                    animation.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            try {
                                // Makes the view visible only when its animation actually starts,
                                // matching the INVISIBLE set in slideIsVisible.
                                view.setVisibility(View.VISIBLE);
                            } catch (Throwable e) {
                                if(CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                // Resets and clears the finished animation so the view keeps its
                                // final on-screen state without a lingering animation attached.
                                animation.reset();
                                view.clearAnimation();
                            } catch (Throwable e) {
                                if(CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        }
                    });
                    view.startAnimation(animation);
                } catch (Throwable e) {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }, delay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("CountDOwn","onDestroy");
    }

    /**
     * The progress overlay is hidden even when detached, but the toast needs an attached activity.
     */
    public void onError() {
        progressLayout.setVisibility(View.GONE);
        if (!isAdded()) {
            return;
        }
        Toast.makeText(getActivity(), "Payment error, Try again", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called with an empty string after a RESULT_OK from either launched screen. It broadcasts a
     * list refresh while attached, shows the success toast chosen by the jobs-tab setting, and
     * persists the paid flag.
     */
    public void onSuccess(String com) {
        if(isAdded()) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ACTION_REFRESH_LIST").putExtra("EXTRA_ORG", 0));
        }
        if(CAUtility.isJobsProTabEnable()) {
            CAUtility.showToast(getString(R.string.jobspro_purchase_success));
        } else {
            CAUtility.showToast(getString(R.string.pro_purchase_success));
        }
        // Stored in application preferences, so later slides take the paid branch in onCreateView.
        Preferences.put(CAApplication.getApplication(), "IS_PRO_USER", true);
        purchaseButton.setText(getString(R.string.play_smart_revision));

        // Gives the button the same revision-mode action as the paid branch in onCreateView,
        // without waiting for the view to be rebuilt.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isAdded()) return;
                CAUtility.sendFirstProScreenName(getActivity(),"SmartRevision");
                if(!isAdded()) return;
                ((CALesson)getActivity()).startRevisionMode();
            }
        });
        progressLayout.setVisibility(View.GONE);
    }
}
