/*
 * Shows a horizontal carousel of tiles in a RecyclerView. Each TileObject's type string picks one
 * of five layouts, and its data string is parsed as JSON at bind time. getItemViewType maps the
 * type string to a view type code. onCreateViewHolder inflates the matching layout and sizes it
 * from the screen width measured in the constructor, and onBindViewHolder fills it. Homework tiles
 * load images through Glide, take a background colour from the carousel's row and the tile's
 * column, and pass clicks to the hosting activity. Premium tiles open a deep link or a public
 * profile, and course tiles show pricing and send clicks to the optional ClickListener.
 */
package com.SyleNex.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.practice.articemeaning.ArticleMeaning;
import com.SyleNex.premium.allcourses.CoursesAnalyticsUtility;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.FacebookSdk;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both homework-tile click handlers cast the activity to NewMainActivity, so the activity given to
 * the constructor must be one for those clicks to work.
 */
public class HomeworkCarousalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Read by position on every call. The constructor keeps the caller's list itself, not a copy,
     * so the caller's later edits show up after a notify call.
     */
    private ArrayList<TileObject> tiles;

    /**
     * getItemViewType returns these codes, and onCreateViewHolder and onBindViewHolder switch on
     * the same values. A new tile kind needs an entry in all three places.
     */
    private static final int TYPE_HEADER = 0;
    public static final int TYPE_TITLE_TILE = 1;
    public static final int TYPE_OLD_HW_TYPE = 2;
    public static final int TYPE_PREMIUM_TILE = 3;
    public static final int TYPE_COURSE_TILE = 4;
    private Activity activity;
    public HomeworkNew homework;
    /**
     * Index of this carousel's row in the outer list. Taken modulo 3, it rotates the colour order
     * of homework tiles and remaps the position sent when a tile is clicked.
     */
    public int verticalPosition;
    float density;
    /**
     * Screen width in dp, set once in the constructor from the pixel width divided by density.
     * Tile widths are fractions of it, multiplied by density again to get pixels.
     */
    float screenWidthDp = 0.0f;
    DisplayMetrics displayMetrics;
    /**
     * Course-tile clicks reach this listener only when it is non-null; the click handler checks
     * for null before calling it.
     */
    private ClickListener clickListener;
    /**
     * Used only to look up article data for homework tiles whose task type is 4.
     */
    private DatabaseInterface databaseInterface;
    /**
     * Taken once from the default time zone. Any value other than "india", in any letter case,
     * makes course tiles show the international price, MRP and currency.
     */
    private String country;

    /**
     * Measures the display once here. Example: a 1080 px wide screen at density 3.0 gives
     * screenWidthDp 360, and onCreateViewHolder scales later tile sizes from that value.
     */
    public HomeworkCarousalAdapter(Activity activity, ArrayList<TileObject> tiles, HomeworkNew homework, int verticalPosition )
    {
        this.activity = activity;
        this.tiles = tiles;
        this.homework = homework;
        this.verticalPosition = verticalPosition;
        Log.d("BNSDSCFII", "carousal 101 val : "+tiles);

        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = activity.getResources().getDisplayMetrics().density;
        screenWidthDp = displayMetrics.widthPixels / density;

        databaseInterface = new DatabaseInterface(activity);
        country = CAUtility.getCountry(TimeZone.getDefault());

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return this.tiles.size();
    }


    /**
     * A null type string throws on equals. An unknown string falls through to the superclass,
     * which returns 0, the same code as TYPE_HEADER, so that tile is bound as an empty header.
     */
    @Override
    public int getItemViewType(int position)
    {
        Log.d("HWRevamp", "carousal position is "+position);
        String type = tiles.get(position).type;
        Log.d("HWRevamp", position+" carousal type is "+type);
        if (type.equals("header"))
            return TYPE_HEADER;
        else if (type.equals("titleTile"))
            return TYPE_TITLE_TILE;
        else if (type.equals("oldHWTileType"))
            return TYPE_OLD_HW_TYPE;
        else if (type.equals("premiumTileType"))
            return TYPE_PREMIUM_TILE;
        else if (type.equals("courseTileType"))
            return TYPE_COURSE_TILE;
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        Log.d("s", "Carousal view Bindholder ");
        // The switch uses the holder's own view type, which matches the view type at this position
        // because RecyclerView creates holders from getItemViewType.
        switch (holder.getItemViewType()) {
            // Header tiles have nothing to bind; their layout is static.
            case TYPE_HEADER: {
                break;
            }
            case TYPE_TITLE_TILE:
            {
                TitleTileViewHolder titleHolder = (TitleTileViewHolder) holder;
                // Starts from an empty object, so a malformed data string only prints its parse
                // error. The optString calls below then return empty strings and the texts are
                // cleared.
                JSONObject dataObj = new JSONObject();
                try
                {
                    dataObj = new JSONObject(tiles.get(position).data);
                }
                catch(JSONException e) {e.printStackTrace();}

                Log.d("RAOCHT", position+" dataObj is "+dataObj);

                // "h" is the heading text and "sh" the subheading; a missing key sets an empty
                // string.
                String h = dataObj.optString("h");
                String sh = dataObj.optString("sh");

                TitleTileViewHolder.getHeaderText(titleHolder).setText(h);
                TitleTileViewHolder.getHeaderSubText(titleHolder).setText(sh);
                Log.d("HWRevamp", "text is "+TitleTileViewHolder.getHeaderText(titleHolder).getText().toString());


                break;
            }

            case TYPE_OLD_HW_TYPE:
            {
                OldHomeworkTileViewHolder oldHolder = (OldHomeworkTileViewHolder) holder;
                // Same fallback as the title tile: a bad data string leaves an empty object. The
                // getInt calls below then throw and skip the rest of this bind.
                JSONObject dataObj = new JSONObject();
                try
                {
                    dataObj = new JSONObject(tiles.get(position).data);
                }
                catch(JSONException e) {e.printStackTrace();}

                Log.d("EventsHorizontal", position+" carousal data2Obj is "+dataObj);

                try
                {
                    String h = dataObj.optString("h");
                    final String sh = dataObj.optString("sh");
                    final String ct = dataObj.optString("ct");
                    // The bonus shown on the tile is 50 when the data has no "bonusCoins" key.
                    final int tt = dataObj.optInt("bonusCoins", 50);
                    // getInt throws JSONException when taskType or taskNumber is missing. Control
                    // then jumps to the catch at the end of this case, and every view keeps what
                    // it held from a previous bind.
                    final int taskType = dataObj.getInt("taskType");
                    final int taskNumber = dataObj.getInt("taskNumber");
                    final int organization = dataObj.optInt("organization",0);
                    final int is_practice = dataObj.optInt("isPractice", 1);
                    // Attached before the type check so the view-course layout is clickable on
                    // type 50 tiles. This listener sends the raw position and the isPractice flag,
                    // while the outer container's listener remaps the position.
                    OldHomeworkTileViewHolder.getViewCourseLayout(oldHolder).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                                ((NewMainActivity) activity).onTaskClicked(OldHomeworkTileViewHolder.getViewCourseLayout(oldHolder), taskType, taskNumber, false, 1, organization, is_practice, position, OldHomeworkTileViewHolder.getTileImage(oldHolder));
                        }
                    });
                    // A type 50 task shows only the view-course layout and returns from the whole
                    // bind, skipping image, text, colour, badge and outer click setup.
                    if(taskType == 50){
                        OldHomeworkTileViewHolder.getOuterContainer(oldHolder).setVisibility(View.GONE);
                        OldHomeworkTileViewHolder.getViewCourseLayout(oldHolder).setVisibility(View.VISIBLE);
                        return;
                    }
                    else{
                        // Both visibilities are set for every other type because a recycled holder
                        // may last have shown a type 50 tile.
                        OldHomeworkTileViewHolder.getOuterContainer(oldHolder).setVisibility(View.VISIBLE);
                        OldHomeworkTileViewHolder.getViewCourseLayout(oldHolder).setVisibility(View.GONE);
                    }

                    String si = dataObj.optString("si");
                    String li = dataObj.optString("liwithlogo");
                    // The image alpha defaults to "0.54". The scale default "fitCenter" matches
                    // none of the upper-case names checked later, so it keeps the current scale
                    // type but still makes the image copy its parent's height.
                    String li_alpha = dataObj.optString("li_alpha", "0.54");
                    String li_scale = dataObj.optString("li_scale", "fitCenter");
                    String bg1 = dataObj.optString("bg1");
                    String bg2 = dataObj.optString("bg2");
                    String textColor = dataObj.optString("textColor");
                    String logo = dataObj.optString("logo");
                    // without a logo image and without a logo, the plain image is used
                    if(TextUtils.isEmpty(li) && TextUtils.isEmpty(logo)){
                        li = dataObj.optString("li");
                    }
                    Log.d("ImageHWnew", "carousal case 2 val "+si+" ; "+li);

                    // One parsed colour is applied to all five text views of the tile, and only
                    // when the data gives one.
                    if(!TextUtils.isEmpty(textColor)){
                        int fontColor = Color.parseColor(textColor);
                        OldHomeworkTileViewHolder.getTitle(oldHolder).setTextColor(fontColor);
                        OldHomeworkTileViewHolder.getDescription(oldHolder).setTextColor(fontColor);
                        OldHomeworkTileViewHolder.getBonusCoins(oldHolder).setTextColor(fontColor);
                        OldHomeworkTileViewHolder.getActivityType(oldHolder).setTextColor(fontColor);
                        OldHomeworkTileViewHolder.getBonusCoinsWon(oldHolder).setTextColor(fontColor);
                    }


                    // Builds a left-to-right linear gradient from bg1 to bg2 and sets it on the
                    // tile's root view.
                    if(!TextUtils.isEmpty(bg1) || !TextUtils.isEmpty(bg2)) {
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                                new int[]{Color.parseColor(bg1), Color.parseColor(bg2)});
                        gd.setGradientRadius((screenWidthDp * density) / 2);
                        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        OldHomeworkTileViewHolder.getRootView(oldHolder).setBackgroundDrawable(gd);
                    }

                    // For article tasks (type 4), the article's small image from the local English
                    // table is used as si when the data gave none. Example: smallImageName "a.jpg"
                    // becomes BASE_PATH + "images/a.jpg". Any lookup failure, including an empty
                    // result, is swallowed.
                    if(taskType == 4){

                        try {
                            JSONArray artArray = databaseInterface.getArticleCompleteDataOfIdFromTable(String.valueOf(taskNumber), "english");
                            Log.d("ArticleImageHW", "artArray is "+artArray);
                            JSONObject articleObj = artArray.getJSONObject(0);
                            String imageUrl = articleObj.getString("smallImageName");
                            Log.d("ArticleImageHW", "imageName is "+imageUrl);
                            String url = ArticleMeaning.BASE_PATH + "images/" + imageUrl;
                            Log.d("ArticleImageHW", "downloadPath is "+url);

                            if(TextUtils.isEmpty(si))
                                si = url;

                        }catch (Exception e){}

                    }

                    // After 1.5 s, sizes the logo box to a quarter of the big image's parent width
                    // and an eighth of it in height, then loads the logo. Example: a 400 px parent
                    // gives a 100 × 50 px box. The width is read after the delay because a freshly
                    // inflated parent that hasn't been measured yet reports 0.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            int width = ((RelativeLayout)OldHomeworkTileViewHolder.getBigImage(oldHolder).getParent()).getWidth();
                            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) OldHomeworkTileViewHolder.getLogoLayout(oldHolder).getLayoutParams();
                            p.width = (int) (width * .25f);
                            p.height = (int) (width * .125f);
                            OldHomeworkTileViewHolder.getLogoLayout(oldHolder).setLayoutParams(p);

                            if (!TextUtils.isEmpty(logo) && activity == null) {
                                return;
                            }
                            if(!TextUtils.isEmpty(logo)) {
                                Glide.with(activity).load(logo).into(OldHomeworkTileViewHolder.getLogoImage(oldHolder));
                            }
                        }
                    }, 1500);
                    // The image is loaded as a Bitmap into a SimpleTarget rather than straight
                    // into the view. This lets the code below decide when to show it and how to
                    // size and scale it.
                    if(!TextUtils.isEmpty(li) && li!=null) {
                        // Glide.with throws for a destroyed activity, so the bind stops here. The
                        // texts, colours, badge and outer click handler below are then left unset.
                        if(CAUtility.isActivityDestroyed(activity)){
                            return;
                        }
                        Glide.with(activity).asBitmap().load(li).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The bitmap is applied another 1.5 s after Glide delivers it. The
                                // image's layout height is then set to its parent's measured
                                // height before the scale type and alpha are applied.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        OldHomeworkTileViewHolder.getBigImage(oldHolder).setImageBitmap(resource);
                                        if(!TextUtils.isEmpty(li_scale)) {
                                            int height = ((RelativeLayout)OldHomeworkTileViewHolder.getBigImage(oldHolder).getParent()).getHeight();
                                            OldHomeworkTileViewHolder.getBigImage(oldHolder).getLayoutParams().height = height;
                                        }
                                        // Only these exact upper-case names of ImageView.ScaleType
                                        // are recognised; any other value leaves the scale type
                                        // unchanged.
                                        if (li_scale.equals("FIT_XY")) {
                                            OldHomeworkTileViewHolder.getBigImage(oldHolder).setScaleType(ImageView.ScaleType.FIT_XY);
                                        } else if (li_scale.equals("FIT_CENTER")) {
                                            OldHomeworkTileViewHolder.getBigImage(oldHolder).setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        } else if (li_scale.equals("CENTER")) {
                                            OldHomeworkTileViewHolder.getBigImage(oldHolder).setScaleType(ImageView.ScaleType.CENTER);
                                        } else if (li_scale.equals("CENTER_CROP")) {
                                            OldHomeworkTileViewHolder.getBigImage(oldHolder).setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        } else if (li_scale.equals("CENTER_INSIDE")) {
                                            OldHomeworkTileViewHolder.getBigImage(oldHolder).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        } else if (li_scale.equals("FIT_END")) {
                                            OldHomeworkTileViewHolder.getBigImage(oldHolder).setScaleType(ImageView.ScaleType.FIT_END);
                                        } else if (li_scale.equals("FIT_START")) {
                                            OldHomeworkTileViewHolder.getBigImage(oldHolder).setScaleType(ImageView.ScaleType.FIT_START);
                                        }

                                        // Example: li_alpha "0.54", the default, draws the image
                                        // at a little over half opacity.
                                        float val = Float.valueOf(li_alpha);
                                        OldHomeworkTileViewHolder.getBigImage(oldHolder).setAlpha(val);
                                    }
                                }, 1500);

                            }

                        });
                    }
                    else
                    {
                        // Same destroyed-activity guard as above. Without an image URL, clear
                        // drops any load or picture a recycled holder still holds for the big
                        // image.
                        if(CAUtility.isActivityDestroyed(activity)){
                            return;
                        }
                        Glide.with(activity).clear(OldHomeworkTileViewHolder.getBigImage(oldHolder));
                    }
                    Log.d("ImageHWnew", "carousal si "+si);

                    // For title, description and category, a value from the tile data wins. When
                    // that value is empty, the text comes from HomeworkUtility for this task type
                    // and number.
                    String homeworkTitle = HomeworkUtility.getHomeworkTitle(activity, taskType, taskNumber, "homework");
                    String homeworkDescription = HomeworkUtility.getHomeworkDescription(activity, taskType, taskNumber, organization);
                    String tileTitle = !TextUtils.isEmpty(h) ? h : homeworkTitle;
                    String tileDescription = !TextUtils.isEmpty(sh) ? sh : homeworkDescription;
                    String homeworkCategory = HomeworkUtility.getHomeworkCategory(activity, taskType, taskNumber);
                    String category = !TextUtils.isEmpty(ct) ? ct : homeworkCategory;

                    OldHomeworkTileViewHolder.getTitle(oldHolder).setText(tileTitle);
                    OldHomeworkTileViewHolder.getDescription(oldHolder).setText(tileDescription);
                    OldHomeworkTileViewHolder.getActivityType(oldHolder).setText(category);

                    // Example: without "bonusCoins" in the data this reads "50 bonus coins".
                    OldHomeworkTileViewHolder.getBonusCoins(oldHolder).setText(tt+" bonus coins");

                    Log.d("NewStriuctuereHWScreeen", "verticalPosition is "+verticalPosition);
                    // The background cycles red, green, purple across columns. Rows with remainder
                    // 1 start at green instead, so position 4 in row 1 is purple, while rows with
                    // remainder 0 and 2 use the same red-first order. This colour replaces any
                    // gradient set earlier because it is set on the same root view.
                    if(verticalPosition%3==0){
                        if (position % 3 == 0) {
                            OldHomeworkTileViewHolder.getRootView(oldHolder).setBackgroundResource(R.color.ca_red);
                        } else if (position % 3 == 1) {
                            OldHomeworkTileViewHolder.getRootView(oldHolder).setBackgroundResource(R.color.ca_green);
                        } else {
                            OldHomeworkTileViewHolder.getRootView(oldHolder).setBackgroundResource(R.color.ca_purple);
                        }
                    }
                    else if(verticalPosition%3==1){
                        if (position % 3 == 0) {
                            OldHomeworkTileViewHolder.getRootView(oldHolder).setBackgroundResource(R.color.ca_green);
                        } else if (position % 3 == 1) {
                            OldHomeworkTileViewHolder.getRootView(oldHolder).setBackgroundResource(R.color.ca_purple);
                        } else {
                            OldHomeworkTileViewHolder.getRootView(oldHolder).setBackgroundResource(R.color.ca_red);
                        }
                    }
                    else {
                        if (position % 3 == 0) {
                            OldHomeworkTileViewHolder.getRootView(oldHolder).setBackgroundResource(R.color.ca_red);
                        } else if (position % 3 == 1) {
                            OldHomeworkTileViewHolder.getRootView(oldHolder).setBackgroundResource(R.color.ca_green);
                        } else {
                            OldHomeworkTileViewHolder.getRootView(oldHolder).setBackgroundResource(R.color.ca_purple);
                        }
                    }

                    dataObj.optInt("isAnimated",-1);
                    // Defaults to false, so a tile without the flag counts as not completed.
                    boolean taskCompleted = dataObj.optBoolean("taskCompleted",false);

                    int mOrganization = organization;
                    Log.d("LOCkStatus", "mOrganization is "+mOrganization);
                    // The organization value picks the course whose units may be locked. When no
                    // course is found, the tile is never treated as locked.
                    AllCourses allCourses =  AllCourses.get(mOrganization);
                    Log.d("LOCkStatus", "courseObj is "+allCourses);

                    final boolean tempLocked = allCourses != null ? HomeworkUtility.isUnitLocked(activity, allCourses, taskNumber, mOrganization) : false;
                    // A completed task shows the badge without changing its image, and completion
                    // wins over the lock check. A locked task shows the lock icon tinted white on
                    // a transparent background, and any other tile hides the badge.
                    if(taskCompleted){
                        OldHomeworkTileViewHolder.getStatusBadge(oldHolder).setVisibility(View.VISIBLE);
                    }
                    else if(tempLocked){
                        OldHomeworkTileViewHolder.getStatusBadge(oldHolder).setVisibility(View.VISIBLE);
                        OldHomeworkTileViewHolder.getStatusBadge(oldHolder).setBackgroundColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.transparent));
                        OldHomeworkTileViewHolder.getStatusBadge(oldHolder).setImageDrawable(ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.ic_lock_outline_black_18dp));
                        OldHomeworkTileViewHolder.getStatusBadge(oldHolder).setColorFilter(ContextCompat.getColor(activity, R.color.white));
                    }
                    else {
                        OldHomeworkTileViewHolder.getStatusBadge(oldHolder).setVisibility(View.GONE);
                    }

                    final boolean finalTempLocked = tempLocked;
                    final int finalPosition = position;
                    // Clicks on the normal tile first check the app version, then send an
                    // analytics event, then open either the paywall flow or the task.
                    OldHomeworkTileViewHolder.getOuterContainer(oldHolder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // Example: minAppVersion 5.2 with version name "5.1" shows the
                                // dialog and stops. A version name that doesn't parse as a float,
                                // such as "5.1.3", throws into the catch and the click goes on.
                                if(allCourses != null && allCourses.minAppVersion > Float.valueOf(CAUtility.getAppVersionName(activity))){
                                    CAUtility.showDialog(activity);
                                    return;
                                }
                            }
                            catch (Exception e){
                                if(CAUtility.isDebugModeOn)
                                    e.printStackTrace();
                            }

                            CoursesAnalyticsUtility.sendHWTileClickEvent(activity, mOrganization, taskType, taskNumber);
                            // A locked unit goes through HomeworkUtility, which shows the paywall
                            // or opens the tasks for this course and unit.
                            if (finalTempLocked) {
                                HomeworkUtility.showPayWallOrOpenTasks(activity, allCourses, taskNumber);
                            } else {
                                // The position sent equals the tile's colour index in red, green,
                                // purple order. In row remainder 1, columns 0, 1, 2 become 1, 2,
                                // 0; in remainder 2, position % 3 is sent. In remainder 0 the raw
                                // position goes unchanged, so column 4 sends 4 although its colour
                                // index is 1.
                                int newPos = finalPosition;
                                if(verticalPosition%3==1){
                                    if(finalPosition%3==0){
                                        newPos = 1;
                                    }
                                    else if(finalPosition%3==1){
                                        newPos = 2;
                                    }
                                    else{
                                        newPos = 0;
                                    }
                                }
                                else if(verticalPosition%3==2){
                                    if(finalPosition%3==0){
                                        newPos = 0;
                                    }
                                    else if(finalPosition%3==1){
                                        newPos = 1;
                                    }
                                    else{
                                        newPos = 2;
                                    }
                                }

                                ((NewMainActivity) activity).onTaskClicked(OldHomeworkTileViewHolder.getOuterContainer(oldHolder), taskType, taskNumber, false, 1, mOrganization, tempLocked, newPos, OldHomeworkTileViewHolder.getTileImage(oldHolder));
                            }
                        }
                    });

                    // Normal end of a successful bind; the catch below handles only the missing
                    // task fields.
                    break;
                }
                catch (JSONException e) {e.printStackTrace();}
                break;
            }

            case TYPE_PREMIUM_TILE:
                PremiumTileViewHolder premiumTileViewHolder = (PremiumTileViewHolder) holder;
                // Same empty-object fallback as the other tile types: a malformed data string
                // leaves every field empty.
                JSONObject dataObj = new JSONObject();
                try
                {
                    dataObj = new JSONObject(tiles.get(position).data);
                }
                catch(JSONException e) {e.printStackTrace();}

                Log.d("HWRevamp", position+" data3Obj is "+dataObj);

                try{
                    String title = dataObj.optString("title");
                    String description = dataObj.optString("subtitle");
                    String image = dataObj.optString("image");
                    final String cta = dataObj.optString("cta");
                    final String helloCode = dataObj.optString("helloCode");
                    final String sessionId = dataObj.optString("sessionId");
                    final String emailId = dataObj.optString("emailId");
                    String status = dataObj.optString("status");
                    String creditVal = dataObj.optString("currentBid");
                    // Unless the status is "booked", the price label shows the current bid
                    // instead, e.g. currentBid "120" gives "120 Credits".
                    if(!status.equals("booked")){
                        status = creditVal + " Credits";
                    }
                    final String ratingText = dataObj.optString("rating");
                    final int reviews = dataObj.optInt("reviews");
                    final String topperName = dataObj.optString("topperName");
                    // A missing or non-numeric rating throws here. The outer catch then skips
                    // everything below, including the timer, image, texts and click listener.
                    float rating = Float.valueOf(ratingText);

                    long startingTime = 0l;
                    // The GMT start time is turned into local epoch milliseconds, and timeLeft is
                    // the time remaining until then.
                    startingTime = CAUtility.getLocalTimeFromGMT(dataObj.optString("startTime"));
                    long timeLeft = startingTime - Calendar.getInstance().getTime().getTime();

                    // Only a future start shows the countdown, using the first string
                    // CAUtility.timeString returns. For a past start the timer's visibility is not
                    // changed.
                    if (timeLeft > 0) {
                        Object[] timings = CAUtility.timeString(startingTime, timeLeft);
                        PremiumTileViewHolder.getTimer(premiumTileViewHolder).setVisibility(View.VISIBLE);
                        PremiumTileViewHolder.getTimer(premiumTileViewHolder).setText("Starts in " + (String) timings[0]);
                    }

                    PremiumTileViewHolder.getPrice(premiumTileViewHolder).setText(status);
                    PremiumTileViewHolder.getReviews(premiumTileViewHolder).setText("("+reviews+")");
                    // The rating bar gets 10 width units per rating point, scaled by
                    // CAUtility.getDensity, so a rating of 4.5 gives 45 before scaling.
                    PremiumTileViewHolder.getRatingLayout(premiumTileViewHolder).getLayoutParams().width = (int) ((10*rating) * CAUtility.getDensity(activity));


                    if(!TextUtils.isEmpty(image) && activity!=null) {
                        Glide.with(activity).load(image).into(PremiumTileViewHolder.getImage(premiumTileViewHolder));
                    }
                    else{
                        if(activity != null) {
                            Glide.with(activity).clear(PremiumTileViewHolder.getImage(premiumTileViewHolder));
                        }
                    }

                    PremiumTileViewHolder.getTitle(premiumTileViewHolder).setText(title);
                    PremiumTileViewHolder.getDescription(premiumTileViewHolder).setText(description);

                    // A non-empty cta opens the deep-link screen with that URL. Otherwise, when
                    // online, a non-empty helloCode opens the topper's public profile, and an
                    // empty one shows the network error toast. When offline, nothing happens.
                    PremiumTileViewHolder.getRootLayout(premiumTileViewHolder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!TextUtils.isEmpty(cta)) {
                                Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                                intent.putExtra("isCalledFromApp", "true");
                                intent.putExtra("url", cta);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
                            }
                            else {


                                boolean connected = CAUtility.isConnectedToInternet(FacebookSdk.getApplicationContext());
                                if (connected) {
                                    if (!TextUtils.isEmpty(helloCode)){
                                        // The profile screen receives the topper's name, codes and
                                        // session in these extras, with flags marking it as a
                                        // senior profile opened from search.
                                        Bundle friend = new Bundle();
                                        friend.putString("friendName", topperName);
                                        friend.putBoolean("isCalledFromSearch", true);
                                        friend.putString("isFollowing", "false");
                                        friend.putString("isFollower", "true");
                                        friend.putBoolean("isSeniorProfile", true);
                                        friend.putString("helloCode", helloCode);
                                        friend.putString("emailId", emailId);
                                        friend.putString("sessionId", sessionId);
                                        Intent intent = new Intent(activity, UserPublicProfile.class);
                                        intent.putExtras(friend);
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    }
                                    else {
                                        CAUtility.showToast(activity.getString(R.string.network_error_1));
                                    }
                                }

                            }
                        }
                    });

                }
                catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case TYPE_COURSE_TILE: {
                // The tile data is not read. Every course tile binds the same course, looked up by
                // this fixed id, and binding stops when it isn't found.
                final int courseId = 50000007;

                CourseTileViewHolder courseTileViewHolder = (CourseTileViewHolder) holder;
                final PremiumCourse course = PremiumCourse.get(courseId);
                if(course == null)
                    break;

                courseTileViewHolder.course = course;
                courseTileViewHolder.title.setText(course.getCourseTitle());
                courseTileViewHolder.description.setText(course.getCourseDescription());
                courseTileViewHolder.units.setText(course.getCourseUnitCount() + " units");

                // The offer layout is hidden first, so a recycled holder shows it only when this
                // bind finds a coupon value.
                courseTileViewHolder.offerLayout.setVisibility(View.GONE);

                // Status 1 shows "Purchased" and skips all price and offer logic.
                if(course.getCourseStatus()==1){
                    courseTileViewHolder.price.setText("Purchased");
                }
                else {
                    // MRP and selling price are parsed from strings, so a non-numeric value throws
                    // here; this part has no catch around it.
                    float temp = Float.valueOf(course.getCourseMrp());
                    float temp2 = Float.valueOf(course.getCoursePrice());
                    String price = course.getCourseCurrency();

                    if (!"india".equalsIgnoreCase(country)) {
                        temp2 = Float.valueOf(course.getInternationalCoursePrice());
                        temp = Float.valueOf(course.getInternationalCourseMrp());
                        price = course.getInternationalCourseCurrency();
                    }

                    String couponVal = "";
                    float save = 0f;

                    // The saving is rounded down only before division. Example: MRP 1000, price
                    // 750 gives 25000 / 1000 = 25.0, shown as "25.0". MRP 300, price 200 gives
                    // 10000 / 300, which shows as "33.333332".
                    if (temp > 0 && temp2 != temp) {
                        save = (int) ((temp - temp2) * 100f);
                        save = save / temp;
                        couponVal = String.valueOf(save);
                    }


                    //getting offer object
                    try {
                        // An active offer replaces the computed saving with its own discount and
                        // recomputes the price from MRP. A discount of 40 on MRP 1000 gives 600; a
                        // decimal one such as 12.5 gives 875.
                        JSONObject offerObj = CAUtility.getOfferObject(course.getCourseName());
                        if (offerObj != null && offerObj.optBoolean("status")) {
                            couponVal = offerObj.optString("discount");
                            if (CAUtility.isValidString(couponVal)) {
                                temp2 = temp - ((Float.valueOf(couponVal) * temp) / 100f);
                            }


                            // An active offer also tints the offer badge red.
                            courseTileViewHolder.offerBadge.setColorFilter(ContextCompat.getColor(activity, R.color.ca_red));
                        }
                    } catch (Throwable e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }

                    // Any non-empty coupon value shows the offer layout, e.g. "25.0%" above "OFF".
                    if (!"".equalsIgnoreCase(couponVal)) {
                        courseTileViewHolder.offerLayout.setVisibility(View.VISIBLE);

                        courseTileViewHolder.couponText.setText(couponVal + "%");
                        courseTileViewHolder.discountText.setText("OFF");
                    }

                    // A whole-number price drops its decimals, so 600.0 shows after the currency
                    // as "600", while 875.5 stays "875.5".
                    if (temp2 % 1 == 0) {
                        courseTileViewHolder.price.setText("" + price + " " + (int) temp2);
                    } else {
                        courseTileViewHolder.price.setText("" + price + " " + temp2);
                    }
                }

                // The course image is loaded when its name is valid and cleared otherwise. Both
                // are skipped for a destroyed activity, because Glide.with would throw.
                if(CAUtility.isValidString(course.getCourseImageName())){
                    if (!CAUtility.isActivityDestroyed(activity)) {
                        Glide.with(activity).load(course.getCourseImageName()).into(courseTileViewHolder.tileImage);
                    }
                }
                else{
                    if(!CAUtility.isActivityDestroyed(activity)) {
                        Glide.with(activity).clear(courseTileViewHolder.tileImage);
                    }
                }

                // The click sends the course captured in this bind, so the listener receives the
                // course shown on the tile.
                courseTileViewHolder.containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null)
                            clickListener.itemClick(course);
                    }
                });

            }

            break;
        }
    }

    /**
     * Holds the heading and subheading views of the title tile layout.
     */
    public class TitleTileViewHolder extends RecyclerView.ViewHolder
    {
        private TextView headerText, headerSubText;

        public TitleTileViewHolder(View itemView)
        {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.headerText);
            headerSubText = (TextView) itemView.findViewById(R.id.headerSubText);
        }
        /**
         * Static accessors that take the holder, used by onBindViewHolder to reach the private
         * views.
         */
        static TextView getHeaderText(TitleTileViewHolder o) {
            return o.headerText;
        }
        static TextView getHeaderSubText(TitleTileViewHolder o) {
            return o.headerSubText;
        }

    }

    /**
     * containerView is the whole item view and takes the click. The course field is set on each
     * bind so the holder knows which course it shows.
     */
    public class CourseTileViewHolder extends RecyclerView.ViewHolder{

        public View containerView;
        public PremiumCourse course;
        private RelativeLayout rootLayout;
        private ImageView tileImage;
        private TextView title, description, units, price;
        private ImageView settingIcon;
        private RelativeLayout offerLayout;
        private ImageView offerBadge;
        private TextView couponText, discountText;

        public CourseTileViewHolder(View view) {
            super(view);
            containerView = view;
            rootLayout = view.findViewById(R.id.rootTile);
            tileImage = view.findViewById(R.id.tileImage);
            title = view.findViewById(R.id.tileTitle);
            description = view.findViewById(R.id.tileDescription);
            units = view.findViewById(R.id.units);
            price = view.findViewById(R.id.price);
            settingIcon = view.findViewById(R.id.setting);
            offerLayout = view.findViewById(R.id.offerLayout);
            offerBadge = view.findViewById(R.id.offerBadge);
            couponText = view.findViewById(R.id.couponText);
            discountText = view.findViewById(R.id.discountText);
        }
    }

    /**
     * Views of the homework tile layout. The view-course layout and the outer card take turns
     * being visible, depending on the task type.
     */
    public class OldHomeworkTileViewHolder extends RecyclerView.ViewHolder
    {
        private CardView outerContainer;
        private RelativeLayout imageLayout;

        private ImageView cutOutImage, tileImage, bigImage;
        private TextView title, description, bonusCoins, activityType, bonusCoinsWon;
        private LinearLayout viewCourseLayout;
        private TextView viewCourseText;
        private RelativeLayout rootView;
        private ImageView logoImage;
        private RelativeLayout logoLayout;
        private RelativeLayout innerContainer;
        private ImageView statusBadge;

        public OldHomeworkTileViewHolder(View itemView)
        {
            super(itemView);
            this.imageLayout = (RelativeLayout) itemView.findViewById(R.id.tileImageLayout);
            this.cutOutImage = (ImageView) itemView.findViewById(R.id.tileImageCutOut);
            this.tileImage = (ImageView) itemView.findViewById(R.id.tileImage);
            this.bigImage = (ImageView) itemView.findViewById(R.id.tileBigImage);
            this.title = (TextView) itemView.findViewById(R.id.tileTitle);
            this.description = (TextView) itemView.findViewById(R.id.tileDescription);
            this.bonusCoins = (TextView) itemView.findViewById(R.id.bonusCoins);
            this.activityType = (TextView) itemView.findViewById(R.id.activityType);
            this.outerContainer = (CardView) itemView.findViewById(R.id.outerContainer);
            this.rootView = (RelativeLayout) itemView.findViewById(R.id.tileRootView);
            this.bonusCoinsWon = (TextView) itemView.findViewById(R.id.bonusCoinsWon);
            this.logoImage = (ImageView) itemView.findViewById(R.id.tileLogoImage);
            this.logoLayout = (RelativeLayout) itemView.findViewById(R.id.tileLogoLayout);
            this.innerContainer = (RelativeLayout) itemView.findViewById(R.id.innerContainer1);
            this.viewCourseText = (TextView) itemView.findViewById(R.id.viewCourseTV);
            this.statusBadge = itemView.findViewById(R.id.tileStatusBadge);
            this.viewCourseLayout = (LinearLayout) itemView.findViewById(R.id.viewCourseRL);
        }

        /**
         * Each static accessor returns one private view of the given holder for onBindViewHolder.
         */
        static TextView getBonusCoinsWon(OldHomeworkTileViewHolder o) {
            return o.bonusCoinsWon;
        }

        static RelativeLayout getRootView(OldHomeworkTileViewHolder o) {
            return o.rootView;
        }

        static ImageView getBigImage(OldHomeworkTileViewHolder o) {
            return o.bigImage;
        }

        static RelativeLayout getLogoLayout(OldHomeworkTileViewHolder o) {
            return o.logoLayout;
        }

        static ImageView getLogoImage(OldHomeworkTileViewHolder o) {
            return o.logoImage;
        }

        static ImageView getStatusBadge(OldHomeworkTileViewHolder o) {
            return o.statusBadge;
        }

        static LinearLayout getViewCourseLayout(OldHomeworkTileViewHolder o) {
            return o.viewCourseLayout;
        }

        static ImageView getTileImage(OldHomeworkTileViewHolder o) {
            return o.tileImage;
        }

        static CardView getOuterContainer(OldHomeworkTileViewHolder o){
            return o.outerContainer;
        }
        static TextView getTitle(OldHomeworkTileViewHolder o) {
            return o.title;
        }
        static TextView getDescription(OldHomeworkTileViewHolder o) {
            return o.description;
        }
        static TextView getBonusCoins(OldHomeworkTileViewHolder o) {
            return o.bonusCoins;
        }
        static TextView getActivityType(OldHomeworkTileViewHolder o) {
            return o.activityType;
        }
    }

    /**
     * The header layout has no views that need binding.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public HeaderViewHolder(View itemView)
        {
            super(itemView);
        }
    }


    /**
     * Views of the premium tile layout. timer is a TextView found under the id timerLayout.
     */
    public class PremiumTileViewHolder extends RecyclerView.ViewHolder
    {

        private TextView title, description, price, reviews, timer;
        private ImageView image;
        private RelativeLayout rootLayout;
        private LinearLayout ratingLayout;

        public PremiumTileViewHolder(View itemView)
        {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tileTitle);
            description = (TextView) itemView.findViewById(R.id.tileDescription);
            image = (ImageView) itemView.findViewById(R.id.tileImage);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootTile);
            price = (TextView) itemView.findViewById(R.id.price);
            ratingLayout = (LinearLayout) itemView.findViewById(R.id.ratingLayout);
            reviews = (TextView) itemView.findViewById(R.id.reviews);
            timer = itemView.findViewById(R.id.timerLayout);
        }
        static TextView getTimer(PremiumTileViewHolder o) {
            return o.timer;
        }
        static TextView getPrice(PremiumTileViewHolder o) {
            return o.price;
        }
        static TextView getReviews(PremiumTileViewHolder o) {
            return o.reviews;
        }
        static LinearLayout getRatingLayout(PremiumTileViewHolder o) {
            return o.ratingLayout;
        }
        static ImageView getImage(PremiumTileViewHolder o) {
            return o.image;
        }
        static TextView getTitle(PremiumTileViewHolder o) {
            return o.title;
        }
        static TextView getDescription(PremiumTileViewHolder o) {
            return o.description;
        }
        static RelativeLayout getRootLayout(PremiumTileViewHolder o) {
            return o.rootLayout;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(View v)
        {
            super(v);
        }

    }

    /**
     * Layouts are inflated with a null parent, so each item root gets no LayoutParams from this
     * RecyclerView. Sizing is set on inner views, whose params come from their own parents.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case TYPE_HEADER: {
                View header = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_header, null);
                vh = new HeaderViewHolder(header);
                break;
            }
            case TYPE_TITLE_TILE: {
                View titleTile = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_tile_1, null);
                vh = new TitleTileViewHolder(titleTile);
                break;
            }

            case TYPE_OLD_HW_TYPE: {
                Log.d("EventsHorizontal", "oncerateViewhoder case 2 carousal  ");
                View oldHw = LayoutInflater.from(activity).inflate((R.layout.listview_common_homework_layout_new), null);
                RelativeLayout rootView = (RelativeLayout) oldHw.findViewById(R.id.tileRootView);
                // Reads the same density the constructor stored, so the field holds the same value
                // afterwards.
                density = activity.getResources().getDisplayMetrics().density;
                Log.d("EventsHorizontalNewss", "oncerateViewhoder case 2 carousal density_global  " + density);
                ViewGroup.LayoutParams params = rootView.getLayoutParams();
                // Homework tiles are 145 dp tall and 60% of the screen wide. At density 3 on a 360
                // dp screen, that is 435 px by 648 px.
                params.height = (int) (145 * density);
                params.width = (int) (screenWidthDp * .60 * density);
                rootView.setLayoutParams(params);
                vh = new OldHomeworkTileViewHolder(oldHw);
                break;
            }

            case TYPE_PREMIUM_TILE: {
                View premium = LayoutInflater.from(activity).inflate((R.layout.listitem_homework_tile_3), null);
                density = activity.getResources().getDisplayMetrics().density;
                RelativeLayout rootView = (RelativeLayout)premium.findViewById(R.id.rootTileInternal);
                ViewGroup.LayoutParams params = rootView.getLayoutParams();
                // Premium tiles get 40% of the screen width and keep their layout height. At
                // density 3 on a 360 dp screen, that is 432 px.
                params.width = (int) (screenWidthDp * .4 * density);
                rootView.setLayoutParams(params);
                vh = new PremiumTileViewHolder(premium);
                break;
            }

            case TYPE_COURSE_TILE:
                Log.d("EventsHorizontal", "oncerateViewhoder case 2 carousal  ");
                // Course tiles keep their layout's own sizes; no width is set here.
                View oldHw = LayoutInflater.from(activity).inflate((R.layout.premium_course_list_item), null);
                vh = new CourseTileViewHolder(oldHw);
                break;
        }
        return vh;
    }

    /**
     * Receives the course whose tile was clicked.
     */
    public interface ClickListener{
        void itemClick(PremiumCourse course);
    }

}
