/*
 * Builds the homework landing list from TileObject rows. getItemViewType maps each tile's type
 * string to a number, onCreateViewHolder inflates that number's layout into a nested holder, and
 * onBindViewHolder casts the holder back and fills it from the tile's JSON data and from
 * Preferences. The banner header puts a default page and a ticket page before the stored banners
 * and shows them in an endlessly paging BannerAdapter, which startAutoFlip advances on a Handler.
 * The fields isFlipping, shouldstartAutoFlip, bannerNotified, mHandler, flipperRunable and
 * avatarFragment carry state between binds, delayed callbacks and the avatar fragment placed in
 * the host fragment.
 */
package com.SyleNex.landingpage;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.SyleNex.app.CAAppCompatActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.lessons.slides.slide.CASlideViewer;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAApplication;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.premium.allcourses.CoursesAnalyticsUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentTransaction;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.SyleNex.common.CAKeysUtility;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.japanese.english.LoginPopup;
import com.SyleNex.japanese.english.UserRankService;
import com.SyleNex.practice.articemeaning.ArticleMeaning;
import com.SyleNex.premium.allcourses.AllCoursesAdapter;
import com.SyleNex.premium.allcourses.PremiumCourseDetailsActivity;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.popups.PopupGetKeys;
import com.SyleNex.teachers.CACreditsHistory;
import com.SyleNex.user.profile.UserProfile;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.view.animation.AlphaAnimation;
import androidx.viewpager.widget.PagerAdapter;
import com.SyleNex.practice.multiplayer.ChallengesIndexActivity;
import android.widget.ViewFlipper;
import androidx.cardview.widget.CardView;

/**
 * RecyclerView adapter for the homework screen. It holds the host activity and HomeworkNew
 * fragment so that it can attach the avatar fragment, read preferences and show dialogs from the
 * items it binds.
 *
 * Adapter for the homework screen. Each row's view type picks both the holder class and the case
 * in onBindViewHolder, so a type paired with the wrong holder throws ClassCastException on the
 * cast.
 *
 * RecyclerView adapter for the homework landing list. Each nested holder class binds the views of
 * one row layout. Every holder except ViewHolder is a non-static inner class, so it keeps a
 * reference to this adapter and can only be created through an adapter instance.
 */
