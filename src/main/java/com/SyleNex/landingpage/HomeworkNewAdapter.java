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

public class HomeworkNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public CAAppCompatActivity activity;
    public ArrayList<TileObject> tiles;
    public Typeface thinTypeface;
    public static String renderBroadcast = "com.sylenex.avatar.rendered";


    public HomeworkNew homework;
    public int lastPosition = -1;
    public RecyclerView recyclerView;
    public Typeface condensedBoldTypeface;
    public Typeface lightTypeface;
    public DisplayMetrics displayMetrics;
    public DatabaseInterface database;
    public float density = 0;
    public float screenDpWidth = 0;
    public float screenHeight = 0;
    public String country = CAUtility.getCountry(TimeZone.getDefault());
    public int headerIndex = -1;
    public boolean isFlipping = false;
    public boolean shouldstartAutoFlip = true;

    public Runnable flipperRunable;
    public boolean bannerNotified = false;
    /**
     * The same folder is spelled out literally in downloadBannerImages, so both must change
     * together.
     */
    public final String carouselImagePath = "/CaraousalImages/";
    public String avatarName = "";
    public boolean animationEnabled = false;
    public CAFragmentComicAvatar avatarFragment;
    public boolean isANimating = false;
    public Handler mHandler;
    public AlertDialog alertDialog;

    public HomeworkNewAdapter(CAAppCompatActivity activity, ArrayList<TileObject> tiles, int headerIndex, HomeworkNew homework, RecyclerView recyclerView) {
        this.activity = activity;
        this.tiles = tiles;
        this.headerIndex = headerIndex;
        this.homework = homework;
        this.recyclerView = recyclerView;
        Log.d("HWScreenKeysRevamp", "insied constructor : " + tiles + " ; " + headerIndex);
        Display display = activity.getWindowManager().getDefaultDisplay();
        thinTypeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        condensedBoldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        density = activity.getResources().getDisplayMetrics().density;
        // Width and height are stored in dp. For example, 1080 px at density 3 gives 360 dp.
        screenDpWidth = displayMetrics.widthPixels / density;
        // Despite its name, screenHeight is in dp, not pixels.
        screenHeight = displayMetrics.heightPixels / density;
        database = new DatabaseInterface(activity);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /*------------------------------- Accessors used by the inner classes -------------*/
    public static String accessGetSessionList(HomeworkNewAdapter adapter) {
        return adapter.getSessionList();
    }

    /**
     * This returns the adapter's own list, not a copy, so changes made through it change the
     * adapter.
     */
    public static ArrayList accessTiles(HomeworkNewAdapter adapter) {
        return adapter.tiles;
    }

    public static CAAppCompatActivity accessActivity(HomeworkNewAdapter adapter) {
        return adapter.activity;
    }

    public static void accessSendTileImpression(HomeworkNewAdapter adapter, JSONArray tileArr, int position) {
        adapter.sendTileImpression(tileArr, position);
    }

    public static String accessCountry(HomeworkNewAdapter adapter) {
        return adapter.country;
    }

    public static void accessShowFormattedCount(HomeworkNewAdapter adapter, int number, TextView view, TextView view1) {
        adapter.showFormattedCount(number, view, view1);
    }

    public static int accessLastPosition(HomeworkNewAdapter adapter) {
        return adapter.lastPosition;
    }

    /**
     * Like the other setters here, this returns the value it stored, so a call can be used inside
     * an expression.
     */
    public static int accessSetLastPosition(HomeworkNewAdapter adapter, int lastPosition) {
        adapter.lastPosition = lastPosition;
        return lastPosition;
    }

    public static boolean accessHasIncompleteHomework(HomeworkNewAdapter adapter) {
        return adapter.hasIncompleteHomework();
    }

    public static boolean accessSetBannerNotified(HomeworkNewAdapter adapter, boolean bannerNotified) {
        adapter.bannerNotified = bannerNotified;
        return bannerNotified;
    }

    public static Typeface accessLightTypeface(HomeworkNewAdapter adapter) {
        return adapter.lightTypeface;
    }

    public static void accessLoadEarningsData(HomeworkNewAdapter adapter, TextView petBottom, TextView joinBottom, TextView earningBottom, TextView ticketBottom,
            TextView prizeBottom, ImageView headerImageView, RelativeLayout insideWrapper) {
        adapter.loadEarningsData(petBottom, joinBottom, earningBottom, ticketBottom, prizeBottom, headerImageView, insideWrapper);
    }

    public static void accessShowCreditsLeft(HomeworkNewAdapter adapter, TextView creditsTV, TextView startDateTV) {
        adapter.showCreditsLeft(creditsTV, startDateTV);
    }

    public static void accessSendFlipperClickEvent(HomeworkNewAdapter adapter, String iField, String iViewName) {
        adapter.sendFlipperClickEvent(iField, iViewName);
    }

    public static void accessSendFlipperViewEvent(HomeworkNewAdapter adapter, String iField, String iViewName, ImageView headerImageView) {
        adapter.sendFlipperViewEvent(iField, iViewName, headerImageView);
    }

    public static void accessLoadFlipperAd(HomeworkNewAdapter adapter, LinearLayout layout, String iField, String jField, String iView, String jView,
            boolean forAdd) {
        adapter.loadFlipperAd(layout, iField, jField, iView, jView, forAdd);
    }

    public static void accessDownloadBannerImages(HomeworkNewAdapter adapter, JSONArray banners) {
        adapter.downloadBannerImages(banners);
    }

    public static JSONArray accessFilterBannerArray(HomeworkNewAdapter adapter, JSONArray banners) {
        return adapter.filterBannerArray(banners);
    }

    public static void accessConfigureBannerViewHolder(HomeworkNewAdapter adapter, BannerViewHolder holder, JSONArray banners) {
        adapter.configureBannerViewHolder(holder, banners);
    }

    public static void accessStartAutoFlip(HomeworkNewAdapter adapter, ViewPager pager, JSONArray banners, LinearLayout dotsLayout) {
        adapter.startAutoFlip(pager, banners, dotsLayout);
    }

    public static float accessScreenHeight(HomeworkNewAdapter adapter) {
        return adapter.screenHeight;
    }

    public static CAFragmentComicAvatar accessAvatarFragment(HomeworkNewAdapter adapter) {
        return adapter.avatarFragment;
    }

    public static CAFragmentComicAvatar accessSetAvatarFragment(HomeworkNewAdapter adapter, CAFragmentComicAvatar avatarFragment) {
        adapter.avatarFragment = avatarFragment;
        return avatarFragment;
    }

    public static boolean accessAnimationEnabled(HomeworkNewAdapter adapter) {
        return adapter.animationEnabled;
    }

    public static void accessOpenDeeplink(HomeworkNewAdapter adapter, String url) {
        adapter.openDeeplink(url);
    }

    public static float accessScreenDpWidth(HomeworkNewAdapter adapter) {
        return adapter.screenDpWidth;
    }

    public static float accessDensity(HomeworkNewAdapter adapter) {
        return adapter.density;
    }

    public static void accessRefreshAdapter(HomeworkNewAdapter adapter) {
        adapter.refreshAdapter();
    }

    public final void addBannerFragments(BannerViewHolder holder, String bannerData) {
        Log.d("HEADERREVAMPNN", "inside addBannerFragmnets " + bannerData);
        try {
            // The two default banners are added in front before loading. Text that is not a JSON
            // array loads nothing, and only the stack trace is printed.
            JSONArray banners = addDefaultBanners(new JSONArray(bannerData));
            Log.d("HEADERREVAMPNN", "extraHeaderArr is " + banners);
            // The banners are handed to a new thread, so the loader runs off the calling thread.
            new Thread(new HomeworkNewAdapter$BannerLoader(this, banners, holder)).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the default banner and the ticket banner in front of the given banners.
     */
    public final JSONArray addDefaultBanners(JSONArray banners) {
        JSONObject defaultBanner = new JSONObject();
        JSONObject ticketBanner = new JSONObject();
        JSONArray result = new JSONArray();
        try {
            // "bg" is set before the stored details are parsed, so a malformed preference still
            // leaves the banner with a background but without "flipTime".
            ticketBanner.put("bg", "home_screen_header_image_bg");
            JSONObject ticketDetails = new JSONObject(Preferences.get(activity, "TICKET_BANNER_COMPLETE_DETAILS", "{}"));
            // The flip time falls back to 6000 when the key or the whole preference is missing.
            int flipTime = ticketDetails.optInt("flipTime", 6000);
            Log.d("TicketBannerNew", "TicketBanner " + ticketDetails);
            ticketBanner.put("flipTime", flipTime);
            Log.d("TicketBannerNew", "objTicket is " + ticketBanner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            defaultBanner.put("bg", "home_screen_header_image_bg");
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
                // Writing the highest index first makes the array its full size at once and pads
                // the slots below with nulls, which the loop then fills. With three banners the
                // result is [default, ticket, b0, b1, b2]. An empty input gives just [default,
                // ticket].
                result.put(length + 1, banners.get(length - 1));
            }
            // Slots 0 and 1 are set after the shift, so these two banners always lead, whatever
            // the server sent.
            result.put(0, defaultBanner);
            result.put(1, ticketBanner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void applyHomeworkSkin(RelativeLayout tileContainer, ImageView skinTopImage, ImageView skinBottomImage, RelativeLayout tileContent, int position) {
        String skinData = Preferences.get(activity, "HOMEWORK_SCREEN_SKIN", "{}");
        try {
            JSONObject skin = new JSONObject(skinData);
            if (HomeworkUtility.checkIfBannerExpired(skin.optString("startDateVal", ""),
                    skin.optString("endDateVal", ""))) {
                return;
            }
            try {
                JSONObject tileObj = skin.optJSONObject("tiles");
                Log.d("SnowCase", position + " tileObj " + tileObj);
                // Skin entries are keyed by the tile position as a string, such as "3". If the
                // skin has no "tiles" object, this lookup throws and the outer catch leaves the
                // tile unchanged.
                if (tileObj.has("" + position)) {
                    JSONArray skinItems = tileObj.getJSONArray("" + position);
                    for (int index = 0; index < skinItems.length(); index++) {
                        JSONObject skinItem = skinItems.getJSONObject(index);
                        // Each skin item is applied one second later, on the thread that called
                        // this method. The container height is read only then; a height of 0 would
                        // give the bottom image a negative top margin.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int height = tileContainer.getHeight();
                                Log.d("SnowCase", "heightCon " + height);
                                try {
                                    // Offsets are given in dp and scaled by density. For example,
                                    // top 20 at density 3 gives 60 px.
                                    int top = (int) (skinItem.optInt("top", 0) * HomeworkNewAdapter.accessDensity(HomeworkNewAdapter.this));
                                    int left = (int) (skinItem.optInt("left", 0) * HomeworkNewAdapter.accessDensity(HomeworkNewAdapter.this));
                                    int right = (int) (skinItem.optInt("right", 0) * HomeworkNewAdapter.accessDensity(HomeworkNewAdapter.this));
                                    int bottom = (int) (skinItem.optInt("bottom", 0)
                                            * HomeworkNewAdapter.accessDensity(HomeworkNewAdapter.this));
                                    String imageName = skinItem.optString("imageName");
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tileContent.getLayoutParams();
                                    // This sets the left, right and bottom padding to 0 as well as
                                    // the top. When a position has several items, the last one run
                                    // sets the final padding and margins.
                                    tileContent.setPadding(0, top, 0, 0);
                                    tileContent.setLayoutParams(layoutParams);
                                    // The bottom image is shown in both branches. The top image is
                                    // shown only when "bottom" is 0.
                                    skinBottomImage.setVisibility(View.VISIBLE);
                                    // "bottom" is only tested for zero to choose the image. Its
                                    // size plays no part in placement.
                                    if (bottom != 0) {
                                        // With no image name, the margins are still applied, but
                                        // no image is loaded into the view.
                                        if (!TextUtils.isEmpty(imageName)) {
                                            String imagePath = HomeworkNewAdapter.accessActivity(HomeworkNewAdapter.this).getFilesDir()
                                                    + "/hwSkin/" + imageName;
                                            Glide.with(HomeworkNewAdapter.accessActivity(HomeworkNewAdapter.this)).load(imagePath).into(skinBottomImage);
                                        }
                                        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) skinBottomImage.getLayoutParams();
                                        Log.d("SnowCase", "top " + top + " ; " + left);
                                        imageParams.leftMargin = left;
                                        imageParams.rightMargin = right;
                                        // With height 600, top 60 and density 3, the margin is 600
                                        // - 60 - 18 = 522 px.
                                        imageParams.topMargin = (int) (height - top
                                                - HomeworkNewAdapter.accessDensity(HomeworkNewAdapter.this) * 6.0F);
                                        skinBottomImage.setLayoutParams(imageParams);
                                    } else {
                                        skinTopImage.setVisibility(View.VISIBLE);
                                        if (!TextUtils.isEmpty(imageName)) {
                                            String imagePath = HomeworkNewAdapter.accessActivity(HomeworkNewAdapter.this).getFilesDir()
                                                    + "/hwSkin/" + imageName;
                                            Glide.with(HomeworkNewAdapter.accessActivity(HomeworkNewAdapter.this)).load(imagePath).into(skinTopImage);
                                        }
                                        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) skinTopImage.getLayoutParams();
                                        Log.d("SnowCase", "top " + top + " ; " + left);
                                        imageParams.leftMargin = left;
                                        imageParams.rightMargin = right;
                                        // With top 60 and density 3, the margin is 60 - 9 = 51 px.
                                        imageParams.topMargin = (int) (top
                                                - HomeworkNewAdapter.accessDensity(HomeworkNewAdapter.this) * 3.0F);
                                        skinTopImage.setLayoutParams(imageParams);
                                    }
                                } catch (Exception e) {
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
        int incompleteCount = 0;
        try {
            JSONArray homeworkArr = new JSONObject(Preferences.get(activity, "DAILY_HOMEWORK", "{}")).optJSONArray("HW");
            incompleteCount = 0;
            if (homeworkArr != null) {
                for (int index = 0; index < homeworkArr.length(); index++) {
                    // An entry without "taskCompleted" counts as incomplete.
                    if (!homeworkArr.getJSONObject(index).optBoolean("taskCompleted", false)) {
                        incompleteCount++;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ExtraTileLiveNew", "incomplete count " + incompleteCount);
        // A missing "HW" array also gives false.
        return incompleteCount != 0;
    }

    public final void openDeeplink(String url) {
        Intent intent = new Intent(activity, NewDeeplinkUtility.class);
        // The flag is passed as the string "true", not as a boolean extra, so the receiver must
        // read it as a string.
        intent.putExtra("isCalledFromApp", "true");
        intent.putExtra("url", url);
        activity.startActivity(intent);
        activity.overridePendingTransition(com.helloenglish.ielts.R.anim.unlimited_practice_popup_top_in,
                com.helloenglish.ielts.R.anim.unlimited_practice_popup_top_out);
    }

    public final void configureBannerViewHolder(BannerViewHolder holder, JSONArray banners) {
        Log.d("HEADERREVAMPNN", "banner length is " + banners.length() + " ; " + shouldstartAutoFlip + " ; " + bannerNotified);
        if (banners.length() >= 0) {
            if (banners.length() >= 2) {
                // Dots are rebuilt on every bind and only when there are at least two banners. A
                // single banner shows no indicator.
                BannerViewHolder.getDotsLayout(holder).removeAllViews();
                for (int index = 0; index < banners.length(); index++) {
                    ImageView dot = (ImageView) LayoutInflater.from(BannerViewHolder.getDotsLayout(holder).getContext())
                            .inflate(com.helloenglish.ielts.R.layout.circle_layout, BannerViewHolder.getDotsLayout(holder), false);
                    // The dot count is 0 only while the first dot is being added, so only the
                    // first dot starts out green.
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
            holder.bannerPager.setOffscreenPageLimit(1);
            holder.bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Taking the pager position modulo the banner count maps positions past the
                    // end back onto a dot.
                    int selected = position % banners.length();
                    Log.d("HEADERREVAMPNN", selected + "Inside onAPP " + position + " ; " + BannerViewHolder.getDotsLayout(holder).getChildCount());
                    for (int index = 0; index < BannerViewHolder.getDotsLayout(holder).getChildCount(); index++) {
                        ImageView childAt = (ImageView) BannerViewHolder.getDotsLayout(holder).getChildAt(index);
                        if (index == selected) {
                            childAt.setColorFilter(ContextCompat.getColor(HomeworkNewAdapter.accessActivity(HomeworkNewAdapter.this),
                                    com.helloenglish.ielts.R.color.ca_green));
                        } else {
                            childAt.setColorFilter(ContextCompat.getColor(HomeworkNewAdapter.accessActivity(HomeworkNewAdapter.this),
                                    com.helloenglish.ielts.R.color.grey_a));
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {}

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            });
            holder.bannerPager.setAdapter(new BannerAdapter(activity, banners));
            if (!bannerNotified) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("HEADERREVAMPNN", "Callednotify");
                        // The flag is set before notifying, so the rebind of item 0 that follows
                        // does not schedule this refresh again.
                        HomeworkNewAdapter.accessSetBannerNotified(HomeworkNewAdapter.this, true);
                        HomeworkNewAdapter.this.notifyItemChanged(0);
                    }
                }, 2000L);
            }
            // Swiping is turned on only when there is more than one banner to move between.
            if (banners.length() > 1) {
                holder.bannerPager.setEnabled(true);
            } else {
                holder.bannerPager.setEnabled(false);
            }
            // Auto flip needs at least one banner and is skipped while shouldstartAutoFlip is
            // false.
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
        int index = 0;
        try {
            for (; index < banners.length(); index++) {
                String imageUrl = banners.getJSONObject(index).optString("bg");
                if (TextUtils.isEmpty(imageUrl)) {
                    // The first banner without "bg" stops the whole download loop, so banners
                    // after it are never fetched.
                    return;
                }
                // The file name is the text after the last run of slashes. A "bg" with no slash,
                // like the default banners' resource name, is used whole.
                String[] urlParts = String.valueOf(imageUrl).split("[/]+");
                String imageName = urlParts[urlParts.length - 1];
                Log.d("ImageBAckupDownload", "imageName is : " + imageName);
                String imagePath = activity.getFilesDir() + "/CaraousalImages/images/" + imageName;
                // A file that already exists is never fetched again, even if the image behind the
                // same URL changes.
                if (!new File(imagePath).exists()) {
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

    public final String getSessionList() {
        String sessionList = "";
        ArrayList<CAServerParameter> params = new ArrayList<>();
        new JSONObject();
        params.add(new CAServerParameter("student_chat", "true"));
        // The application context comes from FacebookSdk instead of the activity, so the request
        // holds no reference to the activity.
        params.add(new CAServerParameter("email", UserEarning.getUserId(FacebookSdk.getApplicationContext())));
        try {
            // Any failure in the request or in parsing returns an empty string rather than
            // throwing.
            String response = CAServerInterface.callPHPActionSync(FacebookSdk.getApplicationContext(), "getSessionList", params);
            JSONObject responseObj = new JSONObject(response);
            // The result is the "success" object as JSON text. A response without that key also
            // yields an empty string.
            if (responseObj.has("success")) {
                sessionList = responseObj.getJSONObject("success").toString();
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        return sessionList;
    }

}
