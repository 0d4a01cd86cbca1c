/*
 * Shows a slide-up sheet for buying game tickets, built from a price list that is fetched from the
 * server when the object is constructed. Outside India, paid rows are refreshed with store prices
 * from CAGoogleWalletPayment before they are drawn. Paid rows open a payment screen for a result.
 * A row priced "0" gives tickets for watching rewarded video ads, capped at a per-window count
 * kept in Preferences, with a countdown until the window ends. The ad rows run a small state
 * machine in adState, adRequested and rewardReady, which the row click handlers and the ad
 * listener callbacks share. A granted reward rebuilds the list, animates a ticket icon upward and
 * posts the award to the server on a background thread, queueing it for later sync when it cannot
 * be sent.
 */
package com.SyleNex.practice.multiplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.SyleNex.admobs.RewardAdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CAGoogleWalletPayment;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles taps on the overlay, the close icon and the two progress views; each row gets its own
 * click listener in bindTicketView.
 */
public class BuyGameTicket implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult when a paid row is tapped; the host activity's
     * result handling must compare against this value.
     */
    public static final int BUY_TICKET_REQUEST = 234;
    public Activity activity;

    /**
     * Compared case-insensitively with "quizathon" to switch the sheet and rows to the blue theme
     * colours, and passed on to TicketSummary.
     */
    public String gameType;
    /**
     * Derived from the default time zone; "india" selects rupee prices and CAPaymentOptionActivity
     * instead of CAPaymentActivity.
     */
    public String country;
    /**
     * Holds the ticket count of the last paid row tapped, so the host can read it when the payment
     * result returns.
     */
    public String selectedTicket;

    /**
     * One row of the price list, with values kept as strings from the server. A price of exactly
     * "0" marks the free ad row, and only that row gets maxFreeAds and adWindowHours; for other
     * rows they stay 0.
     */
    public class TicketOption {
        public String productId;
        public String ticketCount;
        public String description;
        public String price;
        public String basePrice;
        /**
         * Percentage off, used to work back to the pre-discount price shown struck through.
         */
        public String discountPercent;
        public int maxFreeAds;
        public int adWindowHours;
        public String currencySymbol;
        public String currencyISO;
        public String currency;
    }

    /**
     * Null until the fetch task succeeds, then replaced as a whole list; store prices later
     * overwrite entries in place.
     */
    public ArrayList<TicketOption> ticketOptions;
    /**
     * Used as both placement arguments for RewardAdsSingletonClass and as the calledFrom analytics
     * attribute.
     */
    public String adPlacement = "buy_ticket_ad";
    /**
     * True from a tap on the free row until an ad callback or a rebuild clears it. It blocks
     * repeat taps and tells onRewardedVideoAdLoaded whether to show the ad at once.
     */
    public boolean adRequested;
    /**
     * Set by the ad callbacks and read by the free row's click handler; the bindTicketView
     * parameter of the same name is a separate value.
     */
    public int adState = 0; // 0 : Loading, 1 : Ready To Display, 2 : Needs A New Load
    /**
     * Only one countdown is kept: building a free row cancels the previous timer before starting
     * another, and hiding the sheet cancels it.
     */
    public CountDownTimer freeAdTimer;

    public RelativeLayout awardTicketLayout;
    public float density;
    /**
     * Target top margin, 16dp in pixels, where the award icon ends its upward animation.
     */
    public int iconOffset;
    /**
     * Set at tap time from the play button's on-screen position; it is where the award icon
     * starts.
     */
    public int startLeftMargin;
    public int startTopMargin;
    /**
     * Set in onRewarded and cleared when the ad closes, so the award animation plays once per
     * earned reward.
     */
    public boolean rewardReady;

    public BuyGameTicket(Activity activity, String gameType) {
        this.activity = activity;
        this.gameType = gameType;
        this.country = CAUtility.getCountry(TimeZone.getDefault());

        if("quizathon".equalsIgnoreCase(gameType)) {
            activity.findViewById(R.id.ticketBuyLayoutInner).setBackgroundColor(ContextCompat.getColor(activity, R.color.challenge_blue_color));

            ((TextView)activity.findViewById(R.id.buyHeading)).setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            ((TextView)activity.findViewById(R.id.buySubHeading)).setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            ((ImageView)activity.findViewById(R.id.closeBuy)).setColorFilter(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
        }

        // Registering listeners on the progress views makes them clickable, so taps on them are
        // consumed by the empty branches in onClick.
        activity.findViewById(R.id.ticketBuyLayout).setOnClickListener(this);
        activity.findViewById(R.id.closeBuy).setOnClickListener(this);
        activity.findViewById(R.id.paymentProgress).setOnClickListener(this);
        activity.findViewById(R.id.adProgress).setOnClickListener(this);

        awardTicketLayout = (RelativeLayout) activity.findViewById(R.id.awardTicketLayout);
        density = CAUtility.getDensity(activity);
        iconOffset = (int) (density * 16);

        // The fetch starts at once on the thread pool, so prices may arrive before or after
        // showBuyLayout; both paths end in buildPaymentList.
        new FetchTicketPricesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void hideBuyLayout() {
        // Returning early keeps a second hide from replaying the slide-out on a sheet that is
        // already gone.
        if(activity.findViewById(R.id.ticketBuyLayout).getVisibility() == View.GONE) {
            return;
        }

        final Animation slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_out_200ms);
        activity.findViewById(R.id.ticketBuyLayout).startAnimation(slideOutAnimation);
        slideOutAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                activity.findViewById(R.id.ticketBuyLayout).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                // Clearing the dim backdrop at the start lets the panel slide away without the
                // dark overlay behind it; the view becomes GONE only when the animation ends.
                activity.findViewById(R.id.ticketBuyLayout).setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            }
        });

        // Leaving the sheet stops the countdown and drops any pending ad request. An ad that
        // finishes loading later is not shown, because onRewardedVideoAdLoaded checks adRequested
        // and the ad progress view.
        if(freeAdTimer != null) {
            freeAdTimer.cancel();
        }
        adRequested = false;
        rewardReady = false;
        activity.findViewById(R.id.adProgress).setVisibility(View.GONE);
    }

    public void showBuyLayout() {
        if(activity.findViewById(R.id.ticketBuyLayout).getVisibility() == View.VISIBLE) {
            return;
        }

        final Animation slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.bottom_in_200ms);
        // The sheet must be VISIBLE before the slide-in, because bindTicketView checks this
        // visibility to decide whether to load an ad.
        activity.findViewById(R.id.ticketBuyLayout).setVisibility(View.VISIBLE);
        slideOutAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The semi-transparent black backdrop appears only once the slide finishes.
                // Rebuilding here is what loads an ad for the free row, since rows built while the
                // sheet was hidden got no ad click handler.
                activity.findViewById(R.id.ticketBuyLayout).setBackgroundColor(Color.parseColor("#90000000"));
                if(ticketOptions != null && ticketOptions.size() > 0) {
                    buildPaymentList();
                }
            }
        });
        activity.findViewById(R.id.ticketBuyLayout).startAnimation(slideOutAnimation);
    }

    public boolean isVisible() {
        if(activity.findViewById(R.id.ticketBuyLayout).getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps on the close icon or on the outer sheet view hide it; the two progress views land
        // here and do nothing.
        if(v == activity.findViewById(R.id.closeBuy) || v == activity.findViewById(R.id.ticketBuyLayout)) {
            hideBuyLayout();
        }
        if(v == activity.findViewById(R.id.ticketBuyLayoutInner)) {

        } else if(v == activity.findViewById(R.id.paymentProgress)) {

        } else if(v == activity.findViewById(R.id.adProgress)) {

        }
    }

    /**
     * Rebuilds every row from ticketOptions and needs it non-null; showBuyLayout checks this
     * before calling. Resetting adState and adRequested forgets any earlier ad state until the ad
     * listener reports again.
     */
    public final void buildPaymentList() {
        adState = 0;
        adRequested = false;

        activity.findViewById(R.id.paymentProgress).setVisibility(View.GONE);

        LinearLayout paymentList = (LinearLayout) activity.findViewById(R.id.paymentList);
        // Rows are recreated on each call, so old views and click handlers are discarded; the
        // countdown is handled separately through freeAdTimer.
        paymentList.removeAllViews();
        for (int i = 0; i < ticketOptions.size(); i++) {
            final TicketOption option = ticketOptions.get(i);
            final View itemView = LayoutInflater.from(paymentList.getContext()).inflate(R.layout.ticket_payment_item, paymentList, false);
            TextView buyTicketText = (TextView) itemView.findViewById(R.id.buyTicketText);
            LinearLayout buyButton = (LinearLayout) itemView.findViewById(R.id.buyButton);
            final TextView newPrice = (TextView) itemView.findViewById(R.id.newPrice);
            final TextView oldPrice = (TextView) itemView.findViewById(R.id.oldPrice);
            final LinearLayout playButton = (LinearLayout) itemView.findViewById(R.id.playButton);
            final TextView freeText = (TextView) itemView.findViewById(R.id.freeText);
            final TextView timeText = (TextView) itemView.findViewById(R.id.timeText);
            final ImageView adVideo = (ImageView) itemView.findViewById(R.id.adVideo);
            final TextView adLeft = (TextView) itemView.findViewById(R.id.adLeft);

            if("quizathon".equalsIgnoreCase(gameType)) {
                buyTicketText.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                newPrice.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                oldPrice.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                freeText.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                timeText.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                adLeft.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                adVideo.setColorFilter(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));

                buyButton.setBackgroundResource(R.drawable.button_theme1_10_gradient);
                playButton.setBackgroundResource(R.drawable.button_theme1_10_gradient);
            }

            buyTicketText.setText(option.ticketCount + " Tickets");
            // Price before the discount, shown struck through next to the current price
            String discountCost = null;
            try {
                // Works back from the discount. With price 60 and discount 40, 60*100/60 = 100.0
                // exceeds the price, so "%.2f" gives "100.00". A non-numeric price or discount
                // throws and leaves discountCost null, so no struck price is shown.
                if (CAUtility.isValidString(option.discountPercent)) {
                    float baseCost = Float.valueOf(option.price);
                    float discP = Float.valueOf(option.discountPercent);
                    discountCost = (baseCost * 100) / (100 - discP) + "";
                    // A pre-discount price that is not above the current one is dropped, so a
                    // discount of 0 or below shows no struck price.
                    if (baseCost >= Float.valueOf(discountCost)) {
                        discountCost = null;
                    } else {
                        discountCost = String.format(Locale.US, "%.2f", baseCost * 100 / (100 - discP));
                        // Whole amounts print without decimals, so 100 replaces "100.00". Others
                        // keep two decimals: price 49.99 at 50 percent off shows 99.98.
                        if (baseCost * 100 / (100 - discP) % 1 == 0) {
                            discountCost = (int) (baseCost * 100 / (100 - discP)) + "";
                        }
                    }
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            if(CAUtility.isValidString(discountCost)) {
                // The no-break space keeps the currency symbol and the amount on one line inside
                // the struck-through text.
                String strikedThrough = option.currencySymbol + "\u00A0" + discountCost;
                SpannableString spannableString = new SpannableString(strikedThrough);
                spannableString.setSpan(new StrikethroughSpan(), 0, strikedThrough.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                oldPrice.setText(spannableString);
                oldPrice.setVisibility(View.VISIBLE);
            }

            newPrice.setText(option.currencySymbol + " " + option.price);

            // Only a price that is exactly the string "0" becomes the free ad row, which shows the
            // play button in place of the buy button.
            if ("0".equalsIgnoreCase(option.price)) {
                // FREE_ADS_COUNT counts the rewards claimed in the current window and is kept in
                // Preferences. With max 3 and count 1 the text reads "2/3 Left".
                final int freeAdsCount = Preferences.get(activity, "FREE_ADS_COUNT", 0);
                final int maxFreeAds = option.maxFreeAds;
                adLeft.setText((maxFreeAds - freeAdsCount) + "/" + maxFreeAds + " Left");
                adLeft.setVisibility(View.VISIBLE);
                if(freeAdsCount < maxFreeAds){
                    adLeft.setText((maxFreeAds - freeAdsCount) + "/" + maxFreeAds + " Left");

                    final LinearLayout freeVideoLayout = (LinearLayout) itemView.findViewById(R.id.freeVideoLayout);
                    freeVideoLayout.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.GONE);

                    bindTicketView(itemView, option, 1);
                } else {
                    // The quota is used up, so the window end saved at the first reward decides
                    // between a reset and a countdown. It is stored as a string of epoch
                    // milliseconds; the default "0" is never after the current time, so it counts
                    // as expired.
                    final long endTime = Long.valueOf(Preferences.get(activity, "FREE_ADS_END_TIME", 0 + ""));
                    final long currentTime = Calendar.getInstance().getTime().getTime();
                    if(endTime <= currentTime) {
                        // An expired window resets the stored count, so the next reward starts a
                        // new window; the text shows the full quota.
                        Preferences.put(activity, "FREE_ADS_COUNT", 0);
                        adLeft.setText(maxFreeAds + "/" + maxFreeAds + " Left");

                        final LinearLayout freeVideoLayout = (LinearLayout) itemView.findViewById(R.id.freeVideoLayout);
                        freeVideoLayout.setVisibility(View.VISIBLE);
                        timeText.setVisibility(View.GONE);

                        bindTicketView(itemView, option, 1);
                    } else {
                        // With the window end 90 minutes away, diff is 5400000 ms. The timer then
                        // updates the text every second until it reaches zero.
                        long diff = endTime - currentTime;

                        timeText.setText(CAUtility.timeFormatString(diff));
                        if(freeAdTimer != null) {
                            freeAdTimer.cancel();
                        }
                        // When the countdown finishes, the row switches back to the ad offer with
                        // the same steps as the expired branch, without rebuilding the list.
                        freeAdTimer = new CountDownTimer(diff, 1000) {
                            @Override
                            public void onTick(long l) {
                                timeText.setText(CAUtility.timeFormatString(l));
                            }

                            @Override
                            public void onFinish() {
                                Preferences.put(activity, "FREE_ADS_COUNT", 0);
                                adLeft.setText(maxFreeAds + "/" + maxFreeAds + " Left");

                                final LinearLayout freeVideoLayout = (LinearLayout) itemView.findViewById(R.id.freeVideoLayout);
                                freeVideoLayout.setVisibility(View.VISIBLE);
                                timeText.setVisibility(View.GONE);

                                bindTicketView(itemView, option, 1);
                            }
                        }.start();
                        timeText.setVisibility(View.VISIBLE);

                        final LinearLayout freeVideoLayout = (LinearLayout) itemView.findViewById(R.id.freeVideoLayout);
                        freeVideoLayout.setVisibility(View.GONE);
                        // While waiting, the row is bound with mode 2, which attaches no click
                        // handler, so tapping it does nothing.
                        bindTicketView(itemView, option, 2);
                    }
                }

                playButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
            } else {
                // A paid row is bound to open the payment screen.
                bindTicketView(itemView, option, 0);
            }

            paymentList.addView(itemView);
        }
    }

    /**
     * The adState parameter is the row mode, not the field: 0 binds a purchase, 1 binds the ad
     * offer, and other values bind nothing. Mode 1 also needs the sheet to be visible; otherwise
     * no handler is set and no ad loads.
     */
    public final void bindTicketView(final View itemView, final TicketOption option, int adState) {
        adRequested = false;

        if(adState == 0) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTicket = option.ticketCount;
                    Intent intent = new Intent(activity, CAPaymentActivity.class);
                    if("india".equalsIgnoreCase(country)) {
                        intent = new Intent(activity, CAPaymentOptionActivity.class);
                    }
                    // amount and internationalAmount carry the displayed price, which may be the
                    // store's price string after the lookup; eventPrice keeps basePrice, the
                    // server figure.
                    intent.putExtra("amount", option.price);
                    intent.putExtra("internationalAmount", option.price);
                    intent.putExtra("location", "MultiplayerGame");
                    intent.putExtra("description", option.description);
                    intent.putExtra("productName", option.productId);
                    intent.putExtra("paymentPackage", option.productId);
                    intent.putExtra("eventPrice", option.basePrice);
                    intent.putExtra("currencyISO", option.currencyISO);
                    // The result comes back to the host activity with BUY_TICKET_REQUEST. Hiding
                    // the sheet afterwards also cancels any countdown.
                    activity.startActivityForResult(intent, BUY_TICKET_REQUEST);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    hideBuyLayout();
                }
            });
        } else if(adState == 1 && activity.findViewById(R.id.ticketBuyLayout).getVisibility() == View.VISIBLE) {
            // The ad starts loading as soon as the row is bound, so it may be ready before the
            // user taps.
            loadRewardAd(option);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag makes further taps do nothing until a callback or a rebuild clears
                    // it. A ready ad shows at once, and state 2 starts a new load under the
                    // progress view. In state 0 the progress view waits for
                    // onRewardedVideoAdLoaded to show the ad.
                    if(!adRequested) {
                        adRequested = true;
                        if(BuyGameTicket.this.adState == 1) {
                            displayRewardAd();
                        } else if(BuyGameTicket.this.adState == 2) {
                            activity.findViewById(R.id.adProgress).setVisibility(View.VISIBLE);
                            loadRewardAd(option);
                        } else {
                            activity.findViewById(R.id.adProgress).setVisibility(View.VISIBLE);
                        }

                        // Records the award icon's start point: the play button's centre on screen
                        // less 12dp each way. For a button at x 500, width 200 and density 2, the
                        // left margin is 500 + 100 - 24 = 576.
                        int[] location = new int[2];
                        LinearLayout playButton = (LinearLayout) v.findViewById(R.id.playButton);
                        playButton.getLocationOnScreen(location);
                        startLeftMargin = location[0] + (playButton.getMeasuredWidth()/2) - (int) (12 * density);
                        startTopMargin = location[1] + (playButton.getMeasuredHeight()/2) - (int) (12 * density);

                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) awardTicketLayout.getLayoutParams();
                        layoutParams.topMargin = startTopMargin;
                        layoutParams.leftMargin = startLeftMargin;
                        awardTicketLayout.setLayoutParams(layoutParams);

                        // Cleared so that closing an ad without a new reward does not replay the
                        // award animation.
                        rewardReady = false;
                    }
                }
            });
        }
    }

    /**
     * Initializes the shared reward ad through RewardAdsSingletonClass and sets a listener that
     * captures this option. The callbacks update adState, adRequested and rewardReady, which the
     * row click handler reads.
     */
    public final void loadRewardAd(final TicketOption option) {
        RewardAdsSingletonClass.initializeTranslationAd(activity, adPlacement, adPlacement, "1");
        RewardAdsSingletonClass.buyTicketAds.setRewardListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                adState = 0;
                adRequested = false;

                int freeAdsCount = Preferences.get(activity, "FREE_ADS_COUNT", 0);
                // The first reward of a window (count 0) sets the window end to now plus
                // adWindowHours; later rewards leave it unchanged. With a 24-hour window, the
                // quota resets 24 hours after the first ad.
                if(freeAdsCount == 0) {
                    final Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR, option.adWindowHours);
                    Preferences.put(activity, "FREE_ADS_END_TIME", calendar.getTime().getTime() + "");
                }

                // The prefix increment also updates the local, so postTicketAward receives the new
                // count, for example 1 after the first reward.
                Preferences.put(activity, "FREE_ADS_COUNT", ++freeAdsCount);

                // Rebuilding refreshes the quota text and, while the count is under the limit and
                // the sheet is visible, loads the next ad.
                buildPaymentList();
                CALogUtility.i("TicketBuy", "onRewarded");
                postTicketAward(option.ticketCount, freeAdsCount);

                // If onRewardedVideoAdClosed arrives after this, it sees the flag and runs the
                // ticket animation.
                rewardReady = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                CALogUtility.i("TicketBuy", "onRewardedVideoAdLeftApplication");
                // State 2 makes the next tap start a fresh load, because a shown ad cannot be
                // reused.
                adState = 2;
                adRequested = false;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                CALogUtility.i("TicketBuy", "onRewardedVideoAdClosed");
                adState = 2;
                adRequested = false;

                // The animation runs only if onRewarded set rewardReady before the close;
                // animateTicketToPosition clears the flag in every case.
                animateTicketToPosition();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                CALogUtility.i("TicketBuy", "onRewardedVideoAdFailedToLoad : " + errorCode);
                // The toast appears only for error code 3 while a user tap is pending; failed
                // loads in the background stay silent. State 2 makes the next tap start a fresh
                // load.
                if(errorCode == 3 && adRequested) {
                    Toast.makeText(activity, "No ad available try again later", Toast.LENGTH_SHORT).show();
                }
                activity.findViewById(R.id.adProgress).setVisibility(View.GONE);
                adRequested = false;
                adState = 2;

                rewardReady = false;
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                adState = 1;

                rewardReady = false;

                CALogUtility.i("TicketBuy", "onRewardedVideoAdLoaded");
                try {
                    HashMap<String, String> attributes = new HashMap<String, String>();
                    attributes.put("calledFrom", adPlacement);
                    CAUtility.event(activity, "AdRewardRequestMet", attributes);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardRequestMet", attributes.toString());
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // A user who tapped while the ad was loading sees the progress view. When that
                // view and adRequested are both set, the ad is shown now instead of waiting for
                // another tap.
                if(activity.findViewById(R.id.adProgress).getVisibility() == View.VISIBLE && adRequested) {
                    displayRewardAd();
                }
                activity.findViewById(R.id.adProgress).setVisibility(View.GONE);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                CALogUtility.i("TicketBuy", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                CALogUtility.i("TicketBuy", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted() {
                CALogUtility.i("TicketBuy", "onRewardedVideoCompleted");
                adState = 2;
                adRequested = false;
            }
        });
    }

    public final void displayRewardAd() {
        // Shows the ad only when a user tap is pending, so a load finishing with no tap never
        // reaches the show call.
        if(!adRequested) {
            return;
        }
        RewardAdsSingletonClass.showTranslationAD(activity, adPlacement, 1, 0, adPlacement);

        try {
            CAUtility.event(activity, "Rewared_Video_Seen", null);
            CAAnalyticsUtility.sendEvent("advertisements", "Rewared_Video_Seen", "Rewared_Video_Seen");
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public final void animateTicketToPosition() {
        // Moves the award icon's top margin from the tapped row's position up to 16dp over one
        // second, then hides it. The left margin stays where the tap placed it.
        if(rewardReady) {
            final ValueAnimator animator = ValueAnimator.ofInt(startTopMargin, iconOffset);
            animator.setDuration(1000);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) awardTicketLayout.getLayoutParams();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    layoutParams.topMargin = val;
                    awardTicketLayout.setLayoutParams(layoutParams);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    awardTicketLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            awardTicketLayout.setVisibility(View.VISIBLE);
            animator.start();
        }

        rewardReady = false;
    }

    /**
     * Loads the price list once. The progress view covers the list while the server call runs on a
     * pool thread; the result then leads either to a store price lookup or straight to building
     * the rows.
     */
    public class FetchTicketPricesTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled only outside India and only for products whose other_price is not "0"; these ids
         * are the ones looked up in the store.
         */
        public ArrayList<String> paidProductIds = new ArrayList<>();

        @Override
        public void onPreExecute() {
            activity.findViewById(R.id.paymentProgress).setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("payments", "true"));
                // The call is synchronous, so it must stay off the main thread; any network or
                // JSON error lands in the catch and returns false.
                String response = CAServerInterface.callPHPActionSync(activity, "getUserTicketPricing", params);
                JSONObject object = new JSONObject(response);
                // Success needs only the "success" key. If its value is not an array, true is
                // still returned and ticketOptions keeps its earlier value.
                if(object.has("success")) {
                    JSONArray pricesArray = object.optJSONArray("success");
                    if(pricesArray != null) {
                        ArrayList<TicketOption> fetchedOptions = new ArrayList<>();
                        for (int i = 0; i < pricesArray.length(); i++) {
                            JSONObject option = pricesArray.optJSONObject(i);
                            TicketOption ticketOption = new TicketOption();
                            ticketOption.productId = option.optString("product");
                            // The count comes from "ticket", falling back to "tickets" when that
                            // key is absent.
                            ticketOption.ticketCount = option.optString("ticket", option.optString("tickets"));
                            if("india".equalsIgnoreCase(country)) {
                                ticketOption.currencySymbol = "Rs.";
                                ticketOption.currencyISO = "INR";
                                ticketOption.currency = "INR";
                                ticketOption.price = option.optString("india_price");
                                ticketOption.basePrice = ticketOption.price;
                            } else {
                                if(!"0".equalsIgnoreCase(option.optString("other_price"))) {
                                    paidProductIds.add(option.optString("product"));
                                }
                                ticketOption.currencyISO = "$";
                                ticketOption.currency = "$";
                                ticketOption.currencySymbol = "$";
                                ticketOption.price = option.optString("other_price");
                                ticketOption.basePrice = ticketOption.price;
                            }
                            ticketOption.description = "Buy tickets worth " + ticketOption.currencySymbol + " " + ticketOption.price;
                            ticketOption.discountPercent = option.optString("discount");
                            // Only the free row reads max and time; optInt gives 0 for a missing
                            // key.
                            if("0".equalsIgnoreCase(ticketOption.price)) {
                                ticketOption.maxFreeAds = option.optInt("max");
                                ticketOption.adWindowHours = option.optInt("time");
                            }
                            fetchedOptions.add(ticketOption);
                        }
                        // The list is swapped in a single assignment after every row parses, so an
                        // exception part way through leaves the previous list in place.
                        ticketOptions = fetchedOptions;
                    }

                    return true;
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {
            if(success) {
                // With paid ids, rows are built only after the store answers. For products the
                // store returns, store price and currency replace the server values; other rows
                // keep theirs. Without paid ids, the rows are built at once.
                if(paidProductIds != null && paidProductIds.size() > 0) {
                    CAGoogleWalletPayment caGoogleWalletPayment = new CAGoogleWalletPayment(activity);
                    caGoogleWalletPayment.fetchSkuDetails(paidProductIds, "inapp",
                            new CAGoogleWalletPayment.PaymentAttr() {
                                @Override
                                public void googleWalletPriceListener(final HashMap<String, HashMap<String, String>> priceMap) {
                                    // A failure while copying prices is logged in debug mode, and
                                    // the list is still built with whatever was already copied.
                                    try {
                                        for (int i = 0; i < ticketOptions.size(); i++) {
                                            String productId = ticketOptions.get(i).productId;
                                            if (priceMap.containsKey(productId)) {
                                                String price = priceMap.get(productId).get("price");
                                                String currency = priceMap.get(productId).get("currency");
                                                String currencyISO = priceMap.get(productId).get("currencyISO");

                                                ticketOptions.get(i).price = price;
                                                ticketOptions.get(i).currencySymbol = currency;
                                                ticketOptions.get(i).currencyISO = currencyISO;
                                            }
                                        }
                                    } catch (Exception e) {
                                        if (CAUtility.isDebugModeOn) {
                                            e.printStackTrace();
                                        }
                                    }
                                    buildPaymentList();
                                }
                            });
                } else {
                    buildPaymentList();
                }
            } else {
                // On failure the progress view is hidden and the list stays empty; this task does
                // not retry.
                activity.findViewById(R.id.paymentProgress).setVisibility(View.GONE);
                Toast.makeText(activity, "Unable to load ticket prices, try again later", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reports an ad reward on a new thread, because the server call is synchronous. It sends the
     * user id, ticket count, hello code, language ids and adNumber, with earnedVia set to
     * ADS_BONUS.
     */
    public final void postTicketAward(final String tickets, final int adNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                parameters.add(new CAServerParameter("email", UserEarning.getUserId(activity.getApplicationContext())));
                parameters.add(new CAServerParameter("ticketsUtility", "true"));
                parameters.add(new CAServerParameter("earnedVia", "ADS_BONUS"));
                parameters.add(new CAServerParameter("tickets", tickets));
                parameters.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(activity)));

                Defaults defaultValues = Defaults.getInstance(activity.getApplicationContext());
                parameters.add(new CAServerParameter("nativeLanguageId", defaultValues.fromLanguageId + ""));
                parameters.add(new CAServerParameter("learningLanguageId", defaultValues.toLanguageId + ""));
                parameters.add(new CAServerParameter("adNumber", adNumber + ""));

                // sent marks a confirmed award, so an exception after success, for example while
                // creating TicketSummary, does not queue the same award again.
                boolean sent = false;
                try {
                    if(CAUtility.isConnectedToInternet(activity.getApplicationContext())) {
                        String response = CAServerInterface.callPHPActionSync(activity.getApplicationContext(), "awardsTickets", parameters);
                        JSONObject object = new JSONObject(response);
                        // A reply without "success", no connection, or an exception before
                        // confirmation each queue the same parameters in the unsynced list instead
                        // of dropping the award.
                        if(!object.has("success")) {
                            CAUtility.addToUnsyncedList(activity.getApplicationContext(), "https://app.example/english-app/home.php", "awardsTickets", parameters);
                        } else {
                            sent = true;
                            // A confirmed award creates a TicketSummary for this game type.
                            new TicketSummary(activity, gameType);
                        }
                    } else {
                        CAUtility.addToUnsyncedList(activity.getApplicationContext(), "https://app.example/english-app/home.php", "awardsTickets", parameters);
                    }
                } catch (Exception e) {
                    if(!sent) {
                        CAUtility.addToUnsyncedList(activity.getApplicationContext(), "https://app.example/english-app/home.php", "awardsTickets", parameters);
                    }
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }).start();
    }
}
