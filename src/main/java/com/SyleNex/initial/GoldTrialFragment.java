/*
 * Shows a paid-plan trial or offer screen during initial setup. It fills in prices, terms and
 * button text from a cached plan JSON, plays an intro video and sends the user on to the next
 * step. When the host calls setVisibility(true), a delayed task runs applyPlanDetails, which reads
 * the cached plan into the shared fields, writes them into the views and then lets applyScreenData
 * override the text. If no plan is cached, it asks CAGoogleWalletPayment to fetch one, and
 * planReceiver reruns applyPlanDetails when the local broadcast arrives. The buy button leads
 * through openPayment to CAPaymentActivity, then onSuccess and the post-purchase screen, while
 * skip and the early exits end in goToNextScreen. onCreateView must run first, because every other
 * method writes into rootView and its child views.
 */
package com.SyleNex.initial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.goldMode.CAGoldFeatureList;
import com.SyleNex.goldMode.CAGoldPostPurchaseActivity;
import com.SyleNex.goldMode.CAGoldTrialActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.purchase.CAGoogleWalletPayment;
import com.SyleNex.purchase.CAPaymentActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.helloenglish.ielts.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldTrialFragment extends InitialSetupFragment implements YouTubePlayer.OnInitializedListener {

    public RelativeLayout buyGoldLayout;
    public TextView buyGoldText;
    public View rootView;
    /**
     * Default symbol until a plan is read; applyPlanDetails replaces it with the plan's
     * priceCurrency and, if that is blank, falls back to "₹" or "$" by country.
     */
    public String currencySymbol = "₹";
    /**
     * Price string taken from the plan package; several methods parse it with Float.valueOf, so it
     * is expected to hold a number once applyPlanDetails has passed its blank-price check.
     */
    public String price;
    public String currencyIso = "";
    /**
     * Undiscounted price derived from the plan's discount percentage; it stays 0 when there is no
     * discount, and 0 is what the offer text checks to skip the struck-through price.
     */
    public float fullPrice;
    public String country;
    /**
     * Value returned by canLoadNext; it is set false whenever the screen is created or shown, and
     * set true only by goToNextScreen on the setup-activity path.
     */
    public boolean loadNextAllowed;
    public TextView noThanksButton;
    public boolean isGoldUser = false;
    public String paymentPackage;
    public YouTubePlayerSupportFragment playerFragment;
    public String videoUrl;
    public RelativeLayout playLayout;
    public YouTubePlayer player;
    public ImageView bannerImage;
    /**
     * These four plan fields start as annual-plan defaults and are overwritten in applyPlanDetails
     * from the subscription length; openPayment and the terms text read them.
     */
    public String planType = "annually";
    public String planValidity = "1 year";
    public String planDescription = "Hello English Gold - Annual";
    public String periodText = "for 1 year";
    /**
     * Parsed from the plan's freeTrialPeriod; on the trial path a value of 0 is replaced by 7
     * before any text is built.
     */
    public int freeTrialDays;
    public int subscriptionDays = 0;
    /**
     * Set to "true" only when the sale price differs from the full package price; openPayment
     * forwards it only when non-blank.
     */
    public String billingOffer = "";
    /**
     * True when the plan has an offerPackage and false when it falls back to trialPackage; both
     * applyPlanDetails and applyScreenData use it to choose between offer text and trial text.
     */
    public boolean isOfferPackage;

    /**
     * Registered in onCreateView for the plan-request broadcast and unregistered in onDestroyView,
     * so a plan fetched after the screen opened is applied without reopening it.
     */
    public BroadcastReceiver planReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyPlanDetails();
        }
    };


    /**
     * Returns false when the plan is missing or has no price (after starting a fetch) or has no
     * package (after leaving the screen); otherwise it fills every price view and returns true.
     */
    public final boolean applyPlanDetails() {
        // The cached plan is keyed "GOLD_PLAN_FINAL"; when it is blank, a fetch is started that
        // stores into that key, and planReceiver calls this method again when the fetch
        // broadcasts.
        String planStr = Preferences.get(getActivity(), "GOLD_PLAN_FINAL", "");
        if(!CAUtility.isValidString(planStr)) {
            new CAGoogleWalletPayment(getActivity()).fetchPlanDetails("GOLD_PLAN", "GOLD_PLAN_FINAL");
            return false;
        }
        JSONObject screenData = null;
        JSONObject paymentObj = null;
        try {
            JSONObject planObject = new JSONObject(planStr);
            // An offer package takes priority over a trial package; with neither there is nothing
            // to sell, so the screen is skipped.
            paymentObj = planObject.optJSONObject("offerPackage");
            isOfferPackage = true;
            if(paymentObj == null) {
                paymentObj = planObject.optJSONObject("trialPackage");
                if(paymentObj == null) {
                    goToNextScreen();
                    return false;
                }
                isOfferPackage = false;
            }
            price = paymentObj.optString("price");
            // A package without a price cannot be shown or charged, so the plan is fetched again
            // instead of rendering partial text.
            if(!CAUtility.isValidString(price)) {
                new CAGoogleWalletPayment(getActivity()).fetchPlanDetails("GOLD_PLAN", "GOLD_PLAN_FINAL");
                return false;
            }
            paymentPackage = paymentObj.optString("package");
            currencySymbol = paymentObj.optString("priceCurrency");
            // The ISO code defaults to the symbol when the plan omits it; it is rechecked for
            // blank after the currency fallback below.
            currencyIso = paymentObj.optString("priceCurrencyISO", currencySymbol);
            // The full price defaults to the sale price, so the offer flag is set only when both
            // are present and differ, e.g. price "499" with packagePriceFull "999".
            String packagePriceFull = paymentObj.optString("packagePriceFull", price);
            if(CAUtility.isValidString(price) && CAUtility.isValidString(packagePriceFull) && !price.equalsIgnoreCase(packagePriceFull)) {
                billingOffer = "true";
            }

            try {
                // A missing screenData yields null here, and applyScreenData treats null as
                // nothing to override.
                screenData = paymentObj.optJSONObject("screenData");
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            Log.i("GoldTesting", "paymentObj = " + paymentObj);
            Log.i("GoldTesting", "screenData = " + screenData);

            // "NA" is handed to the day parser when a period is absent.
            freeTrialDays = CAUtility.getDaysFromText(paymentObj.optString("freeTrialPeriod", "NA"));
            subscriptionDays = CAUtility.getDaysFromText(paymentObj.optString("subscriptionPeriod", "NA"));

            // Integer division runs before the float conversion, so 365 days gives 12 (annual),
            // 180 gives 6, 90 gives 3 and 30 gives 1; a result of 0, from any length under 30
            // days, also takes the annual branch, and counts matching no branch, such as 60 days
            // giving 2, keep the previous plan fields.
            float periods = subscriptionDays/30;
            if(periods == 12 || periods == 0) {
                planType = "annually";
                planValidity = "1 year";
                periodText = getString(R.string.per) + " " + getString(R.string.year);
            } else if(periods == 6) {
                planType = "halfYearly";
                planValidity = "6 month";
                periodText = " for " + planValidity;
            } else if(periods == 3) {
                planType = "quarterly";
                planValidity = "3 month";
                periodText = " for " + planValidity;
            } else if(periods == 1) {
                planType = "monthly";
                planValidity = "1 month";
                periodText = getString(R.string.per) + " " + getString(R.string.month);
            } else if(periods < 1) {
                planType = subscriptionDays + " days";
                planValidity = subscriptionDays + " days";
                periodText = " for " + planValidity;
            }

            // Discount is a percentage taken off the full price, so the full price is rebuilt as
            // price*100/(100-discount); for example, price 300 with discount 40 gives 500.
            float discount = Float.valueOf(paymentObj.optString("discount", "0"));
            if(discount > 0) {
                fullPrice = (Float.valueOf(price)*100)/(100 - discount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The currency symbol falls back by the time-zone country only when the plan left it
        // blank.
        if("india".equalsIgnoreCase(country)) {
            if (!CAUtility.isValidString(currencySymbol)) {
                currencySymbol = "₹";
            }
        } else {
            if (!CAUtility.isValidString(currencySymbol)) {
                currencySymbol = "$";
            }
        }

        // The monthly figure is the price over 12, printed without decimals when whole: 1200 gives
        // "100", while 999 gives "83.25".
        float monthlyPrice = Float.valueOf(price)/12.0f;
        String monthlyPriceText = monthlyPrice % 1 == 0 ? String.valueOf((int)monthlyPrice) : String.format(Locale.US, "%.2f", monthlyPrice);

        if(!CAUtility.isValidString(currencyIso)) {
            currencyIso = currencySymbol;
        }

        // Runs only when a discount made the full price larger than the sale price; for example,
        // fullPrice 500 gives a rounded monthly figure of 42, placed first in the formatted text.
        if (fullPrice > 0 && Float.valueOf(price) < fullPrice) {
            String fullMonthlyPrice = "" + Math.round(fullPrice/12.0f);
            String finalMonthlyPrice = currencySymbol + fullMonthlyPrice;
            String termsText = String.format(Locale.US, getString(R.string.pro_monthly_packages), finalMonthlyPrice, currencySymbol+monthlyPriceText);
            // The span covers the first occurrence of the full monthly price in the formatted
            // text.
            int start = termsText.indexOf(finalMonthlyPrice);
            int end = start + finalMonthlyPrice.length();
            Spannable strikeSpannable = new SpannableString(termsText);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            strikeSpannable.setSpan(strikethroughSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        String buyNowText = getString(R.string.buy_now);
        // Offer plans hide the subtitle and show the offer line; trial plans show the subtitle and
        // use trial wording on the button.
        if(isOfferPackage) {
            TextView offerText = (TextView) rootView.findViewById(R.id.goldOfferText);
            View subTitle = rootView.findViewById(R.id.goldSubTitle);
            subTitle.setVisibility(View.GONE);
            String offerTextFormat = getString(R.string.gold_introductory_offer);
            // With no discount the strike slot is filled with an empty string, and trim removes
            // the leading space this leaves.
            if(fullPrice == 0) {
                offerText.setText(String.format(Locale.US, offerTextFormat, "", currencySymbol + price, periodText, "1 " + getString(R.string.day)).trim());
            } else {
                // With a discount the rounded full price is struck through; for example, fullPrice
                // 499.6 with "₹" gives "₹500", found by indexOf and spanned to its length.
                String fullPriceStr = "" + Math.round(fullPrice);
                String finalPrice = String.format(Locale.US, offerTextFormat, currencySymbol + fullPriceStr, " " + currencySymbol + price, periodText, "1 " + getString(R.string.day));
                Spannable strikeSpannable = new SpannableString(finalPrice);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                int fullStart = finalPrice.indexOf(currencySymbol + fullPriceStr);
                int fullEnd = fullStart + (currencySymbol + fullPriceStr).length();
                strikeSpannable.setSpan(strikethroughSpan, fullStart, fullEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                offerText.setText(strikeSpannable);
            }

            offerText.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.goldSubTitle).setVisibility(View.VISIBLE);
            // The button string is adapted by replacing "Pro" with "Gold"; if the resource lacks
            // "Pro", a separate resource is used as it stands.
            buyNowText = getString(R.string.try_pro_start);
            if(buyNowText.contains("Pro")) {
                buyNowText = buyNowText.replace("Pro", "Gold");
            } else {
                buyNowText = getString(R.string.try_gold_start);
            }

            // A missing trial length is treated as 7 days; only lengths other than 7 reformat the
            // button and subtitle, e.g. 14 fills both with "14".
            if(freeTrialDays == 0) {
                freeTrialDays = 7;
            }
            if(freeTrialDays != 7) {
                String buyTextFormat = getString(R.string.pro_free_trial);
                buyNowText = String.format(Locale.US, buyTextFormat, freeTrialDays + "");

                View subTitle = rootView.findViewById(R.id.goldSubTitle);
                String subTitleText = String.format(Locale.US, getString(R.string.try_pro_initial_subtitle_2), freeTrialDays + " days");
                ((TextView) subTitle).setText(subTitleText);
            }
        }

        // The price is shown without decimals when whole and with two otherwise: "499" gives
        // "499", "4.5" gives "4.50".
        String monthlyTrialPrice = Float.valueOf(price) % 1 == 0 ? String.valueOf(Float.valueOf(price).intValue()) : String.format(Locale.US, "%.2f", Float.valueOf(price));
        String freeDaysText = "1 week";
        if(freeTrialDays != 7) {
            freeDaysText = freeTrialDays + " days";
        }
        // Trial terms take price, plan type and trial length; offer terms take only price and plan
        // type.
        String goldTermsText = String.format(Locale.US, getString(R.string.pro_trial_terms), currencySymbol + monthlyTrialPrice, planType, freeDaysText);
        if(isOfferPackage) {
            goldTermsText = String.format(Locale.US, getString(R.string.pro_offer_terms), currencySymbol + monthlyTrialPrice, planType);
        }
        ((TextView) rootView.findViewById(R.id.goldTerms)).setText(goldTermsText);

        // screenData is applied after the defaults are written, so any non-blank server text
        // replaces them.
        setBuyButtonText(buyNowText);
        applyScreenData(screenData);

        return true;
    }

    /**
     * Users already marked as paid, or who used the free trial, get a toast and are moved on
     * without opening payment.
     */
    public final void openPayment(final String location) {
        if(Preferences.get(getActivity(), "IS_GOLD_USER", false)) {
            Toast.makeText(getActivity(), "Already Gold User", Toast.LENGTH_SHORT).show();
            goToNextScreen();
            return;
        } else if(Preferences.get(getActivity(), "IS_GOLD_FREE_TRIAL_USED", false)) {
            Toast.makeText(getActivity(), "You've already participated in the free trial", Toast.LENGTH_SHORT).show();
            goToNextScreen();
            return;
        }

        // Analytics run on a separate thread so the tap does not wait on them; any failure is
        // swallowed and printed only in debug mode.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // do below code in a background thread
                try {
                    HashMap<String, String> eventParams = new HashMap<>();
                    eventParams.put("Location", location);
                    eventParams.put("price", price + currencySymbol);
                    eventParams.put("actualPrice", price + currencyIso);
                    String eventName = "InitialGoldClicked";
                    // Clicks coming from the offer screen location are logged under a separate
                    // event name.
                    if("initialOfferScreen".equalsIgnoreCase(location)) {
                        eventName = "InitialGoldOfferClicked";
                    }
                    CAUtility.event(getActivity(), eventName, eventParams);
                    CAAnalyticsUtility.sendEvent("GOLD", eventName, eventParams.toString());
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        // Only quarterly and monthly plans get their own description; every other plan type,
        // including halfYearly and day-count plans, keeps the annual one.
        planDescription = "Hello English Gold - Annual";
        if("quarterly".equalsIgnoreCase(planType)) {
            planDescription = "Hello English Gold - Quarter";
        } else if("monthly".equalsIgnoreCase(planType)) {
            planDescription = "Hello English Gold - One Month";
        }
        Intent i = new Intent(getActivity(), CAPaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("amount", price);
        // Only when the country is "india" is the "country" extra set to "outSide"; otherwise the
        // extra is absent.
        if ("india".equalsIgnoreCase(country))
            i.putExtra("country", "outSide");
        bundle.putString("internationalAmount", price);
        bundle.putString("location", location);
        bundle.putString("description", planDescription);
        bundle.putString("currency", currencySymbol);
        bundle.putString("productName", "HelloEnglishGold");
        bundle.putString("paymentPackage", paymentPackage);
        bundle.putString("eventPrice", price);
        bundle.putString("validity", planValidity);
        bundle.putString("currencyISO", currencyIso);
        if(CAUtility.isValidString(billingOffer)) {
            bundle.putString("billingOffer", billingOffer);
        }
        i.putExtra("freeDays", freeTrialDays);

        i.putExtras(bundle);
        // Request code 512 is the payment result handled in onActivityResult.
        startActivityForResult(i, 512);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            goToNextScreen();
        } else if (requestCode == 512 && resultCode == Activity.RESULT_OK) {
            onSuccess();
        }
    }

    @Override
    public boolean canLoadNext() {
        // Lets the host block its own forward navigation until this screen has explicitly released
        // it.
        return loadNextAllowed;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The country is derived from the default time zone and later drives the currency fallback
        // and the payment extra.
        rootView = inflater.inflate(R.layout.fragment_gold_trial_screen, container, false);

        buyGoldLayout = rootView.findViewById(R.id.buyGoldButton);
        buyGoldText = rootView.findViewById(R.id.buyGold);
        noThanksButton = rootView.findViewById(R.id.noThanksButtonGold);
        country = CAUtility.getCountry(TimeZone.getDefault());
        bannerImage = rootView.findViewById(R.id.bannerImage);
        playLayout = rootView.findViewById(R.id.playLayout);


        // The play overlay starts hidden; it only reappears after a video ends, which makes the
        // play area usable for a replay.
        rootView.findViewById(R.id.playShadow).setVisibility(View.GONE);
        rootView.findViewById(R.id.playButton).setVisibility(View.GONE);

        // Skipping logs the event in the background and moves on immediately, without waiting for
        // the log to finish.
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // do below code in a background thread
                        try {
                            HashMap<String, String> eventParams = new HashMap<>();
                            eventParams.put("Location", "initialScreen");
                            eventParams.put("price", price + currencySymbol);
                            eventParams.put("actualPrice", price + currencyIso);
                            CAUtility.event(getActivity(), "InitialGoldSkipped", eventParams);
                            CAAnalyticsUtility.sendEvent("GOLD", "InitialGoldSkipped", eventParams.toString());
                        } catch (Exception e) {
                            if(CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
                goToNextScreen();
            }
        });

        buyGoldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayment("initialScreen");
            }
        });

        // Taps do nothing until a player is stored, which happens only when
        // onInitializationSuccess gets a fresh, non-restored player.
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    rootView.findViewById(R.id.youtube_view).setVisibility(View.VISIBLE);
                    player.play(); // play video on button click
                    rootView.findViewById(R.id.playShadow).setVisibility(View.GONE);
                    rootView.findViewById(R.id.playButton).setVisibility(View.GONE);
                    bannerImage.setVisibility(View.GONE);
                }
            }
        });

        rootView.findViewById(R.id.details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pIntent = new Intent(getActivity(), CAGoldFeatureList.class);
                // The flag tells the feature list screen that it was opened from this trial
                // screen.
                pIntent.putExtra("fromTrial", true);
                startActivity(pIntent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        try {
            CAUtility.event(getActivity(), "HelloEnglishGoldTrialShown", null);
        } catch (Exception e) {
        }

        // The shown event may run before any plan has been read; dollar prices are multiplied by
        // 65 for the event value, other prices are truncated to an int, and any parse failure is
        // caught.
        try {
            CAAnalyticsUtility.sendScreenName(getActivity(), "initialScreen");
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("Item", "HelloEnglishGold");
            eventParams.put("Location", "initialScreen");
            eventParams.put("price", currencySymbol + price);
            eventParams.put("actualPrice", currencyIso + price);
            eventParams.put("isTrial", "true");
            CAUtility.event(getActivity(), "InitialScreenTrialShown", eventParams);
            if("$".equalsIgnoreCase(currencySymbol)) {
                CAAnalyticsUtility.sendEvent("GOLD", "InitialScreenTrialShown", eventParams.toString(), (int) (65 * Float.valueOf(price)));
            } else {
                CAAnalyticsUtility.sendEvent("GOLD", "InitialScreenTrialShown", eventParams.toString(), (int) (Float.valueOf(price).floatValue()));
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // If the fragment is no longer attached, the receiver is not registered and the host's
        // next button is left as it is.
        if (!isAdded()) {
            return rootView;
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(planReceiver, new IntentFilter("com.he.gold.plan.request"));

        // The cast assumes the host is InitialSetupActivityDynamic; next stays blocked until
        // goToNextScreen runs.
        loadNextAllowed = false;
        ((InitialSetupActivityDynamic) getActivity()).hideNextButton();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(planReceiver);
        } catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // On failure only a toast is shown, and the banner image stays in place.
        CAUtility.showToast("Failed to Initialize!");
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT); // Control how the player behaves, this one is the default.
        youTubePlayer.setShowFullscreenButton(true); // Do we want to show the fullscreen button?
        youTubePlayer.setManageAudioFocus(true); // Do we want to the player to request audio focus?

        rootView.findViewById(R.id.playShadow).setVisibility(View.GONE);
        rootView.findViewById(R.id.playButton).setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);

        rootView.findViewById(R.id.youtube_view).setVisibility(View.VISIBLE);

        try {
            // load and start the video unless the player was restored
            if (!b) {
                // A fresh player loads videoUrl from loadVideoInfo and is stored so the play area
                // and onLoaded can drive it.
                youTubePlayer.loadVideo(videoUrl);
                youTubePlayer.play();
                player = youTubePlayer;
            } else
                youTubePlayer.play();

            youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

                @Override
                public void onLoading() {
                }

                @Override
                public void onLoaded(String s) {
                    // Starts playback once the video has loaded, through the stored player; errors
                    // are swallowed.
                    try {
                        if (player != null)
                            player.play();
                    } catch (Throwable throwable) {
                        if(CAUtility.isDebugModeOn) {
                            throwable.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAdStarted() {
                }

                @Override
                public void onVideoStarted() {
                }

                @Override
                public void onVideoEnded() {

                    // When the video ends, the banner and play overlay return and the player view
                    // is hidden, so playLayout can start it again.
                    rootView.findViewById(R.id.playShadow).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.playButton).setVisibility(View.VISIBLE);
                    bannerImage.setVisibility(View.VISIBLE);

                    rootView.findViewById(R.id.youtube_view).setVisibility(View.GONE);
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                }
            });

            youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    // Called when playback starts, either due to user action or call to play().
                }

                @Override
                public void onPaused() {
                    // Called when playback is paused, either due to user action or call to pause().
                }

                @Override
                public void onStopped() {
                    // Called when playback stops for a reason other than being paused.
                }

                @Override
                public void onBuffering(boolean b) {
                    // Called when buffering starts or ends.
                }

                @Override
                public void onSeekTo(int i) {
                    // Called when a jump in playback position occurs, either
                    // due to user scrubbing or call to seekRelativeMillis() or seekToMillis()
                }
            });
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The paid flag is saved before anything else, so it persists even when the success screen is
     * skipped because it was already shown; in that case this method does not move the user on.
     */
    public void onSuccess() {
        Preferences.put(CAApplication.getApplication(), "IS_GOLD_USER", true);
        String paymentId = Preferences.get(getActivity(), "PAYMENT_ID", "");
        try {
            if(Preferences.get(getActivity(), "IS_GOLD_SUCCESS_MSG_SHOWN", false)) {
                return;
            }
            Intent i = new Intent(getActivity(), CAGoldPostPurchaseActivity.class);
            i.putExtra("validity", planValidity);
            i.putExtra("paymentId", paymentId);
            // Request code 100 sends a successful return to goToNextScreen through
            // onActivityResult.
            startActivityForResult(i, 100);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The gradient spans the measured width of the new text, so the text and the shader are set
     * together each time the label changes.
     */
    public final void setBuyButtonText(String text) {
        buyGoldText.setText(text);
        // Text Gradient
        float width = buyGoldText.getPaint().measureText(buyGoldText.getText().toString());
        Shader textShader = new LinearGradient(0, 0, width, buyGoldText.getTextSize(),
                new int[]{
                        Color.parseColor("#E0AA3E"),
                        Color.parseColor("#F9F295"),
                        Color.parseColor("#B88A44")
                }, null, Shader.TileMode.CLAMP);
        buyGoldText.getPaint().setShader(textShader);
    }

    /**
     * Only non-blank keys override what applyPlanDetails wrote; null or empty data changes
     * nothing, and an exception stops every key after the one that failed.
     */
    public final void applyScreenData(JSONObject screenData) {
        if(screenData == null || screenData.length() <= 0) {
            return;
        }
        try {
            String title = screenData.optString("title");
            if(CAUtility.isValidString(title)) {
                ((TextView) rootView.findViewById(R.id.goldTitle)).setText(title);
            }
            String subTitle = screenData.optString("subTitle");
            if(CAUtility.isValidString(subTitle)) {
                ((TextView) rootView.findViewById(R.id.goldSubTitle)).setText(subTitle);
            }
            String offerTitle = screenData.optString("offerTitle");
            // The offer title is used only for offer plans; it gets the same four arguments and
            // the same struck-through full price as the built-in offer text, including "0" when
            // there is no discount.
            if(CAUtility.isValidString(offerTitle) && isOfferPackage) {
                String fullPriceStr = "" + Math.round(fullPrice);
                View mainSubTitle = rootView.findViewById(R.id.goldSubTitle);
                mainSubTitle.setVisibility(View.GONE);

                TextView offerText = (TextView) rootView.findViewById(R.id.goldOfferText);
                String finalPrice = String.format(Locale.US, offerTitle, currencySymbol + fullPriceStr, currencySymbol + price, periodText, "1 " + getString(R.string.day));
                Spannable strikeSpannable = new SpannableString(finalPrice);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                int fullStart = finalPrice.indexOf(currencySymbol + fullPriceStr);
                int fullEnd = fullStart + (currencySymbol + fullPriceStr).length();
                strikeSpannable.setSpan(strikethroughSpan, fullStart, fullEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                offerText.setText(strikeSpannable);
                offerText.setVisibility(View.VISIBLE);
            }
            String buttonText = screenData.optString("buttonText");
            if(CAUtility.isValidString(buttonText)) {
                setBuyButtonText(buttonText);
            }
            String skipText = screenData.optString("skipText");
            if(CAUtility.isValidString(skipText)) {
                noThanksButton.setText(skipText);
            }
            String skipColor = screenData.optString("skipColor");
            if(CAUtility.isValidString(skipColor)) {
                // Color.parseColor throws on an unknown color string; that lands in the outer
                // catch, so the custom terms below are not applied.
                noThanksButton.setTextColor(Color.parseColor(skipColor));
            }
            String terms = screenData.optString("terms");
            if(CAUtility.isValidString(terms)) {
                // The price in server-supplied terms is rounded to a whole number, e.g. "4.5"
                // becomes "5", unlike the two-decimal form in applyPlanDetails.
                String monthlyTrialPrice = Math.round(Float.valueOf(price)) + "";
                String freeDaysText = "1 week";
                if(freeTrialDays != 7) {
                    freeDaysText = freeTrialDays + " days";
                }
                String goldTermsText = String.format(Locale.US, terms, currencySymbol + monthlyTrialPrice, planType, freeDaysText);
                if(isOfferPackage) {
                    goldTermsText = String.format(Locale.US, terms, currencySymbol + monthlyTrialPrice, planType);
                }
                ((TextView) rootView.findViewById(R.id.goldTerms)).setText(goldTermsText);
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the plan's top-level screenData, unlike applyPlanDetails, which reads screenData
     * inside the package; a missing screenData throws and is caught, leaving videoUrl unset.
     */
    public final void loadVideoInfo() {
        try {
            // The final plan is preferred, with the plain "GOLD_PLAN" entry as a fallback.
            String planStr = Preferences.get(getActivity(), "GOLD_PLAN_FINAL", "");
            if(!CAUtility.isValidString(planStr)) {
                planStr = Preferences.get(getActivity(), "GOLD_PLAN", "");
            }
            JSONObject planObject = new JSONObject(planStr);
            JSONObject screenData = planObject.optJSONObject("screenData");
            videoUrl = screenData.optString("videoUrl");
            String imageUrl = screenData.optString("videoImage");
            if(CAUtility.isValidString(imageUrl)) {
                // Glide tied to this fragment drops the banner load with the fragment's lifecycle.
                Glide.with(this).asBitmap().centerCrop().load(imageUrl).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if(resource != null) {
                            bannerImage.setImageBitmap(resource);
                        }
                    }
                });
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when detached; otherwise it advances the setup flow, closes the standalone
     * trial activity, or restarts the app at the main screen.
     */
    public final void goToNextScreen() {
        if(!isAdded()) {
            return;
        }
        // An unset INITIAL_SCREEN_TYPE counts as "1", so the setup host advances by default.
        if(getActivity() instanceof InitialSetupActivityDynamic && "1".equalsIgnoreCase(Preferences.get(getActivity(), "INITIAL_SCREEN_TYPE", "1"))) {
            // The flag is set before loadNext so canLoadNext already returns true when the host
            // checks it.
            loadNextAllowed = true;
            ((InitialSetupActivityDynamic) getActivity()).loadNext();
        } else if(getActivity() instanceof CAGoldTrialActivity) {
            getActivity().onBackPressed();
        } else {
            Intent mainIntent = new Intent(getActivity(), NewMainActivity.class);
            // The new task with a cleared task removes the setup screens from the back stack.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.putExtra("isFirstTimeUser", true);
            startActivity(mainIntent);
        }
    }

    @Override
    public void setVisibility(boolean visible) {

        if (visible) {
            loadNextAllowed = false;
            ((InitialSetupActivityDynamic) getActivity()).hideNextButton();

            // Load the video player now only
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Change the title for PRO test
                        String proTest = getString(R.string.try_pro_initial);
                        // The title resource is adapted only when it contains "PRO".
                        if(proTest.contains("PRO")) {
                            ((TextView) rootView.findViewById(R.id.goldTitle)).setText(proTest.replace("PRO", "GOLD"));
                        }

                        // Paid users skip applyPlanDetails, so the plan text is not filled in or
                        // fetched for them.
                        isGoldUser = Preferences.get(getActivity(), "IS_GOLD_USER", false);
                        if(!isGoldUser) {
                            applyPlanDetails();
                        }
                        loadVideoInfo();

                        // A new player fragment is created on each show, with this fragment as the
                        // listener for its initialization result.
                        playerFragment = new YouTubePlayerSupportFragment();

                        playerFragment.initialize("YOUR_YOUTUBE_API_KEY",
                                GoldTrialFragment.this);

                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        transaction.replace(R.id.youtube_view, playerFragment);
                        // The attach check comes just before commit, because the fragment may have
                        // been detached during the delay; commitAllowingStateLoss also allows the
                        // commit after state has been saved.
                        if (!isAdded()) {
                            return;
                        }
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 200);
        }
    }
}
