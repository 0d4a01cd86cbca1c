/*
 * Runs a purchase screen that charges through either the Razorpay checkout or an in-app wallet
 * billing flow, chosen from the country and payment type passed in the launching intent. onCreate
 * reads the intent extras, resolves currency and channel, and starts InitiatePaymentTask, which
 * registers the transaction on the server and stores a local PaymentHistory row. When that
 * succeeds, startPayment opens the chosen gateway, whose callbacks run onSuccess or onError, which
 * hand off to StorePaymentTask. StorePaymentTask ends the screen through finishWithSuccess or
 * finishWithFailure. The tasks share the activity's fields, such as paymentUniqueId,
 * paymentHistory and amount, so a task must finish before the next step reads them. An optional
 * coupon, applied through ApplyCouponTask, rewrites amount and paymentPackage and then opens the
 * gateway again at the discounted price.
 */
package com.SyleNex.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.PaymentHistory;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.allcourses.CoursesAnalyticsUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the wallet helper's listener, which calls onSuccess and onError, and Razorpay's
 * result listener, whose two callbacks forward to those same methods so both gateways share one
 * completion path.
 */
public class CAPaymentActivity extends CAActivity implements CAGoogleWalletPayment.PaymentListener, PaymentResultListener {
    /**
     * Request code that onActivityResult compares against, so that results from other requests are
     * ignored.
     */
    final static public int PAYMENT_REQUEST = 0x200; //0x200 or 512 decimal
    public CAGoogleWalletPayment walletPayment;
    public String amount;
    public String internationalAmount;
    public String paymentPackage;
    public String productName;
    public String currencyCode;
    public String currencyIso;
    public String country;
    public String eventPrice;
    /**
     * Stays "NA" unless the intent supplies a validity. It is mapped to a plan name for the
     * add-to-cart event and sent with checkout tracking and stored payment data.
     */
    public String validity = "NA";
    public String paymentChannel;
    public String location;
    /**
     * Copied onto the wallet helper in startPayment. It defaults to true when the extra is absent.
     */
    public boolean isConsumed;
    /**
     * Server-issued transaction id, set by InitiatePaymentTask on a background thread.
     * startPayment and StorePaymentTask read it afterwards.
     */
    public String paymentUniqueId;
    public String friendMail;
    public String appliedCouponCode;
    public String couponCodeRecordId;
    /**
     * Sent only in the "offering" analytics parameter on success or failure. It stays empty unless
     * the intent has the key.
     */
    public String offering = "";

    public String description;
    public String billingOffer;
    public String priceWithoutTax;
    public String paymentType;
    public String paymentTitle;
    public int maxClasses;

    public TextView messageText;
    public InitiatePaymentTask initiateTask;
    public StorePaymentTask storeTask;
    /**
     * Set when the Razorpay checkout opens and cleared on error or when the screen finishes. While
     * it is true, back presses show a toast instead of closing the screen.
     */
    public boolean paymentInProgress;
    public RelativeLayout couponLayout;
    public RelativeLayout couponAppliedLayout;
    public EditText couponCodeInput;
    public Button applyButton;
    public ApplyCouponTask applyCouponTask;
    public String couponError;
    /**
     * Holds the price from before the coupon discount was applied, which is captured in
     * ApplyCouponTask.onPostExecute.
     */
    public String originalAmount;
    public TextView couponAppliedText;
    /**
     * Whole-number percentage returned by the coupon server call. Zero means no discount.
     */
    public int discountPercent = 0;
    public boolean freeTrialUsed = false;
    public String publicKey;
    public boolean facebookEventEnabled = true;

    public PaymentHistory paymentHistory;

    public TextWatcher couponTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onBackPressed() {
        // Blocks leaving the screen mid-payment, so the gateway callback still has a live activity
        // to report to.
        if (!paymentInProgress) {
            super.onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(), "Wait, Payment in progress", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);
        messageText = (TextView) findViewById(R.id.message);
        couponLayout = (RelativeLayout) findViewById(R.id.couponLayout);
        couponAppliedLayout = (RelativeLayout) findViewById(R.id.couponAppliedLayout);
        couponCodeInput = (EditText) findViewById(R.id.couponCode);
        applyButton = (Button) findViewById(R.id.applyButton);
        couponAppliedText = (TextView) findViewById(R.id.couponAppliedText);

        // Read once, before any other step. If no free trial has been used, the add-to-cart event
        // gets an "isTrial" flag and success analytics report the user as eligible.
        freeTrialUsed = CAUtility.isFreeTrialUsed(getApplicationContext());

        // Get network status
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CAUtility.showToast(getString(R.string.network_error_1));
            finish();
            return;
        }

