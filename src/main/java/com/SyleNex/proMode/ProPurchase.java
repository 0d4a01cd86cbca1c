/*
 * Builds the paywall panel that covers a screen when a user reaches a Pro feature, and wires its
 * buttons. The constructors decide by location whether to render the panel inline through
 * setupLayout or to open the full-screen plans activity and finish the current one. setupLayout
 * reads the stored plan JSON, derives the price, currency, base price, discount and per-month
 * figures into fields, fills the panel's texts and binds taps that open feature-list screens with
 * request code 512. setCourseLayout relabels the same views for a paid course, so it must run
 * after setupLayout. Payment results arrive through onSuccess or onError, which forward to an
 * optional PaymentListener.
 */
package com.SyleNex.proMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CATextViewWithImages;
import com.SyleNex.premium.CAGeneralProPlanPurchasedActivity;
import com.SyleNex.premium.CAPlansActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.purchase.ECommerceTracking;
import com.SyleNex.tasks.DailyTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and the price state for one panel; most fields are public and are filled by
 * setupLayout.
 */
public class ProPurchase {
    public RelativeLayout nonProLayout, headerLayout;
    public TextView proPurchaseText, proPlanText, proPackageText ;
    /**
     * Fallback local and international prices, used when no plan JSON is stored or it fails to
     * parse; setupLayout resets them to these values before parsing.
     */
    public String price="1800", internationalPrice="19", internationalPriceDollar;
    /**
     * Becomes "true" only when the plan's packagePrice and packagePriceFull are both present and
     * differ; otherwise it stays empty.
     */
    public String packagePriceChanged = "";
    public CATextViewWithImages proText;
    public ImageView proImage;
    public PaymentListener paymentListener;
    /**
     * When true, setupLayout shows the break variant, which formats featureText with day numbers
     * and adds a cancel button.
     */
    public boolean purchased;
    public String location;
    public Activity activity;
    public String featureText;
    /**
     * Passed to Glide as the image to load into proImage.
     */
    public int productId;
    public View rootView;
    public String countryCode;
    public String packageName;
    public String priceAmount;
    /**
     * Left at 0 when the free trial was already used or the plan names no trial period; a positive
     * value selects the trial wording of the package text.
     */
    public int freeTrialDays;
    public String basePrice;
    /**
     * Price before discount; 0 means no discount applied, which suppresses the struck-through
     * price.
     */
    public float fullPrice;
    public String priceCurrencyIso = "";
    public String priceCurrency = "";
    /**
     * True only when the monthly plan replaced the yearly one; it switches per-month math to a
     * divisor of 1 and the success screen to a validity of one month.
     */
    public boolean monthlyPlan = false;
    public String currencyCode;



    /**
     * Opens the plans screen and finishes the calling activity for any location not handled
     * inline, so the other instance methods depend on fields that only the inline branch sets.
     */
    public  ProPurchase(Activity activity, View rootView, String featureText, int productId, String location) {
        // Video lessons, any location containing CourseDetails, the course list and the homework
        // tile get the inline panel.
        if("VideoLesson".equalsIgnoreCase(location) || location.contains("CourseDetails") || "CourseDetails".equalsIgnoreCase(location) || "CourseDetails_List".equalsIgnoreCase(location) || "Homework_Tile".equalsIgnoreCase(location)) {
            setupLayout(activity, rootView, featureText, productId, location);
        } else {
            Intent intent = new Intent(activity, CAPlansActivity.class);
            intent.putExtra("showFullScreen", true);
            intent.putExtra("calledFrom", location);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            activity.finish();
        }
    }


    /**
     * Stores purchased before setupLayout runs, because setupLayout reads it to choose the break
     * variant.
     */
    public ProPurchase(Activity activity, View rootView, String featureText, int productId, String location, boolean purchased) {
        this.purchased = purchased;

        // Unlike the other constructor, only a video lesson location (any case) stays inline here.
        if("VideoLesson".equalsIgnoreCase(location)) {
            setupLayout(activity, rootView, featureText, productId, location);
        } else {
            Intent intent = new Intent(activity, CAPlansActivity.class);
            intent.putExtra("showFullScreen", true);
            intent.putExtra("calledFrom", location);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            activity.finish();
        }
    }