public class HomeworkNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Host screen. Glide loads, Preferences reads, intents, transitions and runOnUiThread all go
     * through it. The case 2 tile click and the BannerAdapter click handlers cast it, or the
     * context taken from it, to NewMainActivity, so any other activity type fails there with
     * ClassCastException.
     */
    public CAAppCompatActivity activity;
    /**
     * Rows in display order. getItemCount, getItemViewType and every bind case index it by adapter
     * position. refreshValues swaps in a new list, and the first page of BannerAdapter also reads
     * row 0 from it.
     */
    public ArrayList<TileObject> tiles;
    /**
     * Thin sans-serif face for the count texts on the default and ticket banner pages of
     * BannerAdapter.
     */
    public Typeface thinTypeface;
    public static String renderBroadcast = "com.sylenex.avatar.rendered";


    /**
     * Owning fragment. showAvatarCard commits into its child fragment manager and the carousel
     * adapters receive it. The bottom session carousel keeps its refresh counters cnt and
     * refreshVar on it, so those counters outlive rebinds of that row and recycled holders.
     */
    public HomeworkNew homework;
    public int lastPosition = -1;
    public RecyclerView recyclerView;
    public Typeface condensedBoldTypeface;
    public Typeface lightTypeface;
    /**
     * Raw metrics of the default display, filled in the constructor. Only its pixel width and
     * height are read, to derive the dp sizes below.
     */
    public DisplayMetrics displayMetrics;
    public DatabaseInterface database;
    /**
     * Pixels per dp. Every dp size the adapter sets is multiplied by it; for example, the 60 dp
     * profile image becomes 180 px at density 3.0.
     */
    public float density = 0;
    /**
     * Screen width in dp: 1080 px at density 3.0 gives 360. Landscape rows take 75% of it as width
     * and 12.5% as side margin. loadFlipperAd picks its ad width from it, and bottom images are
     * scaled to it times density.
     */
    public float screenDpWidth = 0;
    /**
     * Screen height in dp, that is heightPixels / density. showAvatarCard multiplies it by density
     * again to give the avatar frames a pixel height.
     */
    public float screenHeight = 0;
    /**
     * Country name derived from the default time zone and read once at construction.
     * showFormattedCount uses lakh and crore units only when it equals one of four country names,
     * so a later time zone change takes effect only in a new adapter.
     */
    public String country = CAUtility.getCountry(TimeZone.getDefault());
    public int headerIndex = -1;
    /**
     * Becomes true when the user starts dragging the trending pager. While it is true
     * startAutoFlip schedules nothing, and a flip already posted still moves one page but ends the
     * chain. Within this class only that drag listener assigns it.
     */
    public boolean isFlipping = false;
    /**
     * Starts true. configureBannerViewHolder calls startAutoFlip only while it is true. Binding
     * the type-0 row sets it false as soon as one unexpired extra banner is found.
     */
    public boolean shouldstartAutoFlip = true;

    /**
     * The flip step posted on mHandler. It is held so that the next startAutoFlip, or a drag of
     * the trending pager, can remove it before it runs.
     */
    public Runnable flipperRunable;
    /**
     * Guards the delayed rebind of row 0 in configureBannerViewHolder. While it is false, each
     * configuration posts notifyItemChanged(0) to run 2 s later. That posted runnable sets it
     * true, so later configurations post nothing.
     */
    public boolean bannerNotified = false;
    public final String carouselImagePath = "/CaraousalImages/";
    /**
     * Holds the rotation state of loadFlipperAd, which is the ad unit it last recorded, not an
     * avatar. It stays empty until the first ad request.
     */
    public String avatarName = "";
    public boolean animationEnabled = false;
    /**
     * Avatar fragment from the latest showAvatarCard run. Each run replaces the reference, and
     * stopAvatar halts only the fragment held here.
     */
    public CAFragmentComicAvatar avatarFragment;
    public boolean isANimating = false;
    /**
     * Handler that owns the pending flipperRunable. startAutoFlip removes the old runnable from
     * it, then creates a new Handler bound to the looper of the calling thread.
     */
    public Handler mHandler;
    /**
     * Topper dialog from showTopperDialog, kept in a field so its button listeners can close it.
     * Each call replaces it.
     */
    public AlertDialog alertDialog;

    /**
     * Keeps the host, the rows and the owning fragment, then measures the screen once. headerIndex
     * and recyclerView are only stored. Sizes are not recomputed later, so every landscape check
     * in the bind cases uses the width measured when this adapter was built.
     */
    public HomeworkNewAdapter(CAAppCompatActivity activity, ArrayList<TileObject> tiles, int headerIndex, HomeworkNew homework, RecyclerView recyclerView) {
        this.activity = activity;
        this.tiles = tiles;
        this.headerIndex = headerIndex;
        this.homework = homework;
        this.recyclerView = recyclerView;
        Log.d("HWScreenKeysRevamp", "insied constructor : " + tiles + " ; " + headerIndex);
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The three faces come from system font families named by string. When a family is not
        // present, Typeface.create falls back to a default face instead of failing.
        thinTypeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        condensedBoldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        density = activity.getResources().getDisplayMetrics().density;
        screenDpWidth = displayMetrics.widthPixels / density;
        screenHeight = displayMetrics.heightPixels / density;
        // Database access for bind case 2, which looks up the details of article tiles by their
        // task number.
        database = new DatabaseInterface(activity);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /*------------------------------- Accessors used by the inner classes -------------*/
    public static ArrayList<TileObject> accessTiles(HomeworkNewAdapter adapter) {
        // Returns the live list, not a copy. Changing it alters what the adapter reads by
        // position, and the RecyclerView learns of the change only through a notify call.
        return adapter.tiles;
    }

    public static CAAppCompatActivity accessActivity(HomeworkNewAdapter adapter) {
        return adapter.activity;
    }

    public static void accessSendTileImpression(HomeworkNewAdapter adapter, JSONArray tileArr, int position) {
        // position indexes tileArr, not tiles. An entry without taskNumber, taskType or
        // organization sends nothing.
        adapter.sendTileImpression(tileArr, position);
    }

    public static String accessCountry(HomeworkNewAdapter adapter) {
        return adapter.country;
    }

    public static void accessShowFormattedCount(HomeworkNewAdapter adapter, int number, TextView view, TextView view1) {
        // number is formatted into view, and view1 gets the unit label or is hidden. The texts are
        // set on the UI thread, so this may be called from a worker thread.
        adapter.showFormattedCount(number, view, view1);
    }

    public static boolean accessHasIncompleteHomework(HomeworkNewAdapter adapter) {
        // True when the stored daily homework has at least one task not marked complete.
        return adapter.hasIncompleteHomework();
    }

    public static void accessDownloadBannerImages(HomeworkNewAdapter adapter, JSONArray banners) {
        // Runs the download loop in the caller's thread. It returns only after every banner has
        // been checked or the loop has stopped early.
        adapter.downloadBannerImages(banners);
    }

    public static JSONArray accessFilterBannerArray(HomeworkNewAdapter adapter, JSONArray banners) {
        // Returns a new array and leaves the input unchanged.
        return adapter.filterValidBanners(banners);
    }

    public static void accessConfigureBannerViewHolder(HomeworkNewAdapter adapter, BannerViewHolder holder, JSONArray banners) {
        // Touches views and creates Handlers, so it must be called on the main thread.
        adapter.configureBannerViewHolder(holder, banners);
    }

    public static float accessScreenDpWidth(HomeworkNewAdapter adapter) {
        return adapter.screenDpWidth;
    }

    public static float accessDensity(HomeworkNewAdapter adapter) {
        return adapter.density;
    }

    /**
     * Shows a header page's ad units in adLayout, side by side when adOrientation is "horizontal",
     * stacked otherwise. showBestFit picks the full-width banner size.
     */
    public static void applyTileStyle(HomeworkNewAdapter adapter, LinearLayout adLayout, String adOrientation, String adUnit1, String adUnit2, String adUnit3, boolean showBestFit) {
        // Earlier ad views are cleared first, so building the same page again does not stack a
        // second set of ads.
        adLayout.removeAllViews();
        // Any orientation other than "horizontal" (compared without case), including an empty one,
        // stacks the ads vertically.
        adLayout.setOrientation("horizontal".equalsIgnoreCase(adOrientation) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // Units are taken in the order 1, 2, 3 and empty ones are skipped. With "", "u2", "u3",
        // two AdViews are added, for u2 and u3.
        for (String adUnit : new String[]{adUnit1, adUnit2, adUnit3}) {
            if (TextUtils.isEmpty(adUnit)) continue;
            AdView adView = new AdView(adapter.activity);
            // SMART_BANNER sizes the ad to the screen width. Otherwise the fixed 320x50 dp BANNER
            // size is used.
            adView.setAdSize(showBestFit ? AdSize.SMART_BANNER : AdSize.BANNER);
            adView.setAdUnitId(adUnit);
            adLayout.addView(adView);
            // Each AdView is attached before its request is sent, and each unit sends its own
            // request.
            adView.loadAd(new AdRequest.Builder().build());
        }
        // The layout is made visible even if every unit was empty. The only caller in this class
        // calls it only when at least one unit is set.
        adLayout.setVisibility(View.VISIBLE);
    }

    public final void addBannerFragments(BannerViewHolder holder, String bannerData) {
        Log.d("HEADERREVAMPNN", "inside addBannerFragmnets " + bannerData);
        try {
            // bannerData is the stored JSON array text. A parse failure lands in the catch: no
            // thread starts, and the pager keeps whatever adapter it already had.
            JSONArray banners = addDefaultBanners(new JSONArray(bannerData));
            Log.d("HEADERREVAMPNN", "extraHeaderArr is " + banners);
            // When the array reaches the worker thread, the default and ticket pages are already
            // at indices 0 and 1. The holder they are to be applied to goes with it.
            new Thread(new TrimAndApplyArrayRunnable(this, banners, holder)).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the default banner and the ticket banner in front of the given banners.
     */
    public final JSONArray addDefaultBanners(JSONArray banners) {
        // Builds [default, ticket, ...banners] in a fresh array. Both built-in entries carry the
        // drawable name "home_screen_header_image_bg" as bg and a flipTime in milliseconds.
        JSONObject defaultBanner = new JSONObject();
        JSONObject ticketBanner = new JSONObject();
        JSONArray result = new JSONArray();
        try {
            // bg is put before the stored details are parsed. Malformed stored JSON therefore
            // still leaves a ticket entry with bg but no flipTime, and startAutoFlip then falls
            // back to 6000 ms.
            ticketBanner.put("bg", "home_screen_header_image_bg");
            JSONObject ticketDetails = new JSONObject(Preferences.get(activity, "TICKET_BANNER_COMPLETE_DETAILS", "{}"));
            // flipTime defaults to 6000 ms when the stored ticket details have no such key, for
            // example the "{}" returned when nothing is stored.
            int flipTime = ticketDetails.optInt("flipTime", 6000);
            Log.d("TicketBannerNew", "TicketBanner " + ticketDetails);
            ticketBanner.put("flipTime", flipTime);
            Log.d("TicketBannerNew", "objTicket is " + ticketBanner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            defaultBanner.put("bg", "home_screen_header_image_bg");
            // The default page works the same way, reading its flipTime from the stored custom
            // banner details.
            JSONObject customDetails = new JSONObject(Preferences.get(activity, "CUSTOM_BANNER_COMPLETE_DETAILS", "{}"));
            int flipTime = customDetails.optInt("flipTime", 6000);
            Log.d("TicketBannerNew", "DEFAULT TicketBanner " + customDetails);
            defaultBanner.put("flipTime", flipTime);
            Log.d("TicketBannerNew", "DEFAULT obj is " + defaultBanner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Shift every banner two places to the right
            for (int length = banners.length(); length > 0; length--) {
                // Walking down from the end: for [A, B], put(3, B) pads indices 0 to 2 with nulls,
                // then put(2, A) runs. The two puts below fill 0 and 1, giving [default, ticket,
                // A, B].
                result.put(length + 1, banners.get(length - 1));
            }
            // With an empty input the loop does nothing and the result is just [default, ticket].
            result.put(0, defaultBanner);
            result.put(1, ticketBanner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Places decoration images from the stored screen skin on a task tile. The skin's "tiles"
     * object maps a row key to a list of items, each giving dp offsets and the name of an image
     * file under files/hwSkin.
     */
    public final void applyHomeworkSkin(RelativeLayout tileContainer, ImageView skinTopImage, ImageView skinBottomImage, RelativeLayout tileContent, int position) {
        String skinData = Preferences.get(activity, "HOMEWORK_SCREEN_SKIN", "{}");
        try {
            JSONObject skin = new JSONObject(skinData);
            // An expired skin returns before touching any view, so a recycled tile keeps whatever
            // decoration an earlier bind gave it.
            if (HomeworkUtility.checkIfBannerExpired(skin.optString("startDateVal", ""),
                    skin.optString("endDateVal", ""))) {
                return;
            }
            try {
                // When the skin has no "tiles" object, optJSONObject gives null and the has call
                // throws NullPointerException. The inner catch handles only JSONException, so the
                // outer catch ends the method with nothing applied.
                JSONObject tileObj = skin.optJSONObject("tiles");
                Log.d("SnowCase", position + " tileObj " + tileObj);
                // Keys are row numbers as strings. Case 2 passes position - 1, so the tile at
                // adapter position 3 reads key "2".
                if (tileObj.has("" + position)) {
                    JSONArray skinItems = tileObj.getJSONArray("" + position);
                    for (int index = 0; index < skinItems.length(); index++) {
                        JSONObject skinItem = skinItems.getJSONObject(index);
                        // Each item is applied 1000 ms later on a Handler bound to the calling
                        // thread's looper. By then the tile has been laid out and getHeight
                        // returns its real height; a tile not yet laid out would report 0.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int height = tileContainer.getHeight();
                                Log.d("SnowCase", "heightCon " + height);
                                try {
                                    // Offsets are in dp in the skin and become pixels here: top 20
                                    // at density 3.0 gives 60 px.
                                    int top = (int) (skinItem.optInt("top", 0) * density);
                                    int left = (int) (skinItem.optInt("left", 0) * density);
                                    int right = (int) (skinItem.optInt("right", 0) * density);
                                    int bottom = (int) (skinItem.optInt("bottom", 0)
                                            * density);
                                    String imageName = skinItem.optString("imageName");
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tileContent.getLayoutParams();
                                    // The tile content always gets the top offset as its top
                                    // padding, whichever image the item decorates. The same params
                                    // object is set back unchanged.
                                    tileContent.setPadding(0, top, 0, 0);
                                    tileContent.setLayoutParams(layoutParams);
                                    skinBottomImage.setVisibility(View.VISIBLE);
                                    // A non-zero "bottom" only selects the bottom image; its value
                                    // plays no part in the placement.
                                    if (bottom != 0) {
                                        if (!TextUtils.isEmpty(imageName)) {
                                            String imagePath = activity.getFilesDir()
                                                    + "/hwSkin/" + imageName;
                                            Glide.with(activity).load(imagePath).into(skinBottomImage);
                                        }
                                        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) skinBottomImage.getLayoutParams();
                                        Log.d("SnowCase", "top " + top + " ; " + left);
                                        imageParams.leftMargin = left;
                                        imageParams.rightMargin = right;
                                        // Puts the bottom image near the tile's lower edge. Height
                                        // 600 px, top 60 px and density 3.0 give a top margin of
                                        // 600 - 60 - 18 = 522 px.
                                        imageParams.topMargin = (int) (height - top
                                                - density * 6.0F);
                                        skinBottomImage.setLayoutParams(imageParams);
                                    } else {
                                        // The top image is made visible only on this path. The
                                        // bottom image was already made visible above for every
                                        // item.
                                        skinTopImage.setVisibility(View.VISIBLE);
                                        if (!TextUtils.isEmpty(imageName)) {
                                            String imagePath = activity.getFilesDir()
                                                    + "/hwSkin/" + imageName;
                                            Glide.with(activity).load(imagePath).into(skinTopImage);
                                        }
                                        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) skinTopImage.getLayoutParams();
                                        Log.d("SnowCase", "top " + top + " ; " + left);
                                        imageParams.leftMargin = left;
                                        imageParams.rightMargin = right;
                                        // The top image sits 3 dp above the content's top padding:
                                        // top 60 px at density 3.0 gives 60 - 9 = 51 px.
                                        imageParams.topMargin = (int) (top
                                                - density * 3.0F);
                                        skinTopImage.setLayoutParams(imageParams);
                                    }
                                } catch (Exception e) {
                                    // A failure in one item, such as params that are not
                                    // RelativeLayout.LayoutParams, is logged and does not affect
                                    // the other posted items.
                                    Log.d("SnowCase", "CATCH ");
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        }, 1000L);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean hasIncompleteHomework() {
        // Counts stored daily tasks whose taskCompleted is false or absent. For example, [true,
        // false, missing] gives 2, so the method returns true.
        int incompleteCount = 0;
        try {
            // A missing "HW" array leaves the count at 0. A parse error keeps whatever was counted
            // before it, so stored text that is not JSON gives false.
            JSONArray homeworkArr = new JSONObject(Preferences.get(activity, "DAILY_HOMEWORK", "{}")).optJSONArray("HW");
            incompleteCount = 0;
            if (homeworkArr != null) {
                for (int index = 0; index < homeworkArr.length(); index++) {
                    if (!homeworkArr.getJSONObject(index).optBoolean("taskCompleted", false)) {
                        incompleteCount++;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ExtraTileLiveNew", "incomplete count " + incompleteCount);
        return incompleteCount != 0;
    }

    public final void openDeeplink(String url) {
        // Every deep link opened by this adapter goes through NewDeeplinkUtility, with
        // isCalledFromApp passed as the string "true" rather than a boolean extra.
        Intent intent = new Intent(activity, NewDeeplinkUtility.class);
        intent.putExtra("isCalledFromApp", "true");
        intent.putExtra("url", url);
        activity.startActivity(intent);
        activity.overridePendingTransition(com.helloenglish.ielts.R.anim.unlimited_practice_popup_top_in,
                com.helloenglish.ielts.R.anim.unlimited_practice_popup_top_out);
    }

    /**
     * Wires the banner pager for one array: indicator dots, a page listener that colours them, a
     * new BannerAdapter, a one-time delayed rebind of row 0, swipe enabling and the first
     * auto-flip.
     */
    public final void configureBannerViewHolder(BannerViewHolder holder, JSONArray banners) {
        Log.d("HEADERREVAMPNN", "banner length is " + banners.length() + " ; " + shouldstartAutoFlip + " ; " + bannerNotified);
        if (banners.length() >= 0) {
            // Dots are rebuilt only for two or more banners. With fewer, the dots layout keeps
            // whatever children it had.
            if (banners.length() >= 2) {
                BannerViewHolder.getDotsLayout(holder).removeAllViews();
                for (int index = 0; index < banners.length(); index++) {
                    ImageView dot = (ImageView) LayoutInflater.from(BannerViewHolder.getDotsLayout(holder).getContext())
                            .inflate(com.helloenglish.ielts.R.layout.circle_layout, BannerViewHolder.getDotsLayout(holder), false);
                    // Only the first dot added, while the layout is still empty, is tinted green.
                    // The others keep the layout's own colour until a page is selected.
                    if (BannerViewHolder.getDotsLayout(holder).getChildCount() == 0) {
                        dot.setColorFilter(ContextCompat.getColor(activity, com.helloenglish.ielts.R.color.ca_green));
                    }
                    Log.d("HEADERREVAMPNN", "Adding DOts ");
                    BannerViewHolder.getDotsLayout(holder).addView(dot);
                }
            }
            holder.bannerPager.setOnSwipeOutListener(new CASlideViewer.OnSwipeOutListener() {
                @Override
                public void onSwipeOutAtEnd() {}

                @Override
                public void onSwipeOutAtStart() {}
            });
            // Keeps one page on each side alive, so neighbouring pages are built before they are
            // shown. The view events of those pages fire when they are built.
            holder.bannerPager.setOffscreenPageLimit(1);
            holder.bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Pager positions run far past the array length, so they are reduced modulo
                    // it: with 5 banners, position 12 lights dot 2.
                    int selected = position % banners.length();
                    Log.d("HEADERREVAMPNN", selected + "Inside onAPP " + position + " ; " + BannerViewHolder.getDotsLayout(holder).getChildCount());
                    for (int index = 0; index < BannerViewHolder.getDotsLayout(holder).getChildCount(); index++) {
                        ImageView childAt = (ImageView) BannerViewHolder.getDotsLayout(holder).getChildAt(index);
                        if (index == selected) {
                            childAt.setColorFilter(ContextCompat.getColor(activity,
                                    com.helloenglish.ielts.R.color.ca_green));
                        } else {
                            childAt.setColorFilter(ContextCompat.getColor(activity,
                                    com.helloenglish.ielts.R.color.grey_a));
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {}

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            });
            // Each configuration sets a new BannerAdapter, replacing the pages built by an earlier
            // one.
            holder.bannerPager.setAdapter(new BannerAdapter(activity, banners));
            // Posts the one-time rebind only while bannerNotified is false. Two configurations
            // inside the same 2 s window each post one.
            if (!bannerNotified) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("HEADERREVAMPNN", "Callednotify");
                        bannerNotified = true;
                        // Rebinds the row at position 0 of the list.
                        HomeworkNewAdapter.this.notifyItemChanged(0);
                    }
                }, 2000L);
            }
            if (banners.length() > 1) {
                holder.bannerPager.setEnabled(true);
            } else {
                holder.bannerPager.setEnabled(false);
            }
            // startAutoFlip also requires more than one banner, so a single banner never flips.
            if (shouldstartAutoFlip && banners.length() > 0) {
                Log.d("HEADERREVAMPNN", "Called from configureBannerViewHolder ");
                startAutoFlip(holder.bannerPager, banners, BannerViewHolder.getDotsLayout(holder));
            } else {
                Log.d("HEADERREVAMPNN", "Not called ");
            }
        }
    }

    /**
     * Downloads the banner images that are not stored yet.
     */
    public final void downloadBannerImages(JSONArray banners) {
        // Stores each banner's bg image under files/CaraousalImages/images when it is not there
        // yet. The loop stops at the first banner whose bg is empty, leaving the banners after it
        // unchecked.
        int index = 0;
        // Any exception ends the loop silently, so banners after the failing one are not
        // processed.
        try {
            for (; index < banners.length(); index++) {
                String imageUrl = banners.getJSONObject(index).optString("bg");
                if (TextUtils.isEmpty(imageUrl)) {
                    return;
                }
                // The file name is the last path segment: "x/y//pic.png" split on runs of slashes
                // gives pic.png. Two banners whose URLs end in the same name share one file.
                String[] urlParts = String.valueOf(imageUrl).split("[/]+");
                String imageName = urlParts[urlParts.length - 1];
                Log.d("ImageBAckupDownload", "imageName is : " + imageName);
                // filterValidBanners checks the same path, so banners after the first two pass
                // that filter only once this method has stored their image.
                String imagePath = activity.getFilesDir() + "/CaraousalImages/images/" + imageName;
                // A file that already exists is never fetched again, so a new image published
                // under the same name is not picked up.
                if (!new File(imagePath).exists()) {
                    // CAUtility.getBitmap receives both the URL and the target path. A null result
                    // is only logged.
                    Bitmap bitmap = CAUtility.getBitmap(imageUrl, imagePath);
                    Log.d("ImageBAckupDownload", "imageBanner is " + bitmap);
                    if (bitmap == null) {
                        Log.d("ImageBAckupDownload", "imageBannner is null ");
                    }
                } else {
                    Log.d("ImageBAckupDownload", " Exists Image ");
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Fetches the session list synchronously with the "getSessionList" action, sending
     * student_chat=true and the user id as email. Returns the "success" object as JSON text, or ""
     * when that key is absent or the call or parse fails. The call blocks, so case 9 runs it on a
     * worker thread.
     */
    public final String getSessionList() {
        String sessionList = "";
        ArrayList<CAServerParameter> params = new ArrayList<>();
        new JSONObject();
        params.add(new CAServerParameter("student_chat", "true"));
        params.add(new CAServerParameter("email", UserEarning.getUserId(FacebookSdk.getApplicationContext())));
        try {
            String response = CAServerInterface.callPHPActionSync(FacebookSdk.getApplicationContext(), "getSessionList", params);
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.has("success")) {
                sessionList = responseObj.getJSONObject("success").toString();
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        return sessionList;
    }


    /**
     * Shortens a count for display. The number goes to arrowCount and a unit word (THOUSAND, LAKH,
     * CRORE or MILLION) to viewArrowCount. Values from -999 to 999 are shown unchanged with no
     * unit. Lakh and crore are used for positive values only when country is India, Pakistan,
     * Bangladesh or Nepal.
     */
    public final void showFormattedCount(int views, TextView arrowCount, TextView viewArrowCount) {

        String cnt;
        float newCount;
        String str = "";
        final String s;
        // Examples: 999 gives "999" with the unit hidden, and 2500 gives "2.5" THOUSAND.
        if (views > -1000 && views < 1000) {
            cnt = String.valueOf(views);
            s = str;
        }
        else if (views <= -100000) {
            s = "LAKH";
            newCount = (views / 100000f);
            // Locale choice: 0 formats with Locale.US, 1 with English-India, and any other value
            // with the device locale, where the decimal separator may be a comma, as in "2,5".
            int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
            if (localeType == 0)
                cnt = String.format(Locale.US, "%.1f", newCount);
            else if (localeType == 1)
                cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
            else
                cnt = String.format(Locale.getDefault(), "%.1f", newCount);
        } else if (views > -1000) {
            // Reached only for 1000 and above. Values from 1000 to 99999 use THOUSAND.
            if (views >= 1000 && views < 100000) {
                s = "THOUSAND";
                newCount = (views / 1000f);
                int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
                if (localeType == 0)
                    cnt = String.format(Locale.US, "%.1f", newCount);
                else if (localeType == 1)
                    cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
                else
                    cnt = String.format(Locale.getDefault(), "%.1f", newCount);
            } else if (views >= 100000 && views < 1000000) {
                // From 100000 to 999999, 250000 gives "2.5" LAKH in the four countries and "250.0"
                // THOUSAND elsewhere. Elsewhere, 999999 rounds to "1000.0" THOUSAND.
                if (country.equals("India") || country.equals("Pakistan") || country.equals("Bangladesh") || country.equals("Nepal")) {
                    s = "LAKH";
                    newCount = (views / 100000f);
                    int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
                    if (localeType == 0)
                        cnt = String.format(Locale.US, "%.1f", newCount);
                    else if (localeType == 1)
                        cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
                    else
                        cnt = String.format(Locale.getDefault(), "%.1f", newCount);
                } else {
                    s = "THOUSAND";
                    newCount = (views / 1000f);
                    int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
                    if (localeType == 0)
                        cnt = String.format(Locale.US, "%.1f", newCount);
                    else if (localeType == 1)
                        cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
                    else
                        cnt = String.format(Locale.getDefault(), "%.1f", newCount);
                }
            } else {
                if (country.equals("India") || country.equals("Pakistan") || country.equals("Bangladesh") || country.equals("Nepal")) {
                    // From one million up to 9999999 the value stays in LAKH with two decimals, so
                    // 2500000 gives "25.00". Values of 10000000 and above use CRORE; for example,
                    // 25000000 gives "2.5".
                    if (views < 10000000) {
                        s = "LAKH";
                        newCount = (views / 100000f);
                        int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
                        if (localeType == 0)
                            cnt = String.format(Locale.US, "%.2f", newCount);
                        else if (localeType == 1)
                            cnt = String.format(new Locale("en", "in"), "%.2f", newCount);
                        else
                            cnt = String.format(Locale.getDefault(), "%.2f", newCount);
                    } else {
                        s = "CRORE";
                        newCount = (views / 10000000f);
                        int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
                        if (localeType == 0)
                            cnt = String.format(Locale.US, "%.1f", newCount);
                        else if (localeType == 1)
                            cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
                        else
                            cnt = String.format(Locale.getDefault(), "%.1f", newCount);
                    }
                } else {
                    // Outside the four countries, a million and above use MILLION: 2500000 gives
                    // "2.5".
                    s = "MILLION";
                    newCount = (views / 1000000f);
                    int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
                    if (localeType == 0)
                        cnt = String.format(Locale.US, "%.1f", newCount);
                    else if (localeType == 1)
                        cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
                    else
                        cnt = String.format(Locale.getDefault(), "%.1f", newCount);
                }
            }
        } else {
            // The remaining range, -99999 to -1000, uses THOUSAND: -2500 gives "-2.5".
            s = "THOUSAND";
            newCount = (views / 1000f);
            int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
            if (localeType == 0)
                cnt = String.format(Locale.US, "%.1f", newCount);
            else if (localeType == 1)
                cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
            else
                cnt = String.format(Locale.getDefault(), "%.1f", newCount);
        }

        // Copies the count so the runnable can capture it; s is already final.
        String finalCnt = cnt;
        // View updates go to the UI thread, so the formatting above may run on a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The unit label is hidden when there is no unit or in landscape, so 2500 shows
                // only "2.5" in landscape.
                if (s.equals("") || activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    viewArrowCount.setVisibility(View.GONE);
                } else {
                    viewArrowCount.setText(s);
                    viewArrowCount.setVisibility(View.VISIBLE);
                }
                arrowCount.setText(finalCnt);
            }
        });
    }

    /**
     * Loads one 120 dp high publisher banner into ll, choosing its ad unit by rotation. With ads
     * disabled or no connection, ll is hidden instead and nothing is requested.
     */
    public final void loadFlipperAd(LinearLayout ll, String type, String adUnit, String adUnit1, String adUnit2,
                               boolean isBestFitWidth) {
        if (CAUtility.isAdEnabled(FacebookSdk.getApplicationContext())
                && CAUtility.isConnectedToInternet(FacebookSdk.getApplicationContext())) {
            // rotate through the three ad units, remembering the last one used
            String adUnitVal = adUnit1;
            // Rotation: the first call records and uses adUnit, the next adUnit1 (the default
            // above), then adUnit2, then adUnit again. The checks compare references with ==. The
            // cycle therefore advances only when the very same String objects are passed on each
            // call; otherwise every call after the first takes the last branch and uses adUnit.
            if (TextUtils.isEmpty(avatarName)) {
                avatarName = adUnit;
                adUnitVal = adUnit;
            } else if (avatarName == adUnit) {
                avatarName = adUnit1;
            } else if (avatarName == adUnit1) {
                avatarName = adUnit2;
                adUnitVal = adUnit2;
            } else {
                avatarName = adUnit;
                adUnitVal = adUnit;
            }

            Log.d("AdsInFlipper", "adUnitVal "+adUnitVal+"; "+isBestFitWidth);
            PublisherAdView adView = new PublisherAdView(activity);
            adView.setAdUnitId(adUnitVal);
            // Best-fit width: screens of 390 dp and wider get 390, screens from 320 to 359 get
            // 320, and all others keep 360. That includes screens under 320 and from 360 to 389.
            // For example, 411 gives 390 and 340 gives 320.
            int bestFitWidth = 360;
            if(isBestFitWidth){
                int dpWidth = (int) screenDpWidth;
                if(dpWidth >= 390){
                    bestFitWidth = 390;
                }else if(dpWidth >= 320 && dpWidth < 360){
                    bestFitWidth = 320;
                }
                Log.d("AdsInFlipper", "bestFitWidth is "+ bestFitWidth+ "dpWidth_global: "+screenDpWidth);
                adView.setAdSizes(new AdSize(bestFitWidth, 120));
            }else{
                adView.setAdSizes(new AdSize(360, 120));
            }

            // Targeting values: source language, the resettable device id, the avatar key, days
            // since install, app version and the stored learning reason.
            String tlang = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
            String gaid = Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID", "");
            String avatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
            String gender = "";
            // Gender is inferred from the avatar key containing "avatar_m" or "avatar_f", and the
            // male check runs first.
            if (avatar.contains("avatar_m")) {
                gender = "Male";
            } else if (avatar.contains("avatar_f")) {
                gender = "Female";
            } else {
                //if avatar not set pick a gender at random
                int num = (new Random()).nextInt(100);
                // nextInt(100) below 50 gives Male, so a request without an avatar picks either
                // value with equal chance. Consecutive requests may send different values.
                if (num < 50) {
                    gender = "Male";
                } else {
                    gender = "Female";
                }
            }

            String installDays = "" + CAUtility.daysSinceInstall(CAApplication.getApplication());
            String appVersion = CAUtility.getAppVersion();

            String reason = Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
            if (!TextUtils.isEmpty(reason)) {
                // The stored reason is cleaned by replaceSpecailCharacters before it becomes a
                // targeting value. An empty reason is sent unchanged.
                reason = CAUtility.replaceSpecailCharacters(reason);
            }

            // The builder registers a fixed list of test device ids, which affect only those
            // devices, then attaches each targeting pair.
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .addTestDevice("9F74E9423BEA30B0E4FF2D485CD2A74A")
                    .addTestDevice("9BC0CAFA606897835FBF24A8C235B3D1")
                    .addTestDevice("199E7000F5896FA38DEF5FA0CB4E7406")
                    .addTestDevice("0D6D9E184EC5B9B0A122630C6EA6C570")
                    .addTestDevice("46F176116F502C37E00FDE271C99FEB8")
                    .addCustomTargeting("User_Lang", tlang)
                    .addCustomTargeting("idtype", "adid")
                    .addCustomTargeting("User_Gender", gender)
                    .addCustomTargeting("rdid", gaid)
                    .addCustomTargeting("Why_Learn_English", reason)
                    .addCustomTargeting("Avatar", avatar)
                    .addCustomTargeting("daysSinceInstall", installDays)
                    .addCustomTargeting("appVersion", appVersion)
                    .build();

            final String trackingUnit = adUnitVal;

            // The request-placed event is sent before loading, so every request logs it whatever
            // the outcome.
            CAAnalyticsUtility.sendAdRequestplaced(FacebookSdk.getApplicationContext(), "Header", adUnitVal);

            // The container is emptied now, so an ad shown earlier disappears while the new one
            // loads. The new AdView is added only in onAdLoaded.
            ll.removeAllViews();
            // Gravity strings are matched exactly. Any other value, such as "Center", leaves the
            // current gravity.
            if (type.equals("right")) {
                ll.setGravity(Gravity.RIGHT);
            } else if (type.equals("left")) {
                ll.setGravity(Gravity.LEFT);
            } else if (type.equals("center")) {
                ll.setGravity(Gravity.CENTER);
            } else if (type.equals("CENTER_HORIZONTAL")) {
                ll.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (type.equals("CENTER_VERTICAL")) {
                ll.setGravity(Gravity.CENTER_VERTICAL);
            }

            Log.d("AdsInFlipper", "Request placed " + type);


            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("AdsInFlipper", "LOaded");
                    // The container is cleared again before adding, so a late load never sits next
                    // to another ad in it.
                    ll.removeAllViews();
                    ll.addView(adView);
                    CAAnalyticsUtility.sendAdLoadedEvent(FacebookSdk.getApplicationContext(), "Header", trackingUnit);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.d("AdsInFlipper", "onAdFailedToLoad " + errorCode);
                    // On failure the container stays empty but visible, and only the failure event
                    // with its error code is sent.
                    CAAnalyticsUtility.sendAdFailedEvent(FacebookSdk.getApplicationContext(), "Header", trackingUnit, errorCode);

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // Leaving the app from the ad is reported as a banner click.
                    CAAnalyticsUtility.sendBannerAdClickedEvent(FacebookSdk.getApplicationContext(), "Header", trackingUnit);

                }

            });

        } else {
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the shown events for one homework tile of an array. taskNumber, taskType and
     * organization are required; if any is missing, getInt throws and nothing is sent.
     */
    public final void sendTileImpression(JSONArray responseObject, int position){
        try {
            JSONObject tile = responseObject.getJSONObject(position);
            int taskNumber = tile.getInt("taskNumber");
            int taskType = tile.getInt("taskType");
            int orgId = tile.getInt("organization");
            //tiles of taskType 50 send no impression
            if(taskType == 50)
                return;
            // The shown event goes out before the impression, so both are logged for every tile
            // except taskType 50.
            CoursesAnalyticsUtility.sendHWTileShownEvent(activity, orgId, taskType, taskNumber);
            // Type and number joined by a separator: taskType 3 with taskNumber 12 gives "3_12".
            String uniqueId = "" + taskType + "_" + taskNumber;
            final String url = tile.optString("impressionURL");
            Log.d("HWTRACCJCJ", "Should calal "+uniqueId+";");
            // The impression is registered under the type_number id with the tile's impressionURL,
            // which is "" when absent.
            CAAnalyticsUtility.loadImpressionAnalytics(FacebookSdk.getApplicationContext(), uniqueId, url);

            //Analytics

            if(orgId != 0) {
                AllCourses allCourses = AllCourses.get(orgId);
                if (allCourses != null) {
                    // Only the first level task returned for this organization and task number is
                    // used.
                    ArrayList<LevelTask> lt = LevelTask.get(null, orgId, taskNumber);
                    if (lt != null && lt.size() > 0) {
                        LevelTask level = lt.get(0);
                        String lessonNo = "" + level.lessonNumber;
                        String taskId = lessonNo;
                        if (CAUtility.isValidString(level.taskId))
                            taskId = level.taskId;
                        Log.d("HWAdapterScrollILoop", "HW: " + level.toString());
                        CoursesAnalyticsUtility.sendPremiumTileShownEvent(activity, allCourses, "Homework_Tile", taskId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a banner click with its header id, then loads the click impression URL when there is
     * one. No view receives the loaded image.
     */
    public final void sendFlipperClickEvent(String headerId, String impressionURL){
        Log.d("HEADERRRCLICK", "Inside sendFlipperEvent "+headerId+" ; "+impressionURL);
        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("headerId", headerId);
        CAUtility.event(activity,"HeaderFlipperClicked", paramsMap);
        if(!TextUtils.isEmpty(impressionURL)) {
            loadImpressionAnalytics(headerId, impressionURL, null);
        }
    }

    /**
     * Logs a banner view, throttled app-wide through the last impression time kept in Preferences.
     * A call within 2000 ms of the previous counted one is dropped entirely: with last 10000, now
     * 11500 is dropped and now 12001 counts. All banners share the throttle, so two different
     * banners shown within 2 s log only the first.
     */
    public final void sendFlipperViewEvent(String headerId, String impressionURL, ImageView flipperImageView){
        long currentTime = Preferences.get(FacebookSdk.getApplicationContext(), "LAST_CAROUSAL_IMPRESSION_TIME", 0L);
        long newTime = System.currentTimeMillis();
        Log.d("EventsANNA", "Insde sendFlipperEvent "+currentTime+" ; "+newTime);
        // A stored time of 0 means no view has been counted yet, so the first call always passes.
        if(currentTime != 0  && newTime - currentTime <= 2000L)
            return;

        // The time is stored before the event is sent, so a send that fails still starts the 2 s
        // window.
        Preferences.put(FacebookSdk.getApplicationContext(), "LAST_CAROUSAL_IMPRESSION_TIME", newTime);

        Log.d("EventsANNA", "Inside sendFlipperEvent "+headerId+" ; "+impressionURL);
        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("headerId", headerId);
        CAUtility.event(activity,"HeaderFlipperViewed", paramsMap);
        if(!TextUtils.isEmpty(impressionURL)){
            // The impression image is also loaded into flipperImageView.
            loadImpressionAnalytics(headerId, impressionURL, flipperImageView);
        }
    }

    /**
     * Applies the skin's header text colour while the skin is inside its date range; otherwise the
     * text keeps its current colour. A colour string that Color.parseColor rejects throws, the
     * catch swallows it, and the colour stays unchanged.
     */
    public final void setHeaderTextColor(TextView headerTitle){
        String skinJson = Preferences.get(activity, "HOMEWORK_SCREEN_SKIN", "{}");
        try {
            JSONObject skinObj = new JSONObject(skinJson);
            String startDate = skinObj.optString("startDateVal", "");
            String endDate = skinObj.optString("endDateVal", "");
            boolean isExpired = HomeworkUtility.checkIfBannerExpired(startDate, endDate);
            if(isExpired)
                return;

            String hwHeaderColor = skinObj.optString("hwHeaderColor");
            if(!TextUtils.isEmpty(hwHeaderColor))
                headerTitle.setTextColor(Color.parseColor(hwHeaderColor));

        }catch (Exception e){

        }
    }

    /**
     * Applies the skin to the banner header: the head gear image from files/hwSkin, one colour for
     * both name ribbons, the name layout background and the user name text colour.
     */
    public final void setScreenSkinHeader(RelativeLayout bannerRoot, ImageView headGearIv, ImageView nameRibbonLeft, ImageView nameRibbonRight,
                                     LinearLayout nameLayout, TextView userNameTv){
        String skinJson = Preferences.get(activity, "HOMEWORK_SCREEN_SKIN", "{}");
        Log.d("SkinHW", "adapter setScreenSkinHeader " +skinJson);
        try {
            JSONObject skinObj = new JSONObject(skinJson);
            String startDate = skinObj.optString("startDateVal", "");
            String endDate = skinObj.optString("endDateVal", "");
            boolean isExpired = HomeworkUtility.checkIfBannerExpired(startDate, endDate);
            // An expired skin returns early, so a recycled header keeps the colours an earlier
            // bind set.
            if(isExpired)
                return;

            //head gear and name ribbon
            String headGearTop = skinObj.optString("headGearImageName");
            if(!TextUtils.isEmpty(headGearTop)){
                String path = activity.getFilesDir() + "/hwSkin/"+headGearTop;
                Glide.with(activity).load(path).into(headGearIv);
            }
            String nameRibbonLeftColor = skinObj.optString("nameRibbonColor");
            if(!TextUtils.isEmpty(nameRibbonLeftColor)){
                // Both ribbons take the same colour. A colour that Color.parseColor rejects throws
                // here, and the catch then skips every later step, so the name layout and text
                // colours are not applied either.
                nameRibbonLeft.setColorFilter(Color.parseColor(nameRibbonLeftColor));
                nameRibbonRight.setColorFilter(Color.parseColor(nameRibbonLeftColor));
            }
            String nameLayoutColor = skinObj.optString("nameLayoutColor");
            if(!TextUtils.isEmpty(nameLayoutColor)){
                nameLayout.setBackgroundColor(Color.parseColor(nameLayoutColor));
            }

            //text Colors
            String nameTextColor = skinObj.optString("nameTextColor");
            if(!TextUtils.isEmpty(nameTextColor)){
                userNameTv.setTextColor(Color.parseColor(nameTextColor));
            }
            String bannerTextColor = skinObj.optString("bannerTextColor");
            if(!TextUtils.isEmpty(bannerTextColor)){
                // banner text color is read but not applied here
            }

        }catch (Exception e){
            Log.d("SkinHW","CATCH ");
            CAUtility.printStackTrace(e);
        }
    }

    public String label;

    public boolean isCurrentDayAssigned;

    /**
     * After 2000 ms this sizes the two avatar frames, scales the first one down and places a fresh
     * CAFragmentComicAvatar in it with a built-in conversation. It then shows the user's avatar
     * drawable in avatarImageView. The work runs on a Handler bound to the calling thread's
     * looper, so call this from the main thread.
     */
    public final void showAvatarCard(final FrameLayout frameLayoutTime, final FrameLayout frameLayout, final ImageView avatarImageView) {
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                float screenWidthDp;
                try {
                    screenWidthDp = screenDpWidth;
                } catch (Exception e) {
                    Log.d("SDFADFSFDF", "CATATTCCHCH");
                    CAUtility.printStackTrace(e);
                    return;
                }

                try {
                    // The card is 90% of the screen width and is scaled so that it renders 160 dp
                    // wide. At 360 dp, cardWidth is 324 and p is about 0.494.
                    float cardWidth = (float) (screenWidthDp * 0.9);
                    float p = ((float) 160) / cardWidth;
                    // Local copy of the screen height in dp. Both frames are made screen-high in
                    // pixels; for example, 640 dp at density 3.0 gives 1920 px.
                    float screenHeight = HomeworkNewAdapter.this.screenHeight;
                    frameLayoutTime.getLayoutParams().width = (int) (density * cardWidth);
                    frameLayoutTime.getLayoutParams().height = (int) (density * screenHeight);

                    frameLayout.getLayoutParams().width = (int) (density * cardWidth);
                    frameLayout.getLayoutParams().height = (int) (screenHeight * density);

                    Log.d("TestAvatarN", "Width is " + cardWidth);
                    // setPivotX and setPivotY take pixels, so 0.9 puts the pivot at the frame's
                    // top-left corner and the scaled card shrinks toward it.
                    frameLayoutTime.setPivotX(0.9f);
                    frameLayoutTime.setPivotY(0.9f);
                    frameLayoutTime.setScaleX(p);
                    frameLayoutTime.setScaleY(p);

                    // This local shadows the field of the same name. The fragment is asked for the
                    // "avatar_current" package.
                    String avatarName = "avatar_current";

                    Log.d("TestAvatarN", "name is " + avatarName);

                    // getChildFragmentManager throws IllegalStateException when homework is not
                    // attached. The outer catch then logs it, and neither the fragment nor the
                    // avatar image is set.
                    FragmentTransaction transaction = homework.getChildFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("isMyAvatar", "true");
                    bundle.putString("avatarPackage", avatarName);

                    JSONArray friendExpressionsMapping = new JSONArray();
                    try {
                        // The conversation is a fixed JSON document parsed from this literal. If
                        // parsing failed, the catch below would leave the bundle without a
                        // "conversation" entry.
                        JSONObject converdationObject = new JSONObject("{ \"showAds\": \"no\", \"FriendExpressionMappings\": [ [{ \"start\": \"50\", \"end\": \"2324\", \"type\": [\"head_rotate_right\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"2690\", \"type\": [\"neutral\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"1985\", \"type\": [\"head_rotate_left\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3343\", \"type\": [\"LFA_on_waist_RFA_straight\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3213\", \"type\": [\"neutral\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"2194\", \"type\": [\"rightArmWave\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3213\", \"type\": [\"neutral\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3213\", \"type\": [\"neutral\"], \"replace\": [] }], [{ \"start\": \"50\", \"end\": \"3213\", \"type\": [\"neutral\"], \"replace\": [] }] ], \"FriendPhoneMappings\": [ [ [\"0\", \"HH\"], [\"89\", \"AY\"], [\"178\", \"D\"], [\"268\", \"UW\"], [\"357\", \"Y\"], [\"446\", \"UW\"], [\"536\", \"N\"], [\"625\", \"OW\"], [\"715\", \"W\"], [\"804\", \"AH\"], [\"893\", \"T\"], [\"983\", \"AE\"], [\"1072\", \"D\"], [\"1162\", \"AH\"], [\"1251\", \"M\"], [\"1340\", \"Z\"], [\"1430\", \"AE\"], [\"1519\", \"P\"], [\"1608\", \"AH\"], [\"1698\", \"L\"], [\"1787\", \"IH\"], [\"1877\", \"Z\"], [\"1966\", \"T\"], [\"2055\", \"EH\"], [\"2145\", \"S\"], [\"2234\", \"T\"] ], [ [\"0\", \"N\"], [\"86\", \"OW\"], [\"173\", \"S\"], [\"260\", \"IH\"], [\"347\", \"L\"], [\"433\", \"IY\"], [\"520\", \"IH\"], [\"607\", \"T\"], [\"694\", \"S\"], [\"780\", \"DH\"], [\"867\", \"AH\"], [\"954\", \"B\"], [\"1041\", \"AH\"], [\"1128\", \"M\"], [\"1214\", \"P\"], [\"1301\", \"IH\"], [\"1388\", \"N\"], [\"1475\", \"DH\"], [\"1561\", \"AH\"], [\"1648\", \"F\"], [\"1735\", \"R\"], [\"1822\", \"AH\"], [\"1909\", \"N\"], [\"1995\", \"T\"], [\"2082\", \"AH\"], [\"2169\", \"V\"], [\"2256\", \"DH\"], [\"2342\", \"AH\"], [\"2429\", \"N\"], [\"2516\", \"EH\"], [\"2603\", \"K\"] ], [ [\"0\", \"IH\"], [\"76\", \"T\"], [\"152\", \"HH\"], [\"229\", \"EH\"], [\"305\", \"L\"], [\"381\", \"P\"], [\"458\", \"S\"], [\"534\", \"P\"], [\"610\", \"R\"], [\"687\", \"AH\"], [\"763\", \"T\"], [\"839\", \"EH\"], [\"916\", \"K\"], [\"992\", \"T\"], [\"1068\", \"DH\"], [\"1145\", \"AH\"], [\"1221\", \"V\"], [\"1297\", \"OW\"], [\"1374\", \"K\"], [\"1450\", \"AH\"], [\"1526\", \"L\"], [\"1603\", \"K\"], [\"1679\", \"AO\"], [\"1755\", \"R\"], [\"1832\", \"D\"], [\"1908\", \"Z\"] ], [ [\"0\", \"Y\"], [\"98\", \"UH\"], [\"196\", \"R\"], [\"294\", \"R\"], [\"393\", \"AY\"], [\"491\", \"T\"], [\"589\", \"DH\"], [\"688\", \"AH\"], [\"786\", \"B\"], [\"884\", \"IH\"], [\"983\", \"G\"], [\"1081\", \"ER\"], [\"1179\", \"DH\"], [\"1278\", \"AH\"], [\"1376\", \"AE\"], [\"1474\", \"D\"], [\"1573\", \"AH\"], [\"1671\", \"M\"], [\"1769\", \"Z\"], [\"1868\", \"AE\"], [\"1966\", \"P\"], [\"2064\", \"AH\"], [\"2163\", \"L\"], [\"2261\", \"DH\"], [\"2359\", \"AH\"], [\"2458\", \"D\"], [\"2556\", \"IY\"], [\"2654\", \"P\"], [\"2753\", \"ER\"], [\"2851\", \"DH\"], [\"2949\", \"AH\"], [\"3048\", \"V\"], [\"3146\", \"OY\"], [\"3244\", \"S\"] ], [ [\"0\", \"W\"], [\"82\", \"IH\"], [\"164\", \"M\"], [\"247\", \"AH\"], [\"329\", \"N\"], [\"411\", \"HH\"], [\"494\", \"AE\"], [\"576\", \"V\"], [\"659\", \"IH\"], [\"741\", \"T\"], [\"823\", \"AE\"], [\"906\", \"Z\"], [\"988\", \"W\"], [\"1071\", \"EH\"], [\"1153\", \"L\"], [\"1235\", \"B\"], [\"1318\", \"AH\"], [\"1400\", \"T\"], [\"1482\", \"IH\"], [\"1565\", \"T\"], [\"1647\", \"IH\"], [\"1730\", \"Z\"], [\"1812\", \"M\"], [\"1894\", \"AO\"], [\"1977\", \"R\"], [\"2059\", \"P\"], [\"2142\", \"R\"], [\"2224\", \"AA\"], [\"2306\", \"M\"], [\"2389\", \"AH\"], [\"2471\", \"N\"], [\"2553\", \"AH\"], [\"2636\", \"N\"], [\"2718\", \"T\"], [\"2801\", \"IH\"], [\"2883\", \"N\"], [\"2965\", \"M\"], [\"3048\", \"EH\"], [\"3130\", \"N\"] ], [ [\"0\", \"TH\"], [\"78\", \"AE\"], [\"156\", \"NG\"], [\"235\", \"K\"], [\"313\", \"S\"], [\"391\", \"S\"], [\"470\", \"AY\"], [\"548\", \"AH\"], [\"626\", \"N\"], [\"705\", \"S\"], [\"783\", \"W\"], [\"861\", \"AA\"], [\"940\", \"Z\"], [\"1018\", \"M\"], [\"1097\", \"AY\"], [\"1175\", \"F\"], [\"1253\", \"EY\"], [\"1332\", \"V\"], [\"1410\", \"ER\"], [\"1488\", \"IH\"], [\"1567\", \"T\"], [\"1645\", \"S\"], [\"1723\", \"AH\"], [\"1802\", \"B\"], [\"1880\", \"JH\"], [\"1958\", \"EH\"], [\"2037\", \"K\"], [\"2115\", \"T\"] ] ], \"Level\": \"1000147\", \"type\": \"avatar\", \"ImageNumber\": \"1\", \"offline\": true, \"min_app_version\": \"420\", \"friend_avatar_type\": \"1\", \"background\": \"avatar_bg2_test\", \"background_type\": \"1\", \"Title\": \"conversationDataTest\", \"FriendName\": \"Meera\", \"MyEnglishMessages\": [\"The apple which God asked Adam and Eve not to eat?\", \"Oh this! I remember getting this bump when i was growing up!\", \"I thought it had something to do with the depth of the voice.\", \"Does that mean that women do not have Adam's apple?\", \"Oh! I'm glad you remember all the science we learnt.\", \"Clearly, you scored the best in it!\"], \"MyHindiMessages\": [\"\", \"\", \"\", \"\", \"Glad = \\u062e\\u0648\\u0634 \\u06c1\\u0648\\u06ba\", \"\"], \"FriendEnglishMessages\": [\"Hi! Do you know what Adam's Apple is? test\", \"No silly! It's the bump in the front of the neck!\", \"It helps protect the vocal cords. \", \"You're right! The bigger the adam's apple, the deeper the voice. \", \"Women have it as well but it is more prominent in men. \", \"Thanks! Science was my favourite subject.\"], \"FriendHindiMessages\": [\"\", \"Bump = \\u0679\\u0645\\u067e, Front = \\u0633\\u0627\\u0645\\u0646\\u06d2\", \"\", \"\", \"Prominent = \\u0645\\u0645\\u062a\\u0627\\u0632\", \"\"], \"MyEnglishMessagesAudio\": [\"2.mp3\", \"4.mp3\", \"6.mp3\", \"8.mp3\", \"10.mp3\", \"12.mp3\"], \"FriendEnglishMessagesAudio\": [\"1.mp3\", \"3.mp3\", \"5.mp3\", \"7.mp3\", \"9.mp3\", \"11.mp3\"], \"NextQuestionLink\": [\"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\", \"2\", \"1\"], \"coin\": 5, \"dictionary\": [ [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"APPLE\", \"AE P AH L\"], [\"WHICH\", \"W IH CH\"], [\"WHICH(2)\", \"HH W IH CH\"], [\"GOD\", \"G AA D\"], [\"ASKED\", \"AE S K T\"], [\"ASKED(2)\", \"AE S T\"], [\"ADAM\", \"AE D AH M\"], [\"AND\", \"AH N D\"], [\"AND(2)\", \"AE N D\"], [\"EVE\", \"IY V\"], [\"NOT\", \"N AA T\"], [\"TO\", \"T UW\"], [\"TO(2)\", \"T IH\"], [\"TO(3)\", \"T AH\"], [\"EAT\", \"IY T\"], [\"OH\", \"OW\"], [\"THIS\", \"DH IH S\"], [\"I\", \"AY\"], [\"REMEMBER\", \"R IH M EH M B ER\"], [\"REMEMBER(2)\", \"R IY M EH M B ER\"], [\"GETTING\", \"G EH T IH NG\"], [\"GETTING(2)\", \"G IH T IH NG\"], [\"THIS\", \"DH IH S\"], [\"BUMP\", \"B AH M P\"], [\"WHEN\", \"W EH N\"], [\"WHEN(2)\", \"HH W EH N\"], [\"WHEN(3)\", \"W IH N\"], [\"WHEN(4)\", \"HH W IH N\"], [\"I\", \"AY\"], [\"WAS\", \"W AA Z\"], [\"WAS(2)\", \"W AH Z\"], [\"WAS(3)\", \"W AO Z\"], [\"GROWING\", \"G R OW IH NG\"], [\"UP\", \"AH P\"], [\"I\", \"AY\"], [\"THOUGHT\", \"TH AO T\"], [\"IT\", \"IH T\"], [\"HAD\", \"HH AE D\"], [\"SOMETHING\", \"S AH M TH IH NG\"], [\"TO\", \"T UW\"], [\"TO(2)\", \"T IH\"], [\"TO(3)\", \"T AH\"], [\"DO\", \"D UW\"], [\"WITH\", \"W IH DH\"], [\"WITH(2)\", \"W IH TH\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"DEPTH\", \"D EH P TH\"], [\"OF\", \"AH V\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"VOICE\", \"V OY S\"], [\"DOES\", \"D AH Z\"], [\"DOES(2)\", \"D IH Z\"], [\"THAT\", \"DH AE T\"], [\"THAT(2)\", \"DH AH T\"], [\"MEAN\", \"M IY N\"], [\"THAT\", \"DH AE T\"], [\"THAT(2)\", \"DH AH T\"], [\"WOMEN\", \"W IH M AH N\"], [\"DO\", \"D UW\"], [\"NOT\", \"N AA T\"], [\"HAVE\", \"HH AE V\"], [\"ADAM'S\", \"AE D AH M Z\"], [\"APPLE\", \"AE P AH L\"], [\"OH\", \"OW\"], [\"I'M\", \"AY M\"], [\"I'M(2)\", \"AH M\"], [\"GLAD\", \"G L AE D\"], [\"YOU\", \"Y UW\"], [\"REMEMBER\", \"R IH M EH M B ER\"], [\"REMEMBER(2)\", \"R IY M EH M B ER\"], [\"ALL\", \"AO L\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"SCIENCE\", \"S AY AH N S\"], [\"WE\", \"W IY\"], [\"LEARNT\", \"L ER N T\"], [\"CLEARLY\", \"K L IH R L IY\"], [\"YOU\", \"Y UW\"], [\"SCORED\", \"S K AO R D\"], [\"THE\", \"DH AH\"], [\"THE(2)\", \"DH IY\"], [\"BEST\", \"B EH S T\"], [\"IN\", \"IH N\"], [\"IT\", \"IH T\"] ] }");
                        friendExpressionsMapping = converdationObject.optJSONArray("FriendExpressionMappings");
                        // The parsed document gets an "avatar" key naming the package before it is
                        // serialised into the bundle.
                        converdationObject.put("avatar", avatarName);
                        bundle.putString("conversation", converdationObject.toString());
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }

                    // replace swaps out whatever fragment the frame already holds. Each run, one
                    // per bind of the header, therefore leaves a single avatar fragment there.
                    int id = frameLayoutTime.getId();
                    avatarFragment = new CAFragmentComicAvatar();
                    avatarFragment.setArguments(bundle);
                    transaction.replace(id, avatarFragment);
                    // The commit runs 2 s after scheduling, possibly after the host has saved its
                    // state. commitAllowingStateLoss does not throw in that case, but the
                    // transaction can be lost if state is restored. It is not on the back stack,
                    // so rSt is -1.
                    int rSt = transaction.commitAllowingStateLoss();
                    Log.d("SDFADFSFDF", "Visibility is et ");
                    avatarImageView.setVisibility(View.VISIBLE);

                    String fromAvatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
                    // The avatar drawable is looked up by its stored FROM_AVATARS name.
                    // getIdentifier returns 0 when no drawable has that name.
                    int imageId = activity.getResources()
                            .getIdentifier(fromAvatar, "drawable", activity.getPackageName());

                    // Caching is off so that a changed avatar appears on the next run instead of a
                    // cached copy.
                    Glide.with(activity).load(imageId).
                                    apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).
                                    apply(RequestOptions.skipMemoryCacheOf(true))
                                    .apply(RequestOptions.circleCropTransform()).into(avatarImageView);

                    Log.d("TestAvatarN", "CALLLLING ");
                    Log.d("SDFADFSFDF", "rSt is " + rSt + " ; " + animationEnabled);
                } catch (Exception e) {
                    Log.d("SDFADFSFDF", "CATATTCCHCH");
                    CAUtility.printStackTrace(e);
                }
            }
        }, 2000);
    }

    /**
     * Shows the stored credit balance, a float, as text in creditsName, so 12 credits appear as
     * "12.0". creditsCount is not written.
     */
    public final void showCreditsLeft(final TextView creditsName, final TextView creditsCount) {
        final float creditsCountFloat = Preferences.get(FacebookSdk.getApplicationContext(), "USER_CREDITS_LEFT", 0f);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                creditsName.setText("" + creditsCountFloat);
            }
        });

    }

    /**
     * Starts the rank/topper loading in the background and refreshes the stored coin total
     * from the user's earnings.
     */
    public final void loadEarningsData(final TextView fullRankTV, final TextView countryRankTV, final TextView globalRankTV, final TextView weekTextTV, final TextView countriesText, final ImageView avatarImage, final RelativeLayout topperLayout) {
        // Starts the rank updater on its own thread with the given views. Each bind that calls
        // this method starts two new threads.
        new Thread(new HomeworkRankUpdater(this, topperLayout, fullRankTV, countryRankTV, avatarImage, globalRankTV, weekTextTV, countriesText)).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the user's earnings from the database on a worker thread and stores them
                // as USER_TOTAL_COINS_LEFT for later reads.
                String userID = UserEarning.getUserId(activity);
                DatabaseInterface dbInterface = new DatabaseInterface(activity);
                int userEarning = dbInterface.getUserEarning(userID);
                Preferences.put(activity, "USER_TOTAL_COINS_LEFT",
                        userEarning);
            }
        }).start();
    }

    /**
     * Shows a one-button dialog with the topper text. The decline button is hidden and OK
     * dismisses the dialog. It is shown only while the activity is not destroyed, and any error is
     * swallowed.
     */
    public final void showTopperDialog() {
        try {
            if (activity == null) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated with a null parent because the builder's dialog frame becomes its parent.
            View dialogView = inflater.inflate(R.layout.alert_dialog, null);
            TextView declineButton = dialogView.findViewById(R.id.negativeButton);
            TextView acceptButton = dialogView.findViewById(R.id.positiveButton);
            declineButton.setVisibility(View.GONE);
            acceptButton.setTextColor(ContextCompat.getColor(activity, R.color.ca_green));
            declineButton.setTextColor(ContextCompat.getColor(activity, R.color.ca_red));
            TextView tv = dialogView.findViewById(R.id.titleText);
            String text = activity.getString(R.string.student_topper_popup_text);
            String okString = "OK";
            acceptButton.setText(okString);
            tv.setText(text);
            builder.setView(dialogView);
            builder.setInverseBackgroundForced(true);
            // Created before the listeners so they can reach the dialog through the field.
            alertDialog = builder.create();
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            if (!CAUtility.isActivityDestroyed(activity))
                alertDialog.show();
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Schedules one automatic page advance, and from that advance the next, forming a chain. It
     * does nothing when a drag has set isFlipping or when there are fewer than two banners.
     */
    public final void startAutoFlip(final ViewPager pager, JSONArray bannerDetails, final LinearLayout dots){
        Log.d("FLIpperDOtsNew","Inside startAutoFlip "+isFlipping+" ; "+bannerDetails.length()+" ; "+bannerDetails);

        if(!isFlipping && bannerDetails.length() > 1 ){
            final int pageCount = bannerDetails.length();

            // Pager positions grow without bound, so the page index is the position modulo the
            // banner count: with 4 banners, position 9 is index 1.
            final int currentItem = pager.getCurrentItem();
            Log.d("FLIpperDOtsNew","startAutoFlip  currChildNum "+currentItem+" ; "+dots.getChildCount());

            int currentItemIndex = currentItem % pageCount;
            // Dots are recoloured here as well as in the page listener, so they match the current
            // page when the chain starts.
            for (int i = 0; i < dots.getChildCount(); i++) {
                ImageView view = (ImageView) dots.getChildAt(i);
                int defaultColor = ContextCompat.getColor(activity, com.helloenglish.ielts.R.color.grey_a);
                if(i == currentItemIndex){
                    view.setColorFilter(ContextCompat.getColor(activity, com.helloenglish.ielts.R.color.ca_green));
                }else{
                    view.setColorFilter(defaultColor);
                }
            }

            // Get the time for current flip
            int flipTime = 6000;

            // The wait is read from the current banner only for positions above 0. At position 0
            // it is always 6000 ms, while at position 4 with 4 banners (index 0) it is the first
            // banner's flipTime.
            if(currentItem > 0){
                try {
                    JSONObject bannerObj = (JSONObject) bannerDetails.getJSONObject(currentItemIndex);
                    flipTime = bannerObj.optInt("flipTime",6000);
                    Log.d("hEADERcrEVAMPFlip",flipTime+" ; "+currentItemIndex+" ; objne is "+bannerObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Removing the previous runnable keeps a single chain even when several binds call
            // this method.
            if(mHandler != null){
                mHandler.removeCallbacks(flipperRunable);
            }

            mHandler = new Handler();
            flipperRunable = new Runnable() {
                public void run() {
                    Log.d("TimerHeaderr","Isndie thread "+currentItem+" ; "+isFlipping);

                    // Advances from the position captured when this step was scheduled, not from
                    // the pager's live position.
                    pager.setCurrentItem(currentItem + 1);

                    // A drag during the wait still lets this one advance happen, then ends the
                    // chain.
                    if(isFlipping){
                        return;
                    }

                    Log.d("TimerHeaderr","Called 1we");

                    // Reschedules from the new position, so each wait is the flipTime of the page
                    // just reached.
                    startAutoFlip(pager, bannerDetails, dots);
                }
            };

            mHandler.postDelayed(flipperRunable, flipTime);
        }
    }

    public final JSONArray filterValidBanners(JSONArray bannerDetails){
        JSONArray finalJARR = new JSONArray();

        // The first 2 banners are always kept; later ones only if their image is stored locally and they have not expired
        for (int i = 0; i < bannerDetails.length(); i++) {
            Log.d("HEADERREVAMP","Insie lioop "+i);
            try {
                JSONObject bannerObj = (JSONObject) bannerDetails.getJSONObject(i);
                Log.d("HEADERREVAMP","Insie lioop obj "+bannerObj);
                String imgUrl = bannerObj.optString("bg");
                // Entries with no bg are also kept, at any index and without the expiry check.
                if (i <= 1 || TextUtils.isEmpty(imgUrl)) {
                    finalJARR.put(bannerObj);
                    Log.d("HEADERREVAMP", "Else Bitmap NOT null " + imgUrl);
                    continue;
                }


                // Dates are read only for entries past index 1 that have a bg.
                String startDateStr = bannerObj.optString("startDateVal");
                String endDateStr = bannerObj.optString("endDateVal");

                // Check if it is expired
                boolean bannerExpired = HomeworkUtility.checkIfBannerExpired(startDateStr, endDateStr);

                // The local file name is derived exactly as downloadBannerImages stores it, so a
                // banner passes only after that download.
                String[] imgUrlArr = String.valueOf(imgUrl).split("[/]+");
                String imgNameFnl = imgUrlArr[imgUrlArr.length - 1];
                String imageName = activity.getFilesDir() + "/CaraousalImages/images/" + imgNameFnl;
                Log.d("HEADERREVAMP","Bitmap imageName "+imageName);
                File file = new File(imageName);
                boolean exists = file.exists();
                // Both conditions are required. A stored image of an expired banner is dropped,
                // and a live banner without its image is left out until a later call.
                if (exists && !bannerExpired) {
                    finalJARR.put(bannerObj);
                    Log.d("HEADERREVAMP", "Bitmap NOT null " + imgUrl);
                } else {//if not found in local folder
                    Log.d("HEADERREVAMP", "Bitmap null " + imgUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return finalJARR;
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A tile with a null type throws NullPointerException here. Type strings are matched
        // exactly, with case.
        String type = tiles.get(position).type;
        // Both "header" and "defaultHeader" map to 10, the banner header built as a
        // BannerViewHolder.
        if(type.equals("header")){
            return 10;
        }else if(type.equals("titleTile")){
                return 1;
        }
        else if(type.equals("oldHWTileType")){
            return 2;
        }
        else if(type.equals("premiumTileType")){
            return 3;
        }else if(type.equals("horizontalCarousal")){
            return 4;
        }else if(type.equals("defaultHeader")){
            return 10;
        }else if(type.equals("homeworkCompleted")){
            return 6;
        }else if(type.equals("timerfooter")){
            return 7;
        }else if(type.equals("bottonBanner")){
            return 8;
        }else if(type.equals("bottonCarousal")){
            return 9;
        }else if(type.equals("extrabottonBanner")){
            return 11;
        }else if(type.equals("progress_bottom_banner")){
            return 12;
        }else if(type.equals("keyBottomBanner")){
            return 13;
        }else if(type.equals("keyReplenishTimer")){
            return 14;
        }else if(type.equals("hwCarousalSegment")){
            return 15;
        }else if(type.equals("recommendedCourses")){
            return 16;
        }
        // Unmatched types fall through to the base class, which returns 0, so they are built and
        // bound as the type-0 flipper header.
        return super.getItemViewType(position);
    }

    public void loadImpressionAnalytics(String impressionId, final String bannerImage,final ImageView impressionIcon){
        // When online, load the image (which records the impression) and show it in impressionIcon;
        // otherwise store the impression as unsynced
        if(TextUtils.isEmpty(bannerImage))
            return;

        Log.d("HEADERRRCLICK","wqhwNew inside  loadImpressionAnalytics "+bannerImage+" ; "+impressionId);


        if (CAUtility.isConnectedToInternet(FacebookSdk.getApplicationContext())) {

            // Both caches are skipped, so every call requests the URL again instead of being
            // served from memory or disk.
            Glide.with(activity).asBitmap().load(bannerImage)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource == null) {
                                Log.d("PWSDHCImpression", "hwNew iff resouse");
                            } else {
                                Log.d("PWSDHCImpression", "hwNew Else resouse");
                            }

                            // impressionIcon is null on the click path; the image is then loaded
                            // and discarded.
                            if (impressionIcon != null) {
                                impressionIcon.setImageBitmap(resource);
                            }
                        }
                    });

        } else {
            // Connection not identified
            CAUtility.addUnsyncedImpressionAnalytics(FacebookSdk.getApplicationContext(), impressionId, bannerImage);
        }
    }

    /**
     * Typeface for the timer texts in cases 7 and 14. It is not assigned in this class, so unless
     * it is set from outside those texts get setTypeface(null), which means the default face.
     */
    public Typeface primaryTypeface;

    /**
     * Binds by the holder's view type, which RecyclerView takes from getItemViewType. Each case
     * casts the holder to the class that onCreateViewHolder built for the same number. Several
     * cases return from the whole method when the activity is destroyed, leaving the rest of that
     * row unbound.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Log.d("DEBUGGNEWEW", "binddd " + position);
        int viewType = holder.getItemViewType();

        switch (viewType) {

            // header banner with flipper, earnings and user image
            case 0: {
                Log.d("HeaderBannerFlipper", "inside case 0 " + isFlipping + " ; " + shouldstartAutoFlip);
                // Builds the extra banner views in the ViewFlipper, then the rank, credits, name,
                // profile image and pro badge of this header layout.
                HeaderBannerHolder bannerHolder = (HeaderBannerHolder) holder;
                final JSONArray bannerImpressionURLArray = new JSONArray();
                LayoutInflater layoutInfater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                int totalBannerAdded = 0;
                // Extra header banners are a stored JSON array. Each entry needs imagePath and may
                // carry bg, cta, start and end dates, impressionUrl, flipTime and flipId.
                String extraHeadersVal = Preferences.get(FacebookSdk.getApplicationContext(), "USER_HEADER_BANNER_INFO", "[]");
                // Removes banner views added by earlier binds. It walks backwards so removals do
                // not shift the indices still to be checked, and other flipper children stay.
                for (int c = bannerHolder.flipper.getChildCount() - 1; c >= 0; c--) {
                    if ("extraHeaderBanner".equals(bannerHolder.flipper.getChildAt(c).getTag())) {
                        bannerHolder.flipper.removeViewAt(c);
                    }
                }
                // Each bind sets a fresh array as the flipper's tag. Image callbacks add their
                // view only while the tag is still this array, so loads from an earlier bind that
                // finish later are dropped.
                bannerHolder.flipper.setTag(bannerImpressionURLArray);
                try {
                    final JSONArray dataArray = new JSONArray(extraHeadersVal);
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject extraObj = dataArray.getJSONObject(i);
                        // getString throws when imagePath is absent, and the catch sits outside
                        // the loop. One such entry therefore ends processing of every entry after
                        // it.
                        final String imageUrl = extraObj.getString("imagePath");
                        final String bgUrl = extraObj.optString("bg");
                        final String ctaLink = extraObj.optString("cta");
                        String startDate = extraObj.optString("startDateVal", "");
                        String endDate = extraObj.optString("endDateVal", "");
                        String bannerImpressionURL = extraObj.optString("impressionUrl", "");
                        final int flipTime = extraObj.optInt("flipTime", 6000);
                        final String flipId = extraObj.optString("flipId");
                        // Only unexpired entries are counted and built.
                        boolean val = HomeworkUtility.checkIfBannerExpired(startDate, endDate);
                        if (!val) {
                            totalBannerAdded++;
                            // Inflated with no parent; the flipper supplies layout params when the
                            // view is added.
                            final RelativeLayout layout = (RelativeLayout) layoutInfater.inflate(R.layout.view_carousal, null);
                            layout.setTag("extraHeaderBanner");

                            // A tap opens the cta deep link. An entry without cta does nothing on
                            // tap.
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(ctaLink)) {
                                        Intent deeplinkIntent = new Intent(activity, NewDeeplinkUtility.class);
                                        deeplinkIntent.putExtra("isCalledFromApp", "true");
                                        deeplinkIntent.putExtra("url", ctaLink);
                                        activity.startActivity(deeplinkIntent);
                                        activity.overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
                                    }
                                }
                            });

                            final ImageView imageFront = (ImageView) layout.findViewById(R.id.imageHead);

                            if (!TextUtils.isEmpty(imageUrl)) {
                                Glide.with(activity).load(imageUrl).into(imageFront);
                            }

                            // The view enters the flipper only once its bg bitmap arrives, so an
                            // entry without bg is counted but never shown.
                            if (!TextUtils.isEmpty(bgUrl)) {
                                Glide.with(activity)
                                        .asBitmap()
                                        .load(bgUrl)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                if (resource != null && bannerHolder.flipper.getTag() == bannerImpressionURLArray) {
                                                    ImageView imageBg = layout.findViewById(R.id.imageBG);
                                                    imageBg.setImageBitmap(resource);
                                                    JSONObject impressionJsonObject = new JSONObject();
                                                    try {
                                                        impressionJsonObject.put("impressionURL", bannerImpressionURL);
                                                        impressionJsonObject.put("flipTime", flipTime);
                                                        impressionJsonObject.put("flipId", flipId);
                                                        // Each banner shown appends its impression URL,
                                                        // flipTime and flipId to the array kept in the
                                                        // flipper's tag. The order is load order, which may
                                                        // differ from the stored order.
                                                        bannerImpressionURLArray.put(impressionJsonObject);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    bannerHolder.flipper.addView(layout);
                                                }
                                            }
                                        });
                            }
                        }
                        // The first unexpired entry clears shouldstartAutoFlip and rebinds row 0.
                        // Later entries see the flag already false, so the rebind is requested
                        // only once.
                        if (shouldstartAutoFlip && totalBannerAdded > 0) {
                            shouldstartAutoFlip = false;
                            notifyItemChanged(0);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                bannerHolder.creditsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CACreditsHistory.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });

                try {
                    // The help badge follows the row's own bannerHelpVisibility.
                    if (tiles.get(position).bannerHelpVisibility) {
                        bannerHolder.bannerHelpLayout.setVisibility(View.VISIBLE);
                    } else {
                        bannerHolder.bannerHelpLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    CAUtility.printStackTrace(e);
                }

                bannerHolder.refreshRankImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Users with the "GCM" login type are sent to the login popup instead of
                        // refreshing.
                        if ("GCM".equalsIgnoreCase(Preferences.get(activity, "LOGIN_TYPE_NEW", ""))) {
                            Intent loginIntent = new Intent(activity, LoginPopup.class);
                            activity.startActivity(loginIntent);
                            activity.overridePendingTransition(R.anim.bottom_in_200ms, 0);
                            return;
                        }
                        if (CAUtility.isConnectedToInternet(activity)) {
                            if (activity == null) {
                                return;
                            }
                            // The rotate animation keeps running until a later bind hides the
                            // refresh layout and clears it.
                            Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                            bannerHolder.refreshRankImage.startAnimation(rotation);
                            Intent updateIntent = new Intent();
                            // The rank refresh is queued with an empty intent.
                            UserRankService.enqueueWork(activity, updateIntent);
                        } else {
                            CAUtility.showToast(activity.getString(R.string.network_error_1));
                        }
                    }
                });

                bannerHolder.bannerHelpLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent bannerIntent = new Intent("com.SyleNex.BannerClicked");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(bannerIntent);
                    }
                });

                try {
                    // Uses the tile's own header bitmap, or the default drawable when none was
                    // set.
                    Bitmap header_bg = tiles.get(position).imageBanner;
                    if (header_bg != null) {
                        bannerHolder.headerImage.setImageBitmap(header_bg);
                    } else {
                        bannerHolder.headerImage.setImageResource(R.drawable.home_screen_header_image_bg);
                    }
                } catch (Exception e) {
                    CAUtility.printStackTrace(e);
                }


                // The refresh icon replaces the first rank pair when the refresh flag is set or
                // the user has the "GCM" login type.
                if (Preferences.get(activity, "SHOULD_SHOW_REFRESH_RANK_ICON", false) || "GCM".equalsIgnoreCase(Preferences.get(activity, "LOGIN_TYPE_NEW", ""))) {
                    bannerHolder.rankRefreshLayout.setVisibility(View.VISIBLE);
                    bannerHolder.flip1Text1.setVisibility(View.GONE);
                    bannerHolder.flip1SubText1.setVisibility(View.GONE);
                } else {
                    bannerHolder.rankRefreshLayout.setVisibility(View.GONE);
                    bannerHolder.refreshRankImage.clearAnimation();
                    bannerHolder.flip1Text1.setVisibility(View.VISIBLE);
                    bannerHolder.flip1SubText1.setVisibility(View.VISIBLE);
                }

                // Argument order matters. flip1Text1, flip1SubText1 and flip1Head2Text fill the
                // full, country and global rank parameters, flip1Text2 and flip1SubText2 fill the
                // week and countries texts, and the refresh icon and layout fill the image and
                // topper parameters.
                loadEarningsData(bannerHolder.flip1Text1, bannerHolder.flip1SubText1, bannerHolder.flip1Head2Text,
                        bannerHolder.flip1Text2, bannerHolder.flip1SubText2, bannerHolder.refreshRankImage,
                        bannerHolder.rankRefreshLayout);

                showCreditsLeft(bannerHolder.flip1Text3, bannerHolder.flip1SubText3);

                String userFirstName = Preferences.get(this.activity, "USER_FIRSTNAME", "");
                if (!userFirstName.equals("")) {
                    try {
                        // Keeps the first word, so "first second" becomes "first". A leading space
                        // makes the first word empty, which then shows "Enter name".
                        userFirstName = userFirstName.split(" ")[0];
                    } catch (Exception e) {
                        // keep the full name when it has no first word
                    }
                }
                userFirstName = userFirstName.toUpperCase(Locale.US).trim();
                if ("".equalsIgnoreCase(userFirstName)) {
                    userFirstName = "Enter name";
                }
                bannerHolder.userNameText.setText(userFirstName);
                // Lollipop and later get a shared-element transition named "user_image"; older
                // versions slide instead.
                bannerHolder.userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserProfile.class);
                        if (CAUtility.isLollipop()) {
                            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity, bannerHolder.userImage, "user_image");
                            activity.startActivity(intent, activityOptions.toBundle());
                        } else {
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                });

                // A tap anywhere on the flipper also opens the profile, with the user image as the
                // shared element.
                bannerHolder.flipper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserProfile.class);
                        if (CAUtility.isLollipop()) {
                            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(activity, bannerHolder.userImage, "user_image");
                            activity.startActivity(intent, activityOptions.toBundle());
                        } else {
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                });

                Log.d("SkinHW", "Called setSrceen ");
                // getUserImageLink returns [image URL, placeholder drawable id, whether to cache]
                // for a 60 dp square.
                Object[] data = CAUtility.getUserImageLink(activity, (int) (60 * density), (int) (60 * density));
                String profileImageUrl = (String) data[0];
                int placeHolder = (int) data[1];
                boolean shouldCacheImage = (boolean) data[2];
                if (CAUtility.isValidString(profileImageUrl)) {
                    // Cacheable URLs use Glide's default caching. Other URLs skip both caches, so
                    // each bind fetches them again.
                    if (shouldCacheImage) {

                        // Returning here ends the whole bind, so the pro badge and typefaces below
                        // are not applied.
                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }
                        Glide.with(activity)
                                .load(profileImageUrl)
                                .thumbnail(0.1f)
                                .override((int) (60 * density))
                                .apply(RequestOptions.circleCropTransform())
                                .into(bannerHolder.userImage);
                    } else {

                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }
                        Glide.with(activity)
                                .load(profileImageUrl)
                                .thumbnail(0.1f)
                                .override((int) (60 * density))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.circleCropTransform())
                                .into(bannerHolder.userImage);
                    }
                } else {
                    // Without a URL the placeholder drawable is loaded. With no placeholder
                    // either, the image keeps what it had.
                    if (placeHolder > 0) {

                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }
                        Glide.with(activity)
                                .load(placeHolder)
                                .thumbnail(0.1f)
                                .override((int) (60 * density))
                                .apply(RequestOptions.circleCropTransform())
                                .into(bannerHolder.userImage);
                    }
                }

                // The pro badge follows the stored pro flag on every bind.
                if (Preferences.get(activity, "IS_PRO_USER", false)) {
                    bannerHolder.proImage.setVisibility(View.VISIBLE);
                } else {
                    bannerHolder.proImage.setVisibility(View.GONE);
                }
                bannerHolder.userNameText.setTypeface(lightTypeface);
                bannerHolder.flip1Text1.setTypeface(lightTypeface);
                bannerHolder.flip1SubText1.setTypeface(lightTypeface);
                bannerHolder.flip1Text2.setTypeface(lightTypeface);
                bannerHolder.flip1SubText2.setTypeface(lightTypeface);
                bannerHolder.flip1SubText3.setTypeface(lightTypeface);
                bannerHolder.flip1Text3.setTypeface(lightTypeface);

                break;
            }

            // homework header with the daily error hint
            case 1: {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                JSONObject dataHeaderObj = new JSONObject();
                try {
                    // A parse failure leaves an empty object, so the header shows empty text and
                    // no subheading.
                    dataHeaderObj = new JSONObject(tiles.get(position).data);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                try {
                    // Today's homework is recognised by a HomeWorkId equal to today's date as
                    // dd-MM-yyyy in the device's default time zone. Otherwise the help badge is
                    // hidden.
                    JSONObject dailyObject = new JSONObject(Preferences.get(activity, "DAILY_HOMEWORK", "{}"));
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    String calendarDate = simpleDateformat.format(calendar.getTime());
                    if (dailyObject.has("HomeWorkId") && calendarDate.equals(dailyObject.getString("HomeWorkId"))) {
                        // hwErrorCode defaults to "-1", which shows no badge.
                        final String errorCode = dailyObject.optString("hwErrorCode", "-1");

                        headerViewHolder.headerHwHelpLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent hwHelpIntest = new Intent("com.SyleNex.HWExpireClicked");
                                // "0" attaches the date-incorrect message and "1" the already-done
                                // message. Any other code sends the broadcast without a message.
                                if (errorCode.equals("0")) {
                                    hwHelpIntest.putExtra("dialogMsg", activity.getString(R.string.homework_date_incorrect));
                                } else if (errorCode.equals("1")) {
                                    hwHelpIntest.putExtra("dialogMsg", activity.getString(R.string.homework_already));
                                }
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(hwHelpIntest);
                            }


                        });

                        // Only codes 0 and 1 show the badge, yellow for 0 and red for 1.
                        if (errorCode.equals("0") || errorCode.equals("1")) {
                            headerViewHolder.headerHwHelpLayout.setVisibility(View.VISIBLE);
                            if (errorCode.equals("0")) {
                                headerViewHolder.headerHwHelpText.setBackgroundResource(R.drawable.button_circle_yellow);
                            } else if (errorCode.equals("1")) {
                                headerViewHolder.headerHwHelpText.setBackgroundResource(R.drawable.button_circle_red);
                            }
                        } else {
                            headerViewHolder.headerHwHelpLayout.setVisibility(View.GONE);
                        }
                    } else {
                        headerViewHolder.headerHwHelpLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LinearLayout.LayoutParams layoutParams1 = ((LinearLayout.LayoutParams) headerViewHolder.topHeaderBar.getLayoutParams());
                    // Landscape gives 12.5% margins on both sides: 800 dp at density 2.0 gives 200
                    // px each.
                    float marginFactor = (float) ((float) screenDpWidth * 0.125F * density);
                    layoutParams1.leftMargin = (int) marginFactor;
                    layoutParams1.rightMargin = (int) marginFactor;
                    headerViewHolder.topHeaderBar.setLayoutParams(layoutParams1);
                }

                String headerString = dataHeaderObj.optString("h");
                String headerSubString = dataHeaderObj.optString("sh");
                headerViewHolder.headerText.setText(headerString);
                headerViewHolder.headerText.getText().toString();
                // An empty subheading hides its view. The main text is set even when it is empty.
                if (TextUtils.isEmpty(headerSubString)) {
                    headerViewHolder.headerSubText.setVisibility(View.GONE);
                } else {
                    headerViewHolder.headerSubText.setVisibility(View.VISIBLE);
                    headerViewHolder.headerSubText.setText(headerSubString);
                }
                // When the skin is active, its colour overrides the header colour from the layout.
                setHeaderTextColor(headerViewHolder.headerText);
                break;
            }

            // homework task tile
            case 2: {
                Log.d("ExtraTileLive", "Case 2 bindHolder " + position);
                CommonHomeworkHolder commonHomeworkHolder = (CommonHomeworkHolder) holder;

                // Landscape centres the tile at 75% width with a 12.5% left margin: 800 dp at
                // density 2.0 gives a width of 1200 px and a margin of 200 px.
                if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layooutParams = ((RelativeLayout.LayoutParams) commonHomeworkHolder.tileOuterLayout.getLayoutParams());
                    layooutParams.width = (int) ((float) screenDpWidth * 0.75F * density);
                    float margin = (float) ((float) screenDpWidth * 0.125F * density);
                    layooutParams.leftMargin = (int) margin;
                    commonHomeworkHolder.tileOuterLayout.setLayoutParams(layooutParams);
                }
                // Background and cut-out colours cycle by position: 0 red, 1 green, 2 purple, then
                // 3 red again, so position 4 is green.
                if (position % 3 == 0) {
                    commonHomeworkHolder.tileRootLayout.setBackgroundResource(R.color.ca_red);
                    commonHomeworkHolder.tileImageCutOut.setColorFilter(ContextCompat.getColor(activity, R.color.ca_red));
                } else if (position % 3 == 1) {
                    commonHomeworkHolder.tileRootLayout.setBackgroundResource(R.color.ca_green);
                    commonHomeworkHolder.tileImageCutOut.setColorFilter(ContextCompat.getColor(activity, R.color.ca_green));
                } else {
                    commonHomeworkHolder.tileRootLayout.setBackgroundResource(R.color.ca_purple);
                    commonHomeworkHolder.tileImageCutOut.setColorFilter(ContextCompat.getColor(activity, R.color.ca_purple));
                }

                JSONObject dataObject = new JSONObject();
                try {
                    // Unparsable data leaves an empty object; the getInt calls below then throw
                    // and the rest of the binding is skipped.
                    dataObject = new JSONObject(tiles.get(position).data);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                Log.d("ExtraTileAdapter", position + " data2Obj is " + dataObject);

                String text = null, description = null, category = null, listImageUrl = "", smallImageUrl, logoImageWithText = null, logoImageUrl = null;
                String gradientBg1 = null, gradientBg2 = null;
                // bonusCoins defaults to 50 when the data has no such key.
                int bonusCoins = 50;
                int nTaskType = 0;
                int nDay = 0;
                int organization = 0;
                int isPractice = 1;
                try {
                    text = dataObject.optString("h");
                    description = dataObject.optString("sh");
                    category = dataObject.optString("ct");
                    bonusCoins = dataObject.optInt("bonusCoins", 50);
                    // taskType and taskNumber are required. When either is missing, the catch
                    // below skips the texts, images and click listener, and only the skin step
                    // after it runs.
                    nTaskType = dataObject.getInt("taskType");
                    nDay = dataObject.getInt("taskNumber");
                    organization = dataObject.optInt("organization", 0);
                    isPractice = dataObject.optInt("isPractice", 1);
                    smallImageUrl = dataObject.optString("si");
                    logoImageWithText = dataObject.optString("liwithlogo");
                    gradientBg1 = dataObject.optString("bg1");
                    gradientBg2 = dataObject.optString("bg2");
                    String textColor = dataObject.optString("textColor");
                    listImageUrl = dataObject.optString("li");
                    logoImageUrl = dataObject.optString("logo");
                    // Without a logo image or a logo-with-text image, the list image "li" becomes
                    // the big image.
                    if (TextUtils.isEmpty(logoImageWithText) && TextUtils.isEmpty(logoImageUrl)) {
                        logoImageWithText = listImageUrl;
                    }

                    // textColor must be a string that Color.parseColor accepts, such as #RRGGBB.
                    // It tints the title, description, bonus, category and bonus-won texts.
                    if (!TextUtils.isEmpty(textColor)) {
                        int color = Color.parseColor(textColor);
                        commonHomeworkHolder.titleText.setTextColor(color);
                        commonHomeworkHolder.descriptionText.setTextColor(color);
                        commonHomeworkHolder.bonusCoins.setTextColor(color);
                        commonHomeworkHolder.activityType.setTextColor(color);
                        commonHomeworkHolder.bonusCoinsWon.setTextColor(color);
                    }

                    // Either colour key being set makes both ends get parsed; a missing "bg1" or
                    // "bg2" takes the other's colour. The gradient replaces the position colour and
                    // hides the cut-out image.
                    if (!TextUtils.isEmpty(gradientBg1) || !TextUtils.isEmpty(gradientBg2)) {
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor(TextUtils.isEmpty(gradientBg1) ? gradientBg2 : gradientBg1), Color.parseColor(TextUtils.isEmpty(gradientBg2) ? gradientBg1 : gradientBg2)});
                        commonHomeworkHolder.tileImageCutOut.setVisibility(View.GONE);
                        gradient.setGradientRadius(1.0F * (float) screenDpWidth * (density) / 3.0f);
                        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        commonHomeworkHolder.tileRootLayout.setBackgroundDrawable(gradient);
                    }

                    // isAnimated defaults to 0, which together with taskCompleted true starts the
                    // removal animation below.
                    int isAnim = dataObject.optInt("isAnimated", 0);
                    // The completion flag becomes the text "true" or "false" for the check below.
                    String taskCompleted = dataObject.optBoolean("taskCompleted", false) + "";

                    // article tiles fall back to the article's own small image
                    if (nTaskType == 4) {

                        try {
                            // Looks up the article by its task number in the "english" table. Any
                            // failure, such as no matching row, leaves smallImageUrl unchanged.
                            JSONArray articleCompleteData = database.getArticleCompleteDataOfIdFromTable(String.valueOf(nDay), "english");
                            String smallImageName = articleCompleteData.getJSONObject(0).getString("smallImageName");
                            String smallImageUrlArticle = ArticleMeaning.BASE_PATH + "images/" + smallImageName;
                            // The article's image is used only when the data gives no small image
                            // of its own.
                            if (TextUtils.isEmpty(smallImageUrl)) {
                                smallImageUrl = smallImageUrlArticle;
                            }
                        } catch (Exception e) {

                        }
                    }

                    final String finalGradientBg2 = gradientBg2;
                    final String finalGradientBg = gradientBg1;
                    final String finalSmallImageUrl = smallImageUrl;
                    final int finalIsPractice = isPractice;
                    final String finalLogoImageUrl = logoImageUrl;

                    final CommonHomeworkHolder finalHolder = commonHomeworkHolder;

                    // li_alpha is a string that must parse as a float, as the default "0.54" does.
                    // It is parsed inside the delayed runnable.
                    String alpha = dataObject.optString("li_alpha", "0.54");
                    final String finalAlpha = alpha;

                    // The default "fitCenter" matches none of the names compared below, so without
                    // li_scale the big image keeps its current scale type.
                    String scaleType1 = dataObject.optString("li_scale", "fitCenter");
                    final String scaleType = scaleType1;

                    Handler handler1 = new Handler();
                    // After 1500 ms, once the tile has been laid out, the logo box is sized from
                    // the width of the big image's parent: 25% wide and 12.5% high. A width of 900
                    // px gives 225 by 112 px.
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout lay = (RelativeLayout) finalHolder.tileBigImage.getParent();
                            int width = lay.getWidth();
                            RelativeLayout.LayoutParams layooutParams = ((RelativeLayout.LayoutParams) finalHolder.tileLogoLayout.getLayoutParams());
                            layooutParams.width = (int) ((float) width * 0.25F);
                            layooutParams.height = (int) ((float) width * 0.125F);
                            finalHolder.tileLogoLayout.setLayoutParams(layooutParams);

                            if (!TextUtils.isEmpty(finalLogoImageUrl)) {
                                if (activity == null) {
                                    return;
                                }
                                Glide.with(activity).load(finalLogoImageUrl).into(finalHolder.tileLogoImage);
                            }
                        }
                    }, 1500);

                    // The big image is loaded as a bitmap and applied 1500 ms after it arrives,
                    // together with its scale type and alpha.
                    if (!TextUtils.isEmpty(logoImageWithText)) {
                        if (activity == null) {
                            return;
                        }

                        final CommonHomeworkHolder holderRef = commonHomeworkHolder;

                        Glide.with(activity)
                                .asBitmap()
                                .load(logoImageWithText)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        Handler handler1 = new Handler();
                                        handler1.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                holderRef.tileBigImage.setImageBitmap(resource);
                                                // scaleType is never empty here, so the image's
                                                // height param is always set to its parent's height.
                                                if (!TextUtils.isEmpty(scaleType)) {
                                                    RelativeLayout lay = (RelativeLayout) finalHolder.tileBigImage.getParent();
                                                    int height = lay.getHeight();
                                                    ViewGroup.LayoutParams lp = finalHolder.tileBigImage.getLayoutParams();
                                                    lp.height = height;
                                                }

                                                if (scaleType.equals("FIT_XY")) {
                                                    holderRef.tileBigImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                                } else if (scaleType.equals("FIT_CENTER")) {
                                                    holderRef.tileBigImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                } else if (scaleType.equals("CENTER")) {
                                                    holderRef.tileBigImage.setScaleType(ImageView.ScaleType.CENTER);
                                                } else if (scaleType.equals("CENTER_CROP")) {
                                                    holderRef.tileBigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                } else if (scaleType.equals("CENTER_INSIDE")) {
                                                    holderRef.tileBigImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                } else if (scaleType.equals("FIT_END")) {
                                                    holderRef.tileBigImage.setScaleType(ImageView.ScaleType.FIT_END);
                                                } else if (scaleType.equals("FIT_START")) {
                                                    holderRef.tileBigImage.setScaleType(ImageView.ScaleType.FIT_START);
                                                }

                                                float alphaFloat = Float.valueOf(finalAlpha);
                                                holderRef.tileBigImage.setAlpha(alphaFloat);
                                            }
                                        }, 1500);
                                    }
                                });
                    } else {
                        if (activity == null) {
                            return;
                        }
                        // Clearing cancels any earlier request and removes the image a recycled
                        // holder showed.
                        Glide.with(activity).clear(commonHomeworkHolder.tileBigImage);
                    }

                    // "noSmallImage" is a marker value that hides the small image area.
                    if (smallImageUrl.equals("noSmallImage")) {
                        commonHomeworkHolder.tileImageLayout.setVisibility(View.GONE);
                    } else {
                        // A placeholder chosen by task type and number shows until the small image
                        // loads, and stays if the load fails.
                        int placeholder = HomeworkUtility.getHomeworkSmallImageDefaultPlaceHolder(activity, nTaskType, nDay);
                        commonHomeworkHolder.tileImageLayout.setVisibility(View.VISIBLE);
                        // The cut-out is shown only on tiles without a gradient background.
                        if (TextUtils.isEmpty(finalGradientBg) && TextUtils.isEmpty(finalGradientBg2)) {
                            commonHomeworkHolder.tileImageCutOut.setVisibility(View.VISIBLE);
                        } else {
                            commonHomeworkHolder.tileImageCutOut.setVisibility(View.GONE);
                        }

                        // challenge tiles show a smaller, padded image
                        if (nTaskType == 41) {
                            RelativeLayout.LayoutParams layooutParams = ((RelativeLayout.LayoutParams) commonHomeworkHolder.tileImageLayout.getLayoutParams());
                            layooutParams.width = (int) ((float) density * 50F);
                            layooutParams.height = (int) ((float) density * 50F);
                            // Challenge tiles use a 50 dp box with 10 dp of padding around the
                            // circular image.
                            int p = (int) ((float) density * 10F);
                            commonHomeworkHolder.tileImageCutOut.setVisibility(View.GONE);
                            commonHomeworkHolder.tileImageLayout.setLayoutParams(layooutParams);

                            Glide.with(activity)
                                    .load(finalSmallImageUrl)
                                    .thumbnail(0.1f)
                                    .override((int) (50 * density))
                                    .apply(RequestOptions.circleCropTransform())
                                    .apply(RequestOptions.placeholderOf(placeholder))
                                    .into(commonHomeworkHolder.tileImage);
                            commonHomeworkHolder.tileImage.setPadding(p, p, p, p);
                        } else {
                            Glide.with(activity)
                                    .load(finalSmallImageUrl)
                                    .thumbnail(0.1f)
                                    .override((int) (50 * density))
                                    .apply(RequestOptions.circleCropTransform())
                                    .apply(RequestOptions.placeholderOf(placeholder))
                                    .into(commonHomeworkHolder.tileImage);
                        }
                    }

                    // An empty title, description or category in the data falls back to
                    // HomeworkUtility's text for this task type and number.
                    String title = HomeworkUtility.getHomeworkTitle(this.activity, nTaskType, nDay, "homework");
                    String desc = HomeworkUtility.getHomeworkDescription(this.activity, nTaskType, nDay, organization);
                    if (TextUtils.isEmpty(text)) {
                        text = title;
                    }

                    if (TextUtils.isEmpty(description)) {
                        description = desc;
                    }

                    String caegoryFinal = HomeworkUtility.getHomeworkCategory(this.activity, nTaskType, nDay);
                    if (TextUtils.isEmpty(category)) {
                        category = caegoryFinal;
                    }

                    commonHomeworkHolder.titleText.setText(text);
                    commonHomeworkHolder.descriptionText.setText(description);
                    commonHomeworkHolder.activityType.setText(category);

                    // A zero or negative bonus hides the bonus text; 50 shows "50 bonus coins".
                    if (bonusCoins > 0) {
                        commonHomeworkHolder.bonusCoins.setVisibility(View.VISIBLE);
                        commonHomeworkHolder.bonusCoins.setText(bonusCoins + " bonus coins");
                    } else {
                        commonHomeworkHolder.bonusCoins.setVisibility(View.GONE);
                    }

                    final int finalTaskType = nTaskType;
                    final int finalDay = nDay;
                    final int finalOrganization = organization;
                    // The click handler casts the host to NewMainActivity. It passes the tile,
                    // task type and number, organization, practice flag, position and
                    // dummyAnimImage.
                    commonHomeworkHolder.tileOuterLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((NewMainActivity) activity).onTaskClicked(commonHomeworkHolder.tileOuterLayout, finalTaskType, finalDay, false, 1, finalOrganization, finalIsPractice, position, commonHomeworkHolder.dummyAnimImage);
                        }
                    });

                    Log.d("ExtraTileAdapter", "taskCompleted " + taskCompleted + " ; " + isAnim);

                    // On every bind the done icon is hidden and the root shown, resetting whatever
                    // a recycled holder showed before.
                    commonHomeworkHolder.doneIcon.setVisibility(View.GONE);
                    commonHomeworkHolder.tileRootLayout.setVisibility(View.VISIBLE);
                    // A completed tile that has not yet been animated (isAnimated 0) starts the
                    // fade-out of its image area.
                    if (taskCompleted != null && taskCompleted.equals("true") && isAnim == 0) {
                        removeHWTileWithAnimation(commonHomeworkHolder, bonusCoins, position, nTaskType, nDay);
                    }
                } catch (JSONException e) {
                    Log.d("HWScreenKeysRevamp", "Catctccttstctcttxtcx");
                    CAUtility.printStackTrace(e);
                }

                // Runs even when the data failed to parse. Skin keys are one less than the adapter
                // position.
                applyHomeworkSkin(commonHomeworkHolder.tileRootLayout, commonHomeworkHolder.tileDeposit1, commonHomeworkHolder.tileDeposit2, commonHomeworkHolder.innerContainer, position - 1);
                break;
            }

            // tile with a big logo image
            case 3: {
                // Tile with a big image, a title, a description and a click that opens the task
                // through HomeworkNew.
                Tile3Holder tile3Holder = (Tile3Holder) holder;
                JSONObject dataObject2 = new JSONObject();
                try {
                    dataObject2 = new JSONObject(tiles.get(position).data);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                try {
                    String text1 = dataObject2.optString("h");
                    String description1 = dataObject2.optString("sh");
                    String category1 = dataObject2.optString("ct");
                    int bonusCoins1 = dataObject2.optInt("bonusCoins", 50);
                    // taskType and taskNumber are required; if either is missing, the rest of this
                    // case is skipped.
                    int nTaskType1 = dataObject2.getInt("taskType");
                    int nDay1 = dataObject2.getInt("taskNumber");
                    int organization1 = dataObject2.optInt("organization", 0);
                    final int isPractice1 = dataObject2.optInt("isPractice", 1);
                    final String smallImageUrl1 = dataObject2.optString("si");
                    String logoImageWithText1 = dataObject2.optString("liwithlogo");
                    final String listImageUrl1 = dataObject2.optString("li");
                    String logoImageUrl1 = dataObject2.optString("logo");

                    if (TextUtils.isEmpty(logoImageWithText1) && TextUtils.isEmpty(logoImageUrl1)) {
                        logoImageWithText1 = listImageUrl1;
                    }

                    String alpha = dataObject2.optString("li_alpha", "0.54");
                    final String finalAlpha = alpha;

                    String scaleType1 = dataObject2.optString("li_scale", "fitCenter");
                    final String scaleType = scaleType1;

                    // Same landscape sizing as case 2: 75% width and a 12.5% left margin.
                    if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        RelativeLayout.LayoutParams layooutParams = ((RelativeLayout.LayoutParams) tile3Holder.rootLayout.getLayoutParams());
                        layooutParams.width = (int) ((float) screenDpWidth * 0.75F * density);
                        float margin = (float) ((float) screenDpWidth * 0.125F * density);
                        layooutParams.leftMargin = (int) margin;
                        tile3Holder.rootLayout.setLayoutParams(layooutParams);
                    }

                    if (!TextUtils.isEmpty(logoImageWithText1)) {

                        if (activity == null) {
                            return;
                        }

                        // The request listener returns false, so Glide still puts the drawable
                        // into tileImage. The listener only adds the delayed scale and alpha step.
                        Glide.with(activity)
                                .load(logoImageWithText1)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        Handler handler1 = new Handler();
                                        handler1.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!TextUtils.isEmpty(scaleType)) {
                                                    RelativeLayout lay = (RelativeLayout) tile3Holder.tileImage.getParent();
                                                    int height = lay.getHeight();
                                                    ViewGroup.LayoutParams lp = tile3Holder.tileImage.getLayoutParams();
                                                    lp.height = height;
                                                }

                                                if (scaleType.equals("FIT_XY")) {
                                                    tile3Holder.tileImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                                } else if (scaleType.equals("FIT_CENTER")) {
                                                    tile3Holder.tileImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                } else if (scaleType.equals("CENTER")) {
                                                    tile3Holder.tileImage.setScaleType(ImageView.ScaleType.CENTER);
                                                } else if (scaleType.equals("CENTER_CROP")) {
                                                    tile3Holder.tileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                } else if (scaleType.equals("CENTER_INSIDE")) {
                                                    tile3Holder.tileImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                } else if (scaleType.equals("FIT_END")) {
                                                    tile3Holder.tileImage.setScaleType(ImageView.ScaleType.FIT_END);
                                                } else if (scaleType.equals("FIT_START")) {
                                                    tile3Holder.tileImage.setScaleType(ImageView.ScaleType.FIT_START);
                                                }

                                                float alphaFloat = Float.valueOf(finalAlpha);
                                                tile3Holder.tileImage.setAlpha(alphaFloat);
                                            }
                                        }, 1500);


                                        return false;
                                    }
                                })
                                .into(tile3Holder.tileImage);
                    } else {
                        if (activity == null) {
                            return;
                        }
                        // Clearing removes the image a recycled holder showed before.
                        Glide.with(activity).clear(tile3Holder.tileImage);
                    }

                    // An empty title, description or category falls back to HomeworkUtility's text
                    // for this task.
                    String title1 = HomeworkUtility.getHomeworkTitle(this.activity, nTaskType1, nDay1, "homework");
                    String desc1 = HomeworkUtility.getHomeworkDescription(this.activity, nTaskType1, nDay1, organization1);
                    if (TextUtils.isEmpty(text1)) {
                        text1 = title1;
                    }

                    if (TextUtils.isEmpty(description1)) {
                        description1 = desc1;
                    }

                    String caegoryFinal1 = HomeworkUtility.getHomeworkCategory(this.activity, nTaskType1, nDay1);
                    if (TextUtils.isEmpty(category1)) {
                        category1 = caegoryFinal1;
                    }

                    tile3Holder.tileTitle.setText(text1);
                    tile3Holder.descriptionText.setText(description1);
                    final int finalNTaskType = nTaskType1;
                    final int finalNDay = nDay1;
                    final int finalOrganization1 = organization1;
                    tile3Holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the task through the static HomeworkNew helper, passing the
                            // tile image along.
                            HomeworkNew.openHomeWorkTask(finalNTaskType, finalNDay, finalOrganization1, isPractice1, tile3Holder.tileImage);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

            // horizontal carousel of pending tasks
            case 4: {
                // Builds a horizontal carousel of the row's task array, with a new
                // HomeworkCarousalAdapter on each bind.
                CarouselHolder carouselHolder = (CarouselHolder) holder;
                JSONArray dataCarousal = new JSONArray();
                try {
                    dataCarousal = new JSONArray(tiles.get(position).data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<TileObject> arrayList = new ArrayList<>();
                for (int i = 0; i < dataCarousal.length(); i++) {
                    TileObject tile = new TileObject();
                    JSONObject dataObject = new JSONObject();
                    try {
                        dataObject = dataCarousal.getJSONObject(i);
                        // Entries without tileType throw and are skipped.
                        tile.type = dataObject.getString("tileType");
                        String isCompleted = dataObject.optString("taskCompleted", "false");
                        int isAnim = dataObject.optInt("isAnimated", -1);
                        tile.data = dataObject.toString();
                        // Keeps unfinished tasks and completed tasks that still have to animate. A
                        // completed task with isAnimated 0 stays; one with isAnimated 1, or with
                        // no isAnimated (read as -1), is dropped.
                        if (isCompleted.equals("false") || isAnim == 0) {
                            arrayList.add(tile);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The row's position is passed to the child adapter.
                HomeworkCarousalAdapter adapter = new HomeworkCarousalAdapter(activity, arrayList, homework, position);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                carouselHolder.carousalRecycler.setAdapter(adapter);
                carouselHolder.carousalRecycler.setLayoutManager(linearLayoutManager);
                break;
            }

            case 5: {
                UserHeaderHolder userHeaderHolder = (UserHeaderHolder) holder;
                break;
            }

            // completed button or upgrade to pro link
            case 6: {
                ButtonLayoutHolder buttonLayoutHolder = (ButtonLayoutHolder) holder;
                // The underline flag is ORed into the existing paint flags, so the other flags are
                // kept.
                buttonLayoutHolder.upgradeProText.setPaintFlags(buttonLayoutHolder.upgradeProText.getPaintFlags()
                        | Paint.UNDERLINE_TEXT_FLAG);

                buttonLayoutHolder.upgradeProText.setTypeface(condensedBoldTypeface);

                buttonLayoutHolder.completedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a NewMainActivity host switches to the practice tab; any other host
                        // ignores the tap.
                        if (activity instanceof NewMainActivity) {
                            ((NewMainActivity) activity).openPracticetab();
                        }
                    }
                });

                buttonLayoutHolder.upgradeProText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CAProFeaturesList.class);
                        // Pro screen type "2", the default, opens CAProFeatureListNew. Any other
                        // stored value opens CAProFeaturesList.
                        String proScreenType = Preferences.get(activity, "PRO_PURCHASE_SCREEN_TYPE", "2");
                        if ("2".equalsIgnoreCase(proScreenType)) {
                            intent = new Intent(activity, CAProFeatureListNew.class);
                        }
                        intent.putExtra("Location", "HWTile");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
                break;
            }

            // footer with time and bonus coins
            case 7: {
                FooterTimeHolder footerTimeHolder = (FooterTimeHolder) holder;
                // The time text comes from the tile and is set as given.
                String time = tiles.get(position).time;

                int totalBonusCoins = HomeworkUtility.getTotalBonusCoins(activity);

                if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layoutParams1 = ((RelativeLayout.LayoutParams) footerTimeHolder.footerLayout.getLayoutParams());
                    float marginFactor = (float) ((float) screenDpWidth * 0.125F * density);
                    layoutParams1.leftMargin = (int) marginFactor;
                    layoutParams1.rightMargin = (int) marginFactor;
                    footerTimeHolder.footerLayout.setLayoutParams(layoutParams1);
                }

                // The stored bonus must be a numeric string; Integer.valueOf throws
                // NumberFormatException on anything else.
                int bonusEarned = Integer.valueOf(Preferences.get(activity, "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                // The bonus line formats the earned and total bonus coins into the homework_bonus
                // string with Locale.US.
                String bonusText = String.format(Locale.US, this.activity.getResources().getString(R.string.homework_bonus), bonusEarned, totalBonusCoins);

                JSONObject dailyHomeworkObj = new JSONObject();
                try {
                    dailyHomeworkObj = new JSONObject(Preferences.get(FacebookSdk.getApplicationContext(), "DAILY_HOMEWORK", "{}"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                boolean compSt = HomeworkUtility.isAllNormalTaskCompleted(dailyHomeworkObj);
                Log.d("CompSt", "compst is " + compSt);
                // Once every normal task is complete, the bonus line is not written and the date
                // text keeps its earlier content.
                if (!compSt) {
                    footerTimeHolder.dateText.setText(bonusText);
                }

                footerTimeHolder.homeWorkTime.setText(time);
                footerTimeHolder.homeWorkTime.setTypeface(primaryTypeface);
                break;
            }

            // bottom banner
            case 8: {
                BottomBannerHolder bannerHolder1 = (BottomBannerHolder) holder;
                // The bottom banner is one stored JSON object. An empty object or an expired
                // banner shows layout2 in place of the banner.
                String bottomBannerValue = Preferences.get(FacebookSdk.getApplicationContext(), "USER_BOTTOM_BANNER_INFO", "{}");
                JSONObject bannerObj = new JSONObject();
                try {
                    bannerObj = new JSONObject(bottomBannerValue);
                    if (bannerObj.length() > 0) {
                        boolean val = HomeworkUtility.checkIfBannerExpired(bannerObj.optString("startDateVal", ""), bannerObj.optString("endDateVal", ""));
                        if (val) {
                            bannerHolder1.layout1.setVisibility(View.GONE);
                            bannerHolder1.layout2.setVisibility(View.VISIBLE);
                        } else {
                            bannerHolder1.layout1.setVisibility(View.VISIBLE);
                            bannerHolder1.layout2.setVisibility(View.GONE);

                            final String title = bannerObj.optString("title");
                            String subtitle = bannerObj.optString("subtitle");
                            String ctaText = bannerObj.optString("ctaText");
                            String bottomImage = bannerObj.optString("bottomImage");
                            String tileLogoImage = bannerObj.optString("logo");
                            final String ctaLink = bannerObj.optString("ctaLink");
                            String titleColor = bannerObj.optString("titleColor");
                            String subTitleColor = bannerObj.optString("subtitleColor");
                            String bgColor = bannerObj.optString("bgColor");

                            // Colours must be strings that Color.parseColor accepts.
                            if (!TextUtils.isEmpty(bgColor)) {
                                bannerHolder1.layout1.setBackgroundColor(Color.parseColor(bgColor));
                            }

                            if (!TextUtils.isEmpty(titleColor)) {
                                bannerHolder1.titleText.setTextColor(Color.parseColor(titleColor));
                            }

                            if (!TextUtils.isEmpty(subTitleColor)) {
                                bannerHolder1.subtitleText.setTextColor(Color.parseColor(subTitleColor));
                            }

                            // Both the banner and its button open ctaLink. Without a link neither
                            // gets a listener here, so a recycled holder keeps any listeners set
                            // earlier.
                            if (!TextUtils.isEmpty(ctaLink)) {
                                bannerHolder1.layout1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openDeeplink(ctaLink);
                                    }
                                });

                                bannerHolder1.ctaButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openDeeplink(ctaLink);
                                    }
                                });
                            }

                            bannerHolder1.titleText.setText(title);
                            bannerHolder1.subtitleText.setText(subtitle);
                            // The button is only made visible here and is not hidden when ctaText
                            // is empty.
                            if (!TextUtils.isEmpty(ctaText)) {
                                bannerHolder1.ctaButton.setVisibility(View.VISIBLE);
                                bannerHolder1.ctaButton.setText(ctaText);
                            }

                            if (!TextUtils.isEmpty(bottomImage)) {
                                bannerHolder1.bottomImage.setVisibility(View.VISIBLE);

                                // Returning ends the bind, so the logo below is not loaded.
                                if (CAUtility.isActivityDestroyed(activity)) {
                                    return;
                                }

                                Glide.with(activity)
                                        .asBitmap()
                                        .load(bottomImage)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                int intrinsicHeight = resource.getHeight();
                                                int intrinsicWidth = resource.getWidth();
                                                // The height keeps the image's aspect ratio at full
                                                // screen width: a 600x200 image on a screen 1080 px
                                                // wide gives 200 * 1080 / 600 = 360 px. Multiplying
                                                // before dividing keeps integer precision.
                                                int calculatedHeight = intrinsicHeight * (int) (screenDpWidth * density) / intrinsicWidth;
                                                bannerHolder1.bottomImage.getLayoutParams().height = calculatedHeight;
                                                bannerHolder1.bottomImage.setImageBitmap(resource);
                                            }
                                        });
                            }

                            if (!TextUtils.isEmpty(tileLogoImage)) {
                                if (CAUtility.isActivityDestroyed(activity)) {
                                    return;
                                }
                                bannerHolder1.tileLogoImage.setVisibility(View.VISIBLE);
                                Glide.with(activity).load(tileLogoImage).into(bannerHolder1.tileLogoImage);
                            }
                        }
                    } else {
                        bannerHolder1.layout1.setVisibility(View.GONE);
                        bannerHolder1.layout2.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

            // bottom carousel of sessions
            case 9: {
                // Session carousel row. Its refresh state lives on the fragment: cnt counts
                // refresh clicks and is set to -2 when automatic refreshing gives up, and
                // refreshVar toggles with each fetch.
                BottomCarouselHolder bottomCarouselHolder = (BottomCarouselHolder) holder;
                // Time of the last automatic refetch decision. It is kept in Preferences so the 30
                // s spacing holds across rebinds.
                long sessionCarouselLastFetchTime = Preferences.get(FacebookSdk.getApplicationContext(), "USER_FOOTER_CAROUSEL_INFO_FETCHED_TIME", 0L);
                long now = System.currentTimeMillis();

                // layout1 is shown when the footer carousel should show, layout2 otherwise.
                if (HomeworkUtility.shoudShowFooterCarousel(FacebookSdk.getApplicationContext())) {
                    bottomCarouselHolder.layout2.setVisibility(View.GONE);
                    bottomCarouselHolder.layout1.setVisibility(View.VISIBLE);
                } else {
                    bottomCarouselHolder.layout1.setVisibility(View.GONE);
                    bottomCarouselHolder.layout2.setVisibility(View.VISIBLE);
                }

                bottomCarouselHolder.moreStudentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping this text rebinds every row of the list.
                        notifyDataSetChanged();
                    }
                });

                bottomCarouselHolder.refreshImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline taps do nothing and leave cnt unchanged.
                        if (CAUtility.isConnectedToInternet(FacebookSdk.getApplicationContext())) {
                            // Each online refresh increments cnt, from 0 to 1 on the first
                            // automatic one.
                            homework.cnt++;
                            bottomCarouselHolder.refreshImage.setVisibility(View.GONE);
                            bottomCarouselHolder.progressBar.setVisibility(View.GONE);
                            bottomCarouselHolder.carouselRecycler.setVisibility(View.VISIBLE);
                            bottomCarouselHolder.subText.setVisibility(View.VISIBLE);

                            Thread th = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The spinner shows only for fetches started while refreshVar
                                    // is 0. The toggle below then flips it: 1 becomes 0 and any
                                    // other value becomes 1.
                                    if (homework.refreshVar == 0) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                bottomCarouselHolder.progressBar.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                    if (homework.refreshVar == 1) {
                                        homework.refreshVar = 0;
                                    } else {
                                        homework.refreshVar = 1;
                                    }
                                    // Blocking server call on this worker thread. Its result,
                                    // possibly "", replaces the stored sessions.
                                    String sessionCarouselJson = getSessionList();

                                    Preferences.put(FacebookSdk.getApplicationContext(), "USER_FOOTER_CAROUSEL_INFO", sessionCarouselJson);

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An empty or "{}" result shows the no-session text.
                                            // The rebind that follows then redraws the row from
                                            // the stored value.
                                            if (TextUtils.isEmpty(sessionCarouselJson) || sessionCarouselJson.equals("{}")) {
                                                bottomCarouselHolder.progressBar.setVisibility(View.GONE);
                                                bottomCarouselHolder.noSessionText.setVisibility(View.VISIBLE);
                                                bottomCarouselHolder.subText.setVisibility(View.INVISIBLE);
                                            }
                                            // Rebinds the last row of the list; this carousel must
                                            // be that row for the refresh to reach it.
                                            notifyItemChanged(tiles.size() - 1);
                                        }
                                    });
                                }
                            });
                            th.start();
                        }

                    }
                });

                // First bind with cnt at 0: a refresh is triggered by calling the listener.
                // Offline it does nothing, so the next bind tries again.
                if (homework.cnt == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        // callOnClick runs the listener without the accessibility event that
                        // performClick also sends; older versions use performClick.
                        bottomCarouselHolder.refreshImage.callOnClick();
                    } else {
                        bottomCarouselHolder.refreshImage.performClick();
                    }
                    bottomCarouselHolder.noSessionText.setVisibility(View.GONE);
                    bottomCarouselHolder.refreshImage.setVisibility(View.GONE);
                    bottomCarouselHolder.progressBar.setVisibility(View.GONE);
                    bottomCarouselHolder.carouselRecycler.setVisibility(View.VISIBLE);
                    bottomCarouselHolder.subText.setVisibility(View.VISIBLE);
                } else if (now - sessionCarouselLastFetchTime >= 30000) {
                    Preferences.put(FacebookSdk.getApplicationContext(), "USER_FOOTER_CAROUSEL_INFO_FETCHED_TIME", System.currentTimeMillis());
                    // Auto-refresh runs only when refreshVar is 1 or 2 and cnt is -1 or between 1
                    // and 9. At cnt 9 one more refresh runs, making cnt 10, and the next due bind
                    // takes the else branch.
                    if ((homework.refreshVar == 1 || homework.refreshVar == 2)
                            && (homework.cnt == -1 || (homework.cnt > 0 && homework.cnt < 10))) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            bottomCarouselHolder.refreshImage.callOnClick();
                        } else {
                            bottomCarouselHolder.refreshImage.performClick();
                        }
                        bottomCarouselHolder.noSessionText.setVisibility(View.GONE);
                        bottomCarouselHolder.refreshImage.setVisibility(View.GONE);
                        bottomCarouselHolder.progressBar.setVisibility(View.GONE);
                        bottomCarouselHolder.carouselRecycler.setVisibility(View.VISIBLE);
                        bottomCarouselHolder.subText.setVisibility(View.VISIBLE);
                    } else {
                        // Gives up: cnt becomes -2, the stored sessions are cleared and only the
                        // refresh icon shows. A tap on the icon moves cnt to -1.
                        homework.cnt = -2;
                        Preferences.put(FacebookSdk.getApplicationContext(), "USER_FOOTER_CAROUSEL_INFO", "{}");
                        bottomCarouselHolder.noSessionText.setVisibility(View.GONE);
                        bottomCarouselHolder.refreshImage.setVisibility(View.VISIBLE);
                        bottomCarouselHolder.progressBar.setVisibility(View.GONE);
                        bottomCarouselHolder.carouselRecycler.setVisibility(View.GONE);
                        bottomCarouselHolder.subText.setVisibility(View.INVISIBLE);
                    }
                }

                // The row draws from the stored value, which a fetch still in progress has not yet
                // replaced. The rebind after that fetch shows the new data.
                String bottonBannerCarouselValue = Preferences.get(FacebookSdk.getApplicationContext(), "USER_FOOTER_CAROUSEL_INFO", "{}");
                JSONObject dataObject3 = new JSONObject();
                try {
                    dataObject3 = new JSONObject(bottonBannerCarouselValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray sessionCarouselArray = new JSONArray();
                try {
                    sessionCarouselArray = dataObject3.getJSONArray("data");
                    // If "data" is missing, the list stays empty. If "heading" is missing, the
                    // sessions still show but the header and subheading keep their earlier text.
                    String header = dataObject3.getString("heading");
                    bottomCarouselHolder.headerText.setText(header);

                    String subheading = dataObject3.optString("subheading");
                    bottomCarouselHolder.subText.setText(subheading);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayList<TileObject> arrayList1 = new ArrayList<>();

                for (int i = 0; i < sessionCarouselArray.length(); i++) {
                    TileObject tile = new TileObject();
                    JSONObject dataObj = new JSONObject();
                    try {
                        dataObj = sessionCarouselArray.getJSONObject(i);
                        // Each session needs a type and a data object; entries lacking either are
                        // skipped.
                        tile.type = dataObj.getString("type");
                        JSONObject data = dataObj.getJSONObject("data");
                        tile.data = data.toString();
                        arrayList1.add(tile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // With no sessions, the refresh icon and the no-session text show and the list is
                // hidden.
                if (arrayList1.size() <= 0) {
                    bottomCarouselHolder.refreshImage.setVisibility(View.VISIBLE);
                    bottomCarouselHolder.noSessionText.setVisibility(View.VISIBLE);
                    bottomCarouselHolder.carouselRecycler.setVisibility(View.GONE);
                    bottomCarouselHolder.subText.setVisibility(View.INVISIBLE);
                } else {
                    bottomCarouselHolder.progressBar.setVisibility(View.GONE);
                    bottomCarouselHolder.refreshImage.setVisibility(View.GONE);
                    bottomCarouselHolder.noSessionText.setVisibility(View.GONE);
                    bottomCarouselHolder.carouselRecycler.setVisibility(View.VISIBLE);
                    bottomCarouselHolder.subText.setVisibility(View.VISIBLE);
                }

                HomeworkCarousalAdapter adapter1 = new HomeworkCarousalAdapter(activity, arrayList1, homework, position);
                LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                bottomCarouselHolder.carouselRecycler.setAdapter(adapter1);
                bottomCarouselHolder.carouselRecycler.setLayoutManager(linearLayoutManager1);
                break;
            }

            // revamped header with avatar and banner pager
            case 10: {
                Log.d("HEADERREVAMPNN", "Case 10 " + bannerNotified);
                // Banner header row. Binding runs in this order: user name, profile clicks,
                // avatar, skin, profile image, pro badge, pager drag handling and finally the
                // banner pager.
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                String bannerData = Preferences.get(FacebookSdk.getApplicationContext(), "USER_HEADER_BANNER_INFO", "[]");
                Log.d("HEADERREVAMPNN", "INside case 10 extraHeadersVal " + bannerData);

                String userFirstName = Preferences.get(this.activity, "USER_FIRSTNAME", "");
                if (!userFirstName.equals("")) {
                    try {
                        userFirstName = userFirstName.split(" ")[0];
                    } catch (Exception e) {
                        // Unlike case 0, a failed split clears the name, which then shows "Enter
                        // name".
                        userFirstName = "";
                    }
                }
                userFirstName = userFirstName.toUpperCase(Locale.US).trim();
                if ("".equalsIgnoreCase(userFirstName)) {
                    userFirstName = "Enter name";
                }
                bannerViewHolder.userName.setText(userFirstName);
                // The avatar placeholder and the outer container open the profile with a slide.
                // The user image uses a shared-element transition on Lollipop and later.
                bannerViewHolder.avatarPlaceholder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserProfile.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
                bannerViewHolder.outerContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserProfile.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });

                bannerViewHolder.userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserProfile.class);
                        if (CAUtility.isLollipop()) {
                            ActivityOptions activityOptions = ActivityOptions.
                                    makeSceneTransitionAnimation(activity, bannerViewHolder.userImage, "user_image");
                            activity.startActivity(intent, activityOptions.toBundle());
                        } else {
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                });

                bannerViewHolder.userName.setTypeface(lightTypeface);

                Log.d("HeaderAvatarN", "Beforre  ");
                try {
                    // Runs on every bind, so each bind places a new avatar fragment 2 s later.
                    showAvatarCard(bannerViewHolder.containerLayout, bannerViewHolder.avatarContainer, bannerViewHolder.avatarPlaceholder);
                } catch (Exception e) {
                    CAUtility.printStackTrace(e);
                }

                Object[] data = CAUtility.getUserImageLink(activity, (int) (60 * density), (int) (60 * density));
                final String profileImageUrl = (String) data[0];
                final int placeHolder = (int) data[1];
                boolean shouldCacheImage = (boolean) data[2];

                Log.d("HEADERREVAMPNN", "case 10 Called setSrceen ");
                // Skin colours and images are applied before the profile image load, which may
                // return early.
                setScreenSkinHeader(bannerViewHolder.headerSpaceLayout, bannerViewHolder.headGearImage, bannerViewHolder.leftRibbon, bannerViewHolder.rightRibbon, bannerViewHolder.headerLayout, bannerViewHolder.userName);
                if (CAUtility.isValidString(profileImageUrl)) {
                    if (shouldCacheImage) {

                        // Returning ends the bind, so the avatar placeholder, pro badge, drag
                        // listener and banner pager below are not set up.
                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }
                        Glide.with(activity)
                                .load(profileImageUrl)
                                .thumbnail(0.1f)
                                .override((int) (60 * density))
                                .apply(RequestOptions.circleCropTransform())
                                .into(bannerViewHolder.userImage);
                    } else {

                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }
                        Glide.with(activity)
                                .load(profileImageUrl)
                                .thumbnail(0.1f)
                                .override((int) (60 * density))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.circleCropTransform())
                                .into(bannerViewHolder.userImage);
                    }
                } else {
                    if (placeHolder > 0) {

                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }

                        // a special avatar replaces the placeholder while its date range is active
                        String spAvatarVal = Preferences.get(FacebookSdk.getApplicationContext(), "USER_SPECIAL_AVATAR_DETAILS", "{}");
                        try {
                            JSONObject spAvatarObj = new JSONObject(spAvatarVal);
                            Log.d("SmilingVatars", "speaciaAvObj " + spAvatarObj);
                            // The special avatar needs an image path and an unexpired date range;
                            // otherwise the placeholder drawable is loaded.
                            final String spAvatarImagePath = spAvatarObj.optString("imagePath");
                            String startDate = spAvatarObj.optString("startDateVal");
                            String endDate = spAvatarObj.optString("endDateVal");
                            final String spID = spAvatarObj.optString("id");

                            if (!TextUtils.isEmpty(spAvatarImagePath)) {
                                boolean expired = HomeworkUtility.checkIfBannerExpired(startDate, endDate);
                                Log.d("SmilingVatars", "isbannerExpired " + expired);
                                if (!expired) {
                                    final BannerViewHolder holderRef = bannerViewHolder;
                                    Glide.with(activity)
                                            .asBitmap()
                                            .load(spAvatarImagePath)
                                            .thumbnail(0.1f)
                                            .override((int) (60 * density))
                                            .apply(RequestOptions.placeholderOf(placeHolder))
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                                    if (resource == null) {
                                                        Log.d("SmilingVatars", "hwNew iff resouse");
                                                    } else {
                                                        // The SpecialAvatarShown event with the avatar id is
                                                        // sent each time the image is set.
                                                        HashMap<String, String> eventParams = new HashMap<>();
                                                        eventParams.put("avatarId", spID);
                                                        CAUtility.event(activity, "SpecialAvatarShown", eventParams);
                                                        Log.d("SmilingVatars", "hwNew Else resouse");
                                                        holderRef.userImage.setImageBitmap(resource);
                                                    }
                                                }
                                            });
                                } else {
                                    Glide.with(activity)
                                            .load(placeHolder)
                                            .thumbnail(0.1f)
                                            .override((int) (60 * density))
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(bannerViewHolder.userImage);
                                }
                            } else {
                                Log.d("SmilingVatars", "euwyqtqwy");
                                Glide.with(activity)
                                        .load(placeHolder)
                                        .thumbnail(0.1f)
                                        .override((int) (60 * density))
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(bannerViewHolder.userImage);
                            }
                        } catch (JSONException e) {
                            // Unparsable special-avatar details leave the user image as it was.
                            e.printStackTrace();
                        }
                    }
                }


                String defaultAvatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
                // The stored avatar name resolves to a drawable id, which is 0 when no drawable
                // has that name.
                int avatarPlaceholder = activity.getResources().getIdentifier(defaultAvatar, "drawable", activity.getPackageName());
                // Caches are skipped so a changed avatar shows at once. showAvatarCard loads into
                // this same view again 2 s later.
                Glide.with(activity)
                        .load(avatarPlaceholder)
                        .thumbnail(0.1f)
                        .override((int) (60 * density))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.circleCropTransform())
                        .into(bannerViewHolder.avatarPlaceholder);


                if (Preferences.get(activity, "IS_PRO_USER", false)) {
                    bannerViewHolder.proImage.setVisibility(View.VISIBLE);
                } else {
                    bannerViewHolder.proImage.setVisibility(View.GONE);
                }

                // The listener is attached to the trending pager, and only the start of a drag is
                // handled.
                bannerViewHolder.trendingPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        Log.d("HEADERREVAMPNN", "onPageScrollStateChanged " + state);
                        // stop the automatic flipping once the user drags the pager
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            isFlipping = true;
                            if (mHandler != null) {
                                mHandler.removeCallbacks(flipperRunable);
                            }
                        }
                    }
                });

                // The last step, after every other view of the row is set: it parses the stored
                // banners and starts the worker thread.
                addBannerFragments(bannerViewHolder, bannerData);
                break;
            }

            // bottom image of the homework skin
            case 11: {
                ExtraBannerHolder extraBannerHolder = (ExtraBannerHolder) holder;
                String hwSkin = Preferences.get(activity, "HOMEWORK_SCREEN_SKIN", "{}");
                try {
                    final JSONObject hwSkinObj = new JSONObject(hwSkin);
                    Log.d("SKinWin", "hwSkinObj is " + hwSkinObj);
                    String bottomImage = hwSkinObj.optString("bottomImage");
                    // Skin images live under files/hwSkin. The path is built even when the name is
                    // empty, but it is used only when the name is set.
                    final String bottomImageUrl = activity.getFilesDir() + "/hwSkin/" + bottomImage;

                    if (!TextUtils.isEmpty(bottomImage)) {
                        // The image is only made visible here. With no bottom image, its
                        // visibility stays as the layout or an earlier bind left it.
                        extraBannerHolder.extraImage.setVisibility(View.VISIBLE);

                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }

                        Glide.with(activity)
                                .asBitmap()
                                .load(bottomImageUrl)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        int intrinsicHeight = resource.getHeight();
                                        int intrinsicWidth = resource.getWidth();
                                        // Scaled to full screen width keeping the aspect ratio, as
                                        // in case 8.
                                        int calculatedHeight = intrinsicHeight * (int) (screenDpWidth * density) / intrinsicWidth;
                                        extraBannerHolder.extraImage.getLayoutParams().height = calculatedHeight;
                                        extraBannerHolder.extraImage.setImageBitmap(resource);
                                    }
                                });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

            case 12: {
                ProgressHolder progressHolder = (ProgressHolder) holder;
                // The progress row has no data; binding only makes its root visible.
                progressHolder.progressRootLayout.setVisibility(View.VISIBLE);
                break;
            }

            // ways to win more keys
            case 13: {
                int maxHoldableKeys = CAKeysUtility.getMaxHoldableKeys(this.activity);

                WinKeysHolder winKeysHolder = (WinKeysHolder) holder;

                int netKeysCount = UserKeysDB.getNetKeyCount();
                Log.d("KeyEarnFooter", "BiindViewHolder " + netKeysCount + ": " + maxHoldableKeys);
                // The earn-keys section is hidden only when the net key count exactly equals the
                // maximum.
                if (netKeysCount == maxHoldableKeys) {
                    winKeysHolder.earnKeysRootLayout.setVisibility(View.GONE);
                } else {
                    winKeysHolder.earnKeysRootLayout.setVisibility(View.VISIBLE);
                }

                if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LinearLayout.LayoutParams layooutParams = ((LinearLayout.LayoutParams) winKeysHolder.earnKeysRootLayout.getLayoutParams());
                    layooutParams.width = (int) ((float) screenDpWidth * 0.75F * density);
                    float margin = (float) ((float) screenDpWidth * 0.125F * density);
                    layooutParams.leftMargin = (int) margin;
                    winKeysHolder.earnKeysRootLayout.setLayoutParams(layooutParams);
                }

                int attCnt = Preferences.get(this.activity, "KEY_ACTIVITY_ATTEMPT_COUNT", 0);
                Log.d("CarousalKeys", "attemptCnt is " + attCnt);
                // The win methods depend on the stored attempt count, and "free_replenish" entries
                // are left out.
                JSONArray dataExtraKeysObj = CAKeysUtility.getKeysWinMethods(this.activity, attCnt);
                Log.d("CarousalKeys", "dataExtraKeysObj is " + dataExtraKeysObj);
                ArrayList<KeyTileObject> list = new ArrayList<>();
                for (int i = 0; i < dataExtraKeysObj.length(); i++) {
                    KeyTileObject keyTileObject = new KeyTileObject();
                    try {
                        String earnType = dataExtraKeysObj.getString(i);
                        if (!earnType.equals("free_replenish")) {
                            keyTileObject.earnType = earnType;
                            keyTileObject.data = "";
                            list.add(keyTileObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // pro users get no key carousel
                if (list.size() > 0 && !Preferences.get(this.activity, "IS_PRO_USER", false)) {
                    // When this block does not run, the header and keys list keep whatever a
                    // recycled holder showed before.
                    winKeysHolder.keysHeader.setVisibility(View.VISIBLE);
                    HomeworkWinKeysCarousalAdapter keysCarouselAdapter = new HomeworkWinKeysCarousalAdapter(activity, list);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                    winKeysHolder.keysRecycler.setAdapter(keysCarouselAdapter);
                    winKeysHolder.keysRecycler.setLayoutManager(linearLayoutManager);
                }

                break;
            }

            // key replenish timer
            case 14: {
                KeyReplenishViewHolder keyReplenishViewHolder = (KeyReplenishViewHolder) holder;

                // The replenish countdown text comes from the tile; an empty text hides it.
                String hwCompTime = tiles.get(position).time;

                if (!(TextUtils.isEmpty(hwCompTime))) {
                    keyReplenishViewHolder.timerLayout.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.replenishTimeText.setText(hwCompTime);
                    Log.d("TimerKKK", "Case 1");
                    keyReplenishViewHolder.replenishTimeText.setVisibility(View.VISIBLE);

                    keyReplenishViewHolder.replenishTimeText.setTypeface(primaryTypeface);
                } else {
                    Log.d("TimerKKK", "Case 2");
                    keyReplenishViewHolder.replenishTimeText.setVisibility(View.GONE);
                }

                if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layooutParams = ((RelativeLayout.LayoutParams) keyReplenishViewHolder.timerLayout.getLayoutParams());
                    float margin = (float) ((float) screenDpWidth * 0.125F * density);
                    layooutParams.leftMargin = (int) margin;
                    layooutParams.rightMargin = (int) margin;
                    keyReplenishViewHolder.timerLayout.setLayoutParams(layooutParams);
                }

                int keyUserCondition = UserKeysDB.getNetKeyCount();

                boolean firstTimeKeysUser = Preferences.get(this.activity, "KEY_USER_TAGGED_FOR_KEY_FLOW", false);
                // Users not yet tagged for the key flow see the dummy layout instead of the keys.
                if (!firstTimeKeysUser) {
                    keyReplenishViewHolder.keysRootLayout.setVisibility(View.GONE);
                    keyReplenishViewHolder.dummyLayout.setVisibility(View.VISIBLE);
                } else {
                    keyReplenishViewHolder.dummyLayout.setVisibility(View.GONE);
                    keyReplenishViewHolder.keysRootLayout.setVisibility(View.VISIBLE);
                }

                int maxHoldableKeysCnt = CAKeysUtility.getMaxHoldableKeys(this.activity);

                Log.d("TImerKeysFlow", "currentKeyCntNew val is " + keyUserCondition + ":" + maxHoldableKeysCnt);
                // One key image per holdable key, at most five: a maximum of 3 shows keys 1 to 3.
                // A maximum of 0 or less leaves visibility unchanged.
                if (maxHoldableKeysCnt > 4) {
                    keyReplenishViewHolder.keyImage1.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage2.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage3.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage4.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage5.setVisibility(View.VISIBLE);
                } else if (maxHoldableKeysCnt > 3) {
                    keyReplenishViewHolder.keyImage1.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage2.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage3.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage4.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage5.setVisibility(View.GONE);
                } else if (maxHoldableKeysCnt > 2) {
                    keyReplenishViewHolder.keyImage1.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage2.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage3.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage4.setVisibility(View.GONE);
                    keyReplenishViewHolder.keyImage5.setVisibility(View.GONE);
                } else if (maxHoldableKeysCnt > 1) {
                    keyReplenishViewHolder.keyImage1.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage2.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage3.setVisibility(View.GONE);
                    keyReplenishViewHolder.keyImage4.setVisibility(View.GONE);
                    keyReplenishViewHolder.keyImage5.setVisibility(View.GONE);
                } else if (maxHoldableKeysCnt > 0) {
                    keyReplenishViewHolder.keyImage1.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.keyImage2.setVisibility(View.GONE);
                    keyReplenishViewHolder.keyImage3.setVisibility(View.GONE);
                    keyReplenishViewHolder.keyImage4.setVisibility(View.GONE);
                    keyReplenishViewHolder.keyImage5.setVisibility(View.GONE);
                }

                // Keys missing from the maximum count as exhausted: a maximum of 5 with 2 held
                // gives 3.
                int exhaustedKeys = maxHoldableKeysCnt - keyUserCondition;
                Log.d("TimerKKK", "exhaustedKeys is " + exhaustedKeys);
                if (exhaustedKeys > 0) {
                    keyReplenishViewHolder.timerLayout.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.replenishTimeText.setVisibility(View.VISIBLE);
                    Log.d("TimerKKK", "Case 3");
                } else {
                    // With every key held, the title states the full count, with the maximum given
                    // twice to the format, and the countdown is hidden.
                    String hwRefreshTxt = this.activity.getString(R.string.keys_replenish_full_keys);
                    hwRefreshTxt = String.format(Locale.US, hwRefreshTxt, maxHoldableKeysCnt, maxHoldableKeysCnt);
                    keyReplenishViewHolder.replenishTitleText.setText(hwRefreshTxt);
                    keyReplenishViewHolder.replenishTimeText.setVisibility(View.GONE);
                    Log.d("TimerKKK", "Case 4");
                }

                // A tap opens the ways to get more keys, with the same countdown.
                keyReplenishViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens PopupGetKeys from the host activity.
                        activity.startActivity(new Intent(activity, PopupGetKeys.class));
                    }
                });

                Log.d("KEYDEBUSG", "max " + maxHoldableKeysCnt + ":" + exhaustedKeys);
                // grey out the exhausted keys
                for (int i = 0; i < maxHoldableKeysCnt; i++) {
                    // The first exhaustedKeys images are greyed and the rest cleared, so a maximum
                    // of 5 with 3 exhausted greys keys 1 to 3. Maxima above 5 have no view past
                    // the fifth.
                    ImageView key = null;
                    if (i == 0) {
                        key = keyReplenishViewHolder.keyImage1;
                    } else if (i == 1) {
                        key = keyReplenishViewHolder.keyImage2;
                    } else if (i == 2) {
                        key = keyReplenishViewHolder.keyImage3;
                    } else if (i == 3) {
                        key = keyReplenishViewHolder.keyImage4;
                    } else if (i == 4) {
                        key = keyReplenishViewHolder.keyImage5;
                    }

                    if (key != null) {
                        if (i < exhaustedKeys) {
                            key.setColorFilter(ContextCompat.getColor(this.activity, R.color.grey_d));
                        } else {
                            key.setColorFilter(ContextCompat.getColor(this.activity, R.color.transparent));
                        }
                    }
                }

                break;
            }

            // segment carousel of tasks
            case 15: {
                SegmentCarouselHolder segmentCarouselHolder = (SegmentCarouselHolder) holder;
                JSONArray dataSegmentObj = new JSONArray();
                try {
                    dataSegmentObj = new JSONArray(tiles.get(position).data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty tile title falls back to the basic_course string.
                String title = tiles.get(position).tileTitle;
                if (!TextUtils.isEmpty(title)) {
                    segmentCarouselHolder.segmentTitleText.setText(title);
                } else {
                    segmentCarouselHolder.segmentTitleText.setText(this.activity.getString(R.string.basic_course));
                }

                ArrayList<TileObject> segmentList = new ArrayList<>();
                Log.d("HWAdapterScroll", dataSegmentObj.length() + " segmentHWData " + dataSegmentObj);
                int totalCompletedTask = 0;
                int organization = 0;
                boolean isSponsoredVal = false;
                for (int i = 0; i < dataSegmentObj.length(); i++) {
                    TileObject tile = new TileObject();
                    JSONObject dataSObj = new JSONObject();
                    try {
                        dataSObj = dataSegmentObj.getJSONObject(i);
                        tile.type = dataSObj.getString("tileType");
                        String isCompleted = dataSObj.optString("taskCompleted", "false");
                        // organization and isSponsored are overwritten for every entry, so the
                        // clicks and events use the values of the last entry parsed.
                        organization = dataSObj.optInt("organization", 0);
                        isSponsoredVal = dataSObj.optBoolean("isSponsoredCarousal", false);
                        tile.data = dataSObj.toString();
                        // Unlike case 4, every task is kept, completed ones included; completed
                        // tasks are counted for the scroll below.
                        segmentList.add(tile);

                        if (isCompleted.equals("true")) {
                            totalCompletedTask++;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                final int finalOrganization = organization;
                segmentCarouselHolder.segmentRankLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rank and completion taps open the task with the fixed type 50 and number
                        // 11111 for this organization.
                        HomeworkNew.openHomeWorkTask(50, 11111, finalOrganization, 1, null);
                    }
                });
                segmentCarouselHolder.completionScoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeworkNew.openHomeWorkTask(50, 11111, finalOrganization, 1, null);
                    }
                });

                HomeworkCarousalAdapter adapter2 = new HomeworkCarousalAdapter(activity, segmentList, homework, position);
                LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                segmentCarouselHolder.segmentRecycler.setAdapter(adapter2);
                segmentCarouselHolder.segmentRecycler.setLayoutManager(linearLayoutManager2);

                Log.d("DEHWAdapeter", "scrollPos " + position + ":" + HomeworkNew.firstVisibleItem + ":" + HomeworkNew.lastVisibleItem);

                final int finalOrganization1 = organization;
                final boolean finalIsSponsoredVal = isSponsoredVal;
                final JSONArray finalDataSegmentObjScroll = dataSegmentObj;
                // setOnScrollListener replaces a single listener slot, so rebinding does not stack
                // listeners.
                segmentCarouselHolder.segmentRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // Publishes the visible range on HomeworkNew's static fields, with 2 added
                        // to the first index.
                        HomeworkNew.firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition() + 2;
                        HomeworkNew.lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    }

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        Log.d("DEHWAdapeter", "onScrollStateChanged " + newState);
                        // Every non-idle state change sends an event, so a drag followed by
                        // settling sends two.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            HashMap<String, String> eventParams = new HashMap<>();
                            LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            eventParams.put("firstTaskShown", mLayoutManager.findFirstVisibleItemPosition() + 2 + "");
                            eventParams.put("lastTaskShown", mLayoutManager.findLastVisibleItemPosition() + "");
                            eventParams.put("organization", finalOrganization1 + "");
                            // TotalTaskCount is the entry count plus one, and segmentId is this
                            // row's adapter position.
                            eventParams.put("TotalTaskCount", (finalDataSegmentObjScroll.length() + 1) + "");
                            eventParams.put("isSponsored", finalIsSponsoredVal + "");
                            eventParams.put("segmentId", position + "");
                            CAUtility.event(activity, "CarouselScrolled", eventParams);
                        }
                    }
                });

                segmentCarouselHolder.segmentRecycler.scrollBy(-1, 0);

                // scroll past the completed tasks
                if (totalCompletedTask > 0) {
                    // Capped at the list size. With 3 of 10 tasks done, the list scrolls to index
                    // 3, which is the first unfinished one when the completed tasks come first.
                    int scrollTo = (totalCompletedTask > segmentList.size()) ? segmentList.size() : totalCompletedTask;
                    segmentCarouselHolder.segmentRecycler.scrollToPosition(scrollTo);

                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("HWNewScreeen", "scrollToPosition ");
                            // 300 ms later the list moves back 100 px, so part of the previous
                            // tile shows.
                            segmentCarouselHolder.segmentRecycler.scrollBy(-100, 0);
                        }
                    }, 300);
                }

                break;
            }

            // recommended courses carousel
            case 16: {
                // Recommended courses come from all stored courses, and the title shows only when
                // there are any.
                ArrayList<AllCourses> courseList = AllCourses.getAll();
                SegmentCarouselHolder courseSegmentCarouselHolder = (SegmentCarouselHolder) holder;

                String course1Title = tiles.get(position).tileTitle;
                if (courseList != null && courseList.size() > 0) {
                    courseSegmentCarouselHolder.segmentTitleText.setVisibility(View.VISIBLE);
                } else {
                    courseSegmentCarouselHolder.segmentTitleText.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(course1Title)) {
                    courseSegmentCarouselHolder.segmentTitleText.setText(course1Title);
                }
                // The rank and completion boxes of the shared segment layout are hidden for this
                // row.
                courseSegmentCarouselHolder.completionScoreLayout.setVisibility(View.GONE);
                courseSegmentCarouselHolder.segmentRankLayout.setVisibility(View.GONE);


                AllCoursesAdapter adapter1 = new AllCoursesAdapter(activity, courseList, "recommendedCourses", new AllCoursesAdapter.ClickListener() {
                    @Override
                    public void itemClick(AllCourses courseObject, ImageView config) {
                        try {
                            HashMap<String, String> eventParams = new HashMap<>();
                            eventParams.put("Item", "Course:" + courseObject.courseName);
                            CAUtility.event(activity, "PremiumItemClicked", eventParams);
                            CAAnalyticsUtility.sendEvent("Premium", "PremiumItemClicked", eventParams.toString());
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }

                        boolean isOfferActive = false;
                        // An offer counts as active only when its status is "true", compared
                        // without case, and only then is it attached.
                        JSONObject offer_data = CAUtility.getOfferObject(courseObject.courseName);
                        if (offer_data != null) {
                            String status = offer_data.optString("status");
                            if (CAUtility.isValidString(status)) {
                                if ("true".equalsIgnoreCase(status)) {
                                    isOfferActive = true;
                                }
                            }
                        }

                        Bundle extras = new Bundle();
                        extras.putParcelable("courseObject", courseObject);
                        if (isOfferActive) {
                            if (offer_data != null) {
                                extras.putString("offerObject", offer_data.toString());
                            }
                        }

                        try {
                            if (CAUtility.isActivityDestroyed(activity)) {
                                return;
                            }
                            CoursesAnalyticsUtility.sendCourseTileCLickedEvent(FacebookSdk.getApplicationContext(), courseObject, "recommendedCourses");
                            // Course details open with the course, the optional offer and the
                            // location "recommendedCourses".
                            Intent intent = new Intent(activity, PremiumCourseDetailsActivity.class);
                            extras.putString("location", "recommendedCourses");
                            intent.putExtras(extras);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            String userId = UserEarning.getUserId(activity);
                            CAAnalyticsUtility.saveAppAnalytics(activity, "InterviewPreparation", "card_clicked", "", userId, System.currentTimeMillis());
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(e);
                            }
                        }

                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }
                        // The slide transition follows startActivity unless the activity was
                        // destroyed in between.
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
                LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                courseSegmentCarouselHolder.segmentRecycler.setLayoutManager(linearLayoutManager3);
                courseSegmentCarouselHolder.segmentRecycler.setAdapter(adapter1);
                break;
            }

            default:
                break;
        }
    }

    public float offset = 0.0F;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for types outside 0 to 16. getItemViewType only produces numbers inside
        // that range.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {

            case 0:
                // Every row is inflated with a null parent, so the root's XML layout params are
                // dropped and RecyclerView gives it default ones. Types 0 and 10 share this layout
                // but use different holders.
                View view0 = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_header_carousal, null);
                viewHolder = new HeaderBannerHolder(view0);
                break;
            case 1:
                View view1 = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_tile_1, null);
                final HeaderViewHolder homeworkView1 = new HeaderViewHolder(view1);
                viewHolder = homeworkView1;
                break;
            case 2:
                View view2 = LayoutInflater.from(activity).inflate(R.layout.listview_common_homework_layout_new, null);
                final CommonHomeworkHolder item2 = new CommonHomeworkHolder(view2);
                viewHolder = item2;
                break;
            case 3://tile3
                View view3 = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_tile_3, null);
                final Tile3Holder item3 = new Tile3Holder(view3);
                viewHolder = item3;
                break;
            case 4://carousel
                View view4 = LayoutInflater.from(activity).inflate(R.layout.activity_h_carousal_new, null);
                final RecyclerView carousalRecycler = (RecyclerView) view4.findViewById(R.id.homeworkcarousal_recycler_view);
                final CarouselHolder carouselHolder = new CarouselHolder(view4);

                // Added once, when the holder is created, so rebinding adds no further listeners.
                carousalRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // Flag owned by this holder's listener: while a report is pending, further
                    // scroll callbacks are ignored.
                    private boolean reportPending = false;

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, final int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (reportPending) {
                            return;
                        }
                        // The first scroll callback schedules one report 1500 ms later, and the
                        // report clears the flag. A long scroll therefore yields at most one
                        // report per 1.5 s.
                        reportPending = true;

                        // report the visible tile range once scrolling has settled; one report is
                        // pending at a time
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportPending = false;
                                try {
                                    int visibleWindowEdge = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                                    int startVisibleWindow = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                    Log.d("EventsHorizontalew", "onScrolled case 4  visibleWindowBottom " + visibleWindowEdge + " ; " + startVisibleWindow);
                                    // Reports the carousel's first and last visible positions to
                                    // the fragment; failures are ignored.
                                    homework.sendTileViewEvent(startVisibleWindow, visibleWindowEdge, 0);
                                } catch (Exception e) {

                                }

                            }
                        }, 1500);
                    }
                });
                viewHolder = carouselHolder;
                break;
            case 5: //common header
                View view5 = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_header, null);
                final UserHeaderHolder item5 = new UserHeaderHolder(view5);
                viewHolder = item5;
                break;
            case 6: //button layout
                View view6 = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_button_layout, null);
                final ButtonLayoutHolder item6 = new ButtonLayoutHolder(view6);
                viewHolder = item6;
                break;
            case 7: //Time stamp
                View view7 = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_footer, null);
                final FooterTimeHolder item7 = new FooterTimeHolder(view7);
                viewHolder = item7;
                break;
            case 8: //Bottom banner
                View view8 = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_bottombanner, null);
                final BottomBannerHolder item8 = new BottomBannerHolder(view8);
                viewHolder = item8;
                break;
            case 9: //Bottom carousel
                View view9 = LayoutInflater.from(activity).inflate(R.layout.listitem_hw_bottom_carousal, null);
                final BottomCarouselHolder bottomCarouselHolder = new BottomCarouselHolder(view9);
                viewHolder = bottomCarouselHolder;
                break;
            case 10:
                View view10 = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_header_carousal, null);
                final BannerViewHolder bannerViewHolder = new BannerViewHolder(view10);
                viewHolder = bannerViewHolder;

                break;
            case 11:
                View view11 = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_extrabottombanner, null);
                final ExtraBannerHolder bannerExtraViewHolder = new ExtraBannerHolder(view11);
                viewHolder = bannerExtraViewHolder;
                break;
            case 12:
                View view12 = LayoutInflater.from(activity).inflate(R.layout.listitem_bottom_progress_bar, null);
                final ProgressHolder progressHolder = new ProgressHolder(view12);
                viewHolder = progressHolder;
                break;
            case 13: //earn keys footer
                Log.d("KeyEarnFooter", "onCreateViewHolder");
                View view13 = LayoutInflater.from(activity).inflate(R.layout.listitem_win_keys_bottom, null);
                final RecyclerView earnKeysRecycler = (RecyclerView) view13.findViewById(R.id.win_keys_recycler_view);
                final WinKeysHolder winKeysHolder = new WinKeysHolder(view13);
                viewHolder = winKeysHolder;
                break;

            case 14: //earn keys replenish timer
                Log.d("KeyEarnFooter", "onCreateViewHolder");
                View view14 = LayoutInflater.from(activity).inflate(R.layout.listitem_keys_replenish_timer, null);
                final KeyReplenishViewHolder keyReplenishViewHolder = new KeyReplenishViewHolder(view14);
                viewHolder = keyReplenishViewHolder;
                break;

            case 15: //segment carousel
                View view15 = LayoutInflater.from(activity).inflate(R.layout.activity_hw_segment_carousal, null);
                final RecyclerView segmentCarouselRecycler = (RecyclerView) view15.findViewById(R.id.hw_segment_recycler_view);
                final SegmentCarouselHolder segmentCarousalHolder = new SegmentCarouselHolder(view15);
                viewHolder = segmentCarousalHolder;
                break;

            case 16: //segment carousel
                View view16 = LayoutInflater.from(activity).inflate(R.layout.activity_hw_segment_carousal, null);
                final SegmentCarouselHolder mediumCarousalHolder = new SegmentCarouselHolder(view16);
                viewHolder = mediumCarousalHolder;
                break;

            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Replaces the list and rebinds every row. That re-runs the header binds and their delayed
     * work, such as placing a new avatar fragment.
     */
    public void refreshValues(ArrayList<TileObject> tiles) {
        Log.d("DEBUGGNEWEW","Insdie refreshVal " + tiles);
        this.tiles = tiles;
        notifyDataSetChanged();
    }

    /**
     * Fades the tile's small image area from opaque to transparent in 300 ms, and fillAfter keeps
     * it transparent afterwards. The listener receives the adapter, the holder and the remaining
     * values.
     */
    public void removeHWTileWithAnimation(final CommonHomeworkHolder v, final int pos, int backgroundColor, int textColor, int iconColor) {
        // Create Alpha animation

        AlphaAnimation animFadeOut = new AlphaAnimation(1.0f, 0.0f);
        int duration = 300;
        animFadeOut.setDuration(duration);
        animFadeOut.setFillAfter(true);
        animFadeOut.setStartOffset(0);

        // Made visible first so the fade can be seen even if the area was hidden.
        CommonHomeworkHolder.getTileImageLayout(v).setVisibility(View.VISIBLE);

        animFadeOut.setAnimationListener(new TileCompletionAnimationListener(this,v,pos,textColor,iconColor,backgroundColor));
        CommonHomeworkHolder.getTileImageLayout(v).startAnimation(animFadeOut);
    }

    /**
     * Reads the stored ticket details. When an image name is set and is not the text "null",
     * starts a loader thread with the name, today's date as dd-MM-yyyy, the validity string and
     * the target view.
     */
    public void setTicketBanner(ImageView v) {
        JSONObject item;
        try {
            item = new JSONObject(Preferences.get(activity, "TICKET_BANNER_COMPLETE_DETAILS", "{}"));
            Log.d("TicketBanner", "TicketBanner " + item);

            String imageName = item.optString("imageName");

            final String validUpto = item.optString("bannerValidUpto");

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            final String currentDate = sdf.format(cal.getTime());

            if (imageName != null && !imageName.equals("") && !"null".equals(imageName)) {
                Thread thread = new Thread(new ArticleBannerImageLoader(HomeworkNewAdapter.this, imageName, currentDate, validUpto, v));
                thread.start();
            }

        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Stops the held avatar's random movement, blinking and interval timer; the fragment stays in
     * place.
     */
    public void stopAvatar(){
        Log.d("IshaAvatarN","Inside onSTop " );
        if(avatarFragment != null){
            Log.d("IshaAvatarN","Stop IDFFF");
            Log.d("IshaAvatarN","SETTTing1");
            avatarFragment.isRandomMovementOn = false;
            avatarFragment.stopRandomMovement();
            avatarFragment.stopBlinking();
            if(avatarFragment.intervalTimer != null){
                avatarFragment.intervalTimer.cancel();
            }
        }

        else{
            Log.d("IshaAvatarN","Stopn Ellese " );
        }
    }

    /**
     * Views of the type-3 tile: title, description, big image and the clickable root.
     */
    public  class Tile3Holder extends RecyclerView.ViewHolder {
        public TextView tileTitle,descriptionText;
        public ImageView tileImage;
        public RelativeLayout rootLayout;

        public Tile3Holder(View itemView) {
            super(itemView);
            tileTitle = (TextView) itemView.findViewById(R.id.tileTitle);
            descriptionText = (TextView) itemView.findViewById(R.id.tileDescription);
            tileImage = (ImageView) itemView.findViewById(R.id.tileImage);
            rootLayout = (RelativeLayout)itemView.findViewById(R.id.rootTile);
        }

        /**
         * These static getters return the fields set by the constructor.
         */
        public static RelativeLayout getRootLayout(Tile3Holder h) {
            return h.rootLayout;
        }
        public static ImageView getTileImage(Tile3Holder h) {
            return h.tileImage;
        }

        public static TextView getTileTitle(Tile3Holder h) {
            return h.tileTitle;
        }
        public static TextView getDescriptionText(Tile3Holder h) {
            return h.descriptionText;
        }

    }

    /**
     * Pages for the banner pager. Page 0 shows rank and credits, page 1 the ticket banner, and
     * later pages the stored banners with optional ads. It reports Integer.MAX_VALUE pages and
     * maps each position onto the items, so paging never reaches an end.
     */
    public class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        public LayoutInflater inflater;
        public Context context;

        /**
         * Banner entries in page order, as given to the constructor.
         */
        public JSONArray items = new JSONArray();

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d("FLIpperDOtsNew", "Insde onPageSelected " + position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and rebuild every page on
            // notifyDataSetChanged.
            return PagerAdapter.POSITION_NONE;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int passedPosition) {
            // The item list must not be empty: with n = 0 the modulo throws ArithmeticException.
            // With 5 items, position 12 maps to page 2.
            int n = items.length();
            Log.d("AdsInFlipper", "InstantiateItem " + passedPosition + " ; " + n);
            // Positions past the end wrap around to the start of the banner list
            final int position = passedPosition >= n ? passedPosition % n : passedPosition;
            Log.d("EventsANNA", "Posittion value is " + position);
            View view = null;
            if (position == 0) {

                view = inflater.inflate(R.layout.adapter_default_header_mages, container, false);
                final TextView flip1StV2 = (TextView) view.findViewById(R.id.flip1STV2);
                TextView flip1Tv1 = (TextView) view.findViewById(R.id.flip1TV1);
                TextView flip1STV1 = (TextView) view.findViewById(R.id.flip1STV1);
                TextView flip1Head2 = (TextView) view.findViewById(R.id.flip1Head2);
                final TextView flip1Tv2 = (TextView) view.findViewById(R.id.flip1TV2);

                final RelativeLayout refreshRank = (RelativeLayout) view.findViewById(R.id.rankRefreshRL);
                final ImageView refreshRankIcon = (ImageView) view.findViewById(R.id.refreshRank);
                LinearLayout creditsLayout = (LinearLayout) view.findViewById(R.id.creditsLayout);
                TextView flip1Tv3 = (TextView) view.findViewById(R.id.flip1TV3);
                TextView flip1Stv3 = (TextView) view.findViewById(R.id.flip1STV3);
                final RelativeLayout bannerHelpLayout = (RelativeLayout) view.findViewById(R.id.bannerHelp);
                final ImageView homeScreenHeaderImg = (ImageView) view.findViewById(R.id.homeScreenHeaderImg);
                final LinearLayout profileLayout = (LinearLayout) view.findViewById(R.id.profileLayout);
                flip1Tv1.setTypeface(thinTypeface);
                flip1STV1.setTypeface(thinTypeface);
                flip1Tv2.setTypeface(thinTypeface);
                flip1StV2.setTypeface(thinTypeface);
                flip1Stv3.setTypeface(thinTypeface);
                flip1Tv3.setTypeface(thinTypeface);
                creditsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(BannerAdapter.this), CACreditsHistory.class);
                        getContext(BannerAdapter.this).startActivity(intent);
                        ((NewMainActivity) getContext(BannerAdapter.this)).overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    }
                });
                profileLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent profileIntent = new Intent(getContext(BannerAdapter.this), UserProfile.class);
                        getContext(BannerAdapter.this).startActivity(profileIntent);
                        ((NewMainActivity) getContext(BannerAdapter.this)).overridePendingTransition(R.anim.right_in,
                                R.anim.left_out);
                    }
                });

                try {
                    // position is 0 here, so this reads the flag of the list's first row.
                    if (((TileObject) tiles.get(position)).bannerHelpVisibility) {
                        bannerHelpLayout.setVisibility(View.VISIBLE);
                    } else {
                        bannerHelpLayout.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    CAUtility.printStackTrace(e);
                }

                refreshRankIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (("GCM").equalsIgnoreCase(Preferences.get(getContext(BannerAdapter.this), "LOGIN_TYPE_NEW", ""))) {
                            Intent intent = new Intent(getContext(BannerAdapter.this), LoginPopup.class);
                            getContext(BannerAdapter.this).startActivity(intent);
                            ((NewMainActivity) getContext(BannerAdapter.this)).overridePendingTransition(R.anim.bottom_in_200ms, 0);
                        } else {
                            if (!CAUtility.isConnectedToInternet(getContext(BannerAdapter.this))) {
                                CAUtility.showToast(getContext(BannerAdapter.this).getString(R.string.network_error_1));
                                return;
                            } else {

                                Log.d("REfreshRankNew", "refresh clicked ");
                                if (getContext(BannerAdapter.this) == null) {
                                    return;
                                }
                                Animation rotation = AnimationUtils.loadAnimation(getContext(BannerAdapter.this), R.anim.rotate);
                                refreshRankIcon.startAnimation(rotation);
                                Intent serviceIntent = new Intent();
                                UserRankService.enqueueWork(getContext(BannerAdapter.this), serviceIntent);

                            }
                        }
                    }
                });

                bannerHelpLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("com.SyleNex.BannerClicked");
                        LocalBroadcastManager.getInstance(getContext(BannerAdapter.this)).sendBroadcast(intent);
                    }
                });

                try{
                    Bitmap imageBanner = ((TileObject) tiles.get(position)).imageBanner;
                    if(imageBanner==null)
                        homeScreenHeaderImg.setImageResource(R.drawable.home_screen_header_image_bg);
                    else
                        homeScreenHeaderImg.setImageBitmap(imageBanner);
                }catch (Exception e){
                    CAUtility.printStackTrace(e);
                }

                // Same rule as the type-0 header: the refresh icon replaces the second rank pair
                // when refresh is flagged or the login type is "GCM".
                if (Preferences.get(context, "SHOULD_SHOW_REFRESH_RANK_ICON", false) || ("GCM").equalsIgnoreCase(Preferences.get(context, "LOGIN_TYPE_NEW", ""))) {
                    refreshRank.setVisibility(View.VISIBLE);

                    flip1Tv2.setVisibility(View.GONE);
                    flip1StV2.setVisibility(View.GONE);

                } else {
                    refreshRank.setVisibility(View.GONE);
                    refreshRankIcon.clearAnimation();
                    flip1Tv2.setVisibility(View.VISIBLE);
                    flip1StV2.setVisibility(View.VISIBLE);
                }
                HashMap<String, String> extraParams = new HashMap<String, String>();
                extraParams.put("headerId", "001");
                // Logged each time this page is built, which happens again whenever the pager
                // rebuilds it.
                CAUtility.event(context, "HeaderFlipperViewed", extraParams);
                // The argument order differs from case 0. flip1Tv2 and flip1StV2 go to the full
                // and country rank parameters, and flip1Tv1 and flip1STV1 to the week and
                // countries texts.
                loadEarningsData(flip1Tv2, flip1StV2, flip1Head2, flip1Tv1, flip1STV1, refreshRankIcon, refreshRank);
                showCreditsLeft(flip1Tv3,flip1Stv3);

                Log.d("hEADERcrEVAMPAdapter", "Adding View Default");
                container.addView(view);
                return view;
            } else if (position == 1) {
                view = inflater.inflate(R.layout.adapter_sliding_ticket, container, false);
                TextView playNow = (TextView) view.findViewById(R.id.playNow);
                RelativeLayout mainHeaderLayout = (RelativeLayout) view.findViewById(R.id.mainHeaderRL);
                ImageView ticketImage = (ImageView) view.findViewById(R.id.ticketBGIV);
                TextView ticketCountVal = (TextView) view.findViewById(R.id.ticketCountTV);
                TextView textViewVal = (TextView) view.findViewById(R.id.ticketCountValTV);

                // The ticket count is read once per build, so a change shows only when the page is
                // rebuilt.
                textViewVal.setText(Preferences.get(FacebookSdk.getApplicationContext(), "USER_TICKETS", 0) + "");
                textViewVal.setTypeface(thinTypeface);


                HashMap<String, String> extraParams = new HashMap<String, String>();
                extraParams.put("headerId", "002");
                CAUtility.event(context, "HeaderFlipperViewed", extraParams);

                // setTicketBanner loads the ticket image on a thread of its own.
                setTicketBanner(ticketImage);
                mainHeaderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(BannerAdapter.this), ChallengesIndexActivity.class);

                        HashMap<String, String> extraParams = new HashMap<String, String>();
                        extraParams.put("headerId", "002");
                        CAUtility.event(getContext(BannerAdapter.this), "HeaderFlipperClicked", extraParams);
                        if (CAUtility.isLollipop()) {
                            // The shared element is the host's animationView1 under the name
                            // "challenge_icon", so the host must be a NewMainActivity.
                            ActivityOptions options =
                                    ActivityOptions.makeSceneTransitionAnimation(((NewMainActivity) getContext(BannerAdapter.this)),
                                            ((NewMainActivity) getContext(BannerAdapter.this)).animationView1, "challenge_icon");
                            getContext(BannerAdapter.this).startActivity(intent, options.toBundle());
                        } else {
                            getContext(BannerAdapter.this).startActivity(intent);
                            ((NewMainActivity) getContext(BannerAdapter.this)).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }

                    }
                });
                container.addView(view);
                return view;
            } else {
                Log.d("EventsANNA", "Inside  RevampHeaderCarousalNew  Else instantiateItem " + position);
                view = inflater.inflate(R.layout.adapter_sliding_images, container, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.sliding_image);
                ImageView impressionImage = (ImageView) view.findViewById(R.id.impressionImage);
                final LinearLayout adFragmentLayout = (LinearLayout) view.findViewById(R.id.adFragmentLayout);
                RelativeLayout mainHeaderLayout = (RelativeLayout) view.findViewById(R.id.mainHeaderRL);
                RelativeLayout bannerHelpLayout = (RelativeLayout) view.findViewById(R.id.bannerHelp);


                String bg = "", cta = "", clickImpressionUrl = "", adOrientation = "", adUnit1 = "", adUnit2 = "", adUnit3 = "", flipId = "", impressionUrl = "";

                String bannerHelpTextTitle = "", bannerHelpCallNumber = "", bannerHelpLinkURL = "", bannerHelpText = "", bannerHelpLinkText = "";

                boolean showBestFit = false;

                JSONObject obj = null;

                try {
                    // An index past the items, or an entry that is not an object, leaves every
                    // field at its empty default.
                    obj = items.getJSONObject(position);
                    Log.d("HEADERRRCLICK",position+" ; obj "+obj );
                    // Entries without an image path are rejected here and keep the empty defaults
                    obj.getString("imagePath");
                    flipId = obj.optString("flipId");
                    impressionUrl = obj.optString("impressionUrl");
                    bg = obj.optString("bg");
                    cta = obj.optString("cta");
                    clickImpressionUrl = obj.optString("clickImpressionUrl");
                    bannerHelpTextTitle = obj.optString("bannerHelpTextTitle");
                    bannerHelpCallNumber = obj.optString("bannerHelpCallNumber");
                    bannerHelpLinkURL = obj.optString("bannerHelpLinkURL");
                    bannerHelpText = obj.optString("bannerHelpText");
                    bannerHelpLinkText = obj.optString("bannerHelpLinkText");
                    adOrientation = obj.optString("adOrientation");
                    adUnit1 = obj.optString("adUnit1");
                    adUnit2 = obj.optString("adUnit2");
                    adUnit3 = obj.optString("adUnit3");
                    showBestFit = obj.optBoolean("showBestFit");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject bannerHelpJSONObject = new JSONObject();

                try {

                    bannerHelpJSONObject.put("bannerHelpTextTitle", bannerHelpTextTitle);
                    bannerHelpJSONObject.put("bannerHelpCallNumber", bannerHelpCallNumber);
                    bannerHelpJSONObject.put("bannerHelpLinkURL", bannerHelpLinkURL);
                    bannerHelpJSONObject.put("bannerHelpText", bannerHelpText);
                    bannerHelpJSONObject.put("bannerHelpLinkText", bannerHelpLinkText);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The help badge is only made visible here, when a title or text is set.
                if (!TextUtils.isEmpty(bannerHelpTextTitle) || !TextUtils.isEmpty(bannerHelpText)) {
                    bannerHelpLayout.setVisibility(View.VISIBLE);
                }

                bannerHelpLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("com.SyleNex.BannerClicked");
                        // The receiver gets the five help strings as JSON text under "bannerInfo".
                        intent.putExtra("bannerInfo",bannerHelpJSONObject.toString());
                        LocalBroadcastManager.getInstance(getContext(BannerAdapter.this)).sendBroadcast(intent);
                    }
                });

                Log.d("HEADERRRCLICK", "IVALues " + cta + " ; " + flipId + " ; " + clickImpressionUrl);
                String finalFlipId = flipId;
                String finalClickImpressionUrl = clickImpressionUrl;
                String finalCta = cta;
                mainHeaderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Pages without a cta ignore taps. With one, the click event is logged
                        // before the deep link opens.
                        if (!TextUtils.isEmpty(finalCta)) {
                            Log.d("HEADERRRCLICK", "CLICKE ");
                            sendFlipperClickEvent(finalFlipId, finalClickImpressionUrl);
                            Intent deepLink = new Intent(getContext(BannerAdapter.this), NewDeeplinkUtility.class);
                            deepLink.putExtra("isCalledFromApp", "true");
                            deepLink.putExtra("url", finalCta);
                            getContext(BannerAdapter.this).startActivity(deepLink);
                            ((NewMainActivity) getContext(BannerAdapter.this)).overridePendingTransition(R.anim.unlimited_practice_popup_top_in,
                                    R.anim.unlimited_practice_popup_top_out);
                        }
                    }
                });
                if (bg != null && !bg.isEmpty()) {

                    Log.d("EMDOFHCACT", "bg not null ");
                    ImageView params = imageView;
                    View views = view;
                    String finalFlipId1 = flipId;
                    String finalImpressionUrl = impressionUrl;
                    ImageView view1 = impressionImage;
                    // The page is only added to the pager once its background image has loaded
                    Glide.with(this.context).asBitmap().load(bg).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                            if (resource != null) {
                                params.setImageBitmap(resource);

                                Log.d("EventsANNA", "Adding view  impe ");
                                container.addView(views);

                                // Only banners with a flipId send the view event, and only once
                                // the image is in place.
                                if (!TextUtils.isEmpty(finalFlipId1)) {
                                    sendFlipperViewEvent(finalFlipId1, finalImpressionUrl, view1);
                                }
                            }
                        }
                    });
                } else {
                    // Without a bg the page is added at once and may be filled with bgColor.
                    container.addView(view);
                    String bgColor = obj.optString("bgColor");
                    if(!TextUtils.isEmpty(bgColor)){
                        imageView.setBackgroundColor(Color.parseColor(bgColor));
                    }
                }
                Log.d("AdsInFlipper", "position is " + position);

                // Ads are placed only when at least one unit is set.
                if (!TextUtils.isEmpty(adUnit1) || !TextUtils.isEmpty(adUnit2) || !TextUtils.isEmpty(adUnit3)) {
                    applyTileStyle(HomeworkNewAdapter.this,adFragmentLayout, adOrientation, adUnit1, adUnit2, adUnit3, showBestFit);
                }

                return view;
            }
        }

        public BannerAdapter(Context context, JSONArray items) {
            Log.d("DKKLKTJPH","Banner banner constr "+items);
            this.context=context;
            inflater=LayoutInflater.from(context);
            this.items=items;
        }

        public static Context getContext(BannerAdapter adapter) {
            return adapter.context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing a view that was never added, such as a page still waiting for its bg image,
            // does nothing.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            Log.d("hEADERcrEVAMPAdapter","Banner constructor  getCount "+items.length());
            // Reports an effectively endless count; instantiateItem maps each position back onto
            // the items.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Type-14 views: countdown, title, up to five key images, the key and dummy roots, and the
     * timer row.
     */
    public class KeyReplenishViewHolder extends RecyclerView.ViewHolder {

        public TextView replenishTimeText;
        public TextView replenishTitleText;
        public ImageView keyImage1;
        public ImageView keyImage2;
        public ImageView keyImage3;
        public ImageView keyImage4;
        public ImageView keyImage5;
        public RelativeLayout keysRootLayout;
        public RelativeLayout dummyLayout;
        public LinearLayout timerLayout;

        public KeyReplenishViewHolder(View view){
            super(view);
            replenishTimeText = (TextView) view.findViewById(R.id.keyReplenishTime);
            replenishTitleText = (TextView) view.findViewById(R.id.keyReplenishTitle);
            keyImage1 = (ImageView) view.findViewById(R.id.key1IV);
            keyImage2 = (ImageView) view.findViewById(R.id.key2IV);
            keyImage3 = (ImageView) view.findViewById(R.id.key3IV);
            keyImage4 = (ImageView) view.findViewById(R.id.key4IV);
            keyImage5 = (ImageView) view.findViewById(R.id.key5IV);
            keysRootLayout = (RelativeLayout) view.findViewById(R.id.keysReplenishRootView);
            dummyLayout = (RelativeLayout) view.findViewById(R.id.keyDummyLayout);
            timerLayout = (LinearLayout) view.findViewById(R.id.keytimerLL);
        }

        public static LinearLayout getTimerLayout(KeyReplenishViewHolder holder) {
            return holder.timerLayout;
        }

        public static TextView getReplenishTimeText(KeyReplenishViewHolder holder) {
            return holder.replenishTimeText;
        }

        public static RelativeLayout getKeysRootLayout(KeyReplenishViewHolder holder) {
            return holder.keysRootLayout;
        }

        public static RelativeLayout getDummyLayout(KeyReplenishViewHolder holder) {
            return holder.dummyLayout;
        }

        public static ImageView getKeyImage1(KeyReplenishViewHolder holder) {
            return holder.keyImage1;
        }

        public static ImageView getKeyImage2(KeyReplenishViewHolder holder) {
            return holder.keyImage2;
        }

        public static ImageView getKeyImage3(KeyReplenishViewHolder holder) {
            return holder.keyImage3;
        }

        public static ImageView getKeyImage4(KeyReplenishViewHolder holder) {
            return holder.keyImage4;
        }

        public static ImageView getKeyImage5(KeyReplenishViewHolder holder) {
            return holder.keyImage5;
        }

        public static TextView getReplenishTitleText(KeyReplenishViewHolder holder) {
            return holder.replenishTitleText;
        }
    }

    /**
     * Type-13 views: the horizontal list of ways to earn keys, with its root and header.
     */
    public class WinKeysHolder extends RecyclerView.ViewHolder {

        public RecyclerView keysRecycler;
        public LinearLayout earnKeysRootLayout;
        public TextView keysHeader;

        public WinKeysHolder(View view){
            super(view);
            keysRecycler = (RecyclerView) view.findViewById(R.id.win_keys_recycler_view);
            earnKeysRootLayout = (LinearLayout) view.findViewById(R.id.earnKeysRootView);
            keysHeader = (TextView) view.findViewById(R.id.winKeysHeader);
        }

        public static LinearLayout getEarnKeysRootLayout(WinKeysHolder holder) {
            return holder.earnKeysRootLayout;
        }

        public static TextView getKeysHeader(WinKeysHolder holder) {
            return holder.keysHeader;
        }

        public static RecyclerView getKeysRecycler(WinKeysHolder holder) {
            return holder.keysRecycler;
        }
    }

    /**
     * Type-12 row with a single progress root.
     */
    public class ProgressHolder extends RecyclerView.ViewHolder{
        public LinearLayout progressRootLayout;
        public ProgressHolder(View view){
            super(view);
            progressRootLayout = (LinearLayout) view.findViewById(R.id.progressRootView);
        }

        public static LinearLayout getProgressRootLayout(ProgressHolder holder) {
            return holder.progressRootLayout;
        }
    }

    /**
     * Type-11 row that holds the skin's bottom image.
     */
    public class ExtraBannerHolder extends RecyclerView.ViewHolder {
        public ImageView extraImage;
        public ExtraBannerHolder(View view)
        {
            super(view);
            extraImage = (ImageView)view.findViewById(R.id.extraIV);
        }

        public static ImageView getExtraImage(ExtraBannerHolder holder) {
            return holder.extraImage;
        }
    }

    /**
     * Type-8 views: layout1 is the banner and layout2 what shows when there is no live banner.
     */
    public class BottomBannerHolder extends RecyclerView.ViewHolder {
        public ImageView bottomImage;
        public TextView titleText;
        public TextView subtitleText;
        public ImageView tileLogoImage;
        public Button ctaButton;
        public RelativeLayout rootLayout;
        public RelativeLayout layout1;
        public RelativeLayout layout2;

        public BottomBannerHolder(View view) {
            super(view);
            bottomImage = (ImageView) view.findViewById(R.id.bottomImageView);
            titleText = (TextView) view.findViewById(R.id.titleTV);
            subtitleText = (TextView) view.findViewById(R.id.subtitleTV);
            tileLogoImage = (ImageView) view.findViewById(R.id.tileLogoImage);
            ctaButton = (Button) view.findViewById(R.id.ctaButton);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootView);
            layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
            layout2 = (RelativeLayout) view.findViewById(R.id.layout2);
        }

        public static RelativeLayout getLayout1(BottomBannerHolder holder) {
            return holder.layout1;
        }

        public static RelativeLayout getLayout2(BottomBannerHolder holder) {
            return holder.layout2;
        }

        public static TextView getTitleText(BottomBannerHolder holder) {
            return holder.titleText;
        }

        public static TextView getSubtitleText(BottomBannerHolder holder) {
            return holder.subtitleText;
        }

        public static Button getCtaButton(BottomBannerHolder holder) {
            return holder.ctaButton;
        }

        public static ImageView getBottomImage(BottomBannerHolder holder) {
            return holder.bottomImage;
        }

        public static ImageView getTileLogoImage(BottomBannerHolder holder) {
            return holder.tileLogoImage;
        }
    }

    /**
     * Type-7 footer views. getTimeText and getHomeWorkTime return the same view.
     */
    public class FooterTimeHolder extends RecyclerView.ViewHolder {
        public TextView homeWorkTime;
        public TextView dateText;
        public RelativeLayout footerLayout;

        public FooterTimeHolder(View view) {
            super(view);
            homeWorkTime = (TextView) view.findViewById(R.id.homeWorkTime);
            dateText = (TextView) view.findViewById(R.id.homeWorkDateText);
            footerLayout = (RelativeLayout) view.findViewById(R.id.homeworkFooter);
        }

        public static RelativeLayout getFooterLayout(FooterTimeHolder holder) {
            return holder.footerLayout;
        }

        public static TextView getDateText(FooterTimeHolder holder) {
            return holder.dateText;
        }

        public static TextView getHomeWorkTime(FooterTimeHolder holder) {
            return holder.homeWorkTime;
        }

        public static TextView getTimeText(FooterTimeHolder h) {
            return h.homeWorkTime;
        }
    }

    public class ButtonLayoutHolder extends RecyclerView.ViewHolder {
        public Button completedButton;
        public TextView upgradeProText;
        public ButtonLayoutHolder(View view){
            super(view);
            completedButton = (Button) view.findViewById(R.id.hwCompletedButton);
            upgradeProText = (TextView) view.findViewById(R.id.upgradePro);
            // Pro users get the completed button, others the upgrade prompt
            // Pro status is read only when the holder is created. Recycled holders keep this
            // visibility through rebinds and notifyDataSetChanged, so a change in status shows
            // only on newly created holders.
            // Visibility is chosen once, when the holder is created, from the pro flag; binding
            // type 6 does not change it. As an inner class, this holder reads the adapter's
            // activity.
            if(Preferences.get(activity, "IS_PRO_USER", false)){
                completedButton.setVisibility(View.VISIBLE);
                upgradeProText.setVisibility(View.GONE);
            }else{
                completedButton.setVisibility(View.GONE);
                upgradeProText.setVisibility(View.VISIBLE);
            }
        }

        public static TextView getUpgradeProText(ButtonLayoutHolder holder) {
            return holder.upgradeProText;
        }

        public static Button getCompletedButton(ButtonLayoutHolder holder) {
            return holder.completedButton;
        }
    }

    /**
     * Type-5 row; only the user image is looked up.
     */
    public class UserHeaderHolder extends RecyclerView.ViewHolder {

        public CACircularImageView userImage;
        public UserHeaderHolder(View view){
            super(view);
            userImage = (CACircularImageView) view.findViewById(R.id.userImage);
        }
    }

    /**
     * Type-9 views for the session carousel, with its refresh icon, spinner and messages.
     */
    public class BottomCarouselHolder extends RecyclerView.ViewHolder {
        public RecyclerView carouselRecycler;
        public TextView headerText;
        public RelativeLayout progressBar;
        public ImageView refreshImage;
        public TextView subText;
        public TextView moreStudentText;
        public TextView noSessionText;
        public RelativeLayout layout1;
        public RelativeLayout layout2;

        public BottomCarouselHolder(View view) {
            super(view);
            carouselRecycler = (RecyclerView) view.findViewById(R.id.homeworkcarousal_recycler_view);
            headerText = (TextView) view.findViewById(R.id.headerText);
            // The view with this id in the row layout must be a RelativeLayout, or the cast fails.
            progressBar = (RelativeLayout) view.findViewById(R.id.progressBar);
            refreshImage = (ImageView) view.findViewById(R.id.studentListRefresh);
            subText = (TextView) view.findViewById(R.id.tileSub);
            moreStudentText = (TextView) view.findViewById(R.id.moreStudent);
            noSessionText = (TextView) view.findViewById(R.id.noSessionAvailable);
            layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
            layout2 = (RelativeLayout) view.findViewById(R.id.layout2);
        }

        public static RelativeLayout getLayout2(BottomCarouselHolder holder) {
            return holder.layout2;
        }

        public static RelativeLayout getLayout1(BottomCarouselHolder holder) {
            return holder.layout1;
        }

        public static TextView getMoreStudentText(BottomCarouselHolder holder) {
            return holder.moreStudentText;
        }

        public static ImageView getRefreshImage(BottomCarouselHolder holder) {
            return holder.refreshImage;
        }

        public static RelativeLayout getProgressBar(BottomCarouselHolder holder) {
            return holder.progressBar;
        }

        public static RecyclerView getCarouselRecycler(BottomCarouselHolder holder) {
            return holder.carouselRecycler;
        }

        public static TextView getSubText(BottomCarouselHolder holder) {
            return holder.subText;
        }

        public static TextView getNoSessionText(BottomCarouselHolder holder) {
            return holder.noSessionText;
        }

        public static TextView getHeaderText(BottomCarouselHolder holder) {
            return holder.headerText;
        }
    }

    /**
     * The homework list's header banner row (view type 10): the paged banners with their dots, the
     * user's name, avatar and picture, and the skin's head gear and ribbons.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        /**
         * A ViewPager subclass: startAutoFlip receives it as a ViewPager, and it also takes the
         * swipe-out listener.
         */
        public CASlideViewer bannerPager;
        public LinearLayout dotsLayout;
        /**
         * Only the start of a drag on it is observed, to stop auto-flip.
         */
        public ViewPager trendingPager;
        public TextView userName;
        public ImageView userImage;
        public ImageView avatarPlaceholder;
        /**
         * Frame that receives the avatar fragment; showAvatarCard scales it down.
         */
        public FrameLayout containerLayout;
        /**
         * Sized like the avatar frame but left unscaled.
         */
        public FrameLayout avatarContainer;
        public RelativeLayout outerContainer;
        public RelativeLayout headerSpaceLayout;
        public ImageView headGearImage;
        public ImageView leftRibbon;
        public ImageView rightRibbon;
        public LinearLayout headerLayout;
        public ImageView proImage;

        public BannerViewHolder(View view) {
            super(view);
            bannerPager = (CASlideViewer) view.findViewById(R.id.bannerPager);
            dotsLayout = (LinearLayout) view.findViewById(R.id.dotsLayout);
            trendingPager = (ViewPager) view.findViewById(R.id.trending_viewpager);
            userName = (TextView) view.findViewById(R.id.userName);
            userImage = (ImageView) view.findViewById(R.id.userImage);
            avatarPlaceholder = (ImageView) view.findViewById(R.id.avatarPlaceholder);
            containerLayout = (FrameLayout) view.findViewById(R.id.containerLayout);
            avatarContainer = (FrameLayout) view.findViewById(R.id.avatarContainer);
            outerContainer = (RelativeLayout) view.findViewById(R.id.outerContainer);
            headerSpaceLayout = (RelativeLayout) view.findViewById(R.id.header_space);
            headGearImage = (ImageView) view.findViewById(R.id.headGearIV);
            leftRibbon = (ImageView) view.findViewById(R.id.leftRibbon);
            rightRibbon = (ImageView) view.findViewById(R.id.rightRibbon);
            headerLayout = (LinearLayout) view.findViewById(R.id.profile_layout);
            proImage = (ImageView) view.findViewById(R.id.proImage);
        }

        public static LinearLayout getDotsLayout(BannerViewHolder holder) {
            return holder.dotsLayout;
        }
    }

    /**
     * Type-0 views: the flipper for extra banners, plus rank, credits, profile and header image
     * views.
     */
    public class HeaderBannerHolder extends RecyclerView.ViewHolder {
        /**
         * Children tagged "extraHeaderBanner" are the ones each bind removes and adds again.
         */
        public ViewFlipper flipper;
        public RelativeLayout bannerHelpLayout;
        public ImageView refreshRankImage;
        public TextView flip1Head2Text;
        public RelativeLayout rankRefreshLayout;
        public ImageView headerImage;
        public TextView flip1Text2;
        public TextView flip1Text1;
        public TextView flip1SubText2;
        public CACircularImageView userImage;
        public TextView userNameText;
        public RelativeLayout proBackgroundLayout;
        public ImageView proImage;
        public TextView flip1SubText1;
        public TextView flip1SubText3;
        public TextView flip1Text3;
        public LinearLayout creditsLayout;
        public LinearLayout profileLayout;
        public ImageView impressionImage;
        public RelativeLayout headerSpaceLayout;
        public ImageView headGearImage;

        public HeaderBannerHolder(View view){
            super(view);

            flipper = (ViewFlipper) view.findViewById(R.id.flipper);
            bannerHelpLayout = (RelativeLayout) view.findViewById(R.id.bannerHelp);
            refreshRankImage = (ImageView) view.findViewById(R.id.refreshRank);
            flip1Head2Text = (TextView) view.findViewById(R.id.flip1Head2);
            rankRefreshLayout = (RelativeLayout) view.findViewById(R.id.rankRefreshRL);
            headerImage = (ImageView) view.findViewById(R.id.homeScreenHeaderImg);
            flip1Text2 = (TextView) view.findViewById(R.id.flip1TV2);
            flip1Text1 = (TextView) view.findViewById(R.id.flip1TV1);
            flip1SubText2 = (TextView) view.findViewById(R.id.flip1STV2);
            userImage = (CACircularImageView) view.findViewById(R.id.userImage);
            userNameText = (TextView) view.findViewById(R.id.userName);
            proBackgroundLayout = (RelativeLayout) view.findViewById(R.id.proBackground);
            proImage = (ImageView) view.findViewById(R.id.proImage);
            flip1SubText1 = (TextView) view.findViewById(R.id.flip1STV1);
            flip1SubText3 = (TextView) view.findViewById(R.id.flip1STV3);
            flip1Text3 = (TextView) view.findViewById(R.id.flip1TV3);
            creditsLayout = (LinearLayout) view.findViewById(R.id.creditsLayout);
            profileLayout = (LinearLayout) view.findViewById(R.id.profile_layout);
            impressionImage = (ImageView) view.findViewById(R.id.impressionImage);

            headerSpaceLayout = (RelativeLayout) view.findViewById(R.id.header_space);
            headGearImage = (ImageView) view.findViewById(R.id.headGearIV);
        }

        public static ViewFlipper getFlipper(HeaderBannerHolder holder) {
            return holder.flipper;
        }

        public static TextView getFlip1Text1(HeaderBannerHolder holder) {
            return holder.flip1Text1;
        }

        public static TextView getFlip1SubText1(HeaderBannerHolder holder) {
            return holder.flip1SubText1;
        }

        public static TextView getFlip1Text3(HeaderBannerHolder holder) {
            return holder.flip1Text3;
        }

        public static TextView getFlip1SubText3(HeaderBannerHolder holder) {
            return holder.flip1SubText3;
        }

        public static TextView getUserNameText(HeaderBannerHolder holder) {
            return holder.userNameText;
        }

        public static CACircularImageView getUserImage(HeaderBannerHolder holder) {
            return holder.userImage;
        }

        public static ImageView getProImage(HeaderBannerHolder holder) {
            return holder.proImage;
        }

        public static LinearLayout getCreditsLayout(HeaderBannerHolder holder) {
            return holder.creditsLayout;
        }

        public static RelativeLayout getBannerHelpLayout(HeaderBannerHolder holder) {
            return holder.bannerHelpLayout;
        }

        public static ImageView getRefreshRankImage(HeaderBannerHolder holder) {
            return holder.refreshRankImage;
        }

        public static ImageView getHeaderImage(HeaderBannerHolder holder) {
            return holder.headerImage;
        }

        public static RelativeLayout getRankRefreshLayout(HeaderBannerHolder holder) {
            return holder.rankRefreshLayout;
        }

        public static TextView getFlip1Text2(HeaderBannerHolder holder) {
            return holder.flip1Text2;
        }

        public static TextView getFlip1SubText2(HeaderBannerHolder holder) {
            return holder.flip1SubText2;
        }

        public static TextView getFlip1Head2Text(HeaderBannerHolder holder) {
            return holder.flip1Head2Text;
        }
    }

    /**
     * Views of a header layout with a trending pager, avatar frames and skin parts, looked up by
     * id.
     */
    public class TrendingViewHolder extends RecyclerView.ViewHolder {
        public CASlideViewer trendingViewPager;
        public CACircularImageView userImage;
        public TextView userNameText;
        public RelativeLayout proBackgroundLayout;
        public ImageView proImage;
        public LinearLayout circleLayout;
        public RelativeLayout headerSpaceLayout;
        public ImageView headGearImage;
        public ImageView leftRibbon;
        public ImageView rightRibbon;
        public LinearLayout ihaLayout;
        public FrameLayout newContainer;
        public FrameLayout avatarContainer;
        public ImageView avatarPlaceholder;
        public FrameLayout outerContainer;

        public TrendingViewHolder(View view) {
            super(view);
            trendingViewPager = (CASlideViewer) view.findViewById(R.id.trending_viewpager);
            userImage = (CACircularImageView) view.findViewById(R.id.userImage);
            userNameText = (TextView) view.findViewById(R.id.userName);
            proBackgroundLayout = (RelativeLayout) view.findViewById(R.id.proBackground);
            proImage = (ImageView) view.findViewById(R.id.proImage);
            circleLayout = (LinearLayout) view.findViewById(R.id.circleLayout);
            headerSpaceLayout = (RelativeLayout) view.findViewById(R.id.header_space);
            headGearImage = (ImageView) view.findViewById(R.id.headGearIV);
            leftRibbon = (ImageView) view.findViewById(R.id.leftRibbon);
            rightRibbon = (ImageView) view.findViewById(R.id.rightRibbon);
            ihaLayout = (LinearLayout) view.findViewById(R.id.llIha);
            newContainer = (FrameLayout) view.findViewById(R.id.containerNew);
            avatarContainer = (FrameLayout) view.findViewById(R.id.avatarContainer);
            avatarPlaceholder = (ImageView) view.findViewById(R.id.avatar_placeholder);
            outerContainer = (FrameLayout) view.findViewById(R.id.outerCont);
        }

        public static LinearLayout getCircleLayout(TrendingViewHolder holder) {
            return holder.circleLayout;
        }

        public static TextView getUserNameText(TrendingViewHolder holder) {
            return holder.userNameText;
        }

        public static ImageView getAvatarPlaceholder(TrendingViewHolder holder) {
            return holder.avatarPlaceholder;
        }

        public static FrameLayout getOuterContainer(TrendingViewHolder holder) {
            return holder.outerContainer;
        }

        public static CACircularImageView getUserImage(TrendingViewHolder holder) {
            return holder.userImage;
        }

        public static FrameLayout getNewContainer(TrendingViewHolder holder) {
            return holder.newContainer;
        }

        public static FrameLayout getAvatarContainer(TrendingViewHolder holder) {
            return holder.avatarContainer;
        }

        public static RelativeLayout getHeaderSpaceLayout(TrendingViewHolder holder) {
            return holder.headerSpaceLayout;
        }

        public static ImageView getHeadGearImage(TrendingViewHolder holder) {
            return holder.headGearImage;
        }

        public static ImageView getLeftRibbon(TrendingViewHolder holder) {
            return holder.leftRibbon;
        }

        public static ImageView getRightRibbon(TrendingViewHolder holder) {
            return holder.rightRibbon;
        }

        public static LinearLayout getIhaLayout(TrendingViewHolder holder) {
            return holder.ihaLayout;
        }

        public static ImageView getProImage(TrendingViewHolder holder) {
            return holder.proImage;
        }
    }

    /**
     * Used for types 15 and 16: a horizontal list, a title, and the rank and completion boxes.
     */
    public class SegmentCarouselHolder extends RecyclerView.ViewHolder {
        public RecyclerView segmentRecycler;
        public TextView segmentTitleText;
        public LinearLayout segmentRankLayout;
        public LinearLayout completionScoreLayout;
        public LinearLayout memoryScoreLayout;
        public SegmentCarouselHolder(View view) {
            super(view);
            segmentRecycler = (RecyclerView) view.findViewById(R.id.hw_segment_recycler_view);
            segmentTitleText = (TextView) view.findViewById(R.id.hwSegmentTitleTV);
            segmentRankLayout = (LinearLayout) view.findViewById(R.id.SegmentRankLL);
            completionScoreLayout = (LinearLayout) view.findViewById(R.id.completionScoreLL);
            memoryScoreLayout = (LinearLayout) view.findViewById(R.id.memoryScoreLL);
        }

        public static LinearLayout getSegmentRankLayout(SegmentCarouselHolder holder) {
            return holder.segmentRankLayout;
        }

        public static LinearLayout getCompletionScoreLayout(SegmentCarouselHolder holder) {
            return holder.completionScoreLayout;
        }

        public static RecyclerView getSegmentRecycler(SegmentCarouselHolder holder) {
            return holder.segmentRecycler;
        }

        public static TextView getSegmentTitleText(SegmentCarouselHolder holder) {
            return holder.segmentTitleText;
        }
    }

    /**
     * Type-4 row holding one horizontal list.
     */
    public class CarouselHolder extends RecyclerView.ViewHolder {
        public RecyclerView carousalRecycler;
        public CarouselHolder(@NonNull View itemView) {
            super(itemView);
            carousalRecycler = (RecyclerView) itemView.findViewById(R.id.homeworkcarousal_recycler_view);
        }

        public static RecyclerView getCarousalRecycler(CarouselHolder holder) {
            return holder.carousalRecycler;
        }
    }

    /**
     * Tile views looked up by the same ids as Tile3Holder.
     */
    public class TileViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView descriptionText;
        public ImageView tileImage;
        public RelativeLayout rootTileLayout;

        public TileViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tileTitle);
            descriptionText = (TextView) view.findViewById(R.id.tileDescription);
            tileImage = (ImageView) view.findViewById(R.id.tileImage);
            rootTileLayout = (RelativeLayout) view.findViewById(R.id.rootTile);
        }

        public static RelativeLayout getRootTileLayout(TileViewHolder holder) {
            return holder.rootTileLayout;
        }

        public static ImageView getTileImage(TileViewHolder holder) {
            return holder.tileImage;
        }

        public static TextView getTitleText(TileViewHolder holder) {
            return holder.titleText;
        }

        public static TextView getDescriptionText(TileViewHolder holder) {
            return holder.descriptionText;
        }
    }

    /**
     * Type-2 task tile views, bound in case 2 and faded by removeHWTileWithAnimation.
     */
    public class CommonHomeworkHolder extends RecyclerView.ViewHolder {
        public ImageView tileLogoImage;
        public RelativeLayout tileLogoLayout;
        public RelativeLayout tileImageLayout;
        public ImageView tileImageCutOut;
        public ImageView tileImage;
        public ImageView tileBigImage;

        public TextView titleText;
        public TextView descriptionText;
        public TextView bonusCoins;
        public TextView activityType;
        public CardView outerContainer;

        public RelativeLayout tileRootLayout;
        public RelativeLayout innerContainer;
        public FrameLayout doneIcon;
        public TextView bonusCoinsWon;
        public ImageView impressionImage;
        /**
         * applyHomeworkSkin receives tileDeposit1 as the top decoration image and tileDeposit2 as
         * the bottom one.
         */
        public ImageView tileDeposit1;
        public ImageView tileDeposit2;
        public RelativeLayout tileOuterLayout;
        /**
         * Passed to onTaskClicked together with the tile when the tile is tapped.
         */
        public ImageView dummyAnimImage;

        public CommonHomeworkHolder(View view) {
            super(view);
            tileLogoImage = (ImageView) view.findViewById(R.id.tileLogoImage);
            tileLogoLayout = (RelativeLayout) view.findViewById(R.id.tileLogoLayout);
            tileImageLayout = (RelativeLayout) view.findViewById(R.id.tileImageLayout);
            tileImageCutOut = (ImageView) view.findViewById(R.id.tileImageCutOut);
            tileImage = (ImageView) view.findViewById(R.id.tileImage);
            tileBigImage = (ImageView) view.findViewById(R.id.tileBigImage);
            titleText = (TextView) view.findViewById(R.id.tileTitle);
            descriptionText = (TextView) view.findViewById(R.id.tileDescription);
            bonusCoins = (TextView) view.findViewById(R.id.bonusCoins);
            activityType = (TextView) view.findViewById(R.id.activityType);
            outerContainer = (CardView) view.findViewById(R.id.outerContainer);
            tileRootLayout = (RelativeLayout) view.findViewById(R.id.tileRootView);
            innerContainer = (RelativeLayout) view.findViewById(R.id.innerContainer2);
            doneIcon = (FrameLayout) view.findViewById(R.id.doneIcon);
            bonusCoinsWon = (TextView) view.findViewById(R.id.bonusCoinsWon);
            impressionImage = (ImageView) view.findViewById(R.id.impressionImage);
            tileDeposit1 = (ImageView) view.findViewById(R.id.tileDeposit1);
            tileDeposit2 = (ImageView) view.findViewById(R.id.tileDeposit2);
            tileOuterLayout = (RelativeLayout) view.findViewById(R.id.tileOuter);
            dummyAnimImage = (ImageView) view.findViewById(R.id.dummyAnimView);
        }

        public static FrameLayout getDoneIcon(CommonHomeworkHolder holder) {
            return holder.doneIcon;
        }

        public static CardView getOuterContainer(CommonHomeworkHolder holder) {
            return holder.outerContainer;
        }

        public static RelativeLayout getTileRootLayout(CommonHomeworkHolder holder) {
            return holder.tileRootLayout;
        }

        public static ImageView getTileImageCutOut(CommonHomeworkHolder holder) {
            return holder.tileImageCutOut;
        }

        public static TextView getTitleText(CommonHomeworkHolder holder) {
            return holder.titleText;
        }

        public static TextView getDescriptionText(CommonHomeworkHolder holder) {
            return holder.descriptionText;
        }

        public static TextView getBonusCoins(CommonHomeworkHolder holder) {
            return holder.bonusCoins;
        }

        public static TextView getActivityType(CommonHomeworkHolder holder) {
            return holder.activityType;
        }

        public static TextView getBonusCoinsWon(CommonHomeworkHolder holder) {
            return holder.bonusCoinsWon;
        }

        public static ImageView getTileBigImage(CommonHomeworkHolder holder) {
            return holder.tileBigImage;
        }

        public static RelativeLayout getTileLogoLayout(CommonHomeworkHolder holder) {
            return holder.tileLogoLayout;
        }

        public static ImageView getTileLogoImage(CommonHomeworkHolder holder) {
            return holder.tileLogoImage;
        }

        public static RelativeLayout getTileImageLayout(CommonHomeworkHolder holder) {
            return holder.tileImageLayout;
        }

        public static ImageView getTileImage(CommonHomeworkHolder holder) {
            return holder.tileImage;
        }

        public static ImageView getDummyAnimImage(CommonHomeworkHolder holder) {
            return holder.dummyAnimImage;
        }

        public static RelativeLayout getInnerContainer(CommonHomeworkHolder holder) {
            return holder.innerContainer;
        }

        public static ImageView getTileDeposit1(CommonHomeworkHolder holder) {
            return holder.tileDeposit1;
        }

        public static ImageView getTileDeposit2(CommonHomeworkHolder holder) {
            return holder.tileDeposit2;
        }

        public static RelativeLayout getTileOuterLayout(CommonHomeworkHolder holder) {
            return holder.tileOuterLayout;
        }
    }

    /**
     * Type-1 header views, including the help badge for the daily error code.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout headerHwHelpLayout;
        public TextView headerText;
        public TextView headerSubText;
        public RelativeLayout topHeaderBar;
        public TextView headerHwHelpText;

        public HeaderViewHolder(View view) {
            super(view);
            headerHwHelpLayout = (RelativeLayout) view.findViewById(R.id.headerHWHelp);
            headerText = (TextView) view.findViewById(R.id.headerText);
            headerSubText = (TextView) view.findViewById(R.id.headerSubText);
            topHeaderBar = (RelativeLayout) view.findViewById(R.id.topHeaderBar);
            headerHwHelpText = (TextView) view.findViewById(R.id.headerHWHelpTV);
        }

        public static RelativeLayout getHeaderHwHelpLayout(HeaderViewHolder holder) {
            return holder.headerHwHelpLayout;
        }

        public static TextView getHeaderHwHelpText(HeaderViewHolder holder) {
            return holder.headerHwHelpText;
        }

        public static RelativeLayout getTopHeaderBar(HeaderViewHolder holder) {
            return holder.topHeaderBar;
        }

        public static TextView getHeaderText(HeaderViewHolder holder) {
            return holder.headerText;
        }

        public static TextView getHeaderSubText(HeaderViewHolder holder) {
            return holder.headerSubText;
        }
    }
}
