/*
 * RecyclerView adapter that draws one fixed-width tile per KeyTileObject and turns a tile tap into
 * the matching flow for that earn type. The constructor caches the screen metrics and the
 * micro-purchase settings from preferences, which later size each tile and fill in the purchase
 * details. onBindViewHolder maps the tile's earn type to its texts, icon and colours, and wires
 * both clickable views to handleEarnAction. The "purchase" type branches by country: PayTm when
 * the default time zone resolves to India, otherwise a store price lookup that opens the payment
 * screen. A PayTm success credits the keys itself and finishes the host activity with a result.
 */
package com.SyleNex.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAKeysUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.popups.ProTaskTrialPopup;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.purchase.CAGoogleWalletPayment;
import com.SyleNex.purchase.CAPayTmPayment;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.ECommerceTracking;
import com.SyleNex.referral.refer.InviteFriends;
import com.SyleNex.tasks.TaskLauncher;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carousel of tiles showing ways to win keys on the homework screen
 */
public class HomeworkWinKeysCarousalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host activity, used for inflating, resources, launching screens and as the activity that
     * PayTm success finishes.
     */
    private final Activity activity;
    /**
     * Backing list; its size is the item count and each entry's earnType drives binding and
     * clicks.
     */
    private ArrayList<KeyTileObject> tiles;
    /**
     * Screen width in dp, set once in the constructor and used to size every tile.
     */
    private float screenWidthDp = 0;
    private DisplayMetrics displayMetrics;
    private float density;
    private DatabaseInterface database;
    /**
     * Holds the "micro_purchase" object once parsing succeeds; it supplies the next three fields.
     */
    private JSONObject microPurchaseJson = new JSONObject();
    /**
     * Sent as the PayTm amount; it stays -1 unless the preference JSON supplies a price.
     */
    private int micropurchasePrice = -1;
    /**
     * Product id passed to the store lookup and to the payment screen.
     */
    private String paymentPackage = "default_pack_of_keys";
    /**
     * Number of keys credited after a PayTm success and passed to the payment screen.
     */
    private int keysAwarded = 0;

    public HomeworkWinKeysCarousalAdapter(Activity activity, ArrayList<KeyTileObject> tiles) {
        displayMetrics = new DisplayMetrics();
        this.activity = activity;
        this.tiles = tiles;
        Log.d("KeyEarnFooter", "HomeworkWinKeysCarousalAdapter : " + tiles);
        // Fills displayMetrics with the default display size; only widthPixels is used.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Resources resources = activity.getResources();
        density = resources.getDisplayMetrics().density;
        // Converts pixels to dp. For example, 1080 px at density 3 gives 360 dp.
        screenWidthDp = displayMetrics.widthPixels / density;
        database = new DatabaseInterface(activity);
        // Stored user-key details as JSON text; "{}" is used when the preference is absent.
        String userKeysDetails = Preferences.get(activity, "KEY_USER_KEYS_DETAILS", "{}");

        try {
            microPurchaseJson = new JSONObject(userKeysDetails);
            microPurchaseJson = microPurchaseJson.optJSONObject("micro_purchase");
            micropurchasePrice = microPurchaseJson.optInt("price");
            paymentPackage = microPurchaseJson.optString("payment_package");
            keysAwarded = microPurchaseJson.optInt("keysawarded");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for every position, so this branch creates every holder and
        // the null return below is never reached.
        if (viewType == 0) {
            Log.d("KeyEarnFooter", "Insie HWKeyCarousal onerateHolder");
            View v = LayoutInflater.from(activity).inflate(R.layout.listitem_key_win_tile, null);
            Resources resources = activity.getResources();
            density = resources.getDisplayMetrics().density;
            CardView outerContainer = v.findViewById(R.id.outerContainer);
            ViewGroup.LayoutParams params = outerContainer.getLayoutParams();
            // Each tile is 32% of the screen width, converted back to pixels. For example, 360 dp
            // × 0.32 × 3 = 345.6, which becomes 345 px.
            params.width = (int) (screenWidthDp * 0.32 * density);
            outerContainer.setLayoutParams(params);
            return new KeyTileViewHolder(v);
        }


        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == 0) {
            KeyTileViewHolder keyTileViewHolder = (KeyTileViewHolder) holder;
            String earnType = tiles.get(position).earnType;
            Log.d("CarousalKeys", "earntype is " + earnType);
            String ctaText = "";
            String rewardDescription = "";
            String drawbleIcon = "";
            // Holders are recycled, and the "purchase" and fallback branches recolour the card.
            // Resetting to the saved default background and the green button first keeps those
            // colours from leaking onto other tiles.
            keyTileViewHolder.getOuterContainer().setBackground(keyTileViewHolder.defaultBackground);
            keyTileViewHolder.getCtaButton().setBackgroundResource(R.color.ca_green);
            // Each known earn type sets its button text, reward line and the name of a drawable.
            // Any other value gets empty texts on a green card.
            if (earnType.equals("refer")) {
                ctaText = activity.getString(R.string.refer_friends);
                rewardDescription = "+3 Keys";
                drawbleIcon = "win_3_keys";


            } else if (earnType.equals("revision")) {
                ctaText = activity.getString(R.string.revise_now);
                rewardDescription = "+1 Key";
                drawbleIcon = "win_1_key";
            } else if (earnType.equals("go_pro")) {
                ctaText = activity.getString(R.string.go_pro);
                rewardDescription = "Unlimited Keys";
                drawbleIcon = "unlimited_keys";

            } else if (earnType.equals("purchase")) {
                ctaText = activity.getString(R.string.purchase_keys);
                rewardDescription = "+3 Keys";
                drawbleIcon = "win_3_keys";
                keyTileViewHolder.getOuterContainer().setBackgroundResource(R.color.proficiency_red);
                keyTileViewHolder.getCtaButton().setBackgroundResource(R.color.ca_red);
            } else {
                ctaText = "";
                rewardDescription = "";
                drawbleIcon = "";
                keyTileViewHolder.getOuterContainer().setBackgroundResource(R.color.proficiency_green);
                keyTileViewHolder.getCtaButton().setBackgroundResource(R.color.ca_green);


            }

            Log.d("CarousalKeys", "ctaText " + ctaText + ":" + rewardDescription + ":" + drawbleIcon);
            keyTileViewHolder.getCtaButton().setText(ctaText);
            keyTileViewHolder.getTitleView().setText(rewardDescription);
            // Looks the icon up by resource name. getIdentifier returns 0 when no drawable has
            // that name, such as the empty name of the fallback branch, and the image load is then
            // skipped.
            int reqImageId = activity.getResources().getIdentifier(drawbleIcon, "drawable", activity.getPackageName());
            if (reqImageId > 0) {

                // Glide must not be started with a destroyed activity. In that case the method
                // returns here, and this bind also sets no click listeners.
                if (!CAUtility.isActivityDestroyed(activity)) {

                    Glide.with(activity).load(reqImageId).into(keyTileViewHolder.getHeaderImage());
                } else {
                    return;
                }
            }
            // Both the root layout and the card route taps to the same handler. The tile's
            // earnType is captured at bind time.
            keyTileViewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleEarnAction(earnType);
                }
            });

            keyTileViewHolder.getOuterContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleEarnAction(earnType);
                }
            });
        }
    }


    /**
     * Dispatches a tile tap by earn type. Types other than the four handled here do nothing.
     */
    private void handleEarnAction(String earnType) {
        Log.d("ClickWInKeys", "onCLic " + earnType);
        if (earnType.equals("refer")) {
            Intent intent = new Intent(activity, InviteFriends.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (earnType.equals("revision")) {
            int orientation = activity.getResources().getConfiguration().orientation;


            // The revision path depends on how many words are returned for "revision": more than
            // 50 opens the trial popup, otherwise a lesson task is launched.
            ArrayList<?> wordList = WordDetails.getAllNewOrdered("revision");
            Log.d("ClickWInKeys", "wordList size is " + wordList.size());
            if(wordList.size() > 50) {
                Intent intent = new Intent(activity, ProTaskTrialPopup.class);
                intent.putExtra("calledFrom", "homework");
                intent.putExtra("isProSampler", true);
                intent.putExtra("revisionMode", true);
                // The popup is opened in revision mode as a pro sampler with task type 41.
                intent.putExtra("taskType", 41);
                activity.startActivity(intent);
            } else {
                // Revises the lesson before the user's current day, with a floor of 1. For
                // example, day 5 gives lesson 4, while day 0 or 1 gives -1 or 0 and is raised to
                // 1.
                int lesson = Preferences.get(activity, "USER_CURRENTDAY", 0) - 1;
                if (lesson <= 0) {
                    lesson = 1;
                }
                Log.d("RevampTaskClick", "task_type_lessons");
                Intent launcherIntent = new Intent(activity, TaskLauncher.class);
                launcherIntent.putExtra("organization", 0);
                launcherIntent.putExtra("TASK_NUMBER", lesson);
                launcherIntent.putExtra("TASK_TYPE", 0);
                launcherIntent.putExtra("revisionMode", true);
                activity.startActivity(launcherIntent);
            }


        } else if (earnType.equals("go_pro")) {

            Intent intent = new Intent(activity, CAProFeaturesList.class);
            // The preference defaults to "2", which opens the newer feature list. Any other stored
            // value keeps CAProFeaturesList.
            if ("2".equalsIgnoreCase(Preferences.get(activity, "PRO_PURCHASE_SCREEN_TYPE", "2")))
                intent = new Intent(activity, CAProFeatureListNew.class);
            intent.putExtra("Location", "keyCarousel");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (earnType.equals("purchase")) {
            startPurchase();
        }


    }

    /**
     * Picks the payment route from the country derived from the default time zone, not from any
     * account setting.
     */
    private void startPurchase() {
        if ("india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
            // The int price is turned into a string for PayTm, so an unloaded price is sent as
            // "-1".
            startPayTmPurchase("HomeworkCarousel", micropurchasePrice + "", activity.getString(R.string.purchase_keys));

        } else {
            launchGoogleWalletPurchase(activity);
        }
    }

    private void launchGoogleWalletPurchase(Activity activity) {
        ArrayList<String> packageNames = new ArrayList<>();
        packageNames.add(paymentPackage);
        // The list always holds exactly one package, so this check always passes.
        if (packageNames.size() > 0) {
            CAGoogleWalletPayment cAGoogleWalletPayment = new CAGoogleWalletPayment(activity);
            // Requests in-app product details for the package; the payment screen is opened only
            // from this callback.
            cAGoogleWalletPayment.fetchSkuDetails(packageNames, "inapp", new CAGoogleWalletPayment.PaymentAttr() {
                @Override
                public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> hashMap) {

                    try {

                        // Reads the price and currency code for this package from the nested map.
                        // A missing entry throws, the catch swallows it, and no screen opens.
                        String localizedPrice = hashMap.get(paymentPackage).get("price");
                        String hmCurrencyISO = hashMap.get(paymentPackage).get("currencyISO");
                        String currency = hashMap.get(paymentPackage).get("currency");

                        // Uses the adapter's activity, not the method parameter, to start the
                        // screen.
                        Activity adapterActivity = HomeworkWinKeysCarousalAdapter.this.activity;
                        Intent nextActivity = new Intent(adapterActivity, CAPaymentActivity.class);
                        nextActivity.putExtra("amount", localizedPrice);
                        // The same localized price string is sent as amount, internationalAmount
                        // and eventPrice.
                        nextActivity.putExtra("internationalAmount", localizedPrice);
                        nextActivity.putExtra("location", "KeysCarousel");
                        nextActivity.putExtra("productName", adapterActivity.getString(R.string.purchase_keys));
                        nextActivity.putExtra("description", adapterActivity.getString(R.string.purchase_keys));
                        nextActivity.putExtra("paymentPackage", paymentPackage);
                        nextActivity.putExtra("eventPrice", localizedPrice);
                        nextActivity.putExtra("currencyISO", hmCurrencyISO);
                        nextActivity.putExtra("keysawarded", keysAwarded);
                        // Started for a result with request code 512, so the host activity
                        // receives the outcome.
                        adapterActivity.startActivityForResult(nextActivity, 512);
                        adapterActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return tiles.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports view type 0, which matches the single branch in
        // onCreateViewHolder.
        Log.d("KeyEarnFooter", "carousal position is " + position);
        return 0;
    }

    private static class KeyTileViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootView;
        private ImageView headerImage;
        private TextView titleText;
        private TextView ctaButton;
        private CardView outerContainer;
        /**
         * The card's background as inflated. It is captured once so that each bind can restore it
         * after a tile was coloured red or green.
         */
        private final Drawable defaultBackground;

        public KeyTileViewHolder(View v) {
            super(v);
            rootView = v.findViewById(R.id.rootView);
            headerImage = v.findViewById(R.id.headerImageView);
            titleText = v.findViewById(R.id.titleTV);
            ctaButton = v.findViewById(R.id.bottomCTAButton);
            outerContainer = v.findViewById(R.id.outerContainer);
            defaultBackground = outerContainer.getBackground();
        }

        public CardView getOuterContainer() {
            return outerContainer;
        }

        public TextView getCtaButton() {
            return ctaButton;
        }

        public TextView getTitleView() {
            return titleText;
        }

        public ImageView getHeaderImage() {
            return headerImage;
        }

        public LinearLayout getRootView() {
            return rootView;
        }
    }


    /**
     * Sets up a PayTm payment in INR for the given amount. Tracking, failure reporting and key
     * crediting all happen in the listener callbacks.
     */
    private void startPayTmPurchase(String location, final String amount, final String description) {
        Log.d("PaymentKeysTest", "Isdie startPayTmPayment " + amount);
        CAPayTmPayment caPayTmPayment = new CAPayTmPayment(activity, amount, description, "INR");
        // The optional billing fields are set to empty strings because this purchase uses no
        // coupon, gift recipient or offer.
        caPayTmPayment.validity = "";
        caPayTmPayment.friendMail = "";
        caPayTmPayment.location = location;
        caPayTmPayment.couponCode = "";
        caPayTmPayment.couponCodeRecordId = "";
        caPayTmPayment.billingOffer = "";
        caPayTmPayment.setPayTmPaymentListener(new CAPayTmPayment.PayTmPaymentListener() {
            @Override
            public void payTmError() {
                try {
                    Log.d("PaymentKeysTest", "PaytmError");
                    // Tracking needs a float. If parsing or tracking throws, it is only logged,
                    // and the failure report below still runs.
                    float price = Float.valueOf(amount);
                    ECommerceTracking.checkOut(activity, "PaymentFailed", 2, "PayTm", description, description, location, "", price, "");
                } catch (Exception e) {
                    Log.d("PaymentKeysTest", "PaytmError CATCH ");
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }


                // Reports the failed payment, giving the same amount and INR as both the local and
                // the international value.
                CAUtility.premiumPaymentUnsuccessfull(activity, description, "paytm", location, amount, "INR", amount, "INR", null);
            }

            @Override
            public void payTmSuccess() {
                try {
                    float price = Float.valueOf(amount);
                    Log.d("PaymentKeysTest", "paytm success price is" + price);
                    // The stored PAYMENT_ID is sent with the success event and is also used for
                    // the key award and the result intent below.
                    ECommerceTracking.checkOut(activity, "PaymentSuccess", 2, "PayTm", description, description, location, "", price, Preferences.get(activity, "PAYMENT_ID", ""));
                } catch (Exception e) {
                    Log.d("PaymentKeysTest", "Catch 2 ");
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }
                // Credits keysAwarded keys as a purchase replenishment under the stored payment
                // id.
                long recordId = UserKeysDB.awardKey(CAKeysUtility.purchase_replenish, keysAwarded, CAKeysUtility.CREDIT, Preferences.get(activity, "PAYMENT_ID", ""));
                Log.d("PaymentKeysTest", "payment success " + keysAwarded + ":" + recordId);
                Intent intent = new Intent();
                intent.putExtra("paymentId", Preferences.get(activity, "PAYMENT_ID", ""));
                // Returns RESULT_OK with the payment id and closes the host activity, not just
                // this carousel.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }


        });

        // The listener is attached above, before the payment starts, so the callbacks have a
        // handler.
        caPayTmPayment.initiatePayment();
    }
}
