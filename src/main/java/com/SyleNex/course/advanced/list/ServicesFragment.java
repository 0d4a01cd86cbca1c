/*
 * Shows one premium service as a tile on a course list. onCreateView reads a PremiumListTable from
 * the arguments and picks local or international prices by country. It applies any enabled percent
 * offer through formatPrices, then shows the tile as Purchased, Pending, or a price with a
 * struck-through MRP and a discount badge. Tapping the tile opens one of several screens. Screens
 * started with request code 512 report back to onActivityResult, which updates the tile, the
 * stored featureStatus and, on a cash success, adds a ResumeService row. The isPurchased and
 * isPending flags survive recreation through the saved instance state.
 */
package com.SyleNex.course.advanced.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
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
import com.SyleNex.course.advanced.list.resumeservice.CAResumeServiceActivity;
import com.SyleNex.database.entity.PayWithCash;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.ResumeService;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CAPayWithCashActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.SyleNex.teachers.TeachersFragment;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The view fields stay null until onCreateView finds them. Each is null for good when the
 * arguments hold no service, because onCreateView returns before that point.
 */
public class ServicesFragment extends CAFragment {
	public RelativeLayout rootTile;
	public ImageView tileImage;
	public TextView tileTitle, tileDescription, price, units;
	public PremiumListTable serviceObject;
	public ImageView setting;
	/**
	 * These flags come back from saved state and win over a featureStatus of 0. A tile that was
	 * marked Purchased or Pending during this session keeps that label after recreation.
	 */
	public boolean isPurchased = false, isPending = false;
    public PayWithCash payWithCash;
    public SpannableString strikePriceText;
    /**
     * An empty discountPercent means no markdown, and both places that render the price test for
     * it to hide the offer badge. mrpText is also empty in that case, and the strike range in
     * formatPrices relies on that.
     */
    public String priceText, mrpText = "", discountPercent = "";
    public String country;
	public JSONObject offerObject;
	/**
	 * This is true only when the offer JSON has status "true". A present but disabled offer still
	 * sets offerObject and discountValue, yet neither changes the price or the badge.
	 */
	public boolean offerEnabled = false;
    public RelativeLayout offerLayout;
    public ImageView offerBadge;
    public TextView couponText,discountText;
    /**
     * This holds the raw discount string from the offer, set even when the offer is disabled. When
     * the offer is enabled and the value is valid, it replaces the computed percent on the badge.
     */
    public String discountValue =null;
	@Override
	public void setVisibility(boolean menuVisible) {

	}
	
	@Override
	public void pageScrollStateChanged() {

	}
	
