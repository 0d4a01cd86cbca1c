// Stand-in for the Play Billing Library 2.x API (com.android.billingclient.api), which no registry serves.
// Connects; the store's catalogue is catalogue.json beside this file (sku details of the products asked for,
// by sku type), but nothing can be bought here: a billing flow is refused, unless a test recorded a purchase of
// its product with recordTestPurchase, which the next flow of that product then ends in; the account owns only
// the purchases flows ended in. As the store prices in the buyer's currency, a buyer outside India
// (by the device's time zone, as the app tells the country) gets a product's dollar price where it has one
// (usd_price_amount_micros), else its rupee price.
// Every answer comes on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    // Purchases a test recorded, each the outcome of the next billing flow of its product, by sku type.
    private static final Map<String, List<JSONObject>> recorded = new HashMap<>();
    // Purchases that billing flows ended in, by sku type, as purchase JSON.
    private static final Map<String, List<JSONObject>> owned = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: records purchaseJson (orderId, productId, purchaseToken, purchaseState, acknowledged,
     * purchaseTime, developerPayload) under skuType as what the next billing flow of its product ends in.
     */
    public static void recordTestPurchase(String skuType, String purchaseJson) throws JSONException {
        JSONObject purchase = new JSONObject(purchaseJson);
        synchronized (BillingClient.class) {
            if (!recorded.containsKey(skuType)) {
                recorded.put(skuType, new ArrayList<JSONObject>());
            }
            recorded.get(skuType).add(purchase);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** The listed products of params' type that catalogue.json holds, in the order asked. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        final List<SkuDetails> details = ready ? new ArrayList<SkuDetails>() : null;
        if (ready) {
            JSONObject products = catalogue().optJSONObject(params.skuType);
            for (String sku : params.skus) {
                JSONObject product = products == null || sku == null ? null : products.optJSONObject(sku);
                if (product != null) {
                    try {
                        JSONObject listing = new JSONObject(product.toString()).put("productId", sku).put("type", params.skuType);
                        if (listing.has("usd_price_amount_micros") && !"IN".equals(android.icu.util.TimeZone.getRegion(java.util.TimeZone.getDefault().getID()))) {
                            listing.put("price_amount_micros", listing.getLong("usd_price_amount_micros")).put("price_currency_code", "USD");
                        }
                        details.add(new SkuDetails(listing));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, details);
            }
        });
    }

    private static JSONObject catalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalogue.json", e);
        }
    }

    /**
     * The purchase sheet: it ends in the purchase a test recorded of the product, which the account then owns,
     * else it is refused (nothing can be bought here); the outcome also goes to the purchases listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        JSONObject bought = null;
        if (ready) {
            synchronized (BillingClient.class) {
                for (Map.Entry<String, List<JSONObject>> type : recorded.entrySet()) {
                    for (JSONObject purchase : type.getValue()) {
                        if (bought == null && purchase.optString("productId").equals(params.skuDetails.getSku())) {
                            bought = purchase;
                            type.getValue().remove(purchase);
                            if (!owned.containsKey(type.getKey())) {
                                owned.put(type.getKey(), new ArrayList<JSONObject>());
                            }
                            owned.get(type.getKey()).add(purchase);
                            break;
                        }
                    }
                }
                try {
                    bought = bought == null ? null : copyOf(bought);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        final BillingResult result = new BillingResult(!ready ? BillingResponseCode.SERVICE_DISCONNECTED
                : bought != null ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE);
        final List<Purchase> purchases = bought == null ? null : Collections.singletonList(new Purchase(bought));
        handler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(result, purchases);
            }
        });
        return result;
    }

    private static JSONObject copyOf(JSONObject purchase) throws JSONException {
        return new JSONObject(purchase.toString());
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        final BillingResult result;
        if (ready) {
            synchronized (BillingClient.class) {
                if (owned.containsKey(skuType)) {
                    for (JSONObject purchase : owned.get(skuType)) {
                        records.add(new PurchaseHistoryRecord(purchase.toString()));
                    }
                }
            }
            result = new BillingResult(BillingResponseCode.OK);
        } else {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result, result.getResponseCode() == BillingResponseCode.OK ? records : null);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (ready) {
            synchronized (BillingClient.class) {
                JSONObject purchase = find(params.purchaseToken, false);
                code = BillingResponseCode.ITEM_NOT_OWNED;
                if (purchase != null) {
                    try {
                        purchase.put("acknowledged", true);
                        if (params.developerPayload != null) {
                            purchase.put("developerPayload", params.developerPayload);
                        }
                        code = BillingResponseCode.OK;
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        final BillingResult result = new BillingResult(code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    /** Consuming an owned purchase removes it from the account. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        int code = BillingResponseCode.SERVICE_DISCONNECTED;
        if (ready) {
            synchronized (BillingClient.class) {
                code = find(params.purchaseToken, true) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
            }
        }
        final BillingResult result = new BillingResult(code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    // Caller holds the class lock.
    private static JSONObject find(String purchaseToken, boolean remove) {
        for (List<JSONObject> purchases : owned.values()) {
            for (JSONObject purchase : purchases) {
                if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                    if (remove) {
                        purchases.remove(purchase);
                    }
                    return purchase;
                }
            }
        }
        return null;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases are accepted; none arise here. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