        // Get Data from intent
        Bundle bundle = getIntent().getExtras();
        // With no extras, every string field stays null except validity ("NA") and offering
        // (empty), and the channel choice below decides whether the screen continues.
        if (bundle != null) {
            priceWithoutTax = bundle.getString("priceWithoutTax");
            paymentTitle = bundle.getString("paymentTitle");
            paymentType = bundle.getString("paymentType");
            maxClasses = bundle.getInt("maxClasses");
            billingOffer = bundle.getString("billingOffer", "");
            appliedCouponCode = bundle.getString("couponCode", "");
            couponCodeRecordId = bundle.getString("couponCodeRecordId", "");
            currencyIso = bundle.getString("currencyISO", "");
            facebookEventEnabled = bundle.getBoolean("isFacebookEventEnabled", true);
            friendMail = bundle.getString("friendMail", "");
            description = bundle.getString("description", getString(R.string.app_name_final));
            amount = bundle.getString("amount");
            // Falls back to the local amount, so a caller that sends only "amount" gets the same
            // price on both paths.
            internationalAmount = bundle.getString("internationalAmount", amount);
            paymentPackage = bundle.getString("paymentPackage");
            location = bundle.getString("location", "unknown");
            if (bundle.containsKey("offering")) {
                offering = bundle.getString("offering");
            }
            productName = bundle.getString("productName");
            isConsumed = bundle.getBoolean("isConsumed", true);
            country = bundle.getString("country", "");
            // No country extra means the country is derived from the device time zone instead.
            if (!CAUtility.isValidString(country))
                country = CAUtility.getCountry(TimeZone.getDefault());
            eventPrice = bundle.getString("eventPrice", "");
            // When no event price is passed, it is taken from the price that matches the region.
            // For example, with country "india", amount "499" and internationalAmount "9.99",
            // eventPrice becomes "499". With any other country it becomes "9.99".
            if (!CAUtility.isValidString(eventPrice)) {
                if ("india".equalsIgnoreCase(country) || "outSide".equalsIgnoreCase(country)) {
                    eventPrice = amount;
                } else {
                    eventPrice = internationalAmount;
                }
            }
            validity = bundle.getString("validity", validity);
        }
        publicKey = CAPurchases.getPublicKey(this);

        // Razorpay is used for India or when the caller explicitly asks for it. India always
        // charges in INR. Otherwise the currency comes from the ISO code passed in the intent.
        if ("india".equalsIgnoreCase(country) || "razorPay".equalsIgnoreCase(paymentType)) {
            if ("india".equalsIgnoreCase(country)) {
                currencyCode = "INR";
            } else {
                currencyCode = currencyIso;
            }
            // The ISO code falls back to the resolved code, so later server calls and analytics
            // always have a currency.
            if (!CAUtility.isValidString(currencyIso)) {
                currencyIso = currencyCode;
            }
            paymentChannel = "RazorPay";
            // Loads checkout resources early, so the Razorpay sheet opens faster once startPayment
            // runs.
            Checkout.preload(this);
        } else if (!CAUtility.isValidString(paymentPackage)) {
            finish();
            return;
        } else {
            // "outSide" keeps INR and the local amount. Any other country switches to "$" and
            // replaces amount with internationalAmount, so every later step (server, history,
            // checkout) charges the international price.
            if ("outSide".equalsIgnoreCase(country)) {
                currencyCode = "INR";
            } else {
                currencyCode = "$";
                amount = internationalAmount;
            }
            if (!CAUtility.isValidString(currencyIso)) {
                currencyIso = currencyCode;
            }
            paymentChannel = "GoogleWallet";
        }


        // Runs after currency and channel are resolved, because they are part of the event. The
        // initiate task started right after it makes the first server round trip.
        CoursesAnalyticsUtility.premiumPaymentInitiated(getApplicationContext(), productName, paymentChannel, location, eventPrice, currencyCode,
                eventPrice, currencyCode);
        // Initiate Payment
        startInitiateTransaction();

