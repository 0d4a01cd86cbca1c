/*
 * Runs on a background thread to reconcile unsynced local Google payments with one
 * purchase-history result. For each payment it finds the first record with the same SKU and reads
 * its original JSON. It then marks the payment succeeded or failed, saving it and unlocking
 * through enableProduct, or hands it to AcknowledgeListener. Afterwards, when fetchInApp is set,
 * it starts the in-app history query, which repeats the process once.
 */
package com.SyleNex.purchase;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.PaymentHistory;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PurchaseSyncTask implements Runnable {
    public final List purchasesList;
    public final PurchaseHistoryListener listener;


    public PurchaseSyncTask(PurchaseHistoryListener listener, List list) {
        this.listener = listener;
        this.purchasesList = list;
    }

    @Override
    public void run() {
        try {
            if(purchasesList != null) {
                ArrayList<PaymentHistory> paymentHistoryArrayList = PaymentHistory.getUnsyncedGooglePayment();
                // Payments with no matching record are left untouched and stay unsynced for a
                // later run.
                for (int i = 0; i < paymentHistoryArrayList.size(); i++) {
                    PaymentHistory paymentHistory1 = paymentHistoryArrayList.get(i);
                    Iterator<PurchaseHistoryRecord> it = this.purchasesList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        PurchaseHistoryRecord purchase = it.next();
                        if (!purchase.getSku().equalsIgnoreCase(paymentHistory1.productId)) {
                            continue;
                        }
                        String transState = "failed";
                        String orderId = purchase.getOriginalJson();
                        JSONObject purchaseJson = new JSONObject(orderId);
                        // paymentId takes the order ID from the record's JSON before the state is
                        // checked, so failed payments carry it too.
                        paymentHistory1.paymentId = purchaseJson.optString("orderId");
                        // Only a purchaseState of 1 counts as bought. Any other value marks the
                        // payment FAILED and passes "failed" to enableProduct, which stores the
                        // data without unlocking anything.
                        if (purchaseJson.optInt("purchaseState") == 1) {
                            // A missing acknowledged field defaults to true, so such a record is
                            // treated as already acknowledged. An unacknowledged purchase is
                            // acknowledged first, and its save and unlock are left to
                            // AcknowledgeListener; the break skips the save below.
                            if (!purchaseJson.optBoolean("acknowledged", true)) {
                                AcknowledgeListener acknowledgePurchaseResponseListener=new AcknowledgeListener(this,paymentHistory1,purchaseJson);
                                String purchaseToken = purchase.getPurchaseToken();
                                String developerPayload = purchase.getDeveloperPayload();

                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchaseToken)
                                                .setDeveloperPayload(developerPayload)
                                                .build();
                                this.listener.payment.billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                                break;
                            } else {
                                paymentHistory1.paymentGateWayTime = CAUtility.getFormattedDatewtihTime(purchaseJson.optLong("purchaseTime"));
                                paymentHistory1.paymentGateWayState = PaymentHistory.SUCCESS;
                                transState = "success";
                            }
                        } else {
                            paymentHistory1.paymentGateWayState = PaymentHistory.FAILED;
                        }
                        paymentHistory1.paymentGateWayTime = CAUtility.getFormattedDatewtihTime(purchaseJson.optLong("purchaseTime"));
                        PaymentHistory.update(paymentHistory1);
                        CAGoogleWalletPayment.enableProduct(listener.payment.context, paymentHistory1, transState);
                        // Only the first matching record is used for each payment.
                        break;
                    }

                }
                // The in-app pass runs with fetchInApp false, so it does not chain again. It
                // starts even while acknowledgements are still outstanding.
                if (this.listener.fetchInApp) {
                    this.listener.payment.queryPurchaseHistory(BillingClient.SkuType.INAPP, false);
                }
            } else if (this.listener.fetchInApp) {
                this.listener.payment.queryPurchaseHistory(BillingClient.SkuType.INAPP, false);
            }
        } catch (Exception e) {
            // An exception, such as unparsable JSON, stops the loop and also skips the in-app
            // follow-up.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
