/*
 * Binds a JSONArray of review objects into RecyclerView cards laid out one of two ways, chosen by
 * whether the host activity is a CourseReviewList: full-text vertical cards there, and fixed-width
 * cards elsewhere. The constructor reads the screen metrics once into density and itemWidth, and
 * onBindViewHolder uses them for margins, card width and rating-bar width. Each card shows a name,
 * an upper-cased initial on a circle whose colour cycles with position, the review text, a time
 * string and, when a URL is present, an avatar loaded by Glide that hides the initial once it
 * arrives. refreshList swaps in a new array and rebinds every row.
 */
package com.SyleNex.premium.allcourses;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by position during binding for the keys name, REVIEW, RATING, CREATED_AT and avatar,
     * and replaced as a whole by refreshList.
     */
    public JSONArray reviews;
    public Activity activity;
    /**
     * Set only when the host is not a CourseReviewList and stays 0 otherwise; it is read only in
     * that same non-CourseReviewList branch of binding.
     */
    public int itemWidth;
    public float density;

    public CourseReviewAdapter(Activity activity, JSONArray reviews) {
        this.activity = activity;
        this.reviews = reviews;
        DisplayMetrics dm = CAUtility.getMetrics(activity);
        density = dm.density;
        // In the horizontal list each card takes a fraction of the screen width
        if (!(activity instanceof CourseReviewList)) {
            // Example: a 1080 px wide portrait screen gives (int)(1080 * 0.8) = 864 px per card,
            // and a 2340 px landscape screen gives (int)(2340 * 0.45) = 1053 px.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemWidth = (int) (dm.widthPixels * 0.45F);
            } else {
                itemWidth = (int) (dm.widthPixels * 0.8F);
            }
        }
    }

    @Override
    public int getItemCount() {
        return reviews.length();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is caught and printed only in debug mode, so a bad entry
        // leaves that card partly bound instead of crashing the list.
        try {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // The cast holds because onCreateViewHolder inflates with the RecyclerView as parent,
            // which gives the item RecyclerView.LayoutParams.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.mView.getLayoutParams();
            if (activity instanceof CourseReviewList) {
                // Both margins are set on every bind because holders are recycled: without the
                // reset to 0, a holder that once showed the first card would keep its 10 dp top
                // margin further down.
                if (position == 0)
                    layoutParams.topMargin = (int) (density * 10);
                else {
                    layoutParams.topMargin = 0;
                }
                layoutParams.rightMargin = (int) (density * 10);
                viewHolder.review.setMaxLines(Integer.MAX_VALUE);

            } else {
                layoutParams.width = (int) itemWidth;
                // Only the last card gets a 10 dp right margin, which closes off the end of the
                // row; every other card is reset to 0 for the same recycling reason.
                if (holder.getAdapterPosition() == reviews.length() - 1)
                    layoutParams.rightMargin = (int) (density * 10);
                else {
                    layoutParams.rightMargin = 0;
                }
            }
            // optJSONObject returns null for an entry that is not an object. An empty object is
            // used instead, so the card still binds with default values.
            viewHolder.mItem = reviews.optJSONObject(holder.getAdapterPosition());
            if (viewHolder.mItem == null)
                viewHolder.mItem = new JSONObject();
            String userName = viewHolder.mItem.optString("name");
            if (!CAUtility.isValidString(userName)) {
                userName = "User";
            }
            viewHolder.userName.setText(userName);
            if (activity instanceof CourseReviewList) {
                viewHolder.userName.setSingleLine(false);
            }
            // charAt(0) needs a non-empty name, which the "User" fallback above provides whenever
            // isValidString rejects the value; if it still throws, the catch block ends the bind.
            viewHolder.imageName.setText(("" + userName.charAt(0)).toUpperCase());
            viewHolder.review.setText(viewHolder.mItem.optString("REVIEW"));
            // A RATING that is missing, null or not numeric is read as 0.
            float rating = (float) viewHolder.mItem.optDouble("RATING", 0);
            // The bar is 100 dp at a rating of 5 and scales linearly: rating 4 at density 2.0
            // gives (2.0 * 100 * 4) / 5 = 160 px.
            viewHolder.ratingLayout.getLayoutParams().width = (int) ((density * 100 * rating) / 5);

            viewHolder.time.setText(viewHolder.mItem.optString("CREATED_AT"));
            String imageUrl = viewHolder.mItem.optString("avatar");
            // Reset on every bind because a recycled holder may have had its initial hidden by an
            // earlier avatar load.
            viewHolder.imageName.setVisibility(View.VISIBLE);
            // The background colour repeats every five positions: position 7 gives 7 % 5 = 2, so
            // yellow.
            int i = holder.getAdapterPosition() % 5;
            switch (i) {
                case 0:
                    viewHolder.userImage.setBackgroundResource(R.drawable.circle_green);
                    break;
                case 1:
                    viewHolder.userImage.setBackgroundResource(R.drawable.circle_red);
                    break;
                case 2:
                    viewHolder.userImage.setBackgroundResource(R.drawable.circle_yellow);
                    break;
                case 3:
                    viewHolder.userImage.setBackgroundResource(R.drawable.circle_purple);
                    break;
                case 4:
                    viewHolder.userImage.setBackgroundResource(R.drawable.circle_light_blue);
                    break;
            }
            // Returning false from both listener callbacks lets Glide still apply its normal
            // result to userImage; the listener only hides the initial once a bitmap is ready.
            // With no URL, clear cancels any pending load left from a recycled binding and removes
            // its image, so the coloured circle and initial show.
            if (CAUtility.isValidString(imageUrl)) {
                Glide.with(activity)
                        .asBitmap()
                        .load(imageUrl)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (resource != null) {
                                    viewHolder.imageName.setVisibility(View.GONE);
                                }
                                return false;
                            }
                        })
                        .into(viewHolder.userImage);
            } else
                Glide.with(activity).clear(viewHolder.userImage);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // still passed so the layout params are built for it.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.course_review_item, viewGroup, false);
        return new ViewHolder(view);
    }


    /**
     * Replaces the array reference and redraws all rows without per-item change animations.
     */
    public void refreshList(JSONArray reviews) {
        this.reviews = reviews;
        notifyDataSetChanged();
    }

    /**
     * Caches the card's child views, looked up once per inflated item; mItem holds the JSON object
     * most recently bound to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView userImage;
        public final TextView userName;
        public final TextView review;
        public final TextView imageName;
        public final LinearLayout ratingLayout;
        public final TextView time;
        public JSONObject mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            userImage = mView.findViewById(R.id.userImage);
            userName = mView.findViewById(R.id.userName);
            time = mView.findViewById(R.id.time);
            ratingLayout = mView.findViewById(R.id.ratingLayout);
            review = mView.findViewById(R.id.review);
            imageName = mView.findViewById(R.id.imageName);
        }

    }
}
