package com.SyleNex.landingpage;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAAppCompatActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAKeysUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.japanese.english.LoginPopup;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.japanese.english.UserRankService;
import com.SyleNex.practice.articemeaning.ArticleMeaning;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.SyleNex.premium.allcourses.AllCoursesAdapter;
import com.SyleNex.premium.allcourses.CoursesAnalyticsUtility;
import com.SyleNex.premium.allcourses.PremiumCourseDetailsActivity;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.teachers.CACreditsHistory;
import com.SyleNex.user.profile.UserProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.FacebookSdk;
import com.helloenglish.ielts.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the homework screen. Each row's view type picks both the holder class and the case
 * in onBindViewHolder, so a type paired with the wrong holder throws ClassCastException on the
 * cast.
 */
public class HomeworkNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public HomeworkNew homework;
    public ArrayList<TileObject> tiles;
    public Handler mHandler;
    public Runnable flipperRunable;
    public boolean shouldstartAutoFlip = true;
    public boolean isFlipping = false;
    public CAFragmentComicAvatar avatarFragment;
    public String avatarName;
    public DatabaseInterface database;
    public boolean bannerNotified = false;
    public float density = 0;
    public float screenDpWidth = 0;
    public float screenHeight = 0;
    public DisplayMetrics displayMetrics;
    public Typeface primaryTypeface, condensedBoldTypeface, lightTypeface;
    public CAAppCompatActivity activity;

    public class Tile3Holder extends RecyclerView.ViewHolder {
        public TextView tileTitle;
        public TextView descriptionText;
        public ImageView tileImage;
        public RelativeLayout rootLayout;

        public Tile3Holder(View view) {
            super(view);
            tileTitle = (TextView) view.findViewById(R.id.tileTitle);
            descriptionText = (TextView) view.findViewById(R.id.tileDescription);
            tileImage = (ImageView) view.findViewById(R.id.tileImage);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootTile);
        }
    }

    public class UserHeaderHolder extends RecyclerView.ViewHolder {
        public CACircularImageView userImage;

        public UserHeaderHolder(View view) {
            super(view);
            userImage = (CACircularImageView) view.findViewById(R.id.userImage);
        }
    }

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
    }

    public class ButtonLayoutHolder extends RecyclerView.ViewHolder {
        public Button completedButton;
        public TextView upgradeProText;

        public ButtonLayoutHolder(View view) {
            super(view);
            completedButton = (Button) view.findViewById(R.id.hwCompletedButton);
            upgradeProText = (TextView) view.findViewById(R.id.upgradePro);

            // Visibility is chosen once, when the holder is created, from the pro flag; binding
            // type 6 does not change it. As an inner class, this holder reads the adapter's
            // activity.
            if (Preferences.get(activity, "IS_PRO_USER", false)) {
                completedButton.setVisibility(View.VISIBLE);
                upgradeProText.setVisibility(View.GONE);
            } else {
                completedButton.setVisibility(View.GONE);
                upgradeProText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This holder looks up no views and serves rows that need no binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public class CarouselHolder extends RecyclerView.ViewHolder {
        public RecyclerView carousalRecycler;

        public CarouselHolder(View view) {
            super(view);
            carousalRecycler = (RecyclerView) view.findViewById(R.id.homeworkcarousal_recycler_view);
        }
    }

    public class WinKeysHolder extends RecyclerView.ViewHolder {
        public RecyclerView keysRecycler;
        public LinearLayout earnKeysRootLayout;
        public TextView keysHeader;

        public WinKeysHolder(View view) {
            super(view);
            keysRecycler = (RecyclerView) view.findViewById(R.id.win_keys_recycler_view);
            earnKeysRootLayout = (LinearLayout) view.findViewById(R.id.earnKeysRootView);
            keysHeader = (TextView) view.findViewById(R.id.winKeysHeader);
        }
    }

    public class ExtraBannerHolder extends RecyclerView.ViewHolder {
        public ImageView extraImage;

        public ExtraBannerHolder(View view) {
            super(view);
            extraImage = (ImageView) view.findViewById(R.id.extraIV);
        }
    }

    public class ProgressHolder extends RecyclerView.ViewHolder {
        public LinearLayout progressRootLayout;

        public ProgressHolder(View view) {
            super(view);
            progressRootLayout = (LinearLayout) view.findViewById(R.id.progressRootView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Log.d("DEBUGGNEWEW", "binddd " + position);
        // Types 0 to 16 are bound below. Any other type binds nothing.
        int viewType = holder.getItemViewType();

        switch (viewType) {

            // header banner with flipper, earnings and user image
            case 0: {
                Log.d("HeaderBannerFlipper", "inside case 0 " + isFlipping + " ; " + shouldstartAutoFlip);
                HeaderBannerHolder bannerHolder = (HeaderBannerHolder) holder;
                final JSONArray bannerImpressionURLArray = new JSONArray();
                LayoutInflater layoutInfater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                int totalBannerAdded = 0;
                String extraHeadersVal = Preferences.get(FacebookSdk.getApplicationContext(), "USER_HEADER_BANNER_INFO", "[]");
                try {
                    final JSONArray dataArray = new JSONArray(extraHeadersVal);
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject extraObj = dataArray.getJSONObject(i);
                        // getString throws when "imagePath" is missing, which jumps to the catch
                        // below and drops every banner after it. The other keys use opt with
                        // defaults, e.g. flipTime 6000 ms.
                        final String imageUrl = extraObj.getString("imagePath");
                        final String bgUrl = extraObj.optString("bg");
                        final String ctaLink = extraObj.optString("cta");
                        String startDate = extraObj.optString("startDateVal", "");
                        String endDate = extraObj.optString("endDateVal", "");
                        String bannerImpressionURL = extraObj.optString("impressionUrl", "");
                        final int flipTime = extraObj.optInt("flipTime", 6000);
                        final String flipId = extraObj.optString("flipId");
                        // Only a banner for which checkIfBannerExpired returns false is inflated
                        // and counted.
                        boolean val = HomeworkUtility.checkIfBannerExpired(startDate, endDate);
                        if (!val) {
                            totalBannerAdded++;
                            final RelativeLayout layout = (RelativeLayout) layoutInfater.inflate(R.layout.view_carousal, null);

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

                            // A banner joins the flipper only after its background bitmap arrives.
                            // A banner with no "bg" is counted in totalBannerAdded but never
                            // shown.
                            if (!TextUtils.isEmpty(bgUrl)) {
                                Glide.with(activity)
                                        .asBitmap()
                                        .load(bgUrl)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                if (resource != null) {
                                                    ImageView imageBg = layout.findViewById(R.id.imageBG);
                                                    imageBg.setImageBitmap(resource);
                                                    JSONObject impressionJsonObject = new JSONObject();
                                                    try {
                                                        impressionJsonObject.put("impressionURL", bannerImpressionURL);
                                                        impressionJsonObject.put("flipTime", flipTime);
                                                        impressionJsonObject.put("flipId", flipId);
                                                        bannerImpressionURLArray.put(impressionJsonObject);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Views are added from Glide's callback, so the
                                                    // flipper order follows load completion, not array
                                                    // order.
                                                    bannerHolder.flipper.addView(layout);
                                                }
                                            }
                                        });
                            }
                        }
                        // This check sits inside the loop, so the first active banner triggers it.
                        // shouldstartAutoFlip is cleared first so the rebind of position 0 does
                        // not notify again and loop. It assumes this header is tile 0.
                        if (shouldstartAutoFlip && totalBannerAdded > 0) {
                            shouldstartAutoFlip = false;
                            notifyItemChanged(0);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                bannerHolder.headerCreditSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CACreditsHistory.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });

                try {
                    // tiles.get throws when the position is out of range. The catch lets the rest
                    // of the header still bind.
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
                        // A GCM login opens the login popup instead of refreshing the rank.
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
                            Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                            bannerHolder.refreshRankImage.startAnimation(rotation);
                            Intent updateIntent = new Intent();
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
                    Bitmap header_bg = tiles.get(position).imageBanner;
                    if (header_bg != null) {
                        bannerHolder.flip2Image.setImageBitmap(header_bg);
                    } else {
                        bannerHolder.flip2Image.setImageResource(R.drawable.home_screen_header_image_bg);
                    }
                } catch (Exception e) {
                    CAUtility.printStackTrace(e);
                }


                // The refresh icon replaces the rank text while the refresh flag is set or the
                // login type is GCM.
                if (Preferences.get(activity, "SHOULD_SHOW_REFRESH_RANK_ICON", false) || "GCM".equalsIgnoreCase(Preferences.get(activity, "LOGIN_TYPE_NEW", ""))) {
                    bannerHolder.headerRankRefresh.setVisibility(View.VISIBLE);
                    bannerHolder.flip1Text1.setVisibility(View.GONE);
                    bannerHolder.flip1SubText1.setVisibility(View.GONE);
                } else {
                    bannerHolder.headerRankRefresh.setVisibility(View.GONE);
                    bannerHolder.refreshRankImage.clearAnimation();
                    bannerHolder.flip1Text1.setVisibility(View.VISIBLE);
                    bannerHolder.flip1SubText1.setVisibility(View.VISIBLE);
                }

                loadEarningsData(bannerHolder.flip1Text1, bannerHolder.flip1SubText1, bannerHolder.flip1Head2Text,
                        bannerHolder.flip1Text2, bannerHolder.flip1SubText2, bannerHolder.refreshRankImage,
                        bannerHolder.headerRankRefresh);

                showCreditsLeft(bannerHolder.flip1Text3, bannerHolder.flip1SubText3);

                String userFirstName = Preferences.get(this.activity, "USER_FIRSTNAME", "");
                if (!userFirstName.equals("")) {
                    try {
                        // A name of only spaces splits into an empty array, which throws and is
                        // handled below.
                        userFirstName = userFirstName.split(" ")[0];
                    } catch (Exception e) {
                        // keep the full name when it has no first word
                    }
                }
                // Upper-casing with Locale.US gives the same result on every device locale, e.g.
                // "john smith" becomes "JOHN". An empty or blank name shows "Enter name".
                userFirstName = userFirstName.toUpperCase(Locale.US).trim();
                if ("".equalsIgnoreCase(userFirstName)) {
                    userFirstName = "Enter name";
                }
                bannerHolder.userName.setText(userFirstName);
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
                // getUserImageLink returns the URL, a placeholder resource id and a cache flag,
                // sized to 60 dp in px, e.g. 180 px at density 3.
                Object[] data = CAUtility.getUserImageLink(activity, (int) (60 * density), (int) (60 * density));
                String profileImageUrl = (String) data[0];
                int placeHolder = (int) data[1];
                boolean shouldCacheImage = (boolean) data[2];
                if (CAUtility.isValidString(profileImageUrl)) {
                    // When the flag is false the image skips both disk and memory caches, so a new
                    // picture at the same URL loads fresh.
                    if (shouldCacheImage) {

                        // Returning here ends the whole bind, so the pro badge and typefaces below
                        // are not set once the activity is destroyed.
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
                    // With no URL and no placeholder (0 or less), the image is left as it was.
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

                if (Preferences.get(activity, "IS_PRO_USER", false)) {
                    bannerHolder.proImage.setVisibility(View.VISIBLE);
                } else {
                    bannerHolder.proImage.setVisibility(View.GONE);
                }
                bannerHolder.userName.setTypeface(lightTypeface);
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
                    dataHeaderObj = new JSONObject(tiles.get(position).data);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                try {
                    JSONObject dailyObject = new JSONObject(Preferences.get(activity, "DAILY_HOMEWORK", "{}"));
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    String calendarDate = simpleDateformat.format(calendar.getTime());
                    // The hint applies only when the stored homework id equals today's date in
                    // dd-MM-yyyy. Locale.US keeps the digits ASCII whatever the device locale.
                    if (dailyObject.has("HomeWorkId") && calendarDate.equals(dailyObject.getString("HomeWorkId"))) {
                        // "0" shows a yellow dot and the date-incorrect message, and "1" a red dot
                        // and the already-done message. Any other code, including the default
                        // "-1", hides the hint, so the listener never fires without a message.
                        final String errorCode = dailyObject.optString("hwErrorCode", "-1");

                        headerViewHolder.headerHwHelpLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent hwHelpIntest = new Intent("com.SyleNex.HWExpireClicked");
                                if (errorCode.equals("0")) {
                                    hwHelpIntest.putExtra("dialogMsg", activity.getString(R.string.homework_date_incorrect));
                                } else if (errorCode.equals("1")) {
                                    hwHelpIntest.putExtra("dialogMsg", activity.getString(R.string.homework_already));
                                }
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(hwHelpIntest);
                            }


                        });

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
                    // Landscape margins are an eighth of the screen width on each side, converted
                    // from dp to px; e.g. 800 dp at density 2 gives 200 px. Tiles take 0.75 of the
                    // width, so 0.125 + 0.75 + 0.125 fills the screen.
                    float marginFactor = (float) ((float) screenDpWidth * 0.125F * density);
                    layoutParams1.leftMargin = (int) marginFactor;
                    layoutParams1.rightMargin = (int) marginFactor;
                    headerViewHolder.topHeaderBar.setLayoutParams(layoutParams1);
                }

                String headerString = dataHeaderObj.optString("h");
                String headerSubString = dataHeaderObj.optString("sh");
                headerViewHolder.headerText.setText(headerString);
                headerViewHolder.headerText.getText().toString();
                if (TextUtils.isEmpty(headerSubString)) {
                    headerViewHolder.headerSubText.setVisibility(View.GONE);
                } else {
                    headerViewHolder.headerSubText.setVisibility(View.VISIBLE);
                    headerViewHolder.headerSubText.setText(headerSubString);
                }
                setHeaderTextColor(headerViewHolder.headerText);
                break;
            }

            // homework task tile
            case 2: {
                Log.d("ExtraTileLive", "Case 2 bindHolder " + position);
                CommonHomeworkHolder commonHomeworkHolder = (CommonHomeworkHolder) holder;

                if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layooutParams = ((RelativeLayout.LayoutParams) commonHomeworkHolder.tileOuterLayout.getLayoutParams());
                    layooutParams.width = (int) ((float) screenDpWidth * 0.75F * density);
                    float margin = (float) ((float) screenDpWidth * 0.125F * density);
                    layooutParams.leftMargin = (int) margin;
                    commonHomeworkHolder.tileOuterLayout.setLayoutParams(layooutParams);
                }
                // Colours cycle by adapter position in the order red, green, purple, so header
                // rows shift the pattern. For example, positions 3, 4 and 5 get red, green and
                // purple.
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
                    dataObject = new JSONObject(tiles.get(position).data);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                Log.d("ExtraTileAdapter", position + " data2Obj is " + dataObject);

                String text = null, description = null, category = null, listImageUrl = "", smallImageUrl, logoImageWithText = null, logoImageUrl = null;
                String gradientBg1 = null, gradientBg2 = null;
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
                    // getInt throws when "taskType" or "taskNumber" is missing. The catch then
                    // skips text, images and the click listener, but applySkinTiles below still
                    // runs.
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
                    // With neither "liwithlogo" nor "logo", the list image "li" becomes the big
                    // image.
                    if (TextUtils.isEmpty(logoImageWithText) && TextUtils.isEmpty(logoImageUrl)) {
                        logoImageWithText = listImageUrl;
                    }

                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                    // IllegalArgumentException otherwise. This try catches only JSONException.
                    if (!TextUtils.isEmpty(textColor)) {
                        int color = Color.parseColor(textColor);
                        commonHomeworkHolder.titleText.setTextColor(color);
                        commonHomeworkHolder.descriptionText.setTextColor(color);
                        commonHomeworkHolder.bonusCoins.setTextColor(color);
                        commonHomeworkHolder.activityType.setTextColor(color);
                        commonHomeworkHolder.bonusCoinsWon.setTextColor(color);
                    }

                    // Either colour key being set makes both get parsed, so "bg1" and "bg2" must
                    // both hold colours. The gradient replaces the position colour and hides the
                    // cut-out image.
                    if (!TextUtils.isEmpty(gradientBg1) || !TextUtils.isEmpty(gradientBg2)) {
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor(gradientBg1), Color.parseColor(gradientBg2)});
                        commonHomeworkHolder.tileImageCutOut.setVisibility(View.GONE);
                        gradient.setGradientRadius(1.0F * (float) screenDpWidth * (density) / 3.0f);
                        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        commonHomeworkHolder.tileRootLayout.setBackgroundDrawable(gradient);
                    }

                    int isAnim = dataObject.optInt("isAnimated", 0);
                    String taskCompleted = dataObject.optBoolean("taskCompleted", false) + "";

                    // article tiles fall back to the article's own small image
                    if (nTaskType == 4) {

                        try {
                            JSONArray articleCompleteData = database.getArticleCompleteDataOfIdFromTable(String.valueOf(nDay), "english");
                            String smallImageName = articleCompleteData.getJSONObject(0).getString("smallImageName");
                            String smallImageUrlArticle = ArticleMeaning.BASE_PATH + "images/" + smallImageName;
                            // The article's own image is used only when "si" is empty. Any lookup
                            // failure is ignored and keeps "si".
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

                    // "li_alpha" must parse as a float. It is read inside the delayed runnable,
                    // where a NumberFormatException is outside this try.
                    String alpha = dataObject.optString("li_alpha", "0.54");
                    final String finalAlpha = alpha;

                    // The default "fitCenter" matches none of the upper-case names checked later.
                    // Without "li_scale" the ImageView keeps the scale type from its layout.
                    String scaleType1 = dataObject.optString("li_scale", "fitCenter");
                    final String scaleType = scaleType1;

                    // The logo box is sized from the parent's width 1500 ms later, after layout
                    // has run; before layout getWidth() returns 0. It is 25% wide and 12.5% tall,
                    // e.g. a 1000 px parent gives 250 x 125 px.
                    Handler handler1 = new Handler();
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
                                        // The bitmap is applied 1500 ms after it arrives. Its
                                        // height is matched to the parent's, and the scale type
                                        // and alpha come from the tile data.
                                        handler1.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                holderRef.tileBigImage.setImageBitmap(resource);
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
                        Glide.with(activity).clear(commonHomeworkHolder.tileBigImage);
                    }

                    // "noSmallImage" hides the small image. Any other value, even an empty one,
                    // loads with the task's default placeholder.
                    if (smallImageUrl.equals("noSmallImage")) {
                        commonHomeworkHolder.tileImageLayout.setVisibility(View.GONE);
                    } else {
                        int placeholder = HomeworkUtility.getHomeworkSmallImageDefaultPlaceHolder(activity, nTaskType, nDay);
                        commonHomeworkHolder.tileImageLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(finalGradientBg) && TextUtils.isEmpty(finalGradientBg2)) {
                            commonHomeworkHolder.tileImageCutOut.setVisibility(View.VISIBLE);
                        } else {
                            commonHomeworkHolder.tileImageCutOut.setVisibility(View.GONE);
                        }

                        // challenge tiles show a smaller, padded image
                        if (nTaskType == 41) {
                            // This is a 50 x 50 dp box with 10 dp padding, e.g. at density 2 that
                            // is 100 x 100 px with 20 px padding. The cut-out is always hidden for
                            // this type.
                            RelativeLayout.LayoutParams layooutParams = ((RelativeLayout.LayoutParams) commonHomeworkHolder.tileImageLayout.getLayoutParams());
                            layooutParams.width = (int) ((float) density * 50F);
                            layooutParams.height = (int) ((float) density * 50F);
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

                    // An empty "h", "sh" or "ct" falls back to the HomeworkUtility text for this
                    // task type and number.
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

                    // Defaults to 50 when the key is missing. A value of 0 or less hides the
                    // label.
                    if (bonusCoins > 0) {
                        commonHomeworkHolder.bonusCoins.setVisibility(View.VISIBLE);
                        commonHomeworkHolder.bonusCoins.setText(bonusCoins + " bonus coins");
                    } else {
                        commonHomeworkHolder.bonusCoins.setVisibility(View.GONE);
                    }

                    final int finalTaskType = nTaskType;
                    final int finalDay = nDay;
                    final int finalOrganization = organization;
                    // The cast requires the hosting activity to be a NewMainActivity. With any
                    // other host, the click throws ClassCastException.
                    commonHomeworkHolder.tileOuterLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((NewMainActivity) activity).onTaskClicked(commonHomeworkHolder.tileOuterLayout, finalTaskType, finalDay, false, 1, finalOrganization, finalIsPractice, position, commonHomeworkHolder.dummyAnimImage);
                        }
                    });

                    Log.d("ExtraTileAdapter", "taskCompleted " + taskCompleted + " ; " + isAnim);

                    // Holders are recycled, so the done icon and root visibility are reset on
                    // every bind before a completed tile may start its removal animation.
                    commonHomeworkHolder.doneIcon.setVisibility(View.GONE);
                    commonHomeworkHolder.tileRootLayout.setVisibility(View.VISIBLE);
                    // Only a completed task with isAnimated 0 runs the removal animation; a
                    // missing key counts as 0 here. taskCompleted comes from optBoolean, so it is
                    // always "true" or "false".
                    if (taskCompleted != null && taskCompleted.equals("true") && isAnim == 0) {
                        removeHWTileWithAnimation(commonHomeworkHolder, bonusCoins, position, nTaskType, nDay);
                    }
                } catch (JSONException e) {
                    Log.d("HWScreenKeysRevamp", "Catctccttstctcttxtcx");
                    CAUtility.printStackTrace(e);
                }

                // The skin index is position - 1.
                applySkinTiles(commonHomeworkHolder.tileRootLayout, commonHomeworkHolder.tileDeposit1, commonHomeworkHolder.tileDeposit2, commonHomeworkHolder.tileSkinLayout, position - 1);
                break;
            }

            // tile with a big logo image
            case 3: {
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

                        Glide.with(activity)
                                .load(logoImageWithText1)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false leaves failure handling to Glide.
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


                                        // Returning false lets Glide still put the drawable into
                                        // the target. The runnable only adjusts height, scale and
                                        // alpha afterwards.
                                        return false;
                                    }
                                })
                                .into(tile3Holder.tileImage);
                    } else {
                        if (activity == null) {
                            return;
                        }
                        Glide.with(activity).clear(tile3Holder.tileImage);
                    }

                    // These are the same fallbacks as the task tile. This tile shows no bonus
                    // label.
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
                        // An entry without "tileType" throws and is skipped on its own; the rest
                        // still load.
                        tile.type = dataObject.getString("tileType");
                        String isCompleted = dataObject.optString("taskCompleted", "false");
                        int isAnim = dataObject.optInt("isAnimated", -1);
                        tile.data = dataObject.toString();
                        // The top carousel keeps unfinished tasks and finished ones whose
                        // isAnimated is 0. A finished task without "isAnimated" defaults to -1
                        // here and is dropped.
                        if (isCompleted.equals("false") || isAnim == 0) {
                            arrayList.add(tile);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter and layout manager are built on every bind and given this tile's
                // position.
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
                buttonLayoutHolder.upgradeProText.setPaintFlags(buttonLayoutHolder.upgradeProText.getPaintFlags()
                        | Paint.UNDERLINE_TEXT_FLAG);

                buttonLayoutHolder.upgradeProText.setTypeface(condensedBoldTypeface);

                buttonLayoutHolder.completedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a NewMainActivity host can open the practice tab. With any other
                        // host the button does nothing.
                        if (activity instanceof NewMainActivity) {
                            ((NewMainActivity) activity).openPracticetab();
                        }
                    }
                });

                buttonLayoutHolder.upgradeProText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CAProFeaturesList.class);
                        // "2", which is also the default, opens CAProFeatureListNew. Any other
                        // value opens CAProFeaturesList.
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
                String time = tiles.get(position).time;

                int totalBonusCoins = HomeworkUtility.getTotalBonusCoins(activity);

                if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams layoutParams1 = ((RelativeLayout.LayoutParams) footerTimeHolder.footerLayout.getLayoutParams());
                    float marginFactor = (float) ((float) screenDpWidth * 0.125F * density);
                    layoutParams1.leftMargin = (int) marginFactor;
                    layoutParams1.rightMargin = (int) marginFactor;
                    footerTimeHolder.footerLayout.setLayoutParams(layoutParams1);
                }

                // The bonus count is stored as a string, and Integer.valueOf throws
                // NumberFormatException on anything but an integer.
                int bonusEarned = Integer.valueOf(Preferences.get(activity, "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                String bonusText = String.format(Locale.US, this.activity.getResources().getString(R.string.homework_bonus), bonusEarned, totalBonusCoins);

                JSONObject dailyHomeworkObj = new JSONObject();
                try {
                    dailyHomeworkObj = new JSONObject(Preferences.get(FacebookSdk.getApplicationContext(), "DAILY_HOMEWORK", "{}"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                boolean compSt = HomeworkUtility.isAllNormalTaskCompleted(dailyHomeworkObj);
                Log.d("CompSt", "compst is " + compSt);
                // Once all normal tasks are done the bonus text is not written, so dateText keeps
                // whatever it showed before.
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
                String bottomBannerValue = Preferences.get(FacebookSdk.getApplicationContext(), "USER_BOTTOM_BANNER_INFO", "{}");
                JSONObject bannerObj = new JSONObject();
                try {
                    bannerObj = new JSONObject(bottomBannerValue);
                    // An empty object or an expired banner shows the fallback layout2 instead.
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

                            if (!TextUtils.isEmpty(bgColor)) {
                                bannerHolder1.layout1.setBackgroundColor(Color.parseColor(bgColor));
                            }

                            if (!TextUtils.isEmpty(titleColor)) {
                                bannerHolder1.titleText.setTextColor(Color.parseColor(titleColor));
                            }

                            if (!TextUtils.isEmpty(subTitleColor)) {
                                bannerHolder1.subtitleText.setTextColor(Color.parseColor(subTitleColor));
                            }

                            if (!TextUtils.isEmpty(ctaLink)) {
                                bannerHolder1.layout1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        launchDeeplink(ctaLink);
                                    }
                                });

                                bannerHolder1.ctaButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        launchDeeplink(ctaLink);
                                    }
                                });
                            }

                            bannerHolder1.titleText.setText(title);
                            bannerHolder1.subtitleText.setText(subtitle);
                            if (!TextUtils.isEmpty(ctaText)) {
                                bannerHolder1.ctaButton.setVisibility(View.VISIBLE);
                                bannerHolder1.ctaButton.setText(ctaText);
                            }

                            if (!TextUtils.isEmpty(bottomImage)) {
                                bannerHolder1.bottomImage.setVisibility(View.VISIBLE);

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
                                                // This scales the image to full screen width while
                                                // keeping its aspect ratio. For example, a 600 x 300
                                                // bitmap on a 360 dp screen at density 3 (1080 px)
                                                // gets 300 * 1080 / 600 = 540 px. Multiplying before
                                                // dividing keeps integer precision.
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
                BottomCarouselHolder bottomCarouselHolder = (BottomCarouselHolder) holder;
                long sessionCarouselLastFetchTime = Preferences.get(FacebookSdk.getApplicationContext(), "USER_FOOTER_CAROUSEL_INFO_FETCHED_TIME", 0L);
                long now = System.currentTimeMillis();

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
                        refreshBanners();
                    }
                });

                bottomCarouselHolder.refreshImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CAUtility.isConnectedToInternet(FacebookSdk.getApplicationContext())) {
                            // Only counted when online. An offline tap changes nothing, not even a
                            // toast.
                            homework.cnt++;
                            bottomCarouselHolder.refreshImage.setVisibility(View.GONE);
                            bottomCarouselHolder.progressBar.setVisibility(View.GONE);
                            bottomCarouselHolder.carouselRecycler.setVisibility(View.VISIBLE);
                            bottomCarouselHolder.subText.setVisibility(View.VISIBLE);

                            Thread th = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // refreshVar flips between 0 and 1 on each fetch, and the
                                    // spinner is posted only when it was 0, so every other fetch
                                    // runs without a visible spinner. This thread reads and writes
                                    // it off the main thread.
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
                                    // The session list is fetched on this worker thread and
                                    // written to preferences before the UI is touched, so the
                                    // rebind below reads the new value.
                                    String sessionCarouselJson = getSessionList();

                                    Preferences.put(FacebookSdk.getApplicationContext(), "USER_FOOTER_CAROUSEL_INFO", sessionCarouselJson);

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An empty or "{}" reply shows the no-session text
                                            // here. A filled reply is drawn only by the rebind
                                            // that follows.
                                            if (TextUtils.isEmpty(sessionCarouselJson) || sessionCarouselJson.equals("{}")) {
                                                bottomCarouselHolder.progressBar.setVisibility(View.GONE);
                                                bottomCarouselHolder.noSessionText.setVisibility(View.VISIBLE);
                                                bottomCarouselHolder.subText.setVisibility(View.INVISIBLE);
                                            }
                                            // Rebinding tiles.size() - 1 assumes this carousel is
                                            // the last tile. On that rebind the cnt and 30 s rules
                                            // above decide again whether to fetch.
                                            notifyItemChanged(tiles.size() - 1);
                                        }
                                    });
                                }
                            });
                            th.start();
                        }

                    }
                });

                // homework.cnt is shared across binds. 0 means this carousel has never been
                // fetched, so the first bind fires the refresh click itself. Every online click
                // raises it by one, and -2 marks that automatic refreshing has stopped.
                if (homework.cnt == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        // callOnClick exists from API 15 and runs the listener without the click
                        // sound and accessibility event that performClick adds. The visibility
                        // lines after it overwrite what the listener set.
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
                    // Later binds fetch again only when at least 30000 ms (30 s) have passed since
                    // the stored fetch time. The stamp is written before the branch below is
                    // chosen, so the next automatic attempt is at least another 30 s away
                    // whichever branch runs.
                    Preferences.put(FacebookSdk.getApplicationContext(), "USER_FOOTER_CAROUSEL_INFO_FETCHED_TIME", System.currentTimeMillis());
                    // An automatic fetch also needs refreshVar to be 1 or 2 and cnt to be -1 or 1
                    // to 9. With cnt at 10 or more, or at -2, the cached carousel is reset to "{}"
                    // and only the manual refresh icon is shown.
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
                        homework.cnt = -2;
                        Preferences.put(FacebookSdk.getApplicationContext(), "USER_FOOTER_CAROUSEL_INFO", "{}");
                        bottomCarouselHolder.noSessionText.setVisibility(View.GONE);
                        bottomCarouselHolder.refreshImage.setVisibility(View.VISIBLE);
                        bottomCarouselHolder.progressBar.setVisibility(View.GONE);
                        bottomCarouselHolder.carouselRecycler.setVisibility(View.GONE);
                        bottomCarouselHolder.subText.setVisibility(View.INVISIBLE);
                    }
                }

                String bottonBannerCarouselValue = Preferences.get(FacebookSdk.getApplicationContext(), "USER_FOOTER_CAROUSEL_INFO", "{}");
                JSONObject dataObject3 = new JSONObject();
                try {
                    dataObject3 = new JSONObject(bottonBannerCarouselValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray sessionCarouselArray = new JSONArray();
                try {
                    // getJSONArray and getString throw when "data" or "heading" is missing. The
                    // array then stays empty and the header keeps its old text.
                    sessionCarouselArray = dataObject3.getJSONArray("data");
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
                        // Each session needs a "type" and a "data" object. A bad entry is skipped
                        // on its own.
                        tile.type = dataObj.getString("type");
                        JSONObject data = dataObj.getJSONObject("data");
                        tile.data = data.toString();
                        arrayList1.add(tile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // An empty list, whether from a missing "data" key or only bad entries, shows the
                // refresh icon and the no-session text.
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
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                String bannerData = Preferences.get(FacebookSdk.getApplicationContext(), "USER_HEADER_BANNER_INFO", "[]");
                Log.d("HEADERREVAMPNN", "INside case 10 extraHeadersVal " + bannerData);

                String userFirstName = Preferences.get(this.activity, "USER_FIRSTNAME", "");
                if (!userFirstName.equals("")) {
                    try {
                        // A failed split clears the name here, so it falls back to "Enter name"
                        // like an empty one.
                        userFirstName = userFirstName.split(" ")[0];
                    } catch (Exception e) {
                        userFirstName = "";
                    }
                }
                userFirstName = userFirstName.toUpperCase(Locale.US).trim();
                if ("".equalsIgnoreCase(userFirstName)) {
                    userFirstName = "Enter name";
                }
                bannerViewHolder.userName.setText(userFirstName);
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
                    setupAvatarFrames(bannerViewHolder.containerLayout, bannerViewHolder.avatarContainer, bannerViewHolder.avatarPlaceholder);
                } catch (Exception e) {
                    CAUtility.printStackTrace(e);
                }

                Object[] data = CAUtility.getUserImageLink(activity, (int) (60 * density), (int) (60 * density));
                final String profileImageUrl = (String) data[0];
                final int placeHolder = (int) data[1];
                boolean shouldCacheImage = (boolean) data[2];

                Log.d("HEADERREVAMPNN", "case 10 Called setSrceen ");
                setScreenSkinHeader(bannerViewHolder.headerSpaceLayout, bannerViewHolder.headGearImage, bannerViewHolder.leftRibbon, bannerViewHolder.rightRibbon, bannerViewHolder.headerLayout, bannerViewHolder.userName);
                if (CAUtility.isValidString(profileImageUrl)) {
                    if (shouldCacheImage) {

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
                    // The special avatar is considered only when there is no profile URL and a
                    // placeholder exists.
                    if (placeHolder > 0) {

                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }

                        // a special avatar replaces the placeholder while its date range is active
                        String spAvatarVal = Preferences.get(FacebookSdk.getApplicationContext(), "USER_SPECIAL_AVATAR_DETAILS", "{}");
                        try {
                            JSONObject spAvatarObj = new JSONObject(spAvatarVal);
                            Log.d("SmilingVatars", "speaciaAvObj " + spAvatarObj);
                            final String spAvatarImagePath = spAvatarObj.optString("imagePath");
                            String startDate = spAvatarObj.optString("startDateVal");
                            String endDate = spAvatarObj.optString("endDateVal");
                            final String spID = spAvatarObj.optString("id");

                            if (!TextUtils.isEmpty(spAvatarImagePath)) {
                                // The special avatar shows while checkIfBannerExpired returns
                                // false. Otherwise, or with no image path, the plain placeholder
                                // loads. Each bitmap that arrives logs a SpecialAvatarShown event
                                // with the avatar id.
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
                            e.printStackTrace();
                        }
                    }
                }


                String defaultAvatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
                // getIdentifier returns 0 when no drawable has the stored name.
                int avatarPlaceholder = activity.getResources().getIdentifier(defaultAvatar, "drawable", activity.getPackageName());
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

                // setOnPageChangeListener holds a single listener, so a rebind replaces it rather
                // than adding another.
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
                            // isFlipping stays true and the pending flip is removed. Nothing in
                            // this listener starts it again.
                            isFlipping = true;
                            // mHandler is null when auto-flip was never started.
                            if (mHandler != null) {
                                mHandler.removeCallbacks(flipperRunable);
                            }
                        }
                    }
                });

                // Banner fragments are added last, after the header views are set.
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
                    final String bottomImageUrl = activity.getFilesDir() + "/hwSkin/" + bottomImage;

                    // "bottomImage" is a file name under the app's files dir in hwSkin. When it is
                    // empty the image view is left as it was.
                    if (!TextUtils.isEmpty(bottomImage)) {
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
                                        // This uses the same scaling as the bottom banner: height
                                        // = bitmap height * screen width in px / bitmap width.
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
                progressHolder.progressRootLayout.setVisibility(View.VISIBLE);
                break;
            }

            // ways to win more keys
            case 13: {
                int maxHoldableKeys = CAKeysUtility.getMaxHoldableKeys(this.activity);

                WinKeysHolder winKeysHolder = (WinKeysHolder) holder;

                int netKeysCount = UserKeysDB.getNetKeyCount();
                Log.d("KeyEarnFooter", "BiindViewHolder " + netKeysCount + ": " + maxHoldableKeys);
                // The earn-keys block hides only when the count equals the capacity exactly. Any
                // other count, above or below, shows it.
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
                JSONArray dataExtraKeysObj = CAKeysUtility.getKeysWinMethods(this.activity, attCnt);
                Log.d("CarousalKeys", "dataExtraKeysObj is " + dataExtraKeysObj);
                ArrayList<KeyTileObject> list = new ArrayList<>();
                for (int i = 0; i < dataExtraKeysObj.length(); i++) {
                    KeyTileObject keyTileObject = new KeyTileObject();
                    try {
                        String earnType = dataExtraKeysObj.getString(i);
                        // "free_replenish" never gets a tile.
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
                    // When the list is empty or the user is pro, header visibility and the adapter
                    // are left as they were.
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

                String hwCompTime = tiles.get(position).time;

                // An empty time string hides the timer text here. The spent-keys check below may
                // show it again.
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

                // This flag picks between the keys layout and the dummy layout.
                boolean firstTimeKeysUser = Preferences.get(this.activity, "KEY_USER_TAGGED_FOR_KEY_FLOW", false);
                if (!firstTimeKeysUser) {
                    keyReplenishViewHolder.keysRootLayout.setVisibility(View.GONE);
                    keyReplenishViewHolder.dummyLayout.setVisibility(View.VISIBLE);
                } else {
                    keyReplenishViewHolder.dummyLayout.setVisibility(View.GONE);
                    keyReplenishViewHolder.keysRootLayout.setVisibility(View.VISIBLE);
                }

                int maxHoldableKeysCnt = CAKeysUtility.getMaxHoldableKeys(this.activity);

                Log.d("TImerKeysFlow", "currentKeyCntNew val is " + keyUserCondition + ":" + maxHoldableKeysCnt);
                // The number of icons shown equals the capacity, up to five. A capacity of 0 or
                // less leaves the icons as they were.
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

                // Spent keys are capacity minus keys held. For example, capacity 5 with 2 held
                // gives 3, so the first three icons are greyed and the last two keep their colour.
                // A result of 0 or less means full, and the full-keys title replaces the timer.
                int exhaustedKeys = maxHoldableKeysCnt - keyUserCondition;
                Log.d("TimerKKK", "exhaustedKeys is " + exhaustedKeys);
                if (exhaustedKeys > 0) {
                    keyReplenishViewHolder.timerLayout.setVisibility(View.VISIBLE);
                    keyReplenishViewHolder.replenishTimeText.setVisibility(View.VISIBLE);
                    Log.d("TimerKKK", "Case 3");
                } else {
                    String hwRefreshTxt = this.activity.getString(R.string.keys_replenish_full_keys);
                    // The full-keys string takes the capacity twice, e.g. 5 and 5.
                    hwRefreshTxt = String.format(Locale.US, hwRefreshTxt, maxHoldableKeysCnt, maxHoldableKeysCnt);
                    keyReplenishViewHolder.replenishTitleText.setText(hwRefreshTxt);
                    keyReplenishViewHolder.replenishTimeText.setVisibility(View.GONE);
                    Log.d("TimerKKK", "Case 4");
                }

                Log.d("KEYDEBUSG", "max " + maxHoldableKeysCnt + ":" + exhaustedKeys);
                // grey out the exhausted keys
                for (int i = 0; i < maxHoldableKeysCnt; i++) {
                    // Only indexes 0 to 4 map to an icon, so a capacity above five greys nothing
                    // more.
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

                // A missing title falls back to the basic-course string.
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
                        // organization and the sponsored flag keep the values of the last parsed
                        // entry. The rank and score layouts open the task with that organization.
                        organization = dataSObj.optInt("organization", 0);
                        isSponsoredVal = dataSObj.optBoolean("isSponsoredCarousal", false);
                        tile.data = dataSObj.toString();
                        segmentList.add(tile);

                        // Completion is counted from the string form, so only "true" counts.
                        if (isCompleted.equals("true")) {
                            totalCompletedTask++;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                final int finalOrganization = organization;
                segmentCarouselHolder.rankLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                segmentCarouselHolder.segmentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // The first visible position is stored with 2 added and the last without.
                        // The scroll event below reports them the same way.
                        HomeworkNew.firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition() + 2;
                        HomeworkNew.lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    }

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        Log.d("DEHWAdapeter", "onScrollStateChanged " + newState);
                        // Every non-idle state, dragging and settling alike, logs a
                        // CarouselScrolled event, so one fling can log twice.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                            HashMap<String, String> eventParams = new HashMap<>();
                            LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            eventParams.put("firstTaskShown", mLayoutManager.findFirstVisibleItemPosition() + 2 + "");
                            eventParams.put("lastTaskShown", mLayoutManager.findLastVisibleItemPosition() + "");
                            eventParams.put("organization", finalOrganization1 + "");
                            // TotalTaskCount is one more than the number of entries in this
                            // segment.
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
                    // This jumps to the index equal to the completed count, capped at the list
                    // size; e.g. 3 done of 8 goes to position 3. 300 ms later it slides 100 px
                    // back toward the start.
                    int scrollTo = (totalCompletedTask > segmentList.size()) ? segmentList.size() : totalCompletedTask;
                    segmentCarouselHolder.segmentRecycler.scrollToPosition(scrollTo);

                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("HWNewScreeen", "scrollToPosition ");
                            segmentCarouselHolder.segmentRecycler.scrollBy(-100, 0);
                        }
                    }, 300);
                }

                break;
            }

            // recommended courses carousel
            case 16: {
                ArrayList<AllCourses> courseList = AllCourses.getAll();
                SegmentCarouselHolder courseSegmentCarouselHolder = (SegmentCarouselHolder) holder;

                String course1Title = tiles.get(position).tileTitle;
                // The title shows only when there are courses.
                if (courseList != null && courseList.size() > 0) {
                    courseSegmentCarouselHolder.segmentTitleText.setVisibility(View.VISIBLE);
                } else {
                    courseSegmentCarouselHolder.segmentTitleText.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(course1Title)) {
                    courseSegmentCarouselHolder.segmentTitleText.setText(course1Title);
                }
                courseSegmentCarouselHolder.completionScoreLayout.setVisibility(View.GONE);
                courseSegmentCarouselHolder.rankLayout.setVisibility(View.GONE);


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
                        // An offer is attached only when its status is "true", ignoring case.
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
                            // Every failure from here to startActivity is caught, so the analytics
                            // and transition below still run.
                            CoursesAnalyticsUtility.sendCourseTileCLickedEvent(FacebookSdk.getApplicationContext(), courseObject, "recommendedCourses");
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
                            int userId = UserEarning.getUserId(activity);
                            CAAnalyticsUtility.saveAppAnalytics(activity, "InterviewPreparation", "card_clicked", "", userId, System.currentTimeMillis());
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(e);
                            }
                        }

                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }
                        // This follows startActivity so it applies to that launch.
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
}
