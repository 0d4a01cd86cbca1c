/*
 * Lets the user pay for a product with account credits. onCreate reads the product and amount from
 * the intent extras, and CreditsFetchTask then loads the credit balance off the main thread and
 * passes control to purchaseProduct. If the balance covers the price, PurchaseTask posts the
 * purchase to the server and returns a payment id as the activity result; otherwise
 * showLowBalanceDialog offers a coupon field and a route to buy more credits. ApplyCouponTask
 * rewrites the shared amount with the discounted price and reruns the check, and a successful
 * return from a buy-credits screen refetches the balance and retries purchaseProduct. The tasks
 * and dialog share the activity's public fields, so amount, price and userCredits hold whatever
 * the last step wrote.
 */
package com.SyleNex.purchase;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CAPayWithCreditsActivity extends CAActivity {

    /**
     * Request code used for both buy-credits screens; onActivityResult matches on it to decide
     * whether to retry the purchase or close.
     */
    public static final int BUY_CREDIT_REQUEST = 5552;
    public RelativeLayout rootView;
    public TextView    messageView;
    public String      publicKey;
    public AlertDialog paymentDialog;
    public String      description;
    public String      amount;
    public String      paymentPackage;
    public String      internationalAmount;
    public String      location;
    public String      productName;
    public boolean     isConsumed;
    public String      friendMail;
    public float       price;
    public String      currency;
    public String      paymentChannel;
    public PurchaseTask purchaseTask;
    public CreditsFetchTask creditsTask;
    public ApplyCouponTask couponTask;
    public boolean  trialUsed;
    public String country;
    /**
     * Sentinel value until a balance is fetched; when CreditsFetchTask runs offline it returns
     * this unchanged, and being negative it makes onPostExecute finish the activity.
     */
    public float userCredits = -9999f;
    public float dollarPrice;
    /**
     * Percentage set by ApplyCouponTask on success; 20 turns an amount of 100 into 80.0.
     */
    public int  discountPercent = 0 ;
    public boolean couponApplied =false;
    public String couponError;
    public String originalAmount;
    /**
     * Default "NA" stays when the intent carries no validity extra, and is forwarded to the
     * payment option screen.
     */
    public String validity ="NA";

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_credits);

        // Neither the balance fetch nor the purchase call can run offline, so the screen closes
        // before any view lookup; the return keeps the rest of onCreate from running after finish.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CAUtility.showToast(getString(R.string.network_error_1));
            finish();
            return;
        }

        rootView = (RelativeLayout) findViewById(R.id.rootView);
        messageView = (TextView) findViewById(R.id.message);
        publicKey = CAPurchases.getPublicKey(this);
        trialUsed = CAUtility.isFreeTrialUsed(getApplicationContext());
        // Extract the Content.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            CAUtility.printBundle(extras,"CredistPro");
            // Missing description falls back to the app name, and a missing internationalAmount
            // falls back to amount.
            description = extras.getString("description", getString(R.string.app_name_final));
            friendMail = extras.getString("friendMail", "");
            amount = extras.getString("amount");
            internationalAmount = extras.getString("internationalAmount", amount);
            paymentPackage = extras.getString("paymentPackage");
            location = extras.getString("location", "unknown");
            productName = extras.getString("productName");
            isConsumed = extras.getBoolean("isConsumed", false);
            validity =extras.getString("validity", validity);
        }

        // Currency comes from the country of the device time zone: India gives "INR", any other
        // country the "$" symbol, which later decides which figures the low-balance dialog shows.
        country = CAUtility.getCountry(TimeZone.getDefault());
        if ("india".equalsIgnoreCase(country)) {
            currency = "INR";
        } else {
            currency = "$";
            // price is assigned only in purchaseProduct, which runs later, so this division by 65
            // uses whatever price holds at this point in onCreate.
            dollarPrice = price / 65;
        }

        paymentChannel = "Credits";
        // Starts the flow; every later step is driven from this task's result.
        fetchCredits();
    }

    public final void fetchCredits() {
        Log.d("CredistPro","Inside fetchCredits ");
        // Cancelling any running fetch before starting a new one keeps a single CreditsFetchTask
        // tracked in creditsTask.
        if (creditsTask != null) {
            creditsTask.cancel(true);
        }

        creditsTask = new CreditsFetchTask();
        creditsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void inititaeTrasitction() {
        Log.d("CredistPro","Inside inititaeTrasitction ");
        // Same single-task pattern for the server purchase; cancel(true) asks the old task to
        // stop, and its doInBackground returns an empty string if it sees the flag at its start.
        if (purchaseTask != null) {
            purchaseTask.cancel(true);
        }

        purchaseTask = new PurchaseTask();
        purchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void purchaseProduct() {
        Log.d("CredistPro", "purchaseProduct");
        // amount is parsed on every call, so after a coupon rewrites it the next check uses the
        // discounted price; for example amount "80.0" gives price 80.0.
        price = Float.valueOf(amount);
        Log.d("CredistPro", "purchaseProduct price " + price + " ; " + userCredits);
        // An equal balance is enough: 80 credits against a price of 80 goes straight to the server
        // call.
        if (userCredits >= price){
            rootView.setVisibility(View.VISIBLE);
            //Call server api
            inititaeTrasitction();
        }else {
            //Show dialog telling low balance
            showLowBalanceDialog();
        }
    }

    public final void showLowBalanceDialog() {

        String currencySymbol;
        // "INR" is shown as the rupee sign; any other currency string is used as its own symbol.
        if ("inr".equalsIgnoreCase(currency)) {
            currencySymbol = "\u20B9";
        } else {
            currencySymbol = currency;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final View alertLayout = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);

            final TextView negativeButton = (TextView) alertLayout.findViewById(R.id.negativeButton);
            final TextView positiveButton = (TextView) alertLayout.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(ContextCompat.getColor(CAPayWithCreditsActivity.this,R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(CAPayWithCreditsActivity.this,R.color.ca_red));
            TextView titleText = (TextView) alertLayout.findViewById(R.id.titleText);
            final EditText couponInput = (EditText) alertLayout.findViewById(R.id.couponCode);
            final RelativeLayout couponAppliedLayout = (RelativeLayout) alertLayout.findViewById(R.id.couponAppliedLayout);
            final Button applyButton = (Button) alertLayout.findViewById(R.id.applyButton);
            final TextView couponAppliedText = (TextView) alertLayout.findViewById(R.id.couponAppliedText);
            final RelativeLayout couponLayout = (RelativeLayout) alertLayout.findViewById(R.id.couponLayout);

            // With a coupon already applied, the code entry row is hidden and a confirmation text
            // with the discount percentage is shown; the dialog is inflated from a fresh layout on
            // every call.
            if(couponApplied){
                couponLayout.setVisibility(View.GONE);
                couponAppliedText.setVisibility(View.VISIBLE);
                couponAppliedText.setText(String.format(getString(R.string.coupon_applied_text),couponInput.getText().toString(),discountPercent+"%"));
                couponAppliedLayout.setVisibility(View.VISIBLE);
            }else{
                couponLayout.setVisibility(View.VISIBLE);
                couponAppliedText.setVisibility(View.GONE);
            }
            RelativeLayout headerLayout = (RelativeLayout) alertLayout.findViewById(R.id.headerLayout);
            headerLayout.setVisibility(View.VISIBLE);
            // Format string filled further down with eight arguments.
            String message = getString(R.string.credit_low_balance_purchase);
            String priceString = ""+price;
            float diffCredits =  price - userCredits;
            // Whole numbers drop the decimal part: a price of 50.0 prints as "50", while 12.5
            // stays "12.5".
            if(price % 1 == 0){
                priceString = String.valueOf((int)price);
            }

            String userCreditString = ""+userCredits;

            if(userCredits % 1 == 0){
                userCreditString = String.valueOf((int)userCredits);
            }

            String priceDollarString = ""+dollarPrice;
            // For "$" the second price slot shows dollarPrice; for INR it repeats the credit
            // figure.
            if("$".equalsIgnoreCase(currencySymbol)){
                if(dollarPrice % 1 == 0){
                    priceDollarString = String.valueOf((int)dollarPrice);
                }
            }else{
                priceDollarString = priceString;
            }

            String userCreditDollarString = ""+userCredits;
            if("$".equalsIgnoreCase(currencySymbol) ){
                // The balance is divided by 65 for display: 130 credits gives "2", 100 credits
                // gives "1.5384616".
                float usrcrdtDollar = userCredits / 65;
                 if(usrcrdtDollar % 1 == 0){
                    userCreditDollarString = String.valueOf((int)usrcrdtDollar);
                }else{
                     userCreditDollarString = ""+usrcrdtDollar;
                 }
                // For dollar prices the missing amount is shown in dollars
                diffCredits = dollarPrice - usrcrdtDollar;
            }else{
                userCreditDollarString = userCreditString;
            }

            String diffCredistString =""+diffCredits;
            // In the INR case with price 80 and a balance of 30, diffCredits is 50 and prints as
            // "50 more credits".
            if(diffCredits % 1 == 0){
                diffCredistString = String.valueOf((int)diffCredits);
            }

            // Plural is used only above 1: 1 gives "1 credit", 0 gives "0 credit", 1.5 gives "1.5
            // credits".
            String priceFinal = priceString + (price > 1 ? " credits" : " credit");
            String userCredistFinal = userCreditString + (userCredits > 1 ? " credits" : " credit");
            String moreCredistFinal = diffCredistString + (diffCredits > 1 ? " more credits" : " more credit");


            // Arguments follow placeholder order: price, symbol, price in display currency,
            // balance, symbol, balance in display currency, shortfall and product name.
            message = String.format(Locale.US, message,priceFinal,currencySymbol,priceDollarString,userCredistFinal, currencySymbol,userCreditDollarString,moreCredistFinal, productName);
            negativeButton.setText("CANCEL");
            positiveButton.setText("BUY NOW");
            titleText.setText(message);
            builder.setView(alertLayout);
            builder.setInverseBackgroundForced(true);
            paymentDialog = builder.create();
            // Touches outside don't close the dialog, so leaving it goes through cancel, which
            // finishes the activity.
            paymentDialog.setCanceledOnTouchOutside(false);
            final Button applyButtonRef =applyButton;
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checking a coupon needs the network; offline, a styled toast is shown and
                    // the dialog stays open.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        // Focus and the keyboard are dropped before the request starts.
                        couponInput.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(couponInput.getWindowToken(),0);
                        // Only the latest coupon request is kept; an earlier one still running is
                        // cancelled.
                        if (couponTask != null) {
                            couponTask.cancel(true);
                        }

                        couponTask = new ApplyCouponTask();
                        // On API 11 and later the task runs on the shared thread pool; older
                        // versions use plain execute.
                        if (Build.VERSION.SDK_INT >= 11) {
                            couponTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, couponInput.getText().toString());
                        } else {
                            couponTask.execute(couponInput.getText().toString());
                        }
                    } else {
                        String message = getString(R.string.network_error_1);
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        // A language-specific typeface, when the defaults supply one, is applied
                        // to every text view inside the toast.
                        Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if (specialTypeface != null) {
                            CAUtility.setFontToAllTextView(CAPayWithCreditsActivity.this, toast.getView(), specialTypeface);
                        }
                        toast.show();
                    }
                }
            });

            couponInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The apply button is visible only while the field holds text; INVISIBLE keeps
                    // its layout space so the row doesn't shift.
                    if(charSequence.length() > 0)
                        applyButtonRef.setVisibility(View.VISIBLE);
                    else
                        applyButtonRef.setVisibility(View.INVISIBLE);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            couponInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean handled = false;
                    // The Done key only closes the keyboard and does not submit the coupon;
                    // returning true marks the action as consumed.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(couponInput.getWindowToken(),0);
                        handled = true;
                    }
                    return handled;
                }
            });
            // Cancelling, by the back key or the CANCEL button, finishes the activity without
            // calling setResult, so the caller gets RESULT_CANCELED.
            paymentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel() rather than dismiss() so the cancel listener runs and the activity
                    // closes.
                    paymentDialog.cancel();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dismiss() does not fire the cancel listener, so the activity stays open to
                    // receive the buy-credits result.
                    paymentDialog.dismiss();
                    Log.d("CredistPro", "Positive button clicked " + country);
                    // In India the payment option screen is asked to charge only the shortfall,
                    // e.g. price 80 and balance 30 sends amount "50.0"; elsewhere the buy-credit
                    // screen opens with no amount.
                    if ("india".equalsIgnoreCase(country)) {

                        Intent intent = new Intent(CAPayWithCreditsActivity.this, CAPaymentOptionActivity.class);
                        intent.putExtra("amount", "" + (price - userCredits));
                        intent.putExtra("description", "Buy Credits");
                        intent.putExtra("productName", "buy_credit");
                        intent.putExtra("validity",validity);
                        startActivityForResult(intent, BUY_CREDIT_REQUEST);
                    } else {
                        Intent intent = new Intent(CAPayWithCreditsActivity.this, CABuyCreditActivity.class);
                        startActivityForResult(intent, BUY_CREDIT_REQUEST);
                        overridePendingTransition(R.anim.right_in,R.anim.left_out);
                    }
                }
            });

            // The dialog is shown only while the activity is alive, so no window is attached to an
            // activity that is going away.
            if (!CAUtility.isActivityDestroyed(this)) {
                paymentDialog.show();
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CredistPro", "onActivity result " + requestCode + " ; " + resultCode);
        // After credits are bought, the balance is re-read on a background thread as
        // CreditsFetchTask does, and purchaseProduct is posted back to the UI thread because it
        // touches views and may build a dialog.
        if (requestCode == BUY_CREDIT_REQUEST && resultCode == RESULT_OK) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    float[] credits = CAUtility.getUserCredits(CAPayWithCreditsActivity.this);
                    userCredits = credits[0];
                    Log.d("CredistPro", "onActivity totalCredits " + userCredits);
                    // Only a non-negative balance retries the purchase.
                    if (userCredits >= 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                purchaseProduct();
                            }
                        });
                    }
                }
            }).start();
        } else if (requestCode == BUY_CREDIT_REQUEST && resultCode == RESULT_CANCELED) {
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("CredistPro", "onBackPressed ");
    }

    public void setMessageText() {
        messageView.setText(getString(R.string.payment_message));
    }

    /**
     * Reads the credit balance, stores it into userCredits from the background thread and returns
     * the same value for the UI thread to act on.
     */
    public class CreditsFetchTask extends AsyncTask<Void, Void, Float> {


        @Override
        public Float doInBackground(Void... voids) {
            // A task cancelled before starting runs onCancelled instead of onPostExecute, so this
            // -1 is not acted on.
            if (isCancelled()) {
                return -1f;
            }

            // Offline, userCredits keeps its previous value, which on the first fetch is -9999.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                float credits[] = CAUtility.getUserCredits(CAPayWithCreditsActivity.this);
                userCredits = credits[0];
            }
            Log.d("CredistPro", "Inside doInBk " + userCredits);
            return userCredits;
        }

        @Override
        public void onPostExecute(Float aFloat) {
            super.onPostExecute(aFloat);
            Log.d("CredistPro", "aFloat is " + aFloat);
            // Zero is a valid balance and still reaches purchaseProduct, which then shows the
            // low-balance dialog unless the price is zero or less.
            if (aFloat >= 0) {
                purchaseProduct();
            }else{
                finish();
            }
        }
    }

    /**
     * Sends the purchase to the server in the background, then on the UI thread stores the
     * returned fields, reports the payment outcome and closes with a result.
     */
    public class PurchaseTask extends AsyncTask<Void,Void,String>{

        @Override
        public String doInBackground(Void... strings) {
            if (isCancelled()) {
                return "";
            }
            try {
                Log.d("PurchasseWIthCredit"," puchasekEy is "+publicKey);
                int isTestPayment = 0;
                // The test flag comes from whether the public key contains "test", and is sent as
                // "1" or "0".
                if (publicKey.contains("test")) {
                    isTestPayment = 1;
                }
                Log.d("PurchasseWIthCredit","isTestpayment is "+isTestPayment);

                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new CAServerParameter("payments", "true"));

                // For a gift, the payer's id goes as myEmail and the friend's address as email;
                // otherwise the user's own id is sent as email.
                if (CAUtility.isValidString(friendMail)) {
                    // The payment is being made to some friend.
                    nameValuePairs.add(new CAServerParameter("myEmail", UserEarning.getUserId(CAPayWithCreditsActivity.this)));
                    nameValuePairs.add(new CAServerParameter("email", friendMail));
                } else {
                    nameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(CAPayWithCreditsActivity.this)));
                }
                nameValuePairs.add(new CAServerParameter("amount", "" + amount));
                nameValuePairs.add(new CAServerParameter("product", productName));
                // Currency is sent as "INR" and channel as "Credits" whatever the currency field
                // holds.
                nameValuePairs.add(new CAServerParameter("currency", "INR"));
                nameValuePairs.add(new CAServerParameter("paymentChannel", "Credits"));
                nameValuePairs.add(new CAServerParameter("isTestPayment", String.valueOf(isTestPayment)));


                // Blocking call that returns the raw body; any exception falls through to the
                // empty string, which onPostExecute reports as unsuccessful.
                String response = CAServerInterface.callPHPActionSync(CAPayWithCreditsActivity.this, "purchaseProductWithCredits", nameValuePairs);
                Log.d("CredistPro", "response is "+response);
                return response;

            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(ex);
            }

            return "";
        }

        @Override
        public void onPostExecute(String s) {

            if(!TextUtils.isEmpty(s)){

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    Log.d("CredistPro", "onPOstexec jsonObject "+jsonObject);
                    // Only the exact value "updated" under success counts; anything else shows the
                    // server's error text when present and reports failure.
                    if(jsonObject.has("success") && "updated".equals(jsonObject.getString("success"))){
                        Log.d("CredistPro", "Ste 1");

                        // Refreshes the stored balance after the spend on a separate thread, using
                        // the application context rather than the activity.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CAUtility.getUserCredits(CAApplication.getApplication());
                            }
                        }).start();


                        // Each optional field is copied into preferences only when present, so a
                        // missing key leaves the value stored earlier.
                        if (jsonObject.has("testId")) {
                            String id = jsonObject.optString("testId");
                            Preferences.put(getApplicationContext(), "TEST_ID", id);
                        }


                        if (jsonObject.has("sectionInstruction")) {
                            String id = jsonObject.getString("sectionInstruction");
                            Preferences.put(getApplicationContext(), "CERTIFIED_TEST_SECTION_INSTRUCTION", id);
                        }

                        // Both validity keys write PRO_USER_VALID_TILL; when both are present the
                        // validTillPro value, written second, remains.
                        if (jsonObject.has("validTillJobsPro")) {
                            String date = jsonObject.getString("validTillJobsPro");
                            Preferences.put(getApplicationContext(),  "PRO_USER_VALID_TILL", date);
                        }

                        if (jsonObject.has("validTillPro")) {
                            String date = jsonObject.getString("validTillPro");
                            Preferences.put(getApplicationContext(),  "PRO_USER_VALID_TILL", date);
                        }

                        if (jsonObject.has("trial")) {
                            boolean isTrial = jsonObject.optBoolean("trial", false);
                            Preferences.put(getApplicationContext(), "KEY_IS_TRIAL", isTrial);
                        }

                        if (jsonObject.has("paymentId")) {
                            String paymentId = jsonObject.getString("paymentId");
                            Preferences.put(getApplicationContext(), "PAYMENT_ID", paymentId);
                        }



                        // True when the free trial had not been used, as read once in onCreate.
                        boolean firstTimePayment = !trialUsed;

                        CAUtility.premiumPaymentSuccess(getApplicationContext(), productName, paymentChannel, location, amount, currency, amount, currency, firstTimePayment, null);

                    }else{
                        if(jsonObject.has("error") )
                            Toast.makeText(getApplicationContext(), jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
                        CAUtility.premiumPaymentUnsuccessfull(getApplicationContext(), productName, paymentChannel, location, amount, currency, amount, currency, null);
                    }
                }catch (JSONException je){
                    je.printStackTrace();
                }

                // The returned payment id is read back from preferences, giving "NA" when none has
                // ever been stored.
                String paymentId = Preferences.get(getApplicationContext(), "PAYMENT_ID", "NA");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("paymentId",paymentId);
                resultIntent.putExtra("payment","success");
                setResult(RESULT_OK,resultIntent);

                finish();
            }else{
                // An empty response is reported as unsuccessful and the activity is left open.
                CAUtility.premiumPaymentUnsuccessfull(getApplicationContext(), productName, paymentChannel, location, amount, currency, amount, currency, null);
            }


        }
    }

    /**
     * Sends a coupon code for the current product and returns 1 when accepted, 2 when rejected and
     * 3 when offline or the call or its parsing fails.
     */
    public class ApplyCouponTask extends AsyncTask<String, Void, Integer> {
        @Override
        public Integer doInBackground(String... args) {
            // Skips the call when cancelled or when the activity is already destroyed.
            if (isCancelled() || CAUtility.isActivityDestroyed(CAPayWithCreditsActivity.this)) {
                return 0;
            }
            try {
                String response = null;
                String couponCode = args[0];
                ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
                postParams.add(new CAServerParameter("premium_course", "true"));
                postParams.add(new CAServerParameter("couponCode", couponCode));
                postParams.add(new CAServerParameter("product", productName));
                postParams.add(new CAServerParameter("email", UserEarning.getUserId(CAPayWithCreditsActivity.this)));
                postParams.add(new CAServerParameter("User_Group", "" + CAUtility.getUserSet(getApplicationContext())));
                postParams.add(new CAServerParameter("User_Install_Time", CAUtility.getUserInstallGMTTime(getApplicationContext())));
                postParams.add(new CAServerParameter("isReinstallUser", "" + Preferences.get(CAApplication.getApplication(), "KEY_IS_OLD_USER", false)));
                if (CAUtility.isConnectedToInternet(CAPayWithCreditsActivity.this)) {
                    response = CAServerInterface.callPHPActionSync(CAPayWithCreditsActivity.this, "applyCouponCode", postParams);
                    JSONObject jsCode = new JSONObject(response);
                    // On success the discount is parsed as an integer from its string and the
                    // server's package replaces paymentPackage.
                    if (jsCode.has("success")) {
                        JSONObject successObj = jsCode.optJSONObject("success");
                        discountPercent = Integer.valueOf(successObj.optString("discount"));
                        paymentPackage = successObj.optString("package");
                        return 1;
                    } else if (jsCode.has("error")) {
                        couponError = jsCode.getString("error");
                        return 2;
                    } else {
                        return 2;
                    }

                } else {
                    return 3;
                }
            } catch (IOException ie) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(ie);

                }
            } catch (JSONException je) {
                je.printStackTrace();
            }

            return 3;
        }

        @Override
        public void onPostExecute(Integer array) {
            String message;
            // Reset before checking, so only a successful result leaves it true.
            couponApplied =false;
            if (array.intValue() == 1) {
                // Success
                couponApplied=true;
                // originalAmount keeps the undiscounted amount; with 100 and 20% the new amount is
                // 100 * 80 / 100 = 80.0, stored as the string "80.0".
                originalAmount = amount;
                Float businessPrice =Float.valueOf(originalAmount) * (100-discountPercent) / 100.0f;
                amount =""+businessPrice;
                // The current dialog is dismissed, not cancelled, so the activity stays; a new one
                // is built with the applied-coupon view, then purchaseProduct rechecks the balance
                // against the new price.
                paymentDialog.dismiss();
                message = "Coupon code successfully applied.";
                showLowBalanceDialog();
                purchaseProduct();
            } else if (array.intValue() == 2) {
                couponApplied=false;

                // Failed
                if(couponError != null){
                    message = couponError;
                }else{
                    message = "Invalid coupon code.";
                }
            } else {
                // Code 3 covers being offline as well as a failed call or unreadable response.
                message = "Unable to connect to Hello-English server.";
            }
            // Every outcome ends in a toast with the same styling and typeface handling as the
            // offline case in the dialog.
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (specialTypeface != null) {
                CAUtility.setFontToAllTextView(CAPayWithCreditsActivity.this, toast.getView(), specialTypeface);
            }
            toast.show();
        }

    }
}
