/*
 * Builds a premium screen from a plan section, a live-class pager, a teacher strip, a testimonial
 * pager and a promotional carousel, each filled from cached preferences or local tables.
 * setVisibility(true) starts five AsyncTasks in parallel; each reads stored data in the
 * background, then fills its adapter, dot indicators and section visibility in onPostExecute. A
 * local-broadcast receiver, registered in onCreateView, reruns the loaders when the download
 * services finish, and pull-to-refresh triggers those downloads. Handlers and last-seen positions
 * link the scroll listeners, dot animations and timed auto-scroll runnables, which onStart starts
 * and onStop cancels. onCreateView must run before any loader, because every loader writes to the
 * views it binds.
 */
package com.SyleNex.premium;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.course.advanced.service.PremiumCourseListDownloadService;
import com.SyleNex.course.advanced.service.PremiumTeacherListDownload;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.goldMode.CAGoldFeatureList;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.teachers.teacherchathead.TeacherChatHeadActivity;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are view references bound in onCreateView, or state shared between the async tasks,
 * the adapters and the scroll listeners, all of which run inside this fragment instance.
 */
public class PremiumFragment extends CAFragment{

    public View rootView;
    public SwipeRefreshLayout swipeRefresh;
    public RelativeLayout liveClassLayout;
    /**
     * Set only by setVisibility; chatHeadRunnable reads it so the delayed chat head appears only
     * while the fragment is still shown.
     */
    public boolean visibleToUser;
    public RecyclerView liveClassList;
    public RecyclerView carouselList;
    public RecyclerView teacherRecycler;
    public RecyclerView testimonialList;
    public ProgressBar progressBar;
    public LinearLayout liveClassCircleLayout;
    public LinearLayout carouselCircleLayout;
    public LinearLayout testimonialCircleLayout;
    /**
     * Written on a background thread by TeacherLoadTask and read on the main thread by
     * populateTeachers once that task completes.
     */
    public ArrayList<TeacherListDB> teacherData;
    public LinearLayout teacherLayout;
    /**
     * True when the live-class data holds a non-empty "oldBooked" array; populateLiveClasses then
     * treats today's date group as booked even if none of its entries is.
     */
    public boolean hasOldBookedClasses;
    /**
     * Null means no receiver is registered; onCreateView registers one instance for both sync
     * actions and onDestroyView clears it.
     */
    public SyncReceiver syncReceiver;
    public LinearLayout planLayout;
    public LinearLayout newPlanLayout;
    public LinearLayout planListLayout;
    /**
     * Keys are date strings from CAUtility.getDate, so a TreeMap walks them in the keys' natural
     * string order; parseLiveClassData replaces the whole map on each call.
     */
    public TreeMap<String, ArrayList<HashMap<String, Object>>> liveClassesByDate;
    /**
     * The three scroll handlers are created lazily by startScrollTimer and set back to null by
     * cancelScrollTimer; the scroll runnables take a null handler to mean the timer was stopped.
     */
    public Handler liveClassHandler;
    public Handler carouselHandler;
    public Handler testimonialHandler;
    /**
     * Width in pixels from the display metrics; the flipper adapters size each card from it, 80%
     * for the image and 60% for the text block.
     */
    public int screenWidth;
    public RelativeLayout carouselLayout;
    /**
     * Display density, used to place the pivot of the dot scale animations 5 dp into each dot.
     */
    public float density;
    /**
     * Both stay -1 until LiveClassDataTask gets a server reply; a live-class tap adds the
     * free-class flag only when freeTrialLeft is above zero.
     */
    public int freeTrialLeft=-1, maxWeeklyCount=-1;
    public LinearLayout testimonialLayout;
    public TestimonialListAdapter testimonialAdapter;
    /**
     * Last completely visible item of each pager, or -1 before the first scroll event; the first
     * onScrolled only records a position, and later calls compare against it to pick an animation
     * direction.
     */
    public int liveClassPosition = -1;
    public int testimonialPosition = -1;
    public int carouselPosition = -1;
    public LiveClassListAdapter liveClassAdapter;
    public CarouselListAdapter carouselAdapter;
    /**
     * Replaced with a new instance by every showPlanPage call; setVisibility(true) forwards
     * visibility to it when it exists.
     */
    public PremiumPlanFragment planFragment;
    /**
     * Created by LiveClassSyncTask to show the chat head 3000 ms after plans load;
     * setVisibility(false) removes the pending post and nulls it.
     */
    public Handler chatHeadHandler;
    /**
     * Starts true and is cleared after the first successful plan load, so that load triggers the
     * non-forced course list download only once per fragment instance.
     */
    public boolean planShown = true;
    /**
     * The plan card last tapped; onActivityResult marks it owned when the details screen returns
     * RESULT_OK for request 512.
     */
    public PremiumListTable selectedPlan;

    /**
     * Binds TeacherListDB rows to teacher tiles with a name, a speciality, an optional rating
     * strip and an avatar; tapping a tile opens the teacher's public profile.
     */
    public class TeacherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<TeacherListDB> items;

