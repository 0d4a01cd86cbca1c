/*
 * Binds a list of PlusFeatureInfo rows into four row kinds: a swipeable four-page header with
 * indicator dots, feature items with icon, price and a web link, a horizontal carousel with arrow
 * buttons, and a bottom row with a partly struck-through total price. getItemViewType maps each
 * item's type string to a view type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it. The header page changes in two ways: a 4-second auto-flip chain
 * (startAutoFlip) or user swipes. Both go through setFlipperItem and animateFlipper, which move
 * the flipper and restyle the four dots. The shared isFlipping flag stops the auto chain once a
 * swipe happens.
 */
package com.SyleNex.proMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.CommonWebViewActivity;
import com.SyleNex.startup.screen.OnSwipeTouchListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Row order follows the items list exactly. The carousel and bottom rows cast the activity to
 * CAPlusFeatureList, so those rows can only be bound inside that activity.
 */
public class CAPlusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by refreshList. Each element's type field decides which of the four row layouts is
     * used for that position.
     */
    public ArrayList<PlusFeatureInfo> items;
    public Activity activity;
    /**
     * The constructor always overwrites this default. animateFlipper multiplies it by 5 to get the
     * pixel pivot of the dot grow/shrink animations.
     */
    public float scaleFactor = 1.5f;
    /**
     * Set to true by either swipe handler. It makes startAutoFlip return early and stops a pending
     * auto-flip from rescheduling itself. Nothing in this class sets it back to false, so after
     * the first swipe the header only moves by hand.
     */
    public boolean isFlipping = false;

    /**
     * Makes the auto-flip chain start on the first header bind only, so later rebinds of the
     * header (for example after refreshList) do not post parallel chains.
     */
    public boolean needsAutoFlipStart = true;
    /**
     * Page index the header flipper shows each time the header row is bound. Values 0 to 3 also
     * pick which dot is drawn green.
     */
    public int indxVal=0;

    /**
     * Stores the host activity, rows, animation scale and starting header page. The header state
     * lives in adapter fields, so it survives holder recycling.
     */
    public CAPlusAdapter(RecyclerView recyclerView, Activity activity, ArrayList<PlusFeatureInfo> items,float scaleFactor,int indx) {
        this.activity = activity;
        this.items = items;
        this.scaleFactor = scaleFactor;
        this.indxVal = indx;
        Log.d("PLUSNudge","Val indxVal is "+indxVal);
    }

    /**
     * Holds the flipper with its four header images and the four dot ImageViews. The dots are
     * passed in order as image1 to image4 to the flip methods, matching flipper children 0 to 3.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder{

        public ViewFlipper flipper;
        public ImageView headerImage1;
        public ImageView headerImage2;
        public ImageView headerImage3;
        public ImageView headerImage4;
        public ImageView circleIndicator1;
        public ImageView circleIndicator2;
        public ImageView circleIndicator3;
        public ImageView circleIndicator4;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            flipper =  (ViewFlipper)itemView.findViewById(R.id.flipper);
            circleIndicator1 = (ImageView) itemView.findViewById(R.id.circle1);
            circleIndicator2 = (ImageView) itemView.findViewById(R.id.circle2);
            circleIndicator3 = (ImageView) itemView.findViewById(R.id.circle3);
            circleIndicator4 = (ImageView) itemView.findViewById(R.id.circle4);
            headerImage1 = (ImageView) itemView.findViewById(R.id.header1);
            headerImage2 = (ImageView) itemView.findViewById(R.id.header2);
            headerImage3 = (ImageView) itemView.findViewById(R.id.header3);
            headerImage4 = (ImageView) itemView.findViewById(R.id.header4);
        }

        public ImageView getCircleIndicator1() {
            return circleIndicator1;
        }

        public ImageView getCircleIndicator2() {
            return circleIndicator2;
        }

        public ImageView getCircleIndicator3() {
            return circleIndicator3;
        }

        public ImageView getCircleIndicator4() {
            return circleIndicator4;
        }
    }

    /**
     * Views for one feature row. The price and "more" views are hidden or shown per item during
     * binding.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView subtitleText;
        public ImageView iconImage;
        public TextView priceText;
        public TextView moreText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.titleView);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitleView);
            iconImage = (ImageView) itemView.findViewById(R.id.iconImageView);
            priceText = (TextView) itemView.findViewById(R.id.priceView);
            moreText = (TextView) itemView.findViewById(R.id.moreView);
        }

        public ImageView getIconImage() {
            return iconImage;
        }

        public TextView getTitleView() {
            return titleText;
        }

        public TextView getSubtitleView() {
            return subtitleText;
        }

        public TextView getPriceView() {
            return priceText;
        }

        public TextView getMoreView() {
            return moreText;
        }
    }

    /**
     * Nested horizontal list plus left/right arrow buttons. The arrows are dimmed to 0.30 alpha
     * and disabled at the ends, and shown at 0.87 alpha and enabled otherwise.
     */
    public class CarousalViewHolder extends RecyclerView.ViewHolder{
        public RecyclerView carousalRecyclerView;
        public ImageView leftArrow;
        public ImageView rightArrow;
        public TextView priceText;

        public CarousalViewHolder(View itemView) {
            super(itemView);
            this.carousalRecyclerView = (RecyclerView) itemView.findViewById(R.id.homeworkcarousal_recycler_view);
            this.leftArrow = (ImageView) itemView.findViewById(R.id.left);
            this.rightArrow = (ImageView) itemView.findViewById(R.id.right);
            this.priceText = (TextView)itemView.findViewById(R.id.priceView);
        }

        public RecyclerView getCarousalRecyclerView() {
            return carousalRecyclerView;
        }

        public ImageView getLeftArrow() {
            return leftArrow;
        }

        public ImageView getRightArrow() {
            return rightArrow;
        }


        public TextView getPriceView() {
            return priceText;
        }
    }

    /**
     * Only the total-price text, which gets a strikethrough span when bound.
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder{
        public TextView priceText;

        public BottomViewHolder(View itemView) {
            super(itemView);
            priceText = (TextView)itemView.findViewById(R.id.priceView);
        }

        public TextView getPriceView() {
            return priceText;
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Exact, case-sensitive match: "banner" gives 0, "item" gives 1, "carousal" gives 2, and any
     * other type string gives 3, the bottom price row. These numbers must agree with the cases in
     * onCreateViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        String itemTypeVal = items.get(position).type;
        Log.d("PlusList","itemTypeVal : "+itemTypeVal);
        if (itemTypeVal.equals("banner")) {
            return 0;
        } else if (itemTypeVal.equals("item")) {
            return 1;
        } else if (itemTypeVal.equals("carousal")) {
            return 2;
        } else {
            //Set default viewtype
            return 3;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's view type rather than recomputing it. Each case casts the
        // holder to the class onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {

            case 0:
                Log.d("FlipperHeader","inside case 0 "+isFlipping);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Restores the stored page on every bind. The four dot colors below are set from
                // the same index, so for indxVal 2 only the third dot turns green.
                headerViewHolder.flipper.setDisplayedChild(indxVal);
                headerViewHolder.getCircleIndicator1().setColorFilter(ContextCompat.getColor(activity, indxVal == 0 ? R.color.ca_green : R.color.grey_a));
                headerViewHolder.getCircleIndicator2().setColorFilter(ContextCompat.getColor(activity, indxVal == 1 ? R.color.ca_green : R.color.grey_a));
                headerViewHolder.getCircleIndicator3().setColorFilter(ContextCompat.getColor(activity, indxVal == 2 ? R.color.ca_green : R.color.grey_a));
                headerViewHolder.getCircleIndicator4().setColorFilter(ContextCompat.getColor(activity, indxVal == 3 ? R.color.ca_green : R.color.grey_a));
                // Posts the first delayed flip once, then clears the flag so rebinding the header
                // does not add another chain.
                if(needsAutoFlipStart) {
                    startAutoFlip(headerViewHolder.flipper, headerViewHolder.getCircleIndicator1(), headerViewHolder.getCircleIndicator2(), headerViewHolder.getCircleIndicator3(), headerViewHolder.getCircleIndicator4());
                    needsAutoFlipStart = false;
                }
                // A new listener is built on each bind and replaces the previous one through
                // setOnTouchListener, so listeners do not pile up on a recycled flipper.
                OnSwipeTouchListener swipeTouchListener = new OnSwipeTouchListener() {

                    @Override
                    public void onSwipeLeft() {
                        super.onSwipeLeft();
                        Log.d("FlipperHeader","onSwipeLeft ");
                        // Setting this before moving the page makes a pending auto-flip return
                        // without rescheduling, which hands control to the user.
                        isFlipping = true;
                        headerViewHolder.flipper.setInAnimation(activity, R.anim.right_in);
                        headerViewHolder.flipper.setOutAnimation(activity, R.anim.left_out);
                        // A left swipe moves forward (showNext), so the in/out animations slide
                        // the new page in from the right.
                        setFlipperItem("left", "swipe", headerViewHolder.flipper, headerViewHolder.getCircleIndicator1(), headerViewHolder.getCircleIndicator2(), headerViewHolder.getCircleIndicator3(), headerViewHolder.getCircleIndicator4());
                    }

                    @Override
                    public void onSwipeRight() {
                        super.onSwipeRight();
                        isFlipping = true;
                        Log.d("FlipperHeader","onSwipeRight ");
                        headerViewHolder.flipper.setInAnimation(activity, R.anim.left_in);
                        headerViewHolder.flipper.setOutAnimation(activity, R.anim.right_out);
                        // Moves back one page. setFlipperItem ignores this on page 0, so a right
                        // swipe on the first page does nothing.
                        setFlipperItem("right", "swipe", headerViewHolder.flipper, headerViewHolder.getCircleIndicator1(), headerViewHolder.getCircleIndicator2(), headerViewHolder.getCircleIndicator3(), headerViewHolder.getCircleIndicator4());
                    }

                };
                headerViewHolder.flipper.setOnTouchListener(swipeTouchListener);

                break;

            case 1:
                Log.d("PlusList","inside case 1 ");
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                final PlusFeatureInfo info = items.get(position);
                String iconImageUrl = info.icon;

                itemViewHolder.getTitleView().setText(info.title);
                itemViewHolder.getSubtitleView().setText(info.subtitle);
                // A price that fails CAUtility.isValidString is hidden with GONE instead of being
                // left empty, so the row collapses that space.
                if (CAUtility.isValidString(info.price)) {
                    itemViewHolder.getPriceView().setText(info.price);
                    itemViewHolder.getPriceView().setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.getPriceView().setVisibility(View.GONE);
                }

                // The "more" link only appears when the item has a URL to open.
                if (CAUtility.isValidString(info.url)) {
                    itemViewHolder.getMoreView().setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.getMoreView().setVisibility(View.GONE);
                }

                final ItemViewHolder itemHolder = itemViewHolder;
                // Opens the item's URL in CommonWebViewActivity, passing it under both the "url"
                // and "data" extras, with a slide-in transition.
                itemViewHolder.getMoreView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, CommonWebViewActivity.class);
                        intent.putExtra("url", info.url);
                        intent.putExtra("data", info.url);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
                // Only strings starting with "https" are loaded as remote images.
                if (CAUtility.isValidString(iconImageUrl) && iconImageUrl.startsWith("https")) {
                    Glide.with(activity).load(iconImageUrl).into(itemHolder.getIconImage());
                } else {
                    // Any other icon string is treated as a drawable resource name. getIdentifier
                    // returns 0 when no such drawable exists, and a null icon is mapped to 0
                    // directly.
                    int drawableVal = iconImageUrl == null ? 0 : activity.getResources().getIdentifier(iconImageUrl, "drawable", activity.getPackageName());
                    if (drawableVal > 0) {
                        // The listener returns false in both callbacks, so Glide still applies its
                        // normal result to the target. Caching is turned off on disk and in memory
                        // for these local drawables.
                        Glide.with(activity).load(drawableVal).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                return false;
                            }
                        }).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true)).into(itemHolder.getIconImage());
                    } else {
                        // Clearing the ImageView keeps a recycled row from showing the icon of an
                        // earlier item when this item has none.
                        Glide.with(activity).clear(itemHolder.getIconImage());
                    }
                }
                break;

            case 2:
                CarousalViewHolder carousalViewHolder = (CarousalViewHolder)holder;
                PlusFeatureInfo plusFeatureInfo = items.get(position);
                // A fresh adapter and horizontal layout manager are attached on every bind, using
                // the activity's carouselList rather than data from this row's item.
                final ProCarousalAdapter carousalAdapter = new ProCarousalAdapter(activity,((CAPlusFeatureList)activity).carousalList);
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false);
                carousalViewHolder.getCarousalRecyclerView().setAdapter(carousalAdapter);
                carousalViewHolder.getCarousalRecyclerView().setLayoutManager(linearLayoutManager);

                //Set the listeners to scroll indicator
                carousalViewHolder.getLeftArrow().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Smooth scroll to prev image pos
                        LinearLayoutManager layoutManager = (LinearLayoutManager) carousalViewHolder.getCarousalRecyclerView().getLayoutManager();
                        // Example: if item 3 is the first one visible, the target is 2. If item 0
                        // is already first, the target stays 0.
                        int ordinalPos = layoutManager.findFirstVisibleItemPosition();
                        int actualPos = ordinalPos;
                        if(ordinalPos>0){
                            actualPos = ordinalPos -1;
                        }

                        //Reset for start
                        if(actualPos == 0){
                            // Reaching item 0 dims and disables the left arrow. The right arrow is
                            // always re-enabled below because a step back leaves room to go
                            // forward.
                            carousalViewHolder.getLeftArrow().setAlpha(0.30f);
                            carousalViewHolder.getLeftArrow().setEnabled(false);
                        }

                        //Enable scroll right as we have taken a step back to left
                        carousalViewHolder.getRightArrow().setAlpha(0.87f);
                        carousalViewHolder.getRightArrow().setEnabled(true);
                        carousalViewHolder.getCarousalRecyclerView().smoothScrollToPosition(actualPos);
                    }
                });

                carousalViewHolder.getRightArrow().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Smooth scroll to next image pos
                        LinearLayoutManager layoutManager = (LinearLayoutManager) carousalViewHolder.getCarousalRecyclerView().getLayoutManager();
                        // Example with 5 items: first visible 3 gives a target of 4, the last
                        // index, so the right arrow is dimmed and disabled before scrolling.
                        int ordinalPos = layoutManager.findFirstVisibleItemPosition();
                        ordinalPos = ordinalPos +1;
                        //Reset for last
                        if(ordinalPos == (carousalAdapter.getItemCount() -1)){
                            carousalViewHolder.getRightArrow().setEnabled(false);
                            carousalViewHolder.getRightArrow().setAlpha(0.30f);

                        }

                        //As we enable scroll left
                        carousalViewHolder.getLeftArrow().setAlpha(0.87f);
                        carousalViewHolder.getLeftArrow().setEnabled(true);

                        // The scroll only happens when the target index exists, so a target equal
                        // to the item count changes the arrows without scrolling.
                        if (ordinalPos < carousalAdapter.getItemCount()) {
                            carousalViewHolder.getCarousalRecyclerView().smoothScrollToPosition(ordinalPos);
                        }
                    }
                });

                // Same show/hide rule as the item rows: the price is hidden when it is not a valid
                // string.
                if (CAUtility.isValidString(plusFeatureInfo.price)) {
                    carousalViewHolder.getPriceView().setText(plusFeatureInfo.price);
                    carousalViewHolder.getPriceView().setVisibility(View.VISIBLE);
                } else {
                    carousalViewHolder.getPriceView().setVisibility(View.GONE);
                }


                // Removes listeners left from an earlier bind of this recycled view before adding
                // a new one, so only one arrow updater runs per scroll.
                carousalViewHolder.getCarousalRecyclerView().clearOnScrollListeners();
                carousalViewHolder.getCarousalRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Recomputes the arrow state from the visible range on every scroll, so
                        // swipes and arrow clicks both end up with the same arrow states.
                        int lastVisPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        int firstVisPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // "At start" means only item 0 is visible. If item 0 and item 1 are both
                        // partly on screen, the middle branch runs and both arrows stay enabled.
                        if (firstVisPos == 0 && lastVisPos == 0) {
                            //At start
                            carousalViewHolder.getLeftArrow().setEnabled(false);
                            carousalViewHolder.getLeftArrow().setAlpha(0.30f);
                            carousalViewHolder.getRightArrow().setAlpha(0.87f);
                            carousalViewHolder.getRightArrow().setEnabled(true);
                        } else if (firstVisPos == (carousalAdapter.getItemCount() - 1)) {
                            //At end
                            carousalViewHolder.getRightArrow().setAlpha(0.30f);
                            carousalViewHolder.getRightArrow().setEnabled(false);

                            carousalViewHolder.getLeftArrow().setEnabled(true);
                            carousalViewHolder.getLeftArrow().setAlpha(0.87f);
                        } else {
                            //In middle.. Show both arrows
                            //Reset to initial values from start or end
                            carousalViewHolder.getRightArrow().setAlpha(0.87f);
                            carousalViewHolder.getRightArrow().setEnabled(true);
                            carousalViewHolder.getLeftArrow().setEnabled(true);
                            carousalViewHolder.getLeftArrow().setAlpha(0.87f);
                        }
                    }
                });

                break;

            case 3:
                BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;
                // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the
                // next line depends on.
                bottomViewHolder.getPriceView().setText(((CAPlusFeatureList)activity).getTotalPrice(), TextView.BufferType.SPANNABLE);
                Spannable s = (Spannable) bottomViewHolder.getPriceView().getText();
                // The struck range depends on the country from CAUtility.getCountry. For "india"
                // it covers characters 12 to 21 (end index 22 exclusive), otherwise characters 12
                // to 19. The total-price text must be at least that long, or setSpan throws.
                if ("india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
                    s.setSpan(new StrikethroughSpan(), 12, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else{
                    s.setSpan(new StrikethroughSpan(), 12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
        }
    }

    /**
     * Returns the holder matching getItemViewType. An unknown type would return null, but
     * getItemViewType only produces 0 to 3.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        Log.d("PlusList","onCreateViewHolder viewType is "+viewType);
        RecyclerView.ViewHolder vh = null;
        View v;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_plus_list_header, viewGroup, false);
                vh = new HeaderViewHolder(v);
                break;

            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_plus_list_item, viewGroup, false);
                vh = new ItemViewHolder(v);
                break;

            case 2:
                // The carousel and bottom rows are inflated without a parent, so the layout_
                // attributes on their root views are not turned into layout params. The header and
                // item rows pass the parent with attachToRoot false, so they keep those
                // attributes.
                v = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_carousal, null);
                vh = new CarousalViewHolder(v);
                break;

            case 3:
                v = LayoutInflater.from(activity).inflate(R.layout.listitem_plus_list_item_bottom, null);
                vh = new BottomViewHolder(v);
                break;
        }
        return vh;
    }

    /**
     * Swaps the list reference and rebinds every row. The header keeps its current indxVal and
     * does not restart the auto-flip, because needsAutoFlipStart is already false.
     */
    public void refreshList(ArrayList<PlusFeatureInfo> mItems){
        this.items = mItems;
        notifyDataSetChanged();
    }

    /**
     * Waits 4000 ms, moves the flipper one step forward, then schedules itself again. The chain
     * runs until isFlipping turns true or the activity is finishing or destroyed.
     */
    public final void startAutoFlip(final ViewFlipper flipper, final ImageView image1, final ImageView image2, final ImageView image3, final ImageView image4) {
        Log.d("FlipperHeader","startAutoFlip "+isFlipping);
        // Checked on each reschedule as well, so a swipe or a destroyed activity ends the chain at
        // the next step.
        if(isFlipping || CAUtility.isActivityDestroyed(activity)){
            return;
        }
        // A Handler created without arguments posts to the calling thread's Looper. Binding runs
        // on the main thread, so the flip runs there too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                // Read before moving. A child index of 4 is reset directly to page 0. Any other
                // index moves forward through setFlipperItem, which also animates and recolors the
                // dots.
                int currChildNum = flipper.getDisplayedChild();
                Log.d("FlipperHeader","startAutoFlip  currChildNum "+currChildNum);

                flipper.setInAnimation(activity, R.anim.right_in);
                flipper.setOutAnimation(activity, R.anim.left_out);
                if (currChildNum == 4) {
                    flipper.setDisplayedChild(0);
                } else {
                    setFlipperItem("left", "swipe", flipper, image1, image2, image3, image4);
                }

                // Checked again after the flip so that a swipe made during the 4-second wait stops
                // the chain here.
                if(isFlipping){
                    return;
                }
                Log.d("FlipperHeader","Called 1");
                // Schedule the next automatic flip
                startAutoFlip(flipper, image1, image2, image3, image4);

            }

        }, 4000);

    }

    /**
     * Removes the animations attached to each dot, so scales kept by earlier fill-after animations
     * do not mix with the new ones.
     */
    public final void clearAnimations(ImageView image1, ImageView image2, ImageView image3, ImageView image4) {
        image1.setAnimation(null);
        image2.setAnimation(null);
        image3.setAnimation(null);
        image4.setAnimation(null);
    }

    /**
     * Runs before the flipper changes page, so getDisplayedChild is the page being left. moveTo
     * "right" means the next page and anything else means the previous page. The dot for the
     * current page shrinks and the dot for the page being entered grows.
     */
    public final void animateFlipper(String moveTo, ViewFlipper flipper, ImageView image1, ImageView image2, ImageView image3, ImageView image4) {
        // Scales from 1.0 to 1.2 around a pivot of 5 × scaleFactor pixels from the dot's top-left.
        // For example, a scaleFactor of 1.5 puts the pivot 7.5 px in on both axes.
        final ScaleAnimation growAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, 5.0f * scaleFactor, 5.0f * scaleFactor);
        final ScaleAnimation shrinkAnim = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, 5.0f * scaleFactor, 5.0f * scaleFactor);
        growAnim.setDuration(400);
        growAnim.setStartOffset(0);
        // Keeps the grown or shrunk size after the 400 ms run ends, until clearAnimations removes
        // it on the next flip.
        growAnim.setFillAfter(true);

        shrinkAnim.setDuration(400);
        shrinkAnim.setStartOffset(0);
        shrinkAnim.setFillAfter(true);
        // Must run before the new animations start, so only the two dots involved in this move are
        // animated.
        clearAnimations(image1, image2, image3, image4);
        Log.d("FlipperHeader","moveTo is "+moveTo+" ; "+flipper.getDisplayedChild());
        // On page 0, "right" shrinks dot 1 and grows dot 2. The other direction is never requested
        // from page 0 by setFlipperItem.
        if (flipper.getDisplayedChild() == 0) {
            if (moveTo.equalsIgnoreCase("right")) {
                image1.startAnimation(shrinkAnim);
                image2.startAnimation(growAnim);
            } else {
                image2.startAnimation(shrinkAnim);
                image1.startAnimation(growAnim);
            }
        } else if (flipper.getDisplayedChild() == 1) {
            if (moveTo.equalsIgnoreCase("right")) {
                image2.startAnimation(shrinkAnim);
                image3.startAnimation(growAnim);
            } else {
                image2.startAnimation(shrinkAnim);
                image1.startAnimation(growAnim);
            }
        } else if (flipper.getDisplayedChild() == 2) {
            if (moveTo.equalsIgnoreCase("right")) {
                image3.startAnimation(shrinkAnim);
                image4.startAnimation(growAnim);
            } else {
                image3.startAnimation(shrinkAnim);
                image2.startAnimation(growAnim);
            }
        } else if (flipper.getDisplayedChild() == 3) {
            // Moving right from the last page grows dot 1, which treats the first page as the one
            // after the last, as the auto-flip does.
            if (moveTo.equalsIgnoreCase("right")) {
                image1.startAnimation(growAnim);
                image4.startAnimation(shrinkAnim);
            } else {
                image4.startAnimation(shrinkAnim);
                image3.startAnimation(growAnim);
            }
        }
    }

    /**
     * Moves the header one page and then recolors the dots from the page actually shown. The via
     * argument is not read.
     */
    public final void setFlipperItem(String moveTo, String via, ViewFlipper flipper, ImageView image1, ImageView image2, ImageView image3, ImageView image4) {
        int currentChildNum = flipper.getDisplayedChild();
        Log.d("FlipperHeader","SetFliiperItem "+currentChildNum);
        // "left" advances. The animation is told "right" because it describes where the highlight
        // moves, and it must run before showNext while the old page index is still readable.
        if (moveTo.equals("left")) {
            animateFlipper("right", flipper, image1, image2, image3, image4);
            flipper.showNext();
        } else {
            // Going back is blocked on page 0, so neither the animation nor showPrevious runs
            // there. The dot recolor below still runs.
            if (currentChildNum != 0) {
                animateFlipper("left", flipper, image1, image2, image3, image4);
                flipper.showPrevious();
            }
        }
        // Read after the move. Pages 1 to 3 turn dots 2 to 4 green and grey out the rest. Page 0
        // and any index not handled by the other branches fall through to the last branch.
        int childNum = flipper.getDisplayedChild();
        Log.d("NREA", "childNum is " + childNum + " ; " + moveTo);
        if (childNum == 1) {
            image2.setColorFilter(ContextCompat.getColor(activity, R.color.ca_green));
            image1.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
            image3.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
            image4.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
        } else if (childNum == 2) {
            image3.setColorFilter(ContextCompat.getColor(activity, R.color.ca_green));
            image2.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
            image1.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
            image4.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
        } else if (childNum == 3) {
            image4.setColorFilter(ContextCompat.getColor(activity, R.color.ca_green));
            image2.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
            image1.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
            image3.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
        } else if (childNum == 4) {
            image4.setColorFilter(ContextCompat.getColor(activity, R.color.ca_green));
            image2.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
            image4.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
            image3.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
        } else {    //0
            // Page 0: only the first dot is green.
            image1.setColorFilter(ContextCompat.getColor(activity, R.color.ca_green));
            image2.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
            image4.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
            image3.setColorFilter(ContextCompat.getColor(activity, R.color.grey_a));
        }
    }
}
