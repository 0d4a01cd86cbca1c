package com.SyleNex.landingpage;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.SyleNex.app.CAAppCompatActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.japanese.english.LoginPopup;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.japanese.english.UserRankService;
import com.SyleNex.practice.multiplayer.ChallengesIndexActivity;
import com.SyleNex.teachers.CACreditsHistory;
import com.SyleNex.user.profile.UserProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.FacebookSdk;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    public ArrayList<TileObject> tiles;
    public Typeface lightTypeface;
    public Typeface primaryTypeface;

    public DisplayMetrics displayMetrics;
    public float density = 0;
    public float screenDpWidth = 0;
    public DatabaseInterface database;
    public CAAppCompatActivity activity;
    /**
     * The country is read once from the default time zone when the adapter is created. Later time
     * zone changes do not update it.
     */
    public String country = CAUtility.getCountry(TimeZone.getDefault());
    public int lastPosition = -1;

    public int headerIndex = -1;

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * This pager adapter supplies the header carousel. Page 0 is the default profile header, page
     * 1 is the ticket banner, and later pages are built from the JSON entries in items.
     */
    public class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        public LayoutInflater inflater;
        public Context context;

        public JSONArray items = new JSONArray();

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so the key and the view are
            // the same object.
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
            // Returning POSITION_NONE makes the pager destroy and rebuild every page on each
            // notifyDataSetChanged, so pages always pick up current preferences and items.
            return PagerAdapter.POSITION_NONE;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int passedPosition) {
            int n = items.length();
            Log.d("AdsInFlipper", "InstantiateItem " + passedPosition + " ; " + n);
            // Positions past the end wrap around to the start of the banner list
            final int position = passedPosition >= n ? passedPosition % n : passedPosition;
            Log.d("EventsANNA", "Posittion value is " + position);
            View view = null;
            // Pages 0 and 1 are fixed layouts that never read their items entries. JSON is parsed
            // only for positions 2 and up.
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
                flip1Tv1.setTypeface(getThinTypeface(HomeworkNewAdapter.this));
                flip1STV1.setTypeface(getThinTypeface(HomeworkNewAdapter.this));
                flip1Tv2.setTypeface(getThinTypeface(HomeworkNewAdapter.this));
                flip1StV2.setTypeface(getThinTypeface(HomeworkNewAdapter.this));
                flip1Stv3.setTypeface(getThinTypeface(HomeworkNewAdapter.this));
                flip1Tv3.setTypeface(getThinTypeface(HomeworkNewAdapter.this));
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
                    // This reads the tile at index 0 of the adapter's list. If that throws, the
                    // exception is only logged and the help layout keeps the visibility from its
                    // layout file.
                    if (((TileObject) getTileList(HomeworkNewAdapter.this).get(position)).bannerHelpVisibility) {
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
                        // With the "GCM" login type, tapping refresh opens the login popup instead
                        // of refreshing the rank.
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
                                // The rotation keeps running after the work is queued. It is
                                // cleared only when this page is rebuilt with the refresh row
                                // hidden.
                                Animation rotation = AnimationUtils.loadAnimation(getContext(BannerAdapter.this), R.anim.rotate);
                                refreshRankIcon.startAnimation(rotation);
                                Intent serviceIntent = new Intent();
                                // The rank service is queued with an empty intent, so it gets no
                                // extras from this tap.
                                UserRankService.enqueueWork(getContext(BannerAdapter.this), serviceIntent);

                            }
                        }
                    }
                });

                bannerHelpLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("com.SyleNex.BannerClicked");
                        // This broadcast carries no bannerInfo extra, unlike the one from
                        // JSON-driven pages, so receivers must handle its absence.
                        LocalBroadcastManager.getInstance(getContext(BannerAdapter.this)).sendBroadcast(intent);
                    }
                });

                try{
                    Bitmap imageBanner = ((TileObject) getTileList(HomeworkNewAdapter.this).get(position)).imageBanner;
                    // A missing banner bitmap falls back to the bundled header image.
                    if(imageBanner==null)
                        homeScreenHeaderImg.setImageResource(R.drawable.home_screen_header_image_bg);
                    else
                        homeScreenHeaderImg.setImageBitmap(imageBanner);
                }catch (Exception e){
                    CAUtility.printStackTrace(e);
                }

                // The refresh-rank row and the second stat pair share the same place, so showing
                // one hides the other.
                if (Preferences.get(context, "SHOULD_SHOW_REFRESH_RANK_ICON", false) || ("GCM").equalsIgnoreCase(Preferences.get(context, "LOGIN_TYPE_NEW", ""))) {
                    refreshRank.setVisibility(View.VISIBLE);

                    flip1Tv2.setVisibility(View.GONE);
                    flip1StV2.setVisibility(View.GONE);

                } else {
                    refreshRank.setVisibility(View.GONE);
                    // Clearing here stops a rotation left over from an earlier refresh tap.
                    refreshRankIcon.clearAnimation();
                    flip1Tv2.setVisibility(View.VISIBLE);
                    flip1StV2.setVisibility(View.VISIBLE);
                }
                // This event fires every time the page is instantiated, including each rebuild
                // forced by POSITION_NONE.
                HashMap<String, String> extraParams = new HashMap<String, String>();
                extraParams.put("headerId", "001");
                CAUtility.event(context, "HeaderFlipperViewed", extraParams);
                updateSkinViews(HomeworkNewAdapter.this, flip1Tv2, flip1StV2, flip1Head2, flip1Tv1, flip1STV1, refreshRankIcon, refreshRank);
                updateHeaderViews(HomeworkNewAdapter.this,flip1Tv3,flip1Stv3);

                Log.d("hEADERcrEVAMPAdapter", "Adding View Default");
                // A PagerAdapter must add the page to the container itself before returning it.
                container.addView(view);
                return view;
            } else if (position == 1) {
                view = inflater.inflate(R.layout.adapter_sliding_ticket, container, false);
                TextView playNow = (TextView) view.findViewById(R.id.playNow);
                RelativeLayout mainHeaderLayout = (RelativeLayout) view.findViewById(R.id.mainHeaderRL);
                ImageView ticketImage = (ImageView) view.findViewById(R.id.ticketBGIV);
                TextView ticketCountVal = (TextView) view.findViewById(R.id.ticketCountTV);
                TextView textViewVal = (TextView) view.findViewById(R.id.ticketCountValTV);

                // The count is appended to an empty string so setText gets a CharSequence. Passing
                // an int would be taken as a string resource ID.
                textViewVal.setText(Preferences.get(FacebookSdk.getApplicationContext(), "USER_TICKETS", 0) + "");
                textViewVal.setTypeface(getThinTypeface(HomeworkNewAdapter.this));


                HashMap<String, String> extraParams = new HashMap<String, String>();
                extraParams.put("headerId", "002");
                CAUtility.event(context, "HeaderFlipperViewed", extraParams);

                setTicketBanner(ticketImage);
                mainHeaderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(BannerAdapter.this), ChallengesIndexActivity.class);

                        HashMap<String, String> extraParams = new HashMap<String, String>();
                        extraParams.put("headerId", "002");
                        CAUtility.event(getContext(BannerAdapter.this), "HeaderFlipperClicked", extraParams);
                        // On Lollipop and later, the challenge icon is shared with the next screen
                        // under the transition name "challenge_icon". The context must be a
                        // NewMainActivity for the cast and animationView1.
                        if (CAUtility.isLollipop()) {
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


                // The empty defaults mean a bad or incomplete entry gives a page with no click
                // action, no background image and no ads.
                String bg = "", cta = "", clickImpressionUrl = "", adOrientation = "", adUnit1 = "", adUnit2 = "", adUnit3 = "", flipId = "", impressionUrl = "";

                String bannerHelpTextTitle = "", bannerHelpCallNumber = "", bannerHelpLinkURL = "", bannerHelpText = "", bannerHelpLinkText = "";

                boolean showBestFit = false;

                JSONObject obj = null;

                try {
                    // getJSONObject throws JSONException when the index is out of range or the
                    // entry is not an object. That skips every field read below.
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

                // The help payload is always built, even when every field is empty, and travels as
                // a string in the bannerInfo extra.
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

                // The help layout is only ever made visible here, never hidden. Without a title or
                // text, it keeps its layout default.
                if (!TextUtils.isEmpty(bannerHelpTextTitle) || !TextUtils.isEmpty(bannerHelpText)) {
                    bannerHelpLayout.setVisibility(View.VISIBLE);
                }

                bannerHelpLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("com.SyleNex.BannerClicked");
                        intent.putExtra("bannerInfo",bannerHelpJSONObject.toString());
                        LocalBroadcastManager.getInstance(getContext(BannerAdapter.this)).sendBroadcast(intent);
                    }
                });

                Log.d("HEADERRRCLICK", "IVALues " + cta + " ; " + flipId + " ; " + clickImpressionUrl);
                // These copies exist because the anonymous listener can capture only effectively
                // final locals, and cta, flipId and clickImpressionUrl are reassigned inside the
                // try block.
                String finalFlipId = flipId;
                String finalClickImpressionUrl = clickImpressionUrl;
                String finalCta = cta;
                mainHeaderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With an empty cta, the tap does nothing. Otherwise applyTextPair gets
                        // the flip id and click URL before the deep link opens.
                        if (!TextUtils.isEmpty(finalCta)) {
                            Log.d("HEADERRRCLICK", "CLICKE ");
                            applyTextPair(HomeworkNewAdapter.this, finalFlipId, finalClickImpressionUrl);
                            Intent deepLink = new Intent(getContext(BannerAdapter.this), NewDeeplinkUtility.class);
                            // isCalledFromApp is sent as the string "true", not a boolean, so the
                            // receiver must read it as a string extra.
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
                    // These are also aliased into effectively final locals so the Glide callback
                    // can capture them.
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

                                // applyImageText runs only after the page has been added to the
                                // container, and only when a flip id exists.
                                if (!TextUtils.isEmpty(finalFlipId1)) {
                                    applyImageText(HomeworkNewAdapter.this, finalFlipId1, finalImpressionUrl, view1);
                                }
                            }
                        }
                    });
                } else {
                    String bgColor = obj.optString("bgColor");
                    if(!TextUtils.isEmpty(bgColor)){
                        // bgColor must be a form Color.parseColor accepts, such as "#RRGGBB" or
                        // "#AARRGGBB". Otherwise it throws IllegalArgumentException.
                        imageView.setBackgroundColor(Color.parseColor(bgColor));
                    }
                }
                Log.d("AdsInFlipper", "position is " + position);

                // Ads are set up only when at least one of the three ad units is non-empty.
                if (!TextUtils.isEmpty(adUnit1) || !TextUtils.isEmpty(adUnit2) || !TextUtils.isEmpty(adUnit3)) {
                    applyTileStyle(HomeworkNewAdapter.this,adFragmentLayout, adOrientation, adUnit1, adUnit2, adUnit3, showBestFit);
                }

                return view;
            }
        }
    }

}
