/*
 * Shows a lesson lock screen in one of two modes, chosen in onCreate. In coin mode it prices the
 * lesson and reads the coin balance from preferences, or from the database as a fallback. It then
 * offers a confirm dialog that either spends coins through unlockLessonWithCoins or, when the
 * balance is short, relaunches this same activity in purchase mode under request 512. In purchase
 * mode it hosts a ProPurchase view and a task banner and acts as their payment listener. A coin
 * unlock ends by closing the screen, and a purchase ends in onSuccess, which broadcasts a list
 * refresh and then closes it.
 */
package com.SyleNex.proMode;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.CAGeneralProPlanPurchasedActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.Locale;

/**
 * This activity, contains the lock screen for lessons that a non paid user came across because of
 * relative lessons or otherwise.
 */

public class CAProLessonLockScreen extends CAActivity implements ProPurchase.PaymentListener {

    //General Declarations
    public int lessonNumber;
    /**
     * Read from preferences in onCreate; when true, the unlock text shows a complete-previous
     * prompt with level controls instead of a price, and taps on the lock views never open the
     * coin dialog.
     */
    public boolean keyFlowUser  =false;
    //XML Variables
    public RelativeLayout lockScreen;
    /**
     * These lock-screen views are looked up only in coin mode and stay null in purchase mode,
     * which is why onBackPressed checks dialogBox for null.
     */
    public LinearLayout backButtonOnLock;
    public RelativeLayout unlockButton;
    public TextView unlockCoinsText;
    public TextView lessonNumberText;
    /**
     * Set by setupUnlockDialog and reused both as the price shown in the unlock text and as the
     * amount deducted in unlockLessonWithCoins.
     */
    public int unlockPrice;
    public RelativeLayout dialogBox;
    public TextView confirmMessage;
    public TextView submitDialog;
    public TextView cancelDialog;
    public ProTaskBanner proTaskBanner;
    /**
     * Result of the balance check in setupUnlockDialog; it decides whether submit spends coins and
     * whether cancel opens the purchase screen.
     */
    public boolean enoughCoins;
    public ProPurchase proPurchase;

    /**
     * One shared listener tells views apart by reference, so the stored views must be assigned
     * before any click arrives; the lesson name view is looked up again on each click.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With enough coins submit spends them; otherwise it only closes the dialog, and the
            // upgrade path is left to the cancel button.
            if(v == submitDialog){
                if (enoughCoins){
                    confirmUnlock();
                }else{
                    dialogBox.setVisibility(View.GONE);
                }
            }else if(v == cancelDialog){
                // Cancel is relabeled as an upgrade only when coins are short; with enough coins
                // this call just hides the dialog.
                openPurchaseScreen();
            }else if(v == unlockCoinsText || v == unlockButton || v == lessonNumberText || v == findViewById(R.id.lessonNameOnLock)){
                if(!keyFlowUser)
                dialogBox.setVisibility(View.VISIBLE);
            }
            else if (v == backButtonOnLock){
                onBackPressed();
            }
        }
    };

    /**
     * Prepares the unlock confirmation dialog depending on whether the user has enough coins.
     */
    public final void setupUnlockDialog(){
        // The price is looked up by lesson type and lesson number, and it must be set before
        // onCreate formats the unlock text.
        unlockPrice = CoinsUtility.getPrice(this, new String[]{"Lesson", String.valueOf(lessonNumber)} , true);
        String message;
        String baseString = getString(R.string.unlock_type_day);
        // -1 marks a balance missing from preferences; in that case the database earning total is
        // used instead, clamped at 0.
        int userCoins = Preferences.get(getApplicationContext(), "USER_TOTAL_COINS_LEFT",-1);
        if (userCoins == -1){
            DatabaseInterface dbi = new DatabaseInterface(CAProLessonLockScreen.this);
            userCoins = dbi.getUserEarning(UserEarning.getUserId(CAProLessonLockScreen.this));
            userCoins = Math.max(userCoins, 0);
        }
        // The comparison is strictly greater: with a price of 20, a balance of 20 takes the short
        // branch and a balance of 21 takes the confirm branch.
        if (userCoins > unlockPrice){
            enoughCoins = true;
            message = getString(R.string.unlock_confirm_message);
            message = String.format(Locale.US,message,unlockPrice,baseString + " " + lessonNumber);
        }else{
            enoughCoins = false;
            cancelDialog.setText("UPGRADE TO PRO");
            // Picks one of two shortfall strings depending on whether the balance is exactly 1,
            // then fills in the balance and the shortfall; a balance of 3 against a price of 10
            // formats 3 and 7.
            message = userCoins == 1 ? getString(R.string.unlock_your_coins_insufficient_plural) : getString(R.string.unlock_your_coins_insufficient_singular);
            message = String.format(Locale.US, message, userCoins, unlockPrice - userCoins);
        }
        confirmMessage.setText(message);

        // The dialog buttons get their listener here rather than in onCreate, so they only respond
        // once this method has run.
        submitDialog.setOnClickListener(clickListener);
        cancelDialog.setOnClickListener(clickListener);
    }
    /**
     * Always hides the dialog. Only when coins are short does it relaunch this activity with
     * isProPurchaseEnabled, so that onCreate takes the purchase branch; the result then comes back
     * under request 512.
     */
    public final void openPurchaseScreen(){
        dialogBox.setVisibility(View.GONE);
        if(!enoughCoins){
            Intent intent = new Intent(this, CAProLessonLockScreen.class);
            intent.putExtra("isProPurchaseEnabled", true);
            intent.putExtra("lessonNumber", lessonNumber);
            startActivityForResult(intent, 512);
            overridePendingTransition(R.anim.bottom_in_200ms, 0);
        }

    }
    /**
     * The dialog is hidden before spending because the unlock ends with onBackPressed, which would
     * otherwise only close a visible dialog and leave the screen open.
     */
    public final void confirmUnlock(){
        dialogBox.setVisibility(View.GONE);
        unlockLessonWithCoins();
    }

