/*
 * Redeems a coupon code for a premium plan. The code either arrives in the launching intent and is
 * sent at once, or the user types it, in which case the screen first fills the price fields
 * through updatePricing. ApplyCouponTask posts product, plan, price and user details to the server
 * on a background thread and stores any returned validity dates and flags in Preferences. Its
 * onPostExecute then opens a post-purchase or deep-link screen. When a typed code fails with a
 * server message, the plan steps down from yearly to three-monthly to monthly and
 * reloadPricingAndCheck retries. The task reads the shared public fields (planType, amount,
 * couponCode and others) when it runs, so they must be set before it starts.
 */
package com.SyleNex.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.course.advanced.interview.WelcomeScreen;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.goldMode.CAGoldPostPurchaseActivity;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.premium.CAGeneralProPlanPurchasedActivity;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public fields hold the request state that updatePricing writes and ApplyCouponTask reads.
 * The request is built from whatever they contain at the moment the task runs.
 */
public class CheckCouponActivity extends Activity {

    public String couponCode;
    public String product;
    public String amount;
    public String link;
    /**
     * These yearly defaults are kept when planType is neither "monthly" nor "threeMonthly",
     * because updatePricing only overwrites productPlan and validity in those two cases.
     */
    public String productPlan = "Annual";
    public String planType = "yearly";
    public String validity = "1 year";
    public String country;
    public String packagePrice;
    public String actualCurrency;
    /**
     * This is the default rupee symbol. updatePricing replaces it with "$" outside India, or with
     * the stored "priceCurrency" when plan JSON is available.
     */
    public String currency = "\u20b9";
    public LinearLayout paymentLayout;
    public EditText couponInput;
    public RelativeLayout sendButton, progressBar;
    public TextView helloCodeText, accountText;
    public String location;
    public TextView titleText;