        // Sends an add-to-cart event, unless the caller turned it off or the OS is older than API
        // 15.
        if (facebookEventEnabled && Build.VERSION.SDK_INT >= 15) {
            HashMap<String, String> parameters = new HashMap<>();
            String planName = "";
            // Only the pro product gets a plan name. A validity outside the four known strings
            // sends an empty PlanName.
            if (CAUtility.getProProductName().equalsIgnoreCase(productName)) {
                if(!freeTrialUsed)
                    parameters.put("isTrial", "true");
                if ("1 week".equalsIgnoreCase(validity)) {
                    planName = "Weekly";
                } else if ("1 month".equalsIgnoreCase(validity)) {
                    planName = "Monthly";
                } else if ("3 month".equalsIgnoreCase(validity)) {
                    planName = "Quaterly";
                } else if ("1 year".equalsIgnoreCase(validity)) {
                    planName = "Annual";
                }
                parameters.put("PlanName", planName);
            }
            parameters.put("Location", location);
            // Built by plain concatenation, for example "INR" + "499" gives "INR499".
            parameters.put("price", currencyIso + amount);
            parameters.put("calledFrom", productName);
            parameters.put("fb_content", productName);
            parameters.put("fb_currency", currencyIso);
            CAUtility.sendFacebookEvent(getApplicationContext(), "fb_mobile_add_to_cart", parameters, amount);
        }

        setupListeners();

