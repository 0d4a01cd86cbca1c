/*
 * Shows a paid-plan screen with an auto-advancing page flipper, plan prices and purchase handling.
 * As written, onCreate only reads the launch extras, forwards them to
 * CAProFeatureFragmentListActivity and finishes. The rest of the class handles the page flipper,
 * the prices and the purchase result. A main-looper Handler drives a loop: the runnable advances a
 * page, animateIndicators scales the dots, and the growing animation's end schedules the next run.
 * onStart starts that loop and onStop breaks it by nulling the handler. setCurrentPrice builds the
 * price text for the chosen plan, and onSuccess either sends a gift message to support or records
 * a purchase for the user.
 */
package com.SyleNex.proMode;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.gcm.GCMServerUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class CAProFeatureListNew  extends CAActivity {
    private AutoCompleteTextView friendSearch;
    private String planDetails;
    private ProPaymentItem selectedPayment;
    private String descriptionText;
    private LinearLayout continueButton;
    private boolean asGift;
    private ViewFlipper pageFlipper;
    private LinearLayout indicatorLayout;
    /**
     * Both scale pivots are this value times 5, in absolute pixels. At 0 every indicator scales
     * from its top-left corner.
     */
    private float pivotOffset = 0;
    private boolean trialUsed, paymentScreen, isGoldFeature ;
    /**
     * location starts as "". Whenever launch extras exist it is replaced by the "Location" extra,
     * which is null if that key is absent.
     */
    private String offerMessage = "", giftMessage, senderImage, promoText, categoryName, categoryTitle, packageValidity, location="";
    /**
     * A null handler is the stop signal for auto-sliding. The runnable and the animation listener
     * both check it before doing any work.
     */
    private Handler autoSlideHandler;
    private TextView offerView;
    private String currency="Rs";

    @Override
    public void onStart() {
        super.onStart();
        // Starts the auto-slide timer each time the screen becomes visible.
        scheduleAutoSlide();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the pending slide and nulls the handler, so a running indicator animation will not
        // re-arm the loop after the screen is hidden.
        cancelAutoSlide();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports the screen name for analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Replaces the purchase controls with a confirmation line. It hides the continue button, the
     * description and the arrow.
     */
    private void showProActivated() {
        String validTill = Preferences.get(getApplicationContext(), "PRO_USER_VALID_TILL", "");
        boolean isTrial = Preferences.get(getApplicationContext(), "KEY_IS_TRIAL", false);
        TextView proMessage = (TextView) findViewById(R.id.proMessage);
        // The date comes from the "PRO_USER_VALID_TILL" preference and is "" if that preference
        // was never stored.
        proMessage.setText(String.format(Locale.US, getString(R.string.pro_activated_till_date), validTill));
        Log.d("ValidTrial", "trial is " + isTrial);
        // A trial activation overwrites the text just set with the trial wording, using the same
        // date.
        if(isTrial) {
            proMessage.setText(String.format(Locale.US, getString(R.string.pro_activated_trial_till_date), validTill));
        }
        proMessage.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.GONE);
        findViewById(R.id.description).setVisibility(View.GONE);
        findViewById(R.id.arrow).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 512 with RESULT_OK counts as a purchase. The payment id falls back to
        // "NA" when it is not stored.
        if(requestCode == 512 && resultCode == RESULT_OK) {
            onSuccess(Preferences.get(this,"PAYMENT_ID","NA"));
        }
    }

    /**
     * Animates the page dots for a swipe. It must run before the flipper changes pages, because it
     * reads the displayed child as the page being left. anim1 grows a dot from 1 to 1.2 and anim2
     * shrinks one back, and setFillAfter keeps each dot at its end scale.
     */
    private void animateIndicators(String swipeSide) {
        // load the animation
        ScaleAnimation anim1 = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                pivotOffset*5, pivotOffset*5);
        ScaleAnimation anim2 = new ScaleAnimation(1.2f, 1f, 1.2f, 1f,
                pivotOffset*5, pivotOffset*5);

        // set animation duration
        anim1.setDuration(400);
        anim1.setStartOffset(0);
        anim1.setFillAfter(true);
        // set animation duration
        anim2.setDuration(400);
        anim2.setStartOffset(0);
        anim2.setFillAfter(true);
        // The end of the growing animation schedules the next auto-slide. This listener is what
        // keeps the slideshow looping, and it stops once cancelAutoSlide has nulled the handler.
        anim1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if(autoSlideHandler == null) {
                    return;
                }
                scheduleAutoSlide();
            }
        });

        // save indicator references in an array, one per indicator
        ImageView[] indicators = new ImageView[indicatorLayout.getChildCount()];

        for(int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
            // Clearing any earlier animation resets every dot before the new pair starts.
            indicators[i].setAnimation(null);
        }

        // get current position of the slides
        int displayedChild = pageFlipper.getDisplayedChild();


        // A left swipe means moving to the next page. Any other value is treated as a move to the
        // previous page.
        if(swipeSide.equalsIgnoreCase("left")) {
            // check if our slides are at the end
            if (displayedChild >= (pageFlipper.getChildCount()-1)) {
                // restart the animation between the last to the first indicator
                indicators[indicatorLayout.getChildCount()-1].startAnimation(anim2);
                indicators[0].startAnimation(anim1);
            } else {
                // get the index of the current and next indicator
                int current = displayedChild;
                int next = displayedChild + 1;

                // run animation on the next and current indicator
                indicators[current].startAnimation(anim2);
                indicators[next].startAnimation(anim1);
            }
        }
        else {
            // On the first page navigatePage does not move. The second startAnimation replaces the
            // first on the same view, so dot 0 ends grown, and the listener still schedules the
            // next slide.
            if (displayedChild == 0) {
                // at the first slide, animate only the first indicator
                indicators[0].startAnimation(anim2);
                indicators[0].startAnimation(anim1);
            } else {
                // get the index of the current and previous indicator
                int current = displayedChild;
                int prev = displayedChild - 1;

                // run animation on the prev and current indicator
                indicators[current].startAnimation(anim2);
                indicators[prev].startAnimation(anim1);
            }
        }
    }

    /**
     * Needs selectedPayment to be set, so it is called from setCurrentPrice after that assignment.
     * A non-empty custom giftMessage replaces the default template.
     */
    private void initGiftMessage() {
        String defaultGiftMessage = getString(R.string.pro_gift_default_message);
        if(CAUtility.isValidString(giftMessage)) {
            defaultGiftMessage = giftMessage;
        }

        // The template is filled with the plan validity as its format argument.
        defaultGiftMessage = String.format(Locale.US, defaultGiftMessage, selectedPayment.validity);

        ((TextView) findViewById(R.id.msgTitle)).setText(defaultGiftMessage);
        ((EditText) findViewById(R.id.customMessage)).setText(defaultGiftMessage);
        ((EditText) findViewById(R.id.customMessage)).setSelection(defaultGiftMessage.length());
    }

    /**
     * Each run advances one page with right-in and left-out animations. It does not repost itself:
     * the next run is scheduled from anim1's end listener in animateIndicators.
     */
    private Runnable autoSlideRunnable = new Runnable() {
        @Override
        public void run() {
            if(autoSlideHandler == null) {
                return;
            }
            pageFlipper.setInAnimation(CAProFeatureListNew.this, R.anim.right_in);
            pageFlipper.setOutAnimation(CAProFeatureListNew.this, R.anim.left_out);

            navigatePage("left");

            if(autoSlideHandler == null) {
                return;
            }
        }
    };

    /**
     * Left always advances, and showNext wraps from the last page to the first. Right moves back
     * only when not already on page 0. Afterwards the dot for the shown page is tinted green and
     * every other dot grey.
     */
    private void navigatePage(String swipeSide) {
        // get the current child
        int currentChild = pageFlipper.getDisplayedChild();

        // initialize animation for the current child
        animateIndicators(swipeSide);

        // check if to swipe left or right
        if(swipeSide.equals("left")) {
            // animate for swipe to left
            pageFlipper.showNext();
        } else if (currentChild != 0) {
            // animate for swipe to right
            pageFlipper.showPrevious();
        }

        currentChild = pageFlipper.getDisplayedChild();
        for(int i = 0; i <indicatorLayout.getChildCount(); i++) {
            ImageView indicator = (ImageView) indicatorLayout.getChildAt(i);
            if(i == currentChild) {
                indicator.setColorFilter(ContextCompat.getColor(this, R.color.ca_green));
            } else {
                indicator.setColorFilter(ContextCompat.getColor(this, R.color.grey_a));
            }
        }
    }

    /**
     * The handler is created lazily on the main looper. Removing pending callbacks first keeps at
     * most one slide queued, so each call restarts the 4000 ms wait.
     */
    private void scheduleAutoSlide() {
        if(autoSlideHandler == null) {
            autoSlideHandler = new Handler(getMainLooper());
        }
        autoSlideHandler.removeCallbacks(autoSlideRunnable);
        autoSlideHandler.postDelayed(autoSlideRunnable, 4000);
    }

    /**
     * Nulling the handler makes the runnable and the animation listener return early, which ends
     * the loop.
     */
    private void cancelAutoSlide() {
        if(autoSlideHandler != null) {
            autoSlideHandler.removeCallbacks(autoSlideRunnable);
            autoSlideHandler = null;
        }
    }

    /**
     * No layout is set here. The activity only forwards its launch to
     * CAProFeatureFragmentListActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            packageValidity = bundle.getString("packageValidity");
            paymentScreen = bundle.getBoolean("isPaymentScreen");
            location = bundle.getString("Location");
            asGift = bundle.getBoolean("asGift");

            isGoldFeature = bundle.getBoolean("isGoldFeature");
            // The fullscreen theme applies only when the launch is not a gold-feature launch.
            if(!isGoldFeature){
                setTheme(R.style.SyleNex_AppCompatTheme_Activity_Fullscreen);
            }

        }
        Log.d("NewOldProFlow","REdirecting");
        Intent intent = new Intent(this, CAProFeatureFragmentListActivity.class);
        if(bundle!=null){
            // All original extras are forwarded unchanged. Two extras are then added on top:
            // "isCalledFromActivity" and "calledFrom", which carries location.
            intent.putExtras(bundle);
        }
        intent.putExtra("isCalledFromActivity", true);
        intent.putExtra("calledFrom", location);
        startActivity(intent);
        // Finishing right after starting the other screen keeps this activity out of the back
        // stack.
        finish();
    }

    /**
     * A purchase result takes one of two paths. A valid categoryName selects the gift path, which
     * messages support and opens the chat. Otherwise the purchase is recorded for the current
     * user.
     */
    public void onSuccess(String paymentId) {
        if (CAUtility.isValidString(categoryName)) {
            // %1$s is filled with categoryTitle.
            String successMessage = "You have successfully purchased HelloEnglish Pro for %1$s as gift for ";
            Toast.makeText(getApplicationContext(),String.format(Locale.US, successMessage, categoryTitle), Toast.LENGTH_SHORT).show();

            // Storing and sending the message run on a worker thread. Opening the chat is then
            // posted back to the UI thread.
            Thread senderPromotionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String promotionText = promoText + "\n\n"+
                            getString(R.string.learn_text)+
                            "\nhttps://app.example/premium/features/pro";
                    String userEmail = Preferences.get(getApplicationContext(),"USER_EMAIL","unknown");
                    Calendar cal 	= Calendar.getInstance();
                    Date now 		= cal.getTime();
                    long timestamp 	= now.getTime();
                    // The id is the current time in milliseconds, an underscore and a random
                    // number from 0 to 99999. For example, timestamp 1234 with random 567 gives
                    // "1234_567".
                    String messageId = "" + timestamp + "_" + ((int) (Math.random()*100000));
                    final CAChatMessage chatMessage = new CAChatMessage(promotionText, "", true, timestamp, true, false, "");
                    chatMessage.setMessageId(messageId);
                    chatMessage.setMsgCategory(categoryName);
                    chatMessage.setCategoryName(categoryTitle);
                    // The message is stored locally under the user's email, which falls back to
                    // "unknown", before the same text is sent to support.
                    HelplineData.storeChatMessage(chatMessage.getJSONFormat(), userEmail);
                    sendMessageToServer(promotionText, categoryName);
                    CAProFeatureListNew.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have been destroyed while the worker thread ran, so
                            // no new screen is opened in that case.
                            if(CAUtility.isActivityDestroyed(CAProFeatureListNew.this)){
                                return;
                            }
                            Intent intent = new Intent(CAProFeatureListNew.this, CAChatWithSupport.class);
                            intent.putExtra("senderImage",senderImage);

                            HelplineCategory category = new HelplineCategory();
                            category.categoryName = categoryName;
                            category.categoryTitle = categoryTitle;
                            category.senderImage = senderImage;

                            intent.putExtra("category", category);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            });
            senderPromotionThread.start();
        } else {
            // The broadcast with "EXTRA_ORG" 0 asks local listeners to refresh. The preferences
            // then mark the user as paid, and setResult lets the caller see success.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(CAProFeatureListNew.this);
            Intent intent = new Intent("ACTION_REFRESH_LIST");
            intent.putExtra("EXTRA_ORG", 0);
            broadcastManager.sendBroadcast(intent);

            Preferences.put(getApplicationContext(), "PRO_PURCHASED_PLAN", selectedPayment.validity);
            Preferences.put(getApplicationContext(), "IS_PRO_USER", true);
            setResult(RESULT_OK);

            String price = "";
            if(selectedPayment != null) {
                // Price text is the payment's count and title joined by a space.
                price = selectedPayment.count +" " + selectedPayment.title;
            }

            showProActivated();
            CAUtility.showProPlanPurchaseDialog(this, paymentId, price, "HelloEnglishPro", "Hello English Pro");
        }
    }

    /**
     * compare always returns 0, so every pair of items counts as equal.
     */
    public class FriendComparator  implements Comparator<FriendComparator> {

        @Override
        public int compare(FriendComparator lhs, FriendComparator rhs) {
            return 0;
        }
    }

    /**
     * Sends the message with type "regular", the category and the user's hello code to support
     * through GCMServerUtilities. The hello code falls back to "NA".
     */
    public void sendMessageToServer(String message, String categoryName) {
        GCMServerUtilities	gcmUtil				= new GCMServerUtilities(this);
        ArrayList<CAServerParameter> params				= new ArrayList<>();
        params.add(new CAServerParameter("msgtype", "regular"));
        params.add(new CAServerParameter("message", message));
        params.add(new CAServerParameter("ct",categoryName));
        params.add(new CAServerParameter("user_helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE","NA")));
        gcmUtil.sendMessageToSupport(params, false);
    }


    /**
     * Tapping the plan that is already selected acts as pressing continue. callOnClick is used
     * from API 15, and older versions fall back to performClick.
     */
    public void setCurrentPrice(ProPaymentItem selectedPrice) {
        if(selectedPayment != null && selectedPayment.isSelected) {
            if(selectedPayment.equals(selectedPrice)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    continueButton.callOnClick();
                } else {
                    continueButton.performClick();
                }
                return;
            }
        }

        // Any other choice becomes the new selection and re-renders the gift message, offer,
        // description and button text.
        this.selectedPayment = selectedPrice;
        int freeTrial = selectedPayment.freeDays;

        // Load gift message here
        if(asGift) {
            initGiftMessage();
        }

        if(CAUtility.isValidString(selectedPayment.offerString)) {
            offerView.setText(Html.fromHtml(selectedPayment.offerString));
            offerView.setVisibility(View.VISIBLE);
        }

        // The per-month figure is computed only for quarterly and yearly plans. For example, a
        // total of 1200 for "1 year" gives 1200 / 12 = 100, and 299 for "3 month" gives 99.67,
        // which rounds to "100".
        Float totalDays = 1f;
        Float totalPriceFloat = Float.valueOf(selectedPrice.totalPrice);
        float monthlyPrice = 0f;
        String monthly = "";
        if("3 month".equalsIgnoreCase(selectedPayment.validity)) {
            totalDays = Float.valueOf(3f);
            monthlyPrice = totalPriceFloat/totalDays;

        } else if("1 year".equalsIgnoreCase(selectedPayment.validity)) {
            totalDays = Float.valueOf(12f);
            monthlyPrice = totalPriceFloat/totalDays;
        }

        if("3 month".equalsIgnoreCase(selectedPayment.validity) || "1 year".equalsIgnoreCase(selectedPayment.validity)) {
            monthly = String.valueOf(Math.round(monthlyPrice));
        }

        // Math.round rounds half up, so a total of "499.5" is shown as "500".
        String totalPrice = String.valueOf(Math.round(totalPriceFloat));
        String oldTotalPrice = "";
        // The "1 month" plan gets no per-month suffix.
        if("1 month".equalsIgnoreCase(selectedPayment.validity)) {
            descriptionText = planDetails = String.format(Locale.US, getString(R.string.pro_plan_details), selectedPayment.currency, totalPrice, "month", "");
            // When the trial is unused and the plan has free days, the trial wording replaces the
            // plan wording.
            if(!trialUsed && freeTrial > 0) {
                descriptionText = String.format(Locale.US, getString(R.string.pro_free_trial_paid_text), selectedPayment.currency, totalPrice, "month");
            }

            // An oldPriceTotal of "0" means no old price. Otherwise both prices are passed with
            // their currency, old first, for example "Rs 999" and "Rs 499", and the suffix
            // argument is "".
            if(!"0".equalsIgnoreCase(selectedPayment.oldPriceTotal)) { // If old price is recorded
                oldTotalPrice = String.valueOf(Math.round(Float.valueOf(selectedPayment.oldPriceTotal)));
                descriptionText = String.format(Locale.US, getString(R.string.pro_plan_details), selectedPayment.currency + " " + oldTotalPrice, selectedPayment.currency + " " + totalPrice, "month", "");
                if(!trialUsed && freeTrial > 0) {
                    descriptionText = String.format(Locale.US, getString(R.string.pro_free_trial_paid_text), selectedPayment.currency + " " + oldTotalPrice, selectedPayment.currency + " " + totalPrice, "month");
                }
            }

        } else if("3 month".equalsIgnoreCase(selectedPayment.validity)) {
            descriptionText = planDetails = String.format(Locale.US, getString(R.string.pro_plan_details), selectedPayment.currency, totalPrice, "quarter", " (" + selectedPayment.currency  + " " + monthly + "/" + ("month") +")");
            if(!trialUsed && freeTrial > 0) {
                descriptionText = String.format(Locale.US, getString(R.string.pro_free_trial_paid_text), selectedPayment.currency, totalPrice, "quarter");
            }

            if(!"0".equalsIgnoreCase(selectedPayment.oldPriceTotal)) { // If old price is recorded
                oldTotalPrice = String.valueOf(Math.round(Float.valueOf(selectedPayment.oldPriceTotal)));
                descriptionText = String.format(Locale.US, getString(R.string.pro_plan_details), selectedPayment.currency + " " + oldTotalPrice, selectedPayment.currency + " " + totalPrice, "quarter", "");
                if(!trialUsed && freeTrial > 0) {
                    descriptionText = String.format(Locale.US, getString(R.string.pro_free_trial_paid_text), selectedPayment.currency + " " + oldTotalPrice, selectedPayment.currency + " " + totalPrice, "quarter");
                }
            }

        } else {
            descriptionText = planDetails = String.format(Locale.US, getString(R.string.pro_plan_details), selectedPayment.currency, totalPrice, "year", " (" + selectedPayment.currency  + " " + monthly + "/" +("month") +")");
            if(!trialUsed && freeTrial > 0) {
                descriptionText = String.format(Locale.US, getString(R.string.pro_free_trial_paid_text), selectedPayment.currency, totalPrice, "year");
            }

            if(!"0".equalsIgnoreCase(selectedPayment.oldPriceTotal)) { // If old price is recorded
                oldTotalPrice = String.valueOf(Math.round(Float.valueOf(selectedPayment.oldPriceTotal)));
                descriptionText = String.format(Locale.US, getString(R.string.pro_plan_details), selectedPayment.currency + " " + oldTotalPrice, selectedPayment.currency + " " + totalPrice, "year", "");
                if(!trialUsed && freeTrial > 0) {
                    descriptionText = String.format(Locale.US, getString(R.string.pro_free_trial_paid_text), selectedPayment.currency + " " + oldTotalPrice, selectedPayment.currency + " " + totalPrice, "year");
                }
            }
        }

        // The strikethrough covers the first characters of the text, as many as currency, a space
        // and the old price take up, for example 6 for "Rs 999". It lines up with the old price
        // only when the formatted text starts with it.
        if(!"0".equalsIgnoreCase(selectedPayment.oldPriceTotal)) {
            SpannableString descriptionSpannableText = new SpannableString(descriptionText);
            descriptionSpannableText.setSpan(new StrikethroughSpan(), 0, (selectedPrice.currency + " " + oldTotalPrice).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView)findViewById(R.id.description)).setText(descriptionSpannableText);
            // The offer line prefers the plan's HTML offer string. Otherwise it falls back to
            // "Extra N% off" using offerDiscount.
            if(CAUtility.isValidString(selectedPayment.offerString)) {
                ((TextView)findViewById(R.id.offerDescription)).setText(Html.fromHtml(selectedPayment.offerString));
            } else {
                ((TextView)findViewById(R.id.offerDescription)).setText("Extra " + selectedPayment.offerDiscount + "% off");
            }
            findViewById(R.id.offerDescription).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.offerDescription).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.description)).setText(descriptionText);
        }

        // The continue button shows the number of free trial days only when a trial is still
        // available.
        if(!trialUsed && freeTrial > 0) {
            ((TextView) findViewById(R.id.continueButtonText)).setText(String.format(Locale.US, getString(R.string.pro_free_trial), "" + freeTrial));
        }
    }

    /**
     * Swaps the friend search field for the selected friend's row and sets the row's text colors.
     */
    public void setFriendItem(FriendComparator friendComparatorItem) {
        findViewById(R.id.listItem).setVisibility(View.VISIBLE);
        friendSearch.setVisibility(View.GONE);

        ImageView userImage = (ImageView)findViewById(R.id.userImage);
        TextView userName = (TextView) findViewById(R.id.userName);
        TextView userHelloCode = (TextView) findViewById(R.id.userHelloCode);
        TextView userAddress = (TextView) findViewById(R.id.userAddress);
        userName.setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
        userHelloCode.setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
        userAddress.setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
        throw null;
    }

    /**
     * Shows the purchase warning dialog.
     */
    public void showPurchaseWarningDialog(String title, String message, final FriendComparator friendComparatorItem) {
        // Builds the dialog from the custom alert_dialog layout, with the positive button in green
        // and the negative one in red. Any exception raised while building is caught, and its
        // stack trace is printed only in debug mode.
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);

            TextView dialogPositiveButton = (TextView) view.findViewById(R.id.positiveButton);
            TextView dialogNegativeButton = (TextView) view.findViewById(R.id.negativeButton);
            TextView dialogTitle = view.findViewById(R.id.titleText);
            dialogPositiveButton.setTextColor(ContextCompat.getColor(this, R.color.ca_green));
            dialogNegativeButton.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
            throw null;
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Non-gold launches use the reverse slide transition when leaving the screen.
        if(!isGoldFeature){
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Binds each feature to a horizontal row showing its title and a circle-cropped drawable
     * looked up by name.
     */
    private class ProFeatureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final static int LAYOUT_FAR_ITEM_HORIZONTAL = 1;
        private ArrayList<ProFeatureInfo> features;

        public ProFeatureListAdapter(ArrayList<ProFeatureInfo> values) {
            features = values;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports the same view type, so onCreateViewHolder always takes its
            // inflate branch.
            return LAYOUT_FAR_ITEM_HORIZONTAL;
        }

        @Override
        public int getItemCount() {
            // features must not be null, because its size is read directly.
            return features.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            if(viewType == LAYOUT_FAR_ITEM_HORIZONTAL) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pro_list_item_horizontal, parent, false);
                viewHolder = new ViewHolder(view);
            }

            return viewHolder;
        }

        /**
         * Replaces the list reference and redraws every row.
         */
        public void refreshValues(ArrayList<ProFeatureInfo> values) {
            features = values;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            if (holder.getItemViewType() == LAYOUT_FAR_ITEM_HORIZONTAL) {
                    ViewHolder viewHolder = (ViewHolder)holder;
                    // The item is read at the holder's current adapter position, not at the
                    // position argument.
                    viewHolder.mItem = features.get(viewHolder.getAdapterPosition());
                    viewHolder.title.setText(viewHolder.mItem.titleText);

                    String imageName = viewHolder.mItem.imageName;
                    if(CAUtility.isValidString(imageName)) {
                        // getIdentifier returns 0 for an unknown drawable name, so the id > 0
                        // check skips loading in that case.
                        int id = getResources().getIdentifier(imageName , "drawable", getPackageName());
                        // Glide refuses to start a load for a destroyed activity, so binding stops
                        // here in that case.
                        if(CAUtility.isActivityDestroyed(CAProFeatureListNew.this)){
                            return;
                        }
                        if (id > 0) {
                            Glide.with(CAProFeatureListNew.this).asBitmap().load(id).apply(RequestOptions.circleCropTransform()).into(viewHolder.image);
                        }
                    } else {
                        // A row without an image name clears any bitmap left from an earlier
                        // binding of this recycled holder.
                        Glide.with(CAProFeatureListNew.this).clear(viewHolder.image);
                    }
            }
        }

        /**
         * Holds the row's views. mItem is the feature most recently bound to this holder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final ImageView image;
            final View mView;
            ProFeatureInfo mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                title = (TextView) view.findViewById(R.id.title);
                image = (ImageView) view.findViewById(R.id.image);
            }
        }
    }

}
