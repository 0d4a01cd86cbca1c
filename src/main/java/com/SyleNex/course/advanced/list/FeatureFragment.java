/*
 * Builds and drives one tile in a list of premium features. onCreateView reads the feature row
 * passed in the arguments and looks up any active offer for it. updatePriceText then turns the
 * row's prices and the offer discount into display strings, and the view fields are filled from
 * those. Purchase flags are kept in step between Preferences and the row's featureStatus, and the
 * row is written back to the database on a new background thread each time it changes. A tap
 * routes to a screen chosen by feature name; screens started with request code 512 report back
 * through onActivityResult, which can mark the tile purchased. isPurchased is carried through
 * saved instance state.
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
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.CAProUtility;
import com.SyleNex.proMode.CAPlusFeatureList;
import com.SyleNex.purchase.CABuyCoinsActivity;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class FeatureFragment extends CAFragment {

    /**
     * Row read from the arguments under "featureObject". Click listeners and background threads
     * reach it through getFeature, and its featureStatus is changed in place before the row is
     * written back with PremiumListTable.update.
     */
    public PremiumListTable feature;
    public ImageView settingIcon;
    public TextView priceView;
    public RelativeLayout rootTile;
    public TextView tileTitle;
    public TextView tileDescription;
    public ImageView tileImage;
    /**
     * Restored from saved state. When true, the tile shows "Purchased" whatever the feature name,
     * because of the final "|| isPurchased" in the purchased check.
     */
    public boolean isPurchased = false;
    public RelativeLayout offerLayout;
    public ImageView offerBadge;
    public TextView couponText, discountBadgeText;
    /**
     * Both start empty and stay empty unless updatePriceText finds an MRP above zero that differs
     * from the price. An empty discountText is what makes onCreateView hide the offer layout and
     * show the plain price.
     */
    public String mrpText = "", discountText = "";
    /**
     * Set only by updatePriceText; it holds either the price alone or the MRP followed by the
     * price.
     */
    public String priceText ;
    /**
     * Null until updatePriceText runs; it carries the same text as priceText with the MRP part
     * struck through.
     */
    public SpannableString strikePriceText;
    /**
     * Derived from the default time zone. "india", compared case-insensitively, selects the
     * domestic price fields; any other value selects the international ones.
     */
    public String country;
    /**
     * Set to true only when the offer's "status" is the string "true", compared
     * case-insensitively.
     */
    public boolean hasOffer =false;
    public JSONObject offerObject;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.special_feature_fragment, container, false);
        Bundle bundle = getArguments();
        // A recreated fragment keeps its purchased state; a fresh one always starts as not
        // purchased.
        if(null!=savedInstanceState){
            isPurchased = savedInstanceState.getBoolean("isPurchased");
        }else{
            isPurchased = false;
        }
        country = CAUtility.getCountry(TimeZone.getDefault());
        if (bundle != null) {
            feature = bundle.getParcelable("featureObject");
            String discountVal = null;
            // Without a feature the bare layout is returned, with no text, price or listeners
            // bound.
            if(null ==feature) return view;

            try{
                // Any failure in the offer lookup is swallowed, which leaves hasOffer false so the
                // tile shows the regular price. discountVal keeps the raw offer discount for the
                // coupon badge further down.
                offerObject = CAUtility.getOfferObject(feature.featureName);
                if(null!=offerObject){
                     String status = offerObject.optString("status");
                    discountVal = offerObject.optString("discount");
                     if(CAUtility.isValidString(status) && "true".equalsIgnoreCase(status)){
                         hasOffer = true;
                     }
                }
            }catch (Throwable e){
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }
            // Must run after the offer lookup because it reads hasOffer and offerObject. It parses
            // the price strings outside any try, so those fields must hold valid floats.
            updatePriceText();
            rootTile = view.findViewById(R.id.rootTile);
            tileImage = view.findViewById(R.id.tileImage);
            tileTitle = (TextView) view.findViewById(R.id.tileTitle);
            tileDescription = (TextView) view.findViewById(R.id.tileDescription);
            priceView = view.findViewById(R.id.price);
            settingIcon = (ImageView) view.findViewById(R.id.setting);
            offerLayout = view.findViewById(R.id.offerLayout);
            offerBadge = view.findViewById(R.id.offerBadge);
            couponText = view.findViewById(R.id.couponText);
            discountBadgeText = view.findViewById(R.id.discountText);

            // Gives press feedback on older platforms: the tile dims to alpha 0.7 on down and move
            // events and returns to 1 on any other event. Returning false leaves the event
            // unconsumed so the click listener still fires.
            if(CAUtility.isPreLollipop()){
                if (!isAdded()) {
                    return view;
                }
                rootTile.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN){
                            getRootTile().setAlpha(0.7f);
                        }else{
                            getRootTile().setAlpha(1f);
                        }
                        return false;
                    }
                });
            }
            rootTile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Analytics sits in its own try so a failure there never blocks
                        // navigation.
                        HashMap<String, String> analyticsMap = new HashMap();
                        analyticsMap.put("Item", "Feature:" + getFeature().featureName);
                        CAUtility.event(getActivity(), "PremiumItemClicked", analyticsMap);
                        CAAnalyticsUtility.sendEvent("Premium", "PremiumItemClicked", analyticsMap.toString());

                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    Bundle bundle = new Bundle();
                    // The offer travels as a JSON string, and only while it is active.
                    if(isHasOffer() && null!=getOfferObject()){
                        bundle.putString("offerObject",getOfferObject().toString());
                    }
                    bundle.putParcelable("featureObject", getFeature());


                    try {
                        Intent i;
                        // Each plan name opens the plan detail screen and returns at once, so the
                        // bundle above and the analytics row below are never used for these names.
                        // The gift names add "asGift" to the extras.
                        if ("HelloEnglishPro".equals(getFeature().featureName)) {
                            Bundle proplanBundle = new Bundle();
                            proplanBundle.putString("Location", "Premium");
                            CAProUtility.openPlanDetailActivity(getActivity(), "HelloEnglishPro", proplanBundle, -1);
                            return;
                        } else if ("HelloEnglishPro".equals(getFeature().featureName)) {
                            Bundle proplanBundle = new Bundle();
                            proplanBundle.putString("Location", "Premium");
                            proplanBundle.putBoolean("asGift", true);
                            CAProUtility.openPlanDetailActivity(getActivity(), "HelloEnglishPro", proplanBundle, -1);
                            return;
                        }else if ("HelloEnglishJobsPro".equals(getFeature().featureName)) {
                            Bundle proplanBundle = new Bundle();
                            proplanBundle.putString("Location", "Premium");
                            CAProUtility.openPlanDetailActivity(getActivity(), "HelloEnglishPro", proplanBundle, -1);
                            return;
                        }  else if ("HelloEnglishJobProGift".equals(getFeature().featureName)) {
                            Bundle proplanBundle = new Bundle();
                            proplanBundle.putString("Location", "Premium");
                            proplanBundle.putBoolean("asGift", true);
                            CAProUtility.openPlanDetailActivity(getActivity(), "HelloEnglishPro", proplanBundle, -1);
                            return;
                        } else if ("HelloEnglishPlus".equals(getFeature().featureName)) {
                            if (!isAdded()) {
                                return;
                            }
                            i = new Intent(getActivity(), CAPlusFeatureList.class);
                            bundle.putString("Location", "Premium");
                        }else if ("buy_coins".equals(getFeature().featureName)) {
                            if (!isAdded()) {
                                return;
                            }
                            i = new Intent(getActivity(), CABuyCoinsActivity.class);
                        }else if ("buy_credits".equalsIgnoreCase(getFeature().featureName)) {
                            if (!isAdded()) {
                                return;
                            }
                            i = new Intent(getActivity(), CABuyCreditActivity.class);
                        }else if("adfree".equalsIgnoreCase(getFeature().featureName) || "unlock_lesson".equalsIgnoreCase(getFeature().featureName)){
                            i = new Intent(getActivity(), FeatureIntroScreen.class);
                        }else {
                            // Parses the app's version name as a float and compares it with
                            // minAppVersion. For example, minAppVersion 5.2 against version "5.1"
                            // takes this branch. A version name that is not a plain float, such as
                            // "5.1.3", throws here; the outer catch swallows it and the tap does
                            // nothing.
                            if (isAdded() && getFeature().minAppVersion > Float.valueOf(CAUtility.getAppVersionName(getActivity()))){
                                // Features already owned, or marked "No explore", open a static
                                // description screen instead of the intro. That screen is started
                                // without request code 512, so onActivityResult is never reached
                                // from this path.
                                if (getFeature().featureStatus == 1 || "No explore".equalsIgnoreCase(getFeature().enforceCondition)) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    Intent defaultIntent = new Intent(getActivity(), DefaultFeatureActivity.class);
                                    defaultIntent.putExtra("content", getFeature().content);
                                    defaultIntent.putExtra("image", getFeature().featureName);
                                    defaultIntent.putExtra("imagePath", getFeature().featureImageName);
                                    defaultIntent.putExtra("title", getFeature().featureTitle);
                                    // Price, MRP and currency follow the same country rule as
                                    // updatePriceText.
                                    if("india".equalsIgnoreCase(getCountry())){
                                        defaultIntent.putExtra("price", getFeature().featurePrice);
                                        defaultIntent.putExtra("mrp", getFeature().featureMrp);
                                        defaultIntent.putExtra("currency", getFeature().featureCurrency);
                                    }else{
                                        defaultIntent.putExtra("price", getFeature().internationalPrice);
                                        defaultIntent.putExtra("mrp", getFeature().internationalMrp);
                                        defaultIntent.putExtra("currency", getFeature().internationalCurrency);
                                    }
                                    startActivity(defaultIntent);
                                    if (!isAdded()) {
                                        return;
                                    }
                                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    return;
                                }
                                i = new Intent(getActivity(), FeatureIntroScreen.class);
                            } else {
                                i = new Intent(getActivity(), FeatureIntroScreen.class);
                            }
                        }
                        // Records the card click. A failure here is logged only in debug mode and
                        // does not stop navigation.
                        try{
                            CAAnalyticsUtility.saveAppAnalytics(getActivity(), "premiumFeature", "card_clicked", "", UserEarning.getUserId(getActivity()), System.currentTimeMillis());
                        }catch (Exception e){
                            if(CAUtility.isDebugModeOn){
                                CAUtility.printStackTrace(e);
                            }
                        }
                        i.putExtras(bundle);
                        // 512 is the request code that onActivityResult checks before it will mark
                        // the feature purchased.
                        startActivityForResult(i, 512);
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }catch (Throwable t){
                        if(CAUtility.isDebugModeOn){
                            t.printStackTrace();
                        }
                    }
                }
            });

            tileTitle.setText(getFeature().featureTitle);
            tileDescription.setText(getFeature().featureDescription);
            // Line count is known only after layout, so the check is posted. A title on two lines
            // limits the description to 1 line; a title on three lines gives 0.
            tileTitle.post(new Runnable() {
                @Override
                public void run() {
                    int line = getTileTitle().getLineCount();
                    if (line > 1) {
                        getTileDescription().setMaxLines(3 - line);
                    }
                }
            });


            // The stored status is overwritten from the pro preference on every view creation. The
            // thread writes the same object that getFeature returns, so it saves the status just
            // set.
            if ("HelloEnglishPro".equalsIgnoreCase(feature.featureName)) {
                // Check subscription status
                if (!isAdded()) {
                    return view;
                }
                if(Preferences.get(getActivity(),"IS_PRO_USER",false)){
                    feature.featureStatus = 1;
                }else{
                    feature.featureStatus = 0;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PremiumListTable.update(getFeature(), getFeature().featureCategory);
                    }
                }).start();
            }

            // Same sync as above, driven by the plus preference.
            if ("HelloEnglishPlus".equalsIgnoreCase(feature.featureName)) {
                // Check subscription status
                if (!isAdded()) {
                    return view;
                }
                if(Preferences.get(getActivity(),"IS_PLUS_USER",false)){
                    feature.featureStatus = 1;
                }else{
                    feature.featureStatus = 0;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PremiumListTable.update(getFeature(), getFeature().featureCategory);
                    }
                }).start();
            }


            // Same sync, driven by the ad-free preference.
            if ("adfree".equalsIgnoreCase(feature.featureName)) {
                // Check subscription status
                if(!isAdded()) {
                    return view;
                }
                if(Preferences.get(getActivity(),"AD_FREE_USER",false)){
                    feature.featureStatus = 1;
                }else{
                    feature.featureStatus = 0;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PremiumListTable.update(getFeature(), getFeature().featureCategory);
                    }
                }).start();

            }
            // Same sync, driven by the unlocked-lessons preference.
            if ("unlock_lesson".equalsIgnoreCase(feature.featureName)) {
                // Check subscription status
                if(!isAdded()) {
                    return view;
                }
                if(Preferences.get(getActivity(),"IS_UNLOCK_LESSONS",false)){
                    feature.featureStatus = 1;
                }else{
                    feature.featureStatus = 0;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PremiumListTable.update(getFeature(), getFeature().featureCategory);
                    }
                }).start();
            }
            // Java groups this as (known name && featureStatus == 1) || isPurchased. For example,
            // a "buy_coins" tile with isPurchased true still shows "Purchased".
            if (("adfree".equalsIgnoreCase(feature.featureName) || "unlock_lesson".equalsIgnoreCase(feature.featureName) || "HelloEnglishPro".equalsIgnoreCase(feature.featureName) || "HelloEnglishPlus".equalsIgnoreCase(feature.featureName)) && feature.featureStatus == 1 || isPurchased) {
                priceView.setText("Purchased");
                // The pro and plus tiles stay clickable while dimmed; all other purchased tiles
                // are disabled.
                if (!"HelloEnglishPro".equalsIgnoreCase(feature.featureName) && !"HelloEnglishPlus".equalsIgnoreCase(feature.featureName)) {
                    rootTile.setEnabled(false);
                }
                rootTile.setAlpha(0.54f);
                // Writes the purchased state back to preferences, so the flags and the row agree
                // on the next visit.
                if("adfree".equalsIgnoreCase(feature.featureName)){
                    if(!isAdded()) {
                        return view;
                    }
                    Preferences.put(getActivity(),"AD_FREE_USER",true);
                }
                if("unlock_lesson".equalsIgnoreCase(feature.featureName)){
                    if(!isAdded()) {
                        return view;
                    }
                    Preferences.put(getActivity(),"IS_UNLOCK_LESSONS",true);
                }
                if("HelloEnglishPro".equalsIgnoreCase(feature.featureName)){
                    if(!isAdded()) {
                        return view;
                    }
                    Preferences.put(getActivity(),"IS_PRO_USER",true);
                }

                if("HelloEnglishPlus".equalsIgnoreCase(feature.featureName)){
                    if(!isAdded()) {
                        return view;
                    }
                    Preferences.put(getActivity(),"IS_PLUS_USER",true);
                }
                // An owned feature never shows a discount badge.
                offerLayout.setVisibility(View.GONE);

            } else {
                // For a pro user, the ad-free and unlock-lesson tiles are dimmed but left enabled.
                if (Preferences.get(getActivity(),"IS_PRO_USER",false) && ("adfree".equalsIgnoreCase(feature.featureName) || "unlock_lesson".equalsIgnoreCase(feature.featureName))) {
                    rootTile.setAlpha(0.54f);
                }
                // An empty discountText means there is no markdown, so only the plain price is
                // shown.
                if("".equalsIgnoreCase(discountText)){
                    offerLayout.setVisibility(View.GONE);
                    priceView.setText(priceText);
                }else{
                    //Add a discount text.
                    try {
                        offerBadge.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_green));
                    } catch (Throwable t) {
                        if(CAUtility.isDebugModeOn){
                            t.printStackTrace();
                        }
                    }
                    offerLayout.setVisibility(View.VISIBLE);
                    couponText.setText(discountText);
                    discountBadgeText.setText("OFF");
                    // An active offer shows its own discount value instead of the computed
                    // percentage; for example, "20" becomes "20%".
                    if(hasOffer && CAUtility.isValidString(discountVal)){
                        couponText.setText(discountVal+"%");
                    }
                    // Shows the struck-through MRP followed by the selling price.
                    priceView.setText(strikePriceText);
                }
            }


            if (tileImage != null) {
                // A cached image under premiumCourses named after the feature is preferred.
                // Otherwise featureImageName is handed to Glide as the source.
                String imagePath = getActivity().getFilesDir() + "/premiumCourses/" + getFeature().featureName + ".png";
                if (new File(imagePath).exists()) {
                    // 0.1 is the thumbnail value
                    if (!isAdded()) {
                        return view;
                    }
                    Glide.with(this).load(imagePath).thumbnail(0.1f).into(tileImage);
                } else {
                    if (!isAdded()) {
                        return view;
                    }
                    Glide.with(this).load(getFeature().featureImageName).thumbnail(0.1f).into(tileImage);
                }
            }

            settingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the setting icon only shows a toast.
                    Toast.makeText(getActivity(), "setting clicked", Toast.LENGTH_SHORT).show();
                }
            });

            if (!isAdded()) {
                return view;
            }
            // Runs after all text is set, so the special typeface reaches every TextView in the
            // tile.
            Typeface tf = Defaults.getSpecialLanguageTypeface(getActivity());
            if (tf != null) {
                if (!isAdded()) {
                    return view;
                }
                CAUtility.setFontToAllTextView(getActivity(), view, tf);
            }

            // Setting font size for tablets.
            if (!isAdded()) {
                return view;
            }
            // Tablets get larger text across the whole tile.
            if (CAUtility.isTablet(getActivity())) {
                if (!isAdded()) {
                    return view;
                }
                CAUtility.setFontSizeToAllTextView(getActivity(), view);
            }
        }

        return view;
    }

    /**
     * Fills priceText, mrpText, discountText and strikePriceText from the feature row, the country
     * and the active offer. Worked example: MRP 500 with an offer discount of "20" gives price 500
     * − 20×500/100 = 400, priceText "Rs 500 Rs 400", discountText "20%", and a strike over "Rs
     * 500" at index 0.
     */
    private void updatePriceText() {
        float price=Float.valueOf(feature.featurePrice);
        float mrp=Float.valueOf(feature.featureMrp);
        String currency= feature.featureCurrency;
        // Any country other than India replaces all three values with the international ones.
        if(!"india".equalsIgnoreCase(country)){
            price=Float.valueOf(feature.internationalPrice);
            mrp=Float.valueOf(feature.internationalMrp);
            currency= feature.internationalCurrency;
        }

        try{
            // An active offer recomputes the price from the MRP and ignores the stored selling
            // price. An unparseable discount is swallowed, and the stored price is kept.
            if(hasOffer && null!=offerObject){
                String discount =offerObject.optString("discount");
                if(CAUtility.isValidString(discount)){
                    float discountVal=Float.valueOf(discount);
                    price = mrp-discountVal*mrp/100;
                }
            }
        }catch (Throwable e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
            // Whole amounts drop the decimal part: 99.0 prints as "99", while 99.5 stays "99.5". A
            // no-break space joins the currency and the amount.
            if ((price % 1) == 0) {
                priceText = currency + "\u00A0" + ((int) price);
            } else {
                priceText = currency + "\u00A0" + price;
            }

            // The MRP is shown only when it is positive and differs from the price; otherwise
            // mrpText and discountText stay empty.
            if ((mrp > 0) && (price != mrp)) {
                if ((mrp % 1) == 0) {
                    mrpText = currency + "\u00A0" + ((int) mrp);
                } else {
                    mrpText = "" + currency + "\u00A0" + mrp;
                }

                priceText = mrpText + " " + priceText;
                // The percentage is truncated, not rounded. For example, MRP 300 and price 199
                // give 99×100/300 = 33, so "33%".
                discountText = ((int) (((mrp - price) * 100) / mrp)) + "%";
            }
            // With an empty mrpText, indexOf returns 0 and the span has zero length.
            // strikePriceText is only displayed when discountText is non-empty, so this causes no
            // visible strike.
            int strikeIndex = priceText.indexOf(mrpText);
            if (strikeIndex >= 0) {
                strikePriceText = new SpannableString(priceText);
                StrikethroughSpan span = new StrikethroughSpan();
                strikePriceText.setSpan(span, strikeIndex, strikeIndex + mrpText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
    }


    @Override
    public void setVisibility(boolean showToUser) {

    }

    /**
     * Acts only on request code 512 with RESULT_OK; any other result leaves the tile as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean errorReceived = false;
        if (requestCode == 512 && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    String key = "featureObject";
                    if (bundle.containsKey(key)) {
                        // The returned copy's featureStatus decides whether the purchase
                        // succeeded. The fragment's own field is the one later saved to the
                        // database.
                        PremiumListTable feature = bundle.getParcelable(key);
                        // priceView is null when a result arrives before the view has been built;
                        // in that case the tile is left alone.
                        if (priceView != null && feature.featureStatus == 1) {
                            priceView.setText("Purchased");
                            // Adfree and unlocklesson has now been turned on
                            if ("adfree".equalsIgnoreCase(this.feature.featureName)) {
                                if (!isAdded()) {
                                    return;
                                }
                                Preferences.put(getActivity(),"AD_FREE_USER", true);
                            }
                            if ("unlock_lesson".equalsIgnoreCase(feature.featureName)) {
                                if (!isAdded()) {
                                    return;
                                }
                                Preferences.put(getActivity(),"IS_UNLOCK_LESSONS", true);
                            }

                            if ("HelloEnglishPro".equalsIgnoreCase(feature.featureName) || "HelloEnglishJobsPro".equalsIgnoreCase(feature.featureName)) {
                                if (!isAdded()) {
                                    return;
                                }
                                Preferences.put(getActivity(),"IS_PRO_USER", true) ;
                            }

                            // Kept in saved state, so the tile still reads "Purchased" after it is
                            // recreated.
                            isPurchased = true;
                            if(rootTile !=null) {

                                if(!"HelloEnglishPro".equalsIgnoreCase(this.feature.featureName)
                                        && !"HelloEnglishJobsPro".equalsIgnoreCase(this.feature.featureName)){
                                    rootTile.setEnabled(false);
                                }

                                rootTile.setAlpha(0.54f);
                            }
                            // Set before the background write below, so the stored row is saved as
                            // owned.
                            this.feature.featureStatus = 1;
                        } else {
                            // Not yet owned: shows the returned copy's plain price, with no strike
                            // and no badge.
                            if ("india".equalsIgnoreCase(country)) {
                                priceView.setText(feature.featureCurrency + " " + feature.featurePrice);
                            } else {
                                priceView.setText(feature.internationalCurrency + " " + feature.internationalPrice);
                            }
                        }

                        // Saves the fragment's own row, not the returned copy, whatever the branch
                        // above.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PremiumListTable.update(getFeature(), getFeature().featureCategory);
                            }
                        }).start();
                    }
                } else {
                    errorReceived = true;
                }
            } else {
                errorReceived = true;
            }

            // An OK result with no intent or no extras still marks the feature owned and dims the
            // tile.
            if(errorReceived && null!=this.feature){
                this.feature.featureStatus = 1;
                rootTile.setAlpha(0.54f);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PremiumListTable.update(getFeature(), getFeature().featureCategory);
                    }
                }).start();
            }
        }
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the purchased flag is saved; the offer and price text are rebuilt in onCreateView.
        outState.putBoolean("isPurchased",isPurchased);
    }

    /**
     * The anonymous listeners, the posted Runnable and the threads all read fields through these
     * accessors. Each call reads the current value, so changes made after a listener was created
     * are seen.
     */
    private PremiumListTable getFeature() {
        return feature;
    }

    private TextView getTileTitle() {
        return tileTitle;
    }


    private TextView getTileDescription() {
        return tileDescription;
    }

    private RelativeLayout getRootTile() {
        return rootTile;
    }

    private boolean isHasOffer(){
        return hasOffer;
    }

    private JSONObject getOfferObject(){
        return offerObject;
    }

    private String getCountry() {
        return country;
    }
}
