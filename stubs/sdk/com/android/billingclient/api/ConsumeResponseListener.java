// Stand-in for the Play Billing Library 2.x API (com.android.billingclient.api), which no registry serves.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
