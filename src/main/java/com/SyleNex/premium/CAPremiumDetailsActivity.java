/*
 * Shows the feature list of the platinum product and starts its purchase. Every other product is
 * forwarded to another feature list activity, and this screen then finishes. onCreate reads the
 * extras, works out the upgrade button label and picks one of these two paths. On the platinum
 * path, FetchFeatureList parses the stored plan JSON off the main thread into featureItems.
 * onPostExecute passes them to setUpFeatureList, which builds a paging RecyclerView with
 * FeatureListAdapter and a bouncing swipe hint. The continue button runs startPlanPurchase, which
 * opens the payment screen with request 512; onActivityResult handles a successful result.
 */
package com.SyleNex.premium;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.goldMode.CAGoldFeatureList;
import com.SyleNex.proMode.CAProFeatureFragmentListActivity;
import com.SyleNex.proMode.ProPaymentItem;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAPremiumDetailsActivity extends CAFragmentActivity {
    /**
     * Defaults to "PremiumNew" unless a "Location" extra overrides it. It is passed to the payment
     * screen as "location" and to a forwarded activity as "calledFrom".
     */
    private String location = "PremiumNew";

    /**
     * Comes from the "product" extra and stays null when there are no extras. Every
     * equalsIgnoreCase test on it is then false, so onCreate takes the forwarding path.
     */
    private String productId;
    private String planTitle = "";
    /**
     * planDescription and paymentDescription are both written by setCurrentPrice. Only
     * paymentDescription is put on screen, with the old price struck through when there is one.
     */
    private String planDescription;
    private String paymentDescription;
    private String country = "";
    /**
     * Filled by FetchFeatureList. Each map holds "image", "title", "subtitle" and an Integer
     * "type" that the adapter uses as the view type.
     */
    private ArrayList<HashMap<String, Object>> featureItems;
    /**
     * The plan view type reads this by fixed index: 0 as monthly, 1 as quarterly and 2 as yearly,
     * and the yearly entry also supplies the discount label.
     */
    private ArrayList<ProPaymentItem> planItems;
    /**
     * Set by setCurrentPrice to the plan it last described. The plan click handlers compare
     * against it to skip a tap on the plan already shown.
     */
    private ProPaymentItem selectedItem;
    private boolean initialized = false;
    /**
     * Applied as the width of the first child of the discount layout in the plan row.
     */
    private int itemWidth;
    private RecyclerView featureListView;
    private FeatureListAdapter adapter;
    private DisplayMetrics displayMetrics;
    private float density;
    private TextView continueButton;
    /**
     * Screen height in dp rather than pixels; multiplying by density again gives back pixels when
     * a tile is sized.
     */
    private float screenHeight;

    /**
     * Label for the continue buttons. It is worked out from the product in onCreate and stays null
     * when the activity starts without extras.
     */
    private String upgradeButtonText;
    /**
     * Filled by startPlanPurchase just before the payment screen opens, so onActivityResult can
     * read the plan's "validity" from it.
     */
    private HashMap<String, Object> purchaseInfo;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once its window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide animation when leaving via back.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_details);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = getResources().getDisplayMetrics().density;
        // Pixel height divided by density gives dp; for example, 1920 px at density 3 gives 640.
        screenHeight = (displayMetrics.heightPixels/density);

        featureListView = (RecyclerView) findViewById(R.id.featureList);
        // Country is derived from the default time zone; it is stored here but not read by
        // anything shown.
        country      = CAUtility.getCountry(TimeZone.getDefault());
        continueButton = (TextView) findViewById(R.id.continueButton);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            productId = b.getString("product");
            // The containsKey check plus the default argument keep "PremiumNew" when the caller
            // sends no location.
            if (b.containsKey("Location")) {
                location = b.getString("Location", location);
            }
            if (b.containsKey("title")) {
                planTitle = b.getString("title");
            }
            String btnText = b.getString("buttonText");
            // Starts from the string resource and then rewrites it per product. For gold,
            // lowercase "pro" is replaced first, and "Pro" only when no lowercase match exists.
            // For example, "Upgrade to Pro" has no lowercase "pro", so it becomes "Upgrade to
            // Gold".
            upgradeButtonText = getString(R.string.upgrade_pro);
            if ("HelloEnglishGold".equalsIgnoreCase(productId)) {
                if (upgradeButtonText.contains("pro")) {
                    upgradeButtonText = upgradeButtonText.replaceAll("pro", "gold");
                } else if (upgradeButtonText.contains("Pro")) {
                    upgradeButtonText = upgradeButtonText.replaceAll("Pro", "Gold");
                } else {
                    upgradeButtonText = "Upgrade to Gold";
                }
            } else if ("HelloEnglishSilver".equalsIgnoreCase(productId) || "HelloEnglishJobsPro".equalsIgnoreCase(productId) || "HelloEnglishPro".equalsIgnoreCase(productId) || "HelloEnglishJobsSilver".equalsIgnoreCase(productId)) {
                upgradeButtonText = "Upgrade to Pro";
            } else if ("HelloEnglishPlatinum".equalsIgnoreCase(productId)) {
                upgradeButtonText = "Upgrade to Platinum";
            }
            // A usable "buttonText" extra, as judged by CAUtility.isValidString, overrides every
            // label worked out above.
            if(CAUtility.isValidString(btnText)){
                upgradeButtonText = btnText;
            }
        }

        // Platinum has no feature list screen of its own: this screen shows the features of its
        // plan and sells it.
        if ("HelloEnglishPlatinum".equalsIgnoreCase(productId)) {
            continueButton.setText(upgradeButtonText);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPlanPurchase();
                }
            });
            // The list loads asynchronously, and the return keeps the platinum product from
            // falling through to the forwarding code below.
            new FetchFeatureList().execute();
            return;
        }

        // Every other product goes on to its feature list activity, and this screen closes.
        Log.d("NewOldProFlow", "REdirecting");
        // Any product id other than gold or platinum, including a null one, is sent to the pro
        // feature list.
        Intent intent = new Intent(CAPremiumDetailsActivity.this, CAProFeatureFragmentListActivity.class);
        // A Gold product has its own feature list and plan choice, as the premium tab opens it.
        if ("HelloEnglishGold".equalsIgnoreCase(productId)) {
            intent = new Intent(CAPremiumDetailsActivity.this, CAGoldFeatureList.class);
        }
        if (b != null) {
            // All original extras are copied so the target activity gets the same product, title,
            // location and button text.
            intent.putExtras(b);
        }
        intent.putExtra("isCalledFromActivity", true);
        // The target learns it was opened from an activity and from which location.
        intent.putExtra("calledFrom", location);
        startActivity(intent);
        // Finishing removes this screen, so back from the target does not return here.
        finish();

    }

    @Override
    public void onActivityResult(int request, int response, @Nullable Intent data) {
        super.onActivityResult(request, response, data);
        Log.d("REvampPlans", "OnActivityRes s s " + request + ";" + response);
        // Only the payment screen started with code 512 in startPlanPurchase is handled, and only
        // when it reports success. Any other result leaves this screen open.
        if (request == 512 && response == RESULT_OK) {
            // Passes the success back to whichever activity opened this screen.
            setResult(RESULT_OK);
            // Shows the purchase dialog with the stored payment id ("NA" when none is saved) and
            // the plan validity kept in purchaseInfo.
            CAUtility.showProPlanPurchaseDialog(CAPremiumDetailsActivity.this, Preferences.get(getApplicationContext(), "PAYMENT_ID", "NA"), (String) this.purchaseInfo.get("validity"), productId, planTitle);
            // The membership flag in PremiumListTable is written on a worker thread so the
            // database access stays off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PremiumListTable.update(productId, "premium_membership", 1);
                }
            }).start();
            finish();
        }
    }

    /**
     * Opens the payment for the product's three-month plan (PLATINUM_PLAN_FINAL, priced by the store),
     * as its card on the premium tab does; purchaseInfo keeps the plan for onActivityResult.
     */
    private void startPlanPurchase() {
        try {
            // Reads the "threeMonthly" object from the stored platinum plan. If the stored value
            // is missing, is not a JSON object or lacks that key, a JSONException is thrown and
            // caught below, and the tap opens nothing.
            JSONObject plan = new JSONObject(Preferences.get(getApplicationContext(), "PLATINUM_PLAN_FINAL", "")).getJSONObject("threeMonthly");
            // purchaseInfo is created before the launch so onActivityResult can always find
            // "validity" after a successful payment.
            purchaseInfo = new HashMap<>();
            purchaseInfo.put("validity", plan.optString("validity"));
            // optString returns an empty string for a missing key, so a plan without a price still
            // launches with empty amount fields.
            String price = plan.optString("packagePrice");
            String currency = plan.optString("priceCurrency");
            Intent intent = new Intent(this, CAPaymentOptionActivity.class);
            intent.putExtra("amount", price);
            intent.putExtra("internationalAmount", price);
            intent.putExtra("currency", currency);
            intent.putExtra("location", location);
            // For example, title "Platinum", currency "INR", price "999" and validity "3 month"
            // give "Platinum for INR 999 for 3 month".
            intent.putExtra("description", planTitle + " for " + currency + " " + price + " for " + plan.optString("validity"));
            intent.putExtra("productName", productId);
            intent.putExtra("paymentPackage", plan.optString("package"));
            intent.putExtra("eventPrice", price);
            intent.putExtra("validity", plan.optString("validity"));
            intent.putExtra("currencyISO", plan.optString("priceCurrencyISO"));
            // optInt falls back to 0 when the plan has no "class" count.
            intent.putExtra("maxClasses", plan.optInt("class"));
            // Request code 512 must match the check in onActivityResult, or the success handling
            // never runs.
            startActivityForResult(intent, 512);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute. The first call builds the list, and later calls
     * only hand the adapter the new items.
     */
    private void setUpFeatureList() {
        // Hides the loading indicator; it stays visible if the load failed, because this method is
        // then never called.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new FeatureListAdapter(featureItems);

            // The default LinearLayoutManager scrolls vertically, so features are paged top to
            // bottom.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            featureListView.setLayoutManager(layoutManager);

            // PagerSnapHelper makes each fling settle on a single feature tile, like a pager.
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(featureListView);

            featureListView.setAdapter(adapter);
            // While the list moves the hint is hidden. Once it stops, the hint returns unless the
            // last feature is visible, which tells the user there is more to swipe.
            featureListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // With a single feature, size minus one is 0, which matches the only
                        // visible position, so the hint stays hidden.
                        if (lastVisibleItemPosition != featureItems.size() - 1) {
                            showSwipeHint();
                        } else {
                            findViewById(R.id.swipeHintLayout).clearAnimation();
                            findViewById(R.id.swipeHintLayout).setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    findViewById(R.id.swipeHintLayout).clearAnimation();
                    findViewById(R.id.swipeHintLayout).setVisibility(View.GONE);
                }
            });

            // The first hint appears one second after setup, giving the list time to lay out
            // before it draws attention.
            featureListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSwipeHint();
                }
            }, 1000);
        } else {
            // A repeat load swaps in the new list and redraws all rows.
            adapter.refreshValues(featureItems);
        }
    }

    private void showSwipeHint() {
        // TranslateAnim is assignable to TranslateAnimation. Here it moves the hint up by 10 dp in
        // pixels, for example -30 px at density 3.
        TranslateAnimation slide = new TranslateAnim(0f, 0f, 0f, -10f * density);
        slide.setDuration(500);
        // A repeat count of -1 is Animation.INFINITE. With REVERSE mode the hint bounces up and
        // down until clearAnimation is called.
        slide.setRepeatCount(-1);
        slide.setRepeatMode(Animation.REVERSE);

        findViewById(R.id.swipeHintLayout).startAnimation(slide);
        findViewById(R.id.swipeHintLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Loads the feature list for the current productId off the main thread. It returns true when
     * featureItems was built and false on any exception.
     */
    public class FetchFeatureList extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                // A fresh list is made on the worker thread; setUpFeatureList reads it on the main
                // thread only after onPostExecute.
                featureItems = new ArrayList<>();
                String featureListStr = "";
                // The preference key depends on the product. An id matching none of them leaves
                // the string empty.
                if ("HelloEnglishSilver".equalsIgnoreCase(productId) || "HelloEnglishJobsSilver".equalsIgnoreCase(productId) || "HelloEnglishJobsPro".equalsIgnoreCase(productId) || "HelloEnglishPro".equalsIgnoreCase(productId)) {
                    featureListStr = Preferences.get(getApplicationContext(), "KEY_PRO_PLAN_FINAL", "");
                } else if ("HelloEnglishGold".equalsIgnoreCase(productId)) {
                    featureListStr = Preferences.get(getApplicationContext(), "GOLD_PLAN_FINAL", "");
                } else if ("HelloEnglishPlatinum".equalsIgnoreCase(productId)) {
                    featureListStr = Preferences.get(getApplicationContext(), "PLATINUM_PLAN_FINAL", "");
                }
                // When no key matched or the stored text is not a JSON object, this throws and the
                // task returns false.
                JSONObject featureList = new JSONObject(featureListStr);

                // optJSONArray gives null when "detailView" is absent or not an array. A built-in
                // list of six features is then shown instead.
                JSONArray detailsViewObj = featureList.optJSONArray("detailView");
                if (detailsViewObj == null) {
                    detailsViewObj = new JSONArray("[{ \"title\": \"1-1 Private Tutoring classes (45 min each)\", \"subtitle\": \"Increase your spoken English confidence by talking with teachers on 1-1 live video and get immediate feedback\", \"image\": \"https://media.example/assets/privateclass.png\" }, { \"title\": \"Live webinars (45 mins each)\", \"subtitle\": \"Get onto live webinars with structured courses that allow you to learn with expert teachers live and get answers to your doubts within the session\", \"image\": \"https://media.example/assets/webinar.png\" }, { \"title\": \"All Lessons & Games Unlocked\", \"subtitle\": \"Unlock all 475 lessons and skip / jump to any lesson that you like\", \"image\": \"https://media.example/assets/unlocklesson.png\" }, { \"title\": \"Ad free learning\", \"subtitle\": \"Learn without any ads / distractions in between lessons and games\", \"image\": \"https://media.example/assets/adfree.png\" }, { \"title\": \"Customized lesson plan to suit your needs\", \"subtitle\": \"Talk to our expert counsellor and get a personalized lesson plan especially for your learning needs\", \"image\": \"https://media.example/assets/counsellor%20plan.png\" }, { \"title\": \"Speaking and Writing Feedback Tasks\", \"subtitle\": \"Get expert feedback on your writing style, speaking style and pronunciation by sending your written English samples and spoken English recordings \", \"image\": \"https://media.example/assets/writing%20or%20speaking.png\" }]");
                }

                HashMap<String, Object> features;
                // Each entry becomes a map with type 1, which the adapter renders with the feature
                // tile layout. Missing fields become empty strings through optString.
                for (int i = 0; i < detailsViewObj.length(); i++) {
                    JSONObject feature = detailsViewObj.optJSONObject(i);
                    features = new HashMap<>();
                    features.put("image", feature.optString("image"));
                    features.put("title", feature.optString("title"));
                    features.put("subtitle", feature.optString("subtitle"));
                    features.put("type", 1);
                    featureItems.add(features);
                }
                return true;
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean loaded) {
            // The list is only built after a successful load; on failure the screen keeps its
            // progress bar.
            if (loaded) {
                setUpFeatureList();
            }
        }
    }

    /**
     * Renders two view types. Type 1 is a full-height feature tile from a featureItems map. Type 2
     * is a monthly/quarterly/yearly plan picker built from planItems.
     */
    public class FeatureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<HashMap<String, Object>> items;

        public FeatureListAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            // The "type" value is stored as an Integer and unboxed here. A map without it would
            // fail on unboxing.
            return (int) items.get(position).get("type");
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only view types 1 and 2 get a holder; FetchFeatureList creates only type 1 entries.
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 1) {
                viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_feature_detail, parent, false));
            } else if (viewType == 2) {
                viewHolder = new ViewHolderPlan(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_feature_details_2, parent, false));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            switch (holder.getItemViewType()) {
                case 1:
                    final ViewHolder viewHolder = (ViewHolder) holder;
                    // Reads the item at the holder's current adapter position rather than the
                    // bound position.
                    viewHolder.mItem = items.get(holder.getAdapterPosition());
                    String imageUrl = (String) viewHolder.mItem.get("image");
                    String titleStr = (String) viewHolder.mItem.get("title");
                    String subTitle = (String) viewHolder.mItem.get("subtitle");
                    // Clearing the target when there is no URL stops a recycled tile from showing
                    // the previous feature's image.
                    if (CAUtility.isValidString(imageUrl)) {
                        Glide.with(CAPremiumDetailsActivity.this)
                                .load(imageUrl)
                                .placeholder(R.drawable.ca_image_placeholder)
                                .into(viewHolder.tileImage);
                    } else {
                        Glide.with(CAPremiumDetailsActivity.this)
                                .clear(viewHolder.tileImage);
                    }

                    // Tile image height is 40% of the screen in pixels. For example, 640 dp at
                    // density 3 gives 1920 px, and the image becomes 768 px.
                    viewHolder.tileImage.getLayoutParams().height = (int) (screenHeight * density * 0.4f);

                    viewHolder.title.setText(titleStr);
                    viewHolder.subtitle.setText(subTitle);
                    break;


                case 2:
                    final ViewHolderPlan planViewHolder = (ViewHolderPlan) holder;
                    planViewHolder.discountLayout.getChildAt(0).getLayoutParams().width = itemWidth;
                    ((TextView) planViewHolder.discountLayout.getChildAt(1)).setText(planItems.get(2).discount + "% Discount");

                    // The monthly plan shows its full total; the longer plans show a per-month
                    // figure computed below.
                    planViewHolder.monthlyPrice.setText(planItems.get(0).currency + " " + planItems.get(0).totalPrice);

                    // A selected plan dims its first child to 0.7 alpha, shows its second child
                    // and rewrites the description through setCurrentPrice. If more than one plan
                    // is flagged, the last one checked decides selectedItem.
                    if (planItems.get(0).isSelected) {
                        planViewHolder.monthlyLayout.getChildAt(0).setAlpha(0.7f);
                        planViewHolder.monthlyLayout.getChildAt(1).setVisibility(View.VISIBLE);
                        setCurrentPrice(planItems.get(0), planViewHolder);
                    } else {
                        planViewHolder.monthlyLayout.getChildAt(0).setAlpha(1f);
                        planViewHolder.monthlyLayout.getChildAt(1).setVisibility(View.GONE);
                    }

                    if (planItems.get(1).isSelected) {
                        planViewHolder.quarterlyLayout.getChildAt(0).setAlpha(0.7f);
                        planViewHolder.quarterlyLayout.getChildAt(1).setVisibility(View.VISIBLE);
                        setCurrentPrice(planItems.get(1), planViewHolder);
                    } else {
                        planViewHolder.quarterlyLayout.getChildAt(0).setAlpha(1f);
                        planViewHolder.quarterlyLayout.getChildAt(1).setVisibility(View.GONE);
                    }

                    if (planItems.get(2).isSelected) {
                        planViewHolder.yearlyLayout.getChildAt(0).setAlpha(0.7f);
                        planViewHolder.yearlyLayout.getChildAt(1).setVisibility(View.VISIBLE);
                        setCurrentPrice(planItems.get(2), planViewHolder);
                    } else {
                        planViewHolder.yearlyLayout.getChildAt(0).setAlpha(1f);
                        planViewHolder.yearlyLayout.getChildAt(1).setVisibility(View.GONE);
                    }

                    // Per-month prices are rounded to whole units. For example, a quarterly total
                    // of "299" gives 299/3 = 99.67, shown as 100, and a yearly "1199" gives 99.92,
                    // also shown as 100.
                    String price = (int) ((Math.round(Float.valueOf(planItems.get(1).totalPrice) / 3))) + "";
                    planViewHolder.quarterlyPrice.setText(planItems.get(1).currency + " " + price);
                    price = (int) ((Math.round(Float.valueOf(planItems.get(2).totalPrice) / 12))) + "";
                    planViewHolder.yearlyPrice.setText(planItems.get(2).currency + " " + price);

                    // Each plan tap makes its flag the only true one and rebinds this row. The
                    // rebind then calls setCurrentPrice for the new plan. The guard skips the
                    // rebind when the tapped plan is already selectedItem and still selected.
                    planViewHolder.monthlyLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectedItem == null || !selectedItem.isSelected || !selectedItem.equals(planItems.get(0))) {
                                planItems.get(0).isSelected = true;
                                planItems.get(1).isSelected = false;
                                planItems.get(2).isSelected = false;
                                notifyItemChanged(position);
                            }
                        }
                    });

                    planViewHolder.quarterlyLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectedItem == null || !selectedItem.isSelected || !selectedItem.equals(planItems.get(1))) {
                                planItems.get(0).isSelected = false;
                                planItems.get(1).isSelected = true;
                                planItems.get(2).isSelected = false;
                                notifyItemChanged(position);
                            }
                        }
                    });

                    planViewHolder.yearlyLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectedItem == null || !selectedItem.isSelected || !selectedItem.equals(planItems.get(2))) {
                                planItems.get(0).isSelected = false;
                                planItems.get(1).isSelected = false;
                                planItems.get(2).isSelected = true;
                                notifyItemChanged(position);
                            }
                        }
                    });

                    planViewHolder.continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    // The plan row's button reuses the label worked out in onCreate.
                    planViewHolder.continueButtonText.setText(upgradeButtonText);

                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The new list reference replaces the old one, and every row is redrawn, since no finer
         * change information is kept.
         */
        public void refreshValues(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Holds the image, title and subtitle views of one feature tile, plus the map last bound
         * to it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView tileImage;
            public HashMap<String, Object> mItem;
            public TextView title;
            public TextView subtitle;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                tileImage = view.findViewById(R.id.image);
                title = view.findViewById(R.id.title);
                subtitle = view.findViewById(R.id.subtitle);
            }
        }

        /**
         * Holds the three plan layouts, the discount layout, the price texts, the description
         * texts and the button of the plan picker row.
         */
        public class ViewHolderPlan extends RecyclerView.ViewHolder {
            public final View mView;
            public HashMap<String, Object> mItem;
            public RelativeLayout monthlyLayout;
            public RelativeLayout quarterlyLayout;
            public RelativeLayout yearlyLayout;
            public RelativeLayout discountLayout;
            public TextView monthlyPrice;
            public TextView quarterlyPrice;
            public TextView yearlyPrice;
            public LinearLayout continueButton;
            public TextView description;
            public TextView offerDescription;
            public TextView continueButtonText;


            public ViewHolderPlan(View view) {
                super(view);
                mView = view;
                monthlyLayout = view.findViewById(R.id.monthlyLayout);
                quarterlyLayout = view.findViewById(R.id.quarterlyLayout);
                yearlyLayout = view.findViewById(R.id.yearlyLayout);
                discountLayout = view.findViewById(R.id.discountLayout);
                monthlyPrice = view.findViewById(R.id.monthlyPrice);
                quarterlyPrice = view.findViewById(R.id.quarterlyPrice);
                yearlyPrice = view.findViewById(R.id.yearlyPrice);
                continueButton = view.findViewById(R.id.continueButton);
                description = view.findViewById(R.id.description);
                offerDescription = view.findViewById(R.id.offerDescription);
                continueButtonText = view.findViewById(R.id.continueButtonText);
            }
        }

        /**
         * Makes the given plan selectedItem and fills the description from
         * R.string.pro_plan_details. The four arguments are a price prefix, the price, a period
         * word and an optional per-month suffix. For example, validity "3 month", total "299" and
         * currency "INR" give price "299", period "quarter" and suffix " (INR 100/month)".
         */
        public void setCurrentPrice(ProPaymentItem proPaymentItem, ViewHolderPlan viewHolderPlan) {
            CALogUtility.i("DetailTesting", "setCurrentPrice proPaymentItem = " + proPaymentItem);
            CALogUtility.i("DetailTesting", "setCurrentPrice selectedItem = " + selectedItem);
            selectedItem = proPaymentItem;

            // The per-month figure is only computed for "3 month" and "1 year" validity; for other
            // validities it stays 0 and its text stays empty.
            float pf = 0f;
            if ("3 month".equalsIgnoreCase(selectedItem.validity)) {
                pf = Float.valueOf(selectedItem.totalPrice) / 3;
            } else if ("1 year".equalsIgnoreCase(selectedItem.validity)) {
                pf = Float.valueOf(selectedItem.totalPrice) / 12;
            }

            String pfString = "";
            if ("3 month".equalsIgnoreCase(selectedItem.validity) || "1 year".equalsIgnoreCase(selectedItem.validity)) {
                pfString = String.valueOf(Math.round(pf));
            }
            CALogUtility.i("DetailTesting", "setCurrentPrice pfString = " + pfString + " ,selectedItem.validity = " + selectedItem.validity);
            float price = Float.valueOf(selectedItem.totalPrice);
            String priceString = String.valueOf(Math.round(price));
            String oldPriceString = "";


            // A monthly plan needs no per-month suffix, so the last argument is empty.
            if ("1 month".equalsIgnoreCase(selectedItem.validity)) {
                paymentDescription = planDescription = String.format(Locale.US, getString(R.string.pro_plan_details), proPaymentItem.currency, priceString, "month", "");
                // With an old price, the first two arguments become full prices such as "INR 499"
                // and "INR 299", and the per-month suffix is dropped. The same pattern repeats in
                // the two branches below.
                if (!"0".equalsIgnoreCase(selectedItem.oldPriceTotal)) {
                    oldPriceString = String.valueOf(Math.round(Float.valueOf(proPaymentItem.oldPriceTotal)));
                    paymentDescription = String.format(Locale.US, getString(R.string.pro_plan_details), proPaymentItem.currency + " " + oldPriceString, proPaymentItem.currency + " " + priceString, "month", "");
                }
            } else if ("3 month".equalsIgnoreCase(selectedItem.validity)) {
                paymentDescription = planDescription = String.format(Locale.US, getString(R.string.pro_plan_details), proPaymentItem.currency, priceString, "quarter", " (" + proPaymentItem.currency + " " + pfString + "/month)");
                if (!"0".equalsIgnoreCase(selectedItem.oldPriceTotal)) {
                    oldPriceString = String.valueOf(Math.round(Float.valueOf(proPaymentItem.oldPriceTotal)));
                    paymentDescription = String.format(Locale.US, getString(R.string.pro_plan_details), proPaymentItem.currency + " " + oldPriceString, proPaymentItem.currency + " " + priceString, "quarter", "");
                }
            } else {
                paymentDescription = planDescription = String.format(Locale.US, getString(R.string.pro_plan_details), proPaymentItem.currency, priceString, "year", " (" + proPaymentItem.currency + " " + pfString + "/month)");
                if (!"0".equalsIgnoreCase(selectedItem.oldPriceTotal)) {
                    oldPriceString = String.valueOf(Math.round(Float.valueOf(proPaymentItem.oldPriceTotal)));
                    paymentDescription = String.format(Locale.US, getString(R.string.pro_plan_details), proPaymentItem.currency + " " + oldPriceString, proPaymentItem.currency + " " + priceString, "year", "");
                }
            }
            CALogUtility.i("DetailTesting", "setCurrentPrice paymentDescripton = " + paymentDescription);

            if (!"0".equalsIgnoreCase(selectedItem.oldPriceTotal)) {
                SpannableString spanTxt = new SpannableString(paymentDescription);
                // The strikethrough covers as many leading characters as "currency old-price" has,
                // for example 7 for "INR 499". This lines up with the old price only when the
                // string resource begins with its first argument.
                spanTxt.setSpan(new StrikethroughSpan(), 0, (proPaymentItem.currency + " " + oldPriceString).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolderPlan.description.setText(spanTxt);
                // A non-empty offerString is rendered as HTML; otherwise the offer line falls back
                // to "Extra N% off" built from offerDiscount.
                if (CAUtility.isValidString(selectedItem.offerString)) {
                    viewHolderPlan.offerDescription.setText(Html.fromHtml(selectedItem.offerString));
                } else {
                    viewHolderPlan.offerDescription.setText("Extra " + selectedItem.offerDiscount + "% off");
                }
                viewHolderPlan.offerDescription.setVisibility(View.VISIBLE);
                CALogUtility.i("DetailTesting", "setCurrentPrice 1. paymentDescripton = " + paymentDescription);
            } else {
                // Without an old price there is no offer, so the offer line is hidden and the
                // description is shown plain.
                viewHolderPlan.offerDescription.setVisibility(View.GONE);
                viewHolderPlan.description.setText(paymentDescription);
                CALogUtility.i("DetailTesting", "setCurrentPrice 2. paymentDescripton = " + paymentDescription);
            }
        }
    }

}
