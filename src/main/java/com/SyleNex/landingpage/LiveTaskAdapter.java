/*
 * Feeds a RecyclerView laid out by a StaggeredGridLayoutManager from a list of maps, drawing one
 * header row and any number of tiles. getItemViewType reads each map's "itemType" to pick the view
 * type, and onBindViewHolder uses that same type to cast the holder and fill it. The header shows
 * the credit total and holds the back, help, credits-history and refresh actions. Each tile is
 * built from a JSON string stored under "data". Tile text can have a start-time countdown put into
 * it by preprocessStringForTime, and tile clicks go through launchDeeplink when the CTA type is
 * "deeplink".
 */
package com.SyleNex.landingpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.teachers.CACreditsHistory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing rows, one map per row; each map must hold a String under "itemType" and, for the
     * header, a Float under "credits", or binding fails on a cast or null.
     */
    public ArrayList<HashMap<String, Object>> items;
    public Activity activity;
    /**
     * screenWidth multiplied by density, then divided by the number of grid columns, gives the
     * header image width for each tile.
     */
    public float screenWidth;
    public float screenHeight;
    public float density;
    public AlertDialog helpDialog;
    /**
     * Running counter that picks a tile's color; it starts at 1 and goes up by one on every tile
     * bind, so colors follow the order of binds, not the position in the list.
     */
    public int colorIndex  = 1;

    public LiveTaskAdapter(Activity activity,
                           ArrayList<HashMap<String, Object>> items,
                           float density, float screenHeight, float screenWidth) {
        this.items = items;
        this.activity = activity;
        this.density  = density;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller has to
     * call one of the notify methods for the new rows to appear.
     */
    public void changeListData(ArrayList<HashMap<String, Object>> itemList) {
        items = itemList;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout backIcon;
        public CardView creditLayout;
        public TextView totalCredits;
        public ImageView creditsButton;
        public ImageView liveHelp;
        public ImageView refreshIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            backIcon    = (RelativeLayout) itemView.findViewById(R.id.backIcon);
            creditLayout    = (CardView) itemView.findViewById(R.id.creditLayout);
            totalCredits    = (TextView) itemView.findViewById(R.id.totalCredits);
            creditsButton    = (ImageView) itemView.findViewById(R.id.creditsButton);
            liveHelp    = (ImageView) itemView.findViewById(R.id.liveHelp);
            refreshIcon    = (ImageView) itemView.findViewById(R.id.refreshIcon);
        }
    }

    /**
     * Tile row holder. It saves each text view's text size from the inflated layout so that a
     * recycled tile can return to that size when its JSON gives no size.
     */
    public class TileViewHolder extends RecyclerView.ViewHolder {
        public ImageView headerImage;
        public TextView title;
        public TextView optionalText;
        public TextView subtitle;
        public TextView bottomCta;
        public TextView bottomText;
        public ImageView bottomImage;
        public RelativeLayout tileRoot;
        public RelativeLayout bottomStrip;
        public View whiteStrip;
        private final float titleDefaultSize;
        private final float optionalDefaultSize;
        private final float subtitleDefaultSize;
        private final float bottomTextDefaultSize;

        public TileViewHolder (View itemView) {
            super(itemView);
            headerImage    = (ImageView) itemView.findViewById(R.id.headerImageView);
            title    = (TextView) itemView.findViewById(R.id.titleTV);
            subtitle    = (TextView) itemView.findViewById(R.id.subtitleTV);
            bottomText    = (TextView) itemView.findViewById(R.id.bottonTextView);
            bottomImage    = (ImageView) itemView.findViewById(R.id.bottomImageview);
            tileRoot    = (RelativeLayout) itemView.findViewById(R.id.tileRootView);
            bottomStrip = (RelativeLayout) itemView.findViewById(R.id.bottomStripLayout);
            whiteStrip  = itemView.findViewById(R.id.whiteStripView);
            bottomCta = (TextView) itemView.findViewById(R.id.bottomCTAButton);
            optionalText = (TextView) itemView.findViewById(R.id.optionalTV);
            // getTextSize returns pixels, which is why these defaults are later set again with
            // COMPLEX_UNIT_PX.
            titleDefaultSize = title.getTextSize();
            optionalDefaultSize = optionalText.getTextSize();
            subtitleDefaultSize = subtitle.getTextSize();
            bottomTextDefaultSize = bottomText.getTextSize();
        }
    }

    /**
     * Works together with getItemViewType: 0 inflates the header layout and 1 inflates the tile
     * layout; any other type would return null, but getItemViewType only ever gives 0 or 1.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(activity).inflate(R.layout.listitem_live_1, parent, false);
                viewHolder = new HeaderViewHolder(v);
                break;
            case 1:
                v    = LayoutInflater.from(activity).inflate(R.layout.listitem_live_2, parent, false);
                viewHolder = new TileViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A row whose "itemType" is exactly "header" gets type 0 and every other row is a tile; a
     * missing "itemType" makes equals throw a NullPointerException.
     */
    @Override
    public int getItemViewType(int position) {
        String itemType = (String) items.get(position).get("itemType");
        if(itemType.equals("header")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        HashMap<String, Object> item = items.get(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                final HeaderViewHolder headerViewHolder   = (HeaderViewHolder) holder;
                // Removes any rotation left on the refresh icon from an earlier refresh, so a
                // rebound header shows a still icon.
                headerViewHolder.refreshIcon.setAnimation(null);
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) headerViewHolder.itemView.getLayoutParams();
                // The header must fill the full width of the staggered grid instead of taking one
                // column; this cast only works while the RecyclerView uses a
                // StaggeredGridLayoutManager.
                layoutParams.setFullSpan(true);
                float credits = (Float) item.get("credits");
                headerViewHolder.creditLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(activity, CACreditsHistory.class);
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
                headerViewHolder.liveHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showHelpDialog();
                    }
                });
                // A negative credits value hides the credit card; zero or more shows it. For
                // example, 12.5 is shown as "12.5" through string concatenation.
                if (Float.valueOf(credits) >= 0f) {
                    headerViewHolder.creditLayout.setVisibility(View.VISIBLE);
                    headerViewHolder.totalCredits.setText(""+credits);
                } else {
                    headerViewHolder.creditLayout.setVisibility(View.GONE);
                }
                headerViewHolder.backIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.onBackPressed();
                    }
                });
                headerViewHolder.refreshIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // When online, the icon spins and LiveCoursesDownloadService is queued
                        // with an empty Intent. When offline, nothing is queued and a styled toast
                        // with the network error is shown instead.
                        if (CAUtility.isConnectedToInternet(activity)) {
                            Animation rotation  = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                            headerViewHolder.refreshIcon.startAnimation(rotation);
                            LiveCoursesDownloadService.enqueueWork(activity, new Intent());
                        } else {
                            Toast toast = Toast.makeText(activity, R.string.network_error_1, Toast.LENGTH_SHORT);
                            CAUtility.setToastStyling(toast, activity);
                            // The toast views get the special-language typeface only when Defaults
                            // gives one; otherwise the font set by the toast styling stays.
                            Typeface tf = Defaults.getSpecialLanguageTypeface(activity);
                            if (tf != null) {
                                CAUtility.setFontToAllTextView(activity, toast.getView(), tf);
                            }
                            toast.show();
                        }
                    }
                });
                break;
            case 1:
                final TileViewHolder tileViewHolder   = (TileViewHolder) holder;
                String jsonData = (String) item.get("data");
                final String startTimeStr   = (String) item.get("startTime");
                // Starts as an empty object, so when "data" is missing or is not valid JSON every
                // optString below returns "" and every optInt returns its default of -1, which
                // leaves the tile blank.
                JSONObject jsonObject   = new JSONObject();
                try {
                    if (jsonData != null) {
                        jsonObject  = new JSONObject(jsonData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String imageUrl = jsonObject.optString("image");
                String titleStr = jsonObject.optString("title");
                String optionalTextStr  = jsonObject.optString("optionalText");
                String subTitleStr = jsonObject.optString("subtitle");
                String bottomTextStr = jsonObject.optString("bottomStripText");
                String bottomImageStr = jsonObject.optString("bottomStripImage");
                String bottomCTA    = jsonObject.optString("bottomStripButton");
                // -1 means no size was given; any other value is used as an sp size.
                final int titleTextSize = jsonObject.optInt("titleTextSize",-1);
                final int subTitleTextSize  = jsonObject.optInt("subtitleTextSize",-1);
                final int bottomTextSize    = jsonObject.optInt("bottomTextSize",-1);
                final String topCta = jsonObject.optString("topCTA");
                final String topCtaType = jsonObject.optString("topCtaType");
                final String bottomCtaLaunchUrl   = jsonObject.optString("bottomCTA");
                final String bottomCtaType  = jsonObject.optString("bottomCtaType");
                int textColorId = ContextCompat.getColor(activity, R.color.white);
                // Four colors cycle on colorIndex % 4. With the first value 1 the order is
                // ca_live_blue1, then ca_live_yellow, then ca_live_blue2, then ca_live_blue3
                // (remainder 0), and then back to blue1. Only the yellow background changes the
                // text color, from white to ca_blue.
                if(colorIndex % 4 == 1) {
                    tileViewHolder.tileRoot.setBackgroundColor(ContextCompat.getColor(activity, R.color.ca_live_blue1));
                } else if(colorIndex % 4 == 2) {
                    textColorId = ContextCompat.getColor(activity, R.color.ca_blue);
                    tileViewHolder.tileRoot.setBackgroundColor(ContextCompat.getColor(activity, R.color.ca_live_yellow));
                } else if(colorIndex % 4 == 3) {
                    tileViewHolder.tileRoot.setBackgroundColor(ContextCompat.getColor(activity, R.color.ca_live_blue2));
                } else {
                    tileViewHolder.tileRoot.setBackgroundColor(ContextCompat.getColor(activity, R.color.ca_live_blue3));
                }
                colorIndex++;
                // A click on the tile body tries the top CTA first and the bottom CTA second; the
                // bottom strip below uses the reverse order. If neither type is "deeplink", the
                // click does nothing.
                tileViewHolder.tileRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCtaTypeSupported(topCtaType)) {
                            launchDeeplink(topCta);
                        }else if (isCtaTypeSupported(bottomCtaType)){
                            launchDeeplink(bottomCtaLaunchUrl);
                        }
                    }
                });
                tileViewHolder.bottomStrip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCtaTypeSupported(bottomCtaType)) {
                            launchDeeplink(bottomCtaLaunchUrl);
                        }else if (isCtaTypeSupported(topCtaType)){
                            launchDeeplink(topCta);
                        }

                    }
                });
                // The tag records which URL this holder is waiting for. The Glide callback
                // compares against it, so a bitmap that arrives after the holder has been recycled
                // for another tile is dropped.
                tileViewHolder.headerImage.setTag(imageUrl);
                // Clears the previous tile's bitmap, so a recycled holder shows no stale image
                // while the new one is loading.
                tileViewHolder.headerImage.setImageDrawable(null);
                if (!TextUtils.isEmpty(imageUrl)) {
                    tileViewHolder.headerImage.setVisibility(View.VISIBLE);
                    int noOfCards   = 2;
                    if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        noOfCards   = 3;
                    // Example: screenWidth 360 and density 3 in portrait (2 columns) give
                    // (int)(1080 / 2) = 540 px; in landscape the width is divided by 3 columns.
                    final int imageWidth   = (int)(screenWidth * density / noOfCards);
                    Glide.with(activity).asBitmap().load(imageUrl)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (!imageUrl.equals(tileViewHolder.headerImage.getTag())) {
                                        return;
                                    }
                                    int originalHt  = resource.getHeight();
                                    int originalWl  = resource.getWidth();
                                    // The multiply and divide are done in int arithmetic before
                                    // the float subtraction. Example: a 1000-wide, 500-high bitmap
                                    // with imageWidth 540 and density 3 gives 540*500/1000 = 270,
                                    // then 270 - 18 = 252 px. A zero-width bitmap would divide by
                                    // zero.
                                    int imageHt     = (int) (imageWidth * originalHt / originalWl - 6 * density);
                                    Log.d("LiveTaskAdsp", "ht "+originalHt + " ; "+originalWl + " ; "+imageHt + " ; "+imageWidth);
                                    // The height is set directly on the existing layout params;
                                    // the view is not asked to lay itself out again here.
                                    tileViewHolder.headerImage.getLayoutParams().height   = imageHt;
                                    Bitmap bitmap   = CAUtility.roundedCornerBitmap(resource, CAUtility.dpToPx(3, activity));
                                    tileViewHolder.headerImage.setImageBitmap(bitmap);

                                }
                            });

                } else {
                    tileViewHolder.headerImage.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(titleStr)) {
                    // Each text block picks its size the same way: either the JSON sp value or the
                    // saved pixel default. Setting the size every time is needed because a
                    // recycled holder keeps whatever size the previous tile set.
                    if(titleTextSize != -1) {
                        tileViewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
                    } else {
                        tileViewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileViewHolder.titleDefaultSize);
                    }
                    tileViewHolder.title.setVisibility(View.VISIBLE);
                    tileViewHolder.title.setTextColor(textColorId);
                    String title    = preprocessStringForTime(titleStr,startTimeStr);
                    tileViewHolder.title.setText(title);
                } else {
                    tileViewHolder.title.setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(optionalTextStr)) {
                    // The optional text uses the subtitle's size key, subtitleTextSize; the JSON
                    // has no separate size for it.
                    if(subTitleTextSize != -1) {
                        tileViewHolder.optionalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTitleTextSize);
                    } else {
                        tileViewHolder.optionalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileViewHolder.optionalDefaultSize);
                    }
                    tileViewHolder.optionalText.setVisibility(View.VISIBLE);
                    tileViewHolder.optionalText.setTextColor(textColorId);
                    String optionalText    = preprocessStringForTime(optionalTextStr,startTimeStr);
                    tileViewHolder.optionalText.setText(optionalText);
                } else {
                    // Empty optional text only clears the text and does not change visibility,
                    // unlike the other blocks, which are set to GONE.
                    tileViewHolder.optionalText.setText("");
                }
                if(!TextUtils.isEmpty(subTitleStr)) {
                    if(subTitleTextSize != -1) {
                        tileViewHolder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTitleTextSize);
                    } else {
                        tileViewHolder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileViewHolder.subtitleDefaultSize);
                    }
                    tileViewHolder.subtitle.setVisibility(View.VISIBLE);
                    tileViewHolder.subtitle.setTextColor(textColorId);
                    String subTitle    = preprocessStringForTime(subTitleStr,startTimeStr);
                    tileViewHolder.subtitle.setText(subTitle);
                } else {
                    tileViewHolder.subtitle.setVisibility(View.GONE);
                }
                // Both strips are hidden first. They are shown again only if there is bottom text,
                // a bottom button label or a bottom image, so a recycled tile cannot keep a strip
                // it no longer needs.
                tileViewHolder.bottomStrip.setVisibility(View.GONE);
                tileViewHolder.whiteStrip.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(bottomTextStr)) {
                    if(bottomTextSize != -1) {
                        tileViewHolder.bottomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, bottomTextSize);
                    } else {
                        tileViewHolder.bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileViewHolder.bottomTextDefaultSize);
                    }
                    tileViewHolder.bottomStrip.setVisibility(View.VISIBLE);
                    tileViewHolder.whiteStrip.setVisibility(View.VISIBLE);
                    tileViewHolder.bottomText.setVisibility(View.VISIBLE);
                    tileViewHolder.bottomText.setTextColor(textColorId);
                    String bottomText  = preprocessStringForTime(bottomTextStr, startTimeStr);
                    tileViewHolder.bottomText.setText(bottomText);
                } else {
                    tileViewHolder.bottomText.setVisibility(View.GONE);
                }
                // A button label takes priority over a bottom image; the image is loaded only when
                // there is no label.
                if(!TextUtils.isEmpty(bottomCTA)) {
                    tileViewHolder.bottomStrip.setVisibility(View.VISIBLE);
                    tileViewHolder.whiteStrip.setVisibility(View.VISIBLE);
                    tileViewHolder.bottomImage.setVisibility(View.GONE);
                    tileViewHolder.bottomCta.setVisibility(View.VISIBLE);
                    tileViewHolder.bottomCta.setText(bottomCTA);

                }else if(!TextUtils.isEmpty(bottomImageStr)) {
                    tileViewHolder.bottomStrip.setVisibility(View.VISIBLE);
                    tileViewHolder.whiteStrip.setVisibility(View.VISIBLE);
                    tileViewHolder.bottomImage.setVisibility(View.VISIBLE);
                    tileViewHolder.bottomCta.setVisibility(View.GONE);
                    // The calendar icon shows while the bottom image loads.
                    RequestOptions options = RequestOptions.placeholderOf(R.drawable.ic_date_range_white_24dp);
                    Glide.with(activity).load(bottomImageStr).apply(options).into(tileViewHolder.bottomImage);
                } else {
                    // Cancels any Glide load still pending for this recycled ImageView, so an old
                    // tile's image cannot land on it after binding.
                    Glide.with(activity).clear(tileViewHolder.bottomImage);
                    tileViewHolder.bottomImage.setVisibility(View.GONE);
                    tileViewHolder.bottomCta.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Records a "LiveTabCardClicked" analytics event with the URL, then opens NewDeeplinkUtility
     * with that URL. A failure in analytics is caught, printed only in debug mode, and does not
     * stop the navigation.
     */
    public final void launchDeeplink(String url) {
        try {
            //log analytics
            HashMap<String, String> params = new HashMap<>();
            params.put("url",url);
            CAUtility.event(activity,"LiveTabCardClicked",params);
        }catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        Intent i = new Intent(activity, NewDeeplinkUtility.class);
        // The flag is passed as the string "true", not as a boolean extra.
        i.putExtra("isCalledFromApp", "true");
        i.putExtra("url",url);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
    }

    /**
     * Only the exact, case-sensitive value "deeplink" counts. The values passed in come from
     * optString and are never null, but a direct call with null would throw.
     */
    public static boolean isCtaTypeSupported(String ctaType) {
        if (ctaType.equals("deeplink"))
            return true;
        else
            return false;
    }

    /**
     * Replaces every "<DateDiffText>" in the text with the remaining time from
     * CAUtility.timeDayString. Text without that marker is returned unchanged.
     */
    public final String preprocessStringForTime(String bottomText, String startTimeStr) {
        Log.d("LWLTTPre", "stratTimeStr "+startTimeStr);
        // The start time is converted on every call, even when the text has no marker.
        long startTime  = CAUtility.getLocalTimeFromGMT(startTimeStr);
        String processedText = bottomText;

        if(bottomText.contains("<DateDiffText>")) {
            // curTime is the current time in epoch milliseconds; a positive difference means the
            // start time has not yet been reached.
            long curTime = Calendar.getInstance().getTime().getTime();
            Log.d("LWLTTPre", "Insied  preprocessStringForTime currentTime " + curTime + " ; "+startTime);
            long timeDiff   = startTime - curTime;
            // When the start time is now or already past, the marker is not replaced, so the text
            // keeps the literal "<DateDiffText>".
            if(timeDiff > 0) {
                String timeStr = CAUtility.timeDayString(timeDiff);
                Log.d("LWLTTPre", "Insied  preprocessStringForTime timeString " + timeStr);
                processedText    = bottomText.replace("<DateDiffText>", timeStr);
            }
        }
        Log.d("LWLTTPre", "Insied  preprocessStringForTime " + bottomText + " ; " + processedText);

        return processedText;
    }


    /**
     * Builds a one-button alert from the shared alert_dialog layout, with the live-events help
     * string in its title view and the negative button hidden.
     */
    public final void showHelpDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater1 = LayoutInflater.from(activity);
            View inflatedView1 = inflater1.inflate(R.layout.alert_dialog, null);
            TextView positiveButton = (TextView) inflatedView1.findViewById(R.id.positiveButton);
            TextView negativeButton = (TextView) inflatedView1.findViewById(R.id.negativeButton);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.ca_green));
            TextView    titleText   = (TextView) inflatedView1.findViewById(R.id.titleText);
            String  messageText    = activity.getString(R.string.live_events_help);
            positiveButton.setText("OK");
            titleText.setText(messageText);
            builder.setView(inflatedView1);
            builder.setInverseBackgroundForced(true);
            // The dialog is stored in a field so that the OK listener, which is created before the
            // dialog exists, can cancel it later.
            helpDialog = builder.create();
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpDialog.cancel();
                }
            });
            // The dialog is shown only while the activity is still alive, since a window cannot be
            // attached to a destroyed activity. Any Throwable during the build is caught, and its
            // stack trace is printed only in debug mode.
            if (!CAUtility.isActivityDestroyed(activity)){
                helpDialog.show();
            }
        }catch (Throwable e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }
}