    /**
     * Request code for the WelcomeScreen launch. onActivityResult matches only this code and
     * continues to the deep link whatever the result code is.
     */
    private static final int REMOVE_INSTALL_OFFER_REQUEST=5252;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_coupon);
        titleText = (TextView)findViewById(R.id.title);
        paymentLayout = (LinearLayout)findViewById(R.id.paymentLayout);
        couponInput = (EditText)findViewById(R.id.couponCode);
        sendButton = (RelativeLayout)findViewById(R.id.sendButton);
        accountText = (TextView)findViewById(R.id.account);
        helloCodeText = (TextView)findViewById(R.id.helloCode);
        progressBar = (RelativeLayout)findViewById(R.id.progressBar);
        // The country is taken from the default time zone. Every price and currency choice below
        // compares it case-insensitively with "india".
        country = CAUtility.getCountry(TimeZone.getDefault());

        // Swallows touches so the screen below stays inactive while loading
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Without extras, product, link and couponCode stay null, location stays null and planType
        // keeps "yearly".
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            product = extras.getString("product");
            link = extras.getString("link");
            couponCode = extras.getString("couponCode");
            // The two-argument getString keeps the current "yearly" when the extra is absent.
            // location falls back to "Redeem" in the same way.
            planType = extras.getString("planType", planType);
            location = extras.getString("location", "Redeem");
        }

        // A prefilled coupon is sent straight away and no input form is set up. updatePricing is
        // not called on this path, so amount, packagePrice and actualCurrency go out as the fields
        // currently hold them.
        if(CAUtility.isValidString(couponCode)) {
            // The try-again button is made visible only by onPostExecute, after a failure with no
            // server message on this path. It hides itself when tapped, so it reappears only after
            // another such failure.
            findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
                        CAUtility.showToast(CheckCouponActivity.this, getString(R.string.network_error_1));
                    } else {
                        view.setVisibility(View.GONE);
                        new ApplyCouponTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                }
            });
            new ApplyCouponTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The send button is enabled only while the field holds text. Typing "A" turns its
            // circle green, and clearing the field turns it grey and disables it again.
            couponInput.addTextChangedListener(new CATextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    super.onTextChanged(charSequence, i, i1, i2);
                    if(charSequence.length() > 0) {
                        // This expects the first child of the send layout to be the circle view
                        // whose background shows the enabled state.
                        sendButton.getChildAt(0).setBackgroundResource(R.drawable.circle_green);
                        sendButton.setEnabled(true);
                    } else {
                        sendButton.getChildAt(0).setBackgroundResource(R.drawable.circle_grey);
                        sendButton.setEnabled(false);
                    }
                }
            });

            TextView howWorks = (TextView)findViewById(R.id.howWorks);
            // The label's existing text is upper-cased, and the whole string is underlined by a
            // span that runs from index 0 to its length.
            SpannableString content = new SpannableString(howWorks.getText().toString().toUpperCase());
            content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            howWorks.setText(content);
            howWorks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String link = "https://amzn.to/2CKr0Oj";
                    try {
                        // A stored cash-on-delivery setting is JSON whose "link" replaces the
                        // built-in address. A missing preference or bad JSON leaves the built-in
                        // address in place.
                        String paymentSettingsString = Preferences.get(CheckCouponActivity.this, "PAYMENT_CASH_ON_DELIVERY", "");
                        if(CAUtility.isValidString(paymentSettingsString)) {
                            JSONObject paymentSetting = new JSONObject(paymentSettingsString);
                            link = paymentSetting.optString("link", "https://amzn.to/2CKr0Oj");
                        }
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(link));
                    // startActivity throws when no app can handle the view intent. Catching it
                    // lets the screen still close.
                    try {
                        startActivity(viewIntent);
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    // The screen finishes whether or not the link opened.
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
            // Only the typed-code path shows the payment layout. onPostExecute later checks its
            // visibility to tell the two paths apart.
            progressBar.setVisibility(View.GONE);
            paymentLayout.setVisibility(View.VISIBLE);
            accountText.setText(UserEarning.getUserId(this));
            helloCodeText.setText(CAUtility.getUserHelloCode(this));

            // For a user who is already Pro, updatePricing finishes the activity, but the setup
            // below still runs on the finishing screen.
            updatePricing();

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // This analytics record uses the couponCode field before this tap reads
                        // the input. On a first tap it therefore carries the intent value, or
                        // null.
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("Product", product);
                        extras.put("Coupon", couponCode);
                        extras.put("ProductPlan", planType);
                        extras.put("Location", location);
                        CAUtility.event(CheckCouponActivity.this, "CouponApplied", extras);
                        // HelloCode is added after the local event is logged, so only the
                        // analytics string sent below contains it.
                        extras.put("HelloCode", CAUtility.getUserHelloCode(CheckCouponActivity.this));
                        CAAnalyticsUtility.sendEvent("Premium", "CouponApplied", extras.toString());
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }

                    // The text is trimmed here, while the watcher tests the untrimmed text. Input
                    // of only spaces therefore enables the button but produces the invalid-code
                    // toast.
                    couponCode = couponInput.getText().toString().trim();
                    if (couponCode.length() == 0) {
                        CAUtility.showToast(CheckCouponActivity.this, "Invalid code, Please enter valid coupon code");
                    } else {
                        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                            // Each valid tap starts a new task. The progress overlay shown in
                            // onPreExecute swallows further taps while a request is in flight.
                            new ApplyCouponTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            hideKeyboard();
                        } else {
                            CAUtility.showToast(CheckCouponActivity.this, getString(R.string.network_error_1));
                        }
                    }
                }
            });
        }

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        try {
            // Logs that the screen was shown, with the same four keys used by the result events.
            // HelloCode goes only into the analytics string.
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("Product", product);
            eventParams.put("Coupon", couponCode);
            eventParams.put("ProductPlan", planType);
            eventParams.put("Location", location);
            CAUtility.event(this, "CouponActivityShown", eventParams);
            eventParams.put("HelloCode", CAUtility.getUserHelloCode(this));
            CAAnalyticsUtility.sendEvent("Premium", "CouponActivityShown", eventParams.toString());
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public final void hideKeyboard() {
        // Focus is cleared before the window token is used to hide the soft keyboard. Any
        // Throwable is ignored, so a failure here never stops the send flow.
        try {
            couponInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(couponInput.getWindowToken(), 0);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This transition slides in the opposite direction to the forward transition used when
        // screens are opened.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached after the WelcomeScreen opened by onPostExecute for unverified users. This code
        // continues to the same deep-link screen that verified users get directly.
        if(requestCode == REMOVE_INSTALL_OFFER_REQUEST) {
            Intent intent = new Intent(this, NewDeeplinkUtility.class);
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", link);
            startActivity(intent);
            finish();

        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once it is attached to a window.
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Sends one redemption request. doInBackground returns true only when the server replies with
     * success "updated". errorMessage carries any server explanation to onPostExecute, which uses
     * it to choose between a toast, a retry on a shorter plan, or the try-again button.
     */
    public class ApplyCouponTask extends AsyncTask<Void, Void, Boolean> {
        public String errorMessage;

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the request. It covers the screen until onPostExecute
            // hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(Void... unused) {
            try {
                List<CAServerParameter>params = new ArrayList<CAServerParameter>();
                params.add(new CAServerParameter("premium_course", "true"));
                params.add(new CAServerParameter("product", product));
                params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                params.add(new CAServerParameter("productPlan", planType));
                params.add(new CAServerParameter("amount", amount));
                // The currency code sent here depends only on the country, not on the currency
                // field updatePricing may have read from the plan JSON.
                params.add(new CAServerParameter("currency", "india".equalsIgnoreCase(country)?"INR":"$"));
                params.add(new CAServerParameter("actualPrice", packagePrice));
                params.add(new CAServerParameter("actualCurrency", actualCurrency));
                params.add(new CAServerParameter("couponCode", couponCode));
                params.add(new CAServerParameter("screenSource", location));
                params.add(new CAServerParameter("validity", validity));
                // The user group and old-user flag are sent as text. String concatenation turns a
                // boolean false into "false".
                params.add(new CAServerParameter("User_Group",""+CAUtility.getUserSet(getApplicationContext())));
                params.add(new CAServerParameter("User_Install_Time", CAUtility.getUserInstallGMTTime(getApplicationContext())));
                params.add(new CAServerParameter("isReinstallUser",""+Preferences.get(CAApplication.getApplication(), "KEY_IS_OLD_USER", false)));

                // When offline, no request is made. The method falls through to return false with
                // errorMessage null, which onPostExecute treats as a generic error.
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    String response = CAServerInterface.callPHPActionSync(CheckCouponActivity.this, "applyCouponCode", params);
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the exact string "updated" counts as success. Each validity key the
                    // server returns is then stored on its own.
                    if(jsonObject.has("success") && "updated".equals(jsonObject.getString("success"))) {
                        if(jsonObject.has("validTillJobsPro")) {
                            String validTill = jsonObject.getString("validTillJobsPro");
                            Preferences.put(CheckCouponActivity.this,"PRO_USER_VALID_TILL", validTill);
                            Preferences.put(getApplicationContext(),"IS_PRO_USER" , true);
                        }
                        // Both this key and validTillJobsPro write PRO_USER_VALID_TILL. If both
                        // are present, this later one wins.
                        if(jsonObject.has("validTillPro")) {
                            String validTill = jsonObject.getString("validTillPro");
                            Preferences.put(CheckCouponActivity.this,"PRO_USER_VALID_TILL", validTill);
                            Preferences.put(getApplicationContext(),"IS_PRO_USER" , true);
                        }
                        if(jsonObject.has("validTillGold")) {
                            String validTill = jsonObject.getString("validTillGold");
                            // The Pro date is set from this key only when the user is not already
                            // Pro. For a reply carrying validTillPro and validTillGold, the
                            // earlier block has already set the flag, so PRO_USER_VALID_TILL keeps
                            // the Pro date while the gold date goes only to GOLD_USER_VALID_TILL.
                            if(! Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) {
                                Preferences.put(getApplicationContext(),"PRO_USER_VALID_TILL", validTill);
                                Preferences.put(getApplicationContext(),"IS_PRO_USER" , true);
                            }
                            Preferences.put(getApplicationContext(),"IS_GOLD_USER" , true);
                            Preferences.put(CheckCouponActivity.this, "GOLD_USER_VALID_TILL", validTill);
                        }
                        if(jsonObject.has("validTillPlatinum")) {
                            String validTill = jsonObject.getString("validTillPlatinum");
                            // This follows the same rule as the gold block: platinum sets the Pro
                            // date only if no earlier key in this reply, or an earlier purchase,
                            // already made the user Pro.
                            if(! Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) {
                                Preferences.put(getApplicationContext(),"PRO_USER_VALID_TILL", validTill);
                                Preferences.put(getApplicationContext(),"IS_PRO_USER" , true);
                            }
                            Preferences.put(getApplicationContext(), "IS_PLATINUM_USER", true);
                            Preferences.put(CheckCouponActivity.this, "PLATINUM_USER_VALID_TILL", validTill);
                        }
                        if(jsonObject.has("trial")) {
                            // The trial flag is written only when the key is present. optBoolean
                            // stores false for a value that is not a boolean.
                            boolean isTrial = jsonObject.optBoolean("trial", false);
                            Preferences.put(CheckCouponActivity.this,"KEY_IS_TRIAL" , isTrial);
                        }
                        return true;
                    } else if(jsonObject.has("success")) {
                        JSONObject success = jsonObject.optJSONObject("success");
                        errorMessage = "RecordId = "+success.optString("recordId")
                                +"\nCouponTypeString = "+success.optString("couponTypeString")
                                +"\ndiscount = "+success.optString("discount")
                                +"\npaymentPackage = "+success.optString("package");
                    } else if(jsonObject.has("error")) {
                        errorMessage = jsonObject.optString("error");
                    }
                }
            } catch(Exception e) {
                // Any exception, whether from the network call or from parsing, ends in false.
                // errorMessage keeps whatever had been set before the exception.
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean isSuccessful) {
            if (isSuccessful) {
                progressBar.setVisibility(View.GONE);
                // The loader is hidden first. If the activity has already been destroyed, nothing
                // more is opened and the success analytics below are skipped.
                if(CAUtility.isActivityDestroyed(CheckCouponActivity.this)) {
                    return;
                }
                // This is the same default-product choice updatePricing makes, so pricing and the
                // post-purchase screen agree on which product counts as Pro.
                String defaultProduct = CAUtility.isJobsProTabEnable() ? "HelloEnglishJobsPro" : "HelloEnglishPro";
                if(defaultProduct.equalsIgnoreCase(product)) {
                    Preferences.put(CheckCouponActivity.this,"IS_PRO_USER" , true);
                    try {
                        boolean isGeneralMsgShown = Preferences.get(CheckCouponActivity.this, "IS_PRO_SUCCESS_MSG_SHOWN", false);
                        // If the Pro success screen was shown before, the method returns here. The
                        // activity stays open and the success event is not logged.
                        if(isGeneralMsgShown) {
                            return;
                        }
                        Intent purchaseIntent = new Intent(CheckCouponActivity.this, CAGeneralProPlanPurchasedActivity.class);
                        purchaseIntent.putExtra("validity", validity);
                        purchaseIntent.putExtra("productName", "HelloEnglishPro");
                        purchaseIntent.putExtra("productTitle", "Hello English Pro");
                        // The payment id is the trimmed input text, which is empty on the
                        // prefilled-coupon path where the field is never filled.
                        purchaseIntent.putExtra("paymentId", couponInput.getText().toString().trim());
                        startActivity(purchaseIntent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        finish();
                    } catch(Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }  else if("HelloEnglishGold".equalsIgnoreCase(product)) {
                    // Gold also marks the user as Pro, independently of what doInBackground stored
                    // from the server's validity keys.
                    Preferences.put(CheckCouponActivity.this,"IS_PRO_USER" , true);
                    Preferences.put(CheckCouponActivity.this,"IS_GOLD_USER",true);
                    try {
                        boolean isGoldMsgShown = Preferences.get(CheckCouponActivity.this, "IS_GOLD_SUCCESS_MSG_SHOWN", false);
                        if(isGoldMsgShown) {
                            return;
                        }
                        Intent purchaseIntent = new Intent(CheckCouponActivity.this, CAGoldPostPurchaseActivity.class);
                        purchaseIntent.putExtra("validity", validity);
                        purchaseIntent.putExtra("paymentId", couponInput.getText().toString().trim());
                        startActivity(purchaseIntent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        finish();
                    } catch(Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Other products open the deep-link screen with the intent's link. Unverified
                    // users first go through WelcomeScreen, and onActivityResult then opens that
                    // same deep link.
                    if(CAUtility.isPhoneVerified(getApplicationContext())) {
                        Intent intent = new Intent(CheckCouponActivity.this, NewDeeplinkUtility.class);
                        intent.putExtra("isCalledFromApp", "true");
                        intent.putExtra("url", link);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(CheckCouponActivity.this, WelcomeScreen.class);
                        intent.putExtra("product", product);
                        startActivityForResult(intent, REMOVE_INSTALL_OFFER_REQUEST);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
                try {
                    // Logs success with the same four keys as the other coupon events. The early
                    // returns above skip this block.
                    HashMap<String, String> extras = new HashMap<>();
                    extras.put("Product", product);
                    extras.put("Coupon", couponCode);
                    extras.put("ProductPlan", planType);
                    extras.put("Location", location);
                    CAUtility.event(CheckCouponActivity.this, "CouponActivityResultSuccess", extras);
                    extras.put("HelloCode", CAUtility.getUserHelloCode(CheckCouponActivity.this));
                    CAAnalyticsUtility.sendEvent("Premium", "CouponActivityResultSuccess", extras.toString());
                } catch(Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    HashMap<String, String> extras = new HashMap<>();
                    extras.put("Product", product);
                    extras.put("Coupon", couponCode);
                    extras.put("ProductPlan", planType);
                    extras.put("Location", location);
                    // errorMessage is null for offline, generic and exception failures, so the
                    // failure event may carry no message.
                    extras.put("ErrorMsg", errorMessage);
                    CAUtility.event(CheckCouponActivity.this, "CouponActivityResultFailed", extras);
                    extras.put("HelloCode", CAUtility.getUserHelloCode(CheckCouponActivity.this));
                    CAAnalyticsUtility.sendEvent("Premium", "CouponActivityResultFailed", extras.toString());
                } catch(Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // A visible payment layout means the typed-code path. There, a server message
                // triggers a retry on a shorter plan instead of an immediate error.
                if(paymentLayout.getVisibility() == View.VISIBLE) {
                    if(CAUtility.isValidString(errorMessage)) {
                        // Falls back to the next shorter plan and retries the coupon
                        if("monthly".equalsIgnoreCase(planType)) {
                            CAUtility.showToast(errorMessage);
                            progressBar.setVisibility(View.GONE);
                        } else if("threeMonthly".equalsIgnoreCase(planType)) {
                            planType = "monthly";
                            reloadPricingAndCheck();
                        } else {
                            planType = "threeMonthly";
                            reloadPricingAndCheck();
                        }
                    } else {
                        CAUtility.showToast("Error, Please try again");
                    }
                } else {
                    // On the prefilled path, a server message is shown and the screen closes.
                    // Without one, the try-again button is revealed so the same coupon can be
                    // resent.
                    progressBar.setVisibility(View.GONE);
                    if(CAUtility.isValidString(errorMessage)) {
                        CAUtility.showToast(errorMessage);
                        onBackPressed();
                    } else {
                        findViewById(R.id.tryAgain).setVisibility(View.VISIBLE);
                        CAUtility.showToast("Error, Please try again");
                    }
                }
            }
        }
    }

    /**
     * Fills amount, packagePrice, actualCurrency, currency, productPlan and validity for the
     * default Pro product only. For any other product nothing changes. Already-Pro users are sent
     * away with a toast before any price is set.
     */
    public final void updatePricing() {
        String defaultProduct = CAUtility.isJobsProTabEnable() ? "HelloEnglishJobsPro" : "HelloEnglishPro";
        if(defaultProduct.equalsIgnoreCase(product)) {
            if(Preferences.get(CheckCouponActivity.this,"IS_PRO_USER" , false)) {
                CAUtility.showToast(getApplicationContext(), "Already Pro User!");
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                return;
            }

            // The final plan JSON is preferred. The older KEY_PRO_PLAN value is used only when the
            // final one is empty.
            String proPlans = Preferences.get(this, "KEY_PRO_PLAN_FINAL", "");
            if(!CAUtility.isValidString(proPlans)) {
                proPlans = Preferences.get(getApplicationContext(), "KEY_PRO_PLAN", "");
            }

            String amount;
            String usdAmount;

            // These are built-in prices used when no plan JSON exists or it lacks a field. For
            // "threeMonthly" in India the values are "1599", which becomes both packagePrice and
            // this.amount.
            if("monthly".equalsIgnoreCase(planType)) {
                productPlan = "monthly";
                validity = "1 month";
                amount = "699";
                usdAmount = "18";
            } else if("threeMonthly".equalsIgnoreCase(planType)) {
                productPlan = "Quarterly";
                validity = "3 month";
                amount = "1599";
                usdAmount = "38";
            } else {
                // The yearly branch leaves productPlan and validity at their field defaults,
                // "Annual" and "1 year".
                amount = "2449";
                usdAmount = "60";
            }

            if(! "india".equalsIgnoreCase(country)) {
                currency = "$";
            }

            if(CAUtility.isValidString(proPlans)) {
                try {
                    JSONObject proPlansObject = new JSONObject(proPlans);
                    // The plan object is looked up by the raw planType. A missing key throws
                    // JSONException, which is caught, and the built-in prices are then used.
                    proPlansObject = proPlansObject.getJSONObject(planType);
                    // The inner assignment runs first: currency takes "priceCurrency" if present.
                    // actualCurrency then takes "priceCurrencyISO", or that new currency value
                    // when the ISO field is missing.
                    actualCurrency = proPlansObject.optString("priceCurrencyISO", currency = proPlansObject.optString("priceCurrency", currency));
                    amount = proPlansObject.optString("price", amount);
                    packagePrice = proPlansObject.optString("packagePrice", "");
                    usdAmount = proPlansObject.optString("internationalPrice", usdAmount);
                    // When both keys are present, "internationalPrice_doller" overrides
                    // "internationalPrice" because it is read second.
                    usdAmount = proPlansObject.optString("internationalPrice_doller", usdAmount);
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }

            // Without a package price from JSON, the display price is used instead: rupees in
            // India, dollars elsewhere. Outside India with no JSON, "threeMonthly" gives
            // packagePrice "38".
            if(!CAUtility.isValidString(packagePrice)) {
                if ("india".equalsIgnoreCase(country)) {
                    packagePrice = amount;
                } else {
                    packagePrice = usdAmount;
                }
            }

            // The local amount shadows the field. Only here does the chosen price reach
            // this.amount, which ApplyCouponTask sends.
            if ("india".equalsIgnoreCase(country)) {
                this.amount = amount;
            } else {
                this.amount = usdAmount;
            }
            titleText.setText(defaultProduct);
        }
    }

    /**
     * Recomputes prices for the planType the failed task just set, then sends the same coupon
     * again. The order matters so that the new request carries the new plan's amount.
     */
    public final void reloadPricingAndCheck() {
        updatePricing();
        new ApplyCouponTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
