/*
 * Wraps a Play BillingClient for three jobs: buying one item, pricing plans, and reconciling past
 * purchases with local payment records. A purchase runs through startConnection, queryInAppSku,
 * launchBillingFlow and then onPurchasesUpdated and handlePurchase, which consume or acknowledge
 * the item and report to the PaymentListener. Price refreshes chain through billing callbacks, and
 * each step reads and rewrites plan JSON in Preferences before starting the next:
 * fetchSubscriptionDetails, fetchProPlanSkus, fetchTrialPackageSku, fetchOfferPackageSkus, ending
 * in a broadcast. fetchPlanDetails takes a parallel path through PlanStateListener,
 * PlanSkuListener and storePackageDetails. The public fields type, SKU_ITEM and isConsumed are
 * shared state that the purchase path reads, so callers set them before connecting.
 */
package com.SyleNex.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.PaymentHistory;
import com.SyleNex.database.entity.UserEarning;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAGoogleWalletPayment implements PurchasesUpdatedListener {


    /**
     * When true and type is the in-app SKU type, purchases of SKU_ITEM are consumed instead of
     * acknowledged. This happens both before the billing flow, in consumeOwnedItem, and after it,
     * in handlePurchase, and consuming is what lets the same in-app item be bought again.
     */
    public boolean isConsumed = false;
    /**
     * SKU type read by queryInAppSku, consumeOwnedItem, storePackageDetails, PlanStateListener and
     * reportPurchaseSuccess. fetchPlanDetails sets it to subscriptions, and other callers must set
     * it themselves before any of those run, because handlePurchase calls equalsIgnoreCase on it.
     */
    public String type;
    /**
     * Activity the billing flow is launched from. Only startConnection sets it, so
     * launchBillingFlow needs startConnection to have run first.
     */
    public Activity activity;
    /**
     * Product ID that startConnection queries and buys, and that consumeOwnedItem matches ignoring
     * case against history records. It must be set before startConnection.
     */
    public String SKU_ITEM;
    /**
     * Context used for Preferences, broadcasts and the main looper. startConnection replaces it
     * with the purchasing activity.
     */
    public Context context;
    /**
     * Built once in the constructor with this object as purchases listener. Many methods call
     * startConnection on it again before querying, and the query methods that do not connect rely
     * on an earlier successful setup.
     */
    public BillingClient billingClient;
    /**
     * Receives onSuccess and onError for the purchase flow. When it is null, results are silently
     * dropped.
     */
    public PaymentListener paymentListener;

    /**
     * The builder enables pending purchases and registers this object, so every purchase update
     * from launchBillingFlow arrives at onPurchasesUpdated. The type field is not given a value
     * here, so callers set it before any method that reads it.
     */
    public CAGoogleWalletPayment(Context context) {
        /*
         * Intialisation of BillingClient and its listender
         */
        this.context = context;
        this.type = type;
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
    }
    /*
     * Stores the payment data and, when that succeeded for a successful transaction,
     * unlocks the purchased product.
     * */

    public static void enableProduct(Context context, PaymentHistory paymentHistory, String transState) {
        // storePaymentData is called for every state, failed ones included, with the record's
        // fields plus the current user ID. Only a return value of 1 together with a transState of
        // "success", compared ignoring case, goes on to change entitlement flags.
        int paymentStore = CAPurchases.storePaymentData(context
                , paymentHistory.paymentId,
                UserEarning.getUserId(context),
                transState,
                paymentHistory.googleExtra,
                paymentHistory.amount, paymentHistory.validity, paymentHistory.friendEmail, paymentHistory.currency,
                paymentHistory.actualAmount, paymentHistory.actualCurrency, paymentHistory.location, paymentHistory.transId,
                paymentHistory.couponCode, paymentHistory.couponCodeRecordId, paymentHistory.billingOffer, paymentHistory.actualAmount, null);
        if (paymentStore == 1 && "success".equalsIgnoreCase(transState) ) {
                // The product name, compared ignoring case, selects which Preferences flags become
                // true. The gold product sets both the gold and pro flags. The silver and the
                // three pro-style names set only the pro flag, and the remaining names set the
                // platinum, ad-free or unlocked-lessons flag. An unknown product sets nothing, and
                // flags are only ever set to true here, never cleared.
                if ("HelloEnglishGold".equalsIgnoreCase(paymentHistory.product)) {
                    Preferences.put(context, "IS_GOLD_USER", true);
                    Preferences.put(context, "IS_PRO_USER", true);
                } else if ("HelloEnglishSilver".equalsIgnoreCase(paymentHistory.product)) {
                    Preferences.put(context, "IS_PRO_USER", true);
                } else if("HelloEnglishPro".equalsIgnoreCase(paymentHistory.product) ||
                        "HelloEnglishJobsPro".equalsIgnoreCase(paymentHistory.product) || "HelloEnglishJobsSilver".equalsIgnoreCase(paymentHistory.product)) {
                    Preferences.put(context, "IS_PRO_USER", true);
                } else if("HelloEnglishPlatinum".equalsIgnoreCase(paymentHistory.product)) {
                    Preferences.put(context, "IS_PLATINUM_USER", true);
                } else if ("adfree".equalsIgnoreCase(paymentHistory.product) ) {
                    Preferences.put(context, "AD_FREE_USER", true);
                } else if ("unlock_lesson".equalsIgnoreCase(paymentHistory.product) ) {
                    Preferences.put(context, "IS_UNLOCK_LESSONS", true);
                }
            }
        }


    /*
     * Ending billing connection
     */
    public void endConnection() {
        // Ends the connection that the query methods opened. Queries started after this need a
        // fresh startConnection, which fetchProSKUDetails, getPurchaseHistory, getPurchases and
        // startConnection each make.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Sets the SKU type to subscriptions before connecting, because PlanStateListener and
     * storePackageDetails both query with payment.type. key names the Preferences entry holding
     * the plan to price, and fetchPacldageKey names the entry the priced plan and packages are
     * written to.
     */
    public void fetchPlanDetails(final String key, final String fetchPacldageKey) {
        type=BillingClient.SkuType.SUBS;
        billingClient.startConnection(new PlanStateListener(CAGoogleWalletPayment.this,key,fetchPacldageKey));

    }

    /**
     * Connects and, on a successful setup, starts the pro-plan pricing chain at
     * fetchSubscriptionDetails. A failed setup or a later disconnect does nothing, so no prices
     * are refreshed and no broadcast is sent.
     */
    public void fetchProSKUDetails() {
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    fetchSubscriptionDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Prices an arbitrary SKU list of the given type and hands the result to the given listener on
     * the main thread. The listener is also stored in the priceListener field. Nothing is
     * delivered when setup fails, the query is not OK, or the list is null. An empty list still
     * delivers an empty map.
     */
    public synchronized void fetchSkuDetails(final ArrayList<String> skuList, final String skuType, PaymentAttr priceListener) {
        this.priceListener = priceListener;
        billingClient.startConnection( new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(skuType);
                    billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                if(skuDetailsList != null) {
                                    // The map is keyed by SKU. Each value holds price (the
                                    // introductory price if there is one), packagePriceFull (the
                                    // regular price), the ISO currency code, the currency text
                                    // from CAUtility, and the free-trial and subscription periods.
                                    // A SKU returned twice keeps its last entry.
                                    final HashMap<String, HashMap<String, String>> map = new HashMap<>();
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        HashMap<String, String> mapAttribute = new HashMap<>();
                                        SkuDetails skuDetails = skuDetailsList.get(i);
                                        String sku = skuDetails.getSku();
                                        long price = skuDetails.getPriceAmountMicros();
                                        long introPrice = skuDetails.getIntroductoryPriceAmountMicros();
                                        // An introductory price of zero means there is none, so
                                        // the regular price stands in. With 129000000 micros and
                                        // no intro price, both price and packagePriceFull become
                                        // "129".
                                        if (introPrice == 0) {
                                            introPrice = price;
                                        }
                                        String currencyISO = skuDetails.getPriceCurrencyCode();
                                        String currency = CAUtility.getCountryCurrency(currencyISO);
                                        String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                                        String subscriptionPeriod = skuDetails.getSubscriptionPeriod();
                                        // Store prices are in micros, millionths of the currency
                                        // unit. Dividing as float and rounding gives a whole
                                        // number: 4990000 micros becomes 4.99 and rounds to "5",
                                        // while 4490000 becomes 4.49 and rounds to "4".
                                        String price1 = "" + Math.round((introPrice * 1.0f) / 1000000);
                                        String price2 = "" + Math.round((price * 1.0f) / 1000000);
                                        mapAttribute.put("price", price1);
                                        mapAttribute.put("currencyISO", currencyISO);
                                        mapAttribute.put("currency", currency);
                                        mapAttribute.put("freeTrialPeriod", freeTrialPeriod);
                                        mapAttribute.put("subscriptionPeriod", subscriptionPeriod);
                                        mapAttribute.put("packagePriceFull", price2);
                                        map.put(sku, mapAttribute);
                                    }
                                    // Posting to the main looper runs the listener on the UI
                                    // thread whatever thread delivered the billing callback. The
                                    // map is final and fully built before the post.
                                    new Handler(context.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (priceListener != null) {
                                                priceListener.googleWalletPriceListener(map);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
    /**
     * Callback for fetchSkuDetails. It receives the SKU-to-attributes map described there and is
     * called at most once per call.
     */
    public interface PaymentAttr {
        void googleWalletPriceListener(HashMap<String, HashMap<String,String>> map);
    }

    /**
     * Listener from the latest fetchSkuDetails call. Each pending query still delivers to the
     * listener it was started with.
     */
    public PaymentAttr priceListener;



    /**
     * Appends one JSON object per history record to jsonArray, holding the product, token,
     * original JSON, developer payload and the queried type, then chains. With isInApp true it
     * repeats for in-app items into the same array, and the final pass, with isInApp false, saves
     * the whole array as GOOGLE_PURCHASE_HISTORY. The client must already be connected.
     */
    public void getHistoryByType(final String type, final boolean isInApp, final JSONArray jsonArray) {
        billingClient.queryPurchaseHistoryAsync(type, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                // A non-OK result ends the chain silently, so nothing is saved. The same happens
                // when the in-app list is null, because the null branch only recurses on the
                // subscription pass.
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    try {
                        if (purchasesList != null) {
                            for (int i = 0; i < purchasesList.size(); i++) {
                                PurchaseHistoryRecord purchase = purchasesList.get(i);
                                JSONObject jsonObject = new JSONObject();
                                String productId = purchase.getSku();
                                String purchaseToken = purchase.getPurchaseToken();
                                String orderId = purchase.getOriginalJson();
                                String devedlopersPayload = purchase.getDeveloperPayload();
                                jsonObject.put("product",productId);
                                jsonObject.put("purchaseToken",purchaseToken);
                                jsonObject.put("originalJson",orderId);
                                jsonObject.put("developerPayload",devedlopersPayload);
                                // type here is the parameter, not the field, so each entry records
                                // which pass produced it. Subscription entries come before in-app
                                // ones in the saved array.
                                jsonObject.put("type",type);
                                jsonArray.put(jsonObject);
                            }
                            if(isInApp) {
                                getHistoryByType(BillingClient.SkuType.INAPP, false,jsonArray);
                            } else {
                                Preferences.put(context,"GOOGLE_PURCHASE_HISTORY",jsonArray.toString());
                            }
                        } else if(isInApp){
                            getHistoryByType(BillingClient.SkuType.INAPP, false,jsonArray);
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Connects and runs getHistoryByType for subscriptions and then in-app items. Both passes
     * share one new array, so the saved history covers both types. A failed setup saves nothing.
     */
    public void getPurchaseHistory() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    JSONArray jsonArray = new JSONArray();
                    getHistoryByType(BillingClient.SkuType.SUBS, true, jsonArray);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Connects and reconciles local unsynced payments first against the subscription history and
     * then against the in-app history, through PurchaseHistoryListener and PurchaseSyncTask on a
     * background thread.
     */
    public void getPurchases() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    queryPurchaseHistory(BillingClient.SkuType.SUBS, true);

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
    /**
     * With isFetchInApp true, PurchaseSyncTask queries the in-app history when it finishes. That
     * follow-up passes false, so the chain stops after two passes.
     */
    public final void queryPurchaseHistory(final String type, final boolean isFetchInApp) {
        PurchaseHistoryResponseListener listener = new PurchaseHistoryListener(this, isFetchInApp);

        billingClient.queryPurchaseHistoryAsync(type, listener);
    }

    /*
     * Consumes the purchases of SKU_ITEM found in the purchase history.
     */
    public final void consumeOwnedItem() {

        // The history is queried with the type field. Every record whose SKU equals SKU_ITEM
        // ignoring case is consumed, so a SKU with several records triggers several consume calls.
        // The empty consume listener means a failed consume is neither retried nor reported.
        billingClient.queryPurchaseHistoryAsync(type, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    if (purchasesList != null && purchasesList.size() > 0) {
                        for (PurchaseHistoryRecord purchase : purchasesList) {
                            if (purchase.getSku().equalsIgnoreCase(SKU_ITEM)) {
                                ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse( BillingResult billingResult,  String purchaseToken) {
                                    }
                                };

                                // The token identifies which purchase to consume, and the
                                // developer payload is carried over from the history record.
                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .setDeveloperPayload(purchase.getDeveloperPayload())
                                                .build();
                                billingClient.consumeAsync(consumeParams, consumeResponseListener);
                            }
                        }

                    }
                }
            }
        });
    }

    /*
     * Consumes or acknowledges a purchase received from the purchases-updated listener
     * and reports the success to the payment listener.
     */
    public final void handlePurchase(final Purchase purchase) {
        // The consume path needs both isConsumed and an in-app type, and success is reported only
        // after the consume call returns OK. Any other combination goes to the acknowledge path,
        // subscriptions included.
        if (isConsumed && type.equalsIgnoreCase(BillingClient.SkuType.INAPP)) {
            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse( BillingResult billingResult,  String purchaseToken) {
                    if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                        reportPurchaseSuccess(purchase);
                    }
                }
            };

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .setDeveloperPayload(purchase.getDeveloperPayload())
                            .build();
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        } else {
            // A non-OK acknowledgement reports nothing, neither success nor error, so the
            // PaymentListener may never hear back for that purchase.
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                        reportPurchaseSuccess(purchase);
                    }
                }
            };
            // Only purchases in the PURCHASED state are processed. Pending and other states fall
            // through with no callback.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // A purchase that is already acknowledged skips the call and reports success at
                // once.
                if (!purchase.isAcknowledged()) {
                    // Acknowledge purchase and grant the item to the user
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .setDeveloperPayload(purchase.getDeveloperPayload())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                } else {
                    reportPurchaseSuccess(purchase);
                }
            }
        }
    }

    /*
     * Implementation of PurchasesUpdatedListener of BillingClient for getting purchase info
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
         {
            // Each purchase in the list is handled in turn, so one update carrying several
            // purchases can call onSuccess several times. Any non-OK code, a user cancel among
            // them, and a null list on OK both become a single onError with no detail.
            if (billingResult.getResponseCode() ==  BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
            else {
                if (paymentListener != null) {
                    paymentListener.onError();
                }
            }
        }
    }

    /*
     * Fills the plan entry under packageKey with the Play Store prices and stores the plan
     * under writeKey; the trial package is followed by the offer package.
     */
    public final void storePackageDetails(final String packageKey, final JSONObject packageJson, final String writeKey) {
        // Looks up packageKey in packageJson and, when the entry has a valid package SKU, queries
        // its store price with the type field. Callers start at trialPackage, which then moves on
        // to offerPackage, after which packageJson is saved under writeKey and two local
        // broadcasts announce the update. If the entry for either key is missing or empty, the
        // chain stops there and nothing is saved or broadcast.
        try {
            if(packageJson != null) {
                JSONObject packageJsonFilwe = packageJson.optJSONObject(packageKey);
               if(packageJsonFilwe != null && packageJsonFilwe.length() > 0) {
                   String sku = packageJsonFilwe.optString("package", "");
                   // An entry without a valid package SKU is not priced but still advances the
                   // chain, exactly as a priced entry does.
                   if(CAUtility.isValidString(sku)) {
                       final ArrayList<String> skuList = new ArrayList<>();
                       skuList.add(sku);
                       SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                       params.setSkusList(skuList).setType(type);
                       billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
                           @Override
                           public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList) {

                               // A non-OK result or a null list stops the chain here: the next
                               // package is not priced and nothing is saved or broadcast.
                               if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                   if(skuDetailsList != null) {
                                       try {
                                           for (int i = 0; i < skuDetailsList.size(); i++) {
                                               SkuDetails skuDetails = skuDetailsList.get(i);
                                               String sku = skuDetails.getSku();
                                               long price = skuDetails.getPriceAmountMicros();
                                               long introPrice = skuDetails.getIntroductoryPriceAmountMicros();
                                               // An introductory price of zero means there is none.
                                               // price then equals packagePriceFull, so 2990000
                                               // micros gives "3" for both.
                                               if(introPrice == 0) {
                                                   introPrice = price;
                                               }
                                               String currencyISO = skuDetails.getPriceCurrencyCode();
                                               String currency = CAUtility.getCountryCurrency(currencyISO);
                                               String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                                               String subscriptionPeriod = skuDetails.getSubscriptionPeriod();
                                               String price1 = "" + Math.round((introPrice * 1.0f) / 1000000);
                                               String price2 = "" + Math.round((price * 1.0f) / 1000000);
                                               JSONObject jsonObject = new JSONObject();
                                               jsonObject.put("package", sku);
                                               jsonObject.put("price", price1);
                                               jsonObject.put("currencyISO", currencyISO);
                                               jsonObject.put("currency", currency);
                                               jsonObject.put("freeTrialPeriod", freeTrialPeriod);
                                               jsonObject.put("subscriptionPeriod", subscriptionPeriod);
                                               jsonObject.put("packagePriceFull", price2);
                                               // Only the SKU that was asked for is merged. Store
                                               // fields are written first and the stored entry's
                                               // keys are copied over them, so any key the entry
                                               // already has, such as package, price or validity,
                                               // keeps its stored value. validity falls back to the
                                               // store's subscription period only when the entry
                                               // has none.
                                               if (sku.equalsIgnoreCase(skuList.get(0))) {
                                                   jsonObject.put("validity", subscriptionPeriod);
                                                   if (packageJsonFilwe != null) {
                                                       Iterator<?> keys = packageJsonFilwe.keys();
                                                       while (keys.hasNext()) {
                                                           String key = (String) keys.next();
                                                           jsonObject.put(key, packageJsonFilwe.opt(key));
                                                       }
                                                   }
                                                   // Replaces the entry inside the shared packageJson,
                                                   // which PlanSkuListener also holds, so the string
                                                   // saved at the end includes this price.
                                                   packageJson.put(packageKey, jsonObject);

                                               }
                                               // This step sits inside the loop, so it runs once
                                               // for each returned detail. A detail that did not
                                               // match still advances the chain.
                                               if ("trialPackage".equalsIgnoreCase(packageKey)) {
                                                   storePackageDetails("offerPackage", packageJson, writeKey);
                                               } else {
                                                   // Saving and both broadcasts happen only on a step
                                                   // whose key is not trialPackage, which in the chain
                                                   // is the offerPackage step. A non-JSON failure
                                                   // earlier in the loop skips them.
                                                   Preferences.put(context, writeKey, packageJson.toString());
                                                   LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.he.gold.plan.request"));
                                                   LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.syleNex.courseList.sync"));
                                               }
                                           }
                                       } catch (Exception e) {
                                           if(CAUtility.isDebugModeOn){
                                               e.printStackTrace();
                                           }
                                       }
                                   }

                               }
                           }
                       });
                   } else {
                       // Mirrors the priced path: trialPackage moves on to offerPackage, and any
                       // other key saves the plan and broadcasts without a store query.
                       if("trialPackage".equalsIgnoreCase(packageKey)){
                           storePackageDetails("offerPackage", packageJson, writeKey);
                       } else {
                           Preferences.put(context, writeKey, packageJson.toString());
                           LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.he.gold.plan.request"));
                           LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.syleNex.courseList.sync"));
                       }
                   }
               }
           }
        } catch (Exception e) {
            // Errors are printed only in debug mode and end the chain without saving.
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    public final void reportPurchaseSuccess(Purchase purchase) {

        // The transaction data string is built by CAUtility from the purchase and the current type
        // field, even when no listener is set.
        String purchaseData = CAUtility.getPurchaseDetails(purchase, type);
        if (paymentListener != null) {
            // paymentId receives the purchase's order ID.
            paymentListener.onSuccess(purchase.getOrderId(), purchaseData);
        }
    }

    public final void fetchProPlanSkus() {
        try {
            // This broadcast goes out before any query, so listeners hear it even if the pricing
            // below fails.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.syleNex.courseList.sync"));
            final JSONObject plan;
            String SKU_PRO_PLAN_YEARLY = null;
            String SKU_PRO_PLAN_THREE_MONTHLY = null;
            String SKU_PRO_PLAN_MONTHLY = null;

            // Create a mutable list to which you add the product IDs.
            ArrayList<String> skuList = new ArrayList<String>();
            // Second step of the pricing chain. It prices the one-time, in-app versions of the
            // yearly, three-monthly and monthly plans stored in KEY_PRO_PLAN_FINAL, which
            // fetchSubscriptionDetails wrote just before. The prices go into the same JSON, which
            // is saved back before continuing with fetchTrialPackageSku.
            String proPlan = Preferences.get(context, "KEY_PRO_PLAN_FINAL", "");
            // With a stored plan, a period contributes a SKU only when its entry exists and is
            // non-empty, using its package_oneTime value or a built-in default name. With no
            // stored plan, all three default names are used and plan starts empty. Invalid stored
            // JSON throws and ends the chain in the outer catch.
            if (CAUtility.isValidString(proPlan)) {
                plan = new JSONObject(proPlan);
                JSONObject yearlyPlan = plan.optJSONObject("yearly");
                JSONObject threeMonthlyPlan = plan.optJSONObject("threeMonthly");
                JSONObject monthlyPlan = plan.optJSONObject("monthly");
                SKU_PRO_PLAN_YEARLY = "";
                if (yearlyPlan != null && yearlyPlan.length() > 0) {
                    SKU_PRO_PLAN_YEARLY = yearlyPlan.optString("package_oneTime", "premium_hepro_annual");
                }
                SKU_PRO_PLAN_THREE_MONTHLY = "";
                if (threeMonthlyPlan != null && threeMonthlyPlan.length() > 0) {
                    SKU_PRO_PLAN_THREE_MONTHLY = threeMonthlyPlan.optString("package_oneTime", "premium_hepro_quarter");
                }
                SKU_PRO_PLAN_MONTHLY = "";
                if (monthlyPlan != null && monthlyPlan.length() > 0) {
                    SKU_PRO_PLAN_MONTHLY = monthlyPlan.optString("package_oneTime", "premium_hepro_month");
                }
            } else {
                plan = new JSONObject();
                SKU_PRO_PLAN_YEARLY = ("premium_hepro_annual");
                SKU_PRO_PLAN_THREE_MONTHLY = ("premium_hepro_quarter");
                SKU_PRO_PLAN_MONTHLY = ("premium_hepro_month");
            }

            final String yearlySku = SKU_PRO_PLAN_YEARLY;
            final String threeMonthlySku = SKU_PRO_PLAN_THREE_MONTHLY;
            final String monthlySku = SKU_PRO_PLAN_MONTHLY;
            if(!TextUtils.isEmpty(yearlySku)){
                skuList.add(yearlySku);
            }   if(!TextUtils.isEmpty(threeMonthlySku)){
                skuList.add(threeMonthlySku);
            }   if(!TextUtils.isEmpty(monthlySku)){
                skuList.add(monthlySku);
            }
            // No SKUs means nothing to price at this step, so the chain moves straight on to the
            // trial package.
            if(skuList.size() == 0){
                fetchTrialPackageSku();
            } else {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // These plans are queried as in-app products, unlike the subscription steps before
                // and after.
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (skuDetailsList != null) {
                                try {
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        SkuDetails skuDetails = skuDetailsList.get(i);
                                        String sku = skuDetails.getSku();
                                        long price = skuDetails.getPriceAmountMicros();
                                        long introPrice = skuDetails.getIntroductoryPriceAmountMicros();
                                        if (introPrice == 0) {
                                            introPrice = price;
                                        }
                                        String price1 = "" + Math.round(introPrice / 1000000);
                                        String price2 = "" + Math.round(price / 1000000);
                                        try {
                                            // Each returned SKU updates the entry of the period
                                            // whose SKU it equals ignoring case. Empty period SKUs
                                            // were left out of the query, so they cannot match a
                                            // returned SKU.
                                            if (yearlySku.equalsIgnoreCase(sku)) {
                                                JSONObject plan1 = plan.optJSONObject("yearly");
                                                if (plan1 != null) {

                                                    // The old internationalPrice_oneTime is kept as
                                                    // internationalPrice_doller_oneTime before it is
                                                    // overwritten with the store price, and the full
                                                    // regular price goes to packagePriceFull_oneTime.
                                                    plan1.put("internationalPrice_doller_oneTime", plan1.optString("internationalPrice_oneTime"));
                                                    plan1.put("internationalPrice_oneTime", price1);
                                                    plan1.put("packagePrice_oneTime", price1);
                                                    plan1.put("packagePriceFull_oneTime", price2);

                                                } else {
                                                    // A new entry is created only when the plan lacks
                                                    // this period, which happens when there was no
                                                    // stored plan, since with a stored plan only periods
                                                    // that have entries are queried. It gets a fixed
                                                    // internationalPrice_doller_oneTime in place of a
                                                    // copied value.
                                                    JSONObject plan3 = new JSONObject();
                                                    plan3.put("internationalPrice_doller_oneTime", "30");
                                                    plan3.put("internationalPrice_oneTime", price1);
                                                    plan3.put("packagePrice_oneTime", price1);
                                                    plan3.put("packagePriceFull_oneTime", price2);
                                                    plan.put("yearly", plan3);

                                                }

                                            } else if (threeMonthlySku.equalsIgnoreCase(sku)) {
                                                JSONObject plan1 = plan.optJSONObject("threeMonthly");
                                                if (plan1 != null) {

                                                    plan1.put("internationalPrice_doller_oneTime", plan1.optString("internationalPrice_oneTime"));
                                                    plan1.put("internationalPrice_oneTime", price1);
                                                    plan1.put("packagePrice_oneTime", price1);
                                                    plan1.put("packagePriceFull_oneTime", price2);

                                                } else {
                                                    JSONObject plan3 = new JSONObject();
                                                    plan3.put("internationalPrice_oneTime", price1);
                                                    plan3.put("internationalPrice_doller_oneTime", "19");
                                                    plan3.put("packagePrice_oneTime", price1);
                                                    plan3.put("packagePriceFull_oneTime", price2);
                                                    plan.put("threeMonthly", plan3);
                                                }

                                            } else if (monthlySku.equalsIgnoreCase(sku)) {

                                                JSONObject plan1 = plan.optJSONObject("monthly");
                                                if (plan1 != null) {

                                                    plan1.put("internationalPrice_doller_oneTime", plan1.optString("internationalPrice_oneTime"));
                                                    plan1.put("internationalPrice_oneTime", price1);
                                                    plan1.put("packagePrice_oneTime", price1);
                                                    plan1.put("packagePriceFull_oneTime", price2);

                                                } else {
                                                    JSONObject plan3 = new JSONObject();
                                                    plan3.put("internationalPrice_oneTime", price1);
                                                    plan3.put("internationalPrice_doller_oneTime", "9");
                                                    plan3.put("packagePrice_oneTime", price1);
                                                    plan3.put("packagePriceFull_oneTime", price2);
                                                    plan.put("monthly", plan3);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // A JSON error on one SKU is printed and the loop
                                            // carries on with the next.
                                            e.printStackTrace();

                                        }

                                    }
                                    if (plan != null && CAUtility.isValidString(plan.toString())) {
                                        // The updated plan replaces KEY_PRO_PLAN_FINAL before
                                        // fetchTrialPackageSku reads it, so this save must stay
                                        // ahead of the next call.
                                        Preferences.put(context, "KEY_PRO_PLAN_FINAL", plan.toString());
                                    }
                                    // The chain moves on only after an OK query with a non-null
                                    // list. Otherwise it ends here without a broadcast.
                                    fetchTrialPackageSku();
                                } catch (Exception e) {
                                    if(CAUtility.isDebugModeOn){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            // A parse error in the stored plan ends the chain silently.
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    public final void fetchOfferPackageSkus() {
        try {

            // Create a mutable list to which you add the product IDs.
            ArrayList<String> skuList = new ArrayList<>();
            // Last step of the pricing chain. It prices the monthly, three-monthly and yearly
            // entries under offerPackage in KEY_PRO_PLAN_FINAL as subscriptions, saves the plan,
            // and broadcasts a package update. With no stored plan, or no offer entries, it
            // broadcasts at once without querying.
            String proPlan = Preferences.get(context, "KEY_PRO_PLAN_FINAL", "");
            final JSONObject plan;
            String monthlySku= null;
            String threeMonthlySku= null;
            String yearlySku= null;
            if (CAUtility.isValidString(proPlan)) {
                plan = new JSONObject(proPlan);
                JSONObject offerPackage = plan.optJSONObject("offerPackage");
                if(offerPackage != null) {
                    JSONObject monthlyPackage = offerPackage.optJSONObject("monthly");
                    monthlySku = null;
                    if(monthlyPackage != null) {
                        // optString without a default returns an empty string rather than null for
                        // a missing key, so an entry without a package still counts as present.
                        monthlySku = monthlyPackage.optString("package");
                    }
                    JSONObject threeMonthlyPackage = offerPackage.optJSONObject("threeMonthly");
                    threeMonthlySku = null;
                    if(threeMonthlyPackage != null) {
                        threeMonthlySku = threeMonthlyPackage.optString("package");
                    }
                    JSONObject yearlyPackackage = offerPackage.optJSONObject("yearly");
                    yearlySku = null;
                    if(yearlyPackackage != null) {
                        yearlySku = yearlyPackackage.optString("package");
                    }
                }
            } else {
                plan = null;
            }
            // All three stay null when the stored plan is absent, has no offerPackage, or has none
            // of the three periods under it.
            if (monthlySku == null && threeMonthlySku == null && yearlySku == null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("hello.english.pro.package.update"));
            } else {
                if(monthlySku != null) {
                    skuList.add(monthlySku);
                }
                if(threeMonthlySku != null) {
                    skuList.add(threeMonthlySku);
                }
                if(yearlySku != null) {
                    skuList.add(yearlySku);
                }
                skuList.add("");
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // Offer packages are queried as subscriptions.
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                final String finalYearlySku = yearlySku;
                final String finalThreeMonthlySku = threeMonthlySku;
                final String finalMonthlySku = monthlySku;
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (skuDetailsList != null) {
                                try {
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        SkuDetails skuDetails = skuDetailsList.get(i);
                                        String sku = skuDetails.getSku();
                                        long price = skuDetails.getPriceAmountMicros();
                                        long introPrice = skuDetails.getIntroductoryPriceAmountMicros();
                                        if(introPrice == 0) {
                                            introPrice = price;
                                        }
                                        String currencyISO = skuDetails.getPriceCurrencyCode();
                                        String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                                        String subscriptionPeriod = skuDetails.getSubscriptionPeriod();
                                        String currency = CAUtility.getCountryCurrency(currencyISO);
                                        String price1 = "" + Math.round((introPrice * 1.0f) / 1000000);
                                        String price2 = "" + Math.round((price * 1.0f) / 1000000);
                                        try {
                                            // Matching ignores case. The monthly, three-monthly
                                            // and yearly branches each copy offerPackage's own
                                            // internationalPrice into the period's
                                            // internationalPrice_doller, then overwrite the price,
                                            // currency, ISO code and periods with store values.
                                            if (sku.equalsIgnoreCase(finalMonthlySku)) {
                                                JSONObject plan1 = plan.optJSONObject("offerPackage").optJSONObject("monthly");
                                                if (plan != null) {

                                                    plan1.put("internationalPrice_doller", plan.optJSONObject("offerPackage").optString("internationalPrice"));
                                                    plan1.put("internationalPrice", price1);
                                                    plan1.put("priceCurrency", currency);
                                                    plan1.put("packagePrice", price1);
                                                    plan1.put("priceCurrencyISO", currencyISO);
                                                    plan1.put("freeTrialPeriod", freeTrialPeriod);
                                                    plan1.put("subscriptionPeriod", subscriptionPeriod);
                                                    // packagePriceFull is written on offerPackage itself
                                                    // rather than on the period, so the last matched SKU
                                                    // in the result list sets it.
                                                    plan.optJSONObject("offerPackage").put("packagePriceFull", price2);


                                                }

                                            } else if (sku.equalsIgnoreCase(finalThreeMonthlySku)) {
                                                JSONObject plan1 = plan.optJSONObject("offerPackage").optJSONObject("threeMonthly");
                                                if (plan1 != null) {

                                                    plan1.put("internationalPrice_doller", plan.optJSONObject("offerPackage").optString("internationalPrice"));
                                                    plan1.put("internationalPrice", price1);
                                                    plan1.put("priceCurrency", currency);
                                                    plan1.put("packagePrice", price1);
                                                    plan1.put("priceCurrencyISO", currencyISO);
                                                    plan1.put("freeTrialPeriod", freeTrialPeriod);
                                                    plan1.put("subscriptionPeriod", subscriptionPeriod);
                                                    plan.optJSONObject("offerPackage").put("packagePriceFull", price2);


                                                }
                                            } else if (sku.equalsIgnoreCase(finalYearlySku)) {
                                                JSONObject plan1 = plan.optJSONObject("offerPackage").optJSONObject("yearly");
                                                if (plan1 != null) {

                                                    plan1.put("internationalPrice_doller", plan.optJSONObject("offerPackage").optString("internationalPrice"));
                                                    plan1.put("internationalPrice", price1);
                                                    plan1.put("priceCurrency", currency);
                                                    plan1.put("packagePrice", price1);
                                                    plan1.put("priceCurrencyISO", currencyISO);
                                                    plan1.put("freeTrialPeriod", freeTrialPeriod);
                                                    plan1.put("subscriptionPeriod", subscriptionPeriod);
                                                    plan.optJSONObject("offerPackage").put("packagePriceFull", price2);

                                                }
                                            }
                                        } catch (Exception e) {
                                            // An exception on one SKU is printed and the loop
                                            // continues with the rest.
                                            e.printStackTrace();
                                        }



                                    }
                                    if (plan != null && CAUtility.isValidString(plan.toString())) {
                                        // The plan is saved before the broadcast, so receivers
                                        // reading KEY_PRO_PLAN_FINAL see the new prices.
                                        Preferences.put(context, "KEY_PRO_PLAN_FINAL", plan.toString());
                                    }
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("hello.english.pro.package.update"));
                                } catch (Exception e) {
                                    if(CAUtility.isDebugModeOn){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Errors before the query, such as invalid stored JSON, end here with no broadcast.
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    public void setOnPaymentListener(PaymentListener paymentListener) {
        // Replaces any earlier listener. Set it before startConnection so that the flow's result
        // is delivered.
        this.paymentListener = paymentListener;
    }

    /*
     * Intefrace to handle user purchase requests and reporting their success failures
     */
    public interface PaymentListener {
        /**
         * paymentId is the purchase's order ID, and transData is the string from
         * CAUtility.getPurchaseDetails for the current type.
         */
        void onSuccess(String paymentId, String transData);

        /**
         * Called without detail for any failed or cancelled update, including an OK result that
         * carries no purchase list.
         */
        void onError();
    }

    /*
     * Connects to Google Play and starts the purchase flow for SKU_ITEM.
     */

    public void startConnection(Activity purchaseHomeActivity) {
        // Both fields become the activity, so launchBillingFlow and later Preferences calls use
        // it. SKU_ITEM and type must already be set.
        activity = purchaseHomeActivity;
        context = purchaseHomeActivity;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready; query the item and launch the billing flow.
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    // A failed setup ends silently: no error reaches the PaymentListener.
                    queryInAppSku();

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public final void fetchSubscriptionDetails() {
        try {
            // First step of the pro-plan pricing chain. When CAUtility.isFreeTrialUsed is true,
            // each period uses its regular package SKU; otherwise it uses the packageTrial
            // variant. Both fall back to built-in names. The step reads KEY_PRO_PLAN, writes the
            // priced plan to KEY_PRO_PLAN_FINAL, and continues with fetchProPlanSkus.
            boolean isFreeUser = CAUtility.isFreeTrialUsed(context);
            // Create a mutable list to which you add the product IDs.
            ArrayList<String> skuList = new ArrayList<String>();
            String proPlan = Preferences.get(context, "KEY_PRO_PLAN", "");
            String SKU_PRO_PLAN_YEARLY = isFreeUser ? "premium_hepro_annual_subscription" : "premium_hepro_annual_subscription_trial";
            String SKU_PRO_PLAN_THREE_MONTHLY = isFreeUser ? "premium_hepro_quarter_subscription" : "premium_hepro_quarter_subscription_trial";
            String SKU_PRO_PLAN_MONTHLY = isFreeUser ? "premium_hepro_month_subscription" : "premium_hepro_month_subscription_trial";
            String SKU_PRO_PLAN_WEEKLY = isFreeUser ? "premium_hepro_weekly_subscription" : "premium_hepro_weekly_subscription_trial";

            final JSONObject plan;
            // With a stored plan, a period missing from it or empty gets an empty SKU and is left
            // out of the query. With no stored plan, all four default SKUs are queried and plan
            // starts empty.
            if (CAUtility.isValidString(proPlan)) {
                plan = new JSONObject(proPlan);
                JSONObject yearlyPlan = plan.optJSONObject("yearly");
                JSONObject threeMonthlyPlan = plan.optJSONObject("threeMonthly");
                JSONObject monthlyPlan = plan.optJSONObject("monthly");
                JSONObject weeklyPlan = plan.optJSONObject("weekly");
                if (yearlyPlan != null && yearlyPlan.length() > 0) {
                    SKU_PRO_PLAN_YEARLY = isFreeUser ?
                            yearlyPlan.optString("package", SKU_PRO_PLAN_YEARLY)
                            : yearlyPlan.optString("packageTrial", SKU_PRO_PLAN_YEARLY);
                } else {
                    SKU_PRO_PLAN_YEARLY = "";
                }
                if (threeMonthlyPlan != null && threeMonthlyPlan.length() > 0) {
                    SKU_PRO_PLAN_THREE_MONTHLY = isFreeUser ?
                            threeMonthlyPlan.optString("package", SKU_PRO_PLAN_THREE_MONTHLY)
                            : threeMonthlyPlan.optString("packageTrial", SKU_PRO_PLAN_THREE_MONTHLY);
                } else {
                    SKU_PRO_PLAN_THREE_MONTHLY = "";
                }
                if (monthlyPlan != null && monthlyPlan.length() > 0) {
                    SKU_PRO_PLAN_MONTHLY = isFreeUser ?
                            monthlyPlan.optString("package", SKU_PRO_PLAN_MONTHLY)
                            : monthlyPlan.optString("packageTrial", SKU_PRO_PLAN_MONTHLY);
                } else {
                    SKU_PRO_PLAN_MONTHLY = "";
                }
                if (weeklyPlan != null && weeklyPlan.length() > 0) {
                    SKU_PRO_PLAN_WEEKLY = isFreeUser ?
                            weeklyPlan.optString("package", SKU_PRO_PLAN_WEEKLY)
                            : weeklyPlan.optString("packageTrial", SKU_PRO_PLAN_WEEKLY);
                } else {
                    SKU_PRO_PLAN_WEEKLY = "";
                }
            } else {
                plan = new JSONObject();
            }

            final String yearlySku = SKU_PRO_PLAN_YEARLY;
            final String threeMonthlySku = SKU_PRO_PLAN_THREE_MONTHLY;
            final String monthlySku = SKU_PRO_PLAN_MONTHLY;
            final String weeklySku = SKU_PRO_PLAN_WEEKLY;
            if (!TextUtils.isEmpty(yearlySku)) {
                skuList.add(yearlySku);
            }
            if (!TextUtils.isEmpty(threeMonthlySku)) {
                skuList.add(threeMonthlySku);
            }
            if (!TextUtils.isEmpty(monthlySku)) {
                skuList.add(monthlySku);
            }
            if (!TextUtils.isEmpty(weeklySku)) {
                skuList.add(weeklySku);
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // All four periods are queried together as subscriptions.
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        if (skuDetailsList != null) {
                            try {
                                for (int i = 0; i < skuDetailsList.size(); i++) {
                                    SkuDetails skuDetails = skuDetailsList.get(i);
                                    String sku = skuDetails.getSku();
                                    long price = skuDetails.getPriceAmountMicros();
                                    long introPrice = skuDetails.getIntroductoryPriceAmountMicros();
                                    if (introPrice == 0) {
                                        introPrice = price;
                                    }
                                    String currencyISO = skuDetails.getPriceCurrencyCode();
                                    String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                                    String subscriptionPeriod = skuDetails.getSubscriptionPeriod();
                                    String currency = CAUtility.getCountryCurrency(currencyISO);
                                    String price1 = "" + Math.round((introPrice * 1.0f) / 1000000);
                                    String price2 = "" + Math.round((price * 1.0f) / 1000000);
                                    try {
                                        // Each SKU updates the period it equals ignoring case. The
                                        // old internationalPrice is saved as
                                        // internationalPrice_doller before it is overwritten, and
                                        // validity is fixed text for each period.
                                        if (yearlySku.equalsIgnoreCase(sku)) {
                                            JSONObject plan1 = plan.optJSONObject("yearly");
                                            if (plan1 != null) {

                                                plan1.put("internationalPrice_doller", plan1.optString("internationalPrice"));
                                                plan1.put("internationalPrice", price1);
                                                plan1.put("packagePrice", price1);
                                                plan1.put("priceCurrency", currency);
                                                plan1.put("priceCurrencyISO", currencyISO);
                                                plan1.put("freeTrialPeriod", freeTrialPeriod);
                                                plan1.put("subscriptionPeriod", subscriptionPeriod);
                                                plan1.put("packagePriceFull", price2);
                                                plan1.put("validity", "12 months");
                                                // monthlyPrice is the rounded package price divided
                                                // by the number of months and rounded again. A
                                                // yearly price1 of "999" gives 83.25 and is stored
                                                // as "83", and a three-month "250" gives 83.33, also
                                                // stored as "83". The monthly plan uses price1
                                                // directly, and the weekly plan gets no
                                                // monthlyPrice.
                                                float monthlyPrice = Float.valueOf(price1) / 12f;
                                                plan1.put("monthlyPrice", "" + Math.round(monthlyPrice));

                                            } else {
                                                // New entries appear only when there was no stored
                                                // plan. They get fixed internationalPrice_doller
                                                // values in place of copied ones.
                                                JSONObject plan3 = new JSONObject();
                                                plan3.put("internationalPrice_doller", "30");
                                                plan3.put("internationalPrice", price1);
                                                plan3.put("packagePrice", price1);
                                                plan3.put("priceCurrency", currency);
                                                plan3.put("priceCurrencyISO", currencyISO);
                                                plan3.put("freeTrialPeriod", freeTrialPeriod);
                                                plan3.put("subscriptionPeriod", subscriptionPeriod);
                                                plan3.put("packagePriceFull", price2);
                                                plan3.put("validity", "12 months");
                                                float monthlyPrice = Float.valueOf(price1) / 12f;
                                                plan3.put("monthlyPrice", "" + Math.round(monthlyPrice));
                                                plan.put("yearly", plan3);

                                            }

                                        } else if (threeMonthlySku.equalsIgnoreCase(sku)) {
                                            JSONObject plan1 = plan.optJSONObject("threeMonthly");
                                            if (plan1 != null) {

                                                plan1.put("internationalPrice_doller", plan1.optString("internationalPrice"));
                                                plan1.put("internationalPrice", price1);
                                                plan1.put("packagePrice", price1);
                                                plan1.put("priceCurrency", currency);
                                                plan1.put("priceCurrencyISO", currencyISO);
                                                plan1.put("freeTrialPeriod", freeTrialPeriod);
                                                plan1.put("subscriptionPeriod", subscriptionPeriod);
                                                plan1.put("packagePriceFull", price2);
                                                plan1.put("validity", "3 months");
                                                float monthlyPrice = Float.valueOf(price1) / 3f;
                                                plan1.put("monthlyPrice", "" + Math.round(monthlyPrice));

                                            } else {
                                                JSONObject plan3 = new JSONObject();
                                                plan3.put("internationalPrice", price1);
                                                plan3.put("internationalPrice_doller", "19");
                                                plan3.put("packagePrice", price1);
                                                plan3.put("priceCurrency", currency);
                                                plan3.put("priceCurrencyISO", currencyISO);
                                                plan3.put("freeTrialPeriod", freeTrialPeriod);
                                                plan3.put("subscriptionPeriod", subscriptionPeriod);
                                                plan3.put("packagePriceFull", price2);
                                                plan3.put("validity", "3 months");
                                                float monthlyPrice = Float.valueOf(price1) / 3f;
                                                plan3.put("monthlyPrice", "" + Math.round(monthlyPrice));
                                                plan.put("threeMonthly", plan3);
                                            }

                                        } else if (monthlySku.equalsIgnoreCase(sku)) {

                                            JSONObject plan1 = plan.optJSONObject("monthly");
                                            if (plan1 != null) {

                                                plan1.put("internationalPrice_doller", plan1.optString("internationalPrice"));
                                                plan1.put("internationalPrice", price1);
                                                plan1.put("priceCurrency", currency);
                                                plan1.put("packagePrice", price1);
                                                plan1.put("priceCurrencyISO", currencyISO);
                                                plan1.put("freeTrialPeriod", freeTrialPeriod);
                                                plan1.put("subscriptionPeriod", subscriptionPeriod);
                                                plan1.put("packagePriceFull", price2);
                                                plan1.put("validity", "1 month");
                                                plan1.put("monthlyPrice", price1);

                                            } else {
                                                JSONObject plan3 = new JSONObject();
                                                plan3.put("internationalPrice", price1);
                                                plan3.put("internationalPrice_doller", "9");
                                                plan3.put("priceCurrency", currency);
                                                plan3.put("packagePrice", price1);
                                                plan3.put("priceCurrencyISO", currencyISO);
                                                plan3.put("freeTrialPeriod", freeTrialPeriod);
                                                plan3.put("subscriptionPeriod", subscriptionPeriod);
                                                plan3.put("packagePriceFull", price2);
                                                plan3.put("validity", "1 month");
                                                plan3.put("monthlyPrice", price1);
                                                plan.put("monthly", plan3);
                                            }
                                        } else if (weeklySku.equalsIgnoreCase(sku)) {
                                            JSONObject plan1 = plan.optJSONObject("weekly");
                                            if (plan1 != null) {

                                                plan1.put("internationalPrice_doller", plan1.optString("internationalPrice"));
                                                plan1.put("internationalPrice", price1);
                                                plan1.put("priceCurrency", currency);
                                                plan1.put("packagePrice", price1);
                                                plan1.put("priceCurrencyISO", currencyISO);
                                                plan1.put("freeTrialPeriod", freeTrialPeriod);
                                                plan1.put("subscriptionPeriod", subscriptionPeriod);
                                                plan1.put("packagePriceFull", price2);
                                                plan1.put("validity", "1 week");

                                            } else {
                                                JSONObject plan3 = new JSONObject();
                                                plan3.put("internationalPrice", price1);
                                                plan3.put("internationalPrice_doller", "2");
                                                plan3.put("priceCurrency", currency);
                                                plan3.put("packagePrice", price1);
                                                plan3.put("priceCurrencyISO", currencyISO);
                                                plan3.put("freeTrialPeriod", freeTrialPeriod);
                                                plan3.put("subscriptionPeriod", subscriptionPeriod);
                                                plan3.put("packagePriceFull", price2);
                                                plan3.put("validity", "1 week");
                                                plan.put("weekly", plan3);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A JSON error on one SKU is printed and the loop
                                        // continues.
                                        e.printStackTrace();

                                    }

                                }
                                if (plan != null && CAUtility.isValidString(plan.toString())) {
                                    // fetchProPlanSkus reads KEY_PRO_PLAN_FINAL, so this save must
                                    // come before the next call. KEY_PRO_PLAN itself is never
                                    // written here, so every run starts again from the same source
                                    // plan.
                                    Preferences.put(context, "KEY_PRO_PLAN_FINAL", plan.toString());
                                }
                                // The chain continues only after an OK query with a non-null list.
                                fetchProPlanSkus();
                            } catch (Exception e) {
                                if(CAUtility.isDebugModeOn){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    public final void fetchTrialPackageSku() {
        try {
            // Create a mutable list to which you add the product IDs.
            ArrayList<String> skuList = new ArrayList<String>();
            // Third step of the pricing chain. It prices the single trialPackage subscription in
            // KEY_PRO_PLAN_FINAL, saves it, and continues with fetchOfferPackageSkus. With no
            // stored plan, or no trial SKU, it skips straight to that step.
            String proPlan = Preferences.get(context, "KEY_PRO_PLAN_FINAL", "");
            JSONObject plan = null;
            String trailPackageSku= "";
            if (CAUtility.isValidString(proPlan)) {
                plan = new JSONObject(proPlan);
                JSONObject trialPackage = plan.optJSONObject("trialPackage");
                if(trialPackage != null && trialPackage.length() > 0) {
                    trailPackageSku = trialPackage.optString("package", "");
                }
            }
            if(!CAUtility.isValidString(trailPackageSku) || plan == null) {
                fetchOfferPackageSkus();
            } else {
                skuList.add(trailPackageSku);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                final JSONObject finalPlan = plan;
                final String finalTrailPackageSku = trailPackageSku;
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (skuDetailsList != null) {
                                try {
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        SkuDetails skuDetails = skuDetailsList.get(i);
                                        String sku = skuDetails.getSku();
                                        long price = skuDetails.getPriceAmountMicros();
                                        long introPrice = skuDetails.getIntroductoryPriceAmountMicros();
                                        if (introPrice == 0) {
                                            introPrice = price;
                                        }
                                        String currencyISO = skuDetails.getPriceCurrencyCode();
                                        String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
                                        String subscriptionPeriod = skuDetails.getSubscriptionPeriod();
                                        String currency = CAUtility.getCountryCurrency(currencyISO);
                                        String price1 = "" + Math.round((introPrice * 1.0f) / 1000000);
                                        String price2 = "" + Math.round((price * 1.0f) / 1000000);
                                        try {
                                            // Only the matching detail updates trialPackage. The
                                            // old internationalPrice moves to
                                            // internationalPrice_doller first, and
                                            // packagePriceFull takes the regular rather than the
                                            // introductory price.
                                            if (sku.equalsIgnoreCase(finalTrailPackageSku)) {
                                                JSONObject plan1 = finalPlan.optJSONObject("trialPackage");
                                                if (plan1 != null) {
                                                    plan1.put("internationalPrice_doller", plan1.optString("internationalPrice"));
                                                    plan1.put("internationalPrice", price1);
                                                    plan1.put("priceCurrency", currency);
                                                    plan1.put("packagePrice", price1);
                                                    plan1.put("priceCurrencyISO", currencyISO);
                                                    plan1.put("freeTrialPeriod", freeTrialPeriod);
                                                    plan1.put("subscriptionPeriod", subscriptionPeriod);
                                                    plan1.put("packagePriceFull", price2);


                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }



                                    }
                                    if (finalPlan != null && CAUtility.isValidString(finalPlan.toString())) {
                                        // Saved before fetchOfferPackageSkus, which re-reads
                                        // KEY_PRO_PLAN_FINAL and would otherwise lose the trial
                                        // prices.
                                        Preferences.put(context, "KEY_PRO_PLAN_FINAL", finalPlan.toString());
                                    }
                                    // Reached only after an OK query with a non-null list.
                                    // Otherwise no offer prices are fetched and no update
                                    // broadcast is sent.
                                    fetchOfferPackageSkus();
                                } catch (Exception e) {
                                    if(CAUtility.isDebugModeOn){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    public final void queryInAppSku() {
        // Create a mutable list to which you add the product IDs.
        List<String> skuList = new ArrayList<>();
        // SKU_ITEM and type must both be set, and the client must be connected, which
        // startConnection has just done.
        skuList.add(SKU_ITEM);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(type);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    if (skuDetails != null) {
                        // consumeOwnedItem is started without waiting for it, so consuming earlier
                        // purchases and the new billing flow run at the same time.
                        if (isConsumed && type.equalsIgnoreCase(BillingClient.SkuType.INAPP)) {
                            consumeOwnedItem();
                        }
                        // Only the first detail is used. An empty list ends the flow with no
                        // callback to the PaymentListener.
                        if (skuDetails.size() > 0) {
                            launchBillingFlow(skuDetails.get(0));
                        }
                    }
                }
            }
        });
    }

    /*
     * Launching billing flow to request Google`s dialogue box.
     *
     * @param skuDetails: details of the product to purchase.
     */
    public final void launchBillingFlow(SkuDetails skuDetails) {
        try {
            JSONObject paymentInfoJson = new JSONObject();
            paymentInfoJson.put("type", type);
            paymentInfoJson.put("productId", SKU_ITEM);

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // The purchase result does not come back here; it arrives later through
            // onPurchasesUpdated. Exceptions are printed only in debug mode and are not reported
            // to the PaymentListener.
            billingClient.launchBillingFlow(activity, billingFlowParams);

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
