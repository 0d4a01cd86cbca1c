/*
 * After the billing connection opened by fetchPlanDetails is set up, builds the list of gold plan
 * SKUs from the plan JSON stored under key and queries their details. The result goes to
 * PlanSkuListener together with the plan and each period's SKU and stored entry. A failed setup or
 * a disconnection does nothing.
 */
package com.SyleNex.purchase;

import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlanStateListener implements BillingClientStateListener {
    /**
     * Supplies the context, the billingClient and the SKU type, which fetchPlanDetails sets to
     * subscriptions.
     */
    public final CAGoogleWalletPayment payment;
    public final String key;
    /**
     * Preferences key that PlanSkuListener and storePackageDetails write the priced plan to.
     */
    public final String writeKey;

    public PlanStateListener(CAGoogleWalletPayment payment, String key, String fetchPacldageKey) {
        this.payment = payment;
        this.key = key;
        this.writeKey = fetchPacldageKey;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Stays empty unless the stored plan has a halfYearly entry, and PlanSkuListener compares
        // returned SKUs against it.
        String halfYearlySku = "";
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            try {
                String SKU_GOLD_PLAN_YEARLY;
                String SKU_GOLD_PLAN_THREE_MONTHLY;
                String SKU_GOLD_PLAN_MONTHLY;
                final JSONObject plan;
                String proPlan = Preferences.get(payment.context, key, "");
                if (CAUtility.isValidString(proPlan)) {
                    plan = new JSONObject(proPlan);
                } else {
                    plan = new JSONObject();
                }
                SKU_GOLD_PLAN_YEARLY = "premium_hegold_annual_subscription";
                SKU_GOLD_PLAN_THREE_MONTHLY = "premium_hegold_quarter_subscription";
                SKU_GOLD_PLAN_MONTHLY = "premium_hegold_month_subscription";
                JSONObject yearlyPlan = plan.optJSONObject("yearly");
                JSONObject halfYearlyPlan = plan.optJSONObject("halfYearly");
                JSONObject threeMonthlyPlan = plan.optJSONObject("threeMonthly");
                JSONObject monthlyPlan = plan.optJSONObject("monthly");
                ArrayList<String> skuList = new ArrayList<>();
                // A non-empty stored plan decides the SKUs: each present period adds its package
                // value, which is empty if the key is missing. Absent periods are not queried,
                // though their default names are still passed on to PlanSkuListener. An empty plan
                // queries the three default names, with no half-yearly plan.
                if (plan.length() > 0) {
                    if (yearlyPlan != null) {
                        SKU_GOLD_PLAN_YEARLY = yearlyPlan.optString("package");
                        skuList.add(SKU_GOLD_PLAN_YEARLY);
                    }
                    if (halfYearlyPlan != null) {
                        halfYearlySku = halfYearlyPlan.optString("package");
                        skuList.add(halfYearlySku);
                    }
                    if (threeMonthlyPlan != null) {
                        SKU_GOLD_PLAN_THREE_MONTHLY = threeMonthlyPlan.optString("package");
                        skuList.add(SKU_GOLD_PLAN_THREE_MONTHLY);
                    }
                    if (monthlyPlan != null) {
                        SKU_GOLD_PLAN_MONTHLY = monthlyPlan.optString("package");
                        skuList.add(SKU_GOLD_PLAN_MONTHLY);
                    }
                } else {
                    skuList.add("premium_hegold_annual_subscription");
                    skuList.add("premium_hegold_quarter_subscription");
                    skuList.add("premium_hegold_month_subscription");
                }
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(payment.type);
                payment.billingClient.querySkuDetailsAsync(params.build(), new PlanSkuListener(PlanStateListener.this, SKU_GOLD_PLAN_YEARLY, yearlyPlan, plan, halfYearlySku, halfYearlyPlan,
                        SKU_GOLD_PLAN_THREE_MONTHLY, threeMonthlyPlan, SKU_GOLD_PLAN_MONTHLY, monthlyPlan));
            } catch (Exception e) {
                // Any exception, such as invalid stored JSON, ends here with a debug log, and no
                // query is sent.
                Log.d("FetchPPPP", "Catch 1 ");
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
