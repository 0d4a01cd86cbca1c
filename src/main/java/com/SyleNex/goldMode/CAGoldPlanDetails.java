/*
 * Shows a subscription plan picker for one of two products, chosen by the isJobProScreen extra,
 * and starts the payment flow for the chosen plan. onCreate reads cached plan JSON from
 * Preferences. When none is cached, it registers a local broadcast receiver and asks the payment
 * helper to fetch plans, and the receiver calls loadPlans when they arrive. loadPlans parses the
 * JSON, fills the header, and turns the monthly, three-month, six-month and yearly entries, in
 * that order, into maps through addPlanView, which PlanAdapter then renders. The plans list,
 * selectedPlan and selectedPrice are shared by addPlanView, the adapter's click handler and
 * startPurchase, whose result comes back to onActivityResult.
 */
package com.SyleNex.goldMode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.purchase.CAGoogleWalletPayment;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.purchase.ECommerceTracking;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Keeps the parsed plans and the current selection in fields, so the adapter, the click handler
 * and the purchase code all work on the same objects.
 */
public class CAGoldPlanDetails extends CAFragmentActivity {
    /**
     * Action the gold receiver is registered for in onCreate; a broadcast with it makes loadPlans
     * read the stored plans again.
     */
    public static final String GOLD_PLAN_REQUEST = "com.he.gold.plan.request";
    /**
     * One map per plan, in display order. It is rebuilt from scratch on each loadPlans call and
     * read by position in PlanAdapter.
     */
    public ArrayList<HashMap<String, Object>> plans;
    public float density;
    public Typeface regularTypeface;
    public Typeface boldTypeface;
    public String country;
    public NonScrollListView planList;
    public TextView planPriceDetails;
    public TextView continueButton;
    public String location;
    /**
     * True only while one of the two receivers is registered. loadPlans and onDestroy both check
     * it, so the receiver is unregistered only once.
     */
    public boolean receiverRegistered = false;
    /**
     * Runs when the gold plan fetch broadcasts; loadPlans then unregisters this receiver.
     */
    public BroadcastReceiver goldReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPlans();
        }
    };
    /**
     * Jobs-screen counterpart of goldReceiver, registered for the pro package update action;
     * loadPlans unregisters it as well.
     */
    public BroadcastReceiver proReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("JobProPurchase", "OnREceive pro ");
            loadPlans();

        }
    };

    public boolean jobProScreen = false;
    /**
     * Price of the monthly plan, set when the monthly entry is added. addPlanView uses it as the
     * baseline for the savings of longer plans.
     */
    public String selectedPrice;
    /**
     * The plan map the purchase uses. It defaults to the monthly plan and is replaced when a row
     * is tapped. While it is null, startPurchase does nothing.
     */
    public HashMap<String, Object> selectedPlan;
    /**
     * Product identifiers sent with the payment intent and analytics; onCreate swaps both for the
     * jobs screen.
     */
    public String productName = "HelloEnglishGold";
    public String productTitle = "Hello English Gold";
    public TextView offerText;

    /**
     * Converts one plan JSON object into a map for the adapter and appends it to plans. Any
     * exception, such as a missing or non-numeric price, drops only this plan and leaves the rest
     * of the list intact.
     */
    public final void addPlanView(JSONObject plan) {
        // Tiers that are absent come in as null from optJSONObject and are skipped.
        if(plan == null){
            return;
        }

        try {
            Log.d("DEbuggingError", "Insdie addPlanView datat " + plan);
            String packageName = plan.optString("package");
            String planPrice = plan.optString("price");
            // Outside India the dollar price replaces the local price. get throws if that key is
            // absent, and the catch below then skips the plan.
            if (!"india".equalsIgnoreCase(country))
                planPrice = (String) plan.get("internationalPrice_doller");
            String currencyISO = plan.optString("currencyISO");
            String currency = plan.optString("currency");

            Log.d("DEbuggingError", "Insdie addPlanView " + planPrice);

            String packagePrice = planPrice;
            // The jobs screen takes the charged amount and its currency from separate fields; on
            // the gold screen packagePrice equals planPrice.
            if(jobProScreen){
                currency = plan.optString("priceCurrency");
                currencyISO = plan.optString("priceCurrencyISO");
                packagePrice = plan.optString("packagePrice");

            }

            Log.d("DEbuggingError", "Insdie After addPlanView " + packagePrice);


            String freeTrial = plan.optString("freeTrialPeriod");
            String subscriptionPeriod = plan.optString("subscriptionPeriod");
            String originalPrice = plan.optString("packagePriceFull");
            String validity = plan.optString("validity");
            // -1 means no class count. Only positive counts are stored, so otherwise the adapter
            // and the payment intent see no class key.
            int maxClasses = plan.optInt("class", -1);
            String monthlyPrice = plan.optString("monthlyPrice");
            String discountPercentage = plan.optString("discount", "0");
            String offerString = plan.optString("offerString", "");

            HashMap<String, Object> data = new HashMap<>();
            data.put("package", packageName);
            data.put("price", planPrice);
            data.put("packagePrice", packagePrice);
            data.put("currencyISO", currencyISO);
            data.put("currency", currency);

            data.put("freeTrialPeriod", freeTrial);
            data.put("subscriptionPeriod", subscriptionPeriod);
            data.put("packagePriceFull", originalPrice);
            data.put("validity", validity);
            if (maxClasses > 0) {
                data.put("class", maxClasses);
            }
            data.put("monthlyPrice", monthlyPrice);
            data.put("discount", discountPercentage);
            data.put("offerString", offerString);

            // Default detail text with an empty first argument, used as it is when there is no
            // discount.
            String price = String.format(Locale.US, getString(R.string.gold_plan_price_text), "", currency, planPrice, validity);
            SpannableString dataSpan = new SpannableString(price);

            float discount = Float.valueOf(discountPercentage);
            String oldPrice = "";
            // Example: price 300 with discount 25 gives 100*300/75 = 400, so oldPrice is "400".
            if (discount > 0) {
                // Price before the discount, shown struck through
                float originalPriceValue = Float.valueOf(planPrice);
                float priceBeforeDiscount = (100 * originalPriceValue) / (100 - discount);
                oldPrice = "" + Math.round(priceBeforeDiscount);

                // Line breaks in the offer text are turned into spaces before the text is stored
                // for the offer banner.
                offerString = offerString.replaceAll("<br>", " ");
                offerString = offerString.replaceAll("</br>", " ");
                offerString = offerString.replaceAll("\n", " ");

                data.put("oldPrice", oldPrice);
                float monthly = Float.valueOf(oldPrice);
                // The checks run 12, then 6, then 3, so "12 months" is divided by 12 first. With
                // "1 month" none of them match, and the monthly figure is the whole old price.
                // Example: oldPrice 400 over 12 months gives 33.33, stored as "33".
                if (validity.contains("12")) {
                    monthly /= 12;
                } else if(validity.contains("6")) {
                    monthly /= 6;
                } else if(validity.contains("3")) {
                    monthly /= 3;
                }
                data.put("monthlyPrice",  "" + Math.round(monthly));

                String oldPriceText = String.format(Locale.US, getString(R.string.gold_plan_price_text), currency + " " + oldPrice + " ", currency, planPrice, validity);
                dataSpan = new SpannableString(oldPriceText);
                StrikethroughSpan span = new StrikethroughSpan();
                // The struck range is found by searching the formatted text for the currency and
                // old price, so it works wherever the format string puts its first argument.
                int start = oldPriceText.indexOf(currency + " " + oldPrice);
                dataSpan.setSpan(span, start, start + (currency + " " + oldPrice).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                data.put("offerString", offerString);

                // The offer banner is shown here only for the monthly plan, which is selected by
                // default; onItemClick updates it when the selection changes.
                if("1 month".equalsIgnoreCase(validity) && CAUtility.isValidString(offerString)){
                    offerText.setText(Html.fromHtml(offerString));
                    offerText.setVisibility(View.VISIBLE);
                }
            }

            data.put("planDetailsText", dataSpan);
            // Marks a billing offer when the charged amount differs from the full package price,
            // compared as strings ignoring case.
            if(!packagePrice.equalsIgnoreCase(originalPrice)){
                data.put("isBillingOffer", "true");
            } else {
                data.put("isBillingOffer", "false");
            }

            // The monthly plan is the default selection, and its price is the baseline for the
            // longer plans, so loadPlans must add it first. If no monthly entry was added,
            // Float.valueOf(selectedPrice) below throws and the longer plan is dropped.
            if("1 month".equalsIgnoreCase(validity)){
                data.put("isSelected", true);
                selectedPrice = planPrice;
                selectedPlan = data;
            }else {
                // Shows the price before the discount when there was one, otherwise the plan
                // price.
                String planPriceDetails = String.format(Locale.US, getString(R.string.plan_details_text), "", currency, CAUtility.isValidString(oldPrice)? oldPrice:planPrice, validity);
                float originalPrice1 = 0;
                // Cost of the same period when paying the monthly price
                float monthlyPrice1 = Float.valueOf(selectedPrice);
                // Example: a monthly price of 100 over "6 months" gives originalPrice1 = 600.
                if (validity.contains("12")) {
                    originalPrice1 = Math.round(12 * monthlyPrice1);
                } else if(validity.contains("6")) {
                    originalPrice1 = Math.round(6 * monthlyPrice1);
                } else if(validity.contains("3")) {
                    originalPrice1 = Math.round(3 * monthlyPrice1);
                }
                SpannableString planPriceSpan = new SpannableString(planPriceDetails);

                // Savings against paying monthly: with 600 and a plan price of 480,
                // (600-480)*100/600 = 20, which gives "20% off". If the validity matches none of
                // 12, 6 or 3, originalPrice1 stays 0 and the division gives NaN or negative
                // infinity. The test below then fails, so no label is set.
                float discountPercentage1 = ((originalPrice1 - Float.valueOf(CAUtility.isValidString(oldPrice)? oldPrice:planPrice))*100) / originalPrice1;
                if(discountPercentage1 > 0){
                    String oldPriceText = String.format(Locale.US, getString(R.string.plan_details_text), currency + " " + Math.round(originalPrice1) + " ", currency, CAUtility.isValidString(oldPrice)? oldPrice:planPrice, validity);
                    planPriceSpan = new SpannableString(oldPriceText);

                    StrikethroughSpan span = new StrikethroughSpan();
                    // The span starts at index 0, so it covers the struck amount only when the
                    // format string's first argument begins the text.
                    int start = 0;
                    planPriceSpan.setSpan(span, start, start + (currency + " " + Math.round(originalPrice1)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                    
                    data.put("discountText", Math.round(discountPercentage1) + "% off");
                }
                data.put("planPriceText", planPriceSpan);
                data.put("isSelected", false);
            }

            // Added only after every field is filled, so an exception above leaves plans
            // unchanged.
            plans.add(data);
        } catch( Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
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
        // Plays the reverse of the slide that startPurchase uses when it opens the payment screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_plan);
        continueButton = findViewById(R.id.continueButton);
        planPriceDetails = findViewById(R.id.planPriceDetails);
        offerText = findViewById(R.id.offerText);
        planList = findViewById(R.id.planList);
        density = CAUtility.getDensity(this);
        regularTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        boldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);

        Bundle bundle = getIntent().getExtras();
        CAUtility.printBundle(bundle, "BUNDLEIFI");
        // Country is taken from the default time zone. It decides both the price field in
        // addPlanView and the payment activity startPurchase opens.
        country = CAUtility.getCountry(TimeZone.getDefault());
        if (bundle != null) {
            // Location defaults to GoldPlanScreen and is replaced for the jobs screen; it is sent
            // with the purchase and with analytics.
            location = bundle.getString("Location", "GoldPlanScreen");

            if(bundle.containsKey("isJobProScreen")){
                jobProScreen = bundle.getBoolean("isJobProScreen");
                if(jobProScreen){
                    location = "JobsPlanScreen";
                }
            }
        }

        CAUtility.printBundle(bundle, "JobProPurchase");
        // Each product caches its plan JSON under its own preference key, and loadPlans reads the
        // same keys.
        String goldPlanData = Preferences.get(getApplicationContext(), "GOLD_PLAN_FINAL", "");
        if(jobProScreen){
            productName = "HelloEnglishJobsPro";
            productTitle = "Hello English Jobs Pro";
            goldPlanData = Preferences.get(getApplicationContext(), "KEY_PRO_PLAN_FINAL", "");

            findViewById(R.id.continueButtonLayout).setBackground(getResources().getDrawable(R.drawable.button_green_shadow));
        }

        // With cached data the list is built now, and no receiver is registered.
        if (CAUtility.isValidString(goldPlanData)) {
            Log.d("JobProPurchase", "Iff proPla " + goldPlanData);
            loadPlans();
        } else {
            Log.d("JobProPurchase", "Eslseee ");

            // The receiver is registered before the fetch starts, so a broadcast sent on
            // completion is not missed. The receiver chosen follows jobProScreen, and onDestroy
            // unregisters the same one.
            if(jobProScreen) {
                LocalBroadcastManager.getInstance(this).registerReceiver(proReceiver, new IntentFilter("hello.english.pro.package.update"));
                CAGoogleWalletPayment iabHelper = new CAGoogleWalletPayment(this);
                iabHelper.fetchProSKUDetails();

            } else {
                LocalBroadcastManager.getInstance(this).registerReceiver(goldReceiver, new IntentFilter(GOLD_PLAN_REQUEST));

                CAGoogleWalletPayment iabHelper = new CAGoogleWalletPayment(this);
                iabHelper.fetchPlanDetails("GOLD_PLAN", "GOLD_PLAN_FINAL");
            }
            // Tells loadPlans and onDestroy that there is a receiver to remove.
            receiverRegistered = true;
        }


        Log.d("JobProPurchase", "isJobProScreen is " + jobProScreen);
        // startPurchase returns early while no plan is selected.
        findViewById(R.id.continueButtonLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase();
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiverRegistered){
            if(jobProScreen){
                LocalBroadcastManager.getInstance(this).unregisterReceiver(proReceiver);
            } else {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(goldReceiver);
            }
        }
    }

    /**
     * Builds the payment intent from selectedPlan and starts it for a result with request code
     * 512, the code onActivityResult checks.
     */
    public final void startPurchase() {
        if(selectedPlan == null){
            return;
        }

        // Clears the success-message flag of the product being bought before payment starts.
        if(jobProScreen){
            Preferences.put(this, "IS_PRO_SUCCESS_MSG_SHOWN", false);
        } else {
            Preferences.put(this, "IS_GOLD_SUCCESS_MSG_SHOWN", false);
        }

        // Users in India go to the payment options screen; all others go straight to the payment
        // screen.
        Intent intent = new Intent(this, CAPaymentActivity.class);
        if ("india".equalsIgnoreCase(country))
            intent = new Intent(this, CAPaymentOptionActivity.class);

        String validity = (String) selectedPlan.get("validity");
        String validityForAnalytics = validity;
        // Analytics report a 12-month plan as "1 year"; other validities pass through unchanged.
        if("12 months".equalsIgnoreCase(validity) || "12 months".equalsIgnoreCase(validity)){
            validityForAnalytics = "1 year";
        }
        // packagePrice is the charged amount and is sent as both amount and internationalAmount,
        // while the display price goes as eventPrice.
        String amount = (String) selectedPlan.get("packagePrice");
        Log.d("DEbuggingError", "Purchase price " + amount);
        String eventPrice = (String) selectedPlan.get("price");
        String currency = (String) selectedPlan.get("currency");
        intent.putExtra("amount", amount);
        intent.putExtra("internationalAmount", amount);
        intent.putExtra("currency", currency);
        intent.putExtra("location", location);
        intent.putExtra("description", productTitle + " for " + currency + " " + amount + " for " + selectedPlan.get("validity"));
        intent.putExtra("productName", productName);
        intent.putExtra("paymentPackage", (String)selectedPlan.get("package"));
        intent.putExtra("eventPrice", eventPrice);
        intent.putExtra("validity",validityForAnalytics);
        intent.putExtra("currencyISO", (String) selectedPlan.get("currencyISO"));
        intent.putExtra("billingOffer", (String) selectedPlan.get("isBillingOffer"));
        // Null when the plan had no positive class count, because addPlanView stores the key only
        // for counts above zero.
        intent.putExtra("maxClasses", (Integer) selectedPlan.get("class"));


        startActivityForResult(intent, 512);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

        // Float.valueOf throws if the stored price is not numeric; this runs after the payment
        // screen has already started.
        ECommerceTracking.click(this, productName, productName, location, validityForAnalytics, Float.valueOf((String) selectedPlan.get("price")));

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 512 && resultCode == RESULT_OK) {
            if(jobProScreen){
                Preferences.put(getApplicationContext(), "IS_PRO_USER", true);
                setResult(RESULT_OK);
                CAUtility.showProPlanPurchaseDialog(this, Preferences.get(this, "PAYMENT_ID", "NA"), (String) selectedPlan.get("validity"), productName, productTitle);
                finish();
            } else {
                // A gold purchase sets the pro flag too; a jobs purchase sets only the pro flag.
                Preferences.put(getApplicationContext(), "IS_GOLD_USER", true);
                Preferences.put(getApplicationContext(), "IS_PRO_USER", true);
                setResult(RESULT_OK);
                CAUtility.showProPlanPurchaseDialog(this, Preferences.get(this, "PAYMENT_ID", "NA"), (String) selectedPlan.get("validity"), productName, productTitle);
                finish();
            }
        }
    }

    /**
     * Rebuilds plans from the stored JSON for the current product, fills the header and button,
     * and attaches a new adapter. onCreate calls it when data is cached, and the receivers call it
     * when a fetch completes.
     */
    public final void loadPlans() {
        plans = new ArrayList<>();

        // Unregisters the receiver that called, so a later broadcast does not rebuild the list
        // again. Clearing the flag makes onDestroy skip it.
        if (receiverRegistered) {
            if (jobProScreen) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(proReceiver);
                receiverRegistered = false;
            } else {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(goldReceiver);
                receiverRegistered = false;
            }
        }

        String planSTr = Preferences.get(getApplicationContext(), "GOLD_PLAN_FINAL", "");

        if(jobProScreen){
            planSTr = Preferences.get(getApplicationContext(), "KEY_PRO_PLAN_FINAL", "");
        }
        // An exception anywhere here, such as JSON that cannot be parsed or a missing screenData
        // object, skips every remaining addPlanView call, so the list may show fewer plans or
        // none. The views below are still revealed.
        try {
            ImageView bannerView = findViewById(R.id.bannerImage);
            JSONObject goldPlan = new JSONObject(planSTr);

            Log.d("DEbuggingError", "Insdie goldPlanJson " + goldPlan);

            JSONObject headerData = goldPlan.optJSONObject("screenData");
            String imageUrl = headerData.optString("videoImage");


            // The jobs screen shows a bundled header at once and swaps in the downloaded bitmap
            // when it is ready. The gold screen loads the image only when a URL is present.
            if(jobProScreen) {
                bannerView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.job_pro_header));
                Glide.with(CAGoldPlanDetails.this)
                        .asBitmap()
                        .centerCrop()
                        .load(imageUrl)
                        .apply(RequestOptions.placeholderOf(R.drawable.job_pro_header))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    bannerView.setImageBitmap(resource);
                                }
                            }
                        });
            } else if(CAUtility.isValidString(imageUrl)){
                Glide.with(CAGoldPlanDetails.this)
                        .asBitmap()
                        .centerCrop()
                        .load(imageUrl)
                        .into(bannerView);
            }

            String continueButtonText = headerData.optString("planCtaText");
            if (CAUtility.isValidString(continueButtonText)) {
                continueButton.setText(continueButtonText);
            }

            if(!jobProScreen){
                // Posted so the text is measured after layout and after the text above is set.
                continueButton.post(new Runnable() {
                    @Override
                    public void run() {
                        float textWidth = continueButton
                                .getPaint()
                                .measureText(continueButton.getText().toString());


                        // Three fixed colours spread from x 0 to the measured text width and clamp
                        // beyond it.
                        Shader textShader= new LinearGradient(0, 0, textWidth,
                                continueButton.getTextSize(), new int[]{
                                Color.parseColor("#E0AA3E"),
                                Color.parseColor("#F9F295"),
                                Color.parseColor("#B88A44")
                        },null,  Shader.TileMode.CLAMP);

                        continueButton.getPaint().setShader(textShader);
                    }
                });
            } else {
                continueButton.setTextColor(ContextCompat.getColor(this,R.color.white));
            }

            String heading = headerData.optString("planHeading");
            TextView planHeading = findViewById(R.id.title);
            if (CAUtility.isValidString(heading)) {
                planHeading.setText(heading);
            }
            planHeading.setTypeface(boldTypeface);

            // Monthly is added first because the longer plans compute their savings against
            // selectedPrice, which the monthly plan sets.
            JSONObject item = goldPlan.optJSONObject("yearly");
            JSONObject halfYearly = goldPlan.optJSONObject("halfYearly");
            JSONObject threeMonthly = goldPlan.optJSONObject("threeMonthly");
            JSONObject monthly = goldPlan.optJSONObject("monthly");

            addPlanView(monthly);
            addPlanView(threeMonthly);
            addPlanView(halfYearly);
            addPlanView(item);

        } catch(Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }

        // Runs even after a parse failure, so the screen always leaves the loading state.
        findViewById(R.id.planTitle).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        continueButton.setAlpha(1);
        continueButton.setEnabled(true);

        // The adapter is also the click listener, so a tap updates selectedPlan and redraws the
        // rows.
        PlanAdapter listAdapter = new PlanAdapter();
        planList.setAdapter(listAdapter);
        planList.setOnItemClickListener(listAdapter);
        planPriceDetails.setVisibility(View.VISIBLE);

    }

    /**
     * Renders the plans list and handles row taps. It reads the outer plans and selection fields
     * directly, so it must be recreated or notified after plans changes.
     */
    public class PlanAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public HashMap<String, Object> getItem(int position) {
            return plans.get(position);
        }

        @Override
        public int getCount() {
            return plans.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the map's hash code, which depends on the map's current contents.
            return plans.get(position).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses recycled rows through a view holder, so every visibility and style is reset
            // before this row's values are applied.
            PlanViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(planList.getContext()).inflate(R.layout.gold_plan_item, planList, false);
                holder = new PlanViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (PlanViewHolder) view.getTag();
            }

            // Jobs styling is applied on every bind and is the same for all rows.
            if(jobProScreen){
                holder.leftLayout.setBackgroundResource(R.drawable.button_pro_plan);
                holder.selectedLayout.setBackgroundResource(R.drawable.button_pro_plan_outline_round);
                holder.discountLayout.setBackgroundColor(ContextCompat.getColor(CAGoldPlanDetails.this, R.color.pro_cta));
            }

            holder.discountLayout.setVisibility(View.GONE);
            holder.planPriceText.setVisibility(View.GONE);
            holder.selectedLayout.setVisibility(View.GONE);
            holder.liveClass.setVisibility(View.GONE);
            holder.selectedImage.setVisibility(View.GONE);
            HashMap<String, Object> plan = getItem(position);
            String validity = (String)plan.get("validity");
            String currency = (String)plan.get("currency");
            holder.planType.setText(validity);
            holder.monthlyText.setText(String.format(Locale.US, getString(R.string.plan_montyly_title_text), currency, plan.get("monthlyPrice")));
            // The class key exists only for positive counts, so the live class label appears only
            // then.
            if(plan.containsKey("class") && plan.get("class") != null && (int)plan.get("class") > 0){
                holder.liveClass.setVisibility(View.VISIBLE);
                holder.liveClass.setText(String.format(Locale.US, getString(R.string.plan_live_class), plan.get("class")));
            }

            holder.monthlyText.setTextColor(ContextCompat.getColor(CAGoldPlanDetails.this,R.color.ca_blue));
            holder.monthlyText.setTypeface(regularTypeface);
            holder.planType.setTypeface(regularTypeface);
            holder.planType.setPadding(0, 0, 0, 0);

            // Only the longer plans carry planPriceText and discountText; the monthly plan shows
            // only its monthly figure.
            if(!"1 month".equalsIgnoreCase(validity)) {
                holder.planPriceText.setVisibility(View.VISIBLE);
                SpannableString planText = (SpannableString) plan.get("planPriceText");
                holder.planPriceText.setText(planText);

                String discountText = (String)plan.get("discountText");
                if(CAUtility.isValidString(discountText)){
                    holder.discountText.setText(discountText);
                    holder.discountLayout.setVisibility(View.VISIBLE);
                    // Adds 16dp of bottom padding, converted with the screen density, when the
                    // discount badge is shown.
                    holder.planType.setPadding(0, 0, 0,(int) (16 * density));
                }
            }

            // addPlanView sets isSelected for every plan, so the cast always finds the key. The
            // selected row also writes its detail text into the shared price details view.
            if((boolean) plan.get("isSelected")){
                holder.selectedLayout.setVisibility(View.VISIBLE);
                SpannableString text = (SpannableString) plan.get("planDetailsText");
                planPriceDetails.setText(text);
                if(jobProScreen){
                    holder.monthlyText.setTextColor(ContextCompat.getColor(CAGoldPlanDetails.this,R.color.pro_cta));
                } else {
                    holder.monthlyText.setTextColor(Color.parseColor("#AD7B22"));
                }
                holder.monthlyText.setTypeface(boldTypeface);
                holder.planType.setTypeface(boldTypeface);
            }
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // getItem returns the map held in plans, so selectedPlan and the list entry are the
            // same object.
            selectedPlan = getItem(i);
            try {
                String text = (String) selectedPlan.get("offerString");

                Log.d("OFFSALE","offerText " + text + ":" + selectedPlan);

                // Offer text is shown for any tapped plan that has some, and hidden otherwise.
                if (CAUtility.isValidString(text)) {
                    offerText.setText(Html.fromHtml(text));
                    offerText.setVisibility(View.VISIBLE);
                }else {
                    offerText.setVisibility(View.GONE);
                }

            }  catch( Exception e){
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }
            // Matches by package name ignoring case. The match sets isSelected on selectedPlan,
            // which is that same map, and the other plans are cleared.
            for (HashMap<String, Object> data : plans){
                if(((String)data.get("package")).equalsIgnoreCase((String)selectedPlan.get("package"))){
                    selectedPlan.put("isSelected", true);
                } else {
                    data.put("isSelected", false);
                }
            }
            // Redrawing rebinds the selected row, which updates planPriceDetails.
            notifyDataSetChanged();
        }

        /**
         * Holds the row's child views so a recycled row skips repeated findViewById lookups.
         */
        public class PlanViewHolder {
            public View selectedLayout;
            public RelativeLayout leftLayout;
            public TextView planType;
            public RelativeLayout discountLayout;
            public TextView discountText;
            public TextView planPriceText;
            public ImageView selectedImage;
            public TextView monthlyText;
            public TextView liveClass;

            public PlanViewHolder(View view) {
                planType = view.findViewById(R.id.planType);
                selectedLayout = view.findViewById(R.id.selectedLayout);
                discountLayout = view.findViewById(R.id.discountLayout);
                discountText = view.findViewById(R.id.discountText);
                monthlyText = view.findViewById(R.id.monthlyText);
                liveClass = view.findViewById(R.id.liveClass);
                planPriceText = view.findViewById(R.id.planPriceText);
                selectedImage = view.findViewById(R.id.selectedImage);
                leftLayout = view.findViewById(R.id.leftLayout);
            }
        }
    }
}