        // Resets the flag for the pro success message, so that the next successful pro purchase
        // can show it again.
        if (CAUtility.getProProductName().equalsIgnoreCase(productName)) {
            Preferences.put(this, "IS_PRO_SUCCESS_MSG_SHOWN", false);
        }
    }

    /**
     * Wires the coupon field and apply button. It must run after onCreate has found the views,
     * because it uses couponCodeInput and applyButton.
     */
    public final void setupListeners() {

        couponCodeInput.addTextChangedListener(couponTextWatcher);

        couponCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed, and it just hides the keyboard. Any other
                // action returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(couponCodeInput.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });


        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get network status
                if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    String text = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    // Set Font
                    Typeface fontFace = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (null != fontFace) {
                        CAUtility.setFontToAllTextView(CAPaymentActivity.this, toast.getView(), fontFace);
                    }
                    toast.show();
                    return;
                }

                // The button stays disabled until ApplyCouponTask.onPostExecute re-enables it,
                // which prevents duplicate submissions while a request is pending.
                applyButton.setEnabled(false);
                couponCodeInput.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(couponCodeInput.getWindowToken(), 0);

                // Cancels an earlier coupon request, so that only the latest code typed is
                // validated.
                if (applyCouponTask != null) {
                    applyCouponTask.cancel(true);
                    applyCouponTask = null;
                }
                applyCouponTask = new ApplyCouponTask();
                // A thread pool executor lets the coupon request run alongside the other tasks
                // instead of queuing behind them. Older API levels fall back to execute().
                if (Build.VERSION.SDK_INT >= 11) {
                    applyCouponTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, couponCodeInput.getText().toString());
                } else {
                    applyCouponTask.execute(couponCodeInput.getText().toString());
                }
            }
        });
    }

    /**
     * Shared exit for failed initiation or storage. It clears the in-progress flag, reports the
     * failure to analytics, shows a message and closes the screen without setting a result, so the
     * caller sees a cancelled result.
     */
    public final void finishWithFailure(int resultCode, String errorMsg) {
        paymentInProgress = false;
        String failureMessage = "Invalid Transaction";
        // -1 is passed by InitiatePaymentTask for any initiate failure, so it maps to a connection
        // message. Any other code keeps "Invalid Transaction". Either default is used only when
        // errorMsg is not a valid string.
        if (resultCode == -1)
            failureMessage = "Unable to connect to Hello-English server.";
        errorMsg = !CAUtility.isValidString(errorMsg) ? failureMessage : errorMsg;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("offering", offering);
        CAUtility.premiumPaymentUnsuccessfull(getApplicationContext(), productName, paymentChannel, location, eventPrice, currencyCode, amount, currencyIso, parameters);

        CAUtility.showToast(errorMsg);
        finish();
    }

    /**
     * Reports success with the event price and currency, and whether the user still had a free
     * trial. It then returns RESULT_OK with the payment id to the caller.
     */
    public final void finishWithSuccess(String paymentId) {
        boolean eligibleForFreeTrial = !freeTrialUsed;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("offering", offering);
        CAUtility.premiumPaymentSuccess(getApplicationContext(), productName, paymentChannel, location, eventPrice, currencyCode, eventPrice, currencyCode,
                eligibleForFreeTrial, parameters);
        paymentInProgress = false;
        // Also persisted, so the id remains available after this activity is gone.
        Preferences.put(this, "PAYMENT_ID", paymentId);
        Intent intent = new Intent();
        intent.putExtra("paymentId", paymentId);
        intent.putExtra("payment", "success");
        setResult(RESULT_OK, intent);

        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for PAYMENT_REQUEST are handled. A success passes RESULT_OK upward, and the
        // screen closes whatever the result code.
        if(requestCode == PAYMENT_REQUEST){
            if(resultCode== RESULT_OK){
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The wallet helper exists only if the wallet path ran in startPayment. Otherwise there is
        // no connection to end.
        if (walletPayment != null) {
            walletPayment.endConnection();
        }
    }

    /**
     * Cancels any earlier initiate task, so only one transaction registration is live, then runs a
     * new one on the thread pool.
     */
    public final void startInitiateTransaction() {
        if (initiateTask != null) {
            initiateTask.cancel(true);
            initiateTask = null;
        }
        initiateTask = new InitiatePaymentTask();
        initiateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Gateway success path. It logs checkout step 2, switches the message to the processing text,
     * then stores the payment on the server. Only that server result decides whether the purchase
     * ends as a success.
     */
    @Override
    public void onSuccess(String paymentId, String signature) {
        // Log eCommerce info
        try {
            // eventPrice may be empty or non-numeric. The parse error is caught, so tracking is
            // skipped but the payment still gets stored.
            float price = Float.valueOf(eventPrice);
            ECommerceTracking.checkOut(this, "PaymentSuccess", 2, paymentChannel, CAUtility.getProProductName(),
                    CAUtility.getProProductName(), location, validity, price, paymentId);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        setMessageText();
        if (storeTask != null) {
            storeTask.cancel(true);
            storeTask = null;
        }
        storeTask = new StorePaymentTask();
        // Parameter order must match StorePaymentTask: payment id, signature, user id, status.
        storeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paymentId, signature, UserEarning.getUserId(this), "success");
    }

    public void setMessageText() {
        messageText.setText(getString(R.string.payment_message));
    }

    /**
     * Gateway failure path. The failure is still stored on the server, so StorePaymentTask's
     * result decides the final message.
     */
    @Override
    public void onError() {
        // Log eCommerce info
        try {
            float price = Float.valueOf(eventPrice);
            ECommerceTracking.checkOut(this, "PaymentFailed", 2, paymentChannel, CAUtility.getProProductName(),
                    CAUtility.getProProductName(), location, validity, price, "");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        paymentInProgress = false;
        if (storeTask != null) {
            storeTask.cancel(true);
            storeTask = null;
        }
        storeTask = new StorePaymentTask();
        // The literal string "null" is sent for the id and signature, because no payment exists to
        // report.
        storeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "null", "null", UserEarning.getUserId(this), "failed");
    }

    /**
     * Opens the gateway picked in onCreate. It reads the amount current at call time, so after a
     * coupon it charges the discounted price.
     */
    public void startPayment() {
        if ("RazorPay".equalsIgnoreCase(paymentChannel)) {
            final Activity activity = this;
            final Checkout co = new Checkout();
            try {
                JSONObject options = new JSONObject();
                // Falls back to the app name when the intent gave no title.
                options.put("name", CAUtility.isValidString(paymentTitle) ? paymentTitle : getString(R.string.app_name_final));
                options.put("description", description);
                options.put("image", Defaults.RESOURCES_BASE_PATH+"English-App/H_logo_square_300.png");
                options.put("currency", currencyCode);

                // Razorpay expects the amount in currency subunits. For example, "400.0" becomes
                // 40000.0.
                float amountInSubunits = Float.valueOf(amount) * 100;
                options.put("amount", amountInSubunits);

                JSONObject preFill = new JSONObject();
                // Prefill uses stored contact details, with the default "email id" and an empty
                // phone number when none are saved.
                preFill.put("email", Preferences.get(this, "USER_EMAIL", "email id"));
                preFill.put("contact", Preferences.get(getApplicationContext(), "USER_PHONE_NUMBER", ""));

                options.put("prefill", preFill);

                JSONObject notes = new JSONObject();
                notes.put("user_email", UserEarning.getUserId(getApplicationContext()));
                notes.put("validity", validity);
                // Set by InitiatePaymentTask, which must succeed before startPayment runs, so the
                // gateway notes carry the server transaction id.
                notes.put("uniqueID_CA", paymentUniqueId);
                notes.put("product", productName);
                notes.put("goldMaxClasses", maxClasses);

                options.put("notes", notes);
                // Set just before opening the checkout sheet. If the options fail to build, the
                // catch below shows a toast and the flag stays false.
                paymentInProgress = true;
                co.setFullScreenDisable(true);
                co.open(activity, options);
            } catch (Exception e) {
                Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            }
        } else {
            walletPayment = new CAGoogleWalletPayment(this);
            walletPayment.SKU_ITEM = paymentPackage;
            // Any package id containing "subscription" (case-insensitive) is billed as a
            // subscription, and everything else as a one-time in-app item.
            if (paymentPackage != null && paymentPackage.toLowerCase().contains("subscription")) {
                walletPayment.type = "subs";
            } else {
                walletPayment.type = "inapp";
            }
            walletPayment.isConsumed = isConsumed;
            walletPayment.setOnPaymentListener(this);
            walletPayment.startConnection(this);
        }
    }


    /**
     * Registers the transaction with the server before any money moves. On success it stores the
     * returned id and a local PaymentHistory row, then opens the gateway. On failure it closes the
     * screen.
     */
    public class InitiatePaymentTask extends AsyncTask<Void, Void, Boolean> {
        public String errorMessage;

        @Override
        public Boolean doInBackground(Void... params) {
            if (isCancelled())
                return false;
            try {
                boolean isTestPayment = false;
                // Any public key containing "test" makes the server treat this as a test payment.
                // It is sent below as 1 or 0.
                if (publicKey.contains("test"))
                    isTestPayment = true;

                ArrayList<CAServerParameter> serverParameters = new ArrayList<CAServerParameter>();

                serverParameters.add(new CAServerParameter("payments", "true"));

                // True if the payment is made by User and emailed to friend
                if (CAUtility.isValidString(friendMail)) {
                    // Add friend Email ID as this user ID
                    serverParameters.add(new CAServerParameter("email", friendMail));

                    // Add user Email ID as this user ID
                    serverParameters.add(new CAServerParameter("myEmail", UserEarning.getUserId(CAPaymentActivity.this)));
                } else {
                    // Add user Email ID as this user ID
                    serverParameters.add(new CAServerParameter("email", UserEarning.getUserId(CAPaymentActivity.this)));
                }
                serverParameters.add(new CAServerParameter("amount", amount));
                serverParameters.add(new CAServerParameter("actualPrice", amount));
                serverParameters.add(new CAServerParameter("product", productName));
                serverParameters.add(new CAServerParameter("currency", currencyIso));
                serverParameters.add(new CAServerParameter("paymentChannel", paymentChannel));
                serverParameters.add(new CAServerParameter("actualCurrency", currencyIso));
                // Booleans are sent as "1" or "0", not "true" or "false".
                serverParameters.add(new CAServerParameter("isTestPayment", String.valueOf(isTestPayment ? 1 : 0)));
                serverParameters.add(new CAServerParameter("screenSource", location));
                serverParameters.add(new CAServerParameter("packageName", paymentPackage));
                // Coupon fields are sent only when a coupon record id came from the intent. A code
                // without a record id is left out.
                if (CAUtility.isValidString(couponCodeRecordId)) {
                    serverParameters.add(new CAServerParameter("couponCode", appliedCouponCode));
                    serverParameters.add(new CAServerParameter("couponCodeRecordId", couponCodeRecordId));
                }
                if (CAUtility.isValidString(billingOffer)) {
                    serverParameters.add(new CAServerParameter("isBillingPeriodAmountDiffer", billingOffer));
                }
                serverParameters.add(new CAServerParameter("User_Group", "" + CAUtility.getUserSet(getApplicationContext())));
                serverParameters.add(new CAServerParameter("User_Install_Time", CAUtility.getUserInstallGMTTime(getApplicationContext())));
                serverParameters.add(new CAServerParameter("isReinstallUser", ""+ Preferences.get(CAApplication.getApplication(), "KEY_IS_OLD_USER",  false)));

                if (CAUtility.isValidString(priceWithoutTax)) {
                    serverParameters.add(new CAServerParameter("amountWithoutTax", priceWithoutTax));
                }

                // Blocking network call, which is allowed here because doInBackground runs off the
                // main thread.
                String result = CAServerInterface.callPHPActionSync(CAPaymentActivity.this, "initiateTransaction", serverParameters);
                JSONObject jsonResult = new JSONObject(result);
                // A "success" key holds the transaction id. Anything else counts as failure, and
                // the server's "error" text is used when present.
                if (jsonResult.has("success")) {
                    paymentUniqueId = jsonResult.getString("success");
                    Preferences.put(CAPaymentActivity.this, "PAYMENT_UNIQUE_ID", paymentUniqueId);

                    paymentHistory = new PaymentHistory();
                    paymentHistory.initTime = CAUtility.getFormattedDatewtihTime(Calendar.getInstance().getTime().getTime());
                    paymentHistory.product = productName;
                    paymentHistory.amount = amount;
                    paymentHistory.transId = paymentUniqueId;
                    // Records which gateway is about to be used, so the history row can later be
                    // matched to the right provider.
                    paymentHistory.gateWayName = "RazorPay".equalsIgnoreCase(paymentChannel)? PaymentHistory.RAZORPAY_PAYMENT : PaymentHistory.GOOGLE_PAYMENT;
                    paymentHistory.userId = UserEarning.getUserId(CAPaymentActivity.this);
                    paymentHistory.currency = currencyCode;
                    paymentHistory.actualCurrency = currencyCode;
                    paymentHistory.actualAmount = amount;
                    paymentHistory.couponCode = appliedCouponCode;
                    paymentHistory.couponCodeRecordId = couponCodeRecordId;
                    paymentHistory.location = location;
                    paymentHistory.validity = validity;
                    paymentHistory.billingOffer = billingOffer;
                    PaymentHistory.add(paymentHistory);
                    return true;

                } else {
                    if (jsonResult.has("error")) {
                        errorMessage = jsonResult.optString("error");
                    }
                    return false;
                }

            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }

            // Reached on any exception, such as a network failure or unparsable JSON, and treated
            // as a connection failure in onPostExecute.
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Tracking errors are swallowed so they cannot stop the payment.
            if (result) {
                try {
                    float price = Float.valueOf(eventPrice);
                    ECommerceTracking.checkOut(CAPaymentActivity.this, "InitiatePayment", 1, paymentChannel, CAUtility.getProProductName(),
                            CAUtility.getProProductName(), location, validity, price, Preferences.get(CAPaymentActivity.this, "PAYMENT_UNIQUE_ID", ""));
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                // The screen may have been closed while the request ran. Opening the gateway then
                // would need a dead activity, so nothing happens.
                if (CAUtility.isActivityDestroyed(CAPaymentActivity.this))
                    return;
                startPayment();
            } else {
                // -1 selects the connection message in finishWithFailure when the server sent no
                // error text.
                finishWithFailure(-1, errorMessage);
            }
        }
    }

    /**
     * Marks the local history row as successful and sends the payment result to the server. The
     * integer from the server decides success or failure.
     */
    public class StorePaymentTask extends AsyncTask<String, Void, Integer> {
        public String paymentId;

        @Override
        public Integer doInBackground(String... params) {
            // A task cancelled before it starts stores nothing.
            if (isCancelled())
                return null;
            // paymentId is kept on the task, so onPostExecute can pass it to finishWithSuccess.
            paymentId = params[0];
            String signature = params[1];
            String email = params[2];
            String status = params[3];
            try {
                // The local row is updated only for successes, and only if the initiate task
                // created it.
                if ("success".equalsIgnoreCase(status) && paymentHistory != null) {
                    paymentHistory.paymentGateWayState = PaymentHistory.SUCCESS;
                    paymentHistory.paymentId = paymentId;
                    PaymentHistory.update(paymentHistory);
                    Preferences.put(getApplicationContext(), "GOLD_MAX_LIVE_CLASS", maxClasses);
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            try {
                // storePaymentData's return value becomes the result. onPostExecute accepts only 1
                // as success.
                return CAPurchases.storePaymentData(getApplicationContext(), paymentId, email, status, signature, eventPrice,
                        validity, friendMail, currencyCode, amount, currencyIso, location, paymentUniqueId,
                        appliedCouponCode, couponCodeRecordId, billingOffer, priceWithoutTax, paymentHistory);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception, so 0 leads to "Invalid Transaction".
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Every result other than 1 is a failure. 0 and any other server codes show "Invalid
            // Transaction", and -1 shows the connection message.
            if (result == 1) {
                finishWithSuccess(paymentId);
            } else {
                finishWithFailure(result, "");
            }
        }
    }

    /**
     * Validates a coupon with the server. It returns 1 when applied, 2 when rejected, 3 when
     * offline or on an I/O or JSON error, and 0 when cancelled or the screen is gone.
     */
    public class ApplyCouponTask extends AsyncTask<String, Void, Integer> {
        @Override
        public Integer doInBackground(String... params) {
            // 0 falls through onPostExecute to the generic connection message.
            if (isCancelled() || CAUtility.isActivityDestroyed(CAPaymentActivity.this))
                return 0;
            try {
                String couponCode = params[0];

                ArrayList<CAServerParameter> serverParameters = new ArrayList<CAServerParameter>();

                serverParameters.add(new CAServerParameter("premium_course", "true"));
                serverParameters.add(new CAServerParameter("couponCode", couponCode));
                serverParameters.add(new CAServerParameter("product", productName));
                serverParameters.add(new CAServerParameter("email", UserEarning.getUserId(CAPaymentActivity.this)));
                serverParameters.add(new CAServerParameter("User_Group", "" + CAUtility.getUserSet(getApplicationContext())));
                serverParameters.add(new CAServerParameter("User_Install_Time", CAUtility.getUserInstallGMTTime(getApplicationContext())));
                serverParameters.add(new CAServerParameter("isReinstallUser", ""+ Preferences.get(CAApplication.getApplication(), "KEY_IS_OLD_USER",  false)));

                // When offline, the call is skipped and the task falls through to 3.
                if (CAUtility.isConnectedToInternet(CAPaymentActivity.this)) {
                    String result = CAServerInterface.callPHPActionSync(CAPaymentActivity.this, "applyCouponCode", serverParameters);
                    JSONObject jsonResult = new JSONObject(result);
                    if (jsonResult.has("success")) {
                        JSONObject successObject = jsonResult.optJSONObject("success");
                        discountPercent = Integer.valueOf(successObject.optString("discount"));
                        // The coupon can change the billed package, so the wallet path buys the
                        // package the server returns.
                        paymentPackage = successObject.optString("package");
                        return 1;
                    } else if (jsonResult.has("error")) {
                        couponError = jsonResult.getString("error");
                    }
                    return 2;
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 3;
        }

        @Override
        public void onPostExecute(Integer result) {
            // The default message covers results 0 and 3.
            String errorMessage = "Unable to connect to Hello-English server.";
            applyButton.setEnabled(true);
            if (result == 1) {
                // Applies the discount to the current amount, for example "500" with 20% gives 500
                // × 80 / 100 = 400.0. The amount becomes "400.0", and the original "500" is kept
                // in originalAmount.
                originalAmount = amount;
                Float price = Float.valueOf(originalAmount);
                float discountedPrice = (price * (100 - discountPercent)) / 100;
                amount = String.valueOf(discountedPrice);
                couponAppliedText.setText(String.format(getString(R.string.coupon_applied_text), couponCodeInput.getText().toString(), discountPercent + "%"));
                couponLayout.setVisibility(View.GONE);
                couponAppliedLayout.setVisibility(View.VISIBLE);
                // Opens the gateway again with the discounted amount and any new package.
                startPayment();
                errorMessage = "Coupon code successfully applied.";
            } else if (result == 2) {
                // Uses the server's error text when there is one, and otherwise a generic
                // invalid-code message.
                errorMessage = couponError != null ? couponError : "Invalid coupon code.";
            }
            Toast toast = Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            // Set Font
            Typeface fontFace = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (null != fontFace) {
                CAUtility.setFontToAllTextView(CAPaymentActivity.this, toast.getView(), fontFace);
            }
            toast.show();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // Razorpay gives no signature here, so the literal "null" is stored in its place.
        onSuccess(razorpayPaymentID, "null");
    }

    @Override
    public void onPaymentError(int i, String s) {
        // The error code and message are not used, and every gateway error takes the same path
        // through onError.
        onError();
    }
}
