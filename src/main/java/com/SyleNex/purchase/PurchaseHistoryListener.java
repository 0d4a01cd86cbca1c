/*
 * Passes an OK purchase-history result to a PurchaseSyncTask on a new thread, so local payment
 * records are reconciled off the callback thread. fetchInApp tells that task whether to query the
 * in-app history afterwards. A non-OK result ends the reconciliation, including the in-app
 * follow-up.
 */
package com.SyleNex.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

public class PurchaseHistoryListener implements PurchaseHistoryResponseListener {
    public final CAGoogleWalletPayment payment;
    public final boolean fetchInApp;

    public PurchaseHistoryListener(CAGoogleWalletPayment payment, boolean fetchInApp) {
        this.payment = payment;
        this.fetchInApp = fetchInApp;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            new Thread(new PurchaseSyncTask(this,purchasesList)).start();
        }
    }
}
