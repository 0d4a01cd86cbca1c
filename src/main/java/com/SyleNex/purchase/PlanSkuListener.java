/*
 * Handles the store's answer to a gold plan query from PlanStateListener. Each returned SKU
 * becomes a plan entry built from store prices, which is then overlaid with the entry already
 * stored for that period. After each SKU, the whole plan is saved under the state listener's
 * writeKey and storePackageDetails is started to price the trialPackage and offerPackage entries
 * in the same JSON.
 */
package com.SyleNex.purchase;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PlanSkuListener implements SkuDetailsResponseListener {

    /**
     * SKU that is treated as the yearly one. The other periods get their own SKU and stored-entry
     * fields below.
     */
    public final String sku;
    public final PlanStateListener stateListener;
    public final JSONObject finalYearlyPlan;
    /**
     * The whole plan JSON, shared with storePackageDetails, which adds package prices to it in
     * place.
     */
    public final JSONObject plan;
    public final JSONObject finalThreeMonthlyPlan;
    public final JSONObject finalMonthlyPlan;
    public final JSONObject finalHalfYearlyPlan;

    public final String finalMonthlySku;
    public final String finalThreeMonthlySku;
    public final String finalHalfYearlySku;

    public PlanSkuListener(PlanStateListener planStateListener, String yearlySku, JSONObject yearlyPlan, JSONObject planJson, String halfYearlySku, JSONObject halfYearlyPlan, String threeMonthlySku, JSONObject threeMonthlyPlan, String monthlySku, JSONObject monthlyPlan) {
        this.stateListener = planStateListener;
        this.sku = yearlySku;
        this.finalYearlyPlan = yearlyPlan;
        this.plan = planJson;
        this.finalHalfYearlySku = halfYearlySku;
        this.finalHalfYearlyPlan = halfYearlyPlan;
        this.finalThreeMonthlySku = threeMonthlySku;
        this.finalThreeMonthlyPlan = threeMonthlyPlan;
        this.finalMonthlySku = monthlySku;
        this.finalMonthlyPlan = monthlyPlan;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A non-OK result or a null list stops here, so nothing is saved and no package pricing
        // starts.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            try {
                for (int i = 0; i < skuDetailsList.size(); i++) {
                    SkuDetails skuDetails = skuDetailsList.get(i);
                    String sku1 = skuDetails.getSku();
                    long price = skuDetails.getPriceAmountMicros();
                    long introPrice = skuDetails.getIntroductoryPriceAmountMicros();
                    if (introPrice == 0) {
                        introPrice = price;
                    }
                    String currencyISO = skuDetails.getPriceCurrencyCode();
                    String currency = CAUtility.getCountryCurrency(currencyISO);
                    String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                    String subscriptionPeriod = skuDetails.getSubscriptionPeriod();
                    // Converts micros to whole units: 9900000 micros gives 9.9, which rounds to
                    // "10". price and packagePrice carry the introductory price if there is one,
                    // and packagePriceFull carries the regular price.
                    String price1 = "" + Math.round((((float) introPrice) * 1.0f) / 1000000.0f);
                    String price2 = "" + Math.round((((float) price) * 1.0f) / 1000000.0f);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("package", sku1);
                    jsonObject.put("price", price1);
                    jsonObject.put("packagePrice", price1);
                    jsonObject.put("currencyISO", currencyISO);
                    jsonObject.put("currency", currency);
                    jsonObject.put("priceCurrency", currency);
                    jsonObject.put("priceCurrencyISO", currencyISO);
                    jsonObject.put("freeTrialPeriod", freeTrialPeriod);
                    jsonObject.put("subscriptionPeriod", subscriptionPeriod);
                    jsonObject.put("packagePriceFull", price2);
                    // Matching ignores case and is checked in the order yearly, half-yearly,
                    // three-monthly, monthly. The stored entry's keys are copied last, so any key
                    // it already has, such as price, validity or monthlyPrice, keeps its stored
                    // value over the store's.
                    if (sku1.equalsIgnoreCase(sku)) {
                        jsonObject.put("validity", "12 months");
                        // monthlyPrice divides the rounded price by the months: a yearly "1199"
                        // gives 99.92, stored as "100", and a half-yearly "600" gives "100".
                        jsonObject.put("monthlyPrice", "" + Math.round(Float.valueOf(price1) / 12.0f));
                        if (finalYearlyPlan != null) {
                            Iterator<?> keys = finalYearlyPlan.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                jsonObject.put(key, finalYearlyPlan.opt(key));
                            }
                        }
                        // Replaces the period's entry inside plan, which is the object saved
                        // below.
                        plan.put("yearly", jsonObject);
                    } else if (sku1.equalsIgnoreCase(finalHalfYearlySku)) {
                        jsonObject.put("validity", "6 months");
                        jsonObject.put("monthlyPrice", "" + Math.round(Float.valueOf(price1) / 6.0f));
                        if (finalHalfYearlyPlan != null) {
                            Iterator<?> keys2 = finalHalfYearlyPlan.keys();
                            while (keys2.hasNext()) {
                                String key2 = (String) keys2.next();
                                jsonObject.put(key2, finalHalfYearlyPlan.opt(key2));
                            }
                        }
                        plan.put("halfYearly", jsonObject);
                    } else if (sku1.equalsIgnoreCase(finalThreeMonthlySku)) {
                        jsonObject.put("validity", "3 months");
                        jsonObject.put("monthlyPrice", "" + Math.round(Float.valueOf(price1) / 3.0f));
                        if (finalThreeMonthlyPlan != null) {
                            Iterator<?> keys3 = finalThreeMonthlyPlan.keys();
                            while (keys3.hasNext()) {
                                String key3 = (String) keys3.next();
                                jsonObject.put(key3, finalThreeMonthlyPlan.opt(key3));
                            }
                        }
                        plan.put("threeMonthly", jsonObject);
                    } else if (sku1.equalsIgnoreCase(finalMonthlySku)) {
                        jsonObject.put("validity", "1 month");
                        jsonObject.put("monthlyPrice", price1);
                        if (finalMonthlyPlan != null) {
                            Iterator<?> keys4 = finalMonthlyPlan.keys();
                            while (keys4.hasNext()) {
                                String key4 = (String) keys4.next();
                                jsonObject.put(key4, finalMonthlyPlan.opt(key4));
                            }
                        }
                        plan.put("monthly", jsonObject);
                    }
                    // The save and storePackageDetails run once per returned SKU, even for one
                    // that matches no period. With several SKUs the package chain starts several
                    // times, and later runs save a plan with more periods filled in.
                    Preferences.put(this.stateListener.payment.context, this.stateListener.writeKey, plan.toString());
                    PlanStateListener planStateListener = this.stateListener;
                    CAGoogleWalletPayment payment = planStateListener.payment;
                    String writeKey = planStateListener.writeKey;
                    payment.storePackageDetails("trialPackage", plan, writeKey);
                }
            } catch (Exception e) {
                // An exception stops the loop, and entries processed before it stay saved.
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }
}
