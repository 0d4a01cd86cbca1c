/*
 * Records the outcome of acknowledging a purchase that was found during history sync. Once the
 * billing service confirms the acknowledgement, the pending local payment record is marked
 * successful with the purchase time, saved, and its product unlocked through
 * CAGoogleWalletPayment.enableProduct.
 */
package com.SyleNex.purchase;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.PaymentHistory;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import org.json.JSONObject;

public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final PaymentHistory history;
    public final PurchaseSyncTask sync;
    public final JSONObject purchaseJson;

    public AcknowledgeListener(PurchaseSyncTask syncTask, PaymentHistory paymentHistory1, JSONObject purchaseJson) {
        this.sync = syncTask;
        this.history = paymentHistory1;
        this.purchaseJson = purchaseJson;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // A null or non-OK result returns without saving, so the record keeps only the paymentId
        // that PurchaseSyncTask set in memory, and no product is unlocked.
        if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        this.history.paymentGateWayTime = CAUtility.getFormattedDatewtihTime(purchaseJson.optLong("purchaseTime"));
        this.history.paymentGateWayState = PaymentHistory.SUCCESS;
        PaymentHistory.update(this.history);
        CAGoogleWalletPayment.enableProduct(sync.listener.payment.context, history, "success");
    }
}