        public TeacherListAdapter(ArrayList<TeacherListDB> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 1:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_view_fragment, parent, false);
                    viewHolder = new ViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                case 1:
                    ViewHolder holder = (ViewHolder) viewHolder;
                    // The row is looked up by getAdapterPosition, and the holder keeps it so the
                    // click listener below reads the item bound at this moment.
                    holder.mItem = items.get(viewHolder.getAdapterPosition());
                    holder.cutoutImage.setColorFilter(Color.parseColor("#E6E6E6"));
                    holder.title.setText(holder.mItem.name);
                    holder.subTitle.setText(holder.mItem.speciality);
                    // Hidden first because holders are recycled; it is shown again only when the
                    // row has a usable positive rating, so no stale rating carries over from a
                    // previous teacher.
                    holder.ratingRootLayout.setVisibility(View.INVISIBLE);
                    // A rating of "-1" is treated as no rating, the same as an empty or invalid
                    // string.
                    if(CAUtility.isValidString(holder.mItem.rating) && !"-1".equalsIgnoreCase(holder.mItem.rating)){
                        float rating = Float.valueOf(holder.mItem.rating);
                        if(rating > 0){
                            // getActivity() returns null once the fragment is detached, so binding
                            // stops here instead of dereferencing it; the holder is left partly
                            // bound.
                            if(!isAdded()) {
                                return;
                            }
                            // The strip is 10 dp wide per rating point: a rating of 4.5 at density
                            // 2.0 gives (int)(4.5 * 10 * 2) = 90 px.
                            holder.ratingLayout.getLayoutParams().width = (int) (rating * 10 * CAUtility.getDensity(getActivity()));
                            holder.reviews.setText("("+holder.mItem.reviews+")");
                            holder.ratingRootLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    if(CAUtility.isValidString(holder.mItem.image)) {
                        if(!isAdded()) {
                            return;
                        }
                        // A row with an image loads it circle-cropped; a row without one clears
                        // the view so a recycled holder does not keep the previous teacher's
                        // picture.
                        Glide.with(getActivity()).load(holder.mItem.image).circleCrop().into(holder.tileImage);
                    }
                    else{
                        if(!isAdded()) {
                            return;
                        }
                        Glide.with(getActivity()).clear(holder.tileImage);
                    }

                    // Logs a click event with the teacher's code and then opens the profile; a
                    // failure in analytics is caught and printed only in debug mode, so the
                    // navigation still happens.
                    holder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("Item", "Teacher:" + holder.mItem.helloCode);
                                CAUtility.event(getActivity(), "PremiumItemClicked", params);
                                CAAnalyticsUtility.sendEvent("Premium", "PremiumItemClicked", params.toString());
                            }
                            catch (Exception e){
                                if(CAUtility.isDebugModeOn){
                                    e.printStackTrace();
                                }
                            }
                            // Extras for UserPublicProfile: display name, a search-origin flag,
                            // fixed follow-state strings, the teacher's code and the whole
                            // parcelable row.
                            Bundle mBundle = new Bundle();
                            mBundle.putString("friendName", holder.mItem.name);
                            mBundle.putBoolean("isCalledFromSearch", true);
                            mBundle.putString("isFollowing", "false");
                            mBundle.putString("isFollower", "true");
                            mBundle.putString("helloCode", holder.mItem.helloCode);
                            mBundle.putParcelable("item", holder.mItem);
                            if(!isAdded()) {
                                return;
                            }
                            Intent dashBoard = new Intent(getActivity(), UserPublicProfile.class);
                            dashBoard.putExtras(mBundle);
                            startActivity(dashBoard);
                            if(!isAdded()) {
                                return;
                            }
                            // Applies the slide-in transition to the activity just started; it
                            // must come after startActivity to affect that transition.
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    });
                    break;
            }

        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            public final View mView;
            public final TextView title;
            public final ImageView tileImage;
            public final TextView subTitle;
            public final RelativeLayout ratingRootLayout;
            public final LinearLayout ratingLayout;
            public final TextView reviews;
            public final ImageView cutoutImage;
            public TeacherListDB mItem;

            public ViewHolder(View view){
                super(view);
                mView = view;
                title = (TextView) view.findViewById(R.id.tileTitle);
                tileImage = (ImageView) view.findViewById(R.id.tileImage);
                subTitle = (TextView) view.findViewById(R.id.tileDescription);
                ratingRootLayout = (RelativeLayout) view.findViewById(R.id.ratingRootLayout);
                ratingLayout = (LinearLayout) view.findViewById(R.id.ratingLayout);
                reviews = (TextView) view.findViewById(R.id.reviews);
                cutoutImage = (ImageView) view.findViewById(R.id.cutoutImage);
            }
        }

        /**
         * Swaps in the new list reference and redraws every row; the caller keeps ownership of the
         * list, so later changes to it show on the next redraw.
         */
        public void refreshValues(ArrayList<TeacherListDB> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Pages through upcoming live classes; each item is a map from parseLiveClassData with "id",
     * "data" (a JSON string), "startTime" and "status", and every card shows the same title.
     */
    public class LiveClassListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<HashMap<String, Object>> items;
        public String title;

        public LiveClassListAdapter(ArrayList<HashMap<String, Object>> items, String title) {
            this.items = items;
            this.title = title;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 1:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_flipper_item, parent, false);
                    viewHolder = new ViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                case 1:
                    ViewHolder holder = (ViewHolder) viewHolder;
                    holder.mItem = items.get(viewHolder.getAdapterPosition());
                    // The "data" value holds JSON text with "image" and "subtitle"; if parsing
                    // throws JSONException the empty object stays, so both optString calls return
                    // "" and the card shows no banner or subtitle.
                    String jsonObject = (String) holder.mItem.get("data");
                    final String id = (String) holder.mItem.get("id");
                    final String startTime = (String) holder.mItem.get("startTime");
                    JSONObject data = new JSONObject();
                    try {
                        data = new JSONObject(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String bannerImage = data.optString("image");
                    final String subtitle = data.optString("subtitle");
                    holder.title.setText(title);
                    holder.subTitle.setText(subtitle);
                    holder.moreButton.setText("Join now");

                    // Opens the chat-head screen in gold-class mode, passing the class id, banner,
                    // subtitle as title, the date part of the start time and the buy-gold button
                    // text.
                    holder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!isAdded()) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), TeacherChatHeadActivity.class);
                            intent.putExtra("isGoldClass", true);
                            intent.putExtra("id", id);
                            intent.putExtra("bannerImage", bannerImage);
                            intent.putExtra("title", subtitle);
                            intent.putExtra("classDate", startTime);
                            intent.putExtra("ctaText",getString(R.string.buy_gold));
                            // freeTrialLeft is -1 until the server answers and 0 when the reply
                            // omits it, so the free-class flag is added only after a reply reports
                            // trials left.
                            if(freeTrialLeft > 0){
                                intent.putExtra("isFreeClass", true);
                            }
                            startActivity(intent);
                            if(!isAdded()) {
                                return;
                            }
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    });

                    // Both widths come from the screen width: on a 1080 px screen the image is
                    // round(864.0) = 864 px and the text block round(648.0) = 648 px.
                    holder.image.getLayoutParams().width = Math.round(screenWidth * 0.8f);
                    holder.contentRootLayout.getLayoutParams().width = Math.round(screenWidth * 0.6f);

                    // A missing banner clears the image so a recycled card does not keep the
                    // previous class's banner.
                    if(CAUtility.isValidString(bannerImage)) {
                        if(!isAdded()) {
                            return;
                        }
                        Glide.with(getActivity()).load(bannerImage).into(holder.image);
                    }
                    else{
                        if(!isAdded()) {
                            return;
                        }
                        Glide.with(getActivity()).clear(holder.image);
                    }
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            public final View mView;
            public final TextView title;
            public final ImageView image;
            public final TextView subTitle;
            public final TextView moreButton;
            public final LinearLayout contentRootLayout;
            public HashMap<String, Object> mItem;

            public ViewHolder(View view){
                super(view);
                mView = view;
                title = (TextView) view.findViewById(R.id.title);
                image = (ImageView) view.findViewById(R.id.userImage);
                subTitle = (TextView) view.findViewById(R.id.subTitle);
                moreButton = (TextView) view.findViewById(R.id.moreButton);
                contentRootLayout = (LinearLayout) view.findViewById(R.id.contentRootLayout);
            }
        }

        public void refreshValues(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Shows promotional banners; each item has "imageUrl", "cta" and "buttonText" as built by
     * CarouselLoadTask.
     */
    public class CarouselListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<HashMap<String, String>> items;

        public CarouselListAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 1:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_carousel_item, parent, false);
                    viewHolder = new ViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                case 1:
                    ViewHolder holder = (ViewHolder) viewHolder;
                    holder.mItem = items.get(viewHolder.getAdapterPosition());
                    final String imageUrl = holder.mItem.get("imageUrl");
                    final String cta = holder.mItem.get("cta");
                    final String buttonText = holder.mItem.get("buttonText");
                    // The button appears only when the item supplies text, and is set back to GONE
                    // otherwise because holders are recycled.
                    if(CAUtility.isValidString(buttonText)){
                        holder.readMore.setVisibility(View.VISIBLE);
                        holder.readMore.setText(buttonText);
                    }
                    else{
                        holder.readMore.setVisibility(View.GONE);
                    }

                    if(CAUtility.isValidString(imageUrl)) {
                        if(!isAdded()) {
                            return;
                        }
                        Glide.with(getActivity()).load(imageUrl).into(holder.image);
                    }
                    else{
                        if(!isAdded()) {
                            return;
                        }
                        Glide.with(getActivity()).clear(holder.image);
                    }

                    // Both the banner and its button open the same cta link through
                    // NewDeeplinkUtility; with an empty cta a tap does nothing.
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(CAUtility.isValidString(cta)){
                                if(!isAdded()) {
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), NewDeeplinkUtility.class);
                                intent.putExtra("isCalledFromApp", "true");
                                intent.putExtra("url", cta);
                                startActivity(intent);
                            }
                        }
                    });
                    holder.readMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(CAUtility.isValidString(cta)){
                                if(!isAdded()) {
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), NewDeeplinkUtility.class);
                                intent.putExtra("isCalledFromApp", "true");
                                intent.putExtra("url", cta);
                                startActivity(intent);
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            public final View mView;
            public final ImageView image;
            public final TextView readMore;
            public HashMap<String, String> mItem;

            public ViewHolder(View view){
                super(view);
                mView = view;
                image = (ImageView) view.findViewById(R.id.userImage);
                readMore = (TextView) view.findViewById(R.id.moreButton);
            }
        }

        public void refreshValues(ArrayList<HashMap<String, String>> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Pages through testimonials using the same item layout as the live-class pager; each item is
     * read for "title", "subTitle" and "image".
     */
    public class TestimonialListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<HashMap<String, String>> items;

        public TestimonialListAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 1:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_flipper_item, parent, false);
                    viewHolder = new ViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                case 1:
                    ViewHolder holder = (ViewHolder) viewHolder;
                    holder.mItem = items.get(viewHolder.getAdapterPosition());
                    holder.title.setText(holder.mItem.get("title"));
                    holder.subTitle.setText(holder.mItem.get("subTitle"));
                    final String imageUrl = holder.mItem.get("image");
                    // The button text is fixed for every testimonial and no click listener is set
                    // on the card or the button here.
                    holder.readMore.setText("read more");

                    holder.image.getLayoutParams().width = Math.round(screenWidth * 0.8f);
                    holder.contentRootLayout.getLayoutParams().width = Math.round(screenWidth * 0.6f);

                    if(CAUtility.isValidString(imageUrl)) {
                        if(!isAdded()) {
                            return;
                        }
                        Glide.with(getActivity()).load(imageUrl).into(holder.image);
                    }
                    else{
                        if(!isAdded()) {
                            return;
                        }
                        Glide.with(getActivity()).clear(holder.image);
                    }
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            public final View mView;
            public final TextView title;
            public final ImageView image;
            public final TextView subTitle;
            public final TextView readMore;
            public final LinearLayout contentRootLayout;
            public HashMap<String, String> mItem;

            public ViewHolder(View view){
                super(view);
                mView = view;
                title = (TextView) view.findViewById(R.id.title);
                image = (ImageView) view.findViewById(R.id.userImage);
                subTitle = (TextView) view.findViewById(R.id.subTitle);
                readMore = (TextView) view.findViewById(R.id.moreButton);
                contentRootLayout = (LinearLayout) view.findViewById(R.id.contentRootLayout);
            }
        }

        public void refreshValues(ArrayList<HashMap<String, String>> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Posted by startScrollTimer with a 4000 ms delay; it does nothing once cancelScrollTimer has
     * nulled the handler or the fragment is detached, otherwise it passes the pager, its item
     * count and its last position to onIndicatorScroll.
     */
    public Runnable liveClassScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if(liveClassHandler != null && isAdded()) {
                if (liveClassHandler == null) {
                    return;
                }
                onIndicatorScroll(liveClassList, liveClassAdapter.getItemCount(), liveClassPosition, "left");
            }
        }
    };

    /**
     * Timed step for the testimonial pager, guarded and delayed the same way as the live-class
     * runnable.
     */
    public Runnable testimonialScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if(testimonialHandler != null && isAdded()) {
                if (testimonialHandler == null) {
                    return;
                }
                onIndicatorScroll(testimonialList, testimonialAdapter.getItemCount(), testimonialPosition, "left");
            }
        }
    };

    /**
     * Timed step for the promotional carousel, guarded and delayed the same way as the live-class
     * runnable.
     */
    public Runnable carouselScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if(carouselHandler != null && isAdded()) {
                if (carouselHandler == null) {
                    return;
                }
                onIndicatorScroll(carouselList, carouselAdapter.getItemCount(), carouselPosition, "left");
            }
        }
    };

    /**
     * Shows the host activity's chat head when it runs while the fragment is still visible; the
     * cast means the fragment must be hosted by NewMainActivity.
     */
    public Runnable chatHeadRunnable = new Runnable() {
        @Override
        public void run() {
            if(chatHeadHandler != null && visibleToUser) {
                ((NewMainActivity)getActivity()).setChatHeadVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Filled by LiveClassSyncTask from four PremiumListTable categories and handed to
     * PremiumPlanFragment by showPlanPage; the first list also drives buildPlanCards.
     */
    public ArrayList<PremiumListTable> liveClasses = new ArrayList<>();
    public ArrayList<PremiumListTable> demoList = new ArrayList<>();
    public ArrayList<PremiumListTable> topUpLiveClassList = new ArrayList<>();
    public ArrayList<PremiumListTable> topUpWebinarList = new ArrayList<>();

    public PremiumFragment() {
        // Required empty public constructor
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_premium, container, false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        liveClassLayout = (RelativeLayout) rootView.findViewById(R.id.liveClassLayout);
        liveClassList = (RecyclerView) rootView.findViewById(R.id.liveClassList);
        liveClassCircleLayout = (LinearLayout) rootView.findViewById(R.id.circleLayout);
        planLayout = (LinearLayout) rootView.findViewById(R.id.planLayout);
        planListLayout = (LinearLayout) rootView.findViewById(R.id.planListLayout);
        teacherLayout = (LinearLayout) rootView.findViewById(R.id.teacherLayout);
        teacherRecycler = (RecyclerView) rootView.findViewById(R.id.teacherList);
        testimonialLayout = (LinearLayout) rootView.findViewById(R.id.testimonialListLayout);
        testimonialList = (RecyclerView) rootView.findViewById(R.id.testimonialList);
        testimonialCircleLayout = (LinearLayout) rootView.findViewById(R.id.testimonialCircleLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        newPlanLayout = (LinearLayout) rootView.findViewById(R.id.newPlanLayout);
        carouselLayout = (RelativeLayout) rootView.findViewById(R.id.premiumCarouselLayout);
        carouselList = (RecyclerView) rootView.findViewById(R.id.premiumCarouselList);
        carouselCircleLayout = (LinearLayout) rootView.findViewById(R.id.circleLayout2);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Forces both list downloads; the spinner is turned off by SyncReceiver when a
                // download broadcasts its result.
                syncPremiumLists();
            }
        });
        // The same receiver is registered under two filters, so it gets both the course-list and
        // the teacher-list broadcasts; the null check prevents a second registration while one is
        // active.
        if (syncReceiver==null) {
            syncReceiver = new SyncReceiver();
            IntentFilter intentFilter = new IntentFilter("com.syleNex.courseList.sync");
            if(!isAdded()) {
                return rootView;
            }
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, intentFilter);
            intentFilter = new IntentFilter("com.syleNex.teacherList.sync");
            if(!isAdded()) {
                return rootView;
            }
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, intentFilter);
        }
        DisplayMetrics metrics = CAUtility.getMetrics(getActivity());
        screenWidth = metrics.widthPixels;
        density = metrics.density;
        // A recreated view has new RecyclerViews, so the old adapters are dropped; each loader
        // sees null and sets up the layout manager, snap helper, adapter and scroll listener
        // again.
        carouselAdapter = null;
        liveClassAdapter = null;
        testimonialAdapter = null;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(syncReceiver!=null) {
            if (!isAdded()) {
                return;
            }
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startScrollTimer("class");
        startScrollTimer("testimonial");
        startScrollTimer("carouselUi");
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelScrollTimer("class");
        cancelScrollTimer("testimonial");
        cancelScrollTimer("carouselUi");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 512 is the request code used when an unowned plan card opens CAPremiumDetailsActivity;
        // on success the remembered plan is marked owned and written back.
        if(requestCode == 512 && resultCode == Activity.RESULT_OK){
            if(selectedPlan != null) {
                selectedPlan.featureStatus = 1;
                PremiumListTable.update(selectedPlan, "premium_membership");
            }
        }
    }

    /**
     * Builds one card per membership plan into planListLayout, with country-based pricing, styling
     * per plan type and a background status refresh; a tap routes by whether the plan is owned.
     * Any exception stops the build and is printed only in debug mode.
     */
    public final void buildPlanCards() {
        try{
            // The plan container is hidden before the cards are built; the cards still go into
            // planListLayout.
            planLayout.setVisibility(View.GONE);
            if(liveClasses != null && liveClasses.size() > 0) {
                // The country comes from the default time zone; "india" keeps the local price and
                // currency, any other country uses the international ones.
                final String country = CAUtility.getCountry(TimeZone.getDefault());
                // Cleared first so repeated calls, one per LiveClassSyncTask, do not stack
                // duplicate cards.
                planListLayout.removeAllViews();
                for(final PremiumListTable item : liveClasses){
                    View view = LayoutInflater.from(planListLayout.getContext()).inflate(R.layout.he_plan_card, planListLayout, false);
                    final CardView cardView = (CardView) view;
                    TextView titleLabel = (TextView) view.findViewById(R.id.title);
                    TextView priceLabel = (TextView) view.findViewById(R.id.subTitle);
                    TextView descLabel = (TextView) view.findViewById(R.id.description);
                    titleLabel.setText(item.featureTitle);
                    descLabel.setText(item.featureDescription);
                    float price = Float.valueOf(item.featurePrice);
                    String currency = item.featureCurrency;
                    if (!"india".equalsIgnoreCase(country)) {
                        price = Float.valueOf(item.internationalPrice);
                        currency = item.internationalCurrency;
                    }
                    // The price is rounded and prefixed with its currency before filling the
                    // plan_start_text format: currency "$" and price 9.6 give "$10".
                    priceLabel.setText(String.format(Locale.US, getString(R.string.plan_start_text), currency + Math.round(price)));
                    if("HelloEnglishGold".equalsIgnoreCase(item.featureName)){
                        // The gold title gets a gradient from the origin to (text width, text
                        // size) with three colours; CLAMP extends the end colours past the
                        // measured text.
                        float textwidth = titleLabel.getPaint().measureText(titleLabel.getText().toString());

                        Shader shader = new LinearGradient(0, 0, textwidth, titleLabel.getTextSize(), new int[]{
                                Color.parseColor("#E0AA3E"),
                                Color.parseColor("#F9F295"),
                                Color.parseColor("#B88A44"),
                        }, null, Shader.TileMode.CLAMP);
                        titleLabel.getPaint().setShader(shader);
                    }
                    else{
                        if(!isAdded()) {
                            return;
                        }
                        // Other plans first get the pro_cta card colour; once the header image
                        // loads with 6 px rounded corners it becomes the background of the card's
                        // first child and the card colour turns transparent so the image shows.
                        cardView.setCardBackgroundColor(ContextCompat.getColor(getActivity(),R.color.pro_cta));
                        final View childAt = cardView.getChildAt(0);
                        Glide.with(this).asDrawable().load(R.drawable.pro_header_list).transform(new RoundedCorners(6)).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if (resource != null) {
                                    childAt.setBackground(resource);
                                    if(!isAdded()) {
                                        return;
                                    }
                                    cardView.setCardBackgroundColor(ContextCompat.getColor(getActivity(),R.color.transparent));
                                }
                            }
                        });
                    }
                    // Runs on a new thread for each card: the gold plan takes its status from
                    // IS_GOLD_USER, the two pro plans from IS_PRO_USER, 1 when set and 0
                    // otherwise; any other plan keeps -1 and nothing is written.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int status = -1;
                            if ("HelloEnglishGold".equalsIgnoreCase(item.featureName)) {
                                if(!isAdded()) {
                                    return;
                                }
                                boolean isGoldUser = Preferences.get(getActivity(), "IS_GOLD_USER", false);
                                if(isGoldUser){
                                    status = 1;
                                }
                                else{
                                    status = 0;
                                }
                            } else if ("HelloEnglishPro".equalsIgnoreCase(item.featureName) || "HelloEnglishJobsPro".equalsIgnoreCase(item.featureName)) {
                                if(!isAdded()) {
                                    return;
                                }
                                boolean isGoldUser = Preferences.get(getActivity(), "IS_PRO_USER", false);
                                if(isGoldUser){
                                    status = 1;
                                }
                                else{
                                    status = 0;
                                }
                            }
                            if(status >= 0) {
                                item.featureStatus = status;
                                PremiumListTable.update(item.featureName, "premium_membership", status);
                            }
                        }
                    }).start();

                    // Stores the tapped plan for onActivityResult; an owned plan (status 1) opens
                    // its feature list, any other status opens the details screen for result 512.
                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlan = item;
                            if(item.featureStatus == 1){
                                try {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("Item", "Pro:" + item.featureName);
                                    CAUtility.event(getActivity(), "PremiumItemClicked", params);
                                    CAAnalyticsUtility.sendEvent("Premium", "PremiumItemClicked", params.toString());
                                }
                                catch (Exception e){
                                    if(CAUtility.isDebugModeOn){
                                        e.printStackTrace();
                                    }
                                }
                                Intent intent = null;
                                if("HelloEnglishGold".equalsIgnoreCase(item.featureName)) {
                                    if(!isAdded()) {
                                        return;
                                    }
                                    intent = new Intent(getActivity(), CAGoldFeatureList.class);
                                }
                                else{
                                    if(!isAdded()) {
                                        return;
                                    }
                                    intent = new Intent(getActivity(), CAProFeaturesList.class);
                                    // PRO_PURCHASE_SCREEN_TYPE defaults to "2", which picks
                                    // CAProFeatureListNew; any other stored value keeps
                                    // CAProFeaturesList.
                                    if("2".equalsIgnoreCase(Preferences.get(getActivity(), "PRO_PURCHASE_SCREEN_TYPE", "2"))) {
                                        if(!isAdded()) {
                                            return;
                                        }
                                        intent = new Intent(getActivity(), CAProFeatureListNew.class);
                                    }
                                }
                                intent.putExtra("Location", "PremiumNew");
                                startActivity(intent);
                                try {
                                    // Records the card click with the user id and current time; a
                                    // failure is caught so it cannot undo the navigation already
                                    // started.
                                    CAAnalyticsUtility.saveAppAnalytics(getActivity(), item.featureName, "card_clicked", "",
                                            UserEarning.getUserId(getActivity()), System.currentTimeMillis());
                                }
                                catch (Exception ee){
                                    if(CAUtility.isDebugModeOn){
                                        CAUtility.printStackTrace(ee);
                                    }
                                }
                            }
                            else{
                                if(!isAdded()) {
                                    return;
                                }
                                Intent intent = new Intent(getActivity(), CAPremiumDetailsActivity.class);
                                intent.putExtra("product", item.featureName);
                                startActivityForResult(intent, 512);
                            }
                            if(!isAdded()) {
                                return;
                            }
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    });

                    planListLayout.addView(cardView);

                }
                // The more-plans button gets its listener only when at least one plan card was
                // built; it opens the full premium activity.
                rootView.findViewById(R.id.morePlans).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!isAdded()) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), CAPremiumActivity.class);
                        startActivity(intent);
                        if(!isAdded()) {
                            return;
                        }
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
            }
        }
        catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Grows the dot for the newly visible page and shrinks the previous one over 400 ms, keeping
     * the end scale; when the grow animation ends the auto-scroll timer for the given tag is
     * posted again. Any exception, such as an index beyond the dot count, is caught and printed
     * only in debug mode.
     */
    public final void animateCircleIndicator(LinearLayout circleLayout, int itemCount,  String moveTo, int visibleItem, int adapterPosition, String tag) {
        try {
            // The pivot sits 5 dp into each dot, so for example at density 3.0 the scale centres
            // on (15, 15) px.
            Animation animScaleUp = new ScaleAnimation(1, 1.2f,1, 1.2f, 5*density, 5*density);
            Animation animScaleDown = new ScaleAnimation(1.2f, 1,1.2f, 1,  5*density, 5*density);
            animScaleUp.setDuration(400);
            animScaleUp.setStartOffset(0);
            animScaleUp.setFillAfter(true);
            animScaleDown.setDuration(400);
            animScaleDown.setStartOffset(0);
            animScaleDown.setFillAfter(true);

            animScaleUp.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    startScrollTimer(tag);
                }
            });
            // Clears every dot's animation before starting new ones so no earlier scale is left on
            // a dot that is no longer current.
            final ImageView[] ivImages = new ImageView[circleLayout.getChildCount()];
            for (int index = 0; index < circleLayout.getChildCount(); index++) {
                ivImages[index] = (ImageView) circleLayout.getChildAt(index);
                ivImages[index].setAnimation(null);
            }
            Log.i("FlipperTesting", "moveTo = " + moveTo + " ," + "visibleItem = " + visibleItem);
            if (moveTo.equalsIgnoreCase("left")) {
                // Moving left from visibleItem 2 of 5 gives finalIndex 3, which is below 5, so
                // both animations target dot 2 and the later startAnimation call is the one that
                // runs.
                int finalIndex = visibleItem + 1;

                Log.i("FlipperTesting", "finalIndex = " + finalIndex + " ," + "adapter.getItemCount() = " + itemCount);
                Log.i("FlipperTesting", "circleLayout.getChildCount() - 1 = " + (circleLayout.getChildCount() - 1));
                // When finalIndex reaches itemCount the last dot, by child count, is the one
                // animated.
                if (finalIndex >= itemCount ) {
                    Log.i("FlipperTesting", "if finalIndex = " + finalIndex);
                    ivImages[circleLayout.getChildCount() - 1].startAnimation(animScaleDown);
                    ivImages[circleLayout.getChildCount() - 1].startAnimation(animScaleUp);
                } else {
                    Log.i("FlipperTesting", "else finalIndex = " + finalIndex);
                    ivImages[finalIndex - 1].startAnimation(animScaleDown);
                    ivImages[visibleItem].startAnimation(animScaleUp);
                }
            } else {
                // Wrapping from the last page (adapterPosition itemCount - 1) back to page 0
                // shrinks the last dot and grows the first.
                if(adapterPosition == (itemCount - 1) && visibleItem == 0){
                    ivImages[adapterPosition].startAnimation(animScaleDown);
                    ivImages[visibleItem].startAnimation(animScaleUp);
                }
                else if (visibleItem >= 0) {
                    if( (visibleItem + 1) < ivImages.length) {
                        ivImages[visibleItem + 1].startAnimation(animScaleDown);
                    }
                    ivImages[visibleItem].startAnimation(animScaleUp);
                } else {
                    // A negative visibleItem falls back to animating dot 0.
                    ivImages[0].startAnimation(animScaleDown);
                    ivImages[0].startAnimation(animScaleUp);
                }
            }

        }
        catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the download services' completion broadcasts, stops the pull-to-refresh spinner and
     * reloads the matching section from local storage.
     */
    public class SyncReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posted through the view so the spinner change runs on its thread's message queue.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            });
            String Result = intent.getStringExtra("message");
            String instructorId = intent.getStringExtra("instructorId");
            // Broadcasts carrying an instructor id are ignored beyond stopping the spinner.
            if(CAUtility.isValidString(instructorId)){
                return;
            }
            if("Success".equalsIgnoreCase(Result)) {
                // The action is compared with == against the teacher-list action; when that holds
                // TeacherLoadTask reloads teachers, otherwise LiveClassSyncTask reloads the plans.
                if(intent.getAction() == "com.syleNex.teacherList.sync") {
                    new TeacherLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else{
                    new LiveClassSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            else {
                // A non-success result only hides the progress bar; the sections keep what they
                // showed.
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public final void onIndicatorScroll(RecyclerView list, int itemCount, int adapterPosition, String moveTo) {

    }

    @Override
    public void setVisibility(boolean visible) {
        visibleToUser = visible;
        if(visible) {
            new LiveClassDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new LiveClassSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new TeacherLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new TestimonialLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new CarouselLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if(!isAdded()) {
                return;
            }
            if(Preferences.get(getActivity(), "KEY_FOCE_SYNC_PREMIUM_LIST_ONCE", false)) {
                syncPremiumLists();
                if(!isAdded()) {
                    return;
                }
                Preferences.put(getActivity(), "KEY_FOCE_SYNC_PREMIUM_LIST_ONCE", true);
            }
            if(planFragment != null){
                planFragment.setVisibility(true);
            }
        }
        else {
            if(chatHeadHandler != null) {
                chatHeadHandler.removeCallbacks(chatHeadRunnable);
                // Nulling the handler also makes chatHeadRunnable do nothing if it is already
                // running.
                chatHeadHandler = null;
            }
            if(!isAdded()) {
                return;
            }
            ((NewMainActivity) getActivity()).setChatHeadVisibility(View.GONE);
        }
    }

    /**
     * Shows the plan container and puts a new PremiumPlanFragment, built with the four plan lists
     * as arguments, into planFragmentContainer, replacing any earlier one.
     */
    public final void showPlanPage() {
        newPlanLayout.setVisibility(View.VISIBLE);
        if(!isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        planFragment = new PremiumPlanFragment();
        Bundle bundle = new Bundle();
        bundle.putString("location", "premium_screen");
        bundle.putParcelableArrayList("proList", liveClasses);
        bundle.putBoolean("toShowDemo", true);
        bundle.putParcelableArrayList("demoList", demoList);
        bundle.putParcelableArrayList("topUpLiveClassList", topUpLiveClassList);
        bundle.putParcelableArrayList("topUpLiveWebinarList", topUpWebinarList);
        planFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.planFragmentContainer, planFragment);
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state; the change can then be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Queues both list downloads with isForceSync true; each service's finishing broadcast reaches
     * SyncReceiver, which reloads the section.
     */
    public final void syncPremiumLists(){
        Intent i = new Intent();
        i.putExtra("isForceSync", true);
        if(!isAdded()) {
            return;
        }
        PremiumTeacherListDownload.enqueueWork(getActivity(), i);

        if(!isAdded()) {
            return;
        }
        PremiumCourseListDownloadService.enqueueWork(getActivity(), i);
    }

    /**
     * Draws the dot at pos as a filled circle and every other dot as a ring, all tinted white; a
     * pos outside the dot range leaves every dot as a ring.
     */
    public final void refreshCircleDots(LinearLayout circleLayout, int pos) {
        for(int index = 0; index < circleLayout.getChildCount(); index++){
            ImageView ivImage = (ImageView) circleLayout.getChildAt(index);
            if(index == pos){
                ivImage.setImageResource(R.drawable.circle_white);
            }
            else{
                ivImage.setImageResource(R.drawable.ring_white_30dp);
            }
            if(!isAdded()) {
                return;
            }
            ivImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    /**
     * Picks one date group from liveClassesByDate to show. Dates are walked in key order and
     * upcomingList is overwritten each step; a date counts when any entry is "Booked", or when it
     * is today and old booked classes exist. With dates A (booked), B (none), C, the loop stops at
     * B, so B's list is shown; if every date counts, the last date's list is shown.
     * liveClassesByDate must already be set.
     */
    public final void populateLiveClasses() {
        Set<String> keys = liveClassesByDate.keySet();
        ArrayList<HashMap<String, Object>> upcomingList = null;
        Calendar c = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String todayString = CAUtility.getDate(c.getTime().getTime());

        for(String key : keys){
            upcomingList = liveClassesByDate.get(key);
            boolean toshowUpcoming = false;
            for(HashMap<String, Object> item : upcomingList){
                String status = (String) item.get("status");
                if("Booked".equalsIgnoreCase(status)) {
                    toshowUpcoming = true;
                    break;
                }
            }
            if(todayString.equalsIgnoreCase(key) && hasOldBookedClasses){
                toshowUpcoming = true;
            }
            // Stop at the first date that has nothing booked
            if(!toshowUpcoming){
                break;
            }
        }
        // An empty map leaves upcomingList null, which hides the whole live-class section.
        if(upcomingList != null && upcomingList.size() > 0) {
            String message = "Upcoming Live Lessons";
            // The first call sets up a horizontal layout manager, a PagerSnapHelper so one card
            // settles per swipe, the adapter and a scroll listener; later calls redraw the
            // existing adapter.
            if (liveClassAdapter == null) {
                if(!isAdded()) {
                    return;
                }
                final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                PagerSnapHelper snapHelper = new PagerSnapHelper();
                liveClassList.setLayoutManager(mLayoutManager);
                snapHelper.attachToRecyclerView(liveClassList);
                liveClassAdapter = new LiveClassListAdapter(upcomingList, message);
                liveClassList.setAdapter(liveClassAdapter);
                liveClassList.setNestedScrollingEnabled(false);
                liveClassList.setHasFixedSize(false);
                // Each scroll compares the last fully visible position with the stored one: a
                // larger index animates left, anything else right, and the dots are redrawn; a
                // position of -1 (nothing fully visible) cancels the timer.
                liveClassList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int visibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                        if (visibleItem >= 0) {
                            if (liveClassPosition != -1) {
                                if (visibleItem > liveClassPosition) {
                                    animateCircleIndicator(liveClassCircleLayout, liveClassAdapter.getItemCount(), "left", visibleItem, liveClassPosition, "class");
                                } else {
                                    animateCircleIndicator(liveClassCircleLayout, liveClassAdapter.getItemCount(), "right", visibleItem, liveClassPosition, "class");
                                }
                                refreshCircleDots(liveClassCircleLayout, visibleItem);
                            }
                            liveClassPosition = visibleItem;
                        } else {
                            cancelScrollTimer("class");
                        }
                    }
                });
            } else {
                liveClassAdapter.notifyDataSetChanged();
            }

            // Dots are rebuilt from scratch, one per item, and only the first added is filled.
            liveClassCircleLayout.removeAllViews();
            for (int i = 0; i < upcomingList.size(); i++) {
                View view = LayoutInflater.from(liveClassCircleLayout.getContext()).inflate(R.layout.circle_layout, liveClassCircleLayout, false);
                final ImageView ivImage = (ImageView) view;
                if (liveClassCircleLayout.getChildCount() == 0) {
                    ivImage.setImageResource(R.drawable.circle_white);
                } else {
                    ivImage.setImageResource(R.drawable.ring_white_30dp);
                }
                if(!isAdded()) {
                    return;
                }
                ivImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
                liveClassCircleLayout.addView(ivImage);
            }
        }
        else{
            liveClassLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a new horizontal adapter over teacherData each time and shows the strip; a null or
     * empty list hides it.
     */
    public final void populateTeachers() {
        if(teacherData != null && teacherData.size() > 0) {
            if(!isAdded()) {
                return;
            }
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
            teacherRecycler.setLayoutManager(mLayoutManager);
            TeacherListAdapter stateAdapter = new TeacherListAdapter(teacherData);
            teacherRecycler.setAdapter(stateAdapter);
            teacherRecycler.setNestedScrollingEnabled(false);
            teacherRecycler.setHasFixedSize(false);
            teacherLayout.setVisibility(View.VISIBLE);
        }
        else{
            teacherLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Groups the server's class entries by local calendar date into a new TreeMap. Each entry
     * becomes a map with id, raw data JSON, status and startTime, which is the text before the
     * first space in classStartTime, e.g. "X" for "X Y". An entry that throws is skipped and the
     * rest are kept. Called from background threads.
     */
    public final void parseLiveClassData(JSONArray data) {
        liveClassesByDate = new TreeMap<>();
        if(data != null && data.length() > 0){
            for(int i=0; i < data.length(); i++){
                try {
                    JSONObject item = data.getJSONObject(i);

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("id", item.optString("id"));
                    map.put("data", item.optString("data"));
                    String startTimeData = item.optString("classStartTime");
                    String status = item.optString("status");
                    String[] startTimeParts = startTimeData.split(" ");
                    if(startTimeParts != null && startTimeParts.length > 0) {
                        map.put("startTime", startTimeParts[0]);
                    }
                    else {
                        map.put("startTime", startTimeData);
                    }
                    map.put("status", status);

                    // The GMT start time is converted to local time before the date is taken, so a
                    // class near midnight GMT can fall under a different local date key.
                    String dateString = CAUtility.getDate(CAUtility.getLocalTimeFromGMT(startTimeData));
                    ArrayList<HashMap<String, Object>> dateData = liveClassesByDate.get(dateString);
                    if(dateData == null){
                        dateData = new ArrayList<>();
                    }
                    dateData.add(map);
                    liveClassesByDate.put(dateString, dateData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the promotional carousel from the PREMIUM_CAROUSEL_UI preference; a missing, empty or
     * unparsable value yields null, which hides the carousel.
     */
    public class CarouselLoadTask extends AsyncTask<Void,Void,JSONArray> {

        @Override
        public JSONArray doInBackground(Void... params) {

            JSONArray data = null;
            if (isCancelled() || CAUtility.isActivityDestroyed(getActivity()))
                return null;

            try {
                String dataString = Preferences.get(getActivity(), "PREMIUM_CAROUSEL_UI",  "");
                if(CAUtility.isValidString(dataString)) {
                    data = new JSONArray(dataString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public void onPostExecute(JSONArray data) {
            progressBar.setVisibility(View.GONE);
            if(data != null && data.length() != 0) {
                // The dots are cleared and rebuilt in the same loop that builds the items, so
                // there is one dot per banner and the first is filled.
                carouselCircleLayout.removeAllViews();
                ArrayList<HashMap<String, String>> items = new ArrayList<>();
                for(int i=0; i < data.length(); i++){
                    JSONObject jsonObject = data.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("imageUrl", jsonObject.optString("imageUrl"));
                    map.put("cta", jsonObject.optString("cta"));
                    map.put("buttonText", jsonObject.optString("buttonText"));
                    items.add(map);

                    View view = LayoutInflater.from(carouselCircleLayout.getContext()).inflate(R.layout.circle_layout, carouselCircleLayout, false);
                    final ImageView ivImage = (ImageView) view;
                    if (carouselCircleLayout.getChildCount() == 0) {
                        ivImage.setImageResource(R.drawable.circle_white);
                    } else {
                        ivImage.setImageResource(R.drawable.ring_white_30dp);
                    }
                    if(!isAdded()) {
                        return;
                    }
                    ivImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
                    carouselCircleLayout.addView(ivImage);
                }
                if(carouselAdapter == null) {
                    if(!isAdded()) {
                        return;
                    }
                    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    PagerSnapHelper snapHelper = new PagerSnapHelper();
                    carouselList.setLayoutManager(mLayoutManager);
                    snapHelper.attachToRecyclerView(carouselList);
                    // The position is reset with the new adapter so the first scroll event only
                    // records a position and does not animate.
                    carouselPosition = -1;
                    carouselAdapter = new CarouselListAdapter(items);
                    carouselList.setAdapter(carouselAdapter);
                    carouselList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            int visibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                            if (visibleItem >= 0) {
                                if (carouselPosition != -1) {
                                    if (visibleItem > carouselPosition) {
                                        animateCircleIndicator(carouselCircleLayout, carouselAdapter.getItemCount(), "left", visibleItem, carouselPosition, "carouselUi");
                                    } else {
                                        animateCircleIndicator(carouselCircleLayout, carouselAdapter.getItemCount(), "right", visibleItem, carouselPosition, "carouselUi");
                                    }
                                    refreshCircleDots(carouselCircleLayout, visibleItem);

                                }
                                carouselPosition = visibleItem;
                            } else {
                                cancelScrollTimer("carouselUi");
                            }
                        }
                    });
                }
                else{
                    // An existing adapter keeps its scroll listener and gets the new items.
                    carouselAdapter.refreshValues(items);
                }
                carouselLayout.setVisibility(View.VISIBLE);
                // Starts auto-scroll only now, because startScrollTimer needs the carousel visible
                // and its adapter set.
                startScrollTimer("carouselUi");
            }
            else{
                carouselLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads testimonials from the PREMIUM_TESTIMONIALS preference in the same way the carousel
     * loader does; null or an empty array hides the section.
     */
    public class TestimonialLoadTask extends AsyncTask<Void,Void,JSONArray> {

        @Override
        public JSONArray doInBackground(Void... params) {

            JSONArray data = null;
            if (isCancelled() || CAUtility.isActivityDestroyed(getActivity()))
                return null;

            try {
                String dataString = Preferences.get(getActivity(), "PREMIUM_TESTIMONIALS",  "");
                if(CAUtility.isValidString(dataString)) {
                    data = new JSONArray(dataString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public void onPostExecute(JSONArray data) {
            progressBar.setVisibility(View.GONE);
            if(data != null && data.length() != 0) {
                testimonialCircleLayout.removeAllViews();
                ArrayList<HashMap<String, String>> items = new ArrayList<>();
                for(int i=0; i < data.length(); i++){
                    JSONObject jsonObject = data.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("title", jsonObject.optString("title"));
                    map.put("subTitle", jsonObject.optString("subTitle"));
                    map.put("image", jsonObject.optString("image"));
                    map.put("ctaText", jsonObject.optString("ctaText"));
                    items.add(map);

                    View view = LayoutInflater.from(testimonialCircleLayout.getContext()).inflate(R.layout.circle_layout, testimonialCircleLayout, false);
                    final ImageView ivImage = (ImageView) view;
                    if (testimonialCircleLayout.getChildCount() == 0) {
                        ivImage.setImageResource(R.drawable.circle_white);
                    } else {
                        ivImage.setImageResource(R.drawable.ring_white_30dp);
                    }
                    if(!isAdded()) {
                        return;
                    }
                    ivImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
                    testimonialCircleLayout.addView(ivImage);
                }
                if(testimonialAdapter == null) {
                    if(!isAdded()) {
                        return;
                    }
                    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                    PagerSnapHelper snapHelper = new PagerSnapHelper();
                    testimonialList.setLayoutManager(mLayoutManager);
                    snapHelper.attachToRecyclerView(testimonialList);
                    testimonialPosition = -1;
                    testimonialAdapter = new TestimonialListAdapter(items);
                    testimonialList.setAdapter(testimonialAdapter);
                    testimonialList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            int visibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                            if (visibleItem >= 0) {
                                if (testimonialPosition != -1) {
                                    if (visibleItem > testimonialPosition) {
                                        animateCircleIndicator(testimonialCircleLayout, testimonialAdapter.getItemCount(), "left", visibleItem, testimonialPosition, "testimonial");
                                    } else {
                                        animateCircleIndicator(testimonialCircleLayout, testimonialAdapter.getItemCount(), "right", visibleItem, testimonialPosition, "testimonial");
                                    }
                                    refreshCircleDots(testimonialCircleLayout, visibleItem);

                                }
                                testimonialPosition = visibleItem;
                            } else {
                                cancelScrollTimer("testimonial");
                            }
                        }
                    });
                }
                else{
                    testimonialAdapter.refreshValues(items);
                }
                testimonialLayout.setVisibility(View.VISIBLE);
                // Started after the section is made visible, since startScrollTimer checks that
                // visibility.
                startScrollTimer("testimonial");
            }
            else{
                testimonialLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the teacher table on a background thread and reports whether it has rows; when it is
     * empty and the device is online a forced download is queued, whose broadcast brings
     * SyncReceiver back to this task.
     */
    public class TeacherLoadTask extends AsyncTask<Void,Void,Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {

            boolean toSync = false;
            try {
                teacherData = TeacherListDB.getList();
                // Any exception leaves toSync false, which is handled the same as an empty table.
                toSync = teacherData.size() > 0;
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            return toSync;
        }

        @Override
        public void onPostExecute(Boolean data) {
            super.onPostExecute(data);
            progressBar.setVisibility(View.GONE);
            if(data){
                populateTeachers();
            }
            else{
                if(!isAdded()) {
                    return;
                }
                if(CAUtility.isConnectedToInternet(getActivity())){
                    Intent intent = new Intent();
                    intent.putExtra("isForceSync", true);
                    if(!isAdded()) {
                        return;
                    }
                    PremiumTeacherListDownload.enqueueWork(getActivity(), intent);
                }
            }
        }
    }

    /**
     * Shows cached live classes at once, then asks the server for fresh data. The LIVE_CLASS_DATA
     * cache is parsed and drawn through runOnUiThread; the server reply updates the trial counts,
     * replaces the cache and is parsed again. Returns the server's upcoming array, an empty array
     * when the reply has no "success", or null when the call or parsing throws.
     */
    public class LiveClassDataTask extends AsyncTask<Void,Void,JSONArray> {

        @Override
        public JSONArray doInBackground(Void... params) {

            JSONArray data = new JSONArray();
            // A cancelled task or destroyed activity returns the empty array, which onPostExecute
            // ignores without a toast.
            if (isCancelled() || CAUtility.isActivityDestroyed(getActivity()))
                return data;

            try {
                String dataString = Preferences.get(getActivity(), "LIVE_CLASS_DATA",  "");
                if(CAUtility.isValidString(dataString)) {
                    JSONObject liveData = new JSONObject(dataString);
                    JSONArray cachedUpcoming = liveData.optJSONArray("upcoming");
                    if (liveData.optJSONArray("oldBooked") != null && liveData.optJSONArray("oldBooked").length() > 0) {
                        hasOldBookedClasses = true;
                    } else {
                        hasOldBookedClasses = false;
                    }
                    parseLiveClassData(cachedUpcoming);
                    // Drawing from cache runs on the main thread while this task keeps working, so
                    // cached classes show before the network call ends.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateLiveClasses();
                        }
                    });
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

            ArrayList<CAServerParameter> params1 = new ArrayList<CAServerParameter>();
            params1.add(new CAServerParameter("lessonLink", "true"));
            params1.add(new CAServerParameter("type", "gold"));
            // Returning null here reaches onPostExecute as a network error.
            if(!isAdded()) {
                return null;
            }
            params1.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));
            JSONArray result = null;
            try{
                String response =  CAServerInterface.callPHPActionSync(getActivity(), "getHelloEnglishClassesData",params1);
                JSONObject res = new JSONObject(response);
                if(res.has("success")){
                    JSONObject success = res.optJSONObject("success");
                    // optInt gives 0 when a count is absent, so a reply without freeTrialLeft
                    // turns the free-class flag off.
                    freeTrialLeft = success.optInt("freeTrialLeft");
                    maxWeeklyCount = success.optInt("maxWeeklyCount");
                    // The "success" object is cached whole, so the next run reads "upcoming" and
                    // "oldBooked" from it in the same shape.
                    Preferences.put(getActivity(), "LIVE_CLASS_DATA", success.toString());
                    data = success.optJSONArray("upcoming");
                    if (success.optJSONArray("oldBooked") != null && success.optJSONArray("oldBooked").length() > 0) {
                        hasOldBookedClasses = true;
                    } else {
                        hasOldBookedClasses = false;
                    }
                    parseLiveClassData(data);
                }
                result = data;
            }
            catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(JSONArray data) {
            progressBar.setVisibility(View.GONE);
            // A non-empty array redraws from the freshly parsed map; null shows the network error
            // toast; an empty array changes nothing.
            if(data != null && data.length() != 0) {
                populateLiveClasses();
            }
            else if (data == null) {
                CAUtility.showToast(getString(R.string.network_error_1));
            }
        }
    }

    /**
     * Reads the membership, demo and both top-up plan categories from PremiumListTable and reports
     * whether any membership plan exists.
     */
    public class LiveClassSyncTask extends AsyncTask<Void,Void,Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {

            boolean toSync = false;
            try {
                liveClasses = PremiumListTable.getAll("premium_membership");
                demoList = PremiumListTable.getAll("demo_product");
                topUpLiveClassList = PremiumListTable.getAll("topup_liveclass");
                topUpWebinarList = PremiumListTable.getAll("topup_webinar");
                toSync = liveClasses.size() > 0;
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            return toSync;
        }

        @Override
        public void onPostExecute(Boolean data) {
            super.onPostExecute(data);
            progressBar.setVisibility(View.GONE);
            Log.d("SpecialCourseNew2", "aboolean " + data + ":" + planShown);
            if(data){
                // Cards are built before the plan fragment is created, and both read the
                // liveClasses list loaded above.
                buildPlanCards();
                showPlanPage();
                // Only the first successful load in this fragment queues a non-forced course list
                // download to refresh data already shown.
                if(planShown) {
                    planShown = false;
                    if(!isAdded()) {
                        return;
                    }
                    if(CAUtility.isConnectedToInternet(getActivity())){
                        Intent intent = new Intent();
                        intent.putExtra("isForceSync", false);
                        if(!isAdded()) {
                            return;
                        }
                        PremiumCourseListDownloadService.enqueueWork(getActivity(), intent);
                    }
                }
                // Any pending chat-head post is removed first so repeated loads leave a single
                // post 3000 ms after the latest.
                if(chatHeadHandler != null){
                    chatHeadHandler.removeCallbacks(chatHeadRunnable);
                }
                chatHeadHandler = new Handler(Looper.getMainLooper());
                chatHeadHandler.postDelayed(chatHeadRunnable, 3000);
            }
            else{
                // With no plans stored, an online device queues a forced download; its broadcast
                // runs this task again through SyncReceiver.
                if(!isAdded()) {
                    return;
                }
                if(CAUtility.isConnectedToInternet(getActivity())){
                    Intent intent = new Intent();
                    intent.putExtra("isForceSync", true);
                    if(!isAdded()) {
                        return;
                    }
                    PremiumCourseListDownloadService.enqueueWork(getActivity(), intent);
                }
            }
        }
    }

    /**
     * Posts the matching scroll runnable 4000 ms ahead, creating the main-looper handler when
     * needed; "class" and "carouselUi" need their section visible and adapter set, and any other
     * tag goes to the testimonial branch under the same conditions.
     */
    public final void startScrollTimer(String tag) {
        if("class".equalsIgnoreCase(tag) && liveClassLayout.getVisibility() == View.VISIBLE && liveClassAdapter != null) {
            if (liveClassHandler == null) {
                liveClassHandler = new Handler(Looper.getMainLooper());
            }
            liveClassHandler.postDelayed(liveClassScrollRunnable, 4000);
        }
        else if("carouselUi".equalsIgnoreCase(tag) && carouselLayout.getVisibility() == View.VISIBLE && carouselAdapter != null) {
            if (carouselHandler == null) {
                carouselHandler = new Handler(Looper.getMainLooper());
            }
            carouselHandler.postDelayed(carouselScrollRunnable, 4000);
        }
        else {
            if(testimonialLayout.getVisibility() == View.VISIBLE && testimonialAdapter != null) {
                if (testimonialHandler == null) {
                    testimonialHandler = new Handler(Looper.getMainLooper());
                }
                testimonialHandler.postDelayed(testimonialScrollRunnable, 4000);
            }
        }
    }

    /**
     * Removes the pending runnable for the tag and nulls its handler, which also stops a runnable
     * already dequeued at its guard; any tag other than "class" or "carouselUi" cancels the
     * testimonial timer.
     */
    public final void cancelScrollTimer(String tag) {
        if("class".equalsIgnoreCase(tag)) {
            if (liveClassHandler != null) {
                liveClassHandler.removeCallbacks(liveClassScrollRunnable);
                liveClassHandler = null;
            }
        }
        else if("carouselUi".equalsIgnoreCase(tag)) {
            if (carouselHandler != null) {
                carouselHandler.removeCallbacks(carouselScrollRunnable);
                carouselHandler = null;
            }
        }
        else{
            if(testimonialHandler != null) {
                testimonialHandler.removeCallbacks(testimonialScrollRunnable);
                testimonialHandler = null;
            }
        }
    }
}
