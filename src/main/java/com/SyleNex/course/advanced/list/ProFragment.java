/*
 * Shows one premium product as a tappable tile inside a list. onCreateView reads a
 * PremiumListTable item from the "proObject" argument, looks up any offer and pay-with-cash record
 * for it, then calls updatePriceText to build the price strings before binding views. The tile
 * then shows one of three states: purchased, plain price, or a discount badge with the list price
 * struck through. Tapping opens the details screen with request code 512, and onActivityResult
 * marks the item purchased when that screen returns OK. The purchase and pending flags are written
 * in onSaveInstanceState and read back in onCreateView.
 */
package com.SyleNex.course.advanced.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.PayWithCash;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.CAPremiumDetailsActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class ProFragment extends CAFragment {
    /**
     * Set only from the fragment arguments in onCreateView; updatePriceText, onActivityResult and
     * the click listener all dereference it, so they rely on it being non-null.
     */
    public PremiumListTable premiumItem;

    public RelativeLayout rootTile;
    public ImageView setting;
    public ImageView tileImage;
    public TextView tileTitle;
    public TextView tileDescription;
    public TextView units;
    public TextView price;

    public JSONObject offer;
    public boolean isPurchased = false;
    public boolean isPending = false;
    public String priceText;
    /**
     * Built by updatePriceText and shown only in the discount branch of onCreateView.
     */
    public SpannableString strikePrice;
    /**
     * Stays empty when no discount applies; updatePriceText fills it only when mrp is positive and
     * differs from the final price.
     */
    public String mrpText = "";
    /**
     * An empty value selects the plain-price display in onCreateView; otherwise it holds a
     * truncated percent such as "20%".
     */
    public String discountPercent = "";
    /**
     * Becomes true only when the offer's status is "true"; the raw discount string is kept in
     * discount whatever the status.
     */
    public boolean offerActive = false;
    public String discount = null;
    public RelativeLayout offerLayout;
    public ImageView offerBadge;
    public TextView couponText;
    public TextView discountText;
    public String country;
    public PayWithCash payWithCash;

    /**
     * Numeric strings are required in the price and mrp fields, since Float.valueOf here sits
     * outside any try and a parse failure propagates to onCreateView.
     */
    public final void updatePriceText() {
        float price = Float.valueOf(premiumItem.featurePrice);
        float mrp = Float.valueOf(premiumItem.featureMrp);
        String currency = premiumItem.featureCurrency;

        // equalsIgnoreCase returns false for null, so an unknown country also takes the
        // international price, mrp and currency.
        if(!"india".equalsIgnoreCase(country)) {
            price = Float.valueOf(premiumItem.internationalPrice);
            mrp = Float.valueOf(premiumItem.internationalMrp);
            currency = premiumItem.internationalCurrency;
        }

        try {
            if(offerActive && offer != null) {
                String discountPercent = offer.optString("discount");
                if(CAUtility.isValidString(discountPercent)) {
                    // The offer discount is a percent taken off the list price, so mrp 500
                    // with discount "20" gives 500 - 100 = 400. A non-numeric discount throws here
                    // and is swallowed, which leaves the unreduced price.
                    price = mrp - ((Float.valueOf(discountPercent) * mrp)/100);
                }
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        // Whole amounts drop the ".0", so 400.0 prints as 400, while 399.5 prints as is; the
        // non-breaking space keeps currency and amount on one line.
        if (price % 1 == 0) {
            this.priceText = currency + "\u00A0" + (int) price;
        } else {
            this.priceText = currency + "\u00A0" + price;
        }

        // With mrp 500 and price 400, priceText becomes the mrp text, a space, then the price
        // text, and discountPercent is 100 * 100 / 500 = "20%". The int cast truncates, so mrp 300
        // and price 200 give "33%".
        if(mrp > 0 && price != mrp) {
            if (mrp % 1 == 0) {
                this.mrpText = currency + "\u00A0" + (int) mrp;
            } else {
                this.mrpText = currency + "\u00A0" + mrp;
            }
            this.priceText = mrpText + " " + priceText;
            discountPercent = (int) ((mrp - price) * 100 / mrp) + "%";
        }

        // priceText starts with mrpText, so the first match is the leading list price and only
        // that part is struck. While mrpText is still empty, indexOf returns 0 and a zero-length
        // span is set.
        int strikeMarkerIndex = priceText.indexOf(mrpText);
        if (strikeMarkerIndex >= 0) {
            strikePrice = new SpannableString(priceText);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            strikePrice.setSpan(strikethroughSpan, strikeMarkerIndex, strikeMarkerIndex + mrpText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 512 is the one passed to startActivityForResult in the tile's click listener. On
        // success the item is stored with featureStatus 1 and the tile is dimmed to 0.54, the same
        // look onCreateView gives a purchased item.
        if (requestCode == 512 && resultCode == Activity.RESULT_OK) {
            price.setText("Purchased");
            isPurchased = true;
            premiumItem.featureStatus = 1;
            PremiumListTable.update(premiumItem, "premium_membership");
            rootTile.setAlpha(0.54f);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater thinInflater = LayoutInflater.from(getActivity());
        View courseView = thinInflater.inflate(R.layout.special_course_fragment, container, false);

        Bundle arg = getArguments();

        // These restored values can still be replaced further down by the stored membership flags
        // for three product names.
        if (savedInstanceState != null) {
            isPurchased = savedInstanceState.getBoolean("isPurchased");
            isPending = savedInstanceState.getBoolean("isPending");
        } else {
            isPurchased = false;
            isPending = false;
        }

        country = CAUtility.getCountry(TimeZone.getDefault());
        if (arg != null) {
            premiumItem = arg.getParcelable("proObject");
            // Without an item, the bare layout is returned and none of the view fields are
            // assigned.
            if (premiumItem == null) {
                return courseView;
            }
            // payWithCash stays null unless the preference string is "true".
            if(isAdded() && "true".equalsIgnoreCase(Preferences.get(getActivity(), "IS_PAY_WITH_CASH_ENABLE", "false"))) {
                payWithCash = PayWithCash.get(premiumItem.featureName);
            }
            try {
                offer = CAUtility.getOfferObject(premiumItem.featureName);
                if (offer != null) {
                    String status = offer.optString("status");
                    discount = offer.optString("discount");
                    if (CAUtility.isValidString(status) && "true".equalsIgnoreCase(status)) {
                        offerActive = true;
                    }
                }
            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

            // This call must come after the offer lookup, because it reads offer and offerActive.
            // It must also come before the display branch below, which reads priceText,
            // strikePrice and discountPercent.
            updatePriceText();

            rootTile = (RelativeLayout) courseView.findViewById(R.id.rootTile);
            tileImage = (ImageView) courseView.findViewById(R.id.tileImage);
            tileTitle = (TextView) courseView.findViewById(R.id.tileTitle);
            tileDescription = (TextView) courseView.findViewById(R.id.tileDescription);
            units = (TextView) courseView.findViewById(R.id.units);
            price = (TextView) courseView.findViewById(R.id.price);
            setting = (ImageView) courseView.findViewById(R.id.setting);

            offerLayout = (RelativeLayout) courseView.findViewById(R.id.offerLayout);
            offerBadge = (ImageView) courseView.findViewById(R.id.offerBadge);
            couponText = (TextView) courseView.findViewById(R.id.couponText);
            discountText = (TextView) courseView.findViewById(R.id.discountText);

            // Adding touch listener for pre-lollipop devices
            if (CAUtility.isPreLollipop()) {
                if(!isAdded()) {
                    return courseView;
                }
                // Dims the tile to 0.7 while pressed or moving and restores it on any other
                // action. Returning false lets the click listener still receive the event.
                rootTile.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            rootTile.setAlpha(0.7f);
                        } else {
                            rootTile.setAlpha(1f);
                        }
                        return false;
                    }
                });
            }

            rootTile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Analytics failures are caught, so the details screen opens even when logging
                    // throws.
                    try {
                        HashMap<String, String> eventProperties = new HashMap<>();
                        eventProperties.put("Item", "Pro:" + premiumItem.featureName);
                        CAUtility.event(getActivity(), "PremiumItemClicked", eventProperties);
                        CAAnalyticsUtility.sendEvent("Premium", "PremiumItemClicked", eventProperties.toString());
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                    Intent openDetailsPage = new Intent(getActivity(), CAPremiumDetailsActivity.class);
                    openDetailsPage.putExtra("product", premiumItem.featureName);
                    openDetailsPage.putExtra("title", premiumItem.featureTitle);
                    startActivityForResult(openDetailsPage, 512);
                    try {
                        CAAnalyticsUtility.saveAppAnalytics(getActivity(), premiumItem.featureName, "card_clicked", "", UserEarning.getUserId(getActivity()), System.currentTimeMillis());
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn)
                            CAUtility.printStackTrace(e);
                    }
                    // getActivity can be null once the fragment is detached, so the transition is
                    // applied only while it is added.
                    if(!isAdded())
                        return;
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
            // The stored membership flags override the restored value for these names, and both
            // Pro names read the same IS_PRO_USER key. Any other product keeps the restored or
            // default flag.
            if ("HelloEnglishGold".equalsIgnoreCase(premiumItem.featureName)) {
                isPurchased = Preferences.get(getActivity(), "IS_GOLD_USER", false);
            } else if ("HelloEnglishPro".equalsIgnoreCase(premiumItem.featureName)) {
                isPurchased = Preferences.get(getActivity(), "IS_PRO_USER", false);
            } else if("HelloEnglishJobsPro".equalsIgnoreCase(premiumItem.featureName)) {
                isPurchased = Preferences.get(getActivity(), "IS_PRO_USER", false);
            }

            tileTitle.setText(premiumItem.featureTitle);
            tileDescription.setText(premiumItem.featureDescription);

            // INVISIBLE hides the unit count but keeps its space in the layout, unlike GONE.
            units.setVisibility(View.INVISIBLE);

            // A purchased item wins over any discount, and an empty discountPercent shows the
            // plain price with no badge.
            if (premiumItem.featureStatus == 1 || isPurchased) {
                price.setText("Purchased");
                offerLayout.setVisibility(View.GONE);
                rootTile.setAlpha(0.54f);
            } else if ("".equalsIgnoreCase(discountPercent)) {
                offerLayout.setVisibility(View.GONE);
                price.setText(priceText);
            } else {
                try {
                    offerBadge.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_purple));
                } catch(Throwable e){
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                offerLayout.setVisibility(View.VISIBLE);
                couponText.setText(discountPercent);
                discountText.setText("OFF");
                // The badge first shows the truncated computed percent. When an active offer has
                // its own discount, that raw string plus "%" replaces it, so "20" shows as "20%".
                if(offerActive && CAUtility.isValidString(discount)) {
                    couponText.setText(discount + "%");
                }
                price.setText(strikePrice);
            }

            if (tileImage != null) {
                // A cached image under the app files directory, named after the feature, is
                // preferred over featureImageName. thumbnail(0.1f) shows a tenth-size preview
                // while the full image loads.
                String filePath = getActivity().getFilesDir() + "/premiumCourses/" + premiumItem.featureName + ".png";
                File file = new File(filePath);
                if (file.exists()) {
                    if(!isAdded()) {
                        return courseView;
                    }
                    Glide.with(this).load(filePath).thumbnail(0.1f).into(tileImage);
                } else {
                    if(!isAdded()) {
                        return courseView;
                    }
                    Glide.with(this).load(premiumItem.featureImageName).thumbnail(0.1f).into(tileImage);
                }
            }

            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings icon only shows a short toast.
                    Toast.makeText(getActivity(), "setting clicked", Toast.LENGTH_SHORT).show();
                }
            });

            // Each isAdded check guards the getActivity call that follows it, since the activity
            // may detach while the view is being built.
            if(!isAdded()) {
                return courseView;
            }
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
            if (typeface != null) {
                if (!isAdded()) {
                    return courseView;
                }
                CAUtility.setFontToAllTextView(getActivity(), courseView, typeface);
            }
            if (!isAdded()) {
                return courseView;
            }
            // Tablets get text sizes adjusted across every text view after any special typeface
            // has been applied.
            if(CAUtility.isTablet(getActivity())) {
                if (!isAdded()) {
                    return courseView;
                }
                CAUtility.setFontSizeToAllTextView(getActivity(), courseView);
            }
        }
        return courseView;
    }

    /**
     * Both hooks from CAFragment are left empty, so scroll-state and visibility changes have no
     * effect on this tile.
     */
    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void setVisibility(boolean visible) {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys are the ones read back at the start of onCreateView.
        savedInstanceState.putBoolean("isPurchased", isPurchased);
        savedInstanceState.putBoolean("isPending", isPending);
    }
}