    /**
     * Caches the arguments and views, then computes the prices; the order matters because later
     * steps read fields set by earlier ones.
     */
    public final void setupLayout(final Activity activity, View rootView, String featureText, int productId, String location) {
        this.activity = activity;
        this.location = location;
        this.featureText = featureText;
        this.productId = productId;
        this.rootView = rootView;

        nonProLayout = (RelativeLayout) rootView.findViewById(R.id.nonProLayout);
        proImage = (ImageView) rootView.findViewById(R.id.pro_image);
        proText = (CATextViewWithImages) rootView.findViewById(R.id.pro_text);
        proPurchaseText = (TextView) rootView.findViewById(R.id.pro_purchase);
        proPlanText = (TextView) rootView.findViewById(R.id.pro_plan);
        proPackageText = (TextView) rootView.findViewById(R.id.pro_package);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.nonProTopHeader);


        // The country derived from the device time zone decides between the local and
        // international prices below.
        countryCode = CAUtility.getCountry(TimeZone.getDefault());
        price = "1800";
        internationalPrice = "19";
        priceAmount = price;
        currencyCode = "INR";

        // The free trial period is read only while the trial has not been used.
        boolean isFree = CAUtility.isFreeTrialUsed(activity);

        if(location.equals("RapidFire")){
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        // The final plan key wins; the older KEY_PRO_PLAN is consulted only when the final one is
        // empty.
        String proPlan = Preferences.get(activity, "KEY_PRO_PLAN_FINAL", "");

        if (!CAUtility.isValidString(proPlan)) {
            proPlan = Preferences.get(activity, "KEY_PRO_PLAN", "");
        }

        try {
            if(CAUtility.isValidString(proPlan)) {
                JSONObject plan = new JSONObject(proPlan);
                JSONObject yearly = plan.getJSONObject("yearly");
                String planType = Preferences.get(activity, "PAYWALL_PLAN_TYPE", "");

                // The monthly object replaces the yearly one only when the paywall type is
                // monthly, the plan has a non-empty monthly entry and the location is a course or
                // homework one; video lessons always keep the yearly plan.
                if (planType.equals("monthly") && plan.has("monthly")) {
                    JSONObject monthly = plan.getJSONObject("monthly");
                    if (monthly != null && monthly.length() > 0) {
                        if ("CourseDetails".equalsIgnoreCase(location) || location.contains("CourseDetails") || "CourseDetails_List".equalsIgnoreCase(location) || "Homework_Tile".equalsIgnoreCase(location)) {
                            monthlyPlan = true;
                            yearly = monthly;
                        }
                    }
                }
                price = yearly.optString("price", price);
                // priceCurrency holds the plan's display currency, and the ISO code falls back to
                // it when priceCurrencyISO is absent.
                priceCurrencyIso = priceCurrency = yearly.optString("priceCurrency", "");
                priceCurrencyIso = yearly.optString("priceCurrencyISO", priceCurrency);
                packageName =  yearly.optString("package", packageName);
                internationalPrice =  yearly.optString("internationalPrice", internationalPrice);
                // Defaults to the international price; in India it is later overwritten with the
                // local amount.
                internationalPriceDollar = yearly.optString("internationalPrice_doller", internationalPrice);
                if(!isFree) {
                    freeTrialDays = CAUtility.getDaysFromText(yearly.optString("freeTrialPeriod", "NA"));
                }

                String discountString = yearly.optString("discount", "0");
                // Recovers the undiscounted price from the discount percent: a local price of 1800
                // with a discount of 25 gives 1800*100/75 = 2400.
                if(Float.valueOf(discountString) > 0) {
                    fullPrice = (Float.valueOf("india".equalsIgnoreCase(countryCode) ? price : internationalPrice)*100)/(100 - Float.valueOf(discountString));
                    String offerString = yearly.optString("offerString", activity.getString(R.string.most_popular));
                }
                String packagePrice = yearly.optString("packagePrice", "");
                String packagePriceFull = yearly.optString("packagePriceFull", packagePrice);
                // Both prices must be present for the changed flag to be considered.
                if(CAUtility.isValidString(packagePrice) && CAUtility.isValidString(packagePriceFull)) {
                    if(!packagePrice.equalsIgnoreCase(packagePriceFull)) {
                        packagePriceChanged = "true";
                    }
                }
                String basePricePlan = yearly.optString("basePrice");
                // In India a plan basePrice is used as given; elsewhere the base price is derived
                // from the package price and its tax percent.
                if("india".equalsIgnoreCase(countryCode) && CAUtility.isValidString(basePricePlan)) {
                    basePrice = basePricePlan;
                } else {

                    String taxPlan = yearly.optString("tax");
                    try {
                        if (CAUtility.isValidString(taxPlan)) {
                            float tax = Float.parseFloat(taxPlan);
                            float packagePriceValueFloat = Float.valueOf(packagePrice);
                            // Strips tax from the package price: packagePrice 1180 with tax 18
                            // gives round(1180*100/118) = 1000. An empty packagePrice throws
                            // inside this try, leaving basePrice unchanged.
                            int basePriceValue = Math.round(packagePriceValueFloat * 100 / (100 + tax));
                            basePrice = basePriceValue + "";

                        }
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) e.printStackTrace();
                    }
                }

                // India uses the local price and mirrors it into the dollar field; other countries
                // use the international price with the currency string from resources.
                if("india".equalsIgnoreCase(countryCode)) {
                    priceAmount = price;
                    internationalPriceDollar = priceAmount;

                } else {
                    priceAmount = internationalPrice;
                    currencyCode = this.activity.getString(R.string.pro_currency_international);

                }

                // A non-empty packagePrice overrides both choices above and takes the plan's own
                // currency.
                if(CAUtility.isValidString(packagePrice)) {
                    priceAmount = packagePrice;
                    currencyCode = priceCurrency;
                }
                // Without a usable base price, the final charged amount serves as one.
                if(!CAUtility.isValidString(basePrice)) {
                    basePrice = priceAmount;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A yearly price is spread over twelve months: 1800 gives 150, and 19 gives about 1.5833.
        float perMonth = Float.valueOf(priceAmount) /12;
        if(monthlyPlan) {
            perMonth = Float.valueOf(priceAmount) /1;
        }

        // Whole amounts print without decimals ("150"); others print with two places ("1.58").
        String perMonthString = perMonth % 1 == 0 ? String.valueOf((int)perMonth) : String.format(Locale.US, "%.2f", perMonth);

        // The plan's currency symbol wins over the currency code chosen above.
        String packageString = currencyCode;
        if(CAUtility.isValidString(priceCurrency)) {
            packageString = priceCurrency;
        }

        // The ISO code falls back to the displayed currency so that it is never left empty here.
        if(!CAUtility.isValidString(priceCurrencyIso)) {
            priceCurrencyIso = packageString;
        }

        // The struck-through price is shown only when a discount produced fullPrice and the
        // charged amount is below it, for example 200 per month struck through beside 150.
        if(fullPrice > 0 && Float.valueOf(priceAmount) < fullPrice) {
            float perMonthFull = fullPrice /12;
            if(monthlyPlan) {
                perMonthFull = fullPrice/1;
            }
            String perMonthStringFull = packageString + (perMonthFull % 1 == 0 ? String.valueOf((int)perMonthFull) : String.format(Locale.US, "%.2f", perMonthFull));

            String priceWithDiscount = String.format(Locale.US, this.activity.getString(R.string.pro_monthly_packages), perMonthStringFull, packageString + perMonthString);
            // The strike-through span covers the first occurrence of the full-price text inside
            // the formatted template.
            int startIndex = priceWithDiscount.indexOf(perMonthStringFull);
            SpannableString spanText = new SpannableString(priceWithDiscount);
            spanText.setSpan(new StrikethroughSpan(), startIndex, startIndex + perMonthStringFull.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            proPackageText.setText(spanText);
        } else if(freeTrialDays > 0) {
            proPackageText.setText(String.format(Locale.US, this.activity.getString(R.string.pro_monthly_packages), packageString, perMonthString));
        } else {
            proPackageText.setText(String.format(Locale.US, this.activity.getString(R.string.pro_package), packageString, perMonthString));
        }
        // In the break variant, featureText must be a format string taking two integers: the
        // current day and the day of the next break.
        if(purchased) {
            nonProLayout.setBackgroundResource(R.drawable.pro_purchased);
            DailyTask dailyTask = new DailyTask(activity);
            int currentDay = dailyTask.getCurrentDay();
            int proScreenDelta = CAUtility.getProBlockScreenDelta(activity);
            int completedLevels = Preferences.get(activity, "LEVEL_COMPLETED_COUNT", 0);
            // With current day 5, a delta of 10 and 3 completed levels, the next break falls on
            // day 5 + (10 - 3) = 12.
            int secondBreakDay = currentDay + (proScreenDelta - completedLevels);
            this.featureText = String.format(Locale.US, this.featureText, currentDay, secondBreakDay);
            proText.setText(this.featureText);
            rootView.findViewById(R.id.block_title).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cancelPro).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.cancelPro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideNonProLayout();
                }
            });
        } else {
            // Prefixes an image tag naming pro_white_badge; the image size is set before the text
            // is assigned.
            String proText = "[img src=pro_white_badge/] Feature : " + featureText;
            this.proText.setImageSize(70);
            this.proText.setText(proText);
        }
        nonProLayout.setVisibility(View.VISIBLE);
        // The empty handler consumes taps so they do not reach views underneath the panel.
        nonProLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Nothing, just consuming the click
                 */
            }
        });

        // Loads the product image as a circle, bypassing the disk cache.
        Glide.with(this.activity).load(productId).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.circleCropTransform()).into(proImage);


        proPackageText.setVisibility(View.VISIBLE);
        proPlanText.setVisibility(View.VISIBLE);
        proPurchaseText.setText(this.activity.getString(R.string.pro_other_features).toUpperCase(Locale.US));
        proPurchaseText.setText("UPGRADE TO PRO");

        // Hide Pro Package details in VideoLessons
        if(location != null && location.contains("VideoLesson")) {
            float textSize = proPurchaseText.getPaint().measureText(proPurchaseText.getText().toString());
            Shader shader = new LinearGradient(0, 0, textSize, proPurchaseText.getTextSize(), new int[] {Color.parseColor("#ba4a96"), Color.parseColor("#784592")}, null, android.graphics.Shader.TileMode.CLAMP);
            proPurchaseText.getPaint().setShader(shader);

            proPackageText.setVisibility(View.GONE);
            proPlanText.setVisibility(View.GONE);
        }

        // The per-month text is fixed when the layout is built, while the price amount and plan
        // type are read from fields at tap time.
        String finalPerMonthString = perMonthString;
        proPurchaseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pro users get a toast and nothing else happens.
                if (Preferences.get(getActivity(ProPurchase.this), "IS_PRO_USER", false)) {
                    Toast.makeText(getActivity(ProPurchase.this), "Already Pro User", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("Location", getLocation(ProPurchase.this));

                CAUtility.addProFunnelEventsToDB("ProPopularPlanClicked", getLocation(ProPurchase.this));

                CAUtility.event(getActivity(ProPurchase.this), "ProPopularPlanClicked", hashMap);


                String updatedPlan = String.format(Locale.US, "Yearly plan for %1$s %2$s/- (%3$s %4$s/month)", priceCurrency, getPriceAmount(ProPurchase.this), priceCurrency, finalPerMonthString);

                if(isMonthlyPlan(ProPurchase.this)) {
                    updatedPlan = String.format(Locale.US, "Quarterly plan for 1 month for %1$s %2$s/- (%3$s %4$s/month)", priceCurrency, getPriceAmount(ProPurchase.this), priceCurrency, finalPerMonthString);
                }

                Intent intent = new Intent(getActivity(ProPurchase.this), CAProFeaturesList.class);
                // A screen type of "2", which is also the default, opens the newer feature list;
                // any other value opens the older one.
                String screenType = Preferences.get(getActivity(ProPurchase.this), "PRO_PURCHASE_SCREEN_TYPE", "2");
                if ("2".equalsIgnoreCase(screenType)) {
                    intent = new Intent(getActivity(ProPurchase.this), CAProFeatureListNew.class);
                }

                intent.putExtra("Location", getLocation(ProPurchase.this) );

                getActivity(ProPurchase.this).startActivityForResult(intent, 512);
                getActivity(ProPurchase.this).overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });


        proPlanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(ProPurchase.this), CAProFeaturesList.class);
                String screenType = Preferences.get(getActivity(ProPurchase.this), "PRO_PURCHASE_SCREEN_TYPE", "2");
                if ("2".equalsIgnoreCase(screenType)) {
                    intent = new Intent(getActivity(ProPurchase.this), CAProFeatureListNew.class);
                }
                // The "_full" suffix lets the feature screen tell a tap on the plan text from a
                // tap on the upgrade button.
                intent.putExtra("Location", getLocation(ProPurchase.this) + "_full");

                getActivity(ProPurchase.this).startActivityForResult(intent, 512);
                getActivity(ProPurchase.this).overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        // Logs one product impression for each time setupLayout runs.
        ECommerceTracking.impression(this.activity, CAUtility.getProProductName(), CAUtility.getProProductName(), this.location);
    }



    /**
     * Returns early when the panel is already visible, so the slide-in is not replayed.
     */
    public void showNonProLayout() {
        if(nonProLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_in_200ms);

        nonProLayout.setVisibility(View.VISIBLE);
        nonProLayout.startAnimation(animation);
    }

    /**
     * The view becomes GONE only when the slide-out finishes, so the animation stays visible; an
     * INVISIBLE panel passes the guard and still animates.
     */
    public void hideNonProLayout() {
        if(nonProLayout.getVisibility() == View.GONE) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_out_200ms);
        nonProLayout.startAnimation(animation);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                getNonProLayout(ProPurchase.this).setVisibility(View.GONE);
            }
        });
    }

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    public boolean isVisible() {
        return nonProLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * These static accessors let the anonymous listeners read the enclosing instance's fields at
     * tap time, not at binding time.
     */
    public static Activity getActivity(ProPurchase proPurchase) {
        return proPurchase.activity;
    }

    public static String getLocation(ProPurchase proPurchase) {
        return proPurchase.location;
    }

    public static String getPriceAmount(ProPurchase proPurchase) {
        return proPurchase.priceAmount;
    }

    public static boolean isMonthlyPlan(ProPurchase proPurchase) {
        return proPurchase.monthlyPlan;
    }

    public static RelativeLayout getNonProLayout(ProPurchase proPurchase) {
        return proPurchase.nonProLayout;
    }

    public void setOnPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    /**
     * Notifies the listener first, then hides the progress bar in rootView and shows a toast.
     */
    public void onError() {
        if (paymentListener != null) {
            paymentListener.onError();
        }
        rootView.findViewById(R.id.pro_progressBar).setVisibility(View.GONE);
        Toast.makeText(activity, "Payment error, try again", Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the user as Pro and broadcasts a list refresh before deciding which screen to show.
     */
    public void onSuccess(String paymentId) {
        // The id forwarded to the listener and the purchase screen is the stored PAYMENT_ID
        // preference, not the paymentId argument.
        String paymentID = Preferences.get(activity, "PAYMENT_ID", "");
        nonProLayout.setVisibility(View.GONE);
        Preferences.put(activity, "IS_PRO_USER", true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_REFRESH_LIST").putExtra("EXTRA_ORG", 0));

        try {
            // Once the success message has been shown, later successes only notify the listener;
            // otherwise the purchased screen opens with a validity that depends on monthlyPlan.
            if(Preferences.get(activity, "IS_PRO_SUCCESS_MSG_SHOWN", false)) {
                if (paymentListener != null) {
                    paymentListener.onSuccess(paymentID);
                }
                return;
            }

            Intent intent = new Intent(activity, CAGeneralProPlanPurchasedActivity.class);
            if (monthlyPlan) {
                intent.putExtra("validity", "1 month");
            } else {
                intent.putExtra("validity", "12 months");
            }
            intent.putExtra("paymentId", paymentID);
            intent.putExtra("productName", "HelloEnglishPro");
            intent.putExtra("productTitle", "Hello English Pro");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            if (paymentListener != null) {
                paymentListener.onSuccess(paymentID);
            }

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
    }

    /**
     * Relabels the panel for buying a single course beside the Pro upgrade; it relies on
     * basePrice, priceCurrency and priceCurrencyIso from setupLayout.
     */
    public void setCourseLayout(final String finalPriceAmount, final String currencyCode, final String courseTitle, final String productName, final String paymentPackage, final String billingOffer) {

        // Integer division: a base price of 1000 shows as 83 per month. basePrice must be an
        // integer string.
        String monthlyDiscountedPrice = (Integer.valueOf(basePrice) / 12) +"";
        String monthlyDiscountedPriceWithCurrency = monthlyDiscountedPrice + "/month";
        proPurchaseText.setText("Upgrade to Pro for " + priceCurrency + " " + monthlyDiscountedPriceWithCurrency);
        proPlanText.setText("Buy this course for " + currencyCode + " " + finalPriceAmount);

        // INVISIBLE keeps the package line's space in the layout; the badge is looked up in the
        // activity, not in rootView.
        proPackageText.setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.pro_badge).setVisibility(View.GONE);

        proPlanText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The course price is sent as both the local and the international amount,
                    // under the fixed location "AllCourses".
                    Intent intent = new Intent(getActivity(ProPurchase.this), CAPaymentOptionActivity.class);
                    String description = courseTitle + " for " + currencyCode + " " + finalPriceAmount;
                    intent.putExtra("amount", finalPriceAmount);
                    intent.putExtra("internationalAmount", finalPriceAmount);
                    intent.putExtra("currency", currencyCode);
                    intent.putExtra("location", "AllCourses");
                    intent.putExtra("description", description);
                    intent.putExtra("productName", productName);
                    intent.putExtra("paymentPackage", paymentPackage);
                    intent.putExtra("eventPrice", finalPriceAmount);
                    intent.putExtra("validity", "Course");
                    intent.putExtra("currencyISO", priceCurrencyIso);
                    intent.putExtra("billingOffer", billingOffer);
                    getActivity(ProPurchase.this).startActivityForResult(intent, 512);
                    getActivity(ProPurchase.this).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) e.printStackTrace();
                }
            }
        });

        // Replaces the upgrade handler set in setupLayout with one that opens the fragment-based
        // feature list.
        proPurchaseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(ProPurchase.this), CAProFeatureFragmentListActivity.class);
                intent.putExtra("Location", getLocation(ProPurchase.this));
                intent.putExtra("isCalledFromActivity", true);
                intent.putExtra("calledFrom", getLocation(ProPurchase.this));
                getActivity(ProPurchase.this).startActivityForResult(intent, 512);
                getActivity(ProPurchase.this).overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

    }


    /**
     * Callback for the payment outcome; onSuccess receives the stored payment id.
     */
    public interface PaymentListener {
        void onSuccess(String paymentId);
        void onError();
    }
}
