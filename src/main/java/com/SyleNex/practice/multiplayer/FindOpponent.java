/*
 * Builds and drives a horizontal carousel of possible multiplayer opponents inside a host
 * activity. The constructor sizes carousel items from the screen width and installs a
 * shared-element callback. loadFriendList then runs LoadFriendsTask, which fetches one page of
 * players on a background thread and hands the result to setupAdapter on the first load, or to
 * updateFriendList for later pages. The adapter keeps its own copy of friendList, and a trailing
 * null entry in that list marks a loading row while a further page is fetched. Tapping a card
 * opens the details screen with a scene transition, and onActivityReenter realigns that transition
 * when the user comes back.
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.job.OnLoadMoreListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindOpponent
{
    public Activity activity;
    public RecyclerView     recyclerView;
    public FriendCarouselItemRecyclerViewAdapter  adapter;
    /**
     * Source list for the carousel; a null entry at the end stands for the loading row shown while
     * the next page loads. The adapter works on copies handed to its mutators, so a change here
     * must be followed by one of them to show up.
     */
    public ArrayList<HashMap<String, String>>      friendList = new ArrayList<>();
    /**
     * The latest fetch, kept so that a new request can cancel the one still running.
     */
    public LoadFriendsTask loadFriendsTask;
    public Typeface regularTypeface, boldTypeface;
    /**
     * Goes into the details intent and into the key under which the recent list is saved.
     */
    public String          callFrom                   = "end";
    public String          gameType                   = "quizathon";
    /**
     * Cleared when a page comes back empty or fails, which stops the load-more listener from
     * adding placeholders; the retry button sets it again.
     */
    public boolean         hasMoreFriends             = true;
    /**
     * Extras returned from the details screen; the exit shared-element callback reads them once
     * and then clears them.
     */
    public Bundle reenterBundle;
    /**
     * True from onActivityReenter until the next startDetailsActivity; the exit callback only
     * remaps views while it is set.
     */
    public boolean reentering;
    /**
     * Whole items that fit beside a half item; the constructor computes it, and each loaded page
     * is compared against it to set overflowingScreen.
     */
    public int itemsPerScreen;
    public int itemWidth;
    /**
     * Set per loaded page when that page holds more players than itemsPerScreen; only then does
     * binding force each card to itemWidth.
     */
    public boolean overflowingScreen;
    public int screenWidth;
    public float density;

    public FindOpponent(Activity activity, String gameType)
    {
        this.activity = activity;
        this.gameType = gameType;
        recyclerView = (RecyclerView) activity.findViewById(R.id.opponentList);
        regularTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        boldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        density = activity.getResources().getDisplayMetrics().density;
        // Items are at least 98dp wide, with 16dp kept for the leading margin, and the +0.5 leaves
        // room for half of an extra item at the edge. For 1080px at density 3 the minimum is
        // 294px; (1080-48)/294 = 3.51 gives 3 items, and 1032/3.5 gives 294px per item.
        float minItemWidth = 98 * density;
        itemsPerScreen = (int) ((screenWidth - (16 * density)) / minItemWidth);
        itemWidth = (int)(((screenWidth * 1f) - (16 * density)) / (itemsPerScreen + 0.5f));

        // Fit one item fewer when items would get narrower than the minimum width.
        if(itemWidth < minItemWidth) {
            // For 1440px at density 3.5 the minimum is 343px; 1384/343 gives 4 items, but 1384/4.5
            // is only 307px, so this drops to 3 and 1440/3.5 gives 411px. This branch divides the
            // full screen width. It is reached when the fractional part of the whole-item count is
            // below one half.
            itemsPerScreen = itemsPerScreen - 1;
            itemWidth = (int)((screenWidth * 1f) / (itemsPerScreen + 0.5f));
        }
        
        activity.findViewById(R.id.opponentListLayout).setVisibility(View.VISIBLE);

        // Shared-element transitions exist only from Lollipop on, so the callback and the scene
        // animation are both gated on it.
        if(CAUtility.isLollipop()) {
            // On return from the details screen, where the user may have moved to another
            // opponent, this swaps the transition target for the image layout at the new position
            // so the return animation lands on the right card. If that holder is not laid out, the
            // original mapping stays.
            SharedElementCallback setExitSharedElementCallback = new SharedElementCallback() {
                @Override
                public void onMapSharedElements(
                        List<String> names,
                        Map<String, View> sharedElements) {
                    // Locate the ViewHolder for the current position.
                    try {
                        if (reentering) {
                            // if the user selected a new item to view, the shared element views
                            // will be different from the ones passed into the transition.
                            if (reenterBundle.getInt("extra_old_item_position") != reenterBundle.getInt("extra_current_item_position")) {
                                // Get the new View the transition should target!
                                int newPosition = reenterBundle.getInt("extra_current_item_position");
                                String newTransitionName = "image_" + newPosition;
                                FriendCarouselItemRecyclerViewAdapter.ViewHolder selectedViewHolder = (FriendCarouselItemRecyclerViewAdapter.ViewHolder) recyclerView
                                        .findViewHolderForAdapterPosition(newPosition);
                                if (selectedViewHolder != null) {
                                    RelativeLayout newSharedView = selectedViewHolder.imageLayout;
                                    if (newSharedView != null) {
                                        names.clear();
                                        names.add(newTransitionName);
                                        sharedElements.clear();
                                        sharedElements.put(newTransitionName, newSharedView);
                                    }

                                }
                            }

                            // Consumed after one use; onActivityReenter builds a new bundle on the
                            // next return.
                            reenterBundle = null;

                        }
                    }catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            activity.setExitSharedElementCallback(setExitSharedElementCallback);
        }

        LinearLayout ticketLayout = (LinearLayout) activity.findViewById(R.id.ticketDetails) ;
        // Quizathon games recolor the two ticket texts to the challenge blue; other game types
        // keep the colors from the layout.
        if("quizathon".equalsIgnoreCase(gameType))
        {
            ((TextView)ticketLayout.findViewById(R.id.text1)).setTextColor(ContextCompat.getColor(activity,R.color.challenge_blue_text_color));
            ((TextView)ticketLayout.findViewById(R.id.text2)).setTextColor(ContextCompat.getColor(activity,R.color.challenge_blue_text_color));
        }
    }

    /**
     * Starts a fetch for one page; "0" asks for the first page and sends no offset. A running
     * fetch is cancelled first, so under AsyncTask's rules its onPostExecute does not run and only
     * the newest page reaches the list.
     */
    public void loadFriendList(String offset)
    {
        if(loadFriendsTask != null)
        {
            loadFriendsTask.cancel(true);
        }

        loadFriendsTask = new LoadFriendsTask();
        // The thread pool executor keeps this request from queueing behind other AsyncTasks on the
        // default serial executor.
        loadFriendsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offset);
    }

    /**
     * Called by the host on return from the details screen. It scrolls to the position the user
     * ended on and holds the enter transition. The transition is released on the next pre-draw,
     * after the scroll has laid out that holder, so the exit callback can find it.
     */
    public void onActivityReenter(Intent data)
    {
        reentering = true;
        reenterBundle = new Bundle(data.getExtras());
        int oldPosition = reenterBundle.getInt("extra_old_item_position");
        int newPosition = reenterBundle.getInt("extra_current_item_position");
        if (oldPosition != newPosition) {
            recyclerView.scrollToPosition(newPosition);
        }
        activity.postponeEnterTransition();
        recyclerView.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the listener runs a single time instead of on every
                        // frame.
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        recyclerView.requestLayout();
                        activity.startPostponedEnterTransition();
                        return true;
                    }
                });
    }

    /**
     * Appends a further page. When the adapter exists, the last entry is expected to be the null
     * placeholder added by the load-more listener; it is removed and announced before the new
     * players are added. setLoaded at the end lets the scroll listener trigger again.
     */
    public final void updateFriendList(ArrayList<HashMap<String, String>> morePeopleList)
    {
        if(adapter != null) {
            friendList.remove(friendList.size() - 1);
            adapter.itemRemove(friendList);
            if (morePeopleList != null) {
                friendList.addAll(morePeopleList);
                saveRecentList();
                adapter.refreshValues(friendList);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // With no adapter yet, no placeholder was added, so the list is bound as it is.
            setupAdapter();
        }
        adapter.setLoaded();
    }

    /**
     * Opens the details screen for one opponent; clearing reentering keeps the exit callback from
     * remapping this forward transition.
     */
    public final void startDetailsActivity(int position, RelativeLayout imageLayout)
    {
        reentering = false;
        Intent intent = new Intent(activity, MultiPlayerDetailsActivity.class);
        intent.putExtra("extra_current_item_position", position);
        intent.putExtra("callFrom", callFrom);
        intent.putExtra("gameType", gameType);

        if (CAUtility.isLollipop()) {
            // The transition name carries the position, matching the name the exit callback
            // rebuilds as "image_" plus the position returned from the details screen.
            imageLayout.setTransitionName("image_" + position);
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(activity, imageLayout, "image_" + position);

            activity.startActivity(intent, options.toBundle());
        } else {
            // Older releases get a plain slide animation instead of a shared-element transition.
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Persists the current list off the main thread. The copy is taken here so later changes to
     * friendList do not race the write. The key joins callFrom and gameType, so each screen and
     * game type has its own saved list.
     */
    public final void saveRecentList()
    {
        final ArrayList<HashMap<String, String>> snapshot = new ArrayList<>(friendList);
        Thread thread = new Thread(() -> CAUtility.saveObject(activity, snapshot,"opponentRecentList_" + callFrom + "_" + gameType));
        thread.start();
    }

    /**
     * Binds friendList to the carousel, creating the adapter once and refreshing its copy on later
     * calls.
     */
    public final void setupAdapter()
    {
        saveRecentList();
        if (adapter == null) {
            adapter = new FriendCarouselItemRecyclerViewAdapter(friendList);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(mLayoutManager);

            // Must follow setLayoutManager, because setOnLoadMoreListener reads the layout manager
            // from the RecyclerView once and uses it on every scroll.
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (hasMoreFriends) {
                        // The null entry becomes the loading row. The offset sent is the list size
                        // counted after that entry was added, for example 11 for ten players.
                        friendList.add(null);
                        adapter.itemInserted(friendList);
                        loadFriendList("" + friendList.size());
                    }
                }
            });
        } else {
            adapter.refreshValues(friendList);
        }
    }

    /**
     * Renders opponent cards and, for null entries, a loading row. It holds its own copy of the
     * list; each mutator replaces that copy from the list passed in and then sends the matching
     * change notification.
     */
    public class FriendCarouselItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<HashMap<String, String>> items;
        public OnLoadMoreListener                 loadMoreListener;
        public boolean                            loadingMore;
        /**
         * How close to the end, in items, the last visible position must come before another page
         * is requested.
         */
        public int                                visibleThreshold = 1;
        public int                                lastVisiblePosition;
        public int                                totalItemCount;

        public FriendCarouselItemRecyclerViewAdapter(ArrayList<HashMap<String, String>> items)
        {
            this.items = new ArrayList<>(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeItem)
        {
            RecyclerView.ViewHolder viewHolder;

            // View type 0 is an opponent card and 1 is the loading row, as decided by
            // getItemViewType.
            if (viewTypeItem == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.multiplayer_opponent_item_new, parent, false);
                viewHolder = new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.multiplayer_loadmore, parent, false);
                viewHolder = new LoadMoreViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // A null entry is the load-more placeholder.
            return friendList.get(position) == null ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holderItem, final int position)
        {
            try {
                if (holderItem.getItemViewType() == 0) {
                    final ViewHolder viewHolder = (ViewHolder) holderItem;

                    LinearLayout root = (LinearLayout) viewHolder.mView;
                    // Widths are fixed only when the page overflows the screen; otherwise cards
                    // keep the width from their layout.
                    if (overflowingScreen) {
                        ((LinearLayout) viewHolder.mView).getLayoutParams().width = itemWidth;
                    }

                    // The avatar background cycles through five colors by position; position 7
                    // gives 7 % 5 = 2, yellow.
                    switch (viewHolder.getAdapterPosition() % 5) {
                        case 0:
                            viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_green);
                            break;
                        case 1:
                            viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_red);
                            break;
                        case 2:
                            viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_yellow);
                            break;
                        case 3:
                            viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_purple);
                            break;
                        case 4:
                            viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_light_blue);
                            break;
                    }

                    final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();
                    // Only the first card gets the 16dp leading margin; the others are reset to 0
                    // because recycled views keep their old params.
                    if (viewHolder.getAdapterPosition() == 0) {
                        layoutParams.leftMargin = (int) (16 * density);
                    } else {
                        layoutParams.leftMargin = 0;
                    }
                    root.setLayoutParams(layoutParams);

                    viewHolder.mItem = items.get(viewHolder.getAdapterPosition());
                    // Gold takes precedence over pro, and with neither flag the badge is hidden.
                    if ("true".equalsIgnoreCase(viewHolder.mItem.get("isGold"))) {
                        viewHolder.proImage.setVisibility(View.VISIBLE);
                        viewHolder.proImage.setImageResource(R.drawable.gold_badge);
                    } else if("true".equalsIgnoreCase(viewHolder.mItem.get("proUser"))) {
                        viewHolder.proImage.setVisibility(View.VISIBLE);
                        viewHolder.proImage.setImageResource(R.drawable.pro_badge);
                    } else {
                        viewHolder.proImage.setVisibility(View.GONE);
                    }

                    String userName = viewHolder.mItem.get("name");
                    // Only the first word of the name is shown, camel-cased, or "User" when the
                    // name is not valid. Its first character is the initial shown until an avatar
                    // loads.
                    String name = "User";
                    if (CAUtility.isValidString(userName)) {
                        String[] part = userName.split(" ");
                        name = CAUtility.toCamelCase(part != null && part.length > 0 ? part[0] : userName);
                    }

                    viewHolder.name.setText(name);
                    viewHolder.nameText.setText("" + name.charAt(0));
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    String imageName = viewHolder.mItem.get("image");
                    if (CAUtility.isValidString(imageName)) {
                        // Glide cannot start a request for a destroyed activity, so binding stops
                        // here.
                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }
                        // The image value is first looked up as a bundled drawable by name. A
                        // positive id loads that resource; otherwise the name itself is handed to
                        // Glide as the model.
                        String newAvatarName = CAUtility.getNewNameForOldAVatars(imageName);
                        int resourceId = activity.getResources().getIdentifier(newAvatarName, "drawable", activity.getPackageName());
                        if (resourceId > 0) {
                            // Decoded at a 40dp square and circle-cropped, with a tenth-size
                            // thumbnail first; at density 3 that square is 120px.
                            Glide.with(activity).asBitmap().load(resourceId)
                                .thumbnail(0.1f)
                                .override((int) (40 * density)).apply(RequestOptions.circleCropTransform()).addListener(new RequestListener<Bitmap>()
                                    {
                                        @Override
                                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                                        {
                                            // Hides the initial once an avatar is available;
                                            // returning false lets Glide still put the bitmap into
                                            // the view.
                                            if (bitmap != null) {
                                                viewHolder.nameText.setVisibility(View.GONE);
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            // On failure the initial stays visible.
                                            return false;
                                        }
                                    }
                                ).into(viewHolder.image);
                        } else {
                            Glide.with(activity).asBitmap().load(newAvatarName)
                                .thumbnail(0.1f)
                                .override((int) (40 * density)).apply(RequestOptions.circleCropTransform()).addListener(new RequestListener<Bitmap>()
                                    {
                                        @Override
                                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                                        {
                                            if (bitmap != null) {
                                                viewHolder.nameText.setVisibility(View.GONE);
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            return false;
                                        }
                                    }
                                ).into(viewHolder.image);
                        }
                    } else {
                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }
                        // Clearing drops any avatar left over from a recycled holder, so the
                        // initial shows.
                        Glide.with(activity).clear(viewHolder.image);
                    }

                    String totalPoint = viewHolder.mItem.get("averageScore");
                    if(CAUtility.isValidString(totalPoint)) {
                        // The score is truncated toward zero, so "12.7" shows as "Avg points: 12".
                        // An invalid string leaves the text invisible but still taking its space.
                        float point = Float.valueOf(totalPoint);
                        viewHolder.point.setText("Avg points: " + (int)point);
                        viewHolder.point.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.point.setVisibility(View.INVISIBLE);
                    }

                    viewHolder.playLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            // The play button hands the opponent's data to whichever of the three
                            // known host activities is showing; any other host ignores the tap.
                            if(activity instanceof MultiPlayerEndActivity) {
                                ((MultiPlayerEndActivity) activity).playOpponent(viewHolder.mItem);

                            } else if(activity instanceof MultiPlayerChooseActivity) {
                                ((MultiPlayerChooseActivity) activity).playOpponent(viewHolder.mItem);
                            } else if(activity instanceof ChallengesDetailActivity) {
                                ((ChallengesDetailActivity) activity).playOpponent(viewHolder.mItem);
                            }
                        }
                    });

                    viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            // getAdapterPosition returns -1 while the holder is between layouts,
                            // so the position from binding is used then.
                            startDetailsActivity(viewHolder.getAdapterPosition() == -1 ? position : viewHolder.getAdapterPosition(), viewHolder.imageLayout);
                        }
                    });

                } else {
                    final LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holderItem;
                    // The loading row only shows an indeterminate spinner.
                    viewHolder.progressBar.setIndeterminate(true);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Called after a placeholder is appended, so the new last index is list.size() - 1.
         */
        public void itemInserted(ArrayList<HashMap<String, String>> list)
        {
            items = new ArrayList<>(list);
            notifyItemInserted(list.size() - 1);
        }

        /**
         * Called after the placeholder is removed from the end, so the removed index equals the
         * new size.
         */
        public void itemRemove(ArrayList<HashMap<String, String>> list)
        {
            items = new ArrayList<>(list);
            notifyItemRemoved(list.size());
        }

        public void refreshValues(ArrayList<HashMap<String, String>> list)
        {
            items = new ArrayList<>(list);
            notifyDataSetChanged();
        }

        /**
         * Re-arms the scroll trigger once a page has been merged.
         */
        public void setLoaded()
        {
            loadingMore = false;
        }

        /**
         * Installs the listener and a scroll listener that requests the next page near the end.
         * With ten items, last visible position 9 and threshold 1, 10 <= 10 fires once, and
         * loadingMore then blocks repeats until setLoaded. When hasMoreFriends is false the
         * listener adds nothing, and loadingMore stays set.
         */
        public void setOnLoadMoreListener(final OnLoadMoreListener listener)
        {
            this.loadMoreListener = listener;
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    if (!loadingMore && totalItemCount <= (lastVisiblePosition + visibleThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loadingMore = true;
                    }
                }
            });

        }

        /**
         * Caches the card's views and applies the typefaces, plus the blue theme for quizathon,
         * once per holder rather than on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public final View mView;
            public final ImageView proImage;
            public final TextView name;
            public final ImageView image;
            public final TextView point;
            public final TextView play;
            public final RelativeLayout playLayout;
            public final RelativeLayout imageLayout;
            public final TextView nameText;
            public final LinearLayout rootLayout;
            /**
             * The bound opponent, replaced on each bind so that click handlers read the current
             * data.
             */
            public HashMap<String, String> mItem;

            public ViewHolder(View view)
            {
                super(view);
                mView = view;
                proImage = (ImageView) mView.findViewById(R.id.proImage);
                name = (TextView) mView.findViewById(R.id.name);
                image = (ImageView) mView.findViewById(R.id.image);
                point = (TextView) mView.findViewById(R.id.point);
                play = (TextView) mView.findViewById(R.id.play);
                playLayout = (RelativeLayout) mView.findViewById(R.id.playLayout);
                imageLayout = (RelativeLayout) mView.findViewById(R.id.imageLayout);
                nameText = (TextView) mView.findViewById(R.id.nameText);
                rootLayout = (LinearLayout) mView.findViewById(R.id.rootLayout);

                name.setTypeface(regularTypeface);
                nameText.setTypeface(regularTypeface);
                play.setTypeface(boldTypeface);

                if("quizathon".equalsIgnoreCase(gameType)) {
                    name.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                    point.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                    play.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                    playLayout.setBackgroundColor(Color.parseColor("#803eebe5"));
                }
            }
        }

        public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

            public ProgressBar progressBar;

            public LoadMoreViewHolder(View view)
            {
                super(view);
                this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }
    }

    /**
     * Fetches one page of players in the background and merges it on the main thread.
     * doInBackground builds the request, parses the success array into string maps, and sets
     * hasMoreFriends and overflowingScreen. onPostExecute then picks the paged path or the
     * first-load path.
     */
    public class LoadFriendsTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Set when a non-zero offset was sent; it selects the append path in onPostExecute.
         */
        public boolean                      usingOffset;
        public ArrayList<HashMap<String, String>> friends;

        @Override
        public Boolean doInBackground(String... strings)
        {
            try {
                String offset = strings[0];
                ArrayList<CAServerParameter> postParameters = new ArrayList<>();
                postParameters.add(new CAServerParameter("games", "true"));
                postParameters.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(activity)));
                // Offset "0" means the first page and is left out of the request.
                if (!"0".equalsIgnoreCase(offset)) {
                    postParameters.add(new CAServerParameter("offset", offset));
                    usingOffset = true;
                }
                postParameters.add(new CAServerParameter("gameType", gameType));
                String postResponse = CAServerInterface.callPHPActionSync(activity, "getMultiplayerGamePlayers", postParameters);
                JSONObject jsonObject = new JSONObject(postResponse);
                if (jsonObject.has("success")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("success");
                    friends = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Stops parsing once a newer request has cancelled this one.
                        if(isCancelled()) {
                            return false;
                        }

                        JSONObject json = jsonArray.getJSONObject(i);

                        String helloCode = json.optString("helloCode");
                        String name = json.optString("name");

                        HashMap<String, String> friendMap = new HashMap<>();
                        friendMap.put("name", name);
                        friendMap.put("city", json.optString("city"));
                        friendMap.put("country", json.optString("country"));
                        friendMap.put("image", json.optString("image"));
                        friendMap.put("helloCode", helloCode);
                        // Missing numbers default to "0", and the win percentage to "50". Booleans
                        // are stored as the strings "true" or "false" that binding compares
                        // against.
                        friendMap.put("totalScore", json.optString("totalScore", "0"));
                        friendMap.put("averageScore", json.optString("averageScore", "0"));
                        friendMap.put("wonPer", json.optString("won_percentage", "50"));
                        friendMap.put("proUser", json.optBoolean("isPro") ? "true" : "false");
                        friendMap.put("isGold", json.optBoolean("isGold") ? "true" : "false");
                        // The entry matching the stored user hello code is dropped, so a page
                        // holding only that user counts as empty.
                        if (!Preferences.get(activity, "USER_HELLO_CODE", "").equals(json.optString("helloCode"))) {
                            friends.add(friendMap);
                        }
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            // An empty page or a failed request stops further paging until a retry.
            if (friends == null || friends.size() == 0) {
                hasMoreFriends = false;

                return false;
            }

            // Each page is shuffled on its own, and overflowingScreen is judged on this page
            // alone.
            Collections.shuffle(friends);
            if(friends.size() > itemsPerScreen) {
                overflowingScreen = true;
            } else {
                overflowingScreen = false;
            }

            return true;

        }

        @Override
        public void onPostExecute(Boolean friendsFound)
        {
            // A later page with a parsed list is appended even when that list is empty. A later
            // page whose request failed has a null list and falls through to the first-load
            // branch, which shows the retry layout.
            if (usingOffset && friends != null) {
                updateFriendList(friends);
            } else {
                if (friendsFound) {
                    // A fresh list replaces the old one, and setupAdapter copies it into the
                    // adapter.
                    friendList = new ArrayList<>();
                    friendList.addAll(friends);
                    setupAdapter();
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    activity.findViewById(R.id.tryAgainLayout).setVisibility(View.VISIBLE);
                    // Retry shows the spinner, re-arms paging and starts again from the first
                    // page.
                    activity.findViewById(R.id.tryAgainLayout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            activity.findViewById(R.id.opponentProgress).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.tryAgainLayout).setVisibility(View.GONE);
                            hasMoreFriends = true;
                            loadFriendList("0");
                        }
                    });
                }
                activity.findViewById(R.id.opponentProgress).setVisibility(View.GONE);
            }

            // Known host activities get enableViews after every outcome of a fetch, paged or not.
            if(activity instanceof MultiPlayerChooseActivity) {
                ((MultiPlayerChooseActivity) activity).enableViews();
            } else if(activity instanceof MultiPlayerEndActivity) {
                ((MultiPlayerEndActivity) activity).enableViews();
            }

        }
    }
}
