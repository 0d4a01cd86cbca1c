/*
 * Builds the report of a finished store payment, posts it to the server action
 * capturePaymentStatus and turns the JSON reply into stored plan flags. storePaymentData sends
 * every argument as a named parameter, then reads the reply. A success answer writes the granted
 * plans and their dates into Preferences, writes the trial flag when it is present, and marks the
 * given PaymentHistory row as accepted by the server. getPublicKey lets a key stored in
 * Preferences win over the one built into the app resources.
 */
package com.SyleNex.purchase;

import android.content.Context;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.PaymentHistory;
import com.helloenglish.ielts.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The payment store's side of a purchase: the app's billing key, and the report of a finished
 * payment to the server (capturePaymentStatus), which grants the plan and answers with the new
 * validity dates.
 */
public class CAPurchases {

    /** The app's licence key of the store (a "test" key marks payments as tests). */
    public static String getPublicKey(Context context) {
        // The stored BILLING_PUBLIC_KEY wins; the app resource string is only the fallback when
        // none is stored.
        return Preferences.get(context, "BILLING_PUBLIC_KEY", context.getString(R.string.billing_public_key));
    }

    /**
     * Reports the payment of transaction transId. Returns 1 when the server accepted it (the grants
     * it answers with are stored: IS_PRO_USER, IS_GOLD_USER, IS_PLATINUM_USER and their *_VALID_TILL,
     * KEY_IS_TRIAL), -1 when the server cannot be reached, 0 otherwise.
     */
    public static int storePaymentData(Context context, String paymentId, String email, String status, String signature,
                                       String amount, String validity, String friendEmail, String currency, String actualAmount,
                                       String actualCurrency, String location, String transId, String couponCode,
                                       String couponCodeRecordId, String billingOffer, String priceWithoutTax,
                                       PaymentHistory paymentHistory) {
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("payments", "true"));
        params.add(new CAServerParameter("paymentId", paymentId));
        params.add(new CAServerParameter("email", email));
        params.add(new CAServerParameter("status", status));
        params.add(new CAServerParameter("signature", signature));
        params.add(new CAServerParameter("amount", amount));
        params.add(new CAServerParameter("validity", validity));
        params.add(new CAServerParameter("friendEmail", friendEmail));
        params.add(new CAServerParameter("currency", currency));
        params.add(new CAServerParameter("actualAmount", actualAmount));
        params.add(new CAServerParameter("actualCurrency", actualCurrency));
        params.add(new CAServerParameter("location", location));
        params.add(new CAServerParameter("transId", transId));
        params.add(new CAServerParameter("couponCode", couponCode));
        params.add(new CAServerParameter("couponCodeRecordId", couponCodeRecordId));
        params.add(new CAServerParameter("billingOffer", billingOffer));
        params.add(new CAServerParameter("amountWithoutTax", priceWithoutTax));
        JSONObject response;
        try {
            // Any exception, from the call itself or from parsing a reply that is not a JSON
            // object, ends here with -1, and nothing is stored.
            response = new JSONObject(CAServerInterface.callPHPActionSync(context, "capturePaymentStatus", params));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            return -1;
        }
        // The reply's success field is compared ignoring case; when it is missing, optString gives
        // an empty string, so the result is 0 and the payment history is left untouched.
        if (!"success".equalsIgnoreCase(response.optString("success"))) {
            return 0;
        }
        // Each row is the reply key, the flag preference and the date preference. validTillPro and
        // validTillJobsPro both feed the Pro flag, so when both arrive, the later row's date
        // (JobsPro) is the one kept.
        String[][] grants = {{"validTillPro", "IS_PRO_USER", "PRO_USER_VALID_TILL"}, {"validTillJobsPro", "IS_PRO_USER", "PRO_USER_VALID_TILL"},
                {"validTillGold", "IS_GOLD_USER", "GOLD_USER_VALID_TILL"}, {"validTillPlatinum", "IS_PLATINUM_USER", "PLATINUM_USER_VALID_TILL"}};
        for (String[] grant : grants) {
            if (response.has(grant[0])) {
                Preferences.put(context, grant[1], true);
                Preferences.put(context, grant[2], response.optString(grant[0]));
                // Gold and Platinum include Pro.
                if (!Preferences.get(context, "IS_PRO_USER", false)) {
                    Preferences.put(context, "IS_PRO_USER", true);
                    Preferences.put(context, "PRO_USER_VALID_TILL", response.optString(grant[0]));
                }
            }
        }
        // Without a trial key, the earlier KEY_IS_TRIAL value stays as it was.
        if (response.has("trial")) {
            Preferences.put(context, "KEY_IS_TRIAL", response.optBoolean("trial", false));
        }
        // A null paymentHistory is allowed; otherwise the local record is marked accepted by the
        // server, stamped with the current time and saved.
        if (paymentHistory != null) {
            paymentHistory.paymentServerState = PaymentHistory.SUCCESS;
            paymentHistory.paymentServerTime = CAUtility.getFormattedDatewtihTime(Calendar.getInstance().getTime().getTime());
            PaymentHistory.update(paymentHistory);
        }
        return 1;
    }
}
