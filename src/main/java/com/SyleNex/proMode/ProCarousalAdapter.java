/*
 * Feeds a RecyclerView carousel from a list of PlusFeatureInfo items, one card per item. Each card
 * gets the item's title and subtitle. The item's icon name is resolved to a drawable in the app
 * package, which Glide loads as a circle crop with both caches turned off. Only view type 0 is
 * handled, which is the RecyclerView default when getItemViewType is not overridden.
 */
package com.SyleNex.proMode;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

/**
 * This adapter is the adapter for the pro carousal.
 */

public class ProCarousalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public Activity context;
    /**
     * Held by reference, not copied; the adapter reads it by position, so it must be non-null, and
     * later changes only appear after a notify call.
     */
    public ArrayList<PlusFeatureInfo> items;


    public ProCarousalAdapter(Activity context,ArrayList<PlusFeatureInfo> items) {
        this.context    = context;
        this.items      = items;
        Log.d("PlusList", " carousal Val list is "+items);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only view type 0 is bound; a holder of any other type is left untouched.
        switch (holder.getItemViewType()) {
            case 0:
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                PlusFeatureInfo plusFeatureInfo    = items.get(position);
                String title = plusFeatureInfo.title;
                String iconId = plusFeatureInfo.icon;
                itemViewHolder.titleView.setText(title);
                itemViewHolder.subtitleView.setText(plusFeatureInfo.subtitle);
                // Looks up the icon string as a drawable resource name; getIdentifier returns 0
                // when no such drawable exists, and then no image is loaded.
                int imageId = context.getResources().getIdentifier(iconId, "drawable",context.getPackageName());
                if (imageId > 0) {
                    Glide.with(context)
                        .load(imageId)
                        .apply(RequestOptions.circleCropTransform())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .apply(RequestOptions.skipMemoryCacheOf(true))
                            .into(itemViewHolder.iconView);
                }
                break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // For any view type other than 0 the method returns null.
        RecyclerView.ViewHolder viewHolder = null;
        Log.d("PlusList", "carousal onCreateViewHolder viewType is "+viewType);
        switch (viewType) {

            case 0:
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_plus_list_item_2, viewGroup, false);
                viewHolder = new ItemViewHolder(v);
                break;
        }
        return viewHolder;
    }



    /**
     * Keeps the three views of a card so that binding does not search the layout each time.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder   {
        public  TextView titleView;
        public  TextView subtitleView;
        public  ImageView iconView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView       = (TextView)itemView.findViewById(R.id.titleView);
            subtitleView    = (TextView)itemView.findViewById(R.id.subtitleView);
            iconView        = (ImageView)itemView.findViewById(R.id.iconImageView);
        }
    }


}
