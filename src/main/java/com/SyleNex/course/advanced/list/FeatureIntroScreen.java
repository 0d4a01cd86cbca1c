/*
 * Shows one paid feature passed in the launching intent as "featureObject", with its title,
 * description, image and price, and lets the user buy it. onCreate reads the feature and an
 * optional "offerObject" discount, then updatePrices computes the shown price, which also needs
 * featurePriceText and discountText to be set before showStrikethroughPrice formats them. At the
 * same time CourseAvailabilityTask asks the server whether the user already has the course. If the
 * user has it, or the payment screen started with request code 512 returns RESULT_OK, the feature
 * is stored with status 1 and handed back to the caller.
 */
package com.SyleNex.course.advanced.list;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity provides the user the ability to buy paid course.
 */
public class FeatureIntroScreen extends CAActivity {

    /**
     * The feature being sold. It stays null when the intent has no "featureObject" extra.
     */
    public PremiumListTable premiumCourse  = null;
    public ImageView        titleImage;
    public Button           buyButton;
    public RelativeLayout   backButton;
    public ImageView         settingIcon;
    public RelativeLayout    loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    public CourseAvailabilityTask courseCheckTask;

    public String country;

    /**
     * Both strings are written by updatePrices and only read afterwards by showStrikethroughPrice.
     */
    public String featurePriceText;
    public String discountText;
    public TextView priceView;
    public TextView contentView;
    public JSONObject offerObject;
    /**
     * Becomes true only when the offer's "status" field equals "true", ignoring case.
     */
    public boolean offerActive = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_introduction);

        settingIcon = findViewById(R.id.settingIcon);
        titleImage = findViewById(R.id.titleImage);
        contentView = findViewById(R.id.content);
        buyButton = findViewById(R.id.buy);
        priceView = findViewById(R.id.featurePrice);
        backButton = findViewById(R.id.backIcon);
        loadingLayout = findViewById(R.id.loading_layout);
        refreshLayout = findViewById(R.id.pullToRefreshInLoading);
        // Posted to the view's queue so the spinner is switched on from the UI thread once the
        // layout is attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // The country is derived from the default time zone. "india" selects domestic prices and
        // the payment-option screen, and any other value selects international prices.
        country = CAUtility.getCountry(TimeZone.getDefault());

        final Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("featureObject") ) {
            premiumCourse = bundle.getParcelable("featureObject");
            if ( premiumCourse != null ) {
                TextView titleView = findViewById(R.id.title);
                titleView.setText(premiumCourse.featureTitle);

                String text = premiumCourse.content;

                if ( CAUtility.isValidString(text) ) {
                    // Unescape the text before tagging for HTML.
                    text = text.replace("\\n", "\n");
                    text = text.replace("\n", " $*$ ");
                    CharSequence content = CAUtility.htmlToText(text);
                    contentView.setText(content);
                }

                text = premiumCourse.buyButtonText;
                if ( CAUtility.isValidString(text) ) {
                    buyButton.setText(text);
                }
            }

            if ( bundle.containsKey("offerObject") ) {
                try {
                    // A malformed offer string throws, is caught, and leaves offerActive false, so
                    // regular prices are shown.
                    this.offerObject = new JSONObject(bundle.getString("offerObject"));
                    if (this.offerObject != null) {
                        String applicable = this.offerObject.optString("status");
                        if (CAUtility.isValidString(applicable) && "true".equalsIgnoreCase(applicable)) {
                            this.offerActive = true;
                        }
                    }
                } catch (JSONException jse) {
                    jse.printStackTrace();
                }
            }

            // Runs after the offer is parsed, so any active discount is already known when the
            // price is computed.
            updatePrices();
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( premiumCourse != null ) {
                    CAUtility.premiumBuyNowClicked(FeatureIntroScreen.this, premiumCourse.featureName, "bottom", "buy");
                    Bundle bundle = new Bundle();
                    bundle.putString("amount", premiumCourse.featurePrice);
                    bundle.putString("internationalAmount", premiumCourse.internationalPrice);
                    bundle.putString("currency", premiumCourse.featureCurrency);
                    // Colons are stripped from the title before it is used as the payment
                    // description.
                    bundle.putString("description", premiumCourse.featureTitle.replaceAll(":", ""));
                    bundle.putString("paymentPackage", premiumCourse.featurePaymentPackage);
                    bundle.putString("productName", premiumCourse.featureName);

                    // The default target is CAPaymentActivity, and India gets
                    // CAPaymentOptionActivity. The branches below may replace this choice.
                    Intent paymentIntent = new Intent(FeatureIntroScreen.this, CAPaymentActivity.class);
                    if("india".equalsIgnoreCase(country)) {
                        paymentIntent = new Intent(FeatureIntroScreen.this, CAPaymentOptionActivity.class);
                    }

                    // "buy_credits" always opens the credit screen, with no app-version check.
                    if ( "buy_credits".equalsIgnoreCase(premiumCourse.featureName) ) {
                        paymentIntent = new Intent(FeatureIntroScreen.this, CABuyCreditActivity.class);
                    } else {
                        try {
                            // The version name is parsed as a float and compared with
                            // minAppVersion. For example, name "3.2" with minAppVersion 3.5 and
                            // "Before buying" opens FeatureUpdateActivity. "After buying" keeps
                            // the country-based payment screen, and other conditions keep the
                            // earlier choice. A name that is not a float, such as "3.2.1", throws,
                            // is swallowed, and leaves the previous intent in place.
                            float version = Float.valueOf(CAUtility.getAppVersionName(FeatureIntroScreen.this));
                            if (premiumCourse.minAppVersion > version) {
                                if ("Before buying".equalsIgnoreCase(premiumCourse.enforceCondition)) {
                                    paymentIntent = new Intent(FeatureIntroScreen.this, FeatureUpdateActivity.class);
                                } else if ("After buying".equalsIgnoreCase(premiumCourse.enforceCondition)) {
                                    paymentIntent = new Intent(FeatureIntroScreen.this, CAPaymentActivity.class);
                                    if("india".equalsIgnoreCase(country)) {
                                        paymentIntent = new Intent(FeatureIntroScreen.this, CAPaymentOptionActivity.class);
                                    }
                                }
                            }
                        } catch (Throwable throwable) {
                            if ( CAUtility.isDebugModeOn ) {
                                throwable.printStackTrace();
                            }
                        }
                    }

                    paymentIntent.putExtras(bundle);
                    // The code 512 is matched in onActivityResult to recognise the payment result.
                    startActivityForResult(paymentIntent, 512);
                }
            }
        });

        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dims the back button while it is pressed. Returning false lets the click
                // listener still receive the tap.
                if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN) || (motionEvent.getAction() == MotionEvent.ACTION_MOVE)) {
                    backButton.setAlpha(0.7f);
                } else {
                    backButton.setAlpha(1f);
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if ( CAUtility.isConnectedToInternet(getApplicationContext()) ) {
            if ( courseCheckTask != null ) {
                // Cancel the previous task if any.
                courseCheckTask.cancel(true);
            }
            // Check course availability in background
            courseCheckTask = new CourseAvailabilityTask();
            courseCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.network_error_1), Toast.LENGTH_SHORT).show();
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
        }

        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prevent clicks on layout
            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // share
                showPopupMenu();
            }
        });

        loadTitleImage();
    }

    /**
     * Prefers a PNG named after featureName under files/premiumCourses, with the disk cache off so
     * a replaced file is read again. Otherwise featureImageName is loaded. The destroyed-activity
     * checks come before Glide.with because Glide refuses requests for a destroyed activity.
     */
    public final void loadTitleImage() {
        if ( titleImage != null ) {
            // Image can be loaded from the files folder or a network url
            String imagePath = getFilesDir() + "/premiumCourses/" + premiumCourse.featureName + ".png";
            if ( new File(imagePath).exists() ) {
                if (CAUtility.isActivityDestroyed(FeatureIntroScreen.this)) {
                    return;
                }
                Glide.with(this)
                        .load(imagePath)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(titleImage);
            } else {
                if (CAUtility.isActivityDestroyed(FeatureIntroScreen.this)) {
                    return;
                }
                Glide.with(this)
                        .load(premiumCourse.featureImageName)
                        .into(titleImage);
            }
        }
    }

    /**
     * Returns true only when the server's "success" field is true. Cancellation, a destroyed
     * activity, no connection, an IO error, invalid JSON or a missing field all yield false.
     */
    public class CourseAvailabilityTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public Boolean doInBackground(String ... params) {
            if ( isCancelled() || CAUtility.isActivityDestroyed(FeatureIntroScreen.this) ) {
                return false;
            }

            try {
                ArrayList<CAServerParameter> serverParams = new ArrayList<CAServerParameter>();
                serverParams.add(new CAServerParameter("premium_course", "true"));
                serverParams.add(new CAServerParameter("courseName", premiumCourse.featureName));
                // The server is identified by the user id from UserEarning, sent under the "email"
                // key.
                serverParams.add(new CAServerParameter("email", UserEarning.getUserId(FeatureIntroScreen.this)));

                if ( CAUtility.isConnectedToInternet(FeatureIntroScreen.this) ) {
                    //Fetch the payment status from server
                    String response = CAServerInterface.callPHPActionSync(FeatureIntroScreen.this, "checkCourseAvailability", serverParams);

                    JSONObject jobj = new JSONObject(response);
                    if (jobj.has("success")) {
                        // A value that cannot be read as a boolean throws JSONException, which is
                        // caught below and gives false.
                        return jobj.getBoolean("success");
                    }

                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (JSONException jse) {
                jse.printStackTrace();
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean isAvailable) {
            // The overlay is hidden after 500 ms whatever the result, so an unavailable course
            // leaves the purchase screen usable.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);

            // An available course is treated as already owned. Status 1 is saved to the "features"
            // table and the feature returns to the caller without any payment.
            if ( isAvailable ) {
                Intent intent = new Intent();
                premiumCourse.featureStatus = 1;
                PremiumListTable.update(premiumCourse, "features");
                intent.putExtra("featureObject", premiumCourse);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-in and right-out transition after the default back handling finishes the
        // activity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and non-OK results for 512, leave this screen open so the user can
        // try again.
        if ( requestCode == 512 ) {
            if ( resultCode == RESULT_OK ) {
                // Send back the success result to caller
                if ( premiumCourse != null ) {
                    premiumCourse.featureStatus = 1;
                    PremiumListTable.update(premiumCourse, "features");
                }
                Intent intent = new Intent();
                intent.putExtra("payment", "success");
                intent.putExtra("featureObject", premiumCourse);

                // Two feature names also set app-wide flags in Preferences: "adfree" sets
                // AD_FREE_USER and "unlock_lesson" sets IS_UNLOCK_LESSONS.
                if ( "adfree".equalsIgnoreCase(premiumCourse.featureName) ) {
                    Preferences.put(getApplicationContext(), "AD_FREE_USER", true);
                } else if ( "unlock_lesson".equalsIgnoreCase(premiumCourse.featureName) ) {
                    Preferences.put(getApplicationContext(), "IS_UNLOCK_LESSONS", true);
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Shows the setting popup menu with a share option, invoked when settings icon clicked.
     */
    public final void showPopupMenu() {
        PopupMenu popup = new PopupMenu(this, settingIcon);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

        // Hides the first entry of the shared popup menu, leaving the share option.
        popup.getMenu().getItem(0).setVisible(false);

        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.share) {
                    String text = "";
                    // The shared text is the learn_text string on its own line, followed by an
                    // address ending with featureName.
                    text = getString(R.string.learn_text) + "\n";

                    text += "https://learning.example/premium/features/" + premiumCourse.featureName;

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

                    try {
                        // Failures to start the chooser are caught so a share problem cannot crash
                        // the screen.
                        startActivity(Intent.createChooser(sharingIntent, "Choose an option to share"));
                    } catch (Exception e){
                        if ( CAUtility.isDebugModeOn ) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                    // Every menu click reports itself as handled, including items other than
                    // share.
                    return true;
                } else
                    return true;
            }
        });

        // MenuPopupHelper is used so the menu shows its icons. Showing is skipped when the
        // activity is already destroyed.
        MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), settingIcon);
        menuHelper.setForceShowIcon(true);
        if ( CAUtility.isActivityDestroyed(FeatureIntroScreen.this) ) {
            // Activity destroyed, no further processing
            return;
        }
        menuHelper.show();
    }

    public final void updatePrices() {
        float discountPercent = 0f;
        String featureCurrencySymbol = "";
        // Prices arrive as strings and are parsed to floats. Outside India the international
        // price, MRP and currency replace the domestic ones.
        float featurePrice = Float.valueOf(premiumCourse.featurePrice);
        float featureMrp = Float.valueOf(premiumCourse.featureMrp);
        featureCurrencySymbol = premiumCourse.featureCurrency;
        if (!"india".equalsIgnoreCase(country)) {
            featurePrice = Float.valueOf(premiumCourse.internationalPrice);
            featureMrp = Float.valueOf(premiumCourse.internationalMrp);
            featureCurrencySymbol = premiumCourse.internationalCurrency;
        }

        try {
            // The discount applies only when the offer was marked active in onCreate. Otherwise
            // the listed price stays as it is.
            if (this.offerActive && (this.offerObject != null)) {
                String discountValue = this.offerObject.optString("discount");
                if (CAUtility.isValidString(discountValue)) {
                    float offer = Float.valueOf(discountValue);

                    // The offer is applied to the MRP and replaces the listed price. Example: MRP
                    // 1000 with discount "20" gives 800. A non-numeric discount throws, is caught,
                    // and leaves the price unchanged.
                    float offerDiscount = (featureMrp * offer) / 100; // offer is 20% for example
                    featurePrice = featureMrp - offerDiscount;
                }
            }
        } catch (Throwable t) {
            if ( CAUtility.isDebugModeOn ) {
                t.printStackTrace();
            }
        }

        // A whole-number price is printed without decimals, so 800.0 shows as "800" and 799.5
        // stays "799.5". A non-breaking space keeps the symbol and the amount on one line.
        if (featurePrice % 1 == 0) {
            featurePriceText = (featureCurrencySymbol + "\u00A0" + (int) featurePrice);
        } else {
            featurePriceText = (featureCurrencySymbol + "\u00A0" + featurePrice);
        }
        // The strike-through layout is used only when the MRP is positive and differs from the
        // price. The percentage is truncated: MRP 1000 with price 800 gives "20%", and MRP 999
        // with price 800 gives 19.9, shown as "19%".
        if ((featureMrp > 0) && (featurePrice != featureMrp)) {
            String finalText = featureCurrencySymbol + "\u00A0" + featureMrp;
            if (featureMrp % 1 == 0) {
                finalText = featureCurrencySymbol + "\u00A0" + (int)featureMrp;
            }
            discountPercent = ((featureMrp - featurePrice) * 100) / featureMrp;
            discountText = ((int) discountPercent + "%");
            showStrikethroughPrice(priceView, false);
        } else {
            // When there is no discount, the plain price is shown through interview_price2 with an
            // empty first argument.
            priceView.setText(String.format(getResources().getString(R.string.interview_price2), "", featurePriceText));
        }

        // This replaces any buyButtonText set in onCreate, because updatePrices runs after that
        // text is applied.
        buyButton.setText(getResources().getString(R.string.buy_now));
    }

    /**
     * Formats interview_price1 with an optional title, the raw MRP string, featurePriceText and
     * discountText. The first occurrence of the MRP text is then struck through. For example, MRP
     * "1000" strikes the four characters at the first "1000". If that text is absent, indexOf
     * gives -1, setSpan throws, and the exception is caught, leaving the view unchanged.
     */
    public final void showStrikethroughPrice(TextView textView, boolean showDuration) {
        try {
            String featureMrp;
            if ("india".equalsIgnoreCase(country)) {
                featureMrp = premiumCourse.featureMrp;
            } else {
                featureMrp = premiumCourse.internationalMrp;
            }

            String subject = "";
            if ( showDuration ) {
                // When showDuration is set, the title without colons is inserted. updatePrices
                // passes false.
                subject = " " + premiumCourse.featureTitle.replaceAll(":", "");
            }
            String textToPrint = String.format(FeatureIntroScreen.this.getResources().getString(R.string.interview_price1), subject, featureMrp, featurePriceText, discountText);
            int indexOfStartStrike = textToPrint.indexOf(featureMrp);
            SpannableString spannableString = new SpannableString(textToPrint);
            spannableString.setSpan(new StrikethroughSpan(), indexOfStartStrike, indexOfStartStrike + featureMrp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(spannableString);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
