/*
 * Shows a screen where the user picks a credit pack to buy, optionally headed by a premium
 * feature's title, text and image taken from the launching intent. onCreate starts a
 * CreditPricingTask, which reads the user's credit balance and posts to the
 * teacherSessionCreditPricing server action. The task turns each returned entry into a string map
 * in creditOptions, and onPostExecute then shows the balance and builds the list through
 * populatePriceList. Tapping a row in BuyCreditAdapter records selectedIndex and starts a payment
 * activity with request code 512. When that activity returns OK with a paymentId, onActivityResult
 * hands the chosen credit amount back to the caller and closes the screen.
 */
package com.SyleNex.purchase;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.NonScrollListView;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.teachers.CACreditsHistory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CABuyCreditActivity extends CAFragmentActivity {

    public NonScrollListView priceList;

    /**
     * Balance read in the background task and shown only after it succeeds; it is written off the
     * main thread and read in onPostExecute.
     */
    public float userCredits;

    /**
     * One map per server entry, with keys credit, price, currency, product and title; price and
     * currency are absent when the entry lacks the price for the user's region.
     */
    public ArrayList<HashMap<String, String>> creditOptions;

    public RelativeLayout progressBar;

    /**
     * Pricing fetch in flight; it is cancelled in onDestroy so results are not delivered after the
     * screen goes away.
     */
    public CreditPricingTask creditPricingTask;

    public TextView availableCreditView;

    public ImageView titleImage;
    public ImageView settingIcon;
    /**
     * Feature passed in the intent extras; when it is null the title image and text are not made
     * visible, and the second popup menu item is hidden.
     */
    public PremiumListTable featureObject;
    /**
     * True only when offerObject has a status of "true", compared without regard to case.
     */
    public boolean hasOffer;
    public JSONObject offerObject;

    /**
     * Row the user last tapped, or -1 when none; it drives the checked radio icon and picks the
     * credit amount returned after payment.
     */
    public int selectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_buy);

        TextView content = findViewById(R.id.content);
        titleImage = findViewById(R.id.titleImage);
        progressBar = findViewById(R.id.progressBar);
        priceList = findViewById(R.id.priceList);
        settingIcon    = findViewById(R.id.settingIcon);
        availableCreditView = findViewById(R.id.availableCredit);

        Bundle extras = getIntent().getExtras();
        // Without extras, featureObject stays null and hasOffer stays false.
        if (extras != null && extras.containsKey("featureObject")) {
            featureObject = extras.getParcelable("featureObject");
            if (featureObject != null) {
                titleImage.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                TextView titleText    = findViewById(R.id.title);
                titleText.setText(featureObject.featureTitle);

                String contentString = featureObject.content;
                if (CAUtility.isValidString(contentString)) {
                    // Literal backslash-n pairs in the stored text first become real newlines, so
                    // both forms end up as the same marker; for example a\nb becomes "a $*$ b".
                    contentString = contentString.replace("\\n", "\n");
                    contentString = contentString.replace("\n", " $*$ ");
                    content.setText(CAUtility.htmlToText(contentString));
                }
                loadFeatureImage();
            }

            if (extras.containsKey("offerObject")) {
                try {
                    // The offer arrives as a JSON string; a malformed one is only logged and
                    // leaves hasOffer false.
                    offerObject = new JSONObject(extras.getString("offerObject"));
                    if (offerObject != null) {
                        String status = offerObject.optString("status");
                        if (CAUtility.isValidString(status) && "true".equalsIgnoreCase(status)) {
                            hasOffer = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        View backButton = findViewById(R.id.backIcon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        creditOptions = new ArrayList<>();
        // When offline, no fetch starts and the list stays empty, so only the toast remains after
        // the spinner hides.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CAUtility.showToast(getString(R.string.network_error_1));
            progressBar.setVisibility(View.GONE);
        } else {
            // Any earlier task is cancelled first so that at most one fetch writes into
            // creditOptions.
            if (creditPricingTask != null) {
                creditPricingTask.cancel(true);
                creditPricingTask = null;
            }
            creditPricingTask = new CreditPricingTask();
            creditPricingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        settingIcon.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  openPopupMenu();
              }
        });
    }

    public final void loadFeatureImage() {
        // A copy stored under premiumCourses in the app's files, named after featureName, is used
        // in place of the remote image; Glide's disk cache is off for it so a replaced file is
        // reloaded.
        String imagePath = getFilesDir() + "/premiumCourses/" + featureObject.featureName + ".png";
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            // Glide refuses to start a load for a destroyed activity, so both branches return
            // early in that case.
            if (CAUtility.isActivityDestroyed(CABuyCreditActivity.this)) {
                return;
            }
            Glide.with(this).load(imagePath).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(titleImage);
        } else {
            if (CAUtility.isActivityDestroyed(CABuyCreditActivity.this)) {
                return;
            }
            Glide.with(this).load(featureObject.featureImageName).into(titleImage);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 512 matches the request code used in onItemClick; cancelled or incomplete payments fall
        // through and leave this screen open.
        if (requestCode == 512 && resultCode == RESULT_OK && data != null && data.hasExtra("paymentId")) {
            Toast.makeText(getApplicationContext(), "Credits purchase successful", Toast.LENGTH_SHORT).show();
            Intent result = new Intent();
            Log.i("PaymentTesting", "mSelectedIndex = " + selectedIndex);
            // With no selection the caller still gets RESULT_OK but no result extra; otherwise
            // result holds the credit string, such as "10" for a 10-credit option.
            if (selectedIndex != -1) {
                result.putExtra("result", creditOptions.get(selectedIndex).get("credit"));
            }
            setResult(RESULT_OK, result);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the blocking server call, and AsyncTask then delivers
        // onCancelled instead of onPostExecute.
        if (creditPricingTask != null) {
            creditPricingTask.cancel(true);
        }
    }

    /**
     * Runs the network and JSON work off the main thread and returns true only when the response
     * held a success array; any throwable, including a parse failure, makes it return false.
     */
    public class CreditPricingTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... args) {
            if (isCancelled()) {
                return false;
            }

            try {
                // Only the first element of the array from getUserCredits is taken as the balance.
                userCredits = CAUtility.getUserCredits(getApplicationContext())[0];
                ArrayList<CAServerParameter> postParams = new ArrayList<>();
                postParams.add(new CAServerParameter("payments", "true"));

                String response = CAServerInterface.callPHPActionSync(CABuyCreditActivity.this, "teacherSessionCreditPricing", postParams);

                JSONObject responseObject = new JSONObject(response);
                JSONArray successObject = responseObject.optJSONArray("success");
                if (successObject != null) {
                    for (int index = 0; index < successObject.length(); index++) {
                        HashMap<String, String> creditOption = new HashMap<>();
                        JSONObject item = successObject.getJSONObject(index);
                        creditOption.put("credit", item.optString("credit"));

                        // The region comes from the device time zone: an India zone picks
                        // india_price in INR, and any other zone picks other_price shown with $.
                        if ("India".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
                            if (item.has("india_price")) {
                                creditOption.put("price", item.optString("india_price"));
                                creditOption.put("currency", "INR");
                            }
                        } else {
                            if (item.has("other_price")) {
                                creditOption.put("price", item.optString("other_price"));
                                creditOption.put("currency", "$");
                            }
                        }

                        creditOption.put("product", item.optString("product", ""));
                        // displayString from the server is used as the row title when present;
                        // only when it is missing does the buycreditText pattern, filled with
                        // credit, currency and price, take its place.
                        creditOption.put("title", item.optString("displayString", String.format(Locale.US, getResources().getString(R.string.buycreditText), creditOption.get("credit"), creditOption.get("currency"), creditOption.get("price"))));
                        // Rows are appended to the activity's list on the background thread, and
                        // the adapter is built from them only afterwards, in onPostExecute.
                        getCreditOptions(CABuyCreditActivity.this).add(creditOption);
                    }
                    // An empty success array still counts as success and yields an empty list.
                    return true;
                }
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);

            if (result) {
                // Whole credit amounts are shown without a decimal part.
                String creditString = String.valueOf(userCredits);
                // For example, 12.0 gives "12" while 12.5 keeps "12.5".
                String creditStringFormatted = userCredits % 1 == 0 ? String.valueOf((int) userCredits) : creditString;

                availableCreditView.setText(
                        String.format(
                                Locale.US,
                                CABuyCreditActivity.this.getString(R.string.availableCredit),
                                creditStringFormatted
                        )
                );
                availableCreditView.setVisibility(View.VISIBLE);
                // Builds a new adapter so the list shows the options just added.
                refreshPriceList(CABuyCreditActivity.this);
            } else {
                CAUtility.showToast("Unable to connect to Lexora server.");
            }
        }

        @Override
        public void onCancelled(Boolean result) {
            // Only the spinner is hidden; cancellation shows no toast.
            progressBar.setVisibility(View.GONE);
        }
    }

    public final void populatePriceList() {
        // The adapter copies creditOptions, so rows added later appear only after another call.
        BuyCreditAdapter adapter = new BuyCreditAdapter(creditOptions);
        priceList.setAdapter(adapter);
        priceList.setOnItemClickListener(adapter);
    }

    public final void openPopupMenu() {
        PopupMenu popupMenu = new PopupMenu(this, settingIcon);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        try {
            // Index 1 is hidden when there is no feature; a menu with fewer items would throw, and
            // the catch absorbs that.
            if (featureObject == null) {
                popupMenu.getMenu().getItem(1).setVisible(false);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.creditHistory) {
                    Intent creditHistoryIntent = new Intent(CABuyCreditActivity.this, CACreditsHistory.class);
                    startActivity(creditHistoryIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (item.getItemId() == R.id.share) {
                    // The share text gets a link to the feature by featureName when there is one,
                    // otherwise a general share link.
                    String shareText = getString(R.string.learn_text) + "\n";
                    if (featureObject != null) {
                        shareText += "https://lexora.example/premium/features/" + featureObject.featureName;
                    } else {
                        shareText += "https://links.lexora.example/share";
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    try {
                        startActivity(Intent.createChooser(shareIntent, "Choose an option to share"));
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }
                // Every item, handled or not, is reported as consumed.
                return true;
            }
        });

        // The menu is shown through MenuPopupHelper rather than popupMenu.show() so that item
        // icons are forced to appear.
        MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popupMenu.getMenu(), settingIcon);
        menuHelper.setForceShowIcon(true);

        // Showing a popup on a destroyed activity is skipped.
        if (CAUtility.isActivityDestroyed(CABuyCreditActivity.this)) {
            return;
        }
        menuHelper.show();
    }

    /**
     * Serves the option maps as radio-style rows and also handles taps, so it acts both as the
     * list's adapter and as its click listener.
     */
    public class BuyCreditAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public ArrayList<HashMap<String, String>> items;

        public BuyCreditAdapter(ArrayList<HashMap<String, String>> items) {
            super();
            // A null list leaves items null, and every getter then behaves as if the list were
            // empty.
            if (items != null) {
                this.items = new ArrayList<>(items);
            }
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the map's hashCode, so two rows with identical contents share an id.
            return items != null ? items.get(position).hashCode() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflation, font and tablet sizing happen only for fresh views; recycled views reuse
            // the ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_choose_buycoins, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = convertView.findViewById(R.id.text);
                viewHolder.subtitleView = convertView.findViewById(R.id.text2);
                viewHolder.radioIcon = convertView.findViewById(R.id.radioImage);

                Typeface typeface = Defaults.getSpecialLanguageTypeface(CABuyCreditActivity.this);
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(CABuyCreditActivity.this, convertView, typeface);
                }

                if (CAUtility.isTablet(CABuyCreditActivity.this)) {
                    CAUtility.setFontSizeToAllTextView(CABuyCreditActivity.this, convertView);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            HashMap<String, String> item = getItem(position);

            viewHolder.subtitleView.setVisibility(View.GONE);
            viewHolder.titleView.setText(item.get("title"));

            // The selected row gets the green checked icon at full opacity, and every other row
            // the unchecked icon at 0.54.
            if (position == selectedIndex) {
                viewHolder.radioIcon.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                viewHolder.radioIcon.setAlpha(1.00f);
            } else {
                viewHolder.radioIcon.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                viewHolder.radioIcon.setAlpha(0.54f);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The selection is saved before the redraw so the tapped row shows as checked while
            // payment opens.
            setSelectedIndex(CABuyCreditActivity.this, position);
            notifyDataSetChanged();
            HashMap<String, String> obj = getItem(position);

            Intent payment = new Intent(CABuyCreditActivity.this, CAPaymentActivity.class);
            // An India time zone sends the user to the payment options screen instead of straight
            // to payment, using the same check that chose the prices.
            if ("india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
                payment = new Intent(CABuyCreditActivity.this, CAPaymentOptionActivity.class);
            }
            Bundle bundle = new Bundle();
            // Both amount keys carry the same regional price, and product fills both productName
            // and paymentPackage.
            bundle.putString("amount", obj.get("price"));
            bundle.putString("internationalAmount", obj.get("price"));
            bundle.putString("description", obj.get("title"));
            bundle.putString("currency", obj.get("currency"));
            bundle.putString("productName", obj.get("product"));
            bundle.putString("paymentPackage", obj.get("product"));
            bundle.putBoolean("isConsumed", true);
            payment.putExtras(bundle);
            startActivityForResult(payment, 512);
            // Analytics runs after the payment screen has started, and its failures are swallowed
            // so they cannot affect the tap.
            try {
                CAUtility.premiumBuyNowClicked(getApplicationContext(), "buy_credits", "bottom", obj.get("title"));
                CAAnalyticsUtility.sendEvent("Teacher", "BuyCreditUnitClicked", obj.get("title"));
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        public class ViewHolder {
            public ImageView radioIcon;
            public TextView titleView;
            public TextView subtitleView;
        }
    }

    /**
     * These static helpers take the activity explicitly and touch only its fields or methods; the
     * setters return the value they store.
     */
    public static void showPopupMenu(final CABuyCreditActivity activity) {
        activity.openPopupMenu();
    }

    public static float setUserCredits(final CABuyCreditActivity activity, final float credits) {
        activity.userCredits = credits;
        return credits;
    }

    /**
     * Returns the live list, not a copy, so callers write straight into the activity's options;
     * the raw type lets any map be added.
     */
    public static ArrayList getCreditOptions(final CABuyCreditActivity activity) {
        return activity.creditOptions;
    }

    public static void refreshPriceList(final CABuyCreditActivity activity) {
        activity.populatePriceList();
    }

    public static int setSelectedIndex(final CABuyCreditActivity activity, final int index) {
        activity.selectedIndex = index;
        return index;
    }
}
