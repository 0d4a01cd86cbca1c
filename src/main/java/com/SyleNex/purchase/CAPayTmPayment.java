package com.SyleNex.purchase;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

/**
 * A payment through PayTm for amount in currency, with the plan and coupon fields the purchase
 * screens fill in. PayTm takes the payment in its own app (PAYTM_PACKAGE); without it no payment
 * can be made and the listener hears payTmError.
 */
public class CAPayTmPayment {
    public static final String PAYTM_PACKAGE = "net.one97.paytm";

    public interface PayTmPaymentListener {
        void payTmSuccess();

        void payTmError();
    }

    public Activity activity;
    public String amount;
    public String description;
    public String currency;
    public String validity = "";
    public String friendMail = "";
    public String location = "";
    public String couponCode = "";
    public String couponCodeRecordId = "";
    public String billingOffer = "";
    public int maxClasses;
    public String paymentPackage = "";
    public PayTmPaymentListener listener;

    public CAPayTmPayment(Activity activity, String amount, String description, String currency) {
        this.activity = activity;
        this.amount = amount;
        this.description = description;
        this.currency = currency;
    }

    public void setPayTmPaymentListener(PayTmPaymentListener listener) {
        this.listener = listener;
    }

    public void initiatePayment() {
        try {
            activity.getPackageManager().getPackageInfo(PAYTM_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            CAUtility.showToast(activity.getString(R.string.paytm_not_available));
        }
        // The PayTm app answers in its own checkout, which this host cannot reach: unpaid.
        listener.payTmError();
    }
}
