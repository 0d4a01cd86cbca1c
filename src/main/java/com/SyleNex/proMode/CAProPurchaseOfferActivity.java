/*
 * Shows a time-limited subscription offer: onCreate reads the package, discount, duration and link
 * from the intent extras, reuses or records the first time that link was opened, and asks
 * CAGoogleWalletPayment for the package's price details. When prices arrive, refreshOfferUi fills
 * the title, subtitle and terms and starts a countdown whose remaining time updateCountdown
 * derives from the saved start time; onResume repeats this once a price is known and onPause
 * cancels the timer. A badge carousel flips every four seconds between onStart and onStop, and
 * each flip's dot animation schedules the next flip. The button leads through openPayment to the
 * payment screen with request code 512, and onActivityResult handles its success.
 */
package com.SyleNex.proMode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.premium.CAGeneralProPlanPurchasedActivity;
import com.SyleNex.purchase.CAGoogleWalletPayment;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.startup.screen.OnSwipeTouchListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class CAProPurchaseOfferActivity extends CAActivity {
    /**
     * Holds one inflated page per entry of imageNames, so its child indexes line up one to one
     * with the dots in circleLayout.
     */
    public ViewFlipper carousel;
    /**
     * Indicator dots, one added per carousel page in setupCarousel; flipTo tints the dot at the
     * displayed index white and every other dot grey.
     */
    public LinearLayout circleLayout;
    /**
     * Screen density read in onCreate; animateFlip multiplies it by 5 to get the scale pivot in
     * pixels.
     */
    public float density = 0.0f;
    public ArrayList<String> imageNames;
    public boolean isProUser = false;
    /**
     * Default package, replaced in onCreate by the "paymentPackage" extra whenever extras exist;
     * the price fetch runs only if the result is a valid string.
     */
    public String paymentPackage = "premium_hepro_annual_subscription_20_2x";
    /**
     * Stays unset until the price callback fills it; onResume checks it before calling
     * refreshOfferUi, which parses it as a float.
     */
    public String price;
    public String currency ;
    public String currencyISO = "";
    public TextView startTrialButton ;
    /**
     * Epoch milliseconds when this offer link was first opened, restored from the saved map so the
     * countdown continues across visits.
     */
    public long startTime;
    /**
     * Offer length in milliseconds: two hours by default, or the "time" extra in minutes converted
     * in onCreate.
     */
    public long offerDuration ;
    /**
     * Null means auto-flip is stopped; autoFlipRunnable checks it so a run already queued does
     * nothing after stopAutoFlip.
     */
    public  Handler autoFlipHandler;
    /**
     * Created by refreshOfferUi and cancelled in onPause; only the most recently created timer is
     * kept here.
     */
    public CountDownTimer countDownTimer;

    public RelativeLayout progressBar;

    public TextView remainingTimeText;
    /**
     * 2*60*60*1000 = 7,200,000 ms, used as the default offerDuration; updateCountdown then
     * overwrites it with the time left, which seeds the CountDownTimer.
     */
    public  long remainingMillis= 2*60*60*1000;
    public String country;
    public String url;
    /**
     * Trial length in days from the price details; 0 means no trial and switches refreshOfferUi to
     * discount wording, while 7 is shown as "1 week".
     */
    public int freeDays;
    /**
     * Posted with a 4 second delay by startAutoFlip. It does not post itself again: flipTo calls
     * animateFlip, whose grow animation calls startAutoFlip when it ends, and that posts the next
     * run.
     */
    public Runnable autoFlipRunnable = new Runnable() {
        public void run() {
            if(autoFlipHandler == null){
                return;
            }
            carousel.setInAnimation(CAProPurchaseOfferActivity.this, R.anim.right_in);
            carousel.setOutAnimation(CAProPurchaseOfferActivity.this, R.anim.left_out);
            flipTo("left");
            if(autoFlipHandler == null) {
            }
        }
    };
    /**
     * Subscription length in days parsed from the price details; divided by 30 to choose
     * billingPeriod.
     */
    public int subscriptionDays = 0;
    /**
     * Billing period text inserted into the terms string; changed by the price callback according
     * to the subscription length.
     */
    public  String billingPeriod = "annually";
    /**
     * Set to "true" only when the store price differs from the full package price; openPayment
     * forwards it only when set.
     */
    public  String billingOffer = "";
    public String  validityText = "1 year";
    /**
     * Discount percentage as a string from the extras; when present it drives the struck-through
     * original price and the title percentage.
     */
    public String discount = "";
    /**
     * Value of the "isPush" extra; "1" together with isNewOffer makes the price callback store an
     * offer message in the chat.
     */
    public String pushSource = "";

    /**
     * Minutes from the "time" extra; -1 means the extra was absent, so the default duration is
     * kept and no minutes segment is added to the claim link.
     */
    public int offerMinutes = -1;
    /**
     * True only when this link had no saved start time; the price callback clears it after queuing
     * the chat message so the message is stored once per activity instance.
     */
    public boolean isNewOffer;

    /**
     * Pulses the indicator dots: scaleAnimation2 shrinks the current dot from 1.2 to 1.0 and
     * scaleAnimation1 grows the target dot, each over 400 ms and kept after finishing. It reads
     * the displayed child before flipTo calls showNext or showPrevious, so that index is still the
     * old page.
     */
    public final void animateFlip(String direction) {
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, this.density * 5.0f, this.density * 5.0f);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, this.density * 5.0f, this.density * 5.0f);
        scaleAnimation1.setDuration(400L);
        scaleAnimation1.setStartOffset(0L);
        scaleAnimation1.setFillAfter(true);
        scaleAnimation2.setDuration(400L);
        scaleAnimation2.setStartOffset(0L);
        scaleAnimation2.setFillAfter(true);
        // When the grow animation ends, the next automatic flip is scheduled. This also resumes
        // auto-flipping after a swipe has stopped it.
        scaleAnimation1.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                startAutoFlip();
            }
        });
        // Clears any earlier animation on every dot before starting new ones; the array is sized
        // from circleLayout, so an empty carousel throws here and flipTo catches it.
        ImageView[] imageViewArr = new ImageView[this.circleLayout.getChildCount()];
        for (int i = 0; i < this.circleLayout.getChildCount(); i++) {
            imageViewArr[i] = (ImageView) this.circleLayout.getChildAt(i);
            imageViewArr[i].setAnimation(null);
        }
        int displayedChild = this.carousel.getDisplayedChild();
        if (direction.equalsIgnoreCase("left")) {
            // Wrap case: with four pages showing index 3, the last dot shrinks and dot 0 grows,
            // matching showNext wrapping to the first page.
            if (displayedChild >= this.carousel.getChildCount() - 1) {
                imageViewArr[this.circleLayout.getChildCount() - 1].startAnimation(scaleAnimation2);
                imageViewArr[0].startAnimation(scaleAnimation1);
                return;
            }
            imageViewArr[displayedChild].startAnimation(scaleAnimation2);
            imageViewArr[displayedChild + 1].startAnimation(scaleAnimation1);
        } else if (displayedChild == 0) {
            imageViewArr[0].startAnimation(scaleAnimation2);
            imageViewArr[0].startAnimation(scaleAnimation1);
        } else {
            // Moving right from a middle page, the current dot shrinks and the one before it
            // grows.
            imageViewArr[displayedChild].startAnimation(scaleAnimation2);
            imageViewArr[displayedChild - 1].startAnimation(scaleAnimation1);
        }

    }

    /**
     * Adds offerDuration to startTime to get the end time. If that is still ahead, it stores the
     * difference in remainingMillis and returns true; otherwise it shows the expired state and
     * returns false, so refreshOfferUi starts no timer. Example: start 10:00 with two hours and
     * now 11:30 gives 1,800,000 ms. offerDuration is narrowed to int for Calendar.add, so it must
     * stay within the int millisecond range.
     */
    public final boolean updateCountdown() {
        Calendar calForEndtime = Calendar.getInstance();
        calForEndtime.setTimeInMillis(startTime);
        calForEndtime.add(Calendar.MILLISECOND, (int) offerDuration);

        long currentTime = Calendar.getInstance().getTime().getTime();
        long endTime = calForEndtime.getTime().getTime();

        if (endTime > currentTime) {
            remainingMillis = calForEndtime.getTime().getTime() - currentTime;
            return true;
        } else {
            remainingMillis = 0 ;
            remainingTimeText.setText("00:00:00");
            startTrialButton.setText("Offer expired");
            startTrialButton.setEnabled(false);
            startTrialButton.setAlpha(0.5f);
            progressBar.setVisibility(View.GONE);

        }
        return false;
    }

    /**
     * Builds the drawable names for the carousel: three pages when the time-zone country is India,
     * otherwise two. It must run before setupCarousel, which iterates this list.
     */
    public final  void buildOfferTags(){
        imageNames = new ArrayList<>();
        imageNames.add("editors_choice_award");
        imageNames.add("scientifically_proven");
        if("india".equalsIgnoreCase(country)) {
            imageNames.add("trusted_by_50_crore");
            imageNames.add("imai");
        } else {
            imageNames.add("trusted_by_50_million");
        }

    }

    /**
     * Returns to the previous screen if the user is already pro or has used the free trial.
     * Otherwise it logs the click and opens the payment screen with price, currency, package and
     * trial days.
     */
    public final void openPayment() {
        if (Preferences.get(this, "IS_PRO_USER", false)) {
            Toast.makeText(this, "Already Pro User", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        if (Preferences.get(this, "IS_FREE_TRIAL_USED", false)) {
            Toast.makeText(this, "You've already participated in the free trial", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }


        // Analytics failures are caught so that they never stop the payment screen from opening.
        try {
            HashMap<String, String> eventParam = new HashMap<String, String>();
            eventParam.put("Location", "ProPurchaseOfferScreen");
            eventParam.put("Price", price + currencyISO);
            CAUtility.event(CAProPurchaseOfferActivity.this, "ProOfferPlanClicked", eventParam);
            CAUtility.addProFunnelEventsToDB("ProOfferPlanClicked", "ProPurchaseOfferScreen");
            CAAnalyticsUtility.sendEvent("Pro", "ProOfferPlanClicked", eventParam.toString());
        }
        catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        Intent paymentIntent = new Intent(CAProPurchaseOfferActivity.this, CAPaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("amount", price);
        // The "country" extra is set to "outSide" only when the time-zone country is India; other
        // users get no such extra.
        if ("india".equalsIgnoreCase(country)) {
            paymentIntent.putExtra("country", "outSide");
        }
        bundle.putString("internationalAmount", price);
        bundle.putString("location", "ProPurchaseOfferScreen");
        bundle.putString("description", "Hello English Pro - Annual");
        bundle.putString("currency", currency);
        bundle.putString("productName", CAUtility.getProProductName());
        bundle.putString("paymentPackage", paymentPackage);
        bundle.putString("eventPrice", price);
        bundle.putString("validity", "1 year");
        bundle.putString("currencyISO", currencyISO);
        if (CAUtility.isValidString(billingOffer)) {
            bundle.putString("billingOffer", billingOffer);
        }
        paymentIntent.putExtra("freeDays", freeDays);
        // The bundle values are merged into the same intent that already carries the freeDays and
        // country extras.
        paymentIntent.putExtras(bundle);
        // Request code 512 is the value that onActivityResult checks for a completed payment.
        startActivityForResult(paymentIntent, 512);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    /**
     * Inflates one page and one dot per image name and loads the drawable whose resource name
     * matches. The first dot is tinted white to mark page 0, and swipes are wired to flip the
     * pages.
     */
    public final void setupCarousel() {
        for (String imageName : imageNames) {
            Log.d("InitialTRial", "imageName is " + imageName);
            View view = LayoutInflater.from(carousel.getContext())
                    .inflate(R.layout.initial_pro_list_item, carousel, false);
            ImageView logoImageView = view.findViewById(R.id.image);

            // getIdentifier returns 0 when no drawable has that name, which falls through to
            // clearing the image view.
            int imageId = getResources().getIdentifier(imageName, "drawable", getPackageName());
            Log.d("InitialTRial", "ImageId is " + imageId);

            if (imageId > 0) {
                // load the local drawable
                if (CAUtility.isActivityDestroyed(CAProPurchaseOfferActivity.this)) {
                    return;
                }
                // Glide loads the local drawable with both disk and memory caching turned off.
                Glide.with(CAProPurchaseOfferActivity.this)
                        .load(imageId).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true)).into(logoImageView);
            } else {
                // No matching drawable, so clear the image.
                if (CAUtility.isActivityDestroyed(CAProPurchaseOfferActivity.this)) {
                    return;
                }
                Glide.with(CAProPurchaseOfferActivity.this).clear(logoImageView);
            }
            carousel.addView(view);

            // Add an indicator circle for each image.
            ImageView indicatorView = (ImageView) LayoutInflater.from(circleLayout.getContext())
                    .inflate(R.layout.circle_layout, circleLayout, false);

            if (circleLayout.getChildCount() == 0) {
                indicatorView.setColorFilter(ContextCompat.getColor(this, R.color.white));
            }
            circleLayout.addView(indicatorView);
        }

        // A swipe cancels pending auto-flips and sets slide animations that match the swipe
        // direction. The dot animation in flipTo later restarts auto-flipping.
        OnSwipeTouchListener swipeTouchListener = new OnSwipeTouchListener()
        {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                Log.d("InitialTRial", "onSwipeLeft");
                stopAutoFlip();
                carousel.setInAnimation(CAProPurchaseOfferActivity.this, R.anim.right_in);
                carousel.setOutAnimation(CAProPurchaseOfferActivity.this, R.anim.left_out);
                flipTo("left");

            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                Log.d("InitialTRial", "onSwipeRihght");
                stopAutoFlip();
                carousel.setInAnimation(CAProPurchaseOfferActivity.this, R.anim.left_in);
                carousel.setOutAnimation(CAProPurchaseOfferActivity.this, R.anim.right_out);
                flipTo("right");
            }
        };
        carousel.setOnTouchListener(swipeTouchListener);
    }

    /**
     * Fills the offer text from the price details, using optional overrides stored as JSON in the
     * "OFFER_SCREEN_PARAM" preference, then starts the countdown. It is called by the price
     * callback and again by onResume, and each call creates a new timer.
     */
    public final void refreshOfferUi() {
        if(Preferences.get(CAProPurchaseOfferActivity.this, "IS_PRO_LIVE_CLASS_ENABLED", false)){
            findViewById(R.id.liveClassLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.adFreeLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.liveClassLayout).setVisibility(View.GONE);
            findViewById(R.id.adFreeLayout).setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
        // price must parse as a number. It is rounded for display, so "499.0" is shown as "499".
        float priceFloat = Float.valueOf(price);
        String priceWithoutDecimal = "" + Math.round(priceFloat);
        String offerJsonString = Preferences.get(this,"OFFER_SCREEN_PARAM", "");
        String buttonText = "";
        String title = "";
        String subTitle = "";
        if(CAUtility.isValidString(offerJsonString)) {
            try {
                JSONObject object = new JSONObject(offerJsonString);
                // With no trial, the override texts come from the offer keys; otherwise they come
                // from the trial keys. Missing keys give empty strings, so the string resources
                // are used instead.
                if(freeDays == 0) {

                    title = object.optString("offerTitle");
                    subTitle = object.optString("offerSubTitle");
                    buttonText = object.optString("buttonText");
                }
                else {
                    title = object.optString("offerTrialTitle");
                    subTitle = object.optString("offerTrialSubTitle");
                    buttonText = object.optString("buttonTrialText");
                }

            }catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

        }

        String subTitleText = freeDays == 0 ? getString(R.string.now_offer) : getString(R.string.try_pro_limited_offer);
        subTitleText=CAUtility.isValidString(subTitle) ? subTitle : subTitleText;

        String titleText = freeDays == 0 ?  getString(R.string.try_pro_initial_offer): getString(R.string.try_pro_initial);
        titleText = CAUtility.isValidString(title) ? title : titleText;

        SpannableString offerSubtitle;
        if(freeDays == 0) {

            String actualPriceString = "";
            try {
                if(CAUtility.isValidString(discount)) {
                    // Recovers the original price from the discounted one: with a price of 300 and
                    // discount "40", 100*300/(100-40) gives 500, which is shown struck through
                    // next to 300. A discount that is not an integer throws and is caught, and the
                    // strike-through is then left out.
                    float actualPrice = 100 * priceFloat / (float)(100 - Integer.valueOf(discount));
                    actualPriceString = "" + Math.round(actualPrice);
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }
            if (CAUtility.isValidString(actualPriceString)) {
                // subTitleText is used as a format with two %s slots, the original price and then
                // the offer price.
                String rtAboutText = String.format(Locale.US, subTitleText, currency + actualPriceString, currency + priceWithoutDecimal);
                offerSubtitle = new SpannableString(rtAboutText);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                // The strike-through span covers the first occurrence of the currency plus the
                // original price inside the formatted text.
                int startIndex = rtAboutText.indexOf(currency + actualPriceString);
                int endIndex = startIndex + (currency + actualPriceString).length();
                offerSubtitle.setSpan(strikethroughSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // Without an original price, the first slot is filled with an empty string so the
                // format still gets both arguments.
                String rtAboutText = String.format(Locale.US, subTitleText, "", currency + priceWithoutDecimal);
                offerSubtitle = new SpannableString(rtAboutText);
            }
            if(CAUtility.isValidString(discount)){
                // A title with a discount is formatted with the percentage, as in "40%"; without a
                // discount it uses the trial title override, or the try_pro_initial string when
                // that override is empty.
                titleText = String.format(Locale.US, titleText, discount + "%");
            }else{
                if(CAUtility.isValidString(offerJsonString)) {
                    try {
                        JSONObject object = new JSONObject(offerJsonString);
                        title = object.optString("offerTrialTitle");

                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                }
                titleText = CAUtility.isValidString(title) ? title : getString(R.string.try_pro_initial);
            }

        } else {
            // For a trial, the first slot gets the trial length, with 7 days shown as "1 week" and
            // any other count as "N days", and the second slot gets the price.
            String rtAboutText = String.format(Locale.US, subTitleText,freeDays == 7 ? "1 " + getString(R.string.week):freeDays +" "+ getString(R.string.days), currency + priceWithoutDecimal);
            offerSubtitle = new SpannableString(rtAboutText);
        }
        ((TextView) findViewById(R.id.title)).setText(titleText);
        ((TextView) findViewById(R.id.subTitle)).setText(offerSubtitle);
        findViewById(R.id.subTitle).setVisibility(View.VISIBLE);

        if(CAUtility.isValidString(buttonText)){
            startTrialButton.setText(buttonText);
        }
        String termsString = String.format(Locale.US, getString(R.string.pro_trial_terms), currency + priceWithoutDecimal, billingPeriod, freeDays == 7 ? "1 " + getString(R.string.week):freeDays +" "+ getString(R.string.days));
        // When there is no trial, the trial terms are replaced by the offer terms, which take only
        // the price and the billing period.
        if(freeDays == 0){
            termsString = String.format(Locale.US, getString(R.string.pro_offer_terms), currency + priceWithoutDecimal, billingPeriod);
        }
        ((TextView) findViewById(R.id.terms)).setText(termsString);
        // A timer is started only while the offer is still running; it ticks every second and
        // starts from the remaining time just computed.
        if(updateCountdown()) {
            countDownTimer = new CountDownTimer(remainingMillis, 1000) {
                public void onTick(long millisUntilFinished) {
                    String remainingTime = CAUtility.timeFormatString(millisUntilFinished);
                    remainingTimeText.setText(remainingTime);
                }
                // When the timer ends, the same expired state that updateCountdown uses is
                // applied, and the time labels are hidden.
                public void onFinish() {
                    remainingTimeText.setText("00:00:00");
                    startTrialButton.setText("Offer expired");
                    startTrialButton.setEnabled(false);
                    startTrialButton.setAlpha(0.5f);
                    findViewById(R.id.offerRemainingTime).setVisibility(View.INVISIBLE);
                    findViewById(R.id.timeTitle).setVisibility(View.INVISIBLE);
                }
            }.start();

            findViewById(R.id.offerRemainingTime).setVisibility(View.VISIBLE);
            findViewById(R.id.timeTitle).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Animates the dots first, while the displayed index is still the old one, then moves the
     * flipper, which wraps at both ends, and tints the dots to match the new page. Any exception
     * is caught and logged only in debug mode.
     */
    public final void flipTo(String direction) {
        try {
            this.carousel.getDisplayedChild();
            animateFlip(direction);
            if (direction.equals("left")) {
                this.carousel.showNext();
            } else {
                this.carousel.showPrevious();
            }
            int displayedChild = this.carousel.getDisplayedChild();
            Log.d("InitialTRial", "childNum is " + displayedChild);
            for (int i = 0; i < this.circleLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) this.circleLayout.getChildAt(i);
                if (i == displayedChild) {
                    imageView.setColorFilter(ContextCompat.getColor(this, R.color.white));
                } else {
                    imageView.setColorFilter(ContextCompat.getColor(this, R.color.grey_a));
                }
            }
        }catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Creates the handler on the main looper if stopAutoFlip has cleared it, then queues one run
     * four seconds later.
     */
    public final void startAutoFlip() {
        Log.d("InitialTRial", "startAutoFLip");
        if (autoFlipHandler == null) {
            autoFlipHandler = new Handler(getMainLooper());
        }
        this.autoFlipHandler.postDelayed(autoFlipRunnable, 4000);

    }

    /**
     * Removes the queued run and clears the handler, so a run that has already started returns
     * early at its null check.
     */
    public final void stopAutoFlip() {
        Log.d("InitialTRial", "stopAutoFLip");
        if (autoFlipHandler != null) {
            autoFlipHandler.removeCallbacks(autoFlipRunnable);
            autoFlipHandler = null;
        }
    }


    /**
     * Handles only the payment request (512) when it returns RESULT_OK. It stores the pro flag
     * through the application context and, unless a success message was already shown, opens the
     * purchased screen and closes this one.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i == 512 && i2 == Activity.RESULT_OK) {
            Preferences.put(CAApplication.getApplication(), "IS_PRO_USER", true);
            String paymentId = Preferences.get(this, "PAYMENT_ID","");

            try {
                if (Preferences.get(this, "IS_PRO_SUCCESS_MSG_SHOWN", false)) {
                    // When the success message was already shown, this screen stays open after the
                    // pro flag is saved.
                    return;
                } else {
                    Intent successIntent = new Intent(CAProPurchaseOfferActivity.this, CAGeneralProPlanPurchasedActivity.class);
                    successIntent.putExtra("validity", "3 months");
                    successIntent.putExtra("paymentId", paymentId);
                    successIntent.putExtra("productName", "HelloEnglishPro");
                    successIntent.putExtra("productTitle", "Hello English Pro");
                    startActivityForResult(successIntent, 100);
                    startActivity(successIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                }
            }catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

        }
    }

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    /**
     * Uses a slide-out transition; the cancel button, openPayment's early exits and the pro-user
     * check all leave through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_pro_offer);

        // Pro users leave before any views or extras are read.
        if (Preferences.get(this, "IS_PRO_USER", false)) {
            Toast.makeText(this, "Already Pro User", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        carousel = findViewById(R.id.topCarousalView);
        circleLayout =  findViewById(R.id.circleLayout);
        startTrialButton = findViewById(R.id.startFreeTrialButton);
        progressBar = findViewById(R.id.progressBar);
        remainingTimeText = findViewById(R.id.offerRemainingTime);
        // The country comes from the device's default time zone, not from the account.
        country = CAUtility.getCountry(TimeZone.getDefault());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            paymentPackage = extras.getString("paymentPackage");
            url = extras.getString("url");

            Log.i("OfferTesting", "url = " + url);

            // Scheme and host prefixes are removed so that the same offer opened from different
            // link forms maps to the same saved start time. The more specific prefixes come before
            // the bare schemes, or the host would remain in the key.
            url = url.replace("android://com.SyleNex.japanese.english/", "");
            url = url.replace("https://helloenglish.com/", "");
            url = url.replace("http://helloenglish.com/", "");
            url = url.replace("https://www.helloenglish.com/", "");
            url = url.replace("http://www.helloenglish.com/", "");
            url = url.replace("android://", "");
            url = url.replace("https://", "");
            url = url.replace("http://", "");
            url = url.trim();

            Log.i("OfferTesting", "url = " + url);
            discount = extras.getString("discount", "");

            // The two-hour default applies unless the "time" extra gives minutes, so 30 becomes
            // 30*60*1000 = 1,800,000 ms.
            offerDuration = remainingMillis;
            offerMinutes = extras.getInt("time", -1);
            if (-1 != offerMinutes) {
                offerDuration = offerMinutes * 60 * 1000;
            }

            // Start times are kept per normalized link under "notificationTimeMap". The first
            // visit saves the current time, and later visits reuse it so the countdown does not
            // restart.
            HashMap<String, Long> urlTime = (HashMap<String, Long>)CAUtility.getObject(this,"notificationTimeMap");
            if(urlTime == null) {
                urlTime = new HashMap<>();
            }
            Log.i("OfferTesting", "timeMap = " + urlTime);

            if(urlTime.containsKey(url)) {
                startTime = urlTime.get(url);
            } else {
                isNewOffer = true;
                startTime =  Calendar.getInstance().getTime().getTime();
                urlTime.put(url, startTime);
                CAUtility.saveObject(this, urlTime,"notificationTimeMap");
            }


            pushSource = extras.getString("isPush", "");
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = getResources().getDisplayMetrics().density;

        isProUser = Preferences.get(this, "IS_PRO_USER", false);

        //Getting Google wallet price
        if (!isProUser && CAUtility.isValidString(paymentPackage)) {
            ArrayList<String> paymentPackageList = new ArrayList<String>();
            paymentPackageList.add(paymentPackage);

            new CAGoogleWalletPayment(this).fetchSkuDetails(paymentPackageList, "subs", new CAGoogleWalletPayment.PaymentAttr() {
                @Override
                public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> priceList) {

                    if(priceList == null)
                        return;

                    // Reads the entry for this package's id; the other fields below come from the
                    // same map.
                    HashMap<String,String> paymentDetailsMap = priceList.get(paymentPackage);
                    price = paymentDetailsMap.get("price");
                    String fullPrice = paymentDetailsMap.get("packagePriceFull");
                    if (CAUtility.isValidString(price) && CAUtility.isValidString(fullPrice) && !price.equalsIgnoreCase(fullPrice) ) {
                        billingOffer = "true";
                    }
                    currency = paymentDetailsMap.get("currency");
                    currencyISO = paymentDetailsMap.get("currencyISO");
                    String freeTrialPeriod = paymentDetailsMap.get("freeTrialPeriod");
                    freeDays = CAUtility.getDaysFromText(freeTrialPeriod);
                    String subscriptionPeriod = paymentDetailsMap.get("subscriptionPeriod");
                    subscriptionDays = CAUtility.getDaysFromText(subscriptionPeriod);

                    // Integer division by 30 maps common lengths to a period: 365 days gives 12,
                    // which is annual, and 180, 90 and 30 give 6, 3 and 1. A result of 0 is
                    // checked first and also counts as annual, and other results such as 2 keep
                    // the defaults.
                    int note = subscriptionDays/30;
                    if(note == 12 || note == 0){
                        billingPeriod ="annually";
                        validityText = "1 year";
                    } else if(note == 6){
                        billingPeriod = "halfYearly";
                        validityText = "6 month";
                    } else if(note == 3){
                        billingPeriod = "quarterly";
                        validityText = "3 month";
                    }else if(note == 1){
                        billingPeriod = "monthly";
                        validityText = "1 month";
                    } else if(note < 1){
                        billingPeriod = subscriptionDays+" days";
                        validityText = subscriptionDays+" days";
                    }

                    refreshOfferUi();

                    // For a newly opened offer that came from a push with source "1", an offer
                    // message with a claim link is built and stored on a background thread.
                    if(CAUtility.isValidString(pushSource) && "1".equalsIgnoreCase(pushSource) && isNewOffer){
                        isNewOffer = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = getString(freeDays == 0 ? R.string.offer_claim_text: R.string.offer_trial_claim_text);
                                msg = freeDays == 0 ? String.format(Locale.US, msg, CAUtility.isValidString(discount) ? discount+"%" : "")
                                        : String.format(Locale.US, msg, freeDays == 7 ? "1 "+ getString(R.string.week) :freeDays+" "+getString(R.string.days));
                                msg = msg.trim();
                                // The claim link adds the package, the discount, the minutes and
                                // the push source as path segments, each only when present, and
                                // ends with a LINK label inside the braces.
                                String claimUrl  = "{URL:android://com.SyleNex.japanese.english/proPurchase";
                                if(CAUtility.isValidString(paymentPackage)){
                                    claimUrl = claimUrl+"/"+paymentPackage;
                                    if(CAUtility.isValidString(discount)) {
                                        claimUrl += "/"+discount;
                                    }
                                    if (-1 != offerMinutes) {
                                        claimUrl += "/"+offerMinutes;
                                    }

                                    if(CAUtility.isValidString(pushSource)){
                                        claimUrl += "/"+pushSource;
                                    }
                                }

                                claimUrl += ";LINK:"+getString(R.string.offer_claim_button)+"}";

                                msg = msg + "\n\n" + claimUrl;
                                String myEmailId = Preferences.get(CAProPurchaseOfferActivity.this, "USER_EMAIL", "unknown");
                                long chatId = Calendar.getInstance().getTime().getTime();
                                // The message id is the current milliseconds plus a random number
                                // from 0 to 99,999.
                                String messageId = chatId + "_" + (int)(Math.random() * 100000);
                                CAChatMessage chatMessage = new CAChatMessage(msg, "", false, chatId, false, false, "");
                                chatMessage.setMessageId(messageId);
                                chatMessage.setMsgCategory("regular");
                                chatMessage.setCategoryName(getString(R.string.english_teacher));
                                HelplineData.storeChatMessage(chatMessage.getJSONFormat(), myEmailId);
                            }
                        }).start();

                    }

                }
            });
        }

        startTrialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openPayment();
            }
        });
        // Cancel logs a skip event, ignoring any failures, then leaves the screen through
        // onBackPressed.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    HashMap<String, String> eventParam = new HashMap<String, String>();
                    eventParam.put("Location", "ProPurchaseOfferScreen");
                    eventParam.put("Price", price + currencyISO);
                    CAUtility.event(CAProPurchaseOfferActivity.this, "ProOfferPlanSkipped", eventParam);
                    CAUtility.addProFunnelEventsToDB("ProOfferPlanSkipped", "ProPurchaseOfferScreen");
                    CAAnalyticsUtility.sendEvent("Pro", "ProOfferPlanSkipped", eventParam.toString());
                }
                catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }

                onBackPressed();
            }
        });

        // The tag list must exist before setupCarousel inflates the pages from it.
        buildOfferTags();
        setupCarousel();

        try {
            HashMap<String, String> eventParam = new HashMap<String, String>();
            eventParam.put("Location", "ProPurchaseOfferScreen");
            eventParam.put("Price", price + currencyISO);
            CAUtility.event(CAProPurchaseOfferActivity.this, "ProOfferPlanShown", eventParam);
            CAUtility.addProFunnelEventsToDB("ProOfferPlanShown", "ProPurchaseOfferScreen");
            CAAnalyticsUtility.sendEvent("Pro", "ProOfferPlanShown", eventParam.toString());
        }
        catch (Exception e) {
            try {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }catch (Exception e1) {
                if(CAUtility.isDebugModeOn)
                    e1.printStackTrace();
            }
        }

    }

    /**
     * Stops the countdown while the screen is hidden; onResume builds a new one from a freshly
     * computed remaining time.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Refreshes only after a price has arrived, because refreshOfferUi parses price as a float.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(CAUtility.isValidString(price)){
            refreshOfferUi();
        }
    }

    /**
     * Auto-flip runs only while the activity is visible; onStop stops it and clears the handler.
     */
    @Override
    public void onStart() {
        super.onStart();
        startAutoFlip();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAutoFlip();
    }
}
