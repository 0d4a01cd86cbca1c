/*
 * Binds a list of TileObject entries to carousel tiles of three visible kinds, choosing a layout
 * from each tile's type string and filling it from the JSON text in the tile's data.
 * getItemViewType maps the type string to a number from 0 to 3, onCreateViewHolder inflates and
 * sizes the matching layout and wraps it in one of three holder classes, and onBindViewHolder
 * parses the data and sets texts, colours, images and click handlers. The tiles list is the
 * caller's own list and is changed here: a completed homework tile whose isAnimated is 0 is
 * removed five seconds after binding. Homework and practice clicks are cast to
 * SpecialActivityScreen, so the constructor's activity must be one.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.practice.articemeaning.ArticleMeaning;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.FacebookSdk;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen metrics are measured once in the constructor and reused for tile widths and the gradient
 * radius. The database handle is used only for the article image lookup when taskType is 4.
 */
public class SpecialTabCarousalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same list object the caller passed in, not a copy; tiles are read by adapter position, and
     * the delayed removal in the homework bind takes an entry out of it, so the caller sees the
     * shorter list too.
     */
    public ArrayList<TileObject> tiles;
    public Activity activity;
    /**
     * Filled from the default display in the constructor; only its widthPixels is read afterwards.
     */
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Pixels per dp, used to turn dp sizes into pixels; onCreateViewHolder reads it again from the
     * resources before sizing a tile.
     */
    public float density;
    public DatabaseInterface database;
    /**
     * Screen width in dp, e.g. 1080 px at density 3.0 gives 360; it stays 0 only until the
     * constructor has run.
     */
    public float screenWidthDp = 0;

    /**
     * The activity serves as the inflation context, the Glide context, the source of display
     * metrics and the host that receives tile clicks, so it has to outlive every delayed task
     * posted during binding.
     */
    public SpecialTabCarousalAdapter(Activity activity, ArrayList<TileObject> tiles) {
        this.activity = activity;
        this.tiles = tiles;
        Log.d("BNSDSCFII", "carousal 101 val : " + this.tiles);

        // Metrics must be read before screenWidthDp is computed, since that value divides
        // widthPixels by density.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density  = activity.getResources().getDisplayMetrics().density;
        // Example: widthPixels 1440 and density 3.5 give about 411.4 dp, which later sets the
        // premium tile width and the gradient radius.
        screenWidthDp = displayMetrics.widthPixels / density;

        // One database interface per adapter, queried during binding of homework tiles whose
        // taskType is 4.
        database = new DatabaseInterface(activity);

        notifyDataSetChanged();
    }

    /**
     * Maps a tile's type string to the view type that onCreateViewHolder and onBindViewHolder
     * switch on: homework 0, premium 1, practice 2, loading 3.
     */
    @Override
    public int getItemViewType(int position) {
        Log.d("HWRevamp", "carousal position is " + position);
        String type = tiles.get(position).type;
        Log.d("HWRevamp", position + " carousal type is " + type);
        if (type.equals("oldHWTileType")) {
            return 0;
        } else if (type.equals("premiumTileType")) {
            return 1;
        } else if (type.equals("practiceTileType")) {
            return 2;
        } else if (type.equals("loadingTile")) {
            return 3;
        }
        // Any other type string falls to the base RecyclerView.Adapter method, which returns 0, so
        // such a tile is inflated and bound as a homework tile.
        return super.getItemViewType(position);
    }

    /**
     * Inflates the layout for the view type and fixes the tile width once per holder; binding
     * never changes these widths again. Layouts are inflated without a parent, so only the inner
     * views found by id are resized.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View itemView1 = null;
        switch (viewType) {
            case 0:
                Log.d("EventsHorizontal", "oncerateViewhoder case 2 carousal  ");
                itemView1 = LayoutInflater.from(activity).inflate(R.layout.listview_common_homework_layout_new, null);
                RelativeLayout rootView = itemView1.findViewById(R.id.tileRootView);
                density  = activity.getResources().getDisplayMetrics().density;
                Log.d("EventsHorizontalNewss", "oncerateViewhoder case 2 carousal density_global  " + density);
                ViewGroup.LayoutParams params = rootView.getLayoutParams();
                // Homework tiles have a fixed width of 270 dp, e.g. 270 × 2.75 = 742 px on a
                // density 2.75 screen.
                params.width = (int) (270 * density);
                rootView.setLayoutParams(params);
                viewHolder = new HomeworkViewHolder(itemView1);
                break;
            case 1:
                itemView1 = LayoutInflater.from(activity).inflate(R.layout.listitem_homework_tile_3, null);
                density = activity.getResources().getDisplayMetrics().density;
                RelativeLayout tileRootView = itemView1.findViewById(R.id.rootTileInternal);
                ViewGroup.LayoutParams params1 = tileRootView.getLayoutParams();
                // Premium tiles take 40% of the screen width: on a 360 dp screen that is 144 dp,
                // times density 3.0 gives 432 px.
                params1.width = (int) ((double) (0.4 * screenWidthDp) * density);
                tileRootView.setLayoutParams(params1);
                viewHolder = new PremiumViewHolder(itemView1);
                break;
            case 2:
                // Practice tiles keep the size given in their layout file.
                itemView1 = LayoutInflater.from(activity).inflate(R.layout.listitem_special_practice_style, null);
                viewHolder = new PracticeViewHolder(itemView1);
                break;
            case 3:
                // the loading tile gets no holder
                itemView1 = LayoutInflater.from(activity).inflate(R.layout.listitem_loading_div, null);
                break;


        }

        // Holds the holder made for the view type; type 3 and unknown numbers leave it at its
        // initial value.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        Log.d("s", "Carousal view Bindholder ");
        // Type 3 has no branch here, so a loading tile gets no binding.
        switch (holder.getItemViewType()) {
            case 0:
                final HomeworkViewHolder homeworkViewHolder = (HomeworkViewHolder) holder;
                JSONObject data2Obj = new JSONObject();
                try {
                    data2Obj = new JSONObject(tiles.get(position).data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("EventsHorizontal", position + " carousal data2Obj is " + data2Obj);

                try {
                    // optString returns an empty string for a missing key, so every string field
                    // below is non-null; only taskType and taskNumber are required, and a missing
                    // one throws and ends this bind at the catch.
                    String H = data2Obj.optString("h");
                    String SH = data2Obj.optString("sh");
                    String CT = data2Obj.optString("ct");
                    // A missing bonusCoins value shows as 50.
                    int bonusCoins = data2Obj.optInt("bonusCoins", 50);
                    int taskType = data2Obj.getInt("taskType");
                    final int taskNumber = data2Obj.getInt("taskNumber");
                    final int organization = data2Obj.optInt("organization", 0);
                    int isPractice = data2Obj.optInt("isPractice", 1);
                    String SI = data2Obj.optString("si");
                    String BG1 = data2Obj.optString("bg1");
                    String BG2 = data2Obj.optString("bg2");
                    String textColor = data2Obj.optString("textColor");
                    String LI = data2Obj.optString("li");
                    String LIWITHLOGO = data2Obj.optString("liwithlogo");
                    String LOGO = data2Obj.optString("logo");
                    // without a logo image and a logo, the plain large image is shown
                    if (TextUtils.isEmpty(LIWITHLOGO) && TextUtils.isEmpty(LOGO)) {
                        LIWITHLOGO = LI;
                    }
                    // The defaults give 54% opacity for the big image; the default scale name
                    // "fitCenter" matches none of the upper-case names checked later, so then the
                    // image keeps its existing scale type.
                    String liAlpha = data2Obj.optString("li_alpha", "0.54");
                    String liScale = data2Obj.optString("li_scale", "fitCenter");

                    Log.d("ImageHWnew", "carousal case 2 val " + SI + " ; " + LIWITHLOGO);

                    // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; the one
                    // colour is applied to all five text views of the tile.
                    if (!TextUtils.isEmpty(textColor)) {
                        int color = Color.parseColor(textColor);
                        homeworkViewHolder.getTitle(homeworkViewHolder).setTextColor(color);
                        homeworkViewHolder.getDescription(homeworkViewHolder).setTextColor(color);
                        homeworkViewHolder.getBonusCoins(homeworkViewHolder).setTextColor(color);
                        homeworkViewHolder.getActivityType(homeworkViewHolder).setTextColor(color);
                        homeworkViewHolder.getBonusCoinsWon(homeworkViewHolder).setTextColor(color);

                    }

                    // Builds a left-to-right linear gradient from bg1 to bg2 when at least one of
                    // them is set.
                    if (!TextUtils.isEmpty(BG1) || !TextUtils.isEmpty(BG2)) {
                        GradientDrawable  drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {Color.parseColor(BG1), Color.parseColor(BG2)});
                        // Radius is half the screen width in pixels, e.g. 3.0 × 360 / 2 = 540; for
                        // a linear gradient type GradientDrawable does not use it.
                        drawable.setGradientRadius(density* screenWidthDp / 2);
                        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        homeworkViewHolder.getRootView(homeworkViewHolder).setBackgroundDrawable(drawable);
                    }

                    // For taskType 4 the tile's task number is looked up as an article id in the
                    // "english" table, and the image path is built from the first row's
                    // smallImageName under ArticleMeaning.BASE_PATH plus "images/".
                    if (taskType == 4) {
                        try {
                            JSONArray artArray = database.getArticleCompleteDataOfIdFromTable(String.valueOf(taskNumber), "english");
                            Log.d("ArticleImageHW", "artArray is " + artArray);
                            JSONObject articleObj = artArray.getJSONObject(0);
                            String smallImageName = articleObj.getString("smallImageName");

                            Log.d("ArticleImageHW", "imageName is " + smallImageName);
                            String downloadPath = ArticleMeaning.BASE_PATH + "images/" + smallImageName;
                            Log.d("ArticleImageHW", "downloadPath is " + downloadPath);

                            // The article path is only a fallback: an si value in the tile data
                            // always wins.
                            if (TextUtils.isEmpty(SI)) {
                                SI = downloadPath;
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Copies for use inside the anonymous Runnable below, which can capture only
                    // final or effectively final locals.
                    final String finalLiAlpha = liAlpha;
                    final String finalLogo = LOGO;

                    // Runs 1500 ms after binding so the parent of the big image has been laid out;
                    // before layout getWidth returns 0. The logo box becomes 25% by 12.5% of that
                    // width, e.g. a 742 px parent gives 185 by 92 px.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int parentWidth = ((RelativeLayout) homeworkViewHolder.getBigImage(homeworkViewHolder).getParent()).getWidth();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) homeworkViewHolder.getLogoLayout(homeworkViewHolder).getLayoutParams();
                            params.width = (int) (0.25 * parentWidth);
                            params.height = (int) (0.125 * parentWidth);

                            homeworkViewHolder.getLogoLayout(homeworkViewHolder).setLayoutParams(params);

                            // The logo image is loaded only when the data has a logo URL; the box
                            // is resized either way.
                            if (!TextUtils.isEmpty(finalLogo)) {
                                if (activity == null) {
                                    return;
                                }
                                Glide.with(activity).load(finalLogo).into(homeworkViewHolder.getLogoImage(homeworkViewHolder));
                            }

                        }
                    }, 1500);

                    // The image is fetched as a Bitmap into a plain target rather than straight
                    // into the view, so scale type, height and alpha can be set together when it
                    // is applied.
                    if (!TextUtils.isEmpty(LIWITHLOGO)) {
                        if (activity == null) {
                            // This return leaves the whole bind, so the small image, texts and
                            // click handler below are not set either.
                            return;
                        }
                        Glide.with(activity)
                                .asBitmap()
                                .load(LIWITHLOGO)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {


                                        // The bitmap is applied a further 1500 ms after Glide
                                        // delivers it, so it appears at least that long after
                                        // binding.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                homeworkViewHolder.getBigImage(homeworkViewHolder).setImageBitmap(resource);

                                                // Only an explicitly empty li_scale skips this,
                                                // because the read above has a non-empty default;
                                                // the big image then takes its parent's laid-out
                                                // height, e.g. 400 px.
                                                if (!TextUtils.isEmpty(liScale)) {
                                                    int parentHeight = ((RelativeLayout) homeworkViewHolder.getBigImage(homeworkViewHolder).getParent()).getHeight();
                                                   homeworkViewHolder.getBigImage(homeworkViewHolder).getLayoutParams().height = parentHeight;
                                                }

                                                // Accepted names are the upper-case
                                                // ImageView.ScaleType constant names; any other
                                                // value, including the lower-case default, leaves
                                                // the scale type unchanged.
                                                if (liScale.equals("FIT_XY")) {
                                                    homeworkViewHolder.getBigImage(homeworkViewHolder).setScaleType(ImageView.ScaleType.FIT_XY);
                                                } else if (liScale.equals("FIT_CENTER")) {
                                                    homeworkViewHolder.getBigImage(homeworkViewHolder).setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                } else if (liScale.equals("CENTER")) {
                                                    homeworkViewHolder.getBigImage(homeworkViewHolder).setScaleType(ImageView.ScaleType.CENTER);
                                                } else if (liScale.equals("CENTER_CROP")) {
                                                    homeworkViewHolder.getBigImage(homeworkViewHolder).setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                } else if (liScale.equals("CENTER_INSIDE")) {
                                                    homeworkViewHolder.getBigImage(homeworkViewHolder).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                } else if (liScale.equals("FIT_END")) {
                                                    homeworkViewHolder.getBigImage(homeworkViewHolder).setScaleType(ImageView.ScaleType.FIT_END);
                                                } else if (liScale.equals("FIT_START")) {
                                                    homeworkViewHolder.getBigImage(homeworkViewHolder).setScaleType(ImageView.ScaleType.FIT_START);
                                                }

                                                // li_alpha is parsed as text into an alpha from 0 to
                                                // 1, e.g. "0.54" makes the image 54% opaque.
                                                float alpha = Float.valueOf(finalLiAlpha);
                                                homeworkViewHolder.getBigImage(homeworkViewHolder).setAlpha(alpha);
                                            }
                                        }, 1500);
                                    }
                                });
                    } else {
                        if (activity == null) {
                            return;
                        }
                        // With no image URL, any Glide request on the big image view is cleared.
                        Glide.with(activity).clear(homeworkViewHolder.getBigImage(homeworkViewHolder));
                    }

                    Log.d("ImageHWnew", "carousal si " + SI);
                    // The value "noSmallImage" hides the whole small-image area; any other value,
                    // empty included, shows it and loads SI with a circle crop.
                    if (SI.equals("noSmallImage")) {
                        homeworkViewHolder.getImageLayout(homeworkViewHolder).setVisibility(View.GONE);
                    } else {
                        // The placeholder comes from HomeworkUtility for this task type and number
                        // and stays in view while SI loads or when it is empty.
                        int defaultPlaceHolder = HomeworkUtility.getHomeworkSmallImageDefaultPlaceHolder(activity, taskType, taskNumber);
                        homeworkViewHolder.getImageLayout(homeworkViewHolder).setVisibility(View.VISIBLE);

                        if (activity != null) {
                            Glide.with(activity).load(SI).apply(RequestOptions.placeholderOf(defaultPlaceHolder)).apply(RequestOptions.circleCropTransform()).into(homeworkViewHolder.getTileImage(homeworkViewHolder));
                        }
                    }


                    // Title and description from the data win; empty ones fall back to the texts
                    // HomeworkUtility derives from task type, number and organization.
                    String fText = HomeworkUtility.getHomeworkTitle(activity, taskType, taskNumber, "homework");
                    String fSH = HomeworkUtility.getHomeworkDescription(activity, taskType, taskNumber, organization);
                    if (TextUtils.isEmpty(H)) {
                        H = fText;
                    }

                    if (TextUtils.isEmpty(SH)) {
                        SH = fSH;
                    }

                    String categoryText = HomeworkUtility.getHomeworkCategory(activity, taskType, taskNumber);

                    // Likewise a non-empty ct replaces the derived category text.
                    if (!TextUtils.isEmpty(CT)) {
                        categoryText = CT;
                    }

                    final int finalTaskType = taskType;
                    final int finalTaskNumber = taskNumber;
                    homeworkViewHolder.getTitle(homeworkViewHolder).setText(H);
                    homeworkViewHolder.getDescription(homeworkViewHolder).setText(SH);
                    homeworkViewHolder.getActivityType(homeworkViewHolder).setText(categoryText);
                    // Example: bonusCoins 75 shows "75 bonus coins".
                    homeworkViewHolder.getBonusCoins(homeworkViewHolder).setText(bonusCoins + " bonus coins");

                    // Runs after the gradient above and replaces the root background in every
                    // case, cycling by position: 0 red, 4 green, 5 purple.
                    if (position % 3 == 0) {
                        homeworkViewHolder.getRootView(homeworkViewHolder).setBackgroundResource(R.color.ca_red);
                    } else if (position % 3 == 1) {
                        homeworkViewHolder.getRootView(homeworkViewHolder).setBackgroundResource(R.color.ca_green);
                    } else {
                        homeworkViewHolder.getRootView(homeworkViewHolder).setBackgroundResource(R.color.ca_purple);
                    }

                    // The click hands type, number and organization to the host screen, which
                    // opens the task; the cast throws if the activity is another class.
                    homeworkViewHolder.getOuterContainer(homeworkViewHolder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SpecialActivityScreen) activity).openHomeWorkTask(activity, finalTaskType, finalTaskNumber, organization);
                        }
                    });

                    // Reads the stored DAILY_HOMEWORK JSON with "{}" as the default; text that
                    // does not parse throws and is caught at the end of this branch.
                    JSONObject dailyHomework = new JSONObject(Preferences.get(FacebookSdk.getApplicationContext(), "DAILY_HOMEWORK", "{}"));
                    // The default of -1 means removal happens only when the data has isAnimated 0
                    // and taskCompleted true.
                    final int isAnimated = data2Obj.optInt("isAnimated", -1);
                    final boolean taskCompleted = data2Obj.optBoolean("taskCompleted", false);
                    Log.d("RAOCHT", position + " ; Val " + taskCompleted +" ; " + isAnimated);
                    if (taskCompleted && isAnimated == 0) {
                        // Five seconds after binding, removes the list entry at the position held
                        // at bind time, tells the RecyclerView so it animates the removal, marks
                        // the task as not animated in the stored daily homework and then runs the
                        // all-tasks-completed check.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("RAOCHT", "After delay ");
                                tiles.remove(position);
                                notifyItemRemoved(position);
                                HomeworkUtility.setIsAnimatedForTask(finalTaskType, finalTaskNumber, dailyHomework, false);
                                HomeworkUtility.isAllNormalTaskCompleted(dailyHomework);
                            }
                        }, 5000);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // Premium branch: the data carries title, subtitle, image, cta and profile fields,
                // and the catch at its end takes any Exception, so a bad rating or timer value
                // ends the bind quietly.
                final PremiumViewHolder premiumViewHolder = (PremiumViewHolder) holder;
                JSONObject data3Obj = new JSONObject();
                try {
                    data3Obj = new JSONObject(tiles.get(position).data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("HWRevamp", position + " data3Obj is " + data3Obj);

                try {
                    String title = data3Obj.optString("title");
                    String subtitle = data3Obj.optString("subtitle");
                    String image = data3Obj.optString("image");
                    final String cta = data3Obj.optString("cta");
                    final String helloCode = data3Obj.optString("helloCode");
                    final String sessionId = data3Obj.optString("sessionId");
                    final String emailId = data3Obj.optString("emailId");
                    String status = data3Obj.optString("status");
                    String price = data3Obj.optString("currentBid");
                    // Any status other than "booked" is replaced by the bid, e.g. currentBid "120"
                    // shows "120 Credits"; "booked" is shown as it stands.
                    if (!status.equals("booked")) {
                        status = price + " Credits";
                    }
                    String rating = data3Obj.optString("rating");
                    int reviews = data3Obj.optInt("reviews");
                    final String topperName = data3Obj.optString("topperName");

                    // A missing or non-numeric rating throws here, which skips the rest of this
                    // bind.
                    float r = Float.valueOf(rating);
                    // startTime is converted from GMT to local epoch milliseconds and compared
                    // with the current time below.
                    long currentTime = CAUtility.getLocalTimeFromGMT(data3Obj.optString("startTime"));

                    long curtime = Calendar.getInstance().getTime().getTime();


                        long timeDiff = currentTime - curtime;
                        // The timer text is set only for a start time still in the future;
                        // otherwise the timer view keeps the visibility from its layout or earlier
                        // binds. CAUtility.timeString returns an array whose first element is the
                        // text, e.g. "Starts in 2h".
                        if (timeDiff > 0) {
                            Object[] strings = CAUtility.timeString(currentTime, timeDiff);
                            premiumViewHolder.getTimerLayout(premiumViewHolder).setVisibility(View.VISIBLE);
                            String timeString = (String) strings[0];
                            premiumViewHolder.getTimerLayout(premiumViewHolder).setText("Starts in " + timeString);
                        }



                    premiumViewHolder.getPrice(premiumViewHolder).setText(status);
                    premiumViewHolder.getReviews(premiumViewHolder).setText("(" + reviews + ")");

                    ViewGroup.LayoutParams params = premiumViewHolder.getRatingLayout(premiumViewHolder).getLayoutParams();
                    // Rating width is ten dp per rating point, e.g. 4.5 gives 45 dp, which is 135
                    // px at density 3.0.
                    params.width = (int) (r * 10 * CAUtility.getDensity(activity));

                    // An empty image clears any earlier Glide request on the tile image.
                    if (!TextUtils.isEmpty(image)) {
                        if (activity != null) {
                            Glide.with(activity).load(image).into(premiumViewHolder.getTileImage(premiumViewHolder));
                        }
                    } else {
                        if (activity != null) {
                            Glide.with(activity).clear(premiumViewHolder.getTileImage(premiumViewHolder));
                        }
                    }

                    premiumViewHolder.getTitle(premiumViewHolder).setText(title);
                    premiumViewHolder.getDescription(premiumViewHolder).setText(subtitle);

                    // Click order: a non-empty cta opens it as a deep link; otherwise, when online
                    // with a helloCode, the public profile opens; when online without a helloCode
                    // a network error toast shows; when offline nothing happens.
                    premiumViewHolder.getRootTile(premiumViewHolder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(cta)) {
                                // The deep link activity receives the URL in the "url" extra and
                                // "true" in "isCalledFromApp".
                                Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                                intent.putExtra("isCalledFromApp", "true");
                                intent.putExtra("url", cta);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
                            } else {
                                if (CAUtility.isConnectedToInternet(FacebookSdk.getApplicationContext())) {
                                    if (!TextUtils.isEmpty(helloCode)) {
                                        // The profile screen reads these keys, so their names and
                                        // value types must match what UserPublicProfile expects.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("friendName", topperName);
                                        bundle.putBoolean("isCalledFromSearch", true);
                                        bundle.putString("isFollowing", "false");
                                        bundle.putString("isFollower", "true");
                                        bundle.putBoolean("isSeniorProfile", true);
                                        bundle.putString("helloCode", helloCode);
                                        bundle.putString("emailId", emailId);
                                        bundle.putString("sessionId", sessionId);

                                        Intent intent = new Intent(activity, UserPublicProfile.class);
                                        intent.putExtras(bundle);
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    } else {
                                        CAUtility.showToast(activity.getString(R.string.network_error_1));
                                    }
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // Practice branch: reads the same task fields as the homework branch but binds
                // only title, description, coin count, one image and the share icon.
                Log.d("SPecailTab", "Case 2 bindHolder " + position);
                final PracticeViewHolder practiceViewHolder = (PracticeViewHolder) holder;
                JSONObject data5Obj = new JSONObject();
                try {
                    data5Obj = new JSONObject(tiles.get(position).data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("SPecailTab", position + " data5Obj is " + data5Obj);

                try {
                    String H = data5Obj.optString("h");
                    String SH = data5Obj.optString("sh");
                    String CT = data5Obj.optString("ct");
                    // As in the homework branch, a missing bonusCoins shows as 50, and a missing
                    // taskType or taskNumber ends this bind.
                    int bonusCoins = data5Obj.optInt("bonusCoins", 50);
                    int taskType = data5Obj.getInt("taskType");
                    final int taskNumber = data5Obj.getInt("taskNumber");
                    final int organization = data5Obj.optInt("organization", 0);
                    int isPractice = data5Obj.optInt("isPractice", 1);
                    String SI = data5Obj.optString("si");
                    String BG1 = data5Obj.optString("bg1");
                    String BG2 = data5Obj.optString("bg2");
                    String textColor = data5Obj.optString("textColor");
                    String LIWITHLOGO = data5Obj.optString("liwithlogo");
                    final String appUri = data5Obj.optString("APP_URI");

                    if (!TextUtils.isEmpty(textColor)) {
                        int color = Color.parseColor(textColor);
                        practiceViewHolder.getTitle(practiceViewHolder).setTextColor(color);
                        practiceViewHolder.getDescription(practiceViewHolder).setTextColor(color);
                        practiceViewHolder.getCoinCount(practiceViewHolder).setTextColor(color);
                    }

                    // Here isAnimated defaults to 0; both values are only logged below.
                    final int isAnimated = data5Obj.optInt("isAnimated", 0);
                    final boolean taskCompleted = data5Obj.optBoolean("taskCompleted", false);

                    if (!TextUtils.isEmpty(LIWITHLOGO)) {
                        if (activity == null) {
                            // Returning leaves the bind with texts and click handlers unset.
                            return;
                        }

                        Glide.with(activity)
                                .asBitmap()
                                .load(LIWITHLOGO)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                        Log.d("SpecialTabImage", "resourceready ");
                                        // The bitmap is set 1500 ms after Glide delivers it.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                practiceViewHolder.getTileImage(practiceViewHolder).setImageBitmap(resource);
                                            }
                                        }, 1500);
                                    }
                                });
                    } else {
                        if (activity == null) {
                            return;
                        }
                        // No URL clears any earlier Glide request on the practice tile image.
                        Glide.with(activity).clear(practiceViewHolder.getTileImage(practiceViewHolder));
                    }

                    String fText = HomeworkUtility.getHomeworkTitle(activity, taskType, taskNumber, "homework");
                    String fSH = HomeworkUtility.getHomeworkDescription(activity, taskType, taskNumber, organization);
                    // Same fallback rules as the homework branch: non-empty h, sh and ct override
                    // the texts derived by HomeworkUtility.
                    if (TextUtils.isEmpty(H)) {
                        H = fText;
                    }

                    if (TextUtils.isEmpty(SH)) {
                        SH = fSH;
                    }

                    String categoryText = HomeworkUtility.getHomeworkCategory(activity, taskType, taskNumber);

                    if (!TextUtils.isEmpty(CT)) {
                        categoryText = CT;
                    }

                    practiceViewHolder.getTitle(practiceViewHolder).setText(H);
                    practiceViewHolder.getDescription(practiceViewHolder).setText(SH);
                    // Only the bare number is shown, e.g. "50".
                    practiceViewHolder.getCoinCount(practiceViewHolder).setText(bonusCoins + "");
                    practiceViewHolder.getMainLayout(practiceViewHolder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SpecialActivityScreen) activity).openHomeWorkTask(activity, taskType, taskNumber, organization);
                        }
                    });

                    // The share icon is shown only when the data has an APP_URI.
                    if (TextUtils.isEmpty(appUri)) {
                        practiceViewHolder.getWhatsAppIcon(practiceViewHolder).setVisibility(View.GONE);


                    } else {
                        practiceViewHolder.getWhatsAppIcon(practiceViewHolder).setVisibility(View.VISIBLE);

                    }

                    // The listener is set even when the icon is hidden; a tap shares appUri
                    // through CALinkShareUtility, and failures are printed only when
                    // CAUtility.isDebugModeOn is set.
                    practiceViewHolder.getWhatsAppIcon(practiceViewHolder).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                CALinkShareUtility.onShareViaWhatsappClicked(activity, appUri, null);
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn)
                                    e.printStackTrace();
                            }
                        }
                    });


                    Log.d("RemoveWithAnim", "taskCompleted " + taskCompleted + " ; " + isAnimated);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Counts the shared list, which drops by one when a delayed homework removal runs.
        return tiles.size();
    }

    /**
     * Holds the views of the premium tile layout, looked up once in the constructor.
     */
    public class PremiumViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public ImageView tileImage;
        public RelativeLayout rootTile;
        public TextView price;
        public LinearLayout ratingLayout;
        public TextView reviews;
        public TextView timerLayout;

        /**
         * Views are found by id in the inflated premium layout; a missing id leaves its field
         * null.
         */
        public PremiumViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tileTitle);
            description = (TextView) itemView.findViewById(R.id.tileDescription);
            tileImage = (ImageView) itemView.findViewById(R.id.tileImage);
            rootTile = (RelativeLayout) itemView.findViewById(R.id.rootTile);
            price = (TextView) itemView.findViewById(R.id.price);
            ratingLayout = (LinearLayout) itemView.findViewById(R.id.ratingLayout);
            reviews = (TextView) itemView.findViewById(R.id.reviews);
            timerLayout = (TextView) itemView.findViewById(R.id.timerLayout);
        }

        /**
         * Each getter returns the field of the holder passed in rather than of this one; the
         * adapter always passes the holder itself.
         */
        public TextView getTimerLayout(PremiumViewHolder tileHolder) {
            return tileHolder.timerLayout;
        }

        public TextView getPrice(PremiumViewHolder tileHolder) {
            return tileHolder.price;
        }
        public TextView getReviews(PremiumViewHolder tileHolder) {
            return tileHolder.reviews;
        }

        public LinearLayout getRatingLayout(PremiumViewHolder tileHolder) {
            return tileHolder.ratingLayout;
        }
        public ImageView getTileImage(PremiumViewHolder tileHolder) {
            return tileHolder.tileImage;
        }

        public TextView getTitle(PremiumViewHolder tileHolder) {
            return tileHolder.title;
        }

        public TextView getDescription(PremiumViewHolder tileHolder) {
            return tileHolder.description;
        }

        public RelativeLayout getRootTile(PremiumViewHolder tileHolder) {
            return tileHolder.rootTile;
        }
    }

    /**
     * Only forwards the item view to RecyclerView.ViewHolder and holds no views of its own.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Holds the views of the homework tile layout; the adapter reaches them through getters that
     * take the holder as argument.
     */
    public class HomeworkViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public RelativeLayout imageLayout;
        public ImageView tileImage;
        public CardView outerContainer;
        public TextView bonusCoins;
        public TextView activityType;
        public TextView bonusCoinsWon;
        public RelativeLayout rootView;
        public ImageView bigImage;
        public ImageView cutOutImage;
        public ImageView logoImage;
        public RelativeLayout logoLayout;

        /**
         * rootView here is the same view that onCreateViewHolder gave a 270 dp width before this
         * constructor ran.
         */
        public HomeworkViewHolder(View itemView) {
            super(itemView);
            imageLayout = itemView.findViewById(R.id.tileImageLayout);
            cutOutImage = itemView.findViewById(R.id.tileImageCutOut);
            tileImage = (ImageView) itemView.findViewById(R.id.tileImage);
            bigImage = (ImageView) itemView.findViewById(R.id.tileBigImage);
            title = (TextView) itemView.findViewById(R.id.tileTitle);
            description = (TextView) itemView.findViewById(R.id.tileDescription);
            bonusCoins = (TextView) itemView.findViewById(R.id.bonusCoins);
            activityType = (TextView) itemView.findViewById(R.id.activityType);
            outerContainer = (CardView) itemView.findViewById(R.id.outerContainer);
            rootView = (RelativeLayout) itemView.findViewById(R.id.tileRootView);
            bonusCoinsWon = itemView.findViewById(R.id.bonusCoinsWon);
            logoImage = itemView.findViewById(R.id.tileLogoImage);
            logoLayout = itemView.findViewById(R.id.tileLogoLayout);


        }


        public TextView getTitle(HomeworkViewHolder tileHolder) {
            return tileHolder.title;

        }

        public TextView getDescription(HomeworkViewHolder tileHolder) {
            return tileHolder.description;
        }

        public RelativeLayout getImageLayout(HomeworkViewHolder tileHolder) {
            return tileHolder.imageLayout;
        }

        public ImageView getTileImage(HomeworkViewHolder tileHolder) {
            return tileHolder.tileImage;
        }

        public CardView getOuterContainer(HomeworkViewHolder tileHolder) {
            return tileHolder.outerContainer;
        }

        public TextView getBonusCoins(HomeworkViewHolder tileHolder) {
            return tileHolder.bonusCoins;
        }


        public TextView getActivityType(HomeworkViewHolder tileHolder) {
            return tileHolder.activityType;
        }


        public TextView getBonusCoinsWon(HomeworkViewHolder tileHolder) {
            return tileHolder.bonusCoinsWon;
        }

        public RelativeLayout getRootView(HomeworkViewHolder tileHolder) {
            return tileHolder.rootView;
        }

        public ImageView getBigImage(HomeworkViewHolder tileHolder) {
            return tileHolder.bigImage;
        }

        public RelativeLayout getLogoLayout(HomeworkViewHolder tileHolder) {
            return tileHolder.logoLayout;
        }

        public ImageView getLogoImage(HomeworkViewHolder tileHolder) {
            return tileHolder.logoImage;
        }

    }

    /**
     * Holds the views of the practice tile layout used by the practice branch of onBindViewHolder.
     */
    public class PracticeViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public ImageView tileImage;
        public TextView coinCount;
        public LinearLayout mainLayout;
        public ImageView whatsAppIcon;
        public ImageView imageIcon;
        public ImageView shareIcon;

        /**
         * Views are found by id in the inflated practice layout; the adapter reads title,
         * description, coin count, tile image, main layout and share icon through the getters.
         */
        public PracticeViewHolder(View itemView) {
            super(itemView);
            description = (TextView) itemView.findViewById(R.id.tileDescription);
            title = (TextView) itemView.findViewById(R.id.tileTitle);
            coinCount = (TextView) itemView.findViewById(R.id.coinCount);
            tileImage = (ImageView) itemView.findViewById(R.id.tileImage);
            whatsAppIcon = (ImageView) itemView.findViewById(R.id.whatsAppIcon);
            shareIcon = (ImageView) itemView.findViewById(R.id.shareIcon);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            imageIcon = (ImageView) itemView.findViewById(R.id.imageIcon1);

        }

        public TextView getTitle(PracticeViewHolder holder) {
            return holder.title;
        }

        public TextView getDescription(PracticeViewHolder holder) {
            return holder.description;
        }

        public TextView getCoinCount(PracticeViewHolder holder) {
            return holder.coinCount;
        }

        public ImageView getTileImage(PracticeViewHolder holder) {
            return holder.tileImage;
        }

        public LinearLayout getMainLayout(PracticeViewHolder holder) {
            return holder.mainLayout;
        }

        public ImageView getWhatsAppIcon(PracticeViewHolder holder) {
            return holder.whatsAppIcon;

        }
    }

}
