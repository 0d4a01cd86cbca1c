/*
 * Shows the payment methods for one purchase, lets the user apply a coupon that can reprice it,
 * and passes the chosen method to a payment screen, a web checkout, an in-app wallet flow or an
 * outside link. onCreate copies price, package, validity and product data from the launching
 * intent into fields. loadPaymentOptions then builds the list from a JSON config stored in
 * preferences, or from a country-based default, and filters it by currency and package. The
 * background tasks, callbacks and adapter share those fields through the static accessors at the
 * end of the class. When the server reports a web checkout as not yet final, it is stored under
 * PENDING_PAYMENT keyed by product name, and checkPaymentStatus polls it when the checkout screen
 * returns or when this screen next opens for that product.
 */
package com.SyleNex.purchase;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.PaymentHistory;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.CommonWebViewActivity;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most success paths finish with RESULT_OK and an Intent whose "paymentId" extra is read back from
 * the PAYMENT_ID preference. The coupon path adds "payment" set to "success". Results from the 512
 * payment screen are passed on with that screen's own data.
 */
public class CAPaymentOptionActivity extends CAActivity {
    private ListView paymentList;
    /**
     * These are the rows shown by the list. Each is a map with "name" (the label), "type" (the
     * string onItemClick dispatches on) and "icon" (a drawable resource id written as a decimal
     * string). loadPaymentOptions assigns a new list on every call, and the adapter reads this
     * field directly.
     */
    private ArrayList<HashMap<String, String>> paymentOptions;
    private PaymentOptionsAdapter paymentAdapter;
    private boolean creditPurchaseAllowed = true;
    /**
     * This is the default target for the cash-on-delivery row. loadPaymentOptions replaces it with
     * the config's "link" value when that value passes CAUtility.isValidString.
     */
    private String cashOnDeliveryLink = "https://amzn.to/2CKr0Oj";
    /**
     * These three fields identify the current web checkout. paymentId comes from the redirect
     * reply or from a stored pending record. paymentTime is epoch milliseconds as text. paymentUrl
     * is the page the pending panel can reopen.
     */
    private String paymentId;
    private String paymentTime;
    private String paymentUrl;
    private String productName;
    private String description;
    /**
     * Copies of the intent's description, international amount and package. The coupon cancel
     * button restores the working fields from these copies.
     */
    private String originalDescription;
    /**
     * amount is the working domestic price and a coupon can lower it. actualAmount keeps the
     * intent's price so that cancel can put it back.
     */
    private String amount;
    private String actualAmount;
    /**
     * After onCreate this holds "INR" in India and "$" elsewhere. A package coupon replaces it
     * with the currency symbol from the store price lookup.
     */
    private String currency;
    private String internationalAmount;
    private String originalInternationalAmount;
    /**
     * ISO currency code used for card filtering, analytics and the coupon request. When the intent
     * gives none, onCreate copies currency into it, so it can hold "INR" or "$".
     */
    private String currencyISO;
    private String originalPackage;
    /**
     * Plan length text such as "1 month". It stays "NA" when the intent omits it. onCreate
     * rewrites "12 months" and "12 month" to "1 year", so later checks compare against a single
     * spelling.
     */
    private String validity = "NA";
    private String offering = "";
    private String country;
    private String paymentPackage;
    private String location;
    private String friendMail;
    /**
     * Price used in analytics events and sent to the servers as "price" or "amount". When the
     * intent omits it, onCreate picks amount in India and internationalAmount elsewhere.
     */
    private String eventPrice;
    private RelativeLayout couponLayout;
    private EditText couponBox;
    /**
     * Decides the first-payment flag in success events (true when no trial was used) and whether
     * the wallet row may carry the free-trial label.
     */
    private boolean freeTrialUsed = false;
    private boolean isConsumed;
    /**
     * CouponApplyTask captures this from the box when it starts. It is forwarded, along with
     * couponRecordId from the server reply, to the wallet flow and to the payment screen.
     */
    private String couponCode;
    /**
     * Trial length in days. It is -1 when the intent omits it, and only a positive value enables
     * the trial label and the badge.
     */
    private int freeDays;
    private RelativeLayout couponAppliedLayout;
    private TextView appliedCouponText;
    private View couponShadow;
    private String couponRecordId, billingOffer;
    private ImageView cancelButton;
    private int maxClasses;