    /**
     * Builds the banner at most once per instance and never after the activity is destroyed; any
     * failure is swallowed and printed only in debug mode.
     */
    public final void showProTaskBanner(String source){
        try {
            if(CAUtility.isActivityDestroyed(this)){
                return;
            }
            View anchorView       = findViewById(R.id.footerShadow);
            if(proTaskBanner == null){
                proTaskBanner = new ProTaskBanner(this, findViewById(R.id.rootView), anchorView, "lessonUnlock", true,source, -1, -1);
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 returns from the purchased-plan screen, so the purchase flow finishes here.
        if(requestCode == 100 && resultCode == RESULT_OK){
            onSuccess("");
        }else if(requestCode == 512 && resultCode == RESULT_OK){
            Preferences.put(CAProLessonLockScreen.this, "IS_PRO_USER", true);
            String paymentId = Preferences.get(CAProLessonLockScreen.this, "PAYMENT_ID", "NA");
            try {
                boolean isPlatinumSuccessMsgShown = Preferences.get(CAProLessonLockScreen.this, "IS_PRO_SUCCESS_MSG_SHOWN", false);
                if(isPlatinumSuccessMsgShown){
                    onSuccess("");
                }else {
                    Intent intent = new Intent(CAProLessonLockScreen.this, CAGeneralProPlanPurchasedActivity.class);
                    intent.putExtra("validity", "3 months");
                    intent.putExtra("paymentId", paymentId);
                    intent.putExtra("productName", "HelloEnglishPro");
                    intent.putExtra("productTitle", "Hello English Pro");
                    startActivityForResult(intent, 100);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }catch (Exception e){
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                onSuccess("");
            }
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // While the dialog is open, back closes only the dialog, so leaving the screen takes a
        // second press.
        if (dialogBox != null && dialogBox.getVisibility() == View.VISIBLE){
            dialogBox.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.bottom_out_200ms);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_lock_lesson);

        keyFlowUser = Preferences.get(getApplicationContext(), "KEY_USER_TAGGED_FOR_KEY_FLOW", false);
        Bundle b = getIntent().getExtras();

        // Coin mode runs only when the intent does not ask for purchase mode and the paywall is
        // off; a missing bundle, or a missing or false flag, all count as not asking.
        if((b == null || !b.containsKey("isProPurchaseEnabled") || !b.getBoolean("isProPurchaseEnabled")) && !CAUtility.isPaywallEnabled(CAProLessonLockScreen.this)) {
            if (b != null) {
                // Without this extra, getInt yields 0.
                lessonNumber = b.getInt("lessonNumber");
            }
            lockScreen = (RelativeLayout) findViewById(R.id.lockScreen);
            backButtonOnLock = (LinearLayout) findViewById(R.id.backButtonOnLock);
            unlockButton = (RelativeLayout) findViewById(R.id.unlockButton);
            unlockCoinsText = (TextView) findViewById(R.id.unlockCoinsText);
            dialogBox = (RelativeLayout) findViewById(R.id.dialogBox);
            confirmMessage = (TextView) findViewById(R.id.confirm_msg);
            submitDialog = (TextView) findViewById(R.id.submitDialog);
            cancelDialog = (TextView) findViewById(R.id.cancelDialog);

            // Must follow the view lookups above because it writes into confirmMessage and
            // cancelDialog. It must also come before the unlock text, which reads unlockPrice.
            setupUnlockDialog();

            unlockCoinsText.setOnClickListener(clickListener);
            unlockButton.setOnClickListener(clickListener);
            backButtonOnLock.setOnClickListener(clickListener);

            lessonNumberText = (TextView) findViewById(R.id.lessonNumberOnLock);
            String unlockText = String.format(Locale.US, getResources().getString(R.string.lesson_details_unlock_lesson_text), unlockPrice);
            if (keyFlowUser) {
                unlockText = getString(R.string.complete_previous);
                TextView keyFlowText = findViewById(R.id.changeLevelTV);
                Spinner keyFlowSpinner = findViewById(R.id.levels_spinner);
                TextView startTestButton = findViewById(R.id.takeTestCTA);
                LinearLayout typeTVLL = findViewById(R.id.changeLevelLL);
                RelativeLayout typeSpinnerRL = findViewById(R.id.spinnerRL);
                CAUtility.setLevelUnlockLayout(CAProLessonLockScreen.this, 0, lessonNumber, keyFlowText, keyFlowSpinner, startTestButton, typeTVLL, typeSpinnerRL);
            }
            unlockCoinsText.setText(unlockText);
            View homeworkUnlockView = findViewById(R.id.homeWorkLessonUnlock);
            homeworkUnlockView.setVisibility(View.GONE);
            lessonNumberText.setOnClickListener(clickListener);
            findViewById(R.id.lessonNameOnLock).setOnClickListener(clickListener);
            String uiLessonText = String.format(Locale.US, getString(R.string.lesson_details_lesson_number), lessonNumber);
            lessonNumberText.setText(uiLessonText);

            lockScreen.setVisibility(View.VISIBLE);
        }else{
            // In purchase mode the headline's first line depends on whether the paywall is
            // enabled.
            String baseString  = getString(R.string.feature_unlock_all) + "\n" + getString(R.string.upgrade_to_unlock_all_lesson_2);
            if(CAUtility.isPaywallEnabled(CAProLessonLockScreen.this)){
                baseString = getString(R.string.upgrade_to_unlock_all_lesson_1) + "\n" + getString(R.string.upgrade_to_unlock_all_lesson_2);
            }
            proPurchase = new ProPurchase(CAProLessonLockScreen.this, findViewById(R.id.rootView), baseString, R.drawable.unlocked_lessons, "lessonUnlock");
            proPurchase.setOnPaymentListener(this);
            showProTaskBanner("true");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen after the pro flag is set closes it straight away.
        if(Preferences.get(getApplicationContext(), "IS_PRO_USER", false)){
            onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onError() {

    }

    @Override
    public void onSuccess(String user) {
        // Tells local receivers to refresh their list, with EXTRA_ORG set to 0, and then closes
        // the screen; this is both the payment success callback and the end of the request 100 and
        // 512 paths.
        Intent intent = new Intent("ACTION_REFRESH_LIST");
        intent.putExtra("EXTRA_ORG", 0);
        LocalBroadcastManager.getInstance(CAProLessonLockScreen.this).sendBroadcast(intent);
        onBackPressed();
    }
    /**
     * Spends the user's coins to unlock the lesson and shows the remaining balance.
     */
    public final void unlockLessonWithCoins(){
        // The deduction is written as a negative earning equal to the lesson price, tagged as a
        // day unlock and recorded against this lesson number.
        UserEarning.EarnedVia via = UserEarning.EarnedVia.UNLOCKED_DAY;
        String userId = UserEarning.getUserId(CAProLessonLockScreen.this);
        DatabaseInterface dbi = new DatabaseInterface(CAProLessonLockScreen.this);
        // Same -1 fallback as setupUnlockDialog, but without clamping at 0.
        int userCoins = Preferences.get(getApplicationContext(), "USER_TOTAL_COINS_LEFT",-1);
        if(userCoins == -1) {
            userCoins = dbi.getUserEarning(userId);
        }
        dbi.updateUserCoins(userId, via, lessonNumber, -unlockPrice);
        // The remaining balance is computed locally for the toast: 50 coins minus a price of 20
        // shows 30.
        userCoins = userCoins - unlockPrice;
        String message = getString(R.string.unlock_congratulation_plural);
        // The singular text is used only when exactly 1 coin remains.
        message = userCoins == 1 ? getString(R.string.unlock_congratulation_singular) : message;

        String baseString = getString(R.string.unlock_type_day);
        Toast toast = Toast.makeText(CAProLessonLockScreen.this, String.format(Locale.US, message, baseString + " " + lessonNumber, userCoins), Toast.LENGTH_LONG);
        CAUtility.setToastStyling(toast, this);
        Typeface tf = Defaults.getSpecialLanguageTypeface(CAProLessonLockScreen.this);
        if(tf != null) {
            CAUtility.setFontToAllTextView(CAProLessonLockScreen.this, toast.getView(), tf);
        }
        toast.show();
        // The dialog is already hidden at this point, so this closes the screen.
        onBackPressed();
    }

}
