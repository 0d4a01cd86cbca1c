/*
 * Turns each step of a purchase into a flat string map and sends it twice: as an app event through
 * CAUtility.event, and as an analytics event in category ECommerce whose label is the map's text.
 * HashMap gives no fixed key order, so the label's field order may vary.
 */
package com.SyleNex.purchase;

import android.content.Context;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;

import java.util.HashMap;

/**
 * Reports the steps of a purchase to analytics: a product shown, a click on it, and each checkout step
 * (1 initiated, 2 finished) with its payment channel, price and payment id.
 */
public class ECommerceTracking {

    /**
     * A product was tapped; a null price is sent as the text "null", since String.valueOf then
     * takes the Object overload.
     */
    public static void click(Context context, String productName, String productId, String location, String validity, Float price) {
        HashMap<String, String> params = new HashMap<>();
        params.put("productName", productName);
        params.put("productId", productId);
        params.put("location", location);
        params.put("validity", validity);
        params.put("price", String.valueOf(price));
        CAUtility.event(context, "ProductClick", params);
        CAAnalyticsUtility.sendEvent("ECommerce", "ProductClick", params.toString());
    }

    /** The product's purchase screen was shown. */
    public static void impression(Context context, String productName, String productId, String location) {
        HashMap<String, String> params = new HashMap<>();
        params.put("productName", productName);
        params.put("productId", productId);
        params.put("location", location);
        CAUtility.event(context, "ProductImpression", params);
        CAAnalyticsUtility.sendEvent("ECommerce", "ProductImpression", params.toString());
    }

    /**
     * The action is used as the event name in both sinks, and the numbers are sent as text, e.g.
     * step 2 with price 4.99f gives "2" and "4.99".
     */
    public static void checkOut(Context context, String action, int step, String option, String productName, String productId,
                                String location, String validity, float price, String paymentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("step", String.valueOf(step));
        params.put("option", option);
        params.put("productName", productName);
        params.put("productId", productId);
        params.put("location", location);
        params.put("validity", validity);
        params.put("price", String.valueOf(price));
        params.put("paymentId", paymentId);
        CAUtility.event(context, action, params);
        CAAnalyticsUtility.sendEvent("ECommerce", action, params.toString());
    }
}
