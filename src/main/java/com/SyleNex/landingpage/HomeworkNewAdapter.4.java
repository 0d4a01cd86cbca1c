package com.SyleNex.landingpage;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.SyleNex.app.CAAppCompatActivity;
import com.SyleNex.common.CAUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.FacebookSdk;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<TileObject> tiles;
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }

    public Handler mHandler;
    public boolean isFlipping = false;
    public Runnable flipperRunable;

    public final String carouselImagePath;
    public CAAppCompatActivity activity;

    public final void startAutoFlip(final ViewPager pager, JSONArray bannerDetails, final LinearLayout dots){
        Log.d("FLIpperDOtsNew","Inside startAutoFlip "+isFlipping+" ; "+bannerDetails.length()+" ; "+bannerDetails);

        // Only one banner, or a flip cycle already marked as running, schedules nothing.
        if(!isFlipping && bannerDetails.length() > 1 ){
            final int pageCount = bannerDetails.length();

            final int currentItem = pager.getCurrentItem();
            Log.d("FLIpperDOtsNew","startAutoFlip  currChildNum "+currentItem+" ; "+dots.getChildCount());

            // The pager position can run past the banner count, so it is wrapped to a banner
            // index; for example position 7 with 3 banners highlights dot 1.
            int currentItemIndex = currentItem % pageCount;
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

            // At pager position 0 the delay always stays 6000 ms; from then on each banner's
            // "flipTime" (in ms) is used, falling back to 6000 when absent.
            if(currentItem > 0){
                try {
                    JSONObject bannerObj = (JSONObject) bannerDetails.getJSONObject(currentItemIndex);
                    flipTime = bannerObj.optInt("flipTime",6000);
                    Log.d("hEADERcrEVAMPFlip",flipTime+" ; "+currentItemIndex+" ; objne is "+bannerObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Drops any pending flip so only one runnable is queued on this adapter at a time.
            if(mHandler != null){
                mHandler.removeCallbacks(flipperRunable);
            }

            // A Handler built this way posts to the calling thread's Looper, so this must run on a
            // thread that has one, normally the main thread.
            mHandler = new Handler();
            flipperRunable = new Runnable() {
                public void run() {
                    Log.d("TimerHeaderr","Isndie thread "+currentItem+" ; "+isFlipping);

                    // Moves one page past the position captured when this flip was scheduled, not
                    // the pager's position at run time.
                    pager.setCurrentItem(currentItem + 1);

                    // A flip already marked as running ends the chain here after the page change.
                    if(isFlipping){
                        return;
                    }

                    Log.d("TimerHeaderr","Called 1we");

                    HomeworkNewAdapter.restartAutoFlip(HomeworkNewAdapter.this, pager, bannerDetails, dots);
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
                // Banners with no "bg" image are kept at any index and skip the expiry and file
                // checks.
                if (i <= 1 || TextUtils.isEmpty(imgUrl)) {
                    finalJARR.put(bannerObj);
                    Log.d("HEADERREVAMP", "Else Bitmap NOT null " + imgUrl);
                    continue;
                }


                String startDateStr = bannerObj.optString("startDateVal");
                String endDateStr = bannerObj.optString("endDateVal");

                // Check if it is expired
                boolean bannerExpired = HomeworkUtility.checkIfBannerExpired(startDateStr, endDateStr);

                String[] imgUrlArr = String.valueOf(imgUrl).split("[/]+");
                String imgNameFnl = imgUrlArr[imgUrlArr.length - 1];
                String imageName = activity.getFilesDir() + "/CaraousalImages/images/" + imgNameFnl;
                Log.d("HEADERREVAMP","Bitmap imageName "+imageName);
                File file = new File(imageName);
                boolean exists = file.exists();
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
        String type = tiles.get(position).type;
        // "header" and "defaultHeader" share view type 10, so both use the same layout.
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
        // Unknown tile types fall back to the default view type, 0.
        return super.getItemViewType(position);
    }

    public void loadImpressionAnalytics(String impressionId, final String bannerImage,final ImageView impressionIcon){
        // When online, load the image (which records the impression) and show it in impressionIcon;
        // otherwise store the impression as unsynced
        if(TextUtils.isEmpty(bannerImage))
            return;

        Log.d("HEADERRRCLICK","wqhwNew inside  loadImpressionAnalytics "+bannerImage+" ; "+impressionId);


        if (CAUtility.isConnectedToInternet(FacebookSdk.getApplicationContext())) {

            // Memory and disk caching are both turned off so every call makes a fresh network
            // request for the image.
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
}