    /**
     * Order matters here. Fields must be filled from the extras before loadPaymentOptions runs,
     * because its filters read country, currencyISO, paymentPackage and freeDays. The
     * pending-payment check also needs productName.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_options);

        paymentList = (ListView) findViewById(R.id.paymentList);
        couponLayout = (RelativeLayout) findViewById(R.id.couponLayout);
        couponShadow = findViewById(R.id.couponShadow);
        couponBox = (EditText) findViewById(R.id.couponBox);
        couponAppliedLayout = (RelativeLayout) findViewById(R.id.couponAppliedLayout);
        appliedCouponText = (TextView) findViewById(R.id.appliedCoupon);
        cancelButton = (ImageView) findViewById(R.id.cancelButton);
        final TextView title = (TextView) findViewById(R.id.paymentTitle);
        Bundle bundle = getIntent().getExtras();

        // Without extras every field keeps its default. country then stays null, so each India
        // check below is false and the international defaults apply.
        if (bundle != null) {
            maxClasses = bundle.getInt("maxClasses"); //No i18n
            billingOffer = bundle.getString("billingOffer", ""); //No i18n
            currencyISO = bundle.getString("currencyISO", ""); //No i18n
            friendMail = bundle.getString("friendMail", ""); //No i18n
            validity = bundle.getString("validity", validity); //No i18n
            if("12 months".equalsIgnoreCase(validity) || "12 month".equalsIgnoreCase(validity)) { //No i18n
                validity = "1 year"; //No i18n
            }
            // Each chained assignment sets the working value and its original copy together. A
            // coupon can then change the working field while cancel still has the intent's value.
            description = originalDescription = bundle.getString("description", getString(R.string.app_name_final)); //No I18N
            actualAmount = amount = bundle.getString("amount");
            // The international price defaults to amount, so a caller that passes one price sees
            // it used in both markets.
            internationalAmount = originalInternationalAmount = bundle.getString("internationalAmount", amount);
            paymentPackage = originalPackage = bundle.getString("paymentPackage");
            location = bundle.getString("location", "unknown");
            if (bundle.containsKey("offering")) { //No i18n
                offering = bundle.getString("offering"); //No i18n
            }
            productName = bundle.getString("productName");
            isConsumed = bundle.getBoolean("isConsumed", true);
            country = CAUtility.getCountry(TimeZone.getDefault());
            freeTrialUsed = CAUtility.isFreeTrialUsed(getApplicationContext());

            eventPrice = bundle.getString("eventPrice"); //No i18n
            // Example: eventPrice is absent, country is "india" and amount is "499", so eventPrice
            // becomes "499". Any other country uses internationalAmount instead.
            if (!CAUtility.isValidString(eventPrice)) {
                eventPrice = "india".equalsIgnoreCase(country) ? amount : internationalAmount; //No i18n
            }

            creditPurchaseAllowed = bundle.getBoolean("creditPurchaseAllowed", creditPurchaseAllowed);

            title.setText(description);
            
            currency = "india".equalsIgnoreCase(country) ? "INR" : "$"; //No i18n
            
            // With no currencyISO extra, an Indian user gets "INR" and everyone else gets "$". "$"
            // matches none of the default card currency codes, so outside India card payment is
            // then hidden.
            if(!CAUtility.isValidString(currencyISO)) {
                currencyISO = currency;
            }

            freeDays = bundle.getInt("freeDays", -1); //No i18n
        }

        // loadPaymentOptions already calls finish when nothing is offered, but finish does not end
        // this method. The explicit return here skips wiring listeners and sending events for a
        // screen that is closing.
        loadPaymentOptions();
        if (paymentOptions == null || paymentOptions.size() == 0) {
            finish();
            return;
        }

        // Undoes a coupon by restoring amount, international amount, package and description from
        // the copies taken above, then clears the box and resets the title. currency, currencyISO
        // and eventPrice keep whatever a coupon set, and the option list is not rebuilt here.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponAppliedLayout.setVisibility(View.GONE);
                amount = actualAmount;
                internationalAmount = originalInternationalAmount;
                paymentPackage = originalPackage;
                description = originalDescription;
                couponBox.setText("");
                title.setText(description);
            }
        });
        // An empty listener makes the applied-coupon bar clickable, so taps on it are consumed
        // instead of reaching the views beneath it.
        couponAppliedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Same technique for the progress overlay: while it is visible, taps on it do not fall
        // through to the views beneath it during a request.
        findViewById(R.id.progressBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The price argument is the currency symbol joined to eventPrice. For example, "INR" and
        // "499" give "INR499".
        HashMap<String, String> customParams = new HashMap<>();
        customParams.put("offering", offering);
        CAUtility.premiumBuyScreenEvent(getApplicationContext(), productName, location, currency + eventPrice, customParams);

        // Can start a status poll right away if an earlier web checkout for this product is still
        // marked pending.
        checkPendingPayment();

        // The apply button is enabled only while the box has text, and is dimmed to 30% opacity
        // when the box is empty. applyCoupon still checks the trimmed text, so a box holding only
        // spaces is refused there.
        couponBox.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if(s.length() > 0) {
                    findViewById(R.id.applyButton).setEnabled(true);
                    findViewById(R.id.applyButton).setAlpha(1.0f);
                } else {
                    findViewById(R.id.applyButton).setEnabled(false);
                    findViewById(R.id.applyButton).setAlpha(0.3f);
                }
            }
        });

        // The keyboard's Done action also applies the coupon. Returning true consumes that action;
        // any other action returns false and is handled elsewhere.
        couponBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyCoupon();
                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });

        findViewById(R.id.applyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCoupon();
            }
        });

        findViewById(R.id.progressBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Builds the add-to-cart analytics event. For the pro product it adds a trial flag when no
        // free trial was used and maps validity to a plan name; any validity outside the four
        // listed values gives an empty plan name. The price string joins currencyISO and the
        // country's price, for example "USD" and "9.99".
        if (Build.VERSION.SDK_INT >= 15) {
            customParams = new HashMap<>();
            if(CAUtility.getProProductName().equalsIgnoreCase(productName)) {
                String planName = ""; //No i18n
                if(!freeTrialUsed) {
                    customParams.put("isTrial", "true"); //No i18n
                }
                if("1 week".equalsIgnoreCase(validity)) { //No i18n
                    planName = "Weekly"; //No i18n
                } else if("1 month".equalsIgnoreCase(validity)) { //No i18n
                    planName = "Monthly"; //No i18n
                } else if("3 month".equalsIgnoreCase(validity)) { //No i18n
                    planName = "Quaterly"; //No i18n
                } else if("1 year".equalsIgnoreCase(validity)) { //No i18n
                    planName = "Annual"; //No i18n
                }
                customParams.put("PlanName", planName); //No i18n
            }
            String price = "india".equalsIgnoreCase(country) ? amount : internationalAmount;
            customParams.put("Location", location); //No i18n
            customParams.put("price", currencyISO + price); //No i18n
            customParams.put("calledFrom", productName); //No i18n
            customParams.put("fb_content", productName); //No i18n
            customParams.put("fb_currency", currencyISO); //No i18n

            CAUtility.sendFacebookEvent(getApplicationContext(), "fb_mobile_add_to_cart", customParams, price); //No i18n
        }

        if(CAUtility.getProProductName().equalsIgnoreCase(productName)) {
            Preferences.put(this, "IS_PRO_SUCCESS_MSG_SHOWN", false); //No i18n
        }
    }

    /**
     * Visibility is read again on every start, so a change to IS_COUPON_LAYOUT_ENABLED takes
     * effect when the user comes back to this screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        updateCouponVisibility();
    }

    /**
     * The preference holds the text "true" or "false", compared case-insensitively. Any other
     * value, or a missing key, hides the coupon box and its shadow.
     */
    private void updateCouponVisibility() {
        if("true".equalsIgnoreCase(Preferences.get(this, "IS_COUPON_LAYOUT_ENABLED", "false"))) {
            couponLayout.setVisibility(View.VISIBLE);
            couponShadow.setVisibility(View.VISIBLE);
        } else {
            couponLayout.setVisibility(View.GONE);
            couponShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 512 comes from openPaymentPage; only RESULT_OK finishes this screen, and the
     * payment screen's data is passed on unchanged. Request code 991 comes from the web checkout
     * opened by startEbanxPayment. Its result code is not checked, and the payment status is
     * fetched from the server by checkPaymentStatus instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 512 && resultCode == RESULT_OK) {
            /*
             * Payment screen returned success.
             */
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else if (requestCode == 991) {
            /*
             * Check the payment status.
             */
            checkPaymentStatus();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Plays the reverse slide animation after the default back handling has finished the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Apply coupon code.
     */
    private void applyCoupon() {
        // The code is trimmed before the check, matching the trimmed value CouponApplyTask sends.
        // An offline device gets a toast and no task is started.
        if(CAUtility.isValidString(couponBox.getText().toString().trim())) {
            hideKeyboard();
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                CouponApplyTask task = new CouponApplyTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                CAUtility.showToast(getString(R.string.network_error_1));
            }
        } else {
            CAUtility.showToast(this, "Invalid coupon");
        }
    }

    /**
     * Turns a payment server reply into one of three outcomes. statusCode is 1 when "success"
     * holds "success", and 2 when "success" holds anything else (stored as pending). It is 0 when
     * the key is missing, and then the "error" text or a default message is shown. Entitlement
     * fields in the reply are saved to preferences before the outcome is handled, and any
     * exception ends the method without feedback.
     */
    private void parsePaymentResponse(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            String status = "";
            String message = "Error, Try again";
            int statusCode = 0;
            if (responseObject.has("success")) { //No i18n
                status = responseObject.optString("success"); //No i18n
                if(responseObject.has("testId")) { //No i18n
                    String value = responseObject.optString("testId"); //No i18n
                    Preferences.put(getApplicationContext(), "TEST_ID", value); //No i18n
                }
                if(responseObject.has("sectionInstruction")) { //No i18n
                    String value = responseObject.getString("sectionInstruction"); //No i18n
                    Preferences.put(getApplicationContext(), "CERTIFIED_TEST_SECTION_INSTRUCTION", value); //No i18n
                }
                if (responseObject.has("validTillJobsPro")) { //No i18n
                    String value = responseObject.getString("validTillJobsPro"); //No i18n
                    Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", value); //No i18n
                    Preferences.put(getApplicationContext(), "IS_PRO_USER", true); //No i18n
                }
                if (responseObject.has("validTillPro")) { //No i18n
                    String value = responseObject.getString("validTillPro"); //No i18n
                    Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", value); //No i18n
                    Preferences.put(getApplicationContext(), "IS_PRO_USER", true); //No i18n
                }
                // A gold or platinum expiry also grants pro, but only when the user is not already
                // pro. An existing PRO_USER_VALID_TILL, including one set a few lines above from
                // the same reply, is kept rather than replaced by the higher tier's date.
                if (responseObject.has("validTillGold")) { //No i18n
                    String value = responseObject.getString("validTillGold"); //No i18n
                    Preferences.put(getApplicationContext(), "GOLD_USER_VALID_TILL", value); //No i18n
                    Preferences.put(getApplicationContext(), "IS_GOLD_USER", true); //No i18n
                    if(!Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) { //No i18n
                        Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", value); //No i18n
                        Preferences.put(getApplicationContext(), "IS_PRO_USER", true); //No i18n
                    }
                }
                if (responseObject.has("validTillPlatinum")) { //No i18n
                    String value = responseObject.getString("validTillPlatinum"); //No i18n
                    Preferences.put(getApplicationContext(), "PLATINUM_USER_VALID_TILL", value); //No i18n
                    Preferences.put(getApplicationContext(), "IS_PLATINUM_USER", true); //No i18n
                    if(!Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) { //No i18n
                        Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", value); //No i18n
                        Preferences.put(getApplicationContext(), "IS_PRO_USER", true); //No i18n
                    }
                }
                if(responseObject.has("trial")) { //No i18n
                    boolean trialUser = responseObject.optBoolean("trial", false);  //No i18n
                    Preferences.put(getApplicationContext(), "KEY_IS_TRIAL", trialUser); //No i18n
                }

                // Stored for the pending panel's view button. optString with a default gives ""
                // when the reply has no url.
                paymentUrl = responseObject.optString("url", "");
                // Clearing first means a success leaves no pending record for this product, and a
                // pending reply is written again below with fresh values.
                clearPendingPayment();

                if ("success".equalsIgnoreCase(status)) { //No i18n
                    statusCode = 1;
                } else {
                    statusCode = 2;
                    // The rebuilt PENDING_PAYMENT object holds only this product's entry, so it
                    // replaces whatever the preference held before, including entries for other
                    // products. The time is the current epoch milliseconds as a decimal string.
                    try {
                        JSONObject pendingPayment = new JSONObject();
                        pendingPayment.put("product", productName);
                        pendingPayment.put("paymentId", paymentId);
                        pendingPayment.put("status", "pending");
                        pendingPayment.put("url", paymentUrl);
                        paymentTime = "" + System.currentTimeMillis();
                        pendingPayment.put("time", paymentTime);

                        JSONObject paymentList = new JSONObject();
                        paymentList.put(productName, pendingPayment);

                        Preferences.put(getApplicationContext(), "PENDING_PAYMENT", paymentList.toString());
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                message = responseObject.optString("error", "Error, Try again");
            }

            if (statusCode == 1) {
                // Looks up the history row by paymentId and sets both gateway and server states to
                // SUCCESS, each stamped with the formatted current time. If no row exists, the
                // update is skipped.
                PaymentHistory paymentHistory = PaymentHistory.get(paymentId);
                if(paymentHistory != null) {
                    paymentHistory.paymentGateWayState = PaymentHistory.SUCCESS;
                    paymentHistory.paymentGateWayTime  = CAUtility.getFormattedDatewtihTime(Calendar.getInstance().getTime().getTime());
                    paymentHistory.paymentServerState = PaymentHistory.SUCCESS;
                    paymentHistory.paymentServerTime = CAUtility.getFormattedDatewtihTime(Calendar.getInstance().getTime().getTime());
                    PaymentHistory.update(paymentHistory);
                }

                // The id is written to the PAYMENT_ID preference and read back for the result, so
                // the caller receives the same value that other code reads from preferences.
                Preferences.put(getApplicationContext(), "PAYMENT_ID", paymentId); //No i18n
                Intent intent = new Intent();
                intent.putExtra("paymentId", Preferences.get(getApplicationContext(), "PAYMENT_ID", "")); //No i18n

                // A user who never used a free trial is reported as making a first payment.
                boolean firstPayment = !freeTrialUsed;
                HashMap<String, String> customParams = new HashMap<>();
                customParams.put("offering", offering);
                CAUtility.premiumPaymentSuccess(getApplicationContext(), productName, "ebanx", location, eventPrice, currency, amount, currencyISO, firstPayment, customParams);

                setResult(RESULT_OK, intent);
                finish();
            } else if (statusCode == 2) {
                showPendingPaymentLayout();
            } else {
                // The failure path mirrors the success update but sets FAILED states. It logs an
                // unsuccessful event with eventPrice and currency in both price slots, then shows
                // the server's error text or the default message.
                PaymentHistory paymentHistory = PaymentHistory.get(paymentId);
                if(paymentHistory != null) {
                    paymentHistory.paymentGateWayState = PaymentHistory.FAILED;
                    paymentHistory.paymentGateWayTime  = CAUtility.getFormattedDatewtihTime(Calendar.getInstance().getTime().getTime());
                    paymentHistory.paymentServerState = PaymentHistory.FAILED;
                    paymentHistory.paymentServerTime = CAUtility.getFormattedDatewtihTime(Calendar.getInstance().getTime().getTime());
                    PaymentHistory.update(paymentHistory);
                }

                HashMap<String, String> customParams = new HashMap<>();
                customParams.put("offering", offering);
                CAUtility.premiumPaymentUnsuccessfull(getApplicationContext(), productName, "ebanx", location, eventPrice, currency, eventPrice, currency, customParams);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server, through the capturePaymentStatus action, for the current state of
     * paymentId. The worker thread saves entitlement fields and paymentUrl the same way
     * parsePaymentResponse does. It returns 1 for success, 2 for still pending, and 0 for an error
     * reply or any exception. onPostExecute then finishes the screen, records the pending entry,
     * or shows an error.
     */
    private void checkPaymentStatus() {
        new AsyncTask<Void, Void, Integer>() {
            private String errorMessage;

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    ArrayList<CAServerParameter> paymentParams = new ArrayList<CAServerParameter>();
                    paymentParams.add(new CAServerParameter("payments", "true")); //No i18n
                    paymentParams.add(new CAServerParameter("paymentId", getPaymentId(CAPaymentOptionActivity.this))); //No i18n
                    // This extra parameter is sent only while debug mode is on.
                    if(CAUtility.isDebugModeOn) {
                        paymentParams.add(new CAServerParameter("testEbanx", "false")); //No i18n
                    }

                    // This is a blocking network call, which is why it runs in doInBackground and
                    // not on the main thread.
                    String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "capturePaymentStatus", paymentParams); //No i18n
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.has("success")) { //No i18n
                        String status = responseObject.optString("success"); //No i18n
                        if(responseObject.has("testId")) { //No i18n
                            String value = responseObject.optString("testId"); //No i18n
                            Preferences.put(getApplicationContext(), "TEST_ID", value); //No i18n
                        }
                        if(responseObject.has("sectionInstruction")) { //No i18n
                            String value = responseObject.getString("sectionInstruction"); //No i18n
                            Preferences.put(getApplicationContext(), "CERTIFIED_TEST_SECTION_INSTRUCTION", value); //No i18n
                        }
                        if (responseObject.has("validTillJobsPro")) { //No i18n
                            String value = responseObject.getString("validTillJobsPro"); //No i18n
                            Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", value); //No i18n
                            Preferences.put(getApplicationContext(), "IS_PRO_USER", true); //No i18n
                        }
                        if (responseObject.has("validTillPro")) { //No i18n
                            String value = responseObject.getString("validTillPro"); //No i18n
                            Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", value); //No i18n
                            Preferences.put(getApplicationContext(), "IS_PRO_USER", true); //No i18n
                        }
                        if (responseObject.has("validTillGold")) { //No i18n
                            String value = responseObject.getString("validTillGold"); //No i18n
                            Preferences.put(getApplicationContext(), "GOLD_USER_VALID_TILL", value); //No i18n
                            Preferences.put(getApplicationContext(), "IS_GOLD_USER", true); //No i18n
                            if(!Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) { //No i18n
                                Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", value); //No i18n
                                Preferences.put(getApplicationContext(), "IS_PRO_USER", true); //No i18n
                            }
                        }
                        if (responseObject.has("validTillPlatinum")) { //No i18n
                            String value = responseObject.getString("validTillPlatinum"); //No i18n
                            Preferences.put(getApplicationContext(), "PLATINUM_USER_VALID_TILL", value); //No i18n
                            Preferences.put(getApplicationContext(), "IS_PLATINUM_USER", true); //No i18n
                            if(!Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) { //No i18n
                                Preferences.put(getApplicationContext(), "PRO_USER_VALID_TILL", value); //No i18n
                                Preferences.put(getApplicationContext(), "IS_PRO_USER", true); //No i18n
                            }
                        }
                        if(responseObject.has("trial")) { //No i18n
                            boolean trialUser = responseObject.optBoolean("trial", false);  //No i18n
                            Preferences.put(getApplicationContext(), "KEY_IS_TRIAL", trialUser); //No i18n
                        }

                        paymentUrl = responseObject.optString("url", "");
                        
                        if ("success".equalsIgnoreCase(status)) { //No i18n
                            return 1;
                        } else {
                            return 2;
                        }
                    } else {
                        // Only an error reply sets errorMessage; after an exception it stays null.
                        errorMessage = responseObject.optString("error", "Error, Try again");
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                try {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    // On success the pending record is dropped, the history row is marked SUCCESS,
                    // analytics are sent, and PAYMENT_ID is stored and returned. The screen then
                    // closes with RESULT_OK.
                    if (statusCode == 1) {
                        clearPendingPayment();

                        PaymentHistory paymentHistory = PaymentHistory.get(getPaymentId(CAPaymentOptionActivity.this));
                        if(paymentHistory != null) {
                            paymentHistory.paymentGateWayState = PaymentHistory.SUCCESS;
                            paymentHistory.paymentGateWayTime  = CAUtility.getFormattedDatewtihTime(Calendar.getInstance().getTime().getTime());
                            paymentHistory.paymentServerState = PaymentHistory.SUCCESS;
                            paymentHistory.paymentServerTime = CAUtility.getFormattedDatewtihTime(Calendar.getInstance().getTime().getTime());
                            PaymentHistory.update(paymentHistory);
                        }

                        boolean firstPayment = !isFreeTrialUsed(CAPaymentOptionActivity.this);
                        HashMap<String, String> customParams = new HashMap<>();
                        customParams.put("offering", getOffering(CAPaymentOptionActivity.this));
                        Preferences.put(getApplicationContext(), "PAYMENT_ID", getPaymentId(CAPaymentOptionActivity.this)); //No i18n
                        CAUtility.premiumPaymentSuccess(getApplicationContext(), getProductName(CAPaymentOptionActivity.this), "ebanx", getLocation(CAPaymentOptionActivity.this), getEventPrice(CAPaymentOptionActivity.this), getCurrency(CAPaymentOptionActivity.this), getAmount(CAPaymentOptionActivity.this), getCurrencyISO(CAPaymentOptionActivity.this), firstPayment, customParams);
                        Intent intent = new Intent();
                        intent.putExtra("paymentId", Preferences.get(getApplicationContext(), "PAYMENT_ID", "")); //No i18n
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if(statusCode == 2) {
                        // An existing pending entry for this product is kept as it is, so its
                        // original time and URL survive repeated polls. A new entry stamped with
                        // the current time is added only when none exists. Entries for other
                        // products are preserved, because the stored object is extended rather
                        // than rebuilt.
                        try {
                            String pendingPayments = Preferences.get(getApplicationContext(), "PENDING_PAYMENT", "");
                            JSONObject paymentList = new JSONObject();
                            boolean showPending = false;

                            if(CAUtility.isValidString(pendingPayments)) {
                                paymentList = new JSONObject(pendingPayments);
                                JSONObject pendingPayment = paymentList.optJSONObject(getProductName(CAPaymentOptionActivity.this));
                                if(pendingPayment == null) {
                                    showPending = true;
                                }
                            } else {
                                showPending = true;
                            }

                            if(showPending) {
                                JSONObject pendingPayment = new JSONObject();
                                pendingPayment.put("product", getProductName(CAPaymentOptionActivity.this));
                                pendingPayment.put("paymentId", getPaymentId(CAPaymentOptionActivity.this));
                                pendingPayment.put("status", "pending");
                                pendingPayment.put("url", getPaymentUrl(CAPaymentOptionActivity.this));
                                setPaymentTime(CAPaymentOptionActivity.this, "" + System.currentTimeMillis());
                                pendingPayment.put("time", getPaymentTime(CAPaymentOptionActivity.this));

                                paymentList.put(getProductName(CAPaymentOptionActivity.this), pendingPayment);
                                Preferences.put(getApplicationContext(), "PENDING_PAYMENT", paymentList.toString());
                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }

                        // The pending panel is shown whether or not saving the record succeeded.
                        showPendingLayout(CAPaymentOptionActivity.this);
                    } else {
                        HashMap<String, String> customParams = new HashMap<>();
                        customParams.put("offering", getOffering(CAPaymentOptionActivity.this));
                        CAUtility.premiumPaymentUnsuccessfull(getApplicationContext(), getProductName(CAPaymentOptionActivity.this), "ebanx", getLocation(CAPaymentOptionActivity.this), getEventPrice(CAPaymentOptionActivity.this), getCurrency(CAPaymentOptionActivity.this), getEventPrice(CAPaymentOptionActivity.this), getCurrency(CAPaymentOptionActivity.this), customParams);
                        Toast.makeText(CAPaymentOptionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                } catch(Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }

            // The overlay becomes visible before the request starts, and onPostExecute hides it
            // before handling any outcome.
            @Override
            protected void onPreExecute() {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Resumes tracking of a web checkout left pending for this product. The stored record's id,
     * time and url are loaded into the fields and a status poll starts. Nothing happens for a
     * status other than "pending", a missing entry, an empty preference or unparsable JSON.
     */
    private void checkPendingPayment() {
        try {
            String pendingPayments = Preferences.get(getApplicationContext(), "PENDING_PAYMENT", "");
            if(CAUtility.isValidString(pendingPayments)) {
                JSONObject payments = new JSONObject(pendingPayments);
                JSONObject pendingPayment = payments.optJSONObject(productName);
                if(pendingPayment != null) {
                    if("pending".equalsIgnoreCase(pendingPayment.optString("status"))) {
                        paymentId = pendingPayment.optString("paymentId");
                        paymentTime = pendingPayment.optString("time");
                        paymentUrl = pendingPayment.optString("url");
                        checkPaymentStatus();
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The box loses focus and the soft keyboard for its window is hidden. Any Throwable is
     * swallowed, so a failure here cannot stop the coupon request that follows.
     */
    private void hideKeyboard() {
        try {
            couponBox.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(couponBox.getWindowToken(), 0);
        } catch (Throwable t) {

        }
    }

    /**
     * Removes only this product's key from the stored JSON object and writes the rest back. With
     * no stored value nothing happens, and a parse error leaves the preference untouched.
     */
    private void clearPendingPayment() {
        try {
            String pendingPayments = Preferences.get(getApplicationContext(), "PENDING_PAYMENT", "");
            if(CAUtility.isValidString(pendingPayments)) {
                JSONObject payments = new JSONObject(pendingPayments);
                payments.remove(productName);
                Preferences.put(getApplicationContext(), "PENDING_PAYMENT", payments.toString());
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds paymentOptions from a JSON array of entries, each with a type, an icon and an
     * optional currency list. The source is PAYMENT_OPTIONS_LIST_NEW, or else a default for India
     * or for elsewhere; in debug mode a fixed list replaces both. The method decides whether card
     * payment fits the currency, skips types that do not apply and labels the rest. It then
     * appends a cash-on-delivery row when configured and refreshes or creates the adapter. An
     * exception ends it early and keeps whatever rows were built.
     */
    private void loadPaymentOptions() {
        try {
            String paymentList = Preferences.get(getApplicationContext(), "PAYMENT_OPTIONS_LIST_NEW", "");

            // The default outside India pairs a wallet entry with a card entry whose "currency"
            // array lists the accepted ISO codes. The India default has no such array, because
            // card payment is allowed there regardless.
            if(!CAUtility.isValidString(paymentList)) {
                if("india".equalsIgnoreCase(country)) {
                    paymentList = "[{\"icon\":\"paytm_wallet\",\"type\":\"paytm\"},{\"icon\":\"card\",\"type\":\"card\"}]"; //No i18n
                } else {
                    paymentList = "[{\"icon\":\"wallet\",\"type\":\"google\"},{\"icon\":\"card\",\"type\":\"card\",\"currency\":[\"AED\",\"ALL\",\"AMD\",\"ARS\",\"AUD\",\"AWG\",\"BBD\",\"BDT\",\"BMD\",\"BND\",\"BOB\",\"BSD\",\"BWP\",\"BZD\",\"CAD\",\"CHF\",\"CNY\",\"COP\",\"CRC\",\"CUP\",\"CZK\",\"DKK\",\"DOP\",\"DZD\",\"EGP\",\"ETB\",\"EUR\",\"FJD\",\"GBP\",\"GIP\",\"GMD\",\"GTQ\",\"GYD\",\"HKD\",\"HNL\",\"HRK\",\"HTG\",\"HUF\",\"IDR\",\"ILS\",\"INR\",\"JMD\",\"KES\",\"KGS\",\"KHR\",\"KYD\",\"KZT\",\"LAK\",\"LBP\",\"LKR\",\"LRD\",\"LSL\",\"MAD\",\"MDL\",\"MKD\",\"MMK\",\"MNT\",\"MOP\",\"MUR\",\"MVR\",\"MWK\",\"MXN\",\"MYR\",\"NAD\",\"NGN\",\"NIO\",\"NOK\",\"NPR\",\"NZD\",\"PEN\",\"PGK\",\"PHP\",\"PKR\",\"QAR\",\"RUB\",\"SAR\",\"SCR\",\"SEK\",\"SGD\",\"SLL\",\"SOS\",\"SSP\",\"SVC\",\"SZL\",\"THB\",\"TTD\",\"TZS\",\"USD\",\"UYU\",\"UZS\",\"YER\",\"ZAR\"]}]"; //No i18n
                }
            }
            
            // In debug mode both the stored config and the defaults are replaced by this fixed
            // list. Its card entry has no currency array, so outside India card is hidden in that
            // mode.
            if(CAUtility.isDebugModeOn) {
                paymentList = "[{\"icon\":\"wallet\",\"type\":\"google\"},{\"icon\":\"paytm_wallet\",\"type\":\"paytm\"},{\"icon\":\"card\",\"type\":\"card\"}]"; //No i18n
            }

            if (CAUtility.isValidString(paymentList)) {
                JSONArray array = new JSONArray(paymentList);
                // In India cardPayment is true. Elsewhere only the first "card" entry is examined,
                // and card is allowed when its currency array contains currencyISO, ignoring case.
                // Example: "eur" with the default list allows card, while "$" matches nothing. A
                // card entry without the array leaves card disallowed.
                boolean cardPayment = false;
                if("india".equalsIgnoreCase(country)) {
                    cardPayment = true;
                } else {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject payment = array.optJSONObject(i);
                        String type = payment.optString("type");
                        if("card".equalsIgnoreCase(type)) { //NO i18n
                            JSONArray currencies = payment.optJSONArray("currency"); //No i18n
                            if(currencies != null) {
                                for (int j = 0; j < currencies.length(); j++) {
                                    if (currencies.optString(j).equalsIgnoreCase(currencyISO)) {
                                        cardPayment = true;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                paymentOptions = new ArrayList<>();
                for (int index = 0; index < array.length(); index++) {
                    JSONObject payment = array.optJSONObject(index);
                    // The wallet types "google" and "ebanx_google" are dropped when there is no
                    // paymentPackage to buy. Outside India they are also dropped whenever card is
                    // allowed, so with the international default a user sees the wallet or the
                    // card, not both. With neither a package nor an accepted card currency, the
                    // list ends up empty and the screen finishes.
                    if(("google".equalsIgnoreCase(payment.optString("type"))
                            || "ebanx_google".equalsIgnoreCase(payment.optString("type"))) && (!CAUtility.isValidString(paymentPackage) || (cardPayment && !"india".equalsIgnoreCase(country)))) {  // No i18n
                        continue;
                    }

                    HashMap<String, String> map = new HashMap<>();
                    String paymentType = payment.optString("type");
                    // Maps each type to its label. "banking" and any unrecognised type are
                    // skipped, and so is "card" when cardPayment is false.
                    if("paytm".equalsIgnoreCase(paymentType)) {
                        map.put("name", getString(R.string.paytm_wallet)); //No i18n
                    } else if("card".equalsIgnoreCase(paymentType)) {
                        if(!cardPayment) {
                            continue;
                        }
                        map.put("name", getString(R.string.debit_credit_payment)); //No i18n
                    } else if("banking".equalsIgnoreCase(paymentType)) { //No i18n
                        continue;
                    } else if("google".equalsIgnoreCase(paymentType)) { //No i18n
                        String googlePay = "Google Pay"; //No i18n

                        // The trial label replaces the wallet name when all four conditions hold:
                        // no trial has been used, the product is pro, the package name contains
                        // "trial", and freeDays is positive. freeDays is formatted into the string
                        // resource, so 7 gives that text with "7" filled in. paymentPackage has
                        // already passed CAUtility.isValidString in the skip check above.
                        if(!freeTrialUsed && CAUtility.getProProductName().equalsIgnoreCase(productName) && paymentPackage.contains("trial") && freeDays > 0) { //No i18n
                            String value = getString(R.string.pro_free_trial);
                            googlePay = String.format(Locale.US, value, ""+freeDays);
                        }
                        // The icon name is overwritten in the parsed entry, so the drawable lookup
                        // below uses "google_pay" whatever icon the config named.
                        payment.put("icon", "google_pay");
                        map.put("name", googlePay); //No i18n
                    } else if("ebanx_token".equalsIgnoreCase(paymentType)) { //No i18n
                        map.put("name", "Boleto"); //No i18n
                    } else if("ebanx_card".equalsIgnoreCase(paymentType)) { //No i18n
                        map.put("name", "Cart\u00e3o de Cr\u00e9dito"); //No i18n
                    } else if("ebanx_banking".equalsIgnoreCase(paymentType)) { //No i18n
                        map.put("name", "D\u00e9bito Online"); //No i18n
                    } else if("ebanx_google".equalsIgnoreCase(paymentType)) { //No i18n
                        map.put("name", "Google Pay"); //No i18n
                    } else {
                        continue;
                    }

                    // getIdentifier resolves the icon name to a drawable id in this package and
                    // returns 0 when no drawable has that name. The id is stored as text, and the
                    // adapter parses it back into an int.
                    map.put("icon", "" + getResources().getIdentifier(payment.optString("icon"), "drawable", getPackageName())); //No i18n
                    map.put("type", payment.optString("type"));
                    paymentOptions.add(map);
                }
            }

            // An empty result closes the screen. When this runs from onCreate, the check there
            // then returns as well.
            if (paymentOptions == null || paymentOptions.size() == 0) {
                finish();
                return;
            }

            // Adds a cash-on-delivery row for the pro product with validity "1 year" when the
            // config's "isEnable" is true. In India a missing config falls back to a disabled
            // default; elsewhere a missing config adds nothing. Errors in this block are caught
            // separately, so they do not drop the rows already built.
            try {
                String cashOnDeliveryData = Preferences.get(this, "PAYMENT_CASH_ON_DELIVERY", "");
                boolean cashOnDeliveryEnable = false;

                if(!CAUtility.isValidString(cashOnDeliveryData) && "india".equalsIgnoreCase(country)) {
                    cashOnDeliveryData = "{\"isEnable\":false,\"link\":\"https://amzn.to/2CKr0Oj\"}"; //No i18n
                }

                if(CAUtility.isValidString(cashOnDeliveryData)) {
                    JSONObject cashOnDelivery = new JSONObject(cashOnDeliveryData);
                    cashOnDeliveryEnable = cashOnDelivery.optBoolean("isEnable"); //No i18n

                    if(CAUtility.getProProductName().equalsIgnoreCase(productName) && "1 year".equalsIgnoreCase(validity) && cashOnDeliveryEnable) { //No i18n
                        String link = cashOnDelivery.optString("link"); //No i18n
                        String title = cashOnDelivery.optString("title", "Cash on delivery(Amazon)"); //No i18n

                        if(CAUtility.isValidString(link)) {
                            cashOnDeliveryLink = link;
                        }

                        HashMap<String, String> map = new HashMap<>();
                        map.put("icon", "" + R.drawable.cash_delivery); //No i18n
                        map.put("type", "cashOnDelivery"); //No i18n
                        map.put("name", title); //No i18n
                        paymentOptions.add(map);
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            // The first call creates the adapter and registers it as both the data source and the
            // click handler. Later calls, made after a coupon, only notify it, because it reads
            // the newly assigned paymentOptions field.
            if(paymentAdapter != null) {
                paymentAdapter.notifyDataSetChanged();
            } else {
                paymentAdapter = new PaymentOptionsAdapter();
                this.paymentList.setAdapter(paymentAdapter);
                this.paymentList.setOnItemClickListener(paymentAdapter);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the pending-payment panel from the current fields, each value prefixed with a space.
     * The panel is made visible last, after its buttons are wired.
     */
    private void showPendingPaymentLayout() {
        ((TextView) findViewById(R.id.paymentId)).setText(" "+paymentId);
        ((TextView) findViewById(R.id.productName)).setText(" "+productName);
        ((TextView) findViewById(R.id.proPlan)).setText(" "+description);

        // The time row appears only when paymentTime is present. Long.valueOf throws on
        // non-numeric text, and that exception goes to the caller's handler.
        if(CAUtility.isValidString(paymentTime)) {
            ((TextView) findViewById(R.id.paymentTime)).setText(" "+CAUtility.getTimeDateDataFormat(this, Long.valueOf(paymentTime)));
            findViewById(R.id.paymentTime).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.paymentTime).setVisibility(View.GONE);
        }

        // Cancel hides the panel and then leaves the screen through the normal back handling,
        // which keeps the reverse slide animation.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.pendingLayout).setVisibility(View.GONE);
                onBackPressed();
            }
        });

        // Deletes only the local pending record and hides the panel. No server call is made, and
        // checkPendingPayment will no longer find a record to poll for this product.
        findViewById(R.id.cancelPayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPendingPayment();

                findViewById(R.id.pendingLayout).setVisibility(View.GONE);
            }
        });

        // The view button opens the stored URL without a request code, so coming back from it does
        // not trigger the 991 status poll. Without a URL the button is hidden.
        if(CAUtility.isValidString(paymentUrl)) {
            findViewById(R.id.view).setVisibility(View.VISIBLE);
            findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CAPaymentOptionActivity.this, CommonWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", getPaymentUrl(CAPaymentOptionActivity.this)); //No i18n
                    bundle.putString("data", getPaymentUrl(CAPaymentOptionActivity.this)); //No i18n
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.view).setVisibility(View.GONE);
        }

        findViewById(R.id.pendingLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW. If none can, the exception is swallowed.
     * The screen closes either way without calling setResult, so the caller receives
     * RESULT_CANCELED.
     */
    private void openCashOnDeliveryLink() {
        Intent earnCreditIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cashOnDeliveryLink));
        try {
            startActivity(earnCreditIntent);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Starts a web checkout for the given method code. On the worker thread it asks the
     * getEbanxRedirectURL action for a redirect URL and a payment id, stores the id and adds a
     * PaymentHistory row. onPostExecute then opens the URL in CommonWebViewActivity with request
     * code 991, so onActivityResult polls the status afterwards. Failures show the server error or
     * a default message.
     */
    private void startEbanxPayment(String paymentType) {
        new AsyncTask<Void, Void, Boolean>() {
            // These fields are filled in onPreExecute on the main thread before the request runs.
            // country and countryCode both get the value of CAUtility.getCountry, and inside this
            // task, country hides the activity field of the same name.
            private String email;
            private String country;
            private String countryCode;
            private String name;
            private String redirectUrl;
            private String errorMessage;

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    ArrayList<CAServerParameter> paymentParams = new ArrayList<CAServerParameter>();
                    paymentParams.add(new CAServerParameter("email", email)); //NO i18n
                    paymentParams.add(new CAServerParameter("country", country)); //No i18n
                    paymentParams.add(new CAServerParameter("countryCode", countryCode)); //No i18n
                    paymentParams.add(new CAServerParameter("payments", "true")); //No i18n
                    paymentParams.add(new CAServerParameter("name", name)); //No i18n
                    // The amount sent is internationalAmount, which a coupon may have lowered,
                    // while price carries eventPrice.
                    paymentParams.add(new CAServerParameter("amount", getInternationalAmount(CAPaymentOptionActivity.this))); //No i18n
                    paymentParams.add(new CAServerParameter("price", getEventPrice(CAPaymentOptionActivity.this))); //No i18n
                    paymentParams.add(new CAServerParameter("product", getProductName(CAPaymentOptionActivity.this))); //No i18n
                    paymentParams.add(new CAServerParameter("paymentType", paymentType)); //No i18n

                    if(CAUtility.isDebugModeOn) {
                        paymentParams.add(new CAServerParameter("testEbanx", "false")); //No i18n
                    }

                    String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getEbanxRedirectURL", paymentParams); //No i18n
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.has("success")) { //No i18n
                        JSONObject urlObject = responseObject.optJSONObject("success"); //No i18n
                        redirectUrl = urlObject.optString("url"); //No i18n
                        // The id is stored before the history row is built, so the row, the later
                        // status poll and any pending record all use it.
                        setPaymentId(CAPaymentOptionActivity.this, urlObject.optString("paymentId")); //No i18n

                        // transId and paymentId get the same value. The row's amount is
                        // eventPrice, and the user id comes from UserEarning.
                        PaymentHistory paymentHistory = new PaymentHistory();

                        paymentHistory.initTime = CAUtility.getFormattedDatewtihTime(Calendar.getInstance().getTime().getTime());
                        paymentHistory.product = getProductName(CAPaymentOptionActivity.this);
                        paymentHistory.amount  = getEventPrice(CAPaymentOptionActivity.this);
                        paymentHistory.transId = getPaymentId(CAPaymentOptionActivity.this);
                        paymentHistory.paymentId = getPaymentId(CAPaymentOptionActivity.this);
                        paymentHistory.gateWayName = PaymentHistory.EBANX_PAYMENT;
                        paymentHistory.userId = UserEarning.getUserId(getApplicationContext());

                        PaymentHistory.add(paymentHistory);
                        return true;
                    } else {
                        if (responseObject.has("error")) { //No i18n
                            errorMessage = responseObject.optString("error"); //No i18n
                        }
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // A missing or empty server error, or an exception, falls back to the default
                // message.
                if (!CAUtility.isValidString(errorMessage)) {
                    errorMessage = "Error, Try again"; //NO i18n
                }
                return false;
            }

            // The overlay is hidden before branching. The checkout opens only when the worker
            // reported success; otherwise the error is shown as a toast.
            @Override
            protected void onPostExecute(Boolean successCode) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                if (successCode) {
                    Intent intent = new Intent(CAPaymentOptionActivity.this, CommonWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", redirectUrl); //No i18n
                    bundle.putString("data", redirectUrl); //No i18n
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 991);
                } else {
                    Toast.makeText(CAPaymentOptionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                email = UserEarning.getUserId(CAPaymentOptionActivity.this);
                name  = Preferences.get(getApplicationContext(), "USER_FIRSTNAME", ""); //No i18n
                country = CAUtility.getCountry(TimeZone.getDefault());
                countryCode = CAUtility.getCountry(TimeZone.getDefault());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hands the purchase to CAPayTmPayment in INR using the working amount, and copies validity,
     * coupon, billing and package data onto it. The overlay is shown just before initiatePayment
     * and is hidden in both callbacks. On success the result carries whatever the PAYMENT_ID
     * preference holds at that moment.
     */
    private void startPayTmPayment() {
        CAPayTmPayment payTmPayment = new CAPayTmPayment(this, amount, productName, "INR");
        payTmPayment.validity = validity;
        payTmPayment.friendMail = friendMail;
        payTmPayment.location = location;
        payTmPayment.couponCode = couponCode;
        payTmPayment.couponCodeRecordId = couponRecordId;
        payTmPayment.billingOffer = billingOffer;
        payTmPayment.maxClasses = maxClasses;
        payTmPayment.paymentPackage = paymentPackage;
        CAPayTmPayment.PayTmPaymentListener paymentListener = new CAPayTmPayment.PayTmPaymentListener() {
            @Override
            public void payTmSuccess() {
                try {
                    // eventPrice is parsed as a float only for tracking. A null or non-numeric
                    // value throws, the tracking call is skipped, and the rest of the success
                    // handling still runs.
                    float price = Float.valueOf(getEventPrice(CAPaymentOptionActivity.this)).floatValue();
                    ECommerceTracking.checkOut(CAPaymentOptionActivity.this, "PaymentSuccess", 2, "PayTm", CAUtility.getProProductName(), CAUtility.getProProductName(), getLocation(CAPaymentOptionActivity.this), getValidity(CAPaymentOptionActivity.this), price, Preferences.get(getApplicationContext(), "PAYMENT_ID", "")); //No i18n
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // Success analytics report eventPrice with "INR" in both price slots, whatever the
                // amount and currency fields hold.
                boolean firstPayment = !isFreeTrialUsed(CAPaymentOptionActivity.this);
                HashMap<String, String> customParams = new HashMap<>();
                customParams.put("offering", getOffering(CAPaymentOptionActivity.this));
                CAUtility.premiumPaymentSuccess(getApplicationContext(), getProductName(CAPaymentOptionActivity.this), "paytm", getLocation(CAPaymentOptionActivity.this), getEventPrice(CAPaymentOptionActivity.this), "INR", getEventPrice(CAPaymentOptionActivity.this), "INR", firstPayment, customParams);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("paymentId", Preferences.get(getApplicationContext(), "PAYMENT_ID", "")); //No i18n
                setResult(RESULT_OK, intent);
                finish();
            }

            // On error the overlay is hidden and a failure event is logged. No result is set and
            // the screen stays open.
            @Override
            public void payTmError() {
                try {
                    float price = Float.valueOf(getEventPrice(CAPaymentOptionActivity.this)).floatValue();
                    ECommerceTracking.checkOut(CAPaymentOptionActivity.this, "PaymentFailed", 2, "PayTm", CAUtility.getProProductName(), CAUtility.getProProductName(), getLocation(CAPaymentOptionActivity.this), getValidity(CAPaymentOptionActivity.this), price, "");
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                HashMap<String, String> customParams = new HashMap<>();
                customParams.put("offering", getOffering(CAPaymentOptionActivity.this));
                CAUtility.premiumPaymentUnsuccessfull(getApplicationContext(), getProductName(CAPaymentOptionActivity.this), "paytm", getLocation(CAPaymentOptionActivity.this), getEventPrice(CAPaymentOptionActivity.this), "INR", getEventPrice(CAPaymentOptionActivity.this), "INR", customParams);
            }
        };

        payTmPayment.setPayTmPaymentListener(paymentListener);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        payTmPayment.initiatePayment();
    }

    /**
     * Starts CAPaymentActivity with the current working state, so a coupon's lower amount, new
     * package, description and record id all carry over. The "google" type also gets country
     * "outSide". Request code 512 sends the result back to onActivityResult.
     */
    private void openPaymentPage(String paymentType) {
        Intent purchaseIntent = new Intent(this, CAPaymentActivity.class);
        purchaseIntent.putExtra("offering", offering); //No i18n
        purchaseIntent.putExtra("currency", currency); //No i18n
        purchaseIntent.putExtra("productName", productName);
        purchaseIntent.putExtra("description", description);
        purchaseIntent.putExtra("paymentPackage", paymentPackage);
        purchaseIntent.putExtra("amount", amount);
        purchaseIntent.putExtra("internationalAmount", internationalAmount);
        purchaseIntent.putExtra("location", location);
        purchaseIntent.putExtra("isConsumed", isConsumed);
        purchaseIntent.putExtra("eventPrice", eventPrice); //No i18n
        purchaseIntent.putExtra("isOptionVisible", false); //No i18n
        purchaseIntent.putExtra("validity", validity); //No i18n
        purchaseIntent.putExtra("friendMail", friendMail);
        purchaseIntent.putExtra("isFacebookEventEnabled", false);
        purchaseIntent.putExtra("couponCode", couponCode);
        purchaseIntent.putExtra("couponCodeRecordId", couponRecordId);
        purchaseIntent.putExtra("billingOffer", billingOffer);
        purchaseIntent.putExtra("maxClasses", maxClasses);
        purchaseIntent.putExtra("paymentType", paymentType); //No i18n
        purchaseIntent.putExtra("currencyISO", currencyISO); //No i18n
        
        if("google".equalsIgnoreCase(paymentType)) {
            purchaseIntent.putExtra("country", "outSide");
        }

        startActivityForResult(purchaseIntent, 512);
    }

    /**
     * The adapter keeps no list of its own and reads the activity's paymentOptions on each call.
     * Assigning that field and calling notifyDataSetChanged is therefore enough to show new rows.
     */
    private class PaymentOptionsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return paymentOptions.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return paymentOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the row map's hashCode, so two rows with equal name, type and icon get
            // the same id.
            return paymentOptions.get(position).hashCode();
        }

        /**
         * Recycles row views through an ItemViewHolder stored as the view's tag, so the child
         * lookups run once per inflated row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buylistitem_layout, parent, false);
                itemViewHolder = new ItemViewHolder(convertView);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }
            HashMap<String, String> map = getItem(position);
            String type = map.get("type");
            // These types show their icon untinted at full opacity. Every other type, such as
            // card, is tinted with ca_blue at 54% opacity.
            if ("paytm".equalsIgnoreCase(type) || "ebanx_google".equalsIgnoreCase(type) || "ebanx_token".equalsIgnoreCase(type) || "google".equalsIgnoreCase(type) || "cashOnDelivery".equalsIgnoreCase(type)) {
                itemViewHolder.itemImage.setColorFilter(null);
                itemViewHolder.itemImage.setAlpha(1.0f);
            } else {
                itemViewHolder.itemImage.setColorFilter(ContextCompat.getColor(CAPaymentOptionActivity.this, R.color.ca_blue));
                itemViewHolder.itemImage.setAlpha(0.54f);
            }

            // The badge appears on wallet rows for the pro product when freeDays is positive and
            // the current paymentPackage contains "trial"; a coupon may have replaced that
            // package.
            if(("ebanx_google".equalsIgnoreCase(type) || "google".equalsIgnoreCase(type)) && CAUtility.getProProductName().equalsIgnoreCase(productName) && freeDays > 0 && getPaymentPackage(CAPaymentOptionActivity.this).contains("trial")) { //No i18n
                itemViewHolder.mostPopularBadge.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.mostPopularBadge.setVisibility(View.GONE);
            }

            itemViewHolder.itemText.setText(map.get("name"));
            String icon = map.get("icon");
            // The icon text is parsed with Integer.valueOf and loaded by Glide as a resource id.
            Glide.with(CAPaymentOptionActivity.this)
                    .load(Integer.valueOf(icon))
                    .into(itemViewHolder.itemImage);
            return convertView;
        }

        /**
         * Logs the chosen method together with the currency symbol and eventPrice, then dispatches
         * on the row type. The three ebanx-prefixed types each start a web checkout with their own
         * method code. The two wallet types open the payment screen with their own type. The only
         * other type loadPaymentOptions keeps is "card", which falls into the last branch and
         * opens the payment screen with a fixed method string.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, String> map = getItem(position);
            HashMap<String, String> customParams = new HashMap<>();
            customParams.put("offering", getOffering(CAPaymentOptionActivity.this));
            CAUtility.premiumPaymentMethodEvent(getApplicationContext(), getProductName(CAPaymentOptionActivity.this), map.get("type"), getLocation(CAPaymentOptionActivity.this), getCurrency(CAPaymentOptionActivity.this) + getEventPrice(CAPaymentOptionActivity.this), customParams);

            if("cashOnDelivery".equalsIgnoreCase(map.get("type"))) {
                openCashOnDeliveryLink();
            } else if("ebanx_token".equalsIgnoreCase(map.get("type"))) {
                startEbanxPayment("boleto"); //No i18n
            } else if("ebanx_card".equalsIgnoreCase(map.get("type"))) {
                startEbanxPayment("_creditcard"); //No i18n
            } else if("ebanx_banking".equalsIgnoreCase(map.get("type"))) {
                startEbanxPayment("_tef"); //No i18n
            } else if("paytm".equalsIgnoreCase(map.get("type"))) {
                startPayTmPayment();
            } else if("google".equalsIgnoreCase(map.get("type")) || "ebanx_google".equalsIgnoreCase(map.get("type"))) { //No i18n
                openPaymentPage(map.get("type"));
            } else {
                openPaymentPage("razorPay"); //No i18n
            }
        }
    }

    /**
     * Caches the three child views of one inflated row. mostPopular is the badge that getView
     * shows or hides.
     */
    private class ItemViewHolder {
        TextView itemText;
        ImageView itemImage;
        ImageView mostPopularBadge;

        public ItemViewHolder(View view) {
            itemText = (TextView) view.findViewById(R.id.itemText);
            itemImage = (ImageView) view.findViewById(R.id.itemImage);
            mostPopularBadge = (ImageView) view.findViewById(R.id.mostPopular);
        }
    }

    /**
     * Sends the typed coupon to the server's applyCouponCode action and applies the answer.
     * doInBackground returns 1 when the coupon either completed the purchase ("updated") or
     * lowered the price locally. It returns 2 when the new price depends on a store lookup whose
     * callback updates the screen itself. It returns 0 on an error reply, when offline, or after
     * an exception. onPostExecute acts on 1 and 0 and leaves 2 entirely to the callback.
     */
    private class CouponApplyTask extends AsyncTask<Void, Void, Integer> {
        private String couponError;
        /**
         * couponApplied is true only after an "updated" reply. onPostExecute then treats the
         * purchase as done and finishes with a success result instead of repricing.
         */
        private boolean couponApplied;

        @Override
        protected void onPreExecute() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            // The code is read on the main thread before the worker starts, since Android views
            // may only be touched from that thread.
            setCouponCode(CAPaymentOptionActivity.this, couponBox.getText().toString().trim());
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Example: validity "3 months" or "3 month" sends "threemonthly", and "1 month"
                // sends "monthly". "1 year", "12 months" and any unmatched value such as "1 week"
                // or "NA" send "yearly".
                String productPlan = "yearly";

                if ("1 year".equalsIgnoreCase(getValidity(CAPaymentOptionActivity.this)) || "12 months".equalsIgnoreCase(getValidity(CAPaymentOptionActivity.this))) { //No i18n
                    productPlan = "yearly";
                } else if ("3 month".equalsIgnoreCase(getValidity(CAPaymentOptionActivity.this)) || "3 months".equalsIgnoreCase(getValidity(CAPaymentOptionActivity.this))) { //No i18n
                    productPlan = "threemonthly";
                } else if ("1 month".equalsIgnoreCase(getValidity(CAPaymentOptionActivity.this))) { //No i18n
                    productPlan = "monthly";
                }
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("premium_course", "true")); //No i18n
                params.add(new CAServerParameter("product", getProductName(CAPaymentOptionActivity.this))); //No i18n
                params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext()))); //NO i18n
                params.add(new CAServerParameter("productPlan", productPlan)); //No i18n
                params.add(new CAServerParameter("amount", getEventPrice(CAPaymentOptionActivity.this))); //No i18n
                // The currency parameter is derived from the country again rather than taken from
                // the currency field. It therefore stays "INR" or "$" even after a store lookup
                // has changed currency.
                params.add(new CAServerParameter("currency", "india".equalsIgnoreCase(getCountry(CAPaymentOptionActivity.this)) ? "INR" : "$")); //No i18n
                params.add(new CAServerParameter("actualPrice", getAmount(CAPaymentOptionActivity.this))); //No i18n
                params.add(new CAServerParameter("actualCurrency", getCurrencyISO(CAPaymentOptionActivity.this))); //No i18n
                params.add(new CAServerParameter("couponCode", getCouponCode(CAPaymentOptionActivity.this))); //NO i18n
                params.add(new CAServerParameter("screenSource", getLocation(CAPaymentOptionActivity.this))); //No i18n
                params.add(new CAServerParameter("validity", getValidity(CAPaymentOptionActivity.this))); //No i18n
                // packageName is the intent's original package, not one that an earlier coupon
                // installed.
                params.add(new CAServerParameter("packageName", getOriginalPackage(CAPaymentOptionActivity.this))); //No i18n

                params.add(new CAServerParameter("User_Group", CAUtility.getUserSet(getApplicationContext()) + "")); //No i18n
                params.add(new CAServerParameter("User_Install_Time", CAUtility.getUserInstallGMTTime(getApplicationContext())));
                params.add(new CAServerParameter("isReinstallUser", Preferences.get(CAApplication.getApplication(), "KEY_IS_OLD_USER", false)+"")); //No i18n

                // Connectivity is checked again on the worker. When offline, the task falls
                // through to return 0 and the generic error toast.
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    String response = CAServerInterface.callPHPActionSync(CAPaymentOptionActivity.this, "applyCouponCode", params); //No i18n
                    JSONObject json = new JSONObject(response);
                    // A success value of "updated" means the server applied the coupon to the
                    // account. Entitlement fields are saved as in the payment replies, and
                    // couponApplied tells onPostExecute to finish with success.
                    if (json.has("success") && "updated".equals(json.getString("success"))) {
                        if (json.has("validTillJobsPro")) { //No i18n
                            String value = json.getString("validTillJobsPro"); //No i18n
                            Preferences.put(CAPaymentOptionActivity.this, "PRO_USER_VALID_TILL", value);
                            Preferences.put(CAPaymentOptionActivity.this, "IS_PRO_USER", true); //No i18n
                        }
                        if (json.has("validTillPro")) { //No i18n
                            String value = json.getString("validTillPro"); //No i18n
                            Preferences.put(CAPaymentOptionActivity.this, "PRO_USER_VALID_TILL", value);
                            Preferences.put(CAPaymentOptionActivity.this, "IS_PRO_USER", true); //No i18n
                        }
                        if (json.has("validTillGold")) { //No i18n
                            String value = json.getString("validTillGold"); //No i18n
                            Preferences.put(CAPaymentOptionActivity.this, "GOLD_USER_VALID_TILL", value);
                            Preferences.put(CAPaymentOptionActivity.this, "IS_GOLD_USER", true); //No i18n
                            if(!Preferences.get(CAPaymentOptionActivity.this, "IS_PRO_USER", false)) {
                                Preferences.put(CAPaymentOptionActivity.this, "PRO_USER_VALID_TILL", value);
                                Preferences.put(CAPaymentOptionActivity.this, "IS_PRO_USER", true); //No i18n
                            }
                        }
                        if (json.has("validTillPlatinum")) { //No i18n
                            String value = json.getString("validTillPlatinum"); //No i18n
                            Preferences.put(CAPaymentOptionActivity.this, "PLATINUM_USER_VALID_TILL", value);
                            Preferences.put(CAPaymentOptionActivity.this, "IS_PLATINUM_USER", true); //No i18n
                            if(!Preferences.get(CAPaymentOptionActivity.this, "IS_PRO_USER", false)) {
                                Preferences.put(CAPaymentOptionActivity.this, "PRO_USER_VALID_TILL", value);
                                Preferences.put(CAPaymentOptionActivity.this, "IS_PRO_USER", true); //No i18n
                            }
                        }
                        if(json.has("trial")) { //No i18n
                            boolean trialUser = json.optBoolean("trial", false);  //No i18n
                            Preferences.put(CAPaymentOptionActivity.this, "KEY_IS_TRIAL", trialUser); //No i18n
                        }
                        
                        couponApplied = true;
                        return 1;
                    } else if (json.has("success")) {
                        // Any other success value is read as a coupon object, and its recordId and
                        // package are stored. If success is not an object, optJSONObject returns
                        // null, the next call throws into the catch, and the task returns 0.
                        JSONObject coupon = json.optJSONObject("success");
                        setCouponRecordId(CAPaymentOptionActivity.this, coupon.optString("recordId"));
                        String couponType = coupon.optString("couponTypeString");
                        String discount = coupon.optString("discount");
                        String couponAmount = coupon.optString("amount");
                        setPaymentPackage(CAPaymentOptionActivity.this, coupon.optString("package"));
                        if (CAUtility.isValidString(getPaymentPackage(CAPaymentOptionActivity.this))) {
                            ArrayList<String> skuList = new ArrayList<String>();
                            skuList.add(getPaymentPackage(CAPaymentOptionActivity.this));
                            // The store lookup type is "subs" when the package name contains
                            // "subscription", and "inapp" otherwise.
                            String type = getPaymentPackage(CAPaymentOptionActivity.this).contains("subscription") ? "subs" : "inapp"; //No i18n
                            CAGoogleWalletPayment walletPayment = new CAGoogleWalletPayment(CAPaymentOptionActivity.this);
                            walletPayment.fetchSkuDetails(skuList, type, new CAGoogleWalletPayment.PaymentAttr() {
                                // Runs when the store answers, and hides the overlay itself
                                // because onPostExecute skips status 2. With a non-empty map, the
                                // entry for the package supplies a price, a currency symbol and an
                                // ISO code. These replace amount, internationalAmount, eventPrice,
                                // currency and currencyISO together. An empty or null map shows an
                                // invalid-coupon toast and leaves the prices unchanged.
                                @Override
                                public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> priceMap) {
                                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                                    if(priceMap != null && priceMap.size() != 0) {
                                        HashMap<String, String> googleStore = priceMap.get(getPaymentPackage(CAPaymentOptionActivity.this));
                                        amount = internationalAmount = googleStore.get("price");
                                        eventPrice = amount;
                                        currency = googleStore.get("currency");
                                        currencyISO = googleStore.get("currencyISO");

                                        TextView title = (TextView) findViewById(R.id.paymentTitle);
                                        // Example: currencyISO "INR", amount "299" and validity "1
                                        // year" produce "Discounted Price is ", then
                                        // CAUtility.getCountryCurrency("INR"), then "299" and "
                                        // per year". Outside India the international amount is
                                        // used instead.
                                        if ("india".equalsIgnoreCase(getCountry(CAPaymentOptionActivity.this))) { //NO i18n
                                            setDescription(CAPaymentOptionActivity.this, "Discounted Price is " + CAUtility.getCountryCurrency(getCurrencyISO(CAPaymentOptionActivity.this)) + getAmount(CAPaymentOptionActivity.this));
                                        } else {
                                            setDescription(CAPaymentOptionActivity.this, "Discounted Price is " + CAUtility.getCountryCurrency(getCurrencyISO(CAPaymentOptionActivity.this)) + getInternationalAmount(CAPaymentOptionActivity.this));
                                        }
                                        
                                        if ("1 year".equalsIgnoreCase(getValidity(CAPaymentOptionActivity.this))) { //No i18n
                                            setDescription(CAPaymentOptionActivity.this, getDescription(CAPaymentOptionActivity.this) + " per year");
                                        } else if ("3 month".equalsIgnoreCase(getValidity(CAPaymentOptionActivity.this))) { //No i18n
                                            setDescription(CAPaymentOptionActivity.this, getDescription(CAPaymentOptionActivity.this) + " for 3 months");
                                        } else if ("1 month".equalsIgnoreCase(getValidity(CAPaymentOptionActivity.this))) { //No i18n
                                            setDescription(CAPaymentOptionActivity.this, getDescription(CAPaymentOptionActivity.this) + " per month");
                                        }

                                        title.setText(getDescription(CAPaymentOptionActivity.this));
                                        getAppliedCouponText(CAPaymentOptionActivity.this).setText(getCouponBox(CAPaymentOptionActivity.this).getText().toString() + " Applied!");
                                        getCouponAppliedLayout(CAPaymentOptionActivity.this).setVisibility(View.VISIBLE);

                                        // Rebuilds the list because the new package and
                                        // currencyISO change which wallet and card rows pass the
                                        // filters.
                                        triggerLoadPaymentOptions(CAPaymentOptionActivity.this);
                                    } else {
                                        CAUtility.showToast(CAPaymentOptionActivity.this, "Invalid coupon code");
                                    }
                                }
                            });
                            return 2;
                        } else {
                            // Both prices get the same cut and are rounded to whole numbers.
                            // Percentage example: amount "500", internationalAmount "10" and
                            // discount "20" give 500*80/100 = 400 and 10*80/100 = 8. Flat example:
                            // amount "500" and coupon amount "100" give 400, and 100 is also taken
                            // from internationalAmount. Non-numeric values throw into the catch,
                            // and the task returns 0.
                            if ("PERCENTAGE".equalsIgnoreCase(couponType)) {
                                float percentage = Float.valueOf(discount);
                                float originalPrice = Float.valueOf(getAmount(CAPaymentOptionActivity.this));
                                float discountedPrice = originalPrice * (100 - percentage) / 100;
                                setAmount(CAPaymentOptionActivity.this, "" + (Math.round(discountedPrice)));

                                originalPrice = Float.valueOf(getInternationalAmount(CAPaymentOptionActivity.this));
                                discountedPrice = originalPrice * (100 - percentage) / 100;
                                setInternationalAmount(CAPaymentOptionActivity.this, "" + (Math.round(discountedPrice)));
                            } else {
                                float originalPrice = Float.valueOf(getAmount(CAPaymentOptionActivity.this));
                                float discountedPrice = originalPrice - Float.valueOf(couponAmount);
                                setAmount(CAPaymentOptionActivity.this, "" + (Math.round(discountedPrice)));

                                originalPrice = Float.valueOf(getInternationalAmount(CAPaymentOptionActivity.this));
                                discountedPrice = originalPrice - Float.valueOf(couponAmount);
                                setInternationalAmount(CAPaymentOptionActivity.this, "" + (Math.round(discountedPrice)));
                            }

                            return 1;
                        }
                    } else if (json.has("error")) {
                        // The error text is read from the "text" field of a nested object. A plain
                        // string error leaves couponError null, so the generic toast is shown.
                        JSONObject error = json.optJSONObject("error"); //No i18n
                        if (error != null) {
                            couponError = error.optString("text"); //No i18n
                        }
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer status) {
            // For status 1 with couponApplied, the success event uses the "coupon" method and the
            // result carries "payment" set to "success". Otherwise the title and the applied bar
            // are refreshed the same way as in the store callback, and the list is rebuilt.
            if (status == 1) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                if(couponApplied) {
                    Toast.makeText(CAPaymentOptionActivity.this, "Coupon applied", Toast.LENGTH_SHORT).show();

                    boolean firstPayment = !isFreeTrialUsed(CAPaymentOptionActivity.this);
                    HashMap<String, String> customParams = new HashMap<>();
                    customParams.put("offering", getOffering(CAPaymentOptionActivity.this)); //No i18n
                    CAUtility.premiumPaymentSuccess(getApplicationContext(), getProductName(CAPaymentOptionActivity.this), "coupon", getLocation(CAPaymentOptionActivity.this), getEventPrice(CAPaymentOptionActivity.this), getCurrency(CAPaymentOptionActivity.this), getAmount(CAPaymentOptionActivity.this), getCurrencyISO(CAPaymentOptionActivity.this), firstPayment, customParams);

                    Intent intent = new Intent();
                    intent.putExtra("paymentId", Preferences.get(getApplicationContext(), "PAYMENT_ID", "")); //No i18n
                    intent.putExtra("payment", "success");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    TextView title = (TextView) findViewById(R.id.paymentTitle);
                    if ("india".equalsIgnoreCase(getCountry(CAPaymentOptionActivity.this))) { //NO i18n
                        setDescription(CAPaymentOptionActivity.this, "Discounted Price is " + CAUtility.getCountryCurrency(getCurrencyISO(CAPaymentOptionActivity.this)) + getAmount(CAPaymentOptionActivity.this));
                    } else {
                        setDescription(CAPaymentOptionActivity.this, "Discounted Price is " + CAUtility.getCountryCurrency(getCurrencyISO(CAPaymentOptionActivity.this)) + getInternationalAmount(CAPaymentOptionActivity.this));
                    }

                    if ("1 year".equalsIgnoreCase(getValidity(CAPaymentOptionActivity.this))) { //No i18n
                        setDescription(CAPaymentOptionActivity.this, getDescription(CAPaymentOptionActivity.this) + " per year");
                    } else if ("3 month".equalsIgnoreCase(getValidity(CAPaymentOptionActivity.this))) { //No i18n
                        setDescription(CAPaymentOptionActivity.this, getDescription(CAPaymentOptionActivity.this) + " for 3 months");
                    } else if ("1 month".equalsIgnoreCase(getValidity(CAPaymentOptionActivity.this))) { //No i18n
                        setDescription(CAPaymentOptionActivity.this, getDescription(CAPaymentOptionActivity.this) + " per month");
                    }

                    title.setText(getDescription(CAPaymentOptionActivity.this));
                    getAppliedCouponText(CAPaymentOptionActivity.this).setText(getCouponBox(CAPaymentOptionActivity.this).getText().toString() + " Applied!");
                    getCouponAppliedLayout(CAPaymentOptionActivity.this).setVisibility(View.VISIBLE);

                    triggerLoadPaymentOptions(CAPaymentOptionActivity.this);
                }
            } else if (status != 2) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                if (CAUtility.isValidString(couponError)) {
                    CAUtility.showToast(couponError);
                } else {
                    CAUtility.showToast("Error, Please try again");
                }
            }
        }
    }

    /**
     * The anonymous tasks, callbacks and adapter reach the activity's private fields through these
     * static accessors, each taking the activity as an argument. Getters return the field as it
     * is. Setters assign the field, return the new value and touch no view.
     */
    public static String getPaymentId(CAPaymentOptionActivity activity) {
        return activity.paymentId;
    }

    public static String getLocation(CAPaymentOptionActivity activity) {
        return activity.location;
    }

    /**
     * Changes only the field. Callers set the title text from it afterwards.
     */
    public static String setDescription(CAPaymentOptionActivity activity, String param) {
        activity.description = param;
        return param;
    }

    /**
     * Runs the filtering again with the current package and currency, as the coupon paths do after
     * changing them.
     */
    public static void triggerLoadPaymentOptions(CAPaymentOptionActivity activity) {
        activity.loadPaymentOptions();
    }

    public static RelativeLayout getCouponAppliedLayout(CAPaymentOptionActivity activity) {
        return activity.couponAppliedLayout;
    }

    public static String getPaymentTime(CAPaymentOptionActivity activity) {
        return activity.paymentTime;
    }

    public static String getOffering(CAPaymentOptionActivity activity) {
        return activity.offering;
    }

    public static String getEventPrice(CAPaymentOptionActivity activity) {
        return activity.eventPrice;
    }

    public static String getCurrencyISO(CAPaymentOptionActivity activity) {
        return activity.currencyISO;
    }

    public static String getProductName(CAPaymentOptionActivity activity) {
        return activity.productName;
    }

    public static String getAmount(CAPaymentOptionActivity activity) {
        return activity.amount;
    }

    public static String setAmount(CAPaymentOptionActivity activity, String param) {
        activity.amount = param;
        return param;
    }

    /**
     * Returns the intent's package. The coupon request sends this even after a coupon has replaced
     * paymentPackage.
     */
    public static String getOriginalPackage(CAPaymentOptionActivity activity) {
        return activity.originalPackage;
    }

    /**
     * Changes views, so it belongs on the main thread; checkPaymentStatus calls it from
     * onPostExecute.
     */
    public static void showPendingLayout(CAPaymentOptionActivity activity) {
        activity.showPendingPaymentLayout();
    }

    public static String getInternationalAmount(CAPaymentOptionActivity activity) {
        return activity.internationalAmount;
    }

    public static TextView getAppliedCouponText(CAPaymentOptionActivity activity) {
        return activity.appliedCouponText;
    }

    /**
     * startEbanxPayment calls this from its worker thread. The id stored here is then read by the
     * history row, the status poll and the pending record.
     */
    public static String setPaymentId(CAPaymentOptionActivity activity, String param) {
        activity.paymentId = param;
        return param;
    }

    public static boolean isFreeTrialUsed(CAPaymentOptionActivity activity) {
        return activity.freeTrialUsed;
    }

    public static int getFreeDays(CAPaymentOptionActivity activity) {
        return activity.freeDays;
    }

    /**
     * Returns the working package, which a coupon may replace and cancel restores.
     */
    public static String getPaymentPackage(CAPaymentOptionActivity activity) {
        return activity.paymentPackage;
    }

    public static String getPaymentUrl(CAPaymentOptionActivity activity) {
        return activity.paymentUrl;
    }

    public static String getCouponCode(CAPaymentOptionActivity activity) {
        return activity.couponCode;
    }

    public static String setPaymentPackage(CAPaymentOptionActivity activity, String param) {
        activity.paymentPackage = param;
        return param;
    }

    public static String getDescription(CAPaymentOptionActivity activity) {
        return activity.description;
    }

    public static String getOriginalInternationalAmount(CAPaymentOptionActivity activity) {
        return activity.originalInternationalAmount;
    }

    public static String setCouponRecordId(CAPaymentOptionActivity activity, String param) {
        activity.couponRecordId = param;
        return param;
    }

    public static String getValidity(CAPaymentOptionActivity activity) {
        return activity.validity;
    }

    public static String setInternationalAmount(CAPaymentOptionActivity activity, String param) {
        activity.internationalAmount = param;
        return param;
    }

    public static String setPaymentUrl(CAPaymentOptionActivity activity, String param) {
        activity.paymentUrl = param;
        return param;
    }

    /**
     * Each trigger method calls the matching private method on the given activity, on whatever
     * thread calls it. Those that touch views belong on the main thread.
     */
    public static void triggerStartPayTm(CAPaymentOptionActivity activity) {
        activity.startPayTmPayment();
    }

    public static String setCouponCode(CAPaymentOptionActivity activity, String param) {
        activity.couponCode = param;
        return param;
    }

    public static String setCurrency(CAPaymentOptionActivity activity, String param) {
        activity.currency = param;
        return param;
    }

    public static EditText getCouponBox(CAPaymentOptionActivity activity) {
        return activity.couponBox;
    }

    public static void triggerOpenPaymentPage(CAPaymentOptionActivity activity, String param) {
        activity.openPaymentPage(param);
    }

    public static String setEventPrice(CAPaymentOptionActivity activity, String param) {
        activity.eventPrice = param;
        return param;
    }

    public static String getCountry(CAPaymentOptionActivity activity) {
        return activity.country;
    }

    public static void triggerOpenCashOnDelivery(CAPaymentOptionActivity activity) {
        activity.openCashOnDeliveryLink();
    }

    public static void triggerStartEbanx(CAPaymentOptionActivity activity, String param) {
        activity.startEbanxPayment(param);
    }

    /**
     * Returns the live list the adapter reads, typed as a raw ArrayList.
     */
    public static ArrayList getPaymentOptions(CAPaymentOptionActivity activity) {
        return activity.paymentOptions;
    }

    public static void triggerApplyCoupon(CAPaymentOptionActivity activity) {
        activity.applyCoupon();
    }

    /**
     * Returns the intent's price, which coupons do not change.
     */
    public static String getActualAmount(CAPaymentOptionActivity activity) {
        return activity.actualAmount;
    }

    public static String getCurrency(CAPaymentOptionActivity activity) {
        return activity.currency;
    }

    public static String setCurrencyISO(CAPaymentOptionActivity activity, String param) {
        activity.currencyISO = param;
        return param;
    }

    /**
     * Expects epoch milliseconds as text, because showPendingPaymentLayout parses the value with
     * Long.valueOf.
     */
    public static String setPaymentTime(CAPaymentOptionActivity activity, String param) {
        activity.paymentTime = param;
        return param;
    }

    public static String getOriginalDescription(CAPaymentOptionActivity activity) {
        return activity.originalDescription;
    }

    /**
     * Removes only the current product's pending record and keeps the others.
     */
    public static void triggerClearPendingPayment(CAPaymentOptionActivity activity) {
        activity.clearPendingPayment();
    }
}
