/*
 * Renders a grid of task tiles from a list of string-keyed maps, choosing a row layout by each
 * map's integer "type": 0 is the upcoming-task card, 1 is a section header, and any other value is
 * a game tile. onCreateViewHolder inflates the matching holder, and onBindViewHolder reads
 * "title", "image" (a drawable resource id) and "isPro" from the same map to fill it. Taps end in
 * one of two helpers: launchGame starts the activity class stored under "game", and
 * openProFeatures opens a purchase screen chosen by a stored preference. The adapter keeps the
 * caller's list reference, so the caller owns its contents and order.
 */
package com.SyleNex.proMode;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.preferences.Preferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same list object the creating activity passed in; every map needs an Integer "type", and the
     * card and game tiles also need "title", "image" and "isPro".
     */
    public final ArrayList<HashMap<String, Object>> items;
    public Activity activity;



    public ProTaskAdapter(Activity activity, ArrayList<HashMap<String, Object>> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // The cast unboxes the stored Integer, so a map without "type" throws NullPointerException
        // here; the span lookup in the activity also calls this to size rows.
        return (int) items.get(position).get("type");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder newViewHolder;
        // based on viewtype = next task, header or game, create the holder
        if (viewType == 0) {
            View viewCopy = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.task_list_item_2, parent, false);
            newViewHolder = new NextTaskViewHolder(viewCopy);
        }else if (viewType == 1) {
            //header
            View viewCopy = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.task_list_item_3, parent, false);
            newViewHolder = new HeaderViewHolder(viewCopy);
        }
            else {

            // Any type other than 0 or 1 gets a game tile, though only type 2 is bound below.
            View viewCopy = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.task_list_item, parent, false);
            newViewHolder = new GameViewHolder(viewCopy);
        }
        return newViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final HashMap<String, Object> item = items.get(position);

        // Only types 0, 1 and 2 are bound; a row of any other type keeps its inflated layout as it
        // was.
        switch (getItemViewType(position)) {
            case 0:
                // here is where we put Data which is view specific
                NextTaskViewHolder nextVh  = (NextTaskViewHolder) holder;
                Boolean isPro = (Boolean) item.get("isPro");
                // The next-task card hides the badge with GONE, which removes its space, while
                // game tiles below use INVISIBLE, which keeps it.
                if(isPro){
                    nextVh.proImage.setVisibility(View.VISIBLE);
                } else{
                    nextVh.proImage.setVisibility(View.GONE);
                }
                nextVh.titleView.setText((String) item.get("title"));

                // circleCropTransform crops the drawable into a circle, and loading with the
                // activity ties the request to that activity's lifecycle.
                Glide.with(activity).load((Integer) item.get("image"))
                        .apply(RequestOptions.circleCropTransform())
                        .into(nextVh.imageView);
                // Only the image, not the whole card, takes taps here, and it leads to the pro
                // screen whether or not the user is pro.
                nextVh.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProFeatures(item);
                    }
                });
                // The zoom-in animation is attached on every bind, including rebinds of recycled
                // rows.
                nextVh.imageView.setAnimation(AnimationUtils.loadAnimation(activity,R.anim.zoom_in));
                break;
            case 1:
                HeaderViewHolder headerViewHolder  = (HeaderViewHolder) holder;
                headerViewHolder.titleView.setText((String) item.get("title"));



                break;
            case 2:
                GameViewHolder gameViewHolder  = (GameViewHolder) holder;
                Boolean isProTask = (Boolean) item.get("isPro");
                if(isProTask){
                    gameViewHolder.proImage.setVisibility(View.VISIBLE);
                } else{
                    gameViewHolder.proImage.setVisibility(View.INVISIBLE);
                }

                Glide.with(activity).load((Integer) item.get("image"))
                        .apply(RequestOptions.circleCropTransform())
                        .into(gameViewHolder.imageView);

                gameViewHolder.titleView.setText((String) item.get("title"));
                gameViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: for a tile with "isPro" true, a user whose IS_PRO_USER
                        // preference is false reaches openProFeatures, while a true preference, or
                        // any tile with "isPro" false, runs launchGame; because || short-circuits,
                        // "isPro" is only read when the preference is false.
                        if (Preferences.get(activity, "IS_PRO_USER", false) || !(Boolean)item.get("isPro")) {
                            launchGame(item);
                        }else{
                            openProFeatures(item);
                        }
                    }
                });
                gameViewHolder.itemView.setAnimation(AnimationUtils.loadAnimation(activity,R.anim.zoom_in));

                break;
        }
    }

    /**
     * Starts the class stored under "game"; FLAG_ACTIVITY_CLEAR_TOP brings an already running
     * instance of it forward by closing activities above it instead of stacking another, then a
     * slide animation replaces the default one.
     */
    public final void launchGame(HashMap<String, Object> item) {
        Class cls = (Class<?>) item.get("game");
        Intent intent = new Intent(activity, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public final void openProFeatures(HashMap<String, Object> item) {
        Intent intent = new Intent(activity, CAProFeaturesList.class);
        // The preference defaults to "2", so when it was never stored the newer screen opens; any
        // other value keeps CAProFeaturesList.
        if("2".equalsIgnoreCase(Preferences.get(activity, "PRO_PURCHASE_SCREEN_TYPE", "2"))){
            intent = new Intent(activity, CAProFeatureListNew.class);
        }
        // Tags where the purchase screen was opened from, for example "ProTaskList_SynonymGame"; a
        // map without "location", such as the next-task card, is concatenated as
        // "ProTaskList_null".
        intent.putExtra("Location", "ProTaskList_" + (String) item.get("location"));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Holder for the type 0 card; its child views are looked up once here so each bind reuses
     * them.
     */
    public class NextTaskViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public ImageView proImage;// init the item view's

        public NextTaskViewHolder(View itemView) {
            super(itemView);

            // get the reference of item view's
            titleView = itemView.findViewById(R.id.taskTitle);
            imageView = itemView.findViewById(R.id.taskImage);
            proImage = itemView.findViewById(R.id.pro_image);
        }
    }
    /**
     * Holder for type 1 header rows, which show only a title.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            // get the reference of item view's
            titleView = itemView.findViewById(R.id.taskTitle);

        }
    }
    public class GameViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;
        public ImageView proImage;
        /**
         * Redeclares itemView and fills it with the same root view the superclass field holds, so
         * both names refer to the tile's root.
         */
        public View itemView;

        public GameViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            // get the reference of item view's
            titleView = itemView.findViewById(R.id.taskTitle);
            imageView = itemView.findViewById(R.id.taskImage);
            proImage = itemView.findViewById(R.id.pro_image);
        }
    }

}