	/**
	 * This builds priceText, mrpText, discountPercent and strikePriceText from serviceObject,
	 * country and the offer fields, so onCreateView must set those first. The base prices are
	 * parsed outside the try, so they must be numeric strings.
	 */
	private void formatPrices() {
        float discountedPrice;
        float price = Float.valueOf(serviceObject.featurePrice);
        float mrpPrice = Float.valueOf(serviceObject.featureMrp);
        String currency = serviceObject.featureCurrency;
        // The country is compared to "india" ignoring case. Any other value, null included, takes
        // the international price, MRP and currency.
        if(!"india".equalsIgnoreCase(country)) {
            price = Float.valueOf(serviceObject.internationalPrice);
            mrpPrice = Float.valueOf(serviceObject.internationalMrp);
            currency = serviceObject.internationalCurrency;

        }
		try {
			if(offerEnabled && offerObject != null) {
				String discountStr = offerObject.optString("discount");
				if (CAUtility.isValidString(discountStr)) {
					// Offer discount is a percent off the MRP, not off the listed price.
					// For example, MRP 500 and discount "20" give 500 - 500*20/100 = 400. A
					// non-numeric discount is caught below, and the listed price is kept.
					price = mrpPrice - (mrpPrice * Float.valueOf(discountStr) / 100);
				}
			}
		} catch (Throwable e){
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
        // A whole number prints without a fraction, so 400.0 shows as "400", while 399.5 keeps
        // ".5". A non-breaking space keeps the currency and amount on one line.
        discountedPrice = price;
        if(discountedPrice % 1f == 0) {
            priceText = currency + "\u00A0" +(int) discountedPrice;
        } else {
            priceText = currency + "\u00A0" + + discountedPrice;
        }
        // The MRP is shown only when it is positive and differs from the final price. With MRP 500
        // and price 400, priceText becomes MRP text, a space, then price text, and the discount is
        // (500-400)*100/500 = 20, shown as "20%". The cast truncates, so MRP 300 and price 200
        // give 33%, not 33.3%.
        if(mrpPrice > 0f && discountedPrice != mrpPrice) {
            if(mrpPrice % 1f == 0) {
                mrpText = currency + "\u00A0" +(int) mrpPrice;
            } else {
                mrpText = currency + "\u00A0" + + mrpPrice;
            }
            priceText = mrpText + " " + priceText;
            int discountPercent = (int) ((mrpPrice - discountedPrice) * 100f / mrpPrice);
            this.discountPercent = discountPercent + "%";
        }
        // The MRP is placed first, so the strike usually starts at index 0 and covers exactly the
        // MRP text. With no MRP, mrpText is empty and the span has zero length, but the tile then
        // shows plain priceText, because discountPercent is empty.
        int startStrikeIndex = priceText.indexOf(mrpText);
        if(startStrikeIndex >= 0) {
            strikePriceText = new SpannableString(priceText);
            StrikethroughSpan strikeThroughSpan = new StrikethroughSpan();
            strikePriceText.setSpan(strikeThroughSpan, startStrikeIndex,
                    startStrikeIndex + mrpText.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }
	
	/**
	 * Only request code 512 is handled, which is the code this fragment's tile click uses. A
	 * cancelled result or one without extras changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 512) {
		    if(resultCode == Activity.RESULT_OK && data != null) {
		        Bundle bundle = data.getExtras() ;
                if(bundle != null) {
                    Log.i("PayWithCash", "payment 3");
                    if(bundle.containsKey("serviceObject")) {
                        Log.i("PayWithCash", "payment 4");
                        PremiumListTable premiumObject = bundle.getParcelable("serviceObject");
                        // A returned service with featureStatus 1 marks the tile as bought and
                        // saves that copy under the "services" list. A returned object with any
                        // other status is ignored here.
                        if (price != null &&  premiumObject.featureStatus == 1) {
                            price.setText("Purchased");
                            isPurchased = true;
                            PremiumListTable.update(premiumObject, "services");
                        }
                    }
                    if(bundle.containsKey("result")) {
                        int status = bundle.getInt("result");
                        Log.i("PayWithCash", "payment 5 result = " + status);
                        // The result codes run as follows: 2 means pending, 1 means paid, and 0
                        // means back to unpaid. Each one writes the new featureStatus into the
                        // stored service so the next onCreateView shows the same state.
                        if(status == 2) {
                            serviceObject.featureStatus = 2;
                            PremiumListTable.update(serviceObject, "services");
                            if (price != null) {
                                price.setText("Pending");
                                isPending = true;
                            }
                        } else if(status == 1) {
                            if (price != null) {
                                price.setText("Purchased");
                                isPurchased = true;
                            }
                            // The new resume id is one past the count of confirmed reviewed
                            // resumes, so 3 such rows give the id "4".
                            int id = ResumeService.getConfirmReviewedResumes().size();
                            ResumeService resumeservice = new ResumeService();
                            resumeservice.resumeId = String.valueOf(id+1);
                            resumeservice.status =0;
                            // Defaults needs the activity. If the fragment is detached, this
                            // returns before the ResumeService row is added and before
                            // featureStatus 1 is saved, although the label was already set.
                            if (!isAdded()) {
                                return;
                            }
                            resumeservice.language = Defaults.getInstance(getActivity()).fromLanguage;
                            resumeservice.resumeName = "No Resume uploaded";
                            resumeservice.paymentId= "paywithcash";
                            resumeservice.requestCount =0;
                            ResumeService.add(resumeservice);
                            serviceObject.featureStatus =1; // 1 - success
                            PremiumListTable.update(serviceObject, "services");
                        } else if(status == 0) {
                            // This mirrors the unpaid branch at the end of onCreateView. The
                            // price, MRP strike and badge are restored from the values
                            // formatPrices computed earlier.
                            if("".equalsIgnoreCase(discountPercent)) {
                                offerLayout.setVisibility(View.GONE);
                                price.setText(priceText);
                            } else {
								try {
									offerBadge.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_purple));
								} catch(Throwable throwable) {
									if(CAUtility.isDebugModeOn) {
										throwable.printStackTrace();
									}
								}
                                offerLayout.setVisibility(View.VISIBLE);
                                couponText.setText(discountPercent);
								discountText.setText("OFF");
								if (offerEnabled && CAUtility.isValidString(discountValue)) {
									couponText.setText(discountValue+"%");
								}
                                price.setText(strikePriceText);
                            }
                            serviceObject.featureStatus = 0;
                            PremiumListTable.update(serviceObject, "services");
                        }
						// The cash record is read again after any result, so the next tap tests
						// the updated productStatus.
						payWithCash = PayWithCash.get(serviceObject.featureName);
                    }
                }
            }
        }
    }

	/**
	 * The order matters here: saved flags, country, cash record and offer come first, then prices,
	 * then views and listeners, then the state label, image and fonts. The repeated isAdded checks
	 * stop the work once the fragment has left its activity.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.special_course_fragment,container,false);
		Bundle bundle = getArguments();
		if(savedInstanceState != null) {
			isPurchased = savedInstanceState.getBoolean("isPurchased");
            isPending = savedInstanceState.getBoolean("isPending");
		} else {
			isPurchased = false;
            isPending = false;
		}
        country = CAUtility.getCountry(TimeZone.getDefault());
        if(bundle != null) {
            serviceObject = bundle.getParcelable("serviceObject");
            // Without a service the view is returned unfilled, with no text, listeners or image.
            if(serviceObject == null) {
                return view;
            }
			// The pay-with-cash record is loaded only when the stored preference string equals
			// "true", ignoring case.
			if(isAdded() && "true".equalsIgnoreCase(Preferences.get(getActivity(), "IS_PAY_WITH_CASH_ENABLE", "false"))) {
                payWithCash = PayWithCash.get(serviceObject.featureName);
            }
            try {
                offerObject = CAUtility.getOfferObject(serviceObject.featureName);
                if (offerObject != null) {
                    String status = offerObject.optString("status");
					discountValue = offerObject.optString("discount");
                    if (CAUtility.isValidString(status) && "true".equalsIgnoreCase(status)) {
                        offerEnabled = true;
                    }
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // This must follow the country and offer setup, since the computed price depends on
            // both.
            formatPrices();
            rootTile = (RelativeLayout) view.findViewById(R.id.rootTile);
			tileImage = (ImageView)view.findViewById(R.id.tileImage);
			tileTitle = (TextView)view.findViewById(R.id.tileTitle);
			tileDescription = (TextView)view.findViewById(R.id.tileDescription);
			units = (TextView)view.findViewById(R.id.units);
			price = (TextView)view.findViewById(R.id.price);
			setting = (ImageView)view.findViewById(R.id.setting);
            offerLayout = (RelativeLayout)view.findViewById(R.id.offerLayout);
            offerBadge = (ImageView)view.findViewById(R.id.offerBadge);
            couponText = (TextView) view.findViewById(R.id.couponText);
            discountText = (TextView) view.findViewById(R.id.discountText);

            if(CAUtility.isPreLollipop()) {
                if (!isAdded()) {
                    return view;
                }
                // On pre-Lollipop devices the tile dims to 0.7 alpha while pressed or dragged and
                // returns to full alpha on other events. Returning false lets the click listener
                // still fire.
                rootTile.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                            getRootTile().setAlpha((float) 0.7);
                        } else {
                            getRootTile().setAlpha((float) 1.0);
                        }
                        return false;
                    }
                });
            }
			rootTile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A failure in analytics is only printed in debug mode, and it never blocks
					// navigation.
					try {
						HashMap<String, String> event = new HashMap<>();
						event.put("Item", "Service:" + getServiceObject().featureName);
						CAUtility.event(getActivity(), "PremiumItemClicked", event);
						CAAnalyticsUtility.sendEvent("Premium", "PremiumItemClicked", event.toString());
					} catch (Exception e) {
						if(CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}
					Intent intent = null;
					Bundle bundle = new Bundle();
					// The cash screen opens only when three things hold together: the preference
					// is on, the service is pending (2), and the cash record's productStatus is
					// also 2. Its result comes back through request code 512.
					if(isAdded() && "true".equalsIgnoreCase(Preferences.get(getActivity(), "IS_PAY_WITH_CASH_ENABLE", "false"))
							&& (getServiceObject().featureStatus == 2) && (getPayWithCash() != null)
							&& getPayWithCash().productStatus == 2) {
						if (!isAdded()) {
							return;
						}
						intent = new Intent(getActivity(), CAPayWithCashActivity.class);
						intent.putExtra("status", getServiceObject().featureStatus);
						intent.putExtra("product", getServiceObject().featureName);
						// In India the price goes out as a String built from featurePrice, while
						// the MRP and currency are passed as they are stored.
						if("india".equalsIgnoreCase(getCountry())) {
                            intent.putExtra("price", String.valueOf(getServiceObject().featurePrice));
                            intent.putExtra("mrp", getServiceObject().featureMrp);
                            intent.putExtra("currency", getServiceObject().featureCurrency);
                        } else {
                            intent.putExtra("price", String.valueOf(getServiceObject().internationalPrice));
                            intent.putExtra("mrp", getServiceObject().internationalMrp);
                            intent.putExtra("currency", getServiceObject().internationalCurrency);
                        }
                        intent.putExtra("title", getServiceObject().featureTitle);
                        startActivityForResult(intent, 512);
                        if (!isAdded()) {
                            return;
                        }
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
						return;
					} else if("resume_service".equalsIgnoreCase(getServiceObject().featureName)) {
                        if(!isAdded()) {
                            return;
                        }
						intent = new Intent(getActivity(), CAResumeServiceActivity.class);
					} else {
						try {
                            if(!isAdded()) {
                                return;
                            }
							// A minimum version above the installed version name, both read as
							// floats, opens the fallback feature screen instead. For example, a
							// minimum of 5.2 with the name "5.1" opens it. A version name that
							// does not parse throws, is caught, and falls through to the default
							// screen.
							if (getServiceObject().minAppVersion > Float.valueOf(CAUtility.getAppVersionName(getActivity()))) {
								if(!isAdded()) {
									return;
								}
								intent = new Intent(getActivity(), DefaultFeatureActivity.class);
								intent.putExtra("content", getServiceObject().content);
								intent.putExtra("image", getServiceObject().featureName);
								intent.putExtra("imagePath", getServiceObject().featureImageName);
								intent.putExtra("title", getServiceObject().featureTitle);
								if("india".equalsIgnoreCase(getCountry())) {
									intent.putExtra("price", getServiceObject().featurePrice);
									intent.putExtra("mrp", getServiceObject().featureMrp);
									intent.putExtra("currency", getServiceObject().featureCurrency);
								} else {
									intent.putExtra("price", getServiceObject().internationalPrice);
									intent.putExtra("mrp", getServiceObject().internationalMrp);
									intent.putExtra("currency", getServiceObject().internationalCurrency);
								}
								
								startActivity(intent);
								if (!isAdded()) {
									return;
								}
								getActivity().overridePendingTransition(
										R.anim.right_in, R.anim.left_out);
								return;
							}
						} catch(Throwable e) {
							if(CAUtility.isDebugModeOn) {
								e.printStackTrace();
							}
						}
						// Any other service is a talk with a teacher, which reads the service and its offer.
						intent = new Intent(getActivity(), TeachersFragment.class);
					}
                    // The offer goes to the next screen as a JSON string only when it is enabled.
                    if (isOfferEnabled() && getOfferObject() != null) {
                        bundle.putString("offerObject", getOfferObject().toString());
                    }
					bundle.putParcelable("serviceObject", getServiceObject());
					intent.putExtras(bundle);
					// Every path that reaches here shares request code 512, so its result returns
					// to onActivityResult.
					startActivityForResult(intent, 512);
					try {
						CAAnalyticsUtility.saveAppAnalytics(getActivity(), getServiceObject().featureName, "card_clicked", "", UserEarning.getUserId(getActivity()), System.currentTimeMillis());
					} catch(Exception e) {
						if(CAUtility.isDebugModeOn) {
							CAUtility.printStackTrace(e);
						}
					}
					if (!isAdded()) {
						return;
					}
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			});
			tileTitle.setText(serviceObject.featureTitle);
			tileDescription.setText(serviceObject.featureDescription);
			units.setVisibility(View.INVISIBLE);

            // The checks have a fixed precedence: purchased beats pending, and pending beats a
            // discount. For example, a stored status of 0 with isPurchased restored as true still
            // shows "Purchased".
            if (serviceObject.featureStatus == 1 || isPurchased) {
                price.setText("Purchased");
                offerLayout.setVisibility(View.GONE);
            } else if (serviceObject.featureStatus == 2 || isPending) {
                price.setText("Pending");
                offerLayout.setVisibility(View.GONE);
            } else if("".equalsIgnoreCase(discountPercent)){
                offerLayout.setVisibility(View.GONE);
                price.setText(priceText);
            } else {
				try {
					offerBadge.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ca_purple));
				} catch(Throwable throwable) {
					if(CAUtility.isDebugModeOn) {
						throwable.printStackTrace();
					}
				}
                offerLayout.setVisibility(View.VISIBLE);
                couponText.setText(discountPercent);
				discountText.setText("OFF");
				if (offerEnabled && CAUtility.isValidString(discountValue)) {
					couponText.setText(discountValue+"%");
				}
                price.setText(strikePriceText);
            }
			if(tileImage != null) {
				// A downloaded image under the app files directory, at
				// premiumCourses/<featureName>.png, is preferred. Otherwise Glide loads
				// featureImageName, with a 10% size thumbnail shown first.
				String path = getActivity().getFilesDir() + "/premiumCourses/" + serviceObject.featureName + ".png";
				File file = new File(path);
				if (file.exists()) {
					if (!isAdded()) {
						return view;
					}
					Glide.with(this).load(path).thumbnail(0.1f).into(tileImage);
				} else {
					if (!isAdded()) {
						return view;
					}
					Glide.with(this).load(serviceObject.featureImageName).thumbnail(0.1f).into(tileImage);
				}
			}
			setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(),"setting clicked", Toast.LENGTH_SHORT).show();
				}
			});

            if (!isAdded()) {
                return view;
            }
            // The special-language typeface is applied to every text view in the tile only when
            // Defaults returns one.
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
            if(typeface != null) {
                if (!isAdded()) {
                    return view;
                }
                CAUtility.setFontToAllTextView(getActivity(), view, typeface);
            }
            if (!isAdded()) {
                return view;
            }
            // Tablets get adjusted text sizes across the whole tile view.
            if(CAUtility.isTablet(getActivity())) {
                if (!isAdded()) {
                    return view;
                }
                CAUtility.setFontSizeToAllTextView(getActivity(), view);
            }
        }

		return view;
	}

	/**
	 * The anonymous listeners read state through these getters, so they see the current values at
	 * the time of the event.
	 */
	public RelativeLayout getRootTile() {
		return rootTile;
	}

	public PremiumListTable getServiceObject() {
		return serviceObject;
	}
	
	/**
	 * Only the two state flags are saved. Prices and the offer are rebuilt from the arguments in
	 * onCreateView.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		outState.putBoolean("isPurchased", isPurchased);
        outState.putBoolean("isPending", isPending);
    }
	
	public PayWithCash getPayWithCash() {
        return payWithCash;
    }

    public String getCountry() {
        return country;
    }

    public boolean isOfferEnabled() {
        return offerEnabled;
    }
    public JSONObject getOfferObject() {
        return offerObject;
    }
}
