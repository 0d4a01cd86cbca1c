/*
 * Binds a list of AllCourses entries to course cards in a RecyclerView. The constructor copies the
 * list and fixes a tile width from the screen; refreshValues swaps in a new copy and redraws.
 * onBindViewHolder sizes each card by host screen: full width inside PremiumCourseList or
 * UserPublicProfile, fixed-width tiles elsewhere. It then fills the title, units, rating or enrol
 * count, hours, price with any discount badge, Glide images, instructor, and pro and enrolled
 * markers. Because holders are recycled, each optional view is shown or hidden on every bind. Taps
 * go to the ClickListener, and the card is then disabled for 500 ms.
 */
package com.SyleNex.premium.allcourses;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AllCoursesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AllCourses> courses;
    private String source = "";
    /**
     * Card width in pixels for hosts other than the list screens: 45% of the screen width in
     * landscape, 85% in portrait.
     */
    private int tileWidth;
    private float density;
    /**
     * Country derived from the default time zone; it decides between domestic and international
     * pricing.
     */
    private String country;
    private Activity activity;
    private ClickListener clickListener;

    public AllCoursesAdapter(Activity activity, ArrayList<AllCourses> courses, String source, ClickListener clickListener) {
        // Copied, so later changes to the caller's list do not reach the adapter until
        // refreshValues is called.
        this.courses = new ArrayList<>(courses);
        this.activity = activity;
        this.clickListener = clickListener;
        this.source = source;
        country = CAUtility.getCountry(TimeZone.getDefault());
        DisplayMetrics displayMetrics = CAUtility.getMetrics(activity);
        // With a null activity, sizing is skipped and tileWidth and density stay 0, so every dp
        // margin below becomes 0 pixels.
        if (activity == null) return;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // For example, a screen 1080 px wide gives 486 px tiles in landscape and 918 px tiles
            // in portrait.
            tileWidth = (int) (displayMetrics.widthPixels * 0.45f);
        } else {
            tileWidth = (int) (displayMetrics.widthPixels * 0.85f);
        }
        density = displayMetrics.density;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_course_list_item, parent,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The course comes from the holder's adapter position, while the top-margin choice uses
        // the position argument.
        AllCourses course = courses.get(holder.getAdapterPosition());
        ViewHolder viewHolder = (ViewHolder) holder;
        RecyclerView.LayoutParams mParams = (RecyclerView.LayoutParams) viewHolder.rootTile.getLayoutParams();
        // List hosts get side margins and a larger top gap on the first row. At density 2.0 this
        // gives 16 px sides, a 20 px top on the first card and 8 px on the others.
        if(activity instanceof PremiumCourseList || activity instanceof UserPublicProfile) {
            mParams.rightMargin = mParams.leftMargin = (int) (8 * density);
            if (position == 0) {
                mParams.topMargin = (int) (10 * density);
            } else {
                // The item layout's own 4 dp margin.
                mParams.topMargin = (int) (4 * density);
            }
        } else {
            // Other hosts show fixed-width tiles. The right margin is reset to 0 on every item
            // except the last, because recycled holders may still carry the 80 dp gap.
            viewHolder.rootTile.getLayoutParams().width = tileWidth;
            //For last element
            if (courses.size() > 1 && holder.getAdapterPosition() == courses.size() - 1) {
                // Leaves 80 dp after the last tile when there are at least two items.
                mParams.rightMargin = (int) (80 * density);
            } else {
                mParams.rightMargin = 0;
            }
        }
        mParams.bottomMargin = (int) (10 * density);
        viewHolder.rootTile.setLayoutParams(mParams);
        viewHolder.mItem = course;
        viewHolder.tileTitle.setText(course.courseTitle);
        viewHolder.tileDescription.setText(course.courseDescription);
        viewHolder.units.setText(course.courseUnitCount + " Units");

        // The rating shows with one decimal and only when it is above 0. A positive enrol count is
        // appended in brackets with the star icon, e.g. 4.5 gives "4.5(" + count + ")". With no
        // rating, the count shows alone with the group icon. An unparsable rating is caught, which
        // hides this row.
        try {
            String ratingText = "";
            if(CAUtility.isValidString(course.rating)) {
                float rating = Float.valueOf(course.rating);
                if(rating > 0) {
                    ratingText = String.format(Locale.US, "%.1f", rating);
                    viewHolder.rateImage.setImageResource(R.drawable.ic_star_black_24dp);
                }
            }
            if(course.enrollCount > 0) {
                String enrolledCountStr = CAUtility.getNumberString(course.enrollCount);
                String tempStr = ratingText;
                if(CAUtility.isValidString(ratingText)) {
                    ratingText = tempStr + "("+enrolledCountStr+")";
                    viewHolder.rateImage.setImageResource(R.drawable.ic_star_black_24dp);
                } else {
                    viewHolder.rateImage.setImageResource(R.drawable.ic_group_black_24dp);
                    ratingText = enrolledCountStr;
                }
            }
            if(CAUtility.isValidString(ratingText)) {
                viewHolder.rating.setText(ratingText);
                ((LinearLayout) viewHolder.rating.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) viewHolder.rating.getParent()).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ((LinearLayout) viewHolder.rating.getParent()).setVisibility(View.GONE);
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // Duration sits to the right when the rating row is hidden and is centred when both show.
        // This relies on the rating block above having already set its visibility.
        if(course.hour > 0) {
            viewHolder.duration.setText(course.hour + " hrs");
            LinearLayout parent = (LinearLayout) viewHolder.duration.getParent();
            if (((LinearLayout) viewHolder.rating.getParent()).getVisibility() == View.GONE) {
                parent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                parent.setGravity(Gravity.CENTER);
            }
            parent.setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) viewHolder.duration.getParent()).setVisibility(View.GONE);
        }
        // Hidden first, so a recycled holder drops the badge of an earlier card; the branches
        // below show it again only when a discount is found.
        viewHolder.offerLayout.setVisibility(View.GONE);

        // The preference defaults to true, so prices show unless it has been turned off.
        if (Preferences.get(activity, "KEY_SHOW_RECOMMENDATION_PRICE", true) == false) {
            viewHolder.price.setVisibility(View.GONE);
        } else {
            viewHolder.price.setVisibility(View.VISIBLE);
        }
        // Price text is chosen in order: purchased courses first, then a ready price JSON, then a
        // value computed from the MRP and price fields.
        if (course.courseStatus == 1) {
            viewHolder.price.setText("Purchased");
        } else if (CAUtility.isValidString(course.actualPriceDetails)) {
            try {
                JSONObject mObject = new JSONObject(course.actualPriceDetails);
                String price = mObject.optString("price");
                String curr = mObject.optString("currency");
                viewHolder.price.setText(curr + " " + price);
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        } else {
            float mrp = Float.valueOf(course.courseMrp);
            float price = Float.valueOf(course.coursePrice);
            String currency = course.courseCurrency;
            // Outside India, the international price, MRP and currency replace the domestic ones.
            if (!"india".equalsIgnoreCase(country)) {
                price = Float.valueOf(course.courseInternationalPrice);
                mrp = Float.valueOf(course.courseInternationalMrp);
                currency = course.courseInternationalCurrency;
            }
            float offerPercent;
            String couponCode = "";
            if (mrp > 0 && price != mrp) {
                // The cast applies only to the numerator and the division stays in float. So MRP
                // 999 and price 499 give 50000 / 999, about 50.05, and that float's string becomes
                // the coupon text.
                offerPercent = (int) ((mrp - price) * 100) / mrp;
                couponCode = String.valueOf(offerPercent);
            }

            try {
                // An active offer overrides the computed percentage and recomputes the price from
                // the MRP, so a discount of 25 on MRP 1000 gives 750. A discount that is not
                // numeric throws after couponCode has already been replaced, leaving the price
                // unchanged.
                JSONObject offerObject = CAUtility.getOfferObject(course.courseName);
                if (offerObject != null && offerObject.optBoolean("status")) {
                    couponCode = offerObject.optString("discount");
                    if (CAUtility.isValidString(couponCode)) {
                        price = mrp - ((Float.valueOf(couponCode) * mrp) / 100);
                    }
                    viewHolder.offerBadge.setColorFilter(ContextCompat.getColor(activity, R.color.ca_red));
                }
            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            // Shows the badge as the coupon text with a percent sign, for example "25%" over
            // "OFF".
            if (!"".equalsIgnoreCase(couponCode)) {
                viewHolder.offerLayout.setVisibility(View.VISIBLE);
                viewHolder.couponText.setText(couponCode + "%");
                viewHolder.discountText.setText("OFF");
            }
            // Whole prices drop the decimal, so 750.0 shows as 750, while 749.5 keeps its
            // fraction.
            if (price % 1 == 0) {
                viewHolder.price.setText(currency + " " + (int) price);
            } else {
                viewHolder.price.setText(currency + " " + price);
            }
        }

        // These loads and clears are skipped once the activity is destroyed. Clearing the image
        // when there is no URL stops a recycled card from keeping another course's picture.
        if(CAUtility.isValidString(course.courseImageName)) {
            if(!CAUtility.isActivityDestroyed(activity)) {
                Glide.with(activity).load(course.courseImageName)
                    .into(viewHolder.tileImage);
            }
        } else {
            if(!CAUtility.isActivityDestroyed(activity)) {
                Glide.with(activity).clear(viewHolder.tileImage);
            }
        }
        // Instructor details are JSON with a name and an image. A parse failure leaves whatever
        // name and picture the recycled holder already had.
        if(CAUtility.isValidString(course.instructorDetails)) {
            try {
                JSONObject instructorObject = new JSONObject(course.instructorDetails);
                String instructorName = instructorObject.optString("name");
                String instructorUrl = instructorObject.optString("image");
                viewHolder.teacherName.setText(instructorName);
                if(CAUtility.isValidString(instructorUrl)) {
                    // Shown cropped to a circle, with the launcher icon until the picture loads.
                    Glide.with(activity).load(instructorUrl)
                            .placeholder(R.drawable.ic_launcher).circleCrop().into(viewHolder.teacherImage);
                } else {
                    Glide.with(activity).clear(viewHolder.teacherImage);
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        } else {
            viewHolder.teacherName.setText("");
            if(!CAUtility.isActivityDestroyed(activity)) {
                Glide.with(activity).clear(viewHolder.teacherImage);
            }
        }
        // A paymentFlag of "1" shows the pro marker; an isEnroll of 1 shows the enrolled icon.
        if ("1".equalsIgnoreCase(course.paymentFlag)) {
            viewHolder.proLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.proLayout.setVisibility(View.GONE);
        }
        if(course.isEnroll == 1) {
            viewHolder.enrollImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.enrollImage.setVisibility(View.GONE);
        }

        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the card for 500 ms drops repeated taps, so the listener fires once
                // per burst; the re-enable is posted to the main looper.
                viewHolder.mView.setEnabled(false);
                if (clickListener != null) {
                    clickListener.itemClick(course, viewHolder.tileImage);
                }
                new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null) return;
                        viewHolder.mView.setEnabled(true);
                    }
                }, 500);
            }
        });
    }

    /**
     * Replaces the whole list with a copy and rebinds every row.
     */
    public void refreshValues(ArrayList<AllCourses> courses) {
        this.courses = new ArrayList<>(courses);
        notifyDataSetChanged();
    }

    /**
     * Receives the tapped course together with its card image view.
     */
    public interface ClickListener {
        void itemClick(AllCourses course, ImageView courseImage);
    }

    /**
     * Looks up each child view once per inflated card, so later binds reuse the references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public AllCourses mItem;
        CardView rootTile;
        ImageView tileImage;
        ImageView offerBadge,teacherImage, rateImage, enrollImage;
        TextView couponText;
        TextView discountText;
        TextView price;
        TextView tileTitle;
        TextView tileDescription;
        TextView units, duration, rating, teacherName;
        ImageView settingIcon;
        RelativeLayout offerLayout;
        RelativeLayout proLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            rootTile = (CardView) view.findViewById(R.id.rootTile);
            tileImage = (ImageView) view.findViewById(R.id.tileImage);
            tileTitle = (TextView) view.findViewById(R.id.tileTitle);
            tileDescription = (TextView) view.findViewById(R.id.tileDescription);
            units = view.findViewById(R.id.units);
            price = (TextView) view.findViewById(R.id.price);
            settingIcon = (ImageView) view.findViewById(R.id.setting);
            offerLayout = (RelativeLayout) view.findViewById(R.id.offerLayout);
            offerBadge = (ImageView) view.findViewById(R.id.offerBadge);
            couponText = (TextView) view.findViewById(R.id.couponText);
            discountText = (TextView) view.findViewById(R.id.discountText);
            duration = view.findViewById(R.id.duration);
            rating = view.findViewById(R.id.rating);
            rateImage = view.findViewById(R.id.rateImage);
            teacherImage =  view.findViewById(R.id.teacherImage);
            teacherName = view.findViewById(R.id.teacherName);
            enrollImage = view.findViewById(R.id.enrollImage);
            proLayout = view.findViewById(R.id.proLayout);
        }
    }
}
